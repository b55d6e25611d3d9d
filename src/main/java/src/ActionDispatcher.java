import java.util.Vector;

public final class ActionDispatcher {

    /**
     * Classifies a pair of cards (rank in the low nibble, suit in bits 4-5)
     * into one of 17 categories, 0 to 16.
     */
    public static byte classifyPair(byte[] c) {
        // Order the two cards so the higher rank comes first
        byte hi = c[0];
        // Equal ranks are not swapped, so for a pair the first card stays in hi; only the rank
        // nibble decides the order.
        byte lo = c[1];
        if ((hi & 0xF) < (lo & 0xF)) {
            byte temp = hi;
            hi = lo;
            lo = temp;
        }

        int v1 = hi & 0xF;  // higher card value
        int v2 = lo & 0xF;  // lower card value
        // Only bits 4-5 are compared, so the upper two bits of each byte never affect the suit
        // test.
        boolean sameSuit = (hi & 0x30) >> 4 == (lo & 0x30) >> 4;

        // The tests run from the strongest category down and the first match wins, so the order of
        // these lines is part of the rules. A combination may appear in several lines: 12/11
        // suited returns 1 here even though 12/11 without the suit test would give 3.
        if (v1 == 12 && v2 == 12 || v1 == 11 && v2 == 11) return 0;
        if (v1 == 10 && v2 == 10 || v1 == 9 && v2 == 9 || v1 == 12 && v2 == 11 && sameSuit) return 1;
        if (v1 == 8 && v2 == 8 || v1 == 12 && v2 == 10 && sameSuit) return 2;
        if (v1 == 12 && v2 == 9 && sameSuit || v1 == 11 && v2 == 10 && sameSuit || v1 == 12 && v2 == 11) return 3;
        if (v1 == 7 && v2 == 7 || v1 == 9 && v2 == 8 && sameSuit || v1 == 10 && v2 == 9 && sameSuit) return 4;
        if (v1 == 11 && v2 == 9 && sameSuit || v1 == 12 && v2 == 8 && sameSuit || v1 == 12 && v2 == 10) return 5;
        if (v1 == 8 && v2 == 7 && sameSuit || v1 == 11 && v2 == 10 || v1 == 6 && v2 == 6 || v1 == 10 && v2 == 8 && sameSuit) return 6;
        if (v1 == 7 && v2 == 6 && sameSuit || v1 == 9 && v2 == 7 && sameSuit || v1 == 12 && v2 == 9 || v1 == 11 && v2 == 8 && sameSuit) return 7;
        if (v1 == 5 && v2 == 5 || v1 == 6 && v2 == 5 && sameSuit || v1 == 10 && v2 == 7 && sameSuit || v1 == 8 && v2 == 6 && sameSuit || v1 == 11 && v2 == 9) return 8;
        // v1 == 12 && sameSuit catches every suited hand with a top rank of 12 that no earlier
        // line matched, whatever the lower rank is.
        if (v1 == 10 && v2 == 9 || v1 == 9 && v2 == 8 || v1 == 5 && v2 == 4 && sameSuit || v1 == 7 && v2 == 5 && sameSuit || v1 == 12 && sameSuit || v1 == 4 && v2 == 3 && sameSuit) return 9;
        if (v1 == 4 && v2 == 4 || v1 == 12 && v2 == 8 || v1 == 3 && v2 == 3 || v1 == 6 && v2 == 4 && sameSuit || v1 == 11 && v2 == 8) return 10;
        if (v1 == 10 && v2 == 8 || v1 == 3 && v2 == 2 && sameSuit || v1 == 11 && v2 == 7 && sameSuit || v1 == 9 && v2 == 6 && sameSuit || v1 == 5 && v2 == 3 && sameSuit) return 11;
        if (v1 == 2 && v2 == 2 || v1 == 9 && v2 == 7 || v1 == 4 && v2 == 2 && sameSuit || v1 == 8 && v2 == 7 || v1 == 3 && v2 == 1 && sameSuit || v1 == 1 && v2 == 1) return 12;
        if (v1 == 7 && v2 == 6 || v1 == 2 && v2 == 1 && sameSuit || v1 == 0 && v2 == 0 || v1 == 11 && sameSuit || v1 == 8 && v2 == 5 && sameSuit || v1 == 10 && v2 == 6 && sameSuit) return 13;
        if (v1 == 6 && v2 == 5 || v1 == 12 && v2 == 7 || v1 == 10 && v2 == 7 || v1 == 5 && v2 == 4 || v1 == 2 && v2 == 0 && sameSuit || v1 == 1 && v2 == 0 && sameSuit || v1 == 7 && v2 == 4 && sameSuit) return 14;
        if (v1 == 6 && v2 == 3 && sameSuit || v1 == 9 && v2 == 6 || v1 == 9 && v2 == 5 && sameSuit || v1 == 4 && v2 == 3 || v1 == 3 && v2 == 2 || v1 == 5 && v2 == 2 && sameSuit || v1 == 11 && v2 == 7 || v1 == 8 && v2 == 6) return 15;
        // Anything that no earlier line matched lands in the weakest category.
        return 16;
    }

    /**
     * Returns counter 2 of the node; nodes of type 130 defer to their slot-19 node.
     */
    public static int getDepth(CardGame playerCtx) {
        // Type 130 nodes hold no depth of their own. The chain through slot 19 must reach a node
        // of another type, or the recursion never ends.
        if (playerCtx.count != 130) {
            return ActionRules.getCounter(2, playerCtx);
        }
        return getDepth((CardGame) playerCtx.slots[19]);
    }

    /**
     * Resets a node to its initial state according to its type.
     */
    public static void resetState(CardGame playerCtx) {
        switch (playerCtx.count) {
            case 121: {
                // The slot-12 node is reset through this same switch before its entry table is
                // read on the next lines.
                resetState((CardGame) playerCtx.slots[12]);
                ActionRules.dispatchSlot(4, (CardGame[]) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[4]);
                CardGame[] entries = (CardGame[]) ((CardGame) playerCtx.slots[12]).slots[4];
                ActionRules.dispatchSlot(0, entries);
                ActionRules.dispatchSlot(1, entries);
                ActionRules.dispatchSlot(5, entries);
                ActionRules.dispatchSlot(6, entries);
                ActionRules.dispatchSlot(7, entries);
                return;
            }

            case 92:
                playerCtx.slots[0] = null;
                // A new five-flag array replaces the old one, so any other holder of the previous
                // array keeps its old values.
                playerCtx.slots[0] = new boolean[5];
                for (int i = 0; i < 5; i++) {
                    ((boolean[]) playerCtx.slots[0])[i] = false;
                }
                return;

            case 115:
                playerCtx.mode = 0;
                // The phase is left at -1, not 0, after this reset.
                playerCtx.phase = -1;
                return;

            // Full reset: close the first child, reset slots 9 and 8, recreate slots 2, 19 and 21
            case 178: {
                // The first child is closed before slots 9 and 8 are reset and slots 2, 19 and 21
                // are replaced.
                ActionRules.closeAll(((CardGame[]) playerCtx.slots[4])[0]);

                resetState((CardGame) playerCtx.slots[9]);
                resetState((CardGame) playerCtx.slots[8]);

                playerCtx.slots[2] = null;
                CardGame selector = new CardGame(45);
                playerCtx.slots[2] = selector;

                playerCtx.slots[19] = null;
                CardGame replayCtx = new CardGame(175);
                playerCtx.slots[19] = replayCtx;

                playerCtx.slots[21] = null;
                CardGame timer = new CardGame(92);
                // Slot 21 gets a type-92 node, the same type that case 92 resets to five false
                // flags.
                playerCtx.slots[21] = timer;
                return;
            }

            case 119:
                // Values 1 and 3 start at 5 and value 5 at 4; values 0, 2, 4, 6 and 7 start at 0.
                Engine.setCounter(1, 5, playerCtx);
                Engine.setCounter(3, 5, playerCtx);
                playerCtx.phase = 0;
                Engine.setCounter(5, 4, playerCtx);
                Engine.setCounter(4, 0, playerCtx);
                Engine.setCounter(6, 0, playerCtx);
                Engine.setCounter(2, 0, playerCtx);
                Engine.setCounter(0, 0, playerCtx);
                Engine.setCounter(7, 0, playerCtx);
                return;

            case 175: {
                if (Engine.isSeated(playerCtx)) {
                    ComponentUtil.resetCounters(playerCtx);
                } else {
                    ComponentUtil.resetHistory(playerCtx);
                }
                return;
            }

            default:
                // The phase is forced to 0 only long enough to apply phase 0, then it ends at 1. A
                // node already in phase 0 is left untouched.
                if (playerCtx.phase != 0) {
                    playerCtx.phase = 0;
                    ActionRules.applyPhase((byte) 0, playerCtx);
                    playerCtx.phase = 1;
                }
                return;
        }
    }

    /**
     * Gives dst a new buffer of end + 1 shorts, filled from src and ending in 0,
     * unless dst already holds src.
     */
    public static void copyShorts(short[] src, int start, int end, TextBuffer dst) {
        // The identity check is needed because the next lines drop dst.chars before copying. If
        // dst already held src, the copy would read from the fresh empty array.
        if (dst.chars == src) return;
        dst.chars = null;
        // The buffer has end + 1 shorts so the last one can hold the 0 terminator. For example,
        // end = 4 gives 5 shorts, and index 4 is 0.
        dst.chars = new short[end + 1];
        ComponentUtil.copyUntilZero(dst.chars, src, 0, start, end);
        dst.chars[dst.chars.length - 1] = 0;
    }

    /**
     * Opens the child view for the given mode on a node of type 9, creating it on
     * first use. Other nodes pass the request on to their parent while their
     * slot-2 node has mode 0.
     */
    public static void ensureChild(byte mode, CardGame playerCtx) {
        // A node of another type only forwards the request while its slot-2 node has mode 0.
        // Otherwise the request is dropped.
        if (playerCtx.count != 9) {
            if (((CardGame) playerCtx.slots[2]).mode == 0) {
                ensureChild(mode, (CardGame) playerCtx.slots[1]);
            }
            return;
        }

        switch (mode) {
            case 7:
                if ((CardGame) playerCtx.slots[15] == null) {
                    CardGame view = new CardGame(playerCtx,
                            (CardGame) playerCtx.slots[10], (CardGame) playerCtx.slots[9], (byte) 7, 96);
                    playerCtx.slots[15] = view;
                }
                pushEntry((CardGame) playerCtx.slots[15], true, playerCtx);
                return;

            case 8:
            case 9:
            case 10:
            case 11:
                // The row node is created once with the first mode it is asked for. Later requests
                // only change its mode.
                if ((CardGame) playerCtx.slots[14] == null) {
                    CardGame posRow = new CardGame(playerCtx,
                            (CardGame) playerCtx.slots[10], (CardGame) playerCtx.slots[9], mode, 44);
                    playerCtx.slots[14] = posRow;
                } else {
                    setMode(mode, (CardGame) playerCtx.slots[14]);
                }
                pushEntry((CardGame) playerCtx.slots[14], true, playerCtx);
                return;

            case 12:
                if ((CardGame) playerCtx.slots[27] == null) {
                    CardGame arrow = new CardGame(playerCtx,
                            (CardGame) playerCtx.slots[10], (CardGame) playerCtx.slots[9], 34);
                    playerCtx.slots[27] = arrow;
                }
                pushEntry((CardGame) playerCtx.slots[27], true, playerCtx);
                return;

            case 13:
                if ((CardGame) playerCtx.slots[24] == null) {
                    CardGame reviewCtx = new CardGame(playerCtx,
                            (CardGame) playerCtx.slots[10], (CardGame) playerCtx.slots[9], mode, 68);
                    playerCtx.slots[24] = reviewCtx;
                } else {
                    setMode(mode, (CardGame) playerCtx.slots[24]);
                }
                pushEntry((CardGame) playerCtx.slots[24], true, playerCtx);
                return;

            case 14:
                if ((CardGame) playerCtx.slots[24] == null) {
                    CardGame passCtx = new CardGame(playerCtx,
                            (CardGame) playerCtx.slots[10], (CardGame) playerCtx.slots[9], mode, 68);
                    playerCtx.slots[24] = passCtx;
                } else {
                    setMode(mode, (CardGame) playerCtx.slots[24]);
                }
                pushEntry((CardGame) playerCtx.slots[24], true, playerCtx);
                // Value 2 of the shared slot-24 node is set to 3000 only for mode 14, and only
                // after the entry has been pushed.
                Engine.setCounter(2, 3000, (CardGame) playerCtx.slots[24]);
                return;

            case 15:
                if ((CardGame) playerCtx.slots[24] == null) {
                    CardGame exitCtx = new CardGame(playerCtx,
                            (CardGame) playerCtx.slots[10], (CardGame) playerCtx.slots[9], mode, 68);
                    playerCtx.slots[24] = exitCtx;
                } else {
                    setMode(mode, (CardGame) playerCtx.slots[24]);
                }
                pushEntry((CardGame) playerCtx.slots[24], true, playerCtx);
                return;

            case 16:
            case 18:
            case 20:
            case 21:
                // Modes 13 to 16, 18, 20 and 21 all share the one slot-24 node. Each request
                // switches its mode instead of creating another node.
                if ((CardGame) playerCtx.slots[24] == null) {
                    CardGame slideCtx = new CardGame(playerCtx,
                            (CardGame) playerCtx.slots[10], (CardGame) playerCtx.slots[9], mode, 68);
                    playerCtx.slots[24] = slideCtx;
                } else {
                    setMode(mode, (CardGame) playerCtx.slots[24]);
                }
                pushEntry((CardGame) playerCtx.slots[24], true, playerCtx);
                return;

            case 17:
                if ((CardGame) playerCtx.slots[25] == null) {
                    CardGame dialogCtx = new CardGame(playerCtx,
                            (CardGame) playerCtx.slots[10], (CardGame) playerCtx.slots[9], 192);
                    playerCtx.slots[25] = dialogCtx;
                }
                pushEntry((CardGame) playerCtx.slots[25], true, playerCtx);
                return;

            default:
                return;
        }
    }

    /**
     * Bubble-sorts the first n entries of arr in descending order.
     */
    public static void sortDescending(int[] arr, int n) {
        // After pass i the last i places hold the smallest values, so the inner loop stops earlier
        // each pass. n of 0 or 1 leaves the array unchanged.
        for (int i = 1; i < n; i++) {
            for (int j = 0; j < n - i; j++) {
                // Equal neighbours are swapped too. This does not change the result, but the order
                // among equal values is not kept.
                if (arr[j] <= arr[j + 1]) {
                    int tmp = arr[j];
                    arr[j] = arr[j + 1];
                    arr[j + 1] = tmp;
                }
            }
        }
    }

    /**
     * Reads the state of child from the stream node playerCtx, according to
     * the child's type.
     */
    public static void readFrame(CardGame playerCtx, CardGame child) {
        // Each case must read the same number of bytes, in the same order, that the stream holds
        // for that type. Any change shifts every later read.
        switch ((short) child.count) {
            case 190:
                // Read the slot-8 node first, then up to 10 sub-scenes linked into it
                readFrame(playerCtx, (CardGame) child.slots[8]);
                CardGame[] modScenes = (CardGame[]) child.slots[10];
                CardGame mod8 = (CardGame) child.slots[8];
                for (int i = 0; i < 10; i++) {
                    CardGame spyglass = new CardGame(playerCtx, 161);
                    modScenes[i] = spyglass;
                    // A sub-scene that findStageIndex cannot place is dropped, so modScenes ends
                    // with null gaps where no stage matched.
                    boolean exists = ActionRules.findStageIndex(modScenes[i]) > -1;
                    if (!exists) {
                        modScenes[i] = null;
                        modScenes[i] = null;
                        continue;
                    }
                    byte hintVal = (byte) ActionRules.getCounter(2, modScenes[i]);
                    // A stored counter of -1 means this sub-scene is not linked to any node of the
                    // slot-8 scene.
                    if (-1 != hintVal) {
                        // link the sub-scene state to the main state
                        CardGame subScene = ComponentUtil.findSlot(hintVal, mod8);
                        CardGame state = modScenes[i];
                        subScene.slots[9] = null;
                        subScene.slots[9] = state;
                        restoreParams(subScene);
                    }
                }

                // The table, score, mode, step and the two node references are read only after all
                // ten sub-scenes have been created.
                readTable(playerCtx, child);
                CardGame scoreScene = (CardGame) child.slots[14];
                ComponentUtil.applyValue(Engine.readInt(playerCtx), scoreScene);
                // Any non-zero byte counts as mode 1.
                child.mode = (short) (readByte(playerCtx) != 0 ? 1 : 0);
                child.step = readByte(playerCtx);
                CardGame uiScene = (CardGame) child.slots[8];
                CardGame uiNode = ComponentUtil.findSlot(readByte(playerCtx), uiScene);
                child.slots[13] = uiNode;

                CardGame viewScene = (CardGame) child.slots[8];
                CardGame viewNode = ComponentUtil.findSlot(readByte(playerCtx), viewScene);
                child.slots[12] = viewNode;
                break;

            case 132:
                Engine.applyNode(playerCtx, child);
                break;

            case 125:
                ActionRules.loadTableState(playerCtx, child);
                break;

            case 72:
                Engine.applyNode(playerCtx, child);
                restoreParams(child);
                break;

            case 103:
                Pair pair = (Pair) child.slots[14];
                pair.first = readByte(playerCtx);
                pair.second = Engine.readInt(playerCtx);
                Engine.applyNode(playerCtx, child);
                restoreParams(child);
                break;

            case 82:
                readTable(playerCtx, child);
                break;

            default:
                ActionRules.loadTableState(playerCtx, child);
                Engine.setCounter(4, readByte(playerCtx), child);
                // Exactly five bytes each are read into slots 4 and 5, so both arrays need at
                // least five entries.
                for (int i = 0; i < 5; i++) {
                    ((byte[]) child.slots[4])[i] = readByte(playerCtx);
                }
                for (int i = 0; i < 5; i++) {
                    ((byte[]) child.slots[5])[i] = readByte(playerCtx);
                }
                child.phase = readByte(playerCtx);
                break;
        }
    }

    /**
     * When arg2 has step 4 and its slot-4 node matches the pattern, switches the
     * flag channel of scene on and off again and returns true.
     */
    public static boolean matchPattern(CardGame scene, short[] pattern, CardGame arg2) {
        boolean matched = false;
        // The pattern is tested only when step 4 holds in the low byte.
        if ((byte) arg2.step == 4 && Engine.containsCard((CardGame) arg2.slots[4], pattern)) {
            // The flag channel is switched on and straight off again as a pulse. Only the state it
            // ends in, off, remains.
            ActionRules.setFlagChannel(true, scene);
            ActionRules.setFlagChannel(false, scene);
            matched = true;
        }
        return matched;
    }

    /**
     * Updates the flag state of the slot-7 and slot-8 nodes, which mark whether
     * the list can move further in either direction.
     */
    public static void updateRange(CardGame playerCtx) {
        if (playerCtx.count == 94) {
            CardGame secondarySlot = (CardGame) playerCtx.slots[7];
            if (secondarySlot == null) return;
            // With no entries there is nothing to scroll, so the flags keep their old state.
            if (ActionRules.getCountAt(1, playerCtx) <= 0) return;

            short[] args = new short[2];
            CardGame player = (CardGame) playerCtx.slots[9];
            ActionRules.computeOffset(args, ActionRules.findFirstActiveSeat(playerCtx), false, player);
            // Slot 8 is flagged when the first active seat would need a negative offset, and slot
            // 7 when the span's offset is positive.
            setEnabled(args[1] < 0, (CardGame) playerCtx.slots[8]);

            player = (CardGame) playerCtx.slots[9];
            ActionRules.computeOffset(args, ActionRules.findLastActiveChild(playerCtx), true, player);
            setEnabled(args[1] > 0, (CardGame) playerCtx.slots[7]);
            return;
        }

        if ((CardGame) playerCtx.slots[7] == null) return;

        if (Engine.isAllFolded(playerCtx)) {
            setEnabled(true, (CardGame) playerCtx.slots[7]);
            setEnabled(true, (CardGame) playerCtx.slots[8]);
        } else {
            // Find the first and last entries whose slot value 2 is set
            int min = ActionRules.getCountAt(2, playerCtx);
            int max = ActionRules.getCountAt(1, playerCtx) - 1;
            int first = -1, last = -1;
            // The scan runs from both ends at once: first counts up from 0 and last counts down
            // from max.
            for (int i = 0; i < ActionRules.getCountAt(1, playerCtx); i++) {
                if (first == -1 && ComponentUtil.getSlotValue(2, ((CardGame[]) playerCtx.slots[6])[i]) != 0) {
                    first = i;
                }
                if (last == -1 && ComponentUtil.getSlotValue(2, ((CardGame[]) playerCtx.slots[6])[max - i]) != 0) {
                    last = max - i;
                }
                // An OR with -1 is always -1, so this exits only once both first and last have
                // been found.
                if ((first | last) != -1) break;
            }
            // If no entry has value 2 set, first and last stay -1. The comparisons then run
            // against -1.
            setEnabled(min < last, (CardGame) playerCtx.slots[7]);
            setEnabled(min > first, (CardGame) playerCtx.slots[8]);
        }
    }

    /**
     * Finds the index of needle in haystack.slots[1] by identity.
     * Returns -1 if not found.
     */
    public static byte indexOf2(CardGame needle, CardGame haystack) {
        // A null needle returns -1 without scanning, even if the table holds null entries.
        if (needle != null) {
            for (int i = 0; i < ActionRules.getCounter(2, haystack); i++) {
                if (needle == ((CardGame[]) haystack.slots[1])[i]) {
                    // The index is cast to byte, so positions above 127 come back negative.
                    return (byte) i;
                }
            }
        }
        return -1;
    }

    /**
     * Builds one labelled entry per choice, stacks them vertically and adds
     * them to arg5 and to buttons.
     */
    public static void buildEntries(int choices, int startIdx, int filter, CardGame arg4, CardGame arg5, CardGame[] buttons, boolean centered) {
        CardGame langData = (CardGame) ((CardGame) ComponentUtil.getActiveState()
                .slots[12]).slots[19];
        ComponentUtil.trimSlotArray(choices, arg5);
        Engine.setSize(choices, arg5);

        for (int i = 0; i < choices; i++) {
            TextBuffer msgText = (TextBuffer) Engine.getEntry(startIdx + i, arg4);
            TextBuffer labelText = new TextBuffer();
            int filterIdx = filter + i;
            // When the key passes isValidKey, a "%" is appended to the label after its text.
            boolean canStand = isValidKey(filterIdx, centered);

            int langValue;
            if (centered) {
                // Centered entries take their label from lookupLabel and the others from
                // lookupAltLabel, both keyed by filter + i.
                langValue = Engine.lookupLabel((byte) filterIdx, langData);
            } else {
                langValue = Engine.lookupAltLabel((byte) filterIdx, langData);
            }
            Engine.appendText(new TextBuffer(langValue), labelText);

            if (canStand) {
                Engine.appendChars(encodeString("%").chars, labelText);
            }

            CardGame newButton = new CardGame(189);
            ActionRules.dispatchOpcode(newButton);

            if (centered) {
                Object forcedValue = null;
                buildPairedLayers(msgText, labelText, (short) 221, (short) 0x11, true, newButton);
            } else {
                Object forcedValue = null;
                buildPairedLayers(msgText, labelText, (short) 0xB1, (short) 0x11, false, newButton);
            }

            // Each entry is offset by its own getX value times its index. For example, at index 2
            // a button whose getX is 40 is placed at 80.
            setPosition((short) 0, (short) (getX(newButton) * i), newButton);
            buttons[i] = newButton;
            // The same button goes into buttons, the first child of arg5 and arg5's slot-6 array
            // at the same index i. The slot-6 array must hold at least choices entries.
            ComponentUtil.linkChild(Engine.getChild(0, arg5), newButton);
            ((CardGame[]) arg5.slots[6])[i] = newButton;
        }
    }

    /**
     * Sets key slot 0, applies the slot-0 node to its children and hides the
     * slot-2 node.
     */
    public static void flushState(CardGame playerCtx) {
        ActionRules.setKeySlot(0, playerCtx);
        ActionRules.applyAllChildren((CardGame) playerCtx.slots[0]);
        setEnabled(false, (CardGame) playerCtx.slots[2]);
    }

    /**
     * Reads the table layout of target from the stream node playerCtx; node
     * references are resolved against target's slot-8 node.
     */
    private static void readTable(CardGame playerCtx, CardGame target) {
        // Only a byte of exactly 1 gives phase 1; every other value gives 0.
        target.phase = (short) (readByte(playerCtx) == 1 ? 1 : 0);
        Engine.setCounter(0, Engine.readInt(playerCtx), target);

        // The references are read in the stream order 1, 5, 3, 2, 4, not in slot order.
        target.slots[1] = ComponentUtil.findSlot(readByte(playerCtx),
                (CardGame) target.slots[8]);
        target.slots[5] = ComponentUtil.findSlot(readByte(playerCtx),
                (CardGame) target.slots[8]);
        target.slots[3] = ComponentUtil.findSlot(readByte(playerCtx),
                (CardGame) target.slots[8]);
        target.slots[2] = ComponentUtil.findSlot(readByte(playerCtx),
                (CardGame) target.slots[8]);
        target.slots[4] = ComponentUtil.findSlot(readByte(playerCtx),
                (CardGame) target.slots[8]);

        Engine.setCounter(1, Engine.readInt(playerCtx), target);
        Engine.setCounter(2, Engine.readInt(playerCtx), target);
        Engine.setCounter(3, Engine.readInt(playerCtx), target);

        int groupCount = readByte(playerCtx);

        ((Vector) target.slots[9]).removeAllElements();
        for (int i = 0; i < groupCount; i++) {
            ((Vector) target.slots[9]).addElement(ComponentUtil.findSlot(
                    readByte(playerCtx), (CardGame) target.slots[8]));
        }

        // Skip the stream bytes up to the node's depth
        int maxSlots = getDepth((CardGame) target.slots[8]);

        // Bytes from groupCount up to the depth are padding and are read and discarded. If
        // groupCount is at least the depth, none are skipped.
        for (int i = groupCount; i < maxSlots; i++) {
            readByte(playerCtx);
        }

        // slots[7] must have room for as many entries as the depth of the slot-8 node.
        for (int i = 0; i < maxSlots; i++) {
            ((CardGame[]) target.slots[7])[i] = ComponentUtil.findSlot(
                    readByte(playerCtx), (CardGame) target.slots[8]);
        }

        target.slots[6] = ComponentUtil.findSlot(
                readByte(playerCtx), (CardGame) target.slots[8]);
    }

    /**
     * Sets the source node and value 0 of arg3 and clears its step and mode.
     */
    public static void setSource(CardGame playerCtx, int arg2, CardGame arg3) {
        arg3.slots[1] = playerCtx;
        Engine.setCounter(0, arg2, arg3);
        arg3.step = 0;
        arg3.mode = 0;
    }

    /**
     * Disables the slot-16 node's arrows, refreshes the slot-11 node when it
     * lies on the active chain, resets the slot-17 source, marks the node
     * running and, if a turn is pending, advances the state unless the cursor
     * holds a playable card.
     */
    public static void applyAndReset(CardGame playerCtx) {
        ComponentUtil.setEnabledState(false, (CardGame) ((CardGame) playerCtx.slots[16]).slots[7]);
        ComponentUtil.setEnabledState(false, (CardGame) ((CardGame) playerCtx.slots[16]).slots[8]);

        // Event -0x80 is sent with argument 1, the same slot-16 node serving as both source and
        // target.
        Engine.sendEvent((CardGame) playerCtx.slots[16], -0x80, 1, (CardGame) playerCtx.slots[16]);

        // Walk up the parent chain looking for the active state
        CardGame temp = (CardGame) playerCtx.slots[11];
        boolean onActive;
        // The loop ends at the first node with no parent, so slot 11 must not be null.
        while (true) {
            if (temp == ComponentUtil.getActiveState()) {
                onActive = true;
                break;
            }
            if ((temp = (CardGame) temp.slots[1]) == null) {
                onActive = false;
                break;
            }
        }
        if (onActive) {
            Engine.refreshNode((CardGame) playerCtx.slots[11]);
        }

        CardGame sourceCtx = (CardGame) playerCtx.slots[17];
        CardGame sourcePlayer = ((CardGame[]) sourceCtx.slots[0])[11];
        CardGame sourceNote = (CardGame) sourcePlayer.slots[3];

        // A negative flags value counts as able to spin. The source then takes counter 1 of the
        // player; otherwise it takes 0.
        boolean canSpin = ActionRules.getFlags2(sourceNote) < 0;
        setSource(sourceNote, canSpin ? ActionRules.getCounter(1, sourcePlayer) : 0, sourceCtx);

        Engine.setRunning(true, playerCtx);

        // The turn is cleared before the cursor is checked, so a pending turn is handled only
        // once.
        if (playerCtx.turn != 0) {
            playerCtx.turn = 0;
            boolean needsAdvance = true;
            // A cursor of -1 in the low byte means no card is selected, and the state always
            // advances.
            if ((byte) playerCtx.cursor != -1
                    && Engine.isPlayableCard((byte) playerCtx.cursor, playerCtx)) {
                needsAdvance = false;
            }
            if (needsAdvance) {
                ComponentUtil.advanceState(playerCtx);
            }
        }
    }

    /**
     * For every flagged seat of arg2, refreshes its name and status display
     * from the player it refers to, then clears arg2's phase.
     */
    public static void rebuildSlots(CardGame playerCtx, CardGame arg2) {
        int count = ActionRules.getLastIndex(arg2);

        for (int i = 0; i < count; i++) {
            CardGame seat = ((CardGame[]) arg2.slots[4])[i];
            // Seats whose value 7 is 0 are skipped and are not refreshed.
            if (ComponentUtil.getSlotValue(7, seat) == 0) continue;

            // Both roots are looked up again for every seat and released at the end of that same
            // iteration.
            CardGame announcerRoot = ComponentUtil.findByIndex(-2144436141);
            CardGame announcer = (CardGame) announcerRoot.slots[1];

            CardGame gameNodes = (CardGame) playerCtx.slots[19];
            TextBuffer label = (TextBuffer) Engine.getEntry(28 + ActionRules.findStageIndex(
                    ComponentUtil.findSlot((byte) ComponentUtil.getSlotValue(5, seat), gameNodes)), announcer);

            Engine.copyText(label,
                    ComponentUtil.findSlot((byte) ComponentUtil.getSlotValue(5, seat),
                            (CardGame) playerCtx.slots[19]));
            CardGame nameNode = Engine.getChild(2, (CardGame) seat.slots[15]);
            ComponentUtil.applyLocale(new TextBuffer(label), nameNode);

            CardGame player = ComponentUtil.findSlot((byte) ComponentUtil.getSlotValue(5, seat),
                    (CardGame) playerCtx.slots[19]);
            ComponentUtil.setMode(ActionRules.getCounter(2, player), seat);

            boolean stillInHand = Engine.isActive(player);
            CardGame famStyleRoot = ComponentUtil.findByIndex(1474605);
            CardGame famStyleNode = (CardGame) famStyleRoot.slots[1];
            CardGame statusNode = Engine.getChild(1, (CardGame) seat.slots[15]);
            // Players still in the hand use layout entry 166; the others use 165.
            int pulseVal = stillInHand ? 166 : 165;
            ActionRules.storeCardsIfChanged((short[]) Engine.getEntry(pulseVal, famStyleNode), statusNode);

            releaseTree(famStyleRoot);
            setShortAt(7, (short) 0, seat);
            releaseTree(announcerRoot);
        }

        // The phase is cleared after all seats have been handled, even when no seat was flagged.
        arg2.phase = 0;
    }

    /**
     * Applies text to the entry at index of arg3's slot-10 node.
     */
    public static void assignSlot(int index, TextBuffer text, CardGame arg3) {
        ComponentUtil.applyLocale(text, (CardGame) Engine.getEntry(index, (CardGame) arg3.slots[10]));
    }

    /**
     * Returns false when the cursor is 3, 4 or 11, else true.
     */
    public static boolean isAllowed(CardGame arg1) {
        // Only the low byte of the cursor is compared.
        if ((byte) arg1.cursor != 11 && (byte) arg1.cursor != 4 && (byte) arg1.cursor != 3) {
            return true;
        }
        return false;
    }

}
