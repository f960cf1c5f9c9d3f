import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.ui.Message;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the game inside MicroEmulator in the test JVM, without a window or display.
 *
 * start() does what org.microemu.app.Headless does (Common + initParams + initMIDlet with
 * "--rms memory --appclasspath target/classes GameMIDlet"): the game's classes and resources come
 * from MicroEmulator's MIDlet class loader, which rewrites getResourceAsStream calls, never from
 * the test class path (surefire leaves target/classes off it; see pom.xml). Every start() makes a
 * new class loader, so all static fields start fresh, with an empty in-memory record store.
 *
 * Frames: the game advances in paint(), and GameMIDlet's own thread only asks for repaints every
 * 100 ms. Those requests are ignored here, so nothing moves unless a test asks: frames(n) calls
 * paint n times, into an offscreen 176x220 image (screen()), on MicroEmulator's event thread. A
 * repaint() plus serviceRepaints() made by game code run from here paints at once, as on the
 * device. Keys: press/release call the canvas's keyPressed/keyReleased on that same thread, as
 * MicroEmulator's key events do. All game code run from here (frames, keys, call) runs there, one
 * call at a time, and a game exception is thrown in the test (MicroEmulator prints paint
 * exceptions and goes on; one from keyPressed ends its event thread). get/set work from the test
 * thread, between those calls. After the game quits (notifyDestroyed), start() again.
 */
public final class GameHost {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_L = -6,
            SOFT_R = -7, STAR = 42, POUND = 35; // digits are '0'..'9' (48..57)

    private static ClassLoader loader;
    private static Canvas canvas;
    private static Display display;
    private static J2SEMutableImage screen;
    private static volatile Thread painter;
    private static Throwable startError;
    private static final Method PAINT = method(Canvas.class, "paint", Graphics.class);
    private static final Method PRESS = method(Canvas.class, "keyPressed", int.class);
    private static final Method RELEASE = method(Canvas.class, "keyReleased", int.class);

    private static final EmulatorContext CONTEXT = new EmulatorContext() {
        private final DisplayComponent component = new DisplayComponent() {
            public void addDisplayRepaintListener(DisplayRepaintListener l) {
            }

            public void removeDisplayRepaintListener(DisplayRepaintListener l) {
            }

            public MutableImage getDisplayImage() {
                return screen;
            }

            public void repaintRequest(int x, int y, int w, int h) {
                if (Thread.currentThread() == painter) {
                    paint();
                }
            }
        };
        private final InputMethod input = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fonts = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() {
            return component;
        }

        public InputMethod getDeviceInputMethod() {
            return input;
        }

        public DeviceDisplay getDeviceDisplay() {
            return deviceDisplay;
        }

        public FontManager getDeviceFontManager() {
            return fonts;
        }

        public InputStream getResourceAsStream(String name) {
            return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
        }

        public boolean platformRequest(String url) {
            return false;
        }
    };

    static {
        System.setProperty("java.awt.headless", "true");
        Message.addListener((level, title, text, t) -> {
            if (level == Message.ERROR && startError == null) {
                startError = t != null ? t : new Exception(title + ": " + text);
            }
        });
    }

    private GameHost() {
    }

    /** Starts (or restarts) the game fresh; it stands on its first scene, no frame painted yet. */
    public static synchronized void start() {
        if (loader != null) {
            set("GameMIDlet", "frameDelay", Integer.MAX_VALUE); // park the old MIDlet's loop
        }
        loader = null;
        startError = null;
        String classes = new File(System.getProperty("game.classes", "target/classes")).getAbsolutePath();
        Common emulator = new Common(CONTEXT);
        emulator.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--appclasspath", classes,
                "GameMIDlet")), new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION,
                true, false), J2SEDevice.class);
        emulator.initMIDlet(true);
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == null || !midlet.getClass().getName().equals("GameMIDlet")) {
            throw new AssertionError("GameMIDlet did not start: " + startError, startError);
        }
        loader = midlet.getClass().getClassLoader();
        display = Display.getDisplay(midlet);
        run(() -> null); // lets the events of startApp (setCurrent, showNotify) run first
        canvas = (Canvas) get("GameMIDlet", "canvas");
        screen = (J2SEMutableImage) Image.createImage(canvas.getWidth(), canvas.getHeight());
    }

    /** start(), then frames up to the main menu (GameScreen.sceneId 2). */
    public static void startAtMenu() {
        start();
        framesUntil(() -> num("GameScreen", "sceneId") == 2, 100);
    }

    /** The MIDlet class loader that holds the game's classes. */
    public static ClassLoader loader() {
        return loader;
    }

    public static Class<?> cls(String name) {
        try {
            return Class.forName(name, true, loader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    /** The GameScreen, as shown by the MIDlet. */
    public static Canvas canvas() {
        return canvas;
    }

    /** The last painted frame. */
    public static BufferedImage screen() {
        return (BufferedImage) screen.getImage();
    }

    /** A static field's value. */
    public static Object get(String cls, String name) {
        return read(cls(cls), null, name);
    }

    /** A static number field's value as int, e.g. num("GameScreen", "sceneId"). */
    public static int num(String cls, String name) {
        return ((Number) get(cls, name)).intValue();
    }

    /** An instance field's value. */
    public static Object field(Object obj, String name) {
        return read(obj.getClass(), obj, name);
    }

    /** Sets a static field; numbers are converted to the field's type. */
    public static void set(String cls, String name, Object value) {
        write(cls(cls), null, name, value);
    }

    public static void setField(Object obj, String name, Object value) {
        write(obj.getClass(), obj, name, value);
    }

    /** Calls a static method (found by name and argument count) on the event thread. */
    public static Object call(String cls, String name, Object... args) {
        return invoke(cls(cls), null, name, args);
    }

    /** Calls an instance method (found by name and argument count) on the event thread. */
    public static Object callOn(Object obj, String name, Object... args) {
        return invoke(obj.getClass(), obj, name, args);
    }

    public static void press(int key) {
        run(() -> PRESS.invoke(canvas, key));
    }

    public static void release(int key) {
        run(() -> RELEASE.invoke(canvas, key));
    }

    /** Press and release, no frame between. */
    public static void key(int key) {
        press(key);
        release(key);
    }

    /** Runs n frames (n paint calls). */
    public static void frames(int n) {
        run(() -> {
            for (int i = 0; i < n; i++) {
                paint();
            }
            return null;
        });
    }

    /** Runs frames until the condition holds, at most max of them; returns how many ran. */
    public static int framesUntil(BooleanSupplier condition, int max) {
        return run(() -> {
            int n = 0;
            while (!condition.getAsBoolean()) {
                if (n == max) {
                    throw new AssertionError("condition not met after " + max + " frames");
                }
                paint();
                n++;
            }
            return n;
        });
    }

    /**
     * Runs code on the event thread, as the game's own events run, and returns its result. A
     * repaint() plus serviceRepaints() made by the game in there paints at once, as on the device.
     */
    public static <T> T run(Callable<T> code) {
        FutureTask<T> task = new FutureTask<>(() -> {
            painter = Thread.currentThread();
            try {
                return code.call();
            } finally {
                painter = null;
            }
        });
        display.callSerially(task);
        try {
            return task.get(30, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw unchecked(e.getCause());
        } catch (Exception e) {
            throw new AssertionError("the game's event thread did not finish in 30 s", e);
        }
    }

    private static void paint() {
        try {
            PAINT.invoke(canvas, screen.getGraphics());
        } catch (ReflectiveOperationException e) {
            throw unchecked(e);
        }
    }

    /** The game's own exception, out of the reflection wrapper. */
    private static RuntimeException unchecked(Throwable t) {
        while (t instanceof InvocationTargetException) {
            t = t.getCause();
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
    }

    private static Method method(Class<?> c, String name, Class<?>... types) {
        try {
            Method m = c.getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m;
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field find(Class<?> c, String name) {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new IllegalArgumentException("no field " + c.getName() + "." + name);
    }

    private static Object read(Class<?> c, Object obj, String name) {
        try {
            return find(c, name).get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Class<?> c, Object obj, String name, Object value) {
        Field f = find(c, name);
        try {
            f.set(obj, convert(f.getType(), value));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object invoke(Class<?> c, Object obj, String name, Object[] args) {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    Class<?>[] types = m.getParameterTypes();
                    Object[] a = new Object[args.length];
                    for (int i = 0; i < a.length; i++) {
                        a[i] = convert(types[i], args[i]);
                    }
                    return run(() -> m.invoke(obj, a));
                }
            }
        }
        throw new IllegalArgumentException("no method " + c.getName() + "." + name);
    }

    private static Object convert(Class<?> type, Object v) {
        if (!(v instanceof Number)) {
            return v;
        }
        Number n = (Number) v;
        if (type == byte.class || type == Byte.class) {
            return n.byteValue();
        } else if (type == short.class || type == Short.class) {
            return n.shortValue();
        } else if (type == long.class || type == Long.class) {
            return n.longValue();
        }
        return type == int.class || type == Integer.class ? n.intValue() : v;
    }
}
