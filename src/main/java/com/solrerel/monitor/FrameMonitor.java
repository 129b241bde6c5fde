package com.solrerel.monitor;

import java.util.Arrays;

/**
 * Tracks the average frame duration over the last {@value #SAMPLES} frames using a
 * ring buffer, giving a smooth, low-overhead FPS reading for the lag watcher without
 * allocating per-frame.
 */
public final class FrameMonitor {

    /**
     * Must stay a power of two, because the index wraps with a mask rather than a modulo.
     */
    private static final int SAMPLES = 64;
    private static final long[] frames = new long[SAMPLES];
    private static int index;
    private static int count;
    private static long sum;
    private static long last = System.nanoTime();
    private static volatile double average = 60.0;

    private FrameMonitor() {}

    // Whole frames per wall-clock second, sampled from the frame count rather than
    // the frame-time ring.
    private static long secondStart = System.currentTimeMillis();
    private static int secondFrames;
    private static volatile int perSecond = -1;

    /** Called every frame render to update the rolling average. */
    public static void onFrame() {
        long ms = System.currentTimeMillis();
        secondFrames++;
        if (ms >= secondStart + 1000L) {
            perSecond = secondFrames;
            secondFrames = 0;
            // Re-anchor quietly, never accumulating a huge backlog after a stall.
            secondStart = (ms - secondStart) >= 2000L ? ms : secondStart + 1000L;
        }

        long now = System.nanoTime();
        long delta = now - last;
        last = now;
        // The skipped frame still moved last, so the next delta is measured from this frame.
        if (delta <= 0 || delta > 2_000_000_000L) return; // ignore pauses / level loads
        // Removes the sample being overwritten. Unfilled slots hold 0, so sum is always the total
        // of stored samples.
        sum -= frames[index];
        frames[index] = delta;
        sum += delta;
        index = (index + 1) & (SAMPLES - 1);
        if (count < SAMPLES) count++;
        // Example: 64 samples summing 1.0e9 ns give 64 fps. Before the ring fills, count is the
        // number of samples actually stored.
        average = sum > 0 ? (1_000_000_000.0 * count / sum) : 60.0;
    }

    public static double averageFps() {
        return average;
    }

    /** Game-reported FPS when known; -1 before the first update. */
    private static volatile int gameFps = -1;

    /** Stores the game's own FPS counter value. */
    public static void setGameFps(int fps) {
        gameFps = fps;
    }

    /** The game-reported FPS when available, else the per-second count, else a
     *  frame-time estimate before the first second completes. */
    public static double fpsPerSecond() {
        int g = gameFps;
        if (g > 0) return g;
        int p = perSecond;
        // perSecond stays -1 until the first full second has elapsed.
        return p >= 0 ? p : average;
    }

    public static void reset() {
        Arrays.fill(frames, 0L);
        index = 0;
        count = 0;
        sum = 0L;
        last = System.nanoTime();
        average = 60.0;
        secondStart = System.currentTimeMillis();
        secondFrames = 0;
        perSecond = -1;
    }
}
