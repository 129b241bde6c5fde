// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

/** A block with extra data and its own renderer (chest, sign, beacon). */
public class BlockEntity {

    private final BlockPos pos;

    public BlockEntity(BlockPos pos) {
        this.pos = pos;
    }

    public BlockPos getBlockPos() {
        return pos;
    }
}
