/*
 * Checks pausing, hiding and the tutorial inside battles, in name order, a_ to d_. start() enters
 * stage row 0 once; later tests enter a battle again where the previous one left for the map.
 * Continue and Exit are tapped at the y ranges the class comment gives.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The pause menu's and round 10's entries: Continue from y 149, Exit from y 186. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
    @BeforeClass
    public static void start() throws Exception {
        GameHarness.start();
        GameHarness.enterBattle(0);
        // During a battle, Game.input is the match state, so the menu fields read below belong to
        // it.
        assertSame(GameData.matchState, Game.input);
    }

    @Test
    public void a_pauseByKeyOrCornerThenContinueOrExit() throws Exception {
        // A press and release of the right soft key pauses: play stops and Level.exiting is set,
        // and the pause box soon shows at (30, 100).
        GameHarness.screen.keyPressed(-7);
        GameHarness.screen.keyReleased(-7);
        assertFalse(Flags.playing);
        assertTrue(Level.exiting);
        GameHarness.await("the pause menu", () -> GameHarness.pixel(30, 100) == 3621177);
        // Down picks Exit, up returns to Continue, and fire on Continue resumes.
        GameHarness.screen.keyPressed(-2);
        assertEquals(1, Level.menuIndex);
        GameHarness.screen.keyPressed(-1);
        assertEquals(0, Level.menuIndex);
        GameHarness.screen.keyPressed(-5);
        assertTrue(Flags.playing);
        assertFalse(Level.exiting);
        GameHarness.frames(2);
        // The corner tap pauses too; y 200 then falls on Exit, which leads to the map and ends the
        // match.
        GameHarness.tap(230, 310);
        assertTrue(Level.exiting);
        GameHarness.tap(120, 200);
        GameHarness.await("the map", () -> GameScreen.currentScene instanceof GameplayScene && MainMIDlet.state == 0);
        assertFalse(GameData.matchRunning);
    }

    @Test
    public void b_hideThenKeyOrTapResumes() throws Exception {
        GameHarness.enterBattle(0);
        GameScreen.midlet.pauseApp();
        assertEquals(3, MainMIDlet.state);
        assertFalse(Flags.playing);
        // A key release while paused leaves keyState at 0.
        GameHarness.screen.keyReleased(-4);
        assertEquals(0, GameScreen.keyState);
        AudioManager2.muted = true;
        // With AudioManager2 muted, fire returns MainMIDlet.state to 0 while play stays stopped.
        GameHarness.screen.keyPressed(-5);
        assertEquals(0, MainMIDlet.state);
        assertFalse(Flags.playing);
        GameHarness.screen.keyReleased(-5);
        assertEquals("the resuming key is not left held", 0, GameScreen.keyState);
        AudioManager2.muted = false;
        GameHarness.screen.hideNotify();
        int roundTime = BattleScreen.session.roundTimer;
        Thread.sleep(1500);
        // After hideNotify and 1.5 s away, a tap resumes; the round timer moved less than 1000, so
        // the hidden time is not counted.
        GameHarness.tap(120, 250);
        assertEquals(0, MainMIDlet.state);
        assertFalse(GameScreen.paused);
        assertTrue(Flags.playing);
        assertTrue(BattleScreen.session.roundTimer - roundTime < 1000);
    }

    private static void nextRound() {
        // Left soft key, then Game.frameTime at 5001 and one paintHud; each call advances
        // roundIndex by one.
        GameHarness.screen.keyPressed(-6);
        GameHarness.screen.keyReleased(-6);
        Game.frameTime = 5001;
        GameScreen.battleScene.paintHud();
    }

    @Test
    public void c_tutorialRoundsThenReplayOrExit() throws Exception {
        GameScreen.battleScene.release();
        GameScreen.setScene(2);
        GameHarness.enterBattle(4);
        // The tutorial row sets Game.input.mode to 1.
        assertEquals(1, Game.input.mode);
        GameHarness.await("the round box", () -> GameHarness.pixel(10, 30) == 3621177);
        GameHarness.hold();
        BattleScreen.session.fighters[0].speedX = 0f;
        nextRound();
        assertEquals(1, BattleScreen.roundIndex);
        // After round 1, speedX is 11 even though the test set it to 0.
        assertEquals(11f, BattleScreen.session.fighters[0].speedX, 0f);
        while (BattleScreen.roundIndex < 10) {
            nextRound();
        }
        // By round 10, speedX is 10.
        assertEquals(10f, BattleScreen.session.fighters[0].speedX, 0f);
        GameHarness.screen.keyPressed(-2);
        assertEquals(1, Level.menuIndex);
        GameHarness.screen.keyPressed(-1);
        // Continue (menuIndex 0) at round 10 replays from round 0.
        GameHarness.screen.keyPressed(-5);
        assertEquals(0, BattleScreen.roundIndex);
        while (BattleScreen.roundIndex < 10) {
            nextRound();
        }
        GameHarness.go();
        // Exit at y 200 leaves for the map, and mode returns to 0.
        GameHarness.tap(120, 200);
        GameHarness.await("the map", () -> GameScreen.currentScene instanceof GameplayScene && MainMIDlet.state == 0);
        assertEquals(0, Game.input.mode);
    }

    @Test
    public void d_refreshShowsTheCanvasAgain() throws Exception {
        GameHarness.enterBattle(0);
        Game.input.refreshRequested = true;
        // The game clears refreshRequested once it has acted, and the canvas stays current.
        GameHarness.await("the refresh", () -> !Game.input.refreshRequested);
        assertSame(GameHarness.screen, Display.getDisplay(GameScreen.midlet).getCurrent());
    }
}
