package com.solrerel.ui;

import com.solrerel.monitor.FrameMonitor;

/**
 * The fps value shown by the on-screen readouts, taken from the frame monitor.
 */
public final class FpsReadout {

    private FpsReadout() {
    }

    /** The fps shown by every readout. */
    public static double smoothed() {
        return FrameMonitor.fpsPerSecond();
    }

    /**
     * Rounds half up, as the badge does.
     */
    public static int rounded() {
        return (int) Math.round(smoothed());
    }
}
