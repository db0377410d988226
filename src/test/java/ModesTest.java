/*
 * The jackpot and the two modes, driven by putting the ball where the table's bumpers, saucers,
 * rollover and targets meet it.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

/**
 * Each test starts a game and keeps the bonus timer's first child, the Carousel that holds the
 * modes.
 */
public class ModesTest extends Harness {
	@Rule
	public final TestRule byFrames = BY_FRAMES_ALONE;
	Carousel modes;

	@Before
	public void aGameIsOn() {
		startGame();
		modes = (Carousel) game.bonusTimer.children.get(0);
	}

	/**
	 * The saucer first holds the ball: its velocity reaches zero within 20 frames. It then kicks
	 * the ball up and left within 5 more frames. Each call triggers whatever the saucer awards
	 * next.
	 */
	private void intoTheModeSaucer() {
		ball(0, 211, 185, 0, 3);
		assertTrue(framesUntil(() -> game.ball.velocity.isZero(), 20));
		assertTrue("kicked out", framesUntil(() -> game.ball.velocity.x < 0 && game.ball.velocity.y < 0, 5));
	}

	@Test
	public void bumpersLightAndFillTheJackpotWhichItsSaucerPaysOutBeforeKickingTheBallOut() {
		ObjectList actors = ((GameLevel) GameLevel.levels.get(0)).sprites;
		SoundBumper bumper = null;
		// Non-bumpers set bumper back to null, so the loop stops only at a SoundBumper that has a
		// target.
		for (int i = 0; bumper == null || bumper.target == null; i++) {
			bumper = actors.get(i) instanceof SoundBumper ? (SoundBumper) actors.get(i) : null;
		}
		// The switch is the third child of the bumper's target group, and the jackpot lamp is the
		// switch's grandparent.
		ToggleSwitch jackpotSwitch = (ToggleSwitch) ((ObjectGroup) bumper.target).children.get(2);
		Counter jackpotLamp = (Counter) jackpotSwitch.parent.parent;
		// The first hit opens the switch, the later ones light and fill the jackpot
		for (int hit = 1; hit <= 2; hit++) {
			// The score is taken fresh each hit, so each hit must add exactly 1000 within 30
			// frames.
			int score = game.scoreState.count;
			ball(0, 115, 140, 0, 4);
			assertTrue(framesUntil(() -> game.scoreState.count == score + 1000, 30));
		}
		assertTrue(jackpotSwitch.open);
		assertEquals(1, jackpotLamp.pattern);
		int pot = JackpotBonus.jackpotTotal;
		assertTrue(pot >= 5000);

		// The jackpot saucer pays the whole pot, empties the pot, turns off the lamp and holds the
		// ball. It then shows "WATCH OUT!" and kicks the ball up and right.
		int score = game.scoreState.count;
		ball(0, 19, 190, 0, 3);
		assertTrue(framesUntil(() -> banner("- JACKPOT -"), 20));
		assertEquals(score + pot, game.scoreState.count);
		assertEquals(0, JackpotBonus.jackpotTotal);
		assertEquals(0, jackpotLamp.pattern);
		assertTrue(game.ball.velocity.isZero());
		assertTrue(framesUntil(() -> banner("WATCH OUT!"), 300));
		assertTrue("kicked out", framesUntil(() -> game.ball.velocity.x > 0 && game.ball.velocity.y < 0, 300));
	}

	@Test
	public void goalsAwardOneThenThreeMillionEachWithAnExtraBall() {
		int balls = game.lastBall;
		// The first goal pays 1,000,000 and the second 3,000,000. Each adds one ball to lastBall.
		intoTheModeSaucer();
		assertEquals(1000000, game.scoreState.count);
		assertTrue(banner("1 MILLION"));
		assertTrue(framesUntil(() -> game.lastBall == balls + 1, 500));
		int score = game.scoreState.count;
		intoTheModeSaucer();
		assertEquals(score + 3000000, game.scoreState.count);
		assertTrue(banner("3 MILLION"));
		assertTrue(framesUntil(() -> game.lastBall == balls + 2, 500));
	}

	@Test
	public void theRolloverMovesToDodgeWhoseLitTargetScoresAndWhoseRunEndsWithTheBallLightingThePost() {
		// A value that is not one of the carousel's commands selects that entry. Entry 0 is
		// selected here, so the rollover hit moves the carousel to entry 1, the Dodge game.
		modes.onEvent(0);
		ball(0, 140, 25, -4, 0);
		assertTrue(framesUntil(() -> modes.index == 1, 10));
		DodgeGame dodge = (DodgeGame) modes.items.get(1);
		intoTheModeSaucer();
		assertTrue(banner("- DODGE VULTURES -"));
		// Exactly one of the three targets is lit, and it is the active one.
		int lit = 0;
		for (int i = 0; i < 3; i++) {
			lit += ((Counter) dodge.balls.get(i)).pattern;
		}
		assertEquals(1, lit);
		assertEquals(1, ((Counter) dodge.balls.get(dodge.activeIndex)).pattern);

		// The x coordinate 90 + 25 * activeIndex aims at the lit target. For example, index 2
		// gives x = 140.
		ball(0, 90 + 25 * dodge.activeIndex, 245, 0, -4);
		assertTrue(framesUntil(() -> game.scoreState.count == 1000000, 10));
		assertTrue(banner("1 MILLION"));

		// The post is the target of the coin counter's first toggler. The drain that ends the run
		// lights it, and serving the next ball turns it off again.
		AreaTrigger post = ((TargetToggler) game.coinCounter.children.get(0)).target;
		assertFalse(post.active);
		ball(0, 115, 345, 0, 3);
		assertTrue(framesUntil(() -> banner("DODGE TOTAL: 1 MILLION"), 20));
		assertTrue(post.active);
		assertTrue(framesUntil(() -> game.scoreState.ballCount == 2, 1000));
		assertFalse(post.active);

		// The ended run's target stays lit but scores no more
		int score = game.scoreState.count;
		// The same target is hit again after the run. Ten frames later the score has not changed.
		ball(0, 90 + 25 * dodge.activeIndex, 245, 0, -4);
		frames(10);
		assertEquals(score, game.scoreState.count);
		assertFalse(post.active);
	}
}
