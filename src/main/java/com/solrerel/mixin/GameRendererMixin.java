/*
 * Ticks FrameMonitor at the head of each GameRenderer.render call and hands it the game's own FPS
 * figure; nothing is cancelled, so the frame is still drawn as usual.
 */
package com.solrerel.mixin;

import com.solrerel.monitor.FrameMonitor;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Feeds {@link FrameMonitor} on every rendered frame, with the game's own FPS counter. */
@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {

    /**
     * require = 0 keeps startup going if no render method with this signature exists; FrameMonitor
     * then simply gets no frames.
     */
    @Inject(method = "render", at = @At("HEAD"), require = 0)
    private void solrerel$onFrame(DeltaTracker deltaTracker, boolean renderLevel, CallbackInfo ci) {
        FrameMonitor.onFrame();
        FrameMonitor.setGameFps(Minecraft.getInstance().getFps());
    }
}
