import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class ComponentUtil {
    public static void advanceFrame(CardGame state) {
        // Advances the cursor one step through the vector in slot 7, wrapping to 0 after the last
        // element; an empty vector throws ArithmeticException from the modulo.
        state.cursor = (short)((state.cursor + 1) % ((Vector)state.slots[7]).size());
        // A full lap is detected when the cursor comes back around to the stored start index.
        boolean atStart = state.cursor == state.index;
        if (atStart) {
            // Each lap bumps the mode and rebuilds the table, up to mode 2; after that the cursor
            // is parked at -1 and step 2 ends the cycle.
            if ((byte)state.mode < 2) {
                state.mode = (byte)((byte)state.mode + 1);
                ActionRules.buildTable(state);
            } else {
                state.cursor = -1;
                state.step = 2;
            }
        } else {
            // Any position other than the start just refreshes the display and stays in step 1.
            Engine.updateDisplay(state);
            state.step = 1;
        }
    }

    /**
     * Every listed count and the default make the same call, so the result is independent of the
     * node's count.
     */
    public static void applyByKind(byte enabled, CardGame state) {
        switch (state.count) {
            case 156:
                ActionRules.setPendingByte(enabled, -1, state);
                break;
            case 114:
                ActionRules.setPendingByte(enabled, -1, state);
                break;
            case 165:
                ActionRules.setPendingByte(enabled, -1, state);
                break;
            case 6:
                ActionRules.setPendingByte(enabled, -1, state);
                break;
            case 123:
                ActionRules.setPendingByte(enabled, -1, state);
                break;
            case 201:
                ActionRules.setPendingByte(enabled, -1, state);
                break;
            case 199:
                ActionRules.setPendingByte(enabled, -1, state);
                break;
            case 64:
                ActionRules.setPendingByte(enabled, -1, state);
                break;
            case 50:
                ActionRules.setPendingByte(enabled, -1, state);
                break;
            case 102:
                ActionRules.setPendingByte(enabled, -1, state);
                break;
            default:
                ActionRules.setPendingByte(enabled, -1, state);
        }
    }

    public static ByteQueue[] createFrames(int count) {
        ByteQueue[] queue = new ByteQueue[count];
        for (int i = 0; i < count; ++i) {
            queue[i] = new ByteQueue();
        }
        return queue;
    }

    // Fixed-point scale: 65536 * value / 4352, subtracted from 256
    public static int computeGap(byte enabled) {
        // Shifting by 8 twice on a long keeps the product 65536 * value from overflowing before
        // the divide; for example value 17 gives 1114112 / 4352 = 256, so the gap is 0, and value
        // 0 gives a gap of 256. A negative byte gives a gap above 256.
        int out = (int)(((long)(enabled << 8) << 8) / 4352L);
        return 256 - out;
    }

    /**
     * Orders two packed values by their low nibble first; on a tie, compares up to a per-nibble
     * count of further nibbles fetched through extractNibble. Returns 1, -1 or 0.
     */
    public static short compareNibbles(int a, int b) {
        byte loA = (byte)(a & 15);
        byte loB = (byte)(b & 15);
        if (loA > loB) {
            return 1;
        }
        if (loA < loB) {
            return -1;
        }
        short i = 0;
        byte max = 0;
        // Low nibbles 10 to 15 match no case, so max stays 0 and equal low nibbles compare as 0
        // immediately.
        switch ((byte)(loA & 15)) {
            case 0: {
                max = 5;
                break;
            }
            case 9: {
                max = 1;
                break;
            }
            case 8: {
                max = 1;
                break;
            }
            case 7: {
                max = 2;
                break;
            }
            case 6: {
                max = 2;
                break;
            }
            case 5: {
                max = 5;
                break;
            }
            case 4: {
                max = 1;
                break;
            }
            case 3: {
                max = 3;
                break;
            }
            case 2: {
                max = 3;
                break;
            }
            // Case 1 is the last case, so having no break here does not fall through into
            // anything.
            case 1: {
                max = 4;
            }
        }
        while (i < max) {
            int aVal = ComponentUtil.extractNibble(i, a) & 15;
            int bVal = ComponentUtil.extractNibble(i, b) & 15;
            if (aVal > bVal) {
                return 1;
            }
            if (aVal < bVal) {
                return -1;
            }
            i = (short)(i + 1);
        }
        return 0;
    }

    public static CardGame getActiveState() {
        return (CardGame)Engine.menuRoot.slots[2];
    }

    public static void syncLoopState(CardGame state, CardGame behavior) {
        // The decoded value is stored first, and the slot offset is written before the loop flag
        // is compared.
        behavior.slots[1] = (CardGame)ActionRules.decodeValue((byte)0, true, false, state);
        Engine.setCounter(0, Engine.getSlotOffset(state), behavior);
        // Phase 0 counts as looping; phase and step are only rewritten when the desired state
        // differs, so calling this repeatedly is idempotent.
        boolean loopIfDraggable = ActionRules.isNonZeroMode(state);
        boolean looping = true;
        if ((byte)behavior.phase != 0) {
            looping = false;
        }
        if (loopIfDraggable != looping) {
            // Phase 1 means not looping; step resets to 0 so playback restarts its sequence after
            // the change.
            behavior.phase = (short)(!loopIfDraggable ? 1 : 0);
            behavior.step = 0;
        }
    }

    public static void setOptionValue(short lang, CardGame render) {
        ActionDispatcher.setShortAt((int)7, lang, render);
    }

    public static void forwardByte(byte value, CardGame state) {
        ActionRules.clearSlot(value, state);
    }

    public static void releaseSprites(CardGame state) {
        // Slot 14 is released and cleared, but slot 15 is released and left in place.
        if ((CardGame)state.slots[14] != null) {
            ActionDispatcher.release((CardGame)state.slots[14]);
            state.slots[14] = null;
        }
        if ((CardGame)state.slots[15] != null) {
            ActionDispatcher.release((CardGame)state.slots[15]);
        }
        // Playback is updated before the state reset, so it still sees the node before it is
        // reset.
        ActionRules.updatePlayback(Engine.getSlot());
        ComponentUtil.resetState3(state);
    }

    private static void handleOpcode(CardGame state) {
        switch (state.count) {
            case '\"': {
                ActionDispatcher.removeFromList(state, (CardGame)ComponentUtil.getActiveState().slots[8]);
                ActionDispatcher.finishTurn(state);
                break;
            }
            case '\'': {
                ActionRules.updatePlayerState(state);
                break;
            }
            case ',': {
                // Only modes 8 to 11 are deactivated and cleared before the player state update.
                if ((byte)state.mode == 9 || (byte)state.mode == 8 || (byte)state.mode == 11 || (byte)state.mode == 10) {
                    ComponentUtil.setActive(false, state);
                    Engine.clearState(state);
                }
                ActionRules.updatePlayerState(state);
                break;
            }
            case 'D': {
                ActionRules.updatePlayerState(state);
                break;
            }
            default: {
                ActionDispatcher.finishTurn(state);
            }
        }
    }

    public static void allocateIntBuffer(CardGame state) {
        state.slots[2] = new int[12];
    }

    public static void setLooping(boolean on, CardGame state) {
        // The phase and the player's loop count change under the shared lock; a loop count of -1
        // repeats indefinitely, 1 plays once.
        ComponentUtil.acquireLock();
        state.phase = (short)(on ? 1 : 0);
        if ((CardGame)state.slots[1] != null && (Player)((CardGame)state.slots[1]).slots[2] != null) {
            try {
                ((Player)((CardGame)state.slots[1]).slots[2]).setLoopCount(on ? -1 : 1);
            }
            catch (Exception exception) {
            }
        }
        // The lock is released on every path, because any exception from setLoopCount is
        // swallowed.
        ActionRules.releaseLock();
    }

    public static boolean hasMode(CardGame state) {
        return state.mode != 0;
    }

    public static void layoutSlots(int channels, CardGame state) {
        // Entries come in groups of three per looked-up index; the second text is taken from
        // offset +2 instead of +1 when the item count is exactly 7.
        int base = 4 + 3 * ActionDispatcher.findIndexOf(channels, state);
        ComponentUtil.applyLocale((TextBuffer)Engine.getEntry(base, (CardGame)state.slots[6]), (CardGame)state.slots[10]);
        int next = base + 1;
        if (ActionDispatcher.getItemCount(state) == 7) {
            next = base + 2;
        }
        ComponentUtil.applyLocale((TextBuffer)Engine.getEntry(next, (CardGame)state.slots[6]), (CardGame)state.slots[9]);
    }

    public static boolean isSlotValid(byte channels, CardGame state) {
        // Slot 0 holds a per-channel CardGame array; an index outside it throws rather than returning
        // false.
        if (((CardGame[])state.slots[0])[channels] == null) {
            return false;
        }
        CardGame channelState = ((CardGame[])state.slots[0])[channels];
        CardGame behavior = (CardGame)channelState.slots[3];
        int offset = ActionRules.getCounter(2, behavior);
        // Valid only when the channel is active and its offset lies strictly between 0 and the
        // channel's counter 1.
        if (ComponentUtil.isActive(behavior) && offset > 0 && offset < ActionRules.getCounter(1, channelState)) {
            return true;
        }
        return false;
    }

    public static CardGame findByIndex(int index) {
        CardGame active = ComponentUtil.getActiveState();
        CardGame profile = (CardGame)active.slots[12];
        CardGame prev = (CardGame)profile.slots[7];
        return ActionRules.buildNode(index, ComponentUtil.getChannelState(), 0, prev);
    }

    public static short[] makePair(short a, short b) {
        short[] out = new short[]{a, b};
        return out;
    }

    public static byte kindCode(CardGame state) {
        // Counts with no listed case map to kind 9.
        byte kind = 9;
        switch (state.count) {
            case 156: {
                kind = 1;
                break;
            }
            case 114: {
                kind = 4;
                break;
            }
            case 165: {
                kind = 6;
                break;
            }
            case 6: {
                kind = 5;
                break;
            }
            case 123: {
                kind = 7;
                break;
            }
            case 201: {
                kind = 3;
                break;
            }
            case 199: {
                kind = 10;
                break;
            }
            case 64: {
                kind = 0;
                break;
            }
            case 50: {
                kind = 2;
                break;
            }
            case 102: {
                kind = 8;
            }
        }
        return kind;
    }

    public static void setWithDefault(byte shift, boolean lang, CardGame render) {
        ComponentUtil.setAll((byte)shift, (boolean)lang, (int)-1, (CardGame)render);
    }

    public static void trimSlotArray(int value, CardGame state) {
        // Resizing keeps the first min(new count, counter 1) entries; any entries past the new
        // count are dropped, and new places stay null.
        Engine.setValue(0, value, state);
        CardGame[] trimmed = new CardGame[ActionRules.getCountAt(0, state)];
        int copyLen = ActionRules.getCountAt(0, state) < ActionRules.getCountAt(1, state) ? ActionRules.getCountAt(0, state) : ActionRules.getCountAt(1, state);
        for (int j = 0; j < copyLen; ++j) {
            trimmed[j] = ((CardGame[])state.slots[6])[j];
        }
        state.slots[6] = trimmed;
    }

    public static void initList(CardGame state) {
        // Counter 1 starts at 65536; the vector grows by 32 elements at a time.
        Engine.setCounter(1, 65536, state);
        Engine.setCounter(0, 0, state);
        state.slots[1] = new Vector(0, 32);
    }

    public static short getOffsetX(CardGame state) {
        return state.index;
    }

    public static void applyAttributes(byte enabled, CardGame state) {
        // Bits 4 and 5 of the flag byte select the type (0 to 3), and the low nibble selects the
        // cell style; for example 0x25 gives type 2 and style 5.
        ActionDispatcher.setShortAt(2, (short)((enabled & 48) >> 4), state);
        ActionDispatcher.updateByType((byte)((enabled & 48) >> 4), state);
        ActionRules.applyCellStyle((int)(enabled & 15), (CardGame)state.slots[9]);
        CardGame child = (CardGame)state.slots[8];
        ActionRules.applyCellStyle((int)((byte)ComponentUtil.getSlotValue(2, state)), child);
    }

    public static int getSlotCount(CardGame state) {
        return ActionRules.getCounter(1, state);
    }

    // Lower-cases ASCII and Latin-1 upper-case letters in place
    private static void lowerCaseChars(TextBuffer slot) {
        // Only the used length is processed, not the whole backing array.
        int length = ActionDispatcher.countChars(slot.chars);
        for (int i = 0; i < length; ++i) {
            short c = slot.chars[i];
            if (c >= 65 && c <= 90) {
                slot.chars[i] = (short)(c - 65 + 97);
                continue;
            }
            // Latin-1 capitals 192 to 214 and 216 to 222 shift by 32; 215 (the multiplication
            // sign) is skipped because it has no lower-case form.
            if (c >= 192 && c <= 214) {
                slot.chars[i] = (short)(c - 192 + 224);
                continue;
            }
            if (c < 216 || c > 222) continue;
            slot.chars[i] = (short)(c - 216 + 248);
        }
    }

    public static short getCursor(CardGame state) {
        return state.cursor;
    }

    public static void unlinkHead(CardGame state) {
        CardGame head = (CardGame)state.slots[2];
        if (head != null) {
            // When the head is also the tail, the list becomes empty; otherwise the head moves to
            // its successor and the old head's link is cleared. Counter 0 is decremented only when
            // a node was removed.
            if (head == (CardGame)state.slots[1]) {
                state.slots[2] = null;
                state.slots[1] = null;
            } else {
                state.slots[2] = (CardGame)head.slots[1];
                head.slots[1] = null;
            }
            Engine.setCounter(0, ActionRules.getCounter(0, state) - 1, state);
        }
    }

	public static void linkChild(CardGame state) {
        // Slot 5 must resolve to a non-null node, or reading its child throws.
        state.slots[5] = ComponentUtil.findByIndex(ActionRules.getCounter(2, state));
        state.slots[6] = (CardGame)((CardGame)state.slots[5]).slots[1];
        if ((CardGame)state.slots[2] != null) {
            ActionRules.dispatchOpcode((CardGame)state.slots[2]);
        }
    }

    public static void initState(CardGame profile, CardGame store, CardGame parent, byte top, boolean enabled, CardGame render) {
        render.slots[6] = store;
        render.slots[5] = parent;
        render.slots[1] = profile;
        render.mode = top;
        render.step = 0;
        Engine.setCounter(0, 0, render);
        render.phase = (short)(enabled ? 1 : 0);
        // The pair starts at (0, 0) and is allocated fresh for each state.
        render.slots[9] = ComponentUtil.makePair((short)0, (short)0);
    }

    public static void setIntAt(int index, int channels, CardGame state) {
        ((int[])state.slots[4])[index] = channels;
    }

    // Binary search over 8-short records; returns 65535 when not found
    public static int indexOfShort(short channels, CardGame state) {
        int lo = 0;
        // Each record is 8 shorts, with the key at field 7; records must be sorted ascending by
        // the unsigned key. 65535 also means not found, so a key of 65535 cannot be told apart
        // from a miss.
        int hi = (((short[])state.slots[2]).length >> 3) - 1;
        int c = channels & 65535;
        while (lo <= hi) {
            int mid = lo + hi >> 1;
            int v = Engine.cell(mid, 7, (short[])state.slots[2]) & 65535;
            if (c == v) {
                return mid;
            }
            if (c < v) {
                hi = mid - 1;
                continue;
            }
            lo = mid + 1;
        }
        return 65535;
    }

    public static short readShort(CardGame state) {
        // The first byte read becomes the high byte; masking the second keeps its sign bit from
        // overwriting the high byte.
        return (short)(ActionDispatcher.readByte(state) << 8 | ActionDispatcher.readByte(state) & 255);
    }

    public static void forwardOrNotify(byte v, CardGame state) {
        if (((CardGame)state.slots[2]).mode != 0) {
            ActionRules.closeSeat(v, (CardGame)state.slots[0]);
        } else if (ActionDispatcher.isPending((CardGame)state.slots[0])) {
            Engine.queueEvent((byte)2, (CardGame)state.slots[1]);
        }
    }

    private static void visitTree(CardGame state, CardGame profile, CardGame prev, CardGame slot) {
        // Nodes with count 117 are containers and are only descended into; all other nodes receive
        // the update.
        if (slot.count == 117) {
            for (int i = 0; i < ActionRules.getCounter(0, slot); ++i) {
                ComponentUtil.visitTree(state, profile, prev, ((CardGame[])slot.slots[4])[i]);
            }
            return;
        }
        ActionRules.forwardUpdate(state, profile, prev, slot);
        ComponentUtil.updateArea(state, profile, prev, slot);
    }

    public static void playIfPending(CardGame state) {
        if (ComponentUtil.getSlotValue(3, (CardGame)state.slots[16]) != 0) {
            CardGame parent = (CardGame)ComponentUtil.getActiveState().slots[12];
            ComponentUtil.dispatchEvent((byte)12, (byte)1, (CardGame)parent.slots[0]);
        }
    }

    private static int indexInList(Vector list, CardGame state) {
        CardGame prev = (CardGame)state.slots[4];
        // Steps forward two children, skipping any whose kind byte is 0; the loop never ends if no
        // child with a non-zero kind is reached.
        for (int i = 0; i < 2; ++i) {
            prev = ActionRules.nextChild(prev, (CardGame)state.slots[8]);
            while (ActionDispatcher.getKindByte(prev) == 0) {
                prev = ActionRules.nextChild(prev, (CardGame)state.slots[8]);
            }
        }
        // Returns -1 when the node is not in the list.
        return list.indexOf((Object)prev);
    }

    public static short getSlotValue(int channels, CardGame state) {
        return ((short[])state.slots[2])[channels];
    }

    public static void attachRoot(CardGame state) {
        CardGame header = (CardGame)state.slots[6];
        CardGame b = (CardGame)Engine.getEntry(0, header);
        state.slots[12] = b;
        Engine.setCounter(1, 3, header);
        if ((CardGame)state.slots[2] != null) {
            Engine.detach((CardGame)state.slots[2]);
        }
    }

    public static void setAttribute(byte tag, CardGame state) {
        switch (state.count) {
            case '$': {
                state.index = tag;
                break;
            }
            case '\u00bb': {
                state.step = tag;
                break;
            }
            default: {
                ActionRules.setKeySlot(-1, (CardGame)state.slots[2]);
                state.index = tag;
            }
        }
    }

	public static void applyToPart(int index, int count, CardGame state) {
        CardGame active = ComponentUtil.findByIndex(-2143846314);
        TextBuffer part = (TextBuffer)Engine.getEntry(51 + index, (CardGame)active.slots[1]);
        ActionDispatcher.releaseTree(active);
        if (count == 13) {
            ComponentUtil.applyLocale((TextBuffer)part, (CardGame)state.slots[10]);
        } else {
            ComponentUtil.applyLocale((TextBuffer)part, (CardGame)state.slots[9]);
        }
    }

    public static void applyPreset(int cx) {
        CardGame active = ComponentUtil.getActiveState();
        if (cx == 0) {
            ActionDispatcher.setShortAt(17, 0, active);
            ActionDispatcher.setShortAt(15, 0, active);
            ActionDispatcher.setShortAt(16, 0, active);
            ActionDispatcher.setShortAt(13, 5, active);
            ActionDispatcher.setShortAt(14, 6, active);
        } else if (cx == 1) {
            ActionDispatcher.setShortAt(13, 0, active);
            ActionDispatcher.setShortAt(14, 0, active);
        }
    }

    public static void setCursorAndStatus(byte level, CardGame state) {
        state.cursor = level;
        ((CardGame)((CardGame)ComponentUtil.getActiveState().slots[12]).slots[8]).phase = (byte)state.cursor;
    }

    // Reads a row of 8-, 16- or 32-bit values packed into a short array after an 8-short header
    public static void decodeRows(int cx, int[] buf, int off, short[] size) {
        short pitch = size[0];
        short height = size[2];
        short width = size[1];
        // Data begins after the 8-short header plus pitch shorts; the element width is taken from
        // size[2] (1, 2 or 4).
        int offset = 8 + pitch;
        int channels = ComponentUtil.clampIndex(cx, size) * height * width;
        if (height > 1) {
            // For 2- and 4-byte elements the byte offset is halved to a short index.
            channels = (channels >> 1) + offset;
        }
        for (int row = 0; row < width; ++row) {
            int buffer = 0;
            if (height == 4) {
                // A 32-bit value spans two shorts, high short first; the extra increment plus the
                // one below moves past both.
                buffer = size[channels++] << 16 | size[channels] & 65535;
            } else if (height == 2) {
                buffer = size[channels];
            } else {
                int selector = offset + (channels >> 1);
                // For byte data, even offsets read the high byte of the short and odd offsets the
                // low byte; for example offset 3 reads the low byte of short 1. The result is
                // sign-extended.
                buffer = (byte)(size[selector] >> ((~channels & 1) << 3));
            }
            ++channels;
            buf[row + off] = buffer;
        }
    }

    public static void updateQueue(CardGame state) {
        CardGame value = (CardGame)state.slots[1];
        // The node is unlinked and re-appended only when the queue's tail and head differ.
        if ((CardGame)value.slots[3] != (CardGame)value.slots[4]) {
            ActionRules.removeNode(state, value);
            ComponentUtil.insertAfter(state, value);
        }
        if (ComponentUtil.hasMode(state)) {
            ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
        }
    }

	public static void linkChildren(CardGame header, CardGame value) {
        value.slots[2] = header;
        CardGame active = ComponentUtil.getActiveState();
        CardGame parent = (CardGame)active.slots[12];
        CardGame child = (CardGame)parent.slots[0];
        value.slots[0] = child;
        CardGame queue = ComponentUtil.getLayerBase();
        value.slots[3] = queue;
    }

    public static int measureSize(CardGame state) {
        if (state.count == 194) {
            // Count 194 adds a 4-byte header to the entry size; count 43 uses its stored counter;
            // any other node is 8 bytes plus the sizes of its children, computed recursively.
            return 4 + Engine.getEntrySize(state);
        }
        if (state.count == 43) {
            return ActionRules.getCounter(1, state);
        }
        int sum = 8;
        for (int i = 0; i < ActionRules.getCounter(0, state); ++i) {
            sum += ComponentUtil.measureSize(((CardGame[])state.slots[1])[i]);
        }
        return sum;
    }

    public static void refreshSelection(CardGame state) {
        Engine.advance(state);
        if (((byte)state.cursor == 1 || (byte)state.cursor == 0) && state.mode == 0) {
            ActionRules.executeOpcode(0, 0, (CardGame)((CardGame)state.slots[2]).slots[1]);
        }
    }

    public static CardGame peekLast(CardGame state) {
        return ((Vector)state.slots[9]).size() == 0 ? null : (CardGame)((Vector)state.slots[9]).elementAt(((Vector)state.slots[9]).size() - 1);
    }

    /**
     * The item becomes the new tail with no successor; an empty queue also gets the item as its
     * head.
     */
    private static void insertAfter(CardGame item, CardGame queue) {
        CardGame tail = (CardGame)queue.slots[3];
        item.slots[0] = null;
        if (tail != null) {
            tail.slots[0] = item;
        } else {
            queue.slots[4] = item;
        }
        queue.slots[3] = item;
        if (ComponentUtil.hasMode(item)) {
            ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
        }
    }

	public static void notifyNode(CardGame value, CardGame state) {
        Engine.setParentLink(value, (CardGame)state.slots[0]);
        ComponentUtil.linkChild(value, (CardGame)state.slots[1]);
    }

    public static CardGame findNextVisible(CardGame state) {
        CardGame next = ComponentUtil.getPrevious((CardGame)state.slots[1], (CardGame)state.slots[8]);
        // Walks backwards until kind 1 is found or the start node is reached; if nothing matches,
        // the start node is returned.
        while (ActionDispatcher.getKindByte(next) != 1 && (next = ComponentUtil.getPrevious(next, (CardGame)state.slots[8])) != (CardGame)state.slots[1]) {
        }
        return next;
    }

    // Lock shared between the game thread and other threads; re-entrant per side
    public static void acquireLock() {
        Thread me = Thread.currentThread();
        // Slot 1 belongs to the game thread and slot 0 to every other thread. Re-entry only
        // increments the count.
        int slot = me == Engine.runtime.cursor ? 1 : 0;
        if (Engine.lockDepth[slot] <= 0) {
            int other = me == Engine.runtime.cursor ? 0 : 1;
            Engine.lockDepth[slot] = 1;
            // Gives priority to the other side, then waits in 10 ms sleeps while that side holds
            // the lock and has not yielded back. This is Peterson-style mutual exclusion for two
            // sides.
            Engine.owner = other;
            while (Engine.lockDepth[other] > 0 && Engine.owner != slot) {
                try {
                    Thread.sleep(10L);
                }
                catch (InterruptedException interruptedException) {
                }
            }
            return;
        }
        Engine.lockDepth[slot]++;
    }

	public static void handleEvent(CardGame state) {
        if (state.count == 137) {
            ComponentUtil.applyLocale((TextBuffer)new TextBuffer(), (CardGame)state.slots[13]);
            ComponentUtil.applyLocale((TextBuffer)new TextBuffer(), (CardGame)state.slots[9]);
            Engine.finish(state);
            return;
        }
        Engine.finish(state);
    }

    public static boolean containsPoint(short cx, short cy, CardGame state) {
        short left = state.index;
        short top = state.turn;
        // Width and height come from cursor and step; the edges are inclusive, so zero width or
        // height contains no point.
        int right = left + state.cursor - 1;
        int bottom = top + state.step - 1;
        if (left <= cx && cx <= right && top <= cy && cy <= bottom) {
            return true;
        }
        return false;
    }

	public static void loadImage(byte[] header, byte[] state, CardGame value) {
        Image image;
        if (state != null) {
            // A payload's length minus 4 is written big-endian into bytes 35 and 36, a 4-byte tag
            // at 37, and the payload itself at 41; the header must be large enough to hold all of
            // it.
            int len = state.length - 4;
            header[33] = 0;
            header[34] = 0;
            header[35] = (byte)(len >>> 8);
            header[36] = (byte)(len & 255);
            ActionDispatcher.writeString((String)"\u504c\u5445", (byte[])header, (int)37);
            System.arraycopy(state, 0, header, 41, state.length);
        }
        // The image is always decoded from the whole header array, with or without a payload.
        image = Image.createImage((byte[])header, (int)0, (int)header.length);
        value.mode = (short)image.getWidth();
        value.phase = (short)image.getHeight();
        value.slots[1] = image;
    }

    public static void fillFrames(byte[] header, int state, CardGame value) {
        for (short i = 0; i < state; ++i) {
            byte b = header[i];
            byte idx = (byte)(b & 15);
            // Each byte is routed by its low nibble into queue nibble+1; nibble 12 also goes to
            // queue 0. There must be at least 17 queues for nibble 15.
            ActionDispatcher.writeByte(b, ((ByteQueue[])value.slots[5])[idx + 1]);
            if (idx != 12) continue;
            ActionDispatcher.writeByte(b, ((ByteQueue[])value.slots[5])[0]);
        }
        value.phase = 1;
    }

    public static void setLevel(short tag, CardGame render) {
        // The level is clamped to 0 to 255 before the cached value is refreshed.
        if (tag > 255) {
            tag = 255;
        }
        if (tag < 0) {
            tag = 0;
        }
        render.mode = tag;
        render.step = ActionRules.getCachedValue(render);
        for (int i = 0; i < 1; ++i) {
            ActionRules.applyVolume(((CardGame[])render.slots[1])[i]);
        }
    }

    public static CardGame getLayerBase() {
        return (CardGame)((CardGame)((CardGame)ComponentUtil.getActiveState().slots[12]).slots[6]).slots[2];
    }

    public static short computeOffset(CardGame state) {
        CardGame parent = (CardGame)state.slots[1];
        if (parent == null) {
            return state.index;
        }
        // Adds each ancestor's offset minus that parent's slot value 0, recursively up to the
        // root.
        return (short)(state.index + ComponentUtil.computeOffset(parent) - ComponentUtil.getSlotValue(0, parent));
    }

    public static boolean hasChild(CardGame state) {
        if (state.count == 181) {
            // For count 181, phases 0 and 6 mean no child, regardless of what slot 1 holds.
            if ((byte)state.phase == 6 || (byte)state.phase == 0) {
                return false;
            }
            return true;
        }
        return (CardGame)state.slots[1] != null;
    }

    public static void ensureChild(CardGame state) {
        if ((CardGame)state.slots[2] == null) {
            state.slots[2] = new CardGame((TextBuffer)state.slots[1], 43);
            ActionRules.initNode(state);
        }
    }

    public static void setEnabledState(boolean input, CardGame state) {
        // Only acts when slot value 2 is set and the requested flag differs from slot value 3.
        if (ComponentUtil.getSlotValue(2, state) != 0 && (input ? 1 : 0) != ComponentUtil.getSlotValue(3, state)) {
            boolean enabled = input;
            ActionRules.setFlagChannel(input, state);
            ActionRules.walkChain(state, -125, enabled ? 1 : 0, state);
        }
    }

    public static int computeIndex(CardGame state) {
        int level = Engine.getLevel((CardGame)state.slots[19]);
        // Steps down from the current level until counter 0 reaches that level's threshold,
        // stopping at 0.
        while (level > 0 && ActionRules.getCounter(0, (CardGame)state.slots[18]) < ActionDispatcher.lookupValue(level, 1)) {
            --level;
        }
        return level;
    }

    public static void applyMuted(boolean enabled) {
        ActionRules.setActiveFlag(enabled, Engine.getSlot());
    }

	public static void detachAndUpdate(CardGame value) {
        ActionRules.updatePlayback((CardGame)value.slots[1]);
        attachTo(null, (CardGame)value.slots[1]);
    }

    public static boolean isReady() {
        return Engine.checkReady(Engine.getSlot());
    }

    public static void setRootActive(boolean on, CardGame state) {
        if (state.count == 26) {
            // Count 26 nodes delegate to the node in slot 0.
            ComponentUtil.setRootActive((boolean)on, (CardGame)((CardGame)state.slots[0]));
            return;
        }
        CardGame header = ActionRules.getRoot();
        header.phase = (short)(on ? 1 : 0);
        if (on) {
            Engine.notifyRoot(ActionRules.getRoot());
        }
    }

    public static void appendByte(byte idx, CardGame state) {
        int count = ActionRules.getCounter(1, state);
        // The dirty phase is set only when the stored byte actually changes; the count always
        // advances.
        if (((byte[])state.slots[1])[count] != idx) {
            ((byte[])state.slots[1])[count] = idx;
            state.phase = 1;
        }
        Engine.setCounter(1, count + 1, state);
    }

    public static void refreshItem(byte min, CardGame state) {
        ActionDispatcher.setEnabled(false, (CardGame)((CardGame[])state.slots[4])[min].slots[8]);
    }

    public static int writeBytes(CardGame profile, int prev, byte[] slot, int part) {
        Engine.readBytes((byte[])slot, (int)part, (int)prev, (CardGame)profile.slots[2]);
        // Returns the position just after the written slice.
        return part + prev;
    }

    public static int computeStep(CardGame state) {
        int step = 500;
        // Steps scale with counter 6: 500 below 1000 and from 1000 up, 5000 from 10000, 50000 from
        // 100000, and 500000 from 1000000.
        if (ActionRules.getCounter(6, state) >= 1000000) {
            step = 500000;
        } else if (ActionRules.getCounter(6, state) >= 100000) {
            step = 50000;
        } else if (ActionRules.getCounter(6, state) >= 10000) {
            step = 5000;
        } else if (ActionRules.getCounter(6, state) >= 1000) {
            step = 500;
        }
        return step;
    }

}
