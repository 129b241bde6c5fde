// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** A player, the local one or another. */
public class Player extends Entity {
    public Player(EntityType<? extends Player> type) {
        super(type);
    }
}
