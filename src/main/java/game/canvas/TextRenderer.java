/*
 * Draws text in the small plain system font on a javax.microedition.lcdui Graphics, optionally
 * with a one-pixel outline, in colors packed as 12-bit values in the static textColor and
 * outlineFlags. drawText skips text that overlaps any rectangle in GameState.rects from rectStart
 * up to rectEnd; otherwise it clips to the text box within the Screen clip box, draws the outline
 * copies and then the text. In both cases it returns the x of the text's last pixel column.
 * Sprite.load installs a single instance in GameState.textRenderers.
 */
package game.canvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TextRenderer
{
    Font font;
    public int baseline;
    public static short textColor;
    public static short outlineFlags;

    TextRenderer(int size, int style, int face)
    {
        // Always the small plain system font, whatever the arguments.
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Baseline offset from the font's vertical middle: baseline 11 with height 14 gives 4.
        this.baseline = this.font.getBaselinePosition() - (this.font.getHeight() >> 1);
    }

    final int drawText(Graphics g, char[] chars, int offset, int length, int x, int y)
    {
        // The clip starts one pixel above and to the left of the text and ends one pixel below it,
        // room for the outline copies.
        int clipX = x - 1;
        int clipY = y - 1;
        int bottom = y + 1 + this.font.getHeight();
        int right = x + this.font.charsWidth(chars, offset, length);
        // The overlap test uses textWidth, which stops at a zero char, while right measures the
        // full length.
        int width = textWidth(chars, offset, length);
        int height = this.font.getHeight();

        // text that intersects any of the listed rectangles is not drawn
        for (int rect = GameState.rectStart; rect < GameState.rectEnd; ++rect)
        {
            // Each rectangle takes four ints: left, top, width, height.
            int rectLeft = GameState.rects[rect << 2];
            int rectTop = GameState.rects[(rect << 2) + 1];
            int rectRight = rectLeft + GameState.rects[(rect << 2) + 2];
            int rectBottom = rectTop + GameState.rects[(rect << 2) + 3];

            if (x + width > rectLeft && x < rectRight && y + height > rectTop && y < rectBottom)
            {
                return right - 1;
            }
        }

        g.setFont(this.font);
        int clipHeight = bottom - clipY;
        int clipWidth = right - clipX;

        if (Screen.clipRight != 0 && Screen.clipBottom != 0)
        {
            if (Screen.clipLeft > clipX)
            {
                clipWidth -= Screen.clipLeft - clipX;
                clipX = Screen.clipLeft;
            }

            if (Screen.clipTop > clipY)
            {
                clipHeight -= Screen.clipTop - clipY;
                clipY = Screen.clipTop;
            }

            if (Screen.clipRight < clipX + clipWidth)
            {
                clipWidth = Screen.clipRight - clipX;
            }

            if (Screen.clipBottom < clipY + clipHeight)
            {
                clipHeight = Screen.clipBottom - clipY;
            }
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);

        if (clipWidth > 0 && clipHeight > 0)
        {
            // upper nibble selects outline directions, lower 12 bits hold the outline color
            if ((outlineFlags & 61440) != 0)
            {
                g.setColor((outlineFlags & 3840) >> 4, outlineFlags & 240, (outlineFlags & 15) << 4);

                if ((outlineFlags & 4096) != 0)
                {
                    // Each outline bit adds a copy shifted one pixel: up, left, right, down.
                    g.drawChars(chars, offset, length, x, y - 1, Graphics.TOP | Graphics.LEFT);
                }

                if ((outlineFlags & 8192) != 0)
                {
                    g.drawChars(chars, offset, length, x - 1, y, Graphics.TOP | Graphics.LEFT);
                }

                if ((outlineFlags & 16384) != 0)
                {
                    g.drawChars(chars, offset, length, x + 1, y, Graphics.TOP | Graphics.LEFT);
                }

                if ((outlineFlags & 32768) != 0)
                {
                    g.drawChars(chars, offset, length, x, y + 1, Graphics.TOP | Graphics.LEFT);
                }
            }

            // Each 4-bit channel becomes the high nibble of an 8-bit one: 0x0F80 gives red 240,
            // green 128, blue 0.
            g.setColor((textColor & 3840) >> 4, textColor & 240, (textColor & 15) << 4);
            g.drawChars(chars, offset, length, x, y, Graphics.TOP | Graphics.LEFT);
        }

        return right - 1;
    }

    final int charWidth(int c)
    {
        return this.font.charWidth((char)c);
    }

    final int textWidth(char[] chars, int offset, int length)
    {
        int width = 0;
        int end;

        // A negative length measures to the end of the array; in both cases a zero char ends the
        // text, so "ab", a zero and "c" measure as "ab".
        if (length < 0)
        {
            end = chars.length;
        }
        else
        {
            end = offset + length;
        }

        for (int i = offset; i < end && chars[i] != 0; ++i)
        {
            width += this.font.charWidth(chars[i]);
        }

        return width;
    }
}
