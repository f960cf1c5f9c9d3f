/*
 * Runs the player-controlled sprite. Key presses are queued by pushInput and turned into action
 * states by processInput, and endAction runs when a key is released. Each frame, updateState picks
 * the animation for the current state and calls move, which steps the sprite one pixel at a time
 * against the tile queries on GameLogic.view. Ladders, poles, bars, ledges, steps and empty floor
 * met on the way can switch the state. resetAnimation wraps the superclass switch so it can record
 * where a fall began and start or stop sounds. Combat goes through tryStartAttack and
 * checkEnemyCollision to start an attack or a shot, and checkHits applies stomps and hits to the
 * monsters in GameLogic.sprites.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;

/**
 * Fields used here without a declaration, such as drawX, drawY, state, facingLeft, touchPoints,
 * the box sizes, animIndex and health, are inherited from AnimatedSprite.
 */
public final class Player2 extends AnimatedSprite {

    /**
     * Static, so the Player2 constructed last sets it for every reader. processInput and checkHits
     * use it to add movers and blocks, to set timer and to read itemTaken.
     */
    public static GameLogic world;
    /**
     * Used only by checkHits, to roll for an item drop when the attack hits a normal enemy.
     */
    public Random random;

    /** Set by checkDoors while the hero is in a kind 0 or 1 door zone; up while idle then starts state 56 or 78. */
    public static boolean[] atDoor = { false, false };

    /** Set when up is pressed while idle; checked during movement in the idle state */
    public boolean upHeld = false;

    /** Set when the -2/56 key is pressed while idle; checked while moving down */
    public boolean downHeld = false;

    /** X position used for drawing */
    public short prevX;

    /** Y position used for drawing */
    public short prevY;

    /** Vertical step for the current frame */
    public short jumpOffset = 0;

    /** Horizontal movement speed for the current frame */
    public short moveX;

    /** Running speed counter -- increases while dashing */
    public byte speed = 8;

    /** Speed change step while running */
    public byte accelStep = 2;

    /** Slowdown step used while the dash ends */
    public byte brakeStep = 1;

    /** Infrared goggles worn (item 2 toggles them): the light cone and the laser beams in it show. Default off. */
    public static boolean gogglesOn = false;

    /** Button input queue -- holds up to two key presses */
    public static int[] inputBuffer = new int[2];

    /** Number of initialized entries in inputBuffer */
    public static byte inputCount;

    /** Calls since the last input was queued */
    public static byte inputTimer;

    /** Y position where the current fall started, used to detect long drops */
    public int fallStartY;

    public Player2(GameLogic owner) {
        // Each construction overwrites the static world. A damage of 10 is what checkHits takes
        // off a type 8 or 16 enemy on each attack hit.
        world = owner;
        animSet		= 0;
        random = new Random();
        damage = 10;
    }

    // ---- State reset ----

    /**
     * Reset the player to its initial state.
     *
     * @param spawnId selects the level-specific setup
     */
    public final void reset(int spawnId) {
        // health starts at 100, which is the same ceiling the regain action in processInput
        // applies.
        health = 100;
        maxHealth = 100;
        // Only spawnId 0 queues an entry in GameLogic.pending; other ids add nothing. The
        // pound-key branch of processInput reads the head of that list to choose an action.
        switch (spawnId) {
            case 0:
                GameLogic.pushEntry(20, 0, 1, GameLogic.pending);
                break;
        }
        // state is set directly rather than through resetAnimation, so no sound is started or
        // stopped and fallStartY keeps its old value.
        state = 8;
        facingLeft = false;
    }

    /** Sets the point that a scripted walk (scene 20) heads for. */
    public final void setWalkTarget(int x, int y) {
        // Both coordinates are narrowed to short, so values outside the short range wrap.
        walkTargetX = (short) x;
        walkTargetY = (short) y;
    }

    /** Set draw position directly. */
    public final void setLocation(short x, short y) {
        // Only drawX and drawY change. draw reads prevX and prevY, which catch up at the end of
        // the next updateState.
        this.drawX = x;
        this.drawY = y;
    }

    /**
     * Face left or right.
     *
     * @param dir {@code 0} = left, any other value = right
     */
    public final void setFacing(int dir) {
        // Any nonzero dir, negative values included, faces right.
        if (dir == 0) {
            facingLeft = true;
        } else {
            facingLeft = false;
        }
    }

    /**
     * Return to the idle state after landing from states 33, 34 or 75.
     */
    private void snapToIdle() {
        // move calls this when a downward step lands on solid ground. Only states 33, 34 and 75
        // are switched to idle here. Other states keep their state on landing; falling state 15,
        // for example, ends through advanceFrameTo.
        if (state == 33 || state == 34 || state == 75) {
            resetAnimation(8, 0);
        }
    }

    // ---- Movement ----

    /**
     * Move the player by (dx, dy) with tile collision checks.
     * Special tiles met on the way may switch the player's state.
     *
     * @param dx horizontal steps (the direction follows {@code facingLeft})
     * @param dy vertical delta (positive = down, negative = up)
     */
    private void move(int dx, int dy) {
        // The probe point sits 10 pixels ahead of the center touch point in the facing direction.
        // The ledge and step tests below read cx.
        int frontOffset = facingLeft ? -10 : 10;          // front collision probe distance from center
        int cx = drawX + touchPoints[1] + frontOffset;  // center X shifted toward facing direction

        // gapY is half a tile above drawY. The idle check tests this height in front of the sprite
        // to decide whether something blocks the way.
        int gapY = drawY - TileMap.tileHeight / 2;
        int footX = drawX + touchPoints[1];               /** X position of the center touch point */
        int rightFoot = drawX + touchPoints[2];           /** X position of the right touch point */
        int leftFoot = drawX + touchPoints[0];            /** X position of the left touch point */
        // footY, checkY and wallCheckY are three heights derived from boxTop and boxHeight. The
        // horizontal tests check both footY and wallCheckY, so a tile at only one of those heights
        // still blocks.
        int footY   = drawY + boxTop - 5;
        int checkY  = drawY + boxTop - boxHeight / 2;     /** Y position at the middle of the bounding box */
        int wallCheckY = drawY + boxTop - boxHeight;          /** Y position at the top of the bounding box */
        int headCheckY = drawY - boxHeight / 2 - 8;
                                // ---- Horizontal snap-to-edge ----
        if (state != 50 && state != 28 && state != 14 && state != 9 && state != 19 && state != 33 && state != 34) {
            // States 50, 28, 14, 9, 19, 33 and 34 skip this whole horizontal block, the snap and
            // the stepping loop alike, so any dx they pass is ignored. With dx 0 the snap runs
            // only when facing left; facing right with dx 0 leaves drawX as it is.
            if (dx == 0) {
                if (facingLeft) {
                    if (!GameLogic.view.isPassableAt(footX - 1, footY)) {
                        // The tile column times tileWidth, plus tileWidth, is the right edge of
                        // the blocking tile, and subtracting boxLeft and adding 1 sets the sprite
                        // against it. With a tileWidth of 24 and footX - 1 at 50, the tile spans
                        // 48 to 71, so drawX becomes 72 - boxLeft + 1.
                        drawX = (short) ((footX - 1) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth - boxLeft + 1);
                    } else if (!GameLogic.view.isPassableAt(footX - 1, wallCheckY)) {
                        drawX = (short) ((footX - 1) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth - boxLeft + 1);
                    }
                    // The mirrored test on the right touch point moves drawX to the blocking
                    // tile's left edge plus boxLeft - 2.
                    if (!GameLogic.view.isPassableAt(rightFoot + 1, footY)) {
                        drawX = (short) ((rightFoot + 1) / TileMap.tileWidth * TileMap.tileWidth + boxLeft - 2);
                    } else if (!GameLogic.view.isPassableAt(rightFoot + 1, wallCheckY)) {
                        drawX = (short) ((rightFoot + 1) / TileMap.tileWidth * TileMap.tileWidth + boxLeft - 2);
                    }
                }
            } else {
                // Here dx is nonzero, and the probes sit one pixel outside the center and right
                // touch points whichever way the sprite faces.
                if (!GameLogic.view.isPassableAt(footX + 1, footY)) {
                    drawX = (short) ((footX + 1) / TileMap.tileWidth * TileMap.tileWidth + boxLeft - 1);
                } else if (!GameLogic.view.isPassableAt(footX + 1, wallCheckY)) {
                    drawX = (short) ((footX + 1) / TileMap.tileWidth * TileMap.tileWidth + boxLeft - 1);
                }
                if (!GameLogic.view.isPassableAt(rightFoot - 1, footY)) {
                    drawX = (short) ((rightFoot - 1) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth - boxLeft + 2);
                } else if (!GameLogic.view.isPassableAt(rightFoot - 1, wallCheckY)) {
                    drawX = (short) ((rightFoot - 1) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth - boxLeft + 2);
                }
            }

            // ---- Step horizontally one pixel at a time ----
            for (int step = 0; step <= Math.abs(dx); step++) {
                // The loop runs Math.abs(dx) + 1 times, so a dx of 3 allows up to 4 one-pixel
                // shifts. footX, leftFoot and the probe heights were fixed before the loop, so
                // every pass tests the same tiles while drawX changes.
                if (dx != 0) {
                    if (facingLeft) {
                        // Moving left 1 pixel
                        if (!GameLogic.view.isPassableAt(footX - 1, footY)) {
                            // A blocked tile sets drawX against the tile instead of stepping.
                            // Later passes assign the same value, so the sprite stays put.
                            drawX = (short) ((footX - 1) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth - boxLeft);
                        } else if (!GameLogic.view.isPassableAt(footX - 1, wallCheckY)) {
                            drawX = (short) ((footX - 1) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth - boxLeft);
                        } else if (state != 60 && state != 59 || GameLogic.view.isBarAt(leftFoot - 1, wallCheckY)) {
                            // && binds tighter than ||. Outside states 59 and 60 the step always
                            // happens. In 59 or 60 it happens only when a bar tile lies one pixel
                            // past the left touch point; otherwise state 61 with sequence 9
                            // starts, and its update falls through advanceFrameTo.
                            drawX--;
                        } else {
                            resetAnimation(61, 9);
                        }
                    } else if (!GameLogic.view.isPassableAt(footX + 1, footY)) {
                        // Moving right 1 pixel
                        drawX = (short) ((footX + 1) / TileMap.tileWidth * TileMap.tileWidth + boxLeft);
                    } else if (!GameLogic.view.isPassableAt(footX + 1, wallCheckY) && state != 48 && state != 49) {
                        // In states 48 and 49 only the foot-height test can block a rightward
                        // step.
                        drawX = (short) ((footX + 1) / TileMap.tileWidth * TileMap.tileWidth + boxLeft);
                    } else if (state != 60 && state != 59 || GameLogic.view.isBarAt(leftFoot + 1, wallCheckY)) {
                        drawX++;
                    } else {
                        resetAnimation(61, 9);
                    }
                }
            }
        }
        // ---- Vertical movement (with platform logic) ----
        for (int step = 0; step <= Math.abs(dy); step++) {
            if (dy > 0) {
                // Moving down
                if (!GameLogic.scriptDone) {
                    // Downward steps happen only while GameLogic.scriptDone is false. When it is
                    // true, a positive dy moves nothing and the landing and falling tests are
                    // skipped.
                    if (GameLogic.view.isLadderAt(leftFoot, drawY + 1)) {
                        // Over a ladder tile, a sprite outside 62, 33 and 34 grabs the ladder only
                        // when down is held or it is falling in 15. It is centered at its column
                        // start + 12 and dropped 32 pixels at once. A sprite already in 62, 33 or
                        // 34 moves one pixel per pass.
                        if (state != 62 && state != 33 && state != 34) {
                            if (downHeld || state == 15) {
                                resetAnimation(62, 17);
                                drawX = (short) (leftFoot / TileMap.tileWidth * TileMap.tileWidth + 12);
                                drawY += 32;
                            }
                        } else {
                            drawY++;
                        }
                    } else if (GameLogic.view.isPoleAt(leftFoot, drawY + 1)) {
                        // Poles work the same way with states 77, 75 and 74, except that only
                        // downHeld starts the grab and the drop is 12 pixels.
                        if (state != 77 && state != 75 && state != 74) {
                            if (downHeld) {
                                resetAnimation(77, 16);
                                drawX = (short) (leftFoot / TileMap.tileWidth * TileMap.tileWidth + 12);
                                drawY += 12;
                            }
                        } else {
                            drawY++;
                        }
                    } else if (downHeld) {
                        // With down held and no ladder or pole below, state 43 with sequence 10
                        // starts. Its update pins animIndex to 0.
                        resetAnimation(43, 10);
                    } else if (state != 52 && state != 15 || state == 50 || !GameLogic.view.isLedgeAt(cx, checkY - 1)) {
                        // The ledge branch below is taken only when the state is 52 or 15, is not
                        // 50, and a ledge tile lies in front at mid-box height. Every other case
                        // falls or lands here.
                        if (GameLogic.view.isFloorlessAt(leftFoot, drawY + 1)) {
                            // Nothing below: free-fall
                            if (state != 52 && state != 3 && state != 2 && state != 15 && state != 61 && !defeated) {
                                // The listed states keep their own animation while dropping, and a
                                // defeated sprite is never switched to 15.
                                resetAnimation(15, 21);
                            }
                            drawY++;
                        } else {
                            // Landed on solid ground
                            drawY = (short) ((drawY + 1) / TileMap.tileHeight * TileMap.tileHeight);
                            // The line above floors drawY + 1 to a multiple of tileHeight. With
                            // tileHeight 24, drawY 47 becomes 48 and drawY 30 becomes 24.
                            snapToIdle();
                        }
                    } else {
                        // On a ledge grab, drawY becomes the ledge tile's top plus 48. drawX
                        // becomes that tile's right edge when facing left or its left edge
                        // otherwise, so the hang pose lines up with the tile.
                        resetAnimation(50, 7);
                        if (GameLogic.view.isLedgeAt(cx, checkY - 1)) {
                            drawY = (short) ((checkY - 1) / TileMap.tileHeight * TileMap.tileHeight + 48);
                        }
                        if (facingLeft) {
                            drawX = (short) (cx / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth);
                        } else {
                            drawX = (short) (cx / TileMap.tileWidth * TileMap.tileWidth);
                        }
                    }
                }
            } else if (dy < 0) {
                // Moving up
                if (!GameLogic.view.hasHeadroomAt(leftFoot, wallCheckY - 1) && !GameLogic.view.hasHeadroomAt(footX, wallCheckY - 1)) {
                    // When the tiles above have no headroom at both the left touch point and the
                    // center, the upward move turns into a fall (15) and the other upward tests
                    // are skipped.
                    resetAnimation(15, 21);
                } else {
                    // The break leaves the vertical loop at once, so after a ledge grab the
                    // remaining upward steps and the idle check for this pass are skipped.
                    if (state != 50 && (GameLogic.view.isLedgeAt(cx, wallCheckY - 1) || GameLogic.view.isLedgeAt(cx, headCheckY - 1))) {
                        resetAnimation(50, 6);
                        if (GameLogic.view.isLedgeAt(cx, wallCheckY - 1)) {
                            drawY = (short) ((wallCheckY - 1) / TileMap.tileHeight * TileMap.tileHeight + 48);
                        } else if (GameLogic.view.isLedgeAt(cx, headCheckY - 1)) {
                            drawY = (short) ((headCheckY - 1) / TileMap.tileHeight * TileMap.tileHeight + 48);
                        }
                        if (facingLeft) {
                            drawX = (short) (cx / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth);
                            break;
                        }
                        drawX = (short) (cx / TileMap.tileWidth * TileMap.tileWidth);
                        break;
                    }
                    // The upward tests run in priority order: bar, pole, top of the pole while
                    // climbing (74), ladder, top of the ladder while climbing (33), and only then
                    // a plain one-pixel rise.
                    if (GameLogic.view.isBarAt(footX, wallCheckY - 1)) {
                        resetAnimation(59, 6);
                        // Hanging from a bar puts drawY one tile below the bar tile's top, plus
                        // 44.
                        drawY = (short) ((wallCheckY - 1) / TileMap.tileHeight * TileMap.tileHeight + TileMap.tileHeight + 44);
                    } else if (GameLogic.view.isPoleAt(leftFoot, wallCheckY - 1)) {
                        if (state != 74 && state != 75) {
                            // Reaching a pole from below centers x at the column start + 12, as
                            // with ladders. In 74 or 75 the sprite rises one pixel per pass
                            // instead.
                            resetAnimation(76, 15);
                            drawX = (short) (leftFoot / TileMap.tileWidth * TileMap.tileWidth + 12);
                        } else {
                            drawY--;
                        }
                    } else if (GameLogic.view.isFloorAt(leftFoot, footY + 24 - 1) && state == 74) {
                        // While climbing a pole (74), a floor tile 23 pixels below footY ends the
                        // climb. drawY goes to that tile's top plus 2 and idle starts.
                        drawY = (short) ((footY + 24 - 1) / TileMap.tileHeight * TileMap.tileHeight + 2);
                        resetAnimation(8, 0);
                    } else if (GameLogic.view.isLadderAt(leftFoot, wallCheckY - 1)) {
                        if (state != 33 && state != 34 && state != 52) {
                            resetAnimation(62, 16);
                            drawX = (short) (leftFoot / TileMap.tileWidth * TileMap.tileWidth + 12);
                        } else {
                            drawY--;
                        }
                    } else if (GameLogic.view.isFloorAt(leftFoot, footY - 1) && state == 33) {
                        // Meeting floor just above the feet while climbing a ladder (33) starts
                        // state 63. Its update lifts the sprite by a tile at animIndex 7.
                        resetAnimation(63, 18);
                    } else {
                        drawY--;
                    }
                }
            }

            // ==== Idle-on-platform check ====
            // In the idle state (8) with upHeld set, the tiles in front
            // decide the next state
            if (state == 8 && upHeld) {
                // upHeld is set only from idle, so this block decides what pressing up does. If a
                // tile half a tile up in front blocks, the sprite grabs a ledge when one lies a
                // tile higher, steps up (48) when isStepAt holds at foot height, and otherwise
                // does nothing.
                if (!GameLogic.view.isPassableAt(cx, gapY)) {
                    if (GameLogic.view.isLedgeAt(cx, footY - TileMap.tileHeight)) {
                        resetAnimation(50, 7);
                        drawY = (short) ((footY - TileMap.tileHeight) / TileMap.tileHeight * TileMap.tileHeight + 48);
                        if (facingLeft) {
                            drawX = (short) (cx / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth);
                        } else {
                            drawX = (short) (cx / TileMap.tileWidth * TileMap.tileWidth);
                        }
                    } else if (GameLogic.view.isStepAt(cx, footY)) {
                        if (facingLeft) {
                            drawX = (short) (cx / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth);
                        } else {
                            drawX = (short) (cx / TileMap.tileWidth * TileMap.tileWidth);
                        }
                        resetAnimation(48, 19);
                    }
                } else if (GameLogic.view.isLadderAt(leftFoot, wallCheckY)) {
                    // When the way in front is open, a ladder at the top of the box starts a climb
                    // (62). Anything else starts state 2, a jump in place.
                    if (state != 33 && state != 34) {
                        resetAnimation(62, 16);
                        drawX = (short) (leftFoot / TileMap.tileWidth * TileMap.tileWidth + 12);
                    }
                } else {
                    // Any switch made here leaves state 8, so later passes of the vertical loop
                    // and the repeat check after it take no further action.
                    resetAnimation(2, 5);
                }
            }
        }

        // Same check once more after the vertical steps
        if (state == 8 && upHeld) {
            if (!GameLogic.view.isPassableAt(cx, gapY)) {
                if (GameLogic.view.isLedgeAt(cx, footY - TileMap.tileHeight)) {
                    resetAnimation(50, 7);
                    drawY = (short) ((footY - TileMap.tileHeight) / TileMap.tileHeight * TileMap.tileHeight + 48);
                    if (facingLeft) {
                        drawX = (short) (cx / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth);
                    } else {
                        drawX = (short) (cx / TileMap.tileWidth * TileMap.tileWidth);
                    }
                } else if (GameLogic.view.isStepAt(cx, footY)) {
                    if (facingLeft) {
                        drawX = (short) (cx / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth);
                    } else {
                        drawX = (short) (cx / TileMap.tileWidth * TileMap.tileWidth);
                    }
                    resetAnimation(48, 19);
                }
            } else if (GameLogic.view.isLadderAt(leftFoot, wallCheckY)) {
                if (state != 33 && state != 34) {
                    resetAnimation(62, 16);
                    drawX = (short) (leftFoot / TileMap.tileWidth * TileMap.tileWidth + 12);
                }
            } else {
                resetAnimation(2, 5);
            }
        }

        // Clamp to the visible area when scriptDone is 7
        if (GameScreen.sceneId == 7) {
            // In scene 7, drawX is kept between Math.abs(boxLeft) and cameraX + viewWidth -
            // boxWidth, so the sprite cannot leave the visible strip.
            drawX =(short) Math.max(Math.abs(boxLeft), drawX);
            if (drawX >= TileMap.cameraX + TileMap.viewWidth - boxWidth) {
                drawX = (short) (TileMap.cameraX + TileMap.viewWidth - boxWidth);
            }
        }
        // Keep the player within the scroll limit
        if (GameLogic.wideMode) {
            // In wideMode the sprite is held in a window from scrollLimit - 168 + |boxLeft| to
            // scrollLimit + 96 - boxWidth. Each bound is enforced only while the sprite faces
            // toward it. With scrollLimit 400 and boxLeft -10, the left bound is 242.
            if (drawX <= GameLogic.scrollLimit - 168 + Math.abs(boxLeft) && facingLeft) {
                drawX = (short) (GameLogic.scrollLimit - 168 + Math.abs(boxLeft));
                return;
            }
            if (drawX >= GameLogic.scrollLimit + 96 - boxWidth && !facingLeft) {
                drawX = (short) (GameLogic.scrollLimit + 96 - boxWidth);
            }
        }
    }

    // ---- State update ----

    /**
     * Process one game-frame for the player sprite.
     * Dispatches per-state movement logic, spawns projectiles
     * and advances animation frames.
     */
    public final void updateState() {
        // updateBounds runs before any move call in this update.
        updateBounds();
        // ---- Internal state machine update ----
        jumpOffset = 8;
        // Each case picks an animation sequence, may move, advances the frame and copies drawX and
        // drawY into prevX and prevY, which draw uses. A state with no case here leaves prevX and
        // prevY unchanged. jumpOffset defaults to 8, but only states 2, 3 and 52 pass it to move,
        // and each of them sets it by frame first.
        switch (state) {
            case 0:
            case 1:
                // Walking passes 3 across, which move's extra pass turns into up to 4 pixels per
                // update, and dy 5 as gravity.
                if (this.facingLeft) {
                    move(-3, 5);
                } else {
                    move(3, 5);
                }
                this.animSequence = 1;
                this.advanceFrame(-1, -1);
                prevX = drawX; prevY = drawY;
                break;
            case 2:
                this.animSequence = 2;
                // The frame table 0, 0, -8, 0 lifts the sprite only on frame 2, where move's pass
                // count makes -8 up to 9 pixels. advanceFrame is handed state 3 and sequence 3 as
                // the follow-up.
                switch(this.currentFrame) {
                    case 0:
                    case 1:
                        this.jumpOffset = 0;
                        break;
                    case 2:
                        this.jumpOffset = -8;
                        break;
                    case 3:
                        this.jumpOffset = 0;
                        break;
                }
                if (this.facingLeft) {
                    move(0, this.jumpOffset);
                } else {
                    move(0, this.jumpOffset);
                }
                this.advanceFrame(3, 3);
                prevX = drawX; prevY = drawY;
                break;
            case 3:
                this.animSequence = 3;
                // The frame table moves the sprite down 8 only on frame 1. advanceFrameTo(1) also
                // moves the sprite down by its own amount and handles landing, so this state moves
                // twice per update.
                switch(this.currentFrame)
                {
                    case 0:
                        this.jumpOffset = 0;
                        break;
                    case 1:
                        this.jumpOffset = 8;
                        break;
                    case 2:
                        this.jumpOffset = 0;
                        break;
                    case 3:
                        this.jumpOffset = 0;
                        break;
                }
                this.advanceFrame(-1, -1);
                this.advanceFrameTo((byte) 1);
                if (this.facingLeft) {
                    move(0, this.jumpOffset);
                } else {
                    move(0, this.jumpOffset);
                }
                prevX = drawX; prevY = drawY;
                break;
            case 7:
                this.animSequence = 31;
                // States 7, 64, 73 and 86 all hand state 36 to advanceFrame. draw skips state 36,
                // so these sequences end with the sprite hidden. advanceFrameTo starts 73 after a
                // drop of 120 pixels or more.
                this.advanceFrame(36, -1);
                prevX = drawX; prevY = drawY;
                break;
            case 8:  // idle
                this.animSequence = 0;
                // Idle applies a 4-pixel downward move each update. That move lands the sprite or
                // starts a fall, and it lets move turn upHeld or downHeld into a new state.
                move(0, 4);
                this.advanceFrame(-1, -1);
                prevX = drawX;prevY = drawY;
                break;
            case 9:
                // checkEnemyCollision starts this melee attack, and checkHits applies its hits
                // while the state lasts. Entering it plays sound 0, and it returns to idle with
                // sequence 0.
                this.animSequence = 26;
                move(0, 5);
                prevX = drawX; prevY = drawY;
                this.advanceFrame(8, 0);
                break;
            case 14:
                // Spawns a projectile on animation index 2
                this.animSequence = 22;
                // Shots come from state 28, which tryStartAttack starts. The mover is added on the
                // update where animIndex equals 2.
                move(0, 5);
                if(this.animIndex == 2)
                {
                    // The mover gets four zeros, drawX, a point 30 pixels above drawY, a
                    // horizontal value of -15 or 15 by facing, and 4.
                    extraData = new short[] {
                        0, 0, 0, 0, 
                        this.drawX, 
                        (short)(this.drawY - 30), 
                        this.facingLeft? (short)-15: (short)15,
                       4
                    };
                    world.addMover(extraData);
                    // flags[0] is decremented once per projectile. When it reaches 0,
                    // GameScreen.slideOffset is zeroed, and tryStartAttack then no longer enters
                    // state 28.
                    if(--GameLogic.flags[0] == 0){
                        GameLogic.flags[0] = 0;
                        GameScreen.slideOffset = 0;
                    }
                   
                }
                prevX = drawX; prevY = drawY;
                this.advanceFrame(8, 0);
                break;
            case 15:
                // advanceFrameTo(2) caps the animation at index 2 while no touch point has floor
                // under it and pulls the sprite down 18 per update, which is 19 one-pixel passes.
                // On landing it picks idle, 17 or 73 by the distance fallen.
                this.animSequence = 21;
                this.advanceFrameTo((byte) 2);
                prevX = drawX; prevY = drawY;
                break;
            case 17:
                // Only a medium drop in advanceFrameTo starts this state, and that drop has
                // already cost 40 health. It plays sequence 29 and then returns to idle.
                this.animSequence = 29;
                this.advanceFrame(8, 0);
                move(0, 5);
                prevX = drawX; prevY = drawY;
                break;
            case 28:
                // The frame stays at 0 while animTick counts. On the update where animTick reaches
                // 3, state 14 starts with sequence 22, and that state fires the shot.
                this.animSequence = 22;
                move(0, 5);
                this.currentFrame = 0;
                prevX = drawX; prevY = drawY;
                this.animTick++;
                if(this.animTick == 3) {
                    this.resetAnimation(14, 22);
                }
                break;
            case 33:
                // Ladder climbing moves 3 up (33) or 3 down (34) per update, up to 4 pixels with
                // move's extra pass. endAction returns both to 62.
                this.animSequence = 17;
                move(0, -3);
                this.advanceFrame(-1, -1);
                prevX = drawX; prevY = drawY;
                break;
            case 34:
                this.animSequence = 17;
                move(0, 3);
                this.advanceFrame(-1, -1);
                prevX = drawX; prevY = drawY;
                break;
            case 36: // not drawn
                prevX = drawX; prevY = drawY;
                break;
            case 43:
                // States 43 and 72 reset animIndex to 0 before advanceFrame, so the pose stays at
                // the start of sequence 10. Pound-key actions start 71 from these states.
                this.animSequence = 10;
                this.animIndex = 0;
                move(0, 5);
                prevX = drawX; prevY = drawY;
                this.advanceFrame(-1, -1);
                break;
            case 44:
                if (this.facingLeft) {
                    // A dx of 1 gives two one-pixel passes, so this state moves 2 pixels per
                    // update. endAction returns it to 43.
                    move(-1, 5);
                } else {
                    move(1, 5);
                }
                this.animSequence = 10;
                this.advanceFrame(-1, -1);
                prevX = drawX; prevY = drawY;
                break;
            case 48:
                this.animSequence = 19;
                // prevX and prevY are copied before the shift at animIndex 4, so the 9-across,
                // 24-up jump shows on screen one update later. No tile test is made for the shift.
                prevX = drawX; prevY = drawY;
                if(this.animIndex == 4)
                {
                    if (this.facingLeft) {
                        this.drawX = (short)(this.drawX - 9);
                        this.drawY = (short)(this.drawY - 24);
                    } else {
                        this.drawX = (short)(this.drawX + 9);
                        this.drawY = (short)(this.drawY - 24);
                    }
                    
                }
                this.advanceFrame(8, 0);
                break;
            case 49:
                // Pressing up while hanging from a ledge (50) starts this state. It rises 48
                // pixels instead of 24.
                this.animSequence = 20;
                prevX = drawX; prevY = drawY;
                if(this.animIndex == 4)
                {
                    if (this.facingLeft) {
                        this.drawX = (short)(this.drawX - 9);
                        this.drawY = (short)(this.drawY - 48);
                    } else {
                        this.drawX = (short)(this.drawX + 9);
                        this.drawY = (short)(this.drawY - 48);
                    }
                    
                }
                this.advanceFrame(8, 0);
                break;
            case 50:
                this.animSequence = 7;
                if (this.facingLeft) {
                    // move(0, 0) skips the horizontal block for state 50 and makes one vertical
                    // pass with no step, so only the scene-7 and wideMode clamps can shift the
                    // sprite.
                    move(0, 0);
                } else {
                    move(0, 0);
                }
                this.advanceFrameNoLoop();
                prevX = drawX; prevY = drawY;
                break;
            case 52:
                this.animSequence = 5;
                // Frames 2 and 3 each carry 11 across, up to 12 pixels with move's extra pass,
                // rising 7 and then dropping 7. Frames 0, 1 and 4 stand still.
                switch(this.currentFrame)
                {
                    case 0:
                    case 1:
                        this.moveX = 0;
                        this.jumpOffset = 0;
                        break;
                    case 2:
                        this.moveX = 11;
                        this.jumpOffset = -7;
                        break;
                    case 3:
                        this.moveX = 11;
                        this.jumpOffset = 7;
                        break;
                    case 4:
                        this.moveX = 0;
                        this.jumpOffset = 0;
                        break;
                };
                this.advanceFrame(-1, -1);
                move(moveX, this.jumpOffset);
                // After frame 2, floor under all three touch points at drawY ends the jump in
                // idle. On frame 4, floor under none of them starts a fall.
                if(this.currentFrame > 2 && GameLogic.view.isFloorAt(drawX + touchPoints[0], drawY) &&
                        GameLogic.view.isFloorAt(drawX + touchPoints[1], drawY) && 
                        GameLogic.view.isFloorAt(drawX + touchPoints[2], drawY))
                {
                    resetAnimation(8, 0);
                }else if(this.currentFrame == 4 && !GameLogic.view.isFloorAt(drawX + touchPoints[0], drawY) &&
                        !GameLogic.view.isFloorAt(drawX + touchPoints[1], drawY) && 
                        !GameLogic.view.isFloorAt(drawX + touchPoints[2], drawY))
                {
                    resetAnimation(15, 21);
                }
                prevX = drawX; prevY = drawY;
                break;
            case 56:
                this.animSequence = 11;
                // animIndex 0 to 3 each lift 6 pixels, 24 in all, and drawX is re-centered at the
                // column start + 12 every update. Then state 57 follows with sequence 12. Down in
                // 57 starts 58, which lowers by the same 24 and returns to idle.
                switch (this.animIndex)
                {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        this.drawY = (short)(this.drawY - 6);
                        break;
                }
                this.drawX = (short) (drawX / TileMap.tileWidth * TileMap.tileWidth + 12);
                this.advanceFrame(57, 12);
                prevX = drawX; prevY = drawY;
                
                break;
            case 57:
                this.animSequence = 12;
                this.advanceFrame(-1, -1);
                this.drawX = (short) (drawX / TileMap.tileWidth * TileMap.tileWidth + 12);
                prevX = drawX; prevY = drawY;
                break;
            case 58:
                this.animSequence = 11;
                switch (this.animIndex)
                {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        this.drawY = (short)(this.drawY + 6);
                        break;
                }
                this.drawX = (short) (drawX / TileMap.tileWidth * TileMap.tileWidth + 12);
                this.advanceFrame(8, 0);
                prevX = drawX; prevY = drawY;
                break;
            case 59:
                // animIndex is pinned to 4 after each advanceFrame, and move(0, 0) makes no step.
                this.animSequence = 6;
                if (this.facingLeft) {
                    move(0, 0);
                } else {
                    move(0, 0);
                }
                prevX = drawX; prevY = drawY;
                this.advanceFrame(-1, -1);
                this.animIndex = 4;
                break;
            case 60:
                this.animSequence = 8;
                // A bar traverse moves up to 4 pixels per update. In move, each pixel needs a bar
                // tile ahead, or the sprite drops into 61.
                if (this.facingLeft) {
                    move(-3, 0);
                } else {
                    move(3, 0);
                }
                prevX = drawX; prevY = drawY;
                this.advanceFrame(-1, -1);
                break;
            case 61:
                this.animSequence = 9;
                // Entering 61 records fallStartY, so advanceFrameTo measures the drop from the
                // bar.
                this.advanceFrameTo((byte) 2);
                prevX = drawX; prevY = drawY;
                break;
            case 62:
                this.animSequence = 17;
                // A ladder rest holds frame 0 with no movement. Up starts 33, down starts 34 and
                // the jump keys start 52.
                this.currentFrame = 0;
                prevX = drawX; prevY = drawY;
                break;
            case 63:
                this.animSequence = 18;
                // At animIndex 7, drawY goes to its tile top and then one tile higher. With
                // tileHeight 24, drawY 100 becomes 96 - 24 = 72.
                if (this.animIndex == 7) {
                    this.drawY = (short) (this.drawY / TileMap.tileHeight * TileMap.tileHeight - TileMap.tileHeight);
                }
                this.advanceFrame(8, 0);
                prevX = drawX; prevY = drawY;
                break;
            case 64:
                this.animSequence = 33;
                this.advanceFrame(36, -1);
                prevX = drawX; prevY = drawY;
                break;
            case 65: // dash left
            case 66: // dash right
                if (this.facingLeft) {
                    // A dash moves up to 7 pixels per update with gravity. processInput starts it
                    // on a double press, and sound 3 plays from its start.
                    move(-6, 5); 
                } else {
                    move(6, 5);
                }
                this.animSequence = 4;
                this.advanceFrame(-1, -1);
                prevX = drawX; prevY = drawY;
                break;
            case 71:
                // State 71 plays sequence 28 and then returns to 43 with sequence 10.
                this.animSequence = 28;
                this.advanceFrame(43, 10);
                prevX = drawX; prevY = drawY;
                break;
            case 72:
                this.animSequence = 10;
                this.animIndex = 0;
                this.advanceFrame(-1, -1);
                prevX = drawX; prevY = drawY;
                break;
            case 73:
                this.animSequence = 32;
                this.advanceFrame(36, -1);
                prevX = drawX; prevY = drawY;
                break;
            case 74:
                // Pole climbing moves 3 up (74) or 3 down (75) per update. The rest states 76 and
                // 77 hold animIndex at 0.
                this.animSequence = 15;
                move(0, -3);
                this.advanceFrame(-1, -1);
                prevX = drawX; prevY = drawY;
                break;
            case 75:
                this.animSequence = 16;
                move(0, 3);
                this.advanceFrame(-1, -1);
                prevX = drawX; prevY = drawY;
                break;
            case 76:
                this.animSequence = 15;
                this.animIndex = 0;
                this.advanceFrame(-1, -1);
                prevX = drawX; prevY = drawY;
                break;
            case 77:
                this.animSequence = 16;
                this.animIndex = 0;
                this.advanceFrame(-1, -1);
                prevX = drawX; prevY = drawY;
                break;
            case 78:
                this.animSequence = 13;
                // Only animIndex 0 and 1 lift 5 pixels, 10 in all, and indices 2 to 4 add nothing
                // before state 79. Down in 79 starts 80, which lowers by the same 10 and returns
                // to idle.
                switch (this.animIndex)
                {
                    case 0:
                    case 1:
                        this.drawY = (short)(this.drawY - 5);
                        break;
                    case 2:
                    case 3:
                    case 4:
                        this.drawY = (short)(this.drawY - 0);
                        break;
                };
                this.advanceFrame(79, 14);
                prevX = drawX; prevY = drawY;
                break;
            case 79:
                this.animSequence = 14;
                this.advanceFrame(-1, -1);
                this.drawX = (short) (drawX / TileMap.tileWidth * TileMap.tileWidth + 12);
                prevX = drawX; prevY = drawY;
                break;
            case 80:
                this.animSequence = 0;
                switch (this.animIndex)
                {
                    case 0:
                    case 1:
                        this.drawY = (short)(this.drawY + 5);
                        break;
                };
                this.advanceFrame(8, 0);
                prevX = drawX; prevY = drawY;
                break;
            case 81:
                this.animSequence = 0;
                this.advanceFrame(-1, -1);
                prevX = drawX; prevY = drawY;
                break;
            case 82:
                // States 82 to 88 change drawX directly by speed with no tile test. speed stays at
                // 0 or above in these states, so drawX only grows. Above 8, speed drops by
                // accelStep before it is added: from 20 with accelStep 2 it goes 18, 16, 14, 12,
                // 10, 8, then stays 8.
                this.animSequence = 1;
                this.advanceFrame(-1, -1);
                if (speed > 8) {
                    this.speed-=this.accelStep;
                    this.drawX = (short)(drawX + speed);
                } else {
                    this.speed = 8;
                    this.drawX = (short)(drawX + speed);
                }
                prevX = drawX; prevY = drawY;
                break;
            case 83:
                this.animTick++;
                this.animSequence = 2;
                this.advanceFrame(-1, -1);
                // Each increment is accelStep times animTick. If animTick reads 1, 2, 3 from a
                // speed of 8 with accelStep 2, speed goes 10, 14, 20. Once speed is 20 or more, it
                // is set to 20 and animTick is cleared.
                if (this.speed < 20) {
                    this.speed+=this.accelStep * this.animTick;
                    this.drawX = (short)(drawX + speed);
                } else {
                    this.speed = 20;//max running speed
                    this.drawX = (short)(drawX + speed);
                    this.animTick = 0;
                }
                prevX = drawX; prevY = drawY;
                break;
            case 84:
                this.animSequence = 3;
                this.animTick++;
                this.advanceFrame(-1, -1);
                // The decrease grows with animTick. From 20 with brakeStep 1, speed goes 19, 17, 14,
                // 10, 5, 0, never below 0. The next update then resets to state 82.
                if (this.speed > 0) {
                    this.speed = (byte) Math.max(0, this.speed - this.brakeStep * this.animTick);
                    this.drawX = (short)(drawX + speed);
                } else {
                    this.animTick = 0;
                    this.resetAnimation(82, 0);
                }
                prevX = drawX; prevY = drawY;
                break;
            case 86:
                this.animSequence = 5;
                this.advanceFrame(36, -1);
                prevX = drawX; prevY = drawY;
                break;
            case 87:
                // States 87 and 88 move by speed across and 6 up or down per update. Releasing the
                // key returns them to 82.
                this.animSequence = 2;
                this.animTick++;
                
                this.advanceFrame(-1, -1);
                this.drawX = (short)(drawX + speed);
                this.drawY = (short)(drawY - 6);
                prevX = drawX; prevY = drawY;
                break;
            case 88:
                this.animSequence = 2;
                this.animTick++;
                
                this.advanceFrame(-1, -1);
                this.drawX = (short)(drawX + speed);
                this.drawY = (short)(drawY + 6);
                prevX = drawX; prevY = drawY;
                break;
             case 89:
                // This state plays sequence 27 and returns to idle.
                this.animSequence = 27;
                this.advanceFrame(8, 0);
                prevX = drawX; prevY = drawY;
                break;
        }
        // Clamp the vertical position in stages 15 and 16
        if (GameLogic.stage == 15 || GameLogic.stage == 16){
            // In stages 15 and 16, drawY - boxHeight stays above 120 and drawY stays at most 192.
            // With boxHeight 40, the lowest allowed drawY is 160. prevX and prevY are copied again
            // so draw uses the clamped position.
            if (this.drawY - this.boxHeight <= 120) {
                this.drawY = (short) (120 + this.boxHeight);
            } else if (this.drawY >= 192) {
                this.drawY = 192;
            }
            prevX = drawX;
            prevY = drawY;
        }
    }

    /**
     * Empties both slots and resets the count and the timer. processInput calls it after a dash
     * starts and when the timer runs out.
     */
    private static void clearInputBuffer() {
        inputBuffer[0] = 0;
        inputBuffer[1] = 0;
        inputTimer = 0;
        inputCount = 0;
    }

    /**
     * Process the queued key presses.
     * Two equal direction keys in the queue start a dash (65/66);
     * a single fresh key is handled according to the current state.
     */
    public final void processInput() {
        // Drop queued keys after three calls without new input
        if (++inputTimer > 3) {
            // pushInput sets inputTimer to 0, so a press followed by three calls with no new press
            // is cleared on the fourth call.
            clearInputBuffer();
        }

        // ---- Two keys queued ----
        if (inputBuffer[1] != 0) {
            // A full queue is handled only here, and the method returns after the switch, so
            // single-key handling waits until the queue clears. A dash needs both entries equal
            // and the sprite idle or already walking that way (0 for left, 1 for right). A press
            // opposite a running dash returns to idle, and the queue stays until the timer clears
            // it.
            switch (inputBuffer[1]) {
                case -3: // left
                case Canvas.KEY_NUM4:
                    if (inputBuffer[0] == inputBuffer[1] &&
                            (state == 0 || state == 8)) {
                        this.facingLeft = true;
                        if (this.state != 65) {
                            this.resetAnimation(65, 4);
                        }
                        clearInputBuffer();
                        return;
                    } else if (this.state == 66 && !this.facingLeft) {
                        // Dashing right -- stop
                        this.resetAnimation(8, 0);
                    }
                    break;
                case -4: // right
                case Canvas.KEY_NUM6:
                    if (inputBuffer[0] == inputBuffer[1] &&
                            (state == 1 || state == 8)) {
                        this.facingLeft = false;
                        if (this.state != 66) {
                            this.resetAnimation(66, 4);
                        }
                        clearInputBuffer();
                        return;
                    } else if (this.state == 65 && this.facingLeft) {
                        this.resetAnimation(8, 0);
                    }
                    break;
            }
            return;
        }

        // ---- Direct input processing ----
        // Only act on fresh input (first call after the press)
        if (inputBuffer[0] != 0 && inputTimer == 1) {
            // inputTimer equals 1 only on the first call after pushInput, so each single press
            // acts once. pendingKey is set to the key whatever the state.
            GameScreen.pendingKey = inputBuffer[0];
            switch (inputBuffer[0]) {
                case Canvas.KEY_NUM1: // jump to the left
                    // The jump keys act only from idle or a ladder rest (62), and they start 52
                    // with sequence 2.
                    if (state == 8 || state == 62) {
                        this.facingLeft = true;
                        this.resetAnimation(52, 2);
                    }
                    break;
                case Canvas.KEY_NUM3: // jump to the right
                    if (state == 8 || state == 62) {
                        this.facingLeft = false;
                        this.resetAnimation(52, 2);
                    }
                    break;
                case -1: // up
                case Canvas.KEY_NUM2:
                    if (state != 82 && !(state==84 | state==83)) {
                        // The | evaluates both comparisons but gives the same result as ||. In
                        // running states 82 to 84, up starts 87. From idle, a door zone starts 56
                        // or 78 and any other place only sets upHeld. The hold and climb states
                        // move to their upward follow-ups.
                        if (state == 8) {
                            if (atDoor[0]) {
                                this.resetAnimation(56, 11);
                            } else if (atDoor[1]) {
                                this.resetAnimation(78, 12);
                            } else {
                                // upHeld only makes move() test the tiles in front while the
                                // player stays in state 8.
                                this.upHeld = true;
                            }
                        } else if (state == 43  || state == 72) {
                            this.resetAnimation(8, 0);
                        } else if (state == 50){
                            this.resetAnimation(49, 17);
                        } else if (state == 62) {
                            this.resetAnimation(33, 16);
                        } else if (state == 77) {
                            this.resetAnimation(76, 15);
                        }else if (state == 76) {
                            this.resetAnimation(74, 15);
                        }
                    } else {
                        this.resetAnimation(87, 2);
                    }
                    break;
                case Canvas.KEY_NUM4: // left
                case -3:
                    // Left in 83, 87 or 88 brakes with 84. From idle, a first press facing right
                    // only turns the sprite, and a press already facing left starts walking (0).
                    // The same turn-then-move pattern applies from 43 or 72 into 44 and from a bar
                    // hang 59 into 60.
                    if (state != 83 && state != 87 && state != 88) {
                        if (state == 8) {
                            if (this.facingLeft) {
                                this.resetAnimation(0, 1);
                            }
                            this.facingLeft = true;
                        } else if (state == 66 && !this.facingLeft) {
                            this.resetAnimation(8, 0);
                        } else if (state == 43  || state == 72) {
                            if (this.facingLeft) {
                                this.resetAnimation(44, 9);
                            }
                            this.facingLeft = true;
                        } else if (state == 59) {
                            if (this.facingLeft == true) {
                                this.resetAnimation(60, 8);
                            }
                            this.facingLeft = true;
                        }
                    } else {
                        this.resetAnimation(84, 1);
                    }
                    break;
                case -4: // right
                case Canvas.KEY_NUM6:
                    // Right mirrors left, except that the running states checked are 82, 87 and
                    // 88, and right there starts the speed-up state 83.
                    if (state != 82 && state != 87 && state != 88) {
                        if (state == 8) {
                            if (!this.facingLeft) {
                                this.resetAnimation(1, 1);
                            }
                            this.facingLeft = false;
                        } else if (state == 65 && this.facingLeft) {
                            this.resetAnimation(8, 0);
                        } else if (state == 43  || state == 72) {
                            if (!this.facingLeft) {
                                this.resetAnimation(44, 9);
                            }
                            this.facingLeft = false;
                        }else if (state == 59) {
                            if (!this.facingLeft) {
                                this.resetAnimation(60, 8);
                            }
                            this.facingLeft = false;
                        }
                    } else {
                        this.resetAnimation(83, 0);
                    }
                    break;
                case -2: // down
                case Canvas.KEY_NUM8:
                    // Down in a running state starts 88. Each hold or climb state moves to its
                    // downward follow-up, and idle only sets downHeld.
                    if (state == 82 || state == 84 | state == 83) {
                        this.resetAnimation(88, 2);
                    }else if(state == 79){
                        this.resetAnimation(80, 0);
                    }
                    else if (state == 57){
                        this.resetAnimation(58, 11);
                    }
                    else if (state == 50){
                        this.resetAnimation(15, 21);
                    }
                    else if (state == 59){
                        this.resetAnimation(61, 9);
                    }
                    else if (state == 62){
                        this.resetAnimation(34, 16);
                    }
                    else if (state == 76){
                        this.resetAnimation(77, 16);
                    }
                    else if (state == 77){
                        this.resetAnimation(75, 16);
                    }
                    else {
                        if (state == 8) {
                            // downHeld is checked during downward steps in move(). It turns a
                            // downward step into state 62 or 77 over ladder or pole tiles, or
                            // into 43 otherwise.
                            this.downHeld = true;
                        }
                    }
                    break;
                case Canvas.KEY_POUND:
                    // Only the head entry of GameLogic.pending is read. Its third value is stored
                    // in world.timer and chooses the action; values other than 0, 1, 2, 6 and 8 do
                    // nothing.
                    if (!GameLogic.pending.isEmpty()) {
                        final int[] ip = (int[])GameLogic.pending.elementAt(0);
                        world.timer = ip[2];
                        switch (world.timer) {
                            case 0:
                                // This acts only from 43 with flags[1] above zero. The projectile
                                // starts 34 pixels left or 24 right of drawX. When flags[1]
                                // reaches zero the head entry is removed, so the next entry's
                                // action applies to later presses.
                                if (this.state == 43 && GameLogic.flags[1] > 0) {
                                    this.resetAnimation(71, 28);
                                    short[] projectile = {
                                        0, 6, 40, 0, 
                                        this.facingLeft ? (short)(this.drawX - 34) : (short)(this.drawX + 24), 
                                        this.drawY, 0, 0
                                    };
                                    world.addMover(projectile);
                                    if(--GameLogic.flags[1] == 0){
                                        GameLogic.pending.removeElementAt(0);
                                    }
                                    return;
                                }
                                break;
                            case 1:
                                // Selects inventory index 0 and switches to scene 24.
                                GameScreen.selectedInventoryIndex = 0;
                                GameScreen.changeScene((byte)24);
                                break;
                                case 6: // hp regain
                                // health is raised by 50 and capped at 100, the value reset()
                                // sets.
                                if(GameLogic.hero.health + 50 <= 100){
                                    GameLogic.hero.health = (short) (GameLogic.hero.health + 50);
                                }
                                 else{
                                    GameLogic.hero.health = 100;
                                }
                                
                                // flags[2] counts the uses left, and the entry is dropped when it
                                // reaches zero. Health 70 goes to 100 through the cap, and health
                                // 40 goes to 90.
                                if(--GameLogic.flags[2] == 0){
                                    GameLogic.pending.removeElementAt(0);
                                }
                                break;
                            case 2:
                                // Each press flips the goggles, and this branch never removes the
                                // entry.
                                gogglesOn = !gogglesOn;
                                break;
                            case 8:
                                // Only from state 72 does this start 71.
                                if(this.state == 72){
                                    this.resetAnimation(71, 28);
                                }
                                
                                break;
                        }
                        
                    }
                    break;
            }
        }
    }

    /**
     * Push a key press into the input queue.
     * Holds up to 2 presses.
     */
    public static void pushInput(int code) {
        // A third press before the queue clears is dropped. Each accepted press sets inputTimer to
        // 0, which restarts the window that processInput uses.
        if (inputCount >= 2) {
            return;
        }
        inputBuffer[inputCount++] = code;
        inputTimer = 0;
    }

    // ---- Animation state ----

    /**
     * Switch the character to a new animation state.
     *
     * @param newState  new action state
     * @param sequence  animation strip id
     */
    public final void resetAnimation(int newState, int sequence) {
        super.resetAnimation(newState, sequence);
        // fallStartY is recorded on entering 15, 61 or 3, the states whose updates call
        // advanceFrameTo, which measures the drop from it.
        if(newState == 15 || newState == 61 || newState == 3)
            this.fallStartY = this.drawY;
        // Sound 3 starts with -1 on a dash. It is stopped whenever a state other than 65, 66, 9 or
        // 14 begins, and entering 9 or 14 plays their own sound without stopping it.
        if (newState == 65 || newState == 66) {
            GameScreen.playSound(3, -1);
        } else if (newState == 9) {
            GameScreen.playSound(0, 1);
        }  else if (newState == 14) {
            GameScreen.playSound(1, 1);
        } else
        {
            GameScreen.stopSound(3);
        }
    }

    /**
     * Runs when a key is released, and ends the held-key actions.
     */
    public final void endAction() {
        // Both flags are cleared whenever a key is released, whatever the state, so they last
        // only while the key is held.
        this.upHeld = false;
        this.downHeld = false;
        // Releasing a key ends held actions. Walking and dashing return to idle, ladder and pole
        // movement to their rest states, 44 to 43, a bar traverse to 59, and running up or down to
        // 82. State 9 and unlisted states stay as they are.
        switch (state) {
            case 0:
            case 1:
                this.resetAnimation(8, 0);
                break;
            case 9:
                break;  
            case 33:
            case 34:
                this.resetAnimation(62, 17);
                break; 
            case 44:
                this.resetAnimation(43, 10);
                break;
            case 60:
                this.resetAnimation(59, 6);
                break;
            case 74:
                this.resetAnimation(76, 15);
                break;
            case 75:
                this.resetAnimation(77, 16);
                break;
            case 65:
            case 66:
                this.resetAnimation(8, 0);
                break;
            case 87:
            case 88:
                this.resetAnimation(82, 1);
                break;
        }
    }
    
    public final void updateBounds() {
        // Only delegates. checkHits calls it before testing overlaps.
        super.updateBounds();
        
    }

    // ---- Rendering ----

    /**
     * Draw the player to the tiled layer.
     * Skipped in state 36, when not active or while the game is idle.
     */
    public final void draw() {
        // State 36 is the hidden end that several sequences hand to advanceFrame.
        if (this.state == 36) {
            return;
        }
        if (this.active && !GameLogic.idle) {
            // In these stages the frame is drawn 8 pixels above prevY; the stored position does
            // not change.
            if(GameLogic.stage == 5 || GameLogic.stage == 10 || GameLogic.stage == 12 || GameLogic.stage == 14 || GameLogic.stage == 17 ||
                    GameLogic.stage == 20 || GameLogic.stage == 23){
                SpriteTable.addFrame(animSet, animSequence, prevX, prevY - 8, currentFrame,21, facingLeft);//offset y in different stage
                return;
            }
            SpriteTable.addFrame(animSet, animSequence, prevX, prevY, currentFrame,21, facingLeft);
        }
    }

    public final void advanceFrame(int nextState, int nextSequence) {
        super.advanceFrame(nextState, nextSequence);
    }

    public final void advanceFrameNoLoop() {
        super.advanceFrameNoLoop();
    }

    /**
     * Advance a falling animation. While no touch point is on the ground
     * the animation index is held at {@code frameIndex}; when the
     * animation ends on the ground the next state follows from the
     * distance fallen.
     *
     * @param frameIndex  highest animation index while airborne
     */
    public final void advanceFrameTo(byte frameIndex) {
        // No touch point on the ground
        if (!GameLogic.view.isFloorAt(drawX + this.touchPoints[0], drawY + 8) &&
                !GameLogic.view.isFloorAt(drawX + this.touchPoints[1], drawY + 8) && 
                        !GameLogic.view.isFloorAt(drawX + this.touchPoints[2], drawY + 8)) {
                // With no floor 8 pixels below any touch point, animIndex is held at frameIndex
                // and currentFrame is read from AnimTable. animIndex is then incremented and move
                // pulls the sprite down animIndex * 6. With frameIndex 2 the index becomes 3, and
                // move(0, 18) makes 19 one-pixel passes per update.
                if (this.animIndex >= frameIndex) {
                    this.animIndex = frameIndex;
                }
                this.currentFrame = AnimTable.animFrames[this.animSet][this.animSequence][animIndex];
                animIndex++;
                this.move(0, this.animIndex * 6);
                return;
        }
        // On the ground, the landing outcome is chosen once animIndex reaches the end of the
        // sequence; until then only the frame is read.
        if (this.animIndex >= AnimTable.animFrames[this.animSet][this.animSequence].length) {
            this.animIndex = 0;
            this.currentFrame = AnimTable.animFrames[this.animSet][this.animSequence][this.animIndex];
            this.resetAnimation(8, 2);
            //fall damage
            if (Math.abs(this.drawY - this.fallStartY) < 72) {
                // The drop is the distance between fallStartY and drawY. Under 72 leads to plain
                // idle, 72 to 119 to state 17 and minus 40 health, and 120 or more to state 73. A
                // fall from 100 to 190 measures 90 and gives 17. The earlier resetAnimation(8, 2)
                // is overridden in the two longer cases.
                this.resetAnimation(8, 2);
            } else if (Math.abs(this.drawY - this.fallStartY) >= 72 && Math.abs(this.drawY - this.fallStartY) < 120) {
                this.resetAnimation(17, 29);
                this.health -= 40;
            } else if (Math.abs(this.drawY - this.fallStartY) >= 120) {
                this.resetAnimation(73, 32);
            }
        }else{
            this.currentFrame = AnimTable.animFrames[this.animSet][this.animSequence][this.animIndex];
        }

        // The downward step also runs on the ground, where move's landing test sets drawY to the
        // tile.
        animIndex++;
        this.move(0, this.animIndex * 6);
    }

    /**
     * Check if the player's bounding box overlaps an enemy while the
     * attack key is pressed.
     *
     * @return true if an attack was started
     */
    private boolean checkEnemyCollision() {
        // Elements of GameLogic.sprites are cast to Monster. The test skips types 1, 2, 3 and 9 to
        // 13 and defeated enemies, and widens both boxes by 5 pixels on each side. The first enemy
        // that passes and sees the attack key consumed starts state 9, and the method returns at
        // once.
        if (!GameLogic.sprites.isEmpty()) {
            for (int i = 0; i < GameLogic.sprites.size(); i++) {
                AnimatedSprite enemy;
                if ((enemy = (Monster) GameLogic.sprites.elementAt(i)).type != 12 && enemy.type != 13
                        && enemy.type != 9 && enemy.type != 10 && enemy.type != 11 && enemy.type != 1 && enemy.type != 2 && enemy.type != 3
                        && !enemy.defeated
                        && SpriteTable.overlapsBox(this.drawX + this.boxAnchor - 5, this.drawY + this.boxTop, this.boxWidth + 10, this.boxHeight,
                                        enemy.drawX + enemy.boxAnchor - 5, enemy.drawY + enemy.boxTop,
                                        enemy.boxWidth + 10, enemy.boxHeight)) {
                    // Types 8 and 16 take the second branch, which also accepts an enemy in state
                    // 67. In both branches -5 is tried before KEY_NUM5, and the || stops once one
                    // is consumed.
                    if (enemy.type != 8 && enemy.type != 16 && this.state != 9 && enemy.state != 17 && enemy.state != 54
                            && enemy.state != 67 && !this.defeated) {
                        if (GameScreen.consumeKey(-5) || GameScreen.consumeKey(Canvas.KEY_NUM5)) {
                            this.resetAnimation(9, 26); // start the attack animation
                            return true;
                        }
                    } else if ((enemy.type == 8 || enemy.type == 16) && enemy.state != 17 && enemy.state != 54
                            && !this.defeated && this.state != 9
                            && (GameScreen.consumeKey(-5) || GameScreen.consumeKey(Canvas.KEY_NUM5))) {
                        this.resetAnimation(9, 26); // start the attack animation
                        return true;
                    }
                }
            }
        }
        
        return false;
    }
    /**
     * Start shooting if no enemy is in reach, ammo is left and the attack key is pressed.
     */
    public final void tryStartAttack() {
        // A shot is tried only when no melee attack started, and not while 28 or 14 is already
        // under way. It needs flags[0] above zero, the count that state 14 lowers per projectile.
        if (!this.checkEnemyCollision()) {
            if (this.state == 28 || this.state == 14) {
                return;
            } else if (GameLogic.flags[0] > 0 && this.defeated != true) {
                if (GameScreen.consumeKey(-5) || GameScreen.consumeKey(Canvas.KEY_NUM5)) {
                    this.resetAnimation(28, 23); // start the shooting state
                }
            }
        }
    }

    /**
     * Apply stomps and attacks of the player to overlapping enemies.
     */
    public final void checkHits(){
        // Types 14 and 15 are skipped here as well as the types that checkEnemyCollision skips.
        // Each remaining enemy gets a stomp test, then an attack and defeat test.
        this.updateBounds();
        if (!GameLogic.sprites.isEmpty()) {
            for (int i = 0; i < GameLogic.sprites.size(); i++) {
                Monster enemy;
                if ((enemy = (Monster) GameLogic.sprites.elementAt(i)).type != 14 && enemy.type != 15 && 
                        enemy.type != 12 && enemy.type != 13 && enemy.type != 9 && enemy.type != 10 && enemy.type != 11 && enemy.type != 1 && enemy.type != 2 && enemy.type != 3) {
                    // Landing on the top quarter of the enemy in state 15
                    if (!enemy.defeated && SpriteTable.overlapsBox(this.drawX + this.boxAnchor, this.drawY + this.boxTop, this.boxWidth, this.boxHeight,
                                    enemy.drawX + enemy.boxAnchor, enemy.drawY + enemy.boxTop - enemy.boxHeight / 4, enemy.boxWidth, enemy.boxHeight / 4)
                            && this.state == 15 && enemy.state != 67 && enemy.state != 54) {
                        // A stomp counts only while falling (15) and tests a strip a quarter of
                        // the enemy's boxHeight tall, placed that far above its boxTop. Normal
                        // enemies go to 54 with sound 0, and types 8 and 16 go to 67 without a
                        // sound.
                        if (enemy.type != 8 && enemy.type != 16) {
                            enemy.resetAnimation(54, 8);
                            GameScreen.playSound(0, 1);
                        } else {
                            enemy.resetAnimation(67, 8);
                        }
                    }
                    if (!enemy.defeated && SpriteTable.overlapsBox(this.drawX + this.boxAnchor - 5, this.drawY + this.boxTop, this.boxWidth + 10, this.boxHeight,
                                    enemy.drawX + enemy.boxAnchor, enemy.drawY + enemy.boxTop, enemy.boxWidth, enemy.boxHeight)) {
                        // Attack hits apply only in state 9, to enemies not in 17 or 54. After a
                        // hit the enemy is in 17, so the same overlap does not hit again while it
                        // stays there.
                        if (this.state == 9 && enemy.state != 17 && enemy.state != 54) {
                            if (enemy.type != 8 && enemy.type != 16) {
                                if (enemy.type != 8 && enemy.type != 16 && enemy.state != 67) {
                                    // roll falls in 0 to 99. A roll of 25 adds the second drop 15
                                    // pixels above the enemy. A roll of 10 with itemTaken[0] false
                                    // adds nothing, and a roll of 50 adds nothing.
                                    int roll = Math.abs(this.random.nextInt() % 100);
                                    enemy.resetAnimation(17, 7);
                                    // Values 0..20 give the first drop, but only when
                                    // world.itemTaken[0] is set. Values 21..30 give the second
                                    // drop. Anything else gives nothing.
                                    if (roll <= 30) {
                                        if (roll <= 20 && world.itemTaken[0]) {
                                            short[] drop = {0, enemy.drawX, (short) (enemy.drawY - 15), 41, 15, 1};
                                            world.addBlock(drop);
                                        } else if (roll > 20 && roll <= 30) {
                                            short[] drop = {0, enemy.drawX, (short) (enemy.drawY - 15), 22, 6, 1};
                                            world.addBlock(drop);
                                        }
                                    }
                                }
                            } else {
                                // Types 8 and 16 lose damage from health on each hit, so at a
                                // damage of 10 an enemy with 30 health needs three hits.
                                enemy.resetAnimation(17, 9);
                                // Each hit takes damage from health; the constructor sets it to
                                // 10.
                                enemy.health -= this.damage;
                            }
                        }
                        // The defeat runs only once, because defeated is set right away. It also
                        // clears GameLogic.wideMode, which removes the scroll clamp in move. The
                        // drop depends on the stage and is skipped when the matching itemTaken
                        // entry is set.
                        if (enemy.type == 8 && enemy.health <= 0 && !enemy.defeated) {
                            enemy.resetAnimation(54, 6);
                            enemy.defeated = true;
                            GameLogic.wideMode = false;
                            if (GameLogic.stage == 20 && !world.itemTaken[2]) {
                                short[] drop = {0, enemy.drawX, (short) (enemy.drawY - 15), 33, 7, 1};
                                world.addBlock(drop);
                            } else if (GameLogic.stage == 4 && !world.itemTaken[0]) {
                                short[] drop = {0, enemy.drawX, (short) (enemy.drawY - 15), 41, 4, 1};
                                world.addBlock(drop);
                            } else if (GameLogic.stage == 9 && !world.itemTaken[1]) {
                                short[] drop = {0, enemy.drawX, (short) (enemy.drawY - 15), 44, 8, 1};
                                world.addBlock(drop);
                            }
                        }
                        // A type 16 defeat sets health to 0, starts state 64 and sets
                        // TileMap.shakeTicks to 1. Both defeat checks run on any overlap, not only
                        // during state 9.
                        if (enemy.type == 16 && enemy.health <= 0 && !enemy.defeated) {
                            enemy.defeated = true;
                            enemy.health = 0;
                            enemy.resetAnimation(64, 8);
                            TileMap.shakeTicks = 1;
                        }
                    }
                }
            }
        }
    }
}
