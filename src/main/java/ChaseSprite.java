/*
 * Sprite that moves one pixel (speed is fixed at 1) on each axis per call, toward the target in
 * chaseTarget and away from it in fleeTarget; when a coordinate equals the target's, the else
 * branch applies.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ChaseSprite extends Sprite {
	private int posX;
	private int speed;
	private int posY;

	public ChaseSprite(Image sprImage, int w, int h) {
		super(sprImage, w, h);
		speed = 1;
	}

	/**
	 * Example: at (10,10) with target (5,20), one call moves the sprite to (9,11).
	 */
	public void chaseTarget(int targetX, int targetY) {
		posX = getX();
		posY = getY();
		if (posX < targetX) {
			posX += speed;
		} else {
			posX -= speed;
		}
		if (posY < targetY) {
			posY += speed;
		} else {
			posY -= speed;
		}
		setPosition(posX, posY);
	}

	public void fleeTarget(int targetX, int targetY) {
		posX = getX();
		posY = getY();
		if (posX < targetX) {
			posX -= speed;
		} else {
			posX += speed;
		}
		if (posY < targetY) {
			posY -= speed;
		} else {
			posY += speed;
		}
		setPosition(posX, posY);
	}

}
