package com.solrerel.tweak;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrerel.config.ConfigManager;
import com.solrerel.config.SolrerelConfig;
import com.solrerel.monitor.FrameMonitor;
import com.solrerel.scan.LagSource;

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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TweaksTest {

    private static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("solrerel.json");
    /** Where the stand-in client keeps options.txt, as long as solrerel.gameDir is not changed after it is made. */
    private static final Path OPTIONS_FILE = FabricLoader.getInstance().getGameDir().resolve("options.txt");

    private final Minecraft mc = Minecraft.getInstance();
    private final Options o = mc.options;
    private final TweakEngine engine = TweakEngine.get();
    private SolrerelConfig cfg;

    /** The same registrations as Solrerel.onInitializeClient (duplicates are ignored). */
    @BeforeAll
    static void register() {
        TweakEngine engine = TweakEngine.get();
        engine.register(EntityHider.MOBS);
        engine.register(EntityHider.PLAYERS);
        engine.register(ViewDistanceTweak.INSTANCE);
        engine.register(EntityHider.ITEMS);
        engine.register(ParticleThinner.INSTANCE);
        engine.register(OptionTweak.ENTITY_DISTANCE);
        engine.register(OptionTweak.CLOUDS);
        engine.register(OptionTweak.SHADOWS);
        engine.register(OptionTweak.BIOME_BLEND);
        Extras.register(engine);
    }

    @BeforeEach
    void setUp() throws IOException {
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

    private Entity spawn(EntityType<?> type, double x) {
        Entity e = type.create();
        e.setPos(x, 64, 0);
        mc.level.addEntity(e);
        return e;
    }

    @Test
    void applyLowersOptionsAndHidesScannedMobs() {
        Entity far = spawn(EntityType.ZOMBIE, 30);
        Entity near = spawn(EntityType.ZOMBIE, 3);
        List<LagSource> crowd = List.of(new LagSource(LagSource.Kind.MOB_CROWD, 0, 0, 6,
                List.of(far.getUUID(), near.getUUID(), mc.player.getUUID()), "3 Zombie crowded together"));

        engine.apply(mc, crowd, false);

        assertEquals(12 - cfg.viewDistanceStep, o.renderDistance().get());
        assertEquals(cfg.entityDistancePercent / 100.0, o.entityDistanceScaling().get());
        assertEquals(CloudStatus.OFF, o.cloudStatus().get());
        assertFalse(o.entityShadows().get());
        assertTrue(EntityHider.shouldHide(far));
        assertFalse(EntityHider.shouldHide(near), "within neverHideWithin");
        assertFalse(EntityHider.shouldHide(mc.player), "local player");

        for (int i = 0; i < 4; i++) {
            engine.apply(mc, crowd, false);
        }
        assertEquals(cfg.minRenderDistance, o.renderDistance().get());
    }

    @Test
    void restoreAllNowPutsEveryOptionBackAndSaves() throws IOException {
        Entity far = spawn(EntityType.ZOMBIE, 30);
        Files.deleteIfExists(OPTIONS_FILE);
        engine.apply(mc, List.of(new LagSource(LagSource.Kind.MOB_CROWD, 0, 0, 2, List.of(far.getUUID()), "")), false);

        engine.restoreAllNow();

        assertFalse(engine.hasActive());
        assertEquals(12, o.renderDistance().get());
        assertEquals(1.0, o.entityDistanceScaling().get());
        assertEquals(CloudStatus.FANCY, o.cloudStatus().get());
        assertTrue(o.entityShadows().get());
        assertFalse(EntityHider.shouldHide(far));
        assertTrue(Files.exists(OPTIONS_FILE), "options.txt not saved to " + OPTIONS_FILE);
        List<String> saved = Files.readAllLines(OPTIONS_FILE);
        assertTrue(saved.containsAll(List.of("renderDistance:12", "entityDistanceScaling:1.0",
                "renderClouds:FANCY", "entityShadows:true")), saved.toString());
    }

    @Test
    void gradualRestoreUndoesLastAppliedFirstAndStopsWhenFpsDips() throws InterruptedException {
        cfg.restoreStep = 1;
        engine.apply(mc, List.of(), false);
        List<String> applied = engine.activeNames();
        assertTrue(applied.size() >= 3, applied.toString());

        engine.beginGradualRestore();
        engine.tick(mc);
        assertEquals(applied.subList(0, applied.size() - 1), engine.activeNames());
        engine.tick(mc); // the next step is restoreStep seconds away
        assertEquals(applied.size() - 1, engine.activeNames().size());

        // Frames of at least 50 ms (<= 20 fps, below fpsThreshold) until the next step is due.
        for (int i = 0; i < 22; i++) {
            Thread.sleep(50);
            FrameMonitor.onFrame();
        }
        assertTrue(FrameMonitor.averageFps() < cfg.fpsThreshold);
        engine.tick(mc);

        assertFalse(engine.isRestoring());
        assertEquals(applied.subList(0, applied.size() - 1), engine.activeNames());
        assertEquals(12 - cfg.viewDistanceStep, o.renderDistance().get());
    }

    @Test
    void particleThinnerDropsTwoOfFiveAndAlwaysOnLimit() {
        engine.apply(mc, List.of(), false); // low severity: rate 0.4

        List<Boolean> drops = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            drops.add(ParticleThinner.INSTANCE.shouldDrop());
        }
        assertEquals(List.of(false, false, true, false, true), drops);

        engine.restoreAllNow();
        assertFalse(ParticleThinner.INSTANCE.shouldDrop());
        cfg.alwaysLimitParticles = true;
        cfg.particleLimitPercent = 50;
        assertEquals(List.of(false, true, false, true),
                List.of(ParticleThinner.INSTANCE.shouldDrop(), ParticleThinner.INSTANCE.shouldDrop(),
                        ParticleThinner.INSTANCE.shouldDrop(), ParticleThinner.INSTANCE.shouldDrop()));
    }

    @Test
    void weatherFlagAppliesOnlyWhileRaining() {
        engine.apply(mc, List.of(), false);
        assertFalse(engine.activeNames().contains(Extras.WEATHER.name()));
        assertFalse(Extras.hideWeather());

        mc.level.setRaining(true);
        engine.apply(mc, List.of(), false);
        assertTrue(engine.activeNames().contains(Extras.WEATHER.name()));
        assertTrue(Extras.hideWeather());

        engine.restoreAllNow();
        assertFalse(Extras.hideWeather());
    }

    @Test
    void skipBlockEntityForFarOnesSignsAndBeacons() {
        ChestBlockEntity farChest = new ChestBlockEntity(new BlockPos(cfg.blockEntityDistance + 5, 64, 0));
        ChestBlockEntity nearChest = new ChestBlockEntity(new BlockPos(10, 64, 0));
        SignBlockEntity sign = new SignBlockEntity(new BlockPos(20, 64, 0));
        SignBlockEntity nearSign = new SignBlockEntity(new BlockPos(10, 64, 0));
        BeaconBlockEntity farBeacon = new BeaconBlockEntity(new BlockPos(200, 64, 0));
        BeaconBlockEntity nearBeacon = new BeaconBlockEntity(new BlockPos(2, 64, 0));

        assertFalse(Extras.skipBlockEntity(farChest), "culling is off until the tweak applies");
        engine.apply(mc, List.of(), false);
        assertTrue(Extras.skipBlockEntity(farChest));
        assertFalse(Extras.skipBlockEntity(nearChest));

        assertFalse(Extras.skipBlockEntity(sign));
        cfg.signDistance = 16;
        assertTrue(Extras.skipBlockEntity(sign));
        assertFalse(Extras.skipBlockEntity(nearSign));

        assertFalse(Extras.skipBlockEntity(farBeacon), "beacons follow hideBeaconBeams only");
        cfg.hideBeaconBeams = true;
        assertTrue(Extras.skipBlockEntity(nearBeacon));
    }

    @Test
    void optionTweakAppliedTwiceDoesNotCompound() {
        o.entityDistanceScaling().set(2.0);

        engine.apply(mc, List.of(), false);
        engine.apply(mc, List.of(), false);
        assertEquals(2.0 * cfg.entityDistancePercent / 100.0, o.entityDistanceScaling().get());

        engine.restoreAllNow();
        assertEquals(2.0, o.entityDistanceScaling().get());
    }
}
