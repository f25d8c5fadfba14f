/*
 * Checks the two command trees through console lines, on a fresh server for each test. For /jobs
 * reload it covers the permission and the effect of a reload. For /jobsadmin setlevel it covers
 * online players, offline players kept in YAML, each kind of bad input, the help text and tab
 * completion. Each run call returns only the output printed since the previous call, so each
 * assertion sees just the lines of its own batch.
 */
package de.dalvevan.aethelJobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class CommandsTest extends ServerTest {

    @Test
    void reloadNeedsThePermissionAndAChangedValuePaysAtOnce() throws IOException {
        server.start().run("join Alice", "wait 20");
        // Alice is not op yet, so the reload is refused; the op line later in the test is what
        // grants it.
        assertTrue(server.run("as Alice jobs reload").contains("[Alice] [Jobs] Du hast keine Berechtigung dafür."));

        // This is written to config.yml on disk after start, so the new Miner STONE value can only
        // take effect through the reload.
        server.config("jobs.Miner.xp.STONE", 7.0);
        String reloaded = server.run("op Alice", "as Alice jobs reload", "break Alice STONE 0 60 0");
        assertTrue(reloaded.contains("[Alice] [Jobs] Konfiguration neu geladen!"));
        // The XP shows the reloaded 7.0 while the money stays 0.50, so the money paid for stone
        // does not come from the xp value.
        assertTrue(reloaded.contains("[Alice action bar] Bergarbeiter: +7.0 XP | +0.50$"));
    }

    @Test
    void setLevelSetsAnOnlinePlayersLevelAndResetsTheXp() {
        server.start().run("join Alice", "wait 20", "break Alice STONE 0 60 0");
        // Alice earned 1.0 XP from the stone first, and the menu line then shows 0.0, proving the
        // XP is reset along with the level.
        String set = server.run("jobsadmin setlevel Alice miner 5", "wait 2", "as Alice jobs", "look Alice");
        assertTrue(set.contains("[Jobs] Das Level für den Job Bergarbeiter von Spieler Alice wurde auf 5 gesetzt (XP zurückgesetzt)."));
        assertTrue(set.contains("[Alice] [Jobs] [Admin] Dein Bergarbeiter-Level wurde auf 5 gesetzt."));
        assertTrue(set.contains("Bergarbeiter | » Level: 5 | » XP: 0.0 / 1,119 |"));
    }

    @Test
    void setLevelForAnOfflinePlayerIsKeptInTheStorage() {
        // Bob joins once so that his name is known, then quits so that setlevel has to deal with
        // an offline player.
        server.start().run("join Bob", "wait 20", "quit Bob", "wait 20");
        String set = server.run("jobsadmin setlevel Bob woodcutter 4", "wait 20", "stop");
        assertTrue(set.contains("[Jobs] Das Level für den Job Holzfäller von Spieler Bob wurde auf 4 gesetzt (XP zurückgesetzt)."));
        // The file is read after stop. The job is stored under the key Woodcutter, although the
        // command took woodcutter in lower case.
        YamlConfiguration stored = YamlConfiguration.loadConfiguration(server.dataFolder().resolve("playerdata/" + TestServer.uuid("Bob") + ".yml").toFile());
        assertEquals(4, stored.getInt("Woodcutter.level", 0));
        assertEquals(0.0, stored.getDouble("Woodcutter.experience", -1));
    }

    @Test
    void setLevelRejectsEachMistakeWithItsOwnMessage() throws IOException {
        // A max_level of 10 makes 11 the first value over the limit.
        server.config("settings.leveling.max_level", 10).start().run("join Alice", "wait 20");
        assertTrue(server.run("jobsadmin setlevel Alice miner").contains("[Jobs] Verwendung: /jobsadmin setlevel <Spieler> <JobTyp> <Level>"));
        // Nobody never joined, so the name is unknown to the server.
        assertTrue(server.run("jobsadmin setlevel Nobody miner 5").contains("[Jobs] Spieler 'Nobody' wurde nicht gefunden oder hat noch nie gespielt."));
        String job = server.run("jobsadmin setlevel Alice baker 5");
        assertTrue(job.contains("[Jobs] Unbekannter JobTyp: baker"));
        assertTrue(job.contains("Verfügbare JobTypen: miner, farmer, hunter, fisher, woodcutter"));
        assertTrue(server.run("jobsadmin setlevel Alice miner abc").contains("[Jobs] Das Level muss eine gültige Zahl sein."));
        assertTrue(server.run("jobsadmin setlevel Alice miner 0").contains("[Jobs] Das Level muss mindestens 1 sein."));
        assertTrue(server.run("jobsadmin setlevel Alice miner 11").contains("[Jobs] Das maximale Level (10) für Jobs darf nicht überschritten werden."));
        assertTrue(server.run("as Alice jobsadmin setlevel Alice miner 5").contains("[Alice] [Jobs] Du hast keine Berechtigung für diesen Befehl."));
        assertTrue(server.run("as Alice jobsadmin startallboosters").contains("[Alice] [Jobs] Du hast keine Berechtigung für diesen Befehl."));
        // Waiting two more ticks shows that none of the rejected commands sets a level late.
        assertFalse(server.run("wait 2").contains("gesetzt"), "no mistake sets a level");
    }

    @Test
    void helpAndTabCompletionOfferOnlyWhatTheSenderMayUse() throws IOException {
        server.config("settings.leveling.max_level", 30).start().run("join Alice", "wait 20");
        // The console sees every help line twice, because both the bare command and the hilfe
        // argument print the same help.
        String help = server.run("jobsadmin", "jobsadmin hilfe");
        assertEquals(2, TestServer.count(help, "/jobsadmin setlevel <Spieler> <JobTyp> <Level> - Setzt das Job-Level."));
        assertEquals(2, TestServer.count(help, "/jobsadmin startallboosters - Startet/verlängert alle Job-Booster."));
        String playerHelp = server.run("as Alice jobsadmin");
        assertTrue(playerHelp.contains("[Alice] [Jobs] --- Admin Hilfe ---"));
        assertFalse(playerHelp.contains("/jobsadmin setlevel"));

        assertTrue(server.run("tab console jobsadmin ").contains("[tab] setlevel, startallboosters"));
        assertTrue(server.run("tab console jobsadmin setlevel A").contains("[tab] Alice"));
        assertTrue(server.run("tab console jobsadmin setlevel Alice f").contains("[tab] FARMER, FISHER"));
        // The level suggestions end with 30, the max_level set for this test.
        assertTrue(server.run("tab console jobsadmin setlevel Alice miner ").contains("[tab] 1, 10, 25, 50, 30"));
        // A player without the permission gets an empty suggestion list, printed as nothing after
        // the tab prefix.
        assertTrue(server.run("tab Alice jobsadmin ").contains("[tab] \n"));
        assertTrue(server.run("tab Alice jobsadmin setlevel ").contains("[tab] \n"));
    }
}
