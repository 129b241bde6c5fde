// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client.renderer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.joml.Matrix4f;

/** Draws the world: the chunks in render distance, entities, block entities, weather and particles. */
public class LevelRenderer {

    private final Minecraft minecraft;
    private final FrameStats stats = new FrameStats();

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The world render of one frame, with the camera's projection and view. */
    public void renderLevel(DeltaTracker deltaTracker, Matrix4f projection, Matrix4f view) {
        // GameRenderer has reset the stats and calls this only in a world with a camera.
        ClientLevel level = minecraft.level;
        Entity camera = minecraft.getCameraEntity();
        int rd = minecraft.options.renderDistance().get();
        stats.chunks = rd * rd;
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        for (Entity e : level.entitiesForRendering()) {
            // First person: the camera's own body is not drawn.
            if (e == camera) continue;
            if (!dispatcher.shouldRender(e, camera.getX(), camera.getY(), camera.getZ())) {
                stats.entitiesHidden++;
                continue;
            }
            stats.entitiesDrawn++;
            if (dispatcher.getRenderer(e).shouldShowName(e, e.distanceToSqr(camera))) stats.nameTags++;
        }
        for (BlockEntity be : level.blockEntities()) {
            minecraft.getBlockEntityRenderDispatcher().render(be, 1f);
        }
        stats.blockEntities = minecraft.getBlockEntityRenderDispatcher().takeDrawn();
        if (level.isRaining()) minecraft.getWeatherEffectRenderer().render(level);
        stats.weather = minecraft.getWeatherEffectRenderer().takeDrawn();
        stats.particles = minecraft.particleEngine.render();
    }

    public FrameStats stats() {
        return stats;
    }
}
