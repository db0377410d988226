/*
 * Holds a list of long values and forwards one of them to the parent widget on each event, either
 * chosen by index or taken in turn. The position in the list is not saved and restarts at zero
 * after loading.
 */
import java.io.IOException;

public class ValueSequencer extends Widget {
	static final long NO_STEP = -1L;
	int index;
	ObjectList values;

	public ValueSequencer() {
	}

	public ValueSequencer(Widget parent) {
		super(parent, 0L);
		this.typeId = TYPE_TICKER;
		this.values = new ObjectList();
		this.index = 0;
	}

	public void readState(DataReader stream) throws IOException {
		super.readState(stream);
		this.parent = (Widget)stream.readObject();
		this.values = stream.readLongList();
		this.index = 0;
	}

	public void writeState(DataWriter stream) throws IOException {
		super.writeState(stream);
		stream.writeObject(this.parent);
		stream.writeLongList(this.values);
	}

	public void addValue(long value) {
		this.values.add(new Long(value));
	}

	/**
	 * -1 rewinds the sequence. A positive param picks that index directly without moving the
	 * position. Zero or any other negative param takes the value at the position and advances it,
	 * wrapping after the last one, so with three values the results are 0, 1, 2, 0.
	 */
	public void onEvent(long param) {
		if (param == NO_STEP) {
			this.index = 0;
		} else if (this.parent != null) {
			// a positive param picks a value directly, otherwise step through in order
			int resolvedIndex = param > 0L ? (int)param : this.index++;
			this.parent.onEvent(((Long)this.values.get(resolvedIndex)).longValue());
			if (this.index >= this.values.size()) {
				this.index = 0;
			}
		}
	}
}
