// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** A dropped item. */
public class ItemEntity extends Entity {
    public ItemEntity(EntityType<? extends ItemEntity> type) {
        super(type);
    }
}
