/*
 * Tests the tweak engine with the tweaks the mod's entrypoint registers: gradual restore order and
 * its stop on low FPS, particle thinning, the weather flag, block-entity culling, and that option
 * tweaks scale from the saved value. Before each test the engine restores every active tweak, the
 * config is reloaded from a deleted file to defaults, frame stats are reset, a world is joined,
 * and the game options are set to a known baseline. Tests apply with an empty source list and
 * false, then compare options and engine state with that baseline.
 */
package com.solrerel.tweak;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrerel.Entrypoint;
import com.solrerel.config.ConfigManager;
import com.solrerel.config.SolrerelConfig;
import com.solrerel.monitor.FrameMonitor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TweaksTest {

    /**
     * Deleting this file before a load gives default config values.
     */
    private static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("solrerel.json");

    private final Minecraft mc = Minecraft.getInstance();
    private final Options o = mc.options;
    private final TweakEngine engine = TweakEngine.get();
    private SolrerelConfig cfg;

    /** The tweaks are registered by the mod's entrypoint. */
    @BeforeAll
    static void start() {
        Entrypoint.runOnce();
    }

    @BeforeEach
    void setUp() throws IOException {
        // Undoes any tweak still active from an earlier test before the baseline options are set.
        engine.restoreAllNow();
        resetConfig();
        cfg = ConfigManager.get();
        FrameMonitor.reset();
        mc.join(true); // player at (0, 64, 0)
        o.renderDistance().set(12);
        o.entityDistanceScaling().set(1.0);
        o.cloudStatus().set(CloudStatus.FANCY);
        o.entityShadows().set(true);
        o.biomeBlendRadius().set(2);
    }

    @AfterEach
    void tearDown() throws IOException {
        engine.restoreAllNow();
        resetConfig();
        FrameMonitor.reset();
    }

    @AfterAll
    static void leave() {
        Minecraft.getInstance().leave();
    }

    private static void resetConfig() throws IOException {
        Files.deleteIfExists(CONFIG);
        ConfigManager.load();
    }

    @Test
    void gradualRestoreUndoesLastAppliedFirstAndStopsWhenFpsDips() throws InterruptedException {
        // One second between gradual restore steps.
        cfg.restoreStep = 1;
        // No lag sources; the test needs at least three tweaks to apply even so.
        engine.apply(mc, List.of(), false);
        List<String> applied = engine.activeNames();
        assertTrue(applied.size() >= 3, applied.toString());

        engine.beginGradualRestore();
        // The first tick undoes one tweak at once, the last one applied.
        engine.tick(mc);
        assertEquals(applied.subList(0, applied.size() - 1), engine.activeNames());
        engine.tick(mc); // the next step is restoreStep seconds away
        assertEquals(applied.size() - 1, engine.activeNames().size());

        // Frames of at least 50 ms (<= 20 fps, below fpsThreshold) until the next step is due.
        for (int i = 0; i < 22; i++) {
            Thread.sleep(50);
            FrameMonitor.onFrame();
        }
        // Without this the stop below would not be caused by low FPS.
        assertTrue(FrameMonitor.averageFps() < cfg.fpsThreshold);
        // The step is due, but the low average ends the restore instead of undoing another tweak.
        engine.tick(mc);

        assertFalse(engine.isRestoring());
        assertEquals(applied.subList(0, applied.size() - 1), engine.activeNames());
        // The render distance tweak is still applied: one viewDistanceStep below the baseline of
        // 12.
        assertEquals(12 - cfg.viewDistanceStep, o.renderDistance().get());
    }

    @Test
    void particleThinnerDropsTwoOfFiveWhileOn() {
        engine.apply(mc, List.of(), false); // low severity: rate 0.4

        List<Boolean> drops = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            drops.add(ParticleThinner.INSTANCE.shouldDrop());
        }
        // Two drops in five calls match the 0.4 rate; the exact order is asserted.
        assertEquals(List.of(false, false, true, false, true), drops);

        engine.restoreAllNow();
        // With tweaks restored, the thinner drops nothing.
        assertFalse(ParticleThinner.INSTANCE.shouldDrop());
    }

    @Test
    void weatherFlagAppliesOnlyWhileRaining() {
        engine.apply(mc, List.of(), false);
        // Not raining yet, so the weather tweak is not applied and the flag stays off.
        assertFalse(engine.activeNames().contains(Extras.WEATHER.name()));
        assertFalse(Extras.hideWeather());

        mc.level.setRaining(true);
        // Applying again while it rains adds the weather tweak.
        engine.apply(mc, List.of(), false);
        assertTrue(engine.activeNames().contains(Extras.WEATHER.name()));
        assertTrue(Extras.hideWeather());

        engine.restoreAllNow();
        assertFalse(Extras.hideWeather());
    }

    @Test
    void blockEntityCullingSkipsFarOnesWhileOn() {
        // The far chest is five blocks past blockEntityDistance from the player at x 0; the near
        // one at x 10 assumes that distance is above 10.
        ChestBlockEntity farChest = new ChestBlockEntity(new BlockPos(cfg.blockEntityDistance + 5, 64, 0));
        ChestBlockEntity nearChest = new ChestBlockEntity(new BlockPos(10, 64, 0));

        assertFalse(Extras.skipBlockEntity(farChest), "culling is off until the tweak applies");
        engine.apply(mc, List.of(), false);
        assertTrue(Extras.skipBlockEntity(farChest));
        assertFalse(Extras.skipBlockEntity(nearChest));
    }

    @Test
    void optionTweakAppliedTwiceDoesNotCompound() {
        o.entityDistanceScaling().set(2.0);

        engine.apply(mc, List.of(), false);
        engine.apply(mc, List.of(), false);
        // A second apply still gives one scaling of the saved 2.0, not a product of two scalings.
        assertEquals(2.0 * cfg.entityDistancePercent / 100.0, o.entityDistanceScaling().get());

        engine.restoreAllNow();
        // Restore puts back the value saved before the first apply.
        assertEquals(2.0, o.entityDistanceScaling().get());
    }
}
