import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Hints, pickups, pans and walks as area scripts run them (their exits skip the way there);
 * then the interpreter's rules: token widths, '&' and '|', and the line scheduler.
 */
public class ScriptTest extends Play {
    /**
     * Replaces every script line with this one, so later frames run only this line until it is
     * replaced again.
     */
    static boolean condition(String line) {
        GameHost.setField(logic(), "scriptLines", new String[] {line});
        return (Boolean) GameHost.callOn(logic(), "checkCondition", 0);
    }

    @Test
    public void hintsPickupsPansAndWalks() {
        playInArea0();
        press(RIGHT);
        untilScene(23);
        release(RIGHT);
        frames(8);
        assertTrue("hint label", MenuTest.drawn().contains("上键攀爬/ffb415"));
        // The spawn point is converted from world to screen coordinates by subtracting the camera.
        // Red pixels are counted in a 39x39 square around it, and more than 30 counts as a drawn
        // ring.
        int cx = num(logic(), "spawnX") - cam("X");
        int cy = num(logic(), "spawnY") - cam("Y");
        int red = 0;
        for (int i = 0; i < 39 * 39; i++) {
            red += rgb(cx - 19 + i % 39, cy - 19 + i / 39) == 0xff0000 ? 1 : 0;
        }
        assertTrue("ring marker", red > 30);
        untilScene(7);
        // Walking off and back over the spot does not raise the counter above 1.
        holdFor(LEFT, 5);
        holdFor(RIGHT, 6);
        assertEquals("a hint shows once", 1, seen()[0]);

        script("R0a020e0#"); // area 10, at the gun
        untilScene(7);
        press(STAR);
        untilScene(23);
        release(STAR);
        frames(6);
        assertTrue(MenuTest.drawn().contains("得到麻醉枪/ffffff"));
        untilScene(7);
        assertEquals("ammo", 6, flags()[0]);

        script("R0702070#"); // area 7 in play: the camera pans to (360, 168)
        untilScene(22);
        until(() -> scene() != 22, 100);
        // The camera ends offset from the target by 101 and 110, so (360, 168) gives (259, 58).
        assertEquals("panned", 360 - 101, cam("X"));
        assertEquals(168 - 110, cam("Y"));

        script("R0500060#"); // area 5: the hero and a monster walk, talk, and he leaves
        untilScene(7);
        press(RIGHT);
        untilScene(20);
        release(RIGHT);
        // walkActor 0 is the hero; it changes to 7 once his walk is done.
        assertEquals("the hero walks", 0, GameHost.num("GameScreen", "walkActor"));
        until(() -> GameHost.num("GameScreen", "walkActor") == 7, 40);
        // Columns are 24 px wide, so column 7's centre is 7*24+12 = 180; the check allows 180 to
        // 183.
        assertTrue("to column 7", x() >= 7 * 24 + 12 && x() < 7 * 24 + 16);
        // The walker is taken while it is the last sprite, before the dialogue starts.
        Object walker = list("sprites").lastElement();
        untilScene(21);
        assertEquals("the monster walked to column 8", 8 * 24 + 12, x(walker));
        // Pages the dialogue until the line moves play to area 6.
        pageUntil(() -> stage() == 6 && scene() == 7, 200);
        assertFalse("the monster left", list("sprites").contains(walker));
        assertEquals("the line ran once", 1, seen()[28]);
    }

    @Test
    public void tokensConsumeTheirWidths() {
        playInArea0();
        Object logic = logic();
        // Each of these settings gives one condition token a value to test against.
        seen()[1] = 1;
        GameHost.call("GameLogic", "pushEntry", 49, 0, 5, list("pending"));
        GameHost.setField(logic, "lastInput", 42);
        GameHost.callOn(logic, "addBlock", new short[] {0, 0, 0, 20, 3, 1});
        GameHost.setField(logic, "ticks", 16);
        GameHost.setField(hero(), "drawX", 30); // feet at (30, 48): in the zone 0..48 x 0..48
        GameHost.setField(hero(), "drawY", 48);
        assertTrue(condition("E011&F0011020&X5&H6&K2a&L03&T10&C000000202@"));
        // These two lines differ from the first only in the C token or the T token. Each fails, so
        // every token is read at its own width and its own value decides the result.
        assertFalse(condition("E011&F0011020&X5&H6&K2a&L03&T10&C002000302@"));
        assertFalse(condition("E011&F0011020&X5&H6&K2a&L03&T11&C000000202@"));
        assertTrue("F1 is or", condition("F1010020@"));
        assertFalse(condition("X6@") || condition("H5@"));
        assertFalse("& stops at a false test", condition("E010&E011@"));
        assertTrue("| ends at a true test", condition("E011|E010@"));
        assertTrue("| lets the next test decide", condition("E010|E011@"));
        // Three false tests joined by '|' give false.
        assertFalse(condition("E010|E021|E010@"));

        // One call runs every '&'-joined action and reaches '#' only if each took its width.
        GameHost.setField(logic, "scriptText", "A010506105640a&F000591b&J00&P020310&T0002030150601&G0#");
        GameHost.callOn(logic, "runMission");
        assertNull("reached #", GameHost.field(logic, "scriptText"));
        // The sprite added by A is the last one; its type, position and attack power come from the
        // token's fields.
        Object added = list("sprites").lastElement();
        assertEquals(5, num(added, "type"));
        assertEquals(120, x(added));
        assertEquals(144, num(added, "drawY"));
        assertEquals(10, num(added, "attackPower"));
        assertEquals("F sets the pose", 89, state());
        assertEquals("P moves", 48, x());
        assertEquals(72, y());
        assertTrue("G shows the hero again", is(hero(), "active"));
        assertEquals("T adds a block", 6, num(list("blocks").lastElement(), "kind"));
        GameHost.setField(logic, "scriptText", "L0a#");
        GameHost.callOn(logic, "runMission");
        assertFalse("L removes", list("sprites").contains(added));
    }

    @Test
    public void linesTakeTurnsOneAFrame() {
        playInArea0();
        Object logic = logic();
        GameHost.setField(logic, "scriptLines", new String[] {"E000@J00#", "K2a@J00#", "K2a@J00#"});
        GameHost.setField(logic, "lineEnd", 2);
        GameHost.setField(logic, "lineCursor", 0);
        int[] seen = seen();
        seen[0] = 0;
        // Within one frame the first line's condition holds and it starts, which switches to scene
        // 15.
        frames(1);
        assertEquals("a line that holds starts", 15, scene());
        // Two more frames reach '#', and that raises the line's counter to 1.
        frames(2);
        assertEquals("# counts it", 1, seen[0]);
        press(STAR);
        frames(30);
        release(STAR);
        assertEquals("guarded by its own counter: once", 1, seen[0]);
        assertTrue("held *: both lines run, in turns", seen[1] >= 4 && Math.abs(seen[1] - seen[2]) <= 1);
    }
}
