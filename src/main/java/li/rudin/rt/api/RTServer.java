/*
 * Declares the server side. Send fans an event out to clients, and bind ties an Observable or
 * ObservableList to a change id so that each change is sent as an event.
 */
package li.rudin.rt.api;

import li.rudin.rt.api.config.RTConfig;
import li.rudin.rt.api.observable.Observable;
import li.rudin.rt.api.observable.list.ObservableList;
import li.rudin.rt.api.property.RTProperty;

/**
 * Sends events to every connected client.
 */
public interface RTServer {

	void send(String type, Object o, RTProperty... properties);

	void send(Object o, RTProperty... properties);

	RTConfig getConfig();

	<O extends Observable<T>, T> O bind(O obs, String changeId);

	<O extends ObservableList<T>, T> O bind(O obs, String changeId);

	boolean isActive();
}
