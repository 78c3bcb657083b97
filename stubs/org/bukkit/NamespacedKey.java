// Stand-in for the server API (Bukkit): a namespaced key such as minecraft:zombie.
package org.bukkit;

public record NamespacedKey(String namespace, String key) {
    public NamespacedKey {
        if (!key.matches("[a-z0-9/._-]+")) {
            throw new IllegalArgumentException("invalid key: " + key);
        }
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }

    public String getKey() {
        return key;
    }
}
