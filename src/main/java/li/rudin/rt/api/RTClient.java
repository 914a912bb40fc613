/*
 * Declares a polling client's event queue. Events go in through send, with or without an explicit
 * type, and come out through copyAndClear, optionally filtered; available, getCount and isActive
 * report the queue's state.
 */
package li.rudin.rt.api;

import java.util.List;

import li.rudin.rt.api.filter.RTFilter;
import li.rudin.rt.api.property.RTProperty;
import li.rudin.rt.core.container.ObjectContainer;

/**
 * A polling client's queue of events.
 */
public interface RTClient {

	boolean available();

	List<ObjectContainer> copyAndClear();

	List<ObjectContainer> copyAndClear(RTFilter filter);

	void send(String type, Object o, RTProperty... properties);

	void send(Object o, RTProperty... properties);

	long getCount();

	String getId();

	boolean isActive();
}
