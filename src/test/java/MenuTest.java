/*
 * The menu pages as a player uses them: moving, choosing, the options and the key bindings, and
 * what the settings change in the game.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * Every test starts at the main menu, drives the pages with key presses, and reads the rows'
 * labels and values to check the result.
 */
public class MenuTest extends Harness {

	@Before
	public void atTheMainMenu() {
		// Runs before each test, so the main menu is current whatever page or game the last test
		// left.
		toMenu();
	}

	@Test
	public void startShowsTheMainMenuOverItsBackground() {
		// The screen is painted before it is sampled, so the pixels hold the menu as it is drawn.
		paint();
		// One pixel per row is read down the centre column, and its alpha is masked off with
		// 0xFFFFFF. More than five rows in the selected colour means the highlight bar is several
		// pixels tall.
		int[] pixel = new int[1];
		int rowsSeen = 0;
		for (int y = 0; y < screen.getHeight(); y++) {
			screen.getRGB(pixel, 0, 1, screen.getWidth() / 2, y, 1, 1);
			if ((pixel[0] & 0xFFFFFF) == MenuItem.SELECTED_COLOR) rowsSeen++;
		}
		assertTrue("the selected row's bar is drawn", rowsSeen > 5);
		assertSame(app.menu.mainItems, app.menu.currentItems);
		assertEquals("Start game", app.menu.currentItems[app.menu.selectedIndex].label);
	}

	@Test
	public void upAndDownWrapAndSkipRowsThatCannotBeSelected() {
		// Up from the first row wraps to the last row, "Quit". Down then wraps back to index 0.
		press(UP);
		assertEquals("Quit", app.menu.currentItems[app.menu.selectedIndex].label);
		press(DOWN);
		assertEquals(0, app.menu.selectedIndex);
		// Row 3 of the main menu opens the highscore page.
		app.menu.setMenuAt(app.menu.mainItems, 3);
		press(SELECT);
		int[] seen = new int[4];
		for (int i = 0; i < 4; i++) {
			seen[i] = app.menu.selectedIndex;
			press(DOWN);
		}
		// Rows 0, 1 and 5 are never selected on that page. So Down from 6 wraps straight to 2.
		assertArrayEquals(new int[] { 2, 3, 4, 6 }, seen);
		assertEquals(2, app.menu.selectedIndex);
	}

	@Test
	public void optionsCycleTheirValuesAndReachTheGame() {
		// Down then Select opens the options page, the main menu's second row.
		press(DOWN);
		press(SELECT);
		assertSame(app.menu.optionItems, app.menu.currentItems);
		String[] angles = new String[3];
		// Each round selects row 1 again and paints before reading the row's value.
		for (int i = 0; i < 3; i++) {
			app.menu.setMenuAt(app.menu.optionItems, 1);
			press(SELECT);
			paint();
			angles[i] = app.menu.optionItems[1].value;
		}
		// The angle cycles through three values. A fourth selection would give 18° again.
		assertArrayEquals(new String[] { "18\u00B0", "10\u00B0", "14\u00B0" }, angles);
		app.menu.setMenuAt(app.menu.optionItems, 2);
		press(SELECT);
		paint();
		assertEquals("5", app.menu.optionItems[2].value);
		// Rows 1 to 4 are selected once more each. This takes the angle from 14° to 18° and the
		// balls from 5 to 7, and turns rows 3 and 4 off.
		for (int row = 1; row <= 4; row++) {
			app.menu.setMenuAt(app.menu.optionItems, row);
			press(SELECT);
		}
		paint();
		assertEquals("18\u00B0", app.menu.optionItems[1].value);
		assertEquals("7", app.menu.optionItems[2].value);
		assertEquals("off", app.menu.optionItems[3].value);
		assertEquals("off", app.menu.optionItems[4].value);

		// Row 6 returns to the main menu with "Options" still selected.
		app.menu.setMenuAt(app.menu.optionItems, 6);
		press(SELECT);
		assertSame(app.menu.mainItems, app.menu.currentItems);
		assertEquals("Options", app.menu.currentItems[app.menu.selectedIndex].label);

		// The new game takes the settings: 7 balls, a gravity strength of 18 * 9500 for 18°, no
		// sound and no hud autohide.
		startGame();
		assertEquals(7, game.lastBall);
		assertEquals(18 * 9500, game.gravityStrength);
		assertFalse(KeyCodes.soundEnabled);
		assertFalse(game.hud.autohide);
	}

	@Test
	public void aRowOfKeyConfigBindsTheNextKeyToItsAction() {
		press(DOWN);
		press(SELECT);
		press(SELECT);
		assertSame(app.menu.keyItems, app.menu.currentItems);
		// A key row takes the next key pressed as its binding. The selection stays on that row.
		press(SELECT);
		press('5');
		assertEquals("5", app.menu.keyItems[0].value);
		assertEquals(0, app.menu.selectedIndex);
		app.menu.setMenuAt(app.menu.keyItems, 6);
		press(SELECT);
		press('9');
		assertEquals("the Menu row takes a key too", "9", app.menu.keyItems[6].value);
		// Up from row 0 reaches the row that goes back to the options page.
		app.menu.setMenuAt(app.menu.keyItems, 0);
		press(UP);
		press(SELECT);
		assertSame(app.menu.optionItems, app.menu.currentItems);
		// The bindings are static KeyCodes fields that outlive this test. The old left key is
		// therefore kept, and the finally block restores it along with KEY_STAR, the key the Menu
		// row rebinds.
		int left = KeyCodes.KEY_SOFT1;
		try {
			startGame();
			MovingBlock flipper = (MovingBlock) MovingBlock.instances.get(0);
			locked(() -> {
				// keyPressed and keyReleased are called directly, so the flipper's velocity can be
				// read while the key is still held.
				app.keyPressed('5');
				assertTrue("the new key swings the left flipper", flipper.velocity > 0);
				app.keyReleased('5');
			});
			// '9' is now the Menu key, so it leaves the table for the menu state.
			press('9');
			assertEquals(AppContext.STATE_MENU, app.state);
		} finally {
			KeyCodes.KEY_SOFT1 = left;
			KeyCodes.KEY_STAR = STAR;
		}
	}

	@Test
	public void hintsShowEightHintsAndReturnToTheirRow() {
		press(DOWN);
		press(DOWN);
		press(SELECT);
		assertSame(app.menu.hintItems, app.menu.currentItems);
		int hints = 0;
		// Hint rows are the rows whose label begins with a bullet.
		for (int i = 0; i < app.menu.hintItems.length; i++) {
			if (app.menu.hintItems[i].label.startsWith("\u2022")) hints++;
		}
		assertEquals(8, hints);
		// The hints page opens on its "Main menu" row. Selecting that row returns with "Hints"
		// selected.
		assertEquals("Main menu", app.menu.currentItems[app.menu.selectedIndex].label);
		press(SELECT);
		assertEquals("Hints", app.menu.currentItems[app.menu.selectedIndex].label);
	}

	@Test
	public void highscoreShowsTheTopThreeOfTheCurrentSettings() {
		app.menu.setMenuAt(app.menu.mainItems, 3);
		press(SELECT);
		paint();
		ObjectList top = Highscores.sortedScores();
		for (int i = 0; i < 3; i++) {
			HighscoreEntry entry = (HighscoreEntry) top.get(i);
			// Rows 2 to 4 show the top three in order. The top entry "ba" with 1234567 would read
			// "1. ba" and "1,234,567".
			assertEquals((i + 1) + ". " + entry.name, app.menu.scoreItems[i + 2].label);
			assertEquals(Highscores.formatScore(entry.score), app.menu.scoreItems[i + 2].value);
		}
		// Row 6 returns to the main menu with "Highscore" still selected.
		app.menu.setMenuAt(app.menu.scoreItems, 6);
		press(SELECT);
		assertEquals("Highscore", app.menu.currentItems[app.menu.selectedIndex].label);
	}
}
