package game.canvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The off-screen game screen that sprites are drawn on before it is copied to the canvas; its
 * drawing is one thread at a time, as the loop and FrameThread both draw during a load.
 */
final class ClipGraphics
{
    int width;
    int height;
    Image image;
    Graphics graphics;

    ClipGraphics(int w, int h)
    {
        this.width = w;
        this.height = h;
        this.image = Image.createImage(w, h);
        this.graphics = this.image.getGraphics();
    }

    final synchronized void setClip(int x, int y, int w, int h)
    {
        this.graphics.setClip(x, y, w, h);
    }

    final synchronized void setColor(int r, int g, int b)
    {
        this.graphics.setColor(r, g, b);
    }

    final synchronized void fillRect(int x, int y, int w, int h)
    {
        this.graphics.fillRect(x, y, w, h);
    }

    final synchronized void drawRect(int x, int y, int w, int h)
    {
        this.graphics.drawRect(x, y, w, h);
    }

    /** Copies the region at srcX, srcY to g at x, y; one thread at a time, as SpriteFrame.draw. */
    final void drawTo(Graphics g, int x, int y, int srcX, int srcY, int w, int h)
    {
        synchronized (g)
        {
            g.drawRegion(this.image, srcX, srcY, w, h, javax.microedition.lcdui.game.Sprite.TRANS_NONE, x, y,
                Graphics.TOP | Graphics.LEFT);
        }
    }
}
