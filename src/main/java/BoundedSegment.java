/*
 * A circular Interval limited to the arc between two angles, with a flag that stores which side
 * counts. The bound directions are unit vectors computed from the angles with the same cosine and
 * negated sine formula SoundBumper uses for the arc ends.
 */
import java.io.IOException;

public class BoundedSegment extends Interval {
	/**
	 * Stored in the same units that FixedVector.cosine and FixedVector.sine take.
	 */
	public long startAngle;
	public long endAngle;
	FixedVector lowBound = null;
	FixedVector highBound = null;
	boolean inverted;

	public BoundedSegment() {
	}

	public BoundedSegment(BaseActor owner, FixedVector center, long radius, long bounce, long startAngle, long endAngle, boolean inverted) {
		super(owner, center, radius, bounce);
		this.typeId = TYPE_BOUNDED_SEGMENT;
		this.lowBound = new FixedVector(FixedVector.cosine(startAngle), -FixedVector.sine(startAngle));
		this.highBound = new FixedVector(FixedVector.cosine(endAngle), -FixedVector.sine(endAngle));
		this.startAngle = startAngle;
		this.endAngle = endAngle;
		this.inverted = inverted;
	}

	/**
	 * Reads after the Interval fields, in the same order writeState writes them.
	 */
	public void readState(DataReader stream) throws IOException {
		super.readState(stream);
		this.startAngle = stream.readLong();
		this.endAngle = stream.readLong();
		this.inverted = stream.readBoolean();
		// bound directions are derived from the angles, not stored
		this.lowBound = new FixedVector(FixedVector.cosine(this.startAngle), -FixedVector.sine(this.startAngle));
		this.highBound = new FixedVector(FixedVector.cosine(this.endAngle), -FixedVector.sine(this.endAngle));
	}

	public void writeState(DataWriter stream) throws IOException {
		super.writeState(stream);
		stream.writeLong(this.startAngle);
		stream.writeLong(this.endAngle);
		stream.writeBoolean(this.inverted);
	}
}
