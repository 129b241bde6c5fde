// Stand-in for the host (Fabric Loader): written from the mod's calls, not the real library.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * The loader's view of the game: its folders and the mods it found. The game dir is the system
 * property {@code solrerel.gameDir} (default {@code run}); the config dir is its {@code config}.
 */
public final class FabricLoader {

    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final Map<String, List<String>> entrypoints = new LinkedHashMap<>();
    private final Map<String, Object> instances = new LinkedHashMap<>();

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Path.of(System.getProperty("solrerel.gameDir", "run")).toAbsolutePath();
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    /** Records a mod read from its fabric.mod.json. */
    public void addMod(String id, String version) {
        ModMetadata meta = () -> () -> version;
        mods.put(id, () -> meta);
    }

    /** Records an entrypoint class named under {@code key} in a fabric.mod.json. */
    public void addEntrypoint(String key, String className) {
        entrypoints.computeIfAbsent(key, k -> new ArrayList<>()).add(className);
    }

    /** One instance of each entrypoint class under {@code key}, made on first use through the type's loader. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (String name : entrypoints.getOrDefault(key, List.of())) {
            Object instance = instances.computeIfAbsent(name, n -> {
                try {
                    return Class.forName(n, true, type.getClassLoader()).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not create entrypoint " + n, e);
                }
            });
            out.add(type.cast(instance));
        }
        return out;
    }
}
