package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Test helper: starts the real MIDlet on MicroEmulator's headless phone in this JVM and plays it by keys.
final class Phone {
    static GameCanvas canvas;
    private static long clock;

    // the MIDlet up to its sound prompt; with ownLoop false its loop is stopped and the tests step time themselves
    static GameCanvas start(boolean ownLoop) throws Exception {
        // MicroEmulator runs headless on the system class loader, so tests share the MIDlet's
        // GameCanvas class and its fields.
        Headless.main(new String[]{"--appclassloader", "system", "unnamed.GameMIDlet"});
        // Polls up to 10 s for the MIDlet to make its canvas current.
        for (long end = System.currentTimeMillis() + 10000L; canvas == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20L);
            canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        }
        waitForScreen(2);
        if (!ownLoop) {
            // Clearing running ends the MIDlet's own thread. The 200 ms sleep lets it stop before
            // tests call update themselves.
            canvas.running = false;
            Thread.sleep(200L);
        }
        return canvas;
    }

    static void waitForScreen(int screen) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000L; canvas.screen != screen && System.currentTimeMillis() < end; ) {
            Thread.sleep(20L);
        }
    }

    static int key(int gameAction) {
        return canvas.getKeyCode(gameAction);
    }

    // one key, then one step of the loop (stopped loop) or a wait for it (own loop)
    static void press(int keyCode) throws InterruptedException {
        canvas.keyPressed(keyCode);
        // With the loop running, the key is left for it to take, so the press only waits.
        if (canvas.running) {
            Thread.sleep(200L);
        } else {
            step(60L);
        }
    }

    static void step(long ms) {
        // The clock never runs backwards and always lands ms past the wall clock, so update times
        // keep rising.
        clock = Math.max(clock, System.currentTimeMillis()) + ms;
        canvas.update(clock);
    }

    static long now() {
        return Math.max(clock, System.currentTimeMillis());
    }

    // the screen as the phone paints it, as 0xRRGGBB pixels
    static int[] screen() {
        Image image = Image.createImage(176, 208);
        canvas.paint(image.getGraphics());
        int[] rgb = new int[176 * 208];
        image.getRGB(rgb, 0, 176, 0, 0, 176, 208);
        for (int i = 0; i < rgb.length; ++i) {
            // Alpha is cleared so pixels compare with plain 0xRRGGBB constants.
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    // pixels of that colour in the rectangle
    static int count(int[] screen, int x, int y, int w, int h, int colour) {
        int n = 0;
        for (int j = y; j < y + h; ++j) {
            for (int i = x; i < x + w; ++i) {
                // Row stride is the 176 px screen width, so the rectangle must lie inside the
                // screen.
                if (screen[j * 176 + i] == colour) {
                    ++n;
                }
            }
        }
        return n;
    }

    // from any screen back to the main menu by keys
    static void toMainMenu() throws InterruptedException {
        // At most ten tries, so a screen that takes no key cannot hang the test.
        for (int i = 0; i < 10 && canvas.screen != 5; ++i) {
            if (canvas.screen == 12) {
                // Screen 12 ends by time, not by key: 2600 ms of stepping reaches the match.
                step(2600L);
            }
            // # leaves the match (4), 0 backs out of screens 7 and 9, and fire does the rest.
            press(canvas.screen == 4 ? Canvas.KEY_POUND : canvas.screen == 7 || canvas.screen == 9 ? Canvas.KEY_NUM0 : Canvas.KEY_NUM5);
        }
    }

    // main menu item 0 (ARCADE) or 1 (VERSUS), fighters picked by fire, on to the match's first turn
    static void startMatch(int item) throws InterruptedException {
        toMainMenu();
        if (item == 1) {
            press(key(Canvas.DOWN));
        }
        press(Canvas.KEY_NUM5);
        press(Canvas.KEY_NUM5);
        press(Canvas.KEY_NUM5);
        // These steps carry screen 12 into the match and through its opening states to the first
        // turn.
        step(2600L);
        step(1100L);
        step(1500L);
        // Bonuses are cleared, so boxes score plainly unless a test sets one.
        java.util.Arrays.fill(canvas.renderer.stage.bonus, (byte) -1);
    }

    // box (c, r) closed by player: three sides by anyone, the fourth by player
    static void box(int player, int c, int r) {
        canvas.drawLine(c, r, 2, now());
        canvas.drawLine(c, r, 3, now());
        canvas.drawLine(c + 1, r, 3, now());
        canvas.currentPlayer = player;
        canvas.drawLine(c, r + 1, 2, now());
        screen();
    }

    // two rounds won by player, each by a box that knocks the rival out, on to the result screen
    static void winMatch(int player) {
        for (int round = 0; round < 2; ++round) {
            canvas.energy[1 - player] = 10;
            box(player, 0, 0);
            // Steps until the next round is under way or the match has left screen 4, at most 10
            // s.
            for (int i = 0; i < 100 && canvas.screen == 4 && (canvas.state != 0 || canvas.isRoundWon()); ++i) {
                step(100L);
            }
        }
    }
}
