// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package com.mojang.blaze3d.pipeline;

/** A named way of drawing; the stand-in has no GPU and only tells pipelines apart by name. */
public record RenderPipeline(String name) {
}
