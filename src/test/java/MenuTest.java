/*
 * Checks the menus on the running midlet: start-up, moving through the items, the sound switch,
 * help, about, exit and character select, waiting on screenState for each change of screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

	@Before
	public void start() throws Exception {
		Phone.start();
	}

	@Test
	public void startFillsTheLoaderThenShowsTheTitleWithItsMusic() throws Exception {
		// Ten advances fill the loader bar: 10 × 15 = 150 px inside the 151 px outline.
		assertEquals(10, Phone.getInt("loader.progress"));
		assertSame(Phone.get("canvas"), Phone.current());
		// The media player's field is set once the title tune has started.
		assertNotNull(Phone.get("WrestlingCanvas.midiSound.player"));
	}

	@Test
	public void menuKeysCycleWithWrapAroundAndSelect() throws Exception {
		Phone.press('0');
		Phone.waitFor("canvas.screenState", 12);
		int[] keys = { Phone.LEFT, Phone.UP, '4', '2', Phone.RIGHT, Phone.DOWN, '6', '8' };
		// Seven items, 0 to 6: left, up, 4 and 2 step back, right, down, 6 and 8 step on, wrapping
		// both ways.
		int[] indexes = { 6, 5, 4, 3, 4, 5, 6, 0 };
		for (int i = 0; i < keys.length; i++) {
			Phone.press(keys[i]);
			assertEquals(indexes[i], Phone.getInt("canvas.menuIndex"));
		}
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		Phone.press('5');
		Phone.waitFor("canvas.screenState", 50);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("canvas.screenState", 12);
		// From the menu, the test expects left soft to select the current item just as 5 does.
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("canvas.screenState", 50);
	}

	@Test
	public void soundTogglesTheTitleMusic() throws Exception {
		Phone.menu(3);
		Phone.waitFor("canvas.menuItems.3", "Sound Off");
		// Turning the sound off closes the player and sets it to null, as h.stop does; turning it
		// back on makes a new one.
		assertNull(Phone.get("WrestlingCanvas.midiSound.player"));
		Phone.press(Phone.FIRE);
		Phone.waitFor("canvas.menuItems.3", "Sound On");
		assertNotNull(Phone.get("WrestlingCanvas.midiSound.player"));
	}

	@Test
	public void helpScrollsByEightLinesAndGoesBack() throws Exception {
		Phone.menu(4);
		Phone.waitFor("canvas.screenState", 41);
		assertEquals(29, ((String[]) Phone.get("canvas.helpText")).length);
		int[] keys = { Phone.DOWN, '8', Phone.DOWN, Phone.DOWN, Phone.UP, '2' };
		// A press scrolls 8 lines, 96 px, and the offset stays at -288 when pressed further down.
		int[] offsets = { -96, -192, -288, -288, -192, -96 };
		for (int i = 0; i < keys.length; i++) {
			Phone.press(keys[i]);
			assertEquals(offsets[i], Phone.getInt("WrestlingCanvas.scrollOffset"));
		}
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("canvas.screenState", 12);
	}

	@Test
	public void aboutShowsTheCreditsAndGoesBack() throws Exception {
		Phone.menu(5);
		Phone.waitFor("canvas.screenState", 42);
		assertEquals("Brightwing Games", ((String[]) Phone.get("canvas.helpText"))[2]);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("canvas.screenState", 12);
	}

	@Test
	public void exitShowsPoweredByThenEndsTheMidlet() throws Exception {
		Phone.menu(6);
		Phone.waitFor("canvas.screenState", 20);
		// Waits up to 400 × 25 ms = 10 s for the midlet to end, then expects no new frame over 300
		// ms, since destroyApp cancels the canvas timer.
		for (int i = 0; i < 400 && MIDletBridge.getCurrentMIDlet() == Phone.midlet; i++) Thread.sleep(25);
		assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
		int frame = Phone.getInt("WrestlingCanvas.frameCount");
		Thread.sleep(300);
		assertEquals(frame, Phone.getInt("WrestlingCanvas.frameCount"));
	}

	@Test
	public void characterSelectSlidesInAndPicksOneOfFive() throws Exception {
		Phone.menu(0);
		Phone.waitFor("canvas.screenState", 70);
		Phone.waitFor("WrestlingCanvas.scrollY", 0);
		int[] keys = { Phone.RIGHT, '6', Phone.LEFT, '4', Phone.LEFT };
		// Five characters, 0 to 4: right and 6 step on, left and 4 step back, and left from 0
		// wraps to 4.
		int[] picks = { 1, 2, 1, 0, 4 };
		for (int i = 0; i < keys.length; i++) {
			Phone.key(keys[i]);
			assertEquals(picks[i], Phone.getInt("canvas.selectedCharacter"));
		}
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitFor("canvas.screenState", 12);
	}
}
