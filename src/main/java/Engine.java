import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

/**
 * The object model the game builds on: node set-up, the int arrays of a node, child lists,
 * update lists, entry tables, byte queues, release, and the global nodes.
 */
public final class Engine {

    /** Holds the game thread; lock side 1 belongs to it. */
    public static final class Runner {
        public Thread thread;
    }

    // The application; the MIDlet class sets it first in startApp.
    public static texasholdemDeluxe app;

    // The game root (type 121), set by the MIDlet once it is built; closeDialog saves through it.
    public static CardGame activeGame;

    // Display manager: slots[1] and slots[2] hold the active root view, slots[4] the shared 128.
    public static CardGame menuRoot = new CardGame(1);

    // Screen rectangle {0, 0, width, height} in slots[1]; the MIDlet writes the canvas size into
    // entries 2 and 3 before the game root is built.
    public static CardGame screenBounds = new CardGame(new int[] {240, 320, 0}, 31);

    // Counter 0 is the random seed; slots[3] and slots[6] are filled lazily.
    public static CardGame globals = newNode(7, 1);

    // Resource registry: slots[1] holds the entries by id & 0x7fff, slots[8] the load queue.
    public static CardGame registry = newRegistry();

    // Audio state: short value 6 of slots[2] tells whether sound is switched on.
    public static CardGame audio = newAudio();

    // Two-party lock: re-entry depth per side (1 = game thread, 0 = others) and the waiting side.
    public static int[] lockDepth = new int[2];
    public static int waitingSide;

    public static Runner runtime = new Runner();

    // Parent code of each type code, -1 at the top: the table behind ActionRules.isChainReachable.
    public static short[] parents = newParents(203);

    // Two decoded rows of up to four channels each, at offsets 0 and 4.
    public static int[] scratch = new int[8];

    // Less than 1 MB of heap: buildNode collects garbage before it queues a load.
    public static boolean lowMemory = Runtime.getRuntime().totalMemory() < 1048576;

    // Target passed to ComponentUtil.select after every frame; the MIDlet sets it to its canvas.
    public static Object canvas;

    // One sound channel: type 26 builds exactly one, and every channel loop runs to this bound.
    public static int maxEntries = 1;

    /**
     * Builds a type-7 node reshaped to nSlots slots, with an int array of nInts in slot 0 (its
     * counters). For example, newNode(7, 1) gives seven slots and counter 0 only. An nInts of 0,
     * as the audio nodes use, leaves slot 0 null.
     */
    private static CardGame newNode(int nSlots, int nInts) {
        // Type 7 has no slots and no set-up of its own, so it is reshaped here.
        CardGame node = new CardGame(7);
        // Short and byte counts are 0, so init never touches the slots given as -1.
        init((short) 7, nSlots, 0, -1, nInts, 0, 0, -1, node);
        return node;
    }

    private static CardGame newRegistry() {
        CardGame node = new CardGame(8);
        // One cache slot per 15-bit id value, so findEntry's id & 0x7fff always lands inside the
        // array.
        node.slots[1] = new CardGame[32768];
        return node;
    }

    private static CardGame newAudio() {
        CardGame node = newNode(3, 0);
        CardGame state = newNode(3, 0);
        // Eight shorts; index 6 is the sound switch named at the audio field.
        state.slots[2] = new short[8];
        node.slots[2] = state;
        return node;
    }

    // Type ancestry, one parent per type: a timeline with ranges (53) is a kind of timeline list
    // (197), so broadcastNodes runs it and setKeyRange skips it.
    private static short[] newParents(int n) {
        // Every code starts with no parent (-1). n must exceed 53 or the single assignment below
        // throws.
        short[] codes = new short[n];
        for (int i = 0; i < n; i++) {
            codes[i] = -1;
        }
        codes[53] = 197;
        return codes;
    }

    /**
     * First call of every CardGame constructor: sets the type code and allocates the object slots
     * with the short, int and extra arrays in the slots given (a count of 0 allocates nothing).
     */
    public static void init(short type, int nSlots, int nShorts, int shortSlot, int nInts, int intSlot, int nExtra, int extraSlot, CardGame o) {
        // init replaces the whole slot array, so it must run before anything is stored in a slot.
        o.type = type;
        o.slots = new Object[nSlots];
        // A zero count leaves the slot null, which is why the slot index may be -1 when its count
        // is 0.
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
     * A stage node (types 6, 50, 64, ...) reads its board from slots[2], the entry holder of the
     * data container (slots[0] of slot 12, the type-29 node) from slots[0] and the hand state in
     * play (190, which 106 and 123 read) from slots[3]. The view in slots[1] is bound later
     * through setSource.
     */
    public static void inherit(CardGame source, CardGame stage) {
        stage.slots[2] = source;
        // The data container is read from the active state at call time, so the stage is bound to
        // whichever game state is active when it is built.
        stage.slots[0] = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[0];
        stage.slots[3] = ComponentUtil.getLayerBase();
    }

    // A type-67 frame draws the nine-slice skin it is built from, kept in slots[6].
    public static void attach(CardGame source, CardGame frame) {
        frame.slots[6] = source;
    }

    // Popups 39, 44 and 68 take the common item set-up, starting disabled.
    // They read the hand state in slots[10] (ComponentUtil.dispatch: 44 the seats and the seat
    // to act, 68 the pots and the blinds).
    public static void initControl(CardGame owner, CardGame parent, CardGame anchor, byte style, CardGame popup) {
        ComponentUtil.initState(owner, parent, anchor, style, false, popup);
        popup.slots[10] = ComponentUtil.getLayerBase();
    }

    // Type 132 gets the buffers writeHeader saves, and an empty pair in slots[5].
    public static void initLayout(CardGame panel) {
        // clearBuffers runs first: it fills slots 1 to 4 and 6, and leaves slot 5 for the header
        // pair set here.
        clearBuffers(panel);
        Pair pair = new Pair();
        // -1 is the empty mark that clearBuffers also gives its four pairs.
        pair.first = -1;
        panel.slots[5] = pair;
    }

    /**
     * Fresh buffers of a type-72/103/132 panel: two bytes in slots[1] and slots[2] and four empty
     * pairs in slots[6], the parts ActionDispatcher.writeHeader saves; an empty name in slots[4]
     * (the table copies its text 3 into the local player's, ComponentUtil.dispatch 9); the cards
     * of the seat's best hand in slots[3] (ActionDispatcher.saveItems).
     */
    public static void clearBuffers(CardGame panel) {
        // Every buffer is a new object, so a panel cleared again shares nothing with buffers
        // written before.
        panel.slots[3] = new ByteQueue();
        panel.slots[4] = new TextBuffer();
        panel.slots[1] = new byte[2];
        panel.slots[2] = new byte[2];
        Pair[] pairs = new Pair[4];
        for (int i = 0; i < 4; i++) {
            pairs[i] = new Pair();
            // Both halves are -1, the unused pair that applyNode reads back field by field.
            pairs[i].first = -1;
            pairs[i].second = -1;
        }
        panel.slots[6] = pairs;
    }

    // Style table of a player: counter 0 of the type-161 node it was built from (the group 0..7 that
    // ActionDispatcher.groupIndex gives its character; counter 1 is the character), -1 for none.
    // restoreParams reads style n from id 9 + n, the cache slot of entry 9 + n.
    public static int storedIndex(CardGame player) {
        // The recursion follows slots[9] until it reaches the type-161 node. A chain without one
        // ends at a null slots[9] and gives -1.
        if (player.type == 161) {
            return ActionRules.getCounter(0, player);
        }
        return (CardGame) player.slots[9] == null ? -1 : storedIndex((CardGame) player.slots[9]);
    }

    // Binds a container back to the view that owns it; an image view (type 4: a card's rank or
    // suit, ActionDispatcher.attachParts / updateByType) takes the owner as its sprite.
    public static void setSource(CardGame owner, CardGame container) {
        // An image view keeps its owner in slots[5] instead of slots[1], and at once restyles from
        // its int 0, the frame index setStyle also uses.
        if (container.type == 4) {
            container.slots[5] = owner;
            ActionRules.applyCellStyle(ActionDispatcher.getIntAt(0, container), container);
            return;
        }
        container.slots[1] = owner;
    }

    /**
     * Links an entry to what it drives. A type-33 entry keeps the node in slots[3], where
     * unlinkSlot and insertAt find it. Any other holder is a screen stack: slots[2] is the top
     * (ActionRules.getSubNode) and the Vector in slots[1] keeps the screens under it.
     */
    public static void linkNode(CardGame owner, CardGame entry) {
        // A type-33 entry is not a stack: the node replaces whatever slots[3] held, and nothing is
        // kept below it.
        if (entry.type == 33) {
            entry.slots[3] = owner;
            return;
        }
        // The old top goes into the Vector before owner replaces it, so markNode can pop back to
        // it. The Vector is made only when the first screen goes under, and grows by 8.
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
        // The arguments are swapped on purpose: the child becomes the top of the parent's stack.
        linkNode(child, parent);
    }

    // Unlinks the entry of owner's table whose slots[3] is link (ActionRules.clearSlot does the rest).
    public static void detachChild(CardGame link, CardGame owner) {
        CardGame[] entries = (CardGame[]) owner.slots[0];
        for (int i = 0; i < entries.length; i++) {
            // Entries are matched by identity of slots[3]. Only the first match is cleared, so a
            // link held by two entries leaves the second in place.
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
        // The guard keeps the list free of duplicates, so a node registered twice is still visited
        // once per pass.
        if (!nodes.contains(node)) {
            nodes.addElement(node);
        }
    }

    public static boolean containsChild(CardGame node, CardGame list) {
        return ((Vector) list.slots[1]).contains(node);
    }

    // Element i of an update list.
    public static CardGame getSlot(int i, CardGame list) {
        // Vector.elementAt throws for an i outside 0..size-1.
        return (CardGame) ((Vector) list.slots[1]).elementAt(i);
    }

    // The equity table's seat list (the second) takes the seats just collected (the first) in
    // their order; the caller empties its own list right after.
    public static void appendAll(Vector src, Vector dst) {
        // dst is emptied first, so it ends as an exact copy of src in the same order, not src
        // appended to its old content.
        dst.removeAllElements();
        for (int i = 0; i < src.size(); i++) {
            dst.addElement(src.elementAt(i));
        }
    }

    /**
     * Children of a view form a list: parent.slots[3] is the head, slots[4] the tail, and each
     * child's slots[0] is the one before it. The next child is found by walking back from the tail.
     */
    public static CardGame nextSibling(CardGame node, CardGame parent) {
        // The walk starts at the tail and follows slots[0] back links. The last node visited
        // before node is the one after it. For example, with tail C, C.slots[0] = B and B.slots[0]
        // = A, nextSibling(A) returns B.
        CardGame next = null;
        CardGame n = (CardGame) parent.slots[4];
        while (n != null && n != node) {
            next = n;
            n = (CardGame) n.slots[0];
        }
        // The result is null when node is the tail. When node is not in the list the walk runs to
        // the end and returns the last node seen, the head.
        return next;
    }

    // The i-th child in the order the children were linked (ComponentUtil.insertAfter appends:
    // slots[4] is the first linked, each child's slots[0] the one linked after it), null past the
    // last; the order bindActiveNodes paints them in.
    public static CardGame getChild(int i, CardGame parent) {
        // i 0 is the node in slots[4]. An i at or past the child count returns null instead of
        // throwing.
        CardGame n = (CardGame) parent.slots[4];
        for (int k = 0; k < i && n != null; k++) {
            n = (CardGame) n.slots[0];
        }
        return n;
    }

    /**
     * Links node right after 'after' (at the head when after is null). An anchor that is not a
     * child of parent appends node at the tail.
     */
    public static void insertChild(CardGame node, CardGame after, CardGame parent) {
        // next is the child that will follow node. Its back link (slots[0]) is pointed at node at
        // the end.
        CardGame next;
        if (after == null) {
            next = (CardGame) parent.slots[3];
        } else {
            // The walk goes from the tail; when it stops at 'after', next is the child just behind
            // 'after' in the walk, the one that follows it.
            CardGame n = (CardGame) parent.slots[4];
            next = null;
            while (n != null && n != after) {
                next = n;
                n = (CardGame) n.slots[0];
            }
            // The anchor was not found: node goes after the current tail. When parent has no
            // children the tail is null, so node becomes head and tail at once.
            if (n == null) {
                after = (CardGame) parent.slots[4];
                next = null;
            }
        }
        // Any earlier slots[0] of node is overwritten; node is not taken out of a list it was
        // already in.
        node.slots[0] = after;
        // Only an insert at the front changes the head.
        if (after == null) {
            parent.slots[3] = node;
        }
        // Without a follower node is now the last one, so it becomes the tail.
        if (next != null) {
            next.slots[0] = node;
        } else {
            parent.slots[4] = node;
        }
    }

    // A chain end (type 5) has no child list and holds the attached node in slots[2] instead.
    public static boolean isDeferred(CardGame parent) {
        return parent.type == 5;
    }

    // Hands the node held by the old holder to the new one.
    public static void moveChild(CardGame child, CardGame newParent, CardGame oldParent) {
        // The old holder lets go only if it still holds this very child; a holder that already
        // moved on keeps its node.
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
        // Only the position (counter 1) goes back to 0; the bytes of the buffer are left as they
        // are.
        CardGame buffer = ((CardGame[]) holder.slots[1])[k];
        setCounter(1, 0, buffer);
        return buffer;
    }

    /**
     * Posts state st to channel ch of the entry holder (type 29, slots[0]) as
     * ComponentUtil.dispatchEvent does; a channel no screen has filled yet (createRange,
     * spawnChild) has nothing to post to.
     */
    public static void applyStyle(byte ch, int st, CardGame holder) {
        // A null channel is skipped, and nothing is kept to be posted later.
        if (((CardGame[]) holder.slots[0])[ch] != null) {
            ComponentUtil.dispatchEvent(ch, (byte) st, holder);
        }
    }

    // The same post under another name (the table's release sends channel 7, which no table
    // build fills).
    public static void applyEvent(byte ch, int st, CardGame holder) {
        applyStyle(ch, st, holder);
    }

    /**
     * Restores one of the six saved parts from its save buffer (boot stage 4, ActionRules.dispatchSlot),
     * the exact mirror of storeNode. A buffer no save has filled (mode 0: refreshSlot marks a
     * written buffer with mode 1, readEntry brings the mark back from the record) restores nothing.
     */
    public static void linkNodes(CardGame buf, CardGame part) {
        // Mode 0 returns before any read, so the part keeps the values it was built with.
        if (buf.mode == 0) {
            return;
        }
        // Each case reads the same fields, widths and order that storeNode writes for the same
        // type. Changing one side alone shifts every later field of the buffer.
        switch (part.type) {
            case 152: {
                // Settings: the language choice (mode of the language node, through the proxy),
                // hints on/off, the card-deck design (int 2 of the game root).
                ActionDispatcher.setHeight(ComponentUtil.readShort(buf), part);
                part.phase = ActionDispatcher.readByte(buf);
                // The deck design goes straight into int 2 of the game root, not into part.
                setSlotRank(readInt(buf), ComponentUtil.getActiveState());
                break;
            }
            case 175: {
                // Achievements (two flag sets), the career statistics and the history values.
                for (int i = 0; i < 16; i++) {
                    ((boolean[]) part.slots[1])[i] = ActionRules.isNonZeroMode(buf);
                }
                for (int i = 0; i < 16; i++) {
                    ((boolean[]) part.slots[2])[i] = ActionRules.isNonZeroMode(buf);
                }
                // slots[3] is the int[24] career set (lookupLabel), slots[5] the int[9] set of
                // mode 0 (lookupAltLabel). slots[4], the set of a non-zero mode, is neither saved
                // nor restored.
                for (int i = 0; i < 24; i++) {
                    ((int[]) part.slots[3])[i] = readInt(buf);
                }
                for (int i = 0; i < 9; i++) {
                    ((int[]) part.slots[5])[i] = readInt(buf);
                }
                setCounter(0, readInt(buf), part);
                break;
            }
            case 119: {
                // Game mode: counter 0 as an int, counters 1..7 as shorts, the quick-game flag.
                setCounter(0, readInt(buf), part);
                // Counters 1 to 7 pass through shorts, so only values in -32768..32767 come back
                // unchanged.
                for (int i = 1; i < 8; i++) {
                    setCounter(i, ComponentUtil.readShort(buf), part);
                }
                part.phase = ActionDispatcher.readByte(buf);
                break;
            }
            case 45: {
                // Profile: chips and results (counters 0, 5, 6, 9) as ints, the others as shorts,
                // the unlocked venues, mode and phase.
                for (int i = 0; i < 10; i++) {
                    // Counters 0, 5, 6 and 9 are full ints (0 holds the chips and 5 the last
                    // result, see creditResult). Every other counter is cut to 16 bits when saved.
                    setCounter(i, i == 0 || i == 5 || i == 6 || i == 9 ? readInt(buf) : ComponentUtil.readShort(buf), part);
                }
                for (int i = 0; i < 5; i++) {
                    ((boolean[]) part.slots[1])[i] = ActionRules.isNonZeroMode(buf);
                }
                // mode and phase are cut to one byte each when saved and come back as a byte.
                part.mode = ActionDispatcher.readByte(buf);
                part.phase = ActionDispatcher.readByte(buf);
                break;
            }
            case 92: {
                // Hints already shown.
                for (int i = 0; i < 5; i++) {
                    ((boolean[]) part.slots[0])[i] = ActionRules.isNonZeroMode(buf);
                }
                break;
            }
            case 115: {
                part.mode = ActionDispatcher.readByte(buf);
                part.phase = ActionDispatcher.readByte(buf);
                break;
            }
        }
    }

    // Writes one of the six saved parts into its save buffer, as linkNodes reads it back.
    // appendByte marks the buffer changed only where a byte differs from what it held.
    private static void storeNode(CardGame buf, CardGame part) {
        switch (part.type) {
            case 152: {
                // The language comes from node 11 of the data container, not from part. linkNodes
                // gives it back to part through setHeight.
                ActionRules.writeShort(((CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[11]).mode, buf);
                ComponentUtil.appendByte((byte) part.phase, buf);
                // This is the root's int 2, which setSlotRank writes when the save is restored.
                writeInt(ActionRules.getCountAt(2, ComponentUtil.getActiveState()), buf);
                break;
            }
            case 175: {
                for (int i = 0; i < 16; i++) {
                    ActionRules.writeBool(((boolean[]) part.slots[1])[i], buf);
                }
                for (int i = 0; i < 16; i++) {
                    ActionRules.writeBool(((boolean[]) part.slots[2])[i], buf);
                }
                for (int i = 0; i < 24; i++) {
                    writeInt(((int[]) part.slots[3])[i], buf);
                }
                for (int i = 0; i < 9; i++) {
                    writeInt(((int[]) part.slots[5])[i], buf);
                }
                writeInt(ActionRules.getCounter(0, part), buf);
                break;
            }
            case 119: {
                writeInt(ActionRules.getCounter(0, part), buf);
                for (int i = 1; i < 8; i++) {
                    ActionRules.writeShort((short) ActionRules.getCounter(i, part), buf);
                }
                ComponentUtil.appendByte((byte) part.phase, buf);
                break;
            }
            case 45: {
                for (int i = 0; i < 10; i++) {
                    if (i == 0 || i == 5 || i == 6 || i == 9) {
                        writeInt(ActionRules.getCounter(i, part), buf);
                    } else {
                        ActionRules.writeShort((short) ActionRules.getCounter(i, part), buf);
                    }
                }
                for (int i = 0; i < 5; i++) {
                    ActionRules.writeBool(((boolean[]) part.slots[1])[i], buf);
                }
                ComponentUtil.appendByte((byte) part.mode, buf);
                ComponentUtil.appendByte((byte) part.phase, buf);
                break;
            }
            case 92: {
                for (int i = 0; i < 5; i++) {
                    ActionRules.writeBool(((boolean[]) part.slots[0])[i], buf);
                }
                break;
            }
            case 115: {
                ComponentUtil.appendByte((byte) part.mode, buf);
                ComponentUtil.appendByte((byte) part.phase, buf);
                break;
            }
        }
    }

    /**
     * Save buffer k takes the current state of its part (the mirror of ActionRules.dispatchSlot:
     * 0 settings 152, 1 statistics 175, 4 game mode 119, 5 profile 45, 6 shown hints 92,
     * 7 status 115) and is marked as holding a save (mode 1, as -90 marks a saved game).
     * Action -78 (save all) and -90 call it before the files are written.
     */
    public static void refreshSlot(int k, CardGame[] pages) {
        CardGame data = (CardGame) ComponentUtil.getActiveState().slots[12];
        // Buffer index to data-container slot of the part. Indices 2 and 3 map to -1: those
        // buffers are not taken from a part here. For example, k 5 takes slot 2, the profile.
        int[] parts = {18, 19, -1, -1, 9, 2, 21, 8};
        // A k outside 0..7, or one mapped to -1, changes nothing.
        if (k < 0 || k >= parts.length || parts[k] < 0) {
            return;
        }
        // getNodeAt rewinds the buffer, so the part is written from byte 0 over the previous
        // content.
        CardGame buf = getNodeAt(k, pages[0]);
        storeNode(buf, (CardGame) data.slots[parts[k]]);
        ActionRules.toggleFlags(true, buf);
    }

    // Reset progress (-96): the parts just rebuilt are written over their saves.
    public static void resetEntry(int k, CardGame[] pages) {
        refreshSlot(k, pages);
    }

    /**
     * One save buffer in a save record (syncRecordStore): an int32 with the buffer's mode (1 when
     * it holds a save) and then all its bytes (measureSize: 4 + size). readEntry leaves the
     * buffer unchanged (phase 0) and rewound.
     */
    public static void readEntry(CardGame record, CardGame buf) {
        // The mode is stored as an int32 but kept as a short.
        buf.mode = (short) readInt(record);
        // Exactly getEntrySize bytes (counter 0) are read, so the record must have been written
        // from a buffer of the same size, or every later buffer in the record is read out of step.
        readBytes((byte[]) buf.slots[1], 0, getEntrySize(buf), record);
        // The position is rewound so linkNodes reads the restored bytes from the start.
        setCounter(1, 0, buf);
    }

    // The mirror of readEntry; the buffer counts as unchanged once it is in the record.
    public static void writeEntry(CardGame record, CardGame buf) {
        writeInt(buf.mode, record);
        // One putByte per byte, so the record's end of data (counter 2) grows with each byte
        // written.
        for (int i = 0; i < getEntrySize(buf); i++) {
            putByte(((byte[]) buf.slots[1])[i], record);
        }
        // phase 0 marks the buffer as holding nothing unsaved.
        buf.phase = 0;
    }

    // The seat holder (type 117: counter 0 seats, CardGame[] in slots[4]) of a table view.
    public static CardGame getHolder(CardGame table) {
        return (CardGame) table.slots[28];
    }

    /**
     * Entry i of a decoded table (Object[] in slots[4]). Index -1 takes the entry at the read
     * cursor (counter 1) and moves the cursor on.
     */
    public static Object getEntry(int i, CardGame table) {
        // Index -1 reads the entry at counter 1 and moves counter 1 on by one. For example, with
        // the cursor at 3, getEntry(-1) returns entry 3 and leaves the cursor at 4, so repeated
        // calls walk the table in order.
        if (i == -1) {
            i = ActionRules.getCounter(1, table);
            setCounter(1, i + 1, table);
        }
        return ((Object[]) table.slots[4])[i];
    }

    // The registry entry in id's cache slot (bits 0..14), or null when the slot is empty. The slot
    // is the key (buildNode stores there whatever id it loads): an id without entry bits, such as
    // restoreParams' 9 + n, finds the entry already loaded in that slot (9..16: the style tables,
    // dependencies of the global entry 34).
    public static CardGame findEntry(int id, CardGame registry) {
        // Ids that differ only above bit 14 share a slot: 0x8009 and 9 both find slot 9.
        return ((CardGame[]) registry.slots[1])[id & 0x7fff];
    }

    // The "more games" catalogue (-29, type 27, entry 82); codes without a screen build nothing.
    public static CardGame createNode(int code, CardGame owner) {
        if (code == -29) {
            return new CardGame(18, 2687058, 27);
        }
        return null;
    }

    // Grows q.data to hold at least n bytes; the first q.size bytes are kept.
    public static void ensureCapacity(int n, ByteQueue q) {
        int length = q.data == null ? 0 : q.data.length;
        if (length >= n) {
            return;
        }
        // The new length is the larger of n and twice the old length, so a run of one-byte appends
        // copies few times. For example, length 10 and n 11 give 20; data null and n 3 give 3.
        byte[] data = new byte[n > 2 * length ? n : 2 * length];
        // Only the first size bytes are copied, so size must not exceed the old length.
        for (int i = 0; i < q.size; i++) {
            data[i] = q.data[i];
        }
        q.data = data;
    }

    // Index of the first b among the bytes in use, -1 when absent.
    public static int findInQueue(byte b, ByteQueue q) {
        // Bytes past size are ignored, even when data still holds older values there.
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
        // The array only grows. A smaller n keeps the longer array, and its rows past n stay in
        // it.
        if (rows == null || rows.length < n) {
            CardGame[] grown = new CardGame[n];
            for (int i = 0; rows != null && i < rows.length; i++) {
                grown[i] = rows[i];
            }
            list.slots[6] = grown;
            // int 0 changes only when the array was replaced. For example, length 4 and n 6 give
            // an array of 6 with rows 0 to 3 copied, and int 0 and int 1 both become 6. A later n
            // of 2 sets int 1 to 2 and leaves int 0 at 6.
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
        // The child is compared by identity against every slot of the data container, of any kind.
        // owner plays no part in the test.
        Object[] shared = ((CardGame) ComponentUtil.getActiveState().slots[12]).slots;
        for (int i = 0; i < shared.length; i++) {
            if (shared[i] == child) {
                return true;
            }
        }
        return false;
    }

    // A popup or control that goes away leaves the update list, and its life cycle goes back to
    // the start (step 0; the action bar, which its table keeps, to counter 2 at -1 as built: its
    // tick shows it again, ActionRules.executeOpcode 34). A yes/no dialog still shown when its
    // screen goes (its answer opens another screen: ComponentUtil.releaseScreen) leaves the
    // screen with it, as clearSeat hides it; so do a message pop-up (193: the game's result), the
    // hand advice (96) and the action bar (34) when the game menu takes the table's place, their
    // content back at its layout place (hidePopup), and with the last two the table's kept
    // soft-key texts, given back (ComponentUtil.releaseScreen), are emptied.
    public static void clearState(CardGame node) {
        // The node leaves the update list first. The step tests below read the step as it was,
        // before it is reset to 0 further down.
        ActionDispatcher.removeFromList(node, (CardGame) ComponentUtil.getActiveState().slots[8]);
        if (node.type == 150 && (byte) node.step >= 2) {
            ActionDispatcher.setEnabled(false, (CardGame) node.slots[7]);
            ActionDispatcher.setEnabled(false, (CardGame) node.slots[4]);
            // Shown (step 3 on, not the release of its showing, releaseNode), its panel goes back to
            // its layout place, as clearSeat does: the next dialog of the entry (game menu Exit
            // after a continued game) puts its frame there, not at 0,0.
            if ((byte) node.step >= 3) {
                restoreContent(node);
            }
        }
        if (node.type == 193) {
            hidePopup(node);
        }
        if (node.type == 96 || node.type == 34) {
            hidePopup(node);
            dropLabels((CardGame) node.slots[1]);
        }
        // Reset only after every test above has read the old step.
        node.step = 0;
        if (node.type == 34) {
            setCounter(2, -1, node);
        }
    }

    // A pop-up laid out (step 2 on) hides its frame and content, the content back at its place.
    private static void hidePopup(CardGame popup) {
        if ((byte) popup.step >= 2) {
            ActionDispatcher.setEnabled(false, (CardGame) popup.slots[7]);
            ActionDispatcher.setEnabled(false, (CardGame) popup.slots[4]);
            restoreContent(popup);
        }
    }

    // The content view leaves the frame for its layout place (ComponentUtil.dispatch kept it in
    // slots[9]), as a fresh load of the entry has it: the next pop-up showing the same view puts
    // its frame there, not at 0,0.
    private static void restoreContent(CardGame popup) {
        CardGame content = (CardGame) popup.slots[7];
        // This runs only while the content is still a child of this popup's frame. Content that
        // has already moved elsewhere is left where it is.
        if (content != null && content.slots[1] == popup.slots[4]) {
            // The content is unlinked first, then placed at slots[9] shorts 0 and 1, the x and y
            // it had before the frame took it.
            ComponentUtil.linkChild(null, content);
            ActionDispatcher.setPosition(((short[]) popup.slots[9])[0], ((short[]) popup.slots[9])[1], content);
        }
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
        // -1 means no input is waiting.
        root.pending = -1;
        ActionDispatcher.setLowFlag(true, root);
    }

    /**
     * A screen that becomes current (ActionRules.refresh: 91/186 their text view and topic
     * selector, 198 its list, 25 its view node 108, through which the venue screen takes the
     * arrows itself) hands the input to them: they take the focus, the last one keeps it. Any
     * other node is released (ComponentUtil.releaseChildren).
     */
    public static void releaseNode(CardGame node) {
        // The action bar, just laid out, takes the keys: its rows list (ActionRules.getTarget).
        // Shown again (ComponentUtil.startGame dispatches a loaded pop-up at once), it is put on
        // the screen at the end, as resetNode does the first time; so is a pop-up (a timed one's
        // -81 puts it on the tick list that counts its time).
        CardGame bar = null;
        // The bar is swapped for its target to decide who takes the keys, but it is kept in bar so
        // it can still be laid out at the end.
        if (node != null && node.type == 34) {
            bar = node;
            node = ActionRules.getTarget(node);
        }
        // The order of the tests matters. A type-150 dialog is kept out of the pop-up branch and
        // reaches the last branch, where it is released and then focused on a button.
        if (node != null && (node.type == 108 || node.type == 169)) {
            // A view node has no highlight (2 shorts): it only takes the keys.
            ComponentUtil.getActiveState().slots[6] = node;
        } else if (node != null && (node.type == 3 || node.type == 94)) {
            focus(node);
        } else if (node != null && node.type != 150 && isPopup(node) && ActionRules.getTarget(node) != null) {
            // A pop-up being shown (ComponentUtil.startGame: dispatch, then discardNode) takes
            // the keys into its own view (ActionRules.getTarget: its text view); a yes/no
            // dialog takes them on its buttons (below).
            focus(ActionRules.getTarget(node));
            bar = node;
        } else if (node != null && (node.type == 39 || node.type == 44 || node.type == 68)) {
            // A timed pop-up being shown takes no keys; its tick closes it (-80).
            bar = node;
        } else if (node != null) {
            // release runs before the dialog focus below, so a yes/no dialog is released first and
            // then given the keys on its selected button.
            ActionDispatcher.release(node);
            // A yes/no dialog (ActionRules.discardNode when it is shown) takes the keys on its
            // selected button (the buttons list, slots[11]): a button's code goes up to the screen.
            if (node.type == 150) {
                CardGame buttons = (CardGame) node.slots[11];
                // int 2 of the buttons list is its selected row (setSelected), so the focus goes
                // to the button last selected.
                focus(ComponentUtil.getSlotAt(ActionRules.getCountAt(2, buttons), buttons));
            }
        }
        // Only a bar or pop-up that is not yet shown (step below 3) is laid out. One already shown
        // keeps its layout.
        if (bar != null && (byte) bar.step < 3) {
            ActionDispatcher.refreshLayout(bar);
        }
    }

    private static boolean isPopup(CardGame node) {
        // Pop-up types that take the keys in their own view when shown. The timed pop-ups 39, 44
        // and 68 and the dialog 150 are handled apart in releaseNode.
        switch (node.type) {
            case 18: case 24: case 96: case 116: case 145: case 192: case 193:
                return true;
            default:
                return false;
        }
    }

    // Releases and clears the first n entries; the caller drops the array. The entries are
    // built nodes (the type-189 rows of buildEntries), so each gets its own teardown.
    public static void releaseNodes(CardGame[] nodes, int n) {
        // A null array does nothing. Entries from n on are not touched.
        for (int i = 0; nodes != null && i < n; i++) {
            if (nodes[i] != null) {
                ActionDispatcher.release(nodes[i]);
            }
            // The slot is cleared even when it was already null, so the first n slots are all null
            // afterwards.
            nodes[i] = null;
        }
    }

    // The current time, for ActionRules.getCurrentTime.
    public static Object getCurrent() {
        // Boxed as a Long, because the caller takes an Object.
        return new Long(System.currentTimeMillis());
    }

    public static void sleep(int ms) {
        try {
            // An interrupt just ends the sleep early; the thread's interrupted status is not set
            // again.
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    // ---- text, numbers, streams, resource archive, app properties, locale, records ----

    // Cached language id: 0 = not computed yet, 1 = undecided, 2 = ask the user (language menu);
    // otherwise one of knownIds. Set by ActionRules.getLocaleId.
    public static short localeId;

    // The six supported languages, in the order of their bundles in the archive (the type-48
    // node holds the same list): de, en, es, fr, it, pt-BR. A code is (country << 12) | language.
    public static short[] knownIds = {10, 12, 13, 15, 20, 4126};

    // Appends the 0-terminated chars to t in place; t keeps its identity and its terminating 0.
    public static void appendChars(short[] chars, TextBuffer t) {
        int length = ActionDispatcher.countChars(t.chars);
        int added = ActionDispatcher.countChars(chars);
        // One more element than the two texts: Java leaves it 0, which is the terminator. For
        // example, "ab" plus "c" gives length 2, added 1 and a new array of 4, holding a, b, c and
        // 0.
        short[] joined = new short[length + added + 1];
        System.arraycopy(t.chars, 0, joined, 0, length);
        System.arraycopy(chars, 0, joined, length, added);
        // Only the array is replaced, so any other holder of the old array still sees the old
        // text.
        t.chars = joined;
    }

    // Appends src's text to dst in place.
    public static void appendText(TextBuffer src, TextBuffer dst) {
        appendChars(src.chars, dst);
    }

    // Replaces the first occurrence of tag ("[CHIPS]", "[CASINO]") in text by value, in place.
    // A text without the tag is left as it is.
    public static void appendText(TextBuffer text, TextBuffer tag, TextBuffer value) {
        int length = ActionDispatcher.countChars(text.chars);
        int tagLength = ActionDispatcher.countChars(tag.chars);
        // The search stops once fewer than tagLength characters remain. An empty tag never
        // matches, and the text is left as it is.
        for (int i = 0; tagLength > 0 && i + tagLength <= length; i++) {
            int k = 0;
            while (k < tagLength && text.chars[i + k] == tag.chars[k]) {
                k++;
            }
            if (k == tagLength) {
                // The first i characters, the part before the tag.
                TextBuffer joined = new TextBuffer(text, 0, i);
                appendChars(value.chars, joined);
                // The rest after the tag: from i + tagLength, for length - i - tagLength
                // characters. For example, "a[X]b" with the tag "[X]" gives i 1, tagLength 3 and
                // length 5: "a", then value, then the 1 character "b".
                appendChars(new TextBuffer(text, i + tagLength, length - i - tagLength).chars, joined);
                // Only chars is swapped, so text keeps its identity for every holder of the
                // buffer.
                text.chars = joined.chars;
                return;
            }
        }
    }

    // Copies src's characters into dst; dst keeps its identity (src may be dst).
    public static void copyText(TextBuffer src, TextBuffer dst) {
        dst.chars = new TextBuffer(src).chars;
    }

    // A player's name is the text in its slots[4] (the round results read first.slots[4], the
    // seat links game.slots[4]); the announcer text is copied there.
    public static void copyText(TextBuffer text, CardGame player) {
        // The first name gives the player its own buffer. Later names are copied into that same
        // buffer, so anything bound to it sees the new name.
        if (player.slots[4] == null) {
            player.slots[4] = new TextBuffer(text);
        } else {
            copyText(text, (TextBuffer) player.slots[4]);
        }
    }

    // A new text: t followed by chars; t is unchanged ("/" + "gamelib" + ".", base + part
    // number, "MG_BUYURI_" + product).
    public static TextBuffer joinText(short[] chars, TextBuffer t) {
        TextBuffer joined = new TextBuffer(t);
        appendChars(chars, joined);
        return joined;
    }

    // The text a node shows, as ComponentUtil.applyLocale stored it: types 160 and 184 forward
    // to the same child applyLocale writes to, every other label keeps it in slots[5]. The round
    // node (type 119) has no text of its own: its name is the current stake, the value
    // ActionRules.buildGraph charges for the round.
    public static TextBuffer getText(CardGame node) {
        switch (node.type) {
            case 119:
                // A new buffer is built on each call from counter 4 through lookupValue; nothing
                // is stored on the node.
                return new TextBuffer(ActionDispatcher.lookupValue(ActionRules.getCounter(4, node), ComponentUtil.getSlotCount(node)));
            case 160:
                return getText(getChild(0, (CardGame) node.slots[0]));
            case 184:
                return getText((CardGame) node.slots[1]);
            default:
                return (TextBuffer) node.slots[5];
        }
    }

    // The text of a view's child i: a pop-up keeps the soft keys' texts (child 0 of their
    // contents, the labels) to put back when it closes (ComponentUtil.rotateQueue).
    public static TextBuffer getRecord(int i, CardGame view) {
        return getText(getChild(i, view));
    }

    // chars of a text table entry.
    public static short[] toChars(Object entry) {
        return ((TextBuffer) entry).chars;
    }

    // A new text of len characters of t from start; len -1 (or past the end) means to the end.
    // getLocaleId slices (0, 5) from a tag detectLocale may already have cut to 2 characters.
    public static TextBuffer slice(int start, int len, TextBuffer t) {
        int length = ActionDispatcher.countChars(t.chars);
        // A start past the end is moved to the end, which gives an empty text.
        if (start > length) {
            start = length;
        }
        // A negative len, or one that runs past the end, is cut to what is left. For example, a
        // length of 2 and slice(0, 5) give len 2.
        if (len < 0 || start + len > length) {
            len = length - start;
        }
        return new TextBuffer(t, start, len);
    }

    // A Java string of t's chars from..to-1 (record-store names, resource paths, URLs).
    public static String readString(TextBuffer t, int from, int to) {
        // to - from characters are copied, with no check against the 0 terminator or the array
        // end.
        char[] chars = new char[to - from];
        for (int i = from; i < to; i++) {
            chars[i - from] = (char) t.chars[i];
        }
        return new String(chars);
    }

    // Decimal text of an amount; ActionRules.formatNumber writes the digits right-aligned
    // before index 15 of the buffer and gives the first one.
    public static TextBuffer formatNumber(int v) {
        short[] digits = new short[16];
        int first = ActionRules.formatNumber(digits, v);
        // digits[15] stays 0 as the terminator, and the digits fill first..14. For example, a
        // first of 12 gives a text of the 3 characters 12 to 14.
        return new TextBuffer(new TextBuffer(digits), first, 15 - first);
    }

    // Decimal value of the text: an optional '-', then digits up to the first other character.
    public static int parseValue(TextBuffer t) {
        int i = 0;
        // 45 is '-' and 48..57 are '0'..'9'. A lone '-' or an empty text gives 0.
        boolean negative = t.chars[0] == 45;
        if (negative) {
            i = 1;
        }
        int value = 0;
        // The loop stops at the first non-digit, the terminating 0 included. Values past the int
        // range wrap as Java int arithmetic does.
        while (t.chars[i] >= 48 && t.chars[i] <= 57) {
            value = value * 10 + (t.chars[i] - 48);
            i++;
        }
        return negative ? -value : value;
    }

    // One byte of a stream node. The record node of a save (type 23: byte[] in slots[1], read
    // position in counter 1) is read in memory like a save buffer; every other node goes
    // through ActionDispatcher.readByte (181 forwards, 194 in memory, 43 the archive).
    private static byte nextByte(CardGame stream) {
        if (stream.type == 23) {
            int position = ActionRules.getCounter(1, stream);
            setCounter(1, position + 1, stream);
            return ((byte[]) stream.slots[1])[position];
        }
        return ActionDispatcher.readByte(stream);
    }

    // Big-endian int32, the same byte order as ComponentUtil.readShort.
    public static int readInt(CardGame stream) {
        int v = 0;
        for (int i = 0; i < 4; i++) {
            // The & 255 keeps a negative byte from spreading its sign bits over the higher bytes.
            // For example, the bytes 00 00 01 2C give 300.
            v = v << 8 | nextByte(stream) & 255;
        }
        return v;
    }

    // n big-endian int16 values (kind 35 text units with their 0, kind 52 frame tables, kind 89).
    public static short[] readBytes(int n, CardGame stream) {
        short[] values = new short[n];
        for (int i = 0; i < n; i++) {
            // Java evaluates the left operand first, so the high byte is read first. For example,
            // the bytes FF 38 give -200.
            values[i] = (short) (nextByte(stream) << 8 | nextByte(stream) & 255);
        }
        return values;
    }

    // len raw bytes into buf[off..off+len-1]; archive parts roll over inside readByte.
    public static void readBytes(byte[] buf, int off, int len, CardGame stream) {
        for (int i = 0; i < len; i++) {
            buf[off + i] = nextByte(stream);
        }
    }

    // Every item count of the value stream (list sizes, palette size, kerning rows, the count
    // of table positions at the start of an archive entry): a big-endian int16, like every
    // other length in the format.
    public static short getSize(CardGame stream) {
        return ComponentUtil.readShort(stream);
    }

    // Operand code of an animation track (counter 0 of type 75, handed to
    // ComponentUtil.applyOperand): a big-endian int32.
    public static int getSlotOffset(CardGame stream) {
        return readInt(stream);
    }

    // Current language of the type-48 node: phase holds the loaded one (12 until a language is
    // applied), mode the requested one (2 = detect).
    public static short readValue(CardGame variants) {
        return variants.phase;
    }

    // Offset of a language inside a localized bundle: its index in the type-48 list
    // (de 0, en 1, es 2, fr 3, it 4, pt-BR 5); entry = base + offset. Unknown: 0.
    public static int lookupOffset(short variant, CardGame variants) {
        short[] ids = (short[]) variants.slots[0];
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == variant) {
                return i;
            }
        }
        return 0;
    }

    // The language a registry entry (type 35) was built for, in mode like its constructor's
    // default 12, so an entry of another language can be told apart.
    public static void assignKey(short variant, CardGame entry) {
        entry.mode = variant;
    }

    // Resource holder of a screen: the type-124 node every screen constructor puts in slots[2];
    // the stages hand it on when they end (their slots[1] is the table screen).
    public static CardGame getResource(CardGame screen) {
        return (CardGame) screen.slots[2];
    }

    // Queued while the archive holder is in set-up (ActionRules sets its phase to 1 around the
    // start-up requests): such a loader is loaded at once, so the set-up can use its table.
    public static void enqueue(CardGame loader) {
        // The loader is loaded here and now; nothing is added to the registry's load queue.
        loadEntry(loader);
    }

    /**
     * Decodes archive entry loader.mode into the loader (type 181): seeks the archive stream to
     * the entry's offset, reads the count of table positions, decodes top-level values (each
     * "int16 0, kind byte, payload") until every position is filled, then publishes the table
     * in slots[4] with its size in counter 3 and marks the loader loaded (phase 6). Dependencies
     * not loaded yet are loaded first, since back-references read their tables.
     */
    public static void loadEntry(CardGame loader) {
        // Counter 5 is the number of dependencies, and slots[3] holds them.
        for (int i = 0; i < ActionRules.getCounter(5, loader); i++) {
            CardGame dependency = ((CardGame[]) loader.slots[3])[i];
            // A dependency still waiting in the load queue is taken out of it first, so the queue
            // does not decode it a second time.
            if (dependency != null && (byte) dependency.phase != 6) {
                ((Vector) registry.slots[8]).removeElement(dependency);
                // The loading is recursive, so dependencies must not form a cycle: phase 6 is set
                // only after decoding, and a cycle would recurse without end.
                loadEntry(dependency);
            }
        }
        CardGame archive = (CardGame) loader.slots[1];
        CardGame stream = (CardGame) archive.slots[2];
        // The loader takes the archive's shared stream, and getSize below reads through the
        // loader, so the stream must be set first.
        loader.slots[2] = stream;
        // archive.slots[3] is the offset table, indexed by the entry number kept in loader.mode.
        ComponentUtil.seekStream(((int[]) archive.slots[3])[loader.mode], stream);
        int size = getSize(loader);
        // Values are built in slots[5] and moved to slots[4] only when the table is complete, so
        // slots[4] never holds a partly filled table.
        loader.slots[5] = new Object[size];
        // Counter 4 is the size and counter 2 the next position to fill. decodeValue may fill
        // positions itself and move counter 2; otherwise the loop stores the value.
        setCounter(4, size, loader);
        setCounter(2, 0, loader);
        while (ActionRules.getCounter(2, loader) < size) {
            int before = ActionRules.getCounter(2, loader);
            Object value = ActionRules.decodeValue((byte) 0, true, false, loader);
            // A top-level null or reference claims no position while decoded: it stands at the next
            // one (a text table like 27 -> L129 or 29 -> L123 is references into its bundle).
            if (ActionRules.getCounter(2, loader) == before) {
                ((Object[]) loader.slots[5])[before] = value;
                setCounter(2, before + 1, loader);
            }
        }
        // The finished table is published in slots[4] and slots[5] is emptied. Counter 3 gives
        // readers its size.
        loader.slots[4] = loader.slots[5];
        loader.slots[5] = null;
        setCounter(3, size, loader);
        loader.phase = 6;
        // A loaded entry is in a final stage (ActionRules.isFinalStage), so buildNode reuses its
        // table instead of queueing it again (a new decode would give new views).
        loader.step = 4;
    }

    // Raw bytes of a decoded payload (type 105/154: byte[] in slots[0]).
    public static byte[] toBytes(CardGame payload) {
        return (byte[]) payload.slots[0];
    }

    // A JAD/manifest property of the MIDlet as text; an absent one (or no MIDlet yet) reads as
    // "NULL", which every caller rejects.
    public static TextBuffer getAppProperty(TextBuffer key) {
        String value = null;
        if (app != null) {
            // The key is cut at its 0 terminator before the lookup.
            value = app.getAppProperty(readString(key, 0, ActionDispatcher.countChars(key.chars)));
        }
        if (value == null) {
            value = "NULL";
        }
        return ActionDispatcher.encodeString(value);
    }

    // The "more games" node (type 10) must be checked against MG_PRODUCTS whenever it has
    // items to show (counter 2, just set by checkProductList); with none there is nothing to
    // filter.
    public static boolean needsProductCheck(CardGame node) {
        return ActionRules.getCounter(2, node) > 0;
    }

    // Statistic i of the career set (int[24] in slots[3] of the type-175 statistics node) for
    // the centred entries of ActionDispatcher.buildEntries.
    public static int lookupLabel(byte i, CardGame stats) {
        return getCounterValue(i, stats);
    }

    // Statistic i of the current mode's set: int[9] in slots[4] when the mode is non-zero,
    // else slots[5], as ActionDispatcher.addClampedValue writes them.
    public static int lookupAltLabel(byte i, CardGame stats) {
        if (isNonZeroMode(stats)) {
            return ((int[]) stats.slots[4])[i];
        }
        return ((int[]) stats.slots[5])[i];
    }

    // Byte size of a type-194 save buffer (counter 0, the size it was built with).
    public static int getEntrySize(CardGame buf) {
        return ActionRules.getCounter(0, buf);
    }

    // One byte into a save record (type 23): at the write position (counter 1), raising the end
    // of data (counter 2) that the CRC and the stored length cover.
    private static void putByte(byte b, CardGame record) {
        int position = ActionRules.getCounter(1, record);
        ((byte[]) record.slots[1])[position] = b;
        setCounter(1, position + 1, record);
        // The end of data only rises. Writing after a rewind overwrites bytes without shortening
        // the record. For example, with the end at 40 and the position set back to 0, four bytes
        // written leave the position at 4 and the end at 40.
        if (position + 1 > ActionRules.getCounter(2, record)) {
            setCounter(2, position + 1, record);
        }
    }

    // Appends v as a big-endian int32: to a save buffer through ComponentUtil.appendByte (which
    // marks it changed), to a save record (type 23) through putByte.
    public static void writeInt(int v, CardGame buf) {
        // Bytes go from bit 24 down, most significant first: 300 is written as 00 00 01 2C.
        for (int shift = 24; shift >= 0; shift -= 8) {
            if (buf.type == 23) {
                putByte((byte) (v >> shift), buf);
            } else {
                ComponentUtil.appendByte((byte) (v >> shift), buf);
            }
        }
    }

    // The CRC-32 of a save record's payload, written at its write position (stopMedia moves it
    // to 0 first); loadFromStore reads it back there with readInt.
    public static void setCount(int crc, CardGame save) {
        writeInt(crc, save);
    }

    // A table (type 125, or the table part of the default layout), as
    // ActionRules.loadTableState reads it: its parts, the matrix column by column each followed
    // by its total, counters 3 and 0 as ints, counter 1 as a byte.
    public static void copyRecord(CardGame buf, CardGame table) {
        for (int j = 0; j < ActionRules.getCounter(2, table); j++) {
            ComponentUtil.copyState(buf, ((CardGame[]) table.slots[1])[j]);
        }
        for (int j = 0; j < ActionRules.getCounter(2, table); j++) {
            // Counter 2 is both the number of parts and the matrix size (n × n). Column-major: j
            // is the outer loop, and each column is followed by its total. For n 2 the order is
            // m[0][0], m[1][0], t[0], m[0][1], m[1][1], t[1].
            for (int i = 0; i < ActionRules.getCounter(2, table); i++) {
                writeInt(((int[][]) table.slots[3])[i][j], buf);
            }
            writeInt(((int[]) table.slots[2])[j], buf);
        }
        writeInt(ActionRules.getCounter(3, table), buf);
        writeInt(ActionRules.getCounter(0, table), buf);
        // Counter 1 is cut to one byte.
        ComponentUtil.appendByte((byte) ActionRules.getCounter(1, table), buf);
    }

    // The seats of a type-82 or 190 screen, as ActionDispatcher.readTable reads them back: the
    // node references are written as their positions in slots[8] (ActionDispatcher.indexOf).
    public static void copyPlayers(CardGame buf, CardGame screen) {
        CardGame seats = (CardGame) screen.slots[8];
        // Phase is saved as a flag: 1 only when it is exactly 1.
        ComponentUtil.appendByte((byte) (screen.phase == 1 ? 1 : 0), buf);
        writeInt(ActionRules.getCounter(0, screen), buf);
        // Stream order 1, 5, 3, 2, 4.
        ComponentUtil.appendByte(ActionDispatcher.indexOf((CardGame) screen.slots[1], seats), buf);
        ComponentUtil.appendByte(ActionDispatcher.indexOf((CardGame) screen.slots[5], seats), buf);
        ComponentUtil.appendByte(ActionDispatcher.indexOf((CardGame) screen.slots[3], seats), buf);
        ComponentUtil.appendByte(ActionDispatcher.indexOf((CardGame) screen.slots[2], seats), buf);
        ComponentUtil.appendByte(ActionDispatcher.indexOf((CardGame) screen.slots[4], seats), buf);
        writeInt(ActionRules.getCounter(1, screen), buf);
        writeInt(ActionRules.getCounter(2, screen), buf);
        writeInt(ActionRules.getCounter(3, screen), buf);
        Vector group = (Vector) screen.slots[9];
        ComponentUtil.appendByte((byte) group.size(), buf);
        for (int i = 0; i < group.size(); i++) {
            ComponentUtil.appendByte(ActionDispatcher.indexOf((CardGame) group.elementAt(i), seats), buf);
        }
        // The reader skips up to the depth of slots[8] after the group.
        int depth = ActionDispatcher.getDepth(seats);
        for (int i = group.size(); i < depth; i++) {
            ComponentUtil.appendByte((byte) -1, buf);
        }
        // slots[7] must hold at least depth entries.
        for (int i = 0; i < depth; i++) {
            ComponentUtil.appendByte(ActionDispatcher.indexOf(((CardGame[]) screen.slots[7])[i], seats), buf);
        }
        ComponentUtil.appendByte(ActionDispatcher.indexOf((CardGame) screen.slots[6], seats), buf);
    }

    // Reads back the panel header ActionDispatcher.writeHeader wrote (types 72, 103, 132),
    // field for field in the same order.
    public static void applyNode(CardGame stream, CardGame panel) {
        // This field order is the format: counter 2, step, counters 3, 5 and 1, four ints cut to
        // bytes, four pairs, the header pair, then phase and mode.
        setCounter(2, readInt(stream), panel);
        // step is read back as a single signed byte.
        panel.step = nextByte(stream);
        setCounter(3, readInt(stream), panel);
        setCounter(5, readInt(stream), panel);
        setCounter(1, readInt(stream), panel);
        ((byte[]) panel.slots[1])[0] = (byte) readInt(stream);
        ((byte[]) panel.slots[1])[1] = (byte) readInt(stream);
        ((byte[]) panel.slots[2])[0] = (byte) readInt(stream);
        ((byte[]) panel.slots[2])[1] = (byte) readInt(stream);
        for (int i = 0; i < 4; i++) {
            Pair pair = ((Pair[]) panel.slots[6])[i];
            pair.first = nextByte(stream);
            pair.second = readInt(stream);
        }
        ((Pair) panel.slots[5]).first = nextByte(stream);
        ((Pair) panel.slots[5]).second = readInt(stream);
        // phase becomes 1 only for a byte of exactly 1, while mode becomes 1 for any non-zero
        // byte.
        panel.phase = (short) (nextByte(stream) == 1 ? 1 : 0);
        panel.mode = (short) (nextByte(stream) != 0 ? 1 : 0);
    }

    // ---- views, drawing, glyphs, pointer, events, sound switches ----

    // The sound switch node of the options screen (type 139 wrapping a 101), built on first use.
    private static CardGame soundControl;

    // A table's stage is made its current panel and started: ActionRules.dispatchOpcode takes
    // the parts it plays (the deal, 201: its cards, the deck design).
    public static void activate(CardGame container) {
        // The stage is enabled before dispatchOpcode, so the opcode runs on a stage that is
        // already enabled.
        ActionDispatcher.setEnabled(true, container);
        ActionRules.dispatchOpcode(container);
    }

    /**
     * Puts child on a timeline (type 53) so that it runs from start for span time units: the
     * first free entry of the Vector in slots[1] takes it, with its range in the short pair of
     * slots[2] (low, span; 32767 = open-ended) that executeOpcode case 53 reads.
     */
    public static void addAt(CardGame child, int start, int span, CardGame timeline) {
        Vector children = (Vector) timeline.slots[1];
        // The first emptied entry is reused, so the other children keep their indices and ranges.
        int i = children.indexOf(null);
        if (i < 0) {
            i = children.size();
            children.addElement(null);
        }
        short[] ranges = (short[]) timeline.slots[2];
        // The range array grows only when it lacks the pair for index i. The old pairs keep their
        // places.
        if (ranges.length < (i + 1) * 2) {
            // children.size() * 2 is at least (i + 1) * 2, because index i is now in the Vector.
            short[] grown = new short[children.size() * 2];
            System.arraycopy(ranges, 0, grown, 0, ranges.length);
            timeline.slots[2] = grown;
            ranges = grown;
        }
        children.setElementAt(child, i);
        // start and span are cut to 16 bits; a span of 32767 means open-ended.
        ranges[i * 2] = (short) start;
        ranges[i * 2 + 1] = (short) span;
    }

    /**
     * Pointer action on a screen: the topmost visible, unlocked child under the point takes it
     * as a press (-125 with the action as argument), which walks up its chain like a key press.
     * False when no child of the screen is hit.
     */
    public static boolean applyCardGroup(byte action, short[] point, CardGame view) {
        // The point is made relative to the view: the x of every parent (originX) and the view's
        // own x (index) are subtracted. For example, parents at x 10 and 20, the view at 5 and a
        // pointer at 50 give 15.
        CardGame hit = hitChild(view, point[0] - originX(view) - view.index, point[1] - originY(view) - view.turn);
        if (hit == null) {
            return false;
        }
        ActionRules.walkChain(hit, -125, action, hit);
        return true;
    }

    /**
     * Plays sound i on the sound player (type 97, activeState.slots[12].slots[12]): the bank
     * attached at the end of its slot-2 chain gives entry i, which is attached to the player's
     * channel (slots[1]) and started (startPlayback itself honours the sound switches); on
     * makes it loop.
     */
    public static void playSound(int i, boolean on, CardGame soundPlayer) {
        // The chain is followed through slots[2] to its type-5 end. A chain without one, or with
        // nothing attached, returns silently.
        CardGame end = soundPlayer;
        while (end != null && end.type != 5) {
            end = (CardGame) end.slots[2];
        }
        if (end == null || end.slots[0] == null) {
            return;
        }
        // i -1 would take the entry at the bank's cursor and move the cursor on.
        CardGame sound = (CardGame) getEntry(i, (CardGame) ((CardGame) end.slots[0]).slots[1]);
        CardGame channel = (CardGame) soundPlayer.slots[1];
        if (sound == null || channel == null) {
            return;
        }
        // Counter 0 records the sound played, and is set only once a sound and a channel exist.
        setCounter(0, i, soundPlayer);
        // phase 1 is how the loop flag reaches startPlayback.
        channel.phase = (short) (on ? 1 : 0);
        ComponentUtil.attachTo(sound, channel);
        ComponentUtil.startPlayback(channel);
    }

    // A seat entry shows state as its short value 0 and the pair's value as its text (slots[9]).
    public static void applyLabel(byte state, Pair label, CardGame entry) {
        ActionRules.setSelection(state, entry);
        // Entries with fewer than ten slots, or with no node in slots[9], only take the state.
        if (label != null && entry.slots.length > 9 && entry.slots[9] instanceof CardGame) {
            // The pair's second value is shown as its decimal text.
            ComponentUtil.applyLocale(new TextBuffer(label.second), (CardGame) entry.slots[9]);
        }
    }

    // A paired layer of a statistics row (type 174, ActionDispatcher.buildPairedLayers) as one
    // line or several: the label's multi-line flag (selected, as the archive's label byte sets
    // it), redrawn when it changes. The rows never show them otherwise: hiding them (mode) left
    // every statistic blank.
    public static void setShown(boolean multiLine, CardGame label) {
        applyMark((byte) (multiLine ? 1 : 0), label);
    }

    // Marks a label with mark (selected), redrawing when it is visible.
    public static void applyMark(byte mark, CardGame node) {
        // No change means no redraw: the redraw flag is raised only when the mark differs and the
        // node is visible.
        if (node.selected != mark) {
            node.selected = mark;
            if (ComponentUtil.hasMode(node)) {
                ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
            }
        }
    }

    /**
     * Pointer move on a view: the topmost child under the point gets the highlight (-128 with
     * argument 1), as the arrows of a list do on a key press.
     */
    public static void applyToCards(byte action, short[] point, CardGame view) {
        CardGame hit = hitChild(view, point[0] - originX(view) - view.index, point[1] - originY(view) - view.turn);
        if (hit != null) {
            ActionRules.walkChain(hit, -128, 1, hit);
        }
    }

    /**
     * A recoloured sprite (type 112): the image is decoded again from the PNG bytes the sprite
     * kept (slots[0]) with the palette's PLTE bytes (slots[0] of the type-105 node).
     */
    public static void attach(CardGame sprite, CardGame palette, CardGame target) {
        byte[] bytes = (byte[]) sprite.slots[0];
        // Without kept PNG bytes the sprite's image (slots[1]) is shared as it is, and no palette
        // is applied.
        if (bytes == null) {
            target.slots[1] = sprite.slots[1];
            return;
        }
        // A null palette decodes the kept bytes with no replacement PLTE.
        ComponentUtil.loadImage(bytes, palette == null ? null : (byte[]) palette.slots[0], target);
    }

    // Field col of record row in a table of 8-short records (skin pieces, frames, glyphs).
    public static short cell(int row, int col, short[] table) {
        // For example, row 3 and col 6 read table[30].
        return table[row * 8 + col];
    }

    // An arrow's -125 delivered to the bet view through both handlers; true when one took it.
    public static boolean checkFlags(CardGame source, int code, int arg, CardGame node) {
        // || short-circuits: handleSecondary runs only when handlePrimary has not taken the event.
        return handlePrimary(source, code, arg, node) || handleSecondary(source, code, arg, node);
    }

    // The sound switch is on: the same chain ActionRules.setActiveFlag writes (160 -> its target,
    // 101 -> phase, any other type -> slots[0]).
    public static boolean checkReady(CardGame sound) {
        // Every other type must lead through slots[0] to a 160 or a 101, because the recursion has
        // no other end.
        if (sound.type == 160) {
            return ((CardGame) sound.slots[0]).phase != 0;
        }
        if (sound.type == 101) {
            return sound.phase != 0;
        }
        return checkReady((CardGame) sound.slots[0]);
    }

    /**
     * A screen's counter 9: how many rows of the list one page of its frame (slots[9]) shows, at
     * least min and at most the rows (int 1). The screen manager slides that many rows in
     * (ActionDispatcher.initSegments); the saved row (counter 8) is selected later, at stage 7
     * (ComponentUtil.advanceSelection), and does not change the count.
     */
    public static int clampIndex(CardGame list, int min, int saved) {
        int rows = ActionRules.getCountAt(1, list);
        int page = rows;
        // One page is the frame height divided by the height of the first row, so every row is
        // counted at the first row's height. A list without rows, or a first row of height 0,
        // counts all its rows as one page.
        if (rows > 0 && ActionDispatcher.getHeight(ComponentUtil.getSlotAt(0, list)) > 0) {
            page = ActionDispatcher.getHeight((CardGame) list.slots[9]) / ActionDispatcher.getHeight(ComponentUtil.getSlotAt(0, list));
        }
        // For example, a frame of 120 and rows of 30 give 4, cut to the number of rows and then
        // raised to min; min wins even over a shorter list.
        if (page > rows) {
            page = rows;
        }
        return page < min ? min : page;
    }

    // Row i of a list is emptied; the last row also shortens the row count (int 1).
    public static void clearEntry(int i, CardGame list) {
        ((CardGame[]) list.slots[6])[i] = null;
        // Only the last row shortens the count, and only by one. Rows emptied before it stay
        // counted. For example, with 5 rows, clearEntry(4) leaves 4 and clearEntry(2) leaves 5.
        if (i == ActionRules.getCountAt(1, list) - 1) {
            setValue(1, i, list);
        }
    }

    // The action bar's held left/right key (counter 1) steps the amount again once its delay
    // (counter 2) has run out, and waits a shorter delay for the next step.
    public static void clearFlags(CardGame popup) {
        // The first delay is 400 (handlePrimary), and each repeat after it waits 120, so a held
        // key speeds up after its first step.
        stepAmount(ActionRules.getCounter(1, popup), popup);
        setCounter(2, 120, popup);
    }

    /**
     * Popup life cycle: step takes the stage code (3 shown, 5 closing, 6 closed) and redraws. A
     * closing pop-up (ActionDispatcher.finishTurn: its screen answered a button or follow-up code
     * with ComponentUtil.advanceTo) ticks again (ActionRules.executeOpcode: resetNode) to end.
     */
    public static void closeSeat(byte code, CardGame popup) {
        popup.step = code;
        if (ComponentUtil.hasMode(popup)) {
            ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
        }
        // Step 5 puts the pop-up on the update list, so its next tick can end it (resetNode).
        if (code == 5) {
            addChild(popup, (CardGame) ComponentUtil.getActiveState().slots[8]);
        }
    }

    // The level badge: the group and member pieces are linked into the base view.
    public static void combineNodes(CardGame group, CardGame member, CardGame base) {
        ComponentUtil.linkChild(base, group);
        ComponentUtil.linkChild(base, member);
    }

    /**
     * A timed popup takes its pieces from its content (slots[3].slots[1]), as case 10 of the
     * popup set-up does by hand: entry panel into slots[7], entry message into slots[11], linked
     * under entry anchor.
     */
    public static void configureFrames(int panel, int anchor, int message, CardGame popup) {
        CardGame content = (CardGame) ((CardGame) popup.slots[3]).slots[1];
        popup.slots[7] = (CardGame) getEntry(panel, content);
        popup.slots[11] = (CardGame) getEntry(message, content);
        ComponentUtil.linkChild((CardGame) getEntry(anchor, content), (CardGame) popup.slots[11]);
    }

    /**
     * A block of the statistics table: count rows (owner.slots[18], its counter 10), row i
     * labelled with text entry label + i of src and showing statistic first + i of the
     * statistics holder; ActionDispatcher.buildEntries builds them into the list (the same
     * call the per-mode statistics grid makes with its own rows array).
     */
    public static void configureTable(int count, int label, int first, CardGame src, CardGame list, boolean centered, CardGame owner) {
        // A new array on each call: the rows of a previous block are dropped from owner.
        owner.slots[18] = new CardGame[count];
        ActionDispatcher.buildEntries(count, label, first, src, list, (CardGame[]) owner.slots[18], centered);
    }

    // Pointer hit test in screen coordinates: the view and its parents must be visible.
    public static boolean containsCard(CardGame view, short[] point) {
        if (view == null) {
            return false;
        }
        // Every parent up the chain must be visible, not just the view. The point is then made
        // relative to the view's parent before containsPoint.
        for (CardGame v = view; v != null; v = parentView(v)) {
            if (!ComponentUtil.hasMode(v)) {
                return false;
            }
        }
        return ComponentUtil.containsPoint((short) (point[0] - originX(view)), (short) (point[1] - originY(view)), view);
    }

    // A channel's track (src) runs on the target timeline over count units from 'from'.
    public static void copyRange(CardGame src, int from, int count, CardGame dst) {
        addAt(src, from, count, dst);
    }

    // The previous root child is unlinked from its parent.
    public static void detach(CardGame view) {
        ComponentUtil.linkChild(null, view);
    }

    /**
     * On exit every Player still held is closed: the channels of the listener (root.slots[0],
     * its slots[1]) and the media attached to the sound list (root.slots[1]).
     */
    public static void disposeAll(CardGame audioRoot) {
        CardGame listener = (CardGame) audioRoot.slots[0];
        // Without a listener no channel is closed; with one, its channel array must not be null.
        if (listener != null) {
            CardGame[] channels = (CardGame[]) listener.slots[1];
            for (int n = 0; n < channels.length; n++) {
                closeMedia(channels[n]);
            }
        }
        CardGame[] sounds = (CardGame[]) audioRoot.slots[1];
        // A missing sound list, or an empty entry in it, is skipped.
        for (int n = 0; sounds != null && n < sounds.length; n++) {
            if (sounds[n] != null) {
                closeMedia((CardGame) sounds[n].slots[1]);
            }
        }
    }

    private static void closeMedia(CardGame media) {
        // Only type-154 nodes go to stopMedia; any other node, or null, is passed over.
        if (media != null && media.type == 154) {
            ComponentUtil.stopMedia(media);
        }
    }

    /**
     * Draws glyph (a record of the font's glyph table: 0-3 source rectangle, 4-5 draw offset,
     * 6 advance) from the sprite sheet at pen x, y and returns the next pen x. The x offset is
     * left out for the first glyph of a run, as ActionRules.computeSeatScore measures it.
     */
    public static short drawGlyph(CardGame sheet, CardGame gfx, int glyph, short x, short y, boolean first, CardGame glyphs) {
        short[] table = (short[]) glyphs.slots[2];
        // For example, with a draw offset of -2 and a pen at 10, the first glyph of a run draws at
        // 10 and later ones at 8. The next pen is the left edge plus the advance.
        int left = first ? x : x + cell(glyph, 4, table);
        ActionRules.drawSprite((CardGame) sheet.slots[0], (short) left, (short) (y + cell(glyph, 5, table)),
                cell(glyph, 0, table), cell(glyph, 1, table), cell(glyph, 2, table), cell(glyph, 3, table), 0, gfx);
        return (short) (left + cell(glyph, 6, table));
    }

    // A w x h region of an image at (x, y), mirrored as asked: MIRROR (2), MIRROR_ROT180 (1), ROT180 (3).
    public static void drawRegion(CardGame image, short x, short y, short srcX, short srcY, short w, short h, boolean flipX, boolean flipY, CardGame gfx) {
        // Both flips make ROT180, a horizontal flip alone MIRROR, and a vertical flip alone
        // MIRROR_ROT180.
        int transform = flipX ? (flipY ? 3 : 2) : (flipY ? 1 : 0);
        // The shift by 16 puts the MIDP constant in bits 16 to 18, where isMirrored reads it.
        ActionRules.drawSprite(image, x, y, srcX, srcY, w, h, transform << 16, gfx);
    }

    /**
     * Fills (or outlines) a rectangle in colour (r, g, b) on the Graphics of gfx.slots[2]. The
     * node's translation (cursor, selected) is added and, while phase is 0, the result is
     * clipped to its rectangle (x step, y index, width turn, height mode) as drawSprite does.
     */
    public static void fillRect(short x, short y, short w, short h, boolean fill, short r, short g, short b, CardGame gfx) {
        // (cursor, selected) is the translation of the node. The clip is the rectangle cut down to
        // the node's clip rectangle.
        int left = x + gfx.cursor;
        int top = y + gfx.selected;
        int clipLeft = left;
        int clipTop = top;
        int clipRight = left + w;
        int clipBottom = top + h;
        // With a non-zero phase the rectangle is drawn without the node's clip.
        if (gfx.phase == 0) {
            if (gfx.step > clipLeft) {
                clipLeft = gfx.step;
            }
            if (gfx.index > clipTop) {
                clipTop = gfx.index;
            }
            if (gfx.step + gfx.turn < clipRight) {
                clipRight = gfx.step + gfx.turn;
            }
            if (gfx.index + gfx.mode < clipBottom) {
                clipBottom = gfx.index + gfx.mode;
            }
        }
        // An empty intersection draws nothing and leaves the Graphics clip as it was.
        if (clipRight <= clipLeft || clipBottom <= clipTop) {
            return;
        }
        // The clip is set on the Graphics before drawing and is not put back here.
        ActionDispatcher.setClipRect(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop, gfx);
        ActionRules.setGraphicsColor(r & 255, g & 255, b & 255, gfx);
        Graphics graphics = (Graphics) gfx.slots[2];
        if (fill) {
            graphics.fillRect(left, top, w, h);
        } else {
            // drawRect covers one pixel more than its width and height, so w - 1 and h - 1 outline
            // exactly w by h pixels.
            graphics.drawRect(left, top, w - 1, h - 1);
        }
    }

    // The pointer position stays on the screen: the caller tests the same point against its
    // other views after the list (ComponentUtil.handleEvent 25: strip, arrows, info button);
    // testShorts makes its own copy relative to the list.
    public static void fillShorts(CardGame list, short[] point, CardGame view) {
    }

    // A panel closes: its pop-up part (slots[7]) is hidden and short 4 marks it done.
    public static void finish(CardGame view) {
        ActionDispatcher.setEnabled(false, (CardGame) view.slots[7]);
        ActionDispatcher.setShortAt(4, (short) 1, view);
    }

    // The item takes the input focus (the root's slots[6], where key events start) and is
    // highlighted as the arrows are on a key press.
    public static void focus(CardGame item) {
        // A row that ends with a list of its own (the quick game's settings) hands the focus on to
        // that list's selected row: left/right then step that list, up/down go on to the outer one.
        CardGame inner = getChild(0, item);
        // A row switched off (setActive) keeps the focus: its list takes no keys.
        if (inner != null && inner.type == 3 && ActionRules.getCountAt(1, inner) > 0 && !isLocked(item)) {
            // The focus passes one level only: a list inside the inner list's row is not followed.
            // An inner list with no rows, or a locked item, keeps the focus on the item itself.
            item = ComponentUtil.getSlotAt(ActionRules.getCountAt(2, inner), inner);
        }
        // The button that had the focus loses its look (short 4) when another button takes it:
        // a row's own list entry (Options' values) that its list did not clear, or one on a
        // screen already gone (archive views are reused, it stayed lit on the next visit).
        Object old = ComponentUtil.getActiveState().slots[6];
        // The old button's short 4 is cleared only when the new item is itself a type-16 button,
        // and only when it is a different one.
        if (item.type == 16 && old != item && old instanceof CardGame && ((CardGame) old).type == 16) {
            ActionDispatcher.setShortAt(4, (short) 0, (CardGame) old);
        }
        ComponentUtil.getActiveState().slots[6] = item;
        // The item is stored as the focus before its highlight is set.
        ActionDispatcher.setFlags(true, false, item);
    }

    /**
     * Line-breaking class of a character for ComponentUtil.layoutLines: 0x10 forced break,
     * 8 break point that is dropped (and may end a full line), 0x20 last-resort break that is
     * dropped, 4 break allowed after it, 2 break allowed before it.
     */
    public static int getCharFlags(short ch) {
        // The mask reads the short as an unsigned UTF-16 unit, so characters above 0x7fff are not
        // negative.
        int c = ch & 0xffff;
        switch (c) {
            case 0:
                return 8;
            case 10:
            case 13:
                // 0x18 is the forced break 0x10 plus the dropped break 8: the line ends there and
                // the CR or LF is not drawn.
                return 0x18;
            case 9:
            case 32:
            case 173:
                // Tab, space and the soft hyphen (173) are break points that are dropped at a
                // break.
                return 8;
            case 31:
                return 0x20;
            case 30:
            case 160:
                // The no-break space (160) allows no break on either side.
                return 0;
            case 45:
                return 4;
        }
        // Ideographs and Hangul may break between any two characters.
        if ((c >= 0x2e80 && c < 0xa000) || (c >= 0xac00 && c < 0xd7b0)) {
            // 6 is 4 | 2: a break is allowed both before and after.
            return 6;
        }
        return 2;
    }

    // Width of ch in the font (type 93: sheet in slots[0], metrics in slots[1]).
    public static int getCharWidth(short ch, boolean lineStart, boolean lineEnd, CardGame font) {
        return ActionRules.computeSeatScore((CardGame) font.slots[0], ch, lineStart, lineEnd, true, (CardGame) font.slots[1]);
    }

    // y of a view.
    public static short getOffsetY(CardGame node) {
        return node.turn;
    }

    // The top of a view's parent chain (slots[1]).
    public static CardGame getRoot(CardGame view) {
        // The walk stops at the first view whose slots[1] is not a node; a view without a parent
        // is its own root.
        CardGame root = view;
        for (CardGame up = parentView(root); up != null; up = parentView(up)) {
            root = up;
        }
        return root;
    }

    // The sound switch node toggled by options -61/-62.
    public static CardGame getSlot() {
        // Built once on first use and kept for the rest of the run.
        if (soundControl == null) {
            soundControl = new CardGame(139);
        }
        return soundControl;
    }

    // The shared table template (data container entry 6).
    public static CardGame getTemplate() {
        return (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[6];
    }

    // First handler on a chain link: lists (3, 94) handle keys and arrows.
    public static boolean handlePrimary(CardGame source, int code, int arg, CardGame node) {
        // Lists take every key and arrow event here, so nothing further down the chain sees them.
        if (node.type == 3 || node.type == 94) {
            return ActionRules.handleKeyEvent(source, code, arg, node);
        }
        // The action bar: left/right (3/4) on the Bet/Raise row change its amount while the row
        // can be changed (selected 0); a held key repeats (counter 1 the key, counter 2 the delay,
        // ActionRules.executeOpcode 34 -> clearFlags), the release ends it.
        if (node.type == 34 && (arg == 3 || arg == 4) && node.selected == 0
                && ActionRules.getCountAt(2, (CardGame) node.slots[17]) == 1) {
            // -119 is the press: the key is recorded, the first repeat delay of 400 is set and the
            // amount steps once at once.
            if (code == -119) {
                setCounter(1, arg, node);
                setCounter(2, 400, node);
                stepAmount(arg, node);
            } else if (code == -121) {
                setCounter(1, 0, node);
                setCounter(2, 0, node);
            }
            // Only the press and the release are taken. Other codes for the arrows 3 and 4 fall
            // through to handleSecondary.
            return code == -119 || code == -121;
        }
        return false;
    }

    /**
     * One step of the action bar's Bet/Raise amount (counter 4) down (key 3) or up (key 4) by
     * counter 5 (half the big blind, ComponentUtil.dispatch 34), kept between the least bet or raise
     * (slots[14]) and all the seat's chips (slots[13]), shown in label 3.
     */
    public static void stepAmount(int key, CardGame bar) {
        int amount = ActionRules.getCounter(4, bar);
        int step = ActionRules.getCounter(5, bar);
        // A step of 0 or less moves by 1, so the keys always change the amount.
        if (step <= 0) {
            step = 1;
        }
        amount += key == 3 ? -step : step;
        int min = ((Pair) bar.slots[14]).second;
        int max = ((Pair) bar.slots[13]).second;
        // For example, an amount of 100, a step of 10, a min of 40, a max of 95 and key 4 give
        // 110, cut to 95.
        if (amount < min) {
            amount = min;
        }
        // max is checked after min, so when min is above max the amount ends at max.
        if (amount > max) {
            amount = max;
        }
        setCounter(4, amount, bar);
        ComponentUtil.applyLocale(new TextBuffer(amount), ((CardGame[]) bar.slots[18])[3]);
    }

    /**
     * Second handler on a chain link: a screen (also reached through its frame, types 108, 169,
     * 170, whose slots[5] is the screen) takes handleCloseEvent, a pop-up ComponentUtil.handleEvent.
     */
    public static boolean handleSecondary(CardGame source, int code, int arg, CardGame node) {
        // Frames stand for their screen. A frame whose screen is not set takes nothing.
        if (node.type == 108 || node.type == 169 || node.type == 170) {
            node = (CardGame) node.slots[5];
            if (node == null) {
                return false;
            }
        }
        // The table hands the arrow keys to its action bar (slots[27]) while the bar is shown, as
        // ActionDispatcher.handleKey 9 does with action codes.
        if (node.type == 9 && (CardGame) node.slots[27] != null) {
            CardGame bar = (CardGame) node.slots[27];
            if ((CardGame) bar.slots[7] != null && ComponentUtil.hasMode((CardGame) bar.slots[7])
                    && handlePrimary(source, code, arg, bar)) {
                return true;
            }
        }
        // A help screen follows its topic selector (slots[17]): the topic row that takes the focus
        // (-127, 1) brings up its page from the top; the up and down keys the selector leaves
        // scroll the page (the text view, slots[16]).
        if ((node.type == 91 || node.type == 186) && code == -127 && arg != 0
                && ComponentUtil.containsNode(source, (CardGame) node.slots[17])) {
            ActionDispatcher.resetList((CardGame) node.slots[16]);
            ComponentUtil.buildManifestText(node);
        }
        // The statistics screen likewise follows its page list (slots[16]) with its rows.
        if (node.type == 168 && code == -127 && arg != 0 && ComponentUtil.containsNode(source, (CardGame) node.slots[16])) {
            ActionDispatcher.writeBlockByType((byte) ActionRules.getCountAt(2, (CardGame) node.slots[16]), node);
        }
        // The language menu's soft keys follow the row that takes the focus, in its language.
        if (node.type == 13 && code == -127 && arg != 0 && ComponentUtil.containsNode(source, (CardGame) node.slots[16])) {
            ComponentUtil.layoutSlots(ActionDispatcher.mapCode(ComponentUtil.getSlotValue(7, source)), node);
        }
        // The quick game lays out its rows again as a choice takes the focus: the Blinds row goes
        // off for a tournament (ActionDispatcher.layoutRows), its values follow the difficulty.
        if (node.type == 122 && code == -127 && arg != 0 && ComponentUtil.containsNode(source, (CardGame) node.slots[16])) {
            ActionDispatcher.layoutRows(node);
        }
        // Codes -121, -120 and -119 of keys 1 and 2 go to the text view in slots[16], which
        // scrolls the page.
        if ((node.type == 91 || node.type == 186) && (code == -121 || code == -120 || code == -119)
                && (arg == 1 || arg == 2) && ActionRules.handleKeyEvent(source, code, arg, (CardGame) node.slots[16])) {
            return true;
        }
        // The "more games" catalogue (27) steps its Buy / Info selector (position 4, the row whose
        // code ActionDispatcher.handleKey 27 takes) with the left and right keys; the focus stays
        // on the products.
        if (node.type == 27 && (code == -121 || code == -120 || code == -119) && (arg == 3 || arg == 4)
                && ActionRules.handleKeyEvent(source, code, arg, (CardGame) getEntry(4, (CardGame) node.slots[6]))) {
            // The selector has moved; the focus goes back to the selected product.
            CardGame list = (CardGame) node.slots[16];
            focus(ComponentUtil.getSlotAt(ActionRules.getCountAt(2, list), list));
            return true;
        }
        // The switch is reached whenever none of the cases above returned. The -127 follow-ups
        // above do not return, so those screens still pass the same event on to handleCloseEvent.
        // Any type not listed is not handled.
        switch (node.type) {
            case 0:
            case 9:
            case 13:
            case 14:
            case 15:
            case 25:
            case 27:
            case 58:
            case 84:
            case 86:
            case 91:
            case 107:
            case 122:
            case 138:
            case 151:
            case 158:
            case 168:
            case 179:
            case 186:
            case 198:
                return ActionRules.handleCloseEvent(source, code, arg, node);
            case 18:
            case 24:
            case 34:
            case 39:
            case 44:
            case 68:
            case 96:
            case 111:
            case 116:
            case 145:
            case 150:
            case 192:
            case 193:
                return ComponentUtil.handleEvent(source, code, arg, node);
        }
        return false;
    }

    public static void hide(CardGame view) {
        ActionDispatcher.setEnabled(false, view);
    }

    // A template's frame (slots[11], type 108 or 169) joins the tick list, which runs the screen.
    public static void initFrames(CardGame template) {
        addChild((CardGame) template.slots[11], (CardGame) ComponentUtil.getActiveState().slots[8]);
    }

    /**
     * Seat view parts from the shared layout holder (1474605): the seat's two card views (type 87,
     * four positions each from cards on: frame, face, rank, suit) into slots[5] and [6], which
     * ActionRules.updateChildren and the table's card sprites (ComponentUtil.updateAll) use, and
     * the five views from position panel on into slots[7] (what finish hides) .. [11]
     * (ComponentUtil.dispatch 137 shows slots[11]; writeOffset writes the chips into slots[9]).
     * The card bases are the eight positions per seat from 84 (70: 84, 137: 92..116).
     */
    public static void initRange(int panel, int cards, CardGame view) {
        // The parts are taken out of the holder's content before the holder is released below.
        CardGame holder = ComponentUtil.findByIndex(1474605);
        CardGame content = (CardGame) holder.slots[1];
        view.slots[5] = new CardGame(content, cards, 87);
        // The second card view starts four positions after the first: cards 84 gives 84 and 88.
        view.slots[6] = new CardGame(content, cards + 4, 87);
        // Positions panel to panel + 4 go into slots 7 to 11.
        for (int i = 0; i < 5; i++) {
            view.slots[7 + i] = (CardGame) getEntry(panel + i, content);
        }
        ActionDispatcher.releaseTree(holder);
    }

    // A placeholder card (type 161) takes the given stage (counter 2, -1 when built).
    public static void initSlot(byte stage, CardGame card) {
        setCounter(2, stage, card);
    }

    /**
     * Key of the track segment holding frame: the last key whose time (track[8 + k] << track[4])
     * is not after it. Before the first key a looping track (track[6] != 0) is in the segment
     * from its last key, any other in segment 0.
     */
    public static int interpolateIndex(int frame, short[] track) {
        // Binary search over the track[0] key times at track[8..], which must be ascending. The
        // times are stored shifted right by track[4]. For example, a shift of 2, the times 0, 5
        // and 10 (frames 0, 20 and 40) and frame 25 give key 1.
        int shift = track[4];
        int lo = 0;
        int hi = track[0] - 1;
        int key = -1;
        while (lo <= hi) {
            int mid = (lo + hi) >> 1;
            if ((track[8 + mid] << shift) <= frame) {
                key = mid;
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        if (key < 0) {
            // Before the first key, a looping track (track[6] != 0) wraps to its last key.
            key = track[6] != 0 ? track[0] - 1 : 0;
        }
        return key;
    }

    // 16.16 weight of frame between keys k0 and k1 (65536 = at k1), across the loop end too.
    public static int interpolateWeight(int frame, int k0, int k1, short[] track) {
        int i0 = ComponentUtil.clampIndex(k0, track);
        int i1 = ComponentUtil.clampIndex(k1, track);
        int shift = track[4];
        int t0 = track[8 + i0] << shift;
        int t1 = track[8 + i1] << shift;
        // i0 above i1 means the segment crosses the loop end. t1 moves one period (track[6] <<
        // shift) on, and so does a frame that has already wrapped to before t0.
        if (i0 > i1) {
            int period = track[6] << shift;
            t1 += period;
            if (frame < t0) {
                frame += period;
            }
        }
        int span = t1 - t0;
        // A span of zero or less (two keys at the same time) gives weight 0, staying at k0.
        if (span <= 0) {
            return 0;
        }
        // The long keeps (frame - t0) << 16 from overflowing. For example, t0 20, t1 40 and frame
        // 25 give (5 << 16) / 20 = 16384, a quarter.
        long weight = ((long) (frame - t0) << 16) / span;
        // The result is kept within 0..65536, so a frame outside the segment holds at its end.
        if (weight < 0) {
            return 0;
        }
        return weight > 65536 ? 65536 : (int) weight;
    }

    // Busy: the node's phase flag, read under the lock (ActionDispatcher.isFlagSet).
    public static boolean isBusy(CardGame node) {
        return ActionDispatcher.isFlagSet(node);
    }

    // The status view shows its expanded layout.
    public static boolean isExpanded(CardGame view) {
        return view.selected != 0;
    }

    // Sound switch A (options -54/-55) is on: the audio root's channel mode that setAutoMode writes.
    public static boolean isIdle() {
        // Channel 0's mode is 0 while switch A is on; setAutoMode writes 1 to turn it off.
        return ((CardGame[]) ActionRules.getRoot().slots[1])[0].mode == 0;
    }

    // A view with a non-zero phase takes no input (ActionRules.hitTest skips it too).
    public static boolean isLocked(CardGame node) {
        return node.phase != 0;
    }

    // A view switched off takes no input (isLocked, as ActionRules.hitTest reads phase): the quick
    // game's Blinds row for a tournament (ActionDispatcher.layoutRows).
    public static void setActive(boolean on, CardGame view) {
        view.phase = (short) (on ? 0 : 1);
    }

    // Vertical mirror bit of a MIDP transform in bits 16-18 (MIRROR_ROT180, ROT180, ROT90, MIRROR_ROT90).
    public static boolean isMirrored(int flags) {
        return (flags & 0x10000) != 0;
    }

    // The parent of a view (slots[1]), or null at the top.
    private static CardGame parentView(CardGame view) {
        // These guards let any node be asked: fewer than two slots, or a slots[1] that is not a
        // node, means there is no parent.
        if (view.slots == null || view.slots.length < 2 || !(view.slots[1] instanceof CardGame)) {
            return null;
        }
        return (CardGame) view.slots[1];
    }

    // Screen x of a view's parent origin: the x of every parent added up.
    private static int originX(CardGame view) {
        int x = 0;
        int depth = 0;
        // The 64-level cap ends the walk even if slots[1] links form a cycle.
        for (CardGame up = parentView(view); up != null && depth < 64; up = parentView(up), depth++) {
            x += up.index;
        }
        return x;
    }

    private static int originY(CardGame view) {
        int y = 0;
        int depth = 0;
        for (CardGame up = parentView(view); up != null && depth < 64; up = parentView(up), depth++) {
            y += up.turn;
        }
        return y;
    }

    /**
     * The deepest visible, unlocked child of parent under (x, y), given relative to parent;
     * children are searched from the tail (slots[4], drawn last) back through slots[0].
     */
    private static CardGame hitChild(CardGame parent, int x, int y) {
        if (parent.slots == null || parent.slots.length < 5 || !(parent.slots[4] instanceof CardGame)) {
            return null;
        }
        for (CardGame c = (CardGame) parent.slots[4]; c != null; c = c.slots[0] instanceof CardGame ? (CardGame) c.slots[0] : null) {
            // A child whose parent link points elsewhere ends the search, with no hit.
            if (parentView(c) != parent) {
                return null;
            }
            // Only the first child hit is searched deeper. When none of its own children is hit,
            // that child is returned and its later siblings are not tried.
            if (c.phase == 0 && ComponentUtil.hasMode(c) && ComponentUtil.containsPoint((short) x, (short) y, c)) {
                // The point is made relative to the child by its x (index) and y (turn).
                CardGame inner = hitChild(c, x - c.index, y - c.turn);
                return inner != null ? inner : c;
            }
        }
        return null;
    }

    // ---- views, drawing, events, tweens, sound ----

    // A replaced list entry can show its stage once a stage node (type 161) is reachable from it.
    public static boolean isReady(CardGame entry) {
        return ActionRules.findStageIndex(entry) != -1;
    }

    // moveTowardTarget sets phase when an axis jumped (or had jumped); only then is the move passed on.
    public static boolean isTracking(CardGame view) {
        return view.phase != 0;
    }

    public static short[] makeRect(short x, short y, short w, short h) {
        short[] rect = new short[4];
        rect[0] = x;
        rect[1] = y;
        rect[2] = w;
        rect[3] = h;
        return rect;
    }

    // Life-cycle step of a popup: startGame marks it 1 (waiting for its resources).
    public static void markDirty(byte step, CardGame node) {
        node.step = step;
        if (ComponentUtil.hasMode(node)) {
            ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
        }
    }

    // tryMarkPending marks the board only once: its mode is 0 until this sets it.
    public static void markPending(boolean on, CardGame node) {
        node.mode = (short) (on ? 1 : 0);
    }

    /**
     * Width of chars from..to-1 of t in font (to -1 or past the end: up to the 0). As in
     * ComponentUtil.layoutLines, each char adds its advance and the last one, with withSpacing,
     * its full width.
     */
    public static int measureText(TextBuffer t, int from, int to, boolean withSpacing, CardGame font) {
        int length = ActionDispatcher.countChars(t.chars);
        if (to < 0 || to > length) {
            to = length;
        }
        int width = 0;
        for (int i = from; i < to; i++) {
            // width == 0 marks the line start, so a first character of width 0 makes the next
            // character count as the line start too. from is not checked.
            width += getCharWidth(t.chars[i], width == 0, withSpacing && i == to - 1, font);
        }
        return width;
    }

    // Children of a view follow it when its bounds are restored by a tween (operand 14).
    public static void moveBy(short dx, short dy, CardGame view) {
        // Returns early when both dx and dy are 0, or when the view has no child list.
        if (dx == 0 && dy == 0 || view.slots.length < 5 || !(view.slots[4] instanceof CardGame)) {
            return;
        }
        for (CardGame child = (CardGame) view.slots[4]; child != null; child = (CardGame) child.slots[0]) {
            // Only direct children move; a child's own children keep their positions relative to
            // it.
            ActionDispatcher.setPosition((short) (child.index + dx), (short) (child.turn + dy), child);
        }
    }

    // Passes an event of source on to the listeners above node (its parent chain).
    public static void notifyAction(CardGame node, CardGame source, int code, int arg) {
        // Without a parent the event stops here.
        if ((CardGame) node.slots[1] != null) {
            ActionRules.walkChain(source, code, arg, (CardGame) node.slots[1]);
        }
    }

    // The game hidden (the audio root's phase 1, ComponentUtil.setRootActive): its channels stop.
    public static void notifyRoot(CardGame audioRoot) {
        CardGame[] channels = (CardGame[]) audioRoot.slots[1];
        for (int n = 0; channels != null && n < channels.length; n++) {
            ActionRules.updatePlayback(channels[n]);
        }
    }

    /**
     * Paints the children of a view, first child (slots[4]) first, through ActionRules.paint.
     * Children are placed relative to the view less its scroll (short values 0 and 1), as
     * ActionRules.computeOffset adds them up; the clip is narrowed to a sized view meanwhile.
     */
    public static void paintDefault(CardGame gfx, CardGame view) {
        if (view.slots.length < 5 || !(view.slots[4] instanceof CardGame)) {
            return;
        }
        // The translation (cursor, selected) and the clip (step, index, turn, mode) are saved here
        // and put back at the end, so each child paints in its parent's frame and siblings are not
        // affected.
        short originX = gfx.cursor;
        short originY = gfx.selected;
        short clipX = gfx.step;
        short clipY = gfx.index;
        short clipW = gfx.turn;
        short clipH = gfx.mode;
        // The clip is narrowed only for a sized view, one whose width (cursor) and height (step)
        // are both positive.
        if (view.cursor > 0 && view.step > 0) {
            ActionDispatcher.clipRect((short) (originX + view.index), (short) (originY + view.turn), view.cursor, view.step, gfx);
        }
        int dx = view.index;
        int dy = view.turn;
        // The scroll is subtracted only when slots[2] is a short array of at least two values.
        if (view.slots[2] instanceof short[] && ((short[]) view.slots[2]).length >= 2) {
            dx -= ComponentUtil.getSlotValue(0, view);
            dy -= ComponentUtil.getSlotValue(1, view);
        }
        gfx.cursor = (short) (originX + dx);
        gfx.selected = (short) (originY + dy);
        // Children are painted only while the clip is not empty.
        if (gfx.turn > 0 && gfx.mode > 0) {
            // A focused button (short 4, ActionDispatcher.updateFlags) shows its look (slots[6],
            // the value its record reads after the children) under its children.
            if (view.type == 16 && ComponentUtil.getSlotValue(4, view) != 0 && view.slots[6] instanceof CardGame) {
                ActionRules.paint(gfx, (CardGame) view.slots[6]);
            }
            for (CardGame child = (CardGame) view.slots[4]; child != null; child = (CardGame) child.slots[0]) {
                if (ComponentUtil.hasMode(child)) {
                    ActionRules.paint(gfx, child);
                }
            }
        }
        gfx.cursor = originX;
        gfx.selected = originY;
        ActionDispatcher.setClipRect(clipX, clipY, clipW, clipH, gfx);
        // Both the Graphics clip and the node's clip fields go back to the saved values.
        setRect(clipX, clipY, clipW, clipH, gfx);
    }

    // The language node (type 48) switches to the posted locale code; readValue returns it.
    public static void postCommand(short command, CardGame target) {
        target.phase = command;
        ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
    }

    /**
     * Generic popup layout: content view (slots[7]), frame (slots[4]) and overlay (slots[8]) from
     * its resources (ActionRules.setupAnim), then life-cycle step mode.
     */
    public static void prepare(byte mode, CardGame popup) {
        // setupAnim runs first; the lookups below read the content table in slots[3] that the
        // pop-up's resources provide.
        ActionRules.setupAnim(popup);
        // The yes/no dialog's buttons are a list (position 6) its layout reads from slots[11].
        if (popup.type == 150) {
            popup.slots[11] = (CardGame) getEntry(6, (CardGame) ((CardGame) popup.slots[3]).slots[1]);
            // Its buttons are shared by every dialog of the entry (its table stays loaded) and keep
            // the last label set written into them (ComponentUtil.dispatch 150): a dialog without
            // one (counter 1 -1) writes its own, yes/no (23).
            if (ActionRules.getCounter(1, popup) == -1) {
                setCounter(1, 23, popup);
            }
        }
        // The venue info's rows list (position 5), which ComponentUtil.dispatch 145 fills.
        if (popup.type == 145) {
            popup.slots[11] = (CardGame) getEntry(5, (CardGame) ((CardGame) popup.slots[3]).slots[1]);
        }
        // The action bar (entry 78): its rows list (slots[17]), the five labels ComponentUtil.dispatch
        // 34 fills (slots[18]), the amount's marker and right arrow (slots[15]/[16]).
        if (popup.type == 34) {
            CardGame content = (CardGame) ((CardGame) popup.slots[3]).slots[1];
            popup.slots[17] = (CardGame) getEntry(5, content);
            CardGame[] labels = new CardGame[5];
            for (int i = 0; i < 5; i++) {
                labels[i] = (CardGame) getEntry(6 + i, content);
            }
            popup.slots[18] = labels;
            popup.slots[15] = (CardGame) getEntry(11, content);
            popup.slots[16] = (CardGame) getEntry(12, content);
        }
        // The life-cycle step is set last, after every piece is in place.
        popup.step = mode;
    }

    // A message popup (type 193, text code of the node's message table) joins node's popup queue.
    // Every 193 pop-up reads the one table L135 (ActionRules.dispatchOpcode), whose 0..4 are the
    // hints (ComponentUtil.tryEnqueue: 3 achievements, 4 quick game), so an event below 5 (the
    // results after a career game, ComponentUtil.advanceState) reads position 32 + code.
    public static void queueEvent(byte code, CardGame node) {
        // On the venue screen its follow-up code is 22, as for the hints (ComponentUtil.tryEnqueue).
        ActionDispatcher.pushEntry(new CardGame(node, (CardGame) node.slots[10], (CardGame) node.slots[9], code < 5 ? (byte) (32 + code) : code, node.type == 25 ? 22 : 0, 193), false, node);
    }

    // Base refresh of a view: text relayout (type 174) and a redraw while it is shown.
    public static void refresh(CardGame view) {
        ActionRules.refreshOnTick(view);
        if (ComponentUtil.hasMode(view)) {
            ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
        }
    }

    // Refreshes a view and every child under it.
    public static void refreshNode(CardGame view) {
        refresh(view);
        // Depth first: each child's children are refreshed before its next sibling.
        if (view.slots.length < 5 || !(view.slots[4] instanceof CardGame)) {
            return;
        }
        for (CardGame child = (CardGame) view.slots[4]; child != null; child = (CardGame) child.slots[0]) {
            refreshNode(child);
        }
    }

    // Before the quit-and-save frame: the shown root and its tree are brought up to date.
    public static void refreshState(CardGame root) {
        refreshNode(root);
        ActionDispatcher.setLowFlag(true, root);
    }

    // A table or item view whose values were reset shows them again. The game's holder (47), its
    // game given up or over (ActionDispatcher.dispatchAction -94, -95), leaves the game's save
    // record (3 quick, 2 career) holding no game to continue, as -86 and -90 marked it.
    public static void refreshView(CardGame view) {
        if (view.type == 47) {
            ActionRules.toggleFlags(false, ActionRules.selectFromFirst(isPaired((CardGame) view.slots[0]) ? 3 : 2, (CardGame[]) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[4]));
        }
        refreshNode(view);
    }

    // The holder shows repl (kept in slots[2]) instead of old.
    public static void replace(CardGame old, CardGame repl, CardGame holder) {
        // The same node is neither unlinked nor linked again.
        if (old == repl) {
            return;
        }
        if (old != null) {
            // The old node is unlinked before the new one is linked.
            ComponentUtil.linkChild(null, old);
        }
        holder.slots[2] = repl;
        if (repl != null) {
            ComponentUtil.linkChild(holder, repl);
        }
    }

    /**
     * A popup waiting for its resources (startGame put it in the update list) is laid out as soon
     * as they are loaded, as startGame does at once when they already are.
     */
    public static void resetNode(CardGame popup) {
        // A closing pop-up (closeSeat 5) has no slide-out: on its next tick its screen drops it as
        // -80 does (clearSeat), which then sends the code the answer left in its counter 0.
        if ((byte) popup.step == 5) {
            ActionDispatcher.removeFromList(popup, (CardGame) ComponentUtil.getActiveState().slots[8]);
            CardGame screen = (CardGame) popup.slots[1];
            // Only a pop-up that is still the screen's current one is closed. A replaced one just
            // leaves the update list.
            if (screen.slots[7] == popup) {
                clearSeat(screen);
            }
            return;
        }
        // While it is not enabled the pop-up stays on the update list and is tried again on the
        // next tick.
        if (!ActionRules.isEnabled(popup)) {
            return;
        }
        // The timed pop-ups (39, 44, 68) stay on the tick list: their tick counts the time they
        // are shown (counter 1, set by ComponentUtil.dispatch) down to -80, which takes them off.
        if (popup.type != 39 && popup.type != 44 && popup.type != 68) {
            ActionDispatcher.removeFromList(popup, (CardGame) ComponentUtil.getActiveState().slots[8]);
        }
        // The data container's node 10 is hidden before the pop-up's dispatch.
        ActionDispatcher.setEnabled(false, (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[10]);
        ComponentUtil.dispatch(popup);
        ActionRules.discardNode(popup);
        // Laid out: the pop-up is shown (its frame linked, step 3, -81 hands it the soft keys).
        if ((byte) popup.step < 3) {
            ActionDispatcher.refreshLayout(popup);
        }
    }

    // A type-101 sound group has no player of its own: it is rewound to channel i, ready again.
    public static void resetSlot(int i, CardGame channel) {
        channel.index = (short) i;
        channel.step = 0;
        channel.mode = 1;
    }

    /**
     * Key selection of a list row, scrolled into view (alignEnd as in setSelected): announce =
     * announce it (event -127, argument 1, from the row), updateArrows = update the scroll arrows.
     */
    public static void select(int index, boolean alignEnd, boolean announce, boolean updateArrows, CardGame list) {
        // The selection is set first, so the announced row and the arrows both see it.
        setSelected(index, alignEnd, list);
        if (announce) {
            notifyAction(list, ComponentUtil.getSlotAt(index, list), -127, 1);
        }
        if (updateArrows) {
            ActionDispatcher.updateRange(list);
        }
    }

    // Sound switch A (-54/-55): off, the audio root's channel takes mode 1, at which
    // ComponentUtil.startPlayback starts no sound; the root's phase is the game hidden.
    public static void setAutoMode(boolean on) {
        ((CardGame[]) ActionRules.getRoot().slots[1])[0].mode = (short) (on ? 0 : 1);
    }

    // Display flag of a screen view, cleared before its status texts are rebuilt.
    public static void setFlag(boolean on, CardGame view) {
        view.pending = (short) (on ? 1 : 0);
        if (ComponentUtil.hasMode(view)) {
            ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
        }
    }

    // The flag ActionDispatcher.isFlagSet reads (phase), written under the lock like it.
    public static void setFlagOn(boolean on, CardGame node) {
        // The lock is the same one isFlagSet reads the flag under.
        ComponentUtil.acquireLock();
        node.phase = (short) (on ? 1 : 0);
        ActionRules.releaseLock();
    }

    /**
     * Writes key k of a track (ActionDispatcher.createHeaderTable layout): its time (stored
     * >> header 4) at 8 + k, and one value per channel in row k of the data after the times,
     * in elements of header[2] bytes as ComponentUtil.decodeRows reads them.
     */
    public static void setKeyframe(int k, int time, int[] values, short[] track) {
        // The time is stored shifted right by track[4], so its low bits are lost. For example, a
        // shift of 2 and a time of 23 store 5, read back as 20.
        track[8 + k] = (short) (time >> track[4]);
        int width = track[2];
        int channels = track[1];
        // The data starts after the time table, at 8 + track[0] shorts, and pos counts bytes from
        // there.
        int base = 8 + track[0];
        int pos = k * width * channels;
        for (int ch = 0; ch < channels && ch < values.length; ch++) {
            int v = values[ch];
            // A 4-byte value takes two shorts, its high half first.
            if (width == 4) {
                int s = (pos >> 1) + base;
                track[s] = (short) (v >> 16);
                track[s + 1] = (short) v;
            } else if (width == 2) {
                track[(pos >> 1) + base] = (short) v;
            } else {
                // Even byte offsets are the high byte of the short, odd ones the low byte.
                int s = base + (pos >> 1);
                // Even byte positions are the high byte of a short. For example, track[0] 3, width
                // 1, 2 channels, key 1 and channel 1 give pos 3, the short 8 + 3 + 1 = 12, low
                // byte.
                int shift = (~pos & 1) << 3;
                // Only the addressed byte is replaced; the other half of the short is kept.
                track[s] = (short) ((track[s] & ~(0xff << shift)) | ((v & 0xff) << shift));
            }
            pos += width;
        }
    }

    // Input/screen mode of the game root (slot-5 int 1); the screen is redrawn in the new mode.
    public static void setLimit(int mode, boolean flag, CardGame root) {
        setValue(1, mode, root);
        // flag true skips the redraw.
        if (!flag) {
            ActionDispatcher.setLowFlag(true, root);
        }
    }

    // Type-44 popups of modes 8 to 11 are chained to the next one (index 1).
    public static void setNextFlag(boolean on, CardGame popup) {
        popup.index = (short) (on ? 1 : 0);
    }

    // A sliding view starts with its content shifted by (dx, dy) (short values 0 and 1).
    public static void setOffset(int dx, int dy, CardGame view) {
        ActionRules.setPosition((short) dx, (short) dy, view);
    }

    // Style value i of a frame (type 67 keeps it in its slot-5 ints).
    public static void setRange(int i, int style, CardGame frame) {
        setValue(i, style, frame);
        if (ComponentUtil.hasMode(frame)) {
            ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
        }
    }

    // Clip rectangle of a graphics node, read back by ActionDispatcher.clipRect.
    public static void setRect(short x, short y, short w, short h, CardGame gfx) {
        gfx.step = x;
        gfx.index = y;
        gfx.turn = w;
        gfx.mode = h;
    }

    /**
     * Attach hook of ComponentUtil.linkChild (off while unlinked, on once linked): a node that ticks
     * by itself (type 25) is in the update list exactly while it runs; a shown view is redrawn.
     */
    public static void setRunning(boolean on, CardGame node) {
        // The venue screen's view node (ActionRules.initNodes: slots[5] its screen) unlinked: the
        // screen has left (ActionRules stage 3) and stops too.
        if (!on && node.type == 108 && node.slots[5] != null && ((CardGame) node.slots[5]).type == 25) {
            node = (CardGame) node.slots[5];
        }
        // A type-25 node only joins or leaves the update list; it is never flagged for a redraw
        // here.
        if (node.type == 25) {
            CardGame updates = (CardGame) ComponentUtil.getActiveState().slots[8];
            if (on) {
                addChild(node, updates);
            } else {
                ActionDispatcher.removeFromList(node, updates);
            }
            return;
        }
        if (ComponentUtil.hasMode(node)) {
            ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
        }
    }

    /**
     * Row index of a list view becomes the selected one (slot-5 int 2; not for a scroll view 94,
     * ActionRules.setLevel); the list content
     * (slots[9]) scrolls so the row is inside it (ActionRules.computeOffset).
     */
    public static void setSelected(int index, boolean alignEnd, CardGame list) {
        // A scroll view (94) has no selection of its own (two ints): it only brings the row in.
        if (list.type != 94) {
            setValue(2, index, list);
        }
        // A list that holds the keys itself hands them to the row it selects.
        if (ComponentUtil.getActiveState().slots[6] == list && index >= 0 && index < ActionRules.getCountAt(1, list)) {
            // The focus moves only when the list itself holds it. A list whose row holds the focus
            // leaves it there.
            focus(ComponentUtil.getSlotAt(index, list));
        }
        // Scrolling needs an index within the row count, a row array and a content view.
        if (index >= 0 && index < ActionRules.getCountAt(1, list) && list.slots[6] != null && (CardGame) list.slots[9] != null) {
            CardGame row = ((CardGame[]) list.slots[6])[index];
            CardGame content = (CardGame) list.slots[9];
            if (row != null) {
                short[] offset = new short[2];
                ActionRules.computeOffset(offset, row, alignEnd, content);
                // A zero offset means the row is already in view, so the content is not moved.
                if (offset[0] != 0 || offset[1] != 0) {
                    ActionRules.setPosition((short) (ComponentUtil.getSlotValue(0, content) + offset[0]),
                            (short) (ComponentUtil.getSlotValue(1, content) + offset[1]), content);
                }
            }
        }
        if (ComponentUtil.hasMode(list)) {
            ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
        }
    }

    // Card-deck design 0..11 (slot-5 int 2 of the root, the options screen's fourth toggle).
    public static void setSlotRank(int design, CardGame root) {
        setValue(2, design, root);
        ActionDispatcher.setLowFlag(true, root);
    }

    // An icon drawn from another style sheet keeps its frame index (int 0).
    public static void setStyle(CardGame style, CardGame icon) {
        icon.slots[5] = style;
        ActionRules.applyCellStyle(ActionDispatcher.getIntAt(0, icon), icon);
    }

    // A non-zero table mode plays on the same stage (slots[13]); the mode stays in table.index.
    // mode is the stage's kind (ComponentUtil.kindCode): 0 64, 1 156, 2 50, 3 201, 4 114, 5 6,
    // 6 165, 7 123, 8 102, 9 106, 10 199 -> the board slot the stage was built in.
    public static void startMode(byte mode, CardGame table) {
        final int[] slotOfKind = {13, 17, 16, 8, 7, 9, 14, 15, 10, 11, 12};
        // Mode is the index into the table above. A mode out of range falls back to slot 13, the
        // stage of kind 0. For example, mode 3 takes slot 8.
        table.slots[6] = (CardGame) table.slots[mode >= 0 && mode < slotOfKind.length ? slotOfKind[mode] : 13];
        activate((CardGame) table.slots[6]);
    }

    /**
     * Puts the player node on the timeline (type 53: Vector in slots[1], (start, span) shorts per
     * entry in slots[2]) for times from..to, restarts the timeline's clock at from and ticks it.
     */
    public static void startTween(CardGame track, int from, int to, CardGame target) {
        Vector nodes = (Vector) track.slots[1];
        // A target already on the timeline keeps its index, and only its range is replaced.
        int i = nodes.indexOf(target);
        if (i < 0) {
            nodes.addElement(target);
            i = nodes.size() - 1;
        }
        short[] ranges = (short[]) track.slots[2];
        if (ranges == null || ranges.length < 2 * nodes.size()) {
            short[] grown = new short[2 * nodes.size()];
            for (int n = 0; ranges != null && n < ranges.length; n++) {
                grown[n] = ranges[n];
            }
            ranges = grown;
            track.slots[2] = ranges;
        }
        ranges[2 * i] = (short) from;
        // The span is stored as to - from, cut to a short.
        ranges[2 * i + 1] = (short) (to - from);
        // The clock restarts: counter 0 is cleared and counter 2 is set to from.
        setCounter(0, 0, track);
        setCounter(2, from, track);
        // addChild ignores a timeline already on the list, so a restart does not make it tick
        // twice.
        addChild(track, (CardGame) ComponentUtil.getActiveState().slots[8]);
    }

    // 0: the channel's Player is playing; 1: it has reached the end of its media.
    public static boolean testPlayerFlag(byte i, CardGame channel) {
        Player player = (Player) channel.slots[2];
        if (player == null) {
            return false;
        }
        // The Player is queried under the lock.
        ComponentUtil.acquireLock();
        boolean result = false;
        try {
            if (i == 0) {
                result = player.getState() == Player.STARTED;
            } else {
                long duration = player.getDuration();
                // A duration of TIME_UNKNOWN never counts as the end.
                result = duration != Player.TIME_UNKNOWN && player.getMediaTime() >= duration;
            }
        } catch (Throwable ignored) {
        }
        // The catch takes every Throwable, so this release is always reached once the lock is
        // taken, and a failed query reads as false.
        ActionRules.releaseLock();
        return result;
    }

    /**
     * Pointer on the list of a screen (slots[16]), the point made relative to the list's rows:
     * a selectable row under it is selected and announced; true when a row was hit.
     */
    public static boolean testShorts(byte action, short[] point, CardGame view) {
        CardGame list = (CardGame) view.slots[16];
        if (list == null || list.slots[6] == null) {
            return false;
        }
        // A new array: the caller's point stays in screen coordinates for its other views
        // (fillShorts).
        point = new short[] {(short) (point[0] - originX(list) - list.index), (short) (point[1] - originY(list) - list.turn)};
        for (int i = 0; i < ActionRules.getCountAt(1, list); i++) {
            CardGame row = ((CardGame[]) list.slots[6])[i];
            // A non-zero short value 2 marks a row that can be selected. The first hit in row
            // order wins.
            if (row != null && ComponentUtil.getSlotValue(2, row) != 0 && ComponentUtil.containsPoint(point[0], point[1], row)) {
                select(i, true, true, true, list);
                return true;
            }
        }
        return false;
    }

    // Vibrates for ms milliseconds (175 when a popup reports a win).
    public static void vibrate(int ms) {
        if (app != null) {
            // Before the MIDlet is set nothing vibrates.
            Display.getDisplay(app).vibrate(ms);
        }
    }

    /**
     * Next seat of the equity table (type 28, step 1): its rank with the board (counter 5), the
     * opponent cards without its hole cards (slots[4]) and fresh win/loss/tie counts.
     */
    public static void updateDisplay(CardGame table) {
        // table.cursor is the index of the seat being evaluated in the seat Vector (slots[7]).
        CardGame seat = (CardGame) ((Vector) table.slots[7]).elementAt(table.cursor);
        byte[] hole = (byte[]) seat.slots[2];
        setCounter(5, ActionDispatcher.decodeHeader(hole, (CardGame) table.slots[5]), table);
        // The remaining cards are rebuilt from slots[3] for each seat, and then this seat's two
        // hole cards are taken out of the copy.
        ByteQueue rest = ActionDispatcher.copyBuffer((ByteQueue) table.slots[3], (ByteQueue) table.slots[4]);
        for (int i = 0; i < 2; i++) {
            ComponentUtil.removeAt(findInQueue(hole[i], rest), rest);
        }
        // The three tallies and table.turn all start from 0 for this seat.
        setCounter(2, 0, table);
        setCounter(3, 0, table);
        setCounter(4, 0, table);
        table.turn = 0;
    }

    // The popup's frame (slots[4]) takes the bounds of its content view (slots[7]) again. Once
    // the content sits in the frame (at 0,0, the end of ComponentUtil.dispatch) the frame keeps
    // its place and takes only the content's size (the show, ComponentUtil.3's call).
    public static void updateLayout(CardGame popup) {
        if ((CardGame) popup.slots[4] == null || (CardGame) popup.slots[7] == null) {
            return;
        }
        CardGame frame = (CardGame) popup.slots[4];
        short[] bounds = ActionDispatcher.getSizeArray((CardGame) popup.slots[7]);
        if (((CardGame) popup.slots[7]).slots[1] == frame) {
            bounds[0] = frame.index;
            bounds[1] = frame.turn;
        }
        ActionRules.setDimensions(bounds[0], bounds[1], bounds[2], bounds[3], frame);
    }

    // The achievement icon sheet has one frame per achievement slot.
    public static int valueFor(byte slot) {
        return slot;
    }

    /**
     * The popup's content view (slots[7]) is sized to end below its anchor with the anchor's top
     * margin, centred on the screen; the frame follows (updateLayout).
     */
    public static void wrapContent(CardGame anchor, CardGame popup) {
        CardGame content = (CardGame) popup.slots[7];
        if (content == null) {
            return;
        }
        // The height is the anchor's y plus its height plus its y again: the top margin repeated
        // below. For example, an anchor at y 10 with height 50 gives 70.
        short height = (short) (anchor.turn + anchor.step + anchor.turn);
        short screenHeight = ((short[]) screenBounds.slots[1])[3];
        ComponentUtil.setSize(content.cursor, height, content);
        // Centred vertically, with x unchanged. For example, a screen 320 high and a height of 70
        // give y 125.
        ActionDispatcher.setPosition(content.index, (short) ((screenHeight - height) / 2), content);
        updateLayout(popup);
    }

    // ---- game rules ----

    // ---- cards and hand values ----

    /**
     * Packs the rank (low four bits) of card into nibble pos + 1 of value; with pos 0 value is
     * the hand type, which stays in nibble 0. ComponentUtil.compareNibbles compares the type
     * first and then extractNibble(0..4), so the first card placed is the most significant.
     */
    public static int encodeCard(byte card, int pos, int value) {
        // Only the low nibble of card is used, and pos 0..6 stays within 32 bits. For example,
        // type 5, pos 0 and rank 12 give 5 | 12 << 4 = 0xC5.
        return value | (card & 0xf) << 4 * (pos + 1);
    }

    // Board cards dealt so far on the table's hand (slot 32 is the seat list of the hand state).
    public static int countCards(CardGame table) {
        return ActionRules.getCounter(4, (CardGame) table.slots[32]);
    }

    public static boolean isPositive(int n) {
        return n > 0;
    }

    /**
     * The venue under the cursor of a venue screen can be played when the profile (slot 18) has
     * it unlocked; any other screen or index has nothing to play.
     */
    public static boolean isPlayableCard(byte card, CardGame screen) {
        // A screen with no profile node in slot 18, or a card outside the venue flags, has nothing
        // to play.
        if (screen.slots.length <= 18 || !(screen.slots[18] instanceof CardGame)) {
            return false;
        }
        CardGame profile = (CardGame) screen.slots[18];
        if (profile.type != 45 || card < 0 || card >= ((boolean[]) profile.slots[1]).length) {
            return false;
        }
        return ((boolean[]) profile.slots[1])[card];
    }

    // ---- seats ----

    // The local player's seat: the last one. -86 places the opponents in seats 2, 3, 0, 1 (ring)
    // or 2, which clampToValid turns into 0 unless it is this seat (heads-up, two seats); the
    // 137 panels of seats 0..3 take the four frames ComponentUtil.dispatch 137 knows, and
    // applyNodeStep 201 draws heads-up seats 0/1 at places 2/4, 4 being the local one.
    public static byte currentSeat() {
        // When isZeroCount holds for the game-mode node (slot 9) the player sits in seat 1 of two;
        // otherwise in seat 4.
        if (ActionDispatcher.isZeroCount((CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[9])) {
            return 1;
        }
        return 4;
    }

    // Highest seat index of the hand in play; advanceTurn wraps to seat 0 after it.
    public static byte getLastSeatIndex() {
        return (byte) ActionRules.getLastIndex((CardGame) ComponentUtil.getLayerBase().slots[8]);
    }

    // A seat may be drawn as the first dealer when it is taken and still has chips.
    public static boolean canBeChosen(CardGame seat) {
        return seat != null && ActionDispatcher.getKindByte(seat) != 0 && ActionRules.getCounter(2, seat) > 0;
    }

    // Flag bit flag of a seat view, kept in selected; a visible view is redrawn.
    public static void setSeatFlag(byte flag, boolean on, CardGame view) {
        if (on) {
            // flag is a bit index within the short: flag 1 on sets the bit 0x2.
            view.selected = (short) (view.selected | 1 << flag);
        } else {
            view.selected = (short) (view.selected & ~(1 << flag));
        }
        if (ComponentUtil.hasMode(view)) {
            ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
        }
    }

    // Marks the chosen seat (-1 = none) with flag 1 on the seat views of the handler.
    public static void selectSeat(boolean flag, byte seat, CardGame handler) {
        // handler.phase keeps the chosen seat. A seat of -1 clears the flag on every view.
        handler.phase = seat;
        // Counter 0 is the number of seat views.
        for (int i = 0; i < ActionRules.getCounter(0, handler); i++) {
            setSeatFlag((byte) 1, i == seat, ((CardGame[]) handler.slots[4])[i]);
        }
        if (flag) {
            notifyChanged(handler);
        }
    }

    // Binds a seat view to its seat: short 4 marks it bound, short 6 shows whether it is taken.
    public static void bindSeat(CardGame seat, CardGame view) {
        ActionDispatcher.setShortAt(4, (short) 1, view);
        ActionDispatcher.setShortAt(6, (short) (seat != null && ActionDispatcher.getKindByte(seat) != 0 ? 1 : 0), view);
    }

    /**
     * Shows or hides (short 6) the view of seat seat in the holder: its panel (slot 15, name and
     * chips, ActionDispatcher.bindSlots hides it when built) and its chips (ComponentUtil.selectTarget:
     * an opponent's panel number, slot 14; the player's label, slot 9): value -1 clears them.
     * redraw asks for a repaint at once.
     */
    public static void setSeat(byte seat, boolean shown, int value, boolean redraw, CardGame holder) {
        CardGame view = ((CardGame[]) holder.slots[4])[seat];
        ActionDispatcher.setShortAt(6, (short) (shown ? 1 : 0), view);
        if (view.slots.length > 15 && view.slots[15] instanceof CardGame) {
            ActionDispatcher.setEnabled(shown, (CardGame) view.slots[15]);
        }
        if (ComponentUtil.selectTarget(view) != null) {
            // Any negative value clears the chip text.
            ComponentUtil.applyLocale(value < 0 ? new TextBuffer() : new TextBuffer(value), ComponentUtil.selectTarget(view));
        }
        if (redraw) {
            ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
        }
    }

    // The turn moved to another seat: the table is repainted.
    public static void notifyChanged(CardGame handler) {
        ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
    }

    // A dialog answered "no" (-80): the screen's pop-up is hidden and dropped.
    /**
     * -80 closes the screen's current pop-up (slots[7]): its content and frame are hidden, the
     * soft keys get back the codes and texts rotateQueue kept, and it is released, so the next
     * queued pop-up can come in.
     */
    public static void clearSeat(CardGame screen) {
        if (screen.slots.length > 7 && screen.slots[7] instanceof CardGame) {
            CardGame popup = (CardGame) screen.slots[7];
            // A message pop-up's follow-up code (counter 1: 22 on the venue screen, -94/-95 at the
            // end of a game; a hint's -80 is this close itself) goes to the screen first; its
            // answer (ComponentUtil.advanceTo) leaves in the pop-up's counter 0 the code it wants
            // once the pop-up is gone (23: the next post-visit step).
            // A closing pop-up (step 5: the answer's finishTurn, closeSeat) sends it no more.
            if (popup.type == 193 && ActionRules.getCounter(1, popup) != 0 && ActionRules.getCounter(1, popup) != -80 && (byte) popup.step != 5) {
                ActionDispatcher.handleKey(ActionRules.getCounter(1, popup), screen);
            }
            // A pop-up the venue screen did not answer (-80, markDone; the screen swallows codes
            // while its strip slides) does not tell it it is gone (-82, ActionDispatcher.finishTurn):
            // the screen takes itself back below (ActionRules.afterUpdate 25: the info button).
            boolean unanswered = screen.type == 25 && (byte) popup.step != 5;
            // A pop-up that held the keys (releaseNode) gives them back to the screen's own
            // target (ActionRules.refresh: the venue screen's and the table's view node; else getTarget).
            boolean focused = popup.slots[4] != null && ActionDispatcher.isChildActive(popup);
            // unanswered and focused are read before the pop-up is hidden and released, because
            // those calls change the step and the link they test.
            hidePopup(popup);
            ActionDispatcher.updateLinks(screen);
            dropLabels(screen);
            ActionDispatcher.release(popup);
            // Cleared before the follow-up codes below, so they run with no current pop-up.
            screen.slots[7] = null;
            // The action bar has the player's decision (ComponentUtil.copyPosition): the betting
            // round applies it, and the table runs its hand again (ActionRules.refresh).
            if (popup.type == 34) {
                ActionRules.setPendingByte((byte) 5, -1, (CardGame) ((CardGame) screen.slots[29]).slots[6]);
            }
            if (screen.type == 9) {
                ActionRules.refresh(screen);
            }
            // Keys held by a dialog go back to the screen's selected row.
            if (focused && screen.type != 25 && screen.type != 9 && screen.slots.length > 16 && screen.slots[16] instanceof CardGame) {
                CardGame list = (CardGame) screen.slots[16];
                focus(ComponentUtil.getSlotAt(ActionRules.getCountAt(2, list), list));
            } else if (focused) {
                releaseNode(screen.type == 25 || screen.type == 9 ? (CardGame) screen.slots[11] : ActionRules.getTarget(screen));
            }
            ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
            if (unanswered) {
                ActionRules.afterUpdate(screen);
            }
            // Counter 0 is sent last, after the focus and the redraw, as the pop-up's final code;
            // 0 sends nothing.
            if (ActionRules.getCounter(0, popup) != 0) {
                ActionDispatcher.handleKey(ActionRules.getCounter(0, popup), screen);
            }
        }
    }

    // The kept soft-key texts, given back (ActionDispatcher.updateLinks), are emptied for the
    // next pop-up, whose ComponentUtil.rotateQueue appends the labels of that moment to them.
    private static void dropLabels(CardGame screen) {
        // Slots 3 and 4 hold the kept soft-key texts. A new short[1] is an empty 0-terminated
        // text, and the TextBuffer objects stay the same.
        for (int i = 3; i <= 4; i++) {
            if (screen.slots[i] instanceof TextBuffer) {
                ((TextBuffer) screen.slots[i]).chars = new short[1];
            }
        }
    }

    // Seats of a seat list (slots[1], counter 2 of them) whose kind byte is kind; an empty slot
    // counts as kind 0. The statistics node (175) gives its per-game value kind instead.
    public static int countByType(byte kind, CardGame seats) {
        if (seats.type == 175) {
            // The statistics node answers with value kind of its current mode's set, not with a
            // count.
            return ((int[]) seats.slots[seats.mode != 0 ? 4 : 5])[kind];
        }
        int n = 0;
        for (int i = 0; i < ActionRules.getCounter(2, seats); i++) {
            CardGame seat = ((CardGame[]) seats.slots[1])[i];
            byte k = seat == null ? 0 : ActionDispatcher.getKindByte(seat);
            if (k == kind) {
                n++;
            }
        }
        return n;
    }

    // Still in the hand: a taken seat that has not folded (kind 2).
    public static boolean isActive(CardGame player) {
        byte kind = ActionDispatcher.getKindByte(player);
        return kind != 0 && kind != 2;
    }

    // A seat entry has its own texts when it is taken.
    public static boolean isAvailable(CardGame seat) {
        return seat != null && ActionDispatcher.getKindByte(seat) != 0;
    }

    // The owner of a dragged control is the list it was placed in (slot 4, setParentNode).
    public static CardGame getOwner(CardGame control) {
        return (CardGame) control.slots[4];
    }

    // The number a bar's number display (184, a bar's slots[1]) shows: its label's text read as
    // a number (ActionDispatcher.hasAllEntries: nothing to count up when it shows the chips).
    public static int getSlotCount(CardGame display) {
        return parseValue(getText(display));
    }

    // Entry counts and seat indices are counted alike, so the count is compared as it is.
    public static int countOf(int n) {
        return n;
    }

    // The value a number display (184) shows, as commitChange counts up from it.
    public static Object getValue(CardGame display) {
        return display == null ? null : new Integer(getSlotCount(display));
    }

    // An Integer as it is, a node by its counter 0, nothing as 0.
    public static int convertValue(Object v) {
        if (v instanceof Integer) {
            return ((Integer) v).intValue();
        }
        if (v instanceof CardGame && ((CardGame) v).slots.length > 0 && ((CardGame) v).slots[0] instanceof int[]) {
            return ActionRules.getCounter(0, (CardGame) v);
        }
        return 0;
    }

    // ---- betting ----

    // The action a seat has chosen: kind (0 fold, 1 check, 2 call, 3 bet, 4 raise, -1 none) and
    // amount; the player's seat (103) keeps it in slot 14 (ComponentUtil.copyPosition), an
    // opponent's in slot 5, which slot 10 shares (ActionDispatcher.selectMode).
    public static Pair getTurn(CardGame player) {
        return (Pair) player.slots[player.type == 103 ? 14 : 5];
    }

    // Applying an action: the player's kind byte becomes kind (2 = folded).
    public static void markAction(byte kind, CardGame player) {
        player.step = kind;
        if (ComponentUtil.hasMode(player)) {
            ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
        }
    }

    // An opponent has decided: the decision in slot 10 is checked against the limits and marked
    // pending, as ComponentUtil.copyPosition does for the human's choice.
    public static void finishTurn(CardGame player) {
        ActionDispatcher.checkLimits((Pair) player.slots[10], player);
        // phase 1 marks the decision as pending, after it has been checked against the limits.
        player.phase = 1;
    }

    // Opponent state flag i (0 = slow play queued), the short array in slot 7.
    public static int getState(int i, CardGame player) {
        return ((short[]) player.slots[7])[i];
    }

    /**
     * Pot odds: calling toCall into pot is worth it when toCall / (pot + toCall) in 8.8 does not
     * exceed the player's strength for the phase (slots[11]); a free call always is.
     */
    public static boolean canAct(int toCall, int pot, byte phase, CardGame player) {
        if (toCall <= 0) {
            return true;
        }
        // 8.8 fixed point: toCall 50 into a pot of 150 gives (50 << 8) / 200 = 64, a quarter. The
        // long keeps large stakes from overflowing the shift.
        int odds = (int) (((long) toCall << 8) / (pot + toCall));
        return odds <= ((int[]) player.slots[11])[phase];
    }

    /**
     * The big blind. The hand state (190) keeps its blinds node in slot 14; the blinds node (180)
     * reads the blind table at the profile's venue (counter 4), its blind level (counter 1) and
     * the game type (counter 1 of the profile).
     */
    public static int getBigBlind(CardGame table) {
        // Any type other than 190 and 180 goes through the hand state and then on to its blinds
        // node.
        if (table.type == 190) {
            return getBigBlind((CardGame) table.slots[14]);
        }
        if (table.type != 180) {
            return getBigBlind(ComponentUtil.getLayerBase());
        }
        CardGame profile = (CardGame) table.slots[1];
        // A quick heads-up or ring game plays the blinds chosen on its screen (counter 4), read as
        // the screen shows them (ActionDispatcher.layoutRows: the override column).
        if (isPaired(profile) && ComponentUtil.getSlotCount(profile) != 2) {
            return ActionDispatcher.readTableValue(0, getLevel(profile), ComponentUtil.getSlotCount(profile), true);
        }
        return ActionDispatcher.readTableValue(getLevel(profile), ActionRules.getCounter(1, table), ComponentUtil.getSlotCount(profile), false);
    }

    // Bets are rounded to the small blind.
    public static int getBound(CardGame table) {
        // For example, a big blind of 20 gives 10. A big blind of 1 gives 0, which becomes 1, so
        // the step is never 0.
        int step = getBigBlind(table) / 2;
        return step > 0 ? step : 1;
    }

    // v within [min, max], rounded to the nearest multiple of step that stays inside.
    public static int clampValue(int v, int min, int max, int step) {
        if (step > 1) {
            // Rounds half up to the step grid: v 17 with step 5 gives (17 + 2) / 5 * 5 = 15, and v
            // 18 gives 20. Integer division cuts toward zero for a negative v.
            v = (v + step / 2) / step * step;
        }
        // The clamp comes after the rounding, so a min or max off the step grid is returned as it
        // is.
        if (v < min) {
            v = min;
        }
        if (v > max) {
            v = max;
        }
        return v;
    }

    // The pop-up's blinds: small blind / big blind.
    public static int getCurrent(CardGame hand) {
        return getBigBlind(hand) / 2;
    }

    public static int getTotal(CardGame node) {
        return getBigBlind(node);
    }

    // Credits a game's result (place prize or the stack taken away) to the profile's chips and
    // keeps it as the last result (counter 5).
    public static void creditResult(int result, CardGame profile) {
        // The result is added to the chips (a negative one takes chips away) and is also kept on
        // its own in counter 5.
        Engine.setCounter(0, ActionRules.getCounter(0, profile) + result, profile);
        Engine.setCounter(5, result, profile);
    }

    // A bonus tier drawn by updateLevel (counter 7 other than 6) is shown after the game.
    public static void collapseSlots(CardGame profile) {
        profile.mode = (short) (ActionRules.getCounter(7, profile) != 6 ? 1 : 0);
    }

    // Chips in side-pot layer pot: the layer row of the seat list's matrix (sortUnique).
    public static int getAmount(int pot, CardGame seats) {
        int sum = 0;
        for (int i = 0; i < ActionRules.getCounter(2, seats); i++) {
            // Row pot of the matrix, summed over the seat count (counter 2).
            sum += ((int[][]) seats.slots[3])[pot][i];
        }
        return sum;
    }

    // The venue offers a choice of game when it has a tournament entry.
    public static boolean canRaise(CardGame table) {
        return ActionDispatcher.lookupValue(ActionRules.getCounter(8, table), 2) > 0;
    }

    // Back from the venue screen: the main menu (-98), also when a career game's end (-94) has
    // left the table under the venue screen.
    public static void fold(CardGame table) {
        ActionDispatcher.dispatchAction(-98, (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[3]);
    }

    // ---- the game-mode node (type 119) and the profile ----

    // Venue/level row (counter 4).
    public static int getLevel(CardGame profile) {
        return ActionRules.getCounter(4, profile);
    }

    // Tournament tier 1..3 (counter 7; updateMode caps the blind level by it).
    public static int getTier(CardGame profile) {
        return ActionRules.getCounter(7, profile);
    }

    // The second byte saved with a game and restored into counter 7 (ActionDispatcher -93).
    public static int getPairCount(CardGame node) {
        return ActionRules.getCounter(7, node);
    }

    // Quick game: the flag the main menu sets in phase (code -109).
    public static boolean isPaired(CardGame profile) {
        return profile.phase != 0;
    }

    // The quick game pays a fixed stake and uses its own seat views.
    public static boolean isSpecialMode(CardGame profile) {
        return isPaired(profile);
    }

    // No game type chosen (counter 1 back at its reset value 5). The "more games" node (10)
    // answers for the main menu's item -29, which ComponentUtil.dispatch 158 drops unless this is
    // true: checkProductList kept an offer (counter 2).
    public static boolean isEmpty(CardGame node) {
        if (node.type == 10) {
            return ActionRules.getCounter(2, node) != 0;
        }
        return ActionRules.getCounter(1, node) == 5;
    }

    // A game is being played: a game type is set and the hand state exists.
    public static boolean isRunning(CardGame mode) {
        return ActionRules.getCounter(1, mode) != 5
                && ((CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[6]).slots[2] != null;
    }

    // Quick-game statistics (mode set) are kept apart and frozen for the career values.
    public static boolean isFull(CardGame stats) {
        return stats.mode != 0;
    }

    public static boolean isSeated(CardGame stats) {
        return stats.mode != 0;
    }

    /**
     * Code -89: the quick-game screen (122) writes its choices into the game-mode node: game
     * type (list 18) into counters 1 and 3, difficulty (list 19) as opponent level 0/2/4 into
     * counter 2, blinds (list 17) into counter 4, and the quick flag; other screens store their
     * venue as updateHud does.
     */
    public static void settle(CardGame screen) {
        if (screen.type != 122) {
            ActionRules.updateHud(screen);
            return;
        }
        CardGame mode = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[9];
        // The game type goes into both counter 1 and counter 3.
        int type = ActionRules.getCountAt(2, (CardGame) screen.slots[18]);
        Engine.setCounter(1, type, mode);
        Engine.setCounter(3, type, mode);
        // Twice the difficulty row: rows 0, 1 and 2 give levels 0, 2 and 4.
        Engine.setCounter(2, 2 * ActionRules.getCountAt(2, (CardGame) screen.slots[19]), mode);
        Engine.setCounter(4, ActionRules.getCountAt(2, (CardGame) screen.slots[17]), mode);
        // Counter 0 is cleared for the new quick game.
        Engine.setCounter(0, 0, mode);
        // phase 1 is the quick-game flag isPaired reads.
        mode.phase = 1;
    }

    // ---- rounds and turns ----

    // A new game on a holder other than 47: the previous board and hand state are released.
    public static void openRound(CardGame node) {
        // Each part is released before its slot is cleared. An empty slot passes null to
        // releaseNode, which does nothing with it.
        Engine.releaseNode((CardGame) node.slots[1]);
        node.slots[1] = null;
        Engine.releaseNode((CardGame) node.slots[2]);
        node.slots[2] = null;
    }

    // Starting a game from a screen other than the venue screen settles its choices first.
    public static void closeRound(CardGame node) {
        settle(node);
    }

    // The pair table (28) is full: the pass over the seats starts with the seat at the cursor
    // (its rank, the cards it does not see and a fresh tally), as each next seat does.
    public static void completeRound(CardGame table) {
        updateDisplay(table);
    }

    // The screen life-cycle stage (0 new .. 8 closing), kept in step like a pop-up's status.
    public static void setStage(int stage, CardGame head) {
        head.step = (short) stage;
    }

    // Status byte of a pop-up (step; 4 = applied).
    public static void setStatus(byte status, CardGame node) {
        node.step = status;
        if (ComponentUtil.hasMode(node)) {
            ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
        }
    }

    /**
     * The venue screen's shown pop-up (kind 4) no longer holds the focus (its tick, ActionRules
     * executeOpcode 25): it closes as -80 does, handing the screen its follow-up code 22 first
     * (as a hint's counter 1 does in clearSeat), so the post-visit steps go on (23).
     */
    public static void markDone(CardGame node) {
        CardGame screen = (CardGame) node.slots[1];
        // A 193 message pop-up sends its own follow-up from counter 1 in clearSeat; any other gets
        // 22 here first.
        if (node.type != 193) {
            ActionDispatcher.handleKey(22, screen);
        }
        clearSeat(screen);
    }

    // The table screen's run state (setPhaseValue): 1 once no pop-up is left, the hand runs.
    public static void applyStateCode(byte code, CardGame table) {
        setPhaseValue(code, table);
    }

    // Pop-ups are still queued on the table (counter 0 of the queue in slot 8).
    public static boolean hasPendingRemoval(CardGame table) {
        return ActionRules.getCounter(0, (CardGame) table.slots[8]) > 0;
    }

    // The screen manager still has work: a queued or closing screen, or a head not yet shown
    // (slots[1] is cleared when the head reaches stage 7, after waiting at 6 for its intro).
    public static boolean hasPendingAction(CardGame node) {
        return node.slots[2] != null || node.slots[3] != null || node.slots[1] != null;
    }

    // A visible pop-up on the screen holds its turn sequence.
    public static boolean isHandled(CardGame screen) {
        CardGame popup = (CardGame) screen.slots[7];
        return popup != null && ComponentUtil.hasMode(popup);
    }

    // The table screen's run state (cursor: 0 not started, 1 the hand machine runs, 2 a pop-up
    // is shown; ActionRules.executeOpcode case 9): 2 before a pop-up is pushed, 1 after it closed.
    public static void setPhaseValue(byte state, CardGame table) {
        table.cursor = state;
    }

    // Pops the screen stack (Vector in slots[1], top in slots[2]) down to depth i.
    public static void markNode(int i, CardGame menu) {
        Vector below = (Vector) menu.slots[1];
        // Each pop makes the last screen kept below the new top; the old top is dropped. For
        // example, three screens below and i 1 give two pops, leaving one below. i 0 empties the
        // Vector and leaves only the top.
        while (below != null && below.size() > i) {
            menu.slots[2] = below.lastElement();
            below.removeElementAt(below.size() - 1);
        }
    }

    // Selects cell i of the key node.
    public static void updateCell(int i, CardGame key) {
        key.selected = (short) i;
        ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
    }

    // The pop-up row (slot 14) of the table view.
    public static CardGame getCurrentNode(CardGame panel) {
        return (CardGame) panel.slots[14];
    }

    public static boolean isPresent(CardGame node) {
        return node != null && ComponentUtil.hasMode(node);
    }

    // Hides the table view's pop-up row.
    public static void clearSelection(CardGame seat) {
        CardGame current = getCurrentNode((CardGame) seat.slots[5]);
        if (isPresent(current)) {
            ActionDispatcher.setEnabled(false, current);
        }
    }

    // Closes the table's current pop-up (slot 7) as -80 does, so the table runs its hand again;
    // the caller then sets the betting round's next step.
    public static void releaseCurrent(CardGame panel) {
        clearSeat(panel);
    }

    // The board's stage goes into the game's save buffer after the hand state (ActionDispatcher
    // -90): the mode it is built in and its step (the fields ComponentUtil.dispatch 9 starts it
    // from); placeSlot (-93) reads them back.
    public static void insertSlot(CardGame entry, CardGame board) {
        // index and turn are cut to one byte each, and placeSlot reads them in the same order.
        ComponentUtil.appendByte((byte) board.index, entry);
        ComponentUtil.appendByte((byte) board.turn, entry);
    }

    public static void placeSlot(CardGame entry, CardGame board) {
        board.index = ActionDispatcher.readByte(entry);
        board.turn = ActionDispatcher.readByte(entry);
    }

    // The board restarts at its first stage (slot 13), not yet started.
    public static void reload(CardGame table) {
        // The stage in slot 13 becomes current again and is set to -1, so advanceNode starts it at
        // step 0 on the next tick.
        table.slots[6] = table.slots[13];
        ActionRules.setPendingByte((byte) -1, -1, (CardGame) table.slots[13]);
    }

    // A list whose rows all have short value 2 clear: nothing is folded away, both arrows show.
    public static boolean isAllFolded(CardGame table) {
        // A list with no rows gives true.
        for (int i = 0; i < ActionRules.getCountAt(1, table); i++) {
            if (ComponentUtil.getSlotValue(2, ((CardGame[]) table.slots[6])[i]) != 0) {
                return false;
            }
        }
        return true;
    }

    // The table is over when fewer than two seats have chips or the local seat has none.
    private static boolean isGameOver(CardGame root) {
        CardGame seats = (CardGame) root.slots[8];
        int withChips = 0;
        // Counter 2 of a seat is its chips.
        for (int i = 0; i < ActionRules.getCounter(2, seats); i++) {
            CardGame seat = ((CardGame[]) seats.slots[1])[i];
            if (seat != null && ActionRules.getCounter(2, seat) > 0) {
                withChips++;
            }
        }
        // A player's seat that cannot be found counts as the game being over.
        CardGame local = ComponentUtil.findSlot(currentSeat(), seats);
        return withChips < 2 || local == null || ActionRules.getCounter(2, local) <= 0;
    }

    /**
     * Finished: a table (9) whose game is over, a game-mode node with no game, a stage node at
     * its last step.
     */
    public static boolean isFinished(CardGame node) {
        if (node.type == 9) {
            return isGameOver((CardGame) node.slots[31]);
        }
        if (node.type == 119) {
            return isEmpty(node);
        }
        // Every other node compares its stage field with its last step.
        return stageOf(node) == lastStep(node);
    }

    // ---- stage nodes (the field setPendingByte writes) ----

    private static byte stageOf(CardGame stage) {
        // Stage types keep their step in different fields (step, cursor, index or mode). A new
        // stage type must be added here and in lastStep together.
        switch (stage.type) {
            case 50:
            case 64:
            case 165:
            case 187:
            case 199:
                return (byte) stage.step;
            case 114:
                return (byte) stage.cursor;
            case 123:
                return (byte) stage.index;
            default:
                return (byte) stage.mode;
        }
    }

    // Last step of each sequence: the betting stage ends at 11, the pots at 8, the other
    // stages (the deal's 201 after its step 9, ActionDispatcher.applyNodeStep) at 10, the blinds
    // stage at 5.
    private static byte lastStep(CardGame stage) {
        switch (stage.type) {
            case 114:
                return 11;
            case 123:
                return 8;
            case 102:
                return 5;
            default:
                return 10;
        }
    }

    // Steps where a stage waits instead of moving on by itself: the betting round while the
    // player decides (4) and when it is over (11), the other stages at their last step.
    private static boolean isRest(byte step, CardGame stage) {
        if (stage.type == 114) {
            return step == 4 || step == 11;
        }
        return step == lastStep(stage);
    }

    // One step on, round to 0 after the last (drainQueue relies on the cycle); the game work of
    // the step left (playStep) runs after the move and may send the stage elsewhere.
    public static void advance(CardGame stage) {
        // For example, the betting stage (last 11) at 11 goes to 0, and at 3 it goes to 4 and runs
        // playStep(3). From -1 the next step is 0.
        byte step = stageOf(stage);
        byte next = (byte) (step + 1);
        if (next > lastStep(stage)) {
            next = 0;
        }
        ActionRules.setPendingByte(next, -1, stage);
        // A stage not yet started (-1) has no step work; only the move to 0 is made.
        if (step >= 0) {
            playStep(step, stage);
        }
    }

    // ---- the hand: the game work of the board's stages ----

    // The stage that carries the hand on, chosen by the hand state's step (190): before a hand
    // (0) the new hand (64, kind 0), 2 the cards dealt to the seats (201, kind 3), betting steps
    // 1-9 (odd) the betting round (114, kind 4), 4/6/8 the board cards (50, kind 2), 10 and 11
    // the pots (123, kind 7); a settled hand (-1) the check for the next hand (106, kind 9). The
    // stage starts anew (-1).
    public static void nextStage(CardGame board) {
        byte step = (byte) ComponentUtil.getLayerBase().step;
        // The order of the tests matters: 0, -1 and 2 are taken before the rest, and 10 or more
        // before the odd test, so 11 goes to the pots. For example, step 5 gives kind 4 and step 6
        // gives kind 2.
        byte kind = (byte) (step == 0 ? 0 : step == -1 ? 9 : step == 2 ? 3 : step >= 10 ? 7 : (step & 1) != 0 ? 4 : 2);
        startMode(kind, board);
        // The chosen stage starts anew from -1, whatever step it was left at.
        ActionRules.setPendingByte((byte) -1, -1, (CardGame) board.slots[6]);
    }

    private static void playStep(byte step, CardGame stage) {
        // slots[2] is the board (inherit) and slots[1] the table view bound later.
        CardGame board = (CardGame) stage.slots[2];
        CardGame hand = ComponentUtil.getLayerBase();
        CardGame seats = (CardGame) hand.slots[8];
        CardGame table = (CardGame) stage.slots[1];
        switch (stage.type) {
            case 64:
                // A hand under way (a restored game, ActionDispatcher -93) goes on at the stage
                // its step needs instead of a new deal. A betting round under way (phase 0, set by
                // its step 0; a seat chosen before it, slots[5]) goes on at the seat whose turn
                // it was: the round's step 0 chooses it again from the one before it.
                if (step == 0 && hand.step != 0) {
                    if (hand.phase == 0 && hand.slots[5] != null) {
                        hand.slots[1] = hand.slots[5];
                    }
                    nextStage(board);
                } else if (step == 0) {
                    dealHand(hand, seats, table);
                    // The equity table works out the new hand's strengths (ComponentUtil.refreshPot).
                    ComponentUtil.refreshPot(board);
                }
                return;
            case 50:
                // The board cards of the round: three for the flop (4), one for the turn and
                // the river (6, 8); then the next betting round starts with no bet.
                if (step == 0) {
                    // Three cards when the hand is at 4, otherwise one. The card at seats counter
                    // 4 of slots[5] goes to the board, and advanceSlot moves the counter on.
                    for (int n = hand.step == 4 ? 3 : 1; n > 0; n--) {
                        ActionDispatcher.setEntryValue((byte) ActionRules.getCounter(4, seats), ((byte[]) seats.slots[5])[ActionRules.getCounter(4, seats)], (CardGame) table.slots[17]);
                        ActionRules.advanceSlot(seats);
                    }
                    // The board shows the cards of the rounds so far (2 flop, 3 turn, 4 river);
                    // the seats' bets of the last round go.
                    ActionRules.refreshSlots((byte) (hand.step / 2), (CardGame) table.slots[17]);
                    // A new betting round: the last round's bets are cleared from the seat views.
                    ActionDispatcher.resetBuffers(getHolder(table));
                    hand.step++;
                    // Counters 0 and 1 go back to 0 and counter 3 to one big blind, where dealHand
                    // sets big and 2 × big.
                    setCounter(0, 0, hand);
                    setCounter(1, 0, hand);
                    setCounter(3, getBigBlind(hand), hand);
                    hand.slots[2] = null;
                    hand.slots[3] = null;
                    // The turn starts from the dealer seat (slots[4]); step 0 of the round picks
                    // the next seat after it.
                    hand.slots[1] = hand.slots[4];
                    // Each seat's counter 1, its bet in this round, goes back to 0.
                    for (int i = 0; i < ActionRules.getCounter(2, seats); i++) {
                        setCounter(1, 0, ((CardGame[]) seats.slots[1])[i]);
                    }
                    // Next is step 1 of this stage, after a delay of 800.
                    ActionRules.setPendingByte((byte) 1, 800, stage);
                }
                return;
            case 201:
                // The deal: the cards fly to the seats in the game, face down in the deck design
                // of the options (ActionDispatcher.applyNodeStep 9 on root entry 9), the player's
                // face up; once they are there the betting starts before the flop.
                if (step == 0) {
                    // Step 0 jumps straight to 9, overwriting the 1 that advance wrote.
                    ActionRules.setPendingByte((byte) 9, -1, stage);
                } else if (step == 9) {
                    // At the end of the deal the player's cards are shown face up. Hand step 3 is
                    // the first betting step before the flop.
                    showCards(ComponentUtil.findSlot(currentSeat(), seats), ((CardGame[]) getHolder(table).slots[4])[currentSeat()]);
                    hand.step = 3;
                    // The delay before step 10 is read from counter 1 of entry 9 of the stage's
                    // entry holder.
                    ActionRules.setPendingByte((byte) 10, ActionRules.getCounter(1, ((CardGame[]) ((CardGame) stage.slots[0]).slots[0])[9]), stage);
                }
                return;
            case 114:
                playBet(step, hand, stage);
                return;
            case 123:
                // The pots from the top layer down (counter 3 of the seats), each to the best
                // hands eligible for it (slots[4]): at a showdown the cards come up (0); each pot
                // is announced by the result pop-up (1: 68 mode 14, ActionDispatcher.ensureChild;
                // the board waits while it is up and reads the top layer, ComponentUtil.dispatch)
                // and then paid (2: ComponentUtil.distributeAmount takes the layer off) once no
                // pop-up is left on the table (4, where a hurry stops, looks again: one pushed
                // over it, the next hand's, puts it back in the queue to be read again); after
                // the last the hand is over: a seat with chips is in the game again (kind 1, also
                // after a fold), one without is out (0): ActionRules.executeOpcode 106 counts the
                // seats still taken and ends the game when the player's is not in play.
                Vector winners = (Vector) stage.slots[4];
                if (step == 0) {
                    for (int i = 0; i < ActionRules.getCounter(2, seats); i++) {
                        CardGame seat = ((CardGame[]) seats.slots[1])[i];
                        if (hand.step == 10 && isActive(seat)) {
                            showCards(seat, ((CardGame[]) getHolder(table).slots[4])[i]);
                        }
                    }
                    ActionRules.setPendingByte((byte) 1, hand.step == 10 ? 1500 : 500, stage);
                } else if (step == 1) {
                    // Starting from the top layer: layers with no eligible winner are dropped
                    // (counter 3 lowered) until one has a winner.
                    int layer = ActionRules.getCounter(3, seats) - 1;
                    for (; layer >= 0; layer--) {
                        ActionDispatcher.collectMatches(winners, layer, seats);
                        if (winners.size() > 0) {
                            break;
                        }
                        setCounter(3, layer, seats);
                    }
                    // A layer of -1 means nothing is left to pay.
                    if (layer >= 0) {
                        ActionRules.collectSorted(winners, layer, seats);
                        // Hands are shown and ranked at a showdown only (one left: no hand name).
                        if (hand.step == 10) {
                            ActionDispatcher.ensureChild((byte) 14, table);
                        }
                    }
                } else if (step == 2 && (table.slots[7] != null || hasPendingRemoval(table))) {
                    // While a pop-up is current or queued, step 2 goes to 4 after 100, and step 4
                    // sends the stage back to 2, so the payment waits in that loop.
                    ActionRules.setPendingByte((byte) 4, 100, stage);
                } else if (step == 4) {
                    ActionRules.setPendingByte((byte) 2, -1, stage);
                } else if (step == 2) {
                    // The top layer (counter 3 - 1) is paid to the winners collected at step 1.
                    if (ActionRules.getCounter(3, seats) > 0) {
                        ComponentUtil.distributeAmount(winners, ActionRules.getCounter(3, seats) - 1, seats);
                    }
                    winners.removeAllElements();
                    // Layers left: back to step 1 for the next one after 300.
                    if (ActionRules.getCounter(3, seats) > 0) {
                        ActionRules.setPendingByte((byte) 1, 300, stage);
                    } else {
                        for (int i = 0; i < ActionRules.getCounter(2, seats); i++) {
                            CardGame seat = ((CardGame[]) seats.slots[1])[i];
                            // A seat keeps kind 1 with chips and gets 0 without.
                            seat.step = (short) (ActionRules.getCounter(2, seat) > 0 ? 1 : 0);
                            // Its bets are in the pots paid: none shows beside it any more.
                            setCounter(1, 0, seat);
                        }
                        // What the player won in the hand (the seat's counter 5) goes into the
                        // statistics and achievements while the hand state still tells a
                        // showdown (10) from a hand won by the others folding (11).
                        ComponentUtil.updateTiming((CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[19]);
                        hand.step = -1;
                        // Step 7 rests before the end (8), as a hurry (ActionRules.finishNode 123) stops there.
                        ActionRules.setPendingByte((byte) 7, 1000, stage);
                    }
                    showSeats(table, seats);
                }
                return;
            case 199:
                // The game is over (ActionRules.executeOpcode 106, mode 10): the player's place (0
                // when the player is the last one with chips, else the number of seats still
                // playing, as -90 counts it) and chips are the game's result in the profile
                // (counter 2 the place a tournament prize is looked up by, lookupBonus's column,
                // 0 the venue's Place 1; counter 3 the chips a cash game credits:
                // ActionDispatcher.dispatchAction -94, which credits them and goes on to the venue
                // screen through the table's pop-up, ComponentUtil.seekTo). The table tells the
                // result by a message pop-up (193: event 31 the player won, 32 the player is out)
                // whose follow-up code, sent when it is closed (clearSeat), ends the game: -94 a
                // career game, -95 a quick game (back to the quick game screen). The game's save
                // record (3 quick, 2 career) holds no game to continue from now on (refreshView on
                // the game's holder, as -94 and -95 do): a save while the pop-up shows keeps none.
                if (step == 0) {
                    CardGame local = ComponentUtil.findSlot(currentSeat(), seats);
                    int chips = local == null ? 0 : ActionRules.getCounter(2, local);
                    int place = 0;
                    // The place is counted only when the player has no chips; a player with chips
                    // keeps place 0.
                    for (int i = 0; chips == 0 && i < ActionRules.getCounter(2, seats); i++) {
                        if (ActionRules.getCounter(2, ((CardGame[]) seats.slots[1])[i]) > 0) {
                            place++;
                        }
                    }
                    CardGame profile = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[2];
                    setCounter(2, place, profile);
                    setCounter(3, chips, profile);
                    CardGame mode = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[9];
                    // The template is the game's type-47 holder, so refreshView clears its save's
                    // continue mark before the result pop-up is pushed.
                    refreshView(getTemplate());
                    // Event 31 for place 0, else 32; the follow-up is -95 for a quick game and -94
                    // for a career game.
                    ActionDispatcher.pushEntry(new CardGame(table, (CardGame) table.slots[10], (CardGame) table.slots[9], (byte) (place == 0 ? 31 : 32), isPaired(mode) ? -95 : -94, 193), false, table);
                }
                return;
            case 106:
                // Mode 1 (ActionRules.executeOpcode: two seats or more and the player in play):
                // the next hand; mode 10: the game is over.
                // ActionRules.executeOpcode 106 leaves its decision in the stage's phase
                // (ActionDispatcher.setState): 10, the game is over, goes to the last stage (199).
                if (step == 1 && (byte) stage.phase == 10) {
                    startMode((byte) 10, board);
                    ActionRules.setPendingByte((byte) -1, -1, (CardGame) board.slots[6]);
                } else if (step == 1) {
                    hand.step = 0;
                    nextStage(board);
                }
                return;
            default:
                return;
        }
    }

    // A new hand: the dealer moves on (the first hand keeps the one ActionRules.resetRound
    // drew), seats with chips play the cards dealt at the end of the last hand, the blinds go in
    // and the cards go out (step 2, the deal stage 201) before the betting after the big blind.
    private static void dealHand(CardGame hand, CardGame seats, CardGame table) {
        ActionRules.resetState(seats);
        actionNames(hand);
        ActionDispatcher.resetBuffers(getHolder(table));
        // The board of the last hand is cleared (ActionRules.refreshSlots 0 hides its five cards).
        ActionRules.refreshSlots((byte) 0, (CardGame) table.slots[17]);
        for (int i = 0; i < ActionRules.getCounter(2, seats); i++) {
            CardGame seat = ((CardGame[]) seats.slots[1])[i];
            seat.step = (short) (ActionRules.getCounter(2, seat) > 0 ? 1 : 0);
            seat.phase = 0;
            // Nothing won in the new hand yet (counter 5, ComponentUtil.distributeAmount).
            setCounter(5, 0, seat);
            // The two cards dealt at the end of the last hand (slots[2]) become this hand's cards
            // (slots[1]).
            ActionRules.copyBytes((byte[]) seat.slots[2], (byte[]) seat.slots[1], 2);
            // Its panel shows the new cards face down (1), or none when the seat is out (3: the
            // deal, ActionDispatcher.applyNodeStep 201, passes it by), and
            // no mark yet (ActionDispatcher.refreshChild / advanceState set it, short 3).
            CardGame view = ((CardGame[]) getHolder(table).slots[4])[i];
            ActionRules.performAction((byte) (seat.step != 0 ? 1 : 3), false, view);
            ActionDispatcher.setShortAt(3, (short) 0, view);
            ActionDispatcher.setEnabled(false, (CardGame) view.slots[8]);
        }
        // On the first hand, mode is still 0: the dealer drawn by resetRound is kept, and the
        // blind level does not move.
        if (hand.mode != 0) {
            hand.slots[4] = nextActive((CardGame) hand.slots[4], seats);
            // One hand more: every few hands the blinds go up (ActionRules.updateMode, the
            // blinds node's level: counter 1, read by getBigBlind); the table announces it (68
            // mode 13).
            ActionRules.updateMode((CardGame) hand.slots[14]);
            if (((CardGame) hand.slots[14]).phase != 0) {
                ActionDispatcher.ensureChild((byte) 13, table);
            }
        }
        // From here on the dealer moves on every hand.
        hand.mode = 1;
        ComponentUtil.reset(hand);
        int big = getBigBlind(hand);
        // With exactly two seats of kind 1 the dealer posts the small blind; otherwise the next
        // taken seat after the dealer does.
        CardGame small = Engine.countByType((byte) 1, seats) == 2 ? (CardGame) hand.slots[4] : nextActive((CardGame) hand.slots[4], seats);
        CardGame bigSeat = nextActive(small, seats);
        // The small blind is big / 2 in integer division, so an odd big blind of 25 gives 12.
        postBlind(small, big / 2, seats);
        postBlind(bigSeat, big, seats);
        // The dealer's mark, then the blinds' (the dealer keeps its own heads-up).
        ActionDispatcher.refreshChild(ActionDispatcher.indexOf((CardGame) hand.slots[4], seats), getHolder(table));
        ActionDispatcher.advanceState(true, ((CardGame[]) getHolder(table).slots[4])[ActionDispatcher.indexOf(small, seats)]);
        ActionDispatcher.advanceState(false, ((CardGame[]) getHolder(table).slots[4])[ActionDispatcher.indexOf(bigSeat, seats)]);
        // Counter 0 is the big blind and counter 3 twice it. The turn pointers (slots 1, 3 and 12)
        // start at the big-blind seat, and step 2 sends the board to the deal stage.
        setCounter(0, big, hand);
        setCounter(3, 2 * big, hand);
        hand.slots[1] = bigSeat;
        hand.slots[3] = bigSeat;
        hand.slots[12] = bigSeat;
        hand.step = 2;
        showSeats(table, seats);
    }

    // The names updateSprite gives the actions (slots[11] by action: fold, check, call, bet,
    // raise, all-in), from the common (L99) and table (L111) strings; the table's release drops
    // them with the hand (ActionDispatcher.release 190), a table shown again takes them anew.
    private static void actionNames(CardGame hand) {
        if (hand.slots[11] == null) {
            // Both tables are looked up only when the names are missing, and only once per hand
            // state.
            CardGame common = ComponentUtil.findByIndex(-2144239532);
            CardGame strings = ComponentUtil.findByIndex(-2143846314);
            TextBuffer[] names = new TextBuffer[6];
            for (int i = 0; i < 6; i++) {
                // Names 0 and 5 come from the common table (entries 44 and 43), names 1 to 4 from
                // the table strings at their own index.
                names[i] = new TextBuffer((TextBuffer) getEntry(i == 0 ? 44 : i == 5 ? 43 : i, (CardGame) (i == 0 || i == 5 ? common : strings).slots[1]));
            }
            hand.slots[11] = names;
            // The texts are copied into new buffers before the tables are released.
            ActionDispatcher.releaseTree(common);
            ActionDispatcher.releaseTree(strings);
        }
    }

    /**
     * The table shown (ComponentUtil.dispatch 9): its seat panels
     * are refreshed (ActionDispatcher.rebuildSlots); a hand in play (hand mode 1, dealHand) comes
     * back on the views the table has built again after the game menu or a restored save: the
     * board cards dealt so far (seats counter 4, case 50), the cards on the seats (the player's
     * face up, the others' backs unless folded or out, as dealHand and playBet show them), the
     * dealer's mark and the seats. A game over (stage 199) starts its stage again: the game menu
     * took its result pop-up with the table (ComponentUtil.releaseScreen), and the pop-up's close
     * ends the game.
     */
    public static void connect(CardGame board, CardGame holder) {
        CardGame hand = ComponentUtil.getLayerBase();
        CardGame seats = (CardGame) hand.slots[8];
        CardGame table = (CardGame) board.slots[5];
        // A game-over stage starts again from -1, so its result pop-up is pushed again.
        if (((CardGame) board.slots[6]).type == 199) {
            ActionRules.setPendingByte((byte) -1, -1, (CardGame) board.slots[6]);
        }
        if (hand.mode == 0) {
            ActionDispatcher.rebuildSlots(board, holder);
            return;
        }
        int dealt = ActionRules.getCounter(4, seats);
        for (int i = 0; i < dealt; i++) {
            ActionDispatcher.setEntryValue((byte) i, ((byte[]) seats.slots[4])[i], (CardGame) table.slots[17]);
        }
        // dealt 0 gives 0, and otherwise dealt - 1, matching case 50's hand.step / 2: 3 cards give
        // 2, 4 give 3 and 5 give 4.
        ActionRules.refreshSlots((byte) (dealt == 0 ? 0 : dealt - 1), (CardGame) table.slots[17]);
        actionNames(hand);
        for (int i = 0; i < ActionRules.getCounter(2, seats); i++) {
            byte kind = ActionDispatcher.getKindByte(((CardGame[]) seats.slots[1])[i]);
            // Code 4 (no cards) for an empty seat (0) or a folded one (2); code 1, the backs, for
            // the others.
            ActionRules.performAction((byte) (kind == 0 || kind == 2 ? 4 : 1), false, ((CardGame[]) holder.slots[4])[i]);
        }
        ActionDispatcher.refreshChild(ActionDispatcher.indexOf((CardGame) hand.slots[4], seats), holder);
        showCards(ComponentUtil.findSlot(currentSeat(), seats), ((CardGame[]) holder.slots[4])[currentSeat()]);
        showSeats(table, seats);
    }

    // A seat's two cards face up on its panel (their backs hidden), where the panel has its card
    // views.
    private static void showCards(CardGame seat, CardGame panel) {
        // A panel without card views (slots[5] null) is left as it is.
        if (panel.slots[5] != null) {
            ActionRules.updateChildren(((byte[]) seat.slots[1])[0], ((byte[]) seat.slots[1])[1], panel);
            ComponentUtil.updateButtons((byte) 0, panel);
        }
    }

    private static CardGame nextActive(CardGame seat, CardGame seats) {
        // Seats of kind 0 are skipped, so at least one seat must be taken or this loop never ends.
        do {
            seat = ActionRules.nextChild(seat, seats);
        } while (ActionDispatcher.getKindByte(seat) == 0);
        return seat;
    }

    private static void postBlind(CardGame seat, int amount, CardGame seats) {
        // A short stack posts what it has. For example, 5 chips and a blind of 10 post 5, and the
        // seat goes all-in (step 4).
        if (amount > ActionRules.getCounter(2, seat)) {
            amount = ActionRules.getCounter(2, seat);
        }
        ((int[]) seats.slots[2])[ActionDispatcher.indexOf(seat, seats)] += amount;
        setCounter(1, amount, seat);
        // setMode takes the new chip count, the chips less the blind.
        ComponentUtil.setMode(ActionRules.getCounter(2, seat) - amount, seat);
        if (ActionRules.getCounter(2, seat) == 0) {
            seat.step = 4;
        }
    }

    // The seat panels show their names and chips again (ActionDispatcher.rebuildSlots): the
    // panels of the seats in the game are shown with their chips (ComponentUtil.updateOthers),
    // those of the seats that left are hidden (ActionDispatcher.flushPending).
    private static void showSeats(CardGame table, CardGame seats) {
        CardGame holder = getHolder(table);
        ComponentUtil.updateOthers(true, (byte) -1, -1, holder);
        ActionDispatcher.flushPending(holder);
        for (int i = 0; i < ActionRules.getLastIndex(holder); i++) {
            ActionDispatcher.setShortAt(7, (short) 1, ((CardGame[]) holder.slots[4])[i]);
            // The chips the seat has put in this betting round (counter 1) beside its cards.
            int bet = ActionRules.getCounter(1, ((CardGame[]) seats.slots[1])[i]);
            ComponentUtil.applyLocale(bet > 0 ? new TextBuffer(bet) : new TextBuffer(), (CardGame) ((CardGame[]) holder.slots[4])[i].slots[9]);
        }
        ActionDispatcher.rebuildSlots((CardGame) table.slots[29], holder);
        // The player's chips on the player's panel (through the board's stage in play).
        ActionDispatcher.writeOffset((CardGame) ((CardGame) table.slots[29]).slots[6]);
        ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
    }

    // The betting round (cursor): 0 the first seat to act, 1 its turn (an opponent decides,
    // ActionDispatcher.selectMode; the player gets the action bar at 3 and decides at 4), 5 the
    // action is applied (ActionRules.stepState, which picks the next seat or closes the round
    // through ComponentUtil.adjustState), 11 the round is over.
    private static void playBet(byte step, CardGame hand, CardGame stage) {
        CardGame seat = (CardGame) hand.slots[1];
        switch (step) {
            case 0:
                hand.phase = 0;
                // With no seat left to act, or when the selection fails, the round closes at once
                // (step 11).
                if (!ComponentUtil.hasBetterSlot(hand) || !ComponentUtil.updateSelection(hand)) {
                    ComponentUtil.adjustState(hand);
                    ActionRules.setPendingByte((byte) 11, -1, stage);
                    return;
                }
                // slots[3] is kept when already set (the big-blind seat in the first round);
                // otherwise the next visible seat is found.
                if (hand.slots[3] == null) {
                    hand.slots[3] = ComponentUtil.findNextVisible(hand);
                }
                return;
            case 1:
                // The player's seat (103) gets the opponents' decision too, as its advice (slots[5],
                // read by the action bar and the hand advice); its own choice goes to slots[14].
                ActionDispatcher.selectMode(hand, seat);
                // The player's seat waits at step 3 for the action bar; an opponent's decision is
                // applied at step 5 after 700.
                if (ComponentUtil.isMarker(seat)) {
                    ActionRules.setPendingByte((byte) 3, -1, stage);
                    return;
                }
                ActionRules.setPendingByte((byte) 5, 700, stage);
                return;
            case 3:
                ActionDispatcher.ensureChild((byte) 12, (CardGame) stage.slots[1]);
                return;
            case 8:
                // The hand advice (96 mode 7) asked for on the player's turn (ActionDispatcher
                // canHandleAction 17): it is queued over the action bar, which comes back once it
                // is closed (the table runs under a shown pop-up); the turn waits at 4.
                ActionDispatcher.ensureChild((byte) 12, (CardGame) stage.slots[1]);
                ActionDispatcher.ensureChild((byte) 7, (CardGame) stage.slots[1]);
                ActionRules.setPendingByte((byte) 4, -1, stage);
                return;
            case 5:
                hand.phase = 0;
                ActionRules.stepState(hand);
                seat.phase = 0;
                // The action beside the seat (ComponentUtil.updateSprite: its name; a bet's or
                // raise's amount); a seat that folded shows no cards.
                ComponentUtil.updateSprite(ActionDispatcher.indexOf(seat, (CardGame) hand.slots[8]), (byte) 0, getTurn(seat), getHolder((CardGame) stage.slots[1]));
                if (ActionDispatcher.getKindByte(seat) == 2) {
                    ActionRules.performAction((byte) 4, false, ((CardGame[]) getHolder((CardGame) stage.slots[1]).slots[4])[ActionDispatcher.indexOf(seat, (CardGame) hand.slots[8])]);
                }
                showSeats((CardGame) stage.slots[1], (CardGame) hand.slots[8]);
                // phase is cleared before stepState, so a non-zero phase here was set by stepState
                // closing the round: step 11. Otherwise back to step 1 for the next seat.
                ActionRules.setPendingByte((byte) (hand.phase != 0 ? 11 : 1), -1, stage);
                return;
            default:
                return;
        }
    }

    // One step back, round to the last below -1 (ComponentUtil.rewind relies on the cycle).
    public static void undoStep(CardGame node) {
        // For example, a stage at 0 goes to -1 (not started), and one at -1 goes to -2, which
        // wraps to its last step.
        byte prev = (byte) (stageOf(node) - 1);
        if (prev < -1) {
            prev = lastStep(node);
        }
        ActionRules.setPendingByte(prev, -1, node);
    }

    // Runs the work of the queue's current step.
    public static void stepQueue(CardGame queue) {
        ActionDispatcher.applyNodeStep(stageOf(queue), queue);
    }

    // Per tick: a stage not yet started (-1, as built and as reload leaves it) starts at step 0;
    // a started stage that is not resting runs its step and moves on.
    public static void advanceNode(CardGame stage) {
        byte step = stageOf(stage);
        // Only step -1 starts the stage.
        if (step == -1) {
            advance(stage);
            return;
        }
        // Other negative steps and resting steps wait, with nothing run.
        if (step < 0 || isRest(step, stage)) {
            return;
        }
        // The work of the current step runs first (stepQueue); then advance moves on and runs
        // playStep for the step just left.
        stepQueue(stage);
        advance(stage);
    }

    // Drops the delay the board still waits before the stage's next step (board counter 6) and
    // the board's hurry mark (ActionRules.tryMarkPending): a hurry finishes the stage once.
    public static void flush(CardGame stage) {
        CardGame node = stage;
        // The walk goes up through slots[2] to the board (type 130); when none is found nothing
        // changes.
        while (node != null && node.type != 130) {
            node = node.slots.length > 2 && node.slots[2] instanceof CardGame ? (CardGame) node.slots[2] : null;
        }
        if (node != null) {
            Engine.setCounter(6, 0, node);
            markPending(false, node);
        }
    }

    // The betting stage has run to 11: it goes back to not started for the next round.
    public static void finalizeTurn(CardGame stage) {
        ActionRules.setPendingByte((byte) -1, -1, stage);
    }
}
