import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

/**
 * The inventory (scene 24, opened by a script's S18 when an item is examined) and the item bar
 * (scene 14, and `#` on its head item).
 */
public class ItemsTest extends Play {
    /** Item keys (element 2) of a vector's entries, head first. */
    private static String keys(String name) {
        StringBuilder s = new StringBuilder();
        for (Object e : list(name)) {
            s.append(((int[]) e)[2]).append(' ');
        }
        return s.toString().trim();
    }

    private static int selected() {
        return GameHost.num("GameScreen", "selectedInventoryIndex");
    }

    private static int page() {
        return ((Number) GameHost.field(GameHost.canvas(), "pageIndex")).intValue();
    }

    /**
     * S18 queues the item the area keys it by, so the stage is set to the area whose script
     * examines it (10: the parchment, 6: Saunière's body) instead of walking there.
     */
    private static void examineIn(int stage) {
        GameHost.set("GameLogic", "stage", stage);
        script("S18#");
        frames(1); // the inventory wraps its description when it is drawn
        GameHost.set("GameLogic", "stage", 0);
        assertEquals("inventory", 24, scene());
    }

    @Test
    public void inventoryShowsPagesAndSwitchesItems() {
        playInArea0();
        examineIn(10);
        assertEquals("10", keys("queue"));
        int lines = ((String[]) GameHost.field(GameHost.canvas(), "wrappedLines")).length;
        int last = (lines - 1) / 4;
        assertTrue("several pages", last >= 1);
        for (int i = 0; i <= last; i++) {
            hold(GameHost.RIGHT);
        }
        assertEquals("stops at the last page", last, page());
        hold('4');
        assertEquals(last - 1, page());
        for (int i = 0; i <= last; i++) {
            hold(GameHost.LEFT);
        }
        assertEquals("stops at the first page", 0, page());
        hold('6');
        hold(GameHost.SOFT_R);
        GameHost.framesUntil(() -> scene() == 7, 5);
        assertEquals("page reset", 0, page());

        examineIn(6);
        assertEquals("newest first", "13 10", keys("queue"));
        assertEquals(0, selected());
        hold('8');
        assertEquals(1, selected());
        hold(GameHost.DOWN);
        assertEquals("wraps", 0, selected());
        hold('2');
        assertEquals("wraps back", 1, selected());
        hold(GameHost.SOFT_R);
        GameHost.framesUntil(() -> scene() == 7, 5);

        // 回主菜单, a new game, the diary picked up (area 2's block does pushEntry(20, 0, 1,
        // queue)): `#` on the diary opens the one-entry inventory on that entry.
        hold(GameHost.SOFT_R);
        hold(GameHost.UP);
        hold(GameHost.FIRE);
        assertEquals("main menu", 2, scene());
        newGame();
        GameHost.call("GameLogic", "pushEntry", 20, 0, 1, list("queue"));
        GameHost.frames(5);
        hold(GameHost.POUND);
        GameHost.frames(1);
        assertEquals(24, scene());
        assertEquals(0, selected());
    }

    @Test
    public void itemBarRotatesAndPoundUsesTheHead() {
        playInArea0();
        assertEquals("the diary", "1", keys("pending"));
        GameHost.frames(5);
        hold(GameHost.POUND); // the diary opens the inventory, empty at the start
        assertEquals(24, scene());
        hold(GameHost.RIGHT);
        hold(GameHost.SOFT_R);
        GameHost.framesUntil(() -> scene() == 7, 5);

        list("pending").removeAllElements(); // no items: the bar opens empty and Up/Down do nothing
        hold('0');
        hold(GameHost.UP);
        hold(GameHost.DOWN);
        assertEquals(14, scene());
        hold('0');
        GameHost.call("GameLogic", "pushEntry", 20, 0, 1, list("pending"));
        GameHost.call("GameLogic", "pushEntry", 21, 0, 2, list("pending")); // goggles
        GameHost.call("GameLogic", "pushEntry", 22, 0, 6, list("pending")); // blood vial
        hold('0');
        assertEquals("item bar", 14, scene());
        hold(GameHost.DOWN);
        assertEquals("2 1 6", keys("pending"));
        hold('8');
        assertEquals("1 6 2", keys("pending"));
        hold('2');
        hold(GameHost.UP);
        assertEquals("6 2 1", keys("pending"));
        hold('8');
        hold('0');
        assertEquals("closed", 7, scene());
        GameHost.frames(5);
        hold(GameHost.POUND);
        GameHost.frames(1);
        assertEquals("goggles on", true, GameHost.get("Player2", "gogglesOn"));
    }
}
