package com.solrerel.ui.gui;

import com.solrerel.config.ConfigManager;
import com.solrerel.config.SolrerelConfig;
import com.solrerel.monitor.FrameMonitor;
import com.solrerel.monitor.LagWatcher;
import com.solrerel.ui.Keys;
import com.solrerel.ui.Palette;
import com.solrerel.ui.UiSound;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import org.lwjgl.glfw.GLFW;

/**
 * The whole menu: a sidebar of pages, a content area, and the small systems every page shares -
 * hover/press animation, clipping, wheel regions, clicks and drags.
 *
 * Controls are drawn from rectangles and glyphs and hit-tested in here; the only real widgets are
 * the text fields, which come from {@link Host}.
 */
public final class Ui {

    /**
     * Constants are drawn in the sidebar's own order, not enum order. Ordinals also key per-page
     * hover animations.
     */
    public enum Page {
        OVERVIEW("Overview",    "How your game is doing", "home"),
        MODULES ("Modules",     "Manage modules",         "grid"),
        PRESETS ("Presets",     "Quick setups",           "sliders"),
        HELP    ("Help",        "Commands and files",     "help"),
        CUSTOMIZE("Customize",  "Make the menu yours",    "brush");

        final String title;
        final String subtitle;
        /** Sprite id on the sidebar. */
        final String icon;
        Page(String title, String subtitle, String icon) {
            this.title = title;
            this.subtitle = subtitle;
            this.icon = icon;
        }
    }

    /** A clickable rectangle registered while building a frame. */
    record Hit(int x, int y, int w, int h, Runnable action, int sound) {}

    /** A hoverable rectangle with a wheel action (value editors, module scroller). */
    record Wheel(int x, int y, int w, int h, IntConsumer action) {}

    /** A press registers this; the move callback runs every frame it stays held. */
    interface Drag {
        void move(float mx, float my);
        default void end() {}
    }

    /** Per-page wheel scroll with an eased position and clamping to real content height. */
    static final class Scroll {
        /**
         * value is the eased position used for drawing, and target is where the wheel asked to go.
         * Both range over 0..max.
         */
        float value;
        float target;
        /** Set by the page each frame: how far the content can scroll. */
        int max;

        void wheel(double amount, float step) {
            target -= (float) amount * step;
            clamp();
        }

        void clamp() {
            target = Math.max(0, Math.min(max, target));
        }

        void tick(Anim anim) {
            // Clamping here as well as in wheel() pulls the target back when the page shrinks max
            // after content gets shorter.
            clamp();
            // The position eases a fixed fraction toward the target each frame. It snaps once
            // within 0.3 units so off() stops changing.
            value += (target - value) * anim.k(22f);
            if (Math.abs(target - value) < 0.3f) value = target;
        }

        void reset() {
            target = 0;
            value = 0;
        }

        int off() {
            return Math.round(value);
        }
    }

    /**
     * Page helpers below use k, which exists only after the first renderFrame. They are meant to
     * be called only while a frame is being drawn.
     */
    final Host host;
    final SolrerelConfig cfg;
    final Modules modules;

    final Anim anim = new Anim();

    final List<Hit> hits = new ArrayList<>();
    final List<Wheel> wheels = new ArrayList<>();
    private final List<int[]> clips = new ArrayList<>();
    private final List<Host.TextInput> inputsShown = new ArrayList<>();

    final Map<Page, Scroll> scrolls = new EnumMap<>(Page.class);
    /** Scroll of the module-detail view, separate from the category list. */
    final Scroll detailScroll = new Scroll();

    /** The real text widget kept for the search field; positioned and recolored each frame. */
    final Host.TextInput search;
    final Host.TextInput hexInput;
    final Host.TextInput nameInput;

    // Per-page controllers live in their own classes so this one stays the shell:
    // anything page-specific is added there, not here.
    final OverviewPage overview;
    final ModulesPage modulesPage;
    final PresetsPage presets;
    final HelpPage help;
    final CustomizePage customize;
    final Backgrounds backgrounds = new Backgrounds();

    Page page = Page.MODULES;
    boolean capturingKey;

    /** Convenience view for page code: current primitives + active theme. */
    Kit k;

    /** Mouse, already converted into window units - the whole UI draws in those. */
    float mx, my;
    /** Window size in scaled units (drawing coordinates fed to the renderer). */
    int width, height;

    /** Pixels per unit this frame; the converter for raw screen coordinates. */
    float scale = 1f;
    /** Raw-to-unit factor (1/scale): multiply screen coordinates by it to hit-test. */
    private float rawToLayout = 1f;

    Drag drag;
    private String toast = "";
    private int toastColor;
    private long toastAt;

    /** Tooltip candidate registered during the frame, painted after everything else. */
    private String tooltip;
    private int tooltipX, tooltipY, tooltipW, tooltipH;

    private Page lastPage;

    /** The area page content draws in, below the header. */
    int contentX, contentY, contentW, contentH;

    /** Recent frame-rate samples for the Overview graph (one every 100ms). */
    final float[] history = new float[120];
    int historyHead;
    private long lastSample;

    /** The menu's own frame-time counter; off by default, flipped by F6. */
    static boolean debugOverlay;
    /** Debug switches that turn one part of the menu off, changeable with 1-4 while the counter is up. */
    static boolean debugNoContent;
    static boolean debugNoBackground;
    /** Smoothed frame cost of the last render, in milliseconds. */
    private float debugMs;

    public Ui(Host host) {
        this.host = host;
        this.cfg = ConfigManager.get();
        this.modules = new Modules(cfg);
        ThemeStore.ensureLoaded();

        for (Page p : Page.values()) scrolls.put(p, new Scroll());

        // Text fields; each placeholder names what it is for.
        search = host.createInput(40, v -> onSearch());
        search.setHint("Search modules & settings...");
        hexInput = host.createInput(9, v -> customizeHexTyped(v));
        hexInput.setHint("#RRGGBB");
        nameInput = host.createInput(28, v -> {});
        nameInput.setHint("Theme name");

        overview = new OverviewPage(this);
        modulesPage = new ModulesPage(this);
        presets = new PresetsPage(this);
        help = new HelpPage(this);
        customize = new CustomizePage(this);
    }

    /**
     * hexInput is created before customize is assigned in the constructor. The null guard covers a
     * callback arriving in that gap.
     */
    private void customizeHexTyped(String v) { if (customize != null) customize.hexTyped(v); }

    /* -------------------------------------------------------------------------------------- */
    /*  Deep links                                                                             */
    /* -------------------------------------------------------------------------------------- */

    public void showOverview() { go(Page.OVERVIEW); }

    public void showCategory(String title) {
        for (Modules.Category c : Modules.Category.values()) {
            // Matching ignores case and does not stop at the first hit. An unknown title changes
            // nothing.
            if (c.title.equalsIgnoreCase(title)) { go(Page.MODULES); modulesPage.jumpTo(c); }
        }
    }

    public void openModule(String name) {
        Modules.Module m = modules.byName(name);
        if (m != null) { go(Page.MODULES); modulesPage.open(m); }
    }

    public void usePreset(String name) {
        // Every preset whose name matches is applied. An unknown name does nothing.
        for (int i = 0; i < Modules.PRESETS.length; i++)
            if (Modules.PRESETS[i].equalsIgnoreCase(name)) presets.apply(i);
    }

    /* -------------------------------------------------------------------------------------- */
    /*  Navigation                                                                             */
    /* -------------------------------------------------------------------------------------- */

    void go(Page p) {
        if (page != p) {
            page = p;
            anim.set("page", 0f); // fade the incoming page in
        }
        // Leaving Modules closes any open module detail. Returning to Modules keeps it.
        if (p != Page.MODULES) modulesPage.close();
        host.focusInput(null);
    }

    private void onSearch() {
        // Searching from any page jumps to module results.
        if (!search.value().isBlank() && page != Page.MODULES) {
            page = Page.MODULES;
            anim.set("page", 0f);
        }
        if (!search.value().isBlank()) modulesPage.close();
        scrolls.get(Page.MODULES).reset();
    }

    /** The search query, lowercased; the modules page filters against it. */
    String query() {
        return search.value().trim().toLowerCase(Locale.ROOT);
    }

    /* -------------------------------------------------------------------------------------- */
    /*  Frame                                                                                  */
    /* -------------------------------------------------------------------------------------- */

    /** The dim the game world underneath gets. */
    public void renderBackdrop(Gfx g, int screenW, int screenH) {
        Theme t = ThemeStore.active();
        // backdropDim is a percentage mapped to alpha: 100 gives 255 and 50 gives 128.
        g.fill(0, 0, screenW, screenH, Col.withA(t.backdrop, Math.round(t.backdropDim * 2.55f)));
    }

    /**
     * Frame cost is smoothed as an exponential average with weight 0.05 for the newest frame, and
     * the first frame seeds it directly. For example, an average of 10 ms followed by a 30 ms
     * frame gives 10 * 0.95 + 30 * 0.05 = 11 ms. The finally block makes a frame that throws still
     * count.
     */
    public void render(Gfx g, int screenW, int screenH, int rawMx, int rawMy) {
        // Times every frame for the debug overlay's smoothed frame cost.
        long t0 = System.nanoTime();
        try {
            renderBatched(g, screenW, screenH, rawMx, rawMy);
        } finally {
            float ms = (System.nanoTime() - t0) / 1_000_000f;
            debugMs = debugMs <= 0 ? ms : debugMs * 0.95f + ms * 0.05f;
        }
    }

    /** Draws the frame inside {@code Gfx.batch} when that method exists, otherwise directly. */
    private void renderBatched(Gfx g, int screenW, int screenH, int rawMx, int rawMy) {
        Runnable frame = () -> renderFrame(g, screenW, screenH, rawMx, rawMy);
        var batch = batchHandle();
        if (batch == null) { frame.run(); return; }
        // Unchecked throwables from the batched frame propagate unchanged, and checked ones are
        // wrapped. The caller therefore sees the same exception a direct frame.run() would throw.
        try { batch.invoke(g, frame); }
        catch (RuntimeException | Error e) { throw e; }
        catch (Throwable e) { throw new RuntimeException(e); }
    }

    private static MethodHandle batchHandle;
    private static boolean batchLooked;

    /** Looked up once; null when {@code Gfx} has no {@code batch(Runnable)}. */
    private static MethodHandle batchHandle() {
        // The flag is set before the lookup, so a missing batch method is looked up only once
        // rather than on every frame.
        if (!batchLooked) {
            batchLooked = true;
            try {
                batchHandle = MethodHandles.publicLookup().findVirtual(
                        Gfx.class, "batch",
                        MethodType.methodType(void.class, Runnable.class));
            } catch (ReflectiveOperationException ignored) { batchHandle = null; }
        }
        return batchHandle;
    }

    private void renderFrame(Gfx g, int screenW, int screenH, int rawMx, int rawMy) {
        Theme t = ThemeStore.active();
        anim.frame(t);

        // Draw the whole window in fixed units and scale that once with the matrix stack.
        scale = effectiveScale(t, screenW, screenH);
        // click() and scroll() arrive between frames and reuse this factor. They hit-test against
        // the layout of the frame the user actually saw.
        rawToLayout = 1f / scale;
        width = (int) Math.floor(screenW / scale);
        height = (int) Math.floor(screenH / scale);
        mx = rawMx / scale;
        my = rawMy / scale;

        // hits, wheels, clips and inputsShown are rebuilt from scratch while drawing. Input events
        // between frames act on the set registered by the last completed frame.
        hits.clear();
        wheels.clear();
        clips.clear();
        inputsShown.clear();
        tooltip = null;

        // The drag moves before anything is drawn, so the dragged value already shows in this
        // frame's controls.
        if (drag != null) drag.move(mx, my);
        sampleFps();

        k = new Kit(g, t);
        // The combined scale is published globally every frame, before any drawing that depends on
        // it.
        k.deviceScale = scale * (float) Gfx.guiScale();
        Gfx.setDeviceScale(k.deviceScale);
        customize.beginFrame();

        g.push();
        g.scale(scale);
        // Opening rises the window into place.
        float open = anim.from("open", 0f, 1f, 12f);
        // At the start of opening, the window sits 10 units low.
        int slide = Math.round((1f - open) * 10f);
        g.translate(0, slide);

        renderWindow(t, slide);
        renderToast();
        renderTooltip();
        if (debugOverlay) renderDebug();
        g.pop();

        // An input that no page placed this frame is hidden. If it still held focus, focus is
        // dropped first so typing cannot go into an invisible field.
        for (Host.TextInput in : new Host.TextInput[]{search, hexInput, nameInput}) {
            if (!inputsShown.contains(in)) {
                if (in.isFocused()) host.focusInput(null);
                in.show(false);
            } else {
                in.setTextColor(t.text);
            }
        }
    }

    /** The scale the menu is drawn at this frame: the theme's UI scale, shrunk to fit the screen. */
    private float effectiveScale(Theme t, int screenW, int screenH) {
        float wanted = t.uiScale / 100f;
        // Never draw larger than what is actually on screen: a small window at 130% would clip.
        float fit = Math.min(screenW / 300f, screenH / 190f);
        // The scale is clamped between 0.5 and the theme's wish, and the fit can lower it but
        // never below 0.5. At 130% on a 600x380 screen the fit is 2, so 1.3 is used. On 300x190
        // the fit is 1.0, so 1.0 is used. On 100x100 the fit of 0.33 is raised to the 0.5 floor.
        return Math.max(0.5f, Math.min(wanted, Math.max(fit, 0.5f)));
    }

    /* -------------------------------------------------------------------------------------- */
    /*  Window                                                                                 */
    /* -------------------------------------------------------------------------------------- */

    private void renderWindow(Theme t, int slide) {

        // Small windows keep smaller gaps around the menu.
        int m = width < 380 ? 4 : 8;
        int wx = m, wy = m, ww = width - m * 2, wh = height - m * 2;
        int wr = Math.min(t.radius + 2, 10);

        k.rrect(wx, wy, ww, wh, wr, k.windowColor());
        // The backdrop is drawn over the window's own colour, never instead of it.
        if (!debugNoBackground) backgrounds.draw(this, t, wx + 1, wy + 1, ww - 2, wh - 2);
        k.ring(wx, wy, ww, wh, wr, t.border);

        float dens = t.density.factor;
        // The full sidebar takes a third of the window, at least 96, capped by the theme. A
        // 600-wide window allows up to 200.
        int sw = t.sidebarCompact ? 30 : Math.min(t.sidebarWidth, Math.max(96, ww / 3));
        int sx = t.sidebarRight ? wx + ww - sw - 1 : wx + 1;
        renderSidebar(t, sx, wy + 1, sw, wh - 2, wr);

        // Gaps follow the density: Compact packs the panels tight, Airy gives them room.
        int gap = Math.max(4, Math.round(6 * dens));
        int px = t.sidebarRight ? wx + gap : sx + sw + gap;
        int pw = ww - sw - gap * 2 - 1;

        int hh = Math.max(22, Math.round((k.lh() + 14) * dens));
        int hy = wy + gap;
        renderHeader(t, px, hy, pw, hh, slide);

        int cy = hy + hh + gap;
        int ch = wy + wh - gap - cy;
        // Panel fill alpha 0: the window brush above shows through.
        k.panel(px, cy, pw, ch, Col.alpha(t.window, 0f), t.border);
        if (t.accentLine) k.hgrad(wx + Math.max(wr, 2), wy, ww - Math.max(wr, 2) * 2, 1, t.accent, t.accent2);

        contentX = px + 1;
        contentY = cy + 1;
        contentW = pw - 2;
        contentH = ch - 2;

        // Page change: restart the fade, then slide in a touch.
        if (lastPage != page) {
            lastPage = page;
            anim.set("page", 0f);
        }
        float pa = anim.to("page", 1f, 14f);
        int pageSlide = Math.round((1f - pa) * 8f);

        // The clip and the translate are paired with unclip() and pop() below, and both must stay
        // balanced on every path.
        clip(contentX, contentY, contentX + contentW, contentY + contentH);
        k.g.push();
        k.g.translate(0, pageSlide);
        if (!debugNoContent) switch (page) {
            case OVERVIEW -> overview.render(contentX, contentY, contentW, contentH);
            case MODULES  -> modulesPage.render(contentX, contentY, contentW, contentH);
            case PRESETS  -> presets.render(contentX, contentY, contentW, contentH);
            case HELP     -> help.render(contentX, contentY, contentW, contentH);
            case CUSTOMIZE-> customize.render(contentX, contentY, contentW, contentH);
        }
        k.g.pop();
        unclip();
    }

    /* -------------------------------------------------------------------------------------- */
    /*  Sidebar                                                                                */
    /* -------------------------------------------------------------------------------------- */

    private void renderSidebar(Theme t, int x, int y, int w, int h, int wr) {
        int r = Math.max(0, wr - 1);
        k.rrect(x, y, w, h, r, k.sidebarColor());
        // Square the edge that meets the content so the two read as one surface.
        if (t.sidebarRight) {
            // Filling r + 1 columns hides the rounded corners on the side that meets the content.
            k.g.fill(x, y, x + Math.min(w, r + 1), y + h, k.sidebarColor());
            k.vline(x, y, y + h, t.border);
        } else {
            k.g.fill(x + w - Math.min(w, r + 1), y, x + w, y + h, k.sidebarColor());
            k.vline(x + w - 1, y, y + h, t.border);
        }

        boolean compact = t.sidebarCompact;
        float dens = t.density.factor;
        int iy = y + Math.round(8 * dens);
        int lh = k.lh();

        if (compact) {
            k.g.logo(x + (w - 16) / 2, iy, 16);
            iy += 24;
        } else {
            k.g.logo(x + 9, iy, 16);
            String name = k.ellipsize("Solrerel", w - 36);
            k.bold(name, x + 30, iy + (16 - lh) / 2 + 1, t.text);
            iy += 28;
        }

        int navH = Math.max(14, Math.round((lh + 7) * dens));
        int step = navH + Math.max(1, Math.round(2 * dens));

        iy = sectionLabel("MAIN", x, iy, w, compact);
        // navItem returns the bottom of the row, and adding step - navH leaves the spacing gap
        // beneath it.
        iy = navItem(x, iy, w, navH, Page.OVERVIEW, compact) + step - navH;

        // Modules sits above a category list that opens under it. It eases in rather than
        // appearing all at once.
        iy = navItem(x, iy, w, navH, Page.MODULES, compact) + step - navH;
        // The category list eases shut when another page is shown or the sidebar is compact.
        float open = anim.to("subnav", page == Page.MODULES && !compact ? 1f : 0f, 14f);
        if (open > 0.01f) {
            int subH = Math.max(12, Math.round((lh + 4) * dens));
            int full = subH * Modules.Category.values().length + 2;
            int shown = Math.round(full * open);
            // Clipping to the eased height reveals rows gradually and keeps half-shown rows from
            // registering full hits.
            clip(x, iy, x + w, iy + shown);
            int sy = iy;
            Modules.Category current = modulesPage.visibleCategory();
            for (Modules.Category c : Modules.Category.values()) {
                subItem(x, sy, w, subH, c, c == current);
                sy += subH;
            }
            unclip();
            iy += shown;
        }
        iy += Math.round(6 * dens);

        iy = sectionLabel("CONFIGURATION", x, iy, w, compact);
        iy = navItem(x, iy, w, navH, Page.PRESETS, compact) + step - navH;
        iy = navItem(x, iy, w, navH, Page.HELP, compact) + step - navH;

        iy += Math.round(6 * dens);
        iy = sectionLabel("OPTIONS", x, iy, w, compact);
        iy = navItem(x, iy, w, navH, Page.CUSTOMIZE, compact) + step - navH;

        // Status card anchored at the bottom edge.
        int fy = y + h - (compact ? 22 : lh * 2 + 14);
        // The status card is drawn only when it clears the last nav row by at least 4 units.
        if (fy > iy + 4) {
            k.hline(x + 6, x + w - 6, fy, Col.alpha(t.border, 0.8f));
            int col = stateColor();
            // The pulse runs between 0 and 1 from the animation clock.
            float pulse = 0.5f + 0.5f * (float) Math.sin(anim.time() * 3.3);
            int dx = compact ? x + (w - 8) / 2 : x + 9;
            k.rrect(dx, fy + 7, 8, 8, 4, Col.alpha(col, 0.15f + 0.25f * pulse));
            k.rrect(dx + 2, fy + 9, 4, 4, 2, col);
            if (compact) {
                hoverTip(dx - 2, fy + 5, 12, 12, stateLabel());
            } else {
                k.bold(k.ellipsize(stateLabel(), w - 30), x + 21, fy + 7, t.text);
                k.text(k.ellipsize(host.footer(), w - 18), x + 9, fy + 9 + lh, t.muted);
            }
        }
    }

    private int sectionLabel(String label, int x, int y, int w, boolean compact) {
        if (compact) {
            k.hline(x + 8, x + w - 8, y + 2, Col.alpha(k.t.border, 0.9f));
            return y + 6;
        }
        k.text(k.ellipsize(label, w - 16), x + 9, y, k.t.faint);
        return y + k.lh() + 3;
    }

    private int navItem(int x, int y, int w, int h, Page p, boolean compact) {
        Theme t = k.t;
        boolean active = page == p;
        boolean hov = hover(x + 4, y, w - 8, h);
        float a = anim.to(p, active ? 1f : 0f, 18f);
        // Hover keys use 100 plus the ordinal and category rows use 400 plus the ordinal, keeping
        // them apart from each other. The active state is keyed by the Page constant itself.
        float hv = anim.to(100 + p.ordinal(), hov ? 1f : 0f, 22f);

        if (a > 0.01f) k.rrect(x + 4, y, w - 8, h, k.radius(w - 8, h), Col.withA(t.accent, Math.round(42 * a)));
        if (hv > 0.01f && !active) k.rrect(x + 4, y, w - 8, h, k.radius(w - 8, h),
                Col.withA(Col.lift(t.sidebar, t.sidebar, 0.5f), Math.round(30 * hv)));

        int fg = Col.mix(Col.mix(t.muted, t.text, hv), t.accent, a);
        int is = Math.max(10, Math.min(h - 4, 12));
        String icon = Sprites.nav(p, active || hv > 0.5f || k.lightSidebar());
        if (compact) {
            k.sprite(icon, x + (w - is) / 2, y + (h - is) / 2, is);
            hoverTip(x + 4, y, w - 8, h, p.title);
        } else {
            k.sprite(icon, x + 10, y + (h - is) / 2, is);
            k.text(k.ellipsize(p.title, w - 34), x + 26, y + (h - k.lh()) / 2 + 1, fg);
            // A dot on Customize while there are unsaved changes.
            if (p == Page.CUSTOMIZE && ThemeStore.isDirty())
                k.rrect(x + w - 14, y + h / 2 - 2, 4, 4, 2, t.accent);
        }
        // Picking Modules from the sidebar always resets to the full unfiltered list.
        hit(x + 4, y, w - 8, h, () -> {
            if (p == Page.MODULES) {
                modulesPage.showAll();
                search.setValue("");
            }
            go(p);
        });
        return y + h;
    }

    private void subItem(int x, int y, int w, int h, Modules.Category c, boolean active) {
        Theme t = k.t;
        boolean hov = hover(x + 4, y, w - 8, h);
        float a = anim.to(400 + c.ordinal(), active ? 1f : 0f, 18f);
        int fg = Col.mix(hov ? t.text : t.muted, t.accent, a);
        if (a > 0.01f) k.rrect(x + 4, y, w - 8, h, k.radius(w - 8, h), Col.withA(t.accent, Math.round(26 * a)));

        k.sprite(Sprites.categoryIcon(c), x + 22, y + (h - 10) / 2, 10);
        String count = modules.enabledIn(c) + "/" + modules.totalIn(c);
        int cw = k.w(count);
        k.text(k.ellipsize(c.title, w - 52 - cw - 4), x + 36, y + (h - k.lh()) / 2 + 1, fg);
        k.text(count, x + w - 10 - cw, y + (h - k.lh()) / 2 + 1, active ? Col.alpha(t.accent, 0.8f) : t.faint);
        hit(x + 4, y, w - 8, h, () -> {
            search.setValue("");
            modulesPage.jumpTo(c);
        });
    }

    /* -------------------------------------------------------------------------------------- */
    /*  Header                                                                                 */
    /* -------------------------------------------------------------------------------------- */

    private void renderHeader(Theme t, int x, int y, int w, int h, int slide) {
        k.panel(x, y, w, h, k.headerColor(), t.border);

        int ty = y + (h - k.lh()) / 2 + 1;
        // The search field is 38% of the header, clamped to 90..200. A 400-wide header gives 152.
        int searchW = Math.max(90, Math.min(200, w * 38 / 100));
        int searchX = x + w - searchW - 6;
        int left = x + 10;

        Modules.Module open = page == Page.MODULES ? modulesPage.opened() : null;
        Modules.Category scope = page == Page.MODULES ? modulesPage.openedCategory() : null;
        int titleMax = searchX - left - 10;

        if (open == null && scope == null) {
            String title = page.title;
            int tw = k.wTitle(title);
            k.title(title, left, ty, t.text);
            int dx = left + tw + 8;
            if (dx + 20 < searchX) {
                k.vline(dx, y + 6, y + h - 6, t.border);
                k.text(k.ellipsize(page.subtitle, searchX - dx - 18), dx + 9, ty, t.muted);
            }
        } else {
            // Breadcrumb: "< Modules > <crumb>".
            boolean bh = hover(left - 4, y + 3, 14, h - 6);
            k.glyph("back", left - 1, y + (h - Glyphs.SIZE) / 2, bh ? t.accent : t.muted);
            hit(left - 4, y + 3, 14, h - 6, modulesPage::showAll);
            left += 14;

            String crumb = "Modules";
            int cw = k.wTitle(crumb);
            boolean ch = hover(left, y + 3, cw, h - 6);
            k.title(crumb, left, ty, ch ? t.text : t.muted);
            hit(left, y + 3, cw, h - 6, modulesPage::showAll);
            k.glyph("chevron", left + cw + 3, y + (h - Glyphs.SIZE) / 2, t.faint);
            String crumbTitle = open != null ? open.name : scope.title;
            k.title(k.ellipsize(crumbTitle, titleMax - cw - 30, true), left + cw + 14, ty, t.text);
        }

        // Search field; its border and icon ease to the accent while focused.
        int sh = Math.min(h - 8, k.lh() + 8);
        int sy = y + (h - sh) / 2;
        boolean focused = search.isFocused();
        float fa = anim.to("searchFocus", focused ? 1f : 0f, 18f);
        k.panel(searchX, sy, searchW, sh, Col.mix(t.window, t.card, 0.6f), Col.mix(t.border, t.accent, fa));
        k.glyph("search", searchX + 6, sy + (sh - Glyphs.SIZE) / 2, Col.mix(t.faint, t.accent, fa));

        boolean hasText = !search.value().isEmpty();
        // With text present, 14 units on the right are left for the clear button, and the input's
        // own hit region stops short of it.
        int fieldW = searchW - 22 - (hasText ? 14 : 4);
        showInput(search, searchX + 19, sy + (sh - 8) / 2, fieldW, slide);
        hitInput(searchX, sy, searchW - (hasText ? 14 : 0), sh, search);

        if (hasText) {
            boolean xh = hover(searchX + searchW - 14, sy, 14, sh);
            k.glyph("close", searchX + searchW - 12, sy + (sh - Glyphs.SIZE) / 2, xh ? t.text : t.muted);
            hit(searchX + searchW - 14, sy, 14, sh, () -> {
                search.setValue("");
                host.focusInput(null);
            });
        }
    }

    /* -------------------------------------------------------------------------------------- */
    /*  Hit regions, clipping, wheel                                                           */
    /* -------------------------------------------------------------------------------------- */

    /** Hover test that respects the active clip, so offscreen rows never light up. */
    boolean hover(int x, int y, int w, int h) {
        // While a drag is held, nothing else reacts.
        if (drag != null) return false;
        if (!clips.isEmpty()) {
            int[] c = clips.get(clips.size() - 1);
            // Only the top clip is checked, because clip() already intersects every new rect with
            // its parent.
            if (mx < c[0] || mx >= c[2] || my < c[1] || my >= c[3]) return false;
        }
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    void hit(int x, int y, int w, int h, Runnable action) { hit(x, y, w, h, action, UiSound.CLICK); }

    /** @param sound click cue handed to {@link UiSound} when the region is clicked */
    void hit(int x, int y, int w, int h, Runnable action, int sound) {
        // Hit rects are cut to the visible clip, so the scrolled-away part of a row cannot be
        // clicked. A fully hidden region registers nothing.
        int x0 = x, y0 = y, x1 = x + w, y1 = y + h;
        if (!clips.isEmpty()) {
            int[] c = clips.get(clips.size() - 1);
            x0 = Math.max(x0, c[0]); y0 = Math.max(y0, c[1]);
            x1 = Math.min(x1, c[2]); y1 = Math.min(y1, c[3]);
        }
        if (x1 > x0 && y1 > y0) hits.add(new Hit(x0, y0, x1 - x0, y1 - y0, action, sound));
    }

    void wheel(int x, int y, int w, int h, IntConsumer action) {
        if (hover(x, y, w, h)) wheels.add(new Wheel(x, y, w, h, action));
    }

    /** True when a row at this y should be drawn at all (clipped rows are skipped). */
    boolean visibleY(int y, int h) {
        if (clips.isEmpty()) return true;
        int[] c = clips.get(clips.size() - 1);
        return y + h > c[1] && y < c[3];
    }

    void clip(int x0, int y0, int x1, int y1) {
        if (!clips.isEmpty()) {
            int[] c = clips.get(clips.size() - 1);
            x0 = Math.max(x0, c[0]); y0 = Math.max(y0, c[1]);
            x1 = Math.min(x1, c[2]); y1 = Math.min(y1, c[3]);
        }
        // An empty intersection becomes a zero-size rect rather than an inverted one, so later
        // containment tests simply fail.
        x1 = Math.max(x0, x1);
        y1 = Math.max(y0, y1);
        clips.add(new int[]{x0, y0, x1, y1});
        // Scissor so text can never spill out of its card.
        k.g.scissor(x0, y0, x1, y1);
    }

    void unclip() {
        if (!clips.isEmpty()) clips.remove(clips.size() - 1);
        k.g.unscissor();
        if (!clips.isEmpty()) {
            int[] c = clips.get(clips.size() - 1);
            if (c == null) clips.clear();
        }
    }

    /** Current visible content rect (scaled units); used to anchor fields over a row. */
    int[] clipRect() {
        // This returns the clip stack's own array, so callers must treat it as read-only.
        return clips.isEmpty() ? new int[]{0, 0, width, height} : clips.get(clips.size() - 1);
    }

    /** Shows a text input at a scaled-unit position, clipped to the visible content rect. */
    void showInput(Host.TextInput in, int x, int y, int w, int slide) {
        int[] c = clipRect();
        // The input is placed only when its 8-unit line fits vertically inside the clip. Otherwise
        // it stays out of inputsShown and is hidden at frame end.
        if (y < c[1] || y + 8 > c[3]) return;
        inputsShown.add(in);
        in.show(true);
        // Text inputs are real widgets outside the matrix stack, so positions go back to raw
        // pixels by multiplying by scale. The opening slide is added by hand because the translate
        // does not reach them.
        in.place(Math.round(x * scale), Math.round((y + slide) * scale), Math.max(10, Math.round(w * scale)));
    }

    void hitInput(int x, int y, int w, int h, Host.TextInput in) {
        hit(x, y, w, h, () -> host.focusInput(in), UiSound.TICK);
    }

    void hoverTip(int x, int y, int w, int h, String text) {
        if (hover(x, y, w, h)) {
            // When several tips are hovered in one frame, the last registered one is shown.
            tooltip = text;
            tooltipX = x;
            tooltipY = y;
            tooltipW = w;
            tooltipH = h;
        }
    }

    /* -------------------------------------------------------------------------------------- */
    /*  Small shared helpers for controls                                                      */
    /* -------------------------------------------------------------------------------------- */

    /** Eased hover 0..1 for a control, keyed however the caller likes. */
    float hoverAnim(Object key, boolean hovered) {
        return anim.to(key, hovered ? 1f : 0f, 22f);
    }

    void toast(String message, int color) {
        toast = message;
        toastColor = color;
        toastAt = System.currentTimeMillis();
    }

    private void renderToast() {
        long age = System.currentTimeMillis() - toastAt;
        // The toast fades in over 150 ms, holds, then fades out from 2800 to 3200 ms. At age 3000
        // the alpha is 0.5.
        if (toast.isEmpty() || age > 3200) return;
        Theme t = k.t;
        float a = Math.min(1f, age / 150f);
        if (age > 2800) a = Math.min(a, (3200 - age) / 400f);

        String msg = k.ellipsize(toast, width - 60);
        int w = k.w(msg) + 28;
        int h = k.lh() + 10;
        int x = (width - w) / 2;
        int y = height - 14 - h + Math.round((1f - a) * 8);
        k.panel(x, y, w, h, Col.alpha(Col.mix(t.card, t.window, 0.2f), a), Col.alpha(Col.mix(t.border, toastColor, 0.5f), a));
        k.glyph("check", x + 8, y + (h - Glyphs.SIZE) / 2, Col.alpha(toastColor, a));
        k.text(msg, x + 20, y + (h - k.lh()) / 2 + 1, Col.alpha(t.text, a));
    }

    /** The debug panel: menu frame cost, game FPS, the page, and the state of the 1-4 switches. */
    private void renderDebug() {
        int fps = (int) Math.round(FrameMonitor.fpsPerSecond());
        String l1 = String.format(Locale.ROOT, "Menu: %.2f ms per frame   Game: %d FPS   Page: %s",
                debugMs, fps, page.name());
        String l2 = "F6 close   1 page " + (debugNoContent ? "OFF" : "on") + "   2 images "
                + (Kit.debugNoImages ? "OFF" : "on") + "   3 text " + (Kit.debugNoText ? "OFF" : "on")
                + "   4 background " + (debugNoBackground ? "OFF" : "on");
        int w = Math.max(k.g.width(l1, false, Theme.FontStyle.DEFAULT), k.g.width(l2, false, Theme.FontStyle.DEFAULT))
                + 12;
        int x = 4;
        int y = height - 30;
        k.g.fill(x, y, x + w, y + 26, 0xE0000000);
        k.g.text(l1, x + 6, y + 4, 0xFFFFD34D, false, false, Theme.FontStyle.DEFAULT);
        k.g.text(l2, x + 6, y + 15, 0xFFE0E0E0, false, false, Theme.FontStyle.DEFAULT);
    }

    private void renderTooltip() {
        if (tooltip == null) return;
        Theme t = k.t;
        int lh = k.lh();
        // The tooltip is at least 140 wide or as wide as its anchor, but never wider than the
        // window minus 8. It wraps to at most 4 lines.
        int maxW = Math.min(width - 8, Math.max(140, tooltipW));
        List<String> lines = k.wrap(tooltip, maxW - 10, 4);
        int textW = 0;
        for (String line : lines) textW = Math.max(textW, k.w(line));
        int w = textW + 10;
        int h = lines.size() * (lh + 1) + 5;
        int x = Math.max(2, Math.min(tooltipX, width - w - 2));
        int y = tooltipY + tooltipH + 3;
        // The tooltip sits below the anchor, flips above when it would pass the bottom edge, and
        // never goes above y = 2.
        if (y + h > height - 2) y = tooltipY - h - 3;
        y = Math.max(2, y);
        k.panel(x, y, w, h, Col.withA(t.header, 245), t.border);
        int ty = y + 3 + (lh >= 9 ? 1 : 0);
        for (String line : lines) {
            k.text(line, x + 5, ty, t.text);
            ty += lh + 1;
        }
    }

    /* -------------------------------------------------------------------------------------- */
    /*  Input                                                                                  */
    /* -------------------------------------------------------------------------------------- */

    /** @return true if the UI consumed the click. */
    public boolean click(double rawX, double rawY) {
        // A click while a key is being captured only cancels the capture. The click is consumed
        // and reaches no control.
        if (capturingKey) {
            capturingKey = false;
            return true;
        }
        float x = (float) rawX * rawToLayout;
        float y = (float) rawY * rawToLayout;
        // Hits are scanned from last to first, so a region registered later, and drawn on top,
        // wins over one beneath it.
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit h = hits.get(i);
            if (x >= h.x && x < h.x + h.w && y >= h.y && y < h.y + h.h) {
                // Focus is cleared before the action runs, so an action that focuses an input,
                // such as hitInput's, keeps that focus.
                host.focusInput(null);
                // A change in drag identity is the only signal that the action started a drag.
                Drag before = drag;
                if (h.action != null) h.action.run();
                // A click that starts a drag plays the tick cue instead of the region's own.
                int sound = (drag != before) ? UiSound.TICK : h.sound;
                // A negative cue means the region clicks silently.
                if (sound >= 0) {
                    Theme t = ThemeStore.active();
                    if (t.uiSounds) UiSound.play(sound, t.uiSoundStyle, t.uiSoundVolume / 100f);
                }
                return true;
            }
        }
        host.focusInput(null);
        return false;
    }

    public void release() {
        if (drag != null) {
            // The field is cleared before end() runs, so end() may start a new drag or rely on
            // hover(), which returns false while a drag is set.
            Drag d = drag;
            drag = null;
            d.end();
        }
    }

    public boolean keyPressed(int keyCode) {
        // F6 toggles the menu's own cost readout; closing it turns every debug switch back off.
        if (keyCode == GLFW.GLFW_KEY_F6) {
            // These switches are static, so the overlay and its 1-4 states outlive a closed and
            // reopened menu until F6 turns the counter off.
            debugOverlay = !debugOverlay;
            if (!debugOverlay) {
                Kit.debugNoText = false;
                Kit.debugNoImages = false;
                debugNoBackground = false;
                debugNoContent = false;
            }
            return true;
        }
        // With the counter up, D1-D4 turn off one part of the menu at a time, so any frame
        // cost can be narrowed to a single cause instead of guessed. While a binding is being
        // captured the digits must be taken as keybindings instead.
        if (debugOverlay && !capturingKey && keyCode >= GLFW.GLFW_KEY_1
                && keyCode <= GLFW.GLFW_KEY_4) {
            switch (keyCode) {
                case GLFW.GLFW_KEY_1 -> debugNoContent = !debugNoContent;
                case GLFW.GLFW_KEY_2 -> Kit.debugNoImages = !Kit.debugNoImages;
                case GLFW.GLFW_KEY_3 -> Kit.debugNoText = !Kit.debugNoText;
                default -> debugNoBackground = !debugNoBackground;
            }
            return true;
        }
        // Capture is one-shot: any key other than F6 or the debug digits ends it, whether it
        // binds, unbinds or cancels.
        if (!capturingKey) return false;
        capturingKey = false;
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            toast("Keybinding unchanged", Palette.MUTED);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE || keyCode == GLFW.GLFW_KEY_DELETE) {
            Keys.unbind();
            toast("Menu key removed - use /solrerel", Palette.MUTED);
            return true;
        }
        Keys.rebind(keyCode);
        toast("Menu key set to " + Keys.menuKeyName(), Palette.TEAL);
        return true;
    }

    public boolean scroll(double rawX, double rawY, double amount) {
        float x = (float) rawX * rawToLayout;
        float y = (float) rawY * rawToLayout;
        // Sub-region wheels first, so scrolling the category dropdown never scrolls the page.
        for (int i = wheels.size() - 1; i >= 0; i--) {
            Wheel w = wheels.get(i);
            if (x >= w.x && x < w.x + w.w && y >= w.y && y < w.y + w.h) {
                // Wheel regions get only the direction, +1 or -1, never the raw amount.
                w.action.accept(amount > 0 ? 1 : -1);
                return true;
            }
        }
        if (x >= contentX && x < contentX + contentW && y >= contentY && y < contentY + contentH) {
            // While a module is open, its detail view scrolls instead of the category list, and
            // each keeps its own position.
            Scroll s = page == Page.MODULES && modulesPage.opened() != null ? detailScroll : scrolls.get(page);
            // Each wheel notch moves the target 32 units. A positive amount lowers the target,
            // which scrolls toward the top.
            s.wheel(amount, 32f);
            return true;
        }
        return false;
    }

    /** Ends any drag, saves the theme and releases the backgrounds when the screen goes away. */
    public void onClose() {
        release();
        if (ThemeStore.isActiveCustom() && ThemeStore.isDirty()) ThemeStore.saveActive();
        else ThemeStore.save();
        backgrounds.release();
    }

    /* -------------------------------------------------------------------------------------- */
    /*  Drags + sampling                                                                       */
    /* -------------------------------------------------------------------------------------- */

    void startDrag(Drag d) {
        drag = d;
        // Move runs at once, so a press on a slider sets the value under the pointer without
        // waiting for motion.
        d.move(mx, my);
    }

    /** Which control owns the live drag; keeps a slider's hover alive while its value edits. */
    Object dragOwner;

    /** Samples the frame rate about 10 times a second for the graph. */
    private void sampleFps() {
        long now = System.currentTimeMillis();
        if (now - lastSample < 100) return;
        // history is a ring buffer: 120 samples at 100 ms cover about 12 seconds, and historyHead
        // is the next slot to write, which holds the oldest sample.
        lastSample = now;
        history[historyHead] = (float) FrameMonitor.averageFps();
        historyHead = (historyHead + 1) % history.length;
    }

    /* -------------------------------------------------------------------------------------- */
    /*  Status helpers                                                                         */
    /* -------------------------------------------------------------------------------------- */

    String stateLabel() {
        if (!cfg.enabled) return "Paused";
        return switch (LagWatcher.get().state()) {
            case SCANNING -> "Scanning";
            case ACTIVE -> "Smoothing";
            case RESTORING -> "Restoring";
            default -> "Watching";
        };
    }

    int stateColor() {
        if (!cfg.enabled) return 0xFF8A9096;
        return switch (LagWatcher.get().state()) {
            case SCANNING -> Palette.VIOLET;
            case ACTIVE -> 0xFFFFC94D;
            default -> 0xFF5BD68A;
        };
    }

    /* -------------------------------------------------------------------------------------- */
    /*  Shared row primitives used by the pages                                                */
    /* -------------------------------------------------------------------------------------- */

    /** Row height that follows the density preference. */
    int rowHeight() {
        // With a line height of 9 and density 1, a row is 28 tall, and never less than 22.
        return Math.max(22, Math.round((k.lh() * 2 + 10) * k.t.density.factor));
    }

    /** Horizontal padding that follows the density preference. */
    int pad() {
        return Math.max(6, Math.round(10 * k.t.density.factor));
    }

    /** Label + subtitle down a row's left side. */
    void rowLabel(int x, int y, int h, int maxW, String label, String sub, boolean live) {
        Theme t = k.t;
        int lh = k.lh();
        // The label and subtitle are centred together as two lines plus a 2-unit gap.
        int top = y + (h - (lh * 2 + 2)) / 2 + 1;
        k.title(k.ellipsize(label, maxW, true), x, top, live ? t.text : t.faint);
        k.text(k.ellipsize(sub, maxW), x, top + lh + 2, live ? t.muted : t.faint);
    }

    /** A switch that eases and handles its own click. */
    void toggleControl(Object key, int x, int y, boolean on, boolean live, Runnable flip) {
        float a = anim.to(key, on ? 1f : 0f, 20f);
        k.toggle(x, y, a, live);
        // The cue follows the state before the flip. The hit area pads the switch by 3 units on
        // each side.
        if (live) hit(x - 3, y - 3, 26, 16, flip, on ? UiSound.TOGGLE_OFF : UiSound.TOGGLE_ON);
    }

    /**
     * A slider with the value above it. Clicking or dragging sets the value; the wheel nudges it
     * one step. Hover eases; paused controls go flat.
     */
    void sliderControl(Object key, int right, int y, int h, int trackW, float frac, String value, int color,
                       boolean live, Consumer<Float> setFrac, IntConsumer nudge,
                       Runnable onRelease) {
        Theme t = k.t;
        int lh = k.lh();
        int top = y + (h - (lh + 8)) / 2 + 1;
        int vw = k.wBold(value);
        k.bold(value, right - vw, top, live ? t.text : t.faint);
        int tx = right - trackW;
        int ty = top + lh + 3;
        // hover() is false during any drag, so the owner check keeps the dragged slider
        // highlighted.
        boolean hov = live && ((drag != null && dragOwner == key) || hover(tx - 3, ty - 5, trackW + 6, 13));
        k.slider(tx, ty, trackW, frac, color, hov, live);
        if (live) {
            hit(tx - 3, ty - 5, trackW + 6, 13, () -> {
                dragOwner = key;
                startDrag(new Drag() {
                    @Override public void move(float x, float y) {
                        // The fraction is not clamped here and falls outside 0..1 once the pointer
                        // leaves the track. For trackW 100 with the pointer at tx + 53, it is 50 /
                        // 94 ≈ 0.53.
                        setFrac.accept((x - tx - 3f) / Math.max(1, trackW - 6));
                    }
                    @Override public void end() {
                        dragOwner = null;
                        if (onRelease != null) onRelease.run();
                    }
                });
            });
            wheel(tx - 6, y, trackW + 12 + vw, h, nudge);
        }
    }

    /** A pill of N segments; returns its width. The highlight slides between options. */
    int segmented(Object key, int x, int y, String[] options, int selected, boolean live,
                  IntConsumer choose) {
        Theme t = k.t;
        int h = k.lh() + 6;
        int[] ws = new int[options.length];
        // The 4 covers a 2-unit inset on each side, and segmentedWidth must use the same sum to
        // match.
        int total = 4;
        for (int i = 0; i < options.length; i++) {
            ws[i] = k.w(options[i]) + 12;
            total += ws[i];
        }
        k.panel(x, y, total, h + 4, Col.mix(t.window, t.card, 0.5f), t.border);
        // The selection index itself is eased, so fractional values place the pill between
        // neighbours.
        float sel = anim.to(key, selected, 18f);
        int sx = x + 2;
        // Moving pill between neighbours while the selection eases.
        int fi = (int) Math.floor(sel);
        float f = sel - fi;
        // The index is clamped because sel can briefly sit outside the option range after the
        // options change.
        int selX = x + 2, selW = ws[Math.max(0, Math.min(ws.length - 1, fi))];
        for (int i = 0; i < fi && i < ws.length; i++) selX += ws[i];
        if (fi + 1 < ws.length) {
            selX += Math.round(ws[fi] * f);
            selW = Math.round(ws[fi] + (ws[fi + 1] - ws[fi]) * f);
        }
        k.rrect(selX, y + 2, selW, h, Math.min(t.radius, h / 2), live ? t.accent : t.faint);
        for (int i = 0; i < options.length; i++) {
            boolean hov = live && hover(sx, y + 2, ws[i], h);
            int fg = i == selected ? Col.onColor(t.accent) : (hov ? t.text : t.muted);
            k.text(options[i], sx + 6, y + 2 + (h - k.lh()) / 2 + 1, fg);
            int idx = i;
            if (live) hit(sx, y + 2, ws[i], h, () -> choose.accept(idx));
            sx += ws[i];
        }
        return total;
    }

    int segmentedWidth(String[] options) {
        int total = 4;
        for (String o : options) total += k.w(o) + 12;
        return total;
    }

    /** A push button that eases and handles its click. */
    void button(Object key, int x, int y, int w, int h, String label, String icon,
                Kit.ButtonKind kind, boolean enabled, Runnable action) {
        boolean hov = enabled && hover(x, y, w, h);
        float a = hoverAnim(key, hov);
        k.button(x, y, w, h, label, icon, a, kind, enabled);
        if (enabled) hit(x, y, w, h, action);
    }

    int buttonH() {
        return k.lh() + 8;
    }

    /** Draws a section title with a rule running to the right edge; returns the next y. */
    int sectionHeader(int x, int y, int w, String title, String right) {
        Theme t = k.t;
        int lh = k.lh();
        k.title(title, x, y, t.text);
        int tw = k.wTitle(title);
        int rw = right == null ? 0 : k.w(right);
        if (right != null) k.text(right, x + w - rw, y, t.faint);
        int lx0 = x + tw + 8, lx1 = x + w - (right == null ? 0 : rw + 8);
        if (lx1 > lx0) k.hline(lx0, lx1, y + lh / 2, t.border);
        return y + lh + Math.max(5, Math.round(7 * t.density.factor));
    }

}
