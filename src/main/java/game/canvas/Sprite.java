/*
 * Loads a sprite description from "<name>.bin" (cell count, frame count, part ids, 5-byte cell
 * records and 4-byte frame records) and then the image parts "<name><i>.rls" whose id bit is set
 * in GameState.activeFlags. The constructor calls load and then loadFrames, and loadFrames can be
 * called again later to drop or add parts after the flags change. paint turns a frame number into
 * a cell record, clips it to the screen and to the Screen clip box, and passes the image index and
 * flip mode to that cell's SpriteFrame. When loading fails, loaded is false and parts stays null.
 */
package game.canvas;

import java.io.InputStream;

public final class Sprite
{
    public boolean loaded;
    /**
     * Indexed by part number; a slot is null while its part is inactive or not yet loaded.
     */
    private SpriteFrame[] parts;
    /**
     * Five bytes per cell: image index low and high byte, width, height, part number.
     */
    private byte[] cellData;
    /**
     * Four bytes per frame: origin x low byte, origin y low byte, then a 12-bit cell index in byte
     * 2 plus the low nibble of byte 3; byte 3 also holds the flip mode in bits 4-5 and the origin
     * sign bits in bits 6 and 7.
     */
    private byte[] frameAttrs;
    /**
     * The bit number in GameState.activeFlags that enables each part; 65535 marks a part that is
     * always loaded.
     */
    private int[] partIds;
    private int cellCount;
    private int frameCount;
    private int partCount;
    private String baseName;
    public static boolean flagShared;

    private boolean load(String name, boolean keepState)
    {
        InputStream stream = null;

        try
        {
            this.baseName = name;
            stream = GameState.openResource(name + ".bin");
            // The header has two skipped bytes before the counts, then a byte count of parts and
            // one more skipped byte.
            stream.read();
            stream.read();
            this.cellCount = GameState.readVarInt(stream);
            this.frameCount = GameState.readVarInt(stream);
            this.partCount = stream.read();
            this.partIds = new int[this.partCount];
            stream.read();

            for (int i = 0; i < this.partCount; ++i)
            {
                this.partIds[i] = GameState.readVarInt(stream);
            }

            int extraCount = stream.read() & 127;

            if (extraCount != 0)
            {
                // these values are only read to advance the stream
                for (int i = 0; i < extraCount; ++i)
                {
                    GameState.readVarInt(stream);
                }
            }

            this.cellData = new byte[this.cellCount * 5];
            this.frameAttrs = new byte[this.frameCount << 2];
            // One buffer sized to the larger count serves both the cell pass and the frame pass.
            int bufferSize = this.frameCount;

            if (this.cellCount > bufferSize)
            {
                bufferSize = this.cellCount;
            }

            byte[] buffer = new byte[bufferSize];

            // the file stores each byte column separately; interleave them per cell
            for (int column = 0; column < 5; ++column)
            {
                GameState.readFully(stream, buffer, 0, this.cellCount);

                for (int i = 0; i < this.cellCount; ++i)
                {
                    // With three cells, column 0 lands in cellData[0], [5] and [10], column 1 in
                    // [1], [6] and [11], and so on.
                    this.cellData[i * 5 + column] = buffer[i];
                }
            }

            for (int column = 0; column < 4; ++column)
            {
                GameState.readFully(stream, buffer, 0, this.frameCount);

                for (int i = 0; i < this.frameCount; ++i)
                {
                    this.frameAttrs[(i << 2) + column] = buffer[i];
                }
            }

            stream.close();

            // Unless the caller keeps state, a successful load resets GameState and installs one
            // text renderer.
            if (!keepState)
            {
                GameState.resetState();
                GameState.textRenderers = new TextRenderer[1];
                GameState.textRenderers[0] = new TextRenderer(8, 0, 0);
            }

            return true;
        }
        catch (Exception e)
        {
            // Any read error, including a truncated file, closes the file if it was opened and
            // makes the load report failure.
            try
            {
                stream.close();
            }
            catch (Exception closing)
            {
            }

            return false;
        }
    }

    public Sprite(String name, boolean keepState)
    {
        this.loaded = true;

        if (!this.load(name, keepState))
        {
            this.loaded = false;
        }
        else
        {
            this.parts = new SpriteFrame[this.partCount];
            this.loadFrames();
        }
    }

    public final void loadFrames()
    {
        // Counts active parts that are not loaded yet; progress is shown only when at least one
        // must be read.
        int missing = 0;

        for (int i = 0; i < this.partCount; ++i)
        {
            int id = this.partIds[i];

            // Java masks shift counts to five bits, so the 65535 id is tested on its own rather
            // than through the flag mask.
            if ((GameState.activeFlags & 1 << id) == 0 && id != 65535)
            {
                // Inactive parts are released here, even ones loaded by an earlier call.
                this.parts[i] = null;
            }
            else if (this.parts[i] == null)
            {
                ++missing;
            }
        }

        boolean startedLoading = false;

        // GameState.running is also the flag FrameThread's loop checks; when this call sets it, it
        // is cleared again together with ready and pending after loading.
        if (!GameState.running)
        {
            GameState.running = true;
            startedLoading = true;
        }

        for (int i = 0; i < this.partCount; ++i)
        {
            int id = this.partIds[i];

            if ((GameState.activeFlags & 1 << id) != 0 || id == 65535)
            {
                String fileName = this.baseName + i + ".rls";
                int progress;

                if (startedLoading)
                {
                    // Example with four parts and i = 2: 50 here, or 30 in the other branch, so
                    // progress covers 0-99 or 20-39.
                    progress = i * 100 / this.partCount;
                }
                else
                {
                    progress = 20 + i * 20 / this.partCount;
                }

                if (missing != 0)
                {
                    Screen.showProgress(progress);
                }

                // Parts that are already loaded are kept, so only newly enabled parts are read
                // from disk.
                if (this.parts[i] == null)
                {
                    this.parts[i] = SpriteFrame.load(fileName);
                }
            }
        }

        if (startedLoading)
        {
            GameState.running = false;
            GameState.ready = false;
            GameState.pending = false;
        }
    }

    private int frameOffset(int frame)
    {
        int index = frame << 2;
        // Byte 3 is sign-extended by the shift, but the 4095 mask keeps only its low nibble; bytes
        // 0x10 and 0x31 give cell 272, offset 1360.
        return ((this.frameAttrs[index + 2] & 255 | this.frameAttrs[index + 3] << 8) & 4095) * 5;
    }

    public final int originX(int frame)
    {
        int index = frame << 2;
        int value = this.frameAttrs[index] & 255;

        // Bit 6 extends the low byte into a nine-bit signed value: byte 246 with the bit set is
        // -10, so originX returns 10; without the bit it returns -246.
        if ((this.frameAttrs[index + 3] & 64) != 0)
        {
            value |= -256;
        }

        return -value;
    }

    public final int originY(int frame)
    {
        int index = frame << 2;
        int value = this.frameAttrs[index + 1] & 255;

        if ((this.frameAttrs[index + 3] & 128) != 0)
        {
            value |= -256;
        }

        return -value;
    }

    public final int width(int frame)
    {
        return this.cellData[this.frameOffset(frame) + 2] & 255;
    }

    public final int height(int frame)
    {
        return this.cellData[this.frameOffset(frame) + 3] & 255;
    }

    /**
     * When both Screen.clipRight and clipBottom are nonzero, the rectangle is cut to that box and
     * false is returned if nothing remains; otherwise the clip is set unchanged. Example: x 5, w
     * 20, clipLeft 10, clipRight 20 gives x 10, w 10.
     */
    public static boolean clipRect(ClipGraphics g, int x, int y, int w, int h)
    {
        if (Screen.clipRight != 0 && Screen.clipBottom != 0)
        {
            if (Screen.clipLeft > x)
            {
                w -= Screen.clipLeft - x;
                x = Screen.clipLeft;
            }

            if (Screen.clipTop > y)
            {
                h -= Screen.clipTop - y;
                y = Screen.clipTop;
            }

            if (Screen.clipRight < x + w)
            {
                w = Screen.clipRight - x;
            }

            if (Screen.clipBottom < y + h)
            {
                h = Screen.clipBottom - y;
            }

            if (w <= 0 || h <= 0)
            {
                return false;
            }
        }

        g.setClip(x, y, w, h);
        return true;
    }

    public final void paint(ClipGraphics g, int frame, int x, int y, boolean drawFlag)
    {
        int screenWidth = GameState.screenWidth;
        int screenHeight = GameState.screenHeight;
        int offset = this.frameOffset(frame);
        int w = this.cellData[offset + 2] & 255;
        int h = this.cellData[offset + 3] & 255;
        int flip = this.frameAttrs[(frame << 2) + 3] >> 4 & 3;

        if (w <= 0)
        {
            return;
        }

        // The full size is kept before the screen clamp so that flipped frames are anchored at the
        // true far edge.
        int fullWidth = w;
        int fullHeight = h;
        int dx = this.originX(frame);
        int dy = this.originY(frame);
        int part = this.cellData[offset + 4] & 255;
        int drawX = x + dx;
        int drawY = y + dy;
        int clipX = drawX;
        int clipY = drawY;

        // Only the clip shrinks: drawX -6 with w 20 gives a clip from 0 that is 14 wide, while
        // drawing still starts at -6.
        if (drawX < 0)
        {
            w += drawX;
            clipX = 0;
        }

        if (drawY < 0)
        {
            h += drawY;
            clipY = 0;
        }

        if (clipY + h > screenHeight)
        {
            h = screenHeight - clipY;
        }

        if (clipX + w > screenWidth)
        {
            w = screenWidth - clipX;
        }

        if (w > 0 && h > 0)
        {
            if (!clipRect(g, clipX, clipY, w, h))
            {
                return;
            }

            // A part that is inactive under the current flags is skipped without drawing.
            if (this.parts[part] == null)
            {
                return;
            }

            int image = (this.cellData[offset] & 255) + ((this.cellData[offset + 1] & 255) << 8);

            // flipped frames are anchored at the opposite edge
            switch (flip)
            {
                case 0:
                    this.parts[part].draw(g, drawX, drawY, image, flip, drawFlag);
                    return;

                case 1:
                    this.parts[part].draw(g, drawX + fullWidth, drawY, image, flip, drawFlag);
                    return;

                case 2:
                    this.parts[part].draw(g, drawX, drawY + fullHeight, image, flip, drawFlag);
                    return;

                case 3:
                    this.parts[part].draw(g, drawX + fullWidth, drawY + fullHeight, image, flip, drawFlag);
                    return;

                default:
                    return;
            }
        }
    }
}
