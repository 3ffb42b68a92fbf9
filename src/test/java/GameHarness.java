/*
 * Shared driver for the test classes. start() launches the emulator headless with the MIDlet,
 * waits until its canvas is current and keeps that canvas in screen. Tests then pause and resume
 * scene updates through MainMIDlet.state with hold and go, and wait on conditions with await.
 * Input goes in through tap, which turns back-buffer points into the canvas's (y, x) handler
 * order. pixel paints the canvas into a fresh 320x240 image and reads it back, while buffer reads
 * GameScreen.backBuffer directly.
 */
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once a JVM in MicroEmulator, without a window, on a 320x240 screen; taps and
 * reads the screen as a user would, in back-buffer (portrait) coordinates.
 */
final class GameHarness {
    static GameScreen screen;

    static void start() throws InterruptedException {
        Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "320", "240", "MainMIDlet" });
        await("the canvas", () -> Display.getDisplay(GameScreen.midlet).getCurrent() != null);
        screen = (GameScreen) Display.getDisplay(GameScreen.midlet).getCurrent();
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Deadline of 8 s; the condition is checked before each 10 ms sleep, so one that is
        // already true returns at once.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    static void frames(int count) throws InterruptedException {
        // Counts a frame as 60 ms of sleep; no actual frames are counted.
        Thread.sleep(60L * count);
    }

    /** Stops the frame loop from running scenes (state 1, as while loading) until go(). */
    static void hold() throws InterruptedException {
        MainMIDlet.state = 1;
        // The two-frame wait lets a pass already in flight finish before the test touches scene
        // state.
        frames(2);
    }

    static void go() {
        MainMIDlet.state = 0;
    }

    /** A tap held for two frames, through the canvas's handlers in the canvas's turned order. */
    static void tap(int x, int y) throws InterruptedException {
        // On the 320-high back buffer, tap(120, 70) calls pointerPressed(250, 120).
        screen.pointerPressed(GameData.screenHeight - y, x);
        frames(2);
        screen.pointerReleased(GameData.screenHeight - y, x);
        frames(2);
    }

    /** The colour that the canvas shows at back-buffer point (x, y). */
    static int pixel(int x, int y) {
        Image image = Image.createImage(320, 240);
        screen.paint(image.getGraphics());
        int[] rgb = new int[1];
        // Back-buffer point (x, y) lands at canvas (319 - y, x); for example, (120, 200) reads
        // canvas (119, 120). The mask drops alpha.
        image.getRGB(rgb, 0, 1, 319 - y, x, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** The colour of back-buffer point (x, y), before it is turned onto the canvas. */
    static int buffer(int x, int y) {
        int[] rgb = new int[1];
        GameScreen.backBuffer.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** From the menu through the map into a battle on the stage; row 4 is the tutorial. */
    static void enterBattle(int stageRow) throws InterruptedException {
        // The first menu row (Play); stage rows then lie at y 90 + 35 * row, followed by the map's
        // further taps at 105 and 155.
        tap(120, 70);
        await("the map", () -> GameScreen.currentScene instanceof GameplayScene && MainMIDlet.state == 0);
        tap(120, 90 + stageRow * 35);
        tap(120, 105);
        tap(120, 155);
        await("the battle", () -> GameScreen.currentScene instanceof BattleScreen);
    }
}
