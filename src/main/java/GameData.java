/*
 * Keeps program-wide state in public static fields that other classes read and write directly,
 * with no accessors or locking. The static initializer runs once, when the class is first used,
 * and sets the starting values: one shared Random, both model indexes at -1, the game counters at
 * 0, music on, and four player model paths.
 */
import java.util.Random;

/**
 * Static game-wide state.
 */
public final class GameData {
    public static Random random;
    public static int savedFrame;
    public static int savedIndex;
    public static AudioManager2 loader;
    public static boolean paused;
    public static int pendingModel;
    public static int loadedModel;
    public static int nextModel;
    public static int levelIndex;
    public static int score;
    public static int lives;
    public static int timer;
    public static int frameCounter;
    public static boolean debugMode;
    public static int stage;
    public static String[] playerModelPaths;

    public static MatchState matchState;
    public static AudioManager music;
    public static boolean musicEnabled;
    public static boolean matchRunning;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean pointerActive;
    public static int pointerDownX;
    public static int pointerDownY;
    public static int touchX;
    public static int touchY;
    public static int dragX;
    public static int dragY;
    public static int lineX1;
    public static int lineY1;
    public static int lineX2;
    public static int lineY2;
    public static int selectedAction;
    public static int touchFlags;

    static {
        random = new Random();
        // Both model indexes start at -1 rather than 0, so neither matches a real array index
        // until code assigns one.
        pendingModel = -1;
        loadedModel = -1;
        levelIndex = 0;
        score = 0;
        lives = 0;
        timer = 0;
        debugMode = false;
        stage = 0;
        musicEnabled = true;
        playerModelPaths = (new String[] { "/player1.m3g", "/player2.m3g", "/player3.m3g", "/player4.m3g" });
    }
}
