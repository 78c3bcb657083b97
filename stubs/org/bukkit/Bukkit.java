// Stand-in for the server API (Bukkit): the server's players, by name, and new profiles.
package org.bukkit;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.entity.Player;
import org.bukkit.profile.PlayerProfile;

public final class Bukkit {
    /** Every player who has been on the server, keyed by lower-case name; the host fills it. */
    public static final Map<String, Player> PLAYERS = new LinkedHashMap<>();
    /** The server's background thread, on which profiles are looked up; the host waits for it. */
    public static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Server async");
        thread.setDaemon(true);
        return thread;
    });

    private Bukkit() {
    }

    public static Player getPlayerExact(String name) {
        Player player = PLAYERS.get(name.toLowerCase(Locale.ROOT));
        return player != null && player.isOnline() ? player : null;
    }

    public static Collection<Player> getOnlinePlayers() {
        return PLAYERS.values().stream().filter(Player::isOnline).toList();
    }

    public static OfflinePlayer getOfflinePlayerIfCached(String name) {
        return PLAYERS.get(name.toLowerCase(Locale.ROOT));
    }

    public static PlayerProfile createPlayerProfile(String name) {
        return createPlayerProfile(null, name);
    }

    public static PlayerProfile createPlayerProfile(UUID id) {
        return createPlayerProfile(id, null);
    }

    public static PlayerProfile createPlayerProfile(UUID id, String name) {
        if (id == null && name == null || name != null && (name.isBlank() || name.length() > 16)) {
            throw new IllegalArgumentException("invalid profile: " + id + " " + name);
        }
        return new PlayerProfile(id, name);
    }
}
