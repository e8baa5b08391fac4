/*
 * Times a parkour run for each player and records personal bests. A move within one block of the
 * configured start begins a run. Reaching the end finishes it and saves the best time to
 * besttimes.yml under the player's UUID. Leaving the configured box, teleporting, quitting or
 * wearing an elytra ends it. Three UUID-keyed maps hold the shared state: the inParkour flag gates
 * every action, and the start-time and timer entries exist only while it is true. Two repeating
 * tasks run alongside: one checks elytras every four ticks, and one per run refreshes the
 * action-bar clock every tick.
 */
package at.jalvobex.ba.listener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class ParkourListener implements Listener {
    private final JavaPlugin plugin;
    /**
     * True while a run is active. stopParkour stores false rather than removing the key, so a
     * missing key and false both mean no run; every read uses getOrDefault(false).
     */
    private final Map<UUID, Boolean> inParkour = new HashMap<>();
    private FileConfiguration config;

    /**
     * Last computed elapsed milliseconds. The per-run task writes it every tick and finishParkour
     * writes it once; onPlayerMove reads it for the action bar.
     */
    private final Map<UUID, Long> parkourTimers = new HashMap<>();
    /**
     * Wall-clock millis when the run began or was last reset; elapsed time is always now minus
     * this value.
     */
    private final Map<UUID, Long> parkourStartTimes = new HashMap<>();
    private final File bestTimesFile;
    private FileConfiguration bestTimesConfig;
    /**
     * Both stay null when parkour is disabled or a world is missing at construction;
     * isWithinTolerance then reports "not reached", so no run can start.
     */
    private Location parkourStartLocation;
    private Location parkourEndLocation;

    /**
     * Inclusive bounds of the box a running player must stay inside. They remain 0 if the
     * constructor returned early.
     */
    private int spawnAreaMinX, spawnAreaMinY, spawnAreaMinZ;
    private int spawnAreaMaxX, spawnAreaMaxY, spawnAreaMaxZ;

    /**
     * Radius in blocks around the start and end points. Example: with the start at (10,64,20), a
     * player at (10.5,64,20.5) is about 0.71 away and counts as at the start.
     */
    private final double tolerance = 1.0;

    /**
     * The early returns below also skip scheduling the elytra task, so it runs only when both
     * worlds resolved.
     */
    public ParkourListener(JavaPlugin plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfig();
        File dataFolder = plugin.getDataFolder();
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }
        this.bestTimesFile = new File(dataFolder, "besttimes.yml");

        plugin.getLogger().info("Data folder path: " + dataFolder.getAbsolutePath());
        plugin.getLogger().info("Best times file path: " + bestTimesFile.getAbsolutePath());

        if (!bestTimesFile.exists()) {
            try {
                if (bestTimesFile.createNewFile()) {
                    plugin.getLogger().info("Created new besttimes.yml file.");
                } else {
                    // Reached only if the file appears between the exists check and createNewFile.
                    plugin.getLogger().warning("besttimes.yml file already exists.");
                }
            } catch (IOException e) {
                plugin.getLogger().severe("Failed to create besttimes.yml file: " + e.getMessage());
            }
        }
        // An empty or newly created file loads as an empty configuration, so later lookups fall
        // back to their defaults.
        this.bestTimesConfig = YamlConfiguration.loadConfiguration(bestTimesFile);

        boolean parkourEnabled = config.getBoolean("parkour.parkourenabled", true);
        if (!parkourEnabled) {
            plugin.getLogger().info("Parkour is currently disabled.");
            return;
        }

        String startWorldName = config.getString("parkour.start.world");
        World startWorld = Bukkit.getWorld(startWorldName);
        if (startWorld == null) {
            plugin.getLogger().severe("World '" + startWorldName + "' for parkour start does not exist.");
            return;
        }

        // getInt truncates, so the start and end points always sit on whole-block coordinates.
        this.parkourStartLocation = new Location(startWorld, config.getInt("parkour.start.x"), config.getInt("parkour.start.y"), config.getInt("parkour.start.z"));

        String endWorldName = config.getString("parkour.end.world");
        World endWorld = Bukkit.getWorld(endWorldName);
        if (endWorld == null) {
            plugin.getLogger().severe("World '" + endWorldName + "' for parkour end does not exist.");
            return;
        }

        this.parkourEndLocation = new Location(endWorld, config.getInt("parkour.end.x"), config.getInt("parkour.end.y"), config.getInt("parkour.end.z"));

        // Missing keys read as 0.
        this.spawnAreaMinX = config.getInt("area.minX");
        this.spawnAreaMinY = config.getInt("area.minY");
        this.spawnAreaMinZ = config.getInt("area.minZ");
        this.spawnAreaMaxX = config.getInt("area.maxX");
        this.spawnAreaMaxY = config.getInt("area.maxY");
        this.spawnAreaMaxZ = config.getInt("area.maxZ");

        if (!bestTimesFile.exists()) {
            try {
                bestTimesFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.bestTimesConfig = YamlConfiguration.loadConfiguration(bestTimesFile);

        // Stop the parkour for anyone wearing an elytra
        new BukkitRunnable() {
            @Override
            public void run() {
                // Starts at once and repeats every 4 ticks for the life of the plugin, whether or
                // not anyone is running.
                for (Player player : Bukkit.getOnlinePlayers()) {
                    UUID playerId = player.getUniqueId();
                    if (inParkour.getOrDefault(playerId, false)) {
                        ItemStack chestplate = player.getInventory().getChestplate();
                        if (chestplate != null && chestplate.getType() == Material.ELYTRA) {
                            player.sendMessage(ChatColor.RED + "Elytra is not allowed during the parkour!");
                            // No stop message is sent, because the red elytra message above
                            // already explains the stop.
                            stopParkour(player, false);
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 4L);
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        // The enabled flag is read again on every event rather than cached.
        boolean parkourEnabled = config.getBoolean("parkour.parkourenabled", true);
        if (!parkourEnabled) return;
        Player player = event.getPlayer();
        Location to = event.getTo();
        UUID playerId = player.getUniqueId();

        // Captured before any state change, so both the branch below and the action-bar check use
        // the state from before this move.
        boolean wasInParkour = inParkour.getOrDefault(playerId, false);
        boolean atStart = isWithinTolerance(to, parkourStartLocation, tolerance);
        boolean atEnd = isWithinTolerance(to, parkourEndLocation, tolerance);
        boolean inSpawnArea = isInSpawnArea(to);

        // A player already running who passes the start again does not restart. Example: with minY
        // 60, a runner falling to y 59.9 is outside the box, so the run stops with a message and
        // the player is sent to the exit.
        if (atStart && !wasInParkour) {
            startParkour(player);
        } else if (wasInParkour) {
            if (atEnd) {
                finishParkour(player);
            } else if (!inSpawnArea) {
                stopParkour(player, true);
                teleportToParkourExit(player);
            }
        }

        // isInParkour is checked again because finishing or stopping above may already have ended
        // the run. The shown time is the value the per-run task stored, which can lag by up to a
        // tick.
        if (wasInParkour && isInParkour(player)) {
            long currentTime = parkourTimers.getOrDefault(playerId, 0L);
            updateActionBar(player, currentTime);
        }
    }
    /**
     * Exit coordinates are read from config on each call; yaw and pitch default to 0. When called
     * from onPlayerMove the run has already stopped, so the PlayerTeleportEvent this teleport
     * fires finds no run to stop.
     */
    public void teleportToParkourExit(Player player) {
        boolean parkourEnabled = config.getBoolean("parkour.parkourenabled", true);
        if (!parkourEnabled) return;
        World exitWorld = Bukkit.getWorld(config.getString("parkour.exit.world"));
        double exitX = config.getDouble("parkour.exit.x");
        double exitY = config.getDouble("parkour.exit.y");
        double exitZ = config.getDouble("parkour.exit.z");
        float exitYaw = (float) config.getDouble("parkour.exit.yaw", 0);
        float exitPitch = (float) config.getDouble("parkour.exit.pitch", 0);
        // If the world is missing, the player only gets an error message and is not moved.
        if(exitWorld != null) {
            Location exitLocation = new Location(exitWorld, exitX, exitY, exitZ, exitYaw, exitPitch);
            player.teleport(exitLocation);
            player.sendMessage(ChatColor.RED + "You have left the spawn area. You have been teleported back.");
        } else {
            player.sendMessage(ChatColor.RED + "Error: world wasnt found in the config!");
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Unlike the other handlers, this one is not gated by the enabled flag.
        if (inParkour.getOrDefault(player.getUniqueId(), false)) {
            stopParkour(player, true);
        }
    }

    @EventHandler
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        boolean parkourEnabled = config.getBoolean("parkour.parkourenabled", true);
        if (!parkourEnabled) return;
        Player player = event.getPlayer();
        // Every teleport, including those from commands, ends an active run with a message.
        if (inParkour.getOrDefault(player.getUniqueId(), false)) {
            stopParkour(player, true);
        }
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        boolean parkourEnabled = config.getBoolean("parkour.parkourenabled", true);
        if (!parkourEnabled) return;
        Player player = event.getPlayer();
        ItemStack item = event.getItem();

        // Only interactions holding an item are checked, and only for running players. Each
        // material matches at most one check below, so at most one message is sent.
        if (item == null || !isInParkour(player)) return;
        if (item.getType() == Material.ENDER_PEARL) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "You cannot use ender pearls while you are in parkour.");
        }
        if (item.getType() == Material.TRIDENT) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "You cannot use tridents while you are in parkour.");
        }
        if (item.getType() == Material.POTION) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "You cannot use potions while you are in parkour.");
        }
        if (item.getType() == Material.SPLASH_POTION) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "You cannot use splash potions while you are in parkour.");
        }
        if (item.getType() == Material.LINGERING_POTION) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "You cannot use lingering potions while you are in parkour.");
        }
        if (item.getType() == Material.CHORUS_FRUIT) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "You cannot use chorus fruits while you are in parkour.");
        }
        if (item.getType() == Material.WIND_CHARGE) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "You cannot use wind charges while you are in parkour.");
        }
    }

    private void startParkour(Player player) {
        boolean parkourEnabled = config.getBoolean("parkour.parkourenabled", true);
        if (!parkourEnabled) return;

        // Overwrites any previous start time and timer for this UUID. Potion effects are cleared
        // so effects gained before the start do not carry into the run.
        UUID playerId = player.getUniqueId();
        inParkour.put(playerId, true);
        parkourStartTimes.put(playerId, System.currentTimeMillis());
        parkourTimers.put(playerId, 0L);
        player.clearActivePotionEffects();

        player.sendMessage(ChatColor.GREEN + "The parkour has started!");
        player.sendMessage(ChatColor.GRAY + "Execute /leaveparkour to leave the parkour.");
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.0f);

        // Repeats every tick and cancels itself on the first tick after the flag turns false.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (inParkour.getOrDefault(playerId, false)) {
                    long currentTime = System.currentTimeMillis();
                    // The start time is only removed after the flag turns false, so this lookup
                    // runs only while the entry exists.
                    long elapsedTime = currentTime - parkourStartTimes.get(playerId);
                    parkourTimers.put(playerId, elapsedTime);
                    updateActionBar(player, elapsedTime);
                } else {
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Restarts the clock without ending the run; does nothing when no run is active.
     */
    private void resetParkour(Player player) {
        boolean parkourEnabled = config.getBoolean("parkour.parkourenabled", true);
        if (!parkourEnabled) return;

        UUID playerId = player.getUniqueId();
        if (inParkour.getOrDefault(playerId, false)) {
            parkourStartTimes.put(playerId, System.currentTimeMillis());
            parkourTimers.put(playerId, 0L);
            player.sendMessage(ChatColor.YELLOW + "The parkour time has been reset.");
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_DIDGERIDOO, 1.0f, 1.0f);
        }
    }

    private void finishParkour(Player player) {
        boolean parkourEnabled = config.getBoolean("parkour.parkourenabled", true);
        if (!parkourEnabled) return;

        UUID playerId = player.getUniqueId();
        // Unboxing assumes an entry exists; onPlayerMove calls this only when a run is active.
        long startTime = parkourStartTimes.get(playerId);
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - startTime;
        parkourTimers.put(playerId, elapsedTime);

        player.sendMessage(ChatColor.GOLD + "Congratulations! You have completed the parkour.");
        player.sendMessage(ChatColor.GOLD + "Your time: " + formatTime(elapsedTime));

        // A missing entry defaults to Long.MAX_VALUE, so a first finish is always a best. Example:
        // 83250 ms is less than that default, so it is stored.
        long bestTime = bestTimesConfig.getLong(playerId.toString(), Long.MAX_VALUE);

        if (elapsedTime < bestTime) {
            bestTimesConfig.set(playerId.toString(), elapsedTime);
            player.sendMessage(ChatColor.GOLD + "This is your best time!");
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.0f);
        } else {
            // The best time comes from the stored entry here, so it is never the Long.MAX_VALUE
            // default.
            player.sendMessage(ChatColor.GRAY + "Your best time remains: " + formatTime(bestTime));
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.0f);
        }
        try {
            // The file is written on every finish, even when the best time did not change.
            bestTimesConfig.save(bestTimesFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stops silently, since the finish messages were already sent.
        stopParkour(player, false);
    }

    /**
     * Does nothing when no run is active, so repeated calls from the elytra task, quit, teleport
     * or move paths are harmless.
     */
    public void stopParkour(Player player, boolean sendMessage) {
        UUID playerId = player.getUniqueId();
        if (inParkour.getOrDefault(playerId, false)) {
            inParkour.put(playerId, false);
            parkourStartTimes.remove(playerId);
            parkourTimers.remove(playerId);
            if (sendMessage) {
                player.sendMessage(ChatColor.RED + "The parkour has been stopped.");
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 1.0f);
            }
        }
    }

    public boolean isInParkour(Player player) {
        return inParkour.getOrDefault(player.getUniqueId(), false);
    }

    private boolean isWithinTolerance(Location loc1, Location loc2, double tolerance) {
        // loc2 stays null when the configured parkour world is missing
        if (loc2 == null || loc1.getWorld() == null || loc2.getWorld() == null) {
            return false;
        }

        // World equality is checked before distance because Bukkit's Location.distance throws when
        // the two worlds differ.
        if (!loc1.getWorld().equals(loc2.getWorld())) {
            return false;
        }

        double distance = loc1.distance(loc2);
        return distance <= tolerance;
    }
    private boolean isInSpawnArea(Location loc) {
        // Compares raw double positions with inclusive bounds. Example: with maxX 100, x 100.0 is
        // inside and x 100.5 is outside.
        return loc.getX() >= spawnAreaMinX && loc.getX() <= spawnAreaMaxX &&
                loc.getY() >= spawnAreaMinY && loc.getY() <= spawnAreaMaxY &&
                loc.getZ() >= spawnAreaMinZ && loc.getZ() <= spawnAreaMaxZ;
    }

    /**
     * Sent through the Bungee chat API as an action-bar message, with the legacy color code
     * embedded in the text.
     */
    private void updateActionBar(Player player, long time) {
        String formattedTime = formatTime(time);
        TextComponent message = new TextComponent(ChatColor.GREEN + "Parkour time: " + formattedTime);
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, message);
    }

    /**
     * Example: 83250 ms gives millis 250, seconds 83 % 60 = 23 and minutes 1, so "01:23.250".
     * Minutes are not capped, so 3600000 ms gives "60:00.000".
     */
    private String formatTime(long milliseconds) {
        long millis = milliseconds % 1000;
        long seconds = (milliseconds / 1000) % 60;
        long minutes = (milliseconds / 1000) / 60;
        return String.format("%02d:%02d.%03d", minutes, seconds, millis);
    }
}
