/*
 * Drives the whole game from static state. run calls step and repaint about every frameMillis.
 * step initializes once, then either moves the menu or advances the running level. startLevel
 * reads a level file into the map, animations, actor tables and scripts, then builds the actors
 * and switches to play. updateLevel ticks actors, the player and projectiles, then hands over to
 * TankLevelScreen once TaskCondition reports a result. Taps, ticks and paints lock the class, and
 * progress is kept in one record file.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lt.melvinor.GRAS;

/**
 * The game's canvas: menu, level and tank select (TankLevelScreen), the level itself and the record.
 * Everything is static; the one instance is the Canvas the MIDlet shows. Ticks are 50 ms.
 */
public final class CGame extends Canvas implements Runnable {

    // gameState: 0 loading, 2 menu, 3 TankLevelScreen, 4 playing
    public static int gameState = 0;
    // menuState: 0 title, 1 main menu, 2 about
    public static int menuState = 0;
    /**
     * -1 means nothing is highlighted. The first up or down treats it as 0, so down goes to 1 and
     * up wraps to 2.
     */
    public static int menuSelection = -1;
    public static boolean returnToMenu;
    private static final String[] MENU = { "Start Game", "About", "Exit" };

    /**
     * Frame budget in ms. It also turns shake durations into ticks and ticks into seconds for the
     * score.
     */
    public static int frameMillis = 50;
    public static int tickCount;
    public static int levelIndex;
    public static int selectedTank;
    public static int difficulty = 2;
    public static boolean vibrationEnabled = true;

    // Actors of the running level, by actor id
    public static Actor[] actors = new Actor[0];
    public static CombatUnit player;
    public static Actor[] heroes = new Actor[0];
    public static short[][] actorTemplates = new short[0][];
    private static short[][] levelActorData = new short[0][];
    public static int activeCount, engagedCount, alertedCount, allyTotal, enemyTotal, bossTotal;
    /**
     * Sized to actors.length by buildIdLists. Only the first activeCount, engagedCount and so on
     * entries of each array hold this tick's ids; later entries are stale.
     */
    public static short[] activeIds = new short[0], engagedIds = new short[0], alertedIds = new short[0];
    public static short[] allyIndices = new short[0], enemyIndices = new short[0], bossIndices = new short[0];

    // Per class id: 1 freezes animation, 2 hit by neighbours, 8 secondary target, 32 solid
    public static short[] classFlags = { 42, 42, 10, 40, 1, 1, 1, 1, 8, 40, 1 };
    // Per class id, the kind built by createActor (1 tank, 2 soldier, 3 building, 4 turret, 5 wave, 6 checkpoint,
    // 7 task, 8 pickup, 9 boss) or 72 for a scripted cutscene carrier
    public static short[] classTypes = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 72 };

    // Animations by id, and the sprite sheets they name
    public static TileLayer[] sprites = new TileLayer[100];
    public static SpriteSheet[] spriteSheets = new SpriteSheet[100];
    // Named animation ids; [71] is the common effect animation
    public static short[] spriteIds = new short[100];
    static {
        // Identity mapping, so spriteIds[71] is 71 unless something reassigns it.
        for (short i = 0; i < spriteIds.length; i++) {
            spriteIds[i] = i;
        }
    }

    public static int cameraX, cameraY;
    public static short[] viewBounds = new short[4];
    public static short[] activeArea = new short[4];
    private static int shakeTicks, shakeStrength;
    /**
     * Icon id in the common effect animation; setCrosshair replaces it.
     */
    private static short crosshair = 66;
    /**
     * Live effects. paintLevel removes each one whose draw returns true, and startLevel empties
     * the list.
     */
    private static Vector effects = new Vector();

    // Scripts [scene][script], 9-byte steps
    public static byte[][][] scripts = new byte[1][0][];
    public static int sceneIndex;
    public static int scriptTime;
    public static byte cutsc = -1;

    public static int specialCount;
    public static Checkpoint activeCheckpoint;
    public static int respawnIndex = -1;
    public static int respawnStep = -1;
    public static int killCount, destroyCount, captureCount;
    private static int rewardScore;
    /**
     * Actors and checkpoints already counted, so each kill, destruction or capture counts only
     * once per level; startLevel clears it.
     */
    private static Vector counted = new Vector();
    /**
     * -1 means the level hands out no tank. Both values are read from the level file.
     */
    private static short sendTank = -1, seizeTank = -1;

    public static Image digitImage, resultBackground, specialIcon, smallDigits;
    public static int hudIconIndex = -1;
    public static int[] hudIconFrames = { 11, 18, 19 };
    public static boolean showHudIcon11, showHudIcon18, showHudIcon19;

    private static boolean running;

    public CGame() {
    }

    // ---- start and ticks ----

    public static void init() {
        TankLevelScreen.loadUiForm();
        TankLevelScreen.loadHelpTexts();
        digitImage = MathUtil.loadImage("digits");
        smallDigits = MathUtil.loadImage("small_digits");
        specialIcon = MathUtil.loadImage("special");
        // Default rows, one per tank. Column 23 is the owned flag and is set only in the first
        // row. readRecord runs after this and overwrites every value when a record exists, so
        // these must be set first.
        CombatUnit.statTable = new short[][] {
            // 0 hp, 1 max hp, 2 speed, 6 attack type, 7 weapon, 8 reload, 9 firepower, 10 second weapon,
            // 11 its reload, 12 its damage, 13/15 aim arc/range, 16/18 second arc/range, 19/20 turn delays,
            // 21 body mode, 22 start speed, 23 owned, 24 top speed, 25 effect set
            { 100, 100, 0, 0, 0, 0, 0, 0, 20, 40, -1, 30, 30, 64, 0, 160, 32, 0, 100, 1, 1, 0, 1, 1, 3, 0 },
            { 120, 120, 0, 0, 0, 0, 0, 0, 18, 50, 1, 30, 30, 64, 0, 170, 32, 0, 100, 1, 1, 0, 1, 0, 3, 0 },
            { 150, 150, 0, 0, 0, 0, 0, 1, 16, 60, 1, 28, 40, 64, 0, 180, 32, 0, 110, 1, 1, 0, 1, 0, 4, 1 },
            { 200, 200, 0, 0, 0, 0, 0, 1, 14, 70, 1, 26, 50, 64, 0, 190, 32, 0, 120, 1, 1, 0, 2, 0, 4, 1 },
            { 250, 250, 0, 0, 0, 0, 0, 1, 12, 80, 1, 24, 60, 64, 0, 200, 32, 0, 130, 1, 1, 0, 2, 0, 5, 1 } };
        // With no record file the defaults above stay.
        readRecord("RMS_TANK_GAME", 1);
        // Goes straight to the title screen, so step calls init only on the very first tick.
        gameState = 2;
        menuState = 0;
    }

    public void run() {
        running = true;
        while (running) {
            long start = System.currentTimeMillis();
            step();
            repaint();
            // Sleeps whatever is left of the frame, at least 1 ms. A step taking 30 ms sleeps 20,
            // and one taking 60 ms sleeps 1, which still gives other threads a turn.
            long wait = frameMillis - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
                // An interrupt ends the loop the same way stop does.
                running = false;
            }
        }
    }

    public static void stop() {
        running = false;
    }

    /**
     * One tick of 50 ms.
     */
    public static synchronized void step() {
        // Runs init on the loop thread during the first tick.
        if (gameState == 0) {
            init();
        }
        Keys.update();
        if (gameState == 2) {
            if (menuState == 1 && Keys.isPressed(0x40000) && menuSelection >= 0) {
                chooseMenu(menuSelection);
            } else if (menuState == 1 && (Keys.isPressed(1) || Keys.isPressed(2))) {
                // Up adds MENU.length - 1, which is -1 modulo 3, so from 0, up gives 2 and down
                // gives 1.
                menuSelection = ((menuSelection < 0 ? 0 : menuSelection) + (Keys.isPressed(1) ? MENU.length - 1 : 1)) % MENU.length;
            } else if (menuState != 1 && !Keys.isPressed(0)) {
                menuState = 1;
            }
        } else if (gameState == 4) {
            updateLevel();
        }
    }

    private static void chooseMenu(int entry) {
        Sound.play(3, 1);
        menuSelection = entry;
        if (entry == 0) {
            gameState = 3;
            TankLevelScreen.setState((byte) 0);
        } else if (entry == 1) {
            menuState = 2;
        } else {
            // The loop is stopped before the MIDlet is destroyed.
            stop();
            CMIDlet.instance.notifyDestroyed();
        }
    }

    private static void updateLevel() {
        tickCount++;
        // Script time moves once every three ticks, i.e. every 150 ms: tick 7 gives 2.
        scriptTime = tickCount / 3;
        // Rebuilt before actors update, so the lists describe the actors present when the tick
        // starts.
        buildIdLists();
        // The loop reads the static array on each pass. An actor placed in a higher slot during
        // the loop, or in a grown array, still updates this tick, while one placed in an earlier
        // free slot waits for the next tick.
        for (int i = 0; i < actors.length; i++) {
            Actor actor = actors[i];
            if (actor != null) {
                // The script step runs before updateState, so its changes take effect in the same
                // tick.
                if (actor.scriptIndex >= 0) {
                    actor.updateScript();
                }
                actor.updateState();
                actor.advanceFrame();
            }
        }
        // startLevel keeps the player out of actors, so it needs its own update here.
        player.updateState();
        player.advanceFrame();
        ProjectileSpawner.update();
        // Counts each checkpoint once. After that, counted holds it, so the same active checkpoint
        // adds nothing on later ticks.
        if (activeCheckpoint != null && !counted.contains(activeCheckpoint)) {
            counted.addElement(activeCheckpoint);
            captureCount++;
        }
        if (shakeTicks > 0) {
            shakeTicks--;
        }
        moveCamera();
        // Result 1 opens TankLevelScreen state 3, and -1 opens state 0. Result 0 keeps the level
        // running.
        if (TaskCondition.result == 1) {
            gameState = 3;
            TankLevelScreen.setState((byte) 3);
        } else if (TaskCondition.result == -1) {
            gameState = 3;
            TankLevelScreen.setState((byte) 0);
        }
    }

    private static void buildIdLists() {
        int n = actors.length;
        // The arrays are reallocated only when actors changes length; otherwise they are reused.
        if (activeIds.length != n) {
            activeIds = new short[n];
            engagedIds = new short[n];
            alertedIds = new short[n];
            allyIndices = new short[n];
            enemyIndices = new short[n];
            bossIndices = new short[n];
        }
        activeCount = engagedCount = alertedCount = allyTotal = enemyTotal = bossTotal = 0;
        for (short i = 0; i < n; i++) {
            Actor actor = actors[i];
            if (actor == null) {
                continue;
            }
            activeIds[activeCount++] = i;
            short type = classTypes[actor.attributes[Actor.ATTR_CLASS]];
            // Fighters are kinds 1, 2, 3 and 9. An engaged fighter is listed as an ally and an
            // alerted one as an enemy, and engaged wins when both hold. An alerted boss (kind 9)
            // lands in alertedIds, enemyIndices and bossIndices.
            boolean fighter = type == 1 || type == 2 || type == 3 || type == 9;
            if (actor.isEngaged()) {
                engagedIds[engagedCount++] = i;
                if (fighter) {
                    allyIndices[allyTotal++] = i;
                }
            } else if (actor.isAlerted()) {
                alertedIds[alertedCount++] = i;
                if (fighter) {
                    enemyIndices[enemyTotal++] = i;
                }
                if (type == 9) {
                    bossIndices[bossTotal++] = i;
                }
            }
        }
    }

    private static void moveCamera() {
        // Centres the player in the 400×240 view, clamped to the map. With mapWidth 800, a player
        // at x 750 gives 550, clamped to 400.
        int x = player.attributes[Actor.ATTR_X] - 200;
        int y = player.attributes[Actor.ATTR_Y] - 120;
        cameraX = Math.max(0, Math.min(x, Level.mapWidth - 400));
        cameraY = Math.max(0, Math.min(y, Level.mapHeight - 240));
        viewBounds[0] = (short) cameraX;
        viewBounds[1] = (short) cameraY;
        viewBounds[2] = (short) (cameraX + 400);
        viewBounds[3] = (short) (cameraY + 240);
        // The active area is the view grown by half its size on each side: 800×480 around the same
        // centre.
        activeArea[0] = (short) (cameraX - 200);
        activeArea[1] = (short) (cameraY - 120);
        activeArea[2] = (short) (cameraX + 600);
        activeArea[3] = (short) (cameraY + 360);
    }

    // ---- input ----

    protected void keyPressed(int keyCode) {
        // Only the pending mask changes here; the tick reads keys through Keys.
        Keys.pendingKeys |= Keys.keyCodeToMask(keyCode);
    }

    protected void keyReleased(int keyCode) {
        Keys.pendingKeys &= ~Keys.keyCodeToMask(keyCode);
    }

    protected void pointerPressed(int x, int y) {
        // Locks the class like step and paint, because taps change menu and screen state that a
        // tick or a paint may be using.
        synchronized (CGame.class) {
            if (gameState == 2) {
                // On the title or about screen, the first tap only opens the main menu.
                if (menuState != 1) {
                    menuState = 1;
                    return;
                }
                for (int i = 0; i < MENU.length; i++) {
                    // Entry i's box spans x 130 to 270 and y 80+40i to 110+40i, the same box
                    // paintMenu fills, so entry 1 spans y 120 to 150. The first tap on an entry
                    // highlights it, and a second tap chooses it.
                    if (TankLevelScreen.inRect(x, y, 130, 80 + i * 40, 270, 110 + i * 40)) {
                        if (menuSelection == i) {
                            chooseMenu(i);
                        } else {
                            menuSelection = i;
                        }
                    }
                }
            } else if (TankLevelScreen.screenState != -1) {
                TankLevelScreen.handleTouch(x, y);
            }
        }
    }

    // ---- a level ----

    public static void startLevel(int level) {
        levelIndex = level;
        // The file holds cols, rows and tile size as shorts, then one byte per cell, the send and
        // seize tank, the animation ids, the actor data and template tables, the scripts (a count,
        // then length-prefixed bytes) and the script owner pairs. A read error is only printed,
        // and gameState stays unchanged.
        DataInputStream in = new DataInputStream(GRAS.getResourceAsStream("/bin/level" + level + ".bin"));
        try {
            int cols = in.readShort();
            int rows = in.readShort();
            int tile = in.readShort();
            Level.init(cols, rows, tile);
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < cols; x++) {
                    byte cell = in.readByte();
                    // Layer 0 keeps the raw cell. Layer 1 is 1 only where the cell is 1, so a cell
                    // of 2 gives 0 there.
                    Level.setCell((byte) 0, x * tile, y * tile, cell);
                    Level.setCell((byte) 1, x * tile, y * tile, (byte) (cell == 1 ? 1 : 0));
                }
            }
            sendTank = in.readShort();
            seizeTank = in.readShort();
            short[] anims = readShorts(in);
            for (int i = 0; i < anims.length; i++) {
                loadAnimation(anims[i]);
            }
            // The common effect animation is always loaded, because drawIcon draws the crosshair
            // and icons from it.
            loadAnimation(spriteIds[71]);
            levelActorData = readTable(in);
            actorTemplates = readTable(in);
            int scriptCount = in.readShort();
            // All of the level's scripts go into scene 0.
            scripts = new byte[1][scriptCount][];
            for (int i = 0; i < scriptCount; i++) {
                scripts[0][i] = new byte[in.readShort()];
                in.readFully(scripts[0][i]);
            }
            short[] scriptOwners = readShorts(in);
            in.close();

            actors = new Actor[levelActorData.length];
            effects.removeAllElements();
            counted.removeAllElements();
            ProjectileSpawner.clear();
            TaskCondition.result = 0;
            tickCount = scriptTime = sceneIndex = 0;
            killCount = destroyCount = captureCount = rewardScore = specialCount = 0;
            activeCheckpoint = null;
            respawnIndex = respawnStep = -1;
            cutsc = -1;
            hudIconIndex = -1;
            showHudIcon11 = showHudIcon18 = showHudIcon19 = false;
            Keys.reset();
            player = null;
            for (int i = 0; i < levelActorData.length; i++) {
                // Column 0 is the class id. Class 0 is the player, built as a CombatUnit and kept
                // outside actors; createActor would give null for it anyway.
                if (levelActorData[i][0] == 0) {
                    player = new CombatUnit();
                    player.setAttributes(levelActorData[i]);
                } else {
                    createActor(levelActorData[i]);
                }
            }
            heroes = new Actor[] { player };
            for (int i = 0; i < actors.length; i++) {
                if (actors[i] != null) {
                    // Every actor starts without a script before the owner pairs assign any.
                    actors[i].scriptIndex = -1;
                }
            }
            // Owners come as pairs of actor id and script index, and an odd trailing value is
            // ignored. {3, 0, 5, 1} gives actor 3 script 0 and actor 5 script 1.
            for (int i = 0; i + 1 < scriptOwners.length; i += 2) {
                actors[scriptOwners[i]].scriptIndex = scriptOwners[i + 1];
            }
            // The lists and camera are set before play starts, so the first tick and paint have
            // them.
            buildIdLists();
            moveCamera();
            gameState = 4;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static short[] readShorts(DataInputStream in) throws java.io.IOException {
        // A list is a short count followed by that many shorts; readTable reads a count of such
        // lists.
        short[] values = new short[in.readShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readShort();
        }
        return values;
    }

    private static short[][] readTable(DataInputStream in) throws java.io.IOException {
        short[][] table = new short[in.readShort()][];
        for (int i = 0; i < table.length; i++) {
            table[i] = readShorts(in);
        }
        return table;
    }

    /**
     * Reads animation id (a TileLayer) and the sprite sheets it names, once.
     */
    public static void loadAnimation(short id) {
        // Loaded once per id. A failed load leaves the slot null, so a later call tries again.
        if (sprites[id] != null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(GRAS.getResourceAsStream("/bin/anim" + id + ".bin"));
            TileLayer layer = TileLayer.read(in);
            for (int i = 0; i < layer.baseIds.length; i++) {
                SpriteSheet sheet = SpriteSheet.read(in);
                // Each sheet is read even when its slot is taken, to keep the stream in step; the
                // first sheet loaded for a base id wins.
                if (spriteSheets[layer.baseIds[i]] == null) {
                    spriteSheets[layer.baseIds[i]] = sheet;
                }
            }
            in.close();
            sprites[id] = layer;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- actors ----

    public static Actor createActor(short[] template) {
        Actor actor;
        // template[0] is the class id, and its kind picks the class. Kinds 3, 8, 9 and 72 share
        // EnemyActor2, while kind 0 and unknown kinds give null.
        switch (classTypes[template[0]]) {
        case 1:
            actor = new Unit();
            break;
        case 2:
            actor = new EnemyActor();
            break;
        case 3:
        case 8:
        case 9:
        case 72:
            actor = new EnemyActor2();
            break;
        case 4:
            actor = new Turret();
            break;
        case 5:
            actor = new WaveSpawner();
            break;
        case 6:
            actor = new Checkpoint();
            break;
        case 7:
            actor = new TaskCondition();
            break;
        default:
            return null;
        }
        // Works on a copy, so the row in levelActorData stays as loaded for cloneActor.
        actor.setAttributes((short[]) template.clone());
        return actor;
    }

    public static Actor cloneActor(Actor template) {
        // Rebuilt from the level entry at the template's id, so a clone starts from the level's
        // values rather than the template's current state, and with no script.
        Actor actor = createActor(levelActorData[template.attributes[Actor.ATTR_ID]]);
        if (actor != null) {
            actor.scriptIndex = -1;
        }
        return actor;
    }

    /**
     * Puts the actor at its id, or at a free id (which becomes its id) when that one is taken.
     */
    public static void addActor(Actor actor) {
        int id = actor.attributes[Actor.ATTR_ID];
        // Already in its own slot, so a second add changes nothing.
        if (id >= 0 && id < actors.length && actors[id] == actor) {
            return;
        }
        // Out of range, or taken by another actor: the actor takes the lowest free slot, and the
        // array grows by 8 when every slot is full. With 10 slots all taken, the actor gets id 10
        // and actors grows to 18.
        if (id < 0 || id >= actors.length || actors[id] != null) {
            id = 0;
            while (id < actors.length && actors[id] != null) {
                id++;
            }
            if (id == actors.length) {
                Actor[] grown = new Actor[actors.length + 8];
                System.arraycopy(actors, 0, grown, 0, actors.length);
                actors = grown;
            }
            actor.attributes[Actor.ATTR_ID] = (short) id;
        }
        actors[id] = actor;
    }

    public static void registerActor(Actor actor) {
        addActor(actor);
        actor.registered = true;
    }

    public static void removeActor(Actor actor) {
        // The identity check keeps an actor from clearing a slot that now holds a different actor.
        int id = findActorIndex(actor.attributes[Actor.ATTR_ID]);
        if (id >= 0 && actors[id] == actor) {
            actors[id] = null;
        }
    }

    public static Actor findActor(short id) {
        return id >= 0 && id < actors.length ? actors[id] : null;
    }

    public static int findActorIndex(int id) {
        return id >= 0 && id < actors.length && actors[id] != null ? id : -1;
    }

    /**
     * Counts a kill once: tanks and soldiers as kills, everything else as destroyed.
     */
    public static void onActorKilled(Actor actor) {
        // counted is shared with checkpoint captures and is cleared only by startLevel.
        if (actor == player || counted.contains(actor)) {
            return;
        }
        counted.addElement(actor);
        short type = classTypes[actor.attributes[Actor.ATTR_CLASS]];
        if (type == 1 || type == 2) {
            killCount++;
        } else {
            destroyCount++;
        }
    }

    public static void onPlayerInit() {
        CombatUnit.timedOut = false;
    }

    public static void notifyEvent(int event, int points) {
        rewardScore += points;
    }

    public static void addReward(short diamonds, short points) {
        TankLevelScreen.diamonds += diamonds;
        rewardScore += points;
    }

    public static void addBonus(short count) {
        specialCount += count;
    }

    public static void setCrosshair(short icon) {
        crosshair = icon;
    }

    public static void shakeScreen(int strength, int millis) {
        shakeStrength = strength;
        // Ticks are rounded down: 175 ms gives 3 ticks, and anything under 50 ms gives none.
        shakeTicks = millis / frameMillis;
    }

    public static void spawnEffect(short sprite, byte frame, short x, short y, int offX, int offY, boolean absolute, byte repeats, int phase) {
        effects.addElement(new Effect(sprite, frame, x, y, offX, offY, absolute, repeats, phase));
    }

    // ---- score, progress ----

    /**
     * Health left (up to 500), 50 for each kill, destroyed or captured thing, the rewards, and up to 300 for speed.
     */
    public static int computeScore() {
        // Health share of 500, multiplied before dividing to keep precision: 60 of 120 hp gives
        // 250.
        int score = player.stats[Actor.CSTAT_HEALTH] * 500 / player.stats[Actor.CSTAT_MAX_HEALTH];
        score += (killCount + destroyCount + captureCount) * 50 + rewardScore;
        // The time bonus drops by 1 per second: 2400 ticks are 120 s and give 180, and from 300 s
        // on it is 0.
        score += Math.max(0, 300 - tickCount * frameMillis / 1000);
        return score;
    }

    public static int toRating(int score) {
        // A score of 735 gives 73. Scores of 1000 or more cap at 100, and 0 or less gives 0.
        return score >= 1000 ? 100 : score <= 0 ? 0 : score / 10;
    }

    /**
     * [0] the tank the won level sends, [1] the tank it seizes (a checkpoint must have been taken); each once.
     */
    public static byte[][] collectNewTanks() {
        byte[][] result = { new byte[0], new byte[0] };
        // Setting the owned flag keeps a tank from being handed out twice; the flag reaches the
        // record only when saveRecord next runs.
        if (sendTank >= 0 && CombatUnit.statTable[sendTank][23] == 0) {
            CombatUnit.statTable[sendTank][23] = 1;
            result[0] = new byte[] { (byte) sendTank };
        }
        if (seizeTank >= 0 && captureCount > 0 && CombatUnit.statTable[seizeTank][23] == 0) {
            CombatUnit.statTable[seizeTank][23] = 1;
            result[1] = new byte[] { (byte) seizeTank };
        }
        return result;
    }

    /**
     * Ops 0 to 4 are ==, !=, <, <= and >, and any other op means >=.
     */
    public static boolean compare(int value, short op, short ref) {
        switch (op) {
        case 0:
            return value == ref;
        case 1:
            return value != ref;
        case 2:
            return value < ref;
        case 3:
            return value <= ref;
        case 4:
            return value > ref;
        default:
            return value >= ref;
        }
    }

    public static short toShort(byte hi, byte lo) {
        // lo is masked to unsigned: hi 1 with lo -1 gives 511, where the unmasked -1 would make
        // the whole result -1.
        return (short) ((hi << 8) | (lo & 0xFF));
    }

    private static File recordFile(String store, int id) {
        // One file per store and id in the app's files directory, e.g. RMS_TANK_GAME_1.
        return new File(android.app.ActivityThread.currentApplication().getFilesDir(), store + "_" + id);
    }

    public static void saveRecord(String store, int id) {
        try {
            // Layout: the diamonds as an int, then a cleared byte and an unlocked boolean per
            // level, then each best-score byte array, then every stat value as a short. readRecord
            // reads the same order and sizes.
            DataOutputStream out = new DataOutputStream(new FileOutputStream(recordFile(store, id)));
            out.writeInt(TankLevelScreen.diamonds);
            for (int i = 0; i < TankLevelScreen.levelCleared.length; i++) {
                out.writeByte(TankLevelScreen.levelCleared[i]);
                out.writeBoolean(TankLevelScreen.levelUnlocked[i]);
            }
            for (int i = 0; i < TankLevelScreen.bestScores.length; i++) {
                // Written raw without a length, and readRecord fills arrays of the current sizes,
                // so changing any array size breaks older records.
                out.write(TankLevelScreen.bestScores[i]);
            }
            for (int i = 0; i < CombatUnit.statTable.length; i++) {
                for (int j = 0; j < CombatUnit.statTable[i].length; j++) {
                    out.writeShort(CombatUnit.statTable[i][j]);
                }
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void readRecord(String store, int id) {
        File file = recordFile(store, id);
        // With no file the defaults stay. A short or broken file is printed, and whatever was read
        // before the error stays in place.
        if (!file.exists()) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            TankLevelScreen.diamonds = in.readInt();
            for (int i = 0; i < TankLevelScreen.levelCleared.length; i++) {
                TankLevelScreen.levelCleared[i] = in.readByte();
                TankLevelScreen.levelUnlocked[i] = in.readBoolean();
            }
            for (int i = 0; i < TankLevelScreen.bestScores.length; i++) {
                in.readFully(TankLevelScreen.bestScores[i]);
            }
            for (int i = 0; i < CombatUnit.statTable.length; i++) {
                for (int j = 0; j < CombatUnit.statTable[i].length; j++) {
                    CombatUnit.statTable[i][j] = in.readShort();
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- painting ----

    /**
     * Draws a region with the game's transform codes (0 none, 4 mirror, 2 and 5 half turn, 1/3/6/7 quarter turns).
     */
    public static void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int x, int y, int anchor, int transform) {
        if (w > 0 && h > 0) {
            // Only the low three bits pick the table entry, so transform 9 acts like 1. Zero-sized
            // regions are skipped.
            g.drawRegion(image, sx, sy, w, h, TRANSFORMS[transform & 7], x, y, anchor);
        }
    }

    private static final int[] TRANSFORMS = { 0, 5, 3, 6, 2, 1, 7, 4 };

    public static void drawBackground(Graphics g, int kind) {
        g.setClip(0, 0, 400, 240);
        g.setColor(kind == 0 ? 0x1E2A1E : 0x000000);
        g.fillRect(0, 0, 400, 240);
    }

    /**
     * Icons are animations of the common effect set: 76/78 markers, 88/89 faction icons, 66/67 crosshairs.
     */
    public static void drawIcon(Graphics g, int icon, int x, int y) {
        // Draws nothing until the common effect animation is loaded, which startLevel does.
        TileLayer layer = sprites[spriteIds[71]];
        if (layer != null) {
            layer.drawCells(g, icon, 0, x, y, false);
        }
    }

    public void paint(Graphics g) {
        synchronized (CGame.class) {
            TankLevelScreen.textSlot = 0;
            if (gameState == 2) {
                paintMenu(g);
            } else if (gameState == 4) {
                paintLevel(g);
            } else if (TankLevelScreen.screenState != -1) {
                TankLevelScreen.paint(g);
            } else {
                drawBackground(g, 1);
            }
        }
    }

    private static void paintMenu(Graphics g) {
        drawBackground(g, 0);
        g.setColor(0xFFFFFF);
        if (menuState == 0) {
            g.drawString("TANK", 200, 90, Graphics.TOP | Graphics.HCENTER);
            g.drawString("Tap or press a key", 200, 150, Graphics.TOP | Graphics.HCENTER);
        } else if (menuState == 1) {
            for (int i = 0; i < MENU.length; i++) {
                g.setColor(i == menuSelection ? 0xB09668 : 0x4A5A3A);
                g.fillRect(130, 80 + i * 40, 140, 30);
                g.setColor(0xFFFFFF);
                g.drawString(MENU[i], 200, 88 + i * 40, Graphics.TOP | Graphics.HCENTER);
            }
        } else {
            String[] lines = TankLevelScreen.aboutTexts;
            for (int i = 0; lines != null && i < lines.length; i++) {
                g.drawString(lines[i], 200, 40 + i * 20, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    private static void paintLevel(Graphics g) {
        // Shake moves the camera by up to shakeStrength on each axis for this frame only.
        int dx = shakeTicks > 0 ? MathUtil.random(2 * shakeStrength + 1) - shakeStrength : 0;
        int dy = shakeTicks > 0 ? MathUtil.random(2 * shakeStrength + 1) - shakeStrength : 0;
        cameraX += dx;
        cameraY += dy;
        g.setClip(0, 0, 400, 240);
        int tile = Level.tileSize;
        // Starts at the tile edge at or left of the camera. A camera at 130 with 32-pixel tiles
        // starts at 128, drawn at -2.
        for (int y = cameraY / tile * tile; y < cameraY + 240; y += tile) {
            for (int x = cameraX / tile * tile; x < cameraX + 400; x += tile) {
                int cell = Level.getCell((byte) 0, x, y);
                g.setColor(cell == 1 ? 0x555555 : cell == 2 ? 0x3A6B8C : 0x6B8E3A);
                g.fillRect(x - cameraX, y - cameraY, tile, tile);
            }
        }
        for (int i = 0; i < actors.length; i++) {
            Actor actor = actors[i];
            if (actor != null && actor.hasStatusFlag(16)) {
                actor.paintActor(g, actor.attributes[Actor.ATTR_X] - cameraX, actor.attributes[Actor.ATTR_Y] - cameraY);
            }
        }
        if (player.hasStatusFlag(16)) {
            player.paintActor(g, player.attributes[Actor.ATTR_X] - cameraX, player.attributes[Actor.ATTR_Y] - cameraY);
        }
        ProjectileSpawner.paint(g);
        // Walks backwards, so removing a finished effect does not skip the one after it.
        for (int i = effects.size(); --i >= 0;) {
            if (((Effect) effects.elementAt(i)).draw(g, 0, 0, 0)) {
                effects.removeElementAt(i);
            }
        }
        drawIcon(g, crosshair, player.aimPointX - cameraX, player.aimPointY - cameraY);
        // Restores the camera, so the shake never reaches moveCamera or the HUD.
        cameraX -= dx;
        cameraY -= dy;
        // The clip is reset before and after the HUD, so neither the HUD nor the next paint starts
        // with a leftover clip.
        g.setClip(0, 0, 400, 240);
        TankLevelScreen.paintHud(g);
        g.setClip(0, 0, 400, 240);
    }
}
