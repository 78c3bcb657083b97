// Stand-in for the server API (Bukkit): an entity that is a baby or an adult.
package org.bukkit.entity;

public interface Ageable {
    boolean isAdult();
}
