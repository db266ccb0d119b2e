/*
 * Checks the game's score keeping end to end against the local ScoreServer on port 8642, driving
 * the game through Phone by key presses and dotted field paths. Setup starts the game, deletes its
 * record store and starts it again, so every test begins with an empty store. Online tests then
 * wait on canvas.screenState values and read the status and table the game fills from the server's
 * reply.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ScoreTest {

	private HttpServer server;

	@Before
	public void start() throws Exception {
		server = ScoreServer.start(8642);
		Phone.start();
		Phone.clearScores();
		// The first run has already read the store, so a restart is needed for the game to load it
		// empty.
		Phone.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private int[] scores() throws Exception {
		// This is the game's own array, so a test that writes an element changes the score the
		// game will submit.
		return (int[]) Phone.get("canvas.scoreStore.scores");
	}

	@Test
	public void aTournamentLeftFromThePauseKeepsItsScoreAfterARestart() throws Exception {
		Phone.fight(0, true);
		Phone.set("WrestlingCanvas.totalScore", 2400);
		Phone.press(Phone.LEFT_SOFT);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitFor("canvas.screenState", 12);
		Phone.start();
		Phone.menu(2);
		Phone.waitFor("canvas.screenState", 50);
		assertArrayEquals(new int[] { 2400, 2400 }, scores());
	}

	@Test
	public void saveKeepsYourBestAndTakesTheHighestFromTheTable() {
		ScoreStore store = new ScoreStore("rules", "player1");
		assertArrayEquals(new int[] { -1, -1 }, store.scores);
		store.save(500, store.table);
		store.save(300, store.table);
		assertArrayEquals(new int[] { 500, 500 }, store.scores);
		// Row 2 gives 900, above the kept 500, so slot 0 takes it while slot 1 keeps this player's
		// best, 500.
		store.table[2] = new String[] { "rival", "900" };
		store.save(400, store.table);
		assertArrayEquals(new int[] { 900, 500 }, store.scores);
		// A fresh store under the same names must read back what save stored.
		assertArrayEquals(new int[] { 900, 500 }, new ScoreStore("rules", "player1").scores);
	}

	@Test
	public void aSubmittedScoreIsPlacedByTheOnlineRanking() throws Exception {
		// Posting 9000 for a rival first means 1500 ranks behind one kept score: place 1 + 1 = 2,
		// among 2 players.
		try (InputStream rival = new URL("http://127.0.0.1:8642/score?gid=wrestling&uid=rival&action=submit&key=score&value=9000").openStream()) {
			rival.readAllBytes();
		}
		scores()[1] = 1500;
		Phone.menu(2);
		Phone.waitFor("canvas.screenState", 50);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("canvas.screenState", 94);
		assertEquals("Score submitted!", Phone.get("canvas.statusMessage"));
		assertEquals(false, Phone.get("canvas.connectionError"));
		Phone.press('1');
		Phone.waitFor("canvas.screenState", 12);

		Phone.press(Phone.FIRE);
		Phone.waitFor("canvas.screenState", 50);
		Phone.press(Phone.FIRE);
		Phone.waitFor("canvas.scoreTable.1.0", "2");
		assertEquals("2", Phone.get("canvas.scoreTable.1.1"));
		assertArrayEquals(new String[] { "player1", "1500" }, (String[]) Phone.get("canvas.scoreTable.3"));
		assertArrayEquals(new String[] { "Player", "0" }, (String[]) Phone.get("canvas.scoreTable.4"));
		assertArrayEquals(new int[] { 9000, 1500 }, scores());
	}

	@Test
	public void withNoScoreTheSubmissionIsRefused() throws Exception {
		Phone.menu(2);
		Phone.waitFor("canvas.screenState", 50);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("canvas.screenState", 94);
		assertEquals(true, Phone.get("canvas.connectionError"));
		assertEquals("Your score was not accepted. For help, please write to us at", Phone.get("canvas.statusMessage"));
		Phone.press('1');
		Phone.waitFor("canvas.screenState", 12);
	}

	@Test
	public void withTheServerGoneTheLocalScoresStay() throws Exception {
		// Stopping the server first makes the '5' request fail.
		server.stop(0);
		scores()[1] = 700;
		Phone.menu(2);
		Phone.waitFor("canvas.screenState", 50);
		Phone.press('5');
		Phone.waitFor("canvas.statusMessage", "Connection error...");
		Phone.waitFor("canvas.screenState", 50);
		assertEquals(true, Phone.get("canvas.connectionError"));
		// FIRE clears the error, the table falls back to the store's own, and the local 700 stays.
		Phone.press(Phone.FIRE);
		assertEquals(false, Phone.get("canvas.connectionError"));
		assertEquals(Phone.get("canvas.scoreStore.table"), Phone.get("canvas.scoreTable"));
		assertEquals(700, scores()[1]);
		assertEquals(50, Phone.getInt("canvas.screenState"));
	}
}
