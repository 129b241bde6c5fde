// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client.renderer;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;

/**
 * Renders one frame: the world through {@link LevelRenderer#renderLevel} with the camera's
 * matrices, then the HUD elements and the open screen. The frame then takes the time its drawing
 * costs ({@link FrameStats}), and no less than the frame-rate limit allows.
 */
public class GameRenderer {

    private final Minecraft minecraft;
    private long frameStart = System.nanoTime();
    private Path screenshot;
    private float yaw;
    private float pitch;
    private int mouseX;
    private int mouseY;
    private List<String> hudText = List.of();
    private List<String> screenText = List.of();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setCamera(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public void setMouse(int x, int y) {
        mouseX = x;
        mouseY = y;
    }

    /** The next frame also paints the GUI layer into a PNG at {@code file}. */
    public void requestScreenshot(Path file) {
        screenshot = file;
    }

    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
        LevelRenderer world = minecraft.levelRenderer;
        world.stats().reset();
        Entity camera = minecraft.getCameraEntity();
        if (renderLevel && minecraft.level != null && camera != null) {
            float aspect = minecraft.getWindow().getWidth() / (float) minecraft.getWindow().getHeight();
            Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70), aspect, 0.05f,
                    minecraft.options.renderDistance().get() * 64f);
            Matrix4f view = new Matrix4f().rotateX((float) Math.toRadians(pitch))
                    .rotateY((float) Math.toRadians(yaw + 180))
                    .translate((float) -camera.getX(), (float) -camera.getY() - 1.62f, (float) -camera.getZ());
            world.renderLevel(deltaTracker, projection, view);
        }

        Path shot = screenshot;
        screenshot = null;
        BufferedImage canvas = shot == null ? null : new BufferedImage(minecraft.getWindow().getWidth(),
                minecraft.getWindow().getHeight(), BufferedImage.TYPE_INT_ARGB);
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(canvas, (float) minecraft.getWindow().getGuiScale());
        if (minecraft.level != null) {
            for (HudElement element : HudElementRegistry.elements().values()) {
                element.extractRenderState(g, deltaTracker);
            }
        }
        hudText = List.copyOf(g.drawnText());
        Screen screen = minecraft.gui.screen();
        if (screen != null) screen.extractRenderStateWithBackground(g, mouseX, mouseY, 1f);
        screenText = List.copyOf(g.drawnText().subList(hudText.size(), g.drawnText().size()));
        g.close();
        if (shot != null) writePng(canvas, shot);

        // The frame lasts what its drawing costs, and at least 1/limit s when the rate is capped.
        long cost = world.stats().costNanos();
        int limit = minecraft.options.framerateLimit().get();
        if (limit < 260) cost = Math.max(cost, 1_000_000_000L / limit);
        long end = frameStart + cost;
        long now;
        while ((now = System.nanoTime()) < end) LockSupport.parkNanos(end - now);
        frameStart = System.nanoTime();
    }

    /** The text the HUD elements drew in the last frame. */
    public List<String> hudText() {
        return hudText;
    }

    /** The text the open screen drew in the last frame. */
    public List<String> screenText() {
        return screenText;
    }

    private static void writePng(BufferedImage canvas, Path file) {
        try {
            Path parent = file.toAbsolutePath().getParent();
            if (parent != null) Files.createDirectories(parent);
            ImageIO.write(canvas, "png", file.toFile());
            System.out.println("Saved screenshot as " + file);
        } catch (IOException e) {
            System.out.println("[Render thread/ERROR] Couldn't save screenshot: " + e);
        }
    }
}
