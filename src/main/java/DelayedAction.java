/*
 * Acts as a Widget holding one int. When its event fires, it passes that int to
 * GameLevel.selectLevel; the int is saved and restored after the base Widget state.
 */
import java.io.IOException;

public class DelayedAction extends Widget {
	int delay;
	public DelayedAction() {
	}

	public DelayedAction(int delay) {
		super(null, 0L);
		typeId = TYPE_DELAYED_ACTION;
		this.delay = delay;
	}

	public void readState(DataReader r) throws IOException {
		super.readState(r);
		delay = r.readInt();
	}

	public void writeState(DataWriter w) throws IOException {
		super.writeState(w);
		w.writeInt(delay);
	}

	public void onEvent(long arg) {
		GameLevel.selectLevel(delay);
	}
}
