/*
 * Lets players set a coloured tag shown in brackets before their name, in both the display name
 * and the tab list, and keeps it applied. Tags are stored per player UUID in status.yml, held in
 * memory in statusConfig and saved after every change, while a repeating task reapplies the stored
 * tag to all online players. The command reads the statusenabled flag and the maximum length from
 * its own copy of config.yml. It translates & colour codes and &#rrggbb hex codes, then validates
 * the text with colours stripped before storing it. Tab completion offers the subcommands and
 * colour code prefixes.
 */
package at.jalvobex.ba.commands;

import at.jalvobex.ba.utils.MessageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Status implements CommandExecutor, TabCompleter {

    /**
     * Resolved against the server's working directory, unlike pluginConfigFile, which uses the
     * plugin data folder.
     */
    private final File statusFile;
    private final YamlConfiguration statusConfig;
    private final File pluginConfigFile;
    /**
     * Read from disk once, in the constructor. Later writes to config.yml, such as those made by
     * the settings menu, are not seen through this field.
     */
    private final YamlConfiguration pluginConfig;

    /**
     * Used both when writing a new config.yml and as the fallback when the key is missing.
     */
    private final static int default_status_max_length = 20;

    public Status(JavaPlugin plugin) {
        statusFile = new File("plugins/SMPAddons/status.yml");
        // Loading a file that does not exist yields an empty configuration, so the empty file can
        // be created afterwards to give later saves a target.
        statusConfig = YamlConfiguration.loadConfiguration(statusFile);

        if (!statusFile.exists()) {
            try {
                // createNewFile needs the parent folder to exist. If it does not, the exception is
                // printed and the constructor carries on with the empty configuration.
                statusFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        pluginConfigFile = new File(plugin.getDataFolder(), "config.yml");
        pluginConfig = YamlConfiguration.loadConfiguration(pluginConfigFile);

        // Defaults are written only when config.yml is missing, so an existing file is never
        // changed here.
        if (!pluginConfigFile.exists()) {
            try {
                pluginConfigFile.createNewFile();
                pluginConfig.set("statusenabled", true);
                pluginConfig.set("maximalstatuslength", default_status_max_length);
                pluginConfig.save(pluginConfigFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Runs on the main thread from the first tick and then every 60 ticks, which is 3 seconds
        // at 20 ticks per second. Any display or list name set elsewhere is therefore overwritten
        // with the stored tag within that time.
        Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                loadStatus(player);
            }
        }, 0L, 60L);

        reloadConfigurations();
    }

    private void reloadConfigurations() {
        // The loaded configurations are discarded; the fields keep their current contents.
        YamlConfiguration.loadConfiguration(statusFile);
        YamlConfiguration.loadConfiguration(pluginConfigFile);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(MessageUtils.getMessage("command_only_for_players"));
            return true;
        }

        Player player = (Player) sender;

        // The flag is checked before the command name, so while it is off every command routed
        // here gets only the disabled message.
        boolean statusEnabled = pluginConfig.getBoolean("statusenabled", true);
        if (!statusEnabled) {
            player.sendMessage(ChatColor.RED + MessageUtils.getMessage("status_disabled"));
            return true;
        }

        if (cmd.getName().equalsIgnoreCase("status")) {

            if (args.length == 0) {
                player.sendMessage(ChatColor.GRAY + MessageUtils.getMessage("status_usage"));
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_DIDGERIDOO, 1.0f, 1.0f);
                return true;
            }

            if (args[0].equalsIgnoreCase("reset")) {

                resetStatus(player);
                return true;

            } else if (args[0].equalsIgnoreCase("set")) {

                if (args.length < 2) {
                    player.sendMessage(ChatColor.RED + MessageUtils.getMessage("provide_status"));
                    return true;
                }

                // Everything after "set" is joined with single spaces, so "/status set Big Boss"
                // stores "Big Boss".
                String roleName = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                // & codes are translated first. "&#" is not a colour code, so it survives for
                // parseHexColor.
                roleName = ChatColor.translateAlternateColorCodes('&', roleName);
                roleName = parseHexColor(roleName);

                // Length and content are checked on the text without colour codes, e.g. "&c&lHero"
                // counts as 4 characters.
                String strippedRoleName = ChatColor.stripColor(roleName);

                int maxStatusLength = pluginConfig.getInt("maximalstatuslength", default_status_max_length);
                if (strippedRoleName.length() > maxStatusLength) {
                    player.sendMessage(ChatColor.RED + MessageUtils.getMessage("status_max_length")
                            .replace("{maxLength}", String.valueOf(maxStatusLength)));
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_DIDGERIDOO, 1.0f, 1.0f);
                    return true;
                }

                // Rejects tags made only of symbols or spaces, e.g. "★ ★" is refused. Letters
                // outside A to Z, such as accented ones, do not count.
                if (!containsLetterOrNumber(strippedRoleName)) {
                    player.sendMessage(ChatColor.RED + MessageUtils.getMessage("status_must_contain_letter_or_number"));
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_DIDGERIDOO, 1.0f, 1.0f);
                    return true;
                }

                setStatus(player, roleName);
                return true;

            } else {
                player.sendMessage(ChatColor.RED + MessageUtils.getMessage("invalid_subcommand"));
                return true;
            }
        }

        // Returned only when the command name is not status, which makes Bukkit show the command's
        // usage message.
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        // Only the first two arguments get suggestions; the empty list returned for later ones
        // shows none.
        if (args.length == 1) {
            completions.add("set");
            completions.add("reset");
        } else if (args.length == 2 && args[0].equalsIgnoreCase("set")) {
            completions.add("&0");
            completions.add("&1");
            completions.add("&2");
            completions.add("&3");
            completions.add("&4");
            completions.add("&5");
            completions.add("&6");
            completions.add("&7");
            completions.add("&8");
            completions.add("&9");
            completions.add("&a");
            completions.add("&b");
            completions.add("&c");
            completions.add("&d");
            completions.add("&e");
            completions.add("&f");
            // "&#" prompts the six-digit hex form handled by parseHexColor.
            completions.add("&#");
        }

        return completions;
    }

    private boolean containsLetterOrNumber(String text) {
        // Only ASCII letters and digits match, and a single one is enough.
        Pattern pattern = Pattern.compile("[a-zA-Z0-9]");
        Matcher matcher = pattern.matcher(text);
        return matcher.find();
    }

    public void loadStatus(Player player) {
        // A missing key gives null, which is handled like an empty tag below.
        String roleName = statusConfig.getString("PlayerList." + player.getUniqueId().toString() + ".Status");
        if (roleName != null && !roleName.isEmpty()) {
            // The tag is framed by white brackets, and RESET clears its colours before the
            // player's name is appended.
            String displayName = ChatColor.WHITE + "[" + roleName + ChatColor.WHITE + "] " + ChatColor.RESET + player.getName();
            player.setDisplayName(displayName);
            player.setPlayerListName(displayName);
        } else {
            player.setDisplayName(player.getName());
            player.setPlayerListName(player.getName());
        }
    }

    private void setStatus(Player player, String roleName) {
        // Saved immediately so the tag survives a restart. If the save fails, the exception is
        // printed and the in-memory value stays set.
        statusConfig.set("PlayerList." + player.getUniqueId().toString() + ".Status", roleName);
        try {
            statusConfig.save(statusFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (roleName != null && !roleName.isEmpty()) {
            // The display name puts WHITE before the player's name, while the list name below uses
            // RESET, so the name is styled differently in the two places.
            String displayName = ChatColor.WHITE + "[" + roleName + ChatColor.WHITE + "] " + ChatColor.WHITE + player.getName();
            player.setDisplayName(displayName);
            player.setPlayerListName(ChatColor.WHITE + "[" + roleName + ChatColor.WHITE + "] " + ChatColor.RESET + player.getName());
            String message = MessageUtils.getMessage("status_set")
                    .replace("{roleName}", ChatColor.WHITE + "[" + roleName + ChatColor.WHITE + "]")
                    .replace("{playerName}", player.getName());
            player.sendMessage(ChatColor.GREEN + message);
        } else {
            // A null or empty tag clears the entry through resetStatus. That method sends its own
            // message and sound, after which the pling below plays again.
            resetStatus(player);
        }
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.0f);
    }

    private void resetStatus(Player player) {
        // Setting the path to null removes the key, so loadStatus then restores the plain name.
        statusConfig.set("PlayerList." + player.getUniqueId().toString() + ".Status", null);
        try {
            statusConfig.save(statusFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String displayName = player.getName();
        player.setDisplayName(displayName);
        player.setPlayerListName(displayName);
        player.sendMessage(ChatColor.RED + MessageUtils.getMessage("status_reset"));
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.0f);
    }

    private String parseHexColor(String message) {
        // Matches &, #, and exactly six hex digits; a shorter code such as "&#ff00" stays as
        // literal text.
        Pattern pattern = Pattern.compile("&#[a-fA-F0-9]{6}");
        Matcher matcher = pattern.matcher(message);
        StringBuffer buffer = new StringBuffer(message.length() + 32);

        while (matcher.find()) {
            String group = matcher.group();
            // substring(1) drops the &, so ChatColor.of receives "#rrggbb" and returns that
            // colour's code text.
            matcher.appendReplacement(buffer, net.md_5.bungee.api.ChatColor.of(group.substring(1)).toString());
        }

        matcher.appendTail(buffer);
        return buffer.toString();
    }
}
