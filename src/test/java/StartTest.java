/*
 * Starts the MIDlet and checks that the first scene is the menu, in state -1, on a 240-wide,
 * 320-high back buffer: the 320x240 screen turned.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsTheMenuTurnedOntoTheScreen() throws Exception {
        GameHarness.start();
        assertTrue(GameScreen.currentScene instanceof MenuScene);
        assertEquals(-1, MenuScene.state);
        assertEquals(240, GameData.screenWidth);
        assertEquals(320, GameData.screenHeight);
        // The selector behind the first entry (rows from y 65) reaches the canvas turned.
        GameHarness.await("a frame", () -> GameHarness.pixel(60, 68) == 0x505050);
        // The corner stays the black the menu clears to.
        assertEquals(0, GameHarness.pixel(5, 5));
    }
}
