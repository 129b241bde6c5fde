// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client.multiplayer;

/** The client's connection to the server it joined (the built-in one in singleplayer). */
public class ClientPacketListener {
}
