/*
 * Drives enemy sprites once per tick. loadState fills position, kind (type), patrol range and
 * tuning from a short[] record. updateAi refreshes the hit box, runs the behaviour routine for the
 * kind, which reads the hero's position and state and switches state with resetAnimation, and then
 * maps the resulting state to an animation sequence, movement and frame advance. attackOverlap
 * applies contact damage to GameLogic.hero, and draw queues the current frame with SpriteTable.
 * All monsters share the static world, set by the first constructor call, through which attacks
 * queue projectile records with addMover. anchorX, homeX, animTick and retreating carry each
 * monster's own state between ticks.
 */
import java.util.Random;

/**
 * Behaviour is chosen first by type and then by state number. The same resetAnimation state
 * numbering is applied to GameLogic.hero, for example 17 on a hit and 7 or 86 on defeat.
 */
public final class Monster extends AnimatedSprite {

    /**
     * Shared by every Monster. It is assigned only while still null, so the GameLogic passed to
     * the first constructor is the one all monsters use for addMover and animValue, and arguments
     * to later constructors are ignored.
     */
    public static GameLogic world;
    /**
     * Each monster owns its own generator. Only resolveAttack (kind 8) draws from it, for the
     * lunge and reaction rolls.
     */
    private Random random;
    /**
     * Set true in kind 13's state 33, which subtracts 6 from drawY each tick, and false in state
     * 34, which adds 6. Nothing in this class reads it.
     */
    public boolean climbing;
    /**
     * Kind 14 only. attackOverlap sets it on a hit, and stepTowardPlayer clears it once the sprite
     * is back at cameraX + 10.
     */
    public boolean retreating = false;
    /**
     * X, touch point 0 included, where the current lunge began. State 25 in resolveEncounter and
     * resolveAttack ends the lunge by its distance from here. resetAnimation zeroes it, so every
     * lunge assigns it after calling resetAnimation; swapping that order would leave the anchor at
     * 0.
     */
    public int anchorX = 0;

    /**
     * Leaves state, position and kind to loadState. Only the generator, the shared world and
     * defeated are set here.
     */
    public Monster(GameLogic logic) {
        random = new Random();
        if (world == null) {
            world = logic;
        }
        defeated = false;
    }

    /**
     * The cast to short keeps the low 16 bits, so 40000 would be stored as -25536. Values must
     * stay within -32768..32767 to keep their meaning.
     */
    public final void setWalkTarget(int x, int y) {
        walkTargetX = (short) x;
        walkTargetY = (short) y;
    }

    /**
     * 0 faces left and any other value faces right, the same convention as record field [3] in
     * loadState.
     */
    public final void setFacing(int dir) {
        if (dir == 0) {
            facingLeft = true;
        } else {
            facingLeft = false;
        }
    }

    /**
     * The record layout is [0] kind (kept in type), [1] x, [2] y, [3] facing (0 means left),
     * [4] range kept in patrolRange, [5] animSet, [6] attackPower. In updateAi, attackOverlap and
     * draw, type selects the behaviour branch. A kind with no case here returns with animSet
     * and state unchanged.
     */
    public final void loadState(short[] data) {
        drawX = data[1];
        drawY = data[2];
        // The kind is narrowed to byte. The kinds handled in this switch run from 1 to 16, which
        // fit unchanged.
        type = (byte) data[0];
        patrolRange = data[4];
        attackPower = (byte) data[6];
        if (data[3] == 0) {
            facingLeft = true;
        } else {
            facingLeft = false;
        }
        // homeX keeps the spawn drawX. Patrol limits (homeX ± patrolRange) and the walk
        // home in state 26 are measured from it.
        homeX = drawX;
        // Every case sets animSet from data[5] and a start state. Kinds differ in health, damage
        // and frame, which the walking kinds use as their step. Kinds 9 to 13 set only animSet and
        // state, and keep whatever health, damage and frame the object already holds.
        switch (type) {
            case 1:
                super.animSet = (byte) data[5];
                // Kind 1 starts idle in state 8, where checkStrike waits for the hero.
                super.state = 8;
                super.frame = 4;
                // Hard mode changes the tuning. Here damage, the contact damage taken from
                // the hero, is 10 rather than 6.
                damage = (short) (GameLogic.hardMode ? 10 : 6);
                return;

            case 2:
                super.animSet = (byte) data[5];
                // Kind 2 starts directly in the chase state 53 of patrolAndShoot, so it moves
                // frame (4) px per tick from its first update.
                super.state = 53;
                super.frame = 4;
                return;

            case 4:
                super.animSet = (byte) data[5];
                super.state = 8;
                health = 60;
                maxHealth = health;
                // frame doubles as the per-tick walk step: 6 px in hard mode, otherwise 4.
                super.frame = (byte) (GameLogic.hardMode ? 6 : 4);
                damage = (short) (GameLogic.hardMode ? 8 : 6);
                return;

            case 5:
                super.animSet = (byte) data[5];
                // Kind 5 starts in the patrol state 21 around homeX instead of idling.
                super.state = 21;
                health = 60;
                maxHealth = health;
                super.frame = (byte) (GameLogic.hardMode ? 6 : 4);
                damage = (short) (GameLogic.hardMode ? 8 : 6);
                return;

            // Kind 8's health depends on GameLogic.stage: 50 on stage 4, 100 on stage 9, 120 on
            // stage 20, and unchanged on any other stage. There is no return, so execution falls
            // into case 16 for the shared setup.
            case 8:
                if (GameLogic.stage == 4) {
                    health = 50;
                } else if (GameLogic.stage == 9) {
                    health = 100;
                } else if (GameLogic.stage == 20) {
                    health = 120;
                }
            case 16:
                // The guard keeps the stage health of a kind 8 that arrives by fall-through from
                // being overwritten with 100. Kinds 8 and 16 set neither frame nor maxHealth here.
                if (type == 16) {
                    health = 100;
                }
                super.animSet = (byte) data[5];
                super.state = 8;
                // Contact damage is 10 for both kinds, whatever the difficulty.
                damage = 10;
                return;

            // Kind 3 is set up like kind 1. It is driven by checkAttack, the shorter-range
            // counterpart of checkStrike.
            case 3:
                super.animSet = (byte) data[5];
                super.state = 8;
                super.frame = 4;
                super.damage = (short) (GameLogic.hardMode ? 10 : 6);
                return;

            // Kind 6 matches kind 4 in tuning. In patrolAndShoot, kind 6 has no chase branch and
            // no walking step in state 53.
            case 6:
                super.animSet = (byte) data[5];
                super.state = 8;
                health = 60;
                maxHealth = health;
                super.frame = (byte) (GameLogic.hardMode ? 6 : 4);
                super.damage = (short) (GameLogic.hardMode ? 8 : 6);
                return;

            // Kind 7 matches kind 5: it starts on patrol with the same health, step and damage.
            case 7:
                super.animSet = (byte) data[5];
                super.state = 21;
                health = 60;
                maxHealth = health;
                super.frame = (byte) (GameLogic.hardMode ? 6 : 4);
                super.damage = (short) (GameLogic.hardMode ? 8 : 6);
                return;

            // Kinds 9 to 13 need only a sequence set and a start state, because updateAi gives
            // them no behaviour routine.
            case 9:
                super.animSet = (byte) data[5];
                super.state = 8;
                return;

            case 10:
                super.animSet = (byte) data[5];
                super.state = 8;
                return;

            case 11:
                super.animSet = (byte) data[5];
                super.state = 8;
                return;

            case 12:
                super.animSet = (byte) data[5];
                super.state = 8;
                return;

            // Kinds 15 and 14 start in state 82 with damage 8. Their starting positions come from
            // the record, and nudgeHorizontal or stepTowardPlayer moves them from there.
            case 15:
                damage = 8;
                super.animSet = (byte) data[5];
                super.state = 82;
                return;

            case 13:
                super.animSet = (byte) data[5];
                super.state = 8;
                return;

            case 14:
                damage = 8;
                super.animSet = (byte) data[5];
                super.state = 82;
                return;
        }
    }

    /**
     * Close-range strike for kind 1, which can start only while the monster faces left. Idle (8)
     * turns into a windup (28) when the hero is 40 to 80 px to the left and his y lies between
     * selfY and selfY + 90. The windup becomes the strike (9) once animTick passes 10, and the
     * strike falls back to idle when the hero leaves the band. Example: self x 200 and hero x 150
     * lies inside 120..160, so the windup starts.
     */
    private void checkStrike(AnimatedSprite self, AnimatedSprite player) {
        // For both sprites, x is drawX plus touchPoints[0] and y is drawY plus boxTop.
        int selfX = self.drawX + self.touchPoints[0];
        int selfY = self.drawY + self.boxTop;
        int targetX = player.drawX + player.touchPoints[0];
        int targetY = player.drawY + player.boxTop;
        switch (self.state) {
            case 8:
                if (facingLeft) {
                    if (targetX > selfX - 80 && targetX < selfX - 40 && targetY < selfY + 90 && targetY > selfY) {
                        resetAnimation(28, 1);
                    }
                }
                return;
            case 9:
                if (facingLeft) {
                    // These bounds are inclusive, while the start test in state 8 is strict. A
                    // hero exactly 40 or 80 px away therefore keeps an ongoing strike going but
                    // would not start one.
                    if (!(targetX >= selfX - 80 && targetX <= selfX - 40 && targetY <= selfY + 90 && targetY >= selfY)) {
                        resetAnimation(8, 0);
                    }
                }
                // At animIndex 2 the strike queues a mover record whose second entry is 1, placed
                // at the box anchor x and at drawY + boxHeight.
                if (super.animIndex == 2) {
                    super.extraData = new short[]{1, 1, 0, 0, (short) (drawX + boxAnchor), (short) (drawY + boxHeight), 0, 0};
                    world.addMover(extraData);
                }
                return;
            case 28:
                animTick++;
                // The count is strict, so the strike begins only after animTick exceeds 10 while
                // in state 28.
                if (animTick > 10) {
                    resetAnimation(9, 2);
                }
                break;
        }
    }

    /**
     * Same cycle as checkStrike, used for kind 3. The band is 40 to 60 px to the left with no
     * vertical test, the windup ends once animTick passes 5, and the queued record has 3 as its
     * second entry.
     */
    private void checkAttack(AnimatedSprite self, AnimatedSprite player) {
        int selfX = self.drawX + self.touchPoints[0];
        int targetX = player.drawX + player.touchPoints[0];
        switch (self.state) {
            case 8:
                if (!facingLeft) {
                    return;
                }
                if (targetX > selfX - 60 && targetX < selfX - 40) {
                    resetAnimation(28, 1);
                }
                return;
            case 9:
                if (facingLeft) {
                    if (!(targetX >= selfX - 60 && targetX <= selfX - 40)) {
                        resetAnimation(8, 0);
                    }
                }
                if (super.animIndex == 2) {
                    super.extraData = new short[]{1, 3, 0, 0, (short) (drawX + boxAnchor), (short) (drawY + boxHeight), 0, 0};
                    world.addMover(extraData);
                }
                return;
            case 28:
                animTick++;
                if (animTick > 5) {
                    resetAnimation(9, 2);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Runs for kind 14 in state 82 only, and does nothing while the hero is in state 86, the state
     * attackOverlap gives him on a fatal hit by kinds 14 and 15. The x motion is a cycle: hold at
     * the left camera edge for 15 ticks, charge when lined up, then return to the edge.
     */
    private void stepTowardPlayer(AnimatedSprite self, AnimatedSprite target) {
        int selfY = self.drawY + self.boxTop;
        int targetY = target.drawY + target.boxTop;
        switch (self.state) {
            case 82:
                if (GameLogic.hero.state != 86) {
                    animTick++;
                    if (animTick <= 15) {
                        // During the hold the sprite is set to cameraX + 10 every tick, so it
                        // stays with a scrolling camera.
                        self.drawX = (short) (TileMap.cameraX + 10);
                    } else if (self.drawY - 5 > GameLogic.hero.drawY || self.drawY - 5 < GameLogic.hero.drawY - GameLogic.hero.boxHeight) {
                        if (self.drawX > (short) (TileMap.cameraX + 10)) {
                            self.drawX -= 4;
                        } else {
                            self.drawX = (short) (TileMap.cameraX + 10);
                            animTick = 0;
                        }
                    } else if (!retreating) {
                        // When lined up and not yet retreating, the monster charges at 6 px per tick
                        // plus the hero's speed, so it gains on a moving hero.
                        self.drawX += 6 + GameLogic.hero.speed;
                    } else if (retreating) {
                        // After a hit (retreating, set in attackOverlap) the monster retreats to the
                        // edge. It then stops retreating and waits again.
                        if (self.drawX > (short) (TileMap.cameraX + 10)) {
                            self.drawX -= 4;
                        } else {
                            self.drawX = (short) (TileMap.cameraX + 10);
                            retreating = false;
                            animTick = 0;
                        }
                    }
                    // Vertical tracking uses selfY and targetY taken before this tick's x move. It
                    // runs after every branch, the hold included, and closes 2 px per tick toward
                    // the hero's box top.
                    if (targetY > selfY) {
                        self.drawY += 2;
                        return;
                    } else if (targetY < selfY) {
                        self.drawY -= 2;
                        return;
                    }
                    break;
                }
        }
    }

    /**
     * Kind 15 in state 82 moves by hero.speed - 10 each tick. With speed 4 it slides 6 px toward
     * smaller x, with speed 10 it stays put, and above 10 it moves toward larger x.
     */
    private static void nudgeHorizontal(AnimatedSprite self, AnimatedSprite target) {
        switch (self.state) {
            case 82:
                self.drawX += GameLogic.hero.speed - 10;
        }
    }

    /**
     * Facing only changes outside a dead zone of bias px around the target, so sprites that are
     * nearly level do not flip every tick. Example with bias 10 and target 100: self at 111 faces
     * left, self at 89 faces right, and 90..110 keeps the current facing.
     */
    private static void updateFacing(AnimatedSprite self, int selfX, int targetX, int bias) {
        if (selfX > bias + targetX) {
            self.facingLeft = true;
            return;
        } else if (selfX < targetX - bias) {
            self.facingLeft = false;
            return;
        }
    }

    /**
     * Shared ranged AI for kinds 2, 4, 5, 6 and 7, called from updateAi with fireRange 60 and
     * sightRange 80. Idle (8) or patrol (21) spots the hero and switches to alert (70). The alert
     * leads to a windup (28 or 68) or a chase (53), and the windup leads to a shot (9 or 69).
     * Losing the hero sends kinds 4 and 6 to idle and kinds 5 and 7 home through state 26. Ahead
     * means on the facing side, and in line means the monster's box top lies between the hero's
     * top and a few px past his box top.
     */
    private void patrolAndShoot(AnimatedSprite self, AnimatedSprite target, int fireRange, int sightRange) {
        int selfX = self.drawX + self.touchPoints[0];
        int selfY = self.drawY + self.boxTop;
        int targetX = target.drawX + target.touchPoints[0];
        int targetY = target.drawY + target.boxTop;
        switch (self.state) {
            case 8:
                switch (type) {
                    case 4:
                        // Kind 4 looks both ways: animTick values 1 to 49 face left, 50 to 99 face
                        // right, and 100 resets the count without changing facing.
                        animTick++;
                        if (animTick < 50) {
                            facingLeft = true;
                        } else if (animTick >= 50 && animTick < 100) {
                            facingLeft = false;
                        } else {
                            animTick = 0;
                        }
                        break;
                    case 5:
                        // Kind 5 turns round and resumes its patrol when animTick reaches exactly
                        // 60.
                        animTick++;
                        if (animTick == 60) {
                            facingLeft = !facingLeft;
                            resetAnimation(21, 2);
                        }
                }
                // This runs for every kind in state 8, after the inner switch. The hero counts as
                // spotted when he is ahead within sightRange on the facing side and the monster's box
                // top lies between the hero's top and 10 px below his box top. Example with sightRange
                // 80, facing right at x 100: a hero at 150 triggers, one at 190 does not.
                if ((targetX < selfX + sightRange && targetX > selfX && !facingLeft || targetX > selfX - sightRange && targetX < selfX && facingLeft) && selfY > targetY - target.boxHeight && selfY < targetY + 10) {
                    resetAnimation(70, 12);
                    return;
                }
                break;

            case 69:
            case 9:
                if (selfY > targetY - target.boxHeight && selfY < targetY + 20) {
                    updateFacing(self, selfX, targetX, 0);
                }
                // Each shot is queued at animIndex 1 with x speed 15 toward the facing side. State
                // 9 places it at drawY - 32 and state 69 at drawY - 23.
                if (super.animIndex == 1) {
                    if (super.state == 9) {
                        super.extraData = new short[]{1, 2, 0, 0, drawX, (short) (drawY - 32), (short) (facingLeft ? -15 : 15), 4};
                    } else {
                        super.extraData = new short[]{1, 2, 0, 0, drawX, (short) (drawY - 23), (short) (facingLeft ? -15 : 15), 4};
                    }
                    world.addMover(extraData);
                }
                break;

            case 21:
                switch (type) {
                    case 5:
                    case 7:
                        if (self.facingLeft) {
                            // Kinds 5 and 7 patrol spawn ± patrolRange. Example: spawn 300 and
                            // range 80 give idle beyond 220..380.
                            if (selfX < homeX - patrolRange) {
                                resetAnimation(8, 0);
                            } else {
                                self.drawX -= self.frame;
                                turnIfEdge(self.frame);
                            }
                        } else if (selfX > homeX + patrolRange) {
                            resetAnimation(8, 0);
                        } else {
                            self.drawX += self.frame;
                            turnIfEdge(self.frame);
                        }
                        if (targetX < selfX + sightRange && targetX > selfX && !facingLeft || targetX > selfX - sightRange && targetX < selfX && facingLeft) {
                            if (selfY <= targetY - target.boxHeight || selfY >= targetY + 10) {
                                // A break inside this inner switch leaves only the type switch, so
                                // kinds 5 and 7 still reach the sighting test and facing update
                                // below.
                                break;
                            }
                            resetAnimation(70, 12);
                        }
                        break;
                }
                if ((targetX < selfX + sightRange && targetX > selfX && !facingLeft || targetX > selfX - sightRange && targetX < selfX && facingLeft) && selfY > targetY - target.boxHeight && selfY < targetY + 10) {
                    resetAnimation(70, 12);
                }
                // With + 0 this facing window is narrower than in the other states: the box top
                // must lie strictly between the hero's top (targetY - boxHeight) and targetY
                // itself.
                if (selfY > targetY - target.boxHeight && selfY < targetY + 0) {
                    updateFacing(self, selfX, targetX, 10);
                }
                break;

            case 26:
                if (selfY > targetY - target.boxHeight && selfY < targetY + 10) {
                    updateFacing(self, selfX, targetX, 10);
                }
                // walk back towards the spawn position
                if (selfX > homeX + touchPoints[0]) {
                    self.facingLeft = true;
                    self.drawX -= self.frame;
                    turnIfEdge(self.frame);
                } else if (selfX == homeX + touchPoints[0]) {
                    resetAnimation(21, 2);
                }
                if (selfX < homeX + touchPoints[0]) {
                    self.facingLeft = false;
                    self.drawX += self.frame;
                    turnIfEdge(self.frame);
                    return;
                } else if (selfX == homeX + touchPoints[0]) {
                    resetAnimation(21, 0);
                    return;
                }
                break;

            case 28:
            case 68:
                if (selfY > targetY - target.boxHeight && selfY < targetY + 20) {
                    updateFacing(self, selfX, targetX, 0);
                }
                if ((targetX < selfX + fireRange && targetX > selfX && !facingLeft || targetX > selfX - fireRange && targetX < selfX && facingLeft) && selfY > targetY - target.boxHeight && selfY < targetY + 10) {
                    animTick++;
                    // The windup waits 7 ticks in hard mode and 10 otherwise. A hero in state 43 or
                    // 44 draws the state 69 shot instead of state 9.
                    if (animTick > (GameLogic.hardMode ? 7 : 10)) {
                        if (target.state != 43 && target.state != 44) {
                            resetAnimation(9, 4);
                            return;
                        }
                        resetAnimation(69, 5);
                        return;
                    }
                    break;
                }
                // If the hero is no longer ahead in line, kinds 4 and 6 go idle and kinds 5 and 7
                // walk home. If he is ahead but beyond fireRange, the monster chases, except kind 6,
                // which idles.
                if (!(targetX > selfX + fireRange && targetX >= selfX && !facingLeft || targetX < selfX - fireRange && targetX <= selfX && facingLeft) || selfY <= targetY - target.boxHeight || selfY >= targetY + 10) {
                    // Kind 2 has no case in this switch, so it stays in its windup state.
                    switch (type) {
                        case 4:
                        case 6:
                            resetAnimation(8, 0);
                            break;
                        case 5:
                        case 7:
                            resetAnimation(26, 2);
                            break;
                    }
                    return;
                }
                switch (type) {
                    case 2:
                    case 4:
                    case 5:
                    case 7:
                        resetAnimation(53, 2);
                        break;
                    case 6:
                        resetAnimation(8, 0);
                        break;
                }
                return;

            case 53:
                // Coming within fireRange ends the chase with a windup: 68 if the hero is in state
                // 43 or 44, and 28 otherwise. There is no return, so this tick still updates
                // facing and moves the sprite.
                if ((targetX < selfX + fireRange && targetX > selfX && !facingLeft || targetX > selfX - fireRange && targetX < selfX && facingLeft) && selfY > targetY - target.boxHeight && selfY < targetY + 10) {
                    if (target.state == 43 || target.state == 44) {
                        resetAnimation(68, 5);
                    } else {
                        resetAnimation(28, 4);
                    }
                }

                if (selfY > targetY - target.boxHeight && selfY < targetY + 10) {
                    updateFacing(self, selfX, targetX, 0);
                }
                // While chasing, the edge probe looks 2 px farther than the step. Kind 2 chases
                // without a limit, and kind 6 has no case here, so it does not move in this state.
                switch (type) {
                    case 2:
                        if (self.facingLeft) {
                            self.drawX -= self.frame;
                            turnIfEdge(self.frame + 2);
                            break;
                        }
                        self.drawX += self.frame;
                        turnIfEdge(2 + self.frame);
                        break;

                    case 4:
                        if (self.facingLeft) {
                            // Kinds 4, 5 and 7 give up the chase when the hero is more than
                            // patrolRange ahead of them.
                            if ((selfX - patrolRange) > (targetX)) {
                                resetAnimation(8, 0);
                            } else {
                                self.drawX -= self.frame;
                                turnIfEdge(self.frame + 2);
                            }
                            break;
                        }
                        // Example with patrolRange 100, facing right at x 300: a hero at 401 or
                        // beyond ends the chase, while one at 400 keeps it going.
                        if ((selfX + patrolRange) < (targetX)) {
                            resetAnimation(8, 0);
                        } else {
                            self.drawX += self.frame;
                            turnIfEdge(2 + self.frame);
                        }
                        break;

                    case 5:
                    case 7:
                        if (self.facingLeft) {
                            if ((selfX - patrolRange) > (targetX)) {
                                resetAnimation(26, 4);
                            } else {
                                self.drawX -= self.frame;
                                turnIfEdge(self.frame + 2);
                            }
                            break;
                        }
                        if ((selfX + patrolRange) < (targetX)) {
                            resetAnimation(26, 4);
                        } else {
                            self.drawX += self.frame;
                            turnIfEdge(2 + self.frame);
                        }
                        break;
                }
                return;

            case 70:
                // State 70 is the alert. Within fireRange, the monster attacks after 5 ticks (3 in
                // hard mode). Ahead but farther, it chases after 8 ticks. Otherwise it idles or
                // returns home.
                if ((targetX <= selfX + fireRange && targetX > selfX && !facingLeft || targetX >= selfX - fireRange && targetX < selfX && facingLeft) && selfY > targetY - target.boxHeight && selfY < targetY + 10) {
                    animTick++;
                    // Here fireRange is inclusive, so a hero exactly 60 px ahead already counts as
                    // in range, unlike the strict tests of states 8, 28 and 53.
                    if (target.state != 43 && target.state != 44) {
                        if (animTick > (GameLogic.hardMode ? 3 : 5)) {
                            resetAnimation(28, 4);
                        }
                    } else if (animTick > (GameLogic.hardMode ? 3 : 5)) {
                        resetAnimation(68, 5);
                    }
                } else if ((targetX > selfX + fireRange && targetX > selfX && !facingLeft || targetX < selfX - fireRange && targetX < selfX && facingLeft) && selfY > targetY - target.boxHeight && selfY < targetY + 10) {
                    // Kind 6 has no case in this switch, and kind 2 has none in the next one, so
                    // in those situations those kinds simply stay alert.
                    switch (type) {
                        case 2:
                        case 4:
                        case 5:
                        case 7:
                            animTick++;
                            if (animTick > 8) {
                                resetAnimation(53, 2);
                            }
                            break;
                    }
                } else {
                    switch (type) {
                        case 4:
                        case 6:
                            resetAnimation(8, 0);
                            break;
                        case 5:
                        case 7:
                            resetAnimation(26, 1);
                            break;
                    }
                }
                if (selfY > targetY - target.boxHeight && selfY < targetY + 10) {
                    updateFacing(self, selfX, targetX, 10);
                    return;
                }
                break;

            case 67:
                // After animTick passes 80 in state 67, the monster switches to state 55. updateAi
                // shows state 55 with sequence 10 and passes 8 and 0 to advanceFrame.
                animTick++;
                if (animTick > 80) {
                    resetAnimation(55, 10);
                }
                break;
        }
    }

    /**
     * Kind 16's routine, called with shootRange 90 and throwRange 50, with distances measured
     * ahead on the facing side. More than 90 px means walk (21), 50 to 90 px means wind up (28)
     * and then shoot (9), and 50 px or less means a burst (14). Leaving the engagement box of
     * patrolRange + 50 px returns the monster to idle (8), and a grab in state 17 can turn into a
     * lunge (25) that ends after 100 px.
     */
    private void resolveEncounter(AnimatedSprite self, AnimatedSprite target, int shootRange, int throwRange) {
        int selfX = self.drawX + self.touchPoints[0];
        int selfY = self.drawY + self.boxTop;
        int targetX = target.drawX + target.touchPoints[0];
        int targetY = target.drawY + target.boxTop;
        switch (self.state) {
            case 8:
                animTick++;
                updateFacing(self, selfX, targetX, 10);
                // The engagement box is patrolRange + 50 px each side. Beyond shootRange ahead the
                // monster walks, between throwRange and shootRange it winds up, and within
                // throwRange it fires a burst.
                if (targetX < selfX + patrolRange + 50 && targetX > selfX - patrolRange - 50 && selfY > targetY - target.boxHeight && selfY < targetY + 10) {
                    // Example with patrolRange 100, so the box spans 150 px each side. Facing
                    // right at 300, a hero at 420 starts the walk at once, one at 360 starts the
                    // windup once animTick passes 5, and one at 330 starts the burst once animTick
                    // passes 10.
                    if (selfX - shootRange > targetX && facingLeft || selfX + shootRange < targetX && !facingLeft) {
                        resetAnimation(21, 2);
                        break;
                    }
                    if ((facingLeft && selfX - targetX <= shootRange && selfX - targetX >= throwRange || !facingLeft && targetX - selfX <= shootRange && targetX - selfX >= throwRange)) {
                        if (animTick > 5) {
                            resetAnimation(28, 4);
                            break;
                        }
                        break;
                    }
                    if ((facingLeft && selfX - targetX <= throwRange || !facingLeft && targetX - selfX <= throwRange)) {
                        if (animTick > 10) {
                            resetAnimation(14, 6);
                            break;
                        }
                        break;
                    }
                    break;
                }
                break;

            case 14:
                // Every tick spent on currentFrame 1 queues one more shot, each with a larger
                // animTick, so the x speed falls and the y speed rises. Facing right, animTick 1
                // gives x 2 and y 6, animTick 2 gives 1 and 7, and animTick 3 gives 0 and 8.
                if (currentFrame == 1) {
                    animTick++;
                    short[] shot = new short[]{1, 8, 34, 6, (short) (drawX + boxAnchor), (short) (drawY - 40), (short) (facingLeft ? -(4 - (animTick + 1)) : 4 - (animTick + 1)), (short) (5 + animTick)};
                    world.addMover(shot);
                }
                // The burst ends at animIndex 11, back to idle with sequence 1.
                if (!(super.animIndex == 11)) {
                    break;
                }
                resetAnimation(8, 1);
                break;

            case 17:
                // A grab lands only at animIndex 3 with the hero within 90 px. It knocks the hero
                // back and takes 5 from his health.
                if (Math.abs(selfX - targetX) >= 90 || super.animIndex != 3) {
                    break;
                }
                resetAnimation(25, 3);
                GameLogic.hero.resetAnimation(17, 29);
                GameLogic.hero.health -= 5;
                anchorX = selfX;
                break;

            case 25:
                // Kind 16's lunge moves 8 px per tick in updateAi. While its direction holds, the
                // distance exceeds 100 after 13 moves (104 px), and the next call ends the lunge.
                if (Math.abs(selfX - anchorX) > 100) {
                    resetAnimation(8, 1);
                }
                break;

            case 21:
                animTick++;
                if (selfY > targetY - target.boxHeight && selfY < targetY + 20) {
                    updateFacing(self, selfX, targetX, 10);
                }
                // State 21 allows a margin of 20 past the hero's box top instead of 10, so a walk
                // already under way tolerates a slightly larger height difference.
                if (!(targetX < selfX + patrolRange + 50 && targetX > selfX - patrolRange - 50 && selfY > targetY - target.boxHeight && selfY < targetY + 20)) {
                    resetAnimation(8, 1);
                    break;
                }
                if ((facingLeft && selfX - targetX <= shootRange && selfX - targetX >= throwRange || !facingLeft && targetX - selfX <= shootRange && targetX - selfX >= throwRange)) {
                    if (animTick > 5) {
                        resetAnimation(28, 4);
                        break;
                    }
                    break;
                }
                if ((facingLeft && selfX - targetX <= throwRange || !facingLeft && targetX - selfX <= throwRange)) {
                    if (animTick > 10) {
                        resetAnimation(14, 6);
                    }
                }
                break;

            case 9:
                animTick++;
                // At animIndex 4 a shot is queued at drawY - 19 with x speed 12 toward the facing
                // side. animIndex 8 ends the shot.
                if (super.animIndex == 4) {
                    short[] shot = new short[]{1, 7, 0, 0, (short) (drawX + boxAnchor), (short) (drawY - 19), (short) (facingLeft ? -12 : 12), 0};
                    world.addMover(shot);
                }
                if (!(super.animIndex == 8)) {
                    break;
                }
                resetAnimation(8, 1);
                break;

            case 28:
                animTick++;
                if (selfY > targetY - target.boxHeight && selfY < targetY + 20) {
                    updateFacing(self, selfX, targetX, 10);
                }
                if (!(targetX < selfX + patrolRange + 50 && targetX > selfX - patrolRange - 50 && selfY > targetY - target.boxHeight && selfY < targetY + 20)) {
                    resetAnimation(8, 1);
                    break;
                }
                // Unlike states 8 and 21, the windup acts at once, without waiting on animTick.
                if ((facingLeft && selfX - targetX <= shootRange && selfX - targetX >= throwRange || !facingLeft && targetX - selfX <= shootRange && targetX - selfX >= throwRange)) {
                    resetAnimation(9, 5);
                    break;
                }
                if ((facingLeft && selfX - targetX <= throwRange || !facingLeft && targetX - selfX <= throwRange)) {
                    resetAnimation(14, 6);
                    break;
                }
                break;

            // While dying (64) the routine does nothing; updateAi plays the death and removes the
            // sprite.
            case 64:
                break;

            case 67:
                animTick++;
                if (!(animTick > 50)) {
                    break;
                }
                resetAnimation(8, 1);
                break;
        }
    }

    /**
     * Kind 8's melee routine, called with range 15. Idle (8) chases (53) a hero who is beyond
     * range but inside the engagement box, or swings (9) at one within range once animTick passes
     * 5. The swing recovers through state 90. Lunges (25) start from the hit reaction (17), the
     * chase, the alert (70) or the wait (67), either on a random roll or by distance.
     */
    private void resolveAttack(AnimatedSprite self, AnimatedSprite target, int range) {
        int selfX = self.drawX + self.touchPoints[0];
        int selfY = self.drawY + self.boxTop;
        int targetX = target.drawX + target.touchPoints[0];
        int targetY = target.drawY + target.boxTop;
        switch (self.state) {
            case 8:
                animTick++;
                updateFacing(self, selfX, targetX, 10);
                if (targetX < selfX + patrolRange + 50 && targetX > selfX - patrolRange - 50 && selfY > targetY - target.boxHeight && selfY < targetY + 10) {
                    if (selfX - range > targetX && facingLeft || selfX + range < targetX && !facingLeft) {
                        resetAnimation(53, 4);
                        break;
                    } else if ((facingLeft && selfX - targetX <= range || !facingLeft && targetX - selfX <= range)) {
                        if (animTick > 5) {
                            resetAnimation(9, 10);
                            break;
                        }
                    }
                    break;
                }
                break;

            case 9:
                if (!(super.animIndex == 7)) {
                    break;
                }
                updateFacing(self, selfX, targetX, 10);
                resetAnimation(90, 1);
                break;

            case 17:
                animTick++;
                if (!(animTick > 3)) {
                    break;
                }
                facingLeft = !facingLeft;
                // Facing has just flipped. An odd roll with the hero within 90 px starts a lunge;
                // otherwise the monster swings and puts the hero into state 17 with sequence 29.
                if (Math.abs(random.nextInt()) % 2 == 1 && Math.abs(selfX - targetX) < 90) {
                    resetAnimation(25, 12);
                    anchorX = selfX;
                    break;
                } else if (Math.abs(random.nextInt()) % 1 != 0) {
                    break;
                }
                resetAnimation(9, 10);
                GameLogic.hero.resetAnimation(17, 29);
                break;

            case 25:
                // Kind 8's lunge moves 6 px per tick in updateAi. While its direction holds, 56 px
                // is exceeded after 10 moves (60 px).
                if (!(Math.abs(selfX - anchorX) > 56)) {
                    break;
                }
                resetAnimation(90, 1);
                break;

            case 26:
                // Same walk home as state 26 in patrolAndShoot, but it ends in idle 8. In state
                // 26, kind 8 moves frame px here and another 4 px in updateAi; in state 53 only
                // updateAi moves it.
                if (selfX > homeX + touchPoints[0]) {
                    self.facingLeft = true;
                    self.drawX -= self.frame;
                    turnIfEdge(self.frame);
                } else if (selfX == homeX + touchPoints[0]) {
                    resetAnimation(8, 1);
                }
                if (selfX < homeX + touchPoints[0]) {
                    self.facingLeft = false;
                    self.drawX += self.frame;
                    turnIfEdge(self.frame);
                    return;
                } else if (selfX == homeX + touchPoints[0]) {
                    resetAnimation(8, 1);
                    return;
                }
                break;

            case 53:
                if (selfY > targetY - target.boxHeight && selfY < targetY + 10) {
                    updateFacing(self, selfX, targetX, 10);
                }
                // When the hero faces the monster from beyond range while in state 9 or 28, the
                // monster switches to the alert state 70. In any other hero state the break skips
                // the remaining tests this tick.
                if ((facingLeft && !target.facingLeft && selfX - targetX > range || !facingLeft && target.facingLeft && targetX - selfX > range) && selfY > targetY - target.boxHeight && selfY < targetY + 10) {
                    if (target.state != 9 && target.state != 28) {
                        break;
                    }
                    resetAnimation(70, 3);
                    break;
                }
                if ((facingLeft && selfX - targetX <= range || !facingLeft && targetX - selfX <= range) && selfY > targetY - target.boxHeight && selfY < targetY + 10) {
                    resetAnimation(9, 10);
                    break;
                }
                // The lunge roll passes only for values 91 to 99 of the hundred, about 9 in 100.
                // It also needs the hero within 90 px and in line.
                if (Math.abs(random.nextInt()) % 100 <= 90 || Math.abs(selfX - targetX) >= 90 || selfY <= targetY - target.boxHeight || selfY >= targetY + 10) {
                    break;
                }
                resetAnimation(25, 12);
                anchorX = selfX;
                break;

            case 70:
                animTick++;
                if (animTick > 15) {
                    // After 15 alert ticks, a roll of 81 to 99 (about 19 in 100) with the hero
                    // within 90 px starts a lunge. Any other result resumes the chase.
                    if (Math.abs(random.nextInt()) % 100 > 80 && Math.abs(selfX - targetX) < 90) {
                        resetAnimation(25, 12);
                        anchorX = selfX;
                        break;
                    } else {
                        resetAnimation(53, 4);
                    }
                    break;
                }
                break;
            case 67:
                animTick++;
                // The wait lasts 20 ticks. After that, a hero within 90 px draws a lunge, and a
                // farther one sends the monster to idle.
                if (animTick <= 20) {
                    break;
                }
                updateFacing(self, selfX, targetX, 10);
                if (Math.abs(selfX - targetX) < 90) {
                    resetAnimation(25, 12);
                    anchorX = selfX;
                    break;
                } else {
                    updateFacing(self, selfX, targetX, 10);
                    resetAnimation(8, 1);
                    break;
                }
            case 90:
                // Recovery after a swing or lunge lasts until animTick passes 10, then the monster
                // returns to idle.
                animTick++;
                if (!(animTick <= 10)) {
                    resetAnimation(8, 1);
                    break;
                }
                break;
        }
    }

    /**
     * Per-tick entry point. updateBounds runs first, so the touch points and box the routines
     * measure from match the current state. Each kind then runs its routine, if it has one, and
     * maps its state, possibly just changed, to animSequence and a frame advance. advanceFrame
     * takes a state and sequence pair, with -1 and -1 where none is given.
     */
    public final void updateAi() {
        updateBounds();
        switch (type) {
            case 1:
                checkStrike(this, GameLogic.hero);
                switch (state) {
                    case 9:
                        super.animSequence = 2;
                        super.advanceFrame(28, 1);
                        break;
                    case 8:
                        super.animSequence = 0;
                        super.advanceFrame(-1, -1);
                        break;
                    case 28:
                        super.animSequence = 1;
                        super.advanceFrame(-1, -1);
                        break;
                }
                return;

            case 8:
                resolveAttack(this, GameLogic.hero, 15);
                switch (state) {
                    case 90:
                        super.animSequence = 1;
                        super.advanceFrame(-1, -1);
                        break;
                    case 70:
                        super.animSequence = 3;
                        // The alert uses advanceFrameTo with index 4 instead of advanceFrame.
                        super.advanceFrameTo((byte) 4);
                        break;
                    case 53:
                    case 26:
                        super.animSequence = 4;
                        // Kind 8 walks 4 px per tick in both the chase (53) and the walk home
                        // (26), probing 4 px ahead for edges.
                        if (facingLeft) {
                            drawX -= 4;
                            turnIfEdge(4);
                        } else {
                            drawX += 4;
                            turnIfEdge(4);
                        }
                        advanceFrame(-1, -1);
                        break;
                    case 67:
                        super.animSequence = 8;
                        super.advanceFrame(-1, -1);
                        break;
                    case 25:
                        if (facingLeft) {
                            drawX -= 6;
                            turnIfEdge(6);
                        } else {
                            drawX += 6;
                            turnIfEdge(6);
                        }
                        super.animSequence = 12;
                        super.advanceFrame(-1, -1);
                        break;
                    case 54:
                        super.animSequence = 6;
                        super.advanceFrame(-1, -1);
                        break;
                    case 64:
                        super.animSequence = 11;
                        super.advanceFrameNoLoop();
                        // While currentFrame is 5, each tick adds to animTick. When the count
                        // reaches 15, the sprite leaves GameLogic.sprites and ends in state 36,
                        // which attackOverlap skips.
                        if (super.currentFrame == 5 && ++super.animTick == 15) {
                            GameLogic.sprites.removeElement(this);
                            super.animTick = 0;
                            resetAnimation(36, -1);
                        }
                        break;
                    case 17:
                        super.animSequence = 9;
                        super.advanceFrame(-1, -1);
                        break;
                    case 8:
                        super.animSequence = 1;
                        super.advanceFrame(-1, -1);
                        break;
                    case 9:
                        super.animSequence = 10;
                        super.advanceFrame(-1, -1);
                        break;
                }
                return;

            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
                // Kinds 2 and 4 to 7 share one routine and one state-to-sequence map.
                patrolAndShoot(this, GameLogic.hero, 60, 80);
                switch (state) {
                    case 69:
                        super.animSequence = 5;
                        super.advanceFrame(68, 5);
                        return;
                    case 70:
                        super.animSequence = 12;
                        super.advanceFrame(-1, -1);
                        return;
                    // States 68 and 28 set the sequence but do not advance frames. The windup
                    // holds its pose while patrolAndShoot counts toward the shot.
                    case 68:
                        super.animSequence = 5;
                        return;
                    // State -1 is handled like state 54: sequence 8, with 67 and 9 passed to
                    // advanceFrame.
                    case -1:
                        super.animSequence = 8;
                        super.advanceFrame(67, 9);
                        return;
                    case 17:
                        super.animSequence = 7;
                        super.advanceFrame(54, 8);
                        return;
                    case 7:
                        super.animSequence = 8;
                        super.advanceFrame(36, -1);
                        return;
                    case 8:
                        super.animSequence = 0;
                        super.advanceFrame(-1, -1);
                        return;
                    case 54:
                        super.animSequence = 8;
                        super.advanceFrame(67, 9);
                        return;
                    case 9:
                        super.animSequence = 3;
                        super.advanceFrame(28, 3);
                        return;
                    case 28:
                        super.animSequence = 3;
                        return;
                    case 53:
                        super.animSequence = 2;
                        super.advanceFrame(-1, -1);
                        return;
                    case 26:
                        super.animSequence = 1;
                        super.advanceFrame(-1, -1);
                        return;
                    case 21:
                        super.animSequence = 1;
                        super.advanceFrame(-1, -1);
                        return;
                    case 67:
                        super.animSequence = 9;
                        super.advanceFrame(-1, -1);
                        return;
                    case 64:
                        super.animSequence = 11;
                        // Same death timing as kind 8.
                        super.advanceFrameNoLoop();
                        if (super.currentFrame == 5 && ++super.animTick == 15) {
                            GameLogic.sprites.removeElement(this);
                            super.animTick = 0;
                            resetAnimation(36, -1);
                            return;
                        }
                        break;
                    case 55:
                        super.animSequence = 10;
                        super.advanceFrame(8, 0);
                        return;
                }
                return;

            case 3:
                // Kind 3 mirrors kind 1, with checkAttack in place of checkStrike.
                checkAttack(this, GameLogic.hero);
                switch (state) {
                    case 9:
                        super.animSequence = 2;
                        super.advanceFrame(28, 1);
                        break;
                    case 8:
                        super.animSequence = 0;
                        super.advanceFrame(-1, -1);
                        break;
                    case 28:
                        super.animSequence = 1;
                        super.advanceFrame(-1, -1);
                        break;
                }
                return;

            case 9:
                // Kinds 9 to 13 have no routine, so the current state alone picks movement and
                // sequence. Kind 9 walks 6 px per tick in state 21 and runs 8 px per tick in state
                // 53.
                switch (state) {
                    case 21:
                        super.animSequence = 1;
                        if (facingLeft) {
                            drawX -= 6;
                            turnIfEdge(6);
                        } else {
                            drawX += 6;
                            turnIfEdge(6);
                        }
                        super.advanceFrame(-1, -1);
                        break;
                    case 8:
                        super.animSequence = 0;
                        super.advanceFrame(-1, -1);
                        break;
                    case 53:
                        super.animSequence = 2;
                        if (facingLeft) {
                            drawX -= 8;
                            turnIfEdge(8);
                        } else {
                            drawX += 8;
                            turnIfEdge(8);
                        }
                        super.advanceFrame(-1, -1);
                        break;
                }
                return;

            case 10:
                switch (state) {
                    case 28:
                        super.animSequence = 2;
                        super.advanceFrame(55, 1);
                        break;
                    case 55:
                        super.animSequence = 1;
                        super.advanceFrame(-1, -1);
                        break;
                    case 21:
                        super.animSequence = 2;
                        super.advanceFrame(9, 10);
                        break;
                    // Kind 10 moves 6 px per tick toward its facing side in state 1.
                    case 1:
                        super.animSequence = 13;
                        if (facingLeft) {
                            drawX -= 6;
                            turnIfEdge(6);
                        } else {
                            drawX += 6;
                            turnIfEdge(6);
                        }
                        super.advanceFrame(-1, -1);
                        break;
                    case 8:
                        super.animSequence = 0;
                        super.advanceFrame(-1, -1);
                        break;
                    case 9:
                        super.animSequence = 10;
                        super.advanceFrame(8, 0);
                        break;
                }
                return;

            case 11:
                switch (state) {
                    case 17:
                        super.animSequence = 3;
                        super.advanceFrame(7, 4);
                        break;
                    case 8:
                        super.animSequence = 2;
                        super.advanceFrame(-1, -1);
                        break;
                    case 7:
                        super.animSequence = 4;
                        super.advanceFrame(36, 4);
                        // After advancing, the frame is overwritten with the first entry of
                        // sequence 4 in AnimTable.animFrames, so that frame is shown whatever
                        // advanceFrame chose. State 36 shows the same frame without advancing.
                        super.currentFrame = AnimTable.animFrames[super.animSet][super.animSequence][0];
                        break;
                    case 36:
                        super.animSequence = 4;
                        super.currentFrame = AnimTable.animFrames[super.animSet][super.animSequence][0];
                        break;
                }
                return;

            case 13:
                switch (state) {
                    // In states 91 and 89, kind 13 sets animIndex to 3 after each advance.
                    case 91:
                        super.animSequence = 2;
                        super.advanceFrame(21, 0);
                        super.animIndex = 3;
                        return;
                    case 89:
                        super.animSequence = 1;
                        super.advanceFrame(-1, -1);
                        super.animIndex = 3;
                        return;
                    case 34:
                        climbing = false;
                        // State 34 adds 6 to drawY each tick and clears climbing. State 33 below
                        // subtracts 6 and sets it.
                        drawY += 6;
                        super.animSequence = 0;
                        super.advanceFrame(-1, -1);
                        break;
                    case 33:
                        climbing = true;
                        drawY -= 6;
                        super.animSequence = 0;
                        super.advanceFrame(-1, -1);
                        break;
                    case 8:
                        super.animSequence = 0;
                        super.advanceFrame(-1, -1);
                        break;
                }
                return;

            case 14:
                // Kind 14 is moved by stepTowardPlayer. State 83 is only animated here.
                stepTowardPlayer(this, GameLogic.hero);
                switch (state) {
                    case 83:
                        super.animSequence = 1;
                        super.advanceFrame(-1, -1);
                        return;
                    case 82:
                        super.animSequence = 0;
                        super.advanceFrame(-1, -1);
                        return;
                }
                return;

            case 15:
                nudgeHorizontal(this, GameLogic.hero);
                switch (state) {
                    case 86:
                        super.animSequence = 4;
                        // Once hit (state 86 from attackOverlap), kind 15 passes 85 and 5 to
                        // advanceFrame. In state 85 it removes itself from GameLogic.sprites when
                        // currentFrame reaches 5 and prints the remaining sprite count to standard
                        // output.
                        super.advanceFrame(85, 5);
                        break;
                    case 85:
                        super.animSequence = 5;
                        super.advanceFrame(-1, -1);
                        if (super.currentFrame == 5) {
                            GameLogic.sprites.removeElement(this);
                            System.out.println(GameLogic.sprites.size());
                            return;
                        }
                        break;
                    // Placing default before case 82 does not affect matching. States other than
                    // 86, 85 and 82 are not animated.
                    default:
                        break;
                    case 82:
                        super.animSequence = 0;
                        super.advanceFrame(-1, -1);
                        break;
                }
                return;

            case 16:
                resolveEncounter(this, GameLogic.hero, 90, 50);
                switch (state) {
                    case 64:
                        super.animSequence = 8;
                        super.advanceFrameNoLoop();
                        if (super.currentFrame == 8) {
                            // While frame 8 is shown, each tick sets TileMap.shakeTicks to 0 and
                            // GameLogic.scriptSeen[109] to 1. The fifteenth tick counted there
                            // removes the sprite.
                            TileMap.shakeTicks = 0;
                            GameLogic.scriptSeen[109] = 1;
                            if (++super.animTick == 15) {
                                GameLogic.sprites.removeElement(this);
                                super.animTick = 0;
                                resetAnimation(36, -1);
                            }
                        }
                        break;
                    case 67:
                        super.animSequence = 9;
                        super.advanceFrame(-1, -1);
                        break;
                    case 17:
                        super.animSequence = 7;
                        super.advanceFrame(-1, -1);
                        break;
                    case 25:
                        // The lunge moves 8 px per tick with a 6 px edge probe, and it sets no
                        // sequence here.
                        if (facingLeft) {
                            drawX -= 8;
                            turnIfEdge(6);
                            break;
                        }
                        drawX += 8;
                        turnIfEdge(6);
                        break;
                    case 28:
                        super.animSequence = 4;
                        super.advanceFrame(9, 5);
                        break;
                    case 21:
                        super.animSequence = 2;
                        if (facingLeft) {
                            drawX -= 6;
                            turnIfEdge(6);
                        } else {
                            drawX += 6;
                            turnIfEdge(6);
                        }
                        super.advanceFrame(-1, -1);
                        break;
                    case 9:
                        super.animSequence = 5;
                        super.advanceFrame(-1, -1);
                        break;
                    case 8:
                        super.animSequence = 1;
                        super.advanceFrame(-1, -1);
                        break;
                    case 14:
                        super.animSequence = 6;
                        super.advanceFrame(-1, -1);
                        return;
                }
        }
    }

    /**
     * Queues at most one frame per call and only reads position and state. The checks go in order:
     * door, dying blink (not for kind 16), stage offset, then the plain draw.
     */
    public final void draw() {
        if (Player2.atDoor[0] || Player2.atDoor[1]) {
            // While the hero is at either door, the frame is drawn with 22 as its sixth argument
            // instead of 20, and every other rule below is skipped.
            SpriteTable.addFrame(animSet, animSequence, drawX, drawY, currentFrame, 22, facingLeft);
            return;
        } else {
            if (state == 64 && type != 16) {
                // blink while dying
                if (animTick % 2 == 0) {
                    SpriteTable.addFrame(animSet, animSequence, drawX, drawY, currentFrame, 20, facingLeft);
                    return;
                }
            } else if (GameLogic.stage == 5 || GameLogic.stage == 10 || GameLogic.stage == 12 || GameLogic.stage == 14 || GameLogic.stage == 17 || GameLogic.stage == 20 || GameLogic.stage == 23) {
                SpriteTable.addFrame(animSet, animSequence, drawX, drawY - 8, currentFrame, 20, facingLeft);
                return;
            } else {
                SpriteTable.addFrame(animSet, animSequence, drawX, drawY, currentFrame, 20, facingLeft);
                return;
            }
        }
    }

    private void turnIfEdge(int lookAhead) {
        // Flips facing when there is no floor lookAhead px ahead near the feet (drawY + 15), or when
        // the leading touch point, drawY - 10, is not passable. Both probes mirror lookAhead by facing.
        if (GameLogic.view.isFloorlessAt(drawX + (facingLeft ? -lookAhead : lookAhead), drawY + 15) || !GameLogic.view.isPassableAt(drawX + touchPoints[1] + (facingLeft ? -lookAhead : lookAhead), drawY - 10)) {
            // Only facing flips. The step already applied to drawX is not undone, so the next step
            // goes the other way unless the caller sets facing again.
            facingLeft = !facingLeft;
        }
    }

    /**
     * Clears anchorX after the base reset, so every state change starts with no lunge anchor.
     * Callers that need one assign it afterwards.
     */
    public final void resetAnimation(int newState, int sequence) {
        super.resetAnimation(newState, sequence);
        anchorX = 0;
    }

    /**
     * Pass-through to AnimatedSprite, declared final here.
     */
    public final void advanceFrame(int nextState, int nextSequence) {
        super.advanceFrame(nextState, nextSequence);
    }

    /**
     * Pass-through to AnimatedSprite; only kind 8's alert state uses it.
     */
    public final void advanceFrameTo(byte index) {
        super.advanceFrameTo(index);
    }

    public final void attackOverlap() {
        // Dead monsters (state 36) and kinds 9 to 13 never deal contact damage. A defeated monster
        // deals none either.
        if (state == 36 || type == 9 || type == 10 || type == 11 || type == 12 || type == 13) {
            return;
        }
        // The monster's box starts at drawY + boxTop, while the hero's starts at his drawY without
        // boxTop. The kind switch runs only on overlap. Kinds 1 to 7 reach default and deal no
        // contact damage in this method.
        if (SpriteTable.overlapsBox(drawX + boxAnchor, drawY + boxTop, boxWidth, boxHeight, GameLogic.hero.drawX + GameLogic.hero.boxAnchor, GameLogic.hero.drawY, GameLogic.hero.boxWidth, GameLogic.hero.boxHeight) && !defeated) {
            switch (type) {

                case 16:
                    // Kind 16 hurts only during its state 25 lunge, and not while the hero is in
                    // state 17. It takes damage from the hero's health. The hero is
                    // turned toward the monster and pushed 10 px back.
                    if (GameLogic.hero.health > 0 && GameLogic.hero.state != 17) {
                        if (state == 25) {
                            GameLogic.hero.health -= damage;
                            // Turning the hero to face opposite to the monster ties the push to
                            // the monster's facing. A monster facing left ends with the hero
                            // facing right, and he is pushed 10 px toward smaller x.
                            if (facingLeft == GameLogic.hero.facingLeft) {
                                GameLogic.hero.facingLeft = !GameLogic.hero.facingLeft;
                            }
                            if (GameLogic.hero.facingLeft) {
                                GameLogic.hero.drawX += 10;
                            } else {
                                GameLogic.hero.drawX -= 10;
                            }
                            GameLogic.hero.resetAnimation(17, 29);
                            return;
                        }
                        return;
                    }
                    // Once the hero's health reaches 0 he enters state 7. defeated makes this
                    // happen only once.
                    if (GameLogic.hero.health <= 0 && !GameLogic.hero.defeated) {
                        GameLogic.hero.resetAnimation(7, -1);
                        GameLogic.hero.defeated = true;
                        return;
                    }
                    return;

                case 8:
                    if (GameLogic.hero.health > 0 && GameLogic.hero.state != 17) {
                        // The swing damages on every frame except 0, 3 and 5. Each hit puts the
                        // hero in state 17, and no damage is dealt while he is in that state, so
                        // one hit does not repeat every tick.
                        if (state == 9) {
                            if (currentFrame == 0 || currentFrame == 3 || currentFrame == 5) {
                                return;
                            }
                            GameLogic.hero.health -= damage;
                            GameLogic.hero.resetAnimation(17, 29);
                            return;
                        }
                        if (state == 25) {
                            GameLogic.hero.health -= damage;
                            if (facingLeft == GameLogic.hero.facingLeft) {
                                GameLogic.hero.facingLeft = !GameLogic.hero.facingLeft;
                            }
                            if (GameLogic.hero.facingLeft) {
                                // Kind 8's lunge pushes the hero only 5 px.
                                GameLogic.hero.drawX += 5;
                            } else {
                                GameLogic.hero.drawX -= 5;
                            }
                            GameLogic.hero.resetAnimation(17, 29);
                            return;
                        }
                        return;
                    }
                    if (GameLogic.hero.health <= 0 && !GameLogic.hero.defeated) {
                        GameLogic.hero.resetAnimation(7, -1);
                        GameLogic.hero.defeated = true;
                        return;
                    }
                    return;

                case 14:
                    // Kind 14 hurts only while world.animValue[4] is 0. retreating then sends it
                    // into the retreat in stepTowardPlayer.
                    if (world.animValue[4] == 0) {
                        GameLogic.hero.health -= damage;
                        retreating = true;
                        // The hit effect is placed at the hero's drawX plus this monster's
                        // boxAnchor, at the top of the hero's box.
                        GameLogic.addHit(GameLogic.hero.drawX + boxAnchor, GameLogic.hero.drawY - GameLogic.hero.boxHeight, (byte) 4, 1);
                    }
                    if (GameLogic.hero.health <= 0 && !GameLogic.hero.defeated) {
                        // Kinds 14 and 15 send a beaten hero to state 86 with sequence 5 rather
                        // than state 7. stepTowardPlayer does nothing while the hero is in state
                        // 86.
                        GameLogic.hero.resetAnimation(86, 5);
                        GameLogic.hero.defeated = true;
                        return;
                    }
                    return;

                case 15:
                    // Kind 15 hits only in state 82 and then switches itself to 86, so overlaps in
                    // states 86 and 85 do no damage. The hero's drawY changes by +8 when this
                    // drawY is exactly 144, by -8 when it is 192, and not at all otherwise.
                    if (state == 82) {
                        GameLogic.hero.health -= damage;
                        resetAnimation(86, 4);
                        if (drawY == 144) {
                            GameLogic.hero.drawY += 8;
                        } else if (drawY == 192) {
                            GameLogic.hero.drawY -= 8;
                        }
                    }
                    if (GameLogic.hero.health <= 0 && !GameLogic.hero.defeated) {
                        GameLogic.hero.resetAnimation(86, 5);
                        GameLogic.hero.defeated = true;
                        return;
                    }
                    return;

                default:
                    return;
            }
        }
    }

    /**
     * For states 9 and 28 the base bounds are replaced with a 16 px box centred on drawX. Facing
     * left gives touchPoints 0, -8 and 8, and facing right gives 0, 8 and -8. In these states
     * touchPoints[1] is thus the leading edge probed by turnIfEdge, and touchPoints[0] the centre
     * used for distances.
     */
    public final void updateBounds() {
        super.updateBounds();
        switch (state) {
            case 9:
            case 28:
                boxLeft = -8;
                boxWidth = 16;
                boxOffset = -8;
                if (facingLeft) {
                    touchPoints[0] = boxLeft + boxWidth / 2;
                    touchPoints[1] = boxLeft;
                    touchPoints[2] = boxLeft + boxWidth;
                    return;
                } else {
                    touchPoints[0] = boxOffset + boxWidth / 2;
                    touchPoints[1] = boxOffset + boxWidth;
                    touchPoints[2] = boxOffset;
                }
                return;
        }
    }
}
