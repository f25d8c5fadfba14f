/*
 * Manages at most one timed XP booster per job. A player can buy one through Vault, or an admin
 * can start or extend boosters for every job. Both routes go through activateOrExtendBooster,
 * which either pushes back the deadline of a live booster or replaces a missing or lapsed one. In
 * both cases it reschedules a Bukkit expiry task and a warning task set 60 seconds before the end,
 * then broadcasts an announcement. Two EnumMaps keyed by job hold the shared state: the boosters
 * and the pending warning tasks. handleBoosterExpiry removes entries when their task runs. Every
 * query compares the deadline against the current clock, so its answer is right even before the
 * expiry task has fired. shutdown cancels everything.
 */
package de.dalvevan.aethelJobs;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class BoosterManager {

    private final AethelJobs plugin;
    /**
     * An entry can outlive its deadline until its expiry task runs, which is why every reader also
     * checks the time.
     */
    private final Map<JobType, ActiveBooster> activeBoosters = new EnumMap<>(JobType.class);
    /**
     * Holds at most one pending warning per job; the entry is removed when the warning fires or is
     * cancelled.
     */
    private final Map<JobType, BukkitTask> expiryWarningTasks = new EnumMap<>(JobType.class);
    // Zeit vor Ablauf, zu der eine Warnung gesendet wird
    private static final long EXPIRY_WARNING_BEFORE_SECONDS = 60;

    public BoosterManager(AethelJobs plugin) {
        this.plugin = plugin;
    }

    /**
     * Owns its expiry task. setExpiryTask cancels the previous task, so each booster has at most
     * one pending expiry.
     */
    private static class ActiveBooster {
        private final JobType jobType;
        private long expirationTimeMillis;
        private BukkitTask expiryTask;

        public ActiveBooster(JobType jobType, long durationMillis) {
            this.jobType = jobType;
            // The deadline is an absolute wall-clock time in milliseconds, and extensions add to
            // it directly.
            this.expirationTimeMillis = System.currentTimeMillis() + durationMillis;
        }

        public long getExpirationTimeMillis() {
            return expirationTimeMillis;
        }

        public void extendDuration(long additionalDurationMillis) {
            this.expirationTimeMillis += additionalDurationMillis;
        }

        public JobType getJobType() {
            return jobType;
        }

        public void setExpiryTask(BukkitTask expiryTask) {
            if (this.expiryTask != null && !this.expiryTask.isCancelled()) {
                this.expiryTask.cancel();
            }
            this.expiryTask = expiryTask;
        }

        public void cancelExpiryTask() {
            if (this.expiryTask != null && !this.expiryTask.isCancelled()) {
                this.expiryTask.cancel();
                // The reference is cleared only when a live task is cancelled; a task that was
                // already cancelled stays referenced.
                this.expiryTask = null; // Auf null setzen nach Abbruch
            }
        }
    }

    /**
     * Checks, in order, that boosters are enabled, that an economy is present and that the player
     * has the money, then withdraws the cost. Activation happens only after a successful
     * withdrawal, and true is returned only on that path.
     */
    public boolean purchaseBooster(Player player, JobType jobType) {
        ConfigManager config = plugin.getConfigManager();
        if (!config.isBoostersEnabled()) {
            player.sendMessage(ChatColor.RED + "Job-Booster sind derzeit deaktiviert.");
            return false;
        }

        Economy economy = plugin.getVaultHook() != null ? plugin.getVaultHook().getEconomy() : null;
        if (economy == null) {
            player.sendMessage(ChatColor.RED + "Ein Fehler mit dem Wirtschaftssystem ist aufgetreten.");
            plugin.getLogger().log(Level.SEVERE, "Vault Economy is null when trying to purchase booster for player " + player.getName());
            return false;
        }

        double cost = config.getBoosterCostPerPurchase();
        String formattedCost = economy.format(cost);

        if (!economy.has(player, cost)) {
            player.sendMessage(ChatColor.RED + "Du hast nicht genügend Geld! Du benötigst " + ChatColor.YELLOW + formattedCost);
            return false;
        }

        // The has() check above only gives a clearer message; the withdrawal result is still
        // checked, because it can fail on its own.
        EconomyResponse response = economy.withdrawPlayer(player, cost);
        if (!response.transactionSuccess()) {
            player.sendMessage(ChatColor.RED + "Kauf fehlgeschlagen. Grund: " + ChatColor.GRAY + response.errorMessage);
            plugin.getLogger().log(Level.WARNING, "Booster purchase failed for " + player.getName() + " even after has() check. Reason: " + response.errorMessage);
            return false;
        }

        player.sendMessage(config.getPluginChatPrefix() + " " + ChatColor.GREEN + "Du hast erfolgreich " +
                ChatColor.GOLD + formattedCost + ChatColor.GREEN + " für einen " + jobType.getDisplayName() + " XP-Booster bezahlt!");
        activateOrExtendBooster(jobType, player.getName(), true);
        return true;
    }

    /**
     * Shared by player purchases and the admin command. Only player-initiated calls are blocked
     * while boosters are disabled. A booster counts as live only if its deadline is still in the
     * future; otherwise a new one replaces it.
     */
    private void activateOrExtendBooster(JobType jobType, String initiatorName, boolean isPlayerInitiator) {
        ConfigManager config = plugin.getConfigManager();

        // Nur Spielerkäufe sind an die globale Aktivierung gebunden, Admin-Booster nicht
        if (isPlayerInitiator && !config.isBoostersEnabled()) {
            Player p = Bukkit.getPlayerExact(initiatorName);
            if (p != null) {
                p.sendMessage(config.getPluginChatPrefix() + " " + ChatColor.RED + "Job-Booster können derzeit nicht von Spielern gekauft werden.");
            }
            return;
        }

        // The configured minutes become milliseconds, for example 30 minutes gives 1,800,000 ms.
        long durationMillis = TimeUnit.MINUTES.toMillis(config.getBoosterDurationMinutesPerPurchase());
        String jobDisplayName = jobType.getDisplayName();
        int xpBonus = config.getBoosterXpBonusPercentage();
        String announcementMsg;

        ActiveBooster existingBooster = activeBoosters.get(jobType);
        // Extension adds the full purchase duration to what is left: 10 minutes remaining plus a
        // 30-minute purchase gives 40 minutes.
        if (existingBooster != null && existingBooster.getExpirationTimeMillis() > System.currentTimeMillis()) {
            existingBooster.extendDuration(durationMillis);
            existingBooster.cancelExpiryTask(); // Alten Ablauf-Task canceln
            // The deadline is extended before the tasks are rescheduled, so both the new expiry
            // task and the new warning task use the later deadline.
            scheduleBoosterExpiry(existingBooster); // Neuen Ablauf-Task für die verlängerte Zeit planen
            cancelExpiryWarningTask(jobType);
            scheduleExpiryWarning(existingBooster);

            announcementMsg = config.getBoosterAnnounceExtension()
                    .replace("{player}", initiatorName)
                    .replace("{job_name}", jobDisplayName)
                    .replace("{duration}", formatDuration(TimeUnit.MILLISECONDS.toMinutes(durationMillis)))
                    .replace("{remaining_time}", getFormattedRemainingBoosterTime(jobType))
                    .replace("{xp_bonus}", String.valueOf(xpBonus));
            Bukkit.broadcastMessage(announcementMsg);
        } else {
            // handleBoosterExpiry removes by job type rather than by booster instance, so a stale
            // task would delete the replacement.
            if (existingBooster != null) { // Tasks des abgelaufenen Boosters würden sonst den neuen beenden
                existingBooster.cancelExpiryTask();
                cancelExpiryWarningTask(jobType);
            }
            ActiveBooster newBooster = new ActiveBooster(jobType, durationMillis);
            activeBoosters.put(jobType, newBooster);
            scheduleBoosterExpiry(newBooster);
            scheduleExpiryWarning(newBooster);

            announcementMsg = config.getBoosterAnnounceActivation()
                    .replace("{player}", initiatorName)
                    .replace("{job_name}", jobDisplayName)
                    .replace("{duration}", formatDuration(TimeUnit.MILLISECONDS.toMinutes(durationMillis)))
                    .replace("{xp_bonus}", String.valueOf(xpBonus));
            Bukkit.broadcastMessage(announcementMsg);
        }

        if (config.isBoosterActivationSoundEnabled()) {
            Sound sound = config.getBoosterActivationSound();
            float volume = config.getBoosterActivationSoundVolume();
            float pitch = config.getBoosterActivationSoundPitch();
            // The sound settings are read now, and the playback is scheduled as a task on the main
            // thread.
            Bukkit.getScheduler().runTask(plugin, () -> {
                for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                    onlinePlayer.playSound(onlinePlayer.getLocation(), sound, volume, pitch);
                }
            });
        }
    }

    /**
     * Calls activation with isPlayerInitiator false, so admin boosters start even when boosters
     * are disabled in the config. startedCount counts every JobType constant, so the failure
     * message appears only if the enum is empty.
     */
    public void startOrExtendAllBoosters(CommandSender initiator) {
        ConfigManager config = plugin.getConfigManager();
        if (!config.isBoostersEnabled()) {
            initiator.sendMessage(config.getPluginChatPrefix() + " " + ChatColor.YELLOW + "Hinweis: Job-Booster sind in der Config global deaktiviert, werden aber für diesen Admin-Befehl trotzdem gestartet/verlängert.");
        }

        String initiatorName = initiator instanceof Player ? initiator.getName() : "Server Admin";
        int startedCount = 0;

        for (JobType jobType : JobType.values()) {
            activateOrExtendBooster(jobType, initiatorName, false);
            startedCount++;
        }

        if (startedCount > 0) {
            initiator.sendMessage(config.getPluginChatPrefix() + " " + ChatColor.GREEN + startedCount + " Job-Booster wurden gestartet/verlängert für " + config.getBoosterDurationMinutesPerPurchase() + " Minuten mit +" + config.getBoosterXpBonusPercentage() + "% XP!");
        } else {
            initiator.sendMessage(config.getPluginChatPrefix() + " " + ChatColor.RED + "Keine JobTypen gefunden, für die Booster gestartet werden konnten.");
        }
    }

    private void scheduleBoosterExpiry(ActiveBooster booster) {
        // Example: a deadline 90,000 ms away gives a delay of 1,800 ticks. A deadline that has
        // already passed expires at once.
        long delayMillis = booster.getExpirationTimeMillis() - System.currentTimeMillis();
        if (delayMillis <= 0) {
            handleBoosterExpiry(booster.getJobType()); // Sofort ablaufen lassen, wenn Zeit schon vorbei ist
            return;
        }
        // Integer division truncates, so a remaining delay under 50 ms becomes 0 ticks, and the
        // max below raises it to 1.
        long delayTicks = delayMillis / 50; // MILLISEKUNDEN in Ticks umrechnen (ca. 50ms pro Tick)

        BukkitTask expiryTask = new BukkitRunnable() {
            @Override
            public void run() {
                handleBoosterExpiry(booster.getJobType());
            }
        }.runTaskLater(plugin, Math.max(1, delayTicks)); // Mindestens 1 Tick Verzögerung

        booster.setExpiryTask(expiryTask);
    }

    private void scheduleExpiryWarning(ActiveBooster booster) {
        ConfigManager config = plugin.getConfigManager();
        // The warning time is the deadline minus 60 seconds. If 60 seconds or less remain, no
        // warning is scheduled. Example: a new 30-minute booster gets its warning after 29
        // minutes, which is 34,800 ticks.
        long warningTimeMillis = booster.getExpirationTimeMillis() - TimeUnit.SECONDS.toMillis(EXPIRY_WARNING_BEFORE_SECONDS);
        long delayMillis = warningTimeMillis - System.currentTimeMillis();

        if (delayMillis > 0) {
            long delayTicks = delayMillis / 50;
            BukkitTask warningTask = new BukkitRunnable() {
                @Override
                public void run() {
                    // Prüfen, ob der Booster inzwischen nicht schon abgelaufen ist
                    ActiveBooster currentBooster = activeBoosters.get(booster.getJobType());
                    // The identity check makes a warning that belongs to a replaced booster stay
                    // silent.
                    if (currentBooster != null && currentBooster == booster && currentBooster.getExpirationTimeMillis() > System.currentTimeMillis()) {
                        String warningMsg = config.getBoosterAnnounceExpiryWarning()
                                .replace("{job_name}", booster.getJobType().getDisplayName())
                                .replace("{remaining_time}", getFormattedRemainingBoosterTime(booster.getJobType()));
                        Bukkit.broadcastMessage(warningMsg);
                    }
                    expiryWarningTasks.remove(booster.getJobType());
                }
            }.runTaskLater(plugin, Math.max(1, delayTicks));
            expiryWarningTasks.put(booster.getJobType(), warningTask);
        }
    }

    private void handleBoosterExpiry(JobType jobType) {
        // remove returns null when the entry is already gone, so a second call for the same job
        // broadcasts nothing.
        ActiveBooster expiredBooster = activeBoosters.remove(jobType);
        cancelExpiryWarningTask(jobType); // Stelle sicher, dass die Warnung auch weg ist
        if (expiredBooster != null) {
            ConfigManager config = plugin.getConfigManager();
            String expiryMsg = config.getBoosterAnnounceExpiry()
                    .replace("{job_name}", jobType.getDisplayName());
            Bukkit.broadcastMessage(expiryMsg);
            plugin.getLogger().info(jobType.getDisplayName() + " XP Booster ist abgelaufen.");
        }
    }

    private void cancelExpiryWarningTask(JobType jobType) {
        BukkitTask existingWarningTask = expiryWarningTasks.remove(jobType);
        if (existingWarningTask != null && !existingWarningTask.isCancelled()) {
            existingWarningTask.cancel();
        }
    }


    /**
     * With a 50% bonus, a live booster returns 1.5. While boosters are disabled, an admin-started
     * live booster still makes the early check pass, so it still applies.
     */
    public double getCurrentXpMultiplier(JobType jobType) {
        ConfigManager config = plugin.getConfigManager();
        // Booster nur berücksichtigen, wenn sie global aktiviert sind ODER wenn ein Admin-Booster für diesen Job aktiv ist
        if (!config.isBoostersEnabled() && !isBoosterActive(jobType)) {
            return 1.0;
        }

        ActiveBooster booster = activeBoosters.get(jobType);
        if (booster != null && booster.getExpirationTimeMillis() > System.currentTimeMillis()) {
            return 1.0 + (config.getBoosterXpBonusPercentage() / 100.0);
        }
        return 1.0;
    }

    public boolean isBoosterActive(JobType jobType) {
        ActiveBooster booster = activeBoosters.get(jobType);
        return booster != null && booster.getExpirationTimeMillis() > System.currentTimeMillis();
    }

    /**
     * Returns 0 for a missing entry and for a lapsed one that is still stored.
     */
    public long getRemainingBoosterTimeMillis(JobType jobType) {
        ActiveBooster booster = activeBoosters.get(jobType);
        if (booster != null) {
            long remaining = booster.getExpirationTimeMillis() - System.currentTimeMillis();
            return Math.max(0, remaining);
        }
        return 0;
    }

    /**
     * Seconds are truncated. Examples: 3,725 s gives "1h 2m 5s", 3,605 s gives "1h 0m 5s", and 45
     * s gives "45s".
     */
    public String getFormattedRemainingBoosterTime(JobType jobType) {
        long remainingMillis = getRemainingBoosterTimeMillis(jobType);
        if (remainingMillis <= 0) {
            return "0s";
        }
        long totalSeconds = TimeUnit.MILLISECONDS.toSeconds(remainingMillis);
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            sb.append(hours).append("h ");
        }
        if (minutes > 0 || hours > 0) { // Minuten nur anzeigen, wenn auch Stunden da sind oder Minuten selbst > 0
            sb.append(minutes).append("m ");
        }
        sb.append(seconds).append("s");
        return sb.toString().trim();
    }

    /**
     * Builds a new map with only the boosters whose deadline lies in the future, each with its
     * remaining milliseconds.
     */
    public Map<JobType, Long> getActiveBoostersWithRemainingTimeMillis() {
        Map<JobType, Long> activeBoostersInfo = new EnumMap<>(JobType.class);
        long currentTime = System.currentTimeMillis();
        for (Map.Entry<JobType, ActiveBooster> entry : activeBoosters.entrySet()) {
            ActiveBooster booster = entry.getValue();
            if (booster.getExpirationTimeMillis() > currentTime) {
                activeBoostersInfo.put(entry.getKey(), booster.getExpirationTimeMillis() - currentTime);
            }
        }
        return activeBoostersInfo;
    }

    /**
     * Uses the singular only for exactly one minute; zero or negative values give "0 Minuten".
     */
    private String formatDuration(long totalMinutes) {
        if (totalMinutes <= 0) return "0 Minuten";
        if (totalMinutes == 1) return "1 Minute";
        return totalMinutes + " Minuten";
    }


    /**
     * Cancels tasks without calling handleBoosterExpiry, so no expiry message is broadcast.
     * Boosters are kept only in these maps, so they do not survive a shutdown.
     */
    public void shutdown() {
        activeBoosters.values().forEach(ActiveBooster::cancelExpiryTask);
        activeBoosters.clear();
        expiryWarningTasks.values().forEach(task -> { if (task != null && !task.isCancelled()) task.cancel(); });
        expiryWarningTasks.clear();
        plugin.getLogger().info("BoosterManager shutdown: All active booster tasks cancelled.");
    }
}
