// Stand-in for the host (Fabric Loader): written from the mod's calls, not the real library.
package net.fabricmc.loader.impl.launch.knot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

/**
 * The stand-in game's launcher: finds each {@code fabric.mod.json} on the class path, sets up
 * Mixin with the mixin configs they name, loads the game and the mods through a class loader that
 * applies them, calls every {@code client} entrypoint, then starts the game's main class.
 */
public final class KnotClient {

    /** Packages whose classes the transforming loader defines: the game, its APIs, and the mods. */
    private static final String[] GAME_PACKAGES = {"net.minecraft.", "com.mojang.", "net.fabricmc.api.",
            "net.fabricmc.fabric.", "com.terraformersmc."};

    static ClassLoader gameLoader;

    private KnotClient() {}

    public static void main(String[] args) throws Exception {
        // The mods' log lines go to standard output with the game's.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        List<JsonObject> mods = new ArrayList<>();
        List<String> packages = new ArrayList<>(List.of(GAME_PACKAGES));
        Enumeration<URL> found = ClassLoader.getSystemResources("fabric.mod.json");
        while (found.hasMoreElements()) {
            try (InputStreamReader in = new InputStreamReader(found.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(in).getAsJsonObject();
                mods.add(mod);
                FabricLoader.getInstance().addMod(mod.get("id").getAsString(), mod.get("version").getAsString());
                for (String entry : entrypoints(mod, "client")) {
                    packages.add(entry.substring(0, entry.lastIndexOf('.') + 1));
                }
            }
        }

        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (JsonObject mod : mods) {
            if (!mod.has("mixins")) continue;
            for (JsonElement config : mod.getAsJsonArray("mixins")) Mixins.addConfiguration(config.getAsString());
        }
        if (StandInMixinService.transformerFactory == null) throw new IllegalStateException("Mixin offered no transformer");
        KnotClassLoader loader = new KnotClassLoader(KnotClient.class.getClassLoader(),
                StandInMixinService.transformerFactory.createTransformer(), packages.toArray(String[]::new));
        gameLoader = loader;
        MixinExtrasBootstrap.init();
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        Thread.currentThread().setContextClassLoader(loader);

        for (JsonObject mod : mods) {
            for (String key : List.of("client", "modmenu")) {
                for (String entry : entrypoints(mod, key)) FabricLoader.getInstance().addEntrypoint(key, entry);
            }
        }
        Class<?> initializer = Class.forName("net.fabricmc.api.ClientModInitializer", true, loader);
        for (Object entry : FabricLoader.getInstance().getEntrypoints("client", initializer)) {
            initializer.getMethod("onInitializeClient").invoke(entry);
        }
        Class.forName("net.minecraft.client.main.Main", true, loader).getMethod("main", String[].class)
                .invoke(null, (Object) args);
    }

    private static List<String> entrypoints(JsonObject mod, String key) {
        List<String> out = new ArrayList<>();
        if (mod.has("entrypoints") && mod.getAsJsonObject("entrypoints").has(key)) {
            for (JsonElement e : mod.getAsJsonObject("entrypoints").getAsJsonArray(key)) out.add(e.getAsString());
        }
        return out;
    }
}
