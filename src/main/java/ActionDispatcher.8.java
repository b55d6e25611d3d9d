import java.util.Vector;
import javax.microedition.media.Player;

public final class ActionDispatcher {
    public static void clipRect(short s, short s1, short s2, short s3, CardGame li) {
        // Right and bottom edges of the current clip (x + width, y + height) and of the requested
        // rectangle, so the two can be intersected.
        int i = li.step + li.turn;
        int j = s + s2;
        int k = li.index + li.mode;
        int l = s1 + s3;
        if (li.step > s) {
            s = li.step;
        }
        if (li.index > s1) {
            s1 = li.index;
        }
        if (i < j) {
            j = i;
        }
        if (k < l) {
            l = k;
        }
        // Width and height of the intersection. If the rectangles do not overlap these come out
        // zero or negative, and they are passed on unchanged.
        short s4 = (short)(j - s);
        short s5 = (short)(l - s1);
        // The clip is set before the engine rectangle; both receive the same intersected bounds.
        setClipRect(s, s1, s4, s5, li);
        Engine.setRect(s, s1, s4, s5, li);
    }

    public static int writeByte(byte byte0, ByteQueue lf) {
        int i = lf.size;
        // Capacity must cover size + 1 before the store below. The returned value is the index the
        // byte was written at, which is the old size.
        Engine.ensureCapacity(i + 1, lf);
        lf.data[i] = byte0;
        lf.size = i + 1;
        return i;
    }

    public static void toggleSeatFlag(int i, boolean flag, CardGame li) {
        if (ComponentUtil.getInner((CardGame)((CardGame)ComponentUtil.getActiveState().slots[12]).slots[6]).mode == 0) {
            Engine.applyFlag(i, flag, li);
        }
    }

    public static boolean isChildActive(CardGame li) {
        if ((li.count == 37) || (li.count == 121)) {
            return (ComponentUtil.getSlotValue(4, li) != 0);
        }
        boolean flag = false;
        if (li.slots[4] != null) {
            CardGame li1 = (CardGame)li.slots[4];
            if (ComponentUtil.containsNode((CardGame)ComponentUtil.getActiveState().slots[6], li1)) {
                flag = true;
            }
        }
        return flag;
    }

    public static boolean isFirstActive(CardGame lis[]) {
        return matchesSeat(1, lis[0]);
    }

    // Variable-length value: bit 0 of each byte flags that another byte follows.
    public static short readShortVar(CardGame li) {
        int i = readByte(li);
        // Arithmetic shift; a byte value with its top bit set gives a negative result here if
        // readByte returns a signed value.
        short word0 = (short)(i >> 1);
        if ((i & 1) != 0) {
            i = readByte(li);
            // The second byte supplies bits 6 and up; the & 0x7f keeps only the 7 bits already
            // read (6 payload bits plus the carried flag bit). Example: bytes 0x03, 0x04 give 1,
            // then 1 | 4<<6 = 0x101.
            word0 = (short)(word0 & 0x7f | i << 6 & 0xffffff80);
            if ((i & 1) != 0) {
                i = readByte(li);
                // Third byte fills bits 13 and up, keeping the low 14 bits. The cast to short
                // drops anything past bit 15, so at most three bytes are read and the value can
                // come out negative.
                word0 = (short)(word0 & 0x3fff | i << 13 & 0xffffc000);
            }
        }
        return word0;
    }

    public static boolean isActiveSeat(CardGame li) {
        return ComponentUtil.isSeatActive(li);
    }

    public static void addClampedValue(byte byte0, int i, CardGame li) {
        // Which int array receives the value depends on the mode: slot 4 when the mode is
        // non-zero, otherwise slot 5. byte0 must be a valid index into that array.
        if (Engine.isNonZeroMode(li)) {
            int ai[] = (int[])li.slots[4];
            int j = ((int[])li.slots[4])[byte0] + i;
            // The sum saturates at ±2,140,000,000 rather than wrapping. Because the limit sits
            // below Integer.MAX_VALUE, an existing in-range value plus a small delta cannot
            // overflow before the check. A delta near the int limit can still wrap before
            // clamping.
            if (j >= 2140000000) {
                j = 2140000000;
            } else if (j <= -2140000000) {
                j = -2140000000;
            }
            ai[byte0] = j;
        } else {
            int ai1[] = (int[])li.slots[5];
            int k = ((int[])li.slots[5])[byte0] + i;
            if (k >= 2140000000) {
                k = 2140000000;
            } else if (k <= -2140000000) {
                k = -2140000000;
            }
            ai1[byte0] = k;
        }
    }

    public static short getCode(CardGame li) {
        return li.cursor;
    }

    public static void handleEnd(CardGame li) {
        if ((byte)li.step == 1) {
            setEnabled(false, (CardGame)((CardGame)ComponentUtil.getActiveState().slots[12]).slots[10]);
            release(li);
        } else if ((byte)li.step != 0) {
            Engine.closeSeat((byte)6, li);
            setEnabled(false, (CardGame)li.slots[4]);
        }
        ActionRules.refresh((CardGame)li.slots[1]);
    }

    public static short getCategory(CardGame li) {
        return li.phase;
    }

    public static boolean hasAllEntries(boolean flag, CardGame li) {
        int i = flag ? ActionRules.getSeatIndex(li) : ActionRules.getCounter(0, (CardGame)((CardGame)ComponentUtil.getActiveState().slots[12]).slots[2]);
        return i - Engine.countOf(Engine.getSlotCount((CardGame)li.slots[1])) == 0;
    }

    public static short getX(CardGame li) {
        return li.step;
    }

    public static void updateFlags(boolean flag, boolean flag1, boolean flag2, CardGame li) {
        if (ComponentUtil.getSlotValue(2, li) != 0) {
            if ((flag ? (byte)1 : 0) != ComponentUtil.getSlotValue(4, li)) {
                setShortAt(4, (short)(flag ? (byte)1 : 0), li);
                ActionRules.walkChain(li, -127, flag ? 1 : 0, li);
            }
            if (flag && flag1) {
                ActionRules.walkChain(li, -124, flag2 ? 1 : 0, li);
            }
        }
    }

    public static boolean isInactive(CardGame li) {
        if (li.count == 195) {
            ComponentUtil.acquireLock();
            // step is read under the lock so the value is consistent with other holders of it.
            short word0 = li.step;
            ActionRules.releaseLock();
            return word0 != 0;
        } else {
            return (li.mode != 0 || ActionRules.getCounter(1, li) == 0);
        }
    }

    public static void refreshChild(byte byte0, CardGame li) {
        CardGame li1 = ((CardGame[])li.slots[4])[byte0];
        setShortAt(3, (short)1, li1);
        ActionRules.applyCellStyle(0, (CardGame)li1.slots[8]);
        setEnabled(true, (CardGame)li1.slots[8]);
    }

    private static TextBuffer trimSpaces(TextBuffer lg) {
        TextBuffer lg1 = new TextBuffer(lg);
        do {
            // Strips leading spaces (code 32) one character at a time, then trailing spaces. The
            // work is done on a copy, so the caller's buffer is left unchanged. An all-space input
            // ends empty.
            if (countChars(lg1.chars) <= 0 || lg1.chars[0] != 32) {
                // The end is recomputed after every removal because shiftChars shortens the text.
                for (int i = countChars(lg1.chars) - 1; i >= 0 && lg1.chars[i] == 32; i = countChars(lg1.chars) - 1) {
                    ComponentUtil.shiftChars(i, 1, lg1);
                }
                return lg1;
            }
            ComponentUtil.shiftChars(0, 1, lg1);
        } while (true);
    }

    public static void attachParts(CardGame li, CardGame li1, CardGame li2, CardGame li3) {
        li3.slots[6] = li1;
        li3.slots[7] = li2;
        if ((byte)ComponentUtil.getSlotValue(2, li3) != 5) {
            updateByType((byte)ComponentUtil.getSlotValue(2, li3), li3);
        }
        li3.slots[5] = li;
        Engine.setSource((CardGame)li3.slots[5], (CardGame)li3.slots[8]);
    }

    public static void setShortAt(int i, short word0, CardGame li) {
        ((short[])li.slots[2])[i] = word0;
    }

    public static ByteQueue copyBuffer(ByteQueue lf, ByteQueue lf1) {
        // The destination is reset and reallocated to the source's full capacity, not just its
        // size. If the source has no data but a non-zero size, the copy loop hits a null array.
        lf1.size = 0;
        lf1.tag = lf.tag;
        lf1.data = null;
        int i = lf.data == null ? 0 : lf.data.length;
        if (i > 0) {
            int j = lf.data == null ? 0 : lf.data.length;
            lf1.data = new byte[j];
        }
        for (int k = 0; k < lf.size; k++) {
            lf1.data[k] = lf.data[k];
            lf1.size++;
        }
        return lf1;
    }

    public static boolean isZeroCount(CardGame li) {
        if (ActionRules.getCounter(1, li) == 0) {
           return true;
        }
        return false;
    }

    public static void updateAll(int i, int j, CardGame li) {
        // k is captured before the loop. If the vector grows while it runs, elements past the
        // original size get 0 instead of j.
        int k = ((Vector)li.slots[1]).size();
        for (int l = 0; l < ((Vector)li.slots[1]).size(); l++) {
            CardGame li1 = (CardGame)((Vector)li.slots[1]).elementAt(l);
            if (li1 != null) {
                ActionRules.setIntSlot(li1, i, l < k ? j : 0);
            }
        }
    }

    public static void drawSprite(CardGame li, short s, short s1, short s2, short s3, short s4, short s5, short s6, short s7, CardGame li1) {
        ComponentUtil.tileRegion(li, s2, s3, (short)0, (short)0, s, s1, s2, s3, s4, s5, s6, s7, 255, li1);
    }

    public static int countChars(short ags[]) {
        int i;
        // Length of a zero-terminated char array. If no 0 is present, this throws
        // ArrayIndexOutOfBoundsException.
        for (i = 0; ags[i] != 0; i++);
        return i;
    }

    public static boolean allChildrenReady(CardGame li) {
        int i = ActionRules.getLastIndex(li);
        for (int j = 0; j < i; j++) {
            boolean flag = ComponentUtil.getSlotValue(7, ((CardGame[])li.slots[4])[j]) == 0 || ((CardGame)((CardGame)((CardGame[])li.slots[4])[j]).slots[12] != null && ActionRules.isEnabled((CardGame)((CardGame)((CardGame[])li.slots[4])[j]).slots[12]));
            if (!flag) {
                return false;
            }
        }

        return true;
    }

    public static int getIntAt(int i, CardGame li) {
        return ((int[])li.slots[4])[i];
    }

    public static void closeDialog(CardGame li) {
        if (li.count == 121) {
            dispatchAction(-78, (CardGame)((CardGame)li.slots[12]).slots[3]);
            isFirstActive((CardGame[])((CardGame)ComponentUtil.getActiveState().slots[12]).slots[4]);
        }
    }

    public static void collectMatches(Vector vector, int i, CardGame li) {
        vector.removeAllElements();
        for (int j = 0; j < ActionRules.getCounter(2, li); j++) {
            if (ActionRules.hasPositiveCount(i, (byte)j, li) && getKindByte(((CardGame[])li.slots[1])[(byte)j]) != 2) {
                vector.addElement(((CardGame[])li.slots[1])[(byte)j]);
            }
        }
    }

    public static TextBuffer buildChipsLabel(int i, CardGame li) {
        TextBuffer lg = new TextBuffer(encodeString("[CHIPS]"));
        TextBuffer lg1 = new TextBuffer((TextBuffer)Engine.getEntry(i, (CardGame)li.slots[6]));
        TextBuffer lg2 = new TextBuffer(ActionRules.getCounter(5, (CardGame)li.slots[18]));
        Engine.appendText(lg1, lg, lg2);
        return lg1;
    }

    public static void flushPending(CardGame li) {
        int i = ActionRules.getLastIndex(li);
        for (int j = 0; j < i; j++) {
           if (isFinalSeat(((CardGame[])li.slots[4])[(byte)j])) {
               Engine.setSeat((byte)j, false, -1, false, li);
           }
        }
    }

    /**
     * Walks up through slot 6 until it reaches a node whose count is 114. A chain without such a
     * node ends in an exception.
     */
    public static void tickParent(CardGame li) {
        if (li.count != 114) {
            tickParent((CardGame)li.slots[6]);
            return;
        }
        if (Engine.getRoot((CardGame)((CardGame)li.slots[3]).slots[1]).pending != -1) {
            ComponentUtil.playIfPending((byte)5, li);
        }
    }

    public static int countSelected(CardGame li) {
        if ((li.count != 125) && (li.count != 159)) {
            return countSelected((CardGame)li.slots[8]);
        }
        int i = 0;
        for (int j = 0; j < ActionRules.getCounter(2, li); j++) {
            if (ActionRules.isSpecialState(((CardGame[])li.slots[1])[j])) {
                i++;
            }
        }

        return i;
    }

    public static void applyBetLevel(CardGame li) {
        // Maps a counter of 500, 1000 or 2000 to 5, 4 or 3. Any other value keeps the default of
        // 25.
        int i = 25;
        switch (ActionRules.getCounter(0, li)) {
        default:
            break;

        case 500:
            i = 5;
            break;

        case 1000:
            i = 4;
            break;

        case 2000:
            i = 3;
            break;
        }
        ComponentUtil.setFlag(i, false, (CardGame)((CardGame)ComponentUtil.getActiveState().slots[12]).slots[12]);
    }

    public static int lookupValue(int i, int j) {
        int k = 0;
        if (j != 3) {
            CardGame li = ComponentUtil.findByIndex(917532);
            int l = 0;
            if (j == 2) {
                l = 25;
            }
            // The table instance is released right after the single read, so none of it is kept
            // between calls.
            int i1 = (Integer)Engine.getEntry(l + i, (CardGame)li.slots[1]);
            releaseTree(li);
            // j == 3 yields 0. j == 2 reads the table at offset 25. j == 0 multiplies the entry by
            // 5.
            k = j != 0 ? i1 : 5 * i1;
        }
        return k;
    }

    public static void setBounds(short s, short s1, short s2, short s3, CardGame li) {
        // Width and height are stored as given; only the position is offset by the code and flags
        // values.
        short s4 = (short)(s + getCode(li));
        short s5 = (short)(s1 + ActionRules.getFlags(li));
        li.step = s4;
        li.index = s5;
        li.turn = s2;
        li.mode = s3;
    }

    public static void setHeight(short word0, CardGame li) {
        if (li.count != 152) {
            li.mode = word0;
        } else {
            setHeight(word0, (CardGame)((CardGame)ComponentUtil.getActiveState().slots[12]).slots[11]);
        }
    }

    public static int getMappedLevel(CardGame li) {
        if (li.count != 122) {
            return ActionRules.getCounter(2, li);
        }
        int i = 6;
        switch (ActionRules.getCountAt(2, (CardGame)li.slots[19])) {
        default:
            break;

        case 0:
            i = 0;
            break;

        case 1:
            i = 2;
            break;

        case 2:
            i = 4;
            break;
        }
        return i;
    }

    public static void collectVisible(Vector vector, CardGame li) {
        vector.removeAllElements();
        for (int i = 0; i < ActionRules.getCounter(2, li); i++) {
            if (getKindByte(((CardGame[])li.slots[1])[(byte)i]) != 0) {
                vector.addElement(((CardGame[])li.slots[1])[(byte)i]);
            }
        }
    }

    public static void refreshLayout(CardGame li) {
        ComponentUtil.linkChild((CardGame)li.slots[8], (CardGame)li.slots[4]);
        ComponentUtil.updateQueue((CardGame)li.slots[4]);
        setEnabled(true, (CardGame)li.slots[4]);
        Engine.closeSeat((byte)3, li);
        dispatchAction(-81, (CardGame)li.slots[1]);
    }

    public static byte getHeaderByte(CardGame li) {
        switch (li.count) {
        case 22:
            return ((byte[])li.slots[0])[2];

        case 93:
            return getHeaderByte((CardGame)li.slots[1]);
        }
        return getHeaderByte((CardGame)li.slots[4]);
    }

    /**
     * Table-driven CRC-32 with the reflected polynomial 0xEDB88320, over abyte0[i .. i+j-1]. The
     * 256-entry table is rebuilt on every call, so callers hashing many buffers pay that cost each
     * time. The result fits in the low 32 bits of the long.
     */
    public static long crc32(byte abyte0[], int i, int j) {
        long al[] = new long[256];
        for (int k = 0; k < 256; k++) {
            long l = k;
            for (int i2 = 0; i2 < 8; i2++) {
                if ((l & 1L) != 0L) {
                    l = (l >> 1) ^ 0xedb88320L;
                } else {
                    l >>= 1;
                }
            }

            al[k] = l;
        }

        // Register starts at all ones and is inverted on return, the standard CRC-32 pre- and
        // post-conditioning. The shift below is arithmetic, but the register never has bits above
        // 31 set, so it acts as an unsigned shift.
        long l2 = 0xffffffffL;
        for (int j2 = i; j2 < i + j; j2++) {
            // Sign extension of a negative byte only sets bits above 7, which the & 255 mask
            // removes, so the table index is always 0..255.
            l2 = al[(int)((l2 ^ (long)abyte0[j2]) & 255L)] ^ l2 >> 8;
        }
        return l2 ^ 0xffffffffL;
    }

    public static boolean isValidKey(int i, boolean flag) {
        if (flag) {
            return ((byte)i == 1) || ((byte)i == 2) || ((byte)i == 3) || ((byte)i == 4) || ((byte)i == 5) || ((byte)i == 17) || ((byte)i == 19);
        }
        return ((byte)i == 1) || ((byte)i == 2) || ((byte)i == 3) || ((byte)i == 4) || ((byte)i == 5) || ((byte)i == 6) || ((byte)i == 7) || ((byte)i == 8);
    }

    public static int findIndexOf(int i, CardGame li) {
        for (int j = 0; j < 6; j++) {
            if (i == mapCode(ComponentUtil.getSlotValue(7, ComponentUtil.getSlotAt(j, (CardGame)li.slots[16])))) {
                return j;
            }
        }

        // 0 is returned both when the match is at index 0 and when nothing matches, so callers
        // cannot tell the two apart.
        return 0;
    }

    public static boolean isPlayerReady(CardGame li) {
        CardGame li1 = (CardGame)li.slots[1];
        if ((li1 == null) || ((Player)li1.slots[2] == null)) {
            return false;
        }
        ComponentUtil.acquireLock();
        // The lock is held only around the player-state query; 400 is the state compared against.
        boolean flag = (li1 != null) && (ActionRules.getPlayerState(li1) == 400);
        ActionRules.releaseLock();
        return flag;
    }

    public static int lookupBonus(int i, int j) {
        CardGame li = ComponentUtil.findByIndex(917532);
        // Entries are laid out in rows of 5 starting at index 30. For example, i = 2, j = 1 reads
        // entry 41.
        int k = (Integer)Engine.getEntry(30 + i * 5 + j, (CardGame)li.slots[1]);
        releaseTree(li);
        return k;
    }

    public static int clampToValid(byte byte0, CardGame li) {
        byte byte1 = byte0;
        // A byte of -1, or one equal to the engine's current code, passes through unchanged; any
        // other value becomes 0 only when the referenced counter is zero.
        if (((byte0 != -1) && isZeroCount((CardGame)((CardGame)ComponentUtil.getActiveState().slots[12]).slots[9])) && (byte0 != Engine.currentSeat())) {
            byte1 = 0;
        }
        return byte1;
    }

    public static void advanceState(boolean flag, CardGame li) {
        if (ComponentUtil.getSlotValue(3, li) == 0) {
            ActionRules.applyCellStyle(flag ? 1 : 2, (CardGame)li.slots[8]);
            setEnabled(true, (CardGame)li.slots[8]);
        }
    }

    public static int findIndexWithType(CardGame li, int i) {
        int j = ActionRules.getCountAt(1, li);
        for (int k = 0; k < j; k++) {
            if (ComponentUtil.getSlotValue(7, ComponentUtil.getSlotAt(k, li)) == i) {
                return k;
            }
        }

        // -1 means no child has the requested type.
        return -1;
    }

    public static void markRange(byte byte0, byte byte1, CardGame li) {
        if (!Engine.isNonZeroMode(li)) {
            for (int i = byte0; i <= byte1; i++) {
                if (!((boolean[])li.slots[1])[(byte)i]) {
                    ((boolean[])li.slots[2])[i] = true;
                }
            }

        }
    }

    public static boolean isPairReady(CardGame li) {
        boolean flag = (li.slots[5] != null) && (ActionRules.isEnabled((CardGame)li.slots[5])) && ((li.slots[2] == null) || (ActionRules.isEnabled((CardGame)li.slots[2])));
        return flag;
    }

    public static void updateByType(byte byte0, CardGame li) {
        if ((byte0 != 3) && (byte0 != 1)) {
            Engine.setSource((CardGame)li.slots[7], (CardGame)li.slots[9]);
            return;
        } else {
            Engine.setSource((CardGame)li.slots[6], (CardGame)li.slots[9]);
            return;
        }
    }

    public static void finishTurn(CardGame li) {
        if ((byte)li.step != 6) {
            setEnabled(false, (CardGame)li.slots[7]);
            Engine.resetAll(ComponentUtil.getActiveState());
        }
        Engine.closeSeat((byte)5, li);
        dispatchAction(-82, (CardGame)li.slots[1]);
    }

    public static boolean isFinal(CardGame li) {
        if (li.count == 114) {
            return (byte)li.cursor == 4;
        } else {
            return (li.count == 130) && isFinal((CardGame)li.slots[6]);
        }
    }

    private static void applyLinked(CardGame li) {
        CardGame li1 = (CardGame)li.slots[0];
        tickParent(li1);
        CardGame li2 = ActionRules.getSubNode(li1);
        if (li2 != null) {
            ComponentUtil.linkChild((CardGame)li.slots[1], li2);
        }
    }

    public static int maxBitGroupCount(byte abyte0[], int i) {
        // Counts each value of bits 4–5 across the first i bytes and returns the largest count.
        // Java already zeroes new arrays, so the explicit clearing loop has no effect on the
        // result.
        int ai[] = new int[4];
        for (int j = 0; j < 4; j++) {
            ai[j] = 0;
        }
        for (int k = 0; k < i; k++) {
            // The mask keeps only bits 4 and 5, so the index is always 0..3 even for negative
            // bytes.
            ai[(abyte0[k] & 0x30) >> 4]++;
        }

        int l = 0;
        for (int i1 = 0; i1 < 4; i1++) {
            if (ai[i1] > l) {
                l = ai[i1];
            }
        }
        return l;
    }

    public static void disposeSlots(CardGame li) {
        ActionRules.clearCache(li);
        if ((CardGame)li.slots[14] != null) {
            release((CardGame)li.slots[14]);
        }
        if ((CardGame)li.slots[15] != null) {
            release((CardGame)li.slots[15]);
        }
    }

    public static boolean isNotNullString(TextBuffer lg, CardGame li) {
        if (li.count != 10) {
            // The text counts as present when it is non-empty and not equal to the literal "NULL".
            return (countChars(lg.chars) > 0) && (!sameKeys(encodeString("NULL"), lg));
        } else {
            return isNotNullString(lg, ComponentUtil.getActiveState());
        }
    }

    public static void addToCounter(byte byte0, int i, CardGame li) {
        if (!Engine.isNonZeroMode(li)) {
            int ai[] = (int[])li.slots[3];
            int j = ((int[])li.slots[3])[byte0] + i;
            // Same saturation as addClampedValue, but only slot 3 is touched, and only when the
            // mode is zero; in a non-zero mode the call does nothing.
            if (j >= 2140000000) {
                j = 2140000000;
            } else if (j <= -2140000000) {
                j = -2140000000;
            }
            ai[byte0] = j;
        }
    }

}
