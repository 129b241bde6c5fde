package com.solrerel.mixin;

import com.llamalad7.mixinextras.sugar.Local;
import com.solrerel.blur.MotionBlur;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Per-frame driver for {@link MotionBlur}.
 * <p>
 * The projection and view matrices passed to the world render method are captured at its
 * start and combined into a view-projection matrix for {@link MotionBlur#onFrame}. When the
 * method returns, the blur is rendered onto the main framebuffer.
 */
@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin
{
    /**
     * Scratch buffers shared by every instance and reused each frame, so no arrays are allocated
     * per frame.
     */
    private static final float[] solrerel$PENDING_PROJ = new float[16];

    private static final float[] solrerel$PENDING_VIEW = new float[16];

    private static final float[] solrerel$VIEW_PROJ = new float[16];

    private static boolean solrerel$pending;

    /**
     * With require = 0, a missing target does not stop loading; pending then stays false and the
     * blur is never rendered.
     */
    @Inject(method = "renderLevel", at = @At("HEAD"), require = 0)
    private void solrerel$captureMatrices(
        CallbackInfo ci,
        @Local(argsOnly = true, ordinal = 0) Matrix4f proj,
        @Local(argsOnly = true, ordinal = 1) Matrix4f view)
    {
        // JOML writes each matrix into the array in column-major order.
        proj.get(solrerel$PENDING_PROJ);
        view.get(solrerel$PENDING_VIEW);
        MotionBlur.mul(solrerel$VIEW_PROJ, solrerel$PENDING_PROJ, solrerel$PENDING_VIEW);
        solrerel$pending = true;
        MotionBlur.onFrame(solrerel$VIEW_PROJ);
    }

    /**
     * Runs at the end of the world render method and applies the motion blur to the
     * main framebuffer, once per captured frame.
     */
    @Inject(method = "renderLevel", at = @At("RETURN"), require = 0)
    private void solrerel$applyMotionBlur(CallbackInfo ci)
    {
        if (solrerel$pending)
        {
            // Cleared first so each capture yields at most one render.
            solrerel$pending = false;
            MotionBlur.render(Minecraft.getInstance().getMainRenderTarget());
        }
    }
}
