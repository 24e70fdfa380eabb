package unnamed;

import static org.junit.Assert.*;

import com.superscape.aliboxing3d.App;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

// The MIDlet started headless reaches the hub, and the hub's pause screen goes back to it.
public class AppTest {
	private static void waitFor(String what, boolean[] done, Runnable check) throws Exception {
		for (int i = 0; i < 200 && !done[0]; i++) {
			check.run();
			Thread.sleep(25);
		}
		assertTrue(what, done[0]);
	}

	@Test
	public void startsAtTheHubAndPausesAndResumes() throws Exception {
		org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", App.class.getName()});
		final boolean[] done = new boolean[1];
		waitFor("hub shown and faded in", done, new Runnable() {
			public void run() {
				done[0] = App.current instanceof TrainingScreen && ((TrainingScreen) App.current).state == 5 && App.current.isShown();
			}
		});
		final TrainingScreen hub = (TrainingScreen) App.current;
		// The hub takes the pause key from its next frame in state 5 on.
		final int shownAt = hub.now;
		done[0] = false;
		waitFor("a frame at the hub", done, new Runnable() {
			public void run() {
				done[0] = hub.now > shownAt;
			}
		});
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();

		display.keyPressed(-7);
		done[0] = false;
		waitFor("pause screen shown", done, new Runnable() {
			public void run() {
				done[0] = App.current != hub && App.current.isShown() && !hub.isShown();
			}
		});
		final int frozenAt = hub.now;
		Thread.sleep(200);
		assertEquals("no frames while hidden", frozenAt, hub.now);

		display.keyPressed(-6);
		done[0] = false;
		waitFor("hub back", done, new Runnable() {
			public void run() {
				done[0] = App.current == hub && hub.isShown() && hub.now > frozenAt;
			}
		});
		assertEquals(5, hub.state);
	}
}
