import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

// Helpers that refresh flags, manage slots and seats, read bytes, and build or release game state.
// Members used here and declared elsewhere in this class:
//   public static void applyPending(CardGame game)
//   public static void configureChannel(CardGame game, CardGame other, CardGame next, byte turn, boolean flag, int index, CardGame extra)
//   public static void runFrame(CardGame game)
//   public static void updateStats(CardGame game)
//   public static void markChannelUsed(byte kind, CardGame game)
//   public static CardGame[] createTemplates(CardGame[] games)
//   public static boolean matchesPattern(short[] values, int start, int length, CardGame game)
//   public static void storeEntry(CardGame game, CardGame other)
//   public static void selectMode(CardGame game, CardGame other)
//   public static boolean dispatchAction(int index, CardGame game)
//   public static CardGame findMatchingEntry(CardGame[] games, int count, TextBuffer text, CardGame game)
//   public static void release(CardGame game)
//   public static boolean handleKey(int code, CardGame game)
//   public static void applyNodeStep(byte kind, CardGame game)
//   public static void transformNode(CardGame game, CardGame other)
//   public static boolean isFlagSet(CardGame game)
//   public static void buildStatusText(CardGame game)
//   public static void linkAtChainEnd(CardGame game, CardGame other)
//   public static boolean canHandleAction(int code, CardGame game)
//   public static byte getKindByte(CardGame game)
//   public static void resetState(CardGame game)
//   public static void ensureChild(byte kind, CardGame game)
//   public static void updateRange(CardGame game)
//   public static byte indexOf2(CardGame game, CardGame other)
//   public static void rebuildSlots(CardGame game, CardGame other)
//   public static void arrangeItems(CardGame game)
//   public static boolean syncRecordStore(int code, CardGame game)
//   public static int getItemCount(CardGame game)
//   public static CardGame readPayload(CardGame game, CardGame other)
//   public static void setEnabled(boolean flag, CardGame game)
//   public static void commitChange(boolean flag, CardGame game)
//   public static void layoutChildren(CardGame game, int index)
//   public static void bindSlots(int index, int other, CardGame game)
//   public static boolean checkShorts(byte kind, short[] values, CardGame game)
//   public static short getX(CardGame game)
//   public static void refreshChild(byte kind, CardGame game)
//   public static int getIntAt(int index, CardGame game)
//   public static TextBuffer buildChipsLabel(int index, CardGame game)
//   public static int findIndexOf(int index, CardGame game)
//   public static int clampToValid(byte kind, CardGame game)
//   public static void advanceState(boolean flag, CardGame game)
//   public static void updateByType(byte kind, CardGame game)
public final class ActionDispatcher {

    public static void refreshFlags(CardGame game) {
        if ((CardGame) game.slots[7] != null) {
            boolean enabled = false;
            if (ActionRules.getCountAt(1, game) > 0) {
                short[] offset = new short[2];
                CardGame firstLayout = (CardGame) game.slots[9];
                ActionRules.computeOffset(offset, ActionRules.findFirstActiveSeat(game), false, firstLayout);
                boolean firstStart = offset[0] == 0;
                boolean firstEnd = offset[1] == 0;
                CardGame lastLayout = (CardGame) game.slots[9];
                ActionRules.computeOffset(offset, ActionRules.findLastActiveChild(game), true, lastLayout);
                boolean lastStart = offset[0] == 0;
                boolean lastEnd = offset[1] == 0;
                // The controls stay enabled unless both the first active seat and the last seat
                // have a zero offset at both ends. Any nonzero offset enables them, and with no
                // items they stay disabled.
                enabled = (firstStart && firstEnd && lastStart && lastEnd) ? false : true;
            }
            // Slots 7 and 8 are switched together. Only slot 7 is checked for null, so both are
            // assumed to be present or absent together.
            setEnabled(enabled, (CardGame) game.slots[7]);
            setEnabled(enabled, (CardGame) game.slots[8]);
        }
    }

    public static void applyMode(int mode) {
        // Skips the update when the count already equals the requested mode, so repeated calls do
        // not reset the limit.
        if (ActionRules.getCountAt(1, Engine.activeGame) != mode) {
            Engine.setLimit(mode, false, Engine.activeGame);
        }
    }

    public static void removeSlot(CardGame game, int index) {
        setEnabled(false, ((CardGame[]) game.slots[6])[index]);
        int count = ActionRules.getCountAt(1, game);
        short size = getX(((CardGame[]) game.slots[6])[index]);
        // Shifts every later slot down by one and places it at row i times the removed slot's
        // height. For example, removing slot 1 of 4 with height 20 moves slots 2 and 3 to y = 20
        // and y = 40.
        for (int i = index; i < count - 1; i++) {
            ((CardGame[]) game.slots[6])[i] = ((CardGame[]) game.slots[6])[i + 1];
            setPosition((short) 0, (short) (i * size), ((CardGame[]) game.slots[6])[i]);
        }
        // The last position is now a duplicate of the entry above it, so it is cleared. Flags and
        // range are refreshed only after the list has its final length.
        Engine.clearEntry(count - 1, game);
        refreshFlags(game);
        updateRange(game);
    }

    public static void releaseTree(CardGame game) {
        CardGame registry = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[7];
        // Decrements the reference count first. The subtree is only torn down when this brings it
        // to zero; otherwise the fields are left as they are.
        Engine.setCounter(1, ActionRules.getCounter(1, game) - 1, game);
        int refCount = ActionRules.getCounter(1, game);
        int itemCount = getItemCount(game);
        if (refCount == 0) {
            CardGame child = (CardGame) game.slots[1];
            if (child != null) {
                // The child is released only if it is enabled or has children of its own. Slot 1
                // is cleared in every case, so the node never keeps a pointer to a released child.
                if (ActionRules.isEnabled(child) || ComponentUtil.hasChild(child)) {
                    release(child);
                }
                game.slots[1] = null;
            }
            Engine.setCounter(1, 0, game);
            game.mode = 12;
            game.phase = 0;
        }
        // The table has room for at most 12 related entries. Each one is released recursively,
        // which decrements its own count, so shared entries survive until their last holder lets
        // go.
        int[] sequence = new int[12];
        int length = fillSequenceTable(itemCount, sequence, registry);
        for (int i = 0; i < length; i++) {
            releaseTree(Engine.findEntry(sequence[i], registry));
        }
    }

    public static CardGame getParent(CardGame game) {
        return (CardGame) game.slots[2];
    }

    public static void initialize(int firstValue, int secondValue, CardGame game) {
        Engine.setCounter(2, secondValue, game);
        Engine.setCounter(7, 0, game);
        game.index = -1;
        Engine.setCounter(5, 0, game);
        Engine.setCounter(0, 0, game);
        CardGame shared = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[14];
        game.slots[8] = shared;
        Engine.setCounter(1, firstValue, game);
        Engine.setCounter(6, 0, game);
        Engine.setCounter(4, 2, game);
        Engine.setCounter(3, 2, game);
        short[] pair = ActionRules.copyShorts(ComponentUtil.makePair((short) 0, (short) 0));
        game.slots[13] = pair;
        TextBuffer secondText = new TextBuffer();
        game.slots[4] = secondText;
        TextBuffer firstText = new TextBuffer();
        game.slots[3] = firstText;
        CardGame secondBox = new CardGame(160);
        game.slots[10] = secondBox;
        CardGame firstBox = new CardGame(160);
        game.slots[9] = firstBox;
    }

    public static boolean checkRange(short x, short y, CardGame game) {
        if (game.count != 67) {
            return ComponentUtil.containsPoint(x, y, game);
        }
        return ComponentUtil.containsPoint(x, y, game);
    }

    public static void flushOutput(CardGame game) {
        CardGame target = (CardGame) game.slots[1];
        ComponentUtil.applyLocale(new TextBuffer(ActionRules.getSeatIndex(game)), target);
    }

    public static void writeBlockByType(byte kind, CardGame game) {
        Engine.releaseNodes((CardGame[]) game.slots[18], ActionRules.getCounter(10, game));
        game.slots[18] = null;
        // Each kind sets counter 10 to the number of entries it sets up, and the range arguments
        // are passed alongside. Any other kind value only releases the old table and leaves slot
        // 18 null.
        if (kind == 0) {
            Engine.setCounter(10, 6, game);
            Engine.configureTable(6, 7, 0, (CardGame) game.slots[6], (CardGame) game.slots[17], true, game);
        } else if (kind == 1) {
            Engine.setCounter(10, 7, game);
            Engine.configureTable(7, 13, 6, (CardGame) game.slots[6], (CardGame) game.slots[17], true, game);
        } else if (kind == 2) {
            Engine.setCounter(10, 5, game);
            Engine.configureTable(5, 20, 13, (CardGame) game.slots[6], (CardGame) game.slots[17], true, game);
        } else if (kind == 3) {
            Engine.setCounter(10, 2, game);
            Engine.configureTable(2, 25, 18, (CardGame) game.slots[6], (CardGame) game.slots[17], true, game);
        }
        arrangeItems((CardGame) game.slots[17]);
    }

    public static void setEntryValue(byte index, byte value, CardGame game) {
        ComponentUtil.applyAttributes(value, ((CardGame[]) game.slots[0])[index]);
    }

    public static int readTableValue(int row, int column, int type, boolean useOverride) {
        CardGame table = ComponentUtil.findByIndex(917532);
        int result = 0;
        // The override column is ignored for type 2, which always reads from the 80-based columns.
        if (useOverride && type != 2) {
            result = (Integer) Engine.getEntry(92 + column, (CardGame) table.slots[1]);
        } else {
            switch (type) {
                case 0:
                case 1:
                    // Types 0 and 1 read a row-major table with 4 columns starting at field 5. For
                    // example, row 2, column 3 reads field 5 + 8 + 3 = 16, and type 0 then scales
                    // that value by 5.
                    result = (Integer) Engine.getEntry(5 + row * 4 + column, (CardGame) table.slots[1]);
                    if (type == 0) {
                        result *= 5;
                    }
                    break;
                case 2:
                case 3:
                    result = (Integer) Engine.getEntry(80 + column, (CardGame) table.slots[1]);
                    break;
            }
        }
        // Releases the looked-up table before returning, to balance the reference taken by the
        // lookup.
        releaseTree(table);
        return result;
    }

    public static byte readByte(CardGame game) {
        switch (game.count) {
            case 181:
                // Case 181 forwards the read to the object in slot 2, so such wrappers can chain
                // to a real source.
                return readByte((CardGame) game.slots[2]);
            case 194: {
                byte[] data = (byte[]) game.slots[1];
                int position = ActionRules.getCounter(1, game);
                Engine.setCounter(1, position + 1, game);
                // Advances the read position only after the byte is fetched, so the returned byte
                // is the one at the old position and the next call reads the one after it.
                return data[position];
            }
            default:
                // Once the bytes read from the current stream reach the limit in counter 4, the
                // stream is closed and the next resource, numbered by counter 0 plus one, is
                // opened before reading.
                if (ActionRules.getCounter(2, game) >= ActionRules.getCounter(4, game)) {
                    ActionRules.closeStream(game);
                    Engine.setCounter(0, ActionRules.getCounter(0, game) + 1, game);
                    ActionRules.loadResource(ActionRules.getCounter(0, game), game);
                }
                byte[] buffer = (byte[]) game.slots[1];
                try {
                    // Loops until one byte arrives, so a read that returns zero bytes is retried.
                    // End of stream is raised as an exception and swallowed below, so the caller
                    // still gets whatever is left in buffer[0].
                    while (true) {
                        int read = ((InputStream) game.slots[3]).read(buffer, 0, 1);
                        if (read >= 1) {
                            break;
                        }
                        if (read < 0) {
                            throw new IOException();
                        }
                    }
                } catch (Exception e) {
                }
                // Counter 2 counts every byte taken from the stream, including one taken after a
                // failed read, and is compared with counter 4 on the next call.
                Engine.setCounter(2, ActionRules.getCounter(2, game) + 1, game);
                return buffer[0];
        }
    }

    public static boolean checkCode(byte kind, CardGame game) {
        return ActionRules.hasPositiveCount(ActionRules.getCounter(3, game) - 1, kind, game);
    }

    private static void copyList(CardGame source, CardGame target) {
        Engine.setCounter(2, Engine.getSize(source), target);
        target.mode = (short) (ActionRules.isNonZeroMode(source) ? 1 : 0);
        // Fields 2 and 1 both receive the source size. The vector is then refilled with exactly
        // that many decoded values, so the size and the contents stay in step.
        Engine.setCounter(1, Engine.getSize(source), target);
        Vector vector = (Vector) target.slots[1];
        int count = Engine.getSize(source);
        vector.removeAllElements();
        vector.ensureCapacity(count);
        for (int i = 0; i < count; i++) {
            vector.addElement((CardGame) ActionRules.decodeValue((byte) 0, true, false, source));
        }
        target.phase = 0;
    }

    public static void setFlags(boolean primary, boolean secondary, CardGame game) {
        updateFlags(primary, secondary, true, game);
    }

    public static TextBuffer[] splitSegments(CardGame game, int count, CardGame other) {
        TextBuffer[] segments = null;
        // Returns null, not an empty array, when count is zero or negative.
        if (count > 0) {
            segments = new TextBuffer[count];
            int filled = 0;
            while (true) {
                boolean mismatch = false;
                TextBuffer text = (TextBuffer) game.slots[2];
                int position = ActionRules.getCounter(0, game);
                int textLength = countChars(text.chars);
                int patternLength = countChars(((TextBuffer) game.slots[1]).chars);
                int firstPass = 1;
                // Scans forward in steps of the pattern length for as long as the pattern keeps
                // matching. A second consecutive match stops the scan unless phase is zero, which
                // allows repeated matches.
                for (; position < textLength && !mismatch; position += patternLength) {
                    if (matchesPattern(text.chars, position, patternLength, game)) {
                        if (firstPass != 0) {
                            firstPass = game.phase == 0 ? 1 : 0;
                        } else {
                            mismatch = true;
                        }
                    } else {
                        mismatch = true;
                    }
                }
                // Leaves the loop when the scan ends without a mismatch. Every segment stored
                // before that point fills the array in order, and a mismatch on every pass would
                // run past count.
                if (!mismatch) {
                    break;
                }
                TextBuffer match = new TextBuffer(newPair(ComponentUtil.findMatch(game)));
                TextBuffer copy = new TextBuffer(match);
                int slot = filled;
                filled++;
                segments[slot] = copy;
            }
        }
        return segments;
    }

    private static void applyEntry(byte kind, CardGame game, CardGame other) {
        insertAt(kind, game, -1, other);
    }

    public static void replaceSlot(byte kind, int index, CardGame source, boolean flag, CardGame other) {
        // The slot index is clamped first, and any existing occupant has its lock released before
        // being replaced, so no two entries ever hold the same slot.
        int slot = clampToValid(kind, other);
        if (((CardGame[]) other.slots[1])[slot] != null) {
            ActionRules.releaseLock(((CardGame[]) other.slots[1])[slot]);
            ((CardGame[]) other.slots[1])[slot] = null;
        }
        ((CardGame[]) other.slots[1])[slot] = new CardGame(source, flag);
        ComponentUtil.setMode(index, ((CardGame[]) other.slots[1])[slot]);
        if (Engine.isReady(((CardGame[]) other.slots[1])[slot])) {
            CardGame entry = ((CardGame[]) other.slots[1])[slot];
            int stage = ActionRules.findStageIndex(entry);
            boolean pick = true;
            // When counter 1 is still -1 the new stage is always taken. Otherwise it replaces the
            // current stage on a 50% coin flip.
            if (ActionRules.getCounter(1, other) != -1) {
                pick = randomBetween((short) 0, (short) 1) == 1;
            }
            if (pick) {
                Engine.setCounter(1, stage, other);
            }
        }
    }

    public static int decodeHeader(byte[] symbols, CardGame game) {
        ActionRules.emitSymbols(symbols, 2, game);
        int rank = ActionRules.rankHand(game);
        Engine.setCounter(0, 0, game);
        Engine.setCounter(1, 0, game);
        // Clears the per-table counts in slots 6 and 7 after ranking, so the rank is computed from
        // the previous contents.
        for (int i = 0; i < 4; i++) {
            ((ByteQueue[]) game.slots[6])[i].size = 0;
            ((ByteQueue[]) game.slots[7])[i].size = 0;
        }
        for (int i = 0; i < 2; i++) {
            byte symbol = symbols[i];
            // The low 4 bits select the queue. Queue 0 is skipped by this offset, so low value 12
            // also removes the symbol from queue 0 as an extra pool.
            int low = symbol & 0xf;
            ByteQueue queue = ((ByteQueue[]) game.slots[5])[low + 1];
            int found = Engine.findInQueue(symbol, queue);
            if (found >= 0) {
                ComponentUtil.removeAt(found, queue);
            }
            if (low == 12) {
                ByteQueue firstQueue = ((ByteQueue[]) game.slots[5])[0];
                int firstFound = Engine.findInQueue(symbol, firstQueue);
                if (firstFound >= 0) {
                    ComponentUtil.removeAt(firstFound, firstQueue);
                }
            }
        }
        return rank;
    }

    public static void releaseAll(CardGame[] games, int count, CardGame game) {
        for (int i = 0; i < count; i++) {
            if (games[i] != null) {
                releaseTree(games[i]);
                games[i] = null;
            }
        }
    }

    public static void insertAt(byte kind, CardGame game, int index, CardGame other) {
        CardGame list = (CardGame) ((CardGame[]) other.slots[0])[kind].slots[3];
        if (index == -1) {
            // first entry without an occupant, or 0 if all are taken
            int slot = 0;
            // Stops at the first entry whose slot 1 is empty. If every entry is occupied, or the
            // list is empty, it falls back to index 0 and overwrites that entry.
            while (true) {
                if (slot < ((Vector) list.slots[1]).size()) {
                    if ((CardGame) Engine.getSlot(slot, list).slots[1] != null) {
                        slot++;
                        continue;
                    }
                } else {
                    slot = 0;
                }
                index = slot;
                break;
            }
        }
        CardGame entry = Engine.getSlot(index, list);
        setSource(game, ActionRules.getCounter(0, entry), entry);
    }

    public static void setState(byte phase, CardGame game) {
        // Phase 10 is sticky: once it is set, later calls cannot change the phase.
        if ((byte) game.phase != 10) {
            game.phase = phase;
        }
    }

    public static void resetBuffers(CardGame game) {
        int count = ActionRules.getLastIndex((CardGame) ComponentUtil.getLayerBase().slots[8]);
        for (int i = 0; i < count; i++) {
            CardGame[] seats = (CardGame[]) game.slots[4];
            byte seat = (byte) i;
            CardGame first = seats[seat];
            ComponentUtil.applyLocale(new TextBuffer(), (CardGame) first.slots[13]);
            CardGame second = ((CardGame[]) game.slots[4])[seat];
            ComponentUtil.applyLocale(new TextBuffer(), (CardGame) second.slots[9]);
        }
    }

    public static void broadcastEntry(CardGame entry, byte kind, int index, byte target, CardGame other) {
        if ((target == 0 || target == 2) && entry != null && other.mode != 0) {
            ActionRules.propagateEntry(entry, kind, index, entry);
        }
        if (target == 0 || target == 1) {
            Object o = null;
            for (int i = 0; i < ((Vector) ((CardGame) other.slots[1]).slots[0]).size(); i++) {
                ActionRules.propagateEntry(entry, kind, index, (CardGame) ((Vector) ((CardGame) other.slots[1]).slots[0]).elementAt(i));
            }
        }
    }

    public static void markDirty(CardGame game) {
        game.mode = 1;
        game.phase = 1;
    }

    public static TextBuffer newPair(short value) {
        short[] pair = new short[2];
        pair[0] = value;
        pair[1] = 0;
        return new TextBuffer(pair);
    }

    public static int[] newZeroedArray(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = 0;
        }
        return values;
    }

    public static void createRange(CardGame source, byte start, int index, int count, CardGame other) {
        Engine.setCounter(1, index, source);
        for (int i = start; i < start + count; i++) {
            CardGame[] entries = (CardGame[]) other.slots[0];
            // Parent and value are read again from source on every pass, after field 1 has been
            // set to index.
            CardGame parent = (CardGame) Engine.getEntry(-1, source);
            int value = (Integer) Engine.getEntry(-1, source);
            CardGame entry = new CardGame((byte) i, 33);
            Engine.linkNode(parent, entry);
            Engine.setCounter(1, value, entry);
            entries[i] = entry;
        }
    }

    public static void readHeader(CardGame source, CardGame target) {
        target.index = ComponentUtil.readShort(source);
        target.turn = ComponentUtil.readShort(source);
        target.cursor = ComponentUtil.readShort(source);
        target.step = ComponentUtil.readShort(source);
        byte flags = readByte(source);
        int modeBit;
        if ((flags & 1) != 0) {
            modeBit = 1;
        } else {
            modeBit = 0;
        }
        target.mode = (short) modeBit;
        int phaseBit;
        if ((flags & 2) != 0) {
            phaseBit = 1;
        } else {
            phaseBit = 0;
        }
        target.phase = (short) phaseBit;
    }

    public static void pushEntry(CardGame entry, boolean atFront, CardGame list) {
        switch (list.count) {
            case 9:
                Engine.setPhaseValue((byte) 2, list);
                ComponentUtil.refreshSeat(entry, atFront, list);
                return;
            case 89:
                // The array holds at most 7 entries. A push onto a full list is silently dropped,
                // and pushing to the front shifts the existing entries up by one first.
                if (ActionRules.getCounter(0, list) + 1 <= 7) {
                    if (atFront) {
                        for (int k = ActionRules.getCounter(0, list); k > 0; k--) {
                            ((CardGame[]) list.slots[1])[k] = ((CardGame[]) list.slots[1])[k - 1];
                        }
                        ((CardGame[]) list.slots[1])[0] = entry;
                    } else {
                        ((CardGame[]) list.slots[1])[ActionRules.getCounter(0, list)] = entry;
                    }
                    Engine.setCounter(0, ActionRules.getCounter(0, list) + 1, list);
                    return;
                }
                return;
            default:
                ComponentUtil.refreshSeat(entry, atFront, list);
                return;
        }
    }

    public static short randomBetween(short min, short max) {
        if (max == min) {
            return min;
        }
        // The result lies in the inclusive range min to max. For example, min 0 and max 3 gives a
        // value modulo 4. This assumes nextRandom(true) is never negative.
        return (short) (min + ActionRules.nextRandom(true) % (max - min + 1));
    }

    public static CardGame resolveTarget(CardGame game) {
        switch (game.count) {
            case 3:
                if (ActionRules.getCountAt(2, game) != -1) {
                    int selected = ActionRules.getCountAt(2, game);
                    // Follows the selected child recursively until it reaches a node that is not
                    // type 3 or has no selection (-1).
                    game = resolveTarget(((CardGame[]) game.slots[6])[selected]);
                }
                break;
            case 16:
                if (ComponentUtil.getSlotValue(2, game) != 0 && (CardGame) game.slots[6] != null) {
                    game = (CardGame) game.slots[6];
                    break;
                }
                break;
        }
        return game;
    }

    private static int pickIndex(int index, int mode) {
        // Indices 0 to 3 map directly to 18 to 21. Larger indices pick one of those four at random
        // in mode 1, and otherwise use 21.
        if (index < 4) {
            return 18 + index;
        }
        if (1 == mode) {
            return 18 + randomBetween((short) 0, (short) 3);
        }
        return 21;
    }

    public static void updateLinks(CardGame game) {
        if ((CardGame) game.slots[10] != null) {
            CardGame box = (CardGame) game.slots[10];
            ActionRules.setFlagAndApply(ActionRules.getCounter(5, game), box);
            CardGame target = (CardGame) game.slots[10];
            ComponentUtil.applyLocale(new TextBuffer((TextBuffer) game.slots[4]), target);
        }
        if ((CardGame) game.slots[9] != null) {
            CardGame box = (CardGame) game.slots[9];
            ActionRules.setFlagAndApply(ActionRules.getCounter(0, game), box);
            CardGame target = (CardGame) game.slots[9];
            ComponentUtil.applyLocale(new TextBuffer((TextBuffer) game.slots[3]), target);
        }
    }

    public static void readRecord(CardGame source, CardGame target) {
        readHeader(source, target);
        setShortAt(0, ComponentUtil.readShort(source), target);
        setShortAt(1, ComponentUtil.readShort(source), target);
        target.selected = (short) (ActionRules.isNonZeroMode(source) ? 1 : 0);
        target.pending = readByte(source);
        short childCount = ComponentUtil.readShort(source);
        for (int i = 0; i < childCount; i++) {
            // The child count is a signed short, so a negative count links no children.
            ComponentUtil.linkChild(target, (CardGame) ActionRules.decodeValue((byte) 67, true, false, source));
        }
    }

    public static void setHighFlag(boolean value, CardGame game) {
        setShortAt(4, (short) (value ? 1 : 0), game);
    }

    public static void setLowFlag(boolean value, CardGame game) {
        setShortAt(2, (short) (value ? 1 : 0), game);
    }

    public static void removeFromList(CardGame entry, CardGame list) {
        if (list.count != 53) {
            // Vacated positions are set to null rather than removed, so the indices of other
            // entries do not change. Type 53 nulls every occurrence and does not set phase; other
            // types null only the first occurrence.
            int position = ((Vector) list.slots[1]).indexOf(entry);
            if (position >= 0) {
                ((Vector) list.slots[1]).setElementAt(null, position);
                list.phase = 1;
                return;
            }
            return;
        }
        Vector vector = (Vector) list.slots[1];
        for (int i = 0; i < vector.size(); i++) {
            if ((CardGame) vector.elementAt(i) == entry) {
                vector.setElementAt(null, i);
            }
        }
    }

    public static void setBuffer(short[] values, CardGame game) {
        game.slots[3] = values;
    }

    public static void setPosition(short index, short turn, CardGame game) {
        if (game.count != 144) {
            // The active state's low flag is set both before and after the move, so a redraw
            // covers both the old and the new position.
            if (ComponentUtil.hasMode(game)) {
                setLowFlag(true, ComponentUtil.getActiveState());
            }
            game.index = index;
            game.turn = turn;
            ActionRules.refreshOnTick(game);
            if (ComponentUtil.hasMode(game)) {
                setLowFlag(true, ComponentUtil.getActiveState());
                return;
            }
            return;
        }
        // Type 144 is only a proxy and forwards the move to its first contained element.
        setPosition(index, turn, (CardGame) Engine.getEntry(0, (CardGame) ((CardGame) game.slots[0]).slots[1]));
    }

    private static void flushPending2(CardGame game) {
        ActionRules.clearArrays((CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[17]);
        if ((CardGame) game.slots[16] != null) {
            Engine.setCounter(8, ActionRules.getCountAt(2, (CardGame) game.slots[16]), game);
            // A missing selection (-1) is stored as 0, so counter 8 is always a valid index.
            if (ActionRules.getCounter(8, game) == -1) {
                Engine.setCounter(8, 0, game);
            }
            game.slots[16] = null;
        }
        refreshLayout(game);
    }

    public static int extractBits(int value, int mask, int shift) {
        return (value & mask) >>> shift;
    }

    public static void writeOffset(CardGame game) {
        CardGame source = Engine.getHolder((CardGame) game.slots[1]);
        CardGame status = (CardGame) ((CardGame) game.slots[2]).slots[19];
        CardGame seat = ((CardGame[]) source.slots[4])[Engine.currentSeat()];
        int amount = ActionRules.getCounter(2, ActionRules.resolveRoot(status));
        CardGame label = (CardGame) seat.slots[9];
        ComponentUtil.applyLocale(new TextBuffer(amount), label);
    }

    public static void centerBetween(CardGame item, CardGame container) {
        // Half of the width difference between the container and the item. For example, 100 and 40
        // give 30. The result is passed as the second coordinate while the item's current X offset
        // is kept.
        short offset = (short) ((getX(container) - getX(item)) / 2);
        setPosition(ComponentUtil.getOffsetX(item), offset, item);
    }

    public static void checkLimits(Pair pair, CardGame game) {
        // Adds the delta in counter 4 to counter 0 and clamps the result at zero.
        Engine.setCounter(0, ActionRules.getCounter(0, game) + ActionRules.getCounter(4, game), game);
        if (ActionRules.getCounter(0, game) < 0) {
            Engine.setCounter(0, 0, game);
        }
        if (pair.first == 3 || pair.first == 4) {
            if (pair.second == ActionRules.getCounter(2, game)) {
                Engine.setCounter(4, 6, game);
                return;
            } else if (pair.second > 30 * Engine.getLimit(ComponentUtil.getLayerBase())) {
                Engine.setCounter(4, 4, game);
                return;
            }
        } else {
            Engine.setCounter(4, -2, game);
        }
    }

    private static CardGame createByCode(int code, CardGame game) {
        CardGame node = null;
        switch (code) {
            case -28:
                node = new CardGame(13, 1572912, 0);
                break;
            case -27:
                node = new CardGame(10, 1507374, 168);
                break;
            case -26:
                node = new CardGame(17, 1409067, 122);
                break;
            case -22:
                node = new CardGame(12, 1212453, 186);
                break;
            case -21:
                node = new CardGame(14, 1245222, 58);
                break;
            case -20:
                node = new CardGame(16, 1277991, 86);
                break;
            case -18:
                node = new CardGame(29, 1474605, 9);
                break;
            case -17:
                node = new CardGame(11, 1179684, 25);
                break;
            case -16:
                node = new CardGame(9, 1146915, 158);
                break;
            case -15:
                node = new CardGame(4, 1015839, 4200, 14);
                break;
            case -14:
                node = new CardGame(6, 1310760, 107);
                break;
            case -7:
                node = new CardGame(15, 1081377, 13);
                break;
            case -6:
                node = new CardGame(7, 1081377, 13);
                break;
            case -3:
                node = new CardGame(2, 1048608, 3000, 151);
                break;
        }
        // Codes without a case here fall back to the engine's generic factory.
        if (node == null) {
            node = Engine.createNode(code, game);
        }
        return node;
    }

    public static boolean isActive(CardGame game) {
        return ComponentUtil.getSlotValue(6, game) != 0;
    }

    public static int mapCode(int code) {
        switch (code) {
            case -145:
                return 13;
            case -140:
                return 4126;
            case -130:
                return 20;
            case -124:
                return 10;
            case -123:
                return 15;
            case -121:
                return 12;
            // Any unlisted code maps to 1.
            default:
                return 1;
        }
    }

    public static void readTriple(CardGame game, short[] values) {
        // Masks each byte so values come out as 0 to 255 instead of negative.
        values[0] = (short)(readByte(game) & 0xFF);
        values[1] = (short)(readByte(game) & 0xFF);
        values[2] = (short)(readByte(game) & 0xFF);
    }

    public static int findReadyTable(CardGame game) {
        for (short s = 0; s < 4; s++) {
            // Takes the first of the 4 tables holding at least 5 entries, records its index in
            // mode, and copies its first 5 values into slot 1. Returns 0 when no table qualifies,
            // and a checksum seeded with 5 otherwise.
            if (((ByteQueue[]) game.slots[7])[s].size >= 5) {
                game.mode = (byte) s;
                int checksum = 5;
                for (int i = 0; i < 5; i++) {
                    checksum = Engine.encodeCard(((ByteQueue[]) game.slots[7])[s].data[i], i, checksum);
                    ((byte[]) game.slots[1])[i] = ((ByteQueue[]) game.slots[7])[s].data[i];
                }
                return checksum;
            }
        }
        return 0;
    }

    private static void setMode(byte mode, CardGame game) {
        game.mode = mode;
    }

    public static void resetNext(CardGame game) {
        CardGame source = Engine.getHolder((CardGame) game.slots[1]);
        byte seat = (byte) ((CardGame) ((CardGame) game.slots[2]).slots[19]).phase;
        // Seat -1 means there is no current seat. Phase is set to 1 whether or not anything was
        // reset.
        if (seat != -1 && isActive(((CardGame[]) source.slots[4])[seat])) {
            ComponentUtil.setWithDefault(seat, false, source);
        }
        game.phase = 1;
    }

    public static boolean isSet(CardGame game) {
        return ComponentUtil.getSlotValue(6, game) != 0;
    }

}
