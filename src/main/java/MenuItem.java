/*
 * One row of a MainMenu page, `width` pixels wide: a label at the left and an optional value at
 * the right, both inset by the padding, on a bar when the row is selected. Rows built with a menu
 * and an action are selectable; other rows carry NO_ACTION, which MainMenu.handleAction ignores.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuItem {
	static final int NO_ACTION = -1;
	static final int TEXT_COLOR = 0xFFFFFF;
	static final int SELECTED_COLOR = 0xFFAA00;

	int width;
	int padding;
	String label;
	String value;
	int action = NO_ACTION;
	boolean selectable;

	public MenuItem(int width, int padding, boolean selectable) {
		this(width, padding, selectable, "", "");
	}

	public MenuItem(int width, int padding, String label) {
		this(width, padding, false, label, "");
	}

	public MenuItem(int width, int padding, boolean selectable, String label) {
		this(width, padding, selectable, label, "");
	}

	public MenuItem(int width, int padding, boolean selectable, String label, String value) {
		this.width = width;
		this.padding = padding;
		this.selectable = selectable;
		this.label = label;
		this.value = value;
	}

	public MenuItem(int width, int padding, String label, MainMenu menu, int action) {
		this(width, padding, true, label, "", menu, action);
	}

	public MenuItem(int width, int padding, String label, String value, MainMenu menu, int action) {
		this(width, padding, true, label, value, menu, action);
	}

	public MenuItem(int width, int padding, boolean selectable, String label, String value, MainMenu menu, int action) {
		this(width, padding, selectable, label, value);
		this.action = action;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void paint(Graphics g, int x, int y, boolean selected) {
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		g.setFont(font);
		if (selected) {
			g.setColor(SELECTED_COLOR);
			g.fillRect(x, y, width, font.getHeight() + 2);
		}
		g.setColor(selected ? 0 : TEXT_COLOR);
		g.drawString(label, x + padding, y + 1, Graphics.TOP | Graphics.LEFT);
		// A key without a name in KeyCodes has a null value and shows none.
		if (value != null) {
			g.drawString(value, x + width - padding - font.stringWidth(value), y + 1, Graphics.TOP | Graphics.LEFT);
		}
	}
}
