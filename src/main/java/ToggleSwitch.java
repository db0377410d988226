/*
 * A gate that, while open, passes events on to its parent and, while closed, drops them. The three
 * negative event values open, close or flip it. A switch that is lockable and closed opens on any
 * event, and that event is not passed on. open and lockable are saved and restored.
 */
import java.io.IOException;

public class ToggleSwitch extends Widget {
	
	static final int EVENT_NONE = -1;
	static final int EVENT_OFF = -2;
	static final int EVENT_FLIP = -3;
	/**
	 * When parentId equals this mark, the switch forwards the received value itself instead of
	 * calling notifyParent.
	 */
	static final int EVENT_MARK = -0xFF;
	
	boolean open;
	boolean lockable;
	
	/**
	 * Required nullary constructor.
	 */
	public ToggleSwitch() {
	}
	
	public ToggleSwitch(Widget parent, long parentId, boolean open, boolean lockable) {
		super(parent, parentId);
		typeId = TYPE_TOGGLE_SWITCH;
		this.open = open;
		this.lockable = lockable;
	}
	
	/**
	 * Read the object's state from an input stream.
	 */
	public void readState(DataReader in) throws IOException {
		super.readState(in);
		open = in.readBoolean();
		lockable = in.readBoolean();
	}
	
	/**
	 * Write the object's state to an output stream.
	 */
	public void writeState(DataWriter out) throws IOException {
		super.writeState(out);
		out.writeBoolean(open);
		out.writeBoolean(lockable);
	}
	
	public void onEvent(long value) {
		// EVENT_NONE, or any event while closed and lockable, opens the switch.
		if (value == EVENT_NONE || (!open && lockable)) {
			open = true;
		} else if (value == EVENT_OFF) {
			open = false;
		} else if (value == EVENT_FLIP) {
			open = !open;
		} else if (open) {
			if (parent != null && parentId == EVENT_MARK) {
				parent.onEvent(value);
			} else {
				notifyParent();
			}
		}
	}
	
}
