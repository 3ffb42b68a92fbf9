/*
 * Walks the menu and then the map in one running MIDlet. The tests run in name order, a_ to f_,
 * because each one starts where the last left the game: menu, map, battle, then back to the menu.
 * All taps are back-buffer points passed through GameHarness.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Menu rows lie from y 65 every 40 px, the map's stages from 88 every 35, its fighters from 102. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuMapTest {
    @BeforeClass
    public static void start() throws Exception {
        GameHarness.start();
    }

    @Test
    public void a_menuTapsAndKeysChoose() throws Exception {
        boolean music = GameData.musicEnabled;
        // y 120 falls in row 1 (105 to 145), Sound, so music flips.
        GameHarness.tap(120, 120);
        assertEquals(!music, GameData.musicEnabled);
        GameHarness.tap(120, 40);
        // A tap above the rows and one at the left edge change nothing.
        GameHarness.tap(5, 120);
        assertEquals(!music, GameData.musicEnabled);
        assertEquals(-1, MenuScene.state);
        // Row 2 (145 to 185) opens its page, state 3.
        GameHarness.tap(120, 160);
        assertEquals(3, MenuScene.state);
        GameHarness.tap(10, 10);
        assertEquals(-1, MenuScene.state);
        // Row 5 (265 to 305) is Exit and asks the question, state 0, leaving selection at 5.
        GameHarness.tap(120, 280);
        assertEquals(0, MenuScene.state);
        // y 155 hits Continue.
        GameHarness.tap(120, 155);
        assertEquals(-1, MenuScene.state);
        // The bottom-right corner asks the question too.
        GameHarness.tap(230, 310);
        assertEquals(0, MenuScene.state);
        // Fire with menuIndex 0 sends 11, Continue.
        GameHarness.screen.keyPressed(-5);
        assertEquals(-1, MenuScene.state);
        for (int i = 0; i < 4; ++i) {
            // Four moves up from selection 5 go 4, 3, 2, 1; fire then sends 6, Sound, flipping
            // music back.
            GameHarness.screen.keyPressed(-1);
        }
        GameHarness.screen.keyPressed(-5);
        assertEquals(music, GameData.musicEnabled);
        assertTrue(GameScreen.currentScene instanceof MenuScene);
    }

    @Test
    public void b_progressBoxReachesTheScreen() throws Exception {
        GameHarness.hold();
        // Drawn with the loop held so no frame paints over it; the box colour matches the menu's
        // page box.
        GameHarness.screen.drawProgressBar();
        assertEquals(3621177, GameHarness.pixel(120, 173));
        GameHarness.go();
    }

    @Test
    public void c_playLoadsTheMapAndItsRowsLeadToTheBattle() throws Exception {
        GameHarness.tap(120, 70);
        GameHarness.await("the map", () -> GameScreen.currentScene instanceof GameplayScene && MainMIDlet.state == 0);
        // Play set the menu state to 1.
        assertNotEquals(-1, MenuScene.state);
        assertEquals(4, GameplayScene.portraits.length);
        GameHarness.tap(120, 60);
        assertFalse(GameplayScene.finished);
        // y 230 switches Game.input.mode to 1 and sets finished; the tap at (20, 300) clears it
        // again.
        GameHarness.tap(120, 230);
        assertEquals(1, Game.input.mode);
        assertTrue(GameplayScene.finished);
        GameHarness.tap(20, 300);
        assertFalse(GameplayScene.finished);
        // Stage row 2 at 90 + 35 * 2 = 160 chooses stage 2.
        GameHarness.tap(120, 160);
        assertEquals(2, BattleScreen.stage);
        assertEquals(0, Game.input.mode);
        // y 130 picks left fighter 1 and mode 4; y 190 returns to mode 0.
        GameHarness.tap(120, 130);
        assertEquals(1, GameplayScene.leftIndex);
        assertNotEquals(1, GameplayScene.rightIndex);
        assertEquals(4, GameplayScene.mode);
        GameHarness.tap(120, 190);
        assertEquals(0, GameplayScene.mode);
        GameHarness.tap(120, 105);
        GameHarness.tap(120, 155);
        GameHarness.await("the battle", () -> GameScreen.currentScene instanceof BattleScreen);
        // Stage 2 builds a RoundEndStage, as in BattleTest's stage list.
        assertTrue(BattleScreen.session instanceof RoundEndStage);
    }

    @Test
    public void d_rightSoftKeyOnTheMapBuildsANewMenu() throws Exception {
        // Releases the battle before setScene(2) returns to the map.
        GameScreen.battleScene.release();
        GameScreen.setScene(2);
        GameHarness.await("the map", () -> GameScreen.currentScene instanceof GameplayScene && MainMIDlet.state == 0);
        GameHarness.tap(230, 310);
        assertTrue(GameScreen.currentScene instanceof MenuScene);
        assertEquals(-1, MenuScene.state);
    }

    @Test
    public void e_textsWrapAndMeasure() {
        // Text 55 is wider than text 50.
        assertTrue(Game.font.getWidth(55) > Game.font.getWidth(50));
        assertEquals(1, Game.font.rowCount(21, 20, 20));
        assertTrue(Game.font.rowCount(57, 20, 20) >= 3);
        // Larger arguments give text 57 more rows.
        assertTrue(Game.font.rowCount(57, 60, 60) > Game.font.rowCount(57, 20, 20));
    }

    @Test
    public void f_resourceGroupsKeepUntilUnloaded() throws Exception {
        Image kept = ResourceLoader.loadImage(1, "/Hud_img/selector.png");
        assertSame(kept, ResourceLoader.loadImage(1, "/Hud_img/selector.png"));
        ResourceLoader.unloadGroup(1);
        // unloadGroup(1) also drops the menu's kept selector; the next load reads the file afresh.
        assertNotSame(kept, ResourceLoader.loadImage(1, "/Hud_img/selector.png"));
    }
}
