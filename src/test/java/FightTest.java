/*
 * Plays whole fights on the running midlet through Phone, which starts a match, reads and writes
 * the canvas's fields by name, sends keys and waits for fields to reach values. Each test sets a
 * fighter's life, guard, place or the time directly, then checks what later frames make of it:
 * round and match results, scores, keys, time-outs, the tournament's carried total, pausing and
 * exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;

public class FightTest {

	@Before
	public void start() throws Exception {
		Phone.start();
	}

	@Test
	public void exhibitionIsBestOfThreeRoundsThenTheMenu() throws Exception {
		// a random pick of the hero itself takes the next character
		Phone.set("WrestlingCanvas.random", new Random() {
			public int nextInt() {
				return 1;
			}
		});
		Phone.fight(1, false);
		// A real generator again, so only the pick made inside fight is fixed.
		Phone.set("WrestlingCanvas.random", new Random());
		assertEquals(2, Phone.getInt("WrestlingCanvas.hero"));
		assertEquals(3, Phone.getInt("WrestlingCanvas.villain"));
		Phone.waitPast("WrestlingCanvas.frameCount", 110);
		// after the intro both stand in the ring, filled up, facing each other
		assertEquals(71, Phone.getInt("WrestlingCanvas.player.life"));
		assertEquals(71, Phone.getInt("WrestlingCanvas.opponent.life"));
		// These are the ring limits from Fighter.update: a fighter outside is walked in to -12 on
		// the left and to 176 - 44 = 132 on the right.
		assertTrue(Phone.getInt("WrestlingCanvas.player.posX") >= -12);
		assertTrue(Phone.getInt("WrestlingCanvas.opponent.posX") <= 132);
		assertEquals(0, Phone.getInt("WrestlingCanvas.player.facing"));
		assertEquals(1, Phone.getInt("WrestlingCanvas.opponent.facing"));

		// Emptying the opponent's life forces a knockout, which the test expects to count as the
		// player's first round win.
		Phone.set("WrestlingCanvas.opponent.life", 0);
		Phone.waitFor("WrestlingCanvas.pWin", 1);
		assertEquals(true, Phone.get("WrestlingCanvas.playerWon"));
		// The total must be the sum of the three score parts; only the first two have to be
		// positive.
		int[] parts = (int[]) Phone.get("canvas.scoreParts");
		assertTrue(parts[0] > 0 && parts[1] > 0);
		assertEquals(parts[0] + parts[1] + parts[2], Phone.getInt("WrestlingCanvas.totalScore"));

		Phone.waitFor("WrestlingCanvas.roundCount", 2);
		// Waiting for the refill to 71 keeps the knockout from being set before the new round
		// restores the life, which would undo it.
		Phone.waitFor("WrestlingCanvas.opponent.life", 71);
		Phone.set("WrestlingCanvas.opponent.life", 0);
		Phone.waitFor("WrestlingCanvas.pWin", 2);
		// Two round wins end an exhibition back on the menu (screen 12).
		Phone.waitFor("canvas.screenState", 12);
	}

	// Each key from standing, with the opponent kept at the far side.
	private void stand() throws Exception {
		// Waiting until the player is on the ground at 106 lets a jump from the previous key
		// finish; zeroing guard and velX makes each check see only what the next key did.
		Phone.waitFor("WrestlingCanvas.player.posY", 106);
		Phone.call("WrestlingCanvas.player", "setState", 6);
		Phone.set("WrestlingCanvas.player.posX", 40);
		Phone.set("WrestlingCanvas.opponent.posX", 132);
		Phone.call("WrestlingCanvas.opponent", "setState", 6);
		Phone.set("WrestlingCanvas.opponent.guard", 0);
		Phone.set("WrestlingCanvas.player.velX", 0);
	}

	@Test
	public void keysDoWhatTheKeyConfigSays() throws Exception {
		Phone.fight(1, false);
		Phone.waitPast("WrestlingCanvas.frameCount", 110);
		// Keys 1 and 3 jump with a run of -8 or 8 (the jump then moves velX / 4 = 2 px a tick), 2
		// punches in place and 5 evades.
		int[] keys = { '1', '3', '2', '5' };
		int[] states = { 9, 9, 0, 2 };
		int[] directions = { -8, 8, 0, 0 };
		for (int i = 0; i < keys.length; i++) {
			stand();
			Phone.key(keys[i]);
			assertEquals(states[i], Phone.getInt("WrestlingCanvas.player.state"));
			assertEquals(directions[i], Phone.getInt("WrestlingCanvas.player.velX"));
		}
		stand();
		Phone.key('4');
		// A step is 8 px: 40 - 8 = 32 with key 4 and 40 + 8 = 48 with the right key.
		assertEquals(32, Phone.getInt("WrestlingCanvas.player.posX"));
		stand();
		Phone.key(Phone.RIGHT);
		assertEquals(48, Phone.getInt("WrestlingCanvas.player.posX"));

		// pressing away from an attack blocks
		stand();
		Phone.call("WrestlingCanvas.opponent", "setState", 0);
		Phone.key('4');
		assertEquals(1, Phone.getInt("WrestlingCanvas.player.state"));

		// 2 during a jump is the jump attack
		stand();
		Phone.key('3');
		Phone.key('2');
		assertEquals(10, Phone.getInt("WrestlingCanvas.player.state"));

		// the counter needs a blow taken and spends 5 guard
		stand();
		Phone.set("WrestlingCanvas.player.guard", 10);
		Phone.call("WrestlingCanvas.player", "setState", 3);
		Phone.key('7');
		assertEquals(12, Phone.getInt("WrestlingCanvas.player.state"));
		// setState(12) subtracts 5: 10 - 5 = 5.
		assertEquals(5, Phone.getInt("WrestlingCanvas.player.guard"));

		// the special needs exactly 35 guard, spends it and throws the opponent down
		stand();
		Phone.set("WrestlingCanvas.player.guard", 34);
		Phone.key('8');
		assertEquals(6, Phone.getInt("WrestlingCanvas.player.state"));
		Phone.set("WrestlingCanvas.player.guard", 35);
		int life = Phone.getInt("WrestlingCanvas.opponent.life");
		Phone.key('8');
		assertEquals(7, Phone.getInt("WrestlingCanvas.player.state"));
		assertEquals(0, Phone.getInt("WrestlingCanvas.player.guard"));
		Phone.waitFor("WrestlingCanvas.opponent.state", 4);
		// The special's throw deals 20 through hurt, and the check allows a larger loss; state 5
		// follows once the 10 ticks down are over.
		assertTrue(Phone.getInt("WrestlingCanvas.opponent.life") <= life - 20);
		Phone.waitFor("WrestlingCanvas.opponent.state", 5);
	}

	@Test
	public void aTimeOutWithEqualLifeIsALoss() throws Exception {
		Phone.fight(0, false);
		Phone.waitPast("WrestlingCanvas.frameCount", 110);
		Phone.set("WrestlingCanvas.player.life", 40);
		Phone.set("WrestlingCanvas.opponent.life", 40);
		Phone.set("WrestlingCanvas.timeLeft", 1);
		Phone.waitFor("WrestlingCanvas.cWin", 1);
		assertEquals(false, Phone.get("WrestlingCanvas.playerWon"));
		assertEquals(0, Phone.getInt("WrestlingCanvas.pWin"));
		assertEquals(0, Phone.getInt("WrestlingCanvas.totalScore"));
	}

	@Test
	public void tournamentCarriesTheTotalToTheNextCharacterAndALossEndsOnTheHighScores() throws Exception {
		Phone.fight(1, true);
		assertEquals(1, Phone.getInt("WrestlingCanvas.villain"));
		for (int round = 1; round <= 2; round++) {
			Phone.waitFor("WrestlingCanvas.roundCount", round);
			// Zeroing the life only once roundOver is false makes the knockout count in the live
			// round, not in the break between rounds.
			Phone.waitFor("WrestlingCanvas.roundOver", false);
			Phone.set("WrestlingCanvas.opponent.life", 0);
			Phone.waitFor("WrestlingCanvas.pWin", round);
		}
		Phone.waitFor("WrestlingCanvas.matchCount", 2);
		// the hero is skipped
		assertEquals(3, Phone.getInt("WrestlingCanvas.villain"));
		int total = Phone.getInt("WrestlingCanvas.totalScore");
		assertTrue(total > 0);
		// ScoreStore.save keeps the best total in scores[1], so after the won match it must equal
		// this total.
		assertEquals(total, ((int[]) Phone.get("canvas.scoreStore.scores"))[1]);

		for (int round = 1; round <= 2; round++) {
			Phone.waitFor("WrestlingCanvas.roundCount", round);
			Phone.waitFor("WrestlingCanvas.roundOver", false);
			Phone.set("WrestlingCanvas.player.life", 0);
			Phone.waitFor("WrestlingCanvas.cWin", round);
		}
		// Two lost rounds end the tournament on screen 50, the high scores, and the total keeps
		// the value carried from the won match.
		Phone.waitFor("canvas.screenState", 50);
		assertEquals(total, Phone.getInt("WrestlingCanvas.totalScore"));
	}

	@Test
	public void pauseFromTheSoftKeyOrTheScreenTakenAwayThenResumeAndExit() throws Exception {
		Phone.fight(0, false);
		Phone.waitPast("WrestlingCanvas.frameCount", 110);
		Phone.key(Phone.LEFT_SOFT);
		assertEquals(true, Phone.get("canvas.pause"));
		// After more than 7 paused frames, 1.2 seconds pass with the clock unchanged, so the pause
		// holds the round timer.
		Phone.waitPast("WrestlingCanvas.pauseFrames", 7);
		int time = Phone.getInt("WrestlingCanvas.timeLeft");
		Thread.sleep(1200);
		assertEquals(time, Phone.getInt("WrestlingCanvas.timeLeft"));
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitFor("canvas.pause", false);

		Display display = (Display) Phone.get("display");
		// Another displayable taking the screen, as a call would, hides the canvas, and the test
		// expects that to pause the game.
		display.setCurrent(new Form("Call"));
		Phone.waitFor("canvas.hidden", true);
		assertEquals(true, Phone.get("canvas.pause"));
		display.setCurrent((Displayable) Phone.get("canvas"));
		Phone.waitFor("canvas.hidden", false);
		assertFalse(Phone.getInt("canvas.pauseOption") == 0);
		// the pause lifts itself, and then the player's keys work again
		Phone.waitFor("canvas.pause", false);
		stand();
		Phone.key('1');
		assertEquals(9, Phone.getInt("WrestlingCanvas.player.state"));
		Phone.key(Phone.LEFT_SOFT);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitFor("canvas.screenState", 12);
	}
}
