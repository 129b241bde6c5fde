// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package com.mojang.blaze3d.pipeline;

/** A framebuffer; the stand-in has no GPU, so it only has a size. */
public class RenderTarget {

    public final int width;
    public final int height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
