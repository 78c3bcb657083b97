/*
 * The rules behind HeadsAddon that need no server: texture links, mob keys and names, amounts,
 * limits and drop chances.
 */
package de.galvedor.heads;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class HeadsLogic {

    /** The skin link inside a skin property's decoded JSON. */
    private static final Pattern URL = Pattern.compile("\"url\"\\s*:\\s*\"([^\"]+)\"");

    private HeadsLogic() {
    }

    /** Ein Link bleibt, ein Hash wird zum Link, ein Base64-Wert gibt seinen Link; sonst null. */
    static String textureUrl(String texture) {
        if (texture == null || texture.isBlank()) {
            return null;
        }
        String value = texture.strip();
        if (value.startsWith("http://") || value.startsWith("https://")) {
            return value;
        }
        if (value.matches("[0-9a-fA-F]+")) {
            return "http://textures.minecraft.net/texture/" + value;
        }
        try {
            Matcher matcher = URL.matcher(new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8));
            return matcher.find() ? matcher.group(1) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** "Wither Skeleton", "minecraft:wither-skeleton" -> wither_skeleton. */
    static String mobKey(String raw) {
        String key = raw.strip().toLowerCase(Locale.ROOT);
        if (key.startsWith("minecraft:")) {
            key = key.substring("minecraft:".length());
        }
        return key.replaceAll("[ -]", "_");
    }

    static boolean validMobKey(String key) {
        return key.matches("[a-z0-9_]+");
    }

    /** wither_skeleton -> "Wither Skeleton". */
    static String pretty(String key) {
        return Arrays.stream(key.split("_"))
                .filter(part -> !part.isEmpty())
                .map(part -> Character.toUpperCase(part.charAt(0)) + part.substring(1))
                .collect(Collectors.joining(" "));
    }

    /** Ersetzt {name} durch den Wert, fuer Paare aus Name und Wert. */
    static String fill(String text, String... pairs) {
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            text = text.replace("{" + pairs[i] + "}", pairs[i + 1]);
        }
        return text;
    }

    static boolean validPlayerName(String name) {
        return name.matches("[A-Za-z0-9_]{3,16}");
    }

    /** Die Zahl, wenn sie in 1..max liegt, sonst -1. */
    static int amount(String text, int max) {
        try {
            int amount = Integer.parseInt(text);
            return amount >= 1 && amount <= max ? amount : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static int left(int used, int max) {
        return Math.max(0, max - used);
    }

    static double chance(double base, int looting, double bonus) {
        return Math.min(1, Math.max(0, base + looting * bonus));
    }

    /** True when the roll (0 <= roll < 1) lies below the chance. */
    static boolean hit(double chance, double roll) {
        return roll < chance;
    }
}
