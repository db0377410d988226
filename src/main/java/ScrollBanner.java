/*
 * Shows a strip `height` pixels tall that slides down from above the screen and scrolls a queue of
 * TextLabel messages through it, one at a time. Messages arrive through onBallEnter or
 * onBallListEnter, wait in `queue`, and are taken by switchBall. paint moves both the strip and
 * the current text, and calls switchBall once the text has left the strip. onEvent is the tick
 * that counts down each message's timeout and the hold time before the strip slides away. In the
 * active state an empty queue refills from fallbackList plus a fresh highscore list, so the
 * messages loop.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScrollBanner extends Widget {
	static final int DARK_COLOR = 0x332200;
	static final int ACCENT_COLOR = 0xFFAA00;
	static final int STATE_LOCKED = 2;
	static final int STATE_IDLE = 0;
	static final int STATE_ACTIVE = 1;
	static final int STATE_DRAINING = 2;
	TextLabel currentBall;
	TextLabel startBall;
	ObjectList queue = new ObjectList();
	ObjectList fallbackList;
	long holdDuration = 500;
	long holdTimer = 0;
	long idleTimer = 0;
	boolean active = false;
	boolean visible = true;
	boolean paused = false;
	boolean pendingFlip = false;
	boolean inputEnabled = true;
	int width;
	int height = 20;
	/**
	 * Starts fully above its own area, so the banner stays hidden until show slides it down;
	 * offsetY 0 means fully shown.
	 */
	int offsetY = -height;
	int slideDirection = 0;
	/**
	 * Stays -1 until the first paint, which computes it from the font height of the Graphics it is
	 * given.
	 */
	int centerY = -1;
	/**
	 * Vertical position of the current text; paint moves it by scrollSpeed each frame and stops it
	 * when it reaches centerY.
	 */
	int textOffset = height;
	int scrollSpeed = 0;
	int state = STATE_IDLE;
	AppContext registry;

	public ScrollBanner() {
	}

	public ScrollBanner(TextLabel startBall, int width) {
		this.typeId = TYPE_SCROLL_BANNER;
		this.startBall = startBall;
		this.currentBall = startBall;
		this.width = width;
		this.registry = AppContext.instance;
		this.registry.register(this);
	}

	/**
	 * Only startBall, width and fallbackList are stored, so the queue, timers and slide position
	 * start fresh after loading; readState reads in the same order.
	 */
	@Override
	public void writeState(DataWriter stream) throws IOException {
		super.writeState(stream);
		stream.writeObject(this.startBall);
		stream.writeInt(this.width);
		stream.writeList(this.fallbackList);
	}

	@Override
	public void readState(DataReader stream) throws IOException {
		super.readState(stream);
		// Registers with AppContext.instance as the two-argument constructor does; the saved label
		// becomes both the current and the start label.
		this.registry = AppContext.instance;
		this.registry.register(this);
		this.currentBall = (TextLabel)stream.readObject();
		this.startBall = this.currentBall;
		this.width = stream.readInt();
		this.fallbackList = stream.readList();
	}

	public void setFallbackList(ObjectList fallbackList) {
		this.fallbackList = fallbackList;
	}

	public int visibleHeight() {
		return offsetY + height;
	}

	/**
	 * During play (STATE_LOCKED) each tick steps every MovingBlock instance, so a flipper that a
	 * key sent out comes back by itself. idleTimer counts down the
	 * current label's timeout and calls updateBall when it reaches zero; a timer already at zero
	 * stays idle. The hold countdown that hides the banner only runs in STATE_LOCKED while not
	 * paused and with input enabled.
	 */
	public void onEvent(long param) {
		if (state == STATE_LOCKED) {
			for (int i = 0; i < MovingBlock.instances.size(); i++) {
				((MovingBlock)MovingBlock.instances.get(i)).step();
			}
		}
		if (this.idleTimer > 0L && --this.idleTimer <= 0L) {
			updateBall();
		}
		if (paused || state != STATE_LOCKED || !inputEnabled) {
			return;
		}
		if (active && holdTimer > 0L && --holdTimer <= 0L) {
			hide();
		}
	}

	/**
	 * Moves the strip 2 pixels per paint whenever it is not fully out; with height 20, a hidden
	 * strip takes 10 paints to reach offsetY 0.
	 */
	public void show() {
		holdTimer = holdDuration;
		active = true;
		if (offsetY < 0) {
			slideDirection = 2;
		}
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		this.show();
	}

	/**
	 * paint clears `active` once offsetY reaches -height.
	 */
	public void hide() {
		if (offsetY > -height) {
			slideDirection = -2;
		}
	}

	public void setInputBlocked(boolean blocked) {
		// Blocking always turns input off; unblocking restores the global KeyCodes setting rather
		// than forcing input on.
		inputEnabled = blocked ? false : KeyCodes.inputEnabled;
	}

	public void onBallEnter(TextLabel ball) {
		show();
		if (ball.visible) {
			// a visible message evicts all queued hidden ones
			for (int index = 0; index < queue.size(); index++) {
				if (!((TextLabel)queue.get(index)).visible) {
					queue.removeAt(index--);
				}
			}
		}
		queue.add(ball);
		// Switches at once if the new label is the only one queued and nothing visible is showing,
		// or if the current label has no timeout left. Otherwise the new label waits for idleTimer
		// or for the current text to scroll out.
		if ((queue.size() <= 1 && !currentBall.visible) || currentBall.timeout <= 0L) {
			updateBall();
		}
	}

	public void onBallListEnter(ObjectList balls) {
		show();
		// Only the first label of the batch decides whether queued hidden labels are dropped.
		if (((TextLabel)balls.get(0)).visible) {
			for (int index = 0; index < queue.size(); index++) {
				if (!((TextLabel)queue.get(index)).visible) {
					queue.removeAt(index--);
				}
			}
		}
		queue.addAll(balls);
		if ((queue.size() <= 1 && !currentBall.visible) || currentBall.timeout <= 0L) {
			updateBall();
		}
	}

	/**
	 * Every call refreshes inputEnabled and shows the banner, even when the state does not change.
	 * Entering STATE_LOCKED empties the queue and forces the current text to scroll out. Entering
	 * STATE_ACTIVE starts the loop if the start label is still showing.
	 */
	public void setState(int newState) {
		inputEnabled = KeyCodes.inputEnabled;
		show();
		if (state == newState) {
			return;
		}
		state = newState;
		if (state == STATE_LOCKED) {
			queue.clear();
			pendingFlip = true;
			updateBall();
		} else if (state == STATE_ACTIVE && currentBall == startBall) {
			updateBall();
		}
	}

	public void updateBall() {
		// If the next label is hidden and the current one scrolls, the switch is put off:
		// pendingFlip lets the text run past centerY, and paint calls switchBall once the text has
		// left the strip.
		if (!peekBall(false).visible && currentBall.pixelWidth > 0) {
			pendingFlip = true;
			scrollSpeed = currentBall.shadowed ? -currentBall.pixelWidth : currentBall.pixelWidth;
			return;
		}
		switchBall();
	}

	/**
	 * Returns startBall when the queue is empty. In STATE_ACTIVE that never happens, because the
	 * highscore list always holds at least its header.
	 */
	public TextLabel peekBall(boolean remove) {
		if (state == STATE_ACTIVE && queue.size() <= 0) {
			// refill with the default messages followed by the highscore table
			queue.addAll(fallbackList);
			queue.addAll(buildHighscoreList());
		}
		if (queue.size() > 0 && remove) {
			return (TextLabel)queue.removeFirst();
		}
		if (queue.size() > 0 && !remove) {
			return (TextLabel)queue.get(0);
		}
		return startBall;
	}

	public void switchBall() {
		pendingFlip = false;
		boolean wasCentered = currentBall.centered;
		// The outgoing label receives -1 before it is replaced.
		currentBall.onEvent(-1L);
		currentBall = peekBall(true);
		// Visible labels, labels that follow a centered one, and labels with no pixelWidth appear
		// at centerY at once. Other labels start a strip-height below when shadowed, or above when
		// not, and scroll in.
		if (currentBall.visible || wasCentered || currentBall.pixelWidth <= 0) {
			textOffset = centerY;
			scrollSpeed = 0;
		} else {
			textOffset = currentBall.shadowed ? height : -height;
			scrollSpeed = currentBall.shadowed ? -currentBall.pixelWidth : currentBall.pixelWidth;
		}
		idleTimer = currentBall.timeout;
	}

	public void reset() {
		queue.clear();
		switchBall();
	}

	public ObjectList buildHighscoreList() {
		ObjectList items = new ObjectList();
		ObjectList scores = Highscores.sortedScores();
		items.add(new TextLabel("- Highscores -", 150L));
		for (int index = 0; index < scores.size(); index++) {
			HighscoreEntry entry = (HighscoreEntry)scores.get(scores.size() - index - 1);
			items.add(new TextLabel((scores.size() - index) + ". " + entry.name, entry.score, 150L, 1, false, false, false, false));
		}
		return items;
	}

	public void paint(Graphics g) {
		if (centerY == -1) {
			// Shift binds looser than subtraction, so this is half of (height minus font height);
			// with height 20 and a 14-pixel font, centerY is 3.
			centerY = height - g.getFont().getHeight() >> 1;
		}
		if (!active) {
			return;
		}
		if (slideDirection != 0) {
			offsetY += slideDirection;
			if (offsetY >= 0) {
				slideDirection = 0;
				holdTimer = holdDuration;
			} else if (offsetY <= -height) {
				slideDirection = 0;
				active = false;
			}
		}
		// Clips to the strip's visible bottom edge, so text that scrolls past it is not drawn.
		g.setClip(0, 0, width, offsetY + height);
		g.setColor(DARK_COLOR);
		g.fillRect(0, offsetY, width, height);
		g.setColor(ACCENT_COLOR);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		if (scrollSpeed != 0) {
			// The step is clamped so the text lands exactly on centerY. For example, shadowed text
			// with pixelWidth 3 starting at 20 goes 20, 17, 14, 11, 8, 5, then 3.
			if (currentBall.shadowed && textOffset > centerY) {
				textOffset = textOffset + scrollSpeed < centerY ? centerY : textOffset + scrollSpeed;
			} else if (!currentBall.shadowed && textOffset < centerY) {
				textOffset = textOffset + scrollSpeed > centerY ? centerY : textOffset + scrollSpeed;
			} else {
				textOffset += scrollSpeed;
			}
			// Arriving at centerY stops the scroll, unless a flip is pending; then the flag is
			// used up and the text keeps moving out.
			if (textOffset == centerY) {
				if (!pendingFlip) {
					scrollSpeed = 0;
				} else {
					pendingFlip = false;
				}
			}
			// text has scrolled out of the banner
			if (currentBall.shadowed && textOffset < -height || !currentBall.shadowed && textOffset > height) {
				switchBall();
			}
		}
		// Bold labels blink, because they are drawn only on every other paint.
		if (currentBall.bold) {
			visible = !visible;
		} else {
			visible = true;
		}
		if (visible) {
			// centerY also serves as the left inset, and the label width is the strip width minus
			// twice centerY.
			currentBall.paintLabel(g, centerY, offsetY + textOffset + centerY, width - (centerY << 1), offsetY + height);
		}
	}
}
