/*
 * Plays matches through GameCanvas with the loop stopped, mostly by calling drawLine directly and
 * stepping time, and checks the rules. A line that closes no box passes the turn; closing a box
 * keeps the turn and hits the rival; taken or off-board lines are refused and keep the turn;
 * knock-outs win rounds; and a full board with equal energy is a draw. Phone.startMatch clears
 * every bonus, so tests that need one place it with setBonus.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.box;
import static unnamed.Phone.canvas;
import static unnamed.Phone.count;
import static unnamed.Phone.key;
import static unnamed.Phone.press;
import static unnamed.Phone.screen;
import static unnamed.Phone.step;

import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.Test;

public class MatchTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start(false);
    }

    // the line from dot (c, r): mode 2 right, 3 down; drawn, painted, and the loop moved on
    private static boolean line(int c, int r, int mode) {
        boolean drawn = canvas.drawLine(c, r, mode, Phone.now());
        screen();
        step(400L);
        return drawn;
    }

    private static void setBonus(int c, int r, int kind) {
        // Bonuses are stored row by row, so on a 5-column board box (2, 1) is index 1 * 5 + 2 = 7.
        canvas.renderer.stage.bonus[r * canvas.renderer.stage.cols + c] = (byte) kind;
    }

    private static void keys(int... codes) throws InterruptedException {
        for (int i = 0; i < codes.length; ++i) {
            press(codes[i]);
        }
    }

    @Test
    public void playersDrawLinesAndCloseABoxByKeysAndPause() throws Exception {
        // Item 1 is VERSUS, so keys drive both players.
        Phone.startMatch(1);
        int up = key(Canvas.UP);
        int down = key(Canvas.DOWN);
        int left = key(Canvas.LEFT);
        int right = key(Canvas.RIGHT);
        int fire = Canvas.KEY_NUM5;
        assertEquals(4, canvas.screen);
        assertEquals(0, canvas.state);
        // This key sequence draws one line that closes no box, so the turn passes to player 1.
        keys(fire, right, fire);
        assertEquals(1, canvas.currentPlayer);
        // player 0's line on the board
        assertTrue(count(screen(), 0, 62, 176, 146, 0xC7FF00) >= 54);
        keys(fire, up, fire, fire, down, fire, fire, left, fire, right, fire, down, fire, up, fire, left, fire);
        assertEquals(0, canvas.currentPlayer);
        // KEY_NUM0 in the middle of this sequence leaves the match in state 0.
        keys(down, fire, left, Canvas.KEY_NUM0);
        assertEquals(0, canvas.state);
        // This line closes a box, so player 0 keeps the turn. The rival's energy reads 90 only
        // after the paint.
        keys(fire, left, fire);
        assertEquals(0, canvas.currentPlayer);
        assertEquals(0, canvas.markerType[0]);
        screen();
        assertEquals(90, canvas.energy[1]);
        // # opens the pause screen (13), 0 resumes the match, and # followed by 5 quits to the
        // main menu.
        press(Canvas.KEY_POUND);
        assertEquals(13, canvas.screen);
        press(Canvas.KEY_NUM0);
        assertEquals(4, canvas.screen);
        press(Canvas.KEY_POUND);
        press(Canvas.KEY_NUM5);
        assertEquals(5, canvas.screen);
    }

    @Test
    public void emptyLinePassesTheTurnAndABoxKeepsItAndHits() throws Exception {
        Phone.startMatch(1);
        line(0, 0, 2);
        assertEquals(1, canvas.currentPlayer);
        // Player 1's empty line passes the turn to player 0, whose empty line hands it back.
        // Player 1's next line closes box (0, 0) and keeps the turn: player 0 drops from 100 to
        // 90, and player 1 gets combo 1, 100 points and a quarter of the magic meter.
        line(0, 0, 3);
        line(1, 0, 3);
        line(0, 1, 2);
        assertEquals(1, canvas.currentPlayer);
        assertEquals(90, canvas.energy[0]);
        assertEquals(1, canvas.combo[1]);
        assertEquals(100, canvas.scores[1]);
        assertEquals(25, canvas.magicPercent(1));
        // The next empty line passes the turn and resets player 1's combo to 0.
        line(3, 3, 2);
        assertEquals(0, canvas.currentPlayer);
        assertEquals(0, canvas.combo[1]);
    }

    @Test
    public void oneLineClosingTwoBoxesScoresACombo() throws Exception {
        Phone.startMatch(1);
        // Line (1, 0) down is the shared side of boxes (0, 0) and (1, 0). Six empty lines
        // alternate the turn back to player 0, whose single line closes both boxes: two hits, 300
        // points rather than 2 x 100, and the rival drops from 100 to 80.
        line(0, 0, 2);
        line(1, 0, 2);
        line(0, 0, 3);
        line(2, 0, 3);
        line(0, 1, 2);
        line(1, 1, 2);
        line(1, 0, 3);
        assertEquals(0, canvas.currentPlayer);
        assertEquals(2, canvas.hits[0]);
        assertEquals(300, canvas.scores[0]);
        assertEquals(80, canvas.energy[1]);
    }

    @Test
    public void stateTwoBannerPaintsNoText() throws Exception {
        // Puts the match half a second into state 2 and paints once; the test passes as long as
        // that paint does not throw.
        Phone.startMatch(1);
        canvas.state = 2;
        canvas.stateStartTime = System.currentTimeMillis() - 500L;
        screen();
    }

    @Test
    public void takenAndOffBoardLinesAreRefused() throws Exception {
        Phone.startMatch(1);
        line(0, 0, 2);
        // Redrawing a taken line, modes 4 and 1, and lines that would leave the board right of the
        // last column or below the last row are all refused. The turn stays with player 1.
        assertFalse(line(0, 0, 2));
        assertFalse(line(1, 0, 4));
        assertFalse(line(0, 0, 1));
        assertFalse(line(canvas.renderer.stage.cols, 0, 2));
        assertFalse(line(0, canvas.renderer.stage.rows, 3));
        assertEquals(1, canvas.currentPlayer);
    }

    @Test
    public void knockOutsWinRoundsAndTwoWinTheMatch() throws Exception {
        Phone.startMatch(1);
        // With 10 energy left, one box hit knocks player 1 out, and the 400 ms and 100 ms steps
        // reach state 7. Stepping on until state is back at 0 starts round 2 with energy refilled
        // to 100, and a second knock-out ends the match on screen 14.
        canvas.energy[1] = 10;
        box(0, 0, 0);
        step(400L);
        step(100L);
        assertEquals(7, canvas.state);
        for (int i = 0; i < 100 && canvas.state != 0; ++i) {
            step(100L);
        }
        assertEquals(1, canvas.wins[0]);
        assertEquals(2, canvas.round);
        assertEquals(100, canvas.energy[1]);
        canvas.energy[1] = 10;
        box(0, 0, 0);
        for (int i = 0; i < 100 && canvas.screen == 4; ++i) {
            step(100L);
        }
        assertEquals(2, canvas.wins[0]);
        assertEquals(14, canvas.screen);
    }

    @Test
    public void fullBoardWithEqualEnergyIsADrawAndTheRoundIsReplayed() throws Exception {
        Phone.startMatch(1);
        // Draws both lines from every dot, including the refused off-board ones, which fills the
        // whole board.
        for (int r = 0; r <= canvas.renderer.stage.rows; ++r) {
            for (int c = 0; c <= canvas.renderer.stage.cols; ++c) {
                canvas.drawLine(c, r, 2, Phone.now());
                canvas.drawLine(c, r, 3, Phone.now());
            }
        }
        screen();
        // With equal energy the round is a draw (state 12). After another 2100 ms the match is in
        // state 11 with the round still 1, the attack marks cleared to -1 and energy back at 100.
        canvas.energy[0] = 30;
        canvas.energy[1] = 30;
        step(400L);
        step(100L);
        assertEquals(12, canvas.state);
        step(1500L);
        step(600L);
        assertEquals(11, canvas.state);
        assertEquals(1, canvas.round);
        assertEquals(-1, canvas.attackCol[0]);
        assertEquals(100, canvas.energy[0]);
    }

    @Test
    public void bonusesHealPowerMagicCurseAndShield() throws Exception {
        Phone.startMatch(1);
        setBonus(0, 0, 0);
        setBonus(2, 0, 1);
        setBonus(0, 2, 4);
        setBonus(2, 2, 5);
        setBonus(4, 0, 2);
        canvas.energy[0] = 50;
        // Kind 0 heals player 0 from 50 to 75 and leaves pickupLeft at 0. Kind 1 sets effect 1,
        // and player 0's next box, with kind 4, leaves player 1 at 60 and fills the meter to 100.
        box(0, 0, 0);
        assertEquals(75, canvas.energy[0]);
        assertEquals(0, canvas.pickupLeft);
        box(0, 2, 0);
        assertTrue(canvas.hasEffect(1));
        box(0, 0, 2);
        assertEquals(60, canvas.energy[1]);
        assertEquals(100, canvas.magicPercent(0));
        // After player 0 takes kind 5, player 1's plain box at (4, 2) leaves player 0 at 70. After
        // kind 2, player 1's box at (0, 4) costs player 0 nothing, and the used bonus at index 0
        // reads -1.
        box(0, 2, 2);
        box(1, 4, 2);
        assertEquals(70, canvas.energy[0]);
        box(0, 4, 0);
        box(1, 0, 4);
        assertEquals(70, canvas.energy[0]);
        assertEquals(-1, canvas.renderer.stage.bonus[0]);
    }

    @Test
    public void extraLetsTheNextEmptyLineKeepTheTurn() throws Exception {
        Phone.startMatch(1);
        // Kind 3 sets effect 3: the next empty line keeps the turn and uses the effect up, and the
        // line after that passes the turn.
        setBonus(0, 0, 3);
        box(0, 0, 0);
        assertTrue(canvas.hasEffect(3));
        line(3, 3, 2);
        assertEquals(0, canvas.currentPlayer);
        assertFalse(canvas.hasEffect(3));
        line(4, 3, 2);
        assertEquals(1, canvas.currentPlayer);
    }

    @Test
    public void magicNeedsAFullMeterThenBlastsForForty() throws Exception {
        Phone.startMatch(1);
        // * does nothing while the meter is empty. With the meter at 100 it starts the overlay and
        // empties the meter; twenty 50 ms steps end the overlay, and the next paint shows the
        // blast's 40 damage, 100 to 60.
        press(Canvas.KEY_STAR);
        assertFalse(canvas.showOverlay);
        canvas.meter[0] = 100;
        press(Canvas.KEY_STAR);
        assertTrue(canvas.showOverlay);
        assertEquals(0, canvas.magicPercent(0));
        for (int i = 0; i < 20; ++i) {
            step(50L);
        }
        assertFalse(canvas.showOverlay);
        screen();
        assertEquals(60, canvas.energy[1]);
    }

    @Test
    public void cpuTakesTheClosingLine() throws Exception {
        // In arcade, player 1 moves on its own. With three sides of box (2, 2) drawn and the turn
        // handed to it, it is in state 1 after 500 ms, and 500 ms later it has closed that box
        // with marker type 1.
        Phone.startMatch(0);
        canvas.drawLine(2, 2, 2, Phone.now());
        canvas.drawLine(2, 2, 3, Phone.now());
        canvas.drawLine(3, 2, 3, Phone.now());
        canvas.currentPlayer = 1;
        step(500L);
        assertEquals(1, canvas.state);
        step(500L);
        assertEquals(2, canvas.markerCol[0]);
        assertEquals(2, canvas.markerRow[0]);
        assertEquals(1, canvas.markerType[0]);
    }
}
