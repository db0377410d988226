/*
 * Shows a strip `height` pixels tall that slides down from above the screen and scrolls a queue of
 * TextLabel messages through it, one at a time. Messages arrive through addLabel or
 * addLabels, wait in `queue`, and are taken by switchLabel. paint moves both the strip and
 * the current text, and calls switchLabel once the text has left the strip. onEvent is the tick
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
	TextLabel currentLabel;
	TextLabel startLabel;
	ObjectList queue = new ObjectList();
	ObjectList fallbackList;
	long holdDuration = 500;
	long holdTimer = 0;
	long idleTimer = 0;
	boolean active = false;
	boolean visible = true;
	boolean paused = false;
	boolean pendingFlip = false;
	boolean autohide = true;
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

	public ScrollBanner(TextLabel startLabel, int width) {
		this.typeId = TYPE_SCROLL_BANNER;
		this.startLabel = startLabel;
		this.currentLabel = startLabel;
		this.width = width;
		this.registry = AppContext.instance;
		this.registry.register(this);
	}

	/**
	 * Only startLabel, width and fallbackList are stored, so the queue, timers and slide position
	 * start fresh after loading; readState reads in the same order.
	 */
	@Override
	public void writeState(DataWriter stream) throws IOException {
		super.writeState(stream);
		stream.writeObject(this.startLabel);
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
		this.currentLabel = (TextLabel)stream.readObject();
		this.startLabel = this.currentLabel;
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
	 * current label's timeout and calls nextLabel when it reaches zero; a timer already at zero
	 * stays idle. The hold countdown that hides the banner only runs in STATE_LOCKED while not
	 * paused and with autohide on.
	 */
	public void onEvent(long param) {
		if (state == STATE_LOCKED) {
			for (int i = 0; i < MovingBlock.instances.size(); i++) {
				((MovingBlock)MovingBlock.instances.get(i)).step();
			}
		}
		if (this.idleTimer > 0L && --this.idleTimer <= 0L) {
			nextLabel();
		}
		if (paused || state != STATE_LOCKED || !autohide) {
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

	public void setAutohideBlocked(boolean blocked) {
		// Blocking always turns autohide off; unblocking restores the global KeyCodes setting rather
		// than forcing it on.
		autohide = blocked ? false : KeyCodes.autohide;
	}

	public void addLabel(TextLabel label) {
		show();
		if (label.visible) {
			// a visible message evicts all queued hidden ones
			for (int index = 0; index < queue.size(); index++) {
				if (!((TextLabel)queue.get(index)).visible) {
					queue.removeAt(index--);
				}
			}
		}
		queue.add(label);
		// Switches at once if the new label is the only one queued and nothing visible is showing,
		// or if the current label has no timeout left. Otherwise the new label waits for idleTimer
		// or for the current text to scroll out.
		if ((queue.size() <= 1 && !currentLabel.visible) || currentLabel.timeout <= 0L) {
			nextLabel();
		}
	}

	public void addLabels(ObjectList labels) {
		show();
		// Only the first label of the batch decides whether queued hidden labels are dropped.
		if (((TextLabel)labels.get(0)).visible) {
			for (int index = 0; index < queue.size(); index++) {
				if (!((TextLabel)queue.get(index)).visible) {
					queue.removeAt(index--);
				}
			}
		}
		queue.addAll(labels);
		if ((queue.size() <= 1 && !currentLabel.visible) || currentLabel.timeout <= 0L) {
			nextLabel();
		}
	}

	/**
	 * Every call refreshes autohide and shows the banner, even when the state does not change.
	 * Entering STATE_LOCKED empties the queue and forces the current text to scroll out. Entering
	 * STATE_ACTIVE starts the loop if the start label is still showing.
	 */
	public void setState(int newState) {
		autohide = KeyCodes.autohide;
		show();
		if (state == newState) {
			return;
		}
		state = newState;
		if (state == STATE_LOCKED) {
			queue.clear();
			pendingFlip = true;
			nextLabel();
		} else if (state == STATE_ACTIVE && currentLabel == startLabel) {
			nextLabel();
		}
	}

	public void nextLabel() {
		// If the next label is hidden and the current one scrolls, the switch is put off:
		// pendingFlip lets the text run past centerY, and paint calls switchLabel once the text has
		// left the strip.
		if (!peekLabel(false).visible && currentLabel.scrollSpeed > 0) {
			pendingFlip = true;
			scrollSpeed = currentLabel.shadowed ? -currentLabel.scrollSpeed : currentLabel.scrollSpeed;
			return;
		}
		switchLabel();
	}

	/**
	 * Returns startLabel when the queue is empty. In STATE_ACTIVE that never happens, because the
	 * highscore list always holds at least its header.
	 */
	public TextLabel peekLabel(boolean remove) {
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
		return startLabel;
	}

	public void switchLabel() {
		pendingFlip = false;
		boolean wasCentered = currentLabel.centered;
		// The outgoing label receives -1 before it is replaced.
		currentLabel.onEvent(-1L);
		currentLabel = peekLabel(true);
		// Visible labels, labels that follow a centered one, and labels with no scroll speed appear
		// at centerY at once. Other labels start a strip-height below when shadowed, or above when
		// not, and scroll in.
		if (currentLabel.visible || wasCentered || currentLabel.scrollSpeed <= 0) {
			textOffset = centerY;
			scrollSpeed = 0;
		} else {
			textOffset = currentLabel.shadowed ? height : -height;
			scrollSpeed = currentLabel.shadowed ? -currentLabel.scrollSpeed : currentLabel.scrollSpeed;
		}
		idleTimer = currentLabel.timeout;
	}

	public void reset() {
		queue.clear();
		switchLabel();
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
			// with scroll speed 3 starting at 20 goes 20, 17, 14, 11, 8, 5, then 3.
			if (currentLabel.shadowed && textOffset > centerY) {
				textOffset = textOffset + scrollSpeed < centerY ? centerY : textOffset + scrollSpeed;
			} else if (!currentLabel.shadowed && textOffset < centerY) {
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
			if (currentLabel.shadowed && textOffset < -height || !currentLabel.shadowed && textOffset > height) {
				switchLabel();
			}
		}
		// Bold labels blink, because they are drawn only on every other paint.
		if (currentLabel.bold) {
			visible = !visible;
		} else {
			visible = true;
		}
		if (visible) {
			// centerY also serves as the left inset, and the label width is the strip width minus
			// twice centerY.
			currentLabel.paintLabel(g, centerY, offsetY + textOffset + centerY, width - (centerY << 1), offsetY + height);
		}
	}
}
