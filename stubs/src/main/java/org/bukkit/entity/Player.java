// Stand-in for the Paper server API: an online player. What the player would see, hear or feel prints one line naming them.
package org.bukkit.entity;

import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

public class Player implements HumanEntity, OfflinePlayer, CommandSender {
    private final String name;
    private final UUID uniqueId;
    private final PlayerInventory inventory = new PlayerInventory();
    private InventoryView openInventory = new InventoryView(inventory, "Crafting");
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean op, onGround = true, allowFlight, gliding;
    private String displayName, playerListName;

    public Player(String name, UUID uniqueId, Location location) {
        this.name = name;
        this.uniqueId = uniqueId;
        this.location = location;
        this.displayName = name;
        this.playerListName = name;
    }

    private void show(String what) {
        System.out.println("[" + name + "] " + what);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean value) {
        op = value;
    }

    // Every permission that SMPAddons checks defaults to op.
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        show("chat: " + message);
    }

    // A player who left, or joined again as a new Player, is no longer online.
    public boolean isOnline() {
        return Bukkit.getServer().getPlayer(uniqueId) == this;
    }

    public void sendActionBar(String message) {
        show("action bar: " + message);
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            show(position.name().toLowerCase().replace('_', ' ') + ": " + BaseComponent.toLegacyText(components));
        }
    }

    /**
     * The location, volume and pitch are ignored here; a server plays the sound at that location
     * with that volume and pitch.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        show("sound: " + sound);
    }

    public Location getLocation() {
        return location.clone();
    }

    // For the console: where the player moved to.
    public void setLocation(Location location) {
        this.location = location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Unlike Bukkit, no PlayerTeleportEvent is fired, so the teleport cannot be cancelled and
     * always returns true.
     */
    public boolean teleport(Location location) {
        setLocation(location);
        show("teleported to " + location);
        return true;
    }

    public boolean isOnGround() {
        return onGround;
    }

    // For the console: whether the player stands on the ground.
    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    // Creative and spectator players may fly, the others not, as the game sets it.
    public void setGameMode(GameMode mode) {
        // No PlayerGameModeChangeEvent is fired here, unlike Bukkit.
        gameMode = mode;
        show("game mode: " + mode);
        setAllowFlight(mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR);
    }

    public boolean getAllowFlight() {
        return allowFlight;
    }

    public void setAllowFlight(boolean flight) {
        if (flight != allowFlight) {
            show("allow flight: " + flight);
        }
        allowFlight = flight;
    }

    public boolean isGliding() {
        return gliding;
    }

    public void setGliding(boolean gliding) {
        if (gliding != this.gliding) {
            show("gliding: " + gliding);
        }
        this.gliding = gliding;
    }

    /**
     * The player is not moved here; the velocity is only printed.
     */
    public void setVelocity(Vector velocity) {
        show("velocity: " + velocity);
    }

    /**
     * No effects are kept in this stub, so nothing is cleared and the result is always false,
     * while Paper reports whether any were removed.
     */
    public boolean clearActivePotionEffects() {
        return false;
    }

    public void setDisplayName(String name) {
        if (!name.equals(displayName)) {
            show("display name: " + name);
        }
        displayName = name;
    }

    public String getPlayerListName() {
        return playerListName;
    }

    public void setPlayerListName(String name) {
        if (!name.equals(playerListName)) {
            show("list name: " + name);
        }
        playerListName = name;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /**
     * Does nothing here; a server resends the inventory to the client.
     */
    public void updateInventory() {
    }

    public InventoryView getOpenInventory() {
        return openInventory;
    }

    public InventoryView openInventory(Inventory top) {
        openInventory = new InventoryView(top, top.getTitle());
        show("inventory opened: " + top.getTitle());
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item != null && item.getType() != Material.AIR) {
                show("  slot " + slot + ": " + item);
            }
        }
        return openInventory;
    }
}
