/**
 * Where the opponent's attack comes from; BattleScreen shows the glow and clears the flag.
 */
public final class HintArrows {
    /**
     * Flags.update raises the one flag that matches attack 12 to 15 and clears the others;
     * Flags.dispose clears all four.
     */
    public static boolean hintUpperLeft;
    public static boolean hintUpperRight;
    public static boolean hintLowerLeft;
    public static boolean hintLowerRight;
}
