import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {
    public static GameMIDlet instance;
    public Thread thread;
    public static GameScreen canvas = new GameScreen();
    public static int frameDelay = 100;

    public GameMIDlet() {
        instance = this;
        // The render loop starts here, before startApp shows the canvas. It runs until the MIDlet
        // is destroyed, so repaint requests continue while the MIDlet is paused.
        thread = new Thread(this);
        thread.start();
    }

    public final void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
    }

    public final void pauseApp() {
        // MicroEmulator pauses the MIDlet when its window is minimised but does not hide the canvas.
        canvas.hideNotify();
    }

    public final void destroyApp(boolean unconditional) {
        instance = null;
    }

    public static void quit() {
        instance.notifyDestroyed();
        instance = null;
    }

    public final void run() {
        while (instance != null) {
            long t = System.currentTimeMillis();
            canvas.repaint();

            // ensure that frame time is not less than frameDelay ms
            if (System.currentTimeMillis() - t < frameDelay) {
                try {
                    // This sleeps only what is left of the frame. For example, 30 ms spent with
                    // frameDelay 100 sleeps 70 ms, and slower frames get no sleep.
                    Thread.sleep(frameDelay - (System.currentTimeMillis() - t));
                } catch (Exception ex) {
                }
            }
        }
    }
}
