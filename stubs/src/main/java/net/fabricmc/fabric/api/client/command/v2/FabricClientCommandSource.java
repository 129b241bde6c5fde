// Stand-in for the host (Fabric API): written from the mod's calls, not the real library.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.Minecraft;

/** Who runs a client command: the local client. */
public interface FabricClientCommandSource {
    Minecraft getClient();
}
