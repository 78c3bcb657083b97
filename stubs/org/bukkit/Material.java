// Stand-in for the server API (Bukkit): a few materials, the head items among them.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, DIAMOND_SWORD, WATER(false), PLAYER_HEAD, ZOMBIE_HEAD, SKELETON_SKULL,
    WITHER_SKELETON_SKULL, CREEPER_HEAD, DRAGON_HEAD, PIGLIN_HEAD;

    private final boolean item;

    Material() {
        this(true);
    }

    Material(boolean item) {
        this.item = item;
    }

    /**
     * Whitespace stays, so "zombie head" gives null; Bukkit turns it into underscores first.
     */
    public static Material matchMaterial(String name) {
        String key = name.toUpperCase(Locale.ROOT);
        try {
            return valueOf(key.startsWith("MINECRAFT:") ? key.substring("MINECRAFT:".length()) : key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public boolean isItem() {
        return item;
    }

    public boolean isAir() {
        return this == AIR;
    }
}
