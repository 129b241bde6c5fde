package com.solrerel.ui;

import com.solrerel.ui.gui.Host;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/** The only place a text field becomes a vanilla EditBox; the rest of the UI sees just a string holder. */
final class EditBoxInput implements Host.TextInput {

    /**
     * The screen adds this box as a widget itself, so it owns focus, typing and drawing.
     */
    final EditBox box;

    /**
     * Position and width are set later by place(), and every change of the text is reported to
     * onChange.
     */
    EditBoxInput(Font font, int maxLength, Consumer<String> onChange) {
        box = new EditBox(font, 0, 0, 100, 10, Component.empty());
        box.setBordered(false);
        box.setMaxLength(maxLength);
        box.setResponder(onChange);
        box.visible = false; // hidden until the UI shows it
    }

    @Override public String value() { return box.getValue(); }

    @Override public void setValue(String value) { box.setValue(value); }

    @Override public void place(int x, int y, int width) {
        box.setX(x);
        box.setY(y);
        box.setWidth(width);
    }

    @Override public void show(boolean visible) { box.visible = visible; }

    @Override public boolean isVisible() { return box.visible; }

    @Override public boolean isFocused() { return box.isFocused(); }

    @Override public void setHint(String hint) { box.setHint(Component.literal(hint)); }

    @Override public void setTextColor(int color) { box.setTextColor(color); }
}
