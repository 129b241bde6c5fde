package com.solrerel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The HUD and the settings screen in the stand-in game, driven through the console as a user does. */
class MenuTest {

    @TempDir
    Path dir;

    @Test
    void hudShowsTheBadgeTheGraphAndTheToast() throws Exception {
        String out = new StandInGame(dir).config("{\"showFpsCounter\": true, \"showPerformanceGraph\": true}").run(
                "join", "/solrerel status", "wait 0.3", "status", "screenshot " + dir.resolve("hud.png"), "wait 0.5",
                "quit");
        String hud = out.substring(out.indexOf("hud: "));
        assertTrue(hud.contains("| fps |") && hud.contains("FPS") && hud.contains("fps - idle"), out);
        assertTrue(Files.size(dir.resolve("hud.png")) > 0);
    }

    @Test
    void switchSearchPresetThemeAndKey() throws Exception {
        // The Lag Detection switch, then Escape saves the config.
        new StandInGame(dir.resolve("a")).run("join", "/solrerel", "wait 0.2", "click 356 88", "key 256", "quit");
        assertTrue(Files.readString(dir.resolve("a/config/solrerel.json")).contains("\"enabled\": false"));
        String out = new StandInGame(dir).run(
                "join", "/solrerel", "wait 0.2", "click 520 28", "type cloud", "wait 0.2", "status",
                "key 256", "/solrerel", "wait 0.2",
                "click 54 188", "wait 0.1", "click 218 227", "wait 0.1", // Presets, Low-end
                "click 60 173", "wait 0.1", "scroll 270 250 -30", "wait 0.5", // Customize, themes
                "click 185 284", "wait 0.1", "click 283 284", "wait 0.2", "status", // export, import
                "click 45 137", "wait 0.1", "click 574 83", "key 70", "wait 0.2", "status", // Help: rebind
                "key 256", "wait 0.1", "key 70", "wait 0.2", "status",
                "key 256", "modmenu", "wait 0.2", "key 256", "wait 0.1", "status",
                "quit");
        assertTrue(out.contains("| 2 results |"), out);
        String options = Files.readString(dir.resolve("options.txt"));
        assertTrue(options.contains("renderDistance:8") && options.contains("graphicsMode:FAST"), options);
        assertTrue(out.contains("Imported \"Solrerel 2\""), "the exported theme imports back\n" + out);
        assertTrue(out.contains("Menu key set to F"), out);
        assertTrue(options.contains("key_key.solrerel.open_menu:key.keyboard.70"), options);
        String[] screens = out.split("screen ");
        assertTrue(screens[screens.length - 2].startsWith("SolrerelScreen"), "the new key opens the menu\n" + out);
        assertTrue(screens[screens.length - 1].startsWith("ModsScreen"), "the menu closes back to Mod Menu\n" + out);
    }
}
