import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** At zero health black bars close, "游戏结束" shows, then the menu; a new game starts clean. */
public class GameOverTest extends Play {
    @Test
    public void deathClosesToGameOverThenANewGameStartsClean() {
        playInArea0();
        script("C30e020e#"); // the gun: ammo and a used pickup marker, to be forgotten
        until(() -> scene() == 7, 30);
        GameHost.setField(hero(), "health", 5); // skips a long fight
        script("A010407005640a#"); // a kind 5 guard facing him, as the 'A' action adds them
        until(() -> hero("health") == 0, 80);
        assertFalse("at 0 the next hit defeats", is(hero(), "defeated"));
        until(() -> state() == 7, 80);
        assertTrue(is(hero(), "defeated"));
        until(() -> state() == 36, 20);
        frames(8);
        assertEquals("bars half closed", 0, rgb(88, 14 * 5 + 3));
        assertTrue("not yet shut", rgb(10, 215) != 0);
        until(() -> scene() == 12, 10);
        assertTrue(MenuTest.drawn().contains("游戏结束/ff0000"));
        until(() -> scene() == 2, 20);

        hold(FIRE);
        until(() -> scene() == 10, 50);
        assertEquals("the intro again", 7, stage());
        frames(10);
        hold(FIRE);
        until(() -> scene() == 22, 100);
        hold(SOFT_R);
        until(() -> scene() == 7, 100);
        assertEquals(0, stage());
        assertEquals("full health", 100, hero("health"));
        assertEquals("only the diary", 1, list("pending").size());
        assertEquals("no ammo", 0, flags()[0]);
        assertEquals("the gun's marker is back", 1, ((int[][]) GameHost.field(logic(), "markers"))[2][3]);
        assertTrue("hero drawn", heroDrawn());
        Object guard = list("sprites").elementAt(1);
        put(x(guard) - 18, 168, false);
        hold(FIRE);
        assertEquals("and fights", 17, st(guard));
    }
}
