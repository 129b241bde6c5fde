package com.solrerel.ui.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.solrerel.Solrerel;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;

/** Fresh-each-frame immediate-mode primitives over the GuiGraphics extractor. */
public final class Gfx {
    /** The Solrerel logo, a 500px texture. */
    private static final Identifier ICON = Solrerel.id("icon.png");

    /** Minecraft's uniform font, offered as a theme font option. */
    private static final Style UNIFORM = Style.EMPTY.withFont(
            new FontDescription.Resource(Identifier.fromNamespaceAndPath("minecraft", "uniform")));

    /** Our bundled fonts, one variant per device scale 1..4 (indexed by {@link #fontVariant}). */
    private static final Style[] POPPINS = {
            bundledFont("poppins_1"), bundledFont("poppins"), bundledFont("poppins_3"), bundledFont("poppins_4")};
    /**
     * Every variant array follows the POPPINS order: index 0 is device scale 1, and fontVariant
     * indexes all of them.
     */
    private static final Style[] POPPINS_BOLD = {
            bundledFont("poppins_bold_1"), bundledFont("poppins_bold"), bundledFont("poppins_bold_3"), bundledFont("poppins_bold_4")};
    private static final Style[] LEXEND = {
            bundledFont("lexend_1"), bundledFont("lexend"), bundledFont("lexend_3"), bundledFont("lexend_4")};
    private static final Style[] LEXEND_BOLD = {
            bundledFont("lexend_bold_1"), bundledFont("lexend_bold"), bundledFont("lexend_bold_3"), bundledFont("lexend_bold_4")};
    /** Display-size variants of the bundled fonts. */
    private static final Style[] POPPINS_DISPLAY = {
            bundledFont("poppins_display_1"), bundledFont("poppins_display"), bundledFont("poppins_display_3"),
            bundledFont("poppins_display_4")};
    private static final Style[] POPPINS_DISPLAY_BOLD = {
            bundledFont("poppins_display_bold_1"), bundledFont("poppins_display_bold"), bundledFont("poppins_display_bold_3"),
            bundledFont("poppins_display_bold_4")};
    private static final Style[] LEXEND_DISPLAY = {
            bundledFont("lexend_display_1"), bundledFont("lexend_display"), bundledFont("lexend_display_3"),
            bundledFont("lexend_display_4")};
    private static final Style[] LEXEND_DISPLAY_BOLD = {
            bundledFont("lexend_display_bold_1"), bundledFont("lexend_display_bold"), bundledFont("lexend_display_bold_3"),
            bundledFont("lexend_display_bold_4")};
    /** Pixel size of display text. */
    public static final int DISPLAY_PX = 24;
    /** Which bundled variant {@link #setDeviceScale} last selected (0..3). */
    private static int fontVariant = 1;
    /**
     * Maps a key to the identifier built from that key, so sprite() and tinted() share an entry
     * whenever their key strings match.
     */
    private static final Map<String, Identifier> SPRITES = new HashMap<>();

    private final GuiGraphicsExtractor g;
    private final Font font;

    public Gfx(GuiGraphicsExtractor g, Font font) {
        this.g = g;
        this.font = font;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        // The top byte is alpha. Fully transparent fills are skipped, as are empty or inverted
        // rects.
        if (x1 > x0 && y1 > y0 && (color >>> 24) != 0) {
            g.fill(x0, y0, x1, y1, color);
        }
    }

    public void gradient(int x0, int y0, int x1, int y1, int top, int bottom) {
        // Empty or inverted rects are skipped. Unlike fill(), a transparent gradient is still
        // submitted.
        if (x1 > x0 && y1 > y0) {
            g.fillGradient(x0, y0, x1, y1, top, bottom);
        }
    }

    /** Draws at the given x,y as the text's top-left; bundled fonts are drawn without shadow. */
    public void text(String s, int x, int y, int color, boolean bold, boolean shadow, Theme.FontStyle font) {
        g.text(this.font, component(s, bold, font), x, y, color, shadow && !bundled(font));
    }

    /** Draws text in the display-size variant of the font; bundled fonts are drawn without shadow. */
    public void display(String s, int x, int y, int color, boolean bold, boolean shadow, Theme.FontStyle font) {
        g.text(this.font, displayComponent(s, bold, font), x, y, color, shadow && !bundled(font));
    }

    public int width(String s, boolean bold, Theme.FontStyle font) {
        return this.font.width(component(s, bold, font));
    }

    /** Advance width of {@link #display}-sized text. */
    public int displayWidth(String s, boolean bold, Theme.FontStyle font) {
        return this.font.width(displayComponent(s, bold, font));
    }

    public int lineHeight() {
        // The line height is a fixed 9 px; this call only requires that a font was given.
        Objects.requireNonNull(font);
        return 9;
    }

    /** Line advance for {@link #display}-sized text. */
    public int displayLineHeight() {
        Objects.requireNonNull(font);
        // 9 * 24 / 8 = 27 px, i.e. the normal line scaled by DISPLAY_PX over an 8 px glyph.
        return Math.round(9 * DISPLAY_PX / 8f);
    }

    /** {@code true} for the bundled fonts, which have display-size variants. */
    public static boolean hasDisplay(Theme.FontStyle font) {
        return bundled(font);
    }

    /** The bundled (resource-font) styles. */
    private static boolean bundled(Theme.FontStyle font) {
        return font == Theme.FontStyle.POPPINS || font == Theme.FontStyle.LEXEND;
    }

    /** A style using the bundled font resource {@code name}. */
    private static Style bundledFont(String name) {
        return Style.EMPTY.withFont(new FontDescription.Resource(Solrerel.id(name)));
    }

    /** Select the bundled font variant for the given device scale, clamped to 1..4. */
    public static void setDeviceScale(float scale) {
        // This is static and so affects every Gfx. Example: scale 2.6 rounds to 3, giving index 2
        // (the "_3" variants); 0.4 clamps to 1, giving index 0.
        fontVariant = Math.max(1, Math.min(4, Math.round(scale))) - 1;
    }

    /** Bundled styles use a bold font id rather than Style bold. */
    private static Component component(String s, boolean bold, Theme.FontStyle f) {
        MutableComponent c = Component.literal(s);
        return switch (f) {
            // Bold picks a separate font resource, because Style bold is not applied to bundled
            // fonts.
            case POPPINS -> c.withStyle(bold ? POPPINS_BOLD[fontVariant] : POPPINS[fontVariant]);
            case LEXEND -> c.withStyle(bold ? LEXEND_BOLD[fontVariant] : LEXEND[fontVariant]);
            // Non-bundled fonts fall back to ChatFormatting.BOLD.
            case UNIFORM -> bold ? c.withStyle(UNIFORM).withStyle(ChatFormatting.BOLD) : c.withStyle(UNIFORM);
            default -> bold ? c.withStyle(ChatFormatting.BOLD) : c;
        };
    }

    /** Like {@link #component}, but with the display-size variants of the bundled fonts. */
    private static Component displayComponent(String s, boolean bold, Theme.FontStyle f) {
        MutableComponent c = Component.literal(s);
        return switch (f) {
            case POPPINS -> c.withStyle(bold ? POPPINS_DISPLAY_BOLD[fontVariant] : POPPINS_DISPLAY[fontVariant]);
            case LEXEND -> c.withStyle(bold ? LEXEND_DISPLAY_BOLD[fontVariant] : LEXEND_DISPLAY[fontVariant]);
            case UNIFORM -> bold ? c.withStyle(UNIFORM).withStyle(ChatFormatting.BOLD) : c.withStyle(UNIFORM);
            default -> bold ? c.withStyle(ChatFormatting.BOLD) : c;
        };
    }

    public void push() {
        g.pose().pushMatrix();
    }

    public void pop() {
        g.pose().popMatrix();
    }

    public void translate(float x, float y) {
        g.pose().translate(x, y);
    }

    /** Scale the current matrix uniformly. */
    public void scale(float s) {
        g.pose().scale(s, s);
    }

    /** Scoped clip via the graphics scissor. */
    public void scissor(int x0, int y0, int x1, int y1) {
        g.enableScissor(x0, y0, x1, y1);
    }

    public void unscissor() {
        g.disableScissor();
    }

    /** Draw the logo as a {@code px} square at (x,y). */
    public void logo(int x, int y, int px) {
        // Takes the full 500x500 source region and scales it to px x px.
        g.blit(RenderPipelines.GUI_TEXTURED, ICON, x, y, 0, 0, px, px, 500, 500, 500, 500);
    }

    /**
     * Draw the cell at ({@code col}, {@code row}) of a square sprite sheet with {@code columns}
     * cells of {@code px} pixels per side, as a {@code size} square at (x,y).
     */
    public void sprite(String atlas, int px, int col, int row, int columns, int x, int y, int size) {
        // The sheet is "textures/gui/<atlas><px>.png" and is square, columns * px per side.
        // Example: px 16, col 2, row 1 reads source (32, 16).
        Identifier id = SPRITES.computeIfAbsent(atlas + px, k -> Solrerel.id("textures/gui/" + k + ".png"));
        g.blit(RenderPipelines.GUI_TEXTURED, id, x, y, col * px, row * px, size, size, px, px, columns * px,
                columns * px);
    }

    /** Blit a region of a gui texture tinted with {@code color}. */
    public void tinted(String file, int x, int y, int w, int h, int u, int v, int texW, int texH, int color) {
        Identifier id = SPRITES.computeIfAbsent(file, k -> Solrerel.id("textures/gui/" + k + ".png"));
        // Draws the w x h region at (u, v) 1:1. texW and texH must be the whole texture's size.
        g.blit(RenderPipelines.GUI_TEXTURED, id, x, y, u, v, w, h, w, h, texW, texH, color);
    }

    /** The window's GUI scale. */
    public static double guiScale() {
        return Minecraft.getInstance().getWindow().getGuiScale();
    }

    /**
     * Draw a full texture into a rect, source-cropped by {@code (u,v,uw,vh)} (pass {@code img.width,
     * img.height} for the whole image) — used to cover-fit a background without stretching.
     */
    public void image(Image img, int x, int y, int w, int h, float u, float v, int uw, int vh) {
        // The (u, v, uw, vh) source region is stretched to w x h. Backgrounds picks the region so
        // the aspect ratio is kept.
        g.blit(RenderPipelines.GUI_TEXTURED, img.id, x, y, u, v, w, h, uw, vh, img.width, img.height);
    }

    /** A runtime-loaded texture for background images; release via {@link #release}. */
    public static final class Image {
        final Identifier id;
        final DynamicTexture texture;
        public final int width;
        public final int height;

        Image(Identifier id, DynamicTexture texture, int width, int height) {
            this.id = id;
            this.texture = texture;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Never reset, so every load registers under a fresh id (menu_background_0, _1, …).
     */
    private static int imageCounter;

    /** Load an image off disk into the texture manager; {@code null} if it cannot be read. */
    public static Image loadImage(Path file) {
        // Any failure, including a decode error, is logged and yields null. The stream is always
        // closed.
        try (InputStream in = Files.newInputStream(file)) {
            NativeImage img = NativeImage.read(in);
            Identifier id = Solrerel.id("menu_background_" + imageCounter++);
            DynamicTexture tex = new DynamicTexture(() -> "solrerel menu background", img);
            Minecraft.getInstance().getTextureManager().register(id, tex);
            return new Image(id, tex, img.getWidth(), img.getHeight());
        } catch (Throwable t) {
            Solrerel.LOGGER.warn("Could not load background image {}: {}", file.getFileName(), t.toString());
            return null;
        }
    }

    /** Unloads a previously-loaded texture (see {@link #loadImage}). */
    public static void release(Image img) {
        // A null image is ignored. A failed release is logged at debug level only and never
        // thrown.
        if (img != null) {
            try {
                Minecraft.getInstance().getTextureManager().release(img.id);
            } catch (Throwable t) {
                Solrerel.LOGGER.debug("Releasing background texture failed", t);
            }
        }
    }

    /** Reads the system clipboard; empty if it cannot be read. */
    public static String clipboard() {
        try {
            String s = Minecraft.getInstance().keyboardHandler.getClipboard();
            // The caller always gets a string, never null.
            return s == null ? "" : s;
        } catch (Throwable t) {
            return "";
        }
    }

    /** Writes the system clipboard (see {@link #clipboard}). */
    public static void setClipboard(String s) {
        try {
            // A write failure is logged and swallowed.
            Minecraft.getInstance().keyboardHandler.setClipboard(s);
        } catch (Throwable t) {
            Solrerel.LOGGER.warn("Could not write to the clipboard: {}", t.toString());
        }
    }
}
