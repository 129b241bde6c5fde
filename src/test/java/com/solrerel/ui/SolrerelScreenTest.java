package com.solrerel.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrerel.config.ConfigManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Deep links on the settings screen: queued before init, applied once the screen is shown. */
class SolrerelScreenTest {

    @AfterEach
    void tearDown() {
        Minecraft.getInstance().gui.setScreen(null);
        ConfigManager.load();
    }

    @Test
    void deepLinksWaitForInitThenNavigate() {
        Minecraft mc = Minecraft.getInstance();
        SolrerelScreen screen = new SolrerelScreen(null);
        screen.openModule("Clouds");
        mc.gui.setScreen(screen);
        mc.frame();
        assertTrue(mc.gameRenderer.screenText().contains("Hide clouds"),
                String.join(" | ", mc.gameRenderer.screenText()));

        screen.showOverview();
        mc.frame();
        assertTrue(!mc.gameRenderer.screenText().contains("Hide clouds"), "the overview replaces the module page");

        // Escape saves and returns to the parent screen (none here).
        screen.keyPressed(new KeyEvent(256, 0, 0));
        assertEquals(null, mc.gui.screen());
    }
}
