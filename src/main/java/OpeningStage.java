/**
 * A battle stage of the map; the session's work is shared in Flags.
 */
public final class OpeningStage extends Flags {
    public OpeningStage(int[] indices) {
        // Passes indices to Flags unchanged; BattleTest expects stageType 1 here.
        super(indices);
    }
}
