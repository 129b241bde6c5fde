// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.Identifier;

/**
 * A post-processing effect over a render target. Without a GPU it runs nothing; it keeps the
 * uniforms and the target it was last given.
 */
public class PostChain {

    private final Identifier id;
    private final Map<String, float[]> uniforms = new TreeMap<>();
    private RenderTarget lastTarget;

    public PostChain(Identifier id) {
        this.id = id;
    }

    public void setUniform(String name, float... values) {
        uniforms.put(name, values.clone());
    }

    public void process(RenderTarget target) {
        lastTarget = target;
    }

    public Identifier id() {
        return id;
    }

    /** The values last set for a uniform, or null. */
    public float[] uniform(String name) {
        return uniforms.get(name);
    }

    /** Every uniform set, by name, with its last values. */
    public Map<String, float[]> uniforms() {
        return uniforms;
    }

    /** The target of the last run, or null before the first. */
    public RenderTarget lastTarget() {
        return lastTarget;
    }
}
