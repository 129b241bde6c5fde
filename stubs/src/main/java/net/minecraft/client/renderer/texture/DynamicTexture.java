// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.util.function.Supplier;

/** A texture made at run time from an image. */
public class DynamicTexture extends AbstractTexture {

    private NativeImage image;

    public DynamicTexture(Supplier<String> label, NativeImage image) {
        this.image = image;
    }

    @Override
    public BufferedImage pixels() {
        return image == null ? null : image.image();
    }

    @Override
    public void close() {
        image = null;
    }
}
