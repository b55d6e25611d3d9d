import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class ActionRules {

    public static void setPendingByte(byte value, int index, CardGame game) {
        switch (game.count) {
            case 6:
                game.mode = value;
                setKeySlot(index, game);
                break;
            case 50:
                game.step = value;
                setKeySlot(index, game);
                break;
            case 64:
                game.step = value;
                setKeySlot(index, game);
                break;
            case 102:
                game.mode = value;
                setKeySlot(index, game);
                break;
            case 114:
                game.cursor = value;
                setKeySlot(index, game);
                break;
            case 123:
                game.index = value;
                setKeySlot(index, game);
                break;
            case 156:
                game.mode = value;
                setKeySlot(index, game);
                break;
            case 165:
                game.step = value;
                setKeySlot(index, game);
                break;
            case 199:
                game.step = value;
                setKeySlot(index, game);
                break;
            case 201:
                game.mode = value;
                setKeySlot(index, game);
                break;
            default:
                game.mode = value;
                setKeySlot(index, game);
                break;
        }
    }

    public static void applyLayout(CardGame game, TextBuffer text, boolean persist) {
        CardGame slider = Engine.getChild(0, game);
        CardGame goal = Engine.getChild(1, game);
        CardGame start = Engine.getChild(0, goal);
        CardGame end = Engine.getChild(1, goal);

        short minimum = ComponentUtil.getCursor(game);
        short available = ActionDispatcher.getX(game);
        int height = available;
        short maximum = ActionDispatcher.getX(goal);

        game.slots[7] = end;
        game.slots[8] = start;
        game.slots[9] = slider;

        CardGame display = ((CardGame[]) game.slots[6])[0];
        ComponentUtil.bind(slider, display);
        ComponentUtil.setPosition(minimum, available, display);
        ComponentUtil.applyLocale(text, display);

        short slots = ComponentUtil.getCount(display);
        short preferred = ComponentUtil.getSlotValue(2, display);

        // If the preferred line count does not fit in the available height, the slider takes whole
        // lines of the space left above goal, and goal is shown. Example: available 100, maximum
        // 20, line height 12 gives height 12 * (80 / 12) = 72. A line height of 0 would divide by
        // zero.
        if (preferred > (available / slots)) {
            height = slots * ((available - maximum) / slots);
            ActionDispatcher.setInnerSize(ComponentUtil.getInnerWidth(goal), (short) (available - maximum), goal);
            ActionDispatcher.setEnabled(true, goal);
        } else {
            // When it fits, only persist resizes the container to exactly preferred lines.
            // Otherwise height stays at available, and goal is hidden in both cases.
            if (persist) {
                height = slots * preferred;
                ActionDispatcher.setInnerSize(ComponentUtil.getInnerWidth(goal), (short) (height - maximum), goal);
                ComponentUtil.setPosition(ComponentUtil.getCursor(game), (short) height, game);
            }
            ActionDispatcher.setEnabled(false, goal);
        }
        ComponentUtil.setPosition(minimum, (short) height, slider);
        ActionDispatcher.invalidate(game);
    }

    public static void setFlagAndApply(int value, CardGame game) {
        setActiveFlag(value != 0, game);
        // The value is truncated to a byte and then sign-extended, so 200 is passed on as -56.
        ComponentUtil.setOptionValue((short) (byte) value, (CardGame) game.slots[0]);
    }

    public static void buildTable(CardGame game) {
        CardGame cards = new CardGame(51);
        ActionDispatcher.copyBuffer((ByteQueue) cards.slots[1], (ByteQueue) game.slots[3]);
        fillBytes((byte[]) game.slots[2], 5);
        Engine.setCounter(0, 0, game);

        // mode + 3 cards are taken from slots[1]. Each one found in the queue is removed from it,
        // and each is appended to slots[2] at counter 0, which was reset above.
        for (int i = 0; i < (byte) game.mode + 3; i++) {
            byte card = ((byte[]) game.slots[1])[i];
            int index = Engine.findInQueue(card, (ByteQueue) game.slots[3]);
            if (index >= 0) {
                ComponentUtil.removeAt(index, (ByteQueue) game.slots[3]);
            }
            ((byte[]) game.slots[2])[getCounter(0, game)] = card;
            Engine.setCounter(0, getCounter(0, game) + 1, game);
        }

        game.turn = 0;
        clearCache((CardGame) game.slots[5]);

        CardGame display = (CardGame) game.slots[5];
        ComponentUtil.fillFrames((byte[]) game.slots[2], getCounter(0, game), display);
        game.step = 0;
    }

    public static void storeQuad(short value, short score, short banner, short total, CardGame game) {
        ((int[]) game.slots[2])[4] = value;
        ((int[]) game.slots[2])[5] = score;
        ((int[]) game.slots[2])[6] = banner;
        ((int[]) game.slots[2])[7] = total;
    }

    public static void emitSymbols(byte[] symbols, int count, CardGame game) {
        // Each symbol is filed under its low nibble, offset by 1. Nibble 12 is also filed in
        // bucket 0, so that bucket is visited too by the descending scan below.
        for (byte i = 0; i < (byte) count; i++) {
            byte value = symbols[i];
            int number = value & 0xF;

            ActionDispatcher.writeByte(value, ((ByteQueue[]) game.slots[5])[1 + number]);
            if (number == 12) {
                ActionDispatcher.writeByte(value, ((ByteQueue[]) game.slots[5])[0]);
            }
        }

        // Ranks are scanned from 13 down to 0, and only non-empty buckets are appended to
        // slots[2]. Bucket 0 is recorded but not grouped by size or by bits 4 and 5.
        for (byte rank = 13; rank >= 0; rank--) {
            byte pairs = (byte) ((ByteQueue[]) game.slots[5])[rank].size;
            if (pairs <= 0) {
                continue;
            }

            ((byte[]) game.slots[2])[getCounter(0, game)] = rank;
            Engine.setCounter(0, getCounter(0, game) + 1, game);

            if (rank > 0) {
                ActionDispatcher.writeByte(rank, ((ByteQueue[]) game.slots[6])[pairs - 1]);
                // Bucket size is cast to byte, so a size above 127 turns negative and would be
                // skipped as empty.
                for (short step = 0; step < pairs; step++) {
                    byte value = ((ByteQueue[]) game.slots[5])[rank].data[step];
                    // Bits 4 and 5 (mask 48) select one of four groups, 0 to 3.
                    int group = (value & 48) >> 4;
                    ActionDispatcher.writeByte(value, ((ByteQueue[]) game.slots[7])[group]);
                }
            }
        }
    }

    private static int adjustMask(int base, boolean horizontal, boolean vertical) {
        int extra = 0;
        if (horizontal) {
            extra |= 524288;
        }
        if (vertical) {
            extra |= 1048576;
        }
        // Bits 19 and 20 (0x180000) are always cleared first, then set again only from the two
        // flags, so no stale mirror or frame bit from base survives. Example: base 0x1800FF with
        // only vertical set gives 0x1000FF.
        return (base & ~0x180000) | extra;
    }

    public static void processChildren(CardGame game) {
        switch (game.count) {
            default:
                Vector children = (Vector) game.slots[1];
                for (int i = 0; i < children.size(); i++) {
                    if ((CardGame) children.elementAt(i) == null) {
                        continue;
                    }
                    ActionDispatcher.removeFromList((CardGame) children.elementAt(i), game);
                }
                break;
            case 182:
                processChildren((CardGame) game.slots[2]);
                Engine.setCounter(0, -1, game);

                if ((CardGame) game.slots[1] != null
                        && ((CardGame[]) ((CardGame) game.slots[1]).slots[0])[10] != null) {
                    Engine.setCounter(1, 1, ((CardGame[]) ((CardGame) game.slots[1]).slots[0])[10]);
                }
                break;
        }
    }

    private static void computeActions(CardGame game) {
        CardGame root = Engine.getHolder((CardGame) game.slots[1]);
        CardGame grid = (CardGame) ((CardGame) game.slots[3]).slots[8];

        int total = getLastIndex(grid);
        boolean locked = ComponentUtil.showsAll((CardGame) game.slots[3]);

        for (int i = 0; i < total; i++) {
            if (!locked && !ActionDispatcher.isActive((byte) i, grid)) {
                continue;
            }

            CardGame node = ComponentUtil.getNode((byte) i, grid);
            if (!isFinalStage(node)) {
                continue;
            }

            if (ActionDispatcher.getKindByte(node) == 3 && node.mode == 0) {
                notifySlot((byte) i, root);
            } else {
                CardGame target = ((CardGame[]) root.slots[4])[(byte) i];
                performAction((byte) 0, false, target);
            }
        }

        game.phase = 1;
    }

    public static CardGame getSubNode(CardGame game) {
        return (CardGame) game.slots[2];
    }

    public static void applyShifts(int index, CardGame source, short x, short y, short width, short height, boolean invertX, boolean invertY, boolean mirror, boolean frame, CardGame repeat) {
        // The two invert flags pick one of four values in bits 16 and 17: neither gives 0, Y only
        // gives 0x10000, X only gives 0x20000, and both give 0x30000. OR-ing with 255 below fills
        // the low byte.
        int base = invertX ? (invertY ? 196608 : 131072) : (invertY ? 65536 : 0);
        int mask = adjustMask(base | 255, mirror, frame);

        short output = x;
        short baseline = y;
        // When X is inverted, the horizontal offset uses frame fields 6, 4 and 2 instead of field
        // 4 alone. All arithmetic is cast back to short, so large frame values wrap.
        if (invertX) {
            output = (short) (output + Engine.cell(index, 6, (short[]) repeat.slots[1])
                    - Engine.cell(index, 4, (short[]) repeat.slots[1])
                    - Engine.cell(index, 2, (short[]) repeat.slots[1]));
        } else {
            output = (short) (output + Engine.cell(index, 4, (short[]) repeat.slots[1]));
        }

        if (invertY) {
            baseline = (short) (baseline + Engine.cell(index, 7, (short[]) repeat.slots[1])
                    - Engine.cell(index, 5, (short[]) repeat.slots[1])
                    - Engine.cell(index, 3, (short[]) repeat.slots[1]));
        } else {
            baseline = (short) (baseline + Engine.cell(index, 5, (short[]) repeat.slots[1]));
        }

        // Only the mirror or frame path passes the offsets relative to x and y, together with the
        // clip rectangle. The plain path draws at the absolute output and baseline.
        if (mirror || frame) {
            CardGame image = (CardGame) repeat.slots[0];
            ComponentUtil.tileRegion(image,
                    Engine.cell(index, 6, (short[]) repeat.slots[1]),
                    Engine.cell(index, 7, (short[]) repeat.slots[1]),
                    (short) (output - x),
                    (short) (baseline - y),
                    Engine.cell(index, 0, (short[]) repeat.slots[1]),
                    Engine.cell(index, 1, (short[]) repeat.slots[1]),
                    Engine.cell(index, 2, (short[]) repeat.slots[1]),
                    Engine.cell(index, 3, (short[]) repeat.slots[1]),
                    x,
                    y,
                    width,
                    height,
                    mask,
                    source);
        } else {
            CardGame image = (CardGame) repeat.slots[0];
            drawSprite(image,
                    output,
                    baseline,
                    Engine.cell(index, 0, (short[]) repeat.slots[1]),
                    Engine.cell(index, 1, (short[]) repeat.slots[1]),
                    Engine.cell(index, 2, (short[]) repeat.slots[1]),
                    Engine.cell(index, 3, (short[]) repeat.slots[1]),
                    mask,
                    source);
        }
    }

    private static void setLevel(int value, CardGame game) {
        switch (game.count) {
            default:
                Engine.setSelected(value, true, game);
                break;
            case 94:
                Engine.setSelected(value, true, game);
                break;
        }
    }

    public static CardGame findCommonNode(CardGame game) {
        CardGame current = ComponentUtil.getSelected(game);
        if (current == null) {
            current = nextChild((CardGame) game.slots[4], (CardGame) game.slots[8]);
        }

        Vector values = new Vector(0, 32);
        ActionDispatcher.collectMatches(values, getCounter(3, (CardGame) game.slots[8]) - 1, (CardGame) game.slots[8]);
        boolean found = false;

        int count = ActionDispatcher.getDepth((CardGame) game.slots[8]);
        // Walks at most getDepth steps with nextChild, so the search ends even on a cycle. It
        // returns the first node in the collected set whose state is neither 3 nor 5, or null if
        // there is none.
        for (int step = 0; step < count; step++) {
            if (values.indexOf(current) >= 0
                    && ActionDispatcher.getKindByte(current) != 3
                    && ActionDispatcher.getKindByte(current) != 5) {
                found = true;
                break;
            }
            current = nextChild(current, (CardGame) game.slots[8]);
        }

        if (!found) {
            current = null;
        }

        values.removeAllElements();
        return current;
    }

    public static boolean tryAdvance(int value, CardGame game) {
        boolean consumed = false;
        switch (game.count) {
            case 25:
                switch (value) {
                    case 3:
                    case 4:
                        // Values 3 and 4 are consumed only when selected is 8, turn is 0, flag 11
                        // is off, and the engine is idle. In every other case this returns false.
                        if ((byte) game.selected == 8 && game.turn == 0
                                && !hasFlag((byte) 11, (CardGame) game.slots[17])
                                && !Engine.isBusy(game)) {
                            Engine.sendEvent((CardGame) game.slots[16], -119, value, (CardGame) game.slots[16]);
                            Engine.refresh((CardGame) game.slots[11]);
                            updateLayout(getCounter(8, game) > getCountAt(2, (CardGame) game.slots[16]), game);
                            consumed = true;
                        }
                        break;
                }
                break;
        }
        return consumed;
    }

    public static void writeShort(short value, CardGame game) {
        // Written big-endian, high byte first. Example: 0x1234 is written as 0x12 then 0x34.
        ComponentUtil.appendByte((byte) (value >> 8), game);
        ComponentUtil.appendByte((byte) (value & 255), game);
    }

    public static void resetSprite(CardGame game, byte value, CardGame group) {
        int codes = 1638450;
        switch (getTableVariant(game)) {
            case 1:
                codes = 1671219;
                break;
            case 2:
                codes = 1703988;
                break;
            case 3:
                codes = 1736757;
                break;
            case 4:
                codes = 1769526;
                break;
            case 5:
                codes = 1802295;
                break;
            case 6:
                codes = 1835064;
                break;
            case 7:
                codes = 1867833;
                break;
            case 8:
                codes = 1900602;
                break;
            case 9:
                codes = 1933371;
                break;
            case 10:
                codes = 1966140;
                break;
            case 11:
                codes = 1998909;
                break;
            case 12:
                codes = 2031678;
                break;
            case 13:
                codes = 2064447;
                break;
            case 14:
                codes = 2097216;
                break;
            case 15:
                codes = 2129985;
                break;
            case 16:
                codes = 2162754;
                break;
            case 17:
                codes = 2195523;
                break;
            case 18:
                codes = 2228292;
                break;
            case 19:
                codes = 2261061;
                break;
            case 20:
                codes = 2293830;
                break;
            case 21:
                codes = 2326599;
                break;
            case 0:
            default:
                codes = 1638450;
                break;
        }

        CardGame entry = ((CardGame[]) group.slots[4])[value];
        if (ComponentUtil.getSlotValue(7, entry) != 0) {
            CardGame sprite = (CardGame) entry.slots[12];
            // Any existing sprite is disposed before it is replaced, and this happens only when
            // property 7 is nonzero.
            if (sprite != null && (CardGame) entry.slots[12] != null) {
                ActionDispatcher.releaseTree((CardGame) entry.slots[12]);
            }
            entry.slots[12] = ComponentUtil.findByIndex(codes);
        }
    }

    public static void releaseLock() {
        // One depth counter for the runtime's own thread (index 1), one for all others (index 0).
        Engine.lockDepth[Thread.currentThread() == Engine.runtime.cursor ? 1 : 0]--;
    }

    public static void setWithDefault(CardGame game, int value, CardGame state) {
        walkChain(game, value, -1, state);
    }

    public static void advancePhase(byte phase, CardGame state) {
        CardGame display = ComponentUtil.getActiveState();
        if (ActionDispatcher.isZeroCount((CardGame) ((CardGame) display.slots[12]).slots[9])) {
            // In compact displays, phase is moved up by 2 before it selects the inner height, so
            // phases 1 and 2 become 3 and 4 and get 122 instead of 191.
            phase += 2;
        }

        int target = 1 != phase && 2 != phase ? 122 : 191;
        CardGame group = (CardGame) state.slots[7];
        ActionDispatcher.setInnerSize(ComponentUtil.getInnerWidth((CardGame) state.slots[7]), (short) target, group);
        ComponentUtil.setPhase(phase, state);
    }

    public static void resetRound(CardGame game) {
        ComponentUtil.reset(game);
        CardGame grid = (CardGame) game.slots[8];
        // Any empty grid slot below counter 2 is filled with a fresh node before the random pick.
        // Without this, getNode could return null.
        for (int i = 0; i < getCounter(2, grid); i++) {
            if (((CardGame[]) grid.slots[1])[i] == null) {
                ActionDispatcher.replaceSlot((byte) i, 0, new CardGame(-1, -1, 161), true, grid);
                Engine.initSlot((byte) 0, ((CardGame[]) grid.slots[1])[i]);
            }
        }

        game.mode = 0;
        game.step = 0;
        ComponentUtil.prepare((CardGame) game.slots[8]);
        // The start node is picked uniformly from 0 to count - 1, both ends included.
        game.slots[4] = ComponentUtil.getNode((byte) ActionDispatcher.randomBetween(
                (short) 0,
                (short) (ActionDispatcher.getDepth((CardGame) game.slots[8]) - 1)
        ), (CardGame) game.slots[8]);
        refreshGrid((CardGame) game.slots[8]);
    }

    public static boolean hasPositiveCount(int value, byte slot, CardGame game) {
        return ((int[][]) game.slots[3])[value][slot] > 0;
    }

    public static void setHighBit(boolean value, CardGame game) {
        walkChain(game, -128, value ? 1 : 0, game);
    }

    public static void setFlagChannel(boolean value, CardGame game) {
        switch (game.count) {
            case 16:
                ActionDispatcher.setShortAt(3, (short) (value ? 1 : 0), game);
                if (ComponentUtil.getSlotValue(5, game) != 0) {
                    if (value) {
                        Engine.setOffset(0, -350, game);
                        Engine.addChild(game, (CardGame) ComponentUtil.getActiveState().slots[8]);
                    } else {
                        ActionDispatcher.removeFromList(game, (CardGame) ComponentUtil.getActiveState().slots[8]);
                    }
                }
                break;
            default:
                if ((CardGame) game.slots[0] != null && ComponentUtil.getSlotValue(2, (CardGame) game.slots[0]) != 0) {
                    ComponentUtil.setEnabledState(value, (CardGame) game.slots[0]);
                }
                break;
        }
    }

    public static Pair copyPair(Pair source, Pair target) {
        target.first = source.first;
        target.second = source.second;
        return target;
    }

    public static void updateHud(CardGame state) {
        CardGame view = (CardGame) state.slots[19];
        int value = getCounter(8, state);
        // A view counter 3 equal to 3 forces the value to 4. Counter 7 flags the case where it
        // equals 2.
        if (getCounter(3, view) == 3) {
            value = 4;
        }
        if (Engine.isExpanded(view)) {
            Engine.setCounter(6, value, view);
        } else {
            Engine.setCounter(4, value, view);
        }
        Engine.setCounter(2, value, view);
        Engine.setCounter(7, getCounter(3, view) == 2 ? 1 : 0, view);
        Engine.setCounter(0, 0, view);
    }

    private static boolean checkAction(int value, CardGame state) {
        switch (state.count) {
            case 9:
                return true;
            case 58:
                if (value == 1) {
                    return ActionDispatcher.isFirstActive((CardGame[]) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[4]);
                }
                return true;
            case 158:
                if (value == 0) {
                    return ActionDispatcher.isFirstActive((CardGame[]) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[4]);
                }
                return true;
            default:
                return true;
        }
    }

    public static void writeBool(boolean value, CardGame game) {
        if (value) {
            ComponentUtil.appendByte((byte) 1, game);
        } else {
            ComponentUtil.appendByte((byte) 0, game);
        }
    }

    public static void broadcastNodes(CardGame root, int value, int index, byte context, CardGame state) {
        // Returns early on null. The instanceof check can only fail on null, since root is already
        // declared as a CardGame.
        if (root == null || !(root instanceof CardGame)
                || !isChainReachable(((CardGame) root).count, (short) 197)) {
            return;
        }
        if (context != 0) {
            // The context byte is moved into bits 16 to 23. A negative context sign-extends into
            // the top bits, and the trailing ">> 0" has no effect. A context of zero leaves
            // counter 1 unchanged.
            Engine.setCounter(1, context << 16 >> 0, root);
        }
        Engine.setCounter(2, value, root);
        setKeyRange(value, index, root);
        for (int i = 0; i < ((Vector) root.slots[1]).size(); i++) {
            ActionDispatcher.applyOffset(Engine.getChild(i, root), value, (int) context, state);
        }
    }

    public static void clearArrays(CardGame state) {
        if ((short[][]) state.slots[4] == null || (CardGame[]) state.slots[2] == null) {
            return;
        }

        if ((CardGame) state.slots[3] != null) {
            processChildren((CardGame) state.slots[3]);
        }

        int pairs = getCounter(1, state);
        int nodes = getCounter(2, state);
        // Entries below counter 1 clear both arrays. Entries up to counter 2 clear only the node
        // array. The pair array's entry at counter 1 is then cleared too, before both references
        // are dropped.
        for (int i = 0; i < pairs; i++) {
            ((short[][]) state.slots[4])[i] = null;
            ((CardGame[]) state.slots[2])[i] = null;
        }
        for (int i = pairs; i < nodes; i++) {
            ((CardGame[]) state.slots[2])[i] = null;
        }

        ((short[][]) state.slots[4])[getCounter(1, state)] = null;
        state.slots[4] = null;
        state.slots[2] = null;
    }

    public static short[] copyShorts(short[] source) {
        short[] output = new short[2];
        output[0] = source[0];
        output[1] = source[1];
        return output;
    }

    public static int randomInRange(int start, int end) {
        if (end == start) {
            return start;
        }
        // When end equals start, this returns without drawing a random number, so the generator is
        // not advanced. Otherwise the result lies in start..end only if nextRandom(false) is never
        // negative. The modulus is end - start + 1, so both ends are included.
        return start + nextRandom(false) % (end - start + 1);
    }

    public static int countRuns(CardGame state) {
        int count = 0;
        boolean active = false;

        int span = ActionDispatcher.countChars(((TextBuffer) state.slots[2]).chars);
        int height = ActionDispatcher.countChars(((TextBuffer) state.slots[1]).chars);
        TextBuffer text = (TextBuffer) state.slots[2];
        // The loop runs from 1 to span inclusive, relative to counter 0. The first zero byte found
        // while outside a match counts one extra run and stops the scan.
        for (int i = 1; i < span + 1; i++) {
            int index = getCounter(0, state) + i;
            if (text.chars[index] == 0 && !active) {
                count++;
                break;
            }

            if (ActionDispatcher.matchesPattern(text.chars, getCounter(0, state) + i, height, state)) {
                if (!active || state.phase != 0) {
                    count++;
                }
                active = true;
                // After a match, i jumps past the matched text; the loop's own i++ supplies the
                // last step. A run that follows straight after another match counts again only
                // when phase is nonzero.
                i += height - 1;
            } else {
                active = false;
            }
        }

        return count;
    }

    public static int readRange(TextBuffer source, int start, int end, CardGame state) {
        return Engine.measureText(source, start, end, true, state);
    }

    public static void applyCellStyle(int index, CardGame state) {
        CardGame style = (CardGame) state.slots[5];
        if (style != null) {
            // The frame table holds 8 shorts per frame, so index wraps modulo length / 8. Example:
            // a table of 24 shorts holds 3 frames, and index 5 becomes 2. An empty table makes
            // this a divide by zero.
            index %= ((short[]) style.slots[1]).length >> 3;
            ComponentUtil.setFrame(0, index, state);
            short x = Engine.cell(index, 6, (short[]) style.slots[1]);
            short y = Engine.cell(index, 7, (short[]) style.slots[1]);
            if (ComponentUtil.getSlotValue(0, state) != 0) {
                x = ComponentUtil.getCursor(state);
            }
            if (ComponentUtil.getSlotValue(1, state) != 0) {
                y = ActionDispatcher.getX(state);
            }
            ComponentUtil.setPosition(x, y, state);
        }
    }

    private static void drainQueue(CardGame queue) {
        byte start = (byte) queue.step;
        ComponentUtil.setAttribute((byte) 0, queue);

        // Steps the queue until its step byte comes back round to the value saved at entry, so it
        // relies on stepQueue/advance eventually cycling back. The comparison is done as a byte on
        // both sides.
        while (start != (byte) queue.step) {
            Engine.stepQueue(queue);
            ActionDispatcher.advance(queue);
        }

        // The pending node is replayed only when the queue ends at step 0. Mode 1 is held while
        // advancing and set back to 0 afterwards.
        if ((byte) queue.step == 0) {
            CardGame pending = (CardGame) ((CardGame) queue.slots[2]).slots[3];
            byte view = (byte) pending.index;
            ComponentUtil.setAttribute((byte) -1, pending);
            pending.mode = 1;
            pending.step = 1;
            while (view != (byte) pending.index) {
                advanceTurn(pending);
                applyAllChildren((CardGame) pending.slots[0]);
            }
            pending.mode = 0;
        }

        queue.mode = 0;
    }

    public static void loadResource(int index, CardGame game) {
        int count = getCounter(3, game);
        if (count > 0) {
            int total = getCounter(1, game);
            // With a positive chunk count, counter 4 is set to the full count for every index
            // below counter1 / count. Otherwise it gets the remainder. Example: counter1 = 10 and
            // count = 3 give total 3, so indexes 0 to 2 get 3 and later ones get 10 - 9 = 1. A
            // count of zero or less leaves counter 4 unchanged, which also avoids dividing by
            // zero.
            Engine.setCounter(4, (index < (total /= count)) ? count : (getCounter(1, game) - (total *= count)), game);
        }
        Engine.setCounter(2, 0, game);

        TextBuffer base = (TextBuffer) game.slots[2];
        TextBuffer buffer = Engine.joinText(new TextBuffer(index).chars, base);

        String path = Engine.readString(buffer, 0, ActionDispatcher.countChars(buffer.chars));
        // The resource is looked up through the class of System.out. A missing resource gives
        // null, which is stored so callers can test slots[3].
        InputStream input = System.out.getClass().getResourceAsStream(path);
        if (input == null) {
            game.slots[3] = null;
        } else {
            game.slots[3] = input;
        }
    }

    public static boolean handleCloseEvent(CardGame context, int index, int phase, CardGame state) {
        // Only event -128 from slots[11] in phase 0 updates the selection and hides the two
        // optional views. Every event is passed on to handleEvent regardless.
        if (index == -128 && context == (CardGame) state.slots[11] && phase == 0) {
            Engine.setCounter(8, getCountAt(2, (CardGame) state.slots[16]), state);
            CardGame grid = (CardGame) state.slots[16];
            ActionDispatcher.setFlags(false, false, ComponentUtil.nodeAt(getCounter(8, state), grid));

            CardGame scroller = (CardGame) state.slots[15];
            if (scroller != null) {
                ActionDispatcher.setEnabled(false, scroller);
            }

            CardGame viewport = (CardGame) state.slots[2];
            if (viewport != null) {
                ActionDispatcher.setEnabled(false, viewport);
            }
        }
        return ComponentUtil.handleEvent(context, index, phase, state);
    }

    private static short scaleDelta(byte type, short start, short end) {
        // Type 0 gives 0, type 1 gives half of start - end, and any other type gives the full
        // difference. Example: start 10, end 3, type 1 gives 3.
        return (short) (0 == type ? 0 : (1 == type ? ((short) (start - end)) >> 1 : start - end));
    }

    public static CardGame selectFromFirst(int index, CardGame[] states) {
        return Engine.getNodeAt(index, states[0]);
    }

    public static void assignChannel(CardGame source, int channel, CardGame target) {
        int offset = getCounter(0, target);
        int[] values = { Engine.parseValue(new TextBuffer(Engine.getText((CardGame) source.slots[1]))) };

        Engine.setKeyframe(0, 0, values, (short[]) source.slots[2]);
        Engine.setKeyframe(1, (short) offset, new int[] { channel }, (short[]) source.slots[2]);
        Engine.copyRange((CardGame) source.slots[0], 0, getCounter(0, target), (CardGame) target.slots[2]);
    }

    /**
     * The lock is taken before the try block and released after it, on both the success and the
     * failure path. Any Throwable closes any partly built player and leaves slots[2] null, so the
     * return value reports success.
     */
    public static boolean startPlayer(CardGame state) {
        ComponentUtil.acquireLock();
        try {
            state.slots[2] = Manager.createPlayer(
                    new ByteArrayInputStream(Engine.toBytes((CardGame) state.slots[0])),
                    (String) state.slots[1]
            );
            ((Player) state.slots[2]).addPlayerListener((CardGame) getRoot().slots[0]);
            ((Player) state.slots[2]).realize();
        } catch (Throwable ignored) {
            if ((Player) state.slots[2] != null) {
                ((Player) state.slots[2]).close();
            }
            state.slots[2] = null;
        }
        releaseLock();
        return (Player) state.slots[2] != null;
    }

    public static void resetDelay(CardGame state) {
        ActionDispatcher.stop(state);
        state.pending = -1;
    }

    public static void ensureMinimum(CardGame state) {
        // Raises counter 0 to the minimum and copies it into counter 5. Counter 4 then maps 3 to
        // 6, 4 to 7, and anything else to 5.
        if (getCounter(0, state) < ComponentUtil.getMinimum(state)) {
            Engine.setCounter(0, ComponentUtil.getMinimum(state), state);
            Engine.setCounter(5, getCounter(0, state), state);
            if (getCounter(4, state) == 3) {
                Engine.setCounter(4, 6, state);
            } else if (getCounter(4, state) == 4) {
                Engine.setCounter(4, 7, state);
            } else {
                Engine.setCounter(4, 5, state);
            }
        }
    }
}
