// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

/** Draws block entities; counts those drawn this frame. */
public class BlockEntityRenderDispatcher {

    private int drawn;

    public void render(BlockEntity blockEntity, float partialTick) {
        drawn++;
    }

    /** How many were drawn since the last call, and starts counting again. */
    public int takeDrawn() {
        int n = drawn;
        drawn = 0;
        return n;
    }
}
