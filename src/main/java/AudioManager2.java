/**
 * The loader that setScene(2) starts: on a thread of its own it shows the progress box, builds
 * the map and lets the frame loop run again.
 */
public final class AudioManager2 implements Runnable {
    /** The battle's resources are released; the next session's init clears it. */
    public static boolean released;
    public static boolean enabled;
    public static boolean muted;
    private final GameScreen screen;
    private Thread thread;

    public AudioManager2(GameScreen screen) {
        this.screen = screen;
    }

    /**
     * Each start makes a new thread and records it, so only the latest load passes the check in
     * run.
     */
    public final void start() {
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * A load that has not yet built the map stops short of it.
     */
    public final void stop() {
        // run compares this field with its own thread, so clearing it makes a pending run skip
        // setScene(1).
        this.thread = null;
    }

    /**
     * Waits for the frame that started the load, which holds the screen, to finish drawing.
     */
    public final void run() {
        // The frame loop renders under the same lock, so the progress box is drawn only between
        // frames.
        synchronized (this.screen) {
            this.screen.drawProgressBar();
            if (this.thread == Thread.currentThread()) {
                GameScreen.setScene(1);
                MainMIDlet.state = 0;
            }
        }
    }
}
