/*
 * Builds the many kinds of engine objects that share this one class. Every constructor passes a
 * type code and size arguments to Engine.init, then fills the public slots array and short fields
 * for that type, often through ActionDispatcher, ActionRules or ComponentUtil helpers. Each
 * constructor calls Engine.init before it touches slots, and the highest slot index it writes is
 * always below the second argument it passes to Engine.init. Objects link to each other through
 * slots. Several types also read or write shared objects from ComponentUtil.getActiveState(),
 * ActionRules.getRoot(), ComponentUtil.getLayerBase() or Engine.globals, so those must already
 * exist when such types are built. The class also receives media player events: under a lock taken
 * by ComponentUtil.acquireLock and released by ActionRules.releaseLock, it frees the channel that
 * owns a finished player.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Generic game object; the type code given to each constructor selects its slot layout and setup.
 */
public final class CardGame implements PlayerListener {
    /**
     * Per-object storage whose contents depend on the type chosen at construction. Entries may be
     * other CardGame objects, arrays, byte queues, text buffers, a Vector or a Player;
     * playerUpdate reads slot 2 of a channel as a Player.
     */
    public Object[] slots;
    public short type;
    /**
     * Set to 0 for type 9 and to -1 for types 25, 28 and 114. Every other constructor leaves it at
     * the Java default of 0.
     */
    public short cursor;
    /**
     * Set to 1 for types 9 and 25, and to -1 for types 130 and 158.
     */
    public short turn;
    /**
     * Types that set pending all set it to -1, right after ActionDispatcher.markDirty. Some types
     * call markDirty without touching pending, such as 4, 118, 140, 174 and 177.
     */
    public short pending;
    /**
     * Only type 25 sets this, to -1.
     */
    public short selected;
    /**
     * Holds 255 for type 26, 12 for type 35, 2 for type 48, 1 for type 49, and the level byte for
     * type 33. It is -1 for types 6, 28, 102, 106, 156 and 201.
     */
    public short mode;
    /**
     * Set to 0 for types 16, 28 and 181, 12 for type 48, 1 for types 97 and 152, and -1 for type
     * 159.
     */
    public short phase;
    /**
     * Set to 255 for type 195 and 0 for type 130. It is -1 for types 28, 36, 123 and 141, 1 or 0
     * for type 145, and the mode byte for type 193.
     */
    public short index;
    /**
     * Set to 2 for type 28, 0 for type 190 and 1 for type 141. Type 26 takes it from
     * ActionRules.getCachedValue. Types 50, 64, 165, 187 and 199 set it to -1.
     */
    public short step;

    /**
     * Most types here call ActionDispatcher.initialize with x and y right after Engine.init, then
     * set counter 7 to 2. Type 9 sets counter 7 to 4 instead. Types 30, 155 and 161 use x and y in
     * their own way, and the default case builds type 179 without setting counter 7.
     */
    public CardGame(int x, int y, int type) {
        switch (type) {
            case 0:
                Engine.init((short) 0, 20, 0, -1, 11, 0, 0, -1, this);
                ActionDispatcher.initialize(x, y, this);
                Engine.setCounter(7, 2, this);
                // Slot 19 is the last of the 20 slots this type requests, and it is cleared
                // explicitly.
                slots[19] = null;
                return;
            case 9:
                Engine.init((short) 9, 33, 0, -1, 8, 0, 0, -1, this);
                ActionDispatcher.initialize(x, y, this);
                // Type 9 starts with cursor 0 and turn 1. Counter 7 is set to 4 below, not the 2
                // most positional types use.
                cursor = 0;
                turn = 1;
                // This needs ComponentUtil.getActiveState() to already hold in slot 12 a CardGame
                // whose own slots are filled; otherwise the cast or the index fails.
                slots[16] = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[0];
                Engine.setCounter(7, 4, this);
                // Each construction makes its own fresh type 124 child in slot 2, so no two
                // objects built here share that child.
                slots[2] = new CardGame(124);
                return;
            case 13:
                Engine.init((short) 13, 17, 0, -1, 10, 0, 0, -1, this);
                ActionDispatcher.initialize(x, y, this);
                Engine.setCounter(7, 2, this);
                slots[2] = new CardGame(124);
                return;
            case 15:
                Engine.init((short) 15, 17, 0, -1, 10, 0, 0, -1, this);
                ActionDispatcher.initialize(x, y, this);
                Engine.setCounter(7, 2, this);
                return;
            case 25:
                Engine.init((short) 25, 25, 0, -1, 10, 0, 0, -1, this);
                ActionDispatcher.initialize(x, y, this);
                Engine.setCounter(7, 2, this);
                // Slots 17, 18 and 19 take entries 0, 2 and 9 of the object held in the active
                // state's slot 12, so that object needs at least ten slots. Each read calls
                // getActiveState again.
                slots[17] = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[0];
                turn = 1;
                slots[18] = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[2];
                slots[19] = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[9];
                // Both selected and cursor start at -1 for this type.
                selected = -1;
                cursor = -1;
                return;
            case 27:
                Engine.init((short) 27, 18, 0, -1, 12, 0, 0, -1, this);
                ActionDispatcher.initialize(x, y, this);
                Engine.setCounter(7, 2, this);
                // Type 27 clears slot 17, the last of its 18 slots. It then adds the same two
                // children that types 58, 86, 122 and 158 build: type 124 in slot 2 and type 76 in
                // slot 15.
                slots[17] = null;
                slots[2] = new CardGame(124);
                slots[15] = new CardGame(76);
                return;
            case 30:
                Engine.init((short) 30, 1, 0, -1, 0, -1, 0, -1, this);
                // Type 30 passes x and y to createSlotVector instead of
                // ActionDispatcher.initialize. The one-argument type 30 constructor passes 0 and
                // 32 there instead.
                ActionRules.createSlotVector(x, y, this);
                return;
            case 58:
                Engine.init((short) 58, 17, 0, -1, 10, 0, 0, -1, this);
                ActionDispatcher.initialize(x, y, this);
                Engine.setCounter(7, 2, this);
                slots[2] = new CardGame(124);
                slots[15] = new CardGame(76);
                return;
            case 84:
                Engine.init((short) 84, 16, 0, -1, 8, 0, 0, -1, this);
                ActionDispatcher.initialize(x, y, this);
                Engine.setCounter(7, 2, this);
                return;
            case 86:
                Engine.init((short) 86, 17, 0, -1, 10, 0, 0, -1, this);
                ActionDispatcher.initialize(x, y, this);
                Engine.setCounter(7, 2, this);
                // Bit 0x20 is added on top of the value 2 written just before, giving 0x22 when
                // getCounter returns what was set.
                Engine.setCounter(7, ActionRules.getCounter(7, this) | 0x20, this);
                slots[2] = new CardGame(124);
                slots[15] = new CardGame(76);
                return;
            case 91:
                Engine.init((short) 91, 18, 0, -1, 9, 0, 0, -1, this);
                ActionDispatcher.initialize(x, y, this);
                Engine.setCounter(7, 2, this);
                return;
            case 107:
                Engine.init((short) 107, 17, 0, -1, 10, 0, 0, -1, this);
                ActionDispatcher.initialize(x, y, this);
                Engine.setCounter(7, 2, this);
                slots[15] = new CardGame(76);
                return;
            case 122:
                Engine.init((short) 122, 20, 0, -1, 10, 0, 0, -1, this);
                ActionDispatcher.initialize(x, y, this);
                Engine.setCounter(7, 2, this);
                slots[2] = new CardGame(124);
                slots[15] = new CardGame(76);
                return;
            case 155:
                Engine.init((short) 155, 2, 0, -1, 2, 0, 0, -1, this);
                // Counter 0 takes y. Slot 1 stays null when x is 0 and otherwise gets an int array
                // of x entries; a negative x throws NegativeArraySizeException. Example:
                // CardGame(16, 8, 155) gives a 16-int array and counter 0 = 8.
                slots[1] = null;
                Engine.setCounter(0, y, this);
                if (x != 0) {
                    slots[1] = new int[x];
                }
                return;
            case 158:
                Engine.init((short) 158, 18, 0, -1, 11, 0, 0, -1, this);
                ActionDispatcher.initialize(x, y, this);
                Engine.setCounter(7, 2, this);
                // Type 158 starts turn at -1 and zeroes counter 10, the highest counter index any
                // constructor here writes.
                turn = -1;
                Engine.setCounter(10, 0, this);
                slots[2] = new CardGame(124);
                slots[15] = new CardGame(76);
                return;
            case 161:
                Engine.init((short) 161, 1, 0, -1, 3, 0, 0, -1, this);
                // Counters 0 and 1 take x and y, and counter 2 is fixed at -1. The four-argument
                // constructor with type 161 stores a caller value in counter 2 instead. Type 103
                // builds a shared screen as CardGame(7, -1, 161), which gives counters 7, -1 and
                // -1.
                Engine.setCounter(0, x, this);
                Engine.setCounter(1, y, this);
                Engine.setCounter(2, -1, this);
                return;
            case 168:
                Engine.init((short) 168, 19, 0, -1, 11, 0, 0, -1, this);
                ActionDispatcher.initialize(x, y, this);
                Engine.setCounter(7, 2, this);
                // Type 168 clears slot 18, the last of its 19 slots.
                slots[18] = null;
                return;
            case 186:
                Engine.init((short) 186, 18, 0, -1, 9, 0, 0, -1, this);
                ActionDispatcher.initialize(x, y, this);
                Engine.setCounter(7, 2, this);
                return;
            case 198:
                Engine.init((short) 198, 17, 0, -1, 8, 0, 0, -1, this);
                ActionDispatcher.initialize(x, y, this);
                Engine.setCounter(7, 2, this);
                return;
            default:
                // Unlisted codes build type 179 and, unlike the listed positional types, leave
                // counter 7 unset.
                Engine.init((short) 179, 14, 0, -1, 8, 0, 0, -1, this);
                ActionDispatcher.initialize(x, y, this);
                return;
        }
    }

    /**
     * Many codes here map onto a shared empty layout (148, 99, 52) or a shared view layout (164,
     * 132). The others keep their own code and fill slots with fresh children, arrays and helper
     * calls. Any code not listed becomes type 202.
     */
    public CardGame(int type) {
        switch (type) {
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
            case 148:
            case 151:
            case 158:
            case 168:
            case 179:
            case 186:
            case 198:
                // All of these types share the same empty layout under type 148.
                Engine.init((short) 148, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 1:
                Engine.init((short) 1, 5, 0, -1, 0, -1, 0, -1, this);
                return;
            case 2:
                Engine.init((short) 2, 3, 0, -1, 1, 0, 0, -1, this);
                // Types 2 and 75 both set up an int buffer through
                // ComponentUtil.allocateIntBuffer, with three and four slots.
                ComponentUtil.allocateIntBuffer(this);
                return;
            case 3:
                Engine.init((short) 3, 10, 6, 2, 4, 5, 0, -1, this);
                // After this sequence, short 3 ends at 0 (it is 1 in between), short 5 at 1, and
                // values 2 and 3 at -1. The calls run in this order, so each call between the two
                // short 3 writes sees short 3 as 1.
                ActionDispatcher.markDirty(this);
                pending = -1;
                ActionDispatcher.setShortAt(3, (short) 1, this);
                Engine.setValue(2, -1, this);
                Engine.setValue(3, -1, this);
                ActionDispatcher.setShortAt(5, (short) 1, this);
                ActionDispatcher.setShortAt(3, (short) 0, this);
                return;
            case 4:
                Engine.init((short) 4, 7, 2, 2, 1, 4, 0, -1, this);
                ActionDispatcher.markDirty(this);
                // Type 4 keeps a one-element int array in slot 6, the last of its seven slots.
                slots[6] = new int[1];
                return;
            case 5:
                Engine.init((short) 5, 3, 0, -1, 0, -1, 0, -1, this);
                return;
            case 7:
                Engine.init((short) 7, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 8:
                Engine.init((short) 8, 10, 0, -1, 1, 0, 0, -1, this);
                // A Vector with initial capacity 0 that grows by 32 whenever it fills. Type 28 and
                // type 123 create theirs with the same settings.
                slots[8] = new Vector(0, 32);
                return;
            case 10:
                Engine.init((short) 10, 5, 0, -1, 3, 0, 0, -1, this);
                // Type 10 ends with slots 2 and 3 null, counter 2 at 0, and an empty TextBuffer in
                // slot 1.
                slots[2] = null;
                slots[3] = null;
                Engine.setCounter(2, 0, this);
                slots[1] = new TextBuffer();
                return;
            case 11:
                Engine.init((short) 11, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 12:
                Engine.init((short) 12, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 16:
                Engine.init((short) 16, 7, 8, 2, 1, 5, 0, -1, this);
                ActionDispatcher.markDirty(this);
                // Type 16 also sets short 6 to -1 and phase to 0.
                pending = -1;
                ActionDispatcher.setShortAt(6, (short) -1, this);
                phase = 0;
                return;
            case 17:
                // Slot 1 ends with eight CardGame references and slot 2 with four, all null. Type
                // 57 builds one of these as its slot 5.
                Engine.init((short) 17, 3, 0, -1, 1, 0, 0, -1, this);
                slots[1] = null;
                slots[2] = null;
                slots[1] = new CardGame[8];
                slots[2] = new CardGame[4];
                return;
            case 18:
            case 24:
            case 34:
            case 39:
            case 44:
            case 68:
            case 96:
            case 99:
            case 111:
            case 116:
            case 145:
            case 150:
            case 184:
            case 192:
            case 193:
                // These types all collapse to the same empty layout under type 99.
                Engine.init((short) 99, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 21:
                Engine.init((short) 21, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 22:
                Engine.init((short) 22, 3, 0, -1, 0, -1, 0, -1, this);
                slots[0] = null;
                slots[1] = null;
                return;
            case 23:
            case 43:
            case 52:
                // Types 23, 43 and 52 all get the same empty layout under type 52 through this
                // constructor.
                Engine.init((short) 52, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 26: {
                // Slot 0 gets a type 147 child, whose two arrays are sized from Engine.maxEntries
                // at that moment. Mode holds 255 before getCachedValue reads this object.
                Engine.init((short) 26, 2, 0, -1, 0, -1, 0, -1, this);
                slots[1] = null;
                mode = 255;
                slots[0] = new CardGame(147);
                // Step is set from mode and the object is published in the global slot 6 before
                // its channel array is attached.
                step = ActionRules.getCachedValue(this);
                Engine.globals.slots[6] = this;
                // A one-entry array of type 195 objects, each starting with index 255, becomes
                // slot 1. This is the array playerUpdate reads as its channels.
                CardGame[] channels = new CardGame[1];
                for (int n = 0; n < 1; n++) {
                    channels[n] = new CardGame(195);
                }
                slots[1] = channels;
                return;
            }
            case 28:
                // Type 28 builds a 52 by 52 int grid, a growable Vector, two ByteQueues, a type
                // 104 child and two five-byte arrays. Slots 1 and 2 are cleared first and receive
                // their arrays only at the end, where fillBytes fills each with 5 bytes. Counter 1
                // starts at 100; cursor, index and mode start at -1, step at 2 and phase at 0.
                Engine.init((short) 28, 8, 0, -1, 6, 0, 0, -1, this);
                slots[6] = new int[52][52];
                slots[1] = null;
                slots[2] = null;
                Engine.setCounter(1, 100, this);
                cursor = -1;
                index = -1;
                step = 2;
                mode = -1;
                phase = 0;
                slots[7] = new Vector(0, 32);
                slots[3] = new ByteQueue();
                slots[4] = new ByteQueue();
                slots[5] = new CardGame(104);
                slots[2] = new byte[5];
                slots[1] = new byte[5];
                ActionRules.fillBytes((byte[]) slots[2], 5);
                ActionRules.fillBytes((byte[]) slots[1], 5);
                return;
            case 29:
                Engine.init((short) 29, 2, 0, -1, 0, -1, 0, -1, this);
                slots[0] = new CardGame[13];
                for (int n = 0; n < ((CardGame[]) slots[0]).length; n++) {
                    ((CardGame[]) slots[0])[n] = null;
                }
                // Slot 1 gets a type 120 child of one slot, after slot 0 is set to thirteen null
                // entries.
                slots[1] = new CardGame(120);
                return;
            case 30:
                Engine.init((short) 30, 1, 0, -1, 0, -1, 0, -1, this);
                ActionRules.createSlotVector(0, 32, this);
                return;
            case 35:
                Engine.init((short) 35, 2, 0, -1, 2, 0, 0, -1, this);
                Engine.setCounter(0, 92, this);
                mode = 12;
                return;
            case 37:
                Engine.init((short) 37, 11, 8, 2, 2, 5, 0, -1, this);
                // Type 37 leaves the rest of its setup to ActionRules.init, which type 121 also
                // calls.
                ActionRules.init(this);
                return;
            case 38:
                Engine.init((short) 38, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 40:
                Engine.init((short) 40, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 41:
                Engine.init((short) 41, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 45:
                Engine.init((short) 45, 2, 0, -1, 10, 0, 0, -1, this);
                // Counters 0 to 4 and 6 to 9 are set: 0 and 6 to 500, 2 and 7 to 6, 9 to 25, 4 to
                // 0, and 1, 3 and 8 to -1. Counter 5 is not written here.
                slots[1] = null;
                Engine.setCounter(0, 500, this);
                Engine.setCounter(6, 500, this);
                Engine.setCounter(8, -1, this);
                Engine.setCounter(3, -1, this);
                Engine.setCounter(2, 6, this);
                Engine.setCounter(7, 6, this);
                Engine.setCounter(4, 0, this);
                Engine.setCounter(1, -1, this);
                Engine.setCounter(9, 25, this);
                slots[1] = new boolean[5];
                // only the first entry starts enabled
                for (int n = 0; n < 5; n++) {
                    ((boolean[]) slots[1])[n] = n == 0;
                }
                return;
            case 46:
                Engine.init((short) 46, 1, 0, -1, 0, -1, 0, -1, this);
                return;
            case 48: {
                Engine.init((short) 48, 1, 0, -1, 0, -1, 0, -1, this);
                slots[0] = null;
                phase = 12;
                mode = 2;
                // The six values are copied in order into a new short array in slot 0, which ends
                // as 10, 12, 13, 15, 20, 4126. Type 134 tests the channel state against exactly
                // these six values.
                short[] variants = new short[6];
                variants[0] = 10;
                variants[1] = 12;
                variants[2] = 13;
                variants[3] = 15;
                variants[4] = 20;
                variants[5] = 4126;
                slots[0] = new short[6];
                for (int n = 0; n < 6; n++) {
                    ((short[]) slots[0])[n] = variants[n];
                }
                return;
            }
            case 49:
                Engine.init((short) 49, 3, 0, -1, 0, -1, 0, -1, this);
                mode = 1;
                // Slot 1 gets a type 30 child and slot 2 a two-short array. Slot 0 gets a
                // one-entry CardGame array that stays null.
                slots[1] = new CardGame(30);
                slots[2] = new short[2];
                slots[0] = new CardGame[1];
                for (int n = 0; n < 1; n++) {
                    ((CardGame[]) slots[0])[n] = null;
                }
                return;
            case 51: {
                Engine.init((short) 51, 2, 0, -1, 1, 0, 0, -1, this);
                slots[1] = new ByteQueue();
                // Counter 0 starts at 0. The fill loop writes data indices 0 to 51, so the queue's
                // data array needs at least 52 bytes; ensureCapacity is called with 52 just
                // before.
                Engine.setCounter(0, 0, this);
                ((ByteQueue) slots[1]).size = 0;
                ByteQueue deck = (ByteQueue) slots[1];
                Engine.ensureCapacity(52, deck);
                deck.size = 52;
                // each card byte packs the suit in bits 4-5 and the rank in the low bits
                for (int rank = 0; rank < 13; rank++) {
                    // Cards are stored rank first, then suit, at index rank*4+suit. Example: rank
                    // 12, suit 3 gives index 51 and byte (3<<4)&0x30 | 12 = 0x30 | 0x0C = 0x3C;
                    // rank 0, suit 0 gives index 0 and byte 0. Ranks 0 to 12 fit below bit 4, so
                    // the two fields never overlap.
                    for (int suit = 0; suit < 4; suit++) {
                        ((ByteQueue) slots[1]).data[rank * 4 + suit] = (byte) ((byte) (0 | (byte) suit << 4) & 0x30 | (byte) rank);
                    }
                }
                return;
            }
            case 53:
                Engine.init((short) 53, 3, 0, -1, 3, 0, 0, -1, this);
                // Slot 2 is left null here. The size-taking type 53 constructor instead fills slot
                // 2 and reads slot 1 as a Vector after this same initList call.
                ComponentUtil.initList(this);
                slots[2] = null;
                return;
            case 54:
                Engine.init((short) 54, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 55:
                Engine.init((short) 55, 1, 0, -1, 0, -1, 0, -1, this);
                slots[0] = new TextBuffer();
                return;
            case 57:
                Engine.init((short) 57, 6, 0, -1, 0, -1, 0, -1, this);
                // Slot 4 holds a type 170 view and slot 5 a type 17 holder. The view's own slot 5,
                // the last of its six, is then pointed back at this object, so the two refer to
                // each other.
                slots[4] = new CardGame(170);
                slots[5] = new CardGame(17);
                ((CardGame) slots[4]).slots[5] = this;
                return;
            case 59:
                Engine.init((short) 59, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 60:
                Engine.init((short) 60, 3, 0, -1, 1, 0, 0, -1, this);
                return;
            case 62:
                Engine.init((short) 62, 1, 0, -1, 0, -1, 0, -1, this);
                slots[0] = new TextBuffer();
                return;
            case 63:
                Engine.init((short) 63, 2, 0, -1, 0, -1, 0, -1, this);
                return;
            case 65:
                Engine.init((short) 65, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 67:
            case 70:
            case 87:
            case 137:
            case 164:
            case 171:
                // These six types share one view layout under type 164.
                Engine.init((short) 164, 5, 2, 2, 0, -1, 0, -1, this);
                ActionDispatcher.markDirty(this);
                pending = -1;
                return;
            case 71:
                Engine.init((short) 71, 5, 0, -1, 3, 0, 0, -1, this);
                slots[2] = null;
                slots[4] = null;
                return;
            case 72:
            case 132:
                // Types 72 and 132 both get layout type 132 here.
                Engine.init((short) 132, 7, 0, -1, 6, 0, 0, -1, this);
                Engine.initLayout(this);
                return;
            case 75:
                Engine.init((short) 75, 4, 0, -1, 1, 0, 0, -1, this);
                ComponentUtil.allocateIntBuffer(this);
                return;
            case 76:
                Engine.init((short) 76, 2, 0, -1, 0, -1, 0, -1, this);
                return;
            case 77:
                Engine.init((short) 77, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 78:
                Engine.init((short) 78, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 81:
                Engine.init((short) 81, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 82:
                Engine.init((short) 82, 10, 0, -1, 4, 0, 0, -1, this);
                // Type 82 and type 190 both set up their queue through ComponentUtil.initQueue.
                ComponentUtil.initQueue(this);
                return;
            case 83:
                Engine.init((short) 83, 2, 0, -1, 0, -1, 0, -1, this);
                slots[0] = null;
                slots[0] = new CardGame[5];
                for (int n = 0; n < 5; n++) {
                    ((CardGame[]) slots[0])[n] = null;
                }
                return;
            case 85:
                Engine.init((short) 85, 2, 0, -1, 1, 0, 0, -1, this);
                slots[1] = null;
                // Counter 0 starts at -1 and slot 1 receives a nine-int array. Six values are then
                // appended in the order 8, 7, 6, 5, 4, 2.
                Engine.setCounter(0, -1, this);
                slots[1] = new int[9];
                ActionDispatcher.appendValue(8, this);
                ActionDispatcher.appendValue(7, this);
                ActionDispatcher.appendValue(6, this);
                ActionDispatcher.appendValue(5, this);
                ActionDispatcher.appendValue(4, this);
                ActionDispatcher.appendValue(2, this);
                return;
            case 88:
                Engine.init((short) 88, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 89:
                Engine.init((short) 89, 2, 0, -1, 1, 0, 0, -1, this);
                slots[1] = null;
                slots[1] = new CardGame[7];
                for (int n = 0; n < 7; n++) {
                    ((CardGame[]) slots[1])[n] = null;
                }
                return;
            case 90:
                Engine.init((short) 90, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 92:
                Engine.init((short) 92, 1, 0, -1, 0, -1, 0, -1, this);
                slots[0] = null;
                // Types 92, 115 and 119 all finish with ActionDispatcher.resetState. Type 92 first
                // clears its single slot.
                ActionDispatcher.resetState(this);
                return;
            case 93:
                Engine.init((short) 93, 2, 0, -1, 0, -1, 0, -1, this);
                return;
            case 94:
                Engine.init((short) 94, 10, 5, 2, 2, 5, 0, -1, this);
                ActionDispatcher.markDirty(this);
                pending = -1;
                ActionDispatcher.setShortAt(3, (short) 1, this);
                return;
            case 97:
                Engine.init((short) 97, 3, 0, -1, 1, 0, 0, -1, this);
                // Counter 0 is 25 and slot 2 is a type 5 child. Slot 1 takes the first entry of
                // the root's slot 1 array, so ActionRules.getRoot() must already hold a non-empty
                // CardGame array there. The active flag at the end goes on Engine.getSlot(), not
                // on this object.
                Engine.setCounter(0, 25, this);
                slots[2] = new CardGame(5);
                slots[1] = ((CardGame[]) ActionRules.getRoot().slots[1])[0];
                phase = 1;
                ActionRules.setActiveFlag(true, Engine.getSlot());
                return;
            case 98:
                Engine.init((short) 98, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 100:
                Engine.init((short) 100, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 101:
                Engine.init((short) 101, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 103: {
                Engine.init((short) 103, 15, 1, 7, 25, 0, 0, -1, this);
                // The layer base's slot 10 must already hold a CardGame array of at least 11
                // entries, like the one type 190 builds. Entry 10 is created only while it is
                // null; every later type 103 reuses it and passes it to ComponentUtil.initialize
                // with enabled false.
                CardGame[] screens = (CardGame[]) ComponentUtil.getLayerBase().slots[10];
                if (screens[10] == null) {
                    screens[10] = new CardGame(7, -1, 161);
                }
                ComponentUtil.initialize(screens[10], false, this);
                // Slot 14, the last of 15, gets a fresh Pair after initialize has run.
                slots[14] = new Pair();
                return;
            }
            case 104:
                Engine.init((short) 104, 8, 0, -1, 2, 0, 0, -1, this);
                // Type 104 puts frame sets of 14, 4 and 4 in slots 5, 7 and 6, a ByteQueue of
                // seven zero bytes in slot 4, and two 13-byte arrays in slots 2 and 3. Slot 1 gets
                // five bytes of -1. The queue size is set to 0 first, so the seven writes start
                // from an empty queue.
                slots[5] = ComponentUtil.createFrames(14);
                slots[2] = null;
                slots[7] = ComponentUtil.createFrames(4);
                slots[6] = ComponentUtil.createFrames(4);
                slots[3] = null;
                slots[1] = new byte[5];
                slots[4] = new ByteQueue();
                ((ByteQueue) slots[4]).size = 0;
                for (int n = 0; n < 7; n++) {
                    ActionDispatcher.writeByte((byte) 0, (ByteQueue) slots[4]);
                }
                slots[2] = new byte[13];
                slots[3] = new byte[13];
                for (int n = 0; n < 5; n++) {
                    ((byte[]) slots[1])[n] = -1;
                }
                return;
            case 105:
                Engine.init((short) 105, 1, 0, -1, 0, -1, 0, -1, this);
                slots[0] = null;
                return;
            case 108:
                Engine.init((short) 108, 6, 2, 2, 0, -1, 0, -1, this);
                // Types 108 and 169 use the same Engine.init sizes and the same
                // ActionRules.initSprite setup.
                ActionRules.initSprite(this);
                return;
            case 110:
                Engine.init((short) 110, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 112:
                Engine.init((short) 112, 3, 0, -1, 0, -1, 0, -1, this);
                ActionRules.clearSlotVector(this);
                return;
            case 115:
                Engine.init((short) 115, 0, 0, -1, 0, -1, 0, -1, this);
                ActionDispatcher.resetState(this);
                return;
            case 117:
                Engine.init((short) 117, 5, 0, -1, 1, 0, 0, -1, this);
                slots[4] = null;
                Engine.setCounter(0, -1, this);
                return;
            case 118:
                Engine.init((short) 118, 2, 0, -1, 0, -1, 0, -1, this);
                ActionDispatcher.markDirty(this);
                return;
            case 119:
                Engine.init((short) 119, 1, 0, -1, 8, 0, 0, -1, this);
                ActionDispatcher.resetState(this);
                return;
            case 120:
                Engine.init((short) 120, 1, 0, -1, 0, -1, 0, -1, this);
                return;
            case 121:
                Engine.init((short) 121, 13, 8, 2, 3, 5, 0, -1, this);
                ActionRules.init(this);
                Engine.setValue(2, 0, this);
                // Value 2 is zeroed and then replaced by a random 0 to 11 from a fresh Random. The
                // value getCountAt(2) then returns is printed to standard output, for example
                // card_deck_val=7.
                Engine.setValue(2, new Random().nextInt(12), this);
                System.out.println(new StringBuffer().append("card_deck_val=").append(ActionRules.getCountAt(2, this)).toString());
                // Counter 0 of Engine.globals, not of this object, gets the current time in
                // milliseconds narrowed to int, which keeps only its low 32 bits.
                Engine.setCounter(0, (int) System.currentTimeMillis(), Engine.globals);
                // Slot 12 must be dispatched before applyPreset and addChild run, because addChild
                // reads ComponentUtil.getActiveState().slots[8].
                slots[12] = new CardGame(178);
                ComponentUtil.dispatch((CardGame) slots[12]);
                ComponentUtil.applyPreset(0);
                Engine.addChild(this, (CardGame) ComponentUtil.getActiveState().slots[8]);
                return;
            case 124:
                Engine.init((short) 124, 2, 0, -1, 0, -1, 0, -1, this);
                return;
            case 125:
                Engine.init((short) 125, 4, 0, -1, 4, 0, 0, -1, this);
                ActionDispatcher.clearArrays(this);
                return;
            case 126:
                Engine.init((short) 126, 3, 0, -1, 0, -1, 0, -1, this);
                return;
            case 128:
                Engine.init((short) 128, 0, 0, -1, 0, -1, 0, -1, this);
                // Type 128 writes into the active state, not into itself: shorts 7 and 13 become
                // 5, and shorts 9, 10 and 14 become 6.
                ActionDispatcher.setShortAt(7, 5, ComponentUtil.getActiveState());
                ActionDispatcher.setShortAt(13, 5, ComponentUtil.getActiveState());
                ActionDispatcher.setShortAt(9, 6, ComponentUtil.getActiveState());
                ActionDispatcher.setShortAt(10, 6, ComponentUtil.getActiveState());
                ActionDispatcher.setShortAt(14, 6, ComponentUtil.getActiveState());
                return;
            case 129:
                Engine.init((short) 129, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 130:
                Engine.init((short) 130, 20, 0, -1, 7, 0, 0, -1, this);
                // Counters 0 to 5 all start at -1, set in the order 0, 1, 3, 5, 2, 4. Index starts
                // at 0 and turn at -1.
                Engine.setCounter(0, -1, this);
                Engine.setCounter(1, -1, this);
                Engine.setCounter(3, -1, this);
                Engine.setCounter(5, -1, this);
                Engine.setCounter(2, -1, this);
                Engine.setCounter(4, -1, this);
                index = 0;
                turn = -1;
                return;
            case 131:
                Engine.init((short) 131, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 134: {
                Engine.init((short) 134, 2, 0, -1, 0, -1, 0, -1, this);
                slots[1] = null;
                TextBuffer empty = new TextBuffer();
                // Slot 0 gets a type 157 object named by joining the characters of "gamelib" with
                // an empty buffer. Slot 1 gets a 92-entry CardGame array.
                slots[0] = new CardGame(Engine.joinText(ActionDispatcher.encodeString("gamelib").chars, empty), 157);
                slots[1] = new CardGame[92];
                short variant = ComponentUtil.getChannelState();
                CardGame state = ComponentUtil.getActiveState();
                CardGame table;
                // Each of the six recognized channel states, the same six values type 48 stores,
                // yields a new type 12 object. Any other state yields null. Example: state 20
                // gives a type 12 table, state 11 gives null.
                if (12 == variant) {
                    table = new CardGame(12);
                } else if (15 == variant) {
                    table = new CardGame(12);
                } else if (10 == variant) {
                    table = new CardGame(12);
                } else if (20 == variant) {
                    table = new CardGame(12);
                } else if (4126 == variant) {
                    table = new CardGame(12);
                } else if (13 == variant) {
                    table = new CardGame(12);
                } else {
                    table = null;
                }
                // The active state's slot 11 is replaced in every case, so an unrecognized channel
                // state leaves it null.
                state.slots[11] = null;
                state.slots[11] = table;
                return;
            }
            case 139:
                Engine.init((short) 139, 1, 0, -1, 0, -1, 0, -1, this);
                slots[0] = new CardGame(101);
                return;
            case 140:
                Engine.init((short) 140, 3, 0, -1, 0, -1, 0, -1, this);
                ActionDispatcher.markDirty(this);
                slots[2] = new short[3];
                return;
            case 142:
                Engine.init((short) 142, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 143:
                Engine.init((short) 143, 2, 0, -1, 0, -1, 0, -1, this);
                return;
            case 144:
                Engine.init((short) 144, 1, 0, -1, 0, -1, 0, -1, this);
                return;
            case 147:
                Engine.init((short) 147, 3, 0, -1, 1, 0, 0, -1, this);
                // Both arrays use Engine.maxEntries as read at this moment, the same bound
                // playerUpdate uses for its second search group. A later change to
                // Engine.maxEntries does not resize them.
                slots[1] = new CardGame[Engine.maxEntries];
                slots[2] = new int[Engine.maxEntries];
                return;
            case 149:
                Engine.init((short) 149, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 152:
                Engine.init((short) 152, 0, 0, -1, 0, -1, 0, -1, this);
                phase = 1;
                return;
            case 153:
                Engine.init((short) 153, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 154:
                Engine.init((short) 154, 3, 0, -1, 0, -1, 0, -1, this);
                // Slot 1 gets an empty String and slot 0 a type 46 child. Type 172 wraps a type
                // 154 in its own slot 0.
                slots[1] = new String();
                slots[0] = new CardGame(46);
                return;
            case 155:
                // Unlike the positional type 155 constructor, this one leaves slot 1 null and
                // fixes counter 0 at 32.
                Engine.init((short) 155, 2, 0, -1, 2, 0, 0, -1, this);
                slots[1] = null;
                Engine.setCounter(0, 32, this);
                return;
            case 159:
                Engine.init((short) 159, 6, 0, -1, 5, 0, 0, -1, this);
                // clearArrays runs first. Slots 4 and 5 are then cleared and refilled with
                // five-byte arrays through fillBytes, and phase starts at -1. Type 190 builds one
                // of these as its slot 8.
                ActionDispatcher.clearArrays(this);
                slots[4] = null;
                slots[5] = null;
                phase = -1;
                slots[4] = new byte[5];
                slots[5] = new byte[5];
                ActionRules.fillBytes((byte[]) slots[4], 5);
                ActionRules.fillBytes((byte[]) slots[5], 5);
                return;
            case 160:
                Engine.init((short) 160, 1, 0, -1, 0, -1, 0, -1, this);
                return;
            case 162:
                Engine.init((short) 162, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 167:
                Engine.init((short) 167, 6, 2, 2, 0, -1, 0, -1, this);
                ActionDispatcher.markDirty(this);
                pending = -1;
                return;
            case 169:
                Engine.init((short) 169, 6, 2, 2, 0, -1, 0, -1, this);
                ActionRules.initSprite(this);
                return;
            case 170:
                Engine.init((short) 170, 6, 2, 2, 0, -1, 0, -1, this);
                ActionDispatcher.markDirty(this);
                pending = -1;
                return;
            case 172:
                Engine.init((short) 172, 1, 0, -1, 0, -1, 0, -1, this);
                slots[0] = new CardGame(154);
                return;
            case 174:
                Engine.init((short) 174, 8, 4, 2, 1, 3, 0, -1, this);
                // Slots 6 and 7 are cleared, short 0 is set to 0 and short 2 to 1. An empty
                // TextBuffer goes into slot 5 between those two writes.
                ActionDispatcher.markDirty(this);
                slots[6] = null;
                slots[7] = null;
                ActionDispatcher.setShortAt(0, (short) 0, this);
                slots[5] = new TextBuffer();
                ActionDispatcher.setShortAt(2, (short) 1, this);
                return;
            case 175:
                Engine.init((short) 175, 6, 0, -1, 1, 0, 0, -1, this);
                slots[1] = null;
                slots[2] = null;
                slots[3] = null;
                slots[5] = null;
                slots[4] = null;
                slots[1] = null;
                // Slots 1 and 2 get 16 false flags each and slot 3 gets 24 zero ints.
                // resetCounters and resetHistory run last, after these three arrays are in place.
                slots[1] = new boolean[16];
                for (int n = 0; n < 16; n++) {
                    ((boolean[]) slots[1])[n] = false;
                }
                slots[2] = null;
                slots[2] = new boolean[16];
                for (int n = 0; n < 16; n++) {
                    ((boolean[]) slots[2])[n] = false;
                }
                slots[3] = null;
                slots[3] = new int[24];
                for (int n = 0; n < 24; n++) {
                    ((int[]) slots[3])[n] = 0;
                }
                ComponentUtil.resetCounters(this);
                ComponentUtil.resetHistory(this);
                return;
            case 176:
                Engine.init((short) 176, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 177:
                Engine.init((short) 177, 4, 2, 2, 0, -1, 0, -1, this);
                ActionDispatcher.markDirty(this);
                return;
            case 178:
                // Type 178 only reserves 22 slots. Type 121 builds one as its slot 12 and
                // dispatches it.
                Engine.init((short) 178, 22, 0, -1, 0, -1, 0, -1, this);
                return;
            case 180:
                Engine.init((short) 180, 2, 0, -1, 4, 0, 0, -1, this);
                // Counter 1 starts at 0. Slot 1 takes slot 9 of the object in the active state's
                // slot 12, the same entry type 25 reads. That object must exist before any type
                // 180 is built, and so before any type 190.
                Engine.setCounter(1, 0, this);
                slots[1] = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[9];
                return;
            case 181:
                Engine.init((short) 181, 6, 0, -1, 6, 0, 0, -1, this);
                phase = 0;
                return;
            case 182:
                Engine.init((short) 182, 3, 0, -1, 1, 0, 0, -1, this);
                Engine.setCounter(0, -1, this);
                return;
            case 183:
                Engine.init((short) 183, 1, 0, -1, 0, -1, 0, -1, this);
                ActionRules.clearSlotVector(this);
                return;
            case 185:
                Engine.init((short) 185, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 188:
                Engine.init((short) 188, 4, 0, -1, 0, -1, 0, -1, this);
                // Slots 1, 3, 2 and 0 get text buffers built from the strings static, wap,
                // wapstatic and NULL.
                slots[1] = new TextBuffer(ActionDispatcher.encodeString("static"));
                slots[3] = new TextBuffer(ActionDispatcher.encodeString("wap"));
                slots[2] = new TextBuffer(ActionDispatcher.encodeString("wapstatic"));
                new TextBuffer(ActionDispatcher.encodeString(""));
                slots[0] = new TextBuffer(ActionDispatcher.encodeString("NULL"));
                return;
            case 189:
                Engine.init((short) 189, 8, 2, 2, 0, -1, 0, -1, this);
                ActionDispatcher.markDirty(this);
                pending = -1;
                return;
            case 190: {
                // Type 190 sets up its queue, then adds a type 180 child in slot 14, a type 159
                // child in slot 8, and an 11-entry CardGame array in slot 10 with every entry
                // null. Step starts at 0 and slot 11 is cleared.
                Engine.init((short) 190, 15, 0, -1, 4, 0, 0, -1, this);
                ComponentUtil.initQueue(this);
                slots[11] = null;
                slots[14] = new CardGame(180);
                step = 0;
                slots[8] = new CardGame(159);
                CardGame[] screens = new CardGame[11];
                for (int n = 0; n < 11; n++) {
                    screens[n] = null;
                }
                slots[10] = screens;
                return;
            }
            case 191:
                Engine.init((short) 191, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 195:
                Engine.init((short) 195, 3, 0, -1, 1, 0, 0, -1, this);
                // Type 195 starts with index 255. Type 26 builds its channel entries this way.
                index = 255;
                return;
            case 196:
                Engine.init((short) 196, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 197:
                Engine.init((short) 197, 2, 0, -1, 3, 0, 0, -1, this);
                ComponentUtil.initList(this);
                return;
            default:
                // Unknown codes build type 202 and clear its slot vector, as types 112 and 183 do
                // under their own codes.
                Engine.init((short) 202, 2, 0, -1, 0, -1, 0, -1, this);
                ActionRules.clearSlotVector(this);
                return;
        }
    }

    /**
     * Any type other than 53 builds a type 194 byte buffer: counter 0 records size and slot 1
     * holds size bytes. Example: CardGame(64, 0) gives a 64-byte array with counter 0 = 64. Size 0
     * gives an empty array, and a negative size throws.
     */
    public CardGame(int size, int type) {
        if (type != 53) {
            Engine.init((short) 194, 2, 0, -1, 2, 0, 0, -1, this);
            slots[1] = null;
            Engine.setCounter(0, size, this);
            slots[1] = new byte[size];
            return;
        }
        Engine.init((short) 53, 3, 0, -1, 3, 0, 0, -1, this);
        ComponentUtil.initList(this);
        slots[2] = null;
        // Type 53 needs initList to have put a Vector in slot 1, which is set to size entries
        // while slot 2 holds two shorts per entry. Example: size 10 gives 20 shorts and a Vector
        // of size 10.
        slots[2] = new short[size * 2];
        ((Vector) slots[1]).setSize(size);
    }

    /**
     * slots[1] is cast to a CardGame array before the event is checked, so for any event this
     * object must hold such an array, or null, in slot 1. Only END_OF_MEDIA and STOPPED start a
     * search, and the event is compared by reference to the PlayerListener constants.
     */
    public final void playerUpdate(Player player, String event, Object eventData) {
        CardGame[] channels = (CardGame[]) slots[1];
        if (event == PlayerListener.END_OF_MEDIA || event == PlayerListener.STOPPED) {
            // Two groups are searched: group 0 holds a single entry taken from the shared sound
            // list, and group 1 holds the Engine.maxEntries entries of this object's own channel
            // array.
            int[] groupSizes = new int[2];
            groupSizes[0] = 1;
            groupSizes[1] = Engine.maxEntries;
            int groupCount = groupSizes.length;
            // Every path out of this block calls ActionRules.releaseLock after this lock, including
            // the early return once a match is found.
            ComponentUtil.acquireLock();
            // The search runs only while the player reports PREFETCHED. In any other state the
            // lock is released without touching any channel.
            if (player.getState() == Player.PREFETCHED) {
                // find the channel that owns this player and release it
                for (int group = 0; group < groupCount; group++) {
                    for (int n = 0; n < groupSizes[group]; n++) {
                        CardGame channel;
                        if (group == 0) {
                            // Group 0 reaches its channel through the parent of root sound entry n
                            // and reads that parent's slot 0.
                            channel = (CardGame) ActionDispatcher.getParent(((CardGame[]) ActionRules.getRoot().slots[1])[n]).slots[0];
                        } else {
                            // Group 1 loops up to Engine.maxEntries, so channels must have at
                            // least that many entries or the index throws.
                            channel = channels[n];
                        }
                        // A channel matches only when its slot 2 holds this exact Player instance;
                        // null channels are skipped. Example: event STOPPED, state PREFETCHED,
                        // match in group 1 at n = 3. Channel 3 is released, root sound entry 3 is
                        // started if inactive, and the lock is released before returning.
                        if (channel != null && (Player) channel.slots[2] == player) {
                            ComponentUtil.releasePlayer(channel);
                            // The same index n addresses the sound list in both groups, so that
                            // list needs at least Engine.maxEntries entries once group 1 is
                            // searched.
                            if (ActionDispatcher.isInactive(((CardGame[]) ActionRules.getRoot().slots[1])[n])) {
                                ComponentUtil.startPlayback(((CardGame[]) ActionRules.getRoot().slots[1])[n]);
                            }
                            ActionRules.releaseLock();
                            return;
                        }
                    }
                }
            }
            ActionRules.releaseLock();
        }
        // Each call ends with one more acquire and release pair. For END_OF_MEDIA or STOPPED with
        // no match, this pair follows the first one. For any other event it is the only locking
        // done.
        ComponentUtil.acquireLock();
        ActionRules.releaseLock();
    }

    public CardGame(int[] values, int type) {
        // Every type except 166 is built under type 31. Both forms fill the object from the same
        // int values.
        if (type != 166) {
            // Type 31 gets two slots and type 166 gets three. The int array goes unchanged to
            // initPositionArray in both.
            Engine.init((short) 31, 2, 0, -1, 1, 0, 0, -1, this);
            ActionRules.initPositionArray(values, this);
            return;
        }
        Engine.init((short) 166, 3, 0, -1, 1, 0, 0, -1, this);
        ActionRules.initPositionArray(values, this);
    }

    /**
     * Types 14 (any unlisted code), 138 and 151 run the same steps under their own codes: x and y
     * go to ActionDispatcher.initialize, counter 8 takes extra and counter 7 is 1. Type 161 stores
     * x, y and extra in counters 0, 1 and 2, so CardGame(3, 4, 9, 161) gives 3, 4 and 9.
     */
    public CardGame(int x, int y, int extra, int type) {
        if (type != 151) {
            if (type != 138) {
                if (type != 161) {
                    Engine.init((short) 14, 14, 0, -1, 10, 0, 0, -1, this);
                    ActionDispatcher.initialize(x, y, this);
                    Engine.setCounter(8, extra, this);
                    Engine.setCounter(7, 1, this);
                    return;
                }
                Engine.init((short) 161, 1, 0, -1, 3, 0, 0, -1, this);
                Engine.setCounter(0, x, this);
                Engine.setCounter(1, y, this);
                Engine.setCounter(2, extra, this);
                return;
            }
            Engine.init((short) 138, 14, 0, -1, 10, 0, 0, -1, this);
            ActionDispatcher.initialize(x, y, this);
            Engine.setCounter(8, extra, this);
            Engine.setCounter(7, 1, this);
            return;
        }
        Engine.init((short) 151, 14, 0, -1, 10, 0, 0, -1, this);
        ActionDispatcher.initialize(x, y, this);
        Engine.setCounter(8, extra, this);
        Engine.setCounter(7, 1, this);
    }

    public CardGame(byte level, int type) {
        // Only type 33 keeps level in mode. The view types store it as short value 5.
        if (type != 33) {
            if (type != 171) {
                if (type != 137) {
                    Engine.init((short) 70, 13, 6, 2, 0, -1, 0, -1, this);
                    ActionDispatcher.markDirty(this);
                    pending = -1;
                    ActionDispatcher.setShortAt(5, level, this);
                    return;
                }
                // Type 137 has 16 slots and 8 shorts and also sets short 7 to 1. Types 70 and 171
                // differ from each other only in slot count, 13 against 12.
                Engine.init((short) 137, 16, 8, 2, 0, -1, 0, -1, this);
                ActionDispatcher.markDirty(this);
                pending = -1;
                ActionDispatcher.setShortAt(5, level, this);
                ActionDispatcher.setShortAt(7, (short) 1, this);
                return;
            }
            Engine.init((short) 171, 12, 6, 2, 0, -1, 0, -1, this);
            ActionDispatcher.markDirty(this);
            pending = -1;
            ActionDispatcher.setShortAt(5, level, this);
            return;
        }
        Engine.init((short) 33, 4, 0, -1, 2, 0, 0, -1, this);
        // Level is widened to short, so a negative byte stays negative in mode. Counter 0 starts
        // at 10.
        mode = level;
        Engine.setCounter(0, 10, this);
    }

    public CardGame(TextBuffer source, int type) {
        // Every type except 157 is treated as a stream loader under type 43.
        if (type != 157) {
            // Slot 1 is a four-byte array, and slot 2 is the buffer the resource path is assembled
            // into.
            Engine.init((short) 43, 4, 0, -1, 5, 0, 0, -1, this);
            slots[1] = new byte[4];
            slots[2] = new TextBuffer();
            TextBuffer path = (TextBuffer) slots[2];
            TextBuffer separator = ActionDispatcher.newPair((short) 47);
            TextBuffer prefix = Engine.joinText(source.chars, separator);
            // The stream path is built as char 46, then source, then char 47, and assigned into
            // slot 2's TextBuffer.
            Engine.copyText(Engine.joinText(ActionDispatcher.newPair((short) 46).chars, prefix), path);
            // Slot 3 is read as an InputStream after loadResource(0). When it is null, no header
            // is read and none of these counters is set.
            ActionRules.loadResource(0, this);
            if ((InputStream) slots[3] != null) {
                // Counters 1 and 4 hold 4096 while the two header ints are read, and both are
                // overwritten afterwards. Counter 2 then advances by 8.
                Engine.setCounter(1, 4096, this);
                Engine.setCounter(4, ActionRules.getCounter(1, this), this);
                int first = Engine.readInt(this);
                int second = Engine.readInt(this);
                Engine.setCounter(2, ActionRules.getCounter(2, this) + 8, this);
                // A first value that is zero or larger than the second is replaced by the second.
                // Example: first 0, second 300 sets counters 4, 1 and 3 to 300. First 500, second
                // 200 sets all three to 200. First 100, second 300 sets counters 4 and 3 to 100
                // and counter 1 to 300. seekStream(0) runs last.
                if (first == 0 || second < first) {
                    first = second;
                }
                Engine.setCounter(4, first, this);
                Engine.setCounter(1, second, this);
                Engine.setCounter(3, first, this);
                ComponentUtil.seekStream(0, this);
            }
            return;
        }
        Engine.init((short) 157, 4, 0, -1, 1, 0, 0, -1, this);
        slots[3] = null;
        // A type 157 object keeps its own copy of the name before ComponentUtil.ensureChild runs.
        slots[1] = new TextBuffer(source);
        ComponentUtil.ensureChild(this);
    }

    public CardGame(TextBuffer name, byte mode, int size) {
        // Type 23 passes name, mode and size to ActionRules.loadFromStore with the flag true. The
        // one-argument constructor with code 23 builds an empty type 52 instead.
        Engine.init((short) 23, 4, 0, -1, 4, 0, 0, -1, this);
        ActionRules.loadFromStore(name, mode, size, true, this);
    }

    public CardGame(TextBuffer name, TextBuffer extra) {
        // Type 135 passes both buffers to ActionRules.storeSnapshots with the flag false.
        Engine.init((short) 135, 3, 0, -1, 1, 0, 0, -1, this);
        ActionRules.storeSnapshots(name, extra, false, this);
    }

    public CardGame(CardGame owner, CardGame parent, CardGame anchor, byte style, int type) {
        // Types 39, 44 and 68 build controls through Engine.initControl with 11, 13 and 11 slots.
        // Type 96 builds an item that is enabled only for style 7. Any other type builds a
        // disabled type 111 item. Example: type 96 with style 7 is enabled; with style 6 it is
        // not.
        if (type != 39) {
            if (type != 44) {
                if (type != 68) {
                    if (type != 96) {
                        Engine.init((short) 111, 10, 0, -1, 1, 0, 0, -1, this);
                        ComponentUtil.initState(owner, parent, anchor, style, false, this);
                        return;
                    }
                    Engine.init((short) 96, 10, 0, -1, 1, 0, 0, -1, this);
                    boolean enabled = style == 7;
                    ComponentUtil.initState(owner, parent, anchor, style, enabled, this);
                    return;
                }
                Engine.init((short) 68, 11, 0, -1, 3, 0, 0, -1, this);
                Engine.initControl(owner, parent, anchor, style, this);
                return;
            }
            Engine.init((short) 44, 13, 0, -1, 3, 0, 0, -1, this);
            Engine.initControl(owner, parent, anchor, style, this);
            return;
        }
        Engine.init((short) 39, 11, 0, -1, 3, 0, 0, -1, this);
        Engine.initControl(owner, parent, anchor, style, this);
    }

    public CardGame(CardGame owner, CardGame parent, CardGame anchor, byte style, boolean enabled, int type) {
        // Only type 18 becomes a button with offset -80. Every other type becomes a disabled or
        // enabled item under type 111, following the enabled argument.
        if (type != 18) {
            Engine.init((short) 111, 10, 0, -1, 1, 0, 0, -1, this);
            ComponentUtil.initState(owner, parent, anchor, style, enabled, this);
            return;
        }
        Engine.init((short) 18, 11, 0, -1, 2, 0, 0, -1, this);
        // Matches the seven-argument type 18 constructor with the offset fixed at -80.
        ActionDispatcher.configureChannel(owner, parent, anchor, style, enabled, -80, this);
    }

    public CardGame(CardGame owner, CardGame parent, CardGame anchor, int type) {
        if (type != 34) {
            // Every type except 34 builds item style 17 under type 192 and clears slot 10.
            Engine.init((short) 192, 11, 0, -1, 2, 0, 0, -1, this);
            ComponentUtil.initState(owner, parent, anchor, (byte) 17, true, this);
            slots[10] = null;
            return;
        }
        // Type 34 builds an enabled style 12 item with 19 slots. It clears slot 18, sets counter 2
        // to -1 and counter 1 to 0, and puts a fresh Pair in each of slots 10 to 14.
        Engine.init((short) 34, 19, 0, -1, 6, 0, 0, -1, this);
        ComponentUtil.initState(owner, parent, anchor, (byte) 12, true, this);
        slots[18] = null;
        Engine.setCounter(2, -1, this);
        Engine.setCounter(1, 0, this);
        slots[14] = new Pair();
        slots[13] = new Pair();
        slots[11] = new Pair();
        slots[12] = new Pair();
        slots[10] = new Pair();
    }

    public CardGame(CardGame owner, CardGame parent, CardGame anchor, int amount, boolean enabled) {
        // Type 145 is a disabled style 4 item whose counter 1 holds amount.
        Engine.init((short) 145, 13, 0, -1, 3, 0, 0, -1, this);
        ComponentUtil.initState(owner, parent, anchor, (byte) 4, false, this);
        Engine.setCounter(1, amount, this);
        // The boolean is stored as 1 or 0 in index.
        index = (short) (enabled ? 1 : 0);
    }

    public CardGame(CardGame source, int type) {
        // Most types copy from source through Engine.inherit; types 36, 80, 141 and 187 use
        // ComponentUtil.derive instead. Type 47 keeps source itself in slot 0, and type 161 reads
        // three ints from it. Some cases then set mode, step, index or cursor to -1.
        switch (type) {
            case 6:
                Engine.init((short) 6, 4, 0, -1, 0, -1, 0, -1, this);
                Engine.inherit(source, this);
                mode = -1;
                return;
            case 36:
                Engine.init((short) 36, 4, 0, -1, 0, -1, 0, -1, this);
                ComponentUtil.derive(source, this);
                index = -1;
                return;
            case 47:
                Engine.init((short) 47, 3, 0, -1, 0, -1, 0, -1, this);
                slots[0] = source;
                return;
            case 50:
                Engine.init((short) 50, 4, 0, -1, 0, -1, 0, -1, this);
                Engine.inherit(source, this);
                step = -1;
                return;
            case 64:
                Engine.init((short) 64, 4, 0, -1, 0, -1, 0, -1, this);
                Engine.inherit(source, this);
                step = -1;
                return;
            case 67:
                // Type 67 sets value 0 to 0 and runs ComponentUtil.dispatch on itself before
                // Engine.attach links it to source.
                Engine.init((short) 67, 9, 2, 2, 1, 5, 0, -1, this);
                ActionDispatcher.markDirty(this);
                pending = -1;
                Engine.setValue(0, 0, this);
                ComponentUtil.dispatch(this);
                Engine.attach(source, this);
                return;
            case 80:
                Engine.init((short) 80, 4, 0, -1, 0, -1, 0, -1, this);
                ComponentUtil.derive(source, this);
                return;
            case 102:
                Engine.init((short) 102, 4, 0, -1, 0, -1, 0, -1, this);
                Engine.inherit(source, this);
                mode = -1;
                return;
            case 106:
                Engine.init((short) 106, 4, 0, -1, 0, -1, 0, -1, this);
                Engine.inherit(source, this);
                mode = -1;
                return;
            case 114:
                Engine.init((short) 114, 5, 0, -1, 0, -1, 0, -1, this);
                Engine.inherit(source, this);
                cursor = -1;
                return;
            case 123:
                Engine.init((short) 123, 5, 0, -1, 0, -1, 0, -1, this);
                Engine.inherit(source, this);
                index = -1;
                // Type 123 keeps a growable Vector in slot 4, its last slot.
                slots[4] = new Vector(0, 32);
                return;
            case 141:
                Engine.init((short) 141, 5, 0, -1, 3, 4, 0, -1, this);
                ComponentUtil.derive(source, this);
                index = -1;
                // Type 141 starts with index -1, step 1 and int 0 at -1.
                step = 1;
                ComponentUtil.setIntAt(0, -1, this);
                return;
            case 156:
                Engine.init((short) 156, 4, 0, -1, 0, -1, 0, -1, this);
                Engine.inherit(source, this);
                mode = -1;
                return;
            case 161:
                Engine.init((short) 161, 1, 0, -1, 3, 0, 0, -1, this);
                // Source must support Engine.readInt. The three ints are read in order into
                // counters 0, 1 and 2, the same counters the other type 161 constructors fill.
                Engine.setCounter(0, Engine.readInt(source), this);
                Engine.setCounter(1, Engine.readInt(source), this);
                Engine.setCounter(2, Engine.readInt(source), this);
                return;
            case 165:
                Engine.init((short) 165, 5, 0, -1, 0, -1, 0, -1, this);
                Engine.inherit(source, this);
                step = -1;
                return;
            case 184: {
                Engine.init((short) 184, 3, 0, -1, 0, -1, 0, -1, this);
                slots[1] = source;
                // The header table from createHeaderTable needs at least six shorts, since index 5
                // is set to 1. Slot 0 gets a type 75 list, and list and menu name the same object.
                // It gets its own slot 1 with value 101 as a source, then the header table as its
                // buffer, and last this object with its own counter 0.
                slots[2] = ActionDispatcher.createHeaderTable((short) 2, (byte) 4, (byte) 0, (byte) 1);
                ((short[]) slots[2])[5] = 1;
                slots[0] = new CardGame(75);
                CardGame list = (CardGame) slots[0];
                ActionDispatcher.setSource((CardGame) list.slots[1], 101, list);
                ActionDispatcher.setBuffer((short[]) slots[2], (CardGame) slots[0]);
                CardGame menu = (CardGame) slots[0];
                ActionDispatcher.setSource(this, ActionRules.getCounter(0, menu), menu);
                return;
            }
            case 187:
                Engine.init((short) 187, 4, 0, -1, 0, -1, 0, -1, this);
                ComponentUtil.derive(source, this);
                step = -1;
                return;
            case 199:
                Engine.init((short) 199, 4, 0, -1, 0, -1, 0, -1, this);
                Engine.inherit(source, this);
                step = -1;
                return;
            case 200:
                Engine.init((short) 200, 4, 0, -1, 0, -1, 0, -1, this);
                Engine.inherit(source, this);
                return;
            case 201:
                Engine.init((short) 201, 6, 0, -1, 0, -1, 0, -1, this);
                Engine.inherit(source, this);
                slots[5] = null;
                mode = -1;
                return;
            default:
                // Any unlisted type becomes a panel under type 72 built from source, with enabled
                // false.
                Engine.init((short) 72, 14, 1, 7, 25, 0, 0, -1, this);
                ComponentUtil.initialize(source, false, this);
                return;
        }
    }

    public CardGame(TextBuffer title, TextBuffer subtitle, TextBuffer body, TextBuffer footer, TextBuffer caption, CardGame owner, int type) {
        Engine.init((short) 113, 4, 0, -1, 0, -1, 0, -1, this);
        // Slot 1 is built from title, slot 2 from caption and slot 3 from body, and slot 0 holds
        // owner.
        slots[1] = new TextBuffer(title);
        new TextBuffer(subtitle);
        slots[2] = new TextBuffer(caption);
        new TextBuffer(footer);
        slots[3] = new TextBuffer(body);
        slots[0] = owner;
    }

    public CardGame(CardGame owner, CardGame parent, CardGame anchor, byte style, boolean enabled, int offset, int type) {
        // Type 18 with a caller-chosen offset. The six-argument constructor runs this same setup
        // with -80.
        Engine.init((short) 18, 11, 0, -1, 2, 0, 0, -1, this);
        ActionDispatcher.configureChannel(owner, parent, anchor, style, enabled, offset, this);
    }

    public CardGame(CardGame owner, CardGame parent, CardGame anchor, int offset, int span, int limit, int amount) {
        // Type 150 is a disabled style 3 item: counter 4 takes offset, counter 2 span, counter 3
        // limit and counter 1 amount.
        Engine.init((short) 150, 12, 0, -1, 5, 0, 0, -1, this);
        ComponentUtil.initState(owner, parent, anchor, (byte) 3, false, this);
        Engine.setCounter(4, offset, this);
        Engine.setCounter(2, span, this);
        Engine.setCounter(3, limit, this);
        Engine.setCounter(1, amount, this);
    }

    public CardGame(TextBuffer name, CardGame[] items, int size, int type) {
        // Type 73 keeps name in slot 2, size in counter 0 and the items array in slot 1. Slot 1
        // holds the caller's array reference itself.
        Engine.init((short) 73, 3, 0, -1, 2, 0, 0, -1, this);
        slots[1] = null;
        slots[2] = new TextBuffer(name);
        Engine.setCounter(0, size, this);
        slots[1] = items;
    }

    public CardGame(CardGame source, boolean enabled) {
        // A type 72 panel like the default case of the source-and-type constructor, except that
        // enabled comes from the caller instead of being false.
        Engine.init((short) 72, 14, 1, 7, 25, 0, 0, -1, this);
        ComponentUtil.initialize(source, enabled, this);
    }

    public CardGame(CardGame owner, CardGame parent, CardGame anchor, int amount, int type) {
        // Type 24 is a disabled style 5 item with amount in counter 1.
        Engine.init((short) 24, 11, 0, -1, 2, 0, 0, -1, this);
        ComponentUtil.initState(owner, parent, anchor, (byte) 5, false, this);
        Engine.setCounter(1, amount, this);
    }

    public CardGame(CardGame owner, CardGame parent, CardGame anchor, TextBuffer label, int amount) {
        // Type 116 is a disabled style 0 item with label in slot 10 and amount in counter 1.
        Engine.init((short) 116, 11, 0, -1, 2, 0, 0, -1, this);
        ComponentUtil.initState(owner, parent, anchor, (byte) 0, false, this);
        slots[10] = label;
        Engine.setCounter(1, amount, this);
    }

    public CardGame(CardGame owner, CardGame parent, CardGame anchor, int offset, int span, TextBuffer label, int amount) {
        // Same as the type 150 constructor that takes a limit, except that slot 10 holds label and
        // counter 3 is fixed at -1.
        Engine.init((short) 150, 12, 0, -1, 5, 0, 0, -1, this);
        ComponentUtil.initState(owner, parent, anchor, (byte) 3, false, this);
        Engine.setCounter(4, offset, this);
        Engine.setCounter(2, span, this);
        slots[10] = label;
        Engine.setCounter(3, -1, this);
        Engine.setCounter(1, amount, this);
    }

    public CardGame(CardGame owner, CardGame parent, CardGame anchor, byte mode, int amount, int type) {
        // Type 193 is a disabled style 19 item with amount in counter 1.
        Engine.init((short) 193, 11, 0, -1, 2, 0, 0, -1, this);
        ComponentUtil.initState(owner, parent, anchor, (byte) 19, false, this);
        // The mode byte is widened into index, so negative modes stay negative.
        index = mode;
        Engine.setCounter(1, amount, this);
    }

    public CardGame(CardGame source, int start, int type) {
        // Type 87 is a view with 12 slots whose short 2 is set to 5.
        Engine.init((short) 87, 12, 3, 2, 0, -1, 0, -1, this);
        ActionDispatcher.markDirty(this);
        pending = -1;
        ActionDispatcher.setShortAt(2, (short) 5, this);
        // takes four consecutive elements of the source, stored in reverse slot order
        int next = start + 1;
        // Example: start 4 puts entries 4, 5, 6 and 7 into slots 11, 10, 9 and 8, so source needs
        // entries up to start + 3.
        slots[11] = (CardGame) Engine.getEntry(start, source);
        int last = next + 1;
        slots[10] = (CardGame) Engine.getEntry(next, source);
        slots[9] = (CardGame) Engine.getEntry(last, source);
        slots[8] = (CardGame) Engine.getEntry(last + 1, source);
    }
}
