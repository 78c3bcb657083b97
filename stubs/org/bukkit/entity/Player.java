// Stand-in for the server API (Bukkit): a player; the host delivers messages and decides permissions.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.profile.PlayerProfile;

public abstract class Player extends LivingEntity implements OfflinePlayer, CommandSender {
    private final String name;
    private final UUID id;
    private final PlayerInventory inventory = new PlayerInventory();
    private boolean online;

    protected Player(String name, UUID id, World world) {
        super(EntityType.PLAYER, world, false);
        this.name = name;
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public PlayerProfile getPlayerProfile() {
        // The new profile carries no skin here, where Bukkit's player profile includes the
        // player's textures.
        return new PlayerProfile(id, name);
    }
}
