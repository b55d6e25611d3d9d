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
 * Starts the MIDlet in MicroEmulator's headless host, as the README's start command does, and
 * watches the game root (type 121) take its boot stages {2, 4, 5, 6, 7, 8} in order, one tick of
 * the game loop after another, until the screen manager shows the language menu; then chooses a
 * language with the keys and goes on through the sound question and the splashes to the main menu.
 * The host loads the program through its own class loader, so the program's classes are reached
 * by reflection through the MIDlet's loader.
 */
public class StartTest {
    private static ClassLoader loader;

    private static Object get(String cls, String field) throws Exception {
        return loader.loadClass(cls).getField(field).get(null);
    }

    private static Object field(Object node, String name) throws Exception {
        return node.getClass().getField(name).get(node);
    }

    private static Object slot(Object node, int i) throws Exception {
        return ((Object[]) field(node, "slots"))[i];
    }

    // Counter i of a node: the int array in slots[0].
    private static int counter(Object node, int i) throws Exception {
        return ((int[]) slot(node, 0))[i];
    }

    // The stage the root's next tick runs (ActionRules.executeOpcode case 121), 0 when done: the
    // top of the boot stack (type 85) in slot 1 of the root's data container.
    private static int stage(Object data) throws Exception {
        Object stages = slot(data, 1);
        return stages == null ? 0 : ((int[]) slot(stages, 1))[counter(stages, 0)];
    }

    // Waits up to ms for the screen manager to show a screen of the given type.
    private static Object waitForScreen(Object manager, int type, int ms) throws Exception {
        for (int i = 0; i < ms / 20; i++) {
            Object shown = slot(manager, 0);
            if (shown != null && ((Short) field(shown, "count")).intValue() == type) {
                return shown;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("screen " + type + " not shown");
    }

    // Presses and releases the key of a game action on the MIDlet's canvas, as the host does.
    private static void press(Canvas canvas, int action) throws Exception {
        int key = canvas.getKeyCode(action);
        for (String name : new String[] {"keyPressed", "keyReleased"}) {
            Method m = canvas.getClass().getDeclaredMethod(name, int.class);
            m.setAccessible(true);
            m.invoke(canvas, key);
            Thread.sleep(100);
        }
    }

    @Test
    public void bootReachesTheMainMenuInTheChosenLanguage() throws Exception {
        // Headless keeps the record stores in memory.
        org.microemu.app.Headless.main(new String[] {"--propertiesjad", "src/main/jad/holdem.jad", "texasholdemDeluxe"});
        MIDlet app = MIDletBridge.getCurrentMIDlet();
        assertNotNull("startApp did not run", app);
        loader = app.getClass().getClassLoader();
        Object root = get("Engine", "activeGame");
        assertEquals((short) 121, field(root, "count"));
        assertTrue("no game thread", ((Thread) field(get("Engine", "runtime"), "cursor")).isAlive());

        // Stages only move forward through 2, 4, 5, 6, 7, 8 and done (0); then the screen manager
        // (type 57) shows the language menu (type 13), which Force-Locale: menu asks for.
        Object data = slot(root, 12);
        Object manager = slot(data, 16);
        String order = "2456780";
        String seen = String.valueOf(stage(data));
        Object shown = null;
        for (int i = 0; i < 500 && (shown = slot(manager, 0)) == null; i++) {
            Thread.sleep(20);
            String s = String.valueOf(stage(data));
            assertTrue("stage " + s + " after " + seen, order.indexOf(s) >= order.indexOf(seen.charAt(seen.length() - 1)));
            seen += seen.endsWith(s) ? "" : s;
        }
        assertTrue("boot not done: " + seen, seen.endsWith("0"));
        assertNotNull("no screen shown", shown);
        assertEquals((short) 13, field(shown, "count"));

        // The language menu opens on English; up and fire choose German, then fire answers the
        // sound question, and after the two timed splashes the main menu shows.
        Canvas canvas = (Canvas) Display.getDisplay(app).getCurrent();
        Thread.sleep(500);
        press(canvas, Canvas.UP);
        press(canvas, Canvas.FIRE);
        waitForScreen(manager, 107, 5000);
        // The language node (type 48) holds the chosen language's id: 10 is German.
        assertEquals((short) 10, field(slot(data, 11), "mode"));
        Thread.sleep(500);
        press(canvas, Canvas.FIRE);
        waitForScreen(manager, 158, 15000);
    }
}
