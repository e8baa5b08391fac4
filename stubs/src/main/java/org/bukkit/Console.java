// Stand-in for the Paper server: its start and console. Loads plugins/*.jar, ticks 20 times a second and runs the typed lines on the tick thread, one a tick.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.ItemStack;

public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Console.class.getClassLoader()));
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.nanoTime();
        while (true) {
            // Only one queued line runs per tick here, while the vanilla dedicated server runs
            // every pending console line each tick.
            String line = lines.poll();
            if (line != null && line.trim().equals("stop")) {
                server.shutdown();
                return;
            } else if (line != null) {
                run(server, line);
            }
            server.tick();
            nextTick += 50_000_000L;
            long rest = (nextTick - System.nanoTime()) / 1_000_000;
            if (rest > 0) {
                Thread.sleep(rest);
            }
        }
    }

    // Runs one console line: a player's action, a command typed by a player or the console, or a question to the server.
    public static void run(Server server, String line) {
        String[] words = line.trim().split("\\s+");
        String command = line.substring(line.indexOf('/') + 1);
        try {
            switch (words[0]) {
                case "join" -> server.join(words[1]);
                case "quit" -> server.quit(player(server, words[1]));
                case "op" -> server.op(words[1]);
                case "gamemode" -> player(server, words[2]).setGameMode(GameMode.valueOf(words[1].toUpperCase()));
                case "give" -> give(player(server, words[1]), Material.valueOf(words[2].toUpperCase()), words.length > 3 ? Integer.parseInt(words[3]) : 1);
                case "tab" -> System.out.println("[" + words[1] + "] completions: " + String.join(", ", server.tabComplete(player(server, words[1]), command)));
                case "click" -> {
                    Player player = player(server, words[1]);
                    List<String> options = Arrays.asList(words).subList(3, words.length);
                    server.getPluginManager().callEvent(new InventoryClickEvent(player.getOpenInventory(), player, Integer.parseInt(words[2]), options.contains("right"), options.contains("shift")));
                }
                case "move" -> move(player(server, words[1]), words, server);
                case "jump" -> {
                    Player player = player(server, words[1]);
                    player.setOnGround(false);
                    if (player.getAllowFlight()) {
                        server.getPluginManager().callEvent(new PlayerToggleFlightEvent(player));
                    }
                }
                case "list" -> System.out.println("There are " + server.getOnlinePlayers().size() + " players online: "
                        + server.getOnlinePlayers().stream().map(Player::getPlayerListName).collect(Collectors.joining(", ")));
                case "ping" -> System.out.println(server.getMotd());
                default -> {
                    if (words[0].startsWith("/")) {
                        server.dispatchCommand(server.getConsoleSender(), command);
                    } else if (words.length > 1 && words[1].startsWith("/")) {
                        server.dispatchCommand(player(server, words[0]), command);
                    } else {
                        System.out.println("Unknown console line: " + line);
                    }
                }
            }
        } catch (RuntimeException e) {
            System.out.println("Could not run '" + line + "': " + e);
        }
    }

    private static Player player(Server server, String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    // Fills stacks of up to 64 in the storage slots, as the give command does.
    private static void give(Player player, Material type, int amount) {
        int left = amount;
        for (int slot = 0; slot < 36 && left > 0; slot++) {
            ItemStack item = player.getInventory().getItem(slot);
            if (item == null || item.getType() == Material.AIR) {
                item = new ItemStack(type, 0);
                player.getInventory().setItem(slot, item);
            }
            if (item.getType() == type) {
                // Every item type stacks to 64 here, empty slots before a partly filled stack are
                // filled first, and whatever doesn't fit in the 36 slots is lost; the vanilla give
                // command uses each item's own stack size, tops up matching stacks first and drops
                // the rest at the player.
                int added = Math.min(left, 64 - item.getAmount());
                item.setAmount(item.getAmount() + added);
                left -= added;
            }
        }
        System.out.println("Gave " + (amount - left) + " [" + type + "] to " + player.getName());
    }

    // move NAME X Y Z [YAW PITCH] [air]: on the ground unless air; the move is undone when a listener cancels it.
    private static void move(Player player, String[] words, Server server) {
        boolean air = words[words.length - 1].equals("air");
        int count = air ? words.length - 1 : words.length;
        Location from = player.getLocation();
        Location to = new Location(from.getWorld(), Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                count > 6 ? Float.parseFloat(words[5]) : from.getYaw(), count > 6 ? Float.parseFloat(words[6]) : from.getPitch());
        player.setOnGround(!air);
        PlayerMoveEvent event = new PlayerMoveEvent(player, from, to);
        server.getPluginManager().callEvent(event);
        player.setLocation(event.isCancelled() ? from : to);
    }
}
