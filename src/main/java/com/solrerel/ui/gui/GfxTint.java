package com.solrerel.ui.gui;

import com.solrerel.Solrerel;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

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
                if (f.getType() == GuiGraphicsExtractor.class) {
                    f.setAccessible(true);
                    graphics = f;
                    break;
                }
            }
            if (graphics == null) throw new NoSuchFieldException("GuiGraphics");
        }
        GuiGraphicsExtractor g = (GuiGraphicsExtractor) graphics.get(gfx);
        Identifier id =
                id(file, key -> Solrerel.id("textures/gui/" + key + ".png"));
        g.blit(RenderPipelines.GUI_TEXTURED, id, x, y, u, v, w, h, w, h,
                texW, texH, color);
    }
}
