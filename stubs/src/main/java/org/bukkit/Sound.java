// Stand-in for the Paper server API: the sounds that SMPAddons plays.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING, BLOCK_NOTE_BLOCK_DIDGERIDOO, BLOCK_NOTE_BLOCK_BASS, UI_BUTTON_CLICK, ENTITY_PLAYER_LEVELUP
}
