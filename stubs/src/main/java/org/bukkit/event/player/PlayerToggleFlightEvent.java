// Stand-in for the Paper server API: a player who may fly double-jumps to start flying.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerToggleFlightEvent extends PlayerEvent implements Cancellable {
    public PlayerToggleFlightEvent(Player player) {
        super(player);
    }
}
