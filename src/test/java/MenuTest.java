/*
 * Checks the splash and menu screens by painting them into a 176 by 220 image and reading pixels,
 * or by collecting the strings they draw. Each test starts a new midlet and presses keys on the
 * canvas as the host does. Menu entries are reached by wrapping the cursor: UP from the first
 * entry lands on the sixth.
 */
import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class MenuTest extends Emulator {
	private final WalkMan midlet = start();

	@Test
	public void splashShowsLogoThenWelcomeThenMenuByItself() throws Exception {
		SplashCanvas splash = (SplashCanvas) await(midlet, SplashCanvas.class::isInstance);
		long shown = System.currentTimeMillis();
		Image logo = paint(splash);
		// The logo color is at the screen center, 88, 110, with white beside it.
		assertEquals(0x3366CC, pixel(logo, 88, 110));
		assertEquals(0xFFFFFF, pixel(logo, 30, 110));
		Thread.sleep(2300);
		// About 2.3 seconds in, the welcome page's background has replaced the logo.
		assertEquals(0xFFCCDD, pixel(paint(splash), 30, 110));
		await(midlet, MenuCanvas.class::isInstance);
		assertTrue(System.currentTimeMillis() - shown >= 3000);
	}

	@Test
	public void anyKeySkipsTheSplash() throws Exception {
		long shown = System.currentTimeMillis();
		assertTrue(onMainMenu(menu(midlet)));
		assertTrue(System.currentTimeMillis() - shown < 1000);
	}

	@Test
	public void mainMenuCursorWrapsOverSixEntries() throws Exception {
		MenuCanvas menu = menu(midlet);
		press(menu, UP);
		// The cursor is drawn at x 145 on rows 22 pixels apart from y 50, so UP wraps it from row
		// 0 to row 5, y 164.
		assertEquals(0xFF3333, pixel(paint(menu), 145, 50 + 5 * 22 + 4));
		press(menu, DOWN);
		assertEquals(0xFF3333, pixel(paint(menu), 145, 50 + 4));
	}

	@Test
	public void optionsTurnSoundOffAndOn() throws Exception {
		MenuCanvas menu = menu(midlet);
		// Options is the second main entry; the same presses inside it switch sound off and then
		// on.
		press(menu, DOWN, FIRE, DOWN, FIRE);
		assertFalse(midlet.soundEnabaled);
		press(menu, UP, FIRE);
		assertTrue(midlet.soundEnabaled);
		press(menu, RIGHT_SOFT);
		assertTrue(onMainMenu(menu));
	}

	@Test
	public void helpOpensAPageThenClosesItThenGoesBack() throws Exception {
		MenuCanvas menu = menu(midlet);
		// UP wraps the help list from its first entry to its fourth, the items page, whose cursor
		// row is checked after going back.
		press(menu, DOWN, DOWN, FIRE, UP, FIRE);
		// The items page shows the first icon of the item strip and the captions.
		assertEquals(0xFF9900, pixel(paint(menu), 15, 40));
		assertTrue(text(menu).contains(":地雷,掉一条命"));
		press(menu, RIGHT_SOFT);
		String list = text(menu);
		assertTrue(list.contains("4.道具说明"));
		assertEquals(0xFF3333, pixel(paint(menu), 145, 50 + 3 * 22 + 4));
		press(menu, RIGHT_SOFT);
		assertTrue(onMainMenu(menu));
	}

	@Test
	public void highScoresListTheStoredScoresAndZerosWithoutAStore() throws Exception {
		MenuCanvas menu = menu(midlet);
		press(menu, DOWN, DOWN, DOWN, FIRE);
		// Without a HiScores store, all five places show 0.
		assertEquals(5, count(text(menu), " 0\n"));
		press(menu, LEFT_SOFT);
		assertTrue(onMainMenu(menu));

		storeHighScores();
		press(menu, FIRE);
		assertTrue(text(menu).contains("1........... \n 500\n2........... \n 400\n"));
		assertTrue(text(menu).contains("5........... \n 100\n"));
	}

	@Test
	public void aboutShowsCreditsAndGoesBack() throws Exception {
		MenuCanvas menu = menu(midlet);
		// Two presses of UP from the first entry reach the fifth, about.
		press(menu, UP, UP, FIRE);
		assertTrue(text(menu).contains("发行商：示例科技"));
		press(menu, RIGHT_SOFT);
		assertFalse(onMainMenu(menu));
		press(menu, LEFT_SOFT);
		assertTrue(onMainMenu(menu));
	}

	@Test
	public void quitEndsTheMidlet() throws Exception {
		press(menu(midlet), UP, FIRE);
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
			Thread.sleep(50);
		}
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}

	private static int count(String text, String part) {
		int n = 0;
		// Searching again from i + 1 counts overlapping matches too.
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}
}
