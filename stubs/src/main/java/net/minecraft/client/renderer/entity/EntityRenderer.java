// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Draws an entity and, for players within 64 blocks, its name tag. */
public class EntityRenderer {

    public boolean shouldShowName(Entity entity, double distanceToCameraSq) {
        return entity instanceof Player && distanceToCameraSq < 64 * 64;
    }
}
