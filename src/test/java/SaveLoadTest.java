/*
 * Covers saving at a save point, loading from the main menu, and a direct saveGame/loadGame round
 * trip of the record. Records are read from GameScreen's saveSlotData, one byte array per slot. A
 * one-byte array {0} marks an empty slot, and a filled record begins with the stage number. Each
 * test starts the game afresh, and that start empties the in-memory store, so every test begins
 * with both slots empty. The menu tests use key presses and scene numbers; the round-trip test
 * sets fields directly and compares them after a reset.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

/**
 * Saving at a save point and loading from the main menu, and the record layout they
 * share. The in-memory record store of GameHost does not survive start(), so the file store's
 * survival across restarts is checked in the emulator window, not here.
 */
public class SaveLoadTest extends Play {
    /**
     * Reflects the slots as last read by loadSaveSlots; a length of 1 means the slot is empty.
     */
    private static byte[][] slots() {
        return (byte[][]) GameHost.get("GameScreen", "saveSlotData");
    }

    /**
     * New game, then the hero stands on area 5's save point (triggerTable row {5, 48, 168}). The
     * walk there is skipped: nextStage and placeHero are what an area exit's script sets and calls.
     */
    private static void playAtSavePoint() {
        GameHost.startAtMenu();
        newGame();
        // nextStage is set before placeHero so that the area change goes to area 5.
        GameHost.set("GameLogic", "nextStage", 5);
        GameHost.call("GameLogic", "placeHero", (short) 38, (short) 168, (byte) 0);
        // Waits for play to resume after the area change, then two more frames so the save point's
        // prompt is up before the tests read it.
        GameHost.framesUntil(() -> scene() == 7, 100);
        GameHost.frames(2);
    }

    @Test
    public void saveAtSavePointIntoTheChosenSlot() {
        playAtSavePoint();
        assertEquals("stage", 5, GameHost.num("GameLogic", "stage"));
        assertEquals("message box", true, GameHost.field(GameHost.get("GameScreen", "gameState"), "showMessage"));
        String[] names = (String[]) GameHost.get("GameScreen", "itemNames");
        assertEquals("*键保存", names[GameHost.num("GameScreen", "selectedItemIndex")]);

        hold(GameHost.STAR);
        assertEquals("游戏记录", 30, scene());
        assertEquals("first use: slot 1 empty", 1, slots()[0].length);
        assertEquals("first use: slot 2 empty", 1, slots()[1].length);
        // There are two slots and the index wraps: from 0, Down gives 1, Down gives 0, and Up
        // gives 1 again.
        hold(GameHost.DOWN);
        hold(GameHost.DOWN);
        hold(GameHost.UP);
        assertEquals("Down, Down, Up wrap to slot 2", 1, ((Number) GameHost.field(GameHost.canvas(), "menuIndex")).intValue());
        // FIRE writes the slot and closes the record screen; after 10 more frames the game is
        // still in play.
        hold(GameHost.FIRE);
        assertEquals("play goes on", 7, scene());
        GameHost.frames(10);
        assertEquals("play goes on", 7, scene());

        hold(GameHost.STAR);
        assertEquals(30, scene());
        assertEquals("slot 1 untouched", 1, slots()[0].length);
        // A filled record's first byte is the stage, used here as an index into areaNames.
        assertEquals("slot 2 holds area 5", "卢浮宫走廊", ((String[]) GameHost.get("TileMap", "areaNames"))[slots()[1][0]]);
        hold(GameHost.SOFT_R);
        assertEquals("F2 back to play", 7, scene());
    }

    @Test
    public void loadFromTheMenuRestoresTheSavedGame() {
        playAtSavePoint();
        // Health, the first flag, one script counter and an extra item are set away from their
        // defaults, so a match after loading must come from the record.
        GameHost.setField(hero(), "health", 77);
        ((byte[]) GameHost.get("GameLogic", "flags"))[0] = 6;
        ((int[]) GameHost.get("GameLogic", "scriptSeen"))[20] = 2;
        // After this push the pending list holds 2 entries, with the potion at index 0.
        GameHost.call("GameLogic", "pushEntry", 22, 0, 6, list("pending")); // a potion over the diary
        int x = hero("drawX");
        // STAR opens the records, and Down then FIRE saves into slot 2.
        hold(GameHost.STAR);
        hold(GameHost.DOWN);
        hold(GameHost.FIRE);

        hold(GameHost.SOFT_R); // pause menu, Up wraps to 回主菜单
        hold(GameHost.UP);
        hold(GameHost.FIRE);
        assertEquals("main menu", 2, scene());
        // Going back to the main menu empties the item list, so any items found later came from
        // the load.
        assertTrue("the game was cleared", list("pending").isEmpty());
        // Steps right through the main menu until index 1, the load entry.
        while (((Number) GameHost.field(GameHost.canvas(), "menuIndex")).intValue() != 1) {
            hold(GameHost.RIGHT);
        }
        hold(GameHost.FIRE);
        assertEquals("载入游戏", 30, scene());
        assertEquals("slot 1 empty", 1, slots()[0].length);
        // FIRE on an empty slot stays on the record screen and restores nothing.
        hold(GameHost.FIRE);
        assertEquals("an empty slot loads nothing", 30, scene());
        assertTrue(list("pending").isEmpty());

        hold(GameHost.DOWN);
        hold(GameHost.FIRE);
        // Loading passes through scene 31 and scene 17 before play resumes in scene 7.
        assertEquals("loading bar", 31, scene());
        GameHost.framesUntil(() -> scene() == 17, 10);
        GameHost.framesUntil(() -> scene() == 7, 100);
        GameHost.frames(5);
        assertEquals("play goes on", 7, scene());
        assertEquals("saved area", 5, GameHost.num("GameLogic", "stage"));
        assertEquals("health", 77, hero("health"));
        assertEquals("placeHero stands the hero 10 px right of the saved x", x + 10, hero("drawX"));
        assertEquals(168, hero("drawY"));
        assertEquals("flags", 6, ((byte[]) GameHost.get("GameLogic", "flags"))[0]);
        assertEquals("script progress", 2, ((int[]) GameHost.get("GameLogic", "scriptSeen"))[20]);
        assertEquals("items", 2, list("pending").size());
        assertEquals("the potion still heads the item bar", 6, ((int[]) list("pending").get(0))[2]);
    }

    @Test
    public void recordLayoutRoundTrip() {
        GameHost.startAtMenu();
        Object game = GameHost.get("GameScreen", "gameState");
        GameHost.call("GameScreen", "loadSaveSlots");
        assertArrayEquals("first use makes the empty marker", new byte[] {0}, slots()[0]);
        assertArrayEquals(new byte[] {0}, slots()[1]);
        // saveSlot counts from 1, while slots() counts from 0; slot 1 here is slots()[0], which
        // holds only the empty marker, so loadGame returns false.
        GameHost.set("GameScreen", "saveSlot", 1);
        assertFalse("an empty marker loads nothing", (Boolean) GameHost.call("GameScreen", "loadGame"));

        // The values are chosen to differ from the defaults; a flag of -2 also checks that a
        // negative byte comes back with its sign.
        boolean[] taken = {true, false, true, false, true};
        int[] rings = {0, 1, 0, 1, 1, 0};
        int[][] queue = {{41, 0, 4}, {20, 0, 1}};
        int[][] pending = {{22, 0, 6}, {20, 0, 1}, {-1, 0, 13}};
        byte[] flags = {6, 1, -2, 3};
        int[] seen = (int[]) GameHost.get("GameLogic", "scriptSeen");
        for (int i = 0; i < seen.length; i++) {
            seen[i] = i % 3;
        }
        GameHost.set("GameLogic", "stage", 18);
        GameHost.setField(hero(), "health", 63);
        GameHost.setField(hero(), "drawX", 531);
        GameHost.setField(hero(), "drawY", 360);
        System.arraycopy(taken, 0, (boolean[]) GameHost.field(game, "itemTaken"), 0, 5);
        int[][] markers = (int[][]) GameHost.field(game, "markers");
        // Column 3 of each marker row is the ring state that the record stores.
        for (int i = 0; i < rings.length; i++) {
            markers[i][3] = rings[i];
        }
        // Entries are pushed from last to first. pushEntry puts each one at the head, so the list
        // ends up in array order.
        for (int i = queue.length - 1; i >= 0; i--) {
            GameHost.call("GameLogic", "pushEntry", queue[i][0], queue[i][1], queue[i][2], list("queue"));
        }
        for (int i = pending.length - 1; i >= 0; i--) {
            GameHost.call("GameLogic", "pushEntry", pending[i][0], pending[i][1], pending[i][2], list("pending"));
        }
        System.arraycopy(flags, 0, (byte[]) GameHost.get("GameLogic", "flags"), 0, 4);
        GameHost.set("GameScreen", "saveSlot", 2);
        assertTrue((Boolean) GameHost.call("GameScreen", "saveGame"));

        GameHost.call("GameScreen", "loadSaveSlots");
        assertArrayEquals("slot 1 untouched", new byte[] {0}, slots()[0]);
        // The sum without the counters is 56 bytes: stage 1, health 1, x 2, y 2, taken 5, rings
        // 24, two list sizes 2, five entries of 3 bytes 15, and flags 4. Each script counter adds
        // 4 bytes on top of that.
        assertEquals("stage, health, x, y, 5 flags, 6 rings, 2 sizes, counters, entries, flags",
                1 + 1 + 2 + 2 + 5 + 6 * 4 + 2 + seen.length * 4 + 3 * 5 + 4, slots()[1].length);
        assertEquals(18, slots()[1][0]);

        // Clearing, resetting, setting health to 100 and setting every ring to 1 wipe the saved
        // state, so loadGame must restore all of it. saveSlot is still 2.
        GameHost.callOn(game, "clearStage");
        GameHost.callOn(game, "reset"); // as 回主菜单 does
        GameHost.setField(hero(), "health", 100);
        for (int[] box : markers) {
            box[3] = 1;
        }
        assertTrue((Boolean) GameHost.call("GameScreen", "loadGame"));
        assertEquals(18, GameHost.num("GameLogic", "stage"));
        // Loading sets nextStage to the saved stage as well as stage.
        assertEquals(18, GameHost.num("GameLogic", "nextStage"));
        assertEquals(63, hero("health"));
        assertEquals(531, hero("drawX"));
        assertEquals(360, hero("drawY"));
        assertArrayEquals(taken, (boolean[]) GameHost.field(game, "itemTaken"));
        for (int i = 0; i < rings.length; i++) {
            assertEquals("ring " + i, rings[i], markers[i][3]);
        }
        for (int i = 0; i < seen.length; i++) {
            assertEquals("counter " + i, i % 3, ((int[]) GameHost.get("GameLogic", "scriptSeen"))[i]);
        }
        assertEquals(queue.length, list("queue").size());
        for (int i = 0; i < queue.length; i++) {
            assertArrayEquals("queue entry " + i + " in its saved place", queue[i], (int[]) list("queue").get(i));
        }
        assertEquals(pending.length, list("pending").size());
        for (int i = 0; i < pending.length; i++) {
            assertArrayEquals("pending entry " + i + " in its saved place", pending[i], (int[]) list("pending").get(i));
        }
        assertArrayEquals(flags, (byte[]) GameHost.get("GameLogic", "flags"));
    }
}
