// Stand-in for the core plugin's addon API: what the host gives an addon.
package de.galvedor.api;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.Listener;

public interface AddonContext {
    FileConfiguration config();

    Logger logger();

    File dataFolder();

    /** A node registered as true is held by every player, as false only by those granted it. */
    void registerPermission(String node, boolean byDefault);

    <T extends CommandExecutor & TabCompleter> void registerCommand(String name, String permission, T executor, String[] aliases);

    void registerListener(Listener listener);

    /** Runs the task on the server's main thread. */
    void runSync(Runnable task);
}
