package com.solrerel.monitor;

import com.solrerel.Solrerel;
import com.solrerel.config.ConfigManager;
import com.solrerel.config.SolrerelConfig;
import com.solrerel.scan.LagScanner;
import com.solrerel.tweak.TweakEngine;
import com.solrerel.ui.StatusToast;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Drives the whole "watch → detect → scan → optimise → explain → restore"
 * lifecycle. It runs once per client tick on the main thread:
 *
 * <ul>
 *     <li><b>IDLE</b>: watches the smoothed FPS. When it drops below the configured
 *     threshold (and the detection cooldown has passed), it kicks off an
 *     asynchronous {@link LagScanner} pass.</li>
 *     <li><b>SCANNING</b>: waits for the analysis to finish, then hands the ranked
 *     lag sources to the {@link TweakEngine} and shows a toast describing what it
 *     did.</li>
 *     <li><b>ACTIVE</b>: optimisation is in place. If FPS is steady long enough it
 *     gradually restores vanilla; if FPS is still dropping it re-scans as an
 *     escalation.</li>
 *     <li><b>RESTORING</b>: the engine is putting tweaks back a batch at a time.</li>
 * </ul>
 */
public final class LagWatcher {

    /**
     * tick and the scan callback both run on the client thread, since LagScanner hands results
     * back through client.execute. So the state fields are not synchronized.
     */
    private static final LagWatcher INSTANCE = new LagWatcher();

    /** Hard ceiling for a scan — covers a stuck worker. */
    private static final long SCAN_TIMEOUT_MS = 60_000L;

    /** Time after joining or changing level before FPS is measured or acted on. */
    private static final long JOIN_GRACE_MS = 10_000L;

    /** Framerate-limit setting at or above which the game is treated as uncapped. */
    private static final int UNLIMITED_FPS = 260;

    public enum State { IDLE, SCANNING, ACTIVE, RESTORING }

    private State state = State.IDLE;
    private long lastScan;
    private long scanStarted;
    private long stableSince;
    private long graceUntil;
    private boolean escalating;
    private ClientLevel lastLevel;

    private LagWatcher() {}

    public static LagWatcher get() {
        return INSTANCE;
    }

    public State state() {
        return state;
    }

    /** Advance the state machine. Called once per client tick. */
    public void tick(Minecraft client) {
        SolrerelConfig cfg = ConfigManager.get();
        TweakEngine engine = TweakEngine.get();

        if (!cfg.enabled) {
            // This restores once, then returns to IDLE with nothing active. Later disabled ticks
            // fall straight through to the return.
            if (state != State.IDLE || engine.hasActive()) {
                engine.restoreAllNow(); // safety net
                reset();
            }
            return;
        }

        if (client.level == null || client.player == null) {
            return;
        }

        long now = System.currentTimeMillis();

        // Joining or returning to a world: pause all watching until the world
        // has had time to render in.
        if (client.level != lastLevel) {
            // Compared by identity, so a new level object counts as a change. reset() clears
            // lastLevel, so re-enabling also starts a grace window.
            lastLevel = client.level;
            graceUntil = now + JOIN_GRACE_MS;
        }
        boolean inGrace = now < graceUntil;

        double fps = FrameMonitor.averageFps();
        int limit = client.options.framerateLimit().get();
        // When the framerate option is set to Unlimited there is no artificial
        // cap, so FPS below our threshold is meaningful. Otherwise a lower cap
        // could keep measured FPS below the threshold and would wrongly flag lag.
        double ceiling = limit >= UNLIMITED_FPS ? Double.MAX_VALUE : limit;
        // Don't measure or act while the game isn't rendering normally: still in the
        // join grace window, window unfocused, or the game paused.
        boolean measurable = !inGrace && client.isWindowActive() && !client.isPaused();
        // A cap no more than 3 above the threshold can never count as lag. Example: threshold 30
        // with limit 30 gives ceiling 30, which is not above 33.
        boolean lagging = measurable && fps < cfg.fpsThreshold && ceiling > cfg.fpsThreshold + 3;
        // The recovery target is threshold + 12, lowered to just under a cap. Example: threshold
        // 30, limit 40 gives min(42, 37) = 37.
        boolean recovered = measurable && fps >= Math.min(cfg.fpsThreshold + SolrerelConfig.RECOVERY_BAND, ceiling - 3);

        switch (state) {
            case IDLE -> {
                // detectionCooldown is in seconds.
                if (lagging && now - lastScan >= cfg.detectionCooldown * 1_000L) {
                    startScan(client, now, false);
                }
            }
            case SCANNING -> {
                // Give up after the timeout so a hung async scan can never leave
                // the watcher stuck.
                if (now - scanStarted > SCAN_TIMEOUT_MS) {
                    LagScanner.cancel();
                    // Tweaks applied by earlier passes keep the watcher in ACTIVE. Any result
                    // arriving later is dropped by the SCANNING check in the callback.
                    state = engine.hasActive() ? State.ACTIVE : State.IDLE;
                    if (!escalating) StatusToast.nothingFound();
                }
            }
            case ACTIVE -> {
                if (!engine.hasActive()) {
                    state = State.IDLE;
                    break;
                }
                if (recovered) {
                    // 0 means "no stable period started yet".
                    if (stableSince == 0) {
                        stableSince = now;
                    } else if (cfg.enableAutoRestore && now - stableSince >= cfg.restoreDelay * 1_000L) {
                        Solrerel.LOGGER.info("FPS steady for {}s, restoring tweaks", cfg.restoreDelay);
                        engine.beginGradualRestore();
                        state = State.RESTORING;
                    }
                } else {
                    stableSince = 0;
                    // Lag returned while we're already optimised — escalate. Uses a
                    // longer cooldown (3×) than detection so each pass has time to
                    // take effect before the next one.
                    if (lagging && now - lastScan >= cfg.detectionCooldown * 3_000L) {
                        startScan(client, now, true);
                    }
                }
            }
            case RESTORING -> {
                if (!engine.isRestoring()) {
                    stableSince = 0;
                    if (engine.hasActive()) {
                        state = State.ACTIVE;
                        // ACTIVE measures its escalation cooldown from lastScan, so this restarts
                        // that wait from the end of the restore.
                        lastScan = now; // require a cooldown before re-optimising
                    } else {
                        state = State.IDLE;
                        StatusToast.steady();
                    }
                }
            }
        }
    }

    private void startScan(Minecraft client, long now, boolean escalation) {
        // The state is set before LagScanner.scan, because with no world the callback runs
        // synchronously and must see SCANNING.
        state = State.SCANNING;
        escalating = escalation;
        lastScan = now;
        scanStarted = now;
        stableSince = 0;
        if (!escalation) StatusToast.scanning();

        LagScanner.scan(client, sources -> {
            if (state != State.SCANNING) return; // cancelled or superseded
            TweakEngine engine = TweakEngine.get();
            var applied = engine.apply(client, sources, escalation);
            if (applied.isEmpty()) {
                if (!escalation) StatusToast.nothingFound();
            } else if (!escalation) {
                StatusToast.applying(applied);
            }
            // The next state follows whether the engine holds any tweaks, not whether this pass
            // applied some.
            state = engine.hasActive() ? State.ACTIVE : State.IDLE;
        });
    }

    /** Starts a scan on request, skipping the lag check and the join grace period. */
    public void forceScan(Minecraft client) {
        SolrerelConfig cfg = ConfigManager.get();
        if (!cfg.enabled || client.level == null || client.player == null) {
            return;
        }
        // scan() would silently ignore the call, but only after startScan had already switched
        // state and shown a toast.
        if (LagScanner.isRunning()) {
            return;
        }
        graceUntil = 0; // a manual scan ignores the join grace period
        startScan(client, System.currentTimeMillis(), false);
    }

    public void reset() {
        // graceUntil is kept. Clearing lastLevel makes the next tick with a world open a fresh
        // grace window anyway.
        LagScanner.cancel();
        state = State.IDLE;
        lastScan = 0;
        scanStarted = 0;
        stableSince = 0;
        escalating = false;
        lastLevel = null;
    }
}
