package game.canvas;

import java.io.IOException;
import java.io.InputStream;

/**
 * The state shared by the sprite sheets, the text renderers and the loading screen, and the
 * readers of the packed resource files.
 */
class GameState
{
    /** Set while a load is under way; FrameThread redraws the screen while it is set. */
    static boolean running;
    static boolean ready;
    static boolean pending;
    /** Bit n set means the sprite parts with id n are needed. */
    static int activeFlags;
    static TextRenderer[] textRenderers;
    /** x, y, w, h rectangles that text must not overlap, from rectStart to rectEnd. */
    static int[] rects;
    static int rectStart;
    static int rectEnd;
    static int screenWidth;
    static int screenHeight;

    static InputStream openResource(String name)
    {
        return GameCanvas2.getResource(GameState.class, name);
    }

    /**
     * Reads an unsigned base-128 value, low 7 bits first; bit 7 of a byte says more follow, so
     * five bytes can give a negative int (ff ff ff ff 0f is -1).
     */
    static int readVarInt(InputStream in) throws IOException
    {
        int value = 0;

        for (int shift = 0; ; shift += 7)
        {
            int b = in.read();

            if (b < 0)
            {
                throw new IOException("end of file in a value");
            }

            value |= (b & 127) << shift;

            if ((b & 128) == 0)
            {
                return value;
            }
        }
    }

    /** Reads exactly length bytes or throws. */
    static void readFully(InputStream in, byte[] buffer, int offset, int length) throws IOException
    {
        while (length > 0)
        {
            int count = in.read(buffer, offset, length);

            if (count < 0)
            {
                throw new IOException("end of file in a block");
            }

            offset += count;
            length -= count;
        }
    }

    static void resetState()
    {
        activeFlags = 0;
        rectStart = 0;
        rectEnd = 0;
        ready = false;
        pending = false;
    }
}
