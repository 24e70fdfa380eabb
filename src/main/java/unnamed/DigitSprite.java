package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// One frame of a vertical strip (digits by default); digit picks the frame, -1 draws nothing.
public final class DigitSprite {

	public int x, y, width, height, advance, digit;

	private final Image image;

	public DigitSprite(Image image, int x, int y) {
		this(image, x, y, 10);
	}

	public DigitSprite(Image image, int x, int y, int frames) {
		this.image = image;
		this.x = x;
		this.y = y;
		width = image.getWidth();
		height = image.getHeight() / frames;
		// Neighbouring digits overlap by 2 px.
		advance = width - 2;
	}

	public DigitSprite(MapSprite sprite, int x, int y) {
		this(sprite.image, x, y, 10);
	}

	public void draw(Graphics g) {
		if (digit < 0) return;
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, width, height);
		g.drawImage(image, x, y - digit * height, Graphics.TOP | Graphics.LEFT);
		g.setClip(cx, cy, cw, ch);
	}
}
