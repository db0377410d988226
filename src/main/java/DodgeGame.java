/*
 * Runs a short mini-game in which one ball in a list is lit at a time and the player scores by
 * hitting it before the timer moves it elsewhere. onEvent handles restart, timer and warning
 * events, which are negative, and treats any other value as the index of the ball that was hit.
 * Each of these paths goes through advance(), which counts the run down, lights a new ball and
 * restarts the timer, and when the countdown is used up shows the total and ends the run.
 */
import java.io.IOException;

public class DodgeGame extends Widget {

	/**
	 * These are negative so they can never equal a ball index, which onEvent compares against
	 * activeIndex.
	 */
	public static final int EVENT_RESTART = -1;
	public static final int EVENT_TIMER = -2;
	public static final int EVENT_WARN = -3;
	public static final int RUN_LENGTH = 10;
	public static final int MAX_DELAY = 500;

	GameCanvas player;
	ScrollBanner messages;
	ObjectGroup speedGroup;
	ObjectList balls;
	BonusCounter timer = new BonusCounter(this, EVENT_TIMER, MAX_DELAY, false);
	/**
	 * Negative means no run is in progress; EVENT_WARN and hits are ignored while this holds.
	 */
	int countdown = -1;
	int activeIndex;
	int score;

	/**
	 * Required nullary constructor.
	 */
	public DodgeGame() {
	}

	public DodgeGame(GameCanvas player, ScrollBanner messages, ObjectGroup speedGroup) {
		typeId = TYPE_DODGE_GAME;
		this.player = player;
		this.messages = messages;
		this.speedGroup = speedGroup;
	}

	/**
	 * Read the object's state from an input stream.
	 */
	public void readState(DataReader in) throws IOException {
		super.readState(in);
		player = (GameCanvas) in.readObject();
		messages = (ScrollBanner) in.readObject();
		speedGroup = (ObjectGroup) in.readObject();
		balls = in.readList();
	}

	/**
	 * Write the object's state to an output stream.
	 */
	public void writeState(DataWriter out) throws IOException {
		super.writeState(out);
		out.writeObject(player);
		out.writeObject(messages);
		out.writeObject(speedGroup);
		out.writeList(balls);
	}

	public void setBalls(ObjectList balls) {
		this.balls = balls;
	}

	private void advance() {
		// Restart sets 10 and advances at once to 9, so a run lights 10 balls in total and the
		// eleventh advance ends it.
		if (--countdown < 0) {
			// The total is the sum 1 + 2 + ... + score; for example, a score of 4 shows 10
			// million.
			messages.addLabel(new TextLabel("DODGE TOTAL: " + (score * (score + 1) / 2) + " MILLION", 60, 0, true, true, true, false));
			AppContext.instance.unregister(timer);
			speedGroup.onEvent(0L);
		} else {
			((Counter) balls.get(activeIndex)).onEvent(0L);
			// Clears the old ball before choosing the next one, so only one ball is lit at a time.
			activeIndex = Clock.randomIndex(balls.size() - 1);
			((Counter) balls.get(activeIndex)).onEvent(1L);
			timer.onEvent(-1L);
		}
	}

	public void onEvent(long value) {
		if (value == EVENT_RESTART) {
			messages.addLabel(new TextLabel("- DODGE VULTURES -", 60, 0, true, true, true, false));
			for (int i = 0; i < balls.size(); i++) {
				((Counter) balls.get(i)).onEvent(0L);
			}
			score = 0;
			activeIndex = 0;
			countdown = RUN_LENGTH;
			AppContext.instance.register(timer);
			advance();
		} else if (value == EVENT_WARN) {
			if (countdown < 0) return;
			// Setting 0 and advancing drives the countdown to -1, ending the run on this call.
			countdown = 0;
			advance();
		} else if (value == EVENT_TIMER) {
			advance();
		} else if (value == activeIndex && countdown >= 0) {
			score++;
			messages.addLabel(new TextLabel(score + " MILLION", 30, 0, true, true, true, false));
			player.scoreState.onEvent(score * 1000000);
			advance();
		}
	}

}
