/*
 * Draws the overview page: a live FPS card with a sparkline, a card listing the active tweak
 * names, a master on/off row, and a grid of category tiles. render places each section in turn by
 * moving a running y cursor down, starting from the page's scroll offset, and ends by setting the
 * scroll limit from the total content height. The FPS card reads the shared history ring buffer on
 * Ui, starting at its head index and wrapping around. Clicking a category tile hands that category
 * to the modules page's jumpTo.
 */
package com.solrerel.ui.gui;

import com.solrerel.monitor.FrameMonitor;
import com.solrerel.tweak.TweakEngine;
import com.solrerel.ui.Palette;

import java.util.List;

/** Overview: a live FPS history, the active stack and per-category activity. */
final class OverviewPage {
    private final Ui ui;

    OverviewPage(Ui ui) { this.ui = ui; }

    void render(int x, int y, int w, int h) {
        Kit k = ui.k; Theme t = k.t;
        Ui.Scroll sc = ui.scrolls.get(Ui.Page.OVERVIEW);
        sc.tick(ui.anim);

        float dens = t.density.factor;
        int pad = ui.pad();
        int gap = Math.max(4, t.cardSpacing);
        int innerW = w - pad * 2;
        int lh = k.lh();
        // Content starts shifted up by the scroll offset, and top is kept so the content height
        // can be measured at the end.
        int top = y + pad - sc.off();
        int cy = top;

        // Below 340 px of inner width the two top cards stack at full width instead of sharing one
        // row.
        boolean stack = innerW < 340;

        // ---- Top row: FPS history + active stack -----------------------------------
        int topH = Math.max(104, Math.round(132 * dens));
        // Side by side, the FPS card gets three fifths of the width left after the gap. For
        // example, innerW 500 and gap 8 give leftW = 492*3/5 = 295 and rightW = 500-8-295 = 197.
        int leftW = stack ? innerW : (innerW - gap) * 3 / 5;
        int rightW = stack ? innerW : innerW - gap - leftW;

        fpsCard(x + pad, cy, leftW, topH);
        if (stack) {
            cy += topH + gap;
            // When stacked, the status card is 20 px shorter than the top row, but never under 60.
            statusCard(x + pad, cy, rightW, Math.max(60, topH - 20));
            cy += Math.max(60, topH - 20) + gap;
        } else {
            statusCard(x + pad + leftW + gap, cy, rightW, topH);
            cy += topH + gap;
        }

        // ---- Master switch ------------------------------------------------------------
        int rh = ui.rowHeight();
        Modules.Module master = ui.modules.master();
        k.panel(x + pad, cy, innerW, rh, t.card, t.border);
        // The icon tile is capped at 18 px and kept at least 4 px inside the row at the top and
        // bottom.
        int tile = Math.min(rh - 8, 18);
        k.rrect(x + pad + 8, cy + (rh - tile) / 2, tile, tile, Math.min(t.radius, tile / 3),
            Col.withA(master.color, 34));
        k.sprite("auto-lag-fix", x + pad + 8 + (tile - 12) / 2, cy + (rh - 12) / 2, 12);
        ui.rowLabel(x + pad + 16 + tile, cy, rh, innerW - tile - 60,
            "Solrerel enabled", "Turn all automatic smoothing on or off", true);
        ui.toggleControl(master.main, x + pad + innerW - 10 - Kit.TOGGLE_W, cy + (rh - Kit.TOGGLE_H) / 2,
            master.on(), true, master.main::flip);
        cy += rh + Math.max(8, Math.round(12 * dens));

        // ---- Category activity ----------------------------------------------------------
        cy = ui.sectionHeader(x + pad, cy, innerW, "Categories",
            ui.modules.enabledIn(null) + "/" + ui.modules.totalIn(null) + " modules on");

        Modules.Category[] cats = Modules.Category.values();
        // Fits as many 104 px tiles plus gaps as the width allows, clamped between 1 and the
        // category count. For example, innerW 500 and gap 8 give 508/112 = 4 columns, each
        // (500-24)/4 = 119 px wide.
        int cols = Math.max(1, Math.min(cats.length, (innerW + gap) / (104 + gap)));
        int tw = (innerW - gap * (cols - 1)) / cols;
        int th = lh * 2 + Math.round(18 * dens);
        int col = 0;
        for (Modules.Category c : cats) {
            int tx = x + pad + col * (tw + gap);
            categoryTile(c, tx, cy, tw, th);
            if (++col == cols) { col = 0; cy += th + gap; }
        }
        // A partly filled last row has not added its height yet, so it is added here.
        if (col != 0) cy += th + gap;

        // The scroll range is the content height plus bottom padding minus the visible height, and
        // 0 when everything fits.
        sc.max = Math.max(0, cy - top + pad - h);
    }

    // ------------------------------------------------------------------ live FPS card

    private void fpsCard(int x, int y, int w, int h) {
        Kit k = ui.k;
        Theme t = k.t;
        int lh = k.lh();
        k.panel(x, y, w, h, t.card, t.border);

        k.sprite("nav-fps-monitor-active", x + 9, y + 8, 10);
        k.text("LIVE FPS", x + 23, y + 9, t.faint);

        int fps = Math.round((float) FrameMonitor.fpsPerSecond());
        int fcol = Palette.forFps(fps, ui.cfg.fpsThreshold);
        String num = String.valueOf(fps);
        int numY = y + 26;
        k.big(num, x + 10, numY, fcol);
        int numW = k.wBig(num);
        k.text("fps", x + 10 + numW + 4, numY + Math.round(k.bigLh() * 0.55f), t.muted);

        // Status chip on the right.
        k.chip(ui.stateLabel(), x + w - 9, y + 6, ui.stateColor(), true);

        // Low / avg / high over the recorded history.
        float lo = Float.MAX_VALUE, hi = 0, sum = 0;
        int samples = 0;
        // Values of 0 or less count as empty slots and are skipped, so low, avg and high cover
        // only recorded samples. lo keeps its MAX_VALUE start only when no sample exists, and then
        // it is never printed.
        for (float v : ui.history) {
            if (v > 0) { lo = Math.min(lo, v); hi = Math.max(hi, v); sum += v; samples++; }
        }
        if (samples > 0) {
            String stats = "low " + Math.round(lo) + "  avg " + Math.round(sum / samples) + "  high " + Math.round(hi);
            int sx = x + w - 10 - k.w(stats);
            // The stats line is drawn only if it starts clear of the big number and its "fps"
            // suffix, so on narrow cards it is dropped rather than overlapping.
            if (sx > x + 24 + numW + k.w("fps"))
                k.text(stats, sx, numY + k.bigLh() - lh - 3, t.faint);
        }

        // ---- Sparkline -------------------------------------------------------------------
        int gx = x + 10, gy = numY + k.bigLh() + 2, gw = w - 20;
        // The graph fills the card down to 8 px above its bottom, but keeps at least 6 px of
        // height.
        int gh = Math.max(6, y + h - 8 - gy);
        k.hline(gx, gx + gw, gy + gh, t.border);
        k.hline(gx, gx + gw, gy + gh / 2, Col.withA(t.border, 90));

        int n = ui.history.length;
        float barW = (float) gw / n;
        for (int i = 0; i < n; i++) {
            // Walks the ring buffer from historyHead, wrapping modulo the length, so every slot is
            // visited once.
            float v = ui.history[(ui.historyHead + i) % n];
            if (v <= 0) continue;
            // Heights use a fixed 144 FPS ceiling. For example, 72 fps in a 40 px graph gives a 20
            // px bar, and anything above 144 fills the full height.
            int bh = (int) (Math.min(v, 144) / 144f * gh);
            // Bar edges are truncated from a fractional width, so when history is longer than the
            // graph is wide some bars get zero width and are skipped.
            int b0 = gx + (int) (i * barW), b1 = gx + (int) ((i + 1) * barW);
            if (b1 <= b0 || bh <= 0) continue;
            int c = Palette.forFps(v, ui.cfg.fpsThreshold);
            k.g.gradient(b0, gy + gh - bh, b1, gy + gh, Col.alpha(c, 0.85f), Col.alpha(c, 0.12f));
            k.g.fill(b0, gy + gh - bh, b1, gy + gh - bh + 1, c);   // top edge highlight
        }
        // Threshold line.
        int thY = gy + gh - (int) (Math.min(ui.cfg.fpsThreshold, 144) / 144f * gh);
        for (int dx = 0; dx < gw; dx += 6)
            k.g.fill(gx + dx, thY, Math.min(gx + dx + 3, gx + gw), thY + 1, Col.withA(Palette.CORAL, 150));
    }

    // ------------------------------------------------------------------ active stack

    private void statusCard(int x, int y, int w, int h) {
        Kit k = ui.k;
        Theme t = k.t;
        int lh = k.lh();
        k.panel(x, y, w, h, t.card, t.border);

        k.text("ACTIVE RIGHT NOW", x + 10, y + 9, t.faint);

        List<String> active = TweakEngine.get().activeNames();
        // An empty list shows a reassurance message instead of the list.
        if (active.isEmpty()) {
            k.glyph("check", x + 10, y + 11 + lh, Palette.TEAL);
            k.bold("Nothing needed", x + 23, y + 12 + lh, Palette.TEAL);
            int ly = y + 16 + lh * 2;
            for (String line : k.wrap("Your game is running smoothly. Solrerel steps in when FPS drops.", w - 20, 4)) {
                // Wrapped lines stop once the next one would cross 4 px above the card's bottom.
                if (ly + lh > y + h - 4) break;
                k.text(line, x + 10, ly, t.muted); ly += lh + 1;
            }
            return;
        }

        int ly = y + 12 + lh;
        for (String name : active) {
            // Names that do not fit the card height are dropped without any overflow marker.
            if (ly + lh > y + h - 4) break;
            k.rrect(x + 10, ly + 2, 4, 4, 2, 0xFFFFC94D);   // warm amber: smoothing in action
            k.text(k.ellipsize(name, w - 28), x + 19, ly, t.text);
            ly += lh + 2;
        }
    }

    // ------------------------------------------------------------------ category tile

    private void categoryTile(Modules.Category c, int x, int y, int w, int h) {
        Kit k = ui.k;
        Theme t = k.t;
        int lh = k.lh();
        boolean hov = ui.hover(x, y, w, h);
        // The key includes the category, so each tile keeps its own hover animation state.
        float a = ui.hoverAnim("cat" + c, hov);
        k.card(x, y, w, h, a);

        int row = Math.max(lh, 10);
        k.sprite(Sprites.categoryIcon(c), x + 8, y + 8 + (row - 10) / 2, 10);
        k.title(k.ellipsize(c.title, w - 34, true), x + 22, y + 8 + (row - lh + 1) / 2, t.text);

        k.glyph("chevron", x + w - 14, y + 8, Col.mix(t.faint, t.accent, a));

        int on = ui.modules.enabledIn(c);
        int total = ui.modules.totalIn(c);
        k.text(on + " of " + total + " on", x + 8, y + 12 + lh, t.muted);

        // Tiny activity bar.
        int bw = w - 16, by = y + h - 6;
        k.rrect(x + 8, by, bw, 2, 1, k.trackOff());
        // The fill is on/total, with the total floored at 1 so a category with no modules does not
        // divide by zero. It is at least 2 px wide, so it stays visible at zero. For example, 3 of
        // 4 on a 103 px track gives 77 px.
        k.rrect(x + 8, by, Math.max(2, Math.round(bw * ((float) on / Math.max(1, total)))), 2, 1, t.accent);

        ui.hit(x, y, w, h, () -> ui.modulesPage.jumpTo(c));
    }
}
