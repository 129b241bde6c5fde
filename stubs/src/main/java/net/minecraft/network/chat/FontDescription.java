// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.network.chat;

import net.minecraft.resources.Identifier;

/** Which font a piece of text uses. */
public interface FontDescription {

    FontDescription DEFAULT = new Resource(Identifier.withDefaultNamespace("default"));

    /** A font defined by {@code assets/<namespace>/font/<path>.json}. */
    record Resource(Identifier id) implements FontDescription {
    }
}
