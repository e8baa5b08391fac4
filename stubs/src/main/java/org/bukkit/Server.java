// Stand-in for the Paper server API: the server itself, with one world, its players, plug-ins, ticks and commands.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private static final double[] TPS_WINDOWS_SECONDS = {60, 300, 900};

    private final World world = new World("world", 0, 64, 0);
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    // Read by worker threads too, as a server's player list may be.
    private final Map<String, Player> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Set<String> operators = new HashSet<>();
    // Names of the players seen before, by UUID, as a server's user cache keeps them across restarts.
    private final File userCacheFile = new File("usercache.yml");
    private final YamlConfiguration userCache = YamlConfiguration.loadConfiguration(userCacheFile);
    private final double[] tps = {20, 20, 20};
    private long lastTick;
    private String motd = "A Minecraft Server";

    private record KnownPlayer(UUID getUniqueId, String getName) implements OfflinePlayer {
    }

    public Server() {
        Bukkit.setServer(this);
    }

    // Reads plugin.yml through the loader, creates the main class it names and enables it.
    public JavaPlugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description);
        plugins.add(plugin);
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    public void shutdown() {
        for (JavaPlugin plugin : plugins) {
            pluginManager.disablePlugin(plugin);
        }
    }

    // One game tick: measures the TPS, runs the due tasks and ends the glide of players without an elytra.
    public void tick() {
        long now = System.nanoTime();
        if (lastTick != 0 && now > lastTick) {
            double seconds = (now - lastTick) / 1e9;
            for (int i = 0; i < tps.length; i++) {
                double keep = Math.exp(-seconds / TPS_WINDOWS_SECONDS[i]);
                tps[i] = tps[i] * keep + (1 / seconds) * (1 - keep);
            }
        }
        lastTick = now;
        scheduler.mainThreadHeartbeat();
        for (Player player : getOnlinePlayers()) {
            ItemStack chestplate = player.getInventory().getChestplate();
            if (player.isGliding() && (chestplate == null || chestplate.getType() != Material.ELYTRA)) {
                EntityToggleGlideEvent event = new EntityToggleGlideEvent(player, false);
                pluginManager.callEvent(event);
                if (!event.isCancelled()) {
                    player.setGliding(false);
                }
            }
        }
    }

    public double[] getTPS() {
        return tps.clone();
    }

    public Player join(String name) {
        Player player = new Player(name, offlineUniqueId(name), world.getSpawnLocation());
        player.setOp(operators.contains(name));
        players.put(name, player);
        userCache.set(player.getUniqueId().toString(), name);
        try {
            userCache.save(userCacheFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName());
        System.out.println(player.getName() + " left the game");
    }

    public void op(String name) {
        operators.add(name);
        Player player = getPlayerExact(name);
        if (player != null) {
            player.setOp(true);
        }
        System.out.println("Made " + name + " a server operator");
    }

    // Runs a command line without its slash; a false result sends the command's usage from plugin.yml.
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(parts[0]);
        return command == null ? List.of() : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    public PluginCommand getPluginCommand(String name) {
        for (JavaPlugin plugin : plugins) {
            if (plugin.getCommand(name) != null) {
                return plugin.getCommand(name);
            }
        }
        return null;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /**
     * This returns a copy taken now, while Bukkit returns an unmodifiable live view of the online
     * players.
     */
    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    /**
     * The lookup here is case-sensitive, while Bukkit's getPlayerExact ignores case.
     */
    public Player getPlayerExact(String name) {
        return players.get(name);
    }

    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayerExact(name);
        return player != null ? player : new KnownPlayer(offlineUniqueId(name), name);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = getPlayer(id);
        return player != null ? player : new KnownPlayer(id, userCache.getString(id.toString()));
    }

    // The UUID an offline-mode server gives a name, the same at every join.
    private static UUID offlineUniqueId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    /**
     * The owner argument is ignored here, while Bukkit keeps it as the inventory's holder.
     */
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new Inventory(size, title);
    }

    public String getMotd() {
        return motd;
    }

    public void setMotd(String motd) {
        this.motd = motd;
    }
}
