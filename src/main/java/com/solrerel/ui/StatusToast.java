package com.solrerel.ui;

import com.solrerel.config.ConfigManager;
import com.solrerel.config.SolrerelConfig;

import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The one transient status surface: a compact badge in the top-right that fades and slides in,
 * pulses while a sticky message is up, and shows a draining time bar for timed messages.
 */
public final class StatusToast implements HudElement {

    private static final long FADE_IN_MS = 180;
    private static final long FADE_OUT_MS = 400;
    /** A safety cap for sticky messages that are never replaced. */
    private static final long STICKY_MAX_MS = 60_000;
    private static final String DASH = "\u2014";

    /**
     * All state is static, so only one toast shows at a time; each show() replaces it and restarts
     * the timing.
     */
    private static String text = "";
    private static String icon = "check";
    private static int accent;
    private static long shownAt;
    /** Sticky messages stay up until replaced (up to STICKY_MAX_MS) instead of the overlay duration. */
    private static boolean sticky;

    public static void scanning() {
        show("Low FPS — looking for the cause...", Palette.VIOLET, true, "eye");
    }

    /** Sticky message listing the tweaks being applied. */
    public static void applying(List<String> tweaks) {
        show("Smoothing: " + String.join(", ", tweaks), Palette.AMBER, true, "sliders");
    }

    public static void smoothed(int count, double improvementPct) {
        if (count == 0) {
            nothingFound();
            return;
        }
        // A gain is shown only above 0.5%, so the label never reads "+0.0%" or a loss.
        if (improvementPct > 0.5) {
            show(String.format(Locale.ROOT, "Smoothed out (+%.1f%% FPS)", improvementPct),
                    Palette.TEAL, false, "check");
        } else {
            show("Smoothed out", Palette.TEAL, false, "check");
        }
    }

    public static void nothingFound() {
        show("Nothing to smooth", Palette.TEAL, false, "check");
    }

    public static void steady() {
        show("FPS steady — settings restored", Palette.TEAL, false, "restore");
    }

    /** A neutral toast for call sites that pick the message and colour. */
    public static void info(String message, int color) {
        show(message, color, false, "check");
    }

    private static void show(String message, int color, boolean stay, String iconName) {
        text = message;
        accent = color;
        sticky = stay;
        icon = iconName;
        shownAt = System.currentTimeMillis();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, DeltaTracker delta) {
        SolrerelConfig cfg = ConfigManager.get();
        Minecraft mc = Minecraft.getInstance();
        // Empty text means no toast is up.
        if (text.isEmpty() || !cfg.showStatusOverlay || mc.gui.hud.isHidden()) return;

        long elapsed = System.currentTimeMillis() - shownAt;
        // Timed toasts last the configured seconds; 5 gives 5000 ms.
        long life = sticky ? STICKY_MAX_MS : cfg.overlayDisplayDuration * 1000L;
        if (elapsed > life) {
            // Clearing the text makes later frames return at the first check.
            text = "";
            return;
        }

        // Fades in over 180 ms; at 90 ms alpha is 0.5.
        float alpha = Math.min(1f, elapsed / (float) FADE_IN_MS);
        long left = life - elapsed;
        // Only timed toasts fade out, over their last 400 ms; sticky ones disappear at the cap.
        if (!sticky && left < FADE_OUT_MS) alpha = Math.min(alpha, left / (float) FADE_OUT_MS);
        // An ease-out curve: 0.5 becomes 0.75.
        alpha = 1f - (1f - alpha) * (1f - alpha); // ease the slide

        int textW = mc.font.width(text);
        int w = textW + 28;
        int h = 17;
        // Slides in from 10 px right of its resting place as alpha reaches 1.
        int x = mc.getWindow().getGuiScaledWidth() - w - 6 + Math.round((1f - alpha) * 10f);
        int y = 6;

        Icons.panel(g, x, y, w, h, alpha);
        // The sticky tint pulses between 0.06 and 0.34, one cycle about every 1.26 s (2π × 200
        // ms).
        float tint = sticky ? 0.20f + 0.14f * (float) Math.sin(elapsed / 200.0) : 0.22f;
        Icons.tile(g, icon, x + 3, y + 2, 13, Palette.withAlpha(accent, alpha), tint * alpha);
        g.text(mc.font, text, x + 20, y + 5,
                Palette.withAlpha(Palette.TEXT, alpha), false);

        // Sticky badges sweep a segment along the bottom line; timed ones drain it.
        int lineW = w - 2;
        if (sticky) {
            int seg = lineW / 3;
            // The segment moves one pixel per 6 ms, entering past the left edge and leaving past
            // the right; x0 and x1 clip it. With lineW 120, seg is 40 and a pass takes 960 ms.
            int pos = (int) ((elapsed / 6) % (lineW + seg)) - seg;
            int x0 = Math.max(0, pos);
            int x1 = Math.min(lineW, pos + seg);
            if (x1 > x0) g.fill(x + 1 + x0, y + h - 2, x + 1 + x1, y + h - 1,
                    Palette.withAlpha(accent, alpha * 0.85f));
        } else {
            // The bar length is proportional to the time left, so it reaches zero at expiry.
            int fillW = (int) (lineW * ((float) left / life));
            g.fill(x + 1, y + h - 2, x + 1 + fillW, y + h - 1,
                    Palette.withAlpha(accent, alpha * 0.85f));
        }
    }
}
