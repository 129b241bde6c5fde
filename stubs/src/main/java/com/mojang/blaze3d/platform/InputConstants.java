// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package com.mojang.blaze3d.platform;

import net.minecraft.network.chat.Component;

/** Keys by GLFW code. */
public final class InputConstants {

    public static final Key UNKNOWN = Type.KEYBOARD.getOrCreate(-1);

    private InputConstants() {}

    public enum Type {
        KEYBOARD, MOUSE;

        public Key getOrCreate(int code) {
            return new Key(this, code);
        }
    }

    /** One key; its name is the one options.txt stores. */
    public record Key(Type type, int value) {

        public String getName() {
            return value < 0 ? "key.keyboard.unknown" : "key." + type.name().toLowerCase() + "." + value;
        }

        /** What the controls list shows: letters, digits and F keys by name, others by code. */
        public Component getDisplayName() {
            String name;
            if (value >= 65 && value <= 90 || value >= 48 && value <= 57) name = String.valueOf((char) value);
            else if (value >= 290 && value <= 314) name = "F" + (value - 289);
            else if (value < 0) name = "Not bound";
            else name = "Key " + value;
            return Component.literal(name);
        }

        public static Key fromName(String name) {
            if (name.equals("key.keyboard.unknown")) return UNKNOWN;
            String[] parts = name.split("\\.");
            return Type.valueOf(parts[1].toUpperCase()).getOrCreate(Integer.parseInt(parts[2]));
        }
    }
}
