// Stand-in for the server API (Bukkit): a few entity types, living and lifeless.
package org.bukkit.entity;

import java.util.Locale;

import org.bukkit.NamespacedKey;

public enum EntityType {
    PLAYER, ZOMBIE, SKELETON, WITHER_SKELETON, CREEPER, ENDER_DRAGON, PIGLIN, WITHER, SPIDER,
    ENDERMAN, COW, PIG, SHEEP, CHICKEN, ITEM(false), ARROW(false);

    private final boolean alive;

    EntityType() {
        this(true);
    }

    EntityType(boolean alive) {
        this.alive = alive;
    }

    public boolean isAlive() {
        return alive;
    }

    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
