/*
 * Draws a green line from the paint origin to that origin plus lineEnd, ignoring frames, image and
 * screen position.
 */
import javax.microedition.lcdui.Graphics;

public class LineSprite extends AnimatedSprite {
	FixedVector lineEnd;

	public LineSprite(FixedVector end) {
		lineEnd = end;
	}

	public void paint(Graphics g, int offsetX, int offsetY) {
		g.setColor(0x00FF00);
		g.drawLine(offsetX, offsetY, offsetX + lineEnd.roundedX(), offsetY + lineEnd.roundedY());
	}
}
