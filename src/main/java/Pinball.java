/*
 * The MIDlet: the program's start. startApp creates the AppContext once and shows it; the
 * AppContext loads the table and the menu and ends the MIDlet when the player quits.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Pinball extends MIDlet {
	AppContext context;

	protected void startApp() {
		if (context == null) {
			context = new AppContext(this);
		}
		Display.getDisplay(this).setCurrent(context);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
