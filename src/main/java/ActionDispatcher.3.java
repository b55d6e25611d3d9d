import java.util.Vector;

/**
 * Static handlers that dispatch on node.count, the node's kind. Each kind keeps its own meaning
 * for the slot indices it uses.
 */
public final class ActionDispatcher {

    /**
     * Tears down what a node of the given kind holds. Each slot is cleared after its contents are
     * unlinked or released, so a second call finds null and skips that work.
     */
    public static void release(CardGame node) {
        // Kinds not listed fall through to default and hold nothing that needs releasing here.
        switch (node.count) {
            case 1:
                ActionRules.closeSeat((byte) 10,
                        (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[0]);
                // Slot 1 is only dropped, not released. The tree under slot 0 is released
                // separately at the end of this case.
                node.slots[1] = null;

                if ((CardGame) node.slots[4] != null) {
                    ComponentUtil.linkChild(null, (CardGame) node.slots[4]);
                    node.slots[4] = null;
                }

                releaseTree((CardGame) node.slots[0]);
                break;
            case 9:
                // The event goes out before the child under the active state's slot 12 is detached
                // and relinked, so it is sent while the old links still stand.
                ComponentUtil.dispatchEvent((byte) 7, (byte) 2, (CardGame) node.slots[16]);

                CardGame createdChild = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[12];
                ActionRules.getCurrentTime(Engine.getCurrent());
                ComponentUtil.detachAndUpdate(createdChild);
                ActionRules.rebuildLinks(createdChild);
                attachNode(null, createdChild);

                if ((CardGame) node.slots[26] != null) {
                    releaseTree((CardGame) node.slots[26]);
                    node.slots[26] = null;
                }

                // The sub-node's children are released in this fixed order, not in slot order.
                // Keep the order if any release depends on a sibling that has not yet gone.
                if ((CardGame) node.slots[29] != null) {
                    CardGame subNode = (CardGame) node.slots[29];
                    release((CardGame) subNode.slots[13]);
                    release((CardGame) subNode.slots[17]);
                    release((CardGame) subNode.slots[16]);
                    release((CardGame) subNode.slots[8]);
                    release((CardGame) subNode.slots[7]);
                    release((CardGame) subNode.slots[9]);
                    release((CardGame) subNode.slots[14]);
                    release((CardGame) subNode.slots[15]);
                    release((CardGame) subNode.slots[10]);
                    release((CardGame) subNode.slots[11]);
                    release((CardGame) subNode.slots[12]);
                    node.slots[29] = null;
                }

                // This branch only runs when slot 6 exists and is either enabled or has a child.
                // Otherwise slots 12, 17, 30 and 14 to 28 keep their contents until resetState3.
                if ((CardGame) node.slots[6] != null
                        && (ActionRules.isEnabled((CardGame) node.slots[6])
                        || ComponentUtil.hasChild((CardGame) node.slots[6]))) {
                    if ((CardGame) node.slots[12] != null) {
                        ComponentUtil.linkChild(null, (CardGame) node.slots[12]);
                    }

                    if ((CardGame) node.slots[17] != null) {
                        release((CardGame) node.slots[17]);
                        node.slots[17] = null;
                    }

                    if ((CardGame) node.slots[30] != null) {
                        ActionRules.clearNode((CardGame) node.slots[30]);
                        node.slots[30] = null;
                    }

                    // A slot that points at the same node as slot 7, or that Engine.isProtected
                    // reports as protected for this node, is not released here. It is still nulled
                    // below, so this node drops its reference without releasing it.
                    if ((CardGame) node.slots[7] != (CardGame) node.slots[15]
                            && !Engine.isProtected((CardGame) node.slots[15], node)) {
                        if ((CardGame) node.slots[15] != null) {
                            release((CardGame) node.slots[15]);
                        }
                        node.slots[15] = null;
                    }

                    if ((CardGame) node.slots[7] != (CardGame) node.slots[27]
                            && !Engine.isProtected((CardGame) node.slots[27], node)) {
                        if ((CardGame) node.slots[27] != null) {
                            release((CardGame) node.slots[27]);
                        }
                        node.slots[27] = null;
                    }

                    if ((CardGame) node.slots[7] != (CardGame) node.slots[24]
                            && !Engine.isProtected((CardGame) node.slots[24], node)) {
                        if ((CardGame) node.slots[24] != null) {
                            release((CardGame) node.slots[24]);
                        }
                        node.slots[24] = null;
                    }

                    if ((CardGame) node.slots[7] != (CardGame) node.slots[14]
                            && !Engine.isProtected((CardGame) node.slots[14], node)) {
                        if ((CardGame) node.slots[14] != null) {
                            release((CardGame) node.slots[14]);
                        }
                        node.slots[14] = null;
                    }

                    if ((CardGame) node.slots[7] != (CardGame) node.slots[25]
                            && !Engine.isProtected((CardGame) node.slots[25], node)) {
                        if ((CardGame) node.slots[25] != null) {
                            release((CardGame) node.slots[25]);
                        }
                        node.slots[25] = null;
                    }

                    // Slots 14, 15, 24, 25 and 27 are nulled again whether or not the guarded
                    // blocks above ran. This leaves none of them set after this branch.
                    node.slots[15] = null;
                    node.slots[24] = null;
                    node.slots[14] = null;
                    node.slots[27] = null;
                    node.slots[25] = null;

                    if ((CardGame) node.slots[28] != null) {
                        ActionRules.clearNode((CardGame) node.slots[28]);
                        node.slots[28] = null;
                    }

                    node.slots[12] = null;
                    node.slots[22] = null;
                    node.slots[20] = null;
                    node.slots[18] = null;
                    node.slots[23] = null;
                    node.slots[21] = null;
                    node.slots[19] = null;
                }

                if ((CardGame) node.slots[31] != null) {
                    release((CardGame) node.slots[31]);
                    node.slots[31] = null;
                }

                // resetState3 runs last, after every child slot has been handled.
                ComponentUtil.resetState3(node);
                break;
            case 0:
                // Slot 19 is a fixed array of 16 children. Each entry is unlinked and cleared
                // before the array itself is dropped.
                if ((CardGame[]) node.slots[19] != null) {
                    for (int i = 0; i < 16; i++) {
                        if (((CardGame[]) node.slots[19])[i] != null) {
                            ComponentUtil.linkChild(null, ((CardGame[]) node.slots[19])[i]);
                            ((CardGame[]) node.slots[19])[i] = null;
                        }
                    }
                }

                node.slots[19] = null;
                flushPending2(node);
                break;
            case 13:
            case 15:
            case 58:
            case 107:
                flushPending2(node);
                break;
            case 14:
                ComponentUtil.applyPreset(0);
                ComponentUtil.dispatchEvent((byte) 3, (byte) 1,
                        (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[0]);
                ComponentUtil.resetState3(node);
                break;
            case 18:
                Engine.clearState(node);
                if ((CardGame) node.slots[10] != null) {
                    releaseTree((CardGame) node.slots[10]);
                    node.slots[10] = null;
                }
                break;
            case 24:
                Engine.clearState(node);
                if ((CardGame) node.slots[10] != null) {
                    releaseTree((CardGame) node.slots[10]);
                    node.slots[10] = null;
                }
                break;
            case 25:
                if ((CardGame) node.slots[22] != null) {
                    ComponentUtil.forwardByte((byte) 11, (CardGame) node.slots[17]);
                    node.slots[22] = null;
                }
                node.slots[23] = null;
                node.slots[20] = null;
                node.slots[24] = null;
                node.slots[21] = null;
                flushPending2(node);
                break;
            case 27:
                // Counter 11 gives how many entries of the array in slot 17 are in use. It is set
                // to 0 once the array is dropped, so the count never describes a missing array.
                if ((CardGame[]) node.slots[17] != null) {
                    for (int i = 0; i < ActionRules.getCounter(11, node); i++) {
                        ((CardGame[]) node.slots[17])[i] = null;
                    }
                }

                node.slots[17] = null;
                Engine.setCounter(11, 0, node);
                flushPending2(node);
                break;
            case 34:
                if ((CardGame[]) node.slots[18] != null) {
                    node.slots[18] = null;
                }
                Engine.clearState(node);
                break;
            case 39:
            case 68:
                Engine.setCounter(1, 0, node);
                Engine.setCounter(2, 0, node);
                Engine.clearState(node);
                break;
            case 44:
                Engine.reset(node);
                Engine.setCounter(1, 0, node);
                Engine.setCounter(2, 0, node);
                Engine.clearState(node);
                break;
            case 76:
                // An enabled child in slot 1 is disabled and unlinked before its tree is released.
                // Here slot 0 is only cleared when slot 1 was set.
                if ((CardGame) node.slots[1] != null) {
                    if (ActionRules.isEnabled((CardGame) node.slots[1])) {
                        setEnabled(false, node);
                        ComponentUtil.linkChild(null, node);
                    }
                    releaseTree((CardGame) node.slots[1]);
                    node.slots[1] = null;
                    node.slots[0] = null;
                }
                break;
            // Slot 0 holds an array of at least five entries. Each entry is cleared, then the
            // array is dropped.
            case 83:
                for (int i = 0; i < 5; i++) {
                    if (((CardGame[]) node.slots[0])[i] != null) {
                        ((CardGame[]) node.slots[0])[i] = null;
                    }
                }
                node.slots[0] = null;
                break;
            case 84:
                ComponentUtil.clearSlots(node);
                break;
            case 86:
                flushPending2(node);
                break;
            case 89:
                // Releases the first counter-0 entries of the array in slot 1. The array and the
                // counter stay as they are.
                for (int i = 0; i < ActionRules.getCounter(0, node); i++) {
                    if (((CardGame[]) node.slots[1])[i] != null) {
                        release(((CardGame[]) node.slots[1])[i]);
                    }
                }
                break;
            case 91:
            case 186:
            case 198:
                node.slots[16] = null;
                ComponentUtil.clearSlots(node);
                break;
            case 96:
            case 111:
            case 116:
            case 145:
                Engine.clearState(node);
                break;
            case 122:
                node.slots[19] = null;
                node.slots[18] = null;
                node.slots[17] = null;
                flushPending2(node);
                break;
            case 124:
                // Unlike kind 76, slot 0 is cleared even when slot 1 was already null.
                if ((CardGame) node.slots[1] != null) {
                    if (ActionRules.isEnabled((CardGame) node.slots[1])) {
                        setEnabled(false, node);
                        ComponentUtil.linkChild(null, node);
                    }
                    releaseTree((CardGame) node.slots[1]);
                    node.slots[1] = null;
                }
                node.slots[0] = null;
                break;
            case 138:
            case 179:
                ComponentUtil.resetState3(node);
                break;
            case 150:
                // Slot 10 is only dropped while step is below 2. From step 2 on it is left for
                // clearState.
                if ((byte) node.step < 2 && (TextBuffer) node.slots[10] != null) {
                    node.slots[10] = null;
                }
                Engine.clearState(node);
                break;
            case 151:
                ComponentUtil.dispatchEvent((byte) 2, (byte) 1,
                        (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[0]);
                ComponentUtil.resetState3(node);
                break;
            case 158:
                ComponentUtil.clearPending(node);
                flushPending2(node);
                break;
            case 168:
                // Counter 10 tells releaseNodes how many entries of the slot 18 array to release
                // before the array is dropped.
                Engine.releaseNodes((CardGame[]) node.slots[18], ActionRules.getCounter(10, node));
                node.slots[18] = null;
                flushPending2(node);
                break;
            case 181:
                // A node with a child is taken out of the registry list in slot 8. A node without
                // one only loses slot 4. Both end with phase 0.
                if (ComponentUtil.hasChild(node)) {
                    ((Vector) Engine.registry.slots[8]).removeElement(node);
                    node.phase = 0;
                } else {
                    node.slots[4] = null;
                    node.phase = 0;
                }
                break;
            case 182:
                // The byte 10 is forwarded to slot 1 and the children are processed before slot 2
                // is cleared. Nothing happens when slot 2 is already null.
                if ((CardGame) node.slots[2] != null) {
                    if ((CardGame) node.slots[1] != null) {
                        ComponentUtil.forwardByte((byte) 10, (CardGame) node.slots[1]);
                    }
                    ActionRules.processChildren(node);
                    node.slots[2] = null;
                }
                break;
            case 189:
                if ((CardGame) node.slots[6] != null) {
                    ComponentUtil.linkChild(null, (CardGame) node.slots[6]);
                    node.slots[6] = null;
                }
                if ((CardGame) node.slots[7] != null) {
                    ComponentUtil.linkChild(null, (CardGame) node.slots[7]);
                    node.slots[7] = null;
                }
                // Slot 5's tree is released but the slot itself is not cleared.
                if ((CardGame) node.slots[5] != null) {
                    releaseTree((CardGame) node.slots[5]);
                }
                break;
            case 190:
                node.slots[11] = null;
                break;
            case 192:
                ActionRules.flushBuffer(node);
                Engine.clearState(node);
                break;
            case 193:
                Engine.clearState(node);
                if ((CardGame) node.slots[10] != null) {
                    releaseTree((CardGame) node.slots[10]);
                    node.slots[10] = null;
                }
                break;
            case 201:
                // The forward to slot 0 only happens when slot 4 was set. Slot 5 is cleared in
                // either case.
                if ((CardGame) node.slots[4] != null) {
                    ComponentUtil.forwardByte((byte) 9, (CardGame) node.slots[0]);
                    node.slots[4] = null;
                }
                node.slots[5] = null;
                break;
            default:
                break;
        }
    }

    /**
     * Routes a key or action code to the handler for the node's kind and returns whether it was
     * consumed. Kinds without their own case go straight to ActionRules.isAllowedAction.
     */
    public static boolean handleKey(int code, CardGame node) {
        switch (node.count) {
            case 13: {
                boolean handled = ActionRules.isAllowedAction(code, node);

                // Codes from -153 to -111 that were not allowed directly are mapped, sent as a
                // command and stored on the action node. The result of action -102 then decides
                // whether the key counts as handled.
                if (!handled && code > -154 && code < -110) {
                    CardGame actionNode = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[18];
                    short mappedCode = (short) mapCode(code);
                    ComponentUtil.sendCommand(mappedCode);
                    setHeight(mappedCode, actionNode);
                    handled = ActionRules.isAllowedAction(-102, node);
                }

                return handled;
            }
            case 0:
                // Code -83 pushes a new kind-18 entry built from slots 10 and 9. It uses the
                // current index of slot 16 as a byte, and always reports handled.
                if (code == -83) {
                    CardGame clonedNode = new CardGame(node,
                            (CardGame) node.slots[10],
                            (CardGame) node.slots[9],
                            (byte) ActionRules.getCountAt(2, (CardGame) node.slots[16]),
                            false,
                            18);
                    pushEntry(clonedNode, true, node);
                    return true;
                }

                if (ActionRules.isAllowedAction(code, node)) {
                    return true;
                }

                return false;
            case 9: {
                // The mode of the node in slot 29 is forced to 1 only for the finishNode call,
                // then restored. Phase 1 stays set.
                if (code == -20) {
                    ((CardGame) node.slots[29]).phase = 1;
                    CardGame subNode = (CardGame) node.slots[29];
                    short previousMode = subNode.mode;
                    subNode.mode = 1;
                    ActionRules.finishNode((CardGame) subNode.slots[6]);
                    subNode.mode = (short) previousMode;
                } else if (code == 25) {
                    canHandleAction(5, node);
                } else if (code == 26) {
                    canHandleAction(16, node);
                } else if (code == 27) {
                    canHandleAction(17, node);
                } else if (code == 28) {
                    canHandleAction(15, node);
                }

                boolean handled = ComponentUtil.isEnabled(code);

                // When the child in slot 27 has an active slot 7, the key is re-dispatched to that
                // child. Its result replaces the one computed here.
                if ((CardGame) node.slots[27] != null) {
                    CardGame childNode = (CardGame) node.slots[27];
                    if ((CardGame) childNode.slots[7] != null
                            && ComponentUtil.hasMode((CardGame) childNode.slots[7])) {
                        handled = handleKey(code, (CardGame) node.slots[27]);
                    }
                }

                return handled;
            }
            case 14:
            case 138:
            case 151:
            case 179:
                return ComponentUtil.isEnabled(code);
            case 122:
                // Code -89 settles the node, or updates the hud when the kind is 25. It then
                // re-enters with -86 and is always reported handled.
                boolean result = false;

                if (code == -89) {
                    if (node.count != 25) {
                        Engine.settle(node);
                    } else {
                        ActionRules.updateHud(node);
                    }

                    handleKey(-86, node);
                    result = true;
                }

                if (result || ActionRules.isAllowedAction(code, node)) {
                    return true;
                }

                return false;
            case 34:
                boolean success = true;

                // Only code -105 returns true. The index of slot 17 picks which stored pair is
                // copied into the view: 0 uses slot 11, 1 uses slot 13 after refreshing it from
                // counter 4, 2 uses slot 10 and 3 uses slot 12. Any other index copies a new,
                // empty Pair.
                if (code == -105) {
                    Pair viewPair = new Pair();
                    switch (ActionRules.getCountAt(2, (CardGame) node.slots[17])) {
                        case 0:
                            ActionRules.copyPair((Pair) node.slots[11], viewPair);
                            break;
                        case 1:
                            ((Pair) node.slots[13]).second = ActionRules.getCounter(4, node);
                            ActionRules.copyPair((Pair) node.slots[13], viewPair);
                            break;
                        case 2:
                            ActionRules.copyPair((Pair) node.slots[10], viewPair);
                            break;
                        case 3:
                            ActionRules.copyPair((Pair) node.slots[12], viewPair);
                            break;
                        default:
                            break;
                    }
                    ComponentUtil.copyPosition(viewPair,
                            (CardGame) ComponentUtil.getLayerBase().slots[1]);
                    // After the layer position is updated, the node in slot 1 receives code -80.
                    handleKey(-80, (CardGame) node.slots[1]);
                } else {
                    success = false;
                }

                return success;
            case 58: {
                boolean interrupted = false;

                // Idle and ready are read before isAllowedAction runs, so they describe the state
                // before the action. The flag change and the 500 ms sleep follow after it.
                if (code == -54) {
                    interrupted = !Engine.isIdle();
                }

                boolean needsDelay = false;

                if (code == -61) {
                    needsDelay = !ComponentUtil.isReady();
                }

                boolean handled = ActionRules.isAllowedAction(code, node);

                CardGame hudNode = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[12];
                if (interrupted) {
                    ComponentUtil.setFlag(2, false, hudNode);
                }

                if (needsDelay) {
                    Engine.sleep(500);
                }

                if (code == 11) {
                    resetState((CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[21]);
                }

                return handled;
            }
            case 107: {
                boolean handled = ActionRules.isAllowedAction(code, node);

                // Codes -54 and -55 replace the first result with the result for action -102.
                if (code == -54 || code == -55) {
                    handled = ActionRules.isAllowedAction(-102, node);
                }

                return handled;
            }
            case 27: {
                boolean controlSuccess = false;

                CardGame controlRootA = (CardGame) Engine.getEntry(5, (CardGame) node.slots[6]);
                CardGame controlRootB = (CardGame) Engine.getEntry(6, (CardGame) node.slots[6]);

                // Code 0, or any code other than -46 and the two control codes read from slot 7 of
                // children 5 and 6, goes to the plain action path. The remaining codes copy the
                // selected entry's text and act on the current action.
                if (code == 0
                        || (code != -46
                        && code != ComponentUtil.getSlotValue(7, controlRootA)
                        && code != ComponentUtil.getSlotValue(7, controlRootB))) {
                    controlSuccess = ActionRules.isAllowedAction(code, node);
                } else {
                    CardGame controlStateNode = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[13];
                    Engine.copyText(
                            (TextBuffer) ((CardGame[]) node.slots[17])[ActionRules.getCountAt(2, (CardGame) node.slots[16])].slots[1],
                            (TextBuffer) controlStateNode.slots[1]);

                    CardGame actionsRoot = (CardGame) Engine.getEntry(4, (CardGame) node.slots[6]);

                    // When the actions root is empty, controlSuccess stays false.
                    if (ActionRules.getCountAt(1, actionsRoot) > 0) {
                        short currentAction = ComponentUtil.getSlotValue(7,
                                ComponentUtil.getSlotAt(ActionRules.getCountAt(2, actionsRoot), actionsRoot));

                        controlSuccess = true;
                        int widgetCode = -36;

                        // Widget code -36 is the default. Case -35 sets -37 and then falls through
                        // into -34 to add the widget.
                        switch (currentAction) {
                            case -35:
                                // same widget as -34, with its own code
                                widgetCode = -37;
                            case -34:
                                ComponentUtil.addWidget(widgetCode, -80, 17, false, -1, node);
                                break;
                            case -30:
                                ActionRules.addItem(
                                        (TextBuffer) Engine.getEntry(11, (CardGame) node.slots[6]),
                                        -80,
                                        true,
                                        node);
                                break;
                            default:
                                controlSuccess = ActionRules.isAllowedAction(currentAction, node);
                                break;
                        }
                    }
                }

                return controlSuccess;
            }
            case 25:
                // When slot 11 of slot 17 is valid or its seat is locked, the key switch is
                // skipped entirely. Code 13 is still applied below.
                boolean processed = ComponentUtil.isSlotValid((byte) 11, (CardGame) node.slots[17])
                        || ActionRules.isSeatLocked((byte) 11, (CardGame) node.slots[17]);

                if (!processed) {
                    boolean actionHandled = true;

                    switch (code) {
                        case 29:
                            // Code 29 with no node in slot 7 pushes a new entry. That entry
                            // carries counter 8 and whether counter 8 equals the seat's state
                            // bits, so 3 against bits 3 gives true. With a node in slot 7 that is
                            // in state 4, the player folds instead.
                            if ((CardGame) node.slots[7] == null) {
                                CardGame rulesNode = (CardGame) node.slots[10];
                                CardGame viewNode = (CardGame) node.slots[9];
                                int desiredCounter = ActionRules.getCounter(8, node);
                                CardGame seatNode = (CardGame) node.slots[18];
                                boolean matchesSeatState = ActionRules.getCounter(8, node)
                                        == ActionRules.getStateBits(seatNode);

                                CardGame eventNode = new CardGame(
                                        node,
                                        rulesNode,
                                        viewNode,
                                        desiredCounter,
                                        matchesSeatState);
                                pushEntry(eventNode, true, node);
                            } else if (ActionRules.getState2((CardGame) node.slots[7]) == 4) {
                                Engine.fold(node);
                            }
                            break;
                        case 24:
                            Engine.fold(node);
                            break;
                        case 5:
                        case 6:
                        case 7:
                            if ((CardGame) node.slots[7] == null) {
                                switch (code) {
                                    case 5:
                                        // Code 5 needs enough chips for counter 8 and a selection
                                        // of 8. If a raise is not possible, it is re-dispatched as
                                        // code 7.
                                        if (ActionRules.hasEnoughChips(ActionRules.getCounter(8, node),
                                                (CardGame) node.slots[18])
                                                && (byte) node.selected == 8) {
                                            if (Engine.canRaise(node)) {
                                                ComponentUtil.addWidget(6, 7, 12, true, 19, node);
                                            } else {
                                                handleKey(7, node);
                                            }
                                        }
                                        break;
                                    case 6: {
                                        CardGame targetNode = (CardGame) node.slots[19];
                                        // Codes 6, 7, 19 and 15 write the same value (2, 1, 3 and
                                        // 0 in turn) into counters 3 and 1 of slot 19 before the
                                        // graph is rebuilt.
                                        Engine.setCounter(3, 2, targetNode);
                                        Engine.setCounter(1, 2, targetNode);
                                        ActionRules.buildGraph(node);
                                        break;
                                    }
                                    case 7: {
                                        CardGame targetNode = (CardGame) node.slots[19];
                                        Engine.setCounter(3, 1, targetNode);
                                        Engine.setCounter(1, 1, targetNode);
                                        ActionRules.buildGraph(node);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            } else {
                                // Once slot 7 holds a node, codes 5 to 7 move straight to that
                                // code.
                                ComponentUtil.advanceTo(code, node);
                            }
                            break;
                        case 19: {
                            CardGame targetNode = (CardGame) node.slots[19];
                            Engine.setCounter(3, 3, targetNode);
                            Engine.setCounter(1, 3, targetNode);
                            ActionRules.buildGraph(node);
                            break;
                        }
                        case 15: {
                            CardGame targetNode = (CardGame) node.slots[19];
                            Engine.setCounter(3, 0, targetNode);
                            Engine.setCounter(1, 0, targetNode);
                            ActionRules.buildGraph(node);
                            break;
                        }
                        case 22:
                            ComponentUtil.advanceTo(23, node);
                            break;
                        case 23:
                            ComponentUtil.advanceState(node);
                            break;
                        case 17:
                            Engine.setCounter(1, -1, (CardGame) node.slots[18]);
                            break;
                        case 21:
                            ((CardGame) node.slots[18]).mode = 0;
                            break;
                        default:
                            // Only codes with no case here leave processed false, so
                            // isAllowedAction still gets them.
                            actionHandled = false;
                            break;
                    }

                    if (actionHandled) {
                        processed = true;
                    }
                }

                // Code 13 is applied and reset whatever happened above.
                if (code == 13) {
                    applyAndReset(node);
                    processed = true;
                }

                if (processed || ActionRules.isAllowedAction(code, node)) {
                    return true;
                }

                return false;
            case 158:
                if (code == -109) {
                    CardGame toggleNode = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[9];
                    // The toggle's phase follows whether slot 16's index is 1 whenever code -109
                    // arrives.
                    if (ActionRules.getCountAt(2, (CardGame) node.slots[16]) == 1) {
                        toggleNode.phase = 1;
                    } else {
                        toggleNode.phase = 0;
                    }
                }

                if (ActionRules.isAllowedAction(code, node)) {
                    return true;
                }

                return false;
            default:
                return ActionRules.isAllowedAction(code, node);
        }
    }

    /**
     * Strings with different lengths never match. Otherwise each of the first length chars must be
     * equal.
     */
    public static boolean sameKeys(TextBuffer left, TextBuffer right) {
        int leftLength = countChars(right.chars);
        int rightLength = countChars(left.chars);

        // Checking the lengths first keeps the loop inside both arrays.
        if (rightLength != leftLength) {
            return false;
        }

        short[] leftChars = left.chars;
        for (int i = 0; i < leftLength; i++) {
            if (right.chars[i] != leftChars[i]) {
                return false;
            }
        }

        return true;
    }

    // Reports whether any low-nibble value occurs more than once among the first length entries.
    public static boolean hasDuplicate(byte[] values, int length) {
        // One counter for each of 13 ranks.
        int[] counts = new int[13];

        for (int i = 0; i < 13; i++) {
            counts[i] = 0;
        }

        for (int i = 0; i < length; i++) {
            // Only the low four bits count, so 5 and 21 (21 & 15 = 5) are treated as the same
            // rank.
            int rank = values[i] & 15;
            counts[rank] = counts[rank] + 1;

            // Returns at the first repeat. An empty or zero length gives false.
            if (counts[rank] > 1) {
                return true;
            }
        }

        return false;
    }
}
