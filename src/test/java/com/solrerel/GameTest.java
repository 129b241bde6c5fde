/*
 * End-to-end tests that drive StandInGame through its console and check the printed output and the
 * files it saves: lag detection after the join grace, hiding mobs and stepping options down,
 * putting options back on leave or quit, the commands and menu key, the HUD readouts, render-side
 * culling and the motion blur pass. Each test builds a fresh game in a temporary directory, often
 * with a JSON config override, and most assertions pass the whole output as their failure message
 * so a broken run can be read directly. Two small helpers search that output with plain text or
 * regex groups.
 */
package com.solrerel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's jobs run in the stand-in game through the loader and the console, as a user runs them. */
class GameTest {

    /**
     * A new directory per test, so options.txt and the config files are never shared between
     * tests.
     */
    @TempDir
    Path dir;

    private static boolean has(String out, String text) {
        return out.contains(text);
    }

    /** Group 1 of every match of {@code regex} in {@code out}, in order. */
    private static List<String> all(String regex, String out) {
        // Matches are kept in order, so get(0) is the first occurrence; a pattern that never
        // matches gives an empty list, and get(0) on it throws instead of failing an assertion.
        List<String> found = new ArrayList<>();
        Matcher m = Pattern.compile(regex).matcher(out);
        while (m.find()) found.add(m.group(1));
        return found;
    }

    @Test
    void startsFindsTheCrowdSmoothsItAndPutsSettingsBack() throws Exception {
        // A short restoreDelay with restoreStep 1 lets options come back within the script, and
        // 500 zombies make the lag the detector must find.
        String out = new StandInGame(dir).config("{\"restoreDelay\": 5, \"restoreStep\": 1}").run(
                "join",
                "spawn zombie 500 20 64 20 3",
                "wait 2", "status",
                "wait 13", "status",
                "leave", "wait 0.2", "join", "status",
                "quit");
        assertTrue(has(out, "Solrerel ready (12 tweaks)"), out);
        // One fps line per status: the first at two seconds in, while the crowd lags the game, the
        // second after the tweaks, which must be more than twice as high.
        List<String> fps = all("(?m)^fps (\\d+)", out);
        assertTrue(Integer.parseInt(fps.get(0)) * 2 < Integer.parseInt(fps.get(1)),
                "the crowd makes the game lag, and the fix lifts the frame rate\n" + out);
        // The Applied line must come after the echo of wait 13, so nothing was applied in the
        // first two seconds after joining.
        assertTrue(out.indexOf("Applied [Mob hiding, View distance, Entity distance") > out.indexOf("> wait 13"),
                "nothing is done in the grace after joining\n" + out);
        assertTrue(has(out, "entities drawn 0 hidden 500"), "the crowd is hidden\n" + out);
        assertTrue(has(out, "renderDistance=9"), "the view distance is stepped down\n" + out);
        // The percentage captured from the FPS before and after line is reused to check that the
        // toast quotes the same measured gain.
        String gain = all("FPS [\\d.]+ -> [\\d.]+ \\(([+\\d.]+)%\\)", out).get(0);
        assertTrue(has(out, "Smoothed out (" + gain + "% FPS)"), "the toast shows the measured gain\n" + out);
        // Leaving the world puts every option back.
        String afterLeave = out.substring(out.lastIndexOf("> status"));
        // Only the text after the last status, taken after rejoining, is checked, since earlier
        // dumps show the lowered values.
        assertTrue(afterLeave.contains("renderDistance=12") && afterLeave.contains("renderClouds=FANCY"), afterLeave);
        // The file on disk holds 12 as well, so the restore reached the saved options, not only
        // the live ones.
        assertTrue(Files.readString(dir.resolve("options.txt")).contains("renderDistance:12"));
    }

    @Test
    void noActionWhileTheCapLeavesNoRoomOrTheGameIsPaused() throws Exception {
        // A cap of 30 leaves no room above the threshold, so detection must stay silent; opening
        // the menu pauses the game while the cap is raised to 260.
        String out = new StandInGame(dir).run(
                "join", "option maxFps 30",
                "spawn zombie 600 20 64 20 3",
                "wait 12", // past the grace: the cap of 30 leaves no room above the threshold
                "/solrerel", "wait 0.2", "option maxFps 260", "wait 3", // the menu pauses the game
                "key 256", "wait 2", "quit");
        // Exactly one Applied line in all, and it must come after Escape closes the menu, so
        // neither the capped nor the paused stretch acted.
        assertEquals(1, all("(Applied \\[)", out).size(), out);
        assertTrue(out.indexOf("Applied [") > out.indexOf("> key 256"), "only once the game runs uncapped\n" + out);
    }

    @Test
    void stillLaggingWithTweaksOnRescansSilently() throws Exception {
        // Short cooldown and overlay durations let a second detection pass happen within the
        // script's waits.
        String out = new StandInGame(dir).config("{\"detectionCooldown\": 1, \"overlayDisplayDuration\": 1}").run(
                "join", "wait 0.2",
                "spawn zombie 500 20 64 20 3",
                "/solrerel scan", "wait 4",
                "spawn skeleton 600 -20 64 -20 3", // a second crowd: the game lags again
                "wait 6", "status", "quit");
        // Two Mob hiding passes, and all 1100 mobs hidden: the 500 zombies plus the 600 skeletons
        // from the second crowd.
        assertEquals(2, all("(Applied \\[Mob hiding)", out).size(), "a second pass hides the new crowd\n" + out);
        assertTrue(has(out, "entities drawn 0 hidden 1100"), out);
        // Only the first pass logs an FPS before and after line; the second, run with tweaks
        // already on, measures nothing.
        assertEquals(1, all("(FPS [\\d.]+ -> )", out).size(), "the second pass measures nothing\n" + out);
        // The last hud line is checked so that no Low FPS or Smoothing toast from the rescan is
        // still showing.
        String hud = out.substring(out.lastIndexOf("hud: "));
        assertFalse(hud.contains("Low FPS") || hud.contains("Smoothing"), "and shows no toast\n" + out);
    }

    @Test
    void closingTheGamePutsTheOptionsBack() throws Exception {
        // quit comes while the view distance is still lowered, so the file check below shows that
        // closing wrote the original values back.
        String out = new StandInGame(dir).run(
                "join", "wait 0.2", "spawn zombie 500 20 64 20 3", "/solrerel scan", "wait 1", "status", "quit");
        assertTrue(has(out, "renderDistance=9"), "a tweak is on when the game closes\n" + out);
        String options = Files.readString(dir.resolve("options.txt"));
        assertTrue(options.contains("renderDistance:12") && options.contains("renderClouds:FANCY"), options);
    }

    @Test
    void commandsAndTheMenuKey() throws Exception {
        // Each command is followed by a status so its toast lands in the output; the three presses
        // of key 229 check that repeats still open one screen.
        String out = new StandInGame(dir).run(
                "join",
                "/solrerel off", "wait 0.2", "status",
                "/solrerel scan", "wait 0.2", "status",
                "/solrerel on", "wait 0.2", "status",
                "/solrerel reload", "wait 0.2", "status",
                "/solrerel restore", "wait 0.2", "status",
                "/solrerel status", "wait 0.2", "status",
                "/solrerel", "wait 0.2", "status",
                "key 256", "status",
                "key 229", "key 229", "key 229", "wait 0.2", "status", // several presses, one screen
                "key 256", "status",
                "quit");
        for (String toast : new String[] {"hud: Solrerel off", "hud: Solrerel is off", "hud: Solrerel on",
                "hud: Config reloaded", "hud: Settings restored", "fps - idle"}) {
            assertTrue(has(out, toast), toast + "\n" + out);
        }
        // Only the last four screen readings are compared: after /solrerel, after Escape, after
        // the menu key presses and after the final Escape.
        List<String> screens = all("screen (\\w+)", out);
        assertEquals(List.of("SolrerelScreen", "none", "SolrerelScreen", "none"),
                screens.subList(screens.size() - 4, screens.size()),
                "/solrerel and the menu key open the menu, once; Escape closes it\n" + out);
    }

    @Test
    void hudShowsTheBadgeTheGraphAndTheToast() throws Exception {
        // The badge and graph are turned on and the first fps line serves as the reference for
        // both readouts.
        String out = new StandInGame(dir).config("{\"showFpsCounter\": true, \"showPerformanceGraph\": true}").run(
                "join", "wait 1.5", "/solrerel status", "wait 0.3", "status", "quit");
        int fps = Integer.parseInt(all("(?m)^fps (\\d+)", out).get(0));
        // Groups 1 and 2 are the two numbers the hud prints; each must lie within a fifth of the
        // reference, e.g. at 200 fps both must fall between 160 and 240.
        Matcher hud = Pattern.compile("hud: (\\d+) \\| fps \\| FPS \\| (\\d+) \\| \\d+ fps - idle").matcher(out);
        assertTrue(hud.find(), out);
        for (int i = 1; i <= 2; i++) {
            assertTrue(Math.abs(Integer.parseInt(hud.group(i)) - fps) <= fps / 5, "readouts follow the frame rate\n" + out);
        }
    }

    @Test
    void renderSideChecks() throws Exception {
        // Turns on every render-side option at once, with particles thinned to 30%, signs drawn up
        // to 16 and entities culled beyond 32.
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
        // Seven entities are spawned: 1 player, 3 armor stands and 3 cows; the player and the cow
        // at 10 are drawn, while the stands and the 2 cows at 50 make up the 5 hidden.
        assertTrue(has(out, "entities drawn 2 hidden 5"), "the player and the near cow are drawn\n" + out);
        assertTrue(has(out, "name tags 0"), out);
        // Of four block entities, the sign at x 40 is past signDistance 16 and the beacon is
        // hidden, leaving the sign at x 4 and the chest.
        assertTrue(has(out, "block entities 2"), "the near sign and the chest\n" + out);
        // All 100 smoke particles are dropped and 30 of the 100 flames are thinned, leaving 70.
        assertTrue(has(out, "particles 70"), "smoke dropped, 30% of the flames thinned\n" + out);
        assertTrue(has(out, "weather not drawn"), out);
        assertFalse(has(out, "ERROR"), out);
    }

    @Test
    void motionBlurFollowsTheCameraAndTheSettings() throws Exception {
        // Intensity 100 and shutter 20 give BlurScale 100/100 × 20/100 = 0.2, and the taps come
        // through as the float 12.0.
        String out = new StandInGame(dir).config("""
                {"motionBlurAuto": false, "motionBlurIntensity": 100, "motionBlurShutter": 20, "motionBlurTaps": 12}
                """).run("join", "wait 0.5", "status", "turn 90", "wait 0.5", "status", "quit");
        // The first pass is taken with the camera still, so its ReprojMat must stay near identity;
        // the pass after turn 90 must not.
        List<String> passes = all("post effects run: solrerel:motion_blur (.*)", out);
        assertTrue(passes.get(0).contains("BlurScale [0.2]") && passes.get(0).contains("Taps [12.0]"), out);
        assertTrue(moved(passes.get(1)) > 1e-3 && moved(passes.get(0)) < 1e-3,
                "the reprojection moves while the camera turns\n" + out);
    }

    /** How far the pass's reprojection matrix is from the identity, at its largest entry. */
    private static double moved(String pass) {
        // Entries 0, 5, 10 and 15 are the diagonal of a 16-entry 4x4 matrix, so i % 5 == 0
        // compares exactly those with 1 and every other entry with 0.
        String[] m = all("ReprojMat \\[([^]]*)]", pass).get(0).split(", ");
        double most = 0;
        for (int i = 0; i < 16; i++) most = Math.max(most, Math.abs(Double.parseDouble(m[i]) - (i % 5 == 0 ? 1 : 0)));
        return most;
    }
}
