/*
 * Tests area 15's car chase, entered by the exit "R0f03060". The car (animSet 36, state 82) moves
 * 8 px a frame, chasers of sprite type 15 appear on ticks divisible by 30, Up and Down change
 * lanes, and a chaser that hits carries a 60 px box. Once the view's scrollOffset reaches 4, the
 * chase hands over to area 16, with the hero still by car.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Area 15's chase: the car, a chaser every 30 ticks, lanes, area 16 after five sections. */
public class CarChaseTest extends Play {
    /**
     * Counts the live sprites of type 15, the chasers.
     */
    static int chasers() {
        int n = 0;
        for (Object m : list("sprites")) {
            n += num(m, "type") == 15 ? 1 : 0;
        }
        return n;
    }

    /**
     * Gives the first chaser in state 86, the state checked as a hit, or null if there is none.
     */
    static Object hit() {
        for (Object m : list("sprites")) {
            if (num(m, "type") == 15 && st(m) == 86) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void chaseRunsFiveSectionsIntoArea16() {
        playInArea0();
        script("R0f03060#"); // area 5's exit into the chase
        pageUntil(() -> seen()[72] == 1 && scene() == 7, 80); // its talk
        assertEquals("the car", 36, hero("animSet"));
        assertEquals("drives", 82, state());
        int x = x();
        frames(1);
        assertEquals(x + 8, x());
        assertEquals(0, chasers());
        until(() -> chasers() == 1, 30);
        assertEquals("every 30 ticks", 0, num(logic(), "tick") % 30);

        int y = y();
        press(UP);
        frames(2);
        assertEquals("up a lane", 87, state());
        release(UP);
        // Once Up is released, the car is back in state 82, one lane higher, so y is smaller.
        assertTrue(82 == state() && y() < y);
        frames(3);
        y = y();
        press(DOWN);
        frames(2);
        release(DOWN);
        assertTrue("down a lane", y() > y);

        // Raised health keeps the hits from ending the chase; area 16 is then expected to start
        // him at 100.
        GameHost.setField(hero(), "health", 1000); // outlasts the chasers' hits
        Object view = GameHost.get("GameLogic", "view");
        // Waits at most 200 frames for a hit; hit() then gives null if none came, and num fails on
        // it.
        for (int i = 0; i < 200 && hit() == null; i++) {
            frames(1);
        }
        assertEquals("a chaser that hit has the car's 60 px box", 60, num(hit(), "boxWidth"));
        until(() -> num(view, "scrollOffset") == 4, 200);
        until(() -> scene() == 17, 40);
        pageUntil(() -> stage() == 16 && scene() == 7, 60);
        assertEquals("area 16, still by car", 36, hero("animSet"));
        assertEquals(100, hero("health"));
    }
}
