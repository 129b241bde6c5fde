// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Draws the GUI layer with Java2D into an image the size of the window, in GUI coordinates
 * scaled by the GUI scale. Without an image (an ordinary frame) the calls are taken and nothing
 * is painted; a screenshot frame paints.
 */
public class GuiGraphicsExtractor {

    private final Graphics2D g;
    private final float scale;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<Shape> scissors = new ArrayDeque<>();
    private final List<String> drawnText = new ArrayList<>();

    /** @param canvas the image to paint, or null to paint nothing */
    public GuiGraphicsExtractor(BufferedImage canvas, float guiScale) {
        this.scale = guiScale;
        if (canvas != null) {
            g = canvas.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        } else {
            g = null;
        }
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** The pixel rectangle of a GUI rectangle under the current pose. */
    private Rectangle rect(float x0, float y0, float x1, float y1) {
        Vector2f a = pose.transformPosition(x0, y0, new Vector2f());
        Vector2f b = pose.transformPosition(x1, y1, new Vector2f());
        int px0 = Math.round(Math.min(a.x, b.x) * scale);
        int py0 = Math.round(Math.min(a.y, b.y) * scale);
        int px1 = Math.round(Math.max(a.x, b.x) * scale);
        int py1 = Math.round(Math.max(a.y, b.y) * scale);
        return new Rectangle(px0, py0, px1 - px0, py1 - py0);
    }

    private static Color color(int argb) {
        return new Color(argb, true);
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        if (g == null) return;
        g.setColor(color(color));
        g.fill(rect(x0, y0, x1, y1));
    }

    /** A vertical gradient from {@code top} to {@code bottom}. */
    public void fillGradient(int x0, int y0, int x1, int y1, int top, int bottom) {
        if (g == null) return;
        Rectangle r = rect(x0, y0, x1, y1);
        g.setPaint(new java.awt.GradientPaint(r.x, r.y, color(top), r.x, r.y + r.height, color(bottom)));
        g.fill(r);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        text(font, Component.literal(text), x, y, color, shadow);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        font.check(text.getStyle().font());
        // Like the game, fully transparent text is not drawn.
        if ((color >>> 24) == 0) return;
        drawnText.add(text.getString());
        if (g == null) return;
        boolean bold = text.getStyle().bold();
        Vector2f p = pose.transformPosition(x, y, new Vector2f());
        float size = 8f * pose.m00() * scale;
        java.awt.Font awt = new java.awt.Font(java.awt.Font.MONOSPACED, bold ? java.awt.Font.BOLD : java.awt.Font.PLAIN, 1)
                .deriveFont(size * 1.18f);
        g.setFont(awt);
        float bx = p.x * scale;
        float by = p.y * scale + size;
        if (shadow) {
            g.setColor(color((color & 0xFF000000) | ((color & 0xFCFCFC) >> 2)));
            g.drawString(text.getString(), bx + scale, by + scale);
        }
        g.setColor(color(color));
        g.drawString(text.getString(), bx, by);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width,
            int height, int uWidth, int vHeight, int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, uWidth, vHeight, textureWidth, textureHeight, 0xFFFFFFFF);
    }

    /**
     * Draws the region (u, v, uWidth, vHeight) of a texture of the given size into the rectangle
     * (x, y, width, height), each pixel multiplied by the ARGB {@code color}.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width,
            int height, int uWidth, int vHeight, int textureWidth, int textureHeight, int color) {
        BufferedImage img = Minecraft.getInstance().getTextureManager().pixels(texture);
        if (g == null || img == null || uWidth <= 0 || vHeight <= 0) return;
        // The image may be stored at another size than the one the caller names.
        float sx = img.getWidth() / (float) textureWidth;
        float sy = img.getHeight() / (float) textureHeight;
        int u0 = Math.max(0, Math.round(u * sx));
        int v0 = Math.max(0, Math.round(v * sy));
        int uw = Math.min(img.getWidth() - u0, Math.max(1, Math.round(uWidth * sx)));
        int vh = Math.min(img.getHeight() - v0, Math.max(1, Math.round(vHeight * sy)));
        if (uw <= 0 || vh <= 0) return;
        BufferedImage part = img.getSubimage(u0, v0, uw, vh);
        if (color != 0xFFFFFFFF) part = tint(part, color);
        Rectangle r = rect(x, y, x + width, y + height);
        g.drawImage(part, r.x, r.y, r.width, r.height, null);
    }

    private static BufferedImage tint(BufferedImage src, int color) {
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        float a = (color >>> 24) / 255f, r = (color >> 16 & 0xFF) / 255f, gr = (color >> 8 & 0xFF) / 255f,
                b = (color & 0xFF) / 255f;
        for (int py = 0; py < src.getHeight(); py++) {
            for (int px = 0; px < src.getWidth(); px++) {
                int c = src.getRGB(px, py);
                out.setRGB(px, py, Math.round((c >>> 24) * a) << 24 | Math.round((c >> 16 & 0xFF) * r) << 16
                        | Math.round((c >> 8 & 0xFF) * gr) << 8 | Math.round((c & 0xFF) * b));
            }
        }
        return out;
    }

    /** Limits drawing to a GUI rectangle (under the current pose) until {@link #disableScissor}. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        Rectangle r = rect(x0, y0, x1, y1);
        Shape top = scissors.peek();
        Shape clip = top == null ? r : r.intersection(top.getBounds());
        scissors.push(clip);
        if (g != null) g.setClip(clip);
    }

    public void disableScissor() {
        scissors.poll();
        if (g != null) g.setClip(scissors.peek());
    }

    /** The text drawn so far, in order. */
    public List<String> drawnText() {
        return drawnText;
    }

    /** Ends painting. */
    public void close() {
        if (g != null) g.dispose();
    }
}
