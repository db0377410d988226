/*
 * A straight collision edge from `position` to `position + offset` with the unit `normal` that
 * points to the side the ball can hit it from; GameCanvas lets a ball moving the other way pass.
 * `side` picks which of the two perpendiculars the normal is. The offset is a copy of p1 - p0, so
 * callers may go on changing their points. offset and side are saved after the AreaTrigger fields
 * and the normal is worked out again on reading.
 */
import java.io.IOException;

public class Flipper extends AreaTrigger {
	public FixedVector offset;
	public FixedVector normal;
	boolean side;

	public Flipper() {
	}

	public Flipper(BaseActor owner, FixedVector p0, FixedVector p1, long bounce) {
		this(owner, p0, p1, true, bounce, false);
	}

	public Flipper(BaseActor owner, FixedVector p0, FixedVector p1, boolean side, long bounce, boolean locked) {
		super(owner, p0, bounce, locked);
		this.typeId = TYPE_FLIPPER;
		this.side = side;
		this.offset = new FixedVector(p1).subtract(p0);
		computeNormal();
	}

	/**
	 * With side set the normal is the offset turned a quarter anticlockwise on screen, so an edge
	 * running right faces up; otherwise it is turned clockwise.
	 */
	public void computeNormal() {
		normal = side ? new FixedVector(offset.y, -offset.x) : new FixedVector(-offset.y, offset.x);
		normal.divide(offset.length());
	}

	public void readState(DataReader stream) throws IOException {
		super.readState(stream);
		this.offset = stream.readVector();
		this.side = stream.readBoolean();
		computeNormal();
	}

	public void writeState(DataWriter stream) throws IOException {
		super.writeState(stream);
		stream.writeVector(this.offset);
		stream.writeBoolean(this.side);
	}

	/**
	 * The edge meets the box when their extents overlap on both axes and the box's corners do not
	 * all lie on one side of the edge's line.
	 */
	public boolean intersects(FixedVector topLeft, FixedVector bottomRight) {
		long x1 = position.x + offset.x;
		long y1 = position.y + offset.y;
		if (Math.max(position.x, x1) < topLeft.x || Math.min(position.x, x1) > bottomRight.x
				|| Math.max(position.y, y1) < topLeft.y || Math.min(position.y, y1) > bottomRight.y) {
			return false;
		}
		int sides = side(topLeft.x, topLeft.y) + side(bottomRight.x, topLeft.y)
				+ side(topLeft.x, bottomRight.y) + side(bottomRight.x, bottomRight.y);
		return sides > -4 && sides < 4;
	}

	private int side(long x, long y) {
		long cross = offset.x * (y - position.y) - offset.y * (x - position.x);
		return cross > 0 ? 1 : cross < 0 ? -1 : 0;
	}
}
