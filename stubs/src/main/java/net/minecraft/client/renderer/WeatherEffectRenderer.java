// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client.renderer;

import net.minecraft.client.multiplayer.ClientLevel;

/** Draws rain and snow while it rains. */
public class WeatherEffectRenderer {

    private boolean drawn;

    public void render(ClientLevel level) {
        drawn = true;
    }

    /** Whether weather was drawn since the last call, and clears it. */
    public boolean takeDrawn() {
        boolean d = drawn;
        drawn = false;
        return d;
    }
}
