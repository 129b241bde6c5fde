// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client.renderer;

/**
 * What the last frame drew, and what that cost: a fixed cost per drawn entity, name tag, block
 * entity and particle, per chunk of render distance squared, and for weather.
 */
public final class FrameStats {

    public static final long BASE_NS = 1_000_000;
    public static final long CHUNK_NS = 8_000;
    public static final long ENTITY_NS = 60_000;
    public static final long NAME_TAG_NS = 40_000;
    public static final long BLOCK_ENTITY_NS = 30_000;
    public static final long PARTICLE_NS = 5_000;
    public static final long WEATHER_NS = 2_000_000;

    public int chunks;
    public int entitiesDrawn;
    public int entitiesHidden;
    public int nameTags;
    public int blockEntities;
    public int particles;
    public boolean weather;

    public void reset() {
        chunks = entitiesDrawn = entitiesHidden = nameTags = blockEntities = particles = 0;
        weather = false;
    }

    /** The frame time this frame's drawing costs, in nanoseconds. */
    public long costNanos() {
        return BASE_NS + chunks * CHUNK_NS + entitiesDrawn * ENTITY_NS + nameTags * NAME_TAG_NS
                + blockEntities * BLOCK_ENTITY_NS + particles * PARTICLE_NS + (weather ? WEATHER_NS : 0);
    }
}
