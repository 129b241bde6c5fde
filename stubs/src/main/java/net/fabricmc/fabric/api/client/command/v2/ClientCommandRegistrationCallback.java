// Stand-in for the host (Fabric API): written from the mod's calls, not the real library.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandBuildContext;

/** Fired once so mods can add their client commands to the dispatcher. */
@FunctionalInterface
public interface ClientCommandRegistrationCallback {

    Event<ClientCommandRegistrationCallback> EVENT = Event.create(list -> (dispatcher, access) -> {
        for (ClientCommandRegistrationCallback l : list) l.register(dispatcher, access);
    });

    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, CommandBuildContext registryAccess);
}
