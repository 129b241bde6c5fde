package com.solrerel.scan;

import com.solrerel.Solrerel;
import com.solrerel.config.ConfigManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;

/**
 * Scans the loaded world for clusters that are likely causing lag. The heavy
 * grouping runs on a background thread to avoid micro-stutters; only a small
 * immutable snapshot of the nearby entities is taken on the main thread.
 *
 * <p>A crowd is detected as many mobs of the same type packed together, found by
 * proximity. Hidden mobs and dropped items are grouped per chunk.</p>
 */
public final class LagScanner {

    private static final double CROWD_RADIUS = 8.0;     // grouping distance (blocks)
    private static final double TIGHT_RADIUS = 4.0;     // growth distance within a crowd (blocks)

    private static final int UNDERGROUND_Y = 50;
    private static final int UNDERGROUND_MIN = 12;       // hidden below-sky mobs before flagging a chunk
    private static final int ITEM_PILE_MIN = 64;

    /**
     * A single thread means at most one analysis runs at a time. As a daemon thread it never holds
     * the JVM open on exit.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Solrerel-Scanner");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    });

    private static CompletableFuture<?> running;

    private LagScanner() {}

    /** True while an async scan is in flight. */
    public static boolean isRunning() {
        return running != null && !running.isDone();
    }

    /** Aborts any in-flight scan and clears state. Safe to call at any time. */
    public static void cancel() {
        if (running != null) {
            running.cancel(true);
            running = null;
        }
    }

    /**
     * Starts an asynchronous scan. The {@code callback} is invoked on the main
     * thread with the ranked list of lag sources (possibly empty). If a scan is
     * already running, the call is ignored.
     */
    public static void scan(Minecraft client, Consumer<List<LagSource>> callback) {
        if (isRunning()) {
            return;
        }
        ClientLevel level = client.level;
        if (level == null || client.player == null) {
            // This path invokes the callback synchronously on the caller's thread, and running is
            // left unchanged.
            callback.accept(List.of());
            return;
        }

        // scanRadius is in chunks and the test is horizontal only. Example: 4 gives 64 blocks and
        // r2 = 4096.
        double radius = ConfigManager.get().scanRadius * 16.0;
        double r2 = radius * radius;
        double px = client.player.getX();
        double pz = client.player.getZ();

        // Snapshot the nearby entities from the client render list on the main thread.
        List<Snap> snaps = new ArrayList<>();
        // Names are resolved once per type here on the main thread, so analysis only reads
        // strings.
        Map<EntityType<?>, String> names = new IdentityHashMap<>();
        for (Entity e : level.entitiesForRendering()) {
            Category cat;
            if (e instanceof Mob) cat = Category.MOB;
            else if (e instanceof ItemEntity) cat = Category.ITEM;
            else continue; // ignore players, minecarts, projectiles, etc.

            double dx = e.getX() - px, dz = e.getZ() - pz;
            if (dx * dx + dz * dz > r2) continue;

            boolean hidden = false;
            if (cat == Category.MOB) {
                // Underground: below the cave threshold and without sky access.
                BlockPos pos = e.blockPosition();
                // canSeeSky reads the world, so it must be evaluated here rather than on the
                // worker.
                hidden = pos.getY() < UNDERGROUND_Y && !level.canSeeSky(pos);
                names.computeIfAbsent(e.getType(), t -> t.getDescription().getString());
            }
            snaps.add(new Snap(e.getUUID(), e.getType(), cat, e.getX(), e.getY(), e.getZ(), hidden));
        }

        running = CompletableFuture.supplyAsync(() -> analyze(snaps, names), WORKER)
                .whenComplete((result, error) -> client.execute(() -> {
                    if (error != null) {
                        if (!(error instanceof CancellationException)) {
                            Solrerel.LOGGER.error("Lag scan failed", error);
                        }
                        callback.accept(List.of());
                    } else {
                        callback.accept(result);
                    }
                }));
    }

    // ---------------------------------------------------------------- analysis

    /** Background analysis: groups the snapshot into ranked lag sources. */
    private static List<LagSource> analyze(List<Snap> snaps, Map<EntityType<?>, String> names) {
        List<LagSource> out = new ArrayList<>();

        Map<EntityType<?>, List<Snap>> mobsByType = new IdentityHashMap<>();
        Map<Long, List<Snap>> hiddenByChunk = new HashMap<>();
        Map<Long, List<Snap>> itemsByChunk = new HashMap<>();

        for (Snap s : snaps) {
            long chunk = chunkKey(s.x, s.z);
            if (s.category == Category.ITEM) {
                itemsByChunk.computeIfAbsent(chunk, k -> new ArrayList<>()).add(s);
            } else {
                mobsByType.computeIfAbsent(s.type, k -> new ArrayList<>()).add(s);
                if (s.hidden) {
                    hiddenByChunk.computeIfAbsent(chunk, k -> new ArrayList<>()).add(s);
                }
            }
        }

        // Crowds: many mobs of the same type packed close together, grouped through
        // a spatial grid so no all-pairs scan is needed.
        for (Map.Entry<EntityType<?>, List<Snap>> e : mobsByType.entrySet()) {
            // Types with fewer mobs than a crowd needs in total are skipped outright.
            if (e.getValue().size() >= ConfigManager.get().mobCrowdSize) {
                findCrowds(e.getValue(), names.getOrDefault(e.getKey(), "mobs"), out);
            }
        }
        for (Map.Entry<Long, List<Snap>> e : hiddenByChunk.entrySet()) {
            List<Snap> list = e.getValue();
            if (list.size() >= UNDERGROUND_MIN) {
                out.add(source(LagSource.Kind.HIDDEN_UNDERGROUND, e.getKey(), list.size(), list,
                        list.size() + " mobs hidden underground"));
            }
        }
        for (Map.Entry<Long, List<Snap>> e : itemsByChunk.entrySet()) {
            List<Snap> list = e.getValue();
            if (list.size() >= ConfigManager.get().itemPileSize) {
                // Item severity is one point per 8 items. Example: 64 items score 8, while hidden
                // mobs score one per mob.
                out.add(source(LagSource.Kind.ITEM_PILE, e.getKey(), list.size() / 8, list,
                        list.size() + " dropped items piled up"));
            }
        }

        // Highest severity first. Ties keep the hash-map iteration order, which is unspecified.
        out.sort(Comparator.comparingInt(LagSource::severity).reversed());
        return out;
    }

    /**
     * Finds crowds in a single-type mob list. Each crowd starts from a seed and takes
     * the unused mobs within {@link #CROWD_RADIUS} of it; if that group is large
     * enough, it then grows through every member's unused neighbours within
     * {@link #TIGHT_RADIUS}.
     */
    private static void findCrowds(List<Snap> mobs, String name, List<LagSource> out) {
        Map<Long, List<Integer>> grid = new HashMap<>();
        for (int i = 0; i < mobs.size(); i++) {
            Snap s = mobs.get(i);
            grid.computeIfAbsent(cellKey(cell(s.x), cell(s.y), cell(s.z)), k -> new ArrayList<>()).add(i);
        }
        // A mob joins at most one group. Mobs claimed by a group that ends up too small stay used
        // and cannot seed or join a later crowd.
        boolean[] used = new boolean[mobs.size()];
        final double r2 = CROWD_RADIUS * CROWD_RADIUS; // 64
        final double t2 = TIGHT_RADIUS * TIGHT_RADIUS;  // 16

        for (int i = 0; i < mobs.size(); i++) {
            if (used[i]) continue;
            Snap seed = mobs.get(i);
            used[i] = true;
            List<Snap> crowd = new ArrayList<>();
            crowd.add(seed);
            // Seed pass with the loose radius: 3×3×3 cell neighbour search.
            int cx = cell(seed.x), cy = cell(seed.y), cz = cell(seed.z);
            // Cells are CROWD_RADIUS wide, so every mob within that radius of the seed lies in one
            // of these 27 cells.
            for (int ox = -1; ox <= 1; ox++) {
                for (int oy = -1; oy <= 1; oy++) {
                    for (int oz = -1; oz <= 1; oz++) {
                        List<Integer> bucket = grid.get(cellKey(cx + ox, cy + oy, cz + oz));
                        if (bucket == null) continue;
                        for (int j : bucket) {
                            if (used[j]) continue;
                            Snap o = mobs.get(j);
                            double ddx = o.x - seed.x, ddy = o.y - seed.y, ddz = o.z - seed.z;
                            if (ddx * ddx + ddy * ddy + ddz * ddz <= r2) {
                                used[j] = true;
                                crowd.add(o);
                            }
                        }
                    }
                }
            }
            // Only a dense enough seed group may grow. Example: mobCrowdSize 20 needs 10 at the
            // seed stage, and the minimum is never below 4.
            if (crowd.size() >= Math.max(4, ConfigManager.get().mobCrowdSize / 2)) {
                // Grow through each member's close neighbours; members added here are
                // visited as well, since the list grows during the loop.
                for (int k = 0; k < crowd.size(); k++) {
                    Snap m = crowd.get(k);
                    int mx = cell(m.x), my = cell(m.y), mz = cell(m.z);
                    for (int ox = -1; ox <= 1; ox++) {
                        for (int oy = -1; oy <= 1; oy++) {
                            for (int oz = -1; oz <= 1; oz++) {
                                List<Integer> bucket = grid.get(cellKey(mx + ox, my + oy, mz + oz));
                                if (bucket == null) continue;
                                for (int j : bucket) {
                                    if (used[j]) continue;
                                    Snap o = mobs.get(j);
                                    double ddx = o.x - m.x, ddy = o.y - m.y, ddz = o.z - m.z;
                                    if (ddx * ddx + ddy * ddy + ddz * ddz <= t2) {
                                        used[j] = true;
                                        crowd.add(o);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The position is the seed's, truncated toward zero by the int cast.
            if (crowd.size() >= ConfigManager.get().mobCrowdSize) {
                // Two severity points per mob in the crowd.
                out.add(new LagSource(LagSource.Kind.MOB_CROWD, (int) seed.x, (int) seed.z, crowd.size() * 2,
                        ids(crowd), crowd.size() + " " + name + " crowded together"));
            }
        }
    }

    private static LagSource source(LagSource.Kind kind, long chunk, int severity, List<Snap> list, String desc) {
        // The high 32 bits hold chunk x and the low 32 hold chunk z. Shifting by 4 gives the
        // chunk's minimum block corner. Example: chunk -1 gives -16.
        int x = (int) (chunk >> 32) << 4;
        int z = (int) chunk << 4;
        return new LagSource(kind, x, z, severity, ids(list), desc);
    }

    /** UUIDs of the snapshotted entities. */
    private static List<UUID> ids(List<Snap> list) {
        List<UUID> ids = new ArrayList<>(list.size());
        for (Snap s : list) {
            ids.add(s.id);
        }
        return ids;
    }

    // ----------------------------------------------------------------- helpers

    private static long chunkKey(double x, double z) {
        // Floor before the arithmetic shift keeps negatives in the right chunk: x = -0.5 floors to
        // -1, which is chunk -1. z is masked so its sign does not spill into the x half.
        return ((long) ((int) Math.floor(x) >> 4)) << 32 | ((int) Math.floor(z) >> 4) & 0xFFFFFFFFL;
    }

    /** Grid cell index for spatial mob grouping. */
    private static int cell(double v) {
        // Floor, not truncation, so -0.5 falls in cell -1 rather than 0.
        return (int) Math.floor(v / CROWD_RADIUS);
    }

    private static long cellKey(int x, int y, int z) {
        // 21 bits per axis keep keys distinct for cells within ±2^20. Beyond that, buckets merge,
        // but the distance checks still decide membership.
        return ((long) (x & 0x1FFFFF)) << 42 | ((long) (y & 0x1FFFFF)) << 21 | (z & 0x1FFFFF);
    }

    /** Kind of entity captured in a snapshot. */
    private enum Category { MOB, ITEM }

    /**
     * Immutable snapshot taken on the main thread. {@code hidden} is precomputed
     * <em>only for mobs</em> (their underground test reads the world) on the main
     * thread, so the background pass never touches the world.
     */
    private record Snap(UUID id, EntityType<?> type, Category category,
                        double x, double y, double z, boolean hidden) {}
}
