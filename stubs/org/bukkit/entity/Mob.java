// Stand-in for the server API (Bukkit): a mob, grown up or a baby.
package org.bukkit.entity;

import org.bukkit.World;

public class Mob extends LivingEntity implements Ageable {
    private final boolean adult;

    public Mob(EntityType type, World world, boolean adult, boolean fromSpawner) {
        super(type, world, fromSpawner);
        this.adult = adult;
    }

    @Override
    public boolean isAdult() {
        return adult;
    }
}
