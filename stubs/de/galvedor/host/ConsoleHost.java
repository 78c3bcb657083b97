/*
 * Stand-in for the server and the core plugin: a console program that loads HeadsAddon, hands it
 * its context, enables it and plays the server's part from lines on standard input (see README).
 */
package de.galvedor.host;

import de.galvedor.api.AddonContext;
import de.galvedor.heads.HeadsAddon;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Registry;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;

public final class ConsoleHost implements AddonContext {

    private record Registered<T extends CommandExecutor & TabCompleter>(Command command, String permission, T handler) {
    }

    /** A player on this console: messages are printed, permissions are the granted nodes. */
    public final class ConsolePlayer extends Player {
        private final Set<String> granted = new HashSet<>();

        ConsolePlayer(String name) {
            super(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), world);
        }

        @Override
        public void sendMessage(String message) {
            out.println("[" + getName() + "] " + message);
        }

        @Override
        public boolean hasPermission(String node) {
            // In this stub "*" grants every node; Bukkit's own permission checks give "*" no
            // wildcard meaning, which comes only from permission plugins.
            return granted.contains("*") || granted.contains(node) || defaults.getOrDefault(node, false);
        }
    }

    private final File folder;
    private final PrintStream out;
    private final World world = new World("world");
    private final YamlConfiguration config = new YamlConfiguration();
    private final Logger logger = Logger.getAnonymousLogger();
    private final Map<String, Boolean> defaults = new HashMap<>();
    private final Map<String, Registered<?>> commands = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            out.println("[console] " + message);
        }

        @Override
        public boolean hasPermission(String node) {
            return true;
        }

        @Override
        public String getName() {
            return "console";
        }
    };

    /** Writes config.yml when absent, loads it and enables the addon. */
    public ConsoleHost(File folder, PrintStream out) throws IOException {
        this.folder = folder;
        this.out = out;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        File file = new File(folder, "config.yml");
        if (!file.isFile()) {
            Files.createDirectories(folder.toPath());
            try (InputStream in = HeadsAddon.class.getResourceAsStream("/config.yml")) {
                Files.copy(in, file.toPath());
            }
        }
        config.load(file);
        new HeadsAddon().enable(this);
        settle();
    }

    public static void main(String[] args) throws IOException {
        ConsoleHost host = new ConsoleHost(new File(args.length > 0 ? args[0] : "run"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                host.run(line);
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
        }
    }

    /** Runs one console line, then what the addon handed back to the main thread. */
    public void run(String line) {
        String[] words = line.strip().split("\\s+");
        switch (words[0]) {
            case "" -> {
            }
            case "join" -> join(words[1], Arrays.copyOfRange(words, 2, words.length));
            case "quit" -> player(words[1]).setOnline(false);
            case "inv" -> Arrays.stream(player(words[1]).getInventory().getContents())
                    .filter(item -> item != null).forEach(item -> out.println("[inv " + words[1] + "] " + describe(item)));
            case "kill" -> kill(words);
            case "tab" -> command(words[1], line.endsWith(" ") ? append(words, "") : words, 2, true);
            default -> command(words[0], words, 1, false);
        }
        settle();
    }

    public ConsolePlayer join(String name, String... permissions) {
        ConsolePlayer player = (ConsolePlayer) Bukkit.PLAYERS.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new ConsolePlayer(name));
        player.granted.clear();
        player.granted.addAll(List.of(permissions));
        player.setOnline(true);
        return player;
    }

    /** Lets the victim die, killed by the player or by nothing, and prints what drops. */
    public void die(LivingEntity victim, Player killer) {
        victim.setKiller(killer);
        EntityDeathEvent event = new EntityDeathEvent(victim, new ArrayList<>());
        for (Listener listener : listeners) {
            // Only public @EventHandler methods are found here, called in reflection order with no
            // regard to priority; Bukkit also registers non-public handler methods and orders them
            // by EventPriority.
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        // Bukkit spawns the event's drops as items in the world after the handlers run; here they
        // are only printed.
        event.getDrops().forEach(item -> out.println("[drop] " + describe(item)));
    }

    private void kill(String[] words) {
        Player killer = words.length > 2 ? player(words[2]) : null;
        LivingEntity victim = Bukkit.getPlayerExact(words[1]);
        for (EntityType type : Registry.ENTITY_TYPE) {
            if (victim == null && type.isAlive() && type.getKey().getKey().equalsIgnoreCase(words[1])) {
                victim = new Mob(type, world, true, false);
            }
        }
        if (victim == null) {
            out.println("No player or mob: " + words[1]);
            return;
        }
        die(victim, killer);
    }

    private ConsolePlayer player(String name) {
        return (ConsolePlayer) Bukkit.getOfflinePlayerIfCached(name);
    }

    /** Runs or completes the command in words[at] for the sender named words[at - 1]. */
    private void command(String senderName, String[] words, int at, boolean complete) {
        CommandSender sender = senderName.equals("console") ? console : Bukkit.getPlayerExact(senderName);
        String label = words.length > at ? words[at].replaceFirst("^/", "").toLowerCase(Locale.ROOT) : "";
        Registered<?> registered = commands.get(label);
        if (sender == null || registered == null) {
            out.println("No online player or command: " + String.join(" ", words));
            return;
        }
        if (!sender.hasPermission(registered.permission())) {
            sender.sendMessage("You have no permission for /" + label + ".");
            return;
        }
        String[] args = Arrays.copyOfRange(words, at + 1, words.length);
        if (complete) {
            out.println("[tab] " + registered.handler().onTabComplete(sender, registered.command(), label, args));
        } else {
            registered.handler().onCommand(sender, registered.command(), label, args);
        }
    }

    /** Waits for the background lookups, then runs the tasks they handed to the main thread. */
    private void settle() {
        try {
            Bukkit.ASYNC.submit(() -> { }).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        world.getDropped().forEach(item -> out.println("[drop] " + describe(item)));
        world.getDropped().clear();
    }

    private static String[] append(String[] words, String word) {
        String[] longer = Arrays.copyOf(words, words.length + 1);
        longer[words.length] = word;
        return longer;
    }

    private static String describe(ItemStack item) {
        StringBuilder text = new StringBuilder(item.getAmount() + "x " + item.getType());
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            text.append(" \"").append(meta.getDisplayName()).append('"');
        }
        if (meta != null && meta.getLore() != null) {
            text.append(" lore=").append(meta.getLore());
        }
        if (meta instanceof SkullMeta skull && skull.getOwnerProfile() != null) {
            PlayerProfile owner = skull.getOwnerProfile();
            text.append(owner.getName() != null ? " owner=" + owner.getName() : " skin=" + owner.getTextures().getSkin());
        }
        return text.toString();
    }

    @Override
    public FileConfiguration config() {
        return config;
    }

    @Override
    public Logger logger() {
        return logger;
    }

    @Override
    public File dataFolder() {
        return folder;
    }

    @Override
    public void registerPermission(String node, boolean byDefault) {
        defaults.put(node, byDefault);
    }

    @Override
    public <T extends CommandExecutor & TabCompleter> void registerCommand(String name, String permission, T executor, String[] aliases) {
        Registered<T> registered = new Registered<>(new Command(name), permission, executor);
        commands.put(name, registered);
        for (String alias : aliases) {
            commands.put(alias, registered);
        }
    }

    @Override
    public void registerListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void runSync(Runnable task) {
        tasks.add(task);
    }
}
