import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** From the start the splash shows, then the main menu. */
public class StartTest extends Play {
    @Test
    public void splashThenMainMenu() {
        GameHost.start();
        assertEquals("splash", 0, scene());
        GameHost.frames(10);
        assertEquals("splash for 10 frames", 0, scene());
        GameHost.frames(1);
        assertEquals("main menu", 2, scene());
        GameHost.frames(30);
        assertEquals("main menu stays", 2, scene());
    }
}
