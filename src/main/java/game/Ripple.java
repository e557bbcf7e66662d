/*
 * Image helpers. adjustBrightness returns a new image with a constant added to each colour
 * channel. createBuffer must run before drawWave: it sizes an offscreen buffer to the image and
 * fills it. drawWave copies the image into that buffer in 3-pixel bands, each shifted sideways by
 * a sine that depends on the row and a phase. It then advances the phase one of 12 steps and draws
 * the buffer at a fixed screen point.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Ripple
{

    public Ripple()
    {
    }

    public static Image adjustBrightness(final Image image, final double factor, final int amount)
    {
        final int width = image.getWidth();
        final int height = image.getHeight();
        final int scanWidth = image.getWidth();
        final int scanHeight = image.getHeight();
        final int pixels[] = new int[scanWidth * scanHeight];
        // The whole image is read into one array with a stride equal to its width.
        image.getRGB(pixels, 0, scanWidth, 0, 0, scanWidth, scanHeight);
        for(int y = 0; y < height; y++)
        {
            for(int x = 0; x < width; x++)
            {
                final int pixel = pixels[y * width + x];
                // The arithmetic shift keeps the sign, and a << 24 puts the same top byte back, so
                // alpha is unchanged.
                final int a = pixel >> 24;
                // Each channel is clamped to 0..255. Example: 250 plus an amount of 10 gives 260,
                // stored as 255.
                int r = (int)((double)(pixel >> 16 & 0xff) + (double)amount);
                int g = (int)((double)(pixel >> 8 & 0xff) + (double)amount);
                int b = (int)((double)(pixel & 0xff) + (double)amount);
                if(r > 255)
                    r = 255;
                else
                if(r < 0)
                    r = 0;
                if(g > 255)
                    g = 255;
                else
                if(g < 0)
                    g = 0;
                if(b > 255)
                    b = 255;
                else
                if(b < 0)
                    b = 0;
                final int rgb = a << 24 | r << 16 | g << 8 | b;
                pixels[y * width + x] = rgb;
            }

        }

        return Image.createRGBImage(pixels, width, height, true);
    }

    public static void drawWave(final Graphics g, final Image image, final int x, final int y, final int anchor)
    {
        final double t = (iPhase * Math.PI) / 6D;
        // copy the image in 3-pixel rows, each shifted sideways by a sine offset
        for(int row = 0; row <= iBufferHeight - 3; row += 3)
        {
        	// The amplitude grows with depth as 1 + row / 28. Example: row 56 has amplitude 3, so
        	// its shift lies between -3 and 3 after truncation toward zero.
        	waveShift = (int)((1.0D + (row / 28D)) * Math.sin(((iBufferHeight / 28D) * (double)(iBufferHeight - row)) / (double)(row + 1) + t));
            // The buffer is not cleared between calls, so gaps left by a shift keep earlier pixels
            // or the fill colour. A last band of fewer than 3 rows is not copied.
            bufferGraphics.drawRegion(image, 0, row, iBufferWidth, 3, 0, 0, row + waveShift, 0);
        }

        // t steps by pi / 6, so 12 calls complete one full sine period.
        iPhase = ++iPhase % 12;
        // Anchor 17 is HCENTER | TOP, so the buffer is centred on x 200 with its top at y 140.
        g.drawRegion(bufferImage, 0, 0, iBufferWidth, iBufferHeight, 0, 200, 140, 17);
    }

    public static void createBuffer(final Image image)
    {
        iBufferWidth = image.getWidth();
        iBufferHeight = image.getHeight();
        bufferImage = Image.createImage(iBufferWidth, iBufferHeight);
        bufferGraphics = bufferImage.getGraphics();
        // Background colour that shows wherever no band has been drawn yet.
        bufferGraphics.setColor(0x8DF3F5);
        bufferGraphics.fillRect(0, 0, bufferImage.getWidth(), bufferImage.getHeight());
    }

    private static int iBufferWidth;
    private static Graphics bufferGraphics;
    private static Image bufferImage;
    private static int iBufferHeight;
    private static int waveShift;
    private static int iPhase;

    static 
    {
    	iPhase = 0;
    }
}
