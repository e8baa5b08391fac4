// Stand-in for the Paper server API: something that happens on the server and is handed to listeners.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    // Used by the events that are Cancellable.
    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
