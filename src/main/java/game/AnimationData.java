/*
 * Loads a packed animation resource and draws its parts with sprite sheet 74. load reads a table
 * of names with per-name short id lists, then per-animation arrays of 18-short part records. It
 * then fetches the sheet from CGame.sprites and sizes the per-sprite animation states. The paint
 * methods look up a part record, take the centre of its bounding box, and either draw a fixed
 * frame or advance an animated sprite with its state. load must run before any getter or paint
 * call, since they all index frames and sprites directly.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import lt.melvinor.GRAS;

/**
 * Animation data class
 */
public final class AnimationData {

    private static TileLayer sprites;
    private static String[] names;
    /**
     * Two shorts of playback state per sprite animation, passed to drawAnimated for parts whose
     * frame field is -1; allocated only while still null, so a later load keeps the existing
     * states.
     */
    public static short[][] animStates;
    /**
     * Indexed [animation][part][field]; the fields used here are 2 layer, 3 sprite, 4 fixed frame
     * (-1 to animate), 9 to 12 box x, y, width and height, 14 timer, 15 visibility and 16 the
     * sprite for paintFrame.
     */
    public static short[][][] frames;
    private static short[][] entryIds;

    static {
        int[] is = {};
    }

    // Get animation timer
    public static short getTimer(int idAnimation, int idPart) {
        return frames[idAnimation][idPart][14];
    }

    /**
     * Consumes the stream in place, so it must run before readFrames: a name count, then for each
     * name an id count, that many shorts and a UTF string.
     */
    private static void readNames(DataInputStream stream) throws IOException {
        short nameCount = stream.readShort();
        names = new String[nameCount];
        entryIds = new short[nameCount][];

        for (int i = 0; i < nameCount; i++) {
            short entryCount = stream.readShort();
            entryIds[i] = new short[entryCount];

            for (int j = 0; j < entryCount; j++) {
                entryIds[i][j] = stream.readShort();
            }

            names[i] = stream.readUTF();
        }
    }

    /**
     * Any exception, such as a missing or truncated resource, is printed and swallowed, leaving
     * whatever fields were read so far in place.
     */
    public static final void load(String resourceName) {
        try {
            DataInputStream stream = new DataInputStream(GRAS.getResourceAsStream(resourceName));
            readNames(stream);
            readFrames(stream);
            CGame.loadAnimation((short) 74);
            sprites = CGame.sprites[74];

            if (animStates == null) {
                animStates = new short[sprites.animCount][2];
            }

            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void paintAll(Graphics g, short idAnimation) {
        for (short idPart = 0; idPart < frames[idAnimation].length; idPart++) {
            paintPart(g, idAnimation, idPart);
        }
    }

    public static void paintFrame(Graphics g, short idAnimation, int idPart, int spriteOffset) {
        short visibility = frames[idAnimation][idPart][15];
        short idSprite = frames[idAnimation][idPart][16];
        short idPartFrame = getPartFrame(idAnimation, idPart);

        if (visibility >= 0) {
            short spriteIndex = (short) (idSprite + spriteOffset);
            short[] aabb = getBounds(idAnimation, idPart);
            // With a box of x 122, y 40, width 20 and height 30, the frame is drawn at 132, 55.
            int xFrame = aabb[0] + aabb[2] / 2;
            int yFrame = aabb[1] + aabb[3] / 2;

            if (idPartFrame == -1) {
                sprites.drawAnimated(g, spriteIndex, animStates[spriteIndex], xFrame, yFrame, false);
            } else {
                sprites.draw(g, spriteIndex, idPartFrame, xFrame, yFrame, false);
            }
        }
    }

    public static void paintPart(Graphics g, short idAnimation, short idPart) {
        if (idPart == -1) {
            System.out.println("");
            return;
        }

        if (getLayer(idAnimation, idPart) < 0) {
            return;
        }

        short layer = getLayer(idAnimation, idPart);
        short idSprite = frames[idAnimation][idPart][3];
        short idPartFrame = getPartFrame(idAnimation, idPart);

        if (layer < 0) {
            System.out.println("");
            return;
        }

        short[] aabb = getBounds(idAnimation, idPart);
        int xFrame = aabb[0] + (aabb[2] >> 1);
        int yFrame = aabb[1] + (aabb[3] >> 1);

        if (idPartFrame == -1) {
            sprites.drawAnimated(g, idSprite, animStates[idSprite], xFrame, yFrame, false);
        } else {
            sprites.draw(g, idSprite, idPartFrame, xFrame, yFrame, false);
        }
    }

    /**
     * Returns a new four-short copy of fields 9 to 12, or null when idPart is past the last part
     * of the animation.
     */
    public static short[] getBounds(int idAnimation, int idPart) {
        short[] boundingBox = new short[4]; // x,y,width,height

        if (idPart >= frames[idAnimation].length) {
            boundingBox = null;
        } else {
            // Extract bounding box from the 18-element record
            System.arraycopy(frames[idAnimation][idPart], 9, boundingBox, 0, 4);
        }

        return boundingBox;
    }

    private static short getLayer(int idAnimation, int idPart) {
        return frames[idAnimation][idPart][2];
    }

    private static void readFrames(DataInputStream stream) throws IOException {
        short animCount = stream.readShort();
        frames = new short[animCount][][];

        for (int i = 0; i < animCount; i++) {
            short frameCount = stream.readShort();
            frames[i] = new short[frameCount][];

            for (int j = 0; j < frameCount; j++) {
                frames[i][j] = new short[18]; // 18 elements per frame record

                for (int k = 0; k < 18; k++) {
                    frames[i][j][k] = stream.readShort();
                }

                // Every box is shifted once at load time, so a stored x of 0 becomes 112 and a
                // stored y of 0 becomes 16 in getBounds.
                frames[i][j][9] += 112; // Adjust x position
                frames[i][j][10] += 16; // Adjust y position
            }
        }
    }

    private static short getPartFrame(int idAnimation, int idPart) {
        return frames[idAnimation][idPart][4];
    }
}
