/*
 * Each test builds popups, a digit sprite or image groups directly on the device that init
 * prepares once. Results are checked through heights, and through single pixels read back from
 * drawn images.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// The 2D rules that can break: popup wrapping and height, strip frames, image groups.
public class Draw2DTest {

	@BeforeClass
	public static void init() {
		TestDevice.init();
	}

	@Test
	public void popupWrapsAtWordsAndLineBreaks() {
		Font f = Fonts.popupFont;
		// Two pixels wider than "aaa bbb", so that pair fits on one line, "ccc" wraps and the
		// break puts "ddd" on a third.
		int w = f.stringWidth("aaa bbb") + 2;
		// "aaa bbb" / "ccc" / "ddd"
		assertEquals(3 * f.getHeight(), new Popup(0, 0, w, 0, "aaa bbb ccc\nddd", f, 0).height);
		// A word wider than the box is cut.
		assertEquals(2 * f.getHeight(), new Popup(0, 0, f.stringWidth("aaaa") + 2, 0, "aaaaaaaa", f, 0).height);
		// A height of 40 given to the constructor is kept in place of the wrapped one.
		assertEquals(40, new Popup(0, 0, w, 40, "aaa bbb ccc\nddd", f, 0).height);
	}

	@Test
	public void stripDrawsOnlyTheChosenFrame() {
		// Three 4x10 frames coloured 1, 2 and 3.
		int[] strip = new int[4 * 30];
		for (int i = 0; i < strip.length; i++)
			strip[i] = 0xff000000 | (i / 40 + 1);
		DigitSprite sprite = new DigitSprite(Image.createRGBImage(strip, 4, 30, false), 0, 10, 3);
		assertEquals(10, sprite.height);
		assertEquals(2, sprite.advance);

		Image out = Image.createImage(4, 30);
		sprite.digit = 1;
		sprite.draw(out.getGraphics());
		// A new mutable image is white, so rows 9 and 20 staying white show that digit 1 filled
		// only rows 10..19.
		assertEquals(0xffffff, rgb(out, 0, 9));
		assertEquals(2, rgb(out, 0, 10));
		assertEquals(2, rgb(out, 3, 19));
		assertEquals(0xffffff, rgb(out, 0, 20));

		out = Image.createImage(4, 30);
		sprite.digit = -1;
		sprite.draw(out.getGraphics());
		// Digit -1 draws nothing.
		assertEquals(0xffffff, rgb(out, 0, 15));
	}

	private static int rgb(Image image, int x, int y) {
		int[] p = new int[1];
		image.getRGB(p, 0, 1, x, y, 1, 1);
		// Alpha is masked off so that only the colour is compared.
		return p[0] & 0xffffff;
	}

	@Test
	public void groupLoadsItsImagesAndStripsDivide() {
		// {group, first id, last id}
		int[][] groups = {{1, 0, 29}, {1, 31, 32}, {5, 32, 32}, {5, 42, 47}, {6, 8, 8}, {6, 19, 19},
			{6, 51, 56}, {12, 35, 38}, {13, 39, 39}, {14, 41, 41}, {15, 40, 40}};
		for (int i = 0; i < groups.length; i++) {
			ImageLoader.loadGroup((byte) groups[i][0]);
			for (int id = groups[i][1]; id <= groups[i][2]; id++)
				assertNotNull("image " + id, ImageLoader.getImage((byte) id));
			ImageLoader.unloadAll();
		}
		// Groups 1 and 6 loaded together still leave image 35 unloaded. Each strip's height must
		// divide evenly by its frame count.
		ImageLoader.loadGroup((byte) 1);
		ImageLoader.loadGroup((byte) 6);
		assertNull(ImageLoader.getImage((byte) 35));
		// {id, frames}
		int[][] strips = {{0, 4}, {2, 10}, {28, 10}, {52, 6}, {53, 12}, {55, 3}, {56, 3}};
		for (int i = 0; i < strips.length; i++)
			assertEquals("strip " + strips[i][0], 0, ImageLoader.getImage((byte) strips[i][0]).getHeight() % strips[i][1]);
		ImageLoader.unloadAll();
		assertNull(ImageLoader.getImage((byte) 52));
	}
}
