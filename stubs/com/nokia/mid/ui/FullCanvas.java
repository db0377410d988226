/*
 * Stand-in for the phone's own Nokia UI API class com.nokia.mid.ui.FullCanvas, which no served
 * library holds: a Canvas that takes the whole screen, done here with MIDP 2's full screen mode.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
