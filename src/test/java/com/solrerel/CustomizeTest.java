/*
 * End-to-end tests of the menu's Customize page and its F6 overlay: each test runs StandInGame
 * with a console script of clicks at screen coordinates, key codes, waits and status dumps, then
 * checks the printed screen text and the files written under the temporary game directory. Themes
 * are exported, imported, deleted and reloaded from the folder; a colour, title weight, background
 * image and sound style are changed and saved; F6 shows frame cost and switches a page. The click
 * coordinates are tied to the menu's layout, so moving a control breaks the step that targets it.
 */
package com.solrerel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The menu's Customize page and its F6 overlay in the stand-in game, driven through the console as a user does. */
class CustomizeTest {

    /**
     * JUnit hands each test a fresh directory, so themes, backgrounds and config files seen by a
     * test were all written during that run.
     */
    @TempDir
    Path dir;

    @Test
    void themesHoverSelectExportImportDeleteAndImportFolder() throws Exception {
        String out = new StandInGame(dir).run(StandInGame.inMenu("click 60 242", "wait 0.5", // Customize
                "move 337 134", "wait 0.2", "status", // the pointer on the Nebula tile (issue 8)
                "click 337 134", "wait 0.1", "scroll 270 250 -30", "wait 0.5", // select it, down to Manage
                "click 185 284", "wait 0.1", "click 283 284", "wait 0.2", "status", // export, import clipboard
                "click 185 285", "wait 0.1", "click 206 306", "wait 0.2", "status", // delete, import folder
                "quit"));
        // The status taken with the pointer resting on the tile, before it is clicked, is what
        // must name Nebula as the hovered theme.
        assertTrue(out.contains("LIVE PREVIEW | Hover: Nebula |"), "the preview shows the hovered theme\n" + out);
        Path file = dir.resolve("config/solrerel/themes/nebula.json");
        assertTrue(Files.readString(file).contains("\"name\": \"Nebula\""), "exported to the themes folder");
        // Importing the clipboard while Nebula already exists yields a second copy under the name
        // Nebula 2.
        assertTrue(out.contains("Imported \"Nebula 2\""), "the exported theme imports back\n" + out);
        assertTrue(out.contains("Imported 1 theme"), "after the delete, the folder brings it back\n" + out);
        String saved = Files.readString(dir.resolve("config/solrerel-theme.json"));
        // The saved theme file must keep Nebula active while still listing the imported copy, so
        // the delete before the folder import did not drop it.
        assertTrue(saved.contains("\"active\": \"Nebula\"") && saved.contains("\"name\": \"Nebula 2\""), saved);
    }

    @Test
    void colourByHexBackgroundImageAndSoundStyle() throws Exception {
        Path bg = Files.createDirectories(dir.resolve("config/solrerel/backgrounds")).resolve("bg.png");
        // An 8x8 PNG in the backgrounds folder gives the Effects page an image to step to; its
        // content does not matter.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", bg.toFile());
        // Seven Backspaces empty the hex field, then 12345g holds a non-hex character, so Accent
        // keeps its value; one more Backspace removes the g and typing 6 completes #123456.
        String out = new StandInGame(dir).run(StandInGame.inMenu("click 60 242", "wait 0.5", // Customize
                "click 243 64", "wait 0.1", "click 350 296", // Colors, Accent's hex field: emptied, then typed
                String.join("\n", Collections.nCopies(7, "key 259")),
                "type 12345g", "wait 0.2", "status", "key 259", "type 6", // a bad value, then #123456
                "click 365 64", "wait 0.3", "status", "click 380 185", "wait 0.3", "status", // Text, Bold titles off
                "click 425 64", "wait 0.2", "scroll 270 250 -30", "wait 0.5", // Effects
                "click 317 174", "wait 0.1", "click 339 281", "wait 0.2", "status", // next image, the Wood style
                "click 589 64", "wait 0.2", "quit")); // Save
        // Splitting on the screen header puts the four status dumps at indexes 1 to 4 in script
        // order, with index 0 holding what came before.
        String[] screens = out.split("\nscreen: ");
        assertTrue(screens[1].contains("| Accent | #50D4C4 |"), "a bad hex is refused\n" + out);
        // With bold titles off the same width fits one more letter before the ellipsis, so Di
        // becomes Dis.
        assertTrue(screens[2].contains("| View Di… |") && screens[3].contains("| View Dis… |"),
                "the preview's titles are cut to the weight they are drawn in\n" + out);
        assertTrue(screens[4].contains("| bg.png |"), "the image from the folder is picked\n" + out);
        assertTrue(out.contains("solrerel:ui.wood.toggle_on"), "the Wood style plays its sample\n" + out);
        String saved = Files.readString(dir.resolve("config/solrerel-theme.json"));
        // The file must hold the typed accent, the picked image as background and style 1, the
        // same style whose Wood sample was heard.
        assertTrue(saved.contains("\"accent\": \"#123456\"") && saved.contains("\"background\": \"IMAGE\"")
                && saved.contains("\"backgroundImage\": \"bg.png\"") && saved.contains("\"uiSoundStyle\": 1"), saved);
    }

    @Test
    void f6ShowsTheFrameCostAndOneSwitchesThePageOff() throws Exception {
        // Key 295 opens the overlay and key 49 then switches its first page off, each followed by
        // a status dump.
        String out = new StandInGame(dir).run(StandInGame.inMenu(
                "key 295", "wait 0.2", "status", "key 49", "wait 0.2", "status", "quit")); // F6, then 1
        String[] screens = out.split("\nscreen: ");
        assertTrue(screens[1].contains("ms per frame") && screens[1].contains("1 page on")
                && screens[1].contains("Lag Detection"), out);
        // Once switched off the count reads OFF and the Lag Detection line disappears from the
        // overlay.
        assertTrue(screens[2].contains("1 page OFF") && !screens[2].contains("Lag Detection"), out);
    }
}
