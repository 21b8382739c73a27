package SeltaRa;

import unnamed.SpriteRenderer;

final class Emitter {

	final Player2 owner;
	SpriteRenderer bounds;

	int	lifeTicks;

	int originX;
	int originY;

	Emitter(Player2 owner){
		this.owner = owner;
		this.bounds		= new SpriteRenderer();
	}
	public final void setOrigin(int hx, int hy) {
		originX = hx;
		originY = hy;
		lifeTicks = 8;

		bounds.addFrames(owner.hitFrames);
		bounds.addFrames(owner.trailFrames);
	}
}
