/*
 * Shared input and sound settings: key code constants, global sound and autohide switches read by
 * other classes, and a table that maps key codes to display names.
 */
import java.util.Hashtable;

public class KeyCodes {
	public static int[] BALL_COUNTS = new int[] {
		3, 5, 7
	};
	public static int[] TABLE_ANGLES = new int[] {
		10, 14, 18
	};
	public static int KEY_SOFT1 = -6;
	public static int KEY_SOFT2 = -7;
	public static int KEY_1 = 49;
	public static int KEY_UP = -1;
	public static int KEY_3 = 51;
	public static int KEY_POUND = 35;
	public static int KEY_SOFT3 = -5;
	public static int KEY_STAR = 42;
	/**
	 * Copied once when the class loads; later changes to the arrays do not reach these fields.
	 */
	public static int ballsPerGame = BALL_COUNTS[0];
	public static int tableAngle = TABLE_ANGLES[1];
	public static boolean soundEnabled = true;
	public static boolean autohide = true;
	public static final String CONFIG_ID = "1stClassPinballSnowboardConfig";
	/**
	 * keyName looks names up here and returns null for any code with no entry.
	 */
	public static Hashtable keyNames = new Hashtable();

	public static void initKeys() {
	}

	public static String keyName(int code) {
		return (String)keyNames.get(new Integer(code));
	}

	static {
		keyNames.put(new Integer(-1), "UP");
		keyNames.put(new Integer(-2), "DOWN");
		keyNames.put(new Integer(-3), "LEFT");
		keyNames.put(new Integer(-4), "RIGHT");
		keyNames.put(new Integer(-5), "SOFT3");
		keyNames.put(new Integer(-6), "SOFT1");
		keyNames.put(new Integer(-7), "SOFT2");
		keyNames.put(new Integer(-8), "CLEAR");
		keyNames.put(new Integer(-10), "SEND");
		keyNames.put(new Integer(-11), "END");
		// 1, 6, 2, 5 and 8 are the MIDP Canvas game action values UP, DOWN, LEFT, RIGHT and FIRE,
		// so game actions get names from the same table.
		keyNames.put(new Integer(1), "UP");
		keyNames.put(new Integer(6), "DOWN");
		keyNames.put(new Integer(2), "LEFT");
		keyNames.put(new Integer(5), "RIGHT");
		keyNames.put(new Integer(8), "FIRE");
		// 48 to 57, 42 and 35 are the MIDP KEY_NUM0 to KEY_NUM9, KEY_STAR and KEY_POUND codes.
		keyNames.put(new Integer(48), "0");
		keyNames.put(new Integer(49), "1");
		keyNames.put(new Integer(50), "2");
		keyNames.put(new Integer(51), "3");
		keyNames.put(new Integer(52), "4");
		keyNames.put(new Integer(53), "5");
		keyNames.put(new Integer(54), "6");
		keyNames.put(new Integer(55), "7");
		keyNames.put(new Integer(56), "8");
		keyNames.put(new Integer(57), "9");
		keyNames.put(new Integer(42), "*");
		keyNames.put(new Integer(35), "#");
	}

	public static void resetKeys() {
	}
}
