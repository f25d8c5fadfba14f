/*
 * Checks that job data survives a quit, a rejoin and a restart, once with the YAML files and once
 * with the MySQL storage on a local database. The YAML checks read Alice's file directly. The
 * MySQL checks query the aethel_player_jobs table over JDBC with the same credentials the config
 * is given. Further tests cover a rejoin right after a quit, the synchronous save on stop, a load
 * that fails on join and a database that cannot be reached at start.
 */
package de.dalvevan.aethelJobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class StorageTest extends ServerTest {

    /**
     * A local database named test, used by the MySQL tests.
     */
    private static final String MARIADB = "jdbc:mysql://127.0.0.1:3306/test";

    private YamlConfiguration aliceFile() {
        return YamlConfiguration.loadConfiguration(server.dataFolder().resolve("playerdata/" + TestServer.uuid("Alice") + ".yml").toFile());
    }

    private String aliceMenu() {
        return server.run("join Alice", "wait 20", "as Alice jobs", "look Alice");
    }

    /** Earns Alice 50 Miner XP and 10 Hunter XP. */
    private void earn() {
        // A DIAMOND_ORE gives 50 Miner XP and a ZOMBIE 10 Hunter XP, both still within level 1.
        server.run("join Alice", "wait 20", "break Alice DIAMOND_ORE 0 0 0", "kill Alice ZOMBIE");
    }

    private void useMariaDb(int port) throws IOException {
        server.config("storage.type", "MYSQL")
                .config("storage.mysql.host", "127.0.0.1")
                .config("storage.mysql.port", port)
                .config("storage.mysql.database", "test")
                .config("storage.mysql.username", "root")
                .config("storage.mysql.password", "");
    }

    @Test
    void yamlKeepsJobsAcrossQuitRejoinAndRestart() {
        server.start();
        earn();
        server.run("quit Alice", "wait 20");
        assertEquals(50.0, aliceFile().getDouble("Miner.experience", -1));
        assertEquals(1, aliceFile().getInt("Miner.level", 0));
        assertEquals(10.0, aliceFile().getDouble("Hunter.experience", -1));

        assertTrue(aliceMenu().contains("Bergarbeiter | » Level: 1 | » XP: 50.0 / 100 |"));
        server.run("quit Alice", "wait 20", "stop");
        server.start();
        // The Hunter XP is read back after a restart, so it came from storage rather than from
        // memory.
        assertTrue(aliceMenu().contains("Jäger | » Level: 1 | » XP: 10.0 / 100 |"));
    }

    @Test
    void aRejoinRightAfterAQuitKeepsTheProfile() {
        server.start();
        earn();
        // Quitting and joining with no wait in between still leaves a profile that pays the next
        // break.
        assertTrue(server.run("quit Alice", "join Alice", "wait 20", "break Alice STONE 0 60 0").contains("[Alice action bar] Bergarbeiter: +1.0 XP"));
    }

    @Test
    void stopSavesTheChangedProfilesOfOnlinePlayersAtOnce() {
        server.start();
        earn();
        // No file exists before stop, so the earnings were not written while Alice was online.
        assertFalse(server.dataFolder().resolve("playerdata/" + TestServer.uuid("Alice") + ".yml").toFile().exists());
        // Stop saves the changed profile at once rather than in a background task.
        assertTrue(server.run("stop").contains("Synchronous save complete. Saved data for 1 players."));
        assertEquals(50.0, aliceFile().getDouble("Miner.experience", -1));
    }

    private static void sql(String statement) throws SQLException {
        try (Connection connection = DriverManager.getConnection(MARIADB, "root", "")) {
            connection.createStatement().executeUpdate(statement);
        }
    }

    /** Asserts Alice's stored Miner row: level 1 with 50.0 XP. */
    private static void assertAliceMinerRow() throws SQLException {
        try (Connection connection = DriverManager.getConnection(MARIADB, "root", "");
             PreparedStatement select = connection.prepareStatement("SELECT level, experience FROM aethel_player_jobs WHERE uuid = ? AND job_type = ?")) {
            select.setString(1, TestServer.uuid("Alice").toString());
            select.setString(2, "Miner");
            try (ResultSet row = select.executeQuery()) {
                assertTrue(row.next());
                assertEquals(1, row.getInt("level"));
                assertEquals(50.0, row.getDouble("experience"));
            }
        }
    }

    /** Starts on an empty table in MariaDB, where Alice earns and quits. */
    private void startOnMariaDbWithAliceSaved() throws IOException, SQLException {
        // Dropping the table makes the plugin create it anew, as the log line confirms.
        sql("DROP TABLE IF EXISTS aethel_player_jobs");
        useMariaDb(3306);
        assertTrue(server.start().run("wait 20").contains("MySQL Database table 'aethel_player_jobs' checked/initialized."));
        earn();
        server.run("quit Alice", "wait 20");
        assertAliceMinerRow();
    }

    @Test
    void mysqlKeepsJobsAcrossQuitRejoinAndRestart() throws IOException, SQLException {
        startOnMariaDbWithAliceSaved();
        server.run("stop");
        server.start();
        assertTrue(aliceMenu().contains("Bergarbeiter | » Level: 1 | » XP: 50.0 / 100 |"));
    }

    @Test
    void aFailedMysqlLoadOnJoinLeavesTheStoredJobsAlone() throws IOException, SQLException {
        startOnMariaDbWithAliceSaved();
        sql("DROP TABLE IF EXISTS aethel_player_jobs_away");
        // Renaming the table away makes the load on join fail.
        sql("RENAME TABLE aethel_player_jobs TO aethel_player_jobs_away");
        assertTrue(server.run("join Alice", "wait 20").contains("Could not load player jobs data for " + TestServer.uuid("Alice")));
        sql("RENAME TABLE aethel_player_jobs_away TO aethel_player_jobs");
        server.run("break Alice STONE 0 60 0", "quit Alice", "wait 20");
        // The row is still level 1 with 50.0 XP after the stone break and the quit, so the profile
        // whose load failed did not overwrite the stored jobs.
        assertAliceMinerRow();
    }

    @Test
    void mysqlWithNothingListeningDisablesThePlugin() throws IOException {
        // Nothing listens on port 1, so the connection pool cannot be set up.
        useMariaDb(1);
        String started = server.start().run("jobs");
        assertTrue(started.contains("[SEVERE] [AethelJobs] Could not establish MySQL database connection pool!"));
        assertTrue(started.contains("[SEVERE] [AethelJobs] Failed to connect to or initialize MySQL database! Disabling AethelJobs."));
        assertTrue(started.contains("plugin is disabled"));
    }
}
