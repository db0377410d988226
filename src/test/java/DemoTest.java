/*
 * The trial: after five minutes of table time the demo messages run, input is blocked and the
 * program quits. The program ends, so this runs in a JVM of its own.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DemoTest extends Harness {

	@Test
	public void afterFiveMinutesOfTableTimeTheTrialMessagesRunInputIsBlockedAndTheProgramQuits() {
		startGame();
		BonusCounter trial = null;
		for (int i = 0; i < app.entities.size(); i++) {
			Widget widget = (Widget) app.entities.get(i);
			if (widget instanceof BonusCounter && widget.parentId == GameCanvas.EVENT_DEMO_TIMEOUT) trial = (BonusCounter) widget;
		}
		assertEquals(5 * 60 * 1000, trial.duration * AppContext.FRAME_MILLIS);
		assertFalse(game.demoMode);
		assertTrue(framesUntil(() -> game.demoMode, (int) trial.duration));
		assertTrue(game.inputBlocked);
		assertTrue(banner("DEMO Timeout"));
		assertTrue(banner("...please consider buying it."));
		press(STAR);
		assertEquals(AppContext.STATE_TABLE, app.state);
		assertTrue(framesUntil(() -> app.state == AppContext.STATE_QUIT, 2000));
		waitFor(Harness::ended, 5000);
	}
}
