// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft;

/** Text formatting codes. */
public enum ChatFormatting {
    BOLD
}
