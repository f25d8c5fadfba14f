package de.dalvevan.aethelJobs;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Owns the in-memory profile cache; profiles are created and mutated on the main thread and
 * persisted through IDataStorage.
 */
public class PlayerDataManager {
    private final AethelJobs plugin;
    private final IDataStorage dataStorage;
    private final ConcurrentHashMap<UUID, PlayerProfile> playerCache = new ConcurrentHashMap<>();

    public PlayerDataManager(AethelJobs plugin, IDataStorage dataStorage) {
        this.plugin = plugin;
        this.dataStorage = dataStorage;
    }

    public CompletableFuture<PlayerProfile> loadPlayerData(UUID uuid) {
        // Cached profiles are returned directly without reloading, so an unsaved in-memory state
        // always wins over the database.
        if (playerCache.containsKey(uuid)) {
            return CompletableFuture.completedFuture(playerCache.get(uuid));
        }
        // Rufe Callback im Main Thread auf
        return dataStorage.loadPlayerJobs(uuid).thenApplyAsync(jobDataMap -> {
            // Die Map wird asynchron geladen, das Profil wird im Hauptthread erstellt/aktualisiert.
            // Ein Profil, das eine überlappende Ladung inzwischen angelegt hat, behält seine Änderungen.
            if (playerCache.containsKey(uuid)) return playerCache.get(uuid);
            // Um thread-sicher auf den Cache zuzugreifen, nutzen wir computeIfAbsent.
            PlayerProfile profile = playerCache.computeIfAbsent(uuid, PlayerProfile::new);
            jobDataMap.forEach(profile::setJobData); // Setze geladene Job Daten
            profile.markAsSaved(); // Initiale Daten gelten nicht als änderungsbedürftig
            plugin.getLogger().fine("Player data for " + uuid + " loaded into cache.");
            return profile;
        }, runnable -> Bukkit.getScheduler().runTask(plugin, runnable));
    }

    public CompletableFuture<Void> savePlayerData(UUID uuid) {
        PlayerProfile profile = playerCache.get(uuid);
        // Nur speichern, wenn das Profil existiert und geändert wurde
        if (profile != null && profile.needsSaving()) {
            // savePlayerProfile in MySQLStorage setzt profile.markAsSaved()
            return dataStorage.savePlayerProfile(profile).thenRun(() -> {
                // The storage swallows SQL errors, so a still dirty profile is the only sign that
                // the save failed.
                if (profile.needsSaving()) { // Nochmals prüfen, falls Async-Save fehlschlug
                    plugin.getLogger().warning("Profile for " + uuid + " still marked as needsSaving after data storage save operation.");
                }
            });
        }
        return CompletableFuture.completedFuture(null);
    }

    public void unloadPlayerData(UUID uuid) {
        // The profile stays cached when the player has rejoined meanwhile or the save failed and
        // left it dirty; saveAllPlayerDataSync then writes it at the latest.
        savePlayerData(uuid).whenCompleteAsync((result, throwable) -> {
            if (throwable != null) {
                plugin.getLogger().log(Level.SEVERE, "Error saving player data for " + uuid + " before unload:", throwable);
            }
            PlayerProfile profile = playerCache.get(uuid);
            if (Bukkit.getPlayer(uuid) == null && profile != null && !profile.needsSaving()) {
                playerCache.remove(uuid);
                plugin.getLogger().fine("Player data for " + uuid + " unloaded from cache.");
            }
        }, runnable -> Bukkit.getScheduler().runTask(plugin, runnable));
    }

    public PlayerProfile getPlayerProfile(UUID uuid) {
        return playerCache.get(uuid);
    }

    public void addExperience(Player player, JobType jobType, double amount) {
        // Zero or negative amounts are ignored, so XP can never be taken away here.
        if (amount <= 0) return;

        UUID uuid = player.getUniqueId();
        PlayerProfile profile = getPlayerProfile(uuid);

        // XP earned before the join load finishes, or after unload, is dropped.
        if (profile == null) {
            // Spieler ist nicht im Cache, XP wird verworfen
            plugin.getLogger().warning("Attempted to add XP for player " + player.getName() + " but profile was not cached!");
        } else {
            addExperienceInternal(player, profile, jobType, amount);
        }
    }

    // Interner Teil der addExperience Logik
    private void addExperienceInternal(Player player, PlayerProfile profile, JobType jobType, double amount) {
        JobData jobData = profile.getJobData(jobType);
        int currentLevel = jobData.getLevel();
        int maxLevel = plugin.getConfigManager().getMaxLevel();

        // Maximum erreicht? Dann keine XP vergeben, nur XP-Stand korrigieren
        if (maxLevel > 0 && currentLevel >= maxLevel) {
            // Sicherstellen, dass XP auf dem Max-Level mindestens der benötigten XP für das Max-Level entsprechen
            // (Nützlich, falls Config sich geändert hat oder XP durch andere Means erhöht wurden)
            int expNeeded = (int) Math.ceil(plugin.getConfigManager().getLevelingBaseXp() * Math.pow(currentLevel, plugin.getConfigManager().getLevelingExponent()));
            if (jobData.getExperience() < expNeeded && expNeeded > 0) {
                // Hat der Spieler weniger XP als für das Max-Level benötigt, setze die XP auf das Minimum
                int expForMaxLevel = plugin.getExpNeededForLevel(maxLevel - 1);
                if (jobData.getExperience() < expForMaxLevel && maxLevel > 1) {
                    jobData.setExperience(expForMaxLevel);
                    profile.markDirty();
                } else if (maxLevel == 1 && jobData.getExperience() == 0) {
                    jobData.setExperience(0);
                    profile.markDirty();
                }
            }
            return;
        }

        // XP is stored as progress within the current level and reduced by each level's cost on
        // level up.
        jobData.addExperience(amount);
        profile.markDirty(); // Wichtig: Immer markieren, wenn XP hinzugefügt wurde

        int expNeededForCurrentLevelUp = plugin.getExpNeededForLevel(currentLevel);
        boolean leveledUp = false;

        // Level Up Loop (beachtet maxLevel)
        while (expNeededForCurrentLevelUp > 0 && jobData.getExperience() >= expNeededForCurrentLevelUp) {

            // Prüfe und beende Loop, wenn maxLevel *vor* dem Aufstieg erreicht ist
            if (maxLevel > 0 && currentLevel >= maxLevel) {
                jobData.setExperience(expNeededForCurrentLevelUp); // XP für maxLevel setzen
                break;
            }

            jobData.setExperience(jobData.getExperience() - expNeededForCurrentLevelUp);
            currentLevel++;
            jobData.setLevel(currentLevel);
            leveledUp = true;

            // Prüfe auf maxLevel *nach* dem Aufstieg
            if (maxLevel > 0 && currentLevel >= maxLevel) {
                // On reaching the cap, leftover XP is replaced by the cost of level maxLevel - 1,
                // or 0 when maxLevel is 1.
                jobData.setLevel(maxLevel); // Stelle sicher, dass das Level exakt dem Maximum entspricht

                // Wenn Maximum gerade erreicht wurde, setze XP auf die Menge für *diesen* Level
                int expForFinalLevel = plugin.getExpNeededForLevel(maxLevel - 1);
                if (maxLevel == 1) {
                    expForFinalLevel = 0;
                }

                jobData.setExperience(expForFinalLevel>0 ? expForFinalLevel : 0);

                break;
            }

            // Benötigte XP für das *nächste* Level
            expNeededForCurrentLevelUp = plugin.getExpNeededForLevel(currentLevel);
        }

        // Nachricht senden und Effekte abspielen, wenn etwas passiert ist
        if (leveledUp) {
            int finalLevel = jobData.getLevel(); // Das evtl. begrenzte Level
            String jobDisplayName = jobType.getDisplayName();
            String chatPrefix = plugin.getConfigManager().getPluginChatPrefix();

            // Level Up-Nachricht
            String levelUpMessage = String.format("%sLevel Up! %s%s%s ist jetzt Level %s%d%s!",
                    ChatColor.GOLD,
                    ChatColor.YELLOW,
                    jobDisplayName,
                    ChatColor.GOLD,
                    ChatColor.AQUA,
                    finalLevel,
                    ChatColor.GOLD);

            // Message and sound are scheduled for the next main thread tick; finalLevel and
            // maxLevel are captured values.
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                player.sendMessage(chatPrefix + " " + levelUpMessage);
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.2f);

                // Max Level Nachricht, wenn jetzt das Maximum erreicht wurde
                if (maxLevel > 0 && finalLevel == maxLevel) {
                    String maxLevelMessage = String.format("%sDu hast das Maximallevel (%s%d%s) für %s%s%s erreicht!",
                            ChatColor.GOLD,
                            ChatColor.AQUA,
                            maxLevel, ChatColor.GOLD,
                            ChatColor.YELLOW, jobDisplayName, ChatColor.GOLD);
                    player.sendMessage(chatPrefix + " " + maxLevelMessage);
                }
            });
        }
    }

    // Setzt neues Level für einen Spieler und Job und markiert Profil zum speichern.
    public CompletableFuture<Boolean> setPlayerJobLevel(UUID playerUUID, JobType jobType, int newLevel, boolean resetXP) {
        // Loads the profile first, so offline players are added to the cache here and stay there
        // until an unload.
        return loadPlayerData(playerUUID).exceptionally(throwable -> null).thenApplyAsync(profile -> {
            if (profile == null) {
                // Sollte nicht passieren, wenn loadPlayerData() immer ein Profil zurückgibt
                plugin.getLogger().severe("Konnte Profil für " + playerUUID + " nicht laden/erstellen, um Level zu setzen.");
                return false;
            }

            JobData jobData = profile.getJobData(jobType); // Holt JobData, erstellt sie lazy, falls nicht vorhanden
            // The level is stored as given, with no check against 1 or the configured maximum.
            jobData.setLevel(newLevel);
            if (resetXP) {
                jobData.setExperience(0.0);
            }
            profile.markDirty(); // Markiert das Profil zum Speichern

            return true; // Erfolg

        }, runnable -> Bukkit.getScheduler().runTask(plugin, runnable));
    }

    /**
     * Blocks the calling thread for every dirty profile, one statement per job; meant for
     * shutdown.
     */
    public void saveAllPlayerDataSync() {
        plugin.getLogger().info("Saving data for " + playerCache.size() + " cached players synchronously via " + plugin.getConfigManager().getStorageType() + " storage...");
        int savedCount = 0;
        for (Map.Entry<UUID, PlayerProfile> entry : playerCache.entrySet()) {
            PlayerProfile profile = entry.getValue();
            if (profile.needsSaving()) {
                // Direkte Speicherung pro Job
                for(Map.Entry<JobType, JobData> jobEntry : profile.getAllJobData().entrySet()){
                    dataStorage.savePlayerJobSync(profile.getPlayerUUID(), jobEntry.getKey(), jobEntry.getValue());
                }
                // Cleared even if individual job saves failed, since savePlayerJobSync only logs
                // errors.
                profile.markAsSaved();
                savedCount++;
            }
        }
        plugin.getLogger().info("Synchronous save complete. Saved data for " + savedCount + " players.");
    }

}
