/*
 * The program as a player first meets it: the menu, the table in attract mode, a game started,
 * its balls launched and left to drain, and the game's end.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameFlowTest extends Harness {

	@BeforeClass
	public static void startProgram() {
		start();
	}

	@Test
	public void menuThenAttractModeThenAGameWhoseBallLeavesTheLaneDrainsAndIsCounted() {
		assertEquals(AppContext.STATE_MENU, app.state);
		press(SELECT);
		assertEquals(AppContext.STATE_TABLE, app.state);
		assertFalse(game.isPlaying);

		press(SELECT);
		assertTrue(game.isPlaying);
		assertEquals(1, game.scoreState.ballCount);
		assertEquals(0, game.scoreState.count);
		assertEquals(game.levelId, GameLevel.currentIndex);
		assertEquals(game.startPosition.y, game.ball.offset.y, 2 << 16);

		// Left alone in real time, so that the ball counts however few points it makes
		press(SELECT);
		waitFor(() -> GameLevel.currentIndex == 0, 5000);
		waitFor(() -> game.scoreState.ballCount == 2, 60000);
		assertEquals(game.levelId, GameLevel.currentIndex);
		assertEquals(game.startPosition.x, game.ball.offset.x, 2 << 16);
		assertTrue(game.isPlaying);
	}

	@Test
	public void attractModeSweepsTheCameraLoopsTheBannerAndAnimatesTheLamps() {
		toMenu();
		press(SELECT);
		Lamp lamp = (Lamp) game.bumperCounter.children.get(0);
		int cameraX = game.cameraX;
		long pattern = lamp.pattern;
		assertTrue("the camera moves", framesUntil(() -> game.cameraX != cameraX, 30));
		assertTrue("the lamp changes", framesUntil(() -> lamp.pattern != pattern, 30));
		String[] loop = { "- Highscores -", "1. DEMO", "PRESS START", "- Highscores -" };
		for (int i = 0; i < loop.length; i++) {
			String text = loop[i];
			assertTrue(text, framesUntil(() -> text.equals(game.hud.currentLabel.text), 3000));
		}
	}

	@Test
	public void theLastBallEndsTheGameWithItsScoreAndAttractModeReturns() {
		locked(() -> {
			startGame();
			playOut();
			assertEquals(game.lastBall, game.scoreState.ballCount);
			assertFalse(game.isPlaying);
			// A ball that met the goals may have made a highscore, which HighscoreTest follows
			assertTrue(banner(Highscores.qualifies(game.scoreState.count) ? "> NEW HIGHSCORE <" : "GAME OVER"));
			assertTrue(banner(Highscores.formatScore(game.scoreState.count)));
			assertEquals(ScrollBanner.STATE_ACTIVE, game.hud.state);
		});
	}
}
