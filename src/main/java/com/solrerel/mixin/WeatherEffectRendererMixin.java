/*
 * Skips the whole rain and snow pass by cancelling render at its head while Extras.hideWeather
 * returns true.
 */
package com.solrerel.mixin;

import com.solrerel.tweak.Extras;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.WeatherEffectRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Draws no rain or snow while {@link Extras#hideWeather} says so. */
@Mixin(WeatherEffectRenderer.class)
public abstract class WeatherEffectRendererMixin {

    @Inject(method = "render", at = @At("HEAD"), cancellable = true, require = 0)
    private void solrerel$hideWeather(ClientLevel level, CallbackInfo ci) {
        // hideWeather takes no level, so the same answer applies to whichever ClientLevel is
        // passed in.
        if (Extras.hideWeather()) {
            ci.cancel();
        }
    }
}
