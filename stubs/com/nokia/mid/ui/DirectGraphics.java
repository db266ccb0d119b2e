package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/** Stand-in for Nokia's UI API, which no registry serves: image drawing with flips. */
public interface DirectGraphics {

	int FLIP_HORIZONTAL = 0x2000;
	int FLIP_VERTICAL = 0x4000;
	int ROTATE_180 = 180;

	void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
