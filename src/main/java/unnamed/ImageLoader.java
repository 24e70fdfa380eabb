package unnamed;

import com.superscape.aliboxing3d.App;

import java.io.IOException;

import javax.microedition.lcdui.Image;

// Images by id from the resources /i<id>.png, loaded a group at a time into a cache.
public final class ImageLoader {

	// Each group's ids as pairs of first and last id.
	private static final byte[][] GROUPS = new byte[16][];

	static {
		GROUPS[1] = new byte[] {0, 29, 31, 32};		// the fight
		GROUPS[5] = new byte[] {32, 32, 42, 47};	// the hub
		GROUPS[6] = new byte[] {8, 8, 19, 19, 51, 56};	// the bag games
		GROUPS[12] = new byte[] {35, 38};		// the champion
		GROUPS[13] = new byte[] {39, 39};		// a win
		GROUPS[14] = new byte[] {41, 41};		// a loss
		GROUPS[15] = new byte[] {40, 40};		// a draw
	}

	private static final Image[] cache = new Image[57];

	private ImageLoader() {
	}

	public static void loadGroup(byte g) {
		byte[] ranges = GROUPS[g];
		for (int i = 0; i < ranges.length; i += 2) {
			for (int id = ranges[i]; id <= ranges[i + 1]; id++) {
				if (cache[id] != null) continue;
				try {
					cache[id] = Image.createImage("/i" + id + ".png");
				} catch (IOException e) {
					App.logError("ImageLoader " + id, e);
				}
			}
		}
	}

	// null when the id is not loaded.
	public static Image getImage(byte id) {
		return cache[id];
	}

	// Images already handed out stay usable.
	public static void unloadAll() {
		for (int i = 0; i < cache.length; i++)
			cache[i] = null;
	}
}
