/*
 * Lets a player claim up to two shops by paying diamonds through the claimshop command. The first
 * shop costs 64 diamonds and the second costs 128. Claim counts and shop entries per player name
 * live in two in-memory maps. These are loaded from claimedshops.yml at construction and written
 * back in full after each successful claim. Before any diamonds are counted and removed, the
 * command checks the enable switch, the argument count, the shop limit and the second-shop switch
 * from config.yml.
 */
package at.jalvobex.ba.commands;

import at.jalvobex.ba.utils.MessageUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ClaimShop implements CommandExecutor {

    /**
     * Both paths are relative, so they resolve against the server's working directory and not the
     * plugin's data folder.
     */
    private final File shopConfigFile = new File("plugins/SMPAddons/claimedshops.yml");
    private final File configFile = new File("plugins/SMPAddons/config.yml");
    private FileConfiguration shopConfig = YamlConfiguration.loadConfiguration(shopConfigFile);
    /**
     * Settings are read only when the object is built, so later edits to config.yml reach this
     * command only when a new ClaimShop is created.
     */
    private FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);

    /**
     * Maps a player name to the number of shops that player has claimed, and decides the price of
     * the next claim.
     */
    private final Map<String, Integer> claimedShops = new HashMap<>();
    /**
     * Maps a player name to entries of the form "<shopName> <timestamp>", in claim order.
     */
    private final Map<String, List<String>> shopNames = new HashMap<>();

    public ClaimShop() {
        // A newly created file has nothing to load, so both maps start empty.
        if (!shopConfigFile.exists()) {
            try {
                shopConfigFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            loadShopConfig();
        }

        if (!configFile.exists()) {
            try {
                configFile.createNewFile();
                // These defaults are written only when config.yml is missing: the command starts
                // enabled and the second shop starts disabled.
                config.set("secondshopactive", false);
                config.set("claimshopenabled", true);
                config.save(configFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            config = YamlConfiguration.loadConfiguration(configFile);
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(MessageUtils.getMessage("command_only_for_players"));
            return true;
        }

        Player player = (Player) sender;

        // Any other label falls through to return false, which lets Bukkit show the command's
        // usage text.
        if (label.equalsIgnoreCase("claimshop")) {
            if (!config.getBoolean("claimshopenabled")) {
                player.sendMessage(ChatColor.RED + MessageUtils.getMessage("claimshop_disabled"));
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_DIDGERIDOO, 1.0f, 1.0f);
                return true;
            }

            if (args.length != 1) {
                player.sendMessage(ChatColor.RED + MessageUtils.getMessage("specify_shop_name"));
                player.sendMessage(ChatColor.RED + "/claimshop <shopname>");
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_DIDGERIDOO, 1.0f, 1.0f);
                return true;
            }

            String shopName = args[0];
            // The price comes from the number of shops already owned: 0 owned costs 64 and 1 owned
            // costs 128, while 2 or more is refused just below.
            int currentShops = claimedShops.getOrDefault(player.getName(), 0);
            int requiredDiamonds = currentShops == 0 ? 64 : 128;
            // The diamonds are counted before the checks so the failure message can report how
            // many the player holds.
            int diamondsInInventory = countDiamonds(player);

            // The checks run in order (limit, then second-shop switch, then diamonds), so a
            // refused player is never charged.
            if (currentShops >= 2) {
                player.sendMessage(ChatColor.RED + MessageUtils.getMessage("max_shops_reached"));
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_DIDGERIDOO, 1.0f, 1.0f);
                return true;
            }

            if (currentShops == 1 && !config.getBoolean("secondshopactive")) {
                player.sendMessage(ChatColor.RED + MessageUtils.getMessage("second_shop_unavailable"));
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_DIDGERIDOO, 1.0f, 1.0f);
                return true;
            }

            // Example: a player owns one shop, the second shop is enabled and they hold 100
            // diamonds; 100 is less than 128, so nothing is removed and the message reports 128
            // and 100.
            if (hasEnoughDiamonds(player, requiredDiamonds)) {
                removeDiamonds(player, requiredDiamonds);
                player.sendMessage(ChatColor.GREEN + MessageUtils.getMessage("shop_claimed")
                        .replace("{diamonds}", String.valueOf(requiredDiamonds))
                        .replace("{shopName}", shopName));
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.0f);
                // The claim is recorded only after the diamonds are taken, and this call also
                // saves claimedshops.yml.
                updateClaimedShops(player, shopName);
            } else {
                player.sendMessage(ChatColor.GRAY + MessageUtils.getMessage("not_enough_diamonds")
                        .replace("{requiredDiamonds}", String.valueOf(requiredDiamonds))
                        .replace("{diamondsInInventory}", String.valueOf(diamondsInInventory)));
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_DIDGERIDOO, 1.0f, 1.0f);
            }

            return true;
        }

        return false;
    }

    /**
     * Adds up the amounts of every diamond stack in the inventory contents, skipping empty slots,
     * which are null.
     */
    private int countDiamonds(Player player) {
        int count = 0;
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.getType() == Material.DIAMOND) {
                count += item.getAmount();
            }
        }
        return count;
    }

    private boolean hasEnoughDiamonds(Player player, int amount) {
        return countDiamonds(player) >= amount;
    }

    /**
     * Empties diamond stacks slot by slot until one stack covers the rest, then lowers that stack
     * and stops. Example: with stacks of 40 and 64 and an amount of 64, the 40 is cleared (24
     * left) and the 64 becomes 40. Callers check hasEnoughDiamonds first.
     */
    private void removeDiamonds(Player player, int amount) {
        ItemStack[] inventoryContents = player.getInventory().getContents();
        int remainingAmount = amount;
        for (int i = 0; i < inventoryContents.length; i++) {
            ItemStack item = inventoryContents[i];
            if (item != null && item.getType() == Material.DIAMOND) {
                int stackAmount = item.getAmount();
                if (stackAmount >= remainingAmount) {
                    item.setAmount(stackAmount - remainingAmount);
                    player.getInventory().setItem(i, item);
                    break;
                } else {
                    remainingAmount -= stackAmount;
                    player.getInventory().setItem(i, new ItemStack(Material.AIR));
                }
            }
        }
        // Resends the changed inventory to the client.
        player.updateInventory();
    }

    /**
     * Each top-level key is a player name. A missing count reads as 0 and a missing shops list
     * reads as empty.
     */
    private void loadShopConfig() {
        for (String key : shopConfig.getKeys(false)) {
            claimedShops.put(key, shopConfig.getInt(key + ".count"));
            shopNames.put(key, shopConfig.getStringList(key + ".shops"));
        }
    }

    /**
     * Rewrites every player's entry from the maps, not only the one that changed, then saves the
     * whole file. A failed save is only printed, and the maps keep the new values.
     */
    private void saveShopConfig() {
        for (Map.Entry<String, Integer> entry : claimedShops.entrySet()) {
            shopConfig.set(entry.getKey() + ".count", entry.getValue());
            shopConfig.set(entry.getKey() + ".shops", shopNames.get(entry.getKey()));
        }
        try {
            shopConfig.save(shopConfigFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Increments the player's count, adds a "<shopName> <timestamp>" entry, then saves to disk at
     * once.
     */
    private void updateClaimedShops(Player player, String shopName) {
        int currentShops = claimedShops.getOrDefault(player.getName(), 0);
        claimedShops.put(player.getName(), currentShops + 1);

        List<String> shops = shopNames.getOrDefault(player.getName(), new ArrayList<>());
        // Every branch appends a new entry, except when the list has two entries and the second is
        // null; then that slot is filled instead.
        if (shops.size() == 1) {
            shops.add(shopName + " " + getCurrentTimestamp());
        } else if (shops.size() == 2 && shops.get(1) == null) {
            shops.set(1, shopName + " " + getCurrentTimestamp());
        } else {
            shops.add(shopName + " " + getCurrentTimestamp());
        }
        shopNames.put(player.getName(), shops);
        saveShopConfig();
    }

    /**
     * Formats the current time as hour:minute:second followed by day.month.year, in the JVM's
     * default time zone.
     */
    private String getCurrentTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy");
        return sdf.format(new Date());
    }
}
