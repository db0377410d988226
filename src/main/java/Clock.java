/*
 * Sources of variation for the table: now() is the current time's fraction of about a minute as a
 * 16.16 value from 0 up to 1.0, so each launch differs a little, and randomIndex picks an index.
 */
import java.util.Random;

public class Clock {
	static Random random = new Random();

	public static long now() {
		return System.currentTimeMillis() & 0xFFFFL;
	}

	/**
	 * A whole number from 0 to max, both included.
	 */
	public static int randomIndex(int max) {
		return random.nextInt(max + 1);
	}
}
