/*
 * Holds the shared keyboard state in static fields. keyCodeToMask turns keypad characters and
 * small game-action codes into bit masks, and other code collects these in pendingKeys. update,
 * once per frame, latches them into held keys, newly pressed keys and a double-tap mask. isDown
 * and isPressed query the latched masks. While replayIndex is nonzero, update reads the six-entry
 * replayBuffer instead of pendingKeys. reset clears everything.
 */
package game;

public final class Keys
{

    public Keys()
    {
    }

    /**
     * Keypad characters and small codes can share a mask: '2' and 1 both give 1, and '5' and 5
     * both give 0x40000. An unlisted code gives 0.
     */
    public static int keyCodeToMask(final int keyCode)
    {
        int mask = 0;
        switch(keyCode)
        {
        case 50: // '2'
        case 1: // '\001'
            mask = 1;
            break;

        case 56: // '8'
        case 2: // '\002'
            mask = 2;
            break;

        case 52: // '4'
        case 3: // '\003'
            mask = 4;
            break;

        case 54: // '6'
        case 4: // '\004'
            mask = 8;
            break;

        case 5: // '\005'
        case 53: // '5'
            mask = 0x40000;
            break;

        case 6: // '\006'
            mask = 0x10000;
            break;

        case 7: // '\007'
            mask = 0x20000;
            break;

        case 48: // '0'
            mask = 0x10;
            break;

        case 49: // '1'
            mask = 0x20;
            break;

        case 51: // '3'
            mask = 0x80;
            break;

        case 42: // '*'
            mask = 0x4000;
            break;

        case 35: // '#'
            mask = 0x8000;
            break;

        case 57: // '9'
            mask = 0x2000;
            break;

        case 55: // '7'
            mask = 0x800;
            break;

        case -1: 
            mask = 0x80000;
            break;

        default:
            mask = 0;
            break;
        }
        return mask;
    }

    public static void reset()
    {
    	heldKeys = 0;
        pressedKeys = 0;
        doubleTapKeys = 0;
        dt = 0;
        lastPressed = 0;
        pendingKeys = 0;
        for(int i = 0; i < 6; i++)
            replayBuffer[i] = 0;

        replayIndex = 0;
        replayStart = 0;
    }

    public static boolean isDown(final int mask)
    {
        return (heldKeys & mask) != 0;
    }

    public static void update()
    {
        int keys;
        // Replay advances modulo 6. After entry 5 the index wraps to 0, which returns input to
        // pendingKeys on the next update.
        if(replayIndex == 0)
            keys = pendingKeys;
        else
        {
            keys = replayBuffer[replayIndex];
            replayIndex = (replayIndex + 1) % 6;
        }
        // Newly pressed keys are those not held on the previous update. Example: held 0b0101 and
        // keys 0b0111 give pressed 0b0010.
        pressedKeys = keys & ~heldKeys;
        heldKeys = keys;
        dt++;
        // the same key pressed again within 4 updates counts as a double tap
        if(pressedKeys != 0)
        {
            // A double tap needs the exact same pressed mask again while dt is still under 4.
            // Clearing lastPressed stops a third tap from counting as another double tap.
            if(lastPressed != 0 && dt < 4 && lastPressed == pressedKeys)
            {
                doubleTapKeys = pressedKeys;
                lastPressed = 0;
            } else
            {
                dt = 0;
                doubleTapKeys = 0;
                lastPressed = pressedKeys;
            }
        } else
        if(doubleTapKeys != 0)
            doubleTapKeys = 0;
    }

    public static boolean isPressed(final int mask)
    {
        // A mask of 0 asks whether nothing was newly pressed this update.
        return mask == 0 && pressedKeys == 0 || (pressedKeys & mask) != 0;
    }

    /**
     * Public so input code can write key bits into it between updates.
     */
    public static int pendingKeys;
    private static int heldKeys;
    private static int pressedKeys;
    private static int doubleTapKeys;
    private static int dt;
    private static int lastPressed;
    private static int replayStart;
    private static int replayIndex;
    private static int[] replayBuffer = new int[6];
}
