// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.core.particles;

/** A particle type without settings, which is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {

    public SimpleParticleType(String name) {
        super(name);
    }

    @Override
    public SimpleParticleType getType() {
        return this;
    }
}
