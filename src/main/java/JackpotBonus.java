/*
 * Collects points into a pot shared by all instances and pays it out on request, pushing a message
 * batch to the ScrollBanner. onEvent's parameter picks the action: -1 pays out, -2 runs the tilt
 * that follows the payout message, a positive value adds to the pot, and 0 only notifies the
 * parent.
 */
import java.io.IOException;

public class JackpotBonus extends Widget {
	static final int EVENT_START = -1;
	static final int EVENT_END = -2;
	/**
	 * Static and not part of writeState, so the pot survives across instances but is not saved.
	 */
	static int jackpotTotal = 0;
	GameCanvas game;
	ScrollBanner banner;
	TextLabel[] jackpotMessages = new TextLabel[] {
		new TextLabel(null, 0L, "- JACKPOT -", 30L, 0, false, true, false, false)
	};
	ObjectList messageQueue;

	public JackpotBonus() {
	}

	public JackpotBonus(Widget parent, GameCanvas game, ScrollBanner banner) {
		super(parent, 0L);
		this.typeId = TYPE_JACKPOT_BONUS;
		this.game = game;
		this.banner = banner;
	}

	public void readState(DataReader stream) throws IOException {
		super.readState(stream);
		this.game = (GameCanvas)stream.readObject();
		this.banner = (ScrollBanner)stream.readObject();
	}

	public void writeState(DataWriter stream) throws IOException {
		super.writeState(stream);
		stream.writeObject(this.game);
		stream.writeObject(this.banner);
	}

	public void onEvent(long param) {
		if (param == EVENT_START) {
			// The list starts with count equal to the array length, so the first add moves it to a
			// new array and jackpotMessages is never written.
			messageQueue = new ObjectList(jackpotMessages);
			if (jackpotTotal <= 0) {
				messageQueue.add(new TextLabel("JACKPOT IS EMPTY", 50L, 0, false, true, false, true));
			} else {
				messageQueue.add(new TextLabel(Highscores.formatScore(jackpotTotal), 40L, 0, true, true, false, false));
				messageQueue.add(new TextLabel(Highscores.formatScore(jackpotTotal), 10L, 0, false, true, false, false));
				// Points are credited and the pot cleared at once; the messages only display the
				// amount.
				game.scoreState.addCount(jackpotTotal);
				jackpotTotal = 0;
			}
			// this label calls back with EVENT_END when shown
			messageQueue.add(new TextLabel(this, EVENT_END, "WATCH OUT!", 20L, 0, true, true, false, false));
			banner.addLabels(messageQueue);
			parent.onEvent(0L);
		} else if (param == EVENT_END) {
			if (game.tiltSound != null && KeyCodes.soundEnabled) {
				game.tiltSound.stop();
				game.tiltSound.play(1);
			}
			game.registerTilt(false);
		} else if (param > 0L) {
			parent.onEvent(1L);
			// Each positive value is added to the pot and first reported to the parent as 1.
			jackpotTotal = (int)(jackpotTotal + param);
		} else if (param == 0L) {
			parent.onEvent(0L);
		}
	}
}
