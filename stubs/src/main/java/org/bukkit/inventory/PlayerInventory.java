// Stand-in for the Paper server API: a player's 36 storage slots, 4 armour slots and off hand.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
    public PlayerInventory() {
        super(41, "Crafting");
    }

    public ItemStack getChestplate() {
        return getItem(38);
    }
}
