import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMidlet extends MIDlet {

	public Display display;
	public WrestlingCanvas canvas;
	public Loader loader;
	// what the score submission (screen 94) sends
	public String submitKey, submitValue;

	/**
	 * The start-up screen 11 loads everything, advancing the loader, then shows the canvas. A
	 * resume after pauseApp finds the game already running.
	 */
	public final void startApp() {
		if (display != null) return;
		display = Display.getDisplay(this);
		loader = new Loader();
		display.setCurrent(loader);
		canvas = new WrestlingCanvas(this);
		canvas.enterScreen(11);
	}

	public final void pauseApp() {
	}

	// Called by the canvas timer on the credits screen (20): stops the timer and the music.
	public final void destroyApp(boolean unconditional) {
		try {
			canvas.timer.cancel();
			WrestlingCanvas.stopSound();
		} catch (Exception e) {
		}
	}
}
