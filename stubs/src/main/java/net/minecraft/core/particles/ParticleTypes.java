// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.core.particles;

import java.util.LinkedHashMap;
import java.util.Map;

/** The particle types, by name. */
public final class ParticleTypes {

    private static final Map<String, SimpleParticleType> BY_NAME = new LinkedHashMap<>();

    public static final SimpleParticleType SMOKE = register("smoke");
    public static final SimpleParticleType LARGE_SMOKE = register("large_smoke");
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = register("campfire_cosy_smoke");
    public static final SimpleParticleType CAMPFIRE_SIGNAL_SMOKE = register("campfire_signal_smoke");
    public static final SimpleParticleType EXPLOSION = register("explosion");
    public static final SimpleParticleType EXPLOSION_EMITTER = register("explosion_emitter");
    public static final SimpleParticleType POOF = register("poof");
    public static final SimpleParticleType FLAME = register("flame");

    private ParticleTypes() {}

    private static SimpleParticleType register(String name) {
        SimpleParticleType type = new SimpleParticleType(name);
        BY_NAME.put(name, type);
        return type;
    }

    /** The type with this name, or null. */
    public static SimpleParticleType byName(String name) {
        return BY_NAME.get(name);
    }
}
