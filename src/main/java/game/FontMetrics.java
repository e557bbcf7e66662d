/*
 * Computes, once when the class loads, metrics of the small plain system font: a line height one
 * below the font height, the width of two replacement characters, and a baseline offset from half
 * the line height.
 */
package game;

import javax.microedition.lcdui.Font;

/**
 * Font metrics
 */
public final class FontMetrics {

    public static final javax.microedition.lcdui.Font font = javax.microedition.lcdui.Font.getFont(0, 0, 8);

    // Font metrics
    public static final int lineHeight;
    public static final int replacementWidth;
    private static final int baseline;

    // Baseline centering offset
    public static final int centerOffset;

    static {
        Font.getFont(0, 1, 0);
        Font.getFont(64, 1, 16);
        lineHeight = font.getHeight() - 1;
        replacementWidth = font.stringWidth("\ufffd\ufffd");
        baseline = font.getBaselinePosition();
        // With a height of 16 and a baseline of 13, lineHeight is 15 and centerOffset is 13 - 7 =
        // 6.
        centerOffset = baseline - (lineHeight >> 1);
    }
}
