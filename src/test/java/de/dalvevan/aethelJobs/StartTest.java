/*
 * Checks how the plugin enables. With Vault present, it writes its config and the playerdata
 * folder and answers both commands; a missing economy or an unknown storage type disables it. A
 * config with broken job values still loads, dropping only the bad entries with one warning each.
 */
package de.dalvevan.aethelJobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {

    @Test
    void enablesWithItsConfigAndAnswersBothCommands() {
        String started = server.start().run();
        assertTrue(started.contains("[AethelJobs] AethelJobs v1.0 has been enabled successfully"));
        assertTrue(Files.exists(server.dataFolder().resolve("config.yml")));
        assertTrue(Files.isDirectory(server.dataFolder().resolve("playerdata")));

        String answers = server.run("jobs", "jobsadmin");
        // From the console, /jobs is refused as a player-only command, while /jobsadmin prints its
        // help.
        assertTrue(answers.contains("[Jobs] Dieser Befehl kann nur von Spielern verwendet werden."));
        assertTrue(answers.contains("[Jobs] --- Admin Hilfe ---"));
    }

    @Test
    void disablesItselfWithoutVault() {
        // start(false) runs the server without Vault, so enabling fails and later commands are
        // refused.
        String started = server.start(false).run("jobs");
        assertTrue(started.contains("[SEVERE] [AethelJobs] Vault or a compatible Economy Plugin not found! Disabling AethelJobs."));
        assertTrue(started.contains("Cannot execute command 'jobs' in plugin AethelJobs - plugin is disabled."));
    }

    @Test
    void disablesItselfWithAnUnknownStorageType() throws IOException {
        String started = server.config("storage.type", "csv").start().run("jobs");
        // The storage type is reported in upper case.
        assertTrue(started.contains("[SEVERE] [AethelJobs] Invalid storage type specified in config: 'CSV'."));
        assertTrue(started.contains("plugin is disabled"));
    }

    @Test
    void skipsBrokenJobValuesWithAWarningAndKeepsTheRest() throws IOException {
        // Each entry breaks one rule: a negative XP value, a value that is not a number, a key
        // that names no known block, a job that does not exist and a base_xp of zero.
        server.config("jobs.Miner.xp.STONE", -5)
                .config("jobs.Miner.xp.COAL_ORE", "viel")
                .config("jobs.Miner.xp.GOLD_BRICK", 3)
                .config("jobs.Baker", Map.of("xp", Map.of("STONE", 1)))
                .config("settings.leveling.base_xp", 0);
        String started = server.start().run();
        assertTrue(started.contains("[WARNING] [AethelJobs] Negative value for 'STONE' in 'jobs.Miner.xp'"));
        assertTrue(started.contains("[WARNING] [AethelJobs] Invalid value for 'COAL_ORE' in 'jobs.Miner.xp'. Expected a number."));
        assertTrue(started.contains("[WARNING] [AethelJobs] Could not recognize key 'GOLD_BRICK'"));
        assertTrue(started.contains("[WARNING] [AethelJobs] Unknown job type 'Baker' in config. Skipping."));
        assertTrue(started.contains("settings.leveling.base_xp must be positive! Using default 100.0"));

        String mined = server.run("join Alice", "wait 20", "break Alice STONE 0 60 0", "break Alice IRON_ORE 1 60 0");
        // The negative STONE value drops stone from the Miner's blocks altogether, so it pays no
        // money either, while IRON_ORE from the untouched rest still pays.
        assertFalse(mined.contains("Bergarbeiter: +0.50$"), "a negative STONE xp must not count as a Miner block");
        assertTrue(mined.contains("[Alice action bar] Bergarbeiter: +10.0 XP | +4.00$"));
    }
}
