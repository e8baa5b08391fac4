package at.jalvobex.ba.listener;

import at.jalvobex.ba.commands.Playtime;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Listener for tracking player playtime.
 */
public class PlaytimeListener implements Listener {

    private final Playtime playtime; // Manages playtime logic
    private final Map<UUID, Long> joinTimes; // Stores player join times
    private final JavaPlugin plugin;

    public PlaytimeListener(JavaPlugin plugin, Playtime playtime) {
        this.plugin = plugin;
        this.playtime = playtime;
        this.joinTimes = new HashMap<>(); // Map to store player join times
        startPlaytimeUpdateTask();
    }

    /**
     * Event handler for when a player joins the server.
     * Records the join time.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        UUID playerUUID = event.getPlayer().getUniqueId();

        // Record join time
        joinTimes.put(playerUUID, System.currentTimeMillis() / 1000); // Currently in seconds
    }

    /**
     * Event handler for when a player quits the server.
     * Updates the playtime and saves it.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID playerUUID = event.getPlayer().getUniqueId();
        long joinTimeInSeconds = joinTimes.getOrDefault(playerUUID, System.currentTimeMillis() / 1000);
        long currentTimeInSeconds = System.currentTimeMillis() / 1000; // Current time in seconds
        long playtimeInSeconds = currentTimeInSeconds - joinTimeInSeconds; // Playtime in seconds

        long totalPlaytime = playtime.getPlaytime(playerUUID) + playtimeInSeconds; // Add current session's playtime to previous total

        // Store playtime
        playtime.savePlaytime(playerUUID, totalPlaytime);
        joinTimes.remove(playerUUID); // Remove player's join time
    }

    private void startPlaytimeUpdateTask() {
        // Periodically update playtime
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                UUID playerUUID = player.getUniqueId();
                long joinTimeInSeconds = joinTimes.getOrDefault(playerUUID, System.currentTimeMillis() / 1000);
                long currentTimeInSeconds = System.currentTimeMillis() / 1000; // Current time in seconds
                long playtimeInSeconds = currentTimeInSeconds - joinTimeInSeconds; // Playtime in seconds

                long totalPlaytime = playtime.getPlaytime(playerUUID) + playtimeInSeconds; // Add current session's playtime to previous total

                // Update stored playtime
                playtime.savePlaytime(playerUUID, totalPlaytime);
                joinTimes.remove(playerUUID); // Remove player's join time
                joinTimes.put(playerUUID, System.currentTimeMillis() / 1000); // Update join time to current time
            }
        }, 20L, 20L); // 20 ticks = 1 second
    }
}
