/*
 * Runs a full-screen phone fighting game on one canvas, where each screen is an integer code held
 * in screenState: 11 title, 12 menu, 20 credits before exit, 41 help, 42 about, 50 high score, 70
 * character select, 90 fight, and 30, 31 and 33 while loading. A timer task fires every 83 ms; it
 * advances the logic for the current screen, polls the screen transition and forces a repaint, and
 * paint then calls the draw method for that code. Key events go to a handler for each screen, and
 * most screen changes call showTransition. When that transition finishes, loadScreenAssets loads
 * images or makes network calls on a worker thread and then calls enterScreen, which sets up the
 * new screen and starts the opening transition. The tick, the key handlers and the draw code share
 * fight state through static fields, so the two fighters, the score and the round counters live in
 * one place. A fight is best of three rounds, and tournament mode chains up to four matches
 * against successive opponents.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas is its own Runnable so that it can serve as the body of the connect thread started
 * for screen 33.
 */
public final class WrestlingCanvas extends FullCanvas implements Runnable {

	/**
	 * Static so that static drawing helpers such as drawWrappedText can read application
	 * properties.
	 */
	public static MainMidlet midlet;
	/**
	 * Local score storage; its table is also the fallback ranking when a network query fails.
	 */
	public ScoreStore scoreStore;
	/**
	 * Created once in the constructor; its single task is the whole game loop.
	 */
	public Timer timer;
	/**
	 * Fallback player, used for every sound index other than 0 and for index 0 when no MIDI player
	 * exists.
	 */
	public static SoundPlayer defaultSound;
	/**
	 * Stays null unless loadSounds finds the media API classes at run time.
	 */
	public static SoundPlayer midiSound;
	/**
	 * 0 lets fight keys act; any other value shows the pause menu softkeys and blocks moves in
	 * handleFightKey.
	 */
	public byte pauseOption;
	/**
	 * Index into menuItems, wrapped at both ends by handleMenuKey.
	 */
	public byte menuIndex;

	// vertical scroll of the help/about text
	public static int scrollOffset;
	/**
	 * 1-based character number (selectedCharacter + 1), so portraits and captions are read at hero
	 * - 1.
	 */
	public static int hero;
	/**
	 * 1-based like hero; in tournament mode startNewMatch increments it for each match.
	 */
	public static int villain;
	// character currently loaded into the opponent
	public static int villainAnim;
	/**
	 * Counts repeated presses while the player is idle; on release, more than 5 forces the player
	 * back to state 6.
	 */
	public static int holdCount;
	/**
	 * Horizontal stage offset, reset to -37 at every round and match start.
	 */
	public static int stageX;
	/**
	 * Round clock starting at 99; it drops every 12 ticks, which at 83 ms a tick is about 996 ms,
	 * close to one second.
	 */
	public static int timeLeft;
	/**
	 * Vertical position of the select interface; it slides from -86 to 0, and select keys are
	 * ignored until it reaches 0.
	 */
	public static int scrollY;
	/**
	 * Load progress from 0 to 10; drawLoading turns it into a bar loading * 150 / 10 pixels wide.
	 */
	public static int loading;
	/**
	 * The fight background is redrawn only on ticks where frameCount % animSpeed is 0; at 1 that
	 * is every tick.
	 */
	public static int animSpeed = 1;

	/**
	 * Set on each paint so that the static draw helpers can use it without taking a parameter.
	 */
	public static Graphics graphics;
	public static Image mainImage, logoImage, flagImage, interfaceImage,
						lifeBarImage, stageImage, sideImage, loadingBar,
						loadingBackground, arrowImage, topBgImage, bottomBgImage;
	/**
	 * Five entries each, one per character, filled lazily and kept for later visits.
	 */
	public static Image[] characterSelectImages, portraitImages;

	/**
	 * Set when the clock hits zero or a life reaches zero; it stops the AI and fight input and
	 * starts roundFrame.
	 */
	public static boolean roundOver;
	/**
	 * False during transitions and the menu banner animation; keyPressed ignores keys and the
	 * fight tick freezes fighters while it is false.
	 */
	public static boolean inputEnabled = true;
	/**
	 * punchReleased is set on any key release, playerWon records the last round result, hitPending
	 * and shakeActive suppress the stage for a frame, wipeClosing picks the stripe wipe direction,
	 * and refillLife drives the life bar refill during the intro.
	 */
	public static boolean punchReleased, playerWon, tournamentMode, hitPending, wipeClosing, refillLife, shakeActive;

	/**
	 * helpText rows 20 to 28 are the key list drawn on the pause screen, which is why startGame
	 * loads the help text.
	 */
	public String[] helpText, menuItems, fightCaptions;
	/**
	 * pause stops the tick's screen logic; in the fight, hidden makes pauseFrames grow instead of
	 * count down.
	 */
	public boolean pause, hidden;
	/**
	 * Written last in enterScreen, so paint sees the new code only after that screen's fields are
	 * set.
	 */
	public int screenState;
	/**
	 * Five portrait columns; a portrait's row alternates between the two y values by index parity.
	 */
	public int[] portraitX, portraitY;
	public int selectedCharacter;
	/**
	 * Round bonuses for time, life and a perfect round, plus a value derived from the running
	 * total.
	 */
	public int[] scoreParts;
	/**
	 * Drives the match-change wipe in drawGame: it counts up while closing and down while opening.
	 */
	public int wipeFrames;

	public static Random random;
	/**
	 * Raw bytes of /ani.bin, read whole at startup; spriteTable entries point into it.
	 */
	public static byte[] animData;
	/**
	 * Created the first time the fight screen loads and reused after that through place and
	 * setCharacter.
	 */
	public static Fighter player, opponent;

	public static int transitionScreen = 30;
	/**
	 * Floor line for both fighters; the AI and most player moves act only when a fighter stands on
	 * it.
	 */
	public static int groundY = 106;
	/**
	 * Ticks since the round ended: the result shows up to 20, the score lines appear from 26 to
	 * 41, and the next step happens at 80.
	 */
	public static int roundFrame = 0;
	public static int roundTextX = 0;
	/**
	 * Horizontal offset from computeKnockback, computed when a special move (state 7) starts.
	 */
	public static int knockback = 0;
	/**
	 * Stage shake; drawGame steps it 3, -3, 2, -2, 1, -1, 0, one step per drawn frame.
	 */
	public static int tremor = 0;
	/**
	 * Horizontal stage jolt, decayed 2, -2, 1, -1, 0 the same way as tremor.
	 */
	public static int push = 0;
	/**
	 * Width of the side cap image, used by drawBanner to place the mirrored caps.
	 */
	public static int sideW = 0;

	// offset/length pairs into animData
	public static int[] spriteTable = { 46733, 2955, 44271, 2458, 42021, 2246, 40032, 1985, 37950, 2078, 34320, 706, 33641, 675,
			32862, 775, 32094, 764, 31342, 748, 37473, 473, 36838, 631, 36201, 633, 35469, 728, 35030, 435, 3729, 710,
			2938, 787, 1982, 952, 1048, 930, 0, 1044, 20897, 3189, 18855, 2038, 16447, 2404, 14351, 2092, 11834, 2513,
			56911, 695, 56048, 859, 55088, 956, 54274, 810, 53613, 657, 52908, 701, 52162, 742, 51272, 886, 50453, 815,
			49692, 757, 29943, 1395, 28478, 1461, 26694, 1780, 25283, 1407, 24090, 1189, 10500, 1330, 8978, 1518, 7438,
			1536, 5941, 1493, 4443, 1494 };

	/**
	 * Screen transition whose target is the screen to load; target 0 marks the opening transition
	 * of a screen already entered.
	 */
	public Transition transition = new Transition();
	/**
	 * Used for mirrored and rotated blits, because plain Graphics has no flip.
	 */
	public static DirectGraphics directGraphics;

	/**
	 * Ticks since the current screen or round began; it drives every intro, blink and timing
	 * threshold.
	 */
	public static int frameCount;
	/**
	 * Sum of all round bonuses across a match or tournament; it is reset only by startGame.
	 */
	public static int totalScore;
	public static int matchCount;
	/**
	 * Round number shown in the "Round N" banner; it is 1 at each match start and increased by
	 * resetRound.
	 */
	public static int roundCount;
	/**
	 * Rounds won by the player and by the computer; the match ends when either reaches 2.
	 */
	public static int pWin;
	public static int cWin;
	/**
	 * Pause animation counter: 8 or more shows the full pause screen, 1 to 7 shows the stripe
	 * wipe.
	 */
	public static int pauseFrames;
	/**
	 * Divisor for the menu banner width; set to 8 on a menu move and lowered by the tick to 2, so
	 * the banner widens.
	 */
	public static int menuHighlight;

	public static String debugLog = "";
	public NetworkClient network;
	/**
	 * Row 0 holds a success flag and a message, row 1 is set to "0" pairs on failure, and rows
	 * from 2 hold player names.
	 */
	public String[][] scoreTable;
	public boolean connectionError = false;
	public String statusMessage = "";

	/**
	 * Signed gap between opponent and player, stored during the AI turn; positive means the
	 * opponent is to the right.
	 */
	public int distance = 0;
	public int distanceAbs = 0;
	/**
	 * Random roll from 0 to 29, drawn once per AI update.
	 */
	public int rand = 0;
	/**
	 * 64 stripes of height 4 cover 256 pixels, more than the 208-pixel screen.
	 */
	public int stripeHeight = 4;
	public int stripeWidth = 0;
	/**
	 * Half-width of the current banner, measured from the centre x 88.
	 */
	public int menuTextWidth = 0;
	/**
	 * Banner wobble that cycles 0, 1, 2, 1 every 8 ticks.
	 */
	public int headerPos = 0;
	public Thread connectThread;

	/**
	 * Schedules the game loop first, then builds score storage from the "gid" and "uid" properties
	 * and falls back to an empty uid when reading fails.
	 */
	public WrestlingCanvas(MainMidlet midlet) {
		WrestlingCanvas.midlet = midlet;

		// Guards against scheduling a second loop task.
		if (timer == null) {
			timer = new Timer();
			// main loop: game logic, transitions and repaint
			timer.schedule(new TimerTask() {

				// One tick: screen logic when not paused, then the transition poll, then a
				// synchronous repaint.
				public final void run() {
					// State 30 is the short window inside loadScreenAssets, so no screen logic
					// runs while the screen changes.
					if (!pause && screenState != 30) {
						// Bounds the counter; it restarts at 49 rather than 0.
						if (++frameCount == 9999) frameCount = 49;
						// Requests garbage collection every 100 ticks, about every 8.3 seconds.
						if (frameCount % 100 == 0) System.gc();

						if (screenState == 90) {
							// The clock starts only after tick 110, when the "Fight" banner ends.
							if (frameCount % 12 == 0 && frameCount > 110 && !roundOver) {
								timeLeft--;
								if (timeLeft == 0) {
									roundOver = true;
									roundFrame = 0;
								}
							}
							if (roundOver) {
								if (roundFrame == 0) {
									// The player must have strictly more life, so a tie goes to
									// the computer.
									if (player.life > opponent.life) {
										playerWon = true;
										pWin++;
										// Example: 40 seconds left at full life 71 gives 400 +
										// 1420 + 1000 = 2820; with a total of 2820 the derived
										// value is 820 / 600 + 2 = 3.
										scoreParts[0] = timeLeft * 10;
										scoreParts[1] = player.life * 20;
										scoreParts[2] = player.life == 71 ? 1000 : 0;

										totalScore += scoreParts[0] + scoreParts[1] + scoreParts[2];

										scoreParts[3] = (totalScore - 2000) / 600 + 2;
									} else {
										playerWon = false;
										cWin++;

										scoreParts[0] = 0;
										scoreParts[1] = 0;
										scoreParts[2] = 0;
									}
								}

								// At 80 ticks after the round ends: with no one at 2 wins the next
								// round starts; in a tournament the score is saved and a won match
								// leads to the next opponent (at most matches 1 to 4) or else to
								// the high score screen; an exhibition returns to the menu.
								if (++roundFrame == 80) {
									if (pWin != 2 && cWin != 2) {
										resetRound();
									} else if (tournamentMode) {
										scoreStore.save(totalScore, scoreTable);
										if (matchCount < 4 && pWin == 2) {
											// Stops the tick's screen logic while startNewMatch
											// swaps characters; startNewMatch clears pause again
											// at its end.
											pause = true;
											startNewMatch();
										} else {
											showTransition(50);
										}
									} else {
										showTransition(12);
									}
								}
							}

							// inputEnabled is false during transitions, which freezes fighters and
							// input. The order matters: AI choice, fighter updates, facing, then
							// collisions.
							if (inputEnabled) {
								// The AI chooses first, so the fighter updates in the same tick
								// apply its new states.
								if (frameCount > 110 && !roundOver) updateAi();
								player.update();
								opponent.update();

								// Facing is fixed before collisions, which use the fighters'
								// current hit boxes.
								faceOpponents();
								resolveCollisions();
							}

							// The player's life is tested first, but the winner is chosen on the
							// next tick by comparing lives, so a double knockout counts as a loss.
							if (!roundOver) {
								if (player.life <= 0) {
									roundOver = true;
									roundFrame = 0;
								} else if (opponent.life <= 0) {
									roundOver = true;
									roundFrame = 0;
								}
							}

						} else if (screenState == 12) {
							// Counts 8 down to 2; input comes back at 3, one tick before the
							// banner reaches full width.
							if (menuHighlight > 2) menuHighlight--;
							if (menuHighlight == 3) inputEnabled = true;
						} else if (screenState == 31) {
							// Keeps the separate loader screen animating while the canvas is in
							// state 31.
							if (WrestlingCanvas.midlet.loader != null) WrestlingCanvas.midlet.loader.repaint();
						} else if (screenState == 20 && frameCount++ > 60) {
							WrestlingCanvas.midlet.destroyApp(false);
							WrestlingCanvas.midlet.notifyDestroyed();
						}
					}

					// A poll result of 1 marks the end of the transition.
					if (transition.poll() == 1) {
						// Target 0 is the opening transition started by enterScreen; its end
						// restarts the screen's clock and unhides the fight so the intro can play.
						if (transition.target == 0) {
							if (screenState == 90) hidden = false;
							frameCount = 0;
							inputEnabled = true;
						} else if (screenState != 31) {
							// Any other target is a screen still to load; nothing is started while
							// the fight assets are loading.
							loadScreenAssets(transition.target);
						}
					}

					// serviceRepaints makes paint finish on this thread before the next tick
					// changes state.
					repaint();
					serviceRepaints();
				}
			}, 0L, 83L);
		}

		String gName = "";

		try {
			gName = midlet.getAppProperty("gid");
			String uName = midlet.getAppProperty("uid");
			scoreStore = new ScoreStore(gName, uName);
		} catch (Exception e) {
			scoreStore = new ScoreStore(gName, "");
		}

		network = new NetworkClient(midlet);

		scoreTable = scoreStore.table;
	}

	/**
	 * Draws the screen for the current code, then the transition overlay, then a one-pixel black
	 * frame.
	 */
	public final void paint(Graphics g) {
		graphics = g;
		directGraphics = DirectUtils.getDirectGraphics(graphics);

		// Resets the clip to the full 176×208 screen, because draw helpers leave narrower clips
		// behind.
		graphics.setClip(0, 0, 176, 208);

		// Draw active screen
		if (screenState == 90) {
			drawGame();
		} else if (screenState == 11 || screenState == 12) {
			drawTitle();
		} else if (screenState == 31 || screenState == 33) {
			drawLoading();
		} else if (screenState == 94) {
			drawStatus();
		} else if (screenState == 42 || screenState == 41) {
			drawHelp();
		} else if (screenState == 70) {
			drawCharSelect();
		} else if (screenState == 50) {
			drawHighScore();
		} else if (screenState == 20) {
			drawCredits();
		}

		// Draw transitions
		if (screenState != 31 && screenState != 33) {
			// Skipped on the loading screens, which draw their own full background.
			transition.draw(graphics, mainImage);
		}

		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(0, 0, 0);
		graphics.drawRect(0, 0, 175, 207);
	}

	/**
	 * Outside the fight this lifts the pause at once; in the fight it only clears hidden, so the
	 * pauseFrames count set by hideNotify (88 or more) runs down and the fight resumes by itself
	 * unless a key changes it.
	 */
	public final void showNotify() {
		if (screenState == 90) hidden = false;
		else pause = false;

		repaint();
	}

	/**
	 * Halts the tick's screen logic and opens the fight pause menu with Resume and Exit.
	 */
	public final void hideNotify() {
		pause = true;
		hidden = true;
		pauseOption = 1;
		pauseFrames = 88;
		repaint();
	}

	/**
	 * Routes a key to the current screen's handler; keys are dropped while a transition runs.
	 */
	public final void keyPressed(int key) {
		if (inputEnabled) {
			if (screenState == 90) {
				handleFightKey(key);
				return;
			}
			if (screenState == 11 || screenState == 12) {
				handleMenuKey(key);
				return;
			}
			if (screenState == 50) {
				handleHighScoreKey(key);
				return;
			}
			if (screenState == 42 || screenState == 41) {
				handleHelpKey(key);
				return;
			}
			if (screenState == 70) {
				handleCharSelectKey(key);
				return;
			}
			// On the status screen any key clears the error and returns to the menu.
			if (screenState == 94) {
				connectionError = false;
				showTransition(12);
			}
		}
	}

	/**
	 * Only the fight screen reacts to held keys.
	 */
	public final void keyRepeated(int keyCode) {
		if (screenState == 90) {
			handleHoldKey(keyCode);
		}
	}

	/**
	 * A key held for more than 5 counted presses puts the player back into state 6 on release,
	 * unless the player is in state 4 or 5.
	 */
	public final void keyReleased(int keyCode) {
		if (screenState == 90) {
			if (holdCount > 5 && player.state != 4 && player.state != 5) player.setState(6);
			holdCount = 0;
			punchReleased = true;
			handleReleaseKey(keyCode);
		}
	}

	/**
	 * Makes at most one decision per tick for the opponent, based on the states of both fighters,
	 * their distance and a roll from 0 to 29.
	 */
	public final void updateAi() {
		rand = Math.abs(random.nextInt() % 30);

		// Most choices need an opponent idle (state 6) on the ground and a player not in a special
		// move.
		if (opponent.state == 6 && player.state != 7 && opponent.posY == groundY) {

			distance = opponent.posX - player.posX;
			distanceAbs = Math.abs(distance);

			// A roll of 0 (1 in 30) tries the special move; it needs a full guard of 35 and either
			// closeness below 45 with move index 1 or 5, or a move index from 2 to 4.
			if (rand <= 0) {
				if (opponent.guard == 35 && (distanceAbs < 45 && (opponent.moveIndex == 1 || opponent.moveIndex == 5)
						|| opponent.moveIndex >= 2 && opponent.moveIndex <= 4)) {
					opponent.setState(7);
					knockback = computeKnockback(player.posX, opponent.posX, player.hitBox[0]);
				}
				return;
			}

			// Against a player in state 0: rolls 21 to 29 give state 1 (in tournament mode this
			// also builds guard), rolls 1 to 3 give state 2, and other rolls do nothing.
			if (player.state == 0) {
				if (rand > 20) {
					opponent.setState(1);
					if (tournamentMode) opponent.guard++;
					return;
				}
				if (rand >= 4) return;
				opponent.setState(2);
			} else {
				// From 41 to 65 pixels apart the opponent walks: rolls above 20 step 3 toward the
				// player and rolls below 10 step 5 away.
				if (distanceAbs > 40) {
					if (distanceAbs > 40 && distanceAbs <= 65) {
						opponent.setState(8);
						if (rand > 20) {
							opponent.moveBy(distance > 0 ? -3 : 3, 0);
						} else if (rand < 10) {
							opponent.moveBy(distance > 0 ? 5 : -5, 0);
						}
						return;
					}
					// Farther than 65 pixels, only a roll of 29 jumps 8 toward the player and
					// rolls below 12 step 3 toward.
					if (rand > 28) {
						opponent.setState(9);
						if (opponent.facing == 0) opponent.moveBy(8, 0);
						else opponent.moveBy(-8, 0);
						return;
					}
					if (rand < 12) {
						opponent.setState(8);
						if (opponent.facing == 0) opponent.moveBy(3, 0);
						else opponent.moveBy(-3, 0);
					}
					return;
				}
				// Within 40 pixels, a roll of 1 jumps 8 away, rolls 21 to 29 give state 0, and
				// other rolls do nothing.
				if (rand <= 20) {
					if (rand == 1) {
						opponent.setState(9);
						if (opponent.facing == 0) opponent.moveBy(-8, 0);
						else opponent.moveBy(8, 0);
					}
					return;
				}
				opponent.setState(0);
			}

		} else if (opponent.state == 9) {
			// During a jump, rolls above 20 turn it into state 10, but only while the jump moves
			// in the facing direction.
			if (rand > 20 && ((opponent.facing == 0 && opponent.velX > 0) || (opponent.facing == 1 && opponent.velX < 0))) {
				opponent.setState(10);
			}
		} else if (opponent.state == 3 && opponent.guard >= 5 && player.state != 7 && opponent.posY == groundY
				&& rand > 22) {
			opponent.setState(12);
		}
	}

	/**
	 * Facing 0 means toward larger x: the fighter with the other on its right gets 0. Facing stays
	 * unchanged while either fighter is in state 10, and equal x gives the player facing 1.
	 */
	public static void faceOpponents() {
		int v = opponent.posX - player.posX;

		if (player.state != 10 && opponent.state != 10) {
			if (v > 0) {
				player.facing = 0;
				opponent.facing = 1;
			} else {
				player.facing = 1;
				opponent.facing = 0;
			}
		}
	}

	/**
	 * hitBox holds body offsets and size in 0 to 3 and an attack box in 4 to 7; a positive attack
	 * x offset means the attack is live.
	 */
	public static void resolveCollisions() {
		// A live attack that overlaps the defender's body puts the defender into state 3 and gives
		// the attacker 2 guard, unless the defender is in state 1, at zero life or stunned.
		if (opponent.hitBox[4] > 0 && opponent.state != 7
				&& player.overlaps(opponent.posX + opponent.hitBox[4], opponent.posY + opponent.hitBox[5], opponent.hitBox[6], opponent.hitBox[7])
				&& player.state != 1 && player.life > 0 && player.stun == 0) {
			player.setState(3);
			opponent.guard += 2;
		}

		if (player.hitBox[4] > 0 && player.state != 7
				&& opponent.overlaps(player.posX + player.hitBox[4], player.posY + player.hitBox[5], player.hitBox[6], player.hitBox[7])
				&& opponent.state != 1 && opponent.life > 0 && opponent.stun == 0) {
			opponent.setState(3);
			player.guard += 2;
		}

		// push overlapping bodies apart
		if (player.overlaps(opponent.posX + opponent.hitBox[0], opponent.posY + opponent.hitBox[1], opponent.hitBox[2], opponent.hitBox[3])
				|| opponent.overlaps(player.posX + player.hitBox[0], player.posY + player.hitBox[1], player.hitBox[2], player.hitBox[3])) {
			// Overlapping bodies are pushed 8 pixels each, 16 in total; at equal x the player goes
			// left.
			if (player.posX > opponent.posX) {
				player.posX += 8;
				opponent.posX -= 8;
			} else {
				player.posX -= 8;
				opponent.posX += 8;
			}
		}

		// Caps guard at 35, the full special gauge that the special move needs.
		if (opponent.guard > 35) opponent.guard = 35;
		if (player.guard > 35) player.guard = 35;
	}

	/**
	 * Sets up the next tournament match: a new opponent, cleared round counters and fresh lives,
	 * while totalScore carries over.
	 */
	public final void startNewMatch() {
		matchCount++;
		villain++;
		wipeClosing = true;
		wipeFrames = 0;

		// Skips the player's own character. Example: hero 3 starting from villain 1 meets 1, 2, 4
		// and 5.
		if (villain == hero) villain++;

		// Character data is reloaded only when the opponent really changes.
		if (villain != villainAnim) {
			try {
				opponent.place(146, groundY, villain);
				opponent.setCharacter(villain);
				player.place(-50, groundY, hero);
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}

			villainAnim = villain;
		}

		refillLife = true;
		hidden = false;
		roundOver = false;
		roundFrame = 0;
		frameCount = 10;
		timeLeft = 99;
		scoreParts = new int[] { 0, 0, 0, 0 };
		cWin = 0;
		pWin = 0;
		roundCount = 1;
		roundTextX = 0;
		stageX = -37;
		hitPending = false;
		// Moves both fighters 10 pixels inward from their placed start points.
		player.moveBy(10, 0);
		opponent.moveBy(-10, 0);
		wipeClosing = false;
		pause = false;
	}

	/**
	 * Both fighters restart at life 1 and the intro refills them by 2 per tick. The sequence 1, 3
	 * … 71 takes 35 ticks and stops at 71.
	 * frameCount 60 skips the black-bar intro and goes straight to "Round N".
	 */
	public static void resetRound() {
		roundCount++;
		roundOver = false;
		roundFrame = 0;
		timeLeft = 99;

		// Places the player so that its x plus width is 83 and the opponent at x 93, leaving 10
		// pixels either side of the centre x 88.
		player.reposition(83 - player.width, groundY);
		opponent.reposition(93, groundY);

		player.life = 1;
		opponent.life = 1;
		refillLife = true;

		player.setState(6);
		opponent.setState(6);

		frameCount = 60;
		stageX = -37;
		player.stun = 0;
		opponent.stun = 0;
		roundTextX = 0;
		hitPending = false;
	}

	/**
	 * Resets all match and tournament totals before the first fight; enterScreen calls it when the
	 * fight screen opens.
	 */
	private void startGame() {
		pauseOption = 0;
		stopSound();
		roundTextX = 0;
		System.gc();
		// Keeps the intro from drawing until the opening transition ends and the tick clears
		// hidden.
		hidden = true;
		roundOver = false;
		roundFrame = 0;
		hitPending = false;
		frameCount = 0;
		totalScore = 0;
		scoreParts = new int[] { 0, 0, 0, 0 };
		cWin = 0;
		pWin = 0;
		roundCount = 1;
		matchCount = 1;
		refillLife = true;
		timeLeft = 99;
		// Loads the help text because the pause screen draws its key list from rows 20 to 28.
		loadText(41);
		stageX = -37;
		player.moveBy(10, 0);
		opponent.moveBy(-10, 0);
		pause = false;
	}

	/**
	 * Fills helpText for the about screen (42) or the help screen (41); other codes leave it
	 * unchanged.
	 */
	private void loadText(int screen) {
		if (screen == 42) {
			helpText = new String[] { "", "Developed by:", "Brightwing Games", "www.brightwing.example" };
		} else if (screen == 41) {
			helpText = new String[] { "Bring out the MONSTER", "in you by bashing it", "out in the WWD ring!",
					"Smash, bash, trample,", "strike, beat and slam!", "With 5 different", "characters to choose",
					"from, there's no", "exhaustive means to", "find a good way to", "beat someone up! And",
					"when you're done", "beating them up,", "beat them up all over", "again! Where the tough",
					"meets the rough, WWD", "has what it takes to", "bring out the BEAST", "in you!", "",
					"Key Config", "1 - Jump Left", "3 - Jump Right", "2 - Punch", "LEFT/4 - Move Left",
					"FIRE/5 - Evade", "RIGHT/6 - Move Right", "8 - Special Move", "7/9 - Counter Attack" };
		}
	}

	/**
	 * Called when a transition to a screen finishes; it marks the screen as loading, does slow
	 * work on a worker thread, then calls enterScreen.
	 */
	public final void loadScreenAssets(final int screen) {
		pause = true;
		// State 30 stops the tick's screen logic until a loading state or the new screen is set.
		screenState = 30;
		pause = false;

		if (screen == 90) {
			// The fight shows a progress bar (31) and network screens show "Connecting" (33);
			// other screens stay in 30 until enterScreen.
			screenState = 31;
		} else if (screen == 93 || screen == 94) {
			screenState = 33;
		}

		if (screenState == 31) {
			try {
				// These two loads happen before the worker starts, so the bar has its images on
				// the first paint.
				if (loadingBackground == null) loadingBackground = Image.createImage("/loadingimage.png");
				if (loadingBar == null) loadingBar = Image.createImage("/loading.png");
			} catch (Exception e) {
			}
		}

		// resources and network requests are handled off the UI thread
		new Thread() {
			public int screenId = screen;

			public final void run() {
				try {
					if (screenId == 90) {
						try {
							// Each step raises the progress counter that the loading bar draws; a
							// failure stops the counter where it is.
							loading = 0;
							stopSound();
							loading = 1;
							if (lifeBarImage == null) lifeBarImage = Image.createImage("/lifebar.png");
							loading = 2;
							if (stageImage == null) stageImage = Image.createImage("/stage.png");
							loading = 3;
							if (portraitImages == null) portraitImages = new Image[5];
							for (int i = 0; i < 5; i++) {
								if (portraitImages[i] == null) {
									portraitImages[i] = Image.createImage("/potrait" + i + ".png");
								}
							}
							if (player == null) {
								player = new Fighter(-50, groundY, 176, 208, 0, true, 0, hero);
							} else {
								player.place(-50, groundY, hero);
							}
							loading = 4;
							player.setCharacter(hero);
							loading = 6;
							if (opponent == null) {
								opponent = new Fighter(146, groundY, 176, 208, 0, false, 1, villain);
							} else {
								opponent.place(146, groundY, villain);
							}
							loading = 8;
							opponent.setCharacter(villain);
							loading = 10;
						} catch (Exception e) {
						}
					} else if (screenId == 70) {
						try {
							if (topBgImage == null) topBgImage = Image.createImage("/selectcharbgtop.png");
							if (bottomBgImage == null) bottomBgImage = Image.createImage("/selectcharbgbottom.png");
							if (flagImage == null) flagImage = Image.createImage("/flag.png");
							if (interfaceImage == null) interfaceImage = Image.createImage("/interface2.png");
							if (characterSelectImages == null) characterSelectImages = new Image[5];
							for (int i = 0; i < 5; i++) {
								if (characterSelectImages[i] == null) {
									// Sprite table entries 80 to 89 give the offset and length of
									// each character's picture; the first 4 bytes at the offset
									// are skipped.
									characterSelectImages[i] = Image.createImage(animData, spriteTable[80 + i * 2] + 4,
											spriteTable[80 + i * 2 + 1]);
								}
							}
							if (portraitImages == null) portraitImages = new Image[5];
							for (int i = 0; i < 5; i++) {
								if (portraitImages[i] == null) {
									portraitImages[i] = Image.createImage("/potrait" + i + ".png");
								}
							}
						} catch (Exception e) {
							System.out.println("err" + e.getMessage());
						}
					} else if (screenId == 12) {
						if (mainImage == null) mainImage = Image.createImage("/main.png");
						if (sideImage == null) sideImage = Image.createImage("/side.png");
						if (logoImage == null) logoImage = Image.createImage("/ozura.png");
						if (arrowImage == null) arrowImage = Image.createImage("/lrud.png");
						if (bottomBgImage == null) bottomBgImage = Image.createImage("/selectcharbgbottom.png");
					} else if (screenId == 93) {
						try {
							// A first cell of "true" means success; blank names ("-") become
							// "Player" and the result is stored locally.
							scoreTable = network.query(scoreStore.scores[1], scoreStore.playerCount);
							if (scoreTable[0][0].equals("true")) {
								connectionError = false;
								for (int i = 0; i < scoreStore.playerCount; i++) {
									if (scoreTable[2 + i][0].equals("-")) scoreTable[2 + i][0] = "Player";
								}
								scoreStore.save(scoreStore.scores[1], scoreTable);
							} else {
								connectionError = true;
								// On failure the server's message becomes the status text and row
								// 1 is set to zeros.
								statusMessage = scoreTable[0][1];
								scoreTable[1][0] = "0";
								scoreTable[1][1] = "0";
							}
						} catch (Exception e) {
							connectionError = true;
							statusMessage = "Connection error...";
						}
						// The ranking is shown on the high score screen, so the worker enters 50
						// instead of 93.
						screenId = 50;
					} else if (screenId == 94) {
						try {
							// connectionError starts true and is cleared only on a "true" reply,
							// so the status screen wraps any other message.
							String[][] reply = network.submit(WrestlingCanvas.midlet.submitKey, WrestlingCanvas.midlet.submitValue);
							connectionError = true;
							statusMessage = reply[0][1];
							if ("true".equals(reply[0][0])) connectionError = false;
						} catch (Exception e) {
							connectionError = true;
							statusMessage = "Connection error...";
						}
					}
				} catch (Exception e) {
					System.out.println(".." + e.getMessage());
				}
				// Runs even when loading failed, so the screen change always completes.
				enterScreen(screenId);
			}
		}.start();
	}

	/**
	 * Input stays off until the opening transition of the next screen ends.
	 */
	public final void showTransition(int screen) {
		inputEnabled = false;
		transition.start(0, 0, 176, 208, 8, screen, 10, 1);
	}

	/**
	 * Class.forName throws when the media API or the MIDI class is missing, which leaves midiSound
	 * null and keeps the fallback only.
	 */
	private static final void loadSounds() {
		try {
			Class.forName("javax.microedition.media.Player");
			Class.forName("MidiSoundPlayer");
			midiSound = new MidiSoundPlayer();
		} catch (Exception e) {
		}

		defaultSound = new SoundPlayer();
		defaultSound.init();
	}

	/**
	 * Index 0 (the menu music) prefers the MIDI player; every other index uses the fallback
	 * player.
	 */
	public static void playSound(int soundFile) {
		stopSound();

		if (soundFile == 0) {
			if (midiSound == null) defaultSound.play(0, 50, 1, 1);
			else midiSound.play(0, 50, 1, 1);
			return;
		}
		try {
			defaultSound.play(soundFile, 50, 1, 1);
		} catch (Exception e) {
		}
	}

	/**
	 * Stops whichever player playSound would choose for index 0.
	 */
	public static void stopSound() {
		(midiSound != null ? midiSound : defaultSound).stop(0, 0);
	}

	/**
	 * Flips both players together and updates the menu label; music restarts only when the menu is
	 * showing.
	 */
	private void toggleSound() {
		try {
			if (defaultSound.enabled) {
				stopSound();
				defaultSound.enabled = false;
				if (midiSound != null) midiSound.enabled = false;
				menuItems[3] = "Sound Off";
				return;
			}
			defaultSound.enabled = true;
			if (midiSound != null) midiSound.enabled = true;
			menuItems[3] = "Sound On";
			if (screenState == 12) playSound(0);
		} catch (Exception e) {
		}
	}

	/**
	 * Sets up the fields for a screen just loaded and starts its opening transition.
	 */
	public final void enterScreen(int screen) {
		if (screen == 90) {
			startGame();
		} else if (screen == 11) {
			// Startup path: each advance moves the separate loader screen forward while sounds,
			// animation data and images load.
			midlet.loader.advance();
			loadSounds();
			midlet.loader.advance();
			try {
				Thread.sleep(30L);
			} catch (Exception e) {
			}
			try {
				Thread.sleep(30L);
			} catch (Exception e) {
			}
			midlet.loader.advance();
			try {
				midlet.loader.advance();
				try {
					DataInputStream in = new DataInputStream("/ani.bin".getClass().getResourceAsStream("/ani.bin"));
					// The buffer length must match the resource size exactly, because readFully
					// fails on a short stream.
					animData = new byte[57610];
					in.readFully(animData);
					in.close();
				} catch (Exception e) {
					System.out.println(e.getMessage());
					debugLog = "here..";
				}
				midlet.loader.advance();
				random = new Random(System.currentTimeMillis());
				midlet.loader.advance();
				if (mainImage == null) mainImage = Image.createImage("/main.png");
				if (sideImage == null) sideImage = Image.createImage("/side.png");
				midlet.loader.advance();
				midlet.loader.advance();
				midlet.loader.advance();
				// Three caption lines per character, read at (character - 1) * 3 in the fight
				// intro.
				fightCaptions = new String[] { "Bathe in the", "fury of", "Shaolin Tiger!", "Are you ready", "for Vice",
						"Suicida?", "Submit!", " ", " ", "Fists never", "fail!", " ", "It's baseball", "time!", " " };
				midlet.loader.advance();
			} catch (Exception e) {
				System.out.println("Init MAIN1 Images Error !");
				debugLog = debugLog + e.getMessage() + ">>";
			}
			sideW = sideImage.getWidth();
			try {
				Thread.sleep(30L);
			} catch (Exception e) {
			}
			// -1 matches no character, so the first startNewMatch compares against a value no
			// villain has.
			villainAnim = -1;
			hero = 0;
			villain = 0;
			frameCount = 0;
			// Startup ends by showing this canvas and starting the menu music.
			midlet.display.setCurrent(midlet.canvas);
			playSound(0);
		} else if (screen == 12) {
			// menuItems is built only once, so the sound label set by toggleSound survives later
			// visits.
			if (menuItems == null) {
				menuItems = new String[] { "Exhibition", "Tournament", "High Score", "Sound On", "Help", "About", "Exit" };
			} else {
				playSound(0);
			}
			// 2 is the settled banner width, so the menu opens with input ready.
			menuHighlight = 2;
			tournamentMode = false;
			frameCount = 0;
		} else if (screen != 42 && screen != 41 && screen != 50) {
			// The select screen starts with its interface 86 pixels above and slides in.
			if (screen == 70) {
				scrollY = -86;
				portraitX = new int[] { 18, 43, 69, 94, 120 };
				portraitY = new int[] { 9, 49 };
				selectedCharacter = 0;
			} else if (screen == 33) {
				connectThread = new Thread(this);
				connectThread.start();
			} else if (screen == 20) {
				frameCount = 0;
				stopSound();
			}
		} else {
			if (screen != 50) loadText(screen);
			try {
				if (stageImage == null) stageImage = Image.createImage("/stage.png");
			} catch (Exception e) {
			}
			scrollOffset = 0;
			frameCount = 0;
		}

		if (screen != 11) {
			// Startup screen 11 gets no opening transition; every other screen reuses the last
			// transition's duration.
			transition.start(0, 0, 176, 208, 8, 0, transition.duration, 1);
		}
		screenState = screen;
		repaint();
		serviceRepaints();
		System.gc();
	}

	/**
	 * Four overlapping fills of different colour shade the bars; the player's bar grows left from
	 * x 76 and the opponent's grows right from x 100, one pixel per life point.
	 */
	private static void drawHealthBars() {
		graphics.setColor(0x40681F);
		graphics.fillRect(76 - player.life, 4, player.life, 8);
		graphics.fillRect(100, 4, opponent.life, 8);

		graphics.setColor(0x659800);
		graphics.fillRect(76 - player.life, 8, player.life, 2);
		graphics.fillRect(100, 8, opponent.life, 2);

		graphics.setColor(0x98CB00);
		graphics.fillRect(76 - player.life, 5, player.life, 3);
		graphics.fillRect(100, 5, opponent.life, 3);

		graphics.setColor(0xCBFB07);
		graphics.fillRect(76 - player.life, 6, player.life, 1);
		graphics.fillRect(100, 6, opponent.life, 1);
	}

	/**
	 * Covers the unfilled part of each guard gauge: with guard 10 the player's cover spans x 51 to
	 * 76, and a full guard of 35 covers nothing.
	 */
	private static void drawSpecialBars() {
		graphics.setColor(0x0B155B);
		graphics.fillRect(41 + player.guard, 16, 35 - player.guard, 7);
		graphics.fillRect(100, 16, 35 - opponent.guard, 7);
	}

	/**
	 * Draws background, HUD, fighters, then the intro, round text or result, then the pause and
	 * wipe overlays, in that order so each covers the layer before it.
	 */
	private void drawGame() {
		if (frameCount % animSpeed == 0) {
			if (shakeActive) {
				graphics.setColor(255, 0, 0);
			} else {
				graphics.setColor(0, 0, 0);
			}

			graphics.fillRect(0, 0, 176, 208);

			if (!hitPending && !shakeActive) {
				// The stage is drawn once and then mirrored 124 pixels to its left; both offsets
				// carry the push and tremor jolts.
				graphics.drawImage(stageImage, stageX + 124 + push, 25 + tremor, Graphics.TOP | Graphics.LEFT);
				directGraphics.drawImage(stageImage, stageX + push, 25 + tremor, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);

				if (tremor > 0) {
					if (tremor == 3) tremor = -3;
					else if (tremor == -3) tremor = 2;
					else if (tremor == 2) tremor = -2;
					else if (tremor == -2) tremor = 1;
					else if (tremor == 1) tremor = -1;
					else if (tremor == -1) tremor = 0;
				}
				if (push > 0) {
					if (push == 2) push = -2;
					else if (push == -2) push = 1;
					else if (push == 1) push = -1;
					else if (push == -1) push = 0;
				}
			} else {
				shakeActive = false;
			}
		}
		graphics.setClip(3, 18, 20, 20);
		// Each portrait is cut to a 20×20 window; character 5 uses different offsets.
		graphics.drawImage(portraitImages[hero - 1], hero == 5 ? 29 : 23, hero == 5 ? 10 : 18, Graphics.TOP | Graphics.RIGHT);
		graphics.setClip(153, 18, 20, 20);
		graphics.drawImage(portraitImages[villain - 1], villain == 5 ? 179 : 173, villain == 5 ? 10 : 18, Graphics.TOP | Graphics.RIGHT);
		graphics.setClip(0, 0, 176, 208);

		graphics.drawImage(lifeBarImage, 88, 0, Graphics.TOP | Graphics.RIGHT);
		directGraphics.drawImage(lifeBarImage, 88, 0, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
		BitmapFont.drawString("" + timeLeft, 88, 10, 3, 1);
		drawHealthBars();
		drawSpecialBars();

		if (pWin > 0) BitmapFont.drawString(pWin == 1 ? "v" : "vv", 40, 30, 1, 0);
		if (cWin > 0) BitmapFont.drawString(cWin == 1 ? "v" : "vv", 136, 30, 1, 2);

		// depthHack draws the player first so that the opponent appears in front.
		if (player.depthHack) {
			player.draw(graphics);
			opponent.draw(graphics);
		} else {
			opponent.draw(graphics);
			player.draw(graphics);
		}

		player.drawEffects(graphics);
		opponent.drawEffects(graphics);

		if (!roundOver) {

			// intro: black bars slide in, show fighters and captions, then slide out
			if (!hidden && frameCount > 10 && frameCount < 60) {

				graphics.setColor(0, 0, 0);

				if (frameCount <= 15) {
					graphics.fillRect(0, 0, 176, (frameCount - 10) * 8);
					graphics.fillRect(0, 208 - (frameCount - 10) * 8, 176, (frameCount - 10) * 8);
				} else if (frameCount < 55) {
					graphics.fillRect(0, 0, 176, 40);
					graphics.fillRect(0, 168, 176, 40);

					graphics.setClip(0, 0, 70, 40);
					graphics.drawImage(player.images[3], 0, 0, Graphics.TOP | Graphics.LEFT);
					graphics.setClip(106, 168, 70, 45);
					directGraphics.drawImage(opponent.images[3], 176, 168, Graphics.TOP | Graphics.RIGHT, DirectGraphics.FLIP_HORIZONTAL);

					graphics.setClip(0, 0, 176, 208);

					BitmapFont.drawString(fightCaptions[(hero - 1) * 3], 65, 5, 1, 0);
					BitmapFont.drawString(fightCaptions[(hero - 1) * 3 + 1], 65, 15, 1, 0);
					BitmapFont.drawString(fightCaptions[(hero - 1) * 3 + 2], 65, 25, 1, 0);

					BitmapFont.drawString(fightCaptions[(villain - 1) * 3], 5, 173, 1, 0);
					BitmapFont.drawString(fightCaptions[(villain - 1) * 3 + 1], 5, 183, 1, 0);
					BitmapFont.drawString(fightCaptions[(villain - 1) * 3 + 2], 5, 193, 1, 0);
				} else {
					graphics.fillRect(0, 0, 176, (60 - frameCount) * 8);
					graphics.fillRect(0, 208 - (60 - frameCount) * 8, 176, (60 - frameCount) * 8);
				}
			}
			if (frameCount > 60 && frameCount <= 110 && !hidden) {
				// "Round N" moves 16 pixels a tick to x 80, creeps to 90, then moves 17 a tick to
				// 175; at tick 90 it resets and "Fight" repeats the same path.
				if (frameCount >= 70 && frameCount < 75) roundTextX += 16;
				else if (frameCount >= 75 && frameCount < 85) roundTextX += 1;
				else if (frameCount >= 85 && frameCount < 90) roundTextX += 17;
				else if (frameCount == 90) roundTextX = 0;
				else if (frameCount > 90 && frameCount <= 95) roundTextX += 16;
				else if (frameCount > 95 && frameCount <= 105) roundTextX += 1;
				else if (frameCount > 105) roundTextX += 17;

				// refill both life bars
				if (refillLife) {
					// The check uses < 71, so a bar stops at 71 and never overshoots its slot.
					// Refilling stops only when both bars read exactly 71.
					if (player.life < 71) {
						player.life += 2;
					} else if (player.life > 71) {
						player.life = 71;
					}
					if (opponent.life < 71) {
						opponent.life += 2;
					} else if (opponent.life > 71) {
						opponent.life = 71;
					}
					if (player.life == 71 && opponent.life == 71) refillLife = false;
				}

				if (frameCount >= 70 && frameCount < 90) BitmapFont.drawString("Round " + roundCount, roundTextX, (208 - BitmapFont.lineHeight >> 1) - 5, 3, 1);
				if (frameCount > 90) BitmapFont.drawString("Fight", roundTextX, (208 - BitmapFont.lineHeight >> 1) - 5, 3, 1);
			}

		} else {
			// The result shows on round-end ticks 2 to 19; the score lines then appear one every
			// five ticks from 26.
			if (roundFrame < 20 && roundFrame > 1) {
				if (playerWon) BitmapFont.drawString("You Win", 88, 208 - BitmapFont.fontHeight >> 1, 3, 1);
				else BitmapFont.drawString("You Lose", 88, 208 - BitmapFont.fontHeight >> 1, 3, 1);
			} else {
				if (roundFrame > 25) {
					BitmapFont.drawString("Time :", 20, 74, 1, 0);
					BitmapFont.drawString("" + scoreParts[0], 156, 74, 1, 2);
				}
				if (roundFrame > 30) {
					BitmapFont.drawString("Life :", 20, 89, 1, 0);
					BitmapFont.drawString("" + scoreParts[1], 156, 89, 1, 2);
				}
				if (roundFrame > 35) {
					BitmapFont.drawString("Perfect :", 20, 104, 1, 0);
					BitmapFont.drawString("" + scoreParts[2], 156, 104, 1, 2);
				}
				if (roundFrame > 40) {
					BitmapFont.drawString("Total :", 20, 119, 1, 0);
					BitmapFont.drawString("" + totalScore, 156, 119, 1, 2);
				}
			}
		}

		// When not paused, a "?" marker bobs 0 to 2 pixels in the bottom left corner.
		if (pauseOption == 0) BitmapFont.drawString("?", 3, 198 - frameCount % 6 / 2, 2, 0);
		if (pause) {

			graphics.setColor(0, 0, 0);

			// pauseFrames grows while hidden and counts down once visible. At 8 or more the full
			// pause screen shows, and below 8 the stripe wipe is drawn. Reaching 0 clears pause and
			// the pause menu, so the player's keys work again.
			if (hidden) pauseFrames++;
			else if (!hidden && pauseFrames > 0) {
				pauseFrames--;
				if (pauseFrames <= 0) {
					pause = false;
					pauseOption = 0;
				}
			}

			if (pauseFrames >= 8) {
				graphics.fillRect(0, 0, 176, 208);

				// Blinks on a six-tick cycle, visible for two ticks.
				if (pauseFrames % 6 > 3) BitmapFont.drawString("Pause", 88, 15, 3, 1);

				graphics.setClip(20, 40, 37, 28);
				graphics.drawImage(portraitImages[hero - 1], -17, 40, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(119, 40, 37, 28);
				graphics.drawImage(portraitImages[villain - 1], 82, 40, Graphics.TOP | Graphics.LEFT);

				BitmapFont.drawString("VS", 88, 45, 3, 1);

				// Rows 20 to 28 of the help text are the key list.
				for (int i = 20; i < 29; i++) BitmapFont.drawString(helpText[i], 20, 80 + (i - 20) * 12, 1, 0);

				if (pauseOption == 1) {
					BitmapFont.drawString("Resume", 3, 198, 1, 0);
					BitmapFont.drawString("Exit", 173, 198, 1, 2);
				} else if (pauseOption == 2) {
					BitmapFont.drawString("Resume", 3, 198, 1, 0);
				}

			} else {
				drawWipe(pauseFrames);
			}
		}

		// Closing counts wipeFrames up and draws; opening counts down and stops at 0.
		if (wipeClosing ? wipeFrames++ < 8 : wipeFrames-- > 0) drawWipe(wipeFrames);
	}

	// alternating horizontal stripes closing in from both sides
	private void drawWipe(int index) {
		stripeWidth = 176 / (8 - index);
		for (int i = 0; i < 64; i++) {
			graphics.fillRect(i % 2 == 0 ? 0 : (176 - (index * stripeWidth)), i * stripeHeight, index * stripeWidth, stripeHeight);
		}
	}

	/**
	 * The title shows only the logo screen and a prompt that blinks five ticks on and five off;
	 * the menu adds coloured bands, stripes and the animated banner.
	 */
	private void drawTitle() {
		graphics.drawImage(mainImage, 88, 0, Graphics.TOP | Graphics.HCENTER);

		if (screenState == 11) {
			if ((frameCount % 10) < 5) {
				BitmapFont.drawString("Press Any Key", 88, 161, 1, 1);
			}
			return;
		}

		graphics.setColor(0xFC3200);
		graphics.fillRect(0, 133, 176, 22);

		graphics.setColor(0x8D0708);
		graphics.fillRect(0, 173, 176, 22);

		graphics.setColor(0x710101);
		graphics.fillRect(0, 195, 176, 2);

		graphics.setColor(0x2D0301);
		graphics.fillRect(0, 197, 176, 1);

		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 198, 176, 10);

		drawStripes();

		graphics.setColor(255 - 10, 255 - 10, 255 - 10);
		graphics.fillRect(0, 131, 176, 2);

		graphics.setColor(155, 156, 155);
		graphics.fillRect(0, 133, 176, 1);

		// Example: text 60 pixels wide gives a half-width of 60 / 8 + 5 = 12 right after a move
		// and 35 once the divisor reaches 2.
		menuTextWidth = (BitmapFont.stringWidth(menuItems[menuIndex], 3) / menuHighlight) + 5;

		drawBanner(menuTextWidth, 148);

		if (menuHighlight == 2) {
			// When the banner has settled, two more copies of the item scroll 3 pixels a tick in
			// the clipped areas left and right of the banner.
			BitmapFont.drawClipped(menuItems[menuIndex], -20 + (frameCount % (88 - menuTextWidth)) * 3,
					161, 1, 0, 0, 0, 88 - menuTextWidth, 208);
			BitmapFont.drawClipped(menuItems[menuIndex], 68 + menuTextWidth + (frameCount % (88 - menuTextWidth)) * 3,
					161, 1, 0, 88 + menuTextWidth, 0, 88 - menuTextWidth, 208);
		}
		BitmapFont.drawClipped(menuItems[menuIndex], 88, 158, 3, 1,
				88 - menuTextWidth, 159, menuTextWidth * 2, 186);

		graphics.drawImage(logoImage, 88, 208, Graphics.BOTTOM | Graphics.HCENTER);
	}

	/**
	 * stringWidth is the banner's half-width from the centre x 88; a full-width strip is drawn
	 * with caps at both ends, the side image flipped or rotated for each of the four corners.
	 */
	private static void drawBanner(int stringWidth, int y) {
		graphics.setColor(155, 156, 155);
		graphics.fillRect(0, y + 7, 176, 19);
		graphics.fillRect(88 - stringWidth + sideW, y, (stringWidth - sideW) * 2, 1);
		graphics.fillRect(88 - stringWidth + sideW, y + 32, (stringWidth - sideW) * 2, 1);

		graphics.setColor(255 - 10, 255 - 10, 255 - 10);
		graphics.fillRect(0, y + 8, 176, 17);
		graphics.fillRect(88 - stringWidth + sideW, y + 2, (stringWidth - sideW) * 2, 1);
		graphics.fillRect(88 - stringWidth + sideW, y + 30, (stringWidth - sideW) * 2, 1);

		graphics.setColor(206, 206, 206);
		graphics.fillRect(88 - stringWidth + sideW, y + 1, (stringWidth - sideW) * 2, 1);
		graphics.fillRect(88 - stringWidth + sideW, y + 31, (stringWidth - sideW) * 2, 1);

		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, y + 10, 176, 13);
		graphics.fillRect(88 - stringWidth + sideW, y + 3, (stringWidth - sideW) * 2, 27);

		graphics.drawImage(sideImage, 88 - stringWidth, y, Graphics.TOP | Graphics.LEFT);
		directGraphics.drawImage(sideImage, 88 + stringWidth - sideW, y, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
		directGraphics.drawImage(sideImage, 88 - stringWidth, y + 23, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
		directGraphics.drawImage(sideImage, 88 + stringWidth - sideW, y + 23, Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_180);
	}

	/**
	 * Twenty small dashes in two facing stair patterns at the top and bottom of the menu band;
	 * every third dash gets the light colour, and the pattern shifts each tick.
	 */
	private static void drawStripes() {
		for (int i = 0; i < 5 * 4; i++) {
			if ((frameCount % 3) == (i % 3)) graphics.setColor(247, 179, 149);
			else graphics.setColor(255, 107, 73);
			graphics.fillRect(i % 2 == 0 ? 2 + (((i / 4) * 8)) : (166 - ((i / 4) * 8)) + ((i % 4) == 0 ? 2 : ((i % 4) == 1 ? -2 : 0)), i % 4 / 2 == 0 ? 135 + ((i / 4) * 4) : 192 - ((i / 4) * 4), 8, 1);
			graphics.fillRect(i % 2 == 0 ? 3 + ((i / 4) * 8) : (165 - ((i / 4) * 8)), i % 4 / 2 == 0 ? 136 + ((i / 4) * 4) : 193 - ((i / 4) * 4), 8, 1);
		}
	}

	/**
	 * The background is one image mirrored into four quadrants that jitter up to 3 pixels; the
	 * header shows only once input is enabled, which is after the opening transition.
	 */
	private void drawHighScore() {
		if (bottomBgImage != null) {
			graphics.drawImage(bottomBgImage, 88, 208 + (frameCount % 4), Graphics.BOTTOM | Graphics.RIGHT);
			directGraphics.drawImage(bottomBgImage, 88, 208 + (frameCount % 4), Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
			directGraphics.drawImage(bottomBgImage, 88, 0 - (frameCount % 4), Graphics.TOP | Graphics.RIGHT, DirectGraphics.FLIP_VERTICAL);
			directGraphics.drawImage(bottomBgImage, 88, 0 - (frameCount % 4), Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_180);
		}
		directGraphics.drawImage(sideImage, 176, 171, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
		directGraphics.drawImage(sideImage, 0, 171, Graphics.TOP | Graphics.RIGHT, DirectGraphics.ROTATE_180);

		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 40, 176, 131);

		if ((frameCount % 8) / 2 == 0) headerPos = 0;
		else if ((frameCount % 8) / 2 == 2) headerPos = 2;
		else if ((frameCount % 8) / 2 == 1 || (frameCount % 8) / 2 == 3) headerPos = 1;

		if (inputEnabled) {
			menuTextWidth = (BitmapFont.stringWidth("HIGH SCORE", 3) / 2) + 5;

			drawBanner(menuTextWidth + headerPos, 15);

			BitmapFont.drawString("HIGH SCORE", 88, 25, 3, 1);
		}
		// Only scores that are zero or more are shown.
		if (scoreStore.scores[0] >= 0) BitmapFont.drawString("Highest Score: " + scoreStore.scores[0], 88, 74, 1, 1);
		if (scoreStore.scores[1] >= 0) BitmapFont.drawString("Your Score: " + scoreStore.scores[1], 88, 104, 1, 1);

		BitmapFont.drawString("Submit", 3, 198, 1, 0);
		BitmapFont.drawString("Back", 173, 198, 1, 2);

		graphics.setColor(255 - 10, 255 - 10, 255 - 10);
		graphics.fillRect(0, 171, 176, 2);
		directGraphics.drawImage(sideImage, 176 + headerPos, 171, Graphics.TOP | Graphics.RIGHT, DirectGraphics.FLIP_VERTICAL);
		directGraphics.drawImage(sideImage, 0 - headerPos, 171, Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_180);
	}

	// word-wraps a status message and shows the contact e-mail below it
	private static void drawWrappedText(String text) {
		int textLen = text.length();
		int y = 94;
		// The contact line comes from the "email" application property.
		String email = midlet.getAppProperty("email");
		int emailLen = email.length();

		try {
			int i = 0;
			int j = 0;
			while (i < textLen) {
				int next;
				// Each line breaks at the last space within 24 characters, or after 24 characters
				// when there is none. A long e-mail is split at its last space and at '@'.
				if (i + 24 < textLen) {
					// Example: "Unable to reach the server now" (30 characters) breaks at the
					// space at index 19, drawing "Unable to reach the" and then "server now".
					int k = text.lastIndexOf(' ', i + 24);
					if (k < i) k = i + 24;
					BitmapFont.drawString(text.substring(i, k), 88, y, 1, 1);
					// If the break landed in the middle of a word, the next line starts at that
					// character, with nothing skipped.
					next = text.charAt(k) == ' ' ? k + 1 : k;
				} else {
					BitmapFont.drawString(text.substring(i), 88, y, 1, 1);
					y += 16;

					String rest;
					if (emailLen > 24) {
						int k = email.lastIndexOf(' ');
						if (emailLen - k > 24) {
							BitmapFont.drawString(email.substring(j, k), 88, y, 1, 1);
							j = k + 1;
							k = email.lastIndexOf('@');
							y += 11;
						}
						BitmapFont.drawString(email.substring(j, k), 88, y, 1, 1);
						y += 11;
						rest = email.substring(email.charAt(k) == '@' ? k : k + 1);
					} else {
						rest = email;
					}

					BitmapFont.drawString(rest, 88, y, 1, 1);

					next = textLen;
				}
				i = next;
				y += 11;
			}
			graphics.setClip(0, 0, 176, 208);
		} catch (Exception e) {
		}
	}

	/**
	 * Shows help or about text scrolled in pages of 8 rows of 12 pixels; only rows whose offset
	 * falls between 0 and 108 are drawn.
	 */
	private void drawHelp() {
		if (bottomBgImage != null) {
			graphics.drawImage(bottomBgImage, 88, 208 + (frameCount % 4), Graphics.BOTTOM | Graphics.RIGHT);
			directGraphics.drawImage(bottomBgImage, 88, 208 + (frameCount % 4), Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
			directGraphics.drawImage(bottomBgImage, 88, 0 - (frameCount % 4), Graphics.TOP | Graphics.RIGHT, DirectGraphics.FLIP_VERTICAL);
			directGraphics.drawImage(bottomBgImage, 88, 0 - (frameCount % 4), Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_180);
		}
		directGraphics.drawImage(sideImage, 176, 171, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
		directGraphics.drawImage(sideImage, 0, 171, Graphics.TOP | Graphics.RIGHT, DirectGraphics.ROTATE_180);

		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 40, 176, 131);

		if ((frameCount % 8) / 2 == 0) headerPos = 0;
		else if ((frameCount % 8) / 2 == 2) headerPos = 2;
		else if ((frameCount % 8) / 2 == 1 || (frameCount % 8) / 2 == 3) headerPos = 1;

		int endIndex;
		if (inputEnabled) {
			menuTextWidth = (BitmapFont.stringWidth(screenState == 42 ? "ABOUT" : "HELP", 3) / 2) + 5;

			drawBanner(menuTextWidth + headerPos, 15);

			BitmapFont.drawString(screenState == 42 ? "ABOUT" : "HELP", 88, 25, 3, 1);
		}

		// Example: at offset -96 rows 8 to 16 are tried, the first at screen offset 0 and the last
		// at 96.
		if ((endIndex = (9 - (scrollOffset / 12))) > helpText.length) endIndex = helpText.length;
		for (int i = (0 - (scrollOffset / 12)); i < endIndex; i++) {
			if ((i * 12) + scrollOffset >= 0 && (i * 12) + scrollOffset <= 108) {
				// A row after an empty row is drawn as a heading, 5 pixels left and 3 pixels up.
				if (i == 0 || !helpText[i - 1].equals("")) BitmapFont.drawString(helpText[i], 21, 60 + (i * 12) + scrollOffset, 1, 0);
				else BitmapFont.drawString(helpText[i], 16, 58 + (i * 12) + scrollOffset - 1, 1, 0);
			}
		}

		graphics.setColor(255 - 10, 255 - 10, 255 - 10);
		graphics.fillRect(0, 171, 176, 2);
		directGraphics.drawImage(sideImage, 176 + headerPos, 171, Graphics.TOP | Graphics.RIGHT, DirectGraphics.FLIP_VERTICAL);
		directGraphics.drawImage(sideImage, 0 - headerPos, 171, Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_180);

		// A down arrow shows while more rows follow, and a flipped arrow shows at the end of
		// scrolled text.
		if ((8 - (scrollOffset / 12)) < helpText.length - 1) graphics.drawImage(arrowImage, 84, 198 - (frameCount % 3), Graphics.TOP | Graphics.LEFT);
		else if (scrollOffset < 0) directGraphics.drawImage(arrowImage, 84, 198 - (frameCount % 3), Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);

		BitmapFont.drawString("Back", 173, 197, 1, 2);
	}

	/**
	 * Layered red bands form the background; the interface image slides in and is mirrored about
	 * the centre.
	 */
	private void drawCharSelect() {
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, 176, 208);

		graphics.setColor(0x950000);
		graphics.fillRect(0, 0, 176, 75);

		graphics.setColor(0x760000);
		graphics.fillRect(0, 0, 176, 50);

		graphics.setColor(0x490200);
		graphics.fillRect(0, 0, 176, 35);

		graphics.setColor(0x2A0301);
		graphics.fillRect(0, 0, 176, 20);

		if (topBgImage != null) {
			graphics.drawImage(topBgImage, 88, 118, Graphics.BOTTOM | Graphics.RIGHT);
			directGraphics.drawImage(topBgImage, 88, 118, Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
		}
		if (bottomBgImage != null) {
			graphics.drawImage(bottomBgImage, 88, 144, Graphics.TOP | Graphics.RIGHT);
			directGraphics.drawImage(bottomBgImage, 88, 144, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
		}

		// It moves 9 pixels on each of the first 10 ticks after the transition, 90 pixels in all,
		// and is then clamped to 0.
		if (frameCount < 10 && inputEnabled && scrollY < 0) scrollY += 9;

		if (interfaceImage != null) {
			graphics.drawImage(interfaceImage, 88, scrollY, Graphics.TOP | Graphics.RIGHT);
			directGraphics.drawImage(interfaceImage, 86, scrollY, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
		}

		if (scrollY > 0) scrollY = 0;

		if (frameCount > 12 && inputEnabled) {

			if (flagImage != null) {
				graphics.setClip(0, 122, 176, 19);
				// The flag strip scrolls 4 pixels a tick inside a 19-pixel band, and the band
				// shows the 19-pixel row of the flag image that belongs to the selected character.
				for (int i = 0; i < (176 / flagImage.getWidth()) + 2; i++) graphics.drawImage(flagImage, ((i - 1) * (flagImage.getWidth() + 2) + (frameCount * 4) % (flagImage.getWidth() + 2)), 122 - (selectedCharacter) * 19, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(0, 0, 176, 208);
			}

			for (int i = 0; i < 5; i++) {
				graphics.setClip(portraitX[i], portraitY[i % 2], 37, 28);
				// Each portrait window is 37 pixels wide; the selected one is shifted 37 pixels to
				// show the other half of the image.
				graphics.drawImage(portraitImages[i], portraitX[i] - (selectedCharacter == i ? 37 : 0), portraitY[i % 2], Graphics.TOP | Graphics.LEFT);
				graphics.setClip(0, 0, 176, 208);
			}
			if (characterSelectImages != null) {
				graphics.setClip(0, 100, 176, 70);
				// The character picture alternates between two 70-pixel frames on a six-tick
				// cycle.
				graphics.drawImage(characterSelectImages[selectedCharacter], 88, 100 - (frameCount % 6 > 2 ? 70 : 0), Graphics.TOP | Graphics.HCENTER);
				graphics.setClip(0, 0, 176, 208);
			}
		}

		BitmapFont.drawString("Select", 3, 197, 1, 0);
		BitmapFont.drawString("Back", 173, 197, 1, 2);
	}

	/**
	 * Error messages are word-wrapped with the contact line; success messages show on one centred
	 * line.
	 */
	private void drawStatus() {
		if (connectionError) {
			drawWrappedText(statusMessage);
			return;
		}
		BitmapFont.drawString(statusMessage, 88, 95, 1, 1);
	}

	private void drawLoading() {
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, 176, 208);

		if (screenState == 31) {
			graphics.drawImage(loadingBackground, 88, 83, Graphics.TOP | Graphics.HCENTER);
			graphics.setColor(255, 255, 254);
			graphics.fillRect(13, 153, (loading * 150) / 10, 14);
			graphics.drawImage(loadingBar, 88, 153, Graphics.TOP | Graphics.HCENTER);
		}

		if (screenState == 33) {
			// The dots cycle through one, two and three on consecutive ticks.
			BitmapFont.drawString("Connecting" + ((frameCount % 3) == 0 ? "." : ((frameCount % 3) == 1 ? ".." : "...")), 88, 104, 1, 1);
		}
	}

	private static void drawCredits() {
		graphics.drawImage(mainImage, 88, 0, Graphics.TOP | Graphics.HCENTER);

		graphics.setColor(255 - 10, 255 - 10, 255 - 10);
		graphics.fillRect(0, 131, 176, 2);

		graphics.setColor(155, 156, 155);
		graphics.fillRect(0, 133, 176, 1);

		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 134, 176, 74);

		BitmapFont.drawString("Powered by", 88, 144, 2, 1);
		BitmapFont.drawString("Brightwing Games", 88, 159, 1, 1);
		BitmapFont.drawString("www.brightwing.example", 88, 169, 1, 1);
	}

	/**
	 * On the title any key opens the menu. Arrows and 2, 4, 6, 8 move through the items with
	 * wrapping and start the banner animation; FIRE, 5 or the left soft key select.
	 */
	private void handleMenuKey(int keyCode) {
		int gameAction = getGameAction(keyCode);

		if (screenState == 11) {
			showTransition(12);
			return;
		}
		if (gameAction != FIRE && keyCode != KEY_NUM5 && keyCode != -6) {
			if (gameAction == LEFT || keyCode == KEY_NUM4 || gameAction == UP || keyCode == KEY_NUM2) {
				menuIndex--;
				if (menuIndex < 0) menuIndex = (byte) (menuItems.length - 1);
			} else if (gameAction == RIGHT || keyCode == KEY_NUM6 || gameAction == DOWN || keyCode == KEY_NUM8) {
				menuIndex++;
				if (menuIndex > menuItems.length - 1) menuIndex = 0;
			} else {
				return;
			}
			menuHighlight = 8;
			inputEnabled = false;
			repaint();
			serviceRepaints();
			return;
		}

		// The items are, in order: exhibition, tournament, high score, sound toggle, help, about,
		// exit.
		if (menuIndex == 0) {
			tournamentMode = false;
			showTransition(70);
		} else if (menuIndex == 1) {
			tournamentMode = true;
			showTransition(70);
		} else if (menuIndex == 2) {
			showTransition(50);
		} else if (menuIndex == 3) {
			toggleSound();
			repaint();
		} else if (menuIndex == 4) {
			showTransition(41);
		} else if (menuIndex == 5) {
			showTransition(42);
		} else {
			showTransition(20);
		}
	}

	/**
	 * The first key after a network error only clears it and restores the local table.
	 */
	private void handleHighScoreKey(int keyCode) {
		int gameAction = 0;
		try {
			gameAction = getGameAction(keyCode);
		} catch (Exception e) {
		}

		if (connectionError) {
			connectionError = false;
			scoreTable = scoreStore.table;
			return;
		}
		if (keyCode == -7) {
			showTransition(12);
		} else if (keyCode == -6) {
			// Submit: sends your score to the score server.
			midlet.submitKey = "score";
			// The value sent is the player's own stored score.
			midlet.submitValue = "" + scoreStore.scores[1];
			showTransition(94);
		} else if (gameAction == FIRE || keyCode == KEY_NUM5) {
			// the online ranking
			showTransition(93);
		}
	}

	private void handleHelpKey(int keyCode) {
		if (keyCode == -7) {
			showTransition(12);
			return;
		}
		int gameAction = getGameAction(keyCode);
		if (gameAction == DOWN || keyCode == KEY_NUM8) {
			// Each press moves 8 rows, and only while rows remain below the page; the 29-row help
			// text allows three pages, and the 4-row about text does not scroll.
			if (9 - (scrollOffset / 12) < helpText.length) scrollOffset = scrollOffset - 96;
		} else if ((gameAction == UP || keyCode == KEY_NUM2) && scrollOffset < 0) {
			scrollOffset = scrollOffset + 96;
		}
		repaint();
		serviceRepaints();
	}

	private void handleCharSelectKey(int keyCode) {
		int gameAction = getGameAction(keyCode);

		// Keys wait until the interface has finished sliding in.
		if (scrollY == 0) {
			if (keyCode == -7) {
				showTransition(12);
				return;
			}
			if (keyCode == -6 || gameAction == FIRE) {
				hero = selectedCharacter + 1;

				if (!tournamentMode) {
					// nextInt % 5 ranges from -4 to 4, so pick is 1 to 5.
					int pick = 1 + Math.abs(random.nextInt() % 5);
					// If the random pick equals the hero, the next character is taken instead,
					// wrapping around. For example, pick 5 for hero 5 gives 1 + 5 % 5 = 1.
					villain = pick == hero ? 1 + pick % 5 : pick;
				} else {
					// A tournament starts with character 1, or 2 when the player is 1, and
					// startNewMatch then steps through the rest.
					villain = hero == 1 ? 2 : 1;
				}

				showTransition(90);
				return;
			}
			if (gameAction == LEFT || keyCode == KEY_NUM4) {
				selectedCharacter--;
				if (selectedCharacter < 0) selectedCharacter = 4;
			} else if (gameAction == RIGHT || keyCode == KEY_NUM6) {
				selectedCharacter++;
				if (selectedCharacter > 4) selectedCharacter = 0;
			}
		}
	}

	/**
	 * The left soft key toggles pause, the right soft key exits only while paused, and moves need
	 * the round to be live after the intro tick 110.
	 */
	private void handleFightKey(int keyCode) {
		if (keyCode == -6) {
			if (pauseOption == 0) {
				// Opening the pause starts pauseFrames at 0 with hidden set, so the stripes close
				// for 7 frames before the pause screen shows.
				pauseFrames = 0;
				hidden = true;
				pauseOption = 1;
				pause = true;
			} else {
				hidden = false;
				// Resume starts the countdown at 8: one more frame of the pause screen, then the
				// wipe opens and pause clears at 0.
				pauseFrames = 8;
				pauseOption = 0;
			}
			repaint();
			serviceRepaints();
			return;
		}
		if (keyCode == -7) {
			if (pauseOption > 0) {
				// Leaving a tournament mid-fight still saves the score so far.
				if (tournamentMode) scoreStore.save(totalScore, scoreTable);
				showTransition(12);
			}
			return;
		}
		if (roundOver || pauseOption != 0 || frameCount < 110) return;

		int gameAction = getGameAction(keyCode);

		// Moves start only when idle on the ground, except 2 pressed during a jump, which turns it
		// into state 10.
		if ((player.state == 6 && player.posY == groundY) || (keyCode == KEY_NUM2 && player.state == 9)) {

			if (holdCount == 0) holdCount = 1;
			else if (holdCount > 0) holdCount++;

			punchReleased = false;
			if (keyCode == KEY_NUM1) {
				player.setState(9);
				player.moveBy(-8, 0);
			} else if (keyCode == KEY_NUM2) {
				if (player.state == 9) {
					player.setState(10);
				} else {
					player.setState(0);
				}
			} else if (keyCode == KEY_NUM3) {
				player.setState(9);
				player.moveBy(8, 0);
			} else if (keyCode == KEY_NUM5) {
				player.setState(2);
			} else if (keyCode == KEY_NUM4 || gameAction == LEFT) {
				// Pressing away from an opponent that is attacking (states 0, 10 or 7) blocks with
				// state 1; otherwise the player walks 8 pixels.
				if ((opponent.state == 0 || opponent.state == 10 || opponent.state == 7) && player.facing == 0) {
					player.setState(1);
					player.lastFacing = player.facing;
				} else {
					player.setState(8);
					player.moveBy(-8, 0);
				}
			} else if (keyCode == KEY_NUM6 || gameAction == RIGHT) {
				if ((opponent.state == 0 || opponent.state == 10 || opponent.state == 7) && player.facing == 1) {
					player.setState(1);
					player.guard++;
					player.lastFacing = player.facing;
				} else {
					player.setState(8);
					player.moveBy(8, 0);
				}
			} else if (keyCode == KEY_NUM7 || keyCode == KEY_NUM9) {
				if (player.guard >= 5 && player.state == 3) player.setState(12);
			} else if (keyCode == KEY_NUM8 && player.guard == 35) {
				distanceAbs = Math.abs(player.posX - opponent.posX);
				if ((player.moveIndex >= 2 && player.moveIndex <= 4) || distanceAbs <= 45) {
					player.setState(7);
					knockback = computeKnockback(opponent.posX, player.posX, opponent.hitBox[0]);
				}
			}
		} else if (player.state == 3 && opponent.state != 7 && (keyCode == KEY_NUM7 || keyCode == KEY_NUM9) && player.guard >= 5) {
			player.setState(12);
		}
	}

	/**
	 * Returns the signed gap extended by the hit box offset in the same direction: 120 against 100
	 * with offset 10 gives 30, and 80 against 100 gives -30.
	 */
	public static int computeKnockback(int posXp, int posXc, int hitBoxX) {
		int posX = posXp - posXc;

		if (posX < 0) return posX - hitBoxX;
		else return posX + hitBoxX;
	}

	private void handleHoldKey(int keyCode) {
		// Held keys count only in a live round after the intro bars, at tick 60.
		if (!roundOver && pauseOption == 0 && frameCount > 60) {
			getGameAction(keyCode);
		}
	}

	private void handleReleaseKey(int keyCode) {
		getGameAction(keyCode);
	}

	public final void run() {
	}
}
