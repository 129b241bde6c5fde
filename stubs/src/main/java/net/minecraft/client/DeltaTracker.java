// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client;

/** How far the current frame is between two ticks. */
public interface DeltaTracker {

    DeltaTracker ONE = ignored -> 1f;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
