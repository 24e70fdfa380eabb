package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.Consumer;
import java.util.function.ToIntFunction;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

// The hub: turning between the stations, their messages, the two bag games and their pause,
// through TrainingScreen's frames and keys.
public class TrainingScreenTest {

	// The hub of the career set up in GameState, turned to sparring.
	private static TrainingScreen hub() {
		TestDevice.init();
		TrainingScreen s = new TrainingScreen();
		s.random = new Random(7);
		TestDevice.frames(s, 1200);
		return s;
	}

	// A raw key pressed and released, then ms of frames.
	private static void press(TrainingScreen s, int key, int ms) {
		s.keyPressed(key);
		s.keyReleased(key);
		TestDevice.frames(s, ms);
	}

	private static Object get(TrainingScreen s, String name) {
		try {
			Field f = TrainingScreen.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(s);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	// The pixels at x, y, w, h of what p draws on a black screen.
	private static int[] seen(Consumer<Graphics> p, int x, int y, int w, int h) {
		Image image = Image.createImage(176, 220);
		Graphics g = image.getGraphics();
		g.fillRect(0, 0, 176, 220);
		p.accept(g);
		int[] px = new int[w * h];
		image.getRGB(px, 0, w, x, y, w, h);
		return px;
	}

	// The status line under the station's name shows text.
	private static void assertStatus(TrainingScreen s, String text) {
		Image t = TextRenderer.renderText(text, 0x8284);
		FadeOverlay o = new FadeOverlay(t, (176 - t.getWidth()) / 2, 133);
		o.alpha = 255;
		assertArrayEquals(text, seen(o::paint, 0, 133, 176, 20), seen(s::paint, 0, 133, 176, 20));
	}

	// The popup in the middle of the screen shows text.
	private static void assertPopup(TrainingScreen s, String text) {
		Popup p = new Popup(0, 0, 168, 0, text, Fonts.popupFont, 0xffffff);
		p.setPosition(4, (220 - p.height) / 2);
		assertArrayEquals(text, seen(g -> TextRenderer.drawPopup(g, p), 4, p.y, 168, p.height), seen(s::paint, 4, p.y, 168, p.height));
	}

	// Sparring open, the title fight locked (no wins yet), the heavy bag maxed, the speed bag used.
	private static TrainingScreen usedHub() {
		GameState.newCareer();
		GameState.firstTrainingOpen = GameState.secondTrainingOpen = false;
		GameState.firstStat = GameState.secondStat = 20;
		return hub();
	}

	@Test
	public void leftAndRightTurnThroughTheStationsAndTheirStatus() {
		TrainingScreen s = usedHub();
		String[] status = {Strings.texts[17], Strings.texts[16] + " 1", Strings.texts[18], Strings.texts[15]};
		assertStatus(s, status[0]);
		for (int i = 1; i <= 8; i++) {
			press(s, i <= 4 ? -4 : -3, 600);
			int at = (i <= 4 ? i : 12 - i) % 4 + 1;
			assertEquals(at, GameState.location);
			assertStatus(s, status[at - 1]);
		}
	}

	@Test
	public void fireAtAShutStationShowsWhyUntilClosed() {
		TrainingScreen s = usedHub();
		// At the title fight, the heavy bag and the speed bag; RIGHT is ignored under a message.
		int[] message = {1, 2, 0};
		for (int k = 0; k < 3; k++) {
			press(s, -4, 600);
			assertEquals(k + 2, GameState.location);
			press(s, -5, 80);
			assertEquals(8, s.state);
			assertPopup(s, Strings.texts[19 + message[k]]);
			press(s, -4, 600);
			press(s, k == 1 ? -6 : -5, 80);
			assertNull(s.messagePopup);
		}
		press(s, -4, 600);
		assertEquals(1, GameState.location);
	}

	// Goes in with FIRE and plays the game through its result: each lit spot i (lit(s), -1 none)
	// is answered with keys[i] or, by turns, keys[i + n], every fourth with a wrong key.
	// Returns the targets lit.
	private static int play(TrainingScreen s, ToIntFunction<TrainingScreen> lit, int n, int... keys) {
		press(s, -5, 0);
		int targets = 0;
		for (int t = 0; t < 20000; t += 40) {
			TestDevice.frames(s, 40);
			int i = lit.applyAsInt(s);
			if (i < 0) continue;
			targets++;
			press(s, targets % 4 == 0 ? keys[(i + 1) % n] : keys[i + targets % 2 * (keys.length - n)], 0);
		}
		return targets;
	}

	@Test
	public void heavyBagGameRaisesPowerAndToughnessAndShowsTheScore() throws Exception {
		GameState.newCareer();
		GameState.firstTutorialSeen = true;
		GameState.firstStat = 17;
		TrainingScreen s = hub();
		press(s, -4, 600);
		press(s, -4, 600);
		// Spots 0-2 left top to bottom, 3-5 right.
		assertEquals(16, play(s, x -> {
			DigitSprite b = (DigitSprite) get(x, "heavyBagBar");
			return !(Boolean) get(x, "targetVisible") ? -1 : (b.x < 88 ? 0 : 3) + (b.y < 110 - b.height ? 0 : b.y > 110 ? 2 : 1);
		}, 6, 49, 52, 55, 51, 54, 57));

		// The result: the score's digits (strip 53, one colour a frame) read 12 after "Score".
		Image strip = Image.createImage("/i53.png");
		int[] colours = new int[12], row = new int[176];
		for (int d = 0; d < 12; d++)
			strip.getRGB(colours, d, 1, 5, d * 14 + 7, 1, 1);
		Image screen = Image.createImage(176, 220);
		s.paint(screen.getGraphics());
		screen.getRGB(row, 0, 176, 0, 153, 176, 1);
		int end = 44 + Fonts.labelFont.stringWidth(Strings.texts[27]) + 1, first = -1;
		String digits = "";
		for (int x = 0; x < 176; x++) {
			int d = 11;
			while (d >= 0 && colours[d] != row[x]) d--;
			if (d < 0 || digits.endsWith("" + d)) continue;
			digits += d;
			if (first < 0) first = x;
		}
		assertEquals("12", digits);
		assertTrue("after the label's end " + end + ": " + first, first > end && first <= end + 8);

		press(s, -5, 600);
		assertStatus(s, Strings.texts[15]);
		assertTrue(GameState.load((byte) 0));
		assertEquals(20, GameState.firstStat);
		assertEquals(16, GameState.secondStat);
		assertFalse(GameState.firstTrainingOpen);
	}

	@Test
	public void speedBagGameRaisesStaminaAndRecovery() {
		GameState.newCareer();
		GameState.secondTutorialSeen = true;
		GameState.thirdStat = 17;
		TrainingScreen s = hub();
		press(s, -3, 600);
		// Marks 0-2 left, middle, right: arrows, and by turns 4, 2, 6.
		assertEquals(16, play(s, x -> (Integer) get(x, "phase") == 0 ? (Byte) get(x, "highlightIndex") : -1, 3, -3, -1, -4, 52, 50, 54));
		press(s, -5, 600);
		assertStatus(s, Strings.texts[15]);
		assertTrue(GameState.load((byte) 0));
		assertEquals(20, GameState.thirdStat);
		assertEquals(16, GameState.fourthStat);
		assertFalse(GameState.secondTrainingOpen);
	}

	@Test
	public void rightSoftKeyPausesTheBagClock() {
		GameState.newCareer();
		GameState.firstTutorialSeen = true;
		TrainingScreen s = hub();
		press(s, -4, 600);
		press(s, -4, 600);
		press(s, -5, 1800);
		int timer = (Integer) get(s, "timer");
		press(s, -7, 1000);
		assertEquals(9, s.state);
		assertPopup(s, Strings.texts[22]);
		assertEquals(timer, get(s, "timer"));
		press(s, -6, 40);
		assertEquals(2, s.state);
		assertEquals(timer - 40, get(s, "timer"));
	}
}
