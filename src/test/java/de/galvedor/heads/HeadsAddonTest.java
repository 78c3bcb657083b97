/*
 * Exercises HeadsAddon end to end through ConsoleHost. Each test builds a host over a temporary
 * folder with start, which applies config overrides and returns what enabling printed. It then
 * drives players, commands, tab completion and deaths with run, and searches the captured text for
 * messages, "[inv …]" lines and "[drop]" lines. Two pieces of state live outside a single host:
 * the static Bukkit.PLAYERS map, cleared before each test, and the folder, which keeps config.yml
 * and stored counts across a second start within the same test.
 */
package de.galvedor.heads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.galvedor.host.ConsoleHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the jobs through HeadsAddon as the console host joins it, one console line at a time. */
class HeadsAddonTest {

    /**
     * A fresh folder per test. A later start in the same test reuses the config.yml written
     * earlier, so earlier overrides and saved limits carry over.
     */
    @TempDir
    File dir;
    /**
     * Both hosts of a start print into this one buffer, so it is reset before each capture to keep
     * only the wanted output.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private ConsoleHost host;

    @BeforeEach
    void noPlayers() {
        // Bukkit.PLAYERS is static, so without this a player joined in an earlier test would still
        // be online here.
        Bukkit.PLAYERS.clear();
    }

    /** Starts with the shipped config.yml, changed at the given paths; gives what enabling printed. */
    private String start(Object... settings) throws IOException {
        PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8);
        // The first host copies the shipped config.yml into dir only when the file is absent, and
        // enables the addon once; on a later start it just loads the file already there.
        host = new ConsoleHost(dir, out);
        File file = new File(dir, "config.yml");
        YamlConfiguration config = new YamlConfiguration();
        config.load(file);
        // Settings come as path/value pairs, e.g. ("drops.mobs.chance", 1) sets that path to 1. An
        // odd count makes settings[i + 1] run past the end and throw.
        for (int i = 0; i < settings.length; i += 2) {
            config.set((String) settings[i], settings[i + 1]);
        }
        config.save(file);
        // Drops what the first host printed, so the returned text is only what the second host
        // printed while enabling with the changed file.
        bytes.reset();
        // This second host loads the saved overrides and is the one the test then drives.
        host = new ConsoleHost(dir, out);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private String run(String... lines) {
        // Each host.run also settles background lookups, so output they cause lands in the buffer
        // before it is read.
        bytes.reset();
        for (String line : lines) {
            host.run(line);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private static int drops(String out) {
        // The -1 limit keeps trailing empty pieces, so pieces minus one equals the number of
        // markers: "a[drop]b[drop]" splits into ["a", "b", ""], giving 2.
        return out.split("\\[drop]", -1).length - 1;
    }

    @Test
    void enablingWarnsAboutBadEntriesAndFetchesOwnersInTheBackground() throws IOException {
        // Mixes bad entries (a key with "ö" and "!", a non-item material, an unreadable texture)
        // with commands.mobhead off. The line at 179 expects /mobhead not to be registered at all.
        String out = start("commands.mobhead", false, "mobs.böse!", Map.of(), "mobs.zombie.material", "WATER",
                "mobs.zombie.texture", "kein Link!", "mobs.cow.owner", "Steve");
        assertTrue(out.contains("mobs.böse!: ungueltiger Mob-Name"), out);
        assertTrue(out.contains("mobs.zombie.material 'WATER' ist kein Kopf-Gegenstand"), out);
        assertTrue(out.contains("mobs.zombie.texture ist kein gueltiger Link"), out);
        assertTrue(run("join Steve *", "Steve /mobhead cow").contains("No online player or command"));

        // The earlier overrides stay in the file, so cow still has owner Steve; only the command
        // is switched on. Steve stays in Bukkit.PLAYERS and is still online for the new host.
        start("commands.mobhead", true);
        run("console /mobhead cow 1 Steve");
        SkullMeta meta = (SkullMeta) Bukkit.getPlayerExact("Steve").getInventory().getItemInMainHand().getItemMeta();
        // The head given to Steve is expected to carry Steve's own profile as owner, read only
        // after run has waited for the background lookup.
        assertEquals(Bukkit.getPlayerExact("Steve").getPlayerProfile(), meta.getOwnerProfile());
    }

    @Test
    void headGivesHeadsOfOnlineKnownAndUnknownPlayers() throws IOException {
        start();
        // Steve holds "*"; Alex joins and quits, so he is known but offline; Notch never joined.
        // All three requests are expected to end as heads in Steve's inventory, with a loading
        // message for Alex.
        String out = run("join Steve *", "join Alex", "quit Alex", "Steve /head Steve", "Steve /playerhead Alex 2",
                "Steve /head Notch 1 Steve", "inv Steve");
        assertTrue(out.contains("[Steve] §8[§6Koepfe§8] §7Lade den Kopf von Alex..."), out);
        assertTrue(out.contains("[inv Steve] 1x PLAYER_HEAD \"§eKopf von Steve\" owner=Steve"), out);
        assertTrue(out.contains("[inv Steve] 2x PLAYER_HEAD \"§eKopf von Alex\" owner=Alex"), out);
        assertTrue(out.contains("[inv Steve] 1x PLAYER_HEAD \"§eKopf von Notch\" owner=Notch"), out);
    }

    @Test
    void mobheadCountsAgainstThePerMobLimitAcrossRestarts() throws IOException {
        // The limit is 5 per mob. After 4 zombie heads, 1 is left, and spider is expected as a
        // PLAYER_HEAD.
        start("mobhead-limit.per-mob", 5);
        String out = run("join Alex awd.heads.mobhead", "Alex /mobhead Zombie 4", "Alex /mobhead spider", "inv Alex");
        assertTrue(out.contains("Von Zombie bleiben dir noch 1 von 5 Koepfen."), out);
        assertTrue(out.contains("[inv Alex] 4x ZOMBIE_HEAD \"§eZombie-Kopf\""), out);
        assertTrue(out.contains("[inv Alex] 1x PLAYER_HEAD \"§eSpider-Kopf\""), out);

        // Cleared so that Alex joins the new host fresh. The count of 4 must come from what the
        // first host stored in dir.
        Bukkit.PLAYERS.clear();
        start();
        // 4 used plus a request for 2 gives only 1 (4 + 1 = 5), leaving 0; the next requests are
        // refused with "schon alle 5".
        out = run("join Alex awd.heads.mobhead", "Alex /mobhead zombie 2", "Alex /mobhead zombie", "Alex /mobhead zombie");
        assertTrue(out.contains("Von Zombie bekommst du nur noch 1 von 5 Koepfen."), out);
        assertTrue(out.contains("Von Zombie bleiben dir noch 0 von 5 Koepfen."), out);
        assertTrue(out.contains("Du hast schon alle 5 Koepfe von Zombie bekommen."), out);
    }

    @Test
    void mobheadListsConfiguredAndVanillaMobs() throws IOException {
        // A configured key with a capital and a space is expected to appear as giant_rat, sorted
        // among the vanilla mobs.
        start("mobs.Giant Rat", Map.of());
        assertTrue(run("console /mobhead liste").contains("Mobs: §fchicken, cow, creeper, ender_dragon, enderman, giant_rat, "
                + "pig, piglin, sheep, skeleton, spider, wither, wither_skeleton, zombie\n"));
    }

    @Test
    void tabCompletesNamesMobsAndAmounts() throws IOException {
        start();
        run("join Steve *", "join Alex awd.heads.head");
        // A line ending in a space is completed with an empty last argument. The names come in
        // join order because Bukkit.PLAYERS keeps insertion order.
        assertEquals("[tab] [Steve, Alex]\n", run("tab Alex /head "));
        // Matching ignores case: "WI" matches both wither keys.
        assertEquals("[tab] [wither, wither_skeleton]\n", run("tab Steve /mobhead WI"));
        assertEquals("[tab] [1, 16, 64]\n", run("tab Steve /head Alex "));
        assertEquals("[tab] [Alex]\n", run("tab Steve /head Alex 1 a"));
        // Steve's "*" includes give-others, so he gets recipient names; Alex lacks it and is
        // expected to get none for the recipient slot.
        assertEquals("[tab] []\n", run("tab Alex /head Steve 1 "));
    }

    @Test
    void playersDropTheirHeadWhenKilledByAnotherPlayer() throws IOException {
        // Chance 1 makes every qualifying kill drop, so a missing drop can only come from the
        // rules.
        start("drops.players.chance", 1);
        run("join Steve *", "join Alex");
        String out = run("kill Alex Steve");
        assertTrue(out.contains("[drop] 1x PLAYER_HEAD \"§eKopf von Alex\" lore=[§7Erbeutet von Steve] owner=Alex"), out);
        assertTrue(out.contains("[Steve] §8[§6Koepfe§8] §7Du hast §eKopf von Alex§7 erbeutet!"), out);
        assertTrue(out.contains("[Alex] §8[§6Koepfe§8] §7Steve hat §eKopf von Alex§7 erbeutet!"), out);
        // Killing oneself and dying with no killer are both expected to drop nothing.
        assertEquals(0, drops(run("kill Steve Steve", "kill Alex")));
    }

    @Test
    void mobsDropTheirHeadWhenKilledByAPlayer() throws IOException {
        start("drops.mobs.chance", 1);
        run("join Steve");
        assertTrue(run("kill zombie Steve").contains("[drop] 1x ZOMBIE_HEAD \"§eZombie-Kopf\" lore=[§7Erbeutet von Steve]"));
    }

    @Test
    void amountAndRecipientLayoutsAndTheirErrors() throws IOException {
        start();
        run("join Steve", "join Alex awd.heads.head", "join Bob awd.heads.mobhead");
        // Each line triggers one error or case, in this order: console without recipient,
        // non-numeric amount, 65 above 64, bad name, giving to someone else without permission,
        // giving 2 to oneself (allowed), an offline recipient, 5 above Bob's limit of 4, an
        // unknown mob, and no permission.
        String out = run("console /head Steve", "console /head Steve x Alex", "Alex /head Steve 65", "Alex /head St!eve",
                "Alex /head Steve Bob", "Alex /head Steve 2 Alex", "console /head Steve Nobody", "Bob /mobhead zombie 5",
                "Bob /mobhead Drache", "Steve /head Steve", "inv Alex");
        assertTrue(out.contains("[console] §8[§6Koepfe§8] §7§cDie Konsole muss einen Empfaenger angeben."), out);
        assertTrue(out.contains("[console] §8[§6Koepfe§8] §7§cDie Anzahl muss zwischen 1 und 64 liegen."), out);
        assertTrue(out.contains("[Alex] §8[§6Koepfe§8] §7§cDie Anzahl muss zwischen 1 und 64 liegen."), out);
        assertTrue(out.contains("[Alex] §8[§6Koepfe§8] §7§cUngueltiger Spielername."), out);
        assertTrue(out.contains("[Alex] §8[§6Koepfe§8] §7§cDu darfst keine Koepfe an andere geben."), out);
        assertTrue(out.contains("[inv Alex] 2x PLAYER_HEAD \"§eKopf von Steve\" owner=Steve"), out);
        assertTrue(out.contains("[console] §8[§6Koepfe§8] §7§cSpieler Nobody ist nicht online."), out);
        assertTrue(out.contains("[Bob] §8[§6Koepfe§8] §7§cDie Anzahl muss zwischen 1 und 4 liegen."), out);
        assertTrue(out.contains("[Bob] §8[§6Koepfe§8] §7§cUnbekannter Mob: Drache"), out);
        assertTrue(out.contains("[Steve] You have no permission for /head."), out);

        // Rejoining replaces Bob's nodes. With unlimited and give-others he may give 64 to Alex,
        // and no remaining-count message is expected.
        out = run("join Bob awd.heads.mobhead awd.heads.mobhead.unlimited awd.heads.give.others",
                "Bob /mobhead Enderdrache 64 Alex", "inv Alex");
        assertTrue(out.contains("[inv Alex] 64x DRAGON_HEAD \"§eEnderdrache-Kopf\""), out);
        assertFalse(out.contains("bleiben dir"), out);
    }

    @Test
    void mobDropsFollowTheDropRules() throws IOException {
        start("drops.mobs.chance", 1, "drops.mobs.ignore-babies", true, "drops.disabled-worlds", List.of("nether"));
        Player steve = host.join("Steve");
        World world = new World("world");
        bytes.reset();
        // Three deaths fed straight to the host: one in the disabled world and two with Mob flags
        // other than the (true, false) that "kill" uses. With chance 1, none is expected to drop.
        host.die(new Mob(EntityType.ZOMBIE, new World("nether"), true, false), steve);
        host.die(new Mob(EntityType.ZOMBIE, world, true, true), steve);
        host.die(new Mob(EntityType.ZOMBIE, world, false, false), steve);
        assertEquals(0, drops(bytes.toString(StandardCharsets.UTF_8)));
        // No killer, and a chicken killed by Steve, are both expected to give no drop.
        assertEquals(0, drops(run("kill zombie", "kill chicken Steve")));
        assertEquals(2, drops(run("kill zombie Steve", "kill spider Steve")));

        // Each later start keeps the earlier overrides in the file. With require-look on, only one
        // of the two kills is expected to drop.
        start("drops.mobs.require-look", true);
        assertEquals(1, drops(run("join Steve", "kill spider Steve", "kill zombie Steve")));
        start("drops.mobs.require-look", false, "drops.mobs.unknown-mobs", false);
        assertEquals(1, drops(run("join Steve", "kill spider Steve", "kill zombie Steve")));
    }

    @Test
    void mobChanceAndLootingDecideTheDrop() throws IOException {
        start("drops.mobs.chance", 0, "drops.mobs.looting-bonus", 1);
        run("join Steve", "join Alex");
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD, 1);
        sword.addUnsafeEnchantment(Enchantment.LOOTING, 1);
        Bukkit.getPlayerExact("Alex").getInventory().addItem(sword);
        assertEquals(0, drops(run("kill zombie Steve")));
        // Two drops are expected here even with base chance 0: one from the ender dragon and one
        // from Alex's zombie.
        assertEquals(2, drops(run("kill ender_dragon Steve", "kill zombie Alex")));
    }
}
