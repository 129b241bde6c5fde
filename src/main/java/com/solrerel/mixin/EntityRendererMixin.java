/*
 * Forces shouldShowName to false for every entity while both the mod's enabled switch and its
 * hideNametags option are on; with either one off, the vanilla decision stands.
 */
package com.solrerel.mixin;

import com.solrerel.config.ConfigManager;
import com.solrerel.config.SolrerelConfig;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Hides name tags while {@link SolrerelConfig#hideNametags} is on. */
@Mixin(EntityRenderer.class)
public abstract class EntityRendererMixin {

    @Inject(method = "shouldShowName", at = @At("HEAD"), cancellable = true, require = 0)
    private void solrerel$hideNametag(Entity entity, double distanceToCameraSq, CallbackInfoReturnable<Boolean> cir) {
        // The config is fetched on every call rather than cached here, so a changed option is
        // picked up on the next name check.
        SolrerelConfig cfg = ConfigManager.get();
        if (cfg.enabled && cfg.hideNametags) {
            cir.setReturnValue(false);
        }
    }
}
