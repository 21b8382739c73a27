/*
 * Draws HUD pieces from public fields the canvas fills in: a life icon block, a two-digit goal
 * counter, a goal marker sprite and a full-screen gauge transition. loadImages must run before
 * drawHud or drawCounter, which read icons 3, 7 and 11. resetGauge seeds the 21 by 16 cell grid,
 * and each drawGauge call then steps it one frame until it empties.
 */
package SeltaRa;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Drawer;
import unnamed.GameMap;
import unnamed.ImageLoader;
import unnamed.SpriteData;
import unnamed.SpriteRenderer;

public final class GameUi
{		
	// 기본
	public boolean       visible = true;
	public int           alpha = 200;

	// HUD
	public        int           hudMode;
    public        int           hudSlot;
	public        int           gaugeFrame;
	public        int           hudCount;

	// 마커
	public short[] markerPos;
	public int     goalCount;
	public int     markerTimer;	 

    // 참조
	public int       stage;
    public GameObject boss;
	public  Image     gaugeImage;

	public Image    iconImage;
	public Image[]  icons;

	// 표시할 값
	public int     timeLeft, score, lives, health, specialEnergy, rangeStart;
	public boolean powered;
	public byte[]  equipment;

	// 게이지 상태
	private boolean gaugeCleared;       
	private boolean increasing = false;
	private byte[][] gaugeCells = new byte[21][16];
	
    // 그리기
    public int drawX, drawY;

	// 경로
    public String imageDir = "/GameUI/";
	byte[] rawData;	

	public SpriteRenderer goSprite;
	public SpriteData     goData;
	public Image          goImage;
	ShinobiCanvas host;

	public GameUi(ShinobiCanvas host)
	{
		this.host = host;
	}

	/**
	 * 경로에서 읽어오기
	 */
	public final void loadImages(int stage,int heroType)
	{
		this.stage = stage;

		icons = new Image[12];

		// Slots 5, 6 and 9 are never loaded and stay null; slot 1 is 2p.png when heroType is not
		// 0.
		for(int i=0; i<12; i++)
		{
			// 5번은 건너뜀
			if(i==5) i++;
			
			if(i==9 || i==5 || i==6) continue;

			if(i==1) {
				if(heroType ==0)
					icons[i] = ImageLoader.loadImage(imageDir + i + ".png");
				else 
					icons[i] = ImageLoader.loadImage(imageDir + "2p.png");
			}
			else
			{
				icons[i] = ImageLoader.loadImage(imageDir + i + ".png");
			}
		}

		iconImage = ImageLoader.loadImage(imageDir + "icon.png");
	}

	/**
	 * 마커 그리기
	 */
	public final void drawMarker(Graphics g)
	{
		// Drawn only before any goal is counted; markerPos and goSprite must already be set.
		if(goalCount < 1)
		{
			drawX = markerPos[0] - GameMap.scrollX;
			drawY = markerPos[1] - GameMap.scrollY;		 

			goSprite.draw(g, drawX, drawY, (short)0);
		}
	}

	/**
	 * HUD 그리기
	 */
	public final void drawHud(Graphics g)
	{		
		// 생명바 그리기 
		drawX = 120; 
		drawY = 185;
		
		Drawer.drawImage(g, icons[11], drawX - 38, drawY,20,0);

		drawX = 81; 
		drawY = 185; 

		Drawer.drawRegion(g, drawX, drawY, iconImage, 0, 0, 20, 19, 20);

		drawX = 81;
		drawY = 203;
		g.setClip(0,0,240,320);

		g.setClip(0, 40, 240 , 280-40);
	}

	/**
	 * 카운터 그리기
	 */
	public final void drawCounter(Graphics g)
	{		
		drawX = 215;
		drawY = 40;

		Drawer.drawImage(g, icons[7], drawX, drawY,20,0);
		
		drawX = 217;
		drawY = 69; 

		// Each 11 by 12 clip shows one glyph of the icons[3] strip by shifting the image left 11
		// px per digit value; goalCount 3 places the strip at 228 - 33 = 195, so glyph 3 falls in
		// the window.
		g.setClip(drawX, drawY, 11, 12);
		Drawer.drawImage(g, icons[3], drawX-11*10, drawY+1,20,0);
		
		drawX += 11;
		g.setClip(drawX, drawY, 11, 12);
		Drawer.drawImage(g, icons[3], drawX-11*goalCount, drawY,20,0);

		// Restores the play-area clip below the 40 px top band.
		g.setClip(0, 40, 240 , 280-40);
	}

	/**
	 * 게이지 초기화
	 */
	public final void resetGauge(boolean increasing)
	{		
		this.increasing = increasing;
		gaugeCleared = false;

		for(int y=0; y<gaugeCells.length; y++)
		{
			for(int x=0; x<gaugeCells[y].length; x++)
			{
				gaugeCells[y][x] = (byte)(this.increasing ? Drawer.random(3) : Drawer.random(2) + 2);
			}
		}
	}

	/**
	 * 게이지 그리기
	 */
	public final void drawGauge(Graphics g)
	{		
		// Once a full pass leaves every cell at 0, the grid is no longer drawn until resetGauge
		// runs.
		if(!gaugeCleared)
		{
			gaugeCleared = true;

			for(int y=0; y<gaugeCells.length; y++)
			{
				for(int x=0; x<gaugeCells[y].length; x++)
				{
					g.setClip(x<<4, y<<4, 16, 16);
					// Cell value v shows strip frame frames - v, where frames = width / 16; with
					// an 80 px strip, v 5 puts frame 0 in the clip and v 0 shifts the whole strip
					// out, leaving the cell empty.
					Drawer.drawImage(g, gaugeImage, (x<<4)-((gaugeImage.getWidth()/16 - gaugeCells[y][x]) << 4), y<<4, 0,0);

					// Each draw moves every cell one step, up to frames when increasing or down to
					// 0 otherwise.
					gaugeCells[y][x] = increasing ? 
										(byte)(gaugeCells[y][x] < gaugeImage.getWidth()/16 ? ++gaugeCells[y][x] : gaugeImage.getWidth()/16) :
										(byte)(gaugeCells[y][x] > 0 ? --gaugeCells[y][x] : 0);

					if(gaugeCells[y][x] != 0) gaugeCleared = false;
				}
			}
		}
		g.setClip(0, 0, 240 , 320);
	}

}
