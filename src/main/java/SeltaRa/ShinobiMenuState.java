/*
 * Runs the title, main menu, save-slot, settings, text-page, high-score and name-entry screens as
 * one state machine. Each frame, update reads held-key masks and changes state, subState and the
 * shared cursors, while render draws the screen that state selects from the two Panels and the one
 * sprite sheet. handleCommand must run command 50 before update or render, since both dereference
 * panels and uiSprites. Command 60 loads the stored flags, score tables and save slots. The enter*
 * helpers set state, restart the panel animations and reset cursors together, so screen changes go
 * through them. Run progress moves between host.player, playerStats and the three slots through
 * captureState, saveRecords and the load branch of state 2.
 */
package SeltaRa;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Graphics;
import unnamed.ImageLoader;
import unnamed.LayerStore;
import unnamed.SoundManager;

public final class ShinobiMenuState {
    private GameContext host;
    /**
     * Screen id shared by update and render. The values handled are 0 to 10, 12 and 16 to 19. Any
     * other value draws nothing and reads no keys, though update still counts the frame.
     */
    public int state;

    /**
     * Integer ids of the main-menu rows, rebuilt by enterMainMenu. Each id is both the value the
     * confirm branch in state 1 dispatches on and the frame drawn from sprite group 2 for that
     * row.
     */
    private LayerStore itemList = new LayerStore();
    /**
     * Five cursor slots reused by many screens. Index 0 is the main list and pause menu. Index 1
     * is the yes/no row, the settings row and the name slot. Index 2 is the save slot, music
     * toggle and grid row. Index 3 is volume, start option and grid column. Index 4 is copied into
     * playerStats[10] when a stage starts from state 10.
     */
    int[] cursors = new int[5];
    /**
     * Phase within a screen. Several screens use 0 to wait for panel 0 to finish opening and 1 to
     * take input, so setting state without restarting panel 0 can leave input waiting on isDone.
     */
    public int subState;
    /**
     * Incremented once per update; render uses its low bit to blink the active name-entry
     * underline.
     */
    private int frameCount;
    SpriteSheetLoader uiSprites;
    /**
     * panels[1] is drawn first as the backdrop, and most screens place panels[0] at a rect taken
     * from panels[1]'s layout group 1.
     */
    Panel[] panels;
    /**
     * Three two-int arrays passed to drawAnimation. Index 0 serves the selection cursor, and 1 and
     * 2 serve the earlier/later arrows. clearOffsets zeroes them when a screen opens.
     */
    int[][] offsets;
    /**
     * Persisted whole to storage slot 1. Index 0 caps how far the state-10 option cursor may go
     * and is raised by beginEnding. Index 1 is 0 while music and effects are on. Index 2 is the
     * volume level 0 to 2, applied as 30 + level * 30. The defaults give no extra options, sound
     * on and level 1, so volume 60.
     */
    byte[] saveFlags =
            new byte[]{0, 0, 1};

    /**
     * Ints parsed per save slot. This matches playerStats' 20 entries, so a loaded slot can be
     * copied whole into playerStats in state 2.
     */
    private int recordSize = 20;
    /**
     * Three save slots, where null means empty. formatInts writes an empty slot as an empty
     * string, and readInts turns that back into null. Render reads fields 9 and 11 to 19, with 15
     * to 19 holding the save time.
     */
    private int[][] records =
            new int[3][];
    /**
     * Working copy of the current run. enterSavePrompt replaces the array with
     * host.player.captureState() and then writes indexes 15 to 19, so that array needs at least 20
     * entries.
     */
    int[] playerStats =
            new int[20];

    /**
     * Slot picked in state 2. saveRecords writes into it, and states 16 and 17 reopen the slot
     * list on it.
     */
    private int selectedRecord;
    /**
     * Ints parsed per score-table row by loadTables.
     */
    private int statCount = 4;
    /**
     * Two tables of five rows. Each row holds three name-glyph codes, then a score in index 3.
     * tables[0] is the list drawn in state 3 and is read from highest to lowest by the insertion
     * in state 9. tables[1] is only saved and loaded alongside it.
     */
    private int[][][] tables =
            new int[][][]{
                    {{0, 0, 0, 6000}, {0, 0, 0, 5500}, {0, 0, 0, 5000},
                            {0, 0, 0, 4500}, {0, 0, 0, 4000}},
                    {{0, 0, 0, 60}, {0, 0, 0, 55}, {0, 0, 0, 50},
                            {0, 0, 0, 45}, {0, 0, 0, 1}}};

    /**
     * Indexed by slot field 11 when a slot shows frame 38, so that field must stay within 0 to 18.
     * Only column 0 is read; it picks the glyph cell of frame (2, 3).
     */
    private byte[][] shapeTable =
            {{1, 1}, {1, 2}, {2, 3}, {2, 1},
                    {2, 2}, {2, 3}, {2, 4}, {3, 1},
                    {3, 2}, {3, 3}, {4, 4}, {4, 1},
                    {4, 2}, {5, 3}, {6, 4}, {7, 1},
                    {5, 2}, {8, 3}, {9, 4}};

    /**
     * Grows by 5 per title frame once panel 1 is open. Only its remainder modulo 128 is drawn, so
     * the tiled strip repeats every 128 pixels.
     */
    int scrollOffset = 0;
    /**
     * Index of the first visible main-menu row. With five rows shown, update keeps cursors[0]
     * between scrollTop and scrollTop + 4.
     */
    private int scrollTop = 0;
    /**
     * Created by beginEnding and released and nulled when state 18 completes; only state 18
     * touches it.
     */
    private TransitionEffect transition;
    /**
     * Passed with two uiText blocks to TransitionEffect.init in beginEnding.
     */
    private int[] menuYOffsets =
            {4, 7, 10, 13, 16, 19, 22, 25, 28};
    /**
     * Image resource paths handed to the transition through setLabels.
     */
    private String[] labels =
            {"/MenuUI/soc_Q.png",
                    "/GameUI/icon.png",
                    "/MenuUI/1_0.png"};
    /**
     * Set by enterResults. When the score table is left, true returns to the main menu and false
     * calls host.showScene.
     */
    private boolean returnToMenu;
    /**
     * Zero-based page shown in states 5 and 6. pageCount is recomputed from the text length each
     * time one of those screens finishes opening.
     */
    private int pageIndex = 0;
    private int pageCount = 5;
    /**
     * Set by enterSavePrompt. When true, saveRecords resets run fields and finishStage goes to
     * score entry instead of resuming play.
     */
    private boolean gameCleared;
    /**
     * Row under construction during name entry: three glyph codes, then the score. Committing can
     * swap this array into tables[0] and leave the displaced row here.
     */
    private int[] pendingRecord = new int[4];
    /**
     * Set once play starts or the pause menu opens. It makes slot picking save rather than load,
     * makes back in the slot list return to the save prompt, and keeps settings from starting or
     * stopping the menu music.
     */
    public boolean stageActive;

    public ShinobiMenuState(GameContext host) {
        this.host = host;
    }

    /**
     * Command 50 builds the sprite sheet and panels, 60 loads stored data and 10 releases sheet
     * and panels. Every path returns true, including unknown ids and a slot load that fails or
     * finds nothing.
     */
    public final boolean handleCommand(int commandId) {
        switch (commandId) {
            case 50: {
                // Sprite groups 0, 1 and 2 are all loaded with their parts because render draws
                // from each of them.
                this.uiSprites = new SpriteSheetLoader();
                uiSprites.load("/MenuUI/menu.dat", new int[]{0, 1, 2});
                uiSprites.loadGroupParts(0, null);
                uiSprites.loadGroupParts(1, null);
                uiSprites.loadGroupParts(2, null);

                this.panels = new Panel[3];
                this.offsets = new int[3][2];

                // Each panel keeps its own index in fields[0] and starts in phase 0.
                for (int i = 0; i < (panels).length; i++) {
                    panels[i] = new Panel(uiSprites);
                    (panels[i]).fields[0] = (short) i;
                    (panels[i]).setState(0);
                }
                return true;
            }
            case 60: {
                byte[] flagData;

                try {
                    // With no stored flags the defaults stay. A stored array replaces the field,
                    // and later code indexes it up to 2, so it must hold at least three bytes.
                    if ((flagData = host.readData(1, 0)) != null) {
                        this.saveFlags = flagData;
                    }
                } catch (Exception flagException) {
                    flagException.printStackTrace();
                }

                // Score tables load before the slots, so an exception while reading the slot data
                // still leaves the tables loaded.
                loadTables();

                byte[] recordData;

                try {
                    // Slot data is three UTF strings in slot order, as saveRecords writes them. An
                    // empty string gives a null, empty slot.
                    if ((recordData = host.readData(0, 0)) != null) {
                        ByteArrayInputStream inputStream = new ByteArrayInputStream(recordData);
                        DataInputStream dataInput = new DataInputStream(inputStream);

                        for (int i = 0; i < records.length; i++)
                            this.records[i] = readInts(dataInput.readUTF(), recordSize);

                        dataInput.close();
                        return true;
                    }
                } catch (Exception recordException) {
                    recordException.printStackTrace();
                }
                break;
            }
            case 10: {
                // Drops the player, every sprite and every panel reference so the memory can be
                // reclaimed. Command 50 must run again before anything is drawn.
                host.player = null;
                if (uiSprites != null) {
                    uiSprites.releaseAll();
                }

                this.uiSprites = null;

                if (panels != null) {
                    for (int i = 0; i < (panels).length; i++) {
                        if (panels[i] != null) {
                            Panel panel;
                            (panel = panels[i]).fields = null;
                            panel.sheet = null;
                            System.gc();
                            panels[i] = null;
                        }
                    }
                }

                this.panels = null;
                System.gc();
                return true;
            }
        }

        return true;
    }

    /**
     * Handles one frame of input for the current screen from ImageLoader.keysHeld bit masks. Most
     * screens ignore keys until panel 0 isDone, so input waits for the opening animation. Within
     * one else-if chain only the first matching mask acts.
     */
    public final void update() {
        switch (state) {
            case 0: {
                switch (subState) {
                    case 0: {
                        Panel panel;
                        // The title intro runs in two steps. When panel 0 finishes phase 0 it is
                        // set to phase 1, and when that finishes panel 1 starts and subState 1
                        // opens input.
                        if ((panel = panels[0]).fields[1] == 0) {
                            if (panels[0].isDone()) {
                                panels[0].setState(1);
                            }
                            break;
                        } else {
                            Panel panel2;
                            if ((panel2 = panels[0]).fields[1] == 1) {
                                if (panels[0].isDone()) {
                                    panels[1].setState(1);
                                    subState = 1;
                                }
                                break;
                            }
                        }

                        break;
                    }
                    case 1: {
                        // The backdrop strip only starts scrolling after panel 1 has finished
                        // opening.
                        if (panels[1].isDone())
                            scrollOffset += 5;

                        // Confirm leaves the title for the main menu with the cursor reset and
                        // then starts the menu music. The 0x20000 mask instead flips saveFlags[1],
                        // applies it to music and effects alike and saves at once.
                        if ((ImageLoader.keysHeld & 0x10020) != 0) {
                            SoundManager.getInstance().playSe(1, false);
                            enterMainMenu(true);
                            SoundManager.getInstance().playBgm(10, true);
                            break;
                        } else {
                            if ((ImageLoader.keysHeld & 0x20000) != 0) {
                                // 1 - x swaps 0 and 1.
                                saveFlags[1] = (byte) (1 - saveFlags[1]);
                                SoundManager.getInstance().setMusicOn(saveFlags[1] == 0);
                                SoundManager.getInstance().setSeOn(saveFlags[1] == 0);
                                saveFlags();
                            }
                        }

                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (subState) {
                    case 0: {
                        Panel panel;
                        // Input opens only after panel 0 is in phase 2, the phase enterMainMenu
                        // sets, and has finished it.
                        if ((panel = panels[0]).fields[1] == 2 && panels[0].isDone()) {
                            subState = 1;
                        }
                        break;
                    }
                    case 1: {
                        // The decrementing mask clamps at 0 and plays the move sound only when the
                        // cursor really moved. scrollTop follows, so the cursor never leaves the
                        // top of the window.
                        if ((ImageLoader.keysHeld & 0x1004) != 0) {
                            cursors[0]--;
                            if (cursors[0] < 0)
                                cursors[0] = 0;
                            else
                                SoundManager.getInstance().playSe(3, false);

                            if (cursors[0] < scrollTop)
                                scrollTop = cursors[0];

                        } else if ((ImageLoader.keysHeld & 0x8100) != 0) {
                            cursors[0]++;

                            if (cursors[0] > itemList.size() - 1)
                                cursors[0] = itemList.size() - 1;
                            else
                                SoundManager.getInstance().playSe(3, false);

                            // Keeps the cursor on the last of five visible rows. With six items
                            // and the cursor stepping to 5, scrollTop becomes 5 - 5 + 1 = 1.
                            if (cursors[0] > scrollTop + 5 - 1)
                                scrollTop = cursors[0] - 5 + 1;

                        } else if ((ImageLoader.keysHeld & 0x30020) != 0) {
                            SoundManager.getInstance().playSe(4, false);

                            Integer itemId;
                            // Item 3 starts a fresh run or asks to continue, 5 shows the score
                            // table, 7 opens settings, 8 and 9 open the two text-page screens, and
                            // 10 asks whether to call host.exitScene.
                            if ((itemId = (Integer) itemList.elementAt(cursors[0])).intValue() == 3) {
                                // With every slot empty there is nothing to continue. The stats
                                // are cleared, with field 13 set to 4 as saveRecords does after a
                                // clear, and option choice opens directly.
                                boolean noSaves = true;

                                for (int i = 0; i < records.length; i++) {
                                    if (records[i] != null)
                                        noSaves = false;
                                }

                                if (noSaves) {
                                    for (int i = 0; i < playerStats.length; i++)
                                        playerStats[i] = 0;

                                    playerStats[13] = 4;
                                    beginLoadState();
                                } else {
                                    enterContinueChoice();
                                }
                            } else if (itemId.intValue() == 5) {
                                enterResults(true);
                            } else if (itemId.intValue() == 7) {
                                enterSettings();
                            } else if (itemId.intValue() == 8) {
                                state = 5;
                                subState = 0;
                                panels[1].setState(0);
                                panels[0].setState(9);
                                clearOffsets();
                                pageIndex = 0;
                            } else if (itemId.intValue() == 9) {
                                state = 6;
                                subState = 0;
                                panels[1].setState(0);
                                panels[0].setState(9);
                                pageIndex = 0;
                                clearOffsets();
                            } else if (itemId.intValue() == 10) {
                                state = 7;
                                panels[1].setState(0);
                                panels[0].setState(6);
                                // The quit prompt opens on row 1, so an immediate confirm returns
                                // to the menu rather than exiting.
                                cursors[1] = 1;
                            }
                        }

                        break;
                    }
                }
                break;
            }
            case 2: {
                // The slot list clamps cursors[2] to the three slots 0 to 2.
                if ((ImageLoader.keysHeld & 0x1004) != 0) {
                    cursors[2]--;
                    if (cursors[2] < 0) {
                        cursors[2] = 0;
                    } else {
                        SoundManager.getInstance().playSe(3, false);
                    }

                } else if ((ImageLoader.keysHeld & 0x8100) != 0) {
                    cursors[2]++;
                    if (cursors[2] > 2) {
                        cursors[2] = 2;
                    } else {
                        SoundManager.getInstance().playSe(3, false);
                    }

                } else if ((ImageLoader.keysHeld & 0x30020) != 0) {
                    SoundManager.getInstance().playSe(4, false);

                    // An empty slot acts only during a stage, where it is saved to at once;
                    // outside a stage picking it does nothing. An occupied slot asks before
                    // overwriting during a stage (state 17). Outside a stage it is loaded, then
                    // either option choice opens when field 11 is 0 or play resumes directly.
                    if (records[cursors[2]] == null) {
                        selectedRecord = cursors[2];
                        if (stageActive) {
                            saveRecords();
                            finishStage();
                        }
                    } else {
                        selectedRecord = cursors[2];
                        if (stageActive) {
                            state = 17;
                            panels[1].setState(0);
                            panels[0].setState(6);
                            cursors[1] = 1;
                        } else {
                            // Copies playerStats.length ints, so the slot must be at least that
                            // long; slots built by readInts here have 20.
                            System.arraycopy(records[cursors[2]], 0, playerStats, 0, playerStats.length);

                            if (records[cursors[2]][11] == 0) {
                                beginLoadState();
                            } else {
                                stageActive = true;
                                host.setState(4098);
                                host.showScene();
                            }
                        }
                    }

                } else if ((ImageLoader.keysHeld & 0x40000) != 0) {
                    // Back reopens the save prompt during a stage, capturing host.player again;
                    // otherwise it reopens the continue prompt.
                    SoundManager.getInstance().playSe(12, false);
                    if (stageActive) {
                        enterSavePrompt(gameCleared);
                    } else {
                        enterContinueChoice();
                    }
                }
                break;
            }
            case 3: {
                switch (subState) {
                    case 0: {
                        Panel panel;
                        // The score table waits for phase 9, which enterResults sets, to finish
                        // before taking input.
                        if ((panel = panels[0]).fields[1] == 9 && panels[0].isDone()) {
                            subState = 1;
                        }
                        break;
                    }
                    case 1:
                        // Confirm, back and the other 0x70020 bits all leave the table.
                        if ((ImageLoader.keysHeld & 0x70020) != 0) {
                            SoundManager.getInstance().playSe(12, false);
                            if (returnToMenu) {
                                enterMainMenu(false);
                            } else {
                                host.showScene();
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 4: {
                if (panels[0].isDone()) {
                    if ((ImageLoader.keysHeld & 0x1004) != 0) {
                        cursors[1]--;
                        if (cursors[1] < 0) {
                            cursors[1] = 0;
                        } else {
                            SoundManager.getInstance().playSe(3, false);
                        }
                    } else if ((ImageLoader.keysHeld & 0x8100) != 0) {
                        cursors[1]++;
                        if (cursors[1] > 1) {
                            cursors[1] = 1;
                        } else {
                            SoundManager.getInstance().playSe(3, false);
                        }
                    } else if ((ImageLoader.keysHeld & 0x40000) != 0) {
                        SoundManager.getInstance().playSe(12, false);
                        // Back goes to the pause menu while a player exists, and to the main menu
                        // otherwise.
                        if (host.player != null) {
                            enterPauseMenu();
                        } else {
                            enterMainMenu(false);
                        }
                    } else if ((ImageLoader.keysHeld & 0x30020) != 0) {
                        SoundManager.getInstance().playSe(4, false);

                        // Confirm cycles the selected row: music flips between 0 and 1, and volume
                        // runs 0, 1, 2, 0. Both are copied into saveFlags and applied immediately,
                        // so level 2 gives volume 30 + 2 * 30 = 90.
                        if (cursors[1] == 0) {
                            cursors[2] = (cursors[2] + 1) % 2;
                        } else if (cursors[1] == 1) {
                            cursors[3] = (cursors[3] + 1) % 3;
                        }

                        saveFlags[1] = (byte) cursors[2];
                        saveFlags[2] = (byte) cursors[3];

                        SoundManager.getInstance().setMusicOn(saveFlags[1] == 0);
                        SoundManager.getInstance().setSeOn(saveFlags[1] == 0);
                        SoundManager.setVolume(30 + saveFlags[2] * 30);

                        // Outside a stage the menu music follows the toggle at once. During a
                        // stage the music setting is only stored.
                        if (!stageActive) {
                            if (saveFlags[1] == 0) {
                                SoundManager.getInstance().playBgm(10, true);
                            } else {
                                SoundManager.getInstance().stopBgm();
                            }
                        }

                        saveFlags();
                    }
                }

                break;
            }
            case 5: {
                switch (subState) {
                    case 0: {
                        Panel panel;
                        if ((panel = panels[0]).fields[1] == 9 && panels[0].isDone()) {
                            // pageCount is a ceiling division of the line count by lines per page,
                            // with both heights from panel cell group 4. For example, 23 lines at
                            // 10 per page give 22 / 10 + 1 = 3 pages, and zero lines still give
                            // one page.
                            short[][] layout = panels[0].cells(4, 0, 0);

                            pageCount = (host.uiText[2].length - 1) / (layout[0][3] / layout[1][3]) + 1;
                            subState = 1;
                        }
                        break;
                    }
                    case 1: {
                        // The page masks clamp pageIndex to 0 through pageCount - 1 without a
                        // sound; confirm or back returns to the menu.
                        if ((ImageLoader.keysHeld & 0x2010) != 0) {
                            pageIndex = Math.max(0, pageIndex - 1);
                        } else if ((ImageLoader.keysHeld & 0x4040) != 0) {
                            pageIndex = Math.min(pageCount - 1, pageIndex + 1);
                        } else if ((ImageLoader.keysHeld & 0x70020) != 0) {
                            SoundManager.getInstance().playSe(4, false);
                            enterMainMenu(false);
                        }
                        break;
                    }
                }
                break;
            }
            case 6: {
                switch (subState) {
                    case 0: {
                        Panel panel;
                        if ((panel = panels[0]).fields[1] == 9 && panels[0].isDone()) {
                            short[][] layout = panels[0].cells(4, 0, 0);
                            // Same ceiling division as state 5, counted over uiText[3].
                            pageCount = (host.uiText[3].length - 1) / (layout[0][3] / layout[1][3]) + 1;
                            subState = 1;
                        }
                        break;
                    }
                    case 1: {
                        if ((ImageLoader.keysHeld & 0x2010) != 0) {
                            pageIndex = Math.max(0, pageIndex - 1);
                        } else if ((ImageLoader.keysHeld & 0x4040) != 0) {
                            pageIndex = Math.min(pageCount - 1, pageIndex + 1);
                        } else if ((ImageLoader.keysHeld & 0x70020) != 0) {
                            SoundManager.getInstance().playSe(4, false);
                            enterMainMenu(false);
                        }
                        break;
                    }
                }
                break;
            }
            case 7: {
                if (panels[0].isDone()) {
                    if ((ImageLoader.keysHeld & 0x1004) != 0) {
                        cursors[1]--;
                        if (cursors[1] < 0) {
                            cursors[1] = 0;
                        } else {
                            SoundManager.getInstance().playSe(3, false);
                        }
                    } else if ((ImageLoader.keysHeld & 0x8100) != 0) {
                        cursors[1]++;
                        if (cursors[1] > 1) {
                            cursors[1] = 1;
                        } else {
                            SoundManager.getInstance().playSe(3, false);
                        }
                    } else if ((ImageLoader.keysHeld & 0x30020) != 0) {
                        SoundManager.getInstance().playSe(4, false);
                        if (cursors[1] == 0) {
                            // Row 0 persists the flags before host.exitScene so the last settings
                            // are kept; row 1 and back return to the menu.
                            saveFlags();
                            host.exitScene();
                        } else if (cursors[1] == 1) {
                            enterMainMenu(false);
                        }
                    } else if ((ImageLoader.keysHeld & 0x40000) != 0) {
                        SoundManager.getInstance().playSe(12, false);
                        enterMainMenu(false);
                    }
                }
                break;
            }
            case 8: {
                // Pause menu has three rows: 0 returns to play through host.setState(4098), 1
                // opens settings and 2 asks before leaving the stage (state 12). Back behaves like
                // row 0.
                if (panels[0].isDone()) {
                    if ((ImageLoader.keysHeld & 0x1004) != 0) {
                        cursors[0]--;
                        if (cursors[0] < 0) {
                            cursors[0] = 0;
                        } else {
                            SoundManager.getInstance().playSe(3, false);
                        }
                    } else if ((ImageLoader.keysHeld & 0x8100) != 0) {
                        cursors[0]++;
                        if (cursors[0] > 2) {
                            cursors[0] = 2;
                        } else {
                            SoundManager.getInstance().playSe(3, false);
                        }
                    } else if ((ImageLoader.keysHeld & 0x30020) != 0) {
                        SoundManager.getInstance().playSe(4, false);
                        if (cursors[0] == 0) {
                            host.setState(4098);
                        } else if (cursors[0] == 1) {
                            enterSettings();
                        } else if (cursors[0] == 2) {
                            state = 12;
                            panels[1].setState(0);
                            panels[0].setState(6);
                            cursors[1] = 1;
                        }
                    } else if ((ImageLoader.keysHeld & 0x40000) != 0) {
                        SoundManager.getInstance().playSe(12, false);
                        host.setState(4098);
                    }
                }
                break;
            }
            case 9: {
                switch (subState) {
                    case 0: {
                        Panel panel;
                        if ((panel = panels[0]).fields[1] == 9 && panels[0].isDone()) {
                            subState = 1;
                        }
                        break;
                    }
                    case 1: {
                        // Row keys wrap the grid row through 0 to 4. Column keys wrap the column
                        // through 0 to 9 and carry into the row, so stepping back from row 2,
                        // column 0 lands on row 1, column 9, and from row 0, column 0 on row 4,
                        // column 9.
                        if ((ImageLoader.keysHeld & 0x1004) != 0) {
                            SoundManager.getInstance().playSe(3, false);
                            if (--cursors[2] < 0) {
                                cursors[2] = 4;
                            }
                        } else if ((ImageLoader.keysHeld & 0x8100) != 0) {
                            SoundManager.getInstance().playSe(3, false);
                            if (++cursors[2] > 4) {
                                cursors[2] = 0;
                            }
                        } else if ((ImageLoader.keysHeld & 0x2010) != 0) {
                            SoundManager.getInstance().playSe(3, false);
                            if (--cursors[3] < 0) {
                                cursors[3] = 9;
                                if (--cursors[2] < 0) {
                                    cursors[2] = 4;
                                }
                            }
                        } else if ((ImageLoader.keysHeld & 0x4040) != 0) {
                            SoundManager.getInstance().playSe(3, false);
                            if (++cursors[3] > 9) {
                                cursors[3] = 0;
                                if (++cursors[2] > 4) {
                                    cursors[2] = 0;
                                }
                            }
                        }
                        // Confirm and back are separate ifs after the movement chain, so one
                        // update can both move and select. The selected code is 10 * row + column:
                        // 48 erases, 49 commits and any other code is written into the current
                        // name slot.
                        if ((ImageLoader.keysHeld & 0x30020) != 0) {
                            SoundManager.getInstance().playSe(4, false);
                            if (10 * cursors[2] + cursors[3] == 48) {
                                // Erase steps back one slot when the current slot already holds 36
                                // and then writes 36 there, so repeated erases clear from the end
                                // backwards. The slot index never goes below 0.
                                if (pendingRecord[cursors[1]] == 36) {
                                    cursors[1]--;
                                }
                                if (cursors[1] <= 0) {
                                    cursors[1] = 0;
                                }
                                pendingRecord[cursors[1]] = 36;
                            } else if (10 * cursors[2] + cursors[3] == 49) {
                                // Commit inserts by swapping down the list. With scores 6000,
                                // 5500, 5000, 4500, 4000 and 5200 pending, the pending row swaps
                                // in at i = 2. The displaced 5000 row then beats 4500 at i = 3,
                                // that row beats 4000 at i = 4, and the 4000 row drops out. A
                                // score equal to an entry lands below it.
                                for (int i = 0; i < tables[0].length; i++) {
                                    if (pendingRecord[3] > tables[0][i][3]) {
                                        int[] temp = tables[0][i];
                                        tables[0][i] = pendingRecord;
                                        pendingRecord = temp;
                                    }
                                }

                                saveTables();
                                enterResults(false);
                            } else {
                                // After the third glyph the slot index stays at 2 and the grid
                                // cursor jumps to row 4, column 9, which is code 49, so the next
                                // confirm commits.
                                pendingRecord[cursors[1]] = 10 * cursors[2] + cursors[3];
                                if (++cursors[1] > 2) {
                                    cursors[1] = 2;
                                    cursors[2] = 4;
                                    cursors[3] = 9;
                                }
                            }
                        }
                        // Back leaves without inserting, and enterResults reloads the stored
                        // table.
                        if ((ImageLoader.keysHeld & 0x40000) != 0) {
                            SoundManager.getInstance().playSe(12, false);
                            enterResults(false);
                        }
                        break;
                    }
                }
                break;
            }
            case 10: {
                if (panels[0].isDone()) {
                    if ((ImageLoader.keysHeld & 0x1004) != 0) {
                        cursors[3]--;
                        if (cursors[3] < 0) {
                            cursors[3] = 0;
                        } else {
                            SoundManager.getInstance().playSe(3, false);
                        }
                    } else if ((ImageLoader.keysHeld & 0x8100) != 0) {
                        cursors[3]++;
                        // Options run from 0 to min(saveFlags[0], 2), so only the first is
                        // reachable until beginEnding raises saveFlags[0].
                        if (cursors[3] > Math.min(saveFlags[0], 2)) {
                            cursors[3] = Math.min(saveFlags[0], 2);
                        } else {
                            SoundManager.getInstance().playSe(3, false);
                        }
                    } else if ((ImageLoader.keysHeld & 0x30020) != 0) {
                        SoundManager.getInstance().playSe(4, false);
                        // Confirm stores the chosen option in field 12 and cursors[4] in field 10,
                        // marks the stage active and starts play.
                        playerStats[12] = cursors[3];
                        playerStats[10] = cursors[4];
                        stageActive = true;
                        host.setState(4098);
                        host.showScene();
                    } else if ((ImageLoader.keysHeld & 0x40000) != 0) {
                        SoundManager.getInstance().playSe(12, false);
                        // With no saves, back goes to the menu. Otherwise cursors[1] still holds
                        // the answer given in the continue prompt: 1 leads back to that prompt and
                        // 0 to the slot list on the slot just chosen.
                        boolean noSaves = true;
                        for (int i = 0; i < records.length; i++) {
                            if (records[i] != null)
                                noSaves = false;
                        }
                        if (noSaves) {
                            enterMainMenu(false);
                        } else if (cursors[1] == 1) {
                            enterContinueChoice();
                        } else if (cursors[1] == 0) {
                            selectSlot(cursors[2]);
                        }
                    }
                }
                break;
            }
            case 12: {
                if (panels[0].isDone())
                    if ((ImageLoader.keysHeld & 0x1004) != 0) {
                        cursors[1]--;
                        if (cursors[1] < 0)
                            cursors[1] = 0;
                        else
                            SoundManager.getInstance().playSe(3, false);

                    } else if ((ImageLoader.keysHeld & 0x8100) != 0) {
                        cursors[1]++;
                        if (cursors[1] > 1)
                            cursors[1] = 1;
                        else
                            SoundManager.getInstance().playSe(3, false);

                    } else if ((ImageLoader.keysHeld & 0x30020) != 0) {
                        SoundManager.getInstance().playSe(4, false);
                        // Row 0 drops host.player and calls host.showScene. Row 1 and back return
                        // to the pause menu.
                        if (cursors[1] == 0) {
                            host.player = null;
                            host.showScene();
                        } else if (cursors[1] == 1) {
                            enterPauseMenu();
                        }
                    } else if ((ImageLoader.keysHeld & 0x40000) != 0) {
                        SoundManager.getInstance().playSe(12, false);
                        enterPauseMenu();
                    }
                break;
            }
            case 16: {
                if (panels[0].isDone()) {
                    if ((ImageLoader.keysHeld & 0x1004) != 0) {
                        cursors[1]--;
                        if (cursors[1] < 0) {
                            cursors[1] = 0;
                        } else {
                            SoundManager.getInstance().playSe(3, false);
                        }
                    } else if ((ImageLoader.keysHeld & 0x8100) != 0) {
                        cursors[1]++;
                        if (cursors[1] > 1) {
                            cursors[1] = 1;
                        } else {
                            SoundManager.getInstance().playSe(3, false);
                        }
                    } else if ((ImageLoader.keysHeld & 0x30020) != 0) {
                        SoundManager.getInstance().playSe(4, false);
                        // Row 0 opens the slot list on the last chosen slot. Row 1 and back skip
                        // saving: after a clear they call host.showScene, otherwise they resume
                        // the stage.
                        if (cursors[1] == 0) {
                            selectSlot(selectedRecord);
                        } else if (cursors[1] == 1) {
                            if (gameCleared) {
                                host.showScene();
                            } else {
                                stageActive = true;
                                host.setState(4098);
                                host.showScene();
                            }
                        }
                    } else if ((ImageLoader.keysHeld & 0x40000) != 0) {
                        SoundManager.getInstance().playSe(12, false);
                        if (gameCleared) {
                            host.showScene();
                        } else {
                            stageActive = true;
                            host.setState(4098);
                            host.showScene();
                        }
                    }
                }
                break;
            }
            case 17: {
                if (panels[0].isDone()) {
                    if ((ImageLoader.keysHeld & 0x1004) != 0) {
                        cursors[1]--;
                        if (cursors[1] < 0) {
                            cursors[1] = 0;
                        } else {
                            SoundManager.getInstance().playSe(3, false);
                        }
                    } else if ((ImageLoader.keysHeld & 0x8100) != 0) {
                        cursors[1]++;
                        if (cursors[1] > 1) {
                            cursors[1] = 1;
                        } else {
                            SoundManager.getInstance().playSe(3, false);
                        }
                    } else if ((ImageLoader.keysHeld & 0x30020) != 0) {
                        SoundManager.getInstance().playSe(4, false);
                        // Row 0 overwrites selectedRecord and finishes the stage. Row 1 and back
                        // return to the slot list on the same slot.
                        if (cursors[1] == 0) {
                            saveRecords();
                            finishStage();
                        } else if (cursors[1] == 1) {
                            selectSlot(selectedRecord);
                        }
                    } else if ((ImageLoader.keysHeld & 0x40000) != 0) {
                        SoundManager.getInstance().playSe(12, false);
                        selectSlot(selectedRecord);
                    }
                }
                break;
            }
            case 18: {
                // This state reads ImageLoader.keyState instead of keysHeld. Once the transition
                // reports completion, the music stops, the save prompt opens as a cleared game,
                // and the effect is released.
                if (transition.update((ImageLoader.keyState & 0x8100) != 0)) {
                    SoundManager.getInstance().stopBgm();
                    enterSavePrompt(true);
                    transition.release();
                    this.transition = null;
                }
                break;
            }
            case 19: {
                if (panels[0].isDone()) {
                    if ((ImageLoader.keysHeld & 0x1004) != 0) {
                        cursors[1]--;
                        if (cursors[1] < 0) {
                            cursors[1] = 0;
                        } else {
                            SoundManager.getInstance().playSe(3, false);
                        }
                    } else if ((ImageLoader.keysHeld & 0x8100) != 0) {
                        cursors[1]++;
                        if (cursors[1] > 1) {
                            cursors[1] = 1;
                        } else {
                            SoundManager.getInstance().playSe(3, false);
                        }
                    } else if ((ImageLoader.keysHeld & 0x30020) != 0) {
                        SoundManager.getInstance().playSe(4, false);
                        // Row 1 clears the run the same way as having no saves and opens option
                        // choice. Row 0 opens the slot list on slot 0.
                        if (cursors[1] == 1) {
                            for (int j = 0; j < playerStats.length; j++)
                                playerStats[j] = 0;

                            playerStats[13] = 4;
                            beginLoadState();
                        } else if (cursors[1] == 0) {
                            selectSlot(0);
                        }
                    } else if ((ImageLoader.keysHeld & 0x40000) != 0) {
                        SoundManager.getInstance().playSe(12, false);
                        enterMainMenu(false);
                    }
                }
                break;
            }
        }
        // Counted after the state handling, once per update whatever the state.
        frameCount++;
    }

    /**
     * Draws the screen for state. Digits and glyphs are single cells of a sprite strip, shown by
     * clipping to the cell and shifting the strip left or up by index times cell size; the clip
     * goes back to the full 240x320 screen afterwards.
     */
    public final void render(Graphics g) {
        switch (state) {
            case 0:
                switch (subState) {
                    case 0:
                        panels[1].drawAt(g);

                        if ((panels[0]).fields[1] == 0) {
                            short[] rect = (panels[1]).layoutRect(0, 0, 0, 0);
                            panels[0].drawAt(g, rect[0], rect[1]);
                            break;
                        }
                        Panel panel;
                        if ((panel = panels[0]).fields[1] == 1) {
                            short[] rect = (panels[1]).layoutRect(0, 1, 0, 0);
                            panels[0].drawAt(g, rect[0], rect[1]);
                            Panel panel2;
                            // In phase 1, panel 0 with fields[2] equal to 2 and an odd fields[4]
                            // fills the whole 240x320 screen white, so the flash follows
                            // fields[4]'s parity.
                            if ((panel = panels[0]).fields[2] == 2 && (panel2 = panels[0]).fields[4] % 2 == 1) {
                                g.setColor(255, 255, 255);
                                g.fillRect(0, 0, 240, 320);
                            }
                        }

                        break;
                    case 1:
                        panels[1].drawAt(g);
                        short[][] parts = panels[1].layout(0, 0, 0);
                        // Four 128-pixel tiles placed at j * 128 - scrollOffset % 128 cover the
                        // 240-pixel width while sliding left. With scrollOffset 135 they sit at
                        // -7, 121, 249 and 377.
                        for (int j = 0; j < 4; j++)
                            uiSprites.drawFrame(g, (j << 7) - scrollOffset % 128, parts[0][1], null, 0, 17, 0, 0, 0);


                        // The sound icon uses frame 7 while music is on and frame 8 while it is
                        // off.
                        if (SoundManager.getInstance().getMusicOn()) {
                            uiSprites.drawFrame(g, parts[1][0], parts[1][1], null, 1, 7, 0, 0, 0);
                        } else {
                            uiSprites.drawFrame(g, parts[1][0], parts[1][1], null, 1, 8, 0, 0, 0);
                        }
                        break;
                }
                break;
            case 1:
                switch (subState) {
                    case 0: {
                        (panels[1]).drawAt(g);
                        short[] rect = (panels[1]).layoutRect(1, 0, 0, 0);
                        (panels[0]).drawAt(g, rect[0], rect[1]);

                        uiSprites.drawFrame(g, 0, 0, null, 1, 3, 0, 0, 0);
                        break;
                    }
                    case 1: {
                        (panels[1]).drawAt(g);
                        short[] rect = (panels[1]).layoutRect(1, 0, 0, 0);
                        (panels[0]).drawAt(g, rect[0], rect[1]);

                        uiSprites.drawFrame(g, 0, 0, null, 1, 3, 0, 0, 0);

                        // The cursor sits 30 pixels per row below the first visible row. Five item
                        // frames are read from scrollTop on, so itemList needs at least scrollTop
                        // + 5 entries.
                        short[][] parts = (panels[0]).layout(0, rect[0], rect[1]);
                        uiSprites.drawAnimation(
                                g, parts[0][0], parts[0][1] + (cursors[0] - scrollTop) * 30,
                                null, 0, 3, offsets[0], 0, true);

                        for (int j = 0; j < 5; j++) {
                            Integer itemId = (Integer) itemList.elementAt(j + scrollTop);
                            uiSprites.drawFrame(g, parts[1][0], parts[1][1] + j * 30, null, 2, itemId.intValue(), 0, 0, 0);
                        }

                        // Each arrow appears only when rows are hidden on that side of the
                        // five-row window.
                        if (scrollTop > 0) {
                            uiSprites.drawAnimation(g, parts[2][0], parts[2][1], null, 0, 5, offsets[1], 0, true);
                        }

                        if (scrollTop < itemList.size() - 5) {
                            uiSprites.drawAnimation(g, parts[3][0], parts[3][1], null, 0, 4, offsets[2], 0, true);
                        }
                        break;
                    }
                }
                break;
            case 2: {
                panels[1].drawAt(g);
                short[][] origins = (panels[1]).layout(2, 0, 0);
                short[] rect;

                int i;

                // Every origin in panels[1] layout group 2 gets a slot frame, and the cursor is
                // placed relative to the origin of cursors[2].
                for (i = 0; i < origins.length; i++) {
                    uiSprites.drawFrame(g, origins[i][0], origins[i][1], null, 0, 26, 0, 0, 0);
                }

                rect = (panels[0]).layoutRect(0, 0, origins[cursors[2]][0], origins[cursors[2]][1]);
                uiSprites.drawAnimation(g, rect[0], rect[1], null, 0, 3, offsets[0], 0, true);

                for (i = 0; i < 3; i++) {
                    if (records[i] != null) {
                        short[] originalRect = (panels[0]).layoutRect(0, 2, origins[i][0], origins[i][1]);
                        short dx = originalRect[0];
                        short dy = originalRect[1];

                        int[] record = records[i];
                        int attackType = 2;
                        // Slots with field 11 equal to 0 use frame 37 and the rest use 38; only
                        // frame 38 draws the extra icon and shapeTable glyph below.
                        int frame = record[11] == 0 && state != 15 ? 37 : 38;

                        uiSprites.drawFrame(g, dx, dy, null, attackType, frame, 0, 0, 0);

                        short[][] attackBox = uiSprites.getAttackBoxes(attackType, frame, 0);
                        // Ten digit cells show fields 15 to 19 as two digits each. Even cells take
                        // the tens digit and odd cells the ones digit, so a minute value of 37
                        // shows 3 then 7, and the year shows its last two digits.
                        for (int frameIndex = 0; frameIndex < 10; frameIndex++) {
                            g.setClip(dx + attackBox[frameIndex][0], dy + attackBox[frameIndex][1], attackBox[frameIndex][2], attackBox[frameIndex][3]);
                            g.drawImage(uiSprites.getFrame(attackType, 3),
                                    dx + attackBox[frameIndex][0] -
                                            digitAt(record[15 + (frameIndex / 2)], 1 - (frameIndex % 2)) * attackBox[frameIndex][2],
                                    dy + attackBox[frameIndex][1], 0);
                        }

                        attackBox = uiSprites.getAttackBoxes(attackType, frame, 1);
                        g.setClip(dx + attackBox[0][0], dy + attackBox[0][1], attackBox[0][2], attackBox[0][3]);
                        // Field 13 is drawn as a single digit cell.
                        g.drawImage(uiSprites.getFrame(attackType, 3), dx + attackBox[0][0] - record[13] * attackBox[0][2], dy + attackBox[0][1], 0);
                        attackBox = uiSprites.getAttackBoxes(attackType, frame, 2);
                        // Field 14 is right-aligned: digit index k sits k cells left of the box.
                        // For example, 250 puts 0 in the box, 5 one cell left and 2 two cells
                        // left.
                        for (int frameIndex = countDigits(record[14]) - 1; frameIndex >= 0; frameIndex--) {
                            g.setClip(dx + attackBox[0][0] - frameIndex * attackBox[0][2], dy + attackBox[0][1], attackBox[0][2], attackBox[0][3]);
                            g.drawImage(uiSprites.getFrame(attackType, 3),
                                    dx + attackBox[0][0] - frameIndex * attackBox[0][2] - digitAt(record[14], frameIndex) * attackBox[0][2],
                                    dy + attackBox[0][1], 0);
                        }

                        if (frame == 38) {
                            g.setClip(0, 0, 240, 320);
                            attackBox = uiSprites.getHitboxes(attackType, frame, 0);
                            // Frame 38 adds sprite 56 + field 12 at the first hitbox and a glyph
                            // chosen by shapeTable for field 11.
                            uiSprites.drawFrame(g, dx + attackBox[0][0], dy + attackBox[0][1], null, attackType, 56 + record[12], 0, 0, 0);
                            attackBox = uiSprites.getAttackBoxes(attackType, frame, 3);

                            for (int frameIndex = 0; frameIndex < 1; frameIndex++) {
                                g.setClip(dx + attackBox[0][0], dy + attackBox[0][1], attackBox[0][2], attackBox[0][3]);
                                g.drawImage(uiSprites.getFrame(attackType, 3), dx + attackBox[0][0] - shapeTable[record[11]][0] * attackBox[0][2], dy + attackBox[0][1], 0);
                            }
                        }

                        g.setClip(0, 0, 240, 320);
                        originalRect = (panels[0]).cellRect(0, 0, origins[i][0], origins[i][1]);
                        g.setClip(originalRect[0], originalRect[1], originalRect[2], originalRect[3]);
                        // Frame (0, 6) is a vertical strip shifted up by (3 - field 9) cell
                        // heights. Field 9 equal to 3 shows the top cell, and 0 shows the fourth.
                        g.drawImage((uiSprites.getFrame(0, 6)), originalRect[0], originalRect[1] - originalRect[3] * (3 - records[i][9]), 0);
                        g.setClip(0, 0, 240, 320);
                    } else {
                        rect = (panels[0]).layoutRect(0, 1, origins[i][0], origins[i][1]);
                        uiSprites.drawFrame(g, rect[0], rect[1], null, 2, 15, 0, 0, 0);
                    }
                }

                uiSprites.drawFrame(g, 0, 0, null, 1, 2, 0, 0, 0);
                short[] footerRect = (panels[1]).layoutRect(3, 0, 0, 0);

                // The footer uses frame 60 when picking a slot to load and 62 when picking one to
                // save into during a stage.
                if (!stageActive)
                    uiSprites.drawFrame(g, footerRect[0], footerRect[1], null, 2, 60, 0, 0, 0);
                else
                    uiSprites.drawFrame(g, footerRect[0], footerRect[1], null, 2, 62, 0, 0, 0);

                break;
            }
            case 3:
                panels[1].drawAt(g, 0, 0);
                {
                    short[] rect = (panels[1]).layoutRect(1, 0, 0, 0);
                    (panels[0]).drawAt(g, rect[0], rect[1]);
                    uiSprites.drawFrame(g, 0, 0, null, 1, 2, 0, 0, 0);
                    switch (subState) {
                        default:
                            break;
                        case 1:
                            short[] itemRect = (panels[1]).layoutRect(1, 0, 0, 0);
                            short[][] entryRects = (panels[0]).layout(1, itemRect[0], itemRect[1]);

                            uiSprites.drawFrame(g, entryRects[1][0], entryRects[1][1], null, 2, 46, 0, 0, 0);
                            uiSprites.drawFrame(g, entryRects[2][0], entryRects[2][1], null, 2, 48, 0, 0, 0);
                            uiSprites.drawFrame(g, entryRects[0][0], entryRects[0][1], null, 2, 44, 0, 0, 0);
                            uiSprites.drawFrame(g, entryRects[3][0], entryRects[3][1], null, 2, 47, 0, 0, 0);

                            // Each table row draws rank frame 39 + row, then three glyph cells.
                            // Glyph code c is taken from column c % 10 and row c / 10 of the same
                            // sheet the name picker shows.
                            short[][] columnRects = (panels[0]).cells(1, itemRect[0], itemRect[1]);

                            int digitFrame;
                            int digitX;
                            int digitY;

                            for (int j = 0; j < 5; j++) {
                                uiSprites.drawFrame(g, columnRects[0][0], columnRects[0][1] + j * columnRects[0][3], null, 2, j + 39, 0, 0, 0);
                                for (digitFrame = 1; digitFrame < 4; digitFrame++) {
                                    g.setClip(columnRects[digitFrame][0],
                                            columnRects[digitFrame][1] + j * columnRects[0][3],
                                            columnRects[digitFrame][2], columnRects[digitFrame][3]);
                                    g.drawImage(uiSprites.getFrame(2, 4),
                                            columnRects[digitFrame][0] - tables[0][j][digitFrame - 1] % 10 * columnRects[digitFrame][2],
                                            columnRects[digitFrame][1] + j * columnRects[0][3] - tables[0][j][digitFrame - 1] / 10 * columnRects[digitFrame][3], 0);
                                }
                                g.setClip(0, 0, 240, 320);
                            }

                            for (int j = 0; j < 5; j++) {
                                // Scores are right-aligned like slot field 14. For 5500, four
                                // digits are drawn, with the leading 5 three cells left of the
                                // box.
                                for (digitFrame = countDigits(tables[0][j][3]) - 1; digitFrame >= 0; digitFrame--) {
                                    digitX = columnRects[4][0] - digitFrame * columnRects[4][2];
                                    digitY = columnRects[4][1] + j * columnRects[0][3];
                                    g.setClip(digitX, digitY, columnRects[4][2], columnRects[4][3]);
                                    g.drawImage(uiSprites.getFrame(2, 5),
                                            digitX - digitAt(tables[0][j][3], digitFrame) * columnRects[4][2],
                                            digitY, 0);
                                }
                            }

                            g.setClip(0, 0, 240, 320);
                            break;
                    }
                }
                break;
            case 4:
                (panels[1]).drawAt(g, 0, 0);
                {
                    short[] rect = (panels[1]).layoutRect(1, 0, 0, 0);
                    (panels[0]).drawAt(g, rect[0], rect[1]);

                    uiSprites.drawFrame(g, 0, 0, null, 1, 2, 0, 0, 0);

                    // Settings rows appear only once panel 0 is open. The music row shows frame 1
                    // + cursors[2] and the volume row frame 26 + cursors[3].
                    if ((panels[0]).isDone()) {
                        short[][] entryRects = (panels[0]).layout(1, rect[0], rect[1]);

                        uiSprites.drawFrame(g, entryRects[0][0], entryRects[0][1], null, 2, 7, 0, 0, 0);
                        uiSprites.drawAnimation(g, entryRects[1][0], entryRects[1][1] + cursors[1] * 30, null, 0, 3, offsets[0], 0, true);
                        uiSprites.drawFrame(g, entryRects[2][0], entryRects[2][1], null, 2, 0, 0, 0, 0);
                        uiSprites.drawFrame(g, entryRects[2][0], entryRects[2][1] + 30, null, 2, 25, 0, 0, 0);
                        uiSprites.drawFrame(g, entryRects[3][0], entryRects[3][1], null, 2, 1 + cursors[2], 0, 0, 0);
                        uiSprites.drawFrame(g, entryRects[3][0], entryRects[3][1] + 30, null, 2, 26 + cursors[3], 0, 0, 0);
                    }
                }
                break;
            case 5:
                panels[1].drawAt(g, 0, 0);
                {
                    short[] rect = (panels[1]).layoutRect(1, 0, 0, 0);
                    (panels[0]).drawAt(g, rect[0], rect[1]);
                    uiSprites.drawFrame(g, 0, 0, null, 1, 2, 0, 0, 0);
                    rect = (panels[1]).layoutRect(3, 0, 0, 0);
                    uiSprites.drawFrame(g, rect[0], rect[1], null, 2, 23, 0, 0, 0);
                }
                switch (subState) {
                    case 0:
                        break;
                    case 1: {
                        short[] menuRect = (panels[1]).layoutRect(1, 0, 0, 0);
                        short[][] entryRects = (panels[0]).layout(0, menuRect[0], menuRect[1]);

                        if (pageIndex > 0) {
                            uiSprites.drawAnimation(g, entryRects[0][0], entryRects[0][1], null, 0, 10, offsets[1], 0, true);
                        }
                        if (pageIndex < pageCount - 1) {
                            uiSprites.drawAnimation(g, entryRects[1][0], entryRects[1][1], null, 0, 11, offsets[2], 0, true);
                        }
                        short[][] textRects = (panels[0]).cells(4, menuRect[0], menuRect[1]);

                        g.setColor(0, 0, 0);
                        g.setFont(ImageLoader.font);
                        // Lines per page is the text box height over the line height, and page p
                        // shows lines p * n to p * n + n - 1, skipping indexes past the end.
                        // Anchor 20 is the MIDP top-left anchor.
                        int lineCount = textRects[0][3] / textRects[1][3];
                        for (int j = 0; j < lineCount; j++) {
                            int textIndex = pageIndex * (textRects[0][3] / textRects[1][3]) + j;
                            if (textIndex < host.uiText[2].length) {
                                g.drawString(host.uiText[2][textIndex], textRects[0][0], textRects[0][1] + j * textRects[1][3], 20);
                            }
                        }

                        short[][] pageRects = (panels[0]).cells(0, menuRect[0], menuRect[1]);
                        g.setClip(pageRects[0][0], pageRects[0][1], pageRects[0][2], pageRects[0][3]);
                        // The page counter draws pageIndex + 1, strip cell 10 and pageCount, each
                        // as one cell of frame (2, 5) shifted left by that many cell widths.
                        g.drawImage((uiSprites.getFrame(2, 5)), pageRects[0][0] - pageRects[0][2] * (pageIndex + 1), pageRects[0][1], 0);
                        g.setClip(pageRects[1][0], pageRects[1][1], pageRects[1][2], pageRects[1][3]);
                        g.drawImage((uiSprites.getFrame(2, 5)), pageRects[1][0] - pageRects[1][2] * 10, pageRects[1][1], 0);
                        g.setClip(pageRects[2][0], pageRects[2][1], pageRects[2][2], pageRects[2][3]);
                        g.drawImage((uiSprites.getFrame(2, 5)), pageRects[2][0] - pageRects[2][2] * pageCount, pageRects[2][1], 0);

                        break;
                    }
                }
                break;
            case 6:
                panels[1].drawAt(g, 0, 0);
                {
                    short[] rect = (panels[1]).layoutRect(1, 0, 0, 0);
                    (panels[0]).drawAt(g, rect[0], rect[1]);
                    uiSprites.drawFrame(g, 0, 0, null, 1, 2, 0, 0, 0);
                    rect = (panels[1]).layoutRect(3, 0, 0, 0);
                    uiSprites.drawFrame(g, rect[0], rect[1], null, 2, 24, 0, 0, 0);
                }
                switch (subState) {
                    case 0:
                        break;
                    case 1: {
                        short[] menuRect = (panels[1]).layoutRect(1, 0, 0, 0);
                        short[][] entryRects = (panels[0]).layout(0, menuRect[0], menuRect[1]);

                        if (pageIndex > 0) {
                            uiSprites.drawAnimation(g, entryRects[0][0], entryRects[0][1], null, 0, 10, offsets[1], 0, true);
                        }

                        if (pageIndex < pageCount - 1) {
                            uiSprites.drawAnimation(g, entryRects[1][0], entryRects[1][1], null, 0, 11, offsets[2], 0, true);
                        }

                        short[][] textRects = (panels[0]).cells(4, menuRect[0], menuRect[1]);
                        g.setColor(0, 0, 0);
                        g.setFont(ImageLoader.font);
                        int lineCount = textRects[0][3] / textRects[1][3];
                        for (int j = 0; j < lineCount; j++) {
                            int textIndex = pageIndex * (textRects[0][3] / textRects[1][3]) + j;
                            if (textIndex < host.uiText[3].length) {
                                // Anchor 17 is the MIDP top and horizontal-centre anchor, used
                                // with the box's middle x to centre each line.
                                g.drawString(host.uiText[3][textIndex],
                                        textRects[0][0] + textRects[0][2] / 2,
                                        textRects[0][1] + j * textRects[1][3], 17);
                            }
                        }

                        short[][] pageRects = (panels[0]).cells(0, menuRect[0], menuRect[1]);
                        g.setClip(pageRects[0][0], pageRects[0][1], pageRects[0][2], pageRects[0][3]);
                        g.drawImage((uiSprites.getFrame(2, 5)), pageRects[0][0] - pageRects[0][2] * (pageIndex + 1), pageRects[0][1], 0);
                        g.setClip(pageRects[1][0], pageRects[1][1], pageRects[1][2], pageRects[1][3]);
                        g.drawImage((uiSprites.getFrame(2, 5)), pageRects[1][0] - pageRects[1][2] * 10, pageRects[1][1], 0);
                        g.setClip(pageRects[2][0], pageRects[2][1], pageRects[2][2], pageRects[2][3]);
                        g.drawImage((uiSprites.getFrame(2, 5)), pageRects[2][0] - pageRects[2][2] * pageCount, pageRects[2][1], 0);

                        break;
                    }
                }
                break;
            case 7:
                (panels[1]).drawAt(g);
                uiSprites.drawFrame(g, 0, 0, null, 1, 2, 0, 0, 0);
                {
                    short[] rect = (panels[1]).layoutRect(1, 0, 0, 0);
                    // The quit prompt shows header frame 21 with answer frames 19 and 20.
                    drawPanel(g, rect[0], rect[1], 21, 19, 20, cursors[1]);
                }
                break;
            case 8:
                (panels[1]).drawAt(g);
                uiSprites.drawFrame(g, 0, 0, null, 1, 2, 0, 0, 0);
                {
                    short[] rect = (panels[1]).layoutRect(3, 0, 0, 0);
                    uiSprites.drawFrame(g, rect[0], rect[1], null, 2, 61, 0, 0, 0);
                    short[] layoutRect = (panels[1]).layoutRect(1, 0, 0, 0);
                    (panels[0]).drawAt(g, layoutRect[0], layoutRect[1]);

                    if ((panels[0]).isDone()) {
                        short[][] entryRects = (panels[0]).layout(3, layoutRect[0], layoutRect[1]);

                        // The pause cursor moves 30 pixels per row over its three option frames
                        // 29, 7 and 31.
                        uiSprites.drawAnimation(g, entryRects[0][0], entryRects[0][1] + cursors[0] * 30, null, 0, 3, offsets[0], 0, true);

                        uiSprites.drawFrame(g, entryRects[1][0], entryRects[1][1], null, 2, 29, 0, 0, 0);
                        uiSprites.drawFrame(g, entryRects[1][0], entryRects[1][1] + 30, null, 2, 7, 0, 0, 0);
                        uiSprites.drawFrame(g, entryRects[1][0], entryRects[1][1] + 60, null, 2, 31, 0, 0, 0);
                    }
                }
                break;
            case 9:
                (panels[1]).drawAt(g, 0, 0);
                {
                    short[] rect = (panels[1]).layoutRect(1, 0, 0, 0);
                    (panels[0]).drawAt(g, rect[0], rect[1]);

                    uiSprites.drawFrame(g, 0, 0, null, 1, 2, 0, 0, 0);

                    rect = (panels[1]).layoutRect(3, 0, 0, 0);
                    uiSprites.drawFrame(g, rect[0], rect[1], null, 2, 55, 0, 0, 0);
                }
                switch (subState) {
                    case 0:
                        break;
                    case 1: {
                        short[] itemRect = (panels[1]).layoutRect(1, 0, 0, 0);
                        short[][] entryRects = (panels[0]).layout(2, itemRect[0], itemRect[1]);

                        uiSprites.drawFrame(g, entryRects[0][0], entryRects[0][1], null, 2, 47, 0, 0, 0);
                        short[][] scoreRects = (panels[0]).cells(2, itemRect[0], itemRect[1]);

                        // The name-entry preview shows the pending score right-aligned in cell 3
                        // and the three chosen glyphs in cells 0 to 2.
                        for (int j = countDigits(pendingRecord[3]) - 1; j >= 0; j--) {
                            int scoreX = scoreRects[3][0] - j * scoreRects[3][2];
                            int scoreY = scoreRects[3][1];
                            g.setClip(scoreX, scoreY, scoreRects[3][2], scoreRects[3][3]);
                            g.drawImage((uiSprites.getFrame(2, 5)),
                                    scoreX - digitAt(pendingRecord[3], j) * scoreRects[3][2],
                                    scoreY, 0);
                        }

                        for (int j = 0; j < 3; j++) {
                            g.setClip(scoreRects[j][0], scoreRects[j][1], scoreRects[j][2], scoreRects[j][3]);
                            g.drawImage(uiSprites.getFrame(2, 4),
                                    scoreRects[j][0] - pendingRecord[j] % 10 * scoreRects[j][2],
                                    scoreRects[j][1] - pendingRecord[j] / 10 * scoreRects[j][3], 0);
                            g.setClip(0, 0, 240, 320);
                            g.setColor(0, 0, 255);
                            // Each name cell gets an underline, except the current slot on even
                            // frames, which makes it blink. Once the grid cursor rests on code 49,
                            // all three stay lit.
                            if (cursors[1] != j || (frameCount & 1) > 0 || 10 * cursors[2] + cursors[3] == 49)
                                g.fillRect(scoreRects[j][0], scoreRects[j][1] + scoreRects[j][3], scoreRects[j][2], 2);

                        }

                        short[][] gridRects = (panels[0]).cells(3, itemRect[0], itemRect[1]);

                        // The picker is 5 by 10. Cell (j, k) clips the glyph sheet to glyph 10 * j
                        // + k, matching the codes update writes; gridRects[1] gives the pitch and
                        // gridRects[0] the glyph size.
                        for (int j = 0; j < 5; j++) {
                            for (int k = 0; k < 10; k++) {
                                g.setClip(gridRects[1][0] + k * gridRects[1][2], gridRects[1][1] + j * gridRects[1][3],
                                        gridRects[0][2], gridRects[0][3]);

                                g.drawImage((uiSprites.getFrame(2, 4)),
                                        gridRects[1][0] + k * gridRects[1][2] - k * gridRects[0][2],
                                        gridRects[1][1] + j * gridRects[1][3] - j * gridRects[0][3], 0);
                            }
                        }

                        g.setClip(0, 0, 240, 320);
                        // The grid cursor is centred on the glyph at row cursors[2] and column
                        // cursors[3].
                        uiSprites.drawAnimation(g, gridRects[0][0] + gridRects[0][2] / 2 + cursors[3] * gridRects[1][2],
                                gridRects[0][1] + gridRects[0][3] / 2 + cursors[2] * gridRects[1][3], null, 0, 12, offsets[0], 0, true);
                        break;
                    }
                }
                break;
            case 10:
                (panels[1]).drawAt(g);
                {
                    short[] rect = (panels[1]).layoutRect(1, 0, 0, 0);
                    (panels[0]).drawAt(g, rect[0], rect[1]);

                    uiSprites.drawFrame(g, 0, 0, null, 1, 2, 0, 0, 0);

                    if ((panels[0]).isDone()) {
                        short[][] entryRects = (panels[0]).layout(0, rect[0], rect[1]);

                        // The cursor moves 30 pixels per row beside option frames 12 to 14. How
                        // far it may go is limited in update, not here.
                        uiSprites.drawAnimation(g, entryRects[1][0], entryRects[1][1] + cursors[3] * 30, null, 0, 3, offsets[0], 0, true);

                        uiSprites.drawFrame(g, entryRects[0][0], entryRects[0][1], null, 2, 11, 0, 0, 0);

                        for (int j = 0; j < 3; j++)
                            uiSprites.drawFrame(g, entryRects[2][0], entryRects[2][1] + j * 30, null, 2, j + 12, 0, 0, 0);
                    }
                }
                break;
            case 12:
                (panels[1]).drawAt(g);
                {
                    short[] rect = (panels[1]).layoutRect(1, 0, 0, 0);
                    drawPanel(g, rect[0], rect[1], 32, 19, 20, cursors[1]);
                    uiSprites.drawFrame(g, 0, 0, null, 1, 2, 0, 0, 0);
                }
                break;
            case 16:
                (panels[1]).drawAt(g);
                {
                    short[] rect = (panels[1]).layoutRect(1, 0, 0, 0);
                    drawPanel(g, rect[0], rect[1], 50, 51, 52, cursors[1]);
                    uiSprites.drawFrame(g, 0, 0, null, 1, 2, 0, 0, 0);
                }
                break;
            case 17:
                (panels[1]).drawAt(g);
                {
                    short[] rect = (panels[1]).layoutRect(1, 0, 0, 0);
                    drawPanel(g, rect[0], rect[1], 53, 19, 20, cursors[1]);
                    uiSprites.drawFrame(g, 0, 0, null, 1, 2, 0, 0, 0);
                }
                break;
            case 18:
                // The ending backdrop frame is chosen by playerStats[10], the same index
                // beginEnding used to size the transition.
                uiSprites.drawFrame(g, 0, 0, null, 1, 6 + playerStats[10], 0, 0, 0);
                transition.draw(g);
                transition.drawOverlay(g);
                break;
            case 19:
                panels[1].drawAt(g);
                {
                    short[] rect = (panels[1]).layoutRect(1, 0, 0, 0);
                    (panels[0]).drawAt(g, rect[0], rect[1]);
                    uiSprites.drawFrame(g, 0, 0, null, 1, 2, 0, 0, 0);

                    if ((panels[0]).isDone()) {
                        short[][] entryRects = (panels[0]).layout(0, rect[0], rect[1]);

                        uiSprites.drawAnimation(g, entryRects[1][0], entryRects[1][1] + cursors[1] * 40, null, 0, 3, offsets[0], 0, true);
                        uiSprites.drawFrame(g, entryRects[2][0], entryRects[2][1], null, 2, 29, 0, 0, 0);
                        uiSprites.drawFrame(g, entryRects[2][0], entryRects[2][1] + 40, null, 2, 64, 0, 0, 0);
                    }
                }
                break;
        }
    }

    /**
     * Does nothing when ShinobiCanvas.checkToken9() returns true. Otherwise it rebuilds itemList
     * as 3, 5, 7, 8, 9, 10 (3 to 10 without 4 and 6) and restarts panel 0 in phase 2. Passing
     * false keeps the previous cursor and scroll, so coming back from a submenu lands on the same
     * row.
     */
    private void enterMainMenu(boolean resetCursor) {
        if (!ShinobiCanvas.checkToken9()) {
            state = 1;
            subState = 0;
            panels[1].setState(0);
            panels[0].setState(2);
            itemList.clear();

            for (int i = 3; i <= 10; i++) {
                if (i != 6 && i != 4)
                    itemList.add(Integer.valueOf(String.valueOf(i)));
            }

            if (resetCursor) {
                cursors[0] = 0;
                scrollTop = 0;
            }
        }
    }

    /**
     * Opens option choice (state 10) with the first option highlighted.
     */
    private void beginLoadState() {
        state = 10;
        subState = 0;
        panels[1].setState(0);
        panels[0].setState(6);
        cursors[3] = 0;
    }

    /**
     * Starts the closing transition in state 18. Completing option n unlocks up to n + 1:
     * finishing option 0 while saveFlags[0] is 0 stores 1, and the flags are saved at once.
     */
    public final void beginEnding() {
        SoundManager.getInstance().playBgm(10, true);
        state = 18;
        {
            // The transition's two height values come from the first two attack boxes of the
            // backdrop frame that state 18 draws.
            short[][] rects = uiSprites.getAttackBoxes(1, 6 + playerStats[10], 0);
            transition = new TransitionEffect(240, 320, 220, rects[0][3], rects[1][3], 2, "\u5b8c");
        }
        transition.init(host.uiText[4], host.uiText[5], menuYOffsets, ImageLoader.font);
        transition.setLabels(labels);
        if (playerStats[12] >= saveFlags[0]) {
            saveFlags[0] = (byte) (playerStats[12] + 1);
            saveFlags();
        }
    }

    /**
     * Opens the continue prompt on row 0.
     */
    private void enterContinueChoice() {
        state = 19;
        panels[1].setState(0);
        panels[0].setState(6);
        cursors[1] = 0;
    }

    /**
     * Opens the slot list with the cursor on the given slot.
     */
    private void selectSlot(int slot) {
        state = 2;
        panels[1].setState(0);
        panels[0].setState(7);
        cursors[2] = slot;
    }

    /**
     * After a clear, the hero score is read before host.player is dropped. A score above any table
     * entry opens name entry with a zeroed pending row holding that score; otherwise the score
     * table opens. Without a clear, play resumes.
     */
    private void finishStage() {
        if (gameCleared) {
            int playerScore = host.player.hero.score;
            boolean qualifies = false;
            for (int i = 0; i < tables[0].length; i++) {
                if (playerScore > tables[0][i][3]) {
                    qualifies = true;
                    break;
                }
            }

            if (qualifies) {
                state = 9;
                subState = 0;
                panels[0].setState(9);
                panels[1].setState(0);

                clearOffsets();
                for (int i = 0; i < pendingRecord.length; i++)
                    pendingRecord[i] = 0;

                cursors[1] = 0;
                cursors[2] = 0;
                cursors[3] = 0;
                // The score goes in last because the zeroing loop above clears all four fields.
                pendingRecord[3] = playerScore;
            } else {
                enterResults(false);
            }

            host.player = null;
        } else {
            stageActive = true;
            host.setState(4098);
            host.showScene();
        }
    }

    /**
     * Opens the score table in state 3. Tables are reloaded from storage before showing, so the
     * screen matches what was saved.
     */
    private void enterResults(boolean fromMenu) {
        state = 3;
        subState = 0;
        panels[0].setState(9);
        panels[1].setState(0);
        clearOffsets();
        loadTables();
        returnToMenu = fromMenu;
    }

    /**
     * Settings cursors come from SoundManager rather than saveFlags. For example, volume 60 gives
     * (60 - 30) / 30 = 1.
     */
    private void enterSettings() {
        state = 4;
        subState = 0;
        panels[1].setState(0);
        panels[0].setState(6);
        clearOffsets();

        cursors[1] = 0;
        cursors[2] = SoundManager.getInstance().getMusicOn() ? 0 : 1;
        cursors[3] = (SoundManager.getVolume() - 30) / 30;
    }

    /**
     * Zeroes every animation state array so cursors and arrows restart on the new screen.
     */
    private void clearOffsets() {
        for (int i = 0; i < offsets.length; i++) {
            for (int j = 0; j < offsets[i].length; j++)
                offsets[i][j] = 0;
        }
    }

    /**
     * Requires host.player to be set, since the run is captured from it. It then stamps the
     * capture with Calendar minute (12), hour of day (11), day of month (5), month (2, which
     * counts from zero, hence + 1) and year (1).
     */
    public final void enterSavePrompt(boolean gameCleared) {
        state = 16;
        panels[1].setState(0);
        panels[0].setState(6);
        cursors[1] = 0;
        this.gameCleared = gameCleared;
        playerStats = host.player.captureState();
        playerStats[19] = Calendar.getInstance().get(12);
        playerStats[18] = Calendar.getInstance().get(11);
        playerStats[17] = Calendar.getInstance().get(5);
        playerStats[16] = Calendar.getInstance().get(2) + 1;
        playerStats[15] = Calendar.getInstance().get(1);
    }

    // タイトルをロゴの登場から始める
    final void startMenu() {
        subState = 0;
    }

    /**
     * Marks the stage active, so settings leaves the music alone and later slot picks save.
     */
    public final void enterPauseMenu() {
        state = 8;
        stageActive = true;
        subState = 0;
        panels[1].setState(0);
        panels[0].setState(6);
        clearOffsets();
        cursors[0] = 0;
    }

    /**
     * Yes/no dialog shared by several states. It draws panel 0 at the offset; once open, it adds
     * the header, a cursor moved 30 pixels per row, and the two answer frames from layout group 1
     * entries 0, 1 and 4.
     */
    private void drawPanel(Graphics g, int offsetX, int offsetY, int headerId, int yesId, int noId, int cursorY) {
        (panels[0]).drawAt(g, offsetX, offsetY);
        if (!(panels[0]).isDone())
            return;
        short[][] entryRects = (panels[0]).layout(1, offsetX, offsetY);

        uiSprites.drawFrame(g, entryRects[0][0], entryRects[0][1], null, 2, headerId, 0, 0, 0);
        uiSprites.drawAnimation(g, entryRects[1][0], entryRects[1][1] + cursorY * 30, null, 0, 3, offsets[0], 0, true);
        uiSprites.drawFrame(g, entryRects[4][0], entryRects[4][1], null, 2, yesId, 0, 0, 0);
        uiSprites.drawFrame(g, entryRects[4][0], entryRects[4][1] + 30, null, 2, noId, 0, 0, 0);
    }

    /**
     * Always at least 1: 0 gives 1 and 4500 gives 4. Negative values also give 1 because value /
     * 10 is never positive for them.
     */
    private static int countDigits(int value) {
        int digits = 1;
        for (; value / 10 > 0; value /= 10)
            digits++;

        return digits;
    }

    /**
     * Position counts from the ones digit. For example, digitAt(5500, 2) is 5500 / 100 % 10 = 5.
     */
    private static int digitAt(int value, int position) {
        int divisor = 1;
        for (int i = 0; i < position; i++)
            divisor *= 10;

        return value / divisor % 10;
    }

    /**
     * After a clear, fields 13, 14 and 11 are reset and field 9 is raised to at least field 12 + 1
     * before copying. Each save rewrites all three slots to storage slot 0, and failures only
     * print a stack trace.
     */
    private void saveRecords() {
        try {
            if (gameCleared) {
                playerStats[13] = 4;
                playerStats[14] = 0;
                playerStats[11] = 0;

                // For example, field 12 at 1 and field 9 at 1 gives field 9 = 2.
                if (playerStats[9] <= playerStats[12]) {
                    playerStats[9] = playerStats[12] + 1;
                }
            }

            if (records[selectedRecord] == null) {
                records[selectedRecord] = new int[playerStats.length];
            }

            System.arraycopy(playerStats, 0, records[selectedRecord], 0, (records[selectedRecord]).length);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutput = new DataOutputStream(outputStream);

            // Writes all three slots in order, so readers rely on position rather than on any key.
            for (int i = 0; i < records.length; i++) {
                dataOutput.writeUTF(formatInts(records[i]));
            }

            byte[] payload = outputStream.toByteArray();
            host.writeData(0, 0, payload);
            dataOutput.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the whole flag array to storage slot 1; failures only print a stack trace.
     */
    public final void saveFlags() {
        try {
            host.writeData(1, 0, saveFlags);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips the save entirely when ShinobiCanvas.checkToken6() returns true. Otherwise it writes
     * ten rows, table 0 then table 1, to storage slot 2.
     */
    private void saveTables() {
        if (ShinobiCanvas.checkToken6()) {
            return;
        }

        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutput = new DataOutputStream(outputStream);

            for (int i = 0; i < tables.length; i++) {
                for (int j = 0; j < tables[i].length; j++) {
                    dataOutput.writeUTF(formatInts(tables[i][j]));
                }
            }

            byte[] payload = outputStream.toByteArray();
            host.writeData(2, 0, payload);
            dataOutput.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Missing data keeps the current tables. Rows are read in the order saveTables writes them,
     * and an exception partway leaves the rows already read in place.
     */
    private void loadTables() {
        try {
            byte[] payload;

            if ((payload = host.readData(2, 0)) == null) {
                return;
            }

            ByteArrayInputStream inputStream = new ByteArrayInputStream(payload);
            DataInputStream dataInput = new DataInputStream(inputStream);

            for (int i = 0; i < tables.length; i++) {
                for (int j = 0; j < tables[i].length; j++)
                    tables[i][j] = readInts(dataInput.readUTF(), statCount);
            }

            dataInput.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses count values, each ended by "|". For example, "0|0|0|6000|" with count 4 gives {0, 0,
     * 0, 6000}. Values past count are ignored, and null or empty input gives null, the empty-slot
     * marker.
     */
    private static int[] readInts(String data, int count) {
        if (data == null || data.equals("")) {
            return null;
        }
        int[] values = new int[count];
        int end;
        int start = 0;

        // Each pass takes the text up to the next "|" and resumes one character after it, so every
        // value needs its own terminator.
        for (int i = 0; i < values.length; i++) {
            end = data.indexOf("|", start);
            String segment = data.substring(start, end);
            start = end + 1;
            values[i] = Integer.parseInt(segment);
        }

        return values;
    }

    /**
     * Writes each value followed by "|", the form readInts expects; a null array becomes the empty
     * string.
     */
    private static String formatInts(int[] values) {
        String result = "";

        if (values == null) {
            return result;
        }

        for (int i = 0; i < values.length; i++) {
            result = new StringBuffer(String.valueOf(result)).append(values[i]).append("|").toString();
        }

        return result;
    }
}
