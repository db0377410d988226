/*
 * Draws frames cut from one image, either as a still frame or by stepping through animation
 * sequences. Each row of frameTable is a sequence: non-negative entries are indexes into frames,
 * and negative EVENT codes, followed by their operands, end, loop or jump to another sequence.
 * While playing, frameIndex is a position within the current row; while stopped, it is itself the
 * frame number, and a negative value hides the sprite. Every paint call advances the animation by
 * one step through nextFrame and reports events to the listener.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite extends Persistable {

	/**
	 * Markers inside frameTable rows: EVENT_LOOP is followed by the position to restart at, and
	 * EVENT_JUMP by the new sequence and then the position within it.
	 */
	public static final int EVENT_END = -1;
	public static final int EVENT_LOOP = -2;
	public static final int EVENT_JUMP = -3;
	public static final int EVENT_START = -4;

	public static final int EVENT_STOP = EVENT_END;

	Image image;
	int[][] frameTable;
	Widget listener = null;
	ObjectList frames = null;


	boolean playing = false;
	int frameIndex = 0;
	int sequence = 0;
	int screenX = 0;
	int screenY = 0;

	public AnimatedSprite() {}

	public AnimatedSprite(Image image, int frameW, int frameH, int sequence, int px, int py, int[][] frameTable) {
		this(image, frameW, frameH, px, py, frameTable);
		setSequence(sequence);
	}

	public AnimatedSprite(Image image, int frameW, int frameH, int px, int py, int[][] frameTable) {
		this(image, frameW, frameH, frameTable);
		setPosition(px, py);
	}

	public AnimatedSprite(Image image, ObjectList frameBounds, int px, int py, int[][] frameTable) {
		this(image, frameBounds, frameTable);
		setPosition(px, py);
	}

	public AnimatedSprite(Image image, ObjectList frames, int[][] frameTable) {
		typeId = TYPE_ANIMATED_SPRITE;
		this.image = image;
		this.frameTable = frameTable;
		this.frames = frames;
	}

	public AnimatedSprite(Image image, int frameW, int frameH,
				int[][] frameTable) {
		typeId = TYPE_ANIMATED_SPRITE;
		this.image = image;
		this.frameTable = frameTable;
		// Cuts the image into a grid numbered row by row; a 64x32 image with 16x16 frames gives 4
		// columns and 2 rows, and frame 5 starts at (16, 16). A frame larger than the image yields
		// a single column or row.
		int columns = frameW > image.getWidth() ? 1 : image.getWidth() / frameW;
		int rows = frameH > image.getHeight() ? 1 : image.getHeight() / frameH;
		frames = new ObjectList();

		for(int y = 0; y < rows; y++)
			for(int x = 0; x < columns; x++)
				frames.add(new Bounds(x * frameW, y * frameH, frameW, frameH));
	}

	/**
	 * Fields are read in the order writeState writes them; playing is not stored, so a restored
	 * sprite starts stopped.
	 */
	public void readState(DataReader r) throws IOException {
		image = (Image) r.readObject();
		frameTable = r.readIntTable();
		frames = r.readList();
		listener = (Widget) r.readObject();
		frameIndex = r.readInt();
		sequence = r.readInt();
		screenX = r.readInt();
		screenY = r.readInt();
	}

	public void writeState(DataWriter w) throws IOException {
		w.writeObject(image);
		w.writeIntTable(frameTable);
		w.writeList(frames);
		w.writeObject(listener);
		w.writeInt(frameIndex);
		w.writeInt(sequence);
		w.writeInt(screenX);
		w.writeInt(screenY);
	}

	public void setListener(Widget listener) {
		this.listener = listener;
	}

	public void setPosition(int x, int y) {
		screenX = x;
		screenY = y;
	}

	/**
	 * Switching to a different sequence restarts it at position 0.
	 */
	public void setSequence(int sequence) {
		// Don't reset frameIndex if the sequence didnt change
		if(this.sequence == sequence)
			return;

		frameIndex = 0;
		this.sequence = sequence;
	}

	public void setFrameIndex(int frameIndex) {
		this.frameIndex = frameIndex;
	}

	/**
	 * Playback resumes from the current frameIndex, which is taken as a position in the current
	 * sequence.
	 */
	public void play() {
		playing = true;

		if(listener != null)
			listener.onEvent(EVENT_START);
	}

	public void stop() {
		playing = false;
	}

	public int getFrameWidth() {
		// While playing, the table entry at the current position is looked up; a negative result,
		// such as an event marker, reports a width of 0.
		int idx = playing ? frameTable[sequence][frameIndex] : frameIndex;
		return idx < 0 ? 0 : ((Bounds) frames.get(idx)).width;
	}

	public int getFrameHeight() {
		int idx = playing ? frameTable[sequence][frameIndex] : frameIndex;
		return idx < 0 ? 0 : ((Bounds) frames.get(idx)).height;
	}

	/**
	 * Returns the frame to draw for this paint and moves the position on, or returns -1 when
	 * nothing should be drawn.
	 */
	private int nextFrame() {

		// return if invisible
		if(!playing && frameIndex < 0)
			return -1;

		int frame;
		if(playing) {
			frame = frameTable[sequence][frameIndex++];

			if(frame >= 0) {
				// regular frame
			} else if(frame == EVENT_END) {
				// Rows that contain event markers need a listener set, since the listener is
				// called here without a check.
				playing = false;

				listener.onEvent(EVENT_END);
				return -1;
			} else if (frame == EVENT_LOOP) {
				// loopback
				frameIndex = frameTable[sequence][frameIndex];
				// With the row {0, 1, 2, EVENT_LOOP, 0}, the step after frame 2 reads the marker,
				// moves to position 0 and returns frame 0.
				frame = frameTable[sequence][frameIndex];

				listener.onEvent(EVENT_LOOP);
			} else if (frame == EVENT_JUMP) {
				// jump
				int newSequence = frameTable[sequence][frameIndex++];
				// The first operand after the marker is the new sequence and the second is the
				// position within it; the frame at that position is returned for this step.
				frameIndex = frameTable[sequence][frameIndex];
				sequence = newSequence;
				frame = frameTable[sequence][frameIndex];
				listener.onEvent(EVENT_JUMP);
			}
		} else {
			// When stopped, setFrameIndex chooses a fixed frame.
			frame = frameIndex;
		}

		return frame;
	}

	public void paint(Graphics g, int px, int py) {
		int frame = nextFrame();

		if(frame < 0)
			return;

		// The clip is set to the frame's size at the target point, and the whole image is shifted
		// so that the frame's own corner lands there.
		int left = screenX + px;
		int top = screenY + py;

		Bounds bounds = (Bounds) frames.get(frame);
		g.setClip(left, top, bounds.width, bounds.height);
		g.drawImage(image, left  - bounds.left, top - bounds.top, Graphics.TOP | Graphics.LEFT);
	}

	public void paintClipped(Graphics g, int x, int y, int w, int h) {
		int frame = nextFrame();

		if(frame < 0)
			return;

		// Draws only where the frame rectangle at screenX/screenY overlaps the given rectangle; no
		// paint offset is applied here.
		int left = Math.max(screenX, x);
		int top = Math.max(screenY, y);

		Bounds bounds = (Bounds) frames.get(frame);
		g.setClip(left, top, Math.min(screenX + bounds.width, x + w) - left, Math.min(screenY + bounds.height, y + h) - top);
		g.drawImage(image, screenX - bounds.left, screenY - bounds.top, Graphics.TOP | Graphics.LEFT);
	}
}
