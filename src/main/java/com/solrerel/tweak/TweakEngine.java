package com.solrerel.tweak;

import com.solrerel.Solrerel;
import com.solrerel.config.ConfigManager;
import com.solrerel.config.SolrerelConfig;
import com.solrerel.monitor.FrameMonitor;
import com.solrerel.scan.LagSource;
import com.solrerel.ui.StatusToast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Owns all tweaks and orchestrates applying them on a cue, measuring the result,
 * and the two restore paths (immediate: all at once; gradual: one at a time).
 *
 * <p>Timing at a glance:
 * <ul>
 *   <li>After applying, FPS is re-measured {@link #MEASURE_DELAY_MS} later; the delta versus the
 *       {@link FrameMonitor#averageFps() average} before the cut goes to the log and a toast.</li>
 *   <li>Gradual restore steps every {@code restoreStep} seconds, re-testing FPS between steps.</li>
 * </ul>
 */
public final class TweakEngine {

    private static final TweakEngine INSTANCE = new TweakEngine();

    /** Gap between enabling tweaks and measuring FrameMonitor.averageFps()'s delta. */
    private static final long MEASURE_DELAY_MS = 3_000;
    private static final long RESTORE_STEP_MS = 2_000;

    private final List<Tweak> tweaks = new ArrayList<>();
    /**
     * Tweaks currently in effect. Applies APPEND (priority order via {@link #tweaks}) and
     * restores go LIFO.
     */
    private final List<Tweak> active = new ArrayList<>();

    private double fpsBefore;
    private long measureAt;
    private int lastAppliedCount;
    private boolean restoring; // stepwise restore in progress
    private long nextRestoreStep;

    private TweakEngine() {
    }

    public static TweakEngine get() {
        return INSTANCE;
    }

    /** Registers a tweak; the list is kept sorted by descending priority. */
    public void register(Tweak tweak) {
        // Duplicates are ignored, so a tweak is never applied twice per cue.
        if (!tweaks.contains(tweak)) {
            tweaks.add(tweak);
            // List.sort is stable, so equal priorities keep registration order.
            tweaks.sort(Comparator.comparingInt(Tweak::priority).reversed());
        }
    }

    public int count() {
        return tweaks.size();
    }

    /**
     * Applies every enabled tweak for the current cue; returns the names of those now in effect.
     *
     * @param silent skip the delayed FPS measurement and toast
     */
    public List<String> apply(Minecraft client, List<LagSource> sources, boolean silent) {
        SolrerelConfig config = ConfigManager.get();
        restoring = false; // a new cue beats a gradual restore in flight
        // The baseline is taken before any tweak changes the frame.
        fpsBefore = FrameMonitor.averageFps();
        List<String> applied = new ArrayList<>();
        for (Tweak tweak : tweaks) {
            if (tweak.isEnabled(config)) {
                try {
                    if (tweak.apply(client, sources)) {
                        // A tweak that is already active keeps its first position, so LIFO restore
                        // follows first activation.
                        if (!active.contains(tweak)) active.add(tweak);
                        applied.add(tweak.name());
                    }
                } catch (Exception e) {
                    // A failing tweak is logged and skipped; the rest still apply, and it is not
                    // marked active.
                    Solrerel.LOGGER.error("Tweak {} failed", tweak.name(), e);
                }
            }
        }
        lastAppliedCount = applied.size();
        if (!applied.isEmpty()) {
            // 0 means no measurement is pending, so a silent cue also cancels one scheduled by an
            // earlier cue.
            measureAt = silent ? 0 : System.currentTimeMillis() + MEASURE_DELAY_MS;
            Solrerel.LOGGER.info("Applied {} at {} FPS", applied,
                    String.format("%.1f", fpsBefore));
        }
        return applied;
    }

    public void tick(Minecraft client) {
        long now = System.currentTimeMillis();

        if (measureAt > 0 && now >= measureAt) {
            measureAt = 0;
            double after = FrameMonitor.averageFps();
            // A zero baseline reports 0% rather than dividing by zero. Example: going from 40 to
            // 50 FPS gives +25%.
            double pct = fpsBefore > 0 ? (after - fpsBefore) / fpsBefore * 100.0 : 0;
            Solrerel.LOGGER.info("FPS {} -> {} ({}%)", String.format("%.1f", fpsBefore),
                    String.format("%.1f", after), String.format("%+.1f", pct));
            StatusToast.smoothed(lastAppliedCount, pct);
        }

        if (restoring && now >= nextRestoreStep) {
            if (active.isEmpty()) {
                restoring = false;
                return;
            }
            // Test FPS at every step: if it is below the threshold again, the cuts are still
            // needed and the restore stops, leaving the remaining tweaks applied.
            if (FrameMonitor.averageFps() < ConfigManager.get().fpsThreshold) {
                Solrerel.LOGGER.info("FPS dipped while restoring, keeping {} tweak(s) on", active.size());
                restoring = false;
                return;
            }
            // Revert the most recently activated setting first.
            Tweak last = active.remove(active.size() - 1);
            safeRestore(client, last);
            // restoreStep is in seconds; a value of 2 spaces the steps 2000 ms apart.
            nextRestoreStep = now + ConfigManager.get().restoreStep * 1000L;
            if (active.isEmpty()) restoring = false;
        }
    }

    /** Starts restoring the active tweaks one per {@code restoreStep} interval, beginning now. */
    public void beginGradualRestore() {
        if (active.isEmpty()) return;
        restoring = true;
        // Starting at now makes the first step run on the next tick.
        nextRestoreStep = System.currentTimeMillis();
    }

    /** True while a stepwise restore is easing tweaks back. */
    public boolean isRestoring() {
        return restoring;
    }

    /** Restores everything immediately and cancels any gradual restore or pending measurement. */
    public void restoreAllNow() {
        Minecraft client = Minecraft.getInstance();
        // LIFO: undo in reverse apply order, like unwinding a stack of saved values.
        for (int i = active.size() - 1; i >= 0; i--) {
            // Each restore is isolated, so one failure does not stop the others, and active is
            // cleared regardless.
            safeRestore(client, active.get(i));
        }
        active.clear();
        restoring = false;
        // This cancels a pending measurement, so no toast reports a delta after the cuts are gone.
        measureAt = 0;
    }

    public boolean hasActive() {
        return !active.isEmpty();
    }

    /** Names of the tweaks currently in effect. */
    public List<String> activeNames() {
        List<String> names = new ArrayList<>(active.size());
        for (Tweak t : active) {
            names.add(t.name());
        }
        return names;
    }

    private static void safeRestore(Minecraft client, Tweak tweak) {
        try {
            tweak.restore(client);
            Solrerel.LOGGER.info("Restored {}", tweak.name());
        } catch (Exception e) {
            Solrerel.LOGGER.error("Restoring {} failed", tweak.name(), e);
        }
    }
}
