/*
 * Tests dialogues on the running game. In the intro, the comm panel and the speech bubbles wait
 * for Fire and then page on. Entries and pages are taken from the dialogue text by index. The
 * bubble splits a page into slices and keeps the speaker from the page's prefix. Dialogue mode 2
 * takes a code digit by digit and accepts 715.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Dialogues (speech bubble and comm panel) and the password screen (dialogue mode 2),
 * and the dialogue file's entry and page rules they rest on.
 */
public class DialogueTest extends Play {
    /**
     * Checks the canvas's speaker index and the line GameScreen is showing now.
     */
    private static void speaker(int index, String text) {
        assertEquals("speaker", index, GameHost.field(GameHost.canvas(), "speakerIndex"));
        assertEquals("line", text, GameHost.get("GameScreen", "currentLine"));
    }

    @Test
    public void introDialoguesPageWithEnterAndEndInPlay() {
        GameHost.startAtMenu();
        hold(GameHost.FIRE);
        GameHost.framesUntil(() -> scene() == 10, 50);
        GameHost.frames(30);
        assertEquals("comm panel waits for Enter", 10, scene());
        speaker(0, "对话0");
        // The green pixel at (88, 5) marks the comm panel's frame; the bubbles are checked at (0,
        // 0) instead.
        assertEquals("green frame", 0x34e51d, rgb(88, 5));
        hold(GameHost.FIRE);
        GameHost.framesUntil(() -> scene() == 7, 30);

        // The intro script: two speech bubbles (entries 4, 5), then the comm panel (entry 6).
        for (int entry = 4; entry <= 6; entry++) {
            final int e = entry;
            // Waits up to 300 frames for each entry, then 20 frames more to show that it stays
            // until Fire.
            GameHost.framesUntil(() -> scene() == 21 && GameHost.num("GameScreen", "dialogIndex") == e, 300);
            GameHost.frames(20);
            assertEquals("waits for Enter", 21, scene());
            // Mode 1 (panel) only for entry 6; the bubble entries use mode 0.
            assertEquals("mode", entry == 6 ? 1 : 0, GameHost.num("GameScreen", "dialogMode"));
            speaker(entry, "对话" + entry);
            assertEquals("panel frame", 0x34e51d, entry == 6 ? rgb(88, 5) : rgb(0, 0));
            hold(GameHost.FIRE);
            GameHost.framesUntil(() -> scene() != 21, 10);
        }
        GameHost.framesUntil(() -> scene() == 7 && GameHost.num("GameLogic", "stage") == 0, 200);
    }

    @Test
    public void entriesPagesSlicesAndSpeakerPrefix() {
        GameHost.start();
        // Entry n of /res/dialog.txt follows the (n+1)th '|'.
        GameHost.set("GameScreen", "dialogIndex", 13);
        GameHost.call("GameScreen", "loadDialogFile");
        // The expected text runs from after entry 13's '|' up to and including the next '|', with
        // its "&006" prefix kept.
        assertEquals("&006对话13|", GameHost.get("GameScreen", "dialogText"));
        GameHost.set("GameScreen", "dialogIndex", 25);
        GameHost.call("GameScreen", "loadDialogFile");
        assertEquals("&004对话25|", GameHost.get("GameScreen", "dialogText"));

        // Pages start at '&'; text before the first '&' is not a page.
        String text = "x&001甲乙丙丁戊己庚辛壬癸子丑&002寅&卯|";
        GameHost.set("GameScreen", "dialogText", text);
        // Page 0 keeps its "001" prefix. The "x" before the first '&' is not a page, and asking
        // for page 3, past the last page, gives null.
        String[] pages = {"001甲乙丙丁戊己庚辛壬癸子丑", "002寅", "卯", null};
        for (int p = 0; p < pages.length; p++) {
            GameHost.set("GameScreen", "dialogPage", p);
            assertEquals("page " + p, pages[p], GameHost.call("GameScreen", "readDialogLine"));
        }

        // In the bubble, Enter shows the next slice of 11 characters (2-character name), then
        // the next page; 0NN picks the speaker, a page without it keeps the last one.
        playInArea0();
        // "D001#" opens a bubble in scene 21. Swapping in the test text before the next frame
        // makes that frame show it.
        script("D001#");
        assertEquals(21, scene());
        GameHost.set("GameScreen", "dialogText", text);
        GameHost.frames(1);
        speaker(1, "甲乙丙丁戊己庚辛壬癸子丑");
        hold(GameHost.FIRE);
        // Page 0 has 12 characters, so it shows in two slices of 11 and 1; dialogCharIndex 1 is
        // the second slice, still on page 0.
        assertEquals("second slice", 1, GameHost.num("GameScreen", "dialogCharIndex"));
        assertEquals(0, GameHost.num("GameScreen", "dialogPage"));
        hold(GameHost.FIRE);
        GameHost.frames(1);
        speaker(2, "寅");
        hold(GameHost.FIRE);
        GameHost.frames(1);
        // "卯" has no 0NN prefix, so speaker 2 from "002寅" stays.
        speaker(2, "卯");
        hold(GameHost.FIRE);
        GameHost.frames(1);
        assertNull("dialogue over", GameHost.get("GameScreen", "dialogText"));
        GameHost.framesUntil(() -> scene() == 7, 10);
    }

    /**
     * Looks for pure red anywhere in the 56 x 22 px box where the typed digits appear.
     */
    private static boolean redDigitsShown() {
        for (int x = 60; x < 116; x++) {
            for (int y = 140; y < 162; y++) {
                if (rgb(x, y) == 0xff0000) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void passwordOpensWith715AndShowsWrongCodes() {
        playInArea0();
        // "D211#" opens the code entry in dialogue mode 2.
        script("D211#"); // area 17's bank code
        assertEquals(21, scene());
        assertEquals(2, GameHost.num("GameScreen", "dialogMode"));
        hold('1');
        GameHost.frames(1);
        assertEquals("1", GameHost.get("GameScreen", "inputBuffer").toString());
        assertTrue("digits in red", redDigitsShown());
        hold('2');
        hold('3');
        // The third digit completes the wrong code "123": the error flag is set and the buffer is
        // emptied.
        assertTrue("输入错误", (Boolean) GameHost.get("GameScreen", "inputError"));
        assertEquals("cleared", "", GameHost.get("GameScreen", "inputBuffer").toString());
        GameHost.frames(8);
        hold('7');
        assertEquals("no digits while the error shows", "", GameHost.get("GameScreen", "inputBuffer").toString());
        // After 8 + 20 frames the error box is gone, and the right code 715 then closes the
        // dialogue back to play.
        GameHost.frames(20);
        assertEquals("error box gone", false, GameHost.get("GameScreen", "inputError"));
        assertEquals(21, scene());
        hold('7');
        hold('1');
        hold('5');
        GameHost.framesUntil(() -> scene() == 7, 10);
    }
}
