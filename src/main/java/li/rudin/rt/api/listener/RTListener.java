package li.rudin.rt.api.listener;

import li.rudin.rt.api.RTClient;
import li.rudin.rt.api.RTServer;

/**
 * Told when a client connects to a server and when it is dropped.
 */
public interface RTListener {

	void onConnect(RTClient client, RTServer server);

	/**
	 * Called once a client goes unpolled past the timeout and is dropped.
	 */
	void onClose(RTClient client, RTServer server);
}
