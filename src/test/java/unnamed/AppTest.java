package unnamed;

import static org.junit.Assert.*;

import com.superscape.aliboxing3d.App;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

// The MIDlet started headless: the hub's pause screen goes back to it; the left soft key ends it,
// and a new start shows the saved career.
public class AppTest {

	@Test
	public void startsAtTheHubAndPausesAndResumes() throws Exception {
		final TrainingScreen hub = TestDevice.startGame();
		TestDevice.press(-7);
		TestDevice.waitFor("pause screen shown", () -> App.current != hub && App.current.isShown() && !hub.isShown());
		final int frozenAt = hub.now;
		Thread.sleep(200);
		assertEquals("no frames while hidden", frozenAt, hub.now);

		TestDevice.press(-6);
		TestDevice.waitFor("hub back", () -> App.current == hub && hub.isShown() && hub.now > frozenAt);
		assertEquals(5, hub.state);
	}

	private static void leave() throws Exception {
		TestDevice.press(-6);
		// MicroEmulator's launcher takes over; a start before it shows its list can lose the new
		// MIDlet's display to it.
		TestDevice.waitFor("the launcher shown", () -> {
			MIDlet current = MIDletBridge.getCurrentMIDlet();
			DisplayAccess display = current instanceof Launcher ? MIDletBridge.getMIDletAccess(current).getDisplayAccess() : null;
			return display != null && display.getCurrent() != null;
		});
	}

	@Test
	public void leftSoftKeyAtTheHubEndsTheMidlet() throws Exception {
		TestDevice.startGame();
		leave();
	}

	@Test
	public void aRestartShowsTheSavedCareer() throws Exception {
		TestDevice.startGame();
		// Saved as the hub saves after a heavy bag game: at its station, closed until the next fight.
		GameState.newCareer();
		GameState.location = GameState.previousLocation = 3;
		GameState.firstTrainingOpen = false;
		GameState.firstStat = 14;
		GameState.save((byte) 0);
		leave();
		GameState.newCareer();
		TrainingScreen hub = TestDevice.startGame();
		assertEquals(3, GameState.location);
		assertEquals(14, GameState.firstStat);
		assertFalse(GameState.firstTrainingOpen);
		java.lang.reflect.Field status = TrainingScreen.class.getDeclaredField("currentStatus");
		java.lang.reflect.Field closed = TrainingScreen.class.getDeclaredField("centerLabel");
		status.setAccessible(true);
		closed.setAccessible(true);
		assertSame(closed.get(hub), status.get(hub));
	}
}
