/*
 * Checks the colour helpers in Col: hex formatting and parsing, alpha replacement, lifting towards
 * contrast, HSV conversion and picking a text colour for a background. Each test passes packed
 * ARGB ints and compares exact values or luminance orderings.
 */
package com.solrerel.ui.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ColTest {

    @Test
    void hexIsUppercaseRgbAndRoundTrips() {
        // hex writes only the RGB digits, so the 0x80 alpha of this colour is dropped.
        assertEquals("#1A2B3C", Col.hex(0x801A2B3C));
        // Only opaque colours can round-trip, since a six-digit string parses back with alpha
        // 0xFF.
        for (int c : new int[] {0xFF000000, 0xFFFFFFFF, 0xFFB388FF, 0xFF0A0B0C}) {
            assertEquals(c, Col.parseHex(Col.hex(c)));
        }
    }

    @Test
    void parseHexAcceptsBothLengthsWithOrWithoutHash() {
        assertEquals(0xFF1A2B3C, Col.parseHex("#1a2b3c"));
        assertEquals(0xFF1A2B3C, Col.parseHex("  1A2B3C "));
        // Eight digits read as AARRGGBB, so the first pair becomes the alpha.
        assertEquals(0x801A2B3C, Col.parseHex("#801A2B3C"));
        assertEquals(0x00000000, Col.parseHex("00000000"));
    }

    @Test
    void parseHexRejectsBadInput() {
        // Rejected: null, blank, a lone hash, any digit count but 6 or 8, non-hex letters and sign
        // characters.
        for (String s : new String[] {null, "", "   ", "#", "#12345", "#1234567", "#123456789", "#GGGGGG",
                "+12345", "#-12345"}) {
            assertNull(Col.parseHex(s), String.valueOf(s));
        }
    }

    @Test
    void withAReplacesAlphaClampedAndKeepsRgb() {
        // 42 is 0x2A; 300 clamps to 0xFF and -5 clamps to 0, while the RGB bits stay.
        assertEquals(0x2A123456, Col.withA(0xFF123456, 42));
        assertEquals(0xFF123456, Col.withA(0x00123456, 300));
        assertEquals(0x00123456, Col.withA(0xFF123456, -5));
    }

    @Test
    void liftLightensOnDarkAndDarkensOnLightKeepingAlpha() {
        int dark = 0x80202020;
        int lifted = Col.lift(dark, dark, 0.5f);
        assertEquals(0x80, lifted >>> 24);
        assertTrue(Col.luminance(lifted) > Col.luminance(dark));

        int light = 0x40E0E0E0;
        int lowered = Col.lift(light, light, 0.5f);
        assertEquals(0x40, lowered >>> 24);
        assertTrue(Col.luminance(lowered) < Col.luminance(light));
    }

    @Test
    void hsvRoundTripsAndHueWraps() {
        for (int c : new int[] {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFB388FF, 0xFF4DD0C8, 0xFF808080,
                0xFF000000}) {
            float[] hsv = Col.toHsv(c);
            assertEquals(c, Col.fromHsv(hsv[0], hsv[1], hsv[2]), Integer.toHexString(c));
        }
        float[] blue = Col.toHsv(0xFF0000FF);
        assertEquals(240f, blue[0], 1e-3f);
        assertEquals(1f, blue[1], 1e-6f);
        assertEquals(1f, blue[2], 1e-6f);
        // Hue 360 wraps to 0 (pure red), and 390 gives the same colour as 30.
        assertEquals(0xFFFF0000, Col.fromHsv(360f, 1f, 1f));
        assertEquals(Col.fromHsv(30f, 0.5f, 0.8f), Col.fromHsv(390f, 0.5f, 0.8f));
    }

    @Test
    void onColorIsOpaqueAndContrasts() {
        // A dark background gets opaque white.
        assertEquals(0xFFFFFFFF, Col.onColor(0xFF101216));
        int onLight = Col.onColor(0xFFF2EEFF);
        assertEquals(0xFF, onLight >>> 24);
        assertTrue(Col.luminance(onLight) < 0.2f);
    }
}
