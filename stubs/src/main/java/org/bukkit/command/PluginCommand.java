// Stand-in for the Paper server API: a command that a plug-in's plugin.yml names, with its executor and completer.
package org.bukkit.command;

import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

public final class PluginCommand extends Command {
    private final JavaPlugin owningPlugin;
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usage, JavaPlugin owner) {
        super(name);
        this.usage = usage;
        this.owningPlugin = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Bukkit throws CommandException for a disabled plug-in, and then checks the command's
        // permission, which this stub skips.
        if (!owningPlugin.isEnabled()) {
            sender.sendMessage("Cannot execute command '" + label + "' in plugin " + owningPlugin.getName() + " - plugin is disabled.");
            return true;
        }
        boolean success;
        try {
            // Bukkit's PluginCommand starts with its owning plug-in as executor, while here a
            // command without setExecutor fails and shows its usage.
            success = executor != null && executor.onCommand(sender, this, label, args);
        } catch (RuntimeException e) {
            owningPlugin.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + label + "'", e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return true;
        }
        if (!success && usage != null) {
            for (String line : usage.replace("<command>", label).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return success;
    }

    // Without a completer of its own, an executor that completes is asked, as a server does.
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        TabCompleter asked = completer != null ? completer : executor instanceof TabCompleter ? (TabCompleter) executor : null;
        List<String> completions = asked == null ? null : asked.onTabComplete(sender, this, alias, args);
        return completions == null ? List.of() : completions;
    }
}
