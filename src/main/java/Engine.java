import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * The object model every piece builds on: node set-up, the int arrays of a node, child lists,
 * update lists, entry tables, byte queues, release, and the global nodes.
 */
public final class Engine {

    /** Holds the game thread; lock side 1 belongs to it. */
    public static final class Runner {
        public Thread cursor;
    }

    // The application; the MIDlet class sets it first in startApp. Typed MIDlet until that class
    // is written.
    public static MIDlet app;

    // The game root (type 121), set by the MIDlet once it is built; closeDialog saves through it.
    public static CardGame activeGame;

    // Display manager: slots[1] and slots[2] hold the active root view, slots[4] the shared 128.
    public static CardGame menuRoot = new CardGame(1);

    // Screen rectangle {0, 0, width, height} in slots[1]; the MIDlet writes the canvas size into
    // entries 2 and 3 before the game root is built.
    public static CardGame spriteListRoot = new CardGame(new int[] {240, 320, 0}, 31);

    // Counter 0 is the random seed; slots[3] and slots[6] are filled lazily.
    public static CardGame globals = newNode(7, 1);

    // Resource registry: slots[1] holds the entries by id & 0x7fff, slots[8] the load queue.
    public static CardGame registry = newRegistry();

    // Audio state: short value 6 of slots[2] tells whether sound is switched on.
    public static CardGame audio = newAudio();

    // Two-party lock: re-entry depth per side (1 = game thread, 0 = others) and the waiting side.
    public static int[] lockDepth = new int[2];
    public static int owner;

    public static Runner runtime = new Runner();

    // Parent code of each type code, -1 at the top; no type derives from another in this game.
    public static short[] parents = newParents(203);

    // Two decoded rows of up to four channels each, at offsets 0 and 4.
    public static int[] scratch = new int[8];

    // Less than 1 MB of heap: buildNode collects garbage before it queues a load.
    public static boolean lowMemory = Runtime.getRuntime().totalMemory() < 1048576;

    // Target passed to ComponentUtil.select after every frame; the MIDlet sets it to its canvas.
    public static Object defaultCard;

    // One sound channel: type 26 builds exactly one, and every channel loop runs to this bound.
    public static int maxEntries = 1;

    private static CardGame newNode(int nSlots, int nInts) {
        // Type 7 has no slots and no set-up of its own, so it is reshaped here.
        CardGame node = new CardGame(7);
        init((short) 7, nSlots, 0, -1, nInts, 0, 0, -1, node);
        return node;
    }

    private static CardGame newRegistry() {
        CardGame node = new CardGame(8);
        node.slots[1] = new CardGame[32768];
        return node;
    }

    private static CardGame newAudio() {
        CardGame node = newNode(3, 0);
        CardGame state = newNode(3, 0);
        state.slots[2] = new short[8];
        node.slots[2] = state;
        return node;
    }

    private static short[] newParents(int n) {
        short[] codes = new short[n];
        for (int i = 0; i < n; i++) {
            codes[i] = -1;
        }
        return codes;
    }

    /**
     * First call of every CardGame constructor: sets the type code and allocates the object slots
     * with the short, int and extra arrays in the slots given (a count of 0 allocates nothing).
     */
    public static void init(short type, int nSlots, int nShorts, int shortSlot, int nInts, int intSlot, int nExtra, int extraSlot, CardGame o) {
        o.count = type;
        o.slots = new Object[nSlots];
        if (nShorts > 0) {
            o.slots[shortSlot] = new short[nShorts];
        }
        if (nInts > 0) {
            o.slots[intSlot] = new int[nInts];
        }
        if (nExtra > 0) {
            o.slots[extraSlot] = new byte[nExtra];
        }
    }

    // Counter i: the int array in slot 0, read back by ActionRules.getCounter.
    public static void setCounter(int i, int v, CardGame o) {
        ((int[]) o.slots[0])[i] = v;
    }

    // Int i of a view: the int array in slot 5, read back by ActionRules.getCountAt.
    public static void setValue(int i, int v, CardGame o) {
        ((int[]) o.slots[5])[i] = v;
    }

    // Statistics value i: the int array in slot 3.
    public static int getCounterValue(byte i, CardGame o) {
        return ((int[]) o.slots[3])[i];
    }

    /**
     * A stage node (types 6, 50, 64, ...) reads its board from slots[2] and the entry holder of
     * the data container (slots[0] of slot 12, the type-29 node) from slots[0]. The view in
     * slots[1] is bound later through setSource.
     */
    public static void inherit(CardGame source, CardGame stage) {
        stage.slots[2] = source;
        stage.slots[0] = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[0];
    }

    // A type-67 frame draws the nine-slice skin it is built from, kept in slots[6].
    public static void attach(CardGame source, CardGame frame) {
        frame.slots[6] = source;
    }

    // Popups 39, 44 and 68 take the common item set-up, starting disabled.
    public static void initControl(CardGame owner, CardGame parent, CardGame anchor, byte style, CardGame popup) {
        ComponentUtil.initState(owner, parent, anchor, style, false, popup);
    }

    // Type 132 gets the buffers writeHeader saves, and an empty pair in slots[5].
    public static void initLayout(CardGame panel) {
        clearBuffers(panel);
        Pair pair = new Pair();
        pair.first = -1;
        panel.slots[5] = pair;
    }

    /**
     * Fresh buffers of a type-72/103/132 panel: two bytes in slots[1] and slots[2] and four empty
     * pairs in slots[6], the parts ActionDispatcher.writeHeader saves.
     */
    public static void clearBuffers(CardGame params) {
        params.slots[1] = new byte[2];
        params.slots[2] = new byte[2];
        Pair[] pairs = new Pair[4];
        for (int i = 0; i < 4; i++) {
            pairs[i] = new Pair();
            pairs[i].first = -1;
            pairs[i].second = -1;
        }
        params.slots[6] = pairs;
    }

    // Saved parameter table of a panel: counter 1 of the type-161 node it was built from, -1 for none.
    public static int storedIndex(CardGame params) {
        return ActionRules.findStageIndex(params);
    }

    // Binds a container back to the view that owns it.
    public static void setSource(CardGame owner, CardGame container) {
        container.slots[1] = owner;
    }

    /**
     * Links an entry to what it drives. A type-33 entry keeps the node in slots[3], where
     * unlinkSlot and insertAt find it. Any other holder is a screen stack: slots[2] is the top
     * (ActionRules.getSubNode) and the Vector in slots[1] keeps the screens under it.
     */
    public static void linkNode(CardGame owner, CardGame entry) {
        if (entry.count == 33) {
            entry.slots[3] = owner;
            return;
        }
        if (entry.slots[2] != null) {
            if (entry.slots[1] == null) {
                entry.slots[1] = new Vector(0, 8);
            }
            ((Vector) entry.slots[1]).addElement(entry.slots[2]);
        }
        entry.slots[2] = owner;
    }

    // A screen opened from a menu is pushed on the same stack as linkNode's screens.
    public static void setParentLink(CardGame child, CardGame parent) {
        linkNode(child, parent);
    }

    // Unlinks the entry of owner's table whose slots[3] is link (ActionRules.clearSlot does the rest).
    public static void detachChild(CardGame link, CardGame owner) {
        CardGame[] entries = (CardGame[]) owner.slots[0];
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] != null && (CardGame) entries[i].slots[3] == link) {
                ActionRules.clearSlot((byte) i, owner);
                return;
            }
        }
    }

    /**
     * Registers node in an update list (Vector in slots[1]); a node already listed is not added
     * twice.
     */
    public static void addChild(CardGame node, CardGame list) {
        Vector nodes = (Vector) list.slots[1];
        if (!nodes.contains(node)) {
            nodes.addElement(node);
        }
    }

    public static boolean containsChild(CardGame node, CardGame list) {
        return ((Vector) list.slots[1]).contains(node);
    }

    // Element i of an update list.
    public static CardGame getSlot(int i, CardGame list) {
        return (CardGame) ((Vector) list.slots[1]).elementAt(i);
    }

    public static void appendAll(Vector dst, Vector src) {
        for (int i = 0; i < src.size(); i++) {
            dst.addElement(src.elementAt(i));
        }
    }

    /**
     * Children of a view form a list: parent.slots[3] is the head, slots[4] the tail, and each
     * child's slots[0] is the one before it. The next child is found by walking back from the tail.
     */
    public static CardGame nextSibling(CardGame node, CardGame parent) {
        CardGame next = null;
        CardGame n = (CardGame) parent.slots[4];
        while (n != null && n != node) {
            next = n;
            n = (CardGame) n.slots[0];
        }
        return next;
    }

    // The i-th child counted from the head, null past the tail.
    public static CardGame getChild(int i, CardGame parent) {
        CardGame n = (CardGame) parent.slots[3];
        for (int k = 0; k < i && n != null; k++) {
            n = nextSibling(n, parent);
        }
        return n;
    }

    /**
     * Links node right after 'after' (at the head when after is null). An anchor that is not a
     * child of parent appends node at the tail.
     */
    public static void insertChild(CardGame node, CardGame after, CardGame parent) {
        CardGame next;
        if (after == null) {
            next = (CardGame) parent.slots[3];
        } else {
            CardGame n = (CardGame) parent.slots[4];
            next = null;
            while (n != null && n != after) {
                next = n;
                n = (CardGame) n.slots[0];
            }
            if (n == null) {
                after = (CardGame) parent.slots[4];
                next = null;
            }
        }
        node.slots[0] = after;
        if (after == null) {
            parent.slots[3] = node;
        }
        if (next != null) {
            next.slots[0] = node;
        } else {
            parent.slots[4] = node;
        }
    }

    // A chain end (type 5) has no child list and holds the attached node in slots[2] instead.
    public static boolean isDeferred(CardGame parent) {
        return parent.count == 5;
    }

    // Hands the node held by the old holder to the new one.
    public static void moveChild(CardGame child, CardGame newParent, CardGame oldParent) {
        if ((CardGame) oldParent.slots[2] == child) {
            oldParent.slots[2] = null;
        }
        ActionRules.attachNode(child, newParent);
    }

    /**
     * Save buffer k of a page (type 73, buffers in slots[1]), rewound so the caller reads or
     * writes it from the start.
     */
    public static CardGame getNodeAt(int k, CardGame holder) {
        CardGame buffer = ((CardGame[]) holder.slots[1])[k];
        setCounter(1, 0, buffer);
        return buffer;
    }

    // Restores a table part from a saved buffer.
    public static void linkNodes(CardGame node, CardGame target) {
        ActionDispatcher.readFrame(node, target);
    }

    // The seat holder (type 117: counter 0 seats, CardGame[] in slots[4]) of a table view.
    public static CardGame getHolder(CardGame ref) {
        return (CardGame) ref.slots[28];
    }

    /**
     * Entry i of a decoded table (Object[] in slots[4]). Index -1 takes the entry at the read
     * cursor (counter 1) and moves the cursor on.
     */
    public static Object getEntry(int i, CardGame table) {
        if (i == -1) {
            i = ActionRules.getCounter(1, table);
            setCounter(1, i + 1, table);
        }
        return ((Object[]) table.slots[4])[i];
    }

    // The registry entry for id, or null when its slot is empty or holds another id.
    public static CardGame findEntry(int id, CardGame registry) {
        CardGame entry = ((CardGame[]) registry.slots[1])[id & 0x7fff];
        if (entry != null && ActionRules.getCounter(0, entry) == id) {
            return entry;
        }
        return null;
    }

    // Codes without a screen of their own build nothing.
    public static CardGame createNode(int code, CardGame owner) {
        return null;
    }

    // Grows q.data to hold at least n bytes; the first q.size bytes are kept.
    public static void ensureCapacity(int n, ByteQueue q) {
        int length = q.data == null ? 0 : q.data.length;
        if (length >= n) {
            return;
        }
        byte[] data = new byte[n > 2 * length ? n : 2 * length];
        for (int i = 0; i < q.size; i++) {
            data[i] = q.data[i];
        }
        q.data = data;
    }

    // Index of the first b among the bytes in use, -1 when absent.
    public static int findInQueue(byte b, ByteQueue q) {
        for (int i = 0; i < q.size; i++) {
            if (q.data[i] == b) {
                return i;
            }
        }
        return -1;
    }

    // Length of the growable int array in slots[1] that ActionRules.ensureCapacity replaces.
    public static int getCapacity(CardGame holder) {
        return holder.slots[1] == null ? 0 : ((int[]) holder.slots[1]).length;
    }

    /**
     * Row count of a list view (int 1); the row array in slots[6] grows first when it is too short,
     * and int 0 keeps its length.
     */
    public static void setSize(int n, CardGame list) {
        CardGame[] rows = (CardGame[]) list.slots[6];
        if (rows == null || rows.length < n) {
            CardGame[] grown = new CardGame[n];
            for (int i = 0; rows != null && i < rows.length; i++) {
                grown[i] = rows[i];
            }
            list.slots[6] = grown;
            setValue(0, n, list);
        }
        setValue(1, n, list);
    }

    // A statistics holder in a non-zero mode keeps its values in slot 4 and is not counted.
    public static boolean isNonZeroMode(CardGame stats) {
        return stats.mode != 0;
    }

    // A child the data container also holds is shared and is left to the container.
    public static boolean isProtected(CardGame child, CardGame owner) {
        Object[] shared = ((CardGame) ComponentUtil.getActiveState().slots[12]).slots;
        for (int i = 0; i < shared.length; i++) {
            if (shared[i] == child) {
                return true;
            }
        }
        return false;
    }

    // A popup or control that goes away leaves the update list.
    public static void clearState(CardGame node) {
        ActionDispatcher.removeFromList(node, (CardGame) ComponentUtil.getActiveState().slots[8]);
    }

    // A refreshed screen starts its two timers again, as ActionDispatcher.initialize leaves them.
    public static void clearNodeState(CardGame node) {
        setCounter(5, 0, node);
        setCounter(6, 0, node);
    }

    // Back to the state initState leaves: step 0 and counter 0 cleared.
    public static void reset(CardGame node) {
        node.step = 0;
        setCounter(0, 0, node);
    }

    // The root view drops its pending input and is redrawn.
    public static void resetAll(CardGame root) {
        root.pending = -1;
        ActionDispatcher.setLowFlag(true, root);
    }

    public static void releaseNode(CardGame node) {
        if (node != null) {
            ActionDispatcher.release(node);
        }
    }

    // Releases and clears the first n entries; the caller drops the array.
    public static void releaseNodes(CardGame[] nodes, int n) {
        ActionDispatcher.releaseAll(nodes, n, null);
    }

    // The current time, for ActionRules.getCurrentTime.
    public static Object getCurrent() {
        return new Long(System.currentTimeMillis());
    }

    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }
}
