/*
 * Saving and loading: the table's persistable objects, written through CachedResource and
 * DataWriter as a file of entries (ID, type, state), come back from new CachedResource entries
 * made from that file and read by DataReader as the same classes with the same fields. Only the
 * fields that the classes say they do not save are left out of the comparison.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.lcdui.Image;

import com.nokia.mid.sound.Sound;

import org.junit.Test;

/**
 * Builds a small table of linked objects, writes the registry to bytes, reads it back into a fresh
 * registry, and compares the loaded objects with the originals field by field.
 */
public class PersistenceTest extends Harness {
	/**
	 * Names are given as "Class.field" in the form same builds, so a skipped field must be named
	 * by the class that declares it.
	 */
	static final List<String> NOT_SAVED = Arrays.asList("Persistable.typeId", "TextLabel.count", "TextLabel.ballCount");
	/**
	 * Holds the identity-hash pairs already compared. It stops cycles and repeats, and its size
	 * shows how far the comparison went.
	 */
	Set<String> compared = new HashSet<String>();

	@Test
	public void theTablesObjectsComeBackAsTheSameClassesWithTheSameFields() throws Exception {
		start();
		// The image and the sound are each wrapped in a CachedResource under a path before any
		// object that uses them is built.
		Image image = Image.createImage("/data/lamp.png");
		new CachedResource(image, "/data/lamp.png");
		Sound sound = new Sound(new byte[0], 5);
		new CachedResource(sound, "/data/silence.wav");
		AnimatedSprite lampSprite = new AnimatedSprite(image, 4, 4, 3, 5, new int[][] { { 0, 1, AnimatedSprite.EVENT_LOOP, 0 } });
		Counter lamp = new Counter(null, lampSprite);
		JackpotBonus jackpot = new JackpotBonus(lamp, null, null);
		// The group pairs each child with the value it is sent. The same group is handed to a
		// segment and to a bumper, and the jackpot is shared by the switch and the trigger.
		ObjectGroup hits = new ObjectGroup(new ToggleSwitch(jackpot, ToggleSwitch.EVENT_MARK, false, true), 500L,
				new BonusCounter(null, 0L, 50L, true, true), 100L, new TextLabel(null, 0L, "x", 20L, 1, true, false, false, true), 1L);

		GameLevel level = new GameLevel(null, null, 5, false);
		level.addComponent(new Segment(level, at(10, 10), at(60, 10), 32768L, hits, 7L, null));
		level.addComponent(new Segment(level, new FixedVector[] { at(10, 90), at(10, 20), at(90, 20) }, 19661L, true));
		level.addComponent(new SoundBumper(level, at(40, 50), 8L << 16, 3L << 16, hits, 0L, sound));
		level.addComponent(new SoundBumper(level, at(50, 50), 40L << 16, 58982L, 0L, 179L << 16, true));
		PlungerLauncher post = new PlungerLauncher(level, at(70, 80), at(90, 70), null, 0L);
		level.addComponent(post);
		level.addComponent(new ArmedTrigger(level, at(90, 90), at(10, 90), 8L << 16, jackpot, -1L));
		// The grid is built before saving, so the fields it sets are compared too.
		level.buildTriggerGrid(100, 100, 20);

		Carousel modes = new Carousel();
		DodgeGame dodge = new DodgeGame(null, null, new ObjectGroup(new TargetToggler((AreaTrigger) post.listeners.get(0)), 1L, new DelayedAction(1), 0L));
		dodge.setBalls(new ObjectList(new Counter(null, new AnimatedSprite(image, 4, 4, 0, 0, null))));
		modes.addEntry(dodge, DodgeGame.EVENT_RESTART);
		GoalMenu goals = new GoalMenu(null, 0L, game, null, new TextLabel(0));
		// Clearing game keeps the running canvas out of the graph that same walks.
		goals.game = null;
		modes.addEntry(goals, GoalMenu.NO_SELECTION);
		Lamp row = new Lamp(null, new AnimatedSprite(image, 4, 4, 9, 9, null), 3);
		Mover ball = new Mover(4L << 16, 16L << 16, new AnimatedSprite(image, 4, 4, -2, -2, null));
		MovingBlock flipper = new MovingBlock(null, null, modes, -1L, new AnimatedSprite(image, 4, 4, -2, -2, null), at(50, 90), 26L << 16, 5L << 16,
				3L << 16, false, -25L << 16, 15L << 16, 20L << 16, 2400L, 32768L);
		Object[] saved = { level, modes, row, ball, flipper, new TextLabel("score", 5, 10L, 1, false, true, false, true) };

		// The file holds the entry count, then for each entry its ID, type, state length and state
		// bytes.
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataWriter out = new DataWriter(file);
		int[] ids = new int[saved.length];
		for (int i = 0; i < saved.length; i++) {
			// IDs are taken before the registry is written, so each saved object has an entry by
			// then.
			ids[i] = CachedResource.getIdFor(saved[i]);
		}
		out.writeInt(CachedResource.registry.size());
		for (int i = 0; i < CachedResource.registry.size(); i++) {
			CachedResource entry = (CachedResource) CachedResource.registry.get(i);
			byte[] state = new byte[entry.data.available()];
			entry.data.read(state);
			out.writeInt(entry.objectId);
			out.writeInt(entry.type);
			out.writeInt(state.length);
			out.write(state);
		}

		// The live registry is kept aside and put back at the end, so later tests still see it.
		ObjectList registry = CachedResource.registry;
		CachedResource.reset();
		DataReader in = new DataReader(new ByteArrayInputStream(file.toByteArray()));
		// Entries are read back in the order they were written, and each is rebuilt from its ID,
		// type and state.
		for (int i = in.readInt(); i > 0; i--) {
			int id = in.readInt();
			int type = in.readInt();
			byte[] state = new byte[in.readInt()];
			in.readFully(state);
			new CachedResource(id, type, new ByteArrayInputStream(state));
		}
		// Each load repaints the canvas, which the device allows on its event thread
		locked(() -> {
			for (int i = 0; i < saved.length; i++) {
				// The class name starts the path, so a failure names the field, as in
				// "GameLevel.sprites[0].position".
				same(saved[i], CachedResource.getObjectById(ids[i]), saved[i].getClass().getName());
			}
			return null;
		});
		// More than 100 pairs compared shows that the walk reached far into each object.
		assertTrue(compared.size() > 100);
		CachedResource.registry = registry;
	}

	@Test
	public void theCanvasKeepsItsStartPositionAndLaunchDirection() throws Exception {
		start();
		locked(() -> {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			game.writeState(new DataWriter(bytes));
			GameCanvas copy = new GameCanvas();
			copy.readState(new DataReader(new ByteArrayInputStream(bytes.toByteArray())));
			same(game.startPosition, copy.startPosition, "startPosition");
			same(game.gravityBase, copy.gravityBase, "gravityBase");
			// The loaded canvas holds the very same ball object, not an equal copy.
			assertSame(game.ball, copy.ball);
			assertEquals(game.timeWindowMillis, copy.timeWindowMillis);
			return null;
		});
	}

	/**
	 * Nulls, strings, numbers and booleans are compared with equals, and images by class and
	 * width. Arrays are compared by length and by each element. Any other object has each
	 * non-static field compared, from its own class up to Object, except the NOT_SAVED fields.
	 * Primitive fields are compared by boxed equals, and the rest recursively.
	 */
	private void same(Object a, Object b, String path) throws IllegalAccessException {
		if (a == null || b == null || a instanceof String || a instanceof Number || a instanceof Boolean) {
			assertEquals(path, a, b);
			return;
		}
		assertSame(path, a.getClass(), b.getClass());
		if (a instanceof Image) {
			assertEquals(path, ((Image) a).getWidth(), ((Image) b).getWidth());
			return;
		}
		// The pair is marked before its fields are walked, so a reference cycle ends here.
		if (!compared.add(System.identityHashCode(a) + " " + System.identityHashCode(b))) return;
		if (a.getClass().isArray()) {
			assertEquals(path, Array.getLength(a), Array.getLength(b));
			for (int i = 0; i < Array.getLength(a); i++) {
				same(Array.get(a, i), Array.get(b, i), path + "[" + i + "]");
			}
			return;
		}
		for (Class<?> type = a.getClass(); type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				String name = type.getName() + "." + field.getName();
				if (Modifier.isStatic(field.getModifiers()) || NOT_SAVED.contains(name)) continue;
				field.setAccessible(true);
				if (field.getType().isPrimitive()) {
					assertEquals(path + "." + field.getName(), field.get(a), field.get(b));
				} else {
					same(field.get(a), field.get(b), path + "." + field.getName());
				}
			}
		}
	}
}
