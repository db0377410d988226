/*
 * Play on the table: bumpers, flippers, nudging and tilt, pause, and what a drained ball brings.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

/**
 * Each test starts a game and plays it by placing the ball, pressing keys and stepping frames.
 */
public class PlayTest extends Harness {
	@Rule
	public final TestRule byFrames = BY_FRAMES_ALONE;

	@Before
	public void aGameIsOn() {
		startGame();
	}

	@Test
	public void aBumperScoresAddsToTheBonusAndThrowsTheBallBack() {
		ball(0, 115, 140, 0, 4);
		assertTrue(framesUntil(() -> game.scoreState.count > 0, 30));
		// A bumper hit scores 1000, adds 100 to the bonus and sends the ball back up.
		assertEquals(1000, game.scoreState.count);
		assertEquals(100, game.bonusCounter.accumulated);
		assertTrue(game.ball.velocity.y < 0);
	}

	@Test
	public void theFlippersSwingOutAndBackByThemselvesAndHitABallRestingOnThem() {
		MovingBlock left = (MovingBlock) MovingBlock.instances.get(0);
		Flipper top = left.rightEdge;
		// along is the edge's unit direction times 15 in 16.16 fixed point. onTop adds that to the
		// edge's start and lifts it one ball radius along the normal. Dividing by 65536.0 turns it
		// back into whole units.
		FixedVector along = new FixedVector(top.offset).divide(top.offset.length()).scale(15L << 16);
		FixedVector onTop = new FixedVector(top.position).add(along).add(new FixedVector(top.normal).scale(game.ball.radius));
		ball(0, onTop.x / 65536.0, onTop.y / 65536.0, 0, 0);
		press(SOFT1);
		// One press swings the flipper out and back to rest within 5 frames.
		assertTrue(framesUntil(() -> left.pos == left.startPos && left.velocity == 0, 5));
		// -5 << 16 is -5.0 in 16.16 fixed point.
		assertTrue("the ball is hit upwards", game.ball.velocity.y < -5 << 16);

		MovingBlock right = (MovingBlock) MovingBlock.instances.get(1);
		press(SOFT2);
		// Right after the press the right flipper has left its start position.
		assertNotEquals(right.startPos, right.pos);
		assertTrue(framesUntil(() -> right.pos == right.startPos && right.velocity == 0, 5));
	}

	@Test
	public void nudgesPushTheBallWarnThenTiltLocksUntilTheBallIsBackInTheLane() {
		ball(0, 115, 250, 0, 0);
		// '1' pushes the ball left and UP warns. Two presses of '3' then tilt the table.
		press('1');
		frames(1);
		assertTrue(game.ball.velocity.x < 0);
		press(UP);
		assertTrue(banner("BE CAREFUL"));
		press('3');
		press('3');
		assertTrue(game.tiltLocked);
		assertTrue(banner("-  T  I  L  T  -"));
		MovingBlock left = (MovingBlock) MovingBlock.instances.get(0);
		// The key is pressed directly so the velocity is read while it is still held.
		app.keyPressed(SOFT1);
		assertEquals("locked flippers do not move", 0, left.velocity);
		app.keyReleased(SOFT1);
		assertTrue(framesUntil(() -> "-  T  I  L  T  -".equals(game.hud.currentLabel.text), 200));
		// Once the tilt message shows, the ball is placed again. The lock is cleared when play is
		// back on the game's level.
		ball(0, 115, 250, 0, 0);
		assertTrue(framesUntil(() -> GameLevel.currentIndex == game.levelId, 3000));
		assertFalse(game.tiltLocked);
	}

	@Test
	public void pauseStopsTheBallUntilItIsPressedAgain() {
		ball(0, 115, 250, 0, 0);
		press(SELECT);
		assertTrue(game.paused);
		assertTrue(game.hud.paused);
		// The ball's y stays fixed for ten paused frames and grows once play resumes.
		long y = game.ball.offset.y;
		frames(10);
		assertEquals(y, game.ball.offset.y);
		press(SELECT);
		assertFalse(game.paused);
		frames(10);
		assertTrue(game.ball.offset.y > y);
	}

	@Test
	public void aDrainedBallPaysItsBonusTimesTheMultiplierOrNoBonusThenTheNextBallIsServed() {
		ball(0, 115, 140, 0, 4);
		assertTrue(framesUntil(() -> game.scoreState.count > 0, 30));
		ball(0, 115, 345, 0, 3);
		assertTrue(framesUntil(() -> banner("BONUS"), 30));
		assertTrue(banner("x1"));
		FixedVector drained = new FixedVector(game.ball.offset);
		assertTrue(framesUntil(() -> game.scoreState.ballCount == 2, 1000));
		int[] pixel = new int[1];
		game.backBuffer.getRGB(pixel, 0, 1, drained.roundedX(), drained.roundedY(), 1, 1);
		assertNotEquals("the drained ball is erased", CircleSprite.COLOR, pixel[0] & 0xFFFFFF);
		// 1000 from the bumper plus the 100 bonus times x1 gives 1100. The bonus is then emptied.
		assertEquals(1100, game.scoreState.count);
		assertEquals(0, game.bonusCounter.accumulated);

		// With no bonus gathered, the next drain shows "NO BONUS" and serves ball 3.
		ball(0, 115, 345, 0, 3);
		assertTrue(framesUntil(() -> banner("NO BONUS"), 30));
		assertTrue(framesUntil(() -> game.scoreState.ballCount == 3, 1000));
		assertEquals(game.levelId, GameLevel.currentIndex);
	}

	@Test
	public void aBallLostQuicklyOrFallingBackIntoTheLaneIsServedAgain() {
		press(SELECT);
		assertTrue(framesUntil(() -> GameLevel.currentIndex == 0, 100));
		// A ball drained right after the start shows "SHOOT AGAIN" and keeps the count at 1.
		ball(0, 115, 345, 0, 3);
		assertTrue(framesUntil(() -> banner("SHOOT AGAIN"), 30));
		assertEquals(game.levelId, GameLevel.currentIndex);
		assertEquals(1, game.scoreState.ballCount);

		press(SELECT);
		assertFalse(game.shootAgainPending);
		assertTrue(framesUntil(() -> GameLevel.currentIndex == 0, 100));
		// A ball at (232, 300) falls back into the lane. That returns play to the game's level,
		// sets shootAgainPending and keeps the count at 1.
		ball(0, 232, 300, 0, 3);
		assertTrue(framesUntil(() -> GameLevel.currentIndex == game.levelId, 30));
		assertTrue(game.shootAgainPending);
		assertEquals(1, game.scoreState.ballCount);
	}
}
