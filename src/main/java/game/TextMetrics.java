/*
 * Loads one system font when the class loads and caches its sizes. drawString supports a
 * vertical-centre anchor, which MIDP text drawing rejects, by switching to TOP and moving up half
 * the text height.
 */
package game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextMetrics
{
    public TextMetrics()
    {
    }

    public static final short stringWidth(final String s)
    {
        return (short) TextMetrics.font.stringWidth(s);
    }

    public static void drawString(final Graphics g, final String s, final int x, int y, int anchor, final int color)
    {
        g.setColor(color);
        // emulate a vertical-center anchor with TOP and a half-height shift
        if((anchor & Graphics.VCENTER) != 0)
        {
            y -= TextMetrics.halfHeight;
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
        }
        g.drawString(s, x, y, anchor);
    }

    private static Font font;
    public static final byte replacementWidth;
    public static final byte textHeight;
    private static byte halfHeight;
    public static final byte halfWidth;

    static
    {
        // FACE_SYSTEM, STYLE_PLAIN, SIZE_SMALL.
        font = Font.getFont(0, 0, 8);
        replacementWidth = (byte) font.stringWidth("\uFFFD\uFFFD");
        // One less than the font height. Example: height 13 gives textHeight 12 and halfHeight 6.
        textHeight = (byte) (font.getHeight() - 1);
        halfWidth = (byte) (replacementWidth >> 1);
        halfHeight = (byte) (textHeight >> 1);
    }
}
