/*
 * Per-client event queue: sends are buffered in localEvents, with older events of the same type
 * and cache id dropped, and copyAndClear drains them. Pollers can block in waitForChange until a
 * send notifies them. getOrCreate looks a client up on the server or creates, registers and
 * announces a new one. After onClose, sends throw and the queue stays empty.
 */
package li.rudin.rt.core.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import li.rudin.rt.api.RTClient;
import li.rudin.rt.api.annotations.ChangeId;
import li.rudin.rt.api.cache.CacheIdentifier;
import li.rudin.rt.api.filter.RTFilter;
import li.rudin.rt.api.listener.RTListener;
import li.rudin.rt.api.property.RTProperty;
import li.rudin.rt.core.container.ObjectContainer;
import li.rudin.rt.core.filter.NoOpFilter;
import li.rudin.rt.core.handler.RTServerImpl;

public class RTClientImpl implements RTClient {
	
	private final String clientId;
	
	public RTClientImpl(RTServerImpl server, String clientId) {
		this.clientId = clientId;
	}
	
	/**
	 * Emptied by onClose, so available and copyAndClear find nothing after close.
	 */
	private List<ObjectContainer> localEvents = new LinkedList<ObjectContainer>();
	
	/**
	 * Counts every event accepted by send, including ones that replaced an older duplicate, so it
	 * keeps rising while the queue itself can shrink.
	 */
	private long count = 0;
	
	/**
	 * Blocks up to delay milliseconds on this client's monitor; the notifyAll in send ends the
	 * wait early, and a delay of 0 waits until notified.
	 */
	public synchronized void waitForChange(long delay) {
		try {
			this.wait(delay);
		} catch (Exception e) { }
	}
	
	private boolean closed = false;
	public synchronized void onClose() {
		closed = true;
		localEvents.clear();
	}

	@Override
	public synchronized boolean available() {
		return !localEvents.isEmpty();
	}

	@Override
	public List<ObjectContainer> copyAndClear() {
		return copyAndClear(new NoOpFilter());
	}
		
	@Override
	public synchronized List<ObjectContainer> copyAndClear(RTFilter filter) {
		List<ObjectContainer> ret = new ArrayList<ObjectContainer>();
		for(ObjectContainer o : localEvents) {
			if(filter.accept(o.getType(), o.getData())) {
				ret.add(o);
			}
		}
		
		// The whole queue is cleared, so events the filter rejects are discarded too, not only the
		// returned ones.
		this.localEvents.clear();
		return ret;
	}
	
	@Override
	public synchronized void send(String type, Object o, RTProperty... properties) {
		if(closed) {
			throw new IllegalArgumentException("client closed");
		}
		
		ObjectContainer container = new ObjectContainer(type, o);
		
		if(o instanceof CacheIdentifier) {
			CacheIdentifier c = (CacheIdentifier)o;
			container.setCacheId(c.generateCacheIdentifier());
		}
		
		// Example: a queued event of type "user" with cache id "7" is removed when another
		// "user"/"7" event arrives, so only the newest stays queued; the same cache id under
		// another type is kept.
		if(container.getCacheId() != null) { // Delete old fields duplicate
			Iterator<ObjectContainer> it = localEvents.iterator();
			while(it.hasNext()) {
				ObjectContainer c = it.next();
				if(c.getCacheId() != null && container.getCacheId().equals(c.getCacheId()) && container.getType().equals(c.getType())) {
					it.remove(); // delete old field
				}
			}
		}
		
		localEvents.add(container);
		count++;
		
		synchronized (this) {
			notifyAll();
		}
	}
	
	@Override
	public void send(Object o, RTProperty... properties) {
		if(o == null)throw new IllegalArgumentException("null payload");
		
		// The event type defaults to the class's simple name and is overridden by the value of a
		// ChangeId annotation on the class.
		String id = o.getClass().getSimpleName();
		
		ChangeId changeId = o.getClass().getAnnotation(ChangeId.class);
		if(changeId != null) {
			id = changeId.value();
		}
		
		send(id, o, properties);
	}
	
	@Override
	public long getCount() {
		return count;
	}
	
	@Override
	public String getId() {
		return clientId;
	}
	
	@Override
	public boolean isActive() {
		return !closed;
	}
	
	public static RTClientImpl getOrCreate(RTServerImpl handler, int clientId) {
		RTClientImpl queue = handler.get(clientId);
		
		if(queue == null) {
			// The client is registered before listeners hear of it, so the replay of cached events
			// in register has already filled its queue when onConnect runs.
			queue = new RTClientImpl(handler, ""+ clientId);
			handler.register(clientId, queue);
			
			for(RTListener l : handler.getListeners()) {
				if(l != null) {
					l.onConnect(queue, handler);
				}
			}
		}
		
		return queue;
	}

}
