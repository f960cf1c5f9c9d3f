/*
 * Tests the ending. The hero is placed at area 26's last script line with counter 109 set, and
 * paging the closing dialogue leads to scene 32. That scene reveals storyTexts[3], wrapped to 160
 * px in the small font, one line per nine frames, then goes to the main menu, and a new game
 * afterwards matches the first one's state. A second test feeds in 23 one-letter lines to check
 * the timing and the ten-line pages.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The last area's script shows the ending text line by line, then the main menu. */
public class EndingTest extends Play {
    private static int scroll(String name) {
        return GameHost.num("SpriteTable", name);
    }

    /** What a new game has once play starts in area 0. */
    private static String newGameState() {
        // Stage, health, the counters that are not zero, the queue and pending sizes and the flags
        // go into one string, so a single comparison shows any state left over from the earlier
        // game.
        StringBuilder s = new StringBuilder("stage " + stage());
        s.append(" health ").append(hero("health")).append(" counters");
        int[] seen = seen();
        for (int i = 0; i < seen.length; i++) {
            if (seen[i] != 0) {
                s.append(' ').append(i).append('=').append(seen[i]);
            }
        }
        s.append(" queue ").append(list("queue").size());
        s.append(" pending ").append(list("pending").size());
        s.append(" flags ").append(java.util.Arrays.toString(flags()));
        return s.toString();
    }

    @Test
    public void lastAreaShowsEndingThenMenuAndNewGameStartsClean() {
        GameHost.startAtMenu();
        newGameWithStory(); // the intro's story text runs as far as its camera pan lasts
        String fresh = newGameState();
        // Skipped walk and fight: the hero stands in area 26 at its last script line
        // "E6d1&C00509060a@D019S20W0a#", and counter 109 is 1 as the boss's defeat sets it.
        GameHost.set("GameLogic", "nextStage", 26);
        // With nextStage 26, placeHero moves him to (122, 240) in the last area.
        GameHost.call("GameLogic", "placeHero", (short) 122, (short) 240, (byte) 0);
        GameHost.framesUntil(() -> scene() == 7, 100);
        ((int[]) GameHost.get("GameLogic", "scriptSeen"))[109] = 1;
        GameHost.framesUntil(() -> scene() == 21, 5);
        // Presses Fire once a frame, at most 100 times, until the ending scene comes up.
        for (int i = 0; i < 100 && scene() != 32; i++) {
            GameHost.press(GameHost.FIRE); // pages the closing dialogue
            GameHost.frames(1);
            GameHost.release(GameHost.FIRE);
        }
        assertEquals("ending", 32, scene());

        // Wrapped here in the same way, so that the text lines at frame 5 can be compared with it;
        // the text is wrapped on the fifth frame.
        String[] lines = (String[]) GameHost.call("SpriteTable", "wrapText",
                ((String[]) GameHost.get("GameScreen", "storyTexts"))[3], GameHost.get("AnimatedSprite", "smallFont"), 160);
        int frames = 0;
        int shown = 0;
        while (scene() == 32) {
            GameHost.frames(1);
            frames++;
            // The cursor never moves by more than one line in a frame.
            assertTrue("one line more at a time", scroll("scrollCursor") - shown <= 1);
            shown = scroll("scrollCursor");
            if (frames == 5) {
                assertArrayEquals("the ending's own text", lines, (String[]) GameHost.get("SpriteTable", "textLines"));
            }
            assertTrue("ends", frames < 1000);
        }
        assertTrue("every line took its fade-in: " + frames + " frames", frames >= 9 * lines.length);
        assertEquals("main menu", 2, scene());

        newGameWithStory();
        // The second new game must report exactly what the first one did.
        assertEquals("a later new game starts clean", fresh, newGameState());
    }

    @Test
    public void scrollTextShowsLineByLineAndPagesByTen() {
        GameHost.startAtMenu();
        newGame();
        StringBuilder text = new StringBuilder();
        // Twenty-three lines 'a' to 'w', which make pages of ten, ten and three.
        for (int i = 0; i < 23; i++) {
            text.append((char) ('a' + i)).append('\n');
        }
        ((String[]) GameHost.get("GameScreen", "storyTexts"))[3] = text.toString(); // three pages
        GameHost.call("GameScreen", "changeScene", (byte) 32);
        int frames = 0;
        int last = 0;
        while (scene() == 32 && frames < 1000) {
            GameHost.frames(1);
            frames++;
            if (frames == 4) {
                assertNull("wrapped on the fifth frame", GameHost.get("SpriteTable", "textLines"));
            }
            // The menu resets scrollCursor to 0, so the menu's arrival counts as all 23 lines
            // shown.
            int cursor = scene() == 32 ? scroll("scrollCursor") : 23; // the menu resets the scroll
            if (cursor != last) {
                assertEquals("line " + cursor + " after nine fade frames", 9 + 9 * cursor, frames);
                last = cursor;
            }
            if (scene() == 32) {
                // The top line is the cursor rounded down to a multiple of ten, e.g. cursor 15
                // gives 10.
                assertEquals("page of ten", cursor / 10 * 10, scroll("scrollTop"));
            }
        }
        assertEquals("every line shown, then the main menu", 2, scene());
        assertEquals("the menu resets the scroll", 0, scroll("scrollCursor"));
    }
}
