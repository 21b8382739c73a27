/*
 * Hosts the scenes and moves between the title, menu, play and pause scene ids. The title scene
 * runs once: it loads the UI text, opens the record stores, builds the menu state and menu sprite
 * sheet, then switches to the menu. The menu scene delegates to ShinobiMenuState. The play scene
 * ticks a ShinobiCanvas and maps its result back to menu actions. updateTransition steps progress
 * by 10 up to 110, and paintHud uses the same progress to set the width of the loading bar.
 * setState stops BGM on every change.
 */
package SeltaRa;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.ImageLoader;
import unnamed.SceneHost;
import unnamed.Screen;
import unnamed.SoundManager;

public final class GameContext extends SceneHost {

    private ShinobiMenuState titleScene;
    private SpriteSheetLoader menu;
    ShinobiCanvas player;
    public String[][] uiText;
    /**
     * Scene ids compared against getSceneId in every switch below.
     */
    static final int flg_title 	  = 0x1000;
    static final int flg_menu 	  = 0x1001;
    static final int flg_play 	  = 0x1002;
    static final int flg_pause 	  = 0x1003;

    public GameContext(MIDlet parent) {
        super(parent);
    }

    public final void setScreenSize() {
        int screenw = 240;
        int screenh = 320;
        // Fixed 240x320 screen, the same rectangle paintHud restores as its clip.
        Screen.setSize(screenw, screenh);
    }

    public final boolean handleKeys() {
        boolean quit = false;

        // Only the highest-priority pressed key is forwarded to the screen.
        int mappedKey = (ImageLoader.keyState & 0x10020) != 0 ? 16
                : (ImageLoader.keyState & 0x20000) != 0 ? 32
                : (ImageLoader.keyState & 0x40000) != 0 ? 64 : 0;

        // Any bit of 0x10020 yields 16 even when 0x20000 is also held. Result 3 is the only one
        // that makes the method return true. Result 1 turns both sound channels on only when both
        // were off, and result 2 turns both off.
        switch (Screen.update(mappedKey)) {
            case 1:
                if (!SoundManager.getInstance().getMusicOn() && !SoundManager.getInstance().getSeOn()) {
                    SoundManager.getInstance().setSeOn(true);
                    SoundManager.getInstance().setMusicOn(true);
                }
                break;
            case 2:
                SoundManager.getInstance().setMusicOn(false);
                SoundManager.getInstance().setSeOn(false);
                break;
            case 3:
                quit = true;
                break;
            default:
                break;
        }

        return quit;
    }

    public final void paintFrame(Graphics g) {
        Screen.render(g);
    }

    public final void updateState() {
        switch (getSceneId()) {
            case flg_title: {
                // The title scene runs this load once and then leaves through setState(flg_menu)
                // and exitScene.
                this.uiText = ImageLoader.readTable("/UIText.bin");
                // The store names and the counts are parallel arrays, giving counts of 4, 1 and 1.
                openStores(new String[] { "Shinobi13", "Setting13", "Rank13" }, new int[] { 4, 1, 1 });
                this.titleScene = new ShinobiMenuState(this);

                this.menu = new SpriteSheetLoader();
                this.menu.load("/MenuUI/menu.dat", new int[]{ 3 });
                // Group 3 is the one paintHud draws.
                this.menu.loadGroupParts(3, null);

                setState(flg_menu);
                exitScene();
                break;
            }
            case flg_menu: {
                this.titleScene.update();
                break;
            }
            case flg_play: {
                int result = this.player.tick();
                // Any non-negative tick result opens the save prompt, -4 returns to the menu, and
                // -5 starts the ending. Other negative values keep play going.
                if( result >= 0 ){
                    setState(flg_menu);
                    this.titleScene.enterSavePrompt(false);
                }
                else
                if( result == -4 ) {
                    setState(flg_menu);
                    exitScene();
                }
                else
                if( result == -5 ) {
                    setState(flg_menu);
                    this.titleScene.beginEnding();
                }
                // 0x40000 is the same key that handleKeys maps to 64. It opens the pause menu only
                // while the canvas is in state 2 or 4.
                if ( (ImageLoader.keyState & 0x40000) != 0 ){
                    if( player.state == 2 || player.state == 4 ) {
                        setState(flg_menu);
                        this.titleScene.enterPauseMenu();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    public final void paintState(Graphics g) {
        switch (getSceneId()) {
            case flg_menu: {
                this.titleScene.render(g);
                break;
            }
            case flg_play: {
                // A gray fill is drawn under the canvas every frame, before the canvas renders.
                SceneHost.fillBackground(g, 0x808080);
                this.player.render(g);
                break;
            }
            default:
                break;
        }
    }

    public final void onStateExit() {
        switch (getSceneId()) {
            case flg_menu:
                setSoftKeys(null, null);
                break;
            case flg_play:
                setSoftKeys(null, null);
                break;
            default:
                break;
        }
    }

    /**
     * Returns false until progress reaches 110, and true once the scene's setup below has run; the
     * default case always returns false. Starting from 0, the eleventh call reaches 110.
     */
    public final boolean updateTransition() {
        boolean finished = false;
        switch (getSceneId()) {
            case flg_menu: {
                this.progress = Math.min(this.progress + 10, 110);
                if (this.progress < 110) {
                    // During the fade the menu receives the current progress value.
                    this.titleScene.handleCommand(this.progress);
                    return finished;
                }

                // Reset the menu state once the fade is complete.
                this.titleScene.state = 0;
                this.titleScene.stageActive = false;
                this.titleScene.cursors[0] = 0;
                this.titleScene.scrollOffset = 64;
                this.titleScene.offsets[1][0] = 0;
                this.titleScene.offsets[0][0] = 0;
                // saveFlags[1] stores 0 when music is on and 1 when it is off. The volume is
                // saveFlags[2]*30+30, so a setting of 2 gives 90.
                this.titleScene.saveFlags[1] = (byte) (SoundManager.getInstance().getMusicOn() ? 0 : 1);
                SoundManager.setVolume(this.titleScene.saveFlags[2] * 30 + 30);
                SoundManager.getInstance().stopBgm();
                this.titleScene.startMenu();
                break;
            }
            case flg_play: {
                this.progress = Math.min(this.progress + 10, 110);

                if (this.progress < 110) {
                    return finished;
                }
                // The first play creates the canvas with the chosen stats. Later plays reuse it,
                // applying the new stats and refreshing the scene.
                if (this.player == null) {
                    this.player = new ShinobiCanvas(this, this.titleScene.playerStats);
                } else {
                    this.player.applyParams(this.titleScene.playerStats);
                    this.player.updateScene();
                }
                break;
            }
            default:
                return finished;
        }
        finished = true;
        return finished;
    }

    public final void paintHud(Graphics g) {
        int tw = 0;

        // Frame 0 is drawn first. Frame 1 is clipped to progress percent of the bounds width, and
        // frame 2 is drawn on top. Multiplying before dividing keeps precision: progress 50 and
        // width 200 give 100 px. At progress 110 the clip runs 10% past the width.
        this.menu.drawFrame(g, 0, 0, null, 3, 0, 0, 0, 0);
        short[] bounds = this.menu.getBounds(3, 0, 0, 0);
        tw = bounds[2];
        g.setClip(bounds[0], bounds[1], this.progress * tw/100, bounds[3]);
        this.menu.drawFrame(g, 0, 0, null, 3, 1, 0, 0, 0);
        g.setClip(0, 0, 240, 320);
        this.menu.drawFrame(g, 0, 0, null, 3, 2, 0, 0, 0);
    }

    /**
     * During play in canvas state 2, a timer event opens the pause menu. In the pause scene it
     * returns to the menu.
     */
    public final void onTimer() {
        switch (this.getSceneId()) {
            case flg_play:
                if (this.player.state == 2)
                {
                    this.setState(flg_menu);
                    this.titleScene.enterPauseMenu();
                    return;
                }
        		break;
            case flg_pause:
                this.setState(flg_menu);
                break;
            default:
                break;
        }
    }

    public final void paintPaused(Graphics g) {
        this.paintState(g);
    }

    /**
     * Entering play frees menu sprite groups 0 to 2 and resets the scene. BGM resumes only if a
     * canvas already exists and is in state 2.
     */
    public final void setState(int st) {
        this.sceneId = st;
        SoundManager.getInstance().stopBgm();

        if (st == flg_play) {
            this.titleScene.uiSprites.releaseGroup(0);
            this.titleScene.uiSprites.releaseGroup(1);
            this.titleScene.uiSprites.releaseGroup(2);

            resetScene();
            if (this.player == null) return;

            switch (this.player.state) {
                case 2:
                    SoundManager.getInstance().resumeBgm();
                    break;
                default:
                    break;
            }
        } else if (st == flg_menu) {
            setSoftKeys(null, null);
        } else if (st == flg_pause) {
            resetScene();
        }
    }

    /**
     * After a resume, BGM restarts in menu state 18. It also restarts in states 1 to 15, except 9
     * and 12, while no stage is active.
     */
    public final void onResume() {
        System.out.println("setrusume");

        if (this.titleScene == null) return;

        if (this.titleScene.state == 18) {
            SoundManager.getInstance().resumeBgm();
        } else if (this.titleScene.state >= 1 && this.titleScene.state <= 15) {
            if (this.titleScene.state != 9
                    && this.titleScene.state != 12
                    && !this.titleScene.stageActive) {
                SoundManager.getInstance().resumeBgm();
            }
        }
    }
}
