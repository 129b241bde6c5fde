// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package com.mojang.blaze3d.platform;

/** The game window: its size in pixels and the GUI scale. Default 1280x720 at GUI scale 2. */
public class Window {

    private final int width;
    private final int height;
    private final int guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public double getGuiScale() { return guiScale; }

    public int getGuiScaledWidth() { return width / guiScale; }

    public int getGuiScaledHeight() { return height / guiScale; }
}
