// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

/** The game's drawing pipelines that the mod names. */
public final class RenderPipelines {

    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("gui_textured");

    private RenderPipelines() {}
}
