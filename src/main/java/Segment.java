/*
 * A fixed wall for the ball made of one segment or a chain of segments. Each segment is bound as a
 * Flipper edge between its two points, and an Interval with length 1 sits on every point as an end
 * cap. A line sprite is added only when the owning level has drawExtras set. On a collision
 * collide() replays the sound if sound is on and sends nextEvent to next; these three fields are
 * saved after the base state.
 */
import com.nokia.mid.sound.Sound;

import java.io.IOException;

public class Segment extends BaseActor {

	Widget next;
	long nextEvent;
	Sound sound;

	/**
	 * Required nullary constructor.
	 */
	public Segment() {
	}

	/**
	 * Construct a segment whose collisions
	 * will relay an event to the specified widget
	 * when another object hits the segment.
	 */
	public Segment(GameLevel owner, FixedVector offset, FixedVector p1, long radius, Widget next, long nextEvent, Sound sound) {
		// The geometry is built first by the two-point constructor, then the event and sound
		// fields are set.
		this(owner, offset, p1, radius);
		this.next = next;
		this.nextEvent = nextEvent;
		this.sound = sound;
	}

	/**
	 * Construct a segment between the two specified points.
	 */
	public Segment(GameLevel owner, FixedVector offset, FixedVector p1, long radius) {
		super(owner);
		typeId = TYPE_SEGMENT;
		this.offset = offset;
		bind(new Flipper(this, offset, p1, radius));
		bind(new Interval(this, offset, 1L, radius));
		bind(new Interval(this, p1, 1L, radius));
		// Without drawExtras the segment still collides but has no sprite.
		if (!owner.drawExtras) return;
		setChild(new LineSprite(new FixedVector(p1).subtract(offset)));
	}

	/**
	 * Construct a chain of segments through the specified points,
	 * optionally in reverse order.
	 */
	public Segment(GameLevel owner, FixedVector[] points, long radius, boolean reverseOrder) {
		super(owner);
		typeId = TYPE_SEGMENT;
		offset = new FixedVector();
		if (owner.drawExtras) {
			setChild(new SpriteGroup());
		}
		int index = 0;
		int dir = reverseOrder ? -1 : 1;
		// In reverse with three points the edges run 2→1 and 1→0 and the last cap goes on point 0;
		// forwards they run 0→1 and 1→2 and it goes on point 2.
		for (int i = 0; i < points.length - 1; i++) {
			index = reverseOrder ? points.length - 1 - i : i;
			bind(new Flipper(this, points[index], points[index + dir], radius));
			bind(new Interval(this, points[index], 1L, radius));
			if (!owner.drawExtras) continue;
			((SpriteGroup) child).addSprite(new FixedVector(points[index]), new LineSprite(new FixedVector(points[index + dir]).subtract(points[index])));
		}
		// Needs at least two points: with one, the loop is skipped and this reads points[1] or
		// points[-1].
		bind(new Interval(this, points[index + dir], 1L, radius));
	}

	/**
	 * Read the object's state from an input stream.
	 */
	public void readState(DataReader in) throws IOException {
		super.readState(in);
		next = (Widget) in.readObject();
		nextEvent = in.readLong();
		sound = (Sound) in.readObject();
	}

	/**
	 * Write the object's state to an output stream.
	 */
	public void writeState(DataWriter out) throws IOException {
		super.writeState(out);
		out.writeObject(next);
		out.writeLong(nextEvent);
		out.writeObject(sound);
	}

	public void collide(GameCanvas game) {
		// Stopping first restarts the sound from the beginning if it is still playing.
		if (sound != null && KeyCodes.soundEnabled) {
			sound.stop();
			sound.play(1);
		}
		if (next != null) {
			next.onEvent(nextEvent);
		}
	}

}
