/*
 * Builds a fixed list of eight built-in themes once, when the class is first used, and looks them
 * up by name. Each factory starts from a fresh Theme with the Solrerel defaults, sets name and
 * base through named, and overrides only the fields that differ. Theme.validate calls byName to
 * check that a loaded theme's base is still a built-in. byName returns the list's own Theme
 * instance, so callers that want to edit one should work on Theme.copy().
 */
package com.solrerel.ui.gui;

import java.util.List;

/**
 * The built-in theme library.
 */
public final class ThemePresets {
    /** Built-ins (default first). */
    public static final List<Theme> ALL = List.of(
            solrerel(), nebula(), classic(), midnight(), ocean(), rose(), graphite(), daylight());

    private ThemePresets() {
    }

    /** Built-in by name (case-insensitive), or null if it is not a built-in. */
    public static Theme byName(String name) {
        // Scans in list order, so a name that matched two entries case-insensitively would return
        // the earlier one.
        for (Theme t : ALL) {
            // A null name makes equalsIgnoreCase return false for every entry, so the method
            // returns null.
            if (t.name.equalsIgnoreCase(name)) {
                return t;
            }
        }
        // Theme.validate treats this null as an unknown base and resets it to "Solrerel".
        return null;
    }

    /** Whether {@code name} matches a built-in. */
    public static boolean isPreset(String name) {
        return byName(name) != null;
    }

    /**
     * ALL lists this one first, which makes it the default.
     */
    private static Theme solrerel() {
        // The field initialisers already set name and base to "Solrerel".
        return new Theme(); // the defaults ARE Solrerel
    }

    private static Theme nebula() {
        // Only the accents change. Every other field keeps the Solrerel defaults.
        Theme t = named("Nebula");
        t.accent = 0xFFF0505A;
        t.accent2 = 0xFFFF8A65;
        return t;
    }

    /**
     * Replaces all twelve colors and also sets windowOpacity 95 and radius 1; the backdrop stays
     * NONE.
     */
    private static Theme classic() {
        Theme t = named("Classic");
        t.accent = 0xFFFFC94D;
        t.accent2 = 0xFFB388FF;
        t.window = 0xFF101214;
        t.sidebar = 0xFF14171A;
        t.header = 0xFF181B1E;
        t.card = 0xFF181B1E;
        t.cardHover = 0xFF1E2226;
        t.border = 0xFF25292D;
        t.text = 0xFFE8EAED;
        t.muted = 0xFF8A9096;
        t.faint = 0xFF5D6369;
        t.backdrop = 0xFF050607;
        t.windowOpacity = 95;
        t.radius = 1;
        return t;
    }

    /**
     * Pairs its dark blue colors with the STARS backdrop at 45% strength instead of the default
     * 60.
     */
    private static Theme midnight() {
        Theme t = named("Midnight");
        t.accent = 0xFF7C8CFF;
        t.accent2 = 0xFFC084FC;
        t.window = 0xFF0D1020;
        t.sidebar = 0xFF0A0D1A;
        t.header = 0xFF11152A;
        t.card = 0xFF141831;
        t.cardHover = 0xFF1A1F3D;
        t.border = 0xFF252A4A;
        t.text = 0xFFE6E8F5;
        t.muted = 0xFF8B90B0;
        t.faint = 0xFF545A7A;
        t.backdrop = 0xFF04050C;
        t.background = Theme.Backdrop.STARS;
        t.backgroundStrength = 45;
        return t;
    }

    private static Theme ocean() {
        Theme t = named("Ocean");
        t.accent = 0xFF2DD4BF;
        t.accent2 = 0xFF38BDF8;
        t.window = 0xFF0A1418;
        t.sidebar = 0xFF081014;
        t.header = 0xFF0D1A1F;
        t.card = 0xFF0F1D23;
        t.cardHover = 0xFF14272E;
        t.border = 0xFF1C333B;
        t.text = 0xFFE3F2F4;
        t.muted = 0xFF83A0A6;
        t.faint = 0xFF4E686E;
        t.backdrop = 0xFF030809;
        t.background = Theme.Backdrop.AURORA;
        t.backgroundStrength = 40;
        return t;
    }

    /**
     * Changes only the colors and the corner radius, so it keeps the default NONE backdrop.
     */
    private static Theme rose() {
        Theme t = named("Rose");
        t.accent = 0xFFF472B6;
        t.accent2 = 0xFFFB7185;
        t.window = 0xFF160E12;
        t.sidebar = 0xFF120B0F;
        t.header = 0xFF1B1116;
        t.card = 0xFF1F1319;
        t.cardHover = 0xFF281820;
        t.border = 0xFF35212B;
        t.text = 0xFFF5E6EC;
        t.muted = 0xFFAA8A97;
        t.faint = 0xFF6E5560;
        t.backdrop = 0xFF080405;
        t.radius = 6;
        return t;
    }

    /**
     * Turns accentLine off, which none of the other built-ins do, and uses the GRID backdrop at
     * 35%.
     */
    private static Theme graphite() {
        Theme t = named("Graphite");
        t.accent = 0xFF60A5FA;
        t.accent2 = 0xFFA5B4FC;
        t.window = 0xFF121212;
        t.sidebar = 0xFF0E0E0E;
        t.header = 0xFF171717;
        t.card = 0xFF1A1A1A;
        t.cardHover = 0xFF222222;
        t.border = 0xFF2C2C2C;
        t.text = 0xFFEDEDED;
        t.muted = 0xFF9A9A9A;
        t.faint = 0xFF5E5E5E;
        t.backdrop = 0xFF000000;
        t.radius = 2;
        t.background = Theme.Backdrop.GRID;
        t.backgroundStrength = 35;
        t.accentLine = false;
        return t;
    }

    /**
     * Uses light surfaces with dark text, a fully opaque window (100) and a lighter backdrop dim
     * (45 instead of 55).
     */
    private static Theme daylight() {
        Theme t = named("Daylight");
        t.accent = 0xFFE5484D;
        t.accent2 = 0xFFF59E0B;
        t.window = 0xFFF4F6F8;
        t.sidebar = 0xFFE9EDF1;
        t.header = 0xFFFFFFFF;
        t.card = 0xFFFFFFFF;
        t.cardHover = 0xFFF1F5F9;
        t.border = 0xFFD5DCE3;
        t.text = 0xFF1B2129;
        t.muted = 0xFF5B6672;
        t.faint = 0xFF8C96A1;
        t.backdrop = 0xFF20262C;
        t.windowOpacity = 100;
        t.backdropDim = 45;
        t.radius = 5;
        return t;
    }

    /**
     * Setting base equal to name makes each built-in its own base, so it passes the byName(base)
     * check in Theme.validate; for example, named("Ocean") gives base "Ocean", which byName finds.
     */
    private static Theme named(String name) {
        Theme t = new Theme();
        t.name = name;
        t.base = name;
        return t;
    }
}
