// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.core.particles;

/** A kind of particle. */
public abstract class ParticleType<T extends ParticleOptions> {

    private final String name;

    protected ParticleType(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
