/*
 * Each test sets a state and counts ticks, each tick updating both fighters in turn and then
 * facing and resolving them through the canvas's static methods.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** The rules of a blow, as the canvas timer runs them each tick (without the opponent's AI). */
public class FighterTest {

	private Fighter player, opponent;

	@Before
	public void ring() {
		// 30 px apart, facing each other: within a punch's reach
		WrestlingCanvas.player = player = new Fighter(40, 106, 176, 208, 0, true, 0, 1);
		// The punch box at tick 2 spans x 40 + 38 = 78 to 95, which meets the opponent's body box
		// from 70 + 14 = 84 to 112.
		WrestlingCanvas.opponent = opponent = new Fighter(70, 106, 176, 208, 0, false, 1, 2);
		player.life = 71;
		opponent.life = 71;
	}

	private void ticks(int count) {
		for (int i = 0; i < count; i++) {
			player.update();
			opponent.update();
			WrestlingCanvas.faceOpponents();
			WrestlingCanvas.resolveCollisions();
		}
	}

	@Test
	public void aLandedPunchCostsLifeAndGivesTwoGuard() {
		player.setState(0);
		ticks(5);
		// 71 - 6, the damage setState(3) deals through hurt.
		assertEquals(65, opponent.life);
		assertEquals(3, opponent.state);
		assertEquals(2, player.guard);
	}

	@Test
	public void blockAndEvadeStopThePunch() {
		for (int state = 1; state <= 2; state++) {
			// ring() again gives fresh fighters for each of block (1) and evade (2).
			ring();
			opponent.setState(state);
			player.setState(0);
			ticks(5);
			assertEquals(71, opponent.life);
			assertEquals(0, player.guard);
		}
	}

	@Test
	public void aJumpAttackLandsOnce() {
		player.posX = 30;
		player.setState(9);
		player.moveBy(8, 0);
		ticks(1);
		player.setState(10);
		// The jump keeps its tick through setState(10), so the JUMP steps add to 0 over ten ticks
		// and posY ends at 106 again.
		ticks(9);
		assertEquals(65, opponent.life);
		assertEquals(2, player.guard);
		assertEquals(106, player.posY);
	}

	@Test
	public void theSpecialSpendsTheGuardAndThrowsTheOtherDownAndUp() {
		player.guard = 35;
		player.setState(7);
		WrestlingCanvas.knockback = WrestlingCanvas.computeKnockback(opponent.posX, player.posX, opponent.hitBox[0]);
		assertEquals(0, player.guard);
		ticks(5);
		// The throw lands on the player's tick 5 and deals 20: 71 - 20 = 51.
		assertEquals(51, opponent.life);
		assertEquals(4, opponent.state);
		// Down lasts 10 ticks and getting up 6; meanwhile the player's special ends at its tick
		// 14, which clears hitPending.
		ticks(10);
		assertEquals(5, opponent.state);
		ticks(6);
		assertEquals(6, opponent.state);
		assertEquals(false, WrestlingCanvas.hitPending);
	}

	@Test
	public void theStageShowsAgainWhenABlowCutsTheSpecialShort() {
		player.guard = 35;
		player.setState(7);
		assertEquals(true, WrestlingCanvas.hitPending);
		player.setState(3);
		assertEquals(false, WrestlingCanvas.hitPending);
	}
}
