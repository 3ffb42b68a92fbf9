/*
 * Drives a real battle in the emulator: the class starts the MIDlet once and taps through the menu
 * and map into stage row 1. Every test then works on the shared BattleScreen.session. Where a test
 * sets fighter state by hand and calls update or paintHud itself, it first freezes the frame loop
 * with hold(). The @After method resumes the loop, so a test that holds needs no go of its own.
 * Fighters, health and music state carry over between tests, and JUnit's default order is not by
 * name, so each test sets up what it checks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.m3g.Node;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class BattleTest {
    @BeforeClass
    public static void start() throws Exception {
        GameHarness.start();
        GameHarness.enterBattle(1);
    }

    @After
    public void play() {
        GameHarness.go();
    }

    /**
     * Fighter 0 is the one keys and drags move; fighter 1 is the opponent.
     */
    private static AnimatedNode fighter(int i) {
        return BattleScreen.session.fighters[i];
    }

    /** Frozen battle, fighters in reach, fighter 0 in attack 13 inside its window, bars full. */
    private static void inReach() throws InterruptedException {
        GameHarness.hold();
        Game.frameTime = 0;
        // Marks the intro as done, as the bar fill would, so update runs the fight.
        BattleScreen.session.introDone = true;
        fighter(0).setTranslation(0f, 0f, 0f);
        // Sixty apart is in reach; the hits test shows 150 apart is not.
        fighter(1).setTranslation(60f, 0f, 0f);
        fighter(0).selectSequence(13);
        fighter(0).flags = 0;
        // Clearing flags and putting frame 5000 in sequence 13 places the attack inside its hit
        // window.
        fighter(0).animFrame = 5000;
        fighter(1).selectSequence(0);
        fighter(0).health = 80;
        fighter(1).health = 80;
    }

    @Test
    public void eachStageBuildsItsSessionOnTheTiledBackground() throws Exception {
        Class<?>[] sessions = { OpeningStage.class, FightStage.class, RoundEndStage.class, VictoryStage.class };
        // Types are not in stage order: stage 1, FightStage, has type 4.
        int[] types = { 1, 4, 2, 3 };
        for (int stage = 0; stage < 4; ++stage) {
            GameHarness.hold();
            // The old battle is released while the loop is held, before setScene(4) builds the
            // stage's session.
            GameScreen.battleScene.release();
            BattleScreen.stage = stage;
            GameScreen.setScene(4);
            assertEquals(sessions[stage], BattleScreen.session.getClass());
            assertEquals(types[stage], BattleScreen.session.stageType);
            assertTrue(Flags.playing);
            // A battle turns off the background's colour clear; release turns it back on, as
            // releaseThenANewBattlePlaysAgain checks.
            assertFalse(Game.background.isColorClearEnabled());
            GameHarness.go();
            // Polled after go(), since the tiles only reach the canvas once frames run again.
            GameHarness.await("the tiles", () -> GameHarness.pixel(120, 200) == 0x465A6E);
        }
    }

    @Test
    public void keysAndDragsMoveFighterZero() throws Exception {
        // Key 49 (KEY_NUM1) starts attack sequence 12; after the release, the fighter returns to
        // sequence 0.
        GameHarness.screen.keyPressed(49);
        assertEquals(12, fighter(0).sequenceIndex);
        GameHarness.screen.keyReleased(49);
        GameHarness.await("the attack to end", () -> fighter(0).sequenceIndex == 0);
        // matrix[3] is read as fighter 0's x position here.
        float x = fighter(0).matrix[3];
        // -4 sets the right bit 8, and four frames held raise x.
        GameHarness.screen.keyPressed(-4);
        GameHarness.frames(4);
        GameHarness.screen.keyReleased(-4);
        assertTrue(fighter(0).matrix[3] > x);
        x = fighter(0).matrix[3];
        // In back-buffer terms the drag runs left from (120, 160) to (60, 160), which InputTest
        // shows sets the left bit 4, so x falls.
        GameHarness.screen.pointerPressed(160, 120);
        GameHarness.screen.pointerDragged(160, 60);
        GameHarness.frames(4);
        GameHarness.screen.pointerReleased(160, 60);
        assertTrue(fighter(0).matrix[3] < x);
    }

    @Test
    public void hitsInTheWindowCostHealthUnlessGuarded() throws Exception {
        inReach();
        BattleScreen.session.update();
        // One hit in the window costs 8: 80 becomes 72.
        assertEquals(72, fighter(1).health);
        BattleScreen.session.update();
        assertEquals("one hit an attack", 72, fighter(1).health);
        inReach();
        // The defender in sequence 2 guards, so health stays 80.
        fighter(1).selectSequence(2);
        BattleScreen.session.update();
        assertEquals(80, fighter(1).health);
        inReach();
        fighter(1).setTranslation(150f, 0f, 0f);
        BattleScreen.session.update();
        assertEquals("out of reach", 80, fighter(1).health);
        inReach();
        // A hit of 8 on 8 ends the round: roundReset is set and the loser goes to sequence 5.
        fighter(1).health = 8;
        BattleScreen.session.update();
        assertTrue(BattleScreen.session.roundReset);
        assertEquals(5, fighter(1).sequenceIndex);
        inReach();
        fighter(0).selectSequence(0);
        fighter(1).selectSequence(13);
        fighter(1).flags = 0;
        fighter(1).animFrame = 5000;
        fighter(0).health = 8;
        BattleScreen.session.update();
        // paintHud runs after update here; the expected health of 3 for fighter 0 comes after
        // both.
        GameScreen.battleScene.paintHud();
        assertEquals(3, fighter(0).health);
        assertEquals("the round reset keeps the healthy fighter's health", 80, fighter(1).health);
    }

    @Test
    public void theOpponentAttacksWhereTheHintShows() throws Exception {
        inReach();
        fighter(0).selectSequence(0);
        // Up to 2000 updates, until the opponent leaves idle sequence 0.
        for (int i = 0; i < 2000 && fighter(1).sequenceIndex == 0; ++i) {
            BattleScreen.session.update();
        }
        boolean[] hints = { HintArrows.hintUpperLeft, HintArrows.hintUpperRight, HintArrows.hintLowerLeft, HintArrows.hintLowerRight };
        // Attacks 12 to 15 index the four hints in the order upper left, upper right, lower left,
        // lower right.
        assertTrue(hints[fighter(1).sequenceIndex - 12]);
    }

    @Test
    public void barsFillThenFollowHealthAndTheDragLineShows() throws Exception {
        GameHarness.hold();
        BattleScreen.barProgress = 0;
        BattleScreen.session.introDone = false;
        GameScreen.sideBarVisible = false;
        for (int i = 0; i < 20; ++i) {
            // Twenty paints fill the bars to 80, set health to 80, end the intro and show the side
            // bar.
            GameScreen.battleScene.paintHud();
        }
        assertEquals(80, BattleScreen.barProgress);
        assertEquals(80, fighter(0).health);
        assertTrue(BattleScreen.session.introDone);
        assertTrue(GameScreen.sideBarVisible);
        fighter(0).health = 50;
        GameScreen.battleScene.paintHud();
        // At health 50 the bar colour reaches x 40 but not x 60, so its length follows health.
        assertEquals(12275, GameHarness.buffer(40, 54));
        assertNotEquals(12275, GameHarness.buffer(60, 54));
        fighter(0).health = 10;
        GameScreen.keyState = 8;
        GameData.lineX1 = 60;
        GameData.lineY1 = 200;
        GameData.lineX2 = 160;
        GameData.lineY2 = 200;
        GameScreen.battleScene.paintHud();
        // At health 10 the bar is drawn red.
        assertEquals(0xFF0000, GameHarness.buffer(5, 54));
        // keyState 8 with the line fields set draws the drag line; 110 is the midpoint of 60 and
        // 160.
        assertEquals(9006079, GameHarness.buffer(110, 200));
        // Cleared so later tests do not start with the right bit held.
        GameScreen.keyState = 0;
    }

    @Test
    public void animatedNodeLoopsStopsAndReportsItsWindow() {
        AnimatedNode node = new AnimatedNode(new Node());
        node.setLoopRange(0, 100);
        node.start(true);
        node.advance(60f);
        // 60 + 0.9 still reports frame 60.
        node.advance(0.9f);
        assertEquals(60, node.animFrame);
        node.advance(60f);
        // Running past the end of a looping range lands on its start, 0, not on 20 as a remainder
        // would.
        assertEquals(0, node.animFrame);
        node.start(false);
        node.advance(95f);
        node.advance(10f);
        // Without looping, 95 + 10 stops at the range end, 100, and playing turns false.
        assertEquals(100, node.animFrame);
        assertFalse(node.playing);
        // selectSequence jumps to a row's first number: 200 for row 1.
        node.sequenceRanges = new int[][] { { 0, 10, 0, 0 }, { 200, 600, 400, 500 } };
        node.selectSequence(1);
        assertEquals(200, node.animFrame);
        node.animFrame = 300;
        // Before phase is set, frame 300 counts as active, although it lies outside 400 to 500.
        assertTrue(node.inActiveRange());
        node.phase = 6;
        // With phase 6, only frames from 400 to 500 count, so 300 is out and 450 is in.
        assertFalse(node.inActiveRange());
        node.animFrame = 450;
        assertTrue(node.inActiveRange());
    }

    @Test
    public void hitWindowsPlayTheHitTrackWhenMusicIsOn() throws Exception {
        inReach();
        GameData.musicEnabled = false;
        MatchState.musicPhase = 1;
        GameScreen.battleScene.updateLogic();
        // With music off, a hit window leaves the phase at 1.
        assertEquals(1, MatchState.musicPhase);
        inReach();
        GameData.musicEnabled = true;
        GameScreen.battleScene.updateLogic();
        assertEquals(2, MatchState.musicPhase);
        // A track that is no longer started (300, prefetched) while phase 2 lasts has ended.
        fighter(0).selectSequence(0);
        GameData.music.player.stop();
        GameScreen.battleScene.updateLogic();
        assertEquals(1, MatchState.musicPhase);
    }

    @Test
    public void releaseThenANewBattlePlaysAgain() throws Exception {
        // Waits for the full bars, so the release happens after the intro.
        GameHarness.await("the bars' fill", () -> BattleScreen.barProgress == 80);
        GameHarness.hold();
        GameScreen.battleScene.release();
        // Release sets AudioManager2.released and drops the scene, the tiles and the background
        // settings; setScene(4) clears released again.
        assertTrue(AudioManager2.released);
        assertNull(GameScreen.battleScene);
        assertNull(BattleScreen.tileImage);
        assertTrue(Game.background.isColorClearEnabled());
        GameScreen.setScene(4);
        assertFalse(AudioManager2.released);
        assertTrue(Flags.playing);
        GameHarness.go();
        GameHarness.await("a frame", () -> GameHarness.pixel(120, 200) == 0x465A6E);
        GameHarness.await("the new bars' fill", () -> BattleScreen.session.introDone);
        // The new battle starts both fighters at full health again.
        assertEquals(80, fighter(0).health);
        assertEquals(80, fighter(1).health);
    }
}
