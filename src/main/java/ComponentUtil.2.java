public final class ComponentUtil {

    public static boolean hasRemainingItems(CardGame state) {
        // The call recurses through slot 8 until it reaches an object whose count is 89. Its chain
        // must end there or the recursion does not stop.
        if (state.count != 89) {
            return hasRemainingItems((CardGame) state.slots[8]);
        }
        if (ActionRules.getCounter(0, state) > 0) {
            return true;
        }
        return false;
    }

    public static void sendCommand(short command) {
        Engine.postCommand(command, (CardGame) ((CardGame) getActiveState()
                .slots[12]).slots[11]);
    }

    private static void setTripleValue(CardGame state, int index, int value) {
        ((int[]) state.slots[1])[(index * 3) + 0] = value;
    }

    public static void advanceState(CardGame state) {
        int result;
        CardGame next;
        int flag;
        // The steps run in order from 0 to 8 within one call. Each step moves selected on to the
        // next value unless it queues an event or an entry and returns, so the steps after it wait
        // for a later call.
        if ((byte) state.selected == 0) {
            next = (CardGame) ((CardGame) getActiveState()
                    .slots[12]).slots[21];
            // Kind 1 is tried first, then kind 2. If neither can be queued, the cursor stays where
            // it is and only the step advances.
            if (tryEnqueue((byte) 1, state, 22, next)) {
                setCursorAndStatus((byte) 0, state);
                result = 0;
            } else {
                if (tryEnqueue((byte) 2, state, 22, next)) {
                    setCursorAndStatus((byte) 1, state);
                    result = 0;
                } else {
                    result = 1;
                }
            }
            if (result != 0) {
                ActionRules.setStatus((byte) 1, state);
            }
        }
        if ((byte) state.selected == 1) {
            switch (ActionRules.getCounter(4, (CardGame) state.slots[18])) {
                case 1:
                    Engine.queueEvent((byte) 5, state);
                    result = 1;
                    break;
                case 2:
                    Engine.queueEvent((byte) 4, state);
                    result = 1;
                    break;
                case 3:
                case 6:
                    Engine.queueEvent((byte) 2, state);
                    result = 1;
                    break;
                case 4:
                    if (ActionRules.getCounter(5,
                            (CardGame) state.slots[18]) > 0) {
                        Engine.queueEvent((byte) 3, state);
                        result = 1;
                    } else {
                        result = 0;
                    }
                    ActionRules.refreshTableUi(state);
                    break;
                case 7:
                    result = 0;
                    ActionRules.refreshTableUi(state);
                    break;
                default:
                    result = 0;
                    break;
            }
            if (result == 0) {
                flag = 1;
            } else {
                flag = 0;
            }
            // The status moves to 2 whatever the counter was. The call returns early only when an
            // event was queued, so queued events are handled before step 2 runs.
            ActionRules.setStatus((byte) 2, state);
            if (flag == 0) {
                return;
            }
        }
        if ((byte) state.selected == 2) {
            // Counter 5 is cleared before counter 4 is read again, so the case-4 check in step 1
            // sees it only once per pass.
            Engine.setCounter(5, 0, (CardGame) state.slots[18]);
            switch (ActionRules.getCounter(4, (CardGame) state.slots[18])) {
                case 5:
                case 6:
                case 7:
                    Engine.queueEvent((byte) 6, state);
                    result = 0;
                    break;
                default:
                    result = 1;
                    break;
            }
            ActionRules.setStatus((byte) 3, state);
            if (result == 0) {
                return;
            }
        }
        if ((byte) state.selected == 3) {
            // While entries are missing, one change is committed and counter 8 is set to -1. The
            // step stays at 3, so it runs again on the next call until all entries are present.
            if (!ActionDispatcher.hasAllEntries(false,
                    (CardGame) state.slots[14])) {
                ActionDispatcher.commitChange(false,
                        (CardGame) state.slots[14]);
                Engine.setCounter(8, -1, (CardGame) state.slots[18]);
                result = 0;
            } else {
                result = 1;
            }
            if (result != 0) {
                ActionRules.setStatus((byte) 4, state);
            } else {
                ActionRules.setFlagAndApply(0, (CardGame) state.slots[10]);
            }
        }
        if ((byte) state.selected == 4) {
            result = 1;
            ActionRules.setFlagAndApply(5, (CardGame) state.slots[10]);
            CardGame flags = (CardGame) ((CardGame) getActiveState()
                    .slots[12]).slots[19];
            boolean anyPending = false;
            for (int index = 0; index < 16; index++) {
                if (((boolean[]) flags.slots[2])[(byte) index]) {
                    anyPending = true;
                    break;
                }
            }
            // Only the first pending slot queues its event, numbered 12 plus the slot index. Slots
            // before it are cleared, and slots after it stay pending for later calls.
            if (anyPending) {
                // handle only the first pending entry and clear the ones before it
                for (int index = 0; index < 16; index++) {
                    byte slot = (byte) index;
                    boolean pending = ((boolean[]) flags.slots[2])[slot];
                    // The slot is marked done only when the flags object is not blocked. The
                    // pending bit is cleared either way.
                    if (pending && !Engine.isBusy(flags)) {
                        ((boolean[]) flags.slots[1])[slot] = true;
                    }
                    ((boolean[]) flags.slots[2])[slot] = false;
                    if (pending) {
                        Engine.queueEvent((byte) (12 + index), state);
                        result = 0;
                        break;
                    }
                }
            }
            if (result != 0) {
                ActionRules.setStatus((byte) 5, state);
            }
        }
        if ((byte) state.selected == 5) {
            int index;
            result = 1;
            // Thresholds 1 to 4 are checked in order, and at most one newly reached threshold
            // queues its event, numbered 7 plus the index, per call. Each threshold is marked so
            // it fires only once.
            for (index = 1; index < 5; index++) {
                int set = 0;
                CardGame player = (CardGame) state.slots[18];
                if (!((boolean[]) player.slots[1])[index]) {
                    if (ActionRules.getCounter(0, player) >= ActionDispatcher
                            .lookupValue(index, 1)) {
                        ((boolean[]) player.slots[1])[index] = true;
                        set = 1;
                    }
                }
                if (set != 0) {
                    Engine.queueEvent((byte) (7 + index), state);
                    result = 0;
                    break;
                }
            }
            if (result != 0) {
                ActionRules.setStatus((byte) 6, state);
            }
        }
        if ((byte) state.selected == 6) {
            if (ActionRules.getStateBits((CardGame) state.slots[18]) != 6) {
                next = (CardGame) ((CardGame) getActiveState()
                        .slots[12]).slots[21];
                if (tryEnqueue((byte) 0, state, 22, next)) {
                    setCursorAndStatus((byte) 28, state);
                    result = 0;
                } else {
                    result = 1;
                }
            } else {
                result = 1;
            }
            if (result != 0) {
                ActionRules.setStatus((byte) 7, state);
            }
        }
        if ((byte) state.selected == 7) {
            CardGame player = (CardGame) state.slots[18];
            CardGame table = (CardGame) ((CardGame) getActiveState()
                    .slots[12]).slots[9];
            // A counter 1 of -1 skips the level check. Event 30 is then tried only when the
            // player's mode is not zero.
            if (ActionRules.getCounter(1, player) != -1) {
                int level = Engine.getLevel(table);
                int value = ActionDispatcher.lookupValue(level, 0);
                if (ActionRules.getCounter(0,
                        (CardGame) state.slots[18]) >= value) {
                    Engine.queueEvent((byte) 29, state);
                    result = 0;
                } else {
                    result = 1;
                }
            } else {
                result = 1;
            }
            if (result != 0) {
                if (((CardGame) state.slots[18]).mode != 0) {
                    Engine.queueEvent((byte) 30, state);
                    result = 0;
                } else {
                    result = 1;
                }
            }
            ActionRules.setStatus((byte) 8, state);
            if (result == 0) {
                return;
            }
        }
        if ((byte) state.selected == 8) {
            // The last step clears counter 4 and resets the shared seats object, ready for the
            // next pass.
            Engine.setCounter(4, 0, (CardGame) state.slots[18]);
            ActionDispatcher.resetState((CardGame) ((CardGame) getActiveState()
                    .slots[12]).slots[8]);
        }
    }

    private static boolean isActiveRoot(CardGame state) {
        // The call walks slot 0 while count is 26. At any other object it answers from the root's
        // phase.
        if (state.count != 26) {
            return ActionRules.getRoot().phase != 0;
        }
        return isActiveRoot((CardGame) state.slots[0]);
    }

    public static void layoutLines(CardGame state) {
        if (state.selected == 0) {
            ActionDispatcher.setShortAt(2, (short) 1, state);
            TextBuffer text = (TextBuffer) state.slots[5];
            int length = ((int[]) state.slots[3])[0];
            // With no text, the length is reset to zero. With text but no table, nothing is
            // measured and the old widths stay in place.
            if ((text == null) || ((CardGame) state.slots[4] == null)) {
                if (text == null) {
                    ((int[]) state.slots[3])[0] = 0;
                    return;
                }
            } else {
                // Trailing blanks and separators are trimmed only when nothing is pending. Either
                // way, the single-line width is measured up to the stored length.
                if (state.pending == 0) {
                    // drop trailing blanks and separators
                    while ((length > 0)
                            && ((text.chars[(length - 1)] == 32) || (text.chars[(length - 1)] == 29))) {
                        length--;
                    }
                    ((int[]) state.slots[3])[0] = length;
                }
                short[] widths = new short[1];
                widths[0] = (short) Engine.measureText(text, 0, length, true,
                        (CardGame) state.slots[4]);
                state.slots[7] = widths;
                return;
            }
            return;
        }
        short limit = getCursor(state);
        CardGame table = (CardGame) state.slots[4];
        if ((limit == 0) || (table == null)) {
            return;
        }
        CardGame layout = new CardGame(192, 192, 155);
        TextBuffer text = (TextBuffer) state.slots[5];
        short lineCount = 1;
        // 0: forced break, 1: space, 2: between word parts, 3: other break point, 4: none yet
        int breakKind = 4;
        short breakIndex = -1;
        int lineWidth = 0;
        int breakWidth = 0;
        boolean afterCr = false;
        short skipCount = 0;
        ActionRules.ensureCapacity(layout, 2);
        setTripleValue(layout, 0, 0);
        short pos = 0;
        short c1 = text.chars[0];
        short next = c1;
        int nextFlags = Engine.getCharFlags(c1);
        // An empty text still produces a single empty line, so the output arrays are never empty.
        if (c1 == 0) {
            ActionRules.setIntSlot(layout, 0, 0);
            setTripleValue(layout, 1, 1);
            lineCount = 2;
        }
        while (next != 0) {
            short ch = next;
            int charFlags = nextFlags;
            short nextChar = text.chars[pos + 1];
            next = nextChar;
            nextFlags = Engine.getCharFlags(nextChar);
            boolean fits = true;
            int widthWith = lineWidth + Engine.getCharWidth(ch, lineWidth == 0, true, table);
            if (widthWith > limit) {
                fits = false;
            } else if (widthWith == limit) {
                fits = (nextFlags & 8) != 0;
            }
            lineWidth += Engine.getCharWidth(ch, lineWidth == 0, false, table);
            boolean breakFound = false;
            // A CR directly before an LF is only noted here. The LF that follows is then counted
            // as a two-character forced break, so a CR LF pair ends one line rather than two.
            if (ch == 13 && nextChar == 10) {
                afterCr = true;
            } else {
                if ((charFlags & 0x10) != 0) {
                    short count = (short) (1 + (afterCr ? 1 : 0));
                    // Several break characters in a row widen the same break, so all of them are
                    // skipped at once. Otherwise the count restarts at this break.
                    if (breakKind == 1 && breakIndex == pos - count) {
                        skipCount += count;
                    } else {
                        skipCount = count;
                    }
                    breakKind = 0;
                    breakFound = true;
                } else if (breakKind >= 1 && (charFlags & 8) != 0) {
                    // a soft hyphen only counts as break point when the line is full
                    if (ch != 173 || fits) {
                        int count = 1;
                        if (ch == 173) {
                            count = 0;
                        }
                        if (breakKind == 1 && breakIndex == pos - 1) {
                            skipCount += count;
                        } else {
                            skipCount = (short) count;
                        }
                        breakKind = 1;
                        breakFound = true;
                    }
                } else if (breakKind >= 3 && (charFlags & 0x20) != 0) {
                    breakKind = 3;
                    skipCount = 1;
                    breakFound = true;
                }
                if (fits) {
                    // A break between word parts can be taken only while the line still fits, and
                    // only between a character with flag 4 and a following one with flag 2.
                    // Nothing is skipped at this kind of break.
                    if (breakKind >= 2 && (charFlags & 4) != 0 && (nextFlags & 2) != 0) {
                        breakKind = 2;
                        skipCount = 0;
                        breakFound = true;
                    }
                    // The last character is a forced break, so the final line's end and width are
                    // recorded through the same path as any other line.
                    if (breakKind != 0 && nextChar == 0) {
                        breakKind = 0;
                        if (!breakFound) {
                            skipCount = 0;
                        }
                        breakFound = true;
                    }
                } else if (breakKind == 4) {
                    breakIndex = (short) (pos - 1);
                    breakWidth = lineWidth - Engine.getCharWidth(ch, lineWidth == 0, false, table);
                }
                if (breakFound) {
                    breakIndex = pos;
                    breakWidth = lineWidth;
                }
                // A line is closed on a forced break or on overflow. In both cases the scan
                // resumes after breakIndex, and pos++ at the end of the loop puts it on the first
                // character of the new line.
                if (breakKind == 0 || !fits) {
                    pos = breakIndex;
                    short back = text.chars[breakIndex];
                    // step back over the characters skipped at the break
                    while (pos - skipCount < breakIndex) {
                        breakWidth = breakWidth - Engine.getCharWidth(back, breakWidth == 0, false, table);
                        breakIndex--;
                        if (breakIndex >= 0) {
                            back = text.chars[breakIndex];
                        }
                    }
                    // The last kept character is measured again with the trailing flag, but only
                    // when the line holds at least one character past its start. An empty line is
                    // left at width zero.
                    if (breakIndex > ActionDispatcher.getSlotValue(layout, lineCount - 1)) {
                        int trimmed = breakWidth - Engine.getCharWidth(back, breakWidth == 0, false, table);
                        breakWidth = trimmed + Engine.getCharWidth(back, trimmed == 0, true, table);
                    }
                    ActionRules.ensureCapacity(layout, lineCount + 1);
                    ((int[]) layout.slots[1])[(lineCount - 1) * 3 + 2] = breakWidth;
                    ActionRules.setIntSlot(layout, lineCount - 1, breakIndex);
                    setTripleValue(layout, lineCount, pos + 1);
                    lineCount++;
                    next = text.chars[pos + 1];
                    nextFlags = Engine.getCharFlags(next);
                    breakIndex = -1;
                    lineWidth = 0;
                    afterCr = false;
                    breakKind = 4;
                    skipCount = 0;
                }
            }
            pos++;
        }

        ActionRules.ensureCapacity(layout, lineCount + 1);
        setTripleValue(layout, lineCount, pos);
        ActionRules.setIntSlot(layout, lineCount, -1);

        int lines = lineCount - 1;
        // Each entry packs two values. The low 16 bits are the line's end index and the high 16
        // bits are the start index from the triple. Both are assumed to fit in 16 bits.
        int[] dataIndices = new int[lines + 1];
        for (int i = 0; i <= lines; i++) {
            dataIndices[i] = (dataIndices[i] & 0xFFFF0000)
                    | ActionDispatcher.getSlotValue(layout, i);
            dataIndices[i] = (dataIndices[i] & 0xFFFF)
                    | (((int[]) layout.slots[1])[i * 3 + 1] << 16);
        }
        short[] rowWidths = new short[lines];
        for (int j = 0; j < lines; j++) {
            rowWidths[j] = (short) ((int[]) layout.slots[1])[j * 3 + 2];
        }
        state.slots[6] = dataIndices;
        state.slots[7] = rowWidths;
        ActionDispatcher.setShortAt(3, limit, state);
        ActionDispatcher.setShortAt(2, (short) lines, state);
        // The position is set from the total height of all lines minus the header byte. For
        // example, 3 lines of height 12 with a header of 4 give 32.
        setPosition(limit, (short) ((lines * getCount(state)) - ActionDispatcher
                .getHeaderByte(state)), state);
    }

    public static CardGame getCurrentChild(CardGame state) {
        // Counter 0 of slot 8 indexes the child array directly, so it must lie within that array's
        // bounds.
        return ((CardGame[]) state.slots[7])[ActionRules.getCounter(0,
                (CardGame) state.slots[8])];
    }

    public static boolean updateSelection(CardGame state) {
        CardGame found = ActionRules.findNextSeat(state);
        if ((CardGame) state.slots[1] == found) {
            return false;
        }
        state.slots[5] = (CardGame) state.slots[1];
        state.slots[1] = found;
        // The pairs are rebuilt only on odd steps from 1 to 9. Slot 5 keeps the previously
        // selected seat.
        if (((byte) state.step == 1) || ((byte) state.step == 3)
                || ((byte) state.step == 5) || ((byte) state.step == 7)
                || ((byte) state.step == 9)) {
            Pair[] pairs = (Pair[]) ((CardGame) state.slots[1]).slots[6];
            CardGame current = (CardGame) state.slots[1];
            int index = 0;
            while (index < 4) {
                ((Pair[]) current.slots[6])[index].first = -1;
                ((Pair[]) current.slots[6])[index].second = -1;
                index++;
            }
            int range = ActionRules.getCounter(2, (CardGame) state.slots[1]);

            pairs[0].first = 0;

            // When counter 0 is zero, pair 2's second value is capped at the range. For example, a
            // limit of 50 with a range of 30 stores 30.
            if (ActionRules.getCounter(0, state) == 0) {
                pairs[1].first = 1;
                pairs[1].second = 0;
                pairs[2].first = 3;
                Pair pair = pairs[2];
                int limit = Engine.getLimit((CardGame) state.slots[14]);
                if (limit > range) {
                    limit = range;
                }
                pair.second = limit;
                pairs[3].first = 3;
                pairs[3].second = range;
            } else {
                if (((byte) state.step == 3)
                        && ((CardGame) state.slots[1] == (CardGame) state.slots[12])
                        && (ActionRules.getCounter(0, state) == ActionRules
                                .getCounter(1, (CardGame) state.slots[12]))) {
                    pairs[1].first = 1;
                } else {
                    pairs[1].first = 2;
                    int remaining = ActionRules.getCounter(0, state)
                            - ActionRules.getCounter(1,
                                    (CardGame) state.slots[1]);
                    // The remaining amount is capped at the range. For example, 100 minus 40 with
                    // a range of 30 gives 30.
                    pairs[1].second = remaining > range ? range : remaining;
                }
                boolean flag = true;
                // Option 4 is offered only if the seat's counter 2 plus counter 1 exceeds the
                // state's counter 0 and more than one kind-1 seat remains.
                if (ActionRules.getCounter(2, (CardGame) state.slots[1])
                        + ActionRules.getCounter(1, (CardGame) state.slots[1]) <= ActionRules
                        .getCounter(0, state)) {
                    flag = false;
                } else {
                    if (Engine.countByType((byte) 1,
                            (CardGame) state.slots[8]) <= 1) {
                        flag = false;
                    }
                }
                if ((flag) && ((CardGame) state.slots[2] != null)) {
                    // walk the seats onward from the current one
                    byte targetPos = ActionDispatcher
                            .indexOf2((CardGame) state.slots[2], (CardGame) state.slots[8]);
                    CardGame seats = (CardGame) state.slots[8];
                    byte childPos = ActionDispatcher.indexOf2(getCurrentChild(state), seats);
                    byte seatPos = ActionDispatcher
                            .indexOf2((CardGame) state.slots[1], (CardGame) state.slots[8]);
                    int id = seatPos;
                    int j = ActionDispatcher
                            .getDepth((CardGame) state.slots[8]);
                    index = 0;
                    // The walk goes round the seats in a circle. The option is dropped if the
                    // current child is reached before the target, or if the seat already is the
                    // target.
                    while (index < j) {
                        if (seatPos == targetPos) {
                            flag = false;
                            break;
                        }
                        id = (id + 1) % j;
                        if (id == childPos) {
                            flag = false;
                            break;
                        } else {
                            if (id == targetPos) {
                                break;
                            }
                            index++;
                        }
                    }

                }
                if (flag) {
                    pairs[2].first = 4;
                    int reach;
                    // The reach is capped at range plus the seat's counter 1. For example, a reach
                    // of 80, a range of 30 and a counter of 20 give 50.
                    if ((reach = ActionRules.getCounter(3, state)) > range
                            + ActionRules.getCounter(1,
                            (CardGame) state.slots[1])) {
                        reach = range
                                + ActionRules.getCounter(1,
                                (CardGame) state.slots[1]);
                    }
                    pairs[2].second = reach;
                    int total = range + ActionRules.getCounter(1, (CardGame) state.slots[1]);
                    pairs[3].first = 4;
                    pairs[3].second = total;
                }
            }
        }
        return true;
    }

    public static void adjustState(CardGame state) {
        state.phase = 1;
        CardGame seats = (CardGame) state.slots[8];
        if (Engine.countByType((byte) 1, seats) <= 1) {
            int capToSecond;
            if (Engine.countByType((byte) 1, seats) == 1) {
                capToSecond = Engine.countByType((byte) 4, seats) == 0 ? 1 : 0;
            } else {
                capToSecond = Engine.countByType((byte) 4, seats) == 1 ? 1 : 0;
            }

            int kindOneValue = -1;
            int kindFourMax = -1;
            int kindFourSecond = -1;
            int maxValue = -1;
            int secondValue = -1;
            for (int index = 0; index < ActionRules.getCounter(2, seats); index++) {
                byte slot = (byte) index;
                // This keeps the top two values, with ties allowed, so equal maxima leave
                // secondValue equal to maxValue. In that case maxValue > secondValue fails and
                // nothing is capped.
                if (((int[]) seats.slots[2])[slot] >= secondValue) {
                    secondValue = ((int[]) seats.slots[2])[slot];
                    if (((int[]) seats.slots[2])[slot] >= maxValue) {
                        secondValue = maxValue;
                        maxValue = ((int[]) seats.slots[2])[slot];
                    }
                }
                if (ActionDispatcher
                        .getKindByte(((CardGame[]) seats.slots[1])[slot]) == 4) {
                    if (((int[]) seats.slots[2])[slot] >= kindFourSecond) {
                        kindFourSecond = ((int[]) seats.slots[2])[slot];
                        if (((int[]) seats.slots[2])[slot] >= kindFourMax) {
                            kindFourSecond = kindFourMax;
                            kindFourMax = ((int[]) seats.slots[2])[slot];
                        }
                    }
                }
                if (ActionDispatcher
                        .getKindByte(((CardGame[]) seats.slots[1])[slot]) == 1) {
                    kindOneValue = ((int[]) seats.slots[2])[slot];
                }
            }
            if (maxValue > secondValue) {
                int cap = 0;
                if (capToSecond != 0) {
                    cap = secondValue;
                } else {
                    // The cap depends on who leads. It is the second value when capToSecond is
                    // set, the second kind-4 value when a kind-4 seat leads, or the best kind-4
                    // value when the kind-1 seat leads. Otherwise it is 0.
                    if (kindFourMax == maxValue) {
                        cap = kindFourSecond;
                    } else {
                        if (kindOneValue == maxValue) {
                            cap = kindFourMax;
                        }
                    }
                }
                // cut every value down to the cap and hand the excess to the leader
                int leader = ActionRules.getCounter(2, seats);
                int removed = 0;
                for (byte slot = 0; slot < ActionRules.getCounter(2, seats); slot++) {
                    if (((int[]) seats.slots[2])[slot] == maxValue) {
                        leader = slot;
                        ((int[]) seats.slots[2])[slot] -= maxValue - cap;
                        removed += maxValue - cap;
                    } else {
                        if (((int[]) seats.slots[2])[slot] > cap) {
                            removed += ((int[]) seats.slots[2])[slot] - cap;
                            ((int[]) seats.slots[2])[slot] -= ((int[]) seats.slots[2])[slot]
                                    - cap;
                        }
                    }
                }

                // The leader is the last slot holding maxValue. All the excess removed from every
                // slot is added to that seat's timer.
                ActionDispatcher.addToTimer(removed, ((CardGame[]) seats.slots[1])[leader]);
            }
        }
        if (((byte) state.step == 3) || ((byte) state.step == 1)
                || ((byte) state.step == 5) || ((byte) state.step == 7)
                || ((byte) state.step == 9) || ((byte) state.step == 10)) {

            int countZero = Engine.countByType((byte) 0, (CardGame) state.slots[8]);
            int countTwo = Engine.countByType((byte) 2, (CardGame) state.slots[8]);
            int delta = ActionDispatcher.getDepth((CardGame) state.slots[8])
                    - countZero - countTwo;

            // A delta of exactly 1 means one seat is left in play, which ends at step 11.
            // Otherwise the odd steps advance to the next step.
            if (delta != 1) {
                switch ((byte) state.step) {
                    case 1:
                        // phase was set to 1 at the top of this method, so the step 3 branch
                        // cannot be reached from this call.
                        if (state.phase == 0) {
                            state.step = 3;
                        } else {
                            state.step = 4;
                        }
                        break;
                    case 3:
                        state.step = 4;
                        break;
                    case 5:
                        state.step = 6;
                        break;
                    case 7:
                        state.step = 8;
                        break;
                    case 9:
                        // The deck is shuffled before the step changes and sorted after it.
                        // saveItems runs after the sort, so the stored order is the sorted one.
                        shuffleDeck((CardGame) state.slots[8]);
                        state.step = 10;
                        sortUnique((CardGame) state.slots[8]);
                        ActionDispatcher.saveItems(state);
                        Engine.setCounter(
                                2,
                                ActionRules.getCounter(
                                        3,
                                        ActionRules
                                                .findCommonNode(state)),
                                state
                        );
                        break;
                    case 10:
                        ActionDispatcher.saveItems(state);
                        break;
                }
            } else {
                shuffleDeck((CardGame) state.slots[8]);
                state.step = 11;
                sortUnique((CardGame) state.slots[8]);
            }
        }
    }

    public static void resetTurnState(CardGame state) {
        Engine.setCounter(5, 0, state);
        Engine.setCounter(1, 0, state);
        resetState(state);
        state.phase = 0;
        state.mode = 0;
        if (ActionRules.getCounter(2, state) > 0) {
            Engine.queueEvent((byte) 1, state);
        }
    }

    public static void applyOperand(int operand, boolean flag, CardGame state,
                                    CardGame target) {
        // Every count listed here shares one handling. Operand 14 either stores the target's
        // bounds or restores them and moves the target by the change in position.
        switch (target.count) {
            case 3:
            case 16:
            case 37:
            case 67:
            case 70:
            case 87:
            case 94:
            case 108:
            case 121:
            case 137:
            case 164:
            case 167:
            case 169:
            case 170:
            case 171:
            case 189:
                if (!flag) {
                    switch (operand) {
                        case 14:
                            ActionRules.storeQuad(target.index, target.turn, target.cursor,
                                    target.step, state);
                            return;
                    }
                } else {
                    switch (operand) {
                        case 14:
                            short[] bounds = ActionDispatcher.getSizeArray(state);
                            short x = bounds[0];
                            short y = bounds[1];
                            short width = bounds[2];
                            short height = bounds[3];
                            short oldX = target.index;
                            short oldY = target.turn;
                            ActionRules.setDimensions(x, y, width, height, target);
                            Engine.moveBy((short) (x - oldX),
                                    (short) (y - oldY), target);
                            return;
                    }

                }
                ActionRules.applyLayout(operand, flag, state, target);
                return;

            case 4:
                if (operand == 7) {
                    if (flag) {
                        int[] values = (int[]) target.slots[6];
                        for (int index = 0; index < 1; index++) {
                            values[index] = ((int[]) state.slots[2])[index];
                            // The saved offset at index 4 is added only when phase is not zero.
                            if ((byte) state.phase != 0) {
                                values[index] += ((int[]) state.slots[2])[4 + index];
                            }
                        }
                        ActionRules.applyCellStyle(values[0], target);
                    } else {
                        int[] values = new int[1];
                        values[0] = ActionDispatcher.getIntAt(0, target);
                        for (int index = 0; index < 1; index++) {
                            ((int[]) state.slots[2])[4 + index] = values[index];
                        }
                    }
                } else {
                    ActionRules.applyLayout(operand, flag, state, target);
                }
                return;
            case 118:
            case 174:
            case 177:
                ActionRules.applyLayout(operand, flag, state, target);
                return;
            case 140:
                switch (operand) {
                    case 8:
                        if (!flag) {
                            short[] components = (short[]) target.slots[2];
                            int[] values = (int[]) state.slots[2];
                            values[4 + 0] = components[0];
                            values[4 + 1] = components[1];
                            values[4 + 2] = components[2];
                        } else {
                            int[] values = (int[]) state.slots[2];
                            short[] components = new short[3];
                            if ((byte) state.phase != 0) {
                                // Each sum is cut to its low byte and read as unsigned, so the
                                // result is 0 to 255. For example, 200 plus 100 gives 44.
                                components[0] = (short) (((byte) (values[0] + values[4 + 0])) & 0xFF);
                                components[1] = (short) (((byte) (values[1] + values[4 + 1])) & 0xFF);
                                components[2] = (short) (((byte) (values[2] + values[4 + 2])) & 0xFF);
                            } else {
                                components[0] = (short) (((byte) values[0]) & 0xFF);
                                components[1] = (short) (((byte) values[1]) & 0xFF);
                                components[2] = (short) (((byte) values[2]) & 0xFF);
                            }
                            ActionRules.storeCardsIfChanged(components, target);
                        }
                        return;
                }
                ActionRules.applyLayout(operand, flag, state, target);
                return;
            case 184:
                // Only operand 101 is handled for count 184. Any other operand and any other count
                // fall through with no effect.
                if (operand == 101) {
                    if (flag) {
                        applyLocale(new TextBuffer(getTotal(state)),
                                target);
                    } else {
                        int parsed = Engine.parseValue(new TextBuffer(
                                Engine.getText((CardGame) target.slots[1])
                        ));
                        ((int[]) state.slots[2])[4] = parsed;
                    }
                }
        }
    }

}
