package com.solrerel.ui.gui;

import java.nio.file.Files;
import java.nio.file.Path;

/** Renders the theme's backdrop — the backdrop options beyond a flat fill. */
final class Backgrounds {
    private Gfx.Image image;
    private String imageName = "";
    /** Name of the last image that failed to load; it is not tried again until {@link #retry}. */
    private String failedName = "";

    /** Draws the backdrop clipped to the rect through {@code ui}. */
    void draw(Ui ui, Theme t, int x, int y, int w, int h) {
        draw(ui.k, ui.anim, t, x, y, w, h, true, ui);
    }

    /**
     * Draw the backdrop layer for {@code t} inside a rect, scaled by the strength slider.
     * When {@code clip} is set and {@code ui} is given, drawing is clipped to the rect.
     */
    void draw(Kit k, Anim anim, Theme t, int x, int y, int w, int h, boolean clip, Ui ui) {
        // Both early returns come before the clip is pushed, so they never leave an unbalanced
        // clip.
        if (t.background == Theme.Backdrop.NONE || w <= 0 || h <= 0) {
            return;
        }
        // backgroundStrength is a percentage; 50 gives s = 0.5, which scales every layer's alpha.
        float s = t.backgroundStrength / 100f;
        if (s <= 0f) {
            return;
        }
        // This must pair with the unclip at the end. No switch branch returns early, so every clip
        // is popped.
        if (clip && ui != null) {
            ui.clip(x, y, x + w, y + h);
        }
        switch (t.background) {
            case GRADIENT -> {
                k.g.gradient(x, y, x + w, y + h / 2, Col.withA(t.accent, Math.round(70 * s)), Col.withA(t.accent, 0));
                k.g.gradient(x, y + h / 2, x + w, y + h, Col.withA(t.accent2, 0), Col.withA(t.accent2, Math.round(55 * s)));
            }
            case AURORA -> aurora(k, anim, t, x, y, w, h, s);
            case GRID -> {
                int c = Col.withA(Col.lift(t.border, t.window, 0.15f), Math.round(150 * s));
                final int step = 16;
                for (int gx = x + step; gx < x + w; gx += step) {
                    k.g.fill(gx, y, gx + 1, y + h, c);
                }
                for (int gy = y + step; gy < y + h; gy += step) {
                    k.g.fill(x, gy, x + w, gy + 1, c);
                }
                // Falloff toward the bottom.
                k.g.gradient(x, y, x + w, y + h, Col.withA(t.window, 0),
                        Col.withA(t.window, Math.round(200 * (1f - s * 0.5f))));
            }
            case STARS -> {
                double time = anim.time();
                // Star density scales with area, with a floor of 20. For example, a 300x200 rect
                // gives 60000 / 900 = 66 stars.
                int count = Math.max(20, w * h / 900);
                for (int i = 0; i < count; i++) {
                    // Positions depend only on the star index and the rect, so the field stays put
                    // from frame to frame.
                    int sx = x + (int) (hash(i * 2 + 1) * w);
                    int sy = y + (int) (hash(i * 2 + 7) * h);
                    // Each star twinkles on its own phase and period.
                    float tw = 0.45f + 0.55f * (float) Math.sin(time * (0.8 + hash(i) * 1.6) + i);
                    int col = i % 7 == 0 ? t.accent : (i % 5 == 0 ? t.accent2 : 0xFFFFFFFF);
                    // tw ranges from -0.1 to 1. The 0.15 floor keeps each star faintly visible at
                    // the bottom of its twinkle.
                    int a = Math.round(200 * s * Math.max(0.15f, tw));
                    int size = i % 11 == 0 ? 2 : 1;
                    k.g.fill(sx, sy, sx + size, sy + size, Col.withA(col, a));
                }
            }
            case IMAGE -> image(k, t, x, y, w, h, s);
            default -> {
            }
        }
        if (clip && ui != null) {
            ui.unclip();
        }
    }

    /** A handful of accent-keyed bands drifting slowly, like sky. */
    private void aurora(Kit k, Anim anim, Theme t, int x, int y, int w, int h, float s) {
        double time = anim.time();
        int bands = 4;
        int segs = 10;
        for (int b = 0; b < bands; b++) {
            // Dividing by bands - 1 gives mix factors 0, 1/3, 2/3 and 1, so the first band is pure
            // accent and the last is pure accent2. bands must stay above 1.
            int col = Col.mix(t.accent, t.accent2, (float) b / (bands - 1));
            float cy = y + h * (0.18f + 0.20f * b) + (float) Math.sin(time * 0.5 + b * 1.7) * h * 0.04f;
            int bh = Math.max(6, Math.round(h * 0.11f));
            for (int i = 0; i < segs; i++) {
                // Both edges come from the same integer formula, so segment i ends exactly where
                // segment i+1 starts, with no gaps or overlaps.
                int x0 = x + w * i / segs;
                int x1 = x + w * (i + 1) / segs;
                float wave = (float) Math.sin(time * 0.7 + i * 0.6 + b) * 0.5f + 0.5f;
                int a = Math.round(55 * s * (0.35f + 0.65f * wave));
                int off = Math.round((float) Math.sin(time * 0.4 + i * 0.5 + b * 2) * bh * 0.4f);
                // Each band is a two-stop gradient pillowed around a drifting centre line.
                int top = Math.round(cy) + off;
                k.g.gradient(x0, top - bh, x1, top, Col.withA(col, 0), Col.withA(col, a));
                k.g.gradient(x0, top, x1, top + bh, Col.withA(col, a), Col.withA(col, 0));
            }
        }
    }

    private void image(Kit k, Theme t, int x, int y, int w, int h, float s) {
        Gfx.Image img = load(t.backgroundImage);
        if (img == null) {
            return;
        }
        // Cover the rect, cropping the source to preserve aspect rather than stretching.
        float targetRatio = (float) w / h;
        float imgRatio = (float) img.width / img.height;
        int uw = img.width;
        int vh = img.height;
        float u = 0;
        float v = 0;
        if (imgRatio > targetRatio) {
            uw = Math.round(img.height * targetRatio);
            u = (img.width - uw) / 2f;
        } else {
            vh = Math.round(img.width / targetRatio);
            v = (img.height - vh) / 2f;
        }
        k.g.image(img, x, y, w, h, u, v, uw, vh);
        // Dim the picture with the window colour, less so at higher strength.
        k.g.fill(x, y, x + w, y + h, Col.withA(t.window,
                Math.round(255 * (1f - s) * (t.windowOpacity / 100f))));
    }

    private Gfx.Image load(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        if (name.equals(imageName) && image != null) {
            return image;
        }
        // Remembering the failure stops a missing or unreadable file from being re-read every
        // frame.
        if (name.equals(failedName)) {
            return null;
        }
        // Releasing first unloads the old texture and clears imageName before a different name is
        // tried, so at most one image is held.
        release();
        // Confined to the backgrounds dir.
        Path p = ThemeStore.BACKGROUND_DIR.resolve(name).normalize();
        // normalize() followed by startsWith() rejects names such as "../x" that resolve outside
        // the directory. Such a name is recorded as failed.
        if (!p.startsWith(ThemeStore.BACKGROUND_DIR) || !Files.isRegularFile(p)) {
            failedName = name;
            return null;
        }
        image = Gfx.loadImage(p);
        if (image == null) {
            failedName = name;
        } else {
            imageName = name;
        }
        return image;
    }

    /** Allow a previously failed image to be tried again. */
    void retry() {
        // Only the failure mark is cleared. A cached image for the same name stays as it is.
        failedName = "";
    }

    /** Unload the cached image texture. */
    void release() {
        if (image != null) {
            Gfx.release(image);
            image = null;
        }
        imageName = "";
    }

    /** Stable [0,1) hash so star positions don't read the RNG (and stay frame-stable). */
    private static double hash(int n) {
        // Mixes the index so neighbouring n give unrelated values. The int is widened to long
        // before the multiply.
        long z = n * 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z ^= z >>> 31;
        // The top 53 bits divided by 2^53 always land in [0,1).
        return (double) (z >>> 11) / (double) (1L << 53);
    }
}
