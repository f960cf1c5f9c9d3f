/*
 * Checks the pausing paths in play. The left soft key shows the pause screen (scene 9), and only
 * that key resumes. The right soft key opens the pause menu (scene 3), whose items lead to
 * settings, help and the main menu. A MIDlet pauseApp forces scene 9, and the pause stays after
 * startApp.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The pause screen and the pause menu in play, and pausing when the window is hidden. */
public class PauseTest extends Play {
    @Test
    public void leftSoftKeyPausesAndResumes() {
        playInArea0();
        GameHost.key(GameHost.SOFT_L);
        assertEquals("[暂     停/ffffff]", MenuTest.drawn().toString());
        // FIRE and the right soft key are both ignored while paused.
        GameHost.key(GameHost.FIRE);
        GameHost.key(GameHost.SOFT_R);
        assertEquals("only F1 leaves the pause", 9, scene());
        GameHost.key(GameHost.SOFT_L);
        assertEquals(7, scene());
    }

    @Test
    public void pauseMenuLeadsToSettingsHelpAndMainMenu() {
        playInArea0();
        GameHost.key(GameHost.SOFT_R);
        assertEquals("[继续游戏/ffffff, 游戏设置/ffffff, 帮   助/ffffff, 回主菜单/ffffff, >>/ffffff]",
                MenuTest.drawn().toString());
        GameHost.key(GameHost.FIRE);
        assertEquals("继续游戏", 7, scene());
        GameHost.frames(1);
        GameHost.key(GameHost.SOFT_R);
        GameHost.frames(1);
        // One DOWN from the first item selects 游戏设置.
        GameHost.key(GameHost.DOWN);
        GameHost.key(GameHost.FIRE);
        assertTrue("游戏设置", MenuTest.drawn().contains("音    效/ff0000"));
        GameHost.key(GameHost.SOFT_R);
        assertEquals("F2 goes back to the pause menu", 3, scene());
        GameHost.frames(1);
        // Returning puts the selection back on the first item, so two DOWN presses reach 帮助.
        GameHost.key(GameHost.DOWN);
        GameHost.key(GameHost.DOWN);
        GameHost.key(GameHost.FIRE);
        assertTrue("帮助", MenuTest.drawn().contains("游戏按键:/ffffff"));
        GameHost.key(GameHost.RIGHT);
        GameHost.key(GameHost.SOFT_R);
        assertEquals("F2 goes back to the pause menu", 3, scene());
        GameHost.frames(1);
        // UP from the first item wraps to 回主菜单, not to >>.
        GameHost.key(GameHost.UP);
        GameHost.key(GameHost.FIRE);
        assertEquals("回主菜单 (up wraps to it)", 2, scene());
        // Leaving for the main menu empties sprites and pending and resets stage to 0.
        assertTrue("the game is cleared", ((Vector<?>) GameHost.get("GameLogic", "sprites")).isEmpty()
                && ((Vector<?>) GameHost.get("GameLogic", "pending")).isEmpty()
                && GameHost.num("GameLogic", "stage") == 0);
        GameHost.frames(1);
        GameHost.key(GameHost.FIRE);
        GameHost.framesUntil(() -> scene() == 10, 20);
        assertEquals("a new game starts from its first dialogue", 0, GameHost.num("GameScreen", "dialogIndex"));
    }

    @Test
    public void hidingTheWindowInPlayPauses() {
        playInArea0();
        MIDletAccess midlet = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
        midlet.pauseApp(); // what MicroEmulator does when its window is minimised
        assertEquals(9, scene());
        GameHost.run(() -> {
            midlet.startApp(); // and when it is restored
            return null;
        });
        // A frame after startApp runs, the game is still in scene 9, so the player must resume it
        // by hand.
        GameHost.frames(1);
        assertEquals("still paused", 9, scene());
        GameHost.key(GameHost.SOFT_L);
        assertEquals(7, scene());
    }
}
