package li.rudin.rt.example;

import javax.ws.rs.Path;

import li.rudin.rt.api.cdi.RTRestInterceptor;

/**
 * A REST resource whose setter calls the interceptor sends as events.
 */
@Path("/items")
@RTRestInterceptor
public class ItemResource {

	@Path("/name")
	public void setName(String name) {
	}

	public void setNote(String note) {
	}

	/**
	 * Not a setter; not sent.
	 */
	@Path("/rename")
	public void rename(String name) {
	}

	/**
	 * Two arguments; not sent.
	 */
	@Path("/size")
	public void setSize(int width, int height) {
	}
}
