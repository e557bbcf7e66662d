/*
 * Draws an animated sprite overlay that can repeat. The constructor or reset sets the sprite,
 * start frame, position and repeat count. Each tick the caller passes draw its current phase. An
 * effect whose phase matches has its animation state in frameData advanced and is drawn, either at
 * world coordinates shifted by the camera or at an offset from the origin the caller supplies.
 * draw returns true once the last repeat ends, so the caller can drop or reuse the effect.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class Effect
{

    public Effect(final short spriteIndex, final short frame, final int x, final int y, final int offsetX, final int offsetY, final boolean absolute, final int repeats, final int phase)
    {
        // Per-effect animation cursor that advanceFrame updates in place. Element 0 is passed to
        // drawCells as the cell to draw, and both elements at zero mark the start of the cycle.
        frameData = new short[2];
        this.spriteIndex = 0;
        this.frame = 0;
        this.x = -100;
        this.y = -100;
        this.phase = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.spriteIndex = spriteIndex;
        this.frame = frame;
        // Zeroing the cursor makes every new effect start its animation from the beginning.
        clearFrames();
        this.x = x;
        this.y = y;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.absolute = absolute;
        this.repeats = repeats;
        this.phase = phase;
    }

    private void clearFrames()
    {
        frameData[1] = 0;
        frameData[0] = 0;
    }

    /**
     * Offsets and phase keep their earlier values. useWorldCoords picks world coordinates over
     * origin-relative ones.
     */
    public final void reset(final short spriteIndex, final short frame, final int x, final int y, final boolean useWorldCoords, final int repeats)
    {
        this.spriteIndex = spriteIndex;
        this.frame = frame;
        // A reused effect must restart its animation, or the wrap test in draw would count a
        // repeat at the wrong time.
        clearFrames();
        this.x = x;
        this.y = y;
        absolute = useWorldCoords;
        this.repeats = repeats;
    }

    public final boolean draw(final Graphics g, final int originX, final int originY, final int currentPhase)
    {
        if(phase == currentPhase)
        {
            // The cursor is advanced before drawing, so the wrap test below sees the values that
            // were just drawn.
            CGame.sprites[spriteIndex].advanceFrame(frame, frameData);
            // Drawing errors are printed and swallowed, so the repeat count below still updates on
            // that tick.
            try
            {
                final TileLayer layer = CGame.sprites[spriteIndex];
                if(absolute)
                    layer.drawCells(g, frame, frameData[0], x - CGame.cameraX, y - CGame.cameraY, false);
                else
                    layer.drawCells(g, frame, frameData[0], originX + offsetX, originY + offsetY, false);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            // the animation is back at its first frame: one repeat is done
            if(frameData[0] == 0 && frameData[1] == 0)
            {
                // Example: repeats 2 returns true on the second wrap. A starting value of 0 or
                // less goes negative and never equals 0, so draw never returns true for it.
                repeats--;
                if(repeats == 0)
                    return true;
            }
        }
        return false;
    }

    private short spriteIndex;
    private short frame;
    private int x;
    private int y;
    private int offsetX;
    private int offsetY;
    private boolean absolute;
    /**
     * Public, so the owner can read or adjust how many cycles are left.
     */
    public int repeats;
    /**
     * Compared against currentPhase in draw; a mismatch means the effect is neither advanced nor
     * drawn on that call.
     */
    private int phase;
    private short frameData[];
}
