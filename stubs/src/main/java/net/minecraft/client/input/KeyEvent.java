// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client.input;

/** A key press, by GLFW key code. */
public record KeyEvent(int key, int scancode, int modifiers) {

    public boolean isEscape() {
        return key == 256;
    }
}
