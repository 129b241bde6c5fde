// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;

/** A texture the texture manager holds. */
public abstract class AbstractTexture {

    /** The pixels, or null once released. */
    public abstract BufferedImage pixels();

    public void close() {}
}
