/*
 * MIDP fonts and title colours shared by the screens as static constants, made once when the class
 * loads; the private constructor keeps other code from creating instances.
 */
package unnamed;

import javax.microedition.lcdui.Font;

// The MIDP fonts and title colours shared by the screens.
public final class Fonts {

	public static final Font labelFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final Font popupFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Asks for the same face, style and size as popupFont.
	 */
	public static final Font headerFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

	/**
	 * Colours are 0xRRGGBB, the form that Graphics.setColor takes.
	 */
	public static final int titleColor = 0xffd040;
	public static final int titleOutlineColor = 0x400000;

	private Fonts() {
	}
}
