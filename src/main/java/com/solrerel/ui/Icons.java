package com.solrerel.ui;

import com.solrerel.ui.gui.Gfx;
import com.solrerel.ui.gui.Glyphs;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * HUD drawing for the badge, the graph and the toasts: panels, fades and the menu's 9x9 glyphs
 * (the same atlas as {@link Glyphs}).
 */
public final class Icons {

    private Icons() {}

    /** The shared panel: {@link Palette#PANEL} fill inside a 1px {@link Palette#PANEL_EDGE} outline. */
    public static void panel(GuiGraphicsExtractor g, int x, int y, int w, int h, float alpha) {
        int edge = Palette.withAlpha(Palette.PANEL_EDGE, alpha);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, Palette.withAlpha(Palette.PANEL, alpha));
        g.fill(x, y, x + w, y + 1, edge);
        g.fill(x, y + h - 1, x + w, y + h, edge);
        g.fill(x, y + 1, x + 1, y + h - 1, edge);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, edge);
    }

    /** A left-to-right fade from {@code from} to {@code to}, drawn one pixel column at a time. */
    public static void fade(GuiGraphicsExtractor g, int x, int y, int w, int h, int from, int to) {
        // The first column is exactly from and the last exactly to; a 1px wide fade is just from.
        for (int i = 0; i < w; i++) {
            float t = w > 1 ? i / (float) (w - 1) : 0f;
            g.fill(x + i, y, x + i + 1, y + h, Palette.blend(from, to, t));
        }
    }

    /** Draws the 9x9 glyph {@code name} at (x,y) tinted {@code color}; unknown names draw nothing. */
    public static void draw(GuiGraphicsExtractor g, String name, int x, int y, int color) {
        Glyphs.draw(new Gfx(g, Minecraft.getInstance().font), name, x, y, color);
    }

    /** A {@code size} square of {@code color} at {@code tint} alpha with the glyph centred on it. */
    public static void tile(GuiGraphicsExtractor g, String name, int x, int y, int size, int color,
                            float tint) {
        g.fill(x, y, x + size, y + size, Palette.withAlpha(color, tint));
        draw(g, name, x + (size - Glyphs.SIZE) / 2, y + (size - Glyphs.SIZE) / 2, color);
    }
}
