/*
 * The full-screen canvas and its loop. State 1 loads the highscores, the table and the menu on the
 * loop's thread, state 2 shows the menu, state 3 the table and state 4 ends the loop and the
 * MIDlet. While the table shows, each tick (every FRAME_MILLIS) sends 0 to every registered widget,
 * runs GameCanvas.updateFrame and repaints. Ticks, paints and keys hold the canvas's lock, so each
 * sees the game between two of the others.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class AppContext extends FullCanvas implements Runnable {
	static final int FRAME_MILLIS = 40;
	static final int STATE_LOADING = 1;
	static final int STATE_MENU = 2;
	static final int STATE_TABLE = 3;
	static final int STATE_QUIT = 4;

	static AppContext instance;

	/**
	 * The widgets ticked each frame: the banner, the name editor and the timers.
	 */
	ObjectList entities = new ObjectList();
	volatile int state = STATE_LOADING;
	Pinball midlet;
	GameCanvas game;
	MainMenu menu;

	public AppContext(Pinball midlet) {
		instance = this;
		this.midlet = midlet;
		new Thread(this).start();
	}

	public void register(Widget widget) {
		entities.add(widget);
	}

	public void unregister(Widget widget) {
		entities.remove(widget);
	}

	/**
	 * Entering the table applies the table-angle option to the launch and the nudges.
	 */
	public synchronized void setState(int state) {
		this.state = state;
		if (state == STATE_TABLE) {
			game.setGravity(KeyCodes.tableAngle);
		}
		repaint();
	}

	public void run() {
		try {
			Highscores.load();
			game = new GameCanvas(this);
			menu = new MainMenu(this, midlet);
			setState(STATE_MENU);
		} catch (IOException e) {
			e.printStackTrace();
			state = STATE_QUIT;
		}
		while (state != STATE_QUIT) {
			if (state == STATE_TABLE) {
				tick();
			}
			try {
				Thread.sleep(FRAME_MILLIS);
			} catch (InterruptedException e) {
			}
		}
		midlet.notifyDestroyed();
	}

	/**
	 * One frame of table time. Widgets are ticked from a copy of the list, since a tick may
	 * register or unregister widgets.
	 */
	synchronized void tick() {
		ObjectList ticked = new ObjectList(entities);
		for (int i = 0; i < ticked.size(); i++) {
			((Widget) ticked.get(i)).onEvent(0L);
		}
		game.updateFrame();
		repaint();
	}

	protected synchronized void paint(Graphics g) {
		if (state == STATE_MENU) {
			menu.paint(g);
		} else if (state == STATE_TABLE) {
			game.render(g);
		} else {
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	protected synchronized void keyPressed(int keyCode) {
		if (state == STATE_MENU) {
			menu.handleKey(keyCode);
		} else if (state == STATE_TABLE) {
			game.keyPress(keyCode);
		}
	}

	protected synchronized void keyReleased(int keyCode) {
		if (state == STATE_MENU) {
			menu.keyReleased(keyCode);
		} else if (state == STATE_TABLE) {
			game.keyRelease(keyCode);
		}
	}
}
