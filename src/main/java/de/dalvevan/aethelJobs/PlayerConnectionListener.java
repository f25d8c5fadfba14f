package de.dalvevan.aethelJobs;

import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Loads a player's job profile into the cache on join and saves and evicts it on quit.
 */
public class PlayerConnectionListener implements Listener {

    private final AethelJobs plugin;
    private final PlayerDataManager dataManager;

    public PlayerConnectionListener(AethelJobs plugin) {
        this.plugin = plugin;
        this.dataManager = plugin.getPlayerDataManager();
    }

    /**
     * LOWEST runs first among handlers, but loading is still asynchronous, so data may not be
     * cached yet when later handlers or early XP events run.
     */
    @EventHandler(priority = EventPriority.LOWEST) // Frühe Ladung, um sicherzustellen, dass Daten da sind
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        plugin.getLogger().fine("Loading job data for player: " + player.getName() + " (" + player.getUniqueId() + ")");

        // Lade die Daten asynchron, um den Hauptthread nicht zu blockieren
        dataManager.loadPlayerData(player.getUniqueId()).whenCompleteAsync((profile, throwable) -> {
            if (throwable != null) {
                plugin.getLogger().log(Level.SEVERE, "Failed to load job data for " + player.getName(), throwable);
                player.sendMessage(plugin.getConfigManager().getPluginChatPrefix() + " " + ChatColor.RED + "Deine Job-Daten konnten nicht geladen werden!");
            } else if (profile != null) {
                plugin.getLogger().fine("Job data successfully loaded for " + player.getName());
            } else {
                // Sollte nicht passieren, da loadPlayerData ein Profil zurückgeben oder Fehler werfen sollte
                plugin.getLogger().warning("Loading job data for " + player.getName() + " resulted in a null profile (unexpected).");
            }
        }, runnable -> Bukkit.getScheduler().runTask(plugin, runnable)); // Callback im Bukkit-Hauptthread
    }

    @EventHandler(priority = EventPriority.MONITOR) // Spätestmögliche Reaktion, um sicherzustellen, dass alles andere fertig ist
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        plugin.getLogger().fine("Unloading job data for player: " + player.getName() + " (" + player.getUniqueId() + ")");

        // Entlade (und speichere ggf. asynchron) die Daten aus dem Cache
        dataManager.unloadPlayerData(player.getUniqueId());
    }
}
