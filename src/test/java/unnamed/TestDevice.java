package unnamed;

import static org.junit.Assert.assertTrue;

import com.superscape.aliboxing3d.App;

import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// MicroEmulator's headless device (lcdui and an in-memory RMS) for a test JVM: bare, or running
// the game; keys and frames as the device and App's loop give them.
public final class TestDevice {
	private static boolean ready, started;

	public static synchronized void init() {
		if (ready) return;
		Headless.main(new String[0]);
		ready = true;
	}

	// Starts the game, or starts it again as the host's launcher does once it has ended, and
	// waits until its hub takes keys: from its second frame in state 5 for the pause key, and once
	// it has turned to the station (500 ms) for the others.
	public static synchronized TrainingScreen startGame() throws Exception {
		if (!started) Headless.main(new String[] {"--appclassloader", "system", App.class.getName()});
		else if (!(MIDletBridge.getCurrentMIDlet() instanceof App)) ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		ready = started = true;
		waitFor("the hub", () -> App.current instanceof TrainingScreen && ((TrainingScreen) App.current).state == 5 && App.current.isShown());
		TrainingScreen hub = (TrainingScreen) App.current;
		waitFor("the hub turned to its station", () -> hub.transitionTime >= 500);
		return hub;
	}

	public static void waitFor(String what, BooleanSupplier done) throws Exception {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++)
			Thread.sleep(25);
		assertTrue(what, done.getAsBoolean());
	}

	// A key pressed and released on the device's display, for the shown screen.
	public static void press(int keyCode) {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(keyCode);
		display.keyReleased(keyCode);
	}

	// ms of 40 ms frames of a screen that App's loop does not run.
	public static void frames(BaseLayer screen, int ms) {
		for (int t = 0; t < ms; t += 40)
			App.frame(screen, 40);
	}
}
