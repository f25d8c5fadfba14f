/*
 * Reads the plugin's YAML configuration on each loadConfig call and caches the values the rest of
 * the plugin asks for: storage choice, chat prefix and GUI title, leveling curve, booster texts
 * and sound, and per-job reward tables. loadConfig reloads the file and empties the cached
 * collections. It then runs the section loaders in a fixed order, because the booster loader
 * builds its default announcements from the chat prefix loaded before it. One routine parses job
 * rewards and is called twice per job, once for XP and once for money, filling EnumMaps keyed by
 * job. Getters only read the cache and fall back to 0.0 or stored defaults for anything not
 * configured.
 */
package de.dalvevan.aethelJobs;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;

public class ConfigManager {

    private final AethelJobs plugin;
    private FileConfiguration config;

    private String pluginChatPrefix;
    private String pluginGuiTitle;
    private String storageType;

    /**
     * Per-job reward tables for blocks and entities. loadSpecificValues creates the inner HashMaps
     * whenever a job has an xp or money section, even if none of that section's keys are valid.
     */
    private final Map<JobType, Map<Material, Double>> blockXpMap = new EnumMap<>(JobType.class);
    private final Map<JobType, Map<Material, Double>> blockMoneyMap = new EnumMap<>(JobType.class);
    private final Map<JobType, Map<EntityType, Double>> entityXpMap = new EnumMap<>(JobType.class);
    private final Map<JobType, Map<EntityType, Double>> entityMoneyMap = new EnumMap<>(JobType.class);
    /**
     * One value per job for the special key catch, only ever filled for the fisher job.
     */
    private final Map<JobType, Double> fisherXpMap = new EnumMap<>(JobType.class);
    private final Map<JobType, Double> fisherMoneyMap = new EnumMap<>(JobType.class);

    /**
     * Lower-cased world names per job. A job with no entry here is allowed in every world (see
     * isJobAllowedInWorld).
     */
    private final Map<JobType, List<String>> jobAllowedWorlds = new EnumMap<>(JobType.class);

    /**
     * Materials and entities collected only during the XP pass. A target priced only under money
     * is therefore not in these sets.
     */
    private final Set<Material> minerBlocksSet = new HashSet<>();
    private final Set<Material> woodcutterBlocksSet = new HashSet<>();
    private final Set<Material> farmerCropsSet = new HashSet<>();
    private final Set<EntityType> hunterMobsSet = new HashSet<>();

    /**
     * Validated in loadLevelingSettings. A max level of 0 is the value the warning there describes
     * as no limit.
     */
    private double levelingBaseXp;
    private double levelingExponent;
    private int maxLevel;
    private double moneyBonusPerLevel;

    private boolean showJobInactiveWarnings;

    private boolean boostersEnabled;
    private double boosterCostPerPurchase;
    private int boosterDurationMinutesPerPurchase;
    private int boosterXpBonusPercentage;
    private String boosterAnnounceActivation;
    private String boosterAnnounceExtension;
    private String boosterAnnounceExpiryWarning;
    private String boosterAnnounceExpiry;
    /**
     * Already upper-cased and resolved to an enum, with EXPERIENCE_BOTTLE as the fallback for
     * unknown names.
     */
    private Material boosterItemMaterial;
    private String boosterItemNameAvailable;
    private String boosterItemNameActive;
    private String boosterItemLoreLine1Cost;
    private String boosterItemLoreLine2Duration;
    private String boosterItemLoreLine3Bonus;
    private String boosterItemLoreLine4StatusInactive;
    private String boosterItemLoreLine5StatusActive;
    private String boosterItemLoreLine6PurchaseHelp;

    private boolean boosterActivationSoundEnabled;
    private Sound boosterActivationSound;
    private float boosterActivationSoundVolume;
    private float boosterActivationSoundPitch;


    /**
     * Only stores the plugin; nothing is read until loadConfig runs. Before then the scalar
     * getters return null, zero or false.
     */
    public ConfigManager(AethelJobs plugin) {
        this.plugin = plugin;
    }

    /**
     * Can be called again to reload. reloadConfig re-reads the file from disk, so edits made since
     * startup take effect.
     */
    public void loadConfig() {
        plugin.reloadConfig();
        this.config = plugin.getConfig();
        // Collections accumulate through put and add, so without clearing, entries removed from
        // the file would survive a reload. Scalar fields need no clearing because each loader
        // below assigns all of its fields on every path.
        clearCache();

        loadStorageSettings();
        // Must run before loadBoosterSettings, which concatenates pluginChatPrefix into its
        // default announcement texts and substitutes it for {plugin_chat_prefix}. If it ran later,
        // the first load would embed "null" in those texts.
        loadPluginDisplaySettings();
        loadLevelingSettings();
        loadMessageSettings();
        loadBoosterSettings();

        loadJobValues();

        plugin.getLogger().info("Configuration values parsed and cached.");
    }

    private void clearCache() {
        blockXpMap.clear();
        blockMoneyMap.clear();
        entityXpMap.clear();
        entityMoneyMap.clear();
        fisherXpMap.clear();
        fisherMoneyMap.clear();
        jobAllowedWorlds.clear();
        minerBlocksSet.clear();
        woodcutterBlocksSet.clear();
        farmerCropsSet.clear();
        hunterMobsSet.clear();
    }

    private void loadStorageSettings() {
        // Upper-cased so that comparisons such as the one in getMySQLDatabaseConfig treat "mysql"
        // and "MySQL" alike. A missing key yields "YAML".
        this.storageType = config.getString("storage.type", "YAML").toUpperCase(Locale.ROOT);
        plugin.getLogger().info("Storage type set to: " + this.storageType);
    }

    private void loadPluginDisplaySettings() {
        // '&' codes are translated here once, so the stored prefix and title already carry
        // section-sign color codes. Texts that later embed the prefix inherit those colors.
        this.pluginChatPrefix = ChatColor.translateAlternateColorCodes('&', config.getString("settings.plugin_chat_prefix", "&6[Jobs]"));
        this.pluginGuiTitle = ChatColor.translateAlternateColorCodes('&', config.getString("settings.plugin_gui_title", "&3Aethel&bJobs"));
        plugin.getLogger().info("Plugin Chat Prefix set to: " + this.pluginChatPrefix);
        plugin.getLogger().info("Plugin GUI Title set to: " + this.pluginGuiTitle);
    }

    /**
     * Returns the storage.mysql section only when the storage type is MYSQL. For any other type,
     * or when that section is missing, the caller gets null.
     */
    public ConfigurationSection getMySQLDatabaseConfig() {
        if ("MYSQL".equalsIgnoreCase(this.storageType)) {
            return config.getConfigurationSection("storage.mysql");
        }
        return null;
    }

    /**
     * Reads the leveling curve and replaces out-of-range values with defaults instead of failing,
     * logging a warning for each. For example, base_xp: -5 becomes 100.0 and exponent: 0.8 becomes
     * 1.5.
     */
    private void loadLevelingSettings() {
        this.levelingBaseXp = config.getDouble("settings.leveling.base_xp", 100.0);
        this.levelingExponent = config.getDouble("settings.leveling.exponent", 1.5);
        this.maxLevel = config.getInt("settings.leveling.max_level", 0);
        this.moneyBonusPerLevel = config.getDouble("settings.leveling.money_bonus_per_level", 0.0);

        if (this.levelingBaseXp <= 0) {
            plugin.getLogger().warning("settings.leveling.base_xp must be positive! Using default 100.0");
            this.levelingBaseXp = 100.0;
        }
        if (this.levelingExponent < 1.0) {
            plugin.getLogger().warning("settings.leveling.exponent should be >= 1.0 for progressive difficulty! Using default 1.5");
            this.levelingExponent = 1.5;
        }
        // Negative limits and bonuses are reset to zero rather than to the defaults used above.
        if (this.maxLevel < 0) {
            plugin.getLogger().warning("settings.leveling.max_level cannot be negative! Setting to 0 (no limit).");
            this.maxLevel = 0;
        }
        if (this.moneyBonusPerLevel < 0) {
            plugin.getLogger().warning("settings.leveling.money_bonus_per_level cannot be negative! Setting to 0.0.");
            this.moneyBonusPerLevel = 0.0;
        }
    }

    private void loadMessageSettings() {
        this.showJobInactiveWarnings = config.getBoolean("settings.messages.show_job_inactive_warnings", false);
    }

    /**
     * Fills every booster field on both paths. With no settings.boosters section it assigns
     * hard-coded values and disables boosters. Otherwise each key falls back to its own default.
     */
    private void loadBoosterSettings() {
        ConfigurationSection boosterSection = config.getConfigurationSection("settings.boosters");
        if (boosterSection == null) {
            plugin.getLogger().warning("Config section 'settings.boosters' not found! Using default values for boosters and disabling them.");
            this.boostersEnabled = false;
            this.boosterCostPerPurchase = 5000.0;
            this.boosterDurationMinutesPerPurchase = 15;
            this.boosterXpBonusPercentage = 25;

            // The prefix plus one space is prepended to each default announcement, so these
            // fallbacks follow the same layout as the configured defaults below.
            String defaultPrefixWithSpace = this.pluginChatPrefix + " ";
            this.boosterAnnounceActivation = defaultPrefixWithSpace + "&e{player} &ahat einen &b{job_name} XP-Booster &af\u00fcr &e{duration} &aaktiviert! Alle erhalten &c+{xp_bonus}% &aJob-XP!";
            this.boosterAnnounceExtension = defaultPrefixWithSpace + "&eDer &b{job_name} XP-Booster &awurde von &e{player} &aum &e{duration} &averl\u00e4ngert! (Restzeit: &c{remaining_time}&a)";
            this.boosterAnnounceExpiryWarning = defaultPrefixWithSpace + "&eDer &b{job_name} XP-Booster &el\u00e4uft in &c{remaining_time} &eaus!";
            this.boosterAnnounceExpiry = defaultPrefixWithSpace + "&eDer &b{job_name} XP-Booster &eist abgelaufen.";
            this.boosterItemMaterial = Material.EXPERIENCE_BOTTLE;
            this.boosterItemNameAvailable = "&a\u2728 Job XP-Booster kaufen \u2728";
            this.boosterItemNameActive = "&6\u2728 Job XP-Booster aktiv! \u2728";
            this.boosterItemLoreLine1Cost = "&7Kosten: &e{formatted_cost}";
            this.boosterItemLoreLine2Duration = "&7Dauer pro Kauf: &b{duration} Minuten";
            this.boosterItemLoreLine3Bonus = "&7Bonus: &c+{xp_bonus}% Global Job XP";
            this.boosterItemLoreLine4StatusInactive = "&eKlicke zum Kaufen!";
            this.boosterItemLoreLine5StatusActive = "&aAktiv! Restzeit: &6{remaining_time}";
            this.boosterItemLoreLine6PurchaseHelp = "&7Verl\u00e4ngert die Dauer, falls aktiv.";

            this.boosterActivationSoundEnabled = true;
            this.boosterActivationSound = Sound.ENTITY_PLAYER_LEVELUP;
            this.boosterActivationSoundVolume = 1.0f;
            this.boosterActivationSoundPitch = 1.0f;

            return;
        }

        this.boostersEnabled = boosterSection.getBoolean("enabled", true);
        this.boosterCostPerPurchase = boosterSection.getDouble("cost_per_purchase", 500.0);
        this.boosterDurationMinutesPerPurchase = boosterSection.getInt("duration_minutes_per_purchase", 15);
        this.boosterXpBonusPercentage = boosterSection.getInt("xp_bonus_percentage", 25);

        // Configured texts may reference the prefix through the {plugin_chat_prefix} placeholder,
        // which is resolved here at load time. Their '&' color codes stay untranslated until the
        // announcement getters are called.
        this.boosterAnnounceActivation = boosterSection.getString("announce_activation", this.pluginChatPrefix + " &e{player} &ahat einen &b{job_name} XP-Booster &af\u00fcr &e{duration} &aaktiviert! Alle erhalten &c+{xp_bonus}% &aJob-XP!")
                .replace("{plugin_chat_prefix}", this.pluginChatPrefix);
        this.boosterAnnounceExtension = boosterSection.getString("announce_extension", this.pluginChatPrefix + " &eDer &b{job_name} XP-Booster &awurde von &e{player} &aum &e{duration} &averl\u00e4ngert! (Restzeit: &c{remaining_time}&a)")
                .replace("{plugin_chat_prefix}", this.pluginChatPrefix);
        this.boosterAnnounceExpiryWarning = boosterSection.getString("announce_expiry_warning", this.pluginChatPrefix + " &eDer &b{job_name} XP-Booster &el\u00e4uft in &c{remaining_time} &eaus!")
                .replace("{plugin_chat_prefix}", this.pluginChatPrefix);
        this.boosterAnnounceExpiry = boosterSection.getString("announce_expiry", this.pluginChatPrefix + " &eDer &b{job_name} XP-Booster &eist abgelaufen.")
                .replace("{plugin_chat_prefix}", this.pluginChatPrefix);

        // The name is upper-cased before Material.valueOf, so "experience_bottle" also resolves.
        // An unknown name throws IllegalArgumentException, and the catch block applies the
        // fallback.
        try {
            this.boosterItemMaterial = Material.valueOf(boosterSection.getString("item_material", "EXPERIENCE_BOTTLE").toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid material for 'settings.boosters.item_material': " + boosterSection.getString("item_material") + ". Using EXPERIENCE_BOTTLE.");
            this.boosterItemMaterial = Material.EXPERIENCE_BOTTLE;
        }

        // Item name and lore texts are stored exactly as written. Their '&' codes and placeholders
        // such as {formatted_cost} and {duration} are left for the code that builds the item.
        this.boosterItemNameAvailable = boosterSection.getString("item_name_available", "&a\u2728 Job XP-Booster kaufen \u2728");
        this.boosterItemNameActive = boosterSection.getString("item_name_active", "&6\u2728 Job XP-Booster aktiv! \u2728");
        this.boosterItemLoreLine1Cost = boosterSection.getString("item_lore_line1_cost", "&7Kosten: &e{formatted_cost}");
        this.boosterItemLoreLine2Duration = boosterSection.getString("item_lore_line2_duration", "&7Dauer pro Kauf: &b{duration} Minuten");
        this.boosterItemLoreLine3Bonus = boosterSection.getString("item_lore_line3_bonus", "&7Bonus: &c+{xp_bonus}% Global Job XP");
        this.boosterItemLoreLine4StatusInactive = boosterSection.getString("item_lore_line4_status_inactive", "&eKlicke zum Kaufen!");
        this.boosterItemLoreLine5StatusActive = boosterSection.getString("item_lore_line5_status_active", "&aAktiv! Restzeit: &6{remaining_time}");
        this.boosterItemLoreLine6PurchaseHelp = boosterSection.getString("item_lore_line6_purchase_help", "&7Verl\u00e4ngert die Dauer, falls aktiv.");

        // Without an activation_sound subsection, the sound stays enabled with the level-up sound
        // and volume and pitch of 1.0. An invalid name inside the subsection replaces only the
        // sound and keeps the configured volume and pitch.
        ConfigurationSection soundSection = boosterSection.getConfigurationSection("activation_sound");
        if (soundSection != null) {
            this.boosterActivationSoundEnabled = soundSection.getBoolean("enabled", true);
            String soundNameString = soundSection.getString("name", "ENTITY_PLAYER_LEVELUP");
            try {
                this.boosterActivationSound = Sound.valueOf(soundNameString.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid sound name in config: settings.boosters.activation_sound.name: '" + soundNameString + "'. Using default ENTITY_PLAYER_LEVELUP.");
                this.boosterActivationSound = Sound.ENTITY_PLAYER_LEVELUP;
            }
            // Read as doubles and narrowed to float, the type Bukkit's playSound takes for volume
            // and pitch.
            this.boosterActivationSoundVolume = (float) soundSection.getDouble("volume", 1.0);
            this.boosterActivationSoundPitch = (float) soundSection.getDouble("pitch", 1.0);
        } else {
            this.boosterActivationSoundEnabled = true;
            this.boosterActivationSound = Sound.ENTITY_PLAYER_LEVELUP;
            this.boosterActivationSoundVolume = 1.0f;
            this.boosterActivationSoundPitch = 1.0f;
            plugin.getLogger().info("Config section 'settings.boosters.activation_sound' not found. Using default sound settings.");
        }

        // The cost, duration, bonus and sound detail lines are logged only when boosters are
        // enabled.
        plugin.getLogger().info("Job Boosters are " + (this.boostersEnabled ? "enabled" : "disabled") + ".");
        if (this.boostersEnabled) {
            plugin.getLogger().info(" - Cost: " + this.boosterCostPerPurchase + ", Duration: " + this.boosterDurationMinutesPerPurchase + " min, XP Bonus: " + this.boosterXpBonusPercentage + "%");
            if (this.boosterActivationSoundEnabled) {
                plugin.getLogger().info(" - Activation Sound: " + this.boosterActivationSound.name() + " (V:" + this.boosterActivationSoundVolume + ", P:" + this.boosterActivationSoundPitch + ")");
            } else {
                plugin.getLogger().info(" - Activation Sound: Disabled");
            }
        }
    }

    /**
     * Walks each direct child of jobs. A missing jobs section is logged as severe and leaves every
     * reward table empty, so all reward getters then return 0.0.
     */
    private void loadJobValues() {
        ConfigurationSection jobsSection = config.getConfigurationSection("jobs");
        if (jobsSection == null) {
            plugin.getLogger().log(Level.SEVERE, "Config section 'jobs' not found! Jobs cannot be loaded.");
            return;
        }

        for (String jobKey : jobsSection.getKeys(false)) {
            // Keys that JobType.fromKey maps to null are skipped with a warning, so a misspelled
            // job name earns nothing.
            JobType jobType = JobType.fromKey(jobKey);
            if (jobType == null) {
                plugin.getLogger().warning("Unknown job type '" + jobKey + "' in config. Skipping.");
                continue;
            }

            // A job key holding a plain value instead of a subsection is skipped here.
            ConfigurationSection jobConfig = jobsSection.getConfigurationSection(jobKey);
            if (jobConfig == null) {
                plugin.getLogger().warning("Missing configuration section for job: " + jobKey + ". Skipping.");
                continue;
            }

            // An empty or missing allowed_worlds list stores nothing, which leaves the job allowed
            // in every world. Null entries are dropped and names are lower-cased to match the
            // case-insensitive lookup.
            List<String> allowedWorldsForJob = jobConfig.getStringList("allowed_worlds");
            if (!allowedWorldsForJob.isEmpty()) {
                jobAllowedWorlds.put(jobType, allowedWorldsForJob.stream().filter(Objects::nonNull).map(s -> s.toLowerCase(Locale.ROOT)).collect(Collectors.toList()));
            }

            // The XP pass receives the target-set arguments and the money pass receives nulls.
            // Only XP keys can therefore populate the miner, woodcutter, farmer and hunter sets.
            ConfigurationSection xpSection = jobConfig.getConfigurationSection("xp");
            if (xpSection != null) {
                loadSpecificValues(jobType, xpSection, blockXpMap, entityXpMap, fisherXpMap, minerBlocksSet, woodcutterBlocksSet, farmerCropsSet, hunterMobsSet, "XP");
            }

            ConfigurationSection moneySection = jobConfig.getConfigurationSection("money");
            if (moneySection != null) {
                loadSpecificValues(jobType, moneySection, blockMoneyMap, entityMoneyMap, fisherMoneyMap, null, null, null, null, "Money");
            }
        }
    }

    /**
     * Parses one xp or money section. Each key must hold a non-negative number; it is then tried
     * as a Material, then as an EntityType, then, for the fisher job only, as the special key
     * catch. The first match wins and an unmatched key is logged. For example, stone: 1.5 under
     * jobs.miner.xp stores STONE=1.5 in the miner's block map and adds STONE to the miner set. An
     * entity name that is not also a material name falls through to the entity map.
     */
    private void loadSpecificValues(JobType jobType, ConfigurationSection section,
                                    Map<JobType, Map<Material, Double>> blockMapTarget,
                                    Map<JobType, Map<EntityType, Double>> entityMapTarget,
                                    Map<JobType, Double> fisherMapTarget,
                                    Set<Material> optMinerSet,
                                    Set<Material> optWoodcutterSet,
                                    Set<Material> optFarmerSet,
                                    Set<EntityType> optHunterSet,
                                    String valueType) {

        // Inner maps are created before the loop, so the job gets an entry even when every key is
        // rejected. The XP and money passes write to different outer maps, so their values never
        // mix.
        Map<Material, Double> currentBlockMap = blockMapTarget.computeIfAbsent(jobType, k -> new HashMap<>());
        Map<EntityType, Double> currentEntityMap = entityMapTarget.computeIfAbsent(jobType, k -> new HashMap<>());

        for (String key : section.getKeys(false)) {
            // Quoted numbers and other non-numeric values fail both checks and are skipped, so "5"
            // written as a string earns nothing.
            if (!section.isDouble(key) && !section.isInt(key)) {
                plugin.getLogger().warning("Invalid value for '" + key + "' in 'jobs." + jobType.getKey() + "." + section.getName() + "'. Expected a number. Path: " + section.getCurrentPath() + "." + key);
                continue;
            }
            double value = section.getDouble(key);
            // Negative values are dropped entirely, not clamped. Zero passes and is stored, which
            // still adds the target to the job's set.
            if (value < 0) {
                plugin.getLogger().warning("Negative value for '" + key + "' in 'jobs." + jobType.getKey() + "." + section.getName() + "'. Values should be non-negative. Skipping. Path: " + section.getCurrentPath() + "." + key);
                continue;
            }

            boolean recognized = false;
            try {
                // matchMaterial returns null for unknown names, and the valueOf retry then throws
                // IllegalArgumentException. That exception is how a non-material key reaches the
                // entity branch below.
                Material mat = Material.matchMaterial(key.toUpperCase(Locale.ROOT));
                if(mat == null) mat = Material.valueOf(key.toUpperCase(Locale.ROOT));

                currentBlockMap.put(mat, value);
                recognized = true;
                // Each job type feeds only its own set. A material listed under jobs.hunter.xp
                // goes into the block map but into none of the sets.
                if (valueType.equals("XP")) {
                    if (optMinerSet != null && jobType == JobType.MINER) optMinerSet.add(mat);
                    if (optWoodcutterSet != null && jobType == JobType.WOODCUTTER) optWoodcutterSet.add(mat);
                    if (optFarmerSet != null && jobType == JobType.FARMER) optFarmerSet.add(mat);
                }
            } catch (IllegalArgumentException ignored) {}

            // A key that resolves as a Material is never tried as an EntityType, so a name valid
            // as both is stored only as a block.
            if (!recognized) {
                try {
                    EntityType entityType = EntityType.valueOf(key.toUpperCase(Locale.ROOT));
                    currentEntityMap.put(entityType, value);
                    recognized = true;
                    if (valueType.equals("XP") && optHunterSet != null && jobType == JobType.HUNTER) {
                        optHunterSet.add(entityType);
                    }
                } catch (IllegalArgumentException ignored) {}
            }

            // catch is considered only after both enum lookups fail, and only for the fisher job.
            // Under any other job it falls through to the warning.
            if (!recognized && jobType == JobType.FISHER && key.equalsIgnoreCase("catch")) {
                fisherMapTarget.put(jobType, value);
                recognized = true;
            }

            if (!recognized) {
                plugin.getLogger().warning("Could not recognize key '" + key + "' as Material, EntityType, or special key 'catch' in config section 'jobs." + jobType.getKey() + "." + section.getName() + "'. Path: " + section.getCurrentPath() + "." + key);
            }
        }
    }


    public String getPluginChatPrefix() { return pluginChatPrefix; }
    public String getPluginGuiTitle() { return pluginGuiTitle; }
    public String getStorageType() { return storageType; }
    /**
     * Unknown jobs and unpriced targets both yield 0.0, so callers cannot tell an explicit 0 from
     * a missing entry.
     */
    public double getXpForBlock(JobType jobType, Material material) { return blockXpMap.getOrDefault(jobType, Collections.emptyMap()).getOrDefault(material, 0.0); }
    public double getMoneyForBlock(JobType jobType, Material material) { return blockMoneyMap.getOrDefault(jobType, Collections.emptyMap()).getOrDefault(material, 0.0); }
    public double getXpForEntity(JobType jobType, EntityType entityType) { return entityXpMap.getOrDefault(jobType, Collections.emptyMap()).getOrDefault(entityType, 0.0); }
    public double getMoneyForEntity(JobType jobType, EntityType entityType) { return entityMoneyMap.getOrDefault(jobType, Collections.emptyMap()).getOrDefault(entityType, 0.0); }
    public double getXpForFisherCatch(JobType jobType) { return fisherXpMap.getOrDefault(jobType, 0.0); }
    public double getMoneyForFisherCatch(JobType jobType) { return fisherMoneyMap.getOrDefault(jobType, 0.0); }
    /**
     * Read-only views of the cached sets. A later loadConfig changes what a previously returned
     * view shows.
     */
    public Set<Material> getMinerBlocks() { return Collections.unmodifiableSet(minerBlocksSet); }
    public Set<Material> getWoodcutterBlocks() { return Collections.unmodifiableSet(woodcutterBlocksSet); }
    public Set<Material> getFarmerCrops() { return Collections.unmodifiableSet(farmerCropsSet); }
    public Set<EntityType> getHunterMobs() { return Collections.unmodifiableSet(hunterMobsSet); }
    public double getLevelingBaseXp() { return levelingBaseXp; }
    public double getLevelingExponent() { return levelingExponent; }
    public int getMaxLevel() { return maxLevel; }
    public double getMoneyBonusPerLevel() { return moneyBonusPerLevel; }
    /**
     * Returns false for a null job or a null or empty world name, and true when the job has no
     * allowed_worlds list. Otherwise the name is matched case-insensitively, so a world named
     * "World_Nether" matches a configured "world_nether".
     */
    public boolean isJobAllowedInWorld(JobType jobType, String worldName) {
        if (jobType == null || worldName == null || worldName.isEmpty()) return false;
        List<String> allowedWorlds = jobAllowedWorlds.get(jobType);
        if (allowedWorlds == null || allowedWorlds.isEmpty()) return true;
        return allowedWorlds.contains(worldName.toLowerCase(Locale.ROOT));
    }
    public boolean isShowJobInactiveWarnings() { return showJobInactiveWarnings; }
    public boolean isBoostersEnabled() {return boostersEnabled;}
    public double getBoosterCostPerPurchase() {return boosterCostPerPurchase;}
    public int getBoosterDurationMinutesPerPurchase() {return boosterDurationMinutesPerPurchase;}
    public int getBoosterXpBonusPercentage() {return boosterXpBonusPercentage;}

    /**
     * '&' codes are translated on every call, while placeholders such as {player}, {job_name} and
     * {remaining_time} remain for the caller to fill.
     */
    public String getBoosterAnnounceActivation() {return ChatColor.translateAlternateColorCodes('&', boosterAnnounceActivation);}
    public String getBoosterAnnounceExtension() {return ChatColor.translateAlternateColorCodes('&', boosterAnnounceExtension);}
    public String getBoosterAnnounceExpiryWarning() {return ChatColor.translateAlternateColorCodes('&', boosterAnnounceExpiryWarning);}
    public String getBoosterAnnounceExpiry() {return ChatColor.translateAlternateColorCodes('&', boosterAnnounceExpiry);}

    public Material getBoosterItemMaterial() { return boosterItemMaterial; }
    public String getBoosterItemNameAvailable() { return boosterItemNameAvailable; }
    public String getBoosterItemNameActive() { return boosterItemNameActive; }

    /**
     * Returned raw, unlike the announcement texts: '&' codes and placeholders are left
     * untranslated.
     */
    public String getBoosterItemLoreLine1Cost() {return boosterItemLoreLine1Cost;}
    public String getBoosterItemLoreLine2Duration() {return boosterItemLoreLine2Duration;}
    public String getBoosterItemLoreLine3Bonus() {return boosterItemLoreLine3Bonus;}
    public String getBoosterItemLoreLine4StatusInactive() {return boosterItemLoreLine4StatusInactive;}
    public String getBoosterItemLoreLine5StatusActive() {return boosterItemLoreLine5StatusActive;}
    public String getBoosterItemLoreLine6PurchaseHelp() {return boosterItemLoreLine6PurchaseHelp;}

    public boolean isBoosterActivationSoundEnabled() {return boosterActivationSoundEnabled;}
    public Sound getBoosterActivationSound() {return boosterActivationSound;}
    public float getBoosterActivationSoundVolume() {return boosterActivationSoundVolume;}
    public float getBoosterActivationSoundPitch() {return boosterActivationSoundPitch;}
}
