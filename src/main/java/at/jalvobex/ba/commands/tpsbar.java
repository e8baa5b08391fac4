/*
 * Toggles, per player, an action-bar readout of the server's 1, 5 and 15 minute TPS averages. The
 * first use schedules a BukkitRunnable that refreshes the bar every second and stores it in
 * playerTasks, and the next use cancels and removes it. The task also cancels and removes itself
 * once its player is offline.
 */
package at.jalvobex.ba.commands;

import at.jalvobex.ba.utils.MessageUtils;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class tpsbar implements CommandExecutor {

    private final Plugin plugin;
    /**
     * Keyed by the Player object; an entry exists exactly while that player's timer is running.
     */
    private final Map<Player, BukkitRunnable> playerTasks;

    public tpsbar(Plugin plugin) {
        this.plugin = plugin;
        this.playerTasks = new HashMap<>();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(MessageUtils.getMessage("command_only_for_players"));
            return true;
        }

        Player player = (Player) sender;

        // A second use turns the bar off, so the command acts as a toggle.
        if (playerTasks.containsKey(player)) {
            playerTasks.get(player).cancel();
            playerTasks.remove(player);
            player.sendActionBar(ChatColor.YELLOW + MessageUtils.getMessage("tps_bar_disabled"));
            return true;
        }

        try {
            BukkitRunnable task = new BukkitRunnable() {
                @Override
                public void run() {
                    if (!player.isOnline()) {
                        cancel();
                        playerTasks.remove(player);
                        return;
                    }
                    double[] tps = plugin.getServer().getTPS();
                    // Averages can exceed 20, so each value is capped at 20 for display.
                    double tps1 = Math.min(20.0, tps[0]);
                    double tps5 = Math.min(20.0, tps[1]);
                    double tps15 = Math.min(20.0, tps[2]);

                    String tps1Formatted = String.format("%.2f", tps1);
                    // Drops a trailing zero, e.g. 19.50 becomes "19.5" and 20.00 becomes "20.0",
                    // while 19.55 keeps two decimals.
                    if (tps1Formatted.endsWith("0")) {
                        tps1Formatted = String.format("%.1f", tps1);
                    }

                    String tps5Formatted = String.format("%.2f", tps5);
                    if (tps5Formatted.endsWith("0")) {
                        tps5Formatted = String.format("%.1f", tps5);
                    }

                    String tps15Formatted = String.format("%.2f", tps15);
                    if (tps15Formatted.endsWith("0")) {
                        tps15Formatted = String.format("%.1f", tps15);
                    }

                    // Colour bands are red below 16, yellow from 16 up to under 18, and green from
                    // 18 up; e.g. 17.2 is yellow.
                    if (tps1 < 16.0) {
                        tps1Formatted = "§c" + tps1Formatted;
                    } else if (tps1 < 18.0) {
                        tps1Formatted = "§e" + tps1Formatted;
                    } else {
                        tps1Formatted = "§a" + tps1Formatted;
                    }

                    if (tps5 < 16.0) {
                        tps5Formatted = "§c" + tps5Formatted;
                    } else if (tps5 < 18.0) {
                        tps5Formatted = "§e" + tps5Formatted;
                    } else {
                        tps5Formatted = "§a" + tps5Formatted;
                    }

                    if (tps15 < 16.0) {
                        tps15Formatted = "§c" + tps15Formatted;
                    } else if (tps15 < 18.0) {
                        tps15Formatted = "§e" + tps15Formatted;
                    } else {
                        tps15Formatted = "§a" + tps15Formatted;
                    }

                    String message = "§8[§6⚡§8] §e1min: " + tps1Formatted + " §8|  §8[§6⚡§8] §e5min: " + tps5Formatted + " §8|  §8[§6⚡§8] §e15min: " + tps15Formatted;
                    player.sendActionBar(message);
                }
            };

            // First run after 20 ticks, then every 20 ticks, which is about once a second at full
            // speed.
            task.runTaskTimer(plugin, 20L, 20L);
            playerTasks.put(player, task);

            player.sendMessage(ChatColor.YELLOW + MessageUtils.getMessage("tps_bar_activated"));
            return true;
        } catch (Exception e) {
            player.sendMessage(ChatColor.RED + "An internal error occurred while executing this command.");
            e.printStackTrace();
            return false;
        }
    }
}
