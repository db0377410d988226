/*
 * A counter and a timer in one. While accumulating, positive events add to `accumulated`. The
 * AppContext tick (an event of 0) counts a running timer down, and when it runs out the counter
 * stops and tells its parent its parentId. -1 clears the total and restarts the timer from
 * `duration`; a duration of 0 never runs. The settings and the total are saved after the Widget
 * fields.
 */
import java.io.IOException;

public class BonusCounter extends Widget {
	long accumulated;
	long duration;
	long remaining;
	boolean accumulating;
	boolean running;

	public BonusCounter() {
	}

	public BonusCounter(Widget parent, long parentId, long duration, boolean running) {
		this(parent, parentId, duration, false, running);
	}

	public BonusCounter(Widget parent, long parentId, long duration, boolean accumulating, boolean running) {
		super(parent, parentId);
		this.typeId = TYPE_BONUS_COUNTER;
		this.duration = duration;
		this.remaining = duration;
		this.accumulating = accumulating;
		this.running = running;
	}

	public void readState(DataReader stream) throws IOException {
		super.readState(stream);
		this.accumulated = stream.readLong();
		this.duration = stream.readLong();
		this.remaining = stream.readLong();
		this.accumulating = stream.readBoolean();
		this.running = stream.readBoolean();
	}

	public void writeState(DataWriter stream) throws IOException {
		super.writeState(stream);
		stream.writeLong(this.accumulated);
		stream.writeLong(this.duration);
		stream.writeLong(this.remaining);
		stream.writeBoolean(this.accumulating);
		stream.writeBoolean(this.running);
	}

	public void onEvent(long value) {
		if (value == -1L) {
			accumulated = 0;
			remaining = duration;
			running = remaining > 0;
		} else if (value > 0) {
			if (accumulating) accumulated += value;
		} else if (value == 0 && running && --remaining <= 0) {
			running = false;
			notifyParent();
		}
	}
}
