public final class ActionRules {

    /**
     * Dispatches on count to fill the state's slots; most cases fill slot 3 only when it is still
     * empty, so repeated calls keep the first value.
     */
    public static void dispatchOpcode(final CardGame currentState) {
        switch (currentState.count) {
            case 18: {
                ComponentUtil.startGame(currentState);
                if (currentState.slots[3] == null) {
                    final CardGame primary = ComponentUtil.findByIndex(2523213);
                    currentState.slots[3] = primary;
                    final CardGame secondary = ComponentUtil.findByIndex(884763);
                    currentState.slots[10] = secondary;
                    return;
                }
                return;
            }
            case 34: {
                ComponentUtil.startGame(currentState);
                if (currentState.slots[3] != null) {
                    return;
                }
                final CardGame primary = ComponentUtil.findByIndex(2555982);
                currentState.slots[3] = primary;
                return;
            }
            case 44:
            case 68: {
                // While counter 2 is positive these states are merged into the active state's slot
                // 8 instead of started.
                if (getCounter(2, currentState) > 0) {
                    Engine.addChild(currentState, (CardGame) ComponentUtil.getActiveState().slots[8]);
                    return;
                }
                ComponentUtil.startGame(currentState);
                if (currentState.slots[3] != null) {
                    return;
                }
                if (currentState.count == 44) {
                    final CardGame primary = ComponentUtil.findByIndex(2621520);
                    currentState.slots[3] = primary;
                    return;
                } else {
                    final CardGame primary = ComponentUtil.findByIndex(2588751);
                    currentState.slots[3] = primary;
                    return;
                }
            }
            case 39: {
                if (getCounter(2, currentState) > 0) {
                    Engine.addChild(currentState, (CardGame) ComponentUtil.getActiveState().slots[8]);
                    return;
                }
                ComponentUtil.startGame(currentState);
                if (currentState.slots[3] != null) {
                    return;
                }
                final CardGame primary = ComponentUtil.findByIndex(2588751);
                currentState.slots[3] = primary;
                return;
            }
            case 14: {
                ComponentUtil.linkChild(currentState);
                final CardGame layer = (CardGame) ComponentUtil.getActiveState().slots[12];
                final CardGame anchor = (CardGame) layer.slots[0];

                ActionDispatcher.createRange((CardGame) currentState.slots[6], (byte) 3, 3, 1, anchor);
                return;
            }
            case 83: {
                final CardGame resource = ComponentUtil.findByIndex(1474605);
                final CardGame children = (CardGame) resource.slots[1];

                currentState.slots[1] = (CardGame) Engine.getEntry(124, children);
                // The five entries are built only once; each gets an offset 4 apart starting at
                // 64.
                if (((CardGame[]) currentState.slots[0])[0] == null) {
                    for (int index = 0; index < 5; index++) {
                        final CardGame entry = new CardGame(children, 64 + index * 4, 87);
                        ((CardGame[]) currentState.slots[0])[index] = entry;
                    }
                }
                ActionDispatcher.releaseTree(resource);
                return;
            }
            case 201: {
                final int level = getCountAt(2, ComponentUtil.getActiveState());
                final CardGame resource = ComponentUtil.findByIndex(1474605);
                final CardGame children = (CardGame) resource.slots[1];
                final CardGame holder = (CardGame) Engine.getEntry(203, children);
                final CardGame levelNode = (CardGame) Engine.getEntry(204 + level, children);
                holder.slots[0] = levelNode;
                final CardGame base = (CardGame) Engine.getEntry(190, children);
                // The group child changes every 4 levels: level 5 uses child 230 and member 196.
                final CardGame group = (CardGame) Engine.getEntry(229 + level / 4, children);
                final CardGame member = (CardGame) Engine.getEntry(191 + level, children);
                Engine.combineNodes(group, member, base);

                currentState.slots[5] = new CardGame[10];

                for (int index = 0; index < 10; index++) {
                    final CardGame entry = (CardGame) Engine.getEntry(175 + index, children);

                    ((CardGame[]) currentState.slots[5])[index] = entry;
                }
                currentState.slots[4] = new CardGame(10, 53);
                spawnChild((byte) 9, (CardGame) currentState.slots[4], 350, (CardGame) currentState.slots[0]);

                ActionDispatcher.releaseTree(resource);
                return;
            }
            case 189: {
                final CardGame primary = ComponentUtil.findByIndex(1540143);
                currentState.slots[5] = primary;
                return;
            }
            case 165:
            case 200:
            case 199:
            case 123:
            case 106:
            case 50:
            case 6:
            case 102:
            case 156:
            case 114:
            case 64:
                return;
            case 9: {
                ComponentUtil.linkChild(currentState);
                final CardGame activeState = ComponentUtil.getActiveState();

                currentState.slots[31] = ComponentUtil.getLayerBase();
                currentState.slots[32] = (CardGame) ((CardGame) currentState.slots[31]).slots[8];

                final CardGame inner = ComponentUtil.getInner((CardGame) ((CardGame) activeState.slots[12]).slots[6]);
                currentState.slots[29] = inner;
                final CardGame node = ComponentUtil.findByIndex(196614);
                currentState.slots[26] = node;
                final CardGame target = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[12];
                ActionDispatcher.attachNode((CardGame) currentState.slots[26], target);

                final CardGame child17 = new CardGame(83);
                currentState.slots[17] = child17;
                final CardGame child28 = new CardGame(117);
                currentState.slots[28] = child28;
                final CardGame child30 = new CardGame(126);
                currentState.slots[30] = child30;
                // Slot 28 was just created with 117, so the 126 check leads to initSlots here.
                final CardGame first = (CardGame) currentState.slots[28];
                if (first.count == 126) {
                    ActionDispatcher.initState(first);
                } else {
                    ActionDispatcher.initSlots(first);
                }

                dispatchOpcode((CardGame) currentState.slots[17]);

                final CardGame second = (CardGame) currentState.slots[30];
                if (second.count == 126) {
                    ActionDispatcher.initState(second);
                } else {
                    ActionDispatcher.initSlots(second);
                }

                final int lastIndex = getLastIndex((CardGame) currentState.slots[32]);
                for (int index = 0; index < lastIndex; index++) {
                    resetSprite(ComponentUtil.findSlot((byte) index, (CardGame) currentState.slots[32]), (byte) index, (CardGame) currentState.slots[28]);
                }
                return;
            }
            case 116: {
                ComponentUtil.startGame(currentState);
                if (currentState.slots[3] != null) {
                    return;
                }
                final CardGame primary = ComponentUtil.findByIndex(1376298);
                currentState.slots[3] = primary;
                return;
            }
            case 193: {
                ComponentUtil.startGame(currentState);
                if (currentState.slots[3] != null) {
                    return;
                }
                final CardGame primary = ComponentUtil.findByIndex(1605681);
                currentState.slots[3] = primary;
                final CardGame secondary = ComponentUtil.findByIndex(-2143059878);
                currentState.slots[10] = secondary;
                return;
            }
            case 96: {
                ComponentUtil.startGame(currentState);
                if (currentState.slots[3] != null) {
                    return;
                }
                final CardGame primary = ComponentUtil.findByIndex(2392137);
                currentState.slots[3] = primary;
                return;
            }
            case 145: {
                ComponentUtil.startGame(currentState);
                if (currentState.slots[3] != null) {
                    return;
                }
                final CardGame primary = ComponentUtil.findByIndex(2457675);
                currentState.slots[3] = primary;
                return;
            }
            case 150: {
                ComponentUtil.startGame(currentState);
                if (currentState.slots[3] != null) {
                    return;
                }
                final CardGame primary = ComponentUtil.findByIndex(1441836);
                currentState.slots[3] = primary;
                return;
            }
            case 24: {
                ComponentUtil.startGame(currentState);
                if (currentState.slots[3] != null) {
                    return;
                }
                final CardGame primary = ComponentUtil.findByIndex(2490444);
                currentState.slots[3] = primary;
                final CardGame secondary = ComponentUtil.findByIndex(950301);
                currentState.slots[10] = secondary;
                return;
            }
            case 192: {
                ComponentUtil.startGame(currentState);
                if (currentState.slots[3] != null) {
                    return;
                }
                final CardGame primary = ComponentUtil.findByIndex(2654289);
                currentState.slots[3] = primary;
                return;
            }
            case 151: {
                ComponentUtil.applyPreset(1);
                ComponentUtil.linkChild(currentState);
                final CardGame layer = (CardGame) ComponentUtil.getActiveState().slots[12];
                final CardGame anchor = (CardGame) layer.slots[0];

                ActionDispatcher.createRange((CardGame) currentState.slots[6], (byte) 2, 3, 1, anchor);
                return;
            }
            case 1: {
                final CardGame primary = ComponentUtil.findByIndex(983070);
                currentState.slots[0] = primary;
                return;
            }
            case 10: {
                final CardGame primary = ComponentUtil.findByIndex(65538);
                currentState.slots[4] = primary;
                return;
            }
            case 76: {
                final CardGame primary = ComponentUtil.findByIndex(229383);
                currentState.slots[1] = primary;
                return;
            }
            case 124: {
                final CardGame primary = ComponentUtil.findByIndex(32769);
                currentState.slots[1] = primary;
                return;
            }
            case 144: {
                final CardGame primary = ComponentUtil.findByIndex(0);
                currentState.slots[0] = primary;
                return;
            }
            case 111:
                ComponentUtil.startGame(currentState);
                return;
            case 138:
            case 179:
                ComponentUtil.linkChild(currentState);
                return;

            // Other counts link the child and create a count 1 sub-state in slot 14, except 27 and
            // 107, then dispatch slots 14 and 15 recursively.
            default:
                ComponentUtil.linkChild(currentState);
                switch (currentState.count) {
                    case 27:
                    case 107:
                        currentState.slots[14] = null;
                        break;
                    default:
                        currentState.slots[14] = new CardGame(1);
                        break;
                }
                if (currentState.slots[14] != null) {
                    dispatchOpcode((CardGame) currentState.slots[14]);
                }
                if (currentState.slots[15] != null) {
                    dispatchOpcode((CardGame) currentState.slots[15]);
                    return;
                }
                return;
        }
    }

    public static void setIntSlot(final CardGame table, final int index, final int value) {
        final int[] values = (int[]) table.slots[1];
        // Values are stored in triples; the given index writes the middle one, so index 2 writes
        // element 7.
        values[index * 3 + 1] = value;
        return;
    }

    /**
     * Applies the current turn action of the player in slot 1 to the table state.
     */
    public static void stepState(final CardGame currentState) {
        final byte action = Engine.getTurn((CardGame) currentState.slots[1]).first;
        boolean covered = false;
        int soundId = 25;
        // Actions 0 and 1 and unknown actions leave this block early and skip the money handling.
        resolved: {
            switch (action) {
                case 0:
                    soundId = 16;
                    Engine.markAction((byte) 2, (CardGame) currentState.slots[1]);
                    if (ComponentUtil.isMarker((CardGame) currentState.slots[1])) {
                        final CardGame stats = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[19];
                        ActionDispatcher.addClampedValue((byte) 5, 1, stats);
                        ActionDispatcher.addToCounter((byte) 1, 1, stats);
                    }
                    break resolved;
                case 1:
                    soundId = 15;
                    break resolved;
                case 2:
                case 6:
                case 7:
                    break;
                case 3:
                case 4:
                case 5: {
                    // If the player's counter 0 already reaches the turn amount, this action only
                    // covers the amount and is handled like a call below.
                    if (getCounter(0, currentState) >= Engine.getTurn((CardGame) currentState.slots[1]).second) {
                        covered = true;
                        break;
                    }
                    final CardGame nextVisible = ComponentUtil.findNextVisible(currentState);
                    currentState.slots[3] = nextVisible;
                    // Example: amount 100, counter 0 at 40 gives doubled 160; with counter 3 at 60
                    // and counter 1 at 20 the half gap is (60+1-20)/2 = 20 and the raise is 80.
                    final int doubled = 2 * Engine.getTurn((CardGame) currentState.slots[1]).second - getCounter(0, currentState);
                    final int halfGap = (getCounter(3, currentState) + 1 - getCounter(1, currentState)) / 2;
                    final int raise = Engine.getTurn((CardGame) currentState.slots[1]).second - getCounter(1, currentState);
                    Engine.setCounter(0, Engine.getTurn((CardGame) currentState.slots[1]).second, currentState);

                    // A pending entry in slot 6 is stored and counted in the pot before the new
                    // amount is applied.
                    if (currentState.slots[6] != null) {
                        ActionDispatcher.storeEntry((CardGame) currentState.slots[6], currentState);
                        currentState.slots[6] = null;
                        final CardGame pot = (CardGame) currentState.slots[8];
                        Engine.setCounter(0, getCounter(0, pot) + 1, pot);
                    }
                    // A raise of at least half the gap resets slot 2, lifts counter 3 to doubled
                    // when that is not smaller, and makes counter 0 the new base in counter 1; a
                    // smaller raise only records the current child if none is set yet.
                    if (raise >= halfGap) {
                        currentState.slots[2] = null;
                        if (doubled >= getCounter(3, currentState)) {
                            Engine.setCounter(3, doubled, currentState);
                        }
                        Engine.setCounter(1, getCounter(0, currentState), currentState);
                    } else if (currentState.slots[2] == null) {
                        final CardGame currentChild = ComponentUtil.getCurrentChild(currentState);
                        currentState.slots[2] = currentChild;
                    }

                    ActionDispatcher.storeEntry((CardGame) currentState.slots[1], currentState);
                    break;
                }
                default:
                    break resolved;
            }
            soundId = 17;
            final int amount = Engine.getTurn((CardGame) currentState.slots[1]).second;
            int delta = amount;
            // The delta is the full amount for action 2 or a covering action; otherwise only what
            // the player has not yet put in.
            if (Engine.getTurn((CardGame) currentState.slots[1]).first != 2 && !covered) {
                delta = amount - getCounter(1, (CardGame) currentState.slots[1]);
            }
            final CardGame pot = (CardGame) currentState.slots[8];
            final byte seat = ActionDispatcher.indexOf2((CardGame) currentState.slots[1], (CardGame) currentState.slots[8]);
            ((int[]) pot.slots[2])[seat] += delta;
            final CardGame player = (CardGame) currentState.slots[1];
            Engine.setCounter(1, getCounter(1, player) + delta, player);
            ComponentUtil.setMode(getCounter(2, player) - delta, player);
            // A player whose counter 2 reaches zero is moved to step 4.
            if (getCounter(2, player) == 0) {
                player.step = 4;
            }
            if (ActionDispatcher.getKindByte((CardGame) currentState.slots[1]) == 4) {
                final CardGame currentChild = ComponentUtil.getCurrentChild(currentState);
                currentState.slots[6] = currentChild;
                // For these actions the current child is stored at once and the pot counter is
                // bumped; otherwise it stays pending in slot 6.
                if (action == 2 || covered || action == 7 || action == 6) {
                    final CardGame sharedPot = (CardGame) currentState.slots[8];
                    Engine.setCounter(0, getCounter(0, sharedPot) + 1, sharedPot);
                    ActionDispatcher.storeEntry((CardGame) currentState.slots[6], currentState);
                    currentState.slots[6] = null;
                }
            }
            if (action == 7) {
                Engine.setCounter(0, Engine.getLimit((CardGame) currentState.slots[14]), currentState);
                Engine.setCounter(1, getCounter(0, currentState), currentState);
                Engine.setCounter(3, getCounter(0, currentState) * 2, currentState);
            }
        }
        // Sound id 25 means no sound; it stays so only for actions 2, 6 and 7 when the flags are
        // not set by the shared block.
        if (25 != soundId) {
            final CardGame layer = (CardGame) ComponentUtil.getActiveState().slots[12];
            ActionDispatcher.toggleSeatFlag(soundId, false, (CardGame) layer.slots[12]);
        }
        if (!ComponentUtil.isMarker((CardGame) currentState.slots[1])
                && (ActionDispatcher.getKindByte((CardGame) currentState.slots[1]) == 2
                || ActionDispatcher.getKindByte((CardGame) currentState.slots[1]) == 4)) {
            ((CardGame) currentState.slots[1]).turn = 0;
        }
        // The state only advances early when the acting player is the one held in slot 3 and the
        // action closes the round.
        if (currentState.slots[1] == currentState.slots[3]
                && (action == 2 || covered || action == 1 || action == 0)) {
            ComponentUtil.advanceState(currentState);
        }
        if (currentState.phase == 0 && !ComponentUtil.updateSelection(currentState)) {
            ComponentUtil.advanceState(currentState);
        }
        // Action 6 skips this last advance check.
        if (action != 6 && currentState.phase == 0 && !ComponentUtil.hasBetterSlot(currentState)) {
            ComponentUtil.advanceState(currentState);
        }
        return;
    }

    /**
     * Follows slot 8 upward through nodes of count 190 until another node is reached, then takes
     * its slot for the current seat.
     */
    public static CardGame resolveRoot(final CardGame node) {
        if (node.count != 190) {
            return ComponentUtil.findSlot(Engine.currentSeat(), node);
        }
        final CardGame parent = (CardGame) node.slots[8];
        return resolveRoot(parent);
    }

    /**
     * Count 47 nodes are rebuilt with a fresh board; all others close the round and record its
     * stats.
     */
    public static void buildGraph(final CardGame node) {
        if (node.count != 47) {
            if (node.count != 25) {
                Engine.closeRound(node);
            } else {
                updateHud(node);
            }
            final CardGame stats = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[19];
            final CardGame activeState = ComponentUtil.getActiveState();
            final CardGame round = (CardGame) ((CardGame) activeState.slots[12]).slots[9];
            final CardGame table = (CardGame) ((CardGame) activeState.slots[12]).slots[2];
            final boolean finalRound = getCounter(1, round) == 2;
            final int roundValue = ActionDispatcher.lookupValue(getCounter(4, round), ComponentUtil.getSlotCount(round));
            final int players = getCounter(0, table);

            ActionDispatcher.addToCounter((byte) 20, 1, stats);
            ActionDispatcher.addToCounter((byte) 22, roundValue, stats);
            // The per-player share uses integer division and fails if the table reports no
            // players.
            ActionDispatcher.addToCounter((byte) 5, roundValue / players, stats);
            if (finalRound) {
                ActionDispatcher.addToCounter((byte) 21, 1, stats);
            }
            final CardGame account = (CardGame) node.slots[18];
            final CardGame entry = (CardGame) node.slots[19];
            final int entryValue = ActionDispatcher.lookupValue(getCounter(4, entry), ComponentUtil.getSlotCount(entry));
            Engine.setCounter(0, getCounter(0, account) - entryValue, account);
            Engine.setCounter(8, getCounter(0, account), account);
            Engine.setCounter(5, 0, account);
            if (getCounter(3, (CardGame) node.slots[19]) == 2) {
                Engine.setCounter(7, 6, (CardGame) node.slots[18]);
            }
            ActionDispatcher.handleKey(-86, node);

            return;
        }
        if (node.count != 47) {
            Engine.openRound(node);
        } else {
            ComponentUtil.releaseChildren(node);
        }
        final CardGame boardNode = new CardGame(130);
        node.slots[1] = boardNode;
        final CardGame rootNode = new CardGame(190);
        node.slots[2] = rootNode;
        ComponentUtil.getSeatCount((CardGame) ((CardGame) node.slots[2]).slots[14]);
        final CardGame root = (CardGame) node.slots[2];
        final byte seat = Engine.currentSeat();
        int seatValue = getCounter(3, (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[2]);
        final CardGame seats = (CardGame) root.slots[8];
        if (seatValue <= -1) {
            seatValue = ActionDispatcher.getDefaultCount((CardGame) root.slots[14]);
        }
        // Any old node in the seat is cleared before the new one replaces it.
        if (((CardGame[]) seats.slots[1])[seat] != null) {
            clearFirstSlot(((CardGame[]) seats.slots[1])[seat]);
            ((CardGame[]) seats.slots[1])[seat] = null;
        }
        ((CardGame[]) seats.slots[1])[seat] = new CardGame(103);
        ComponentUtil.setMode(seatValue, ((CardGame[]) seats.slots[1])[seat]);
        final CardGame componentUtil_Board = (CardGame) node.slots[1];
        final CardGame componentUtil_Board_13 = new CardGame(componentUtil_Board, 64);
        componentUtil_Board.slots[13] = componentUtil_Board_13;
        final CardGame componentUtil_Board_17 = new CardGame(componentUtil_Board, 156);
        componentUtil_Board.slots[17] = componentUtil_Board_17;
        final CardGame componentUtil_Board_16 = new CardGame(componentUtil_Board, 50);
        componentUtil_Board.slots[16] = componentUtil_Board_16;
        final CardGame componentUtil_Board_8 = new CardGame(componentUtil_Board, 201);
        componentUtil_Board.slots[8] = componentUtil_Board_8;
        final CardGame componentUtil_Board_7 = new CardGame(componentUtil_Board, 114);
        componentUtil_Board.slots[7] = componentUtil_Board_7;
        final CardGame componentUtil_Board_9 = new CardGame(componentUtil_Board, 6);
        componentUtil_Board.slots[9] = componentUtil_Board_9;
        final CardGame componentUtil_Board_14 = new CardGame(componentUtil_Board, 165);
        componentUtil_Board.slots[14] = componentUtil_Board_14;
        final CardGame componentUtil_Board_15 = new CardGame(componentUtil_Board, 123);
        componentUtil_Board.slots[15] = componentUtil_Board_15;
        final CardGame componentUtil_Board_10 = new CardGame(componentUtil_Board, 102);
        componentUtil_Board.slots[10] = componentUtil_Board_10;
        final CardGame componentUtil_Board_11 = new CardGame(componentUtil_Board, 106);
        componentUtil_Board.slots[11] = componentUtil_Board_11;
        final CardGame componentUtil_Board_12 = new CardGame(componentUtil_Board, 199);
        componentUtil_Board.slots[12] = componentUtil_Board_12;
        // Slot 6 of the board shares the node already placed in slot 13.
        componentUtil_Board.slots[6] = componentUtil_Board.slots[13];
        final CardGame componentUtil_Board_2 = new CardGame(componentUtil_Board, 187);
        componentUtil_Board.slots[2] = componentUtil_Board_2;
        final CardGame componentUtil_Board_3 = new CardGame(componentUtil_Board, 36);
        componentUtil_Board.slots[3] = componentUtil_Board_3;
        final CardGame componentUtil_Board_4 = new CardGame(componentUtil_Board, 141);
        componentUtil_Board.slots[4] = componentUtil_Board_4;
    }

    public static void flushBuffer(final CardGame currentState) {
        // Releases the buffer with counter 1 as its count and clears the slot so it is not
        // released twice.
        if ((CardGame[]) currentState.slots[10] != null) {
            Engine.releaseNodes((CardGame[]) currentState.slots[10], getCounter(1, currentState));
            currentState.slots[10] = null;
        }
    }

    /**
     * Builds and starts a six-keyframe slide of the marker; reversed flips every direction.
     */
    private static void updateLayout(final boolean reversed, final CardGame currentState) {
        int steps;
        if (currentState.turn != 0) {
            // In turn mode the slide moves at most 2 steps and never past the limit of 4; at count
            // 3 only 1 step remains, at count 4 or more none.
            final int remaining = 4 - getCountAt(2, (CardGame) currentState.slots[16]);
            int capped = 2;
            if (remaining < 2) {
                capped = remaining;
            }
            steps = capped;
        } else {
            steps = 1;
        }
        final int stepCount = steps;
        if (currentState.turn != 0) {
            final CardGame marker = (CardGame) currentState.slots[23];
            // The marker is first placed at its end position, shifted left by 320 per step for the
            // steps plus the current count.
            ActionDispatcher.setPosition(
                    (short) (ComponentUtil.getOffsetX((CardGame) currentState.slots[23]) - (steps + getCountAt(2, (CardGame) currentState.slots[16])) * 320),
                    Engine.getOffsetY((CardGame) currentState.slots[23]),
                    marker);
        }
        // With no steps left, or when not in turn mode and counter 8 already equals the current
        // count, the layout is finished at once with no slide.
        if (stepCount <= 0 ? true : currentState.turn == 0 && getCounter(8, currentState) == getCountAt(2, (CardGame) currentState.slots[16])) {
            ActionDispatcher.refreshAll(currentState);
            ActionDispatcher.finishLayout(currentState);

            return;
        }
        final short startX = ComponentUtil.getOffsetX((CardGame) currentState.slots[23]);
        final int span = stepCount * 320;
        final int[][] points = new int[6][2];
        for (int row = 0; row < points.length; row++) {
            for (int column = 0; column < points[row].length; column++) {
                points[row][column] = Engine.getOffsetY((CardGame) currentState.slots[23]);
            }
        }
        points[0][0] = startX;
        int direction;
        if (reversed) {
            direction = -1;
        } else {
            direction = 1;
        }
        // The path first nudges 20 opposite to the travel, returns, travels the full span,
        // overshoots by 20, then settles; with 2 steps the span is 640 and the overshoot point
        // lies 660 away.
        points[1][0] = startX + direction * 20;

        points[2][0] = startX;
        if (reversed) {
            direction = 1;
        } else {
            direction = -1;
        }
        points[3][0] = startX + direction * span;
        if (reversed) {
            direction = 1;
        } else {
            direction = -1;
        }
        points[4][0] = startX + direction * (span + 20);
        if (reversed) {
            direction = 1;
        } else {
            direction = -1;
        }
        points[5][0] = startX + direction * span;

        // keyframes of the slide: index, time, point
        Engine.setKeyframe(0, 0, points[0], (short[]) currentState.slots[24]);
        Engine.setKeyframe(1, 200, points[1], (short[]) currentState.slots[24]);
        Engine.setKeyframe(2, 400, points[2], (short[]) currentState.slots[24]);
        Engine.setKeyframe(3, 650, points[3], (short[]) currentState.slots[24]);
        Engine.setKeyframe(4, 850, points[4], (short[]) currentState.slots[24]);
        Engine.setKeyframe(5, 1050, points[5], (short[]) currentState.slots[24]);
        // The point rows are cleared after the keyframes are written.
        int row = 0;
        while (row < 6) {
            points[row] = null;
            row++;
        }
        resetTween((CardGame) currentState.slots[22]);

        // The tween length of 1050 matches the time of the last keyframe.
        Engine.startTween((CardGame) currentState.slots[20], 0, 1050, (CardGame) currentState.slots[22]);

        ComponentUtil.moveEntry((byte) 11, (byte) 1, 13, (CardGame) currentState.slots[17]);

        ActionDispatcher.refreshAll(currentState);
        return;
    }


    /**
     * Tries both handlers on each link in turn and stops at the first that accepts or at the end
     * of the chain; link must not be null.
     */
    public static void walkChain(final CardGame currentState, final int first, final int second, CardGame link) {
        do {
            if (Engine.handlePrimary(currentState, first, second, link)) {
                return;
            }
            if (Engine.handleSecondary(currentState, first, second, link)) {
                return;
            }
        } while ((link = (CardGame) link.slots[1]) != null);
    }


    /**
     * Reads one value from the stream in source, using the back-reference scheme below, and
     * returns it or null.
     */
    public static Object decodeValue(byte kind, final boolean passForceKind, final boolean secondFlag, final CardGame source) {
        final short header = ComponentUtil.readShort(source);
        Object value;
        if (header == 0) {
            // When the flag is set the stored kind comes from the stream and overrides the kind
            // passed in.
            if (passForceKind) {
                kind = ActionDispatcher.readByte(source);
            }
            // The position counter is claimed before the payload is read, so nested values decoded
            // inside this one get later positions and this value keeps its own.
            final int position = getCounter(2, source);
            Engine.setCounter(2, position + 1, source);
            final Object[] table = (Object[]) source.slots[5];
            switch (kind) {
                case 1:
                    value = new Boolean(isNonZeroMode(source));
                    break;
                case 2:
                    value = new Byte(ActionDispatcher.readByte(source));
                    break;
                case 3:
                    value = new Short(ComponentUtil.readShort(source));
                    break;
                case 5:
                    value = new Integer(Engine.readInt(source));
                    break;
                case 20: {
                    final short[] triple = new short[3];
                    ActionDispatcher.readTriple(source, triple);
                    value = triple;
                    break;
                }
                case 33: {
                    final CardGame node = new CardGame(105);
                    ActionDispatcher.readPayload(source, node);
                    value = node;
                    break;
                }
                case 35: {
                    final TextBuffer buffer = new TextBuffer();
                    final short length = ComponentUtil.readShort(source);
                    buffer.chars = null;
                    buffer.chars = Engine.readBytes((int) length, source);
                    value = buffer;
                    break;
                }
                case 36: {
                    final CardGame node = new CardGame(93);
                    ActionDispatcher.transformNode(source, node);
                    value = node;
                    break;
                }
                case 37: {
                    final CardGame node = new CardGame(63);
                    ActionDispatcher.transformNode(source, node);
                    value = node;
                    break;
                }
                case 43: {
                    final CardGame node = new CardGame(112);
                    ActionDispatcher.transformNode(source, node);
                    value = node;
                    break;
                }
                case 51:
                    value = ActionDispatcher.readPayload(source, new CardGame(22));
                    break;
                case 52:
                    // The length read here is multiplied by 8 before reading, so a count of 3
                    // reads 24 bytes; case 89 reads the length as is.
                    value = Engine.readBytes(ComponentUtil.readShort(source) << 3, source);
                    break;
                case 53: {
                    final CardGame node = new CardGame(177);
                    ActionDispatcher.transformNode(source, node);
                    value = node;
                    break;
                }
                case 68: {
                    final CardGame node = new CardGame(164);
                    ActionDispatcher.transformNode(source, node);
                    value = node;
                    break;
                }
                case 71: {
                    final CardGame node = new CardGame(174);
                    ActionDispatcher.transformNode(source, node);
                    value = node;
                    break;
                }
                case 76: {
                    final CardGame node = new CardGame(140);
                    ActionDispatcher.transformNode(source, node);
                    value = node;
                    break;
                }
                case 83: {
                    final CardGame node = new CardGame(172);
                    ActionDispatcher.transformNode(source, node);
                    value = node;
                    break;
                }
                case 86: {
                    final CardGame node = new CardGame(53);
                    ActionDispatcher.transformNode(source, node);
                    value = node;
                    break;
                }
                case 88: {
                    final CardGame node = new CardGame(75);
                    ActionDispatcher.transformNode(source, node);
                    value = node;
                    break;
                }
                case 89:
                    value = Engine.readBytes((int) ComponentUtil.readShort(source), source);
                    break;
                case 90: {
                    final CardGame node = new CardGame(4);
                    ActionDispatcher.transformNode(source, node);
                    value = node;
                    break;
                }
                case 91: {
                    final CardGame node = new CardGame(202);
                    ActionDispatcher.transformNode(source, node);
                    value = node;
                    break;
                }
                case 96: {
                    final CardGame node = new CardGame(3);
                    ActionDispatcher.transformNode(source, node);
                    value = node;
                    break;
                }
                case 97: {
                    final CardGame node = new CardGame(16);
                    ActionDispatcher.transformNode(source, node);
                    value = node;
                    break;
                }
                case 98: {
                    final CardGame node = new CardGame(94);
                    ActionDispatcher.transformNode(source, node);
                    value = node;
                    break;
                }
                default:
                    // An unknown kind still takes a position and stores null there, so later
                    // references keep their numbering.
                    value = null;
                    break;
            }
            table[position] = value;
        } else if (header == 1) {
            value = null;
        } else {
            // references are numbered across the nested tables first, then the own table
            short reference = (short) (header - 2);
            final int tableCount = getCounter(5, source);
            // Each nested table holds getCounter(3) entries; the reference walks them in order,
            // subtracting each size. Example: nested sizes 4 and 3, header 9 gives reference 7,
            // past the first (7-4=3), past the second (3-3=0), so it resolves to entry 0 of the
            // own table.
            for (int index = 0; index < tableCount; index++) {
                final CardGame nested = ((CardGame[]) source.slots[3])[index];
                // Null nested tables are skipped without consuming any of the reference, so they
                // take up no numbers.
                if (nested != null) {
                    if (reference < getCounter(3, nested)) {
                        return ((Object[]) nested.slots[4])[reference];
                    }
                    reference -= getCounter(3, nested);
                }
            }
            // A reference beyond every table resolves to null instead of failing.
            if (reference < getCounter(4, source)) {
                value = ((Object[]) source.slots[5])[reference];
            } else {
                value = null;
            }
        }
        return value;
    }

}
