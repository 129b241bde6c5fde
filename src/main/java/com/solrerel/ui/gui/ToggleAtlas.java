/*
 * Maps a toggle's pixel height and stroke width to one fixed row of sprite-sheet geometry, looked
 * up through row(). The table is read-only static data, and callers get null for any pair it does
 * not hold.
 */
package com.solrerel.ui.gui;

/**
 * Pixel geometry for the toggle sprite sheet (357x1276).
 */
final class ToggleAtlas {

    static final int WIDTH = 357;
    /**
     * Each row's third value is the previous row's third value plus that previous row's height
     * plus one (0 + 8 + 1 = 9, then 9 + 9 + 1 = 19), so the last row gives 1227 + 48 = 1275, one
     * less than this height.
     */
    static final int HEIGHT = 1276;

    /** Geometry rows; column 0 is the height and column 1 the stroke, the rest are sheet coordinates. */
    static final int[][] ROWS = {
        { 8,    1,    0,   0,  16,  33,  51,  56  },
        { 9,    1,    9,   0,  18,  37,  57,  63  },
        { 10,   1,   19,   0,  20,  41,  63,  70  },
        { 11,   1,   30,   0,  22,  45,  69,  77  },
        { 12,   1,   42,   0,  24,  49,  75,  84  },
        { 13,   1,   55,   0,  26,  53,  81,  91  },
        { 14,   1,   69,   0,  28,  57,  87,  98  },
        { 15,   1,   84,   0,  30,  61,  93,  105 },
        { 16,   1,  100,   0,  32,  65,  99,  112 },
        { 17,   1,  117,   0,  34,  69,  105, 119 },
        { 17,   2,  135,   0,  34,  69,  105, 115 },
        { 18,   2,  153,   0,  36,  73,  111, 122 },
        { 19,   2,  172,   0,  38,  77,  117, 129 },
        { 20,   2,  192,   0,  40,  81,  123, 136 },
        { 21,   2,  213,   0,  42,  85,  129, 143 },
        { 22,   2,  235,   0,  44,  89,  135, 150 },
        { 23,   2,  258,   0,  46,  93,  141, 157 },
        { 24,   2,  282,   0,  48,  97,  147, 164 },
        { 25,   2,  307,   0,  50, 101,  153, 171 },
        { 26,   2,  333,   0,  52, 105,  159, 178 },
        { 27,   2,  360,   0,  54, 109,  165, 185 },
        { 28,   2,  388,   0,  56, 113,  171, 192 },
        { 28,   3,  417,   0,  56, 113,  171, 188 },
        { 29,   3,  446,   0,  58, 117,  177, 195 },
        { 30,   3,  476,   0,  60, 121,  183, 202 },
        { 31,   3,  507,   0,  62, 125,  189, 209 },
        { 32,   3,  539,   0,  64, 129,  195, 216 },
        { 33,   3,  572,   0,  66, 133,  201, 223 },
        { 34,   3,  606,   0,  68, 137,  207, 230 },
        { 35,   3,  641,   0,  70, 141,  213, 237 },
        { 36,   3,  677,   0,  72, 145,  219, 244 },
        { 37,   3,  714,   0,  74, 149,  225, 251 },
        { 38,   3,  752,   0,  76, 153,  231, 258 },
        { 39,   3,  791,   0,  78, 157,  237, 265 },
        { 39,   4,  831,   0,  78, 157,  237, 261 },
        { 40,   4,  871,   0,  80, 161,  243, 268 },
        { 41,   4,  912,   0,  82, 165,  249, 275 },
        { 42,   4,  954,   0,  84, 169,  255, 282 },
        { 43,   4,  997,   0,  86, 173,  261, 289 },
        { 44,   4, 1041,   0,  88, 177,  267, 296 },
        { 45,   4, 1086,   0,  90, 181,  273, 303 },
        { 46,   4, 1132,   0,  92, 185,  279, 310 },
        { 47,   4, 1179,   0,  94, 189,  285, 317 },
        { 48,   4, 1227,   0,  96, 193,  291, 324 }
    };

    private ToggleAtlas() {
    }

    /**
     * The geometry row for an exact (height, stroke) pair, or {@code null} if there is none.
     */
    static int[] row(int height, int stroke) {
        // Linear scan of the 44 rows in table order; the first row matching both values wins.
        for (int[] row : ROWS) {
            // Height alone is not unique: heights 17, 28 and 39 each appear with two stroke
            // widths, so both columns must match.
            if (row[0] == height && row[1] == stroke) {
                // The table's own array is returned, so writing into it changes every later
                // lookup.
                return row;
            }
        }
        // Pairs outside the table, such as height 17 with stroke 3 or any height below 8, give
        // null, which callers must handle.
        return null;
    }
}
