package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Base of the game's full-screen canvases. App's frame loop sets the clock and calls update();
// keys arrive mapped to the numbers that the screens read (see keyPressed).
public abstract class BaseLayer extends Canvas {
	// App's frame loop and the key events take turns on this lock.
	public static final Object LOCK = new Object();

	public final ViewCamera camera = new ViewCamera();
	// The game clock in ms, and the ms since the last frame.
	public int now;
	public int frameDelta;
	public Font defaultFont;
	// Raw codes of the keys released since the last frame, for App's onKeyFlag calls.
	public int[] releasedKeys = new int[8];
	public int releasedCount;

	public BaseLayer() {
		setFullScreenMode(true);
	}

	public abstract void update();

	public boolean handleKey(int key) {
		return false;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onKeyReleased(int keyCode) {
	}

	public void onKeyFlag(int keyCode) {
	}

	public void drawModels(Graphics g, Model[] models) {
		for (int i = 0; i < models.length; i++) {
			if (models[i] != null && models[i].visible) models[i].draw(g);
		}
	}

	protected void showNotify() {
		synchronized (LOCK) {
			onResume();
		}
	}

	protected void hideNotify() {
		synchronized (LOCK) {
			onPause();
		}
	}

	// Raw MIDP key codes to the screens' numbers: 1 up, 2 down, 3 left, 4 right, 5 fire, 6 key 5,
	// 7 left soft, 8 right soft, 9 key 1, 10 key 3, 11 key 7, 12 key 9.
	protected void keyPressed(int keyCode) {
		int key;
		switch (keyCode) {
		case -1: case KEY_NUM2: key = 1; break;
		case -2: case KEY_NUM8: key = 2; break;
		case -3: case KEY_NUM4: key = 3; break;
		case -4: case KEY_NUM6: key = 4; break;
		case -5: key = 5; break;
		case KEY_NUM5: key = 6; break;
		case -6: key = 7; break;
		case -7: key = 8; break;
		case KEY_NUM1: key = 9; break;
		case KEY_NUM3: key = 10; break;
		case KEY_NUM7: key = 11; break;
		case KEY_NUM9: key = 12; break;
		default: return;
		}
		synchronized (LOCK) {
			handleKey(key);
		}
	}

	protected void keyReleased(int keyCode) {
		synchronized (LOCK) {
			onKeyReleased(keyCode);
			if (releasedCount < releasedKeys.length) releasedKeys[releasedCount++] = keyCode;
		}
	}
}
