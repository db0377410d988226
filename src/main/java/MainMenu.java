/*
 * Runs a pinball game's menus, which are drawn on a canvas. Several MenuItem arrays act as pages,
 * and currentItems points at the one on screen. handleKey either moves selectedIndex or passes the
 * chosen row to handleAction. handleAction switches pages, changes settings held in KeyCodes'
 * static fields, or asks the AppContext to change state. Rebinding a key takes two steps: picking
 * a key row stores it in pendingItem, and the next key press is written into the matching KeyCodes
 * field instead of being used for navigation. paint pulls option and highscore labels from
 * KeyCodes and Highscores on every frame, then draws the current page over the background image.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenu {

	/**
	 * Action codes carried by each MenuItem and switched on in handleAction; they only need to be
	 * distinct, and 8 is not used.
	 */
	public static final int ACTION_START_GAME = 0;
	public static final int ACTION_OPTIONS = 1;
	public static final int ACTION_HINTS = 2;
	public static final int ACTION_HIGHSCORES = 3;
	public static final int ACTION_QUIT = 4;
	public static final int ACTION_KEY_CONFIG = 5;
	public static final int ACTION_TABLE_ANGLE = 6;
	public static final int ACTION_BALLS = 7;
	public static final int ACTION_SOUND = 9;
	public static final int ACTION_AUTOHIDE = 10;
	public static final int ACTION_MAIN_MENU = 11;
	public static final int ACTION_LEFT_FLIPPER = 12;
	public static final int ACTION_RIGHT_FLIPPER = 13;
	public static final int ACTION_KICK_LEFT = 14;
	public static final int ACTION_KICK_CENTER = 15;
	public static final int ACTION_KICK_RIGHT = 16;
	public static final int ACTION_START_PAUSE = 17;
	public static final int ACTION_MENU_KEY = 18;
	public static final int ACTION_EXIT_KEY = 19;
	public static final int ACTION_OPTIONS_MENU = 20;
	public static final int ACTION_HIGHSCORES_MENU = 21;
	public static final int ACTION_HINTS_MENU = 22;

	/**
	 * Index into currentItems; handleKey and setMenu move it onto selectable rows.
	 */
	int selectedIndex = 0;
	int menuWidth = 101 + 51;
	int menuPadding = 2;

	/**
	 * Non-null only while a key-config row waits for its new key; handleAction sets it and the
	 * next handleKey call consumes and clears it.
	 */
	MenuItem pendingItem;

	/**
	 * Field initialisers run in textual order, so menuWidth and menuPadding already hold their
	 * values when these items are built.
	 */
	MenuItem[] mainItems = {
		new MenuItem(menuWidth, menuPadding, "Start game", this, ACTION_START_GAME),
		new MenuItem(menuWidth, menuPadding, "Options", this, ACTION_OPTIONS),
		new MenuItem(menuWidth, menuPadding, "Hints", this, ACTION_HINTS),
		new MenuItem(menuWidth, menuPadding, "Highscore", this, ACTION_HIGHSCORES),
		new MenuItem(menuWidth, menuPadding, "Quit", this, ACTION_QUIT)
	};

	/**
	 * The value texts here are only initial; refreshLabels rewrites rows 1 to 4 on every paint, so
	 * those rows must keep their positions.
	 */
	MenuItem[] optionItems = {
		new MenuItem(menuWidth, menuPadding, "Key config", this, ACTION_KEY_CONFIG),
		new MenuItem(menuWidth, menuPadding, "Table angle", KeyCodes.tableAngle + "\u00B0", this, ACTION_TABLE_ANGLE),
		new MenuItem(menuWidth, menuPadding, "Balls", "" + KeyCodes.ballsPerGame, this, ACTION_BALLS),
		new MenuItem(menuWidth, menuPadding, "Sound", "" + (KeyCodes.soundEnabled ? "on" : "off"), this, ACTION_SOUND),
		new MenuItem(menuWidth, menuPadding, "Autohide display", "" + (KeyCodes.autohide ? "on" : "off"), this, ACTION_AUTOHIDE),
		new MenuItem(menuWidth, menuPadding, true),
		new MenuItem(menuWidth, menuPadding, "Main menu", this, ACTION_MAIN_MENU),
	};

	/**
	 * Each value shows the key currently bound to that action; handleKey replaces it after a
	 * rebind.
	 */
	MenuItem[] keyItems = {
		new MenuItem(menuWidth, menuPadding, true, "Left flipper", KeyCodes.keyName(KeyCodes.KEY_SOFT1), this, ACTION_LEFT_FLIPPER),
		new MenuItem(menuWidth, menuPadding, true, "Right flipper", KeyCodes.keyName(KeyCodes.KEY_SOFT2), this, ACTION_RIGHT_FLIPPER),
		new MenuItem(menuWidth, menuPadding, true, "Kick from left", KeyCodes.keyName(KeyCodes.KEY_1), this, ACTION_KICK_LEFT),
		new MenuItem(menuWidth, menuPadding, true, "Kick centered", KeyCodes.keyName(KeyCodes.KEY_UP), this, ACTION_KICK_CENTER),
		new MenuItem(menuWidth, menuPadding, true, "Kick from right", KeyCodes.keyName(KeyCodes.KEY_3), this, ACTION_KICK_RIGHT),
		new MenuItem(menuWidth, menuPadding, true, "Start/Pause", KeyCodes.keyName(KeyCodes.KEY_SOFT3), this, ACTION_START_PAUSE),
		new MenuItem(menuWidth, menuPadding, true, "Menu", KeyCodes.keyName(KeyCodes.KEY_STAR), this, ACTION_MENU_KEY),
		new MenuItem(menuWidth, menuPadding, true, "Exit", KeyCodes.keyName(KeyCodes.KEY_POUND), this, ACTION_EXIT_KEY),
		new MenuItem(menuWidth, menuPadding, "Options menu", this, ACTION_OPTIONS_MENU),
	};

	/**
	 * Rows 2 to 4 are filled by refreshLabels with the top three scores at fixed positions i + 2;
	 * if fewer than three scores exist, the remaining rows keep their earlier text.
	 */
	MenuItem[] scoreItems = {
		new MenuItem(menuWidth, menuPadding, false, "- Highscores -"),
		new MenuItem(menuWidth, menuPadding, false),
		new MenuItem(menuWidth, menuPadding, true, "", ""),
		new MenuItem(menuWidth, menuPadding, true, "", ""),
		new MenuItem(menuWidth, menuPadding, true, "", ""),
		new MenuItem(menuWidth, menuPadding, false),
		new MenuItem(menuWidth, menuPadding, "Main menu", this, ACTION_HIGHSCORES_MENU),
	};

	/**
	 * These rows use one pixel less padding than the other pages.
	 */
	MenuItem[] hintItems = {
		new MenuItem(menuWidth, menuPadding - 1, "\u2022 Shoot ramps multiple times"),
		new MenuItem(menuWidth, menuPadding - 1, "\u2022 Hit all letters to fill board"),
		new MenuItem(menuWidth, menuPadding - 1, "\u2022 Shoot curve to fill KICKER"),
		new MenuItem(menuWidth, menuPadding - 1, "\u2022 Light FLIP to fill HALFPIPE"),
		new MenuItem(menuWidth, menuPadding - 1, "\u2022 Do these fills to get specials"),
		new MenuItem(menuWidth, menuPadding - 1, "\u2022 Hit bumpers on B. MADNESS"),
		new MenuItem(menuWidth, menuPadding - 1, "\u2022 Shoot ramps on PIPE TRICKS"),
		new MenuItem(menuWidth, menuPadding - 1, "\u2022 Hit lit letters on D. VULTURES"),
		new MenuItem(menuWidth, menuPadding - 1, "Main menu", this, ACTION_HINTS_MENU),
	};

	/**
	 * The menu starts on the main page with the first row selected.
	 */
	MenuItem[] currentItems = mainItems;

	Pinball midlet;
	AppContext display;
	Image background;

	/**
	 * createImage's IOException is passed on, so no menu is built when the background cannot be
	 * loaded.
	 */
	public MainMenu(AppContext display, Pinball midlet) throws IOException {
		this.midlet = midlet;
		this.display = display;

		background = Image.createImage("/data/menu_background.png");
	}

	/**
	 * Key codes come from the canvas; a pending rebind takes priority over navigation.
	 */
	public void handleKey(int key) {

		// Any key code is accepted as the new binding, including the navigation codes.
		if(pendingItem != null) {
			// we're pending a keychange
			switch(pendingItem.action) {
				case ACTION_LEFT_FLIPPER:
					KeyCodes.KEY_SOFT1 = key; break;
				case ACTION_RIGHT_FLIPPER:
					KeyCodes.KEY_SOFT2 = key; break;
				case ACTION_KICK_LEFT:
					KeyCodes.KEY_1 = key; break;
				case ACTION_KICK_CENTER:
					KeyCodes.KEY_UP = key; break;
				case ACTION_KICK_RIGHT:
					KeyCodes.KEY_3 = key; break;
				case ACTION_START_PAUSE:
					KeyCodes.KEY_SOFT3 = key; break;
				case ACTION_MENU_KEY:
					KeyCodes.KEY_STAR = key; break;
				case ACTION_EXIT_KEY:
					KeyCodes.KEY_POUND = key; break;
			}

			// The row's value text is updated with the new key name, then the pending state ends
			// so the following keys navigate again.
			pendingItem.setValue(KeyCodes.keyName(key));
			pendingItem = null;
			display.repaint();

		} else {
			switch(key) {
				case -5: // SELECTED
					handleAction(currentItems[selectedIndex]);
					break;
				case -1: // UP
					// Moves up with wrap-around and skips rows that are not selectable; on the
					// main page, pressing up at row 0 lands on row 4 ("Quit"). Each page needs at
					// least one selectable row for this loop to end.
					do {
						selectedIndex--;
						if(selectedIndex < 0)
							selectedIndex = currentItems.length - 1;
					} while(!currentItems[selectedIndex].selectable);
					display.repaint();
					break;
				// Moves down, mirroring the case above, and wraps from the last row back to row 0.
				case -2:
					do {
						selectedIndex++;
						if(selectedIndex >= currentItems.length)
							selectedIndex = 0;
					} while(!currentItems[selectedIndex].selectable);
					display.repaint();
					break;
			}
		}
	}

	/**
	 * Key releases have no effect on the menu.
	 */
	public void keyReleased(int key) {

	}

	/**
	 * Copies the current settings and the top three highscores for those settings into the option
	 * and score rows.
	 */
	public void refreshLabels() {
		optionItems[1].setValue(KeyCodes.tableAngle + "\u00B0");
		optionItems[2].setValue("" + KeyCodes.ballsPerGame);

		optionItems[3].setValue("" + (KeyCodes.soundEnabled ? "on" : "off"));
		optionItems[4].setValue("" + (KeyCodes.autohide ? "on" : "off"));

		ObjectList highscores = Highscores.sortedScores();


		// Make sure not to go outside of menu
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		// For each shown score, characters are cut from the end of the "rank. name" text until the
		// score plus that text and padding on both sides fit in menuWidth; the score itself is
		// never shortened.
		for(int i = 0; i < 3 && i < highscores.size(); i++) {
			// while overflowing
			String value = Highscores.formatScore(((HighscoreEntry) highscores.get(i)).score);
			String text = (i + 1) + ". " + ((HighscoreEntry) highscores.get(i)).name;
			while(font.stringWidth(value + text) + menuPadding * 2 > menuWidth) {
				text = text.substring(0, text.length() - 1);
			}

			// The offset of 2 skips the title row and the blank row of scoreItems.
			scoreItems[i + 2].setValue(value);
			scoreItems[i + 2].setLabel(text );
		}
	}

	/**
	 * Draws the background, then every row of the current page, with the selected row marked.
	 */
	public void paint(Graphics g) {
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		// Rows are spaced two pixels further apart than the font height.
		int rowHeight = g.getFont().getHeight() + 2;
		// Centres the menu horizontally; on a 176-pixel-wide canvas, 88 - 76 - 1 gives a left edge
		// of 11.
		int menuLeft = (display.getWidth() >> 1) - (menuWidth >> 1) - 1;

		// Centres the page vertically around y = 118 using font height rather than rowHeight; with
		// 5 rows and a 12-pixel font, 118 - 30 - 6 gives a top of 82.
		int menuTop = 118 -
			((currentItems.length * g.getFont().getHeight()) >> 1) - (g.getFont().getHeight() >> 1 );

		// Labels are refreshed on every paint, so setting changes made in handleAction appear
		// without extra bookkeeping.
		refreshLabels();

		for(int i = 0; i < currentItems.length; i++) {
			currentItems[i].paint(g, menuLeft, menuTop + i * rowHeight, i == selectedIndex);
		}
	}

	/**
	 * Opens a page with its first selectable row highlighted.
	 */
	public void setMenu(MenuItem[] menu) {
		// select the first selectable item
		int newIndex;
		for(newIndex = 0; newIndex < menu.length && !menu[newIndex].selectable; newIndex++) {}

		setMenuAt(menu, newIndex);
	}

	/**
	 * The index is not checked for selectability; callers pass a row known to be selectable.
	 */
	public void setMenuAt(MenuItem[] menu, int index) {
		currentItems = menu;
		selectedIndex = index;
	}

	/**
	 * Carries out a row's action and always repaints afterwards.
	 */
	public void handleAction(MenuItem item) {

		switch(item.action) {
			case ACTION_START_GAME:
				display.setState(AppContext.STATE_TABLE); break;
			case ACTION_OPTIONS:
				setMenu(optionItems); break;
			case ACTION_OPTIONS_MENU:
				setMenu(optionItems); break;
			case ACTION_HINTS:
				setMenu(hintItems); break;
			case ACTION_HIGHSCORES:
				setMenu(scoreItems); break;
			case ACTION_QUIT:
				display.setState(AppContext.STATE_QUIT); break;
			case ACTION_KEY_CONFIG:
				setMenu(keyItems); break;
			case ACTION_TABLE_ANGLE:
				// Cycles the table angle: finds the current value in TABLE_ANGLES and takes the next
				// one, wrapping to the start. With three entries and the current value at index 2,
				// index becomes 3 and wraps to 0. A value not found in the set also ends at 0.
				int index = 0;
				for(index = 0; index < KeyCodes.TABLE_ANGLES.length && KeyCodes.TABLE_ANGLES[index] != KeyCodes.tableAngle; index++) {}

				index++;
				if(index >= KeyCodes.TABLE_ANGLES.length)
					index = 0;

				KeyCodes.tableAngle = KeyCodes.TABLE_ANGLES[index];

				break;
			case ACTION_BALLS:
				// Cycles the ball count through BALL_COUNTS the same way as the table angle above.
				int number = 0;
				for(number = 0; number < KeyCodes.BALL_COUNTS.length && KeyCodes.BALL_COUNTS[number] != KeyCodes.ballsPerGame; number++) {}

				number++;
				if(number >= KeyCodes.BALL_COUNTS.length)
					number = 0;

				KeyCodes.ballsPerGame = KeyCodes.BALL_COUNTS[number];

				optionItems[2].setValue("" + KeyCodes.ballsPerGame);
				
				break;
			case ACTION_SOUND:
				// The on/off text updates on the next paint through refreshLabels.
				KeyCodes.soundEnabled = !KeyCodes.soundEnabled;
				break;
			case ACTION_AUTOHIDE:
				KeyCodes.autohide = !KeyCodes.autohide;
				break;
			// Only marks the row; the binding itself happens in handleKey on the next key press.
			case ACTION_LEFT_FLIPPER:
			case ACTION_RIGHT_FLIPPER:
			case ACTION_KICK_LEFT:
			case ACTION_KICK_CENTER:
			case ACTION_KICK_RIGHT:
			case ACTION_START_PAUSE:
			case ACTION_MENU_KEY:
			case ACTION_EXIT_KEY:
				pendingItem = item;
				break;
			// back to the main menu, with the entry that led here selected
			case ACTION_MAIN_MENU:
				// The indexes passed here must match the positions of the Options, Highscore and
				// Hints rows in mainItems.
				setMenuAt(mainItems, 1);
				break;
			case ACTION_HIGHSCORES_MENU:
				setMenuAt(mainItems, 3);
				break;
			case ACTION_HINTS_MENU:
				setMenuAt(mainItems, 2);
				break;
		}

		display.repaint();
	}


}
