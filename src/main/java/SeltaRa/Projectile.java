/*
 * Places a projectile from a table entry, moves it by its velocity on each update, and removes it
 * from its owner's shots once it passes beyond -20 or 260 on either axis.
 */
package SeltaRa;

import unnamed.SpriteRenderer;

final class Projectile {

	byte	action;

	int		x;
	int		y;
	private byte		velX;
	private byte		velY;

	SpriteRenderer sprite;
	private Player2 owner;

	Projectile(Player2 owner){
		this.owner = owner;
		sprite		= new SpriteRenderer();
	}

	public final void load(short data[][][], int row, int col) {
		action = (byte)data[row][col][0];
		x = data[row][col][1];
		y = data[row][col][2];
		velX = (byte)data[row][col][3];
		velY = (byte)data[row][col][4];
	}

    public final void update() {
        // Velocity is scaled by four per update: a velX of 3 moves x by 12.
        x += velX << 2;
        y += velY << 2;

		if(x < -20 || y < -20 || x > 260 || y > 260)	owner.shots.remove(this);
    }
}
