import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * A quick game left at the player's turn is saved and continued (MicroEmulator's headless
 * host, its own JVM): the table's game menu, "Main menu" saves the game, and the next Quick
 * game's continue dialog answered yes brings back the same seats and chips on the table,
 * and the hand goes on where it stood, at the player's turn; hidden and shown again at the
 * player's turn, the game menu takes the table's place, and the action bar leaves with it; hidden
 * again after Continue, it stops again, and Options still shows the sound that the start's
 * question set.
 */
public class ResumeTest {
    private static ClassLoader loader;
    private static Canvas canvas;

    private static Object field(Object node, String name) throws Exception {
        return node.getClass().getField(name).get(node);
    }

    private static Object slot(Object node, int i) throws Exception {
        return ((Object[]) field(node, "slots"))[i];
    }

    // A node's type, 0 for none (a pop-up or screen read once, as it may go at any time).
    private static short type(Object node) throws Exception {
        return node == null ? 0 : ((Short) field(node, "type")).shortValue();
    }

    private static Object data() throws Exception {
        // The root's slot 12 holds the game data; shown and hand read from it.
        return slot(loader.loadClass("Engine").getField("activeGame").get(null), 12);
    }

    private static Object shown() throws Exception {
        return slot(slot(data(), 16), 0);
    }

    private static void waitForScreen(int type, int ms) throws Exception {
        for (int i = 0; i < ms / 20 && type(shown()) != type; i++) {
            Thread.sleep(20);
        }
        assertTrue("screen " + type + " not shown", type(shown()) == type);
        Thread.sleep(300);
    }

    private static void key(int keyCode) throws Exception {
        for (String name : new String[] {"keyPressed", "keyReleased"}) {
            Method m = canvas.getClass().getDeclaredMethod(name, int.class);
            m.setAccessible(true);
            m.invoke(canvas, keyCode);
            Thread.sleep(100);
        }
    }

    // The betting stage (114) at the player's turn (cursor 4).
    private static void waitForTurn(Object board, int ms) throws Exception {
        // Gives up silently after ms; later asserts catch a turn that never came.
        for (int i = 0; i < ms / 50 && !(type(slot(board, 6)) == 114 && ((Short) field(slot(board, 6), "cursor")).byteValue() == 4); i++) {
            Thread.sleep(50);
        }
        // 500 ms for the action bar to open.
        Thread.sleep(500);
    }

    // The hand in play (the game holder's hand state, type 190): each seat's chips (counter 2).
    private static String hand() throws Exception {
        // Data slot 6, its slot 2: the hand state; its slot 8 lists the seats.
        Object hand = slot(slot(data(), 6), 2);
        String s = "chips";
        Object[] seats = (Object[]) slot(slot(hand, 8), 1);
        for (int i = 0; i < seats.length; i++) {
            // One string per hand, so saved and restored seats compare in a single assert that
            // prints all chips.
            s += " " + ((int[]) slot(seats[i], 0))[2];
        }
        return s;
    }

    @Test
    public void aGameLeftForTheMainMenuIsContinuedWhereItStood() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--propertiesjad", "src/main/jad/holdem.jad", "texasholdemDeluxe"});
        MIDlet app = MIDletBridge.getCurrentMIDlet();
        loader = app.getClass().getClassLoader();
        waitForScreen(13, 10000);
        canvas = (Canvas) Display.getDisplay(app).getCurrent();
        key(canvas.getKeyCode(Canvas.FIRE));
        waitForScreen(107, 5000);
        key(canvas.getKeyCode(Canvas.FIRE));
        waitForScreen(158, 15000);
        // The main menu counts its bankroll up first (channel 10 of the channel table).
        Thread.sleep(3000);
        key(canvas.getKeyCode(Canvas.DOWN));
        key(canvas.getKeyCode(Canvas.FIRE));
        waitForScreen(122, 3000);
        Thread.sleep(1500);
        key(-7);
        Thread.sleep(500);
        key(-6);
        waitForScreen(9, 8000);

        // Hidden at the player's turn, the game shows its game menu (86), whose second row, Main
        // menu, saves the game.
        Object board = slot(shown(), 29);
        waitForTurn(board, 30000);
        // Drives pause and resume through the host, as when the window is minimized and restored.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        waitForScreen(86, 5000);
        key(canvas.getKeyCode(Canvas.DOWN));
        key(canvas.getKeyCode(Canvas.FIRE));
        waitForScreen(158, 3000);
        String saved = hand();
        // The object and its step are kept to show that continuing builds a new hand at the same
        // step.
        Object before = slot(slot(data(), 6), 2);
        Object step = field(before, "step");

        // Quick game asks to continue (the yes/no dialog, 150, on the main menu); fire on Yes.
        key(canvas.getKeyCode(Canvas.DOWN));
        key(canvas.getKeyCode(Canvas.FIRE));
        // Up to 100 × 20 ms = 2 s for dialog 150 in slot 7 of the main menu.
        for (int i = 0; i < 100 && type(slot(shown(), 7)) != 150; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(500);
        // The panel is taken before Yes, as the dialog leaves with its screen.
        Object panel = slot(slot(shown(), 7), 7);
        key(canvas.getKeyCode(Canvas.FIRE));
        // The hand is read as the table shows, before it goes on: a hand saved at its pots
        // stage pays them soon after.
        for (int i = 0; i < 1600 && type(shown()) != 9; i++) {
            Thread.sleep(5);
        }
        String restored = hand();
        waitForScreen(9, 8000);
        // The dialog left with its screen puts its panel back at its place (x 12) for the next one.
        assertEquals(12, ((Short) field(panel, "index")).intValue());
        // Continuing makes a new hand object, not the one left in place.
        assertNotSame(before, slot(slot(data(), 6), 2));
        assertEquals(saved, restored);

        // The hand goes on at the stage it stood at: the deal stage (board slot 13) hands over
        // without a new deal.
        board = slot(shown(), 29);
        // Up to 5 s for the deal stage to hand over.
        for (int i = 0; i < 100 && slot(board, 6) == slot(board, 13); i++) {
            Thread.sleep(50);
        }
        assertTrue("the hand does not go on", slot(board, 6) != slot(board, 13));
        // The player's turn comes back first: the same hand step (no board card dealt) and chips.
        waitForTurn(board, 5000);
        // Step and chips joined, so one assert covers both.
        assertEquals(step + " " + saved, field(slot(slot(data(), 6), 2), "step") + " " + hand());

        // Hidden at the player's turn (the host's pauseApp for a minimized window) and shown
        // again, the game menu (86) takes the table's place: the action bar (34) leaves with it,
        // its frame hidden and its content back at its layout place, where it shows again.
        Object bar = null;
        // Up to 60 s for the bar, type 34, to reach step 4.
        for (int i = 0; i < 1200 && (type(bar) != 34 || ((Short) field(bar, "step")).shortValue() != 4); i++) {
            bar = slot(shown(), 7);
            Thread.sleep(50);
        }
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        waitForScreen(86, 5000);
        // Slot 9 holds the bar's layout x and y; its content, slot 7, must be back there.
        assertEquals(0, ((Short) field(slot(bar, 4), "mode")).intValue());
        assertEquals(((short[]) slot(bar, 9))[0] + "," + ((short[]) slot(bar, 9))[1],
                field(slot(bar, 7), "index") + "," + field(slot(bar, 7), "turn"));

        // Continued and hidden again, the game stops again; the sound question's Yes still
        // shows in Options (main menu item 2) as Sound On (its first toggle's second choice).
        key(canvas.getKeyCode(Canvas.FIRE));
        waitForScreen(9, 3000);
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        waitForScreen(86, 5000);
        key(canvas.getKeyCode(Canvas.DOWN));
        key(canvas.getKeyCode(Canvas.FIRE));
        waitForScreen(158, 3000);
        Thread.sleep(3000);
        // Starts from the current selection, so only 2 − row presses are needed.
        for (int row = ((int[]) slot(slot(shown(), 16), 5))[2]; row < 2; row++) {
            key(canvas.getKeyCode(Canvas.DOWN));
        }
        key(canvas.getKeyCode(Canvas.FIRE));
        waitForScreen(58, 3000);
        // Selection index 1 of the first toggle: its second choice, Sound On.
        assertEquals(1, ((int[]) slot(((Object[]) slot(slot(shown(), 6), 4))[4], 5))[2]);
    }
}
