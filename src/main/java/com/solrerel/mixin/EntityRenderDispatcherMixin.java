/*
 * Makes the dispatcher's shouldRender answer false for any entity that EntityHider.shouldHide
 * picks, so it is culled before drawing; for all other entities the vanilla check decides as
 * usual.
 */
package com.solrerel.mixin;

import com.solrerel.tweak.EntityHider;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Culls the entities that {@link EntityHider#shouldHide} picks. */
@Mixin(EntityRenderDispatcher.class)
public abstract class EntityRenderDispatcherMixin {

    @Inject(method = "shouldRender", at = @At("HEAD"), cancellable = true, require = 0)
    private void solrerel$hide(Entity entity, double camX, double camY, double camZ,
            CallbackInfoReturnable<Boolean> cir) {
        // Setting the return value ends shouldRender at its head; when nothing is set, the
        // original body runs and gives its own answer.
        if (EntityHider.shouldHide(entity)) {
            cir.setReturnValue(false);
        }
    }
}
