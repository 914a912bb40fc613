package li.rudin.rt.core.container;

/**
 * One queued event: its type, its data and, for a cached payload, its cache id.
 */
public class ObjectContainer {

	private final String type;
	private final Object data;
	/**
	 * Null until setCacheId; the only field that can change after construction.
	 */
	private String cacheId;

	public ObjectContainer(String type, Object data) {
		this.type = type;
		this.data = data;
	}

	public String getType() {
		return type;
	}

	public Object getData() {
		return data;
	}

	public String getCacheId() {
		return cacheId;
	}

	public void setCacheId(String cacheId) {
		this.cacheId = cacheId;
	}
}
