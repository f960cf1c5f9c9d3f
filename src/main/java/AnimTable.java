/**
 * Animation, picture and tile tables. The constant tables are built here; the picture cuts, boxes
 * and frames come from /res/mapedit.init.bin and the map objects from /res/mapedit.level.bin
 * (both written by tools/gen_data.py).
 */
public final class AnimTable {
    /** Timeline of [set][sequence]: the frame number shown at each step. */
    public static final byte[][][] animFrames = new byte[50][34][12];
    /** Box number in frameData of each [set][sequence][frame]; all 0 (one box per sequence). */
    public static final byte[][][] frameIndex = new byte[50][34][12];

    /* Filled by SpriteTable.loadMapData("/res/mapedit.init.bin"). */
    /** Picture cut of each imageCache id: {sheet, x, y, width, height [, transform]}. */
    public static short[][] shapes;
    /** Map object layouts: [id][0] holds (image id, dx, dy) triples around the tile centre. */
    public static short[][][] frameSets;
    /** Boxes of [set][sequence]: {left, bottom, width, height} per box, relative to the anchor. */
    public static short[][][] frameData;
    /** Pieces of [set][sequence][frame]: (image id, dx, dy) triples. */
    public static short[][][][] frameRefs;

    /** Map objects of the current level, {tile row, tile column, layout id}; see loadSegment. */
    public static short[][] layout = new short[0][];

    /** Start of level 1..26 in /res/mapedit.level.bin: every level reads the one segment at 0. */
    public static final int[] offsets = new int[26];
    /**
     * [2 * level + 1] is where a level's extra picture list starts in /res/picFile.bin. All
     * pictures are in the main list (1758 bytes), and every level shares the empty list after it.
     */
    public static final int[] dataOffsets = new int[54];
    /** Start and end of each PNG sheet in /res/mapedit.spg. */
    public static final int[] segmentOffsets = {0, 748};
    /** [area][2 * tile] = imageCache id of the tile picture. */
    public static final short[][] tileImages = new short[27][];
    /**
     * [area][tile] = flag bits read by TileMap: 0 passable sideways, 1 no floor, 2 step,
     * 3 ladder, 4 headroom, 5 ledge, 6 overhead bar, 7 pole.
     */
    public static final short[][] tileFlags = new short[27][];

    static {
        for (int s = 0; s < 50; s++) {
            for (int q = 0; q < 34; q++) {
                for (int f = 0; f < 12; f++) {
                    animFrames[s][q][f] = (byte) f;
                }
            }
        }
        // The hero's side jump (set 0, sequence 5) shows each airborne frame for three steps, so
        // it carries him 72 px forward and 21 px up, over a mine.
        animFrames[0][5] = new byte[] {0, 1, 2, 2, 2, 3, 3, 3, 4, 5, 6, 7};
        for (int i = 0; i < dataOffsets.length; i++) {
            dataOffsets[i] = 1758;
        }
        // tiles: air, floor, wall, ladder, pole top, pole, ledge, bar, step (map byte = tile + 1)
        short[] flags = {0x13, 0x11, 0x00, 0x19, 0x91, 0x93, 0x20, 0x53, 0x04};
        short[] images = new short[flags.length * 2];
        for (int t = 0; t < flags.length; t++) {
            images[t * 2] = (short) (50 + t);
        }
        for (int i = 0; i < 27; i++) {
            tileImages[i] = images;
            tileFlags[i] = flags;
        }
    }
}
