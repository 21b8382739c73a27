package SeltaRa;

import unnamed.SpriteRenderer;

final class Projectile {

	byte	direction;

	int		posX;
	int		posY;
	private byte		velX;
	private byte		velY;

	SpriteRenderer hitBox;
	private Player2 owner;

	Projectile(Player2 owner){
		this.owner = owner;
		hitBox		= new SpriteRenderer();
	}

	public final void load(short data[][][], int row, int col) {
		direction = (byte)data[row][col][0];
		posX = data[row][col][1];
		posY = data[row][col][2];
		velX = (byte)data[row][col][3];
		velY = (byte)data[row][col][4];
	}

    public final void update() {
        posX += velX << 2;
        posY += velY << 2;

		if(posX < -20 || posY < -20 || posX > 260 || posY > 260)	owner.shots.remove(this);
    }
}
