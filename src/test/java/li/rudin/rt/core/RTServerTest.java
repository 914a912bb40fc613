/*
 * Exercises RTServerImpl with RTClientImpl: fan-out, type naming, replay on connect, blocking
 * polls, filtering and cache replacement, dropping idle clients, and bound observables. JUnit
 * builds a new instance per test, so each test gets a fresh server field.
 */
package li.rudin.rt.core;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import li.rudin.rt.api.RTClient;
import li.rudin.rt.api.RTServer;
import li.rudin.rt.api.annotations.ChangeId;
import li.rudin.rt.api.cache.CacheIdentifier;
import li.rudin.rt.api.config.RTConfig;
import li.rudin.rt.api.filter.RTFilter;
import li.rudin.rt.api.listener.RTListener;
import li.rudin.rt.api.observable.Observable;
import li.rudin.rt.api.observable.list.ObservableList;
import li.rudin.rt.core.client.RTClientImpl;
import li.rudin.rt.core.container.ObjectContainer;
import li.rudin.rt.core.handler.RTServerImpl;

import org.junit.Test;

public class RTServerTest {

	/**
	 * Cache id is the item alone, so two prices for one item replace each other. toString gives
	 * item plus cents, for example a2.
	 */
	@ChangeId("price")
	static class Price implements CacheIdentifier {
		final String item;
		final int cents;

		Price(String item, int cents) {
			this.item = item;
			this.cents = cents;
		}

		public String generateCacheIdentifier() {
			return item;
		}

		public String toString() {
			return item + cents;
		}
	}

	/**
	 * Records connects and closes as text with the client id, so call order can be compared.
	 */
	static class Calls implements RTListener {
		final List<String> calls = new ArrayList<String>();

		public void onConnect(RTClient client, RTServer server) {
			calls.add("connect " + client.getId());
		}

		public void onClose(RTClient client, RTServer server) {
			calls.add("close " + client.getId());
		}
	}

	private final RTServerImpl server = new RTServerImpl("test", new RTConfig());

	private static List<String> data(List<ObjectContainer> events) {
		List<String> data = new ArrayList<String>();
		for(ObjectContainer o : events) {
			data.add(o.getType() + "=" + o.getData());
		}
		return data;
	}

	@Test
	public void sendReachesEveryClient() {
		RTClientImpl a = RTClientImpl.getOrCreate(server, 1);
		RTClientImpl b = RTClientImpl.getOrCreate(server, 2);
		server.send("t", "d");
		assertEquals(Arrays.asList("t=d"), data(a.copyAndClear()));
		assertEquals(Arrays.asList("t=d"), data(b.copyAndClear()));
		// A send is counted and listed once on the server, not once per client.
		assertEquals(1, server.getCount());
		assertEquals(1, server.getEventList().size());
	}

	@Test
	public void sendByNameTakesChangeIdElseClassName() {
		RTClientImpl client = RTClientImpl.getOrCreate(server, 1);
		server.send(new Price("a", 1));
		client.send(7);
		// Price carries @ChangeId("price"), so its type is price. Integer has no annotation and
		// comes out under its simple class name.
		assertEquals(Arrays.asList("price=a1", "Integer=7"), data(client.copyAndClear()));
	}

	@Test(expected = IllegalArgumentException.class)
	public void nullPayloadThrows() {
		// A lone null resolves to send(Object, RTProperty...) with an empty property array.
		server.send(null);
	}

	@Test
	public void connectRegistersOnceAndReplaysLatestCached() {
		Calls listener = new Calls();
		server.addListener(listener);
		// Both prices share cache id a and are sent before any client exists, yet the new client
		// receives only a2. A second getOrCreate with id 1 returns the same client and fires no
		// second connect.
		server.send(new Price("a", 1));
		server.send(new Price("a", 2));
		RTClientImpl client = RTClientImpl.getOrCreate(server, 1);
		assertSame(client, RTClientImpl.getOrCreate(server, 1));
		assertEquals(1, server.getClientCount());
		assertEquals(Arrays.asList("connect 1"), listener.calls);
		assertEquals(Arrays.asList("price=a2"), data(client.copyAndClear()));
	}

	@Test
	public void pollWaitsFiltersAndReplacesCached() throws Exception {
		final RTClientImpl client = RTClientImpl.getOrCreate(server, 1);
		new Thread() {
			public void run() {
				server.send("first", 1);
			}
		}.start();
		long start = System.currentTimeMillis();
		// Finishing well under five seconds shows the wait ended on the other thread's send.
		while(!client.available() && System.currentTimeMillis() - start < 5000) {
			client.waitForChange(5000);
		}
		assertTrue(System.currentTimeMillis() - start < 5000);
		client.send(new Price("a", 1));
		client.send("second", 2);
		client.send(new Price("b", 1));
		client.send(new Price("a", 2));
		server.setFilter(new RTFilter() {
			public boolean accept(String type, Object data) {
				return !"second".equals(type);
			}
		});
		// The filter drops second. a2 replaced a1 but follows b1, so a replaced cached event moves
		// to the queue's end.
		assertEquals(Arrays.asList("first=1", "price=b1", "price=a2"), data(client.copyAndClear(server.getFilter())));
		assertFalse(client.available());
	}

	@Test
	public void idleClientIsDropped() throws Exception {
		RTConfig config = new RTConfig();
		config.setClientTimeout(300);
		RTServerImpl server = new RTServerImpl("idle", config);
		Calls listener = new Calls();
		Calls removed = new Calls();
		server.addListener(listener);
		server.addListener(removed);
		RTClientImpl polled = RTClientImpl.getOrCreate(server, 1);
		RTClientImpl idle = RTClientImpl.getOrCreate(server, 2);
		server.removeListener(removed);
		// Polling client 1 every 100 ms keeps it within the 300 ms timeout. Client 2 goes about
		// 500 ms unpolled and is dropped. The removed listener was unregistered first, so it saw
		// both connects but no close.
		for(int i = 0; i < 5; i++) {
			Thread.sleep(100);
			server.get(1);
		}
		assertEquals(1, server.getClientCount());
		assertEquals(Arrays.asList("connect 1", "connect 2", "close 2"), listener.calls);
		assertEquals(Arrays.asList("connect 1", "connect 2"), removed.calls);
		assertTrue(polled.isActive());
		assertFalse(idle.isActive());
		assertFalse(idle.available());
		assertTrue(idle.copyAndClear().isEmpty());
		try {
			idle.send("t", "d");
			fail();
		} catch(IllegalArgumentException e) { }
	}

	@Test
	public void boundValueReachesClients() {
		RTClientImpl early = RTClientImpl.getOrCreate(server, 1);
		Observable<String> title = server.bind(new Observable<String>("draft"), "title");
		title.set("final");
		// The early client sees only final, since draft was never a change. A later client gets
		// the current value on connect.
		assertEquals(Arrays.asList("title=final"), data(early.copyAndClear()));
		assertEquals(Arrays.asList("title=final"), data(RTClientImpl.getOrCreate(server, 2).copyAndClear()));
	}

	@Test
	public void boundListReachesClients() {
		RTClientImpl early = RTClientImpl.getOrCreate(server, 1);
		ObservableList<String> items = server.bind(new ObservableList<String>(), "items");
		items.add("a");
		items.add("b");
		items.remove(0);
		// data formats the lists only here, so the three distinct snapshots show the dispatcher
		// sends a copy per change; sending the live list would show [b] three times.
		assertEquals(Arrays.asList("items=[a]", "items=[a, b]", "items=[b]"), data(early.copyAndClear()));
		assertEquals(Arrays.asList("items=[b]"), data(RTClientImpl.getOrCreate(server, 2).copyAndClear()));
	}
}
