import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * The game in MicroEmulator's headless phone, loaded by the emulator's MIDlet class loader as the
 * window loads it. Its fields are read by dotted paths: from the MIDlet ("canvas.screenState") or
 * from a class ("WrestlingCanvas.player.life"), with array indexes ("canvas.menuItems.3").
 */
final class Phone {

	static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	static MIDlet midlet;

	/** Starts the game, or ends it and starts it again; the record store outlives a restart. */
	static void start() throws Exception {
		if (midlet == null) {
			Headless.main(new String[] { "--propertiesjad", "game.jad", "MainMidlet" });
		} else {
			if (MIDletBridge.getMIDletContext(midlet) != null) MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		midlet = MIDletBridge.getCurrentMIDlet();
		waitFor("canvas.screenState", 11);
		for (int i = 0; i < 400 && current() != get("canvas"); i++) Thread.sleep(25);
		// MicroEmulator's timer thread can miss the wake-up for a task scheduled right after the
		// timer is made, as the game's loop is, and then wait for good: wake it.
		Object timer = get("canvas.timer");
		Field tasks = timer.getClass().getDeclaredField("tasks");
		tasks.setAccessible(true);
		Object lock = tasks.get(timer);
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	static void clearScores() throws Exception {
		try {
			RecordStore.deleteRecordStore("wrestling");
		} catch (Exception e) {
		}
	}

	static Object get(String path) throws Exception {
		String[] names = path.split("\\.");
		Object target = midlet;
		int i = 0;
		if (Character.isUpperCase(names[0].charAt(0))) {
			target = midlet.getClass().getClassLoader().loadClass(names[0]);
			i = 1;
		}
		for (; i < names.length; i++) {
			target = target.getClass().isArray() ? Array.get(target, Integer.parseInt(names[i])) : field(target, names[i]).get(target);
		}
		return target;
	}

	static int getInt(String path) throws Exception {
		return ((Number) get(path)).intValue();
	}

	static void set(String path, Object value) throws Exception {
		int dot = path.lastIndexOf('.');
		Object owner = get(path.substring(0, dot));
		field(owner, path.substring(dot + 1)).set(owner, value);
	}

	static Object call(String path, String method, Object... args) throws Exception {
		Object owner = get(path);
		for (Method m : (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) return m.invoke(owner, args);
		}
		throw new NoSuchMethodException(method);
	}

	private static Field field(Object owner, String name) throws Exception {
		return (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getField(name);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	// The phone queues key events: the pause lets the canvas take the key before the next read.
	static void key(int code) throws Exception {
		display().keyPressed(code);
		display().keyReleased(code);
		Thread.sleep(60);
	}

	/** Presses a key once input is open again (after a transition or a menu move). */
	static void press(int code) throws Exception {
		waitFor("WrestlingCanvas.inputEnabled", true);
		key(code);
	}

	/**
	 * Waits until the path reads the value. The headless phone paints a tick late, so it is asked
	 * for paints meanwhile, as a phone may ask at any time.
	 */
	static void waitFor(String path, Object value) throws Exception {
		for (int i = 0; i < 1200 && !value.equals(get(path)); i++) {
			display().repaint();
			Thread.sleep(25);
		}
		assertEquals(path, value, get(path));
	}

	static void waitPast(String path, int value) throws Exception {
		for (int i = 0; i < 1200 && getInt(path) <= value; i++) {
			display().repaint();
			Thread.sleep(25);
		}
		assertTrue(path + " past " + value, getInt(path) > value);
	}

	/** From the title, opens the menu item at that index. */
	static void menu(int index) throws Exception {
		press('0');
		waitFor("canvas.screenState", 12);
		for (int i = 0; i < index; i++) press(RIGHT);
		press(FIRE);
	}

	/** Exhibition or tournament with the character at that index, up to the fight screen. */
	static void fight(int index, boolean tournament) throws Exception {
		menu(tournament ? 1 : 0);
		waitFor("canvas.screenState", 70);
		waitFor("WrestlingCanvas.scrollY", 0);
		for (int i = 0; i < index; i++) key(RIGHT);
		key(FIRE);
		waitFor("canvas.screenState", 90);
	}
}
