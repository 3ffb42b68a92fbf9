/**
 * Static level and pause-menu state.
 */
public final class Level {
    public static boolean hintsActive;
    public static boolean touchMode;
    public static int controlMode;
    public static int levelIndex;
    /** The held left (4) or right (8) key on the first two levels, else 0. */
    public static int pendingKey;
    /** The pause menu is open. */
    public static boolean exiting;
    /** The highlighted entry of a two-entry menu. */
    public static int menuIndex;
}
