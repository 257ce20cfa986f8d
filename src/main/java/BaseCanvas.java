/*
 * Base class for full-screen, double-buffered game canvases. Subclasses draw into an off-screen
 * image obtained from getBufferGraphics, and paint copies that image to the screen, clipped once
 * if repaintRegion set a region. Key events are mapped to game actions and collected as bit flags.
 * A released key stays reported until the next consumePressedKeys call, so a press and release
 * that both happen between two polls is still seen once. The key handlers and consumePressedKeys
 * synchronize on the canvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseCanvas extends Canvas {
	/**
	 * Each game action gets its own bit (1 shifted by the action code), so the flags combine with
	 * OR and can be tested with a mask, e.g. (keys & FLAG_FIRE) != 0.
	 */
	public static final int FLAG_UP = 1<<Canvas.UP;

	public static final int FLAG_DOWN = 1<<Canvas.DOWN;

	public static final int FLAG_LEFT = 1<<Canvas.LEFT;

	public static final int FLAG_RIGHT = 1<<Canvas.RIGHT;

	public static final int FLAG_FIRE = 1<<Canvas.FIRE;

	public static final int FLAG_GAME_A = 1<<Canvas.GAME_A;

	public static final int FLAG_GAME_B = 1<<Canvas.GAME_B;

	public static final int FLAG_GAME_C = 1<<Canvas.GAME_C;

	public static final int FLAG_GAME_D = 1<<Canvas.GAME_D;

	/**
	 * Set by keyPressed; a bit is cleared only by consumePressedKeys, and only after the key has
	 * been released.
	 */
	protected int pressedKeys;

	protected int releasedKeys;

	private Image backBuffer;

	private int clipX;

	private int clipY;

	private int clipW;

	private int clipH;

	private boolean clipPending;

	/**
	 * Full-screen mode is entered before reading the size so that width and height cover the whole
	 * display; the buffer height is at least 204.
	 */
	protected BaseCanvas(boolean fullScreen) {

		setFullScreenMode(true);
		int w = getWidth();
		int h = getHeight();
		if (h < 204) {
			h = 204;
		}
		backBuffer = Image.createImage(w, h);
	}

	/**
	 * Image.getGraphics returns a new Graphics on each call, so clip and colour settings do not
	 * carry over between calls.
	 */
	protected Graphics getBufferGraphics() {
		return backBuffer.getGraphics();
	}

	/**
	 * Example: UP pressed and released before a poll leaves pressed=FLAG_UP and released=FLAG_UP;
	 * this call returns FLAG_UP and clears it, and the next call returns 0.
	 */
	public synchronized int consumePressedKeys() {
		int tmp = pressedKeys;
		pressedKeys &= ~(releasedKeys);
		releasedKeys = 0;
		return tmp;
	}

	public void paint(Graphics g) {
		if (clipPending) {
			// clipRect intersects with the clip the system passes in, and clipPending makes the
			// region apply to one paint only.
			g.clipRect(clipX, clipY, clipW, clipH);
			clipPending = false;
		}
		g.drawImage(backBuffer, 0, 0, Graphics.TOP |Graphics.LEFT );
	}

	public void repaintRegion(int x, int y, int width, int height) {
		clipPending = true;
		clipX = x;
		clipY = y;
		clipW = width;
		clipH = height;
		// serviceRepaints blocks until paint has run, so the clip fields are used before this
		// method returns.
		repaint();
		serviceRepaints();
	}

	public void flushRepaint() {
		repaint();
		serviceRepaints();
	}

	protected synchronized void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		if (action != 0) {
			int flag = 1<<action;
			pressedKeys |= flag;
			// A re-press after a release cancels the pending release, so the key stays down across
			// the next poll.
			releasedKeys &= ~flag;
		}
	}

	public void setFullScreenMode(boolean fullScreen) {
		super.setFullScreenMode(fullScreen);
	}

	protected synchronized void keyReleased(int keyCode) {
		int action = getGameAction(keyCode);
		if (action != 0) {
			releasedKeys |= 1<<action;
		}
	}
}
