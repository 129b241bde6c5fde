// Stand-in for the host (Fabric API): written from the mod's calls, not the real library.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Listeners of one kind; {@link #invoker()} calls them all in order of registration. */
public final class Event<T> {

    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    private Event(Function<List<T>, T> combine) {
        this.invoker = combine.apply(listeners);
    }

    public static <T> Event<T> create(Function<List<T>, T> combine) {
        return new Event<>(combine);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }
}
