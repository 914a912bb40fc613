package li.rudin.rt.api.config;

/**
 * Server settings; clientTimeout defaults to 30000 ms, that is 30 seconds.
 */
public class RTConfig {

	/**
	 * Milliseconds after which a client that is not polled is dropped.
	 */
	private long clientTimeout = 30000;

	public long getClientTimeout() {
		return clientTimeout;
	}

	public void setClientTimeout(long clientTimeout) {
		this.clientTimeout = clientTimeout;
	}
}
