// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

/** One sound to play. */
public interface SoundInstance {
    SoundEvent event();

    float pitch();

    float volume();
}
