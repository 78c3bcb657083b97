// Stand-in for the server API (Bukkit): a world, which keeps the items dropped in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final List<ItemStack> dropped = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        dropped.add(item);
    }

    /** What lies dropped in this world; the host takes it up. */
    public List<ItemStack> getDropped() {
        return dropped;
    }
}
