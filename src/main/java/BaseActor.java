/*
 * Base for persistable actors. Each actor belongs to a GameLevel, may draw an AnimatedSprite
 * shifted by its offset, and keeps a list of AreaTriggers bound to it. The no-argument
 * constructor, used before readState, leaves every field null. readState and writeState handle the
 * same four fields in the same order, which the saved data depends on.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public abstract class BaseActor extends Persistable {

	ObjectList listeners;
	AnimatedSprite child;
	GameLevel owner;
	FixedVector offset;

	public BaseActor() {}

	public BaseActor(GameLevel owner) {
		this(owner, null, null);
	}

	public BaseActor(GameLevel owner, AreaTrigger geomTrigger, AnimatedSprite sprite) {
		this(owner, geomTrigger, sprite, new FixedVector(0L, 0L));
	}

	public BaseActor(GameLevel owner, AreaTrigger geomTrigger, AnimatedSprite sprite, FixedVector offset) {
		child = sprite;
		this.owner = owner;
		this.offset = offset;
	}

	public void readState(DataReader r) throws IOException {
		owner = (GameLevel) r.readObject();
		offset = r.readVector();
		child = (AnimatedSprite) r.readObject();
		listeners = r.readList();
	}

	public void writeState(DataWriter w) throws IOException {
		w.writeObject(owner);
		w.writeVector(offset);
		w.writeObject(child);
		w.writeList(listeners);
	}

	public void collide(GameCanvas level) {}

	public void setChild(AnimatedSprite child) {
		this.child = child;
	}

	/**
	 * The child is drawn at the paint origin plus the actor's offset; an actor without a sprite
	 * draws nothing.
	 */
	public void paint(Graphics g, int offsetX, int offsetY) {
		if(child != null)
			child.paint(g, offsetX + offset.roundedX(), offsetY + offset.roundedY());
	}

	/**
	 * Registers the trigger with the owning level and records it on this actor; the list is
	 * created on the first bind.
	 */
	public void bind(AreaTrigger geom) {
		if(listeners == null)
			listeners = new ObjectList();

		owner.addComponent(geom);
		listeners.add(geom);
	}

	/**
	 * Copies the components into the existing offset vector rather than keeping the argument, so
	 * the caller can go on reusing its own vector.
	 */
	public void setOffset(FixedVector offset) {
		this.offset.x = offset.x;
		this.offset.y = offset.y;
	}
}
