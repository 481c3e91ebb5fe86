package game.canvas;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once in this JVM, in MicroEmulator without a display, the way the start
 * command does with a window; the tests then read and drive its static state.
 */
final class Boot
{
    interface Condition
    {
        boolean holds();
    }

    private static boolean started;

    /** Boots the MIDlet the first time and waits until its first scene is on. */
    static synchronized void game()
    {
        if (!started)
        {
            started = true;
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] { "--appclassloader", "system", "game.canvas.CGame" });
            // A key pressed on the intro, before the game canvas exists, must not throw.
            waitFor(new Condition()
            {
                public boolean holds()
                {
                    return CGame.display != null && CGame.display.getCurrent() != null;
                }
            });
            ((GameCanvas2) CGame.display.getCurrent()).keyPressed(-5);
            waitFor(new Condition()
            {
                public boolean holds()
                {
                    return Engine.playerActive && Engine.currentState == 0;
                }
            });
        }
    }

    static void waitFor(Condition condition)
    {
        long end = System.currentTimeMillis() + 30000;

        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out");
            }

            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }

    /** The colour of one pixel, as 0xRRGGBB. */
    static int rgb(Image image, int x, int y)
    {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }

    /** Reads a private field of the program's own code. */
    static Object field(Object owner, String name) throws Exception
    {
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    /** Calls a private method of the program's own code. */
    static Object call(Object owner, String name, Class[] types, Object[] args) throws Exception
    {
        Method method = owner.getClass().getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(owner, args);
    }
}
