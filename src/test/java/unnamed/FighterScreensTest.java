/*
 * Walks the fighter-choosing screens by keys with the MIDlet's own loop stopped, so each press is
 * followed by one stepped update. It covers the arcade pick through the ladder (screen 11) and the
 * versus intro (screen 12) into the match, the two-player versus pick, the message shown for a
 * locked fighter, and the character browser's six entries with their slide-in. Each test first
 * returns to the main menu, so no test depends on where the previous one left the shared phone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.canvas;
import static unnamed.Phone.count;
import static unnamed.Phone.key;
import static unnamed.Phone.press;
import static unnamed.Phone.screen;

import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class FighterScreensTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        // false stops the MIDlet's loop, so time moves only through Phone.step.
        Phone.start(false);
    }

    @Before
    public void toMainMenu() throws Exception {
        Phone.toMainMenu();
    }

    @Test
    public void arcadePickLeadsThroughTheLadderAndVersusToTheMatch() throws Exception {
        press(Canvas.KEY_NUM5);
        assertEquals(9, canvas.screen);
        press(key(Canvas.RIGHT));
        press(Canvas.KEY_NUM5);
        assertEquals(11, canvas.screen);
        // RIGHT then fire chose fighter 1 for player 0, and the ladder has stopped scrolling by
        // the time it is shown.
        assertEquals(1, canvas.selectedCharacters[0]);
        assertFalse(canvas.scrolling);
        // the first rival's face (T-BOY) on the ladder
        assertTrue(count(screen(), 73, 90, 28, 28, 0x4080FF) > 500);
        press(Canvas.KEY_NUM5);
        assertEquals(12, canvas.screen);
        assertEquals("SARA", canvas.playerNames[0]);
        assertEquals("T-BOY", canvas.playerNames[1]);
        assertTrue(canvas.showTurn);
        // 300 ms into screen 12, the left half is drawn in player 0's colour 0xFF80C0 and the
        // right half in the rival's 0x4080FF.
        Phone.step(300L);
        int[] versus = screen();
        assertTrue(count(versus, 0, 0, 88, 208, 0xFF80C0) > 1000);
        assertTrue(count(versus, 88, 0, 88, 208, 0x4080FF) > 1000);
        // After a further 2600 ms the match itself is on screen 4, in state 6.
        Phone.step(2600L);
        assertEquals(4, canvas.screen);
        assertEquals(6, canvas.state);
    }

    @Test
    public void versusLetsBothPlayersPick() throws Exception {
        // DOWN picks the second menu item. Player 0 moves RIGHT twice, and then the pick screen
        // passes to currentPlayer 1.
        press(key(Canvas.DOWN));
        press(Canvas.KEY_NUM5);
        press(key(Canvas.RIGHT));
        press(key(Canvas.RIGHT));
        press(Canvas.KEY_NUM5);
        assertEquals(9, canvas.screen);
        assertEquals(1, canvas.currentPlayer);
        press(key(Canvas.RIGHT));
        press(Canvas.KEY_NUM5);
        assertEquals(12, canvas.screen);
        // Player 0 holds fighter 2 and player 1 holds fighter 1; unlike arcade, no turn banner is
        // set, and the opponent's animation is already loaded.
        assertEquals(2, canvas.selectedCharacters[0]);
        assertEquals(1, canvas.selectedCharacters[1]);
        assertFalse(canvas.showTurn);
        assertNotNull(canvas.renderer.opponentAnim);
    }

    @Test
    public void lockedFighterShowsTheMessageUntilAKey() throws Exception {
        press(Canvas.KEY_NUM5);
        // LEFT from the start lands on entry 5, a locked fighter, so fire opens the message on
        // screen 10; any key, here 1, returns to the pick with the cursor still on 5.
        press(key(Canvas.LEFT));
        press(Canvas.KEY_NUM5);
        assertEquals(10, canvas.screen);
        assertTrue(count(screen(), 0, 80, 176, 48, 0xFFFFFF) > 200);
        press(Canvas.KEY_NUM1);
        assertEquals(9, canvas.screen);
        assertEquals(5, canvas.menuIndex);
    }

    @Test
    public void charactersBrowseTheSixAndEachChangeRestartsTheSlide() throws Exception {
        // Two DOWNs select the third menu item, the character browser on screen 8.
        press(key(Canvas.DOWN));
        press(key(Canvas.DOWN));
        press(Canvas.KEY_NUM5);
        assertEquals(8, canvas.screen);
        // Each paint advances the slide, and ten paints bring slideX to 90.
        for (int i = 0; i < 10; ++i) {
            screen();
        }
        assertEquals(90, canvas.renderer.slideX);
        // Changing the entry resets slideX to 0, so the new profile slides in again.
        press(key(Canvas.LEFT));
        assertEquals(5, canvas.menuIndex);
        assertEquals(0, canvas.renderer.slideX);
        for (int i = 0; i < 10; ++i) {
            screen();
        }
        // MALA's portrait, and her profile in the right half
        int[] profile = screen();
        assertTrue(count(profile, 0, 50, 88, 110, 0xA040C0) > 5000);
        assertTrue(count(profile, 90, 50, 86, 110, 0xFFFFFF) > 100);
        // 0 leaves the browser for the main menu.
        press(Canvas.KEY_NUM0);
        assertEquals(5, canvas.screen);
    }
}
