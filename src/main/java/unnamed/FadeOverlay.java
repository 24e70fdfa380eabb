package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// An image drawn translucent at alpha (0-255), leaving out the pixels of the background colour 0x8284.
// The pixels go through createRGBImage and drawImage: MicroEmulator's drawRGB ignores alpha.
public final class FadeOverlay {

	private static final int KEY = 0x8284;

	public int alpha;

	private final int x, y, width, height;
	// Key pixels keep alpha 0; the others get the alpha of the image made last.
	private final int[] pixels;
	private Image faded;
	private int fadedAlpha = -1;

	public FadeOverlay(Image image, int x, int y) {
		this.x = x;
		this.y = y;
		width = image.getWidth();
		height = image.getHeight();
		pixels = new int[width * height];
		image.getRGB(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++)
			if ((pixels[i] & 0xffffff) == KEY) pixels[i] = KEY;
	}

	public void paint(Graphics g) {
		if (alpha <= 0) return;
		int a = alpha > 255 ? 255 : alpha;
		if (a != fadedAlpha) {
			for (int i = 0; i < pixels.length; i++) {
				int rgb = pixels[i] & 0xffffff;
				if (rgb != KEY) pixels[i] = (a << 24) | rgb;
			}
			faded = Image.createRGBImage(pixels, width, height, true);
			fadedAlpha = a;
		}
		g.drawImage(faded, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
