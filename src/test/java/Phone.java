import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * The game in MicroEmulator's headless phone, loaded by the emulator's MIDlet class loader as the
 * window loads it. Its fields are read by dotted paths: from the MIDlet ("canvas.screenState") or
 * from a class ("WrestlingCanvas.player.life").
 */
final class Phone {

	static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	static MIDlet midlet;

	/** Starts the game, or ends it and starts it again; the record store outlives a restart. */
	static void start() throws Exception {
		if (midlet == null) {
			Headless.main(new String[] { "--propertiesjad", "game.jad", "MainMidlet" });
		} else {
			MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		midlet = MIDletBridge.getCurrentMIDlet();
		waitFor("canvas.screenState", 11);
	}

	static Object get(String path) throws Exception {
		String[] names = path.split("\\.");
		Object target = midlet;
		Class<?> type = midlet.getClass();
		int i = 0;
		if (Character.isUpperCase(names[0].charAt(0))) {
			type = midlet.getClass().getClassLoader().loadClass(names[0]);
			target = null;
			i = 1;
		}
		for (; i < names.length; i++) {
			target = type.getField(names[i]).get(target);
			if (target != null) type = target.getClass();
		}
		return target;
	}

	static void set(String path, Object value) throws Exception {
		int dot = path.lastIndexOf('.');
		Object owner = get(path.substring(0, dot));
		Class<?> type = owner == null ? midlet.getClass().getClassLoader().loadClass(path.substring(0, dot)) : owner.getClass();
		Field field = type.getField(path.substring(dot + 1));
		field.set(owner, value);
	}

	static int getInt(String path) throws Exception {
		return ((Number) get(path)).intValue();
	}

	// The phone queues key events: the pause lets the canvas take the key before the next read.
	static void key(int code) throws Exception {
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(code);
		Thread.sleep(150);
	}

	/** Waits until the path reads the value, for at most the time the game takes to get there. */
	static void waitFor(String path, Object value) throws Exception {
		for (int i = 0; i < 600 && !value.equals(get(path)); i++) Thread.sleep(25);
		assertEquals(path, value, get(path));
	}

	/** Presses a key once input is open again (after a transition or a menu move). */
	static void press(int code) throws Exception {
		waitFor("WrestlingCanvas.iaoEnabled", true);
		key(code);
	}
}
