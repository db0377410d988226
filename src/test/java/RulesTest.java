/*
 * The rules the jobs rest on: how the event widgets pass values on, multi-tap text entry, the
 * highscore list, and the banner's message queue.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Tests the widgets one at a time, with Recorder standing in as parent or child to log the values
 * that arrive.
 */
public class RulesTest extends Harness {

	/**
	 * Logs every value it receives, in order.
	 */
	static class Recorder extends Widget {
		List<Long> got = new ArrayList<Long>();

		public void onEvent(long value) {
			got.add(value);
		}
	}

	/**
	 * Int literals widen to long, so the list can be compared with a Recorder's log.
	 */
	private static List<Long> values(long... values) {
		List<Long> list = new ArrayList<Long>();
		for (long value : values) list.add(value);
		return list;
	}

	/**
	 * Searches app.entities by identity, not by equals.
	 */
	private static boolean registered(Widget widget) {
		for (int i = 0; i < app.entities.size(); i++) {
			if (app.entities.get(i) == widget) return true;
		}
		return false;
	}

	@Test
	public void anObjectGroupGivesEachChildItsOwnValueOrTheOneItReceived() {
		Recorder fixed = new Recorder(), passed = new Recorder();
		// The child paired with 3 gets 3. The child paired with NO_TARGET gets the 7 that was
		// sent.
		new ObjectGroup(fixed, 3L, passed, ObjectGroup.NO_TARGET).onEvent(7L);
		assertEquals(values(3), fixed.got);
		assertEquals(values(7), passed.got);
	}

	@Test
	public void aToggleSwitchOpensOnItsFirstEventThenPassesEventsUntilItIsClosed() {
		Recorder parent = new Recorder();
		ToggleSwitch lockable = new ToggleSwitch(parent, 9L, false, true);
		lockable.onEvent(5L);
		assertTrue(lockable.open);
		lockable.onEvent(5L);
		lockable.onEvent(ToggleSwitch.EVENT_OFF);
		lockable.onEvent(5L);
		// Of the four events only one reaches the parent, and it arrives as 9, the value the
		// switch was built with, not 5.
		assertEquals(values(9), parent.got);

		// This switch passes on the value it receives. Each EVENT_FLIP toggles it, so 6 is dropped
		// between the flips and 8 arrives after the second flip.
		ToggleSwitch marked = new ToggleSwitch(parent, ToggleSwitch.EVENT_MARK, true, false);
		marked.onEvent(6L);
		marked.onEvent(ToggleSwitch.EVENT_FLIP);
		marked.onEvent(6L);
		marked.onEvent(ToggleSwitch.EVENT_FLIP);
		marked.onEvent(8L);
		assertEquals(values(9, 6, 8), parent.got);
	}

	@Test
	public void aCarouselMovesWithWrapAndSendsTheSelectedEntryItsValue() {
		Recorder first = new Recorder(), second = new Recorder();
		Carousel carousel = new Carousel();
		carousel.addEntry(first, 11L);
		carousel.addEntry(second, 22L);
		// PREVIOUS wraps from entry 0 to entry 1, which gets 22. NEXT wraps back to entry 0, which
		// gets 11. Sending 1 selects entry 1 again.
		carousel.onEvent(Carousel.PREVIOUS_EVENT);
		carousel.onEvent(Carousel.SELECT_EVENT);
		carousel.onEvent(Carousel.NEXT_EVENT);
		carousel.onEvent(Carousel.SELECT_EVENT);
		carousel.onEvent(1L);
		carousel.onEvent(Carousel.SELECT_EVENT);
		assertEquals(values(11), first.got);
		assertEquals(values(22, 22), second.got);
	}

	@Test
	public void aValueSequencerStepsThroughItsValuesPicksOneAndRewinds() {
		Recorder parent = new Recorder();
		ValueSequencer sequencer = new ValueSequencer(parent);
		sequencer.addValue(10L);
		sequencer.addValue(20L);
		sequencer.addValue(30L);
		// Four steps give 10, 20, 30 and then 10 again after the wrap. Sending 2 sends 30 without
		// moving the step, so the next step gives 20. Sending -1 rewinds and sends nothing, so the
		// last step gives 10.
		for (int i = 0; i < 4; i++) sequencer.onEvent(0L);
		sequencer.onEvent(2L);
		sequencer.onEvent(0L);
		sequencer.onEvent(-1L);
		sequencer.onEvent(0L);
		assertEquals(values(10, 20, 30, 10, 30, 20, 10), parent.got);
	}

	@Test
	public void aBonusCounterAddsUpAndItsTimerFiresOnceWhenItRunsOutUntilRestarted() {
		BonusCounter bonus = new BonusCounter(null, 0L, 0L, true, false);
		bonus.onEvent(100L);
		bonus.onEvent(50L);
		assertEquals(150, bonus.accumulated);
		// -1 empties the counter.
		bonus.onEvent(-1L);
		assertEquals(0, bonus.accumulated);

		Recorder parent = new Recorder();
		BonusCounter timer = new BonusCounter(parent, 4L, 3L, false);
		// Before the -1 restart, five ticks send nothing. After it, five ticks send 4 only once.
		for (int i = 0; i < 5; i++) timer.onEvent(0L);
		assertTrue(parent.got.isEmpty());
		timer.onEvent(-1L);
		for (int i = 0; i < 5; i++) timer.onEvent(0L);
		assertEquals(values(4), parent.got);
	}

	@Test
	public void multiTapCyclesAKeysLettersDeletesStopsAtTheLengthAndCommitsAfterTheTimeout() throws InterruptedException {
		start();
		Recorder parent = new Recorder();
		// Three is the longest name accepted.
		MultiTapInput input = new MultiTapInput(parent, 3L, game.hud, 3);
		String[] shown = new String[6];
		for (int i = 0; i < 6; i++) {
			input.pressKey('2');
			shown[i] = input.display.text;
		}
		// '2' cycles a, b, c, the digit itself, then a again.
		assertEquals(Arrays.asList("a", "b", "c", "2", "a", "b"), Arrays.asList(shown));
		input.pressKey('3');
		// Backspace removes the pending 'd', leaving the committed "b" with the cursor "|".
		input.pressKey(MultiTapInput.BACKSPACE_KEY);
		assertEquals("b|", input.display.text);
		input.pressKey('4');
		// Before the timeout the 'g' is still pending, so no cursor shows.
		input.onEvent(0L);
		assertEquals("bg", input.display.text);
		// Sleeping past TIMEOUT_MS lets the next tick commit the letter.
		Thread.sleep(MultiTapInput.TIMEOUT_MS + 100);
		input.onEvent(0L);
		assertEquals("bg|", input.display.text);
		input.pressKey('5');
		input.pressKey('6');
		input.pressKey('6');
		// '5' gives 'j' as the third letter. The two '6's add nothing once the limit is reached.
		assertEquals("bgj", input.display.text);
		input.pressKey(SELECT);
		// SELECT sends the parent 3, but the input stays registered until getText returns the
		// text.
		assertEquals(values(3), parent.got);
		assertTrue(registered(input));
		assertEquals("bgj", input.getText());
		assertFalse(registered(input));
	}

	@Test
	public void highscoresSortTheCurrentSettingsQualifyOnlyAboveATopThreeAndFormatInGroups() {
		ObjectList top = Highscores.sortedScores();
		// The default list's top three run from 10,000,000 down to 3,000,000. A score must beat
		// the third to qualify.
		assertEquals(3, top.size());
		assertEquals(10000000, ((HighscoreEntry) top.get(0)).score);
		assertEquals(3000000, ((HighscoreEntry) top.get(2)).score);
		assertFalse(Highscores.qualifies(3000000));
		assertTrue(Highscores.qualifies(3000001));
		int balls = KeyCodes.ballsPerGame;
		// ballsPerGame picks which list is read. The finally block restores it, since it is
		// static.
		KeyCodes.ballsPerGame = 7;
		try {
			assertEquals(40000000, ((HighscoreEntry) Highscores.sortedScores().get(0)).score);
			assertFalse(Highscores.qualifies(10000000));
		} finally {
			KeyCodes.ballsPerGame = balls;
		}
		assertEquals("0", Highscores.formatScore(0));
		assertEquals("1,005", Highscores.formatScore(1005));
		assertEquals("1,234,567", Highscores.formatScore(1234567));
		// Scores are grouped in threes with commas, and a negative score gives an empty string.
		assertEquals("", Highscores.formatScore(-5));
	}

	@Test
	public void theBannerKeepsMessagesBehindTheCurrentOneDropsHiddenOnesForVisibleOnesAndTellsTheOutgoingOnesParent() {
		start();
		ScrollBanner banner = new ScrollBanner(new TextLabel(0), 176);
		// Unregistered from the app, the banner changes only through the onEvent calls below.
		app.unregister(banner);
		Recorder parent = new Recorder();
		TextLabel first = new TextLabel(parent, 8L, "first", 3L, 0, false, true, false, false);
		banner.addLabel(first);
		assertSame(first, banner.currentLabel);
		banner.addLabel(new TextLabel("hidden", 3L));
		banner.addLabel(new TextLabel(null, 0L, "visible", 3L, 0, false, true, false, false));
		// Adding the visible label dropped the hidden one, so one label waits behind the current
		// one.
		assertEquals(1, banner.queue.size());
		// The first label lasts three ticks. Its parent then gets 8, and the visible label takes
		// over.
		for (int i = 0; i < 3; i++) banner.onEvent(0L);
		assertEquals("visible", banner.currentLabel.text);
		assertEquals(values(8), parent.got);
	}
}
