// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ParticleStatus;

/** Makes, ticks and draws the live particles. */
public class ParticleEngine {

    /** How long a particle lives, in ticks. */
    private static final int LIFETIME = 40;

    private final List<Particle> particles = new ArrayList<>();

    /** Makes a particle and adds it, as the game does for every spawn it shows. */
    public Particle createParticle(ParticleOptions options, double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed) {
        Particle particle = new Particle(LIFETIME);
        add(particle);
        return particle;
    }

    public void add(Particle particle) {
        particles.add(particle);
    }

    /** Spawns {@code count} particles the way the game's level does, under the particle setting. */
    public void spawn(ParticleOptions options, int count, ParticleStatus status) {
        for (int i = 0; i < count; i++) {
            // DECREASED shows one in three; MINIMAL none of the ordinary ones.
            if (status == ParticleStatus.MINIMAL || status == ParticleStatus.DECREASED && i % 3 != 0) continue;
            createParticle(options, 0, 64, 0, 0, 0, 0);
        }
    }

    public void tick() {
        particles.removeIf(p -> !p.tick());
    }

    /** Draws the live particles; returns how many were drawn. */
    public int render() {
        return particles.size();
    }

    public int count() {
        return particles.size();
    }

    public void clear() {
        particles.clear();
    }
}
