// Stand-in for the server API (Bukkit): enchantments.
package org.bukkit.enchantments;

public enum Enchantment {
    LOOTING
}
