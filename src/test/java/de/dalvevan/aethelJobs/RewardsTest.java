/*
 * Checks what each of the five jobs pays for, one kind of event per test, by reading the action
 * bar lines and the economy balance. Beyond the plain rewards, it covers the rules that withhold
 * pay: unripe crops, kills without a player, fishing states other than a catch, placed blocks,
 * repeat breaks at one spot, and worlds a job is not allowed in. It also covers level ups up to
 * max_level and the money bonus per level.
 */
package de.dalvevan.aethelJobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

class RewardsTest extends ServerTest {

    /**
     * Each test calls this after its own config changes, since start reads config.yml.
     */
    private String startWithAlice(String world) {
        return server.start().run("join Alice " + world, "wait 20");
    }

    @Test
    void minerAndWoodcutterPayForTheirBlocks() {
        startWithAlice("world");
        // 0.50 for the stone plus 1.00 for the log gives the balance of 1.50.
        String paid = server.run("break Alice STONE 0 60 0", "break Alice OAK_LOG 1 60 0", "balance Alice");
        assertTrue(paid.contains("[Alice action bar] Bergarbeiter: +1.0 XP | +0.50$"));
        assertTrue(paid.contains("[Alice action bar] Holzfäller: +2.0 XP | +1.00$"));
        assertTrue(paid.contains("[economy] Alice: $1.50"));
    }

    @Test
    void farmerPaysOnlyForRipeCropsButAlwaysForTheListedPlants() throws IOException {
        server.config("jobs.Farmer.xp.SUGAR_CANE", 1.0);
        startWithAlice("world");
        // The last argument is the crop's age out of its maximum; 6/7 is unripe and pays nothing.
        assertFalse(server.run("break Alice WHEAT 1 64 1 6/7").contains("action bar"));
        assertTrue(server.run("break Alice WHEAT 1 64 2 7/7").contains("[Alice action bar] Farmer: +3.0 XP | +1.50$"));
        // The action bar sums the gains: 3.0 from the wheat plus the configured 1.0 for sugar cane
        // shows as +4.0. The sugar cane pays at age 0, so a listed plant does not need to be ripe.
        assertTrue(server.run("break Alice SUGAR_CANE 1 64 3 0/15").contains("[Alice action bar] Farmer: +4.0 XP"), "sugar cane has Ageable data too");
    }

    @Test
    void hunterPaysOnlyForKillsByAPlayer() {
        startWithAlice("world");
        // A dash as the killer means the zombie died without a player.
        assertFalse(server.run("kill - ZOMBIE").contains("action bar"));
        assertTrue(server.run("kill Alice ZOMBIE").contains("[Alice action bar] Jäger: +10.0 XP | +5.00$"));
    }

    @Test
    void fisherPaysOnlyForACatch() {
        startWithAlice("world");
        assertFalse(server.run("fish Alice FISHING", "fish Alice REEL_IN").contains("action bar"));
        assertTrue(server.run("fish Alice CAUGHT_FISH").contains("[Alice action bar] Fischer: +8.0 XP | +4.00$"));
    }

    @Test
    void aPlacedBlockAndASecondBreakInTheSameTickPayNothing() {
        startWithAlice("world");
        // A block Alice placed pays nothing when she breaks it.
        assertFalse(server.run("place Alice STONE 0 60 0", "break Alice STONE 0 60 0").contains("action bar"));
        // Two breaks at the same spot in one batch pay once, as the balance of 0.50 shows.
        String natural = server.run("wait 5", "break Alice STONE 0 60 0", "break Alice STONE 0 60 0", "balance Alice");
        assertTrue(natural.contains("[Alice action bar] Bergarbeiter: +1.0 XP | +0.50$"));
        assertFalse(natural.contains("+2.0 XP"));
        assertTrue(natural.contains("[economy] Alice: $0.50"));
        // The next break adds its 1.0 XP to the 1.0 shown before, so the bar reads +2.0 and
        // +1.00$.
        assertTrue(server.run("wait 5", "break Alice STONE 0 60 0").contains("Bergarbeiter: +2.0 XP | +1.00$"), "the running total adds up");
    }

    @Test
    void aJobPaysOnlyInItsWorldsAndWarnsOnceIn30Seconds() throws IOException {
        // The world is listed as World while Alice later plays in world, so the world check
        // ignores case.
        server.config("jobs.Miner.allowed_worlds", List.of("World"))
                .config("settings.messages.show_job_inactive_warnings", true);
        startWithAlice("world_nether");
        String nether = server.run("break Alice STONE 0 60 0", "wait 5", "break Alice STONE 0 61 0", "kill Alice ZOMBIE", "balance Alice");
        // Two stone breaks five ticks apart give one warning, since the second comes within the 30
        // seconds.
        assertEquals(1, TestServer.count(nether, "Bergarbeiter-Job in world_nether nicht aktiv!"));
        assertFalse(nether.contains("Bergarbeiter: +"));
        assertTrue(nether.contains("[Alice action bar] Jäger: +10.0 XP | +5.00$"), "jobs without allowed_worlds pay everywhere");
        assertTrue(nether.contains("[economy] Alice: $5.00"));

        // Back in an allowed world, the same job pays again.
        assertTrue(server.run("quit Alice", "wait 20", "join Alice world", "wait 20", "break Alice STONE 0 62 0").contains("Bergarbeiter: +1.0 XP"));
    }

    @Test
    void enoughXpLevelsUpUntilMaxLevel() throws IOException {
        server.config("settings.leveling.max_level", 3);
        startWithAlice("world");
        // A DIAMOND_ORE gives 50 XP, so two fill the 100 XP needed at level 1.
        String second = server.run("break Alice DIAMOND_ORE 0 0 0", "break Alice DIAMOND_ORE 1 0 0", "wait 2");
        assertTrue(second.contains("[Alice] [Jobs] Level Up! Bergarbeiter ist jetzt Level 2!"));
        assertTrue(second.contains("[Alice sound] ENTITY_PLAYER_LEVELUP 1.0 1.2"));
        assertFalse(second.contains("Maximallevel"));

        String third = server.run("break Alice DIAMOND_ORE 2 0 0", "break Alice DIAMOND_ORE 3 0 0", "break Alice DIAMOND_ORE 4 0 0",
                "break Alice DIAMOND_ORE 5 0 0", "break Alice DIAMOND_ORE 6 0 0", "break Alice DIAMOND_ORE 7 0 0", "wait 2");
        assertTrue(third.contains("[Alice] [Jobs] Level Up! Bergarbeiter ist jetzt Level 3!"));
        // Reaching max_level 3 sends the max-level notice together with the level up.
        assertTrue(third.contains("[Alice] [Jobs] Du hast das Maximallevel (3) für Bergarbeiter erreicht!"));

        String capped = server.run("break Alice DIAMOND_ORE 8 0 0", "break Alice DIAMOND_ORE 9 0 0", "wait 2", "as Alice jobs", "look Alice");
        assertFalse(capped.contains("Level Up!"));
        assertTrue(capped.contains("Bergarbeiter | » Level: 3/3 | » Maximales Level erreicht!"));
    }

    @Test
    void moneyGrowsWithTheLevel() throws IOException {
        server.config("settings.leveling.money_bonus_per_level", 0.5);
        startWithAlice("world");
        assertTrue(server.run("break Alice STONE 0 60 0").contains("Bergarbeiter: +1.0 XP | +0.50$"), "level 1 gets no bonus");
        // With money_bonus_per_level at 0.5, the stone pays 0.50 at level 1 and 1.00 at level 3.
        assertTrue(server.run("jobsadmin setlevel Alice miner 3", "wait 100", "break Alice STONE 1 60 0").contains("Bergarbeiter: +1.0 XP | +1.00$"));
    }
}
