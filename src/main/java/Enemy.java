/**
 * Every switch below branches on type, which picks the behaviour (0 pickup, 3, 4 and 6
 * platforms, 8 jumper and so on).
 */
public final class Enemy extends AnimatedSprite {
    /**
     * Static and shared; set only by the first constructor call, as in Bullet.
     */
    public static GameLogic game;
    /**
     * Decides which item a type 0 pickup gives when touched. setup also copies v[4] into
     * attackPower, which type 5 tests against 8 in update.
     */
    public int kind;
    /**
     * Sign of the vertical step for types 3 and 4. setup starts both at -1, and each phase change
     * flips it.
     */
    public int direction;

    public Enemy(GameLogic gameLogic) {
        if (game == null) {
            game = gameLogic;
        }
    }

    /**
     * setup reads v[0] to v[4], so v needs at least five entries. v[0] becomes type, which selects
     * the behaviour in every switch.
     */
    public final void setup(short[] v) {
        // v must contain data in the following order {hit points, x pos, y pos, animation set, kind}
        type = (byte) v[0];
        animSet = v[3];

        // Half a tile width and half a tile height are added to v[1] and v[2] before the cast to
        // short.
        drawX = (short) (v[1] + TileMap.tileWidth / 2);
        drawY = (short) (v[2] + TileMap.tileHeight / 2);
        // refer to frame table to read the width height of first frame as the basis for initial hit
        // box values
        hitWidth = AnimTable.shapes[AnimTable.frameRefs[animSet][0][0][0]][3];
        hitHeight = AnimTable.shapes[AnimTable.frameRefs[animSet][0][0][0]][4];

        // frame is reused as a per-call pixel step: 3 for the type 0 bob, 2 for type 3 and 4 for
        // type 4. Type 2 gets no state here.
        switch (type) {
        case 0:
            this.frame = 3;
            state = 8;
            break;
        case 1:
            state = 8;
            break;
        case 2:
            break;
        case 3:
            this.frame = 2;
            direction = -1;
            state = 8;
            break;
        case 4:
            this.frame = 4;
            direction = -1;
            state = 7;
            break;
        case 7:
        case 6:
        case 5:
            state = 8;
            break;
        // Type 8 starts idle in state 8, and checkHit applies its damage of 10.
        case 8:
            state = 8;
            if (type == 8) {
                this.damage = 10;
            }
            break;
        }

        // v[4] specifies the type of drop
        kind = v[4];
        attackPower = (byte) v[4];
    }

    public final void render() {
        // A sprite in state 36, the state a collected pickup is set to, is not drawn. Sets 49 and
        // 21 pass 10 rather than 19 as the sixth argument.
        if (state != 36) {
            if (animSet != 49 && animSet != 21) {
                SpriteTable.addFrame(animSet, animSequence, drawX, drawY, currentFrame, 19, true);
            } else {
                SpriteTable.addFrame(animSet, animSequence, drawX, drawY, currentFrame, 10, true);
            }
        }
    }

    public final void update() {
        updateBounds();

        switch (type) {
        case 0:
            // bobbing up and down
            switch (state) {
            case 8:
                animTick++;
                if (animTick % 2 == 0) {
                    drawY += frame;
                } else {
                    drawY -= frame;
                }
                break;
            }
            break;
        case 1:
            switch (state) {
            case 8:
                animSequence = 0;
                advanceFrame(-1, -1);
                break;
            }
            break;
        case 2:
            break;
        case 3:
            // Type 3 waits in state 8 until animTick reaches exactly 10, then enters state 45
            // (direction -1) or 46 (direction 1). States 45 and 46 each move drawY by frame *
            // direction per call, which is 2 px. When animTick reaches 50 they switch to the other
            // state and flip direction.
            switch (state) {
            case 8:
                animTick++;
                if (animTick == 10) {
                    if (this.direction == -1) {
                        resetAnimation(45, 0);
                    } else if (this.direction == 1) {
                        resetAnimation(46, 0);
                    }
                }
                break;
            case 45:
                animTick++;
                if (animTick == 50) {
                    resetAnimation(46, 0);
                    this.direction *= -1;
                }
                drawY += frame * direction;
                break;
            case 46:
                animTick++;
                if (animTick == 50) {
                    resetAnimation(45, 0);
                    direction *= -1;
                }
                drawY += frame * direction;
                break;
            }
            break;
        case 5:
            // In state 21, type 5 loops sequence 1 only when attackPower (v[4]) is 8; otherwise it
            // plays sequence 0 once. In state 8 it advances and then forces currentFrame to 0,
            // holding the first frame. Types 6 and 7 behave the same way, with type 6 playing
            // sequence 1 once and type 7 looping it.
            switch (state) {
            case 21:
                if (this.attackPower == 8) {
                    animSequence = 1;
                    advanceFrame(-1, -1);
                } else {
                    animSequence = 0;
                    advanceFrameNoLoop();
                }
                break;
            case 8:
                animSequence = 0;
                advanceFrame(-1, -1);
                currentFrame = 0;
                break;
            }
            break;
        case 6:
            switch (state) {
            case 21:
                animSequence = 1;
                advanceFrameNoLoop();
                break;
            case 8:
                animSequence = 0;
                advanceFrame(-1, -1);
                currentFrame = 0;
                break;
            }
            break;
        case 7:
            switch (state) {
            case 21:
                animSequence = 1;
                advanceFrame(-1, -1);
                break;
            case 8:
                animSequence = 0;
                advanceFrame(-1, -1);
                currentFrame = 0;
                break;
            }
            break;
        case 4:
            // vertical movement, reversing every 90 ticks
            switch (state) {
            case 46:
                animTick++;
                drawY += frame * direction;
                if (animTick == 90) {
                    resetAnimation(45, 0);
                    direction *= -1;
                }
                break;
            case 45:
                animTick++;
                drawY += frame * direction;
                if (animTick == 90) {
                    resetAnimation(46, 0);
                    direction *= -1;
                }
                break;
            // Type 4 starts moving at animTick 10 only while direction is -1.
            case 8:
                animSequence = 0;
                animTick++;
                if (animTick == 10 && direction == -1) {
                    resetAnimation(45, 0);
                }
                advanceFrame(-1, -1);
                break;
            }
            break;
        case 8:
            // Type 8 rests on frame 0 in state 8. checkHit moves it to state 21 on contact, and
            // advanceFrame receives state 8 and sequence 0 as what follows the jump.
            switch (state) {
            case 21:// jump
                animSequence = 0;
                advanceFrame(8, 0);
                break;
            case 8:
                animSequence = 0;
                currentFrame = 0;
                break;
            }
            break;
        }
    }

    public final void checkHit() {
        // State 36, set when a pickup is collected, skips the whole check.
        if (state != 36) {
            switch (type) {
            case 0:
                if (SpriteTable.overlapsBox(drawX + boxLeft, drawY + boxTop, boxWidth, boxHeight,
                        GameLogic.hero.drawX + GameLogic.hero.boxAnchor,
                        GameLogic.hero.drawY + GameLogic.hero.boxTop, GameLogic.hero.boxWidth,
                        GameLogic.hero.boxHeight)) {
                    // the kind decides which item is collected
                    switch (kind) {
                    case 1:
                        game.showMessage = true;
                        GameScreen.selectedItemIndex = 1;
                        game.pushEntry(20, 0, kind, game.queue);
                        resetAnimation(36, -1);
                        game.blocks.removeElement(this);
                        break;
                    case 2:
                        game.showMessage = true;
                        GameScreen.selectedItemIndex = 2;
                        game.pushEntry(21, 0, 2, game.pending);
                        game.pushEntry(21, 0, kind, game.queue);
                        resetAnimation(36, -1);
                        game.blocks.removeElement(this);
                        game.markers[1][3] = 0;
                        break;
                    case 3:
                        game.showMessage = true;
                        GameScreen.selectedItemIndex = 3;
                        game.pushEntry(26, 0, 3, game.pending);
                        game.pushEntry(26, 0, kind, game.queue);
                        resetAnimation(36, -1);
                        game.blocks.removeElement(this);
                        break;
                    case 4:
                        game.showMessage = true;
                        GameScreen.selectedItemIndex = 4;
                        game.pushEntry(41, 0, kind, game.queue);
                        game.blocks.removeElement(this);
                        // The HUD slide offset is reset only when flags[0] held no time before this
                        // pickup. Stacking adds 6 per pickup, while kind 15 sets it to exactly 6.
                        if (game.flags[0] <= 0) {
                            GameScreen.slideOffset = 0;
                        }
                        game.flags[0] += 6;
                        game.itemTaken[0] = true;
                        break;
                    case 5:
                        game.showMessage = true;
                        GameScreen.selectedItemIndex = 5;
                        game.pushEntry(49, 0, 5, game.pending);
                        game.pushEntry(49, 0, kind, game.queue);
                        resetAnimation(36, -1);
                        game.blocks.removeElement(this);
                        game.markers[0][3] = 0;
                        break;
                    case 6:
                        game.showMessage = true;
                        GameScreen.selectedItemIndex = 6;
                        // flags[2] counts pickups. The pending entry is added only on the first
                        // pickup, and the queue entry only while itemTaken[3] is still false.
                        if (game.flags[2] <= 0) {
                            game.pushEntry(22, 0, 6, game.pending);
                        }
                        if (!game.itemTaken[3]) {
                            game.pushEntry(22, 0, kind, game.queue);
                        }
                        game.flags[2] += 1;
                        resetAnimation(36, -1);
                        game.blocks.removeElement(this);
                        game.itemTaken[3] = true;
                        break;
                    case 7:
                        game.showMessage = true;
                        GameScreen.selectedItemIndex = 7;
                        game.pushEntry(33, 0, 7, game.pending);
                        game.pushEntry(33, 0, kind, game.queue);
                        resetAnimation(36, -1);
                        game.blocks.removeElement(this);
                        game.itemTaken[2] = true;
                        break;
                    case 8:
                        game.showMessage = true;
                        GameScreen.selectedItemIndex = 8;
                        // itemTaken[1] makes the notices fire once. Bullet checks the same flag
                        // before dropping this item again.
                        if (!game.itemTaken[1]) {
                            game.pushEntry(44, 0, 8, game.pending);
                            game.pushEntry(44, 0, kind, game.queue);
                        }
                        resetAnimation(36, -1);
                        game.blocks.removeElement(this);
                        game.itemTaken[1] = true;
                        break;
                    case 15:
                        game.showMessage = true;
                        GameScreen.selectedItemIndex = 15;
                        game.blocks.removeElement(this);
                        game.flags[0] = 6;
                        break;
                    }
                }
                break;
            case 3:
            case 4:
            case 6:
                // the hero can stand on top of these
                if (SpriteTable.overlapsBox(drawX + boxLeft,
                        drawY + boxTop - (type == 6 ? (3 * hitHeight / 4) : 15),
                        (type == 6 ? hitWidth : 80), (type == 6 ? (hitHeight / 4) : 10),
                        GameLogic.hero.drawX + GameLogic.hero.boxAnchor,
                        GameLogic.hero.drawY + GameLogic.hero.boxTop, GameLogic.hero.boxWidth, 15)) {
                    // The hero is snapped onto the platform, 17 px above its top for type 6 and 25
                    // px for the others, and prevY takes the platform's drawY. scriptDone is
                    // rewritten by every platform checked, so its final value reflects the last
                    // one processed.
                    if (type == 6) {
                        GameLogic.hero.drawY = (short) (drawY + boxTop - 17);
                    } else {
                        GameLogic.hero.drawY = (short) (drawY + boxTop - 25);
                    }
                    GameLogic.hero.prevY = drawY;
                    game.scriptDone = true;
                    // Only a hero in state 3, 15 or 61 lands, and the first resetAnimation(8, 0)
                    // is replaced below for longer falls. Fall height is the distance from
                    // fallStartY after the snap. Falling from 100 to 200 measures 100, inside 72
                    // to 119, which gives state 17; 120 or more gives state 73.
                    if (GameLogic.hero.state == 3 || GameLogic.hero.state == 15
                            || GameLogic.hero.state == 61) {
                        GameLogic.hero.resetAnimation(8, 0);

                        // landing depends on the height of the fall
                        if ((Math.abs(GameLogic.hero.drawY - GameLogic.hero.fallStartY)) < 72) {
                            GameLogic.hero.resetAnimation(8, 0);
                        } else if (Math.abs(GameLogic.hero.drawY - GameLogic.hero.fallStartY) >= 72
                                && (Math.abs(GameLogic.hero.drawY - GameLogic.hero.fallStartY)) < 120) {
                            GameLogic.hero.resetAnimation(17, 29);
                        } else if (Math.abs(GameLogic.hero.drawY - GameLogic.hero.fallStartY) >= 120) {
                            GameLogic.hero.resetAnimation(73, 32);
                        }
                    }
                } else {
                    game.scriptDone = false;
                }
                break;
            case 8:
                // check collision with hero
                if (SpriteTable.overlapsBox(drawX + boxLeft, drawY + boxTop, boxWidth, boxHeight,
                        GameLogic.hero.drawX + GameLogic.hero.boxAnchor,
                        GameLogic.hero.drawY + GameLogic.hero.boxTop, GameLogic.hero.boxWidth,
                        GameLogic.hero.boxHeight)) {
                    // Contact in state 8 starts the jump in state 21. Damage can follow only once
                    // that animation reaches frame 2 while the boxes still overlap.
                    if (state == 8) {
                        resetAnimation(21, 0);
                    }

                    // Damage lands only on frame 2 and takes damage, which setup made 10 for
                    // this type, from hero.health. Hero state 17 blocks repeats.
                    if (currentFrame == 2) {
                        if (GameLogic.hero.health > 0 && GameLogic.hero.state != 17) {
                            GameLogic.hero.resetAnimation(17, 29);
                            GameLogic.hero.health -= damage;
                        } else {
                            if (GameLogic.hero.health <= 0) {
                                // defeated guards the defeat animation so it starts only once.
                                if (!GameLogic.hero.defeated) {
                                    GameLogic.hero.resetAnimation(7, -1);
                                    GameLogic.hero.defeated = true;
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    public final void advanceFrame(int nextState, int nextSequence) {
        super.advanceFrame(nextState, nextSequence);
    }

    public final void advanceFrameNoLoop() {
        super.advanceFrameNoLoop();
    }

    public final void resetAnimation(int newState, int sequence) {
        super.resetAnimation(newState, sequence);
    }

    public final void updateBounds() {
        // The box comes from SpriteTable for the current animSet, sequence and frame, so it
        // follows the animation. update calls this before moving, and checkHit reads boxLeft,
        // boxTop, boxWidth and boxHeight.
        short[] frameData = SpriteTable.getFrameData(animSet, animSequence, currentFrame);
        boxLeft = frameData[0];
        boxTop = frameData[1];
        boxWidth = frameData[2];
        boxHeight = frameData[3];
    }
}
