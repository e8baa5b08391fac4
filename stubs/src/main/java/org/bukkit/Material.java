// Stand-in for the Paper server API: the item types that SMPAddons names.
package org.bukkit;

public enum Material {
    AIR, DIAMOND, EMERALD, PAPER, ELYTRA, NAME_TAG, REDSTONE_TORCH, CHEST, CLOCK, GREEN_WOOL,
    ENDER_PEARL, TRIDENT, POTION, SPLASH_POTION, LINGERING_POTION, CHORUS_FRUIT, WIND_CHARGE
}
