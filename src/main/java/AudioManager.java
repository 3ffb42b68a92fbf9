/*
 * Loads each MIDI track in TRACKS into its own Player, realized and prefetched up front, and
 * records in MatchState.musicPhase how far the music has got. load must run before playTrack,
 * which indexes the players array and remembers the chosen Player in player. stopTrack, pauseTrack
 * and resetTrack then act only on that remembered Player. Every media call sits in a try block, so
 * a failure is printed or swallowed and never reaches the game loop.
 */
import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's music: one MIDI Player a track, tracks 0 and 1 being the hit tracks. It keeps
 * MatchState.musicPhase: 1 when the tracks are ready, 2 while a track plays. A media error leaves
 * the music off (phase 0) and the game goes on.
 */
public final class AudioManager {
    private static final String[] TRACKS = { "/audio/hit0.mid", "/audio/hit1.mid" };
    /** The track played last, or null. */
    public Player player;
    private Player[] players;

    public final void load() {
        try {
            // The tracks are built into a local array and stored only once all have loaded, so a
            // failure part way leaves players as it was and sets phase 0.
            Player[] loaded = new Player[TRACKS.length];
            for (int i = 0; i < TRACKS.length; ++i) {
                InputStream in = getClass().getResourceAsStream(TRACKS[i]);
                loaded[i] = Manager.createPlayer(in, "audio/midi");
                loaded[i].realize();
                // Realizing and prefetching here lets a later start begin without loading first.
                loaded[i].prefetch();
            }
            this.players = loaded;
            MatchState.musicPhase = 1;
        } catch (Exception e) {
            System.out.println("Music off: " + e);
            MatchState.musicPhase = 0;
        }
    }

    public final void playTrack(int track) {
        try {
            // Remembers the track so that stopTrack, pauseTrack and MatchState.resume act on it.
            this.player = this.players[track];
            this.player.start();
            MatchState.musicPhase = 2;
        } catch (Exception e) {
            System.out.println("Play track " + e);
        }
    }

    /**
     * Stops the current track and rewinds it.
     */
    public final void stopTrack() {
        try {
            if (this.player != null) {
                this.player.stop();
                this.player.setMediaTime(0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stops the current track where it is, so that a start goes on from there.
     */
    public final void pauseTrack() {
        try {
            if (this.player != null) {
                this.player.stop();
            }
        } catch (Exception e) {
        }
    }

    public final void resetTrack() {
        try {
            this.player.setMediaTime(0);
        } catch (Exception e) {
        }
        // Phase drops to 1 even when the reset throws, so MatchState.resume no longer restarts
        // this track.
        MatchState.musicPhase = 1;
    }
}
