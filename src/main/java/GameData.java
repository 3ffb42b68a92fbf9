import java.util.Random;

/**
 * Static game-wide state.
 */
public final class GameData {
    public static Random random;
    public static int savedFrame;
    public static int savedIndex;
    public static AudioManager2 currentScene;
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

    public static MatchState activeCamera;

    static {
        random = new Random();
        // -1 lies outside the valid indices 0 to 3 of playerModelPaths.
        pendingModel = -1;
        loadedModel = -1;
        levelIndex = 0;
        score = 0;
        lives = 0;
        timer = 0;
        debugMode = false;
        stage = 0;
        // Model indices into this array must stay in 0 to 3.
        playerModelPaths = (new String[] { "/player1.m3g", "/player2.m3g", "/player3.m3g", "/player4.m3g" });
    }
}
