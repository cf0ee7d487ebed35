/*
 * Checks the main menu and the help screen with the MIDlet's own loop running, so each press is
 * followed by a real wait. The menu cursor wraps at both ends, and the highlight band is drawn
 * behind the selected item. Help scrolls its text as it is painted, and 0 returns to the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.canvas;
import static unnamed.Phone.count;
import static unnamed.Phone.press;
import static unnamed.Phone.screen;

import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.Test;

public class FrontScreensTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start(true);
    }

    @Test
    public void menuMovesUpAndDownAndWraps() throws Exception {
        Phone.toMainMenu();
        // UP from item 0 wraps to item 4, and two DOWNs then wrap through 0 to item 1.
        press(Phone.key(Canvas.UP));
        assertEquals(4, canvas.menuIndex);
        press(Phone.key(Canvas.DOWN));
        press(Phone.key(Canvas.DOWN));
        assertEquals(1, canvas.menuIndex);
        Thread.sleep(200L);
        // the highlight stands behind the second item, not the first
        int[] menu = screen();
        // The 24-pixel bands start at y 93 for item 0 and at y 117 for item 1.
        assertTrue(count(menu, 0, 117, 176, 24, 0xA04000) > 100);
        assertEquals(0, count(menu, 0, 93, 176, 24, 0xA04000));
    }

    @Test
    public void helpScrollsItsTextAndAKeyGoesBack() throws Exception {
        Phone.toMainMenu();
        // Three DOWNs select item 3, the help screen (screen 6).
        press(Phone.key(Canvas.DOWN));
        press(Phone.key(Canvas.DOWN));
        press(Phone.key(Canvas.DOWN));
        press(Canvas.KEY_NUM5);
        assertEquals(6, canvas.screen);
        assertTrue(count(screen(), 0, 30, 176, 140, 0xFFFFFF) > 500);
        for (int i = 0; i < 40; ++i) {
            screen();
        }
        // Forty more paints carry the scroll past 40.
        assertTrue(canvas.scroll > 40);
        press(Canvas.KEY_NUM0);
        assertEquals(5, canvas.screen);
    }
}
