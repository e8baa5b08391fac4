/*
 * Checks that time online is written to playtime.yml under the player's UUID on quit, and that
 * /playtime shows your own total and rank, the top ten, all entries and a named player. The second
 * test writes playtime.yml by hand to set known totals. It then covers a ranking past ten, unknown
 * names, too many arguments and the disabled setting.
 */
package at.jalvobex.ba;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class PlaytimeTest extends ServerTest {

    @Test
    void timeOnlineIsSavedAndShownWithRanks() throws Exception {
        start();
        run("join alice");
        // A 1.1 s stay may be stored as 1 or 2 seconds depending on where the second boundaries
        // fall, and the assertion allows both.
        Thread.sleep(1100);
        run("quit alice");
        long stayed = file("playtime.yml").getLong(uuid("alice"));
        assertTrue(stayed == 1 || stayed == 2, "stayed " + stayed);
        run("join bob", "quit bob", "join alice");
        out();
        // The ranking lines show the same time after §7, so substring(2) drops the leading §6.
        String aliceTime = "§6 0 days 0 hours 0 minutes " + stayed + " seconds";
        run("alice /playtime");
        String printed = out();
        assertTrue(printed.contains("[alice] chat: §7Your total playtime:" + aliceTime + "."));
        assertTrue(printed.contains("[alice] chat: §7Your rank: §61§7."));
        String ranking = "[alice] chat: 1. alice: §7" + aliceTime.substring(2) + "\n[alice] chat: 2. bob: §7 0 days 0 hours 0 minutes 0 seconds\n";
        run("alice /playtime top");
        // A sound line is expected right after the last entry, so nothing else is printed between
        // them.
        assertTrue(out().contains("[alice] chat: §6The 10 highest playtimes:\n" + ranking + "[alice] sound"));
        run("alice /playtime all");
        assertTrue(out().contains("[alice] chat: §6All playtimes:\n" + ranking));
        run("alice /playtime bob");
        assertTrue(out().contains("[alice] chat: §7Total playtime of bob: 0 days 0 hours 0 minutes 0 seconds."));
    }

    @Test
    void playtimeRulesAndErrors() throws Exception {
        start();
        StringBuilder times = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            run("join p" + i, "quit p" + i);
            // The totals are 100 to 111 seconds: p11's 111 s is 1 minute 51 seconds and ranks
            // first, and p2 (102) is tenth, since 111 − 102 + 1 = 10.
            times.append(uuid("p" + i)).append(": ").append(100 + i).append('\n');
        }
        // Written after the joins and quits, so these totals replace what the quits saved; alice
        // has no entry, so her rank is expected as -1.
        Files.writeString(DATA.resolve("playtime.yml"), times);
        run("join alice", "alice /playtime");
        assertTrue(out().contains("[alice] chat: §7Your rank: §6-1§7."));
        run("alice /playtime top");
        String printed = out();
        assertTrue(printed.contains("[alice] chat: 1. p11: §7 0 days 0 hours 1 minutes 51 seconds"));
        assertTrue(printed.contains("[alice] chat: 10. p2: "));
        // Only ten entries are listed, so no line starts with 11.
        assertFalse(printed.contains("11. "));
        run("alice /playtime nobody");
        assertTrue(out().contains("[alice] chat: §cThis player was not found."));
        run("alice /playtime p1 p2");
        assertTrue(out().contains("[alice] chat: /playtime [top|all|<player>]"));

        // Turns the setting off in the shipped config, and start() restarts the plugin with it.
        configure("playtimenabled: true", "playtimenabled: false");
        start();
        run("join alice", "alice /playtime");
        assertTrue(out().contains("[alice] chat: §cPlaytime is disabled on this server."));
    }
}
