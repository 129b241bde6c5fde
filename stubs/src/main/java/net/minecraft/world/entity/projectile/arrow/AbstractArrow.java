// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** A shot arrow. */
public class AbstractArrow extends Entity {
    public AbstractArrow(EntityType<? extends AbstractArrow> type) {
        super(type);
    }
}
