import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A wrestler. posX/posY is the top left of its 56 x 60 frame; each of the character's eight images
 * is a strip of such frames facing right. States: 0 punch, 1 block, 2 evade, 3 hurt, 4 down, 5
 * getting up, 6 standing, 7 special move, 8 walk, 9 jump, 10 jump attack, 12 counter attack.
 */
public final class Fighter {

	public static final int FRAME_W = 56, FRAME_H = 60;
	// per state: the image it shows and the ticks it lasts before standing again (0: no end)
	private static final int[] IMAGE = { 2, 6, 6, 5, 7, 7, 0, 3, 1, 4, 4, 0, 2 };
	private static final int[] TICKS = { 5, 4, 6, 5, 10, 6, 0, 14, 3, 10, 10, 0, 6 };
	// the rise and fall of a jump, one step a tick; it lands where it left
	private static final int[] JUMP = { -9, -7, -5, -3, -1, 1, 3, 5, 7, 9 };
	// attack boxes facing right (x, y, width, height) of the punch, the jump attack and the counter
	private static final int[] BLOWS = { 38, 14, 17, 10, 34, 30, 20, 14, 36, 10, 19, 16 };

	public int posX, posY, velX, width = FRAME_W;
	public int state, facing, lastFacing, life, guard, stun, moveIndex;
	// body box, then attack box, relative to posX/posY
	public int[] hitBox = { 14, 4, 28, 56, 0, 0, 0, 0 };
	public Image[] images = new Image[8];
	// the player is drawn under the opponent while it is being hit
	public boolean depthHack;
	private boolean isPlayer;
	private int screenWidth, screenHeight, tick, spark, sparkX, sparkY;

	public Fighter(int x, int y, int screenWidth, int screenHeight, int guard, boolean isPlayer, int facing, int character) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.isPlayer = isPlayer;
		this.facing = facing;
		place(x, y, character);
		this.guard = guard;
	}

	/** Starts a fight or match: the bars empty, standing at (x, y). */
	public final void place(int x, int y, int character) {
		reposition(x, y);
		moveIndex = character;
		life = 1;
		guard = 0;
		stun = 0;
		spark = 0;
		setState(6);
	}

	public final void reposition(int x, int y) {
		posX = x;
		posY = y;
		velX = 0;
	}

	// image k of character c is spriteTable pair k * 5 + c - 1, 4 bytes past its offset
	public final void setCharacter(int character) {
		for (int k = 0; k < 8; k++) {
			int pair = (k * 5 + character - 1) * 2;
			images[k] = Image.createImage(WrestlingCanvas.animData, WrestlingCanvas.spriteTable[pair] + 4, WrestlingCanvas.spriteTable[pair + 1]);
		}
	}

	/** State 3 is a landed blow, 7 spends the full guard, 12 spends 5 of it. */
	public final void setState(int s) {
		// the stage shows again once a special ends, however it ends
		if (state == 7) WrestlingCanvas.hitPending = false;
		if (s == 3) {
			// stun outlasts the longest live blow, the jump attack
			hurt(6, 10);
			WrestlingCanvas.push = 2;
		} else if (s == 7) {
			guard = 0;
			WrestlingCanvas.hitPending = true;
		} else if (s == 12) {
			guard -= 5;
		}
		// a jump attack goes on with the jump
		if (s != 10) tick = 0;
		state = s;
	}

	public final void moveBy(int dx, int dy) {
		posX += dx;
		posY += dy;
		velX = dx;
	}

	public final void update() {
		if (stun > 0) stun--;
		if (spark > 0) spark--;
		tick++;

		if (state == 9 || state == 10) {
			posX += velX / 4;
			posY += JUMP[tick - 1];
		} else if (posY < WrestlingCanvas.groundY) {
			posY = Math.min(posY + 6, WrestlingCanvas.groundY);
		}

		// The special crosses the knockback gap in 4 ticks and lands on the other fighter, unless
		// it blocks or evades.
		if (state == 7 && tick <= 4) moveBy(WrestlingCanvas.knockback / 4, 0);
		if (state == 7 && tick == 5) {
			Fighter other = isPlayer ? WrestlingCanvas.opponent : WrestlingCanvas.player;
			if (other.state != 1 && other.state != 2) {
				other.hurt(20, 22);
				other.setState(4);
				WrestlingCanvas.tremor = 3;
				WrestlingCanvas.shakeActive = true;
			}
		}

		// down is followed by getting up; a knocked-out fighter stays down
		if (TICKS[state] > 0 && tick >= TICKS[state]) setState(life <= 0 ? 4 : (state == 4 ? 5 : 6));

		// outside the ring (as at the start of a fight) it walks in
		if (posX < -12) posX = Math.min(posX + 4, -12);
		else if (posX > screenWidth - 44) posX = Math.max(posX - 4, screenWidth - 44);

		depthHack = state >= 3 && state <= 5;

		int blow = state == 0 && tick == 2 ? 0 : (state == 10 ? 4 : (state == 12 && tick == 3 ? 8 : -1));
		for (int i = 0; i < 4; i++) hitBox[4 + i] = blow < 0 ? 0 : BLOWS[blow + i];
		if (blow >= 0 && facing == 1) hitBox[4] = FRAME_W - hitBox[4] - hitBox[6];
	}

	private void hurt(int damage, int stunTicks) {
		life = Math.max(0, life - damage);
		stun = stunTicks;
		spark = 4;
		sparkX = posX + FRAME_W / 2;
		sparkY = posY + 18;
	}

	/** Whether the box meets the body box; blows pass an evading fighter by. */
	public final boolean overlaps(int x, int y, int w, int h) {
		return state != 2 && x < posX + hitBox[0] + hitBox[2] && posX + hitBox[0] < x + w
				&& y < posY + hitBox[1] + hitBox[3] && posY + hitBox[1] < y + h;
	}

	// the current frame, mirrored when facing left (a block keeps the facing it started with)
	public final void draw(Graphics g) {
		Image image = images[IMAGE[state]];
		int frames = image.getWidth() / FRAME_W;
		int frame = (TICKS[state] > 0 ? tick * frames / TICKS[state] : tick / 4) % frames;
		g.setClip(posX, posY, FRAME_W, FRAME_H);
		if ((state == 1 ? lastFacing : facing) == 0) {
			g.drawImage(image, posX - frame * FRAME_W, posY, Graphics.TOP | Graphics.LEFT);
		} else {
			DirectUtils.getDirectGraphics(g).drawImage(image, posX - (frames - 1 - frame) * FRAME_W, posY, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	// the spark of a landed blow, shrinking over 4 ticks
	public final void drawEffects(Graphics g) {
		if (spark > 0) {
			g.setColor(0xFFF080);
			g.fillRect(sparkX - spark * 2, sparkY - spark, spark * 4, spark * 2);
			g.fillRect(sparkX - spark, sparkY - spark * 2, spark * 2, spark * 4);
		}
	}
}
