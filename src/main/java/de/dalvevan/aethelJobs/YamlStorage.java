package de.dalvevan.aethelJobs;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * YAML-backed IDataStorage: one file per player, playerdata/<uuid>.yml, holding each job's level
 * and experience under the job's key. Loads and profile saves run on Bukkit async tasks,
 * savePlayerJobSync blocks the caller.
 */
public class YamlStorage implements IDataStorage {

    private final AethelJobs plugin;
    private final File playerDataFolder;

    public YamlStorage(AethelJobs plugin) {
        this.plugin = plugin;
        this.playerDataFolder = new File(plugin.getDataFolder(), "playerdata");
    }

    @Override
    public boolean initialize() {
        return playerDataFolder.isDirectory() || playerDataFolder.mkdirs();
    }

    @Override
    public boolean connect() {
        return true;
    }

    @Override
    public void disconnect() {
    }

    private File getPlayerFile(UUID uuid) {
        return new File(playerDataFolder, uuid + ".yml");
    }

    @Override
    public CompletableFuture<Map<JobType, JobData>> loadPlayerJobs(UUID uuid) {
        return CompletableFuture.supplyAsync(() -> {
            Map<JobType, JobData> jobDataMap = new HashMap<>();
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(getPlayerFile(uuid));
            for (String jobKey : yaml.getKeys(false)) {
                JobType type = JobType.fromKey(jobKey);
                if (type != null) {
                    // Clamped on read as in MySQLStorage.
                    int level = Math.max(1, yaml.getInt(jobKey + ".level", 1));
                    double exp = Math.max(0.0, yaml.getDouble(jobKey + ".experience", 0.0));
                    jobDataMap.put(type, new JobData(level, exp));
                } else {
                    plugin.getLogger().warning("Unknown job type '" + jobKey + "' in YAML for " + uuid);
                }
            }
            return jobDataMap;
        }, runnable -> Bukkit.getScheduler().runTaskAsynchronously(plugin, runnable));
    }

    @Override
    public CompletableFuture<Void> savePlayerProfile(PlayerProfile profile) {
        return CompletableFuture.runAsync(() -> {
            if (!profile.needsSaving()) {
                return;
            }
            // A failed write keeps the profile dirty for a later attempt.
            if (writeJobs(profile.getPlayerUUID(), profile.getAllJobData())) {
                profile.markAsSaved();
            }
        }, runnable -> Bukkit.getScheduler().runTaskAsynchronously(plugin, runnable));
    }

    @Override
    public void savePlayerJobSync(UUID uuid, JobType type, JobData data) {
        writeJobs(uuid, Map.of(type, data));
    }

    /**
     * Updates the given jobs in the player's file and keeps the others; synchronized so async and
     * sync saves of one file do not interleave.
     */
    private synchronized boolean writeJobs(UUID uuid, Map<JobType, JobData> jobs) {
        File file = getPlayerFile(uuid);
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        for (Map.Entry<JobType, JobData> entry : jobs.entrySet()) {
            yaml.set(entry.getKey().getKey() + ".level", entry.getValue().getLevel());
            yaml.set(entry.getKey().getKey() + ".experience", entry.getValue().getExperience());
        }
        try {
            yaml.save(file);
            return true;
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save job data for " + uuid + " to " + file, e);
            return false;
        }
    }
}
