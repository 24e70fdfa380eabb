/*
 * Checks M3gModel's clip timing: play starts clip i at a given time, looping or held, and update
 * turns the time since then into frameTime within that clip's range.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// The clip rules, on an M3gModel with the fight's sweat and flash clips.
public class ModelTest {

	private static M3gModel model() {
		M3gModel m = new M3gModel("/sweat0.m3g", null);
		// Each row is {speed in percent, start, end}. Clip 1 at speed 60 over 0..460 lasts 460 *
		// 100 / 60 = 766 ms; at 1000 ms it reaches frame 600, which wraps to 140.
		m.setPoints(new float[][] {{100, 100, 600}, {60, 0, 460}});
		return m;
	}

	@Test
	public void loopingClipWrapsWithinItsRange() {
		M3gModel m = model();
		m.play(0, 1000, true);
		m.update(1300);
		assertEquals(400, m.frameTime);
		m.update(1700);
		assertEquals(300, m.frameTime);
	}

	@Test
	public void heldClipStopsAtItsEnd() {
		M3gModel m = model();
		m.play(0, 1000, false);
		m.update(1300);
		assertEquals(400, m.frameTime);
		m.update(1700);
		assertEquals(600, m.frameTime);
	}

	@Test
	public void speedScalesFrameTimeAndDuration() {
		M3gModel m = model();
		m.play(1, 0, true);
		assertEquals(766, m.getDuration());
		m.update(500);
		assertEquals(300, m.frameTime);
		m.update(1000);
		assertEquals(140, m.frameTime);
	}

	@Test
	public void minusOneStopsWhereItIs() {
		M3gModel m = model();
		m.play(0, 0, true);
		m.update(300);
		m.play(-1, 300, false);
		m.update(900);
		assertEquals(400, m.frameTime);
		assertEquals(0, m.getDuration());
	}
}
