/*
 * Fans one incoming event out to a list of child widgets, giving each child its own event value.
 * children and delays are parallel lists filled only by addChild, so entry i of delays is the
 * value for child i. The longer constructors chain through the shorter ones down to the nullary
 * one, adding children in argument order, and the lists are saved and restored together.
 */
import java.io.IOException;

/**
 * A grouped set of child widgets to which the event is relayed.
 *
 */
public class ObjectGroup extends Widget {

	/**
	 * A child registered with this value receives whatever value the group itself received instead
	 * of a fixed one.
	 */
	static final long NO_TARGET = -255L;
	/**
	 * Must always be the same length as delays; onEvent reads both lists at the same index.
	 */
	ObjectList children;
	ObjectList delays;

	public ObjectGroup(Widget a, long aDelay, Widget b, long bDelay, Widget c, long cDelay, Widget d, long dDelay, Widget e, long eDelay) {
		this(a, aDelay, b, bDelay, c, cDelay, d, dDelay);
		addChild(e, eDelay);
	}

	public ObjectGroup(Widget a, long aDelay, Widget b, long bDelay, Widget c, long cDelay, Widget d, long dDelay) {
		this(a, aDelay, b, bDelay, c, cDelay);
		addChild(d, dDelay);
	}

	public ObjectGroup(Widget a, long aDelay, Widget b, long bDelay, Widget c, long cDelay) {
		this(a, aDelay, b, bDelay);
		addChild(c, cDelay);
	}

	public ObjectGroup(Widget a, long aDelay, Widget b, long bDelay) {
		this();
		addChild(a, aDelay);
		addChild(b, bDelay);
	}

	/**
	 * Every other constructor chains down to this one, which sets the type ID and creates both
	 * lists.
	 */
	public ObjectGroup() {
		super(null, 0L);
		typeId = TYPE_OBJECT_GROUP;
		children = new ObjectList();
		delays = new ObjectList();
	}

	/**
	 * Read the object's state from an input stream.
	 */
	public void readState(DataReader in) throws IOException {
		super.readState(in);
		// Both lists are replaced in the same order writeState saved them, which keeps them
		// aligned.
		children = in.readList();
		delays = in.readLongList();
	}

	/**
	 * Write the object's state to an output stream.
	 */
	public void writeState(DataWriter out) throws IOException {
		super.writeState(out);
		out.writeList(children);
		out.writeLongList(delays);
	}

	public void addChild(Widget child, long eventValue) {
		children.add(child);
		// Boxed as Long because the list holds objects; onEvent unboxes it.
		delays.add(new Long(eventValue));
	}

	/**
	 * Relay each child's own event value,
	 * or the received value where the child's value is NO_TARGET.
	 */
	public void onEvent(long value) {
		for (int i = 0; i < children.size(); i++) {
			// For example, a child stored with -255 gets 7 when the group receives 7, while a
			// child stored with 3 always gets 3.
			long eventValue = ((Long) delays.get(i)).longValue();
			((Widget) children.get(i)).onEvent(eventValue == NO_TARGET ? value : eventValue);
		}
	}

}
