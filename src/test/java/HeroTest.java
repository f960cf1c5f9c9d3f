/*
 * Drives the hero through area 0 by holding keys frame by frame, then asserts on the state
 * numbers, position and health read back through GameHost. The helpers find, floor and flag read
 * the loaded TileMap and the GameLogic view. With them a move test can place the hero beside a
 * tile of the right kind using put, rather than walking there. Each test begins with playInArea0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The hero's moves, attacks and head items in area 0, and the tile-flag and fall rules they
 * rest on. Walks to the special tiles are skipped with put.
 */
public class HeroTest extends Play {
    /**
     * Tile kind values as stored in TileMap.tileData; find searches for these exact bytes.
     */
    static final int LADDER = 3, POLE_TOP = 4, LEDGE = 6, BAR = 7, STEP = 8;

    /**
     * The item key (element 2) of the first entry in pending, which is the item at the head of the
     * bar that # uses.
     */
    static int head() {
        return ((int[]) list("pending").elementAt(0))[2];
    }

    /** {column, row} of the first tile of a kind in the area (tiles are stored column by column). */
    static int[] find(int tile) {
        byte[] tiles = (byte[]) GameHost.get("TileMap", "tileData");
        int rows = GameHost.num("TileMap", "mapRows");
        // Index i maps to column i / rows and row i % rows, because tiles run column by column;
        // with 10 rows, index 23 is column 2, row 3.
        for (int i = 0; i < tiles.length; i++) {
            if (tiles[i] == tile) {
                return new int[] {i / rows, i % rows};
            }
        }
        // Fails the test instead of returning null, since every caller indexes the result at once.
        throw new AssertionError("area 0 needs a tile of kind " + tile);
    }

    /** Feet y on the first floor at or below the row that is not a ladder. */
    static int floor(int col, int row) {
        byte[] tiles = (byte[]) GameHost.get("TileMap", "tileData");
        int rows = GameHost.num("TileMap", "mapRows");
        // Steps down while the tile is a ladder or the view reports no floor at its top-left
        // pixel, so the result is the top of the first standing tile. With 24 px tiles, a ladder
        // at row 5 over a floor at row 6 gives 6 * 24 = 144.
        while (tiles[col * rows + row] == LADDER || flag("isFloorlessAt", col * 24, row * 24)) {
            row++;
        }
        return row * 24;
    }

    static boolean flag(String test, int x, int y) {
        // Calls the named tile query on GameLogic's view object with pixel coordinates.
        return (Boolean) GameHost.callOn(GameHost.get("GameLogic", "view"), test, x, y);
    }

    static boolean flag(String test, int[] tile) {
        // Converts a {column, row} pair to the pixel of that tile's top-left corner.
        return flag(test, tile[0] * 24, tile[1] * 24);
    }

    @Test
    public void walksRunsJumpsCrouchesAndClimbs() {
        playInArea0();
        holdFor(RIGHT, 5);
        // Starting from x 26, five frames at 4 px give 26 + 20 = 46.
        assertEquals("walked 4 px a frame, stopped on release", 46, x());
        assertEquals(8, state());
        // One full tap followed by a held press is the double tap; the run state shows after 3
        // frames.
        GameHost.key(RIGHT);
        frames(1);
        press(RIGHT);
        frames(3);
        assertEquals("a double tap runs", 66, state());
        release(RIGHT);
        assertEquals(8, state());
        int runX = x();
        holdFor('1', 10);
        assertTrue("1 jumps left", x() < runX);
        holdFor('3', 10);
        frames(10);
        assertEquals("landed", 168, y());
        holdFor(UP, 8);
        assertEquals("Up jumps", 2, state());
        until(() -> state() == 8, 30);
        holdFor(DOWN, 2);
        assertEquals("crouch", 43, state());
        holdFor(UP, 1);
        assertEquals("stands up", 8, state());

        int[] t = find(LEDGE);
        // Half a tile left of the ledge column, with his feet on the floor of the column before
        // it, so a few frames of RIGHT bring him against it.
        put(t[0] * 24 - 12, floor(t[0] - 1, t[1]), false);
        holdFor(RIGHT, 3);
        holdFor(UP, 2);
        assertEquals("hangs from the ledge", 50, state());
        holdFor(UP, 2);
        until(() -> state() == 8, 20);
        assertEquals("climbed onto it", t[1] * 24, y());

        t = find(STEP);
        put(t[0] * 24 - 12, floor(t[0], t[1] + 1), false);
        holdFor(UP, 2);
        assertEquals("steps up", 48, state());
        until(() -> state() == 8, 20);
        assertEquals(t[1] * 24, y());

        t = find(LADDER);
        int foot = floor(t[0], t[1]);
        // Adding 12 centres the hero on the ladder column.
        put(t[0] * 24 + 12, foot, false);
        holdFor(UP, 2);
        assertEquals("on the ladder", 62, state());
        holdFor(UP, 1);
        // Either state is accepted, because a single step may already carry him over the top.
        assertTrue("climbs (or over the top)", (state() == 33 || state() == 63) && y() < foot);

        t = find(POLE_TOP);
        foot = floor(t[0], t[1] + 1);
        put(t[0] * 24 + 12, foot, false);
        holdFor(UP, 6);
        assertEquals("grabs the pole", 76, state());
        press(UP);
        frames(3);
        assertTrue("climbs it", state() == 74 && y() < foot);
        release(UP);

        t = find(BAR);
        put(t[0] * 24 + 12, floor(t[0], t[1] + 1), false);
        holdFor(UP, 6);
        assertEquals("hangs from the bar", 59, state());
    }

    @Test
    public void attacksShootsAndUsesHeadItems() {
        playInArea0();
        Object guard = list("sprites").elementAt(1);
        // 18 px left of the guard's drawX puts it within melee reach.
        put(num(guard, "drawX") - 18, 168, false);
        hold(FIRE);
        assertEquals("melee attack", 9, state());
        assertEquals("monster stunned", 17, num(guard, "state"));

        put(60, 168, false);
        script("C30e020e#"); // 得到麻醉枪
        until(() -> scene() == 7, 30);
        // Kept as one reference, so the ammo count read after the shot sees the drop from 6 to 5.
        byte[] flags = flags();
        assertEquals("ammo", 6, flags[0]);
        hold(FIRE);
        assertEquals("aims", 28, state());
        // movers already holds the area's mine, so a second entry is the new shot.
        until(() -> list("movers").size() == 2, 10);
        Object shot = list("movers").lastElement();
        int shotX = num(shot, "drawX");
        frames(1);
        assertEquals("the shot flies", shotX + 15, num(shot, "drawX"));
        assertEquals(5, flags[0]);

        // Pickups dropped where the hero stands, as area 6's 'T' action drops them.
        put(372, 168, false);
        script("T000f060150201#"); // goggles
        frames(4);
        hold(POUND);
        frames(1);
        // A point 30 px right of and 32 px above the hero, in screen coordinates once the camera
        // offset is subtracted; the cone is tested there.
        int cx = x() + 30 - cam("X"), cy = y() - 32 - cam("Y");
        assertTrue("# puts the goggles on: the infrared cone", (rgb(cx, cy) & 0xff0000) != 0);
        frames(3);
        hold(POUND);
        frames(1);
        assertEquals("and off", 0, rgb(cx, cy));
        GameHost.setField(hero(), "health", 30);
        script("T000f060160601#"); // potion
        frames(4);
        hold(POUND);
        // 30 health plus the potion's 50 gives 80.
        assertEquals("potion +50", 80, hero("health"));
        assertEquals("used up", 2, head());

        script("C3110000#"); // 解雷器
        until(() -> scene() == 7, 30);
        Object mine = list("movers").elementAt(0);
        // Crouching 24 px left of the mine is where the disarm action applies.
        put(num(mine, "drawX") - 24, 168, false);
        holdFor(DOWN, 2);
        assertEquals("crouched at the mine", 72, state());
        hold(POUND);
        assertEquals("disarms", 71, state());
        until(() -> !list("movers").contains(mine), 15);
        assertEquals("the mine is the head item", 0, head());
        until(() -> state() == 43, 10);
        hold(POUND);
        assertEquals("lays it", 6, num(list("movers").lastElement(), "type"));
        assertEquals(0, flags[1]);

        list("sprites").removeAllElements(); // with no monster about, a shot still ends off screen
        put(60, 168, false);
        frames(10); // a moment after laying the mine, as a player's next press comes
        hold(FIRE);
        // Waits for the hero's own shot (type 0), then for it to leave movers once it is off
        // screen.
        until(() -> num(list("movers").lastElement(), "type") == 0, 10);
        Object last = list("movers").lastElement();
        until(() -> !list("movers").contains(last), 20);
    }

    @Test
    public void tileFlagsAndFallDamage() {
        playInArea0();
        int[] t = find(LADDER);
        assertTrue("a ladder: climbed, passed, stood on", flag("isLadderAt", t) && flag("isPassableAt", t)
                && flag("isFloorAt", t));
        assertTrue("a ledge: hung from, blocks", flag("isLedgeAt", find(LEDGE)) && !flag("isPassableAt", find(LEDGE)));
        assertTrue("a bar: no floor", flag("isBarAt", find(BAR)) && flag("isFloorlessAt", find(BAR)));
        assertTrue(flag("isStepAt", find(STEP)) && flag("isPoleAt", find(POLE_TOP)));
        assertTrue("air", flag("isFloorlessAt", 12, 12) && flag("hasHeadroomAt", 12, 12));
        // Coordinates left of the map count as open air and as no ladder.
        assertTrue("off the map is open", flag("isFloorlessAt", -30, 12) && !flag("isLadderAt", -30, 12));

        // Falls from a spot in the air above the floor at y 168.
        put(348, 120, false);
        // From y 120 down to the floor at 168 is a 48 px fall.
        until(() -> state() == 8 && y() == 168, 30);
        assertEquals("48 px: no harm", 100, hero("health"));
        put(348, 72, false);
        // 72 to 168 is a 96 px fall; 100 - 40 leaves 60, and state 17 is the hurt reaction.
        until(() -> y() == 168 && state() == 17, 30);
        assertEquals("96 px hurts 40", 60, hero("health"));
        put(348, 24, false);
        until(() -> y() == 168 && state() != 15, 30);
        // A 144 px fall from y 24 ends in state 73, which leads on to the game-over scene.
        assertEquals("144 px is deadly", 73, state());
        until(() -> scene() == 12, 40);
    }
}
