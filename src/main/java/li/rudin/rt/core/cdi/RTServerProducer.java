package li.rudin.rt.core.cdi;

import javax.enterprise.inject.Produces;

import li.rudin.rt.api.config.RTConfig;
import li.rudin.rt.core.handler.RTServerImpl;

/**
 * Provides the application's one server, with a default {@link RTConfig}, to injection points of type
 * {@link li.rudin.rt.api.RTServer} or {@link RTServerImpl}.
 */
public class RTServerProducer {

	/**
	 * Static and made at class load, so every injection point gets this same server.
	 */
	@Produces
	static final RTServerImpl server = new RTServerImpl("default", new RTConfig());
}
