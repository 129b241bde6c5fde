// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.network.chat;

/** A piece of text with a style. */
public interface Component {

    String getString();

    Style getStyle();

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }
}
