/*
 * Quitting from the menu ends the program, so it runs in a JVM of its own.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class QuitTest extends Harness {

	@Test
	public void quitInTheMenuEndsTheProgram() {
		toMenu();
		press(UP);
		press(SELECT);
		waitFor(Harness::ended, 5000);
	}
}
