// Stand-in for the Paper server API: an item's display name and lore.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * A concrete class in this stub, unlike Paper, where ItemMeta is an interface obtained from an
 * item or the item factory.
 */
public class ItemMeta {
    private String displayName;
    private List<String> lore = new ArrayList<>();

    public ItemMeta() {
    }

    public ItemMeta(ItemMeta other) {
        displayName = other.displayName;
        lore = new ArrayList<>(other.lore);
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? new ArrayList<>() : new ArrayList<>(lore);
    }

    @Override
    public String toString() {
        List<String> lines = new ArrayList<>();
        lines.add(displayName);
        lines.addAll(lore);
        return String.join(" | ", lines);
    }
}
