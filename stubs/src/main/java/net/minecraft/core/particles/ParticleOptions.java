// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.core.particles;

/** What to spawn: a particle type and its settings. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
