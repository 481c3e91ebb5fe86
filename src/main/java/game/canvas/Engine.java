package game.canvas;

import javax.microedition.lcdui.Graphics;

/**
 * This game's settings and scenes: the loading screen, the scene switch on FIRE and the frame-rate
 * overlay.
 */
final class Engine extends GameState
{
    /** The scenes of the sheet: frame n shows scene n, from the part with id n. */
    private static final int SCENE_COUNT = 2;

    static boolean noConnection;
    static boolean ignoreVisibility;
    static volatile boolean loading;
    static boolean scrollBackground;
    static boolean loopScroll;
    static boolean showProgress;
    static boolean clearProgress;
    static boolean playerActive;
    static boolean overlay;
    static int scrollBase;
    static int backgroundCount;
    static int tileHeight;
    static int bgWidth;
    static int bgPosX;
    static int progressLeft;
    static int progressRight;
    static int progressBottom;
    static int progressHeight;
    static int progressBorder;
    static int progressRed;
    static int progressGreen;
    static int progressBlue;
    static int progressFill;
    static int loadProgress;
    static int displayWidth;
    static int displayHeight;
    static int scale;
    static int offsetX;
    static int offsetY;
    static int currentState;
    static byte[] stateBuffer;
    private static TextRenderer overlayRenderer;

    static void init()
    {
        scale = 1;
        // Loading screen: four of the sheet's tiles 2 to 8, drawn at x 8, y 16 from frame 2 on and
        // moving on with the progress, above the progress bar.
        scrollBackground = true;
        loopScroll = false;
        scrollBase = 2;
        backgroundCount = 4;
        tileHeight = 4;
        bgWidth = 8;
        bgPosX = 16;
        showProgress = true;
        clearProgress = true;
        progressLeft = 16;
        progressRight = 16;
        progressBottom = 20;
        progressHeight = 12;
        progressBorder = 2;
        progressRed = 255;
        progressGreen = 255;
        progressBlue = 255;
        progressFill = 255;
        overlay = true;
        TextRenderer.textColor = 0xFFF;
        loading = false;
        playerActive = false;
    }

    static void update()
    {
        // The scene loads on a thread of its own, so that the loop's frames, which run on the
        // display's event thread, draw the loading screen meanwhile. A FIRE pressed during a load
        // counts: its scene differs from the loaded one and loads next. loading is read first: once
        // it is clear, currentState already holds the scene that was loaded.
        if (!loading && GameCanvas2.stateCode != currentState)
        {
            final int scene = GameCanvas2.stateCode;
            loading = true;
            activeFlags = 1 << scene;
            new Thread()
            {
                public void run()
                {
                    Screen.background.loadFrames();
                    currentState = scene;
                    playerActive = true;
                    loading = false;
                }
            }.start();
        }

        if (GameCanvas2.flagsA[30] != 0)
        {
            if (GameCanvas2.flagsA[4] != 0)
            {
                GameCanvas2.stateCode = (GameCanvas2.stateCode + 1) % SCENE_COUNT;
            }

            if (GameCanvas2.flagsA[6] != 0)
            {
                CGame.running = false;
            }

            GameCanvas2.clearFlags(true);
        }
    }

    static void decodeFrame(ClipGraphics cg)
    {
        cg.setClip(0, 0, cg.width, cg.height);
        cg.setColor(0, 0, 0);
        cg.fillRect(0, 0, cg.width, cg.height);
        Screen.background.paint(cg, currentState, 0, 0, false);
    }

    static void selectOverlay(int id)
    {
        overlayRenderer = textRenderers[id];
    }

    /** Draws the text, or the frame rate when it is null, at the top left of g. */
    static void drawOverlay(char[] text, Graphics g, TextRenderer renderer)
    {
        if (text == null)
        {
            text = (GameCanvas2.fps + " fps").toCharArray();
        }

        if (renderer == null)
        {
            renderer = overlayRenderer;
        }

        renderer.drawText(g, text, 0, text.length, 1, 1);
    }
}
