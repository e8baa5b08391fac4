/*
 * Keeps each player's playtime in seconds in a YAML file keyed by UUID string and answers
 * /playtime from it. The subcommands show the sender's own total and rank, the ten highest totals,
 * every total, or one named player's total. Each /playtime call reloads the file into
 * playtimeConfig first, so it reads what is on disk, including values written through
 * savePlaytime. Rankings come from getTopPlaytimes, which sorts all entries by descending value.
 * getPlayerRank and both listings rebuild that sorted list every time they are used.
 */
package at.jalvobex.ba.commands;

import at.jalvobex.ba.utils.MessageUtils;

import java.io.File;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Playtime implements CommandExecutor, TabCompleter {

    private final File playtimeFile;
    /**
     * Not final because reloadConfig swaps in a fresh instance on every /playtime call;
     * savePlaytime writes into whichever instance is current at that moment.
     */
    private YamlConfiguration playtimeConfig;
    private final boolean playtimeEnabled;

    public Playtime(JavaPlugin plugin) {
        // Relative path, so it is resolved against the server's working directory rather than the
        // plugin's own data folder.
        this.playtimeFile = new File("plugins/SMPAddons/playtime.yml");
        // Loaded before the file is created; a missing file yields an empty configuration, so
        // every lookup then returns 0 and no ranks exist.
        this.playtimeConfig = YamlConfiguration.loadConfiguration(playtimeFile);
        // Read only once here, so a later change to this setting is not seen by an existing
        // instance.
        this.playtimeEnabled = plugin.getConfig().getBoolean("playtimenabled", true);

        // Erstelle die playtime.yml Datei, wenn sie nicht existiert
        if (!playtimeFile.exists()) {
            try {
                playtimeFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked before the command name, so any command routed to this executor gets the
        // disabled message while the flag is false.
        if (!playtimeEnabled) {
            sender.sendMessage(ChatColor.RED + MessageUtils.getMessage("playtime_disabled"));
            return true;
        }

        if (command.getName().equalsIgnoreCase("playtime")) {
            reloadConfig(); // Reload the config before processing the command

            // With no arguments only a player has an own UUID to look up, so the console is turned
            // away.
            if (args.length == 0) {
                if (!(sender instanceof Player)) {
                    sender.sendMessage(MessageUtils.getMessage("command_only_for_players"));
                    return true;
                }

                Player player = (Player) sender;
                long playtime = getPlaytime(player.getUniqueId());
                player.sendMessage(ChatColor.GRAY + MessageUtils.getMessage("your_total_playtime") + ChatColor.GOLD + formatTime(playtime) + ".");
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0F, 1.0F);
                // A player with no entry in the file is absent from the sorted list, so the rank
                // printed is -1.
                int rank = getPlayerRank(player.getUniqueId());
                player.sendMessage(ChatColor.GRAY + MessageUtils.getMessage("your_rank") + ChatColor.GOLD + rank + ChatColor.GRAY + ".");
                return true;
            }

            if (args.length == 1) {
                if (args[0].equalsIgnoreCase("top")) {
                    List<Map.Entry<String, Long>> topPlaytimes = getTopPlaytimes();
                    sender.sendMessage(ChatColor.GOLD + MessageUtils.getMessage("top_playtimes"));
                    // Stops at ten entries; an entry whose name cannot be resolved still uses one
                    // of the ten slots and one rank number.
                    for (int i = 0; i < Math.min(10, topPlaytimes.size()); i++) {
                        Map.Entry<String, Long> entry = topPlaytimes.get(i);
                        String playerName = getPlayerName(entry.getKey());
                        if (playerName != null) {
                            sender.sendMessage((i + 1) + ". " + playerName + ": " + ChatColor.GRAY + formatTime(entry.getValue()));
                        } else {
                            // Reached when neither an online nor an offline player record has a
                            // name for the stored UUID.
                            sender.sendMessage(ChatColor.RED + MessageUtils.getMessage("unknown_player").replace("{uuid}", entry.getKey()));
                        }
                    }
                    if (sender instanceof Player) {
                        Player player = (Player) sender;
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0F, 1.0F);
                        int rank = getPlayerRank(player.getUniqueId());
                        player.sendMessage(ChatColor.GRAY + MessageUtils.getMessage("your_rank") + ChatColor.GOLD + rank + ChatColor.GRAY + ".");
                    }
                    return true;
                } else if (args[0].equalsIgnoreCase("all")) {
                    List<Map.Entry<String, Long>> topPlaytimes = getTopPlaytimes();
                    sender.sendMessage(ChatColor.GOLD + MessageUtils.getMessage("all_playtimes"));
                    // Incremented for unresolved entries too, so the numbers shown always match
                    // positions in the sorted list.
                    int rank = 1;
                    for (Map.Entry<String, Long> entry : topPlaytimes) {
                        String playerName = getPlayerName(entry.getKey());
                        if (playerName != null) {
                            sender.sendMessage(rank + ". " + playerName + ": " + ChatColor.GRAY + formatTime(entry.getValue()));
                        } else {
                            sender.sendMessage(ChatColor.RED + MessageUtils.getMessage("unknown_player").replace("{uuid}", entry.getKey()));
                        }
                        rank++;
                    }
                    if (sender instanceof Player) {
                        Player player = (Player) sender;
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0F, 1.0F);
                        int rankOfPlayer = getPlayerRank(player.getUniqueId());
                        player.sendMessage(ChatColor.GRAY + MessageUtils.getMessage("your_rank") + ChatColor.GOLD + rankOfPlayer + ChatColor.GRAY + ".");
                    }
                    return true;
                } else {
                    // Statistik eines bestimmten Spielers
                    OfflinePlayer targetPlayer = Bukkit.getOfflinePlayer(args[0]);
                    // The name lookup can return a player object even for someone who never
                    // joined, so only a UUID that has a stored entry counts as found.
                    if (targetPlayer != null && playtimeConfig.contains(targetPlayer.getUniqueId().toString())) {
                        long playtime = getPlaytime(targetPlayer.getUniqueId());
                        sender.sendMessage(ChatColor.GRAY + MessageUtils.getMessage("total_playtime").replace("{playerName}", targetPlayer.getName()).replace("{playtime}", formatTime(playtime)));
                        if (sender instanceof Player) {
                            Player player = (Player) sender;
                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0F, 1.0F);
                        }
                        return true;
                    } else {
                        sender.sendMessage(ChatColor.RED + MessageUtils.getMessage("player_not_found"));
                        return true;
                    }
                }
            }
        }
        // Also reached with two or more arguments; returning false lets Bukkit show the command's
        // usage text.
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (command.getName().equalsIgnoreCase("playtime") && args.length == 1) {
            List<String> suggestions = new ArrayList<>();
            suggestions.add("top");
            suggestions.add("all");
            // Literal hint text that is offered as typed, not a real name.
            suggestions.add("<PlayerName>"); // Default suggestion

            if (sender instanceof Player) {
                Player player = (Player) sender;
                suggestions.add(player.getName()); // Add the actual player name
            }
            // Case-insensitive prefix match on the first argument, e.g. typing "T" leaves only
            // "top", and an empty argument keeps every suggestion.
            return suggestions.stream()
                    .filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    // Playtime Methoden
    public long getPlaytime(UUID uuid) {
        // A UUID with no entry reads as 0 seconds.
        return playtimeConfig.getLong(uuid.toString(), 0);
    }

    /**
     * Writes the whole YAML file to disk on every call; an IOException is only printed, so the
     * in-memory value stays set even if saving fails.
     */
    public void savePlaytime(UUID uuid, long playtime) {
        playtimeConfig.set(uuid.toString(), playtime);
        try {
            playtimeConfig.save(playtimeFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only top-level keys are read, each taken as a UUID string mapped to its seconds.
     */
    private List<Map.Entry<String, Long>> getTopPlaytimes() {
        List<Map.Entry<String, Long>> playtimes = new ArrayList<>();
        for (String key : playtimeConfig.getKeys(false)) {
            playtimes.add(new AbstractMap.SimpleEntry<>(key, playtimeConfig.getLong(key)));
        }
        // Sorts descending by seconds; List.sort is stable, so equal totals keep the order in
        // which the keys were read.
        playtimes.sort((entry1, entry2) -> Long.compare(entry2.getValue(), entry1.getValue()));
        return playtimes;
    }

    /**
     * Linear search over a freshly sorted list; the returned rank is 1-based.
     */
    private int getPlayerRank(UUID uuid) {
        List<Map.Entry<String, Long>> topPlaytimes = getTopPlaytimes();
        for (int i = 0; i < topPlaytimes.size(); i++) {
            if (topPlaytimes.get(i).getKey().equals(uuid.toString())) {
                return i + 1; // Rangnummer (1-basiert)
            }
        }
        return -1; // Wenn der Spieler nicht gefunden wird
    }

    /**
     * Splits seconds into days, hours, minutes and seconds, e.g. 90061 gives 1 day (90061 − 86400
     * = 3661), 1 hour (3661 − 3600 = 61), 1 minute and 1 second.
     */
    private String formatTime(long timeInSeconds) {
        long tage = timeInSeconds / 86400;
        timeInSeconds %= 86400;

        long stunden = timeInSeconds / 3600;
        timeInSeconds %= 3600;

        long minuten = timeInSeconds / 60;
        long sekunden = timeInSeconds % 60;

        // The leading space separates the result from the message text it is appended to; unit
        // words come from MessageUtils.
        return String.format(" %d %s %d %s %d %s %d %s",
                tage, MessageUtils.getMessage("days"),
                stunden, MessageUtils.getMessage("hours"),
                minuten, MessageUtils.getMessage("minutes"),
                sekunden, MessageUtils.getMessage("seconds"));
    }

    private void reloadConfig() {
        playtimeConfig = YamlConfiguration.loadConfiguration(playtimeFile);
    }

    /**
     * Prefers the online player's current name and falls back to the offline record, whose name
     * can be null.
     */
    private String getPlayerName(String uuid) {
        // Every key in the file must be a UUID string, since UUID.fromString throws on anything
        // else.
        UUID playerUUID = UUID.fromString(uuid);
        Player player = Bukkit.getPlayer(playerUUID);
        if (player != null) {
            return player.getName();
        } else {
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(playerUUID);
            return offlinePlayer.getName();
        }
    }
}
