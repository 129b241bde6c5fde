/*
 * Switches the client's video options to a cheaper set, or puts back the values saved before that
 * switch. The single static method reads the live options and, the first time the low-end path
 * runs, stores six of them in the shared config. It then lowers them and writes both the options
 * file and the config. A videoSaved flag in the config ties the two directions together: restoring
 * only happens while a saved set exists, and clears the flag afterward.
 */
package com.solrerel.tweak;

import com.solrerel.config.ConfigManager;
import com.solrerel.config.SolrerelConfig;

import net.minecraft.client.GraphicsPreset;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

/**
 * Applies or restores a low-end video setup. The current values are saved in the
 * config before they are lowered, and written back when the preset is turned off.
 */
public final class VideoPreset {

    private VideoPreset() {}

    public static void apply(boolean lowEnd) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.options == null) return;
        SolrerelConfig config = ConfigManager.get();
        Options options = mc.options;
        try {
            if (lowEnd) {
                // Only the first low-end call snapshots, so repeated calls do not overwrite the
                // saved values with already-lowered ones.
                if (!config.videoSaved) {
                    config.savedGraphics      = options.graphicsPreset().get().ordinal();
                    config.savedSmoothLighting = options.ambientOcclusion().get();
                    config.savedBiomeBlend    = options.biomeBlendRadius().get();
                    config.savedRenderDistance = options.renderDistance().get();
                    config.savedSimulationDistance = options.simulationDistance().get();
                    config.savedEntityDistance = options.entityDistanceScaling().get();
                    config.videoSaved = true;
                }
                // Drop to the cheapest preset, plus a few extra knobs below it.
                for (GraphicsPreset preset : GraphicsPreset.values()) {
                    // Matches by name; if no constant is named FAST, the graphics preset is left
                    // unchanged.
                    if (preset.name().equals("FAST")) options.graphicsPreset().set(preset);
                }
                options.ambientOcclusion().set(false);
                options.biomeBlendRadius().set(0);
                // Caps rather than sets: a render distance of 12 becomes 8, while 6 stays 6.
                options.renderDistance().set(Math.min(options.renderDistance().get(), 8));
                options.simulationDistance().set(Math.min(options.simulationDistance().get(), 5));
                options.entityDistanceScaling().set(Math.min(options.entityDistanceScaling().get(), 0.5));
            } else if (config.videoSaved) {
                GraphicsPreset[] modes = GraphicsPreset.values();
                // The saved ordinal is bounds-checked against the current enum values, so an
                // out-of-range value skips only the graphics preset.
                if (config.savedGraphics >= 0 && config.savedGraphics < modes.length) {
                    options.graphicsPreset().set(modes[config.savedGraphics]);
                }
                options.ambientOcclusion().set(config.savedSmoothLighting);
                options.biomeBlendRadius().set(config.savedBiomeBlend);
                options.renderDistance().set(config.savedRenderDistance);
                options.simulationDistance().set(config.savedSimulationDistance);
                options.entityDistanceScaling().set(config.savedEntityDistance);
                config.videoSaved = false;
            } else {
                // Neither path changed anything, so nothing is written to disk.
                return;
            }
            options.save();
            ConfigManager.save();
        } catch (RuntimeException ignored) {
            // Option failures are ignored; the preset is best effort.
        }
    }
}
