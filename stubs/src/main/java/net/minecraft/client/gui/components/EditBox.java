// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A one-line text field: typing appends at the end, Backspace deletes the last character. */
public class EditBox implements GuiEventListener, Renderable {

    private final Font font;
    private int x;
    private int y;
    private int width;
    private final int height;
    public boolean visible = true;
    private boolean focused;
    private boolean bordered = true;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;
    private Component hint;
    private int textColor = 0xFFE0E0E0;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setX(int x) { this.x = x; }

    public void setY(int y) { this.y = y; }

    public void setWidth(int width) { this.width = width; }

    public void setBordered(boolean bordered) { this.bordered = bordered; }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setHint(Component hint) { this.hint = hint; }

    public void setTextColor(int color) { this.textColor = color; }

    public String getValue() { return value; }

    public void setValue(String text) {
        String next = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (next.equals(value)) return;
        value = next;
        if (responder != null) responder.accept(value);
    }

    @Override public void setFocused(boolean focused) { this.focused = focused; }

    @Override public boolean isFocused() { return focused; }

    private boolean isMouseOver(double mx, double my) {
        return visible && mx >= x && mx < x + width && my >= y && my < y + height;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return isMouseOver(event.x(), event.y());
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!visible || !focused) return false;
        // Any code point is appended here, unlike the game's EditBox, which drops characters that
        // are not allowed in chat and inserts at the cursor.
        setValue(value + new String(Character.toChars(event.codepoint())));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!visible || !focused) return false;
        // Only Backspace is handled in this stub; the game's EditBox also handles Delete, the
        // arrow keys, Home, End and the clipboard shortcuts.
        if (event.key() == 259 && !value.isEmpty()) { // Backspace
            setValue(value.substring(0, value.length() - 1));
            return true;
        }
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        if (!visible) return;
        if (bordered) {
            g.fill(x - 1, y - 1, x + width + 1, y + height + 1, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.fill(x, y, x + width, y + height, 0xFF000000);
        }
        int ty = y + (height - 8) / 2;
        if (value.isEmpty() && hint != null && !focused) {
            g.text(font, hint, x, ty, 0xFF707070, false);
        } else {
            g.text(font, value + (focused ? "_" : ""), x, ty, textColor, false);
        }
    }
}
