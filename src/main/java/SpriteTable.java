/*
 * Keeps a fixed-size table of draw items (rectangles, round rectangles, arcs, lines, text and
 * images), stored as parallel static arrays indexed by slot, and draws a single slot on request.
 * Each add method writes its fields into slot `count` and then calls advanceSlot, which appends
 * that slot to slotQueue and moves `count` on, wrapping back to 0 at TABLE_MAX. Most adders first
 * cull against the camera rectangle held in TileMap, so off-screen items never take a slot. The
 * same class reads length-prefixed short arrays from resources into AnimTable, and addFrame and
 * getFrameData then read that data to build sprite pieces. It also holds overlap tests, font-based
 * line wrapping and a line-by-line fade-in text display whose progress lives in static fields.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state is static, and every array below is indexed by slot, so the values at one index
 * together describe one queued item.
 */
public final class SpriteTable {
    /****  图片名称 (/images/ 下的 png) ****/
    public static final String[] imageNames = {"bg00",
            "sp",
            "ui2",
            "feng",
            "key1",
            "key2",
            "num",
            "qishi",
            "bg0",
            "bg1",
            "bg2",
            "icon",
    };

    /* 表项上限*/
    public static final int TABLE_MAX = 250;

    // 表行数目---索引指针
    public static int count = 0;


    /*    DrawableItem    */
    public static int[] slotQueue = new int[TABLE_MAX];
    /**
     * Next free position in slotQueue; advanceSlot raises it by one for each item added, and
     * nothing in this class lowers it.
     */
    public static short queueTail = 0;
    /**
     * The source-region columns are written only by addImage.
     */
    public static short[] srcX = new short[TABLE_MAX];
    public static short[] srcY = new short[TABLE_MAX];
    public static short[] srcWidth = new short[TABLE_MAX];
    public static short[] srcHeight = new short[TABLE_MAX];
    public static short[] posX = new short[TABLE_MAX];
    public static short[] posY = new short[TABLE_MAX];
    /**
     * For a line (type 3) drawItem passes width and height to drawLine as the end point, not as a
     * size.
     */
    public static short[] width = new short[TABLE_MAX];
    public static short[] height = new short[TABLE_MAX];
    public static short[] arcWidth = new short[TABLE_MAX];
    public static short[] arcHeight = new short[TABLE_MAX];
    public static short[] depth = new short[TABLE_MAX];
    /**
     * Indexes GameScreen.imageCache when drawn, not the images array of this class.
     */
    public static short[] imageId = new short[TABLE_MAX];  // 图片id
    public static int[] anchor = new int[TABLE_MAX]; // 锚点
    public static byte[] transform = new byte[TABLE_MAX];      // 0 : 正常绘制 , 1 : 水平翻转
    /**
     * Chooses fill or outline for item types 0, 1 and 2.
     */
    public static boolean[] filled = new boolean[TABLE_MAX];
    public static int[] color = new int[TABLE_MAX]; // 颜色 - 16进制
    public static String[] text = new String[TABLE_MAX];// 文字
    /**
     * drawItem has no case for any other value, so an item with an unknown type draws nothing.
     */
    public static byte[] itemType = new byte[TABLE_MAX]; // 类型 - 0 : roundRect , 1 : rect , 2 : arc , 3 : line , 4 : text , 6 : image

    /* 图片 数组 */
    public static Image[] images = new Image[imageNames.length];

    /*         滚动文字显示的状态        */
    public static int pageState = 0;
    /**
     * Grey level of the line now fading in: it rises by 30 each frame and goes back to 0 once it
     * passes 235.
     */
    public static int shade;
    /**
     * Index of the first line on the current page; it grows in steps of linesPerPage.
     */
    public static int scrollTop = 0;
    /**
     * Index of the line now fading in; lines before it on the page are drawn white.
     */
    public static int scrollCursor = 0;
    public static int linesPerPage = 10;
    /**
     * Cleared once scrollCursor reaches the last line; after that drawScrollText only sets the
     * font and clip.
     */
    public static boolean scrolling = true;
    /**
     * Filled by wrapText when pageState reaches 4.
     */
    public static String[] textLines;

    /*****************************************************/

    // 下面就是把各种图形(矩形，圆形，线等)的数据放到表格里


    // 0 | 1 | 2 圆角矩形 / 矩形 / 圆弧 ，带可见性检查
    public static void addShapeIfVisible(byte idx, int xleft, int ytop, int width, int height,
                                         int arcWidth, int arcHeight, boolean filled,
                                         int anchor, int color, // color - ARGB
                                         int depth) {
        // An invisible shape writes nothing and leaves count unchanged, so no slot is used.
        if (isVisible(xleft, ytop, width, height, anchor)) {
            // idx is the drawItem type: 0 round rectangle, 1 rectangle, 2 arc; for arcs, arcWidth
            // and arcHeight become the start angle and the arc angle.
            itemType[count] = idx;
            // Each value is narrowed to short, so coordinates outside -32768..32767 wrap around.
            posX[count] = (short) xleft;
            posY[count] = (short) ytop;
            SpriteTable.width[count] = (short) width;
            SpriteTable.height[count] = (short) height;
            SpriteTable.arcWidth[count] = (short) arcWidth;
            SpriteTable.arcHeight[count] = (short) arcHeight;
            SpriteTable.filled[count] = filled;
            SpriteTable.anchor[count] = anchor;
            SpriteTable.color[count] = color;
            SpriteTable.depth[count] = (short) depth;
            // Must come after every field write, because it moves count; a write after it would
            // land in the next slot.
            advanceSlot();
        }
    }

    // 4 // 文字
    public static void addText
    (byte idx, String string, int xleft, int ytop, int anchor, int color, // color - ARGB
     int depth) {
        // Text is queued without a visibility test.
        text[count] = string;
        itemType[count] = idx;
        posX[count] = (short) xleft;
        posY[count] = (short) ytop;
        SpriteTable.anchor[count] = anchor;
        SpriteTable.color[count] = color;
        SpriteTable.depth[count] = (short) depth;
        advanceSlot();
    }

    // 不做可见性检查
    public static void addShape
    (byte idx, int xleft, int ytop, int width, int height, int anchor,
     int color, // color - ARGB
     int depth) {
        itemType[count] = idx;
        posX[count] = (short) xleft;
        posY[count] = (short) ytop;
        SpriteTable.width[count] = (short) width;
        SpriteTable.height[count] = (short) height;
        SpriteTable.anchor[count] = anchor;
        SpriteTable.color[count] = color;
        SpriteTable.depth[count] = (short) depth;
        advanceSlot();
    }

    // 带可见性检查，无圆角参数
    public static void addClippedShape
    (byte idx, int xleft, int ytop, int width, int height,
     boolean filled, int anchor, int color, int depth) {
        if (isVisible(xleft, ytop, width, height, anchor)) {
            itemType[count] = idx;
            posX[count] = (short) xleft;
            posY[count] = (short) ytop;
            SpriteTable.width[count] = (short) width;
            SpriteTable.height[count] = (short) height;
            SpriteTable.anchor[count] = anchor;
            SpriteTable.color[count] = color;
            SpriteTable.filled[count] = filled;
            SpriteTable.depth[count] = (short) depth;
            advanceSlot();
        }

    }


    // 6 , (图片原点x , y) , (源区域x，y，width，height)
    public static void addImage(int imageId, int x, int y,
                                int frameX, int frameY, int frameW, int frameH,
                                int anchor, byte transform, int depth) {

        // The frame size serves as the on-screen size for culling, since images are drawn at 1:1.
        if (SpriteTable.isVisible(x, y, frameW, frameH, anchor)) {
            SpriteTable.imageId[count] = (short) imageId;
            posX[count] = (short) x;
            posY[count] = (short) y;
            srcX[count] = (short) frameX;
            srcY[count] = (short) frameY;
            srcWidth[count] = (short) frameW;
            srcHeight[count] = (short) frameH;
            SpriteTable.anchor[count] = anchor;
            SpriteTable.transform[count] = transform;
            SpriteTable.depth[count] = (short) depth;
            // Type 6 makes drawItem hand the slot to drawImageItem.
            itemType[count] = 6;
            advanceSlot();
        }
    }


    /*      把一帧拆成图片块加入表中    */
    //  每个引用三项 : 图片id , x 偏移 , y 偏移
    public static void addFrame(int id, int s, int x, int y, byte f, int layer, boolean dir) {
        // A frameRefs entry is a flat list of triples (shape id, x offset, y offset). A
        // one-element entry gives 0 triples, which is forced to 1 so the loop still runs once.
        int l = AnimTable.frameRefs[id][s][f].length / 3;
        if (l == 0) {
            l = 1;
        }

        for (int i = 0; i < l; i++) {
            int px;
            short offsetX, offsetY;

            // Single-element entry: no offsets are read, and the shape id still comes from element
            // 0.
            if (AnimTable.frameRefs[id][s][f].length == 1) {
                px = 0;
                offsetX = 0;
                offsetY = 0;

            }

            else if (AnimTable.shapes[AnimTable.frameRefs[id][s][f][i * 3]].length == 6 && (AnimTable.shapes[AnimTable.frameRefs[id][s][f][i * 3]][5] == 1 || AnimTable.shapes[AnimTable.frameRefs[id][s][f][i * 3]][5] == 3)) {
                // Six-entry shapes whose element 5 is 1 or 3 mirror using element 4 instead of
                // element 3; offset 10 with element 4 equal to 20 gives px = -30.
                offsetX = AnimTable.frameRefs[id][s][f][i * 3 + 1];
                offsetY = AnimTable.frameRefs[id][s][f][i * 3 + 2];
                // 镜像坐标
                px = -AnimTable.frameRefs[id][s][f][i * 3 + 1] - AnimTable.shapes[AnimTable.frameRefs[id][s][f][i * 3]][4];
            }
            else {
                // 镜像坐标
                offsetX = AnimTable.frameRefs[id][s][f][i * 3 + 1];
                offsetY = AnimTable.frameRefs[id][s][f][i * 3 + 2];
                // Mirrored x = -offset - width. With offset 10 and width 20, px = -30, so the
                // piece spans x-30..x-10, the reflection of x+10..x+30 about x.
                px = -AnimTable.frameRefs[id][s][f][i * 3 + 1] - AnimTable.shapes[AnimTable.frameRefs[id][s][f][i * 3]][3];
            }

            // dir 为 true 时按原偏移正常绘制，false 时用镜像坐标水平翻转绘制
            if (dir) {
                // Elements 3 and 4 of the shape are the width and height of the piece, drawn from
                // source origin 0,0 with no flip.
                addImage(AnimTable.frameRefs[id][s][f][i * 3], x + offsetX, y + offsetY,
                        0, 0,
                        AnimTable.shapes[AnimTable.frameRefs[id][s][f][i * 3]][3],
                        AnimTable.shapes[AnimTable.frameRefs[id][s][f][i * 3]][4],
                        Graphics.TOP | Graphics.LEFT, (byte) 0, layer);

            }
            else {

                // Transform 1 makes drawImageItem flip the piece horizontally through
                // DirectGraphics.
                addImage(AnimTable.frameRefs[id][s][f][i * 3], x + px, y + offsetY,
                        0, 0,
                        AnimTable.shapes[AnimTable.frameRefs[id][s][f][i * 3]][3],
                        AnimTable.shapes[AnimTable.frameRefs[id][s][f][i * 3]][4],
                        Graphics.TOP | Graphics.LEFT, (byte) 1, layer);
            }
        }
    }

    // 按锚点检测区域是否与屏幕(176 x 220)相交，其他锚点视为不可见
    private static boolean isVisible(int x, int y, int width, int height, int anchor) {

        // Only three anchors are tested. Any other anchor returns false, so such an item is never
        // queued.
        switch (anchor) {
            case Graphics.VCENTER | Graphics.HCENTER:
                // Centred items: the horizontal test uses half the width, the vertical test twice
                // the height. With camera 0, view 176, x=100 and width 40, the span 80..120 is
                // visible.
                if (x + width / 2 <= TileMap.cameraX || x - width / 2 >= TileMap.cameraX + TileMap.viewWidth || y + height * 2 <= TileMap.cameraY || y - height * 2 >= TileMap.cameraY + TileMap.viewHeight)
                    return false;
                break;
            case Graphics.TOP | Graphics.LEFT:
                // Top-left: the left edge relative to the camera must lie strictly between -width
                // and viewWidth. With cameraX 0 and width 16, x=-16 is rejected and x=-15 is
                // accepted.
                if (x - TileMap.cameraX <= -width || x - TileMap.cameraX >= TileMap.viewWidth || y - TileMap.cameraY <= -height || y - TileMap.cameraY >= TileMap.viewHeight)

                    return false;
                break;
            case Graphics.BOTTOM | Graphics.LEFT:
                // Bottom-left: y is the bottom edge, accepted when it lies strictly between the
                // camera top and viewHeight+height below it.
                if (x - TileMap.cameraX <= -width || x - TileMap.cameraX >= TileMap.viewWidth || y - TileMap.cameraY <= 0 || y - TileMap.cameraY >= TileMap.viewHeight + height)
                    return false;
                break;
            default:
                return false;
        }

        return true;
    }


    // 两个矩形是否重叠 (ty 为底边)
    public static boolean overlapsBox
    (int lx1, int ty1, int width1, int height1,
     int lx2, int ty2, int width2, int height2) {
        // Converts the bottom y to a top y (bottom 50, height 10 gives top 40). Because the tests
        // use <=, boxes that only touch count as overlapping.
        ty1 = ty1 - height1;
        ty2 = ty2 - height2;
        if (lx1 <= lx2 + width2 && lx2 <= lx1 + width1
                && ty1 <= ty2 + height2 && ty2 <= ty1 + height1
            ) {
            return true;
        }
        else {
            return false;
        }
    }


    // 确定一个点在一个矩形里面
    public static boolean pointInRect
    (int x , int y , int width , int height ,  // 一个矩形
     int ptX , int ptY  ) {
        // Inclusive on all sides, so a rectangle at x 0 with width 10 accepts ptX from 0 to 10,
        // which is 11 columns.
        if(ptX <= x + width && ptX >= x
            && ptY <= y + height && ptY >= y)
        {
            return true;
        }else
        {
            return false;
        }

    }


    /*
     *  1 - lx1 , ty1 , width1 , height1  ：第一个矩形
     *  2 - lx2 , ty2 , vel_x , vel_Y     ：第二个矩形的左上角和另一个角，宽高取两点之差的绝对值
     * */
    public static boolean sweptOverlap
    (int lx1, int ty1, int width1, int height1,
     int lx2, int ty2, int vel_x, int vel_Y) {

        // The last two parameters are reused as sizes: lx2 5 with vel_x 12 gives width 7, spanning
        // 5..12.
        vel_x = Math.abs(vel_x - lx2);
        vel_Y = Math.abs(vel_Y - ty2);

        if (lx1 <= lx2 + vel_x && lx2 <= lx1 + width1
                && ty1 <= ty2 + vel_Y && ty2 <= ty1 + height1
            ) {
            return true;
        }
        else {
            return false;
        }
    }


    // 行拆分的入口
    public static String[] wrapText(String text, Font font, int wrapLen) {
        // 动态扩容
        Vector lines = new Vector(10, 5);
        // Holds the line being built; it is emptied after each flush.
        StringBuffer buffer = new StringBuffer();
        int length = text.length();
        int width = 0;

        // 遍历每个字符
        int index = 0;
        for (; index < length; ++index) {
            char ch = text.charAt(index);
            // 遇到换行符就换行
            if (ch == '\n') {
                // A newline ends the current line, so two newlines in a row yield an empty string.
                lines.addElement(buffer.toString());
                buffer.delete(0, buffer.length());
            } else {
                // 换到下一行的条件 ： 字符串 + 这个字符 > 行宽
                width = font.stringWidth(buffer.toString());
                if ((width + font.charWidth(ch)) > wrapLen) {
                    lines.addElement(buffer.toString());
                    buffer.delete(0, buffer.length());
                }
                buffer.append(ch);
            }
        }

        // Keeps the last partial line only if it is non-empty, so a trailing newline adds no empty
        // line.
        if (index == length && buffer.length() > 0) {
            lines.addElement(buffer.toString());
        }

        // 把动态的vector 放到一个 string的数组中
        length = lines.size();
        if (length > 0) {
            String[] lineArray = new String[length];

            for (index = 0; index < length; ++index) {
                lineArray[index] = (String) lines.elementAt(index);

            }
            lines.removeAllElements();

            return lineArray;
        }

        // Empty text gives no lines and returns null rather than an empty array.
        return null;
    }


    /*
      逐行淡入显示文本
        pageState 达到 4 时拆分文本，达到 10 后开始显示
        当前行的灰度每帧增加 30，超过 235 后转到下一行
        一页显示满 linesPerPage 行后翻页，全部显示完停止
	 */
    public static void drawScrollText
    (Graphics g, int x, int y, String text) {

        g.setFont(AnimatedSprite.smallFont);
        // The clip is the view size at x,y, so text outside that box is cut off.
        g.setClip(x, y, TileMap.viewWidth, TileMap.viewHeight);

        if (scrolling) {

            // pageState counts frames of delay: the text is wrapped on the frame where it equals
            // 4, and lines start to show once it reaches 10. Nothing in this class resets it.
            if (pageState < 10) {
                if (pageState == 4) {
                    textLines = wrapText(text, AnimatedSprite.smallFont, 160);
                }
                ++pageState;
            }

            if (pageState >= 10) {
                // Nothing is drawn unless the cursor lies within the current page.
                if (scrollCursor >= scrollTop && scrollCursor <= (scrollTop + linesPerPage)) {


                    for (int i = scrollTop; i < scrollTop + linesPerPage; i++) {
                        // Lines are horizontally centred with a top anchor (1|16 is HCENTER|TOP),
                        // 14 px apart; row 2 of a page sits at y+36.
                        if (i == scrollCursor && scrollCursor < scrollTop + linesPerPage && i < textLines.length) {


                            g.setColor(shade, shade, shade);
                            g.drawString(textLines[i], x + TileMap.viewWidth / 2, y + 8 + 14 * (i - scrollTop), 1 | 16);
                        }
                        else if (i < scrollCursor && i < textLines.length) {


                            g.setColor(255, 255, 255);


                            g.drawString(textLines[i], x + TileMap.viewWidth / 2, y + 8 + 14 * (i - scrollTop), 1 | 16);
                        }
                    }
                }
                // With steps of 30 from 0, shade reaches 240 on the ninth frame, so each line
                // fades in over nine frames.
                if (shade > 235) {
                    shade = 0;

                    if (scrollCursor < textLines.length) {
                        ++scrollCursor;

                        if (scrollCursor == textLines.length) {
                            scrolling = false;
                        }
                    }

                    if (scrollCursor == scrollTop + linesPerPage) {
                        scrollTop += linesPerPage;
                    }
                }
                else {
                    if (pageState >= 10) {
                        shade += 30;
                    }
                }
            }
        }
    }


    // 白色文字直接绘制，其他颜色分上下两段以两种颜色绘制
    public static void drawHighlightedText(Graphics g, String text, int x, int y,
                                           int anchor, int color) {
        // Uses AnimatedSprite.smallFont, whereas drawOutlinedText asks the platform for a small
        // font.
        g.setFont(AnimatedSprite.smallFont);

        // Only exactly 0xffffff draws in the given colour; any other value is replaced by the two
        // fixed colours below.
        if (color == 0xffffff) {
            // NORMAL TEXT draw
            g.setColor(color);
            g.drawString(text, x, y, anchor);
            return;
        }

        // upper part
        g.setClip(TileMap.cameraX, y - 5,
                176, 20);
        // The first pass is clipped to a 20 px band starting at y-5, and the second to one
        // starting at y+8. The second pass overdraws from y+8 down, so the text shows a light
        // upper part and a darker lower part.
        g.setColor(0xffB415);
        g.drawString(text, x, y, anchor);

        // lower part
        g.setClip(x - 45, y + 8,
                176, 20);
        g.setColor(0xD98000);
        g.drawString(text, x, y, anchor);

        // restore clip
        g.setClip(TileMap.cameraX, TileMap.cameraY,
                TileMap.viewWidth, TileMap.viewHeight);
    }


    private static void advanceSlot() {
        // Records the slot and then advances. Wrapping at TABLE_MAX means the 251st item added
        // overwrites slot 0.
        slotQueue[queueTail++] = count;
        ++count;
        if (count == TABLE_MAX) {
            count = 0;
        }

    }


    // 绘制一个表项
    public static final void drawItem(Graphics g, int itemIdx) {
        int y;
        // Handles types 0–4 and 6; any other type falls through and draws nothing.
        switch (itemType[itemIdx]) {
            case 1: // rect
                y = posY[itemIdx];

                // Any anchor other than TOP|LEFT is treated as bottom-anchored: posY 100 with
                // height 20 is drawn from y 80.
                if (anchor[itemIdx] != (Graphics.TOP | Graphics.LEFT)) {
                    y = posY[itemIdx] - height[itemIdx];
                }

                g.setColor(color[itemIdx]);

                if (filled[itemIdx]) {
                    g.fillRect(posX[itemIdx], y, width[itemIdx], height[itemIdx]);
                }
                else {
                    g.drawRect(posX[itemIdx], y, width[itemIdx], height[itemIdx]);
                }
                return;

            case 0: // round rect
                y = posY[itemIdx];

                if (anchor[itemIdx] != (Graphics.TOP | Graphics.LEFT)) {
                    y = posY[itemIdx] - height[itemIdx];
                }

                g.setColor(color[itemIdx]);

                if (filled[itemIdx]) {
                    g.fillRoundRect(posX[itemIdx], y, width[itemIdx], height[itemIdx], arcWidth[itemIdx], arcHeight[itemIdx]);
                }
                else {
                    g.drawRoundRect(posX[itemIdx], y, width[itemIdx], height[itemIdx], arcWidth[itemIdx], arcHeight[itemIdx]);
                }
                return;

            case 2: // arc
                y = posY[itemIdx];

                if (anchor[itemIdx] != (Graphics.TOP | Graphics.LEFT)) {
                    y = posY[itemIdx] - height[itemIdx];
                }

                g.setColor(color[itemIdx]);

                if (filled[itemIdx]) {
                    // For arcs, the arc fields are the start angle and the arc angle in degrees.
                    g.fillArc(posX[itemIdx], y, width[itemIdx], height[itemIdx], arcWidth[itemIdx], arcHeight[itemIdx]);
                }
                else {
                    g.drawArc(posX[itemIdx], y, width[itemIdx], height[itemIdx], arcWidth[itemIdx], arcHeight[itemIdx]);
                }
                return;

            case 4: // text
                drawHighlightedText(g, text[itemIdx], posX[itemIdx], posY[itemIdx],
                        anchor[itemIdx], color[itemIdx]);
                return;

            case 3: // line
                g.setColor(color[itemIdx]);
                // width and height are the end point of the line.
                g.drawLine(posX[itemIdx], posY[itemIdx], width[itemIdx], height[itemIdx]);
                return;

            case 6: // image
                // The source-region fields are not passed, so the whole cached image is drawn.
                drawImageItem(g, imageId[itemIdx], posX[itemIdx], posY[itemIdx],
                        anchor[itemIdx], transform[itemIdx]);
                return;
        }
    }


    private static void drawImageItem(Graphics g, short imgIdx, short offsetX, short offsetY, int pos,
                                      byte transform) {
        // A transform other than 0 or 1 draws nothing.
        switch (transform) {
            case 0:
                g.drawImage(GameScreen.imageCache[imgIdx], offsetX, offsetY, pos);
                break;
            case 1:
                // Nokia's DirectGraphics supplies the horizontal flip that plain MIDP Graphics
                // lacks here.
                DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                dg.drawImage(GameScreen.imageCache[imgIdx], offsetX, offsetY,
                        pos, DirectGraphics.FLIP_HORIZONTAL);

        }
    }


    /*            图片区域              */

    public static boolean testBit(short val, byte pos) {
        // Bit 0 is the lowest bit: val 6 with pos 1 gives true. The shift sign-extends, so pos 15
        // is true for any negative value.
        return (((val >> pos) & 1) == 1);
    }

    public static final void loadImage(byte imageIdx) {
        // Loads on first use only. A failure leaves the entry null and prints the index, so a
        // later call retries.
        if (images[imageIdx] == null) {
            try {
                images[imageIdx] = Image.createImage(new StringBuffer().append("/images/").append(imageNames[imageIdx]).append(".png").toString());
            } catch (Exception ex) {
                System.out.println(new StringBuffer().append("createImage erro --- ").append(imageIdx).toString());
            }

        }
    }

    /*      释放图片       */
    public static final void unloadImage(byte imageIdx) {
        if (images[imageIdx] != null) {
            // Drops this table's reference; the image can then be collected once nothing else
            // holds it.
            images[imageIdx] = null;
        }
    }

    /*
     取出当前帧的四个数据，超出范围时用第 0 帧；第五项为 [0] + [2]
     */
    public static short[] getFrameData(int animIdx, int tiledIdx, int page) {
        short[] frameData = new short[5];
        // frameData keeps four shorts per frame. An index past the last frame falls back to frame
        // 0: a length of 12 means 3 frames, so index 3 becomes 0.
        byte preFrame = AnimTable.frameIndex[animIdx][tiledIdx][page];

        if (preFrame >= (AnimTable.frameData[animIdx][tiledIdx].length / 4)) {
            preFrame = 0;
        }

        frameData[0] = AnimTable.frameData[animIdx][tiledIdx][preFrame * 4];
        frameData[1] = AnimTable.frameData[animIdx][tiledIdx][preFrame * 4 + 1];
        frameData[2] = AnimTable.frameData[animIdx][tiledIdx][preFrame * 4 + 2];
        frameData[3] = AnimTable.frameData[animIdx][tiledIdx][preFrame * 4 + 3];
        // The fifth value is the sum of the first and third: 10 and 20 give 30.
        frameData[4] = (short) (frameData[0] + frameData[2]);
        return frameData;
    }

	/*
	 *      带轮廓的文字，轮廓向上下左右各偏移一像素
	 * */
    public static final void drawOutlinedText
    (Graphics g, String text, int x, int y, int anchor, int dColor, int bgColor) {
        g.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));

        // Four copies in bgColor, shifted one pixel in each direction, and then the main colour on
        // top form the outline.
        g.setColor(bgColor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.setColor(dColor);
        g.drawString(text, x, y, anchor);
    }


    /*          动画数据 加载          */
    public static void loadMapData(String fileName) {
        DataInputStream in = null;

        // getResourceAsStream is used on a String's class, so the path is resolved against the
        // application's jar.
        try {
            in = new DataInputStream
                    ("".getClass().getResourceAsStream(fileName));
            // The read order must match the resource layout: a 2D block, two 3D blocks, then a 4D
            // block.
            AnimTable.shapes = SpriteTable.readShort2D(in);
            AnimTable.frameSets = SpriteTable.readShort3D(in);
            AnimTable.frameData = SpriteTable.readShort3D(in);
            AnimTable.frameRefs = SpriteTable.readShort4D(in);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    public static short[][] readShort2D(DataInputStream in)
            throws IOException {
        // Each level starts with a short giving its length, followed by that many entries; a zero
        // length gives an empty array.
        short[][] array = new short[in.readShort()][];

        for (int i = 0; i < array.length; i++) {
            array[i] = new short[in.readShort()];

            for (int j = 0; j < array[i].length; ++j) {
                array[i][j] = in.readShort();
            }
        }

        return array;
    }

    /**
     * One short length, then that many shorts.
     */
    public static short[] readShortArray(DataInputStream in) throws IOException {
        short[] array = new short[in.readShort()];

        for (int i = 0; i < array.length; i++) {
            array[i] = in.readShort();
        }

        return array;
    }

    /**
     * Same layout as readShort2D, one level deeper: each inner array has its own length prefix.
     */
    private static short[][][] readShort3D(DataInputStream in) throws IOException {
        short[][][] array = new short[in.readShort()][][];

        for (int i = 0; i < array.length; i++) {
            array[i] = new short[in.readShort()][];

            for (int j = 0; j < array[i].length; j++) {
                array[i][j] = new short[in.readShort()];

                for (int k = 0; k < array[i][j].length; k++) {
                    array[i][j][k] = in.readShort();
                }
            }
        }

        return array;
    }

    /**
     * Four nested length-prefixed levels, as used for AnimTable.frameRefs.
     */
    private static short[][][][] readShort4D(DataInputStream in) throws IOException {
        short[][][][] array = new short[in.readShort()][][][];

        for (int i = 0; i < array.length; i++) {
            array[i] = new short[in.readShort()][][];

            for (int j = 0; j < array[i].length; j++) {
                array[i][j] = new short[in.readShort()][];

                for (int k = 0; k < array[i][j].length; k++) {
                    array[i][j][k] = new short[in.readShort()];

                    for (int l = 0; l < array[i][j][k].length; l++) {
                        array[i][j][k][l] = in.readShort();
                    }
                }
            }
        }

        return array;
    }

    public static void loadSegment(String fileName, byte segIndex) {

        DataInputStream in = null;
        int offset = 0;

        // Segment 0 starts at byte 0, and segment n starts at offsets[n-1]; segIndex 2 skips
        // offsets[1] bytes.
        if (segIndex == 0) {
            offset = 0;
        }
        else {
            offset = AnimTable.offsets[segIndex - 1];
        }

        try {
            in = new DataInputStream("".getClass().getResourceAsStream(fileName));
            // skipBytes can skip fewer bytes than asked if the stream ends first.
            in.skipBytes(offset);
            // Replaces AnimTable.layout with the 2D block that starts at this segment.
            AnimTable.layout = readShort2D(in);

        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ex) {
            }
        }
    }
}
