/*
 * Runs one fight screen: the constructor loads HUD images, tick builds the stage session that the
 * static stage value selects, updateLogic advances that session and handles touch, music and the
 * last walkthrough menu, handleKey routes keys, renderFrame draws the tiled backdrop and 3D scene,
 * and paintHud draws the 2D overlay on top. Almost all per-frame work goes through the static
 * session, which starts null and is assigned in this class only by loadStage, so tick has to run
 * before updateLogic, handleKey, renderFrame or paintHud use it. When input.mode is 1, paintHud
 * shows a step-by-step panel indexed by roundIndex 0 to 10 and driven by turnReady and countdown,
 * which handleKey and handleMenuTouch also read and reset. releaseResources sets
 * AudioManager2.released, after which session updates, key handling and session rendering stop.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

public final class BattleScreen extends Game {
    /**
     * Active stage object, replaced whole by loadStage and shared by every update, key and draw
     * path below.
     */
    public static Flags session = null;
    /**
     * Selects what loadStage builds: 0 opening, 1 fight, 2 round end, 3 victory; any other value
     * leaves session as it was.
     */
    public static int stage = 0;
    public static Image tileImage = null;
    /**
     * Set the first time the health fill completes while stageType is 2, so later fills in that
     * stage type no longer reset fighter 0's health to 80, while fighter 1's is still reset.
     */
    private boolean secondHudReady = false;
    private Image leftHealthBar = null;
    public static Image fireRightUpper = null;
    public static Image fireRightLower = null;
    public static Image fireLeftLower = null;
    public static Image fireLeftUpper = null;
    private Image glowImage = null;
    private Image leftPowerImage = null;
    private Image innerMenuImage = null;
    /**
     * Milliseconds driving the blinking glow during walkthrough steps 4 to 9; it wraps to 0 after
     * 800 or 1000 depending on the step.
     */
    private int animTimer = 0;
    /**
     * 1 after a pause key took effect, 0 after any session update; it blocks repeated pause
     * presses while paused.
     */
    private int pauseLatch = 0;
    private static Image ballImage = null;
    /**
     * Milliseconds for the ball's two-position bob on the walkthrough panel; it wraps to 0 once it
     * passes 400.
     */
    private int ballTimer = 0;
    /**
     * Width in pixels of the health-bar fill animation, stepped by 4 from 0 to 80; at 80 the bars
     * switch to showing real health.
     */
    public static int barProgress = 0;
    /**
     * Milliseconds since turnReady went false; once it exceeds 5000 the walkthrough advances a
     * step and this goes back to 0.
     */
    private int countdown = 0;
    /**
     * True while the current walkthrough step waits for input; false while countdown runs toward
     * the next step.
     */
    public static boolean turnReady = true;
    /**
     * Walkthrough step, 0 to 10; step 10 shows a two-option menu instead of waiting for the
     * countdown key.
     */
    public static int roundIndex = 0;

    public BattleScreen() {
        startTime = System.currentTimeMillis();
        background.setColor(10079487);

        // Any exception ends loading, so the image that failed and every image after it in this
        // order stay unassigned.
        try {
            ballImage = Image.createImage("/ball.png");
            this.leftHealthBar = Image.createImage("/Hud_img/7s_left_helth_bar.png");
            Image.createImage("/Hud_img/7s_left_helth_bar1.png");
            Image.createImage("/Hud_img/7s_right_helth_bar1.png");
            this.leftPowerImage = Image.createImage("/Hud_img/7s_leftPower_img.png");
            this.innerMenuImage = Image.createImage("/Hud_img/7s_innerMenu_img.png");
            fireRightUpper = Image.createImage("/Hud_img/fire.png");
            fireRightLower = Image.createImage("/Hud_img/fire1.png");
            fireLeftLower = Image.createImage("/Hud_img/fire2.png");
            fireLeftUpper = Image.createImage("/Hud_img/fire3.png");
            glowImage = Image.createImage("/Hud_img/alpha.png");
            int[] pixels = new int[100];

            for(int i = 0; i < pixels.length; ++i) {
                pixels[i] = -2009902505;
            }

            Image.createRGBImage(pixels, 10, 10, true);
        } catch (Exception ex) {
        }

        // Setting the touch point to -1 keeps a touch left from the previous screen from matching
        // a corner in handleTouch or a row in handleMenuTouch.
        GameData.touchX = -1;
        GameData.touchY = -1;
    }

    public final void tick() {
        // Each call rebuilds the session from stage through loadStage, discarding the previous
        // session object.
        loadStage();
    }

    /**
     * Draws the tiled 2D backdrop that renderFrame shows behind the 3D scene when the 3D
     * background does not clear to color; it needs tileImage set.
     */
    private static void paintBackground(Graphics g) {
        float angle = MathUtil.angle(camera.lookup(2), camera.lookup(10));
        // Adding 360 before the modulo brings angles from -360 up to 0 into the range 0 to 360.
        angle = (angle + 360.0F) % 360.0F;
        // Ninety degrees of heading scroll one screen width. Example: angle -30 becomes 330; with
        // screenWidth 240 the offset is 880, and a 100-pixel tile gives tileX 80, so tiles land at
        // -20, 80 and 180, covering the screen up to 280.
        int offset = (int)(angle * GameData.screenWidth / 90.0F);
        int tileX = offset % tileImage.getWidth();

        // Tile the background horizontally, starting one tile left of the offset
        for(g.drawImage(tileImage, tileX - tileImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT); tileX < GameData.screenWidth; tileX += tileImage.getWidth()) {
            g.drawImage(tileImage, tileX, 0, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    /**
     * Builds the session for the current stage with the current left and right fighter indices,
     * runs its init, then tags it with stageType 1, 4, 2 or 3, which paintHud tests for the health
     * logic.
     */
    private static void loadStage() {
        switch(stage) {
            case 0:
                session = new OpeningStage(new int[]{GameplayScene.leftIndex, GameplayScene.rightIndex});
                session.init();
                session.stageType = 1;
                break;
            case 1:
                session = new FightStage(new int[]{GameplayScene.leftIndex, GameplayScene.rightIndex});
                session.init();
                session.stageType = 4;
                // Entering the fight stage puts the walkthrough back into its waiting state.
                turnReady = true;
                break;
            case 2:
                session = new RoundEndStage(new int[]{GameplayScene.leftIndex, GameplayScene.rightIndex});
                session.init();
                session.stageType = 2;
                break;
            case 3:
                session = new VictoryStage(new int[]{GameplayScene.leftIndex, GameplayScene.rightIndex});
                session.init();
                session.stageType = 3;
        }

        // These resource groups are unloaded and garbage collection requested on every call,
        // whichever stage was built.
        ResourceLoader.unloadGroup(1);
        ResourceLoader.unloadGroup(4);
        ResourceLoader.unloadGroup(5);
        ResourceLoader.unloadGroup(8);
        ResourceLoader.unloadGroup(6);
        ResourceLoader.unloadGroup(7);
        ResourceLoader.unloadGroup(10);
        System.gc();
    }

    /**
     * Advances the session only while not released, playing and not exiting to the pause menu,
     * then handles touches, the last walkthrough menu and music. The music part reads
     * session.fighters with no check, so session must already be set.
     */
    public final void updateLogic() {
        if (!AudioManager2.released && Flags.playing && !Level.exiting) {
            session.update();
            // Any session update clears pauseLatch, so the pause key can fire again only after
            // play resumed and at least one update ran.
            this.pauseLatch = 0;
        }

        this.handleTouch();
        // Menu touch rows only count at the final step, with no countdown running and input
        // awaited.
        if (!Level.exiting && countdown == 0 && turnReady) {
            if (roundIndex == 10) {
                this.handleMenuTouch();
            }
        }

        // While musicPhase is 2 and play is active and unpaused, a player left in the PREFETCHED
        // state (prefetched but not started) is flagged for the stop and reset below.
        if (MatchState.musicPhase == 2 && Flags.playing && !GameScreen.paused && GameData.music.player.getState() == Player.PREFETCHED) {
            MatchState.stopRequested = true;
        }

        if (MatchState.stopRequested) {
            try {
                GameData.music.player.stop();
                GameData.music.resetTrack();
            } catch (Exception ex) {
            }

            // The flag is cleared even when stop or resetTrack threw, so a failed stop is not
            // retried on the next update.
            MatchState.stopRequested = false;
        }

        // Switch the music track while certain attack frames are active
        trackSwitch: {
            // Fighter 0 in state 18 or 19 inside its frame window [sequenceRanges[state][2],
            // sequenceRanges[state][3]], while fighter 1 is not in state 2, 3 or 6, restarts track 0
            // and ends the update. The track restarts on every frame the window holds.
            if (session.fighters[0].sequenceIndex == 18 || session.fighters[0].sequenceIndex == 19) {
                if (session.fighters[0].animFrame >= session.fighters[0].sequenceRanges[session.fighters[0].sequenceIndex][2] && session.fighters[0].animFrame <= session.fighters[0].sequenceRanges[session.fighters[0].sequenceIndex][3] && session.fighters[1].sequenceIndex != 2 && session.fighters[1].sequenceIndex != 3 && session.fighters[1].sequenceIndex != 6) {
                    if (GameData.musicEnabled && (MatchState.musicPhase == 1 || MatchState.musicPhase == 2)) {
                        GameData.music.stopTrack();
                        GameData.music.playTrack(0);
                        return;
                    }
                    break trackSwitch;
                }
            }

            // Otherwise fighter 0 in states 12 to 17 inside the same kind of frame window, with
            // fighter 1 again not in 2, 3 or 6, switches to track 1. Example: sequenceIndex 13
            // with sequenceRanges[13][2] = 5, [3] = 9 and animFrame 7 qualifies, while animFrame
            // 10 returns here. States 18 and 19 outside their window also reach this test and
            // return.
            if (session.fighters[0].sequenceIndex != 12 && session.fighters[0].sequenceIndex != 13 && session.fighters[0].sequenceIndex != 14 && session.fighters[0].sequenceIndex != 15 && session.fighters[0].sequenceIndex != 16 && session.fighters[0].sequenceIndex != 17 || session.fighters[0].animFrame < session.fighters[0].sequenceRanges[session.fighters[0].sequenceIndex][2] || session.fighters[0].animFrame > session.fighters[0].sequenceRanges[session.fighters[0].sequenceIndex][3] || session.fighters[1].sequenceIndex == 2 || session.fighters[1].sequenceIndex == 3 || session.fighters[1].sequenceIndex == 6) {
                return;
            }

            // Switches only when music is enabled and musicPhase is 1 or 2; like track 0 above,
            // track 1 restarts on every update the window holds.
            if (GameData.musicEnabled && (MatchState.musicPhase == 1 || MatchState.musicPhase == 2)) {
                GameData.music.stopTrack();
                GameData.music.playTrack(1);
            }
        }

    }

    /**
     * Maps touches in 42-pixel squares at the bottom corners to handleKey: right corner -7, left
     * corner -6. Example: on a 240 by 320 screen a touch at (220, 300) becomes -7 and one at (30,
     * 290) becomes -6. The touch point is then set to -1 so one touch fires once.
     */
    private void handleTouch() {
        if (!AudioManager2.released) {
            Game.input.pollKeys();
            // Touches in the bottom corners act as the soft keys
            if (GameData.touchX >= GameData.screenWidth - 42 && GameData.touchX <= GameData.screenWidth && GameData.touchY >= GameData.screenHeight - 42 && GameData.touchY <= GameData.screenHeight) {
                this.handleKey(-7);
                GameData.touchX = -1;
                GameData.touchY = -1;
            } else if (GameData.touchX >= 0 && GameData.touchX <= 42 && GameData.touchY >= GameData.screenHeight - 42 && GameData.touchY <= GameData.screenHeight) {
                this.handleKey(-6);
                GameData.touchX = -1;
                GameData.touchY = -1;
            }
        }

        // keyStateLatch is cleared on every call, including after release.
        GameScreen.keyStateLatch = 0;
    }

    /**
     * Hit-tests the two final-step menu rows, both as wide as text 21 centered on screen. Row 0
     * spans screenHeight/2 - 11 to +9 and row 1 spans +26 to +56; on a 320-pixel screen that is y
     * 149 to 169 and 186 to 216. While the pointer is held a row only becomes the highlighted
     * menuIndex; on a touch without hold, row 0 restarts the walkthrough at step 0 and row 1 sets
     * resetRequested, which paintHud acts on.
     */
    private void handleMenuTouch() {
        if (GameData.touchX >= (GameData.screenWidth >> 1) - (Game.font.getWidth(21) >> 1) && GameData.touchX <= (GameData.screenWidth >> 1) + (Game.font.getWidth(21) >> 1) && GameData.touchY >= (GameData.screenHeight >> 1) - 11 + 0 && GameData.touchY <= (GameData.screenHeight >> 1) - 11 + 0 + 20) {
            if (!GameScreen.pointerHeld) {
                if (!Level.exiting && countdown == 0 && turnReady) {
                    if (roundIndex == 10) {
                        roundIndex = 0;
                        countdown = 0;
                        turnReady = true;
                        return;
                    }
                }
            } else {
                Level.menuIndex = 0;
            }
            return;
        }

        if (GameData.touchX >= (GameData.screenWidth >> 1) - (Game.font.getWidth(21) >> 1) && GameData.touchX <= (GameData.screenWidth >> 1) + (Game.font.getWidth(21) >> 1) && GameData.touchY >= (GameData.screenHeight >> 1) - 11 + 37 && GameData.touchY <= (GameData.screenHeight >> 1) - 11 + 47 + 20) {
            if (!GameScreen.pointerHeld) {
                if (!Level.exiting && countdown == 0 && turnReady) {
                    if (roundIndex == 10) {
                        input.resetRequested = true;
                    }
                }
            } else {
                Level.menuIndex = 1;
            }
        }

    }

    /**
     * Passes each key to input.onKey first and to session.onKey last, with this screen's own
     * handling between them; after release nothing happens.
     */
    public final void handleKey(int keyCode) {
        if (!AudioManager2.released) {
            input.onKey(keyCode);
            switch(keyCode) {
                case -22:
                case -7:
                    // Pausing needs input.state 0, active play, the pause menu closed and
                    // pauseLatch 0. Setting pauseLatch to 1 makes repeated presses do nothing
                    // until updateLogic clears it.
                    if (input.state == 0 && Flags.playing && !Level.exiting && this.pauseLatch == 0) {
                        Flags.playing = false;
                        Level.exiting = true;
                        if (GameData.musicEnabled) {
                            GameData.music.pauseTrack();
                        }

                        this.pauseLatch = 1;
                    }
                    break;
                case -21:
                case -6:
                    // In walkthrough mode, -6 or -21 at any step below 10 clears turnReady, which
                    // starts the countdown to the next step in paintHud.
                    if (Game.input.mode == 1) {
                        if (!Level.exiting && countdown == 0 && turnReady) {
                            if (roundIndex < 10) {
                                turnReady = false;
                            }
                        }
                    }
                    break;
                case -5:
                case Canvas.KEY_NUM5:
                    if (Game.input.mode == 1) {
                        if (!Level.exiting && countdown == 0 && turnReady) {
                            // At the final step select either restarts the walkthrough when
                            // menuIndex is 0 or requests the reset that paintHud performs when it
                            // is 1.
                            if (roundIndex == 10) {
                                if (Level.menuIndex == 0) {
                                    roundIndex = 0;
                                    countdown = 0;
                                    turnReady = true;
                                    break;
                                }

                                Game.input.resetRequested = true;
                            }
                        }
                    }
                    break;
                case -2:
                    if (input.mode == 1) {
                        if (!Level.exiting && countdown == 0 && turnReady) {
                            if (roundIndex == 10) {
                                // Down and up move the final-step highlight between options 0 and
                                // 1 and wrap at both ends: 1 + 1 becomes 0 and 0 - 1 becomes 1.
                                ++Level.menuIndex;
                                if (Level.menuIndex > 1) {
                                    Level.menuIndex = 0;
                                }
                            }
                        }
                    }
                    break;
                case -1:
                    if (input.mode == 1) {
                        if (!Level.exiting && countdown == 0 && turnReady) {
                            if (roundIndex == 10) {
                                --Level.menuIndex;
                                if (Level.menuIndex < 0) {
                                    Level.menuIndex = 1;
                                }
                            }
                        }
                    }
            }

            session.onKey(keyCode);
            GameScreen.keyStateLatch = 0;
        }
    }

    /**
     * With color clearing off, the 2D backdrop is painted first and the 3D clear leaves it
     * visible; with clearing on, the 3D clear fills the screen with the background color.
     * releaseTarget runs even when the session is not rendered, so each bind is paired with a
     * release.
     */
    public final void renderFrame() {
        if (!background.isColorClearEnabled()) {
            paintBackground(graphics);
        }

        graphics3d.bindTarget(graphics);
        graphics3d.clear(background);
        if (!AudioManager2.released) {
            session.render();
        }

        graphics3d.releaseTarget();
    }

    /**
     * Draws the 2D overlay: the pause menu when not playing and exiting, the fight HUD when
     * input.mode is not 1, and the walkthrough panel when it is. A pending refreshRequested is
     * handled at the end whichever branch ran.
     */
    public final void paintHud() {
        if (!Flags.playing) {
            if (Level.exiting) {
                Game.input.paintPauseMenu((GameData.screenHeight >> 1) - 68 - 17);
            }
        } else {
            if (Game.input.mode != 1) {
                // In the fight stage fighter 1's health is clamped at 0 before the bar width is
                // taken from it.
                if (session.stageType == 4 && session.fighters[1].health < 0) {
                    session.fighters[1].health = 0;
                }

                graphics.drawImage(GameplayScene.portraits[GameplayScene.leftIndex], 0, 0, 0);
                // Portraits are placed as 49 pixels wide, and the health bars sit right below them
                // at y 49.
                graphics.drawImage(GameplayScene.portraits[GameplayScene.rightIndex], GameData.screenWidth - 49, 0, 0);
                graphics.drawImage(this.leftHealthBar, 0, 49, 0);
                // The right-hand bar reuses the left image mirrored (TRANS_MIRROR), aligned to the
                // right screen edge.
                graphics.drawRegion(this.leftHealthBar, 0, 0, this.leftHealthBar.getWidth(), this.leftHealthBar.getHeight(), Sprite.TRANS_MIRROR, GameData.screenWidth - this.leftHealthBar.getWidth(), 49, 0);
                graphics.drawImage(this.leftPowerImage, 2, 62, 0);
                graphics.drawRegion(this.leftPowerImage, 0, 0, this.leftPowerImage.getWidth(), this.leftPowerImage.getHeight(), Sprite.TRANS_MIRROR, GameData.screenWidth - this.leftHealthBar.getWidth() + 21, 62, 0);
                // The four fire markers are hidden while input.state is 1.
                if (Game.input.state != 1) {
                    graphics.drawImage(fireLeftUpper, -1, (GameData.screenHeight >> 2) + 5, 0);
                    graphics.drawImage(fireLeftLower, -1, (GameData.screenHeight >> 1) + 25, 0);
                    graphics.drawImage(fireRightUpper, GameData.screenWidth - fireRightUpper.getWidth() + 4, (GameData.screenHeight >> 2) + 5, 0);
                    graphics.drawImage(fireRightLower, GameData.screenWidth - fireRightUpper.getWidth() + 4, (GameData.screenHeight >> 1) + 25, 0);
                }

                // The swipe line between lineX1/lineY1 and lineX2/lineY2 is drawn as three offset
                // strokes, with a ringed red dot at each end.
                if (GameScreen.keyState != 0 && GameScreen.sideBarVisible) {
                    graphics.setColor(9006079);
                    graphics.drawLine(GameData.lineX1, GameData.lineY1, GameData.lineX2, GameData.lineY2);
                    graphics.drawLine(GameData.lineX1 - 1, GameData.lineY1 - 1, GameData.lineX2 - 1, GameData.lineY2 - 1);
                    graphics.drawLine(GameData.lineX1 - 2, GameData.lineY1 - 2, GameData.lineX2 - 2, GameData.lineY2 - 2);
                    graphics.setColor(9006079);
                    graphics.drawArc(GameData.lineX1 - 6, GameData.lineY1 - 6, 11, 11, 0, 360);
                    graphics.drawArc(GameData.lineX2 - 6, GameData.lineY2 - 6, 11, 11, 0, 360);
                    graphics.drawArc(GameData.lineX1 - 6, GameData.lineY1 - 6, 12, 12, 0, 360);
                    graphics.drawArc(GameData.lineX2 - 6, GameData.lineY2 - 6, 12, 12, 0, 360);
                    graphics.setColor(16711680);
                    graphics.fillArc(GameData.lineX1 - 5, GameData.lineY1 - 5, 10, 10, 0, 360);
                    graphics.fillArc(GameData.lineX2 - 5, GameData.lineY2 - 5, 10, 10, 0, 360);
                }

                // Each hint flag is cleared once its glow is drawn, so a glow lasts only for
                // frames in which other code sets the flag again; while input.state is 1 the flag
                // stays set and nothing is drawn.
                if (HintArrows.hintUpperLeft) {
                    if (Game.input.state != 1) {
                        graphics.drawImage(this.glowImage, -25, (GameData.screenHeight >> 2) - 15, 0);
                        HintArrows.hintUpperLeft = false;
                    }
                }

                if (HintArrows.hintUpperRight) {
                    if (Game.input.state != 1) {
                        graphics.drawImage(this.glowImage, GameData.screenWidth - this.glowImage.getWidth() + 25, (GameData.screenHeight >> 2) - 15, 0);
                        HintArrows.hintUpperRight = false;
                    }
                }

                if (HintArrows.hintLowerLeft) {
                    if (Game.input.state != 1) {
                        graphics.drawImage(this.glowImage, -25, (GameData.screenHeight >> 1) + 5, 0);
                        HintArrows.hintLowerLeft = false;
                    }
                }

                if (HintArrows.hintLowerRight) {
                    if (Game.input.state != 1) {
                        graphics.drawImage(this.glowImage, GameData.screenWidth - this.glowImage.getWidth() + 25, (GameData.screenHeight >> 1) + 5, 0);
                        HintArrows.hintLowerRight = false;
                    }
                }

                // A round reset restarts the fill animation, counts a hit and lifts any health
                // below 5 to 3; example: health 2 becomes 3 and health 5 stays 5. When the new
                // fill completes both healths go back to 80, except fighter 0 in stageType 2 after
                // its first fill.
                if (session.roundReset) {
                    barProgress = 0;
                    ++Game.input.hitCount;
                    session.roundTimer = 0;
                    Game.input.waiting = false;
                    session.roundReset = false;
                    if (session.fighters[1].health < 5) {
                        session.fighters[1].health = 3;
                    }

                    if (session.fighters[0].health < 5) {
                        session.fighters[0].health = 3;
                    }
                }

                // Health bars fill up first, then show the fighters' actual health
                if (barProgress < 80) {
                    if (session.stageType == 2 && !this.secondHudReady || session.stageType == 1 || session.stageType == 3 || session.stageType == 4) {
                        graphics.setColor(12275);
                    }

                    graphics.fillRect(2, 52, barProgress, 6);
                    graphics.setColor(15975424);
                    // The right fill grows leftward: its x is screenWidth minus the bar image
                    // width plus 83 minus barProgress. Twenty frames of +4 take barProgress from 0
                    // to 80, and the exact check for 80 below depends on 4 dividing 80.
                    graphics.fillRect(GameData.screenWidth - this.leftHealthBar.getWidth() + 2 + 81 - barProgress, 52, barProgress, 6);
                    barProgress += 4;
                    if (barProgress == 80) {
                        // Completing the fill sets fighter 1 to 80, marks introDone and clears
                        // both key-state fields.
                        session.fighters[1].health = 80;
                        session.introDone = true;
                        GameScreen.keyStateLatch = 0;
                        GameScreen.keyState = 0;
                        if (session.stageType != 2) {
                            session.fighters[0].health = 80;
                        } else if (session.stageType == 2 && !this.secondHudReady) {
                            session.fighters[0].health = 80;
                            this.secondHudReady = true;
                        }
                    }
                } else {
                    // Once filled, each bar is health + 1 pixels wide and turns red at 10 or less.
                    // The right bar's x works out to screenWidth - health - 3 because barProgress
                    // is 80; example: screenWidth 240 and health 80 give x 157 and width 81.
                    if (session.fighters[0].health > 10) {
                        graphics.setColor(12275);
                    } else {
                        graphics.setColor(16711680);
                    }

                    graphics.fillRect(2, 52, session.fighters[0].health + 1, 6);
                    if (session.fighters[1].health > 10) {
                        graphics.setColor(15975424);
                    } else {
                        graphics.setColor(16711680);
                    }

                    graphics.fillRect(GameData.screenWidth - session.fighters[1].health + 2 + 75 - barProgress, 52, session.fighters[1].health + 1, 6);
                }

                // input.state 0 shows the inner-menu icon and sets sideBarVisible, which lets the
                // swipe line above draw on later frames; otherwise input.portrait is drawn.
                if (Game.input.state == 0) {
                    graphics.drawImage(this.innerMenuImage, GameData.screenWidth - this.innerMenuImage.getWidth() - 2, GameData.screenHeight - this.innerMenuImage.getHeight() - 2, 0);
                    GameScreen.sideBarVisible = true;
                } else {
                    graphics.drawImage(Game.input.portrait, GameData.screenWidth - 40, GameData.screenHeight - 35, 0);
                }

                // paintOverlay draws last, on top of the HUD.
                session.paintOverlay();
            } else {
                // While turnReady, the step's text box is sized from the row count of text 57 +
                // roundIndex as (rows + 1) * 22 + 6 pixels high; example: 3 rows give 94.
                if (turnReady) {
                    graphics.setColor(8094331);
                    graphics.drawRoundRect(2, 14, GameData.screenWidth - 4, (Game.font.rowCount(57 + roundIndex, 20, 20) + 1) * 22 + 6, 20, 20);
                    graphics.setColor(3621177);
                    graphics.fillRoundRect(3, 15, GameData.screenWidth - 5, (Game.font.rowCount(57 + roundIndex, 20, 20) + 1) * 22 + 6 - 1, 20, 20);
                    Game.font.drawBox(57 + roundIndex, 20, 15);
                    if (roundIndex == 10) {
                        // The final step adds a heading and two options 32 pixels apart, with the
                        // selector image behind the option that matches menuIndex.
                        Game.font.drawSelected(68, (GameData.screenWidth >> 1) - (Game.font.getWidth(68) >> 1), GameData.screenHeight >> 2);

                        for(int option = 0; option < 2; ++option) {
                            if (option == Level.menuIndex) {
                                graphics.drawImage(Game.input.selector, (GameData.screenWidth >> 1) - (Game.input.selector.getWidth() >> 1), (GameData.screenHeight >> 1) + (GameData.screenHeight >> 3) - 11 - 2 - 32 + Level.menuIndex * 32, 0);
                                Game.font.drawSelected(21 + option, (GameData.screenWidth >> 1) - (Game.font.getWidth(21 + option) >> 1), (GameData.screenHeight >> 1) + (GameData.screenHeight >> 3) - 11 - 32 + option * 32);
                            } else {
                                Game.font.draw(21 + option, (GameData.screenWidth >> 1) - (Game.font.getWidth(21 + option) >> 1), (GameData.screenHeight >> 1) + (GameData.screenHeight >> 3) - 11 - 32 + option * 32);
                            }
                        }
                    } else {
                        graphics.drawImage(Game.input.portrait, 5, GameData.screenHeight - 35, 0);
                    }

                    // The ball alternates between two heights: at screenHeight - 53 while
                    // ballTimer is under 200, then at screenHeight - 60 until ballTimer passes 400
                    // and wraps to 0. It is hidden at step 10.
                    ballTimer += Game.frameTime;
                    if (roundIndex != 10) {
                        if (ballTimer < 200) {
                            graphics.drawImage(ballImage, 20, GameData.screenHeight - 53, 0);
                        } else {
                            graphics.drawImage(ballImage, 20, GameData.screenHeight - 60, 0);
                            if (ballTimer > 400) {
                                ballTimer = 0;
                            }
                        }
                    }
                } else {
                    // While waiting for the next step, countdown and animTimer grow by frame time;
                    // after more than 5000 ms the step advances, capped at 10, and steps 1 and 4
                    // push fighter 0 if its speedX is below 10 or above 4 respectively.
                    countdown += Game.frameTime;
                    animTimer += Game.frameTime;
                    if (countdown > 5000) {
                        turnReady = true;
                        countdown = 0;
                        if (roundIndex < 10) {
                            ++roundIndex;
                        }

                        if (roundIndex == 1) {
                            if (session.fighters[0].speedX < 10.0F) {
                                session.fighters[0].applyImpulse(11.0F, 0.0F, 0.0F);
                            }
                        }

                        if (roundIndex == 4) {
                            if (session.fighters[0].speedX > 4.0F) {
                                session.fighters[0].applyImpulse(-1.0F, 0.0F, 0.0F);
                            }
                        }
                    } else if (roundIndex != 0 && roundIndex != 1 && roundIndex != 2 && roundIndex != 3) {
                        // During the countdown, steps 4 to 9 show one or two fire markers with a
                        // glow visible while animTimer is under 500. Example for step 5: glow from
                        // 0 to 499 ms, hidden from 500 until animTimer exceeds 1000, then the
                        // cycle restarts; step 4 wraps after 800 instead.
                        if (roundIndex == 4) {
                            graphics.drawImage(fireLeftLower, -1, (GameData.screenHeight >> 1) + 25, 0);
                            if (animTimer < 500) {
                                graphics.drawImage(this.glowImage, -25, (GameData.screenHeight >> 1) + 5, 0);
                            }

                            if (animTimer > 800) {
                                animTimer = 0;
                            }
                        } else if (roundIndex == 5) {
                            graphics.drawImage(fireLeftLower, -1, (GameData.screenHeight >> 1) + 25, 0);
                            graphics.drawImage(fireRightUpper, GameData.screenWidth - fireRightUpper.getWidth() + 4, (GameData.screenHeight >> 2) + 5, 0);
                            if (animTimer < 500) {
                                graphics.drawImage(this.glowImage, -25, (GameData.screenHeight >> 1) + 5, 0);
                                graphics.drawImage(this.glowImage, GameData.screenWidth - this.glowImage.getWidth() + 25, (GameData.screenHeight >> 2) - 15, 0);
                            }

                            if (animTimer > 1000) {
                                animTimer = 0;
                            }
                        } else if (roundIndex == 6) {
                            graphics.drawImage(fireLeftUpper, -1, (GameData.screenHeight >> 2) + 5, 0);
                            if (animTimer < 500) {
                                graphics.drawImage(this.glowImage, -25, (GameData.screenHeight >> 2) - 15, 0);
                            }

                            if (animTimer > 1000) {
                                animTimer = 0;
                            }
                        } else if (roundIndex == 7) {
                            graphics.drawImage(fireLeftUpper, -1, (GameData.screenHeight >> 2) + 5, 0);
                            graphics.drawImage(fireRightUpper, GameData.screenWidth - fireRightUpper.getWidth() + 4, (GameData.screenHeight >> 2) + 5, 0);
                            if (animTimer < 500) {
                                graphics.drawImage(this.glowImage, -25, (GameData.screenHeight >> 2) - 15, 0);
                                graphics.drawImage(this.glowImage, GameData.screenWidth - this.glowImage.getWidth() + 25, (GameData.screenHeight >> 2) - 15, 0);
                            }

                            if (animTimer > 1000) {
                                animTimer = 0;
                            }
                        } else if (roundIndex == 8) {
                            graphics.drawImage(fireRightLower, GameData.screenWidth - fireRightUpper.getWidth() + 4, (GameData.screenHeight >> 1) + 25, 0);
                            if (animTimer < 500) {
                                graphics.drawImage(this.glowImage, GameData.screenWidth - this.glowImage.getWidth() + 25, (GameData.screenHeight >> 1) + 5, 0);
                            }

                            if (animTimer > 1000) {
                                animTimer = 0;
                            }
                        } else if (roundIndex == 9) {
                            graphics.drawImage(fireRightUpper, GameData.screenWidth - fireRightUpper.getWidth() + 4, (GameData.screenHeight >> 2) + 5, 0);
                            if (animTimer < 500) {
                                graphics.drawImage(this.glowImage, GameData.screenWidth - this.glowImage.getWidth() + 25, (GameData.screenHeight >> 2) - 15, 0);
                            }

                            if (animTimer > 1000) {
                                animTimer = 0;
                            }
                        }
                    } else if (GameScreen.keyState != 0) {
                        // Steps 0 to 3 instead draw the swipe line during the countdown whenever
                        // keyState is nonzero.
                        graphics.setColor(9006079);
                        graphics.drawLine(GameData.lineX1, GameData.lineY1, GameData.lineX2, GameData.lineY2);
                        graphics.drawLine(GameData.lineX1 - 1, GameData.lineY1 - 1, GameData.lineX2 - 1, GameData.lineY2 - 1);
                        graphics.drawLine(GameData.lineX1 - 2, GameData.lineY1 - 2, GameData.lineX2 - 2, GameData.lineY2 - 2);
                        graphics.setColor(9006079);
                        graphics.drawArc(GameData.lineX1 - 6, GameData.lineY1 - 6, 11, 11, 0, 360);
                        graphics.drawArc(GameData.lineX2 - 6, GameData.lineY2 - 6, 11, 11, 0, 360);
                        graphics.drawArc(GameData.lineX1 - 6, GameData.lineY1 - 6, 12, 12, 0, 360);
                        graphics.drawArc(GameData.lineX2 - 6, GameData.lineY2 - 6, 12, 12, 0, 360);
                        graphics.setColor(16711680);
                        graphics.fillArc(GameData.lineX1 - 5, GameData.lineY1 - 5, 10, 10, 0, 360);
                        graphics.fillArc(GameData.lineX2 - 5, GameData.lineY2 - 5, 10, 10, 0, 360);
                    }
                }

                // In walkthrough mode the inner-menu icon is drawn on every frame.
                graphics.drawImage(this.innerMenuImage, GameData.screenWidth - this.innerMenuImage.getWidth() - 2, GameData.screenHeight - this.innerMenuImage.getHeight() - 2, 0);
                // A reset ends walkthrough mode: it puts input and GameplayScene back to fighters
                // 0 and 1 with no scene selection, resets the camera, disables audio and switches
                // to scene 2.
                if (Game.input.resetRequested) {
                    Game.input.mode = 0;
                    Level.menuIndex = 1;
                    roundIndex = 0;
                    countdown = 0;
                    turnReady = true;
                    Game.input.resetRequested = false;
                    background.setColorClearEnable(true);
                    GameplayScene.active = true;
                    GameplayScene.selection = 0;
                    Game.input.state = 0;
                    GameplayScene.leftIndex = 0;
                    GameplayScene.rightIndex = 1;
                    GameplayScene.phase = 2;
                    camera.reset();
                    camera.translate(0.0F, 0.0F, 0.0F);
                    camera.perspective(60.0F, 1.0F, 100000.0F);
                    background.setColorClearEnable(true);
                    GameplayScene.ready = false;
                    Game.input.pendingAction = 1;
                    AudioManager2.enabled = false;
                    // battleScene is released before the reference is cleared, and from then on
                    // GameScreen.battleScene is null.
                    GameScreen.battleScene.release();
                    GameScreen.battleScene = null;
                    GameScreen.setScene(2);
                }
            }
        }

        // Handled after every branch above, so a refresh request set in any mode triggers one
        // midlet.refresh and is then cleared.
        if (Game.input.refreshRequested) {
            Game.input.refreshRequested = false;
            GameScreen.midlet.refresh();
        }

    }

    /**
     * Runs only while innerMenuImage is non-null and then nulls it, so a second call does nothing.
     * Setting released before unloading the session stops session updates, key handling and
     * session rendering from using it afterwards.
     */
    public final void releaseResources() {
        if (this.innerMenuImage != null) {
            Flags.playing = false;
            AudioManager2.released = true;
            session.unload();
            session.dispose();
            ResourceLoader.unloadGroup(5);
            ResourceLoader.unloadGroup(6);
            ResourceLoader.unloadGroup(7);
            ResourceLoader.unloadGroup(10);
            this.leftHealthBar = null;
            this.leftPowerImage = null;
            this.innerMenuImage = null;
            fireRightUpper = null;
            fireRightLower = null;
            fireLeftLower = null;
            fireLeftUpper = null;
            ballImage = null;
            GameScreen.battleScene = null;
            System.gc();
        }

    }
}
