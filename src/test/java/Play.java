import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.function.BooleanSupplier;

/** Helpers shared by the job tests: keys, frames, reaching play, the hero and the world's lists. */
abstract class Play {
    static final int UP = GameHost.UP, DOWN = GameHost.DOWN, LEFT = GameHost.LEFT, RIGHT = GameHost.RIGHT,
            FIRE = GameHost.FIRE, SOFT_R = GameHost.SOFT_R, STAR = GameHost.STAR, POUND = GameHost.POUND;

    static void press(int key) {
        GameHost.press(key);
    }

    static void release(int key) {
        GameHost.release(key);
    }

    static int scene() {
        return GameHost.num("GameScreen", "sceneId");
    }

    static int stage() {
        return GameHost.num("GameLogic", "stage");
    }

    static Object logic() {
        return GameHost.get("GameScreen", "gameState");
    }

    static Object hero() {
        return GameHost.get("GameLogic", "hero");
    }

    /** A number field of the hero, e.g. hero("health") (health). */
    static int hero(String field) {
        return num(hero(), field);
    }

    static int state() {
        return hero("state");
    }

    static int x() {
        return hero("drawX");
    }

    static int y() {
        return hero("drawY");
    }

    static int x(Object o) {
        return num(o, "drawX");
    }

    static int st(Object o) {
        return num(o, "state");
    }

    static int num(Object o, String field) {
        return ((Number) GameHost.field(o, field)).intValue();
    }

    static boolean is(Object o, String field) {
        return (Boolean) GameHost.field(o, field);
    }

    static Vector<?> list(String name) {
        return (Vector<?>) GameHost.get("GameLogic", name);
    }

    static int[] seen() {
        return (int[]) GameHost.get("GameLogic", "scriptSeen");
    }

    static byte[] flags() {
        return (byte[]) GameHost.get("GameLogic", "flags");
    }

    static int cam(String axis) {
        return GameHost.num("TileMap", "camera" + axis);
    }

    static int rgb(int x, int y) {
        return GameHost.screen().getRGB(x, y) & 0xffffff;
    }

    static void frames(int n) {
        GameHost.frames(n);
    }

    static void until(BooleanSupplier condition, int max) {
        GameHost.framesUntil(condition, max);
    }

    static void untilScene(int scene) {
        GameHost.framesUntil(() -> scene() == scene, 100);
    }

    /** A key held for one frame, as a player's press is. */
    static void hold(int key) {
        press(key);
        frames(1);
        release(key);
    }

    /** Holds a key for n frames, then waits 3, or the next key would pair with it as a double tap. */
    static void holdFor(int key, int n) {
        press(key);
        frames(n);
        release(key);
        frames(3);
    }

    /** Runs frames, pressing Enter whenever a dialogue waits, until the condition holds. */
    static void pageUntil(BooleanSupplier done, int max) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("not reached in " + max + " frames", i < max);
            frames(1);
            if (scene() == 21 || scene() == 10) {
                frames(9);
                hold(FIRE);
            }
        }
    }

    /** From the menu: 新游戏, Enter pages the comm panel, F2 skips the story, play in area 0. */
    static void playInArea0() {
        GameHost.startAtMenu();
        newGame();
    }

    /** From the main menu to play in area 0, as playInArea0. */
    static void newGame() {
        hold(FIRE);
        untilScene(10);
        frames(10);
        hold(FIRE);
        untilScene(22);
        hold(SOFT_R);
        untilScene(7);
    }

    /** From the main menu to play in area 0, paging the intro with Enter and letting its story run. */
    static void newGameWithStory() {
        hold(FIRE);
        for (int i = 0; i < 2000 && !(scene() == 7 && stage() == 0); i++) {
            if (scene() == 10 || scene() == 21 || scene() == 27) {
                hold(FIRE);
            } else {
                frames(1);
            }
        }
        assertEquals("play in area 0", 7, scene());
    }

    /** Skips a walk: the hero stands at (x, y) in pose 8, and the camera frames him as on arrival. */
    static void put(int x, int y, boolean left) {
        GameHost.setField(hero(), "drawX", x);
        GameHost.setField(hero(), "drawY", y);
        GameHost.setField(hero(), "facingLeft", left);
        GameHost.callOn(hero(), "resetAnimation", 8, 0);
        GameHost.call("TileMap", "centerCamera", x, y, left);
        frames(2);
    }

    /** Runs actions as the interpreter does once a line's conditions hold (scriptText, scene 15). */
    static void script(String actions) {
        GameHost.setField(logic(), "scriptText", actions);
        GameHost.call("GameScreen", "changeScene", 15);
        frames(1);
    }

    /** Checks the hero is drawn (the placeholder hero is a blue box). */
    static boolean heroDrawn() {
        frames(1);
        return rgb(x() - cam("X"), y() - cam("Y") - 20) == 0x2040ff;
    }
}
