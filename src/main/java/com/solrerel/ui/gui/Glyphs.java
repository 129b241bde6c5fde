package com.solrerel.ui.gui;

import java.util.List;

/**
 * The menu's 9x9 line glyphs, drawn tinted from one atlas ({@code textures/gui/glyphs.png}),
 * 8 cells per row.
 */
public final class Glyphs {
    private Glyphs() {}

    /** Atlas file name under {@code textures/gui/}, as {@link Gfx#tinted} takes it. */
    private static final String FILE = "glyphs";
    /** Cell side in pixels. */
    public static final int SIZE = 9;
    /** Cells per atlas row. */
    private static final int COLUMNS = 8;
    /** Atlas size in pixels: 8 columns by 4 rows of cells. */
    private static final int TEX_W = COLUMNS * SIZE;
    private static final int TEX_H = 4 * SIZE;

    /**
     * List position is the atlas cell, row by row, so inserting or reordering a name moves every
     * glyph after it.
     */
    private static final List<String> NAMES = List.of("back", "chevron", "search", "close", "check",
            "terminal", "folder", "palette", "brush", "layout", "type", "motion", "save", "restore", "copy",
            "trash", "upload", "download", "refresh", "gauge", "graph", "eye", "sliders");

    /** Atlas cell of a glyph name, or -1 when there is none. */
    private static int index(String name) {
        // List.of rejects a null lookup, so null is answered here.
        return name == null ? -1 : NAMES.indexOf(name);
    }

    /** Draws glyph {@code name} at (x,y) tinted {@code color}; an unknown name draws nothing. */
    public static void draw(Gfx g, String name, int x, int y, int color) {
        int i = index(name);
        if (i < 0) return;
        g.tinted(FILE, x, y, SIZE, SIZE, (i % COLUMNS) * SIZE, (i / COLUMNS) * SIZE, TEX_W, TEX_H, color);
    }
}
