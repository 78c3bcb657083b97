// Stand-in for the server API (Bukkit): a living entity in a world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class LivingEntity {
    private final EntityType type;
    private final World world;
    private final boolean fromSpawner;
    private Player killer;

    public LivingEntity(EntityType type, World world, boolean fromSpawner) {
        this.type = type;
        this.world = world;
        this.fromSpawner = fromSpawner;
    }

    public EntityType getType() {
        return type;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        // Always the fixed point 0, 64, 0 of the entity's world here, where Bukkit gives the
        // entity's real position.
        return new Location(world, 0, 64, 0);
    }

    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }

    public boolean fromMobSpawner() {
        return fromSpawner;
    }
}
