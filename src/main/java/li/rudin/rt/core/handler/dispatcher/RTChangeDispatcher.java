/*
 * Bridges one Observable to a server under a fixed change id. As a change listener it sends each
 * new value to all clients through the stored server. As a connect listener it sends the current
 * value only to the joining client, so late joiners still get the latest state. The server passed
 * to onConnect is not used, and onClose does nothing.
 */
package li.rudin.rt.core.handler.dispatcher;

import li.rudin.rt.api.RTClient;
import li.rudin.rt.api.RTServer;
import li.rudin.rt.api.listener.RTListener;
import li.rudin.rt.api.observable.Observable;

/**
 * Sends each change of a value to every client, and the current value to each new client.
 */
public class RTChangeDispatcher<T> implements Observable.ChangeListener<T>, RTListener {

	private final String changeId;
	private final RTServer server;
	private final Observable<T> observable;

	public RTChangeDispatcher(String changeId, RTServer server, Observable<T> observable) {
		this.changeId = changeId;
		this.server = server;
		this.observable = observable;
	}

	@Override
	public void onChange(T value) {
		server.send(changeId, value);
	}

	@Override
	public void onConnect(RTClient client, RTServer server) {
		client.send(changeId, observable.get());
	}

	@Override
	public void onClose(RTClient client, RTServer server) {
	}
}
