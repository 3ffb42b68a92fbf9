/*
 * Serves as the full-screen canvas that owns all input and frame output, storing everything it
 * produces in static fields of Game, GameData and this class, where scenes read it. The
 * constructor sets up the shared drawing targets, camera, font, audio, match state and menu scene,
 * and then the AudioManager2 loader. Pointer callbacks flip the Y axis, then hit-test fixed
 * rectangles chosen by the current menu or gameplay state to set GameData.selectedAction, and also
 * set edge-pad bits in touchFlags. Key and drag callbacks keep the keyState and keyStateLatch bit
 * words. renderFrame drives the current scene and blits the rotated back buffer, hideNotify
 * pauses, and the next key press or pointer event resumes.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Graphics3D;

/**
 * Each construction overwrites the statics, and the private instance field is read only by
 * initLoader.
 */
public final class GameScreen extends GameCanvas {

    /**
     * Bits of keys and drag directions held right now. Key releases clear their bits, and a
     * pointer release zeroes the whole word.
     */
    public static int keyState = 0;
    /**
     * Uses the same bit layout as keyState, but key presses only OR bits into it; no release, drag
     * or pointer release clears it, and only hideNotify zeroes it, so it holds every key pressed
     * since the last hide.
     */
    public static int keyStateLatch = 0;
    public static MainMIDlet midlet;
    /**
     * The scene that renderFrame and keyPressed drive; setScene assigns it for ids 0, 1 and 4, and
     * releaseScenes calls release on it and nulls it.
     */
    public static Game currentScene;
    /**
     * setScene builds each of these three scenes lazily, so while a field is null, the next
     * setScene call for its id creates a fresh scene.
     */
    public static Game battleScene;
    public static Game mapScene;
    public static Game menuScene;
    /**
     * Set by hideNotify; while it is true, the input handlers only restore MainMIDlet.state and
     * return. keyPressed and pointerReleased clear it.
     */
    public static boolean paused = false;
    private static GameScreen instance;
    public static Image backBuffer;
    /**
     * True from a pointer press until its release; pointerDragged does not touch it.
     */
    public static boolean pointerHeld = false;
    /**
     * Read only by pointerDragged, where it widens the left and right dead margins from 5 to 40
     * pixels.
     */
    public static boolean sideBarVisible = false;
    /**
     * Degrees of the most recent accepted drag; pointerDragged maps it to a direction bit in
     * keyState.
     */
    public static float dragAngle = 0.0f;

    public GameScreen(MainMIDlet midlet) {
        // Passing false keeps GameCanvas delivering key events to keyPressed and keyReleased
        // instead of suppressing them.
        super(false);
        // Full-screen mode is set before the size is read, so getWidth and getHeight below report
        // the full-screen size.
        setFullScreenMode(true);
        instance = this;
        paused = false;
        GameData.screenWidth = getWidth();
        GameData.screenHeight = getHeight();
        try {
            // The buffer is height by width, swapped against the canvas, because renderFrame blits
            // it with a 90 degree rotation; Game.graphics draws into it.
            backBuffer = Image.createImage(getHeight(), getWidth());
            Game.graphics = backBuffer.getGraphics();
        } catch (Exception e) {
        }
        GameScreen.midlet = midlet;
        // The canvas's own Graphics, the target of the rotated blit in renderFrame and
        // drawProgressBar; sizeChanged fetches it again.
        Game.screen = getGraphics();
        Game.graphics3d = Graphics3D.getInstance();
        Game.camera = new Camera();
        // Field of view 80, near 0.1, far 20000; setScene(4) applies the same values again after
        // the battle scene's first tick.
        Game.camera.perspective(80.0f, 0.1f, 20000.0f);
        Game.font = new FontRenderer(Game.screen);
        // The AudioManager is created only once across constructions, but load runs on every
        // construction.
        if (GameData.music == null) {
            GameData.music = new AudioManager();
        }
        GameData.music.load();
        Game.font.init();
        // Must exist before setScene(0), because case 0 calls setState(0) on it.
        GameData.matchState = new MatchState();
        setScene(0);
        // Runs last because initLoader passes instance, assigned above, to AudioManager2.
        initLoader();
    }

    /**
     * Ids: 0 menu, 1 gameplay, 2 drops the map and starts the loader, 3 does nothing, 4 BattleScreen;
     * other values are ignored.
     */
    public static void setScene(int id) {
        // Unlike the other cases, cases 0 and 1 switch currentScene only when they build a new
        // scene. If that scene already exists, the current scene stays as it was.
        switch (id) {
            case 0:
            {
                if (menuScene == null) {
                    GameData.matchState.setState(0);
                    menuScene = new MenuScene();
                    currentScene = menuScene;
                }
                break;
            }

            case 1: {
                // Dropping the menu here means a later setScene(0) builds a new MenuScene and
                // resets the match state again.
                menuScene = null;
                if (mapScene == null) {
                    mapScene = new GameplayScene();
                    currentScene = mapScene;
                }
                break;
            }

            case 2: {
                // currentScene is not changed here. With MainMIDlet.state at 1, renderFrame
                // returns at once because it only runs in state 0. GameData.loader must be
                // non-null, which initLoader ensures.
                mapScene = null;
                MainMIDlet.state = 1;
                GameData.loader.start();
                break;
            }

            // An accepted id with no effect: no scene, field or state changes.
            case 3: {
                break;
            }

            case 4:
            {
                // The battle scene is built once and ticked once right away, then the camera
                // projection is set again; currentScene is assigned on every call, even when the
                // scene already exists.
                if (battleScene == null) {
                    battleScene = new BattleScreen();
                    battleScene.tick();
                    Game.camera.perspective(80.0f, 0.1f, 20000.0f);
                }
                currentScene = battleScene;
                break;
            }
        }
    }

    // The canvas is drawn rotated, so the first coordinate is the vertical one
    public final void pointerPressed(int y, int x) {
        // Set on every press, even while paused; pointerReleased clears it only for a release at
        // the exact press point.
        GameData.pointerActive = true;
        GameScreen.pointerHeld = true;
        // A press while paused restores the saved state and resumes a running match, but leaves
        // paused true, so the matching release goes through pointerReleased's paused branch.
        // Nothing is hit-tested and no coordinates are stored.
        if (GameScreen.paused) {
            MainMIDlet.state = MainMIDlet.lastState;
            if (GameData.matchRunning) {
                GameData.matchState.resume();
            }
            Game.lastInputTime = System.currentTimeMillis();
            return;
        }
        // Y is flipped so that it grows upward; for example, with screenHeight 320 a raw y of 20
        // becomes 300. The press point is also the start of the drag line.
        GameData.pointerDownX = x;
        GameData.pointerDownY = GameData.screenHeight - y;
        GameData.touchX = x;
        GameData.touchY = GameData.screenHeight - y;
        // Only the first matching branch of this chain runs, so the MenuScene states take
        // precedence over every GameplayScene test below.
        if (MenuScene.state == -1) {
            // Six rows of one width centred on string 55 at a pitch of screenHeight/8. With
            // screenHeight 320, row 0 spans 160 - 80 - 15 = 65 to 95, row 1 spans 105 to 135, and
            // so on up to row 5 at 265 to 295, giving actions 5 to 10.
            if (GameData.pointerDownX >= (GameData.screenWidth >> 1) - (Game.font.getWidth(55) >> 1) && GameData.pointerDownX <= (GameData.screenWidth >> 1) + (Game.font.getWidth(55) >> 1) && GameData.pointerDownY >= (GameData.screenHeight >> 1) - 2 * (GameData.screenHeight >> 3) - 15 + 0 * (GameData.screenHeight >> 3) && GameData.pointerDownY <= (GameData.screenHeight >> 1) - 2 * (GameData.screenHeight >> 3) - 15 + 0 * (GameData.screenHeight >> 3) + 30) {
                GameData.selectedAction = 5;
            } else if (GameData.pointerDownX >= (GameData.screenWidth >> 1) - (Game.font.getWidth(55) >> 1) && GameData.pointerDownX <= (GameData.screenWidth >> 1) + (Game.font.getWidth(55) >> 1) && GameData.pointerDownY >= (GameData.screenHeight >> 1) - 2 * (GameData.screenHeight >> 3) - 15 + 1 * (GameData.screenHeight >> 3) && GameData.pointerDownY <= (GameData.screenHeight >> 1) - 2 * (GameData.screenHeight >> 3) - 15 + 1 * (GameData.screenHeight >> 3) + 30) {
                GameData.selectedAction = 6;
            } else if (GameData.pointerDownX >= (GameData.screenWidth >> 1) - (Game.font.getWidth(55) >> 1) && GameData.pointerDownX <= (GameData.screenWidth >> 1) + (Game.font.getWidth(55) >> 1) && GameData.pointerDownY >= (GameData.screenHeight >> 1) - 2 * (GameData.screenHeight >> 3) - 15 + 2 * (GameData.screenHeight >> 3) && GameData.pointerDownY <= (GameData.screenHeight >> 1) - 2 * (GameData.screenHeight >> 3) - 15 + 2 * (GameData.screenHeight >> 3) + 30) {
                GameData.selectedAction = 7;
            } else if (GameData.pointerDownX >= (GameData.screenWidth >> 1) - (Game.font.getWidth(55) >> 1) && GameData.pointerDownX <= (GameData.screenWidth >> 1) + (Game.font.getWidth(55) >> 1) && GameData.pointerDownY >= (GameData.screenHeight >> 1) - 2 * (GameData.screenHeight >> 3) - 15 + 3 * (GameData.screenHeight >> 3) && GameData.pointerDownY <= (GameData.screenHeight >> 1) - 2 * (GameData.screenHeight >> 3) - 15 + 3 * (GameData.screenHeight >> 3) + 30) {
                GameData.selectedAction = 8;
            } else if (GameData.pointerDownX >= (GameData.screenWidth >> 1) - (Game.font.getWidth(55) >> 1) && GameData.pointerDownX <= (GameData.screenWidth >> 1) + (Game.font.getWidth(55) >> 1) && GameData.pointerDownY >= (GameData.screenHeight >> 1) - 2 * (GameData.screenHeight >> 3) - 15 + 4 * (GameData.screenHeight >> 3) && GameData.pointerDownY <= (GameData.screenHeight >> 1) - 2 * (GameData.screenHeight >> 3) - 15 + 4 * (GameData.screenHeight >> 3) + 30) {
                GameData.selectedAction = 9;
            } else if (GameData.pointerDownX >= (GameData.screenWidth >> 1) - (Game.font.getWidth(55) >> 1) && GameData.pointerDownX <= (GameData.screenWidth >> 1) + (Game.font.getWidth(55) >> 1) && GameData.pointerDownY >= (GameData.screenHeight >> 1) - 2 * (GameData.screenHeight >> 3) - 15 + 5 * (GameData.screenHeight >> 3) && GameData.pointerDownY <= (GameData.screenHeight >> 1) - 2 * (GameData.screenHeight >> 3) - 15 + 5 * (GameData.screenHeight >> 3) + 30) {
                GameData.selectedAction = 10;
            } else if (GameData.pointerDownX >= GameData.screenWidth - 42 && GameData.pointerDownX <= GameData.screenWidth && GameData.pointerDownY >= GameData.screenHeight - 42 && GameData.pointerDownY <= GameData.screenHeight) {
                GameData.selectedAction = 35;
            }
        } else if (MenuScene.state == 0) {
            // Two buttons centred on string 21. The first spans screenHeight/2 - 11 to
            // screenHeight/2 + 9, and the second spans screenHeight/2 + 26 to screenHeight/2 + 56;
            // with height 320 that is 149 to 169 and 186 to 216.
            if (GameData.pointerDownX >= (GameData.screenWidth >> 1) - (Game.font.getWidth(21) >> 1) && GameData.pointerDownX <= (GameData.screenWidth >> 1) + (Game.font.getWidth(21) >> 1) && GameData.pointerDownY >= ((GameData.screenHeight >> 1) - 11 + 0) && GameData.pointerDownY <= ((GameData.screenHeight >> 1) - 11 + 0 + 20)) {
                GameData.selectedAction = 11;
            } else if (GameData.pointerDownX >= (GameData.screenWidth >> 1) - (Game.font.getWidth(21) >> 1) && GameData.pointerDownX <= (GameData.screenWidth >> 1) + (Game.font.getWidth(21) >> 1) && GameData.pointerDownY >= ((GameData.screenHeight >> 1) - 11 + 37) && GameData.pointerDownY <= ((GameData.screenHeight >> 1) - 11 + 47 + 20)) {
                GameData.selectedAction = 12;
            } else if (GameData.pointerDownX >= GameData.screenWidth - 42 && GameData.pointerDownX <= GameData.screenWidth && GameData.pointerDownY >= GameData.screenHeight - 42 && GameData.pointerDownY <= GameData.screenHeight) {
                GameData.selectedAction = 35;
            }
        } else if (MenuScene.state == 3) {
            // Any tap inside the screen bounds selects action 13 in this state.
            if (GameData.pointerDownX >= 0 && GameData.pointerDownX <= GameData.screenWidth && GameData.pointerDownY >= 0 && GameData.pointerDownY <= GameData.screenHeight) {
                GameData.selectedAction = 13;
            }
        } else if (!GameplayScene.finished) {
            // Five rows centred on string 4, 24 pixels tall at a pitch of screenHeight/16 + 15.
            // With screenHeight 320, row 0 spans 80 + 20 - 10 - 2 = 88 to 112 and row 1 spans 123
            // to 147, setting actions 20 to 24.
            if (GameData.pointerDownX >= (GameData.screenWidth >> 1) - (Game.font.getWidth(4) >> 1) && GameData.pointerDownX <= (GameData.screenWidth >> 1) + (Game.font.getWidth(4) >> 1) && GameData.pointerDownY >= 80 + (GameData.screenHeight >> 4) - 10 + 0 * ((GameData.screenHeight >> 4) + 15) - 2 && GameData.pointerDownY <= 80 + (GameData.screenHeight >> 4) - 10 + 0 * ((GameData.screenHeight >> 4) + 15) + 22) {
                GameData.selectedAction = 20;
            } else if (GameData.pointerDownX >= (GameData.screenWidth >> 1) - (Game.font.getWidth(4) >> 1) && GameData.pointerDownX <= (GameData.screenWidth >> 1) + (Game.font.getWidth(4) >> 1) && GameData.pointerDownY >= 80 + (GameData.screenHeight >> 4) - 10 + 1 * ((GameData.screenHeight >> 4) + 15) - 2 && GameData.pointerDownY <= 80 + (GameData.screenHeight >> 4) - 10 + 1 * ((GameData.screenHeight >> 4) + 15) + 22) {
                GameData.selectedAction = 21;
            } else if (GameData.pointerDownX >= (GameData.screenWidth >> 1) - (Game.font.getWidth(4) >> 1) && GameData.pointerDownX <= (GameData.screenWidth >> 1) + (Game.font.getWidth(4) >> 1) && GameData.pointerDownY >= 80 + (GameData.screenHeight >> 4) - 10 + 2 * ((GameData.screenHeight >> 4) + 15) - 2 && GameData.pointerDownY <= 80 + (GameData.screenHeight >> 4) - 10 + 2 * ((GameData.screenHeight >> 4) + 15) + 22) {
                GameData.selectedAction = 22;
            } else if (GameData.pointerDownX >= (GameData.screenWidth >> 1) - (Game.font.getWidth(4) >> 1) && GameData.pointerDownX <= (GameData.screenWidth >> 1) + (Game.font.getWidth(4) >> 1) && GameData.pointerDownY >= 80 + (GameData.screenHeight >> 4) - 10 + 3 * ((GameData.screenHeight >> 4) + 15) - 2 && GameData.pointerDownY <= 80 + (GameData.screenHeight >> 4) - 10 + 3 * ((GameData.screenHeight >> 4) + 15) + 22) {
                GameData.selectedAction = 23;
            } else if (GameData.pointerDownX >= (GameData.screenWidth >> 1) - (Game.font.getWidth(4) >> 1) && GameData.pointerDownX <= (GameData.screenWidth >> 1) + (Game.font.getWidth(4) >> 1) && GameData.pointerDownY >= 80 + (GameData.screenHeight >> 4) - 10 + 4 * ((GameData.screenHeight >> 4) + 15) - 2 && GameData.pointerDownY <= 80 + (GameData.screenHeight >> 4) - 10 + 4 * ((GameData.screenHeight >> 4) + 15) + 22) {
                GameData.selectedAction = 24;
            } else if (GameData.pointerDownX >= GameData.screenWidth - 52 && GameData.pointerDownX <= GameData.screenWidth && GameData.pointerDownY >= GameData.screenHeight - 52 && GameData.pointerDownY <= GameData.screenHeight) {
                GameData.selectedAction = 35;
            }
        } else if (GameplayScene.mode == 0 && GameplayScene.subState != 1) {
            // Four rows centred on string 17 whose bands start 22 apart but end at +20, +52, +104
            // and +156, so they overlap and the earlier row wins. With height 320 the rows start
            // at 102, 124, 146 and 168, so a tap at 150 selects 31, not 32 or 33.
            if (GameData.pointerDownX >= (GameData.screenWidth >> 1) - (Game.font.getWidth(17) >> 1) && GameData.pointerDownX <= (GameData.screenWidth >> 1) + (Game.font.getWidth(17) >> 1) && GameData.pointerDownY >= (GameData.screenHeight >> 2) + 22 + 0 && GameData.pointerDownY <= (GameData.screenHeight >> 2) + 22 + 0 + 20) {
                GameData.selectedAction = 30;
            } else if (GameData.pointerDownX >= (GameData.screenWidth >> 1) - (Game.font.getWidth(17) >> 1) && GameData.pointerDownX <= (GameData.screenWidth >> 1) + (Game.font.getWidth(17) >> 1) && GameData.pointerDownY >= (GameData.screenHeight >> 2) + 22 + 22 && GameData.pointerDownY <= (GameData.screenHeight >> 2) + 22 + 52) {
                GameData.selectedAction = 31;
            } else if (GameData.pointerDownX >= (GameData.screenWidth >> 1) - (Game.font.getWidth(17) >> 1) && GameData.pointerDownX <= (GameData.screenWidth >> 1) + (Game.font.getWidth(17) >> 1) && GameData.pointerDownY >= (GameData.screenHeight >> 2) + 22 + 44 && GameData.pointerDownY <= (GameData.screenHeight >> 2) + 22 + 104) {
                GameData.selectedAction = 32;
            } else if (GameData.pointerDownX >= (GameData.screenWidth >> 1) - (Game.font.getWidth(17) >> 1) && GameData.pointerDownX <= (GameData.screenWidth >> 1) + (Game.font.getWidth(17) >> 1) && GameData.pointerDownY >= (GameData.screenHeight >> 2) + 22 + 66 && GameData.pointerDownY <= (GameData.screenHeight >> 2) + 22 + 156) {
                GameData.selectedAction = 33;
            } else if (GameData.pointerDownX >= 0 && GameData.pointerDownX <= 52 && GameData.pointerDownY >= GameData.screenHeight - 52 && GameData.pointerDownY <= GameData.screenHeight) {
                GameData.selectedAction = 34;
            } else if (GameData.pointerDownX >= GameData.screenWidth - 52 && GameData.pointerDownX <= GameData.screenWidth && GameData.pointerDownY >= GameData.screenHeight - 52 && GameData.pointerDownY <= GameData.screenHeight) {
                GameData.selectedAction = 35;
            }
        } else if (GameplayScene.subState == 1) {
            if (GameData.pointerDownX >= 0 && GameData.pointerDownX <= 52 && GameData.pointerDownY >= GameData.screenHeight - 52 && GameData.pointerDownY <= GameData.screenHeight) {
                GameData.selectedAction = 34;
            } else if (GameData.pointerDownX >= GameData.screenWidth - 52 && GameData.pointerDownX <= GameData.screenWidth && GameData.pointerDownY >= GameData.screenHeight - 52 && GameData.pointerDownY <= GameData.screenHeight) {
                GameData.selectedAction = 35;
            }
        } else if (GameplayScene.mode == 1) {
            if (GameData.pointerDownX >= 0 && GameData.pointerDownX <= 52 && GameData.pointerDownY >= GameData.screenHeight - 52 && GameData.pointerDownY <= GameData.screenHeight) {
                GameData.selectedAction = 34;
            } else if (GameData.pointerDownX >= GameData.screenWidth - 52 && GameData.pointerDownX <= GameData.screenWidth && GameData.pointerDownY >= GameData.screenHeight - 52 && GameData.pointerDownY <= GameData.screenHeight) {
                GameData.selectedAction = 35;
            }
        } else if (GameplayScene.mode == 2) {
            // The right 30-pixel strip over the full height is tested first and sets 40. This
            // branch has no bottom-right test for 35.
            if (GameData.pointerDownX >= GameData.screenWidth - 30 && GameData.pointerDownX <= GameData.screenWidth && GameData.pointerDownY >= 0 && GameData.pointerDownY <= GameData.screenHeight) {
                GameData.selectedAction = 40;
            } else if (GameData.pointerDownX >= 0 && GameData.pointerDownX <= 52 && GameData.pointerDownY >= GameData.screenHeight - 52 && GameData.pointerDownY <= GameData.screenHeight) {
                GameData.selectedAction = 34;
            }
        } else if (GameplayScene.mode == 3) {
            if (GameData.pointerDownX >= 0 && GameData.pointerDownX <= 52 && GameData.pointerDownY >= GameData.screenHeight - 52 && GameData.pointerDownY <= GameData.screenHeight) {
                GameData.selectedAction = 34;
            } else if (GameData.pointerDownX >= GameData.screenWidth - 52 && GameData.pointerDownX <= GameData.screenWidth && GameData.pointerDownY >= GameData.screenHeight - 52 && GameData.pointerDownY <= GameData.screenHeight) {
                GameData.selectedAction = 35;
            }
        } else if (GameplayScene.mode == 4) {
            // The same two button rectangles as the menu's state 0 set 73 and 74 here.
            if (GameData.pointerDownX >= (GameData.screenWidth >> 1) - (Game.font.getWidth(21) >> 1) && GameData.pointerDownX <= (GameData.screenWidth >> 1) + (Game.font.getWidth(21) >> 1) && GameData.pointerDownY >= ((GameData.screenHeight >> 1) - 11 + 0) && GameData.pointerDownY <= ((GameData.screenHeight >> 1) - 11 + 0 + 20)) {
                GameData.selectedAction = 73;
            } else if (GameData.pointerDownX >= (GameData.screenWidth >> 1) - (Game.font.getWidth(21) >> 1) && GameData.pointerDownX <= (GameData.screenWidth >> 1) + (Game.font.getWidth(21) >> 1) && GameData.pointerDownY >= ((GameData.screenHeight >> 1) - 11 + 37) && GameData.pointerDownY <= ((GameData.screenHeight >> 1) - 11 + 47 + 20)) {
                GameData.selectedAction = 74;
            }
            // This is a separate if rather than an else, so a hit on a corner square replaces
            // whatever the button test above chose.
            if (GameData.pointerDownX >= 0 && GameData.pointerDownX <= 52 && GameData.pointerDownY >= GameData.screenHeight - 52 && GameData.pointerDownY <= GameData.screenHeight) {
                GameData.selectedAction = 34;
            } else if (GameData.pointerDownX >= GameData.screenWidth - 52 && GameData.pointerDownX <= GameData.screenWidth && GameData.pointerDownY >= GameData.screenHeight - 52 && GameData.pointerDownY <= GameData.screenHeight) {
                GameData.selectedAction = 35;
            }
        }
        // This overlay runs after all the scene tests above and can replace their selectedAction.
        if (!Flags.locked && Level.hintsActive) {
            if (Level.touchMode) {
                // The corner squares are 42 pixels here. A tap in either corner leaves any action
                // chosen by the scene tests above as it was.
                if ((GameData.pointerDownX >= 0 && GameData.pointerDownX <= 42 && GameData.pointerDownY >= GameData.screenHeight - 42 && GameData.pointerDownY <= GameData.screenHeight) ||
                    (GameData.pointerDownX >= GameData.screenWidth - 42 && GameData.pointerDownX <= GameData.screenWidth && GameData.pointerDownY >= GameData.screenHeight - 42 && GameData.pointerDownY <= GameData.screenHeight)) {
                    // Taps in the bottom corner areas are ignored here
                } else if (Level.controlMode == 1) {
                    // Only Y is tested, over the full width. With screenHeight 320 the base is 160
                    // - 40 - 40 + 10 = 90, so 90 to 120 sets 70 and 160 to 190 sets 71.
                    if (GameData.pointerDownY >= (GameData.screenHeight >> 1) + -1 * (GameData.screenHeight >> 3) - (GameData.screenHeight >> 3) + (GameData.screenHeight >> 5) && GameData.pointerDownY <= (GameData.screenHeight >> 1) + -1 * (GameData.screenHeight >> 3) - (GameData.screenHeight >> 3) + (GameData.screenHeight >> 5) + 30) {
                        GameData.selectedAction = 70;
                    } else if (GameData.pointerDownY >= (GameData.screenHeight >> 1) + -1 * (GameData.screenHeight >> 3) - (GameData.screenHeight >> 3) + (GameData.screenHeight >> 5) + 70 && GameData.pointerDownY <= (GameData.screenHeight >> 1) + -1 * (GameData.screenHeight >> 3) - (GameData.screenHeight >> 3) + (GameData.screenHeight >> 5) + 100) {
                        GameData.selectedAction = 71;
                    }
                } else if (Level.controlMode == 2) {
                    // Same rectangles as the menu's two buttons; controlMode 2 maps them to 73 and
                    // 74, and controlMode 3 below maps them to 76 and 77.
                    if (GameData.pointerDownX >= (GameData.screenWidth >> 1) - (Game.font.getWidth(21) >> 1) && GameData.pointerDownX <= (GameData.screenWidth >> 1) + (Game.font.getWidth(21) >> 1) && GameData.pointerDownY >= ((GameData.screenHeight >> 1) - 11 + 0) && GameData.pointerDownY <= ((GameData.screenHeight >> 1) - 11 + 0 + 20)) {
                        GameData.selectedAction = 73;
                    } else if (GameData.pointerDownX >= (GameData.screenWidth >> 1) - (Game.font.getWidth(21) >> 1) && GameData.pointerDownX <= (GameData.screenWidth >> 1) + (Game.font.getWidth(21) >> 1) && GameData.pointerDownY >= ((GameData.screenHeight >> 1) - 11 + 37) && GameData.pointerDownY <= ((GameData.screenHeight >> 1) - 11 + 47 + 20)) {
                        GameData.selectedAction = 74;
                    }
                } else if (Level.controlMode == 3) {
                    if (GameData.pointerDownX >= (GameData.screenWidth >> 1) - (Game.font.getWidth(21) >> 1) && GameData.pointerDownX <= (GameData.screenWidth >> 1) + (Game.font.getWidth(21) >> 1) && GameData.pointerDownY >= ((GameData.screenHeight >> 1) - 11 + 0) && GameData.pointerDownY <= ((GameData.screenHeight >> 1) - 11 + 0 + 20)) {
                        GameData.selectedAction = 76;
                    } else if (GameData.pointerDownX >= (GameData.screenWidth >> 1) - (Game.font.getWidth(21) >> 1) && GameData.pointerDownX <= (GameData.screenWidth >> 1) + (Game.font.getWidth(21) >> 1) && GameData.pointerDownY >= ((GameData.screenHeight >> 1) - 11 + 37) && GameData.pointerDownY <= ((GameData.screenHeight >> 1) - 11 + 47 + 20)) {
                        GameData.selectedAction = 77;
                    }
                }
            } else {
                // Four fixed 35-pixel rows centred on string 48, at a 42-pixel pitch from 42: 42
                // to 77, 84 to 119, 126 to 161 and 168 to 203, setting actions 60 to 63.
                if (GameData.pointerDownX >= (GameData.screenWidth >> 1) - (Game.font.getWidth(48) >> 1) && GameData.pointerDownX <= (GameData.screenWidth >> 1) + (Game.font.getWidth(48) >> 1) && GameData.pointerDownY >= 42 && GameData.pointerDownY <= 77) {
                    GameData.selectedAction = 60;
                } else if (GameData.pointerDownX >= (GameData.screenWidth >> 1) - (Game.font.getWidth(48) >> 1) && GameData.pointerDownX <= (GameData.screenWidth >> 1) + (Game.font.getWidth(48) >> 1) && GameData.pointerDownY >= 84 && GameData.pointerDownY <= 119) {
                    GameData.selectedAction = 61;
                } else if (GameData.pointerDownX >= (GameData.screenWidth >> 1) - (Game.font.getWidth(48) >> 1) && GameData.pointerDownX <= (GameData.screenWidth >> 1) + (Game.font.getWidth(48) >> 1) && GameData.pointerDownY >= 126 && GameData.pointerDownY <= 161) {
                    GameData.selectedAction = 62;
                } else if (GameData.pointerDownX >= (GameData.screenWidth >> 1) - (Game.font.getWidth(48) >> 1) && GameData.pointerDownX <= (GameData.screenWidth >> 1) + (Game.font.getWidth(48) >> 1) && GameData.pointerDownY >= 168 && GameData.pointerDownY <= 203) {
                    GameData.selectedAction = 63;
                }
            }
        }
        // The edge pads are 24-pixel squares at the midpoint of each edge, tested with the raw x
        // and y rather than the flipped Y used above. y near 0 sets bit 4, y near screenHeight
        // sets 8, x near 0 sets 2, and x near screenWidth sets 1.
        if (x >= (GameData.screenWidth >> 1) - 12 && x <= (GameData.screenWidth >> 1) + 12 && y >= 0 && y <= 24) {
            GameData.touchFlags |= 4;
        } else if (x >= (GameData.screenWidth >> 1) - 12 && x <= (GameData.screenWidth >> 1) + 12 && y >= GameData.screenHeight - 24 && y <= GameData.screenHeight) {
            GameData.touchFlags |= 8;
        } else if (x >= 0 && x <= 24 && y >= (GameData.screenHeight >> 1) - 12 && y <= (GameData.screenHeight >> 1) + 12) {
            GameData.touchFlags |= 2;
        } else if (x >= GameData.screenWidth - 24 && x <= GameData.screenWidth && y >= (GameData.screenHeight >> 1) - 12 && y <= (GameData.screenHeight >> 1) + 12) {
            GameData.touchFlags |= 1;
        }
        // The drag point starts at the press point, so before any accepted drag it equals
        // pointerDownX and pointerDownY.
        GameData.dragX = x;
        GameData.dragY = GameData.screenHeight - y;
    }

    public final void pointerReleased(int y, int x) {
        GameScreen.pointerHeld = false;
        // pointerActive is cleared only when the release lands on exactly the press point in
        // flipped coordinates; any movement between press and release leaves it true.
        if (GameData.pointerDownX == x && GameData.pointerDownY == GameData.screenHeight - y) {
            GameData.pointerActive = false;
        }
        // Every release, paused or not, resets selectedAction to 2, so an action chosen on press
        // lasts only until release.
        GameData.selectedAction = 2;
        // This release ends the pause that the press restored state for: it clears paused,
        // restores the state again and zeroes the touch point, but does not resume the match here.
        if (GameScreen.paused) {
            GameScreen.paused = false;
            MainMIDlet.state = MainMIDlet.lastState;
            GameData.touchX = 0;
            GameData.touchY = 0;
            return;

        }
        // The same pad rectangles as on press, but XOR flips the bit, so a release in the pad that
        // was pressed clears it; for example, the top pad gives 4 then 4 ^ 4 = 0.
        if (x >= (GameData.screenWidth >> 1) - 12 && x <= (GameData.screenWidth >> 1) + 12 && y >= 0 && y <= 24) {
            GameData.touchFlags ^= 4;
        } else if (x >= (GameData.screenWidth >> 1) - 12 && x <= (GameData.screenWidth >> 1) + 12 && y >= GameData.screenHeight - 24 && y <= GameData.screenHeight) {
            GameData.touchFlags ^= 8;
        } else if (x >= 0 && x <= 24 && y >= (GameData.screenHeight >> 1) - 12 && y <= (GameData.screenHeight >> 1) + 12) {
            GameData.touchFlags ^= 2;
        } else if (x >= GameData.screenWidth - 24 && x <= GameData.screenWidth && y >= (GameData.screenHeight >> 1) - 12 && y <= (GameData.screenHeight >> 1) + 12) {
            GameData.touchFlags ^= 1;
        }
        // Clears every held key bit and drag direction at once; keyStateLatch keeps its bits.
        keyState = 0;
    }

    public final void pointerDragged(final int y, final int x) {
        // Set even while paused, before the paused check returns.
        GameData.pointerActive = true;
        if (GameScreen.paused) {
            return;
        }
        // Drags within the dead margin of an edge, 40 pixels left and right when the side bar
        // shows and 5 pixels otherwise, zero keyState and return, leaving the drag point and line
        // as they were.
        if (GameScreen.sideBarVisible) {
            if (x >= GameData.screenWidth - 40 || x <= 40 || y >= GameData.screenHeight - 5 || y <= 5) {
                keyState = 0;
                return;
            }
        } else if (x >= GameData.screenWidth - 5 || x <= 5 || y >= GameData.screenHeight - 5 || y <= 5) {
            keyState = 0;
            return;
        }
        GameData.dragX = x;
        GameData.dragY = GameData.screenHeight - y;
        // The line runs from the press point to the current drag point, both with Y already
        // flipped.
        GameData.lineX1 = GameData.pointerDownX;
        GameData.lineY1 = GameData.pointerDownY;
        GameData.lineX2 = GameData.dragX;
        GameData.lineY2 = GameData.dragY;
        // MathUtil2.angle gets the offset from the drag point back to the press point. The next
        // line treats its result as radians and converts it to degrees.
        GameScreen.dragAngle = (float) MathUtil2.angle(GameData.pointerDownX - GameData.dragX, GameData.pointerDownY - GameData.dragY);
        GameScreen.dragAngle = (float)(GameScreen.dragAngle * 180.0f / Math.PI);
        // Near ±180 degrees sets bit 128, -40 to 40 sets 256, the open range -140 to -40 sets 8,
        // and above 40 up to 140 sets 4. For example, 90 gives 4. Angles between -180 and -179
        // match no branch and keep the previous keyState.
        if ((GameScreen.dragAngle <= -140.0f && GameScreen.dragAngle >= -179.0f) || (GameScreen.dragAngle >= 140.0f && GameScreen.dragAngle < 180.0f)) {
            // Each drag direction replaces the whole word with one bit, the same bits keyPressed
            // uses for pound, star, 4 and 6.
            keyState = 128;
        }
        else if (GameScreen.dragAngle >= -40.0f && GameScreen.dragAngle <= 40.0f) {
            keyState = 256;
        }
        else if (GameScreen.dragAngle > -140.0f && GameScreen.dragAngle < -40.0f) {
            keyState = 8;
            
        }
        else if (GameScreen.dragAngle > 40.0f && GameScreen.dragAngle <= 140.0f) {
            keyState = 4;
        }
    }

    public final void keyPressed(final int keyCode) {
        // A key press while paused only ends the pause. It resumes the match only when hints are
        // off, audio is not muted and a match is running. The key is not passed to the scene.
        if (GameScreen.paused) {
            GameScreen.paused = false;
            MainMIDlet.state = MainMIDlet.lastState;
            if (!Level.hintsActive && !AudioManager2.muted && GameData.matchRunning) {
                GameData.matchState.resume();
            }
            Game.lastInputTime = System.currentTimeMillis();
            return;
        }
        // The scene gets the raw code before any bit mapping, so it also sees keys that have no
        // bit below.
        currentScene.handleKey(keyCode);
        // Each negative code from -1 to -7 is a device key that shares a bit with a number key or
        // with -21 or -22.
        switch (keyCode) {
            case -1:
            case KEY_NUM2: {
                // Each mapped press sets its bit in both keyState, which its release clears, and
                // keyStateLatch, which keeps it until hideNotify.
                GameScreen.keyState |= 0x1;
                GameScreen.keyStateLatch |= 0x1;
                return;
            }
            case -2:
            case KEY_NUM8: {
                GameScreen.keyState |= 0x2;
                GameScreen.keyStateLatch |= 0x2;
                return;
            }
            case -3:
            case KEY_NUM4: {
                GameScreen.keyState |= 0x4;
                GameScreen.keyStateLatch |= 0x4;
                // Only while levelIndex is below 2; both tests store the same value, so the result
                // is the same whichever holds, and the case returns either way.
                if (GameplayScene.mode == 1 && Level.levelIndex < 2) {
                    Level.pendingKey = 0x4;
                }
                if (Level.controlMode == 1 && Level.levelIndex < 2) {
                    Level.pendingKey = 0x4;
                    return;
                }
                return;
            }
            case -4:
            case KEY_NUM6: {
                GameScreen.keyState |= 0x8;
                GameScreen.keyStateLatch |= 0x8;
                if (GameplayScene.mode == 1 && Level.levelIndex < 2) {
                    Level.pendingKey = 0x8;
                }
                if (Level.controlMode == 1 && Level.levelIndex < 2) {
                    Level.pendingKey = 0x8;
                    return;
                }
                return;
            }
            case -5:
            case KEY_NUM5: {
                GameScreen.keyState |= 0x10;
                GameScreen.keyStateLatch |= 0x10;
                return;
            }
            case -6:
            case -21: {
                GameScreen.keyState |= 0x20;
                GameScreen.keyStateLatch |= 0x20;
                return;
            }
            case -7:
            case -22: {
                GameScreen.keyState |= 0x40;
                GameScreen.keyStateLatch |= 0x40;
                return;
            }
            case KEY_POUND: {
                GameScreen.keyState |= 0x80;
                GameScreen.keyStateLatch |= 0x80;
                return;
            }
            case KEY_STAR: {
                GameScreen.keyState |= 0x100;
                GameScreen.keyStateLatch |= 0x100;
                return;
            }
            case KEY_NUM0: {
                GameScreen.keyState |= 0x200;
                GameScreen.keyStateLatch |= 0x200;
                return;
            }
            case KEY_NUM1: {
                GameScreen.keyState |= 0x400;
                GameScreen.keyStateLatch |= 0x400;
                return;
            }
            case KEY_NUM3: {
                GameScreen.keyState |= 0x800;
                GameScreen.keyStateLatch |= 0x800;
                return;
            }
            case KEY_NUM7: {
                GameScreen.keyState |= 0x1000;
                GameScreen.keyStateLatch |= 0x1000;
                return;
            }
            case KEY_NUM9: {
                GameScreen.keyState |= 0x2000;
                GameScreen.keyStateLatch |= 0x2000;
                return;
            }
            // Keys with no case change neither word.
            default: {}
        }
    }

    /**
     * Releases are ignored while paused; hideNotify, the only place here that pauses, has already
     * cleared the bits. Each release clears its key's bit, set or not, and keyStateLatch keeps it.
     */
    public final void keyReleased(final int keyCode) {
        if (GameScreen.paused) {
            return;
        }
        // Mirrors keyPressed's mapping, clearing the same bit with AND NOT; clearing a bit that is
        // not set changes nothing.
        switch (keyCode) {
            case -1:
            case KEY_NUM2: {
                GameScreen.keyState &= ~0x1;
                return;
            }
            case -2:
            case KEY_NUM8: {
                GameScreen.keyState &= ~0x2;
                return;
            }
            case -3:
            case KEY_NUM4: {
                GameScreen.keyState &= ~0x4;
                // pendingKey goes to 0 whichever direction it held, so releasing 4 while 6 is
                // still held also clears a pending 6.
                if (GameplayScene.mode == 1 && Level.levelIndex < 2) {
                    Level.pendingKey = 0;
                }
                if (Level.controlMode == 1 && Level.levelIndex < 2) {
                    Level.pendingKey = 0;
                    return;
                }
                return;
            }
            case -4:
            case KEY_NUM6: {
                GameScreen.keyState &= ~0x8;
                if (GameplayScene.mode == 1 && Level.levelIndex < 2) {
                    Level.pendingKey = 0;
                }
                if (Level.controlMode == 1 && Level.levelIndex < 2) {
                    Level.pendingKey = 0;
                    return;
                }
                return;
            }
            case -5:
            case KEY_NUM5: {
                GameScreen.keyState &= ~0x10;
                return;
            }
            case -6:
            case -21: {
                GameScreen.keyState &= ~0x20;
                return;
            }
            case -7:
            case -22: {
                GameScreen.keyState &= ~0x40;
                return;
            }
            case KEY_POUND: {
                GameScreen.keyState &= ~0x80;
                return;
            }
            case KEY_STAR: {
                GameScreen.keyState &= ~0x100;
                return;
            }
            case KEY_NUM0: {
                GameScreen.keyState &= ~0x200;
                return;
            }
            case KEY_NUM1: {
                GameScreen.keyState &= ~0x400;
                return;
            }
            case KEY_NUM3: {
                GameScreen.keyState &= ~0x800;
                return;
            }
            case KEY_NUM7: {
                GameScreen.keyState &= ~0x1000;
                return;
            }
            case KEY_NUM9: {
                GameScreen.keyState &= ~0x2000;
                return;
            }
            default: {}
        }
    }

    /**
     * Repeats add nothing, since a held key's bit stays set from its press until its release.
     */
    public final void keyRepeated(final int keyCode) {
    }

    /**
     * The first argument is stored as screenHeight and the second as screenWidth. backBuffer keeps
     * the size it was created with in the constructor.
     */
    public final void sizeChanged(final int h, final int w) {
        Game.screen = getGraphics();
        GameData.screenWidth = w;
        GameData.screenHeight = h;
    }

    public final void hideNotify() {
        // Only the first hide of a pause saves the state, so a second hide while paused cannot
        // store 3 as lastState.
        if (!GameScreen.paused) {
            GameScreen.paused = true;
            MainMIDlet.lastState = MainMIDlet.state;
            if (GameData.matchRunning) {
                GameData.matchState.pause();
            }
            // State 3 makes renderFrame return without drawing until an input restores lastState.
            MainMIDlet.state = 3;
        }
        // Both bit words are zeroed on every hide, because releases that arrive while paused are
        // ignored.
        GameScreen.keyState = 0;
        GameScreen.keyStateLatch = 0;
    }

    /**
     * Draws a framed label for string 12 centred in the back buffer and shows it at once. It does
     * not check MainMIDlet.state, so it also works while renderFrame is idle, for example in state
     * 1.
     */
    public final void drawProgressBar() {
        Game.graphics.setColor(0);
        Game.graphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        Game.graphics.setColor(8094331);
        // The outline box is the string width plus 6 and 25 tall. The fill inside it is one pixel
        // in and slightly smaller, so the outline stays visible around it.
        Game.graphics.drawRoundRect((GameData.screenWidth >> 1) - (Game.font.getWidth(12) >> 1) - 4, (GameData.screenHeight >> 1) - 9, Game.font.getWidth(12) + 6, 25, 20, 20);
        Game.graphics.setColor(3621177);
        Game.graphics.fillRoundRect((GameData.screenWidth >> 1) - (Game.font.getWidth(12) >> 1) - 3 + 1, (GameData.screenHeight >> 1) - 9 + 1, Game.font.getWidth(12) + 4, 24, 20, 20);
        Game.font.draw(12, (GameData.screenWidth >> 1) - (Game.font.getWidth(12) >> 1), (GameData.screenHeight >> 1) - 9);
        // Uses the same rotated blit as renderFrame, with getHeight by getWidth as the source
        // region of the swapped buffer.
        Game.screen.drawRegion(backBuffer, 0, 0, getHeight(), getWidth(), Sprite.TRANS_ROT90, 0, 0, 0);
        flushGraphics();
    }

    public final void renderFrame() {
        try {
            // Only state 0 renders; states 1 and 3, set by setScene(2) and hideNotify, skip the
            // frame entirely.
            if (MainMIDlet.state != 0) {
                return;
            }
            // The scene's update, layout, paint and flush always run in this order before the
            // blit, and all of them draw into backBuffer through Game.graphics.
            currentScene.update();
            currentScene.layout();
            currentScene.paint();
            currentScene.flush();
            // TRANS_ROT90 turns the height-by-width buffer, so that it lands rotated onto
            // the width-by-height canvas.
            Game.screen.drawRegion(backBuffer, 0, 0, getHeight(), getWidth(), Sprite.TRANS_ROT90, 0, 0, 0);
            flushGraphics();
        } catch (Exception e) {
            System.out.println("Rungame\t " + e);
            e.printStackTrace();
        }
    }

    /**
     * The loader is stopped before the scene is released. Both fields become null, and setScene(2)
     * calls start on GameData.loader, so it needs a new AudioManager2 from initLoader first.
     */
    public static void releaseScenes() {
        if (GameData.loader != null) {
            // The loader is stopped before its reference is dropped.
            GameData.loader.stop();
            GameData.loader = null;
        }
        if (currentScene != null) {
            // Only currentScene is released; menuScene, mapScene and battleScene keep their
            // references, so setScene still sees those scenes as existing.
            currentScene.release();
            currentScene = null;
        }
    }

    /**
     * Must run after the constructor assigns instance, which it passes to the new AudioManager2;
     * releaseScenes leaves GameData.loader null until this runs again.
     */
    private static void initLoader() {
        GameData.loader = new AudioManager2(instance);
    }
}
