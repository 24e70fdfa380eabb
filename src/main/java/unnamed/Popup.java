package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Text word-wrapped into a box, centred line by line; h 0 makes the box as high as its lines.
public final class Popup {

	public int x, y, width, height;

	private final String[] lines;
	private final Font font;
	private final int color;
	private final boolean clipped;
	private int firstLine;

	public Popup(int x, int y, int w, int h, String text, Font font, int color) {
		this.x = x;
		this.y = y;
		width = w;
		this.font = font;
		this.color = color;
		// The outline takes a pixel on each side.
		lines = wrap(text, font, w - 2);
		clipped = h > 0;
		height = clipped ? h : lines.length * font.getHeight();
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setScroll(int firstLine) {
		this.firstLine = firstLine;
	}

	public void draw(Graphics g) {
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		if (clipped) g.clipRect(x, y, width, height);
		int lineHeight = font.getHeight();
		for (int i = firstLine, ty = y; i < lines.length && ty < y + height; i++, ty += lineHeight)
			TextRenderer.drawText(g, lines[i], x + width / 2, ty + 1, Graphics.TOP | Graphics.HCENTER, font, color, 0);
		if (clipped) g.setClip(cx, cy, cw, ch);
	}

	// The text broken at "\n" and wrapped at spaces into w px; a word wider than w is cut.
	static String[] wrap(String text, Font font, int w) {
		Vector out = new Vector();
		int start = 0;
		for (int end; (end = text.indexOf('\n', start)) >= 0; start = end + 1)
			wrapLine(text.substring(start, end), font, w, out);
		wrapLine(text.substring(start), font, w, out);
		String[] result = new String[out.size()];
		out.copyInto(result);
		return result;
	}

	private static void wrapLine(String line, Font font, int w, Vector out) {
		int n = line.length();
		int start = 0;
		while (start < n && line.charAt(start) == ' ') start++;
		if (start == n) {
			out.addElement("");
			return;
		}
		while (start < n) {
			// The most whole words that fit:
			int end = start;
			for (int i = start + 1; i <= n; i++) {
				if (i < n && line.charAt(i) != ' ') continue;
				if (font.substringWidth(line, start, i - start) > w) break;
				end = i;
			}
			// Else as many letters as fit, at least one:
			if (end == start) {
				end = start + 1;
				while (end < n && font.substringWidth(line, start, end + 1 - start) <= w) end++;
			}
			out.addElement(line.substring(start, end));
			start = end;
			while (start < n && line.charAt(start) == ' ') start++;
		}
	}
}
