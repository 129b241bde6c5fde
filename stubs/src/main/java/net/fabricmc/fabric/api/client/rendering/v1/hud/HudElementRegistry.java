// Stand-in for the host (Fabric API): written from the mod's calls, not the real library.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** The HUD elements in drawing order; the client draws them every frame. */
public final class HudElementRegistry {

    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {}

    public static void addLast(Identifier id, HudElement element) {
        ELEMENTS.put(id, element);
    }

    public static Map<Identifier, HudElement> elements() {
        return ELEMENTS;
    }
}
