package com.solrerel.blur;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.solrerel.Solrerel;
import com.solrerel.config.ConfigManager;
import com.solrerel.config.SolrerelConfig;
import com.solrerel.tweak.Extras;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

/**
 * Screen-space motion blur. Each frame's view-projection matrix comes in through
 * {@link #onFrame}; {@link #render} then runs the {@code solrerel:motion_blur} post effect, which
 * reprojects every pixel into the previous frame to find how far it moved and smears along that.
 * Matrices are 16 floats in column-major order, as JOML writes them.
 */
public final class MotionBlur {

    /** The post effect, {@code assets/solrerel/post_effect/motion_blur.json}. */
    public static final Identifier SHADER = Solrerel.id("motion_blur");

    private static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    /** Scratch space, reused every frame; everything here runs on the render thread. */
    private static final float[] TMP = new float[16];
    private static final float[] INVERSE = new float[16];
    private static final float[] REPROJ = new float[16];
    private static final Matrix4f MATRIX = new Matrix4f();

    private static final float[] CURRENT = new float[16];
    private static final float[] PREVIOUS = new float[16];
    private static boolean hasCurrent;
    private static boolean hasPrevious;
    private static boolean hasFrameTime;
    private static long lastFrameNanos;
    /** Time between the last two {@link #onFrame} calls; 0 until two frames were seen. */
    private static long frameNanos;

    private MotionBlur() {}

    /** {@code out = a · b} for column-major 4x4 matrices; out may be a or b. */
    public static void mul(float[] out, float[] a, float[] b) {
        // Element (row r, column c) sits at index c * 4 + r.
        for (int c = 0; c < 4; c++) {
            for (int r = 0; r < 4; r++) {
                float sum = 0f;
                for (int k = 0; k < 4; k++) sum += a[k * 4 + r] * b[c * 4 + k];
                TMP[c * 4 + r] = sum;
            }
        }
        System.arraycopy(TMP, 0, out, 0, 16);
    }

    /** Records this frame's view-projection; the one before it becomes the previous frame. */
    public static void onFrame(float[] viewProj) {
        long now = System.nanoTime();
        frameNanos = hasFrameTime ? now - lastFrameNanos : 0L;
        lastFrameNanos = now;
        hasFrameTime = true;
        if (hasCurrent) {
            System.arraycopy(CURRENT, 0, PREVIOUS, 0, 16);
            hasPrevious = true;
        }
        System.arraycopy(viewProj, 0, CURRENT, 0, 16);
        hasCurrent = true;
    }

    /** Runs the blur over {@code target} when it is active and a previous frame is known. */
    public static void render(RenderTarget target) {
        SolrerelConfig c = ConfigManager.get();
        if (!hasPrevious || !Extras.motionBlurActive(c)) return;
        // Null when the effect could not be loaded, e.g. a resource pack broke the shader.
        PostChain chain = Minecraft.getInstance().getShaderManager().getPostChain(SHADER);
        if (chain == null) return;

        chain.setUniform("ReprojMat", c.motionBlurCamera ? reprojection() : IDENTITY);
        chain.setUniform("ObjectBlur", c.motionBlurObjects ? 1f : 0f);
        // The shutter is the share of the frame time the virtual exposure lasts.
        chain.setUniform("BlurScale", c.motionBlurIntensity / 100f * (c.motionBlurShutter / 100f));
        chain.setUniform("Taps", (float) c.motionBlurTaps);
        chain.setUniform("FrameBlend", frameBlend(c));
        chain.process(target);
    }

    /** Forgets both frames, so blurring starts over once two new frames have been seen. */
    public static void reset() {
        hasCurrent = false;
        hasPrevious = false;
        hasFrameTime = false;
        frameNanos = 0L;
    }

    /** previous · inverse(current): clip space of this frame to clip space of the last one. */
    private static float[] reprojection() {
        MATRIX.set(CURRENT);
        MATRIX.invert().get(INVERSE);
        mul(REPROJ, PREVIOUS, INVERSE);
        return REPROJ;
    }

    /**
     * How much of the previous output is blended in: the temporal strength while the frame rate
     * is below the cap (0 = no cap), otherwise nothing.
     */
    private static float frameBlend(SolrerelConfig c) {
        if (!c.motionBlurTemporal) return 0f;
        double fps = frameNanos > 0 ? 1e9 / frameNanos : Double.POSITIVE_INFINITY;
        boolean underCap = c.motionBlurMaxFps == 0 || fps < c.motionBlurMaxFps;
        return underCap ? c.motionBlurTemporalStrength / 100f : 0f;
    }
}
