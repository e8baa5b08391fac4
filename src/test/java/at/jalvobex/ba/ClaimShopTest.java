/*
 * Tests the /claimshop command through console lines. A first shop costs 64 diamonds and a second
 * costs 128, and each claim is saved in claimedshops.yml with a timestamp. The command is refused
 * when claiming is off, when diamonds are short, when a second shop is not active and when the
 * limit is reached. Each test rewrites config.yml before start() so the plugin starts with the
 * switched settings.
 */
package at.jalvobex.ba;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class ClaimShopTest extends ServerTest {

    /**
     * Adds up the DIAMOND amounts over every inventory slot and skips empty (null) slots, so
     * stacks split across slots count together.
     */
    private int diamonds(String name) {
        return Arrays.stream(server.getPlayerExact(name).getInventory().getContents()).filter(Objects::nonNull)
                .filter(item -> item.getType() == Material.DIAMOND).mapToInt(item -> item.getAmount()).sum();
    }

    @Test
    void claimingAShopTakesSixtyFourDiamondsAndSavesIt() throws Exception {
        configure("claimshopenabled: false", "claimshopenabled: true");
        start();
        run("join alice", "give alice DIAMOND 64", "alice /claimshop market");
        assertTrue(out().contains("[alice] chat: §aYou claimed the shop market for 64 diamonds."));
        assertEquals(0, diamonds("alice"));
        YamlConfiguration shops = file("claimedshops.yml");
        assertEquals(1, shops.getInt("alice.count"));
        // The saved entry is the shop name, then a hh:mm:ss time, then a dotted date of two, two
        // and four digits.
        assertTrue(shops.getStringList("alice.shops").get(0).matches("market \\d\\d:\\d\\d:\\d\\d \\d\\d\\.\\d\\d\\.\\d{4}"));
    }

    @Test
    void claimShopRules() throws Exception {
        configure("claimshopenabled: false", "claimshopenabled: true");
        start();
        run("join alice", "alice /claimshop");
        String printed = out();
        assertTrue(printed.contains("[alice] chat: §cPlease give the name of your shop.\n[alice] chat: §c/claimshop <shopname>"));
        run("give alice DIAMOND 10", "alice /claimshop first");
        assertTrue(out().contains("[alice] chat: §7You need 64 diamonds, but you only have 10."));
        // 10 + 190 = 200 diamonds; the first claim takes 64 and leaves 136, and the refused second
        // claim charges nothing.
        run("give alice DIAMOND 190", "alice /claimshop first", "alice /claimshop second");
        printed = out();
        assertTrue(printed.contains("You claimed the shop first for 64 diamonds."));
        assertTrue(printed.contains("[alice] chat: §cA second shop can't be claimed on this server."));
        assertEquals(136, diamonds("alice"));

        // The pairs keep claiming on and turn secondshopactive on; /smpaddons reload makes the
        // running plugin read the file without a new start().
        configure("claimshopenabled: false", "claimshopenabled: true", "secondshopactive: false", "secondshopactive: true");
        run("/smpaddons reload", "alice /claimshop second", "alice /claimshop third");
        printed = out();
        assertTrue(printed.contains("You claimed the shop second for 128 diamonds."));
        assertTrue(printed.contains("[alice] chat: §cYou have already claimed the most shops you can."));
        // 136 − 128 = 8, and the refused third claim takes nothing.
        assertEquals(8, diamonds("alice"));
        assertEquals(2, file("claimedshops.yml").getStringList("alice.shops").size());

        // configure() with no pairs writes the shipped config unchanged, so claiming is off again;
        // claimedshops.yml is kept, because DATA is emptied only before each test.
        configure();
        start();
        run("join bob", "give bob DIAMOND 64", "bob /claimshop market");
        assertTrue(out().contains("[bob] chat: §cClaiming shops is disabled on this server."));
        assertEquals(64, diamonds("bob"));
    }
}
