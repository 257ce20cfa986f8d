import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.Predicate;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts WalkMan as a user does, in MicroEmulator's headless mode with the game's device and
 * in-memory record stores, and acts on its screens as the host does.
 */
class Emulator {
	static final int UP = -1, DOWN = -6, RIGHT = -5, FIRE = -20, LEFT_SOFT = -21, RIGHT_SOFT = -22;

	static WalkMan start() {
		Headless.main(new String[] {"--device", "walkman/device.xml", "--appclassloader", "system", "WalkMan"});
		return (WalkMan) MIDletBridge.getCurrentMIDlet();
	}

	/** Skips the splash with a key and returns the main menu. */
	static MenuCanvas menu(WalkMan midlet) throws Exception {
		press((SplashCanvas) await(midlet, SplashCanvas.class::isInstance), FIRE);
		return (MenuCanvas) await(midlet, MenuCanvas.class::isInstance);
	}

	/** Waits up to five seconds for the current screen to match. */
	static Displayable await(WalkMan midlet, Predicate<Displayable> screen) throws InterruptedException {
		for (int i = 0; i < 100 && !screen.test(midlet.display.getCurrent()); i++) {
			Thread.sleep(50);
		}
		assertTrue("screen: " + midlet.display.getCurrent(), screen.test(midlet.display.getCurrent()));
		return midlet.display.getCurrent();
	}

	static Predicate<Displayable> titled(String title) {
		return d -> d != null && title.equals(d.getTitle());
	}

	static void press(Canvas canvas, int... keys) throws Exception {
		for (int key : keys) {
			call(canvas, "keyPressed", int.class, key);
		}
	}

	/** Calls a Canvas method that the host calls and MIDP keeps protected. */
	static void call(Canvas canvas, String name, Class<?> type, Object arg) throws Exception {
		Method m = Canvas.class.getDeclaredMethod(name, type);
		m.setAccessible(true);
		m.invoke(canvas, arg);
	}

	/** Gives the command with this label to the screen's listener, as its soft key does. */
	static void command(WalkMan midlet, String label) throws Exception {
		Displayable d = await(midlet, s -> labelled(s, label) != null);
		((CommandListener) hidden("getCommandListener", d)).commandAction(labelled(d, label), d);
	}

	private static Command labelled(Displayable d, String label) {
		for (Object c : d == null ? new Vector() : (Vector) hidden("getCommands", d)) {
			if (((Command) c).getLabel().equals(label)) {
				return (Command) c;
			}
		}
		return null;
	}

	/** Picks an entry of the list on the screen. */
	static void select(WalkMan midlet, int index) throws Exception {
		List list = (List) await(midlet, List.class::isInstance);
		list.setSelectedIndex(index, true);
		((CommandListener) hidden("getCommandListener", list)).commandAction(List.SELECT_COMMAND, list);
	}

	/** Goes through the licence check with the payment stand-in set to answer paid. */
	static GameCanvas play(WalkMan midlet) throws Exception {
		payment.auth.client.AuthClient.setAnswer(0);
		press(menu(midlet), FIRE);
		await(midlet, titled("请购买验证码"));
		command(midlet, "确定");
		select(midlet, 1);
		command(midlet, "确定");
		press((MenuCanvas) await(midlet, MenuCanvas.class::isInstance), FIRE);
		return (GameCanvas) await(midlet, GameCanvas.class::isInstance);
	}

	private static Object hidden(String name, Displayable d) {
		try {
			Method m = Displayable.class.getDeclaredMethod(name);
			m.setAccessible(true);
			return m.invoke(d);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Puts the scores 500, 400, 300, 200 and 100 in HiScores, best first. */
	static void storeHighScores() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("HiScores", true);
		for (int score = 500; score > 0; score -= 100) {
			byte[] b = String.valueOf(score).getBytes();
			rs.addRecord(b, 0, b.length);
		}
		rs.closeRecordStore();
	}

	static Image paint(Canvas canvas) throws Exception {
		Image image = Image.createImage(176, 220);
		call(canvas, "paint", Graphics.class, image.getGraphics());
		return image;
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/** The main menu draws its title at 10,10; the other screens cover it with the background. */
	static boolean onMainMenu(MenuCanvas menu) throws Exception {
		return pixel(paint(menu), 12, 12) == 0x3366CC;
	}

	/** The text a screen draws. */
	static String text(Canvas canvas) throws Exception {
		final StringBuffer text = new StringBuffer();
		call(canvas, "paint", Graphics.class, new Graphics() {
			public void drawString(String s, int x, int y, int anchor) {
				text.append(s).append('\n');
			}
			public void setFont(Font font) {}
			public void setColor(int rgb) {}
			public void fillRect(int x, int y, int w, int h) {}
			public void drawImage(Image img, int x, int y, int anchor) {}
			public void setClip(int x, int y, int w, int h) {}
			public void clipRect(int x, int y, int w, int h) {}
		});
		return text.toString();
	}
}
