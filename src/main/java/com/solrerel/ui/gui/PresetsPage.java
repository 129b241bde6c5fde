/*
 * Draws one card per preset plus a reset-all row, and applies presets when a card is clicked.
 * apply stores the chosen index and a fingerprint of every module value in static fields, so they
 * outlive any single page instance. Each frame a card recomputes the fingerprint and marks itself
 * active only while it still matches. A separate per-instance flash marks the clicked card for 1.6
 * s whatever the state.
 */
package com.solrerel.ui.gui;

import java.util.List;

/**
 * One card per preset, plus a reset row.
 *
 * <p>A preset is marked active while it is the last one applied and the modules still match
 * the fingerprint taken when it was applied, because the player can drift off a preset one
 * toggle at a time.
 */
final class PresetsPage {
    private final Ui ui;
    /**
     * Index of the card currently flashing after a click; -1 means none.
     */
    private int flash = -1;
    private long flashAt;
    /**
     * Last applied preset index, -1 until one is applied. Because it is static, the active marker
     * survives a new PresetsPage.
     */
    private static int applied = -1;
    private static long appliedPrint;

    PresetsPage(Ui ui) { this.ui = ui; }

    void apply(int index) {
        ui.modules.applyPreset(index);
        applied = index;
        appliedPrint = fingerprint(ui.modules);
        flash = index;
        flashAt = System.currentTimeMillis();
        // The toast is skipped when no kit exists yet, so apply can run before the GUI has been
        // drawn.
        if (ui.k != null) ui.toast(Modules.PRESETS[index] + " preset applied", ui.k.t.accent);
    }

    void render(int x, int y, int w, int h) {
        Kit k = ui.k;
        Theme t = k.t;
        Ui.Scroll sc = ui.scrolls.get(Ui.Page.PRESETS);
        sc.tick(ui.anim);

        float dens = t.density.factor;
        int pad = ui.pad();
        int gap = Math.max(4, t.cardSpacing);
        int innerW = w - pad * 2;
        int lh = k.lh();
        int top = y + pad - sc.off();
        int cy = top;

        cy = ui.sectionHeader(x + pad, cy, innerW, "Presets", "Your HUD settings are kept");

        int n = Modules.PRESETS.length;
        // Three columns when 360 px plus two gaps fit, otherwise one column. There is no
        // two-column layout.
        int cols = innerW >= 360 + 2 * gap ? 3 : 1;
        int cw = (innerW - gap * (cols - 1)) / cols;
        // Card height follows its content, so the longest description sets it for every card —
        // a tall card next to a short one reads as a layout bug rather than content.
        int textW = cw - 20;
        int maxLines = 0;
        for (String info : Modules.PRESET_INFO) maxLines = Math.max(maxLines, k.wrap(info, textW, 8).size());
        // Height is 44 for the icon, then title, 6, the wrapped lines, 10, the button, and 10. For
        // example, lh 9 and 3 lines give 44+9+6+30+10+buttonH+10.
        int ch = 44 + lh + 6 + maxLines * (lh + 1) + 10 + ui.buttonH() + 10;

        int col = 0;
        for (int i = 0; i < n; i++) {
            int px = x + pad + col * (cw + gap);
            presetCard(i, px, cy, cw, ch);
            if (++col == cols) { col = 0; cy += ch + gap; }
        }
        if (col != 0) cy += ch + gap;

        // ---- Reset ------------------------------------------------------------
        cy += Math.round(8 * dens);
        cy = ui.sectionHeader(x + pad, cy, innerW, "Reset", null);
        int rh = ui.rowHeight();
        k.panel(x + pad, cy, innerW, rh, t.card, t.border);
        int bw = k.buttonWidth("Reset all", "restore");
        ui.rowLabel(x + pad + 10, cy, rh, innerW - bw - 30,
            "Reset everything", "Every module, including HUD, back to its default", true);
        ui.button("resetAll", x + pad + innerW - 10 - bw, cy + (rh - ui.buttonH()) / 2, bw, ui.buttonH(),
            "Reset all", "restore", Kit.ButtonKind.DANGER, true, () -> {
                ui.modules.resetAll();
                ui.toast("Every module reset to defaults", t.accent);
            });
        cy += rh;

        sc.max = Math.max(0, cy - top + pad - h);
    }

    private static long fingerprint(Modules modules) {
        // Folds every value into a fixed seed with multiplier 31. A main toggle that is on adds 1,
        // and one that is off or null adds 2. Setting toggles add the same, steppers add their
        // current value, and settings of other kinds add nothing. Order matters, so the same
        // values in a different order hash differently.
        long h = 1125899906842597L;
        for (Modules.Module m : modules.all) {
            h = h * 31 + (m.main != null && m.main.on() ? 1 : 2);
            for (Modules.Setting st : m.settings) {
                if (st instanceof Modules.Toggle tg) h = h * 31 + (tg.on() ? 1 : 2);
                else if (st instanceof Modules.Stepper sp) h = h * 31 + sp.get.getAsInt();
            }
        }
        return h;
    }

    private void presetCard(int i, int x, int y, int w, int h) {
        Kit k = ui.k;
        Theme t = k.t;
        int lh = k.lh();
        boolean hov = ui.hover(x, y, w, h);
        float a = ui.hoverAnim("preset" + i, hov);
        // The flash lasts 1600 ms after apply, even if settings change during that time.
        boolean flashing = flash == i && System.currentTimeMillis() - flashAt < 1600L;
        // Needs both the last-applied index and an unchanged fingerprint, so flipping any one
        // setting clears the marker until the preset is applied again.
        boolean active = applied == i && fingerprint(ui.modules) == appliedPrint;
        k.card(x, y, w, h, a);
        if (flashing || active) k.ring(x, y, w, h, k.radius(w, h), t.accent);

        k.rrect(x + 10, y + 12, 24, 24, Math.min(t.radius + 1, 8), Col.withA(t.accent, 26));
        k.sprite(Sprites.preset(i), x + 14, y + 16, 16);

        k.title(Modules.PRESETS[i], x + 10, y + 44, t.text);

        List<String> lines = k.wrap(Modules.PRESET_INFO[i], w - 20, 8);
        int ly = y + 44 + lh + 6;
        for (String line : lines) { k.text(line, x + 10, ly, t.muted); ly += lh + 1; }

        int bh = ui.buttonH();
        boolean done = flashing || active;
        String label = done ? "Applied" : "Apply";
        int bw = w - 20;
        ui.button("presetBtn" + i, x + 10, y + h - 10 - bh, bw, bh,
            label, done ? "check" : null,
            done ? Kit.ButtonKind.SECONDARY : Kit.ButtonKind.PRIMARY, true, () -> apply(i));
    }
}
