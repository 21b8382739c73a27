/*
 * A small enemy whose behaviour is split into per-state handler methods that each set velX, velY
 * and the animation state. It walks toward the target, dashes when within 96 px on its layer and
 * attacks at close range, and a finished attack starts a swing. Vertical speed comes from offset
 * tables read through a frame counter, or, for layer jumps, from a parabolic formula shared by
 * startJump and updateJump. Contact bits decide falling, leaping at walls and landing.
 */
package SeltaRa;

import javax.microedition.lcdui.Graphics;

import unnamed.SpriteRenderer;

final class JumpingEnemy extends GameObject
{
	// 오프셋
	private int[] riseOffsets = {-45,-35,-25,-15,-5,5,15,25,35,45,55,65,75,85,95,105};

	private int[] evadeOffsets = {-35,-25,-15,-5,5,15,25,35,45,55,65,75,85,95,105};
	private int jumpStep;
	private int jumpHeight = 0;
	private int jumpFrames = 0;
    private boolean passedApex = false;

	/**
	 * 생성자
	 */
    public JumpingEnemy(ShinobiCanvas host)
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
		if(sprite == null)
		{
			sprite = new SpriteRenderer();
			sprite.setImage(canvas.zako08TintImage);
			sprite.setData(canvas.zako08Data);
		}

		super.init();

		hp = 2;
		score = 100;
		attackDelay = 10;
		attackTimer = 0;
		attackRange = 60;
		speed = 1;
        tracking = 1;

		// A fresh enemy starts in idle state 8, which waitForInput leaves for state 0 when its
		// animation ends.
		enterIdle();
	}

	/**
	 * 관리
	 */
	public final void update()
	{
		super.update();		 
	}

	/**
	 * 플레이어 쪽으로 스프라이트 방향 설정
	 */
	public final void faceTarget()
	{
		if(x > target.x) facing = (byte)8;
		else          facing = (byte)2;
	}

	/**
	 * 공격 시작
	 */
	public final void tryAttack()
	{
		// 공격 가능
		if(attackTimer < attackDelay) return;
		if(state == (byte)3) return;

        // An attack needs the target within 45 px horizontally, closer than attackRange 60.
        if(Math.abs(target.x - x) < 46)
        {
            attackTimer = 0;
            setState(attackState);
            action = (byte)4;
        }
	}

	/**
	 * 추적
	 */
	public final void think()
	{
		int d = targetPos[0] - x;

		// Within 96 px on the same layer it dashes at four times speed (speed 1 gives velX 4) and
		// stops tracking, and beyond 96 it walks with tracking on; within 96 on another layer the
		// state is left unchanged.
		if(Math.abs(d) < 96)
		{
			if(target.layer == layer)
			{
				setState((byte)5);
				tracking = 0;
				if(d > 0) velX = speed << 2;
				else            velX = -speed << 2;
			}
		}
		else
		{
			setState((byte)1);
			tracking = 1;
		}
		action = 1;
	}

	/**
	 * 도약 시작
	 */
	public final void startPatrol()
	{
		airFrame      = 0;
		velY     = riseOffsets[airFrame > riseOffsets.length - 1 ? riseOffsets.length - 1 : airFrame];
		setState((byte)15);
		action = (byte)5;
	}

	public final void startFall()
	{
		airFrame      = 5;
		// airFrame 5 selects riseOffsets[5] = 5, the first downward speed; readers clamp the index
		// to the last entry, 105.
		velY     = riseOffsets[airFrame > riseOffsets.length - 1 ? riseOffsets.length - 1 : airFrame];
		setState((byte)15);
		action = (byte)6;
	}

	/**
	 * 검격
	 */
	public final void startSwing()
	{
		// Horizontal velocity is set against the facing direction: facing 2 with speed 1 gives
		// velX -4.
		if(facing == 2) velX = -speed << 2;
		else if(facing == 8) velX = speed << 2;

		airFrame = 0;
		velY = riseOffsets[airFrame];
		motion = 1;
		setState((byte)7);
		action = (byte)1;
	}

	/**
	 * 정지
	 */
	public final void stopMoving()
	{
		velX = 0;
		motion = 0;
		if(state != (byte)8)
			setState((byte)0);
		action = (byte)0;
	}

	/**
	 * 대기
	 */
	public final void enterIdle()
	{
		super.enterIdle();
		setState((byte)8);
	}

	/**
	 * 회피
	 */
	public final void startEvade(byte i)
	{
		setState((byte)12);

		if(i==8) facing = 2;
		else if(i==2) facing = 8;

		evadeFrame = 0;
		action = (byte)7;
	}

	public final void startJump(boolean up)
	{
		contact = 0; 
		motion = 2;

		jumpUp = up;

		if(jumpUp)
			setState((byte)10);
		else
			setState((byte)11);

		int row;

		if((row = findTargetRow(jumpUp)) == -1)
		{
			jumpFrames = 3;
			// With no target row found, up-jumps aim 32 px above the top of the limit row and
			// down-jumps use height 32, both over 3 frames.
			jumpHeight = jumpUp ? y - ((findLimitRow(jumpUp)<<4) - 32) : 32;
		}
		else
		{
			jumpFrames = 0;
			jumpHeight = y - (findTargetRow(jumpUp)<<4);

			// Frame count grows with height: under 32 px gives 2, under 80 gives 3, under 144
			// gives 4, and anything higher gives 5.
			if(jumpHeight < 32)        jumpFrames = 2;
			else if(jumpHeight < 80)  jumpFrames = 3;
			else if(jumpHeight < 144) jumpFrames = 4;
			else              jumpFrames = 5;
		}

		// velY = -(2(N-k)+1)*H/N² with integer division; for H 64 and N 3, steps k 0 to 3 give
		// -49, -35, -21, -7, and k 4 gives +7, where updateJump detects the apex.
		jumpStep = 0;

		// 포물선 초기 속도
		velY = -1 * (2*(jumpFrames-jumpStep)+1) * jumpHeight / (jumpFrames*jumpFrames);

		action = (byte)8;
		passedApex = false;
	}

	public final void takeDamage(byte i)
	{
		if(state == (byte)2) return;
		if(state == (byte)3) return;

		// 체력 감소
		hp -= ((Player2)target).poweredUp ? 2 : 1;

		if(hp > 0)
		{
			setState((byte)2);
			evadeFrame = 0;
			action = (byte)2;
		}
		else
		{
			velY = 0;
			onKilled();
			setState((byte)3);
			action = (byte)3;
		}

		velX = 0;

		// Faces opposite the hit direction: a hit from 8 faces 2, and a hit from 2 faces 8.
		if(i == 8)
		{
			facing = 2;
		}
		else if(i == 2)
		{
			facing = 8;
		}
	}

	public final void waitForInput()
	{
		if(state == (byte)8)
		{
			if(sprite.isFinished()) setState((byte)0);
		}
		else if(state == (byte)0)
		{
			velX = 0;
		}
	}

	public final void handleInput()
	{
		if(ShinobiCanvas.checkToken9()) return;

		if(state == (byte)7)
		{
			airFrame++;
			velY = riseOffsets[airFrame > riseOffsets.length - 1 ? riseOffsets.length - 1 : airFrame];

			// 낙하
			if(sprite.isFinished()) { startFall(); action = (byte)6; }			   
		}

		else if(state == (byte)6)
		{
			airFrame++;
			velY = riseOffsets[airFrame > riseOffsets.length - 1 ? riseOffsets.length - 1 : airFrame];

			// 낙하
			if(sprite.isFinished()) { startFall(); action = (byte)6; }
		}

		// 좌우 충돌 없음
		else if(((contact >> 3) & 1) == 0 && ((contact >> 1) & 1) == 0)
		{
			// 바닥이 없으면 낙하
			if(((contact >> 2) & 1) == 0)
			{
				// Bit 2 of contact is the floor; with no wall and no floor the enemy falls.
				startFall();
			}
		}

		// 좌측 충돌
		else
		{
			// Bit 3 is the left wall and bit 1 the right; only a wall on the facing side starts a
			// leap, for example contact 8 while facing 8.
			if(((contact >> 3) & 1) == 1 && facing == 8)
			{
				startPatrol();
			}

			// 우측 충돌
			if(((contact >> 1) & 1) == 1 && facing == 2)
			{
				startPatrol();
			}

			return;
		}
	}

	public final void updateSwing()
	{
		if(ShinobiCanvas.checkToken9()) return;

		// 좌우 이동
		if(facing == 2) velX = -evadeSpeed;
		else if(facing == 8) velX = evadeSpeed;

		// 움직임

		velY = evadeOffsets[evadeFrame > evadeOffsets.length - 1 ? evadeOffsets.length - 1 : evadeFrame];

		// Landing is ignored on frame 0, so starting on the ground does not end the move at once;
		// in the air the animation is held on frame 0.
		if(evadeFrame != 0 && (((contact >> 2) & 1) == 1))
		{
			if(sprite.isFinished()) stopMoving();
		}
		else
			sprite.setFrame((byte)0);

		evadeFrame++;
	}

	public final void handleIdleInput()
	{
		velX = 0;

		if(((contact >> 2) & 1) == 1)
		{
			// Removed only after landing and finishing its animation; while airborne it stays on
			// frame 0.
			if(sprite.isFinished()) dead = true;
		}
		else
		{
			sprite.setFrame((byte)0);
		}
	}

	public final void onFrame()
	{
		velX=0;

		// 공격 동작이 끝나면 검격 시작
		if(state == attackState)
		{
			tracking = 0;
			velX = 0;            					
			if(sprite.isFinished()) { tracking = 1; startSwing(); }
		}
	}

	public final void updateLeap()
	{
		airFrame++;
		velY = riseOffsets[airFrame > riseOffsets.length - 1 ? riseOffsets.length - 1 : airFrame];

		// Rises for 5 counted frames, then startFall continues from riseOffsets[5].
		if(airFrame >= 5) startFall();
	}

	public final void updateHitstun()
	{
		airFrame++;
		velY = riseOffsets[airFrame > riseOffsets.length - 1 ? riseOffsets.length - 1 : airFrame];

		if(((contact >> 2) & 1) == 1)
		{
			stopMoving();
		}
	}

	public final void updateRetreat()
	{
		// 좌우 이동
		if(facing == 2) velX = -evadeSpeed;
		else if(facing == 8) velX = evadeSpeed;

		velY = evadeOffsets[evadeFrame > evadeOffsets.length - 1 ? evadeOffsets.length - 1 : evadeFrame];

		if(evadeFrame != 0 && (((contact >> 2) & 1) == 1))
			stopMoving();

		evadeFrame++;
	}

	public final void updateJump()
	{
		velX = 0;

		jumpStep++;
		velY = -1 * (2*(jumpFrames-jumpStep)+1) * jumpHeight / (jumpFrames*jumpFrames);

		if((contact >> 2 & 1) == 1)
		{
			if(sprite.isFinished()) stopMoving();
		}
		else
		{
			// 정점을 지나면 층 이동
			if(velY > 0 && !passedApex)
			{
				passedApex = true;
				// The layer changes by one, up or down, only on the first frame velY turns
				// positive in this jump.
				setLayer(layer += jumpUp ? 1 : -1);
			}

			if(sprite.getFrame() >= 1)
				sprite.setFrame((byte)1);
		}
	}

	public final boolean trackTarget()
	{
		if(motion == 0)
		{
			// 추적
			int d = targetPos[0] - x;

			if(d == 0) {
				velX = 0; 
				return true;
			}
			else if (Math.abs(d) <= speed) {
				// Within one step it moves exactly the remaining distance so it lands on the
				// target x; the method returns true only when aligned while motion is 0.
				velX = (byte)d;
			}
			else {
				if (d > 0) {
					velX = (state == (byte)1) ? speed : speed << 2;
				}
				else {
					velX = -(state == (byte)1 ? speed : speed << 2);
				}
			}
		}			

		return false;
	}

	public final void draw(Graphics g)
	{
		switch(state)
		{
			case 2:
			case 3:
				sprite.setLoop(false);
				break;

			case 0:
			case 1:
			case 5:
				sprite.setLoop(true);
				break;

			default:
				sprite.setLoop(false);
		}

		super.drawSprite(g);
	}

	public final void updateAir()
	{
		super.updateAir();
	}
}
