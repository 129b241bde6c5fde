package com.solrerel.ui.gui;

import java.util.function.Consumer;

/**
 * The few things the menu needs from the mod's side: a text box, and how to
 * leave.
 */
public interface Host {

    TextInput createInput(int maxLength, Consumer<String> responder);

    void focusInput(TextInput input);

    /** One-line status text. */
    String footer();

    /** Closes the menu. */
    void close();

    /** A text box the menu can place without knowing what backs it. */
    interface TextInput {
        String value();

        void setValue(String value);

        /**
         * Only position and width are given; the box's height is left to the implementation.
         */
        void place(int x, int y, int width);

        void show(boolean visible);

        boolean isVisible();

        boolean isFocused();

        void setHint(String text);

        void setTextColor(int col);
    }
}
