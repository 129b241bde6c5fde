package com.solrerel.ui;

import com.solrerel.config.SolrerelConfig;

/**
 * Shared colours for the on-screen surfaces — the FPS graph, the badge, the toasts
 * and the panel.
 */
public final class Palette {

    /** Translucent panel fill. */
    public static final int PANEL = 0xD0101216;
    /** Panel outline. */
    public static final int PANEL_EDGE = 0xFF2E333A;
    /** Muted secondary text. */
    public static final int MUTED = 0xFF9AA0A6;
    /** Primary body text. */
    public static final int TEXT = 0xFFF2EEFF;
    /** Scanning accent. */
    public static final int VIOLET = 0xFFB388FF;
    /** Applying accent and the just-above-threshold colour. */
    public static final int AMBER = 0xFFFFC857;
    /** Below-threshold colour. */
    public static final int CORAL = 0xFFFF6B6B;
    /** Healthy / done accent. */
    public static final int TEAL = 0xFF4DD0C8;

    private Palette() {
    }

    /** Traffic-light colour for an fps value relative to the threshold. */
    public static int forFps(double fps, int threshold) {
        // With threshold 60, fps 59 is coral, 60 to 71 is amber, and 72 and up is teal.
        if (fps < threshold)      return CORAL;
        if (fps < threshold + SolrerelConfig.RECOVERY_BAND) return AMBER;
        return TEAL;
    }

    /**
     * A colour with its alpha scaled by a factor (clamped to 0..1), used to fade the
     * toast pieces together.
     */
    public static int withAlpha(int argb, float alpha) {
        // Only alpha is scaled and RGB is kept; alpha 0xFF with factor 0.5 becomes 127.
        int a = (int) (((argb >>> 24) & 0xFF) * Math.max(0f, Math.min(1f, alpha)));
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    /** Interpolates all four channels toward another colour. */
    public static int blend(int from, int to, float t) {
        // Alpha is interpolated here because lerp forces the result opaque.
        int a = (int) (((from >>> 24) & 0xFF) + (((to >>> 24) & 0xFF) - ((from >>> 24) & 0xFF)) * t);
        return (a << 24) | (lerp(from, to, t) & 0x00FFFFFF);
    }

    /** Interpolates the RGB channels; the result is fully opaque. */
    public static int lerp(int from, int to, float t) {
        // Each channel truncates toward zero; going from 0 to 255 with t 0.12 gives 30. A t
        // outside 0..1 can push a channel out of range.
        int r = (int) (((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * t);
        int g = (int) (((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * t);
        int b = (int) ((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
