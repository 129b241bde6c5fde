package com.solrerel.ui.gui;

import com.solrerel.Solrerel;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Recoloured sprite blit. Reaches the GuiGraphics held by {@link Gfx} through reflection and
 * caches texture identifiers per file name.
 */
public final class GfxTint {

    private static final Map<String, Object> IDS = new HashMap<>();
    private static Field graphics;

    private GfxTint() {}

    @SuppressWarnings("unchecked")
    private static <T> T id(String file, Function<String, T> make) {
        // Unchecked cast: each file name must always be requested with the same result type, or a
        // ClassCastException surfaces at the caller.
        return (T) IDS.computeIfAbsent(file, make);
    }

    /** Blit a w*h region tinted by ARGB {@code color}; throws if Gfx holds no GuiGraphics field. */
    public static void tinted(Gfx gfx, String file, int x, int y, int w, int h, int u, int v,
                              int texW, int texH, int color)
            throws ReflectiveOperationException {
        if (graphics == null) {
            for (Field f : Gfx.class.getDeclaredFields()) {
                // Exact type match, so a field declared as a subtype is skipped; the first match
                // wins.
                if (f.getType() == net.minecraft.class_332.class) {
                    f.setAccessible(true);
                    graphics = f;
                    break;
                }
            }
            if (graphics == null) throw new NoSuchFieldException("GuiGraphics");
        }
        net.minecraft.class_332 g = (net.minecraft.class_332) graphics.get(gfx);
        net.minecraft.class_2960 id =
                id(file, key -> Solrerel.id("textures/gui/" + key + ".png"));
        g.method_25293(net.minecraft.class_10799.field_56883, id, x, y, u, v, w, h, w, h,
                texW, texH, color);
    }
}
