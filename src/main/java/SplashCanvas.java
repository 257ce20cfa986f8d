/*
 * Startup splash screen. A timer task raises frameTick every 500 ms after a one-second delay and
 * requests a repaint. paint shows the logo for ticks 0 to 2 and the welcome image for ticks 3 to
 * 5. From tick 6 it stops the timer and hands over to the menu. Any key skips to the hand-over at
 * once. All drawing goes through an off-screen buffer.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas {
	/**
	 * Runs on the Timer thread, so frameTick is written there and read in paint on the UI thread.
	 */
	private class FrameTicker extends TimerTask {
		private final SplashCanvas owner;

		public void run() {
			owner.frameTick++;
			owner.repaint();
		}

		private FrameTicker(SplashCanvas owner) {
			this.owner = owner;
		}
	}

	private WalkMan midlet;

	private Image logoImage;

	private Image welcomeImage;

	private int animStep;

	private int pauseTicks;

	private int frameTick;

	private Timer timer;

	private Image buffer;

	private Graphics bufferGraphics;

	private int bufferWidth;

	private int bufferHeight;

	public SplashCanvas(WalkMan midlet) {
		setFullScreenMode(true);
		bufferWidth = getWidth();
		bufferHeight = getHeight();
		if (bufferHeight < 208) {
			bufferHeight = 208;
		}
		buffer = Image.createImage(bufferWidth, bufferHeight);
		bufferGraphics = buffer.getGraphics();

		animStep = 0;
		pauseTicks = 0;
		frameTick = 0;
		this.midlet = midlet;
		try {
			// If loading fails the exception is swallowed and the image fields stay null.
			logoImage = Image.createImage("/xiangtone.png");
			welcomeImage = Image.createImage("/wel.png");
		} catch (Exception e) {
		}
		timer = new Timer();
		// The first tick comes at 1 s and then one every 500 ms, so tick 3 arrives at 2 s and tick
		// 6 at 3.5 s.
		timer.schedule(new FrameTicker(this), 1000, 500);
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void paint(Graphics g) {
		// finishSplash clears bufferGraphics, so a repaint that arrives after the hand-over draws
		// nothing.
		if (bufferGraphics == null)
			return;
		bufferGraphics.setClip(0, 0, bufferWidth, bufferHeight);
		bufferGraphics.setColor(0xFFFFFF);
		bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);

		if (frameTick < 3) {
			bufferGraphics.drawImage(logoImage, (bufferWidth - logoImage
					.getWidth())
					/ 2, (bufferHeight - logoImage.getHeight()) / 2,
					Graphics.TOP |Graphics.LEFT );
		} else if (frameTick < 6) {
			bufferGraphics.drawImage(welcomeImage, 0, 0, Graphics.TOP
					|Graphics.LEFT );
		}

		if (bufferGraphics != null)
			g.drawImage(buffer, 0, 0, Graphics.TOP |Graphics.LEFT );

		if (frameTick >= 6) {
			stopTimer();
			finishSplash();
		}
	}

	protected void keyPressed(int keyCode) {
		stopTimer();
		finishSplash();
	}

	/**
	 * Drops the image and buffer references and requests garbage collection, then sets gameMode
	 * before showMenu, which reads it.
	 */
	private void finishSplash() {
		if (logoImage != null) {
			logoImage = null;
		}
		if (welcomeImage != null)
			welcomeImage = null;
		if (buffer != null)
			buffer = null;
		if (bufferGraphics != null)
			bufferGraphics = null;
		System.gc();
		midlet.gameMode = WalkMan.MODE_PAUSED;
		midlet.showMenu();
	}
}
