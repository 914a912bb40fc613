/*
 * Appends each event to a server-wide log, keeps the latest event per type and cache id, and
 * forwards each event to every client held by a PolledReferenceTracker built with the config's
 * client timeout. New clients get the cached events replayed when they register, and get records a
 * poll for an existing client on the tracker. When the tracker cleans up a client, listeners get
 * onClose before the client itself is closed. bind connects an observable to a dispatcher that is
 * both its change listener and a server listener.
 */
package li.rudin.rt.core.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import li.rudin.rt.api.RTServer;
import li.rudin.rt.api.annotations.ChangeId;
import li.rudin.rt.api.cache.CacheIdentifier;
import li.rudin.rt.api.config.RTConfig;
import li.rudin.rt.api.filter.RTFilter;
import li.rudin.rt.api.listener.RTListener;
import li.rudin.rt.api.observable.Observable;
import li.rudin.rt.api.observable.list.ObservableList;
import li.rudin.rt.api.property.RTProperty;
import li.rudin.rt.core.client.RTClientImpl;
import li.rudin.rt.core.container.ObjectContainer;
import li.rudin.rt.core.filter.NoOpFilter;
import li.rudin.rt.core.handler.dispatcher.RTChangeDispatcher;
import li.rudin.rt.core.handler.dispatcher.RTListChangeDispatcher;
import li.rudin.rt.core.util.CopyOnWriteWeakReferenceSet;
import li.rudin.rt.core.util.PolledReferenceTracker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RTServerImpl implements RTServer, PolledReferenceTracker.CleanupListener<RTClientImpl> {
	
	private static final Logger logger = LoggerFactory.getLogger(RTServerImpl.class);
	
	private final String id;
	private final RTConfig config;
	
	public RTServerImpl(String id, RTConfig config) {
		logger.info("Created new RT Handler with id: {}", id);
		this.tracker = new PolledReferenceTracker<Integer, RTClientImpl>(config.getClientTimeout());
		this.tracker.addCleanupListener(this);
		
		this.id = id;
		this.config = config;
	}
	
	private long count = 0;
	/**
	 * Appended on every send; getEventList hands out this same list.
	 */
	private final List<ObjectContainer> eventList = new ArrayList<ObjectContainer>();
	/**
	 * Keyed "type:cacheId", so a later event with the same type and cache id replaces the earlier
	 * one; these entries are what register replays to new clients.
	 */
	private final Map<String, ObjectContainer> cachedObjects = new HashMap<String, ObjectContainer>();
	private final PolledReferenceTracker<Integer, RTClientImpl> tracker;
	
	@Override
	public synchronized void send(String type, Object o, RTProperty... properties) {
		logger.trace("Sending event type: '{}' data: '{}'", type, o);
		
		ObjectContainer obj = new ObjectContainer(type, o);
		
		if(o instanceof CacheIdentifier) {
			CacheIdentifier c = (CacheIdentifier)o;
			obj.setCacheId(c.generateCacheIdentifier());
		}
		
		// Events without a cache id only go to the log and to clients connected right now; they
		// are not replayed to clients that register later.
		if(obj.getCacheId() != null) {
			cachedObjects.put(type +":" + obj.getCacheId(), obj);
		} 
		
		eventList.add(obj);
		count++;
		
		// Each client is sent to while holding its monitor, so its queue and its waiting pollers
		// see a consistent state; a client closed by cleanup meanwhile is skipped.
		Iterator<RTClientImpl> it = tracker.iterator();
		while(it.hasNext()) {
			RTClientImpl client = it.next();
			synchronized (client) {
				if(client.isActive()) {
					// The send of a closed client throws, which the isActive check under that
					// client's monitor rules out.
					client.send(type, o, properties);
					client.notifyAll();
				}
			}
		}
	}
	
	@Override
	public void send(Object o, RTProperty... properties) {
		if(o == null)throw new IllegalArgumentException("null payload");
		
		String id = o.getClass().getSimpleName();
		
		ChangeId changeId = o.getClass().getAnnotation(ChangeId.class);
		if(changeId != null) {
			id = changeId.value();
		}
		
		send(id, o, properties);
	}
	
	/**
	 * Replays each cached event to the new client in HashMap order, so a client that joins late
	 * starts with the latest state per type and cache id.
	 */
	public synchronized void register(int id, RTClientImpl mq) {
		tracker.put(id, mq);
		
		for(ObjectContainer c : cachedObjects.values()) {
			mq.send(c.getType(), c.getData());
		}
	}
	
	public RTClientImpl get(int id) {
		RTClientImpl queue = tracker.get(id);
		if(queue == null) {
			return null;
		}
		
		// A poll is recorded only for a known client; an unknown id returns null and leaves the
		// tracker untouched.
		tracker.poll(id);
		return queue;
	}
	
	private RTFilter filter = new NoOpFilter();
	
	public void setFilter(RTFilter filter) {
		this.filter = filter;
	}
	
	public RTFilter getFilter() {
		return filter;
	}
	
	
	
	private final Set<RTListener> listeners =  new CopyOnWriteWeakReferenceSet<RTListener>();
	
	public Set<RTListener> getListeners() {
		return listeners;
	}
	
	public void addListener(RTListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(RTListener listener) {
		listeners.remove(listener);
	}
	
	
	@Override
	public void onCleanup(RTClientImpl obj) {
		for(RTListener l : listeners) {
			l.onClose(obj, this);
		}
		obj.onClose();
	}
	
	public long getCount() {
		return count;
	}
	
	public String getId() {
		return id;
	}
	
	public int getClientCount() {
		return tracker.getAll().size();
	}
	
	@Override
	public RTConfig getConfig() {
		return config;
	}
	
	@Override
	public <O extends Observable<T>, T> O bind(O obs, String changeId) {
		// The dispatcher is added both to the observable and to this server's listeners, so it
		// also gets the connect and close callbacks for clients.
		RTChangeDispatcher<T> dispatcher = new RTChangeDispatcher<T>(changeId, this, obs);
		obs.addListener(dispatcher);
		this.addListener(dispatcher);
		
		return obs;
	}
	
	@Override
	public <O extends ObservableList<T>, T> O bind(O obs, String changeId) {
		RTListChangeDispatcher<T> dispatcher = new RTListChangeDispatcher<T>(changeId, this, obs);
		obs.addListListener(dispatcher);
		this.addListener(dispatcher);
		
		return obs;
	}
	
	public List<ObjectContainer> getEventList() {
		return eventList;
	}
	
	@Override
	public boolean isActive() {
		return true; // will allways return true :P 
	}
}
