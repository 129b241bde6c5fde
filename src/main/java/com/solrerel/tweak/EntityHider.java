package com.solrerel.tweak;

import com.solrerel.config.ConfigManager;
import com.solrerel.config.SolrerelConfig;
import com.solrerel.scan.LagSource;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;

/**
 * Hides a category of entities: those in the scanner's {@link LagSource} groups, or, for the
 * player category, players beyond the player-hide distance. {@link #shouldHide} is the per-entity
 * check; it never hides the camera entity or the local player. The hidden set lives in volatile
 * fields so the renderer can read it without locking.
 *
 * <p>All tuning is read from {@link ConfigManager#get()} every time, so an edit applies without a
 * restart.
 */
public final class EntityHider implements Tweak {

    /**
     * Selects which lag sources an instance collects; PLAYERS ignores the sources and measures
     * distance to the local player instead.
     */
    private enum Mode { MOBS, PLAYERS, ITEMS }

    /** Hides entities from every lag source that is not an item pile. */
    public static final EntityHider MOBS = new EntityHider("Mob hiding", 100, Mode.MOBS);
    /** Far-away players — only when the player-hiding toggle is on. */
    public static final EntityHider PLAYERS = new EntityHider("Far player hiding", 90, Mode.PLAYERS);
    /** Hides dropped-item clutter, only when the item-hiding toggle is on. */
    public static final EntityHider ITEMS = new EntityHider("Item hiding", 60, Mode.ITEMS);

    /**
     * Every instance must be listed here, because refreshFlag and shouldHide consult only these
     * three.
     */
    private static final EntityHider[] ALL = {MOBS, PLAYERS, ITEMS};

    /** True while ANY category hides something: a cheap fast-path read. */
    private static volatile boolean anyActive;

    private final String name;
    private final int priority;
    private final Mode mode;

    /**
     * This set is replaced and never mutated, so a reader always sees a whole set. The empty set
     * means this category hides nothing.
     */
    private volatile Set<UUID> hidden = Set.of();

    private EntityHider(String name, int priority, Mode mode) {
        this.name = name;
        this.priority = priority;
        this.mode = mode;
    }

    @Override public String name() { return name; }
    @Override public int priority() { return priority; }

    @Override
    public boolean isEnabled(SolrerelConfig c) {
        return switch (mode) {
            case MOBS -> c.enableMobHiding;
            case PLAYERS -> c.enablePlayerHiding;
            case ITEMS -> c.enableItemHiding;
        };
    }

    @Override
    public boolean apply(Minecraft client, List<LagSource> sources) {
        // ADD to the existing set instead of replacing it, so entities hidden earlier stay
        // hidden until restore. The players branch only hides players beyond the
        // player-hide distance, never you.
        Set<UUID> merged = new HashSet<>(hidden);
        if (mode == Mode.PLAYERS) {
            collectFarPlayers(client, merged);
        } else {
            for (LagSource s : sources) {
                boolean match = (mode == Mode.ITEMS)
                        ? s.kind() == LagSource.Kind.ITEM_PILE
                        : s.kind() != LagSource.Kind.ITEM_PILE;
                if (match) merged.addAll(s.entities());
            }
        }
        // The finished set is published with one volatile write, so readers never see a
        // half-filled set.
        hidden = merged.isEmpty() ? Set.of() : merged;
        // This must follow the write to hidden, or anyActive could lag behind this category.
        refreshFlag();
        return isActive();
    }

    /** Only on a remote server: in singleplayer nothing is collected. */
    private void collectFarPlayers(Minecraft client, Set<UUID> out) {
        if (client.level == null || client.player == null || client.getConnection() == null
                || client.hasSingleplayerServer()) {
            return;
        }
        double d = ConfigManager.get().playerHideDistance;
        // Distances are compared squared to avoid a square root per player; a distance of 64 gives
        // 4096. Players exactly at the distance stay visible.
        double d2 = d * d;
        for (Player p : client.level.players()) {
            if (p != client.player && client.player.distanceToSqr(p) > d2) {
                out.add(p.getUUID());
            }
        }
    }

    @Override
    public void restore(Minecraft client) {
        hidden = Set.of();
        refreshFlag();
    }

    @Override
    public boolean isActive() {
        return !hidden.isEmpty();
    }

    /** Refreshes {@link #anyActive} from all instances, so no single category clobbers another. */
    private static void refreshFlag() {
        boolean any = false;
        for (EntityHider h : ALL) any |= h.isActive();
        anyActive = any;
    }

    /**
     * Whether this entity should be culled.
     *
     * <p>Only the master switch gates the type-based hides (armor stands, item frames, XP orbs,
     * arrows) and the always-cull distances for non-player entities. Scan-flagged entities are
     * hidden only while some category is active, and never within {@code neverHideWithin} blocks
     * of the camera.
     */
    public static boolean shouldHide(Entity entity) {
        SolrerelConfig cfg = ConfigManager.get();
        if (!cfg.enabled) return false;
        Minecraft client = Minecraft.getInstance();
        // The camera entity and the local player are never hidden.
        Entity camera = client.getCameraEntity();
        // With no camera there is no distance to measure, so nothing is hidden.
        if (entity == camera || entity == client.player || camera == null) return false;

        // Fast path: nothing configured or active that could hide anything.
        boolean alwaysCull = cfg.alwaysCullEntities;
        if (!anyActive && !alwaysCull
                && !cfg.hideArmorStands && !cfg.hideItemFrames
                && !cfg.hideXpOrbs && !cfg.hideArrows) {
            return false;
        }

        // The type-based hides ignore distance and neverHideWithin.
        if (cfg.hideArmorStands && entity instanceof ArmorStand) return true;
        if (cfg.hideItemFrames && entity instanceof ItemFrame) return true;
        if (cfg.hideXpOrbs && entity instanceof ExperienceOrb) return true;
        if (cfg.hideArrows && entity instanceof AbstractArrow) return true;

        double d2 = entity.distanceToSqr(camera);
        // Players are exempt from always-cull; their hiding is left to the PLAYERS category.
        if (alwaysCull && !(entity instanceof Player)) {
            double cull;
            if (entity instanceof ItemEntity) cull = cfg.itemCullDistance;
            else if (entity instanceof Mob) cull = cfg.entityCullDistance;
            else cull = cfg.otherCullDistance;
            // For example, an item cull distance of 32 hides item entities farther than 32 blocks,
            // where d2 is above 1024.
            if (d2 > cull * cull) return true;
        }

        if (!anyActive) return false;
        int near = cfg.neverHideWithin;
        // The cast comes first so the square is taken in double and cannot overflow int. A value
        // of 0 turns this protection off, and it covers only scan-flagged entities.
        if (near > 0 && d2 < (double) near * near) return false;
        UUID id = entity.getUUID();
        for (EntityHider h : ALL) {
            if (h.hidden.contains(id)) return true;
        }
        return false;
    }
}
