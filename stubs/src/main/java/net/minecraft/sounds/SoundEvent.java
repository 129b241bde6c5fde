// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** A sound event by id, as listed in a {@code sounds.json}. */
public record SoundEvent(Identifier location) {

    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location);
    }
}
