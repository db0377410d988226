/*
 * Keeps a registry of numbered entries, each holding either a live object or the bytes needed to
 * rebuild it, so that objects can be referred to by ID and created only when first asked for. An
 * entry is made in one of three ways: from a live Persistable, by copying its current state; from
 * an ID, a type and a saved state stream, left unloaded; or from a Sound or Image, saving its file
 * name. getObjectById and findByType search the registry in insertion order and call load() the
 * first time an entry's value is needed. getIdFor hands out IDs and registers objects it has not
 * seen, and reset() starts a new, empty registry.
 */
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

class CachedResource {

	/**
	 * Searched linearly by every lookup, so entries are matched in the order they were added; the
	 * first entry with a matching type or ID wins.
	 */
	static ObjectList registry = new ObjectList();
	/**
	 * Starts at 1 because ID 0 stands for null in getIdFor and getObjectById. The lazy constructor
	 * takes its ID from the caller and leaves this counter unchanged, and reset() does not rewind
	 * it.
	 */
	static int nextId = 1;
	/**
	 * Counts completed calls to load(); incremented just before the repaint that each load
	 * triggers.
	 */
	static int loadCount = 0;
	int objectId;
	int type;
	/**
	 * Stays null until load() runs for lazily described entries; the lookup methods treat a
	 * non-null value as already loaded.
	 */
	Object value;
	/**
	 * Holds either a serialized object state or a UTF-encoded file name, depending on type, and is
	 * read by load().
	 */
	ByteArrayInputStream data;

	/**
	 * Construct and record a cached resource
	 * for an existing persistable object,
	 * keeping a copy of its current state.
	 */
	public CachedResource(Persistable persistable) throws IOException {
		registry.add(this);
		type = persistable.typeId;
		value = persistable;
		// The value and the ID are set before writeState runs, so if that state refers back to
		// this same object through getIdFor, the search finds this entry instead of creating a
		// second one.
		objectId = nextId++;

		// Write the object's state into the buffer behind the associated input stream
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataWriter out = new DataWriter(bytes);
		((Persistable) value).writeState(out);
		// The state is copied at this moment; later changes to the object are not reflected in
		// these bytes.
		data = new ByteArrayInputStream(bytes.toByteArray());
	}

	/**
	 * Construct and record a cached resource
	 * that is described by a type and an object ID
	 * but will not be instantiated until needed.
	 */
	public CachedResource(int id, int resourceType, ByteArrayInputStream state) throws IOException {
		registry.add(this);
		value = null;
		this.objectId = id;
		this.type = resourceType;
		this.data = state;
	}

	/**
	 * Construct and record a resource, either Sound or Image,
	 * together with the file name it can be reloaded from.
	 */
	public CachedResource(Object resource, String file) throws IOException {
		registry.add(this);
		// For any other kind of object type keeps its default of 0, which load() would pass on to
		// createObject.
		if (resource instanceof Sound) type = Persistable.TYPE_SOUND;
		else if (resource instanceof Image) type = Persistable.TYPE_IMAGE;
		value = resource;
		objectId = nextId++;

		// Construct the ByteArrayInputStream for the file name
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// writeUTF stores a two-byte length followed by the characters, which matches the readUTF
		// call in load().
		out.writeUTF(file);
		data = new ByteArrayInputStream(bytes.toByteArray());
	}

	/**
	 * Load the object's state from the associated input stream
	 * after performing any required instantiation.
	 */
	private Object load() throws IOException {
		// The stream is read from its current position, so load() relies on being called while the
		// entry's value is still null, which the lookup methods check first.
		DataReader in = new DataReader(data);
		if (type == Persistable.TYPE_SOUND) {
			String name = in.readUTF();
			InputStream inStream = getClass().getResourceAsStream(name);
			// The buffer is 256*128 = 32768 bytes and is read until it is full or the file ends;
			// any bytes a shorter file does not fill stay zero and are still passed to Sound.
			byte[] audio = new byte[256*128];
			for (int n = 0, r = 0; r >= 0 && n < audio.length; n += r)
				r = inStream.read(audio, n, audio.length - n);
			inStream.close();
			value = new Sound(audio, 5);
		} else if (type == Persistable.TYPE_IMAGE) {
			// The saved file name is passed straight to Image.createImage, which loads the named
			// resource.
			value = Image.createImage(in.readUTF());
		} else {
			// Instantiate an object of the correct type
			Persistable obj = createObject();
			value = obj;
			// Fill the object's state from the saved input stream
			((Persistable) value).readState(in);
		}

		// Repaint the screen after this file or object is loaded
		loadCount++;
		((Canvas) AppContext.instance).repaint();

		// Return the file or object now in memory
		return value;
	}

	/**
	 * Instantiate the object of the correct type.
	 */
	private Persistable createObject() {
		Persistable obj = null;
		// Each case must stay in step with a TYPE_ constant in Persistable; the nullary
		// constructors used here leave the fields at defaults until readState fills them.
		switch (type) {
			case Persistable.TYPE_MOVER: obj = new Mover(); break;
			case Persistable.TYPE_BOUNDED_SEGMENT: obj = new BoundedSegment(); break;
			case Persistable.TYPE_INTERVAL: obj = new Interval(); break;
			case Persistable.TYPE_BOUNDS: obj = new Bounds(); break;
			case Persistable.TYPE_BONUS_COUNTER: obj = new BonusCounter(); break;
			case Persistable.TYPE_TEXT_LABEL: obj = new TextLabel(); break;
			case Persistable.TYPE_JACKPOT_BONUS: obj = new JackpotBonus(); break;
			case Persistable.TYPE_GAME_LEVEL: obj = new GameLevel(); break;
			case Persistable.TYPE_MOVING_BLOCK: obj = new MovingBlock(); break;
			case Persistable.TYPE_TOGGLE_SWITCH: obj = new ToggleSwitch(); break;
			case Persistable.TYPE_TARGET_TOGGLER: obj = new TargetToggler(); break;
			case Persistable.TYPE_VALUE_SEQUENCER: obj = new ValueSequencer(); break;
			case Persistable.TYPE_SEGMENT: obj = new Segment(); break;
			case Persistable.TYPE_FLIPPER: obj = new Flipper(); break;
			case Persistable.TYPE_PLUNGER_LAUNCHER: obj = new PlungerLauncher(); break;
			case Persistable.TYPE_ANIMATED_SPRITE: obj = new AnimatedSprite(); break;
			case Persistable.TYPE_COUNTER: obj = new Counter(); break;
			case Persistable.TYPE_OBJECT_GROUP: obj = new ObjectGroup(); break;
			case Persistable.TYPE_SOUND_BUMPER: obj = new SoundBumper(); break;
			case Persistable.TYPE_LAMP: obj = new Lamp(); break;
			case Persistable.TYPE_ARMED_TRIGGER: obj = new ArmedTrigger(); break;
			case Persistable.TYPE_TICKER: obj = new ValueSequencer(); break;
			case Persistable.TYPE_DELAYED_ACTION: obj = new DelayedAction(); break;
			case Persistable.TYPE_GAME_CANVAS: obj = new GameCanvas(); break;
			case Persistable.TYPE_SCROLL_BANNER: obj = new ScrollBanner(); break;
			case Persistable.TYPE_GOAL_MENU: obj = new GoalMenu(); break;
			case Persistable.TYPE_CAROUSEL: obj = new Carousel(); break;
			case Persistable.TYPE_RELAY: obj = new Carousel(); break;
			case Persistable.TYPE_DODGE_GAME: obj = new DodgeGame(); break;
		}
		return obj;
	}

	/**
	 * Find the first recorded object of a specific type,
	 * loading it if needed.
	 */
	public static Object findByType(int type) throws IOException {
		// Returns the first entry of the given type in registry order, loading it on first use;
		// null when no entry has that type.
		for (int i = 0; i < registry.size(); i++) {
			if (((CachedResource) registry.get(i)).type == type) {
				CachedResource slot = (CachedResource) registry.get(i);
				return slot.value != null ? slot.value : slot.load();
			}
		}
		return null;
	}

	/**
	 * Find an object by value and get its object ID,
	 * which is auto-created as-needed.
	 */
	public static int getIdFor(Object obj) throws IOException {
		// Null maps to ID 0, and getObjectById maps 0 back to null.
		if (obj == null) return 0;
		for (int i = 0; i < registry.size(); i++) {
			// Compares by identity, so an equal but distinct object is not matched and gets its
			// own new entry.
			if (((CachedResource) registry.get(i)).value == obj) {
				return ((CachedResource) registry.get(i)).objectId;
			}
		}
		// Object was not found; create a new cached resource
		return new CachedResource((Persistable) obj).objectId;
	}

	/**
	 * Find an object by its object ID,
	 * and return the corresponding object value.
	 */
	public static Object getObjectById(int id) throws IOException {
		// ID 0 is reserved for null; an ID that no entry holds also yields null.
		if (id == 0) return null;
		for (int i = 0; i < registry.size(); i++) {
			if (((CachedResource) registry.get(i)).objectId == id) {
				CachedResource slot = (CachedResource) registry.get(i);
				return slot.value != null ? slot.value : slot.load();
			}
		}
		return null;
	}

	/**
	 * Empty the current resource list,
	 * so that new content can be loaded from the next file.
	 */
	public static void reset() {
		// Old entries are dropped with the old list, but nextId keeps counting, so IDs generated
		// after a reset do not reuse earlier numbers.
		registry = new ObjectList();
	}

}
