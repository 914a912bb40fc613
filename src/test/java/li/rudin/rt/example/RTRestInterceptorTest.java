/*
 * Boots Weld so that ItemResource is reached through the interceptor, then calls four of its
 * methods. setNote lacks @Path, rename is not a setter, and setSize takes two arguments. Only
 * setName yields an event: its type items/name pairs the class path with the method path, and its
 * data is the argument.
 */
package li.rudin.rt.example;

import static org.junit.Assert.assertEquals;

import java.util.List;

import li.rudin.rt.core.client.RTClientImpl;
import li.rudin.rt.core.container.ObjectContainer;
import li.rudin.rt.core.handler.RTServerImpl;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.Test;

public class RTRestInterceptorTest {

	@Test
	public void onlyPathSetterCallsAreSent() {
		try(WeldContainer container = new Weld().initialize()) {
			RTClientImpl client = RTClientImpl.getOrCreate(container.select(RTServerImpl.class).get(), 7);
			ItemResource items = container.select(ItemResource.class).get();
			items.setNote("note");
			items.rename("pear");
			items.setSize(1, 2);
			items.setName("apple");
			List<ObjectContainer> events = client.copyAndClear();
			assertEquals(1, events.size());
			assertEquals("items/name", events.get(0).getType());
			assertEquals("apple", events.get(0).getData());
		}
	}
}
