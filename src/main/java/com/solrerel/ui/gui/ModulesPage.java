package com.solrerel.ui.gui;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The Modules page: the card grid of every tweak plus the detail screen for one
 * of them. The detail screen is reached by opening a module and is what lets you
 * tune that module's own settings.
 */
final class ModulesPage {

    private final Ui ui;

    /** Where each category header sits, so the grid can be scrolled to one. */
    private final Map<Modules.Category, Integer> sectionY = new EnumMap<>(Modules.Category.class);

    /** Search hit notes, cleared every grid frame: a module matched on a setting's name. */
    private final Map<Modules.Module, String> matchHint = new HashMap<>();

    /** Non-null while the detail screen is showing. */
    private Modules.Module opened;

    /** Category the grid should scroll to once it is laid out. */
    private Modules.Category pendingJump;

    /**
     * A single category listed on its own. Null means the whole library is
     * shown, which is the default and what search always works over.
     */
    private Modules.Category categoryFilter;

    /** Category currently shown, driving the sidebar's active item. */
    private Modules.Category visible = Modules.Category.DETECTION;

    ModulesPage(Ui ui) {
        this.ui = ui;
    }

    Modules.Module opened() {
        return opened;
    }

    /** The lone category open, or null when every category is listed together. */
    Modules.Category openedCategory() {
        return categoryFilter;
    }

    /** Leaves any single-category view and returns to the whole library. */
    void showAll() {
        opened = null;
        categoryFilter = null;
        pendingJump = null;
        ui.scrolls.get(Ui.Page.MODULES).reset();
    }

    /** Lists one category on its own, swapping in for the rest of the library. */
    void setCategoryFilter(Modules.Category c) {
        opened = null;
        categoryFilter = c;
        pendingJump = null;
        ui.scrolls.get(Ui.Page.MODULES).reset();
    }

    /**
     * Clearing the filter means leaving the detail screen lands on the whole library.
     */
    void open(Modules.Module m) {
        opened = m;
        categoryFilter = null;
        ui.detailScroll.reset();
        ui.anim.set("detail", 0f);
    }

    void close() {
        if (opened != null) {
            opened = null;
            // The page animation replays only when a detail screen was actually closed.
            ui.anim.set("page", 0.4f);
        }
    }

    void jumpTo(Modules.Category c) {
        if (ui.page != Ui.Page.MODULES) ui.go(Ui.Page.MODULES);
        setCategoryFilter(c);
    }

    /** The category to highlight in the sidebar, following what the page shows. */
    Modules.Category visibleCategory() {
        // Priority: an open module's category, then the filter, then the one scrolled to.
        if (opened != null) return opened.category;
        if (categoryFilter != null) return categoryFilter;
        return visible;
    }

    // ------------------------------------------------------------------ render

    void render(int x, int y, int w, int h) {
        if (opened != null) {
            renderDetail(x, y, w, h);
        } else {
            renderGrid(x, y, w, h);
        }
    }

    /** Modules of one category that match the current query, in catalogue order. */
    private List<Modules.Module> filter(Modules.Category c, String q) {
        List<Modules.Module> out = new ArrayList<>();
        for (Modules.Module m : ui.modules.in(c)) {
            // An empty query matches every module.
            if (q.isEmpty()) { out.add(m); continue; }
            // Fields are lowercased with Locale.ROOT but the query is used as given, so it must
            // already be lower case to match.
            if (m.name.toLowerCase(Locale.ROOT).contains(q)
                    || m.desc.toLowerCase(Locale.ROOT).contains(q)
                    || c.title.toLowerCase(Locale.ROOT).contains(q)) {
                out.add(m);
                continue;
            }
            // Settings are searched only when name, description and category all miss. The first
            // matching setting supplies the hint, and the break adds the module once.
            for (Modules.Setting s : m.settings) {
                if (s.label.toLowerCase(Locale.ROOT).contains(q)
                        || s.sub.toLowerCase(Locale.ROOT).contains(q)) {
                    matchHint.put(m, "Setting: " + s.label);
                    out.add(m);
                    break;
                }
            }
        }
        return out;
    }

    private void renderGrid(int x, int y, int w, int h) {
        Kit k = ui.k;
        Theme t = k.t;
        Ui.Scroll sc = ui.scrolls.get(Ui.Page.MODULES);
        sc.tick(ui.anim);
        float dens = t.density.factor;

        int pad = ui.pad();
        int gap = Math.max(t.cardSpacing, Math.round(9 * dens));
        int innerW = w - pad * 2;
        int lh = k.lh();

        // Automatic columns assume about 190 px per card, up to 4. innerW 600 with gap 10 gives
        // 610 / 200 = 3.
        int cols = t.columns > 0 ? t.columns : Math.max(1, Math.min(4, (innerW + gap) / (190 + gap)));
        // A user/wide-scaled layout still needs to fit: never let cards get below ~72 px.
        cols = Math.max(1, Math.min(cols, (innerW + gap) / (72 + gap)));
        // Space left after the gaps, shared evenly: (600 - 20) / 3 = 193 px.
        int cardW = (innerW - gap * (cols - 1)) / cols;
        int p = Math.max(5, Math.round(8 * dens));
        // Name row (at least 11 px for the icon), a 4 px step, one description line, plus padding
        // top and bottom.
        int cardH = p * 2 + Math.max(lh, 11) + 4 + lh;

        String q = ui.query();
        // Cleared before filter() refills it, so cards drawn this frame only see hints for the
        // current query.
        matchHint.clear();
        int top = y + pad - sc.off();
        int cy = top;

        // The paused banner is hidden while searching.
        if (!ui.cfg.enabled && q.isEmpty()) {
            int bh = lh + 12;
            k.panel(x + pad, cy, innerW, bh, Col.withA(t.accent, 30), Col.withA(t.accent, 90));
            k.sprite("auto-lag-fix", x + pad + 6, cy + (bh - 10) / 2, 10);
            String bt = "Turn on";
            int bw = k.buttonWidth(bt, null);
            k.text(k.ellipsize("Solrerel is paused. Turn on Lag Detection to start.", innerW - bw - 30),
                    x + pad + 21, cy + (bh - lh) / 2 + 1, t.text);
            ui.button("pausedOn", x + pad + innerW - bw - 4, cy + 3, bw, bh - 6,
                    bt, null, Kit.ButtonKind.PRIMARY, true, () -> ui.cfg.enabled = true);
            cy += bh + Math.round(10 * dens);
        }

        boolean any = false;
        // A chosen category lists on its own; an active search always overrides
        // this and looks across the whole library instead.
        Modules.Category scope = q.isEmpty() ? categoryFilter : null;
        for (Modules.Category c : Modules.Category.values()) {
            if (scope != null && c != scope) continue;
            List<Modules.Module> list = filter(c, q);
            if (list.isEmpty()) continue;
            any = true;
            // Stored relative to the content top, so the value does not change with scrolling.
            sectionY.put(c, cy - top);
            String right = q.isEmpty()
                    ? ui.modules.enabledIn(c) + "/" + ui.modules.totalIn(c) + " on"
                    : list.size() + (list.size() == 1 ? " result" : " results");
            cy = ui.sectionHeader(x + pad, cy, innerW, c.title, right);

            int col = 0;
            for (Modules.Module m : list) {
                int cx = x + pad + col * (cardW + gap);
                if (cy + cardH > y && cy < y + h) {  // skip drawing off-screen cards
                    card(m, cx, cy, cardW, cardH, p);
                }
                // Hidden cards still advance the layout, keeping later positions and sc.max
                // correct.
                if (++col == cols) { col = 0; cy += cardH + gap; }
            }
            // A part-filled last row still takes a full row of height.
            if (col != 0) cy += cardH + gap;
            cy += Math.round(12 * dens);
        }

        if (!any) {
            int ey = y + Math.max(pad, h / 3 - lh);
            k.centered("No modules or settings match \"" + k.ellipsize(ui.search.value(), innerW / 2) + "\"",
                    x + w / 2, ey, t.muted, false);
            int bw = k.buttonWidth("Clear search", "close");
            ui.button("clearSearch", x + (w - bw) / 2, ey + lh + 8, bw, ui.buttonH(),
                    "Clear search", "close", Kit.ButtonKind.SECONDARY, true, () -> ui.search.setValue(""));
        }

        sc.max = Math.max(0, (cy - top) + pad - h);

        // A jump is consumed in one frame. If its category produced no header, it is dropped.
        if (pendingJump != null) {
            Integer target = sectionY.get(pendingJump);
            if (target != null) { // layout is known now
                // Puts the header just inside the top padding: target 300 with pad 8 scrolls to
                // 294.
                sc.target = Math.max(0, target - pad + 2);
                sc.clamp();
            }
            pendingJump = null;
        } else if (q.isEmpty()) {
            // Highlight the category at the top of the scroll viewport.
            Modules.Category best = Modules.Category.DETECTION;
            for (Modules.Category c : Modules.Category.values()) {
                Integer sy = sectionY.get(c);
                // Headers increase in category order, so this keeps the last header at or within
                // 12 px below the scroll target.
                if (sy != null && sy - pad <= sc.target + 12) best = c;
            }
            // At the bottom, the last category wins even if its header never reaches the top.
            // Content that does not scroll keeps the header-based pick.
            if (sc.target >= sc.max - 2 && sc.max > 0) best = Modules.Category.values()[Modules.Category.values().length - 1];
            visible = best;
        }

        fades(x, y, w, h, sc);
    }

    /** One module card: icon, enable/disable switch, name, description. */
    private void card(Modules.Module m, int x, int y, int w, int h, int p) {
        Kit k = ui.k;
        Theme t = k.t;
        int lh = k.lh();
        boolean hov = ui.hover(x, y, w, h);
        float a = ui.hoverAnim(m, hov);
        boolean on = m.on();

        k.card(x, y, w, h, a);
        // Anywhere on the card opens the module's settings.
        ui.hit(x, y, w, h, () -> open(m));
        if (a > 0.01f) // glow border on hover
            k.ring(x, y, w, h, k.radius(w, h), Col.withA(m.color, Math.round(70 * a)));

        int is = 11, rowTop = y + p - 1;
        // Icon and toggle share a row; the description hangs below.
        int row = Math.max(lh, is);
        int iy = rowTop + (row - is) / 2;
        k.sprite(Sprites.module(m.name), x + p, iy, is);
        // Disabled modules get their icon dimmed by an overlay in the card colour.
        if (!on) k.g.fill(x + p, iy, x + p + is, iy + is, Col.withA(Col.mix(t.card, t.cardHover, a), 160));

        // The main switch sits at the right end of the name row.
        int slot = Kit.TOGGLE_W;
        int tx = x + w - p - slot, ty = rowTop + (row - Kit.TOGGLE_H) / 2;
        ui.toggleControl(m.main, tx, ty, on, true, m.main::flip);

        // The settings cog fades in to the left of the switch on hover.
        if (a > 0.02f) {
            boolean gh = ui.hover(tx - 14, ty - 1, 12, 12);
            // On light cards the cog always uses the active sprite.
            boolean lightCard = Col.luminance(t.card) > 0.6f;
            k.sprite(gh || lightCard ? "nav-settings-active" : "nav-settings",
                    tx - 13, ty, 10);
            // Fully veiled (255) with no hover, and 0 at full hover over the cog, otherwise 90. At
            // a = 0.5 this is 128 + 45 = 173.
            int veil = Math.round(255 * (1f - a)) + (gh ? 0 : Math.round(90 * a));
            if (veil > 0)
                k.g.fill(tx - 13, ty, tx - 3, ty + 10,
                        Col.withA(Col.mix(t.card, t.cardHover, a), Math.min(255, veil)));
            ui.hit(tx - 15, ty - 2, 14, 14, () -> open(m));
        }

        int titleX = x + p + is + 4;
        // Stops 17 px short of the switch, clear of the cog drawn from tx - 13 to tx - 3.
        String name = k.ellipsize(m.name, tx - 17 - titleX, true);
        k.title(name, titleX, rowTop + (row - lh + 1) / 2, on ? t.text : Col.mix(t.muted, t.text, 0.3f));

        // The description sits a step below the name row.
        int dy = rowTop + row + 4;
        String hint = matchHint.get(m);
        if (hint != null) {
            k.text(k.ellipsize(hint, w - p * 2), x + p, dy, t.accent);
        } else {
            String line = k.ellipsize(m.desc, w - p * 2);
            k.text(line, x + p, dy, t.muted);
            // A differing string means the description was cut, so only then does hovering show
            // the full text.
            if (!line.equals(m.desc)) ui.hoverTip(x, y, w, h, m.desc);
        }

        // Underline in the module's colour for modules that are on, fading out
        // to the right rather than cutting off sharp.
        if (on) {
            int r = k.radius(w, h);
            // The underline spans 2/5 of the width between the corners, never under 8 px.
            k.hgrad(x + r + 1, y + h - 1, Math.max(8, (w - r * 2 - 2) * 2 / 5), 1,
                    Col.alpha(m.color, 0.6f), Col.withA(m.color, 0));
        }
    }

    private void fades(int x, int y, int w, int h, Ui.Scroll sc) {
        Kit k = ui.k;
        // Fades use the window colour at its configured opacity (a percentage, hence / 100).
        int base = Col.alpha(k.t.window, k.t.windowOpacity / 100f);
        // The top fade appears only once scrolled, and the bottom fade only while more content
        // remains below.
        if (sc.value > 1) k.g.gradient(x, y, x + w, y + 8, base, Col.withA(base, 0));
        if (sc.value < sc.max - 1) k.g.gradient(x, y + h - 8, x + w, y + h, Col.withA(base, 0), base);
    }

    private void renderDetail(int x, int y, int w, int h) {
        Kit k = ui.k;
        Theme t = k.t;
        Modules.Module m = opened;
        Ui.Scroll sc = ui.detailScroll;
        sc.tick(ui.anim);
        float dens = t.density.factor;

        int pad = ui.pad();
        // The detail column is capped at 520 px and centred.
        int innerW = Math.min(w - pad * 2, 520);
        int bx = x + (w - innerW) / 2;
        int lh = k.lh();
        int top = y + pad - sc.off();
        int cy = top;

        // Hero card: icon, name + category, description, big switch.
        int tile = 26;
        // Width left beside the icon tile and the switch; at most three lines.
        List<String> desc = k.wrap(m.desc, innerW - tile - 24 - 20 - 12, 3);
        // At least tile + 16 = 42 px, so the icon fits even with a short description.
        int heroH = Math.max(tile + 16, 12 + lh + 6 + desc.size() * (lh + 1) + 10);
        boolean on = m.on();

        k.panel(bx, cy, innerW, heroH, Col.mix(t.card, t.cardHover, 0.3f), t.border);
        k.hgrad(bx + k.radius(innerW, heroH) + 1, cy, innerW / 2, 1,
                Col.alpha(m.color, 0.9f), Col.withA(m.color, 0));

        k.rrect(bx + 10, cy + 10, tile, tile, Math.min(t.radius + 1, tile / 3), Col.withA(m.color, 34));
        k.sprite(Sprites.module(m.name), bx + 10 + (tile - 16) / 2, cy + 10 + (tile - 16) / 2, 16);

        int tx = bx + tile + 18;
        k.title(k.ellipsize(m.name, innerW - tile - 90, true), tx, cy + 11, t.text);
        // Measured on the same cut name, so the category chip sits right after what is drawn.
        int nameW = k.wTitle(k.ellipsize(m.name, innerW - tile - 90, true));
        k.chip(m.category.title, tx + nameW + 6, cy + 9, t.muted, false);

        // The description always starts below and can run to three lines.
        for (int i = 0; i < desc.size(); i++)
            k.text(desc.get(i), tx, cy + 13 + lh + 4 + i * (lh + 1), t.muted);

        // Enable switch in the top right corner.
        ui.toggleControl(m.main, bx + innerW - Kit.TOGGLE_W - 12, cy + 12, on, true, m.main::flip);
        // Status word just left of the switch: names what the pill state means
        // without relying on colour alone
        k.text(on ? "On" : "Off", bx + innerW - Kit.TOGGLE_W - 14 - k.w(on ? "On" : "Off") - 4, cy + 13,
                on ? m.color : t.faint);
        cy += heroH + Math.max(6, Math.round(10 * dens));

        // Per-module settings.
        cy = ui.sectionHeader(bx, cy, innerW, "Settings",
                m.settings.size() + (m.settings.size() == 1 ? " option" : " options"));

        int rh = ui.rowHeight();
        // One row more than the settings, for Reset.
        int rows = m.settings.size() + 1;
        k.panel(bx, cy, innerW, rows * rh, t.card, t.border);

        int trackW = Math.max(60, Math.min(120, innerW / 3));
        for (int i = 0; i < m.settings.size(); i++) {
            Modules.Setting s = m.settings.get(i);
            int ry = cy + i * rh;
            if (i > 0) k.hline(bx + 1, bx + innerW - 1, ry, t.border);

            boolean live = s.live.getAsBoolean();
            // Reserves the control's width from the label: a slider track for steppers, a switch
            // otherwise.
            int controlW = (s instanceof Modules.Stepper) ? trackW + 12 : 34;
            ui.rowLabel(bx + 10, ry, rh, innerW - 20 - controlW, s.label, s.sub, live);

            if (s instanceof Modules.Toggle tg) {
                ui.toggleControl(i == 0 ? m.main : tg, bx + innerW - 10 - Kit.TOGGLE_W, ry + (rh - Kit.TOGGLE_H) / 2, tg.on(), live,
                        tg::flip);
            } else if (s instanceof Modules.Stepper st) {
                ui.sliderControl(st, bx + innerW - 10, ry, rh, trackW, st.fraction(),
                        st.format.apply(st.get.getAsInt()), m.color, live, st::setFraction, st::nudge, null);
            }
        }

        // Reset row.
        int ry = cy + m.settings.size() * rh;
        k.hline(bx + 1, bx + innerW - 1, ry, t.border);
        // Reset is disabled when every setting is already at its default.
        boolean allDefault = m.settings.stream().allMatch(Modules.Setting::isDefault);
        int bw = k.buttonWidth("Reset", "restore");
        ui.rowLabel(bx + 10, ry, rh, innerW - 30 - bw, "Reset",
                allDefault ? "Already at default values" : "Back to default values", true);
        // The module name in the id keeps each module's Reset button distinct.
        ui.button("reset" + m.name, bx + innerW - 10 - bw, ry + (rh - ui.buttonH()) / 2, bw, ui.buttonH(),
                "Reset", "restore", Kit.ButtonKind.SECONDARY, !allDefault, () -> {
                    m.settings.forEach(Modules.Setting::reset);
                    ui.toast(m.name + " reset to defaults", t.accent);
                });
        cy = ry + rh + Math.max(8, Math.round(12 * dens));

        // Other modules in the same category, for sideways navigation.
        List<Modules.Module> others = new ArrayList<>(ui.modules.in(m.category));
        // The opened module is left out of its own sibling list.
        others.remove(m);
        if (!others.isEmpty()) {
            cy = ui.sectionHeader(bx, cy, innerW, "More in " + m.category.title, null);
            int px = bx, ph = lh + 8;
            for (Modules.Module o : others) {
                int pw = k.w(o.name) + 26;
                // A chip that would overrun wraps to a new line. A chip wider than the column
                // still starts at bx.
                if (px + pw > bx + innerW) { px = bx; cy += ph + 4; }
                boolean hov = ui.hover(px, cy, pw, ph);
                float a = ui.hoverAnim("sib" + o.name, hov);
                k.panel(px, cy, pw, ph, Col.mix(t.card, t.cardHover, a), Col.mix(t.border, o.color, a * 0.7f));
                k.sprite(Sprites.module(o.name), px + 5, cy + (ph - 9) / 2, 9);
                k.text(o.name, px + 18, cy + (ph - lh) / 2 + 1, o.on() ? t.text : t.muted);
                ui.hit(px, cy, pw, ph, () -> open(o));
                px += pw + 4;
            }
            // Accounts for the last line of chips.
            cy += ph;
        }

        sc.max = Math.max(0, (cy - top) + pad - h);
        fades(x, y, w, h, sc);
    }
}
