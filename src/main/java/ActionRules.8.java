import java.util.Vector;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class ActionRules {

    public static void createSlotVector(int capacity, int brainSize, CardGame holder) {
        holder.slots[0] = new Vector(capacity, brainSize);
    }

    public static void closeSeat(byte seat, CardGame holder) {
        if (isSeatLocked(seat, holder)) {
            CardGame seatNode = ((CardGame[]) holder.slots[0])[seat];
            CardGame stakeNode = (CardGame) seatNode.slots[3];
            int negative;
            // A negative stake sets the amount to 0. Otherwise the seat's counter 1 is used.
            if (getFlags2(stakeNode) < 0) {
                negative = 1;
            } else {
                negative = 0;
            }
            int amount;
            if (negative == 0) {
                amount = getCounter(1, seatNode);
            } else {
                amount = 0;
            }
            ActionDispatcher.setSeatValue(stakeNode, amount, 0, holder);
            clearSlot(seat, holder);
        }
    }

    public static void clearSlotVector(CardGame holder) {
        holder.slots[0] = null;
    }

    public static int getSeatCount() {
        return 4;
    }

    private static void resetPlayers(CardGame holder) {
        CardGame m = ComponentUtil.getActiveState();
        CardGame table = (CardGame) m.slots[12];
        CardGame zoomPanel = (CardGame) table.slots[12];
        ComponentUtil.detachAndUpdate(zoomPanel);
        rebuildLinks(zoomPanel);
        ActionDispatcher.linkAtChainEnd(null, zoomPanel);
        ComponentUtil.dispatchEvent((byte) 1, (byte) 3, (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[0]);
        ActionDispatcher.releaseAll((CardGame[]) holder.slots[2], 4, holder);
    }

    public static void applyVolume(CardGame holder) {
        ComponentUtil.acquireLock();
        try {
            if ((CardGame) holder.slots[1] != null) {
                VolumeControl ctrl = (VolumeControl) ((Player) ((CardGame) holder.slots[1]).slots[2]).getControl("VolumeControl");
                if (ctrl != null) {
                    // The call is made only for its side effect: it creates globals.slots[6] if it
                    // is missing, so the next line can read step without a null dereference.
                    getRoot();
                    // The level is 100 * index * step >> 16. For example, index 1 and step 65536
                    // give 100. The result must stay within the 0..100 range that VolumeControl
                    // accepts.
                    ctrl.setLevel(100 * holder.index * ((CardGame) Engine.globals.slots[6]).step >> 16);
                }
            }
        } catch (Exception ignored) {
        }
        // This is reached whether or not the try block threw an Exception, so the lock taken above
        // is always released on that path.
        releaseLock();
    }

    public static void copyBytes(byte[] a, byte[] b, int size) {
        for (int i = 0; i < size; i++) {
            b[i] = a[i];
        }
    }

    public static void refreshBetView(CardGame betView, int currentBet, boolean active, boolean pressed) {
        CardGame m = ComponentUtil.findByIndex(2981979);
        CardGame betsLayer = (CardGame) m.slots[1];
        CardGame ccTypeValue = Engine.getChild(currentBet, betView);
        int kp = 4;
        if (pressed) {
            kp = 1;
        }
        CardGame amountMaker;
        if (ComponentUtil.getSlotValue(2, betView) != 0) {
            if (active) {
                amountMaker = (CardGame) Engine.getEntry(3, betsLayer);
            } else {
                amountMaker = (CardGame) Engine.getEntry(kp, betsLayer);
            }
        } else {
            amountMaker = (CardGame) Engine.getEntry(2, betsLayer);
        }
        setParentNode(amountMaker, ccTypeValue);
        ActionDispatcher.releaseTree(m);
    }

    public static boolean isChainReachable(short descendant, short root) {
        short[] parents = Engine.parents;
        short currentNode = descendant;
        // Walking stops at root, giving true, or at -1, giving false. A cycle in parents that
        // excludes root never ends.
        while (currentNode != root) {
            if (currentNode == -1) {
                return false;
            }
            currentNode = parents[currentNode];
        }
        return true;
    }

    public static void loadTableState(CardGame stream, CardGame out) {
        for (int j = 0; j < getCounter(2, out); j++) {
            ActionDispatcher.readFrame(stream, ((CardGame[]) out.slots[1])[j]);
        }
        for (int j = 0; j < getCounter(2, out); j++) {
            // The matrix is read column by column, with the column total read after each column.
            // The stream order must match exactly.
            for (int i = 0; i < getCounter(2, out); i++) {
                ((int[][]) out.slots[3])[i][j] = Engine.readInt(stream);
            }
            ((int[]) out.slots[2])[j] = Engine.readInt(stream);
        }
        Engine.setCounter(3, Engine.readInt(stream), out);
        Engine.setCounter(0, Engine.readInt(stream), out);
        Engine.setCounter(1, ActionDispatcher.readByte(stream), out);
    }

    public static CardGame findLastActiveChild(CardGame parent) {
        CardGame[] x = (CardGame[]) parent.slots[6];
        for (int i = getCountAt(1, parent) - 1; i >= 0; i--) {
            CardGame zipResult = x[i];
            if (ComponentUtil.hasMode(zipResult) && ComponentUtil.containsNode((CardGame) zipResult.slots[1], (CardGame) parent.slots[9])) {
                return zipResult;
            }
        }
        CardGame[] cardGameArr = (CardGame[]) parent.slots[6];
        // When no child qualifies, the last child is returned. With a count of 0 the index falls
        // back to 0, so slots[6] must still hold an element there.
        int startIndex = getCountAt(1, parent) > 0 ? getCountAt(1, parent) - 1 : 0;
        return cardGameArr[startIndex];
    }

    public static boolean hasFlag(int t, CardGame holder) {
        return (getCountAt(0, holder) & t) != 0;
    }

    public static void finishHand(CardGame holder) {
        initNodes(holder);
        if ((CardGame) holder.slots[14] != null) {
            CardGame trailerCursor = (CardGame) holder.slots[14];
            CardGame trailer = (CardGame) trailerCursor.slots[4];
            ComponentUtil.linkChild((CardGame) holder.slots[12], trailer);
            ActionDispatcher.flushOutput(trailerCursor);
        }
        if ((CardGame) holder.slots[15] != null) {
            ComponentUtil.linkChild((CardGame) holder.slots[12], (CardGame) holder.slots[15]);
            ActionDispatcher.setEnabled(false, (CardGame) holder.slots[15]);
        }
    }

    public static boolean hasEnoughChips(int requiredChips, CardGame holder) {
        return getCounter(0, holder) >= ActionDispatcher.lookupValue(requiredChips, 1);
    }

    public static void loadFlags(CardGame stream, CardGame out) {
        ActionDispatcher.readHeader(stream, out);
        out.slots[3] = (CardGame) decodeValue((byte) 21, true, false, stream);
        byte flags = ActionDispatcher.readByte(stream);
        // Flag bits 1, 2, 4 and 8 each become a 0/1 short in separate fields.
        short sameHand = (short) ((flags & 1) != 0 ? 1 : 0);
        ActionDispatcher.setShortAt(0, sameHand, out);
        ActionDispatcher.setShortAt(1, (short) ((flags & 2) != 0 ? 1 : 0), out);
        out.selected = (short) ((flags & 4) != 0 ? 1 : 0);
        out.pending = (short) ((flags & 8) != 0 ? 1 : 0);
    }

    public static boolean hasStateBit(int mask, CardGame holder) {
        return (getCounter(7, holder) & mask) != 0;
    }

    public static void ensureCapacity(CardGame holder, int amount) {
        // The target size is the larger of the current capacity and 3 * amount. For example, a
        // capacity of 10 and an amount of 5 give a target of 15.
        int buffer = Engine.getCapacity(holder);
        int a5 = 3 * amount;
        if (buffer <= a5) {
            buffer = a5;
        }
        int target = buffer;
        int b = buffer;
        int current = Engine.getCapacity(holder);
        if (current < buffer) {
            // grow by at least the configured step
            if (buffer - current < getCounter(0, holder)) {
                b = current + getCounter(0, holder);
            }
            int[] bs = new int[b];
            // Only the first counter-1 entries are carried over. Counter 1 must therefore not
            // exceed the new length.
            for (int i = 0; i < getCounter(1, holder); i++) {
                bs[i] = ((int[]) holder.slots[1])[i];
            }
            holder.slots[1] = bs;
        }
        // Counter 1 is set to the target even when no growth was needed.
        Engine.setCounter(1, target, holder);
    }

    public static int evaluateHand(byte[] cards, int n_available_cards, CardGame thr) {
        emitSymbols(cards, n_available_cards, thr);
        thr.phase = (short) 1;
        int handType = rankHand(thr);
        // Only with all 7 cards available are the ones used in the best five marked. Each of the 5
        // picked values marks just its first matching card.
        if (n_available_cards == 7) {
            for (int h = 0; h < 5; h++) {
                byte some_value = ((byte[]) thr.slots[1])[h];
                for (int handtype = 0; handtype < 7; handtype++) {
                    if (cards[handtype] == some_value) {
                        ((ByteQueue) thr.slots[4]).data[handtype] = 1;
                        break;
                    }
                }
            }
        }
        clearCache(thr);
        return handType;
    }

    private static void setTypeCode(byte typeCode, CardGame holder) {
        holder.turn = typeCode;
    }

    public static void storeCardsIfChanged(short[] weights, CardGame holder) {
        boolean c_same;
        short[] weightsArray = (short[]) holder.slots[2];
        if (weightsArray[0] == weights[0] && weightsArray[1] == weights[1] && weightsArray[2] == weights[2]) {
            c_same = true;
        } else {
            c_same = false;
        }
        if (!c_same) {
            ((short[]) holder.slots[2])[0] = weights[0];
            ((short[]) holder.slots[2])[1] = weights[1];
            ((short[]) holder.slots[2])[2] = weights[2];
            if (ComponentUtil.hasMode(holder)) {
                ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
            }
        }
    }

    public static boolean isSpecialState(int stateCode) {
        // Only bits 16 to 18 count here. The state is special when that 3-bit field holds 3
        // (0x30000) or 2 (0x20000).
        int masked = stateCode & 0x70000;
        return masked == 196608 || masked == 131072;
    }

    public static void clearCache(CardGame holder) {
        // A phase of 0 means the cache is already clear, so the work is skipped.
        if (holder.phase == 0) {
            return;
        }
        for (short i = 0; i < 14; i++) {
            // slots 7 and 6 hold 4 queues each, while slots 5 holds 14.
            if (i < 4) {
                ((ByteQueue[]) holder.slots[7])[i].size = 0;
                ((ByteQueue[]) holder.slots[6])[i].size = 0;
            }
            ((ByteQueue[]) holder.slots[5])[i].size = 0;
        }
        Engine.setCounter(0, 0, holder);
        Engine.setCounter(1, 0, holder);
        holder.phase = 0;
    }

    public static int packKey(short phase, short stateId, byte rnd) {
        // phase fills bits 18 and up, stateId starts at bit 4, and rnd fills bits 0 to 3. The
        // fields are ORed, so a stateId of 16384 or more, an rnd of 16 or more, or a negative
        // value spills into the neighbouring field. For example, (1, 2, 3) gives 262144 + 32 + 3 =
        // 262179, while a phase of -1 sets every bit.
        return phase << 18 | stateId << 4 | rnd << 0;
    }

    public static void setActiveFlag(boolean isActive, CardGame state) {
        short type = state.count;
        if (type != 160) {
            if (type != 101) {
                setActiveFlag(isActive, (CardGame) state.slots[0]);
                return;
            }
            if (state.phase != (isActive ? 1 : 0)) {
                state.phase = (short) (isActive ? 1 : 0);
                if (!isActive) {
                    updatePlayback(state);
                }
            }
            return;
        }
        ComponentUtil.setActive(isActive, (CardGame) state.slots[0]);
        ActionDispatcher.setEnabled(isActive, (CardGame) state.slots[0]);
    }

    public static void resetState(CardGame state) {
        if (state.count == 132) {
            ComponentUtil.resetState(state);
        } else if (state.count == 125) {
            clearRound(state);
        } else if (state.count == 159) {
            clearRound(state);
            fillBytes((byte[]) state.slots[4], 5);
            Engine.setCounter(4, 0, state);
        } else {
            ComponentUtil.resetState(state);
            state.selected = 0;
            state.cursor = 0;
            state.index = 0;
            state.pending = 0;
            ((short[]) state.slots[7])[0] = 0;
        }
    }

    public static int getStateBits(CardGame state) {
        return getCounter(7, state);
    }

    private static CardGame findNodeAt(short r, short c, CardGame node) {
        if (!ComponentUtil.hasMode(node) || !ActionDispatcher.checkRange(r, c, node)) {
            return null;
        }
        short rt = (short) ((r - ComponentUtil.getOffsetX(node)) + ComponentUtil.getSlotValue(0, node));
        short ct = (short) ((c - Engine.getOffsetY(node)) + ComponentUtil.getSlotValue(1, node));
        CardGame finder = (CardGame) node.slots[3];
        while (finder != null) {
            CardGame result = findTarget(rt, ct, finder);
            if (result != null) {
                return result;
            }
            finder = Engine.nextSibling(finder, node);
        }
        return hitTest(r, c, node);
    }

    private static int getLimit(CardGame holder) {
        return getCounter(6, holder);
    }

    public static boolean isNonZeroMode(CardGame holder) {
        return ActionDispatcher.readByte(holder) != 0;
    }

    public static void attachNode(CardGame node, CardGame parent) {
        if (parent.phase == 0) {
            if (Engine.isDeferred(parent)) {
                if ((CardGame) parent.slots[2] != null) {
                    parent.slots[2] = node;
                } else {
                    parent.slots[2] = node;
                }
            } else {
                Engine.insertChild(node, (CardGame) parent.slots[0], parent);
            }
        }
    }

    public static short getFlags(CardGame holder) {
        return holder.selected;
    }

    public static short mapKeyCode(short keyCode, boolean isClear, CardGame container) {
        int code = keyCode & 0xffff;
        // These codes map to 0, 160 and 30 map to 32, and 173 maps to 45 only when isClear is set.
        // Every other code passes through unchanged.
        if (code != 10 && code != 13 && code != 31 && code != 29 && code != 255) {
            if (code != 160 && code != 30) {
                if (code == 173) {
                    if (isClear) {
                        keyCode = 45;
                    } else {
                        keyCode = 0;
                    }
                }
            } else {
                keyCode = 32;
            }
        } else {
            keyCode = 0;
        }
        return keyCode;
    }

    public static void fillBytes(byte[] testHand, int count) {
        for (int i = 0; i < count; i++) {
            testHand[i] = (byte) -1;
        }
    }

    public static int computeSeatScore(CardGame node, short key, boolean ctrl_key, boolean shift_key, boolean processed, CardGame container) {
        int score;
        short[] gk = (short[]) node.slots[1];
        int ci = ComponentUtil.indexOfShort(mapKeyCode(key, shift_key, container), container);
        // 65535 is the not-found result of the index lookup, and it gives a score of 0.
        if (ci == 65535) {
            return 0;
        }
        score = (shift_key && processed) ? Engine.cell(ci, 2, gk) : Engine.cell(ci, 6, gk);
        if (!ctrl_key) {
            score += Engine.cell(ci, 4, gk);
        }
        return score;
    }

    private static void clearRound(CardGame holder) {
        int i;
        Engine.setCounter(0, 0, holder);
        ActionDispatcher.clearMatrix(holder);
        for (i = 0; i < getCounter(2, holder); i++) {
            ((int[]) holder.slots[2])[i] = 0;
        }
        for (i = 0; i < getCounter(2, holder); i++) {
            resetState(((CardGame[]) holder.slots[1])[i]);
        }
    }

    public static boolean hasOwner(CardGame node) {
        return ComponentUtil.getLayerBase(node) != null;
    }

    public static short getLocaleId() {
        // A non-zero localeId is a cached result and is returned without recomputing.
        if (Engine.localeId != 0) {
            return Engine.localeId;
        }
        TextBuffer fk = new TextBuffer(Engine.getAppProperty(ActionDispatcher.encodeString("Force-Locale")));
        Engine.localeId = ComponentUtil.detectLocale(fk);
        // The value 2 is also the final fallback at the end of this method, so it is returned at
        // once.
        if (Engine.localeId == 2) {
            return Engine.localeId;
        }
        // 1 means no locale has been decided yet. The platform locale is tried next, and "NULL"
        // stands in when the property is absent or cannot be read.
        if (Engine.localeId == 1) {
            String sek = "NULL";
            try {
                sek = System.getProperty("microedition.locale");
            } catch (Exception e) {
            }
            if (sek == null) {
                sek = "NULL";
            }
            Engine.localeId = ComponentUtil.detectLocale(ActionDispatcher.encodeString(sek));
        }
        Engine.localeId = findKnownId(Engine.localeId);
        if (Engine.localeId == 1) {
            TextBuffer prefix = Engine.slice(0, 5, fk);
            // A forced value of the form "auto-<locale>" is tried with the "auto-" prefix removed,
            // but only when nothing else resolved.
            if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("auto-"), prefix)) {
                Engine.localeId = findKnownId(ComponentUtil.detectLocale(Engine.slice(5, -1, fk)));
            }
        }
        if (Engine.localeId == 1) {
            Engine.localeId = 2;
        }
        return Engine.localeId;
    }

    public static boolean isFinalStage(CardGame payload) {
        byte t = ActionDispatcher.getKindByte(payload);
        return t == 4 || t == 1 || t == 5 || t == 3;
    }

    public static void initPositionArray(int[] initialRegs, CardGame stack) {
        int[] newReg = new int[3];
        newReg[0] = initialRegs[0];
        newReg[1] = initialRegs[1];
        newReg[2] = initialRegs[2];
        short[] shorts = Engine.makeRect((short) 0, (short) 0, (short) initialRegs[0], (short) initialRegs[1]);
        stack.slots[1] = shorts;
    }

    public static CardGame findFirstActiveSeat(CardGame parent) {
        CardGame[] x = (CardGame[]) parent.slots[6];
        for (int i = 0; i < getCountAt(1, parent); i++) {
            CardGame zipResult = x[i];
            if (ComponentUtil.hasMode(zipResult) && ComponentUtil.containsNode((CardGame) zipResult.slots[1], (CardGame) parent.slots[9])) {
                return zipResult;
            }
        }
        // When no child matches, the first entry is returned, so slots[6] must not be empty.
        return x[0];
    }

    public static void setBlindTimeout(int bigBlind, CardGame holder) {
        int newBlindTimeout;
        // The timeout steps with the big blind: below 10000 it is 500, below 200000 it is 1000,
        // and otherwise 2000. The same value goes to both counters.
        if (bigBlind < 10000) {
            newBlindTimeout = 500;
        } else if (bigBlind < 200000) {
            newBlindTimeout = 1000;
        } else {
            newBlindTimeout = 2000;
        }
        Engine.setCounter(0, newBlindTimeout, holder);
        Engine.setCounter(1, newBlindTimeout, ((CardGame[]) ((CardGame) holder.slots[1]).slots[0])[10]);
    }

    public static int getCounter(int index, CardGame holder) {
        return ((int[]) holder.slots[0])[index];
    }

    public static void resetBlindTimers(CardGame m) {
        CardGame bank = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[9];
        if (!Engine.isRunning(bank)) {
            Engine.setCounter(3, 5, bank);
            Engine.setCounter(1, 5, bank);
        }
    }

    public static int getCountAt(int index, CardGame holder) {
        return ((int[]) holder.slots[5])[index];
    }

    public static int getSeatIndex(CardGame param0) {
        CardGame dealer = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[2];
        int result = getCounter(8, dealer);
        if (result == -1) {
            result = getCounter(0, dealer);
        }
        return result;
    }

    public static void setParentNode(CardGame parent, CardGame node) {
        // Nodes of kind 184 forward to their child in slots[1] rather than being reparented
        // themselves.
        if (node.count == 184) {
            setParentNode(parent, (CardGame) node.slots[1]);
        } else if ((CardGame) node.slots[4] != parent) {
            node.slots[4] = parent;
            if (parent == null) {
                return;
            }
            ComponentUtil.layoutLines(node);
            if (ComponentUtil.hasMode(node)) {
                ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
            }
        }
    }

    public static void removeNode(CardGame node, CardGame parent) {
        // The list is doubly linked: slots[0] is the previous node, slots[3] of the parent is the
        // head and slots[4] is the tail. Both ends must be patched when the node is first or last.
        CardGame prev = (CardGame) node.slots[0];
        CardGame n = Engine.nextSibling(node, parent);
        if (prev == null) {
            parent.slots[3] = n;
        }
        if (n != null) {
            n.slots[0] = prev;
        } else {
            parent.slots[4] = prev;
        }
        node.slots[0] = null;
        if (ComponentUtil.hasMode(node)) {
            ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
        }
    }

    public static void setStatus(byte status, CardGame holder) {
        holder.selected = status;
        CardGame m = ComponentUtil.getActiveState();
        CardGame table = (CardGame) m.slots[12];
        CardGame bp = (CardGame) table.slots[8];
        bp.mode = (byte) holder.selected;
    }

    public static void updatePlayerState(CardGame item) {
        if (((byte) item.step) == 3 || ((byte) item.step) == 4 || ((byte) item.step) == 6) {
            Engine.setCounter(1, 0, item);
            ActionDispatcher.removeFromList(item, (CardGame) ComponentUtil.getActiveState().slots[8]);
        }
        Engine.setCounter(2, 0, item);
        ActionDispatcher.finishTurn(item);
    }

    public static boolean rollChance(int winChance, int attempts) {
        // The product is taken in long so it cannot overflow before the shift. The chance is
        // scaled to 0..1000 in two steps of >> 8. For example, winChance 128 and attempts 256 give
        // 128 * 256 >> 8 = 128, then 128 * 1000 >> 8 = 500, which is compared against the random
        // draw.
        return ActionDispatcher.randomBetween((short) 0, (short) 1000) <= (int) ((long) winChance * attempts >> 8) * 1000 >> 8;
    }

    public static short getBetPosition(CardGame holder) {
        if (ComponentUtil.getSlotValue(3, holder) != 0) {
            return ComponentUtil.getSlotValue(1, (CardGame) holder.slots[9]);
        }
        return ComponentUtil.getSlotValue(0, (CardGame) holder.slots[9]);
    }

    public static void applyAllChildren(CardGame parent) {
        CardGame node = (CardGame) ((CardGame) parent.slots[1]).slots[0];
        while (node != null) {
            // next is taken before closeSeat runs, so the walk does not depend on the node's link
            // after it is closed.
            CardGame next = (CardGame) node.slots[1];
            closeSeat(getSeatId(node), parent);
            node = next;
        }
    }

    public static void refreshTableUi(CardGame holder) {
        Engine.refresh((CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[19]);
        resetBlindTimers((CardGame) holder.slots[18]);
    }

    public static CardGame findNextSeat(CardGame holder) {
        CardGame seat = nextChild((CardGame) holder.slots[1], (CardGame) holder.slots[8]);
        while (ActionDispatcher.getKindByte(seat) != 1) {
            seat = nextChild(seat, (CardGame) holder.slots[8]);
            // Stops after one full lap back to the start. The start node is then returned even
            // though its kind is not 1.
            if (seat == (CardGame) holder.slots[1]) {
                break;
            }
        }
        return seat;
    }

    public static void setDimensions(short left, short top, short right, short bottom, CardGame target) {
        // The redraw flag is raised both before and after the move, so both the old and the new
        // area are covered.
        if (ComponentUtil.hasMode(target)) {
            ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
        }
        target.index = left;
        target.turn = top;
        target.cursor = right;
        target.step = bottom;
        refreshOnTick(target);
        if (ComponentUtil.hasMode(target)) {
            ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
        }
    }

    public static short getNextValue(CardGame holder) {
        if (holder.count != 152) {
            return holder.mode;
        }
        return getNextValue((CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[11]);
    }

    // linear congruential generator, seed kept in counter 0 of the globals node
    public static int nextRandom(boolean useMacLo) {
        int saved = getCounter(0, Engine.globals);
        int retval;
        if (!useMacLo) {
            // The seed is widened to long, so the high 32 bits of the 64-bit product are kept and
            // masked to a non-negative 31-bit result. The full low 32 bits become the next seed.
            // From seed 0 the new seed is 2531011 and the result is 0.
            long saved_32bit = saved * 214013L + 2531011L;
            retval = (int) (saved_32bit >> 32) & 0x7fffffff;
            Engine.setCounter(0, (int) saved_32bit, Engine.globals);
        } else {
            // This path wraps in 32-bit int arithmetic and returns bits 16 to 30, a value in
            // 0..32767. From seed 0 the new seed is 2531011 and the result is 2531011 >> 16 = 38.
            int saved2 = saved * 214013 + 2531011;
            retval = saved2 >> 16 & 0x7fff;
            Engine.setCounter(0, saved2, Engine.globals);
        }
        return retval;
    }

    public static boolean isAllInSeat(CardGame node) {
        if (node.count != 114) {
            boolean z;
            if (ComponentUtil.kindCode((CardGame) node.slots[6]) == 4) {
                z = isAllInSeat((CardGame) node.slots[6]);
            } else {
                z = false;
            }
            return z;
        } else if (((byte) node.cursor) == 3) {
            return true;
        } else {
            return false;
        }
    }

    private static void flushPendingStatus(CardGame holder) {
        if (((byte) holder.phase) != -1) {
            Engine.setStatus((byte) holder.phase, (CardGame) holder.slots[2]);
            holder.phase = (short) -1;
        }
    }

    public static boolean isAllowedAction(int buttonId, CardGame parent) {
        boolean wasPressed = false;
        if (buttonId == -1) {
            wasPressed = ActionDispatcher.handleKey(ComponentUtil.getSlotValue(7, (CardGame) ComponentUtil.getActiveState().slots[6]), parent);
        }
        if (!wasPressed && !ComponentUtil.isEnabled(buttonId)) {
            return false;
        }
        return true;
    }

    public static byte[] storeRecordData(TextBuffer containerName, byte[] data, int lengths, boolean saveOn) {
        String storeName = Engine.readString(containerName, 0, ActionDispatcher.countChars(containerName.chars));
        RecordStore recordStore = null;
        // Saving deletes the store first, so after a save it holds exactly one record. A missing
        // store on delete is ignored.
        if (saveOn) {
            try {
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception e) {
            }
        }
        try {
            recordStore = RecordStore.openRecordStore(storeName, saveOn);
            if (saveOn) {
                // -1 means the whole data array is written.
                if (lengths == -1) {
                    lengths = data.length;
                }
                recordStore.addRecord(data, 0, lengths);
            } else {
                // Loading reads the highest record id. After a save through this method that is
                // the single record just written.
                data = recordStore.getRecord(recordStore.getNextRecordID() - 1);
            }
        } catch (Exception e2) {
            // A failed save returns null. A failed load returns the data argument unchanged, so
            // callers pass their fallback there.
            if (saveOn) {
                data = null;
            }
        }
        try {
            // The store is closed on every path where it was opened, and close failures are
            // ignored.
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception e3) {
        }
        return data;
    }

    public static int getPhaseCode(CardGame parent) {
        short type = parent.count;
        if (type != 114) {
            if (type != 130) {
                return 3;
            }
            return getPhaseCode((CardGame) parent.slots[6]);
        }
        return 3;
    }

    public static int searchSorted(short a, short b, CardGame holder) {
        // The search key puts a in the high 16 bits and b in the low 16 bits. For example, a = 1
        // and b = 2 give 65538.
        int n2 = b & 0xffff | a << 16 & ~0xffff;
        int lo = 0;
        // phase holds the number of rows. Rows must be sorted ascending by column 0 as signed
        // ints, or the binary search misses entries.
        int hi = holder.phase - 1;
        while (lo <= hi) {
            // lo and hi never exceed phase - 1, so the sum cannot overflow for any realistic row
            // count.
            int idx = (lo + hi) >> 1;
            int ret = ((int[][]) holder.slots[1])[idx][0];
            if (n2 == ret) {
                return idx;
            }
            if (n2 < ret) {
                hi = idx - 1;
            } else {
                lo = idx + 1;
            }
        }
        // -1 is returned when the key is absent, including when phase is 0.
        return -1;
    }

    public static short getAccumulatedOffset(CardGame holder) {
        CardGame parent = (CardGame) holder.slots[1];
        if (parent == null) {
            return holder.turn;
        }
        return (short) ((holder.turn + getAccumulatedOffset(parent)) - ComponentUtil.getSlotValue(1, parent));
    }

    public static boolean isSeatLocked(byte index, CardGame container) {
        if (((CardGame[]) container.slots[0])[index] == null) {
            return false;
        }
        return ComponentUtil.isActive((CardGame) ((CardGame[]) container.slots[0])[index].slots[3]);
    }

    public static int getLastIndex(CardGame holder) {
        short type = holder.count;
        if (type != 117) {
            if (type != 130) {
                return getCounter(2, holder) - 1;
            }
            return getLastIndex((CardGame) holder.slots[19]);
        }
        return getCounter(0, holder) - 1;
    }

    public static boolean tryMarkPending(int whichPot, CardGame holder) {
        boolean result = false;
        if (((CardGame) holder.slots[2]).mode == 0) {
            Engine.markPending(true, (CardGame) holder.slots[2]);
            result = true;
        }
        return result;
    }

    public static short getCachedValue(CardGame holder) {
        return holder.mode;
    }

    public static int findStageIndex(CardGame holder) {
        if (holder.count == 161) {
            return getCounter(1, holder);
        }
        return ((CardGame) holder.slots[9] == null ? -1 : findStageIndex((CardGame) holder.slots[9]));
    }

    private static int popLast(CardGame index) {
        index.phase = 0;
        // The counter is decremented first, so the returned element is the former last one.
        // Calling this with a count of 0 reads index -1.
        Engine.setCounter(0, getCounter(0, index) - 1, index);
        return ((int[]) index.slots[1])[getCounter(0, index)];
    }

    public static void resetSlotsByMode(byte mode, CardGame holder) {
        for (int i = 0; i < 1; i++) {
            // The loop covers only slot 0. Modes 0 and 2 also clear the slot after the broadcast.
            ActionDispatcher.broadcastEntry(((CardGame[]) holder.slots[0])[i], (byte) -113, packKey((short) -1, (short) -1, (byte) i), mode, holder);
            if (mode == 0 || mode == 2) {
                ((CardGame[]) holder.slots[0])[i] = null;
            }
        }
    }

    public static void rebuildLinks(CardGame holder) {
        updatePlayback((CardGame) holder.slots[1]);
        ComponentUtil.attachTo(null, (CardGame) holder.slots[1]);
    }

    public static void refreshOnTick(CardGame holder) {
        if (holder.count != 174) {
            return;
        }
        if (holder.selected != 0 && ComponentUtil.getSlotValue(3, holder) != ComponentUtil.getCursor(holder)) {
            ComponentUtil.layoutLines(holder);
        }
    }

    public static CardGame getRoot() {
        // The root is created lazily on the first call and reused afterwards.
        if ((CardGame) Engine.globals.slots[6] == null) {
            CardGame m = Engine.globals;
            CardGame cardGame = new CardGame(26);
            m.slots[6] = cardGame;
        }
        return (CardGame) Engine.globals.slots[6];
    }
}
