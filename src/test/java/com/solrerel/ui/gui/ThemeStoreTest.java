/*
 * Checks how ThemeStore.load copes with a bad theme file. After each test, the file and its
 * .broken sibling are deleted and the store reloaded, so every test starts from defaults.
 */
package com.solrerel.ui.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ThemeStoreTest {

    private static final Path BROKEN = ThemeStore.FILE.resolveSibling("solrerel-theme.json.broken");

    @AfterEach
    void restoreDefaults() throws IOException {
        Files.deleteIfExists(ThemeStore.FILE);
        Files.deleteIfExists(BROKEN);
        ThemeStore.load();
    }

    @Test
    void aMalformedEntryIsSkippedAndAFileThatCannotBeReadIsKept() throws IOException {
        Files.createDirectories(ThemeStore.FILE.getParent());
        // The 5 is not an object, so it is skipped while Mine B still loads and is made active.
        Files.writeString(ThemeStore.FILE, "{\"active\": \"Mine B\", \"custom\": [{\"name\": \"Mine A\"}, 5, {\"name\": \"Mine B\"}]}");
        ThemeStore.load();
        assertEquals("Mine B", ThemeStore.active().name, "the entry after the malformed one loads");

        // The missing comma makes the whole text unparsable.
        String bad = "{\"custom\": [{\"name\": \"Mine A\"} {\"name\": \"Mine B\"}]}";
        Files.writeString(ThemeStore.FILE, bad);
        ThemeStore.load();
        // After the failed load and a save, the unreadable text is in the .broken file.
        ThemeStore.save();
        assertEquals(bad, Files.readString(BROKEN), "the customs are not lost to the next save");
    }
}
