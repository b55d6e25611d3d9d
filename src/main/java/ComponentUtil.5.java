import java.io.InputStream;
import java.util.Vector;
import javax.microedition.media.Player;

public final class ComponentUtil {

    public static void closeRound(int i, CardGame c) {
        if (ActionRules.getCountAt(3, (CardGame) c.slots[16]) != 0) {
            CardGame c2 = (CardGame) getActiveState().slots[12];
            CardGame c3 = (CardGame) c2.slots[17];
            // The counts are cleared and the segments rebuilt only when the bet position differs
            // from the stored counter.
            if (ActionRules.getBetPosition((CardGame) c.slots[16]) != ActionRules.getCounter(0, c3)) {
                ActionRules.clearArrays(c3);
                ActionDispatcher.initSegments((CardGame) c.slots[16], ActionRules.getCounter(9, c), (byte) -1, c3);
            }
            if ((CardGame) c.slots[2] != null) {
                ActionDispatcher.setEnabled(false, (CardGame) c.slots[2]);
            }
            CardGame c4 = (CardGame) getActiveState().slots[12];
            CardGame c5 = (CardGame) c4.slots[0];
            dispatchEvent((byte) 12, (byte) -1, c5);
        }
    }

    public static void stopMedia(CardGame c) {
        // Other types flush any buffered record only once, since phase moves from 0 to 1. When
        // step is nonzero, a CRC over the bytes after the seat header is stored as the count
        // before the data is written.
        if (c.count != 154) {
            if (c.phase != 0) {
                return;
            }
            c.phase = 1;
            if ((byte[]) c.slots[1] == null) {
                return;
            }
            if ((byte) c.step != 0) {
                int c2 = (int) ActionDispatcher.crc32((byte[]) c.slots[1], ActionRules.getSeatCount(), ActionRules.getCounter(2, (CardGame) c) - ActionRules.getSeatCount());
                Engine.setCounter(1, 0, c);
                Engine.setCount(c2, c);
                ActionRules.storeRecordData((TextBuffer) c.slots[3], (byte[]) c.slots[1], ActionRules.getCounter(2, (CardGame) c), true);
            }
            c.slots[1] = null;
            c.slots[3] = null;
            return;
        }
        if ((Player) c.slots[2] == null) {
            return;
        }
        // Type 154 takes the lock before closing the Player, and close errors are ignored, so the
        // lock is always released and the slot is cleared.
        acquireLock();
        CardGame c3 = (CardGame) ActionRules.getRoot().slots[0];
        ActionRules.removeSprite(c, (CardGame) c3);
        try {
            ((Player) c.slots[2]).close();
        } catch (Exception e) {
        }
        c.slots[2] = null;
        ActionRules.releaseLock();
    }

    public static CardGame findSlot(byte b, CardGame c) {
        int i = ActionDispatcher.setSlotPhase(b, c);
        if (i == -1) {
            return null;
        }
        return ((CardGame[]) c.slots[1])[i];
    }

    public static void applyLocale(TextBuffer t, CardGame c) {
        // Types 160 and 184 forward the text to a child. Every other type stores it, records its
        // length, lays out lines and resets the short at index 1.
        switch (c.count) {
            case 160:
                CardGame c2 = Engine.getChild(0, (CardGame) c.slots[0]);
                applyLocale(t, c2);
                return;
            case 184:
                applyLocale(t, (CardGame) c.slots[1]);
                return;
            default:
                c.slots[5] = t;
                int i = ActionDispatcher.countChars(((TextBuffer) c.slots[5]).chars);
                ((int[]) c.slots[3])[0] = i;
                layoutLines(c);
                short s = 0;
                // This holds only when the count is exactly 0, so the body never runs and s always
                // stays 0.
                if (0 >= ActionRules.getCountAt(2, c) && ActionRules.getCountAt(2, c) > 0) {
                    s = (short) (ActionRules.getCountAt(2, c) - 1);
                }
                ActionDispatcher.setShortAt(1, s, c);
                if (hasMode(c)) {
                    ActionDispatcher.setLowFlag(true, getActiveState());
                    return;
                }
                return;
        }
    }

    public static byte toPhaseCode(byte b) {
        // Only 5, 7 and 9 map to codes 0, 1 and 2. Every other input, including out-of-range ones,
        // gives -1.
        byte b2;
        switch (b) {
            case 0:
                b2 = -1;
                break;
            case 1:
                b2 = -1;
                break;
            case 2:
                b2 = -1;
                break;
            case 3:
                b2 = -1;
                break;
            case 4:
                b2 = -1;
                break;
            case 5:
                b2 = 0;
                break;
            case 6:
                b2 = -1;
                break;
            case 7:
                b2 = 1;
                break;
            case 8:
                b2 = -1;
                break;
            case 9:
                b2 = 2;
                break;
            case 10:
                b2 = -1;
                break;
            case 11:
                b2 = -1;
                break;
            case 12:
                b2 = -1;
                break;
            default:
                b2 = -1;
                break;
        }
        return b2;
    }

    public static void shuffleDeck(CardGame c) {
        CardGame c2 = new CardGame(51);
        // Each position k is swapped with a random position from k to 51, so no position is picked
        // twice. This relies on randomBetween including both ends of its range.
        for (int k = 0; k < 52; k++) {
            // With k = 50 the range is 0..1, so i is 50 or 51. With k = 51 the range is 0..0, so
            // the last card stays where it is.
            int i = k + ActionDispatcher.randomBetween((short) 0, (short) ((52 - k) - 1));
            byte b2 = ((ByteQueue) c2.slots[1]).data[k];
            ((ByteQueue) c2.slots[1]).data[k] = ((ByteQueue) c2.slots[1]).data[i];
            ((ByteQueue) c2.slots[1]).data[i] = b2;
        }
        int i2 = ActionDispatcher.getDepth(c);
        // Cards are dealt round by round: every seat gets its first card before any seat gets its
        // second, and all of them come from the shuffled queue c2.
        for (int m = 0; m < 2; m++) {
            for (int j = 0; j < i2; j++) {
                CardGame c3 = ((CardGame[]) c.slots[1])[j];
                CardGame c4 = c2;
                byte nb = nextByte(c4);
                ((byte[]) c3.slots[2])[m] = nb;
            }
        }
        // The five cards drawn after the seat cards fill slots[5] of c, in order 0 to 4.
        for (int n = 0; n < 5; n++) {
            CardGame c5 = c2;
            byte nb2 = nextByte(c5);
            ((byte[]) c.slots[5])[n] = nb2;
        }
    }

    public static short detectLocale(TextBuffer t) {
        int i;
        // Tags shorter than two chars get code 1 and are neither lowercased nor changed.
        if (ActionDispatcher.countChars(t.chars) < 2) {
            return (short) 1;
        }
        lowerCaseChars(t);
        // strip the first space, underscore and dash separators
        byte[] ac = {32, 95, 45};
        // Only the first space, underscore and dash are removed, once for each kind. A tag like
        // "en_US" becomes "enus"; a second separator of the same kind stays.
        for (short s : ac) {
            short s2 = (short) s;
            int i3 = ActionDispatcher.countChars(t.chars);
            int i4 = 0;
            i = -1;
            while (true) {
                if (i4 >= i3) {
                    break;
                } else if (t.chars[i4] == s2) {
                    i = i4;
                    break;
                } else {
                    i4++;
                }
            }
            int i2 = i;
            if (i2 != -1) {
                shiftChars(i2, 1, t);
            }
        }
        // The checks compare the whole buffer after lowercasing and stripping, so the keys must be
        // lowercase with no separators.
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("menu"), t)) {
            return (short) 2;
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("deat"), t)) {
            return (short) 4106;
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("dede"), t)) {
            return (short) 8202;
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("enau"), t)) {
            return (short) 4108;
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("enca"), t)) {
            return (short) 8204;
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("engb"), t)) {
            return (short) 12300;
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("enus"), t)) {
            return (short) 16396;
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("esco"), t)) {
            return (short) 4109;
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("eses"), t)) {
            return (short) 8205;
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("ptbr"), t)) {
            return (short) 4126;
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("ptpt"), t)) {
            return (short) 8222;
        }
        // fall back to the two-letter language code
        Engine.copyText(Engine.slice(0, 2, t), t);
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("de"), t)) {
            return (short) 10;
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("en"), t)) {
            return (short) 12;
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("es"), t)) {
            return (short) 13;
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("fr"), t)) {
            return (short) 15;
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("it"), t)) {
            return (short) 20;
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("pt"), t)) {
            return (short) 30;
        }
        return (short) 1;
    }

    public static boolean isActive(CardGame c) {
        return Engine.containsChild(c, (CardGame) getActiveState().slots[8]);
    }

    public static void clearPending(CardGame c) {
        if ((CardGame) c.slots[14] != null) {
            CardGame c2 = (CardGame) c.slots[14];
            if ((CardGame) c2.slots[2] != null) {
                ActionDispatcher.setEnabled(true, (CardGame) c2.slots[2]);
            }
        }
        CardGame c3 = (CardGame) getActiveState().slots[12];
        CardGame c4 = (CardGame) c3.slots[0];
        if (((CardGame[]) c4.slots[0])[4] != null) {
            byte activityByte = (byte) 4;
            dispatchEvent(activityByte, (byte) 3, c4);
            if ((CardGame) c.slots[11] != null && !Engine.isLocked(c)) {
                ActionDispatcher.removeFromList((CardGame) c.slots[11], (CardGame) getActiveState().slots[8]);
            }
        }
    }

    public static boolean hasBetterSlot(CardGame c) {
        boolean c2 = false;
        // With more than one seat of kind 1 this returns true right away. Otherwise only the first
        // seat of kind 1 is checked against the highest value in slots[2]; it counts as better
        // when its value is lower.
        if (Engine.countByType((byte) 1, (CardGame) c.slots[8]) <= 1) {
            int depth = ActionDispatcher.getDepth((CardGame) c.slots[8]);
            for (short s = 0; s < depth; s++) {
                byte b = (byte) s;
                if (ActionDispatcher.getKindByte(findSlot(b, (CardGame) c.slots[8])) == 1) {
                    int own = ((int[]) ((CardGame) c.slots[8]).slots[2])[b];
                    CardGame c3 = (CardGame) c.slots[8];
                    int max = ((int[]) c3.slots[2])[0];
                    for (byte b2 = 0; b2 < ActionRules.getCounter(2, c3); b2++) {
                        if (((int[]) c3.slots[2])[b2] > max) {
                            max = ((int[]) c3.slots[2])[b2];
                        }
                    }
                    if (own < max) {
                        c2 = true;
                    }
                    return c2;
                }
            }
            return c2;
        }
        return true;
    }

    public static void resetState(CardGame c) {
        switch (c.count) {
            case 72:
                Engine.setCounter(1, 0, (CardGame) c);
                Pair pair = (Pair) c.slots[5];
                pair.first = -1;
                pair.second = 0;
                c.selected = 0;
                c.cursor = 0;
                return;
            case 103:
                Engine.setCounter(1, 0, (CardGame) c);
                Pair pair2 = (Pair) c.slots[5];
                pair2.first = -1;
                pair2.second = 0;
                c.selected = 0;
                c.cursor = 0;
                ((Pair) c.slots[14]).first = -1;
                return;
            case 132:
                Engine.setCounter(1, 0, (CardGame) c);
                Pair pair3 = (Pair) c.slots[5];
                pair3.first = -1;
                pair3.second = 0;
                return;
            default:
                // Types without their own reset pass the reset on to each of their first counter-2
                // children, recursively.
                for (int j = 0; j < ActionRules.getCounter(2, (CardGame) c); j++) {
                    resetState(((CardGame[]) c.slots[1])[j]);
                }
                return;
        }
    }

    public static void refreshSeat(CardGame c, boolean z, CardGame c2) {
        if ((CardGame) c2.slots[7] != null && z) {
            ActionDispatcher.pushEntry((CardGame) c2.slots[7], z, (CardGame) c2.slots[8]);
            Engine.setCounter(0, 0, (CardGame) c2.slots[7]);
            handleOpcode((CardGame) c2.slots[7]);
        }
        ActionDispatcher.pushEntry(c, z, (CardGame) c2.slots[8]);
        CardGame c3 = (CardGame) c2.slots[11];
        if (containsNode((CardGame) getActiveState().slots[6], c3)) {
            Engine.addChild((CardGame) c2.slots[11], (CardGame) getActiveState().slots[8]);
        }
    }

    public static CardGame getSlotAt(int i, CardGame c) {
        return ((CardGame[]) c.slots[6])[i];
    }

    public static TextBuffer findMatch(CardGame c) {
        short[] sArr = ((TextBuffer) c.slots[2]).chars;
        int i = ActionDispatcher.countChars(((TextBuffer) c.slots[1]).chars);
        int i2 = ActionDispatcher.countChars(((TextBuffer) c.slots[2]).chars);
        boolean z = true;
        int i3 = ActionRules.getCounter(0, (CardGame) c) - 1;
        // i3 starts one before the counter 0 position and is moved up before each test. Only a
        // match exactly at the current position is consumed, and at most one such match is
        // consumed when phase is not 0. Any other match ends the scan.
        while (i3 < i2) {
            i3++;
            if (!ActionDispatcher.matchesPattern(sArr, i3, i, (CardGame) c)) {
                continue;
            } else if (ActionRules.getCounter(0, (CardGame) c) != i3 || !z) {
                break;
            } else {
                if (c.phase == 0) {
                    z = true;
                } else {
                    z = false;
                }
                Engine.setCounter(0, ActionRules.getCounter(0, (CardGame) c) + i, (CardGame) c);
                i3 += i - 1;
            }
        }
        // The returned text runs from the old position up to where the scan stopped, and the
        // position then moves to that point.
        TextBuffer t = new TextBuffer((TextBuffer) c.slots[2], ActionRules.getCounter(0, (CardGame) c), i3 - ActionRules.getCounter(0, (CardGame) c));
        Engine.setCounter(0, i3, (CardGame) c);
        return t;
    }

    public static void allocSlots(CardGame c) {
        CardGame[] cVarArr = new CardGame[ActionDispatcher.getDepth((CardGame) ((CardGame) c.slots[8]))];
        c.slots[7] = cVarArr;
    }

    public static void linkChild(CardGame parent, CardGame c) {
        switch (c.count) {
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
                // These types hold no link themselves and forward it to slots[11] when that slot
                // is set; the types below always forward to slots[4].
                if ((CardGame) c.slots[11] != null) {
                    linkChild(parent, (CardGame) c.slots[11]);
                }
                return;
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
                linkChild(parent, (CardGame) c.slots[4]);
                return;
            case 76:
                if ((CardGame) c.slots[0] != null) {
                    linkChild(parent, (CardGame) c.slots[0]);
                    return;
                }
                return;
            case 124:
                if ((CardGame) c.slots[0] != null) {
                    linkChild(parent, (CardGame) c.slots[0]);
                    return;
                }
                return;
            // Any other type detaches from its current parent before being attached to the new
            // one. Its running flag is false while unlinked and true again only when a non-null
            // parent is given.
            default:
                CardGame c2 = (CardGame) c.slots[1];
                if (c2 != null) {
                    Engine.setRunning(false, c);
                    ActionRules.removeNode(c, (CardGame) c2);
                }
                c.slots[1] = parent;
                if (parent != null) {
                    insertAfter(c, parent);
                    Engine.setRunning(true, c);
                    return;
                }
                return;
        }
    }

    /**
     * Copies chars one step to the left, starting at i, until the terminating 0 has been copied.
     * The buffer must hold a 0 at or after i + i2. With i2 = 1, "ab_c" at i = 2 becomes "abc".
     */
    public static void shiftChars(int i, int i2, TextBuffer t) {
        do {
            t.chars[i] = t.chars[i + i2];
            i++;
        } while (t.chars[i - 1] != 0);
    }

    private static boolean tryEnqueue(byte b, CardGame c, int i, CardGame c2) {
        boolean z = false;
        // Each index is queued at most once, because its flag is set before the queue check. A
        // later call with the same index returns false even if nothing was pushed this time.
        if (!((boolean[]) c2.slots[0])[b]) {
            ((boolean[]) c2.slots[0])[b] = true;
            CardGame c3 = (CardGame) getActiveState().slots[12];
            if (((CardGame) c3.slots[18]).phase != 0) {
                // Index 2 pushes a type 96 entry fixed at 1 and ignores i. Other indices push a
                // type 193 entry carrying both b and i.
                if (b == 2) {
                    ActionDispatcher.pushEntry(new CardGame((CardGame) c, (CardGame) c.slots[10], (CardGame) c.slots[9], (byte) 1, 96), false, (CardGame) c);
                } else {
                    ActionDispatcher.pushEntry(new CardGame((CardGame) c, (CardGame) c.slots[10], (CardGame) c.slots[9], b, i, 193), false, (CardGame) c);
                }
                return true;
            }
            return z;
        }
        return z;
    }

    public static void dispatchEvent(byte b, byte b2, CardGame c) {
        moveEntry((byte) b, b2, 10, (CardGame) c);
    }

    public static void insertSlot(CardGame c, CardGame c2, int i) {
        ActionDispatcher.setEnabled(true, c2);
        int i2 = ActionRules.getCountAt(1, c);
        // The size grows before the shift so that index i2 is valid for the last moved entry.
        Engine.setSize(i2 + 1, c);
        short s = (short) ActionDispatcher.getX(c2);
        // Shifts entries i..i2-1 up by one, from the top down so none is overwritten. Each moved
        // entry is placed at index * width of c2, so all entries are assumed to be that wide.
        for (int i3 = i2; i3 > i; i3--) {
            ((CardGame[]) c.slots[6])[i3] = ((CardGame[]) c.slots[6])[i3 - 1];
            ActionDispatcher.setPosition((short) 0, (short) (i3 * s), ((CardGame[]) c.slots[6])[i3]);
        }
        ((CardGame[]) c.slots[6])[i] = c2;
        ActionDispatcher.setPosition((short) 0, (short) (i * s), c2);
        ActionDispatcher.refreshFlags(c);
        ActionDispatcher.updateRange(c);
    }

    public static void copyPosition(Pair pair, CardGame c) {
        // Type 103 keeps its position in slots[14] and all others in slots[5]. Either way phase is
        // set to 1 after the pending change is applied.
        if (c.count != 103) {
            ((Pair) c.slots[5]).second = pair.second;
            ((Pair) c.slots[5]).first = pair.first;
            ActionDispatcher.checkLimits((Pair) c.slots[5], (CardGame) c);
            c.phase = 1;
            return;
        }
        ((Pair) c.slots[14]).second = pair.second;
        ((Pair) c.slots[14]).first = pair.first;
        ActionDispatcher.checkLimits((Pair) c.slots[14], (CardGame) c);
        c.phase = 1;
    }

    public static void seekTo(int i, CardGame c) {
        CardGame c2 = ActionRules.getOwner((CardGame) c.slots[0]);
        advanceTo(i, (CardGame) c2);
    }

    public static void setFlag(int i, boolean z, CardGame c) {
        Engine.applyFlag(i, (boolean) z, (CardGame) c);
    }

    public static void seekStream(int i, CardGame c) {
        if (c.count != 194) {
            int iMeasureSize = measureSize(c);
            int iCounter = ActionRules.getCounter(3, (CardGame) c);
            int iCounter2;
            // A target past the end is clamped to the last block: iCounter2 = (size - 1) /
            // blockSize. With size 100 and block 30 that is block 3, and the offset is 100 - 90 =
            // 10. Otherwise the target is split into block and offset, so 65 becomes block 2,
            // offset 5.
            if (i >= iMeasureSize) {
                iCounter2 = (iMeasureSize - 1) / iCounter;
                i = iMeasureSize - (iCounter2 * iCounter);
            } else {
                iCounter2 = i / iCounter;
                i %= iCounter;
            }
            // The stream is reopened when the block changes or the target is behind the current
            // position, because InputStream.skip cannot go backward. Otherwise only the remaining
            // distance forward is skipped.
            if (iCounter2 != ActionRules.getCounter(0, (CardGame) c) || i < ActionRules.getCounter(2, (CardGame) c)) {
                Engine.setCounter(0, iCounter2, (CardGame) c);
                ActionRules.closeStream(c);
                ActionRules.loadResource(ActionRules.getCounter(0, (CardGame) c), (CardGame) c);
            } else {
                i -= ActionRules.getCounter(2, (CardGame) c);
            }
            int i2 = 0;
            // i3 starts at -1 so the loop runs at least once. It stops as soon as skip returns 0,
            // so a stream that makes no progress cannot loop forever.
            int i3 = -1;
            try {
                while (i2 < i && i3 != 0) {
                    i3 = (int) ((InputStream) c.slots[3]).skip(i - i2);
                    i2 += i3;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The position grows only by the bytes actually skipped, so an exception or early end
            // of stream leaves it at what was reached.
            Engine.setCounter(2, ActionRules.getCounter(2, (CardGame) c) + i2, (CardGame) c);
            return;
        }
        Engine.setCounter(1, i, (CardGame) c);
    }

    public static void startGame(CardGame c) {
        Engine.resetAll((CardGame) getActiveState());
        CardGame c2 = (CardGame) c.slots[1];
        ActionRules.setFlagAndApply(0, (CardGame) c2.slots[10]);
        ActionRules.setFlagAndApply(0, (CardGame) c2.slots[9]);
        Engine.markDirty((byte) 1, (CardGame) c);
        // An enabled node is dispatched and discarded right away. Otherwise it is attached to the
        // active state's list.
        if (ActionRules.isEnabled((CardGame) c)) {
            dispatch(c);
            ActionRules.discardNode(c);
            return;
        }
        CardGame c3 = (CardGame) getActiveState().slots[12];
        ActionDispatcher.setEnabled(true, (CardGame) c3.slots[10]);
        CardGame cVarFindByIndex = findByIndex(2359368);
        c.slots[2] = cVarFindByIndex;
        Engine.addChild((CardGame) c, (CardGame) getActiveState().slots[8]);
    }

    public static short getCount(CardGame c) {
        return (short) getHeaderByte((CardGame) c.slots[4]);
    }

    public static void distributeAmount(Vector vector, int i, CardGame c) {
        int iAmount = Engine.getAmount(i, (CardGame) c);
        // Each element gets the integer share, and the first (amount mod count) elements get one
        // more. With 10 over 3 that gives 4, 3, 3. An empty vector makes this divide by zero.
        int size = iAmount / vector.size();
        int size2 = iAmount - (vector.size() * size);
        for (int i2 = 0; i2 < vector.size(); i2++) {
            int i3 = 0;
            if (size2 > 0) {
                i3 = 1;
                size2--;
            }
            ActionDispatcher.addToTimer(size + i3, (CardGame) vector.elementAt(i2));
            CardGame c2 = (CardGame) vector.elementAt(i2);
            Engine.setCounter(5, ActionRules.getCounter(5, c2) + size + i3, c2);
        }
        Engine.setCounter(3, ActionRules.getCounter(3, (CardGame) c) - 1, (CardGame) c);
        Engine.setCounter(0, ActionRules.getCounter(0, (CardGame) c) - 1, (CardGame) c);
    }

    public static void refreshPot(CardGame c) {
        CardGame c2 = (CardGame) c.slots[1];
        Vector vector = new Vector(0, 32);
        ActionDispatcher.collectVisible(vector, (CardGame) c.slots[19]);
        Engine.appendAll(vector, (Vector) c2.slots[7]);
        int i = indexInList(vector, (CardGame) c.slots[18]);
        ActionDispatcher.resetState((byte[]) ((CardGame) c.slots[19]).slots[5], i, (CardGame) c2);
        vector.removeAllElements();
    }

    public static void updateOthers(boolean z, byte b, int i, CardGame c) {
        CardGame c2 = (CardGame) getActiveState().slots[12];
        CardGame cInner = getInner((CardGame) c2.slots[6]);
        CardGame c3 = (CardGame) cInner.slots[19];
        int iLastIndex = ActionRules.getLastIndex((CardGame) c);
        for (int i2 = 0; i2 < iLastIndex; i2++) {
            // Skips seat b and seats of kind 0. A negative i means each seat's own counter 2 value
            // is used instead.
            if (i2 != b) {
                CardGame cFindSlot = findSlot((byte) i2, (CardGame) c3);
                boolean z2 = ActionDispatcher.getKindByte(cFindSlot) == (byte) 0;
                if (!z2) {
                    int value;
                    if (i >= 0) {
                        value = i;
                    } else {
                        value = ActionRules.getCounter(2, cFindSlot);
                    }
                    Engine.setSeat((byte) i2, z, value, false, (CardGame) c);
                }
            }
        }
    }

    public static boolean isMarker(CardGame c) {
        if (c.count != 103) {
            return false;
        }
        return true;
    }

    public static int countActions(CardGame c) {
        switch (c.count) {
            case 6:
                return 0;
            case 102:
                boolean z = false;
                CardGame c2 = (CardGame) getActiveState().slots[12];
                if (ActionRules.getCounter(1, (CardGame) c2.slots[9]) == 2) {
                    z = true;
                }
                // Type 102 yields 2 only when counter 1 of slots[9] of the active state equals 2.
                return z ? 2 : 0;
            case 114:
                switch ((byte) c.cursor) {
                    case 10:
                        return 5;
                    default:
                        return 2;
                }
            case 130:
                CardGame c3 = (CardGame) c.slots[6];
                return countActions((CardGame) c3);
            default:
                return 2;
        }
    }

    public static void advanceTo(int i, CardGame c) {
        if ((CardGame) c.slots[7] != null) {
            ActionRules.setFlagAndApply(0, (CardGame) c.slots[10]);
            ActionRules.setFlagAndApply(0, (CardGame) c.slots[9]);
            Engine.setCounter(0, i, (CardGame) ((CardGame) c.slots[7]));
            // Step 2 or higher runs the opcode directly, and lower steps fall back to afterUpdate.
            if ((byte) ((CardGame) c.slots[7]).step >= 2) {
                handleOpcode((CardGame) ((CardGame) c.slots[7]));
            } else {
                ActionRules.afterUpdate((CardGame) c);
            }
        }
    }

    public static void resetDealer(CardGame c) {
        CardGame currentPlayer = getCurrentPlayer();
        ActionRules.setSelection((CardGame) c.slots[1], (int) 0, (CardGame) currentPlayer);
        CardGame cInner = (CardGame) getActiveState().slots[12];
        CardGame cInner2 = getInner((CardGame) cInner.slots[6]);
        if (cInner2.mode == 0) {
            ActionDispatcher.releaseTree((CardGame) currentPlayer);
        }
        byte activityByte = (byte) 10;
        moveEntry(activityByte, (byte) 1, -84, (CardGame) ((CardGame) getActiveState().slots[12]).slots[0]);
    }

    public static void recordEvent(short s, short s2, short s3, short s4, texasholdemDeluxe c) {
        // While stopped or paused, only type 6 gets through. That lets type 6 clear the active
        // flag even when every other event is dropped.
        if (!c.stopped && !c.paused || s == 6) {
            switch (s) {
                case 5:
                    c.stopped = true;
                    c.startTime = isActiveRoot(ActionRules.getRoot());
                    setActive2(true, ActionRules.getRoot());
                    ActionRules.updatePlayback(Engine.getSlot());
                    // Type 5 empties the buffer under the same lock as the append, so the type 5
                    // entry itself ends up as the first entry.
                    synchronized (c.events) {
                        c.eventCount = 0;
                    }
                    break;
                case 6:
                    ActionRules.getRoot();
                    setActive2(false, ActionRules.getRoot());
                    break;
            }
            boolean z = true;
            // Reading and writing eventCount inside the lock on events keeps the count and the
            // array in step when other threads append or drain entries.
            synchronized (c.events) {
                switch (s) {
                    case 1:
                    case 9:
                        // Event types 1 and 9 are refused from 29 entries on, types 5 and 6 from
                        // 32, and all others from 30. This leaves room in the buffer for the types
                        // with the higher limit.
                        if (c.eventCount >= 29) {
                            z = false;
                            break;
                        }
                        break;
                    case 5:
                    case 6:
                        if (c.eventCount >= 32) {
                            z = false;
                            break;
                        }
                        break;
                    default:
                        z = c.eventCount < 30;
                        break;
                }
                if (z) {
                    // pack the four 16-bit values into one long, first value in the top bits
                    c.events[c.eventCount++] = (long) s << 48 | (long) s2 << 32 & 0xffff00000000L
                            | (long) s3 << 16 & 0xffff0000L | s4 & 0xffffL;
                }
            }
        }
    }

    public static boolean applyBets(boolean z, CardGame c, CardGame c2, boolean z2, boolean z3, int i, int i2) {
        boolean c3 = false;
        if (c != null && z2) {
            int i3 = z ? 0 : 1;
            // When c2 is also checked, its result replaces c's, so the return value reflects only
            // the last check made.
            c3 = Engine.checkFlags(i == i3 ? (CardGame) c.slots[7] : (CardGame) c.slots[8], -125, 1, (CardGame) c);
        }
        if (c2 != null && z3) {
            int i4 = z ? 0 : 1;
            c3 = Engine.checkFlags(i2 == i4 ? (CardGame) c2.slots[7] : (CardGame) c2.slots[8], -125, 1, (CardGame) c2);
        }
        return (boolean) c3;
    }

    // returns the 4-bit field at position s + 1 of i
    private static byte extractNibble(short s, int i) {
        // Builds a 4-bit mask at bit 4*(s+1), keeps that nibble of i and shifts it down; with s =
        // 0 and i = 0x1234 the mask is 0xF0, giving 0x30 and then 3. Because s + 1 is used, the
        // lowest nibble is never returned.
        return (byte) ((((15 << (4 * (s + 1))) & i) >> (4 * (s + 1))));
    }

    public static void setMode(int i, CardGame c) {
        if (c.count != 103) {
            Engine.setCounter(2, i, (CardGame) c);
            return;
        }
        Engine.setCounter(2, i, (CardGame) c);
        CardGame c2 = getActiveState();
        // Type 103 also copies the value into field 3 of slots[2] of the active state, but only
        // while slots[9] there is not empty.
        if (!Engine.isEmpty((CardGame) ((CardGame) c2.slots[12]).slots[9])) {
            Engine.setCounter(3, i, (CardGame) ((CardGame) c2.slots[12]).slots[2]);
        }
    }

    public static void setAll(byte b, boolean z, int i, CardGame c) {
        Engine.setSeat(b, z, i, false, (CardGame) c);
    }

    public static void setFlagBit(boolean z, CardGame c) {
        ActionDispatcher.setShortAt(6, (short) (z ? 1 : 0), (CardGame) c);
    }

    public static void updateAll(CardGame c) {
        int i = 0;
        CardGame c2 = (CardGame) c.slots[17];
        CardGame c3 = (CardGame) c.slots[22];
        CardGame c4 = (CardGame) c.slots[18];
        CardGame c5 = (CardGame) c.slots[20];
        while (i < 5) {
            placeCard(c3, c4, c5, i, c2);
            i++;
        }
        visitTree((CardGame) c.slots[22], (CardGame) c.slots[18], (CardGame) c.slots[20], (CardGame) c.slots[28]);
    }

    private static void moveSlot(int i, CardGame c) {
        CardGame c2 = (CardGame) Engine.getEntry(i, (CardGame) c.slots[10]);
        linkChild((CardGame) c.slots[12], c2);
        // The counter grows first so the new last index, counter - 1, is in range when c2 is
        // stored there.
        Engine.setCounter(2, ActionRules.getCounter(2, (CardGame) c) + 1, (CardGame) c);
        Engine.setSize(ActionRules.getCounter(2, (CardGame) c), (CardGame) c.slots[11]);
        ((CardGame[]) ((CardGame) c.slots[11]).slots[6])[ActionRules.getCounter(2, (CardGame) c) - 1] = c2;
    }

    private static short[] getShortArray(CardGame c) {
        return makePair(computeOffset(c), ActionRules.getAccumulatedOffset((CardGame) c));
    }

    public static CardGame getInner(CardGame c) {
        return (CardGame) c.slots[1];
    }
}
