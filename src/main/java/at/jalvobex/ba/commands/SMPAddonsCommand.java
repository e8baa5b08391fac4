/*
 * Handles the plugin's /smpaddons-style admin command with two subcommands. "reload" restarts the
 * whole plugin through the plugin manager. "info" prints a gradient-coloured title followed by
 * description, version and author lines. Both subcommands check a permission before doing
 * anything. Tab completion offers the two subcommand names for the first argument.
 */
package at.jalvobex.ba.commands;

import at.jalvobex.ba.utils.MessageUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class SMPAddonsCommand implements CommandExecutor, TabCompleter {

    /**
     * Needed so the reload subcommand can disable and re-enable this plugin and info can read its
     * version.
     */
    private final JavaPlugin plugin;

    public SMPAddonsCommand(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Any call without a subcommand, including an empty one, is answered with the
        // invalid-subcommand message.
        if (args.length == 0) {
            sender.sendMessage(ChatColor.RED + MessageUtils.getMessage("invalid_subcommand"));
            return true;
        }

        if (args[0].equalsIgnoreCase("reload")) {
            // Only player senders are checked against smpaddons.reload; the console and any other
            // non-player sender always pass.
            if (sender instanceof Player && !sender.hasPermission("smpaddons.reload")) {
                sender.sendMessage(ChatColor.RED + MessageUtils.getMessage("no_permission"));
            } else {
                // Disable and re-enable the plugin
                Bukkit.getPluginManager().disablePlugin(plugin);
                // Order matters: the plugin must be disabled before it can be enabled again, and
                // together the two calls rerun its shutdown and startup, which is what this
                // subcommand relies on to reload configuration.
                Bukkit.getPluginManager().enablePlugin(plugin);

                // Sent after re-enabling, so MessageUtils is read in its post-reload state.
                sender.sendMessage(ChatColor.GREEN + MessageUtils.getMessage("config_reloaded"));
            }
            return true;
        }

        if (args[0].equalsIgnoreCase("info")) {
            // Unlike reload, this permission applies to every sender type; the title that follows
            // gives each letter its own colour, with the green component dropping by 8 per
            // character from 223 to 103 and bold reapplied after every colour code.
            if (sender.hasPermission("smpaddons.info")) {
                // Gradient version of "SMPAddons Plugin"
                sender.sendMessage(net.md_5.bungee.api.ChatColor.of(new Color(255, 223, 0)) + "" + ChatColor.BOLD + "S" +
                        net.md_5.bungee.api.ChatColor.of(new Color(255, 215, 0)) + "" + ChatColor.BOLD + "M" +
                        net.md_5.bungee.api.ChatColor.of(new Color(255, 207, 0)) + "" + ChatColor.BOLD + "P" +
                        net.md_5.bungee.api.ChatColor.of(new Color(255, 199, 0)) + "" + ChatColor.BOLD + "A" +
                        net.md_5.bungee.api.ChatColor.of(new Color(255, 191, 0)) + "" + ChatColor.BOLD + "d" +
                        net.md_5.bungee.api.ChatColor.of(new Color(255, 183, 0)) + "" + ChatColor.BOLD + "d" +
                        net.md_5.bungee.api.ChatColor.of(new Color(255, 175, 0)) + "" + ChatColor.BOLD + "o" +
                        net.md_5.bungee.api.ChatColor.of(new Color(255, 167, 0)) + "" + ChatColor.BOLD + "n" +
                        net.md_5.bungee.api.ChatColor.of(new Color(255, 159, 0)) + "" + ChatColor.BOLD + "s" +
                        net.md_5.bungee.api.ChatColor.of(new Color(255, 151, 0)) + "" + ChatColor.BOLD + " " +
                        net.md_5.bungee.api.ChatColor.of(new Color(255, 143, 0)) + "" + ChatColor.BOLD + "P" +
                        net.md_5.bungee.api.ChatColor.of(new Color(255, 135, 0)) + "" + ChatColor.BOLD + "l" +
                        net.md_5.bungee.api.ChatColor.of(new Color(255, 127, 0)) + "" + ChatColor.BOLD + "u" +
                        net.md_5.bungee.api.ChatColor.of(new Color(255, 119, 0)) + "" + ChatColor.BOLD + "g" +
                        net.md_5.bungee.api.ChatColor.of(new Color(255, 111, 0)) + "" + ChatColor.BOLD + "i" +
                        net.md_5.bungee.api.ChatColor.of(new Color(255, 103, 0)) + "" + ChatColor.BOLD + "n"); // End of gradient
                sender.sendMessage(ChatColor.GOLD + MessageUtils.getMessage("plugin_description"));
                // The {version} placeholder is filled from the plugin's description file at call
                // time.
                sender.sendMessage(ChatColor.GOLD + MessageUtils.getMessage("plugin_version").replace("{version}", plugin.getDescription().getVersion()));
                sender.sendMessage(ChatColor.GOLD + MessageUtils.getMessage("plugin_author"));
            } else {
                sender.sendMessage(ChatColor.RED + MessageUtils.getMessage("no_permission"));
            }
            return true;
        }

        // Any first argument other than reload or info ends here; returning true keeps Bukkit from
        // adding its usage text.
        sender.sendMessage(ChatColor.RED + MessageUtils.getMessage("invalid_subcommand"));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // Suggestions are not filtered by what has already been typed, so both names are always
        // offered for the first argument and nothing for later ones.
        if (args.length == 1) { // Nur für das erste Argument
            completions.add("reload");
            completions.add("info");
        }
        return completions; // Vorschlagsliste für das erste Argument zurückgeben, falls zutreffend
    }
}
