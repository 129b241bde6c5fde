// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.world.entity;

/** A living creature with AI. */
public class Mob extends Entity {
    public Mob(EntityType<? extends Mob> type) {
        super(type);
    }
}
