/*
 * Handles an admin command with two subcommands. setlevel checks a player, a job and a level
 * before handing the change to PlayerDataManager, and startallboosters passes the sender to
 * BoosterManager. Each subcommand checks its own permission, and the help text and tab completion
 * list only the subcommands the sender may use. The level change completes asynchronously, and its
 * result messages are scheduled back onto the server's main thread.
 */
package de.dalvevan.aethelJobs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JobsAdminCommand implements CommandExecutor, TabCompleter {

    private final AethelJobs plugin;
    private final PlayerDataManager playerDataManager;
    private final ConfigManager configManager;
    private final BoosterManager boosterManager;

    public JobsAdminCommand(AethelJobs plugin) {
        this.plugin = plugin;
        this.playerDataManager = plugin.getPlayerDataManager();
        this.configManager = plugin.getConfigManager();
        this.boosterManager = plugin.getBoosterManager();
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length == 0) {
            sendHelp(sender, label);
            return true;
        }

        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "setlevel":
                handleSetLevel(sender, args, label);
                break;
            case "startallboosters":
                handleStartAllBoosters(sender);
                break;
            default:
                sendHelp(sender, label);
                break;
        }
        return true;
    }

    /**
     * A sender with neither permission sees only the header line.
     */
    private void sendHelp(CommandSender sender, String label) {
        String chatPrefix = configManager.getPluginChatPrefix();
        sender.sendMessage(chatPrefix + " " + ChatColor.GOLD + "--- Admin Hilfe ---");
        if (sender.hasPermission("aetheljobs.admin.setlevel")) {
            sender.sendMessage(ChatColor.YELLOW + "/" + label + " setlevel <Spieler> <JobTyp> <Level> " + ChatColor.GRAY + "- Setzt das Job-Level.");
        }
        if (sender.hasPermission("aetheljobs.admin.startallboosters")) {
            sender.sendMessage(ChatColor.YELLOW + "/" + label + " startallboosters " + ChatColor.GRAY + "- Startet/verlängert alle Job-Booster.");
        }
    }

    /**
     * Checks run in the order permission, argument count, player, job, level, and the first one
     * that fails decides the error message. Any arguments after the level are ignored.
     */
    private void handleSetLevel(CommandSender sender, String[] args, String commandLabel) {
        String chatPrefix = configManager.getPluginChatPrefix();
        if (!sender.hasPermission("aetheljobs.admin.setlevel")) {
            sender.sendMessage(chatPrefix + " " + ChatColor.RED + "Du hast keine Berechtigung für diesen Befehl.");
            return;
        }

        if (args.length < 4) {
            sender.sendMessage(chatPrefix + " " + ChatColor.RED + "Verwendung: /" + commandLabel + " setlevel <Spieler> <JobTyp> <Level>");
            return;
        }

        String playerName = args[1];
        String jobTypeName = args[2];
        String levelString = args[3];

        // getOfflinePlayer by name always returns an object, so a name that has never joined and
        // is not online is rejected by the check that follows.
        OfflinePlayer targetPlayer = Bukkit.getOfflinePlayer(playerName);
        if (!targetPlayer.hasPlayedBefore() && !targetPlayer.isOnline()) {
            sender.sendMessage(chatPrefix + " " + ChatColor.RED + "Spieler '" + playerName + "' wurde nicht gefunden oder hat noch nie gespielt.");
            return;
        }
        UUID targetUUID = targetPlayer.getUniqueId();

        JobType jobType;
        try {
            // Job names are matched against enum names without regard to case, so "farmer" gives
            // FARMER; an unknown name makes the command list the valid names in lower case.
            jobType = JobType.valueOf(jobTypeName.toUpperCase());
        } catch (IllegalArgumentException e) {
            sender.sendMessage(chatPrefix + " " + ChatColor.RED + "Unbekannter JobTyp: " + jobTypeName);
            sender.sendMessage(ChatColor.GRAY + "Verfügbare JobTypen: " + Arrays.stream(JobType.values()).map(jt -> jt.name().toLowerCase()).collect(Collectors.joining(", ")));
            return;
        }

        int newLevel;
        try {
            // Both non-numeric text and numbers outside the int range fail to parse here.
            newLevel = Integer.parseInt(levelString);
        } catch (NumberFormatException e) {
            sender.sendMessage(chatPrefix + " " + ChatColor.RED + "Das Level muss eine gültige Zahl sein.");
            return;
        }

        if (newLevel < 1) {
            sender.sendMessage(chatPrefix + " " + ChatColor.RED + "Das Level muss mindestens 1 sein.");
            return;
        }

        int maxLevel = configManager.getMaxLevel();
        // A max level of 0 or less means no upper limit; with a max of 50, level 51 is rejected
        // and 50 is accepted.
        if (maxLevel > 0 && newLevel > maxLevel) {
            sender.sendMessage(chatPrefix + " " + ChatColor.RED + "Das maximale Level (" + maxLevel + ") für Jobs darf nicht überschritten werden.");
            return;
        }

        // The callback gets an executor that runs it through the Bukkit scheduler, so the messages
        // and the lookup of the online target happen on the main thread. The target is told only
        // if they are online when the result arrives.
        playerDataManager.setPlayerJobLevel(targetUUID, jobType, newLevel, true)
                .thenAcceptAsync(success -> {
                    if (success) {
                        sender.sendMessage(chatPrefix + " " + ChatColor.GREEN + "Das Level für den Job " + ChatColor.YELLOW + jobType.getDisplayName() +
                                ChatColor.GREEN + " von Spieler " + ChatColor.AQUA + targetPlayer.getName() +
                                ChatColor.GREEN + " wurde auf " + ChatColor.GOLD + newLevel + ChatColor.GREEN + " gesetzt (XP zurückgesetzt).");

                        Player onlineTarget = targetPlayer.getPlayer();
                        if (onlineTarget != null && onlineTarget.isOnline()) {
                            onlineTarget.sendMessage(chatPrefix + " " + ChatColor.GOLD + "[Admin] " + ChatColor.YELLOW + "Dein " + jobType.getDisplayName() + "-Level wurde auf " + newLevel + " gesetzt.");
                        }
                    } else {
                        sender.sendMessage(chatPrefix + " " + ChatColor.RED + "Fehler beim Setzen des Job-Levels.");
                    }
                }, runnable -> Bukkit.getScheduler().runTask(plugin, runnable));
    }

    /**
     * After the permission check, all the work is left to BoosterManager, which receives the
     * sender.
     */
    private void handleStartAllBoosters(CommandSender sender) {
        String chatPrefix = configManager.getPluginChatPrefix();
        // Prüfe Berechtigung
        if (!sender.hasPermission("aetheljobs.admin.startallboosters")) {
            sender.sendMessage(chatPrefix + " " + ChatColor.RED + "Du hast keine Berechtigung für diesen Befehl.");
            return;
        }
        // Rufe die Methode im BoosterManager auf und übergib den sender
        boosterManager.startOrExtendAllBoosters(sender);
    }

    /**
     * Suggestions are matched by prefix against the last argument in lower case. For the first
     * argument, it offers the subcommands the sender may use. For setlevel, it offers online
     * player names, then job enum names, then level values. Other subcommands and later arguments
     * get nothing.
     */
    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        List<String> completions = new ArrayList<>();
        // Bukkit always passes the argument being typed, even when it is empty, so this index is
        // valid; an empty argument matches every suggestion.
        String currentArg = args[args.length - 1].toLowerCase();

        if (args.length == 1) {
            if (sender.hasPermission("aetheljobs.admin.setlevel")) {
                completions.add("setlevel");
            }
            if (sender.hasPermission("aetheljobs.admin.startallboosters")) {
                completions.add("startallboosters");
            }
            return completions.stream().filter(s -> s.toLowerCase().startsWith(currentArg)).collect(Collectors.toList());
        }

        String subCommand = args[0].toLowerCase();

        if (subCommand.equals("setlevel")) {
            if (!sender.hasPermission("aetheljobs.admin.setlevel")) return Collections.emptyList();

            if (args.length == 2) { // Spielername
                Bukkit.getOnlinePlayers().forEach(p -> {
                    if (p.getName().toLowerCase().startsWith(currentArg)) {
                        completions.add(p.getName());
                    }
                });
                return completions;
            }
            if (args.length == 3) { // JobTyp
                for (JobType type : JobType.values()) {
                    if (type.name().toLowerCase().startsWith(currentArg)) {
                        completions.add(type.name());
                    }
                }
                return completions;
            }
            if (args.length == 4) { // Levelvorschläge
                // With a max level of 100, the suggestions are 1, 10, 25, 50 and 100, so typing
                // "1" offers 1, 10 and 100.
                List<String> levelSuggestions = new ArrayList<>(Arrays.asList("1", "10", "25", "50"));
                int maxLevelConfig = configManager.getMaxLevel();
                if (maxLevelConfig > 0) {
                    levelSuggestions.add(String.valueOf(maxLevelConfig));
                }
                levelSuggestions.forEach(s -> {
                    if (s.startsWith(currentArg)) completions.add(s);
                });
                return completions;
            }
        }
        return Collections.emptyList();
    }
}
