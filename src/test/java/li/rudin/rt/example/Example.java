package li.rudin.rt.example;

import li.rudin.rt.api.observable.Observable;
import li.rudin.rt.core.client.RTClientImpl;
import li.rudin.rt.core.container.ObjectContainer;
import li.rudin.rt.core.handler.RTServerImpl;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

/**
 * Boots a CDI container, connects a client to the project's server, sends events three ways and
 * prints what the client polls.
 */
public class Example {

	public static void main(String[] args) {
		// try-with-resources shuts the Weld container down when done.
		try(WeldContainer container = new Weld().initialize()) {
			// The produced server; events from ItemResource's interceptor arrive on this one, as
			// RTRestInterceptorTest shows.
			RTServerImpl server = container.select(RTServerImpl.class).get();
			// Connected before the three sends, so all are queued in order: title, items/name,
			// greeting.
			RTClientImpl client = RTClientImpl.getOrCreate(server, 1);
			Observable<String> title = server.bind(new Observable<String>("draft"), "title");
			title.set("final");
			container.select(ItemResource.class).get().setName("apple");
			server.send("greeting", "hello");
			for(ObjectContainer o : client.copyAndClear()) {
				System.out.println(o.getType() + ": " + o.getData());
			}
		}
	}
}
