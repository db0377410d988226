/*
 * Draws a set of child sprites, each at its own FixedVector offset from the group's paint origin.
 * sprites and offsets are parallel lists that addSprite always extends together. update rebuilds
 * each LineSprite child's end with setPolar from the given time and that end's current length.
 */
import javax.microedition.lcdui.Graphics;

public class SpriteGroup extends AnimatedSprite {
	ObjectList sprites = new ObjectList();
	ObjectList offsets = new ObjectList();

	public void addSprite(FixedVector offset, AnimatedSprite s) {
		offsets.add(offset);
		sprites.add(s);
	}

	public void update(long time) {
		for(int i = 0; i < sprites.size(); i++) {
			AnimatedSprite s = (AnimatedSprite) sprites.get(i);

			if(s instanceof LineSprite) {
				LineSprite line = (LineSprite) s;

				line.lineEnd.setPolar(time, line.lineEnd.length());
			}
		}
	}

	public void paint(Graphics g, int offsetX, int offsetY) {
		for(int i = 0; i < sprites.size(); i++) {
			AnimatedSprite s = (AnimatedSprite) sprites.get(i);
			FixedVector offset = (FixedVector) offsets.get(i);
			s.paint(g, offsetX + offset.roundedX(), offsetY + offset.roundedY());
		}
	}
}
