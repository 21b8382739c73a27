/*
 * Loads a tile map description from resource streams, then keeps its tile images and layers for
 * lookups, scrolling and drawing. loadMap reads the header, the tileset images and a list of layer
 * files. It passes each layer file to one of three loaders by its extension and records a type
 * code per layer: 1 animated, 2 plain tiles, 3 attributes, 0 failed or unrecognised. Scroll
 * position, view size, last scroll delta and map pixel size are static, so every instance shares
 * them. scrollBy feeds deltaX and deltaY, which drawLayer reads and then zeroes.
 */
package unnamed;

import SeltaRa.ShinobiCanvas;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// タイルマップ一式を読み込み・保持し、スクロールや描画など
// マップ関連の処理を担当するクラス
public final class GameMap {

    private static int mode = 0;
    /**
     * Vertical offset in pixels from the screen top to the map view; drawLayer adds it to every
     * tile's y and paints this strip black.
     */
    private static int topBarHeight = 0;
    public static int viewWidth = 0;
    public static int viewHeight = 0;
    public static int scrollX = 0;
    public static int scrollY = 0;
    /**
     * Distance the scroll actually moved in the last scrollBy after clamping, read by
     * auto-scrolling animated layers; drawLayer resets both to zero after each layer it draws.
     */
    public static int deltaX = 0;
    public static int deltaY = 0;
    public static int mapPixelWidth = 0;
    public static int mapPixelHeight = 0;
    /**
     * Slots 0 and 1 hold tile width and height in pixels, slots 2 and 3 the column and row counts;
     * loadMap fills as many slots as the file states.
     */
    public int[] header = new int[5];
    private Image[] tiles;
    private LayerStore layers = new LayerStore();
    /**
     * Type code per layer index, parallel to layers; getters and drawLayer branch on it before
     * casting the stored object.
     */
    private byte[] layerTypes;
    private int[][] attributes;   // 属性レイヤー
    /**
     * Receives the grid from loadTileLayer only until loadMap copies the reference into layers and
     * nulls it; attributes is handled the same way.
     */
    private short[][] tileLayer;
    /**
     * Index 0 holds the int settings array, 1 the short cell grid, 2 the animation table or null;
     * loadAnimLayer builds a fresh array for each animated layer.
     */
    private Object[] animLayers;  // アニメ付きタイルレイヤー（設定配列・タイル配列・アニメ配列を束ねる）

    /**
     * Resets the shared static view settings, so a new map gets a 240 by 240 view under a 40-pixel
     * top strip but keeps the current scroll position.
     */
    public GameMap() {
        mode = 0;
        topBarHeight = 40;
        viewWidth = 240;
        viewHeight = 240;
    }

    //==============================================================

    // マップファイルから全リソースを読み込む
    public final void loadMap(String fileName) {
        try {
            InputStream in;
            DataInputStream data = new DataInputStream(
                in = ShinobiCanvas.newStream(new Object().getClass(), "/Map/" + fileName));
            // The header must be read before any layer file, because the tile and animated loaders
            // size their grids from header[2] and header[3].
            int headerCount = data.readInt();

            // ヘッダー情報を一括読み込み
            for (int i = 0; i < headerCount; i++) {
                header[i] = data.readInt();
            }
            // Tileset images come next; animated layers index into them through settings[0], so
            // they must also exist before the layers load.
            tiles = new Image[data.readInt()];
            for (int i = 0; i < tiles.length; i++) {
                tiles[i] = ImageLoader.loadImage("/Map/" + data.readUTF());
            }

            // The store is cleared and resized to the layer count, so each layer index below has a
            // slot.
            layers.clear();
            layerTypes = new byte[data.readInt()];
            layers.resize(layerTypes.length);
            boolean loaded = false;
            // An entry with none of the three extensions leaves its slot unset and its type at the
            // default 0.
            for (int i = 0; i < layers.size(); i++) {
                String entry;
                loaded = false;
                if ((entry = data.readUTF()).endsWith(".glm")) {
                    // Scanning back from the end finds the last backslash and passes only the name
                    // after it, e.g. maps\a.glm becomes a.glm; an entry without a backslash leaves
                    // loaded false, so the layer is stored as null with type 0.
                    for (int j = entry.length() - 1; j >= 0; j--) {
                        if (entry.indexOf("\\", j) == j) {
                            loaded = loadAnimLayer(entry.substring(j + "\\".length()));
                            break;
                        }
                    }
                    layers.set(loaded ? animLayers : null, i);
                    layerTypes[i] = (byte)(loaded ? 1 : 0);
                } else if (entry.endsWith(".gll")) {
                    for (int j = entry.length() - 1; j >= 0; j--) {
                        if (entry.indexOf("\\", j) == j) {
                            loaded = loadTileLayer(entry.substring(j + "\\".length()));
                            break;
                        }
                    }
                    layers.set(loaded ? tileLayer : null, i);
                    layerTypes[i] = (byte)(loaded ? 2 : 0);
                } else if (entry.endsWith(".gls")) {
                    for (int j = entry.length() - 1; j >= 0; j--) {
                        if (entry.indexOf("\\", j) == j) {
                            loaded = loadAttributes(entry.substring(j + "\\".length()));
                            break;
                        }
                    }
                    layers.set(loaded ? attributes : null, i);
                    layerTypes[i] = (byte)(loaded ? 3 : 0);
                }
            }

            // The loaded grids now live in layers, so the scratch fields are dropped; animLayers
            // still refers to the last animated layer loaded.
            data.close();
            tileLayer = null;
            attributes = null;

            // マップの総ピクセルサイズを算出
            mapPixelWidth = header[0] * header[2];
            mapPixelHeight = header[1] * header[3];

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //==============================================================

    // 属性レイヤーデータ読み込み
    private boolean loadAttributes(String fileName) {
        // Returns false without opening the file when checkToken6 reports true, so loadMap stores
        // the layer as null with type 0.
        if (ShinobiCanvas.checkToken6())
            return false;

        try {
            InputStream in = ShinobiCanvas.newStream(new Object().getClass(), "/Map/" + fileName);
            DataInputStream data = new DataInputStream(in);
            int headerCount = data.readInt();

            // ヘッダー情報を読み飛ばし
            for (int i = 0; i < headerCount; i++) {
                data.readInt();
            }
            // Rows can differ in length, because each row is prefixed by its own count.
            attributes = new int[data.readInt()][];
            for (int i = 0; i < attributes.length; i++) {
                attributes[i] = new int[data.readInt()];
                for (int j = 0; j < attributes[i].length; j++) {
                    attributes[i][j] = data.readInt();
                }
            }

            data.close();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //==============================================================

    // タイルレイヤーデータ読み込み
    private boolean loadTileLayer(String fileName) {
        if (ShinobiCanvas.checkToken2())
            return false;

        try {
            InputStream in = ShinobiCanvas.newStream(new Object().getClass(), "/Map/" + fileName);
            DataInputStream data = new DataInputStream(in);
            // The file carries no dimensions, so exactly rows times columns shorts are read, row
            // by row, using the map header's counts.
            tileLayer = new short[header[3]][header[2]];
            for (int i = 0; i < header[3]; i++) {
                for (int j = 0; j < header[2]; j++) {
                    tileLayer[i][j] = data.readShort();
                }
            }

            data.close();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //==============================================================

    // タイルIDを取得
    private static int tileIdOf(short[][] cells, int col, int row) {
        // The low byte of a cell is the tile id and the high byte holds flags, e.g. cell 0x0305
        // gives id 5.
        return cells[row][col] & 0xFF;
    }
    // タイルのフラグを取得
    private static int tileFlagsOf(short[][] cells, int col, int row) {
        // The shift happens before the mask, so cell 0x0305 gives 3; drawLayer also reads bits 8
        // to 10 of this byte.
        return cells[row][col] >> 8 & 0xFF;
    }

    //==============================================================

    // アニメ付きタイルレイヤーデータ読み込み
    private boolean loadAnimLayer(String fileName) {
        try {
            InputStream in = ShinobiCanvas.newStream(new Object().getClass(), "/Map/" + fileName);
            DataInputStream data = new DataInputStream(in);
            animLayers = new Object[3];
            // The array has seventeen slots whatever settingCount says: the file fills the leading
            // ones, slot 14 is computed below, and slots 15 and 16 hold auto-scroll offsets
            // between draws.
            int[] settings = new int[17];
            int settingCount = data.readInt();

            // アニメ設定値を一括読み込み
            for (int i = 0; i < settingCount; i++) {
                settings[i] = data.readInt();
            }
            animLayers[0] = settings;
            short[][] cells;
            // When settings[1] is 0 the grid has the map's size; otherwise the layer has its own
            // settings[4] columns by settings[5] rows, which drawLayer repeats by modulo.
            if (settings[1] == 0) {
                cells = new short[header[3]][header[2]];
                for (int i = 0; i < header[3]; i++) {
                    for (int j = 0; j < header[2]; j++) {
                        cells[i][j] = data.readShort();
                    }
                }
            } else {
                cells = new short[settings[5]][settings[4]];
                for (int i = 0; i < settings[5]; i++) {
                    for (int j = 0; j < settings[4]; j++) {
                        cells[i][j] = data.readShort();
                    }
                }
            }
            animLayers[1] = cells;
            // A single byte of 0 announces an animation table; any other byte, or end of stream
            // (-1), leaves slot 2 null and the layer unanimated.
            if (data.read() == 0) {
                int[] anim = new int[data.readInt()];
                for (int i = 0; i < anim.length; i++) {
                    anim[i] = data.readInt();
                }
                animLayers[2] = anim;
            }

            data.close();
            // Stores the number of tiles per row in the tileset image, used to turn a frame number
            // into a source rectangle: a 128-pixel-wide image with 16-pixel tiles gives 8.
            settings[14] = tiles[settings[0]].getWidth() / header[0];
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //==============================================================

    // アニメタイルの現在フレームをタイルIDに変換
    private static int animatedTile(int[] anim, int tile) {
        if (anim == null) {
            return tile;
        } else {
            // Offsets the id by (bits 6-8 minus bits 3-5) times (bits 16-19 plus 1) of the table
            // entry, e.g. with 2, 0 and 3 tile 5 becomes 5 + 2*4 = 13.
            return tile + (((anim[tile] & 0x1c0) >> 6)
                - ((anim[tile] & 0x38) >> 3))
                * (((anim[tile] & 0xf0000) >> 16) + 1);
        }
    }

    //==============================================================

    // 属性値を取得（属性レイヤーのみ）
    public final int[][] getAttributes(int layer) {
        // Returns null for any layer that is not an attribute layer, including layers that failed
        // to load.
        if (layerTypes[layer] == 3) {
            return (int[][])layers.elementAt(layer);
        } else {
            return null;
        }
    }

    // ピクセル座標からタイルIDを取得
    public final int tileIdAt(int x, int y, int layer) {
        // Returns -1 for a coordinate outside the map, a bad layer index or a layer that is not a
        // plain tile layer; ids lie in 0 to 255, so -1 never collides with one.
        if (x < 0 || y < 0
         || x >= mapPixelWidth
         || y >= mapPixelHeight
         || layer < 0
         || layer >= layers.size()) {
            return -1;
        } else if (layerTypes[layer] == 2) {
            short[][] cells = (short[][])layers.elementAt(layer);
            int py = y;
            int px = x;
            short[][] layerCells = cells;
            GameMap map = this;
            // Converts pixels to cells by integer division: x 50 and y 33 with 16-pixel tiles read
            // column 3, row 2.
            return tileIdOf(layerCells, px / map.header[0], py / map.header[1]);
        } else {
            return -1;
        }
    }

    // タイル座標からタイルIDを取得
    public final int tileIdAtCell(int col, int row, int layer) {
        // Applies the same checks as tileIdAt, but against the column and row counts instead of
        // pixel sizes.
        if (col < 0 || row < 0
         || col >= header[2]
         || row >= header[3]
         || layer < 0
         || layer >= layers.size()) {
            return -1;
        } else if (layerTypes[layer] == 2) {
            short[][] cells = (short[][])layers.elementAt(layer);
            return tileIdOf(cells, col, row);
        } else {
            return -1;
        }
    }

    // ピクセル座標からタイルフラグを取得
    public final int tileFlagAt(int x, int y, int layer) {
        if (x < 0 || y < 0
         || x >= mapPixelWidth
         || y >= mapPixelHeight
         || layer < 0
         || layer >= layers.size()) {
            return -1;
        } else if (layerTypes[layer] == 2) {
            short[][] cells = (short[][])layers.elementAt(layer);
            int py = y;
            int px = x;
            short[][] layerCells = cells;
            GameMap map = this;
            // Uses the same pixel-to-cell division as tileIdAt, but returns the high byte of the
            // cell.
            return tileFlagsOf(layerCells, px / map.header[0], py / map.header[1]);
        } else {
            return -1;
        }
    }

    // タイル座標からタイルフラグを取得
    public final int tileFlagAtCell(int col, int row, int layer) {
        if (col < 0 || row < 0
         || col >= header[2]
         || row >= header[3]
         || layer < 0
         || layer >= layers.size()) {
            return -1;
        } else if (layerTypes[layer] == 2) {
            short[][] cells = (short[][])layers.elementAt(layer);
            return tileFlagsOf(cells, col, row);
        } else {
            return -1;
        }
    }

    // アニメ付きタイルレイヤーの枚数を数える
    public final int countAnimLayers() {
        int count = 0;
        for (int i = 0; i < layers.size(); i++) {
            if (layerTypes[i] == 1) count++;
        }
        return count;
    }

    // タイルレイヤーのindex番目を探す
    public final int tileLayerIndex(int index) {
        // Maps a zero-based count among plain tile layers to the absolute layer index: with types
        // [1,2,3,2], index 1 returns 3; returns -1 if there are fewer tile layers.
        int found = 0;
        for (int i = 0; i < layers.size(); i++) {
            if (layerTypes[i] == 2) {
                if (found == index)
                    return i;
                found++;
            }
        }
        return -1;
    }

    // 属性レイヤーのインデックスを返す
    public final int attributeLayerIndex() {
        // Only the first attribute layer is found.
        for (int i = 0; i < layers.size(); i++) {
            if (layerTypes[i] == 3)
                return i;
        }
        return -1;
    }

    //==============================================================

    // スクロール位置をマップ範囲内に収める
    private static void clampScroll() {
        // The upper bound is map size minus view size, floored at 0: a 320-pixel map in a 240 view
        // allows 0 to 80, while a 160-pixel map pins the scroll at 0.
        if (scrollX < 0) {
            scrollX = 0;
        } else if (scrollX > mapPixelWidth - viewWidth) {
            scrollX = Math.max(0, mapPixelWidth - viewWidth);
        }
        if (scrollY < 0) {
            scrollY = 0;
        } else if (scrollY > mapPixelHeight - viewHeight) {
            scrollY = Math.max(0, mapPixelHeight - viewHeight);
        }
    }

    //==============================================================

    // 指定方向にスクロール
    public final void scrollBy(int dx, int dy) {
        // deltaX first holds the old position, then the distance actually moved after clamping:
        // from 70 with dx 20 and a limit of 80 it ends as 10.
        deltaX = scrollX;
        deltaY = scrollY;
        scrollX += dx;
        scrollY += dy;
        clampScroll();
        deltaX = scrollX - deltaX;
        deltaY = scrollY - deltaY;
    }

    // 指定位置にスクロール
    public final void scrollTo(int x, int y) {
        // Unlike scrollBy, this leaves deltaX and deltaY untouched.
        scrollX = x;
        scrollY = y;
        clampScroll();
    }

    //==============================================================

    // 指定レイヤーを画面に描画
    public final void drawLayer(Graphics g, int layer) {
        // Only animated layers (type 1) are drawn; other types skip to the delta reset and the
        // black border.
        if (layerTypes[layer] == 1) {
            Object[] parts = (Object[])layers.elementAt(layer);
            int[] settings = (int[])parts[0];
            int[] anim = (int[])parts[2];
            short[][] cells = (short[][])parts[1];

            // マップと同じ大きさのレイヤーの描画
            if (settings[1] == 0) {
                // Only the cells under the view are drawn: scrollX 50 with 16-pixel tiles and a
                // 240 view covers columns 3 to 18, capped at the last column.
                int startRow = scrollY / header[1];
                int startCol = scrollX / header[0];
                int endRow = Math.min((scrollY + viewHeight - 1) / header[1], header[3] - 1);
                int endCol = Math.min((scrollX + viewWidth - 1) / header[0], header[2] - 1);
                for (int row = startRow; row <= endRow; row++) {
                    for (int col = startCol; col <= endCol; col++) {
                        int tile;
                        // Tile id 0 counts as empty and is not drawn.
                        if ((tile = cells[row][col] & 0xFF) != 0) {
                            int frame = animatedTile(anim, tile);
                            // The source rectangle comes from the frame split by tiles per row,
                            // e.g. frame 19 with 8 per row is column 3, row 2; bits 8-10 of the
                            // cell are shifted to bits 12-14 and passed to Drawer.
                            Drawer.drawRegion(g, 0 + col * header[0] - scrollX, topBarHeight + row * header[1] - scrollY, tiles[settings[0]], frame % settings[14] * header[0], frame / settings[14] * header[1], header[0], header[1], (cells[row][col] & 0x700) << 4);
                        }
                    }
                }
            } else if (settings[1] == 1) {

                // 視差スクロールするレイヤーの描画
                int offsetY = 0;
                int offsetX = 0;
                // settings[2] and settings[3] are speeds in percent of the camera scroll, so 50
                // moves the layer half as far.
                int speedX = settings[2];
                int speedY = settings[3];
                // A nonzero settings[11] or settings[10] reverses that direction and shifts the
                // origin by one tile.
                if (settings[11] != 0) {
                    speedY = -settings[3];
                    offsetY = 0 + header[1];
                }
                if (settings[10] != 0) {
                    speedX = -settings[2];
                    offsetX = 0 + header[0];
                }
                int startRow;
                int originY;
                if (settings[9] == 0) {
                    // In the camera-bound case, scrollY 200 at speed 50 with 16-pixel tiles gives
                    // 100 pixels: start row 6 modulo the layer height, origin 100 modulo the
                    // layer's pixel height.
                    startRow = scrollY * speedY / 100 / header[1] % settings[5];
                    originY = offsetY + scrollY * speedY / 100 % (settings[5] * header[1]);
                } else {

                    // 縦方向の自動スクロール
                    if (settings[13] != 0) {
                        // settings[13] adds the camera's last vertical move on top of the fixed
                        // speed.
                        speedY += deltaY;
                    }
                    // settings[16] keeps the offset between frames, so it advances once per draw
                    // of this layer and wraps at the layer's pixel height.
                    settings[16] = (settings[16] + speedY) % (settings[5] * header[1]);
                    startRow = settings[16] / header[1];
                    originY = offsetY + settings[16];
                }
                int startCol;
                int originX;
                if (settings[8] == 0) {
                    startCol = scrollX * speedX / 100 / header[0] % settings[4];
                    originX = offsetX + scrollX * speedX / 100 % (settings[4] * header[0]);
                } else {

                    // 横方向の自動スクロール
                    if (settings[12] != 0) {
                        speedX += deltaX;
                    }
                    settings[15] = (settings[15] + speedX) % (settings[4] * header[0]);
                    startCol = settings[15] / header[0];
                    originX = offsetX + settings[15];
                }
                // Adding the view size in whole tiles to the start covers one extra tile, so
                // partly visible edge tiles are drawn.
                int endRow = startRow + viewHeight / header[1];
                int endCol = startCol + viewWidth / header[0];
                // When settings[7] or settings[6] is zero, drawing stops at the layer's last row
                // or column; otherwise indices keep going and wrap through the modulo below.
                if (settings[7] == 0) {
                    endRow = Math.min(settings[5] - 1, endRow);
                }
                if (settings[6] == 0) {
                    endCol = Math.min(settings[4] - 1, endCol);
                }
                for (int row = startRow; row <= endRow; row++) {
                    // Java's remainder keeps a negative row negative, so settings[11] times the
                    // layer height is added: row -1 of 10 rows with settings[11] 1 reads row 9.
                    int srcRow = row % cells.length + (row < 0 ? settings[11] * cells.length : 0);
                    for (int col = startCol; col <= endCol; col++) {
                        int srcCol = col % cells[srcRow].length + (col < 0 ? settings[10] * cells[srcRow].length : 0);
                        int tile;
                        if ((tile = cells[srcRow][srcCol] & 0xFF) != 0) {
                            int frame = animatedTile(anim, tile);
                            Drawer.drawRegion(g, 0 + col * header[0] - originX, topBarHeight + row * header[1] - originY, tiles[settings[0]], frame % settings[14] * header[0], frame / settings[14] * header[1], header[0], header[1], (cells[srcRow][srcCol] & 0x700) << 4);
                        }
                    }
                }
            }

            // アニメフラグが立っているタイルを1フレーム進める
            if (anim != null) {
                // Each entry flagged in bit 15 advances once per draw: bits 12-14 count ticks, and
                // when they pass the duration in bits 20-21 the frame in bits 6-8 steps, wrapping
                // to 0 after the last frame in bits 0-2; entry 0 is skipped.
                for (int idx = 1; idx < anim.length; idx++) {
                    if ((anim[idx] & 0x8000) >> 15 != 0) {
                        int tick = (anim[idx] & 0x7000) >> 12;
                        int frame = (anim[idx] & 0x1c0) >> 6;
                        int duration = (anim[idx] & 0x300000) >> 20;
                        int lastFrame = anim[idx] & 7;
                        if (++tick > duration) {
                            tick = 0;
                            if (++frame > lastFrame) {
                                frame = 0;
                            }
                        }
                        // Writes the new frame and tick back into their bit fields and leaves all
                        // other bits as they were.
                        int value = (anim[idx] & ~0x1c0 | frame << 6) & ~0x7000 | tick << 12;
                        anim[idx] = value;
                        // The duration field is then reloaded from bits 9-11 of the entry for the
                        // tile now shown, so the next hold time follows the frame just selected.
                        anim[idx] = value & ~0x300000 | (anim[animatedTile(anim, idx)] & 0xE00) >> 9 << 20;
                    }
                }
            }
        }
        // Deltas are cleared after every call, so only the first layer drawn after a scrollBy sees
        // the camera move.
        deltaX = 0;
        deltaY = 0;

        // 上下左右の余白部分を黒塗り
        g.setColor(0, 0, 0);
        // Covers the top strip, the area below the view and the area to its right, using fixed 240
        // by 320 screen dimensions.
        g.fillRect(0, 0, 240, topBarHeight);
        g.fillRect(0, 0, 0, 320);
        g.fillRect(0, topBarHeight + viewHeight, 240, 320 - topBarHeight - viewHeight);
        g.fillRect(0 + viewWidth, 0, 240 - viewWidth, 320);
    }
}
