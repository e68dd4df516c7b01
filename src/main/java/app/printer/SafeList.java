/*
 * Read-only wrapper that keeps a shallow copy of the given ArrayList. Later changes to the source
 * list are not seen, but the elements themselves are shared.
 */
package app.printer;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public final class SafeList<E> {

	@NonNull
	private final ArrayList<E> items;

	public SafeList(@NonNull ArrayList<E> items) {
		this.items = (ArrayList<E>)items.clone();
	}

	@SuppressWarnings("unused")
	public E get(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}
}
