/*
 * Holds what every scene shares: the two Graphics, the 3D context, the camera, the font, the
 * background, the input and the frame timing. Each scene supplies the abstract methods, and
 * update, layout, paint and release are final wrappers around updateLogic, renderFrame, paintHud
 * and releaseResources. flush has to come last in a frame, because it measures frameTime from the
 * previous flush and stamps startTime for the next.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;

/**
 * Base of the scenes. GameScreen runs update, layout, paint and flush once a frame on the current
 * scene; the statics are shared by all scenes.
 */
public abstract class Game {
    /** The canvas's own Graphics. */
    public static Graphics screen;
    /** The rotated back buffer that the scenes draw on. */
    public static Graphics graphics;
    public static Graphics3D graphics3d;
    public static Camera camera;
    public static FontRenderer font;
    public static Background background = new Background();
    /** The same object as GameData.matchState. */
    public static MatchState input;
    /** Milliseconds that the last frame took. */
    public static int frameTime;
    public static long lastInputTime;
    public long startTime;

    public abstract void tick();

    public abstract void updateLogic();

    public abstract void renderFrame();

    public abstract void paintHud();

    public abstract void handleKey(int keyCode);

    public abstract void releaseResources();

    public final void update() {
        this.updateLogic();
    }

    public final void layout() {
        this.renderFrame();
    }

    public final void paint() {
        this.paintHud();
    }

    public final void flush() {
        // With startTime 1050 and lastInputTime 5000, now 5040 gives 40 ms rather than 3990.
        long now = System.currentTimeMillis();
        // The first frame after a resume counts from the resume, not from the frame before the pause.
        frameTime = (int) (now - Math.max(this.startTime, lastInputTime));
        this.startTime = now;
    }

    public final void release() {
        this.releaseResources();
    }
}
