import java.util.Vector;
import javax.microedition.rms.RecordStore;

public final class ActionDispatcher {

    /**
     * Lays out the visible run of seats inside the bounds node in slots[9]. When slot value 4 is
     * set and the run fits, it is centred; otherwise it is aligned to the first active seat. Slot
     * value 3 chooses the vertical axis over the horizontal one.
     */
    public static void arrangeItems(CardGame node) {
        if (ActionRules.getCountAt(1, node) > 0) {
            CardGame player = ActionRules.findFirstActiveSeat(node);
            CardGame position = ActionRules.findLastActiveChild(node);
            CardGame bounds = (CardGame) node.slots[9];
            boolean overflow;

            // The extent is the far edge of the last active seat measured from the first. With the
            // accumulated offsets that is edge(last) + offset(last) - offset(first), compared
            // against the bounds size on the same axis.
            if (ComponentUtil.getSlotValue(3, node) != 0) {
                CardGame pos = ActionRules.findLastActiveChild(node);
                short cpos = ActionRules.getAccumulatedOffset(pos);
                cpos = (short) (getX(pos) + cpos - ActionRules.getAccumulatedOffset(ActionRules.findFirstActiveSeat(node)));

                overflow = cpos > getX(bounds);
            } else {
                CardGame pos = ActionRules.findLastActiveChild(node);
                short cpos = ComponentUtil.computeOffset(pos);
                cpos = (short) (ComponentUtil.getCursor(pos) + cpos - ComponentUtil.computeOffset(ActionRules.findFirstActiveSeat(node)));

                overflow = cpos > ComponentUtil.getCursor(bounds);
            }

            short x = ComponentUtil.getSlotValue(0, bounds);
            short y = ComponentUtil.getSlotValue(1, bounds);

            // Centring puts the start at minus half of (bounds size + first offset - far
            // coordinate of the last seat). Example: size 100, offset 0, last seat ending at 59
            // (index 40 + cursor 20 - 1) gives -(100 + 0 - 59) / 2 = -20.
            if (ComponentUtil.getSlotValue(4, node) != 0 && !overflow) {
                if (ComponentUtil.getSlotValue(3, node) != 0) {
                    y = (short) (-(getX(bounds) + Engine.getOffsetY(player) - (short) (position.turn + position.step - 1)) / 2);
                } else {
                    x = (short) (-(ComponentUtil.getCursor(bounds) + ComponentUtil.getOffsetX(player) - (short) (position.index + position.cursor - 1)) / 2);
                }
            } else {
                if (ComponentUtil.getSlotValue(3, node) != 0) {
                    y = Engine.getOffsetY(player);
                } else {
                    x = ComponentUtil.getOffsetX(player);
                }
            }

            ActionRules.setPosition(x, y, bounds);
        }

        // Runs even when nothing is counted at 1, so flags and range are always refreshed.
        refreshFlags(node);
        updateRange(node);
    }

    /** Сохраняет (intent != 0) или загружает (intent == 0) данные через хранилище записей. */
    public static boolean syncRecordStore(int intent, CardGame candidate) {
        boolean success;
        RecordStore store;
        boolean remaining;
        int index;

        if (intent == 0) {
            store = null;
            try {
                store = RecordStore.openRecordStore(
                        Engine.readString((TextBuffer) candidate.slots[2], 0, countChars(((TextBuffer) candidate.slots[2]).chars)), false);
                success = true;
            } catch (Exception e2) {
                success = false;
            }
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
                success = false;
            }
            if (success) {
                int bufferSize = ComponentUtil.measureSize(candidate);

                // Mode byte 0 reads and 1 writes; the buffer is sized from measureSize of the same
                // node.
                CardGame restored = new CardGame((TextBuffer) candidate.slots[2], (byte) 0, bufferSize);
                // Runs before the restored data is checked, so it happens even when the record
                // turns out to be invalid.
                ActionRules.closeAll(candidate);
                // The record is applied only when it starts with the same marker int that the save
                // branch writes first. The stored counter is read next, then one entry per slot.
                if (ActionRules.hasContent(restored) && Engine.readInt(restored) == -802096384) {
                    Engine.setCounter(1, Engine.readInt(restored), candidate);

                    for (int i = 0; i < ActionRules.getCounter(0, candidate); i++) {
                        readFrame(restored, ((CardGame[])candidate.slots[1])[i]);
                    }
                }

                ComponentUtil.stopMedia(restored);

            }
        } else {
            // Saving is skipped when every entry has phase 0, so a store of empty entries is never
            // written.
            remaining = false;
            for (index = 0; index < ActionRules.getCounter(0, candidate); index++) {
                if (((CardGame[])candidate.slots[1])[index].phase != 0) {
                    remaining = true;
                    break;
                }
            }
            if (remaining) {
                int bufferSize = ComponentUtil.measureSize(candidate);

                CardGame output = new CardGame((TextBuffer) candidate.slots[2], (byte) 1, bufferSize);
                Engine.writeInt(-802096384, output);
                // The save counter is incremented before it is written, so each save stores a
                // value one higher than the last one loaded or saved.
                index = ActionRules.getCounter(1, candidate) + 1;
                Engine.setCounter(1, index, candidate);
                Engine.writeInt(index, output);

                for (int i = 0; i < ActionRules.getCounter(0, candidate); i++) {
                    ComponentUtil.copyState(output, ((CardGame[])candidate.slots[1])[i]);
                }

                ComponentUtil.stopMedia(output);

            }
        }
        // Returns true whatever happened in the store operations.
        return true;
    }

    public static int getItemCount(CardGame node) {
        switch (node.count) {
            default:
                return ActionRules.getCounter(1, node);
            case 35:
                return ActionRules.getCounter(0, node);
        }
    }

    /**
     * Count 190 delegates to the node in slots[14]. In the two-counter mode the reward is spread
     * over three draws that add up to the limit.
     */
    public static int computeReward(CardGame query) {
        switch (query.count) {
            default: {
                if (ActionRules.getCounter(1, (CardGame)query.slots[1]) == 2) {
                    int tier = Engine.getTier((CardGame)query.slots[1]);
                    if (tier == 1) {
                        return 1000;
                    }
                    int limit = 5000;
                    int step = 1000;
                    if (tier == 3) {
                        limit = 10000;
                        step = 2000;
                    }
                    int value;
                    // The third draw (counter 3 == 2) pays what is left of the limit and resets
                    // both counters for the next round.
                    if (ActionRules.getCounter(3, query) == 2) {
                        value = limit - ActionRules.getCounter(0, query);

                        Engine.setCounter(0, 0, query);
                        Engine.setCounter(3, 0, query);
                    } else {
                        // Each draw keeps at least one step in reserve for every remaining draw,
                        // in 500 units. Example: limit 5000, step 1000, nothing paid, no draws:
                        // (5000 - 0 - 3 * 1000) / 500 = 4. The value is then 1000 + r * 500, where
                        // r is taken from randomInRange(0, 4).
                        value = step + ActionRules.randomInRange(0, (limit - ActionRules.getCounter(0, query) - (3 - ActionRules.getCounter(3, query)) * step) / 500) * 500;

                        Engine.setCounter(0, ActionRules.getCounter(0, query) + value, query);
                        Engine.setCounter(3, ActionRules.getCounter(3, query) + 1, query);
                    }

                    return value;
                }
                if (Engine.isSpecialMode((CardGame)query.slots[1])) {
                    return 1000;
                }
                if (isZeroCount((CardGame)query.slots[1])) {
                    return lookupValue(Engine.getLevel((CardGame)query.slots[1]), 0);
                }
                if (ActionRules.getCounter(1, (CardGame)query.slots[1]) == 3) {
                    return 1000;
                }
                return lookupValue(Engine.getLevel((CardGame)query.slots[1]), 1);
            }
            case 190:
                return computeReward((CardGame)query.slots[14]);
        }
    }

    public static void setShortAt(int intpos, int value, CardGame node) {
        Engine.setValue(1, 0, node);
        ((short[]) node.slots[10])[intpos] = (short) value;
    }

    /**
     * Count 145 takes label 3 from its own entry when its counter 1 is listed in the active state.
     * Otherwise it takes label 1 from a looked-up manager, which is then released.
     */
    public static TextBuffer getTarget(CardGame candidate) {
        TextBuffer labels;

        switch (candidate.count) {
            case 145:
                if (ActionRules.isListed(ActionRules.getCounter(1, candidate),
                        (CardGame)((CardGame) ComponentUtil.getActiveState().slots[12]).slots[2])) {
                    labels = (TextBuffer) Engine.getEntry(3, (CardGame)((CardGame)candidate.slots[3]).slots[1]);
                } else {
                    CardGame manager = ComponentUtil.findByIndex(-2144239532);
                    labels = (TextBuffer) Engine.getEntry(1, (CardGame)manager.slots[1]);

                    releaseTree(manager);
                }
                return labels;
            case 96:
                int labelIndex = 3;
                // Only the low byte of mode is compared.
                if ((byte) candidate.mode == 7) {
                    labelIndex = 8;
                }
                return (TextBuffer) Engine.getEntry(labelIndex, (CardGame)((CardGame)candidate.slots[3]).slots[1]);
            default:
                return (TextBuffer) Engine.getEntry(3, (CardGame)((CardGame)candidate.slots[3]).slots[1]);
        }
    }

    public static CardGame readPayload(CardGame request, CardGame result) {
        switch (result.count) {
            default:
                result.slots[0] = ActionRules.allocBytes(Engine.readInt(request), request);
                return result;
            case 22:
                // For count 22, a list of int arrays follows the fixed 17 bytes only when the
                // first of those bytes is above 3. The number of arrays is stored in phase.
                short[] str = (short[]) ActionRules.decodeValue((byte) 52, false, false, request);
                result.slots[2] = str;
                Engine.readInt(request);
                result.slots[0] = ActionRules.allocBytes(17, request);
                if (((byte[]) result.slots[0])[0] > 3) {
                    result.phase = Engine.getSize(request);

                    if (result.phase > 0) {
                        result.slots[1] = new int[result.phase][];
                    }
                    for (int i = 0; i < result.phase; i++) {
                        ((int[][])result.slots[1])[i] = (int[]) ActionRules.decodeValue((byte) 111, false, false, request);
                    }
                }
                return result;
            case 105:
                // The payload length is 3 bytes per counted item plus 4.
                result.slots[0] = ActionRules.allocBytes(Engine.getSize(request) * 3 + 4, request);
                return result;
        }
    }

    /**
     * The resulting codes are zero-terminated, so the array is one longer than the string. "ab"
     * gives {97, 98, 0}.
     */
    public static TextBuffer encodeString(String str) {
        char[] list = str.toCharArray();
        short codes[] = new short[list.length + 1];

        for (int i = 0; i < list.length; i++) {
            codes[i] = (short) list[i];
        }
        codes[(codes.length - 1)] = 0;

        return new TextBuffer(codes);
    }

    public static void initSlots(CardGame node) {
        CardGame factory = ComponentUtil.findByIndex(1474605);
        CardGame srcManager = (CardGame) factory.slots[1];
        byte activeIndex = Engine.currentSeat();
        int maxPlayers = getDepth((CardGame) ComponentUtil.getLayerBase().slots[8]);
        Engine.setCounter(0, maxPlayers, node);
        CardGame[] slots = new CardGame[ActionRules.getCounter(0, node)];
        node.slots[4] = slots;
        CardGame bankState = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[9];
        boolean isZero = isZeroCount(bankState);
        for (int i = 0; i < ActionRules.getCounter(0, node); i++) {
            // The local seat gets a node of kind 70. The other seats get kind 137, carrying their
            // own index, or 2 for every one of them in zero-count mode.
            if (i == activeIndex) {
                ((CardGame[])node.slots[4])[i] = new CardGame(activeIndex, 70);
            } else if (isZero) {
                ((CardGame[])node.slots[4])[i] = new CardGame((byte) 2, 137);
            } else {
                ((CardGame[])node.slots[4])[i] = new CardGame((byte) i, 137);
            }
            ComponentUtil.dispatch(((CardGame[])node.slots[4])[i]);
        }

        TextBuffer poolName = (TextBuffer) Engine.getEntry(32, srcManager);
        node.slots[3] = poolName;

        CardGame pool = (CardGame) Engine.getEntry(187, srcManager);
        node.slots[2] = pool;

        CardGame presets = (CardGame) Engine.getEntry(186, srcManager);
        node.slots[1] = presets;

        // The factory is released only after every entry has been copied out of its manager.
        releaseTree(factory);
    }

    /** Возвращает сумму первых значений массива slots[2]. */
    public static int sumCounts(CardGame node) {
        int total = 0;
        for (int i = 0; i < ActionRules.getCounter(2, node); i++) {
            total += ((int[])node.slots[2])[i];
        }

        return total;
    }

    /**
     * The counter is incremented before the store, so the value lands one past the old count.
     */
    public static void appendValue(int value, CardGame node) {
        int[] values = (int[]) node.slots[1];
        int idx = ActionRules.getCounter(0, node) + 1;
        Engine.setCounter(0, idx, node);
        values[idx] = value;
    }

    public static void initState(CardGame node) {
        CardGame registry = ComponentUtil.findByIndex(1474605);
        CardGame manager = (CardGame) registry.slots[1];
        CardGame holder = (CardGame) Engine.getEntry(169, manager);
        node.slots[1] = new CardGame(holder, 184);

        node.slots[0] = (CardGame) Engine.getEntry(170, manager);

        CardGame cur = (CardGame)((CardGame) ComponentUtil.getActiveState().slots[12]).slots[9];
        int type = -1;
        if (Engine.isSpecialMode(cur)) {
            type = 2;
        } else if (ActionRules.getCounter(1, cur) == 1 || isZeroCount(cur)) {
            type = 0;
        } else if (ActionRules.getCounter(1, cur) == 2 || ActionRules.getCounter(1, cur) == 3) {
            type = 1;
        }

        ActionRules.selectIndex(type, (CardGame) node.slots[0]);

        node.slots[2] = (CardGame) Engine.getEntry(168, manager);

        releaseTree(registry);
    }

    public static void layoutRows(CardGame node) {
        int rowMode = ActionRules.getCountAt(2, (CardGame) node.slots[18]);
        boolean isEnabled = rowMode != 2;

        CardGame checkbox = (CardGame) Engine.getEntry(4, (CardGame) node.slots[6]);
        ComponentUtil.setActive(isEnabled, checkbox);
        // Row mode 2 disables the checkbox and clears the selection at index 0 of the table, then
        // refreshes it.
        if (rowMode == 2) {
            Engine.setSelected(0, false, (CardGame) node.slots[17]);
            CardGame row = (CardGame) node.slots[17];
            refreshFlags(row);
            updateRange(row);
        }

        int countColumns = ActionRules.getCountAt(1, (CardGame) node.slots[17]);
        int rowCount = ActionRules.getCountAt(2, (CardGame) node.slots[19]);
        TextBuffer sep = new TextBuffer(encodeString("/"));

        for (int i = 0; i < countColumns; i++) {
            CardGame item = Engine.getChild(0, ComponentUtil.getSlotAt(i, (CardGame) node.slots[17]));
            // Each cell shows half the table value, a slash, then the full value, e.g. "20/40".
            TextBuffer str = new TextBuffer(readTableValue(rowCount, i, rowMode, true) / 2);
            int v = readTableValue(rowCount, i, rowMode, true);
            TextBuffer valueText = new TextBuffer(v);

            Engine.appendChars(sep.chars, str);
            Engine.appendChars(valueText.chars, str);

            ComponentUtil.applyLocale(str, item);
        }
    }

    public static short[] getSizeArray(CardGame data) {
        return Engine.makeRect(data.index, data.turn, data.cursor, data.step);
    }

    public static void setEnabled(boolean state, CardGame data) {
        CardGame targetFactory;

        switch (data.count) {
            case 76:
                if ((CardGame)data.slots[0] != null) {
                    setEnabled(state, (CardGame)data.slots[0]);
                }
                return;
            case 124:
                if ((CardGame)data.slots[0] != null) {
                    setEnabled(state, (CardGame)data.slots[0]);
                }
                return;
            case 144:
                CardGame updates = (CardGame)((CardGame)data.slots[0]).slots[1];
                targetFactory = (CardGame) Engine.getEntry(0, updates);
                if (state) {
                    ComponentUtil.linkChild(ComponentUtil.getActiveState(), targetFactory);
                } else {
                    ComponentUtil.linkChild(null, targetFactory);
                }
                return;
            default:
                // Nothing happens unless the state actually changes. The active state is marked
                // before and after the change when this node is active.
                if (data.mode != (state ? 1 : 0)) {
                    if (ComponentUtil.hasMode(data)) {
                        setLowFlag(true, ComponentUtil.getActiveState());
                    }
                    data.mode = (short)(state ? 1 : 0);
                    if (data.count == 174) {
                        if (ComponentUtil.hasMode(data)) {
                            if (data.selected != 0) {
                                if (ComponentUtil.hasMode(data)) {
                                    setLowFlag(true, ComponentUtil.getActiveState());
                                }
                            }
                        }
                    }
                    if (ComponentUtil.hasMode(data)) {
                        setLowFlag(true, ComponentUtil.getActiveState());
                    }
                }
                return;
        }
    }

    /**
     * Writes each char as two bytes, high byte first, and returns the next free position. 'A'
     * becomes 0x00 0x41, and buf needs 2 * length bytes from bufPos.
     */
    public static int writeString(String name, byte[] buf, int bufPos) {
        int len = name.length();

        for (int i = 0; i < len; i++) {
            char c = name.charAt(i);

            buf[bufPos++] = (byte) (c >>> 8);
            buf[bufPos++] = (byte) (c & 0xFF);
        }

        return bufPos;
    }

    /**
     * The field order here is the serialized layout, so any reader must consume the fields in
     * exactly this sequence. That is 4 pairs from slots[6], then the single pair in slots[5].
     */
    public static void writeHeader(CardGame target, CardGame source) {
        Engine.writeInt(ActionRules.getCounter(2, source), target);
        ComponentUtil.appendByte((byte) source.step, target);
        Engine.writeInt(ActionRules.getCounter(3, source), target);
        Engine.writeInt(ActionRules.getCounter(5, source), target);
        Engine.writeInt(ActionRules.getCounter(1, source), target);
        Engine.writeInt(((byte[]) source.slots[1])[0], target);
        Engine.writeInt(((byte[]) source.slots[1])[1], target);
        Engine.writeInt(((byte[]) source.slots[2])[0], target);
        Engine.writeInt(((byte[]) source.slots[2])[1], target);
        for (int i = 0; i < 4; i++) {
            ComponentUtil.appendByte(((Pair[]) source.slots[6])[i].first, target);

            Engine.writeInt(((Pair[]) source.slots[6])[i].second, target);
        }
        ComponentUtil.appendByte(((Pair) source.slots[5]).first, target);
        Engine.writeInt(((Pair) source.slots[5]).second, target);
        ComponentUtil.appendByte((byte)(source.phase == 1 ? 1 : 0), target);
        ActionRules.writeBool(source.mode != 0, target);
    }

    /** Индексы 0–17 объединяются по три, 18–21 получают отдельные группы, остальные дают -1. */
    private static int groupIndex(int index, CardGame[] nodes) {
        int group;
        switch (index) {
            case -1:
                group = -1;
                break;
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                group = index / 3;
                break;
            case 18:
                group = 3;
                break;
            case 19:
                group = 4;
                break;
            case 20:
                group = 6;
                break;
            case 21:
                group = 7;
                break;
            default:
                group = -1;
                break;
        }
        return group;
    }

    public static void commitChange(boolean forceMove, CardGame node) {
        // Nothing is committed once all entries are already present. The seat index comes from the
        // active state unless forceMove is set, in which case the node's own seat is used.
        if (!hasAllEntries(forceMove, node)) {
            CardGame session = ComponentUtil.getCurrentPlayer();
            int index;

            if (!forceMove) {
                index = ActionRules.getCounter(0, (CardGame)((CardGame) ComponentUtil.getActiveState().slots[12]).slots[2]);
            } else {
                index = ActionRules.getSeatIndex(node);
            }

            ActionRules.setBlindTimeout(index - Engine.convertValue(Engine.getValue((CardGame)node.slots[1])), session);

            ActionRules.assignChannel((CardGame)node.slots[1], index, session);

            if (ActionRules.getCounter(0, (CardGame)((CardGame) ComponentUtil.getActiveState().slots[12]).slots[12]) != 0) {
                applyBetLevel(session);
            }

            ComponentUtil.moveEntry((byte) 10, (byte) 1, -84, (CardGame)((CardGame) ComponentUtil.getActiveState().slots[12]).slots[0]);
        }
    }

    public static void setOffsets(short fx, short fy, CardGame node) {
        ((int[]) node.slots[2])[4] = fx;
        ((int[]) node.slots[2])[5] = fy;
    }

    public static void updateLevel(CardGame node) {
        if (ActionRules.getCounter(7, node) != 6) {
            if (ActionRules.getCounter(0, node) < lookupValue(ActionRules.getCounter(7, node), 2)) {
                Engine.setCounter(7, 6, node);
            }
        }

        // Level 6 means no level is assigned. A new one is picked only when the amount reaches the
        // level-0 threshold, and a set phase clears back to level 0 instead.
        if (ActionRules.getCounter(7, node) == 6 && ActionRules.getCounter(0, node) >= lookupValue(0, 2)) {
            if (node.phase != 0) {
                Engine.setCounter(7, 0, node);
                node.phase = 0;
            } else {
                // A roll of 1 to 100 falls into consecutive buckets. Bucket i covers [previous
                // limit, previous limit + bonus i), starting at 1. With bonuses 10 and 20, level 0
                // is 1–10 and level 1 is 11–30. The loop stops at the first hit.
                short generatedValue = randomBetween((short) 1, (short) 100);
                int luckLimit = 1;
                for (int i = 0; i < 5 && ActionRules.getCounter(7, node) == 6; i++) {
                    int index = luckLimit;
                    int luckBonus = 0;
                    int amount = ActionRules.getCounter(0, node);
                    int curr = -1;

                    // The amount tier selects the bonus column. Below 750 there is no tier, the
                    // bonus is 0 and the bucket is empty.
                    if (amount >= 750 && amount < 5000) {
                        curr = 0;
                    } else if (amount >= 5000 && amount < 25000) {
                        curr = 1;
                    } else if (amount >= 25000 && amount < 100000) {
                        curr = 2;
                    } else if (amount >= 100000 && amount < 350000) {
                        curr = 3;
                    } else if (amount >= 350000) {
                        curr = 4;
                    }
                    if (curr != -1) {
                        CardGame playerParams = ComponentUtil.findByIndex(917532);
                        // Bonus entries are stored five per level, one for each tier, starting at
                        // 55.
                        luckBonus = ((Integer) Engine.getEntry(55 + i * 5 + curr, (CardGame)playerParams.slots[1])).intValue();

                        releaseTree(playerParams);
                    }
                    luckLimit += luckBonus;
                    if (generatedValue >= index && generatedValue < luckLimit) {
                        Engine.setCounter(7, i, node);
                    }
                }
            }
        }
    }

    public static void layoutChildren(CardGame node, int width) {
        CardGame frame = Engine.getChild(0, node);
        CardGame parent = Engine.getChild(1, node);
        CardGame child = ComponentUtil.getSlotAt(0, node);
        CardGame left = Engine.getChild(0, parent);
        CardGame right = Engine.getChild(1, parent);
        short pw = ComponentUtil.getCursor(node);
        short ph = (getX(node));
        short bw = ComponentUtil.getCursor(child);
        short bh = (getX(child));
        short bx = Engine.getOffsetY(child);
        short lw = ComponentUtil.getCursor(left);
        int ly = bx + (bh - getX(left)) / 2;
        // The frame is centred horizontally. The left child sits just left of it and the right
        // child just right of it, both centred vertically on the frame.
        int rx = (pw - bw) / 2;
        int ry = ly;

        setPosition((short) rx, (short) 0, frame);
        ComponentUtil.setPosition(bw, bh, frame);

        (node.slots)[7] = right;
        (node.slots)[8] = left;
        (node.slots)[9] = frame;
        ComponentUtil.setPosition(pw, ph, parent);
        setPosition((short) 0, (short) 0, parent);
        setPosition((short) ((short) rx - lw), (short) ly, left);
        setPosition((short) (rx + bw), (short) ry, right);

        int cx = 0;
        int itemsCount = ActionRules.getCountAt(1, node);

        // Items are placed in a row inside the frame, each one frame-width further along.
        for (int i = 0; i < itemsCount; i++) {
            CardGame item = ComponentUtil.getSlotAt(i, node);
            ComponentUtil.linkChild(frame, item);
            setPosition((short) cx, bx, item);
            cx += bw;

            CardGame container = Engine.getChild(0, item);
            // Inner children of the 174 kind are centred vertically within the frame height.
            if (container instanceof CardGame && ActionRules.isChainReachable((((CardGame) container)).count, (short) 174)) {
                CardGame innerInv = Engine.getChild(0, item);
                short offY = (short) (((bh) - getX(innerInv)) / 2);

                setPosition(ComponentUtil.getOffsetX(innerInv), offY, innerInv);
            }
        }

        arrangeItems(node);
        Engine.setSelected(width, false, node);
    }

    public static void applyOffset(CardGame offset, int first, int second, CardGame node) {
        ActionRules.broadcastNodes(offset, first, second, (byte) 0, node);
    }

    public static void applyLevel(CardGame specs, byte increase, int level, CardGame node) {
        broadcastEntry(specs, increase, level, (byte) 0, node);
    }

    public static void saveItems(CardGame node) {
        int itemsCount = getDepth((CardGame) node.slots[8]);

        for (int i = 0; i < itemsCount; i++) {
            // Kinds 0 and 2 are skipped. Other items are scored on 7 bytes: the 5 shared bytes
            // followed by their own 2.
            if (getKindByte(ComponentUtil.getSlotAt((byte) i, (CardGame) node.slots[8])) != 2 && getKindByte(ComponentUtil.getSlotAt((byte) i, (CardGame) node.slots[8])) != 0) {
                CardGame item = ComponentUtil.getSlotAt((byte) i, (CardGame) node.slots[8]);
                byte[] source = (byte[]) ((CardGame) node.slots[8]).slots[4];
                byte[] buffer = new byte[7];
                ActionRules.copyBytes(source, buffer, 5);
                buffer[5] = (((byte[]) item.slots[1]))[0];
                buffer[6] = (((byte[]) item.slots[1]))[1];

                CardGame result = new CardGame(104);

                Engine.setCounter(3, ActionRules.evaluateHand(buffer, 7, result), item);
                copyBuffer((ByteQueue) result.slots[4], (ByteQueue) item.slots[3]);
            }
        }
    }

    public static void resetState(byte[] src, int size, CardGame node) {
        for (int i = 0; i < ((Vector) node.slots[7]).size(); i++) {
            CardGame param = (CardGame) ((Vector) node.slots[7]).elementAt(i);
            // Turn becomes 1 for any nonzero kind, and all three flags are cleared.
            param.turn = (short) (getKindByte(param) != 0 ? 1 : 0);
            ((boolean[])param.slots[8])[0] = false;
            ((boolean[])param.slots[8])[1] = false;
            ((boolean[])param.slots[8])[2] = false;
        }

        ActionRules.copyBytes(src, (byte[]) node.slots[1], 5);
        node.index = (short) size;
        // The cursor starts at the given size, and mode and phase are cleared before the table is
        // rebuilt.
        node.cursor = node.index;
        node.mode = 0;
        node.phase = 0;
        ActionRules.buildTable(node);
    }

    public static void bindSlots(int width, int value, CardGame node) {
        switch (node.count) {
            default:
                Engine.initRange(width, value, node);
                return;
            case 137:
                CardGame sourceFactory = ComponentUtil.findByIndex(1474605);
                CardGame sourceManager = (CardGame) sourceFactory.slots[1];

                (node.slots)[15] = (CardGame) Engine.getEntry(width++, sourceManager);
                (node.slots)[13] = (CardGame) Engine.getEntry(width++, sourceManager);
                (node.slots)[14] = new CardGame(Engine.getChild(3, (CardGame) (node.slots)[15]), 184);
                setPosition((short) 0, Engine.getOffsetY((CardGame) ((node.slots)[15])), (CardGame) (node.slots)[15]);
                setEnabled(false, (CardGame) ((node.slots)[15]));
                releaseTree(sourceFactory);
                Engine.initRange(width, value, node);
                return;
        }
    }

    public static boolean checkShorts(byte layer, short[] values, CardGame node) {
        Engine.fillShorts((CardGame) node.slots[16], values, node);
        return Engine.testShorts(layer, values, node);
    }

    public static void clearArrays(CardGame node) {
        node.slots[1] = null;
        node.slots[3] = (int[][]) null;
        node.slots[2] = null;
        // The capacity is 2 in zero-count mode and 5 otherwise. The link matrix is square in that
        // size.
        Engine.setCounter(3, -1, node);
        Engine.setCounter(2, -1, node);
        Engine.setCounter(1, -1, node);
        CardGame bankState = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[9];
        if (isZeroCount(bankState)) {
            Engine.setCounter(2, 2, node);
        } else {
            Engine.setCounter(2, 5, node);
        }

        CardGame[] slots = new CardGame[ActionRules.getCounter(2, node)];
        node.slots[1] = slots;

        for (int i = 0; i < ActionRules.getCounter(2, node); i++) {
            ((CardGame[])node.slots[1])[i] = null;
        }

        int[][] matrix = new int[ActionRules.getCounter(2, node)][ActionRules.getCounter(2, node)];
        node.slots[3] = matrix;

        int[] arr = new int[ActionRules.getCounter(2, node)];
        node.slots[2] = arr;
    }
}
