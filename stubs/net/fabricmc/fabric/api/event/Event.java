// Stand-in for Fabric API's event: listeners in registration order.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** Calls every listener, as the game does when the event happens. */
    public void invoke(Consumer<T> call) {
        listeners.forEach(call);
    }
}
