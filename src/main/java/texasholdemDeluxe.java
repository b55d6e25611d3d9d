import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the game root on a full-screen canvas and runs the game loop on its own
 * thread, the one lock side 1 belongs to.
 */
public final class texasholdemDeluxe extends MIDlet implements Runnable {
    // Set by exitApp; ends the game loop.
    public boolean exiting;
    // Set with url when exitApp is to open the browser before leaving.
    public boolean launchUrl;
    public String url;

    // Lifecycle: stopped by event 5 until event 6 is drained, paused between pauseApp and
    // startApp; suspended remembers whether the audio root was already hidden at the last event 5.
    public boolean stopped, paused, suspended, busy;
    // First pause time, -1 until then (ActionRules.startTimerIfIdle).
    public long startTime = -1;

    // Events of ComponentUtil.recordEvent, four shorts a long: 1 = key, 9 = pointer, 5/6 = hide/show.
    public long[] events = new long[32];
    public int eventCount;

    protected void startApp() {
        // A second startApp, after pauseApp, only resumes and queues the show event; building
        // again would start a second root and loop thread.
        if (Engine.app == this) {
            paused = false;
            ComponentUtil.recordEvent((short) 6, (short) 0, (short) 0, (short) 0, this);
            return;
        }
        Engine.app = this;
        Screen screen = new Screen();
        screen.setFullScreenMode(true);
        Engine.canvas = screen;
        // The root view takes its bounds from the screen rectangle.
        short[] rect = (short[]) Engine.screenBounds.slots[1];
        rect[2] = (short) screen.getWidth();
        rect[3] = (short) screen.getHeight();
        Engine.activeGame = new CardGame(121);
        Display.getDisplay(this).setCurrent(screen);
        Engine.runtime.thread = new Thread(this);
        Engine.runtime.thread.start();
    }

    protected void pauseApp() {
        ActionRules.startTimerIfIdle(this);
        paused = true;
    }

    // exitApp short of notifyDestroyed: save everything and close the players.
    protected void destroyApp(boolean unconditional) {
        exiting = true;
        // Every acquireLock is paired with releaseLock in a finally, so a throwing close or
        // dispose cannot leave the lock held.
        ComponentUtil.acquireLock();
        try {
            ActionDispatcher.closeDialog(Engine.activeGame);
            Engine.disposeAll(ActionRules.getRoot());
        } finally {
            ActionRules.releaseLock();
        }
    }

    // The game loop: events, one queued load, one tick of the active root's tick list, redraw, quit.
    public void run() {
        long last = System.currentTimeMillis();
        for (int frame = 0; !exiting; frame++) {
            long now = System.currentTimeMillis();
            ComponentUtil.acquireLock();
            try {
                long[] batch;
                // The copy and the reset of eventCount happen in one block on the events monitor,
                // so no event is both dispatched and kept.
                synchronized (events) {
                    batch = new long[eventCount];
                    System.arraycopy(events, 0, batch, 0, eventCount);
                    eventCount = 0;
                }
                for (int i = 0; i < batch.length; i++) {
                    // Unpacks the four shorts: type from bits 48-63, code 32-47, a 16-31, b 0-15;
                    // each cast keeps the low 16 bits.
                    dispatch((short) (batch[i] >> 48), (short) (batch[i] >> 32), (short) (batch[i] >> 16), (short) batch[i]);
                }
                // One queued resource loads per frame (ActionRules.buildNode queues them).
                Vector queue = (Vector) Engine.registry.slots[8];
                if (!queue.isEmpty()) {
                    CardGame loader = (CardGame) queue.elementAt(0);
                    queue.removeElementAt(0);
                    Engine.loadEntry(loader);
                }
                // Nothing moves while stopped (event 5 until event 6).
                if (!stopped) {
                    // The step gets the milliseconds since the previous frame; the first frame
                    // gets about 0.
                    ActionRules.executeOpcode(frame, (int) (now - last), (CardGame) ComponentUtil.getActiveState().slots[8]);
                }
            } finally {
                ActionRules.releaseLock();
            }
            // Updated after the tick, so the next delta covers this frame's work, paint and sleep.
            last = now;
            CardGame root = ComponentUtil.getActiveState();
            // Paints only when short value 2 is set; serviceRepaints returns once paint has run,
            // outside the lock.
            if (ComponentUtil.getSlotValue(2, root) != 0) {
                ActionDispatcher.setLowFlag(false, root);
                Screen screen = (Screen) Engine.canvas;
                screen.repaint();
                screen.serviceRepaints();
            }
            // Short value 3 is the quit request (action -75).
            if (ComponentUtil.getSlotValue(3, root) != 0) {
                ComponentUtil.exitApp(this);
                // Returns at once, so no further frame runs after exitApp.
                return;
            }
            // About 20 ms between frames, on top of the frame's own work.
            Engine.sleep(20);
        }
    }

    // Keys go to the focused view (slots[6] of the root), the pointer to the view under it; each
    // walks up the parents until one handles it.
    private void dispatch(short type, short code, short a, short b) {
        CardGame root = ComponentUtil.getActiveState();
        CardGame target = (CardGame) root.slots[6];
        int arg = a;
        // Show only clears stopped; anything queued while hidden is dispatched as usual.
        if (type == 6) {
            stopped = false;
            return;
        }
        // Hidden (event 5): the root's step posts -79 to the screen on show (ActionRules.dispatchStep);
        // a table in play hurries its stage and opens the game menu (-20), shown once event 6 comes.
        if (type == 5) {
            ActionRules.dispatchStep(root);
            return;
        }
        if (type == 9) {
            // x in bits 18 and up, y in bits 4-17, pointer 0 in bits 0-3.
            arg = (a & 0x3fff) << 18 | (b & 0x3fff) << 4;
            target = ActionRules.findTarget(a, b, root);
            // A pointer over no view goes to the root.
            if (target == null) {
                target = root;
            }
        } else if (type != 1) {
            // Types other than 1, 5, 6 and 9 are dropped.
            return;
        } else if (code == -125 && (target == null || target.type != 16)) {
            // Fire presses the focused button (its release, -125 0, sends the button's code,
            // ComponentUtil.handleEvent); a view node or text view has no button to press.
            return;
        }
        ActionRules.walkChain(target, code, arg, target);
    }

    /** Full-screen canvas: paints the active root's children and queues keys, pointer, hide/show. */
    static final class Screen extends Canvas {
        // Graphics node: Graphics in slots[2], clip x/y/w/h in step/index/turn/mode, translation
        // in cursor/selected.
        private final CardGame gfx = new CardGame(7);

        Screen() {
            Engine.init((short) 7, 3, 0, -1, 0, -1, 0, -1, gfx);
        }

        protected void paint(Graphics g) {
            short[] rect = (short[]) Engine.screenBounds.slots[1];
            // Translation resets to 0 and the clip to the screen rectangle on every paint,
            // whatever the last paint left.
            gfx.slots[2] = g;
            gfx.cursor = 0;
            gfx.selected = 0;
            gfx.step = rect[0];
            gfx.index = rect[1];
            gfx.turn = rect[2];
            gfx.mode = rect[3];
            g.setClip(rect[0], rect[1], rect[2], rect[3]);
            Engine.paintDefault(gfx, ComponentUtil.getActiveState());
        }

        // Pressed -119, released -121 (a soft key goes down on -119 and acts on -121,
        // ComponentUtil.handleEvent; a list steps on -119); arrows are actions 1-4, the soft keys
        // 5 (left) and 6 (right), star 17 (the table's hand advice, ActionDispatcher
        // canHandleAction 130); fire is -125.
        private void key(int code, int keyCode) {
            // Soft keys and star are matched on raw codes first; a nonzero a switches on 0, which
            // no game action equals, so no case runs.
            int a = keyCode == -6 ? 5 : keyCode == -7 ? 6 : keyCode == KEY_STAR ? 17 : 0;
            switch (a != 0 ? 0 : getGameAction(keyCode)) {
                case UP: a = 1; break;
                case DOWN: a = 2; break;
                case LEFT: a = 3; break;
                case RIGHT: a = 4; break;
                case FIRE:
                    // Fire posts only on the press, as code -125 with a 0; its release posts
                    // nothing.
                    if (code == -119) {
                        record(1, -125, 0, 0);
                    }
                    return;
            }
            // Keys mapping to no action are dropped.
            if (a != 0) {
                record(1, code, a, 0);
            }
        }

        private static void record(int type, int code, int a, int b) {
            ComponentUtil.recordEvent((short) type, (short) code, (short) a, (short) b, Engine.app);
        }

        protected void keyPressed(int keyCode) {
            key(-119, keyCode);
        }

        protected void keyReleased(int keyCode) {
            key(-121, keyCode);
        }

        protected void pointerPressed(int x, int y) {
            record(9, -117, x, y);
        }

        protected void pointerDragged(int x, int y) {
            record(9, -116, x, y);
        }

        protected void pointerReleased(int x, int y) {
            record(9, -115, x, y);
        }

        protected void hideNotify() {
            record(5, 0, 0, 0);
        }

        protected void showNotify() {
            record(6, 0, 0, 0);
        }
    }
}
