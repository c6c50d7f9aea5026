// Stand-in (stubs/) for the Bukkit API: the sounds the plugin names; nothing plays them.
package org.bukkit;

public enum Sound {
    BLOCK_BEACON_AMBIENT, BLOCK_NOTE_BLOCK_PLING, ENTITY_ENDER_DRAGON_GROWL, ENTITY_GENERIC_EXPLODE,
    ENTITY_LIGHTNING_BOLT_THUNDER, ITEM_TOTEM_USE, ITEM_TRIDENT_THUNDER, UI_TOAST_CHALLENGE_COMPLETE
}
