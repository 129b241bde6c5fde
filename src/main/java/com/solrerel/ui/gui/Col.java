package com.solrerel.ui.gui;

import com.solrerel.ui.Palette;

/** ARGB colour helpers for the menu: alpha, blending, contrast, hex and HSV. */
public final class Col {
    private Col() {}

    /** {@code c} with its alpha replaced by {@code a}, clamped to 0..255; RGB is kept. */
    public static int withA(int c, int a) {
        return (Math.max(0, Math.min(255, a)) << 24) | (c & 0x00FFFFFF);
    }

    /** {@code c} with its existing alpha multiplied by {@code f} (see {@link Palette#withAlpha}). */
    public static int alpha(int c, float f) {
        return Palette.withAlpha(c, f);
    }

    /** Blends all four channels from {@code a} toward {@code b} by {@code t} (see {@link Palette#blend}). */
    public static int mix(int a, int b, float t) {
        return Palette.blend(a, b, t);
    }

    /**
     * Moves {@code c} by {@code amount} toward white when {@code ref} is dark and toward black
     * when it is light, so the result stands out against {@code ref}; c's alpha is kept.
     */
    public static int lift(int c, int ref, float amount) {
        // Hover washes pass the same colour twice: a dark card lightens, a light card darkens.
        int target = luminance(ref) > 0.5f ? 0xFF000000 : 0xFFFFFFFF;
        return (c & 0xFF000000) | (Palette.lerp(c, target, amount) & 0x00FFFFFF);
    }

    /** Relative luminance of the RGB channels, 0 (black) .. 1 (white); alpha is ignored. */
    public static float luminance(int c) {
        float r = ((c >> 16) & 0xFF) / 255f;
        float g = ((c >> 8) & 0xFF) / 255f;
        float b = (c & 0xFF) / 255f;
        return 0.2126f * r + 0.7152f * g + 0.0722f * b;
    }

    /** An opaque text colour readable on {@code bg}: near-black on light, white on dark. */
    public static int onColor(int bg) {
        return luminance(bg) > 0.5f ? 0xFF111111 : 0xFFFFFFFF;
    }

    /** {@code "#RRGGBB"} in upper case; alpha is dropped. */
    public static String hex(int c) {
        return String.format("#%06X", c & 0x00FFFFFF);
    }

    /**
     * Parses {@code "#RRGGBB"} (made opaque) or {@code "#AARRGGBB"}; the '#' is optional and
     * surrounding whitespace is ignored. Returns null for anything else, never throws.
     */
    public static Integer parseHex(String s) {
        if (s == null) return null;
        String h = s.trim();
        if (h.startsWith("#")) h = h.substring(1);
        if (h.length() != 6 && h.length() != 8) return null;
        int v = 0;
        for (int i = 0; i < h.length(); i++) {
            // Character.digit rejects signs and anything else Integer.parseInt would let through.
            int d = Character.digit(h.charAt(i), 16);
            if (d < 0) return null;
            v = (v << 4) | d;
        }
        return h.length() == 6 ? 0xFF000000 | v : v;
    }

    /** {@code {hue 0..360, saturation 0..1, value 0..1}} of the RGB channels. */
    public static float[] toHsv(int c) {
        float r = ((c >> 16) & 0xFF) / 255f;
        float g = ((c >> 8) & 0xFF) / 255f;
        float b = (c & 0xFF) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float delta = max - Math.min(r, Math.min(g, b));
        float h = 0f;
        if (delta > 0f) {
            if (max == r) h = 60f * (((g - b) / delta) % 6f);
            else if (max == g) h = 60f * ((b - r) / delta + 2f);
            else h = 60f * ((r - g) / delta + 4f);
            if (h < 0f) h += 360f;
        }
        return new float[] {h, max == 0f ? 0f : delta / max, max};
    }

    /** An opaque colour from hue (degrees, wrapped so 360 is red), saturation and value (0..1). */
    public static int fromHsv(float h, float s, float v) {
        h = ((h % 360f) + 360f) % 360f;
        s = Math.max(0f, Math.min(1f, s));
        v = Math.max(0f, Math.min(1f, v));
        float c = v * s;
        float x = c * (1f - Math.abs((h / 60f) % 2f - 1f));
        float m = v - c;
        float r, g, b;
        switch ((int) (h / 60f)) {
            case 0 -> { r = c; g = x; b = 0; }
            case 1 -> { r = x; g = c; b = 0; }
            case 2 -> { r = 0; g = c; b = x; }
            case 3 -> { r = 0; g = x; b = c; }
            case 4 -> { r = x; g = 0; b = c; }
            default -> { r = c; g = 0; b = x; }
        }
        return 0xFF000000 | (Math.round((r + m) * 255f) << 16) | (Math.round((g + m) * 255f) << 8)
                | Math.round((b + m) * 255f);
    }
}
