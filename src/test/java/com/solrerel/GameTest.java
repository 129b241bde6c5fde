package com.solrerel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's jobs run in the stand-in game through the loader and the console, as a user runs them. */
class GameTest {

    @TempDir
    Path dir;

    private static boolean has(String out, String text) {
        return out.contains(text);
    }

    @Test
    void startsFindsTheCrowdSmoothsItAndPutsSettingsBack() throws Exception {
        String out = new StandInGame(dir).config("{\"restoreDelay\": 5, \"restoreStep\": 1}").run(
                "join",
                "spawn zombie 500 20 64 20 3",
                "wait 2", "status",
                "wait 13", "status",
                "leave", "wait 0.2", "join", "status",
                "quit");
        assertTrue(has(out, "Solrerel ready (12 tweaks)"), out);
        assertTrue(has(out, "fps 3") || has(out, "fps 2"), "the crowd makes the game lag\n" + out);
        assertTrue(has(out, "Applied [Mob hiding, View distance, Entity distance"), out);
        assertTrue(has(out, "entities drawn 0 hidden 500"), "the crowd is hidden\n" + out);
        assertTrue(has(out, "renderDistance=9"), "the view distance is stepped down\n" + out);
        assertTrue(has(out, "Smoothed out") || has(out, "FPS 3"), out);
        // Leaving the world puts every option back.
        String afterLeave = out.substring(out.lastIndexOf("> status"));
        assertTrue(afterLeave.contains("renderDistance=12") && afterLeave.contains("renderClouds=FANCY"), afterLeave);
        assertTrue(Files.readString(dir.resolve("options.txt")).contains("renderDistance:12"));
    }

    @Test
    void commandsAndTheMenuKey() throws Exception {
        String out = new StandInGame(dir).run(
                "join",
                "/solrerel off", "wait 0.2", "status",
                "/solrerel scan", "wait 0.2", "status",
                "/solrerel on", "wait 0.2", "status",
                "/solrerel reload", "wait 0.2", "status",
                "/solrerel restore", "wait 0.2", "status",
                "/solrerel status", "wait 0.2", "status",
                "/solrerel bogus",
                "/solrerel", "wait 0.2", "status",
                "key 256", "status",
                "key 229", "wait 0.2", "status",
                "quit");
        for (String toast : new String[] {"hud: Solrerel off", "hud: Solrerel is off", "hud: Solrerel on",
                "hud: Config reloaded", "hud: Settings restored", "fps - idle"}) {
            assertTrue(has(out, toast), toast + "\n" + out);
        }
        assertTrue(has(out, "Unknown or incomplete command"), out);
        String[] screens = out.split("screen ");
        assertEquals("SolrerelScreen", screens[screens.length - 3].split("\\s")[0], "/solrerel opens the menu\n" + out);
        assertEquals("none", screens[screens.length - 2].split("\\s")[0], "Escape closes it\n" + out);
        assertEquals("SolrerelScreen", screens[screens.length - 1].split("\\s")[0], "the menu key opens it\n" + out);
    }

    @Test
    void renderSideChecks() throws Exception {
        String out = new StandInGame(dir).config("""
                {"hideNametags": true, "hideArmorStands": true, "weatherMode": 1, "heavyParticleMode": 1,
                 "alwaysLimitParticles": true, "particleLimitPercent": 30, "signDistance": 16,
                 "hideBeaconBeams": true, "alwaysCullEntities": true, "entityCullDistance": 32}
                """).run(
                "join",
                "spawn player 1 5 64 5 0", "spawn armor_stand 3 3 64 3 0", "spawn cow 2 50 64 0 0",
                "spawn cow 1 10 64 0 0",
                "blockentity sign 40 64 0", "blockentity sign 4 64 0", "blockentity beacon 3 64 3",
                "blockentity chest 6 64 0",
                "rain on", "particles smoke 100", "particles flame 100",
                "wait 0.3", "status", "quit");
        assertTrue(has(out, "entities drawn 2 hidden 5"), "the player and the near cow are drawn\n" + out);
        assertTrue(has(out, "name tags 0"), out);
        assertTrue(has(out, "block entities 2"), "the near sign and the chest\n" + out);
        assertTrue(has(out, "particles 70"), "smoke dropped, 30% of the flames thinned\n" + out);
        assertTrue(has(out, "weather not drawn"), out);
        assertFalse(has(out, "ERROR"), out);
    }
}
