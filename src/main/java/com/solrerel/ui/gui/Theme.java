package com.solrerel.ui.gui;

/**
 * A user-definable visual theme for the manager GUI. Every color is ARGB ({@code 0xAARRGGBB}).
 *
 * <p>A theme is a flat, mutable bag of settings (serialized to JSON for custom themes). Use
 * {@link #copy()} to derive one theme from another, and {@link #validate()} after loading untrusted
 * data to clamp every value into a safe range.
 */
public final class Theme {
    /** Card spacing density. */
    public enum Density {
        /**
         * factor is relative to COMFORTABLE at 1.0, so COMPACT uses 82% and SPACIOUS 120% of the
         * normal spacing.
         */
        COMPACT("Compact", 0.82F), COMFORTABLE("Comfortable", 1.0F), SPACIOUS("Spacious", 1.2F);
        public final String label;
        public final float factor;

        Density(String label, float factor) {
            this.label = label;
            this.factor = factor;
        }
    }

    /** Body font. */
    public enum FontStyle {
        /**
         * The label is display text and can differ from the constant, as DEFAULT shows
         * "Minecraft".
         */
        POPPINS("Poppins"), LEXEND("Lexend"), DEFAULT("Minecraft"), UNIFORM("Uniform");
        public final String label;

        FontStyle(String label) {
            this.label = label;
        }
    }

    /** Window backdrop behind the panel. */
    public enum Backdrop {
        NONE("None"), GRADIENT("Gradient"), AURORA("Aurora"), GRID("Grid"), STARS("Stars"), IMAGE("Image");
        public final String label;

        Backdrop(String label) {
            this.label = label;
        }
    }

    // Identity
    public String name = "Solrerel";
    public String base = "Solrerel";

    // Colors (ARGB)
    public int accent = 0xFF50D4C4;
    public int accent2 = 0xFF7DB7FF;
    public int window = 0xFF0E1412;
    public int sidebar = 0xFF0B100F;
    public int header = 0xFF111816;
    public int card = 0xFF131B19;
    public int cardHover = 0xFF18221F;
    public int border = 0xFF222C29;
    public int text = 0xFFE9EEEC;
    public int muted = 0xFF8B9692;
    public int faint = 0xFF56615D;
    public int backdrop = 0xFF050807;

    // Shaping / layout
    public int windowOpacity = 96; // 40..100 %
    public int backdropDim = 55; // 0..95 %
    public int radius = 4; // 0..8 px corner roundness
    public int uiScale = 100; // 70..150 %
    public boolean sidebarRight = false;
    public boolean sidebarCompact = false;
    public int sidebarWidth = 118; // 96..180 px
    public int cardSpacing = 7; // 2..16 px gap between cards
    public Density density = Density.COMFORTABLE;
    public int columns = 0; // 0..6

    // Typography
    public FontStyle font = FontStyle.DEFAULT;
    public int fontScale = 100; // 80..130 %
    public boolean boldTitles = true;
    public boolean textShadow = false;

    // Motion
    public boolean animations = true;
    public int animSpeed = 100; // 25..300 %

    // Background: which backdrop renders behind the panel, and an optional custom image (empty = none).
    public Backdrop background = Backdrop.NONE;
    /**
     * validate() turns a null into this empty value.
     */
    public String backgroundImage = "";
    public int backgroundStrength = 60; // 0..100 %

    // Frame: the accent line of the panel.
    public boolean accentLine = true;

    // UI sounds on interaction, per theme.
    public boolean uiSounds = true;
    public int uiSoundVolume = 60; // 0..100 %
    public int uiSoundStyle = 0; // 0..2

    /** A field-by-field copy. */
    public Theme copy() {
        // Every field must be listed here. A field left out would silently take its default in the
        // copy, and in copyLookFrom and sameLook. Strings and enum values are immutable, so
        // sharing them leaves the two themes independent.
        Theme t = new Theme();
        t.name = name;
        t.base = base;
        t.accent = accent;
        t.accent2 = accent2;
        t.window = window;
        t.sidebar = sidebar;
        t.header = header;
        t.card = card;
        t.cardHover = cardHover;
        t.border = border;
        t.text = text;
        t.muted = muted;
        t.faint = faint;
        t.backdrop = backdrop;
        t.windowOpacity = windowOpacity;
        t.backdropDim = backdropDim;
        t.radius = radius;
        t.uiScale = uiScale;
        t.sidebarRight = sidebarRight;
        t.sidebarCompact = sidebarCompact;
        t.sidebarWidth = sidebarWidth;
        t.cardSpacing = cardSpacing;
        t.density = density;
        t.columns = columns;
        t.font = font;
        t.fontScale = fontScale;
        t.boldTitles = boldTitles;
        t.textShadow = textShadow;
        t.animations = animations;
        t.animSpeed = animSpeed;
        t.background = background;
        t.backgroundImage = backgroundImage;
        t.backgroundStrength = backgroundStrength;
        t.accentLine = accentLine;
        t.uiSounds = uiSounds;
        t.uiSoundVolume = uiSoundVolume;
        t.uiSoundStyle = uiSoundStyle;
        return t;
    }

    /**
     * Adopt every look/layout field from {@code o} while keeping THIS theme's own identity (name +
     * base).
     */
    public void copyLookFrom(Theme o) {
        // name and base are saved first and written back last, so identity survives whatever the
        // other theme holds. A new look field has to be added to this list as well. A null
        // argument throws NullPointerException.
        String n = name;
        String b = base;
        Theme c = o.copy();
        this.accent = c.accent;
        this.accent2 = c.accent2;
        this.window = c.window;
        this.sidebar = c.sidebar;
        this.header = c.header;
        this.card = c.card;
        this.cardHover = c.cardHover;
        this.border = c.border;
        this.text = c.text;
        this.muted = c.muted;
        this.faint = c.faint;
        this.backdrop = c.backdrop;
        this.windowOpacity = c.windowOpacity;
        this.backdropDim = c.backdropDim;
        this.radius = c.radius;
        this.uiScale = c.uiScale;
        this.sidebarRight = c.sidebarRight;
        this.sidebarCompact = c.sidebarCompact;
        this.sidebarWidth = c.sidebarWidth;
        this.cardSpacing = c.cardSpacing;
        this.density = c.density;
        this.columns = c.columns;
        this.font = c.font;
        this.fontScale = c.fontScale;
        this.boldTitles = c.boldTitles;
        this.textShadow = c.textShadow;
        this.animations = c.animations;
        this.animSpeed = c.animSpeed;
        this.background = c.background;
        this.backgroundImage = c.backgroundImage;
        this.backgroundStrength = c.backgroundStrength;
        this.accentLine = c.accentLine;
        this.uiSounds = c.uiSounds;
        this.uiSoundVolume = c.uiSoundVolume;
        this.uiSoundStyle = c.uiSoundStyle;
        this.name = n;
        this.base = b;
    }

    /**
     * True when the two themes are visually identical, ignoring identity (name + base). Compares
     * their JSON forms with the identity fields blanked.
     */
    public boolean sameLook(Theme o) {
        // Identity is blanked on copies so the two themes compared keep their names. Equality
        // covers exactly what ThemeStore.toJson writes.
        Theme a = this.copy();
        Theme b = o.copy();
        b.name = "";
        a.name = "";
        b.base = "";
        a.base = "";
        return ThemeStore.toJson(a).equals(ThemeStore.toJson(b));
    }

    /** Clamp every field into its safe range and repair bad enums after importing. */
    public void validate() {
        // isBlank also rejects names made only of whitespace.
        if (name == null || name.isBlank())
            name = "Custom";
        // base must name a built-in. Lookup ignores case, so "nebula" is kept as written.
        if (base == null || ThemePresets.byName(base) == null)
            base = "Solrerel";
        // Out-of-range values snap to the nearest bound: an opacity of 20 becomes 40, and 120
        // becomes 100.
        windowOpacity = clamp(windowOpacity, 40, 100);
        backdropDim = clamp(backdropDim, 0, 95);
        radius = clamp(radius, 0, 8);
        uiScale = clamp(uiScale, 70, 150);
        sidebarWidth = clamp(sidebarWidth, 96, 180);
        cardSpacing = clamp(cardSpacing, 2, 16);
        columns = clamp(columns, 0, 6);
        fontScale = clamp(fontScale, 80, 130);
        animSpeed = clamp(animSpeed, 25, 300);
        uiSoundVolume = clamp(uiSoundVolume, 0, 100);
        uiSoundStyle = clamp(uiSoundStyle, 0, 2);
        backgroundStrength = clamp(backgroundStrength, 0, 100);
        if (density == null)
            density = Density.COMFORTABLE;
        if (font == null)
            font = FontStyle.DEFAULT;
        if (background == null)
            background = Backdrop.NONE;
        if (backgroundImage == null)
            backgroundImage = "";
        // Alpha is forced to 0xFF, so every color is opaque after validation: 0x0050D4C4 becomes
        // 0xFF50D4C4.
        accent |= 0xFF000000;
        accent2 |= 0xFF000000;
        window |= 0xFF000000;
        sidebar |= 0xFF000000;
        header |= 0xFF000000;
        card |= 0xFF000000;
        cardHover |= 0xFF000000;
        border |= 0xFF000000;
        text |= 0xFF000000;
        muted |= 0xFF000000;
        faint |= 0xFF000000;
        backdrop |= 0xFF000000;
    }

    /**
     * This assumes min <= max. If min > max, it always returns min.
     */
    static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
