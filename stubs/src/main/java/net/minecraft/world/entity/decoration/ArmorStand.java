// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** An armor stand. */
public class ArmorStand extends Entity {
    public ArmorStand(EntityType<? extends ArmorStand> type) {
        super(type);
    }
}
