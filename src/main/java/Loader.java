import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

// start-up splash: the bar fills a tenth with each step of the loading
public final class Loader extends FullCanvas {

	public int progress;

	public final void advance() {
		progress++;
		repaint();
		serviceRepaints();
	}

	protected final void paint(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(255, 255, 254);
		g.drawRect(12, 152, 151, 15);
		g.fillRect(13, 153, progress * 15, 14);
	}
}
