/*
 * Runs one play session on a canvas. A thread made by start calls nextFrame every FRAME_DELAY ms
 * while the midlet's gameMode is MODE_GAME. Each frame, holding the canvas lock, play consumes the
 * keys collected by BaseCanvas, moves Nono and the bullet, spawns and steers enemies, and applies
 * item pickups and goal contact; drawGame then paints into the buffer, and flushRepaint shows it.
 * The key handlers share gameMode with the loop: pausing stops the thread and draws a message, and
 * resuming sets MODE_GAME before starting a new thread. gameOver sets MODE_OVER, saves into the
 * HiScores store and draws the final message.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.rms.RecordStore;

/**
 * The game: Nono walks three levels (village road to the end, desert road to the key, town road
 * to Momo), shooting the enemies that chase him and picking up the items of the help page.
 */
public class GameCanvas extends BaseCanvas implements Runnable {
	private static final int LEVELS = 3;

	private static final int MAX_HEALTH = 3;

	/**
	 * Height in pixels of the status line; the items layer, Nono's bounds and the bullet's bounds
	 * all start below it.
	 */
	private static final int TOP = 20;

	/**
	 * Pixel size of an item cell; ITEM_PLACES and GOAL_PLACES are in these units, so column 7 is x
	 * 140.
	 */
	private static final int TILE = 20;

	/**
	 * Milliseconds slept after each frame, so the loop runs at most about 20 frames a second.
	 */
	private static final int FRAME_DELAY = 50;

	/**
	 * Frames between enemy spawns, counted only while the level is below its enemy cap.
	 */
	private static final int SPAWN_TICKS = 20;

	/**
	 * Frames that invincibility or freezing last; in the loop thread, 100 frames take at least
	 * five seconds.
	 */
	private static final int EFFECT_TICKS = 100;

	/**
	 * Raw code of the right soft key; keyPressed compares it before any padKey mapping.
	 */
	private static final int KEY_RIGHT_SOFT = -22;

	// Column, row and tile of each item, per level; tile n is item n of the help page's list.
	private static final int[][] ITEM_PLACES = {
			{1, 7, 1, 3, 5, 2, 5, 8, 10, 6, 3, 6, 2, 2, 9},
			{0, 4, 3, 4, 7, 4, 6, 5, 11, 2, 2, 6, 7, 8, 12, 3, 1, 5},
			{1, 2, 7, 5, 6, 8, 3, 8, 12, 6, 1, 6, 2, 5, 9, 7, 7, 10}};

	// Column and row of the end, the key and Momo.
	private static final int[][] GOAL_PLACES = {{7, 0}, {7, 4}, {7, 0}};

	/**
	 * Background per level, indexed by level - 1.
	 */
	private static final int[] FIELD_COLORS = {0x99CC66, 0xEECC77, 0xAAAAAA};

	private WalkMan midlet;

	private Thread runner;

	private Image enemyImage;

	private Font smallFont;

	SteppingSprite nono;

	SteppingSprite bullet;

	/**
	 * One goal per level; only goals[level - 1] is placed, tested and drawn.
	 */
	Sprite[] goals = new Sprite[LEVELS];

	/**
	 * ChaseSprite elements; play keeps at most level of them.
	 */
	Vector enemies = new Vector();

	TileSearchLayer items;

	/**
	 * 1-based; it passes LEVELS only when the last goal is reached, which marks a won game.
	 */
	int level;

	int score;

	int lives;

	/**
	 * Hits left in the current life; reaching 0 costs a life and refills it to MAX_HEALTH.
	 */
	int health;

	/**
	 * Pixels per step; items 11 and 12 set them to fixed higher values, and only newGame resets
	 * them.
	 */
	int nonoSpeed;

	int bulletSpeed;

	/**
	 * Counts down once per frame while the level is below its enemy cap; a spawn resets it.
	 */
	int spawnWait;

	/**
	 * Both count down once per frame; while above 0, enemies flee and cannot hurt, or stand still.
	 */
	int invincibleTicks;

	int frozenTicks;

	public GameCanvas(WalkMan midlet) {
		super(true);
		this.midlet = midlet;
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		nono = new SteppingSprite(midlet.loadImage("/nono.png"), 16, 16);
		bullet = new SteppingSprite(midlet.loadImage("/bullet.png"), 4, 4);
		enemyImage = midlet.loadImage("/enemy.png");
		String[] goalImages = {"/end.png", "/key.png", "/momo.png"};
		for (int i = 0; i < LEVELS; i++) {
			goals[i] = new Sprite(midlet.loadImage(goalImages[i]));
		}
		// The grid fills the field below TOP in whole cells: a 176 by 220 canvas gives 176/20 = 8
		// columns and 200/20 = 10 rows.
		items = new TileSearchLayer(getWidth() / TILE, (getHeight() - TOP) / TILE,
				midlet.loadImage("/gif/zong.png"), TILE, TILE);
		items.setPosition(0, TOP);
		// A first game is laid here, so start's check sees lives 3 and level 1 and keeps it.
		newGame();
	}

	/**
	 * Runs the game loop on its own thread; after a finished game a new one begins.
	 */
	public void start() {
		// lives 0 and a level past LEVELS are reached only through gameOver, so an ended game
		// restarts while a paused one resumes.
		if (lives == 0 || level > LEVELS) {
			newGame();
		}
		// Each start makes a new thread; an older one ends because run compares runner with
		// itself.
		runner = new Thread(this);
		runner.start();
	}

	public void stop() {
		// Nothing is interrupted: the loop sees the change only after its current frame and sleep.
		runner = null;
	}

	public void run() {
		Thread me = Thread.currentThread();
		while (runner == me && midlet.gameMode == WalkMan.MODE_GAME) {
			nextFrame();
			try {
				Thread.sleep(FRAME_DELAY);
			} catch (InterruptedException e) {
			}
		}
	}

	public void pauseGame() {
		// Changing the mode under the lock makes a running nextFrame finish first, and a later one
		// return without drawing over the message.
		synchronized (this) {
			midlet.gameMode = WalkMan.MODE_PAUSED;
			drawMessage("暂停", "确定键继续", "右软键退出");
		}
		flushRepaint();
	}

	/**
	 * In play the right soft key pauses; while paused fire resumes and the right soft key leaves
	 * for the main menu; after the game fire returns to the main menu.
	 */
	protected void keyPressed(int keyCode) {
		// Number keys are mapped first, so 5 counts as FIRE here and in BaseCanvas.
		int key = padKey(keyCode);
		int action = getGameAction(key);
		if (midlet.gameMode == WalkMan.MODE_GAME) {
			// The soft key is tested on the raw code, which padKey leaves unchanged.
			if (keyCode == KEY_RIGHT_SOFT) {
				// The loop is stopped before the mode changes, so no frame runs while paused.
				stop();
				pauseGame();
			} else {
				super.keyPressed(key);
			}
		} else if (midlet.gameMode == WalkMan.MODE_PAUSED) {
			if (keyCode == KEY_RIGHT_SOFT) {
				midlet.showMenu();
			} else if (action == FIRE) {
				// The mode must be MODE_GAME before start, or the new thread's loop ends at once.
				midlet.gameMode = WalkMan.MODE_GAME;
				start();
			}
		} else if (action == FIRE) {
			// In MODE_OVER or any other mode, fire leaves for the menu.
			midlet.showMenu();
		}
	}

	protected void keyReleased(int keyCode) {
		// Releases are mapped the same way, so they match what keyPressed passed on.
		super.keyReleased(padKey(keyCode));
	}

	// The help page's keys: 2/4/6/8 move and 5 fires, as the arrows and fire do.
	private int padKey(int keyCode) {
		switch (keyCode) {
			case KEY_NUM2 :
				// getKeyCode gives the device's code for that game action, as if the arrow or fire
				// had been pressed.
				return getKeyCode(UP);
			case KEY_NUM4 :
				return getKeyCode(LEFT);
			case KEY_NUM6 :
				return getKeyCode(RIGHT);
			case KEY_NUM8 :
				return getKeyCode(DOWN);
			case KEY_NUM5 :
				return getKeyCode(FIRE);
		}
		return keyCode;
	}

	private void newGame() {
		// Resets the speed boosts from items too, then lays level 1.
		score = 0;
		lives = 3;
		health = MAX_HEALTH;
		nonoSpeed = 3;
		bulletSpeed = 6;
		startLevel(1);
	}

	private void startLevel(int n) {
		level = n;
		// Past the last level the game is won, and gameOver picks the success title from level >
		// LEVELS.
		if (level > LEVELS) {
			gameOver();
			return;
		}
		// Cells left from the previous level are cleared before the new items are laid.
		items.fillCells(0, 0, items.getColumns(), items.getRows(), 0);
		int[] places = ITEM_PLACES[level - 1];
		// ITEM_PLACES holds triples: level 1's first, (1, 7, 1), puts tile 1 at column 1, row 7.
		for (int i = 0; i < places.length; i += 3) {
			items.setCell(places[i], places[i + 1], places[i + 2]);
		}
		// Grid to pixels: level 1's {7, 0} gives x 140, y 20.
		goals[level - 1].setPosition(GOAL_PLACES[level - 1][0] * TILE,
				TOP + GOAL_PLACES[level - 1][1] * TILE);
		// Bottom left, 2 pixels above the bottom edge for the 16-pixel sprite.
		nono.setPosition(2, getHeight() - 18);
		// Direction 1 is right in play's numbering.
		nono.startMoving(nonoSpeed, 1);
		bullet.setVisible(false);
		enemies.removeAllElements();
		spawnWait = SPAWN_TICKS;
		invincibleTicks = 0;
		frozenTicks = 0;
	}

	/**
	 * One frame: reads the keys, moves everything, then draws it and shows it.
	 */
	void nextFrame() {
		synchronized (this) {
			// The loop thread may get here after a pause changed the mode while it waited for the
			// lock.
			if (midlet.gameMode != WalkMan.MODE_GAME) {
				return;
			}
			play(consumePressedKeys());
			// play can end the game and draw its message; drawing the field now would cover it.
			if (midlet.gameMode == WalkMan.MODE_GAME) {
				drawGame();
			}
		}
		flushRepaint();
	}

	private void play(int keys) {
		// One direction per frame, with left taking priority over right, right over up, and up
		// over down.
		if ((keys & FLAG_LEFT) != 0) {
			moveNono(0);
		} else if ((keys & FLAG_RIGHT) != 0) {
			moveNono(1);
		} else if ((keys & FLAG_UP) != 0) {
			moveNono(2);
		} else if ((keys & FLAG_DOWN) != 0) {
			moveNono(3);
		}
		// Only one bullet flies at a time; the offset 6 centers the 4-pixel bullet on the 16-pixel
		// Nono (6 + 2 = 8).
		if (((keys & FLAG_FIRE) != 0) && !bullet.isVisible()) {
			bullet.setPosition(nono.getX() + 6, nono.getY() + 6);
			bullet.startMoving(bulletSpeed, nono.direction);
			bullet.setVisible(true);
		}
		moveBullet();

		// Enemies are capped at the level number, so level 1 has one and level 3 three; the
		// short-circuit keeps spawnWait still at the cap.
		if ((enemies.size() < level) && (--spawnWait <= 0)) {
			enemies.addElement(new ChaseSprite(enemyImage, 16, 16));
			spawnWait = SPAWN_TICKS;
		}
		// The loop goes backwards, so removing element i leaves the indexes still to visit
		// unchanged; it also stops once a lost life ends the game.
		for (int i = enemies.size() - 1; (i >= 0)
				&& (midlet.gameMode == WalkMan.MODE_GAME); i--) {
			ChaseSprite enemy = (ChaseSprite) enemies.elementAt(i);
			// 定时 keeps the enemies still; under 无敌星 they flee.
			if (frozenTicks == 0) {
				if (invincibleTicks > 0) {
					enemy.fleeTarget(nono.getX(), nono.getY());
				} else {
					enemy.chaseTarget(nono.getX(), nono.getY());
				}
			}
			// A frozen enemy still hurts on contact, and any hitting enemy is removed; three hits
			// from full health cost one life.
			if ((invincibleTicks == 0) && enemy.collidesWith(nono, false)) {
				enemies.removeElementAt(i);
				playTone(60);
				health--;
				if (health == 0) {
					loseLife();
				}
			}
		}
		// Counted down after the enemy loop, so EFFECT_TICKS gives exactly that many frames of
		// effect.
		if (frozenTicks > 0) {
			frozenTicks--;
		}
		if (invincibleTicks > 0) {
			invincibleTicks--;
		}
		if (midlet.gameMode != WalkMan.MODE_GAME) {
			return;
		}

		// findCell gives the tile under Nono's rectangle, or 0; clearHitCell then empties that
		// cell, so each item is taken only once.
		int item = items.findCell(nono.getX(), nono.getY(), nono.getWidth(),
				nono.getHeight());
		if (item != 0) {
			items.clearHitCell();
			playTone(72);
			useItem(item);
		}
		// An item may have ended the game. On level 3 the goal calls startLevel(4), which ends the
		// game as won.
		if ((midlet.gameMode == WalkMan.MODE_GAME)
				&& nono.collidesWith(goals[level - 1], false)) {
			startLevel(level + 1);
		}
	}

	private void moveNono(int dir) {
		nono.startMoving(nonoSpeed, dir);
		nono.advance();
		// Kept inside the field below the status line.
		int x = Math.max(0, Math.min(nono.getX(), getWidth() - nono.getWidth()));
		// For example, y 22 moved up by 3 gives 19, which is clamped to TOP, 20.
		int y = Math.max(TOP, Math.min(nono.getY(), getHeight() - nono.getHeight()));
		nono.setPosition(x, y);
	}

	private void moveBullet() {
		if (!bullet.isVisible()) {
			return;
		}
		bullet.advance();
		// Leaving the field hides the bullet, which lets play fire again.
		if ((bullet.getX() < 0) || (bullet.getX() > getWidth())
				|| (bullet.getY() < TOP) || (bullet.getY() > getHeight())) {
			bullet.setVisible(false);
			return;
		}
		// Only the first enemy hit is removed, for 10 points.
		for (int i = 0; i < enemies.size(); i++) {
			if (bullet.collidesWith((ChaseSprite) enemies.elementAt(i), false)) {
				// A new enemy comes from the corner after SPAWN_TICKS frames.
				enemies.removeElementAt(i);
				bullet.setVisible(false);
				score += 10;
				playTone(67);
				return;
			}
		}
	}

	// Tile n is item n of the help page: the captions say what each does.
	private void useItem(int tile) {
		// Unlisted tiles have no effect. The speed items set fixed values, so a second pickup adds
		// nothing.
		switch (tile) {
			case 1 :
			case 5 :
				lives++;
				break;
			case 2 :
			case 3 :
			case 7 :
			case 8 :
				health = MAX_HEALTH;
				break;
			case 4 :
				invincibleTicks = EFFECT_TICKS;
				break;
			case 6 :
				// Costs a life even under invincibility.
				loseLife();
				break;
			case 9 :
				frozenTicks = EFFECT_TICKS;
				break;
			case 10 :
				score += 50;
				break;
			case 11 :
				nonoSpeed = 5;
				break;
			case 12 :
				bulletSpeed = 10;
				break;
		}
	}

	private void loseLife() {
		lives--;
		// Health refills, but Nono keeps his place and the level goes on.
		health = MAX_HEALTH;
		midlet.vibrate(300);
		if (lives == 0) {
			gameOver();
		}
	}

	private void gameOver() {
		midlet.gameMode = WalkMan.MODE_OVER;
		saveScore();
		drawMessage((level > LEVELS) ? "成功救出Momo" : "游戏结束", "得分：" + score,
				"确定键返回");
	}

	/**
	 * The score enters HiScores, records 1 to 5 in decimal text with the best first, when it
	 * beats the fifth.
	 */
	private void saveScore() {
		try {
			RecordStore rs = RecordStore.openRecordStore("HiScores", true);
			// Missing records stay 0, so any positive score enters a store that holds fewer than
			// five.
			int[] scores = new int[5];
			int n = rs.getNumRecords();
			for (int i = 0; (i < n) && (i < 5); i++) {
				scores[i] = Integer.parseInt(new String(rs.getRecord(i + 1)));
			}
			// Strictly greater: a score that ties the fifth does not enter.
			if (score > scores[4]) {
				int i = 4;
				// Insertion example: with 500, 400, 300, 200, 100 and a score of 250, the 200
				// moves to place 5 and 250 stops under 300, giving 500, 400, 300, 250, 200.
				while ((i > 0) && (scores[i - 1] < score)) {
					scores[i] = scores[i - 1];
					i--;
				}
				scores[i] = score;
				// All five places are written: existing ids are overwritten and the rest appended,
				// which takes ids from n + 1 on.
				for (i = 0; i < 5; i++) {
					byte[] b = String.valueOf(scores[i]).getBytes();
					if (i < n) {
						rs.setRecord(i + 1, b, 0, b.length);
					} else {
						rs.addRecord(b, 0, b.length);
					}
				}
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			System.err.println("Failed saving hi scores!");
		}
	}

	private void playTone(int note) {
		if (midlet.soundEnabaled) {
			try {
				// MIDI note, 100 ms, volume 80 of 100; callers use 60 for an enemy hit, 67 for a
				// kill and 72 for a pickup.
				Manager.playTone(note, 100, 80);
			} catch (MediaException e) {
			}
		}
	}

	private void drawGame() {
		Graphics g = getBufferGraphics();
		g.setColor(FIELD_COLORS[level - 1]);
		g.fillRect(0, 0, getWidth(), getHeight());
		items.paint(g);
		goals[level - 1].paint(g);
		nono.paint(g);
		for (int i = 0; i < enemies.size(); i++) {
			((ChaseSprite) enemies.elementAt(i)).paint(g);
		}
		// Sprite.paint draws nothing while the bullet is hidden.
		bullet.paint(g);
		g.setColor(0, 0, 0);
		// The status bar is painted last, so it covers any sprite reaching above TOP.
		g.fillRect(0, 0, getWidth(), TOP);
		g.setColor(0xFFFFFF);
		g.setFont(smallFont);
		g.drawString("分" + score + " 命" + lives + " 血" + health + " 第" + level
				+ "关", 4, 3, Graphics.TOP |Graphics.LEFT);
	}

	private void drawMessage(String title, String line1, String line2) {
		Graphics g = getBufferGraphics();
		int x = getWidth() / 2;
		g.setColor(0xFFFFFF);
		// The box runs from x 20 to width - 20 and y 60 to 140; the border is one pixel smaller so
		// it stays inside. This draws only to the buffer, which callers show with flushRepaint.
		g.fillRect(20, 60, getWidth() - 40, 80);
		g.setColor(0, 0, 0);
		g.drawRect(20, 60, getWidth() - 41, 79);
		g.setFont(smallFont);
		g.drawString(title, x, 68, Graphics.TOP |Graphics.HCENTER);
		g.drawString(line1, x, 92, Graphics.TOP |Graphics.HCENTER);
		g.drawString(line2, x, 114, Graphics.TOP |Graphics.HCENTER);
	}
}
