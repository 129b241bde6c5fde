// Stand-in for the host (Mod Menu API): written from the mod's calls, not the real library.
package com.terraformersmc.modmenu.api;

import net.minecraft.client.gui.screens.Screen;

/** Makes a mod's config screen; the parent is Mod Menu's screen. */
@FunctionalInterface
public interface ConfigScreenFactory<S extends Screen> {
    S create(Screen parent);
}
