/*
 * Holds the position, health, animation and hit-box state that game actors share. Animation steps
 * through the frame lists in AnimTable.animFrames, chosen by animSet and animSequence.
 * updateBounds turns the current frame's SpriteTable data into a hit box and three touch points,
 * shaped by state and facing. An advance method should run before updateBounds so that
 * currentFrame is the frame whose data is read.
 */
import javax.microedition.lcdui.Font;

public abstract class AnimatedSprite {

    /**
     * MIDP Font.getFont(face, style, size) with system face and plain style; size 8 is SIZE_SMALL
     * and 0 is SIZE_MEDIUM.
     */
    public static final Font smallFont = Font.getFont(0, 0, 8);
    public static final Font mediumFont = Font.getFont(0, 0, 0);
    public int animSet;
    public byte state;
    public boolean defeated;
    public short walkTargetX;
    public short walkTargetY;
    public short drawX;
    public short drawY;
    public short hitWidth;
    public short hitHeight;
    public short health;
    public short maxHealth;
    public short damage;
    public boolean facingLeft;
    public boolean active;
    public byte frame;
    public byte animTick;
    public byte animIndex;
    public int animSequence;
    public byte currentFrame;
    public short homeX;
    public short patrolRange;
    public byte type;
    public byte attackPower;
    public short offsetX;
    public short offsetY;
    public short boxLeft;
    public short boxTop;
    public short boxWidth;
    public short boxHeight;
    public short boxOffset;
    public int[] touchPoints;
    public short boxAnchor;
    public short[] extraData;

    static {
        // Requests the large system font (size 16) and discards the result.
        Font.getFont(0, 0, 16);
    }

    public AnimatedSprite() {
        this.active = true;
        this.animTick = (byte) 0;
        this.animIndex = (byte) 0;
        this.currentFrame = (byte) 0;
        this.offsetX = (short) 0;
        this.offsetY = (short) 0;
        this.boxWidth = (short) 0;
        this.boxHeight = (short) 0;
        // Three entries: centre, the edge in the facing direction, and the opposite edge, all
        // filled by updateBounds.
        this.touchPoints = new int[3];
    }

    /**
     * Shows the frame at animIndex, then increments, so animIndex stays one past the shown
     * position. With three frames, calls show positions 0, 1 and 2, and the fourth call wraps to
     * position 0. If nextState is not -1, the wrap also calls resetAnimation, so currentFrame
     * becomes the literal 0 and animIndex ends at 1.
     */
    public void advanceFrame(int nextState, int nextSequence) {
        if (this.animIndex >= AnimTable.animFrames[this.animSet][this.animSequence].length) {
            this.animIndex = (byte) 0;
            this.currentFrame = AnimTable.animFrames[this.animSet][this.animSequence][this.animIndex];
            if (nextState != -1) {
                resetAnimation(nextState, nextSequence);
            }
        } else {
            this.currentFrame = AnimTable.animFrames[this.animSet][this.animSequence][this.animIndex];
        }
        this.animIndex++;
    }

    public void advanceFrameNoLoop() {
        if (this.animIndex >= AnimTable.animFrames[this.animSet][this.animSequence].length) {
            // Clamps to the last position, so a finished sequence keeps showing its final frame on
            // every later call.
            this.animIndex = (byte) (AnimTable.animFrames[this.animSet][this.animSequence].length - 1);
            this.currentFrame = AnimTable.animFrames[this.animSet][this.animSequence][this.animIndex];
        } else {
            this.currentFrame = AnimTable.animFrames[this.animSet][this.animSequence][this.animIndex];
        }
        this.animIndex++;
    }

    /**
     * Plays up to targetFrame and then holds. Once animIndex reaches the target, currentFrame is
     * left unchanged. With target 3, calls show positions 0, 1 and 2, then keep showing 2 while
     * animIndex sits at 4.
     */
    public void advanceFrameTo(byte targetFrame) {
        if (this.animIndex >= targetFrame) {
            this.animIndex = targetFrame;
        } else {
            this.currentFrame = AnimTable.animFrames[this.animSet][this.animSequence][this.animIndex];
        }
        this.animIndex++;
    }

    /**
     * A negative sequence keeps the current sequence. currentFrame is set to 0 directly rather
     * than looked up in the frame list.
     */
    public void resetAnimation(int newState, int sequence) {
        this.animTick = (byte) 0;
        this.animIndex = (byte) 0;
        this.currentFrame = (byte) 0;
        if (sequence >= 0) {
            this.animSequence = sequence;
        }
        this.state = (byte) newState;
    }

    public void updateBounds() {
        short[] frameData = SpriteTable.getFrameData(this.animSet, this.animSequence, this.currentFrame);

        switch (this.state) {
            case 5:
            case 9:
            case 43:
            case 44:
            case 64:
                // Frame data gives left, top, width and height in entries 0 to 3, and entry 4 is
                // negated to give boxOffset.
                this.boxLeft = frameData[0];
                this.boxTop = frameData[1];
                this.boxWidth = frameData[2];
                this.boxHeight = frameData[3];
                this.boxOffset = (short) (-frameData[4]);
                break;
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
                // States 82 to 88 use a fixed box 60 px wide centred on the sprite, keeping only
                // the frame's top and height.
                this.boxLeft = (short) -30;
                this.boxTop = frameData[1];
                this.boxWidth = (short) 60;
                this.boxHeight = frameData[3];
                this.boxOffset = (short) -30;
                break;
            default:
                // Any other state gets a 16-px-wide box centred on the sprite.
                this.boxLeft = (short) -8;
                this.boxTop = frameData[1];
                this.boxWidth = (short) 16;
                this.boxHeight = frameData[3];
                this.boxOffset = (short) -8;
                break;
        }

        // Index 1 is the edge in the facing direction. In the default case facing right, the
        // points are 0, 8 and -8; facing left, they are 0, -8 and 8.
        if (this.facingLeft) {
            this.boxAnchor = this.boxLeft;
            this.touchPoints[0] = this.boxLeft + (this.boxWidth / 2);
            this.touchPoints[1] = this.boxLeft;
            this.touchPoints[2] = this.boxLeft + this.boxWidth;
        } else {
            this.boxAnchor = this.boxOffset;
            this.touchPoints[0] = this.boxOffset + (this.boxWidth / 2);
            this.touchPoints[1] = this.boxOffset + this.boxWidth;
            this.touchPoints[2] = this.boxOffset;
        }
    }
}
