/*
 * Checks what happens when the plugin starts: the files it writes to its data folder, the MOTD it
 * takes from config.yml, the update of an older config, the choice of message language and the
 * Modrinth update check. The update-check test uses the HTTPS handler in ServerTest and sets
 * modrinthAnswer and modrinthDelay before each start() to pick the answer and its timing.
 */
package at.jalvobex.ba;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class StartupTest extends ServerTest {

    @Test
    void startUpWritesItsFilesSetsTheMotdAndReachesEachCommand() throws Exception {
        start();
        assertTrue(Files.exists(DATA.resolve("languages.yml")) && Files.exists(DATA.resolve("config.yml")));
        assertTrue(out().contains("[SMPAddons] INFO: SMPAddons has been started."));
        assertEquals("Welcome to our SMP server!\nHave fun and play fair.", server.getMotd());
        for (String command : List.of("tpsbar", "status", "playtime", "claimshop", "smpaddons", "smpaddonsconfig")) {
            run("/" + command);
            // From the console, each command must answer with either the players-only refusal or
            // the invalid-subcommand text, which shows that every command is registered; (?s) lets
            // .* cross newlines.
            assertTrue(out().matches("(?s)\\[console\\] (§c)?(This command is only for players|Invalid subcommand)\\..*"), command);
        }
    }

    @Test
    void motdWithOneLineIsTheErrorText() throws Exception {
        // Removing the second motd line from the shipped config leaves a single line, and the
        // plugin is expected to put this error text in the MOTD instead.
        configure("  - \"Have fun and play fair.\"\n", "");
        start();
        assertEquals("The motd in config.yml needs two lines.", server.getMotd());
    }

    @Test
    void olderConfigLosesObsoleteSettingsAndGainsNewOnes() throws Exception {
        // An old-style config holding settings the plugin no longer keeps (area, loginenabled,
        // parkour), plus statusenabled false, which must survive the update.
        Files.writeString(DATA.resolve("config.yml"), String.join("\n", "motdenabled: true", "motd:", "- one", "- two", "",
                "# This is the spawn area.", "area:", "  minX: -10", "  minY: 0", "  minZ: -10", "  maxX: 10", "  maxY: 99", "  maxZ: 10", "",
                "loginenabled: true", "", "# The Parkour must be in the spawn area.", "parkour:", "  parkourenabled: true", "  start:",
                "    world: world", "", "statusenabled: false", ""));
        // besttimes.yml is expected to be deleted at start.
        Files.writeString(DATA.resolve("besttimes.yml"), "someone: 1234\n");
        start();
        YamlConfiguration config = file("config.yml");
        assertFalse(config.contains("area") || config.contains("loginenabled") || config.contains("parkour"));
        assertEquals(50, config.getInt("spawnradius"));
        assertTrue(config.getBoolean("playtimenabled"));
        assertEquals("en", config.getString("language"));
        // The default of true makes this check fail if statusenabled had been dropped instead of
        // kept as false.
        assertFalse(config.getBoolean("statusenabled", true));
        // The two-line motd from the old config is kept, joined by a newline.
        assertEquals("one\ntwo", server.getMotd());
        assertFalse(Files.exists(DATA.resolve("besttimes.yml")));
    }

    @Test
    void germanMessagesComeFromTheDeSection() throws Exception {
        configure("language: en", "language: de");
        start();
        run("join alice", "alice /status");
        String printed = out();
        assertTrue(printed.contains("[SMPAddons] INFO: SMPAddons wurde gestartet."));
        assertTrue(printed.contains("[alice] chat: §7Verwendung: /status set <Status> oder /status reset"));
    }

    @Test
    void updateCheckTellsOnlineOpsOfANewerVersionOnly() throws Exception {
        // A newer 1.5.0 against the running 1.4.1 must be announced, and only to the op.
        modrinthAnswer = "[{\"game_versions\":[\"1.21\"],\"version_number\":\"1.5.0\",\"name\":\"SMPAddons\"}]";
        start();
        run("op admin", "join admin", "join guest");
        String printed = out();
        assertTrue(printed.contains("[admin] chat: §eA new version of SMPAddons is available!"));
        assertTrue(printed.contains("[admin] chat: §ePlease update from version 1.4.1 to version 1.5.0."));
        assertTrue(printed.contains("[admin] chat: §ahttps://modrinth.com/plugin/smpaddons/version/1.5.0"));
        // guest is not an op and gets no chat at all.
        assertFalse(printed.contains("[guest] chat:"));

        // The same version as the running one must give no notice.
        modrinthAnswer = modrinthAnswer.replace("1.5.0", "1.4.1");
        start();
        run("op admin", "join admin");
        printed = out();
        assertFalse(printed.contains("version") || printed.contains("WARNING"), printed);

        modrinthAnswer = null;
        start();
        run();
        // A null answer makes the handler throw, and the plugin is expected to log its message as
        // a warning.
        assertTrue(out().contains("[SMPAddons] WARNING: Could not check for updates: no network in tests"));

        modrinthAnswer = "[{\"version_number\":\"1.5.0\",\"name\":\"SMPAddons\"}]";
        // This answer has no game_versions field and still gives a notice, and the 2 s delay must
        // not block the tick.
        modrinthDelay = 2000;
        start();
        long begin = System.nanoTime();
        run("op admin", "join admin");
        // run() must return within a second, so the request runs off the tick thread; the next
        // out() waits for it to finish.
        assertTrue(System.nanoTime() - begin < 1_000_000_000L, "a slow Modrinth request held up the tick");
        assertTrue(out().contains("[admin] chat: §ePlease update from version 1.4.1 to version 1.5.0."));
    }
}
