package li.rudin.rt.core.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds values by key until one is not polled within the timeout; it then leaves the tracker and is
 * handed to each cleanup listener. Expired values are looked for on each use of the tracker.
 */
public class PolledReferenceTracker<K, V> {

	public interface CleanupListener<V> {
		void onCleanup(V obj);
	}

	private static class Tracked<V> {
		final V value;
		/**
		 * The timeout starts at creation, so a value never polled expires timeout ms after put.
		 */
		volatile long polled = System.currentTimeMillis();

		Tracked(V value) {
			this.value = value;
		}
	}

	private final long timeout;
	private final Map<K, Tracked<V>> tracked = new ConcurrentHashMap<K, Tracked<V>>();
	private final List<CleanupListener<V>> listeners = new CopyOnWriteArrayList<CleanupListener<V>>();

	public PolledReferenceTracker(long timeout) {
		this.timeout = timeout;
	}

	public void addCleanupListener(CleanupListener<V> listener) {
		listeners.add(listener);
	}

	public void put(K key, V value) {
		cleanup();
		// Replacing a key restarts its timeout, and the old value gets no cleanup call.
		tracked.put(key, new Tracked<V>(value));
	}

	public V get(K key) {
		cleanup();
		Tracked<V> t = tracked.get(key);
		return t == null ? null : t.value;
	}

	/**
	 * Restarts the key's timeout.
	 */
	public void poll(K key) {
		cleanup();
		Tracked<V> t = tracked.get(key);
		if(t != null) {
			t.polled = System.currentTimeMillis();
		}
	}

	public Iterator<V> iterator() {
		return getAll().iterator();
	}

	/**
	 * A copy of the values now tracked.
	 */
	public List<V> getAll() {
		cleanup();
		List<V> all = new ArrayList<V>();
		for(Tracked<V> t : tracked.values()) {
			all.add(t.value);
		}
		return all;
	}

	private void cleanup() {
		long now = System.currentTimeMillis();
		for(Map.Entry<K, Tracked<V>> e : tracked.entrySet()) {
			// Strictly greater: with timeout 300, a value polled at 0 is kept at 300 and dropped
			// at 301. The two-argument remove lets only one thread win, so listeners hear once,
			// and not at all if put replaced the value meanwhile.
			if(now - e.getValue().polled > timeout && tracked.remove(e.getKey(), e.getValue())) {
				for(CleanupListener<V> l : listeners) {
					l.onCleanup(e.getValue().value);
				}
			}
		}
	}
}
