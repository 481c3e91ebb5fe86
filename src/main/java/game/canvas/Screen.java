package game.canvas;

/**
 * The game screen: its clip, the game's sprite sheet and the loading progress.
 */
final class Screen
{
    /** The clip that sprites and text keep to; a zero right or bottom edge means none. */
    static int clipLeft;
    static int clipTop;
    static int clipRight;
    static int clipBottom;
    /** The game's sheet: the loading tiles and the scenes. */
    static Sprite background;
    static int overlayId;
    private static FrameThread frameThread;

    static void init()
    {
        GameCanvas2.gameScreen = new ClipGraphics(Engine.screenWidth, Engine.screenHeight);
        clipLeft = 0;
        clipTop = 0;
        clipRight = Engine.screenWidth;
        clipBottom = Engine.screenHeight;
    }

    /**
     * Keeps the loading screen redrawn while a load runs, beside the game loop's own frames.
     */
    static void showProgress(int percent)
    {
        Engine.loadProgress = percent;

        if (frameThread == null || !frameThread.isAlive())
        {
            frameThread = new FrameThread();
            frameThread.start();
        }
    }
}
