// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.world.entity;

/** An experience orb. */
public class ExperienceOrb extends Entity {
    public ExperienceOrb(EntityType<? extends ExperienceOrb> type) {
        super(type);
    }
}
