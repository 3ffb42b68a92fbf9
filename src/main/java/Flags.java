/*
 * Runs one battle between two AnimatedNode fighters. init loads both models and the stage tile and
 * places the fighters at x -80 and 80. update advances the animations, moves the fighters, drives
 * fighter 1 and applies hits, while onKey turns fighter 0's keys into steps, guards and attacks.
 * Fighters move only along x, through moveBy, which keeps them inside the arena and apart. Only a
 * free fighter, idle or stepping, starts a new sequence, and a finished sequence falls back to
 * idle.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Transform;

/**
 * The battle session: two fighters facing each other along x. The stage classes share all of its
 * work. Fighter states are rows of the sequence table: 0 idle, 1 step forward, 2 guard high, 3 guard
 * low, 4 hit, 5 knocked out, 6 step back, 12 to 19 attacks; 7 to 11 are unused and idle.
 */
public class Flags {
    /**
     * Cleared by dispose and by the pause menu; onKey ignores keys while it is false.
     */
    public static boolean playing;
    public static boolean locked;
    /** Rows of [start, end, windowStart, windowEnd] in milliseconds of animation time. */
    private static final int[][] SEQUENCES = {
        { 0, 1000, 0, 0 }, { 1000, 1300, 0, 0 }, { 1300, 1700, 0, 0 }, { 1700, 2100, 0, 0 },
        { 2100, 2500, 0, 0 }, { 2500, 3500, 0, 0 }, { 3500, 3800, 0, 0 }, { 0, 1000, 0, 0 },
        { 0, 1000, 0, 0 }, { 0, 1000, 0, 0 }, { 0, 1000, 0, 0 }, { 0, 1000, 0, 0 },
        { 4000, 4600, 4300, 4500 }, { 4600, 5200, 4900, 5100 }, { 5200, 5800, 5500, 5700 },
        { 5800, 6400, 6100, 6300 }, { 6400, 7000, 6700, 6900 }, { 7000, 7600, 7300, 7500 },
        { 7600, 8400, 8000, 8300 }, { 8400, 9200, 8800, 9100 } };
    /** The resource group of each stage's models. */
    private static final int[] GROUPS = { 5, 6, 7, 10 };
    /**
     * Each fighter starts this far from the centre, fighter 0 on the negative side.
     */
    private static final int START_X = 80;
    private static final int ARENA_X = 200;
    /**
     * moveBy never lets a move bring the fighters closer than this.
     */
    private static final int MIN_DISTANCE = 40;
    /**
     * Hits land, and fighter 1 stops closing in, only while the gap is at most this.
     */
    private static final int REACH = 100;
    /**
     * Units that a step key or fighter 1's approach moves in one call.
     */
    private static final int STEP = 4;
    private static final int DAMAGE = 8;
    /**
     * Index 0 answers the keys and stands on the left; update drives index 1.
     */
    public AnimatedNode[] fighters;
    public int stageType;
    /**
     * Set by strike on a knock-out.
     */
    public boolean roundReset;
    /** Milliseconds of the current round. */
    public int roundTimer;
    /** The health bars have filled, so attacks count. */
    public boolean introDone;
    /**
     * Entries in GameData.playerModelPaths, fighter 0's first.
     */
    private final int[] indices;
    /**
     * Reused by render every frame rather than allocated per frame.
     */
    private final float[] cameraMatrix = new float[16];
    private final Transform cameraTransform = new Transform();

    public Flags(int[] indices) {
        this.indices = indices;
    }

    public void init() {
        AudioManager2.released = false;
        BattleScreen.barProgress = 0;
        this.fighters = new AnimatedNode[2];
        try {
            for (int i = 0; i < 2; ++i) {
                // BattleScreen.stage picks the resource group (5, 6, 7 or 10) from GROUPS, so it
                // must be 0 to 3.
                this.fighters[i] = new AnimatedNode(ResourceLoader.loadModel(GROUPS[BattleScreen.stage], GameData.playerModelPaths[this.indices[i]]));
                this.fighters[i].sequenceRanges = SEQUENCES;
                // Fighter 0 at x -80 and fighter 1 at 80, a gap of 160.
                this.fighters[i].setTranslation(i == 0 ? -START_X : START_X, 0f, 0f);
                this.idle(this.fighters[i]);
            }
            BattleScreen.tileImage = ResourceLoader.loadImage(GROUPS[BattleScreen.stage], "/tile.png");
        } catch (Exception e) {
            // Any load failure aborts the session with an unchecked exception.
            throw new RuntimeException("Battle resources " + e);
        }
        Game.camera.reset();
        // From the identity this puts the camera 100 up and 400 along z.
        Game.camera.translate(0f, 100f, 400f);
        playing = true;
        GameData.matchRunning = true;
        // The colour clear stays off during the battle; unload turns it back on.
        Game.background.setColorClearEnable(false);
    }

    public void update() {
        // Game.frameTime is the last frame's milliseconds, set in Game.flush.
        this.roundTimer += Game.frameTime;
        for (int i = 0; i < 2; ++i) {
            AnimatedNode fighter = this.fighters[i];
            fighter.advance(Game.frameTime);
            // A sequence that has run out, whether attack, hit or step, drops back to idle.
            if (!fighter.playing) {
                this.idle(fighter);
            }
            // speedX is in units per second; fighter 0 moves towards +x and fighter 1 towards -x,
            // so speedX 40 over a 50 ms frame moves 2 units.
            this.moveBy(fighter, (i == 0 ? 1 : -1) * fighter.speedX * Game.frameTime / 1000f);
        }
        // Until the health bars fill, nothing drives fighter 1 and no hit counts.
        if (!this.introDone) {
            return;
        }
        AnimatedNode opponent = this.fighters[1];
        if (this.isFree(opponent)) {
            // Beyond REACH it closes in by STEP each frame; within reach it starts one of attacks
            // 12 to 15 on about one frame in 20.
            if (this.distance() > REACH) {
                this.step(opponent, -STEP, 1);
            } else if (GameData.random.nextInt(20) == 0) {
                int attack = 12 + GameData.random.nextInt(4);
                this.attack(opponent, attack);
                // Exactly one hint flag is raised for the chosen attack and the other three are
                // cleared.
                HintArrows.hintUpperLeft = attack == 12;
                HintArrows.hintUpperRight = attack == 13;
                HintArrows.hintLowerLeft = attack == 14;
                HintArrows.hintLowerRight = attack == 15;
            }
        }
        // Both directions are checked every frame; a landed hit marks its attacker so that one
        // attack hits only once.
        this.strike(this.fighters[0], this.fighters[1]);
        this.strike(this.fighters[1], this.fighters[0]);
    }

    /**
     * Fighter 0's moves: left and right step, the others guard or attack when it is free.
     */
    public void onKey(int keyCode) {
        // playing is false while paused, so keys then do nothing here.
        if (!playing) {
            return;
        }
        AnimatedNode fighter = this.fighters[0];
        int move;
        switch (keyCode) {
            case -3:
            case Canvas.KEY_NUM4:
                // Stepping back uses sequence 6, in which strike never lands a hit.
                this.step(fighter, -STEP, 6);
                return;
            case -4:
            case Canvas.KEY_NUM6:
                this.step(fighter, STEP, 1);
                return;
            case -1:
            case Canvas.KEY_NUM2:
                move = 2;
                break;
            case -2:
            case Canvas.KEY_NUM8:
                move = 3;
                break;
            case Canvas.KEY_NUM1:
                move = 12;
                break;
            case Canvas.KEY_NUM3:
                move = 13;
                break;
            case Canvas.KEY_NUM7:
                move = 14;
                break;
            case Canvas.KEY_NUM9:
                move = 15;
                break;
            case -5:
            case Canvas.KEY_NUM5:
                move = 16;
                break;
            case Canvas.KEY_NUM0:
                move = 17;
                break;
            case Canvas.KEY_STAR:
                move = 18;
                break;
            case Canvas.KEY_POUND:
                move = 19;
                break;
            default:
                return;
        }
        // Guards and attacks start only from a free state, so neither can interrupt an attack or a
        // hit.
        if (this.isFree(fighter)) {
            this.attack(fighter, move);
        }
    }

    public void render() {
        // Copies the camera's row-major matrix into the Transform every frame, so camera moves
        // show.
        for (int i = 0; i < 16; ++i) {
            this.cameraMatrix[i] = Game.camera.lookup(i);
        }
        this.cameraTransform.set(this.cameraMatrix);
        Game.graphics3d.setCamera(Game.camera, this.cameraTransform);
        this.fighters[0].render();
        this.fighters[1].render();
    }

    /**
     * The round time in seconds, at the top between the portraits.
     */
    public void paintOverlay() {
        Game.graphics.setColor(0xFFFFFF);
        // Whole seconds: 12345 ms shows 12.
        Game.graphics.drawString(String.valueOf(this.roundTimer / 1000), GameData.screenWidth >> 1, 4, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Drops the models and the background tile; the 3D clear paints the background again.
     */
    public void unload() {
        Game.background.setColorClearEnable(true);
        BattleScreen.tileImage = null;
        // Only the nodes are dropped; the fighters array itself remains.
        this.fighters[0].node = null;
        this.fighters[1].node = null;
    }

    public void dispose() {
        // Clears every hint so the next session starts with none lit.
        playing = false;
        GameData.matchRunning = false;
        HintArrows.hintUpperLeft = false;
        HintArrows.hintUpperRight = false;
        HintArrows.hintLowerLeft = false;
        HintArrows.hintLowerRight = false;
    }

    private void idle(AnimatedNode fighter) {
        fighter.selectSequence(0);
        fighter.start(true);
    }

    private boolean isFree(AnimatedNode fighter) {
        // Idle, step forward and step back are free; guards, hits, knock-outs and attacks are not.
        return fighter.sequenceIndex == 0 || fighter.sequenceIndex == 1 || fighter.sequenceIndex == 6;
    }

    private void attack(AnimatedNode fighter, int move) {
        fighter.selectSequence(move);
        // A fresh 0 lets strike count one hit for this sequence, after which strike sets it to 1.
        fighter.flags = 0;
    }

    /**
     * Moves a free fighter by dx (towards the other for a positive dx of fighter 0) and plays the
     * step sequence if it stands idle.
     */
    private void step(AnimatedNode fighter, int dx, int sequence) {
        if (!this.isFree(fighter)) {
            return;
        }
        this.moveBy(fighter, dx);
        // A step taken while already stepping still moves the fighter but keeps the running step
        // sequence.
        if (fighter.sequenceIndex == 0) {
            fighter.selectSequence(sequence);
        }
    }

    /**
     * Moves along x, kept inside the arena and MIN_DISTANCE from the other fighter.
     */
    private void moveBy(AnimatedNode fighter, float dx) {
        if (fighter == this.fighters[0]) {
            // Fighter 0 stays between -200 and 40 short of fighter 1: at 39 with fighter 1 at 80,
            // a step of 4 gives min(43, 40) = 40.
            fighter.matrix[3] = Math.max(-ARENA_X, Math.min(fighter.matrix[3] + dx, this.fighters[1].matrix[3] - MIN_DISTANCE));
        } else {
            // The mirror rule: fighter 1 stays at most 200 and at least 40 beyond fighter 0.
            fighter.matrix[3] = Math.min(ARENA_X, Math.max(fighter.matrix[3] + dx, this.fighters[0].matrix[3] + MIN_DISTANCE));
        }
    }

    private float distance() {
        // The gap along x, fighter 1's x minus fighter 0's; update and strike compare it with
        // REACH.
        return this.fighters[1].matrix[3] - this.fighters[0].matrix[3];
    }

    /**
     * An attack hits once, inside its window and within reach, a defender that is not guarding or
     * stepping back; a defender out of health is knocked out and the round ends.
     */
    private void strike(AnimatedNode attacker, AnimatedNode defender) {
        // Only an attack state (12 to 19) that has not yet hit and for which inActiveRange holds
        // can land.
        if (attacker.sequenceIndex < 12 || attacker.sequenceIndex > 19 || attacker.flags != 0 || !attacker.inActiveRange()) {
            return;
        }
        // Guards 2 and 3 and step back 6 each block every attack, high or low.
        if (defender.sequenceIndex == 2 || defender.sequenceIndex == 3 || defender.sequenceIndex == 6 || this.distance() > REACH) {
            return;
        }
        attacker.flags = 1;
        defender.health -= DAMAGE;
        if (defender.health <= 0) {
            // A knock-out ends the round: roundReset is raised and introDone cleared, so nothing
            // fights on.
            defender.selectSequence(5);
            this.roundReset = true;
            this.introDone = false;
        } else {
            defender.selectSequence(4);
        }
    }
}
