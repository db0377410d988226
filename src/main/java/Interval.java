/*
 * A round collision area: a circle of the given radius around `position`. GameCanvas bounces
 * the ball off its outside, and a locked one passes on the motion of its MovingBlock owner. The
 * radius is saved after the AreaTrigger fields.
 */
import java.io.IOException;

public class Interval extends AreaTrigger {
	/**
	 * The radius, in 16.16 fixed point.
	 */
	public long radius;

	public Interval() {
	}

	public Interval(BaseActor owner, FixedVector center, long radius, long bounce) {
		this(owner, center, radius, bounce, false);
	}

	public Interval(BaseActor owner, FixedVector center, long radius, long bounce, boolean locked) {
		super(owner, center, bounce, locked);
		this.typeId = TYPE_INTERVAL;
		this.radius = radius;
	}

	public void readState(DataReader stream) throws IOException {
		super.readState(stream);
		this.radius = stream.readLong();
	}

	public void writeState(DataWriter stream) throws IOException {
		super.writeState(stream);
		stream.writeLong(this.radius);
	}

	/**
	 * True when the box's nearest point to the centre lies within the radius.
	 */
	public boolean intersects(FixedVector topLeft, FixedVector bottomRight) {
		long dx = position.x - Math.max(topLeft.x, Math.min(position.x, bottomRight.x));
		long dy = position.y - Math.max(topLeft.y, Math.min(position.y, bottomRight.y));
		return dx * dx + dy * dy <= radius * radius;
	}
}
