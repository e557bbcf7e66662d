/*
 * Runs the screens around a battle: level selection, tank selection with diamond-paid activation
 * and stat upgrades, the post-battle result screen, and the in-battle HUD. setState records the
 * screen in screenState and prepares its data. handleTouch and paint then branch on the same
 * value. Static flags such as unlockPending, showCostDialog and the upgrade *Pending flags work as
 * modal dialogs: touch code sets or clears them, and paint draws the matching dialog. Level
 * progress is kept in levelCleared and bestScores, located through levelGrid. Tank stats are kept
 * in CombatUnit.statTable, and spending diamonds is persisted through Billing.saveBalance.
 */
package game;

import com.letang.framework.plugin.cz.LTCharge;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lt.melvinor.GRAS;

public final class TankLevelScreen {
    /**
     * Screen being shown: -1 for none, 0 for level selection, 1 for tank selection and 3 for the
     * battle result. handleTouch and paint both switch on it.
     */
    public static byte screenState;
    private static byte previousState;
    private static byte nextState;
    private static String helpAboutPath;
    /**
     * Best rating per level, laid out like levelGrid (rows of 3, 4, 4 and 4 entries, 15 in all). A
     * value of -1 means no rating recorded yet, and isLevelAvailable relies on that.
     */
    public static byte[][] bestScores;
    /**
     * Maps each level id 0..14 to a row and column of bestScores. findLevelPosition searches it.
     */
    private static byte[][] levelGrid;
    /**
     * One entry per level, nonzero once that level has been cleared. setState(0) scans it to
     * choose the level to highlight.
     */
    public static byte[] levelCleared;
    private static byte finalLevel;
    private static int levelButtonCount;
    public static boolean[] levelUnlocked;
    private static int unlockCost;
    public static int diamonds;
    private static int tankSlotCount;
    private static int selectedTank;
    private static int slideFrames;
    private static int tankOffsetY;
    private static boolean tankActivatePending;
    private static int pendingLevel;
    private static int savedTank;
    /**
     * Diamond price to activate each tank slot, indexed by selectedTank. Tank 3, for example,
     * costs 9.
     */
    private static int[] tankActivateCosts;
    private static int improveCost;
    private static String dialogText;
    public static int currentLevel;
    private static Image tankImage;
    private static Image levelNameImage;
    private static String[] helpTexts;
    public static int highestUnlocked;
    /**
     * Scratch bounds array, reassigned from AnimationData.getBounds before each use in the paint
     * methods.
     */
    private static short[] rectBuffer;
    private static boolean levelLocked;
    private static boolean unlockPending;
    private static boolean unlockDone;
    private static boolean showCostDialog;
    private static boolean upgradeDialogShown;
    private static boolean maxReachedShown;
    private static boolean strengthenPending;
    private static boolean enhancePending;
    private static boolean speedPending;
    private static boolean reloadPending;
    private static boolean propertyAddedShown;
    private static StringBuffer messageBuffer;
    private static boolean resultShown;
    private static int descriptionScroll;
    public static String[] aboutTexts;
    private static Image timeDigitImage = null;
    /**
     * Scroll offsets for up to six scrolling texts per pass. drawScrollText uses textSlot to pick
     * the entry, then moves to the next one.
     */
    private static short[] textOffsets = new short[6];
    public static byte textSlot = 0;


    private static int getBestScore(int levelId) {
        int[] pos = findLevelPosition(levelId);
        return bestScores[pos[0]][pos[1]];
    }

    static {
        // -1 means no screen is active until setState is called.
        screenState = -1;
        previousState = -1;
        nextState = -1;
        helpAboutPath = "/bin/help_about.bin";
        bestScores = new byte[][] {  {-1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}};
        levelGrid = new byte[][] { {0, 1, 2}, {3, 4, 5, 6},{7,8,9,10},{11,12,13,14,}};

        levelCleared = new byte[] { 0, 0, 0, 0, 0,0,0,0,0,0,0,0,0,0,0 };

        // Index of the last level, 14 for the 15-entry levelCleared. setState(3) compares the
        // battle index against it to choose the result message.
        finalLevel = (byte) (levelCleared.length-1);//最后一关
        levelButtonCount = 15;
        // Every level starts unlocked for diamonds. isLevelAvailable still decides whether a level
        // can be entered at all.
        levelUnlocked = new boolean[] { true, true, true, true, true, true, true, true, true, true, true, true, true ,true,true};
        unlockCost = 1;
        diamonds = 6;
        tankSlotCount = 5;
        selectedTank = 0;
        slideFrames = 0;
        tankOffsetY = 0;
        tankActivatePending = false;
        // Tank 0 is free; the others cost 3, 6, 9 and 15 diamonds to activate.
        tankActivateCosts = new int[] { 0, 3, 6, 9, 15 };
        improveCost = 1;
        dialogText = "";
        currentLevel = 0;
        highestUnlocked = 0;
        levelLocked = false;
        unlockPending = false;
        unlockDone = false;
        showCostDialog = false;
        upgradeDialogShown = false;
        maxReachedShown = false;
        strengthenPending = false;
        enhancePending = false;
        speedPending = false;
        reloadPending = false;
        propertyAddedShown = false;
        resultShown = false;
        descriptionScroll = 0;
        textSlot = 0;
    }

    public TankLevelScreen() {
    }

    /**
     * Loads the UI layout data that every AnimationData.getBounds, paintAll and paintFrame call in
     * this class reads.
     */
    public static void loadUiForm() {
        AnimationData.load("/bin/uiform.bin");
    }

    /**
     * previousState is recorded first. The leaving branches set screenState to -1, and the last
     * line sets it to nextState, so the new value is in place only after the entering branch has
     * prepared its data.
     */
    public static void setState(byte nextScreenState) {
        previousState = screenState;
        nextState = nextScreenState;
        switch (previousState) {
        case 0: {
                screenState = -1;

            }
            break;
        case 1: {
                screenState = -1;

            }
            break;
        case 3: {
                screenState = -1;

            }
            break;
        }
        switch (nextState) {
        case 0: {
                // Images are loaded the first time level selection opens and then reused.
                if (tankImage == null) {
                    tankImage = MathUtil.loadImage("tank");

                }
                if (levelNameImage == null) {
                    levelNameImage = MathUtil.loadImage("levelname");
                }
                CGame.returnToMenu = false;
                // Scans from the last level down to the most recently cleared one. If levels 0..3
                // are cleared, i stops at 3, giving currentLevel 4 and highestUnlocked 4. If the
                // last level is cleared, currentLevel stays 14 and highestUnlocked becomes 15. If
                // nothing is cleared, both keep their earlier values.
                for (int i = levelCleared.length - 1; i >= 0; i--) {

                    if (levelCleared[i] != 0) {
                        //确保最后一关 显示
                        if (i == levelCleared.length - 1) {
                            currentLevel = i;
                        }else{
                            //解锁了第几关，显示下一关
                            currentLevel = i+1;
                        }
                        highestUnlocked =i+1;
                        break;
                    }
                }

            }
            break;
        case 1: {
                // Reopens on the tank chosen for the previous battle and clears any slide or
                // activation prompt left over from the last visit.
                selectedTank = savedTank;
                slideFrames = 0;
                tankOffsetY = 0;
                tankActivatePending = false;

            }
            break;
        case 3: {
                // Keeps the higher of the stored rating and this battle's rating, stored as a
                // byte. The level must be in levelGrid, or findLevelPosition returns null.
                int[] position = findLevelPosition(CGame.levelIndex);
                if (bestScores[position[0]][position[1]] < CGame.toRating(CGame.computeScore())) {
                    bestScores[position[0]][position[1]] = (byte) CGame.toRating(CGame.computeScore());
                }
                messageBuffer = new StringBuffer();
                byte[][] newTanks = CGame.collectNewTanks();
                // For battle indices 0..12, the player is told the level two ahead is activated
                // when isLevelAvailable reports it unavailable. With levelIndex 2, for example,
                // index 4 is checked and "Level 4 Activated" is added. Index 13 gets the
                // final-battle notice instead.
                if (CGame.levelIndex + 1 < finalLevel) {

                    findLevelPosition(CGame.levelIndex + 1);
                    if (!isLevelAvailable(CGame.levelIndex + 2)) {
                        messageBuffer.append(new StringBuffer().append("Level ").append(CGame.levelIndex + 2).append(" ").append("Activated").toString()).append("[/N]");
                    }
                } else {
                    if ((CGame.levelIndex + 1) == finalLevel) {
                        messageBuffer.append("Final battle will begin soon.").append("[/N]");

                    }

                }
                // Element 0 of collectNewTanks holds tank ids for the "sent" lines and element 1
                // holds tank ids for the "Seized" lines. Both are read backwards, and each id
                // indexes GameText.tankNames. Each line ends with the [/N] marker used by the
                // message text.
                int n = newTanks[0].length;
                while (--n >= 0) {
                    messageBuffer.append(new StringBuffer().append("New ").append(GameText.tankNames[newTanks[0][n]]).append(" have been sent").toString()).append("[/N]");
                }
                n = newTanks[1].length;
                while (--n >= 0) {
                    messageBuffer.append(new StringBuffer().append("Seized").append(GameText.tankNames[newTanks[1][n]]).append("Tanks can be used now").toString()).append("[/N]");
                }
                //保存战斗数据
                messageBuffer.append("Saved").append("[/N]");
                // The level is marked cleared before saving, so the record written by saveRecord
                // already includes it.
                levelCleared[CGame.levelIndex] = 1;

                CGame.saveRecord("RMS_TANK_GAME", 1);
                if (messageBuffer != null) {

                    // Turns on the message overlay. The result screen shows it first and waits for
                    // a full-screen tap before showing the stats.
                    resultShown = true;
                }
                // This line is appended after the record is saved, so it only changes the
                // displayed message.
                if(CGame.levelIndex == finalLevel){
                    messageBuffer.append("Fine, you have passed all the levels!");
                }

            }
            break;
        }
        screenState =  nextState;

    }

    /**
     * Each screen checks its open dialog before its buttons, so a tap goes to the topmost dialog
     * only and then stops.
     */
    public static void handleTouch(int touchX, int touchY) {
        switch (screenState) {
        case 0: {//关卡选择
                // A tap anywhere on the 400 by 240 screen dismisses the "Unactivated" notice.
                if (levelLocked) {
                    if (inRect(touchX, touchY, 0, 0, 400, 240)) {
                        Sound.play(3, 1);
                        levelLocked = false;
                    }
                    break;
                }
                if (unlockDone) {
                    unlockDone = false;
                    break;
                }
                if (showCostDialog) {
                    handleChargeTouch(touchX, touchY);
                    break;
                }
                if (unlockPending) {
                    // Dialog 10 row 3 is the Yes button and row 4 is No. Yes either pays
                    // unlockCost or, if diamonds are short, opens the get-diamonds dialog with the
                    // shortfall text. Either way the prompt closes.
                    if (inRectBox(touchX, touchY, AnimationData.getBounds(10, 3))) {
                        if (diamonds >= unlockCost) {
                            diamonds -= unlockCost;
                            levelUnlocked[currentLevel] = true;
                            unlockDone = true;
                            Billing.saveBalance();

                        } else {
                            dialogText = new StringBuffer().append("Unlock this level need ").append(unlockCost).append("  diamonds, and you have  ").append(diamonds).append("  diamonds.").toString();
                            showCostDialog = true;
                        }
                        unlockPending = false;
                        break;
                    }
                    if (inRectBox(touchX, touchY, AnimationData.getBounds(10, 4))) {
                        unlockPending = false;
                    }
                    break;
                }
                // Level buttons are rows 23..37 of table 0. The first tap on a button selects that
                // level and restarts its description scroll. A second tap on the selected level
                // goes to tank selection if the level is available and unlocked, asks to unlock it
                // if it is available but locked, and otherwise shows the locked notice.
                for (int j = 0; j < levelButtonCount; j++) {
                    if (inRectBox(touchX, touchY, AnimationData.getBounds(0, j + 23))) {
                        if (currentLevel == j) {
                            if (isLevelAvailable(currentLevel)) {
                                if (levelUnlocked[currentLevel]) {
                                    pendingLevel = currentLevel;
                                    setState((byte) 1);
                                    return;
                                }
                                unlockPending = true;
                                return;
                            }
                            levelLocked = true;
                            return;
                        }
                        descriptionScroll = 0;
                        currentLevel = j;
                        Sound.play(3, 1);
                    }
                }
                // Row 7 is the back button. It hands control to the menu through CGame and leaves
                // screenState at -1, so this class stops drawing and handling input.
                if (inRectBox(touchX, touchY, AnimationData.getBounds(0, 7))) {
                    CGame.menuState = 1;
                    CGame.menuSelection = -1;
                    CGame.returnToMenu = true;
                    screenState = -1;
                    Sound.play(3, 1);
                    if (CGame.gameState != 2) {
                        CGame.gameState = 2;
                    }
                }
            }
            break;
        case 1: {//坦克选择
                // Modal order here: the maximum notice, then the diamond button (row 16), then the
                // success notices, then the charge dialogs, then the activation notice. Only the
                // first one that applies handles the tap.
                if (maxReachedShown) {
                    maxReachedShown = false;
                    break;
                }
                if (inRectBox(touchX, touchY, AnimationData.getBounds(1, 16))) {
                    dialogText = "";
                    showCostDialog = true;
                    break;
                }
                if (unlockDone || propertyAddedShown) {
                    unlockDone = false;
                    propertyAddedShown = false;
                    break;
                }
                if (showCostDialog || upgradeDialogShown) {
                    handleChargeTouch(touchX, touchY);
                    break;
                }
                if (tankActivatePending) {
                    if (inRect(touchX, touchY, 0, 0, 400, 240)) {
                        Sound.play(3, 1);
                        tankActivatePending = false;
                    }
                    break;
                }
                // Row 3 of dialog 10 confirms the pending upgrade or activation. Each upgrade
                // costs improveCost and is clamped: firepower (column 9) +20 up to 200, equips
                // (column 1) +50 up to 500, speed (column 24) +1 up to 10, and reload (column 8)
                // -3 down to 1. Reload 5, for example, becomes 2, and a further upgrade gives 1.
                if (inRectBox(touchX, touchY, AnimationData.getBounds(10, 3))) {
                    if (strengthenPending || enhancePending || speedPending || reloadPending) {
                        int cost = improveCost;
                        if (diamonds >= cost) {
                            diamonds -= cost;
                            if (strengthenPending) {
                                CombatUnit.statTable[selectedTank][9] += 20;
                                if (CombatUnit.statTable[selectedTank][9] >= 200) {
                                    CombatUnit.statTable[selectedTank][9] = 200;
                                }

                            } else {
                                if (enhancePending) {
                                    CombatUnit.statTable[selectedTank][1] += 50;
                                    if (CombatUnit.statTable[selectedTank][1] >= 500) {
                                        CombatUnit.statTable[selectedTank][1] = 500;
                                    }

                                } else {
                                    if (speedPending) {
                                        CombatUnit.statTable[selectedTank][24]++;
                                        if (CombatUnit.statTable[selectedTank][24] >= 10) {
                                            CombatUnit.statTable[selectedTank][24] = 10;
                                        }
                                    } else {
                                        CombatUnit.statTable[selectedTank][8] -= 3;
                                        if (CombatUnit.statTable[selectedTank][8] <= 1) {
                                            CombatUnit.statTable[selectedTank][8] = 1;
                                        }
                                    }
                                }
                            }
                            propertyAddedShown = true;
                            Billing.saveBalance();
                        } else {
                            dialogText = new StringBuffer().append("Improve this property need ").append(cost).append("  diamonds, and you have  ").append(diamonds).append("  diamonds.").toString();
                            upgradeDialogShown = true;
                        }
                        // All upgrade flags are cleared whether or not the purchase went through,
                        // so the confirm dialog closes in both cases.
                        strengthenPending = false;
                        enhancePending = false;
                        speedPending = false;
                        reloadPending = false;
                        break;
                    }
                    // Activation sets the tank's status column 23 to 2, which the start-battle
                    // branch accepts. The purchase is saved both to the balance and to the game
                    // record.
                    if (tankActivatePending) {
                        int cost = tankActivateCosts[selectedTank];
                        if (diamonds >= cost) {
                            diamonds -= cost;
                            CombatUnit.statTable[selectedTank][23] = 2;
                            unlockDone = true;
                            Billing.saveBalance();
                            CGame.saveRecord("RMS_TANK_GAME", 1);
                        } else {
                            dialogText = new StringBuffer().append("Activate this tank need ").append(cost).append("  diamonds, and you have  ").append(diamonds).append("  diamonds.").toString();
                            showCostDialog = true;
                        }
                        tankActivatePending = false;
                    }
                    break;
                }
                // While any confirm dialog is open, only its No button (row 4) does anything, and
                // all pending flags are cleared together.
                if (tankActivatePending || strengthenPending || enhancePending || speedPending || reloadPending) {
                    if (inRectBox(touchX, touchY, AnimationData.getBounds(10, 4))) {
                        tankActivatePending = false;
                        strengthenPending = false;
                        enhancePending = false;
                        speedPending = false;
                        reloadPending = false;
                    }
                    break;
                }
                // Rows 12..15 are the four upgrade buttons. Each one first checks the same cap the
                // purchase uses and shows "The maximum!" instead of asking for payment once the
                // cap is reached.
                if (inRectBox(touchX, touchY, AnimationData.getBounds(1, 12))) {
                    if (CombatUnit.statTable[selectedTank][9] >= 200) {
                        maxReachedShown = true;

                    } else {
                        strengthenPending = true;
                    }
                    break;
                }
                if (inRectBox(touchX, touchY, AnimationData.getBounds(1, 13))) {
                    if (CombatUnit.statTable[selectedTank][1] >= 500) {
                        maxReachedShown = true;

                    } else {
                        enhancePending = true;
                    }
                    break;
                }
                if (inRectBox(touchX, touchY, AnimationData.getBounds(1, 14))) {
                    if (CombatUnit.statTable[selectedTank][24] >= 10) {
                        maxReachedShown = true;
                    } else {
                        speedPending = true;
                    }
                    break;
                }
                if (inRectBox(touchX, touchY, AnimationData.getBounds(1, 15))) {
                    if (CombatUnit.statTable[selectedTank][8] <= 1) {
                        maxReachedShown = true;

                    } else {
                        reloadPending = true;
                    }
                    break;
                }
                // Rows 8 and 9 step through the tank slots with wraparound: left from 0 goes to 4,
                // and right from 4 goes to 0. slideFrames = 5 starts the slide animation that
                // paint plays.
                if (inRectBox(touchX, touchY, AnimationData.getBounds(1, 8))) {
                    if (selectedTank > 0) {
                        --selectedTank;
                    } else {
                        selectedTank = tankSlotCount - 1;
                    }
                    slideFrames = 5;
                    Sound.play(3, 1);
                    break;
                }
                if (inRectBox(touchX, touchY, AnimationData.getBounds(1, 9))) {
                    if (selectedTank < tankSlotCount - 1) {
                        ++selectedTank;
                    } else {
                        selectedTank = 0;
                    }
                    slideFrames = 5;
                    Sound.play(3, 1);
                    break;
                }
                if (inRectBox(touchX, touchY, AnimationData.getBounds(1, 7))) {
                    Sound.play(3, 1);
                    TankLevelScreen.setState((byte) 0);
                    break;
                }
                // Rows 10 and 11 both start the battle. A tank with status 0 shows the activation
                // prompt instead. Status 1 or 2 remembers the tank for the next visit and starts
                // pendingLevel, the level chosen on the level screen.
                if (!inRectBox(touchX, touchY, AnimationData.getBounds(1, 10)) && !inRectBox(touchX, touchY, AnimationData.getBounds(1, 11))) {
                    break;
                }
                Sound.play(3, 1);
                short tankStatus = CombatUnit.statTable[selectedTank][23];
                if (tankStatus == 0) {
                    tankActivatePending = true;

                } else if (tankStatus == 1 || tankStatus == 2) {
                    savedTank = selectedTank;
                    CGame.selectedTank = selectedTank;
                    CGame.startLevel(pendingLevel);
                    screenState = -1;
                }

            }
            break;

        case 3: {
                // The message overlay from setState(3) has to be dismissed before the continue
                // button (row 6) responds.
                if (resultShown) {
                    if (inRect(touchX, touchY, 0, 0, 400, 240)) {
                        Sound.play(3, 1);
                        resultShown = false;
                    }
                    break;
                }
                if (inRectBox(touchX, touchY, AnimationData.getBounds(3, 6))) {
                    Sound.play(3, 1);
                    CGame.saveRecord("RMS_TANK_GAME", 1);
                    setState((byte) 0);
                }
            }
            break;
        }
    }

    public static void paint(Graphics g) {
        CGame.drawBackground(g, 0);
        switch (screenState) {
        case 0: {//关卡选择
                // Parts 8..highestUnlocked+38 of table 0 are skipped here and drawn by the loop
                // below. With highestUnlocked 4, parts 0..7 and 43 onward are drawn, and the loop
                // adds frames 8..11 for the cleared levels and frame 42 for the next one.
                for (short i = 0; i < AnimationData.frames[0].length; ++i) {
                    if (i < 8 || i > highestUnlocked+38) {
                        AnimationData.paintPart(g, (short) 0, i);
                    }
                }
                rectBuffer = AnimationData.getBounds(0, 5);
                // levelNameImage is a vertical strip of 20-pixel rows, one per level. Level 5, for
                // example, is cut from y 100 and centered in row 5's box, 3 pixels above its
                // middle.
                g.drawRegion(levelNameImage,0,currentLevel*20,levelNameImage.getWidth(), 20, 0 ,rectBuffer[0] + rectBuffer[2] / 2,   rectBuffer[1] + rectBuffer[3] / 2 - 3,Graphics.VCENTER | Graphics.HCENTER);
                for (int i = 0; i < 15; ++i) {
                    if(i == highestUnlocked){
                        AnimationData.paintFrame(g, (short) 0, highestUnlocked+38,0);
                    }else if( i<highestUnlocked){
                        AnimationData.paintFrame(g, (short) 0, i+8,0);
                    }
                }
                short[] clipBounds =AnimationData.getBounds(0, 6);
                // The description is clipped to box 6. The clip is restored to the full 400 by 240
                // screen afterward so later drawing is not cut off.
                g.setClip(clipBounds[0], clipBounds[1], clipBounds[2], clipBounds[3]);
                String[] lines = MathUtil.wrapText(g, GameText.levelDescriptions[currentLevel], clipBounds);
                g.setColor(0xB09668);
                // Descriptions longer than six lines start below the box and move up 2 px per
                // paint. They restart once the last line has passed the top. With a 60 px box, 8
                // lines and a 12 px font (15 px per line), descriptionScroll resets when it goes below
                // -180.
                if(lines.length>6){
                    descriptionScroll -=2;
                    if(descriptionScroll < -clipBounds[3] - lines.length * (g.getFont().getHeight()+3)){
                        descriptionScroll = 0;
                    }
                    for (int i = 0; i < lines.length; ++i) {
                        g.drawString(lines[i], clipBounds[0] + clipBounds[2] / 2, clipBounds[1] + clipBounds[3] + (g.getFont().getHeight()+3) * i+descriptionScroll,
                                Graphics.TOP | Graphics.HCENTER);
                    }
                }else{
                    for (int i = 0; i < lines.length; ++i) {
                        g.drawString(lines[i], clipBounds[0] + clipBounds[2] / 2, clipBounds[1] + (g.getFont().getHeight()+3) * i,
                                Graphics.TOP | Graphics.HCENTER);
                    }
                }
                g.setClip(0, 0, 400, 240);

                // The tank marker sits on the selected level's button, with its bottom aligned to
                // the bottom of the button box.
                rectBuffer = AnimationData.getBounds(0, currentLevel+23);
                g.drawImage(tankImage, rectBuffer[0], rectBuffer[1] + rectBuffer[3], Graphics.BOTTOM | Graphics.LEFT);
                if (levelLocked) {
                    AnimationData.paintAll(g, (short) 10);
                    drawScrollText(g, "Unactivated\ufffd\ufffd", 10, 2, Graphics.TOP | Graphics.HCENTER, 0xB09668);

                }
                // The unlock prompt and the unlock notice end the branch, so the get-diamonds
                // dialog is not drawn under them.
                if (unlockPending) {
                    drawConfirmDialog(g, new StringBuffer().append("This level has been activated, need ").append(unlockCost).append(" diamonds to unlock").toString());

                    break;
                } else if (unlockDone) {
                    AnimationData.paintAll(g, (short) 14);
                    drawScrollText(g, "Level Unlock", 14, 2, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);
                    drawScrollText(g, new StringBuffer().append("Level is unlocked, cost ").append(unlockCost).append("  diamonds.").toString(), 14, 3, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF);

                    break;
                }
                if (showCostDialog) {
                    drawGetDiamondsDialog(g);
                }
            }
            break;
        case 1: {//坦克选择
                AnimationData.paintAll(g, (short) 1);
                // Activated tanks (status not 0) use frames 10 further along, so the same slot
                // shows different art. The slide adds 5 more while it plays.
                if (CombatUnit.statTable[selectedTank][23] != 0) {
                    tankOffsetY = 10;
                } else {
                    tankOffsetY = 0;
                }
                AnimationData.paintFrame(g, (short) 1, 2, selectedTank + slideFrames + tankOffsetY);
                if (slideFrames != 0) {
                    // The slide stays on until the animStates row at selectedTank+slideFrames has its
                    // first two entries both zero.
                    if (AnimationData.animStates[selectedTank + slideFrames][0] == 0) {
                        if (AnimationData.animStates[selectedTank + slideFrames][1] == 0) {
                            slideFrames = 0;
                        }
                    }
                }
                // The diamond count is drawn with the digit image at the top-left of box 17.
                short[] diamondBounds = AnimationData.getBounds(1, 17);
                MathUtil.drawImageNumber(g, CGame.digitImage, new StringBuffer().append(diamonds).append("").toString(), diamondBounds[0], diamondBounds[1], 20, 10);
                AnimationData.paintFrame(g, (short) 1, 8, 0);
                AnimationData.paintFrame(g, (short) 1, 9, 0);
                // Each stat bar is clipped to a fraction of its box: firepower out of 200, equips
                // out of 500, speed out of 10, and reload as (30 - reload) out of 30. On an
                // 80-pixel bar, firepower 100 shows 40 pixels and reload 12 shows 48.
                short firepower = CombatUnit.statTable[selectedTank][9];
                rectBuffer = AnimationData.getBounds(1, 3);
                g.setClip(rectBuffer[0], rectBuffer[1], firepower * rectBuffer[2] / 200, rectBuffer[3]);
                AnimationData.paintFrame(g, (short) 1, 3, 0);
                short equips = CombatUnit.statTable[selectedTank][1];
                rectBuffer = AnimationData.getBounds(1, 4);
                g.setClip(rectBuffer[0], rectBuffer[1], equips * rectBuffer[2] / 500, rectBuffer[3]);
                AnimationData.paintFrame(g, (short) 1, 4, 0);
                short speed = CombatUnit.statTable[selectedTank][24];
                rectBuffer = AnimationData.getBounds(1, 5);
                g.setClip(rectBuffer[0], rectBuffer[1], speed * rectBuffer[2] / 10, rectBuffer[3]);
                AnimationData.paintFrame(g, (short) 1, 5, 0);
                short reload = CombatUnit.statTable[selectedTank][8];
                rectBuffer = AnimationData.getBounds(1, 6);
                g.setClip(rectBuffer[0], rectBuffer[1], (30 - reload) * rectBuffer[2] / 30, rectBuffer[3]);
                AnimationData.paintFrame(g, (short) 1, 6, 0);
                g.setClip(0, 0, 400, 240);

                // Only the first dialog that applies is drawn, in the same order that handleTouch
                // checks them.
                if (maxReachedShown) {
                    AnimationData.paintAll(g, (short) 10);
                    drawScrollText(g, "The maximum!", 10, 2, Graphics.TOP | Graphics.HCENTER, 0xB09668);
                    break;
                }
                if (tankActivatePending) {
                    AnimationData.paintAll(g, (short) 10);
                    drawScrollText(g, "Unactivated\ufffd\ufffd", 10, 2, Graphics.TOP | Graphics.HCENTER, 0xB09668);
                    break;
                }
                if (strengthenPending) {
                    drawConfirmDialog(g, new StringBuffer().append("Strengthen firepower, need ").append(improveCost).append("  diamonds.").toString());
                    break;
                }

                if (enhancePending) {
                    drawConfirmDialog(g, new StringBuffer().append("Enhance equips, need ").append(improveCost).append("  diamonds.").toString());
                    break;
                }

                if (speedPending) {
                    drawConfirmDialog(g, new StringBuffer().append("Increase speed, need ").append(improveCost).append("  diamonds.").toString());
                    break;
                }

                if (reloadPending) {
                    drawConfirmDialog(g, new StringBuffer().append("Raise reload speed, need ").append(improveCost).append("  diamonds.").toString());
                    break;
                }

                if (unlockDone || propertyAddedShown) {
                    AnimationData.paintAll(g, (short) 14);
                    if (propertyAddedShown) {
                        drawScrollText(g, "Property Addition", 14, 2, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);
                        drawScrollText(g, new StringBuffer().append("Successful Property Addition, costs ").append(improveCost).append("  diamonds.").toString(), 14,
                                       3, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF);

                    } else {
                        drawScrollText(g, "Unlock Tank", 14, 2, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);
                        drawScrollText(g, new StringBuffer().append("This tank has been activated, costs ").append(tankActivateCosts[selectedTank]).append("  diamonds.")
                                       .toString(), 14, 3, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF);

                    }
                    break;
                }

                if (showCostDialog || upgradeDialogShown) {
                    drawGetDiamondsDialog(g);
                }
            }
            break;
        case 3: {//关卡显示结果
                // The result background is loaded on first use and drawn centered on the 400 by
                // 240 screen.
                if (CGame.resultBackground == null) {
                    CGame.resultBackground = MathUtil.loadImage("SCBG");
                }
                g.drawImage(CGame.resultBackground, 200, 120, Graphics.VCENTER | Graphics.HCENTER);
                if (resultShown) {
                    AnimationData.paintAll(g, (short) 12);
                    drawScrollText(g, messageBuffer.toString(), 12, 2, Graphics.TOP | Graphics.HCENTER, 0xB09668);
                    break;
                }
                AnimationData.paintAll(g, (short) 3);
                rectBuffer = AnimationData.getBounds(3, 2);
                drawAnchoredText(g, new StringBuffer().append("").append(CGame.tickCount).toString(), rectBuffer, 0xB09668, Graphics.TOP | Graphics.HCENTER);
                rectBuffer = AnimationData.getBounds(3, 3);
                // Remaining health as a whole percent, for example 45 of 60 gives 75. stats[1] must
                // be nonzero.
                int percent = (CGame.player.stats[Actor.CSTAT_HEALTH] * 100) / CGame.player.stats[Actor.CSTAT_MAX_HEALTH];
                drawAnchoredText(g, new StringBuffer().append("").append(percent).append("%").toString(), rectBuffer, 0xB09668, Graphics.TOP | Graphics.HCENTER);

                rectBuffer = AnimationData.getBounds(3, 4);
                // The third box shows the sum of kills, destructions and captures. The fourth
                // shows the same rating that setState(3) stores as the best score.
                drawAnchoredText(g, new StringBuffer().append("").append(CGame.killCount + CGame.destroyCount + CGame.captureCount).toString(), rectBuffer, 0xB09668, Graphics.TOP | Graphics.HCENTER);

                rectBuffer = AnimationData.getBounds(3, 5);
                drawAnchoredText(g, new StringBuffer().append("").append(CGame.toRating(CGame.computeScore())).append("%").toString(), rectBuffer, 0xB09668, Graphics.TOP | Graphics.HCENTER);

            }
            break;
        }
    }

    /**
     * Draws dialog 10 with the message in row 2, Yes in row 3 and No in row 4. These rows match
     * the ones handleTouch tests for Yes and No.
     */
    private static void drawConfirmDialog(Graphics g, String message) {
        AnimationData.paintAll(g, (short) 10);
        drawScrollText(g, message, 10, 2, Graphics.TOP | Graphics.HCENTER, 0xB09668);
        drawScrollText(g, "Yes", 10, 3, Graphics.BOTTOM | Graphics.LEFT, 0xB09668);
        drawScrollText(g, "No", 10, 4, Graphics.BOTTOM | Graphics.RIGHT, 0xB09668);
    }

    /**
     * The box is rect (x, y, width, height) from getBounds, and getTimer for the same row picks
     * the mode: 0 scrolls one line sideways, 1 scrolls a text block upward, and any other value
     * draws static text. Each scrolling call uses the next textOffsets slot, so a text's slot
     * depends on how many scrolling texts were drawn before it since textSlot was last set to 0.
     */
    public static final void drawScrollText(Graphics g, String text, int tableIndex, int rowIndex, int alignment, int color) {

        short[] rect = AnimationData.getBounds(tableIndex, rowIndex);
        switch (AnimationData.getTimer(tableIndex, rowIndex)) {
        case 0: {//滚动字幕
                short nTextWidth = TextMetrics.stringWidth(text);
                // Text wider than the box moves left by 1 pixel per call, starting from the box
                // center. Once its offset reaches the negative text width, it restarts at the box
                // width. With a 100-pixel box and 150-pixel text, the offset runs from 0 down to
                // -150 and then jumps to 100.
                if (rect[2] < nTextWidth) {
                    MathUtil.drawTextLine(g, text, (short) (textOffsets[textSlot] + (rect[2] >> 1)), rect, alignment, color);
                    if (textOffsets[textSlot] > -nTextWidth) {
                        --textOffsets[textSlot];
                    } else {
                        textOffsets[textSlot] = rect[2];
                    }
                } else {
                    textOffsets[textSlot] = 0;
                    MathUtil.drawTextLine(g, text, textOffsets[textSlot], rect, alignment, color);
                }
                textSlot++;
            }

            break;

        case 1: {//滚动文本
                // drawTextBlock returns the height of the wrapped text. If that is taller than the
                // box, the offset climbs 1 pixel per call until it reaches minus that height, then
                // restarts at the box height. Text that fits stays at offset 0.
                int nHeight = MathUtil.drawTextBlock(g, text, textOffsets[textSlot], rect, color);
                if (rect[3] < nHeight) {
                    if (textOffsets[textSlot] > -nHeight) {
                        --textOffsets[textSlot];
                    } else {
                        textOffsets[textSlot] = rect[3];
                    }
                } else {
                    textOffsets[textSlot] = 0;
                }
                textSlot++;
            }

            break;

        default: {//不滚动,静态文本

                MathUtil.drawText(g, text, rect, alignment, color);
            }

            break;
        }

    }

    /**
     * Each case maps a MIDP anchor combination (HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8, TOP 16,
     * BOTTOM 32, BASELINE 64) to a point on rect. Case 17, TOP|HCENTER, is the middle of the top
     * edge. The baseline case adds FontMetrics.centerOffset to the vertical center.
     */
    private static void drawAnchoredText(Graphics g, String text, short[] rect, int color, int anchor) {
        short[] point = new short[2];
        switch(Graphics.TOP | Graphics.HCENTER) {
        case 3: {
                point[0] = (short) (rect[0] + (rect[2] >> 1));
                point[1] = (short) (rect[1] + (rect[3] >> 1));
                break;

            }
        case 6: {
                point[0] = rect[0];
                point[1] = (short) (rect[1] + (rect[3] >> 1));
                break;

            }
        case 10: {
                point[0] = (short) (rect[0] + rect[2]);
                point[1] = (short) (rect[1] + (rect[3] >> 1));
                break;

            }
        case 17: {

                point[0] = (short) (rect[0] + (rect[2] >> 1));
                point[1] = rect[1];
                break;

            }
        case 20: {
                point[0] = rect[0];
                point[1] = rect[1];
                break;

            }
        case 24: {
                point[0] = (short) (rect[0] + rect[2]);
                point[1] = rect[1];
                break;

            }
        case 33: {
                point[0] = (short) (rect[0] + (rect[2] >> 1));
                point[1] = (short) (rect[1] + rect[3]);
                break;

            }
        case 36: {
                point[0] = rect[0];
                point[1] = (short) (rect[1] + rect[3]);
                break;

            }
        case 40: {
                point[0] = (short) (rect[0] + rect[2]);
                point[1] = (short) (rect[1] + rect[3]);
                break;

            }
        case 65: {
                point[0] = (short) (rect[0] + (rect[2] >> 1));
                point[1] =(short) (rect[1] + (rect[3] >> 1) + FontMetrics.centerOffset);
                break;

            }
        }
        g.setColor(color);
        g.drawString(text, point[0], point[1],Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * fontImage is a strip of 11 equal cells: digits 0..9, then ':' in cell 10. Characters are
     * placed from the right, with the right edge at rect[1] + rect[3] and the top at rect[2]. A
     * space draws nothing but still takes its cell, so " 01:03" fills six cells.
     */
    private static void drawImageDigits(Graphics g, Image fontImage, String text, short[] rect, int alignment, int color) {
        int nDigitWidth = fontImage.getWidth() / 11;
        int nDigitHeight = fontImage.getHeight();
        int nRight = rect[1] + rect[3];
        short nTop =  rect[2];
        for (int i = text.length() - 1; i >= 0; --i) {
            int nDigit;
            switch (text.charAt(i)) {
            case 32: {
                    continue;
                }

            case 58: {
                    nDigit = 10;
                    break;
                }

            default: {
                    nDigit = text.charAt(i) - '0';
                    break;
                }
            }
            // Character i lands (length - i) cells left of the right edge. Clipping to that single
            // cell and shifting the strip left by nDigit cells shows only the wanted glyph. The
            // clip is reset to the full screen after the loop.
            final int nX = nRight - (text.length() - i) * nDigitWidth;
            g.setClip(nX, nTop, nDigitWidth, nDigitHeight);
            g.drawImage(fontImage, nX - nDigit * nDigitWidth,  nTop, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, 400, 240);
    }

    /**
     * Level 0 is always available. Any other level is available if it has a rating, or if its
     * rating is exactly -1 and the level before it has a rating. With level 3 at -1 and level 2 at
     * 5, level 3 is available; with level 2 also at -1, it is not. levelId must be in levelGrid,
     * or getBestScore fails on the null position.
     */
    private static boolean isLevelAvailable(int levelId) {
        boolean bAvailable = true;
        if (levelId != levelGrid[0][0]) {
            int nBestScore = getBestScore(levelId);
            if (nBestScore < 0 && (getBestScore(levelId - 1) < 0 || nBestScore != -1)) {
                bAvailable = false;

            }
        }
        return bAvailable;
    }

    /**
     * Corner-to-corner test with inclusive edges. Callers pass 0, 0, 400, 240 to accept a tap
     * anywhere on the screen.
     */
    public static boolean inRect(int touchX, int touchY, int rectX1, int rectY1, int rectX2, int rectY2) {
        return touchX >= rectX1 && touchX <= rectX2 && touchY >= rectY1 && touchY <= rectY2;
    }

    /**
     * rect is (x, y, width, height) from getBounds. Both edges are inclusive, so a 10-pixel box
     * accepts 11 pixel positions on each axis.
     */
    public static boolean inRectBox(int touchX, int touchY, short[] rect) {
        return touchX >= rect[0] && touchX <= rect[0] + rect[2] && touchY >= rect[1] && touchY <= rect[1] + rect[3];
    }

    /**
     * Returns {row, column} of levelId in levelGrid, such as {1, 2} for level 5, or null for an id
     * not in the grid.
     */
    public static int[] findLevelPosition(int levelId) {
        for (int i = 0; i < levelGrid.length; ++i) {
            for (int j = 0; j < levelGrid[i].length; ++j) {
                if (levelGrid[i][j] == levelId) {
                    return new int[] { i, j };
                }
            }
        }
        return null;
    }

    /**
     * The file holds an int count, that many UTF strings for help, then another count and the
     * about strings. Any read error is printed and leaves the arrays as far as they got.
     */
    public static void loadHelpTexts() {
        int i = 0;
        DataInputStream helpStream = new DataInputStream(GRAS.getResourceAsStream(helpAboutPath));
        try {
            int helpCount = helpStream.readInt();
            helpTexts = new String[helpCount];
            System.out.println(new StringBuffer().append("helps len =").append(helpCount).toString());
            for (i = 0; i < helpCount; ++i) {
                helpTexts[i] = helpStream.readUTF();
                System.out.println(new StringBuffer().append("helps[").append(i).append("]=").append(helpTexts[i]).toString());
            }
            final int aboutCount = helpStream.readInt();
            aboutTexts = new String[aboutCount];
            System.out.println(new StringBuffer().append("strAbout len =").append(aboutCount).toString());
            for (i = 0; i < aboutCount; ++i) {
                aboutTexts[i] = helpStream.readUTF();
                System.out.println(new StringBuffer().append("strAbout[").append(i).append("]=").append(aboutTexts[i]).toString());
            }
            helpStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Charge option currently highlighted in the get-diamonds dialog: 0 or 1.
     * drawGetDiamondsDialog reads it to draw the highlight.
     */
    private static byte chargeChoice = 0;

    /**
     * Option 0 is box row 4 of table 13 and option 1 is row 6. The first tap on an option
     * highlights it, and a tap on the highlighted option runs it: the offers wall for 0, or the
     * charge client for 1. Either one closes both charge dialogs. Row 5 closes them without
     * charging.
     */
    private static void handleChargeTouch(int touchX, int touchY) {
        for (byte i = 0; i < 2; ++i) {
            int row;
            if (i == 1) {
                row = 2;
            } else {
                row = i;
            }
            row += 4;
            if (!inRectBox(touchX, touchY, AnimationData.getBounds(13, row))) {
                continue;
            }
            if (chargeChoice == i) {
                switch (chargeChoice) {
                case 0: {
                        LTCharge.showOffersWall();
                        showCostDialog = false;
                        upgradeDialogShown = false;
                        break;
                    }
                case 1: {
                        Billing.chargeClient.startCharge();
                        showCostDialog = false;
                        upgradeDialogShown = false;
                        break;
                    }
                }
            } else {
                chargeChoice = i;
            }
        }
        if (inRectBox(touchX, touchY, AnimationData.getBounds(13, 5))) {
            showCostDialog = false;
            upgradeDialogShown = false;
        }
    }

    /**
     * Draws the HUD over the battle: health and special bars, status icons, a minimap of flagged
     * actors and heroes, and the elapsed time. The clip is changed several times and left at the
     * time box on return.
     */
    public static void paintHud(Graphics g) {
        AnimationData.paintAll(g, (short) 4);
        rectBuffer = AnimationData.getBounds(4, 16);
        // The health bar is clipped to stats[0] of stats[1]. stats[1] must be nonzero.
        g.setClip(rectBuffer[0], rectBuffer[1], CGame.player.stats[Actor.CSTAT_HEALTH] * rectBuffer[2] / CGame.player.stats[Actor.CSTAT_MAX_HEALTH], rectBuffer[3]);
        AnimationData.paintFrame(g, (short) 4, 16, 0);

        rectBuffer = AnimationData.getBounds(4, 17);
        // With no special charges, box 17 is a bar that fills as CombatUnit.idleTimer rises toward
        // 300. Otherwise the special icon is drawn, followed by two 12-pixel cells of smallDigits:
        // cell 0, then cell specialCount + 1. A count of 2, for example, reads the cell at x 36.
        if (CGame.specialCount <= 0) {
            g.setClip(rectBuffer[0], rectBuffer[1], CombatUnit.idleTimer * rectBuffer[2] / 300, rectBuffer[3]);
            AnimationData.paintFrame(g, (short) 4, 17, 0);
            g.setClip(0, 0, 400, 240);

        } else {
            g.setClip(0, 0, 400, 240);
            g.drawImage(CGame.specialIcon, rectBuffer[0], rectBuffer[1], 0);
            g.drawRegion(CGame.smallDigits, 0, 0, 12, CGame.smallDigits.getHeight(), 0, rectBuffer[0] + rectBuffer[2] + 10, rectBuffer[1], 0);
            g.drawRegion(CGame.smallDigits, (CGame.specialCount + 1) * 12, 0, 12, CGame.smallDigits.getHeight(), 0, rectBuffer[0] + rectBuffer[2] + 25, rectBuffer[1], 0);
        }
        if (CGame.hudIconIndex != -1) {
            AnimationData.paintFrame(g, (short) 4, CGame.hudIconFrames[CGame.hudIconIndex], 0);
        }
        if (CGame.showHudIcon11) {
            AnimationData.paintFrame(g, (short) 4, 11, 0);
        }
        // Icon 12 is shown once the idle bar is full or a special charge is held.
        if (CombatUnit.idleTimer >= 300 || CGame.specialCount > 0) {
            AnimationData.paintFrame(g, (short) 4, 12, 0);
        }
        if (CGame.showHudIcon18) {
            AnimationData.paintFrame(g, (short) 4, 18, 0);
        }
        if (CGame.showHudIcon19) {
            AnimationData.paintFrame(g, (short) 4, 19, 0);
        }
        // Ring size starts at tickCount % 3 for this frame. It grows by 1 for each ring drawn and
        // wraps back to 1 after 8, so rings near each other differ in size.
        int ringStep = CGame.tickCount % 3;
        // minimap area: x, y, width, height
        int[] mapArea = ( new int[] { -1, 350, 33, 50, 48 });
        g.setClip(350, 33, 50, 50);
        g.setColor(0);
        MathUtil.fillTranslucentRect(g, 350, 33, 50, 50, 0x55537A06);
        for (int j = 0; j < CGame.actors.length; ++j) {
            Actor actor = CGame.actors[j];
            // Only actors with flag 16 and one of flags 32, 64, 128 or 256 appear, and turrets are
            // excluded. Flags 64 and 256 get a red ring only while hitFlashTimer is positive.
            // Otherwise flag 32 draws a green dot and flag 128 a red dot, checked in that order.
            if (actor != null && actor.hasStatusFlag(16) && (actor.hasStatusFlag(32) || actor.hasStatusFlag(64) || actor.hasStatusFlag(128) || actor.hasStatusFlag(256)) && !(actor instanceof Turret)) {
                // Map coordinates are scaled into the box at mapArea[1..4] (x 350, y 33, 50 by 48).
                // On a 1000 wide map, an actor at x 400 lands at 370.
                final int nPX = mapArea[1] + actor.attributes[Actor.ATTR_X] * mapArea[3] / Level.mapWidth;
                final int nPY = mapArea[2] + actor.attributes[Actor.ATTR_Y] * mapArea[4] / Level.mapHeight;
                if (actor.hasStatusFlag(64)) {
                    if (actor.hitFlashTimer > 0) {
                        g.setColor(0xFF0000);
                        g.drawArc(nPX - ringStep, nPY - ringStep, ringStep * 2 + 4, ringStep * 2 + 4, 0, 360);
                        if (++ringStep > 8) {
                            ringStep = 1;
                        }
                    }
                } else if (actor.hasStatusFlag(256)) {
                    if (actor.hitFlashTimer > 0) {
                        g.setColor(0xFF0000);
                        g.drawArc(nPX - ringStep, nPY - ringStep, ringStep * 2 + 4, ringStep * 2 + 4, 0, 360);
                        if (++ringStep > 8) {
                            ringStep = 1;
                        }
                    }
                } else if (actor.hasStatusFlag(32)) {
                    g.setColor(65280);
                    g.fillRect(nPX, nPY, 2, 2);
                } else if (actor.hasStatusFlag(128)) {
                    g.setColor(0xFF0000);
                    g.fillRect(nPX, nPY, 2, 2);
                }
            }
        }
        for (int j = 0; j < CGame.heroes.length; ++j) {
            // Every entry of heroes is dereferenced, so none may be null.
            if (CGame.heroes[j].hasStatusFlag(16)) {
                final int nPX = mapArea[1] + CGame.heroes[j].attributes[Actor.ATTR_X] * mapArea[3] / Level.mapWidth;
                final int nPY = mapArea[2] + CGame.heroes[j].attributes[Actor.ATTR_Y] * mapArea[4] / Level.mapHeight;
                g.setColor(0x2600FF);
                g.fillRect(nPX, nPY, 3, 3);
            }
        }
        g.setClip(252, 3, 44, 15);
        if (timeDigitImage == null) {
            timeDigitImage = MathUtil.loadImage("shizi02");
        }
        Image fontImage = timeDigitImage;
        int nGameTime = CGame.tickCount;
        // Only elements 1..3 of this array are read by drawImageDigits: the right edge is 38 + 35
        // = 73 and the top is 65. Element 4 and the leading -1 are not read.
        short[] timeRect = ( new short[] { -1, 38, 65, 35, 15 });
        // each tick lasts 50 ms; round up to whole seconds
        final int nMs = nGameTime * 50;
        nGameTime = nMs / 1000 + (nMs % 1000 > 0 ? 1 : 0);
        // Minutes and seconds are padded to two digits, and a leading space is added. A tickCount
        // of 1250 gives 62500 ms, which rounds to 63 s and becomes " 01:03".
        final int nMinsA = nGameTime / 60;
        String sMin = new StringBuffer().append("").append(nMinsA).toString();
        if (nMinsA < 10) {
            sMin = new StringBuffer().append("0").append(sMin).toString();
        }
        final int nSecsA = nGameTime % 60;
        String sSec = new StringBuffer().append("").append(nSecsA).toString();
        if (nSecsA < 10) {
            sSec = new StringBuffer().append("0").append(sSec).toString();
        }
        final String text = new StringBuffer().append(" ").append(sMin).append(":").append(sSec).toString();
        drawImageDigits(g, fontImage, text, timeRect, Graphics.LEFT, 0);
    }

    /**
     * The glyph for the highlighted charge option is frame 4 or 6, the same rows handleChargeTouch
     * tests. dialogText is placed before the fixed prompt, so a shortfall message set by
     * handleTouch appears first, and an empty dialogText shows only the prompt.
     */
    private static void drawGetDiamondsDialog(Graphics g) {
        AnimationData.paintAll(g, (short) 13);

        if (chargeChoice == 0) {
            AnimationData.paintFrame(g, (short) 13, 4, 0);
        } else {
            AnimationData.paintFrame(g, (short) 13, 6, 0);
        }
        drawScrollText(g, "Get Diamonds", 13, 2, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);
        drawScrollText(g, new StringBuffer().append(dialogText).append("Please choose one of the following way to gain diamonds").toString(),13, 3, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF);
    }
}
