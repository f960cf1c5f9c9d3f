/*
 * Starts the game at its main menu under MicroEmulator, sends key events through GameHost and
 * checks each screen by what one painted frame draws. drawn paints the canvas into an off-screen
 * 176x220 image through a Graphics that records every drawString as text plus colour. Assertions
 * can then match exact labels and see which item is highlighted in red. Scene numbers confirm
 * which screen opened, and the right soft key goes back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/** The main menu and the help, settings, about and quit screens it opens. */
public class MenuTest extends Play {
    /** Paints one frame and returns the strings it draws, each as "text/rrggbb" (its colour). */
    static List<String> drawn() {
        List<String> texts = new ArrayList<String>();
        J2SEMutableImage im = new J2SEMutableImage(176, 220);
        Graphics2D awt = (Graphics2D) im.getImage().getGraphics();
        awt.setClip(0, 0, 176, 220);
        // An anonymous subclass records each string before drawing it; the colour is formatted as
        // six hex digits, so red 0xff0000 becomes "ff0000".
        Graphics g = new J2SEDisplayGraphics(awt, im) {
            public void drawString(String s, int x, int y, int anchor) {
                texts.add(s + "/" + String.format("%06x", getColor()));
                super.drawString(s, x, y, anchor);
            }
        };
        GameHost.run(() -> {
            // paint is protected on Canvas, so it is reached by reflection with setAccessible.
            Method paint = Canvas.class.getDeclaredMethod("paint", Graphics.class);
            paint.setAccessible(true);
            return paint.invoke(GameHost.canvas(), g);
        });
        return texts;
    }

    static void keys(int key, int times) {
        for (int i = 0; i < times; i++) {
            GameHost.key(key);
        }
    }

    @Test
    public void startShowsTitleAndCurrentItem() {
        GameHost.startAtMenu();
        List<String> texts = drawn();
        // A non-black pixel at the screen's centre shows the title image was drawn.
        assertTrue("title image drawn", (GameHost.screen().getRGB(88, 100) & 0xffffff) != 0);
        // The current item is drawn last, so it is the final recorded string.
        assertEquals("only the current item, in red on top", "新游戏/ff0000", texts.get(texts.size() - 1));
    }

    @Test
    public void leftRightWrapAndEnterOrLeftSoftKeyOpens() {
        GameHost.startAtMenu();
        GameHost.key(GameHost.LEFT);
        assertTrue("left from the first item wraps to the last", drawn().contains("退出游戏/ff0000"));
        GameHost.key(GameHost.RIGHT);
        assertTrue("right from the last item wraps to the first", drawn().contains("新游戏/ff0000"));
        // Counts are RIGHT presses from the first item, since SOFT_R returns there. The last pair
        // opens the first item itself (scene 1) and is not backed out of. The loop alternates FIRE
        // and SOFT_L to show that both open an item.
        int[][] opens = {{1, 30}, {2, 5}, {3, 4}, {4, 6}, {0, 1}}; // {items to the right, scene}
        for (int i = 0; i < opens.length; i++) {
            keys(GameHost.RIGHT, opens[i][0]);
            GameHost.key(i % 2 == 0 ? GameHost.FIRE : GameHost.SOFT_L);
            assertEquals("item " + opens[i][0], opens[i][1], scene());
            if (i < opens.length - 1) {
                GameHost.frames(1);
                GameHost.key(GameHost.SOFT_R);
                assertTrue("back on the menu, first item", drawn().contains("新游戏/ff0000"));
            }
        }
    }

    @Test
    public void helpPagesWithinBoundsAndGoesBack() {
        GameHost.startAtMenu();
        // Four LEFT presses from the first item wrap round to the help item: quit, about,
        // settings, then help.
        keys(GameHost.LEFT, 4);
        GameHost.key(GameHost.FIRE);
        List<String> texts = drawn();
        assertEquals("a page: 8 lines and >>", "[游戏按键:/ffffff, 方向键左和数字键4:/ffffff, 往左行走/ffffff, "
                + "双击后不释放按键左奔跑./ffffff, 方向键右和数字键6:/ffffff, 往右行走/ffffff, 双击后不释放按键右奔跑/ffffff, "
                + "方向键上和数字键2:/ffffff, >>/ffffff]", texts.toString());
        GameHost.key(GameHost.LEFT);
        assertEquals("no page before the first", texts, drawn());
        GameHost.key(GameHost.RIGHT);
        texts = drawn();
        assertEquals("page 2 goes on at line 9", "跳跃/ffffff", texts.get(0));
        assertTrue(texts.contains("<</ffffff") && texts.contains(">>/ffffff"));
        // Presses RIGHT until >> is no longer drawn, with a cap of 40 presses.
        for (int i = 0; i < 40 && drawn().contains(">>/ffffff"); i++) {
            GameHost.key(GameHost.RIGHT);
        }
        texts = drawn();
        GameHost.key(GameHost.RIGHT);
        assertEquals("the last page stays", texts, drawn());
        // A last page holds at most 8 text lines plus <<.
        assertTrue(texts.contains("<</ffffff") && texts.size() <= 9);
        GameHost.key(GameHost.SOFT_R);
        assertEquals("back to the menu", 2, scene());
    }

    @Test
    public void settingsToggleRowsAndGoBack() {
        GameHost.startAtMenu();
        keys(GameHost.LEFT, 3);
        GameHost.key(GameHost.FIRE);
        // The title, the row labels and their values come first; the selected row is redrawn in
        // red last.
        assertEquals("[游戏设置/ffffff, 音    效/ffffff, 游戏难度/ffffff, 开/ffffff, 普通/ffffff, 音    效/ff0000]",
                drawn().toString());
        GameHost.key(GameHost.FIRE);
        assertFalse((Boolean) GameHost.get("GameScreen", "soundEnabled"));
        assertTrue("sound off", drawn().contains("关/ffffff"));
        // DOWN stops on the difficulty row instead of wrapping, while two UP presses from it wrap
        // back to it.
        keys(GameHost.DOWN, 2);
        assertTrue("down stops on the difficulty row", drawn().contains("游戏难度/ff0000"));
        GameHost.key(GameHost.SOFT_L);
        assertTrue("hard", drawn().contains("困难/ffffff"));
        assertEquals("hard shots hurt more", 8, shotDamage());
        GameHost.key(GameHost.FIRE);
        assertTrue("normal", drawn().contains("普通/ffffff"));
        assertEquals(5, shotDamage());
        keys(GameHost.UP, 2);
        assertTrue("up wraps", drawn().contains("游戏难度/ff0000"));
        GameHost.key(GameHost.SOFT_R);
        assertEquals("back to the menu", 2, scene());
    }

    /** The damage of a new type-1 shot, which follows the difficulty. */
    private static int shotDamage() {
        // Builds a Bullet bound to GameScreen's game state and reads its damage after setup with
        // type 1.
        Object shot = GameHost.run(() -> GameHost.cls("Bullet").getConstructor(GameHost.cls("GameLogic"))
                .newInstance(GameHost.get("GameScreen", "gameState")));
        // The cast keeps the short[] a single vararg argument.
        GameHost.callOn(shot, "setup", (Object) new short[] {1, 1, 0, 0, 0, 0, 0, 0});
        return ((Number) GameHost.field(shot, "damage")).intValue();
    }

    @Test
    public void aboutShowsCreditsAndGoesBack() {
        GameHost.startAtMenu();
        keys(GameHost.LEFT, 2);
        GameHost.key(GameHost.FIRE);
        assertEquals("[关        于/ffffff, 示例-中国地区发行商/ffffff, www.publisher.example/ffffff, "
                + "000-00000000-000/ffffff, support@publisher.example/ffffff]", drawn().toString());
        GameHost.key(GameHost.SOFT_R);
        assertEquals(2, scene());
    }

    @Test
    public void quitEndsTheMidlet() {
        GameHost.startAtMenu();
        MIDlet game = MIDletBridge.getCurrentMIDlet();
        GameHost.key(GameHost.LEFT);
        // The press alone ends the MIDlet, so no release follows.
        GameHost.press(GameHost.FIRE); // the MIDlet's events end here, so no release
        assertNull("GameMIDlet.quit ran", GameHost.get("GameMIDlet", "instance"));
        assertNotSame("MicroEmulator no longer runs the game", game, MIDletBridge.getCurrentMIDlet());
    }
}
