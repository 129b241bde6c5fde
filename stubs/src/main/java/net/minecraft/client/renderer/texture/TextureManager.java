// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import net.minecraft.resources.Identifier;

/**
 * Textures by id: registered ones, else {@code assets/<namespace>/<path>} read from the class
 * path. A missing texture prints one error line, like the game's missing-texture warning.
 */
public class TextureManager {

    private final Map<Identifier, AbstractTexture> registered = new HashMap<>();
    private final Map<Identifier, BufferedImage> loaded = new HashMap<>();
    private final Set<Identifier> missing = new HashSet<>();

    public void register(Identifier id, AbstractTexture texture) {
        release(id);
        registered.put(id, texture);
    }

    public void release(Identifier id) {
        AbstractTexture old = registered.remove(id);
        if (old != null) old.close();
    }

    /** The pixels of a texture, or null when it is missing. */
    public BufferedImage pixels(Identifier id) {
        AbstractTexture t = registered.get(id);
        if (t != null) return t.pixels();
        if (loaded.containsKey(id)) return loaded.get(id);
        BufferedImage img = null;
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        try (InputStream in = TextureManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) img = ImageIO.read(in);
        } catch (Exception ignored) {
            img = null;
        }
        if (img == null && missing.add(id)) {
            System.out.println("[Render thread/ERROR] Missing texture: " + id);
        }
        loaded.put(id, img);
        return img;
    }
}
