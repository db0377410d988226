/*
 * A score that beats the top three takes the player's name by multi-tap, shows on the Highscore
 * page and is still there when the list is loaded again from the record store.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HighscoreTest extends Harness {

	private void endAGameWith(int score) {
		start();
		locked(() -> {
			startGame();
			game.scoreState.onEvent(score);
			playOut();
			assertTrue(banner("> NEW HIGHSCORE <"));
			assertTrue(game.inputBlocked);
			assertTrue(framesUntil(() -> game.textEntryActive, 1000));
			assertFalse(game.inputBlocked);
		});
	}

	@Test
	public void aNewHighscoreTakesANameByMultiTapAndIsSaved() throws InterruptedException {
		endAGameWith(20000000);
		int score = game.scoreState.count;
		press('2');
		press('2');
		assertEquals("b", game.nameEntry.display.text);
		Thread.sleep(MultiTapInput.TIMEOUT_MS + 100);
		press('2');
		press('3');
		press(CLEAR);
		assertEquals("ba|", game.nameEntry.display.text);
		press(SELECT);
		assertNull(game.nameEntry);

		HighscoreEntry best = (HighscoreEntry) Highscores.sortedScores().get(0);
		assertEquals("ba", best.name);
		assertEquals(score, best.score);
		toMenu();
		app.menu.setMenuAt(app.menu.mainItems, 3);
		press(SELECT);
		paint();
		assertEquals("1. ba", app.menu.scoreItems[2].label);

		Highscores.scores = new ObjectList();
		Highscores.load();
		best = (HighscoreEntry) Highscores.sortedScores().get(0);
		assertEquals("ba", best.name);
		assertEquals(score, best.score);
		assertEquals(3 * 9, Highscores.scores.size());
	}

	@Test
	public void anEmptyNameIsStoredAsAnonymous() {
		endAGameWith(50000000);
		press(SELECT);
		assertEquals("anonymous", ((HighscoreEntry) Highscores.sortedScores().get(0)).name);
	}
}
