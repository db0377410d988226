/*
 * Base for collision areas that belong to a BaseActor at a fixed position, with an `active` flag
 * that other code can switch. readState and writeState use the same field order, so the two must
 * change together.
 */
import java.io.IOException;

public abstract class AreaTrigger extends Persistable {
	public FixedVector position;
	public BaseActor owner;
	public long bounce;
	public boolean locked = false;
	public boolean active = true;

	public AreaTrigger() {
	}

	public AreaTrigger(BaseActor owner, FixedVector position, long bounce, boolean locked) {
		this.owner = owner;
		this.position = position;
		this.bounce = bounce;
		this.locked = locked;
	}

	public void readState(DataReader stream) throws IOException {
		this.owner = (BaseActor)stream.readObject();
		this.position = stream.readVector();
		this.bounce = stream.readLong();
		this.locked = stream.readBoolean();
		this.active = stream.readBoolean();
	}

	public void writeState(DataWriter stream) throws IOException {
		stream.writeObject(this.owner);
		stream.writeVector(this.position);
		stream.writeLong(this.bounce);
		stream.writeBoolean(this.locked);
		stream.writeBoolean(this.active);
	}

	/**
	 * Tests the area against an inclusive box whose corners GameLevel.buildTriggerGrid gives in
	 * 16.16 fixed point; a true result puts the trigger into that grid cell.
	 */
	public abstract boolean intersects(FixedVector topLeft, FixedVector bottomRight);
}
