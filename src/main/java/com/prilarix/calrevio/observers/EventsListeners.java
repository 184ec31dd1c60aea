package com.prilarix.calrevio.observers;

import android.os.Bundle;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * App-wide event bus. Observers register for a ListinerCategory and hear every event broadcast to
 * that category, synchronously and on the broadcasting thread.
 */
public class EventsListeners {

	private static final EventsListeners instance = new EventsListeners();

	/**
	 * One set per category, all created up front so the map itself never changes. A set holds an
	 * observer once however often it registers, and its copy-on-write iteration lets an observer
	 * register, unregister or broadcast again while an event is being dispatched: the running
	 * dispatch goes on over the observers it started with.
	 */
	private final Map<ListinerCategory, CopyOnWriteArraySet<EventObserver>> observers =
			new EnumMap<ListinerCategory, CopyOnWriteArraySet<EventObserver>>(ListinerCategory.class);

	private EventsListeners() {
		for (ListinerCategory category : ListinerCategory.values()) {
			observers.put(category, new CopyOnWriteArraySet<EventObserver>());
		}
	}

	public static EventsListeners getInstance() {
		return instance;
	}

	public void registerListeners(EventObserver observer, ListinerCategory category) {
		observers.get(category).add(observer);
	}

	public void unRegisterListener(EventObserver observer, ListinerCategory category) {
		observers.get(category).remove(observer);
	}

	/**
	 * Calls broadCastEvent on each observer registered for the category, in registration order.
	 * The bundle may be null; it is passed on as it is.
	 */
	public void broadCastEvent(ListinerCategory category, ChangeEvents event, Bundle bundle) {
		for (EventObserver observer : observers.get(category)) {
			observer.broadCastEvent(category, event, bundle);
		}
	}
}
