// Stand-in for the host (Fabric API): written from the mod's calls, not the real library.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

/** Fired by the client at the end of every tick. */
public final class ClientTickEvents {

    public static final Event<EndTick> END_CLIENT_TICK = Event.create(list -> client -> {
        for (EndTick l : list) l.onEndTick(client);
    });

    private ClientTickEvents() {}

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(Minecraft client);
    }
}
