/*
 * The ball against each kind of collision area, in a level of its own without slope, run by the
 * game's own frames: a wall edge (Flipper), a round bumper (Interval) and the top arch (an
 * inverted BoundedSegment); and a level painting the sprites of its grid's last cells.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class CollisionTest extends Harness {
	@Rule
	public final TestRule byFrames = BY_FRAMES_ALONE;
	GameLevel lab;

	@Before
	public void aGameIsOnInALevelWithoutSlope() {
		startGame();
		lab = new GameLevel(game, null, 0, false);
	}

	/** Builds the lab level's grid and runs the ball from (x, y) with (vx, vy) for some frames. */
	private void roll(int x, int y, double vx, double vy, int count) {
		lab.buildTriggerGrid(game.worldWidth, game.worldHeight + 100, game.tileSize);
		ball(GameLevel.levels.size() - 1, x, y, vx, vy);
		frames(count);
	}

	private double vx() {
		return game.ball.velocity.x / 65536.0;
	}

	private double vy() {
		return game.ball.velocity.y / 65536.0;
	}

	@Test
	public void aWallEdgeBouncesTheBallFromItsFrontAndLetsItPassFromBehind() {
		new Segment(lab, at(50, 100), at(150, 100), 32768L);
		roll(100, 80, 0, 4, 10);
		assertEquals(-2.0, vy(), 0.1);
		assertTrue(game.ball.offset.y < 96 << 16);

		roll(100, 120, 0, -4, 10);
		assertEquals(-4.0, vy(), 0.01);
		assertTrue(game.ball.offset.y < 90 << 16);
	}

	@Test
	public void aRoundBumperThrowsTheBallBackFasterAndMissesABallPassingBeside() {
		new SoundBumper(lab, at(100, 150), 10L << 16, 2L << 16);
		roll(70, 150, 4, 0, 10);
		assertEquals(-6.0, vx(), 0.1);

		roll(70, 165, 4, 0, 15);
		assertEquals(4.0, vx(), 0.01);
	}

	@Test
	public void theArchBouncesTheBallInsideItsSpanAndNotBelowIt() {
		new SoundBumper(lab, at(100, 150), 60L << 16, 65536L, 0L, 179L << 16, true);
		roll(100, 150, 0, -4, 20);
		assertTrue(vy() > 3.9);

		roll(100, 150, 0, 4, 20);
		assertEquals(4.0, vy(), 0.01);
		assertTrue(game.ball.offset.y > 210 << 16);
	}

	@Test
	public void aWallsEndCapStaysAtItsEndWhenItsLineIsDrawn() {
		GameLevel drawn = new GameLevel(game, null, 0, true);
		FixedVector end = at(150, 100);
		Segment wall = new Segment(drawn, at(50, 100), end, 32768L);
		assertTrue(((Interval) wall.listeners.get(2)).position.isEqualTo(at(150, 100)));
		assertTrue(((LineSprite) wall.child).lineEnd.isEqualTo(at(100, 0)));
	}

	@Test
	public void aLevelPaintsTheSpritesInTheLastCellsOfItsGrid() {
		int[] painted = { 0 };
		AnimatedSprite[] sprites = new AnimatedSprite[2];
		for (int i = 0; i < 2; i++) {
			sprites[i] = new CircleSprite(4L << 16) {
				public void paintClipped(Graphics g, int x, int y, int w, int h) {
					painted[0]++;
				}
			};
		}
		GameLevel level = new GameLevel(game, sprites[0], 0, false);
		sprites[1].setPosition(50, 50);
		level.addComponent(sprites[1]);
		level.buildSpriteGrid(64, 64, 32);
		level.paintLevel(0, 0, 64, 64);
		assertEquals("the backdrop and the sprite", 2, painted[0]);
	}
}
