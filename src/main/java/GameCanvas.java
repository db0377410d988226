/*
 * Runs the pinball table. Key handlers only set flags and nudge vectors. updateFrame then advances
 * the ball by one frame: it keeps finding the earliest collision among triggers in the grid tiles
 * around the ball, moves the ball to that contact, replaces its velocity with the bounce and calls
 * the hit object's owner. render scrolls a camera over a back buffer of the whole board, which
 * repaintRegion keeps up to date by erasing and redrawing the ball's rectangle each frame.
 * startGame, endBall, resetBoard and the event codes dispatched by onEvent drive the game flow.
 * readState and writeState must handle the fields in the same order.
 */
import com.nokia.mid.sound.Sound;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Widget
{
	public static final int FRAME_LIMIT = 400;
	public static final int INITIAL_BALLS = 10;

	/**
	 * Event codes read by the switch in onEvent; any value without a case there is ignored.
	 */
	public static final int EVENT_GAME_OVER = 0;
	public static final int EVENT_EXTRA_BALL = 1;
	public static final int EVENT_BALL_LOST = 2;
	public static final int EVENT_NAME_SUBMIT = 3;
	public static final int EVENT_TILT_CHECK = 4;
	public static final int EVENT_PAUSE = 5;
	public static final int EVENT_BONUS = 6;
	public static final int EVENT_TEXT_INPUT_START = 7;
	public static final int EVENT_DEMO_TIMEOUT = 8;
	public static final int EVENT_VIBRATE = 9;

	// Level constants, restored from the saved state
	int tiltThreshold;
	/**
	 * Meter rises by tiltIncrement per nudge and falls by one per frame; passing twice
	 * tiltThreshold locks the ball, passing tiltWarningLevel shows a warning.
	 */
	int tiltWarningLevel;
	int tiltIncrement;
	/**
	 * Points a ball must reach before the bonus event stops granting a free relaunch; see
	 * EVENT_BONUS.
	 */
	int shootAgainWindow;
	int ballStartScore = 0;
	/**
	 * Milliseconds after launchTimeMillis during which a low-scoring ball is relaunched instead of
	 * ending.
	 */
	long timeWindowMillis;
	// Set whenever the ball is launched
	long launchTimeMillis = 0;

	Mover ball;
	FixedVector startPosition;
	FixedVector gravityBase;
	FixedVector gravity;
	FixedVector kickVector;
	/**
	 * Nudge directions in 16.16 fixed point, where 65536 is 1.0; keyPress copies one and scales it
	 * by gravityStrength.
	 */
	FixedVector aimUpLeft = new FixedVector(-65536L, -65536L);
	FixedVector aimUp = new FixedVector(0L, -65536L);
	FixedVector aimUpRight = new FixedVector(65536L, -65536L);

	/** ID of the level in which the ball can be launched */
	int levelId;
	/** Strength of a nudge, set together with the gravity */
	int gravityStrength = 131072;
	/** Current tilt meter value */
	int tiltMeter = 0;
	/** The game is over once the ball count reaches this value */
	int lastBall;

	/** Current score multiplier */
	int multiplier = 1;

	int worldWidth;
	int worldHeight;
	int screenWidth;
	int screenHeight;
	int cameraX = 0;
	int cameraY = 0;
	/**
	 * Dead zone around the screen centre, one eighth of the screen on each axis, inside which
	 * render leaves the camera still.
	 */
	int scrollMarginX;
	int scrollMarginY;
	int maxCameraStep;
	int maxScrollX;
	int maxScrollY;
	/**
	 * Drives the sine pan of the attract-mode camera; resetBoard sets it to 100.
	 */
	int introProgress = 0;
	/**
	 * Index of the bumperCounter child that advanceAnimation updates next, cycling 5 down to 0.
	 */
	int animationStep = 0;
	int tileSize = 0;
	int spriteCellSize = 0;

	/**
	 * Time still to simulate in the current frame, as a 32-bit fraction where 1L << 32 is a whole
	 * frame.
	 */
	long remainingTime;
	/**
	 * Earliest contact time found so far in the current collision pass, in the same units as
	 * remainingTime.
	 */
	long closestHitTime;
	/**
	 * Outgoing velocity computed for hitObject; updateFrame assigns it to the ball only when
	 * hitObject is active.
	 */
	FixedVector bounceVelocity;
	/**
	 * Correction vector that updateFrame subtracts from the ball's position at contact; only an
	 * inverted segment sets it.
	 */
	FixedVector hitAnchor;
	AreaTrigger hitObject;
	/**
	 * The object bounced off last; most tests skip it so the ball does not collide again with a
	 * surface it is resting on.
	 */
	AreaTrigger lastHitObject;

	ObjectGroup spriteList;
	ObjectGroup coinCounter;
	ObjectGroup bumperCounter;
	ObjectGroup scoreBoost;
	ObjectGroup ballCounter;
	ObjectGroup plungerTimer;
	ObjectGroup bonusTimer;
	BonusCounter bonusCounter;
	Counter lampLevel2;
	Counter lampLevel3;
	Counter lampLevel4;

	boolean isPlaying = false;
	boolean paused = false;
	boolean shootAgainPending = false;
	boolean tiltLocked = false;
	boolean demoMode = false;
	/**
	 * Set by launchBall and consumed once by updateFrame, so the launch velocity is applied on the
	 * next simulated frame.
	 */
	boolean launchRequested = false;
	/**
	 * Set by registerTilt and consumed once by updateFrame, which then adds kickVector to the
	 * ball's velocity.
	 */
	boolean kickPending = false;
	boolean slopeEnabled = true;
	/**
	 * While set, keyPress ignores every key; the high score prompt and the demo timeout set it.
	 */
	boolean inputBlocked = false;
	boolean textEntryActive = false;

	AppContext display;
	ScrollBanner hud;
	TextLabel scoreState;
	Image splashImage = null;
	// A double-buffer image holding the whole board
	Image backBuffer = null;
	Graphics backGraphics;
	Sound startSound;
	Sound tiltSound;

	MultiTapInput nameEntry;

	public GameCanvas()
	{
	}

	public GameCanvas(AppContext display) throws IOException
	{
		super(null, 0L);
		typeId = TYPE_GAME_CANVAS;
		this.display = display;
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		scoreState = new TextLabel(0);
		// The banner shares scoreState, so score and ball count changes show in the HUD.
		hud = new ScrollBanner(scoreState, screenWidth);
		spriteList = new ObjectGroup();
		coinCounter = new ObjectGroup();
		bumperCounter = new ObjectGroup();
		ballCounter = new ObjectGroup();
		scoreBoost = new ObjectGroup();
		plungerTimer = new ObjectGroup();
		bonusTimer = new ObjectGroup();
		bonusCounter = new BonusCounter(null, 0L, 0L, true, false);
		buildTable();
		scrollMarginX = screenWidth / 8;
		scrollMarginY = screenHeight / 8;
		maxCameraStep = (int) (ball.maxSpeed >> 16);
		maxScrollX = worldWidth - screenWidth;
		maxScrollY = worldHeight - screenHeight;
		tileSize = (int) (ball.maxSpeed >> 16) + (int) (ball.radius >> 16);
		spriteCellSize = (int) (ball.radius >> 14);
		for (int i = 0; i < GameLevel.levels.size(); i++)
		{
			// Add a margin of 100 below the board
			((GameLevel) GameLevel.levels.get(i)).buildTriggerGrid(worldWidth, worldHeight + 100, tileSize);
			((GameLevel) GameLevel.levels.get(i)).buildSpriteGrid(worldWidth, worldHeight + 100, spriteCellSize);
		}
		// The back buffer must exist before redrawAll paints into it.
		backBuffer = Image.createImage(worldWidth, worldHeight);
		backGraphics = backBuffer.getGraphics();
		redrawAll();
		// Leaves the canvas in attract mode with isPlaying false.
		resetBoard();
	}

	/**
	 * Builds the table: the ball, the field (level 0) and the launch lane (level 1), the flippers,
	 * and the widgets that the table's sensors drive. Walls, bumpers and lanes are drawn as lines
	 * and circles; every image and sound is a blank placeholder.
	 */
	private void buildTable() throws IOException
	{
		worldWidth = 250;
		worldHeight = 380;
		ball = new Mover(4L << 16, 16L << 16, new CircleSprite(4L << 16, true, 0L, 360L << 16));
		startPosition = point(232, 345);
		gravityBase = new FixedVector(0L, -49152L);
		levelId = 1;
		tiltIncrement = 50;
		tiltWarningLevel = 60;
		tiltThreshold = 75;
		shootAgainWindow = 1000;
		timeWindowMillis = 2000L;
		splashImage = image("/data/splash.png");
		startSound = sound("/data/silence.wav");
		tiltSound = sound("/data/silence.wav");
		Image lampImage = image("/data/lamp.png");
		Image lampRows = image("/data/lamps.png");

		GameLevel field = new GameLevel(this, new AnimatedSprite(image("/data/backdrop.png"), worldWidth, worldHeight, null), 8, true);
		GameLevel lane = new GameLevel(this, null, 8, true);
		long wall = 32768L;

		// The lane: its walls and floor, and at its top the sensor that lets the ball into the field
		lane.addComponent(new Segment(lane, new FixedVector[] { point(222, 150), point(222, 350), point(242, 350), point(242, 150) }, 19661L, false));
		plungerTimer.addChild(new DelayedAction(0), 0L);
		lane.addComponent(new PlungerLauncher(lane, point(222, 170), point(242, 170), plungerTimer, 0L));

		// The field's walls: the sides, the lane's two walls, the top arch and the two inlane guides
		field.addComponent(new Segment(field, new FixedVector[] { point(8, 120), point(8, 372) }, wall, false));
		field.addComponent(new Segment(field, new FixedVector[] { point(222, 372), point(222, 150) }, wall, false));
		field.addComponent(new Segment(field, new FixedVector[] { point(242, 372), point(242, 120) }, wall, false));
		field.addComponent(new SoundBumper(field, point(125, 120), 117L << 16, 58982L, 0L, 179L << 16, true));
		field.addComponent(new Segment(field, point(24, 270), point(76, 310), wall));
		field.addComponent(new Segment(field, point(154, 310), point(206, 270), wall));
		// A ball that falls back down the lane is served again
		field.addComponent(new PlungerLauncher(field, point(242, 330), point(222, 330), this, EVENT_BALL_LOST));
		field.addComponent(new ArmedTrigger(field, point(222, 362), point(8, 362), 0L, this, EVENT_BONUS));

		// Flippers: instance 0 is the left one, instance 1 the right one; two steps of 20 degrees
		// take each from rest to up, and its sprite has a frame for each of the three positions
		Image flipperImage = image("/data/flipper.png");
		new MovingBlock(this, sound("/data/silence.wav"), null, 0L, new AnimatedSprite(flipperImage, 32, 32, -5, -16, null),
				point(80, 316), 26L << 16, 5L << 16, 3L << 16, false, -25L << 16, 15L << 16, 20L << 16, 2400L, wall);
		new MovingBlock(this, sound("/data/silence.wav"), null, 0L, new AnimatedSprite(flipperImage, 32, 32, -27, -16, null),
				point(150, 316), 26L << 16, 5L << 16, 3L << 16, true, 205L << 16, 165L << 16, 20L << 16, 2400L, wall);

		// Bumpers score, add to the bonus and, once the switch is open, light and fill the jackpot
		Counter jackpotLamp = counter(lampImage, 112, 140);
		JackpotBonus jackpot = new JackpotBonus(jackpotLamp, this, hud);
		ObjectGroup bumperHit = new ObjectGroup(scoreState, 1000L, bonusCounter, 100L,
				new ToggleSwitch(jackpot, ToggleSwitch.EVENT_MARK, false, true), 5000L);
		Sound bumperSound = sound("/data/silence.wav");
		field.addComponent(new SoundBumper(field, point(80, 120), 10L << 16, 3L << 16, bumperHit, 0L, bumperSound));
		field.addComponent(new SoundBumper(field, point(150, 120), 10L << 16, 3L << 16, bumperHit, 0L, bumperSound));
		field.addComponent(new SoundBumper(field, point(115, 165), 10L << 16, 3L << 16, bumperHit, 0L, bumperSound));
		field.addComponent(new ArmedTrigger(field, point(30, 210), point(8, 196), 8L << 16, jackpot, JackpotBonus.EVENT_START));

		// Modes: the rollover moves the carousel on, the mode saucer starts the mode and kicks out
		Carousel modes = new Carousel();
		modes.addEntry(new GoalMenu(this, EVENT_EXTRA_BALL, this, hud, scoreState), GoalMenu.NO_SELECTION);
		DodgeGame dodge = new DodgeGame(this, hud, coinCounter);
		modes.addEntry(dodge, DodgeGame.EVENT_RESTART);
		bonusTimer.addChild(modes, Carousel.SELECT_EVENT);
		bonusTimer.addChild(this, EVENT_TILT_CHECK);
		field.addComponent(new ArmedTrigger(field, point(222, 196), point(200, 210), 8L << 16, bonusTimer, 0L));
		field.addComponent(new PlungerLauncher(field, point(125, 40), point(125, 10), modes, Carousel.NEXT_EVENT));

		// Dodge: three targets and their lamps; a drained ball ends a run
		ObjectList dodgeLamps = new ObjectList();
		for (int i = 0; i < 3; i++)
		{
			field.addComponent(new PlungerLauncher(field, point(84 + 25 * i, 230), point(96 + 25 * i, 230), dodge, i));
			dodgeLamps.add(counter(lampImage, 88 + 25 * i, 236));
		}
		dodge.setBalls(dodgeLamps);
		scoreBoost.addChild(dodge, DodgeGame.EVENT_WARN);

		// The outlane post stands once a Dodge run ends, until the next ball is served
		PlungerLauncher post = new PlungerLauncher(field, point(24, 268), point(8, 260), null, 0L);
		field.addComponent(post);
		TargetToggler postSwitch = new TargetToggler((AreaTrigger) post.listeners.get(0));
		coinCounter.addChild(postSwitch, TargetToggler.FLAG_ON);
		ballCounter.addChild(postSwitch, TargetToggler.FLAG_OFF);

		// Six rows of lamps for the attract animation, then the goals' rewind, on every reset
		int[] bits = { 3, 8, 4, 7, 5, 6 };
		for (int i = 0; i < bits.length; i++)
		{
			bumperCounter.addChild(new Lamp(this, new AnimatedSprite(lampRows, 4 * bits[i], 4, 90, 260 + 6 * i, null), bits[i]), 1L);
		}
		bumperCounter.addChild(spriteList, 0L);
		lampLevel2 = counter(lampImage, 20, 300);
		lampLevel3 = counter(lampImage, 26, 300);
		lampLevel4 = counter(lampImage, 32, 300);

		hud.setFallbackList(new ObjectList(new TextLabel("PRESS START", 100L)));
		// The trial ends after five minutes of table time
		display.register(new BonusCounter(this, EVENT_DEMO_TIMEOUT, 5 * 60 * 1000 / AppContext.FRAME_MILLIS, true));
	}

	private static FixedVector point(int x, int y)
	{
		return new FixedVector((long) x << 16, (long) y << 16);
	}

	private Counter counter(Image image, int x, int y)
	{
		return new Counter(this, new AnimatedSprite(image, 4, 4, x, y, null));
	}

	/** Loads an image and records its file name, so that the objects drawing it can be saved */
	private Image image(String file) throws IOException
	{
		Image image = Image.createImage(file);
		new CachedResource(image, file);
		return image;
	}

	/** Loads a sound as CachedResource does when it rebuilds one, and records its file name */
	private Sound sound(String file) throws IOException
	{
		InputStream in = getClass().getResourceAsStream(file);
		byte[] data = new byte[256 * 128];
		for (int n = 0, r = 0; r >= 0 && n < data.length; n += r)
			r = in.read(data, n, data.length - n);
		in.close();
		Sound sound = new Sound(data, 5);
		new CachedResource(sound, file);
		return sound;
	}

	// Restores the canvas, the game levels and the moving blocks from the
	// saved state
	public void readState(DataReader input) throws IOException
	{
		// Every read below must mirror writeState's order exactly; a mismatch shifts all later
		// fields.
		super.readState(input);
		display = AppContext.instance;
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		worldWidth = input.readInt();
		worldHeight = input.readInt();
		// Derived values are not stored, so they are recomputed from the restored sizes and ball.
		maxScrollX = worldWidth - screenWidth;
		maxScrollY = worldHeight - screenHeight;
		hud = (ScrollBanner) input.readObject();
		scoreState = hud.startLabel;
		spriteList = (ObjectGroup) input.readObject();
		coinCounter = (ObjectGroup) input.readObject();
		bumperCounter = (ObjectGroup) input.readObject();
		ballCounter = (ObjectGroup) input.readObject();
		scoreBoost = (ObjectGroup) input.readObject();
		bonusTimer = (ObjectGroup) input.readObject();
		plungerTimer = (ObjectGroup) input.readObject();
		bonusCounter = (BonusCounter) input.readObject();
		lampLevel2 = (Counter) input.readObject();
		lampLevel3 = (Counter) input.readObject();
		lampLevel4 = (Counter) input.readObject();
		splashImage = (Image) input.readObject();
		startSound = (Sound) input.readObject();
		tiltSound = (Sound) input.readObject();
		GameLevel.levels = input.readList();
		MovingBlock.instances = input.readList();
		startPosition = input.readVector();
		gravityBase = input.readVector();
		levelId = input.readInt();
		ball = (Mover) input.readObject();
		tiltThreshold = input.readInt();
		tiltWarningLevel = input.readInt();
		tiltIncrement = input.readInt();
		shootAgainWindow = input.readInt();
		timeWindowMillis = input.readLong();
		display.entities = input.readList();
		scrollMarginX = screenWidth / 8;
		scrollMarginY = screenHeight / 8;
		maxCameraStep = (int) (ball.maxSpeed >> 16);
		tileSize = (int) (ball.maxSpeed >> 16) + (int) (ball.radius >> 16);
		spriteCellSize = (int) (ball.radius >> 14);
		backBuffer = Image.createImage(worldWidth, worldHeight);
		backGraphics = backBuffer.getGraphics();
		redrawAll();
		// isPlaying is not restored, so a loaded game always starts in attract mode.
		resetBoard();
	}

	public void writeState(DataWriter output)
			throws IOException
	{
		super.writeState(output);
		output.writeInt(worldWidth);
		output.writeInt(worldHeight);
		output.writeObject(hud);
		output.writeObject(spriteList);
		output.writeObject(coinCounter);
		output.writeObject(bumperCounter);
		output.writeObject(ballCounter);
		output.writeObject(scoreBoost);
		output.writeObject(bonusTimer);
		output.writeObject(plungerTimer);
		output.writeObject(bonusCounter);
		output.writeObject(lampLevel2);
		output.writeObject(lampLevel3);
		output.writeObject(lampLevel4);
		output.writeObject(splashImage);
		output.writeObject(startSound);
		output.writeObject(tiltSound);
		output.writeList(GameLevel.levels);
		output.writeList(MovingBlock.instances);
		output.writeVector(startPosition);
		output.writeVector(gravityBase);
		output.writeInt(levelId);
		output.writeObject(ball);
		output.writeInt(tiltThreshold);
		output.writeInt(tiltWarningLevel);
		output.writeInt(tiltIncrement);
		output.writeInt(shootAgainWindow);
		output.writeLong(timeWindowMillis);
		output.writeList(display.entities);
	}

	/**
	 * Rebuilds the whole back buffer: every level layer, then each moving block painted at its own
	 * position.
	 */
	public void redrawAll()
	{
		// Repaint all levels into the back buffer
		repaintRegion(0, 0, worldWidth, worldHeight, false);
		for (int i = 0; i < MovingBlock.instances.size(); i++)
		{
			((MovingBlock) MovingBlock.instances.get(i)).paint(backGraphics, 0, 0);
		}
	}

	public void keyPress(int keyCode)
	{
		// Blocked input also ignores STAR and POUND, so the high score or demo messages cannot be
		// skipped.
		if (inputBlocked)
		{
			return;
		}
		// During name entry every key goes to the multi-tap editor and no game key is handled.
		if (textEntryActive && nameEntry != null)
		{
			nameEntry.pressKey(keyCode);
			return;
		}

		if (isPlaying && !paused && (!tiltLocked || keyCode == KeyCodes.KEY_SOFT3))
		{
			// The two soft keys drive moving blocks 0 and 1 on press; keyRelease calls step on the
			// same blocks.
			if (keyCode == KeyCodes.KEY_SOFT1)
			{
				((MovingBlock) MovingBlock.instances.get(0)).moveOut();
			}
			else if (keyCode == KeyCodes.KEY_SOFT2)
			{
				((MovingBlock) MovingBlock.instances.get(1)).moveOut();
			}
			else if (keyCode == KeyCodes.KEY_1)
			{
				// A nudge only sets the vector; updateFrame adds it to the ball's velocity, and
				// registerTilt raises the tilt meter.
				kickVector = new FixedVector(aimUpLeft).scale(gravityStrength);
				registerTilt(true);
			}

			else if (keyCode == KeyCodes.KEY_UP)
			{
				kickVector = new FixedVector(aimUp).scale(gravityStrength);
				registerTilt(true);
			}
			else if (keyCode == KeyCodes.KEY_3)
			{
				kickVector = new FixedVector(aimUpRight).scale(gravityStrength);
				registerTilt(true);
			}
			else if (keyCode == KeyCodes.KEY_SOFT3)
			{
				// The launch key launches only while the ball is in the launch level; elsewhere it
				// pauses.
				if (GameLevel.currentIndex == levelId)
				{
					if (tiltLocked)
					{
						// Unlock the tilt meter if we hit the launch button
						// while the ball is still locked
						tiltLocked = false;
						hud.nextLabel();
					}
					launchBall();
				}
				else
				{
					togglePause();
				}
			}
		}
		else if (keyCode == KeyCodes.KEY_SOFT3)
		{
			if (!isPlaying)
			{
				startGame();
			}
			else
			{
				togglePause();
			}
		}
		// STAR and POUND are checked after the other branches, so they work in every state,
		// including play.
		if (keyCode == KeyCodes.KEY_STAR)
		{
			resetBoard();
			display.setState(AppContext.STATE_MENU);
		}
		else if (keyCode == KeyCodes.KEY_POUND)
		{
			display.setState(AppContext.STATE_QUIT);
		}
	}

	public void keyRelease(int keyCode)
	{
		// Key releases also go to the name editor while it is active.
		if (textEntryActive && nameEntry != null)
		{
			nameEntry.onKeyReleased(keyCode);
			return;
		}
		if (keyCode == KeyCodes.KEY_SOFT1)
		{
			((MovingBlock) MovingBlock.instances.get(0)).step();
		}
		else if (keyCode == KeyCodes.KEY_SOFT2)
		{
			((MovingBlock) MovingBlock.instances.get(1)).step();
		}
	}

	public void setSlopeEnabled(boolean state)
	{
		slopeEnabled = state;
	}

	public void updateFrame()
	{
		// Tilt decays by one per frame even while paused or stopped; the lock is lifted only once
		// the ball is back in the launch level.
		if (tiltMeter > 0)
		{
			tiltMeter--;
			if (tiltMeter <= 0 && tiltLocked && GameLevel.currentIndex == levelId)
			{
				tiltLocked = false;
				hud.nextLabel();
			}
		}
		// Before the ball moves, its old rectangle is repainted without the ball, which erases it
		// from the back buffer.
		if (!isPlaying || paused)
		{
			return;
		}
		// Erase the ball at its old position
		repaintRegion(ball.offset.roundedX() + ball.child.screenX, ball.offset.roundedY()
				+ ball.child.screenY, ball.child.getFrameWidth(),
				ball.child.getFrameHeight(), false);
		// Moving blocks update before collision testing, so the ball meets their new positions
		// this frame.
		for (int i = 0; i < MovingBlock.instances.size(); i++)
		{
			((MovingBlock) MovingBlock.instances.get(i)).moveBack();
		}
		if (launchRequested)
		{
			launchRequested = false;
			// The launch replaces the velocity instead of adding to it, so a ball resting at the
			// start always leaves with the same direction.
			ball.velocity = new FixedVector(gravity).scale((425984L + Clock.now()) / 7L);
		}
		// A nudge re-enables per-frame acceleration and is applied once; limitSpeed caps the
		// result.
		if (kickPending && kickVector != null)
		{
			setSlopeEnabled(true);
			ball.velocity.add(kickVector);
			ball.limitSpeed();
			kickPending = false;
		}
		// The current level's slope vector is added every frame while the slope is enabled.
		if (slopeEnabled)
		{
			ball.velocity.add(GameLevel.current.slope);
			ball.limitSpeed();
		}

		// One full frame in 32-bit fixed point
		remainingTime = 1L << 32;
		// Cleared each frame so that any object can be hit on the first pass.
		lastHitObject = null;
		do
		{
			// Each pass looks for the earliest contact within the time left; with none found the
			// loop ends and the ball moves freely for the rest of the frame.
			closestHitTime = remainingTime;
			hitObject = null;
			bounceVelocity = null;
			hitAnchor = null;
			// Tile of the ball's top-left corner, found by subtracting the ball's radius.
			int tileX = (int) (ball.offset.x - ball.radius >> 16) / tileSize;
			int tileY = (int) (ball.offset.y - ball.radius >> 16) / tileSize;
			// The three neighbours tested next lie towards the velocity, so a ball moving left and
			// up tests the tiles to its left and above.
			int stepX = ball.velocity.x > 0 ? 1 : -1;
			int stepY = ball.velocity.y > 0 ? 1 : -1;
			// Check for triggers in affected grid-squares
			checkTile(tileX, tileY);
			// An object listed in several tested tiles may be tested more than once; the repeat
			// can only pick the same earliest hit.
			checkTile(tileX + stepX, tileY);
			checkTile(tileX, tileY + stepY);
			checkTile(tileX + stepX, tileY + stepY);

			// If the ball's bottom-right edge reaches the next tile, that tile is tested too, even
			// when the ball moves the other way.
			int crossX = ((ball.offset.x + ball.radius >> 16) / tileSize) > tileX ? 1
					: 0;
			int crossY = ((ball.offset.y + ball.radius >> 16) / tileSize) > tileY ? 1
					: 0;

			if (crossX != 0)
			{
				checkTile(tileX + 1, tileY);

			}
			if (crossY != 0)
			{
				checkTile(tileX, tileY + 1);
			}
			if (crossX != 0 && crossY != 0)
			{
				checkTile(tileX + 1, tileY + 1);
			}

			// Below this line, also test the moving blocks' triggers
			if (ball.offset.y > MovingBlock.topY)
			{
				checkTileObjects(MovingBlock.triggers);
			}
			// Order at a hit: move to the contact, swap in the bounce velocity, call the owner,
			// then subtract the time used.
			if (hitObject != null)
			{
				lastHitObject = hitObject;
				// For an inverted segment, this pulls the ball back by the overshoot the test
				// measured.
				if (hitAnchor != null)
				{
					ball.offset.subtract(hitAnchor);
				}
				ball.offset.add(new FixedVector(ball.velocity).scaleDown(closestHitTime));
				// An inactive object still stops the ball at the contact and calls its owner, but
				// keeps the velocity.
				if (hitObject.active)
				{
					ball.velocity = bounceVelocity; // NOTE that we do not use
					// new, to speed up things
					ball.limitSpeed();
				}
				// The owner may react, for example by scoring or ending the ball, before the next
				// pass runs.
				hitObject.owner.collide(this);

				remainingTime -= closestHitTime;
			}
		}
		while (hitObject != null);
		// Whatever time is left after the last hit is spent moving in a straight line.
		if (remainingTime > 0)
		{
			ball.offset.add(new FixedVector(ball.velocity).scaleDown(remainingTime));
		}
		// Raw coordinate check
		if (Math.abs(ball.offset.x) > (worldWidth << 17)
				|| Math.abs(ball.offset.y) > (worldHeight << 17))
		{
			// The limit is twice the world size, since x and y are 16.16 values shifted by 17;
			// with worldWidth 240, x beyond 480 pixels either way counts as lost, and the ball is
			// served again without costing a ball.
			endBall(true);
		}
		// Redraw new situation
		repaintRegion(ball.offset.roundedX() + ball.child.screenX, ball.offset.roundedY()
				+ ball.child.screenY, ball.child.getFrameWidth(),
				ball.child.getFrameHeight(), true);

	}

	private void checkTile(int x, int y)
	{
		// Tiles outside the grid or without a list are skipped, so the ball can leave the board
		// without an index error.
		if (x >= 0 && x < GameLevel.current.triggerGrid.length && y >= 0
				&& y < GameLevel.current.triggerGrid[0].length)
		{
			ObjectList tile = GameLevel.current.triggerGrid[x][y];
			if (tile != null)
			{
				checkTileObjects(tile);
			}
		}
	}

	/**
	 * Tests the ball against each trigger in the list and records in the hit fields only contacts
	 * earlier than closestHitTime.
	 */
	private void checkTileObjects(ObjectList tile)
	{
		for (int j = 0; j < tile.size(); j++)
		{

			// Check for flipper
			if (tile.get(j) instanceof Flipper)
			{

				Flipper flipper = ((Flipper) tile.get(j));

				// An active flipper may be hit again straight away, so a moving flipper can hit a
				// ball it just struck.
				if (!flipper.active && flipper == lastHitObject)
				{
					continue;
				}

				// Only the normal component matters here; a positive or zero value means the ball
				// is parallel to the flipper or moving away from it.
				long speed = ball.velocity.dotRaw(flipper.normal);
				if (speed >= 0)
				{
					continue; // Moving away from the flipper
				}
				// Shift the ball's centre by its radius against the normal,
				// so that only a point has to be tested against the flipper
				FixedVector base = new FixedVector(ball.offset).subtract(new FixedVector(
						flipper.normal).scale(ball.radius));
				// Solves base + velocity * n = flipper.position + flipper.offset * m, where m is
				// the fraction along the flipper and n the time of contact, both in 32-bit fixed
				// point.
				FixedVector p = new FixedVector(flipper.position).subtract(base);
				long m = -1, n;
				if (ball.velocity.x != 0)
				{
					// The ball moves at least horizontally
					long slope = -(ball.velocity.y << 16) / ball.velocity.x;
					long denom = -flipper.offset.y - ((slope * flipper.offset.x) >> 16);
					if (denom != 0)
					{
						// m is in range only from 0 to 1L << 32, which are the flipper's two ends;
						// with denom 0 it stays -1 and the flipper is skipped.
						m = ((p.y + ((slope * p.x) >> 16)) << 32) / denom;
					}
					if (m < 0 || m > 1L << 32)
					{
						continue;
					}
					n = (p.x + ((flipper.offset.x * m) >> 32) << 32) / ball.velocity.x;
				}
				else
				{
					if (flipper.offset.x != 0)
					{
						m = -(p.x << 32) / flipper.offset.x;
					}
					if (m < 0 || m > (1L << 32))
					{
						continue;
					}
					// Without any speed the ball cannot reach the flipper
					if (ball.velocity.y == 0)
					{
						n = -1;
					}
					else
					{
						n = (p.y + ((flipper.offset.y * m) >> 32) << 32) / ball.velocity.y;
					}
				}
				// A contact at n equal to closestHitTime replaces the earlier one, so among ties
				// the last tested wins.
				if (n >= 0 && n <= closestHitTime)
				{
					hitAnchor = null;
					hitObject = flipper;
					closestHitTime = n;
					if (flipper.active)
					{
						// Mirrors the velocity about the flipper: twice the normal speed is added
						// back along the normal.
						bounceVelocity = new FixedVector(flipper.normal).scaleDown(Math.abs(speed) * 2).add(
								ball.velocity);
						// A bounce of at most 1.0 scales the outgoing normal speed by itself:
						// with a normal speed of 4 and a bounce of 0.5, -2 is added, leaving 2.
						// A larger bounce adds that much speed along the normal.
						bounceVelocity.add(new FixedVector(flipper.normal).scale(flipper.bounce <= 1 << 16 ? ((flipper.bounce - (1 << 16)) * bounceVelocity.dot(flipper.normal)) >> 16
								: flipper.bounce));
						if (flipper.locked)
						{
							// A locked flipper also passes on its owner's motion at contact point
							// m.
							bounceVelocity.add(((MovingBlock) flipper.owner).getPush(
									m,
									flipper.normal));
						}
					}
				}

			}

			// Check for segment
			else if (tile.get(j) instanceof BoundedSegment)
			{
				BoundedSegment segment = (BoundedSegment) tile.get(j);
				// Plain segments skip the last hit; an inverted one is tested again because the
				// ball moves inside it.
				if (!segment.inverted && segment == lastHitObject)
				{
					continue;
				}
				// Zero speed means no contact is possible, and the test also avoids dividing by a
				// below.
				long a = ball.velocity.dot(ball.velocity);
				if (a == 0)
				{
					continue;
				}
				FixedVector p = new FixedVector(ball.offset).subtract(segment.position),
						tmp = null;
				long len;
				if (segment.inverted)
				{
					// Inside an inverted circle, a ball up to one pixel past the contact radius
					// (the circle's radius minus the ball's) is pushed back by twice that
					// overshoot, and tmp keeps this push for hitAnchor.
					len = p.length();
					if (len > segment.radius - ball.radius
							&& len < segment.radius - ball.radius + (1 << 16))
					{
						tmp = p.divide(len).scale((len - (segment.radius - ball.radius)) << 1);
						p = new FixedVector(ball.offset).subtract(tmp).subtract(
								segment.position);
					}
				}
				// With p the offset from the centre, b is p dot v over v dot v; the contact times
				// are then -b plus or minus the square root of c.
				long b = (p.dot(ball.velocity) << 16) / a;
				// The contact radius is the circle's radius plus the ball radius for the outside of
				// the circle, and minus it for the inside.
				long c = (b * b >> 16)
						- ((p.dot(p) - (segment.inverted ? ((segment.radius - ball.radius) * (segment.radius - ball.radius)) >> 16
								: ((segment.radius + ball.radius) * (segment.radius + ball.radius)) >> 16)) << 16)
						/ a;
				// Solve for the time at which the ball touches the circle;
				// a negative discriminant means it misses
				long dist = -1;
				if (c >= 0)
				{
					c = FixedVector.sqrt(c);
					// The roots are shifted from 16.16 to the 32-bit frame fraction used for
					// times.
					long a1 = (-b + c) << 16, b1 = (-b - c) << 16;
					// The smaller positive root is taken, since it is the first contact in the
					// future.
					if (a1 <= 0)
					{
						dist = b1;
					}
					else if (b1 <= 0)
					{
						dist = a1;
					}
					else
					{
						dist = Math.min(a1, b1);
					}
				}
				// A contact at zero is rejected as well, so a ball already touching the circle is
				// not stopped again.
				if (dist <= 0 || dist > closestHitTime)
				{
					continue;
				}
				// p becomes the unit vector from the centre to the ball at contact, which is the
				// bounce normal.
				p = new FixedVector(ball.velocity).scaleDown(dist).add(ball.offset).subtract(
						segment.position);
				len = p.length();
				// If the ball is at the centre exactly, the reversed direction of motion is used
				// as the normal.
				if (len == 0)
				{
					p = new FixedVector(ball.velocity).divide(-ball.velocity.length());
				}
				else
				{
					p.divide(len);
				}
				b = ball.velocity.dot(p);
				// On the outside, a ball moving away from the centre is not bounced.
				if (!segment.inverted && b > 0)
				{
					continue;
				}
				// Crosses with both bounds place the contact relative to the arc's ends. The span,
				// from endAngle minus startAngle in degrees plus 360, decides the test: above 180
				// only the excluded wedge is rejected, below 180 the contact must lie between both
				// bounds.
				a = segment.lowBound.cross(p);
				c = segment.highBound.cross(p);
				// Is the contact point within the segment's angular range?
				if ((Math.abs((segment.endAngle >> 16) + 360 - (segment.startAngle >> 16)) % 360 > 180)
						&& a > 0 && c < 0)
				{
					continue;
				}
				if ((Math.abs((segment.endAngle >> 16) + 360 - (segment.startAngle >> 16)) % 360 < 180)
						&& (a > 0 || c < 0))
				{
					continue;
				}
				// tmp is null unless the inverted push-back above happened.
				hitAnchor = tmp;
				hitObject = segment;
				closestHitTime = dist;
				if (segment.active)
				{
					// The mirror is the same as for the flipper, but inside an inverted circle the
					// sign is reversed.
					bounceVelocity = new FixedVector(p).scale(Math.abs(b) * (segment.inverted ? -2
							: 2)).add(ball.velocity);
					// bounce works as for flippers: up to 1.0 it scales the normal speed, above
					// that it adds speed along the normal.
					bounceVelocity.add(new FixedVector(p).scale(segment.bounce <= 1 << 16 ? ((segment.bounce - (1 << 16)) * bounceVelocity.dot(p)) >> 16
							: segment.bounce));
				}

			} // Check for narrow interval
			else if (tile.get(j) instanceof Interval)
			{
				Interval interval = (Interval) tile.get(j);
				if (interval == lastHitObject)
				{
					continue;
				}
				// An interval is the outside of a circle with no angular limits and no push-back.
				long a = ball.velocity.dot(ball.velocity);
				if (a == 0)
				{
					continue;
				}
				FixedVector p = new FixedVector(ball.offset).subtract(interval.position), seg;

				long b = (p.dot(ball.velocity) << 16) / a;
				long c = (b * b >> 16)
						- ((p.dot(p) - (((interval.radius + ball.radius) * (interval.radius + ball.radius)) >> 16)) << 16)
						/ a;
				// Solve for the time at which the ball touches the circle;
				// a negative discriminant means it misses
				if (c >= 0)
				{
					c = FixedVector.sqrt(c);
					long a1 = (-b + c) << 16, b1 = (-b - c) << 16;
					long dist;
					// A contact is taken only when both roots are positive and distinct, meaning
					// the ball is outside now and will pass through the circle.
					if (a1 < 0)
					{
						dist = b1;
					}
					else if (b1 < 0)
					{
						dist = a1;
					}
					else
					{
						dist = Math.min(a1, b1);
					}
					if (dist <= closestHitTime && a1 != b1 && a1 > 0 && b1 > 0)
					{
						hitAnchor = null;
						hitObject = interval;
						closestHitTime = dist;
						if (interval.active)
						{
							// The normal is taken from the centre to the ball at contact; at zero
							// length it stays unnormalised to avoid dividing by zero.
							seg = new FixedVector(ball.velocity).scaleDown(dist).add(ball.offset).subtract(
									interval.position);
							if (seg.length() != 0)
							{
								seg.divide(seg.length());
							}
							bounceVelocity = new FixedVector(seg).scale(Math.abs(seg.dot(ball.velocity)) * 2).add(
									ball.velocity);
							bounceVelocity.add(new FixedVector(seg).scale(interval.bounce <= 1 << 16 ? ((interval.bounce - (1 << 16)) * bounceVelocity.dot(seg)) >> 16
									: interval.bounce));
							// A locked interval passes on its owner's motion as if hit at its far
							// end.
							if (interval.locked)
							{
								/** NOTE we pretend that m = 1 to pretend max. speed */
								bounceVelocity.add(((MovingBlock) interval.owner).getPush(
										1L << 32,
										seg));
							}
						}
					}
				}
			}
		}
	}

	public void setGravity(int level)
	{
		// The level scales both the launch velocity and the nudge strength; for example level 2
		// gives a gravityStrength of 19000.
		gravity = new FixedVector(gravityBase).scale(level * 107666);
		gravityStrength = level * 9500;
	}

	/** Sets the score multiplier and lights the matching lamps */
	public void setDifficulty(int level)
	{
		// Each lamp lights once the level reaches its number, so level 3 lights the level 2 and
		// level 3 lamps but not the level 4 one.
		lampLevel2.setPattern(level >= 2 ? 1L : 0L);
		lampLevel3.setPattern(level >= 3 ? 1L : 0L);
		lampLevel4.setPattern(level >= 4 ? 1L : 0L);
		multiplier = level;
	}

	private void advanceAnimation()
	{
		// One of the first six bumperCounter children is updated per call, going from index 5 down
		// to 0; fewer than six children would make get fail.
		animationStep--;
		if (animationStep < 0)
		{
			animationStep = 5;
		}
		Widget lamp = (Widget) bumperCounter.children.get(animationStep);
		if (lamp instanceof Lamp)
		{
			if (!((Lamp) lamp).flashPending)
			{
				// With fewer than six bits a lamp fills from the right (1, 3, 7); otherwise its
				// pattern shifts right.
				if (((Lamp) lamp).bitCount < 6)
				{
					((Lamp) lamp).setPattern((((Lamp) lamp).pattern << 1) | 1L);
				}
				else
				{
					((Lamp) lamp).setPattern(((Lamp) lamp).pattern >> 1);
				}
				// Reaching either end pattern starts the flash phase, in which the pattern shifts
				// left every visit.
				if (((Lamp) lamp).pattern == ((Lamp) lamp).startPattern
						|| ((Lamp) lamp).pattern == ((Lamp) lamp).endPattern)
				{
					if (((Lamp) lamp).bitCount >= 6)
					{
						((Lamp) lamp).setPattern(2L);
					}
					((Lamp) lamp).flashPending = true;
				}
			}
			else
			{
				((Lamp) lamp).setPattern(((Lamp) lamp).pattern << 1);
				// The flash ends when the pattern returns to startPattern; wide lamps are first
				// reset to a single bit.
				if (((Lamp) lamp).pattern == ((Lamp) lamp).startPattern)
				{
					// Switch back to original number of bits
					if (((Lamp) lamp).bitCount >= 6)
					{
						((Lamp) lamp).setPattern(1 << (((Lamp) lamp).bitCount - 2));
					}
					((Lamp) lamp).flashPending = false;
				}
			}
		}
	}

	public void render(Graphics g)
	{
		// The HUD covers the top of the screen, so the board is drawn h pixels lower and the
		// camera centres on the area below it.
		int h = hud.visibleHeight();

		// do animation
		if (!isPlaying)
		{
			// In attract mode the camera sweeps back and forth around the board's centre, with the
			// vertical sweep at a third of the horizontal rate.
			introProgress += 2;
			int m = (worldWidth - screenWidth) >> 1;
			cameraX = (int) ((m * FixedVector.sine(introProgress * 3 << 15)) >> 16) + m;
			m = (worldHeight - (screenHeight - h)) >> 1;
			cameraY = (int) ((m * FixedVector.sine(introProgress << 16)) >> 16) + m;
			advanceAnimation();
		}
		else
		{
			// Determine the relative screen-pos
			int relX = ball.offset.roundedX() - cameraX, relY = ball.offset.roundedY()
					- cameraY;
			int dx = relX - (screenWidth / 2);
			int sgn = dx < 0 ? -1 : 1;
			// Are we outside the margins?
			if (Math.abs(dx) > scrollMarginX)
			{
				// Only the part beyond the margin is scrolled. With screenWidth 176 the margin is
				// 22, so a ball 42 pixels right of centre moves the camera by 20.
				int adjustX = dx - sgn * scrollMarginX;
				// The horizontal camera stays between 0 and maxScrollX.
				if (cameraX + adjustX < 0)
				{
					adjustX = -cameraX;
				}
				else if ((cameraX + adjustX) > maxScrollX)
				{
					adjustX = maxScrollX - cameraX;
				}
				// We're most likely moving within margins, so don't make
				// drastic steps
				cameraX += Math.abs(adjustX) > maxCameraStep ? (adjustX > 0 ? 1 : -1) * maxCameraStep
						: adjustX;
			}
			// Vertical follow works the same way, with the lower limit applied here and the upper
			// one below.
			int dy = relY - ((screenHeight - h) / 2);
			sgn = dy < 0 ? -1 : 1;
			if (Math.abs(dy) > scrollMarginY)
			{
				int adjustY = dy - sgn * scrollMarginY;
				if (cameraY + adjustY < 0)
				{
					adjustY = -cameraY;
				}
				cameraY += Math.abs(adjustY) > maxCameraStep ? (adjustY > 0 ? 1 : -1) * maxCameraStep
						: adjustY;
			}
			// Don't scroll past the bottom of the board
			if (cameraY > maxScrollY + h)
			{
				// maxScrollY plus the HUD height is the lowest camera position that still shows
				// the board's bottom edge.
				cameraY = maxScrollY + h;
			}
		}
		// The back buffer is drawn whole and the clip trims it to the screen.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(backBuffer, -cameraX, -cameraY + h, Graphics.TOP | Graphics.LEFT);
		// The splash image is centred over the board only while paused.
		if (paused && splashImage != null)
		{
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawImage(splashImage, (screenWidth >> 1) - (splashImage.getWidth() >> 1), (screenHeight >> 1)
					- (splashImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
		}
		// The HUD is painted last so it stays above the board.
		hud.paint(g);
	}

	/**
	 * Repaints a world rectangle into the back buffer layer by layer, optionally drawing the ball.
	 * Empty or negative sizes do nothing.
	 */
	public void repaintRegion(int x, int y, int w, int h, boolean includeMover)
	{
		if (w <= 0 || h <= 0)
		{
			return;
		}
		// Repaint every level layer within the region
		for (int i = 0; i < GameLevel.levels.size(); i++)
		{
			((GameLevel) GameLevel.levels.get(i)).paintLevel(x, y, w, h);
			// The moving blocks' sprites lie on top of layer 1
			if (i == 1)
			{
				// Only sprites overlapping the rectangle are painted, and each is clipped to it.
				for (int j = 0; j < MovingBlock.instances.size(); j++)
				{
					AnimatedSprite sprite = ((MovingBlock) MovingBlock.instances.get(j)).child;
					if (sprite.screenX < x + w && sprite.screenX + sprite.getFrameWidth() > x
							&& sprite.screenY < y + h && sprite.screenY + sprite.getFrameHeight() > y)
					{
						sprite.paintClipped(backGraphics, x, y, w, h);
					}
				}
			}
			// The ball is painted right after its own layer, so higher layers cover it.
			if (includeMover && i == GameLevel.currentIndex)
			{
				// Paint the ball on the layer it is in
				backGraphics.setClip(0, 0, worldWidth, worldHeight);
				ball.paint(backGraphics, 0, 0);

			}
		}
	}

	public void registerTilt(boolean nudge)
	{
		if (!isPlaying || paused)
		{
			return;
		}
		// Only a nudge raises the meter; a call with false only makes updateFrame apply
		// kickVector again.
		if (nudge)
		{
			tiltMeter += tiltIncrement;
			if (tiltMeter > tiltThreshold * 2)
			{
				tiltLocked = true;
				hud.addLabel(new TextLabel("-  T  I  L  T  -", 0L, 0, true, true, true, false));
			}
			else if (tiltMeter > tiltWarningLevel)
			{
				// The warning lasts as long as the meter's excess, but at least 30: with a warning
				// level of 100, a meter of 120 gives 30 and a meter of 150 gives 50.
				hud.addLabel(new TextLabel("BE CAREFUL", (tiltMeter - tiltWarningLevel) < 30 ? 30L
						: tiltMeter - tiltWarningLevel, 0, true, true, true, false));
			}
		}
		kickPending = true;
	}

	private void launchBall()
	{
		// Ignored unless the ball is in the launch level during active play.
		if (!isPlaying || paused || GameLevel.currentIndex != levelId)
		{
			return;
		}
		if (shootAgainPending)
		{
			shootAgainPending = false;
			// Remove the "SHOOT AGAIN" label
			hud.nextLabel();
		}
		if (tiltSound != null && KeyCodes.soundEnabled)
		{
			tiltSound.stop();
			tiltSound.play(1);
		}
		// The time and score at launch feed the free relaunch check in EVENT_BONUS.
		launchTimeMillis = System.currentTimeMillis();
		launchRequested = true;
	}

	public void togglePause()
	{
		if (!isPlaying)
		{
			return;
		}
		paused = !paused;
		hud.setPaused(paused);
	}

	private void endBall(boolean shootAgain)
	{
		// Unlock if the ball is still locked
		if (tiltLocked)
		{
			tiltLocked = false;
			// Remove the "TILT" label
			hud.nextLabel();
		}
		// The game ends when the ball drains with the ball count at or past lastBall; a free
		// relaunch never ends it.
		if (!shootAgain && scoreState.ballCount >= lastBall)
		{
			// Game over
			((MovingBlock) MovingBlock.instances.get(0)).step();
			((MovingBlock) MovingBlock.instances.get(1)).step();
			// A qualifying score blocks input until the prompt label starts text entry; the editor
			// is built with EVENT_NAME_SUBMIT.
			if (Highscores.qualifies(scoreState.count))
			{
				inputBlocked = true;
				hud.addLabel(new TextLabel("> NEW HIGHSCORE <", 40L, 0, true, true, true, true));
				hud.addLabel(new TextLabel(this, EVENT_TEXT_INPUT_START, "Please enter your name:", 30L, 0, false, false, true, true));
				nameEntry = new MultiTapInput(this, EVENT_NAME_SUBMIT, hud, 10);
				hud.addLabel(new TextLabel("Thank you!", 100L, 0, false, false, false, true));
				hud.addLabel(new TextLabel(Highscores.formatScore(scoreState.count), 200L, 0, false, false, false, true));
			}
			else
			{
				hud.addLabel(new TextLabel(Highscores.formatScore(scoreState.count), 50L, 0, false, true, true, true));
				hud.addLabel(new TextLabel("GAME OVER", 250L, 0, false, false, false, true));
			}
			// resetBoard returns to attract mode, so the ball is not placed again.
			resetBoard();
			return;
		}
		if (shootAgain)
		{
			hud.addLabel(new TextLabel("SHOOT AGAIN", 0L, 0, true, true, false, false));
			shootAgainPending = true;
		}
		else
		{
			// A counted ball raises the ball count and resets the multiplier, which a free
			// relaunch keeps.
			ballCounter.onEvent(0L);
			// A new ball starts
			scoreState.addBall();
			// Reset multiplier to 1x
			setDifficulty(1);
		}
		// Play the ball serve sound
		if (startSound != null && KeyCodes.soundEnabled)
		{
			startSound.stop();
			startSound.play(1);
		}
		// The score at serve is the base for the free relaunch window.
		ballStartScore = scoreState.count;
		hud.show();
		// The current level must switch before the ball is placed, since collision uses the
		// current level's grid.
		GameLevel.selectLevel(levelId);
		setSlopeEnabled(true);
		// Erase the ball from the back buffer before it moves to the start
		repaintRegion(ball.offset.roundedX() + ball.child.screenX, ball.offset.roundedY()
				+ ball.child.screenY, ball.child.getFrameWidth(),
				ball.child.getFrameHeight(), false);
		// Reset us to the ball's start pos. again
		// We need to clone the object, as the position may
		// be reassigned during game!
		ball.velocity = new FixedVector();
		ball.offset = new FixedVector(startPosition);
	}

	private void startGame()
	{
		if (isPlaying)
		{
			return;
		}
		// The ball count starts at 0 and endBall(false) serves the first ball, which makes it 1,
		// unless 0 already reaches lastBall.
		bumperCounter.onEvent(0L);
		scoreState.setBallCount(0);
		scoreState.setCount(0);
		hud.setState(ScrollBanner.STATE_LOCKED);
		isPlaying = true;
		paused = false;
		// EVENT_EXTRA_BALL raises this limit during play, granting one more ball each time.
		lastBall = KeyCodes.ballsPerGame;
		ballStartScore = 0;
		launchTimeMillis = 0;
		endBall(false);
	}

	private void resetBoard()
	{
		// While playing, the ball is erased from the back buffer before play stops, since render
		// will not draw it again.
		if (isPlaying)
		{
			repaintRegion(ball.offset.roundedX() + ball.child.screenX, ball.offset.roundedY()
					+ ball.child.screenY, ball.child.getFrameWidth(),
					ball.child.getFrameHeight(), false);
		}
		isPlaying = false;
		introProgress = 100;
		hud.setState(ScrollBanner.STATE_ACTIVE);
		bumperCounter.onEvent(0L);
		// Also reset the lamp patterns
		for (int i = 0; i < bumperCounter.children.size(); i++)
		{
			if (bumperCounter.children.get(i) instanceof Lamp)
			{
				((Lamp) bumperCounter.children.get(i)).setPattern(1L);
			}
		}
	}

	public void onEvent(long source)
	{
		switch ((int) source)
		{
			// Ends the ball and counts it; endBall decides whether the game is over.
			case EVENT_GAME_OVER:
				endBall(false);
				break;
			case EVENT_EXTRA_BALL:
				lastBall++;
				break;
			case EVENT_BALL_LOST:
				endBall(true);
				break;
			// An empty name is stored as "anonymous"; the editor is dropped after submitting.
			case EVENT_NAME_SUBMIT:
				textEntryActive = false;
				String name = nameEntry.getText();
				if (name.equals(""))
				{
					name = "anonymous";
				}
				Highscores.addScore(name, scoreState.count);
				nameEntry = null;
				break;
			case EVENT_TILT_CHECK:
				registerTilt(false);
				break;
			// The demo gives no bonus. A ball that drains quickly with few points is relaunched
			// for free and gets no bonus.
			case EVENT_BONUS:
				if (demoMode)
				{
					break;
				}
				if (scoreState.count - ballStartScore < shootAgainWindow)
				{
					if (System.currentTimeMillis() - launchTimeMillis < timeWindowMillis)
					{
						endBall(true);
						break;
					}
				}
				// The bonus is the counter's total times the multiplier: a total of 500 at 3x adds
				// 1500 to the score before the counter is reset.
				scoreBoost.onEvent(0L);
				if (bonusCounter.accumulated > 0)
				{
					hud.addLabel(new TextLabel("BONUS", 20L, 0, false, true, false, false));
					hud.addLabel(new TextLabel(Highscores.formatScore((int) bonusCounter.accumulated), 20L,
							0, false, true, false, false));
					hud.addLabel(new TextLabel("x" + multiplier, 20L, 0, false, true, false, false));
					hud.addLabel(new TextLabel(this, EVENT_GAME_OVER, Highscores.formatScore((int) bonusCounter.accumulated
							* multiplier), 30L,
							0, true, true, false, false));
					// The last label is built with this canvas and EVENT_GAME_OVER, the code that
					// ends the ball.
					scoreState.onEvent(bonusCounter.accumulated * multiplier);
					bonusCounter.onEvent(-1L);
				}
				else
				{
					hud.addLabel(new TextLabel(this, EVENT_GAME_OVER, "NO BONUS", 30L, 0, false, true, false, false));
				}
				break;
			// Unblocks input and sends keys to the name editor from here on.
			case EVENT_TEXT_INPUT_START:
				inputBlocked = false;
				textEntryActive = true;
				break;
			case EVENT_DEMO_TIMEOUT:
				// Locking tilt and blocking input leaves no way to play on; the last message label
				// is built with EVENT_VIBRATE, which switches the display state.
				tiltLocked = true;
				// Demo mode, so block all input
				demoMode = true;
				inputBlocked = true;
				hud.reset();
				hud.setPaused(true);
				hud.addLabel(new TextLabel("DEMO Timeout", 150L, 0, true, true, false, false));
				hud.addLabel(new TextLabel(
						"Thank you for trying Boarder's Ball", 100L, 1, false, true, false, false));
				hud.addLabel(new TextLabel("If you like the game...", 100L, 1, false, true, false, false));
				hud.addLabel(new TextLabel("...please consider buying it.", 100L, 1, false, true, false, false));
				hud.addLabel(new TextLabel(this, EVENT_VIBRATE, "visit us at www.pinball-studio.example", 150L, 1, false, true, false, true));
				break;
			case EVENT_VIBRATE:
				display.setState(4);
				break;
			default:
				break;
		}
	}
}
