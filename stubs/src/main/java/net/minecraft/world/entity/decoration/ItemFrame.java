// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** An item frame. */
public class ItemFrame extends Entity {
    public ItemFrame(EntityType<? extends ItemFrame> type) {
        super(type);
    }
}
