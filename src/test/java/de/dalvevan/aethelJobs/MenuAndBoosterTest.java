/*
 * Drives the /jobs menu as a player would: opening it, clicking the Miner booster slot to buy or
 * extend a global XP booster through the economy, and following a booster until it expires.
 * Purchases and the admin startallboosters command are checked through broadcasts, sounds,
 * balances and the XP shown in the action bar, where a ✦ marks boosted XP. One test lets
 * wall-clock time pass without ticks, to check that a booster's expiry only ends the booster it
 * belongs to.
 */
package de.dalvevan.aethelJobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class MenuAndBoosterTest extends ServerTest {

    /** The raw slot of the Miner booster item. */
    private static final String MINER_BOOSTER_SLOT = "20";

    @Test
    void jobsOpensTheMenuWithJobBoosterAndInfoItems() throws IOException {
        // The colour codes in the configured title are stripped, so the menu opens as 'Meine
        // Jobs'.
        server.config("settings.plugin_gui_title", "&3Meine &bJobs").start();
        String menu = server.run("join Alice", "wait 20", "as Alice jobs", "look Alice");
        assertTrue(menu.contains("[Alice] opens 'Meine Jobs' (36 slots)"));
        assertTrue(menu.contains("  11 IRON_PICKAXE Bergarbeiter | » Level: 1 | » XP: 0.0 / 100 | "));
        // There is one item per job, five in all, each naming the world where the job pays.
        assertEquals(5, TestServer.count(menu, "✔ Aktiv in: world"));
        assertTrue(menu.contains("  20 EXPERIENCE_BOTTLE ✨ Job XP-Booster kaufen ✨ | Kosten: $500.00 | Dauer pro Kauf: 15 Minuten | Bonus: +25% Global Job XP |   | Klicke zum Kaufen!"));
        assertEquals(5, TestServer.count(menu, "Kosten: $500.00"));
        // Slot 17 is the info item, which lists the active boosters.
        assertTrue(menu.contains("  17 EXPERIENCE_BOTTLE Keine aktiven Booster"));
    }

    @Test
    void aClickBuysABoosterForEveryoneAndASecondExtendsIt() {
        server.start();
        // Bob joins too, so the test can show that the purchase sound reaches every online player
        // and not just the buyer.
        String bought = server.run("join Alice", "join Bob", "wait 20", "give Alice 1000", "as Alice jobs",
                "click Alice " + MINER_BOOSTER_SLOT, "wait 2", "look Alice", "balance Alice");
        assertTrue(bought.contains("[Alice] [Jobs] Du hast erfolgreich $500.00 für einen Bergarbeiter XP-Booster bezahlt!"));
        assertTrue(bought.contains("[broadcast] [Jobs] Alice hat einen Bergarbeiter XP-Booster für 15 Minuten aktiviert! Alle erhalten +25% Job-XP!"));
        assertTrue(bought.contains("[Alice sound] ENTITY_PLAYER_LEVELUP 1.0 1.0"));
        assertTrue(bought.contains("[Bob sound] ENTITY_PLAYER_LEVELUP 1.0 1.0"));
        assertTrue(bought.contains("[Alice] closes the inventory"));
        // One open comes from the jobs command and the other from the menu reopening after the
        // purchase closed it.
        assertEquals(2, TestServer.count(bought, "[Alice] opens 'AethelJobs'"), "the menu opens again");
        // The regex allows 14 or 15 minutes because some time passes between the purchase and the
        // look.
        assertTrue(bought.matches("(?s).*  20 EXPERIENCE_BOTTLE ✨ Job XP-Booster aktiv! ✨ .*\\| Aktiv! Restzeit: 1[45]m .*"));
        assertTrue(bought.contains("  17 EXPERIENCE_BOTTLE Aktive Job Booster | Folgende globale Booster sind aktiv: |   | Bergarbeiter: 1"));
        assertTrue(bought.contains("[economy] Alice: $500.00"));

        String extended = server.run("click Alice " + MINER_BOOSTER_SLOT, "wait 2", "balance Alice");
        // A second purchase adds another 15 minutes to the running booster, so roughly 14 minutes
        // left plus 15 shows as 29m.
        assertTrue(extended.contains("[broadcast] [Jobs] Der Bergarbeiter XP-Booster wurde von Alice um 15 Minuten verlängert! (Restzeit: 29m"));
        // The 1000 given minus two purchases of 500 leaves 0.00.
        assertTrue(extended.contains("[economy] Alice: $0.00"));
    }

    @Test
    void tooLittleMoneyOrAShiftClickBuysNothing() {
        server.start();
        // 100 is below the 500 cost, so nothing is charged.
        String poor = server.run("join Alice", "wait 20", "give Alice 100", "as Alice jobs", "click Alice " + MINER_BOOSTER_SLOT, "wait 2", "balance Alice");
        assertTrue(poor.contains("[Alice] Du hast nicht genügend Geld! Du benötigst $500.00"));
        assertTrue(poor.contains("[economy] Alice: $100.00"));

        // After 900 more the balance is 1000, enough to buy. So only the shift-click, and the
        // click on the info slot, explain why nothing is bought.
        String shift = server.run("give Alice 900", "click Alice " + MINER_BOOSTER_SLOT + " SHIFT_LEFT", "click Alice 17", "wait 2", "balance Alice");
        assertFalse(shift.contains("[broadcast]"));
        assertFalse(shift.contains("closes the inventory"));
        assertTrue(shift.contains("[economy] Alice: $1,000.00"));
    }

    @Test
    void aBoosterRaisesXpUntilItRunsOut() throws IOException {
        server.config("settings.boosters.duration_minutes_per_purchase", 2).start();
        server.run("join Alice", "wait 20", "give Alice 500", "as Alice jobs", "click Alice " + MINER_BOOSTER_SLOT, "wait 2");
        // With the booster active, a DIAMOND_ORE pays 50 XP times 1.25, which is 62.5, while the
        // money of 20.00 stays unboosted.
        assertTrue(server.run("break Alice DIAMOND_ORE 0 0 0").contains("[Alice action bar] Bergarbeiter: +62.5 XP✦ | +20.00$"));

        server.fastTicks();
        // With no pause between ticks, 1200 ticks are one minute of game time at 20 ticks per
        // second, leaving one minute of the two-minute booster.
        String warned = server.run("wait 1200");
        assertTrue(warned.contains("[broadcast] [Jobs] Der Bergarbeiter XP-Booster läuft in 1m"));
        assertFalse(warned.contains("abgelaufen"));
        String expired = server.run("wait 1200");
        assertTrue(expired.contains("[broadcast] [Jobs] Der Bergarbeiter XP-Booster ist abgelaufen."));
        // Once the booster has expired, the same ore pays its plain 50 XP again.
        assertTrue(server.run("break Alice DIAMOND_ORE 1 0 0").contains("[Alice action bar] Bergarbeiter: +50.0 XP | +20.00$"));
    }

    @Test
    void aBoosterBoughtWhileALaggingServerHasNotYetEndedTheLastOneLastsItsTime() throws IOException, InterruptedException {
        server.config("settings.boosters.duration_minutes_per_purchase", 1).start();
        server.run("join Alice", "wait 20", "give Alice 1000", "as Alice jobs", "click Alice " + MINER_BOOSTER_SLOT);
        server.fastTicks();
        // 600 ticks are half of the one-minute booster.
        server.run("wait 600");
        Thread.sleep(60_500); // the server lags: the booster's minute passes with no tick
        // By wall clock the first booster is over, so the click starts a new one. The first
        // booster's expiry task falls 1200 ticks after the first purchase, and these 700 ticks
        // reach that point, since 600 plus 700 is 1300. The second booster must outlive it.
        String bought = server.run("as Alice jobs", "click Alice " + MINER_BOOSTER_SLOT, "wait 700", "break Alice DIAMOND_ORE 0 0 0");
        assertTrue(bought.contains("[broadcast] [Jobs] Alice hat einen Bergarbeiter XP-Booster für 1 Minute aktiviert!"));
        assertFalse(bought.contains("abgelaufen"), "the first booster's expiry task does not end the second");
        assertTrue(bought.contains("[Alice action bar] Bergarbeiter: +62.5 XP✦"));
    }

    @Test
    void startAllBoostersStartsEveryJobsBoosterEvenWhenBoostersAreDisabled() throws IOException {
        server.config("settings.boosters.enabled", false).start();
        // The command comes from the console, which the broadcasts name Server Admin.
        String started = server.run("join Alice", "wait 20", "jobsadmin startallboosters", "wait 2", "break Alice DIAMOND_ORE 0 0 0");
        assertTrue(started.contains("[Jobs] Hinweis: Job-Booster sind in der Config global deaktiviert, werden aber für diesen Admin-Befehl trotzdem gestartet/verlängert."));
        assertEquals(5, TestServer.count(started, "[broadcast] [Jobs] Server Admin hat einen "));
        assertTrue(started.contains("[Jobs] 5 Job-Booster wurden gestartet/verlängert für 15 Minuten mit +25% XP!"));
        assertTrue(started.contains("[Alice action bar] Bergarbeiter: +62.5 XP✦"));

        String menu = server.run("as Alice jobs", "look Alice");
        // With boosters disabled, slot 20 shows a gray pane instead of the buy item, while slot 17
        // still lists the booster the admin started.
        assertTrue(menu.contains("  20 GRAY_STAINED_GLASS_PANE"), "no booster item to buy while boosters are disabled");
        assertTrue(menu.contains("  17 EXPERIENCE_BOTTLE Aktive Job Booster"));
    }
}
