package com.solrerel.ui;

import com.solrerel.config.ConfigManager;
import com.solrerel.config.SolrerelConfig;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * A small rolling FPS graph in the bottom-right. Each bar is one sample, bar height is FPS
 * on a fixed 0..{@value #MAX_FPS} scale, colour is the traffic-light colour of that level,
 * and a dashed line marks the fps threshold. Sampling is time-based, not frame-based.
 */
public final class FpsGraph implements HudElement {

    /** Y-axis ceiling in fps; higher values clip. */
    private static final double MAX_FPS = 144.0;
    private static final int WIDTH = 160;
    private static final int HEIGHT = 40;
    /** Height of the header row above the bars. */
    private static final int HEADER = 13;
    /** Ring-buffer size — one sample per pixel column, drawn right-aligned, newest last. */
    private static final int SAMPLES = WIDTH;
    /** Milliseconds between samples: 8 bars per second. */
    private static final long SAMPLE_MS = 125L;

    private final float[] history = new float[SAMPLES];
    /** Next write slot in the ring buffer. */
    private int head;
    /** Number of samples stored, up to SAMPLES. */
    private int filled;
    private long lastSample;
    /** The live fps as text, rebuilt only when the displayed number changes. */
    private String latestLabel = "";
    private int latestRounded = -1;

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        SolrerelConfig cfg = ConfigManager.get();
        if (!cfg.showPerformanceGraph || mc.gui.hud.isHidden()) return;

        long now = System.currentTimeMillis();
        // Sampling follows wall-clock time, so bar spacing does not depend on frame rate. At most
        // one sample is taken per render, so a long pause adds one bar, not many.
        if (now - lastSample >= SAMPLE_MS) {
            lastSample = now;
            history[head] = (float) FpsReadout.smoothed();
            // After 160 samples the oldest slot is overwritten.
            head = (head + 1) % SAMPLES;
            if (filled < SAMPLES) filled++;
        }

        final int threshold = cfg.fpsThreshold;
        // Bottom-right corner, kept clear of the bottom edge.
        int x = mc.getWindow().getGuiScaledWidth() - WIDTH - 10;
        int bottom = mc.getWindow().getGuiScaledHeight() - 30;
        int y = bottom - HEIGHT;

        // Panel, icon and label in the header row.
        Icons.panel(guiGraphics, x - 4, y - HEADER - 4, WIDTH + 8, HEIGHT + HEADER + 8, 1f);
        Icons.draw(guiGraphics, "graph", x, y - HEADER - 1, Palette.MUTED);
        guiGraphics.text(mc.font, "FPS", x + 12, y - HEADER, Palette.MUTED, false);
        // Live readout, right-aligned in the header.
        if (filled > 0) {
            // The header shows the live value rather than the last sample, and only once a sample
            // exists.
            float latest = (float) FpsReadout.smoothed();
            int rounded = Math.round(latest);
            if (rounded != latestRounded) {
                latestRounded = rounded;
                latestLabel = String.valueOf(rounded);
            }
            guiGraphics.text(mc.font, latestLabel, x + WIDTH - mc.font.width(latestLabel),
                    y - HEADER, Palette.forFps(latest, threshold), false);
        }
        guiGraphics.fill(x, y, x + WIDTH, y + 1, 0x14FFFFFF);
        // Faint guides mark the top (144 fps) and mid height (72 fps).
        guiGraphics.fill(x, y + HEIGHT / 2, x + WIDTH, y + HEIGHT / 2 + 1, 0x14FFFFFF);

        // Bars are right-aligned; with 40 samples the first bar starts at x + 120.
        int start = x + WIDTH - filled;
        for (int i = 0; i < filled; i++) {
            // Walks oldest to newest. Adding SAMPLES keeps the index non-negative: head 3, filled
            // 10, i 0 gives (3 - 10 + 160) % 160 = 153.
            float fps = history[(head - filled + i + SAMPLES) % SAMPLES];
            // 72 fps gives 72 / 144 * 40 = 20 px, and anything above 144 is drawn at the full 40
            // px.
            int barH = (int) (Math.min(fps, MAX_FPS) / MAX_FPS * HEIGHT);
            // Below 3.6 fps a bar truncates to 0 px and is skipped.
            if (barH <= 0) continue;
            int c = Palette.forFps(fps, threshold);
            // Glow column fading by depth, topped by a bright ridge line.
            guiGraphics.fillGradient(start + i, bottom - barH, start + i + 1, bottom,
                    Palette.withAlpha(c, 0.95f), Palette.withAlpha(c, 0.22f));
            guiGraphics.fill(start + i, bottom - barH, start + i + 1, bottom - barH + 1, c);
        }

        // The threshold uses the same scale, and thresholds above 144 sit on the top edge.
        int ty = bottom - (int) (Math.min(threshold, MAX_FPS) / MAX_FPS * HEIGHT);
        int dash = Palette.withAlpha(Palette.CORAL, 0.75f);
        for (int dx = 0; dx < WIDTH; dx += 6) {
            guiGraphics.fill(x + dx, ty, Math.min(x + dx + 3, x + WIDTH), ty + 1, dash);
        }
    }
}
