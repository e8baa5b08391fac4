/*
 * Runs the plugin's commands as a player and as the console would. It covers the /tpsbar
 * action-bar toggle, /smpaddons info and reload with their permission checks, and tab completion
 * for /status, /playtime and /smpaddons. out() empties the buffer each time it is called, so each
 * assertion sees only what happened since the previous call.
 */
package at.jalvobex.ba;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CommandsTest extends ServerTest {

    @Test
    void tpsBarShowsThreeTpsValuesEachSecondUntilCalledAgain() throws Exception {
        start();
        run("join alice", "alice /tpsbar");
        assertTrue(out().contains("[alice] chat: §eThe TPS bar has been activated."));
        ticks(40);
        String printed = out();
        // 40 ticks at 20 a second are two seconds, so two action-bar lines are expected; split
        // with limit -1 keeps empty trailing pieces, so pieces minus one is the exact count of
        // matches.
        assertEquals(2, printed.split("action bar: ", -1).length - 1);
        assertTrue(printed.contains("[alice] action bar: §8[§6⚡§8] §e1min: §a20.0 §8|  §8[§6⚡§8] §e5min: §a20.0 §8|  §8[§6⚡§8] §e15min: §a20.0\n"));
        run("alice /tpsbar");
        assertTrue(out().contains("[alice] action bar: §eThe TPS bar has been disabled."));
        ticks(40);
        // Once the bar is off, two more seconds of ticks must print no action bar at all.
        assertFalse(out().contains("action bar"));
        // A line that starts with / is run by the console sender, which /tpsbar refuses.
        run("/tpsbar");
        assertTrue(out().contains("[console] This command is only for players."));
    }

    @Test
    void smpaddonsInfoShowsTheVersionAndReloadRestartsThePlugin() throws Exception {
        start();
        // op comes before join so alice passes the permission check that bob fails in the next
        // test.
        run("op alice", "join alice", "alice /smpaddons info");
        String printed = out();
        assertTrue(printed.contains("[alice] chat: §x§f§f§d§f§0§0§lS§x§f§f§d§7§0§0§lM"));
        assertTrue(printed.contains("[alice] chat: §6Version: 1.4.1"));
        run("alice /smpaddons reload");
        printed = out();
        int stopped = printed.indexOf("INFO: SMPAddons has been stopped.");
        int started = printed.indexOf("INFO: SMPAddons has been started.");
        // The order of the three indexes shows that reload stops the plugin, starts it again and
        // only then confirms in chat; printed is the failure message.
        assertTrue(stopped >= 0 && started > stopped && printed.indexOf("[alice] chat: §aSMPAddons has been reloaded.") > started, printed);
    }

    @Test
    void smpaddonsRefusesUnknownCallsAndPlayersWithoutPermission() throws Exception {
        start();
        run("join bob", "bob /smpaddons", "bob /smpaddons help");
        // A bare /smpaddons and an unknown subcommand both count as invalid, so two matches are
        // expected.
        assertEquals(2, out().split("\\[bob\\] chat: §cInvalid subcommand\\.", -1).length - 1);
        run("bob /smpaddons info", "bob /smpaddons reload");
        String printed = out();
        assertEquals(2, printed.split("\\[bob\\] chat: §cYou don't have permission to do this\\.", -1).length - 1);
        // A refused reload must not stop the plugin.
        assertFalse(printed.contains("stopped"));
        run("/smpaddons reload");
        printed = out();
        assertTrue(printed.contains("SMPAddons has been stopped.") && printed.contains("[console] §aSMPAddons has been reloaded."));
    }

    @Test
    void tabCompletionOffersSubcommandsColoursAndNames() throws Exception {
        start();
        run("join alice");
        // Discards the join output so the completions can be compared exactly.
        out();
        // A trailing space asks for the next argument; "T" is expected to match only "top", so the
        // filter ignores case and drops all, <PlayerName> and alice.
        run("tab alice /status ", "tab alice /status set ", "tab alice /playtime ", "tab alice /playtime T", "tab alice /smpaddons ");
        assertEquals(String.join("\n", "[alice] completions: set, reset",
                "[alice] completions: &0, &1, &2, &3, &4, &5, &6, &7, &8, &9, &a, &b, &c, &d, &e, &f, &#",
                "[alice] completions: top, all, <PlayerName>, alice",
                "[alice] completions: top",
                "[alice] completions: reload, info", ""), out());
    }
}
