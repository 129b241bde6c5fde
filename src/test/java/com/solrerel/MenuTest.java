/*
 * End-to-end tests of the settings screen: each test runs StandInGame with a console script of
 * clicks, drags, wheel turns, key codes and status dumps, then checks the drawn text and the saved
 * config, theme and options files. They cover the sidebar pages, breadcrumbs, tooltip and
 * scrolling, search, the overview's readouts, sparkline and tiles, module switches and sliders,
 * presets and their restore, rebinding the menu key, and opening the menu from the mod list. Most
 * scripts start inside the menu through StandInGame.inMenu, and every coordinate is tied to the
 * current layout.
 */
package com.solrerel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The settings screen in the stand-in game, driven through the console as a player does. Each {@code status}
 * prints the text the screen drew; {@code out.split("> status")[i]} is the i-th of them.
 */
class MenuTest {

    /**
     * A fresh directory per test, so each config file read back was written during that run alone.
     */
    @TempDir
    Path dir;

    @Test
    void sidebarPagesBreadcrumbsScrollingTooltipAndEscapeSaves() throws Exception {
        // The threshold of 45 is set up front so the saved file later shows it kept; the eight
        // status dumps land at s[1] to s[8].
        String[] s = new StandInGame(dir).config("{\"fpsThreshold\": 45}").run(StandInGame.inMenu(
                "move 320 100", "wait 0.3", "status", // rest on the Lag Detection card, its text cut off
                "scroll 450 250 -5", "wait 0.5", "status",
                "click 60 113", "wait 0.5", "status", // the Smoothing sub-row
                "click 176 26", "wait 0.5", "status", // the "Modules" breadcrumb
                "click 54 186", "wait 0.5", "status", // Presets, Help, Customize
                "click 45 137", "wait 0.5", "status",
                "click 60 173", "wait 0.5", "status",
                "key 256", "status", "quit")).split("> status");
        // The card's description is drawn wrapped over two lines, so the tooltip text appears in
        // two pieces.
        assertTrue(s[1].contains("Watches FPS and scans for what's | causing lag."), "the tooltip\n" + s[1]);
        // Five notches down push Lag Detection off the top of the list and bring Motion Blur into
        // view.
        assertTrue(!s[2].contains("| Lag Detection |") && s[2].contains("| Motion Blur |"), "the wheel scrolls\n" + s[2]);
        // The breadcrumb shows Modules then Smoothing, and only this sub-row's settings are
        // listed, so Auto Restore is absent.
        assertTrue(s[3].contains("| Modules | Smoothing | Smoothing |") && !s[3].contains("Auto Restore"), s[3]);
        assertTrue(s[4].contains("| Manage modules |") && s[4].contains("| Lag Detection |"), s[4]);
        assertTrue(s[5].contains("| Quick setups |"), s[5]);
        assertTrue(s[6].contains("| Commands and files |"), s[6]);
        assertTrue(s[7].contains("| Make the menu yours |"), s[7]);
        assertTrue(s[8].contains("screen none"), "Escape gives back the screen before\n" + s[8]);
        // scanRadius 8 was never set by this test, so finding it shows the whole config was
        // written on Escape, next to the 45 passed in.
        String config = Files.readString(dir.resolve("config/solrerel.json"));
        assertTrue(config.contains("\"scanRadius\": 8") && config.contains("\"fpsThreshold\": 45"), config);
        assertTrue(Files.exists(dir.resolve("config/solrerel-theme.json")), "the theme is saved on close");
    }

    @Test
    void searchFindsModulesAndSettingsAndClears() throws Exception {
        // The search box is clicked, cloud is typed, and a second click hits its clear button.
        String[] s = new StandInGame(dir).run(StandInGame.inMenu("click 520 28", "type cloud", "wait 0.3", "status",
                "click 612 28", "wait 0.3", "status", "quit")).split("> status"); // the search's clear button
        // The query narrows the list to two results under Smoothing plus a setting match for
        // Explosions, and unrelated modules such as Lag Detection drop out.
        assertTrue(s[1].contains("| Smoothing | 2 results | Clouds |") && s[1].contains("| Setting: Explosions |")
                && !s[1].contains("| Lag Detection |"), s[1]);
        // After clearing, the full list returns and no result count is shown.
        assertTrue(s[2].contains("| Lag Detection |") && !s[2].contains("results"), s[2]);
    }

    @Test
    void overviewShowsFpsAndActiveTweaksAndItsSwitchAndTilesWork() throws Exception {
        Path shot = dir.resolve("overview.png");
        // A crowd of 300 zombies and a scan give the overview active tweaks and a frame-rate
        // history before the screenshot is taken.
        String[] s = new StandInGame(dir).run("join", "spawn zombie 300 20 64 20 3", "/solrerel scan", "/solrerel",
                "wait 1", "click 57 65", "wait 2", "screenshot " + shot, "status",
                "click 594 207", "click 200 310", "wait 0.5", "status", // the enable switch, the Visibility tile
                "key 256", "quit").split("> status");
        Matcher m = Pattern.compile("low (\\d+)  avg (\\d+)  high (\\d+)").matcher(s[1]);
        // The three readouts must be ordered low, average, high, which holds for any set of
        // samples.
        assertTrue(m.find() && Integer.parseInt(m.group(1)) <= Integer.parseInt(m.group(2))
                && Integer.parseInt(m.group(2)) <= Integer.parseInt(m.group(3)), s[1]);
        assertTrue(s[1].contains("| ACTIVE RIGHT NOW | Mob hiding | View distance |"), s[1]);
        // The sparkline: the newest sample's bar at the graph's right end, against an empty column at its left.
        BufferedImage img = ImageIO.read(shot.toFile());
        int bar = 0;
        // Counts rows in which the pixel at x 820 differs from the one at x 316; more than three
        // differing rows means a bar of some height was drawn.
        for (int y = 220; y < 354; y++) bar += img.getRGB(820, y) != img.getRGB(316, y) ? 1 : 0;
        assertTrue(bar > 3, "no sparkline bar");
        // The Visibility tile opens that category, showing its Nametags entry and leaving Lag
        // Detection out.
        assertTrue(s[2].contains("| Modules | Visibility |") && s[2].contains("| Nametags |")
                && !s[2].contains("| Lag Detection |"), "the tile opens its category\n" + s[2]);
        String config = Files.readString(dir.resolve("config/solrerel.json"));
        // One click on the overview's switch turns the mod off, and that is saved to the config.
        assertTrue(config.contains("\"enabled\": false"), config);
    }

    @Test
    void modulesSwitchDragWheelResetAndTurnOnWhilePaused() throws Exception {
        // The config starts with the mod off so the paused banner's Turn on button can be checked.
        String out = new StandInGame(dir).config("{\"enabled\": false}").run(StandInGame.inMenu(
                "click 582 64", "wait 0.3", // "Turn on" on the paused banner
                "click 356 163", "wait 0.3", // the View Distance card's switch
                "click 320 95", "wait 0.5", // Lag Detection's settings
                "click 510 174", "move 540 174", "wait 0.2", "move 560 174", "wait 0.2", "release 560 174", // threshold
                "scroll 540 200 1", // the wheel over Scan radius
                "click 195 304", "wait 0.5", "scroll 540 172 1", "wait 0.2", "click 576 226", "wait 0.2", // Auto Restore
                "status", "key 256", "quit"));
        // The reset must be confirmed by its message, naming the section that was reset.
        assertTrue(out.contains("Auto Restore reset to defaults"), out);
        String config = Files.readString(dir.resolve("config/solrerel.json"));
        // Checks every change: on again, the View Distance card off, the drag set the threshold to
        // 80, one wheel notch raised scanRadius from 8 to 9, and the reset put restoreDelay back
        // at 12 after the wheel had changed it.
        for (String saved : new String[] {"\"enabled\": true", "\"enableViewDistanceTweak\": false",
                "\"fpsThreshold\": 80", "\"scanRadius\": 9", "\"restoreDelay\": 12"}) {
            assertTrue(config.contains(saved), saved + "\n" + config);
        }
    }

    @Test
    void presetsLowerAndPutBackTheVideoOptions() throws Exception {
        // Issue 8: clouds, shadows and particles forced off by Low-end stayed off in options.txt after Balanced.
        new StandInGame(dir).run(StandInGame.inMenu("option renderClouds FANCY", "click 54 186", "wait 0.5",
                "click 218 227", "wait 0.5", "click 377 227", "wait 0.5", "key 256", "quit")); // Low-end, Balanced
        // A second game in the same directory reads what the first left on disk; its first status
        // must show every video option back at its original value, and Low-end is applied once
        // more.
        String out = new StandInGame(dir).run(StandInGame.inMenu("status", "click 54 186", "wait 0.5", "click 218 227", "wait 0.5",
                "key 256", "quit"));
        assertTrue(out.contains("renderDistance=12 ") && out.contains("graphicsMode=FANCY")
                && out.contains("renderClouds=FANCY entityShadows=true") && out.contains("particles=ALL"), out);
        String options = Files.readString(dir.resolve("options.txt"));
        // Low-end left in place when Escape closes the menu writes its lowered distance and FAST
        // graphics to options.txt.
        assertTrue(options.contains("renderDistance:8") && options.contains("graphicsMode:FAST"), options);
    }

    @Test
    void helpRebindsUnbindsAndCancelsTheMenuKey() throws Exception {
        // Each rebind starts by clicking the Menu key field on the Help page; the script then
        // cancels it with Escape, cancels it with a click, unbinds it with Backspace and finally
        // binds key 70.
        String[] s = new StandInGame(dir).run(StandInGame.inMenu("click 45 204", "wait 0.5",
                "click 598 83", "key 256", "wait 0.2", "status", // Escape cancels, the menu stays
                "click 598 83", "click 300 300", "key 70", "wait 0.2", "status", // a click cancels
                "click 598 83", "key 259", "wait 0.2", "status", // Backspace unbinds
                "key 256", "key 229", "wait 0.2", "status",
                "/solrerel", "wait 1", "click 45 204", "wait 0.5", "click 598 83", "key 70", "wait 0.2",
                "key 256", "key 70", "wait 0.3", "status", "quit")).split("> status");
        // Escape during rebinding only cancels it: Key 229 stays bound and the menu stays open.
        assertTrue(s[1].contains("| Key 229 |") && s[1].contains("screen SolrerelScreen"), s[1]);
        assertTrue(s[2].contains("| Key 229 |"), s[2]);
        // After Backspace the field reads None.
        assertTrue(s[3].contains("| Menu key | Click the key, then press the new one. | None |"), s[3]);
        // With no key bound, pressing 229 no longer opens the menu.
        assertTrue(s[4].contains("screen none"), "the old key no longer opens the menu\n" + s[4]);
        // Key 70, pressed after Escape closed the menu, now opens it at its first page.
        assertTrue(s[5].contains("screen SolrerelScreen") && s[5].contains("| Manage modules |"), "F opens it\n" + s[5]);
        String options = Files.readString(dir.resolve("options.txt"));
        // The new binding reaches options.txt under the mod's key name.
        assertTrue(options.contains("key_key.solrerel.open_menu:key.keyboard.70"), options);
    }

    @Test
    void modMenuOpensTheSettingsAndEscapeReturnsToIt() throws Exception {
        // The menu is opened from the mod list, then Escape is pressed.
        String[] s = new StandInGame(dir).run("join", "modmenu", "wait 1", "status", "key 256", "wait 0.2", "status",
                "quit").split("> status");
        assertTrue(s[1].contains("screen SolrerelScreen") && s[1].contains("| Manage modules |"), s[1]);
        // Escape must go back to the mod list it came from, not to the game.
        assertTrue(s[2].contains("screen ModsScreen"), s[2]);
    }
}
