package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/** Stand-in for Nokia's UI API, which no registry serves: a Canvas in full-screen mode. */
public abstract class FullCanvas extends Canvas {

	public FullCanvas() {
		setFullScreenMode(true);
	}
}
