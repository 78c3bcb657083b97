/*
 * Checks HeadsLogic's pure helpers one at a time: reading texture values, normalising mob keys and
 * names, filling placeholders, checking names, and clamping amounts, limits and chances, including
 * each null, blank, out-of-range and overflow case.
 */
package de.galvedor.heads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class HeadsLogicTest {

    @Test
    void textureUrlTakesLinksHashesAndSkinValues() {
        String link = "http://textures.minecraft.net/texture/ab12";
        String skin = "{\"textures\":{\"SKIN\":{\"url\":\"" + link + "\"}}}";
        // A skin value is Base64 of JSON holding "url", so the link comes back out of the encoded
        // value.
        assertEquals(link, HeadsLogic.textureUrl(Base64.getEncoder().encodeToString(skin.getBytes(StandardCharsets.UTF_8))));
        // Surrounding spaces are stripped, then the hex hash is prefixed with the texture base
        // link.
        assertEquals(link, HeadsLogic.textureUrl(" ab12 "));
        assertEquals("https://example.org/skin.png", HeadsLogic.textureUrl(" https://example.org/skin.png "));
        assertNull(HeadsLogic.textureUrl(null));
        assertNull(HeadsLogic.textureUrl(" "));
        // Not a link, not hex, and its space and "!" make Base64 decoding throw, so the result is
        // null.
        assertNull(HeadsLogic.textureUrl("kein Link!"));
        // Valid Base64 that decodes to "{}" has no "url", so null.
        assertNull(HeadsLogic.textureUrl(Base64.getEncoder().encodeToString("{}".getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    void mobKeysAndNames() {
        assertEquals("wither_skeleton", HeadsLogic.mobKey(" Minecraft:Wither-Skeleton "));
        assertEquals("wither_skeleton", HeadsLogic.mobKey("Wither Skeleton"));
        assertTrue(HeadsLogic.validMobKey("wither_skeleton2"));
        assertFalse(HeadsLogic.validMobKey(""));
        assertFalse(HeadsLogic.validMobKey("böse"));
        assertEquals("Wither Skeleton", HeadsLogic.pretty("wither_skeleton"));
        // Unpaired placeholders such as {c} stay as they are.
        assertEquals("1 und 2 {c}", HeadsLogic.fill("{a} und {b} {c}", "a", "1", "b", "2"));
        assertTrue(HeadsLogic.validPlayerName("Steve_12"));
        assertFalse(HeadsLogic.validPlayerName("ab"));
        assertFalse(HeadsLogic.validPlayerName("abcdefghijklmnopq"));
        assertFalse(HeadsLogic.validPlayerName("St-eve"));
    }

    @Test
    void amountsLimitsAndChances() {
        assertEquals(4, HeadsLogic.amount("4", 4));
        assertEquals(-1, HeadsLogic.amount("0", 4));
        assertEquals(-1, HeadsLogic.amount("5", 4));
        assertEquals(-1, HeadsLogic.amount("vier", 4));
        // Too large for an int, so parseInt throws and the result is -1.
        assertEquals(-1, HeadsLogic.amount("99999999999", 4));
        assertEquals(2, HeadsLogic.left(62, 64));
        assertEquals(0, HeadsLogic.left(70, 64));
        // 0.1 + 2 × 0.1 = 0.3, compared with a tolerance because of floating-point rounding.
        assertEquals(0.3, HeadsLogic.chance(0.1, 2, 0.1), 1e-9);
        // 0.9 + 3 × 0.1 = 1.2, clamped to 1.
        assertEquals(1, HeadsLogic.chance(0.9, 3, 0.1));
        assertEquals(0, HeadsLogic.chance(-0.5, 0, 0.1));
        assertFalse(HeadsLogic.hit(0, 0));
        // A roll equal to the chance is a miss, since hit needs roll < chance.
        assertFalse(HeadsLogic.hit(0.5, 0.5));
        assertTrue(HeadsLogic.hit(1, 0.999));
    }
}
