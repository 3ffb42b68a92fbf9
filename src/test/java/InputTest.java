/*
 * Checks how GameScreen turns keys, taps and drags into input state, with the frame loop held for
 * the whole class. With the loop held, only the handlers change keyState, keyStateLatch,
 * touchFlags and the drag line fields. press and drag turn back-buffer points into the handlers'
 * (y, x) order, and drag returns the keyState that the drag leaves.
 */
import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Handlers take (y, x) in the canvas's turned order; points here are back-buffer points. */
public class InputTest {
    /**
     * Pairs of key code and keyState bit; game codes and digit codes share bits, for example -1
     * and 50 both set 0x1.
     */
    private static final int[][] KEY_BITS = { { -1, 0x1 }, { 50, 0x1 }, { -2, 0x2 }, { 56, 0x2 },
        { -3, 0x4 }, { 52, 0x4 }, { -4, 0x8 }, { 54, 0x8 }, { -5, 0x10 }, { 53, 0x10 }, { -6, 0x20 },
        { -21, 0x20 }, { -7, 0x40 }, { -22, 0x40 }, { 35, 0x80 }, { 42, 0x100 }, { 48, 0x200 },
        { 49, 0x400 }, { 51, 0x800 }, { 55, 0x1000 }, { 57, 0x2000 } };

    @BeforeClass
    public static void start() throws Exception {
        GameHarness.start();
        GameHarness.hold();
    }

    @AfterClass
    public static void play() {
        GameHarness.go();
    }

    private static void press(int x, int y) {
        GameHarness.screen.pointerPressed(GameData.screenHeight - y, x);
    }

    private static int drag(int x, int y) {
        GameHarness.screen.pointerDragged(GameData.screenHeight - y, x);
        return GameScreen.keyState;
    }

    @Test
    public void keysSetTheirBitsAfterTheSceneSeesThem() {
        MenuScene.state = 3;
        GameHarness.screen.keyPressed(53);
        // Key 53 reaches the menu first: fire on a page sends 13 and state returns to -1.
        assertEquals(-1, MenuScene.state);
        // In state 1, the menu's choose does nothing, so only the bits change.
        MenuScene.state = 1;
        GameScreen.keyState = 0;
        GameScreen.keyStateLatch = 0;
        for (int[] key : KEY_BITS) {
            GameHarness.screen.keyPressed(key[0]);
            assertEquals(key[1], GameScreen.keyState);
            GameHarness.screen.keyReleased(key[0]);
            assertEquals(0, GameScreen.keyState);
            // The latch keeps the bit after release; the mask is needed because it also holds
            // earlier keys.
            assertEquals(key[1], GameScreen.keyStateLatch & key[1]);
        }
        Level.controlMode = 1;
        GameHarness.screen.keyPressed(-4);
        // With controlMode 1, the right key also sets Level.pendingKey to its bit 8, and the
        // release clears it.
        assertEquals(8, Level.pendingKey);
        GameHarness.screen.keyReleased(-4);
        assertEquals(0, Level.pendingKey);
        Level.controlMode = 0;
    }

    @Test
    public void dragsTurnIntoOneDirectionBit() {
        MenuScene.state = 1;
        GameScreen.sideBarVisible = false;
        press(120, 160);
        // Thirty pixels right of the press sets the right bit 8, and the line runs from x 120 to
        // 150.
        assertEquals(8, drag(150, 160));
        assertEquals(150, GameData.lineX2);
        assertEquals(120, GameData.lineX1);
        assertEquals(4, drag(90, 160));
        // Thirty up sets 256, and thirty down (x 121) sets 128.
        assertEquals(256, drag(120, 130));
        assertEquals(128, drag(121, 190));
        // A drag ending at x 3 sets no bit.
        assertEquals(0, drag(3, 160));
        drag(120, 190);
        GameScreen.sideBarVisible = true;
        // With the side bar shown, a drag ending at x 30 sets no bit, yet a drag downward still
        // sets 128.
        assertEquals(0, drag(30, 160));
        assertEquals(128, drag(121, 190));
        GameHarness.screen.pointerReleased(GameData.screenHeight - 190, 120);
        assertEquals(0, GameScreen.keyState);
    }

    @Test
    public void edgePadsSetOnPressAndToggleOnRelease() {
        // Rows are {x, y, bit}: bottom edge 4, top 8, left 2, right 1.
        int[][] pads = { { 120, 310, 4 }, { 120, 10, 8 }, { 10, 160, 2 }, { 230, 160, 1 } };
        for (int[] pad : pads) {
            GameData.touchFlags = 0;
            press(pad[0], pad[1]);
            assertEquals(pad[2], GameData.touchFlags);
            GameHarness.screen.pointerReleased(GameData.screenHeight - pad[1], pad[0]);
            // The release brings touchFlags from the single bit back to 0.
            assertEquals(0, GameData.touchFlags);
        }
    }

    @Test
    public void sizeChangedTurnsWidthAndHeight() {
        GameHarness.screen.sizeChanged(200, 100);
        // sizeChanged(200, 100) gives a 100-wide, 200-high back buffer.
        assertEquals(100, GameData.screenWidth);
        assertEquals(200, GameData.screenHeight);
        // Restores 240x320 for the other tests in the JVM.
        GameHarness.screen.sizeChanged(320, 240);
        assertEquals(240, GameData.screenWidth);
    }
}
