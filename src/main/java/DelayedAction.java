/*
 * Acts as a Widget holding one int. When its event fires, it passes that int to
 * GameLevel.selectLevel; the int is saved and restored after the base Widget state.
 */
import java.io.IOException;

public class DelayedAction extends Widget {
	int level;
	public DelayedAction() {
	}

	public DelayedAction(int level) {
		super(null, 0L);
		typeId = TYPE_DELAYED_ACTION;
		this.level = level;
	}

	public void readState(DataReader r) throws IOException {
		super.readState(r);
		level = r.readInt();
	}

	public void writeState(DataWriter w) throws IOException {
		super.writeState(w);
		w.writeInt(level);
	}

	public void onEvent(long arg) {
		GameLevel.selectLevel(level);
	}
}
