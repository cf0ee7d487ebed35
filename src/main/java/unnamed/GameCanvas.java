/*
 * Runs the game: a Canvas whose thread loads texts and assets, then loops update and repaint about
 * every 50 ms, while paint hands the current screen to GameRenderer. update turns the single key
 * stored by keyPressed into a game action and dispatches on screen; menus, character select,
 * ladder, versus and results move between screens, and screen 4 runs a dots-and-boxes match in
 * updateMatch with its own state number. Players draw lines between dots; closing a box scores,
 * fills the magic meter, may grant a bonus and strikes the rival's energy, and a round ends when
 * an energy reaches 0 or every box is taken. Board state sits in parallel slot arrays and public
 * fields shared with the renderer.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Used as the modulus for character selection and as the length of the arcade ladder.
     */
    public static final int characterCount = 6;
    private static final int stageCount = 3;
    private GameMIDlet midlet;
    public GameRenderer renderer;
    private Random random = new Random();
    public boolean running = true;
    /**
     * Written by the UI thread in keyPressed and taken once per loop by takeKey, both
     * synchronized; only the latest press between two updates is seen.
     */
    private int key;
    /**
     * Lines of texts.txt, picked by fixed indexes throughout this class.
     */
    public String[] texts;
    // 0 splash, 1 loading, 2 sound prompt, 3 title, 4 match, 5 main menu, 6 help, 7 exit, 8 characters,
    // 9 select, 10 locked, 11 ladder, 12 versus, 13 pause, 14 result, 15 arcade end
    public int screen = 1;
    /**
     * Match sub-state, read only while screen is 4; see updateMatch.
     */
    public int state;
    public long stateStartTime;
    public long matchStartTime;
    public long drawStartTime;
    private long pauseTime;
    public String[] menuItems;
    public int optionCount;
    public int menuIndex;
    public int scroll;
    private boolean arcade;
    /**
     * Characters with an index below this can be picked; openArcadeEnd raises it to all of them
     * once at least 3 rivals are beaten.
     */
    public int unlocked = 3;
    public int rivalsBeaten;
    public boolean scrolling;
    public int[] selectedCharacters = new int[2];
    public String[] playerNames = new String[2];
    public int versusTime;
    public boolean showTurn;
    public boolean showResultText;
    private int stageNumber;
    public int round;
    public int currentPlayer;
    public int[] wins = new int[2];
    public int[] energy = new int[2];
    int[] meter = new int[2];
    public int[] combo = new int[2];
    public int[] hits = new int[2];
    public int[] scores = new int[2];
    public int[] playerCol = new int[2];
    public int[] playerRow = new int[2];
    public int direction;
    /**
     * Drawn lines as parallel slot arrays: col and row of the line's top or left dot, flags with
     * the orientation (2 horizontal, 3 vertical) in the low bits and the player from bit 6 up, and
     * the time drawn. A col of -1 marks a free slot.
     */
    public int[] attackCol = new int[280];
    public int[] attackRow = new int[280];
    public int[] attackFlags = new int[280];
    public long[] attackTime = new long[280];
    /**
     * Taken boxes, appended in order at boxesTaken, with the owning player as type.
     */
    public int[] markerCol = new int[200];
    public int[] markerRow = new int[200];
    public int[] markerType = new int[200];
    public long[] markerTime = new long[200];
    private int boxesTaken;
    /**
     * Bonus kind last taken by player 0 and player 1, -1 for none; endTurn clears both.
     */
    public int pickupLeft = -1;
    public int pickupRight = -1;
    // per player: 1 POWER, 2 SHIELD, 3 EXTRA, 4 CURSE waiting
    private boolean[][] effects = new boolean[2][5];
    /**
     * Set by strike and cleared by applyDamage; while set, updateMatch takes no moves.
     */
    public boolean hitPending;
    public boolean showOverlay;
    public OverlayPainter overlay = new OverlayPainter();
    /**
     * Deadline read by isTimerRunning; set 600 ms after each strike and shifted by a pause.
     */
    private long timerEnd;
    /**
     * Time of the CPU's last action, spacing its moves 400 ms apart.
     */
    private long cpuTime;
    public int slideOffset;
    public int shakeOffset;
    public int pulse;

    public GameCanvas(GameMIDlet midlet) {
        this.midlet = midlet;
        this.renderer = new GameRenderer(this);
        // 13 matches the number of assets loaded in run.
        this.renderer.startProgress(13);
    }

    public void run() {
        // Loading runs on this thread while screen 1 shows progress; the sound prompt opens only
        // after every asset in the list is loaded.
        this.texts = this.loadTexts("texts.txt");
        int[] assets = {1, 0, 2, 3, 4, 7, 11, 12, 13, 14, 15, 16, 17};
        for (int i = 0; i < assets.length; ++i) {
            this.renderer.loadAsset(assets[i]);
        }
        // Screen 2 asks about sound with texts 11 and 12; menuIndex 0 turns sound on.
        this.openMenu(2, new String[]{this.texts[11], this.texts[12]}, System.currentTimeMillis());
        while (this.running) {
            this.update(System.currentTimeMillis());
            this.repaint();
            try {
                // Timings counted in update calls (overlay frames, pulse, slide and shake steps)
                // advance once per pass, about 20 times a second plus the time update and repaint
                // take.
                Thread.sleep(50L);
            } catch (InterruptedException e) {
            }
        }
    }

    private String[] loadTexts(String name) {
        String all;
        try {
            all = new String(this.renderer.resourceLoader.loadBytes(name), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        }
        Vector lines = new Vector();
        int start = 0;
        // Only text followed by a newline is kept, so the file's last line needs one; a carriage
        // return before a newline stays in the line.
        for (int end = all.indexOf('\n'); end >= 0; end = all.indexOf('\n', start)) {
            lines.addElement(all.substring(start, end));
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    protected synchronized void keyPressed(int keyCode) {
        // A second press before the next update overwrites the first.
        this.key = keyCode;
    }

    private synchronized int takeKey() {
        int keyCode = this.key;
        this.key = 0;
        return keyCode;
    }

    protected void paint(Graphics graphics) {
        switch (this.screen) {
            case 0:
                this.renderer.drawSplash(graphics);
                break;
            case 1:
                this.renderer.drawProgressBar(graphics);
                break;
            case 2:
                this.renderer.drawMenuPlain(graphics);
                break;
            case 3:
                this.renderer.drawTitleScreen(graphics);
                this.renderer.drawCaption(graphics);
                break;
            case 4:
                this.renderer.drawGameState(graphics);
                this.renderer.drawEffectLabels(graphics);
                break;
            case 5:
                this.renderer.drawMenuList(graphics);
                break;
            case 6:
                this.renderer.drawHelp(graphics);
                break;
            case 7:
                this.renderer.drawExitMenu(graphics);
                break;
            case 8:
                this.renderer.drawCharacters(graphics);
                break;
            case 9:
                this.renderer.drawCharacterSelect(graphics);
                break;
            case 10:
                this.renderer.drawMessage(graphics, this.texts[14].toCharArray());
                break;
            case 11:
                this.renderer.drawCharacterIntro(graphics);
                break;
            case 12:
                this.renderer.drawVersusScreen(graphics);
                break;
            case 13:
                this.renderer.drawPauseMenu(graphics);
                break;
            case 14:
                this.renderer.drawResultScreen(graphics, !this.arcade, this.wins[0] > this.wins[1]);
                break;
            case 15:
                this.renderer.drawArcadeEnd(graphics);
                break;
        }
    }

    // one step of the loop: the key pressed since the last one, then what time moves on
    public final void update(long now) {
        int keyCode = this.takeKey();
        // Number keys 2, 8, 4 and 6 map straight to directions; other keys go through
        // getGameAction, and 0 (no key) stays 0 without calling it.
        int action = keyCode == KEY_NUM2 ? UP : keyCode == KEY_NUM8 ? DOWN : keyCode == KEY_NUM4 ? LEFT
                : keyCode == KEY_NUM6 ? RIGHT : keyCode == 0 ? 0 : this.getGameAction(keyCode);
        boolean fire = action == FIRE || keyCode == KEY_NUM5;
        boolean back = keyCode == KEY_NUM0;
        // -1 for LEFT or UP, 1 for RIGHT or DOWN, 0 otherwise; used to move cursors and menu
        // indexes.
        int step = action == LEFT || action == UP ? -1 : action == RIGHT || action == DOWN ? 1 : 0;
        switch (this.screen) {
            case 0:
                // The splash leaves on any key or 2 s after stateStartTime, which was set when the
                // sound prompt was answered.
                if (keyCode != 0 || now - this.stateStartTime >= 2000L) {
                    this.renderer.caption = this.texts[1];
                    this.screen = 3;
                }
                break;
            case 2:
                if (action == UP || action == DOWN) {
                    // The sound prompt has two items, so up and down just toggle between them.
                    this.menuIndex = 1 - this.menuIndex;
                } else if (fire) {
                    this.renderer.midiPlayer.soundOn = this.menuIndex == 0;
                    this.screen = 0;
                    this.stateStartTime = now;
                }
                break;
            case 3:
            case 6:
                if (keyCode != 0) {
                    this.openMainMenu(now);
                }
                break;
            case 5:
                if (action == UP || action == DOWN) {
                    // Adding optionCount keeps the sum non-negative before %: index 0 with step -1
                    // and 5 options gives 4.
                    this.menuIndex = (this.menuIndex + step + this.optionCount) % this.optionCount;
                    this.drawStartTime = now;
                } else if (fire) {
                    this.renderer.midiPlayer.play(this.renderer.selectSoundId);
                    this.chooseMenuItem();
                }
                break;
            case 7:
                if (fire) {
                    this.midlet.destroyApp(true);
                    this.midlet.notifyDestroyed();
                } else if (back) {
                    this.openMainMenu(now);
                }
                break;
            case 8:
                if (action == LEFT || action == RIGHT) {
                    this.menuIndex = (this.menuIndex + step + characterCount) % characterCount;
                    this.renderer.slideX = 0;
                    this.renderer.slideFrames = 0;
                    this.scroll = 0;
                } else if (fire || back) {
                    this.openMainMenu(now);
                }
                break;
            case 9:
                if (action == LEFT || action == RIGHT) {
                    this.menuIndex = (this.menuIndex + step + characterCount) % characterCount;
                    this.scroll = 0;
                } else if (back) {
                    this.openMainMenu(now);
                } else if (fire) {
                    this.pickCharacter(now);
                }
                break;
            case 10:
                if (keyCode != 0) {
                    this.screen = 9;
                }
                break;
            case 11:
                // && binds tighter than ||: any key leaves, otherwise 2 s must have passed and
                // scrolling must be false.
                if (keyCode != 0 || now - this.stateStartTime >= 2000L && !this.scrolling) {
                    this.openVersus(now);
                }
                break;
            case 12:
                this.versusTime = (int) (now - this.stateStartTime);
                if (this.versusTime >= 2500) {
                    this.screen = 4;
                    this.setState(6, now);
                    // State 6 waits until now reaches matchStartTime plus its 500 ms lead over
                    // stateStartTime, i.e. 1 s after the versus screen ends.
                    this.matchStartTime = now + 500L;
                }
                break;
            case 4:
                // # pauses; * is passed to updateMatch as the magic key.
                if (keyCode == KEY_POUND) {
                    this.screen = 13;
                    this.pauseTime = now;
                    this.scroll = 0;
                } else {
                    this.updateMatch(now, action, step, fire, back, keyCode == KEY_STAR);
                }
                break;
            case 13:
                if (fire) {
                    this.openMainMenu(now);
                } else if (back) {
                    // the match goes on where it was
                    this.stateStartTime += now - this.pauseTime;
                    // Every deadline is shifted by the paused span, so no timed state finishes
                    // while paused; cpuTime is not shifted.
                    this.matchStartTime += now - this.pauseTime;
                    this.timerEnd += now - this.pauseTime;
                    this.screen = 4;
                }
                break;
            case 14:
                if (keyCode != 0) {
                    if (!this.arcade) {
                        this.openMainMenu(now);
                    } else if (this.wins[0] == 2 && ++this.rivalsBeaten < characterCount) {
                        this.openLadder(now);
                    } else {
                        this.openArcadeEnd(now);
                    }
                }
                break;
            case 15:
                if (keyCode != 0 || now - this.stateStartTime >= 11000L) {
                    this.openMainMenu(now);
                }
                break;
        }
    }

    private void openMenu(int screen, String[] items, long now) {
        // Resets all three timers so the menu's timed drawing starts from now.
        this.menuItems = items;
        this.optionCount = items.length;
        this.menuIndex = 0;
        this.stateStartTime = now;
        this.matchStartTime = now;
        this.drawStartTime = now;
        this.screen = screen;
    }

    private void openMainMenu(long now) {
        this.openMenu(5, new String[]{this.texts[4], this.texts[5], this.texts[6], this.texts[7], this.texts[8]}, now);
        this.renderer.midiPlayer.play(this.renderer.menuMidi);
    }

    private void chooseMenuItem() {
        this.scroll = 0;
        switch (this.menuIndex) {
            case 0:
            case 1:
                // Item 0 starts arcade and item 1 versus, both from player 0's pick.
                this.arcade = this.menuIndex == 0;
                this.currentPlayer = 0;
                this.openSelect();
                break;
            case 2:
                this.screen = 8;
                this.menuIndex = 0;
                this.renderer.slideX = 0;
                this.renderer.slideFrames = 0;
                break;
            case 3:
                this.screen = 6;
                break;
            case 4:
                this.screen = 7;
                break;
        }
    }

    private void openSelect() {
        this.screen = 9;
        this.menuIndex = 0;
        this.scroll = 0;
        this.renderer.slideX = 88;
        this.renderer.midiPlayer.play(this.renderer.selecMidi);
    }

    private void pickCharacter(long now) {
        // An index at or past unlocked shows the locked message on screen 10, which any key leaves
        // back to selection.
        if (this.menuIndex >= this.unlocked) {
            this.screen = 10;
        } else {
            this.selectedCharacters[this.currentPlayer] = this.menuIndex;
            // Arcade picks only player 0, with the rival taken from rivalsBeaten in openVersus;
            // versus picks player 0 and then player 1.
            if (this.arcade) {
                this.rivalsBeaten = 0;
                this.openLadder(now);
            } else if (this.currentPlayer == 0) {
                this.currentPlayer = 1;
                this.openSelect();
            } else {
                this.openVersus(now);
            }
        }
    }

    private void openLadder(long now) {
        this.screen = 11;
        this.stateStartTime = now;
        // listIndex starts on the last rival beaten and scrolling is set only after a win, so the
        // first ladder visit stands still.
        this.renderer.listIndex = this.rivalsBeaten > 0 ? this.rivalsBeaten - 1 : 0;
        this.renderer.listOffset = 0;
        this.scrolling = this.rivalsBeaten > 0;
    }

    private void openVersus(long now) {
        if (this.arcade) {
            // Arcade rivals follow character order and the stage cycles through the 3 stages:
            // rival 4 plays stage 1.
            this.selectedCharacters[1] = this.rivalsBeaten;
            this.stageNumber = this.rivalsBeaten % stageCount;
        } else {
            // randomRange is inclusive at both ends, so every stage can be drawn.
            this.stageNumber = this.randomRange(0, stageCount - 1);
        }
        // Character names are texts 20 onward, one per character index.
        this.playerNames[0] = this.texts[20 + this.selectedCharacters[0]];
        this.playerNames[1] = this.texts[20 + this.selectedCharacters[1]];
        this.renderer.loadAsset(8);
        this.renderer.loadAsset(9);
        this.round = 1;
        this.showTurn = this.arcade;
        for (int p = 0; p < 2; ++p) {
            this.wins[p] = 0;
            this.hits[p] = 0;
            this.scores[p] = 0;
        }
        this.resetBoard();
        this.screen = 12;
        this.versusTime = 0;
        this.stateStartTime = now;
    }

    private void openArcadeEnd(long now) {
        this.screen = 15;
        this.showResultText = true;
        this.stateStartTime = now;
        if (this.rivalsBeaten >= 3) {
            this.unlocked = characterCount;
        }
    }

    // a fresh board for a round: the stage again, full energy, empty meters
    private void resetBoard() {
        this.renderer.loadStage(this.stageNumber);
        this.renderer.layoutBoard();
        // Only col and row are reset: a free slot holds -1 there, which hasLine never matches, so
        // old flags and times do no harm.
        for (int i = 0; i < 280; ++i) {
            this.attackCol[i] = -1;
            this.attackRow[i] = -1;
        }
        for (int i = 0; i < 200; ++i) {
            this.markerCol[i] = -1;
            this.markerRow[i] = -1;
        }
        this.boxesTaken = 0;
        for (int p = 0; p < 2; ++p) {
            this.energy[p] = 100;
            this.meter[p] = 0;
            this.combo[p] = 0;
            this.effects[p] = new boolean[5];
        }
        // Player 0 starts on the top-left dot and player 1 on the bottom-right; there are cols + 1
        // by rows + 1 dots.
        this.playerCol[0] = 0;
        this.playerRow[0] = 0;
        this.playerCol[1] = this.renderer.stage.cols;
        this.playerRow[1] = this.renderer.stage.rows;
        this.currentPlayer = 0;
        this.direction = 2;
        this.pickupLeft = -1;
        this.pickupRight = -1;
        this.renderer.pendingDamage = 0;
        this.hitPending = false;
        this.showOverlay = false;
        this.timerEnd = 0L;
    }

    private void setState(int state, long now) {
        this.state = state;
        this.stateStartTime = now;
    }

    private void updateMatch(long now, int action, int step, boolean fire, boolean back, boolean magic) {
        // pulse counts 0 to 5 and wraps, once per match update.
        this.pulse = (this.pulse + 1) % 6;
        // The magic overlay runs 20 updates and then strikes for 40, against 10 for a closed box.
        if (this.showOverlay && ++this.overlay.frame >= 20) {
            this.showOverlay = false;
            this.strike(40, now);
        }
        switch (this.state) {
            case 6:
                if (now >= this.matchStartTime + (this.matchStartTime - this.stateStartTime)) {
                    this.openBanner(now);
                }
                return;
            case 11:
            case 12:
                // States 11 and 12 hold a banner for 1.4 s: 11 then opens play in state 0, while
                // 12, a drawn round, rebuilds the board and replays without counting a win or
                // advancing round.
                if (now - this.stateStartTime >= 1400L) {
                    if (this.state == 11) {
                        this.setState(0, now);
                    } else {
                        this.resetBoard();
                        // State 9 gets a start 500 ms ahead, so it waits that long before the
                        // round banner.
                        this.setState(9, now + 500L);
                    }
                }
                return;
            case 9:
                if (now >= this.stateStartTime) {
                    this.openBanner(now);
                }
                return;
            case 5:
                if (now - this.stateStartTime >= 300L) {
                    // State 5 follows a strike and returns to 0 after 300 ms; hitPending still
                    // blocks moves until applyDamage runs.
                    this.setState(0, now);
                }
                return;
            case 7:
                // The round winner's animation: slideOffset falls by 8 each update from 100 to 20,
                // then shakeOffset counts down from 12, then state 3 or 4 for the player endRound
                // made current.
                if (this.slideOffset > 24) {
                    this.slideOffset -= 8;
                } else if (this.shakeOffset > 0) {
                    --this.shakeOffset;
                } else {
                    this.setState(3 + this.currentPlayer, now);
                }
                return;
            case 3:
            case 4:
                if (now - this.stateStartTime >= 1500L) {
                    // state - 3 is the round's winner; a second round win goes to state 8,
                    // otherwise the next round starts 500 ms later in state 9.
                    if (++this.wins[this.state - 3] == 2) {
                        this.setState(8, now);
                        this.matchStartTime = now + 500L;
                    } else {
                        ++this.round;
                        this.resetBoard();
                        this.setState(9, now + 500L);
                    }
                }
                return;
            case 8:
                // State 8 waits until matchStartTime, 500 ms after the deciding round, unloads
                // assets 8 and 9 that openVersus loaded, and shows the result.
                if (now >= this.matchStartTime) {
                    this.renderer.unloadAsset(8);
                    this.renderer.unloadAsset(9);
                    this.screen = 14;
                }
                return;
        }
        if (this.showOverlay || this.hitPending) {
            return;
        }
        // Either energy at 0 or every box taken ends the round, checked before any move.
        if (this.isRoundWon() || this.boxesTaken == this.renderer.stage.cols * this.renderer.stage.rows) {
            this.endRound(now);
        } else if (this.arcade && this.currentPlayer == 1) {
            this.updateCpu(now);
        } else if (this.state == 0) {
            // In state 0 the cursor moves over dots 0..cols and 0..rows, clamped at the edges;
            // fire enters state 1 to choose the line's side.
            if (action == LEFT || action == RIGHT) {
                this.playerCol[this.currentPlayer] = Math.max(0, Math.min(this.renderer.stage.cols, this.playerCol[this.currentPlayer] + step));
            } else if (action == UP || action == DOWN) {
                this.playerRow[this.currentPlayer] = Math.max(0, Math.min(this.renderer.stage.rows, this.playerRow[this.currentPlayer] + step));
            } else if (fire) {
                this.setState(1, now);
            } else if (magic) {
                this.useMagic();
            }
        } else if (action == UP || action == DOWN || action == LEFT || action == RIGHT) {
            // In state 1 direction keys choose the side (1 up, 2 right, 3 down, 4 left), fire
            // tries to draw that line and 0 goes back to the cursor; a line already drawn or off
            // the board leaves state 1 as it was.
            this.direction = action == UP ? 1 : action == RIGHT ? 2 : action == DOWN ? 3 : 4;
        } else if (fire) {
            this.drawLine(this.playerCol[this.currentPlayer], this.playerRow[this.currentPlayer], this.direction, now);
        } else if (back) {
            this.setState(0, now);
        }
    }

    private void openBanner(long now) {
        this.setState(11, now);
        // Round 3 gets its own banner caption.
        if (this.round == 3) {
            this.renderer.caption = this.texts[13];
        }
    }

    // player 1 in arcade: picks a line, shows it for a moment, then draws it
    private void updateCpu(long now) {
        if (now - this.cpuTime < 400L) {
            return;
        }
        this.cpuTime = now;
        // The CPU picks a line on one call and draws it on the next, 400 ms later, so the choice
        // is seen before it is drawn.
        if (this.state == 1) {
            this.drawLine(this.playerCol[1], this.playerRow[1], this.direction, now);
        } else if (this.meter[1] >= 100) {
            this.useMagic();
        } else {
            // Scores every free horizontal (2) and vertical (3) line with lineValue; a line equal
            // to the best replaces the choice with chance 1 in (ties + 1), so each best line ends
            // up equally likely. With three equal lines: kept always, then by 1/2, then by 1/3.
            int best = -1;
            int ties = 0;
            for (int r = 0; r <= this.renderer.stage.rows; ++r) {
                for (int c = 0; c <= this.renderer.stage.cols; ++c) {
                    for (int flag = 2; flag <= 3; ++flag) {
                        if (!this.isFreeLine(c, r, flag)) {
                            continue;
                        }
                        int value = this.lineValue(c, r, flag);
                        if (value > best) {
                            best = value;
                            ties = 0;
                        }
                        if (value == best && this.randomRange(0, ties++) == 0) {
                            this.playerCol[1] = c;
                            this.playerRow[1] = r;
                            // Only directions 2 and 3 are used, so the line always starts at the
                            // chosen dot.
                            this.direction = flag == 2 ? 2 : 3;
                        }
                    }
                }
            }
            this.setState(1, now);
        }
    }

    // 2 closes a box, 1 is safe, 0 gives the rival a box's third side
    private int lineValue(int c, int r, int flag) {
        int value = 1;
        for (int i = 0; i < 2; ++i) {
            // The two boxes a line touches: the one with top-left corner (c, r), and the one above
            // it for a horizontal line or to its left for a vertical one; horizontal (2, 1)
            // touches boxes (2, 1) and (2, 0).
            int bc = i == 0 || flag == 2 ? c : c - 1;
            int br = i == 0 || flag == 3 ? r : r - 1;
            if (this.isBox(bc, br)) {
                int sides = this.sides(bc, br);
                // sides counts lines already drawn: 3 means this line closes the box, 2 means it
                // would hand the rival a third side.
                if (sides == 3) {
                    return 2;
                } else if (sides == 2) {
                    value = 0;
                }
            }
        }
        return value;
    }

    private boolean isBox(int c, int r) {
        return c >= 0 && r >= 0 && c < this.renderer.stage.cols && r < this.renderer.stage.rows;
    }

    private boolean hasLine(int c, int r, int flag) {
        for (int i = 0; i < 280; ++i) {
            // Scans every slot; the player bits above the low 2 are masked off so either player's
            // line matches.
            if (this.attackCol[i] == c && this.attackRow[i] == r && (this.attackFlags[i] & 3) == flag) {
                return true;
            }
        }
        return false;
    }

    // on the board and not drawn yet
    private boolean isFreeLine(int c, int r, int flag) {
        // Dots run 0..cols and 0..rows, but a horizontal line cannot start on the last column nor
        // a vertical one on the last row; with 4 columns of boxes a horizontal line at c 4 would
        // run off the board.
        if (c < 0 || r < 0 || c > this.renderer.stage.cols || r > this.renderer.stage.rows
                || flag == 2 && c == this.renderer.stage.cols || flag == 3 && r == this.renderer.stage.rows) {
            return false;
        }
        return !this.hasLine(c, r, flag);
    }

    private int sides(int c, int r) {
        // Box (c, r) has top (c, r, 2), bottom (c, r + 1, 2), left (c, r, 3) and right (c + 1, r,
        // 3).
        int sides = 0;
        if (this.hasLine(c, r, 2)) {
            ++sides;
        }
        if (this.hasLine(c, r + 1, 2)) {
            ++sides;
        }
        if (this.hasLine(c, r, 3)) {
            ++sides;
        }
        if (this.hasLine(c + 1, r, 3)) {
            ++sides;
        }
        return sides;
    }

    // the line from dot (col, row) in direction mode (1 up, 2 right, 3 down, 4 left)
    final boolean drawLine(int col, int row, int mode, long now) {
        // Lines are stored from their top or left dot, so up and left step back one: from dot (2,
        // 2) going left is the horizontal line at (1, 2).
        int c = mode == 4 ? col - 1 : col;
        int r = mode == 1 ? row - 1 : row;
        int flag = mode == 2 || mode == 4 ? 2 : 3;
        if (!this.isFreeLine(c, r, flag)) {
            return false;
        }
        int slot = 0;
        // Takes the first slot whose col is -1.
        while (this.attackCol[slot] != -1) {
            ++slot;
        }
        int p = this.currentPlayer;
        this.attackCol[slot] = c;
        this.attackRow[slot] = r;
        // Orientation in the low bits and the player from bit 6 up, as hasLine and the renderer
        // read them.
        this.attackFlags[slot] = flag | p << 6;
        this.attackTime[slot] = now;
        this.renderer.midiPlayer.play(this.renderer.moveMidi);
        boolean closed = false;
        // One line can close two boxes at once, each taken and struck separately.
        for (int i = 0; i < 2; ++i) {
            int bc = i == 0 || flag == 2 ? c : c - 1;
            int br = i == 0 || flag == 3 ? r : r - 1;
            if (this.isBox(bc, br) && this.sides(bc, br) == 4) {
                this.takeBox(p, bc, br, now);
                closed = true;
            }
        }
        // Closing a box keeps the turn with the same player; strike has already set state 5.
        if (closed) {
            return true;
        }
        // EXTRA grants one more move after a line that closes nothing, and is used up.
        if (this.effects[p][3]) {
            this.effects[p][3] = false;
            this.setState(0, now);
        } else {
            this.endTurn(now);
        }
        return true;
    }

    private void takeBox(int p, int c, int r, long now) {
        this.markerCol[this.boxesTaken] = c;
        this.markerRow[this.boxesTaken] = r;
        this.markerType[this.boxesTaken] = p;
        this.markerTime[this.boxesTaken] = now;
        // boxesTaken is also the board-full count that ends the round.
        ++this.boxesTaken;
        ++this.combo[p];
        ++this.hits[p];
        // Score grows with the combo within a turn: the first box gives 100, the second 200, the
        // third 300.
        this.scores[p] += 100 * this.combo[p];
        this.meter[p] = Math.min(100, this.meter[p] + 25);
        this.renderer.midiPlayer.play(this.renderer.boxMidi);
        // The box strikes before its bonus is applied, so a POWER found here doubles the next
        // strike, not this one.
        this.strike(10, now);
        // bonus is indexed row-major; a negative entry means none, and a taken entry becomes -1 so
        // it is not granted again.
        int kind = this.renderer.stage.bonus[r * this.renderer.stage.cols + c];
        if (kind < 0) {
            return;
        }
        this.renderer.stage.bonus[r * this.renderer.stage.cols + c] = -1;
        if (p == 0) {
            this.pickupLeft = kind;
        } else {
            this.pickupRight = kind;
        }
        // Kind 0 restores 25 energy, 4 adds 50 magic and 5 curses the rival's next strike.
        if (kind == 0) {
            this.energy[p] = Math.min(100, this.energy[p] + 25);
        } else if (kind == 4) {
            this.meter[p] = Math.min(100, this.meter[p] + 50);
        } else if (kind == 5) {
            this.effects[1 - p][4] = true;
        } else {
            // POWER, SHIELD and EXTRA wait on the player as effects 1, 2 and 3
            this.effects[p][kind] = true;
        }
    }

    // a hit on the rival of the current player, taken off by applyDamage when the lightning is drawn
    private void strike(int damage, long now) {
        int p = this.currentPlayer;
        // POWER doubles and CURSE halves the current player's strike, each once; with both a 10
        // stays 10. A rival's SHIELD then zeroes it and is used up.
        if (this.effects[p][1]) {
            this.effects[p][1] = false;
            damage *= 2;
        }
        if (this.effects[p][4]) {
            this.effects[p][4] = false;
            damage /= 2;
        }
        if (this.effects[1 - p][2]) {
            this.effects[1 - p][2] = false;
            damage = 0;
        }
        // pendingDamage adds up, so several strikes before applyDamage land together.
        this.renderer.pendingDamage += damage;
        this.hitPending = true;
        this.setState(5, now);
        this.timerEnd = now + 600L;
    }

    private void useMagic() {
        // Magic needs a full meter and empties it; the overlay's end in updateMatch delivers the
        // strike.
        if (this.meter[this.currentPlayer] >= 100) {
            this.meter[this.currentPlayer] = 0;
            this.overlay.frame = 0;
            this.showOverlay = true;
            this.renderer.midiPlayer.play(this.renderer.magicMidi);
        }
    }

    private void endTurn(long now) {
        // Resets the combo and the shown pickups, passes the turn and restarts the CPU's 400 ms
        // wait.
        this.combo[this.currentPlayer] = 0;
        this.pickupLeft = -1;
        this.pickupRight = -1;
        this.currentPlayer = 1 - this.currentPlayer;
        this.cpuTime = now;
        this.setState(0, now);
    }

    private void endRound(long now) {
        // Equal energies make a drawn round (state 12); otherwise the player with more energy is
        // made current for the winner animation in state 7.
        if (this.energy[0] == this.energy[1]) {
            this.setState(12, now);
        } else {
            this.currentPlayer = this.energy[0] > this.energy[1] ? 0 : 1;
            this.slideOffset = 100;
            this.shakeOffset = 12;
            this.setState(7, now);
        }
    }

    public final void applyDamage(int damage) {
        // Damage hits the rival of the current player, floored at 0, and clearing hitPending lets
        // play go on.
        this.energy[1 - this.currentPlayer] = Math.max(0, this.energy[1 - this.currentPlayer] - damage);
        this.renderer.pendingDamage = 0;
        this.hitPending = false;
    }

    public final boolean isRoundWon() {
        return this.energy[0] == 0 || this.energy[1] == 0;
    }

    public final boolean isComboActive() {
        return this.combo[this.currentPlayer] > 0;
    }

    public final boolean isTimerRunning() {
        return System.currentTimeMillis() < this.timerEnd;
    }

    public final int magicPercent(int player) {
        return this.meter[player];
    }

    public final boolean hasEffect(int effect) {
        return this.effects[this.currentPlayer][effect];
    }

    public final int randomRange(int lo, int hi) {
        // Masking the sign bit keeps the value non-negative; the range is inclusive, so (0, 2)
        // gives 0, 1 or 2.
        return lo + (this.random.nextInt() & 0x7FFFFFFF) % (hi - lo + 1);
    }

    public static int ease(int from, int to, long elapsed, long duration) {
        if (elapsed >= duration) {
            return to;
        } else if (elapsed <= 0L) {
            return from;
        }
        // Linear and clamped at both ends, with the product in long arithmetic: 0 to 100 at 250 of
        // 1000 ms gives 25.
        return from + (int) ((to - from) * elapsed / duration);
    }

    // a grey level moved toward white by towardWhitePct, then scaled by brightnessPct
    public static int blendColor(int grey, int towardWhitePct, int brightnessPct) {
        // Grey 100 moved 50% toward white is 177, and at 80% brightness 141, packed into equal R,
        // G and B bytes.
        int level = (grey + (255 - grey) * towardWhitePct / 100) * brightnessPct / 100;
        return level << 16 | level << 8 | level;
    }

    public static int isqrt(int n) {
        if (n <= 0) {
            return 0;
        }
        int root = 0;
        // Counts up from 0, so the cost grows with the root; 10 gives 3 because 16 > 10.
        while ((root + 1) * (root + 1) <= n) {
            ++root;
        }
        return root;
    }
}
