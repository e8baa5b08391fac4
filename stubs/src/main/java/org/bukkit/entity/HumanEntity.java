// Stand-in for the Paper server API: a human in a world, such as the player who clicks an inventory.
package org.bukkit.entity;

public interface HumanEntity extends Entity {
}
