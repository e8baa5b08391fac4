/*
 * Builds a 27-slot chest menu that shows and edits plugin config values, and handles clicks in it.
 * openGUI reads each value from the plugin's config with a default, puts the current state into
 * the item's display name, and places the item in a fixed slot. onInventoryClick recognises the
 * menu by its title and the clicked setting by that same display name, so the labels built in
 * openGUI and the strings compared in the handler must stay identical. Each change is written to
 * the config and saved to disk, and the menu is rebuilt by calling openGUI again so the labels
 * show the new value. The Reload item saves, then disables and re-enables the whole plugin.
 */
package at.jalvobex.ba.commands;

import at.jalvobex.ba.main;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SMPAddonsGUI implements CommandExecutor, Listener {

    /**
     * Owner of the config that every read and write in this class goes through.
     */
    private final main plugin;

    public SMPAddonsGUI(main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only players can have an inventory opened, so console or command-block senders get a
        // message and the command still reports success.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command is only for players.");
            return true;
        }

        Player player = (Player) sender;
        openGUI(player);
        // Arguments are ignored; any use of the command opens the menu.
        return true;
    }

    public void openGUI(Player player) {

        // No holder is given, so the menu is recognised later only by this title string. It must
        // match the one checked in onInventoryClick exactly, colour code included.
        Inventory gui = Bukkit.createInventory(null, 27, ChatColor.DARK_GRAY + "SMP Addons config");

        // Each default here must equal the default used when the same key is toggled in
        // onInventoryClick. Otherwise a missing key would be shown in one state but flipped from
        // the other.
        boolean motdEnabled = plugin.getConfig().getBoolean("motdenabled", true);
        ItemStack motdItem = new ItemStack(Material.PAPER);
        ItemMeta motdMeta = motdItem.getItemMeta();
        motdMeta.setDisplayName(ChatColor.AQUA + "MOTD " + (motdEnabled ? "enabled" : "disabled"));
        // The lore names the action a click will take, which is the opposite of the current state.
        motdMeta.setLore(Arrays.asList(ChatColor.YELLOW + "Click to " + (motdEnabled ? "disable" : "enable")));
        motdItem.setItemMeta(motdMeta);
        gui.setItem(10, motdItem);

        // Shown with one decimal place, e.g. a stored 2.25 displays as 2.3. The click handler
        // rounds to tenths before saving, so values changed through the menu display exactly.
        double multiplyValue = plugin.getConfig().getDouble("multiplyvalue", 2);
        ItemStack elytraItem = new ItemStack(Material.ELYTRA);
        ItemMeta elytraMeta = elytraItem.getItemMeta();
        elytraMeta.setDisplayName(ChatColor.AQUA + "Elytra Boost Strength: " + String.format("%.1f", multiplyValue));
        elytraMeta.setLore(Arrays.asList(
                ChatColor.YELLOW + "Left click to increase",
                ChatColor.YELLOW + "Right click to decrease",
                ChatColor.YELLOW + "Shift + Click to change by 1"
        ));
        elytraItem.setItemMeta(elytraMeta);
        gui.setItem(11, elytraItem);

        // The lore mentions only left and right clicks because this value has no shift step.
        int maxStatusLength = plugin.getConfig().getInt("maximalstatuslength", 20);
        ItemStack statusLengthItem = new ItemStack(Material.NAME_TAG);
        ItemMeta statusLengthMeta = statusLengthItem.getItemMeta();
        statusLengthMeta.setDisplayName(ChatColor.AQUA + "Max Status Length: " + maxStatusLength);
        statusLengthMeta.setLore(Arrays.asList(
                ChatColor.YELLOW + "Left click to increase",
                ChatColor.YELLOW + "Right click to decrease"
        ));
        statusLengthItem.setItemMeta(statusLengthMeta);
        gui.setItem(12, statusLengthItem);


        boolean statusEnabled = plugin.getConfig().getBoolean("statusenabled", true);
        ItemStack statusEnabledItem = new ItemStack(Material.REDSTONE_TORCH);
        ItemMeta statusEnabledMeta = statusEnabledItem.getItemMeta();
        statusEnabledMeta.setDisplayName(ChatColor.AQUA + "Status " + (statusEnabled ? "enabled" : "disabled"));
        statusEnabledMeta.setLore(Arrays.asList(ChatColor.YELLOW + "Click to " + (statusEnabled ? "disable" : "enable")));
        statusEnabledItem.setItemMeta(statusEnabledMeta);
        gui.setItem(13, statusEnabledItem);


        // Unlike the other toggles, Claimshop and Second Shop default to disabled when the key is
        // missing.
        boolean claimshopEnabled = plugin.getConfig().getBoolean("claimshopenabled", false);
        ItemStack claimshopItem = new ItemStack(Material.CHEST);
        ItemMeta claimshopMeta = claimshopItem.getItemMeta();
        claimshopMeta.setDisplayName(ChatColor.AQUA + "Claimshop " + (claimshopEnabled ? "enabled" : "disabled"));
        claimshopMeta.setLore(Arrays.asList(ChatColor.YELLOW + "Click to " + (claimshopEnabled ? "disable" : "enable")));
        claimshopItem.setItemMeta(claimshopMeta);
        gui.setItem(14, claimshopItem);

        // The key is spelled playtimenabled here and in the click handler, and both must change
        // together.
        boolean playtimeEnabled = plugin.getConfig().getBoolean("playtimenabled", true);
        ItemStack playtimeItem = new ItemStack(Material.CLOCK);
        ItemMeta playtimeMeta = playtimeItem.getItemMeta();
        playtimeMeta.setDisplayName(ChatColor.AQUA + "Playtime " + (playtimeEnabled ? "enabled" : "disabled"));
        playtimeMeta.setLore(Arrays.asList(ChatColor.YELLOW + "Click to " + (playtimeEnabled ? "disable" : "enable")));
        playtimeItem.setItemMeta(playtimeMeta);
        gui.setItem(15, playtimeItem);

        boolean secondShopActive = plugin.getConfig().getBoolean("secondshopactive", false);
        ItemStack secondShopItem = new ItemStack(Material.EMERALD);
        ItemMeta secondShopMeta = secondShopItem.getItemMeta();
        secondShopMeta.setDisplayName(ChatColor.AQUA + "Second Shop " + (secondShopActive ? "enabled" : "disabled"));
        secondShopMeta.setLore(Arrays.asList(ChatColor.YELLOW + "Click to " + (secondShopActive ? "disable" : "enable")));
        secondShopItem.setItemMeta(secondShopMeta);
        gui.setItem(16, secondShopItem);

        // Slot 18 starts the bottom row and leaves 19 to 26 empty. The click handler matches this
        // item by its "Reload" name.
        ItemStack saveItem = new ItemStack(Material.GREEN_WOOL);
        ItemMeta saveMeta = saveItem.getItemMeta();
        saveMeta.setDisplayName(ChatColor.GREEN + "Reload");
        saveItem.setItemMeta(saveMeta);
        gui.setItem(18, saveItem);

        // Opening a new inventory replaces whatever the player has open, which is how each click
        // refreshes the menu in place.
        player.openInventory(gui);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Every inventory click on the server reaches this handler, so any view not titled like
        // the menu is left untouched.
        if (!event.getView().getTitle().equals(ChatColor.DARK_GRAY + "SMP Addons config")) {
            return;
        }

        // Cancelling before any other check stops every click in the menu view from moving items,
        // including clicks on empty slots.
        event.setCancelled(true);
        Player player = (Player) event.getWhoClicked();
        ItemStack clickedItem = event.getCurrentItem();

        // Empty slots give null or an item without meta, and neither has a name to match.
        if (clickedItem == null || !clickedItem.hasItemMeta()) return;

        String itemName = clickedItem.getItemMeta().getDisplayName();

        // Any click type toggles a boolean setting. The current value is read with the same
        // default openGUI uses and written back inverted.
        if (itemName.equals(ChatColor.AQUA + "MOTD enabled") || itemName.equals(ChatColor.AQUA + "MOTD disabled")) {
            boolean motdEnabled = plugin.getConfig().getBoolean("motdenabled", true);
            plugin.getConfig().set("motdenabled", !motdEnabled);
            plugin.saveConfig();
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            openGUI(player);
        } else if (itemName.startsWith(ChatColor.AQUA + "Elytra Boost Strength: ")) {
            double multiplyValue = plugin.getConfig().getDouble("multiplyvalue", 2);

            // Shift-left adds 1 and shift-right subtracts 1, while plain left and right move by
            // 0.1. Other click types leave the value unchanged but still save and redraw.
            if (event.isShiftClick()) {
                if (event.isLeftClick()) {
                    multiplyValue += 1;
                } else if (event.isRightClick()) {
                    multiplyValue -= 1;
                }
            } else {
                if (event.isLeftClick()) {
                    multiplyValue += 0.1;
                } else if (event.isRightClick()) {
                    multiplyValue -= 0.1;
                }
            }

            // Rounding to tenths removes floating-point drift: 2.0 + 0.1 gives 2.1000000000000001,
            // times 10 rounds to 21, giving 2.1. The floor at 0 turns 0.0 - 0.1, which rounds to
            // -0.1, into 0.0.
            multiplyValue = Math.max(0, Math.round(multiplyValue * 10.0) / 10.0);

            plugin.getConfig().set("multiplyvalue", multiplyValue);
            plugin.saveConfig();
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            openGUI(player);
        } else if (itemName.startsWith(ChatColor.AQUA + "Max Status Length: ")) {
            int maxStatusLength = plugin.getConfig().getInt("maximalstatuslength", 20);

            if (event.isLeftClick()) {
                maxStatusLength++;
            } else if (event.isRightClick()) {
                maxStatusLength--;
            }

            // Right clicks stop at 0, but there is no upper bound, e.g. 20 becomes 21 on a left
            // click.
            maxStatusLength = Math.max(0, maxStatusLength);

            plugin.getConfig().set("maximalstatuslength", maxStatusLength);
            plugin.saveConfig();
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            openGUI(player);
        } else if (itemName.equals(ChatColor.AQUA + "Status enabled") || itemName.equals(ChatColor.AQUA + "Status disabled")) {
            boolean statusEnabled = plugin.getConfig().getBoolean("statusenabled", true);
            plugin.getConfig().set("statusenabled", !statusEnabled);
            plugin.saveConfig();
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            openGUI(player);
        } else if (itemName.equals(ChatColor.AQUA + "Claimshop enabled") || itemName.equals(ChatColor.AQUA + "Claimshop disabled")) {
            boolean claimshopEnabled = plugin.getConfig().getBoolean("claimshopenabled", false);
            plugin.getConfig().set("claimshopenabled", !claimshopEnabled);
            plugin.saveConfig();
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            openGUI(player);
        } else if (itemName.equals(ChatColor.AQUA + "Playtime enabled") || itemName.equals(ChatColor.AQUA + "Playtime disabled")) {
            boolean playtimeEnabled = plugin.getConfig().getBoolean("playtimenabled", true);
            plugin.getConfig().set("playtimenabled", !playtimeEnabled);
            plugin.saveConfig();
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            openGUI(player);
        } else if (itemName.equals(ChatColor.AQUA + "Second Shop enabled") || itemName.equals(ChatColor.AQUA + "Second Shop disabled")) {
            boolean secondShopActive = plugin.getConfig().getBoolean("secondshopactive", false);
            plugin.getConfig().set("secondshopactive", !secondShopActive);
            plugin.saveConfig();
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            openGUI(player);
        } else if (itemName.equals(ChatColor.GREEN + "Reload")) {
            // Writes the in-memory config to disk before the plugin is disabled and enabled again.
            plugin.saveConfig();
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);

            restartPlugin();
        }
    }

    /**
     * runTask defers the disable and enable to a later server tick. They therefore happen after
     * this click handler has returned, not while the plugin's own listener is still running.
     */
    private void restartPlugin() {
        Bukkit.getScheduler().runTask(plugin, () -> {
            Bukkit.getPluginManager().disablePlugin(plugin);
            Bukkit.getPluginManager().enablePlugin(plugin);
        });
    }
}
