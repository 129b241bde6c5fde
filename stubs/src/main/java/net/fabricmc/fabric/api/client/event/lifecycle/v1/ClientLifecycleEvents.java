// Stand-in for the host (Fabric API): written from the mod's calls, not the real library.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

/** Fired by the client when the game is closing. */
public final class ClientLifecycleEvents {

    public static final Event<ClientStopping> CLIENT_STOPPING = Event.create(list -> client -> {
        for (ClientStopping l : list) l.onClientStopping(client);
    });

    private ClientLifecycleEvents() {}

    @FunctionalInterface
    public interface ClientStopping {
        void onClientStopping(Minecraft client);
    }
}
