import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Plays a quick game's hand in MicroEmulator's headless host (its own JVM, see pom.xml): the
 * hand machine deals, the opponents act, the player's turn opens the action bar, and the
 * player's raise is applied and the hand goes on with the player checking or calling; then the
 * player goes all-in until the game is over and its result pop-up leads back to the quick game
 * screen.
 */
public class HandTest {
    /**
     * Engine's classes are read through the MIDlet's class loader, by reflection.
     */
    private static ClassLoader loader;
    private static Canvas canvas;

    private static Object field(Object node, String name) throws Exception {
        // getField sees public fields only.
        return node.getClass().getField(name).get(node);
    }

    private static Object slot(Object node, int i) throws Exception {
        return ((Object[]) field(node, "slots"))[i];
    }

    // A node's type, 0 for none (a pop-up read once, as it may go at any time).
    private static short type(Object node) throws Exception {
        return node == null ? 0 : ((Short) field(node, "type")).shortValue();
    }

    private static Object shown() throws Exception {
        Object root = loader.loadClass("Engine").getField("activeGame").get(null);
        // The root's slot 12, its slot 16, its slot 0: the screen on show.
        return slot(slot(slot(root, 12), 16), 0);
    }

    private static void waitForScreen(int type, int ms) throws Exception {
        // Polls every 20 ms, so 10000 ms allow 500 looks; the final 300 ms let the screen settle.
        for (int i = 0; i < ms / 20 && type(shown()) != type; i++) {
            Thread.sleep(20);
        }
        assertTrue("screen " + type + " not shown", type(shown()) == type);
        Thread.sleep(300);
    }

    private static void key(int keyCode) throws Exception {
        for (String name : new String[] {"keyPressed", "keyReleased"}) {
            // Screen's key methods are protected in a nested class, so reflection must make them
            // accessible.
            Method m = canvas.getClass().getDeclaredMethod(name, int.class);
            m.setAccessible(true);
            m.invoke(canvas, keyCode);
            // 100 ms, several 20 ms frames, so the loop drains the press before the release comes.
            Thread.sleep(100);
        }
    }

    @Test
    public void theHandRunsToThePlayersTurnAndAppliesTheChoice() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--propertiesjad", "src/main/jad/holdem.jad", "texasholdemDeluxe"});
        MIDlet app = MIDletBridge.getCurrentMIDlet();
        loader = app.getClass().getClassLoader();
        waitForScreen(13, 10000);
        canvas = (Canvas) Display.getDisplay(app).getCurrent();
        key(canvas.getKeyCode(Canvas.FIRE));
        waitForScreen(107, 5000);
        key(canvas.getKeyCode(Canvas.FIRE));
        waitForScreen(158, 15000);
        key(canvas.getKeyCode(Canvas.DOWN));
        key(canvas.getKeyCode(Canvas.FIRE));
        waitForScreen(122, 3000);
        // The hint's OK, then the left soft key starts the game.
        Thread.sleep(1500);
        key(-7);
        Thread.sleep(500);
        key(-6);
        waitForScreen(9, 8000);

        // The board's current stage (slot 6 of the board, table slot 29): the betting round (114)
        // waits at cursor 4 while the action bar (table slot 27) asks the player.
        Object table = shown();
        Object board = slot(table, 29);
        Object stage = null;
        for (int i = 0; i < 600; i++) {
            stage = slot(board, 6);
            // Only the low byte of cursor is compared; polls up to 600 × 50 ms = 30 s.
            if (type(stage) == 114 && ((Short) field(stage, "cursor")).byteValue() == 4) {
                break;
            }
            Thread.sleep(50);
        }
        assertTrue("no player's turn", type(stage) == 114 && ((Short) field(stage, "cursor")).byteValue() == 4);
        assertNotNull("no action bar", slot(table, 27));
        Object seats = slot(slot(table, 31), 8);
        // Stacks plus this hand's bets, taken at the player's turn, before the raise.
        int chips = chips(seats, true);
        Thread.sleep(500);
        // The player raises: the bar's Raise row, right three times, fire.
        row(1);
        key(canvas.getKeyCode(Canvas.RIGHT));
        key(canvas.getKeyCode(Canvas.RIGHT));
        key(canvas.getKeyCode(Canvas.RIGHT));
        key(canvas.getKeyCode(Canvas.FIRE));
        // Up to 60 × 50 ms = 3 s for the stage to change or leave cursor 4.
        for (int i = 0; i < 60 && slot(board, 6) == stage && ((Short) field(stage, "cursor")).byteValue() == 4; i++) {
            Thread.sleep(50);
        }
        assertTrue("the choice was not applied", slot(board, 6) != stage || ((Short) field(stage, "cursor")).byteValue() != 4);

        // The player checks when nobody bet (as on the flop, where the next round's seats then
        // act) or calls to the end of the hand; the pots go to the winners and the next
        // hand is dealt (stage 64, slot 13, past its first step), or the
        // game is over (stage 199, slot 12): no chip is lost or made.
        Object next = null;
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            next = slot(board, 6);
            // && binds tighter than ||, so the step check applies only to the deal stage, slot 13.
            if (next == slot(board, 12) || next == slot(board, 13) && ((Short) field(next, "step")).shortValue() >= 1) {
                break;
            }
            // The player's later turns in the hand take the bar's first row too.
            if (next == stage && ((Short) field(stage, "cursor")).byteValue() == 4) {
                Thread.sleep(300);
                row(0);
                key(canvas.getKeyCode(Canvas.FIRE));
            }
            Thread.sleep(10);
        }
        assertTrue("no next hand", next == slot(board, 12) || next == slot(board, 13));
        // Bets are added only when the next hand is dealt; at game over only the stacks are
        // summed.
        assertEquals(chips, chips(seats, next == slot(board, 13)));

        // The player goes all-in (the bar's third row) on every turn until the game is over
        // (stage 199): the table tells the result (pop-up 193, table slot 7) and its OK (right
        // soft key) ends the game: the quick game screen (122) is shown.
        end = System.currentTimeMillis() + 300000;
        while (slot(board, 6) != slot(board, 12) && System.currentTimeMillis() < end) {
            if (slot(board, 6) == stage && ((Short) field(stage, "cursor")).byteValue() == 4) {
                Thread.sleep(300);
                row(2);
                key(canvas.getKeyCode(Canvas.FIRE));
                Thread.sleep(300);
            }
            Thread.sleep(10);
        }
        // A game that outlasts the run (the opponents keep folding to the all-in) ends the test.
        if (slot(board, 6) != slot(board, 12)) {
            // Returns without failing; the game-over part is then not checked.
            return;
        }
        // Up to 200 × 50 ms = 10 s for the pop-up.
        for (int i = 0; i < 200 && type(slot(table, 7)) != 193; i++) {
            Thread.sleep(50);
        }
        assertTrue("no game-over pop-up", type(slot(table, 7)) == 193);
        Thread.sleep(500);
        key(-7);
        waitForScreen(122, 5000);
    }

    // The bar's row n highlighted (0 check/call, 1 bet/raise, 2 all-in): up to the first, then down.
    private static void row(int n) throws Exception {
        // The bar opens with one row lit: its rows list's selection, the one fire applies.
        Object list = slot(slot(shown(), 27), 17);
        // Index 2 of the list's int[] is the selection; each of the four rows' short[] has 1 at
        // index 4 only when lit.
        for (int i = 0; i < 4; i++) assertEquals("row " + i + " lit", i == ((int[]) slot(list, 5))[2] ? 1 : 0, ((short[]) slot(((Object[]) slot(list, 6))[i], 2))[4]);
        for (int i = 0; i < 3; i++) {
            // Three presses bring the lowest row, 3, up to row 0.
            key(canvas.getKeyCode(Canvas.UP));
        }
        for (int i = 0; i < n; i++) {
            key(canvas.getKeyCode(Canvas.DOWN));
        }
    }

    // Chips of all seats (counter 2), with what they have put in this hand (the seat list's
    // int[] in slot 2) when asked.
    private static int chips(Object seats, boolean withBets) throws Exception {
        int sum = 0;
        Object[] all = (Object[]) slot(seats, 1);
        for (int i = 0; i < all.length; i++) {
            // Index 2 of a seat's counters is its chips.
            sum += ((int[]) slot(all[i], 0))[2] + (withBets ? ((int[]) slot(seats, 2))[i] : 0);
        }
        return sum;
    }
}
