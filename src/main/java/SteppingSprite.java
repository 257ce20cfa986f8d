/*
 * Sprite that moves by a fixed step on each advance call, in one of four directions: 0 left, 1
 * right, 2 up, 3 down. Any other direction value leaves it in place.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SteppingSprite extends Sprite {
	private int moveSpeed;

	private int startX;

	private int startY;

	public int direction;

	public SteppingSprite(Image image, int w, int h) {
		super(image, w, h);
	}

	/**
	 * Before this is called moveSpeed is 0, so advance does not move the sprite. The current
	 * position is stored in startX and startY.
	 */
	public void startMoving(int speed, int dir) {
		moveSpeed = speed;
		direction = dir;
		startX = getX();
		startY = getY();
	}

	public void advance() {
		switch (direction) {
			case 0 :
				// left
				move(-moveSpeed, 0);
				break;
			case 1 :
				// right
				move(moveSpeed, 0);
				break;
			case 2 :
				// up
				move(0, -moveSpeed);
				break;
			case 3 :
				// down
				move(0, moveSpeed);
				break;
		}
	}

}
