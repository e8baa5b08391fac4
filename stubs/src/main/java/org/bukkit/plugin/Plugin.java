// Stand-in for the Paper server API: a plug-in as the server knows it.
package org.bukkit.plugin;

import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
    Server getServer();

    String getName();

    Logger getLogger();

    boolean isEnabled();
}
