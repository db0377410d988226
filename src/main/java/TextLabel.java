/*
 * A widget that draws one line of text in one of three layouts: a score on the right with "Ball n"
 * on the left when text is null, a score with a left-hand caption when showsCount is set, and
 * plain centred text otherwise. Constructors either fill every property or pass defaults to the
 * full constructor, and the setters and onEvent change the counts that paintLabel reads. readState
 * and writeState save the text and display flags; count and ballCount are not saved, so after a
 * reload they start at zero.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A label to show explanatory text
 * or a running score count at a specific position.
 *
 */
class TextLabel extends Widget {

	public static final int NO_COUNT = -1;

	String text;
	boolean bold;
	boolean visible;
	boolean centered;
	boolean shadowed;
	/**
	 * Set to true only by the score-count constructor or by readState; it chooses the
	 * caption-plus-score layout in paintLabel.
	 */
	boolean showsCount = false;
	long timeout;
	int scrollSpeed;
	/**
	 * Running score drawn by paintLabel; changed by setCount, addCount and positive events, and
	 * not saved by writeState.
	 */
	int count;
	int ballCount;

	/**
	 * Required nullary constructor.
	 */
	public TextLabel() {
		// Used when an object is rebuilt from saved state: every field keeps its default until
		// readState fills it.
		super(null, 0L);
	}

	/**
	 * Construct a simple text label
	 * with the specified text in the default widget position.
	 */
	public TextLabel(String text, long timeout) {
		this(null, 0L, text, timeout, 1, false, false, false, false);
	}

	/**
	 * Construct a simple text label
	 * with the specified text and parent position.
	 */
	public TextLabel(Widget parent, long parentId, String text, long timeout) {
		this(parent, parentId, text, timeout, 1, false, false, false, false);
	}

	/**
	 * Construct a label to show the ball count
	 * in the default text widget position.
	 */
	public TextLabel(int count) {
		this(null, 0L, null, 0L, 1, false, false, false, false);
		// Text stays null here, which selects the layout in paintLabel that draws the score and
		// "Ball 1".
		ballCount = 1;
	}

	/**
	 * Construct a label with the specified properties
	 * at the default text widget position.
	 */
	public TextLabel(String text, long timeout, int scrollSpeed, boolean bold, boolean visible, boolean centered, boolean shadowed) {
		this(null, 0L, text, timeout, scrollSpeed, bold, visible, centered, shadowed);
	}

	/**
	 * Construct a label with a score count
	 * at the default text widget position.
	 */
	public TextLabel(String text, int count, long timeout, int scrollSpeed, boolean bold, boolean visible, boolean centered, boolean shadowed) {
		this(null, 0L, text, timeout, scrollSpeed, bold, visible, centered, shadowed);
		// Set after delegating, because the full constructor does not take a count.
		this.count = count;
		this.showsCount = true;
	}

	/**
	 * Full constructor for all properties.
	 */
	public TextLabel(Widget parent, long parentId, String text, long timeout, int scrollSpeed, boolean bold, boolean visible, boolean centered, boolean shadowed) {
		super(parent, parentId);
		typeId = TYPE_TEXT_LABEL;
		this.text = text;
		this.timeout = timeout;
		this.bold = bold;
		this.scrollSpeed = scrollSpeed;
		this.visible = visible;
		this.centered = centered;
		this.shadowed = shadowed;
	}

	/**
	 * Read the object's state from an input stream.
	 */
	public void readState(DataReader in) throws IOException {
		text = in.readUTF();
		// A null text is written as a zero-length string, so it reads back as "" and becomes null
		// here.
		if (text.length() == 0) text = null;
		timeout = in.readLong();
		bold = in.readBoolean();
		scrollSpeed = in.readInt();
		visible = in.readBoolean();
		shadowed = in.readBoolean();
		showsCount = in.readBoolean();
	}

	/**
	 * Write the object's state to an output stream.
	 */
	public void writeState(DataWriter out) throws IOException {
		// A missing text is written as an empty string.
		if (text == null) {
			// A short of 0 is the same bytes that writeUTF would produce for an empty string: a
			// two-byte length of zero and no characters.
			out.writeShort(0);
		} else {
			out.writeUTF(text);
		}
		out.writeLong(timeout);
		out.writeBoolean(bold);
		out.writeInt(scrollSpeed);
		out.writeBoolean(visible);
		out.writeBoolean(shadowed);
		out.writeBoolean(showsCount);
	}

	/**
	 * Set the count to a specified number.
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Increment the current count by a specified number.
	 */
	public void addCount(int count) {
		this.count += count;
	}

	/**
	 * Set the ball count to a specified number.
	 */
	public void setBallCount(int count) {
		ballCount = count;
	}

	/**
	 * Set the text to a specified string.
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Increase the ball count by one.
	 */
	public void addBall() {
		ballCount++;
	}

	/**
	 * Positive values add to the count; -1 notifies the parent.
	 */
	public void onEvent(long value) {
		// Zero and negative values other than -1 are ignored; -1 passes the label's own parentId
		// to its parent, not the value received.
		if (value > 0) {
			count += value;
		} else if (value == -1L && parent != null) {
			parent.onEvent(parentId);
		}
	}

	public void paintLabel(Graphics g, int x, int y, int width, int height) {
		// Score is right-aligned by subtracting its pixel width: with width 100 and a score 30
		// pixels wide it starts at x + 70.
		if (text == null) {
			String scoreString = Highscores.formatScore(count);
			g.drawString(scoreString, x + width - g.getFont().stringWidth(scoreString), y,
					Graphics.TOP | Graphics.LEFT);
			g.drawString("Ball " + ballCount, x, y, Graphics.TOP | Graphics.LEFT);
		} else if (showsCount) {
			String scoreString = Highscores.formatScore(count);
			g.drawString(scoreString, x + width - g.getFont().stringWidth(scoreString), y,
					Graphics.TOP | Graphics.LEFT);
			g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
		} else {
			// Half the text width is subtracted from the box centre: with width 120 and text 40
			// pixels wide the text starts at x + 40.
			int xPixelOffset = g.getFont().stringWidth(text + "") >> 1;
			g.drawString(text,
					x + (width >> 1) - xPixelOffset,
					y, Graphics.TOP | Graphics.LEFT);
		}
	}

}
