package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** Stand-in for Nokia's UI API, which no registry serves: each flip is drawn with MIDP 2 drawRegion. */
public final class DirectUtils {

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
				int transform = manipulation == FLIP_HORIZONTAL ? Sprite.TRANS_MIRROR
						: manipulation == FLIP_VERTICAL ? Sprite.TRANS_MIRROR_ROT180
						: manipulation == ROTATE_180 ? Sprite.TRANS_ROT180 : Sprite.TRANS_NONE;
				g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
			}
		};
	}
}
