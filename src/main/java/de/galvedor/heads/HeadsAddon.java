/*
 * Gives out player and mob heads through the /head and /mobhead commands, and drops heads when
 * players or mobs die. onEnable loads the config into the mobs map and the disabled-world set,
 * reads the per-player mob-head counts from mobheads.yml, registers whichever commands are
 * enabled, and then resolves named owners in the background. Both commands parse the amount and
 * recipient through target(), build the item through mobHead or playerHead and then build, and
 * deliver it through handOut. Deaths pass through roll before a head is dropped. Profile caches
 * and the persisted usage counts are shared between commands and drops.
 */
package de.galvedor.heads;

import de.galvedor.api.AddonContext;
import de.galvedor.api.AwdAddon;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Registry;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

/**
 * /head &lt;spieler&gt; [zahl] [wer] – Spielerkopf bekommen.
 * /mobhead &lt;mob&gt; [zahl] [wer] – Mobkopf bekommen (mit Spielerlimit).
 *
 * Tode fallen nicht unter das Limit: Spieler- und Mobkoepfe gehen zusaetzlich
 * direkt aus dem Tod. Alle Optionen in der config.yml.
 */
public final class HeadsAddon extends AwdAddon implements CommandExecutor, TabCompleter, Listener {

    /**
     * Matches &#RRGGBB; group 1 holds the six hex digits that color() expands.
     */
    private static final Pattern HEX = Pattern.compile("&#([0-9a-fA-F]{6})");
    /**
     * These are tab-completion suggestions only; the real upper bound is the max passed to
     * target().
     */
    private static final List<String> AMOUNTS = List.of("1", "16", "64");

    /** Eintrag fuer einen Mob, der einen Kopf hinterlassen darf. */
    record MobDef(String key, String name, String material, String owner,
                  String texture, Double chance, boolean drop) {
        /**
         * True if the mob has a material, an owner, or a texture that HeadsLogic turns into a
         * link; drops.mobs.require-look uses this to skip mobs that would only get the fallback
         * item.
         */
        boolean hasLook() {
            return notBlank(material) || notBlank(owner) || HeadsLogic.textureUrl(texture) != null;
        }
    }

    /**
     * Keyed by normalized mob key and kept in config order; loadConfig refills it, and mobKeys
     * re-sorts it for display.
     */
    private final Map<String, MobDef> mobs = new LinkedHashMap<>();

    /** Aufgeloeste Profile (Signatur/UUID) fuer Kopf-Besitzernamen. */
    private final Map<String, PlayerProfile> ownerCache = new ConcurrentHashMap<>();
    /** Fertige Textur-Profile je URL. */
    private final Map<String, PlayerProfile> textureCache = new ConcurrentHashMap<>();

    /**
     * World names are matched exactly and case-sensitively against the dead entity's world in
     * onDeath.
     */
    private final Set<String> disabledWorlds = new HashSet<>();

    @Override
    public void onEnable() {
        // The config is loaded before the command flags are read and before prefetchOwners, which
        // iterates the freshly filled mobs map.
        AddonContext ctx = ctx();
        loadConfig();

        ctx.registerPermission("awd.heads.give.others", false);
        ctx.registerPermission("awd.heads.mobhead.unlimited", false);

        // With no file, all counts start at zero; a read failure is only logged and enabling
        // continues.
        File file = usedFile();
        if (file.isFile()) {
            try {
                mobUsed.load(file);
            } catch (Exception e) {
                ctx.logger().warning("mobheads.yml nicht lesbar: " + e.getMessage());
            }
        }

        // Each command is registered only when its config flag is true, and an absent flag counts
        // as true; /head also answers to playerhead.
        if (cfg().getBoolean("commands.head", true)) {
            ctx.registerPermission("awd.heads.head", false);
            ctx.registerCommand("head", "awd.heads.head", this, new String[]{"playerhead"});
        }
        if (cfg().getBoolean("commands.mobhead", true)) {
            ctx.registerPermission("awd.heads.mobhead", false);
            ctx.registerCommand("mobhead", "awd.heads.mobhead", this, new String[0]);
        }

        ctx.registerListener(this);
        prefetchOwners();
    }

    private FileConfiguration cfg() {
        return ctx().config();
    }

    private void loadConfig() {
        // Clearing first means a repeated call leaves no stale mobs or worlds behind.
        mobs.clear();
        disabledWorlds.clear();
        disabledWorlds.addAll(cfg().getStringList("drops.disabled-worlds"));

        ConfigurationSection section = cfg().getConfigurationSection("mobs");
        if (section == null) {
            return;
        }
        // Raw keys are normalized, so two raw keys that map to the same key overwrite each other
        // and the later one wins.
        for (String raw : section.getKeys(false)) {
            String key = HeadsLogic.mobKey(raw);
            if (!HeadsLogic.validMobKey(key)) {
                ctx().logger().warning("mobs." + raw + ": ungueltiger Mob-Name, wird ignoriert.");
                continue;
            }
            ConfigurationSection mob = section.getConfigurationSection(raw);
            // A key without a sub-section, for example a plain list-style entry, gets the pretty
            // default name, no look, the general chance and drops enabled.
            if (mob == null) {
                // Nackter Eintrag: Standardname und Standard-Chance.
                mobs.put(key, new MobDef(key, HeadsLogic.pretty(key), null, null, null, null, true));
                continue;
            }
            String texture = mob.getString("texture");
            // An unusable texture or material is only warned about; the entry is still stored, and
            // mobHead falls through to the next look option.
            if (notBlank(texture) && HeadsLogic.textureUrl(texture) == null) {
                ctx().logger().warning("mobs." + raw + ".texture ist kein gueltiger Link, Hash oder Base64-Wert.");
            }
            String material = mob.getString("material");
            if (notBlank(material) && headMaterial(material) == null) {
                ctx().logger().warning("mobs." + raw + ".material '" + material + "' ist kein Kopf-Gegenstand.");
            }
            // contains("chance") separates an absent chance (null, meaning drops.mobs.chance) from
            // an explicit 0.
            mobs.put(key, new MobDef(key,
                    mob.getString("name", HeadsLogic.pretty(key)),
                    material,
                    mob.getString("owner"),
                    texture,
                    mob.contains("chance") ? mob.getDouble("chance") : null,
                    mob.getBoolean("drop", true)));
        }
    }

    /** Loest alle benannten Kopf-Besitzer (z.B. mobs.wither.owner) vorab auf. */
    private void prefetchOwners() {
        for (MobDef def : mobs.values()) {
            // Mobs with a usable texture are skipped because mobHead prefers the texture and never
            // reaches the owner.
            if (!notBlank(def.owner()) || HeadsLogic.textureUrl(def.texture()) != null) {
                continue;
            }
            String name = def.owner().strip();
            PlayerProfile profile = nameProfile(name);
            if (profile == null) {
                continue;
            }
            // update() completes asynchronously, so the cache is a ConcurrentHashMap; only
            // complete profiles are stored, under the lowercased name that mobHead looks up.
            profile.update().whenComplete((updated, error) -> {
                if (error == null && updated != null && updated.isComplete()) {
                    ownerCache.put(name.toLowerCase(Locale.ROOT), updated);
                }
            });
        }
    }

    private static boolean notBlank(String value) {
        return value != null && !value.isBlank();
    }

    private static Material headMaterial(String name) {
        if (!notBlank(name)) {
            return null;
        }
        // Returns any non-air item material that matches the name, otherwise null.
        Material mat = Material.matchMaterial(name.strip());
        return mat != null && mat.isItem() && !mat.isAir() ? mat : null;
    }

    /** Erzeugt ein Profil fuer einen Spielernamen; null bei ungueltigen Zeichen. */
    private static PlayerProfile nameProfile(String name) {
        try {
            // Bukkit rejects names it will not accept for a profile with IllegalArgumentException,
            // and this method turns that into null.
            return Bukkit.createPlayerProfile(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Erzeugt ein Kopf-Profil fuer einen Skin-Link. Die feste UUID je Link
     * macht gleiche Koepfe stackbar.
     */
    private PlayerProfile textureProfile(String texture) {
        // If the mapping returns null, ConcurrentHashMap.computeIfAbsent stores nothing, so a bad
        // link is retried and warned about on every use.
        return textureCache.computeIfAbsent(texture, url -> {
            try {
                // A name-based UUID from "awd-heads:" plus the link is identical on every call for
                // the same link, so two heads made from one texture carry equal profiles.
                UUID id = UUID.nameUUIDFromBytes(("awd-heads:" + url).getBytes(StandardCharsets.UTF_8));
                PlayerProfile profile = Bukkit.createPlayerProfile(id);
                PlayerTextures textures = profile.getTextures();
                // URI.create throws IllegalArgumentException on bad syntax, and toURL throws
                // MalformedURLException or IllegalArgumentException for links it cannot convert;
                // both are caught below.
                textures.setSkin(URI.create(url).toURL());
                profile.setTextures(textures);
                return profile;
            } catch (MalformedURLException | IllegalArgumentException e) {
                ctx().logger().warning("Textur-Link ungueltig: " + url);
                return null;
            }
        });
    }

    // --- Koepfe bauen -----------------------------------------------------------

    private ItemStack mobHead(MobDef mob, int amount, String killer) {
        // Look priority: a texture profile, then the owner (cached complete profile, else a fresh
        // name-only profile), then a plain material.
        PlayerProfile profile = null;
        String texture = HeadsLogic.textureUrl(mob.texture());
        if (texture != null) {
            profile = textureProfile(texture);
        }
        if (profile == null && notBlank(mob.owner())) {
            String name = mob.owner().strip();
            profile = ownerCache.get(name.toLowerCase(Locale.ROOT));
            if (profile == null) {
                profile = nameProfile(name);
            }
        }
        // Ohne Profil: Material des Mobs, sonst Fallback-Material, sonst PLAYER_HEAD.
        Material material = Material.PLAYER_HEAD;
        // The material chain runs only without a profile: the mob's own material, then
        // head-item.fallback-material, then PLAYER_HEAD if both are unusable.
        if (profile == null) {
            material = headMaterial(mob.material());
            if (material == null) {
                material = headMaterial(cfg().getString("head-item.fallback-material", "PLAYER_HEAD"));
            }
            if (material == null) {
                material = Material.PLAYER_HEAD;
            }
        }
        // Both {mob} and {name} are filled with the mob name, so one template style works for
        // player and mob heads.
        String name = HeadsLogic.fill(cfg().getString("head-item.mob-name", ""), "mob", mob.name(), "name", mob.name());
        return build(material, profile, amount, name, killer, "mob", mob.name(), "name", mob.name());
    }

    private ItemStack playerHead(PlayerProfile profile, String name, int amount, String killer) {
        // This mirrors mobHead: {name} and {mob} both receive the player name.
        String title = HeadsLogic.fill(cfg().getString("head-item.player-name", ""), "name", name, "mob", name);
        return build(Material.PLAYER_HEAD, profile, amount, title, killer, "name", name, "mob", name);
    }

    private ItemStack build(Material material, PlayerProfile profile, int amount, String name,
                            String killer, String... placeholders) {
        // The amount is used as given; callers bound it through target() or pass 1 for drops.
        ItemStack head = new ItemStack(material, amount);
        ItemMeta meta = head.getItemMeta();
        if (meta == null) {
            return head;
        }
        // The profile is applied only when the meta is SkullMeta; with a profile the material is
        // always PLAYER_HEAD.
        if (profile != null && meta instanceof SkullMeta skull) {
            skull.setOwnerProfile(profile);
        }
        if (notBlank(name)) {
            meta.setDisplayName(color(name));
        }
        List<String> lore = new ArrayList<>();
        for (String line : cfg().getStringList("head-item.lore")) {
            // The leading &7 makes lore gray unless the line sets its own colour.
            lore.add(color("&7" + HeadsLogic.fill(line, placeholders)));
        }
        // Drop lore appears only on death drops that have a player killer; placeholders are filled
        // first, then {killer}.
        if (killer != null) {
            for (String line : cfg().getStringList("head-item.drop-lore")) {
                lore.add(color("&7" + HeadsLogic.fill(HeadsLogic.fill(line, placeholders), "killer", killer)));
            }
        }
        if (!lore.isEmpty()) {
            meta.setLore(lore);
        }
        head.setItemMeta(meta);
        return head;
    }

    /** Anzeigename fuer Meldungen: der Item-Name oder als Fallback der Standardname. */
    private static String label(ItemStack head, String fallback) {
        ItemMeta meta = head.getItemMeta();
        // Appending GRAY makes text after the head name in a message return to gray instead of
        // keeping the name's colour.
        return meta != null && meta.hasDisplayName() ? meta.getDisplayName() + ChatColor.GRAY : fallback;
    }

    private static void give(Player target, ItemStack item) {
        // addItem returns the stacks that did not fit, and each one is dropped at the player's
        // feet.
        target.getInventory().addItem(item).values()
                .forEach(left -> target.getWorld().dropItemNaturally(target.getLocation(), left));
    }

    // --- Farben und Meldungen ---------------------------------------------------

    /** Uebersetzt &#RRGGBB (Hex-Farbe &x + &R...) und &-Codes. */
    private static String color(String message) {
        Matcher matcher = HEX.matcher(message);
        StringBuilder out = new StringBuilder();
        // Example: &#ff8800 becomes &x&f&f&8&8&0&0, which translateAlternateColorCodes then turns
        // into the hex colour sequence.
        while (matcher.find()) {
            StringBuilder code = new StringBuilder("&x");
            for (char c : matcher.group(1).toCharArray()) {
                code.append('&').append(c);
            }
            // quoteReplacement stops appendReplacement from treating $ or \ as group references.
            matcher.appendReplacement(out, Matcher.quoteReplacement(code.toString()));
        }
        matcher.appendTail(out);
        return ChatColor.translateAlternateColorCodes('&', out.toString());
    }

    private String msg(String key, String... placeholders) {
        String raw = cfg().getString("messages." + key, "");
        // An empty or absent message text turns that message off, because say sends nothing for
        // "".
        if (raw.isEmpty()) {
            return "";
        }
        // {prefix} is inserted before the other placeholders, so placeholders inside the prefix
        // are filled too.
        return color(HeadsLogic.fill(raw.replace("{prefix}", cfg().getString("messages.prefix", "")), placeholders));
    }

    private void say(CommandSender to, String key, String... placeholders) {
        String message = msg(key, placeholders);
        if (!message.isEmpty()) {
            to.sendMessage(message);
        }
    }

    // --- Befehle ---------------------------------------------------------------

    private record Target(Player player, int amount) {
    }

    /**
     * Counts are stored under the path "<player uuid>.<mob key>"; they are held in memory and
     * written to mobheads.yml after each limited grant.
     */
    private final YamlConfiguration mobUsed = new YamlConfiguration();

    private File usedFile() {
        return new File(ctx().dataFolder(), "mobheads.yml");
    }

    /** Liest (Zahl) und (Spieler) auf wechselnden Positionen. */
    private Target target(CommandSender sender, String[] args, int max) {
        int amount = 1;
        String targetName = null;
        // Layouts: [x] means 1 to self; [x, 5] means 5 to self; [x, Steve] means 1 to Steve; [x,
        // 5, Steve] means 5 to Steve. With three or more args, the second is always the amount.
        if (args.length >= 3) {
            targetName = args[2];
            amount = HeadsLogic.amount(args[1], max);
        } else if (args.length == 2) {
            // A second argument made only of digits is the amount; anything else is a player name.
            if (args[1].matches("\\d+")) {
                amount = HeadsLogic.amount(args[1], max);
            } else {
                targetName = args[1];
            }
        }
        // A negative result from HeadsLogic.amount marks an amount that cannot be used.
        if (amount < 0) {
            say(sender, "invalid-amount", "max", String.valueOf(max));
            return null;
        }

        if (targetName == null) {
            if (sender instanceof Player player) {
                return new Target(player, amount);
            }
            say(sender, "only-players");
            return null;
        }
        // The console may always target others; a player needs awd.heads.give.others unless the
        // name is their own, compared ignoring case.
        if (sender instanceof Player player
                && !player.hasPermission("awd.heads.give.others")
                && !player.getName().equalsIgnoreCase(targetName)) {
            say(sender, "no-permission-others");
            return null;
        }
        // The recipient must be online and named exactly.
        Player online = Bukkit.getPlayerExact(targetName);
        if (online == null) {
            say(sender, "player-not-found", "name", targetName);
            return null;
        }
        return new Target(online, amount);
    }

    private void handOut(CommandSender sender, Target target, ItemStack head, String displayName) {
        // The online check is repeated here because /head may call this after an asynchronous
        // profile lookup.
        if (!target.player().isOnline()) {
            say(sender, "player-not-found", "name", target.player().getName());
            return;
        }
        give(target.player(), head);
        String label = label(head, displayName);
        String amount = String.valueOf(target.amount());
        // The sender gets given-self when giving to themselves; otherwise the sender gets
        // given-other and the recipient gets received.
        if (target.player().equals(sender)) {
            say(sender, "given-self", "amount", amount, "head", label);
        } else {
            say(sender, "given-other", "amount", amount, "head", label, "target", target.player().getName());
            say(target.player(), "received", "amount", amount, "head", label);
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        switch (command.getName()) {
            case "head" -> head(sender, args);
            case "mobhead" -> mobhead(sender, args);
            default -> {
            }
        }
        // Returning true always means Bukkit never prints the command's usage text.
        return true;
    }

    private void head(CommandSender sender, String[] args) {
        if (args.length == 0) {
            say(sender, "usage-head");
            return;
        }
        String name = args[0];
        if (!HeadsLogic.validPlayerName(name)) {
            say(sender, "invalid-name");
            return;
        }
        // max-amount is raised to at least 1, so 0 or a negative value in the config still allows
        // one head.
        Target target = target(sender, args, Math.max(1, cfg().getInt("max-amount", 64)));
        if (target == null) {
            return;
        }

        // The head's owner is looked up on its own, separately from the recipient parsed by
        // target().
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) {
            // Online-Spieler liefern ihr vollstaendiges Profil direkt.
            handOut(sender, target, playerHead(online.getPlayerProfile(), online.getName(), target.amount(), null), online.getName());
            return;
        }

        OfflinePlayer cached = Bukkit.getOfflinePlayerIfCached(name);
        PlayerProfile profile;
        try {
            // A cached offline player supplies its UUID and, if known, its stored name; otherwise
            // the profile starts from the name alone.
            profile = cached != null
                    ? Bukkit.createPlayerProfile(cached.getUniqueId(), cached.getName() != null ? cached.getName() : name)
                    : Bukkit.createPlayerProfile(name);
        } catch (IllegalArgumentException e) {
            say(sender, "invalid-name");
            return;
        }

        say(sender, "loading", "name", name);
        // The lookup finishes off the main thread, so runSync moves item handling back onto it. On
        // failure the unresolved profile is used, and the head carries the name without a fetched
        // skin.
        profile.update().whenComplete((completed, error) -> ctx().runSync(() -> {
            PlayerProfile resolved = error == null && completed != null && completed.isComplete() ? completed : profile;
            String realName = resolved.getName() != null ? resolved.getName() : name;
            handOut(sender, target, playerHead(resolved, realName, target.amount(), null), realName);
        }));
    }

    private void mobhead(CommandSender sender, String[] args) {
        if (args.length == 0) {
            say(sender, "usage-mobhead");
            return;
        }
        // Both list and liste print the sorted set of configured and vanilla mob keys.
        if (args[0].equalsIgnoreCase("list") || args[0].equalsIgnoreCase("liste")) {
            say(sender, "mob-list", "list", String.join(", ", mobKeys()));
            return;
        }

        MobDef mob = findMob(args[0]);
        if (mob == null) {
            say(sender, "unknown-mob", "mob", args[0]);
            return;
        }

        // Spieler sind gelimitet, Konsole und awd.heads.mobhead.unlimited nicht.
        Player limited = sender instanceof Player player
                && !player.hasPermission("awd.heads.mobhead.unlimited") ? player : null;
        // For limited players, mobhead-limit.per-command replaces max-amount as the cap for a
        // single command.
        int max = limited != null
                ? Math.max(1, cfg().getInt("mobhead-limit.per-command", 4))
                : Math.max(1, cfg().getInt("max-amount", 64));

        Target target = target(sender, args, max);
        if (target == null) {
            return;
        }
        if (limited == null) {
            handOut(sender, target, mobHead(mob, target.amount(), null), mob.name());
            return;
        }

        // per-mob is clamped to at least 0; mob.key() is normalized again so the storage path
        // matches the config key style.
        int perMob = Math.max(0, cfg().getInt("mobhead-limit.per-mob", 64));
        String path = limited.getUniqueId() + "." + HeadsLogic.mobKey(mob.key());
        int used = mobUsed.getInt(path, 0);
        int left = HeadsLogic.left(used, perMob);
        // Example: with per-mob 64 and 62 already used, if HeadsLogic.left yields 2, a request for
        // 4 is refused with mob-limit-left and nothing is given.
        if (target.amount() > left) {
            say(sender, left == 0 ? "mob-limit" : "mob-limit-left",
                    "mob", mob.name(), "max", String.valueOf(perMob), "left", String.valueOf(left));
            return;
        }

        handOut(sender, target, mobHead(mob, target.amount(), null), mob.name());
        // The count goes up by the amount just handed out and is saved right away, so it survives
        // a restart.
        mobUsed.set(path, used + target.amount());
        try {
            mobUsed.save(usedFile());
        } catch (IOException e) {
            ctx().logger().warning("mobheads.yml nicht speicherbar: " + e.getMessage());
        }
        // The left value reported is the allowance that remains after this grant.
        say(sender, "mob-left", "mob", mob.name(), "max", String.valueOf(perMob),
                "left", String.valueOf(left - target.amount()));
    }

    /** Sucht konfigurierten oder Vanilla-Mob ueber Schluessel, Anzeigenamen oder Vanilla-Namen. */
    private MobDef findMob(String input) {
        // Lookup order: configured key, then a configured display name normalized like a key, then
        // a living vanilla entity type.
        String key = HeadsLogic.mobKey(input);
        MobDef configured = mobs.get(key);
        if (configured != null) {
            return configured;
        }
        for (MobDef mob : mobs.values()) {
            if (HeadsLogic.mobKey(mob.name()).equals(key)) {
                return mob;
            }
        }
        if (!HeadsLogic.validMobKey(key)) {
            return null;
        }
        // A vanilla match gets a fresh default MobDef that is not stored in mobs.
        EntityType type = Registry.ENTITY_TYPE.get(NamespacedKey.minecraft(key));
        if (type != null && type.isAlive() && type != EntityType.PLAYER) {
            return new MobDef(key, HeadsLogic.pretty(key), null, null, null, null, true);
        }
        return null;
    }

    /** Alle bekannten Mobs, sortiert: konfigurierte und jedes lebende Vanilla-Wesen. */
    private Set<String> mobKeys() {
        // The TreeSet sorts alphabetically and removes keys that are both configured and vanilla.
        Set<String> all = new TreeSet<>(mobs.keySet());
        for (EntityType type : Registry.ENTITY_TYPE) {
            if (type.isAlive() && type != EntityType.PLAYER) {
                all.add(type.getKey().getKey());
            }
        }
        return all;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Only the argument being typed is matched, lowercased for a case-insensitive prefix
        // check.
        String partial = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
        List<String> candidates = new ArrayList<>();
        if (args.length == 1) {
            if (command.getName().equals("head")) {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    candidates.add(player.getName());
                }
            } else {
                candidates.add("list");
                candidates.addAll(mobKeys());
            }
        } else if (args.length == 2) {
            candidates.addAll(AMOUNTS);
        } else if (args.length == 3 && (!(sender instanceof Player) || sender.hasPermission("awd.heads.give.others"))) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                candidates.add(player.getName());
            }
        }
        List<String> matches = new ArrayList<>();
        for (String candidate : candidates) {
            if (candidate.toLowerCase(Locale.ROOT).startsWith(partial)) {
                matches.add(candidate);
            }
        }
        return matches;
    }

    // --- Kopf-Drops ---------------------------------------------------------------

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDeath(EntityDeathEvent event) {
        // ignoreCancelled skips deaths that were cancelled before this handler runs.
        LivingEntity dead = event.getEntity();
        if (disabledWorlds.contains(dead.getWorld().getName())) {
            return;
        }
        Player killer = dead.getKiller();
        if (dead instanceof Player victim) {
            // A player who kills themselves counts as having no killer, so require-player-kill and
            // announcements treat it like a death without a player kill.
            if (killer != null && killer.equals(victim)) {
                killer = null;
            }
            playerDrop(victim, killer);
        } else if (dead instanceof Mob) {
            mobDrop(event, dead, killer);
        }
    }

    /** Wuerfelt einen Kopf-Drop aus; bei Erfolg true. */
    private boolean roll(String path, Double mobChance, Player killer) {
        // Without a player killer, nothing drops unless require-player-kill is set to false.
        if (cfg().getBoolean(path + ".require-player-kill", true) && killer == null) {
            return false;
        }
        // The Looting level comes only from the killer's main-hand item, and it is 0 without a
        // killer; a per-mob chance replaces the section's default chance.
        double base = HeadsLogic.chance(
                mobChance != null ? mobChance : cfg().getDouble(path + ".chance", 0.1),
                killer == null ? 0 : killer.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.LOOTING),
                cfg().getDouble(path + ".looting-bonus", 0));
        return HeadsLogic.hit(base, ThreadLocalRandom.current().nextDouble());
    }

    private void playerDrop(Player victim, Player killer) {
        if (!cfg().getBoolean("drops.players.enabled", true)) {
            return;
        }
        if (!roll("drops.players", null, killer)) {
            return;
        }
        ItemStack head = playerHead(victim.getPlayerProfile(), victim.getName(), 1,
                killer == null ? null : killer.getName());
        // Player heads are spawned in the world at the victim's location, not added to the event's
        // drop list.
        victim.getWorld().dropItemNaturally(victim.getLocation(), head);
        announce(killer, label(head, victim.getName()));
    }

    private void mobDrop(EntityDeathEvent event, LivingEntity dead, Player killer) {
        String path = "drops.mobs";
        if (!cfg().getBoolean(path + ".enabled", true)) {
            return;
        }
        // The entity type's key is the lookup key, so the config must use the same key form for a
        // mob to be found.
        String key = dead.getType().getKey().getKey();
        MobDef mob = mobs.get(key);
        if (mob == null) {
            // Unconfigured mobs drop heads with default values unless drops.mobs.unknown-mobs is
            // false.
            if (!cfg().getBoolean(path + ".unknown-mobs", true)) {
                return;
            }
            mob = new MobDef(key, HeadsLogic.pretty(key), null, null, null, null, true);
        }
        if (!mob.drop()) {
            return;
        }
        if (cfg().getBoolean(path + ".require-look", false) && !mob.hasLook()) {
            return;
        }
        // Mobs from spawners are skipped by default.
        if (cfg().getBoolean(path + ".ignore-spawner-mobs", true) && dead.fromMobSpawner()) {
            return;
        }
        // Babies are skipped only when ignore-babies is enabled, and only for Ageable entities
        // that report they are not adult.
        if (cfg().getBoolean(path + ".ignore-babies", false)
                && dead instanceof Ageable ageable && !ageable.isAdult()) {
            return;
        }
        if (!roll(path, mob.chance(), killer)) {
            return;
        }
        ItemStack head = mobHead(mob, 1, killer == null ? null : killer.getName());
        // Adding the head to the event's drops makes it fall together with the mob's normal loot.
        event.getDrops().add(head);
        announce(killer, label(head, mob.name()));
    }

    /** Killer ueber seinen Kopf informieren, bei allen anderen broadcasten. */
    private void announce(Player killer, String head) {
        // Drops without a killer are silent.
        if (killer == null) {
            return;
        }
        say(killer, "drop-killer", "head", head, "killer", killer.getName());
        // The killer is always told when drop-killer has text; the broadcast to others can be
        // turned off separately.
        if (!cfg().getBoolean("drops.announce", true)) {
            return;
        }
        String line = msg("drop-announce", "head", head, "killer", killer.getName());
        if (line.isEmpty()) {
            return;
        }
        for (Player online : Bukkit.getOnlinePlayers()) {
            // The killer is excluded from the broadcast because they already got drop-killer.
            if (!online.equals(killer)) {
                online.sendMessage(line);
            }
        }
    }
}
