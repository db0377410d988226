/*
 * Base class for everything that can be saved as a state stream and rebuilt later, and the list of
 * numeric type IDs that CachedResource uses to pick what to create. Subclasses set typeId in their
 * constructors and implement writeState and readState so that the fields are read in exactly the
 * order they were written. IDs 1 and 2 name Image and Sound resources, which CachedResource loads
 * from a saved file name; every other ID must have a matching case in CachedResource.createObject,
 * or loading yields null. Type values reach CachedResource from callers of its lazy constructor,
 * so renumbering a constant changes which class a given value rebuilds.
 */
import java.io.IOException;

/**
 * An abstract base class
 * for objects that can persist their state
 * to an output stream
 * and be recreated from an input stream.
 */
public abstract class Persistable {

	/**
	 * Stays 0 in subclasses whose constructor does not set it, such as the nullary ones; 0 matches
	 * no resource type and no case in createObject.
	 */
	public int typeId = 0;

	/** Type ID for Image resources. */
	public static final int TYPE_IMAGE = 1;
	/** Type ID for Sound resources. */
	public static final int TYPE_SOUND = 2;
	/** Type ID for the Mover class. */
	public static final int TYPE_MOVER = 3;
	/** Type ID for the BoundedSegment class. */
	public static final int TYPE_BOUNDED_SEGMENT = 4;
	/** Type ID for the Interval class. */
	public static final int TYPE_INTERVAL = 5;
	/** Type ID for the Bounds class. */
	public static final int TYPE_BOUNDS = 6;
	/** Type ID for the BonusCounter class. */
	public static final int TYPE_BONUS_COUNTER = 7;
	/** Type ID for the TextLabel class. */
	public static final int TYPE_TEXT_LABEL = 8;
	/** Type ID for the JackpotBonus class. */
	public static final int TYPE_JACKPOT_BONUS = 9;
	/** Type ID for the GameLevel class. */
	public static final int TYPE_GAME_LEVEL = 10;
	/** Type ID for the MovingBlock class. */
	public static final int TYPE_MOVING_BLOCK = 11;
	/** Type ID for the ToggleSwitch class. */
	public static final int TYPE_TOGGLE_SWITCH = 12;
	/** Type ID for the TargetToggler class. */
	public static final int TYPE_TARGET_TOGGLER = 13;
	/** Type ID for the ValueSequencer class. */
	public static final int TYPE_VALUE_SEQUENCER = 14;
	/** Type ID for the Segment class. */
	public static final int TYPE_SEGMENT = 15;
	/** Type ID for the Flipper class. */
	public static final int TYPE_FLIPPER = 16;
	/** Type ID for the PlungerLauncher class. */
	public static final int TYPE_PLUNGER_LAUNCHER = 17;
	/** Type ID for the AnimatedSprite class. */
	public static final int TYPE_ANIMATED_SPRITE = 18;
	/** Type ID for the Counter class. */
	public static final int TYPE_COUNTER = 19;
	/** Type ID for the ObjectGroup class. */
	public static final int TYPE_OBJECT_GROUP = 20;
	/** Type ID for the SoundBumper class. */
	public static final int TYPE_SOUND_BUMPER = 21;
	/** Type ID for the Lamp class. */
	public static final int TYPE_LAMP = 22;
	/** Type ID for the ArmedTrigger class. */
	public static final int TYPE_ARMED_TRIGGER = 23;
	/** Type ID that ValueSequencer sets; like TYPE_VALUE_SEQUENCER, it rebuilds one. */
	public static final int TYPE_TICKER = 24;
	/** Type ID for the DelayedAction class. */
	public static final int TYPE_DELAYED_ACTION = 25;
	/** Type ID for the GameCanvas class. */
	public static final int TYPE_GAME_CANVAS = 26;
	/** Type ID for the ScrollBanner class. */
	public static final int TYPE_SCROLL_BANNER = 27;
	/** Type ID for the GoalMenu class. */
	public static final int TYPE_GOAL_MENU = 28;
	/** Type ID for the Carousel class. */
	public static final int TYPE_CAROUSEL = 29;
	/** Type ID that Carousel sets; like TYPE_CAROUSEL, it rebuilds one. */
	public static final int TYPE_RELAY = 30;
	/** Type ID for the DodgeGame class. */
	public static final int TYPE_DODGE_GAME = 31;

	/**
	 * Write the object's state to an output stream.
	 */
	public abstract void writeState(DataWriter out) throws IOException;

	/**
	 * Read the object's state from an input stream.
	 */
	public abstract void readState(DataReader in) throws IOException;
	
}
