/*
 * Parses a binary sprite-sheet file into nested Object arrays, one per group, and draws poses and
 * keyframe animations from that data. load reads the group table, parses only the requested groups
 * through readGroup and steps over the others using their size prefixes, then reads the string
 * tables that text commands use. Parsing does not decode any images: imageCache gets one slot per
 * image of a group, and loadGroupParts fills these slots eagerly while getFrame and drawFrame fill
 * them on demand. drawAnimation advances a keyframe state owned by the caller and draws through
 * drawSprite, which turns a keyframe into a pose plus offset for drawFrame; the box getters return
 * copies of per-pose data.
 */
package SeltaRa;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Drawer;

public final class SpriteSheetLoader {

    /**
     * MIDP size constants: 8 is SIZE_SMALL, 16 is SIZE_LARGE and 0 is SIZE_MEDIUM, all with the
     * system face and plain style; text commands pick one of these by code.
     */
    private static Font smallFont = Font.getFont(0, 0, 8);
    private static Font largeFont = Font.getFont(0, 0, 16);
    private static Font defaultFont = Font.getFont(0, 0, 0);

    /**
     * Per group a three-slot array: [0] poses (each is draw commands, four-short box lists,
     * two-short point lists), [1] animations (keyframes of {pose, duration} bytes plus a two-short
     * offset), [2] images (region rects plus a resource path). A group that was not requested
     * stays null.
     */
    Object[][] spriteData;
    /**
     * Indexed like spriteData[group][2]; a slot stays null until its image is loaded, and it stays
     * null again if Image.createImage failed.
     */
    private Image[][] imageCache;
    /**
     * String tables read from the end of the file; a text command picks a string by table index
     * and string index.
     */
    private String[][] texts;

    /**
     * Clears the parsed groups and cached images so the garbage collector can reclaim them; texts
     * is kept, so text commands can still resolve strings after a later load reparses groups.
     */
    public final void releaseAll() {
        if (ShinobiCanvas.checkToken2()) {
            return;
        }
        spriteData = null;
        imageCache = null;
        System.gc();
    }

    // Drops the group's cached images; drawFrame and getFrame reload them when drawn again.
    public final void releaseGroup(int groupIndex) {
        for (int partIdx = 0; partIdx < imageCache[groupIndex].length; partIdx++) {
            imageCache[groupIndex][partIdx] = null;
        }
        System.gc();
    }

    /**
     * Eagerly loads every image of the group, as opposed to the on-demand loading in drawFrame and
     * getFrame.
     */
    public final void loadGroup(int groupIndex) {
        loadGroupParts(groupIndex, null);
    }

    /**
     * Does nothing for a group that load did not parse. Every cached image of the group is dropped
     * first, so after a partial reload only the listed parts stay resident. The caller's
     * partIndices array is sorted in place.
     */
    public final void loadGroupParts(int groupIndex, int[] partIndices) {
        if (spriteData == null || spriteData[groupIndex] == null) {
            return;
        }
        // Releasing before decoding and calling System.gc() keeps old and new images from sitting
        // in memory together.
        for (int partIdx = 0; partIdx < imageCache[groupIndex].length; partIdx++) {
            imageCache[groupIndex][partIdx] = null;
        }
        System.gc();
        if (partIndices == null) {
            Object[][] partData = (Object[][]) spriteData[groupIndex][2];
            for (int partIdx = 0; partIdx < partData.length; partIdx++) {
                imageCache[groupIndex][partIdx] = loadImage((String) partData[partIdx][1]);
            }
        } else {
            Object[][] partData = (Object[][]) spriteData[groupIndex][2];
            // The indices are sorted, but duplicates are not removed, so a repeated index decodes
            // its image again and overwrites the same slot.
            sortIndices(partIndices);
            for (int i = 0; i < partIndices.length; i++) {
                int partIdx = partIndices[i];
                imageCache[groupIndex][partIdx] = loadImage((String) partData[partIdx][1]);
            }
        }
    }

    /**
     * Field order must match the file byte for byte, because load relies on this method consuming
     * exactly the group's size-prefixed block. Counts are unsigned bytes, so each list holds at
     * most 255 entries. Exceptions are printed and swallowed here, leaving any slots not yet
     * filled as null.
     */
    private void readGroup(DataInputStream in, int groupIndex) {
        try {
            spriteData[groupIndex] = new Object[3];

            // Each pose holds three slots: [0] draw commands, [1] lists of four-short boxes, [2]
            // lists of two-short points.
            Object[][] poseData = new Object[in.readByte() & 255][3];
            for (int poseIdx = 0; poseIdx < poseData.length; poseIdx++) {
                // Draw commands: 0 = image region, 1 = filled rect, 2 = rect outline, 3 = text
                Object[][] frameData = new Object[in.readByte() & 255][3];
                for (int frameIdx = 0; frameIdx < frameData.length; frameIdx++) {
                    // Each command's type byte sits in a one-element array, so [0] always ends up
                    // a byte[]; [1] and [2] stay null for type codes other than 0 to 3.
                    byte[] typePair = new byte[1];
                    byte[] typeParams = null;
                    short[] coords = null;

                    typePair[0] = in.readByte();
                    frameData[frameIdx][0] = typePair;
                    if (typePair[0] == 0) {
                        typeParams = new byte[3];
                        coords = new short[2];
                        typeParams[0] = in.readByte();
                        typeParams[1] = in.readByte();
                        typeParams[2] = in.readByte();
                        coords[0] = in.readShort();
                        coords[1] = in.readShort();
                    } else if (typePair[0] == 1) {
                        // Fill and outline rectangles store width and height first, then the RGB
                        // bytes, then the x and y offsets, and drawFrame reads coords in this
                        // order.
                        coords = new short[4];
                        typeParams = new byte[3];
                        coords[0] = in.readShort();
                        coords[1] = in.readShort();
                        typeParams[0] = in.readByte();
                        typeParams[1] = in.readByte();
                        typeParams[2] = in.readByte();
                        coords[2] = in.readShort();
                        coords[3] = in.readShort();
                    } else if (typePair[0] == 2) {
                        coords = new short[4];
                        typeParams = new byte[3];
                        coords[0] = in.readShort();
                        coords[1] = in.readShort();
                        typeParams[0] = in.readByte();
                        typeParams[1] = in.readByte();
                        typeParams[2] = in.readByte();
                        coords[2] = in.readShort();
                        coords[3] = in.readShort();
                    } else if (typePair[0] == 3) {
                        coords = new short[2];
                        typeParams = new byte[7];
                        typeParams[0] = in.readByte();
                        typeParams[1] = in.readByte();
                        typeParams[2] = in.readByte();
                        typeParams[3] = in.readByte();
                        typeParams[4] = in.readByte();
                        typeParams[5] = in.readByte();
                        typeParams[6] = in.readByte();
                        coords[0] = in.readShort();
                        coords[1] = in.readShort();
                    }
                    frameData[frameIdx][1] = typeParams;
                    frameData[frameIdx][2] = coords;
                }
                poseData[poseIdx][0] = frameData;

                // These four-short entries are what getBounds and getAttackBoxes return, indexed
                // by list and then by entry.
                Object[] stampData = new Object[in.readByte() & 255];
                for (int stampIdx = 0; stampIdx < stampData.length; stampIdx++) {
                    Object[] stamps = new Object[in.readByte() & 255];
                    for (int i = 0; i < stamps.length; i++) {
                        short[] stamp = new short[4];
                        stamp[0] = in.readShort();
                        stamp[1] = in.readShort();
                        stamp[2] = in.readShort();
                        stamp[3] = in.readShort();
                        stamps[i] = stamp;
                    }
                    stampData[stampIdx] = stamps;
                }
                poseData[poseIdx][1] = stampData;

                // These two-short points are what getHitboxes copies out.
                Object[] hitData = new Object[in.readByte() & 255];
                for (int hitIdx = 0; hitIdx < hitData.length; hitIdx++) {
                    Object[] regions = new Object[in.readByte() & 255];
                    for (int region = 0; region < regions.length; region++) {
                        short[] point = new short[2];
                        point[0] = in.readShort();
                        point[1] = in.readShort();
                        regions[region] = point;
                    }
                    hitData[hitIdx] = regions;
                }
                poseData[poseIdx][2] = hitData;
            }
            spriteData[groupIndex][0] = poseData;

            // Keyframe ids hold [0] a pose index and [1] an unsigned duration in extra ticks;
            // offset is added to every command of that pose.
            Object[] animData = new Object[in.readByte() & 255];
            for (int animIdx = 0; animIdx < animData.length; animIdx++) {
                Object[][] keyframes = new Object[in.readByte() & 255][2];
                for (int kfIdx = 0; kfIdx < keyframes.length; kfIdx++) {
                    byte[] ids = new byte[2];
                    ids[0] = in.readByte();
                    ids[1] = in.readByte();
                    keyframes[kfIdx][0] = ids;
                    short[] offset = new short[2];
                    offset[0] = in.readShort();
                    offset[1] = in.readShort();
                    keyframes[kfIdx][1] = offset;
                }
                animData[animIdx] = keyframes;
            }
            spriteData[groupIndex][1] = animData;
            Object[][] imgData = new Object[in.readByte() & 255][2];
            // The cache is sized to the image list here, so loadGroupParts and getFrame index it
            // with the same image numbers.
            imageCache[groupIndex] = new Image[imgData.length];
            for (int imgIdx = 0; imgIdx < imgData.length; imgIdx++) {
                Object[] regions2 = new Object[in.readByte() & 255];
                for (int regIdx = 0; regIdx < regions2.length; regIdx++) {
                    short[] rect = new short[4];
                    rect[0] = in.readShort();
                    rect[1] = in.readShort();
                    rect[2] = in.readShort();
                    rect[3] = in.readShort();
                    regions2[regIdx] = rect;
                }
                imgData[imgIdx][0] = regions2;
                // A resource path that Image.createImage is later given; the region rects above
                // are source rectangles within that image.
                imgData[imgIdx][1] = in.readUTF();
            }
            spriteData[groupIndex][2] = imgData;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * info lists the group indices to parse and is sorted in place. Returns false on a failed
     * check, a missing stream or any read error; the stream is closed in every case. Any previous
     * groups and cache are discarded before parsing begins.
     */
    public final boolean load(String filename, int[] info) {
        if (ShinobiCanvas.checkToken6()) {
            return false;
        }
        InputStream stream = ShinobiCanvas.newStream(getClass(), filename);
        if (stream == null) {
            return false;
        }
        DataInputStream in = new DataInputStream(stream);
        try {
            // The group count is an unsigned byte, so a file holds 0 to 255 groups.
            int totalGroups = in.readByte() & 255;
            int groupCount = totalGroups;
            spriteData = null;
            imageCache = null;
            System.gc();
            spriteData = new Object[groupCount][];
            imageCache = new Image[groupCount][];
            sortIndices(info);
            // Each group is prefixed with its byte size; groups not requested are skipped.
            int loadIdx = -1;
            for (int infoIdx = 0; infoIdx < info.length; infoIdx++) {
                // Out-of-range indices and repeats are skipped, and a repeat is caught only
                // because the array is sorted. Example: 5 groups, info {3,1,1} becomes {1,1,3}.
                // For index 1, the size of group 0 is read, group 0 is skipped and group 1 is
                // parsed (loadIdx 1). The second 1 is ignored. For 3, group 2 is skipped and group
                // 3 is parsed (loadIdx 3).
                if (info[infoIdx] >= 0 && info[infoIdx] < totalGroups && (infoIdx <= 0 || info[infoIdx - 1] != info[infoIdx])) {
                    int size = in.readInt();
                    loadIdx++;
                    while (loadIdx < info[infoIdx]) {
                        in.readFully(new byte[size]);
                        size = in.readInt();
                        loadIdx++;
                    }
                    readGroup(in, info[infoIdx]);
                }
            }
            // Steps over the groups that follow the last parsed one so the stream lands on the
            // text tables. With an empty info, loadIdx stays -1 and every group is skipped.
            for (int idx = loadIdx + 1; idx < totalGroups; idx++) {
                in.readFully(new byte[in.readInt()]);
            }
            // Unlike the group data, the table and string counts here are read as signed bytes.
            texts = new String[in.readByte()][];
            for (int textIdx = 0; textIdx < texts.length; textIdx++) {
                texts[textIdx] = new String[in.readByte()];
                for (int stringIdx = 0; stringIdx < texts[textIdx].length; stringIdx++) {
                    texts[textIdx][stringIdx] = in.readUTF();
                }
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            try {
                in.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Sorts ascending in place by swapping any smaller later element into position i. Duplicates
     * survive, and load and loadGroupParts depend on the order that results.
     */
    private static void sortIndices(int[] indices) {
        int i = 0;
        while (i < indices.length) {
            for (int j = i; j < indices.length; j++) {
                if (indices[j] < indices[i]) {
                    int temp = indices[i];
                    indices[i] = indices[j];
                    indices[j] = temp;
                }
            }
            i++;
        }
    }

    /**
     * Returns null instead of throwing when the image cannot be created, so callers treat null as
     * not drawable.
     */
    private static Image loadImage(String path) {
        Image img = null;
        try {
            img = Image.createImage(path);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return img;
    }

    /**
     * frameIndex selects an image in the group's image list, not a pose. The image loads on first
     * use; after a failed load the slot is still null, so the next call tries again.
     */
    public final Image getFrame(int groupIndex, int frameIndex) {
        Object[][] frameData = (Object[][]) spriteData[groupIndex][2];
        if (imageCache[groupIndex][frameIndex] == null) {
            imageCache[groupIndex][frameIndex] = loadImage((String) frameData[frameIndex][1]);
        }
        return imageCache[groupIndex][frameIndex];
    }

    /**
     * Returns fresh two-short copies of the points in a pose's third slot, so callers can change
     * the result without touching the parsed data.
     */
    public final short[][] getHitboxes(int groupIndex, int poseIndex, int regionIndex) {
        Object[][] poseData = (Object[][]) spriteData[groupIndex][0];
        Object[] boxData = (Object[]) poseData[poseIndex][2];
        short[][] result = new short[((Object[]) boxData[regionIndex]).length][];
        for (int i = 0; i < result.length; i++) {
            result[i] = new short[2];
            System.arraycopy(((Object[]) boxData[regionIndex])[i], 0, result[i], 0, result[i].length);
        }
        return result;
    }

    /**
     * Copies a single four-short box from the pose's second slot, the same lists that
     * getAttackBoxes returns whole.
     */
    public final short[] getBounds(int groupIndex, int poseIndex, int regionIndex, int altIndex) {
        Object[][] poseData = (Object[][]) spriteData[groupIndex][0];
        Object[] boundsData = (Object[]) poseData[poseIndex][1];
        short[] result = new short[4];
        System.arraycopy(((Object[]) boundsData[regionIndex])[altIndex], 0, result, 0, result.length);
        return result;
    }

    /**
     * Returns copies of every four-short box in one list of the pose's second slot.
     */
    public final short[][] getAttackBoxes(int groupIndex, int poseIndex, int typeIndex) {
        if (ShinobiCanvas.checkToken2()) {
            return null;
        }
        Object[][] poseData = (Object[][]) spriteData[groupIndex][0];
        Object[] typeData = (Object[]) poseData[poseIndex][1];
        Object[] pairs = (Object[]) typeData[typeIndex];
        short[][] result = new short[pairs.length][];
        for (int pairIdx = 0; pairIdx < result.length; pairIdx++) {
            result[pairIdx] = new short[4];
            System.arraycopy(pairs[pairIdx], 0, result[pairIdx], 0, result[pairIdx].length);
        }
        return result;
    }

    /**
     * Draws the current keyframe unflipped and then advances animState. frameSkip does not affect
     * drawing or timing.
     */
    public final void drawAnimation(Graphics g, int x, int y, Image[] images, int groupIndex, int animIndex, int[] animState, int frameSkip, boolean loop) {
        if (ShinobiCanvas.checkToken2()) {
            return;
        }
        drawSprite(g, x, y, images, groupIndex, animIndex, animState[0], 0);
        // animState[0] is the keyframe, animState[1] the ticks spent on it.
        Object[][] animData = (Object[][]) ((Object[]) spriteData[groupIndex][1])[animIndex];
        // A keyframe stays for duration + 1 calls. With duration 3 the tick counter reads 0, 1, 2,
        // 3 across four draws, and the fourth call resets it and moves on.
        if (animState[1] >= (((byte[]) animData[animState[0]][0])[1] & 255)) {
            animState[1] = 0;
            // When loop is false the last keyframe is held; its tick counter keeps cycling, but
            // the keyframe index no longer changes.
            if (animState[0] >= animData.length - 1) {
                if (loop) {
                    animState[0] = 0;
                }
            } else {
                animState[0]++;
            }
        } else {
            animState[1]++;
        }
    }

    /**
     * Runs the pose's commands in stored order, so later commands paint over earlier ones.
     * Flipping only changes geometry and the region transform; text positions are not mirrored.
     * Image commands with a null source are skipped.
     */
    public final void drawFrame(Graphics g, int x, int y, Image[] overrideImages, int groupIndex, int poseIndex, int flipFlags, int offsetX, int offsetY) {
        Object[][] poseData = (Object[][]) spriteData[groupIndex][0];
        Object[][] commands = (Object[][]) poseData[poseIndex][0];
        for (int cmdIdx = 0; cmdIdx < commands.length; cmdIdx++) {
            switch (((byte[]) commands[cmdIdx][0])[0]) {
                case 0: {
                    Object[][] images = (Object[][]) spriteData[groupIndex][2];
                    int imageRef = ((byte[]) commands[cmdIdx][1])[0] & 255;
                    Image src = null;
                    // A non-null override image at the same index takes precedence, and the cache
                    // is neither read nor filled for it.
                    if (overrideImages != null && imageRef < overrideImages.length && overrideImages[imageRef] != null) {
                        src = overrideImages[imageRef];
                    } else {
                        if (imageCache[groupIndex][imageRef] == null) {
                            imageCache[groupIndex][imageRef] = loadImage((String) images[imageRef][1]);
                        }
                        src = imageCache[groupIndex][imageRef];
                    }
                    if (src != null) {
                        Object[] regions = (Object[]) images[imageRef][0];
                        int regionRef = ((byte[]) commands[cmdIdx][1])[1] & 255;
                        short[] rect = (short[]) regions[regionRef];
                        // Command params are [0] image index, [1] region index, [2] transform
                        // bits. The transform is signed, while the two indices are read unsigned.
                        int transform = ((byte[]) commands[cmdIdx][1])[2];
                        int drawX = ((short[]) commands[cmdIdx][2])[0] + offsetX;
                        int drawY = ((short[]) commands[cmdIdx][2])[1] + offsetY;
                        // 8192 mirrors horizontally, 16384 vertically; a rotated region swaps width and height.
                        if ((flipFlags & 8192) > 0) {
                            if ((transform << 12 & 4096) > 0) {
                                // Mirrors about the anchor. Example: an offset of 10 with width 20
                                // covers 10..29, and mirroring gives -29, which covers -29..-10.
                                // When bit 0 of the transform is set, the height is used because
                                // the region is drawn rotated.
                                drawX = -drawX - rect[3] + 1;
                            } else {
                                drawX = -drawX - rect[2] + 1;
                            }
                        }
                        if ((flipFlags & 16384) > 0) {
                            if ((transform << 12 & 4096) > 0) {
                                drawY = -drawY - rect[2] + 1;
                            } else {
                                drawY = -drawY - rect[3] + 1;
                            }
                        }
                        // Shifting flipFlags right by 12 moves 8192 and 16384 down to bits 2 and
                        // 4, and the XOR toggles those bits in the region's own transform before
                        // it is shifted back up.
                        Drawer.drawRegion(g, x + drawX, y + drawY, src, rect[0], rect[1], rect[2], rect[3], (transform ^ flipFlags >> 12) << 12);
                        break;
                    }
                    break;
                }
                case 1: {
                    byte[] color = (byte[]) commands[cmdIdx][1];
                    short[] coords = (short[]) commands[cmdIdx][2];
                    int colorX = coords[2] + offsetX;
                    int colorY = coords[3] + offsetY;
                    if ((flipFlags & 8192) > 0) {
                        // Same mirroring as for image regions, using coords[0] and coords[1] as
                        // the rectangle's width and height.
                        colorX = -colorX - coords[0] + 1;
                    }
                    if ((flipFlags & 16384) > 0) {
                        colorY = -colorY - coords[1] + 1;
                    }
                    g.setColor(color[0] & 255, color[1] & 255, color[2] & 255);
                    g.fillRect(x + colorX, y + colorY, coords[0], coords[1]);
                    break;
                }
                case 2: {
                    byte[] color2 = (byte[]) commands[cmdIdx][1];
                    short[] coords2 = (short[]) commands[cmdIdx][2];
                    int colorX2 = coords2[2] + offsetX;
                    int colorY2 = coords2[3] + offsetY;
                    if ((flipFlags & 8192) > 0) {
                        colorX2 = -colorX2 - coords2[0] + 1;
                    }
                    if ((flipFlags & 16384) > 0) {
                        colorY2 = -colorY2 - coords2[1] + 1;
                    }
                    g.setColor(color2[0] & 255, color2[1] & 255, color2[2] & 255);
                    g.drawRect(x + colorX2, y + colorY2, coords2[0], coords2[1]);
                    break;
                }
                case 3: {
                    byte[] textParam = (byte[]) commands[cmdIdx][1];
                    // Text params: [0] table, [1] string, [2..4] RGB, [5] font code, [6] alignment
                    // code. Nothing is drawn when the table or string is missing.
                    if (texts != null && texts[textParam[0]] != null && texts[textParam[0]][textParam[1]] != null) {
                        short[] textCoords = (short[]) commands[cmdIdx][2];
                        g.setColor(textParam[2] & 255, textParam[3] & 255, textParam[4] & 255);
                        // For a font code outside 0 to 2, the font already set on g is used.
                        if (textParam[5] == 0) {
                            g.setFont(smallFont);
                        } else if (textParam[5] == 1) {
                            g.setFont(defaultFont);
                        } else if (textParam[5] == 2) {
                            g.setFont(largeFont);
                        }
                        // Unknown alignment codes draw nothing.
                        int align = 0;
                        // The codes map to the MIDP anchors TOP|LEFT (16+4), TOP|HCENTER (16+1)
                        // and TOP|RIGHT (16+8).
                        if (textParam[6] == 0) {
                            align = 20;
                        } else if (textParam[6] == 1) {
                            align = 17;
                        } else if (textParam[6] == 2) {
                            align = 24;
                        }
                        if (align != 0) {
                            g.drawString(texts[textParam[0]][textParam[1]], x + offsetX + textCoords[0], y + offsetY + textCoords[1], align);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * frameOffset is a keyframe index; the keyframe supplies the pose to draw and the offset
     * passed to drawFrame as offsetX and offsetY.
     */
    public final void drawSprite(Graphics g, int x, int y, Image[] images, int groupIndex, int animIndex, int frameOffset, int flipFlags) {
        Object[] animData = (Object[]) spriteData[groupIndex][1];
        Object[][] frameData = (Object[][]) animData[animIndex];
        int frameIdx = ((byte[]) frameData[frameOffset][0])[0] & 255;
        drawFrame(g, x, y, images, groupIndex, frameIdx, flipFlags, ((short[]) frameData[frameOffset][1])[0], ((short[]) frameData[frameOffset][1])[1]);
    }
}
