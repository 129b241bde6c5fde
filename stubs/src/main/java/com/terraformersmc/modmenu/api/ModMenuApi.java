// Stand-in for the host (Mod Menu API): written from the mod's calls, not the real library.
package com.terraformersmc.modmenu.api;

/** The modmenu entrypoint of a mod. */
public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
