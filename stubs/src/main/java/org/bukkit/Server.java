// Stand-in of the Paper 1.20 API type, not the real one: only the members that AethelJobs and the stand-in server call.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Logger getLogger();
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    ServicesManager getServicesManager();
    ItemFactory getItemFactory();
    Collection<? extends Player> getOnlinePlayers();
    Player getPlayerExact(String name);
    Player getPlayer(UUID id);
    OfflinePlayer getOfflinePlayer(String name);
    PluginCommand getPluginCommand(String name);
    int broadcastMessage(String message);
    Inventory createInventory(InventoryHolder owner, int size, String title);
    boolean isPrimaryThread();
    /** Paper: the number of ticks since the server started. */
    int getCurrentTick();
}
