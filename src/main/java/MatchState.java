/*
 * Holds the match and pause-menu state, and constructing it is what points Game.input at it. pause
 * and resume switch Flags.playing, Level.exiting and the music together. paintPauseMenu draws the
 * pause menu, onKey drives it from keys and pollKeys from touches, and choose carries out Continue
 * or Exit. During play, pollKeys also turns held GameScreen.keyState bits into steps for fighter 0
 * on every call.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * State of the match and its pause menu; the same object is GameData.matchState and Game.input.
 */
public final class MatchState {
    /** 0 no music, 1 tracks ready, 2 a track playing; kept by AudioManager. */
    public static int musicPhase;
    public static boolean stopRequested;
    public int state;
    /** 1 is the tutorial. */
    public int mode;
    public boolean resetRequested;
    public boolean refreshRequested;
    /** Knock-outs so far. */
    public int hitCount;
    public boolean waiting;
    public int pendingAction;
    public Image portrait;
    public Image selector;

    public MatchState() {
        Game.input = this;
    }

    public final void setState(int state) {
        this.state = state;
    }

    /**
     * Stops play and the music and opens the pause menu, as the pause key does.
     */
    public final void pause() {
        Flags.playing = false;
        Level.exiting = true;
        if (GameData.musicEnabled) {
            // Stopping without rewinding lets resume carry the track on from where it stopped.
            GameData.music.pauseTrack();
        }
    }

    /**
     * Closes the pause menu and restarts play and a paused track.
     */
    public final void resume() {
        Flags.playing = true;
        Level.exiting = false;
        // Only a track that was playing is restarted; phase 1, as after resetTrack, leaves it
        // silent.
        if (GameData.musicEnabled && musicPhase == 2) {
            try {
                GameData.music.player.start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The entries 21 (Continue) and 22 (Exit) on a panel from y, the selector behind
     * Level.menuIndex.
     */
    public final void paintPauseMenu(int y) {
        Game.graphics.setColor(3621177);
        // A 170 px panel with 20 px margins on each side and rounded corners.
        Game.graphics.fillRoundRect(20, y, GameData.screenWidth - 40, 170, 20, 20);
        for (int option = 0; option < 2; ++option) {
            // Entry tops are at screenHeight/2 - 11 and 37 px lower, so at a height of 320 they
            // are 149 and 186; pollKeys tests the same positions.
            int top = (GameData.screenHeight >> 1) - 11 + option * 37;
            int x = (GameData.screenWidth >> 1) - (Game.font.getWidth(21 + option) >> 1);
            if (option == Level.menuIndex) {
                // The selector is centred on the screen, 5 px above the entry's top.
                Game.graphics.drawImage(this.selector, (GameData.screenWidth >> 1) - (this.selector.getWidth() >> 1), top - 5, 0);
                Game.font.drawSelected(21 + option, x, top);
            } else {
                Game.font.draw(21 + option, x, top);
            }
        }
    }

    /**
     * In the pause menu, up and down move between the entries and fire chooses.
     */
    public final void onKey(int keyCode) {
        // Acts only with the menu open and play stopped, which pause sets together.
        if (!Level.exiting || Flags.playing) {
            return;
        }
        switch (keyCode) {
            case -1:
            case Canvas.KEY_NUM2:
            case -2:
            case Canvas.KEY_NUM8:
                // With two entries, up and down both just flip the highlight.
                Level.menuIndex = 1 - Level.menuIndex;
                break;
            case -5:
            case Canvas.KEY_NUM5:
                this.choose(Level.menuIndex);
        }
    }

    /**
     * In the pause menu a touch on an entry highlights it while held and chooses it once released;
     * in play the held left and right bits step fighter 0.
     */
    public final void pollKeys() {
        if (Level.exiting) {
            for (int option = 0; option < 2; ++option) {
                int top = (GameData.screenHeight >> 1) - 11 + option * 37;
                // Both entries use the width of text 21 for their hit box; entry 0 is 20 px tall
                // and entry 1 is 30 px.
                if (GameData.touchX >= (GameData.screenWidth >> 1) - (Game.font.getWidth(21) >> 1) && GameData.touchX <= (GameData.screenWidth >> 1) + (Game.font.getWidth(21) >> 1) && GameData.touchY >= top && GameData.touchY <= top + 20 + option * 10) {
                    if (GameScreen.pointerHeld) {
                        Level.menuIndex = option;
                    } else {
                        // Clearing the touch point stops the same release from choosing again on
                        // the next poll.
                        GameData.touchX = -1;
                        GameData.touchY = -1;
                        this.choose(option);
                    }
                }
            }
        } else if (Flags.playing) {
            // Bit 0x4 steps fighter 0 back and bit 0x8 steps it forward, once per poll while held.
            if ((GameScreen.keyState & 0x4) != 0) {
                BattleScreen.session.onKey(-3);
            }
            if ((GameScreen.keyState & 0x8) != 0) {
                BattleScreen.session.onKey(-4);
            }
        }
    }

    /**
     * Continue resumes; Exit releases the battle and returns to the map.
     */
    private void choose(int option) {
        if (option == 0) {
            this.resume();
            return;
        }
        // Exit closes the menu, leaves tutorial mode and resets the round count before releasing
        // the battle; setScene(2) then starts the loader back to the map.
        Level.exiting = false;
        this.mode = 0;
        BattleScreen.roundIndex = 0;
        BattleScreen.turnReady = true;
        GameScreen.battleScene.release();
        GameScreen.setScene(2);
    }
}
