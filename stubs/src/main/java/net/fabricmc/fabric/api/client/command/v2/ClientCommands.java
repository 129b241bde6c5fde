// Stand-in for the host (Fabric API): written from the mod's calls, not the real library.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

/** Builders for client command trees. */
public final class ClientCommands {

    private ClientCommands() {}

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }
}
