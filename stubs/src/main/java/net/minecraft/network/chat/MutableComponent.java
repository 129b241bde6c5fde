// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Text whose style can be changed. */
public final class MutableComponent implements Component {

    private final String text;
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent withStyle(Style style) {
        // Only what the given style sets is taken over: its font, and bold when it is bold.
        this.style = new Style(style.font(), this.style.bold() || style.bold());
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        this.style = style.applyFormat(format);
        return this;
    }

    @Override
    public String getString() {
        return text;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public String toString() {
        return text;
    }
}
