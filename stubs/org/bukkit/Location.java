// Stand-in for the server API (Bukkit): a place in a world.
package org.bukkit;

public record Location(World world, double x, double y, double z) {
}
