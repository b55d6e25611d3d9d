public final class ActionDispatcher {

    // Runs the action code through successive handler groups; returns whether any group handled it.
    public static boolean dispatchAction(int code, CardGame game) {
        // The action goes through four switch groups in turn; each group runs only when every
        // earlier group left handled false, so a code is acted on by the first group that claims
        // it.
        boolean handled = true;
        CardGame first = (CardGame) game.slots[0];
        // Code -79 counts as handled even when there is no sub-node, so it never reaches the later
        // groups.
        if (code == -79) {
            CardGame sub = ActionRules.getSubNode(first);
            if (sub != null) {
                ActionRules.dispatchStep(sub);
            }
        } else {
            handled = false;
        }
        // This group needs the sub-node of game.slots[0]; with none, handled stays false and the
        // code falls through to the later groups.
        if (!handled) {
            CardGame target = ActionRules.getSubNode((CardGame) game.slots[0]);
            if (target == null) {
                handled = false;
            } else {
                handled = true;
                CardGame state = ComponentUtil.getActiveState();
                CardGame node = (CardGame) ((CardGame) state.slots[12]).slots[0];
                // Only codes listed here count as handled in this group; the default case resets
                // handled to false so the code can still reach the later groups.
                switch (code) {
                    case -85: {
                        CardGame inner = ComponentUtil.getInner((CardGame) ((CardGame) state.slots[12]).slots[6]);
                        // This inner switch tests the same code again, so it always runs its -85
                        // case.
                        switch (code) {
                            case -85: {
                                CardGame child = (CardGame) inner.slots[6];
                                // When the child's count is not 123, the action ends without
                                // updating or removing anything, but it still counts as handled.
                                if (child.count != 123) break;
                                ComponentUtil.updateAll((CardGame) child.slots[1]);
                                ActionRules.removeChild((byte) 8, (CardGame) child.slots[0]);
                                break;
                            }
                        }
                        break;
                    }
                    case -84: {
                        ActionRules.processChildren(ComponentUtil.getCurrentPlayer());
                        // The status and state change need count 25 together with selected 3;
                        // processChildren above runs either way.
                        if (target.count != 25 || (byte) target.selected != 3) break;
                        ActionRules.setStatus((byte) 4, target);
                        ComponentUtil.advanceState(target);
                        break;
                    }
                    case -81: {
                        switch (target.count) {
                            case 9:
                                // The locale is applied only for count 9 with index 8 or 9; every
                                // branch then dispatches the command in target.slots[7].
                                if ((byte) target.index == 8 || (byte) target.index == 9) {
                                    byte level = indexOf2((CardGame) ((CardGame) target.slots[31]).slots[1], (CardGame) ((CardGame) target.slots[29]).slots[19]);
                                    CardGame slot = ((CardGame[]) ((CardGame) target.slots[28]).slots[4])[level];
                                    ComponentUtil.applyLocale(new TextBuffer(), (CardGame) slot.slots[14]);
                                }
                                ComponentUtil.dispatchCommand((CardGame) target.slots[7]);
                                break;
                            case 25:
                                setEnabled(false, (CardGame) target.slots[21]);
                                ComponentUtil.dispatchCommand((CardGame) target.slots[7]);
                                break;
                            default:
                                ComponentUtil.dispatchCommand((CardGame) target.slots[7]);
                                break;
                        }
                        break;
                    }
                    case -82: {
                        ActionRules.afterUpdate(target);
                        break;
                    }
                    case 10: {
                        break;
                    }
                    case 13: {
                        handleKey(code, target);
                        break;
                    }
                    default: {
                        handled = false;
                        break;
                    }
                }
                // The mark is applied only after a code from this group was actually handled and
                // node is not locked.
                if (handled && getItemCount(target) == 29 && !Engine.isLocked(node) && !Engine.isBusy(target)) {
                    Engine.applyMark((byte) 1, target);
                }
            }
        }
        // This group reads game.slots[0] directly and does not need a sub-node, so its codes still
        // run when the sub-node is null.
        if (!handled) {
            boolean matched = true;
            CardGame target = (CardGame) game.slots[0];
            switch (code) {
                case -100: {
                    Engine.markNode(0, target);
                    CardGame sub = createByCode(-17, game);
                    ComponentUtil.notifyNode(sub, game);
                    break;
                }
                case -99: {
                    Engine.markNode(0, target);
                    CardGame sub = createByCode(-18, game);
                    ComponentUtil.notifyNode(sub, game);
                    break;
                }
                case -98: {
                    Engine.markNode(0, target);
                    CardGame sub = createByCode(-16, game);
                    ComponentUtil.notifyNode(sub, game);
                    break;
                }
                case -97: {
                    CardGame sub = ActionRules.getSubNode((CardGame) game.slots[0]);
                    if (sub != null) {
                        ComponentUtil.linkChild((CardGame) game.slots[1], sub);
                    }
                    break;
                }
                case -77: {
                    applyLinked(game);
                    break;
                }
                case -53: {
                    Engine.markNode(0, target);
                    break;
                }
                case -101: {
                    // Codes to try in order, terminated by 0
                    int[] order = new int[]{-16, -15, -3, -14, -6, 0};
                    for (int i = 0; order[i] != 0; i++) {
                        CardGame n2 = createByCode(order[i], game);
                        // A code that builds no node is skipped and the loop moves on to the next
                        // one.
                        if (n2 == null) continue;
                        CardGame n3 = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[11];
                        // A node whose item count is 7 is linked only when both the mode (or the
                        // detected locale, if the mode is 2) and the next value equal 2.
                        if (getItemCount(n2) == 7) {
                            short code2;
                            if ((code2 = n3.mode) == 2) {
                                code2 = ActionRules.getLocaleId();
                            }
                            if (code2 != 2 || ActionRules.getNextValue(n3) != 2) continue;
                        }
                        Engine.linkNode(n2, (CardGame) game.slots[0]);
                    }
                    // After the loop the sub-node of game.slots[0] is linked to game.slots[1],
                    // even when no code in the order built a node.
                    ComponentUtil.linkChild((CardGame) game.slots[1], ActionRules.getSubNode((CardGame) game.slots[0]));
                    break;
                }
                case -102: {
                    applyLinked(game);
                    break;
                }
                case -37:
                case -36: {
                    CardGame ui = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[13];
                    ComponentUtil.getInstance();
                    TextBuffer lg = (TextBuffer) ui.slots[1];
                    TextBuffer lg2 = encodeString("MG_BUYURI_");
                    lg2 = new TextBuffer(Engine.joinText(lg.chars, lg2));
                    // For -37 the category key is also joined, but its result is not kept, so the
                    // text looked up below is the same for both codes.
                    if (code == -37) {
                        TextBuffer lg3 = (TextBuffer) ui.slots[1];
                        TextBuffer catKey = encodeString("MG_CATURI_");
                        Engine.joinText(Engine.joinText(lg3.chars, catKey), lg2);
                    }
                    ComponentUtil.getInstance();
                    TextBuffer lg4 = Engine.getAppProperty(lg2);
                    boolean opened = false;
                    TextBuffer lk = encodeString("NULL");
                    // A stored value of "NULL" or a text whose first char is 0 counts as having no
                    // link, and the browser is not tried.
                    if (sameKeys(lk, lg4)) {
                        opened = false;
                    } else if (lg4.chars[0] == 0) {
                        opened = false;
                    } else {
                        String url = Engine.readString(lg4, 0, countChars(lg4.chars));
                        texasholdemDeluxe app = Engine.app;
                        boolean ok = false;
                        TextBuffer key = encodeString("Browser-Launch-Enabled");
                        TextBuffer val = Engine.getAppProperty(key);
                        String enabled = Engine.readString(val, 0, countChars(val.chars));
                        // The browser is tried only when the setting reads exactly "1"; the app is
                        // flagged as running, given the URL and told to exit.
                        if (enabled != null && enabled.equals("1")) {
                            try {
                                app.running = true;
                                app.launchUrl = url;
                                ComponentUtil.exitApp(app);
                                ok = true;
                            } catch (Throwable e2) {
                                ok = false;
                            }
                        }
                        opened = ok;
                    }
                    // When no link could be opened, action -98 runs in its place.
                    if (!opened) {
                        dispatchAction(-98, game);
                    }
                    break;
                }
                default: {
                    CardGame n = createByCode(code, game);
                    // Any code with no case of its own is passed to createByCode; when that
                    // returns null, the code is left for the next group.
                    if (n == null) { matched = false; break; }
                    ComponentUtil.notifyNode(n, game);
                }
            }
            handled = matched;
        }
        if (!handled) {
            boolean matched = true;
            CardGame state = ComponentUtil.getActiveState();
            CardGame[] seats = (CardGame[]) ((CardGame) state.slots[12]).slots[4];
            CardGame table = (CardGame) ((CardGame) state.slots[12]).slots[6];
            CardGame panel = (CardGame) ((CardGame) state.slots[12]).slots[18];
            CardGame seat = (CardGame) ((CardGame) state.slots[12]).slots[9];
            switch (code) {
                case -96: {
                    resetState(state);
                    CardGame child = ActionRules.getSubNode((CardGame) game.slots[0]);
                    // The sub-node is read without a null check, so -96 requires one to exist.
                    CardGame t = (CardGame) child.slots[14];
                    if (t != null) flushOutput(t);
                    dispatchAction(-80, game);
                    break;
                }
                case -95: {
                    resetState((CardGame) ((CardGame) state.slots[12]).slots[19]);
                    Engine.refreshView(table);
                    ComponentUtil.seekTo(-26, game);
                    break;
                }
                case -94: {
                    CardGame dest = (CardGame) ((CardGame) state.slots[12]).slots[2];
                    CardGame st2 = ComponentUtil.getActiveState();
                    CardGame seat2 = (CardGame) ((CardGame) st2.slots[12]).slots[9];
                    // With counter 1 at 2, the bet level comes from lookupBonus unless dest
                    // counter 2 is already 6; with counter 1 at 1, a stored counter 3 of 0 or more
                    // is used.
                    if (ActionRules.getCounter(1, seat2) == 2) {
                        if (ActionRules.getCounter(2, dest) != 6) {
                            Engine.setBetLevel(lookupBonus(Engine.getLevel(seat2), ActionRules.getCounter(2, dest)), dest);
                        }
                    } else if (ActionRules.getCounter(1, seat2) == 1 && ActionRules.getCounter(3, dest) > -1) {
                        Engine.setBetLevel(ActionRules.getCounter(3, dest), dest);
                    }
                    Engine.setCounter(4, 4, dest);
                    ActionRules.ensureMinimum(dest);
                    // Level update and slot collapse happen only when more than five cards are
                    // counted; otherwise the mode is just set to 0.
                    if (Engine.countByType((byte) 0, (CardGame) ((CardGame) st2.slots[12]).slots[19]) > 5) {
                        updateLevel(dest);
                        Engine.collapseSlots(dest);
                    } else {
                        dest.mode = 0;
                    }
                    Engine.setCounter(3, -1, dest);
                    Engine.setCounter(2, 6, dest);
                    resetState((CardGame) ((CardGame) state.slots[12]).slots[19]);
                    Engine.refreshView(table);
                    ComponentUtil.seekTo(-17, game);
                    break;
                }
                case -90: {
                    if (table.phase != 0 && ComponentUtil.getInner(table) != null) {
                        // The seat index is 3 when the seat is paired and 2 otherwise; the same
                        // rule is used wherever selectFromFirst picks from the seats.
                        int seatIndex = 2;
                        if (Engine.isPaired(seat)) seatIndex = 3;
                        if (ActionRules.selectFromFirst(seatIndex, seats).mode != 0) {
                            if (!Engine.isPaired(seat)) {
                                CardGame dest = (CardGame) ((CardGame) state.slots[12]).slots[2];
                                CardGame st3 = ComponentUtil.getActiveState();
                                if (ActionRules.getCounter(1, (CardGame) ((CardGame) st3.slots[12]).slots[9]) == 2) {
                                    Engine.setCounter(2, 6, dest);
                                    if (Engine.getPairCount((CardGame) ((CardGame) st3.slots[12]).slots[9]) == 3) {
                                        Engine.setCounter(2, ComponentUtil.countActive((CardGame) ComponentUtil.getLayerBase().slots[8]), dest);
                                    }
                                    Engine.setCounter(3, -1, dest);
                                } else {
                                    Engine.setCounter(2, 6, dest);
                                }
                            }
                            ActionRules.dispatchSlot(4, (CardGame[]) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[4]);
                            CardGame[] seats1 = (CardGame[]) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[4];
                            CardGame child2 = (CardGame) table.slots[0];
                            int seatIndex3 = 2;
                            if (Engine.isPaired(child2)) seatIndex3 = 3;
                            CardGame pick = Engine.getNodeAt(seatIndex3, seats1[0]);
                            ComponentUtil.appendByte((byte) ComponentUtil.getSlotCount((CardGame) table.slots[0]), pick);
                            ComponentUtil.appendByte((byte) Engine.getPairCount((CardGame) table.slots[0]), pick);
                            ComponentUtil.copyState(pick, (CardGame) table.slots[2]);
                            Engine.insertSlot(pick, (CardGame) table.slots[1]);
                            ActionRules.toggleFlags(true, pick);
                            // Resetting phase to 0 keeps -90 from running this block again until
                            // the phase is set again, since the block needs a nonzero phase.
                            table.phase = 0;
                        }
                    }
                    break;
                }
                case -109: {
                    int slotCode = -17;
                    if (Engine.isPaired(seat)) { slotCode = -26; }
                    int seatIndex = 2;
                    if (Engine.isPaired(seat)) { seatIndex = 3; }
                    if (ActionRules.selectFromFirst(seatIndex, seats).mode != 0) {
                        dispatchAction(-25, game);
                    } else {
                        dispatchAction(slotCode, game);
                    }
                    break;
                }
                case -91: {
                    dispatchAction(-90, game);
                    dispatchAction(-98, game);
                    break;
                }
                case -92: {
                    dispatchAction(-90, game);
                    dispatchAction(-75, game);
                    break;
                }
                case -93: {
                    CardGame[] seats1 = (CardGame[]) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[4];
                    CardGame child = (CardGame) table.slots[0];
                    int seatIndex = 2;
                    if (Engine.isPaired(child)) seatIndex = 3;
                    CardGame p = ActionRules.selectFromFirst(seatIndex, seats1);
                    CardGame first = (CardGame) table.slots[0];
                    Engine.setCounter(1, readByte(p), first);
                    CardGame second = (CardGame) table.slots[0];
                    Engine.setCounter(7, readByte(p), second);
                    ActionRules.buildGraph(table);
                    CardGame tail = (CardGame) table.slots[2];
                    // A tail whose count is 190 is reset for a new round; any other count gets new
                    // slots allocated.
                    if (tail.count != 190) ComponentUtil.allocSlots(tail);
                    else ActionRules.resetRound(tail);
                    readFrame(p, (CardGame) table.slots[2]);
                    Engine.insertSlot(p, (CardGame) table.slots[1]);
                    dispatchAction(-99, game);
                    break;
                }
                case -86: {
                    Engine.setCounter(3, -1, (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[2]);
                    ActionRules.buildGraph(table);
                    CardGame cardSlot = (CardGame) table.slots[2];
                    CardGame[] cards = (CardGame[]) cardSlot.slots[10];
                    CardGame cardNode = (CardGame) cardSlot.slots[8];
                    CardGame seat3 = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[9];
                    int kind = ComponentUtil.getSlotCount(seat3);
                    int rank = getMappedLevel(seat3);
                    // A seat with zero count gets one card at index 0 only; a seat with counter 1
                    // at 3 gets one card per index up to getLastIndex.
                    if (isZeroCount(seat3)) {
                        int c1;
                        if (Engine.isPaired(seat3)) {
                            c1 = pickIndex(rank, kind);
                        } else {
                            CardGame s9 = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[2];
                            c1 = ActionRules.getCounter(1, s9);
                            Engine.setCounter(1, -1, s9);
                        }
                        cards[0] = new CardGame(groupIndex(c1, cards), c1, 161);
                        replaceSlot((byte) 2, computeReward(ComponentUtil.getLayerBase()), cards[0], false, cardNode);
                        Engine.setCounter(2, 2, cards[0]);
                        ActionRules.resetState(ComponentUtil.findSlot((byte) 2, cardNode));
                    } else if (ActionRules.getCounter(1, seat3) == 3) {
                        int am = ActionRules.getLastIndex(cardNode);
                        for (int k = 0; k < am; k++) {
                            int v = 18 + k;
                            cards[k] = new CardGame(groupIndex(v, cards), v, 161);
                            replaceSlot((byte) k, computeReward(ComponentUtil.getLayerBase()), cards[k], false, cardNode);
                            Engine.setCounter(2, (byte) k, cards[k]);
                        }
                    } else {
                        int base;
                        // Rank sets where the run of candidate values starts, e.g. rank 3 with
                        // kind 1 gives candidates 8 to 13 (base 8, span 6).
                        switch (rank) {
                            case 1: base = 2; break;
                            case 2: base = 5; break;
                            case 3: base = 8; break;
                            case 4: base = 12; break;
                            default: base = 0; break;
                        }
                        int span;
                        if (kind == 1) { span = 6; } else { span = 9; }
                        int[] order = new int[11];
                        for (int k = 0; k < span; k++) { order[k] = base + k; }
                        int one = 1;
                        // With rank 4 and counter 1 at 2, the shuffle avoids the last three
                        // entries, so those keep their order.
                        if (4 == rank && ActionRules.getCounter(1, seat3) == 2) { one = 4; }
                        // Shuffle the candidate entries
                        for (int k = 0; k < span * 3; k++) {
                            short p1 = randomBetween((short) 0, (short) (span - one));
                            short p2 = randomBetween((short) 0, (short) (span - one));
                            int tmp = order[p1];
                            order[p1] = order[p2];
                            order[p2] = tmp;
                        }
                        // The value from pickIndex goes right after the shuffled run and is then
                        // moved into the run: with counter 1 at 1 by a coin toss, otherwise into
                        // one of the last two places.
                        order[span] = pickIndex(rank, kind);
                        if (ActionRules.getCounter(1, seat3) == 1) {
                            if (randomBetween((short) 0, (short) 1) == 1) {
                                short p1 = randomBetween((short) 0, (short) (span - 1));
                                int tmp = order[span];
                                order[span] = order[p1];
                                order[p1] = tmp;
                            }
                        } else {
                            for (int k = 0; k < one; k++) {
                                short p1 = randomBetween((short) (span - 2), (short) (span - 1));
                                int tmp = order[span];
                                order[span] = order[p1];
                                order[p1] = tmp;
                            }
                        }
                        // Only the first four values are placed, in slots 2, 3, 0 and 1 in that
                        // order; later values are stored in cards but not placed.
                        byte[] bs = new byte[4];
                        bs[0] = 2; bs[1] = 3; bs[2] = 0; bs[3] = 1;
                        int written = 0;
                        // The loop reads order[0] to order[9]; with span 6 the entries after index
                        // 6 are still 0, so value 0 is written for them.
                        for (int m = 0; m < 10; m++) {
                            int v = 0 + order[m];
                            cards[written] = new CardGame(groupIndex(v, cards), v, 161);
                            // bs has four entries, so the written <= 3 check is what keeps bs[m]
                            // inside its bounds.
                            if (written <= 3) {
                                replaceSlot(bs[m], computeReward(ComponentUtil.getLayerBase()), cards[written], false, cardNode);
                                Engine.setCounter(2, bs[m], cards[written]);
                            }
                            written++;
                        }
                    }
                    CardGame tail = (CardGame) table.slots[2];
                    if (tail.count != 190) ComponentUtil.allocSlots(tail);
                    else ActionRules.resetRound(tail);
                    CardGame[] seats2 = (CardGame[]) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[4];
                    CardGame child2 = (CardGame) table.slots[0];
                    int seatIndex4 = 2;
                    if (Engine.isPaired(child2)) seatIndex4 = 3;
                    ActionRules.toggleFlags(true, ActionRules.selectFromFirst(seatIndex4, seats2));
                    dispatchAction(-99, game);
                    break;
                }
                case -78: {
                    dispatchAction(-90, game);
                    CardGame[] seats1 = (CardGame[]) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[4];
                    ActionRules.dispatchSlot(0, seats1);
                    ActionRules.dispatchSlot(1, seats1);
                    ActionRules.dispatchSlot(5, seats1);
                    ActionRules.dispatchSlot(6, seats1);
                    ActionRules.dispatchSlot(7, seats1);
                    CardGame key = (CardGame) ((CardGame) game.slots[1]).slots[0];
                    // Cell 1 is updated only when game.slots[1] holds a key in its first slot.
                    if (key != null) {
                        Engine.updateCell(1, key);
                    }
                    break;
                }
                case -75: {
                    runFrame(state);
                    break;
                }
                case -74: {
                    // Codes -74 down to -63 set ranks 11 down to 0 on the active state, one rank
                    // per code.
                    Engine.setSlotRank(11, ComponentUtil.getActiveState());
                    break;
                }
                case -73: {
                    Engine.setSlotRank(10, ComponentUtil.getActiveState());
                    break;
                }
                case -72: {
                    Engine.setSlotRank(9, ComponentUtil.getActiveState());
                    break;
                }
                case -71: {
                    Engine.setSlotRank(8, ComponentUtil.getActiveState());
                    break;
                }
                case -70: {
                    Engine.setSlotRank(7, ComponentUtil.getActiveState());
                    break;
                }
                case -69: {
                    Engine.setSlotRank(6, ComponentUtil.getActiveState());
                    break;
                }
                case -68: {
                    Engine.setSlotRank(5, ComponentUtil.getActiveState());
                    break;
                }
                case -67: {
                    Engine.setSlotRank(4, ComponentUtil.getActiveState());
                    break;
                }
                case -66: {
                    Engine.setSlotRank(3, ComponentUtil.getActiveState());
                    break;
                }
                case -65: {
                    Engine.setSlotRank(2, ComponentUtil.getActiveState());
                    break;
                }
                case -64: {
                    Engine.setSlotRank(1, ComponentUtil.getActiveState());
                    break;
                }
                case -63: {
                    Engine.setSlotRank(0, ComponentUtil.getActiveState());
                    break;
                }
                case -62: {
                    ComponentUtil.applyMuted(false);
                    break;
                }
                case -61: {
                    ComponentUtil.applyMuted(true);
                    break;
                }
                case -55: {
                    Engine.setAutoMode(false);
                    break;
                }
                case -54: {
                    Engine.setAutoMode(true);
                    break;
                }
                case 11: {
                    panel.phase = 1;
                    break;
                }
                case 12: {
                    panel.phase = 0;
                    break;
                }
                default: { matched = false; break; }
            }
            handled = matched;
        }
        if (!handled) {
            boolean matched = true;
            CardGame target = ActionRules.getSubNode((CardGame) game.slots[0]);
            CardGame seat4 = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[9];
            switch (code) {
                case -24: {
                    dispatchAction(-91, game);
                    break;
                }
                case -39: {
                    ComponentUtil.addWidget(-96, -80, 11, true, -1, target);
                    break;
                }
                case -25: {
                    // A paired seat opens -95; otherwise counter 3 at 0, 2 or 3 opens 8 and any
                    // other value opens -94.
                    int slotCode = -94;
                    if (Engine.isPaired(seat4)) { slotCode = -95; }
                    else {
                        int zeroFlag;
                        if (ActionRules.getCounter(3, seat4) == 0) { zeroFlag = 1; } else { zeroFlag = 0; }
                        if (zeroFlag == 0) {
                            int twoFlag = 0;
                            if (ActionRules.getCounter(3, seat4) == 2) { twoFlag = 1; }
                            if (twoFlag != 0 || ActionRules.getCounter(3, seat4) == 3) { slotCode = 8; }
                        } else { slotCode = 8; }
                    }
                    ComponentUtil.addWidget(-93, slotCode, 10, true, -1, target);
                    break;
                }
                case -23: {
                    ComponentUtil.addWidget(-92, -80, 9, true, -1, target);
                    break;
                }
                case -80: {
                    Engine.clearSeat(target);
                    break;
                }
                case 20: {
                    ComponentUtil.seekTo(21, game);
                    break;
                }
                case 18: {
                    ComponentUtil.seekTo(19, game);
                    break;
                }
                case 16: {
                    ComponentUtil.seekTo(17, game);
                    break;
                }
                case 14: {
                    ComponentUtil.seekTo(15, game);
                    break;
                }
                case 8: {
                    ComponentUtil.seekTo(9, game);
                    break;
                }
                case 9: {
                    // Counter 3 at 0 uses 16, at 3 uses 15, and any other value uses 14.
                    int slotCode = 14;
                    if (ActionRules.getCounter(3, seat4) == 0) { slotCode = 16; }
                    else if (ActionRules.getCounter(3, seat4) == 3) { slotCode = 15; }
                    ComponentUtil.addWidget(-94, -93, slotCode, true, -1, target);
                    break;
                }
                default: { matched = false; break; }
            }
            handled = matched;
        }
        // False means no group recognised the code, or a handler group ran but reported it as
        // unmatched.
        return handled;
    }

    /**
     * Returns the first non-null entry among the first count nodes whose slots[1] text has the
     * same keys as text, or null when none does; count must not exceed the array length, and game
     * is not used.
     */
    public static CardGame findMatchingEntry(CardGame[] nodes, int count, TextBuffer text, CardGame game) {
        for (int k = 0; k < count; k++) {
            CardGame entry = nodes[k];
            if (entry != null && sameKeys(text, (TextBuffer) entry.slots[1])) {
                return entry;
            }
        }
        return null;
    }
}
