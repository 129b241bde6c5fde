// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client.gui;

/** The in-game HUD, which F1 hides. */
public class Hud {

    private boolean hidden;

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
