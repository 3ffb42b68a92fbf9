import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

/**
 * Animated M3G node with position and animation state.
 */
public class AnimatedNode {
    private Transform transform = new Transform();
    /**
     * Row-major 4x4, the layout Transform.set reads, with translation in elements 3, 7 and 11.
     */
    public float[] matrix = new float[16]; // Transform matrix
    public Node node = null;

    public int animFrame = 0;
    private int loopStart;
    private int loopEnd;

    public boolean playing;

    private boolean looping;
    public int[][] sequenceRanges;  // frame ranges per sequence
    public int sequenceIndex;       // current sequence index
    public byte flags;
    public int phase;
    public boolean hidden;
    public int limit = 5;
    public int health;
    /**
     * Velocity along x that the battle session moves the node by, in units a second.
     */
    public float speedX;

    public AnimatedNode(Node node) {
        this.node = node;
        this.matrix[0] = 1f;
        this.matrix[5] = 1f;
        this.matrix[10] = 1f;
        this.matrix[15] = 1f;
    }

    /**
     * Restores only the upper 3x3 to identity and keeps the translation and the bottom row.
     */
    public final void resetMatrix() {
        this.matrix[0] = 1f;
        this.matrix[5] = 1f;
        this.matrix[10] = 1f;
        this.matrix[1] = 0f;
        this.matrix[2] = 0f;
        this.matrix[4] = 0f;
        this.matrix[6] = 0f;
        this.matrix[8] = 0f;
        this.matrix[9] = 0f;
    }

    /**
     * The sum is truncated to int, so 10 + 0.9 gives 10 and steps below 1 never move the frame.
     */
    public final void advance(float frameCount) {
        if (this.playing) {
            // Increment animation frame
            this.animFrame = (int) (this.animFrame + frameCount);

            // Check if we've reached the end of the loop range
            if (this.animFrame >= this.loopEnd) {
                if (this.looping) {
                    // Reset to start frame without animating this step
                    this.animFrame = this.loopStart;
                    return;
                }
                // Stop playing and clamp to end frame
                this.playing = false;
                // Overshoot is clamped, so frame 95 plus 10 with end 100 becomes 100.
                this.animFrame = this.loopEnd;
            }
        }

        // Apply animation to the node (even if not playing, renders current frame)
        this.node.animate(this.animFrame);
    }

    /**
     * Rewinds to start but does not begin playback.
     */
    public final void setLoopRange(int start, int end) {
        this.animFrame = start;
        this.loopStart = start;
        this.loopEnd = end;
    }

    public final void start(boolean loop) {
        this.playing = true;
        this.looping = loop;
    }

    /**
     * Each sequenceRanges row needs at least four entries, and both bounds are exclusive. While
     * phase is at most limit, the window opens 150 frames early: with [2]=400 and [3]=500, frames
     * 251 to 499 match, and otherwise 401 to 499.
     */
    public final boolean inActiveRange() {
        if (this.phase <= this.limit) {
            if (this.animFrame > this.sequenceRanges[this.sequenceIndex][2] - 150 &&
                this.animFrame < this.sequenceRanges[this.sequenceIndex][3]) {
                return true;
            }
        } else if (this.animFrame > this.sequenceRanges[this.sequenceIndex][2] &&
                   this.animFrame < this.sequenceRanges[this.sequenceIndex][3]) {
            return true;
        }
        return false;
    }

    /**
     * Plays the row's [0] to [1] range once, without looping.
     */
    public final void selectSequence(int sequence) {
        this.sequenceIndex = sequence;
        this.setLoopRange(this.sequenceRanges[this.sequenceIndex][0],
                         this.sequenceRanges[this.sequenceIndex][1]);
        this.start(false);
    }

    /**
     * Adds to the velocity. Fighters move along x only, so y and z are not kept.
     */
    public final void applyImpulse(float x, float y, float z) {
        this.speedX += x;
    }

    /**
     * Set the translation component of the transform matrix.
     */
    public final void setTranslation(float x, float y, float z) {
        this.matrix[3] = x;
        this.matrix[7] = y;
        this.matrix[11] = z;
    }

    /**
     * Render this animated node in 3D.
     */
    public void render() {
        try {
            this.transform.set(this.matrix);
            this.node.animate(this.animFrame);
            Game.graphics3d.render(this.node, this.transform);
        } catch (Exception e) {
            System.out.println("Render Exception 111111" + e);
        }
    }
}
