package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// Sounds by id from the resources /s<id>.mid as media Players, and one looping tune beside them.
// Any failure of the media system leaves the game silent.
public final class SoundPlayer {

	private static final Player[] players = new Player[13];
	private static Player music;

	private SoundPlayer() {
	}

	// Loads (prefetches) these sounds.
	public static void playSequence(byte[] ids) {
		for (int i = 0; i < ids.length; i++)
			load(ids[i]);
	}

	// Starts the sound from the beginning, loading it first if needed.
	public static void playCue(byte id) {
		Player p = load(id);
		if (p == null) return;
		try {
			p.stop();
			p.setMediaTime(0);
			p.start();
		} catch (Exception e) {
		}
	}

	public static void stopCue(byte id) {
		if (players[id] == null) return;
		try {
			players[id].stop();
		} catch (Exception e) {
		}
	}

	// Stops and closes the loaded sounds; the tune plays on.
	public static void stopAll() {
		for (int i = 0; i < players.length; i++) {
			if (players[i] == null) continue;
			try {
				players[i].close();
			} catch (Exception e) {
			}
			players[i] = null;
		}
	}

	// Loops the tune, replacing any previous one.
	public static void playMusic(byte id) {
		if (music != null) {
			try {
				music.close();
			} catch (Exception e) {
			}
		}
		music = open(id);
		if (music == null) return;
		try {
			music.setLoopCount(-1);
			music.start();
		} catch (Exception e) {
		}
	}

	private static Player load(int id) {
		if (players[id] == null) players[id] = open(id);
		return players[id];
	}

	// A prefetched player, or null.
	private static Player open(int id) {
		try {
			InputStream in = SoundPlayer.class.getResourceAsStream("/s" + id + ".mid");
			Player p = Manager.createPlayer(in, "audio/midi");
			p.prefetch();
			return p;
		} catch (Exception e) {
			return null;
		}
	}
}
