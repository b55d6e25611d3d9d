import java.util.Vector;
import javax.microedition.media.Player;

public final class ComponentUtil {

    public static short getChannelState() {
        return Engine.readValue((CardGame) ((CardGame) getActiveState().slots[12]).slots[11]);
    }

    /**
     * Routes one input event to the component and returns true only where a branch reports it
     * handled or swapped a channel. Events -121 and -119 that are not handled fall back to a
     * channel flag for arguments 6 and 5.
     */
    public static boolean handleEvent(CardGame container, int dir, int isSwipe, CardGame component) {
        boolean swap_only = false;

        // Forward the event, except a -122 event with a zero argument
        if ((dir == -127 || dir == -126 || dir == -128 || dir == -125 || dir == -122)
                && (dir != -122 || isSwipe != 0)) {
            Engine.notifyAction(component, container, dir, isSwipe);
        }

        switch (dir) {
        case -125:
            swap_only = false;
            if (isSwipe == 0) {
                swap_only = ActionDispatcher.handleKey(getSlotValue(7, container), component);
            }
            break;
        case -121:
        case -120:
        case -119: {
            // Only -121 tries canHandleAction. For -119 the fallback flag is set with true and for
            // -121 with false; -120 is never handled and only takes the fallback.
            boolean forward = dir == -121;
            boolean handled;
            if (forward) {
                handled = ActionDispatcher.canHandleAction(isSwipe, component);
            } else if (dir == -119) {
                handled = ActionRules.tryAdvance(isSwipe, component);
            } else {
                handled = false;
            }
            if (!handled) {
                if (isSwipe == 6) {
                    ActionRules.setFlagChannel(!forward, (CardGame) component.slots[9]);
                    swap_only = true;
                    // Break here so the later assignment cannot overwrite the true set just above.
                    break;
                }
                if (isSwipe == 5) {
                    ActionRules.setFlagChannel(!forward, (CardGame) component.slots[10]);
                    swap_only = true;
                    break;
                }
            }
            swap_only = handled;
            break;
        }
        case -117: {
            // Argument packs two 14-bit coordinates and a 4-bit value
            short[] pair = makePair((short) ((isSwipe >> 18) & 0x3fff), (short) ((isSwipe >> 4) & 0x3fff));
            byte x = (byte) ((isSwipe >> 0) & 0xf);

            switch (component.count) {
            case 9:
                // For count 9, canHandleAction(5) runs only when applyCardGroup declines, the seat
                // check passes and the card count is positive.
                if (!Engine.applyCardGroup(x, pair, component)
                        && ActionRules.isAllInSeat((CardGame) component.slots[29])
                        && Engine.isPositive(Engine.countCards(component))) {
                    ActionDispatcher.canHandleAction(5, component);
                }
                break;
            case 14:
            case 84:
            case 91:
            case 138:
            case 151:
            case 179:
            case 186:
            case 198:
                Engine.applyCardGroup(x, pair, component);
                break;
            case 25:
                if (!ActionDispatcher.checkShorts(x, pair, component)) {
                    // Branches are tried in order and only the first match acts. The check on
                    // slots[21] also needs isSlotActive.
                    if (component.phase == 0 && Engine.containsCard((CardGame) component.slots[23], pair)) {
                        ActionDispatcher.handleKey(5, component);
                    } else if (Engine.containsCard((CardGame) ((CardGame) component.slots[16]).slots[7], pair)) {
                        ActionRules.tryAdvance(4, component);
                    } else if (Engine.containsCard((CardGame) ((CardGame) component.slots[16]).slots[8], pair)) {
                        ActionRules.tryAdvance(3, component);
                    } else if (Engine.containsCard((CardGame) component.slots[21], pair)
                            && isSlotActive((CardGame) component.slots[21])) {
                        ActionDispatcher.handleKey(29, component);
                    }
                }
                break;
            case 27:
                // Count 27 applies the group with the linked node in place of the packed byte, and
                // then still runs checkShorts with it.
                Engine.applyCardGroup(ActionRules.getLinkedNode(component), pair, component);
                ActionDispatcher.checkShorts(x, pair, component);
                break;
            default:
                ActionDispatcher.checkShorts(x, pair, component);
                break;
            }
            break;
        }
        case -116: {
            // Uses the same bit layout as -117. Only the pair is kept, written into the
            // two-element selection array in slots[13]; the low four bits are ignored.
            short[] pair = makePair((short) ((isSwipe >> 18) & 0x3fff), (short) ((isSwipe >> 4) & 0x3fff));
            short first = pair[0];
            short[] selection = (short[]) component.slots[13];
            selection[0] = first;
            selection[1] = pair[1];
            break;
        }
        case -115: {
            short[] pair = makePair((short) ((isSwipe >> 18) & 0x3fff), (short) ((isSwipe >> 4) & 0x3fff));
            byte x = (byte) ((isSwipe >> 0) & 0xf);
            switch (component.count) {
            case 179:
            case 9:
            case 138:
            case 14:
            case 151:
                ActionDispatcher.moveTowardTarget(x, pair, component);
                break;
            case 25:
                Engine.applyToCards(x, pair, component);
                if (component.mode != 0) {
                    // Advances with 4 when counter 3 is zero and with 3 otherwise, and only while
                    // mode is non-zero.
                    ActionRules.tryAdvance((ActionRules.getCounter(3, component) == 0) ? 4 : 3, component);
                }
                break;
            default:
                Engine.applyToCards(x, pair, component);
                break;
            }
            break;
        }
        default:
            break;
        }
        return swap_only;
    }

    /**
     * Replaces slots[4] with a new array of nine zeros. Any earlier array is dropped, not cleared
     * in place.
     */
    public static void resetCounters(CardGame item) {
        item.slots[4] = null;

        item.slots[4] = new int[9];
        for (int i = 0; i < 9; ++i) {
                ((int[]) item.slots[4])[i] = 0;
        }
    }

    /**
     * Puts the item's player into the shared player cache, prefetching it first, and then starts
     * it. This only happens when the player state is 300, the item mode is 0 and the root is not
     * active. If start throws, the whole method runs again, up to 20 times, counted in item
     * counter 0.
     */
    public static void startPlayback(CardGame item) {
        CardGame player = (CardGame) item.slots[1];

        // Caching is tried only in state 200 and only if a Player object exists or can be started.
        if (ActionRules.getPlayerState(player) == 200
                && ((Player) player.slots[2] != null || ActionRules.startPlayer(player))) {
            CardGame root = ActionRules.getRoot();
            boolean allowFreeSlot = true;
            boolean done = false;
            // Repeats until the player is PREFETCHED or no cache slot can be found. A failure in
            // any pass turns off free-slot use for the next pass, so that pass must evict a
            // player.
            while (!done) {
                acquireLock();
                try {
                    if (((Player) player.slots[2]).getState() != Player.PREFETCHED) {
                        CardGame scontainer = (CardGame) root.slots[0];
                        String stype = (String) player.slots[1];
                        // Oldest cached player of any type
                        int oldestStamp = Integer.MAX_VALUE;
                        int oldestIndex = -1;
                        boolean purge = false;

                        CardGame[] players = (CardGame[]) scontainer.slots[1];
                        // Oldest cached player of the same type
                        int oldestSameTypeStamp = Integer.MAX_VALUE;
                        int oldestSameTypeIndex = -1;
                        short sameTypeCount = 0;
                        int slot = -1;
                        boolean freeSlot = false;

                        acquireLock();
                        // One scan does three things: it finds the first free slot, counts players
                        // of the same type, and tracks the oldest stamp overall and the oldest
                        // stamp for this type.
                        for (int i = 0; i < Engine.maxEntries; ++i) {
                            if (players[i] == null) {
                                if (allowFreeSlot && !purge) {
                                    slot = i;
                                    freeSlot = true;
                                    break;
                                }
                            } else if (((String) players[i].slots[1]) == stype) {
                                ++sameTypeCount;
                            }

                            // Limit on cached players per media type
                            if (stype.equals("audio/midi")) {
                                if (sameTypeCount == 2) {
                                    purge = true;
                                }
                            } else if (stype.equals("audio/x-wav")) {
                                if (sameTypeCount == 8) {
                                    purge = true;
                                }
                            } else if (stype.equals("audio/amr") && sameTypeCount == 0) {
                                purge = true;
                            }

                            if (players[i] != null && ((String) players[i].slots[1]) == stype
                                    && ((int[]) scontainer.slots[2])[i] < oldestSameTypeStamp) {
                                oldestSameTypeStamp = ((int[]) scontainer.slots[2])[i];
                                oldestSameTypeIndex = i;
                            }

                            if (((int[]) scontainer.slots[2])[i] < oldestStamp && !purge && players[i] != null) {
                                oldestStamp = ((int[]) scontainer.slots[2])[i];
                                oldestIndex = i;
                            }
                        }

                        // With no free slot, an existing player is evicted and its index is
                        // reused. If there is no candidate at all, slot stays -1 and the loop
                        // ends.
                        if (!freeSlot) {
                            if (purge) {
                                oldestIndex = oldestSameTypeIndex;
                            }

                            if (oldestIndex != -1) {
                                // Evict the chosen player to make room
                                CardGame rmv = players[oldestIndex];
                                boolean inUse = false;
                                for (int i = 0; i < 1; ++i) {
                                    if ((CardGame) ActionDispatcher.getParent(
                                            ((CardGame[]) ActionRules.getRoot().slots[1])[i]).slots[0] == rmv) {
                                        inUse = true;
                                        break;
                                    }
                                }
                                // A player still referenced from the first root entry is released
                                // with deallocate. Any other player is removed as a node.
                                if (inUse) {
                                    releasePlayer(rmv);
                                } else {
                                    removeNode(rmv);
                                }
                            }
                            slot = oldestIndex;
                        }
                        ActionRules.releaseLock();

                        if (slot != -1) {
                            ((Player) player.slots[2]).prefetch();
                            CardGame cache = (CardGame) root.slots[0];

                            acquireLock();
                            ((CardGame[]) cache.slots[1])[slot] = player;
                            int[] stamps = (int[]) cache.slots[2];
                            // Stamps come from cache counter 0, which rises by one on each insert,
                            // so a smaller stamp means an older entry.
                            int stamp = ActionRules.getCounter(0, cache);
                            Engine.setCounter(0, stamp + 1, cache);
                            stamps[slot] = stamp;
                            ActionRules.releaseLock();
                        } else {
                            done = true;
                        }
                    } else {
                        done = true;
                    }
                } catch (Throwable t) {
                    allowFreeSlot = false;
                }
                ActionRules.releaseLock();
            }
        }

        acquireLock();

        try {
            // If any step in start throws, a retry is counted before recursing.
            if (ActionRules.getPlayerState(player) == 300 && item.mode == 0
                    && !isActiveRoot(ActionRules.getRoot())) {
                ActionRules.applyVolume(item);

                if (item.step != 0) {
                    item.step = 0;
                }

                ((Player) player.slots[2]).start();
            }
        } catch (Throwable t) {
            // Retry a limited number of times
            if (ActionRules.getCounter(0, item) < 20) {
                Engine.setCounter(0, ActionRules.getCounter(0, item) + 1, item);
                startPlayback(item);
            }
        }

        ActionRules.releaseLock();
    }

    /**
     * Same pattern as resetCounters, but for slots[5].
     */
    public static void resetHistory(CardGame item) {
        item.slots[5] = null;

        item.slots[5] = new int[9];
        for (int i = 0; i < 9; ++i) {
            ((int[]) item.slots[5])[i] = 0;
        }
    }

    /**
     * Select the component.
     */
    public static CardGame selectTarget(CardGame component) {
        CardGame select;
        // Count 137 reads slots[14]; every other count reads slots[9].
        if (component.count != 137) {
            select = (CardGame) component.slots[9];
        } else {
            select = (CardGame) component.slots[14];
        }

        return select;
    }

    /**
     * Removes the player from the root's sprite set and deallocates it. Any Throwable is
     * swallowed, and the lock is always released.
     */
    public static void releasePlayer(CardGame player) {
        acquireLock();
        try {
            ActionRules.removeSprite(player, (CardGame) ActionRules.getRoot().slots[0]);

            ((Player) player.slots[2]).deallocate();
        } catch (Throwable t) {
        }
        ActionRules.releaseLock();
    }

    public static void dispatchCommand(CardGame item) {
        switch (item.count) {
        case 39:
        case 68:
            // Counts 39 and 68 transfer into active-state slot 8 only while counter 1 is positive.
            // The state is applied in every case.
            if (ActionRules.getCounter(1, item) > 0) {
                Engine.addChild(item, (CardGame) getActiveState().slots[8]);
            }
            applyState(item);
            break;
        case 96:
            applyState(item);
            if ((byte) item.mode == 1) {
                applyLocale((TextBuffer) Engine.getEntry(1, (CardGame) ((CardGame) item.slots[3]).slots[1]),
                        (CardGame) item.slots[6]);
            }
            break;
        case 44:
            // Modes 8 to 11 set the next flag before the transfer.
            if ((byte) item.mode == 9 || (byte) item.mode == 8 || (byte) item.mode == 11 || (byte) item.mode == 10) {
                Engine.setNextFlag(true, item);
            }

            if (ActionRules.getCounter(1, item) > 0) {
                Engine.addChild(item, (CardGame) getActiveState().slots[8]);
            }

            applyState(item);
            break;
        case 34: {
            applyState(item);

            // Maps the pair kind to a score row: kinds 1 and 2 give 0, kinds 3 and 4 give 1, kind
            // 5 gives 2, and anything else gives 3. Without a cursor the row is 2 when turn is
            // non-zero and 0 otherwise.
            int score_pos = 0;
            if (item.cursor != 0) {
                Pair p = ((Pair) ((CardGame) getLayerBase().slots[1]).slots[5]);
                score_pos = 3;
                switch (p.first) {
                case 1:
                case 2:
                    score_pos = 0;
                    break;
                case 3:
                case 4:
                    score_pos = 1;
                    // Kinds 3 and 4 also store the pair value in counter 4 and show it in clock
                    // view 3.
                    Engine.setCounter(4, p.second, item);

                    CardGame clock = ((CardGame[]) item.slots[18])[3];
                    applyLocale(new TextBuffer(ActionRules.getCounter(4, item)), clock);
                    break;
                case 5:
                    score_pos = 2;
                    break;
                default:
                    break;
                }

                Engine.setSelected(score_pos, true, (CardGame) item.slots[17]);

                // The cursor is cleared so the kind mapping applies only once.
                item.cursor = 0;
            } else {
                if (item.turn != 0) {
                    score_pos = 2;
                }
                Engine.setSelected(score_pos, true, (CardGame) item.slots[17]);
            }

            // The chosen row is announced with event -127 and argument 1, and counter 2 is then
            // reset.
            Engine.notifyAction((CardGame) item.slots[1],
                           getSlotAt(score_pos, (CardGame) item.slots[17]), -127, 1);
            Engine.setCounter(2, 0, item);

            Engine.addChild(item, (CardGame) getActiveState().slots[8]);

            break;
        }
        default:
            applyState(item);
            break;
        }
    }

    public static void buildManifestText(CardGame component) {
        CardGame textView = (CardGame) component.slots[16];

        // Text ids are 5 plus the index for indices 0 to 6. Index 1 also appends text 14, and
        // index 7 builds a version line between texts 12 and 13. Any other index leaves the text
        // empty.
        int index = ActionRules.getCountAt(2, (CardGame) component.slots[17]);

        TextBuffer local = ActionDispatcher.encodeString("");

        switch (index) {
        case 0:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6: {
            Engine.appendChars(((TextBuffer) Engine.getEntry(5 + index, (CardGame) component.slots[6])).chars, local);
            break;
        }
        case 1: {
            Engine.appendChars(((TextBuffer) Engine.getEntry(5 + index, (CardGame) component.slots[6])).chars, local);
            Engine.appendChars(((TextBuffer) Engine.getEntry(14, (CardGame) component.slots[6])).chars, local);
            break;
        }
        case 7: {
            Engine.appendChars(((TextBuffer) Engine.getEntry(12, (CardGame) component.slots[6])).chars, local);

            // Build the expected version text and compare it with the MIDlet version
            TextBuffer version = new TextBuffer();
            TextBuffer dot = new TextBuffer(ActionDispatcher.encodeString("."));
            // Builds the expected version from number parts joined by dots. If it differs from the
            // MIDlet-Version property, "-Error" is appended.
            TextBuffer expected = new TextBuffer((byte) 1);
            Engine.appendChars(dot.chars, expected);
            Engine.appendChars(new TextBuffer((byte) 34).chars, expected);
            Engine.appendChars(dot.chars, expected);
            Engine.appendChars(new TextBuffer((short) 41).chars, expected);
            TextBuffer checked = new TextBuffer(expected);
            if (!ActionDispatcher.sameKeys(checked,
                    new TextBuffer(Engine.getAppProperty(ActionDispatcher.encodeString("MIDlet-Version"))))) {
                Engine.appendChars(ActionDispatcher.encodeString("-Error").chars, checked);
            }
            Engine.appendChars(checked.chars, version);

            // Upper-case the version text
            int length = ActionDispatcher.countChars(version.chars);
            for (int i = 0; i < length; i++) {
                short ch = version.chars[i];
                // Character codes 97 to 122 are ASCII a to z, and subtracting 32 gives A to Z. For
                // example, 'e' (101) becomes 'E' (69).
                if (ch >= 97 && ch <= 122) {
                    version.chars[i] = (short) (ch - 32);
                }
            }
            Engine.appendChars(version.chars, local);
            Engine.appendChars(ActionDispatcher.encodeString("\n").chars, local);
            Engine.appendChars(((TextBuffer) Engine.getEntry(13, (CardGame) component.slots[6])).chars, local);
            break;
        }
        default:
            break;
        }

        ActionRules.applyLayout(textView, local, false);
    }

    public static CardGame getCurrentPlayer() {
        return (CardGame) ((CardGame) getActiveState()
                                        .slots[12]).slots[20];
    }

    public static void updateTiming(CardGame player) {
        CardGame ctl_context = ActionRules.resolveRoot(
                        (CardGame) getInner(
                                        (CardGame) ((CardGame) getActiveState().slots[12]).slots[6]).slots[19]);

        // Runs only when control counter 5 is positive. That value is the increment added to
        // counter 23 below.
        if (ActionRules.getCounter(5, ctl_context) > 0) {
            int an_inc = ActionRules.getCounter(5, ctl_context);
            if ((byte) getLayerBase().step == 10) {
                ActionDispatcher.addClampedValue((byte) 8, 1, player);

                if (!ActionDispatcher.isZeroCount((CardGame) ((CardGame) getActiveState().slots[12]).slots[9])) {
                    CardGame itr = (CardGame) getInner(
                                    (CardGame) ((CardGame) getActiveState().slots[12]).slots[6]).slots[19];
                    int face_up = 0;
                    // Counts the first four entries whose mode is non-zero and whose kind byte is
                    // 0. Two or more such entries mark channel 10.
                    for (short j = 0; j < 4; ++j) {
                        CardGame item = findSlot((byte) j, itr);
                        if (!(item.mode == 0) &&
                                        ActionDispatcher.getKindByte(item) == 0) {
                            ++face_up;
                        }
                    }

                    if (face_up >= 2) {
                        ActionDispatcher.markChannelUsed((byte) 10, player);
                    }
                }
            } else if (an_inc >= 10000) {
                ActionDispatcher.markChannelUsed((byte) 12, player);
            }

            ActionDispatcher.addClampedValue((byte) 7, 1, player);

            ActionDispatcher.addToCounter((byte) 13, 1, player);
            ActionDispatcher.addToCounter((byte) 23, an_inc, player);

            // Counter 15 keeps the highest increment seen.
            if (Engine.getCounterValue((byte) 15, player) < an_inc) {
                // Record value
                setClampedValue((byte) 15, an_inc, player);
            }

            if (!Engine.isFull(player)) {
                // Mean value
                setClampedValue((byte) 14, Engine.getCounterValue((byte) 23, player) /
                        Engine.getCounterValue((byte) 13, player), player);
            }

            // Channel 9 is marked when the increment is at least 5000 and also equals control
            // counter 2.
            if (an_inc >= 5000 && an_inc == ActionRules.getCounter(2,
                                                                       ctl_context)) {
                ActionDispatcher.markChannelUsed((byte) 9, player);
            }
        }
    }

    /**
     * Returns the byte at counter 0 and then moves the counter forward by one.
     */
    private static byte nextByte(CardGame component) {
        ByteQueue queue = (ByteQueue) component.slots[1];
        int pos = ActionRules.getCounter(0, component);
        Engine.setCounter(0, pos + 1, component);
        return queue.data[pos];
    }

    /**
     * Initializes the structures in this component.
     */
    public static void initialize(CardGame component, boolean cleared, CardGame smap) {
        Engine.clearBuffers(smap);

        // Each of the three slot arrays gets three entries, and the loop below sets every entry to
        // -256 while clearing the flags.
        int[] first = ActionDispatcher.newZeroedArray(3);
        smap.slots[13] = first;
        int[] second = ActionDispatcher.newZeroedArray(3);
        smap.slots[12] = second;
        int[] third = ActionDispatcher.newZeroedArray(3);
        smap.slots[11] = third;
        smap.slots[8] = new boolean[3];
        smap.slots[9] = component;

        smap.turn = 1;

        Engine.setCounter(23, 0, smap);
        Engine.setCounter(24, 0, smap);
        Engine.setCounter(18, 0, smap);
        Engine.setCounter(10, 0, smap);
        Engine.setCounter(8, 0, smap);
        Engine.setCounter(6, 0, smap);
        Engine.setCounter(22, 0, smap);
        Engine.setCounter(9, 0, smap);
        Engine.setCounter(14, 0, smap);
        Engine.setCounter(17, 0, smap);
        Engine.setCounter(15, 0, smap);
        Engine.setCounter(16, 0, smap);
        Engine.setCounter(12, 0, smap);
        Engine.setCounter(7, 0, smap);
        Engine.setCounter(19, 0, smap);
        Engine.setCounter(11, 0, smap);
        Engine.setCounter(20, 0, smap);
        Engine.setCounter(21, 0, smap);

        for (int p = 0; p < 3; ++p) {
            ((int[]) smap.slots[13])[p] = -256;
            ((int[]) smap.slots[12])[p] = -256;
            ((int[]) smap.slots[11])[p] = -256;
            ((boolean[])smap.slots[8])[p] = false;
        }

        Pair pair = new Pair();
        smap.slots[5] = pair;
        // slots[10] refers to the same Pair object as slots[5], so a change made through one is
        // seen through the other.
        smap.slots[10] = (Pair) smap.slots[5];

        // Saved parameters are restored only when the caller has not cleared them.
        if (!cleared) {
            ActionDispatcher.restoreParams(smap);
        }
    }

    public static void removeAt(int index, ByteQueue queue) {
        // An out-of-range index leaves the queue unchanged. Otherwise later bytes shift left by
        // one. For example, removing index 1 from [a,b,c] leaves [a,c] with size 2.
        if (index < 0 || index >= queue.size) {
            return;
        }

        if (queue.size > 0) {
            --queue.size;
        }
        for (int i=index; i<queue.size; ++i) {
            queue.data[i] = queue.data[i+1];
        }
    }

    /**
     * Writes s into d in a layout chosen by s.count. Count 190 writes its parts one after another
     * and recurses into each history entry.
     */
    public static void copyState(CardGame d, CardGame s) {
        switch (s.count) {
        case 103:
        {
            appendByte(((Pair) s.slots[14]).first, d);
            Engine.writeInt(((Pair) s.slots[14]).second, d);
            ActionDispatcher.writeHeader(d, s);
            break;
        }
        case 125:
        {
            Engine.copyRecord(d, s);
            break;
        }
        case 72:
        {
            ActionDispatcher.writeHeader(d, s);
            break;
        }
        case 132:
        {
            ActionDispatcher.writeHeader(d, s);
            break;
        }
        case 161:
        {
            Engine.writeInt(ActionRules.getCounter(0, s), d);

            Engine.writeInt(ActionRules.getCounter(1, s), d);

            Engine.writeInt(ActionRules.getCounter(2, s), d);

            break;
        }
        case 82:
        {
            Engine.copyPlayers(d, s);
            break;
        }
        case 190:
        {
            copyState(d, (CardGame) s.slots[8]);

            CardGame[] history = (CardGame[]) s.slots[10];
            for (int i = 0; i < 10; ++i) {
                // An empty history entry is written as three -1 values in its place.
                if (history[i] == null) {
                    Engine.writeInt(-1, d);
                    Engine.writeInt(-1, d);
                    Engine.writeInt(-1, d);
                } else {
                    copyState(d, history[i]);
                }
            }

            Engine.copyPlayers(d, s);


            Engine.writeInt(ActionRules.getCounter(2,
                    (CardGame) s.slots[14]), d);

            appendByte((byte) ((s.mode == 1) ? 1 : 0), d);
            appendByte((byte) s.step, d);

            // Writes the positions of slots 13 and 12 within slots[8], not the objects themselves.
            appendByte(ActionDispatcher.indexOf2((CardGame) s.slots[13], (CardGame) s.slots[8]), d);
            appendByte(ActionDispatcher.indexOf2((CardGame) s.slots[12], (CardGame) s.slots[8]), d);

            break;
        }
        default:
            Engine.copyRecord(d, s);

            appendByte((byte) ActionRules.getCounter(4, s), d);

            for (int j = 0; j < 5; ++j) {
                appendByte(((byte[]) s.slots[4])[j], d);
            }

            for (int j = 0; j < 5; ++j) {
                appendByte(((byte[]) s.slots[5])[j], d);
            }

            appendByte((byte) s.phase, d);
            break;
        }
    }

    /**
     * Keeps an index inside the list, wrapping around when list[6] is set.
     */
    public static int clampIndex(int p, short[] list) {
        if (p < 0) {
            if ((list[6] != 0)) {
                p = list[0] - 1;
            } else {
                p = 0;
            }
        } else if (p >= list[0]) {
            if ((list[6] != 0)) {
                p = 0;
            } else {
                p = list[0] - 1;
            }
        }

        return p;
    }

    /**
     * Returns the previous slot.
     */
    public static CardGame getPrevious(CardGame loc, CardGame player) {
        // When loc is first, or indexOf2 returns a negative value, this wraps to the last entry,
        // at counter 2 minus 1.
        int pos = ActionDispatcher.indexOf2(loc, player) - 1;
        if (pos < 0) {
            pos = ActionRules.getCounter(2, player) - 1;
        }

        return ((CardGame[]) player.slots[1])[pos];
    }

    public static void rotateQueue(int s2, int s1, CardGame ourobj) {
        // A new entry is pulled only when no current entry is set and the object is inactive or
        // empty.
        if (((CardGame) ourobj.slots[7]) == null && isInactiveOrEmpty(ourobj)) {
            // Pull in the next entry from the queue
            CardGame list = (CardGame) ourobj.slots[8];
            CardGame ret = ((CardGame[]) list.slots[1])[0];
            // Removes the head by shifting left, then decrements counter 0 and nulls the freed
            // last cell.
            for (int i = 0; i < ActionRules.getCounter(0, list) - 1; ++i) {
                ((CardGame[]) list.slots[1])[i] = ((CardGame[]) list.slots[1])[i + 1];
            }
            Engine.setCounter(0, ActionRules.getCounter(0, list) - 1, list);
            ((CardGame[]) list.slots[1])[ActionRules.getCounter(0, list)] = null;
            ourobj.slots[7] = ret;

            Engine.setCounter(5, getSlotValue(7, (CardGame) ((CardGame)
                            ourobj.slots[10]).slots[0]), ourobj);
            Engine.setCounter(0, getSlotValue(7, (CardGame) ((CardGame)
                            ourobj.slots[9]).slots[0]), ourobj);
            TextBuffer local = (TextBuffer) ourobj.slots[4];
            Engine.appendChars(Engine.toChars(Engine.getEntry(0, (CardGame)
                    ((CardGame) ourobj.slots[10]).slots[0])), local);

            TextBuffer local2 = (TextBuffer) ourobj.slots[3];
            Engine.appendChars(Engine.toChars(Engine.getEntry(0, (CardGame)
                    ((CardGame) ourobj.slots[9]).slots[0])), local2);

            ourobj.index = ActionRules.readIndex((CardGame) ourobj.slots[7]);

            ActionRules.dispatchOpcode((CardGame) ourobj.slots[7]);
        }
    }

    /**
     * Stores a value clamped to +/-2140000000 in the component's value table.
     */
    public static void setClampedValue(byte par, int val, CardGame component) {
        if (!Engine.isFull(component)) {
            ((int[]) component.slots[3])[par] = val >= 2140000000 ? 2140000000
                : val <= -2140000000 ? -2140000000 : val;
        }
    }

    private static void applyState(CardGame item) {
        Engine.setStatus((byte) 4, item);

        // Count 34 sets active and enabled flags per row: row 0 follows turn, row 1 follows
        // selected and row 2 follows index.
        if (item.count !=
                34) {
            ActionDispatcher.setEnabled(true, (CardGame) item.slots[7]);
        } else {
            setActive(item.turn == 0,
                           getSlotAt(0, (CardGame) item.slots[17]));
            if (item.turn != 0)
            {
                ActionDispatcher.setEnabled(false, ((CardGame[]) item.slots[18]
                        )[1]);
            }

            setActive(item.selected == 0,
                           getSlotAt(1, (CardGame) item.slots[17]));
            ActionDispatcher.setEnabled(item.selected == 0, ((CardGame[]) item.slots[18])[3]);

            setActive(item.index == 0, getSlotAt(2, (CardGame)
                            item.slots[17]));
            ActionDispatcher.setEnabled(item.index == 0, ((CardGame[]) item.slots
                            [18])[4]);
            ActionDispatcher.setEnabled(true, (CardGame) item.slots[7]);
        }

        Engine.updateLayout(item);

        // The text view is updated for every count except 68. For count 68 it is updated only when
        // mode is not 18.
        if (item.count !=
                68) {
            CardGame itrTextView = (CardGame) item.slots[5];

            TextBuffer local = ActionDispatcher.trimSpaces(item);
            int val = ActionRules.getPenalty(item);
            applyLocale(local, itrTextView);
            ActionRules.setFlagAndApply(val, itrTextView);
        } else if ((byte) item.mode !=
                18)
        {
            CardGame itrTextView = (CardGame) item.slots[5];

            TextBuffer local = ActionDispatcher.trimSpaces(item);
            int val = ActionRules.getPenalty(item);
            applyLocale(local, itrTextView);
            ActionRules.setFlagAndApply(val, itrTextView);
        }

        Engine.refreshView(item);
    }

    /**
     * Clears the current entry and starts an empty queue.
     */
    public static void initQueue(CardGame component) {
        component.slots[7] = null;

        // Starts with a capacity of 0 and grows in steps of 32.
        Vector queue = new Vector(0, 32);

        component.slots[9] = queue;
    }

}
