// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;

/** One live particle; it lives a fixed number of ticks. */
public class Particle {

    private final ParticleOptions options;
    private int age;
    private final int lifetime;

    public Particle(ParticleOptions options, int lifetime) {
        this.options = options;
        this.lifetime = lifetime;
    }

    public ParticleOptions options() {
        return options;
    }

    /** Ages the particle; false once it has died. */
    public boolean tick() {
        return ++age < lifetime;
    }
}
