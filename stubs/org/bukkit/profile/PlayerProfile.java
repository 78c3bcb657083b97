// Stand-in for the server API (Bukkit): a player's profile; the server's known players stand in for the account service.
package org.bukkit.profile;

import java.net.URL;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PlayerProfile {
    private final UUID id;
    private final String name;
    /** Compared as text: URL's own equals looks the host up. */
    private URL skin;

    public PlayerProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getUniqueId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isComplete() {
        return id != null && name != null;
    }

    public PlayerTextures getTextures() {
        PlayerTextures textures = new PlayerTextures();
        textures.setSkin(skin);
        return textures;
    }

    public void setTextures(PlayerTextures textures) {
        skin = textures.getSkin();
    }

    /** Looks the profile up in the background: the known player's full profile, else this one. */
    public CompletableFuture<PlayerProfile> update() {
        return CompletableFuture.supplyAsync(() -> {
            for (Player player : Bukkit.PLAYERS.values()) {
                if (player.getUniqueId().equals(id) || player.getName().equalsIgnoreCase(name)) {
                    return player.getPlayerProfile();
                }
            }
            return this;
        }, Bukkit.ASYNC);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PlayerProfile profile && Objects.equals(id, profile.id)
                && Objects.equals(name, profile.name) && String.valueOf(skin).equals(String.valueOf(profile.skin));
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, String.valueOf(skin));
    }
}
