package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The hub's station label: an icon with its text beside it in a box.
public final class DrawUtil {

	private DrawUtil() {
	}

	// align is a Graphics anchor for the text beside the icon: LEFT or RIGHT (else centred) and
	// TOP or BOTTOM (else centred). lines breaks the text at "\n".
	public static void drawLabel(Graphics g, int x, int y, Image icon, int w, int h, String text, int align, boolean lines) {
		int textX = x + 1;
		if (icon != null) {
			g.drawImage(icon, x, y + h / 2, Graphics.VCENTER | Graphics.LEFT);
			textX += icon.getWidth() + 3;
		}
		Font font = Fonts.labelFont;
		int space = x + w - 1 - textX;
		String[] rows = lines ? Popup.wrap(text, font, space) : new String[] {text};
		int lineHeight = font.getHeight();

		int top = y + (h - rows.length * lineHeight) / 2;
		if ((align & Graphics.TOP) != 0) top = y + 1;
		if ((align & Graphics.BOTTOM) != 0) top = y + h - 1 - rows.length * lineHeight;

		int anchor = Graphics.TOP | Graphics.HCENTER, tx = textX + space / 2;
		if ((align & Graphics.LEFT) != 0) {
			anchor = Graphics.TOP | Graphics.LEFT;
			tx = textX;
		}
		if ((align & Graphics.RIGHT) != 0) {
			anchor = Graphics.TOP | Graphics.RIGHT;
			tx = textX + space;
		}
		for (int i = 0; i < rows.length; i++)
			TextRenderer.drawText(g, rows[i], tx, top + i * lineHeight, anchor, font, 0xffffff, 0);
	}
}
