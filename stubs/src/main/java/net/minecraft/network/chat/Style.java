// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** How text looks: its font and whether it is bold. */
public record Style(FontDescription font, boolean bold) {

    public static final Style EMPTY = new Style(FontDescription.DEFAULT, false);

    public Style withFont(FontDescription font) {
        return new Style(font, bold);
    }

    public Style applyFormat(ChatFormatting format) {
        return format == ChatFormatting.BOLD ? new Style(font, true) : this;
    }
}
