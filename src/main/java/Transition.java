import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The wipe between screens. Towards a target screen the bands close over duration ticks and stay
 * closed while that screen loads; a reveal (target 0) opens them again.
 */
public final class Transition {

	public int target;
	public int duration;
	private int x, y, width, height, steps, tick;

	public final void start(int x, int y, int width, int height, int steps, int target, int duration, int mode) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.steps = steps;
		this.target = target;
		this.duration = duration;
		tick = 0;
	}

	// 1 on the tick the wipe completes, 0 otherwise
	public final int poll() {
		if (tick >= duration) return 0;
		return ++tick == duration ? 1 : 0;
	}

	// Each of the steps bands is covered with the image (black while it is not loaded).
	public final void draw(Graphics g, Image image) {
		int covered = target != 0 ? tick : duration - tick;
		if (covered <= 0) return;
		int band = height / steps;
		for (int i = 0; i < steps; i++) {
			g.setClip(x, y + i * band, width, band * covered / duration);
			g.setColor(0, 0, 0);
			g.fillRect(x, y, width, height);
			if (image != null) g.drawImage(image, x + width / 2, y, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
