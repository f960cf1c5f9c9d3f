/**
 * type selects the projectile's behaviour in every switch.
 */
public final class Bullet extends AnimatedSprite {
    /**
     * Read only by render for type 4. While true, each of the six beam columns also draws a 190 px
     * green vertical guide downward from drawY, whether or not Player2.gogglesOn is set.
     */
    public static boolean showGuides = true;

    /**
     * Shared by every Bullet. The constructor assigns it only while it is still null, so the first
     * GameLogic passed in stays and later arguments are ignored. checkHit reaches itemTaken and
     * addBlock through it.
     */
    public static GameLogic game;

    /**
     * Cooldown for beam types 1, 3 and 4 in checkHit. Each call adds 1, and a hit needs timer
     * above 3 and sets it back to 0. While the hero stays in the beam, damage therefore lands on
     * every fourth call: timer 1, 2 and 3 miss, and 4 hits.
     */
    public short timer;

    /**
     * Slopes times 100 from the bullet's origin to two corners of the hero box, recomputed by
     * checkHit for types 1 and 3. Each keeps its previous value (0 after construction) when its
     * horizontal distance is zero.
     */
    public int nearRatio;
    public int farRatio;
    /**
     * Counts completed four-tick periods of a type 8 arc. It starts at 0 with the object, and
     * setup does not reset it.
     */
    public int arcStep;

    public Bullet(GameLogic gameLogic) {
        if (game == null) {
            game = gameLogic;
        }

        // A new bullet starts not defeated. Neither setup nor checkHit changes this flag on the
        // bullet itself; checkHit only sets it on monsters and the hero.
        defeated = false;
    }

    /**
     * setup reads v[0] through v[7], so v needs at least eight entries. Then type chooses the
     * starting state and damage; type 0 and any type not listed below get neither assigned here.
     */
    public final void setup(short[] v) {
        // v needs to contain the following information in order:
        /*
         * v[attack power, projectile type, animation set, animation sequence, start x, start y,
         * velocity x, velocity y]
         */
        attackPower = (byte) v[0];
        type = (byte) v[1];

        animSet = v[2];
        animSequence = v[3];

        drawX = v[4];
        drawY = v[5];
        // offsetX and offsetY act as a velocity. update adds offsetX to drawX on every call for
        // types 0 and 2 and in its default branch, and type 8 uses both to shape its arc.
        offsetX = v[6];
        offsetY = v[7];

        // update and render look for state 8 for types 1 to 4. checkHit lets types 5 and 6 do
        // damage only in state 9. Type 8 moves only in state 21.
        switch (type) {
        case 1:
        case 2:
        case 3:
            state = 8;
            // Hard mode picks the larger damage, the amount taken from hero.health on a hit.
            damage = (short) (GameLogic.hardMode ? 8 : 5);
            break;
        case 4:
            state = 8;
            damage = (short) (GameLogic.hardMode ? 12 : 10);
            break;
        // Type 8 ignores v[2] and v[3] and always draws animation set 47, sequence 0. Its damage
        // of 12 does not change with hard mode.
        case 8:
            animSet = 47;
            animSequence = 0;

            damage = 12;
            state = 21;
            break;
        case 5:
        case 6:
        case 7:
            state = 9;
            damage = (short) (GameLogic.hardMode ? 12 : 10);
            break;
        }
    }

    public final void update() {
        // updateBounds runs before this call's movement and frame advance, not after them.
        updateBounds();

        switch (type) {
        // Types 0 and 2 only slide horizontally by offsetX. They never advance an animation frame,
        // since render draws them as plain shapes.
        case 0:
        case 2:
            drawX += offsetX;
            break;
        case 1:
        case 3:
            // Types 1 and 3 stay in state 8 until animTick passes 3, then switch to state 7.
            // Nothing here brings them back, and checkHit removes a type 1 or 3 bullet once it
            // sees state 7.
            if (state == 8) {
                animTick++;
                if (animTick > 3) {
                    resetAnimation(7, -1);
                }
            }
            break;
        case 4:
            // Type 4 cycles between two states. It leaves state 7 for state 8 once animTick passes
            // 20, and leaves state 8 for state 7 once animTick passes 10. render draws the beam
            // only in state 8, while checkHit deals damage in every state except 7.
            if (state == 7) {
                animTick++;
                if (animTick > 20) {
                    resetAnimation(8, -1);
                }
            } else if (state == 8) {
                animTick++;
                if (animTick > 10) {
                    resetAnimation(7, -1);
                }
            }
            break;
        case 8:
            // arcing flight
            if (state == 21) {
                animSequence = 0;
                animTick++;

                // arcStep rises every 4 ticks, and the rise per tick is offsetY*arcStep - 3*arcStep².
                // With offsetY 9, arcStep 1 and 2 both rise 6, arcStep 3 rises 0 and arcStep 4
                // falls 12.
                // While arcStep is 0 it does not move.
                if (animTick % 4 == 0) {
                    arcStep++;
                }

                // With offsetY 9 the term keeps growing more negative after arcStep 4: arcStep 5
                // falls 30 per tick and arcStep 6 falls 54. The bullet keeps dropping faster until
                // checkHit finds floor or the hero.
                drawY -= offsetY * arcStep - 3 * arcStep * arcStep;
                // Horizontal step grows with arcStep, so the arc speeds up sideways as it drops.
                drawX += (offsetX * arcStep);

                advanceFrame(-1, -1);
            }
            break;
        // Types 5, 6, 7 and any other unlisted type move horizontally by offsetX and advance their
        // frames.
        default:
            drawX += offsetX;
            advanceFrame(-1, -1);
            break;
        }
    }

    // render projectile using particle managed methods
    public final void render() {
        switch (type) {
        // Types 0 and 2 draw a 5 by 2 shape, the same size checkHit tests for overlap. On stages
        // 5, 10, 12, 14, 17, 20 and 23 the shape is drawn 8 px above drawY, while checkHit still
        // tests at drawY.
        case 0:
            int pixelsAboveTop;
            // check for current stage, set pixels above top accordingly
            if (GameLogic.stage == 5 || GameLogic.stage == 10 || GameLogic.stage == 12
                    || GameLogic.stage == 14 || GameLogic.stage == 17 || GameLogic.stage == 20
                    || GameLogic.stage == 23) {
                pixelsAboveTop = 8;
            } else {
                pixelsAboveTop = 0;
            }
            SpriteTable.addClippedShape((byte) 1, drawX, drawY - pixelsAboveTop, 5, 2,
                    true, 20,
                    0x34E51D, 100);
            break;
        // Types 1 and 3 draw a 56 px (7 * 8) diagonal, down-left for type 1 and down-right for
        // type 3. Its slope of 1 corresponds to the 100 threshold that checkHit applies to the
        // corner slopes.
        case 1:
            SpriteTable.addShape((byte) 3, drawX, drawY, drawX - 7 * 8, drawY + 7 * 8, 0,
                    0xD52A2A, 100);
            break;
        case 2:
            // check for current stage, set pixels above top accordingly
            int pixelsBelowTop = 0;
            if (GameLogic.stage == 5 || GameLogic.stage == 10 || GameLogic.stage == 12
                    || GameLogic.stage == 14 || GameLogic.stage == 17 || GameLogic.stage == 20
                    || GameLogic.stage == 23) {
                pixelsBelowTop = 8;
            }
            SpriteTable.addClippedShape((byte) 1, drawX, drawY - pixelsBelowTop, 5, 2,
                    true, 20,
                    0x34E51D, 100);
            break;
        case 3:
            SpriteTable.addShape((byte) 3, drawX, drawY, drawX + 7 * 8, drawY + 7 * 8, 0,
                    0xD52A2A, 100);
            break;
        case 4:
            // Type 4 draws only in state 8, as six columns at drawX, drawX + 40 and so on up to
            // drawX + 200.
            if (state == 8) {
                for (int i = 0; i < 6; i++) {
                    if (showGuides) {
                        SpriteTable.addShape((byte) 3, drawX + (i * 40), drawY,
                                drawX + (i * 40), drawY + 190, 0, 0x00FF00, 100);
                    }
                    int laserxline = keepX(drawX + (i * 40));
                    int laserylinestart =
                            coneStartY(drawX + (i * 40), GameLogic.hero.drawY - 32,
                                    (GameLogic.hero.facingLeft ? GameLogic.hero.drawX - 8
                                            : GameLogic.hero.drawX + 4));
                    int laserylineend =
                            coneEndY(drawX + (i * 40), GameLogic.hero.drawY - 32,
                                    (GameLogic.hero.facingLeft ? GameLogic.hero.drawX - 8
                                            : GameLogic.hero.drawX + 4));
                    // With goggles on, a column gets a yellow segment only when its x lies
                    // strictly within 60 px in front of the hero's eye point (drawX + 4 facing
                    // right, drawX - 8 facing left). The segment runs from coneStartY to coneEndY
                    // around hero.drawY - 32 and lengthens with the column's distance from that
                    // point.
                    if (Player2.gogglesOn) {

                        // if player unit is directly ahead of beam
                        if ((!GameLogic.hero.facingLeft
                                ? ((laserxline > (GameLogic.hero.drawX + 4))
                                        && laserxline < ((GameLogic.hero.drawX + 4) + 60))
                                : ((laserxline > ((GameLogic.hero.drawX - 8) - 60))
                                        && (laserxline < (GameLogic.hero.drawX - 8))))) {
                            SpriteTable.addShape((byte) 3, laserxline, laserylinestart,
                                    laserxline, laserylineend, 0, 0xF8F80F, 103);
                        }

                    }
                }
            }
            break;
        // Type 7 draws a 20 px horizontal line, matching the 20 by 2 box checkHit tests.
        case 7:
            SpriteTable.addShape((byte) 3, drawX, drawY, drawX + 20, drawY, 0, 0xD52A2A,
                    100);
            break;
        default:
            // Any other type, including 5, 6 and 8, draws its current animation frame.
            SpriteTable.addFrame(animSet, animSequence, drawX, drawY, currentFrame, 20, facingLeft);
            break;
        }
    }

    /**
     * Ham quan ly va cai dat tham so de su dung animation *
     */
    public final void advanceFrame(int nextState, int nextSequence) {
        // Passes straight to AnimatedSprite. The overrides of updateBounds and resetAnimation
        // below do the same.
        super.advanceFrame(nextState, nextSequence);
    }

    public final void updateBounds() {
        super.updateBounds();
    }

    /**
     * Types 0 and 6 test enemies in GameLogic.sprites, and the other types test GameLogic.hero.
     * Most types remove themselves from GameLogic.movers on a hit or on reaching floor, while type
     * 4 never removes itself here.
     */
    public final void checkHit() {
        // Once hero.defeated is set, no projectile checks any hit.
        if (!GameLogic.hero.defeated) {
            switch (type) {
            case 0:
                // player projectile against enemies
                if (!GameLogic.sprites.isEmpty()) {
                    // The loop does not stop once the shot is removed from movers, so monsters
                    // later in the list are still tested against it in the same call.
                    for (int i = 0; i < GameLogic.sprites.size(); i++) {
                        Monster tempobj = (Monster) GameLogic.sprites.elementAt(i);
                        // Monster types 1, 2, 3, 9, 10, 11, 12 and 13 are skipped, so this shot
                        // passes through them.
                        if (tempobj.type != 12 && tempobj.type != 13
                                && tempobj.type != 9 && tempobj.type != 10
                                && tempobj.type != 11 && tempobj.type != 1
                                && tempobj.type != 2 && tempobj.type != 3) {
                            if (SpriteTable.overlapsBox(drawX, drawY, 5, 2,
                                    tempobj.drawX + tempobj.boxAnchor, tempobj.drawY + tempobj.boxTop,
                                    tempobj.boxWidth, tempobj.boxHeight)) {
                                // Types 8 and 16 are hit only at health <= 0 or in states 67, 17
                                // or 25. Otherwise they start 67/6, or absorb the shot if already
                                // in state 70.
                                if (tempobj.type != 8 && tempobj.type != 16
                                        || tempobj.health <= 0 || tempobj.state == 67
                                        || tempobj.state == 17 || tempobj.state == 25) {
                                    // An ordinary living monster outside states -1, 54 and 67 uses
                                    // up the shot. Its health is not changed here.
                                    if (tempobj.type != 8 && tempobj.type != 16
                                            && tempobj.health > 0 && tempobj.state != -1
                                            && tempobj.state != 54 && tempobj.state != 67) {
                                        tempobj.resetAnimation(-1, 8);
                                        GameLogic.movers.removeElement(this);
                                    } else if (tempobj.health <= 0 && !tempobj.defeated) {
                                        tempobj.resetAnimation(7, 29);
                                        tempobj.defeated = true;
                                        // Decrementing i after removeElementAt makes the loop test
                                        // the monster that slid into slot i instead of skipping
                                        // it.
                                        GameLogic.sprites.removeElementAt(i--);
                                    }
                                } else if (tempobj.state != 70) {
                                    tempobj.resetAnimation(67, 6);
                                } else {
                                    GameLogic.movers.removeElement(this);
                                }
                            }
                        }
                    }
                }
                // Walls and the screen edge end a shot whatever monsters there are.
                if (GameLogic.view.isFloorAt(drawX, drawY)) {
                    GameLogic.movers.removeElement(this);
                } else if (Math.abs(drawX) > TileMap.cameraX + TileMap.viewWidth
                        || Math.abs(drawX) < TileMap.cameraX) {
                    // projectile went off screen
                    GameLogic.movers.removeElement(this);
                }
                break;
            case 8:
                // Tests the bullet box shifted 2 px right against the hero box, whose top here is
                // hero.drawY with no boxTop added. A hero in state 57, or one already defeated, is
                // not hit.
                if (SpriteTable.overlapsBox(drawX + boxAnchor + 2, drawY + boxTop, boxWidth,
                        boxHeight, GameLogic.hero.drawX + GameLogic.hero.boxAnchor,
                        GameLogic.hero.drawY, GameLogic.hero.boxWidth,
                        GameLogic.hero.boxHeight)
                        && GameLogic.hero.state != 57 && !GameLogic.hero.defeated) {
                    // A hit needs the hero alive and outside states 17 and 64. It costs damage (12
                    // for this type), starts state 17 and adds a hit effect at the hero. During 17
                    // or 64 with health left, the bullet passes through and stays in flight.
                    if (GameLogic.hero.health > 0 && GameLogic.hero.state != 17
                            && GameLogic.hero.state != 64) {
                        GameLogic.movers.removeElement(this);
                        GameLogic.hero.health -= damage;
                        GameLogic.hero.resetAnimation(17, 29);
                        GameLogic.addHit(GameLogic.hero.drawX + boxAnchor,
                                GameLogic.hero.drawY - GameLogic.hero.boxHeight, (byte) 4, 1);
                    } else {
                        // If health is already 0 or below, the first such contact clamps health to
                        // 0, sets defeated and removes the bullet.
                        if (GameLogic.hero.health <= 0) {
                            if (!GameLogic.hero.defeated) {
                                GameLogic.hero.resetAnimation(7, 31);
                                GameLogic.hero.health = 0;
                                GameLogic.hero.defeated = true;
                                GameLogic.movers.removeElement(this);
                                GameLogic.addHit(GameLogic.hero.drawX + boxAnchor,
                                        GameLogic.hero.drawY - GameLogic.hero.boxHeight, (byte) 4, 1);

                            }
                        }
                    }
                } else {
                    // A miss that reaches floor removes the bullet and adds a hit effect at its
                    // own position.
                    if (GameLogic.view.isFloorAt(drawX, drawY)) {
                        GameLogic.movers.removeElement(this);
                        GameLogic.addHit(drawX, drawY, (byte) 4, 1);
                    }
                }
                break;
            case 5:
                // Only a 5 px top strip, 2 px inset each side, hurts. It hurts only in state 9,
                // and it zeroes health outright.
                if (SpriteTable.overlapsBox(drawX + boxAnchor + 2, drawY + boxTop, boxWidth - 4, 5,
                        GameLogic.hero.drawX + GameLogic.hero.boxAnchor, GameLogic.hero.drawY,
                        GameLogic.hero.boxWidth, GameLogic.hero.boxHeight)
                        && GameLogic.hero.state != 57 && !GameLogic.hero.defeated) {
                    if (state == 9 && GameLogic.hero.health > 0 && GameLogic.hero.state != 64) {
                        GameLogic.hero.resetAnimation(64, 31);
                        GameLogic.hero.health = 0;
                        GameLogic.movers.removeElement(this);
                        return;
                    }
                }
                // check against the sides, facing the hero
                else if (
                        ((SpriteTable.overlapsBox(drawX + boxAnchor - 15, drawY + boxTop, boxWidth,
                                5,
                                GameLogic.hero.drawX + GameLogic.hero.boxAnchor, GameLogic.hero.drawY,
                                GameLogic.hero.boxWidth,
                                GameLogic.hero.boxHeight) && !GameLogic.hero.facingLeft)
                                ||
                                (SpriteTable.overlapsBox(drawX + boxAnchor + boxWidth, drawY
                                        + boxTop,
                                        boxWidth,
                                        5, GameLogic.hero.drawX + GameLogic.hero.boxAnchor,
                                        GameLogic.hero.drawY,
                                        GameLogic.hero.boxWidth,
                                        GameLogic.hero.boxHeight) && GameLogic.hero.facingLeft))
                                && GameLogic.hero.state == 43 && !GameLogic.hero.defeated) {
                    GameLogic.hero.resetAnimation(72, 28);
                }
                else if (GameLogic.hero.state == 71 && GameLogic.hero.animIndex == 9) {
                    GameLogic.movers.removeElement(this);
                    if (GameLogic.flags[1] == 0) {
                        GameLogic.pushEntry(40, 0, 0, GameLogic.pending);
                    }
                    if (!game.itemTaken[4]) {
                        GameLogic.pushEntry(40, 0, 0, GameLogic.queue);
                        game.itemTaken[4] = true;
                    }
                    GameLogic.flags[1]++;
                    break;
                }

                break;
            case 6:
                // versus enemy loop
                for (int i = 0; i < GameLogic.sprites.size(); i++) {
                    Monster tempobj = (Monster) GameLogic.sprites.elementAt(i);
                    // Monster types 9 to 13 ignore this shot. Only a 5 px strip from the bullet's
                    // boxTop is tested, against a monster box whose top is its drawY.
                    if (tempobj.type != 12 && tempobj.type != 13 &&
                            tempobj.type != 9 &&
                            tempobj.type != 10 &&
                            tempobj.type != 11 &&
                            SpriteTable.overlapsBox(drawX + boxAnchor, drawY + boxTop, boxWidth, 5,
                                    tempobj.drawX + tempobj.boxAnchor, tempobj.drawY,
                                    tempobj.boxWidth, tempobj.boxHeight)) {

                        // A not-defeated enemy is hit only in state 9. Zeroing health ends it in
                        // one hit, and type 16 also starts a screen shake.
                        if (!tempobj.defeated && state == 9) {
                            if (tempobj.health > 0 && tempobj.state != 64) {
                                if (tempobj.type != 16) {
                                    tempobj.resetAnimation(64, 11);
                                } else {
                                    TileMap.shakeTicks = 1;
                                    tempobj.resetAnimation(64, 8);
                                }
                                // Health is zeroed, but the monster stays in sprites here.
                                tempobj.health = 0;
                                GameLogic.movers.removeElement(this);

                                // type 8 enemies drop an item on some stages
                                if (tempobj.type == 8) {
                                    if (GameLogic.stage == 20) {
                                        if (!game.itemTaken[2]) {
                                            // Each drop array follows the order Enemy.setup reads:
                                            // type 0 (pickup), x, y 15 px above the enemy,
                                            // animation set, then kind. Kinds 7, 4 and 8 are the
                                            // pickups that set itemTaken[2], [0] and [1] when
                                            // collected. Those are the same flags tested before
                                            // each drop, so an item is not dropped again once
                                            // taken.
                                            short[] values =
                                                    { 0, tempobj.drawX,
                                                            (short) (tempobj.drawY - 15),
                                                            33, 7, 1 };

                                            game.addBlock(values);
                                        }
                                    } else if (GameLogic.stage == 4) {
                                        if (!game.itemTaken[0]) {
                                            short[] values =
                                                    { 0, tempobj.drawX,
                                                            (short) (tempobj.drawY - 15),
                                                            41, 4, 1 };

                                            game.addBlock(values);
                                        }
                                    } else if (GameLogic.stage == 9) {

                                        if (!game.itemTaken[1]) {
                                            short[] values =
                                                    { 0, tempobj.drawX,
                                                            (short) (tempobj.drawY - 15),
                                                            44, 8, 1 };

                                            game.addBlock(values);
                                        }
                                    }
                                }
                            }
                        }

                    }

                }
                break;

            case 7:
                // Works like type 2 but with a 20 by 2 box and no off-screen removal. It ends only
                // on a hit or on floor.
                if (SpriteTable.overlapsBox(drawX, drawY, 20, 2,
                        GameLogic.hero.drawX + GameLogic.hero.boxAnchor,
                        GameLogic.hero.drawY + GameLogic.hero.boxTop,
                        GameLogic.hero.boxWidth, GameLogic.hero.boxHeight)
                        && GameLogic.hero.state != 57 && !GameLogic.hero.defeated) {
                    if (GameLogic.hero.health > 0 && GameLogic.hero.state != 17
                            && GameLogic.hero.state != 64) {
                        GameLogic.movers.removeElement(this);
                        // throw player backwards
                        GameLogic.hero.health -= damage;
                        GameLogic.hero.resetAnimation(17, 29);
                    } else {
                        if (GameLogic.hero.health <= 0) {
                            if (!GameLogic.hero.defeated) {
                                GameLogic.hero.resetAnimation(7, 31);
                                GameLogic.hero.health = 0;
                                GameLogic.hero.defeated = true;
                                GameLogic.movers.removeElement(this);
                            }
                        }
                    }

                } else {
                    if (GameLogic.view.isFloorAt(drawX, drawY)) {
                        GameLogic.movers.removeElement(this);
                    }
                }
                break;
            case 4:
                timer++;
                // laser
                if (state == 7) {
                    timer = 0;
                    return;
                }
                // A column hits when its x lies strictly inside the hero box horizontally; there
                // is no vertical test. After one column deals damage timer is 0, so other columns
                // in the same call cannot add more.
                for (int i = 0; i < 6; i++) {
                    if (drawX + (i * 40) > GameLogic.hero.drawX + GameLogic.hero.boxAnchor
                            && drawX + (i * 40) < GameLogic.hero.drawX + GameLogic.hero.boxAnchor
                                    + GameLogic.hero.boxWidth) {
                        // throw player backwards
                        if (GameLogic.hero.health > 0 && GameLogic.hero.state != 17 && timer > 3) {
                            GameLogic.hero.resetAnimation(17, 29);
                            GameLogic.hero.health -= damage;
                            timer = 0;
                        } else {
                            if (GameLogic.hero.health <= 0) {
                                if (!GameLogic.hero.defeated) {
                                    GameLogic.hero.resetAnimation(7, 31);
                                    GameLogic.hero.defeated = true;
                                    GameLogic.hero.health = 0;
                                }
                            }
                        }
                    }
                }
                break;

            case 1:
            case 3:
                timer++;

                // Removal does not end the call; the slope test below still runs once for a state
                // 7 bullet.
                if (state == 7) {
                    GameLogic.movers.removeElement(this);
                }

                // the hero is hit when the bullet line passes between the slopes to its near and
                // far corners
                if (GameLogic.hero.drawX + GameLogic.hero.boxAnchor - drawX != 0) { // avoids division by zero
                    // Example: bullet at (0, 0), hero box from x 40 to 70, hero.drawY 80 and
                    // boxHeight 60. nearRatio = 20*100/40 = 50 and farRatio = 80*100/70 = 114, so
                    // 50 < 100 < 114 and the hero is hit. Widen the box to end at 80 and farRatio
                    // = 100, a miss. Math.abs makes the test the same on either side of the
                    // bullet.
                    nearRatio =
                            ((Math.abs(GameLogic.hero.drawY - GameLogic.hero.boxHeight - drawY) * 100)
                                    / Math.abs(GameLogic.hero.drawX + GameLogic.hero.boxAnchor - drawX));
                }

                if ((GameLogic.hero.drawX + GameLogic.hero.boxAnchor + GameLogic.hero.boxWidth
                        - drawX) != 0) {
                    farRatio =
                            ((Math.abs(GameLogic.hero.drawY - drawY) * 100) / Math
                                    .abs(GameLogic.hero.drawX + GameLogic.hero.boxAnchor
                                            + GameLogic.hero.boxWidth - drawX));
                }

                if (nearRatio < 100 && farRatio > 100) {
                    // throw player backwards
                    if (GameLogic.hero.health > 0 && GameLogic.hero.state != 17 && timer > 3) {
                        GameLogic.hero.resetAnimation(17, 29);
                        GameLogic.hero.health -= damage;
                        timer = 0;
                    } else {
                        if (GameLogic.hero.health <= 0) {
                            if (!GameLogic.hero.defeated) {
                                GameLogic.hero.resetAnimation(7, 31);
                                GameLogic.hero.defeated = true;
                                GameLogic.hero.health = 0;
                            }
                        }
                    }

                }
                break;
            case 2:
                // Check if the bullet hits with player sprite
                if (SpriteTable.overlapsBox(drawX, drawY, 5, 2,
                        GameLogic.hero.drawX + GameLogic.hero.boxAnchor,
                        GameLogic.hero.drawY + GameLogic.hero.boxTop,
                        GameLogic.hero.boxWidth, GameLogic.hero.boxHeight)
                        && GameLogic.hero.state != 57) {
                    if (GameLogic.hero.health > 0 && GameLogic.hero.state != 17
                            && GameLogic.hero.state != 64) {
                        GameLogic.movers.removeElement(this);
                        // throw player backwards
                        GameLogic.hero.health -= damage;
                        GameLogic.hero.resetAnimation(17, 29);
                    } else {
                        if (GameLogic.hero.health <= 0) {
                            if (!GameLogic.hero.defeated) {
                                GameLogic.hero.resetAnimation(7, 31);

                                GameLogic.hero.health = 0;

                                GameLogic.hero.defeated = true;
                                GameLogic.movers.removeElement(this);

                            }
                        }
                    }
                } else {
                    // On a miss the bullet ends on floor or once off screen, using the same camera
                    // test as type 0.
                    if (GameLogic.view.isFloorAt(drawX, drawY)) {
                        GameLogic.movers.removeElement(this);

                    } else if (Math.abs(drawX) > TileMap.cameraX + TileMap.viewWidth
                            || Math.abs(drawX) < TileMap.cameraX) {
                        // if projectile goes off of screen then remove it
                        GameLogic.movers.removeElement(this);
                    }
                }
                break;
            }
        }
    }

    private static int keepX(int x) {
        // Returns x unchanged; render uses it as the column's x.
        return x;
    }

    /**
     * Equals y + 7(px - x)/12 before truncation; coneEndY mirrors it below y.
     */
    private static int coneStartY(int x, int y, int px) {

        // Example: column x 130, eye point px 104, y 168 gives (-910 + 2016 + 728)/12 = 1834/12,
        // truncated to 152. coneEndY gives 2198/12 = 183, so the segment runs from 152 to 183
        // around 168.
        return (-7 * x + 12 * y + 7 * px) / 12;
    }

    private static int coneEndY(int x, int y, int px) {

        return (7 * x + 12 * y - 7 * px) / 12;
    }

    public final void resetAnimation(int newState, int sequence) {
        super.resetAnimation(newState, sequence);
    }

}
