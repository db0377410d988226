/*
 * A lamp on the table. Its pattern picks its sprite's frame, and every change repaints the
 * sprite's rectangle of the game's back buffer and draws the sprite over it, as MovingBlock.step
 * does. An event value sets the pattern: 0 is off and 1 is on. The game, the sprite and the
 * pattern are saved after the Widget fields.
 */
import java.io.IOException;

public class Counter extends Widget {
	GameCanvas game;
	AnimatedSprite sprite;
	long pattern;

	public Counter() {
	}

	public Counter(GameCanvas game, AnimatedSprite sprite) {
		super(null, 0L);
		this.typeId = TYPE_COUNTER;
		this.game = game;
		this.sprite = sprite;
	}

	public void readState(DataReader stream) throws IOException {
		super.readState(stream);
		this.game = (GameCanvas) stream.readObject();
		this.sprite = (AnimatedSprite) stream.readObject();
		this.pattern = stream.readLong();
	}

	public void writeState(DataWriter stream) throws IOException {
		super.writeState(stream);
		stream.writeObject(this.game);
		stream.writeObject(this.sprite);
		stream.writeLong(this.pattern);
	}

	public void setPattern(long pattern) {
		this.pattern = pattern;
		sprite.setFrameIndex((int) pattern);
		game.repaintRegion(sprite.screenX, sprite.screenY, sprite.getFrameWidth(), sprite.getFrameHeight(), false);
		sprite.paint(game.backGraphics, 0, 0);
	}

	public void onEvent(long value) {
		setPattern(value);
	}
}
