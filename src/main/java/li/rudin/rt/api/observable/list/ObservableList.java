/*
 * Wraps an ArrayList in an AbstractList. Only get, size, add(int, T) and remove(int) are
 * overridden, so the inherited add(E), addAll, clear and iterator removal all pass through them.
 * Every structural change therefore notifies each listener with the list itself, and addAll
 * notifies once per element. set is not overridden, so it throws UnsupportedOperationException as
 * AbstractList does.
 */
package li.rudin.rt.api.observable.list;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list that tells its listeners of each change.
 */
public class ObservableList<T> extends AbstractList<T> {

	public interface ListChangeListener<T> {
		void onListChange(ObservableList<T> list);
	}

	private final List<ListChangeListener<T>> listeners = new CopyOnWriteArrayList<ListChangeListener<T>>();

	private final List<T> elements = new ArrayList<T>();

	public void addListListener(ListChangeListener<T> listener) {
		listeners.add(listener);
	}

	@Override
	public T get(int index) {
		return elements.get(index);
	}

	@Override
	public int size() {
		return elements.size();
	}

	@Override
	public void add(int index, T element) {
		elements.add(index, element);
		changed();
	}

	@Override
	public T remove(int index) {
		T old = elements.remove(index);
		changed();
		return old;
	}

	/**
	 * Runs after the change is applied, so listeners see the new contents.
	 */
	private void changed() {
		for(ListChangeListener<T> l : listeners) {
			l.onListChange(this);
		}
	}
}
