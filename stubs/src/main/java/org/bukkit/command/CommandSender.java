// Stand-in for the Paper server API: whoever types a command, a player or the console.
package org.bukkit.command;

import org.bukkit.permissions.ServerOperator;

public interface CommandSender extends ServerOperator {
    void sendMessage(String message);

    boolean hasPermission(String name);

    String getName();
}
