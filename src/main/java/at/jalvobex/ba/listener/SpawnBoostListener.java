package at.jalvobex.ba.listener;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Listener for the spawn elytra.
 * A double jump at spawn starts a glide, boosted by the multiplyvalue setting.
 */
public class SpawnBoostListener implements Listener {

    private final Set<UUID> spawnGliders; // Players gliding from spawn
    private final JavaPlugin plugin;

    public SpawnBoostListener(JavaPlugin plugin) {
        this.plugin = plugin;
        this.spawnGliders = new HashSet<>();
    }

    /**
     * Event handler for when a player moves.
     * Ends the glide on landing, and lets players fly at spawn only, so that a double jump reaches the server.
     */
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        if (!isSurvivalOrAdventure(player)) {
            return; // Creative and spectator flight stays untouched
        }

        if (spawnGliders.contains(player.getUniqueId()) && player.isOnGround()) {
            spawnGliders.remove(player.getUniqueId());
            player.setGliding(false);
        } else {
            player.setAllowFlight(isAtSpawn(event.getTo()));
        }
    }

    /**
     * Event handler for the double jump.
     * At spawn it starts a glide in the player's looking direction instead of flight.
     */
    @EventHandler
    public void onPlayerToggleFlight(PlayerToggleFlightEvent event) {
        Player player = event.getPlayer();
        if (!isSurvivalOrAdventure(player) || !isAtSpawn(player.getLocation())) {
            return;
        }

        event.setCancelled(true);
        player.setAllowFlight(false);
        player.setGliding(true);
        double multiplyValue = plugin.getConfig().getDouble("multiplyvalue", 2);
        player.setVelocity(player.getLocation().getDirection().multiply(multiplyValue));
        spawnGliders.add(player.getUniqueId());
    }

    /**
     * Event handler for when gliding would end.
     * The server ends gliding for anyone without an elytra, so the glide from spawn is kept until landing.
     */
    @EventHandler
    public void onEntityToggleGlide(EntityToggleGlideEvent event) {
        if (event.isGliding() || !(event.getEntity() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getEntity();
        if (spawnGliders.contains(player.getUniqueId()) && !player.isOnGround()) {
            event.setCancelled(true);
        }
    }

    private boolean isSurvivalOrAdventure(Player player) {
        return player.getGameMode() == GameMode.SURVIVAL || player.getGameMode() == GameMode.ADVENTURE;
    }

    private boolean isAtSpawn(Location location) {
        Location spawn = location.getWorld().getSpawnLocation();
        int spawnRadius = plugin.getConfig().getInt("spawnradius", 50);
        return location.getWorld().equals(spawn.getWorld()) && location.distance(spawn) <= spawnRadius;
    }
}
