/*
 * Creates the GameScreen on the first startApp, shows it and starts a thread that renders a frame
 * about every 50 ms. The thread runs until destroyApp clears running, then releases the scenes.
 * Each frame renders under the screen's lock, which the loader thread also takes, so the two never
 * draw at once. pauseApp forwards to the canvas's hideNotify, and refresh shows the canvas again.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: builds the one GameScreen, shows it and runs the frame loop on its own thread.
 */
public final class MainMIDlet extends MIDlet implements Runnable {
    private static final int FRAME_MILLIS = 50;
    /** 0 running, 1 loading, 3 paused by hideNotify. */
    public static int state;
    public static int lastState;
    private GameScreen screen;
    /**
     * Volatile because destroyApp writes it on the host's thread while the frame loop reads it.
     */
    private volatile boolean running;

    protected final void startApp() {
        // Later startApp calls, as after a pause, keep the running screen and loop.
        if (this.screen == null) {
            this.screen = new GameScreen(this);
            Display.getDisplay(this).setCurrent(this.screen);
            // The host does not call sizeChanged when the canvas is shown, and GameScreen needs it
            // to turn the width and height.
            this.screen.sizeChanged(this.screen.getWidth(), this.screen.getHeight());
            this.running = true;
            new Thread(this).start();
        }
    }

    /**
     * The host pauses the MIDlet when its window is hidden, without telling the canvas: the game
     * pauses as when the canvas is hidden.
     */
    protected final void pauseApp() {
        this.screen.hideNotify();
    }

    /**
     * Ends the frame loop, which releases the scenes after its last frame.
     */
    protected final void destroyApp(boolean unconditional) {
        this.running = false;
    }

    /**
     * Shows the canvas again.
     */
    public final void refresh() {
        Display.getDisplay(this).setCurrent(this.screen);
    }

    public final void run() {
        while (this.running) {
            long start = System.currentTimeMillis();
            // The loader that a frame starts draws on the same buffers once the frame is done.
            synchronized (this.screen) {
                this.screen.renderFrame();
            }
            // Sleeps out the rest of the 50 ms: a 30 ms frame sleeps 20, and an overlong frame
            // still sleeps 1 ms so that other threads can run.
            long left = FRAME_MILLIS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 0 ? left : 1);
            } catch (InterruptedException e) {
            }
        }
        GameScreen.releaseScenes();
    }
}
