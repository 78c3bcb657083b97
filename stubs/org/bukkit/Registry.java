// Stand-in for the server API (Bukkit): the registry of entity types, by key.
package org.bukkit;

import java.util.Iterator;
import java.util.List;

import org.bukkit.entity.EntityType;

/**
 * Only ENTITY_TYPE and get exist here, unlike Bukkit's Registry, which has many registries and
 * lookups.
 */
public interface Registry<T> extends Iterable<T> {
    Registry<EntityType> ENTITY_TYPE = new Registry<>() {
        @Override
        public EntityType get(NamespacedKey key) {
            for (EntityType type : this) {
                if (type.getKey().equals(key)) {
                    return type;
                }
            }
            return null;
        }

        @Override
        public Iterator<EntityType> iterator() {
            return List.of(EntityType.values()).iterator();
        }
    };

    T get(NamespacedKey key);
}
