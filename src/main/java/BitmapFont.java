import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * No glyph art exists, so the text is drawn with the phone's fonts in a light colour: font 1
 * small, 2 medium, 3 large. Anchor 0 puts the left edge at x, 1 centres on x, 2 puts the right
 * edge at x. Like drawn glyphs, it sets its own clip and leaves the colour as it was.
 */
public final class BitmapFont {

	public static int fontHeight = font(3).getHeight();
	public static int lineHeight = fontHeight;

	private static Font font(int font) {
		return Font.getFont(Font.FACE_PROPORTIONAL, font == 3 ? Font.STYLE_BOLD : Font.STYLE_PLAIN,
				font == 1 ? Font.SIZE_SMALL : (font == 2 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE));
	}

	public static int stringWidth(String text, int font) {
		return font(font).stringWidth(text);
	}

	public static void drawString(String text, int x, int y, int font, int anchor) {
		drawClipped(text, x, y, font, anchor, 0, 0, 176, 208);
	}

	public static void drawClipped(String text, int x, int y, int font, int anchor, int clipX, int clipY, int clipWidth, int clipHeight) {
		Graphics g = WrestlingCanvas.graphics;
		int color = g.getColor();
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		g.setFont(font(font));
		g.setColor(0xF5F5F5);
		g.drawString(text, x, y, Graphics.TOP | (anchor == 0 ? Graphics.LEFT : (anchor == 1 ? Graphics.HCENTER : Graphics.RIGHT)));
		g.setColor(color);
		g.setClip(0, 0, 176, 208);
	}
}
