package li.rudin.rt.core.util;

import java.lang.ref.WeakReference;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A set that holds its members weakly; iterating it walks a copy, so others may add and remove meanwhile.
 */
public class CopyOnWriteWeakReferenceSet<E> extends AbstractSet<E> {

	private final List<WeakReference<E>> references = new CopyOnWriteArrayList<WeakReference<E>>();

	@Override
	public synchronized boolean add(E e) {
		// contains walks members(); synchronized with remove, so no duplicate slips in between the
		// check and the add.
		if(contains(e)) {
			return false;
		}
		return references.add(new WeakReference<E>(e));
	}

	/**
	 * Also drops the references whose members are gone.
	 */
	@Override
	public synchronized boolean remove(Object o) {
		boolean removed = false;
		// The copy-on-write list iterates a snapshot, so removing inside the loop is allowed.
		for(WeakReference<E> r : references) {
			E e = r.get();
			if(e == null || e.equals(o)) {
				references.remove(r);
				// Cleared references are dropped but do not count as a removal.
				removed |= e != null;
			}
		}
		return removed;
	}

	@Override
	public Iterator<E> iterator() {
		return Collections.unmodifiableList(members()).iterator();
	}

	@Override
	public int size() {
		// Counts only live members, so the size can fall without any remove call.
		return members().size();
	}

	private List<E> members() {
		List<E> members = new ArrayList<E>();
		for(WeakReference<E> r : references) {
			E e = r.get();
			if(e != null) {
				members.add(e);
			}
		}
		return members;
	}
}
