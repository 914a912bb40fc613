/*
 * Holds a volatile value and a copy-on-write listener list. set stores the new value before
 * calling each listener on the caller's thread, so a listener that calls get sees the new value.
 * Listeners added during a notification are not called for that change.
 */
package li.rudin.rt.api.observable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A value that tells its listeners of each change.
 */
public class Observable<T> {

	public interface ChangeListener<T> {
		void onChange(T value);
	}

	private final List<ChangeListener<T>> listeners = new CopyOnWriteArrayList<ChangeListener<T>>();

	private volatile T value;

	public Observable(T value) {
		this.value = value;
	}

	public T get() {
		return value;
	}

	public void set(T value) {
		this.value = value;
		for(ChangeListener<T> l : listeners) {
			l.onChange(value);
		}
	}

	public void addListener(ChangeListener<T> listener) {
		listeners.add(listener);
	}
}
