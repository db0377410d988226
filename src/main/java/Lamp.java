/*
 * A row of bitCount lamps; bit i of the pattern lights lamp i, and the sprite has a frame for each
 * pattern. Patterns are cut to bitCount bits, so GameCanvas.advanceAnimation's shifts run out to
 * startPattern (all off) and its fills end at endPattern (all on), and the attract animation
 * cycles. flashPending is advanceAnimation's own phase flag.
 */
import java.io.IOException;

public class Lamp extends Counter {
	int bitCount;
	long startPattern;
	long endPattern;
	boolean flashPending;

	public Lamp() {
	}

	public Lamp(GameCanvas game, AnimatedSprite sprite, int bitCount) {
		super(game, sprite);
		this.typeId = TYPE_LAMP;
		this.bitCount = bitCount;
		this.startPattern = 0L;
		this.endPattern = (1L << bitCount) - 1;
	}

	public void readState(DataReader stream) throws IOException {
		super.readState(stream);
		this.bitCount = stream.readInt();
		this.startPattern = stream.readLong();
		this.endPattern = stream.readLong();
		this.flashPending = stream.readBoolean();
	}

	public void writeState(DataWriter stream) throws IOException {
		super.writeState(stream);
		stream.writeInt(this.bitCount);
		stream.writeLong(this.startPattern);
		stream.writeLong(this.endPattern);
		stream.writeBoolean(this.flashPending);
	}

	public void setPattern(long pattern) {
		super.setPattern(pattern & endPattern);
	}
}
