package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Outlined text, soft key labels, text images, framed popups and numbers drawn with digit strips.
public final class TextRenderer {

	private TextRenderer() {
	}

	// The text with a one-pixel outline, at a Graphics anchor.
	public static void drawText(Graphics g, String text, int x, int y, int anchor, Font font, int color, int outlineColor) {
		g.setFont(font);
		g.setColor(outlineColor);
		for (int dx = -1; dx <= 1; dx++)
			for (int dy = -1; dy <= 1; dy++)
				if (dx != 0 || dy != 0) g.drawString(text, x + dx, y + dy, anchor);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	// Labels in the bottom corners; null draws nothing.
	public static void drawSoftKeys(Graphics g, String left, String right) {
		if (left != null)
			drawText(g, left, 2, 219, Graphics.BOTTOM | Graphics.LEFT, Fonts.labelFont, 0xffffff, 0);
		if (right != null)
			drawText(g, right, 174, 219, Graphics.BOTTOM | Graphics.RIGHT, Fonts.labelFont, 0xffffff, 0);
	}

	// An image just large enough for the outlined text, on the background colour key.
	public static Image renderText(String text, int key) {
		Font font = Fonts.labelFont;
		int w = font.stringWidth(text) + 2, h = font.getHeight() + 2;
		Image image = Image.createImage(w, h);
		Graphics g = image.getGraphics();
		g.setColor(key);
		g.fillRect(0, 0, w, h);
		drawText(g, text, 1, 1, Graphics.TOP | Graphics.LEFT, font, 0xffffff, 0);
		return image;
	}

	// A framed box behind the popup, then the popup.
	public static void drawPopup(Graphics g, Popup popup) {
		int x = popup.x - 3, y = popup.y - 3, w = popup.width + 6, h = popup.height + 6;
		g.setColor(0x310d0a);
		g.fillRoundRect(x, y, w, h, 8, 8);
		g.setColor(0x8a2520);
		g.drawRoundRect(x, y, w - 1, h - 1, 8, 8);
		popup.draw(g);
	}

	// The digits of n rightwards, step px apart: each one steps first, so the first digit stands
	// one step right of sprite.x.
	public static void drawNumber(Graphics g, int n, DigitSprite sprite, int step) {
		String digits = Integer.toString(n);
		int x = sprite.x;
		for (int i = 0; i < digits.length(); i++) {
			sprite.x += step;
			sprite.digit = digits.charAt(i) - '0';
			sprite.draw(g);
		}
		sprite.x = x;
	}
}
