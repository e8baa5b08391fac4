// Stand-in for the Paper server API: something in a world; SMPAddons only asks whether it is a player.
package org.bukkit.entity;

public interface Entity {
}
