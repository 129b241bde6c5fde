// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

/** A beacon, which draws its beam. */
public class BeaconBlockEntity extends BlockEntity {
    public BeaconBlockEntity(BlockPos pos) {
        super(pos);
    }
}
