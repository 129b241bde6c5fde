/*
 * Sets up the mod when the client starts. It loads the config, then registers the tweaks with the
 * shared TweakEngine, plus the keybinds, three HUD elements, a per-tick handler, the /solrerel
 * command, and the disconnect and shutdown hooks. Each client tick runs LagWatcher, the engine and
 * Extras in that order. It then forces or restores the particle option and opens the settings
 * screen if a key press or the command asked for it. The command handlers change the config or
 * call into the engine and LagWatcher, and report back through StatusToast.
 */
package com.solrerel;

import com.solrerel.blur.MotionBlur;
import com.solrerel.config.ConfigManager;
import com.solrerel.config.SolrerelConfig;
import com.solrerel.monitor.FrameMonitor;
import com.solrerel.monitor.LagWatcher;
import com.solrerel.tweak.EntityHider;
import com.solrerel.tweak.Extras;
import com.solrerel.tweak.OptionTweak;
import com.solrerel.tweak.ParticleThinner;
import com.solrerel.tweak.TweakEngine;
import com.solrerel.tweak.ViewDistanceTweak;
import com.solrerel.ui.FpsBadge;
import com.solrerel.ui.FpsGraph;
import com.solrerel.ui.Keys;
import com.solrerel.ui.Palette;
import com.solrerel.ui.SolrerelScreen;
import com.solrerel.ui.StatusToast;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ParticleStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client entry point. Wires the config, tweak engine, keybinds, HUD overlay
 * and the client command.
 */
public class Solrerel implements ClientModInitializer {

    public static final String MOD_ID = "solrerel";
    public static final Logger LOGGER = LoggerFactory.getLogger("Solrerel");

    /** Opens the settings screen on the next client tick. */
    private static boolean openSettingsNextTick;

    /** The player's real particle setting, stashed while minimal particles is on. */
    private static ParticleStatus originalParticles;

    @Override
    public void onInitializeClient() {
        // Loads before the tweaks and hooks are registered; ConfigManager.get would otherwise load
        // it lazily on first use.
        ConfigManager.load();

        TweakEngine engine = TweakEngine.get();
        engine.register(EntityHider.MOBS);
        engine.register(EntityHider.PLAYERS);
        engine.register(ViewDistanceTweak.INSTANCE);
        engine.register(EntityHider.ITEMS);
        engine.register(ParticleThinner.INSTANCE);
        engine.register(OptionTweak.ENTITY_DISTANCE);
        engine.register(OptionTweak.CLOUDS);
        engine.register(OptionTweak.SHADOWS);
        engine.register(OptionTweak.BIOME_BLEND);
        Extras.register(engine);

        Keys.register();

        HudElementRegistry.addLast(id("fps_badge"), new FpsBadge());
        HudElementRegistry.addLast(id("fps_graph"), new FpsGraph());
        HudElementRegistry.addLast(id("status"), new StatusToast());

        // Order inside the tick: the lag watcher runs before the engine, then Extras, then the
        // particle and menu handling below.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            LagWatcher.get().tick(client);
            engine.tick(client);
            Extras.tick(client);

            SolrerelConfig cfg = ConfigManager.get();
            // The player's value is stashed only once, on the first tick that changes it. If the
            // option is already MINIMAL when forcing starts, nothing is stashed. A change the
            // player makes while forcing is on is set back to MINIMAL on the next tick. Turning
            // either flag off puts the stashed value back, clears it and saves the options.
            if (cfg.enabled && cfg.minimalParticles) {
                if (client.options.particles().get() != ParticleStatus.MINIMAL) {
                    if (originalParticles == null) {
                        originalParticles = client.options.particles().get();
                    }
                    client.options.particles().set(ParticleStatus.MINIMAL);
                }
            } else if (originalParticles != null) {
                client.options.particles().set(originalParticles);
                originalParticles = null;
                client.options.save();
            }

            // Draining consumeClick in a loop means several queued presses still open the screen
            // only once.
            while (Keys.OPEN_MENU.consumeClick()) {
                openSettingsNextTick = true;
            }
            if (openSettingsNextTick) {
                openSettingsNextTick = false;
                // The screen open at this moment is handed to SolrerelScreen.
                client.gui.setScreen(new SolrerelScreen(client.gui.screen()));
            }
        });

        // Brigadier counts the returned 1 as one success. The bare command only sets the flag, so
        // the tick handler opens the screen rather than the command itself.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommands.literal("solrerel")
                        .executes(ctx -> {
                            openSettingsNextTick = true;
                            return 1;
                        })
                        .then(ClientCommands.literal("on").executes(ctx -> setEnabled(true)))
                        .then(ClientCommands.literal("off").executes(ctx -> setEnabled(false)))
                        .then(ClientCommands.literal("restore").executes(ctx -> restoreNow()))
                        .then(ClientCommands.literal("scan").executes(ctx -> scanNow()))
                        .then(ClientCommands.literal("reload").executes(ctx -> reloadConfig()))
                        .then(ClientCommands.literal("status").executes(ctx -> showStatus()))));

        // client.execute queues the cleanup on the client thread. Unlike the shutdown hook, this
        // does not call Extras.restoreForced or put back the stashed particle setting.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(() -> {
            engine.restoreAllNow();
            LagWatcher.get().reset();
            MotionBlur.reset();
        }));

        // Safety net: if the game closes mid-tweak, put the player's settings back, the ones the
        // forced modes keep off too.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            // Tweaks are restored first, then the forced modes, then the particle option, in the
            // same way the tick handler restores it.
            engine.restoreAllNow();
            Extras.restoreForced(client);
            if (originalParticles != null) {
                client.options.particles().set(originalParticles);
                originalParticles = null;
                client.options.save();
            }
        });

        LOGGER.info("Solrerel ready ({} tweaks)", engine.count());
    }

    /**
     * Saves the flag at once. Turning off also undoes active tweaks and clears LagWatcher, while
     * turning on only shows a toast.
     */
    private static int setEnabled(boolean on) {
        SolrerelConfig cfg = ConfigManager.get();
        cfg.enabled = on;
        ConfigManager.save();
        if (on) {
            StatusToast.info("Solrerel on", Palette.TEAL);
        } else {
            TweakEngine.get().restoreAllNow();
            LagWatcher.get().reset();
            StatusToast.info("Solrerel off", Palette.MUTED);
        }
        return 1;
    }

    private static int restoreNow() {
        TweakEngine.get().restoreAllNow();
        LagWatcher.get().reset();
        StatusToast.info("Settings restored", Palette.TEAL);
        return 1;
    }

    /**
     * When the mod is off this only reports the fact, so no scan is forced.
     */
    private static int scanNow() {
        if (!ConfigManager.get().enabled) {
            StatusToast.info("Solrerel is off", Palette.MUTED);
            return 1;
        }
        StatusToast.info("Scanning now...", Palette.VIOLET);
        LagWatcher.get().forceScan(Minecraft.getInstance());
        return 1;
    }

    private static int reloadConfig() {
        // Replaces the shared config object with what is on disk.
        ConfigManager.load();
        StatusToast.info("Config reloaded", Palette.VIOLET);
        return 1;
    }

    /**
     * Builds one line: "Off" when disabled, otherwise the rounded average FPS followed by the
     * active tweak names or "idle". For example, an average of 34.6 with two active tweaks shows
     * "35 fps - smoothing: " and the two names joined by a comma.
     */
    private static int showStatus() {
        TweakEngine engine = TweakEngine.get();
        int fps = (int) Math.round(FrameMonitor.averageFps());
        String msg;
        if (!ConfigManager.get().enabled) {
            msg = "Off";
        } else if (engine.hasActive()) {
            msg = fps + " fps - smoothing: " + String.join(", ", engine.activeNames());
        } else {
            msg = fps + " fps - idle";
        }
        StatusToast.info(msg, Palette.TEAL);
        return 1;
    }

    /** Identifier in the mod's namespace. */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
