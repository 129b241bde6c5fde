package com.solrerel.tweak;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrerel.config.ConfigManager;
import com.solrerel.config.SolrerelConfig;
import com.solrerel.monitor.FrameMonitor;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The "60 FPS or below" motion-blur mode: on after 3 s at or below 60 FPS, not while FPS is high. */
class AutoBlurTest {

    @AfterEach
    void tearDown() {
        ConfigManager.load();
        FrameMonitor.reset();
    }

    /** Renders frames of {@code frameMs} and ticks Extras for {@code ms}. */
    private static void run(Minecraft mc, long frameMs, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(frameMs);
            FrameMonitor.onFrame();
            Extras.tick(mc);
        }
    }

    @Test
    void turnsOnOnlyAfterThreeSecondsAtLowFps() throws InterruptedException {
        Minecraft mc = Minecraft.getInstance();
        mc.leave();
        Extras.tick(mc); // outside a world the controller starts over, off
        mc.join(true);
        SolrerelConfig c = ConfigManager.get();
        c.motionBlurMode = 1;
        c.motionBlurAuto = true;
        run(mc, 2, 3_300); // about 300+ FPS
        assertFalse(Extras.motionBlurActive(c), "high FPS keeps the blur off");
        run(mc, 25, 2_000); // 40 FPS, not yet 3 s
        assertFalse(Extras.motionBlurActive(c));
        run(mc, 25, 2_500);
        assertTrue(Extras.motionBlurActive(c), "on after 3 s at or below 60 FPS");
        mc.leave();
    }
}
