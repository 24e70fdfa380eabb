package com.superscape.aliboxing3d;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.BaseLayer;
import unnamed.Fonts;
import unnamed.GameState;
import unnamed.Popup;
import unnamed.SceneLayer;
import unnamed.Strings;
import unnamed.TextRenderer;
import unnamed.TrainingScreen;

// The MIDlet: loads the career, runs the frame loop for the shown screen and switches screens.
public final class App extends MIDlet implements Runnable {
	private static App instance;
	// The shown screen, and the one that the pause screen goes back to.
	public static BaseLayer current;
	private static BaseLayer pausedScreen;

	private boolean active;
	private boolean destroyed;
	private Thread loop;
	private static int clock;
	private static final int[] keys = new int[8];

	protected void startApp() {
		instance = this;
		if (current == null) {
			GameState.load((byte) 0);
			setScreen((byte) 14, true);
		} else {
			// The display still holds the screen: setting it again would hide it at once.
			synchronized (BaseLayer.LOCK) {
				current.onResume();
			}
		}
		active = true;
		if (loop == null) {
			loop = new Thread(this);
			loop.start();
		}
	}

	protected void pauseApp() {
		active = false;
		synchronized (BaseLayer.LOCK) {
			if (current != null) current.onPause();
		}
	}

	protected void destroyApp(boolean unconditional) {
		destroyed = true;
		// The host may start the program again in this VM: it then begins with the saved career.
		current = null;
	}

	// About 25 frames a second for the shown screen; none while paused or hidden.
	public void run() {
		long last = 0;
		BaseLayer previous = null;
		while (!destroyed) {
			long start = System.currentTimeMillis();
			BaseLayer screen = current;
			if (!active || screen == null || !screen.isShown()) {
				last = 0;
			} else {
				// A new screen, or the first frame after a pause, starts with no time passed.
				frame(screen, (last == 0 || screen != previous) ? 0 : (int) (start - last));
				last = start;
				previous = screen;
				screen.repaint();
				screen.serviceRepaints();
			}
			long rest = 40 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 0 ? rest : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	// One frame of the screen, delta ms after its last: the clock, update(), then onKeyFlag for
	// each key released since.
	public static void frame(BaseLayer screen, int delta) {
		synchronized (BaseLayer.LOCK) {
			screen.frameDelta = delta;
			clock += delta;
			screen.now = clock;
			int count = screen.releasedCount;
			System.arraycopy(screen.releasedKeys, 0, keys, 0, count);
			screen.releasedCount = 0;
			try {
				screen.update();
				for (int i = 0; i < count; i++) screen.onKeyFlag(keys[i]);
			} catch (Throwable t) {
				logError("App.frame", t);
			}
		}
	}

	private static void show(BaseLayer screen) {
		current = screen;
		Display.getDisplay(instance).setCurrent(screen);
	}

	// 1 the fight, 14 the hub (a career past its fourth title starts anew), 13 leaves the program.
	public static void setScreen(byte id, boolean flag) {
		switch (id) {
		case 1:
			show(new SceneLayer());
			break;
		case 14:
			if (GameState.level > 3) {
				GameState.newCareer();
				GameState.save((byte) 0);
			}
			show(new TrainingScreen());
			break;
		case 13:
			instance.destroyApp(true);
			instance.notifyDestroyed();
			break;
		default:
			break;
		}
	}

	// 9 (the hub) and 10 (the fight) show the pause screen, which goes back to the paused screen.
	public static void showScreen(byte id) {
		pausedScreen = current;
		show(new PauseScreen());
	}

	public static void logError(String where, Throwable t) {
		System.err.println(where);
		t.printStackTrace();
	}

	static final class PauseScreen extends BaseLayer {
		private final Popup popup = new Popup(0, 0, 168, 0, Strings.texts[22], Fonts.popupFont, 0xffffff);

		PauseScreen() {
			popup.setPosition(4, (220 - popup.height) / 2);
		}

		public void update() {
		}

		public boolean handleKey(int key) {
			if (key != 7 && key != 5) return false;
			show(pausedScreen);
			return true;
		}

		public void paint(Graphics g) {
			g.setColor(0);
			g.fillRect(0, 0, 176, 220);
			TextRenderer.drawPopup(g, popup);
			TextRenderer.drawSoftKeys(g, Strings.texts[49], null);
		}
	}
}
