// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ParticleStatus;

/**
 * The video options with the game's defaults, and the key bindings, saved to
 * {@code options.txt} in the game dir by {@link #save()} and read back at start.
 */
public class Options {

    private final Path file;
    private final List<OptionInstance<?>> all = new ArrayList<>();

    private final OptionInstance<Integer> renderDistance = add(range("renderDistance", 12, 2, 32));
    private final OptionInstance<Integer> simulationDistance = add(range("simulationDistance", 12, 5, 32));
    private final OptionInstance<Double> entityDistanceScaling = add(new OptionInstance<>("entityDistanceScaling",
            1.0, v -> v >= 0.5 && v <= 5.0, Double::valueOf));
    private final OptionInstance<Integer> framerateLimit = add(range("maxFps", 260, 10, 260));
    /**
     * The cloud setting is written to options.txt as the enum constant name (OFF, FAST or FANCY)
     * and read back with valueOf, unlike the game, which stores renderClouds as true, fast or
     * false.
     */
    private final OptionInstance<CloudStatus> cloudStatus = add(new OptionInstance<>("renderClouds",
            CloudStatus.FANCY, v -> true, CloudStatus::valueOf));
    private final OptionInstance<Boolean> entityShadows = add(bool("entityShadows", true));
    private final OptionInstance<Integer> biomeBlendRadius = add(range("biomeBlendRadius", 2, 0, 7));
    /**
     * The particle setting is written and read as the enum constant name here, whereas the game
     * stores particles in options.txt as a number.
     */
    private final OptionInstance<ParticleStatus> particles = add(new OptionInstance<>("particles",
            ParticleStatus.ALL, v -> true, ParticleStatus::valueOf));
    private final OptionInstance<GraphicsPreset> graphicsPreset = add(new OptionInstance<>("graphicsMode",
            GraphicsPreset.FANCY, v -> true, GraphicsPreset::valueOf));
    private final OptionInstance<Boolean> ambientOcclusion = add(bool("ao", true));

    public Options(Path gameDir) {
        this.file = gameDir.resolve("options.txt");
        load();
    }

    private <T> OptionInstance<T> add(OptionInstance<T> option) {
        all.add(option);
        return option;
    }

    private static OptionInstance<Integer> range(String key, int initial, int min, int max) {
        return new OptionInstance<>(key, initial, v -> v >= min && v <= max, Integer::valueOf);
    }

    private static OptionInstance<Boolean> bool(String key, boolean initial) {
        return new OptionInstance<>(key, initial, v -> true, Boolean::valueOf);
    }

    public OptionInstance<Integer> renderDistance() { return renderDistance; }

    public OptionInstance<Integer> simulationDistance() { return simulationDistance; }

    public OptionInstance<Double> entityDistanceScaling() { return entityDistanceScaling; }

    public OptionInstance<Integer> framerateLimit() { return framerateLimit; }

    public OptionInstance<CloudStatus> cloudStatus() { return cloudStatus; }

    public OptionInstance<Boolean> entityShadows() { return entityShadows; }

    public OptionInstance<Integer> biomeBlendRadius() { return biomeBlendRadius; }

    public OptionInstance<ParticleStatus> particles() { return particles; }

    public OptionInstance<GraphicsPreset> graphicsPreset() { return graphicsPreset; }

    public OptionInstance<Boolean> ambientOcclusion() { return ambientOcclusion; }

    /** Every video option, in file order. */
    public List<OptionInstance<?>> all() {
        return all;
    }

    /** Sets an option by its file key from text, as options.txt would. False for an unknown key. */
    public boolean set(String key, String value) {
        for (OptionInstance<?> o : all) {
            if (o.key().equals(key)) {
                o.load(value);
                return true;
            }
        }
        return false;
    }

    private void load() {
        if (!Files.exists(file)) return;
        try {
            for (String line : Files.readAllLines(file)) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String key = line.substring(0, colon);
                String value = line.substring(colon + 1);
                if (key.startsWith("key_")) {
                    KeyMapping.loadBinding(key.substring(4), value);
                } else {
                    set(key, value);
                }
            }
        } catch (IOException e) {
            System.out.println("[Render thread/ERROR] Failed to load options: " + e);
        }
    }

    public void save() {
        Map<String, String> lines = new LinkedHashMap<>();
        for (OptionInstance<?> o : all) lines.put(o.key(), o.toString());
        for (KeyMapping k : KeyMapping.all()) lines.put("key_" + k.getName(), k.saveString());
        StringBuilder out = new StringBuilder();
        lines.forEach((k, v) -> out.append(k).append(':').append(v).append('\n'));
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, out);
        } catch (IOException e) {
            System.out.println("[Render thread/ERROR] Failed to save options: " + e);
        }
    }
}
