/*
 * Draws with the game loop stopped and checks pixels: of the off-screen game screen for the
 * loading screen, and of images the canvas paints for the overlay, the render modes and the
 * no-connection message. Each test sets CGame.running so the canvas draws the game.
 */
package game.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** What the game canvas draws, with the game loop stopped. */
public class ScreenTest
{
    /**
     * Colours found at known points of the loading tiles and of scene 0.
     */
    private static final int ORANGE = 0xFF8800;
    private static final int TEAL = 0x00AAFF;
    private static final int SKY = 0x55AAFF;
    private static final int SUN = 0xFFEE22;
    private final GameCanvas2 canvas = CGame.canvas;
    private final ClipGraphics screen = GameCanvas2.gameScreen;

    @BeforeClass
    public static void boot()
    {
        Boot.game();
    }

    /** The canvas draws the game only while running is set. */
    @Before
    public void drawTheGame()
    {
        CGame.running = true;
    }

    @After
    public void stopDrawing()
    {
        CGame.running = false;
        // Also undoes the loading and overlay changes, so each test starts from the same state.
        Engine.loading = false;
        Engine.overlay = true;
    }

    /** The canvas drawn on a magenta image through paint and the given render mode. */
    private Image painted(int mode)
    {
        canvas.renderMode = mode;
        // Cleared so paint builds a buffer for the new mode; the magenta fill shows any pixel that
        // paint leaves untouched.
        canvas.offscreenImage = null;
        Image image = Image.createImage(176, 220);
        Graphics g = image.getGraphics();
        g.setColor(0xFF00FF);
        g.fillRect(0, 0, 176, 220);
        canvas.paint(g);
        return image;
    }

    private int screenRgb(int x, int y)
    {
        return Boot.rgb(this.screen.image, x, y);
    }

    @Test
    public void loadingScreenFollowsProgressAndIsRedrawnWhileALoadRuns() throws Exception
    {
        // With loading set, renderContent draws the loading screen into the game screen, which the
        // asserts read; the graphics passed in belong to a throwaway image.
        Engine.loading = true;
        Engine.loadProgress = 0;
        this.screen.fillRect(0, 0, 176, 220);
        canvas.renderContent(Image.createImage(176, 220).getGraphics());
        // Tiles 2 to 5, 20 px each from y 16, and an empty bar at y 180.
        assertEquals(ORANGE, screenRgb(10, 30));
        assertEquals(TEAL, screenRgb(160, 80));
        // Four tiles of 20 px from y 16 end at y 96, so y 125 is bare.
        assertEquals(0, screenRgb(10, 125));
        assertEquals(0xFFFFFF, screenRgb(15, 185));
        assertEquals(0, screenRgb(50, 185));

        // Blacks the screen so that only FrameThread's redraw can put the tiles back.
        this.screen.setColor(0, 0, 0);
        this.screen.fillRect(0, 0, 176, 220);
        // FrameThread redraws while this is set; the 400 ms sleep gives it time, and finally stops
        // it.
        GameState.running = true;
        try
        {
            Screen.showProgress(50);
            Thread.sleep(400);
        }
        finally
        {
            GameState.running = false;
        }

        // Tiles 4 to 7 from y 56, and the bar half filled.
        assertEquals(0, screenRgb(10, 30));
        assertEquals(ORANGE, screenRgb(10, 60));
        assertEquals(TEAL, screenRgb(10, 125));
        assertEquals(0xFF0000, screenRgb(50, 185));
        assertEquals(0, screenRgb(120, 185));
    }

    @Test
    public void overlayShowsTheFrameRateOverTheScene()
    {
        Image withOverlay = painted(0);
        Engine.overlay = false;
        Image without = painted(0);
        int changed = 0;

        // Without the overlay the top-left 60 by 16 area is plain sky, so each differing pixel of
        // the other image is text; (120, 10) lies past it.
        for (int y = 0; y < 16; ++y)
        {
            for (int x = 0; x < 60; ++x)
            {
                assertEquals(SKY, Boot.rgb(without, x, y));
                changed += Boot.rgb(withOverlay, x, y) != SKY ? 1 : 0;
            }
        }

        assertTrue(changed > 20);
        assertEquals(SKY, Boot.rgb(withOverlay, 120, 10));
    }

    @Test
    public void renderModesDrawThroughTheirBuffers()
    {
        Engine.overlay = false;
        try
        {
            assertEquals(SUN, Boot.rgb(painted(0), 35, 35));

            // Rotated by 270 degrees: the sun moves to the bottom left.
            Image rotated = painted(1);
            assertEquals(SUN, Boot.rgb(rotated, 35, 185));
            assertFalse(SUN == Boot.rgb(rotated, 35, 35));

            // A quarter of the scene, stretched twice, then also brightened by 5/4, then centred.
            canvas.bufferWidth = 88;
            canvas.bufferHeight = 110;
            Image nearest = painted(2);
            assertEquals(SUN, Boot.rgb(nearest, 70, 70));
            assertEquals(SKY, Boot.rgb(nearest, 30, 30));
            Image bilinear = painted(3);
            assertEquals(0xFFFF2A, Boot.rgb(bilinear, 70, 70));
            assertEquals(0x6AD4FF, Boot.rgb(bilinear, 30, 130));
            // Centred, the buffer starts at ((176 - 88) / 2, (220 - 110) / 2) = (44, 55), and the
            // margin keeps the magenta.
            Image centred = painted(4);
            assertEquals(0xFF00FF, Boot.rgb(centred, 10, 10));
            assertEquals(SUN, Boot.rgb(centred, 44 + 35, 55 + 35));
            assertEquals(SKY, Boot.rgb(centred, 44 + 5, 55 + 5));

            // The scene in a buffer three times the screen, shrunk to a third: row 6 shows buffer
            // row 20, the sun's top row.
            canvas.bufferWidth = 528;
            canvas.bufferHeight = 660;
            assertEquals(SUN, Boot.rgb(painted(2), 10, 6));
        }
        finally
        {
            // Restores the full-size direct mode even when an assertion fails.
            canvas.bufferWidth = 176;
            canvas.bufferHeight = 220;
            canvas.renderMode = 0;
            canvas.offscreenImage = null;
        }
    }

    @Test
    public void noConnectionShowsTheMessageCentredAndAKeyEndsTheGame()
    {
        Engine.noConnection = true;
        try
        {
            Image image = painted(0);
            // Scans for non-black pixels, tracking their bounding box and counting a line each
            // time text starts after an empty row.
            int top = 220, bottom = 0, left = 176, right = 0, lines = 0;
            boolean inLine = false;

            for (int y = 0; y < 220; ++y)
            {
                boolean text = false;

                for (int x = 0; x < 176; ++x)
                {
                    if (Boot.rgb(image, x, y) != 0)
                    {
                        text = true;
                        top = Math.min(top, y);
                        bottom = Math.max(bottom, y);
                        left = Math.min(left, x);
                        right = Math.max(right, x);
                    }
                }

                lines += text && !inLine ? 1 : 0;
                inLine = text;
            }

            assertTrue(lines >= 2);
            // Centred means left + right is near 176 and top + bottom near 220: a box from 40 to
            // 136 sums to 176.
            assertTrue(Math.abs(left + right - 176) < 16);
            assertTrue(Math.abs(top + bottom - 220) < 40);

            // '0' is in no key group, yet under noConnection it still ends the game.
            canvas.onGameKeyPressed('0');
            assertFalse(CGame.running);
        }
        finally
        {
            // Reset in finally so the other tests draw the scene.
            Engine.noConnection = false;
        }
    }
}
