package game.canvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The off-screen game screen that sprites are drawn on before it is copied to the canvas.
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

    final void setClip(int x, int y, int w, int h)
    {
        this.graphics.setClip(x, y, w, h);
    }

    final void setColor(int r, int g, int b)
    {
        this.graphics.setColor(r, g, b);
    }

    final void fillRect(int x, int y, int w, int h)
    {
        this.graphics.fillRect(x, y, w, h);
    }

    final void drawRect(int x, int y, int w, int h)
    {
        this.graphics.drawRect(x, y, w, h);
    }

    /** Copies the region at srcX, srcY to g at x, y. */
    final void drawTo(Graphics g, int x, int y, int srcX, int srcY, int w, int h)
    {
        g.drawRegion(this.image, srcX, srcY, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
