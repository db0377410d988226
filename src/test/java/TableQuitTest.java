/*
 * From the table, * goes back to the menu and # quits, which ends the program; so this runs in a
 * JVM of its own.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TableQuitTest extends Harness {

	@Test
	public void starReturnsToTheMenuAndPoundQuits() {
		startGame();
		press(STAR);
		assertEquals(AppContext.STATE_MENU, app.state);
		assertFalse(game.isPlaying);
		press(SELECT);
		assertEquals(AppContext.STATE_TABLE, app.state);
		press(POUND);
		waitFor(Harness::ended, 5000);
	}
}
