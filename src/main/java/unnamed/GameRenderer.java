/*
 * Loads and paints every screen of a two-player grid game on a fixed 176×208 MIDP screen.
 * loadAsset fetches numbered assets through ResourceLoader, and each asset load or stage build
 * adds one progress step and forces a repaint so drawProgressBar can show the advance; loadStage
 * and layoutBoard then build the board and fix its vertical position. Each public draw method
 * paints one screen from state read straight off the GameCanvas (state, current player, scores,
 * energy, timers, texts), using shared helpers for tiled backgrounds, wipes, noise, rays and
 * lightning. Most timing runs from the canvas's stateStartTime, while the slide and ladder-scroll
 * effects keep counters in this object that advance once per paint. Painting also writes back:
 * drawGameState can call applyDamage, and several screens store the scroll value the small font
 * returns.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameRenderer {
    /**
     * Source of all game state read while painting; it also receives the repaints forced by
     * refresh and the damage and scroll values written back by draw methods.
     */
    private GameCanvas canvas;
    public BitmapFont menuFont = null;
    public BitmapFont fontSecondary = null;
    /**
     * Indexed by player number 0 or 1 wherever combo counts and scores are drawn; filled by asset
     * id 2.
     */
    public BitmapFont[] nameFonts;
    public BitmapFont smallFont = null;
    /**
     * Row pitch for the small-font text on the character screens: the small font's height plus 2.
     * Asset id 14 sets it, so that asset must be loaded before those screens are drawn.
     */
    private int fontLineHeight;
    private Image titleImage = null;
    public Image logoImage = null;
    public Image selectFaces = null;
    /**
     * One portrait per character, indexed by canvas.menuIndex; filled by asset id 13.
     */
    public Image[] characterImages = null;
    public Animation tilesAnim = null;
    public Animation winAnim = null;
    public Animation loseAnim = null;
    public Animation diamondsAnim = null;
    /**
     * Animation for selectedCharacters[0]; opponentAnim holds the one for selectedCharacters[1].
     * Asset id 9 rebuilds both.
     */
    public Animation characterAnim = null;
    public Animation opponentAnim = null;
    public Image leftFaceImage = null;
    public Image rightFaceImage = null;
    public Image splashImage = null;
    /**
     * Handles returned by midiPlayer.load: menu, magic and selec come from asset 15; box, move and
     * selectSoundId come from asset 16.
     */
    public int menuMidi;
    public int magicMidi;
    public int selecMidi;
    public int boxMidi;
    public int moveMidi;
    public int frameCounter;
    /**
     * Amount passed to canvas.applyDamage when drawGameState resolves a pending hit during
     * painting.
     */
    public int pendingDamage;
    public int selectSoundId;
    public MidiPlayer midiPlayer;
    /**
     * Count of completed load steps. refresh adds one per call, and drawProgressBar scales it
     * against progressTotal.
     */
    private int progress = 0;
    private int progressTotal = 0;
    public StageData stage;
    /**
     * Set by fillBackground; drawBoard refills the tiled background only once this is true.
     */
    public boolean backgroundDrawn;
    /**
     * Screen y of the board's top, computed by layoutBoard. Every cell position adds it, so it
     * stays 0 until layoutBoard runs.
     */
    private int stageTop;
    public ResourceLoader resourceLoader;
    /**
     * One flag per asset id, so loadAsset accepts ids 0 to 45 only; a larger or negative id
     * throws.
     */
    private boolean[] loaded;
    /**
     * Top y of the logo in the title header. The header strip and the lower background start one
     * pixel below the logo's bottom.
     */
    public byte titleY = 10;
    /**
     * Text shown by drawCaption, and by drawBanner in state 11 during round 3.
     */
    public String caption = null;
    /**
     * Left edge of the sliding text column on the character screens. drawCharacters advances it
     * and draws the portrait 44 pixels left of it.
     */
    public int slideX;
    public int slideFrames;
    /**
     * Extra horizontal gap between the 28-pixel slots on the selection strip; at 0 the slots sit
     * edge to edge from x 1.
     */
    private static int gapX = 0;
    private static int fillExtra = 0;
    /**
     * Pixels that slideX gains on each paint in drawCharacters.
     */
    private static int slideSpeed = 30;
    /**
     * Vertical offsets from the screen centre 104 for the left and right faces on the versus
     * screen, so the faces sit 30 pixels above and below the name line.
     */
    public static int leftFaceOffset = -30;
    public static int rightFaceOffset = 30;
    public static int menuGap = 15;
    /**
     * Static, so one counter is shared by every renderer. It steps from 0 to 44 and back to 0
     * while the ladder scrolls.
     */
    public static int listFrame = 0;
    /**
     * Pixels the ladder entries are pushed down, 0 to 61. listIndex is the entry shown in the
     * middle slot and grows by one each time listOffset wraps.
     */
    public int listOffset = 0;
    public int listIndex = 0;
    /**
     * Extra pixels between a ladder face's slot and its caption text.
     */
    private int lineSpacing = 18;
    /**
     * Distance above the screen bottom at which the effect labels are drawn.
     */
    private int bottomMargin = 3;
    /**
     * Top y of the help and pause titles; the scrolled body starts two font rows below it.
     */
    private static int topMargin = 5;
    /**
     * Left inset of the scrolled text; its width is the screen width less this inset on both
     * sides.
     */
    private static int sideMargin = 3;

    /**
     * Keeps the owning canvas and creates the resource loader and MIDI player; nothing is loaded
     * until loadAsset is called.
     */
    public GameRenderer(GameCanvas gc) {
        canvas = gc;
        loaded = new boolean[46];
        resourceLoader = new ResourceLoader();
        midiPlayer = new MidiPlayer();
    }
    /**
     * Starts a new loading phase. total must be positive before drawProgressBar runs, because the
     * bar width divides by it; each later loadAsset or loadStage call adds one step.
     */
    public final void startProgress(int total) {
        progressTotal = total;
        progress = 0;
    }
    /**
     * Builds the board from "<stage>.dts", so stage 3 reads "3.dts". tilesAnim and diamondsAnim
     * are handed over before load is called, so asset ids 4 and 7 must be loaded first or the
     * stage receives null animations. The build counts as one progress step.
     */
    public final void loadStage(int stage) {
        this.stage = new StageData(this.resourceLoader.loadBytes(stage + ".dts"));
        this.stage.tiles = tilesAnim;
        this.stage.diamonds = diamondsAnim;
        this.stage.load();
        refresh();
    }

    /**
     * Loads asset id on its first request and marks it loaded. Later requests for the same id load
     * nothing, except ids 8 and 9, which reload the faces and animations for the characters
     * currently selected. Either way one progress step is added and a repaint is forced.
     */
    public final void loadAsset(int id) {
        // Id 45 always takes the else branch. No case handles it, so it only sets its flag and
        // advances progress.
        if (id != 45 && this.loaded[id]) {
            // already loaded once: only the per-match character assets are reloaded
            switch (id) {
                case 8:
                    // selectedCharacters[0] picks the left face and selectedCharacters[1] the
                    // right one. A value outside 0 to 5 leaves the previous image in place.
                    switch (this.canvas.selectedCharacters[0]) {
                        case 0:
                            this.leftFaceImage = this.resourceLoader.loadImage("tboy_cara.png");
                            break;
                        case 1:
                            this.leftFaceImage = this.resourceLoader.loadImage("sara_cara.png");
                            break;
                        case 2:
                            this.leftFaceImage = this.resourceLoader.loadImage("pochi_cara.png");
                            break;
                        case 3:
                            this.leftFaceImage = this.resourceLoader.loadImage("ninja_cara.png");
                            break;
                        case 4:
                            this.leftFaceImage = this.resourceLoader.loadImage("tank_cara.png");
                            break;
                        case 5:
                            this.leftFaceImage = this.resourceLoader.loadImage("mala_cara.png");
                            break;
                    }
                    switch (this.canvas.selectedCharacters[1]) {
                        case 0:
                            this.rightFaceImage = this.resourceLoader.loadImage("tboy_cara.png");
                            break;
                        case 1:
                            this.rightFaceImage = this.resourceLoader.loadImage("sara_cara.png");
                            break;
                        case 2:
                            this.rightFaceImage = this.resourceLoader.loadImage("pochi_cara.png");
                            break;
                        case 3:
                            this.rightFaceImage = this.resourceLoader.loadImage("ninja_cara.png");
                            break;
                        case 4:
                            this.rightFaceImage = this.resourceLoader.loadImage("tank_cara.png");
                            break;
                        case 5:
                            this.rightFaceImage = this.resourceLoader.loadImage("mala_cara.png");
                            break;
                    }
                    break;
                case 9:
                    switch (this.canvas.selectedCharacters[0]) {
                        case 0:
                            this.characterAnim = new Animation(this.resourceLoader.loadBytes("tboy_anim.lqa"));
                            break;
                        case 1:
                            this.characterAnim = new Animation(this.resourceLoader.loadBytes("sara_anim.lqa"));
                            break;
                        case 2:
                            this.characterAnim = new Animation(this.resourceLoader.loadBytes("pochi_anim.lqa"));
                            break;
                        case 3:
                            this.characterAnim = new Animation(this.resourceLoader.loadBytes("ninja_anim.lqa"));
                            break;
                        case 4:
                            this.characterAnim = new Animation(this.resourceLoader.loadBytes("tank_anim.lqa"));
                            break;
                        case 5:
                            this.characterAnim = new Animation(this.resourceLoader.loadBytes("mala_anim.lqa"));
                            break;
                    }
                    switch (this.canvas.selectedCharacters[1]) {
                        case 0:
                            this.opponentAnim = new Animation(this.resourceLoader.loadBytes("tboy_anim.lqa"));
                            break;
                        case 1:
                            this.opponentAnim = new Animation(this.resourceLoader.loadBytes("sara_anim.lqa"));
                            break;
                        case 2:
                            this.opponentAnim = new Animation(this.resourceLoader.loadBytes("pochi_anim.lqa"));
                            break;
                        case 3:
                            this.opponentAnim = new Animation(this.resourceLoader.loadBytes("ninja_anim.lqa"));
                            break;
                        case 4:
                            this.opponentAnim = new Animation(this.resourceLoader.loadBytes("tank_anim.lqa"));
                            break;
                        case 5:
                            this.opponentAnim = new Animation(this.resourceLoader.loadBytes("mala_anim.lqa"));
                            break;
                    }
                    break;
                default:
                    break;
            }
        } else {
            // The flag is set before loading, so ids with no case here, such as 5, 6 or 10, are
            // recorded as loaded and only count as progress.
            this.loaded[id] = true;
            switch (id) {
                case 0:
                    // The null checks keep an object already assigned to the field instead of
                    // loading it again.
                    if (this.splashImage == null) {
                        this.splashImage = this.resourceLoader.loadImage("splash.png");
                    }
                    break;
                case 1:
                    if (this.menuFont == null) {
                        // The menu font is the only font given a table here (two one-element
                        // rows); the name fonts and the small font pass null.
                        this.menuFont = new BitmapFont(this.resourceLoader.loadBytes("fontMenu.ssf"), new int[][]{{29600382}, {33535232}});
                    }
                    break;
                case 2:
                    if (this.nameFonts == null) {
                        this.nameFonts = new BitmapFont[2];
                        this.nameFonts[0] = new BitmapFont(this.resourceLoader.loadBytes("ngreen.ssf"), null);
                        this.nameFonts[1] = new BitmapFont(this.resourceLoader.loadBytes("npink.ssf"), null);
                    }
                    break;
                case 3:
                    if (this.winAnim == null) {
                        this.winAnim = new Animation(this.resourceLoader.loadBytes("win.lqa"));
                        this.loseAnim = new Animation(this.resourceLoader.loadBytes("lose.lqa"));
                    }
                    break;
                case 4:
                    if (this.tilesAnim == null) {
                        this.tilesAnim = new Animation(this.resourceLoader.loadBytes("tiles.lqa"));
                    }
                    break;
                case 7:
                    if (this.diamondsAnim == null) {
                        this.diamondsAnim = new Animation(this.resourceLoader.loadBytes("diamonds.lqa"));
                    }
                    break;
                case 8:
                    switch (this.canvas.selectedCharacters[0]) {
                        case 0:
                            this.leftFaceImage = this.resourceLoader.loadImage("tboy_cara.png");
                            break;
                        case 1:
                            this.leftFaceImage = this.resourceLoader.loadImage("sara_cara.png");
                            break;
                        case 2:
                            this.leftFaceImage = this.resourceLoader.loadImage("pochi_cara.png");
                            break;
                        case 3:
                            this.leftFaceImage = this.resourceLoader.loadImage("ninja_cara.png");
                            break;
                        case 4:
                            this.leftFaceImage = this.resourceLoader.loadImage("tank_cara.png");
                            break;
                        case 5:
                            this.leftFaceImage = this.resourceLoader.loadImage("mala_cara.png");
                            break;
                    }
                    switch (this.canvas.selectedCharacters[1]) {
                        case 0:
                            this.rightFaceImage = this.resourceLoader.loadImage("tboy_cara.png");
                            break;
                        case 1:
                            this.rightFaceImage = this.resourceLoader.loadImage("sara_cara.png");
                            break;
                        case 2:
                            this.rightFaceImage = this.resourceLoader.loadImage("pochi_cara.png");
                            break;
                        case 3:
                            this.rightFaceImage = this.resourceLoader.loadImage("ninja_cara.png");
                            break;
                        case 4:
                            this.rightFaceImage = this.resourceLoader.loadImage("tank_cara.png");
                            break;
                        case 5:
                            this.rightFaceImage = this.resourceLoader.loadImage("mala_cara.png");
                            break;
                    }
                    break;
                case 9:
                    switch (this.canvas.selectedCharacters[0]) {
                        case 0:
                            this.characterAnim = new Animation(this.resourceLoader.loadBytes("tboy_anim.lqa"));
                            break;
                        case 1:
                            this.characterAnim = new Animation(this.resourceLoader.loadBytes("sara_anim.lqa"));
                            break;
                        case 2:
                            this.characterAnim = new Animation(this.resourceLoader.loadBytes("pochi_anim.lqa"));
                            break;
                        case 3:
                            this.characterAnim = new Animation(this.resourceLoader.loadBytes("ninja_anim.lqa"));
                            break;
                        case 4:
                            this.characterAnim = new Animation(this.resourceLoader.loadBytes("tank_anim.lqa"));
                            break;
                        case 5:
                            this.characterAnim = new Animation(this.resourceLoader.loadBytes("mala_anim.lqa"));
                            break;
                    }
                    switch (this.canvas.selectedCharacters[1]) {
                        case 0:
                            this.opponentAnim = new Animation(this.resourceLoader.loadBytes("tboy_anim.lqa"));
                            break;
                        case 1:
                            this.opponentAnim = new Animation(this.resourceLoader.loadBytes("sara_anim.lqa"));
                            break;
                        case 2:
                            this.opponentAnim = new Animation(this.resourceLoader.loadBytes("pochi_anim.lqa"));
                            break;
                        case 3:
                            this.opponentAnim = new Animation(this.resourceLoader.loadBytes("ninja_anim.lqa"));
                            break;
                        case 4:
                            this.opponentAnim = new Animation(this.resourceLoader.loadBytes("tank_anim.lqa"));
                            break;
                        case 5:
                            this.opponentAnim = new Animation(this.resourceLoader.loadBytes("mala_anim.lqa"));
                            break;
                    }
                    break;
                case 11:
                    if (this.logoImage == null) {
                        this.logoImage = this.resourceLoader.loadImage("logo.png");
                    }
                    break;
                case 12:
                    if (this.selectFaces == null) {
                        this.selectFaces = this.resourceLoader.loadImage("caras_seleccion.png");
                    }
                    break;
                case 13:
                    if (this.characterImages == null) {
                        // Portraits are read as character0.png, character1.png and so on, one for
                        // each of GameCanvas.characterCount.
                        this.characterImages = new Image[GameCanvas.characterCount];
                        for (int i = 0; i < GameCanvas.characterCount; i++) {
                            this.characterImages[i] = this.resourceLoader.loadImage("character" + i + ".png");
                        }
                    }
                    break;
                case 14:
                    if (this.smallFont == null) {
                        this.smallFont = new BitmapFont(this.resourceLoader.loadBytes("font_small.ssf"), null);
                    }
                    // This is recomputed even when the font already exists, so fontLineHeight is
                    // always set after this id.
                    this.fontLineHeight = this.smallFont.height + 2;
                    break;
                case 15:
                    // Each clip is read with loadData and registered with midiPlayer.load; the
                    // returned handle is kept for later playback.
                    this.menuMidi = this.midiPlayer.load(this.resourceLoader.loadData("menu.mid"), 0);
                    this.magicMidi = this.midiPlayer.load(this.resourceLoader.loadData("magic.mid"), 0);
                    this.selecMidi = this.midiPlayer.load(this.resourceLoader.loadData("selec.mid"), 0);
                    break;
                case 16:
                    this.boxMidi = this.midiPlayer.load(this.resourceLoader.loadData("box.mid"), 0);
                    this.moveMidi = this.midiPlayer.load(this.resourceLoader.loadData("move.mid"), 0);
                    this.selectSoundId = this.midiPlayer.load(this.resourceLoader.loadData("select.mid"), 0);
                    break;
                case 17:
                    if (this.titleImage == null) {
                        this.titleImage = this.resourceLoader.loadImage("portada.png");
                    }
                    break;
            }
        }
        // This runs on both branches, so every call, including a repeat that loads nothing, counts
        // as one progress step.
        refresh();
    }
    /**
     * Adds one progress step, then calls repaint and serviceRepaints on the canvas so the new
     * count can be painted before the next load step runs.
     */
    private void refresh() {
        ++this.progress;
        this.canvas.repaint();
        this.canvas.serviceRepaints();
    }
    /**
     * Clears the loaded flag for ids 8 and 9 only. Every other id stays marked, so its first-load
     * branch is never entered again.
     */
    public final void unloadAsset(int id) {
        switch (id) {
            case 8:
            case 9:
                this.loaded[id] = false;
                break;
            default:
                break;
        }
    }
    /**
     * Draws the image from asset 17 with its centre on the screen centre (88, 104); anchor 3 is
     * HCENTER|VCENTER.
     */
    public final void drawTitleScreen(Graphics graphics) {
        setClipFullScreen(graphics);
        graphics.drawImage(this.titleImage, 88, 104, 3);
    }
    /**
     * Resets the clip to the whole 176×208 screen. Helpers call this before plain Graphics drawing
     * because several paths leave a narrower clip set by setClip.
     */
    private static void setClipFullScreen(Graphics graphics) {
        graphics.setClip(0, 0, 176, 208);
    }
    /**
     * Paints nothing until asset 0 is loaded. After that it fills the screen with a colour chosen
     * by canvas.screen and centres the splash image.
     */
    public final void drawSplash(Graphics graphics) {
        if (this.splashImage != null) {
            graphics.setColor(this.canvas.screen == 0 ? 7342641 : 0);
            graphics.fillRect(0, 0, 176, 208);
            graphics.drawImage(this.splashImage, 88, 104, 3);
        }
    }
    /**
     * Picks the banner text by state. State 12 shows texts[48]. State 11 shows the caption in
     * round 3 and otherwise texts[43], a space and the round number. Any other state, including
     * state 2 where drawGameState also calls this, gets an empty string.
     */
    private void drawBanner(Graphics graphics) {
        String message;
        if (this.canvas.state == 12) {
            message = this.canvas.texts[48];
        } else if (this.canvas.state == 11) {
            if (this.canvas.round == 3) {
                message = this.caption;
            } else {
                message = new StringBuffer().append(this.canvas.texts[43]).append(" ").append(this.canvas.round).toString();
            }
        } else {
            message = "";
        }
        long elapsed = System.currentTimeMillis() - this.canvas.stateStartTime;
        // The text shows only from 200 to 1200 ms after the state began: at 150 ms nothing is
        // drawn, and at 700 ms the text is centred on the screen.
        if (elapsed >= 200L && elapsed <= 1200L) {
            this.menuFont.drawText(graphics, message.toCharArray(), 88, 104, 3);
        }
    }
    /**
     * Winner scene: a noise strip, a wipe that does not move, both character animations sliding
     * apart, and a white flash during the first shake frames.
     */
    private void drawVictory(Graphics graphics) {
        this.drawNoise(graphics, 0, 70, 176, 69, 0, false, 0L, 0L);
        // Elapsed and duration are both 1, so the wipe is the same on every frame. With centre 104
        // and gap 69, gap>>1 is 34, so the borders sit at rows 70 and 138, the same rows the noise
        // strip covers.
        this.drawWipe(graphics, 0, 0, 176, 208, 104, 69, 1L, 1L);
        Animation left;
        Animation right;
        // characterAnim goes on the left when currentPlayer is 0; otherwise the two animations
        // swap sides.
        if (this.canvas.currentPlayer == 0) {
            left = this.characterAnim;
            right = this.opponentAnim;
        } else {
            left = this.opponentAnim;
            right = this.characterAnim;
        }
        // From centre x 88 at y 138, the right figure moves right by slideOffset plus shakeOffset
        // and the left one moves left by slideOffset. The right figure uses frame 1 and the left
        // frame 0.
        right.draw(graphics, 1, System.currentTimeMillis() - this.canvas.stateStartTime, 88 + this.canvas.slideOffset + this.canvas.shakeOffset, 138, false, 0);
        left.draw(graphics, 0, System.currentTimeMillis() - this.canvas.stateStartTime, 88 - this.canvas.slideOffset, 138, false, 0);
        // While shakeOffset is 1 to 3, the whole screen is filled white, hiding the figures for
        // those frames.
        if (this.canvas.shakeOffset > 0 && this.canvas.shakeOffset <= 3) {
            setClipFullScreen(graphics);
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 176, 208);
        }
    }
    /**
     * Centres the caption on the screen; caption must be set first, since toCharArray is called on
     * it.
     */
    public final void drawCaption(Graphics graphics) {
        this.menuFont.drawText(graphics, this.caption.toCharArray(), 88, 104, 3);
    }
    /**
     * Paints the match screen for the canvas's current state. States 3 and 4 show the round
     * result, 6 the board under an opening wipe, 7 the winner scene, and every other state the
     * full play layout.
     */
    public final void drawGameState(Graphics graphics) {
        switch (this.canvas.state) {
            case 3:
            case 4:
                this.drawRoundResult(graphics);
                return;
            case 6:
                this.drawBoard(graphics);
                // The wipe's time runs from stateStartTime, and its duration is the span from
                // stateStartTime to matchStartTime.
                this.drawWipe(graphics, 0, 0, 176, 208, 104, 69, System.currentTimeMillis() - this.canvas.stateStartTime, this.canvas.matchStartTime - this.canvas.stateStartTime);
                return;
            case 7:
                this.drawVictory(graphics);
                return;
            default:
                // Layers are painted back to front: board and footer, top bar, taken boxes, attack
                // markers, the current player's token, then banner, lightning, combo text, wipe
                // and overlay.
                this.drawBoard(graphics);
                this.drawTopBar(graphics, 0);
                this.drawTakenBoxes(graphics);
                this.drawAttackMarkers(graphics);
                this.drawPlayer(graphics, this.canvas.playerCol[this.canvas.currentPlayer], this.canvas.playerRow[this.canvas.currentPlayer], this.canvas.currentPlayer);
                if (this.canvas.state == 2 || this.canvas.state == 12 || this.canvas.state == 11) {
                    this.drawBanner(graphics);
                }
                // When the round is won, lightning is drawn only during an active combo; otherwise
                // it is drawn while the timer runs. In either branch, a set hitPending calls
                // applyDamage(pendingDamage) from here, so damage is resolved during painting.
                // With neither condition true, a pending hit waits for a later frame.
                if (this.canvas.isRoundWon()) {
                    if (this.canvas.isComboActive()) {
                        this.drawHitLightning(graphics);
                    }
                    if (this.canvas.hitPending) {
                        this.canvas.applyDamage(this.pendingDamage);
                    }
                } else if (this.canvas.isTimerRunning()) {
                    this.drawHitLightning(graphics);
                    if (this.canvas.hitPending) {
                        this.canvas.applyDamage(this.pendingDamage);
                    }
                }
                // From a combo of 3, texts[37] plus " X" is drawn in the menu font and the count
                // in the player's name font, right-aligned to x 176. The label's x is 176 −
                // labelWidth − 2 − countWidth, so a 40-pixel label with a 10-pixel count starts at
                // 124 and the count at 166.
                if (this.canvas.combo[this.canvas.currentPlayer] >= 3) {
                    this.menuFont.drawText(graphics, new StringBuffer().append(this.canvas.texts[37]).append(" X").toString().toCharArray(), 176 - this.menuFont.width(new StringBuffer().append(this.canvas.texts[37]).append(" X").toString().toCharArray()) - 2 - this.nameFonts[this.canvas.currentPlayer].width(String.valueOf(this.canvas.combo[this.canvas.currentPlayer]).toCharArray()), this.stageTop + 22, 36);
                    this.nameFonts[this.canvas.currentPlayer].drawText(graphics, String.valueOf(this.canvas.combo[this.canvas.currentPlayer]).toCharArray(), 176 - this.nameFonts[this.canvas.currentPlayer].width(String.valueOf(this.canvas.combo[this.canvas.currentPlayer]).toCharArray()), this.stageTop + 22, 36);
                }
                // States 8 and 9 lay a wipe with gap −20 over the play layout. State 8 measures
                // time from stateStartTime against the stateStartTime-to-matchStartTime span.
                // State 9 passes the start time minus the current time against a fixed 500 ms.
                if (this.canvas.state == 8) {
                    this.drawWipe(graphics, 0, 0, 176, 208, 104, -20, System.currentTimeMillis() - this.canvas.stateStartTime, this.canvas.matchStartTime - this.canvas.stateStartTime);
                } else if (this.canvas.state == 9) {
                    this.drawWipe(graphics, 0, 0, 176, 208, 104, -20, this.canvas.stateStartTime - System.currentTimeMillis(), 500L);
                }
                // Painted last, so the overlay sits above everything else.
                if (this.canvas.showOverlay) {
                    OverlayPainter.paint(graphics, this.canvas.overlay.frame, this.canvas);
                }
                return;
        }
    }
    /**
     * Draws two bolts from the current player's cell. One ends at the filled end of the opponent's
     * energy bar; the other ends at the filled end of the player's own magic bar, in that player's
     * colour.
     */
    private void drawHitLightning(Graphics graphics) {
        // Uses the same cell-to-pixel rule as drawPlayer: 16 pixels of border plus the stage
        // offset, 18 pixels per cell, and a 2-pixel inset.
        int arcStartX = 16 + this.stage.offsetX + this.canvas.playerCol[this.canvas.currentPlayer] * 18 + 2;
        int arcStartY = 16 + this.stageTop + this.canvas.playerRow[this.canvas.currentPlayer] * 18 + 2;
        int arcEndX;
        if (this.canvas.currentPlayer == 0) {
            // Ends where drawEnergyBars' black cover meets the filled part. With energy[1] at 60,
            // 60*73/100 is 43 and the cover is 30 wide, so the bolt ends at x 141. Row 47 lies
            // inside the bar rows 46 to 48.
            arcEndX = 171 - (73 - this.canvas.energy[1] * 73 / 100);
        } else {
            arcEndX = 5 + (73 - this.canvas.energy[0] * 73 / 100);
        }
        this.drawLightning(graphics, arcStartX, arcStartY, arcEndX, 47, 6, 8, 1, 51455);
        int barStartX;
        int color;
        // Matches the magic covers in drawEnergyBars. For player 0 at 50, 22 + 50*47/100 = 45,
        // exactly where the left cover starts (69 − 24); row 55 lies inside the bar rows 54 to 56.
        // Player 1 uses 154 minus the scaled value, where the right cover ends.
        if (this.canvas.currentPlayer == 1) {
            barStartX = 154 - this.canvas.magicPercent(1) * 47 / 100;
            color = 16711776;
        } else {
            barStartX = 22 + this.canvas.magicPercent(0) * 47 / 100;
            color = 13106944;
        }
        this.drawLightning(graphics, arcStartX, arcStartY, barStartX, 55, 6, 8, 1, color);
    }

    /**
     * Overlays one icon per active effect 1 to 4, using tile frames base+1 to base+4, where base
     * is 19 or 25 by owner. canvas.hasEffect takes no player argument.
     */
    private void drawStatusIcons(Graphics graphics, int baseFrame, int x, int y) {
        if (this.canvas.hasEffect(1)) {
            this.tilesAnim.draw(graphics, baseFrame + 1, System.currentTimeMillis() - this.canvas.stateStartTime, x, y, false, 0);
        }
        if (this.canvas.hasEffect(2)) {
            this.tilesAnim.draw(graphics, baseFrame + 2, System.currentTimeMillis() - this.canvas.stateStartTime, x, y, false, 0);
        }
        if (this.canvas.hasEffect(3)) {
            this.tilesAnim.draw(graphics, baseFrame + 3, System.currentTimeMillis() - this.canvas.stateStartTime, x, y, false, 0);
        }
        if (this.canvas.hasEffect(4)) {
            this.tilesAnim.draw(graphics, baseFrame + 4, System.currentTimeMillis() - this.canvas.stateStartTime, x, y, false, 0);
        }
    }
    /**
     * Draws the move arrow beside the token: frame 2 for side 0, frame 6 otherwise, moved 9 pixels
     * (half a cell) by canvas.direction. Directions 1 and 3 shift y and add 3 to the frame; 2 and
     * 4 shift x and add 1; any other value leaves it on the token. It is visible for 100 ms out of
     * every 200 ms of system time.
     */
    private void drawMoveArrow(Graphics graphics, int side, int x, int y) {
        int frame = side == 0 ? 2 : 6;
        if (this.canvas.direction == 1) {
            y -= 9;
            frame += 3;
        } else if (this.canvas.direction == 2) {
            x += 9;
            ++frame;
        } else if (this.canvas.direction == 3) {
            y += 9;
            frame += 3;
        } else if (this.canvas.direction == 4) {
            x -= 9;
            ++frame;
        }
        // blink
        if (System.currentTimeMillis() % 200L < 100L) {
            this.tilesAnim.draw(graphics, frame, System.currentTimeMillis() - this.canvas.stateStartTime, x, y, true, 0);
        }
    }

    /**
     * Scans all 280 attack slots; a slot is empty when its column or row is −1.
     */
    private void drawAttackMarkers(Graphics graphics) {
        for (int i = 0; i < 280; ++i) {
            if (this.canvas.attackCol[i] != -1 && this.canvas.attackRow[i] != -1) {
                // Bit 6 of the flags selects frame 6 instead of 2. When both low bits are set, the
                // marker moves down half a cell and the frame gains 2; otherwise it moves right
                // half a cell. Flags 0x43 therefore give frame 8 at y + 9.
                int frame = (this.canvas.attackFlags[i] >> 6 & 1) == 0 ? 2 : 6;
                int x = 16 + this.stage.offsetX + this.canvas.attackCol[i] * 18 + 2;
                int y = 16 + this.stageTop + this.canvas.attackRow[i] * 18 + 2;
                if ((this.canvas.attackFlags[i] & 3) == 3) {
                    y += 9;
                    frame += 2;
                } else {
                    x += 9;
                }
                // Each marker's animation time runs from its own attackTime, so markers placed at
                // different moments animate out of step.
                this.tilesAnim.draw(graphics, frame, System.currentTimeMillis() - this.canvas.attackTime[i], x, y, false, 0);
            }
        }
    }
    /**
     * Scans all 200 box slots and draws markerType as the diamondsAnim frame at the slot's cell,
     * timed from that slot's markerTime. A column or row of −1 marks an empty slot.
     */
    private void drawTakenBoxes(Graphics graphics) {
        for (int i = 0; i < 200; ++i) {
            if (this.canvas.markerCol[i] != -1 && this.canvas.markerRow[i] != -1) {
                int x = 16 + this.stage.offsetX + this.canvas.markerCol[i] * 18 + 2;
                int y = 16 + this.stageTop + this.canvas.markerRow[i] * 18 + 2;
                this.diamondsAnim.draw(graphics, this.canvas.markerType[i], System.currentTimeMillis() - this.canvas.markerTime[i], x, y, false, 0);
            }
        }
    }

    /**
     * Draws the token of player owner at (col, row): frame 19 for owner 0 or 25 for owner 1, with
     * frame base+5 underneath while canvas.pulse is 0. State 0 adds effect icons and state 1 the
     * direction arrow. With stage.offsetX 4 and stageTop 30, cell (2, 3) maps to x 58, y 102.
     */
    private void drawPlayer(Graphics graphics, int col, int row, int owner) {
        int x = 16 + this.stage.offsetX + col * 18 + 2;
        int y = 16 + this.stageTop + row * 18 + 2;
        int base = owner == 0 ? 19 : 25;
        if (this.canvas.state == 0) {
            this.drawStatusIcons(graphics, base, x, y);
        } else if (this.canvas.state == 1) {
            this.drawMoveArrow(graphics, this.canvas.currentPlayer, x, y);
        }
        if (this.canvas.pulse == 0) {
            this.tilesAnim.draw(graphics, base + 5, System.currentTimeMillis(), x, y, true, 0);
        }
        this.tilesAnim.draw(graphics, base, System.currentTimeMillis(), x, y, true, 0);
    }
    /**
     * Background tiles are redrawn only when backgroundDrawn is already true. fillBackground sets
     * that flag, so any earlier screen that tiled its background enables the refill here.
     */
    private void drawBoard(Graphics graphics) {
        if (this.backgroundDrawn) {
            this.fillBackground(graphics, 0, 1);
        }
        this.stage.draw(graphics, 0, this.stageTop);
        this.drawFooter(graphics, 0);
    }
    /**
     * Places the stage below the top bar, which is as tall as tile frame 60, and centres it in the
     * remaining height; tilesAnim and stage must be loaded first. A 40-pixel bar and a 144-pixel
     * stage give 40 + (208 − 40 − 144)/2 = 52.
     */
    public final void layoutBoard() {
        int topBarHeight = this.tilesAnim.frameHeight(60);
        this.stageTop = topBarHeight + (208 - topBarHeight - this.stage.height) / 2;
    }

    /**
     * Full-screen noise, then rays over a 208-pixel square starting at x −40, then the win
     * animation in state 3 or the lose animation otherwise, centred.
     */
    private void drawRoundResult(Graphics graphics) {
        this.drawNoise(graphics, 0, 0, 176, 208, 0, false, 0L, 0L);
        this.drawRays(graphics, -40, 0, 208, 208);
        if (this.canvas.state == 3) {
            this.winAnim.draw(graphics, 0, System.currentTimeMillis() - this.canvas.stateStartTime, 88, 104, true, 0);
            return;
        }
        this.loseAnim.draw(graphics, 0, System.currentTimeMillis() - this.canvas.stateStartTime, 88, 104, true, 0);
    }
    /**
     * Covers the screen from startY down with the given tile frame in an 18-pixel grid: 10 columns
     * at x 0 to 162, and rows until y reaches 208. The last column and row may extend past the
     * screen edge.
     */
    private void fillBackground(Graphics graphics, int startY, int frame) {
        for (int y = startY; y < 208; y += 18) {
            for (int x = 0; x < 176; x += 18) {
                this.tilesAnim.drawCell(graphics, frame, x, y, 0);
            }
        }
        // Recorded so drawBoard knows it may refill the board's background.
        this.backgroundDrawn = true;
    }

    /**
     * Uses the same 18-pixel tiling, limited to a rectangle. A zero width or height draws no
     * cells, and the last row or column can overrun the rectangle by up to 17 pixels.
     */
    private void tileRect(Graphics graphics, int x, int y, int w, int h, int frame) {
        for (int ty = y; ty < y + h; ty += 18) {
            for (int tx = x; tx < x + w; tx += 18) {
                this.tilesAnim.drawCell(graphics, frame, tx, ty, 0);
            }
        }
    }
    /**
     * In state 5, a combo of at least 3 draws the noise effect at y; otherwise the first 100 ms of
     * state 5 get a white fill at y. The faces are then drawn in the top corners, the left one's
     * left edge at x 19 and the right one's right edge at x 157, each 19 pixels in from its side.
     */
    private void drawFaces(Graphics graphics, int y) {
        if (this.canvas.state == 5) {
            if (this.canvas.combo[this.canvas.currentPlayer] >= 3) {
                this.drawNoise(graphics, 0, y, 176, 0, 0, false, 0L, 0L);
            } else if (System.currentTimeMillis() - this.canvas.stateStartTime < 100L) {
                setClipFullScreen(graphics);
                graphics.setColor(16777215);
                graphics.fillRect(0, y, 176, 0);
            }
        }
        setClipFullScreen(graphics);
        graphics.drawImage(this.leftFaceImage, 19, 0, 20);
        graphics.drawImage(this.rightFaceImage, 157, 0, 24);
    }

    /**
     * Top strip: faces first. Except in state 5, it then draws both names with the current
     * player's name highlighted in that player's colour, both scores, the round-win pips and the
     * centre turn indicator.
     */
    private void drawTopBar(Graphics graphics, int y) {
        this.tileRect(graphics, 0, 0, 176, 0, 1);
        this.drawFaces(graphics, y);
        if (this.canvas.state == 5) {
            return;
        }
        setClipFullScreen(graphics);
        // highlight the name of the player whose turn it is
        if (this.canvas.currentPlayer == 0) {
            graphics.setColor(13106944);
            // The highlight spans the name's menu-font width and is 2 pixels taller than the font.
            // Player 1's box is right-aligned, so its right edge meets x 174, where that name
            // ends.
            graphics.fillRect(2, 4, this.menuFont.width(this.canvas.playerNames[0].toCharArray()), this.menuFont.height + 2);
        } else {
            int nameWidth = this.menuFont.width(this.canvas.playerNames[this.canvas.currentPlayer].toCharArray());
            graphics.setColor(16711776);
            graphics.fillRect(174 - nameWidth, 4, nameWidth, this.menuFont.height + 2);
        }
        this.menuFont.drawText(graphics, this.canvas.playerNames[0].toCharArray(), 2, 4, 20);
        this.menuFont.drawText(graphics, this.canvas.playerNames[1].toCharArray(), 174, 4, 24);
        // Scores sit four name-font rows below the names, left-aligned at x 2 for player 0 and
        // right-aligned at 174 for player 1.
        this.nameFonts[0].drawText(graphics, String.valueOf(this.canvas.scores[0]).toCharArray(), 2, 4 + this.nameFonts[0].height * 4, 36);
        this.nameFonts[1].drawText(graphics, String.valueOf(this.canvas.scores[1]).toCharArray(), 174, 4 + this.nameFonts[0].height * 4, 40);
        this.tilesAnim.draw(graphics, 43, 2 + this.tilesAnim.frameWidth(43) / 2, -4 - this.nameFonts[0].height - this.tilesAnim.frameHeight(43), 0);
        this.tilesAnim.draw(graphics, 43, 176 - (2 + this.tilesAnim.frameWidth(43) / 2), -4 - this.nameFonts[1].height - this.tilesAnim.frameHeight(43), 0);
        // Each player has two pips; frame 12 marks a pip not yet earned. Player 0 gets frame 13 at
        // x 2 once wins[0] exceeds 0 and at x 11 once it exceeds 1. Player 1 gets frame 14 at x
        // 166 and then 157, mirroring inward.
        this.tilesAnim.draw(graphics, this.canvas.wins[0] <= 0 ? 12 : 13, System.currentTimeMillis(), 2, 4 + this.nameFonts[0].height, false, 0);
        this.tilesAnim.draw(graphics, this.canvas.wins[0] <= 1 ? 12 : 13, System.currentTimeMillis(), 11, 4 + this.nameFonts[0].height, false, 0);
        this.tilesAnim.draw(graphics, this.canvas.wins[1] <= 0 ? 12 : 14, System.currentTimeMillis(), 166, 4 + this.nameFonts[0].height, false, 0);
        this.tilesAnim.draw(graphics, this.canvas.wins[1] <= 1 ? 12 : 14, System.currentTimeMillis(), 157, 4 + this.nameFonts[0].height, false, 0);
        // Frame 37 is drawn with time 0 as a still base at the centre, then the animated frame 33
        // or 34 for the current player goes on top.
        this.tilesAnim.draw(graphics, 37, 0L, 88, 0, false, 0);
        this.tilesAnim.draw(graphics, 33 + this.canvas.currentPlayer, System.currentTimeMillis(), 88, 0, true, 0);
    }

    /**
     * drawFooter draws the bar art first; this method paints black covers over the empty part of
     * each bar. Energy covers run inward from the outer edges (from x 5 on the left, up to x 171
     * on the right): 73 pixels at energy 0, none at 100. At energy 40, 40*73/100 = 29, so 44
     * pixels are covered.
     */
    private void drawEnergyBars(Graphics graphics, int y) {
        int leftEnergyScaled = 73 - this.canvas.energy[0] * 73 / 100;
        // The % 100 makes a full magic value of 100 count as 0, so the cover then spans all 47
        // pixels. Magic covers are anchored at the inner edges, ending at x 69 on the left and
        // starting at x 107 on the right.
        int leftMagicScaled = 47 - this.canvas.magicPercent(0) % 100 * 47 / 100;
        setClipFullScreen(graphics);
        graphics.setColor(0);
        graphics.fillRect(5, y + 46, leftEnergyScaled, 3);
        graphics.fillRect(69 - leftMagicScaled, y + 54, leftMagicScaled, 3);
        // Frame 36 for player 0, or frame 35 for player 1, is drawn only while that player's magic
        // is below 100.
        if (this.canvas.magicPercent(0) < 100) {
            this.tilesAnim.draw(graphics, 36, 0L, 88, y, false, 0);
        }
        int rightEnergyScaled = 73 - this.canvas.energy[1] * 73 / 100;
        int rightMagicScaled = 47 - this.canvas.magicPercent(1) % 100 * 47 / 100;
        setClipFullScreen(graphics);
        graphics.setColor(0);
        graphics.fillRect(171 - rightEnergyScaled, y + 46, rightEnergyScaled, 3);
        graphics.fillRect(107, y + 54, rightMagicScaled, 3);
        if (this.canvas.magicPercent(1) < 100) {
            this.tilesAnim.draw(graphics, 35, 0L, 88, y, false, 0);
        }
    }
    /**
     * Draws the footer art (tile frame 21 centred at x 88) at y, then the bar covers relative to
     * the same y.
     */
    private void drawFooter(Graphics graphics, int y) {
        this.tilesAnim.draw(graphics, 21, 88, y, 0);
        this.drawEnergyBars(graphics, y);
    }
    /**
     * Menu with the title header. Item rows are centred in the band from y 98 down to 208 minus
     * four header-strip heights. The selected row gets palette 2 and a strip of frame-17 tiles,
     * and a split wipe animates the area below the logo.
     */
    public final void drawMenuList(Graphics graphics) {
        this.drawTitleHeader(graphics);
        setClipFullScreen(graphics);
        this.menuFont.setPalette(0);
        int layoutHeight = 208 - 4 * this.tilesAnim.frameHeight(20);
        // Row pitch is twice the font height plus spacing. With a 10-pixel strip frame,
        // layoutHeight is 168. With font height 10, spacing 2 (pitch 22) and 4 items, startY = 98
        // + (168 − 98 − 66)/2 = 100, giving rows at 100, 122, 144 and 166.
        int startY = 98 + (layoutHeight - 98 - (this.canvas.menuItems.length - 1) * (this.menuFont.height * 2 + this.menuFont.spacing)) / 2;
        long now = System.currentTimeMillis();
        // Centring uses menuItems.length, while the loop draws canvas.optionCount rows; the two
        // values are read separately.
        for (int i = 0; i < this.canvas.optionCount; ++i) {
            int y = startY + i * (this.menuFont.height * 2 + this.menuFont.spacing);
            if (this.canvas.menuIndex == i) {
                this.menuFont.setPalette(2);
                // The highlight strip appears only from 125 ms after matchStartTime. Its tiles are
                // placed every 17 pixels across the width, about half a text row below the row's
                // top, and animate from drawStartTime.
                if (System.currentTimeMillis() >= this.canvas.matchStartTime + 125L) {
                    for (int x = 0; x < 176; x += 17) {
                        this.tilesAnim.draw(graphics, 17, now - this.canvas.drawStartTime, x, startY + i * (this.menuFont.height * 2 + this.menuFont.spacing) + (this.menuFont.height + this.menuFont.spacing) / 2 - 2, false, 0);
                    }
                }
                this.menuFont.drawBlock(graphics, this.canvas.menuItems[i].toCharArray(), 0, y, 176, 208, 17);
                // Palette 0 is restored right after the selected row, so later rows draw in the
                // normal colours.
                this.menuFont.setPalette(0);
            } else {
                this.menuFont.drawBlock(graphics, this.canvas.menuItems[i].toCharArray(), 0, y, 176, 208, 17);
            }
        }
        this.drawMenuFooter(graphics);
    }

    /**
     * Animates the menu area with a split wipe whose bands meet between y0 (below the logo and
     * header strip) and y1 (above the bottom strip). With pause 125 and duration 250, ease
     * receives 250 − 62 = 188 as its duration; time runs from stateStartTime.
     */
    private void drawMenuFooter(Graphics graphics) {
        int y0 = this.titleY + this.logoImage.getHeight() + 1 + this.tilesAnim.frameHeight(20);
        int y1 = 208 - this.tilesAnim.frameHeight(20);
        // With gap 0, both bands head for the same centre line, which lies half a frame-34 height
        // below the midpoint of y0 and y1.
        this.drawSplitWipe(graphics, 0, y0, 176, 208 - y0, y0 + this.tilesAnim.frameHeight(34) / 2 + (y1 - y0) / 2, 0, y0 + this.tilesAnim.frameHeight(34), y1, 125L, System.currentTimeMillis() - this.canvas.stateStartTime, 250L);
    }
    /**
     * Uses the same item layout as drawMenuList but with no highlight strip and no wipe; the
     * selected row differs only in using palette 2.
     */
    public final void drawMenuPlain(Graphics graphics) {
        this.drawTitleHeader(graphics);
        this.menuFont.setPalette(0);
        int layoutHeight = 208 - 4 * this.tilesAnim.frameHeight(20);
        int startY = 98 + (layoutHeight - 98 - (this.canvas.menuItems.length - 1) * (this.menuFont.height * 2 + this.menuFont.spacing)) / 2;
        for (int i = 0; i < this.canvas.optionCount; ++i) {
            int y = startY + i * (this.menuFont.height * 2 + this.menuFont.spacing);
            if (this.canvas.menuIndex == i) {
                this.menuFont.setPalette(2);
                this.menuFont.drawBlock(graphics, this.canvas.menuItems[i].toCharArray(), 0, y, 176, 208, 17);
                this.menuFont.setPalette(0);
            } else {
                this.menuFont.drawBlock(graphics, this.canvas.menuItems[i].toCharArray(), 0, y, 176, 208, 17);
            }
        }
    }
    /**
     * Shared header for the menus. It draws a tiled frame-2 background, frame 61 at the top, the
     * logo centred horizontally at titleY (anchor 17 is HCENTER|TOP), frame-1 tiles from one pixel
     * below the logo downward, and the frame-20 strip on that line. The clip is reset before each
     * plain Graphics call.
     */
    private void drawTitleHeader(Graphics graphics) {
        setClipFullScreen(graphics);
        this.fillBackground(graphics, 0, 2);
        this.tilesAnim.draw(graphics, 61, 0, 1, 0);
        setClipFullScreen(graphics);
        graphics.drawImage(this.logoImage, 88, this.titleY, 17);
        this.fillBackground(graphics, this.titleY + this.logoImage.getHeight() + 1, 1);
        setClipFullScreen(graphics);
        this.tilesAnim.draw(graphics, 20, 0, this.titleY + this.logoImage.getHeight() + 1, 0);
        setClipFullScreen(graphics);
        graphics.setColor(7498072);
    }
    /**
     * Tiles the screen, then draws the text wrapped to 146 pixels (15-pixel margins on each side)
     * in a box centred on y 104. The box height is lines × h plus (lines + 1) × h, so 3 lines of a
     * 10-pixel font give 70 and the box starts at 104 − 35 = 69.
     */
    public final void drawMessage(Graphics graphics, char[] text) {
        this.fillBackground(graphics, 0, 1);
        this.menuFont.setPalette(0);
        int lines = this.menuFont.wrap(text, 146).length;
        int totalHeight = lines * this.menuFont.height + (lines + 1) * this.menuFont.height;
        this.menuFont.drawBlock(graphics, text, 15, 104 - totalHeight / 2, 146, totalHeight, 3);
    }
    /**
     * Character profile screen with a three-phase intro driven by paint count: slideX steps by
     * slideSpeed until it reaches 88, then slideFrames counts three paints of white fill, then
     * random rays. Nothing here resets slideX or slideFrames, so they must be zeroed before the
     * screen is shown for the intro to replay.
     */
    public final void drawCharacters(Graphics graphics) {
        this.fillBackground(graphics, 0, 2);
        setClipFullScreen(graphics);
        graphics.setColor(0);
        graphics.fillRect(0, 13, 176, 175 + fillExtra);
        // slide the portrait in, flash white for a few frames, then show rays
        if (this.slideX < 88) {
            // Starting from 0, the steps are 30, 60 and 90, so the slide takes three paints and
            // ends 2 pixels past 88.
            this.slideX += slideSpeed;
        } else if (this.slideFrames < 3) {
            graphics.setColor(16777215);
            ++this.slideFrames;
            graphics.fillRect(0, 13, 176, 175 + fillExtra);
        } else {
            this.drawRays(graphics, 0, 13, 176, 175 + fillExtra);
        }
        // The portrait is centred 44 pixels left of slideX at y 104, so it moves with the text
        // column.
        graphics.drawImage(this.characterImages[this.canvas.menuIndex], this.slideX - 44, 104, 3);
        this.tilesAnim.draw(graphics, 60, 0, 13, 0);
        // Text rows begin two line heights below y 41 and step by fontLineHeight.
        int lineYStart = 41 + this.fontLineHeight * 2;
        // Each row joins a label (texts[79], [80] or [81]) to a value chosen by menuIndex from
        // blocks starting at texts[49], [55] and [61], six entries apart.
        this.smallFont.drawText(graphics, new StringBuffer().append(this.canvas.texts[79]).append(this.canvas.texts[49 + this.canvas.menuIndex]).toString().toCharArray(), this.slideX, lineYStart, 20);
        lineYStart += this.fontLineHeight;
        this.smallFont.drawText(graphics, new StringBuffer().append(this.canvas.texts[80]).append(this.canvas.texts[55 + this.canvas.menuIndex]).toString().toCharArray(), this.slideX, lineYStart, 20);
        lineYStart += this.fontLineHeight;
        this.smallFont.drawText(graphics, new StringBuffer().append(this.canvas.texts[81]).append(this.canvas.texts[61 + this.canvas.menuIndex]).toString().toCharArray(), this.slideX, lineYStart, 20);
        lineYStart += this.fontLineHeight;
        this.smallFont.drawText(graphics, this.canvas.texts[83].toCharArray(), this.slideX, lineYStart, 20);
        lineYStart += this.fontLineHeight;
        // The body text scrolls in an 88 × 69 area below the rows. drawScrolled returns the new
        // scroll position, which is stored back in canvas.scroll for the next paint.
        this.canvas.scroll = this.smallFont.drawScrolled(graphics, this.canvas.texts[73 + this.canvas.menuIndex].toCharArray(), this.slideX, lineYStart, 88, 69, 20, this.canvas.scroll, 8, 16710359);
        setClipFullScreen(graphics);
        this.menuFont.setPalette(0);
        this.tilesAnim.draw(graphics, 61, 0, 188, 0);
    }
    /**
     * Selection screen titled texts[27 + currentPlayer]. It shows the highlighted portrait on the
     * left, the name and text rows on the right, and a strip of face slots at y 158 cut from one
     * face sheet, with the chosen slot framed in the current player's colour.
     */
    public final void drawCharacterSelect(Graphics graphics) {
        int selectedSlot = 0;
        this.fillBackground(graphics, 0, 2);
        setClipFullScreen(graphics);
        graphics.setColor(0);
        graphics.fillRect(0, 13, 176, 143);
        graphics.drawImage(this.characterImages[this.canvas.menuIndex], 44, 104, 3);
        this.fillBackground(graphics, 156, 2);
        this.tilesAnim.draw(graphics, 61, 0, 1, 0);
        this.tilesAnim.draw(graphics, 61, 0, 156, 0);
        this.tilesAnim.draw(graphics, 60, 0, 0, 0);
        this.menuFont.drawText(graphics, this.canvas.texts[27 + this.canvas.currentPlayer].toCharArray(), 88, 13 - this.menuFont.height, 17);
        this.menuFont.drawText(graphics, this.canvas.texts[20 + this.canvas.menuIndex].toCharArray(), 132, 41, 17);
        int lineYStart = 41 + this.fontLineHeight * 2;
        this.smallFont.drawText(graphics, this.canvas.texts[79].toCharArray(), this.slideX, lineYStart, 20);
        lineYStart += this.fontLineHeight;
        this.smallFont.drawText(graphics, this.canvas.texts[49 + this.canvas.menuIndex].toCharArray(), this.slideX, lineYStart, 20);
        lineYStart += this.fontLineHeight;
        this.smallFont.drawText(graphics, new StringBuffer().append(this.canvas.texts[80]).append(this.canvas.texts[55 + this.canvas.menuIndex]).toString().toCharArray(), this.slideX, lineYStart, 20);
        lineYStart += this.fontLineHeight;
        this.smallFont.drawText(graphics, this.canvas.texts[81].toCharArray(), this.slideX, lineYStart, 20);
        lineYStart += this.fontLineHeight;
        this.smallFont.drawText(graphics, this.canvas.texts[61 + this.canvas.menuIndex].toCharArray(), this.slideX, lineYStart, 20);
        lineYStart += this.fontLineHeight;
        this.smallFont.drawText(graphics, this.canvas.texts[83].toCharArray(), this.slideX, lineYStart, 20);
        lineYStart += this.fontLineHeight;
        this.canvas.scroll = this.smallFont.drawScrolled(graphics, this.canvas.texts[73 + this.canvas.menuIndex].toCharArray(), this.slideX, lineYStart, 88, 34, 20, this.canvas.scroll, 6, 16710359);
        setClipFullScreen(graphics);
        this.menuFont.setPalette(0);
        // Each slot is a 28 × 28 clip at x 1 + i × (28 + gapX). The sheet is drawn shifted so that
        // the wanted 28-pixel cell falls inside the clip.
        for (int i = 0; i < GameCanvas.characterCount; ++i) {
            graphics.setClip(1 + i * (28 + gapX), 158, 28, 28);
            if (i < this.canvas.unlocked) {
                if (i < 3) {
                    // Unlocked slots 0 to 2 show sheet column i of the top row; slots from 3 on
                    // use column i % 3 of the row 28 pixels lower (158 − 130). Slot 4 sits at x
                    // 113 and the sheet is drawn at x 85, y 130, showing the cell at (28, 28).
                    graphics.drawImage(this.selectFaces, 1 + i * (28 + gapX) - i * 28, 158, 20);
                } else {
                    graphics.drawImage(this.selectFaces, 1 + i * (28 + gapX) - i % 3 * 28, 130, 20);
                }
            } else {
                // Every locked slot shows the same cell: column 1, 112 pixels down the sheet (158
                // − 46).
                graphics.drawImage(this.selectFaces, 1 + i * (28 + gapX) - 28, 46, 20);
            }
            // If menuIndex is outside the slot range, the frame stays on slot 0.
            if (i == this.canvas.menuIndex) {
                selectedSlot = i;
            }
        }
        setClipFullScreen(graphics);
        if (this.canvas.currentPlayer == 0) {
            graphics.setColor(13368576);
        } else {
            graphics.setColor(16711778);
        }
        // Draws two nested outlines, 30 and 32 pixels square, one and two pixels outside the
        // chosen slot.
        graphics.drawRect(1 + selectedSlot * (28 + gapX) - 1, 157, 29, 29);
        graphics.drawRect(1 + selectedSlot * (28 + gapX) - 2, 156, 31, 31);
        this.tilesAnim.draw(graphics, 61, 0, 188, 0);
    }
    /**
     * Versus screen: black fill and a noise strip from y 52 to 155. While versusTime is between 1
     * and 63 the whole screen flashes white; otherwise two coloured bolts cross the screen and
     * both faces and character names are shown. Then come "VS", a wipe that does not move and,
     * when showTurn is set, the rival number.
     */
    public final void drawVersusScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        this.drawNoise(graphics, 0, 52, 176, 104, 0, false, 0L, 0L);
        if (this.canvas.versusTime > 0 && this.canvas.versusTime < 64) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 176, 208);
        } else {
            graphics.setColor(16777215);
            // The two bolts run from the top-right corner to the bottom-left, 4 pixels apart, each
            // drawn in two passes. They use the same two colours the top bar uses for players 0
            // and 1.
            this.drawLightning(graphics, 174, 0, -2, 208, 6, 8, 2, 13106944);
            this.drawLightning(graphics, 178, 0, 2, 208, 6, 8, 2, 16711776);
            this.menuFont.setPalette(2);
            setClipFullScreen(graphics);
            // Anchor 10 is VCENTER|RIGHT and 6 is VCENTER|LEFT, so the right face hangs against x
            // 174 and the left face against x 2, at 104 plus their offsets. Names come from
            // texts[20 + selected character].
            graphics.drawImage(this.rightFaceImage, 174, 104 + rightFaceOffset, 10);
            this.menuFont.drawText(graphics, this.canvas.texts[20 + this.canvas.selectedCharacters[1]].toCharArray(), 174, 104, 10);
            setClipFullScreen(graphics);
            graphics.drawImage(this.leftFaceImage, 2, 104 + leftFaceOffset, 6);
            this.menuFont.drawText(graphics, this.canvas.texts[20 + this.canvas.selectedCharacters[0]].toCharArray(), 2, 104, 6);
            this.menuFont.setPalette(0);
        }
        this.menuFont.drawText(graphics, "VS".toCharArray(), 88, 104, 3);
        // Centre 104 with gap 124 puts the wipe borders at 42 and 166 (gap>>1 = 62).
        this.drawWipe(graphics, 0, 0, 176, 208, 104, 124, 1L, 1L);
        if (this.canvas.showTurn) {
            // The number shown is rivalsBeaten + 1, so the first rival reads 1.
            this.menuFont.drawText(graphics, new StringBuffer().append(this.canvas.texts[43]).append(" ").append(this.canvas.rivalsBeaten + 1).toString().toCharArray(), 88, 1, 17);
        }
    }
    /**
     * Result screen: the winner's face, a title and a three-row table of hits, score and wins for
     * both sides. In two-player mode the title is texts[38] or texts[39] by winner. Otherwise it
     * is texts[38] for a win or texts[41] for a loss, and the second column header uses texts[91]
     * instead of texts[90].
     */
    public final void drawResultScreen(Graphics graphics, boolean twoPlayer, boolean leftWins) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        if (twoPlayer) {
            if (leftWins) {
                graphics.drawImage(this.leftFaceImage, 88, 52, 17);
                this.menuFont.drawBoxed(graphics, this.canvas.texts[38].toCharArray(), 0, 34, 176, 26, 17, 0, 2);
                // Table rows sit at 83 + menuGap + k × (height + spacing): the column headers at k
                // = 0 and the data at k = 1 to 3. With menuGap 15, height 8 and spacing 1, the
                // rows are 98, 107, 116 and 125. Labels are left-aligned at x 2, and values are
                // centred at 88 for player 0 and 140 for player 1.
                this.smallFont.drawText(graphics, this.canvas.texts[86].toCharArray(), 2, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing), 20);
                this.smallFont.drawText(graphics, this.canvas.texts[87].toCharArray(), 2, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing) * 2, 20);
                this.smallFont.drawText(graphics, this.canvas.texts[88].toCharArray(), 2, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing) * 3, 20);
                this.smallFont.drawText(graphics, String.valueOf(this.canvas.hits[0]).toCharArray(), 88, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing), 17);
                this.smallFont.drawText(graphics, String.valueOf(this.canvas.scores[0]).toCharArray(), 88, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing) * 2, 17);
                this.smallFont.drawText(graphics, String.valueOf(this.canvas.wins[0]).toCharArray(), 88, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing) * 3, 17);
                this.smallFont.drawText(graphics, String.valueOf(this.canvas.hits[1]).toCharArray(), 140, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing), 17);
                this.smallFont.drawText(graphics, String.valueOf(this.canvas.scores[1]).toCharArray(), 140, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing) * 2, 17);
                this.smallFont.drawText(graphics, String.valueOf(this.canvas.wins[1]).toCharArray(), 140, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing) * 3, 17);
                this.smallFont.drawText(graphics, this.canvas.texts[89].toCharArray(), 88, 83 + menuGap, 17);
                this.smallFont.drawText(graphics, this.canvas.texts[90].toCharArray(), 140, 83 + menuGap, 17);
            } else {
                graphics.drawImage(this.rightFaceImage, 88, 52, 17);
                this.menuFont.drawBoxed(graphics, this.canvas.texts[39].toCharArray(), 0, 34, 176, 26, 17, 0, 2);
                this.smallFont.drawText(graphics, this.canvas.texts[86].toCharArray(), 2, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing), 20);
                this.smallFont.drawText(graphics, this.canvas.texts[87].toCharArray(), 2, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing) * 2, 20);
                this.smallFont.drawText(graphics, this.canvas.texts[88].toCharArray(), 2, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing) * 3, 20);
                this.smallFont.drawText(graphics, String.valueOf(this.canvas.hits[0]).toCharArray(), 88, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing), 17);
                this.smallFont.drawText(graphics, String.valueOf(this.canvas.scores[0]).toCharArray(), 88, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing) * 2, 17);
                this.smallFont.drawText(graphics, String.valueOf(this.canvas.wins[0]).toCharArray(), 88, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing) * 3, 17);
                this.smallFont.drawText(graphics, String.valueOf(this.canvas.hits[1]).toCharArray(), 140, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing), 17);
                this.smallFont.drawText(graphics, String.valueOf(this.canvas.scores[1]).toCharArray(), 140, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing) * 2, 17);
                this.smallFont.drawText(graphics, String.valueOf(this.canvas.wins[1]).toCharArray(), 140, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing) * 3, 17);
                this.smallFont.drawText(graphics, this.canvas.texts[89].toCharArray(), 88, 83 + menuGap, 17);
                this.smallFont.drawText(graphics, this.canvas.texts[90].toCharArray(), 140, 83 + menuGap, 17);
            }
        } else if (leftWins) {
            graphics.drawImage(this.leftFaceImage, 88, 52, 17);
            this.menuFont.drawBoxed(graphics, this.canvas.texts[38].toCharArray(), 0, 34, 176, 26, 17, 0, 2);
            this.smallFont.drawText(graphics, this.canvas.texts[86].toCharArray(), 2, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing), 20);
            this.smallFont.drawText(graphics, this.canvas.texts[87].toCharArray(), 2, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing) * 2, 20);
            this.smallFont.drawText(graphics, this.canvas.texts[88].toCharArray(), 2, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing) * 3, 20);
            this.smallFont.drawText(graphics, String.valueOf(this.canvas.hits[0]).toCharArray(), 88, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing), 17);
            this.smallFont.drawText(graphics, String.valueOf(this.canvas.scores[0]).toCharArray(), 88, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing) * 2, 17);
            this.smallFont.drawText(graphics, String.valueOf(this.canvas.wins[0]).toCharArray(), 88, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing) * 3, 17);
            this.smallFont.drawText(graphics, String.valueOf(this.canvas.hits[1]).toCharArray(), 140, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing), 17);
            this.smallFont.drawText(graphics, String.valueOf(this.canvas.scores[1]).toCharArray(), 140, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing) * 2, 17);
            this.smallFont.drawText(graphics, String.valueOf(this.canvas.wins[1]).toCharArray(), 140, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing) * 3, 17);
            this.smallFont.drawText(graphics, this.canvas.texts[89].toCharArray(), 88, 83 + menuGap, 17);
            this.smallFont.drawText(graphics, this.canvas.texts[91].toCharArray(), 140, 83 + menuGap, 17);
        } else {
            // A single-player loss still shows the left face, under title texts[41].
            graphics.drawImage(this.leftFaceImage, 88, 52, 17);
            this.menuFont.drawBoxed(graphics, this.canvas.texts[41].toCharArray(), 0, 34, 176, 26, 17, 0, 2);
            this.smallFont.drawText(graphics, this.canvas.texts[86].toCharArray(), 2, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing), 20);
            this.smallFont.drawText(graphics, this.canvas.texts[87].toCharArray(), 2, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing) * 2, 20);
            this.smallFont.drawText(graphics, this.canvas.texts[88].toCharArray(), 2, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing) * 3, 20);
            this.smallFont.drawText(graphics, String.valueOf(this.canvas.hits[0]).toCharArray(), 88, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing), 17);
            this.smallFont.drawText(graphics, String.valueOf(this.canvas.scores[0]).toCharArray(), 88, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing) * 2, 17);
            this.smallFont.drawText(graphics, String.valueOf(this.canvas.wins[0]).toCharArray(), 88, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing) * 3, 17);
            this.smallFont.drawText(graphics, String.valueOf(this.canvas.hits[1]).toCharArray(), 140, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing), 17);
            this.smallFont.drawText(graphics, String.valueOf(this.canvas.scores[1]).toCharArray(), 140, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing) * 2, 17);
            this.smallFont.drawText(graphics, String.valueOf(this.canvas.wins[1]).toCharArray(), 140, 83 + menuGap + (this.smallFont.height + this.smallFont.spacing) * 3, 17);
            this.smallFont.drawText(graphics, this.canvas.texts[89].toCharArray(), 88, 83 + menuGap, 17);
            this.smallFont.drawText(graphics, this.canvas.texts[91].toCharArray(), 140, 83 + menuGap, 17);
        }
        // Gap 156 puts the wipe borders at 26 and 182 around the centre 104.
        this.drawWipe(graphics, 0, 0, 176, 208, 104, 156, 1L, 1L);
    }

    /**
     * Ending screen with a boxed title and a timed message. From 200 to 4800 ms after the state
     * began, texts[93] is shown boxed. From 6000 to 10800 ms, texts[94] is shown if fewer than 3
     * rivals were beaten, texts[95] otherwise. Between and after those windows, and whenever
     * showResultText is false, no message is drawn.
     */
    public final void drawArcadeEnd(Graphics graphics) {
        graphics.setColor(3881284);
        graphics.fillRect(0, 0, 176, 208);
        this.drawWipe(graphics, 0, 0, 176, 208, 104, 156, 1L, 1L);
        this.menuFont.drawBoxed(graphics, this.canvas.texts[96].toCharArray(), 0, 41, 176, 41, 17, 0, 3);
        long elapsed = System.currentTimeMillis() - this.canvas.stateStartTime;
        if (this.canvas.showResultText && elapsed >= 200L && elapsed <= 4800L) {
            String message = this.canvas.texts[93];
            this.menuFont.setPalette(2);
            this.menuFont.drawBoxed(graphics, message.toCharArray(), 0, 156, 176, 156, 17, 0, 2);
            this.menuFont.setPalette(0);
        } else if (this.canvas.showResultText && elapsed >= 6000L && elapsed <= 10800L) {
            String message;
            if (this.canvas.rivalsBeaten < 3) {
                message = this.canvas.texts[94];
            } else {
                message = this.canvas.texts[95];
            }
            this.menuFont.setPalette(2);
            this.menuFont.drawText(graphics, message.toCharArray(), 88, 156, 17);
            this.menuFont.setPalette(0);
        }
    }
    /**
     * Ladder screen listing rivals around listIndex. While canvas.scrolling is set, listOffset and
     * listIndex advance once per paint, moving the entries down until listIndex reaches
     * rivalsBeaten, so the scroll speed follows the paint rate.
     */
    public final void drawCharacterIntro(Graphics graphics) {
        setClipFullScreen(graphics);
        graphics.setColor(3881284);
        graphics.fillRect(0, 13, 176, 195);
        // Two columns of frame-1 cells at x 70 and 88 form the backing strip for the faces, which
        // are clipped at x 73.
        for (int y = 13; y < 208; y += 18) {
            this.tilesAnim.drawCell(graphics, 1, 70, y, 0);
            this.tilesAnim.drawCell(graphics, 1, 88, y, 0);
        }
        if (this.canvas.scrolling) {
            if (listFrame < 44) {
                ++listFrame;
            } else {
                listFrame = 0;
            }
        }

        // Four slots show entries listIndex + 2, listIndex + 1, listIndex and listIndex − 1 from
        // top to bottom, skipping indices past the character count or below 0. Slot y is slot ×
        // 208 / 10 + 9, so slots −2, 1, 4 and 7 start at −32, 29, 92 and 154, about 62 pixels
        // apart.
        if (this.listIndex < GameCanvas.characterCount - 2) {
            this.drawLadderEntry(graphics, -2, this.listIndex + 2);
        }

        if (this.listIndex < GameCanvas.characterCount - 1) {
            this.drawLadderEntry(graphics, 1, this.listIndex + 1);
        }

        this.drawLadderEntry(graphics, 4, this.listIndex);
        if (this.listIndex > 0) {
            this.drawLadderEntry(graphics, 7, this.listIndex - 1);
        }

        // scroll the list one entry at a time until the current entry is reached
        if (this.canvas.scrolling) {
            // Offsets 0 to 61 take 62 paints and move the entries one slot down; then the index
            // steps and the offset resets.
            if (this.listOffset < 61) {
                ++this.listOffset;
            } else {
                // The stop test runs before the increment, so the list comes to rest one entry
                // later. With rivalsBeaten 2 and a start at index 0, the index goes 0 → 1 → 2 and
                // stops there.
                if (this.listIndex >= this.canvas.rivalsBeaten - 1) {
                    this.canvas.scrolling = false;
                }

                ++this.listIndex;
                this.listOffset = 0;
            }
        }

        // The top strip, the bottom background and the frame-60 and frame-61 strips are drawn
        // after the entries, covering faces and text that scroll past either end.
        this.tileRect(graphics, 0, 0, 176, 13, 2);
        this.fillBackground(graphics, 188, 2);
        this.tilesAnim.draw(graphics, 61, 0, 188, 0);
        this.tilesAnim.draw(graphics, 60, 0, 13, 0);
        this.menuFont.drawText(graphics, this.canvas.texts[33].toCharArray(), 88, 13 - this.menuFont.height, 17);
        setClipFullScreen(graphics);
        this.menuFont.setPalette(0);
    }

    /**
     * Draws one ladder entry: the face clipped to 28 × 28 at x 73, then a texts[43] label with the
     * rival number in palette 2 and the name below it. Beaten rivals use the sheet row 56 pixels
     * lower, the current rival uses the top row, and later rivals show the locked face and "???".
     */
    private void drawLadderEntry(Graphics graphics, int slot, int index) {
        int yOffset = 0;
        graphics.setClip(73, slot * 208 / 10 + 9 + this.listOffset, 28, 28);
        int shown;
        // The rival number in the label always comes from the original index; only the face lookup
        // is redirected for later rivals.
        if (index < this.canvas.rivalsBeaten) {
            yOffset = 56;
            shown = index;
        } else if (index > this.canvas.rivalsBeaten) {
            shown = index;
            index = 1;
            yOffset = 112;
        } else {
            shown = index;
        }
        if (index < 3) {
            graphics.drawImage(this.selectFaces, 73 - index * 28, slot * 208 / 10 + 9 + this.listOffset - yOffset, 20);
        } else {
            // From index 3 on, the face comes from column index % 3, one row (28 pixels) further
            // down. A beaten rival 4 shows the cell at column 1, 84 pixels down.
            graphics.drawImage(this.selectFaces, 73 - index % 3 * 28, slot * 208 / 10 + 9 + this.listOffset - 28 - yOffset, 20);
        }
        setClipFullScreen(graphics);
        if (yOffset != 112) {
            this.menuFont.setPalette(2);
            this.menuFont.drawText(graphics, new StringBuffer().append(this.canvas.texts[43]).append(" ").append(shown + 1).toString().toCharArray(), 88, slot * 208 / 10 + 28 + this.lineSpacing + this.listOffset, 17);
            this.menuFont.setPalette(0);
            this.menuFont.drawText(graphics, this.canvas.texts[20 + index].toCharArray(), 88, slot * 208 / 10 + 28 + this.lineSpacing + this.menuFont.height + this.menuFont.spacing + this.listOffset, 17);
            return;
        }
        this.menuFont.setPalette(2);
        this.menuFont.drawText(graphics, new StringBuffer().append(this.canvas.texts[43]).append(" ").append(shown + 1).toString().toCharArray(), 88, slot * 208 / 10 + 28 + this.lineSpacing + this.listOffset, 17);
        this.menuFont.setPalette(0);
        this.menuFont.drawText(graphics, "???".toCharArray(), 88, slot * 208 / 10 + 28 + this.lineSpacing + this.menuFont.height + this.menuFont.spacing + this.listOffset, 17);
    }
    /**
     * Pickup labels sit along the bottom at y 205 (208 − bottomMargin). The left side shows the
     * left pickup if there is one; otherwise, on screen 4 in state 0, it shows texts[16] when the
     * current player's magic is at least 100. The right pickup is drawn independently.
     */
    public final void drawEffectLabels(Graphics graphics) {
        if (this.canvas.pickupLeft != -1) {
            this.drawEffectLabel(graphics, 3, 208 - this.bottomMargin, this.canvas.pickupLeft);
        } else if (this.canvas.screen == 4 && this.canvas.state == 0 && this.canvas.magicPercent(this.canvas.currentPlayer) >= 100) {
            this.menuFont.drawText(graphics, this.canvas.texts[16].toCharArray(), 3, 208 - this.bottomMargin, 36);
        }
        if (this.canvas.pickupRight != -1) {
            this.drawEffectLabel(graphics, 160, 208 - this.bottomMargin, this.canvas.pickupRight);
        }
    }

    /**
     * Effects 0 and 2 use the given x. Effects 1, 3, 4 and 5 ignore it and right-align at 176 −
     * width − 2. Any other value draws nothing.
     */
    private void drawEffectLabel(Graphics graphics, int x, int y, int effectIndex) {
        if (effectIndex == 0) {
            this.menuFont.drawText(graphics, this.canvas.texts[32].toCharArray(), x, y, 36);
        } else if (effectIndex == 1) {
            this.menuFont.drawText(graphics, this.canvas.texts[31].toCharArray(), 176 - this.menuFont.width(this.canvas.texts[31].toCharArray()) - 2, y, 36);
        } else if (effectIndex == 2) {
            this.menuFont.drawText(graphics, this.canvas.texts[30].toCharArray(), x, y, 36);
        } else if (effectIndex == 3) {
            this.menuFont.drawText(graphics, this.canvas.texts[29].toCharArray(), 176 - this.menuFont.width(this.canvas.texts[29].toCharArray()) - 2, y, 36);
        } else if (effectIndex == 4) {
            this.menuFont.drawText(graphics, this.canvas.texts[34].toCharArray(), 176 - this.menuFont.width(this.canvas.texts[34].toCharArray()) - 2, y, 36);
        } else if (effectIndex == 5) {
            this.menuFont.drawText(graphics, this.canvas.texts[92].toCharArray(), 176 - this.menuFont.width(this.canvas.texts[92].toCharArray()) - 2, y, 36);
        }
    }
    /**
     * Loading screen: black fill, texts[0] above the bar once both the menu font and texts exist,
     * and a bar whose inner fill is progress × 174 / progressTotal pixels wide, so 5 of 20 steps
     * give 43 pixels. Until the menu font is loaded, the bar height is 0.
     */
    public final void drawProgressBar(Graphics graphics) {
        int barHeight = 0;
        if (this.menuFont != null) {
            barHeight = this.menuFont.height;
        }
        int barY = 208 - barHeight - 1;
        setClipFullScreen(graphics);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        if (this.menuFont != null && this.canvas.texts != null) {
            this.menuFont.drawText(graphics, this.canvas.texts[0].toCharArray(), 88, barY - this.menuFont.height - 4, 17);
        }
        setClipFullScreen(graphics);
        graphics.setColor(0);
        graphics.drawRect(0, barY, 175, barHeight - 1);
        graphics.setColor(13426158);
        graphics.fillRect(1, barY + 1, this.progress * 174 / this.progressTotal, barHeight - 2);
    }
    public final void drawHelp(Graphics graphics) {
        this.fillBackground(graphics, 0, 2);
        setClipFullScreen(graphics);
        this.menuFont.drawText(graphics, this.canvas.texts[3].toCharArray(), 88, topMargin, 17);
        // The body starts two menu-font rows below the top margin, and its height leaves room for
        // three rows plus both margins. With a 12-pixel row pitch it starts at y 29, is 208 − 46 =
        // 162 pixels tall and 170 wide; the returned scroll position is stored in canvas.scroll.
        this.canvas.scroll = this.smallFont.drawScrolled(graphics, this.canvas.texts[10].toCharArray(), sideMargin, topMargin + (this.menuFont.height + this.menuFont.spacing) * 2, 176 - sideMargin * 2, 208 - (topMargin * 2 + (this.menuFont.height + this.menuFont.spacing) * 3), 17, this.canvas.scroll, 8, 0);
    }
    /**
     * Same layout as drawHelp, with title texts[2] and body texts[9], but without the clip reset
     * before the title.
     */
    public final void drawPauseMenu(Graphics graphics) {
        this.fillBackground(graphics, 0, 2);
        this.menuFont.drawText(graphics, this.canvas.texts[2].toCharArray(), 88, topMargin, 17);
        this.canvas.scroll = this.smallFont.drawScrolled(graphics, this.canvas.texts[9].toCharArray(), sideMargin, topMargin + (this.menuFont.height + this.menuFont.spacing) * 2, 176 - sideMargin * 2, 208 - (topMargin * 2 + (this.menuFont.height + this.menuFont.spacing) * 3), 17, this.canvas.scroll, 8, 0);
    }
    /**
     * Paints the same title texts[2] and body texts[9] as drawPauseMenu, in the same layout.
     */
    public final void drawExitMenu(Graphics graphics) {
        this.fillBackground(graphics, 0, 2);
        this.menuFont.drawText(graphics, this.canvas.texts[2].toCharArray(), 88, topMargin, 17);
        this.canvas.scroll = this.smallFont.drawScrolled(graphics, this.canvas.texts[9].toCharArray(), sideMargin, topMargin + (this.menuFont.height + this.menuFont.spacing) * 2, 176 - sideMargin * 2, 208 - (topMargin * 2 + (this.menuFont.height + this.menuFont.spacing) * 3), 17, this.canvas.scroll, 8, 0);
    }

    // fills the area with a base colour and random horizontal stripes near its top and bottom
    private void drawNoise(Graphics graphics, int x, int y, int w, int h, int style, boolean fadeIn, long elapsed, long duration) {
        // The base fill and each stripe get a random whiteness from 0 to 100. Their blend comes
        // from randomRange(90, 100), or with fadeIn from GameCanvas.ease(100, 0, duration,
        // elapsed); every caller in this class passes fadeIn false. Colours come from
        // GameCanvas.blendColor with 193 as the first argument.
        int baseWhiteness = this.canvas.randomRange(0, 100);
        int blend;
        if (fadeIn) {
            blend = GameCanvas.ease(100, 0, duration, elapsed);
        } else {
            blend = this.canvas.randomRange(90, 100);
        }
        setClipFullScreen(graphics);
        graphics.setColor(GameCanvas.blendColor(193, baseWhiteness, blend));
        graphics.fillRect(x, y, w, h);
        // Seven stripes, 1 to 10 pixels tall, start within the top 40 rows of the area.
        for (int i = 0; i < 7; ++i) {
            int whiteness = this.canvas.randomRange(0, 100);
            int stripeBlend;
            if (fadeIn) {
                stripeBlend = GameCanvas.ease(100, 0, duration, elapsed);
            } else {
                stripeBlend = this.canvas.randomRange(90, 100);
            }
            graphics.setColor(GameCanvas.blendColor(193, whiteness, stripeBlend));
            graphics.fillRect(x, y + this.canvas.randomRange(0, 40), w, this.canvas.randomRange(1, 10));
        }
        // Four thinner stripes, 1 to 5 pixels tall, start within the last 40 rows of the area.
        for (int i = 0; i < 4; ++i) {
            int whiteness = this.canvas.randomRange(0, 100);
            int stripeBlend;
            if (fadeIn) {
                stripeBlend = GameCanvas.ease(100, 0, duration, elapsed);
            } else {
                stripeBlend = this.canvas.randomRange(90, 100);
            }
            graphics.setColor(GameCanvas.blendColor(193, whiteness, stripeBlend));
            graphics.fillRect(x, y + this.canvas.randomRange(h - 40, h), w, this.canvas.randomRange(1, 5));
        }
    }

    /**
     * Draws five random rays clipped to the given rectangle. diameter is twice the larger
     * half-side, for example 208 for a 208 × 208 area. Each ray's outer point uses diameter, and
     * its inner point uses a random length from 15 to diameter/2.
     */
    private void drawRays(Graphics graphics, int clipX, int clipY, int clipW, int clipH) {
        int radius;
        if (clipW / 2 > clipH / 2) {
            radius = clipW / 2;
        } else {
            radius = clipH / 2;
        }
        graphics.setColor(GameCanvas.blendColor(44, 0, 100));
        int centerX = clipX + clipW / 2;
        int centerY = clipY + clipH / 2;
        int diameter = radius * 2;
        graphics.setClip(clipX, clipY, clipW, clipH);
        for (int i = 0; i < 5; ++i) {
            int endRadius = this.canvas.randomRange(15, diameter / 2);
            int blend = this.canvas.randomRange(0, 100);
            int prog1 = GameCanvas.ease(diameter, 0, blend, 100);
            // With both extra terms zero, sqrtDelta passes diameter² − prog1² to GameCanvas.isqrt,
            // and the result is paired with prog1 as the other coordinate; the inner point is
            // built the same way from endRadius.
            int root1 = this.sqrtDelta(prog1, diameter, 0, 0);
            int prog2 = GameCanvas.ease(endRadius, 0, blend, 100);
            int root2 = this.sqrtDelta(prog2, endRadius, 0, 0);
            // Offsetting from the centre with every sign pair draws each ray once in all four
            // quadrants.
            graphics.drawLine(centerX - prog1, centerY - root1, centerX - prog2, centerY - root2);
            graphics.drawLine(centerX - prog1, centerY + root1, centerX - prog2, centerY + root2);
            graphics.drawLine(centerX + prog1, centerY - root1, centerX + prog2, centerY - root2);
            graphics.drawLine(centerX + prog1, centerY + root1, centerX + prog2, centerY + root2);
        }
    }

    /**
     * Computes ref² + 2·incMid + 2·incEdge − incEdge² − incMid² − before² and passes it to
     * GameCanvas.isqrt. Every call here passes incMid and incEdge as 0, which reduces it to ref² −
     * before²: ref 10 and before 6 give 64.
     */
    private int sqrtDelta(int before, int ref, int incMid, int incEdge) {
        int diff = ref * ref + 2 * incMid + 2 * incEdge - incEdge * incEdge - incMid * incMid - before * before;
        return GameCanvas.isqrt(diff);
    }
    /**
     * Draws a jagged bolt from (x1, y1) to (x2, y2) in thickness passes. Each pass places
     * jaggedness points along the line in 1/1024 steps, jitters each by up to spread pixels in x
     * and y, and ends exactly at the target.
     */
    private void drawLightning(Graphics graphics, int x1, int y1, int x2, int y2, int jaggedness, int spread, int thickness, int color) {
        setClipFullScreen(graphics);
        int dx = x2 - x1;
        int dy = y2 - y1;
        for (int i = 0; i < thickness; ++i) {
            int curX = x1;
            int curY = y1;
            for (int step = 1; step < jaggedness + 1; ++step) {
                // 1024/(jaggedness+1) is truncated first. With jaggedness 6, each step is 146, so
                // step 6 lies at 876/1024 of the line rather than 6/7.
                int progress = 1024 / (jaggedness + 1) * step;
                // >> 10 divides by 1024, rounding toward minus infinity. For the versus bolt with
                // dx −176, step 1 gives 146 × −176 = −25696, and −25696 >> 10 is −26.
                int newX = x1 + (progress * dx >> 10) + this.canvas.randomRange(-spread, spread);
                int newY = y1 + (progress * dy >> 10) + this.canvas.randomRange(-spread, spread);
                graphics.setColor(16777215);
                // Each segment is four lines wide: white at x and x + 1, the bolt colour at x − 1
                // and x + 2.
                graphics.drawLine(curX, curY, newX, newY);
                graphics.drawLine(curX + 1, curY, newX + 1, newY);
                graphics.setColor(color);
                graphics.drawLine(curX - 1, curY, newX - 1, newY);
                graphics.drawLine(curX + 2, curY, newX + 2, newY);
                curX = newX;
                curY = newY;
            }
            // The last segment joins the final jittered point to the exact end point, so the bolt
            // always lands on the target.
            graphics.setColor(16777215);
            graphics.drawLine(curX, curY, x2, y2);
            graphics.drawLine(curX + 1, curY, x2 + 1, y2);
            graphics.setColor(color);
            graphics.drawLine(curX - 1, curY, x2 - 1, y2);
            graphics.drawLine(curX + 2, curY, x2 + 2, y2);
        }
    }

    /**
     * Split wipe over the whole rectangle with no pause, whose bands run from the rectangle's top
     * and bottom toward centerY.
     */
    private void drawWipe(Graphics graphics, int x, int y, int w, int h, int centerY, int gap, long elapsed, long duration) {
        this.drawSplitWipe(graphics, x, y, w, h, centerY, gap, y, y + h, 0L, elapsed, duration);
    }

    /**
     * Draws a tiled upper band from y down to topEdge and a lower band starting at bottomEdge.
     * GameCanvas.ease places each edge from topEnd or bottomEnd and the gap border centerY ∓
     * gap/2, timed by elapsed against duration − pause/2.
     */
    private void drawSplitWipe(Graphics graphics, int x, int y, int w, int h, int centerY, int gap, int topEnd, int bottomEnd, long pause, long elapsed, long duration) {
        // Past duration − pause/2, elapsed is mirrored around duration (2·duration − elapsed).
        // With duration 250 and pause 125, an elapsed of 400 becomes 100, so the time argument
        // runs back down.
        if (elapsed > duration - pause / 2L) {
            elapsed = duration - (elapsed - duration);
        }
        int topEdge = GameCanvas.ease(topEnd, centerY - (gap >> 1), elapsed, duration - pause / 2L);
        this.drawTiledBand(graphics, x, y, w, topEdge - y, true);
        int bottomEdge = GameCanvas.ease(bottomEnd, centerY + (gap >> 1), elapsed, duration - pause / 2L);
        // The lower band's height is y + h − centerY, and bottomEdge sets its position.
        this.drawTiledBand(graphics, x, bottomEdge, w, y + h - centerY, false);
    }

    /**
     * Fills the band with tile frame 2 in an 18-pixel grid, then adds an edge row: frame 5 along
     * the bottom of an upper band, or frames 62 and then 0 along the top of a lower band. A zero
     * or negative height draws no fill cells.
     */
    private void drawTiledBand(Graphics graphics, int startX, int startY, int width, int height, boolean upper) {
        for (int y = startY; y < startY + height; y += 18) {
            for (int x = startX; x < startX + width; x += 18) {
                // The clip is set before every tile, so nothing spills outside the band where the
                // last row or column overshoots it.
                graphics.setClip(startX, startY, width, height);
                this.tilesAnim.drawTile(graphics, 2, x, y, 0);
            }
        }
        // the upper band gets an edge along its bottom, the lower band along its top
        if (upper) {
            // Edge tiles are placed every stepX(5) pixels and raised by stepY(5) from the band's
            // bottom. These step values come from tilesAnim and must be positive for the loops to
            // end.
            int stepX = this.tilesAnim.stepX(5);
            int stepY = this.tilesAnim.stepY(5);
            for (int x = startX; x < startX + width; x += stepX) {
                graphics.setClip(startX, startY, width, height);
                this.tilesAnim.drawTile(graphics, 5, x, startY + height - stepY, 0);
            }
            return;
        }
        int stepX = this.tilesAnim.stepX(62);
        for (int x = startX; x < startX + width; x += stepX) {
            graphics.setClip(startX, startY, width, height);
            this.tilesAnim.drawTile(graphics, 62, x, startY, 0);
        }
        // Frame 0 is laid after frame 62 along the same top line, so it paints over it.
        int edgeStepX = this.tilesAnim.stepX(0);
        for (int x = startX; x < startX + width; x += edgeStepX) {
            graphics.setClip(startX, startY, width, height);
            this.tilesAnim.drawTile(graphics, 0, x, startY, 0);
        }
    }
}
