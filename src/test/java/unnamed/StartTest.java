/*
 * Drives one start-up run of the game through the Phone harness: after loading, it reads the
 * progress bar's pixels, chooses the second sound option, waits for the splash to move on, and
 * presses 1 on the title to reach screen 5. The steps must run in this order, because each key
 * press acts on whatever screen the step before left showing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.canvas;
import static unnamed.Phone.count;
import static unnamed.Phone.press;
import static unnamed.Phone.screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class StartTest {
    @Test
    public void loadingFillsTheBarThenPromptSplashAndTitleLeadToTheMenu() throws Exception {
        Phone.start(true);
        assertEquals(2, canvas.screen);
        assertNotNull(canvas.renderer.winAnim);
        assertNotNull(canvas.renderer.logoImage);
        // The bar is drawn into an off-screen image the size of the 176 by 208 display, so pixel
        // (173, 200) sits at index 200 * 176 + 173.
        int[] bar = new int[176 * 208];
        Image image = Image.createImage(176, 208);
        canvas.renderer.drawProgressBar(image.getGraphics());
        image.getRGB(bar, 0, 176, 0, 0, 176, 208);
        // every asset loaded: the bar reaches the right end
        assertEquals(0xCCDDEE, bar[200 * 176 + 173] & 0xFFFFFF);
        // 45 is never kept as loaded and has nothing to load
        canvas.renderer.loadAsset(45);
        // the sound prompt
        assertTrue(count(screen(), 0, 150, 176, 20, 0xFFFFFF) > 50);
        // Moving down puts menuIndex on 1; pressing 5 then confirms that choice, which leaves
        // sound off.
        press(Phone.key(Canvas.DOWN));
        assertEquals(1, canvas.menuIndex);
        press(Canvas.KEY_NUM5);
        assertFalse(canvas.renderer.midiPlayer.soundOn);
        assertEquals(0, canvas.screen);
        assertEquals(0x700A31, screen()[0]);
        // the splash moves on by itself after 2 s
        Phone.waitForScreen(3);
        assertEquals(3, canvas.screen);
        int[] title = screen();
        assertEquals(0x305080, title[0]);
        assertTrue(count(title, 0, 98, 176, 12, 0xFFFFFF) > 20);
        press(Canvas.KEY_NUM1);
        assertEquals(5, canvas.screen);
    }

}
