package com.solrerel.ui.gui;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Immediate-mode paint kit for screens: UI sprites, themed text, basic blits. All
 * geometry is VIRTUAL pixels; the kit scales by device pixels itself so text lands
 * on real screen pixels (not a 2x-upscaled grid) — see {@link #deviceScale}.
 */
public final class Kit {

    public final Gfx g;      // the backend
    public final Theme t;
    /** Device-pixel scale: virtual-pixel widths are multiplied by this for text rendering
     *  so glyphs land on real screen pixels (sharper) instead of 2x-upscaled ones. */
    public float deviceScale = 2.0f;

    private final float sizeScale;
    private final Theme.FontStyle font;
    private final boolean shadow;
    /** Diagnostics: skip image / text drawing entirely. */
    static boolean debugNoImages;
    static boolean debugNoText;

    private Kit(Gfx g, Theme t, float fsMul) {
        this.g = g;
        this.t = t;
        // Example: fontScale 120 with mul 1 gives 1.2.
        this.sizeScale = t.fontScale / 100f * fsMul;
        this.font = t.font;
        this.shadow = t.textShadow;
    }

    public Kit(Gfx g, Theme t) { this(g, t, 1f); }

    /** A kit for another theme sharing this kit's device scale and snapping state. */
    public Kit with(Theme other) {
        // Passing 1f means the other theme's own fontScale applies without any multiplier.
        Kit k = new Kit(g, other, 1f);
        k.deviceScale = deviceScale;
        k.snapDown = snapDown;
        k.snapOrigin = snapOrigin;
        k.originDevX = originDevX;
        k.originDevY = originDevY;
        return k;
    }

    /** A kit with the font scale multiplied by {@code mul}. */
    public Kit withFontScale(float mul) {
        // Only deviceScale and snapDown are carried over. The snapped text origin stays off in the
        // new kit.
        Kit k = new Kit(g, t, mul);
        k.deviceScale = deviceScale;
        k.snapDown = snapDown;
        return k;
    }

    // ---- sidebar-relative palette ----
    // Whether the sidebar is light enough that its content needs dark tones.
    public boolean lightSidebar() { return Col.luminance(t.sidebar) > 0.60f; }

    // ---- translucency ----
    // Window surfaces use the theme's opacity slider (windowOpacity / 100 as alpha).
    // The sidebar and header are a touch more solid than the content.
    public int windowColor()  { return Col.alpha(t.window, t.windowOpacity / 100f); }
    /**
     * Example: opacity 90 gives alpha 0.92. The min keeps it at or below 1.
     */
    public int sidebarColor() { return Col.alpha(t.sidebar, Math.min(1f, t.windowOpacity / 100f + 0.02f)); }
    public int headerColor()  { return Col.alpha(t.header,  Math.min(1f, t.windowOpacity / 100f + 0.02f)); }

    /** Colour for a track's "off" state (e.g. the empty part of a slider rail):
     *  {@link Theme#border} lifted slightly toward {@link Theme#card}. */
    public int trackOff() {
        return Col.lift(t.border, t.card, 0.06f);
    }

    public int hoverWash() {
        return Col.withA(Col.lift(t.card, t.card, 0.6f), 22);
    }

    /** The accent colour with alpha {@code intensity} (0..1), for a selected tab /
     *  active group pill. */
    public int accentWash(float intensity) {
        return Col.withA(t.accent, Math.round(255f * intensity));
    }

    public int radius(int w, int h) {
        // Clamped to half the shorter side and never negative.
        return Math.max(0, Math.min(t.radius, Math.min(w, h) / 2));
    }

    // ---- sprites ----
    public void sprite(String name, int x, int y, int size) {
        if (debugNoImages) return;
        int m = Sprites.moduleIndex(name);
        if (m >= 0) {
            // module icons (the mod's own sheet)
            g.sprite("icons2_", Sprites.pickModule(size * deviceScale), m % Sprites.COLUMNS, m / Sprites.COLUMNS,
                    Sprites.COLUMNS, x, y, size);
            return;
        }
        int px = Sprites.pick(size * deviceScale);
        int i = Sprites.navIndex(name);
        if (i >= 0) g.sprite("icons_", px, i % 6, i / 6, 6, x, y, size);
    }

    // ---- text (device-scaled: crisp glyphs regardless of GUI scale) ----
    /** Line height scaled to the actual font size. */
    public int lh() {
        // Example: textPx 2 at ds 2 gives 9 virtual px.
        if (bitmapFont()) return Math.max(1, Math.round(9f * textPx(1f) / Math.max(0.25f, deviceScale)));
        return Math.max(1, Math.round(9f * scaleOf(1f)));
    }
    public int w(String s) { return measure(s, false, 1f); }
    public int wTitle(String s) { return measure(s, t.boldTitles, 1f); }
    public int wBold(String s) { return measure(s, true, 1f); }

    /** When set, the text size is rounded down one device pixel and crisp atlas
     *  blits are disabled. Set per panel by {@link #snapTextDown}. */
    private boolean snapDown;
    /** Device-pixel size of the text at the given multiplier. UNIFORM uses even sizes. */
    private int textPx(float mul) {
        // Worked example: ds 2 and sizeScale 1.2 give e 2.4, so the result is 2, or 1 when
        // snapping down. With UNIFORM and e 3.6, the result is 4, or 2 when snapping down.
        float e = deviceScale * sizeScale * mul;
        int n = snapDown ? Math.round(e) - 1 : Math.round(e);
        if (font == Theme.FontStyle.UNIFORM) {
            // UNIFORM sizes are always even and at least 2. The +0.25 moves the cutoff for the
            // next even size from 4.0 to 3.5 device px.
            int even = snapDown ? (int) Math.floor(e / 2f) * 2
                                : (int) Math.floor(e / 2f + 0.25f) * 2;
            return Math.max(2, even);
        }
        return Math.max(1, n);
    }

    /** Round text sizes down instead of to nearest (see {@link #snapDown}). */
    public Kit snapTextDown() { snapDown = true; return this; }
    /** Snap text and toggle origins to the device-pixel grid, given the device
     *  position of this kit's virtual origin. */
    public void textOrigin(float devX, float devY) {
        snapOrigin = true;
        originDevX = devX;
        originDevY = devY;
    }
    /** The virtual-space draw scale for text at the given multiplier. Bitmap fonts
     *  are drawn at a display factor of 4, so their scale is relative to that. */
    private float scaleOf(float mul) {
        float ds = Math.max(0.25f, deviceScale);
        if (bitmapFont()) {
            int n = textPx(mul);
            // This pairs with prepare(), which caps the backend display factor at 4. Example: n 8
            // at ds 2 draws at factor 4 with scale 1.0. Any n up to 4 draws at factor n with scale
            // 1/ds.
            return n > 4 ? n / 4f / ds : 1f / ds;
        }
        return textPx(mul) / ds;
    }
    /** Prepare the backend for drawing at the state's device px: bitmap fonts set
     *  the integer display factor (capped at 4). Returns the draw scale. */
    private float prepare(float mul) {
        // Gfx.setDeviceScale is static, so every width query and draw must be preceded by
        // prepare() for its own multiplier.
        if (bitmapFont()) Gfx.setDeviceScale(Math.min(4, textPx(mul)));
        return scaleOf(mul);
    }

    private boolean bitmapFont() {
        return font == Theme.FontStyle.LEXEND || font == Theme.FontStyle.POPPINS;
    }

    // Measure results are a pure function of (string, font state): cache them per
    // state so a steady-state re-layout is hash lookups, not width queries. State is
    // carried as a packed long key. The cache splits PER state — runs of same-state
    // queries reuse the last map without a lookup — and exceeding the size limit
    // clears everything.
    private static final HashMap<Long,
            HashMap<String, Integer>> WIDTHS = new HashMap<>();
    // ellipsize results: keyed by the max width, per state too.
    private static final HashMap<Long,
            HashMap<String, String>> ELLIPSIZED = new HashMap<>();
    private static int cachedEntries;
    /**
     * MIN_VALUE marks "no last map". The map == null check still guards against a key that happens
     * to equal it.
     */
    private static long lastWidthKey = Long.MIN_VALUE;
    private static HashMap<String, Integer> lastWidths;
    private static long lastEllipsisKey = Long.MIN_VALUE;
    private static HashMap<String, String> lastEllipsized;

    /** Packs the font state: symbolic font, device px at scale 1, the two scales,
     *  the query's own multiplier, and a caller tag. */
    private long stateKey(float mul, int extra) {
        // Each tag keeps one cache family separate: 0/1 for plain/bold widths, 2/3 for plain/bold
        // ellipsize. Ellipsize passes maxW in the mul slot.
        long k = font.ordinal();
        k = k * 1000003L + textPx(1f);
        k = k * 1000003L + Float.floatToIntBits(sizeScale);
        k = k * 1000003L + Float.floatToIntBits(deviceScale);
        k = k * 1000003L + Float.floatToIntBits(mul);
        return k * 1000003L + extra;
    }

    /** Drop everything once the caches grow past the limit. */
    private static void trimCaches() {
        // The count covers inserts into both caches. The 6001st insert clears everything. The
        // value being added then goes into a detached map, so it is returned once and recomputed
        // on the next query.
        if (++cachedEntries > 6000) {
            WIDTHS.clear();
            ELLIPSIZED.clear();
            lastWidths = null;
            lastEllipsized = null;
            lastWidthKey = lastEllipsisKey = Long.MIN_VALUE;
            cachedEntries = 0;
        }
    }

    private int measure(String s, boolean bold, float mul) {
        long key = stateKey(mul, bold ? 1 : 0);
        HashMap<String, Integer> map = lastWidths;
        if (key != lastWidthKey || map == null) {
            map = WIDTHS.computeIfAbsent(key, k -> new HashMap<>());
            lastWidthKey = key;
            lastWidths = map;
        }
        Integer cached = map.get(s);
        if (cached != null) return cached;
        float sc = prepare(mul);
        int w = Math.round(g.width(s, bold, font) * sc);
        trimCaches();
        map.put(s, w);
        return w;
    }

    public void text(String s, int x, int y, int color) { draw(s, x, y, color, false); }
    /** Title text: bold when the theme's boldTitles option is set. */
    public void title(String s, int x, int y, int color)     { draw(s, x, y, color, t.boldTitles); }
    public void bold(String s, int x, int y, int color)      { draw(s, x, y, color, true); }

    /** Large display text: bitmap fonts use the backend's display face, other fonts
     *  render bold text at 3x. */
    public void big(String s, int x, int y, int color) {
        if (debugNoText) return;
        if (s.isEmpty()) return;
        boolean bitmap = bitmapFont();
        // Fonts that are not bitmap fonts draw big text as bold at 3x the body size.
        float sc = prepare(bitmap ? 1f : 3f);
        g.push();
        g.translate(x, y);
        g.scale(sc);
        if (bitmap) g.display(s, 0, 0, color, true, shadow, font);
        else g.text(s, 0, 0, color, true, shadow, font);
        g.pop();
    }
    public int wBig(String s) {
        if (bitmapFont()) {
            float sc = prepare(1f);
            return Math.round(g.displayWidth(s, true, font) * sc);
        }
        return measure(s, true, 3f);
    }
    /** Line height of the big display text — pairs with {@link #big(String, int, int, int)}
     *  so callers can flow display lines naturally (lh() is the body line height). */
    public int bigLh() {
        // 27 is three body lines of 9, matching the 3x size of big text.
        if (bitmapFont()) return Math.round(27f * textPx(1f) / Math.max(0.25f, deviceScale));
        return Math.round(9f * scaleOf(3f));
    }

    public void centered(String s, int cx, int y, int color, boolean bold) {
        int w = bold ? wBold(s) : w(s);
        draw(s, cx - w / 2, y, color, bold);
    }

    private void draw(String s, int x, int y, int color, boolean bold) {
        if (debugNoText) return;
        if (s.isEmpty()) return;
        float sc = prepare(1f);
        // UNIFORM text is drawn one pixel higher
        if (font == Theme.FontStyle.UNIFORM) y--;
        // fast path: exactly on the device grid → integer-position draw
        if (!snapOrigin && Math.abs(sc - 1f) < 0.001f) g.text(s, x, y, color, bold, shadow, font);
        else {
            // map the virtual origin to device px, round it, convert back — text
            // stays screen-px aligned
            float fx = x, fy = y;
            if (snapOrigin) {
                float ds = Math.max(0.25f, deviceScale);
                // Worked example: originDevX 10.5, x 3 and ds 2 give dx 16.5, which rounds to 17.
                // fx becomes 3.25, so the glyph origin lands on device px 17.
                float dx = originDevX + x * ds;
                float dy = originDevY + y * ds;
                fx += (Math.round(dx) - dx) / ds;
                fy += (Math.round(dy) - dy) / ds;
            }
            g.push(); g.translate(fx, fy); g.scale(sc);
            g.text(s, 0, 0, color, bold, shadow, font);
            g.pop();
        }
    }

    // ---- snapped origin: set by textOrigin; text and toggles then round their
    // origin to whole device pixels using this device-space offset.
    private boolean snapOrigin;
    private float originDevX, originDevY;

    /** Truncate to fit width with an ellipsis. */
    public String ellipsize(String s, int maxW) { return ellipsize(s, maxW, false); }
    public String ellipsize(String s, int maxW, boolean titleStyle) {
        // A non-positive width yields "" and is not cached.
        if (maxW <= 0) return "";
        long key = stateKey(maxW, titleStyle && t.boldTitles ? 3 : 2);
        HashMap<String, String> map = lastEllipsized;
        if (key != lastEllipsisKey || map == null) {
            map = ELLIPSIZED.computeIfAbsent(key, k -> new HashMap<>());
            lastEllipsisKey = key;
            lastEllipsized = map;
        }
        String cached = map.get(s);
        if (cached != null) return cached;
        String out;
        if ((titleStyle ? wTitle(s) : w(s)) <= maxW) {
            out = s;
        } else {
            // binary search the longest prefix that fits
            int lo = 1, hi = s.length() - 1;
            while (lo < hi) {
                int mid = (lo + hi + 1) / 2;
                String c = s.substring(0, mid) + "…";
                if ((titleStyle ? wTitle(c) : w(c)) <= maxW) lo = mid;
                else hi = mid - 1;
            }
            // At least one char is kept. Trailing spaces are trimmed so the ellipsis never follows
            // a space.
            out = s.substring(0, Math.max(1, lo)).trim() + "…";
        }
        trimCaches();
        map.put(s, out);
        return out;
    }

    /** Greedy word-wrap to at most {@code maxLines} lines (last line ellipsized). */
    public List<String> wrap(String text, int maxW, int maxLines) {
        List<String> out = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Consecutive spaces produce empty words, which keep their spaces in the joined lines.
        String[] words = text.split(" ");
        for (int i = 0; i < words.length; i++) {
            String next = line.length() == 0 ? words[i] : line + " " + words[i];
            // A single word wider than maxW still gets a line of its own. It is never broken.
            if (w(next) > maxW && line.length() > 0) {
                out.add(line.toString());
                line = new StringBuilder(words[i]);
                // On reaching the limit, the last full line and all remaining words are ellipsized
                // into one final line. With maxLines <= 0 this branch never fires, so there is no
                // line limit.
                if (out.size() == maxLines) {
                    StringBuilder rest = new StringBuilder(out.remove(out.size() - 1));
                    for (int j = i; j < words.length; j++) {
                        rest.append(' ').append(words[j]);
                    }
                    out.add(ellipsize(rest.toString(), maxW));
                    return out;
                }
            } else {
                line = new StringBuilder(next);
            }
        }
        if (line.length() > 0) {
            out.add(out.size() + 1 > maxLines && maxLines > 0
                    ? ellipsize(line.toString(), maxW) : line.toString());
        }
        return out;
    }

    // ---- rounded shapes ----
    /** Inset of a rounded corner: at vertical offset {@code i} inside a corner of
     *  radius {@code r}, the opaque span starts this many px in from the straight
     *  outer edge. */
    private static int inset(int r, int i) {
        // Example with r 4: offsets 0..3 give insets 4, 2, 1, 1. Row 0 is the narrowest, and rows
        // 2 and 3 merge into one fill.
        double d = r - i;
        return r - (int) Math.floor(Math.sqrt(Math.max(0, (double) r * r - d * d)));
    }

    /**
     * A solid rounded rect, row-scanned: per scanline the covered x-interval comes
     * straight from the corner arc's inset (no per-pixel arc test), and consecutive
     * rows sharing an inset merge into one fill — about r*2 + 1 fills instead of h.
     */
    public void rrect(int x, int y, int w, int h, int r, int color) {
        // Shapes that are fully transparent or have no area draw nothing.
        if (w <= 0 || h <= 0 || (color >>> 24) == 0) return;
        // r is clamped to half the shorter side so the top and bottom bands never overlap.
        r = Math.max(0, Math.min(r, Math.min(w, h) / 2));
        if (r == 0) { g.fill(x, y, x + w, y + h, color); return; }
        // top corner band and its mirrored bottom band
        for (int i = 0; i < r;) {
            int in = inset(r, i);
            int j = i + 1;
            while (j < r && inset(r, j) == in) j++;
            g.fill(x + in, y + i,         x + w - in, y + j,     color);
            g.fill(x + in, y + h - j,     x + w - in, y + h - i, color);
            i = j;
        }
        g.fill(x, y + r, x + w, y + h - r, color);
    }

    public void ring(int x, int y, int w, int h, int r, int color) {
        if (w <= 1 || h <= 1 || (color >>> 24) == 0) return;
        r = Math.max(0, Math.min(r, Math.min(w, h) / 2));
        int ir = Math.max(0, r - 1);
        // 1px ring around the shape's silhouette: spans come from each row's OUTER
        // inset (corner spans stop where the inner arc begins), with flat vertical
        // sides between the top and bottom bands.
        int o0 = r > 0 ? inset(r, 0) : 0;
        g.fill(x + o0, y, x + w - o0, y + 1, color);         // top edge
        g.fill(x + o0, y + h - 1, x + w - o0, y + h, color); // bottom edge
        int k = 1;
        // Stops at the vertical midpoint so that, on short shapes, the top and bottom corner spans
        // never cross.
        while (k < r && k < (h - 1) - k) {
            int o = inset(r, k);
            // inner silhouette edge at step k-1 (corner inset or flat side line)
            int ii = (k - 1) < ir ? inset(ir, k - 1) : 0;
            // The span runs from the outer edge to just past the inner arc, and is always at least
            // 1 px wide.
            int inner = Math.max(o + 1, 1 + ii);
            int e = k + 1;
            while (e < r && e < (h - 1) - e) {
                int o2 = inset(r, e);
                int ii2 = (e - 1) < ir ? inset(ir, e - 1) : 0;
                if (o2 != o || Math.max(o2 + 1, 1 + ii2) != inner) break;
                e++;
            }
            g.fill(x + o, y + k, x + inner, y + e, color);                 // top-left
            g.fill(x + w - inner, y + k, x + w - o, y + e, color);         // top-right
            g.fill(x + o, y + h - e, x + inner, y + h - k, color);         // bottom-left
            g.fill(x + w - inner, y + h - e, x + w - o, y + h - k, color); // bottom-right
            k = e;
        }
        // The flat sides start below the corner bands. With r 0 they start below the 1px top edge.
        int top = Math.max(1, r), bottom = h - Math.max(1, r);
        if (bottom > top) {
            g.fill(x, y + top, x + 1, y + bottom, color);
            g.fill(x + w - 1, y + top, x + w, y + bottom, color);
        }
    }

    /** Rounded panel: fill inset by one pixel inside a 1px border ring. Square
     *  near-circular panels use the circle atlas when available. */
    public void panel(int x, int y, int w, int h, int fill, int border) {
        int r = radius(w, h);
        // Square panels whose radius reaches about half the width go through the circle atlas
        // first. rrect/ring are used only when it declines.
        if (w == h && r * 2 >= w - 2 && circle(x, y, w, fill, border)) return;
        if ((border >>> 24) == 0) { rrect(x, y, w, h, r, fill); return; }
        rrect(x + 1, y + 1, w - 2, h - 2, Math.max(0, r - 1), fill);
        ring(x, y, w, h, r, border);
    }

    /** Filled circle of diameter {@code d} with an optional 1px border. */
    public void dot(int x, int y, int d, int fill, int border) {
        if (circle(x, y, d, fill, border)) return;
        int r = d / 2;
        if ((border >>> 24) == 0) { rrect(x, y, d, d, r, fill); return; }
        rrect(x + 1, y + 1, d - 2, d - 2, Math.max(0, r - 1), fill);
        ring(x, y, d, d, r, border);
    }

    /** A themed card surface with hover state. */
    public void card(int x, int y, int w, int h, float hover) {
        panel(x, y, w, h, Col.mix(t.card, t.cardHover, hover),
                Col.mix(t.border, Col.lift(t.border, t.card, 0.18f), hover));
    }

    /** Stepped horizontal gradient — the bar is split into strips so the colour
     *  interpolates across it. Thin bars (height<=2) get fewer, wider strips. */
    public void hgrad(int x, int y, int w, int h, int from, int to) {
        // Example: w 60 and h 10 give 10 strips. Integer split points make the strips add up to
        // exactly w.
        int steps = h <= 2 ? Math.max(1, Math.min(6, w / 8)) : Math.max(1, Math.min(12, w / 6));
        for (int i = 0; i < steps; i++) {
            int x0 = x + (w * i) / steps, x1 = x + (w * (i + 1)) / steps;
            // The first strip uses from and the last uses to exactly.
            float t = steps == 1 ? 0f : (float) i / (steps - 1);
            g.fill(x0, y, x1, y + h, Col.mix(from, to, t));
        }
    }

    /** Horizontal / vertical hairline at a virtual coordinate. */
    public void hline(int x0, int x1, int y, int color) { g.fill(x0, y, x1, y + 1, color); }
    public void vline(int x, int y0, int y1, int color) { g.fill(x, y0, x + 1, y1, color); }

    // ---- glyphs ----
    /** A 9x9 glyph (see {@link Glyphs}) tinted {@code color}. */
    public void glyph(String name, int x, int y, int color) { Glyphs.draw(g, name, x, y, color); }

    /** A small rounded tile (section accent) with a glyph on a tinted face. */
    public void iconTile(String icon, int x, int y, int size, int color, float tint) {
        rrect(x, y, size, size, Math.min(t.radius, size / 3), Col.withA(color, Math.round(255f * tint)));
        glyph(icon, x + (size - Glyphs.SIZE) / 2, y + (size - Glyphs.SIZE) / 2, color);
    }

    // ---- interactive primitives ----
    /** Toggle: a pill-shaped rail with a knob that slides with {@code a} (0 = off,
     *  1 = on) and fills with the accent colour. Drawn in device pixels.
     *  @param live if the row is editable — disabled rows render faded. */
    // Toggle size in virtual pixels.
    public static final int TOGGLE_W = 20, TOGGLE_H = 10;

    public void toggle(int x, int y, float a, boolean live) {
        // Here ds is clamped to at least 1, not 0.25, so the toggle is never drawn below its
        // virtual size.
        float ds = Math.max(1f, deviceScale);
        float alpha = live ? 1f : 0.4f;
        int w = Math.round(TOGGLE_W * ds);
        int h = Math.round(TOGGLE_H * ds);
        float stroke = Math.max(1f, Math.round(ds * 0.9f));
        // off colour: faint blended toward muted, shifting to the accent as it turns on
        int offCol = Col.mix(t.faint, t.muted, 0.5f);
        int line = Col.mix(offCol, t.accent, a);
        // the knob sits one stroke-width gap inside the rail's stroke
        int inset = Math.round(stroke + Math.max(1f, Math.round(ds * 0.9f)));
        int kd = h - inset * 2;
        int kx = inset + Math.round(a * (w - inset * 2 - kd));
        // snap the origin onto the device grid so track and knob share alignment
        float fx = x, fy = y;
        if (snapOrigin) {
            float dx = originDevX + x * ds;
            float dy = originDevY + y * ds;
            fx += (Math.round(dx) - dx) / ds;
            fy += (Math.round(dy) - dy) / ds;
        }
        g.push(); g.translate(fx, fy); g.scale(1f / ds);
        // atlas blit where available; otherwise the procedural shape
        if (toggleFromAtlas(w, h, (int) stroke, inset, kd, kx, a, line, alpha)) { g.pop(); return; }
        aaShape(0, 0, w, h, stroke, Col.alpha(line, alpha));
        // The knob ring fades out as a rises while the accent fill fades in. Near-zero layers are
        // skipped.
        if (a < 0.98f) aaShape(kx, inset, kd, kd, stroke, Col.alpha(Col.withA(line, Math.round(255f * (1f - a))), alpha));
        if (a > 0.02f) aaShape(kx, inset, kd, kd, 0f, Col.alpha(Col.withA(t.accent, Math.round(255f * a)), alpha));
        g.pop();
    }

    // Found reflectively; null when no backend provides it (→ the procedural shape).
    private static MethodHandle tinted; // GfxTint.tinted(Gfx, sprite, x, y, w, h, u, v, texW, texH, color)
    private static boolean tintedLooked;

    private static void lookupTinted() {
        if (tintedLooked) return;
        // The lookup runs once per process. The result, including null, is kept for all Kits.
        tintedLooked = true;
        // 1) an instance method on Gfx
        try {
            tinted = MethodHandles.publicLookup()
                    .findVirtual(Gfx.class, "tinted", MethodType.methodType(
                            void.class, String.class, int.class, int.class, int.class, int.class,
                            int.class, int.class, int.class, int.class, int.class));
        } catch (ReflectiveOperationException ignored) {
            tinted = null;
        }
        // 2) a static helper in GfxTint, if that class is present
        if (tinted == null) {
            try {
                Class<?> c = Class.forName("com.solrerel.ui.gui.GfxTint");
                tinted = MethodHandles.publicLookup()
                        .findStatic(c, "tinted", MethodType.methodType(void.class,
                                Gfx.class, String.class, int.class, int.class, int.class,
                                int.class, int.class, int.class, int.class, int.class, int.class));
            } catch (ReflectiveOperationException | LinkageError ignored) {
                tinted = null;
            }
        }
    }

    /** Integer display factor for crisp 1:1 atlas blits, or 0 when the device scale
     *  is not an integer in 1..4 or text snaps down. */
    private int crispScale() {
        // Example: ds 2.0 gives 2. ds 1.5, or any ds above 4, gives 0.
        float ds = deviceScale;
        int s = Math.round(ds);
        return (!snapDown && s >= 1 && s <= 4 && Math.abs(ds - s) <= 0.001f) ? s : 0;
    }

    /**
     * Filled circle from the {@code circles} atlas, tinted via the backend's
     * {@code tinted()}. Returns false where unavailable, so the caller falls back to
     * rrect/ring. The fill is inset one virtual pixel and the border ring drawn
     * over it.
     */
    private boolean circle(int x, int y, int d, int fill, int border) {
        // In diagnostics mode this reports success without drawing, so the fallback shapes are not
        // drawn either.
        if (debugNoImages) return true;
        lookupTinted();
        int s = crispScale();
        if (tinted == null || s == 0) return false;
        boolean hasBorder = (border >>> 24) != 0;
        int dd = d * s;
        int inner = hasBorder ? dd - 2 * s : dd;
        // the atlas covers device diameters 2..64
        if (dd > CircleAtlas.MAX || inner < CircleAtlas.MIN) return false;
        int[] outer = CircleAtlas.ROWS[dd - CircleAtlas.MIN];
        int ringX = outer[2 + s];
        // A negative ring column means the atlas has no ring at this scale for this diameter.
        if (hasBorder && ringX < 0) return false;
        int[] in = CircleAtlas.ROWS[inner - CircleAtlas.MIN];
        g.push(); g.translate(x, y); g.scale(1f / s);
        try {
            int off = hasBorder ? s : 0; // fill inset one VIRTUAL px = s device px
            if ((fill >>> 24) != 0) {
                tinted.invoke(g, "circles", off, off, inner, inner,
                        in[2], in[1], CircleAtlas.WIDTH, CircleAtlas.HEIGHT, fill);
            }
            if (hasBorder) {
                tinted.invoke(g, "circles", 0, 0, dd, dd,
                        ringX, outer[1], CircleAtlas.WIDTH, CircleAtlas.HEIGHT, border);
            }
            return true;
        } catch (Throwable t) { // first incompatible blit → stop trying
            tinted = null;
            return false;
        } finally {
            g.pop();
        }
    }

    /**
     * The toggle from the {@code toggles} atlas: rail, fading knob ring and accent
     * knob fill. Returns false where the caller's procedural path applies instead
     * (no tint support, no crisp scale or snapped origin, or a stroke/size the atlas
     * doesn't have).
     */
    private boolean toggleFromAtlas(int w, int h, int stroke, int inset, int kd,
                                    int kx, float a, int line, float alpha) {
        if (debugNoImages) return true; // diagnostics: simulate the atlas having drawn
        lookupTinted();
        if (tinted == null || inset != stroke * 2 || kd != h - stroke * 4) return false;
        if (crispScale() == 0 && !snapOrigin) return false;
        int[] row = ToggleAtlas.row(h, stroke);
        // The atlas row covers rails whose width exceeds 2h-1 by 0..2 device px. Example: ds 2
        // gives w 40 and h 20, so dw is 1 and the rail column is row[4].
        int dw = w - (2 * h - 1); // extra rail width beyond the atlas's base length
        if (row == null || dw < 0 || dw > 2) return false;
        try {
            int ry = row[2];
            // rail
            tinted.invoke(g, "toggles", 0, 0, w, h, row[3 + dw], ry,
                    ToggleAtlas.WIDTH, ToggleAtlas.HEIGHT,
                    Col.alpha(line, alpha));
            int c;
            if (a < 0.98f) { // knob ring, fading out as the toggle turns on
                c = Col.alpha(Col.withA(line, Math.round(255f * (1f - a))), alpha);
                if ((c >>> 24) != 0) tinted.invoke(g, "toggles", kx, inset, kd, kd,
                        row[6], ry, ToggleAtlas.WIDTH, ToggleAtlas.HEIGHT, c);
            }
            if (a > 0.02f) { // accent knob fill
                c = Col.alpha(Col.withA(t.accent, Math.round(255f * a)), alpha);
                if ((c >>> 24) != 0) tinted.invoke(g, "toggles", kx, inset, kd, kd,
                        row[7], ry, ToggleAtlas.WIDTH, ToggleAtlas.HEIGHT, c);
            }
            return true;
        } catch (Throwable t) {
            tinted = null;
            return false;
        }
    }

    // ---- anti-aliased primitives ----------------------------------------------
    // One supersampled coverage mask per shape, cached as [x0,x1,y0,y1,alpha] rects.
    // aaShape() blits it, scaled by the colour's alpha.
    private static final Map<Long, int[]> AA_CACHE = new HashMap<>();

    private void aaShape(int x, int y, int w, int h, float stroke, int color) {
        if (w <= 0 || h <= 0 || (color >>> 24) == 0) return;
        int[] spans = aaSpans(w, h, stroke);
        int ca = color >>> 24;
        int solid = Col.withA(color, ca);       // interior coverage == 1
        // Example: colour alpha 200 gives an edge-band alpha of 117.
        int half = Col.withA(color, 150 * ca / 255); // edge band (~0.6 coverage)
        for (int i = 0; i < spans.length; i += 5) {
            if (spans[i + 4] > 0) {
                g.fill(x + spans[i], y + spans[i + 2], x + spans[i + 1], y + spans[i + 3],
                        spans[i + 4] == 255 ? solid : half);
            }
        }
    }

    private static int[] aaSpans(int w, int h, float stroke) {
        // Packs w and h into 20-bit fields and the stroke in 1/16 px. Example: stroke 2 stores 32.
        long key = ((long) w << 40) | ((long) h << 20) | Math.round(stroke * 16f);
        int[] cached = AA_CACHE.get(key);
        if (cached != null) return cached;
        // SDF of a horizontal capsule (radius h/2); stroke<=0 → fill. 4x4 coverage
        // snaps to three bands (0, 150, 255) at thresholds 64/191.
        float r = h / 2f, cx = w / 2f, half = Math.max(0, cx - r);
        ArrayList<int[]> out = new ArrayList<>();
        for (int py = 0; py < h; py++) {
            int runStart = -1, runA = -1;
            // The extra column at px == w flushes the last run of the row.
            for (int px = 0; px <= w; px++) {
                int al = 0;
                if (px < w) {
                    float cov = 0f;
                    for (int sy = 0; sy < 4; sy++) for (int sx = 0; sx < 4; sx++) {
                        float fx = px + (sx + 0.5f) / 4f, fy = py + (sy + 0.5f) / 4f;
                        float dx = Math.max(Math.abs(fx - cx) - half, 0f), dy = fy - r;
                        float d = (float) Math.sqrt(dx * dx + dy * dy) - r; // <= 0 inside
                        boolean in = stroke <= 0f ? d <= 0f : (d <= 0f && d > -stroke);
                        if (in) cov += 1f / 16f;
                    }
                    al = Math.round(cov * 255f);
                    // With 16 samples, 4..12 covered samples map to 150, 13 or more to 255, and 3
                    // or fewer to 0.
                    al = al < 64 ? 0 : al > 191 ? 255 : 150; // snap to 3 bands
                }
                if (al != runA) {
                    if (runA > 0) out.add(new int[]{runStart, px, py, runA});
                    runStart = px; runA = al;
                }
            }
        }
        // vertical merge of identical runs into rects (capsule rows are mostly equal)
        ArrayList<int[]> merged = new ArrayList<>();
        HashMap<Long, int[]> open = new HashMap<>();
        int row = -1;
        HashMap<Long, int[]> next = new HashMap<>();
        for (int i = 0; i <= out.size(); i++) {
            int[] run = i < out.size() ? out.get(i) : null;
            if (run == null || run[2] != row) { // row changed → close finished runs
                for (Map.Entry<Long, int[]> e : open.entrySet()) {
                    if (!next.containsKey(e.getKey())) merged.add(e.getValue());
                }
                open = next; next = new HashMap<>();
                if (run == null) break;
                // A gap in rows closes every open rect, so merged rects never span missing rows.
                if (run[2] != row + 1) { merged.addAll(open.values()); open.clear(); }
                row = run[2];
            }
            // Runs are merged only when x0, x1 and the alpha band all match the run from the
            // previous row.
            long k = ((long) run[0] << 32) | ((long) run[1] << 8) | run[3];
            int[] m = open.get(k);
            if (m != null) { m[3] = row + 1; } else { m = new int[]{run[0], run[1], row, row + 1, run[3]}; }
            next.put(k, m);
        }
        merged.addAll(open.values());
        int[] flat = new int[merged.size() * 5];
        for (int i = 0; i < merged.size(); i++) System.arraycopy(merged.get(i), 0, flat, i * 5, 5);
        AA_CACHE.put(key, flat);
        return flat;
    }

    /** A 3px slider: track, fill up to the grip and the grip; hover adds a halo
     *  around the grip. Returns the knob x. @param live if the slider is editable;
     *  disabled sliders render faded. */
    public int slider(int x, int y, int w, float frac, int color, boolean hover, boolean live) {
        // frac is clamped to 0..1, so the 6px grip always stays inside the track.
        frac = Math.max(0, Math.min(1, frac));
        float alpha = live ? 1f : 0.35f;
        rrect(x, y, w, 3, 1, hover ? Col.lift(trackOff(), t.card, 0.12f) : trackOff());
        // Example: w 100 and frac 0.5 put the grip at x+47.
        int kx = x + Math.round((w - 6) * frac);
        // the fill runs to the middle of the grip
        rrect(x, y, kx - x + 3, 3, 1, Col.alpha(color, alpha));
        if (hover && live) rrect(kx - 2, y - 4, 10, 11, 4, Col.withA(color, 70));
        // grip: white on hover, text colour toward white otherwise, faint when disabled
        rrect(kx, y - 2, 6, 7, 2, live ? (hover ? 0xFFFFFFFF : Col.mix(t.text, 0xFFFFFFFF, 0.3f)) : t.faint);
        return kx;
    }

    /** Button face styles. */
    public enum ButtonKind { PRIMARY, SECONDARY, GHOST, DANGER }

    /** Button: label + optional leading 9x9 icon on a themed face; disabled buttons
     *  render faded. */
    public void button(int x, int y, int w, int h, String label, String icon, float hover, ButtonKind kind, boolean enabled) {
        int fill, border, fg;
        switch (kind) {
            case PRIMARY -> {
                fill = Col.mix(t.accent, Col.lift(t.accent, t.window, 0.15f), hover);
                border = 0;
                // text colour chosen for contrast against the accent
                fg = Col.onColor(t.accent);
            }
            case GHOST -> {
                fill = Col.withA(Col.lift(t.card, t.card, 0.5f), Math.round(40 * hover));
                border = 0;
                fg = Col.mix(t.muted, t.text, hover);
            }
            case DANGER -> {
                int red = 0xFFE5484D;
                fill = Col.withA(red, Math.round(40 + 50 * hover));
                border = Col.withA(red, 110);
                fg = Col.mix(red, Col.lift(red, t.window, 0.3f), 0.5f);
            }
            default -> {
                fill = Col.mix(t.card, t.cardHover, 0.5f + 0.5f * hover);
                border = Col.mix(t.border, t.accent, hover * 0.6f);
                fg = t.text;
            }
        }
        if (!enabled) {
            fill = Col.alpha(fill, 0.4f);
            border = Col.alpha(border, 0.4f);
            fg = t.faint;
        }
        panel(x, y, w, h, fill, border);
        int iconW = icon != null ? 13 : 0;
        // iconW is the 9px glyph plus a 4px gap. With an empty label the gap is dropped from the
        // centred width.
        int tw = (label.isEmpty() ? 0 : w(label)), cx = x + (w - (tw + iconW - (label.isEmpty() ? 4 : 0))) / 2, ty = y + (h - lh()) / 2;
        if (icon != null) glyph(icon, cx, y + (h - Glyphs.SIZE) / 2, fg);
        text(label, cx + iconW, ty, fg);
    }

    /** Measured width a {@link #button} needs for a label/icon pair (icon + gap + padding).
     *  Lets callers size a button to its content instead of a fixed width. */
    public int buttonWidth(String label, String icon) {
        // Horizontal padding totals 14, i.e. 7 px each side.
        return (label.isEmpty() ? 0 : w(label)) + (icon != null ? Glyphs.SIZE + (label.isEmpty() ? 0 : 4) : 0) + 14;
    }

    /** Small status chip (2px padding); {@code right} anchors the right edge. Returns width. */
    public int chip(String label, int x, int y, int color, boolean right) {
        // That gives 5px horizontal padding per side and 2px vertical padding per side.
        int w = w(label) + 10, h = lh() + 4;
        int cx = right ? x - w : x;
        rrect(cx, y, w, h, Math.min(t.radius + 1, h / 2), Col.withA(color, 40));
        text(label, cx + 5, y + (h - lh()) / 2, color);
        return w;
    }
}
