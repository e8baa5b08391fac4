/*
 * Checks /status. A status given with & codes, including &#rrggbb hex, is turned into § codes,
 * shown in brackets before the display and list names, and saved under PlayerList.<uuid>.Status in
 * status.yml. It is applied again on rejoin and removed by reset. The second test covers the usage
 * text, missing, too long and letterless input, unknown subcommands and the disabled setting.
 */
package at.jalvobex.ba;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StatusTest extends ServerTest {

    @Test
    void statusWithColoursIsShownKeptAndPutBackOnRejoin() throws Exception {
        start();
        run("join alice", "alice /status set &6Builder &#ff8800X");
        // &6 becomes §6, and &#ff8800 becomes §x followed by each hex digit with its own §.
        String status = "§f[§6Builder §x§f§f§8§8§0§0X§f] ";
        String printed = out();
        assertTrue(printed.contains("[alice] display name: " + status + "§falice"));
        assertTrue(printed.contains("[alice] list name: " + status + "§ralice"));
        assertEquals("§6Builder §x§f§f§8§8§0§0X", file("status.yml").getString("PlayerList." + uuid("alice") + ".Status"));
        run("quit alice", "join alice");
        ticks(60);
        // After the rejoin the display name ends in §r before the name, not the §f shown right
        // after setting it.
        assertTrue(out().contains("[alice] display name: " + status + "§ralice"));
        run("alice /status reset");
        printed = out();
        assertTrue(printed.contains("[alice] display name: alice") && printed.contains("[alice] chat: §cYour status has been reset."));
        assertNull(file("status.yml").getString("PlayerList." + uuid("alice") + ".Status"));
    }

    @Test
    void statusRefusesBadInput() throws Exception {
        configure("maximalstatuslength: 20", "maximalstatuslength: 5");
        start();
        run("join alice", "alice /status");
        assertTrue(out().contains("[alice] chat: §7Usage: /status set <status> or /status reset"));
        run("alice /status set");
        assertTrue(out().contains("[alice] chat: §cPlease provide a status."));
        run("alice /status set Hello!");
        // "Hello!" has six characters, one over the limit of 5.
        assertTrue(out().contains("[alice] chat: §cYour status can have at most 5 characters."));
        run("alice /status set &a&lHello");
        // "&a&lHello" is nine characters but is accepted, so the colour codes don't count and only
        // the five letters of Hello do.
        assertTrue(out().contains("your status is now"));
        run("alice /status set !?!");
        assertTrue(out().contains("[alice] chat: §cYour status must contain a letter or a number."));
        run("alice /status clear");
        assertTrue(out().contains("[alice] chat: §cInvalid subcommand."));
        // None of the refused inputs replaced the last accepted status.
        assertEquals("§a§lHello", file("status.yml").getString("PlayerList." + uuid("alice") + ".Status"));

        configure("statusenabled: true", "statusenabled: false");
        start();
        run("join alice", "alice /status set Hi");
        assertTrue(out().contains("[alice] chat: §cStatus is disabled on this server."));
        // While the feature is off, the saved status stays unchanged.
        assertEquals("§a§lHello", file("status.yml").getString("PlayerList." + uuid("alice") + ".Status"));
    }
}
