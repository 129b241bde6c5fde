// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client;

/** The graphics quality preset. */
public enum GraphicsPreset {
    FAST, FANCY, FABULOUS
}
