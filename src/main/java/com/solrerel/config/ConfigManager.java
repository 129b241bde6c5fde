/*
 * Keeps one shared SolrerelConfig in a static field, loading it from solrerel.json in the Fabric
 * config directory and writing it back as pretty-printed JSON. get loads on first use. load
 * replaces the shared instance, so a caller holding an older reference keeps the old values. save
 * validates before writing, so clamped values reach the disk.
 */
package com.solrerel.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.solrerel.Solrerel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Loads and saves {@link SolrerelConfig} as pretty-printed JSON in
 * {@code config/solrerel.json}. A missing file or invalid JSON falls back to
 * defaults, which are then written out; an invalid file is kept as
 * {@code solrerel.json.broken}.
 */
public final class ConfigManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("solrerel.json");
    private static SolrerelConfig config;

    private ConfigManager() {
    }

    public static SolrerelConfig get() {
        if (config == null) {
            load();
        }
        return config;
    }

    public static void load() {
        if (!Files.exists(PATH)) {
            config = new SolrerelConfig();
            save();
            return;
        }
        try {
            // Gson creates the object through its no-argument constructor, so fields missing from
            // the file keep their declared defaults. An empty file makes fromJson return null,
            // which is handled just below.
            config = GSON.fromJson(Files.readString(PATH), SolrerelConfig.class);
            if (config == null) {
                config = new SolrerelConfig();
            }
            config.validate();
        } catch (JsonParseException ex) {
            Solrerel.LOGGER.error("solrerel.json is not valid JSON ({}), using defaults", ex.getMessage());
            config = new SolrerelConfig();
            try {
                // Replaces any earlier .broken copy. If the move fails, the save below overwrites
                // the invalid file instead.
                Files.move(PATH, PATH.resolveSibling("solrerel.json.broken"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ignored) {
            }
            save();
        } catch (IOException ex) {
            Solrerel.LOGGER.error("Could not read solrerel.json, using defaults", ex);
            config = new SolrerelConfig();
        }
    }

    public static void save() {
        try {
            config.validate();
            Files.createDirectories(PATH.getParent());
            Files.writeString(PATH, GSON.toJson(config));
        } catch (IOException ex) {
            Solrerel.LOGGER.error("Could not save solrerel.json", ex);
        }
    }
}
