/*
 * Tests how the config is read from solrerel.json in the Fabric config directory: a missing, empty
 * or unparseable file yields defaults, and out-of-range numbers are clamped. Every test first
 * deletes the file and its .broken copy, and afterwards loads again from a missing file so the
 * shared static config is back to defaults. Configs are compared as Gson JSON text.
 */
package com.solrerel.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigManagerTest {

    private static final Gson GSON = new Gson();
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("solrerel.json");
    /**
     * Where an unparseable config file is kept, byte for byte.
     */
    private static final Path BROKEN = FILE.resolveSibling("solrerel.json.broken");

    @BeforeEach
    void clean() throws IOException {
        Files.deleteIfExists(FILE);
        Files.deleteIfExists(BROKEN);
    }

    /** Other test classes share the JVM and the static config: leave a default file and config. */
    @AfterEach
    void restoreDefaults() throws IOException {
        clean();
        ConfigManager.load();
    }

    private static String defaults() {
        // Defaults are the field values of a newly constructed config.
        return GSON.toJson(new SolrerelConfig());
    }

    private static SolrerelConfig load(String text) throws IOException {
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, text);
        ConfigManager.load();
        return ConfigManager.get();
    }

    @Test
    void missingFileWritesDefaults() throws IOException {
        ConfigManager.load();

        assertEquals(defaults(), GSON.toJson(ConfigManager.get()));
        assertTrue(Files.exists(FILE));
        // The file is parsed and serialized again, so only its values are compared, not its
        // layout.
        assertEquals(defaults(), GSON.toJson(GSON.fromJson(Files.readString(FILE), SolrerelConfig.class)));
    }

    @Test
    void invalidJsonGivesDefaultsAndKeepsBrokenFile() throws IOException {
        String bad = "{ \"fpsThreshold\": 50, oops";

        // Bad JSON gives defaults in memory, keeps the bad text in the .broken file and rewrites
        // the main file with defaults.
        assertEquals(defaults(), GSON.toJson(load(bad)));
        assertEquals(bad, Files.readString(BROKEN));
        assertEquals(defaults(), GSON.toJson(GSON.fromJson(Files.readString(FILE), SolrerelConfig.class)));
    }

    @Test
    void outOfRangeNumbersAreClampedOnLoad() throws IOException {
        // 200 is lowered to 120 and 2 is raised to 8; zero stays zero for particleLagPercent,
        // signDistance and motionBlurMaxFps.
        SolrerelConfig c = load("{\"fpsThreshold\": 200, \"particleLagPercent\": 10,"
                + " \"signDistance\": 0, \"motionBlurMaxFps\": 0, \"mobCrowdSize\": 2}");
        assertEquals(120, c.fpsThreshold);
        assertEquals(20, c.particleLagPercent);
        assertEquals(0, c.signDistance);
        assertEquals(0, c.motionBlurMaxFps);
        assertEquals(8, c.mobCrowdSize);

        // Next to the first load: 10 is raised to 20 but 0 is kept, 4 becomes 8, and 500 is capped
        // at 120.
        c = load("{\"particleLagPercent\": 0, \"signDistance\": 4, \"motionBlurMaxFps\": 500}");
        assertEquals(0, c.particleLagPercent);
        assertEquals(8, c.signDistance);
        assertEquals(120, c.motionBlurMaxFps);
    }

    @Test
    void emptyFileGivesDefaults() throws IOException {
        // Gson reads empty text as null, so this checks that the load still ends with defaults.
        assertEquals(defaults(), GSON.toJson(load("")));
    }
}
