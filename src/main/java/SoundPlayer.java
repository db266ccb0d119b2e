/**
 * The sound player for phones without javax.microedition.media. Such a phone has nothing here to
 * play the title tune with, so this player keeps only the on/off switch; MidiSoundPlayer plays the
 * tune where the phone has the media API.
 */
public class SoundPlayer {

	public boolean enabled = true;

	public void init() {
	}

	public void play(int sound, int volume, int loops, int priority) {
	}

	public void stop(int sound, int channel) {
	}
}
