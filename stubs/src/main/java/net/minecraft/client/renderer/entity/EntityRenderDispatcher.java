// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/**
 * Decides which entities are drawn: those within the render distance and within 64 blocks times
 * the entity distance option.
 */
public class EntityRenderDispatcher {

    private final EntityRenderer renderer = new EntityRenderer();

    public boolean shouldRender(Entity entity, double camX, double camY, double camZ) {
        Minecraft mc = Minecraft.getInstance();
        double d2 = entity.distanceToSqr(camX, camY, camZ);
        double chunks = mc.options.renderDistance().get() * 16.0;
        double view = 64.0 * mc.options.entityDistanceScaling().get();
        return d2 <= chunks * chunks && d2 <= view * view;
    }

    public EntityRenderer getRenderer(Entity entity) {
        return renderer;
    }
}
