/*
 * Checks that TextRenderer.drawText adds outline copies when outline flags are set, and draws
 * nothing past Screen.clipRight or under the GameState rectangles selected by rectStart and
 * rectEnd. Each draw() repaints a 100 by 40 image black, draws two characters at 10, 10 and counts
 * pixels; restore() resets the shared statics after every test.
 */
package game.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class TextRendererTest
{
    private final TextRenderer renderer = new TextRenderer(8, 0, 0);
    private final char[] text = "Hi".toCharArray();
    private final Image image = Image.createImage(100, 40);
    private int right;

    @BeforeClass
    public static void boot()
    {
        Boot.game();
    }

    @After
    public void restore()
    {
        TextRenderer.outlineFlags = 0;
        Screen.clipRight = 176;
        GameState.rectEnd = 0;
    }

    /** Draws the text at 10, 10 on black and counts the pixels that are lit, then those in blue. */
    private int[] draw()
    {
        Graphics g = this.image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 100, 40);
        // Kept so tests can check the returned edge even when clipping hides every pixel.
        this.right = this.renderer.drawText(g, this.text, 0, 2, 10, 10);
        int[] counts = new int[2];

        for (int y = 0; y < 40; ++y)
        {
            for (int x = 0; x < 100; ++x)
            {
                int rgb = Boot.rgb(this.image, x, y);
                counts[0] += rgb != 0 ? 1 : 0;
                // Bluish means blue above 0x80 and red below 0x40, which plain text never meets.
                counts[1] += (rgb & 0xFF) > 0x80 && rgb >> 16 < 0x40 ? 1 : 0;
            }
        }

        return counts;
    }

    @Test
    public void outlineBitsAddCopiesInTheOutlineColour()
    {
        int[] plain = draw();
        assertTrue(plain[0] > 10);
        assertEquals(0, plain[1]);

        // With this pattern set, extra outline pixels appear, so both counts rise.
        TextRenderer.outlineFlags = (short) 0xF00F;
        int[] outlined = draw();
        assertTrue(outlined[1] > 10);
        assertTrue(outlined[0] > plain[0]);
    }

    @Test
    public void textKeepsToTheClipAndSkipsListedRects()
    {
        // drawText returns the last column it covers, 10 plus the text width minus 1, whether or
        // not any pixel is drawn.
        int edge = 10 + this.renderer.font.charsWidth(this.text, 0, 2) - 1;
        Screen.clipRight = 5;
        assertEquals(0, draw()[0]);
        assertEquals(edge, this.right);
        Screen.clipRight = 176;

        // With both four-value entries in range nothing is drawn; with rectEnd 1 only the entry at
        // 200 remains and the text appears, so the second entry suppresses it.
        GameState.rects = new int[] { 200, 0, 10, 10, 0, 0, 50, 20 };
        GameState.rectStart = 0;
        GameState.rectEnd = 2;
        assertEquals(0, draw()[0]);
        assertEquals(edge, this.right);
        GameState.rectEnd = 1;
        assertTrue(draw()[0] > 10);
    }
}
