package com.solrerel.ui;

import com.solrerel.config.ConfigManager;
import com.solrerel.config.SolrerelConfig;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The top-left FPS badge. The number shows the current readout; its colour eases toward the
 * traffic-light colour for that value.
 */
public final class FpsBadge implements HudElement {

    /** The fps value last shown. */
    private double shown = 60.0;
    private int color = Palette.TEAL;
    private String number = "";
    private int lastRounded = -1;

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        SolrerelConfig cfg = ConfigManager.get();
        if (!cfg.showFpsCounter || mc.gui.hud.isHidden()) return;

        shown = FpsReadout.smoothed();
        // The label string is rebuilt only when the rounded value changes, so steady frames make
        // no new string.
        int rounded = (int) Math.round(shown);
        if (rounded != lastRounded) {
            lastRounded = rounded;
            number = String.valueOf(rounded);
        }
        // Each frame moves the colour 12% of the way toward the target, so crossing a threshold
        // fades the accent instead of snapping it.
        color = Palette.lerp(color, Palette.forFps(shown, cfg.fpsThreshold), 0.12f);

        int x = 6;
        int y = 6;
        int numW = mc.font.width(number);
        // Width is 18 for the icon column, then the number, a 3 px gap, the "fps" label and 6 px
        // of right padding.
        int w = 18 + numW + 3 + mc.font.width("fps") + 6;

        // Panel with a fading accent line along its bottom.
        Icons.panel(guiGraphics, x, y, w, 16, 1f);
        // Fades from the accent to the same RGB at zero alpha.
        Icons.fade(guiGraphics, x + 1, y + 14, w - 2, 1, color, color & 0x00FFFFFF);

        Icons.draw(guiGraphics, "gauge", x + 5, y + 3, color);
        guiGraphics.text(mc.font, number, x + 18, y + 4, Palette.TEXT, false);
        guiGraphics.text(mc.font, "fps", x + 18 + numW + 3, y + 4, Palette.MUTED, false);
    }
}
