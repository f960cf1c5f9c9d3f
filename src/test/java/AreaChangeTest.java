/*
 * Tests area changes on the running game: the hero ducks into and out of a door zone, a script
 * exit in area 0 fades through scenes 27, 17 and 18 into area 1, every 'R' exit token in every
 * area's script is replayed to check that its arrival point has ground, and the camera's centring
 * and following stay inside the map. Each test starts from playInArea0, because all of them drive
 * the same static game state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Script exits fade out with the next area's name and play goes on there; door zones hide. */
public class AreaChangeTest extends Play {
    /**
     * Writes TileMap's camera statics directly, so that a followCamera check starts from a known
     * offset.
     */
    static void camera(int x, int y) {
        GameHost.set("TileMap", "cameraX", x);
        GameHost.set("TileMap", "cameraY", y);
    }

    @Test
    public void starAtTheExitLeadsToArea1AndDoorsHide() {
        playInArea0();
        // Up in the door zone leads to state 57 with the feet 24 px higher (144), and Down brings
        // back state 8 at 168.
        put(610, 168, false); // area 0's door zone, x 604..620
        holdFor(UP, 1);
        until(() -> state() == 57, 20);
        assertEquals("hidden in the door", 144, y());
        holdFor(DOWN, 1);
        until(() -> state() == 8, 20);
        assertEquals("out again", 168, y());

        put(876, 168, false); // the exit zone, columns 36-37, skipping the walk
        press(STAR);
        // Star in the exit zone starts the change: scene 27, then scene 17, which draws the next
        // area's name in white, then 18, then play (7) in stage 1.
        until(() -> scene() == 27, 10);
        release(STAR);
        until(() -> scene() == 17, 10);
        String name = ((String[]) GameHost.get("TileMap", "areaNames"))[1];
        assertTrue("the next area's name", MenuTest.drawn().contains(name + "/ffffff"));
        until(() -> scene() == 18, 10);
        assertEquals(1, stage());
        until(() -> scene() == 7, 20);
        assertEquals("where the script puts him", 34, x());
        assertEquals(168, y());
        assertEquals("the line is done", 1, seen()[8]);
        frames(10);
        assertEquals("and stands there", 8, state());
        assertEquals(168, y());
    }

    /** Every 'R' exit of every area's script, run as its line runs it, lands the hero on ground there. */
    @Test
    public void everyExitLandsOnGround() {
        playInArea0();
        StringBuilder bad = new StringBuilder();
        // 'R', then two hex digits for the area, two for the tile column and two for the tile row;
        // land reads no further digits. Only the part of each line from its '@' on is searched.
        Pattern exitToken = Pattern.compile("R[0-9a-f]{7}");
        for (String[] area : (String[][]) GameHost.field(logic(), "scripts")) {
            for (String line : area) {
                for (Matcher m = exitToken.matcher(line.substring(line.indexOf('@'))); m.find();) {
                    land(m.group(), bad);
                }
            }
        }
        assertEquals("exits without ground at the arrival", "", bad.toString());
    }

    private static void land(String exit, StringBuilder bad) {
        // Worked example with "R0f03060": area 0x0f = 15, x = 3 * 24 + 10 = 82, and y = 6 * 24 +
        // 24 = 168, the bottom of tile row 6, where standing feet rest.
        int to = Integer.parseInt(exit.substring(1, 3), 16);
        int x = Integer.parseInt(exit.substring(3, 5), 16) * 24 + 10;
        int y = Integer.parseInt(exit.substring(5, 7), 16) * 24 + 24;
        // The token runs alone as a script line, closed by '#' as the scripts' lines are.
        script(exit + "#");
        until(() -> scene() != 15 && scene() != 17
                && scene() != 18, 40);
        assertEquals(exit, to, stage());
        // Up to 8 px of drift is allowed, which is one frame of the car moving in the chase.
        assertTrue(exit, x() - x >= 0 && x() - x <= 8); // the car drives on
        // With no script lines left, the arrival scene does not start. The twelve frames in play
        // let the hero fall if there is no floor, and a fall shows up as a changed y.
        GameHost.setField(logic(), "scriptLines", null); // no arrival scene this time
        GameHost.call("GameScreen", "changeScene", 7);
        frames(12);
        // Failures are collected rather than asserted, so that one run lists every bad exit.
        if (y() != y) {
            bad.append(exit).append(": area ").append(to).append(" (").append(x).append(",").append(y)
                    .append(") ends at y ").append(y()).append("; ");
        }
    }

    @Test
    public void cameraStaysOnTheMap() {
        playInArea0(); // area 0: 52 x 10 tiles, 1248 x 240 px
        // Map height 240 minus screen height 220 gives 20, plus 23 px of slack, so Y is 43. X is
        // 600 - 75 = 525.
        GameHost.call("TileMap", "centerCamera", 600, 400, false);
        assertEquals("75 px ahead of him", 525, cam("X"));
        assertEquals("at most 23 px past the bottom", 240 - 220 + 23, cam("Y"));
        GameHost.call("TileMap", "centerCamera", 1240, 0, true);
        // 1248 - 176 = 1072, the map width minus the screen width.
        assertEquals("right edge", 1248 - 176, cam("X"));
        assertEquals("top edge", 0, cam("Y"));
        GameHost.call("TileMap", "centerCamera", 10, 168, false);
        assertEquals("left edge", 0, cam("X"));
        camera(500, 0);
        GameHost.call("TileMap", "followCamera", 700, 110, false, 10);
        // From 500 toward 700 - 75 = 625, the camera moves only 10 px. Toward 589 - 75 = 514, it
        // is within 10 of 510, so it lands there exactly.
        assertEquals("follows at most speed px a frame", 510, cam("X"));
        GameHost.call("TileMap", "followCamera", 589, 110, false, 10);
        assertEquals("snaps once within speed", 514, cam("X"));
        camera(1070, 0);
        GameHost.call("TileMap", "followCamera", 1400, 0, false, 10);
        assertEquals("clamped right", 1072, cam("X"));
        GameHost.set("GameLogic", "wideMode", true); // a boss fight's scroll limit
        GameHost.set("GameLogic", "scrollLimit", 216);
        // With wideMode on, the expected right limit is scrollLimit + 96 - 176 = 136, even at
        // speed 50.
        GameHost.call("TileMap", "followCamera", 1400, 0, false, 50);
        assertEquals(216 + 96 - 176, cam("X"));
    }
}
