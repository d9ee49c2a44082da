/*
 * Stand-in for Fabric API's Event: listeners registered in order, called through one invoker.
 */
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {

	private final List<T> listeners = new ArrayList<>();
	private final T invoker;

	/** invokerOf builds the invoker over the live listener list. */
	public Event(final Function<List<T>, T> invokerOf) {
		invoker = invokerOf.apply(listeners);
	}

	public T invoker() {
		return invoker;
	}

	public void register(final T listener) {
		listeners.add(listener);
	}
}
