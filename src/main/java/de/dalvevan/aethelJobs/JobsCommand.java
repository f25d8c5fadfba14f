/*
 * Handles the jobs command for players. A first argument of "reload", in any case, re-reads the
 * configuration for holders of the admin permission. Any other input opens the jobs menu through
 * the JobsGUI that belongs to this executor.
 */
package de.dalvevan.aethelJobs;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class JobsCommand implements CommandExecutor {

    private final AethelJobs plugin;
    private final JobsGUI jobsGUI;

    public JobsCommand(AethelJobs plugin) {
        this.plugin = plugin;
        // The GUI is built once here and registers itself as a click listener, so every menu this
        // command opens is handled by this one instance.
        this.jobsGUI = new JobsGUI(plugin);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        String chatPrefix = plugin.getConfigManager().getPluginChatPrefix(); // Prefix holen

        // Consoles and command blocks only get a message, because the menu can only be opened for
        // a Player.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(chatPrefix + " " + ChatColor.RED + "Dieser Befehl kann nur von Spielern verwendet werden.");
            return true;
        }

        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (player.hasPermission("aetheljobs.admin")) { // Eigene Permission checken
                // Reloading needs only the config manager, and no menu is opened on this path.
                plugin.getConfigManager().loadConfig();
                sender.sendMessage(chatPrefix + " " + ChatColor.GREEN + "Konfiguration neu geladen!");
                plugin.getLogger().info("AethelJobs configuration reloaded by " + player.getName());

                return true;
            } else {
                sender.sendMessage(chatPrefix + " " + ChatColor.RED + "Du hast keine Berechtigung dafür.");
                return true;
            }
        }

        // Der Spieler möchte das Jobs-Menu öffnen.
        if (jobsGUI != null) {
            jobsGUI.openGUI(player);
        } else {
            plugin.getLogger().severe("JobsGUI instance is null in JobsCommand!");
            player.sendMessage(chatPrefix + " " + ChatColor.RED + "Ein interner Fehler ist aufgetreten. Bitte kontaktiere einen Admin.");
        }
        // Every path returns true, so Bukkit never prints the command's usage text.
        return true;
    }
}
