/*
 * Plays matches to their end with the loop stopped and checks what follows. A versus result
 * (screen 14) leads back to the menu, and an arcade win leads through the ladder (11) to the next
 * rival. An arcade loss goes to screen 15 and then to the menu; losing after three beaten rivals
 * raises unlocked from 3 to 6, and a sixth arcade win ends the arcade.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.canvas;
import static unnamed.Phone.count;
import static unnamed.Phone.press;
import static unnamed.Phone.screen;

import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// the arcade's unlock is for good: the loss before any unlock runs first
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResultTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start(false);
    }

    @Test
    public void versusResultShowsTheWinnerThenTheMenu() throws Exception {
        Phone.startMatch(1);
        Phone.winMatch(1);
        assertEquals(14, canvas.screen);
        // PLAYER 2 WINS over the right player's face (T-BOY)
        int[] result = screen();
        // The winner's face area is mostly 0x4080FF, the right player's colour, and the headline
        // band holds white text.
        assertTrue(count(result, 73, 52, 30, 40, 0x4080FF) > 1000);
        assertTrue(count(result, 0, 34, 176, 26, 0xFFFFFF) > 100);
        press(Canvas.KEY_NUM5);
        assertEquals(5, canvas.screen);
    }

    @Test
    public void arcadeWinClimbsTheLadderToTheNextRival() throws Exception {
        Phone.startMatch(0);
        Phone.winMatch(0);
        assertEquals(14, canvas.screen);
        // Fire on an arcade win's result goes to the ladder, which scrolls while it is painted.
        // Seventy paints finish the scroll with the list on rival 1, and fire then makes rival 1
        // player 1's fighter.
        press(Canvas.KEY_NUM5);
        assertEquals(11, canvas.screen);
        assertEquals(1, canvas.rivalsBeaten);
        assertTrue(canvas.scrolling);
        for (int i = 0; i < 70; ++i) {
            screen();
        }
        assertFalse(canvas.scrolling);
        assertEquals(1, canvas.renderer.listIndex);
        press(Canvas.KEY_NUM5);
        assertEquals(1, canvas.selectedCharacters[1]);
    }

    @Test
    public void arcadeEndsOnALossAndUnlocksAllAfterThreeRivals() throws Exception {
        Phone.startMatch(0);
        Phone.winMatch(1);
        // A loss in the first arcade match shows screen 15 and leaves unlocked at 3; 11100 ms
        // later the game is back at the menu.
        press(Canvas.KEY_NUM5);
        assertEquals(15, canvas.screen);
        assertEquals(3, canvas.unlocked);
        Phone.step(11100L);
        assertEquals(5, canvas.screen);
        Phone.startMatch(0);
        // Each pass wins a match, fires through the result and the ladder, and steps the same
        // 2600, 1100 and 1500 ms that startMatch uses.
        for (int rival = 0; rival < 3; ++rival) {
            Phone.winMatch(0);
            press(Canvas.KEY_NUM5);
            press(Canvas.KEY_NUM5);
            Phone.step(2600L);
            Phone.step(1100L);
            Phone.step(1500L);
        }
        // Losing to the fourth rival after three wins ends the arcade with the result text shown
        // and unlocked raised to 6.
        Phone.winMatch(1);
        press(Canvas.KEY_NUM5);
        assertEquals(15, canvas.screen);
        assertTrue(canvas.showResultText);
        assertEquals(6, canvas.unlocked);
    }

    @Test
    public void theSixthArcadeWinEndsTheArcade() throws Exception {
        Phone.startMatch(0);
        // Starting from five beaten rivals, one more win makes six, which ends the arcade on
        // screen 15; 300 ms later its headline shows as white text in the band from y 41.
        canvas.rivalsBeaten = 5;
        Phone.winMatch(0);
        press(Canvas.KEY_NUM5);
        assertEquals(15, canvas.screen);
        // the end screen's headline
        Phone.step(300L);
        assertTrue(count(screen(), 0, 41, 176, 41, 0xFFFFFF) > 100);
    }
}
