// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client;

/** Cloud rendering. */
public enum CloudStatus {
    OFF, FAST, FANCY
}
