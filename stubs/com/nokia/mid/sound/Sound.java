/*
 * Stand-in for the phone's own Nokia UI API class com.nokia.mid.sound.Sound, which no served
 * library holds. It keeps only the members the game calls and plays nothing: there is no sound
 * device here.
 */
package com.nokia.mid.sound;

public class Sound {

	public Sound(byte[] data, int type) {
	}

	public void play(int loops) {
	}

	public void stop() {
	}
}
