package com.solrerel.tweak;

import com.solrerel.config.ConfigManager;
import com.solrerel.config.SolrerelConfig;
import com.solrerel.monitor.FrameMonitor;
import com.solrerel.scan.LagSource;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/**
 * Render micro-optimizations driven by {@link SolrerelConfig}'s per-tweak modes.
 *
 * <ul>
 *   <li><b>Weather off</b> — {@link #hideWeather()} says whether rain/snow rendering is skipped.</li>
 *   <li><b>Block entity culling</b> — {@link #skipBlockEntity} skips far block entities, beacons
 *       when beams are hidden, and signs beyond the sign distance.</li>
 *   <li><b>Heavy particles off</b> — {@link #beginCreate}/{@link #dropHeavy} drop smoke and
 *       explosion particles.</li>
 *   <li><b>Clouds / Shadows off</b> — vanilla option toggles, saved and restored by {@link #tick}.</li>
 *   <li><b>Motion blur</b> — {@link #motionBlurActive} answers whether the blur is on; in auto mode
 *       {@link #tickAutoBlur} switches it by live FPS with a hysteresis band and a 3s/5s debounce.</li>
 * </ul>
 * Mode 0 hands a tweak to the engine as a {@link Flag}; mode 1 keeps it on permanently.
 */
public final class Extras {

    /** Skips rain/snow rendering while it is raining. */
    public static final Flag WEATHER = new Flag("Weather off", 35,
            c -> c.enableWeatherTweak && c.weatherMode == 0,
            mc -> mc.level != null && mc.level.isRaining());

    /** Drops block entities beyond a distance. */
    public static final Flag BLOCK_ENTITIES = new Flag("Block entity culling", 55,
            c -> c.enableBlockEntityCulling && c.blockEntityMode == 0,
            mc -> true);

    /** Drops heavy smoke/explosion particles. */
    public static final Flag HEAVY_PARTICLES = new Flag("Heavy particles off", 42,
            c -> c.enableHeavyParticles && c.heavyParticleMode == 0,
            mc -> true);

    /**
     * These hold the user's value from before mode 1 forced the option. Null means nothing is
     * saved and nothing will be put back.
     */
    private static CloudStatus originalClouds;
    private static Boolean originalShadows;

    // Lazy: built on the first particle that needs the check.
    private static Set<Object> smoke;
    private static Set<Object> explosions;

    // ---- motion-blur auto controller ----
    // FPS at or below which auto mode engages motion blur, and the FPS it must exceed to turn
    // off again. The two thresholds form a hysteresis band, and the stability windows debounce
    // readings that only briefly cross a threshold.
    private static final int AUTO_BLUR_ON_BELOW = 60;
    private static final int AUTO_BLUR_OFF_ABOVE = 70;
    private static boolean autoBlur;
    private static long autoBlurSince;

    /** Particle type stashed by {@link #beginCreate} for {@link #dropHeavy}. */
    private static volatile Object creating;

    /**
     * Mode 0 is off. Outside auto mode any other mode keeps blur on; in auto mode the controller
     * decides.
     */
    public static boolean motionBlurActive(SolrerelConfig c) {
        return c.enabled && c.motionBlurMode != 0
                && (!c.motionBlurAuto || autoBlur);
    }

    /** True while auto mode currently has motion blur engaged. */
    public static boolean autoBlurOn() {
        return autoBlur;
    }

    /** Auto-mode controller, ticked from {@link #tick}. */
    private static void tickAutoBlur(Minecraft client, SolrerelConfig c) {
        long now = System.currentTimeMillis();
        if (!c.enabled || !c.motionBlurAuto
                || c.motionBlurMode == 0
                || client.level == null) {
            // Leaving auto mode drops the blur and resets the timer, so re-entering starts a fresh
            // window.
            autoBlur = false;
            autoBlurSince = now;
            return;
        }
        double fps = FrameMonitor.averageFps();
        // "wants" keeps the current state; only a lasting contrary reading flips it
        // (5s to turn off, 3s to turn on).
        boolean wants = autoBlur ? fps <= AUTO_BLUR_OFF_ABOVE
                                 : !(fps > 0 && fps <= AUTO_BLUR_ON_BELOW);
        // Example while off: FPS stays at 55 for more than 3s, so blur turns on. It then stays on
        // until FPS holds above 70 for more than 5s. An FPS of 0 never turns it on.
        if (wants) {
            autoBlurSince = now;
        } else if (now - autoBlurSince > (autoBlur ? 5000L : 3000L)) {
            autoBlur = !autoBlur;
            autoBlurSince = now;
        }
    }

    private Extras() {
    }

    public static void register(TweakEngine engine) {
        engine.register(BLOCK_ENTITIES);
        engine.register(HEAVY_PARTICLES);
        engine.register(WEATHER);
    }

    /** Returns whether rain/snow rendering should be skipped this frame. */
    public static boolean hideWeather() {
        SolrerelConfig c = ConfigManager.get();
        return c.enabled && c.enableWeatherTweak
                && (c.weatherMode == 1 || WEATHER.on);
    }

    /** Returns whether {@code be} should be skipped by the block-entity renderer this frame. */
    public static boolean skipBlockEntity(BlockEntity be) {
        SolrerelConfig c = ConfigManager.get();
        if (!c.enabled || be == null) return false;
        // Beacons are decided by the beam toggle alone, before any distance or culling check.
        if (be instanceof BeaconBlockEntity) return c.hideBeaconBeams;
        boolean cull = c.enableBlockEntityCulling
                && (c.blockEntityMode == 1 || BLOCK_ENTITIES.on);
        // Signs have their own distance, independent of block entity culling.
        boolean signs = c.signDistance > 0 && be instanceof SignBlockEntity;
        if (!cull && !signs) return false;
        Minecraft mc = Minecraft.getInstance();
        Entity camera = mc.getCameraEntity();
        if (camera == null) return false;
        BlockPos p = be.getBlockPos();
        // Distance is measured to the block centre.
        double d2 = camera.distanceToSqr(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5);
        // This runs before the cull distance check, so a far sign is hidden even with culling off;
        // a nearer sign still falls through to the cull distance.
        if (signs && d2 > (double) c.signDistance * c.signDistance) return true;
        return cull && d2 > (double) c.blockEntityDistance * c.blockEntityDistance;
    }

    /** Stashes the type of the particle about to be created for {@link #dropHeavy}. */
    public static void beginCreate(ParticleOptions options) {
        // This is a single slot: each beginCreate overwrites it, and dropHeavy or endCreate clears
        // it, so a stashed type is judged at most once.
        creating = options == null ? null : options.getType();
    }

    /** Clears the stashed particle type. */
    public static void endCreate() {
        creating = null;
    }

    /** Returns whether the particle stashed by {@link #beginCreate} should be dropped; consumes the stash. */
    public static boolean dropHeavy() {
        Object type = creating;
        creating = null;
        if (type == null) return false;
        SolrerelConfig c = ConfigManager.get();
        if (!c.enabled || !c.enableHeavyParticles
                || (c.heavyParticleMode != 1 && !HEAVY_PARTICLES.on)) return false;
        // Both sets are built together and smoke is assigned last, since only smoke is tested for
        // null.
        if (smoke == null) {
            Set<Object> s = new HashSet<>();
            s.add(ParticleTypes.SMOKE);
            s.add(ParticleTypes.LARGE_SMOKE);
            s.add(ParticleTypes.CAMPFIRE_COSY_SMOKE);
            s.add(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE);
            Set<Object> e = new HashSet<>();
            e.add(ParticleTypes.EXPLOSION);
            e.add(ParticleTypes.EXPLOSION_EMITTER);
            e.add(ParticleTypes.POOF);
            explosions = e;
            smoke = s;
        }
        return (c.heavySmoke && smoke.contains(type))
                || (c.heavyExplosions && explosions.contains(type));
    }

    /**
     * Runs the auto-blur controller, and keeps clouds and entity shadows off while their mode is
     * 1, remembering the original values and putting them back once that mode ends.
     */
    public static void tick(Minecraft client) {
        SolrerelConfig c = ConfigManager.get();
        tickAutoBlur(client, c);
        boolean cloudsOff = c.enabled && c.enableCloudsTweak && c.cloudsMode == 1;
        if (cloudsOff) {
            CloudStatus cur = client.options.cloudStatus().get();
            if (cur != CloudStatus.OFF) {
                // The first value seen is kept, so if clouds are turned back on during mode 1 they
                // are switched off again without replacing the saved value.
                if (originalClouds == null) originalClouds = cur;
                client.options.cloudStatus().set(CloudStatus.OFF);
            }
        } else if (originalClouds != null) {
            client.options.cloudStatus().set(originalClouds);
            originalClouds = null;
            client.options.save();
        }
        boolean shadowsOff = c.enabled && c.enableShadowsTweak && c.shadowsMode == 1;
        if (shadowsOff) {
            boolean cur = client.options.entityShadows().get();
            if (cur) {
                // Only true is ever saved; if shadows were already off there is nothing to put
                // back.
                if (originalShadows == null) originalShadows = true;
                client.options.entityShadows().set(false);
            }
        } else if (originalShadows != null) {
            client.options.entityShadows().set(originalShadows);
            originalShadows = null;
            client.options.save();
        }
    }

    /** Puts back the clouds and shadows that mode 1 keeps off, when the game closes. */
    public static void restoreForced(Minecraft client) {
        if (originalClouds != null) client.options.cloudStatus().set(originalClouds);
        if (originalShadows != null) client.options.entityShadows().set(originalShadows);
        if (originalClouds != null || originalShadows != null) client.options.save();
        originalClouds = null;
        originalShadows = null;
    }

    /** An on/off tweak whose state is a single flag read by the render checks above. */
    public static final class Flag implements Tweak {
        private final String name;
        private final int priority;
        private final Predicate<SolrerelConfig> enabled;
        private final Predicate<Minecraft> relevant;
        /**
         * Package-visible so the render checks above read it directly without locking.
         */
        volatile boolean on;

        Flag(String name, int priority, Predicate<SolrerelConfig> enabled, Predicate<Minecraft> relevant) {
            this.name = name;
            this.priority = priority;
            this.enabled = enabled;
            this.relevant = relevant;
        }

        @Override public String name() { return name; }
        @Override public int priority() { return priority; }

        @Override
        public boolean isEnabled(SolrerelConfig c) {
            return enabled.test(c);
        }

        @Override
        public boolean apply(Minecraft client, List<LagSource> sources) {
            // Once on, the flag stays on until restore even after relevance ends, such as when
            // rain stops.
            if (on) return true; // already active; nothing more to do
            if (!relevant.test(client)) return false;
            on = true;
            return true;
        }

        @Override
        public void restore(Minecraft client) {
            on = false;
        }

        @Override
        public boolean isActive() {
            return on;
        }
    }
}
