package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A placed image; the alpha form draws a translucent copy (the focus mini-game's ghost).
public final class MapSprite {

	public Image image;
	public int x, y, width, height;

	public MapSprite(Image image) {
		this.image = image;
		width = image.getWidth();
		height = image.getHeight();
	}

	// alpha 0-255 scales the image's own alpha.
	public MapSprite(Image image, int alpha) {
		this(translucent(image, alpha));
	}

	private static Image translucent(Image source, int alpha) {
		int w = source.getWidth(), h = source.getHeight();
		int[] pixels = new int[w * h];
		source.getRGB(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = ((pixels[i] >>> 24) * alpha / 255) << 24 | (pixels[i] & 0xffffff);
		return Image.createRGBImage(pixels, w, h, true);
	}

	public void draw(Graphics g) {
		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
