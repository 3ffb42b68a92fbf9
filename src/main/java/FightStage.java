/**
 * A battle stage of the map; the session's work is shared in Flags.
 */
public final class FightStage extends Flags {
    /**
     * indices gives the two fighters' entries in GameData.playerModelPaths, fighter 0's first.
     */
    public FightStage(int[] indices) {
        super(indices);
    }
}
