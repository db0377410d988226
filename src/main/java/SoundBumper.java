/*
 * A bumper actor whose collision shape is either a full circle or an arc capped by two point
 * colliders. On a hit it plays an optional Sound, sends a fixed value to a target Widget, and
 * animates its child sprite. The long constructor builds the circle form and then stores the
 * target and sound.
 */
import com.nokia.mid.sound.Sound;

import java.io.IOException;

public class SoundBumper extends BaseActor {
	Widget target;
	long targetValue;
	Sound sound;

	public SoundBumper() {
	}

	public SoundBumper(GameLevel level, FixedVector center, long radius, long bounce, Widget target, long targetValue, Sound sound) {
		this(level, center, radius, bounce);
		this.target = target;
		this.targetValue = targetValue;
		this.sound = sound;
	}

	public SoundBumper(GameLevel level, FixedVector center, long radius, long bounce) {
		super(level);
		this.typeId = TYPE_SOUND_BUMPER;
		this.offset = center;
		// A single Interval of the given radius around the center forms the whole circle collider.
		this.bind(new Interval(this, center, radius, bounce));
		if (level.drawExtras) {
			this.setChild(new CircleSprite(radius));
		}
	}

	public SoundBumper(GameLevel level, FixedVector center, long radius, long bounce, long startAngle, long endAngle, boolean inverted) {
		super(level);
		this.typeId = TYPE_SOUND_BUMPER;
		this.offset = center;
		this.bind(new BoundedSegment(this, center, radius, bounce, startAngle, endAngle, inverted));
		// Unit direction of each arc end from its angle, with the sine negated for y, which is the
		// same formula BoundedSegment uses for its bounds.
		FixedVector offsetA = new FixedVector(FixedVector.cosine(startAngle), -FixedVector.sine(startAngle));
		FixedVector offsetB = new FixedVector(FixedVector.cosine(endAngle), -FixedVector.sine(endAngle));
		// point colliders at both ends of the arc
		this.bind(new Interval(this, offsetA.scale(radius).add(center), 0L, bounce));
		this.bind(new Interval(this, offsetB.scale(radius).add(center), 0L, bounce));
		if (level.drawExtras) {
			this.setChild(new CircleSprite(radius, false, startAngle, endAngle));
		}
	}

	public void readState(DataReader stream) throws IOException {
		super.readState(stream);
		this.target = (Widget)stream.readObject();
		this.targetValue = stream.readLong();
		// Read as a plain object, in the same order writeState uses.
		this.sound = (Sound)stream.readObject();
	}

	public void writeState(DataWriter stream) throws IOException {
		super.writeState(stream);
		stream.writeObject(this.target);
		stream.writeLong(this.targetValue);
		stream.writeObject(this.sound);
	}

	/**
	 * Stops the sound before playing it once, so quick hits restart it rather than overlap; with
	 * sound disabled or no sound set, only the target and the sprite react.
	 */
	public void collide(GameCanvas canvas) {
		if (this.sound != null && KeyCodes.soundEnabled) {
			this.sound.stop();
			this.sound.play(1);
		}
		if (this.target != null) {
			this.target.onEvent(this.targetValue);
		}
		if (this.child != null) {
			this.child.play();
			this.child.setSequence(1);
		}
	}
}
