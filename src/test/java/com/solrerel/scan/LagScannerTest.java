/*
 * Tests how the scanner groups entities near the player into lag sources: crowds of packed mobs of
 * one type, item piles within one chunk, and many mobs under the sky in one chunk counted as
 * hidden underground. It also checks the scan radius and that results come sorted by severity,
 * highest first. Crowd and pile sizes and the radius are read from the loaded config, so the tests
 * follow its values. scan() runs the scanner as the game does and delivers the result through a
 * client tick.
 */
package com.solrerel.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrerel.config.ConfigManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LagScannerTest {

    private final Minecraft mc = Minecraft.getInstance();

    @BeforeEach
    void freshWorld() {
        mc.join(true); // player at (0, 64, 0)
    }

    @AfterAll
    static void leave() {
        Minecraft.getInstance().leave();
    }

    private Entity spawn(EntityType<?> type, double x, double y, double z) {
        Entity e = type.create();
        e.setPos(x, y, z);
        mc.level.addEntity(e);
        return e;
    }

    /** {@code n} entities on a 1-block grid, 5 per row, starting at (x, y, z). */
    private List<UUID> packed(EntityType<?> type, int n, double x, double y, double z) {
        List<UUID> ids = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            ids.add(spawn(type, x + i % 5, y, z + i / 5).getUUID());
        }
        return ids;
    }

    /** Runs a scan as the game does: worker thread, then the result on the next client tick. */
    private List<LagSource> scan() throws InterruptedException {
        AtomicReference<List<LagSource>> got = new AtomicReference<>();
        // The callback only stores the list; it stays null until a client tick delivers it.
        LagScanner.scan(mc, got::set);
        // Polls every 5 ms for up to 5 s for the worker to finish.
        long deadline = System.currentTimeMillis() + 5_000;
        while (LagScanner.isRunning() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        assertFalse(LagScanner.isRunning(), "scan did not finish");
        // Runs the queued result on the client thread, which fills got.
        mc.tick();
        assertNotNull(got.get(), "callback not delivered");
        return got.get();
    }

    private static int crowdSize() {
        return ConfigManager.get().mobCrowdSize;
    }

    @Test
    void packedSameTypeMobsMakeOneCrowd() throws InterruptedException {
        List<UUID> ids = packed(EntityType.ZOMBIE, crowdSize(), 10, 64, 10);

        List<LagSource> found = scan();

        assertEquals(1, found.size());
        LagSource crowd = found.get(0);
        assertEquals(LagSource.Kind.MOB_CROWD, crowd.kind());
        assertEquals(new HashSet<>(ids), new HashSet<>(crowd.entities()));
        // Set equality plus an equal count means no entity is listed twice.
        assertEquals(ids.size(), crowd.entities().size());
        // Crowd severity is two per mob.
        assertEquals(2 * ids.size(), crowd.severity());
    }

    @Test
    void spreadOrMixedMobsMakeNoCrowd() throws InterruptedException {
        int n = crowdSize();
        for (int i = 0; i < n; i++) {
            // Mobs 10 blocks apart, the same type and count as a crowd, still form none.
            spawn(EntityType.ZOMBIE, -100 + (i % 5) * 10, 64, -100 + (i / 5) * 10); // 10 blocks apart
        }
        // n / 2 plus n - n / 2 is n, e.g. 4 cows and 4 pigs for n = 8, so each type alone is below
        // the crowd size.
        packed(EntityType.COW, n / 2, 40, 64, 40);                 // same spot, two types
        packed(EntityType.PIG, n - n / 2, 40.5, 64, 40.5);

        assertEquals(List.of(), scan());
    }

    @Test
    void manyMobsBelowTheSkyInOneChunkAreHiddenUnderground() throws InterruptedException {
        List<UUID> hidden = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            // x 17 to 28 and z 20 all floor-divide by 16 to chunk (1, 1); y 30 is below the sky.
            hidden.add(spawn(EntityType.SKELETON, 17 + i, 30, 20).getUUID()); // chunk (1, 1)
        }
        for (int i = 0; i < 11; i++) {
            spawn(EntityType.SPIDER, 33 + i, 30, 20);                       // chunk (2, 1): too few
        }
        for (int i = 0; i < 12; i++) {
            spawn(EntityType.CREEPER, 49 + i, 55, 20);                      // chunk (3, 1): no sky, not below y 50
        }

        List<LagSource> found = scan();

        assertEquals(1, found.size());
        LagSource s = found.get(0);
        assertEquals(LagSource.Kind.HIDDEN_UNDERGROUND, s.kind());
        // A list compare, so the hidden mobs must come back in the order they were spawned.
        assertEquals(hidden, s.entities());
        assertEquals(12, s.severity());
        // A hidden source is placed at its chunk's minimum block corner, (16, 16) for chunk (1,
        // 1).
        assertEquals(16, s.x());
        assertEquals(16, s.z());
    }

    @Test
    void itemPileSeverityIsCountOverEight() throws InterruptedException {
        // Six more items than a pile needs; severity uses integer division, so 70 items would give
        // 8.
        int n = ConfigManager.get().itemPileSize + 6;
        for (int i = 0; i < n; i++) {
            // x and z both run from -16 to -1, which floor-divide by 16 to chunk (-1, -1).
            spawn(EntityType.ITEM, -16 + i % 16, 64, -16 + (i / 16) % 16); // chunk (-1, -1)
        }

        List<LagSource> found = scan();

        assertEquals(1, found.size());
        assertEquals(LagSource.Kind.ITEM_PILE, found.get(0).kind());
        assertEquals(n, found.get(0).entities().size());
        assertEquals(n / 8, found.get(0).severity());
        assertEquals(-16, found.get(0).x());
        assertEquals(-16, found.get(0).z());
    }

    @Test
    void entitiesBeyondScanRadiusAreIgnored() throws InterruptedException {
        // scanRadius is in chunks; four blocks past its edge in blocks.
        double beyond = ConfigManager.get().scanRadius * 16.0 + 4;
        packed(EntityType.ZOMBIE, crowdSize(), beyond, 64, 0);
        for (int i = 0; i < ConfigManager.get().itemPileSize; i++) {
            // Exactly a pile's worth of items on one spot, so only the distance can exclude them.
            spawn(EntityType.ITEM, 0.5, 64, -beyond);
        }

        assertEquals(List.of(), scan());
    }

    @Test
    void resultIsSortedBySeverity() throws InterruptedException {
        for (int i = 0; i < 12; i++) {
            spawn(EntityType.SKELETON, 17 + i, 30, 20);           // hidden: severity 12
        }
        for (int i = 0; i < 200; i++) {
            // x 40 to 47 and z 40 to 46 all fall in chunk (2, 2); 200 / 8 gives severity 25.
            spawn(EntityType.ITEM, 40 + i % 8, 64, 40 + i % 7);   // pile: severity 25
        }
        packed(EntityType.ZOMBIE, crowdSize(), -40, 64, -40);    // crowd: severity 2 per mob

        List<LagSource> found = scan();

        // The crowd comes first only when 2 × crowdSize is above the pile's 25.
        assertEquals(List.of(LagSource.Kind.MOB_CROWD, LagSource.Kind.ITEM_PILE, LagSource.Kind.HIDDEN_UNDERGROUND),
                found.stream().map(LagSource::kind).toList());
        for (int i = 1; i < found.size(); i++) {
            // Equal severities may sit side by side; each entry must not exceed the one before it.
            assertTrue(found.get(i - 1).severity() >= found.get(i).severity());
        }
    }
}
