// Stand-in of the Paper 1.20 API type, not the real one: only the members that AethelJobs and the stand-in server call.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class PluginCommandYamlParser {

    /** One PluginCommand for each command under "commands" in the plug-in's plugin.yml. */
    public static List<Command> parse(Plugin plugin) {
        List<Command> commands = new ArrayList<>();
        for (String name : plugin.getDescription().getCommands().keySet()) {
            commands.add(new PluginCommand(name, plugin));
        }
        return commands;
    }
}
