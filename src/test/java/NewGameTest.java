/*
 * Plays from the main menu into area 0 and checks the intro's scenes in order: loading, the comm
 * panel (10), the reveal (11) and the story over a pan (22). It ends in play (scene 7) at stage 0.
 * A second test skips the story and compares where the hero starts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A new game loads, runs the intro (comm panel, reveal, story over a pan) and plays area 0. */
public class NewGameTest extends Play {
    @Test
    public void newGameRunsTheIntroIntoArea0() {
        GameHost.startAtMenu();
        hold(FIRE);
        assertTrue("loading", MenuTest.drawn().contains("载入/ffffff"));
        frames(1);
        assertTrue("the bar grew", GameHost.num("GameScreen", "loadProgress") > 0);
        assertEquals("comm panel", 10, scene());
        frames(10);
        assertEquals("dialogue entry 0", 0, GameHost.num("GameScreen", "dialogIndex"));
        hold(FIRE);
        untilScene(11); // the reveal
        untilScene(22);
        assertEquals("intro area", 7, stage());
        frames(20);
        assertNotNull("story text", GameHost.get("SpriteTable", "textLines"));
        int cam = cam("X");
        frames(10);
        // The camera pans 2 px a frame, so 10 frames add 20.
        assertEquals("over a pan", cam + 20, cam("X"));

        pageUntil(() -> scene() == 7 && stage() == 0, 600);
        assertEquals(false, GameHost.get("GameLogic", "idle"));
        assertEquals(10, x());
        assertEquals(168, y());
        assertTrue(heroDrawn());
        assertEquals("HUD", 0x404040, rgb(10, 215));
        assertEquals("full health bar", 0xff0000, rgb(69, 202));
    }

    @Test
    public void rightSoftKeySkipsTheStory() {
        playInArea0();
        assertEquals(0, stage());
        // Skipping with the right soft key leaves the hero at x 26, where the full intro leaves
        // him at x 10.
        assertEquals(26, x());
        assertEquals(168, y());
        assertEquals("the intro line counts as seen", 1, seen()[43]);
    }
}
