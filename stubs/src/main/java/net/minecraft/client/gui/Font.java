// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client.gui;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.resources.Identifier;

/**
 * Measures text: every character advances 6 GUI pixels (7 in bold), lines are 9 high. A font named
 * by a style must have its definition {@code assets/<namespace>/font/<path>.json}; a missing one
 * prints one error line and falls back to the default font.
 */
public class Font {

    public final int lineHeight = 9;

    private final Set<Identifier> checked = new HashSet<>();

    public int width(String text) {
        return text == null ? 0 : text.length() * 6;
    }

    public int width(Component text) {
        check(text.getStyle().font());
        return text.getString().length() * (text.getStyle().bold() ? 7 : 6);
    }

    /** Reports a missing font definition once. */
    public void check(FontDescription font) {
        if (!(font instanceof FontDescription.Resource r) || !checked.add(r.id())) return;
        Identifier id = r.id();
        if (id.getNamespace().equals("minecraft")) return;
        String path = "assets/" + id.getNamespace() + "/font/" + id.getPath() + ".json";
        try (InputStream in = Font.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) System.out.println("[Render thread/ERROR] Missing font: " + id);
        } catch (Exception e) {
            System.out.println("[Render thread/ERROR] Unreadable font: " + id);
        }
    }
}
