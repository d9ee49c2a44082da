/*
 * Stand-in for Better Combat's Publisher (another mod's public API): an event's listeners, called
 * in the order they registered.
 */
package net.bettercombat.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class Publisher<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    public void invoke(Consumer<T> call) {
        listeners.forEach(call);
    }
}
