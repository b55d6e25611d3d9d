import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The seat panels of a quick game's table at the player's first turn (MicroEmulator's headless
 * host, its own JVM): the opponents in the hand show card backs, not faces; the player's cards
 * are face up; the dealer's seat has its mark. Star shows the hand advice and gives the bar back;
 * a seat out of chips gets no cards in the next hands, and the game goes on past it.
 */
public class SeatsTest {
    private static ClassLoader loader;
    private static Canvas canvas;

    private static Object field(Object node, String name) throws Exception {
        // The program's classes come from the host's loader, so their public fields are read by
        // reflection.
        return node.getClass().getField(name).get(node);
    }

    private static Object slot(Object node, int i) throws Exception {
        return ((Object[]) field(node, "slots"))[i];
    }

    // A node's type, 0 for none (a pop-up read once, as it may go at any time).
    private static short type(Object node) throws Exception {
        // A pop-up slot can be emptied between two reads, so each caller takes the node once and
        // null gives type 0.
        return node == null ? 0 : ((Short) field(node, "type")).shortValue();
    }

    private static boolean shownView(Object view) throws Exception {
        // A view counts as shown when its mode is not 0.
        return ((Short) field(view, "mode")).shortValue() != 0;
    }

    private static Object shown() throws Exception {
        Object root = loader.loadClass("Engine").getField("activeGame").get(null);
        // Root slot 12 is the data container, its slot 16 the screen manager, and that one's slot
        // 0 the screen shown.
        return slot(slot(slot(root, 12), 16), 0);
    }

    private static void waitForScreen(int type, int ms) throws Exception {
        // Polls every 20 ms for up to ms.
        for (int i = 0; i < ms / 20 && type(shown()) != type; i++) {
            Thread.sleep(20);
        }
        assertTrue("screen " + type + " not shown", type(shown()) == type);
        // A short pause after the screen appears, before any key reaches it.
        Thread.sleep(300);
    }

    private static void key(int keyCode) throws Exception {
        for (String name : new String[] {"keyPressed", "keyReleased"}) {
            // getDeclaredMethod looks only at the canvas's own class, so that class must declare
            // both methods; setAccessible opens the protected handlers.
            Method m = canvas.getClass().getDeclaredMethod(name, int.class);
            m.setAccessible(true);
            m.invoke(canvas, keyCode);
            Thread.sleep(100);
        }
    }

    @Test
    public void opponentsShowCardBacksAndThePlayerItsCards() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--propertiesjad", "src/main/jad/holdem.jad", "texasholdemDeluxe"});
        MIDlet app = MIDletBridge.getCurrentMIDlet();
        loader = app.getClass().getClassLoader();
        waitForScreen(13, 10000);
        canvas = (Canvas) Display.getDisplay(app).getCurrent();
        // Fire keeps the language the menu opens on.
        key(canvas.getKeyCode(Canvas.FIRE));
        waitForScreen(107, 5000);
        key(canvas.getKeyCode(Canvas.FIRE));
        waitForScreen(158, 15000);
        key(canvas.getKeyCode(Canvas.DOWN));
        // Down and fire take the main menu's item 1, the quick game setup (122).
        key(canvas.getKeyCode(Canvas.FIRE));
        waitForScreen(122, 3000);
        // The setup's hint pops up after a delay; the right soft key (-7) closes it.
        Thread.sleep(1500);
        key(-7);
        Thread.sleep(500);
        // The left soft key (-6) starts the game; the table is screen 9.
        key(-6);
        waitForScreen(9, 8000);

        // The player's turn: the betting round (114) waits at cursor 4.
        Object table = shown();
        Object board = slot(table, 29);
        Object stage = null;
        // Up to 600 polls of 50 ms, 30 s, for the player's turn.
        for (int i = 0; i < 600; i++) {
            stage = slot(board, 6);
            if (type(stage) == 114 && ((Short) field(stage, "cursor")).byteValue() == 4) {
                break;
            }
            Thread.sleep(50);
        }
        assertTrue("no player's turn", type(stage) == 114 && ((Short) field(stage, "cursor")).byteValue() == 4);

        // The seat views (table slot 28: views in slots[4], the player's last) against the seats.
        Object hand = slot(table, 31);
        Object[] seats = (Object[]) slot(slot(hand, 8), 1);
        Object[] views = (Object[]) slot(slot(table, 28), 4);
        // The player's view is the last; the loop below covers only the opponents.
        int last = views.length - 1;
        // The backs show the deck design of the options (int 2 of the root): its image (table
        // layout position 204 + design) in the backs' sprite.
        int design = ((int[]) slot(loader.loadClass("Engine").getField("activeGame").get(null), 5))[2];
        Object image = ((Object[]) slot(slot(table, 6), 4))[204 + design];
        for (int i = 0; i < last; i++) {
            // Seats whose step is 0 or 2 are not checked.
            short kind = ((Short) field(seats[i], "step")).shortValue();
            if (kind != 0 && kind != 2) {
                assertTrue("seat " + i + ": no card backs", shownView(slot(views[i], 7)));
                assertTrue("seat " + i + ": a card face up", !shownView(slot(slot(views[i], 5), 11)));
                // The backs must hold the very image object of the chosen design, not an equal
                // copy.
                assertTrue("seat " + i + ": not the deck design", slot(slot(slot(slot(views[i], 7), 4), 5), 0) == image);
            }
        }
        assertTrue("the player's cards not face up", shownView(slot(slot(views[last], 5), 11)) && !shownView(slot(views[last], 7)));
        int dealer = -1;
        for (int i = 0; i < seats.length; i++) {
            // With no seat matching the dealer node, dealer stays -1 and views[-1] throws instead
            // of failing the assertion.
            dealer = seats[i] == slot(hand, 4) ? i : dealer;
        }
        assertTrue("no dealer's mark", shownView(slot(views[dealer], 8)));

        // Star asks for the hand advice (pop-up 96 mode 7) over the action bar (34), its right soft
        // key the table's menu key (code -20), whose text it shows (the box's button, slots[9], has
        // it in its first child); star again closes it and the bar comes back; so again (the
        // advice shown again at once).
        for (int i = 0; i < 2; i++) {
            // Waits for the action bar (34) before star is pressed.
            popup(table, 34);
            key(Canvas.KEY_STAR);
            assertTrue("no hand advice", ((Short) field(popup(table, 96), "mode")).shortValue() == 7);
            String menu = "";
            // The button text may come later: up to 40 polls of 50 ms.
            for (int k = 0; k < 40 && !menu.equals("Menu"); k++) {
                Thread.sleep(50);
                short[] chars = (short[]) field(slot(slot(slot(slot(table, 9), 0), 4), 5), "chars");
                menu = "";
                // The text is zero-terminated in its chars array.
                for (int c = 0; c < chars.length && chars[c] != 0; c++) {
                    menu += (char) chars[c];
                }
            }
            assertEquals("Menu", menu);
            key(Canvas.KEY_STAR);
        }
        // After the second star the bar must be back.
        popup(table, 34);

        // The opponents but the first are left with a chip and the player folds: a seat that
        // loses all its chips is out (kind 0) and the game goes on without it, its panel showing
        // no card backs at the player's next two turns (or the game is over: pop-up 193).
        for (int i = 1; i < last; i++) {
            ((int[]) slot(seats[i], 0))[2] = 1;
        }
        int turns = 0;
        // Four minutes at most for the two turns.
        long end = System.currentTimeMillis() + 240000;
        while (turns < 2 && System.currentTimeMillis() < end && type(slot(table, 7)) != 193) {
            // The same betting-round node at cursor 4 marks the player's turn.
            if (slot(slot(table, 29), 6) == stage && ((Short) field(stage, "cursor")).byteValue() == 4) {
                boolean out = false;
                for (int i = 0; i < last; i++) {
                    if (((Short) field(seats[i], "step")).shortValue() == 0) {
                        assertTrue("seat " + i + " out: card backs", !shownView(slot(views[i], 7)));
                        out = true;
                    }
                }
                // Only turns with a seat already out count.
                turns += out ? 1 : 0;
                Thread.sleep(300);
                // Three downs reach the fold row, and fire folds.
                key(canvas.getKeyCode(Canvas.DOWN));
                key(canvas.getKeyCode(Canvas.DOWN));
                key(canvas.getKeyCode(Canvas.DOWN));
                key(canvas.getKeyCode(Canvas.FIRE));
                Thread.sleep(300);
            }
            Thread.sleep(20);
        }
        assertTrue("the game stops after a seat is out", turns == 2 || type(slot(table, 7)) == 193);
    }

    private static Object popup(Object table, int type) throws Exception {
        // Up to 200 polls of 50 ms, 10 s, for the pop-up.
        for (int i = 0; i < 200 && type(slot(table, 7)) != type; i++) {
            Thread.sleep(50);
        }
        assertTrue("no pop-up " + type, type(slot(table, 7)) == type);
        return slot(table, 7);
    }
}
