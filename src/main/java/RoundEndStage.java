/**
 * A battle stage of the map; the session's work is shared in Flags.
 */
public final class RoundEndStage extends Flags {
    public RoundEndStage(int[] indices) {
        // Passes indices to Flags unchanged; BattleTest expects stageType 2 here.
        super(indices);
    }
}
