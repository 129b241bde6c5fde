// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

/** A sound played once at a pitch and volume. */
public record SimpleSoundInstance(SoundEvent event, float pitch, float volume) implements SoundInstance {

    /** A menu sound, not placed in the world. */
    public static SimpleSoundInstance forUI(SoundEvent event, float pitch, float volume) {
        return new SimpleSoundInstance(event, pitch, volume);
    }
}
