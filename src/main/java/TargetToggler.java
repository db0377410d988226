/*
 * A widget that switches one AreaTrigger on or off according to the parameter of each event.
 */
import java.io.IOException;

public class TargetToggler extends Widget {
	public static final int FLAG_ON = 1;
	public static final int FLAG_OFF = 0;
	AreaTrigger target;

	public TargetToggler() {
	}

	public TargetToggler(AreaTrigger target) {
		super(null, 0L);
		this.typeId = TYPE_TARGET_TOGGLER;
		this.target = target;
	}

	public void readState(DataReader stream) throws IOException {
		super.readState(stream);
		this.target = (AreaTrigger)stream.readObject();
	}

	public void writeState(DataWriter stream) throws IOException {
		super.writeState(stream);
		stream.writeObject(this.target);
	}

	public void onEvent(long param) {
		// Any nonzero param, such as FLAG_ON, enables the trigger; only zero disables it.
		this.target.active = param != 0L;
	}
}
