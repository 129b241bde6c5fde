package com.solrerel.ui.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrerel.Solrerel;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;

/** Holds the active theme, the user's custom themes, theme import/export and background-image discovery. Persists to solrerel-theme.json. */
public final class ThemeStore {
    /**
     * Pretty printing keeps the saved file and exported themes readable and editable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** The loader's config directory. */
    private static final Path CONFIG = FabricLoader.getInstance().getConfigDir();
    public static final Path FILE = CONFIG.resolve("solrerel-theme.json");
    public static final Path THEME_DIR = CONFIG.resolve("solrerel").resolve("themes");
    public static final Path BACKGROUND_DIR = CONFIG.resolve("solrerel").resolve("backgrounds");

    /**
     * Names here are unique ignoring case and never equal a preset name. The filter in load(),
     * uniqueName() and rename() keep it that way.
     */
    private static final List<Theme> customs = new ArrayList<>();
    /**
     * Always its own copy, never an entry of customs. Live edits therefore stay out of the stored
     * list until saveActive(), and isDirty() compares the two.
     */
    private static Theme active;
    private static boolean loaded;

    // isDirty() may be polled often; cache it briefly instead of re-comparing the theme to its stored copy each time.
    // Invalidated on every mutation.
    private static boolean dirtyCached;
    /**
     * Zero means stale, because any wall-clock time is at least 200ms past it.
     */
    private static long dirtyCheckedAt;

    private ThemeStore() {}

    public static Theme active() { ensureLoaded(); return active; }

    public static List<Theme> customs() { ensureLoaded(); return customs; }

    public static boolean isActiveCustom() { ensureLoaded(); return findCustom(active.name) != null; }

    /** Forces the next isDirty() call to recompute (call after any active/custom change). */
    static void invalidateDirty() { dirtyCheckedAt = 0L; }

    /** True when the active theme differs from its saved/built copy. */
    public static boolean isDirty() {
        long now = System.currentTimeMillis();
        if (now - dirtyCheckedAt < 200L) return dirtyCached;     // reuse the last answer for 200ms
        dirtyCheckedAt = now;
        dirtyCached = computeDirty();
        return dirtyCached;
    }

    private static boolean computeDirty() {
        ensureLoaded();
        Theme stored = findCustom(active.name);
        if (stored == null) {                                   // a built-in preset
            Theme preset = ThemePresets.byName(active.name);
            // A name that is neither a custom nor a preset counts as dirty.
            return preset == null || !preset.sameLook(active);
        }
        return !stored.sameLook(active);
    }

    public static void ensureLoaded() { if (!loaded) load(); }

    public static void load() {
        invalidateDirty();
        // Set before reading, so a broken file is not re-read by every later ensureLoaded(). It
        // stays as parsed until load() is called again.
        loaded = true;
        customs.clear();
        // Used when the file is absent, has no "active" key, or fails to parse before that key is
        // read.
        String activeName = "Solrerel";
        if (Files.exists(FILE)) {
            try {
                JsonObject root = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
                if (root.has("active")) activeName = root.get("active").getAsString();
                if (root.has("custom")) {
                    // A malformed entry is skipped, and the entries after it still load.
                    for (JsonElement e : root.getAsJsonArray("custom")) {
                        try {
                            Theme t = fromJson(e.getAsJsonObject());
                            // The first entry wins on a case-insensitive name clash, and entries
                            // named like a preset are dropped.
                            if (!ThemePresets.isPreset(t.name) && findCustom(t.name) == null) customs.add(t);
                        } catch (Exception bad) {
                            Solrerel.LOGGER.warn("Skipping a custom theme in solrerel-theme.json: {}", bad.getMessage());
                            keepBroken();
                        }
                    }
                }
            } catch (Exception e) {  // IOException or a malformed JSON — never crash the game over the theme file
                Solrerel.LOGGER.error("solrerel-theme.json could not be read ({}), using the default theme", e.getMessage());
                keepBroken();
            }
        }
        active = null;
        // An unknown name falls back to the first preset.
        select(activeName);
    }

    /** Keeps the file that could not be read whole as solrerel-theme.json.broken, before a save overwrites it. */
    private static void keepBroken() {
        try {
            Files.copy(FILE, FILE.resolveSibling("solrerel-theme.json.broken"), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ignored) {
        }
    }

    public static void save() {
        invalidateDirty();
        ensureLoaded();
        JsonObject root = new JsonObject();
        root.addProperty("active", active.name);
        JsonArray arr = new JsonArray();
        for (Theme t : customs) arr.add(toJson(t));
        root.add("custom", arr);
        try {
            // The config directory may not exist yet.
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(root));
        } catch (IOException e) {
            Solrerel.LOGGER.error("Could not save solrerel-theme.json", e);
        }
    }

    /** Activates a theme by name (custom first, then preset). */
    public static void select(String name) {
        invalidateDirty();
        Theme custom = findCustom(name);
        // A copy, so tweaks to active do not alter the stored custom until saveActive().
        if (custom != null) active = custom.copy();
        else {
            Theme preset = ThemePresets.byName(name);
            active = (preset != null ? preset : ThemePresets.ALL.get(0)).copy();
        }
        active.validate();
    }

    /** Starts editing the active theme: if it isn't already a custom, forks it (keeping the exact look) into "<Base> Custom". Call before live-editing. */
    public static void beginEdit() {
        invalidateDirty();
        ensureLoaded();
        if (findCustom(active.name) == null) {
            Theme fork = active.copy();
            // Forking a preset records it as the base. Forking anything else keeps the existing
            // base.
            fork.base = ThemePresets.isPreset(active.name) ? active.name : active.base;
            // For example, "Ocean" becomes "Ocean Custom", or "Ocean Custom 2" if that is taken.
            fork.name = uniqueName(fork.base + " Custom");
            customs.add(fork.copy());
            active = fork;
            // The fork is written to disk at once, before any tweak is saved.
            save();
        }
    }

    /** Persists the active theme's in-progress tweaks into its custom copy (call after live-editing). Forks first if it's a preset. */
    public static void saveActive() {
        invalidateDirty();
        ensureLoaded();
        active.validate();
        Theme stored = findCustom(active.name);
        // After beginEdit() the active theme is a custom under its new name, so the second lookup
        // finds the fork.
        if (stored == null) { beginEdit(); stored = findCustom(active.name); }
        // Overwrite in place to keep list order, and store a copy so active stays detached.
        if (stored != null) customs.set(customs.indexOf(stored), active.copy());
        save();
    }

    /** Reloads the active theme from its saved copy, undoing unsaved tweaks. */
    public static void discard() { invalidateDirty(); select(active.name); }

    /** Resets the active theme back to its base preset look, keeping its name. */
    public static void resetActive() {
        invalidateDirty();
        // Nothing is saved here. The reset look persists only through saveActive().
        Theme base = ThemePresets.byName(active.base);
        if (base == null) base = ThemePresets.ALL.get(0);
        active.copyLookFrom(base);
    }

    /** Duplicates the active theme as a new custom, based on the current preset. */
    public static void duplicate() {
        invalidateDirty();
        Theme copy = active.copy();
        copy.base = ThemePresets.isPreset(active.name) ? active.name : active.base;
        // stripSuffix keeps names from piling up: duplicating "Ocean Custom 2" gives "Ocean Copy",
        // then "Ocean Copy 2".
        copy.name = uniqueName(stripSuffix(active.name) + " Copy");
        customs.add(copy.copy());
        active = copy;
        save();
    }

    /** Deletes the active theme if it's a custom, reverting to its base. Returns whether it deleted. */
    public static boolean deleteActive() {
        invalidateDirty();
        Theme stored = findCustom(active.name);
        if (stored == null) return false;
        customs.remove(stored);
        // Removed before select(), so selecting the base cannot land on the deleted custom. An
        // unknown base falls back to the first preset.
        String base = active.base;
        select(base);
        save();
        return true;
    }

    /** Renames a user custom. Returns the (possibly uniquified) new name. No-op for presets. */
    public static String rename(String wanted) {
        invalidateDirty();
        Theme stored = findCustom(active.name);
        String clean = cleanName(wanted);
        // Presets, names that clean to empty, and an unchanged name return the current name with
        // nothing saved.
        if (stored == null || clean.isEmpty() || clean.equals(active.name)) return active.name;
        // Numbered only on a clash, for example "Ocean" becomes "Ocean 2" when a theme named
        // "Ocean" exists.
        // A clash with the theme itself, a change of case only, is no clash.
        String name = ThemePresets.isPreset(clean) || findCustom(clean) != null && findCustom(clean) != stored
                ? uniqueName(clean) : clean;
        // Both objects are renamed so findCustom(active.name) still finds the stored copy.
        stored.name = name;
        active.name = name;
        save();
        return name;
    }

    /** Serialises a theme to a standalone JSON string. */
    public static String exportJson(Theme t) { return GSON.toJson(toJson(t)); }

    /** Writes a theme to the themes folder as a shareable .json; returns the file path. */
    public static Path exportToFile(Theme t) throws IOException {
        Files.createDirectories(THEME_DIR);
        // For example, "Ocean Blue #2" is written as "ocean-blue-2.json", and an existing file of
        // that name is overwritten.
        Path file = THEME_DIR.resolve(fileName(t.name) + ".json");
        Files.writeString(file, exportJson(t));
        return file;
    }

    /**
     * Imports a theme from JSON text (clipboard). Adds it as a custom, activates it, and saves.
     * @return the name it was imported as (uniquified against existing themes).
     */
    public static String importJson(String json) {
        invalidateDirty();
        // Invalid JSON or a non-object root throws to the caller, and nothing is added then.
        JsonObject obj = JsonParser.parseString(json.trim()).getAsJsonObject();
        Theme t = fromJson(obj);
        // A base that is not a preset is replaced, so resetActive() and deleteActive() have a
        // preset to return to.
        if (t.base == null || !ThemePresets.isPreset(t.base)) t.base = "Solrerel";
        // Empty or control-only names become "Imported", then get numbered on a clash.
        t.name = uniqueName(cleanName(t.name).isEmpty() ? "Imported" : cleanName(t.name));
        customs.add(t.copy());
        active = t;
        save();
        return t.name;
    }

    /**
     * Scans the themes folder and imports every valid, not-already-present theme JSON as a custom — drop a shared
     * theme .json in there and hit this to install it. Returns how many were added. Files that fail to parse are
     * logged and skipped (never crash the game).
     */
    public static int importFolder() {
        invalidateDirty();
        ensureLoaded();
        int added = 0;
        if (!Files.isDirectory(THEME_DIR)) return 0;
        try (DirectoryStream<Path> dir = Files.newDirectoryStream(THEME_DIR, "*.json")) {
            for (Path p : dir) {
                try {
                    Theme t = fromJson(JsonParser.parseString(Files.readString(p)).getAsJsonObject());
                    // Duplicates are judged by look, not name, and files added earlier in this
                    // same scan count too. A new look under a taken name is kept as "Name 2".
                    if (alreadyHave(t)) continue;
                    t.name = uniqueName(cleanName(t.name).isEmpty() ? "Imported" : cleanName(t.name));
                    customs.add(t);
                    added++;
                } catch (Exception e) {
                    Solrerel.LOGGER.warn("Skipping theme file {}: {}", p.getFileName(), e.getMessage());
                }
            }
        } catch (IOException e) {
            Solrerel.LOGGER.error("Could not read the themes folder", e);
        }
        // Disk is only written when something was added.
        if (added > 0) save();
        return added;
    }

    /** A custom theme with the same look already exists — avoids re-importing the same theme into the library. */
    private static boolean alreadyHave(Theme t) {
        for (Theme c : customs) if (c.sameLook(t)) return true;
        return false;
    }

    /** Opens the backgrounds folder in the OS file manager; returns success. Put .png images here. */
    public static boolean openBackgroundFolder() {
        try {
            Files.createDirectories(BACKGROUND_DIR);
            String path = BACKGROUND_DIR.toAbsolutePath().toString();
            String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
            ProcessBuilder pb;
            if (os.contains("win")) pb = new ProcessBuilder("explorer.exe", path);
            else if (os.contains("mac")) pb = new ProcessBuilder("open", path);
            else pb = new ProcessBuilder("xdg-open", path);
            // Returns once the process starts. It does not wait for or check the file manager.
            pb.start();
            return true;
        } catch (Exception e) {
            // Any failure, including a missing launcher command, reports false instead of
            // throwing.
            return false;
        }
    }

    /** The .png files the user has dropped into the backgrounds folder. Creates it if missing. */
    public static List<String> backgroundFiles() {
        List<String> out = new ArrayList<>();
        try {
            Files.createDirectories(BACKGROUND_DIR);
            try (DirectoryStream<Path> dir = Files.newDirectoryStream(BACKGROUND_DIR, "*.png")) {
                for (Path p : dir) out.add(p.getFileName().toString());
            }
        } catch (IOException e) {
            Solrerel.LOGGER.warn("Could not list background images: {}", e.getMessage());
        }
        // Directory order is unspecified, so sorting ignoring case gives a stable list.
        out.sort(String.CASE_INSENSITIVE_ORDER);
        return out;
    }

    // ---- JSON ----

    public static JsonObject toJson(Theme t) {
        JsonObject o = new JsonObject();
        o.addProperty("name", t.name);
        o.addProperty("base", t.base);
        JsonObject c = new JsonObject();
        // Colors are stored as hex strings under a nested "colors" object, and fromJson reads the
        // same keys.
        c.addProperty("accent", Col.hex(t.accent));
        c.addProperty("accent2", Col.hex(t.accent2));
        c.addProperty("window", Col.hex(t.window));
        c.addProperty("sidebar", Col.hex(t.sidebar));
        c.addProperty("header", Col.hex(t.header));
        c.addProperty("card", Col.hex(t.card));
        c.addProperty("cardHover", Col.hex(t.cardHover));
        c.addProperty("border", Col.hex(t.border));
        c.addProperty("text", Col.hex(t.text));
        c.addProperty("muted", Col.hex(t.muted));
        c.addProperty("faint", Col.hex(t.faint));
        c.addProperty("backdrop", Col.hex(t.backdrop));
        o.add("colors", c);
        o.addProperty("windowOpacity", t.windowOpacity);
        o.addProperty("backdropDim", t.backdropDim);
        o.addProperty("radius", t.radius);
        o.addProperty("uiScale", t.uiScale);
        o.addProperty("sidebarRight", t.sidebarRight);
        o.addProperty("sidebarCompact", t.sidebarCompact);
        o.addProperty("sidebarWidth", t.sidebarWidth);
        o.addProperty("cardSpacing", t.cardSpacing);
        // Enums are stored by constant name, and en() reads them back case-insensitively.
        o.addProperty("density", t.density.name());
        o.addProperty("columns", t.columns);
        o.addProperty("font", t.font.name());
        o.addProperty("fontScale", t.fontScale);
        o.addProperty("boldTitles", t.boldTitles);
        o.addProperty("textShadow", t.textShadow);
        o.addProperty("animations", t.animations);
        o.addProperty("animSpeed", t.animSpeed);
        o.addProperty("background", t.background.name());
        o.addProperty("backgroundImage", t.backgroundImage);
        o.addProperty("backgroundStrength", t.backgroundStrength);
        o.addProperty("accentLine", t.accentLine);
        o.addProperty("uiSounds", t.uiSounds);
        o.addProperty("uiSoundVolume", t.uiSoundVolume);
        o.addProperty("uiSoundStyle", t.uiSoundStyle);
        return o;
    }

    public static Theme fromJson(JsonObject o) {
        // Starts from Theme defaults, so a missing or unreadable field keeps its default instead
        // of failing the whole theme.
        Theme t = new Theme();
        t.name = str(o, "name", t.name);
        t.base = str(o, "base", t.base);
        // A "colors" value that is not an object is ignored.
        if (o.has("colors") && o.get("colors").isJsonObject()) {
            JsonObject c = o.getAsJsonObject("colors");
            t.accent = color(c, "accent", t.accent);
            t.accent2 = color(c, "accent2", t.accent2);
            t.window = color(c, "window", t.window);
            t.sidebar = color(c, "sidebar", t.sidebar);
            t.header = color(c, "header", t.header);
            t.card = color(c, "card", t.card);
            t.cardHover = color(c, "cardHover", t.cardHover);
            t.border = color(c, "border", t.border);
            t.text = color(c, "text", t.text);
            t.muted = color(c, "muted", t.muted);
            t.faint = color(c, "faint", t.faint);
            t.backdrop = color(c, "backdrop", t.backdrop);
        }
        t.windowOpacity = num(o, "windowOpacity", t.windowOpacity);
        t.backdropDim = num(o, "backdropDim", t.backdropDim);
        t.radius = num(o, "radius", t.radius);
        t.uiScale = num(o, "uiScale", t.uiScale);
        t.sidebarRight = bool(o, "sidebarRight", t.sidebarRight);
        t.sidebarCompact = bool(o, "sidebarCompact", t.sidebarCompact);
        t.sidebarWidth = num(o, "sidebarWidth", t.sidebarWidth);
        t.cardSpacing = num(o, "cardSpacing", t.cardSpacing);
        t.density = en(o, "density", Theme.Density.class, t.density);
        t.columns = num(o, "columns", t.columns);
        t.font = en(o, "font", Theme.FontStyle.class, t.font);
        t.fontScale = num(o, "fontScale", t.fontScale);
        t.boldTitles = bool(o, "boldTitles", t.boldTitles);
        t.textShadow = bool(o, "textShadow", t.textShadow);
        t.animations = bool(o, "animations", t.animations);
        t.animSpeed = num(o, "animSpeed", t.animSpeed);
        t.background = en(o, "background", Theme.Backdrop.class, t.background);
        t.backgroundImage = str(o, "backgroundImage", t.backgroundImage);
        t.backgroundStrength = num(o, "backgroundStrength", t.backgroundStrength);
        t.accentLine = bool(o, "accentLine", t.accentLine);
        t.uiSounds = bool(o, "uiSounds", t.uiSounds);
        t.uiSoundVolume = num(o, "uiSoundVolume", t.uiSoundVolume);
        t.uiSoundStyle = num(o, "uiSoundStyle", t.uiSoundStyle);
        // The result goes through validate() like any selected theme.
        t.validate();
        return t;
    }

    /**
     * Each reader catches type errors, such as a string where a number is expected, and returns
     * the default.
     */
    private static String str(JsonObject o, String k, String def) { try { return o.has(k) ? o.get(k).getAsString() : def; } catch (Exception e) { return def; } }
    private static int num(JsonObject o, String k, int def) { try { return o.has(k) ? o.get(k).getAsInt() : def; } catch (Exception e) { return def; } }
    private static boolean bool(JsonObject o, String k, boolean def) { try { return o.has(k) ? o.get(k).getAsBoolean() : def; } catch (Exception e) { return def; } }
    /**
     * A null from Col.parseHex also means the default.
     */
    private static int color(JsonObject o, String k, int def) { try { Integer v = o.has(k) ? Col.parseHex(o.get(k).getAsString()) : null; return v != null ? v : def; } catch (Exception e) { return def; } }
    /**
     * Upper-cased with Locale.ROOT so lowercase names match constant names under any default
     * locale. An unknown name gives the default.
     */
    private static <E extends Enum<E>> E en(JsonObject o, String k, Class<E> type, E def) { try { return o.has(k) ? Enum.valueOf(type, o.get(k).getAsString().toUpperCase(Locale.ROOT)) : def; } catch (Exception e) { return def; } }

    // ---- helpers ----

    private static Theme findCustom(String name) {
        // Case-insensitive, so "ocean" and "Ocean" are the same custom.
        for (Theme t : customs) if (t.name.equalsIgnoreCase(name)) return t;
        return null;
    }

    /** The cleaned wanted name, numbered until it clashes with no preset or custom. */
    static String uniqueName(String wanted) {
        String base = cleanName(wanted);
        if (base.isEmpty()) base = "Custom";
        String name = base;
        // Numbering starts at 2: if "Ocean" is taken this gives "Ocean 2", then "Ocean 3".
        int n = 2;
        while (ThemePresets.isPreset(name) || findCustom(name) != null) name = base + " " + (n++);
        return name;
    }

    private static String stripSuffix(String name) {
        // Removes one trailing " Copy" or " Custom" with an optional number: "Ocean Copy 3"
        // becomes "Ocean", and so does "Ocean Custom".
        return name.replaceAll("( Copy| Custom)( \\d+)?$", "");
    }

    /** Strips control characters and caps the length at 28 characters. */
    public static String cleanName(String s) {
        if (s == null) return "";
        // Without a Unicode flag, \p{Cntrl} matches only the ASCII control characters 0x00 to 0x1F
        // and 0x7F.
        String c = s.replaceAll("[\\p{Cntrl}]", "").trim();
        // Trimmed again after cutting so a space at character 28 is not left at the end.
        return c.length() > 28 ? c.substring(0, 28).trim() : c;
    }

    private static String fileName(String name) {
        // Lowercases, turns each run of other characters into one "-", and trims edge dashes:
        // "Ocean Blue #2" becomes "ocean-blue-2".
        String base = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]+", "-").replaceAll("^-+|-+$", "");
        // A name with no ASCII letters or digits yields "theme".
        return base.isEmpty() ? "theme" : base;
    }
}
