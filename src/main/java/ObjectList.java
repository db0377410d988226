/**
 * A growable array list of objects with count-based size, used throughout for queues, level
 * component lists and grid cells. Removal shifts later elements down, and add grows the array when
 * it is full. The array constructor keeps the caller's array as its storage, while the list
 * constructor copies the elements.
 */
public class ObjectList {
	public static final int DEFAULT_CAPACITY = 3;
	public static final int GROWTH_STEP = 5;
	Object[] items;
	int count;

	public ObjectList(Object item) {
		this();
		this.add(item);
	}

	public ObjectList() {
		this.items = new Object[DEFAULT_CAPACITY];
		this.count = 0;
	}

	public ObjectList(Object[] source) {
		if (source == null) {
			this.items = new Object[DEFAULT_CAPACITY];
			this.count = 0;
			return;
		}
		// Uses the given array as storage without copying, so set writes into the caller's array
		// until a later add moves to a new one.
		this.items = source;
		this.count = source.length;
	}

	public ObjectList(ObjectList source) {
		if (source == null) {
			this.items = new Object[DEFAULT_CAPACITY];
			this.count = 0;
			return;
		}
		// Keeps the source's capacity but copies only its first count elements.
		this.items = new Object[source.items.length];
		this.count = source.count;
		System.arraycopy(source.items, 0, this.items, 0, source.count);
	}

	public Object get(int index) {
		return this.items[index];
	}

	public Object set(int index, Object value) {
		this.items[index] = value;
		return value;
	}

	public void clear() {
		// Replaces the array instead of nulling slots, so clear resets the capacity to
		// DEFAULT_CAPACITY.
		this.items = new Object[DEFAULT_CAPACITY];
		this.count = 0;
	}

	/**
	 * Returns null on an empty list. Otherwise it shifts everything down one place and nulls the
	 * freed last slot.
	 */
	public Object removeFirst() {
		Object removed = null;
		if (this.count <= 0) {
			return removed;
		}
		removed = this.items[0];
		this.count--;
		for (int i = 0; i < this.count; i++) {
			this.items[i] = this.items[i + 1];
		}
		this.items[this.count] = null;
		return removed;
	}

	/**
	 * Compares by identity, not equals, and removes only the first match.
	 */
	public Object remove(Object value) {
		for (int i = 0; i < this.count; i++) {
			if (this.items[i] == value) {
				return this.removeAt(i);
			}
		}
		return null;
	}

	public Object removeAt(int index) {
		Object removed = this.items[index];
		this.count--;
		System.arraycopy(this.items, index + 1, this.items, index, this.count - index);
		return removed;
	}

	public Object add(Object value) {
		if (this.count >= this.items.length) {
			// grow to roughly twice the size
			Object[] newItems = new Object[this.items.length + (this.items.length + GROWTH_STEP) + 1];
			System.arraycopy(this.items, 0, newItems, 0, this.items.length);
			this.items = newItems;
		}
		try {
			this.items[this.count++] = value;
		} catch (Exception ex) {
		}
		return value;
	}

	public Object insert(int index, Object value) {
		// Any index at or past the end appends.
		if (index >= this.count) {
			return this.add(value);
		}
		// Grows once fewer than three free slots would remain, so a shift always has room; index 0
		// or below inserts at the front.
		Object[] buffer = this.items.length <= this.count + 2 ? new Object[this.items.length + (this.items.length + GROWTH_STEP) + 1] : this.items;
		if (index <= 0) {
			System.arraycopy(this.items, 0, buffer, 1, this.count);
			this.items = buffer;
			this.items[0] = value;
		} else {
			System.arraycopy(this.items, 0, buffer, 0, index);
			System.arraycopy(this.items, index, buffer, index + 1, this.count - index);
			this.items = buffer;
			this.items[index] = value;
		}
		this.count++;
		return value;
	}

	/**
	 * A null source adds nothing.
	 */
	public void addAll(Object[] source) {
		for (int i = 0; source != null && i < source.length; i++) {
			this.add(source[i]);
		}
	}

	public void addAll(ObjectList source) {
		for (int i = 0; source != null && i < source.count; i++) {
			this.add(source.items[i]);
		}
	}

	public int size() {
		return this.count;
	}
}
