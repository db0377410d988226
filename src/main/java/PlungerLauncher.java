/*
 * An actor whose collider is a Flipper segment from center to end. On a hit it forwards a fixed
 * value to a target widget, if one is set.
 */
import java.io.IOException;

public class PlungerLauncher extends BaseActor {
	Widget target;
	long targetValue;

	public PlungerLauncher() {
	}

	public PlungerLauncher(GameLevel level, FixedVector center, FixedVector end, Widget target, long targetValue) {
		super(level);
		this.typeId = TYPE_PLUNGER_LAUNCHER;
		this.target = target;
		this.targetValue = targetValue;
		this.offset = center;
		AreaTrigger trigger = new Flipper(this, center, end, false, 0L, false);
		// Created inactive, so it does not collide until something sets its `active` flag, as
		// TargetToggler.onEvent can.
		trigger.active = false;
		this.bind(trigger);
		if (level.drawExtras) {
			// The line sprite gets the end point relative to the center.
			this.setChild(new LineSprite(end.subtract(center)));
		}
	}

	public void readState(DataReader stream) throws IOException {
		super.readState(stream);
		this.target = (Widget)stream.readObject();
		this.targetValue = stream.readLong();
	}

	public void writeState(DataWriter stream) throws IOException {
		super.writeState(stream);
		stream.writeObject(this.target);
		stream.writeLong(this.targetValue);
	}

	public void collide(GameCanvas canvas) {
		if (this.target != null) {
			this.target.onEvent(this.targetValue);
		}
	}
}
