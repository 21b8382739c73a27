/*
 * Holds a position and an 8-tick lifetime for an effect drawn with the owning Player2's effect
 * image and data; setOrigin re-arms it at a new point.
 */
package SeltaRa;

import unnamed.SpriteRenderer;

final class Emitter {

	final Player2 owner;
	SpriteRenderer sprite;

	int	lifeTicks;
	byte facing;

	int x;
	int y;

	Emitter(Player2 owner){
		this.owner = owner;
		this.sprite		= new SpriteRenderer();
	}
	public final void setOrigin(int hx, int hy) {
		x = hx;
		y = hy;
		lifeTicks = 8;

		sprite.setImage(owner.effectImage);
		sprite.setData(owner.effectData);
	}
}
