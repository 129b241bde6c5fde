// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.server.level;

/** How many particles the game shows. */
public enum ParticleStatus {
    ALL, DECREASED, MINIMAL
}
