// Stand-in for the Paper server API: a player clicks a slot of the inventory open to them.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final HumanEntity whoClicked;
    private final int slot;
    private final boolean rightClick, shiftClick;

    public InventoryClickEvent(InventoryView view, HumanEntity whoClicked, int slot, boolean rightClick, boolean shiftClick) {
        this.view = view;
        this.whoClicked = whoClicked;
        this.slot = slot;
        this.rightClick = rightClick;
        this.shiftClick = shiftClick;
    }

    public InventoryView getView() {
        return view;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public ItemStack getCurrentItem() {
        return view.getTopInventory().getItem(slot);
    }

    /**
     * Every click that is not a right click counts as left in this stub, while in Paper a middle
     * click or number-key press is neither.
     */
    public boolean isLeftClick() {
        return !rightClick;
    }

    public boolean isRightClick() {
        return rightClick;
    }

    public boolean isShiftClick() {
        return shiftClick;
    }
}
