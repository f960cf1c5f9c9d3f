import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/**
 * Monsters patrol, spot, chase and shoot, are stunned and downed, drop items; the area 7 laser
 * and the area 0 mine hurt; the health bar follows. The hero is put in place with put.
 */
public class MonsterTest extends Play {
    static boolean box(String method, Object... args) {
        return (Boolean) GameHost.call("SpriteTable", method, args);
    }

    @Test
    public void monstersPatrolSpotChaseShootAndGoDown() {
        playInArea0();
        Object guard = list("sprites").elementAt(1); // kind 6
        Object patrol = list("sprites").elementAt(2); // kind 5, spawn x 588, range 60
        until(() -> st(patrol) == 21, 80);
        int from = x(patrol);
        frames(3);
        assertTrue("patrols", x(patrol) != from);
        until(() -> st(patrol) == 8, 80);
        assertTrue("within its range", Math.abs(x(patrol) - 588) <= 64);

        until(() -> st(patrol) == 21, 80);
        put(x(patrol) + (is(patrol, "facingLeft") ? -50 : 50), 168, false);
        until(() -> st(patrol) == 70, 5); // spotted
        until(() -> list("movers").size() == 2, 40);
        assertEquals("shot", 2, num(list("movers").lastElement(), "type"));
        assertEquals("full bar", 0xff0000, rgb(69, 202));
        until(() -> state() == 17, 10);
        assertEquals("shot damage", 95, hero("health"));
        assertEquals("the bar follows", 0x404040, rgb(69, 202));
        assertEquals(0xff0000, rgb(67, 202));

        script("A0121070046400#"); // a kind 4 guard, as the 'A' action adds them
        Object chaser = list("sprites").lastElement();
        put(x(chaser) - 70, 168, false); // in sight, beyond its reach
        until(() -> st(chaser) == 53, 40);
        from = x(chaser);
        frames(2);
        assertTrue("chases", x(chaser) < from);

        int seed = 0; // a seed whose first hit rolls 21..30 of 100: a potion drop
        while (Math.abs(new Random(seed).nextInt() % 100) / 10 != 2 || Math.abs(new Random(seed).nextInt() % 100) == 20) {
            seed++;
        }
        GameHost.setField(hero(), "random", new Random(seed));
        put(x(guard) - 18, 168, false);
        hold(FIRE);
        assertEquals("stunned", 17, st(guard));
        assertEquals("drop", 6, num(list("blocks").lastElement(), "kind"));
        until(() -> st(guard) == 67, 40);
        frames(20);
        assertEquals("stays down a while", 67, st(guard));

        script("C30e020e#");
        until(() -> scene() == 7, 30);
        put(x(patrol) - 70, 168, false);
        holdFor(FIRE, 1);
        until(() -> st(patrol) == 67, 40); // a shot downs it
    }

    @Test
    public void kind8HitPointsFollowTheAreasThatSpawnIt() {
        playInArea0();
        int[][] areaHp = {{4, 50}, {9, 100}, {20, 120}};
        for (int i = 0; i < areaHp.length; i++) {
            GameHost.set("GameLogic", "stage", areaHp[i][0]); // as when that area's 'A' action runs
            script("A0302050086400#");
            assertEquals("area " + areaHp[i][0], areaHp[i][1], num(list("sprites").lastElement(), "health"));
        }
    }

    @Test
    public void kind3WindsUpAndShootsAtTheHeroInFront() {
        playInArea0();
        script("A010a070036400#"); // kind 3 at x 240, facing left
        Object gunner = list("sprites").lastElement();
        put(190, 168, false);
        until(() -> st(gunner) == 28, 5);
        until(() -> st(gunner) == 9, 10);
        int shots = list("movers").size();
        until(() -> list("movers").size() > shots, 10);
        assertEquals("its shot", 3, num(list("movers").lastElement(), "type"));
    }

    @Test
    public void kind8LungesRunTheirLengthFromWhereTheyStart() {
        playInArea0();
        int seed = 0; // a seed whose first roll is over 80 of 100: a lunge from the alert
        while (Math.abs(new Random(seed).nextInt()) % 100 <= 80) {
            seed++;
        }
        int[] from = {67, 70}; // downed, alert
        for (int i = 0; i < from.length; i++) {
            script("A030a070086400#"); // kind 8 at x 240
            Object boss = list("sprites").lastElement();
            GameHost.setField(boss, "random", new Random(seed));
            put(148, 168, false);
            GameHost.callOn(boss, "resetAnimation", from[i], 8);
            until(() -> st(boss) == 25, 30);
            int start = x(boss);
            until(() -> st(boss) != 25, 20);
            assertTrue("from state " + from[i], start - x(boss) > 50);
            list("sprites").removeElement(boss);
        }
    }

    @Test
    public void patrolsTurnAtALedgeWalkingEitherWay() {
        playInArea0();
        script("A010605005c800#"); // kind 5 on the platform at columns 5..13, row 5, facing left
        Object patrol = list("sprites").lastElement();
        int min = x(patrol), max = min;
        for (int i = 0; i < 80; i++) {
            frames(1);
            min = Math.min(min, x(patrol));
            max = Math.max(max, x(patrol));
        }
        assertTrue("turns at the left edge, x 120: " + min, min >= 120);
        assertTrue("and at the right edge, x 336: " + max, max > 300 && max <= 336);
    }

    @Test
    public void laserAndMineHurt() {
        playInArea0();
        Object mine = list("movers").elementAt(0);
        put(x(mine) - 20, 168, false);
        press(RIGHT);
        until(() -> state() == 64, 10);
        release(RIGHT);
        assertEquals("a mine is deadly", 0, hero("health"));
        assertFalse("it goes off", list("movers").contains(mine));

        playInArea0();
        script("R0702070#"); // area 6's exit into area 7, whose laser runs in play
        until(() -> stage() == 7 && scene() == 7, 40);
        until(() -> scene() == 7 && state() == 8, 200);
        Object laser = list("movers").elementAt(0);
        assertEquals(4, num(laser, "type"));
        put(x(laser) + 40, 192, false); // in its second beam
        until(() -> state() == 17, 40);
        assertEquals("laser damage", 90, hero("health"));
        assertEquals("only while the beam is on", 8, st(laser));
    }

    @Test
    public void boxTests() {
        GameHost.start();
        // overlapsBox takes boxes by their bottom edge; touching edges overlap.
        assertTrue(box("overlapsBox", 0, 10, 10, 10, 10, 20, 10, 10));
        assertFalse(box("overlapsBox", 0, 10, 10, 10, 11, 10, 10, 10));
        assertFalse("bottom edge, not top", box("overlapsBox", 0, 10, 10, 10, 0, 21, 10, 10));
        // sweptOverlap takes the second box by two corners (the script's zones): 24..48 x 0..24.
        assertTrue(box("sweptOverlap", 20, 0, 10, 10, 24, 0, 48, 24));
        assertTrue(box("sweptOverlap", 48, 24, 10, 10, 24, 0, 48, 24));
        assertFalse(box("sweptOverlap", 49, 0, 10, 10, 24, 0, 48, 24));
        assertFalse(box("sweptOverlap", 30, 25, 10, 10, 24, 0, 48, 24));
        assertTrue("edges inclusive", box("pointInRect", 0, 0, 10, 10, 10, 10));
        assertFalse(box("pointInRect", 0, 0, 10, 10, 11, 5));
    }
}
