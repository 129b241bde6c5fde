/*
 * Builds a fixed catalogue of modules, each a main toggle followed by setting rows, whose getter
 * and setter lambdas read and write fields of one shared SolrerelConfig directly, so a row holds
 * no value of its own. Defaults come from a second, freshly constructed SolrerelConfig and are
 * read once while build runs. The query methods filter the list by category or name. resetAll and
 * applyPreset push values back through the same setters, then call VideoPreset.apply, and
 * applyPreset also calls cfg.validate. The constructor runs build before anything else can query
 * the list, and master() depends on the Lag Detection module being added first.
 */
package com.solrerel.ui.gui;

import com.solrerel.config.SolrerelConfig;
import com.solrerel.tweak.VideoPreset;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;
import java.util.function.IntSupplier;

/** The module set, grouped into categories. Each module has a main toggle,
 *  followed by its settings. */
public final class Modules {

    /**
     * Five categories, each with a display title, an icon key and a subtitle. Every Module names
     * exactly one of them, and in(), enabledIn() and totalIn() filter on it, with null meaning
     * every category.
     */
    public enum Category {
        DETECTION("Detection", "bolt", "When Solrerel steps in"),
        SMOOTHING("Smoothing", "sliders", "What changes while you're lagging"),
        ALWAYS_ON("Always On", "infinity", "Optimizations that run all the time"),
        HUD("HUD", "monitor", "What shows on your screen"),
        VISIBILITY("Visibility", "eye", "What gets drawn on your screen");

        public final String title, icon, subtitle;
        Category(String t, String i, String s) { this.title = t; this.icon = i; this.subtitle = s; }
    }

    /** A single setting row. */
    public static abstract class Setting {
        /**
         * label and sub are the row's text. live is a condition recomputed from the config each
         * time it is asked. The rows in build set it to the master switch, to the module's main
         * toggle, to both, to a motion blur check, or to a constant true.
         */
        public final String label, sub;
        public final BooleanSupplier live;
        Setting(String label, String sub, BooleanSupplier live) { this.label = label; this.sub = sub; this.live = live; }
        /**
         * Each reset writes the default back through the row's own setter, so any side effect of
         * that setter runs as well.
         */
        public abstract void reset();
        /**
         * Implementations compare the value the getter reports, not the raw field, with the
         * default.
         */
        public abstract boolean isDefault();
    }

    /**
     * A boolean row wired to one config field by a getter and setter pair. def is copied as a
     * plain value from the defaults config when build runs.
     */
    public static final class Toggle extends Setting {
        public final BooleanSupplier get;
        public final Consumer<Boolean> set;
        public final boolean def;
        Toggle(String l, String s, BooleanSupplier live, BooleanSupplier get, Consumer<Boolean> set, boolean def) {
            super(l, s, live); this.get = get; this.set = set; this.def = def;
        }
        public boolean on() { return get.getAsBoolean(); }
        /**
         * The new value is the negation of what the getter reports, but the setter decides what is
         * stored. For the motion blur main toggle, true is mapped onto a mode number.
         */
        public void flip() { set.accept(!get.getAsBoolean()); }
        public void reset() { set.accept(def); }
        public boolean isDefault() { return get.getAsBoolean() == def; }
    }

    /**
     * An integer row with an inclusive min..max range and a step size. format turns a value into
     * display text. For the two-state "When" rows, 0 and 1 stand for the two choices that format
     * names.
     */
    public static final class Stepper extends Setting {
        public final int min, max, step, def;
        public final IntSupplier get;
        public final IntConsumer set;
        public final IntFunction<String> format;
        Stepper(String l, String s, BooleanSupplier live, int min, int max, int step,
                IntSupplier get, IntConsumer set, int def, IntFunction<String> format) {
            super(l, s, live); this.min = min; this.max = max; this.step = step;
            this.get = get; this.set = set; this.def = def; this.format = format;
        }
        /**
         * Example: a low FPS threshold of 60 in the range 15..120 gives 45 / 105, about 0.43.
         * Because of Math.max(1, ...) the divisor is at least one, so a range where min equals max
         * divides by 1 instead of 0.
         */
        public float fraction() { return (get.getAsInt() - min) / (float) Math.max(1, max - min); }
        public void setFraction(float f) {
            // f is clamped first, so a fraction past either end lands on min or max instead of
            // going outside the range.
            f = Math.max(0, Math.min(1, f));
            // The value snaps to the nearest whole step. For Item Piles (16..256, step 16) at f =
            // 0.5: 0.5 * 240 / 16 = 7.5, which rounds to 8, giving 16 + 8 * 16 = 144.
            int steps = Math.round(f * (max - min) / step);
            // The final clamp keeps the result inside min..max even if rounding or the step grid
            // would overshoot.
            set.accept(Math.max(min, Math.min(max, min + steps * step)));
        }
        /**
         * Moves by dir steps from the current value and clamps at the ends, with no snap to the
         * step grid. For example, a shutter of 6 set by the Competitive motion blur preset nudges
         * up to 11, not 10.
         */
        public void nudge(int dir) { set.accept(Math.max(min, Math.min(max, get.getAsInt() + dir * step))); }
        public void reset() { set.accept(def); }
        /**
         * This goes through the getter, so the Particles row, whose getter reports a stored 0 as
         * 10, counts its automatic setting as default.
         */
        public boolean isDefault() { return get.getAsInt() == def; }
    }

    /**
     * Groups a main toggle and any extra rows under a name, description, icon key, colour and
     * category. on() is simply the main toggle's state.
     */
    public static final class Module {
        public final String name, desc, icon;
        public final int color;
        public final Category category;
        public final Toggle main;
        public final List<Setting> settings;
        Module(String n, String d, String i, int color, Category cat, Toggle main, Setting... rest) {
            this.name = n; this.desc = d; this.icon = i; this.color = color; this.category = cat;
            this.main = main;
            // Each module gets its own list, built fresh here, so the rows are not shared between
            // modules.
            this.settings = new ArrayList<>();
            // The main toggle is always settings.get(0), so loops over settings, such as the
            // resets, include it.
            settings.add(main);
            // The remaining rows keep the order given. This matters for resets: in Motion Blur,
            // the Preset and Quality setters write taps, shutter and other fields owned by later
            // rows, and those later rows reset afterwards, so their own defaults are what remain.
            settings.addAll(List.of(rest));
        }
        public boolean on() { return main.on(); }
    }

    /**
     * The live config that every getter and setter lambda built in build closes over.
     */
    private final SolrerelConfig cfg;
    /**
     * Each row's default is read from its matching field on this object while build runs. The
     * object is never written here.
     */
    private final SolrerelConfig def = new SolrerelConfig();   // defaults reference
    /**
     * Modules in the order build adds them. Index 0 is Lag Detection, whose main toggle is the
     * master switch cfg.enabled.
     */
    public final List<Module> all = new ArrayList<>();

    /**
     * cfg is assigned before build because build copies it into the local that the lambdas
     * capture.
     */
    public Modules(SolrerelConfig cfg) { this.cfg = cfg; build(); }

    /**
     * Correct only while build adds Lag Detection first.
     */
    public Module master() { return all.get(0); }

    /**
     * A null category matches every module. The result is a new list in build order, so changing
     * it leaves all untouched.
     */
    public List<Module> in(Category c) {
        List<Module> out = new ArrayList<>();
        for (Module m : all) if (c == null || m.category == c) out.add(m);
        return out;
    }
    /**
     * Counts modules whose main toggle is currently on, reading the config at call time. A null
     * category counts across all modules.
     */
    public int enabledIn(Category c) {
        int n = 0;
        for (Module m : all) if ((c == null || m.category == c) && m.on()) n++;
        return n;
    }
    /**
     * With the modules build adds, this is 27 for null, and 2, 13, 3, 3 and 6 for Detection,
     * Smoothing, Always On, HUD and Visibility.
     */
    public int totalIn(Category c) { return in(c).size(); }

    public Module byName(String name) {
        // The match ignores case and returns the first hit. A null name never matches, because
        // equalsIgnoreCase returns false for null, so it yields null like an unknown name.
        for (Module m : all) if (m.name.equalsIgnoreCase(name)) return m;
        return null;
    }

    public void resetAll() {
        // Every row is reset, including HUD rows and the master switch, each through its own
        // setter.
        all.forEach(m -> m.settings.forEach(Setting::reset));
        // Passes false, the same flag applyPreset passes for every index except 0.
        VideoPreset.apply(false);
    }

    /** Applies a preset: 0 Low-end, 1 Balanced, 2 Quality. Every module except
     *  the HUD ones is reset to its default first. */
    public void applyPreset(int index) {
        // HUD rows are skipped, so HUD choices survive any preset. The master switch is reset too,
        // but the next line turns it on whatever its default is.
        all.forEach(m -> { if (m.category != Category.HUD) m.settings.forEach(Setting::reset); });
        cfg.enabled = true;
        // Index 1 and any out-of-range index fall to default, so they get only the reset plus the
        // master switch on. That makes Balanced the defaults with Solrerel enabled.
        switch (index) {
            // Low-end writes over the just-reset values. For example, particleLagPercent is stored
            // as 80 directly, bypassing the Particles row's mapping of values up to 10 to 0.
            case 0 -> { // Low-end
                cfg.fpsThreshold = 60; cfg.viewDistanceStep = 4; cfg.minRenderDistance = 4;
                cfg.entityDistancePercent = 35; cfg.enablePlayerHiding = true; cfg.playerHideDistance = 32;
                cfg.enableBiomeBlendTweak = true; cfg.restoreDelay = 20;
                cfg.itemPileSize = 32; cfg.mobCrowdSize = 12;
                cfg.particleLagPercent = 80;
                cfg.cloudsMode = 1; cfg.shadowsMode = 1; cfg.weatherMode = 1;
                cfg.heavyParticleMode = 1; cfg.blockEntityMode = 1; cfg.blockEntityDistance = 24;
                cfg.signDistance = 16;
                // The always-on culls bite early and hard, particles are thinned,
                // the cosmetic layers all go.
                cfg.alwaysCullEntities = true; cfg.entityCullDistance = 32;
                cfg.itemCullDistance = 16; cfg.otherCullDistance = 24;
                cfg.alwaysLimitParticles = true; cfg.particleLimitPercent = 75;
                cfg.minimalParticles = true;
                cfg.hideXpOrbs = true; cfg.hideArrows = true; cfg.hideArmorStands = true;
                cfg.hideItemFrames = true; cfg.hideBeaconBeams = true;
                // Motion blur off.
                cfg.motionBlurMode = 0;
            }
            // A lower FPS threshold of 30 means detection triggers at a lower FPS, and
            // viewDistanceStep drops by only 2 chunks at a time. The clouds, shadows and weather
            // tweaks are switched off, and explosion particles are no longer skipped.
            case 2 -> { // Quality: keep the visuals, step in later
                cfg.fpsThreshold = 30; cfg.viewDistanceStep = 2; cfg.minRenderDistance = 8;
                cfg.entityDistancePercent = 75;
                cfg.enableCloudsTweak = false; cfg.enableShadowsTweak = false; cfg.enableWeatherTweak = false;
                cfg.blockEntityDistance = 80; cfg.heavyExplosions = false;
            }
            default -> {}
        }
        // Runs for every index, including the default branch, after all preset fields are written.
        cfg.validate();
        // The flag is true only for Low-end. Every other index, including out-of-range ones,
        // passes false, as resetAll does.
        VideoPreset.apply(index == 0);
    }

    /** Preset names, with a description and an icon for each. */
    public static final String[] PRESETS = {"Low-end", "Balanced", "Quality"};
    /**
     * PRESETS, PRESET_INFO and PRESET_ICONS are aligned by index with applyPreset: entry i of each
     * describes preset i.
     */
    public static final String[] PRESET_INFO = {
            "Biggest FPS boost: Fast graphics, no smooth lighting or biome blend, " +
                    "shorter render and entity distance, and every Solrerel module working all the time.",
            "The default setup. Every module back to its standard value, " +
                    "and your own video settings back.",
            "Steps in later and changes less, keeps clouds, shadows and weather on, " +
                    "and puts your own video settings back."
    };
    public static final String[] PRESET_ICONS = {"bolt", "sliders", "star"};

    /**
     * Sets the motion blur toggles and values for a preset: 1 Competitive, 2 Standard.
     * Other values change nothing.
     */
    private static void applyMotionBlurPreset(SolrerelConfig c, int p) {
        // Writes seven fields: the three blur switches, taps, shutter, intensity and temporal
        // strength. The Preset row stores motionBlurMode before calling this, so choosing Off (0)
        // only zeroes the mode and leaves the other fields as they were.
        if (p == 1) {                // Competitive: subtle
            c.motionBlurCamera = true; c.motionBlurObjects = false;
            c.motionBlurTemporal = true; c.motionBlurTaps = 4;
            c.motionBlurShutter = 6; c.motionBlurIntensity = 30;
            c.motionBlurTemporalStrength = 25;
        } else if (p == 2) {         // Standard
            c.motionBlurCamera = true; c.motionBlurObjects = true;
            c.motionBlurTemporal = true; c.motionBlurTaps = 8;
            c.motionBlurShutter = 15; c.motionBlurIntensity = 45;
            c.motionBlurTemporalStrength = 40;
        }
    }

    /** Sets taps and shutter for a quality level: 0 Low, 1 Medium, anything else High. */
    private static void applyMotionBlurQuality(SolrerelConfig c, int q) {
        // Writes only taps and shutter. The Quality row's nudge and setFraction clamp to 0..2, so
        // from those the else branch means 2.
        if (q == 0) { c.motionBlurTaps = 4; c.motionBlurShutter = 8; }
        else if (q == 1) { c.motionBlurTaps = 8; c.motionBlurShutter = 15; }
        else { c.motionBlurTaps = 12; c.motionBlurShutter = 25; }
    }

    private void add(Module m) { all.add(m); }

    /**
     * Adds every module in a fixed order, which in(), byName and master() all follow.
     */
    private void build() {
        // c and d are the locals the lambdas capture. Getters read c at call time, while each
        // default such as d.enabled is evaluated once, right here.
        SolrerelConfig c = cfg, d = def;
        // The live condition for rows that depend only on the master switch.
        BooleanSupplier on = () -> c.enabled;

        // Must stay the first add for master(). Its main toggle is the master switch itself, and
        // its live condition is always true rather than gated on that switch.
        add(new Module("Lag Detection", "Watches FPS and scans for what's causing lag.", "bolt", 0xFFFFC94D,
                Category.DETECTION,
                new Toggle("Enabled", "Master switch for Solrerel", () -> true,
                        () -> c.enabled, v -> c.enabled = v, d.enabled),
                new Stepper("Low FPS threshold", "Scan when FPS drops below", on, 15, 120, 5,
                        () -> c.fpsThreshold, v -> c.fpsThreshold = v, d.fpsThreshold, v -> v + " fps"),
                new Stepper("Scan radius", "How far around you to look", on, 4, 20, 1,
                        () -> c.scanRadius, v -> c.scanRadius = v, d.scanRadius, v -> v + " ch"),
                new Stepper("Scan cooldown", "Time between scans", on, 1, 30, 1,
                        () -> c.detectionCooldown, v -> c.detectionCooldown = v, d.detectionCooldown, v -> v + "s")));

        // The Steady time and Step delay rows are live only while both the master switch and
        // enableAutoRestore are on.
        add(new Module("Auto Restore", "Undoes tweaks one by one once FPS is steady.", "restore", 0xFF4DD0C8,
                Category.DETECTION,
                new Toggle("Enabled", "Put settings back automatically", on,
                        () -> c.enableAutoRestore, v -> c.enableAutoRestore = v, d.enableAutoRestore),
                new Stepper("Steady time", "Good FPS needed before restoring", () -> c.enabled && c.enableAutoRestore,
                        5, 60, 1, () -> c.restoreDelay, v -> c.restoreDelay = v, d.restoreDelay, v -> v + "s"),
                new Stepper("Step delay", "Wait between undoing each tweak", () -> c.enabled && c.enableAutoRestore,
                        1, 10, 1, () -> c.restoreStep, v -> c.restoreStep = v, d.restoreStep, v -> v + "s")));

        // The Step row formats as a minus sign plus the value, so a step of 2 shows "-2".
        add(new Module("View Distance", "Lowers render distance a few chunks while lagging.", "eye", 0xFF7DB7FF,
                Category.SMOOTHING,
                new Toggle("Enabled", "Drop render distance when lagging", on,
                        () -> c.enableViewDistanceTweak, v -> c.enableViewDistanceTweak = v, d.enableViewDistanceTweak),
                new Stepper("Step", "Chunks to drop each time", () -> c.enabled && c.enableViewDistanceTweak,
                        1, 8, 1, () -> c.viewDistanceStep, v -> c.viewDistanceStep = v, d.viewDistanceStep, v -> "-" + v),
                new Stepper("Minimum", "Never go below this", () -> c.enabled && c.enableViewDistanceTweak,
                        2, 16, 1, () -> c.minRenderDistance, v -> c.minRenderDistance = v, d.minRenderDistance, v -> v + " ch")));

        add(new Module("Entity Distance", "Shrinks how far away mobs are drawn while lagging.", "creeper", 0xFFB388FF,
                Category.SMOOTHING,
                new Toggle("Enabled", "Lower entity distance when lagging", on,
                        () -> c.enableEntityDistanceTweak, v -> c.enableEntityDistanceTweak = v, d.enableEntityDistanceTweak),
                new Stepper("Reduce to", "Of your normal entity distance", () -> c.enabled && c.enableEntityDistanceTweak,
                        25, 100, 5, () -> c.entityDistancePercent, v -> c.entityDistancePercent = v, d.entityDistancePercent, v -> v + "%")));

        // Always show within is gated only on the master switch, so it stays live when
        // enableMobHiding is off. It runs 0..32 in steps of 2.
        add(new Module("Mob Crowds", "Stops drawing big mob farms and mobs stuck in caves.", "crowd", 0xFFFF8A65,
                Category.SMOOTHING,
                new Toggle("Enabled", "Hide crowded and hidden mobs", on,
                        () -> c.enableMobHiding, v -> c.enableMobHiding = v, d.enableMobHiding),
                new Stepper("Always show within", "Nearby mobs always stay visible", on, 0, 32, 2,
                        () -> c.neverHideWithin, v -> c.neverHideWithin = v, d.neverHideWithin, v -> v + " bl"),
                new Stepper("Crowd size", "Mobs of one kind close together", () -> c.enabled && c.enableMobHiding,
                        8, 64, 4, () -> c.mobCrowdSize, v -> c.mobCrowdSize = v, d.mobCrowdSize, v -> v + " mobs")));

        add(new Module("Item Piles", "Stops drawing huge piles of dropped items.", "pile", 0xFFFFC94D,
                Category.SMOOTHING,
                new Toggle("Enabled", "Hide big item piles when lagging", on,
                        () -> c.enableItemHiding, v -> c.enableItemHiding = v, d.enableItemHiding),
                new Stepper("Pile size", "Dropped items in one chunk", () -> c.enabled && c.enableItemHiding,
                        16, 256, 16, () -> c.itemPileSize, v -> c.itemPileSize = v, d.itemPileSize, v -> v + " items")));

        add(new Module("Far Players", "Hides far-away players on servers while lagging.", "player", 0xFF81C784,
                Category.SMOOTHING,
                new Toggle("Enabled", "Multiplayer only", on,
                        () -> c.enablePlayerHiding, v -> c.enablePlayerHiding = v, d.enablePlayerHiding),
                new Stepper("Distance", "Players beyond this get hidden", () -> c.enabled && c.enablePlayerHiding,
                        16, 128, 8, () -> c.playerHideDistance, v -> c.playerHideDistance = v, d.playerHideDistance, v -> v + " bl")));

        // The Skip row maps a stored 0 to 10 on read and any value of 10 or less to 0 on write.
        // Example: dragging to the left end gives 10, stores 0, and shows "Auto". Nudging up from
        // there reads 10 and stores 20. The default is the literal 10, so reset stores 0.
        add(new Module("Particles", "Skips a share of new particles while lagging.", "sparkle", 0xFFF06292,
                Category.SMOOTHING,
                new Toggle("Enabled", "Thin out particles when lagging", on,
                        () -> c.enableParticleThinning, v -> c.enableParticleThinning = v, d.enableParticleThinning),
                new Stepper("Skip", "Auto picks 40-80% by how bad it is", () -> c.enabled && c.enableParticleThinning,
                        10, 90, 10, () -> c.particleLagPercent == 0 ? 10 : c.particleLagPercent,
                        v -> c.particleLagPercent = v <= 10 ? 0 : v, 10, v -> v <= 10 ? "Auto" : v + "%")));

        // Clouds, Shadows, Weather, Block Entities and Heavy Particles share a two-state "When"
        // row: 0 is shown as the lagging-only choice and 1 as the always choice.
        add(new Module("Clouds", "Turns clouds off while lagging, or for good.", "cloud", 0xFFB0BEC5,
                Category.SMOOTHING,
                new Toggle("Enabled", "Hide clouds", on,
                        () -> c.enableCloudsTweak, v -> c.enableCloudsTweak = v, d.enableCloudsTweak),
                new Stepper("When", "Only while lagging, or always off", () -> c.enabled && c.enableCloudsTweak,
                        0, 1, 1, () -> c.cloudsMode, v -> c.cloudsMode = v, d.cloudsMode,
                        v -> v == 0 ? "While lagging" : "Always")));

        add(new Module("Shadows", "Turns entity shadows off while lagging, or for good.", "shadow", 0xFF90A4AE,
                Category.SMOOTHING,
                new Toggle("Enabled", "Hide entity shadows", on,
                        () -> c.enableShadowsTweak, v -> c.enableShadowsTweak = v, d.enableShadowsTweak),
                new Stepper("When", "Only while lagging, or always off", () -> c.enabled && c.enableShadowsTweak,
                        0, 1, 1, () -> c.shadowsMode, v -> c.shadowsMode = v, d.shadowsMode,
                        v -> v == 0 ? "While lagging" : "Always")));

        // The only row here is the main toggle.
        add(new Module("Biome Blend", "Sets biome blend to off. Can cause a short hitch.", "tree", 0xFF66BB6A,
                Category.SMOOTHING,
                new Toggle("Enabled", "Turn biome blending off when lagging", on,
                        () -> c.enableBiomeBlendTweak, v -> c.enableBiomeBlendTweak = v, d.enableBiomeBlendTweak)));

        add(new Module("Weather", "Hides rain and snow while lagging, or for good.", "cloud", 0xFF5AA9FF,
                Category.SMOOTHING,
                new Toggle("Enabled", "Hide rain, snow and splashes", on,
                        () -> c.enableWeatherTweak, v -> c.enableWeatherTweak = v, d.enableWeatherTweak),
                new Stepper("When", "Only while lagging, or always off", () -> c.enabled && c.enableWeatherTweak,
                        0, 1, 1, () -> c.weatherMode, v -> c.weatherMode = v, d.weatherMode,
                        v -> v == 0 ? "While lagging" : "Always")));

        // Both rows are live only while the master switch and enableBlockEntityCulling are on. The
        // distance runs 16..256? No: 16..128 in steps of 8, and the Quality preset sets it to 80.
        add(new Module("Block Entities", "Stops drawing far chests, signs, banners and heads.", "pile", 0xFFFF9A3C,
                Category.SMOOTHING,
                new Toggle("Enabled", "Skip far block entities", on,
                        () -> c.enableBlockEntityCulling, v -> c.enableBlockEntityCulling = v, d.enableBlockEntityCulling),
                new Stepper("When", "Only while lagging, or always", () -> c.enabled && c.enableBlockEntityCulling,
                        0, 1, 1, () -> c.blockEntityMode, v -> c.blockEntityMode = v, d.blockEntityMode,
                        v -> v == 0 ? "While lagging" : "Always"),
                new Stepper("Distance", "Block entities past this aren't drawn",
                        () -> c.enabled && c.enableBlockEntityCulling, 16, 128, 8,
                        () -> c.blockEntityDistance, v -> c.blockEntityDistance = v, d.blockEntityDistance, v -> v + " bl")));

        // The Smoke and Explosions toggles are gated on both the master switch and
        // enableHeavyParticles. The Quality preset writes heavyExplosions false.
        add(new Module("Heavy Particles", "Drops smoke and explosion particles, the costliest kinds.", "sparkle", 0xFFC2CBD3,
                Category.SMOOTHING,
                new Toggle("Enabled", "Skip heavy particle types", on,
                        () -> c.enableHeavyParticles, v -> c.enableHeavyParticles = v, d.enableHeavyParticles),
                new Stepper("When", "Only while lagging, or always", () -> c.enabled && c.enableHeavyParticles,
                        0, 1, 1, () -> c.heavyParticleMode, v -> c.heavyParticleMode = v, d.heavyParticleMode,
                        v -> v == 0 ? "While lagging" : "Always"),
                new Toggle("Smoke", "Smoke, large smoke and campfire smoke", () -> c.enabled && c.enableHeavyParticles,
                        () -> c.heavySmoke, v -> c.heavySmoke = v, d.heavySmoke),
                new Toggle("Explosions", "Explosion and poof clouds", () -> c.enabled && c.enableHeavyParticles,
                        () -> c.heavyExplosions, v -> c.heavyExplosions = v, d.heavyExplosions)));

        // Motion blur settings are live while a blur mode is set.
        // motionBlurMode: 0 Off, 1 Competitive (subtle), 2 Standard.
        BooleanSupplier mbLive = () -> c.motionBlurMode != 0;
        // The main toggle reports on for any nonzero mode. Setting it on keeps the current mode,
        // or picks 1 if the mode is 0, and setting it off stores 0; so a mode of 2 flipped off and
        // back on becomes 1. It is live regardless of the master switch, and the other rows use
        // mbLive, which depends only on the mode. The When row inverts motionBlurAuto: true reads
        // as 0.
        add(new Module("Motion Blur", "Smooths out low FPS: kicks in automatically at 60 FPS or below.", "motion",
                0xFF7DB7FF, Category.SMOOTHING,
                new Toggle("Enabled", "Apply motion blur", () -> true,
                        () -> c.motionBlurMode != 0,
                        v -> c.motionBlurMode = v ? (c.motionBlurMode == 0 ? 1 : c.motionBlurMode) : 0,
                        d.motionBlurMode != 0),
                new Stepper("When", "At 60 FPS or below, or all the time", mbLive,
                        0, 1, 1, () -> c.motionBlurAuto ? 0 : 1,
                        v -> c.motionBlurAuto = (v == 0), d.motionBlurAuto ? 0 : 1,
                        v -> v == 0 ? "60 FPS or below" : "Always"),
                new Stepper("Preset", "Off, Competitive (subtle) or Standard", mbLive,
                        0, 2, 1, () -> c.motionBlurMode,
                        v -> { c.motionBlurMode = v; applyMotionBlurPreset(c, v); },
                        d.motionBlurMode,
                        v -> switch (v) { case 0 -> "Off"; case 1 -> "Competitive"; default -> "Standard"; }),
                new Stepper("Quality", "Taps and shutter length", mbLive,
                        0, 2, 1, () -> c.motionBlurQuality,
                        v -> { c.motionBlurQuality = v; applyMotionBlurQuality(c, v); },
                        d.motionBlurQuality,
                        v -> switch (v) { case 0 -> "Low"; case 1 -> "Medium"; default -> "High"; }),
                new Toggle("Camera blur", "Smear when the camera turns or moves", mbLive,
                        () -> c.motionBlurCamera, v -> c.motionBlurCamera = v, d.motionBlurCamera),
                new Toggle("Object blur", "Smear moving mobs and players", mbLive,
                        () -> c.motionBlurObjects, v -> c.motionBlurObjects = v, d.motionBlurObjects),
                new Toggle("Frame smoothing", "Blends the previous frame in at low FPS", mbLive,
                        () -> c.motionBlurTemporal, v -> c.motionBlurTemporal = v, d.motionBlurTemporal),
                new Stepper("Below FPS", "Frame smoothing only below this FPS",
                        () -> mbLive.getAsBoolean() && c.motionBlurTemporal,
                        0, 120, 10, () -> c.motionBlurMaxFps, v -> c.motionBlurMaxFps = v, d.motionBlurMaxFps,
                        v -> v == 0 ? "Always" : "Under " + v + " fps"),
                new Stepper("Blur strength", "How much the smear mixes in", mbLive,
                        10, 100, 5, () -> c.motionBlurIntensity, v -> c.motionBlurIntensity = v, d.motionBlurIntensity, v -> v + "%"),
                new Stepper("Smoothing strength", "How much the previous frame blends in", () -> mbLive.getAsBoolean() && c.motionBlurTemporal,
                        10, 100, 5, () -> c.motionBlurTemporalStrength, v -> c.motionBlurTemporalStrength = v, d.motionBlurTemporalStrength, v -> v + "%"),
                new Stepper("Taps", "Samples along the velocity vector", mbLive,
                        2, 32, 2, () -> c.motionBlurTaps, v -> c.motionBlurTaps = v, d.motionBlurTaps, v -> "" + v),
                new Stepper("Shutter", "Shutter length, % of frame time", mbLive,
                        5, 60, 5, () -> c.motionBlurShutter, v -> c.motionBlurShutter = v, d.motionBlurShutter, v -> v + "%")));

        // Entity Culling rows are gated on alwaysCullEntities only, not on the master switch. The
        // Low-end preset turns culling on with 32, 16 and 24 blocks.
        add(new Module("Entity Culling", "Never draws mobs and items past a set distance.", "cull", 0xFF4DD0C8,
                Category.ALWAYS_ON,
                new Toggle("Enabled", "Always on, even without lag", () -> true,
                        () -> c.alwaysCullEntities, v -> c.alwaysCullEntities = v, d.alwaysCullEntities),
                new Stepper("Mobs", "Mobs past this aren't drawn", () -> c.alwaysCullEntities,
                        16, 256, 16, () -> c.entityCullDistance, v -> c.entityCullDistance = v, d.entityCullDistance, v -> v + " bl"),
                new Stepper("Dropped items", "Items on the ground past this", () -> c.alwaysCullEntities,
                        8, 256, 8, () -> c.itemCullDistance, v -> c.itemCullDistance = v, d.itemCullDistance, v -> v + " bl"),
                new Stepper("Other entities", "Boats, minecarts, projectiles...", () -> c.alwaysCullEntities,
                        16, 256, 16, () -> c.otherCullDistance, v -> c.otherCullDistance = v, d.otherCullDistance, v -> v + " bl")));

        // The Skip share is gated on alwaysLimitParticles only. It runs 10..90 in steps of 10, and
        // Low-end sets 75.
        add(new Module("Particle Limit", "Always skips a share of particles.", "limit", 0xFFF06292,
                Category.ALWAYS_ON,
                new Toggle("Enabled", "Always on, even without lag", () -> true,
                        () -> c.alwaysLimitParticles, v -> c.alwaysLimitParticles = v, d.alwaysLimitParticles),
                new Stepper("Skip", "Share of particles to skip", () -> c.alwaysLimitParticles,
                        10, 90, 10, () -> c.particleLimitPercent, v -> c.particleLimitPercent = v, d.particleLimitPercent, v -> v + "%")));

        // HUD modules, starting here, are left alone by applyPreset and change only through their
        // own rows or resetAll. The Duration row is gated on showStatusOverlay alone.
        add(new Module("Status Pill", "Shows what Solrerel is doing, top-right.", "pill", 0xFFB388FF, Category.HUD,
                new Toggle("Enabled", "Show status messages", () -> true,
                        () -> c.showStatusOverlay, v -> c.showStatusOverlay = v, d.showStatusOverlay),
                new Stepper("Duration", "How long messages stay up", () -> c.showStatusOverlay,
                        1, 10, 1, () -> c.overlayDisplayDuration, v -> c.overlayDisplayDuration = v, d.overlayDisplayDuration, v -> v + "s")));

        // The FPS Badge module is a single toggle with no extra rows.
        add(new Module("FPS Badge", "Small FPS readout in the top-left.", "gauge", 0xFF4DD0C8, Category.HUD,
                new Toggle("Enabled", "Show the FPS badge", () -> true,
                        () -> c.showFpsCounter, v -> c.showFpsCounter = v, d.showFpsCounter)));

        // The FPS Graph module is a single toggle with no extra rows.
        add(new Module("FPS Graph", "FPS history chart in the bottom-right.", "graph", 0xFF7DB7FF, Category.HUD,
                new Toggle("Enabled", "Show the FPS graph", () -> true,
                        () -> c.showPerformanceGraph, v -> c.showPerformanceGraph = v, d.showPerformanceGraph)));

        // In Visibility modules, the main toggle being on means the thing is hidden, so
        // enabledIn(VISIBILITY) counts hidden kinds.
        add(new Module("Nametags", "Hides player and mob nametags.", "eye", 0xFFFFC94D, Category.VISIBILITY,
                new Toggle("Hidden", "Hide all nametags", () -> true,
                        () -> c.hideNametags, v -> c.hideNametags = v, d.hideNametags)));

        add(new Module("Armor stands", "Skips armor stand rendering.", "player", 0xFFB388FF, Category.VISIBILITY,
                new Toggle("Hidden", "Hide armor stands", () -> true,
                        () -> c.hideArmorStands, v -> c.hideArmorStands = v, d.hideArmorStands)));

        add(new Module("Item frames", "Skips item frame rendering.", "pile", 0xFF7DB7FF, Category.VISIBILITY,
                new Toggle("Hidden", "Hide item frames", () -> true,
                        () -> c.hideItemFrames, v -> c.hideItemFrames = v, d.hideItemFrames)));

        add(new Module("XP orbs", "Skips experience orb rendering.", "sparkle", 0xFFFFC857, Category.VISIBILITY,
                new Toggle("Hidden", "Hide XP orbs", () -> true,
                        () -> c.hideXpOrbs, v -> c.hideXpOrbs = v, d.hideXpOrbs)));

        add(new Module("Arrows", "Skips arrow and projectile rendering.", "limit", 0xFF4DD0C8, Category.VISIBILITY,
                new Toggle("Hidden", "Hide arrows", () -> true,
                        () -> c.hideArrows, v -> c.hideArrows = v, d.hideArrows)));

        // Both rows are always live. Sign distance runs 0..64 in steps of 8, and 0 is shown as
        // "Always shown". Low-end sets it to 16 and turns hideBeaconBeams on.
        add(new Module("Beacons & Signs", "Hides beacon beams, and signs past a distance.", "eye", 0xFF4FE3E8, Category.VISIBILITY,
                new Toggle("Hide beams", "Don't draw beacon beams", () -> true,
                        () -> c.hideBeaconBeams, v -> c.hideBeaconBeams = v, d.hideBeaconBeams),
                new Stepper("Sign distance", "Signs past this aren't drawn", () -> true,
                        0, 64, 8, () -> c.signDistance, v -> c.signDistance = v, d.signDistance,
                        v -> v == 0 ? "Always shown" : v + " bl")));

        // This module belongs to Always On but is added last, so in(ALWAYS_ON) lists it after
        // Particle Limit. The Low-end preset turns minimalParticles on.
        add(new Module("Minimal particles", "Uses Minecraft's minimal particle setting.", "monitor", 0xFFB388FF,
                Category.ALWAYS_ON,
                new Toggle("Enabled", "Only show essential particles", () -> true,
                        () -> c.minimalParticles, v -> c.minimalParticles = v, d.minimalParticles)));
    }
}
