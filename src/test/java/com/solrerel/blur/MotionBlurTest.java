/*
 * Tests the motion-blur pass: its 4×4 matrix product helper, the uniforms it writes to its post
 * chain, and when it runs at all. Each test resets the pass and sets the live config to blur on in
 * mode 1, not auto, 8 taps, shutter 15, intensity 45 and temporal strength 25, with no FPS cap. A
 * run feeds two view-projection frames to onFrame, then calls render on a small target. The chain
 * fetched from the shader manager then shows whether the pass ran (its lastTarget) and with which
 * uniform values.
 */
package com.solrerel.blur;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.solrerel.config.ConfigManager;
import com.solrerel.config.SolrerelConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;

import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MotionBlurTest {

    /**
     * Column-major 4×4 identity, the reprojection expected when the camera is still or camera blur
     * is off.
     */
    private static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    /** Rows [1 2 0 5] [0 1 0 0] [0 0 1 0] [0 0 0 1], column-major. */
    private static final float[] SHEAR = {1, 0, 0, 0, 2, 1, 0, 0, 0, 0, 1, 0, 5, 0, 0, 1};
    /**
     * With SHEAR this gives products that differ by operand order, so a swapped multiply fails the
     * test.
     */
    private static final float[] SCALE = {2, 0, 0, 0, 0, 3, 0, 0, 0, 0, 4, 0, 0, 0, 0, 1};

    private SolrerelConfig cfg;
    private RenderTarget target;

    @BeforeEach
    void setUp() {
        // Clears both stored frames, so frames from an earlier test never count as a previous
        // frame here.
        MotionBlur.reset();
        target = new RenderTarget(4, 4);
        // The live config object, so field changes in a test take effect without a reload.
        cfg = ConfigManager.get();
        cfg.enabled = true;
        cfg.motionBlurMode = 1;
        cfg.motionBlurAuto = false;
        cfg.motionBlurCamera = true;
        cfg.motionBlurObjects = true;
        cfg.motionBlurTaps = 8;
        cfg.motionBlurShutter = 15;
        cfg.motionBlurIntensity = 45;
        cfg.motionBlurTemporal = true;
        cfg.motionBlurTemporalStrength = 25;
        cfg.motionBlurMaxFps = 0;
    }

    /**
     * The chain the pass renders through; tests read its last target and uniforms after render.
     */
    private static PostChain chain() {
        return Minecraft.getInstance().getShaderManager().getPostChain(MotionBlur.SHADER);
    }

    /**
     * Only the yaw differs between frames, so two frames give a pure camera rotation to reproject.
     */
    private static Matrix4f viewProj(float yaw) {
        return new Matrix4f().perspective(1.2f, 16f / 9f, 0.05f, 512f).rotateY(yaw).translate(-3f, -64f, 7f);
    }

    /**
     * JOML writes the matrix into the array in column-major order, the layout the pass and its
     * uniforms use.
     */
    private static float[] array(Matrix4f m) {
        return m.get(new float[16]);
    }

    /** Two frames (pausing between them) and a render; returns the chain. */
    private PostChain twoFramesAndRender(long pauseMs) throws InterruptedException {
        // The pause between the two frames sets the frame time that the FPS cap in the pass is
        // tested against.
        MotionBlur.onFrame(array(viewProj(0f)));
        if (pauseMs > 0) Thread.sleep(pauseMs);
        MotionBlur.onFrame(array(viewProj(0.1f)));
        MotionBlur.render(target);
        return chain();
    }

    @Test
    void mulMatchesHandComputedProductInOrder() {
        float[] out = new float[16];
        // Expected SHEAR × SCALE: column 1 of SCALE is (0,3,0,0), so column 1 of the result is 3 ×
        // SHEAR's column 1, (6,3,0,0).
        MotionBlur.mul(out, SHEAR, SCALE);
        assertArrayEquals(new float[] {2, 0, 0, 0, 6, 3, 0, 0, 0, 0, 4, 0, 5, 0, 0, 1}, out);
        // Reversed order: SCALE × SHEAR's column 1 (2,1,0,0) gives (4,3,0,0), and its translation
        // (5,0,0,1) becomes (10,0,0,1).
        MotionBlur.mul(out, SCALE, SHEAR);
        assertArrayEquals(new float[] {2, 0, 0, 0, 4, 3, 0, 0, 0, 0, 4, 0, 10, 0, 0, 1}, out);

        // The result may overwrite either input.
        float[] a = SHEAR.clone();
        // The output array is also the first input, and the result still matches SHEAR × SCALE
        // above.
        MotionBlur.mul(a, a, SCALE);
        assertArrayEquals(new float[] {2, 0, 0, 0, 6, 3, 0, 0, 0, 0, 4, 0, 5, 0, 0, 1}, a);
    }

    @Test
    void reprojectsWithPreviousTimesInverseOfCurrent() throws InterruptedException {
        PostChain chain = twoFramesAndRender(0);
        // The pass ran on this target, so the uniforms read below come from this render.
        assertSame(target, chain.lastTarget());
        // JOML's mul multiplies on the right, so this is previous × inverse(current), mapping
        // current clip space back to the previous frame.
        float[] expected = array(viewProj(0f).mul(viewProj(0.1f).invert()));
        assertArrayEquals(expected, chain.uniform("ReprojMat"), 1e-4f);

        // A camera that did not move reprojects every pixel onto itself.
        MotionBlur.onFrame(array(viewProj(0.1f)));
        MotionBlur.render(target);
        // The third frame repeats the second, so the product is previous × its own inverse; the
        // tolerance absorbs float error from the inversion.
        assertArrayEquals(IDENTITY, chain.uniform("ReprojMat"), 1e-4f);
    }

    @Test
    void cameraBlurOffSendsIdentity() throws InterruptedException {
        cfg.motionBlurCamera = false;
        // Compared with no tolerance, so the camera-off path must send an exact identity.
        assertArrayEquals(IDENTITY, twoFramesAndRender(0).uniform("ReprojMat"));
    }

    @Test
    void scaleTapsAndObjectBlurFollowConfig() throws InterruptedException {
        cfg.motionBlurIntensity = 50;
        cfg.motionBlurShutter = 20;
        cfg.motionBlurTaps = 12;
        PostChain chain = twoFramesAndRender(0);
        // 0.1 equals 50% × 20%, intensity and shutter read as fractions; only this one pair of
        // settings is checked.
        assertEquals(0.1f, chain.uniform("BlurScale")[0], 1e-6f);
        assertEquals(12f, chain.uniform("Taps")[0]);
        assertEquals(1f, chain.uniform("ObjectBlur")[0]);

        cfg.motionBlurObjects = false;
        assertEquals(0f, twoFramesAndRender(0).uniform("ObjectBlur")[0]);
    }

    @Test
    void frameBlendOnlyWhenTemporalAndBelowFpsCap() throws InterruptedException {
        // No cap: always blends.
        assertEquals(0.25f, twoFramesAndRender(0).uniform("FrameBlend")[0], 1e-6f);
        // 20 ms frames run at 50 fps at most, under a 120 cap.
        cfg.motionBlurMaxFps = 120;
        MotionBlur.reset();
        // 0.25 is the temporal strength of 25 as a fraction. The reset starts the frame timing
        // over so only the two new frames count.
        assertEquals(0.25f, twoFramesAndRender(20).uniform("FrameBlend")[0], 1e-6f);
        // Back-to-back frames are far above a 1 fps cap.
        cfg.motionBlurMaxFps = 1;
        MotionBlur.reset();
        assertEquals(0f, twoFramesAndRender(0).uniform("FrameBlend")[0]);
        // Temporal off never blends.
        cfg.motionBlurMaxFps = 0;
        cfg.motionBlurTemporal = false;
        MotionBlur.reset();
        assertEquals(0f, twoFramesAndRender(0).uniform("FrameBlend")[0]);
    }

    @Test
    void nothingRunsWithoutPreviousFrameOrWhenInactive() throws InterruptedException {
        MotionBlur.onFrame(array(viewProj(0f)));
        MotionBlur.render(target);
        // A single frame gives no previous frame, so the pass skips and the chain's last target is
        // not this new target.
        assertNotSame(target, chain().lastTarget());

        cfg.motionBlurMode = 0;
        assertNotSame(target, twoFramesAndRender(0).lastTarget());
        cfg.motionBlurMode = 1;
        // Auto mode has not been switched on by any Extras tick here, so the pass stays off.
        cfg.motionBlurAuto = true;
        assertNotSame(target, twoFramesAndRender(0).lastTarget());
        cfg.motionBlurAuto = false;
        cfg.enabled = false;
        assertNotSame(target, twoFramesAndRender(0).lastTarget());
    }

    @Test
    void resetForgetsBothFrames() throws InterruptedException {
        twoFramesAndRender(0);
        MotionBlur.reset();
        // A new target, since the old one is already the chain's last target and could not show a
        // skipped render.
        RenderTarget fresh = new RenderTarget(4, 4);
        MotionBlur.onFrame(array(viewProj(0f)));
        MotionBlur.render(fresh);
        assertNotSame(fresh, chain().lastTarget());

        // With a second frame after the reset there is a previous frame again, so the pass runs.
        MotionBlur.onFrame(array(viewProj(0.1f)));
        MotionBlur.render(fresh);
        assertSame(fresh, chain().lastTarget());
    }
}
