/*
 * Draws the theme editor page: a tab strip with Save and Discard, a live preview, and a scrolling
 * column of settings that edit the active theme held by ThemeStore. render lays out the strip,
 * preview and list, then hands the list area to one tab method, which builds Rows and passes them
 * to group. group measures every row at the given width, draws one card behind them and returns
 * the y below, so the tabs chain groups top to bottom. Every change goes through edit, which calls
 * ThemeStore.beginEdit before the change and validate after it. Hover state crosses frames: tiles
 * record hoverTheme while drawn, and beginFrame turns it into previewTheme for the next frame. The
 * colour editor keeps HSV working fields in step with the selected slot through syncHsv, and some
 * sliders park values in drafts until release.
 */
package com.solrerel.ui.gui;

import com.solrerel.ui.Palette;
import com.solrerel.ui.UiSound;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;
import java.util.function.IntSupplier;

/**
 * The theme editor. Every control edits {@link ThemeStore#active()} directly, next to a live
 * preview of the active theme, or of the theme hovered in the Themes tab.
 *
 * <p>Edits go through {@link ThemeStore#beginEdit()}, so changing a built-in theme creates a
 * custom copy of it. Customs are saved with Save, or when switching away from them.
 *
 * <p>The settings are individual {@link CustomizePage.Row}s so heights can depend on width,
 * which keeps wrapping and stacking responsive at any GUI scale.
 */
final class CustomizePage {

    /**
     * Owning UI object; it supplies the drawing kit, animations, hit areas, scroll state, text
     * inputs, drag handling and toasts used throughout the page.
     */
    final Ui ui;

    /**
     * Each tab carries the text drawn in the strip and a glyph name; its ordinal also offsets the
     * animation keys, 500 for the active fade and 200 for hover.
     */
    enum Tab {
        THEMES("Themes", "palette"),
        COLORS("Colors", "brush"),
        LAYOUT("Layout", "layout"),
        TEXT("Text", "type"),
        EFFECTS("Effects", "motion");
        final String label, icon;
        Tab(String label, String icon) { this.label = label; this.icon = icon; }
    }
    /**
     * Currently shown tab. Choosing a different tab in the strip also resets the page's scroll to
     * the top.
     */
    private Tab tab = Tab.THEMES;

    /** Which palette colour the editor is adjusting. */
    enum Slot {
        ACCENT("Accent", "Highlights, toggles, active items"),
        ACCENT2("Accent 2", "Gradient partner of the accent"),
        WINDOW("Background", "The main window"),
        SIDEBAR("Sidebar", "Navigation column"),
        HEADER("Header", "Title bar"),
        CARD("Cards", "Module cards and panels"),
        CARD_HOVER("Card hover", "Cards under the mouse"),
        BORDER("Borders", "Outlines and dividers"),
        TEXT("Text", "Titles and labels"),
        MUTED("Secondary text", "Descriptions"),
        FAINT("Faint text", "Hints and section labels"),
        BACKDROP("Backdrop", "Tint over the game behind the menu");

        final String label, sub;
        Slot(String label, String sub) { this.label = label; this.sub = sub; }

        /**
         * Reads the field that matches this slot; the switch expression covers every constant, so
         * adding a slot without a case fails to compile.
         */
        int get(Theme t) {
            return switch (this) {
                case ACCENT -> t.accent;      case ACCENT2 -> t.accent2;
                case WINDOW -> t.window;      case SIDEBAR -> t.sidebar;
                case HEADER -> t.header;      case CARD -> t.card;
                case CARD_HOVER -> t.cardHover; case BORDER -> t.border;
                case TEXT -> t.text;          case MUTED -> t.muted;
                case FAINT -> t.faint;        case BACKDROP -> t.backdrop;
            };
        }

        /** Sets the colour on the given theme. Alpha is forced opaque. */
        void set(Theme t, int c) {
            // OR-ing in the top byte makes any input opaque, e.g. 0x0050D4C4 is stored as
            // 0xFF50D4C4, whatever alpha the caller passed.
            c |= 0xFF000000;
            switch (this) {
                case ACCENT -> t.accent = c;      case ACCENT2 -> t.accent2 = c;
                case WINDOW -> t.window = c;      case SIDEBAR -> t.sidebar = c;
                case HEADER -> t.header = c;      case CARD -> t.card = c;
                case CARD_HOVER -> t.cardHover = c; case BORDER -> t.border = c;
                case TEXT -> t.text = c;          case MUTED -> t.muted = c;
                case FAINT -> t.faint = c;        case BACKDROP -> t.backdrop = c;
            }
        }
    }
    /**
     * Slot edited by the Colors tab. Clicking a slot card replaces it and clears hsvSlot so
     * syncHsv re-derives the sliders from the new colour.
     */
    private Slot slot = Slot.ACCENT;

    // HSV working state for the colour editor.
    private float hue, sat, val;
    /**
     * Colour that the HSV fields were last derived from, or last set to. syncHsv compares it with
     * the slot's stored colour to spot outside changes such as Discard, Reset or a theme switch.
     */
    private int hsvColor;
    /**
     * Slot that the HSV fields belong to; null forces the next syncHsv to reload hue, saturation
     * and brightness from scratch.
     */
    private Slot hsvSlot;

    /** The theme hovered in the Themes tab, set while the tiles are drawn. */
    private Theme hoverTheme;
    /** The theme hovered in the last frame, previewed instead of the active one. */
    private Theme previewTheme;

    /** Values being dragged, keyed by setting, applied to the theme only on release. */
    private final Map<String, Integer> drafts = new HashMap<>();

    /** Cached image list, refreshed every few seconds or on Reload so the renderer doesn't scan the folder each frame. */
    private List<String> bgFiles = new ArrayList<>();
    /**
     * Time of the last folder scan in milliseconds; it starts at zero, so the first draw of the
     * Effects tab always scans.
     */
    private long bgFilesAt;

    /** Theme name the rename field was last synced from, so it doesn't fight the user. */
    private String nameSyncedFor = "";

    /** A row's height and its drawing. Heights can depend on the width they're given. */
    interface Row {
        /**
         * group calls this before drawing to size the card and then passes the same value to draw
         * as h, so it must give the same answer for the same width within a frame.
         */
        int height(int w);
        void draw(int x, int y, int w, int h);
    }

    /**
     * Preset colours for the palette row, 24 in all, each with full alpha; selection against them
     * compares only the low 24 bits.
     */
    private static final int[] SWATCHES = {
        0xFF50D4C4, 0xFF2DD4BF, 0xFF38BDF8, 0xFF60A5FA, 0xFF7C8CFF, 0xFFA78BFA, 0xFFC084FC, 0xFFF472B6,
        0xFFF0505A, 0xFFFF8A65, 0xFFF59E0B, 0xFFFFC94D, 0xFF81C784, 0xFF4ADE80, 0xFFFFFFFF, 0xFFB0BEC5,
        0xFF5E5E5E, 0xFF2C2C2C, 0xFF1A1A1A, 0xFF131B19, 0xFF0E1412, 0xFF0D1020, 0xFF160E12, 0xFF000000,
    };

    /**
     * The page keeps no theme reference of its own; every read goes through ThemeStore.active()
     * via t().
     */
    CustomizePage(Ui ui) { this.ui = ui; }

    /** Hands the last frame's hovered theme to the preview and clears it at the start of each frame. */
    void beginFrame() { previewTheme = hoverTheme; hoverTheme = null; }

    /**
     * Re-read on each use instead of cached, since beginEdit can make a custom copy of a built-in
     * theme the active one, and switching or deleting also changes it.
     */
    private static Theme t() { return ThemeStore.active(); }

    /** Applies a change to the active theme, then validates it. */
    private static void edit(Runnable change) {
        // Called first so the change lands on whatever theme is active once editing starts, which
        // for a built-in theme is a custom copy.
        ThemeStore.beginEdit();
        change.run();
        // validate runs on the theme that is active after the change, not on a reference taken
        // beforehand.
        ThemeStore.active().validate();
    }

    // ==================== layout ====================

    void render(int x, int y, int w, int h) {
        Kit k = ui.k;
        Theme t = k.t;
        // Density factor scales spacing throughout the page; smaller factors give a tighter
        // layout.
        float dens = t.density.factor;
        int pad = ui.pad();
        // Gap between strip, preview and list, with a floor of 6: a factor of 0.6 gives round(4.8)
        // = 5, which is raised to 6.
        int gap = Math.max(6, Math.round(8 * dens));
        int innerW = w - pad * 2;
        int lh = k.lh();

        // Tab strip, with Save/Discard on the right, or below it when there's no room.
        int barY = y + pad;
        int tabH = lh + 10;
        int tabsW = 0;
        // Each tab is its label width plus 26, room for the glyph at +6, the label at +19 and a
        // right margin.
        for (Tab tb : Tab.values()) tabsW += k.w(tb.label) + 26;
        // Save and Discard only act for a custom theme with unsaved changes; a built-in theme
        // leaves both disabled.
        boolean dirty = ThemeStore.isDirty() && ThemeStore.isActiveCustom();
        int saveW = k.buttonWidth("Save", "save");
        int discardW = k.buttonWidth("Discard", null);
        int actionsW = saveW + discardW + 6;
        // Buttons move under the tabs when tabs, buttons and a 12 px gap can't share a line, e.g.
        // 330 + 110 + 12 = 452 against an inner width of 400.
        boolean actionsBelow = tabsW + actionsW + 12 > innerW;

        int tx = x + pad;
        for (Tab tb : Tab.values()) {
            int tw = k.w(tb.label) + 26;
            // A tab that would pass the right edge ends the loop, so at very narrow widths the
            // later tabs are not drawn or clickable.
            if (tx + tw > x + pad + innerW) break;
            boolean active = tb == tab;
            boolean hov = ui.hover(tx, barY, tw, tabH);
            // Active tabs fade to 1 at speed 18; the accent tint reaches alpha 42 when fully
            // active, and takes precedence over the hover tint.
            float aa = ui.anim.to(500 + tb.ordinal(), active ? 1 : 0, 18);
            float hv = ui.hoverAnim(200 + tb.ordinal(), hov);
            if (aa > 0.01f) {
                k.rrect(tx, barY, tw, tabH, k.radius(tw, tabH), Col.withA(t.accent, Math.round(42 * aa)));
            } else if (hv > 0.01f) {
                k.rrect(tx, barY, tw, tabH, k.radius(tw, tabH), Col.withA(Col.lift(t.card, t.card, 0.5f), Math.round(30 * hv)));
            }
            // Text colour blends muted toward text by hover, then toward the accent by the active
            // amount, so the active tab reads in accent.
            int fg = Col.mix(Col.mix(t.muted, t.text, hv), t.accent, aa);
            k.glyph(tb.icon, tx + 6, barY + (tabH - Glyphs.SIZE) / 2, fg);
            k.text(tb.label, tx + 19, barY + (tabH - lh) / 2 + 1, fg);
            // Switching to another tab resets its scroll so the new content starts at the top;
            // clicking the current tab keeps the position.
            ui.hit(tx, barY, tw, tabH, () -> {
                if (tab != tb) { tab = tb; ui.scrolls.get(Ui.Page.CUSTOMIZE).reset(); }
            });
            tx += tw + 2;
        }

        int ay = actionsBelow ? barY + tabH + 6 : barY;
        // Buttons are right-aligned as a pair, Discard first and Save after a 6 px gap, whether on
        // the strip line or under it.
        int ax = x + pad + innerW - actionsW;
        int bh = tabH;
        ui.button("save", ax + discardW + 6, ay, saveW, bh, "Save", "save", Kit.ButtonKind.PRIMARY,
            dirty, () -> { ThemeStore.saveActive(); ui.toast("Theme \"" + t().name + "\" saved", t.accent); });
        ui.button("discard", ax, ay, discardW, bh, "Discard", null, Kit.ButtonKind.SECONDARY,
            dirty, () -> { ThemeStore.discard(); ui.toast("Unsaved changes discarded", t.muted); });
        // The inline note needs both buttons on the strip line and at least 90 px clear between
        // the last tab and the Discard button.
        if (dirty && !actionsBelow && ax - 90 > tx) {
            String msg = "Unsaved changes";
            k.text(msg, ax - 8 - k.w(msg), barY + (tabH - lh) / 2 + 1, t.muted);
        }

        // Body starts below whichever is lower, the strip or the wrapped button line, plus the
        // gap; the divider sits midway in that gap.
        int bodyY = (actionsBelow ? ay + bh : barY + tabH) + gap;
        k.hline(x + pad, x + pad + innerW, bodyY - gap / 2 - 1, t.border);
        int bodyH = (y + h) - bodyY;

        // Preview beside the controls when there's room, above them when not.
        boolean side = innerW >= 430;
        // Beside the list the preview takes 44% of the width clamped to 150..300, e.g. inner width
        // 600 gives 264; stacked, it spans the full width.
        int previewW = side ? Math.max(150, Math.min(300, innerW * 44 / 100)) : innerW;
        // Height follows a 0.62 aspect plus a label line and 14 px, e.g. width 264 with lh 9 gives
        // 164 + 9 + 14 = 187, capped by body height beside or by 120 stacked.
        int previewH = Math.min(side ? bodyH - pad : 120, Math.round(previewW * 0.62f) + lh + 14);

        int listX = x + pad;
        int listW = side ? innerW - previewW - gap : innerW;
        int listY, listH;
        if (side) {
            listY = bodyY; listH = bodyH;
            // Floor of 60 keeps the side preview from collapsing when the body is very short.
            renderPreview(x + pad + innerW - previewW, bodyY, previewW, Math.max(60, previewH));
        } else {
            renderPreview(x + pad, bodyY, previewW, previewH);
            listY = bodyY + previewH + gap;
            listH = (y + h) - listY;
        }

        // The scroll animation is advanced here, before its offset is read to place the list.
        Ui.Scroll sc = ui.scrolls.get(Ui.Page.CUSTOMIZE);
        sc.tick(ui.anim);
        // Clipping keeps scrolled rows from drawing over the strip or the preview; the clip
        // extends 2 px past each side of the list column.
        ui.clip(listX - 2, listY, listX + listW + 2, listY + listH);
        // Content origin moved up by the scroll offset; each tab method returns the y below its
        // last group in the same shifted space.
        int top = listY - sc.off();
        int cy = switch (tab) {
            case THEMES -> themesTab(listX, top, listW);
            case COLORS -> colorsTab(listX, top, listW);
            case LAYOUT -> layoutTab(listX, top, listW);
            case TEXT -> textTab(listX, top, listW);
            case EFFECTS -> effectsTab(listX, top, listW);
        };
        ui.unclip();
        // Scroll limit is content height plus bottom padding minus the visible height, never below
        // zero, e.g. 700 + 10 - 500 = 210.
        sc.max = Math.max(0, (cy - top) + pad - listH);
    }

    /** Draws a group of rows inside one card, separated by fine dividers. Returns the bottom y. */
    private int group(int x, int y, int w, String title, String right, Row... rows) {
        Kit k = ui.k;
        Theme t = k.t;
        int cy = ui.sectionHeader(x, y, w, title, right);
        int total = 0;
        int[] hs = new int[rows.length];
        // Heights are measured first so the card can be drawn once behind all rows before any row
        // draws on top of it.
        for (int i = 0; i < rows.length; i++) { hs[i] = rows[i].height(w); total += hs[i]; }
        // Card and rows outside the visible band are skipped but still counted, so the returned y
        // and the scroll limit don't change with scroll position.
        if (ui.visibleY(cy, total)) k.panel(x, cy, w, total, t.card, t.border);
        int ry = cy;
        for (int i = 0; i < rows.length; i++) {
            // Dividers go between rows only; the first row sits directly under the card's top
            // edge.
            if (i > 0) k.hline(x + 1, x + w - 1, ry, t.border);
            if (ui.visibleY(ry, hs[i])) rows[i].draw(x, ry, w, hs[i]);
            ry += hs[i];
        }
        // Space below the card scales with density and is at least 8 px.
        return ry + Math.max(8, Math.round(12 * t.density.factor));
    }

    // ==================== row builders ====================

    private Row intRow(String key, String label, String sub, int min, int max, int step,
                       IntSupplier get, IntConsumer set, IntFunction<String> fmt,
                       BooleanSupplier live, boolean applyOnRelease) {
        return new Row() {
            public int height(int w) { return ui.rowHeight(); }
            public void draw(int x, int y, int w, int h) {
                boolean on = live.getAsBoolean();
                // A draft exists only while a release-applied slider is being dragged, and it is
                // shown instead of the stored value.
                Integer draft = drafts.get(key);
                int value = draft != null ? draft : get.getAsInt();
                int trackW = Math.max(56, Math.min(110, w / 3));
                // The release hint appears only while the dragged value differs from what the
                // theme holds.
                String shown = fmt.apply(value) + (draft != null && draft != get.getAsInt() ? " (release)" : "");
                ui.rowLabel(x + 10, y, h, w - trackW - 30, label, sub, on);
                // Position along the track, e.g. 110 on 70..150 gives 40 / 80 = 0.5; the max with
                // 1 avoids dividing by zero when min equals max.
                float frac = (value - min) / (float) Math.max(1, max - min);
                ui.sliderControl(key, x + w - 10, y, h, trackW, frac, shown, ui.k.t.accent, on,
                    f -> {
                        // Snaps to whole steps from min: f 0.47 on 70..150 step 5 gives 0.47 * 80
                        // / 5 = 7.52, rounded to 8, so the value is 110.
                        int steps = Math.round(Math.max(0, Math.min(1, f)) * (max - min) / step);
                        int v = Math.max(min, Math.min(max, min + steps * step));
                        // Release-applied rows only record the draft here; the theme changes once,
                        // in the release callback.
                        if (applyOnRelease) drafts.put(key, v);
                        else if (v != get.getAsInt()) edit(() -> set.accept(v));
                    }, dir -> {
                        // Wheel or arrow steps move one step from the stored value, ignoring any
                        // draft, and skip edit when already at a limit.
                        int v = Math.max(min, Math.min(max, get.getAsInt() + dir * step));
                        if (v != get.getAsInt()) edit(() -> set.accept(v));
                    },
                    () -> {
                        // The draft is always removed on release, and applied only if it differs
                        // from the stored value, so a still click makes no edit.
                        Integer d = drafts.remove(key);
                        if (d != null && d != get.getAsInt()) edit(() -> set.accept(d));
                    });
            }
        };
    }

    private Row boolRow(String key, String label, String sub, BooleanSupplier get,
                        Consumer<Boolean> set, BooleanSupplier live) {
        return new Row() {
            public int height(int w) { return ui.rowHeight(); }
            public void draw(int x, int y, int w, int h) {
                boolean on = live.getAsBoolean();
                // Label width leaves room for the toggle at the right edge.
                ui.rowLabel(x + 10, y, h, w - 20 - 30, label, sub, on);
                // Toggle is right-aligned 10 px from the edge and centred vertically; a click
                // flips the stored value read at click time.
                ui.toggleControl(key, x + w - 10 - Kit.TOGGLE_W, y + (h - Kit.TOGGLE_H) / 2, get.getAsBoolean(), on,
                    () -> edit(() -> set.accept(!get.getAsBoolean())));
            }
        };
    }

    /**
     * A segmented-control row. Beside the label when there is room, on its own line
     * underneath when there isn't.
     */
    private Row choiceRow(String key, String label, String sub, String[] options,
                          IntSupplier get, IntConsumer set, BooleanSupplier live) {
        return new Row() {
            private boolean below(int w) {
                // Options drop to their own line when the control plus 120 px for the label won't
                // fit the row width.
                return ui.segmentedWidth(options) + 120 > w;
            }
            public int height(int w) {
                // Stacked rows gain a line plus 8 px to hold the control under the label.
                return below(w) ? ui.rowHeight() + ui.k.lh() + 8 : ui.rowHeight();
            }
            public void draw(int x, int y, int w, int h) {
                boolean on = live.getAsBoolean();
                int sw = ui.segmentedWidth(options);
                int segH = ui.k.lh() + 10;
                // Choosing the option already selected calls no edit, so it can't start an edit or
                // mark the theme dirty.
                IntConsumer choose = i -> { if (i != get.getAsInt()) edit(() -> set.accept(i)); };
                if (below(w)) {
                    int rh = ui.rowHeight();
                    ui.rowLabel(x + 10, y, rh, w - 20, label, sub, on);
                    // Control stays right-aligned but never starts left of 6 px into the row when
                    // it is wider than the row.
                    int sx = Math.max(x + 6, x + w - 10 - sw);
                    // Placed 4 px above the end of the label band so the two lines sit close
                    // together.
                    ui.segmented(key, sx, y + rh - 4, options, get.getAsInt(), on, choose);
                } else {
                    ui.rowLabel(x + 10, y, h, w - sw - 30, label, sub, on);
                    ui.segmented(key, x + w - 10 - sw, y + (h - segH) / 2, options, get.getAsInt(), on, choose);
                }
            }
        };
    }

    /**
     * Adapts a height function and a drawing lambda to Row; the height function is evaluated by
     * group for each width.
     */
    private Row customRow(IntFunction<Integer> height, Drawer drawer) {
        return new Row() {
            public int height(int w) { return height.apply(w); }
            public void draw(int x, int y, int w, int h) { drawer.draw(x, y, w, h); }
        };
    }

    private interface Drawer { void draw(int x, int y, int w, int h); }

    /** A friendly label for each enum option. */
    private static String[] names(Enum<?>[] values, Function<Enum<?>, String> label) {
        // Labels come out in ordinal order, so a segmented index equals the enum ordinal the get
        // and set lambdas use.
        String[] out = new String[values.length];
        for (int i = 0; i < values.length; i++) out[i] = label.apply(values[i]);
        return out;
    }

    // ==================== tabs ====================

    private int themesTab(int x, int y, int w) {
        Kit k = ui.k;
        Theme t = k.t;
        int lh = k.lh();
        // Tile gap follows the theme's card spacing, with a floor of 4.
        int gap = Math.max(4, t.cardSpacing);
        int cy = ui.sectionHeader(x, y, w, "Built-in", ThemePresets.ALL.size() + " themes");
        cy = tiles(x, cy, w, ThemePresets.ALL, gap);
        cy += Math.max(6, Math.round(10 * t.density.factor));

        List<Theme> customs = ThemeStore.customs();
        // Count text is omitted when there are no custom themes, and uses the singular for exactly
        // one.
        cy = ui.sectionHeader(x, cy, w, "Your themes",
            customs.isEmpty() ? null : customs.size() + (customs.size() == 1 ? " theme" : " themes"));
        if (customs.isEmpty()) {
            for (String line : k.wrap("Change any setting in Colors, Layout, Text or Effects and "
                + "a copy of the current theme is created here automatically. You can also import "
                + "a theme below.", w, 4)) {
                k.text(line, x, cy, t.muted);
                cy += lh + 1;
            }
            cy += 6;
        } else {
            cy = tiles(x, cy, w, customs, gap);
        }
        cy += Math.max(6, Math.round(10 * t.density.factor));

        boolean custom = ThemeStore.isActiveCustom();
        Theme act = t();
        // The field is reloaded only when the active theme's name changed and the user isn't
        // typing in it, so typed text isn't overwritten.
        if (!nameSyncedFor.equals(act.name) && !ui.nameInput.isFocused()) {
            ui.nameInput.setValue(act.name);
            nameSyncedFor = act.name;
        }

        Row nameRow = customRow(ww -> ui.rowHeight(), (rx, ry, rw, rh) -> {
            int bw = k.buttonWidth("Rename", null);
            // Field width is 60..170 after leaving room for the button and about 120 px of label.
            int fieldW = Math.max(60, Math.min(170, rw - bw - 120));
            // Laid out from the right edge: Rename button, a 6 px gap, then the field.
            int fx = rx + rw - 10 - bw - 6 - fieldW;
            ui.rowLabel(rx + 10, ry, rh, fx - rx - 18, "Name",
                custom ? "Rename this theme" : "Built-in themes can't be renamed", custom);
            int fh = lh + 8;
            int fy = ry + (rh - fh) / 2;
            // Only custom themes get an editable field; built-in themes show their name faded and
            // read-only.
            if (custom) {
                boolean focus = ui.nameInput.isFocused();
                k.panel(fx, fy, fieldW, fh, Col.mix(t.window, t.card, 0.6f),
                    focus ? t.accent : t.border);
                ui.showInput(ui.nameInput, fx + 5, fy + (fh - 8) / 2, fieldW - 10, 0);
                ui.hitInput(fx, fy, fieldW, fh, ui.nameInput);
            } else {
                k.panel(fx, fy, fieldW, fh, Col.alpha(Col.mix(t.window, t.card, 0.6f), 0.5f),
                    Col.alpha(t.border, 0.5f));
                k.text(k.ellipsize(act.name, fieldW - 10), fx + 5, fy + (fh - lh) / 2 + 1, t.faint);
            }
            ui.button("rename", rx + rw - 10 - bw, fy, bw, fh, "Rename", null,
                Kit.ButtonKind.SECONDARY, custom, () -> {
                    // Whatever name rename returns is written back to the field and to
                    // nameSyncedFor, so the sync check doesn't treat it as a new change.
                    String n = ThemeStore.rename(ui.nameInput.value());
                    ui.nameInput.setValue(n);
                    nameSyncedFor = n;
                    // Passing null drops keyboard focus from the name field once the rename is
                    // done.
                    ui.host.focusInput(null);
                    ui.toast("Renamed to \"" + n + "\"", t.accent);
                });
        });

        // Base name is read once here for both the Reset label and its toast.
        String baseName = act.base;
        // Duplicate is always enabled; Reset and Delete only for custom themes.
        Row manage = buttonsRow(
            new String[] {"Duplicate", "Reset to " + baseName, "Delete"},
            new String[] {"copy", "restore", "trash"},
            new Kit.ButtonKind[] {Kit.ButtonKind.SECONDARY, Kit.ButtonKind.SECONDARY, Kit.ButtonKind.DANGER},
            new boolean[] {true, custom, custom},
            new Runnable[] {
                () -> { ThemeStore.duplicate(); ui.toast("Created \"" + t().name + "\"", t.accent); },
                () -> { edit(ThemeStore::resetActive); ui.toast("Reset to " + baseName, t.accent); },
                () -> { String n = t().name; if (ThemeStore.deleteActive())
                            ui.toast("Deleted \"" + n + "\"", t.muted); },
            });

        Row io = buttonsRow(
            new String[] {"Export", "Import clipboard", "Import folder"},
            new String[] {"upload", "download", "folder"},
            new Kit.ButtonKind[] {Kit.ButtonKind.SECONDARY, Kit.ButtonKind.SECONDARY, Kit.ButtonKind.SECONDARY},
            new boolean[] {true, true, true},
            new Runnable[] {this::exportTheme, this::importClipboard, this::importFolder});

        // Name, management and import/export rows share one card at the bottom of the tab.
        return group(x, cy, w, "Manage", null, nameRow, manage, io);
    }

    /**
     * A row of buttons that wraps onto the next line when they don't all fit the width.
     */
    private Row buttonsRow(String[] labels, String[] icons, Kit.ButtonKind[] kinds,
                           boolean[] enabled, Runnable[] actions) {
        return new Row() {
            /** Lays out every button, returning the block's height. */
            private int layout(int w, int[] xs, int[] ys) {
                Kit k = ui.k;
                int bh = ui.buttonH();
                // Buttons start 10 px in; rows are measured from the block's top, before the
                // draw's 8 px offset.
                int cx = 10, cy = 0;
                for (int i = 0; i < labels.length; i++) {
                    int bw = k.buttonWidth(labels[i], icons[i]);
                    // Wraps when the next button would pass the right margin, but never as the
                    // first button on a line, so an oversized button still gets placed.
                    if (cx + bw > w - 10 && cx > 10) { cx = 10; cy += bh + 5; }
                    // Arrays are null during height measurement, when only the total height is
                    // wanted.
                    if (xs != null) { xs[i] = cx; ys[i] = cy; }
                    cx += bw + 5;
                }
                // Height covers the last line, e.g. two lines give bh + 5 + bh.
                return cy + bh;
            }
            // Adds 8 px above and 8 px below, matching the 8 px offset used in draw.
            public int height(int w) { return layout(w, null, null) + 16; }
            public void draw(int x, int y, int w, int h) {
                Kit k = ui.k;
                int[] xs = new int[labels.length], ys = new int[labels.length];
                layout(w, xs, ys);
                for (int i = 0; i < labels.length; i++) {
                    int bw = k.buttonWidth(labels[i], icons[i]);
                    // Each button's key is built from its label, and every button is redrawn each
                    // frame at its computed position.
                    ui.button("btn" + labels[i], x + xs[i], y + 8 + ys[i], bw, ui.buttonH(),
                        labels[i], icons[i], kinds[i], enabled[i], actions[i]);
                }
            }
        };
    }

    private void exportTheme() {
        Theme t = t();
        // Clipboard copy happens first, so the export still reaches the clipboard when the file
        // write throws.
        Gfx.setClipboard(ThemeStore.exportJson(t));
        try {
            Path file = ThemeStore.exportToFile(t);
            ui.toast("Copied to clipboard and saved to config/solrerel/themes/"
                + file.getFileName(), ui.k.t.accent);
        } catch (Exception e) {
            ui.toast("Copied to clipboard (couldn't write the file)", ui.k.t.accent);
        }
    }

    private void importClipboard() {
        try {
            // Any exception from reading or parsing the clipboard ends in the same error toast.
            String name = ThemeStore.importJson(Gfx.clipboard());
            ui.toast("Imported \"" + name + "\"", ui.k.t.accent);
        } catch (Exception e) {
            ui.toast("The clipboard doesn't contain a Solrerel theme", Palette.CORAL);
        }
    }

    private void importFolder() {
        // Count of themes imported by the call; zero gives a muted message, anything else an
        // accent one.
        int n = ThemeStore.importFolder();
        ui.toast(n == 0 ? "No new themes in config/solrerel/themes"
            : "Imported " + n + (n == 1 ? " theme" : " themes"),
            n == 0 ? ui.k.t.muted : ui.k.t.accent);
    }

    /** A grid of mini window previews. The active one gets an accent ring; hovering previews it. */
    private int tiles(int x, int y, int w, List<Theme> themes, int gap) {
        Kit k = ui.k;
        int lh = k.lh();
        // Tiles are at least 96 px wide, with 1 to 4 columns, e.g. width 300 and gap 6 give 306 /
        // 102 = 3 columns of (300 - 12) / 3 = 96.
        int cols = Math.max(1, Math.min(4, (w + gap) / (96 + gap)));
        int tw = (w - gap * (cols - 1)) / cols;
        // Tile height is 0.42 of its width for the mini window plus room for the name line.
        int th = Math.round(tw * 0.42f) + lh + 12;
        int col = 0;
        int cy = y;
        for (Theme theme : themes) {
            if (ui.visibleY(cy, th)) tile(theme, x + col * (tw + gap), cy, tw, th);
            // Column counter wraps to the next row after the last column.
            if (++col == cols) { col = 0; cy += th + gap; }
        }
        // A partly filled last row still reserves a full tile height below it.
        if (col != 0) cy += th + gap;
        return cy;
    }

    private void tile(Theme theme, int x, int y, int w, int h) {
        Kit k = ui.k;
        Theme t = k.t;
        int lh = k.lh();
        // Active tile is matched by name, ignoring case, against the active theme.
        boolean active = theme.name.equalsIgnoreCase(t().name);
        boolean hov = ui.hover(x, y, w, h);
        // Hover animation is keyed by the theme object, so each tile fades on its own.
        float hv = ui.hoverAnim(theme, hov);
        // A tile sets hoverTheme while it is drawn. The preview is drawn before the tiles, so
        // beginFrame hands it to the next frame's renderPreview as previewTheme, then clears it.
        if (hov) hoverTheme = theme;

        k.card(x, y, w, h, hv);
        if (active) k.ring(x, y, w, h, k.radius(w, h), t.accent);

        // Mini window.
        int sx = x + 5, sy = y + 5, sw = w - 10, sh = h - lh - 14;
        // Mini window uses the theme's own colours; its corner radius is capped at 4 so small
        // tiles stay readable.
        k.rrect(sx, sy, sw, sh, Math.min(theme.radius, 4), theme.window);
        // Sidebar takes a fifth of the mini window, at least 8 px, on the side the theme puts it.
        int sbw = Math.max(8, sw / 5);
        int sbx = theme.sidebarRight ? sx + sw - sbw : sx;
        k.rrect(sbx, sy, sbw, sh, Math.min(theme.radius, 4), theme.sidebar);
        // Bars in the sidebar stand in for a highlighted nav item and two plain ones.
        k.g.fill(sbx + 2, sy + 4, sbx + sbw - 2, sy + 6, Col.withA(theme.accent, 160));
        k.g.fill(sbx + 2, sy + 9, sbx + sbw - 3, sy + 10, theme.faint);
        k.g.fill(sbx + 2, sy + 13, sbx + sbw - 4, sy + 14, theme.faint);
        int cx0 = theme.sidebarRight ? sx + 3 : sx + sbw + 3;
        int cw = sw - sbw - 6;
        k.g.fill(cx0, sy + 3, cx0 + cw, sy + 7, theme.header);
        // Content area holds a 2 by 2 grid of mini cards with 3 px gaps.
        int cardW = (cw - 3) / 2;
        int cardH = Math.max(4, (sh - 14) / 2);
        for (int i = 0; i < 4; i++) {
            int ccx = cx0 + (i % 2) * (cardW + 3);
            int ccy = sy + 10 + (i / 2) * (cardH + 3);
            k.rrect(ccx + 1, ccy + 1, cardW - 2, cardH - 2, 0, theme.card);
            k.ring(ccx, ccy, cardW, cardH, 1, theme.border);
            // First card marks the accent colour, the other three accent 2, so both show in the
            // thumbnail.
            k.g.fill(ccx + 2, ccy + 2, ccx + 4, ccy + 4, i == 0 ? theme.accent : theme.accent2);
        }
        // One-pixel line across the top shows the accent gradient.
        k.hgrad(sx + 2, sy, sw - 4, 1, theme.accent, theme.accent2);

        // Active tiles reserve extra width for the check glyph at the right.
        String label = k.ellipsize(theme.name, w - (active ? 22 : 10));
        k.text(label, x + 6, y + h - lh - 4, active ? t.accent : t.text);
        if (active) k.glyph("check", x + w - 14, y + h - lh - 5, t.accent);

        ui.hit(x, y, w, h, () -> switchTo(theme.name));
    }

    /** Switches themes, saving the old one first if it had unsaved edits. */
    private void switchTo(String name) {
        // Clicking the active theme's tile does nothing, so no save or toast.
        if (name.equalsIgnoreCase(t().name)) return;
        // A dirty custom theme is saved before switching, so its edits aren't lost.
        if (ThemeStore.isActiveCustom() && ThemeStore.isDirty()) ThemeStore.saveActive();
        ThemeStore.select(name);
        ThemeStore.save();
        // Clearing hsvSlot makes the colour sliders reload from the new theme.
        hsvSlot = null;
        ui.toast("Theme: " + t().name, t().accent);
    }

    // ==================== colours ====================

    /** Re-derives the HSV working state whenever the edited slot or its colour changes. */
    private void syncHsv() {
        int c = slot.get(t());
        // Reloads when the slot changed or the stored colour no longer matches the working colour,
        // e.g. after Discard.
        if (hsvSlot != slot || hsvColor != c) {
            float[] hsv = Col.toHsv(c);
            // Keep the hue when the colour is desaturated, so a greyscale edit doesn't jump.
            if (hsv[1] > 0.01f && hsv[2] > 0.01f || hsvSlot != slot) hue = hsv[0];
            sat = hsv[1];
            val = hsv[2];
            hsvSlot = slot;
            hsvColor = c;
        }
    }

    private void setSlotColor(int c) {
        edit(() -> slot.set(t(), c));
        // Records the opaque colour just stored, so the next syncHsv sees a match and keeps the
        // working hue instead of re-deriving it.
        hsvColor = c | 0xFF000000;
    }

    void hexTyped(String v) {
        // Applies only a parsable value typed while the field has focus and that differs from the
        // slot; all three HSV fields are taken from it.
        Integer c = Col.parseHex(v);
        if (c != null && ui.hexInput.isFocused() && c != slot.get(t())) {
            float[] hsv = Col.toHsv(c);
            hue = hsv[0]; sat = hsv[1]; val = hsv[2];
            setSlotColor(c);
        }
    }

    private int colorsTab(int x, int y, int w) {
        Kit k = ui.k;
        Theme t = k.t;
        int lh = k.lh();
        // Sync runs before drawing, so sliders and field reflect any change made since the last
        // frame.
        syncHsv();

        // Slot chooser.
        int gap = Math.max(3, t.cardSpacing / 2 + 2);
        int cy = ui.sectionHeader(x, y, w, "Colors", "Click one to edit");
        Slot[] slots = Slot.values();
        // Slot cards are at least 110 px wide, in 1 to 3 columns.
        int cols = Math.max(1, Math.min(3, (w + gap) / (110 + gap)));
        int cw = (w - gap * (cols - 1)) / cols;
        int ch = lh + 12;
        int col = 0;
        for (Slot s : slots) {
            int cx = x + col * (cw + gap);
            boolean sel = s == slot;
            boolean hov = ui.hover(cx, cy, cw, ch);
            float hv = ui.hoverAnim(300 + s.ordinal(), hov);
            k.card(cx, cy, cw, ch, hv);
            if (sel) k.ring(cx, cy, cw, ch, k.radius(cw, ch), t.accent);
            int c = s.get(t());
            k.dot(cx + 5, cy + 4, ch - 8, c, Col.lift(t.border, t.card, 0.2f));
            String hex = Col.hex(c);
            int hw = k.w(hex);
            // Only show the hex when the label leaves room for it.
            boolean showHex = (cw - ch - 8 - hw - 8) > k.w(s.label) - 4;
            k.text(k.ellipsize(s.label, cw - ch - 6 - (showHex ? hw + 8 : 0)),
                cx + ch, cy + (ch - lh) / 2 + 1, sel ? t.text : t.muted);
            if (showHex) k.text(hex, cx + cw - hw - 6, cy + (ch - lh) / 2 + 1, t.faint);
            // Choosing a slot also drops focus from the hex field so it can show the new slot's
            // colour.
            ui.hit(cx, cy, cw, ch, () -> { slot = s; hsvSlot = null; ui.host.focusInput(null); });
            if (++col == cols) { col = 0; cy += ch + gap; }
        }
        if (col != 0) cy += ch + gap;
        cy += Math.max(6, Math.round(10 * t.density.factor));

        // Hex entry + slider editor + swatches, as one wide group.
        int current = slot.get(t());
        // Reflect the colour on screen whenever the field isn't being used to change it.
        if (!ui.hexInput.isFocused()) {
            String hex = Col.hex(current);
            // Field text is replaced only when unfocused and different, so the field isn't reset
            // each frame.
            if (!hex.equalsIgnoreCase(ui.hexInput.value())) ui.hexInput.setValue(hex);
        }

        Row head = customRow(
            ww -> Math.max(ui.rowHeight(), 34),
            (rx, ry, rw, rh) -> {
            // Colour square is sized from the row height with 6 px margins.
            int sw = rh - 12;
            k.panel(rx + 8, ry + 6, sw, sw, current, Col.lift(t.border, t.card, 0.2f));
            // Hex field takes at most 80 px or a third of the row.
            int fieldW = Math.min(80, rw / 3);
            int fh = lh + 8;
            int fx = rx + rw - 10 - fieldW;
            int fy = ry + (rh - fh) / 2;
            ui.rowLabel(rx + sw + 16, ry, rh, fx - rx - sw - 24, slot.label, slot.sub, true);
            // Tint the field red when it won't parse, so a half-typed value isn't a surprise.
            boolean focus = ui.hexInput.isFocused();
            Integer parsed = Col.parseHex(ui.hexInput.value());
            int border = focus ? (parsed == null ? Palette.CORAL : t.accent) : t.border;
            k.panel(fx, fy, fieldW, fh, Col.mix(t.window, t.card, 0.6f), border);
            ui.showInput(ui.hexInput, fx + 5, fy + (fh - 8) / 2, fieldW - 10, 0);
            ui.hitInput(fx, fy, fieldW, fh, ui.hexInput);
        });

        // The sliders update the HSV working state and apply it to the slot right away.
        Row hueRow = gradientRow("hue", "Hue", Math.round(hue) + "°", hue / 360f,
            frac -> Col.fromHsv(frac * 360f, 1f, 1f),
            frac -> { hue = frac * 360f; setSlotColor(Col.fromHsv(hue, sat, val)); }, true);
        // Track previews saturation at brightness at least 0.35, so with brightness 0 it still
        // shows a ramp rather than solid black.
        Row satRow = gradientRow("sat", "Saturation", Math.round(sat * 100) + "%", sat,
            frac -> Col.fromHsv(hue, frac, Math.max(0.35f, val)),
            frac -> { sat = frac; setSlotColor(Col.fromHsv(hue, sat, val)); }, false);
        Row valRow = gradientRow("val", "Brightness", Math.round(val * 100) + "%", val,
            frac -> Col.fromHsv(hue, sat, frac),
            frac -> { val = frac; setSlotColor(Col.fromHsv(hue, sat, val)); }, false);

        Row palette = customRow(
            ww -> {
                // Swatches step 18 px: 14 px dot and 4 px gap, e.g. width 300 gives (300 - 16) /
                // 18 = 15 per line, so 24 swatches make 2 lines and a height of 48.
                int per = Math.max(1, (ww - 20 + 4) / 18);
                int rows = (SWATCHES.length + per - 1) / per;
                return rows * 18 + 12;
            },
            (rx, ry, rw, rh) -> {
                int per = Math.max(1, (rw - 20 + 4) / 18);
                for (int i = 0; i < SWATCHES.length; i++) {
                    int sx = rx + 10 + (i % per) * 18;
                    int sy = ry + 7 + (i / per) * 18;
                    int c = SWATCHES[i];
                    boolean hov = ui.hover(sx, sy, 14, 14);
                    // Selection ignores alpha, since stored slot colours are always opaque.
                    boolean sel = (c & 0xFFFFFF) == (current & 0xFFFFFF);
                    k.dot(sx, sy, 14, c, sel ? t.text : (hov ? t.accent : Col.lift(t.border, t.card, 0.2f)));
                    ui.hit(sx, sy, 14, 14, () -> {
                        float[] hsv = Col.toHsv(c);
                        // Grey swatches keep the current hue so later saturation changes start
                        // from it.
                        if (hsv[1] > 0.01f) hue = hsv[0];
                        sat = hsv[1]; val = hsv[2];
                        setSlotColor(c);
                    });
                }
            });

        // Group title follows the selected slot's label.
        cy = group(x, cy, w, "Edit " + slot.label, null, head, hueRow, satRow, valRow, palette);

        // Opacity runs 40..100 in steps of 2 and dim 0..95 in steps of 5, both applied as they
        // move.
        return group(x, cy, w, "Transparency", null,
            intRow("opacity", "Window opacity", "How solid the menu window is", 40, 100, 2,
                () -> t().windowOpacity, v -> t().windowOpacity = v, v -> v + "%", () -> true, false),
            intRow("dim", "Backdrop dim", "How much the game behind darkens", 0, 95, 5,
                () -> t().backdropDim, v -> t().backdropDim = v, v -> v + "%", () -> true, false));
    }

    /**
     * A gradient track with a draggable knob.
     */
    private Row gradientRow(String key, String label, String value, float frac,
                            Function<Float, Integer> colorAt,
                            Consumer<Float> set, boolean rainbow) {
        return new Row() {
            public int height(int w) { return ui.k.lh() + 16; }
            public void draw(int x, int y, int w, int h) {
                Kit k = ui.k;
                Theme t = k.t;
                int lh = k.lh();
                // Label takes a quarter of the row, at most 90 px; the value column fits the width
                // of the bold text 100%.
                int labelW = Math.min(90, w / 4);
                int valueW = k.wBold("100%") + 4;
                k.text(k.ellipsize(label, labelW - 4), x + 10, y + (h - lh) / 2 + 1, t.muted);

                int tx = x + 10 + labelW;
                int tw = w - labelW - valueW - 30;
                int ty = y + h / 2 - 3;
                int th = 6;
                // Chopped into segments so the rainbow reads as a rainbow, not as two colours.
                int segs = rainbow ? 12 : 8;
                for (int i = 0; i < segs; i++) {
                    // Integer bounds make one segment's end equal the next one's start, so the
                    // track has no gaps.
                    int x0 = tx + tw * i / segs;
                    int x1 = tx + tw * (i + 1) / segs;
                    k.hgrad(x0, ty, x1 - x0, th,
                        colorAt.apply((float) i / segs),
                        colorAt.apply((float) (i + 1) / segs));
                }
                k.ring(tx - 1, ty - 1, tw + 2, th + 2, 2, Col.alpha(t.border, 0.8f));

                // Knob.
                float f = Math.max(0, Math.min(1, frac));
                // Range is tw - 4, so the 6 px knob stays within the track at both ends.
                int kx = tx + Math.round(f * (tw - 4));
                // Knob is highlighted while this row owns the drag or the mouse is over the track.
                boolean hov = ui.dragOwner == key && ui.drag != null || ui.hover(tx - 3, ty - 5, tw + 6, th + 10);
                k.panel(kx - 1, ty - 3, 6, th + 6, colorAt.apply(f),
                    hov ? 0xFFFFFFFF : Col.mix(t.text, 0xFFFFFFFF, 0.4f));
                k.bold(value, x + w - 10 - k.wBold(value), y + (h - lh) / 2 + 1, t.text);

                // Press starts a drag owned by this row; move maps mouse x to 0..1, e.g. tw 204
                // and mx at tx + 102 give 100 / 200 = 0.5.
                ui.hit(tx - 3, ty - 5, tw + 6, th + 10, () -> {
                    ui.dragOwner = key;
                    ui.startDrag(new Ui.Drag() {
                        public void move(float mx, float my) {
                            set.accept(Math.max(0, Math.min(1, (mx - tx - 2) / (float) Math.max(1, tw - 4))));
                        }
                        // Ending the drag releases ownership so the knob highlight clears.
                        public void end() { ui.dragOwner = null; }
                    });
                });
                // Each wheel notch moves 2% from the value the row was built with, clamped to
                // 0..1.
                ui.wheel(tx - 3, y, tw + 6, h, dir ->
                    set.accept(Math.max(0, Math.min(1, f + dir * 0.02f))));
            }
        };
    }

    private int layoutTab(int x, int y, int w) {
        Theme.Density[] dens = Theme.Density.values();
        // UI scale is the only setting here applied on release; its drag value shows with a
        // release hint until let go.
        int cy = group(x, y, w, "Size", null,
            intRow("uiScale", "UI scale", "Size of the whole menu (applies when you let go)", 70, 150, 5,
                () -> t().uiScale, v -> t().uiScale = v, v -> v + "%", () -> true, true),
            choiceRow("density", "Density", "Padding and row height",
                names(dens, e -> ((Theme.Density) e).label), () -> t().density.ordinal(),
                i -> t().density = dens[i], () -> true),
            intRow("spacing", "Card spacing", "Gap between cards", 2, 16, 1,
                () -> t().cardSpacing, v -> t().cardSpacing = v, v -> v + " px", () -> true, false),
            intRow("radius", "Rounded corners", "Corner radius of panels and cards", 0, 8, 1,
                () -> t().radius, v -> t().radius = v, v -> v == 0 ? "Square" : v + " px", () -> true, false),
            choiceRow("columns", "Card columns", "Module grid columns",
                new String[] {"Auto", "1", "2", "3", "4", "5", "6"},
                () -> t().columns, i -> t().columns = i, () -> true));

        // Width setting is dimmed while the sidebar is compact.
        return group(x, cy, w, "Sidebar", null,
            choiceRow("sbSide", "Position", "Which side the sidebar sits on",
                new String[] {"Left", "Right"}, () -> t().sidebarRight ? 1 : 0,
                i -> t().sidebarRight = i == 1, () -> true),
            choiceRow("sbStyle", "Style", "Compact shows icons only",
                new String[] {"Full", "Compact"}, () -> t().sidebarCompact ? 1 : 0,
                i -> t().sidebarCompact = i == 1, () -> true),
            intRow("sbWidth", "Width", "Width of the full sidebar", 96, 180, 4,
                () -> t().sidebarWidth, v -> t().sidebarWidth = v, v -> v + " px",
                () -> !t().sidebarCompact, false));
    }

    private int textTab(int x, int y, int w) {
        Kit k = ui.k;
        Theme t = k.t;
        Theme.FontStyle[] fonts = Theme.FontStyle.values();

        // Sample card holds three lines in the current font settings, with spacing.
        Row sample = customRow(
            ww -> k.lh() * 3 + 22,
            (rx, ry, rw, rh) -> {
                int lh = k.lh();
                k.text(k.ellipsize("Preview", rw - 20), rx + 10, ry + 8, t.faint);
                k.title(k.ellipsize("Card title", rw - 20, true), rx + 10, ry + 11 + lh, t.text);
                k.text(k.ellipsize("Descriptions and smaller text look like this.", rw - 20),
                    rx + 10, ry + 13 + lh * 2, t.muted);
            });

        // Font controls end with the sample so changes show directly under them.
        return group(x, y, w, "Font", null,
            choiceRow("font", "Typeface", "Font used for all menu text",
                names(fonts, e -> ((Theme.FontStyle) e).label), () -> t().font.ordinal(),
                i -> t().font = fonts[i], () -> true),
            intRow("fontScale", "Font size", "Text size inside the menu", 80, 130, 5,
                () -> t().fontScale, v -> t().fontScale = v, v -> v + "%", () -> true, false),
            boolRow("boldTitles", "Bold titles", "Card and section titles in bold",
                () -> t().boldTitles, v -> t().boldTitles = v, () -> true),
            boolRow("shadow", "Text shadow", "Drop shadow under text",
                () -> t().textShadow, v -> t().textShadow = v, () -> true),
            sample);
    }

    private int effectsTab(int x, int y, int w) {
        Kit k = ui.k;
        Theme t = k.t;
        int lh = k.lh();
        Theme.Backdrop[] bgs = Theme.Backdrop.values();

        // Speed is dimmed while animations are off.
        int cy = group(x, y, w, "Motion", null,
            boolRow("anim", "Animations", "Hover glows, slides and transitions",
                () -> t().animations, v -> t().animations = v, () -> true),
            intRow("animSpeed", "Animation speed", "How quickly things move", 25, 300, 25,
                () -> t().animSpeed, v -> t().animSpeed = v, v -> v + "%",
                () -> t().animations, false),
            boolRow("accentLine", "Accent line", "Gradient line along the top of the window",
                () -> t().accentLine, v -> t().accentLine = v, () -> true));

        // Rescan the backgrounds folder at most every three seconds.
        long now = System.currentTimeMillis();
        // With a three-second window, the folder is read at most once every three seconds while
        // this tab is drawn.
        if (now - bgFilesAt > 3000L) {
            bgFiles = ThemeStore.backgroundFiles();
            bgFilesAt = now;
        }

        // Strength is dimmed when the style is none.
        cy = group(x, cy, w, "Background", null,
            choiceRow("bgStyle", "Style", "Decoration behind the panels",
                names(bgs, e -> ((Theme.Backdrop) e).label), () -> t().background.ordinal(),
                i -> t().background = bgs[i], () -> true),
            intRow("bgStrength", "Strength", "How visible the background is", 0, 100, 5,
                () -> t().backgroundStrength, v -> t().backgroundStrength = v, v -> v + "%",
                () -> t().background != Theme.Backdrop.NONE, false),
            customRow(
                ww -> ui.rowHeight() + lh + 14,
                (rx, ry, rw, rh) -> {
                    // Image controls stay active but are dimmed unless the style is image.
                    boolean live = t().background == Theme.Backdrop.IMAGE;
                    int rowH = ui.rowHeight();
                    int bw = k.buttonWidth("Reload", "refresh");
                    int arrowsW = 14, nameW = Math.max(50, Math.min(140, rw / 3));
                    // Control block is two arrows, the name box and Reload, with small gaps
                    // between them.
                    int ctrlW = arrowsW * 2 + nameW + 6 + bw;
                    ui.rowLabel(rx + 10, ry, rowH, rw - ctrlW - 30, "Image",
                        "PNG from config/solrerel/backgrounds", live);
                    int fh = lh + 8;
                    int fy = ry + (rowH - fh) / 2;
                    int cx = rx + rw - 10 - ctrlW;
                    String cur = t().backgroundImage;
                    // Index is -1 when the chosen image isn't in the scanned list.
                    int idx = bgFiles.indexOf(cur);
                    boolean has = !bgFiles.isEmpty();
                    ui.button("bgPrev", cx, fy, arrowsW, fh, "", "back",
                        Kit.ButtonKind.GHOST, has, () -> cycleImage(-1));
                    k.panel(cx + arrowsW + 2, fy, nameW, fh, Col.mix(t.window, t.card, 0.6f), t.border);
                    // Label falls back to a prompt when nothing valid is chosen, or a notice when
                    // the folder has no images.
                    String label = has ? (cur.isEmpty() || idx < 0 ? "Pick an image" : cur) : "No images found";
                    k.text(k.ellipsize(label, nameW - 8), cx + arrowsW + 6, fy + (fh - lh) / 2 + 1,
                        live && idx >= 0 ? t.text : t.muted);
                    ui.button("bgNext", cx + arrowsW + 4 + nameW, fy, arrowsW, fh, "", "chevron",
                        Kit.ButtonKind.GHOST, has, () -> cycleImage(1));
                    ui.button("bgReload", rx + rw - 10 - bw, fy, bw, fh, "Reload", "refresh",
                        Kit.ButtonKind.SECONDARY, true, () -> {
                            // Reload rescans now and restarts the three-second timer, and asks the
                            // background loader to try again.
                            bgFiles = ThemeStore.backgroundFiles();
                            bgFilesAt = System.currentTimeMillis();
                            ui.backgrounds.retry();
                            ui.toast(bgFiles.size() + (bgFiles.size() == 1 ? " image found" : " images found"),
                                t.accent);
                        });
                    int ow = k.buttonWidth("Open folder", "folder");
                    // Open folder sits on a second line under the image row.
                    int oy = ry + rowH - 2;
                    ui.button("bgOpen", rx + 10, oy, ow, fh, "Open folder", "folder",
                        Kit.ButtonKind.SECONDARY, true, () -> {
                            if (ThemeStore.openBackgroundFolder())
                                ui.toast("Opened the backgrounds folder", t.accent);
                            else
                                ui.toast("Couldn't open it: " + ThemeStore.BACKGROUND_DIR, Palette.CORAL);
                        });
                    k.text(k.ellipsize("Add .png files there, then press Reload.", rw - ow - 30),
                        rx + ow + 18, oy + (fh - lh) / 2 + 1, t.faint);
                }));

        return group(x, cy, w, "Sound", null,
            boolRow("uiSounds", "Click sounds", "A sound when you press anything in the menu",
                () -> t().uiSounds, v -> t().uiSounds = v, () -> true),
            choiceRow("uiSoundStyle", "Style", "How the clicks sound", UiSound.STYLES,
                () -> t().uiSoundStyle, i -> {
                    t().uiSoundStyle = i;
                    // A sample click plays in the chosen style at the current volume.
                    UiSound.play(UiSound.TOGGLE_ON, i, t().uiSoundVolume / 100f);
                }, () -> t().uiSounds),
            intRow("uiSoundVolume", "Volume", "How loud the clicks are", 10, 100, 10,
                () -> Math.max(10, t().uiSoundVolume), v -> t().uiSoundVolume = v, v -> v + "%",
                () -> t().uiSounds, false));
    }

    private void cycleImage(int dir) {
        // Nothing to cycle when the folder has no images.
        if (bgFiles.isEmpty()) return;
        int idx = bgFiles.indexOf(t().backgroundImage);
        // An unknown current image goes to the first or last file; otherwise it wraps, e.g. index
        // 0, dir -1, size 3 gives floorMod(-1, 3) = 2.
        int next = idx < 0 ? (dir > 0 ? 0 : bgFiles.size() - 1)
            : Math.floorMod(idx + dir, bgFiles.size());
        String name = bgFiles.get(next);
        // Picking an image also switches the background style to image in the same edit.
        edit(() -> { t().backgroundImage = name; t().background = Theme.Backdrop.IMAGE; });
    }

    // ==================== preview ====================

    private void renderPreview(int x, int y, int w, int h) {
        Kit k = ui.k;
        Theme t = k.t;
        int lh = k.lh();
        // A hovered theme from the last frame is previewed in place of the active one.
        Theme shown = previewTheme != null ? previewTheme : t();

        k.panel(x, y, w, h, Col.mix(t.window, t.card, 0.4f), t.border);
        k.text("LIVE PREVIEW", x + 8, y + 6, t.faint);
        // Hover prefix appears only when the hovered theme isn't the active one.
        String name = previewTheme != null && !previewTheme.name.equalsIgnoreCase(t().name)
            ? "Hover: " + shown.name : shown.name;
        int nw = k.w(k.ellipsize(name, w / 2));
        k.text(k.ellipsize(name, w / 2), x + w - 8 - nw, y + 6,
            previewTheme != null ? t.accent : t.muted);

        int px = x + 6, py = y + lh + 10, pw = w - 12, ph = h - lh - 16;
        // Below 30 px high or 60 px wide only the frame and label are drawn.
        if (ph < 30 || pw < 60) return;
        // Kit is rebound to the shown theme so the mock window draws in its colours and layout.
        Preview.draw(k.with(shown), ui.anim, ui.backgrounds, px, py, pw, ph);
    }
}
