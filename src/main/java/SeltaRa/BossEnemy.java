/*
 * A boss whose update sets horizontal velocity from its state, adds gravity, runs the inherited
 * movement and collision steps, then applies phase logic. Phase 0 tracks the target, alternates
 * two attacks and picks a random move every 30 idle frames. Phase 1 is the default unless
 * configure changes it; it attacks when the target comes in range, then walks right and is removed
 * near the map edge. Attacks spawn a linked chain of six shots, and takeDamage drives the hit and
 * death states. A finished death animation notifies the player.
 */
package SeltaRa;

import javax.microedition.lcdui.Graphics;

import unnamed.Drawer;
import unnamed.GameMap;
import unnamed.SpriteRenderer;

final class BossEnemy extends GameObject
{			
	// 제어
	private int  timer;

	// 추가
	private int phase = 1;

	// 두 번째 공격을 쓸 차례인지
	private boolean secondAttack;

	// 이펙트 스프라이트
	private SpriteRenderer effectSprite;

	/**
	 * 생성자
	 */
	public BossEnemy(ShinobiCanvas host)
	{
		super(host);
		init();
	}

	/**
	 * 로직 처리
	 */
	public final void update()
	{
		// 충돌 영역 갱신 및 낙하 속도
		refreshFrames();

		velY += 5;

		if(state == (byte)3)
		{
			velX = 0;

			if(sprite.isFinished())
			{
				dead = true;
				((Player2)target).onBossDefeated();
			}
		}

		else if(state == (byte)2)
		{
			if(sprite.isFinished()) stopMoving();
		}

		// 평상
		else if(state == (byte)0)
		{
			velX = 0;
		}

		// 전진
		else if(state == (byte)1)
		{
			if(facing == 8) velX = -speed;
			else if(facing == 2) velX = speed;
		}

		// 후퇴
		else if(state == (byte)7)
		{
			if(facing == 8) velX = speed;
			else if(facing == 2) velX = -speed;
		}

		// 공격
		else if(state == (byte)4 || state == (byte)5)
		{
			velX = 0;

			// Fires a shot chain on each update while the attack animation shows frame 11.
			if(sprite.getFrame() == 11) fireShots();
		}

		// 공격 2
		else if(state == (byte)6)
		{
			velX = 0;

			if(sprite.getFrame() == 9 || sprite.getFrame() == 14) fireShots();
		}


		integrate();
		applyPhysics();
		probeTiles();
		checkBounds();

		// 1단계
		if(phase == 0)
		{
			// 공격 끝
			if(state == (byte)4)
			{
				if(sprite.isFinished())
				{
					setState((byte)5);
				}
			}
			else if(state == (byte)5)
			{
				if(sprite.isFinished()) stopMoving();
			}
			else if(state == (byte)6)
			{
				if(sprite.isFinished()) stopMoving();
			}

			// 피격 또는 사망
			else if(state == (byte)3 || state == (byte)2)
			{

			}

			// 일상
			else
			{
				// Counts up to attackDelay, and tryAttack refuses until attackTimer reaches it, so
				// with init values 80 and 30 the first attack waits 50 counted frames.
				if(attackTimer < attackDelay) attackTimer++;

				// 목표 위치 갱신
				setTargetPos(target.x, target.y);

				if(target.state != (byte)3)
				{

					if(canvas.hero.motion == 0 || canvas.hero.motion == 1)
					{
						trackTarget();
						// Positive d means the target is to the right; boss x 300 and target x 450
						// give d 150, inside the default range 200, so the boss attacks and faces
						// 2.
						int d = target.x - x;

						// 플레이어가 우측
						if(d > 0 && d <= attackRange)
						{
							tryAttack();
							setFacing((byte)2);
						}
						// 플레이어가 좌측
						else if(d <= 0 && d >= -attackRange)
						{
							tryAttack();
							setFacing((byte)8);
						}
					}
				}
			}

			// 타이머
			if(state == (byte)1 || state == (byte)7 || state == (byte)0)
			{
				// Only counts while idle, advancing or retreating, so attacks and hits pause the
				// wander clock.
				timer++;

				// 리셋
				if(timer > 999999999) timer = 0;

				// 실행
				if((timer+30) % 30 == 0)
				{
					int rand = Drawer.random(3);
					// 이동
					switch(rand)
					{							
						case 1:
							setState((byte)1);
							return;
						case 2:
							setState((byte)7);
							return;
						default:
							stopMoving();
							break;
					}
				}
			}
		}

		// 2단계
		else if(phase == 1)
		{
			// 공격 끝시
			if(state == (byte)4) if(sprite.isFinished())
			{
				// After its attack the phase-1 boss turns right and advances, and facing 2 skips
				// the tracking block below.
				facing = 2;
				setState((byte)1);
			}

			// 좌향 시 추적
			if(facing == 8)
			{
				setTargetPos(target.x, target.y);

				trackTarget();
				int d = target.x - x;

				if(d > 0 && d <= attackRange)
				{
					// Forces the timer past attackDelay (80 from init) so tryAttack does not wait
					// here.
					attackTimer = 100;
					tryAttack();
					setFacing((byte)2);
				}
				// 플레이어가 좌측
				else if(d <= 0 && d >= -attackRange)
				{
					attackTimer = 100;
					tryAttack();
					setFacing((byte)8);
				}
			}

			// 맵 오른쪽 끝에 닿으면 제거
			if(facing == 2 && state == (byte)1)
			{
				if(x > GameMap.mapPixelWidth - 30)
				{
					dead = true;
				}
			}
		}
	}

	/**
	 * 상태 초기화
	 */
	public final void init()
	{
		if(sprite == null)
		{
			sprite = new SpriteRenderer();
			sprite.setImage(canvas.boss00Image);
			sprite.setData(canvas.boss00BodyData);
		}

		if(effectSprite == null)
		{
			effectSprite = new SpriteRenderer();
			effectSprite.setImage(canvas.boss00Image);
			effectSprite.setData(canvas.boss00HeadData);
		}

		super.init();

		hp         = 100;    

		score   = 0;
		attackDelay        = 80;
		attackTimer          = 30;
		attackRange       = 200;
		speed       = 1;            

		isBoss = true;
		tracking = 1;
		hitMode = 1;
		mass = 1;
	}

	/**
	 * 파라미터 로드
	 */
	public final void configure(int[] params)
	{
		// x,y
		x = params[1];
		// params needs at least 9 entries; index 0 is not read here, and hp from index 6 replaces
		// the 100 set by init.
		y = params[2];

		// 로드
		speed = params[3];
		attackRange = params[4];
		layer = params[5];
		hp    = canvas.adjustByMode(2, params[6]);

		lastDirection = (byte)params[7];
		facing     = (byte)params[7];

		// 추가
		phase = params[8];
	}

	/**
	 * 그리기
	 */
	public final void draw(Graphics g)
	{
		// One-shot states play without looping so isFinished can end them, while idle, advance and
		// retreat loop.
		switch(state)
		{
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				sprite.setLoop(false);
				break;

			case 0:
			case 1:
			case 7:
				sprite.setLoop(true);
				break;

			default:
				sprite.setLoop(false);
		}

		screenX  = x - GameMap.scrollX;
		screenY  = y - GameMap.scrollY;

		int m = 0;

		if(facing == 8) m = 8192;

		sprite.draw(g, screenX, screenY+40, (short)m);
	}

	/**
	 * 적 발사
	 */
	private void fireShots()
	{
		Shot shot;		 
		// Builds all six shots before adding any: each spawns 48 px ahead in the facing direction
		// and 45 px above y, shot n follows shot n-1, shots 1 and 2 use weapon01 data, shots 3 to
		// 5 use weapon02, and shot 0 keeps its default.
		Shot[] shots = new Shot[6];

		for(int index=0; index<shots.length; index++)
		{
			// 생성
			shots[index] = (Shot)canvas.createObject((byte)-4);

			// 발사 방향
			int spawnX = 0;

			if(facing == 8)
			{
				spawnX = x - 48;
			}
			else if(facing == 2)
			{
				spawnX = x + 48;
			}

			int spawnY = y - 45;

			shots[index].setPosition(spawnX, spawnY);
			shots[index].chainIndex = index;
			shots[index].setLayer(layer);
			shots[index].setFacing(facing);

			// 앞 탄과 연결
			if(index != 0)
			{
				shot = shots[index];
				shot.leader = shots[index-1];

				if(shot.chainIndex == 1 || shot.chainIndex == 2)
					shot.sprite.setData(shot.canvas.boss00Weapon01Data);
				else
					shot.sprite.setData(shot.canvas.boss00Weapon02Data);
			}
		}	

		// Added in reverse, so shot 5 enters the object list first and the leader, shot 0, enters
		// last.
		for(int index=shots.length-1; index > -1; index--) canvas.addObject(shots[index]);
	}

	/**
	 * 데미지
	 */
	public final void takeDamage(byte dir)
	{
		// 추가
		if(state == (byte)3) return;
		if(state == (byte)2) return;

		// A powered-up player deals 2, others 1, so hp 2 with a powered hit drops to 0 and dies.
		hp -= ((Player2)target).poweredUp ? 2 : 1;

		// 체력 감소
		if(hp > 0)
		{
			setState((byte)2);
		}
		// 사망
		else
		{
			// 보스 격파 표시
			canvas.timerFrozen = true;

			onKilled();
			setState((byte)3);
			hitMode = 2;

			// 나머지 객체 삭제
			for(int index=canvas.objects.size()-1; index > 0; index--)
				((GameObject)canvas.objects.elementAt(index)).dead = true;
		}
	}

	public final void startPatrol()
	{

	}

	public final void setState(byte s)
	{
		state = s;

		sprite.setAnim(state);
		effectSprite.setAnim(state);
	}

	/**
	 * 충돌 영역 갱신
	 */
	protected final void refreshFrames()
	{
		super.refreshFrames();

		if(effectSprite != null)
		{
			effectBox = effectSprite.getBodyBox();
			// Element 0 of the effect box is replaced by flipBox's result; in phase 1 the box is
			// then dropped.
			effectBox[0] = flipBox(effectBox);
		}

		// 2단계에서는 이펙트 영역 없음
		if(phase == 1) { effectBox = null; }
	}

	/**
	 * 공격 시작
	 */
	public final void tryAttack()
	{
		// 공격 가능
		if(attackTimer < attackDelay) return;
		if(state == (byte)3) return;

		attackTimer = 0;

		// Phase 1 always uses attack state 4, while phase 0 alternates states 4 and 6 on each
		// successful call.
		if(phase == 1)
		{
			setState((byte)4);
			return;
		}

		// 두 공격을 번갈아 사용
		if(phase == 0)
		{
			if(!secondAttack)
			{
				setState((byte)4);
			}
			else
			{
				setState((byte)6);
			}
			secondAttack = !secondAttack;
		}
	}

	public final void setPaused(boolean paused)
	{
		sprite.setPaused(paused);
		effectSprite.setPaused(paused);
	}

}
