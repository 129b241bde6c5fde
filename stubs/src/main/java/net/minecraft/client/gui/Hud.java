// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client.gui;

/** The in-game HUD; the stand-in has no F1 key, so it is never hidden. */
public class Hud {

    public boolean isHidden() {
        return false;
    }
}
