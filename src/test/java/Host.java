/*
 * Test helper: starts the real MIDlet in MicroEmulator's headless host, in this JVM, presses keys
 * through the host's display and reads the game's statics through the MIDlet's own class loader.
 */
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

final class Host
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RIGHT_SOFT = -7, CLEAR = -8;

    /** Starts SuperBoomBoom with the given JAD; returns once startApp ran. */
    static void start(String jad)
    {
        Headless.main(new String[] {"--appclasspath", "target/classes", "SuperBoomBoom", "--propertiesjad", jad});
    }

    /** Starts the MIDlet again in the same host, over the same record store, with fresh classes. */
    static void restart() throws Exception
    {
        Object common = MIDletBridge.getMicroEmulator();
        common.getClass().getMethod("initMIDlet", boolean.class).invoke(common, true);
    }

    static void start()
    {
        start("target/SuperBoomBoom.jad");
    }

    static Class<?> type(String name) throws Exception
    {
        return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
    }

    private static Field field(Class<?> c, String name) throws Exception
    {
        for (; c != null; c = c.getSuperclass())
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            }
            catch (NoSuchFieldException e)
            {
            }
        throw new NoSuchFieldException(name);
    }

    /** A static field, for example get("core.GameState", "lives"). */
    static Object get(String className, String name) throws Exception
    {
        return field(type(className), name).get(null);
    }

    static void set(String className, String name, Object value) throws Exception
    {
        field(type(className), name).set(null, value);
    }

    /** A field of an object, private or inherited. */
    static Object get(Object target, String name) throws Exception
    {
        return field(target.getClass(), name).get(target);
    }

    static int getInt(String className, String name) throws Exception
    {
        return ((Number) get(className, name)).intValue();
    }

    static Object canvas() throws Exception
    {
        return get("core.GameMidlet", "instance");
    }

    /** The screen the game loop polls, or null between two screens. */
    static Object screen() throws Exception
    {
        Object c = canvas();
        return c == null ? null : get(c, "screen");
    }

    static String screenName() throws Exception
    {
        Object s = screen();
        return s == null ? "" : s.getClass().getSimpleName();
    }

    /** Presses and releases a key, then waits until the game loop has taken it. */
    static void press(int code) throws Exception
    {
        Object s = screen();
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        // the host hands the key over on its event thread: wait until it is pending, then until it is taken
        for (int i = 0; i < 150 && s != null && s == screen() && ((Integer) get(s, "pendingKey")) != code; i++)
            Thread.sleep(2);
        for (int i = 0; i < 500 && s != null && s == screen() && ((Integer) get(s, "pendingKey")) == code; i++)
            Thread.sleep(2);
        Thread.sleep(100);
    }

    /** A new game from the main menu without a save: skips the intro and the first chat; returns in stage 0. */
    static void newGameToStage() throws Exception
    {
        chooseRow(0);
        waitForScreen("IntroScreen", 5000);
        press(RIGHT_SOFT);
        waitForScreen("StoryMapScreen", 5000);
        waitFor("the first chat", 5000, () -> ((Integer) get(screen(), "mode")) == 2);
        press(RIGHT_SOFT);
        waitForScreen("LevelScreen", 20000);
    }

    /** Presses fire every frame until the condition holds. */
    static void fireUntil(String what, long millis, Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out firing until " + what + " (screen " + screenName() + ")");
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(FIRE);
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(FIRE);
            Thread.sleep(40);
        }
    }

    static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what + " (screen " + screenName() + ")");
            Thread.sleep(20);
        }
    }

    static void waitForScreen(String simpleName, long millis) throws Exception
    {
        waitFor(simpleName, millis, () -> simpleName.equals(screenName()));
    }

    /** From launch to the main menu with SOUND OFF chosen. */
    static void toMenu() throws Exception
    {
        start();
        throughSoundQuestion(false);
    }

    static void throughSoundQuestion(boolean sound) throws Exception
    {
        waitFor("the sound question", 20000, () -> screen() != null && ((Integer) get(screen(), "stage")) == 1);
        if ((Boolean) get("app.gfx.SoundManager", "soundEnabled") != sound)
            press(DOWN);
        press(FIRE);
        waitForScreen("MenuScreen", 20000);
        waitFor("the title's prompt", 10000, () -> ((Integer) get(screen(), "blinkTick")) > 5);
        press(FIRE);
        waitFor("the main menu", 5000, () -> ((Integer) get(screen(), "state")) == 1);
    }

    /** On the main menu: moves the cursor down to the row and presses fire. */
    static void chooseRow(int row) throws Exception
    {
        while (((Integer) get(screen(), "selectedRow")) != row)
            press(DOWN);
        press(FIRE);
    }
}
