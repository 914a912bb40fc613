package li.rudin.rt.core.handler.dispatcher;

import java.util.ArrayList;

import li.rudin.rt.api.RTClient;
import li.rudin.rt.api.RTServer;
import li.rudin.rt.api.listener.RTListener;
import li.rudin.rt.api.observable.list.ObservableList;

/**
 * Sends a copy of a list after each change to every client, and the current list to each new client.
 */
public class RTListChangeDispatcher<T> implements ObservableList.ListChangeListener<T>, RTListener {

	private final String changeId;
	private final RTServer server;
	private final ObservableList<T> list;

	public RTListChangeDispatcher(String changeId, RTServer server, ObservableList<T> list) {
		this.changeId = changeId;
		this.server = server;
		this.list = list;
	}

	@Override
	public void onListChange(ObservableList<T> list) {
		// Sends a copy, so later changes to the list cannot alter an event already queued; e.g.
		// [a], [a, b], [b].
		server.send(changeId, new ArrayList<T>(list));
	}

	@Override
	public void onConnect(RTClient client, RTServer server) {
		// A new client gets only the list as it is now.
		client.send(changeId, new ArrayList<T>(list));
	}

	@Override
	public void onClose(RTClient client, RTServer server) {
	}
}
