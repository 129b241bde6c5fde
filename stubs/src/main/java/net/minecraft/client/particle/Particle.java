// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client.particle;

/** One live particle; it lives a fixed number of ticks. */
public class Particle {

    private int age;
    private final int lifetime;

    public Particle(int lifetime) {
        this.lifetime = lifetime;
    }

    /** Ages the particle; false once it has died. */
    public boolean tick() {
        return ++age < lifetime;
    }
}
