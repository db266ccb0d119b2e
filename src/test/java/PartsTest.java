/*
 * Draws on off-screen images the size of the screen and reads pixels back, checking the Transition
 * wipe's covering, hold and reveal, and BitmapFont's placement, clip and colour handling.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The screen wipe and the text, drawn on the phone's images. */
public class PartsTest {

	@BeforeClass
	public static void phone() throws Exception {
		Phone.start();
	}

	private static Image screen(int color) {
		Image image = Image.createImage(176, 208);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 176, 208);
		return image;
	}

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// getRGB gives ARGB; the mask drops the alpha so pixels compare as 0xRRGGBB.
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void theWipeCoversStaysCoveredWhileTheScreenLoadsThenTheRevealUncovers() {
		Transition transition = new Transition();
		Image cover = screen(0xFF0000);
		Image screen = screen(0xFFFFFF);
		// Before start, target, duration and tick are all 0, so covered is 0 and draw leaves the
		// screen alone.
		transition.draw(screen.getGraphics(), cover);
		assertEquals(0xFFFFFF, pixel(screen, 88, 100));

		transition.start(0, 0, 176, 208, 8, 12, 10, 1);
		// Over ten ticks poll gives 1 only on tick 10, then 0 again because tick has reached
		// duration.
		for (int i = 1; i < 10; i++) assertEquals(0, transition.poll());
		assertEquals(1, transition.poll());
		// covered while the target screen loads, black while the image is missing
		assertEquals(0, transition.poll());
		// With covered = 10 = duration, each of the 8 bands is clipped to its full 208 / 8 = 26
		// px, so the last band reaches row 207; with no image it is filled black.
		transition.draw(screen.getGraphics(), null);
		assertEquals(0, pixel(screen, 175, 207));
		transition.draw(screen.getGraphics(), cover);
		assertEquals(0xFF0000, pixel(screen, 0, 0));
		assertEquals(0xFF0000, pixel(screen, 175, 207));

		// In the reveal covered = duration - tick falls to 0 by tick 10, so a fresh white screen
		// stays white.
		transition.start(0, 0, 176, 208, 8, 0, transition.duration, 1);
		for (int i = 1; i < 10; i++) assertEquals(0, transition.poll());
		assertEquals(1, transition.poll());
		screen = screen(0xFFFFFF);
		transition.draw(screen.getGraphics(), cover);
		assertEquals(0xFFFFFF, pixel(screen, 88, 100));
	}

	@Test
	public void textIsLeftOfCentredOnOrRightOfItsXWhateverTheClip() {
		int width = BitmapFont.stringWidth("Wrestle", 2);
		for (int anchor = 0; anchor <= 2; anchor++) {
			Image image = screen(0);
			WrestlingCanvas.graphics = image.getGraphics();
			WrestlingCanvas.graphics.setColor(0x123456);
			// a clip left by an image elsewhere does not hide the text
			WrestlingCanvas.graphics.setClip(0, 100, 20, 20);
			BitmapFont.drawString("Wrestle", 88, 10, 2, anchor);
			assertEquals(0x123456, WrestlingCanvas.graphics.getColor());
			int left = 176, right = -1;
			for (int x = 0; x < 176; x++) {
				for (int y = 0; y < 40; y++) {
					if (pixel(image, x, y) != 0) {
						left = Math.min(left, x);
						right = Math.max(right, x);
					}
				}
			}
			// The expected left edge is 88, 88 - width / 2 or 88 - width; the text ends width px
			// later, with 2 px slack on the left and 3 on the right.
			int start = anchor == 0 ? 88 : (anchor == 1 ? 88 - width / 2 : 88 - width);
			assertTrue("anchor " + anchor + ": " + left + " to " + right, Math.abs(left - start) <= 2 && Math.abs(right - (start + width)) <= 3);
		}
		for (String item : new String[] { "Exhibition", "Tournament", "High Score", "Sound Off" }) {
			// Each menu label in font 3 must leave more than 10 px of the 176 px width.
			assertTrue(item, BitmapFont.stringWidth(item, 3) < 166);
		}
	}
}
