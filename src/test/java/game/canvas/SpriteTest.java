/*
 * Checks how a sprite sheet loads its packed parts according to GameState.activeFlags, reports
 * load progress, and paints frames inside the screen clip, along with the low-level readers for
 * packed files. Each paint check draws onto a fresh black canvas from cleared() and reads pixels
 * back, so any non-zero colour came from the draw under test. Tests that change shared statics
 * such as Screen.clipRight put them back, because Boot.game() sets up the game only once for the
 * whole class.
 */
package game.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The sprite sheet and the packed files it reads. */
public class SpriteTest
{
    /**
     * Colours the test frames are expected to contain, compared with the RGB read back from the
     * canvas.
     */
    private static final int ORANGE = 0xFF8800;
    private static final int TEAL = 0x00AAFF;

    @BeforeClass
    public static void boot()
    {
        Boot.game();
    }

    private static ClipGraphics cleared()
    {
        // The 176 width matches the default Screen.clipRight that the clip test restores.
        ClipGraphics cg = new ClipGraphics(176, 220);
        cg.setColor(0, 0, 0);
        cg.fillRect(0, 0, 176, 220);
        return cg;
    }

    @Test
    public void sheetLoadsNeededPartsWithProgressAndPaintsFrames() throws Exception
    {
        // Flags select the needed parts: value 1 keeps parts 0 and 1, and reloading with value 2
        // keeps 0 and 2 while nulling 1, so progress moves from 33 to 66.
        GameState.activeFlags = 1;
        Sprite sheet = new Sprite("/bg", true);
        // The same array reference is checked after loadFrames, so reloading must fill this array
        // in place rather than replace it.
        SpriteFrame[] parts = (SpriteFrame[]) Boot.field(sheet, "parts");
        assertTrue(sheet.loaded);
        assertNotNull(parts[0]);
        assertNotNull(parts[1]);
        assertNull(parts[2]);
        assertEquals(33, Engine.loadProgress);

        GameState.activeFlags = 2;
        sheet.loadFrames();
        assertNotNull(parts[0]);
        assertNull(parts[1]);
        assertNotNull(parts[2]);
        assertEquals(66, Engine.loadProgress);

        // Frame 5 is 20 high with origin 60, so painted at y 16 it covers rows 76 to 95 and
        // columns 8 to 167; the checks below probe those corners and the pixels just outside.
        assertEquals(176, sheet.width(1));
        assertEquals(20, sheet.height(5));
        assertEquals(60, sheet.originY(5));

        // Frame 5 is drawn at its origin; frame 1 (scene 1) is mirrored left-right.
        ClipGraphics cg = cleared();
        sheet.paint(cg, 5, 8, 16, false);
        assertEquals(TEAL, Boot.rgb(cg.image, 8, 76));
        assertEquals(TEAL, Boot.rgb(cg.image, 167, 95));
        assertEquals(0, Boot.rgb(cg.image, 8, 75));
        assertEquals(0, Boot.rgb(cg.image, 168, 80));
        sheet.paint(cg, 1, 0, 0, false);
        assertEquals(0xFFFFFF, Boot.rgb(cg.image, 170, 150));
        assertEquals(0x441155, Boot.rgb(cg.image, 5, 150));
        // Scene 0's part is released: its frame draws nothing.
        cg = cleared();
        sheet.paint(cg, 0, 0, 0, false);
        assertEquals(0, Boot.rgb(cg.image, 30, 30));
    }

    @Test
    public void paintKeepsToTheScreenClip()
    {
        Sprite sheet = new Sprite("/bg", true);
        ClipGraphics cg = cleared();
        // Pixels from x 50 on must stay black, so the clip edge is exclusive; finally restores the
        // shared static even if paint throws.
        Screen.clipRight = 50;
        try
        {
            sheet.paint(cg, 4, 8, 16, false);
        }
        finally
        {
            Screen.clipRight = 176;
        }

        assertEquals(ORANGE, Boot.rgb(cg.image, 49, 60));
        assertEquals(0, Boot.rgb(cg.image, 50, 60));
    }

    @Test
    public void flippedImagesAreAnchoredAtTheOppositeEdges()
    {
        SpriteFrame tiles = SpriteFrame.load("/bg0.rls");
        ClipGraphics cg = cleared();
        // The values 1, 2 and 3 before false make the given x the right edge, the y the bottom
        // edge, or both, so each 160 by 20 tile ends just before 170, 60 or 100.
        tiles.draw(cg, 170, 0, 0, 1, false);
        tiles.draw(cg, 0, 60, 0, 2, false);
        tiles.draw(cg, 170, 100, 0, 3, false);
        // Each outside point is one step past the edge of the inside point beside it.
        int[][] inside = { { 10, 0 }, { 169, 19 }, { 0, 40 }, { 159, 59 }, { 10, 80 }, { 169, 99 } };
        int[][] outside = { { 9, 0 }, { 170, 19 }, { 0, 39 }, { 160, 59 }, { 9, 80 }, { 170, 99 } };

        for (int i = 0; i < inside.length; ++i)
        {
            assertEquals(ORANGE, Boot.rgb(cg.image, inside[i][0], inside[i][1]));
            assertEquals(0, Boot.rgb(cg.image, outside[i][0], outside[i][1]));
        }
    }

    @Test
    public void unreadableFilesReportNotLoaded()
    {
        // Missing files do not throw: Sprite leaves loaded false and SpriteFrame.load returns
        // null.
        assertFalse(new Sprite("/cut", true).loaded);
        assertNull(SpriteFrame.load("/none.rls"));
    }

    @Test
    public void varIntsReadLowBitsFirstAndFailAtTheEnd() throws IOException
    {
        // Seven bits per byte, lowest first: 0xAC gives 44 with a continuation bit, then 2 adds
        // 256 for 300; four 0xFF bytes give 28 one bits and 15 fills the top four, giving -1; the
        // final 0x80 wants another byte that never comes.
        InputStream in = new ByteArrayInputStream(new byte[] { 5, (byte) 0xAC, 2, -1, -1, -1, -1, 15, (byte) 0x80 });
        assertEquals(5, GameState.readVarInt(in));
        assertEquals(300, GameState.readVarInt(in));
        assertEquals(-1, GameState.readVarInt(in));

        try
        {
            GameState.readVarInt(in);
            fail();
        }
        catch (IOException expected)
        {
        }

        try
        {
            // Only 3 of the 4 requested bytes exist, so readFully must throw.
            GameState.readFully(new ByteArrayInputStream(new byte[3]), new byte[4], 0, 4);
            fail();
        }
        catch (IOException expected)
        {
        }
    }
}
