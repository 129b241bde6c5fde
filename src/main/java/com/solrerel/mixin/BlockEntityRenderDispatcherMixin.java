/*
 * Cancels a block entity's render call before any of its drawing starts whenever
 * Extras.skipBlockEntity answers true for it; for every other block entity the vanilla render runs
 * unchanged.
 */
package com.solrerel.mixin;

import com.solrerel.tweak.Extras;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skips the block entities that {@link Extras#skipBlockEntity} picks. */
@Mixin(BlockEntityRenderDispatcher.class)
public abstract class BlockEntityRenderDispatcherMixin {

    /**
     * require = 0 keeps the game starting if no render method matches this signature, and
     * cancellable = true is what lets ci.cancel end the call.
     */
    @Inject(method = "render", at = @At("HEAD"), cancellable = true, require = 0)
    private void solrerel$skip(BlockEntity blockEntity, float partialTick, CallbackInfo ci) {
        if (Extras.skipBlockEntity(blockEntity)) {
            ci.cancel();
        }
    }
}
