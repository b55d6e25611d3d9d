import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Starts the MIDlet in MicroEmulator's headless host, as the README's start command does, and
 * plays the menu jobs with the keys, one test a job, in order: the boot to the main menu in the
 * chosen language, options, help, the quick game setup, statistics, achievements, the career
 * (its first visit, a ring game and a tournament left and given up, then a tournament won at
 * the table: the buy-in paid, the first place's prize credited, also after a pause at its
 * result), the "more games" catalogue,
 * another language chosen in options and exit with the save.
 * The host loads the program through its own class loader, so the program's classes are reached
 * by reflection through the MIDlet's loader.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    /**
     * The tests run in name order on one running MIDlet, and these fields carry its state from a_
     * to the later tests.
     */
    private static MIDlet app;
    private static ClassLoader loader;
    private static Canvas canvas;
    // The game root's data container (type 178) and its screen manager (type 57).
    private static Object data;
    private static Object manager;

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
        // Counters are the int array in slots[0].
        return ((int[]) slot(node, 0))[i];
    }

    // The stage the root's next tick runs (ActionRules.executeOpcode case 121), 0 when done: the
    // top of the boot stack (type 85) in slot 1 of the root's data container.
    private static int stage() throws Exception {
        Object stages = slot(data, 1);
        // Counter 0 of the stack node is the top index into its int array in slots[1]; no stack
        // means the boot is done.
        return stages == null ? 0 : ((int[]) slot(stages, 1))[counter(stages, 0)];
    }

    // Waits up to ms for the screen manager to show a screen of the given type.
    private static Object waitForScreen(int type, int ms) throws Exception {
        // Polls every 20 ms, ms / 20 times; a null screen is skipped.
        for (int i = 0; i < ms / 20; i++) {
            Object shown = slot(manager, 0);
            if (shown != null && ((Short) field(shown, "type")).intValue() == type) {
                // Pauses 300 ms after the screen appears, so the next key reaches it.
                Thread.sleep(300);
                return shown;
            }
            Thread.sleep(20);
        }
        // Throwing AssertionError makes a timeout a test failure.
        throw new AssertionError("screen " + type + " not shown");
    }

    // Presses and releases a key on the MIDlet's canvas, as the host does.
    private static void key(int keyCode) throws Exception {
        for (String name : new String[] {"keyPressed", "keyReleased"}) {
            Method m = canvas.getClass().getDeclaredMethod(name, int.class);
            m.setAccessible(true);
            m.invoke(canvas, keyCode);
            Thread.sleep(100);
        }
    }

    private static void press(int action) throws Exception {
        key(canvas.getKeyCode(action));
    }

    // Moves the main menu's highlight to item i (Career 0 ... More games 6, Exit 7) and fires it.
    private static void choose(int item) throws Exception {
        Object list = slot(waitForScreen(158, 2000), 16);
        // Int 2 of the list's slot 5 is the highlighted row, where the moves start from.
        int row = ((int[]) slot(list, 5))[2];
        for (; row < item; row++) {
            press(Canvas.DOWN);
        }
        for (; row > item; row--) {
            press(Canvas.UP);
        }
        press(Canvas.FIRE);
    }

    @Test
    public void a_bootReachesTheMainMenuInTheChosenLanguage() throws Exception {
        // Headless keeps the record stores in memory.
        org.microemu.app.Headless.main(new String[] {"--propertiesjad", "src/main/jad/holdem.jad", "texasholdemDeluxe"});
        app = MIDletBridge.getCurrentMIDlet();
        assertNotNull("startApp did not run", app);
        loader = app.getClass().getClassLoader();
        Object root = get("Engine", "activeGame");
        // The game root has type 121.
        assertEquals((short) 121, field(root, "type"));
        assertTrue("no game thread", ((Thread) field(get("Engine", "runtime"), "thread")).isAlive());

        // Stages only move forward through 2, 4, 5, 6, 7, 8 and done (0); then the screen manager
        // shows the language menu (type 13), which Force-Locale: menu asks for.
        data = slot(root, 12);
        manager = slot(data, 16);
        // The stage digits in their only allowed order. Stages are single digits, so each one is
        // found by its character.
        String order = "2456780";
        String seen = String.valueOf(stage());
        // The boot is watched until the manager shows a screen, for up to 500 polls of 20 ms, 10
        // s.
        for (int i = 0; i < 500 && slot(manager, 0) == null; i++) {
            Thread.sleep(20);
            String s = String.valueOf(stage());
            // A stage must not come before the last one seen in the order. A stage not in the
            // string gives indexOf -1 and fails.
            assertTrue("stage " + s + " after " + seen, order.indexOf(s) >= order.indexOf(seen.charAt(seen.length() - 1)));
            // A stage is added only when it changes, so a stage held over several polls appears
            // once.
            seen += seen.endsWith(s) ? "" : s;
        }
        assertTrue("boot not done: " + seen, seen.endsWith("0"));
        waitForScreen(13, 1000);

        // The language menu opens on English; up and fire choose German, then fire answers the
        // sound question, and after the two timed splashes the main menu shows.
        canvas = (Canvas) Display.getDisplay(app).getCurrent();
        press(Canvas.UP);
        press(Canvas.FIRE);
        waitForScreen(107, 5000);
        // The language node (type 48) holds the chosen language's id: 10 is German.
        assertEquals((short) 10, field(slot(data, 11), "mode"));
        press(Canvas.FIRE);
        waitForScreen(158, 15000);
    }

    // The card design: int 2 of the active root view's slot 5 (Engine.setSlotRank).
    private static int design() throws Exception {
        return ((int[]) slot(slot(get("Engine", "menuRoot"), 2), 5))[2];
    }

    @Test
    public void b_optionsChangeTheCardDesign() throws Exception {
        // Options (item 2); its row 4 is the card design: right picks the next one, fire sets it.
        choose(2);
        Object list = slot(waitForScreen(58, 3000), 16);
        int design = design();
        // Each press is waited for (the game reads the keys from its queue, later under load).
        for (int i = 0, row = ((int[]) slot(list, 5))[2]; i < 10 && row != 4; i++, row = ((int[]) slot(list, 5))[2]) {
            press(Canvas.DOWN);
            for (int j = 0; j < 100 && ((int[]) slot(list, 5))[2] == row; j++) {
                Thread.sleep(20);
            }
        }
        press(Canvas.RIGHT);
        press(Canvas.FIRE);
        // Waits up to 5 s for the design to change.
        for (int i = 0; i < 250 && design() == design; i++) {
            Thread.sleep(20);
        }
        assertTrue("card design unchanged", design() != design);
        // The right soft key goes back to the main menu.
        key(-7);
        waitForScreen(158, 3000);
    }

    @Test
    public void c_helpOpensAndGoesBack() throws Exception {
        choose(5);
        waitForScreen(186, 3000);
        key(-7);
        waitForScreen(158, 3000);
    }

    @Test
    public void d_quickGameSetupOpensAndGoesBack() throws Exception {
        Object menu = slot(manager, 0);
        choose(1);
        Object setup = waitForScreen(122, 3000);
        // The setup must be a new screen object, not the menu.
        assertNotSame(menu, setup);
        // A hint pops up over the setup on the first visit; OK (the right soft key) closes it,
        // then the right soft key goes back.
        Thread.sleep(1500);
        key(-7);
        Thread.sleep(500);
        // Tournament (the game type row, right) switches the Blinds row off: it keeps 5/10.
        for (int action : new int[] {Canvas.DOWN, Canvas.RIGHT, Canvas.DOWN, Canvas.RIGHT, Canvas.RIGHT}) {
            press(action);
        }
        assertEquals(0, ((int[]) slot(slot(setup, 17), 5))[2]);
        key(-7);
        waitForScreen(158, 3000);
    }

    // The statistics rows' values (slots[18], rows of type 189: the value layer's text).
    private static String statistics;

    private static String rows(Object screen) throws Exception {
        String s = "";
        for (Object row : (Object[]) slot(screen, 18)) {
            s += text(slot(slot(row, 7), 5)) + " ";
        }
        return s;
    }

    // Right shows the next page: its rows once they change (the game reads the keys later under
    // load).
    private static String nextPage(Object screen) throws Exception {
        String shown = rows(screen);
        press(Canvas.RIGHT);
        // Waits up to 3 s for the rows to change; if they never do, the old text is returned and
        // the caller's assertion decides.
        for (int i = 0; i < 100 && rows(screen).equals(shown); i++) {
            Thread.sleep(30);
        }
        return rows(screen);
    }

    @Test
    public void e_statisticsOpenAndGoBack() throws Exception {
        // Page 3 (right twice): the hands' rows.
        choose(3);
        Object screen = waitForScreen(168, 3000);
        // The first press only passes page 2; page 3's text is kept for h_ to compare.
        nextPage(screen);
        statistics = nextPage(screen);
        key(-7);
        waitForScreen(158, 3000);
    }

    @Test
    public void f_achievementsOpenAndGoBack() throws Exception {
        choose(4);
        // Type 0 is awaited as a screen with type 0, not an empty screen, which waitForScreen
        // skips.
        waitForScreen(0, 3000);
        // The first visit shows a hint; OK closes it, then back.
        Thread.sleep(1500);
        key(-7);
        Thread.sleep(500);
        key(-7);
        waitForScreen(158, 3000);
    }

    // The venue screen's hints and events, one by one, each closed once shown (step 4): the
    // table hint (96 mode 1) has its OK on the left soft key, the others on the right; until the
    // screen's steps reach their end (selected 8). Tells what was shown, each followed by "|":
    // "table hint", or a message pop-up's (193) text, "hint" when it is one of its table's hints
    // (L135 0..4).
    private static String closePopUps(Object venue) throws Exception {
        String shown = "|";
        // Up to 80 polls of 300 ms, 24 s. It ends once six polls in a row, about 1.8 s, find no
        // pop-up and selected at 8.
        for (int i = 0, idle = 0; i < 80 && idle < 6; i++) {
            Thread.sleep(300);
            Object popup = slot(venue, 7);
            idle = popup == null && ((Short) field(venue, "selected")).intValue() == 8 ? idle + 1 : 0;
            // A pop-up is read and closed only at step 4.
            if (popup != null && ((Short) field(popup, "step")).intValue() == 4) {
                boolean advice = ((Short) field(popup, "type")).intValue() == 96;
                if (advice) {
                    shown += ((Short) field(popup, "mode")).intValue() == 1 ? "table hint|" : "advice|";
                } else {
                    Object view = ((Object[]) slot(slot(slot(popup, 3), 1), 4))[5];
                    String text = text(slot(((Object[]) slot(view, 6))[0], 5));
                    Object[] texts = (Object[]) slot(slot(slot(popup, 10), 1), 4);
                    for (int k = 0; k < 5; k++) {
                        // A text equal to any of the five table hints is recorded as "hint".
                        text = texts[k] != null && text.equals(text(texts[k])) ? "hint" : text;
                    }
                    shown += text + "|";
                }
                // Every type-96 pop-up is closed with the left soft key, and message pop-ups with
                // the right one.
                key(advice ? -6 : -7);
            }
        }
        assertEquals((short) 8, field(venue, "selected"));
        return shown;
    }

    // The messages after a career game tell its result: one at least, none empty, none a hint.
    private static void assertResultShown(String shown) {
        // More than the leading "|" means at least one message; "||" would mean an empty text.
        assertTrue(shown, shown.length() > 1 && shown.indexOf("|hint|") < 0 && shown.indexOf("||") < 0);
    }

    private static String text(Object buffer) throws Exception {
        String s = "";
        for (short c : (short[]) field(buffer, "chars")) {
            if (c == 0) {
                break;
            }
            s += (char) c;
        }
        return s;
    }

    // The career's bankroll: counter 0 of the profile (the active state's game data, slot 2).
    private static int bankroll() throws Exception {
        // The profile is slot 2 of the active state's data, slot 12 of menuRoot's slot 2.
        return counter(slot(slot(slot(get("Engine", "menuRoot"), 2), 12), 2), 0);
    }

    // A number of the game table (entry 28) as the career reads it: ActionDispatcher's
    // lookupValue (a venue's buy-ins) or lookupBonus (its tournament's Place 1..5 prizes).
    private static int table(String name, int venue, int column) throws Exception {
        // Static lookups are called by reflection through the MIDlet's loader and unboxed.
        return ((Integer) loader.loadClass("ActionDispatcher").getMethod(name, int.class, int.class).invoke(null, venue, column)).intValue();
    }

    // Play (the left soft key) asks for the game type: fire takes the tournament, right and
    // fire the ring game; the table opens.
    private static Object play(boolean ring) throws Exception {
        key(-6);
        Thread.sleep(1000);
        // Right moves from the tournament to the ring game.
        if (ring) {
            press(Canvas.RIGHT);
        }
        press(Canvas.FIRE);
        return waitForScreen(9, 8000);
    }

    // At the player's first turn the bar's first row (check or call) is taken, or its last (fold).
    private static void act(Object table, boolean fold) throws Exception {
        Object board = slot(table, 29);
        // Waits up to 30 s for the betting round at cursor 4.
        for (int i = 0; i < 600 && !(((Short) field(slot(board, 6), "type")).intValue() == 114
                && ((Short) field(slot(board, 6), "cursor")).byteValue() == 4); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(500);
        // Three presses up reach the bar's first row, or three down its last.
        for (int i = 0; i < 3; i++) {
            press(fold ? Canvas.DOWN : Canvas.UP);
        }
        press(Canvas.FIRE);
    }

    // The opponents from the first-th on are left with a chip at most (the seats' counter 2, the
    // player's seat last).
    private static void leaveAChip(Object table, int first) throws Exception {
        // Stops before the last seat, the player's.
        Object[] seats = (Object[]) slot(slot(slot(table, 31), 8), 1);
        for (int i = first; i < seats.length - 1; i++) {
            ((int[]) slot(seats[i], 0))[2] = Math.min(((int[]) slot(seats[i], 0))[2], 1);
        }
    }

    // The table's menu (right soft key) leaves for the main menu.
    private static void leave() throws Exception {
        // A pop-up on the table (the pots) takes the right soft key first; no screen is shown
        // while the menu comes.
        Object shown = slot(manager, 0);
        // Up to ten presses, 400 ms apart. A null screen ends the loop, as the menu is then
        // coming.
        for (int i = 0; i < 10 && shown != null && ((Short) field(shown, "type")).intValue() != 86; i++) {
            key(-7);
            Thread.sleep(400);
            shown = slot(manager, 0);
        }
        waitForScreen(86, 3000);
        // Down and fire take the menu's second row, which leaves the table.
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        waitForScreen(158, 5000);
    }

    // Career asks to continue the saved game: its No gives the game up (a tournament asks again,
    // its Yes) and the venue screen shows.
    private static Object giveUp(boolean tournament) throws Exception {
        // The main menu counts the bankroll up first (ResumeTest).
        Thread.sleep(3000);
        choose(0);
        Thread.sleep(1000);
        // Right and fire answer No.
        press(Canvas.RIGHT);
        press(Canvas.FIRE);
        if (tournament) {
            Thread.sleep(1000);
            press(Canvas.FIRE);
        }
        return waitForScreen(25, 5000);
    }

    @Test
    public void g_careerFirstVisitPopUpsCloseThenATournamentIsWon() throws Exception {
        choose(0);
        Object venue = waitForScreen(25, 3000);
        assertTrue("no table hint", closePopUps(venue).indexOf("|table hint|") >= 0);
        // Its status text shows its second line (the tournament) on the first look, as after a move.
        assertNotEquals("", text(slot(((Object[]) slot(slot(venue, 6), 4))[6], 5)));
        // A ring game played to the player's turn, left and given up: back on the venue screen
        // the chips at the table are the bankroll and its result shows, no hint text.
        int before = bankroll();
        // The opponents but the first are left with a chip: the call cannot take all the
        // player's chips but when the first goes all-in, and the game goes on.
        Object table = play(true);
        leaveAChip(table, 1);
        act(table, false);
        // The call paid, the profile (data slot 2) holds the player's chips at the table (counter 3).
        for (int i = 0; i < 200 && counter(slot(data, 2), 3) < 0; i++) {
            Thread.sleep(50);
        }
        leave();
        int chips = counter(slot(data, 2), 3);
        assertResultShown(closePopUps(giveUp(false)));
        // Bankroll = before - ring buy-in (column 1) + chips taken away: before 1000, buy-in 100
        // and 95 chips give 995.
        assertEquals(before - table("lookupValue", 0, 1) + chips, bankroll());
        // Given up, the game is saved no more: Career opens the venue screen, with no dialog.
        key(-7);
        waitForScreen(158, 5000);
        Thread.sleep(3000);
        choose(0);
        closePopUps(waitForScreen(25, 3000));
        // A tournament (its buy-in, column 2, which the venue screen shows, paid at the start)
        // left and given up pays nothing back; one played again is won.
        before = bankroll();
        table = play(false);
        // The tournament buy-in is taken when the table opens.
        assertEquals(before - table("lookupValue", 0, 2), bankroll());
        act(table, true);
        leave();
        closePopUps(giveUp(true));
        // Giving up returns nothing: the bankroll stays at before minus the buy-in.
        assertEquals(before - table("lookupValue", 0, 2), bankroll());
        before = bankroll();
        table = play(false);
        // The opponents are left with a chip at most at each turn of the player, who checks or
        // calls (the bar's first row) until the game is won (pop-up 193, event 31; an all-in
        // opponent wins a showdown now and then, so this takes up to some minutes); its OK ends
        // the game: the first place's prize (Place 1, the venue's column 0) is credited, no top-up.
        leaveAChip(table, 0);
        Object board = slot(table, 29);
        Object end = slot(table, 7);
        // At least 3600 polls of 50 ms, three minutes, before giving up on the win.
        for (int i = 0; i < 3600 && (end == null || ((Short) field(end, "type")).intValue() != 193); i++, end = slot(table, 7)) {
            if (((Short) field(slot(board, 6), "type")).intValue() == 114 && ((Short) field(slot(board, 6), "cursor")).byteValue() == 4) {
                // The opponents win chips back in the hands, so the limit is set again at each of
                // the player's turns.
                leaveAChip(table, 0);
                Thread.sleep(300);
                press(Canvas.FIRE);
            } else if (end != null && ((Short) field(end, "type")).intValue() == 68 && ((Short) field(end, "step")).intValue() == 4) {
                key(-7);
            } else if (i % 10 == 0) {
                key(-6);
            }
            Thread.sleep(50);
        }
        assertEquals((short) 193, field(end, "type"));
        // Waits up to 5 s for step 4 before reading the event index.
        for (int i = 0; i < 100 && ((Short) field(end, "step")).intValue() != 4; i++) {
            Thread.sleep(50);
        }
        assertEquals((short) 31, field(end, "index"));
        // Hidden and shown again (the host's pauseApp and startApp), the game menu takes the
        // table's place with its pop-up; Continue shows the pop-up again in a new frame at the
        // place of the old one, which is hidden, and its OK ends the game.
        Object frame = slot(end, 4);
        // The frame's index and turn, to check the new frame takes the old one's place.
        String place = field(frame, "index") + "," + field(frame, "turn");
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        waitForScreen(86, 5000);
        press(Canvas.FIRE);
        waitForScreen(9, 3000);
        for (int i = 0; i < 100 && (slot(table, 7) == null || ((Short) field(slot(table, 7), "step")).intValue() != 4); i++) {
            Thread.sleep(50);
        }
        end = slot(table, 7);
        assertEquals((short) 31, field(end, "index"));
        assertEquals(place, field(slot(end, 4), "index") + "," + field(slot(end, 4), "turn"));
        // The old frame must be hidden, mode 0.
        assertEquals(0, ((Short) field(frame, "mode")).intValue());
        key(-7);
        venue = waitForScreen(25, 5000);
        // Bankroll = before - tournament buy-in (column 2) + first prize (column 0): before 1000,
        // buy-in 200 and prize 600 give 1400.
        assertEquals(before - table("lookupValue", 0, 2) + table("lookupBonus", 0, 0), bankroll());
        assertResultShown(closePopUps(venue));
        key(-7);
        waitForScreen(158, 5000);
    }

    @Test
    public void h_statisticsShowThePlayAndEachPageItsRows() throws Exception {
        // Right shows page 2, its seven rows; right again page 3, whose rows the tournament's
        // hands moved.
        choose(3);
        Object screen = waitForScreen(168, 3000);
        // split drops the trailing empty part, so seven values give 7, as long as no value holds a
        // space.
        assertEquals(7, nextPage(screen).split(" ").length);
        // Page 3 must differ from the text e_ kept before the tournament.
        assertNotEquals(statistics, nextPage(screen));
        key(-7);
        waitForScreen(158, 3000);
    }

    @Test
    public void i_moreGamesListsTheJadsProductsAndGoesBack() throws Exception {
        // The catalogue (type 27) keeps the products MG_PRODUCTS names (ids in slots[1] of its
        // entries, slot 17), one list row each; the right soft key goes back.
        choose(6);
        Object shop = waitForScreen(27, 3000);
        String ids = "";
        // Counter 11 is the number of catalogue entries; each id is followed by a comma.
        for (int i = 0; i < counter(shop, 11); i++) {
            ids += text(slot(((Object[]) slot(shop, 17))[i], 1));
            ids += ",";
        }
        // The added comma matches the trailing one after the last id.
        assertEquals(app.getAppProperty("MG_PRODUCTS") + ",", ids);
        // The list's row count, int 1 of its slot 5, must equal the number of entries.
        assertEquals(counter(shop, 11), ((int[]) slot(slot(shop, 16), 5))[1]);
        key(-7);
        waitForScreen(158, 3000);
    }

    @Test
    public void j_aLanguageChosenInOptionsReachesTheMainMenu() throws Exception {
        // Options, Language (row 0): the menu opens on German, chosen at the boot; down and fire
        // choose English, back goes to the main menu, which was shown in German before: its
        // first row's label (slot 3) now reads the English text.
        choose(2);
        waitForScreen(58, 3000);
        press(Canvas.FIRE);
        waitForScreen(13, 3000);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        waitForScreen(58, 3000);
        key(-7);
        Object row = ((Object[]) slot(slot(waitForScreen(158, 3000), 16), 6))[0];
        // The first row, Career, must read in English after the switch.
        assertEquals("Career", text(slot(slot(row, 3), 5)));
    }

    @Test
    public void z_exitSavesAndLeaves() throws Exception {
        choose(7);
        // Waits up to 2 s for the MIDlet's exiting flag.
        for (int i = 0; i < 100 && !((Boolean) field(app, "exiting")).booleanValue(); i++) {
            Thread.sleep(20);
        }
        assertTrue("not exiting", ((Boolean) field(app, "exiting")).booleanValue());
        // listRecordStores returns null when the MIDlet has no record store.
        String[] stores = RecordStore.listRecordStores();
        assertNotNull("nothing saved", stores);
    }
}
