package com.solrerel.ui.gui;

import java.util.List;

/**
 * Resolves an id (plus a target pixel size) to a pre-rendered atlas sprite.
 */
public final class Sprites {
    private Sprites() {
    }

    /** Available sizes (px), ascending. */
    private static final int[] SIZES = {16, 24, 32, 48, 64};

    /** Every size the module atlas was rendered at, ascending. */
    private static final int[] MODULE_SIZES = {9, 10, 11, 12, 16, 18, 20, 22, 24, 27, 30, 32, 33, 36, 40, 44, 48, 64};

    /**
     * List position is the nav atlas index returned by navIndex, so inserting, removing or
     * reordering an id shifts every sprite after it. Each "-active" id must stay in the list next
     * to its base glyph.
     */
    private static final List<String> NAV = List.of("auto-lag-fix", "chunk-culling", "cloud-toggle",
            "entity-culling", "fps-badge", "fps-graph", "hidden-mob-culling", "item-pile-culling", "mob-farm-culling",
            "nav-customize", "nav-customize-active", "nav-discord", "nav-discord-active", "nav-documentation",
            "nav-documentation-active", "nav-fps-monitor", "nav-fps-monitor-active", "nav-keybinds",
            "nav-keybinds-active", "nav-modules", "nav-modules-active", "nav-presets", "nav-presets-active",
            "nav-profile", "nav-profile-active", "nav-settings", "nav-settings-active", "nav-wrench",
            "nav-wrench-active", "particle-limit", "preset-balanced", "preset-low-end", "preset-quality",
            "smart-shadows", "view-distance");
    /**
     * List position is the module atlas index, which the screen addresses with COLUMNS. Reordering
     * moves sprites. Some ids, such as "view-distance" and "nav-settings", appear in both atlases
     * at different indices.
     */
    private static final List<String> MODULES = List.of("lag-detection", "auto-restore", "view-distance",
            "entity-distance", "mob-crowds", "item-piles", "far-players", "particles", "clouds", "shadows",
            "biome-blend", "motion-blur", "entity-culling", "particle-limit", "minimal-particles", "status-pill",
            "fps-badge", "fps-graph", "nametags", "armor-stands", "item-frames", "xp-orbs", "arrows", "nav-settings",
            "nav-settings-active", "cat-detection", "cat-smoothing", "cat-always-on", "cat-hud", "cat-visibility",
            "block-entities", "weather", "beacons-signs", "heavy-particles");

    /** Module atlas column count (exposed for the screen to address/UV it). */
    public static final int COLUMNS = 6;

    /** Nav atlas index for an id, or -1. */
    static int navIndex(String name) {
        return NAV.indexOf(name);
    }

    /** Module atlas index for an id, or -1. */
    static int moduleIndex(String name) {
        return MODULES.indexOf(name);
    }

    /** Module display name → its sprite id in the module atlas. */
    public static String module(String moduleName) {
        // Matching is exact and case-sensitive, so "Armor Stands" misses "Armor stands". Unknown
        // names get the "lag-detection" glyph rather than null. "Mob Farm Culling" shares the
        // "mob-crowds" glyph. A null name throws NullPointerException.
        return switch (moduleName) {
            case "Lag Detection" -> "lag-detection";
            case "Auto Restore" -> "auto-restore";
            case "View Distance" -> "view-distance";
            case "Entity Distance" -> "entity-distance";
            case "Mob Crowds", "Mob Farm Culling" -> "mob-crowds";
            case "Item Piles" -> "item-piles";
            case "Far Players" -> "far-players";
            case "Particles" -> "particles";
            case "Particle Limit" -> "particle-limit";
            case "Minimal particles" -> "minimal-particles";
            case "Clouds" -> "clouds";
            case "Shadows" -> "shadows";
            case "Biome Blend" -> "biome-blend";
            case "Motion Blur" -> "motion-blur";
            case "Entity Culling" -> "entity-culling";
            case "Nametags" -> "nametags";
            case "Armor stands" -> "armor-stands";
            case "Item frames" -> "item-frames";
            case "Arrows" -> "arrows";
            case "XP orbs" -> "xp-orbs";
            case "Status Pill" -> "status-pill";
            case "FPS Badge" -> "fps-badge";
            case "FPS Graph" -> "fps-graph";
            case "Block Entities" -> "block-entities";
            case "Weather" -> "weather";
            case "Beacons & Signs" -> "beacons-signs";
            case "Heavy Particles" -> "heavy-particles";
            default -> "lag-detection";
        };
    }

    /** Rail header (category glyph) per section. */
    public static String categoryIcon(Modules.Category category) {
        // This switch has no default, so adding a Category constant makes it fail to compile until
        // the new constant is mapped here.
        return switch (category) {
            case DETECTION -> "cat-detection";
            case SMOOTHING -> "cat-smoothing";
            case ALWAYS_ON -> "cat-always-on";
            case HUD -> "cat-hud";
            case VISIBILITY -> "cat-visibility";
        };
    }

    /** Preset glyph: 0 Low-End / 2 Quality / anything else Balanced. */
    public static String preset(int index) {
        // Index 1 and every out-of-range value, negatives included, give Balanced.
        return switch (index) {
            case 0 -> "preset-low-end";
            case 2 -> "preset-quality";
            default -> "preset-balanced";
        };
    }

    /** Top-nav tab id (active variant, or the base glyph). */
    public static String nav(Ui.Page page, boolean active) {
        String base = switch (page) {
            case OVERVIEW -> "nav-fps-monitor";
            case MODULES -> "nav-modules";
            case PRESETS -> "nav-presets";
            case HELP -> "nav-documentation";
            case CUSTOMIZE -> "nav-customize";
        };
        // The active id is the base id plus "-active", e.g. "nav-modules-active". NAV must hold
        // both forms.
        return active ? base + "-active" : base;
    }

    /** Closest module-rendered size for a target px size (used for module sprites). */
    static int pickModule(float devicePixels) {
        // The search picks the nearest size by absolute distance. On a tie, strict < keeps the
        // smaller size: 10.5 gives 10, not 11. A NaN never compares below, so the starting value
        // 64 is returned.
        int best = MODULE_SIZES[MODULE_SIZES.length - 1];
        float bestErr = Float.MAX_VALUE;
        for (int s : MODULE_SIZES) {
            float err = Math.abs(s - devicePixels);
            if (err < bestErr) {
                bestErr = err;
                best = s;
            }
        }
        return best;
    }

    /** Smallest available size not below the requested size (within half a pixel), falling back to the largest. */
    static int pick(float devicePixels) {
        for (int s : SIZES) {
            // A half-pixel tolerance rounds slight overshoots down: 24.4 gives 24, but 24.6 gives
            // 32. Anything above 64.5, or NaN, falls through to 64.
            if (s >= devicePixels - 0.5F) {
                return s;
            }
        }
        return SIZES[SIZES.length - 1];
    }
}
