/*
 * Loads each level's tile grid from one packed map resource, keeps the camera, answers per-tile
 * flag queries, and queues tiles and decorations for drawing. The constructor has to run first,
 * because it reads the table of level sizes that the level reader uses to find a level's bytes.
 * Tiles are stored column by column, at index column * rows + row, and hold a zero-based tile
 * number or -1 for empty. The same indexing drives both drawing and the flag checks. render queues
 * decorations and any parallax layer before the tiles, and followCamera or centerCamera set the
 * camera position that both use. Almost all state is static and shared by every instance.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class TileMap {
    public static int viewWidth;
    public static int viewHeight;
    /**
     * Tiles are 24 px squares, and these sizes convert between pixels and tile coordinates
     * throughout.
     */
    public static byte tileWidth = 24;
    public static byte tileHeight = 24;
    /**
     * Entry 0 is the column count and entry 1 the row count; readMapLevel copies both from
     * mapColumns and mapRows.
     */
    public static short[] mapSize = new short[2];
    public static int cameraX;
    public static int cameraY;
    public static short mapRows;
    public static short mapColumns;
    public static byte[] levelSizes;
    public static byte[] tileData;
    public static short[][] levelObjects;
    public static String[] areaNames = {"卢浮宫地下一层的侧厅长廊", "货物集散室", "小储物间", "锅炉主控制室", "货运电梯仓库", "卢浮宫走廊", "大画廊", "蒙娜丽莎展厅", "岩间圣母展厅", "正中厅", "馆长图书室", "游客休息室", "储物室", "储藏室密室", "馆长办公室", "巴黎街头", "瑞士银行门口", "瑞士银行门口", "威斯敏斯特教堂", "钟楼走廊", "教堂侧廊", "教堂一楼走廊", "教堂大厅", "密门后密室", "密室外", "密道", "圣杯墓室"};
    public int scrollOffset = 0;
    /**
     * Seed for nextRandom, which drives the screen-shake jitter.
     */
    public static int randomSeed = 564356;
    /**
     * While this is nonzero, followCamera jitters the camera instead of following the target.
     */
    public static int shakeTicks;

    public TileMap(int viewW, int viewH) {
        readMapHeader("/res/mapedit.map");
        viewWidth = viewW;
        viewHeight = viewH;
        cameraX = 0;
        cameraY = 0;
    }

    public static void setCamera(int x, int y) {
        cameraX = x;
        cameraY = y;
    }

    /**
     * Reads the tile grid after SpriteTable's segment for the same level. levelObjects holds rows
     * of four shorts with pixel positions that are multiples of 24. Only level 0 resets the
     * camera. Levels without a case keep the previous levelObjects.
     */
    public static void loadLevel(byte level) {
        SpriteTable.loadSegment("/res/mapedit.level.bin", level);
        readMapLevel("/res/mapedit.map", level);
        switch (level) {
            case 0:
                cameraX = 0;
                cameraY = 0;
                levelObjects = new short[][]{{0, 600, 168, 0}};
                break;
            case 1:
                levelObjects = new short[][]{{0, 240, 144, 0}};
                break;
            case 12:
                levelObjects = new short[][]{{1, 48, 192, 0}};
                break;
            case 4:
                levelObjects = new short[][]{{0, 192, 408, 0}};
                break;
            case 7:
                levelObjects = new short[][]{{1, 48, 168, 0}, {1, 144, 168, 0}, {1, 240, 168, 0}};
                break;
            case 6:
                levelObjects = new short[][]{{1, 48, 360, 0}, {1, 288, 360, 0}, {1, 384, 360, 0}, {1, 600, 360, 0}, {1, 1296, 360, 0}};
                break;
            case 8:
                levelObjects = new short[][]{{1, 48, 384, 0}, {1, 168, 384, 0}, {1, 456, 384, 0}};
                break;
            case 9:
                levelObjects = new short[][]{{1, 0, 672, 0}, {1, 192, 672, 0}, {1, 432, 672, 0}, {1, 192, 528, 0}, {1, 336, 528, 0}, {1, 336, 384, 0}};
                break;
        }
    }

    /**
     * Decorations are queued first, then stage groups draw a shared parallax image. A following
     * stage releases that image: stages 5, 7 and 10 free image 8, and stages 16–17 free image 9.
     * On stage 16 image 9 is drawn and then unloaded in the same call, so it is loaded again every
     * frame.
     */
    private void drawScene(Graphics g) {
        drawObjects();
        if (GameLogic.stage == 4 || GameLogic.stage == 6 || GameLogic.stage == 9) {
            drawScrollingLayer(g, (byte) 8, 50);
        } else if (GameLogic.stage == 15 || GameLogic.stage == 16) {
            drawScrollingLayer(g, (byte) 9, 50);
        } else if (GameLogic.stage == 18) {
            drawScrollingLayer(g, (byte) 10, 50);
        }
        if (GameLogic.stage == 5 || GameLogic.stage == 7 || GameLogic.stage == 10) {
            SpriteTable.unloadImage((byte) 8);
        } else if (GameLogic.stage == 16 || GameLogic.stage == 17) {
            SpriteTable.unloadImage((byte) 9);
        } else if (GameLogic.stage == 19) {
            SpriteTable.unloadImage((byte) 10);
        }
    }

    private static void drawTiles() {
        // Index of the tile under the camera's top-left corner. For example, cameraX 50 and
        // cameraY 30 with 10 rows give 2*10 + 1 = 21.
        int startIndex = (cameraX / tileWidth * mapRows) + (cameraY / tileHeight);
        // Two extra columns and rows cover partial tiles at both edges while scrolling.
        int visibleCols = (viewWidth / tileWidth) + 2;
        int visibleRows = (viewHeight / tileHeight) + 2;
        for (int i = 0; i < visibleCols; i++) {
            int colStart = startIndex + (i * mapRows);
            for (int j = colStart; j < colStart + visibleRows; j++) {
                if (GameLogic.stage != 15) {
                    // The x position comes from j / mapRows and the y position from j % mapRows.
                    // Tile images are stored in pairs, and only the even entry is drawn.
                    if (j < tileData.length && j >= 0 && tileData[j % tileData.length] >= 0) {
                        SpriteTable.addImage(AnimTable.tileImages[GameLogic.stage][tileData[j % tileData.length] * 2], (j / mapRows) * tileHeight, (j % mapRows) * tileWidth, 0, 0, tileWidth, tileHeight, 20, (byte) 0, 10);
                    }
                } else if (j >= 0 && tileData[j % tileData.length] >= 0) {
                    SpriteTable.addImage(AnimTable.tileImages[GameLogic.stage][tileData[j % tileData.length] * 2], (j / mapRows) * tileHeight, (j % mapRows) * tileWidth, 0, 0, tileWidth, tileHeight, 20, (byte) 0, 10);
                }
            }
        }
    }

    public final void render(Graphics g) {
        drawScene(g);
        if (tileData != null) {
            drawTiles();
        }
    }

    /**
     * Puts the target 75 px from the left edge, or 75 px from the right edge when facing left, and 130
     * px below the top. The vertical limit lets the view run 23 px past the map bottom. If the map
     * is narrower than the view, the upper clamp wins and cameraX goes negative.
     */
    public static void centerCamera(int x, int y, boolean facingLeft) {
        if (facingLeft) {
            cameraX = x - (viewWidth - 75);
        } else {
            cameraX = x - 75;
        }
        cameraY = y - 130;
        cameraX = (short) Math.max(cameraX, 0);
        cameraX = (short) Math.min(cameraX, (mapSize[0] * tileWidth) - viewWidth);
        cameraY = (short) Math.max(cameraY, 0);
        cameraY = (short) Math.min(cameraY, ((mapSize[1] * tileHeight) - viewHeight) + 23);
    }

    /**
     * Moves at most speed px per call toward the point that puts x 75 px from the left edge, or
     * from the right edge when facing left, and snaps once within speed. For example, with speed
     * 4, cameraX 100 and x 190 facing right, the distance is 15, so cameraX becomes 104.
     */
    public static void followCamera(int x, int y, boolean facingLeft, int speed) {
        if (shakeTicks == 0) {
            if (shakeTicks == 0) {
                if (facingLeft) {
                    if (Math.abs(x - ((cameraX + viewWidth) - 75)) <= speed) {
                        cameraX = x - (viewWidth - 75);
                    } else {
                        if (x - cameraX < viewWidth - 75) {
                            cameraX -= speed;
                        }
                        if (x - cameraX > viewWidth - 75) {
                            cameraX += speed;
                        }
                    }
                } else if (Math.abs(x - (cameraX + 75)) <= speed) {
                    cameraX = x - 75;
                } else {
                    if (x - cameraX > 75) {
                        cameraX += speed;
                    }
                    if (x - cameraX < 75) {
                        cameraX -= speed;
                    }
                }
                // Wide mode limits the camera to a window around GameLogic.scrollLimit instead of
                // the map edges.
                if (GameLogic.wideMode) {
                    cameraX = (short) Math.max(cameraX, GameLogic.scrollLimit - 168);
                    cameraX = (short) Math.min(cameraX, (GameLogic.scrollLimit + 96) - viewWidth);
                } else {
                    cameraX = (short) Math.max(cameraX, 0);
                    // Stage 15 has no right-hand limit, matching its wrapped tile drawing.
                    if (GameLogic.stage != 15) {
                        cameraX = (short) Math.min(cameraX, (mapSize[0] * tileWidth) - viewWidth);
                    }
                }
                // Vertically, the target sits 110 px below the top. The gap is closed by speed per
                // call and snapped when it is smaller than speed. The second test re-reads the
                // updated cameraY, so at most one of the two branches moves it.
                if (cameraY - (y - 110) >= 0) {
                    if (cameraY - (y - 110) - speed >= 0) {
                        cameraY -= speed;
                    } else {
                        cameraY = (short) (y - 110);
                    }
                }
                if (cameraY - (y - 110) < 0) {
                    if (cameraY - (y - 110) + speed <= 0) {
                        cameraY += speed;
                    } else {
                        cameraY = (short) (y - 110);
                    }
                }
                cameraY = (short) Math.max(cameraY, 0);
                cameraY = (short) Math.min(cameraY, ((mapSize[1] * tileHeight) - viewHeight) + 23);
                return;
            }
            return;
        }
        // screen shake: jitter the camera randomly
        cameraX += nextRandom() % 6;
        cameraY += nextRandom() % 4;
    }

    /**
     * Each check reads one bit of the tile's entry in AnimTable.tileFlags for the current stage
     * (the bits are listed there). Off-map and empty tiles give -1 and never reach the flag table.
     */
    public final boolean hasHeadroomAt(int x, int y) {
        if (tileData == null) {
            return false;
        }
        if (tileIndexAt(x, y) == -1) {
            return false;
        }
        // tileIndexAt is called a second time to index the flag table, after the -1 check.
        return SpriteTable.testBit(AnimTable.tileFlags[GameLogic.stage][tileIndexAt(x, y)], (byte) 4);
    }

    public final boolean isLedgeAt(int x, int y) {
        if (tileData == null) {
            return false;
        }
        if (tileIndexAt(x, y) == -1) {
            return false;
        }
        return SpriteTable.testBit(AnimTable.tileFlags[GameLogic.stage][tileIndexAt(x, y)], (byte) 5);
    }

    /**
     * True with no map loaded, off the map, on an empty tile, or on a step (bit 2).
     */
    public final boolean isStepAt(int x, int y) {
        if (tileData == null) {
            return true;
        }
        if (tileIndexAt(x, y) == -1 || SpriteTable.testBit(AnimTable.tileFlags[GameLogic.stage][tileIndexAt(x, y)], (byte) 2)) {
            return true;
        }
        return false;
    }

    /**
     * This check and the ones below it use tileData without a null test, so they need a loaded
     * level.
     */
    public final boolean isLadderAt(int x, int y) {
        if (tileIndexAt(x, y) == -1) {
            return false;
        }
        return SpriteTable.testBit(AnimTable.tileFlags[GameLogic.stage][tileIndexAt(x, y)], (byte) 3);
    }

    public final boolean isPoleAt(int x, int y) {
        if (tileIndexAt(x, y) == -1) {
            return false;
        }
        return SpriteTable.testBit(AnimTable.tileFlags[GameLogic.stage][tileIndexAt(x, y)], (byte) 7);
    }

    public final boolean isFloorlessAt(int x, int y) {
        if (tileData == null) {
            return true;
        }
        // True when there is no map, off the map, on an empty tile, or on a tile with flag bit 1.
        if (tileIndexAt(x, y) == -1 || SpriteTable.testBit(AnimTable.tileFlags[GameLogic.stage][tileIndexAt(x, y)], (byte) 1)) {
            return true;
        }
        return false;
    }

    /**
     * Flag bit 0, or off the map or an empty tile, counts as passable.
     */
    public final boolean isPassableAt(int x, int y) {
        if (tileIndexAt(x, y) == -1 || SpriteTable.testBit(AnimTable.tileFlags[GameLogic.stage][tileIndexAt(x, y)], (byte) 0)) {
            return true;
        }
        return false;
    }

    /**
     * The inverse of isFloorlessAt, except it has no guard for a missing map.
     */
    public final boolean isFloorAt(int x, int y) {
        if (tileIndexAt(x, y) == -1 || SpriteTable.testBit(AnimTable.tileFlags[GameLogic.stage][tileIndexAt(x, y)], (byte) 1)) {
            return false;
        }
        return true;
    }

    public final boolean isBarAt(int x, int y) {
        if (tileIndexAt(x, y) == -1) {
            return false;
        }
        return SpriteTable.testBit(AnimTable.tileFlags[GameLogic.stage][tileIndexAt(x, y)], (byte) 6);
    }

    /**
     * Only the whole-array range is checked. A y below the last row therefore reads the next
     * column's entries, and a small negative x rounds toward zero into column 0.
     */
    private static byte tileIndexAt(int x, int y) {
        int idx = (mapSize[1] * (x / tileWidth)) + (y / tileHeight);
        if (idx < 0 || idx >= tileData.length) {
            return -1;
        }
        return tileData[idx];
    }

    private static void readMapHeader(String path) {
        // The header is one byte with the level count, then a column-count byte and a row-count
        // byte for each level.
        InputStream is = path.getClass().getResourceAsStream(path);
        try {
            byte levelCount = (byte) is.read();
            levelSizes = new byte[levelCount * 2];
            for (int i = 0; i < levelCount; i++) {
                levelSizes[i * 2] = (byte) is.read();
                levelSizes[(i * 2) + 1] = (byte) is.read();
            }
        } catch (IOException e) {
            // A read error only logs, leaving levelSizes partly filled.
            System.out.println(new StringBuffer().append("readMap-1").append(e.toString()).toString());
        }
        try {
            is.close();
        } catch (IOException e2) {
            System.out.println(new StringBuffer().append("readMap-2").append(e2.toString()).toString());
        }
    }

    private static void readMapLevel(String path, int level) {
        InputStream is = path.getClass().getResourceAsStream(path);
        mapColumns = levelSizes[level * 2];
        mapRows = levelSizes[(level * 2) + 1];
        mapSize[0] = mapColumns;
        mapSize[1] = mapRows;
        // One byte per tile, in column order.
        tileData = new byte[(mapSize[0] * mapSize[1])];
        int skipOffset = 0;
        for (int i = 1; i <= level; i++) {
            // Sums the tile counts of all earlier levels. With sizes (10,5) and (20,8), level 1
            // skips 50 bytes of tiles, plus the 4 size bytes and the count byte, for 55 in all.
            skipOffset += levelSizes[(i - 1) * 2] * levelSizes[((i - 1) * 2) + 1];
        }
        int skip = skipOffset + levelSizes.length + 1;
        try {
            new DataInputStream(is).skipBytes(skip);
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("loadMap-1").append(e.toString()).toString());
        }
        for (int i2 = 0; i2 < tileData.length; i2++) {
            try {
                byte tileVal = (byte) is.read();
                // Stored values are shifted down by one, and anything below 1 becomes -1 (empty).
                // This includes -1 from end of stream and bytes of 128 and up, which turn negative
                // when cast.
                if (tileVal < 1) {
                    tileData[i2] = -1;
                } else {
                    tileData[i2] = (byte) (tileVal - 1);
                }
            } catch (Exception e2) {
            }
        }
        try {
            is.close();
        } catch (IOException e2) {
            System.out.println(new StringBuffer().append("loadMap-2").append(e2.toString()).toString());
        }
    }

    /**
     * Runs at scrollRate percent of camera speed; at 50, the layer moves half as far as the
     * camera. The loop then adds whole image widths until the strip starts within one width of
     * cameraX. viewWidth / imgW + 2 copies are drawn side by side, at cameraY.
     */
    private static void drawScrollingLayer(Graphics g, byte imageId, int scrollRate) {
        SpriteTable.loadImage(imageId);
        int imgW = SpriteTable.images[imageId].getWidth();
        SpriteTable.images[imageId].getHeight();
        int drawW = (viewWidth / imgW) + 2;
        int offsetX = (cameraX * scrollRate * 10) / 1000;
        while (cameraX - offsetX >= imgW) {
            offsetX += imgW;
        }
        for (int i = 0; i < drawW; i++) {
            // Anchor 0 is treated by MIDP as TOP|LEFT.
            g.drawImage(SpriteTable.images[imageId], offsetX + (i * imgW), cameraY, 0);
        }
    }

    /**
     * AnimTable.layout rows hold {tile row, tile column, layout id}; -1 draws nothing. Layout entries
     * are triples of sprite id and x, y offset from the tile centre.
     */
    private void drawObjects() {
        for (int i = 0; i < AnimTable.layout.length; i++) {
            short spriteId = AnimTable.layout[i][2];
            int posX = AnimTable.layout[i][1] * tileWidth;
            int posY = AnimTable.layout[i][0] * tileHeight;
            if (spriteId != -1) {
                for (int j = 0; j < AnimTable.frameSets[spriteId][0].length / 3; j++) {
                    short childId = AnimTable.frameSets[spriteId][0][j * 3];
                    int childX = AnimTable.frameSets[spriteId][0][(j * 3) + 1] + (tileWidth / 2);
                    short childW = AnimTable.shapes[AnimTable.frameSets[spriteId][0][j * 3]][3];
                    int childY = AnimTable.frameSets[spriteId][0][(j * 3) + 2] + (tileHeight / 2);
                    short childH = AnimTable.shapes[AnimTable.frameSets[spriteId][0][j * 3]][4];
                    if (posX + childX - (AnimTable.shapes[AnimTable.frameSets[spriteId][0][j * 3]][3] / 2) > cameraX || posX + childX - (AnimTable.shapes[AnimTable.frameSets[spriteId][0][j * 3]][3] / 2) < cameraX + 176) {
                        // These sprite ids, and 779–780 on stage 17, are queued with a different
                        // last argument and without the stage 15 shift.
                        if (childId == 675 || childId == 676 || childId == 677 || childId == 698 || childId == 699 || childId == 700 || childId == 804 || childId == 874 || ((childId == 779 || childId == 780) && GameLogic.stage == 17)) {
                            SpriteTable.addImage(childId, posX + childX, posY + childY, 0, 0, childW, childH, 3, (byte) 0, 22);
                        } else if (GameLogic.stage == 15) {
                            // Stage 15 shifts decorations right by scrollOffset whole map widths
                            // in pixels.
                            SpriteTable.addImage(childId, posX + childX + (scrollOffset * mapColumns * tileWidth), posY + childY, 0, 0, childW, childH, 3, (byte) 0, 11);
                        } else {
                            SpriteTable.addImage(childId, posX + childX, posY + childY, 0, 0, childW, childH, 3, (byte) 0, 11);
                        }
                    }
                }
            }
        }
    }

    private static int nextRandom() {
        // Linear congruential step; int overflow wraps, so the seed and the result can be
        // negative.
        randomSeed = (randomSeed * 1103515245) + 12345;
        return (randomSeed / 65536) % 32768;
    }
}
