/*
 * A PlungerLauncher that, while armed, stops the ball and sets a kick vector when something
 * collides with it, then sends an event to its target. armed and delay are saved after the base
 * state and restored in the same order.
 */
import java.io.IOException;

public class ArmedTrigger extends PlungerLauncher {

	boolean armed;
	long delay;

	/**
	 * Fields stay at their defaults until readState fills them.
	 */
	public ArmedTrigger() {
	}

	public ArmedTrigger(GameLevel owner, FixedVector cornerNormal, FixedVector p1, long delay, Widget target, long targetValue) {
		super(owner, cornerNormal, p1, target, targetValue);
		typeId = TYPE_ARMED_TRIGGER;
		this.armed = true;
		this.delay = delay;
	}

	public void readState(DataReader in) throws IOException {
		super.readState(in);
		armed = in.readBoolean();
		delay = in.readLong();
	}

	public void writeState(DataWriter out) throws IOException {
		super.writeState(out);
		out.writeBoolean(armed);
		out.writeLong(delay);
	}

	public void setArmed(boolean armed) {
		this.armed = armed;
	}

	public void collide(GameCanvas game) {
		if (!armed) return;
		// The first listener must be a Flipper; its normal, scaled by delay, becomes the kick
		// vector.
		game.kickVector = new FixedVector(((Flipper) listeners.get(0)).normal).scale(delay);
		// The ball's velocity is replaced by a zero vector and the slope is turned off; collide
		// itself never turns it back on.
		game.ball.velocity = new FixedVector();
		game.setSlopeEnabled(false);
		if (target != null) {
			target.onEvent(targetValue);
		}
	}


}
