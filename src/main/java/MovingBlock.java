/*
 * A moving block that travels along a path between startPos and endPos and acts as a solid
 * obstacle for the ball while it moves. The constructor and readState both call buildPath, which
 * works out the edge vectors, picks the sprite and registers two end circles and two edge flippers
 * in triggers. moveOut starts movement toward endPos and moveBack sends it back toward
 * startPos. step() advances pos, rebuilds the vectors in place, runs collide() against the ball
 * and repaints. The static instances list collects every block, whether it was constructed or
 * loaded.
 */
import com.nokia.mid.sound.Sound;

import java.io.IOException;

public class MovingBlock extends BaseActor {

	public static ObjectList instances = new ObjectList();
	public static ObjectList triggers = new ObjectList();

	Sound sound;
	Widget target;
	long targetEvent;
	GameCanvas game;
	boolean forward;
	boolean curved;
	long startPos;
	long endPos;
	/**
	 * Current path position; step() moves it by velocity until it reaches or passes one of the two
	 * limits.
	 */
	long pos;
	long speed;
	long bounce;
	long scale;
	long length;
	long baseRadius;
	long tipRadius;
	/**
	 * Zero while still; otherwise speed, moving toward endPos, or -speed, moving back toward
	 * startPos.
	 */
	long velocity;
	static long topY;
	FixedVector start;

	AnimatedSprite path;

	Flipper rightEdge;
	Flipper leftEdge;

	Interval baseHit;
	Interval tipHit;

	FixedVector innerRight;
	FixedVector innerLeft;
	FixedVector outerRight;
	FixedVector outerLeft;
	/**
	 * prevEnd keeps the end vector from the previous step; collide() uses it to decide which side
	 * of the block the ball is on.
	 */
	FixedVector currentEnd;
	FixedVector prevEnd;

	/**
	 * Required nullary constructor.
	 */
	public MovingBlock() {
	}

	/**
	 * Full constructor for all properties.
	 */
	public MovingBlock(GameCanvas game, Sound sound, Widget target, long targetEvent, AnimatedSprite path, FixedVector origin, long length, long baseRadius, long tipRadius, boolean forward, long startPos, long endPos, long speed, long scale, long bounce) {
		super(null);
		typeId = TYPE_MOVING_BLOCK;
		instances.add(this);
		this.offset = origin;
		this.game = game;
		this.sound = sound;
		this.target = target;
		this.targetEvent = targetEvent;
		this.length = length;
		this.baseRadius = baseRadius;
		this.tipRadius = tipRadius;
		this.forward = forward;
		this.pos = startPos;
		this.startPos = startPos;
		this.endPos = endPos;
		// Negated when forward, so a forward block moves pos downward: with startPos 100, endPos
		// 20 and speed 5, velocity becomes -5 and pos runs 100, 95, ... down to 20 or below.
		this.speed = forward ? -speed : speed;
		this.scale = scale;
		this.bounce = bounce;
		this.velocity = 0;
		topY = origin.y - length;

		// The sprite is shifted by the block's origin before buildPath attaches it as the child.
		path.screenX += offset.roundedX(); 
		path.screenY += offset.roundedY(); 
		buildPath(path);
	}

	/**
	 * Read the object's state from an input stream.
	 */
	public void readState(DataReader in) throws IOException {
		super.readState(in);
		instances.add(this);
		game = (GameCanvas) in.readObject();
		sound = (Sound) in.readObject();
		target = (Widget) in.readObject();
		targetEvent = in.readLong();
		length = in.readLong();
		baseRadius = in.readLong();
		tipRadius = in.readLong();
		forward = in.readBoolean();
		pos = in.readLong();
		// writeState saves startPos where pos would go, so a reloaded block always restarts at its
		// start position.
		startPos = pos;
		endPos = in.readLong();
		speed = in.readLong();
		scale = in.readLong();
		bounce = in.readLong();
		velocity = 0;
		// Casts the current child to AnimatedSprite and passes it to buildPath, which makes it the
		// child again unless curved is set.
		buildPath((AnimatedSprite) child);
	}

	/**
	 * Write the object's state to an output stream.
	 */
	public void writeState(DataWriter out) throws IOException {
		super.writeState(out);
		out.writeObject(game);
		out.writeObject(sound);
		out.writeObject(target);
		out.writeLong(targetEvent);
		out.writeLong(length);
		out.writeLong(baseRadius);
		out.writeLong(tipRadius);
		out.writeBoolean(forward);
		out.writeLong(startPos);
		out.writeLong(endPos);
		out.writeLong(speed);
		out.writeLong(scale);
		out.writeLong(bounce);
	}

	private void buildPath(AnimatedSprite path) {
		FixedVector end = new FixedVector().setPolar(pos, length);
		// Swapping the components turns end sideways; forward chooses which side, so the edges
		// face away from the motion.
		FixedVector perp = new FixedVector(forward ? end.y : -end.y, forward ? -end.x : end.x);
		FixedVector normal = perp.divide(end.length());

		FixedVector x = new FixedVector(normal).scale(baseRadius);
		FixedVector y = new FixedVector(normal).scale(baseRadius - tipRadius);

		// These vectors are created once here and then changed in place with set() by step(), so
		// they must exist before step() runs.
		currentEnd = new FixedVector(end);
		prevEnd = new FixedVector();

		outerRight = new FixedVector(x);
		outerLeft = new FixedVector(end).subtract(y);
		innerRight = new FixedVector(x).scale(-65536);
		innerLeft = new FixedVector(end).add(y);

		// curved is not set anywhere in this class, so unless it is changed elsewhere the plain
		// path sprite is used.
		if (curved) {
			SpriteGroup sprites = new SpriteGroup();
			sprites.addSprite(new FixedVector(), new CircleSprite(baseRadius));
			sprites.addSprite(currentEnd, new CircleSprite(tipRadius));
			sprites.addSprite(outerRight, new LineSprite(outerLeft));
			sprites.addSprite(innerRight, new LineSprite(innerLeft));
			this.path = path;
			sprites.addSprite(new FixedVector(), path);
			setChild(sprites);
		} else {
			setChild(path);
		}
		baseHit = new Interval(this, offset, baseRadius, bounce, true);
		tipHit = new Interval(this, new FixedVector(offset).add(end), tipRadius, bounce, true);
		leftEdge = new Flipper(this, new FixedVector(offset).add(outerRight), new FixedVector(offset).add(outerRight).add(outerLeft), forward, bounce, true);
		rightEdge = new Flipper(this, new FixedVector(offset).add(innerRight), new FixedVector(offset).add(innerRight).add(innerLeft), !forward, bounce, true);

		// Each call adds four shapes, and the list is static, so every construction or load adds
		// another four.
		triggers.add(baseHit);
		triggers.add(tipHit);
		triggers.add(rightEdge);
		triggers.add(leftEdge);
	}

	public void moveOut() {
		// Does nothing if the block is already moving toward endPos or has already reached it.
		if (velocity == speed || (forward && pos <= endPos) || (!forward && pos >= endPos)) return;

		velocity = speed;
		if (KeyCodes.soundEnabled) {
			// Stopping first restarts the sound from the beginning when it is already playing.
			sound.stop();
			sound.play(1);
		}
		if (target == null) return;
		target.onEvent(targetEvent);
	}

	public void moveBack() {
		// Reverses only when the block has left its start position; velocity is set to -speed even
		// if it was 0.
		if ((forward && pos >= startPos) || (!forward && pos <= startPos)) return;
		velocity = -speed;
	}

	public void step() {
		if (velocity == 0) return;

		pos += velocity;
		// The frame moves forward while the block heads toward endPos and backward while it
		// returns, for both directions: forward with velocity -5 gives false == false, so the
		// frame goes up by 1.
		child.setFrameIndex(child.frameIndex + ((!forward) == (velocity > 0) ? 1 : -1));
		if ((forward && (pos <= endPos || pos >= startPos)) || (!forward && (pos >= endPos || pos <= startPos))) {
			// Stop at either end of the path.
			velocity = 0;
		}

		FixedVector end = new FixedVector().setPolar(pos, length);
		FixedVector perp = new FixedVector(forward ? end.y : -end.y, forward ? -end.x : end.x);
		FixedVector normal = perp.divide(end.length());

		FixedVector x = new FixedVector(normal).scale(baseRadius);
		FixedVector y = new FixedVector(normal).scale(baseRadius - tipRadius);

		// The old end becomes prevEnd before the new end is stored, so collide() below compares
		// against the previous frame.
		prevEnd.set(currentEnd);
		currentEnd.set(end);

		outerRight.set(x);
		outerLeft.set(new FixedVector(end).subtract(y));
		innerRight.set(x.scale(-65536));
		innerLeft.set(new FixedVector(end).add(y));

		tipHit.position = new FixedVector(end).add(offset);

		rightEdge.position = new FixedVector(innerRight).add(offset);
		// The edges now share these vectors, so later set() calls on innerLeft and outerLeft move
		// the flipper offsets as well.
		rightEdge.offset = innerLeft;
		rightEdge.computeNormal();
		leftEdge.position = new FixedVector(outerRight).add(offset);
		leftEdge.offset = outerLeft;
		leftEdge.computeNormal();

		collide();

		game.repaintRegion(child.screenX, child.screenY, child.getFrameWidth(), child.getFrameHeight(), false);
		paint(game.backGraphics, 0, 0);
	}

	private boolean collide() {
		// The sign of this cross product picks the edge the ball is on, using the previous end
		// rather than the one just computed.
		long cross = prevEnd.cross(new FixedVector(game.ball.offset).subtract(offset));
		Flipper flipper = ((!forward) == (cross > 0) ? leftEdge : rightEdge);
		long dnLen = flipper.offset.length();
		// A zero-length edge would make the division below fail, so it counts as no hit.
		if (dnLen == 0L) return false;
		FixedVector dn = new FixedVector(flipper.offset).divide(dnLen);
		FixedVector p = new FixedVector(game.ball.offset).subtract(flipper.position);
		long dist = p.dot(dn);
		FixedVector j = new FixedVector(p).subtract(dn.scale(dist));
		// dist is the projection along the edge and j is the sideways part; a ball behind the edge
		// start or farther than game.ball.radius from it is missed.
		if (dist < 0 || j.length() > game.ball.radius) return false;
		long pDist = 0;
		FixedVector pn;
		// Past the far end the ball is tested against the tipHit circle, and dist is set to its
		// full-length value so that getPush uses ratio = length.
		if (dist > dnLen) {
			// Correct for collisions on the sharp edge.
			pn = new FixedVector(game.ball.offset).subtract(tipHit.position);
			if (pn.length() > game.ball.radius + tipHit.radius) return false;
			pDist = (pn.dot(flipper.normal) > 0) ?
					game.ball.radius + tipHit.radius - pn.length() :
					game.ball.radius + tipHit.radius + pn.length();
			pn.divide(pn.length());
			dist = 65536l * 65536l;
		} else {
			// Correct for normal planar collisions.
			pn = flipper.normal;
			pDist = (j.dot(pn) > 0) ?
					game.ball.radius - j.length() :
					game.ball.radius + j.length();
			// Converts the position along the edge to a fraction scaled by 2^32: halfway along
			// gives 2^31, which getPush turns into length / 2.
			dist = (dist << 32) / dnLen;
		}
		long dotMN = game.ball.velocity.dot(flipper.normal);
		// The bounce is applied only when the ball is moving into the edge or along it.
		if (dotMN <= 0) {
			game.ball.velocity.add(new FixedVector(pn).scale(Math.abs(dotMN) * 2));
			game.ball.velocity.add(new FixedVector(pn).scale(
					(bounce - 65536) * game.ball.velocity.dot(pn) >> 16));
		}
		// The push from the moving block and the positional correction by pDist are applied
		// whether or not the bounce above happened.
		game.ball.velocity.add(getPush(dist, pn));
		FixedVector pos = new FixedVector(flipper.normal).scale(pDist);
		game.ball.offset.add(pos);
		return true;
	}

	public FixedVector getPush(long pos, FixedVector r) {
		// A still block adds nothing.
		if (velocity == 0L) return new FixedVector();
		long ratio = pos * length >> 32;
		// Java evaluates this left to right, so the division happens before the multiply by ratio;
		// velocity 1 gives 10294350 / 11796480 = 0 and thus no push.
		long ang = FixedVector.PI * velocity * 50 / 11796480 * ratio;
		long mag = (ang >> 16) * scale >> 16;
		// The magnitude is made positive, so only r sets the direction of the push.
		return new FixedVector(r).scale(Math.abs(mag));
	}

}
