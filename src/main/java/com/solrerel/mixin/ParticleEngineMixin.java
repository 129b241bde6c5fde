package com.solrerel.mixin;

import com.llamalad7.mixinextras.sugar.Local;
import com.solrerel.tweak.Extras;
import com.solrerel.tweak.ParticleThinner;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks the vanilla particle engine for particle thinning. Everything is reached
 * by injection only — no {@code shadow} members, no redirects.
 *
 * <p>Every injection is {@code require = 0} so a missing target only disables that
 * one behavior instead of crashing the game at boot.</p>
 */
@Mixin(ParticleEngine.class)
public abstract class ParticleEngineMixin {

    /** Drops the particle before it is added while thinning is active. */
    @Inject(method = "add(Lnet/minecraft/client/particle/Particle;)V",
            at = @At("HEAD"), cancellable = true, require = 0)
    private void solrerel$thinParticles(Particle particle, CallbackInfo ci) {
        // Cancelling at HEAD keeps the particle out of the engine entirely. Because ||
        // short-circuits, the thinner is asked only when dropHeavy() is false.
        if (Extras.dropHeavy() || ParticleThinner.INSTANCE.shouldDrop()) {
            ci.cancel();
        }
    }

    /** Passes the options of the particle being created to {@link Extras}. */
    @Inject(method = "createParticle", at = @At("HEAD"), require = 0)
    private void solrerel$beginCreate(CallbackInfoReturnable<Particle> cir,
            @Local(argsOnly = true) ParticleOptions options) {
        // This opens a window that endCreate closes. It is injected independently under require =
        // 0, so either half can apply without the other.
        Extras.beginCreate(options);
    }

    /**
     * This runs before each normal return of createParticle, whether or not a particle was
     * produced.
     */
    @Inject(method = "createParticle", at = @At("RETURN"), require = 0)
    private void solrerel$endCreate(CallbackInfoReturnable<Particle> cir) {
        Extras.endCreate();
    }

}
