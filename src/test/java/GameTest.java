/*
 * Plays the game canvas through the midlet in the emulator. Each test gets a new midlet from the
 * field's start and reaches the game through the licence check in @Before. Most tests then halt
 * the loop thread and step nextFrame themselves, setting fields such as Nono's position, spawnWait
 * or lives directly, so that positions and counters can be checked frame by frame.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class GameTest extends Emulator {
	private final WalkMan midlet = start();

	private GameCanvas game;

	@Before
	public void playBehindTheLicenceCheck() throws Exception {
		game = play(midlet);
	}

	/** Stops the game's own loop, so that a test steps its frames. */
	private void halt() throws InterruptedException {
		// Sleeping 200 ms, longer than one FRAME_DELAY, lets the thread finish its last frame and
		// leave its loop.
		game.stop();
		Thread.sleep(200);
	}

	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			game.nextFrame();
		}
	}

	@Test
	public void nonoWalksWithTheArrowsAndTheNumberKeys() throws Exception {
		int x = game.nono.getX();
		press(game, RIGHT);
		// The loop thread moves Nono here, so the test waits for it.
		for (int i = 0; i < 100 && game.nono.getX() <= x; i++) {
			Thread.sleep(20);
		}
		call(game, "keyReleased", int.class, RIGHT);
		assertTrue(game.nono.getX() > x);

		halt();
		frames(1);
		int y = game.nono.getY();
		// '2' is KEY_NUM2, which padKey maps to up; one frame at speed 3 moves y by 3.
		press(game, '2');
		frames(1);
		assertEquals(y - 3, game.nono.getY());
		// Kept inside the field.
		game.nono.setPosition(0, 22);
		frames(1);
		assertEquals(20, game.nono.getY());
	}

	@Test
	public void itemsTakeEffectAndLeaveTheirCell() throws Exception {
		halt();
		// Level 1: 鸡腿 (tile 1) at column 1, row 7; 地雷 (tile 6) at column 6, row 3.
		assertEquals(1, game.items.getCell(1, 7));
		// Pixel 22, 162 lies in cell (1, 7), which spans x 20 to 39 and y 160 to 179; the pickup
		// raises lives from 3 to 4.
		game.nono.setPosition(22, 20 + 7 * 20 + 2);
		frames(1);
		assertEquals(4, game.lives);
		assertEquals(0, game.items.getCell(1, 7));

		game.nono.setPosition(6 * 20 + 2, 20 + 3 * 20 + 2);
		frames(1);
		assertEquals(3, game.lives);
		assertEquals(0, game.items.getCell(6, 3));

		// 无敌星 (tile 4): the enemy that came flees.
		game.nono.setPosition(2, 100);
		// With spawnWait 1, an enemy appears on the next frame.
		game.spawnWait = 1;
		frames(30);
		int y = ((ChaseSprite) game.enemies.elementAt(0)).getY();
		// Cell (0, 4) spans y 100 to 119, under Nono at 2, 100, so the star is taken on the next
		// frame.
		game.items.setCell(0, 4, 4);
		frames(5);
		assertEquals(0, game.items.getCell(0, 4));
		assertTrue(((ChaseSprite) game.enemies.elementAt(0)).getY() < y);
	}

	@Test
	public void aBulletRemovesAnEnemyAndScores() throws Exception {
		halt();
		game.nono.setPosition(2, 100);
		game.spawnWait = 1;
		frames(1);
		// An enemy put elsewhere chases from where it stands.
		ChaseSprite enemy = (ChaseSprite) game.enemies.elementAt(0);
		enemy.setPosition(2, 40);
		// Chasing moves the enemy one pixel toward Nono per frame.
		frames(1);
		assertEquals(41, enemy.getY());
		frames(38);
		assertEquals(1, game.enemies.size());
		// The next frame reads both keys: Nono steps up and fires upward at the enemy above.
		press(game, UP, FIRE);
		for (int i = 0; i < 20 && game.enemies.size() > 0; i++) {
			frames(1);
		}
		assertEquals(0, game.enemies.size());
		assertEquals(10, game.score);
	}

	@Test
	public void enemyContactCostsHealthThenALife() throws Exception {
		halt();
		game.nono.setPosition(2, 20);
		// Each contact removes the enemy, and the next one comes SPAWN_TICKS frames later, so
		// losing a whole life takes long loops.
		for (int i = 0; i < 100 && game.health == 3; i++) {
			frames(1);
		}
		assertEquals(2, game.health);
		assertEquals(3, game.lives);
		for (int i = 0; i < 200 && game.lives == 3; i++) {
			frames(1);
		}
		assertEquals(2, game.lives);
		assertEquals(3, game.health);
	}

	@Test
	public void reachingTheGoalStartsTheNextLevel() throws Exception {
		halt();
		// 140, 20 is level 1's goal, column 7, row 0.
		game.nono.setPosition(7 * 20, 20);
		frames(1);
		assertEquals(2, game.level);
		// Level 2's items are laid: 西瓜 (tile 3) at column 0, row 4.
		assertEquals(3, game.items.getCell(0, 4));
	}

	@Test
	public void gameOverStoresTheScoreThatTheHighScoresList() throws Exception {
		storeHighScores();
		halt();
		game.lives = 1;
		game.score = 250;
		// The mine on the last life ends the game; 250 lands fourth among 500 to 100.
		game.nono.setPosition(6 * 20 + 2, 20 + 3 * 20 + 2);
		frames(1);
		assertEquals(WalkMan.MODE_OVER, midlet.gameMode);

		press(game, FIRE);
		MenuCanvas menu = (MenuCanvas) await(midlet, MenuCanvas.class::isInstance);
		// The fourth menu entry is the high scores list.
		press(menu, DOWN, DOWN, DOWN, FIRE);
		assertTrue(text(menu).contains(" 300\n4........... \n 250\n5........... \n 200\n"));
	}

	@Test
	public void startAfterGameOverBeginsANewGame() throws Exception {
		halt();
		game.lives = 1;
		game.nono.setPosition(6 * 20 + 2, 20 + 3 * 20 + 2);
		frames(1);
		press(game, FIRE);
		press((MenuCanvas) await(midlet, MenuCanvas.class::isInstance), FIRE);
		assertSame(game, await(midlet, GameCanvas.class::isInstance));
		assertEquals(WalkMan.MODE_GAME, midlet.gameMode);
		assertEquals(3, game.lives);
		assertEquals(1, game.level);
		// start found lives at 0 and began a new game, so the mine is laid again.
		assertEquals(6, game.items.getCell(6, 3));
	}

	@Test
	public void pauseAndResume() throws Exception {
		midlet.pauseApp();
		assertEquals(WalkMan.MODE_PAUSED, midlet.gameMode);
		Thread.sleep(200);
		int x = game.nono.getX();
		// While paused, keys other than fire and the right soft key are ignored.
		press(game, RIGHT);
		Thread.sleep(200);
		assertEquals(x, game.nono.getX());
		midlet.startApp();
		assertEquals(WalkMan.MODE_GAME, midlet.gameMode);
		press(game, RIGHT);
		for (int i = 0; i < 100 && game.nono.getX() == x; i++) {
			Thread.sleep(20);
		}
		assertTrue(game.nono.getX() > x);
		call(game, "keyReleased", int.class, RIGHT);

		// The right soft key pauses, fire resumes; paused, the right soft key leaves the game.
		press(game, RIGHT_SOFT);
		assertEquals(WalkMan.MODE_PAUSED, midlet.gameMode);
		press(game, FIRE);
		assertEquals(WalkMan.MODE_GAME, midlet.gameMode);
		// The first press pauses and the second leaves for the menu; starting again gives a new
		// canvas.
		press(game, RIGHT_SOFT, RIGHT_SOFT);
		press((MenuCanvas) await(midlet, MenuCanvas.class::isInstance), FIRE);
		assertNotSame(game, await(midlet, GameCanvas.class::isInstance));
	}
}
