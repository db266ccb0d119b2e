import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// The media API player, which loadSounds looks up by this name: it plays sound 0, the title tune.
public class MidiSoundPlayer extends SoundPlayer {

	public Player player;

	public void play(int sound, int volume, int loops, int priority) {
		if (!enabled || sound != 0) return;
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream("/title.mid"), "audio/midi");
			player.realize();
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null) control.setLevel(volume);
			player.setLoopCount(loops);
			player.start();
		} catch (Exception e) {
		}
	}

	public void stop(int sound, int channel) {
		try {
			if (player != null) player.close();
		} catch (Exception e) {
		}
		player = null;
	}
}
