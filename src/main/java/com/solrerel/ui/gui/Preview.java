package com.solrerel.ui.gui;

/**
 * The customisation page's full-window mockup, drawn procedurally at a fixed virtual size and
 * scaled to fit. Its placement lands on whole device pixels so the text stays in line with
 * the cards.
 */
final class Preview {
    private static final int VW = 320, VH = 196;

    // Fixed demo content — a miniature of the Modules page as it will look with this style.
    private static final String[][] CARDS = {
        {"View Distance", "Lowers render distance while lagging."},
        {"Mob Crowds", "Stops drawing big mob farms."},
        {"Clouds", "Turns clouds off until FPS recovers."},
        {"Shadows", "Turns entity shadows off for a while."},
    };
    /**
     * CARD_ON and CARD_COLORS are indexed in parallel with CARDS and need the same length.
     */
    private static final boolean[] CARD_ON = {true, true, false, true};
    private static final int[] CARD_COLORS = {0xFF7DB7FF, 0xFFFF8A65, 0xFFB0BEC5, 0xFF90A4AE};

    private Preview() {}

    static void draw(Kit base, Anim anim, Backgrounds backgrounds,
                     int x, int y, int w, int h) {
        // The smaller ratio keeps the mockup's aspect ratio. For example, a 480 x 294 box gives s
        // = 1.5.
        float s = Math.min(w / (float) VW, h / (float) VH);
        // Quantise the scale down so the preview changes size in discrete steps as the window
        // changes and never outgrows the box.
        s = (float) Math.floor(s * 16f) / 16f;
        // The 0.25 floor lets the mockup overflow a very small box.
        if (s < 0.25f) s = 0.25f;
        int dw = Math.round(VW * s), dh = Math.round(VH * s);

        // The inner kit carries the scaled device space and snaps its text down, so the
        // mockup's text stays aligned with its cards. The origin is landed on whole pixels
        // in device space.
        Kit k = base.with(base.t).snapTextDown();
        // The inner kit's device scale includes s, so its text metrics match the scaled drawing.
        k.deviceScale = base.deviceScale * s;
        Theme t = k.t;
        // The origin is rounded in device pixels and then converted back. For example, deviceScale
        // 2 and x 10.3 give 20.6, which rounds to 21, so ox = 10.5.
        float ox = Math.round((x + (w - dw) / 2f) * base.deviceScale) / base.deviceScale;
        float oy = Math.round((y + (h - dh) / 2f) * base.deviceScale) / base.deviceScale;
        k.textOrigin(ox * base.deviceScale, oy * base.deviceScale);
        // Nothing returns between push and pop, so the transform is always restored.
        k.g.push();
        // Everything below is virtual-pixel geometry, placed by the snapped origin and scaled by `s`.
        k.g.translate(ox, oy);
        k.g.scale(s);

        float dens = t.density.factor;
        int lh = k.lh();
        int wr = Math.min(t.radius + 2, 10);

        // Window.
        k.rrect(0, 0, VW, VH, wr, k.windowColor());
        // The background is inset 1 px so the window ring stays visible over it.
        backgrounds.draw(k, anim, t, 1, 1, VW - 2, VH - 2, false, null);
        k.ring(0, 0, VW, VH, wr, t.border);

        // ---- Sidebar -----------------------------------------------------------------
        boolean compact = t.sidebarCompact;
        // The sidebar uses two thirds of the real sidebar width, clamped to 62..108 virtual
        // pixels, or 26 when compact.
        int sw = compact ? 26 : Math.max(62, Math.min(108, Math.round(t.sidebarWidth * 0.66f)));
        int sx = t.sidebarRight ? VW - sw - 1 : 1;
        k.rrect(sx, 1, sw, VH - 2, Math.max(0, wr - 1), k.sidebarColor());
        if (t.sidebarRight) {
            k.g.fill(sx, 1, sx + wr, VH - 1, k.sidebarColor());     // square off the window edge
            k.vline(sx, 1, VH - 1, t.border);
        } else {
            // This covers the rounded corners on the content-facing side, as the right-hand branch
            // does.
            k.g.fill(sx + sw - wr, 1, sx + sw, VH - 1, k.sidebarColor());
            k.vline(sx + sw - 1, 1, VH - 1, t.border);
        }

        int iy = 7;
        if (compact) {
            k.g.logo(sx + (sw - 12) / 2, iy, 12);
        } else {
            k.g.logo(sx + 7, iy, 12);
            k.bold(k.ellipsize("Solrerel", sw - 26), sx + 22, iy + 2, t.text);
        }
        iy += 20;
        if (!compact) { k.text("MAIN", sx + 7, iy, t.faint); iy += lh + 2; }

        Ui.Page[] pages = {Ui.Page.OVERVIEW, Ui.Page.MODULES, Ui.Page.PRESETS, Ui.Page.CUSTOMIZE};
        int navH = Math.max(12, Math.round((lh + 5) * dens));
        for (Ui.Page p : pages) {
            // Modules is highlighted because the mockup depicts the Modules page.
            boolean active = p == Ui.Page.MODULES;
            if (active) k.rrect(sx + 3, iy, sw - 6, navH, k.radius(sw - 6, navH), Col.withA(t.accent, 42));
            String icon = Sprites.nav(p, active || k.lightSidebar());
            if (compact) {
                k.sprite(icon, sx + (sw - 9) / 2, iy + (navH - 9) / 2, 9);
            } else {
                k.sprite(icon, sx + 7, iy + (navH - 9) / 2, 9);
                k.text(k.ellipsize(p.title, sw - 28), sx + 20, iy + (navH - lh) / 2,
                    active ? t.accent : t.muted);
            }
            iy += navH + 2;
        }

        // ---- Content ---------------------------------------------------------------------
        int gap = Math.max(4, Math.round(6 * dens));    // outer margin, not the card gap
        int cx = t.sidebarRight ? gap : sx + sw + gap;
        // The content width subtracts the sidebar, a margin on each side and the 1 px window
        // border.
        int cw = VW - sw - gap * 2 - 1;

        // Header.
        int hh = Math.max(18, Math.round((lh + 10) * dens));
        k.panel(cx, gap, cw, hh, k.headerColor(), t.border);
        int ty = gap + (hh - lh) / 2;
        k.title("Modules", cx + 8, ty, t.text);
        int tw = k.wTitle("Modules");
        // Show the header's second line only if the search box beside it can still fit.
        int searchW = Math.min(80, cw / 3);
        if (cx + 8 + tw + 14 < cx + cw - searchW - 20) {
            k.vline(cx + 14 + tw, gap + 5, gap + hh - 5, t.border);
            k.text(k.ellipsize("Manage modules", cw - searchW - tw - 40), cx + 20 + tw, ty, t.muted);
        }
        int sh = Math.min(hh - 6, lh + 5);
        k.panel(cx + cw - searchW - 5, gap + (hh - sh) / 2, searchW, sh, Col.mix(t.window, t.card, 0.6f), t.border);
        k.glyph("search", cx + cw - searchW, gap + (hh - Glyphs.SIZE) / 2, t.faint);

        // The accent line stops short of the rounded corners by the window radius.
        if (t.accentLine) k.hgrad(wr, 0, VW - wr * 2, 1, t.accent, t.accent2);

        int py = gap + hh + gap;
        int ph = VH - py - gap;
        k.ring(cx, py, cw, ph, k.radius(cw, ph), t.border);

        int pad = Math.max(5, Math.round(8 * dens));
        int innerW = cw - pad * 2;
        int cy = py + pad;
        k.title("Smoothing", cx + pad, cy, t.text);
        int stw = k.wTitle("Smoothing");
        // This must agree with CARD_ON, where three of the four cards are on.
        String count = "3/4 on";
        int cnw = k.w(count);
        k.text(count, cx + pad + innerW - cnw, cy, t.faint);
        k.hline(cx + pad + stw + 6, cx + pad + innerW - cnw - 6, cy + lh / 2, t.border);
        cy += lh + 5;

        // Module cards — the live column count, so this previews a layout setting.
        int cg = t.cardSpacing;
        // Any column setting other than 1 previews as two columns.
        int cols = t.columns == 1 ? 1 : 2;
        int cardW = (innerW - cg * (cols - 1)) / cols;
        int p = Math.max(4, Math.round(6 * dens));
        // Sized by its real row, so the preview's cards keep the same proportions at any scale.
        int rowH = Math.max(lh, 10);
        int cardH = p * 2 + rowH + 3 + lh;
        for (int i = 0; i < CARDS.length; i++) {
            int col = i % cols, row = i / cols;
            int bx = cx + pad + col * (cardW + cg);
            int by = cy + row * (cardH + cg);
            // Rows only grow with i, so once one card overflows the panel, all later cards would
            // too.
            if (by + cardH > py + ph - 2) break;
            boolean on = CARD_ON[i];

            // The first card is drawn partly hovered so the preview shows the hover look.
            k.card(bx, by, cardW, cardH, i == 0 ? 0.6f : 0f);
            int rt = by + p;
            int icy = rt + (rowH - 9) / 2;
            k.sprite(Sprites.module(CARDS[i][0]), bx + p, icy, 9);
            // Overlaying the card colour dims the icon of an off card.
            if (!on) k.g.fill(bx + p, icy, bx + p + 9, icy + 9, Col.withA(t.card, 160));
            k.toggle(bx + cardW - p - Kit.TOGGLE_W, rt + (rowH - Kit.TOGGLE_H) / 2, on ? 1f : 0f, true);
            // The title's width leaves room for the 20 px toggle and a 20 px space before it.
            k.title(k.ellipsize(CARDS[i][0], cardW - p * 2 - Kit.TOGGLE_W - 20, true), bx + p + 13, rt + (rowH - lh + 1) / 2,
                on ? t.text : t.muted);
            k.text(k.ellipsize(CARDS[i][1], cardW - p * 2), bx + p, rt + rowH + 3, t.muted);
            if (on) {
                // Tint is a bottom wash, never a border, because the cards sit side by side.
                int r = k.radius(cardW, cardH);
                k.hgrad(bx + r + 1, by + cardH - 1, cardW - r * 2 - 2, 1,
                    Col.alpha(CARD_COLORS[i], 0.9f), Col.withA(CARD_COLORS[i], 0));
            }
        }

        // Slider panel.
        int rows = (CARDS.length + cols - 1) / cols;
        int ry = cy + rows * (cardH + cg) + 2;
        int rh = Math.max(18, Math.round((lh * 2 + 6) * dens));
        // The slider panel is drawn only if it fits entirely inside the content panel.
        if (ry + rh <= py + ph - 3) {
            k.panel(cx + pad, ry, innerW, rh, t.card, t.border);
            k.title(k.ellipsize("Low FPS threshold", innerW / 2, true), cx + pad + 7, ry + (rh - lh * 2 - 2) / 2, t.text);
            k.text(k.ellipsize("Scan when FPS drops below", innerW / 2), cx + pad + 7, ry + (rh - lh * 2 - 2) / 2 + lh + 3, t.muted);
            int trackW = Math.min(80, innerW / 3);
            k.bold("35 fps", cx + pad + innerW - 7 - k.wBold("35 fps"), ry + (rh - lh - 8) / 2, t.text);
            k.slider(cx + pad + innerW - 7 - trackW, ry + (rh - lh - 8) / 2 + lh + 4, trackW, 0.19f, t.accent, false, true);
        }

        k.g.pop();
    }
}
