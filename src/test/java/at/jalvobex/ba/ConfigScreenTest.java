/*
 * Drives the /smpaddonsconfig inventory screen with clicks and reads config.yml back after each
 * one. Slot 10 and slots 13 to 16 flip boolean settings, slot 11 steps multiplyvalue and slot 12
 * steps maximalstatuslength according to right and shift, and slot 18 reloads the plugin. The
 * second test checks a click with no screen open and the floor of zero for both values.
 */
package at.jalvobex.ba;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class ConfigScreenTest extends ServerTest {

    @Test
    void clicksChangeConfigYmlAndReloadRestartsThePlugin() throws Exception {
        start();
        run("join alice", "alice /smpaddonsconfig");
        assertTrue(out().contains("[alice] inventory opened: §8SMP Addons config\n[alice]   slot 10: PAPER x1 §bMOTD enabled | §eClick to disable\n"));
        assertEquals(27, server.getPlayerExact("alice").getOpenInventory().getTopInventory().getSize());
        run("click alice 10", "click alice 13", "click alice 14", "click alice 15", "click alice 16");
        YamlConfiguration config = file("config.yml");
        assertFalse(config.getBoolean("motdenabled") || config.getBoolean("statusenabled") || config.getBoolean("playtimenabled"));
        assertTrue(config.getBoolean("claimshopenabled") && config.getBoolean("secondshopactive"));
        // spawnradius keeps its shipped 50, so none of the five clicked slots changes it.
        assertEquals(50, config.getInt("spawnradius"));
        String[] clicks = {"click alice 11", "click alice 11 right", "click alice 11 shift", "click alice 11 right shift"};
        // From 2: a left click adds 0.1 (2.1), right takes 0.1 (2.0), shift adds 1 (3.0) and right
        // shift takes 1 (2.0); 1e-9 absorbs floating-point rounding.
        double[] values = {2.1, 2.0, 3.0, 2.0};
        for (int i = 0; i < clicks.length; i++) {
            run(clicks[i]);
            assertEquals(values[i], file("config.yml").getDouble("multiplyvalue"), 1e-9, clicks[i]);
        }
        run("click alice 12");
        // A left click adds 1 to the default 20, and a right click takes it back.
        assertEquals(21, file("config.yml").getInt("maximalstatuslength"));
        run("click alice 12 right");
        assertEquals(20, file("config.yml").getInt("maximalstatuslength"));
        out();
        run("click alice 18");
        // An empty run() only gives the server one more tick before the output is read.
        run();
        String printed = out();
        assertTrue(printed.contains("[alice] sound: ENTITY_PLAYER_LEVELUP"));
        assertTrue(printed.indexOf("SMPAddons has been started.") > printed.indexOf("SMPAddons has been stopped."));
        // The restarted plugin reads the MOTD as off, as set by the slot 10 click.
        assertTrue(printed.contains("MOTD setting is disabled."));
    }

    @Test
    void clicksElsewhereAreLeftAloneAndValuesStayAtLeastZero() throws Exception {
        configure("multiplyvalue: 2", "multiplyvalue: 0.5", "maximalstatuslength: 20", "maximalstatuslength: 0");
        start();
        // No screen is open yet, so this click must neither play a sound nor change motdenabled.
        run("join alice", "click alice 10");
        assertFalse(out().contains("sound"));
        assertTrue(file("config.yml").getBoolean("motdenabled"));
        // From 0.5 a right shift click would reach -0.5, and from 0 a right click would reach -1;
        // both are expected to stay 0.
        run("alice /smpaddonsconfig", "click alice 11 right shift", "click alice 12 right");
        assertEquals(0.0, file("config.yml").getDouble("multiplyvalue"));
        assertEquals(0, file("config.yml").getInt("maximalstatuslength"));
    }
}
