// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.commands;

/** The registries that command arguments can look things up in; the stand-in has none. */
public interface CommandBuildContext {
}
