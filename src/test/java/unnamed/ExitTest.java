/*
 * Checks the exit path with the MIDlet's own loop running. From the main menu (screen 5), UP then
 * fire opens screen 7, and 0 goes back to the menu. Reopening screen 7 and confirming with 5 stops
 * the loop and ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static unnamed.Phone.canvas;
import static unnamed.Phone.press;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitAsksThenZeroReturnsAndFiveEndsTheMidlet() throws Exception {
        Phone.start(true);
        Object midlet = MIDletBridge.getCurrentMIDlet();
        Phone.toMainMenu();
        press(Phone.key(Canvas.UP));
        press(Canvas.KEY_NUM5);
        assertEquals(7, canvas.screen);
        // No pixel of colour 0 appears in the top 176x4 strip of the exit screen.
        assertEquals(0, Phone.count(Phone.screen(), 0, 0, 176, 4, 0));
        press(Canvas.KEY_NUM0);
        assertEquals(5, canvas.screen);
        press(Canvas.KEY_NUM2);
        press(Canvas.KEY_NUM5);
        assertEquals(7, canvas.screen);
        press(Canvas.KEY_NUM5);
        assertFalse(canvas.running);
        // Once the MIDlet has ended, the emulator no longer reports it as the current one.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
