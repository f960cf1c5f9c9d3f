/*
 * Runs each frame of a tile-based game and the scripted events of each level. update() runs these
 * steps in order: the stage-15 chase spawner, the hero's input, the world step, the script step
 * and then the camera. The world step updates the hero, Monster sprites, Bullet movers and Enemy
 * blocks, then does the hit tests and the door and trigger checks. loadStage fills the entity
 * lists from hard-coded spawn rows and loads the level's script lines, each with hex-coded
 * conditions before '@' and actions up to '#'. updateScript picks a line whose conditions hold and
 * switches to scene 15, runMission then runs its actions, and a finished line bumps its counter in
 * scriptSeen for later conditions to test. The entity lists, stage, hero and several flags are
 * static, while currentSprite, currentBlock and currentMover are reused as loop cursors.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameLogic {
    /**
     * Index of the loaded level: it picks the spawn rows, the script list through loadScript and
     * the map through TileMap.loadLevel, and it gates stage rules such as the chase in stages 15
     * and 16.
     */
    public static byte stage = 0;
    /**
     * Level chosen by an 'R' action or by the end of the chase; placeHero reads it to pick the
     * hero pose before stage itself is updated.
     */
    public static byte nextStage = 0;

    /**
     * Map and camera holder created at 176 by 220 in the constructor; its scrollOffset counts the
     * chase sections of stage 15.
     */
    public static TileMap view;
    /**
     * Number of levels whose script lines initScriptSeen counts; it must not exceed scripts.length
     * or the sizing loop goes out of bounds.
     */
    public static byte levelCount = 27;
    /**
     * Set together with scrollLimit (216) by an 'A' action that spawns sprite type 8 in stage 20;
     * clearStage turns it off again.
     */
    public static boolean wideMode;
    public static int scrollLimit;
    /**
     * Used here only to choose the row of each stage-15 chaser.
     */
    public static Random random;
    public static boolean hardMode;
    /**
     * True after reset and until placeHero runs. While it is true, input is ignored, the hero is
     * neither updated nor drawn, door checks are skipped, level sprites are built but not added,
     * and stage 7 gets no extra mover or block.
     */
    public static boolean idle;
    public static boolean scriptDone;
    public static Vector sprites;
    public static Vector blocks;
    public static Vector movers;
    /**
     * Entries are int[3] {first, second, key} put at the front by pushEntry; the 'X' and 'H'
     * conditions read the key of element 0.
     */
    public static Vector pending;
    /**
     * Gets a stage-specific entry from an 'S' action with state 24; reset empties it along with
     * pending.
     */
    public static Vector queue;

    public static byte savedPendingCount = 0;
    public static byte savedQueueCount = 0;
    /**
     * These three fields are overwritten by every spawn, update, draw and check loop, so they only
     * mean something inside the loop that set them.
     */
    public Monster currentSprite;
    public Enemy currentBlock;
    public Bullet currentMover;

    public static Player2 hero;
    /**
     * spriteData and blockData hold a stage's spawn rows only during spawnSprites and spawnBlocks,
     * which set them back to null afterwards.
     */
    public short[][] spriteData;
    public short[][] blockData;
    /**
     * Four bytes that reset zeroes; nothing else in this class reads them.
     */
    public static byte[] flags = new byte[4];

    /**
     * Rows {stage, x, y, shown}: drawMarkers draws only the rows of the current stage whose shown
     * value is 1, and reset sets every shown value back to 1.
     */
    public int[][] markers;
    /**
     * Rows {stage, x, y, 1}: checkTriggers tests the point (x, y - 15) against the hero's box when
     * stage matches the first value; the fourth value is not read here.
     */
    public static int[][] triggerTable;
    public boolean[] itemTaken;
    public int timer;
    /**
     * Absolute value of the last code given to setInput, or 0 after clearInput. checkTriggers and
     * 'K' conditions compare it with 42, which the hex "2a" in the scripts encodes.
     */
    public int lastInput;
    /**
     * Starts at 1 and spawnChase pre-increments it, so the first chaser appears on the 29th
     * stage-15 update, when tick reaches 30.
     */
    private int tick;
    /**
     * Frame counter of drawMessage: values 1 to 4 draw a growing box, 5 to 20 draw the full box
     * with text, and reaching 20 resets it to 0.
     */
    public int textFrames;
    /**
     * Each entry is int[5] {x, y, 0, type, extra}; drawHits uses only x, y and the type 0 to 4,
     * which selects a slot in the five animation arrays below.
     */
    public static Vector hits;
    /**
     * Five parallel per-hit-type slots. animGroup and animSlot pick a frame list in
     * AnimTable.animFrames, frameIndex is the read position in it, animValue is the frame handed
     * to SpriteTable.addFrame, and animActive says whether the slot advances.
     */
    public int[] frameIndex;
    public int[] animGroup;
    public int[] animSlot;
    public byte[] animValue;
    public boolean[] animActive;

    public String[] scriptLines;
    /**
     * One array of script lines per level. Conditions before '@' are E, F, C, H, K, L, T and X
     * terms joined by '&' or '|', and actions after '@' run up to '#'. All fields are lowercase
     * hex digits read by parseHex.
     */
    public String[][] scripts;
    /**
     * lineStart and lineEnd bound the script lines that are scanned, both ends included, and
     * lineCursor is where the next scan begins; loadScript sets lineEnd to the last line.
     */
    public short lineStart;
    public short lineEnd;
    public short lineCursor;
    /**
     * Counts updateScript calls and is zeroed only by the constructor; a 'T' condition holds on
     * the one tick whose count matches its two hex digits.
     */
    public int ticks;
    /**
     * Index inside scriptLines of the line being run; lineIndex turns it into the scriptSeen slot
     * that a finished line increments.
     */
    public int currentLine;
    /**
     * The part of the running line not yet executed, starting just after '@'; it is null when no
     * line is pending.
     */
    public String scriptText;
    /**
     * Result of the last condition term read. '&' and '|' test it before reading the next term,
     * and runMission sets it back to false when it stops.
     */
    public static boolean conditionResult;
    private boolean missionDone;
    /**
     * One run counter per script line of every level, laid out level after level (see lineIndex);
     * 'E' and 'F' conditions compare these counters with hex digits.
     */
    public static int[] scriptSeen;
    /**
     * shiftMode, shiftX and shiftY are set by a 'V' action, with the column and row converted to
     * pixels before scene 22 starts.
     */
    public static int shiftX;
    public static int shiftY;
    public int shiftMode;
    /**
     * dirMode, spawnIndex, spawnX and spawnY are set by a 'C' action, with spawnX and spawnY at
     * the centre of the given tile.
     */
    public byte dirMode;
    public int spawnIndex;
    public int spawnX;
    public int spawnY;
    /**
     * Two-digit hex value taken from a 'W' action just before the switch to scene 27.
     */
    public int waitTime;
    /**
     * Set when the hero stands on a trigger of the current stage, and cleared by drawMessage when
     * its 20-frame cycle ends.
     */
    public boolean showMessage;
    /**
     * Shared pulse counter for every marker ring; drawMarkers increments it once per paint call.
     */
    public int markerTick;

    static {
        random = new Random();
        hardMode = false;
        idle = true;
        sprites = new Vector();
        blocks = new Vector();
        // The numbers passed to these Vector constructors are only initial capacities; the lists
        // grow past them as needed.
        movers = new Vector(20);
        pending = new Vector(10);
        queue = new Vector(10);
        triggerTable = new int[][] {
            { 3, 312, 264, 1 },
            { 5, 48, 168, 1 },
            { 10, 48, 192, 1 },
            { 18, 528, 360, 1 },
            { 21, 528, 216, 1 },
            { 24, 168, 360, 1 },
            { 26, 120, 456, 1 }
        };
        new Vector(5);
        hits = new Vector(20);
    }

    /**
     * The script table must be assigned before initScriptSeen runs, because the size of scriptSeen
     * is the total count of script lines.
     */
    public GameLogic() {
        showMessage = false;
        markers = new int[][] {
            { 6, 60, 320, 1 },
            { 6, 396, 320, 1 },
            { 10, 60, 312, 1 },
            { 10, 108, 312, 1 },
            { 10, 252, 144, 1 },
            { 13, 48, 125, 1 }
        };
        itemTaken = new boolean[] { false, false, false, false, false };
        lastInput = 0;
        tick = 1;
        textFrames = 0;
        frameIndex = new int[] { 0, 0, 0, 0, 0 };
        animGroup = new int[] { 48, 48, 48, 48, 46 };
        animSlot = new int[] { 0, 1, 2, 3, 2 };
        animValue = new byte[] { 0, 0, 0, 0, 0 };
        animActive = new boolean[] { false, false, false, false, false };

        // Worked line "E000&C004060507@C1000506#": E reads index 00 and value 0, so it holds while
        // scriptSeen[0] is 0. C with mode 0 overlaps the hero with tile values 4, 6, 5 and 7
        // scaled to pixels. The action C1000506 sets dirMode 1, spawnIndex 0 and the centre of
        // tile (5, 6), then '#' raises scriptSeen[0] to 1, so the line cannot match again.
        scripts = new String[][] { { "E000&C004060507@C1000506#", "E010&C00b050c06@C1010e02#", "E020&C00f061007@C1021006#", "E030&C007040805@C1030806#", "E040&C019062007@C1041905#", "E050&C020052107@C1082105#", "E060&K2a&C021062207@F000591bW05S1cF000591bW05R0201060#", "E071&K2a&C021062207@F000591bR0201060#", "K2a&C024062507@F000591bW05R0101060#" }, { "C000060107@R0024060#", "C010061107@R03010a0#", "E0b0&C006060707@C1050806#", "E0c0&C00d060e07@C0030f04#" }, { "C000060107@R0021060#" }, { "C0000b010c@R010f061#", "C00f041005@R0401040#", "K2a&C003030404@F000591bF1011501#", "E110&C0030a040b@V00304C2060302#", "E120&C0060a070b@C0000707#", "E130&C00b040c05@C0030e02#" }, { "E140&C003040405@V01603C2061502#", "E150&K2a&C015031604@F000591bF1011501#", "E151&E160@V01c11F1000800C2071c11#", "E151&E1b1&C01b021e04@R0500060#", "C000040105@R030e041#", "E190&C007080809@C0030a06#", "E1a0&C014081509@C0001506#", "E151&E1b0&C015121613@A031a1300a6408V01913D007F2081c00A031a13008640aL08W04#" }, { "E1c0&C004060507@A020b0700c0000A02110700c0000A020c070096407M00070710100M07080700115D001M070e0710115L07M000e0710100R062a0e1#", "E1d0&C00e060f07@A2a0c0700c0000D00dR0f03060#" }, { "E1e0&C02a0e2b0f@A2b290f00c0000D002M002f0e10100D103L00T00020d0310501T00100d0150201#", "E1f0&X5&K23&C02e0e2f0f@F1081501W08S18S1aV03307C2093206#", "E200&X5&C02e0e2f0f@C1162e0e#", "E1f4&E210@V03307C2093206#", "K2a&E1f1&C032073308@F000591bF10a1500W08R0702070#", "K2a&E1f0&C032073308@C30a3205#", "E240&C0240e250f@C000240c#", "E2d0&K2a&C004070508@C30b0405#", "E260&E2d1&C032073308@V00407C2090406#", "E2d1&K2a&C004070508@F000591bF1091500W09R0802100#", "E300&C03b0e3c0f@D009M00380f00100W05#", "E290&E301&C007070808@D108#", "E301&C03b0e3c0f@R09021c0#" }, { "E2b0@A030f0810a6408A1c100800b6409V10f00D004W0aF2081502W0aF2091103W0aD005D106M08130810001R0000060#", "E2c0&C002080309@V00f07C2080f03#", "E2d0&K2a&C00f061007@F000591bW05S18#", "C000070108@R0632070#" }, { "C000100111@R0604070#", "E300&K2a&C005070608@F000591bT00050501a0301#" }, { "E381&K2a&C015161617@F000591bF2015901W05P150810F2015b02W05M01170700021P150801#", "K2a&C015071608@F000591bF2015901W05P171710F2015b02W05M01171500022P171711#", "E391&K2a&C0041c051d@F000591bF1021500W09R0a020e0#", "E470&K2a&C0161c171d@F000591bF1031500W09R0b020a0#", "K2a&C009160a17@F000591bF1041500W09R0c02080#", "E360&C0021c031d@D10a#", "E370&C00a1c0b1d@V0110fC20c110f#", "E380&K2a&C011101211@F000591bF1061501W05V01515C20d1515#", "E390&K2a&C0041c051d@F000591bW05S1cF000591bW05R0a020e0#", "E3a0&C00f071008@A030b0810a6408V00d08D00cF2081c00A030b08108640aL08#", "E3b0&C000070108@R050e061#" }, { "C0000e010f@R09041c0#", "E3d0&K2a&C0020e030f@F000591bC30e020e#", "E3e0&K2a&C00a070b08@F000591bC30f0a05S18#", "E3f0&K2a&C0040e050f@F000591bC3100e05#" }, { "C0000a010b@R09161c0#", "C0130a140b@R0e01070A2b040810c0000A020308004c801A020508004c802#" }, { "C000080109@R0909161#", "K2a&C00d080e09@R0d06061#" }, { "C006010702@R0c0b080#", "E450&K2a&C002060307@F000591bC311020e#" }, { "C000070108@R0b120a1#", "E470&C001070208@D00b#" }, { "E480@D00e#" }, { "E490@D00f#", "E4a0&C024052508@R1102080#" }, { "E4b0&C002080309@A2a080900c0000A220a0900c0000M00070910100D010D211C312020eS18D012R12020e0#", "E4d1&C00b080c09@R12020e0#" }, { "K2a&C01d021e03@R1602170#", "K2a&C021022203@R13020e0#", "K2a&C023022403@R14020a0#", "K2a&C01c0e1d0f@F000591bC30a1c0cD013V02003#", "K2a&C0220e230f@F000591bC30a220c#" }, { "K2a&C004030504@F000591bR14020a0#", "C0000e010f@R1221020#", "K2a&C006030704@F000591bC3130101#", "K2a&C002030304@F000591bC3130101#" }, { "C0000a010b@R1304030#", "C00f0a100b@R1502080#", "E580&C0040a050b@A03090b00a6408V0070bD014F2081c00A03090b008640aL08#" }, { "C000080109@R140e0a1#", "C027082809@R1601170#" }, { "C000170118@R1525081#", "E5d0&K2a&C00c051306@F000591bC3140000D015#", "X7&E5d0&K23&C00709080a@F000591bF1021501#", "X7&E5e0&K23&C00b090c0a@F000591bF1031501#", "X7&E5f0&K23&C01109120a@F000591bF1041501#", "X7&E600&K23&C01509160a@F000591bF1051501#", "K2a&E610&E601&E5f1&E5e1&E5d1&C00c051306@F000591bW30D016#", "K23&X3&E611@F000591bF1061501R1701070#", "E630&C00f171018@C0000f15#", "E640&C004100511@C000040e#", "E650&C00e090f10@V00e05C2080e05#" }, { "K2a&C00d070e08@F000591bR170d0e1#", "C0020e030f@R1808041#" }, { "C0090e0a0f@R1901080#", "E690&C0040e060f@C003040e#" }, { "K2a&C023082409@F000591bR1a01120#", "E6b0&C003080409@D117#" }, { "E6c0&C009090a0a@A2a040a00c0002A22060a10c0003V00709D018L03A22060a1106404#", "E6d1&C00509060a@D019S20W0a#" } };
        lineStart = 0;
        lineEnd = 0;
        lineCursor = 0;
        ticks = 0;

        // The Player2 gets this instance, and both it and view are stored in static fields, so the
        // newest GameLogic replaces them for every caller.
        this.view = new TileMap(176, 220);
        this.hero = new Player2(this);
        initScriptSeen();
    }

    /**
     * Drops the stored input code and tells the hero to end its current action.
     */
    public final void clearInput() {
        this.lastInput = 0;
        this.hero.endAction();
    }

    /**
     * Input is dropped while idle. lastInput keeps the absolute value for script and trigger
     * tests, while Player2 receives the signed code.
     */
    public final void setInput(int code) {
        if (this.idle) {
            return;
        }
        this.lastInput = Math.abs(code);
        Player2.pushInput(code);
    }

    /**
     * The hero is stepped first, then sprites, movers and blocks, so the hit tests in
     * checkCollisions see this frame's positions. Triggers are checked last so they react to the
     * settled hero box.
     */
    public final void updateWorld() {
        if (!this.idle) {
            this.hero.updateState();
        }
        this.updateSprites();
        this.updateMovers();
        this.updateBlocks();
        this.checkCollisions();
        // Door flags are refreshed only in stages 0, 1, 4, 6, 7, 8, 9 and 12 and only when not
        // idle; in every other stage Player2.atDoor keeps its last values.
        if (!this.idle && (stage == 0 || stage == 1 || stage == 4 || stage == 6 || stage == 7 || stage == 8
                || stage == 9 || stage == 12)) {
            checkDoors();
        }
        this.checkTriggers();
    }

    /**
     * In the chase stages 15 and 16 the camera follow amount is the hero's speed; everywhere else
     * it is the fixed value 10.
     */
    public static void followHero() {
        if (GameLogic.stage != 15 && GameLogic.stage != 16) {
            TileMap.followCamera(hero.drawX, hero.drawY, hero.facingLeft, 10);
        } else {
            TileMap.followCamera(hero.drawX, hero.drawY, hero.facingLeft, hero.speed);
        }
    }

    /**
     * spawnChase runs before the input and world step, so a chaser added this tick is already
     * updated and hit-tested in the same frame.
     */
    public final void update() {
        spawnChase();
        hero.processInput();
        updateWorld();
        updateScript();
        followHero();
    }

    // Stage 15: spawns a chaser every 30 ticks and advances the section while scrolling
    private void spawnChase() {
        // Runs only in stage 15, once every 30 ticks.
        if (stage == 15 && ++tick % 30 == 0) {
            // The row follows the layout {type, x, y, facing, health, behavior, id}. The chaser
            // appears 100 px right of the hero, and because abs(nextInt() % 2) is 0 or 1, the
            // value 1 picks y 144 and 0 picks y 192.
            addSprite(new short[] { 15, (short) (hero.drawX + 100),
                    Math.abs(random.nextInt() % 2) == 1 ? (short) 144 : (short) 192, 1, 100, 35, 1 });
            // A section is mapColumns * tileWidth pixels wide. With a width of W, section 0 ends
            // once the camera's right edge reaches W, section 1 at 2W, and so on.
            if (TileMap.cameraX + TileMap.viewWidth >= TileMap.tileWidth * TileMap.mapColumns * (view.scrollOffset + 1)) {
                view.scrollOffset++;
            }
            // Reaching section 5 ends the chase: nextStage becomes 16, the section goes back to 0 and
            // the hero is placed at (48, 144), which placeHero turns into x 58.
            if (view.scrollOffset == 5) {
                nextStage = 16;
                view.scrollOffset = 0;
                textFrames = 0;
                placeHero((short) 48, (short) 144, (byte) 0);
            }
        }
    }

    /**
     * Block hits come before the hero's checks, and sprite and mover hits come after them.
     */
    private void checkCollisions() {
        checkBlocks();
        // The hero's attack can start only outside the chase stages and only while GameScreen is
        // in scene 7 or 23.
        if (stage != 15 && stage != 16 && (GameScreen.sceneId == 7 || GameScreen.sceneId == 23)) {
            hero.tryStartAttack();
        }
        hero.checkHits();
        checkSprites();
        checkMovers();
    }

    public final void paint(Graphics graphics) {
        // Translating by the negative camera offset lets every later draw call use world
        // coordinates.
        graphics.translate(-TileMap.cameraX, -TileMap.cameraY);
        view.render(graphics);
        drawSprites();
        // The hero is drawn only once placeHero has cleared idle; movers, blocks, hits and markers
        // are drawn after the sprites and the hero.
        if (!idle) {
            hero.draw();
        }
        drawMovers();
        drawBlocks();
        drawHits();
        drawMarkers(markers);
    }

    /**
     * Draws only the map and the sprites, without the hero, movers, blocks, hits or markers.
     */
    public final void paintMap(Graphics graphics) {
        graphics.translate(-TileMap.cameraX, -TileMap.cameraY);
        view.render(graphics);
        drawSprites();
    }

    /**
     * Puts the global state back to a new game: stage 0, idle, camera and hero at 0, no items
     * taken, all markers shown, and zeroed flags and script counters. The entity lists are emptied
     * by clearStage, which loadStage calls.
     */
    public final void reset() {
        pending.removeAllElements();
        queue.removeAllElements();
        idle = true;
        stage = 0;
        hero.defeated = false;
        TileMap.cameraX = 0;
        TileMap.cameraY = 0;
        hero.drawX = 0;
        hero.drawY = 0;
        view.scrollOffset = 0;
        GameScreen.loadProgress = 0;
        SpriteTable.scrollCursor = 0;
        SpriteTable.scrollTop = 0;
        SpriteTable.pageState = 0;
        SpriteTable.textLines = null;
        Bullet.showGuides = true;
        GameScreen.dialogIndex = 0;
        for (int i = 0; i < itemTaken.length; i++) {
            itemTaken[i] = false;
        }
        for (int i = 0; i < markers.length; i++) {
            markers[i][3] = 1;
        }
        for (int i = 0; i < flags.length; i++) {
            flags[i] = 0;
        }
        for (int i = 0; i < scriptSeen.length; i++) {
            scriptSeen[i] = 0;
        }
    }

    /**
     * Call this after stage is set. It empties the old level first, then chooses the hero pose:
     * stages 15 and 16 use anim set 36, animation 82 frame 1 and restore health to 100.
     */
    public final void loadStage() {
        clearStage();
        if (stage != 15 && stage != 16) {
            hero.animSet = 0;
            hero.resetAnimation(8, 0);
        } else {
            hero.animSet = 36;
            hero.resetAnimation(82, 1);
            hero.health = 100;
        }
        spawnMovers();
        spawnExtraMovers();
        // loadScript(stage) indexes scripts directly, so stage must lie below scripts.length.
        loadScript(stage);
        TileMap.loadLevel(stage);
        // Sprites and blocks are spawned after TileMap.loadLevel, while movers are spawned before
        // it.
        spawnSprites();
        spawnBlocks();
    }

    /**
     * Each mover row has eight shorts handed to Bullet.setup. Only stages 0, 18, 19 and 26 get
     * one; every other stage starts with no mover from this method.
     */
    private void spawnMovers() {
        switch (stage) {
            case 0:
                addMover(new short[] { 1, 5, 40, 0, 396, 168, 0, 0 });
                return;
            case 18:
                addMover(new short[] { 1, 5, 40, 0, 204, 360, 0, 0 });
                return;
            case 19:
                addMover(new short[] { 1, 5, 40, 0, 276, 96, 0, 0 });
                return;
            case 26:
                addMover(new short[] { 1, 5, 40, 0, 300, 456, 0, 0 });
                break;
            default:
                break;
        }
    }

    private void spawnExtraMovers() {
        switch (stage) {
            case 7:
                if (!idle) {
                    // The stage-7 mover is placed 30 px above the camera's current top edge at x
                    // 96.
                    addMover(new short[] { 1, 4, 0, 0, 96, (short) (TileMap.cameraY - 30), 0, 0 });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Block rows are {type, x, y, anim, id, active}, the same layout a 'T' action builds. Stages
     * that are not listed get no blocks, and stage 0 gets an empty table.
     */
    private void spawnBlocks() {
        currentBlock = null;
        blockData = null;
        switch (stage) {
            case 0:
                blockData = new short[0][];
                break;
            case 2:
                blockData = new short[][] { { 0, 132, 120, 20, 1, 1 } };
                break;
            case 3:
                blockData = new short[][] { { 3, 192, 216, 6, 0, 1 }, { 1, 72, 48, 7, 1, 1 } };
                break;
            case 4:
                blockData = new short[][] { { 4, 696, 418, 6, 0, 1 }, { 1, 504, 48, 7, 1, 1 } };
                break;
            case 6:
                blockData = new short[][] { { 5, 1104, 336, 28, 8, 1 }, { 5, 96, 120, 8, 9, 1 },
                        { 5, 1200, 120, 8, 10, 1 } };
                break;
            case 7:
                if (!idle) {
                    blockData = new short[][] { { 6, 360, 144, 10, 0, 1 } };
                }
                break;
            case 8:
                blockData = new short[][] { { 6, 120, 168, 10, 1, 1 } };
                break;
            case 9:
                blockData = new short[][] { { 1, 408, 360, 12, 6, 1 }, { 1, 504, 144, 12, 7, 1 },
                        { 1, 504, 504, 12, 5, 1 }, { 5, 96, 612, 8, 2, 1 }, { 5, 528, 612, 8, 3, 1 },
                        { 5, 216, 468, 8, 4, 1 } };
                break;
            case 18:
                blockData = new short[][] { { 5, 672, 276, 8, 1, 1 }, { 5, 816, 276, 8, 2, 1 } };
                break;
            case 22:
                blockData = new short[][] { { 7, 168, 192, 39, 2, 1 }, { 7, 264, 192, 39, 3, 1 },
                        { 7, 408, 192, 39, 4, 1 }, { 7, 504, 192, 39, 5, 1 }, { 6, 336, 132, 38, 6, 1 } };
                break;
            case 23:
                blockData = new short[][] { { 8, 120, 144, 37, 8, 1 }, { 8, 168, 144, 37, 4, 1 },
                        { 8, 216, 144, 37, 5, 1 }, { 8, 216, 312, 37, 6, 1 }, { 8, 120, 312, 37, 7, 1 } };
                break;
            case 24:
                blockData = new short[][] { { 0, 24, 216, 22, 6, 1 }, { 0, 48, 96, 41, 15, 1 } };
                break;
            case 25:
                blockData = new short[][] { { 5, 840, 132, 8, 3, 1 }, { 8, 168, 168, 37, 8, 1 },
                        { 8, 312, 168, 37, 4, 1 }, { 8, 408, 168, 37, 5, 1 }, { 8, 528, 168, 37, 6, 1 },
                        { 8, 648, 168, 37, 7, 1 } };
                break;
            case 26:
                blockData = new short[][] { { 0, 120, 432, 41, 15, 1 }, { 0, 384, 432, 22, 6, 1 } };
                break;
            default:
                break;
        }
        // blockData stays null for unlisted stages and for stage 7 while idle, and then nothing is
        // added.
        if (blockData != null) {
            for (int i = 0; i < blockData.length; i++) {
                currentBlock = new Enemy(this);
                currentBlock.setup(blockData[i]);
                blocks.addElement(currentBlock);
            }
        }
        blockData = null;
    }

    /**
     * Sprite rows are {type, x, y, facing, health, behavior, id}, the same layout an 'A' action
     * builds. Stages that are not listed get no sprites.
     */
    private void spawnSprites() {
        currentSprite = null;
        spriteData = null;
        switch (stage) {
            case 0:
                spriteData = new short[][] { { 1, 350, 55, 0, 100, 4, 0 }, { 6, 204, 168, 1, 100, 1, 1 },
                        { 5, 588, 168, 0, 60, 1, 2 } };
                break;
            case 1:
                spriteData = new short[][] { { 1, 144, 55, 0, 80, 4, 0 }, { 6, 228, 168, 1, 70, 1, 1 } };
                break;
            case 3:
                spriteData = new short[][] { { 4, 240, 264, 0, 120, 1, 0 }, { 6, 24, 96, 0, 120, 1, 1 },
                        { 6, 336, 120, 1, 120, 1, 1 }, { 1, 120, 168, 0, 80, 4, 2 } };
                break;
            case 4:
                spriteData = new short[][] { { 5, 480, 96, 0, 100, 1, 0 }, { 4, 264, 216, 0, 100, 1, 1 },
                        { 6, 264, 312, 0, 100, 1, 2 }, { 1, 432, 144, 0, 100, 4, 3 } };
                break;
            case 5:
                spriteData = new short[0][];
                break;
            case 6:
                spriteData = new short[][] { { 5, 168, 360, 0, 100, 2, 1 }, { 5, 528, 360, 0, 100, 2, 2 },
                        { 4, 144, 192, 0, 100, 2, 3 }, { 4, 1176, 192, 0, 100, 2, 4 }, { 5, 720, 192, 0, 100, 2, 5 },
                        { 7, 384, 192, 0, 100, 2, 6 }, { 5, 384, 360, 0, 100, 2, 7 } };
                break;
            case 7:
                spriteData = new short[][] { { 4, 360, 192, 0, 100, 2, 3 } };
                break;
            case 8:
                spriteData = new short[][] { { 5, 168, 408, 0, 100, 2, 4 }, { 5, 240, 216, 0, 100, 2, 5 },
                        { 4, 115, 216, 0, 100, 2, 6 } };
                break;
            case 9:
                spriteData = new short[][] { { 13, 564, 528, 0, 80, 11, 1 }, { 1, 360, 288, 0, 80, 4, 2 },
                        { 5, 192, 696, 0, 100, 2, 3 }, { 5, 432, 696, 1, 100, 2, 4 }, { 5, 336, 552, 0, 100, 2, 5 },
                        { 4, 408, 408, 0, 100, 2, 6 }, { 4, 504, 552, 0, 100, 2, 7 } };
                break;
            case 10:
                spriteData = new short[][] { { 5, 168, 192, 0, 100, 2, 3 }, { 5, 168, 360, 0, 100, 2, 4 } };
                break;
            case 11:
                spriteData = new short[][] { { 5, 168, 264, 0, 100, 2, 3 }, { 5, 336, 264, 0, 100, 2, 4 } };
                break;
            case 12:
                spriteData = new short[][] { { 7, 168, 216, 0, 100, 2, 3 } };
                break;
            case 15:
                spriteData = new short[][] { { 14, -12, 144, 1, 80, 35, 1 } };
                break;
            case 18:
                spriteData = new short[][] { { 5, 240, 360, 0, 100, 1, 1 }, { 4, 744, 168, 0, 100, 1, 1 },
                        { 7, 792, 360, 0, 100, 1, 1 } };
                break;
            case 19:
                spriteData = new short[][] { { 4, 96, 96, 0, 100, 1, 1 }, { 7, 168, 360, 0, 100, 1, 1 } };
                break;
            case 21:
                spriteData = new short[][] { { 5, 240, 216, 0, 100, 1, 1 }, { 5, 576, 216, 1, 100, 1, 1 } };
                break;
            case 22:
                spriteData = new short[][] { { 7, 192, 576, 0, 100, 1, 3 }, { 5, 144, 408, 0, 100, 1, 3 },
                        { 5, 504, 408, 0, 100, 1, 3 } };
                break;
            case 23:
                spriteData = new short[][] { { 5, 192, 192, 0, 100, 1, 3 }, { 5, 168, 360, 0, 100, 1, 3 } };
                break;
            case 24:
                spriteData = new short[][] { { 7, 96, 360, 0, 100, 1, 3 } };
                break;
            case 25:
                spriteData = new short[][] { { 5, 336, 216, 0, 100, 1, 3 }, { 5, 528, 216, 0, 100, 1, 3 } };
                break;
            default:
                break;
        }
        if (spriteData != null) {
            for (int i = 0; i < spriteData.length; i++) {
                currentSprite = new Monster(this);
                currentSprite.loadState(spriteData[i]);
                // While idle each Monster is still built and loaded, but it is not put in the
                // list, so it is neither updated nor drawn.
                if (!idle) {
                    sprites.addElement(currentSprite);
                }
            }
        }
        spriteData = null;
    }

    /**
     * Builds a Bullet, sets it up from data and appends it; currentMover is left pointing at the
     * new mover.
     */
    public final void addMover(short[] data) {
        currentMover = new Bullet(this);
        currentMover.setup(data);
        movers.addElement(currentMover);
    }

    /**
     * Used by spawnChase and the 'A' action. Unlike spawnSprites, it adds the Monster even while
     * idle.
     */
    private void addSprite(short[] data) {
        currentSprite = new Monster(this);
        currentSprite.loadState(data);
        sprites.addElement(currentSprite);
    }

    /**
     * Used by the 'T' action; currentBlock is left pointing at the new Enemy.
     */
    public final void addBlock(short[] data) {
        currentBlock = new Enemy(this);
        currentBlock.setup(data);
        blocks.addElement(currentBlock);
    }

    private void drawMovers() {
        if (!movers.isEmpty()) {
            // size() is read on each pass, so the loop bound follows any change to the list.
            for (int i = 0; i < movers.size(); i++) {
                currentMover = (Bullet) movers.elementAt(i);
                currentMover.render();
            }
        }
    }

    /**
     * Steps every mover in list order; checkMovers later does their hit tests.
     */
    public final void updateMovers() {
        if (!movers.isEmpty()) {
            for (int i = 0; i < movers.size(); i++) {
                currentMover = (Bullet) movers.elementAt(i);
                currentMover.update();
            }
        }
    }

    private void checkMovers() {
        if (!movers.isEmpty()) {
            for (int i = 0; i < movers.size(); i++) {
                currentMover = (Bullet) movers.elementAt(i);
                currentMover.checkHit();
            }
        }
    }

    /**
     * Steps every block in list order; checkBlocks later does their hit tests.
     */
    private void updateBlocks() {
        if (!blocks.isEmpty()) {
            for (int i = 0; i < blocks.size(); i++) {
                currentBlock = (Enemy) blocks.elementAt(i);
                currentBlock.update();
            }
        }
    }

    public final void drawBlocks() {
        if (!blocks.isEmpty()) {
            for (int i = 0; i < blocks.size(); i++) {
                currentBlock = (Enemy) blocks.elementAt(i);
                currentBlock.render();
            }
        }
    }

    private void checkBlocks() {
        if (!blocks.isEmpty()) {
            for (int i = 0; i < blocks.size(); i++) {
                currentBlock = (Enemy) blocks.elementAt(i);
                currentBlock.checkHit();
            }
        }
    }

    /**
     * Draws the sprites in list order; both paint and paintMap call it.
     */
    public final void drawSprites() {
        for (int i = 0; i < sprites.size(); i++) {
            currentSprite = (Monster) sprites.elementAt(i);
            currentSprite.draw();
        }
    }

    /**
     * Runs each sprite's AI in list order, before the movers and blocks are updated.
     */
    private void updateSprites() {
        for (int i = 0; i < sprites.size(); i++) {
            currentSprite = (Monster) sprites.elementAt(i);
            currentSprite.updateAi();
        }
    }

    /**
     * Each sprite tests its attack overlap after the hero's own hit checks.
     */
    private void checkSprites() {
        for (int i = 0; i < sprites.size(); i++) {
            currentSprite = (Monster) sprites.elementAt(i);
            currentSprite.attackOverlap();
        }
    }

    /**
     * Empties the four entity lists and resets the script cursor, the text scrolling state, the
     * goggles and the typed input buffer. lineEnd and view.scrollOffset are left unchanged.
     */
    public final void clearStage() {
        movers.removeAllElements();
        blocks.removeAllElements();
        sprites.removeAllElements();
        hits.removeAllElements();
        currentSprite = null;
        currentBlock = null;
        currentMover = null;
        wideMode = false;
        scriptLines = null;
        currentLine = 0;
        lineStart = 0;
        lineCursor = 0;
        scriptDone = false;
        hero.defeated = false;
        SpriteTable.scrollCursor = 0;
        SpriteTable.scrollTop = 0;
        SpriteTable.pageState = 0;
        SpriteTable.textLines = null;
        SpriteTable.scrolling = true;
        Player2.gogglesOn = false;
        GameScreen.inputBuffer.delete(0, GameScreen.inputBuffer.length());
    }

    /**
     * Inserting at index 0 makes the newest entry the head, which is the entry that 'X' and 'H'
     * conditions read.
     */
    public static void pushEntry(int first, int second, int key, Vector vector) {
        int[] entry = new int[3];
        entry[0] = first;
        entry[1] = second;
        entry[2] = key;
        vector.insertElementAt(entry, 0);
    }

    private void drawHits() {
        // The loop runs backwards so that removeElementAt(i) does not shift entries the loop has
        // yet to visit.
        for (int i = hits.size() - 1; i >= 0; i--) {
            int[] hit = (int[]) hits.elementAt(i);
            // Every hit of the same type shares one animation slot, so they all show the same
            // frame; each is drawn at its own x and y with the constant 30 and the flag true.
            switch (hit[3]) {
                case 0:
                    animActive[0] = true;
                    SpriteTable.addFrame(animGroup[0], animSlot[0], hit[0], hit[1], animValue[0], 30, true);
                    break;
                case 1:
                    animActive[1] = true;
                    SpriteTable.addFrame(animGroup[1], animSlot[1], hit[0], hit[1], animValue[1], 30, true);
                    break;
                case 2:
                    animActive[2] = true;
                    SpriteTable.addFrame(animGroup[2], animSlot[2], hit[0], hit[1], animValue[2], 30, true);
                    break;
                case 3:
                    animActive[3] = true;
                    SpriteTable.addFrame(animGroup[3], animSlot[3], hit[0], hit[1], animValue[3], 30, true);
                    break;
                case 4:
                    animActive[4] = true;
                    SpriteTable.addFrame(animGroup[4], animSlot[4], hit[0], hit[1], animValue[4], 30, true);
                    // Only type-4 hits are removed here, once their slot's frame value is 5; hits
                    // of types 0 to 3 stay in the list.
                    if (animValue[4] == 5) {
                        hits.removeElementAt(i);
                        animActive[4] = false;
                    }
                    break;
                default:
                    break;
            }
        }
        // The slots advance after the drawing, so the next paint shows the frame read now.
        advanceAnims();
    }

    /**
     * The third value is always 0 and the fifth holds extra; drawHits reads neither.
     */
    public static void addHit(int x, int y, byte type, int extra) {
        hits.addElement(new int[] { x, y, 0, type, extra });
    }

    /**
     * For an active slot, frameIndex reads the next frame value. When it equals the list length,
     * the value drops to 0 and the index restarts. With a list of length 3 the values are entries
     * 0, 1 and 2, then 0, and the next read is entry 1. An inactive slot is held at index 0 and
     * value 0.
     */
    private void advanceAnims() {
        for (int i = 0; i < animGroup.length; i++) {
            if (animActive[i]) {
                if (frameIndex[i] == AnimTable.animFrames[animGroup[i]][animSlot[i]].length) {
                    frameIndex[i] = 0;
                    animValue[i] = 0;
                } else {
                    animValue[i] = AnimTable.animFrames[animGroup[i]][animSlot[i]][frameIndex[i]];
                }
                frameIndex[i]++;
            } else {
                frameIndex[i] = 0;
                animValue[i] = 0;
            }
        }
    }

    /**
     * This is the common entry point into a level. It shifts x right by 10 (a tile-column x of 48
     * becomes 58), sets the facing with 1 meaning left, and chooses the pose from nextStage, so
     * callers set nextStage first.
     */
    public static void placeHero(short x, short y, byte facing) {
        hero.drawX = (short) (x + 10);
        hero.drawY = y;
        if (facing == 1) {
            hero.facingLeft = true;
        } else {
            hero.facingLeft = false;
        }
        if (nextStage != 15 && nextStage != 16) {
            hero.resetAnimation(8, 0);
        } else {
            hero.resetAnimation(82, 1);
        }
        GameScreen.loadProgress = 0;
        GameScreen.fadeStep = 0;
        // Clearing idle lets the hero act and be drawn, and the scene-17 switch carries on from
        // here.
        idle = false;
        GameScreen.changeScene((byte) 17);
    }

    /**
     * Rows for other stages are skipped. For a matching row, standing on the point sets
     * showMessage and selectedItemIndex 14, and a lastInput of 42 also switches to scene 30. For
     * example, row {3, 312, 264, 1} tests the point (312, 249) in stage 3.
     */
    private void checkTriggers() {
        for (int i = 0; i < triggerTable.length; i++) {
            // Here the rectangle is the hero's collision box, and the point is the trigger
            // position raised by 15 px.
            if (stage == triggerTable[i][0]
                    && SpriteTable.pointInRect(hero.drawX + hero.boxAnchor, hero.drawY + hero.boxTop - hero.boxHeight, hero.boxWidth,
                            hero.boxHeight, triggerTable[i][1], triggerTable[i][2] - 15)) {
                showMessage = true;
                GameScreen.selectedItemIndex = 14;
                if (isEqual(42, lastInput)) {
                    GameScreen.changeScene((byte) 30);
                }
            }
        }
    }

    /**
     * Each level object row is read as {kind, x, y, ...}. The hero's point is tested against a 16
     * by 24 rectangle that starts 4 px right of the object's x.
     */
    private static void checkDoors() {
        for (int i = 0; i < TileMap.levelObjects.length; i++) {
            if (SpriteTable.pointInRect(TileMap.levelObjects[i][1] + 4, TileMap.levelObjects[i][2], 16, 24, hero.drawX, hero.drawY)) {
                // Kind 0 sets atDoor[0] and kind 1 sets atDoor[1], then the method returns without
                // clearing the other flag. An overlapping object of any other kind changes neither
                // flag.
                if (TileMap.levelObjects[i][0] == 0) {
                    Player2.atDoor[0] = true;
                    return;
                }
                if (TileMap.levelObjects[i][0] == 1) {
                    Player2.atDoor[1] = true;
                    return;
                }
            } else {
                // Each object the hero is not touching clears both flags, so the result also
                // depends on the order of the objects.
                Player2.atDoor[0] = false;
                Player2.atDoor[1] = false;
            }
        }
    }

    /**
     * Copies the level's lines and opens the scan window over all of them, with the cursor at the
     * first line.
     */
    private void loadScript(int index) {
        scriptLines = new String[scripts[index].length];
        for (int i = 0; i < scriptLines.length; i++) {
            scriptLines[i] = scripts[index][i];
        }
        lineStart = 0;
        lineEnd = (short) (scriptLines.length - 1);
        lineCursor = lineStart;
    }

    // Picks the next script line whose condition holds and keeps its actions after '@'
    private void updateScript() {
        // ticks advances even when no script list is loaded.
        ticks++;
        if (scriptLines != null) {
            // The scan starts at lineCursor rather than 0, so after a match the lines below it get
            // checked before the same line can run again.
            for (int i = lineCursor; i <= lineEnd; i++) {
                if (checkCondition(i)) {
                    currentLine = i;
                    // The cursor moves past the matched line and wraps to lineStart after the last
                    // line.
                    lineCursor = (short) (i + 1);
                    if (lineCursor > lineEnd) {
                        lineCursor = lineStart;
                    }
                    scriptText = scriptLines[i];
                    // Character code 64 is '@'; everything up to and including it is dropped,
                    // which leaves only the actions and the closing '#'.
                    consume(scriptText.indexOf(64) + 1);
                    startMission();
                    return;
                }
                // When no line matches, the next update rescans from the first line.
                if (i == lineEnd) {
                    lineCursor = lineStart;
                }
            }
        }
    }

    /**
     * Switches to scene 15; running the pending actions through runMission is left to that scene.
     */
    private static void startMission() {
        GameScreen.changeScene((byte) 15);
    }

    /**
     * Drops count characters from the front of scriptText, the same way each action gives up its
     * own characters.
     */
    private void consume(int count) {
        scriptText = scriptText.substring(count, scriptText.length());
    }

    // Evaluates the conditions in front of '@' of a script line
    private boolean checkCondition(int line) {
        scriptLines[line].equals("E181&E240@A0a17071#");
        // The condition text keeps its trailing '@', which stops the loop below.
        String condition = scriptLines[line].substring(0, scriptLines[line].indexOf(64) + 1);
        if (condition != "" && condition != null) {
            char op;
            // Each term reads its own fixed number of characters and then drops them, so the next
            // term always starts at position 0.
            while ((op = condition.charAt(0)) != '@') {
                switch (op) {
                    // An '&' ends the check with false if the term before it failed; otherwise the
                    // next term is evaluated.
                    case '&':
                        if (conditionResult) {
                            condition = condition.substring(1, condition.length());
                            continue;
                        }
                        return false;
                    // Ten characters: the letter, a mode digit and four two-digit tile values.
                    // Only mode 0 tests the hero box (10 px wide, centred on drawX) against the
                    // tile values scaled to pixels; other modes leave conditionResult as it was.
                    case 'C': {
                        int mode = parseHex(condition, 1, 1);
                        if (mode == 0) {
                            conditionResult = SpriteTable.sweptOverlap(hero.drawX - 5, hero.drawY, 10, hero.boxHeight,
                                    parseHex(condition, 2, 3) * TileMap.tileWidth,
                                    parseHex(condition, 4, 5) * TileMap.tileHeight,
                                    parseHex(condition, 6, 7) * TileMap.tileWidth,
                                    parseHex(condition, 8, 9) * TileMap.tileHeight);
                        }
                        condition = condition.substring(10, condition.length());
                        continue;
                    }
                    case 'E': {
                        int index = parseHex(condition, 1, 2);
                        int value = parseHex(condition, 3, 3);
                        if (scriptSeen[index] == value) {
                            conditionResult = true;
                        } else {
                            conditionResult = false;
                        }
                        condition = condition.substring(4, condition.length());
                        continue;
                    }
                    // Eight characters: a mode digit, then two index-and-count pairs. Mode 0 needs
                    // both pairs to hold and any other mode needs either.
                    case 'F': {
                        boolean both = parseHex(condition, 1, 1) == 0;
                        int firstIndex = parseHex(condition, 2, 3);
                        int firstValue = parseHex(condition, 4, 4);
                        int secondIndex = parseHex(condition, 5, 6);
                        int secondValue = parseHex(condition, 7, 7);
                        if (both) {
                            conditionResult = scriptSeen[firstIndex] == firstValue && scriptSeen[secondIndex] == secondValue;
                        } else {
                            conditionResult = scriptSeen[firstIndex] == firstValue || scriptSeen[secondIndex] == secondValue;
                        }
                        condition = condition.substring(8, condition.length());
                        continue;
                    }
                    // Holds only when pending has entries and the head's key differs from the
                    // digit; an empty pending list gives false.
                    case 'H':
                        if (pendingHeadIsNot(parseHex(condition, 1, 1))) {
                            conditionResult = true;
                        } else {
                            conditionResult = false;
                        }
                        condition = condition.substring(2, condition.length());
                        continue;
                    // Three characters: a two-digit input code compared with lastInput.
                    case 'K':
                        if (isEqual(parseHex(condition, 1, 2), lastInput)) {
                            conditionResult = true;
                        } else {
                            conditionResult = false;
                        }
                        condition = condition.substring(3, condition.length());
                        continue;
                    // Holds while any block in the list has the given kind.
                    case 'L':
                        if (hasBlockKind(parseHex(condition, 1, 2))) {
                            conditionResult = true;
                        } else {
                            conditionResult = false;
                        }
                        condition = condition.substring(3, condition.length());
                        continue;
                    // Holds only on the update whose tick count equals the two-digit value.
                    case 'T':
                        if (parseHex(condition, 1, 2) == ticks) {
                            conditionResult = true;
                        } else {
                            conditionResult = false;
                        }
                        condition = condition.substring(3, condition.length());
                        continue;
                    // Holds only when pending has entries and the head's key equals the digit.
                    case 'X':
                        if (pendingHeadIs(parseHex(condition, 1, 1))) {
                            conditionResult = true;
                        } else {
                            conditionResult = false;
                        }
                        condition = condition.substring(2, condition.length());
                        continue;
                    // A passed term before '|' accepts the whole line at once; a failed one lets
                    // the term after the '|' decide.
                    case '|':
                        if (conditionResult) {
                            return true;
                        }
                        condition = condition.substring(1, condition.length());
                        continue;
                    default:
                        System.out.println("chkCondition() error:" + condition);
                        continue;
                }
            }
            // Reaching '@' returns the result of the last term read.
            return conditionResult;
        }
        throw new NullPointerException("Script condition error!");
    }

    private static boolean pendingHeadIs(int key) {
        if (!pending.isEmpty() && ((int[]) pending.elementAt(0))[2] == key) {
            return true;
        }
        return false;
    }

    private static boolean pendingHeadIsNot(int key) {
        if (!pending.isEmpty() && ((int[]) pending.elementAt(0))[2] != key) {
            return true;
        }
        return false;
    }

    /**
     * Linear scan over blocks comparing the kind field.
     */
    private static boolean hasBlockKind(int kind) {
        for (int i = 0; i < blocks.size(); i++) {
            Enemy block = (Enemy) blocks.elementAt(i);
            if (block.kind == kind) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEqual(int first, int second) {
        if (first == second) {
            return true;
        }
        return false;
    }

    /**
     * Gives each script line of the first levelCount levels one counter.
     */
    private void initScriptSeen() {
        int total = 0;
        for (int i = 0; i < levelCount; i++) {
            total += scripts[i].length;
        }
        scriptSeen = new int[total];
    }

    // Runs the actions of the current script line up to '#'
    public final boolean runMission() {
        // Returns true only when no line is pending. Otherwise it returns false, both when the
        // line has finished and when it stops early to wait for a later call.
        if (scriptText == null) {
            return true;
        }
        missionDone = false;
        // Only one action runs per call unless the next action is joined with '&'. With
        // "F000591bW05S1c", the F runs and then the W, which has no '&', makes the call return
        // with "W05S1c..." kept for the next call. Most actions switch scenes, so that scene
        // resumes the line.
        int chained = 1;
        while (true) {
            char op;
            try {
                op = scriptText.charAt(0);
            } catch (Exception ex) {
                ex.printStackTrace();
                break;
            }
            if (op != '#') {
                if (op != '&' && chained == 0) {
                    return false;
                }
                chained = 0;
                if (op == '&') {
                    chained = 1;
                    consume(1);
                    continue;
                }
                switch (op) {
                    // Fourteen characters: behavior, column, row, facing, type, health and id.
                    // They are packed into the same row layout spawnSprites uses, with the column
                    // and row converted to pixels.
                    case 'A': {
                        short behavior = (short) parseHex(scriptText, 1, 2);
                        short x = (short) (parseHex(scriptText, 3, 4) * TileMap.tileWidth);
                        short y = (short) (parseHex(scriptText, 5, 6) * TileMap.tileHeight);
                        short facing = (short) parseHex(scriptText, 7, 7);
                        short type = (short) parseHex(scriptText, 8, 9);
                        short health = (short) parseHex(scriptText, 10, 11);
                        short id = (short) parseHex(scriptText, 12, 13);
                        addSprite(new short[] { type, x, y, facing, health, behavior, id });
                        if (type == 8 && stage == 20) {
                            scrollLimit = 216;
                            wideMode = true;
                        }
                        consume(14);
                        continue;
                    }
                    case 'B':
                        continue;
                    case 'C':
                        // dirMode 0 also queues a hit of type spawnIndex at the tile centre, and
                        // every 'C' then switches to scene 23.
                        dirMode = (byte) parseHex(scriptText, 1, 1);
                        spawnIndex = parseHex(scriptText, 2, 3);
                        spawnX = parseHex(scriptText, 4, 5) * TileMap.tileWidth + (TileMap.tileWidth >>> 1);
                        spawnY = parseHex(scriptText, 6, 7) * TileMap.tileHeight + (TileMap.tileHeight >>> 1);
                        if (dirMode == 0) {
                            addHit(spawnX, spawnY, (byte) spawnIndex, 1);
                        }
                        GameScreen.changeScene((byte) 23);
                        consume(8);
                        continue;
                    case 'D':
                        // Resets the dialog paging, puts the hero in the stage's standing pose,
                        // and stores the mode digit and the two-digit dialog index before scene
                        // 21.
                        GameScreen.dialogPage = 0;
                        GameScreen.dialogCharIndex = 0;
                        if (stage != 15 && stage != 16) {
                            hero.resetAnimation(8, 0);
                        } else {
                            hero.resetAnimation(82, 1);
                        }
                        GameScreen.dialogMode = (byte) parseHex(scriptText, 1, 1);
                        GameScreen.dialogIndex = (byte) parseHex(scriptText, 2, 3);
                        GameScreen.changeScene((byte) 21);
                        consume(4);
                        continue;
                    case 'F': {
                        // The target digit picks the object: 1 is the first block with a matching
                        // kind, 2 is the first sprite whose attackPower matches, and any other
                        // value is the hero.
                        int target = parseHex(scriptText, 1, 1);
                        int id = parseHex(scriptText, 2, 3);
                        int anim = parseHex(scriptText, 4, 5);
                        int frame = parseHex(scriptText, 6, 7);
                        if (target == 1) {
                            for (int i = 0; i < blocks.size(); i++) {
                                Enemy block = (Enemy) blocks.elementAt(i);
                                if (block.kind == id) {
                                    block.resetAnimation(anim, frame);
                                    break;
                                }
                            }
                        } else if (target == 2) {
                            if (!sprites.isEmpty()) {
                                for (int i = 0; i < sprites.size(); i++) {
                                    Monster sprite = (Monster) sprites.elementAt(i);
                                    if (sprite.attackPower == id) {
                                        sprite.resetAnimation(anim, frame);
                                        break;
                                    }
                                }
                            }
                        } else {
                            hero.resetAnimation(anim, frame);
                        }
                        consume(8);
                        continue;
                    }
                    case 'G':
                        // Digit 0 turns the hero active and any other digit turns it inactive; the
                        // 'P' action below uses the opposite sense.
                        hero.active = parseHex(scriptText, 1, 1) == 0;
                        consume(2);
                        continue;
                    case 'J':
                        // A 'J' action is skipped along with its two digits.
                        consume(3);
                        continue;
                    case 'L': {
                        int id = parseHex(scriptText, 1, 2);
                        // Removes every sprite whose attackPower equals the id; i-- re-reads the
                        // index the next sprite has moved into.
                        for (int i = 0; i < sprites.size(); i++) {
                            Monster sprite = (Monster) sprites.elementAt(i);
                            if (sprite.attackPower == id) {
                                sprites.removeElementAt(i--);
                            }
                        }
                        consume(3);
                        continue;
                    }
                    case 'M': {
                        int actor = parseHex(scriptText, 1, 2);
                        int column = parseHex(scriptText, 3, 4);
                        int row = parseHex(scriptText, 5, 6);
                        int direction = parseHex(scriptText, 7, 7);
                        int frame = parseHex(scriptText, 8, 9);
                        int anim = parseHex(scriptText, 10, 11);
                        // Direction 15 performs no move, but the action's 12 characters are still
                        // consumed.
                        if (direction != 15) {
                            int targetX;
                            // A column or row of "ff" (255) keeps the hero's current x or y. Other
                            // values aim 12 px into the tile, so column 3 with a 24 px tile gives
                            // x 84.
                            if (column == 255) {
                                targetX = hero.drawX;
                            } else {
                                targetX = column * TileMap.tileWidth + 12;
                            }
                            int targetY;
                            if (row == 255) {
                                targetY = hero.drawY;
                            } else {
                                targetY = row * TileMap.tileHeight + 12;
                            }
                            GameScreen.walkActor = (byte) actor;
                            // Actor 0 is the hero. Any other actor moves every sprite whose
                            // attackPower matches, and each match centres the camera and switches
                            // to scene 20.
                            if (actor == 0) {
                                hero.setWalkTarget(targetX, targetY);
                                hero.setFacing(direction);
                                hero.resetAnimation(anim, frame);
                                TileMap.centerCamera(hero.drawX, hero.drawY, hero.facingLeft);
                                GameScreen.changeScene((byte) 20);
                            } else {
                                for (int i = 0; i < sprites.size(); i++) {
                                    Monster sprite = (Monster) sprites.elementAt(i);
                                    if (sprite.attackPower == actor) {
                                        sprite.resetAnimation(anim, frame);
                                        sprite.setFacing(direction);
                                        TileMap.centerCamera(sprite.drawX, sprite.drawY, sprite.facingLeft);
                                        sprite.setWalkTarget(targetX, targetY);
                                        GameScreen.changeScene((byte) 20);
                                    }
                                }
                            }
                        }
                        consume(12);
                        continue;
                    }
                    case 'P': {
                        // Sets the hero's position straight to the tile corner and its facing; a
                        // flag of 1 makes the hero active and any other value inactive.
                        short x = (short) (parseHex(scriptText, 1, 2) * TileMap.tileWidth);
                        short y = (short) (parseHex(scriptText, 3, 4) * TileMap.tileHeight);
                        short direction = (short) parseHex(scriptText, 5, 5);
                        short flag = (short) parseHex(scriptText, 6, 6);
                        hero.setFacing(direction);
                        hero.setLocation(x, y);
                        if (flag == 1) {
                            hero.active = true;
                        } else {
                            hero.active = false;
                        }
                        consume(7);
                        continue;
                    }
                    case 'R': {
                        int level = parseHex(scriptText, 1, 2);
                        int x = parseHex(scriptText, 3, 4) * TileMap.tileWidth;
                        // The hero is placed one tile below the given row, so row 6 gives y = 7 *
                        // tileHeight, and placeHero then adds 10 to x.
                        int y = parseHex(scriptText, 5, 6) * TileMap.tileHeight + TileMap.tileHeight;
                        int facing = parseHex(scriptText, 7, 7);
                        // 'R' writes the level into nextStage, not stage; placeHero reads nextStage to
                        // pick the pose.
                        nextStage = (byte) level;
                        placeHero((short) x, (short) y, (byte) facing);
                        consume(8);
                        continue;
                    }
                    case 'S': {
                        // State 24 resets the inventory selection and, only in stages 7, 10, 6 and
                        // 17, pushes a stage-specific entry with keys 9, 10, 13 and 12 onto queue.
                        // State 26 wraps the first lore text at width 150. Every state then
                        // becomes the scene number.
                        int state = parseHex(scriptText, 1, 2);
                        if (state == 24) {
                            GameScreen.selectedInventoryIndex = 0;
                            if (stage == 7) {
                                pushEntry(0, 0, 9, queue);
                            } else if (stage == 10) {
                                pushEntry(20, 0, 10, queue);
                            } else if (stage == 6) {
                                pushEntry(-1, 0, 13, queue);
                            } else if (stage == 17) {
                                pushEntry(26, 0, 12, queue);
                            }
                        } else if (state == 26) {
                            GameScreen.riddleLines = SpriteTable.wrapText(GameScreen.loreText[0], AnimatedSprite.smallFont, 150);
                        }
                        GameScreen.changeScene((byte) state);
                        consume(3);
                        continue;
                    }
                    case 'T': {
                        // The digit after the row is read but not used. The block row has the same
                        // layout spawnBlocks uses.
                        short type = (short) parseHex(scriptText, 1, 2);
                        short x = (short) (parseHex(scriptText, 3, 4) * TileMap.tileWidth);
                        short y = (short) (parseHex(scriptText, 5, 6) * TileMap.tileHeight);
                        parseHex(scriptText, 7, 7);
                        short anim = (short) parseHex(scriptText, 8, 9);
                        short id = (short) parseHex(scriptText, 10, 11);
                        short active = (short) parseHex(scriptText, 12, 13);
                        addBlock(new short[] { type, x, y, anim, id, active });
                        consume(14);
                        continue;
                    }
                    case 'V':
                        // Puts the hero in standing pose 8 before scene 22, whichever stage is
                        // loaded.
                        shiftMode = parseHex(scriptText, 1, 1);
                        shiftX = parseHex(scriptText, 2, 3) * TileMap.tileWidth;
                        shiftY = parseHex(scriptText, 4, 5) * TileMap.tileHeight;
                        hero.resetAnimation(8, 0);
                        GameScreen.changeScene((byte) 22);
                        consume(6);
                        continue;
                    case 'W':
                        waitTime = parseHex(scriptText, 1, 2);
                        GameScreen.changeScene((byte) 27);
                        consume(3);
                        continue;
                    default:
                        System.out.println("rumMission() error!" + op);
                        continue;
                }
            }
            // The '#' ends the line. The run counter of the line is raised, which changes later
            // 'E' and 'F' tests, and the pending text is cleared.
            scriptSeen[lineIndex(currentLine)]++;
            scriptText = null;
            break;
        }
        if (scriptText == null) {
            missionDone = true;
        }
        conditionResult = false;
        return false;
    }

    // Index of a line of the current stage within all script lines
    private int lineIndex(int line) {
        int index = line;
        for (int level = 0; level <= stage - 1; level++) {
            if (scripts[level].length != 0) {
                index += scripts[level].length;
            }
        }
        return index;
    }

    // Reads the hex digits from..to (inclusive) of a script string as one number
    private static int parseHex(String text, int from, int to) {
        // Reads lowercase hex, with higher positions shifted by 4 bits per place. "1c" gives 1 <<
        // 4 plus 12, which is 28.
        int result = 0;
        for (int pos = from; pos < to + 1; pos++) {
            int digit = text.charAt(pos) - 48;
            // Characters '0' to '9' give 0 to 9 directly; 'a' to 'f' are above 16 after
            // subtracting 48 and are mapped to 10 to 15 instead.
            if (digit > 16) {
                digit = text.charAt(pos) - 97 + 10;
            }
            if (pos != to) {
                digit <<= 4 * (to - pos);
            }
            result += digit;
        }
        return result;
    }

    private void drawMarkers(int[][] boxes) {
        // markerTick is shared by all rows and grows once per paint. The ring size is markerTick / 2
        // * 6: tick 5 gives 12, drawn from x - 6. Tick 13 draws the full 36-pixel ring and starts
        // over.
        markerTick++;
        for (int i = 0; i < boxes.length; i++) {
            // Only markers of the current stage that are still shown are drawn; every such row in
            // one paint uses the same markerTick.
            if (stage == boxes[i][0] && boxes[i][3] == 1) {
                if (markerTick < 13) {
                    // Each ring is drawn in four calls whose angle argument goes up by 90 each
                    // time, starting at 22.
                    for (int part = 0; part < 4; part++) {
                        SpriteTable.addShapeIfVisible((byte) 2, boxes[i][1] - markerTick / 2 * 6 / 2, boxes[i][2] - markerTick / 2 * 6 / 2,
                                markerTick / 2 * 6, markerTick / 2 * 6, 22 + 90 * part, 45, false, 20, 52428, 34);
                    }
                } else {
                    for (int part = 0; part < 4; part++) {
                        SpriteTable.addShapeIfVisible((byte) 2, boxes[i][1] - 18, boxes[i][2] - 18, 36, 36, 22 + 90 * part, 45, false,
                                20, 52428, 34);
                    }
                    markerTick = 0;
                }
            }
        }
    }

    /**
     * textFrames rises by one per call and sets the box shape. Positions include the camera
     * offset, so they line up with the screen under the translation paint applies, and the box
     * spans cameraX + 44 to + 132.
     */
    public final void drawMessage(Graphics graphics, String text) {
        textFrames++;
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        // In the first four frames the box grows by 8 px a frame around the middle of the view; at
        // frame 3 it runs from mid - 12 to mid + 12, and no text is drawn yet.
        if (textFrames <= 4) {
            graphics.setColor(0);
            graphics.drawRect(TileMap.cameraX + 44, TileMap.cameraY + (TileMap.viewHeight >>> 1) - textFrames * 4, 88,
                    textFrames * 8);
            directGraphics.fillPolygon(
                    new int[] { TileMap.cameraX + 44, TileMap.cameraX + 132, TileMap.cameraX + 132, TileMap.cameraX + 44 },
                    0,
                    new int[] { TileMap.cameraY + (TileMap.viewHeight >>> 1) - textFrames * 4,
                            TileMap.cameraY + (TileMap.viewHeight >>> 1) - textFrames * 4,
                            TileMap.cameraY + (TileMap.viewHeight >>> 1) + textFrames * 4,
                            TileMap.cameraY + (TileMap.viewHeight >>> 1) + textFrames * 4 },
                    0, 4, 1342229708);
            return;
        }
        if (textFrames > 4 && textFrames <= 20) {
            // At frame 20 the counter and showMessage reset, yet the text is still drawn on that
            // frame.
            if (textFrames == 20) {
                textFrames = 0;
                showMessage = false;
            }
            graphics.setColor(0);
            graphics.drawRect(TileMap.cameraX + 44, TileMap.cameraY + (TileMap.viewHeight >> 1) - 16, 88, 32);
            directGraphics.fillPolygon(
                    new int[] { TileMap.cameraX + 44, TileMap.cameraX + 132, TileMap.cameraX + 132, TileMap.cameraX + 44 },
                    0,
                    new int[] { TileMap.cameraY + (TileMap.viewHeight >>> 1) - 16,
                            TileMap.cameraY + (TileMap.viewHeight >>> 1) - 16,
                            TileMap.cameraY + (TileMap.viewHeight >>> 1) + 16,
                            TileMap.cameraY + (TileMap.viewHeight >>> 1) + 16 },
                    0, 4, 1342229708);
            graphics.setFont(AnimatedSprite.smallFont);
            graphics.setColor(16777215);
            // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the text sits centred with its
            // bottom 8 px below the middle of the view.
            graphics.drawString(text, TileMap.cameraX + TileMap.viewWidth / 2,
                    TileMap.cameraY + (TileMap.viewHeight >> 1) + 8, 33);
        }
    }
}
