// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client.input;

/** A mouse button at a GUI position. */
public record MouseButtonEvent(double x, double y, int button) {
}
