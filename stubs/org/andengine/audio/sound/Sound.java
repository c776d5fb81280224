/* Stand-in for AndEngine's Sound: a short effect; nothing is heard here. */
package org.andengine.audio.sound;

public class Sound {
	private boolean mPlaying;

	public void play() {
		this.mPlaying = true;
	}

	public void stop() {
		this.mPlaying = false;
	}
}
