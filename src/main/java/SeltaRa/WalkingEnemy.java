/*
 * A ground enemy that runs its own AI: it walks, and when it hits a wall it measures the wall
 * ahead in tiles and picks a high leap, a low leap or a short reversal. startPatrol sets highLeap,
 * which updateLeap reads each frame to choose an offset table for vertical velocity until it hands
 * over to falling. startPatrol also sets reversing, which handleInput counts down. Damage and
 * evasion turn facing away from the side given.
 */
package SeltaRa;

import unnamed.SpriteRenderer;

final class WalkingEnemy extends GameObject
{
	// 낮은 도약 오프셋
	private int lowLeapOffsets[] = {-35,-35,-15,-5,4,12,20,28,36};
	private byte lowLeapLimit = 4;
	// 높은 도약으로 넘는 벽 높이 (타일 수 - 2)
	private byte leapLimit = 2;

	// 추가
	private boolean highLeap = true;             
	private boolean reversing = false;             
	private int reverseTimer;

	/**
	 * 생성자
	 */
    public WalkingEnemy(ShinobiCanvas host)
    {
		super(host);
		ownAi = true;
		init();
	}

	/**
	 * 상태 초기화
	 */
	public final void init()
	{
		// The sprite is built once and kept across later init calls.
		if(sprite == null)
		{
			sprite = new SpriteRenderer();
			sprite.setImage(canvas.zako02Image);
			sprite.setData(canvas.zako02Data);
		}

		super.init();
		think();

		score = 100;
		attackRange     = 48;
		attackDelay      = 30;
		attackTimer        = 30;
		speed     = 9;
		evadeSpeed  = 10;
		lowLeapLimit   = 4;
		airFrame        = 0;
	}

	/**
	 * 관리
	 */
	public final void update()
	{
		super.update();
	}

	/**
	 * 도약 처리
	 */
	public final void updateLeap()
	{
		// 좌우 이동
		if(facing == 2) velX = turnSpeed;
		else if(facing == 8) velX = -turnSpeed;

		// 움직임
		airFrame++;

		if(highLeap)
		{
			// Past the table's end, the last entry is reused, so velY stays at its final value.
			velY = leapOffsets[airFrame > leapOffsets.length - 1 ? leapOffsets.length - 1 : airFrame];
			if(airFrame >= 3) startFall();
		}
		else
		{
			velY = lowLeapOffsets[airFrame > lowLeapOffsets.length - 1 ? lowLeapOffsets.length - 1 : airFrame];
			if(airFrame >= 4) startFall();
		}
	}

	public final void startPatrol()
	{
		airFrame = 0;

		int d = getClearance();

		// 높은 도약
		if(d < leapLimit + 2)
		{
			highLeap = true;
			setState((byte)6);
			action = (byte)5;
			velY = leapOffsets[airFrame > leapOffsets.length - 1 ? leapOffsets.length - 1 : airFrame];
			return;
		}

		// 낮은 도약
		else if(d < lowLeapLimit + 2)
		{
			highLeap = false;
			setState((byte)6);
			action = (byte)5;
			velY = lowLeapOffsets[airFrame > lowLeapOffsets.length - 1 ? lowLeapOffsets.length - 1 : airFrame];
			return;
		}

		// 잠시 반대로 이동
		else if(!reversing)
		{
			reversing = true;
			reverseTimer = 0;
			speed = -speed;
		}
	}

	public final void takeDamage(byte i)
	{
		if(state == (byte)2) return;
		if(state == (byte)3) return;

		// Target must be a Player2, since it is cast. A powered-up player removes 2 hp, otherwise
		// 1.
		hp -= ((Player2)target).poweredUp ? 2 : 1;

		if(hp <= 0)
		{
			onKilled();
			setState((byte)3);
			action = (byte)3;
		}
		else
		{
			setState((byte)2);
			action = (byte)2;
		}

		velX = 0;

		if(i == 8)
		{
			facing = 2;
		}
		else if(i == 2)
		{
			facing = 8;
		}
	}

	public final void onFrame()
	{
		if(!sprite.isFinished()) return;

		stopMoving();
	}

	public final void handleInput()
	{
		// 좌측 충돌
		if(((contact >> 3) & 1) == 1 && facing == 8)
		{
			startPatrol();
		}

		// 우측 충돌
		if(((contact >> 1) & 1) == 1 && facing == 2)
		{
			startPatrol();
		}

		// 반대 이동 종료
		if(reversing && reverseTimer++ > 5) { reversing = false; speed = -speed; }
		// Outside a reversal, speed is forced positive.
		if(!reversing) { speed = Math.abs(speed); }

		// 바닥이 없으면 낙하
		if(((contact >> 2) & 1) == 0)
		{
			startFall();
		}
	}

	public final void handleIdleInput()
	{
		velX = 0;

		// On the floor, the enemy is removed once its animation ends. In the air it is held on
		// frame 0.
		if(((contact >> 2) & 1) == 1)
		{
			if(sprite.isFinished())
				dead = true;
		}
		else
		{
			sprite.setFrame((byte)0);
		}
	}

	public final void tryAttack()
	{
		if(attackTimer < attackDelay) return;
		if((action != 0 && action != 1) || target.motion == (byte)1) return;

		attackTimer = 0;
		setState(attackState);
		action = (byte)4;
	}

	public final void startEvade(byte i)
	{
		setState((byte)7);

		if(i==8) facing = 2;
		else if(i==2) facing = 8;

		evadeFrame = 0;
		action = (byte)7;
	}

	/**
	 * 앞쪽 벽의 높이 (타일 수)
	 */
	private int getClearance()
	{
		int th = canvas.map.header[1];
		int px = facing == 2 ? x + hitbox[0] + hitbox[2] : x + hitbox[0] - 1;
		int n = 0;

		while(n < 8 && solidAt(px, y - 2 - n * th, layer)) n++;
		return n;
	}
}
