/**
 * A battle stage of the map; the session's work is shared in Flags.
 */
public final class VictoryStage extends Flags {
    public VictoryStage(int[] indices) {
        // Passes indices to Flags unchanged; BattleTest expects stageType 3 here.
        super(indices);
    }
}
