package de.dalvevan.aethelJobs;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Finds the Economy that an economy plugin registered through Vault.
 */
public class VaultHook {

    private Economy economy;

    /**
     * False when the Vault plugin is missing or no Economy is registered in the services manager.
     */
    public boolean setupEconomy() {
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> registration = Bukkit.getServicesManager().getRegistration(Economy.class);
        if (registration == null) {
            return false;
        }
        economy = registration.getProvider();
        return economy != null;
    }

    public Economy getEconomy() { return economy; }
}
