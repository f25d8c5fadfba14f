/*
 * Starts the plugin by building its services in a fixed order: configuration, the Vault economy
 * hook, a data storage picked by the configured type (MYSQL or YAML), the player data manager on
 * top of that storage, the booster manager, the event listeners and the commands. Any failure
 * before the commands are set up disables the plugin and returns early, so the fields after that
 * step stay null. onDisable runs the teardown with null checks: it saves player data
 * synchronously, stops the booster tasks, shuts down the storage and clears the static instance.
 * getExpNeededForLevel turns the configured levelling settings into an XP requirement per level.
 */
package de.dalvevan.aethelJobs;

import java.util.logging.Level;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.java.JavaPlugin;

public class AethelJobs extends JavaPlugin {

    /**
     * Set at the start of onEnable and cleared at the end of onDisable, so getInstance returns
     * null outside that window.
     */
    private static AethelJobs instance;
    private IDataStorage dataStorage;
    private PlayerDataManager playerDataManager;
    private VaultHook vaultHook;
    private ConfigManager configManager;
    private BoosterManager boosterManager;

    @Override
    public void onEnable() {
        instance = this;
        // The default config.yml has to be written before ConfigManager reads it, otherwise a
        // first start would load no file.
        saveDefaultConfig();
        this.configManager = new ConfigManager(this);
        try {
            this.configManager.loadConfig();
            getLogger().info("Configuration loaded successfully.");
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Failed to load AethelJobs configuration!", e);
            // Every failure path disables the plugin and returns, so onDisable can run with
            // managers still null; its null checks cover this.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        vaultHook = new VaultHook();
        if (!vaultHook.setupEconomy()) {
            getLogger().log(Level.SEVERE, "Vault or a compatible Economy Plugin not found! Disabling AethelJobs.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        getLogger().info("Successfully hooked into Vault Economy: " + vaultHook.getEconomy().getName());

        String storageChoice = configManager.getStorageType();

        // The match ignores case, so "mysql" also selects MySQL; a null storage type matches
        // neither branch and ends in the invalid-type error.
        if ("MYSQL".equalsIgnoreCase(storageChoice)) {
            ConfigurationSection mysqlConfig = configManager.getMySQLDatabaseConfig();
            if (mysqlConfig == null) {
                getLogger().log(Level.SEVERE, "MySQL storage type selected, but 'storage.mysql' configuration is missing! Disabling AethelJobs.");
                getServer().getPluginManager().disablePlugin(this);
                return;
            }
            MySQLStorage mysqlStorage = new MySQLStorage(this, mysqlConfig);
            // Short-circuit: initialize runs only if connect succeeded, and disconnect runs after
            // either kind of failure.
            if (!mysqlStorage.connect() || !mysqlStorage.initialize()) {
                mysqlStorage.disconnect(); // Ein schon geöffneter Pool wird wieder geschlossen
                getLogger().log(Level.SEVERE, "Failed to connect to or initialize MySQL database! Disabling AethelJobs.");
                getServer().getPluginManager().disablePlugin(this);
                return;
            }
            this.dataStorage = mysqlStorage;
            getLogger().info("Using MySQL data storage.");
        } else if ("YAML".equalsIgnoreCase(storageChoice)) {
            YamlStorage yamlStorage = new YamlStorage(this);
            if (!yamlStorage.initialize()) {
                getLogger().log(Level.SEVERE, "Failed to initialize YAML storage (playerdata folder)! Disabling AethelJobs.");
                getServer().getPluginManager().disablePlugin(this);
                return;
            }
            // The YAML path initializes before it connects, which is the reverse of the MySQL
            // order.
            yamlStorage.connect();
            this.dataStorage = yamlStorage;
            getLogger().info("Using YAML data storage.");
        } else {
            getLogger().log(Level.SEVERE, "Invalid storage type specified in config: '" + storageChoice + "'. Supported types: MYSQL, YAML. Disabling AethelJobs.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Built only after dataStorage has been assigned; every branch that leaves it unassigned
        // has already returned.
        this.playerDataManager = new PlayerDataManager(this, dataStorage);
        getLogger().info("PlayerDataManager initialized with " + storageChoice + " storage.");

        // Initialize BoosterManager (NACH ConfigManager und VaultHook)
        this.boosterManager = new BoosterManager(this);
        getLogger().info("BoosterManager initialized.");

        // Listeners are registered after all managers exist, so the getters they can reach through
        // the plugin return non-null values.
        getServer().getPluginManager().registerEvents(new JobListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerConnectionListener(this), this);
        getLogger().info("Event listeners registered.");

        try {
            JobsCommand jobsCommand = new JobsCommand(this);
            PluginCommand jobsPluginCommand = getCommand("jobs"); // "jobs" sollte in deiner plugin.yml sein
            // getCommand returns null when the command is not declared in plugin.yml; that case is
            // only logged and does not disable the plugin.
            if (jobsPluginCommand != null) {
                jobsPluginCommand.setExecutor(jobsCommand);
            } else {
                getLogger().log(Level.SEVERE, "Command 'jobs' konnte nicht aus plugin.yml geladen werden!");
            }

            JobsAdminCommand jobsAdminCommand = new JobsAdminCommand(this);
            PluginCommand jobsAdminPluginCommand = getCommand("jobsadmin"); // "jobsadmin" in deiner plugin.yml
            if (jobsAdminPluginCommand != null) {
                jobsAdminPluginCommand.setExecutor(jobsAdminCommand);
                jobsAdminPluginCommand.setTabCompleter(jobsAdminCommand);
            } else {
                getLogger().log(Level.SEVERE, "Command 'jobsadmin' konnte nicht aus plugin.yml geladen werden!");
            }
            getLogger().info("Commands registered.");
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Could not register commands! Is plugin.yml correctly configured?", e);
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        getLogger().info("AethelJobs v" + getDescription().getVersion() + " has been enabled successfully on Aethelgard!");
    }

    @Override
    public void onDisable() {
        getLogger().info("Disabling AethelJobs v" + getDescription().getVersion() + "...");

        // Runs before dataStorage.shutdown(), so the save happens while the storage given to the
        // manager is still open.
        if (playerDataManager != null) {
            getLogger().info("Saving remaining player data synchronously...");
            playerDataManager.saveAllPlayerDataSync();
            getLogger().info("Player data saved.");
        } else {
            getLogger().warning("PlayerDataManager was null during disable, skipping data save.");
        }
        if (boosterManager != null) {
            boosterManager.shutdown();
        }
        if (dataStorage != null) {
            dataStorage.shutdown(); // Nutzt DataStorage Interface
        } else {
            getLogger().warning("DataStorage was null during disable.");
        }
        getLogger().info("AethelJobs has been disabled.");
        instance = null;
    }

    public static AethelJobs getInstance() { return instance; }
    public PlayerDataManager getPlayerDataManager() { return playerDataManager; }
    public VaultHook getVaultHook() { return vaultHook; }
    public IDataStorage getDataStorage() { return dataStorage; }
    public ConfigManager getConfigManager() { return configManager; }
    public BoosterManager getBoosterManager() { return boosterManager; }

    /**
     * Computes ceil(base * level^exponent). With base 100 and exponent 1.5, level 4 gives 100 * 8
     * = 800. A level of 0 or below is treated as level 1. A positive max level makes every level
     * at or above it need 0; a max level of 0 or below means there is no cap. A base of 0 or below
     * falls back to 100 and an exponent below 1 falls back to 1.5. Returning Integer.MAX_VALUE
     * without a config makes the next level unreachable, and the int cast also saturates at that
     * value for very large results.
     */
    public int getExpNeededForLevel(int currentLevel) {
        if (this.configManager == null) {
            getLogger().log(Level.SEVERE, "ConfigManager was not initialized when getExpNeededForLevel was called. This indicates a severe setup issue.");
            return Integer.MAX_VALUE;
        }
        if (currentLevel <= 0) currentLevel = 1;
        int maxLevel = configManager.getMaxLevel();
        if (maxLevel > 0 && currentLevel >= maxLevel) {
            return 0;
        }
        double baseXp = configManager.getLevelingBaseXp();
        double exponent = configManager.getLevelingExponent();
        if (baseXp <= 0) baseXp = 100.0;
        if (exponent < 1.0) exponent = 1.5;
        return (int) Math.ceil(baseXp * Math.pow(currentLevel, exponent));
    }
}
