/*
 * Draws a circle, or the arc of one between two angles, around the paint origin instead of an
 * image frame. Angles are 16.16 degrees, anticlockwise from the right, as FixedVector.setPolar
 * takes them. Its one frame is the square around the circle, placed so that the sprite's
 * rectangle at an actor's offset covers what it draws.
 */
import javax.microedition.lcdui.Graphics;

public class CircleSprite extends AnimatedSprite {
	static final int COLOR = 0xFFFF00;
	int radius;
	boolean filled;
	int startAngle;
	int arcAngle;

	public CircleSprite(long radius) {
		this(radius, false, 0L, 360L << 16);
	}

	public CircleSprite(long radius, boolean filled, long startAngle, long endAngle) {
		this.radius = (int) (radius >> 16);
		this.filled = filled;
		this.startAngle = (int) (startAngle >> 16);
		this.arcAngle = (int) ((endAngle - startAngle) >> 16);
		frames = new ObjectList(new Bounds(0, 0, 2 * this.radius + 3, 2 * this.radius + 3));
		setPosition(-this.radius - 1, -this.radius - 1);
	}

	public void paint(Graphics g, int offsetX, int offsetY) {
		g.setColor(COLOR);
		if (filled) {
			g.fillArc(offsetX - radius, offsetY - radius, 2 * radius, 2 * radius, startAngle, arcAngle);
		} else {
			g.drawArc(offsetX - radius, offsetY - radius, 2 * radius, 2 * radius, startAngle, arcAngle);
		}
	}
}
