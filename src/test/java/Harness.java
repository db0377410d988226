/*
 * Starts the MIDlet Pinball in MicroEmulator, once per JVM (each test class runs in a JVM of its
 * own), and drives it as a player does: key codes go to AppContext.instance, and frames of table
 * time are run through AppContext.tick and painted onto an offscreen image, as the loop and the
 * screen would. Both run on the emulator's event thread, where the device delivers keys, since a
 * repaint from another thread can fail in MicroEmulator. The loop's own ticks go on meanwhile;
 * set-ups hold the AppContext's lock, and checks that the loop's ticks could change run locked().
 */
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.EventDispatcher;

class Harness {
	static final int SOFT1 = -6, SOFT2 = -7, SELECT = -5, UP = -1, DOWN = -2, CLEAR = -8, STAR = 42, POUND = 35;

	static AppContext app;
	static GameCanvas game;
	static Image screen;

	static void start() {
		if (app != null) return;
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Pinball" });
		waitFor(() -> AppContext.instance != null && AppContext.instance.state == AppContext.STATE_MENU, 30000);
		app = AppContext.instance;
		game = app.game;
		screen = Image.createImage(app.getWidth(), app.getHeight());
	}

	/** Back to the main menu's first row, from wherever a test left the program. */
	static void toMenu() {
		start();
		if (app.state == AppContext.STATE_TABLE) press(STAR);
		app.menu.setMenu(app.menu.mainItems);
	}

	/** From the main menu: "Start game", then SOFT3 starts a game with the ball in the lane. */
	static void startGame() {
		toMenu();
		press(SELECT);
		press(SELECT);
		assertTrue(game.isPlaying);
	}

	/** Launches each ball served, again when it is served again, until the game is over. */
	static void playOut() {
		for (int launch = 0; launch < 30 && game.isPlaying; launch++) {
			press(SELECT);
			assertTrue(framesUntil(() -> GameLevel.currentIndex == 0, 100));
			assertTrue(framesUntil(() -> !game.isPlaying || GameLevel.currentIndex == game.levelId, 3000));
		}
	}

	/**
	 * Runs the code on the emulator's event thread with the AppContext's lock held, so that the
	 * loop's own ticks cannot come between its lines, and waits for it; what it throws is thrown
	 * here. Called on the event thread, it runs the code at once.
	 */
	static <T> T locked(Callable<T> code) {
		FutureTask<T> task = new FutureTask<T>(() -> {
			synchronized (app) {
				return code.call();
			}
		});
		if (EventDispatcher.EVENT_DISPATCHER_NAME.equals(Thread.currentThread().getName())) {
			task.run();
		} else {
			Display.getDisplay(app.midlet).callSerially(task);
		}
		try {
			return task.get();
		} catch (ExecutionException e) {
			throw unchecked(e.getCause());
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Throws an Error as it is and returns an exception to throw: unchecked ones as they are. */
	private static RuntimeException unchecked(Throwable failure) {
		if (failure instanceof Error) throw (Error) failure;
		return failure instanceof RuntimeException ? (RuntimeException) failure : new RuntimeException(failure);
	}

	static void locked(Runnable code) {
		locked(Executors.callable(code));
	}

	/** For classes whose tests run by frames alone: each test, set-up included, runs locked(). */
	static final TestRule BY_FRAMES_ALONE = (test, description) -> new Statement() {
		public void evaluate() {
			start();
			locked(() -> {
				try {
					test.evaluate();
				} catch (Throwable failure) {
					throw unchecked(failure);
				}
			});
		}
	};

	static void press(int key) {
		locked(() -> {
			app.keyPressed(key);
			app.keyReleased(key);
		});
	}

	static void paint() {
		app.paint(screen.getGraphics());
	}

	static void frames(int count) {
		locked(() -> {
			for (int i = 0; i < count; i++) {
				app.tick();
				paint();
			}
		});
	}

	/**
	 * Runs frames until the condition holds, at most max of them; true if it came to hold. The
	 * lock is held throughout, so the loop's own ticks cannot pass a state between two checks.
	 */
	static boolean framesUntil(BooleanSupplier condition, int max) {
		return locked(() -> {
			for (int i = 0; i < max && !condition.getAsBoolean(); i++) {
				frames(1);
			}
			return condition.getAsBoolean();
		});
	}

	static void waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** A point of the world, given in pixels. */
	static FixedVector at(int x, int y) {
		return new FixedVector((long) x << 16, (long) y << 16);
	}

	/** Puts the ball at (x, y) in the given level with the given velocity, all in pixels. */
	static void ball(int level, double x, double y, double vx, double vy) {
		synchronized (app) {
			GameLevel.selectLevel(level);
			game.ball.offset = new FixedVector((long) (x * 65536), (long) (y * 65536));
			game.ball.velocity = new FixedVector((long) (vx * 65536), (long) (vy * 65536));
			game.setSlopeEnabled(true);
		}
	}

	/** True when the banner shows or queues a message with this text. */
	static boolean banner(String text) {
		synchronized (app) {
			if (text.equals(game.hud.currentLabel.text)) return true;
			for (int i = 0; i < game.hud.queue.size(); i++) {
				if (text.equals(((TextLabel) game.hud.queue.get(i)).text)) return true;
			}
			return false;
		}
	}

	/** True once the MIDlet has ended and the emulator's launcher runs instead. */
	static boolean ended() {
		return app.state == AppContext.STATE_QUIT && !(MIDletBridge.getCurrentMIDlet() instanceof Pinball);
	}
}
