/*
 * Runs the main menu as a Game scene with one state machine in choose(). Taps reach it through
 * updateLogic, which reads and clears GameData.selectedAction. Keys reach it through handleKey,
 * which turns them into the same action numbers. The static state is reset to -1 by every new
 * MenuScene, and other code reads and sets it. paintHud draws whatever the state asks for, and
 * renderFrame only clears the screen to black beneath it.
 */
import java.io.IOException;
import javax.microedition.lcdui.Canvas;

/**
 * The main menu. State -1 shows the six entries (texts 50 to 55; 56 is Sound while it is off), 0
 * the Continue/Exit question before the game ends, 3 a page of text; any other state means the
 * menu has been left. Taps arrive as GameData.selectedAction; keys move and choose the same way.
 */
public final class MenuScene extends Game {
    /**
     * Entry indices that choose() treats specially; entries 2 to 4 open the pages in PAGES.
     */
    private static final int PLAY = 0;
    private static final int SOUND = 1;
    private static final int EXIT = 5;
    /** The page that each entry opens, 0 for none. */
    private static final int[] PAGES = { 0, 0, 71, 72, 73, 0 };
    /**
     * Static so that other code can read and set it; each constructor puts it back to -1.
     */
    public static int state;
    /**
     * Highlighted entry, 0 to 5; a tap sets it to action - 5 before acting.
     */
    private int selection = 0;
    /**
     * Text id of the page shown while state is 3.
     */
    private int page;

    public MenuScene() {
        state = -1;
        this.startTime = System.currentTimeMillis();
        // Clears any action still pending from the previous scene, so the first updateLogic does
        // not act on it.
        GameData.selectedAction = 0;
        try {
            // Kept in ResourceLoader group 1; a failed load is only printed and leaves
            // Game.input.selector as it was.
            Game.input.selector = ResourceLoader.loadImage(1, "/Hud_img/selector.png");
        } catch (IOException e) {
            System.out.println("Menu " + e);
        }
    }

    public final void tick() {
    }

    /**
     * Carries out the action of the last press; a release (2) chooses nothing.
     */
    public final void updateLogic() {
        int action = GameData.selectedAction;
        if (action != 0 && action != 2) {
            // Cleared before choose so each press is acted on once, even when choose changes the
            // scene.
            GameData.selectedAction = 0;
            this.choose(action);
        }
    }

    /**
     * Action codes: 35 asks the exit question, 5 to 10 pick entries 0 to 5, 11 and 12 answer
     * Continue and Exit, and 13 closes a page. For example, action 7 gives selection 2, page
     * PAGES[2] = 71 and state 3. In states where a code has no meaning, nothing happens.
     */
    private void choose(int action) {
        if (state == -1) {
            if (action == 35) {
                this.ask();
            } else if (action >= 5 && action <= 10) {
                this.selection = action - 5;
                if (this.selection == PLAY) {
                    // State 1 marks the menu as left before setScene(2) loads the map.
                    state = 1;
                    GameScreen.setScene(2);
                } else if (this.selection == SOUND) {
                    // paintHud then shows text 56 on the Sound row.
                    GameData.musicEnabled = !GameData.musicEnabled;
                } else if (this.selection == EXIT) {
                    this.ask();
                } else {
                    this.page = PAGES[this.selection];
                    state = 3;
                }
            }
        } else if (state == 0) {
            if (action == 11) {
                state = -1;
            } else if (action == 12) {
                // MIDP order: the MIDlet cleans up first, then tells the platform it has ended.
                GameScreen.midlet.destroyApp(true);
                GameScreen.midlet.notifyDestroyed();
            }
        } else if (state == 3 && action == 13) {
            state = -1;
        }
    }

    private void ask() {
        // Highlights answer 0, Continue, first, since fire sends 11 + menuIndex.
        Level.menuIndex = 0;
        state = 0;
    }

    public final void handleKey(int keyCode) {
        switch (keyCode) {
            case -1:
            case Canvas.KEY_NUM2:
                // Adding 5 mod 6 steps up one row without a negative remainder: from 0, (0 + 5) %
                // 6 = 5.
                this.move(5);
                break;
            case -2:
            case Canvas.KEY_NUM8:
                this.move(1);
                break;
            case -5:
            case Canvas.KEY_NUM5:
                // Fire sends the action a tap would: in the menu with selection 3 it is choose(8);
                // in the question with menuIndex 1 it is 12 (Exit); otherwise it is 13.
                this.choose(state == -1 ? 5 + this.selection : state == 0 ? 11 + Level.menuIndex : 13);
                break;
            case -7:
            // Both soft key codes send 35, which only has an effect while the six entries show.
            case -22:
                this.choose(35);
        }
    }

    /**
     * Moves the highlight over the six entries by delta (mod 6), or to the other of the two
     * answers.
     */
    private void move(int delta) {
        if (state == 0) {
            // With two answers, any move flips between 0 and 1 whatever delta is.
            Level.menuIndex = 1 - Level.menuIndex;
        } else {
            this.selection = (this.selection + delta) % 6;
        }
    }

    public final void renderFrame() {
        Game.graphics.setColor(0);
        Game.graphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    public final void paintHud() {
        if (state == -1) {
            for (int i = 0; i < 6; ++i) {
                int id = (i == SOUND && !GameData.musicEnabled) ? 56 : 50 + i;
                // Rows are an eighth of the height apart; on a 320-high screen top = 160 - 80 - 15
                // + 40i, that is, 65, 105 and so on.
                int top = (GameData.screenHeight >> 1) - 2 * (GameData.screenHeight >> 3) - 15 + i * (GameData.screenHeight >> 3);
                int x = (GameData.screenWidth >> 1) - (Game.font.getWidth(id) >> 1);
                if (i == this.selection) {
                    // The selector is centred behind the highlighted row, and the text sits 7 px
                    // below each row's top in both branches.
                    Game.graphics.drawImage(Game.input.selector, (GameData.screenWidth >> 1) - (Game.input.selector.getWidth() >> 1), top, 0);
                    Game.font.drawSelected(id, x, top + 7);
                } else {
                    Game.font.draw(id, x, top + 7);
                }
            }
            // Text 22 is right-aligned 4 px from the right edge, 24 px above the bottom.
            Game.font.draw(22, GameData.screenWidth - Game.font.getWidth(22) - 4, GameData.screenHeight - 24);
        } else if (state == 0) {
            Game.input.paintPauseMenu((GameData.screenHeight >> 1) - 68 - 17);
            // Entry 5's text, 55, heads the Continue/Exit box drawn just above it.
            Game.font.draw(55, (GameData.screenWidth >> 1) - (Game.font.getWidth(55) >> 1), (GameData.screenHeight >> 1) - 60);
        } else if (state == 3) {
            Game.graphics.setColor(3621177);
            // The box grows with the page: (rows + 1) * 22 + 6, so 3 rows give 94 px.
            Game.graphics.fillRoundRect(3, 15, GameData.screenWidth - 5, (Game.font.rowCount(this.page, 20, 20) + 1) * 22 + 6, 20, 20);
            Game.font.drawBox(this.page, 20, 26);
        }
    }

    public final void releaseResources() {
    }
}
