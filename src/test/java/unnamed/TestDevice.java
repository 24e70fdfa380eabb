package unnamed;

// Sets up MicroEmulator's headless device (lcdui and an in-memory RMS) once for a test JVM.
public final class TestDevice {
	private static boolean ready;

	public static synchronized void init() {
		if (ready) return;
		org.microemu.app.Headless.main(new String[0]);
		ready = true;
	}
}
