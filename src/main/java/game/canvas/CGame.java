package game.canvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the intro, then the game canvas that runs the game.
 */
public final class CGame extends MIDlet
{
    static CGame instance;
    static Display display;
    static GameCanvas2 canvas;
    /** Cleared to end the game loop, which then pauses and quits. */
    static boolean running;
    static boolean soundEnabled = true;
    static Audio audio;

    protected void startApp()
    {
        if (instance == null)
        {
            instance = this;
            display = Display.getDisplay(this);
            final GameCanvas2 intro = new GameCanvas2(this);
            // The host makes the intro current on its event thread; start it after that.
            display.callSerially(new Runnable()
            {
                public void run()
                {
                    intro.startIntro();
                }
            });
        }
    }

    /** Pauses the game once its canvas exists. */
    protected void pauseApp()
    {
        if (canvas != null)
        {
            GameCanvas2.pause();
        }
    }

    protected void destroyApp(boolean unconditional)
    {
    }

    final void initGame()
    {
        canvas = new GameCanvas2();
        display.setCurrent(canvas);
    }

    final void startGame()
    {
        canvas.initDefaults();
    }

    static void setup()
    {
        Screen.background = new Sprite("/bg", false);
        audio = new Audio();
        audio.update();
        GameCanvas2.needsUpdate = true;
    }

    final void refreshScreen()
    {
        canvas.repaintFrame();
    }

    static void quit()
    {
        instance.notifyDestroyed();
    }
}
