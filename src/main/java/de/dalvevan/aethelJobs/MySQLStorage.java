/*
 * Stores players' job levels and experience in a MySQL table through a Hikari connection pool.
 * connect builds the pool from the config section, and it must succeed first: getConnection, which
 * initialize, the load method and both save methods depend on, throws SQLException whenever the
 * pool is missing or closed. The asynchronous methods return CompletableFutures whose work runs on
 * Bukkit's async scheduler, passed as the executor. savePlayerJobSync instead blocks the calling
 * thread, which lets PlayerDataManager.saveAllPlayerDataSync write every dirty profile job by job.
 */
package de.dalvevan.aethelJobs;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;

public class MySQLStorage implements IDataStorage{

    private final AethelJobs plugin;
    private HikariDataSource dataSource;
    /**
     * Inserted into every SQL string with String.format, since a table name cannot be bound as a ?
     * parameter; all statements here share it.
     */
    private final String TABLE_NAME = "aethel_player_jobs";
    /**
     * May be null; connect then refuses to build a pool.
     */
    private final ConfigurationSection dbConfig;

    public MySQLStorage(AethelJobs plugin, ConfigurationSection dbConfig) {
        this.plugin = plugin;
        this.dbConfig = dbConfig;
    }

    // --- IDataStorage Implementierung ---

    @Override
    public boolean connect() {
        // Returning without creating a pool leaves dataSource null, so every later getConnection
        // call throws instead of connecting.
        if (dbConfig == null) {
            plugin.getLogger().severe("MySQL configuration section ('storage.mysql') is missing or storage type is not MYSQL!");
            return false;
        }
        try {
            plugin.getLogger().info("Attempting to establish MySQL database connection...");

            HikariConfig config = new HikariConfig();
            String jdbcUrl = String.format("jdbc:mysql://%s:%d/%s",
                    dbConfig.getString("host", "localhost"),
                    dbConfig.getInt("port", 3306),
                    dbConfig.getString("database", "aethelgard_jobs"));
            config.setJdbcUrl(jdbcUrl);
            config.setUsername(dbConfig.getString("username"));
            config.setPassword(dbConfig.getString("password"));

            // Pool-Einstellungen
            config.setMaximumPoolSize(dbConfig.getInt("pool_size", 10));
            // Hikari reads these values as milliseconds, so a configured 30000 means 30 seconds.
            config.setConnectionTimeout(dbConfig.getInt("connection_timeout", 30000)); // ms
            config.setIdleTimeout(dbConfig.getInt("idle_timeout", 600000));         // ms
            config.setMaxLifetime(dbConfig.getInt("max_lifetime", 1800000));        // ms (30 minutes)
            config.setPoolName("AethelJobsMySQLPool");
            // Weitere Hikari-Eigenschaften
            config.addDataSourceProperty("cachePrepStmts", "true");
            config.addDataSourceProperty("prepStmtCacheSize", "250");
            config.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");
            config.addDataSourceProperty("useServerPrepStmts", "true");
            config.addDataSourceProperty("useLocalSessionState", "true");
            config.addDataSourceProperty("rewriteBatchedStatements", "true");
            config.addDataSourceProperty("cacheResultSetMetadata", "true");
            config.addDataSourceProperty("cacheServerConfiguration", "true");
            config.addDataSourceProperty("elideSetAutoCommits", "true");
            config.addDataSourceProperty("maintainTimeStats", "false");
            config.addDataSourceProperty("useSSL", dbConfig.getBoolean("useSSL", false));

            // Building the data source starts the pool, and a failure such as an unreachable
            // server throws into the catch below.
            dataSource = new HikariDataSource(config);
            plugin.getLogger().info("MySQL database connection pool initialized.");
            return true;

        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Could not establish MySQL database connection pool!", e);
            // Resetting to null makes getConnection report the pool as unavailable rather than use
            // a partly built one.
            dataSource = null;
            return false;
        }
    }

    @Override
    public void disconnect() {
        // The guard lets disconnect run safely after a failed connect or a second time.
        if (dataSource != null && !dataSource.isClosed()) {
            plugin.getLogger().info("Closing MySQL database connection pool...");
            dataSource.close();
            plugin.getLogger().info("MySQL database connection pool closed.");
        }
    }

    // Holt eine Verbindung aus dem Pool
    public Connection getConnection() throws SQLException {
        // Each caller must close the returned connection, as the try-with-resources blocks below
        // do, so it goes back to the pool.
        if (dataSource != null && !dataSource.isClosed()) {
            return dataSource.getConnection();
        } else {
            throw new SQLException("MySQL Database connection pool is not available.");
        }
    }

    @Override
    public boolean initialize() {
        // Returns before the statement runs, so true only means the task was scheduled. The
        // composite primary key (uuid, job_type) is what makes the ON DUPLICATE KEY UPDATE in both
        // save methods overwrite a player's existing row for a job.
        CompletableFuture.runAsync(() -> {
            String createTableSQL = String.format(
                    "CREATE TABLE IF NOT EXISTS %s (" +
                            "uuid VARCHAR(36) NOT NULL, " +
                            "job_type VARCHAR(32) NOT NULL, " +
                            "level INT NOT NULL DEFAULT 1, " +
                            "experience DOUBLE NOT NULL DEFAULT 0.0, " +
                            "PRIMARY KEY (uuid, job_type)" +
                            ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;",
                    TABLE_NAME);

            // Hole Verbindung dynamisch für Init
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(createTableSQL)) {
                ps.executeUpdate();
                plugin.getLogger().info("MySQL Database table '" + TABLE_NAME + "' checked/initialized.");
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "Could not initialize MySQL database table '" + TABLE_NAME + "'!", e);
            }
        }, runnable -> Bukkit.getScheduler().runTaskAsynchronously(plugin, runnable));
        return true; // Tabellenprüfung/erstellung läuft asynchron
    }

    @Override
    public CompletableFuture<Map<JobType, JobData>> loadPlayerJobs(UUID uuid) {
        // On SQL failure the future completes exceptionally, so an error is never taken for a player
        // with no rows.
        return CompletableFuture.supplyAsync(() -> {
            // A player with no rows gets an empty map, not an error.
            Map<JobType, JobData> jobDataMap = new HashMap<>();
            String sql = String.format("SELECT job_type, level, experience FROM %s WHERE uuid = ?;", TABLE_NAME);

            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(sql)) {

                ps.setString(1, uuid.toString());

                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        String jobKey = rs.getString("job_type");
                        // Rows whose key JobType.fromKey does not recognise are skipped with a
                        // warning rather than failing the load.
                        JobType type = JobType.fromKey(jobKey);
                        if (type != null) {
                            // Stored values are clamped, e.g. level 0 and experience -5 load as
                            // JobData(1, 0.0).
                            int level = Math.max(1, rs.getInt("level"));
                            double exp = Math.max(0.0, rs.getDouble("experience"));
                            jobDataMap.put(type, new JobData(level, exp));
                        } else {
                            plugin.getLogger().warning("Unknown job type '" + jobKey + "' in DB for " + uuid);
                        }
                    }
                }
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "Could not load player jobs data for " + uuid + " from MySQL", e);
                // Wrapping in CompletionException makes the future fail with the SQLException as
                // its cause; PlayerDataManager.loadPlayerData then caches nothing, and the join
                // listener tells the player.
                throw new CompletionException(e);
            }
            return jobDataMap;
        }, runnable -> Bukkit.getScheduler().runTaskAsynchronously(plugin, runnable));
    }

    @Override
    public CompletableFuture<Void> savePlayerProfile(PlayerProfile profile) {
        return CompletableFuture.runAsync(() -> {
            // A clean profile completes the future at once without taking a connection.
            if (!profile.needsSaving()) {
                return; // Nichts zu speichern
            }

            // Upsert: vorhandene Zeile (uuid, job_type) wird mit level und experience aktualisiert
            String sql = String.format(
                    "INSERT INTO %s (uuid, job_type, level, experience) VALUES (?, ?, ?, ?) "
                    + "ON DUPLICATE KEY UPDATE level = VALUES(level), experience = VALUES(experience);",
                    TABLE_NAME);

            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(sql)) {

                // Skips executeBatch when the profile holds no job entries.
                boolean hasBatches = false;
                // Every cached job is written, not only the changed ones, so each call sends one
                // row per job in the profile.
                for (Map.Entry<JobType, JobData> entry : profile.getAllJobData().entrySet()) {
                    JobData data = entry.getValue();
                    ps.setString(1, profile.getPlayerUUID().toString());
                    ps.setString(2, entry.getKey().getKey());
                    ps.setInt(3, data.getLevel());
                    ps.setDouble(4, data.getExperience());
                    ps.addBatch();
                    hasBatches = true;
                }

                if (hasBatches) {
                    ps.executeBatch();
                }
                // Reached only if executeBatch did not throw. On failure the flag stays set, so
                // PlayerDataManager.unloadPlayerData keeps the profile cached and
                // saveAllPlayerDataSync writes it later.
                profile.markAsSaved(); // Nur wenn Speichern erfolgreich war

            } catch (SQLException e) {
                // The exception is logged, not rethrown, so the future still completes normally
                // and the failure shows only through needsSaving.
                plugin.getLogger().log(Level.SEVERE, "Could not save profile data batch for " + profile.getPlayerUUID() + " to MySQL", e);
            }
        }, runnable -> Bukkit.getScheduler().runTaskAsynchronously(plugin, runnable));
    }

    @Override
    public void savePlayerJobSync(UUID uuid, JobType type, JobData data) {
        // Same upsert as savePlayerProfile, but one row per call on the caller's thread.
        // saveAllPlayerDataSync calls it once for each job of each dirty profile.
        String sql = String.format(
                "INSERT INTO %s (uuid, job_type, level, experience) VALUES (?, ?, ?, ?) "
                + "ON DUPLICATE KEY UPDATE level = VALUES(level), experience = VALUES(experience);",
                TABLE_NAME);

        try (Connection conn = getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {

                ps.setString(1, uuid.toString());
                ps.setString(2, type.getKey());
                ps.setInt(3, data.getLevel());
                ps.setDouble(4, data.getExperience());
                ps.executeUpdate();

        } catch (SQLException e) {
            // Errors are only logged, and the method returns normally either way.
            plugin.getLogger().log(Level.SEVERE, "[SYNC SAVE MYSQL] Error saving job " + type.getKey() + " for " + uuid, e);
        }
    }

}
