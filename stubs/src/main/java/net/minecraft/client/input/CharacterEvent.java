// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client.input;

/** A typed character. */
public record CharacterEvent(int codepoint, int modifiers) {
}
