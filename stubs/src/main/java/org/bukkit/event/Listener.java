// Stand-in for the Paper server API: a class whose @EventHandler methods get events.
package org.bukkit.event;

public interface Listener {
}
