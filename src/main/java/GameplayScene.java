/*
 * Runs the map as three screens kept in statics: the fight list while finished is false, the
 * fighter list when finished is true and mode is 0, and the Continue/Exit question when mode is 4.
 * handleKey moves the highlight or passes an action number to choose, and updateLogic applies
 * actions left in GameData.selectedAction. The actions are 20 to 24 for the fight rows, 30 to 33
 * for the fighter rows, 34 for back, 35 for scene 0, and 73 and 74 for Continue and Exit. Continue
 * goes to scene 4 with BattleScreen.stage, leftIndex, rightIndex and Game.input.mode set.
 */
import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * The map: five rows choose the fight (stages 0 to 3, or the tutorial), then four rows the
 * player's fighter, then mode 4 asks Continue/Exit before the battle. The left soft key (34) goes
 * back a step, the right one (35) to a new menu.
 */
public final class GameplayScene extends Game {
    public static boolean finished;
    public static int mode;
    public static int subState;
    /**
     * leftIndex is the chosen fighter row and rightIndex a different row drawn at random; the
     * constructor resets neither.
     */
    public static int leftIndex = 0;
    public static int rightIndex = 1;
    /** One image a fighter. */
    public static Image[] portraits;
    public static boolean active;
    /**
     * The highlighted row of the current list, reset to 0 whenever the list changes.
     */
    public static int selection;
    public static int phase;
    public static boolean ready;

    public GameplayScene() {
        // Starts the frame clock, so the first flush measures from the scene's creation.
        this.startTime = System.currentTimeMillis();
        finished = false;
        mode = 0;
        selection = 0;
        // Drops any action still pending from the scene before.
        GameData.selectedAction = 0;
        portraits = new Image[4];
        try {
            for (int i = 0; i < 4; ++i) {
                portraits[i] = ResourceLoader.loadImage(4, "/Hud_img/portrait" + (i + 1) + ".png");
            }
            // Needs Game.input, which MatchState's constructor sets.
            Game.input.portrait = ResourceLoader.loadImage(8, "/Hud_img/coach.png");
        } catch (IOException e) {
            // A failed load is only printed, and the slots not yet filled stay null.
            System.out.println("Map " + e);
        }
    }

    public final void tick() {
    }

    /**
     * Carries out the action of the last press; a release (2) chooses nothing.
     */
    public final void updateLogic() {
        int action = GameData.selectedAction;
        // 0 means no action; only other values are consumed and chosen.
        if (action != 0 && action != 2) {
            GameData.selectedAction = 0;
            this.choose(action);
        }
    }

    private void choose(int action) {
        // 35 works from every screen.
        if (action == 35) {
            GameScreen.setScene(0);
        } else if (!finished) {
            // Only fight rows count on the first screen, so 34 does nothing there.
            if (action >= 20 && action <= 24) {
                // The last row is the tutorial, played on the stage chosen before.
                if (action < 24) {
                    BattleScreen.stage = action - 20;
                }
                // Mode 1 marks the tutorial for the battle.
                Game.input.mode = action == 24 ? 1 : 0;
                finished = true;
                selection = 0;
            }
        } else if (mode == 0) {
            if (action >= 30 && action <= 33) {
                leftIndex = action - 30;
                // Adding 1 to 3 modulo 4 never lands on leftIndex: left 3 with a draw of 2 gives
                // (3 + 1 + 2) % 4 = 2.
                rightIndex = (leftIndex + 1 + GameData.random.nextInt(3)) % 4;
                // The question opens with Continue highlighted.
                Level.menuIndex = 0;
                mode = 4;
            } else if (action == 34) {
                finished = false;
                selection = 0;
            }
        } else if (mode == 4) {
            // 73 is Continue and 74 Exit, as handleKey sends 73 + Level.menuIndex.
            if (action == 73) {
                GameScreen.setScene(4);
            } else if (action == 74 || action == 34) {
                // Exit or back returns to the fighter list with the row as it was.
                mode = 0;
            }
        }
    }

    public final void handleKey(int keyCode) {
        switch (keyCode) {
            case -1:
            case Canvas.KEY_NUM2:
                this.move(-1);
                break;
            case -2:
            case Canvas.KEY_NUM8:
                this.move(1);
                break;
            case -5:
            case Canvas.KEY_NUM5:
                // Fire turns the highlighted row into the action of the current screen.
                this.choose(!finished ? 20 + selection : mode == 0 ? 30 + selection : 73 + Level.menuIndex);
                break;
            case -6:
            case -21:
                this.choose(34);
                break;
            case -7:
            case -22:
                this.choose(35);
        }
    }

    /**
     * Moves the highlight over the rows by delta, or to the other of the two answers.
     */
    private void move(int delta) {
        int rows = !finished ? 5 : 4;
        // On the question the two answers swap; otherwise the highlight wraps, so row 0 moved by
        // -1 over 5 rows gives (0 + 5 - 1) % 5 = 4.
        if (finished && mode == 4) {
            Level.menuIndex = 1 - Level.menuIndex;
        } else {
            selection = (selection + rows + delta) % rows;
        }
    }

    public final void renderFrame() {
        Game.graphics.setColor(0);
        Game.graphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    public final void paintHud() {
        if (!finished) {
            Game.font.draw(5, (GameData.screenWidth >> 1) - (Game.font.getWidth(5) >> 1), 40);
            for (int i = 0; i < 5; ++i) {
                // Rows start at 70 + screenHeight/16 and step by screenHeight/16 + 15; at a height
                // of 320 that gives y 90, 125, 160, 195 and 230.
                this.paintRow(i, i, 80 + (GameData.screenHeight >> 4) - 10 + i * ((GameData.screenHeight >> 4) + 15));
            }
        } else if (mode == 0) {
            Game.font.draw(13, (GameData.screenWidth >> 1) - (Game.font.getWidth(13) >> 1), 4);
            for (int i = 0; i < 4; ++i) {
                // Four portraits 49 px apart, the first 98 px left of centre.
                Game.graphics.drawImage(portraits[i], (GameData.screenWidth >> 1) - 98 + i * 49, 26, 0);
                this.paintRow(i, 14 + i, (GameData.screenHeight >> 2) + 22 + i * 22);
            }
            Game.font.draw(69, 4, GameData.screenHeight - 24);
        } else {
            Game.graphics.drawImage(portraits[leftIndex], (GameData.screenWidth >> 1) - 60, 20, 0);
            Game.graphics.drawImage(portraits[rightIndex], (GameData.screenWidth >> 1) + 11, 20, 0);
            // The question reuses the pause-menu panel, so Level.menuIndex decides its highlighted
            // answer.
            Game.input.paintPauseMenu((GameData.screenHeight >> 1) - 68 - 17);
            Game.font.draw(18, (GameData.screenWidth >> 1) - (Game.font.getWidth(18) >> 1), (GameData.screenHeight >> 1) - 60);
            Game.font.draw(69, 4, GameData.screenHeight - 24);
        }
        // Text 70 is drawn on every screen, right-aligned 4 px from the right edge.
        Game.font.draw(70, GameData.screenWidth - Game.font.getWidth(70) - 4, GameData.screenHeight - 24);
    }

    /**
     * Text id centred at y, highlighted when row is the selection.
     */
    private void paintRow(int row, int id, int y) {
        // Centres the text on the middle of the screen.
        int x = (GameData.screenWidth >> 1) - (Game.font.getWidth(id) >> 1);
        if (row == selection) {
            Game.font.drawSelected(id, x, y);
        } else {
            Game.font.draw(id, x, y);
        }
    }

    public final void releaseResources() {
    }
}
