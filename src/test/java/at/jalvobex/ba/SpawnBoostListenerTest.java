/*
 * Drives SpawnBoostListener with move and jump console lines. It checks that flight is allowed
 * near spawn, that a double jump becomes a boosted glide kept in the air and ended on landing, and
 * that creative players and positions outside spawnradius are left alone.
 */
package at.jalvobex.ba;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SpawnBoostListenerTest extends ServerTest {

    @Test
    void doubleJumpAtSpawnGlidesWithTheBoostUntilLanding() throws Exception {
        start();
        run("join alice", "move alice 3 64 4 90 -45");
        assertTrue(out().contains("[alice] allow flight: true"));
        run("jump alice");
        // Yaw 90 and pitch -45 give a direction of about (-0.71, 0.71, 0), and the default boost
        // of 2 makes (-1.41, 1.41, 0.00); plugin log lines are removed before comparing.
        assertEquals("[alice] allow flight: false\n[alice] gliding: true\n[alice] velocity: -1.41 1.41 0.00\n", out().replaceAll("\\[SMPAddons].*\n", ""));
        run("move alice 20 80 10 air");
        ticks(5);
        // While in the air, the glide must not be ended or toggled.
        assertFalse(out().contains("gliding"));
        run("move alice 30 64 10");
        assertTrue(out().contains("[alice] gliding: false"));
        ticks(5);
        assertFalse(out().contains("gliding"));
    }

    @Test
    void flightOnlyAtSpawnForSurvivalPlayersWithSettingsReadEachTime() throws Exception {
        start();
        // x 60 is expected to lie outside the default radius of 50, so flight is never allowed and
        // the jump fires nothing.
        run("join alice", "move alice 60 64 0", "jump alice");
        String printed = out();
        assertFalse(printed.contains("[alice] allow flight") || printed.contains("gliding"));
        run("gamemode creative alice", "move alice 2 64 0", "move alice 60 64 0", "jump alice");
        // In creative mode the listener returns at once, so the moves and the jump add no flight
        // or gliding lines beyond the one after the game mode change.
        assertEquals("[alice] game mode: CREATIVE\n[alice] allow flight: true\n", out().replaceAll("\\[SMPAddons].*\n", ""));
        run("gamemode survival alice");
        // The larger radius is set in memory only, and the shift click then raises multiplyvalue
        // from 2 to 3.
        plugin.getConfig().set("spawnradius", 100);
        run("alice /smpaddonsconfig", "click alice 11 shift", "move alice 60 64 0 0 -30");
        assertTrue(out().contains("[alice] allow flight: true"));
        run("jump alice");
        // Yaw 0 and pitch -30 give a direction of (-0, 0.5, 0.87), and times 3 that is (-0.00,
        // 1.50, 2.60); the minus sign comes from -sin(0).
        assertTrue(out().contains("[alice] velocity: -0.00 1.50 2.60"));
    }
}
