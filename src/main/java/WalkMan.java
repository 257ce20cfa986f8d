/*
 * MIDlet that owns the splash, menu and game canvases and switches the Display between them. The
 * splash appears on first start, the menu through showMenu, and the game through startGame after a
 * registration check. Screen references are dropped and garbage collection requested at each
 * switch. gameMode and soundEnabaled are public fields that the screens read and set.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class WalkMan extends MIDlet {
	public Display display = null;
	private GameCanvas gameScreen;
	private MenuCanvas menuScreen;
	private SplashCanvas splashScreen;

	private VerifyController stateChecker;
	public byte gameMode;
	public static final byte MODE_GAME = 1;
	public static final byte MODE_PAUSED = 2;
	public static final byte MODE_OVER = 3;
	public boolean soundEnabaled = true;

	public WalkMan() {
		display = Display.getDisplay(this);
	}

	/**
	 * getCurrent is null only before any screen has been set, which marks the first launch. On
	 * resume with the game screen current, the game restarts; other screens are left as they are.
	 */
	public void startApp() {
		Displayable d = display.getCurrent();
		if (d == null) {
			splashScreen = new SplashCanvas(this);
			display.setCurrent(splashScreen);
		} else if (d == gameScreen) {
			// Return from paused, resume
			gameMode = MODE_GAME;
			gameScreen.start();
		}
	}

	/**
	 * The game loop is stopped, and pauseGame called, only when the game screen is the one
	 * showing.
	 */
	public void pauseApp() {
		if (display.getCurrent() == gameScreen) {
			gameScreen.stop();
			gameScreen.pauseGame();
		}
	}

	public void destroyApp(boolean b) {
        }

	public void showMenu() {
		if (splashScreen != null) {
			splashScreen = null;
		}
		// The game screen is discarded only when gameMode is MODE_PAUSED; otherwise the instance
		// is kept and reused by startGame.
		if ((gameScreen != null) && (gameMode == MODE_PAUSED)) {
			gameScreen.stop();
			gameScreen = null;
		}

		if (menuScreen == null) {
			menuScreen = new MenuCanvas(this);
		}
		display.setCurrent(menuScreen);
	}

	/**
	 * The menu reference is dropped before the check, so if the purchase form is shown instead, a
	 * later showMenu builds a new MenuCanvas. gameMode is set to MODE_GAME before start is called.
	 */
	public void startGame() {
		// garbage collection
		if (menuScreen != null) {
			menuScreen = null;
		}
		System.gc();
		stateChecker = new VerifyController(this);
		if (stateChecker.isRegistered()) {
			if (gameScreen == null) {
				gameScreen = new GameCanvas(this);
			}

			display.setCurrent(gameScreen);
			gameMode = MODE_GAME;
			gameScreen.start();
		} else {
			stateChecker.showPurchaseForm();
		}
	}

	/**
	 * notifyDestroyed does not call destroyApp, so destroyApp is called first here.
	 */
	public void quit() {
		System.gc();
		destroyApp(false);
		notifyDestroyed();
	}

	void vibrate(int duration) {
		Display.getDisplay(this).vibrate(duration);
	}

	/**
	 * Returns null when the resource cannot be read, instead of throwing.
	 */
	public Image loadImage(String s) {
		Image i = null;
		try {
			i = Image.createImage(s);
		} catch (IOException ioe) {
		};
		return i;
	}
}
