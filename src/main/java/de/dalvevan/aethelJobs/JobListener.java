/*
 * Turns block breaks, mob kills and fish catches into job XP and money, but only for players whose
 * profile is loaded. Each event handler maps its event to a JobType and an action source: a
 * Material, an EntityType or the string "catch". It then checks whether that job is enabled in the
 * player's world, and either calls processJobAction or sends a throttled "job not active" warning.
 * processJobAction looks up the configured reward, applies the XP booster and the per-level money
 * bonus, credits XP through PlayerDataManager and money through Vault, and shows a running total
 * in the action bar. Player-placed blocks are remembered so breaking them pays nothing, and a
 * short per-location tick cooldown stops one break from being rewarded twice.
 */
package de.dalvevan.aethelJobs;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.scheduler.BukkitTask;

public class JobListener implements Listener {

    private final AethelJobs plugin;
    private final PlayerDataManager dataManager;
    private final VaultHook economyHook;
    private final ConfigManager configManager;
    private final BoosterManager boosterManager;

    /**
     * The job block and mob sets are read from ConfigManager once, in the constructor, and kept
     * for the listener's lifetime.
     */
    private final Set<Material> minerBlocks;
    private final Set<Material> woodcutterBlocks;
    private final Set<Material> farmerCrops;
    private final Set<EntityType> hunterMobs;

    /**
     * Per-player running total shown in the action bar. Rewards for the same job add up until
     * ACTION_BAR_TIMEOUT_TICKS pass without a new one, and then the session is dropped. A reward
     * for a different job replaces the session, so the total restarts at zero.
     */
    private static class PlayerJobRewardSession {
        JobType jobType;
        double accumulatedXp = 0;
        double accumulatedMoney = 0;
        /**
         * Pending task that ends this session; it is cancelled and scheduled again on every
         * reward, so the timeout always counts from the last action.
         */
        BukkitTask clearTask;

        PlayerJobRewardSession(JobType jobType) {
            this.jobType = jobType;
        }

        void addReward(double xp, double money) {
            this.accumulatedXp += xp;
            this.accumulatedMoney += money;
        }

        /**
         * Builds text such as "Miner: +3.0 XP✦ | +10.80$" with colour codes, using one decimal for
         * XP and two for money. The money part appears only when Vault has an economy, and the
         * separator only when an XP part comes before it. With neither part, just the job name and
         * colon are returned.
         */
        String getFormattedMessage(VaultHook vaultHook, boolean boosterWasActive) {
            StringBuilder sb = new StringBuilder();
            sb.append(ChatColor.GOLD).append(jobType.getDisplayName()).append(": ");
            boolean hasContent = false;

            if (accumulatedXp > 0) {
                sb.append(ChatColor.AQUA).append(String.format("+%.1f XP", accumulatedXp));
                if (boosterWasActive) { // Verwendet den übergebenen Wert
                    sb.append(ChatColor.YELLOW).append("✦");
                }
                hasContent = true;
            }
            if (accumulatedMoney > 0 && vaultHook != null && vaultHook.getEconomy() != null) {
                if (hasContent) {
                    sb.append(ChatColor.GRAY).append(" | ");
                }
                sb.append(ChatColor.GREEN).append("+").append(String.format("%.2f$", accumulatedMoney));
            }
            return sb.toString();
        }
    }

    /**
     * A plain HashMap keyed by player UUID that holds at most one session per player; it is read
     * and written by the event handlers and by the scheduler tasks created in processJobAction.
     */
    private final Map<UUID, PlayerJobRewardSession> activeRewardSessions = new HashMap<>();
    /**
     * At the normal 20 ticks per second, 60 ticks is about three seconds after the last reward.
     */
    private static final int ACTION_BAR_TIMEOUT_TICKS = 60;
    /**
     * Locations of player-placed blocks that would otherwise pay out; an entry is removed the
     * first time that location is broken.
     */
    private final Set<Location> playerPlacedBlocks = new HashSet<>();
    /**
     * For each player and job, holds the System.currentTimeMillis() value of the last "job not
     * active" warning, so each job warns at most once every 30 seconds.
     */
    private final Map<UUID, Map<JobType, Long>> playerInactiveJobNotificationCooldown = new ConcurrentHashMap<>();
    private static final long INACTIVE_JOB_NOTIFICATION_COOLDOWN_MS = 30000;

    // Für Doppel-Block-Break-Event Handling
    private final Map<Location, Long> recentBlockBreaksCooldown = new ConcurrentHashMap<>();
    private static final long BLOCK_BREAK_COOLDOWN_TICKS = 3; // 3 Ticks (150ms) Cooldown

    /**
     * ConfigManager must already exist when this runs, because the job sets are read from it at
     * once.
     */
    public JobListener(AethelJobs plugin) {
        this.plugin = plugin;
        this.dataManager = plugin.getPlayerDataManager();
        this.economyHook = plugin.getVaultHook();
        this.configManager = plugin.getConfigManager();
        this.boosterManager = plugin.getBoosterManager();

        this.minerBlocks = configManager.getMinerBlocks();
        this.woodcutterBlocks = configManager.getWoodcutterBlocks();
        this.farmerCrops = configManager.getFarmerCrops();
        this.hunterMobs = configManager.getHunterMobs();
    }

    /**
     * Runs at MONITOR and skips cancelled placements, so only blocks that actually stay in the
     * world are marked. A block is marked if its type is in the miner or woodcutter set. It is
     * also marked if either of those jobs has XP or money configured for it, but by this second
     * rule Ageable blocks such as crops are never marked.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        Block blockPlaced = event.getBlockPlaced();
        Material placedType = blockPlaced.getType();
        boolean shouldMark = false;
        if (minerBlocks.contains(placedType) || woodcutterBlocks.contains(placedType)) {
            shouldMark = true;
        } else if ((configManager.getXpForBlock(JobType.MINER, placedType) > 0 || configManager.getMoneyForBlock(JobType.MINER, placedType) > 0) ||
                (configManager.getXpForBlock(JobType.WOODCUTTER, placedType) > 0 || configManager.getMoneyForBlock(JobType.WOODCUTTER, placedType) > 0)) {
            if (!(blockPlaced.getBlockData() instanceof Ageable)) {
                shouldMark = true;
            }
        }
        if (shouldMark) {
            playerPlacedBlocks.add(blockPlaced.getLocation());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();
        Material type = block.getType();
        String worldName = player.getWorld().getName();
        Location blockLocation = block.getLocation();

        // A player-placed block pays nothing, and its mark is used up here, before any profile or
        // job check, so the next block broken at this location counts as natural again.
        if (playerPlacedBlocks.contains(blockLocation)) {
            playerPlacedBlocks.remove(blockLocation);
            return;
        }

        // Players without a loaded profile get neither a reward nor a warning.
        if (dataManager.getPlayerProfile(player.getUniqueId()) == null) return;

        JobType currentJob = null;
        Object actionSource = type;

        // The sets are checked in the order miner, woodcutter, farmer, so a material listed in
        // several sets counts only for the first match. Farmer crops must also pass isHarvestable.
        if (minerBlocks.contains(type)) {
            currentJob = JobType.MINER;
        } else if (woodcutterBlocks.contains(type)) {
            currentJob = JobType.WOODCUTTER;
        } else if (farmerCrops.contains(type) && isHarvestable(block)) {
            currentJob = JobType.FARMER;
        }

        if (currentJob != null) {
            // Anti-Duplikationsschutz
            // Prüfe, ob dieser Block kürzlich bereits verarbeitet wurde
            long currentTick = plugin.getServer().getCurrentTick();
            Long lastBreakTick = recentBlockBreaksCooldown.get(blockLocation);

            // If a break at this location was recorded at tick 100, one at tick 102 is ignored (2
            // < 3) and one at tick 103 is processed. The cleanup task runs 43 ticks later and
            // removes the entry only if it still holds this tick, so a newer break at the same
            // spot keeps its own record.
            if (lastBreakTick != null && (currentTick - lastBreakTick < BLOCK_BREAK_COOLDOWN_TICKS)) {
                return; // Block wurde vor Kurzem schon verarbeitet, Event ignorieren
            }
            // Cooldown für diesen Block setzen/aktualisieren
            recentBlockBreaksCooldown.put(blockLocation, currentTick);
            // Planen, diesen Eintrag nach dem Cooldown zu entfernen, um die Map sauber zu halten
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> recentBlockBreaksCooldown.computeIfPresent(blockLocation, (loc, recordedTick) ->
                    recordedTick.equals(currentTick) ? null : recordedTick
            ), BLOCK_BREAK_COOLDOWN_TICKS + 40); // Etwas länger als der Abfrage-Cooldown

            // isJobAllowedInWorld receives the lower-cased world name, while the warning shows the
            // name exactly as the world reports it.
            if (configManager.isJobAllowedInWorld(currentJob, worldName.toLowerCase())) {
                processJobAction(player, currentJob, actionSource);
            } else {
                handleInactiveJobFeedback(player, currentJob, worldName);
            }
        }
    }

    /**
     * A block with Ageable data counts only at full age, for example wheat at age 7 of 7 but not
     * at 6. The listed plants and mushroom blocks always count. Anything else falls back to
     * farmerCrops membership, which onBlockBreak has already confirmed, so non-Ageable farmer
     * crops always pass.
     */
    private boolean isHarvestable(Block block) {
        Material type = block.getType();
        BlockData blockData = block.getBlockData();
        switch (type) {
            case PUMPKIN:
            case MELON:
            case SUGAR_CANE:
            case CACTUS:
            case KELP_PLANT:
            case BAMBOO:
                // Für diese Pflanzen wird jeder Abbau belohnt.
                return true;
            case BROWN_MUSHROOM_BLOCK:
            case RED_MUSHROOM_BLOCK:
            case MUSHROOM_STEM:
                 return true;
        }
        if (blockData instanceof Ageable) {
            Ageable crop = (Ageable) blockData;
            return crop.getAge() == crop.getMaximumAge();
        }
        return farmerCrops.contains(type);
    }

    /**
     * Only deaths with a player killer are rewarded, since getKiller returns null otherwise. Mobs
     * not in hunterMobs are ignored without any world warning.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDeath(EntityDeathEvent event) {
        LivingEntity deadEntity = event.getEntity();
        Player killer = deadEntity.getKiller();

        if (killer == null || dataManager.getPlayerProfile(killer.getUniqueId()) == null) return;

        String worldName = killer.getWorld().getName();
        EntityType entityType = deadEntity.getType();
        Object actionSource = entityType;

        if (hunterMobs.contains(entityType)) {
            if (configManager.isJobAllowedInWorld(JobType.HUNTER, worldName.toLowerCase())) {
                processJobAction(killer, JobType.HUNTER, actionSource);
            } else {
                handleInactiveJobFeedback(killer, JobType.HUNTER, worldName);
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerFish(PlayerFishEvent event) {
        // Only a finished catch that hooked an item or entity pays. Casting, bites and reeling in
        // empty do nothing. Every catch pays the same fixed FISHER reward, whatever was caught.
        if (event.getCaught() != null && (event.getState() == PlayerFishEvent.State.CAUGHT_FISH || event.getState() == PlayerFishEvent.State.CAUGHT_ENTITY)) {
            Player player = event.getPlayer();
             if (dataManager.getPlayerProfile(player.getUniqueId()) == null) return;

            Object actionSource = "catch";
            String worldName = player.getWorld().getName();

            if (configManager.isJobAllowedInWorld(JobType.FISHER, worldName.toLowerCase())) {
                processJobAction(player, JobType.FISHER, actionSource);
            } else {
                handleInactiveJobFeedback(player, JobType.FISHER, worldName);
            }
        }
    }

    /**
     * The first call finds no stored time, so the default of 0 makes the 30-second check pass and
     * the warning shows. The timestamp is updated even when warnings are turned off in the config,
     * which only suppresses the message itself.
     */
    private void handleInactiveJobFeedback(Player player, JobType jobType, String actualWorldName) {
        long currentTime = System.currentTimeMillis();
        playerInactiveJobNotificationCooldown.putIfAbsent(player.getUniqueId(), new ConcurrentHashMap<>());
        Map<JobType, Long> jobCooldowns = playerInactiveJobNotificationCooldown.get(player.getUniqueId());
        long lastNotificationTime = jobCooldowns.getOrDefault(jobType, 0L);

        if (currentTime - lastNotificationTime > INACTIVE_JOB_NOTIFICATION_COOLDOWN_MS) {
            if (configManager.isShowJobInactiveWarnings()) {
                sendActionBarMessage(player, ChatColor.RED + jobType.getDisplayName() + "-Job in " + ChatColor.YELLOW + actualWorldName + ChatColor.RED + " nicht aktiv!");
            }

            jobCooldowns.put(jobType, currentTime);
        }
    }

    /**
     * The reward lookup depends on the runtime type of actionSource, and any other combination is
     * logged and ignored. The profile is looked up again here, so a missing profile is logged
     * rather than failing on getJobData.
     */
    private void processJobAction(Player player, JobType jobType, Object actionSource) {
        PlayerProfile profile = dataManager.getPlayerProfile(player.getUniqueId());
        if (profile == null) {
            plugin.getLogger().warning("PlayerProfile nicht gefunden für " + player.getName() + " in processJobAction. Belohnung übersprungen.");
            return;
        }
        JobData jobData = profile.getJobData(jobType);
        int playerJobLevel = jobData.getLevel();

        double xpGainedBase = 0;
        double moneyGained = 0;

        if (actionSource instanceof Material) {
            Material mat = (Material) actionSource;
            xpGainedBase = configManager.getXpForBlock(jobType, mat);
            moneyGained = configManager.getMoneyForBlock(jobType, mat);
        } else if (actionSource instanceof EntityType) {
            EntityType type = (EntityType) actionSource;
            xpGainedBase = configManager.getXpForEntity(jobType, type);
            moneyGained = configManager.getMoneyForEntity(jobType, type);
        } else if (actionSource instanceof String && actionSource.equals("catch") && jobType == JobType.FISHER) {
            xpGainedBase = configManager.getXpForFisherCatch(jobType);
            moneyGained = configManager.getMoneyForFisherCatch(jobType);
        } else {
            plugin.getLogger().warning("processJobAction called with unhandled actionSource: " + actionSource + " for job " + jobType.getKey());
            return;
        }

        // Booster-Multiplikator nur für XP anwenden
        double boosterMultiplier = boosterManager.getCurrentXpMultiplier(jobType);
        // Only XP is multiplied by the booster. For example, base XP 2 with multiplier 1.5 gives
        // 3.0 XP, and since 1.5 > 1.0 the ✦ marker is shown.
        double actualXpGained = xpGainedBase * boosterMultiplier;
        boolean wasBoosterActive = boosterMultiplier > 1.0; // Marker für UI

        // Returning here leaves any current session and its timeout untouched, so zero-value
        // actions neither extend nor reset the action bar.
        if (actualXpGained <= 0 && moneyGained <= 0) { // Prüft auf den final berechneten XP-Wert und den Geldwert
            return;
        }

        if (moneyGained > 0) {
            double levelBonusPercentage = configManager.getMoneyBonusPerLevel();
            // Level 1 earns the base amount, and each level above it adds levelBonusPercentage as
            // a fraction. For example, level 5 with 0.02 gives 1 + 4 × 0.02 = 1.08, so a base of
            // 10 pays 10.80.
            if (levelBonusPercentage > 0 && playerJobLevel > 1) {
                double moneyMultiplier = 1 + ((playerJobLevel - 1) * levelBonusPercentage);
                moneyGained *= moneyMultiplier;
            }
        }

        PlayerJobRewardSession session = activeRewardSessions.get(player.getUniqueId());
        // When the job changes, the old session's clear task is cancelled, so it cannot blank the
        // action bar that now shows the new job.
        if (session == null || session.jobType != jobType) {
            if (session != null && session.clearTask != null) {
                session.clearTask.cancel();
            }
            session = new PlayerJobRewardSession(jobType);
            activeRewardSessions.put(player.getUniqueId(), session);
        }

        // A reused session's task is cancelled here too, so its timeout restarts from this reward.
        if (session.clearTask != null) {
            session.clearTask.cancel();
        }

        // actualXpGained ist hier der XP-Wert MIT Booster
        if (actualXpGained > 0) {
            // XP is credited right away; the session keeps only a total for display.
            dataManager.addExperience(player, jobType, actualXpGained);
        }
        // Die Session kann actualXpGained (mit Booster) und moneyGained speichern
        session.addReward(actualXpGained, moneyGained);

        // Without an economy, no money is deposited; the session still adds the amount, but
        // getFormattedMessage then hides it.
        if (moneyGained > 0 && economyHook != null && economyHook.getEconomy() != null) {
            economyHook.getEconomy().depositPlayer(player, moneyGained); // moneyGained ist mit Level-Bonus
        }

        // getFormattedMessage übergibt, ob ein Booster aktiv war, um das Icon korrekt anzuzeigen.
        // Das Icon markiert den Booster-Effekt auf die angezeigte XP-Menge.
        sendActionBarMessage(player, session.getFormattedMessage(economyHook, wasBoosterActive));

        // Identity check: the delayed task removes the session and clears the bar with an empty
        // message only if this session is still the player's current one.
        PlayerJobRewardSession finalSession = session;
        session.clearTask = plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (activeRewardSessions.get(player.getUniqueId()) == finalSession) {
                activeRewardSessions.remove(player.getUniqueId());
                sendActionBarMessage(player, "");
            }
        }, ACTION_BAR_TIMEOUT_TICKS);
    }

    /**
     * Text is converted from legacy colour codes. Null messages and offline players are ignored.
     * Calls made off the main thread are rescheduled onto it, and the task checks again that the
     * player is still online.
     */
    private void sendActionBarMessage(Player player, String message) {
        if (player == null || !player.isOnline() || message == null) {
            return;
        }
        if (plugin.getServer().isPrimaryThread()) {
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
        } else {
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                if (player.isOnline()) {
                    player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
                }
            });
        }
    }
}
