/*
 * Draws the help page each frame. It shows a row with the current menu key on a clickable chip,
 * then two bordered reference tables built from the static arrays. render stacks everything
 * downward from the scrolled top, and each table call returns the y below itself so the next
 * section starts there. The chip label and hint read ui.capturingKey on every frame. The total
 * height drawn sets how far the page can scroll.
 */
package com.solrerel.ui.gui;

import com.solrerel.ui.Keys;

/**
 * The Help page: the menu key rebinder plus the command and file references.
 * Clicking the key chip sets {@link Ui#capturingKey} and does nothing else.
 */
final class HelpPage {

    /**
     * Each row is a pair of text and description; table reads only indexes 0 and 1.
     */
    private static final String[][] COMMANDS = {
        {"/solrerel",         "Open this menu"},
        {"/solrerel on",      "Enable the mod"},
        {"/solrerel off",     "Disable the mod"},
        {"/solrerel scan",    "Run a lag scan right now"},
        {"/solrerel restore", "Put every tweaked setting back immediately"},
        {"/solrerel reload",  "Re-read the config file from disk"},
        {"/solrerel status",  "Show current FPS and what's being smoothed"}
    };

    private static final String[][] FILES = {
        {"config/solrerel.json",         "Solrerel's settings"},
        {"config/solrerel-theme.json",   "Menu themes"},
        {"config/solrerel/themes/",      "Exported themes (drop files here to import)"},
        {"config/solrerel/backgrounds/", "Background images (.png)"}
    };

    private final Ui ui;

    HelpPage(Ui ui) {
        this.ui = ui;
    }

    void render(int x, int y, int w, int h) {
        Kit k = ui.k;
        Theme t = k.t;
        Ui.Scroll sc = ui.scrolls.get(Ui.Page.HELP);
        sc.tick(ui.anim);
        float dens = t.density.factor;

        int pad = ui.pad();
        int innerW = w - pad * 2;
        int lh = k.lh();
        // The scroll offset shifts the start upward, and top is kept so the content height can be
        // measured at the end.
        int top = y + pad - sc.off();
        int cy = top;
        int gapAfter = Math.max(8, Math.round(12 * dens));

        cy = ui.sectionHeader(x + pad, cy, innerW, "Open anytime", null);
        int rh = ui.rowHeight();
        k.panel(x + pad, cy, innerW, rh, t.card, t.border);
        k.sprite("nav-keybinds-active", x + pad + 10, cy + (rh - 12) / 2, 12);

        boolean capturing = ui.capturingKey;
        String key = capturing ? "Press a key..." : Keys.menuKeyName();
        int kw = k.wBold(key) + 12;
        ui.rowLabel(x + pad + 28, cy, rh, innerW - kw - 50,
                "Menu key", capturing ? "Esc cancels, Backspace unbinds." : "Click the key, then press the new one.", true);

        int kh = lh + 6;
        // The chip is right-aligned with a 10 px margin; kw is the bold text width plus 12, and
        // the text starts 6 px in, leaving 6 px on each side.
        int chipX = x + pad + innerW - 10 - kw;
        int chipY = cy + (rh - kh) / 2;
        k.panel(chipX, chipY, kw, kh,
                Col.withA(t.accent, capturing ? 55 : 30),
                Col.withA(t.accent, capturing ? 170 : 110));
        k.bold(key, chipX + 6, chipY + 3 + (lh >= 9 ? 1 : 0) - 1, t.accent);
        ui.hit(chipX, chipY, kw, kh, () -> ui.capturingKey = true);
        cy += rh + gapAfter;

        cy = table(x + pad, cy, innerW, "Commands", "terminal", COMMANDS, true);
        cy += gapAfter;
        cy = table(x + pad, cy, innerW, "Files", "folder", FILES, false);

        // This is the overflow past the viewport. For example, content 500 tall with pad 10 and h
        // 300 gives a max of 210, and it is held at 0 when everything fits.
        sc.max = Math.max(0, (cy - top) + pad - h);
    }

    private int table(int x, int y, int w, String title, String icon, String[][] rows, boolean accentFirst) {
        Kit k = ui.k;
        Theme t = k.t;
        int lh = k.lh();
        int cy = ui.sectionHeader(x, y, w, title, null);

        int rowH = lh + Math.max(8, Math.round(10 * t.density.factor));
        int firstW = 0;
        for (String[] r : rows) firstW = Math.max(firstW, k.w(r[0]));
        // The first column is capped at half the width so long entries cannot crowd out the
        // descriptions.
        firstW = Math.min(firstW, w / 2);
        // With firstW 100 and w 200, 210 exceeds 200, so descriptions move to a second line and
        // each row grows by lh + 2.
        boolean twoLines = firstW + 30 + 80 > w;
        int rowFull = twoLines ? rowH + lh + 2 : rowH;
        k.panel(x, cy, w, rows.length * rowFull, t.card, t.border);

        for (int i = 0; i < rows.length; i++) {
            int ry = cy + i * rowFull;
            if (i > 0) k.hline(x + 1, x + w - 1, ry, t.border);
            // The icon is centred within the first rowH band, not the full two-line row.
            k.glyph(icon, x + 9, ry + (rowH - Glyphs.SIZE) / 2, t.faint);
            k.text(k.ellipsize(rows[i][0], twoLines ? w - 32 : firstW),
                    x + 24, ry + (rowH - lh) / 2 + 1, accentFirst ? t.accent : t.text);
            if (twoLines) {
                k.text(k.ellipsize(rows[i][1], w - 32), x + 24, ry + (rowH - lh) / 2 + 2 + lh, t.muted);
            } else {
                // The description starts 36 px past the first column and is cut to w - firstW -
                // 46, leaving a 10 px right margin.
                k.text(k.ellipsize(rows[i][1], w - firstW - 46), x + 36 + firstW, ry + (rowH - lh) / 2 + 1, t.muted);
            }
        }
        // Returns the y just below the panel.
        return cy + rows.length * rowFull;
    }
}
