package game.canvas;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One ".rls" part of a sprite sheet: a list of run-length coded images.
 */
final class SpriteFrame
{
    /** Transforms for flip 0 to 3: none, mirrored left-right, top-bottom, both (rotated 180). */
    private static final int[] TRANSFORMS = {
        javax.microedition.lcdui.game.Sprite.TRANS_NONE, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
        javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180, javax.microedition.lcdui.game.Sprite.TRANS_ROT180 };
    private Image[] images;

    /**
     * Reads the image count, then per image its width, height and runs (length, 0xARGB colour
     * with 4 bits a channel) that fill it row by row; null when the file can't be read.
     */
    static SpriteFrame load(String name)
    {
        InputStream stream = null;

        try
        {
            stream = GameState.openResource(name);
            SpriteFrame frame = new SpriteFrame();
            frame.images = new Image[GameState.readVarInt(stream)];
            byte[] colour = new byte[2];

            for (int i = 0; i < frame.images.length; ++i)
            {
                int width = GameState.readVarInt(stream);
                int height = GameState.readVarInt(stream);
                int[] pixels = new int[width * height];

                for (int p = 0; p < pixels.length; )
                {
                    int end = p + GameState.readVarInt(stream);
                    GameState.readFully(stream, colour, 0, 2);
                    int argb = (colour[0] & 255) << 8 | colour[1] & 255;
                    // Each 4-bit channel becomes 8 bits, e.g. 0xF80 gives 0xFF8800.
                    argb = (argb & 0xF000) << 12 | (argb & 0xF00) << 8 | (argb & 0xF0) << 4 | argb & 0xF;
                    argb *= 17;

                    while (p < end)
                    {
                        pixels[p++] = argb;
                    }
                }

                frame.images[i] = Image.createRGBImage(pixels, width, height, true);
            }

            stream.close();
            return frame;
        }
        catch (Exception e)
        {
            // As Sprite.load, a failed read closes the file if it was opened.
            try
            {
                stream.close();
            }
            catch (Exception closing)
            {
            }

            return null;
        }
    }

    /** Draws image number image; a flipped image has x, y at the edges its flip moves. */
    final void draw(ClipGraphics g, int x, int y, int image, int flip, boolean drawFlag)
    {
        Image source = this.images[image];
        int width = source.getWidth();
        int height = source.getHeight();

        if ((flip & 1) != 0)
        {
            x -= width;
        }

        if ((flip & 2) != 0)
        {
            y -= height;
        }

        // The host's drawRegion moves the transform of the Graphics and puts it back: a draw from
        // another thread in between (the loop and FrameThread during a load) would keep it moved.
        synchronized (g)
        {
            g.graphics.drawRegion(source, 0, 0, width, height, TRANSFORMS[flip], x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
