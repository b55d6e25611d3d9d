import java.util.Vector;

/**
 * Static helpers that build, lay out and refresh UI nodes. CardGame fields are read through numbered
 * slots, so each slot index is a fixed contract with the code that fills it.
 */
public final class ComponentUtil {
    public static TextBuffer getLabel(CardGame node) {
        // Reads slot 3, then its slot 1, then entry 1 of that. A null at either slot level throws,
        // and so does a non-TextBuffer entry.
        return (TextBuffer) Engine.getEntry(1, (CardGame) ((CardGame) node.slots[3]).slots[1]);
    }

    /**
     * The argument order is x, y, w, visible, h, parent, which differs from the CardGame constructor
     * order of x, y, w, h. Callers must pass the height last, just before the parent.
     */
    public static void addWidget(int x, int y, int w, boolean visible, int h, CardGame parent) {
        ActionDispatcher.pushEntry(new CardGame(parent, (CardGame) parent.slots[10], (CardGame) parent.slots[9], x, y, w, h), visible, parent);
    }

    /**
     * Despite the name, this sets the size and not the location. The screen is invalidated before
     * and after the change, so both the old and new areas are redrawn while the node is shown.
     */
    public static void setPosition(short width, short height, CardGame node) {
        // The area the node covers at its old size is invalidated here, before the size changes.
        if (hasMode(node))
            ActionDispatcher.setLowFlag(true, getActiveState());
        node.cursor = width;
        node.step = height;
        // The refreshOnTick call must follow both assignments, or children would be laid out against a
        // half-updated size.
        ActionRules.refreshOnTick(node);
        // Shown status is checked again after refreshOnTick, so a node that became hidden skips the
        // second redraw.
        if (hasMode(node))
            ActionDispatcher.setLowFlag(true, getActiveState());
    }

    /**
     * Lazily creates the kind-191 node in slot 3 of Engine.globals and reuses it on every later
     * call.
     */
    public static CardGame getInstance() {
        CardGame root = Engine.globals;
        if ((CardGame) root.slots[3] == null) {
            CardGame instance = new CardGame(191);
            root.slots[3] = instance;
        }
        return (CardGame) root.slots[3];
    }

    /**
     * Child n is read through a byte cast, so more than 127 children would wrap to a negative
     * index and throw.
     */
    public static void refreshAll(byte mode, CardGame node) {
        for (int n = 0; n < ActionRules.getCounter(0, node); n++)
            ActionRules.performAction(mode, false, ((CardGame[]) node.slots[4])[(byte) n]);
    }

    /**
     * The shared reset used by kinds 91 and 186. It restores the selection saved in int 8 after
     * the list is cleared.
     */
    private static void finish(CardGame node) {
        ActionRules.resetState(node);
        ActionDispatcher.resetList((CardGame) node.slots[16]);
        // The select must come after resetList, or the clear would wipe the restored selection.
        ActionDispatcher.select((CardGame) node.slots[17], ActionRules.getCounter(8, node));
        finishLayout(node);
    }

    /**
     * Starts from 4 and subtracts one for every child whose count is zero. With 4 children and one
     * of them empty, the result is 3. With more than 4 empty children, the result goes negative.
     */
    public static int countActive(CardGame node) {
        int active = 4;
        int count = ActionRules.getLastIndex(node);
        for (int n = 0; n < count; n++) {
            if (ActionDispatcher.getKindByte(((CardGame[]) node.slots[1])[n]) == 0)
                active--;
        }
        return active;
    }

    public static boolean isEnabled(int id) {
        return ActionDispatcher.contains(id, (CardGame) ((CardGame) getActiveState().slots[12]).slots[3]);
    }

    /**
     * Sets up a node by kind. Fully handled kinds return early, and every other kind falls to the
     * default branch, which lays out a popup and then styles its frame.
     */
    public static void dispatch(CardGame node) {
        switch (node.count) {
            case 0: {
                ActionRules.resetState(node);
                CardGame plainStyle = (CardGame) Engine.getEntry(20, (CardGame) node.slots[6]);
                CardGame markedStyle = (CardGame) Engine.getEntry(21, (CardGame) node.slots[6]);
                CardGame plainBackground = (CardGame) Engine.getEntry(26, (CardGame) node.slots[6]);
                // Both backgrounds are kept in slots 17 and 18, because each of the 16 cells below
                // picks one of them.
                node.slots[17] = plainBackground;
                CardGame markedBackground = (CardGame) Engine.getEntry(27, (CardGame) node.slots[6]);
                node.slots[18] = markedBackground;
                // There are 16 cells, matching the getEntry ids 4 to 19 and the 16 entries of the
                // marked flags array.
                node.slots[19] = new CardGame[16];
                for (int slot = 0; slot < 16; slot++) {
                    CardGame cell = (CardGame) Engine.getEntry(4 + slot, (CardGame) node.slots[6]);
                    ((CardGame[]) node.slots[19])[slot] = Engine.getChild(0, cell);
                    CardGame icon = Engine.getChild(2, cell);
                    ActionRules.applyCellStyle((int) Engine.valueFor((byte) (0 + slot)), icon);
                    // The marked flag is read from the active state and decides both the frame
                    // background and the icon style for this cell.
                    boolean marked = ((boolean[]) ((CardGame) ((CardGame) getActiveState().slots[12]).slots[19]).slots[1])[(byte) (0 + slot)];
                    ((CardGame[]) node.slots[19])[slot] = new CardGame(marked ? (CardGame) node.slots[18] : (CardGame) node.slots[17], 67);
                    Engine.setStyle(marked ? markedStyle : plainStyle, icon);
                    linkChild(cell, ((CardGame[]) node.slots[19])[slot]);
                    CardGame frame = ((CardGame[]) node.slots[19])[slot];
                    short[] bounds = ActionDispatcher.getSizeArray(cell);
                    // The frame takes the cell's bounds so that it sits exactly over the cell.
                    ActionRules.setDimensions(bounds[0], bounds[1], bounds[2], bounds[3], frame);
                    CardGame owner = (CardGame) frame.slots[1];
                    // When the frame's owner holds a separate node in slot 4 from the one in slot
                    // 3, the frame is unlinked and pushed to the front of the slot-4 chain. The
                    // previous head becomes its slot 0.
                    if ((CardGame) owner.slots[3] != (CardGame) owner.slots[4]) {
                        ActionRules.removeNode(frame, owner);
                        frame.slots[0] = (CardGame) owner.slots[4];
                        owner.slots[4] = frame;
                    }
                    if (hasMode(frame))
                        ActionDispatcher.setLowFlag(true, getActiveState());
                }
                // Int 9 takes the list index, clamped from 0 against the saved selection in int 8.
                Engine.setCounter(9, Engine.clampIndex((CardGame) node.slots[16], 0, ActionRules.getCounter(8, node)), node);
                tryEnqueue((byte) 3, node, -80, (CardGame) ((CardGame) getActiveState().slots[12]).slots[21]);
                return;
            }
            case 9: {
                ActionRules.resetGame(node);
                ((CardGame) node.slots[29]).phase = 0;
                ActionRules.closeSeat((byte) 8, (CardGame) node.slots[16]);
                CardGame game = (CardGame) node.slots[29];
                ActionRules.clear((CardGame) game.slots[13]);
                ActionRules.clear((CardGame) game.slots[17]);
                ActionRules.clear((CardGame) game.slots[16]);
                ActionRules.clear((CardGame) game.slots[8]);
                ActionRules.clear((CardGame) game.slots[7]);
                ActionRules.clear((CardGame) game.slots[9]);
                ActionRules.clear((CardGame) game.slots[14]);
                ActionRules.clear((CardGame) game.slots[15]);
                ActionRules.clear((CardGame) game.slots[10]);
                ActionRules.clear((CardGame) game.slots[11]);
                ActionRules.clear((CardGame) game.slots[12]);
                // A nonzero turn means the table has not been built yet. The turn is zeroed
                // first, so a repeat dispatch skips the rebuild and only refreshes the text below.
                if (node.turn != 0) {
                    node.turn = 0;
                    CardGame table = (CardGame) node.slots[29];
                    table.slots[1] = new CardGame(28);
                    table.slots[5] = node;
                    // Every container cleared above, plus slots 2 to 4, is bound back to this
                    // node. The node is stored in slot 5 and read from there for every setSource.
                    Engine.setSource((CardGame) table.slots[5], (CardGame) table.slots[13]);
                    Engine.setSource((CardGame) table.slots[5], (CardGame) table.slots[17]);
                    Engine.setSource((CardGame) table.slots[5], (CardGame) table.slots[16]);
                    Engine.setSource((CardGame) table.slots[5], (CardGame) table.slots[8]);
                    Engine.setSource((CardGame) table.slots[5], (CardGame) table.slots[7]);
                    Engine.setSource((CardGame) table.slots[5], (CardGame) table.slots[9]);
                    Engine.setSource((CardGame) table.slots[5], (CardGame) table.slots[14]);
                    Engine.setSource((CardGame) table.slots[5], (CardGame) table.slots[15]);
                    Engine.setSource((CardGame) table.slots[5], (CardGame) table.slots[10]);
                    Engine.setSource((CardGame) table.slots[5], (CardGame) table.slots[11]);
                    Engine.setSource((CardGame) table.slots[5], (CardGame) table.slots[12]);
                    Engine.setSource((CardGame) table.slots[5], (CardGame) table.slots[2]);
                    Engine.setSource((CardGame) table.slots[5], (CardGame) table.slots[3]);
                    Engine.setSource((CardGame) table.slots[5], (CardGame) table.slots[4]);
                    table.slots[18] = getLayerBase();
                    table.slots[19] = (CardGame) ((CardGame) table.slots[18]).slots[8];
                    Vector vector = new Vector(0, 32);
                    ActionDispatcher.collectVisible(vector, (CardGame) table.slots[19]);
                    // An order is picked only when at least two entries were collected. With zero
                    // or one entry, the default order of the new node is kept.
                    if (vector.size() >= 2) {
                        Engine.appendAll(vector, (Vector) ((CardGame) table.slots[1]).slots[7]);
                        int picked = indexInList(vector, (CardGame) table.slots[18]);
                        ActionDispatcher.resetState((byte[]) ((CardGame) table.slots[19]).slots[5], picked, (CardGame) table.slots[1]);
                    }
                    // The vector is emptied on both paths, so it holds no references after this
                    // point.
                    vector.removeAllElements();
                    Engine.addChild((CardGame) table.slots[1], (CardGame) getActiveState().slots[8]);
                    Engine.setCounter(0, ActionDispatcher.getSize((CardGame) table.slots[18]), table);
                    // Ints 1, 3 and 5 are 25 times the size, int 2 is 10 times and int 4 is 2
                    // times. For a size of 4, this gives 100, 100, 100, 40 and 8.
                    Engine.setCounter(1, ActionRules.getCounter(0, table) * 25, table);
                    Engine.setCounter(3, ActionRules.getCounter(0, table) * 25, table);
                    Engine.setCounter(5, ActionRules.getCounter(0, table) * 25, table);
                    Engine.setCounter(2, ActionRules.getCounter(0, table) * 10, table);
                    Engine.setCounter(4, ActionRules.getCounter(0, table) * 2, table);
                    // Index 0 activates the slot 13 container directly. Any other index starts that
                    // mode and hides three of the owner's panels.
                    if ((byte) table.index == 0) {
                        table.slots[6] = (CardGame) table.slots[13];
                        Engine.activate((CardGame) table.slots[6]);
                    } else {
                        Engine.startMode((byte) table.index, table);
                        CardGame owner = (CardGame) table.slots[5];
                        Engine.hide((CardGame) owner.slots[17]);
                        Engine.hide((CardGame) owner.slots[28]);
                        Engine.hide((CardGame) owner.slots[30]);
                    }
                    ActionDispatcher.start((byte) table.turn, (CardGame) table.slots[6]);
                    ((CardGame) ((CardGame) getActiveState().slots[12]).slots[6]).phase = 1;
                }
                Engine.copyText((TextBuffer) Engine.getEntry(3, (CardGame) node.slots[6]),
                    ActionRules.getTextOf((CardGame) ((CardGame) node.slots[29]).slots[19]));
                ActionDispatcher.rebuildSlots((CardGame) node.slots[29], (CardGame) node.slots[28]);
                return;
            }
            case 10: {
                CardGame names = (CardGame) ((CardGame) getActiveState().slots[12]).slots[5];
                // The property is read twice, but only the first read is kept.
                TextBuffer value = new TextBuffer(Engine.getAppProperty(ActionDispatcher.encodeString("MG_Impl")));
                new TextBuffer(Engine.getAppProperty(ActionDispatcher.encodeString("MG_Impl")));
                int length = ActionDispatcher.countChars(value.chars);
                int end = length - 1;
                // trim spaces, tabs and line breaks on both ends
                int start = 0;
                // Codes 32, 9, 10 and 13 are space, tab, line feed and carriage return.
                while (start < length && ((value.chars[start] == 32 || value.chars[start] == 9)
                                          || (value.chars[start] == 10 || value.chars[start] == 13)))
                    start++;
                // The check end > start always leaves at least one character. For an all-blank
                // value, end stops at start, which by then equals length.
                while (end > start && ((value.chars[end] == 32 || value.chars[end] == 9)
                                       || (value.chars[end] == 10 || value.chars[end] == 13)))
                    end--;
                // The copy happens only when something was trimmed. For "  ab " with length 5,
                // start is 2 and end is 3, so the slice runs from 2 with length 2.
                if (start > 0 || end < length - 1)
                    Engine.copyText(Engine.slice(start, 1 + (end - start), value), value);
                lowerCaseChars(value);
                // The checks compare against names in the order 0, 1, 3, 2, which maps them to
                // options 0, 1, 2, 3. When nothing matches, option 0 is used.
                int option = ActionDispatcher.sameKeys((TextBuffer) names.slots[0], value) ? 0
                             : ActionDispatcher.sameKeys((TextBuffer) names.slots[1], value) ? 1
                             : ActionDispatcher.sameKeys((TextBuffer) names.slots[3], value) ? 2
                             : ActionDispatcher.sameKeys((TextBuffer) names.slots[2], value) ? 3
                             : 0;
                selectOption(option, node);
                return;
            }
            case 13: {
                ActionRules.resetState(node);
                Engine.setCounter(8, ActionDispatcher.indexOf(getCurrentItem(), node), node);
                Engine.setCounter(9, Engine.clampIndex((CardGame) node.slots[16], 0, ActionRules.getCounter(8, node)), node);
                // A list of kind 15 gets icon -77, and every other kind gets -75.
                if (ActionDispatcher.getKind(node) == 15)
                    ActionRules.setFlagAndApply(-77, (CardGame) node.slots[9]);
                else
                    ActionRules.setFlagAndApply(-75, (CardGame) node.slots[9]);
                CardGame list = (CardGame) node.slots[16];
                // The value comes from attribute 7 of the list row at the list's current value 2.
                applyValue(ActionDispatcher.mapCode(getSlotValue(7, getSlotAt(ActionRules.getCountAt(2, (CardGame) node.slots[16]), list))), node);
                return;
            }
            case 14:
                ActionDispatcher.close(node);
                // The node is closed before the child is spawned from the state's slot 0.
                dispatchEvent((byte) 3, (byte) 1, (CardGame) ((CardGame) getActiveState().slots[12]).slots[0]);
                return;
            case 15:
            case 84:
                ActionRules.resetState(node);
                return;
            case 25: {
                ActionRules.resetState(node);
                node.turn = 1;
                // Selected and cursor are copied from the state through byte casts, so values above
                // 127 wrap to negative numbers.
                node.selected = (byte) ((CardGame) ((CardGame) getActiveState().slots[12]).slots[8]).mode;
                node.cursor = (byte) ((CardGame) ((CardGame) getActiveState().slots[12]).slots[8]).phase;
                ActionDispatcher.select((CardGame) node.slots[16],
                    (ActionRules.getCounter(8, node) != 0 ? ActionRules.getCounter(8, node) : computeIndex(node)));
                ActionDispatcher.refreshView(node);
                // The value 6 means no free slot was found. Only indices 0 to 4 are checked, so a
                // free slot is always below 5.
                int firstFree = 6;
                for (int n = 0; n < 5; n++) {
                    if (!ActionRules.hasEnoughChips(n, (CardGame) node.slots[18])) {
                        firstFree = n;
                        break;
                    }
                }
                if (firstFree != 6) {
                    CardGame marker = (CardGame) Engine.getEntry(9, (CardGame) node.slots[6]);
                    // Each slot is 320 units wide. For slot 2, the marker moves to x 640 and its
                    // width becomes the width of slot 23 minus 640.
                    int offset = firstFree * 320;
                    ActionDispatcher.setPosition((short) offset, Engine.getOffsetY(marker), marker);
                    setPosition((short) (getCursor((CardGame) node.slots[23]) - offset), ActionDispatcher.getX(marker), marker);
                    ActionDispatcher.setEnabled(true, marker);
                }
                return;
            }
            case 27: {
                ActionRules.resetState(node);
                if ((CardGame) node.slots[14] != null) {
                    ActionDispatcher.setEnabled(false, (CardGame) ((CardGame) node.slots[14]).slots[4]);
                }
                CardGame source = (CardGame) node.slots[6];
                // Names, details, captions and images are read from 12, 16, 20 and 24 plus n.
                // These blocks are 4 apart, so a count above 4 would read across into the next
                // block.
                int count = (Integer) Engine.getEntry(10, source);
                node.slots[17] = new CardGame[count];
                Engine.setCounter(11, count, node);
                TextBuffer empty = new TextBuffer();
                for (int n = 0; n < count; n++) {
                    TextBuffer name = (TextBuffer) Engine.getEntry(12 + n, source);
                    TextBuffer detail = (TextBuffer) Engine.getEntry(16 + n, source);
                    TextBuffer caption = (TextBuffer) Engine.getEntry(20 + n, source);
                    CardGame image = (CardGame) ((CardGame) Engine.getEntry(24 + n, source)).slots[3];
                    ((CardGame[]) node.slots[17])[n] = new CardGame(name, empty, caption, empty, detail, image, 113);
                }
                CardGame registry = (CardGame) ((CardGame) getActiveState().slots[12]).slots[13];
                TextBuffer[] knownNames = (TextBuffer[]) registry.slots[2];
                int known = ActionRules.getCounter(0, registry);
                CardGame[] kept = new CardGame[ActionRules.getCounter(11, node)];
                int keptCount = 0;
                // Matches are kept in the registry's order of known names, not in source order,
                // and names that are not known are dropped.
                for (int n = 0; n < known; n++) {
                    TextBuffer name = knownNames[n];
                    CardGame match = ActionDispatcher.findMatchingEntry((CardGame[]) node.slots[17], ActionRules.getCounter(11, node), name, node);
                    if (match != null) {
                        kept[keptCount++] = match;
                    }
                }
                // Entries that are not in the kept list are nulled. The whole array is then
                // replaced by the kept array two lines below.
                for (int n = 0; n < ActionRules.getCounter(11, node); n++) {
                    if (ActionDispatcher.findMatchingEntry(kept, ActionRules.getCounter(11, node), (TextBuffer) ((CardGame[]) node.slots[17])[n].slots[1], node) == null) {
                        ((CardGame[]) node.slots[17])[n] = null;
                    }
                }
                node.slots[17] = null;
                node.slots[17] = kept;
                Engine.setCounter(11, keptCount, node);
                CardGame list = (CardGame) node.slots[16];
                CardGame[] entries = (CardGame[]) node.slots[17];
                int entryCount = ActionRules.getCounter(11, node);
                int rows = ActionRules.getCountAt(1, list);
                // The loop covers the larger of the entry count and the existing row count. Rows
                // past the entries are removed from the end, counting down from rows minus 1.
                int total = rows;
                if (entryCount > rows) {
                    total = entryCount;
                }
                int removed = 0;
                for (int n = 0; n < total; n++) {
                    if (n < entryCount) {
                        CardGame row = Engine.getChild(0, getSlotAt(n, list));
                        row.slots[3] = (CardGame) entries[n].slots[0];
                        // Only rows with no size yet, where attributes 0 and 1 are both zero, take
                        // the natural size of the entry node.
                        if ((CardGame) row.slots[3] != null && getSlotValue(0, row) == 0 && getSlotValue(1, row) == 0) {
                            setPosition(((CardGame) row.slots[3]).mode, ActionDispatcher.getImageHeight((CardGame) row.slots[3]), row);
                        }
                    } else {
                        ActionDispatcher.removeSlot(list, rows - removed - 1);
                        removed++;
                    }
                }
                Engine.setSize(entryCount, list);
                Engine.setCounter(9, Engine.clampIndex((CardGame) Engine.getEntry(4, (CardGame) node.slots[6]), 0, ActionRules.getCounter(10, node)), node);
                ActionDispatcher.select(list, ActionRules.getCounter(8, node));
                return;
            }
            case 58: {
                ActionRules.resetState(node);
                CardGame parent = (CardGame) node.slots[1];
                // Under a kind-16 parent, item -39 is dropped from the list if it is present, and
                // the slot-4 panel of slot 14 is hidden.
                if (parent != null && ActionDispatcher.getKind(parent) == 16) {
                    CardGame list = (CardGame) node.slots[16];
                    int found = ActionDispatcher.findIndexWithType(list, -39);
                    if (found >= 0)
                        ActionDispatcher.removeSlot(list, found);
                    ActionDispatcher.setEnabled(false, (CardGame) ((CardGame) node.slots[14]).slots[4]);
                }
                CardGame settings = (CardGame) ((CardGame) getActiveState().slots[12]).slots[18];
                // The four toggles are set from the engine option, the alternate option, the
                // settings phase and value 2 of the active state.
                ActionDispatcher.select((CardGame) Engine.getEntry(4, (CardGame) node.slots[6]), (Engine.isIdle() ? 1 : 0));
                ActionDispatcher.select((CardGame) Engine.getEntry(5, (CardGame) node.slots[6]), (isReady() ? 1 : 0));
                ActionDispatcher.select((CardGame) Engine.getEntry(6, (CardGame) node.slots[6]), (settings.phase != 0 ? 1 : 0));
                ActionDispatcher.select((CardGame) Engine.getEntry(7, (CardGame) node.slots[6]), ActionRules.getCountAt(2, getActiveState()));
                // A clamp bound of -1 is passed here, unlike other kinds, which pass the saved
                // selection.
                Engine.setCounter(9, Engine.clampIndex((CardGame) node.slots[16], 0, -1), node);
                return;
            }
            case 67:
                node.slots[6] = null;
                node.slots[7] = null;
                return;
            case 70: {
                // The holder is looked up by a fixed index and released after entry 167 of its
                // content is read.
                CardGame holder = findByIndex(1474605);
                CardGame content = (CardGame) holder.slots[1];
                ActionDispatcher.bindSlots(132, 84, node);
                CardGame target = (CardGame) Engine.getEntry(167, content);
                node.slots[12] = target;
                ActionDispatcher.releaseTree(holder);
                return;
            }
            case 86:
                ActionRules.resetState(node);
                ActionDispatcher.setEnabled(false, (CardGame) ((CardGame) node.slots[14]).slots[4]);
                Engine.setCounter(9, Engine.clampIndex((CardGame) node.slots[16], 0, -1), node);
                return;
            case 91:
                finish(node);
                return;
            case 107:
                ActionRules.resetState(node);
                ActionDispatcher.select((CardGame) node.slots[16], ActionRules.getCounter(8, node));
                return;
            case 122: {
                ActionRules.resetState(node);
                ActionDispatcher.setEnabled(false, (CardGame) ((CardGame) node.slots[14]).slots[4]);
                // The defaults selected are 0 for slot 19, 1 for slot 18 and 0 for slot 17.
                ActionDispatcher.select((CardGame) node.slots[19], 0);
                ActionDispatcher.select((CardGame) node.slots[18], 1);
                ActionDispatcher.select((CardGame) node.slots[17], 0);
                Engine.setCounter(9, Engine.clampIndex((CardGame) node.slots[16], 0, -1), node);
                ActionDispatcher.refreshSettings(node);
                tryEnqueue((byte) 4, node, -80, (CardGame) ((CardGame) getActiveState().slots[12]).slots[21]);
                return;
            }
            case 137: {
                int frameX = 0;
                int frameY = -1;
                // Attribute 5 chooses one of four frame origins. Any other value keeps x 0 and y
                // -1.
                switch ((byte) getSlotValue(5, node)) {
                    case 0:
                        frameX = 151;
                        frameY = 116;
                        break;
                    case 1:
                        frameX = 137;
                        frameY = 92;
                        break;
                    case 2:
                        frameX = 144;
                        frameY = 100;
                        break;
                    case 3:
                        frameX = 158;
                        frameY = 108;
                        break;
                    default:
                        break;
                }
                ActionDispatcher.bindSlots(frameX, frameY, node);
                ActionDispatcher.setEnabled(true, (CardGame) node.slots[11]);
                return;
            }
            case 138:
                ActionDispatcher.close(node);
                return;
            case 151:
                ActionDispatcher.close(node);
                // Event flag 0 is cleared before the replacement child is spawned.
                Engine.applyFlag(0, false, (CardGame) ((CardGame) getActiveState().slots[12]).slots[12]);
                dispatchEvent((byte) 2, (byte) 1, (CardGame) ((CardGame) getActiveState().slots[12]).slots[0]);
                return;
            case 158: {
                ActionRules.resetState(node);
                CardGame active = getActiveState();
                ((CardGame) ((CardGame) active.slots[12]).slots[9]).phase = 0;
                // Item -29 is removed only when the state's slot 13 is not empty.
                if (!Engine.isEmpty((CardGame) ((CardGame) active.slots[12]).slots[13])) {
                    CardGame list = (CardGame) node.slots[16];
                    int found = ActionDispatcher.findIndexWithType(list, -29);
                    if (found >= 0)
                        ActionDispatcher.removeSlot(list, found);
                }
                Engine.setCounter(9, Engine.clampIndex((CardGame) node.slots[16], 0, -1), node);
                node.slots[17] = (CardGame) ((CardGame) active.slots[12]).slots[0];
                ActionDispatcher.createRange((CardGame) node.slots[6], (byte) 4, 4, 3, (CardGame) node.slots[17]);
                CardGame panel = (CardGame) node.slots[14];
                if ((CardGame) panel.slots[2] != null)
                    ActionDispatcher.setEnabled(false, (CardGame) panel.slots[2]);
                ActionDispatcher.setEnabled(false, (CardGame) ((CardGame) node.slots[14]).slots[4]);
                CardGame slotPanel = (CardGame) node.slots[14];
                // Inventory entry 5 fills one panel, and entry 4 fills two panels with indices 0
                // and 1. Empty entries leave their panels untouched.
                if (((CardGame[]) ((CardGame) ((CardGame) getActiveState().slots[12]).slots[0]).slots[0])[5] != null) {
                    applyLocale((TextBuffer) Engine.getEntry(0, (CardGame) ((CardGame) slotPanel.slots[0]).slots[1]), (CardGame) slotPanel.slots[1]);
                    CardGame inventory = (CardGame) ((CardGame) getActiveState().slots[12]).slots[0];
                    ActionDispatcher.insertAt((byte) 5, (CardGame) slotPanel.slots[2], 0, inventory);
                }
                if (((CardGame[]) ((CardGame) ((CardGame) getActiveState().slots[12]).slots[0]).slots[0])[4] != null) {
                    CardGame inventory = (CardGame) ((CardGame) getActiveState().slots[12]).slots[0];
                    ActionDispatcher.insertAt((byte) 4, (CardGame) slotPanel.slots[4], 0, inventory);
                    CardGame sameInventory = (CardGame) ((CardGame) getActiveState().slots[12]).slots[0];
                    ActionDispatcher.insertAt((byte) 4, (CardGame) slotPanel.slots[3], 1, sameInventory);
                }
                return;
            }
            case 168:
                ActionRules.resetState(node);
                ActionDispatcher.select((CardGame) node.slots[16], ActionRules.getCounter(8, node));
                ActionDispatcher.setShortAt(4, (short) 0, (CardGame) node.slots[17]);
                ActionDispatcher.selectIndex((byte) ActionRules.getCountAt(2, (CardGame) node.slots[16]), node);
                return;
            case 171:
                return;
            case 178: {
                // Creates the fixed set of child nodes this kind needs. The header is then linked
                // to slot 16 as its slot 1 and to slot 15 as its slot 0.
                node.slots[11] = new CardGame(48);
                node.slots[9] = new CardGame(119);
                node.slots[12] = new CardGame(97);
                node.slots[18] = new CardGame(152);
                node.slots[2] = new CardGame(45);
                node.slots[19] = new CardGame(175);
                node.slots[6] = new CardGame((CardGame) node.slots[9], 47);
                node.slots[7] = new CardGame(134);
                node.slots[10] = new CardGame(144);
                CardGame[] pages = new CardGame[2];
                TextBuffer empty = new TextBuffer();
                TextBuffer prefix = new TextBuffer(Engine.joinText(ActionDispatcher.encodeString("a").chars, empty));
                // The two page nodes are labelled 1 and 2, each joined with the same prefix.
                pages[0] = new CardGame(Engine.joinText(new TextBuffer(1).chars, prefix), ActionDispatcher.createTemplates(pages), 8, 73);
                pages[1] = new CardGame(Engine.joinText(new TextBuffer(2).chars, prefix), ActionDispatcher.createTemplates(pages), 8, 73);
                node.slots[4] = pages;
                node.slots[1] = new CardGame(85);
                node.slots[16] = new CardGame(57);
                node.slots[15] = new CardGame(60);
                node.slots[14] = new CardGame(89);
                node.slots[3] = new CardGame(143);
                node.slots[20] = new CardGame(182);
                node.slots[17] = new CardGame(71);
                node.slots[21] = new CardGame(92);
                node.slots[8] = new CardGame(115);
                CardGame header = (CardGame) node.slots[3];
                CardGame footer = (CardGame) node.slots[15];
                header.slots[1] = (CardGame) node.slots[16];
                header.slots[0] = footer;
                node.slots[0] = new CardGame(29);
                node.slots[5] = new CardGame(188);
                node.slots[13] = new CardGame(10);
                return;
            }
            case 179:
                ActionRules.resetGame(node);
                return;
            case 180:
                selectOption(0, node);
                return;
            case 186: {
                finish(node);
                CardGame parent = (CardGame) node.slots[1];
                if (parent != null && ActionDispatcher.getKind(parent) == 16)
                    ActionDispatcher.setEnabled(false, (CardGame) ((CardGame) node.slots[14]).slots[4]);
                return;
            }
            case 198:
                ActionRules.resetState(node);
                ActionDispatcher.resetList((CardGame) node.slots[16]);
                return;
            default: {
                // Every kind not handled above is treated as a popup. Its saved position in slot 9
                // is restored before the mode-specific content is filled.
                Engine.prepare((byte) 2, node);
                if ((CardGame) node.slots[7] != null && (CardGame) ((CardGame) node.slots[7]).slots[1] != null) {
                    ActionDispatcher.setPosition(((short[]) node.slots[9])[0], ((short[]) node.slots[9])[1], (CardGame) node.slots[7]);
                }
                switch (node.count) {
                    case 18: {
                        CardGame content = (CardGame) ((CardGame) node.slots[3]).slots[1];
                        CardGame titleLabel = (CardGame) Engine.getEntry(7, content);
                        CardGame nameLabel = (CardGame) Engine.getEntry(8, content);
                        CardGame body = (CardGame) Engine.getEntry(9, content);
                        CardGame texts = (CardGame) ((CardGame) node.slots[10]).slots[1];
                        // A nonzero index shifts the title to entry 1.
                        int titleOffset = node.index != 0 ? 1 : 0;
                        TextBuffer title = (TextBuffer) Engine.getEntry(0 + titleOffset, texts);
                        // The locked state is used only at index 0, when the marked flag for this
                        // turn is off. Locked descriptions come from 34 plus turn and unlocked
                        // ones from 18 plus turn.
                        boolean locked = node.index == 0
                            && !((boolean[]) ((CardGame) ((CardGame) getActiveState().slots[12]).slots[19]).slots[1])[(byte) node.turn];
                        TextBuffer name = (TextBuffer) Engine.getEntry(2 + (byte) node.turn, texts);
                        TextBuffer description = (TextBuffer) Engine.getEntry((locked ? 34 : 18) + (byte) node.turn, texts);
                        applyLocale(title, titleLabel);
                        applyLocale(name, nameLabel);
                        ActionRules.applyLayout(body, description, true);
                        // The panel is shrunk to fit the body only when no scroll bar is shown,
                        // that is when the text fits.
                        if (!hasMode(Engine.getChild(1, body))) {
                            CardGame panel = (CardGame) Engine.getEntry(6, content);
                            short panelHeight = (short) (Engine.getOffsetY(body) + ActionDispatcher.getX(body));
                            setPosition(getCursor(panel), panelHeight, panel);
                            ActionDispatcher.centerBetween(panel, (CardGame) node.slots[7]);
                        }
                        if (node.index != 0) {
                            Engine.applyFlag(1, false, (CardGame) ((CardGame) getActiveState().slots[12]).slots[12]);
                        }
                        break;
                    }
                    case 24: {
                        CardGame content = (CardGame) ((CardGame) node.slots[3]).slots[1];
                        CardGame titleLabel = (CardGame) Engine.getEntry(7, content);
                        CardGame nameLabel = (CardGame) Engine.getEntry(8, content);
                        CardGame body = (CardGame) Engine.getEntry(9, content);
                        CardGame texts = (CardGame) ((CardGame) node.slots[10]).slots[1];
                        TextBuffer title = (TextBuffer) Engine.getEntry(0, texts);
                        TextBuffer name = (TextBuffer) Engine.getEntry(1, texts);
                        applyLocale(title, titleLabel);
                        applyLocale(name, nameLabel);
                        TextBuffer tag = new TextBuffer(ActionDispatcher.encodeString("[CASINO]"));
                        TextBuffer template = (TextBuffer) Engine.getEntry(2, (CardGame) ((CardGame) node.slots[10]).slots[1]);
                        TextBuffer amount = Engine.formatNumber(ActionRules.getCounter(1, node));
                        TextBuffer message = new TextBuffer(template);
                        // The literal tag in the template is replaced with the formatted amount
                        // from int 1.
                        Engine.appendText(message, tag, amount);
                        ActionRules.applyLayout(body, message, true);
                        if (!hasMode(Engine.getChild(1, body))) {
                            CardGame panel = (CardGame) Engine.getEntry(6, content);
                            short panelHeight = (short) (Engine.getOffsetY(body) + ActionDispatcher.getX(body));
                            setPosition(getCursor(panel), panelHeight, panel);
                            ActionDispatcher.centerBetween(panel, (CardGame) node.slots[7]);
                        }
                        Engine.applyFlag(1, false, (CardGame) ((CardGame) getActiveState().slots[12]).slots[12]);
                        break;
                    }
                    case 34: {
                        CardGame content = (CardGame) ((CardGame) node.slots[3]).slots[1];
                        CardGame seats = getLayerBase();
                        CardGame table = (CardGame) seats.slots[1];
                        Pair[] entries = (Pair[]) ((CardGame) seats.slots[1]).slots[6];
                        // Int 5 is half the seat total, rounded toward zero.
                        Engine.setCounter(5, Engine.getTotal(seats) / 2, node);
                        node.selected = 0;
                        node.turn = 0;
                        node.index = 0;
                        ActionRules.copyPair(entries[0], (Pair) node.slots[12]);
                        ActionRules.copyPair(entries[1], (Pair) node.slots[11]);
                        TextBuffer heading;
                        if (((Pair) node.slots[11]).first == 2) {
                            // A pair with first 2 whose second equals the table's int 2 is treated
                            // as complete. It sets turn and selected to 1 and becomes the displayed
                            // total.
                            if (ActionRules.getCounter(2, table) - ((Pair) node.slots[11]).second == 0) {
                                node.turn = 1;
                                node.selected = 1;
                                ActionRules.copyPair((Pair) node.slots[11], (Pair) node.slots[10]);
                            } else {
                                applyLocale(new TextBuffer(((Pair) node.slots[11]).second), ((CardGame[]) node.slots[18])[1]);
                                ActionDispatcher.setEnabled(true, ((CardGame[]) node.slots[18])[1]);
                            }
                            heading = (TextBuffer) Engine.getEntry(15, content);
                        } else {
                            heading = (TextBuffer) Engine.getEntry(14, content);
                            ActionDispatcher.setEnabled(false, ((CardGame[]) node.slots[18])[1]);
                        }
                        applyLocale(heading, ((CardGame[]) node.slots[18])[0]);
                        int filled = 0;
                        for (int n = 0; n < 4; n++) {
                            if (entries[n].first != -1)
                                filled++;
                        }
                        // With all 4 entries filled, equal seconds in entries 2 and 3 skip the
                        // outcome text. Otherwise the first-is-3 check picks text 16 or 17.
                        if (filled == 4) {
                            Pair third = entries[2];
                            if (third.second == entries[3].second) {
                                ActionRules.copyPair(third, (Pair) node.slots[10]);
                                Pair result = (Pair) node.slots[14];
                                ActionRules.copyPair(ActionRules.copyPair(third, (Pair) node.slots[13]), result);
                                Engine.setCounter(4, ((Pair) node.slots[14]).second, node);
                                node.selected = 1;
                            } else {
                                TextBuffer outcome;
                                if (third.first == 3)
                                    outcome = (TextBuffer) Engine.getEntry(16, content);
                                else
                                    outcome = (TextBuffer) Engine.getEntry(17, content);
                                ActionRules.copyPair(third, (Pair) node.slots[14]);
                                ActionRules.copyPair(entries[3], (Pair) node.slots[13]);
                                ActionRules.copyPair((Pair) node.slots[13], (Pair) node.slots[10]);
                                Engine.setCounter(4, ((Pair) node.slots[14]).second, node);
                                applyLocale(outcome, ((CardGame[]) node.slots[18])[2]);
                                CardGame valueLabel = ((CardGame[]) node.slots[18])[3];
                                applyLocale(new TextBuffer(ActionRules.getCounter(4, node)), valueLabel);
                            }
                        } else if (filled == 2 && ActionRules.getCounter(2, table) - ((Pair) node.slots[11]).second != 0) {
                            node.index = 1;
                            node.selected = 1;
                        } else {
                            node.selected = 1;
                            ActionRules.copyPair((Pair) node.slots[11], (Pair) node.slots[10]);
                        }
                        CardGame totalLabel = ((CardGame[]) node.slots[18])[4];
                        applyLocale(new TextBuffer(((Pair) node.slots[10]).second), totalLabel);
                        if (node.selected == 0) {
                            TextBuffer digits = new TextBuffer(((Pair) node.slots[13]).second);
                            CardGame fontHolder = findByIndex(2981979);
                            CardGame font = (CardGame) Engine.getEntry(1, (CardGame) fontHolder.slots[1]);
                            ActionDispatcher.releaseTree(fontHolder);
                            // Every digit is measured as the width of character 52, so the label
                            // is right-aligned at x 78. For three digits at width 7, the x is 57.
                            int charWidth = Engine.getCharWidth((short) 52, false, false, font);
                            int textWidth = ActionDispatcher.countChars(digits.chars) * charWidth;
                            CardGame marker = (CardGame) node.slots[15];
                            ActionDispatcher.setPosition((short) (78 - textWidth), Engine.getOffsetY((CardGame) node.slots[15]), marker);
                        }
                        CardGame status = (CardGame) ((CardGame) getActiveState().slots[12]).slots[9];
                        CardGame icon = (CardGame) Engine.getEntry(26, content);
                        // A finished status uses frame 0, status 2 or 3 uses frame 2, and
                        // everything else uses frame 1.
                        int frame = 1;
                        if (Engine.isFinished(status)) {
                            frame = 0;
                        } else if (getStatus(status) == 2 || getStatus(status) == 3) {
                            frame = 2;
                        }
                        ActionRules.applyCellStyle(frame, icon);
                        break;
                    }
                    case 44:
                        switch ((byte) node.mode) {
                            case 8: {
                                CardGame content = (CardGame) ((CardGame) node.slots[3]).slots[1];
                                CardGame holder = findByIndex(1474605);
                                CardGame anchor = (CardGame) Engine.getEntry(8, content);
                                CardGame banner = (CardGame) Engine.getEntry(9, content);
                                node.slots[12] = banner;
                                linkChild(anchor, (CardGame) node.slots[12]);
                                Engine.setCounter(1, 1958, node);
                                ActionDispatcher.releaseTree(holder);
                                Engine.configureFrames(7, 10, 12, node);
                                CardGame layout = (CardGame) ((CardGame) node.slots[3]).slots[1];
                                CardGame status = (CardGame) ((CardGame) getActiveState().slots[12]).slots[9];
                                // When the status is unfinished and is not 0 to 3, iconIndex stays
                                // -1 and is still passed to getEntry.
                                int iconIndex = -1;
                                CardGame iconHolder = (CardGame) Engine.getEntry(16, layout);
                                if (Engine.isFinished(status)) {
                                    iconIndex = 18;
                                } else {
                                    switch (getStatus(status)) {
                                        case 0:
                                        case 2:
                                        case 3:
                                            iconIndex = 19;
                                            break;
                                        case 1:
                                            iconIndex = 17;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                CardGame iconSource = (CardGame) Engine.getEntry(iconIndex, layout);
                                Engine.replace((CardGame) iconHolder.slots[2], iconSource, iconHolder);
                                CardGame marker = (CardGame) Engine.getEntry(15, layout);
                                CardGame label = (CardGame) Engine.getEntry(12, layout);
                                CardGame font = (CardGame) label.slots[4];
                                TextBuffer fullText = (TextBuffer) label.slots[5];
                                TextBuffer shown;
                                if (label.selected == 0) {
                                    shown = fullText;
                                } else {
                                    // The range is packed into an int. The low 16 bits hold the
                                    // start, and the end comes either from the next entry's low
                                    // bits minus 1 or from the high bits of the same entry.
                                    int start = ((int[]) label.slots[6])[0] & 0xffff;
                                    int end;
                                    if (label.pending != 0) {
                                        end = (((int[]) label.slots[6])[1] & 0xffff) - 1;
                                    } else {
                                        end = ((int[]) label.slots[6])[0] >> 16;
                                    }
                                    shown = new TextBuffer(fullText, start, end - start + 1);
                                }
                                setPosition((short) ActionRules.measureWidth(shown, 0, ActionDispatcher.countChars(shown.chars), font), ActionDispatcher.getX(label), label);
                                CardGame frame = (CardGame) Engine.getEntry(11, layout);
                                short labelWidth = getCursor(label);
                                // The frame is 47 wider than the label and is centred in a width
                                // of 211.
                                setPosition((short) (labelWidth + 47), ActionDispatcher.getX(frame), frame);
                                ActionDispatcher.setPosition((short) (getCursor(label) + 3), Engine.getOffsetY(marker), marker);
                                ActionDispatcher.setPosition((short) ((211 - getCursor(frame)) / 2), Engine.getOffsetY(frame), frame);
                                ActionRules.advancePhase(ActionDispatcher.indexOf2((CardGame) ((CardGame) node.slots[10]).slots[1], (CardGame) ((CardGame) node.slots[10]).slots[8]), node);
                                Engine.trigger(175);
                                break;
                            }
                            case 9: {
                                CardGame active = getActiveState();
                                Engine.setCounter(1, 1500, node);
                                Engine.configureFrames(0, 5, 6, node);
                                byte result = ActionDispatcher.indexOf2((CardGame) ((CardGame) node.slots[10]).slots[1], (CardGame) ((CardGame) node.slots[10]).slots[8]);
                                byte outcome = result;
                                if (ActionDispatcher.isCompact((CardGame) ((CardGame) active.slots[12]).slots[9])) {
                                    // A bonus shifts the outcome by 2, so results 0 and 1 become 2
                                    // and 3. Outcomes 1 and 2 place the popup at y 191, and all
                                    // others at 140.
                                    outcome = (byte) (result + 2);
                                }
                                int top;
                                if (outcome != 1 && outcome != 2) {
                                    top = 140;
                                } else {
                                    top = 191;
                                }
                                CardGame popup = (CardGame) node.slots[7];
                                ActionDispatcher.setPosition(getOffsetX((CardGame) node.slots[7]), (short) top, popup);
                                setPhase(outcome, node);
                                break;
                            }
                            case 10: {
                                CardGame target = getInner((CardGame) ((CardGame) getActiveState().slots[12]).slots[6]);
                                Engine.setCounter(1, 1500, node);
                                CardGame content = (CardGame) ((CardGame) node.slots[3]).slots[1];
                                CardGame popup = (CardGame) Engine.getEntry(7, content);
                                node.slots[7] = popup;
                                CardGame anchor = (CardGame) Engine.getEntry(8, content);
                                CardGame message = (CardGame) Engine.getEntry(13, content);
                                node.slots[11] = message;
                                linkChild(anchor, (CardGame) node.slots[11]);
                                CardGame rules = (CardGame) ((CardGame) node.slots[10]).slots[8];
                                byte choice = ActionDispatcher.indexOf2(getInner((CardGame) node.slots[10]), rules);
                                TextBuffer text;
                                if (Engine.isAvailable(findSlot(choice, (CardGame) target.slots[19]))) {
                                    text = (TextBuffer) Engine.getEntry(6,
                                            (CardGame) ((CardGame) ((CardGame[]) Engine.getHolder((CardGame) node.slots[1]).slots[4])[choice].slots[12]).slots[1]);
                                } else {
                                    text = (TextBuffer) Engine.getEntry(14, content);
                                }
                                applyLocale(text, (CardGame) node.slots[11]);
                                ActionRules.advancePhase(choice, node);
                                Engine.wrapContent(anchor, node);
                                break;
                            }
                            case 11: {
                                CardGame active = getActiveState();
                                CardGame target = getInner((CardGame) ((CardGame) active.slots[12]).slots[6]);
                                byte phase = kindCode((CardGame) target.slots[6]);
                                Engine.setCounter(1, 2500, node);
                                CardGame content = (CardGame) ((CardGame) node.slots[3]).slots[1];
                                byte choice = (byte) ((CardGame) target.slots[19]).phase;
                                CardGame texts = (CardGame) ((CardGame) ((CardGame[]) Engine.getHolder((CardGame) node.slots[1]).slots[4])[choice].slots[12]).slots[1];
                                CardGame popup = (CardGame) Engine.getEntry(7, content);
                                node.slots[7] = popup;
                                CardGame anchor = (CardGame) Engine.getEntry(8, content);
                                CardGame message = (CardGame) Engine.getEntry(13, content);
                                node.slots[11] = message;
                                linkChild(anchor, (CardGame) node.slots[11]);
                                int textIndex;
                                if (phase == 2) {
                                    if (Engine.getLevel((CardGame) ((CardGame) active.slots[12]).slots[9]) == 4) {
                                        textIndex = 7;
                                    } else {
                                        // The random pick gives text 1 plus a value between 0 and
                                        // 3. What the bounds are inclusive of depends on
                                        // randomBetween.
                                        textIndex = 1 + ActionDispatcher.randomBetween((short) 0, (short) 3);
                                    }
                                } else {
                                    textIndex = 5;
                                }
                                applyLocale((TextBuffer) Engine.getEntry(textIndex, texts), (CardGame) node.slots[11]);
                                ActionRules.advancePhase(choice, node);
                                Engine.wrapContent(anchor, node);
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    case 68:
                        switch ((byte) node.mode) {
                            case 13: {
                                Engine.setCounter(1, 2500, node);
                                CardGame content = (CardGame) ((CardGame) node.slots[3]).slots[1];
                                CardGame popup = (CardGame) Engine.getEntry(5, content);
                                node.slots[7] = popup;
                                CardGame levelLabel = (CardGame) Engine.getEntry(6, content);
                                applyLocale(Engine.formatNumber(Engine.getLevel((CardGame) ((CardGame) getActiveState().slots[12]).slots[9])), levelLabel);
                                break;
                            }
                            case 14: {
                                Engine.setCounter(1, 3500, node);
                                int eventId = 25;
                                CardGame round = (CardGame) ((CardGame) node.slots[10]).slots[8];
                                Vector vector = new Vector(0, 32);
                                // The last round index is int 3 minus 1. The code assumes the
                                // collectSorted call gives at least one element, because element 0 is
                                // read and the size is used as a divisor.
                                int last = ActionRules.getCounter(3, round) - 1;
                                ActionRules.collectSorted(vector, last, round);
                                CardGame first = (CardGame) vector.elementAt(0);
                                // Only the low 4 bits are kept, so the grade is 0 to 15 and
                                // selects text 32 plus grade.
                                byte grade = (byte) (ActionRules.getCounter(3, first) & 0xf);
                                // The round sum is split evenly across the collected entries,
                                // using integer division.
                                int share = Engine.getAmount(last, round) / vector.size();
                                CardGame content = (CardGame) ((CardGame) node.slots[3]).slots[1];
                                CardGame popup = (CardGame) Engine.getEntry(7, content);
                                node.slots[7] = popup;
                                CardGame header = (CardGame) Engine.getEntry(8, content);
                                CardGame subtitle = (CardGame) Engine.getEntry(9, content);
                                if (last > 0) {
                                    // Round 0 hides the subtitle and moves the header down 12.
                                    // Later rounds show text 42 plus the round minus 1.
                                    applyLocale((TextBuffer) Engine.getEntry(42 + (last - 1), content), subtitle);
                                    ActionDispatcher.setEnabled(true, subtitle);
                                    ActionRules.setPosition((short) 0, (short) 0, header);
                                } else {
                                    ActionDispatcher.setEnabled(false, subtitle);
                                    ActionRules.setPosition((short) 0, (short) 12, header);
                                }
                                TextBuffer text;
                                if (vector.size() > 1) {
                                    text = (TextBuffer) Engine.getEntry(31, content);
                                } else if (isSingle(first)) {
                                    text = (TextBuffer) Engine.getEntry(29, content);
                                    if (grade >= 4) {
                                        eventId = 14;
                                    } else {
                                        eventId = 2;
                                    }
                                } else {
                                    TextBuffer prefix = (TextBuffer) Engine.getEntry(30, content);
                                    TextBuffer combined = new TextBuffer((TextBuffer) first.slots[4]);
                                    text = combined;
                                    Engine.appendChars(prefix.chars, combined);
                                    if (ActionRules.isSpecial(ActionRules.getTextOf(round))) {
                                        eventId = 13;
                                    }
                                }
                                applyLocale(text, (CardGame) Engine.getEntry(10, content));
                                CardGame shareLabel = (CardGame) Engine.getEntry(11, content);
                                applyLocale(new TextBuffer(share), shareLabel);
                                CardGame gradeLabel = (CardGame) Engine.getEntry(12, content);
                                applyLocale((TextBuffer) Engine.getEntry(32 + grade, content), gradeLabel);
                                // Event 25 means no event, so refreshState is called only when a
                                // branch has changed eventId.
                                if (25 != eventId) {
                                    ActionDispatcher.refreshState(eventId, false, (CardGame) ((CardGame) getActiveState().slots[12]).slots[12]);
                                }
                                vector.removeAllElements();
                                break;
                            }
                            case 15: {
                                Engine.setCounter(1, 1500, node);
                                CardGame content = (CardGame) ((CardGame) node.slots[3]).slots[1];
                                CardGame popup = (CardGame) Engine.getEntry(18, content);
                                node.slots[7] = popup;
                                CardGame nameLabel = (CardGame) Engine.getEntry(19, content);
                                TextBuffer prefix = (TextBuffer) Engine.getEntry(28, content);
                                TextBuffer name = new TextBuffer(Engine.getText((CardGame) ((CardGame) getActiveState().slots[12]).slots[9]));
                                Engine.appendChars(prefix.chars, name);
                                applyLocale(name, nameLabel);
                                break;
                            }
                            case 16: {
                                int current = Engine.getCurrent((CardGame) node.slots[10]);
                                int total = Engine.getTotal((CardGame) node.slots[10]);
                                Engine.setCounter(1, 1500, node);
                                CardGame content = (CardGame) ((CardGame) node.slots[3]).slots[1];
                                CardGame popup = (CardGame) Engine.getEntry(15, content);
                                node.slots[7] = popup;
                                CardGame titleLabel = (CardGame) Engine.getEntry(16, content);
                                applyLocale((TextBuffer) Engine.getEntry(24, content), titleLabel);
                                CardGame progressLabel = (CardGame) Engine.getEntry(17, content);
                                TextBuffer progress = ActionDispatcher.encodeString("");
                                Engine.appendChars(new TextBuffer(current).chars, progress);
                                Engine.appendChars(ActionDispatcher.encodeString(" / ").chars, progress);
                                Engine.appendChars(new TextBuffer(total).chars, progress);
                                applyLocale(progress, progressLabel);
                                break;
                            }
                            case 18: {
                                Engine.setCounter(1, 3000, node);
                                CardGame popup = (CardGame) Engine.getEntry(21, (CardGame) ((CardGame) node.slots[3]).slots[1]);
                                node.slots[7] = popup;
                                ActionDispatcher.refreshState(24, false, (CardGame) ((CardGame) getActiveState().slots[12]).slots[12]);
                                break;
                            }
                            case 20: {
                                Engine.setCounter(1, 1500, node);
                                CardGame content = (CardGame) ((CardGame) node.slots[3]).slots[1];
                                CardGame popup = (CardGame) Engine.getEntry(13, content);
                                node.slots[7] = popup;
                                CardGame textLabel = (CardGame) Engine.getEntry(14, content);
                                applyLocale((TextBuffer) Engine.getEntry(26, content), textLabel);
                                ActionDispatcher.refreshState(23, false, (CardGame) ((CardGame) getActiveState().slots[12]).slots[12]);
                                break;
                            }
                            case 21: {
                                Engine.setCounter(1, 1000, node);
                                CardGame popup = (CardGame) Engine.getEntry(20, (CardGame) ((CardGame) node.slots[3]).slots[1]);
                                node.slots[7] = popup;
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    case 96: {
                        CardGame content = (CardGame) ((CardGame) node.slots[3]).slots[1];
                        boolean detailed = (byte) node.mode == 7;
                        CardGame scorePanel = (CardGame) Engine.getEntry(7, content);
                        ActionDispatcher.setEnabled(detailed, scorePanel);
                        CardGame infoPanel = (CardGame) Engine.getEntry(10, content);
                        ActionDispatcher.setEnabled(!detailed, infoPanel);
                        if (detailed) {
                            CardGame table = (CardGame) getLayerBase().slots[1];
                            Pair best = (Pair) table.slots[5];
                            CardGame ratingLabel = (CardGame) Engine.getEntry(5, content);
                            int ratingText = 18;
                            int score = 0;
                            byte seat = toPhaseCode((byte) getLayerBase().step);
                            if (seat == -1) {
                                score = computeScore(ActionDispatcher.classifyPair((byte[]) table.slots[1]));
                            } else if (((int[]) table.slots[13])[seat] >= 0) {
                                if (((int[]) table.slots[12])[seat] >= 0) {
                                    // When both values are present, the second is blended into the
                                    // remaining part of the first on a 256 scale. For 128 and 128,
                                    // this gives 128 plus 128 times 128 shifted right by 8, which
                                    // is 192.
                                    score = ((int[]) table.slots[13])[seat] + (int) ((long) (256
                                            - ((int[]) table.slots[13])[seat]) * ((int[]) table.slots[12])[seat] >> 8);
                                } else {
                                    score = ((int[]) table.slots[13])[seat];
                                }
                            }
                            // score is on a 0..256 scale
                            int percent = score * 100 >> 8;
                            if (percent >= 40 && percent < 80) {
                                ratingText = 19;
                            } else if (percent >= 80) {
                                ratingText = 20;
                            }
                            applyLocale((TextBuffer) Engine.getEntry(ratingText, content), ratingLabel);
                            CardGame handLabel = (CardGame) Engine.getEntry(6, content);
                            TextBuffer handName = (TextBuffer) Engine.getEntry(11 + best.first, content);
                            TextBuffer line = new TextBuffer();
                            // Below 40 percent, prefix 17 is added unless the hand code (first) is 0 or 1.
                            if (percent < 40 && best.first != 0 && best.first != 1) {
                                Engine.appendChars(((TextBuffer) Engine.getEntry(17, content)).chars, line);
                            }
                            Engine.appendChars(handName.chars, line);
                            if (best.first == 4 || best.first == 3 || best.first == 2) {
                                Engine.appendChars(ActionDispatcher.encodeString(" ").chars, line);
                                Engine.appendChars(new TextBuffer(best.second).chars, line);
                            }
                            applyLocale(line, handLabel);
                            int bottom = Engine.getOffsetY(handLabel) + ActionDispatcher.getX(handLabel);
                            setPosition(getCursor(scorePanel), (short) bottom, scorePanel);
                            ActionDispatcher.setPosition(getOffsetX(scorePanel), (short) ((ActionDispatcher.getX((CardGame) node.slots[7]) - bottom) / 2), scorePanel);
                            break;
                        }
                        CardGame body = (CardGame) Engine.getEntry(9, content);
                        ActionRules.applyLayout(body, (TextBuffer) Engine.getEntry(21, content), false);
                        CardGame scrollBar = Engine.getChild(1, body);
                        if (!hasMode(scrollBar)) {
                            CardGame textArea = Engine.getChild(0, body);
                            short height = ActionDispatcher.getX(((CardGame[]) body.slots[6])[0]);
                            setPosition(getCursor(textArea), height, textArea);
                            ActionDispatcher.setPosition(getOffsetX(scrollBar), (short) (ActionDispatcher.getX(textArea) - ActionDispatcher.getX(scrollBar)), scrollBar);
                            setPosition(getCursor(body), height, body);
                            setPosition(getCursor(body), (short) (Engine.getOffsetY(body) + ActionDispatcher.getX(body)), infoPanel);
                            ActionDispatcher.setPosition(getOffsetX(infoPanel), (short) ((ActionDispatcher.getX((CardGame) node.slots[7]) - ActionDispatcher.getX(infoPanel)) / 2), infoPanel);
                        }
                        break;
                    }
                    case 116:
                        ActionRules.applyLayout((CardGame) Engine.getEntry(5, (CardGame) ((CardGame) node.slots[3]).slots[1]),
                            (TextBuffer) node.slots[10], false);
                        break;
                    case 145: {
                        node.slots[10] = (CardGame) ((CardGame) node.slots[3]).slots[1];
                        CardGame firstRow = Engine.getChild(0, (CardGame) node.slots[11]);
                        node.slots[12] = firstRow;
                        Engine.setCounter(2, 0, node);
                        if (node.index != 0)
                            trimSlotArray(13, (CardGame) node.slots[11]);
                        else
                            trimSlotArray(4, (CardGame) node.slots[11]);
                        if (node.index != 0) {
                            addStatRow(23, node);
                            TextBuffer strength = ActionDispatcher.encodeString("");
                            Engine.appendChars(new TextBuffer(ActionDispatcher.lookupValue(ActionRules.getCounter(1, node), 2)).chars, strength);
                            ActionDispatcher.assignSlot(11, strength, node);
                            addStatRow(24, node);
                            TextBuffer range = ActionDispatcher.encodeString("");
                            Engine.appendChars(new TextBuffer(ActionDispatcher.readTableValue(ActionRules.getCounter(1, node), 0, 2, false) / 2).chars, range);
                            Engine.appendChars(ActionDispatcher.encodeString(" / ").chars, range);
                            Engine.appendChars(new TextBuffer(ActionDispatcher.readTableValue(ActionRules.getCounter(1, node), 0, 2, false)).chars, range);
                            ActionDispatcher.assignSlot(12, range, node);
                            addStatRow(25, node);
                            TextBuffer unit = (TextBuffer) Engine.getEntry(32, (CardGame) node.slots[10]);
                            TextBuffer duration = ActionDispatcher.encodeString("");
                            Engine.appendChars(new TextBuffer(5).chars, duration);
                            Engine.appendChars(ActionDispatcher.encodeString(" ").chars, duration);
                            Engine.appendChars(unit.chars, duration);
                            ActionDispatcher.assignSlot(13, duration, node);
                            addStatRow(26, node);
                            TextBuffer bonus0 = ActionDispatcher.encodeString("");
                            Engine.appendChars(new TextBuffer(ActionDispatcher.lookupBonus(ActionRules.getCounter(1, node), 0)).chars, bonus0);
                            ActionDispatcher.assignSlot(14, bonus0, node);
                            addStatRow(27, node);
                            TextBuffer bonus1 = ActionDispatcher.encodeString("");
                            Engine.appendChars(new TextBuffer(ActionDispatcher.lookupBonus(ActionRules.getCounter(1, node), 1)).chars, bonus1);
                            ActionDispatcher.assignSlot(15, bonus1, node);
                            addStatRow(28, node);
                            TextBuffer bonus2 = ActionDispatcher.encodeString("");
                            Engine.appendChars(new TextBuffer(ActionDispatcher.lookupBonus(ActionRules.getCounter(1, node), 2)).chars, bonus2);
                            ActionDispatcher.assignSlot(16, bonus2, node);
                            addStatRow(29, node);
                            TextBuffer bonus3 = ActionDispatcher.encodeString("");
                            Engine.appendChars(new TextBuffer(ActionDispatcher.lookupBonus(ActionRules.getCounter(1, node), 3)).chars, bonus3);
                            ActionDispatcher.assignSlot(17, bonus3, node);
                            addStatRow(30, node);
                            TextBuffer bonus4 = ActionDispatcher.encodeString("");
                            Engine.appendChars(new TextBuffer(ActionDispatcher.lookupBonus(ActionRules.getCounter(1, node), 4)).chars, bonus4);
                            ActionDispatcher.assignSlot(18, bonus4, node);
                            addStatRow(31, node);
                        }
                        ActionDispatcher.assignSlot(7, Engine.formatNumber(ActionRules.getCounter(1, node)), node);
                        addStatRow(19, node);
                        TextBuffer strength = ActionDispatcher.encodeString("");
                        Engine.appendChars(new TextBuffer(ActionDispatcher.lookupValue(ActionRules.getCounter(1, node), 1)).chars, strength);
                        ActionDispatcher.assignSlot(8, strength, node);
                        addStatRow(20, node);
                        TextBuffer range = ActionDispatcher.encodeString("");
                        Engine.appendChars(new TextBuffer(ActionDispatcher.readTableValue(ActionRules.getCounter(1, node), 0, 1, false) / 2).chars, range);
                        Engine.appendChars(ActionDispatcher.encodeString(" / ").chars, range);
                        Engine.appendChars(new TextBuffer(ActionDispatcher.readTableValue(ActionRules.getCounter(1, node), 0, 1, false)).chars, range);
                        ActionDispatcher.assignSlot(9, range, node);
                        addStatRow(21, node);
                        TextBuffer unit = (TextBuffer) Engine.getEntry(32, (CardGame) node.slots[10]);
                        TextBuffer duration = ActionDispatcher.encodeString("");
                        Engine.appendChars(new TextBuffer(10).chars, duration);
                        Engine.appendChars(ActionDispatcher.encodeString(" ").chars, duration);
                        Engine.appendChars(unit.chars, duration);
                        ActionDispatcher.assignSlot(10, duration, node);
                        addStatRow(22, node);
                        short visibleHeight = ActionDispatcher.getX((CardGame) node.slots[12]);
                        CardGame scrollBar = Engine.getChild(1, (CardGame) node.slots[11]);
                        short barHeight = ActionDispatcher.getX(scrollBar);
                        // Each row is 40 high. When all rows fit, the list shrinks to rows times
                        // 40 and is centred in the outer frame. Otherwise it is capped at the
                        // visible rows and the scroll bar stays.
                        int visibleRows = visibleHeight / 40;
                        int rowCount;
                        if (node.index != 0) {
                            rowCount = 13;
                        } else {
                            rowCount = 4;
                        }
                        int listHeight;
                        if (rowCount > visibleRows) {
                            listHeight = 40 * visibleRows;
                            ActionDispatcher.setPosition(getOffsetX(scrollBar), (short) (ActionDispatcher.getX((CardGame) node.slots[11]) - barHeight), scrollBar);
                        } else {
                            CardGame frame = (CardGame) ((CardGame) node.slots[11]).slots[1];
                            CardGame outer = (CardGame) frame.slots[1];
                            listHeight = 40 * rowCount;
                            ActionDispatcher.setPosition(getOffsetX(scrollBar), (short) (listHeight - barHeight), scrollBar);
                            CardGame list = (CardGame) node.slots[11];
                            setPosition(getCursor((CardGame) node.slots[11]), (short) listHeight, list);
                            setPosition(getCursor((CardGame) node.slots[11]), (short) (listHeight + Engine.getOffsetY((CardGame) node.slots[11])), frame);
                            ActionDispatcher.setPosition((short) ((getCursor(outer) - getCursor(frame)) / 2),
                                (short) ((ActionDispatcher.getX(outer) - ActionDispatcher.getX(frame)) / 2), frame);
                        }
                        CardGame rows = (CardGame) node.slots[12];
                        setPosition(getCursor((CardGame) node.slots[12]), (short) listHeight, rows);
                        CardGame list = (CardGame) node.slots[11];
                        int offsetRows;
                        if (node.index != 0) {
                            offsetRows = 0;
                        } else {
                            // Index 0 scrolls past the first 9 rows, which is 360 units, along
                            // whichever axis attribute 3 selects.
                            offsetRows = 9;
                        }
                        short offset = (short) (40 * offsetRows);
                        short offsetX = 0;
                        short offsetY = 0;
                        if (getSlotValue(3, list) != 0) {
                            offsetY = offset;
                        } else {
                            offsetX = offset;
                        }
                        ActionRules.setPosition(offsetX, offsetY, (CardGame) list.slots[9]);
                        break;
                    }
                    case 150: {
                        CardGame content = (CardGame) ((CardGame) node.slots[3]).slots[1];
                        CardGame firstValue = (CardGame) Engine.getEntry(7, content);
                        CardGame secondValue = (CardGame) Engine.getEntry(8, content);
                        setOptionValue((short) (byte) ActionRules.getCounter(4, node), firstValue);
                        setOptionValue((short) (byte) ActionRules.getCounter(2, node), secondValue);
                        if (ActionRules.getCounter(1, node) != -1) {
                            CardGame layout = (CardGame) ((CardGame) node.slots[3]).slots[1];
                            CardGame leftBox = (CardGame) Engine.getEntry(7, layout);
                            CardGame rightBox = (CardGame) Engine.getEntry(8, layout);
                            TextBuffer leftText = (TextBuffer) Engine.getEntry(ActionRules.getCounter(1, node), layout);
                            int leftWidth = (Integer) Engine.getEntry(ActionRules.getCounter(1, node) + 1, layout);
                            TextBuffer rightText = (TextBuffer) Engine.getEntry(ActionRules.getCounter(1, node) + 2, layout);
                            int boxWidth = (Integer) Engine.getEntry(ActionRules.getCounter(1, node) + 3, layout);
                            // Both boxes use the wider of the two fetched widths. The dialog is
                            // that width plus a margin on each side and is centred in slot 4.
                            if (leftWidth > boxWidth) {
                                boxWidth = leftWidth;
                            }
                            short width = (short) boxWidth;
                            CardGame leftLabel = Engine.getChild(0, leftBox);
                            CardGame rightLabel = Engine.getChild(0, rightBox);
                            short margin = getCursor(Engine.getChild(0, Engine.getChild(1, (CardGame) node.slots[11])));
                            setPosition(width, ActionDispatcher.getX(leftLabel), leftLabel);
                            applyLocale(leftText, leftLabel);
                            setPosition(width, ActionDispatcher.getX(leftBox), leftBox);
                            setPosition(width, ActionDispatcher.getX(rightLabel), rightLabel);
                            applyLocale(rightText, rightLabel);
                            setPosition(width, ActionDispatcher.getX(rightBox), rightBox);
                            CardGame dialog = (CardGame) node.slots[11];
                            setPosition((short) (width + 2 * margin), ActionDispatcher.getX((CardGame) node.slots[11]), dialog);
                            CardGame sameDialog = (CardGame) node.slots[11];
                            ActionDispatcher.setPosition((short) ((getCursor((CardGame) node.slots[4]) - (width + 2 * margin)) / 2),
                                Engine.getOffsetY((CardGame) node.slots[11]), sameDialog);
                        }
                        if ((TextBuffer) node.slots[10] == null) {
                            TextBuffer message = (TextBuffer) Engine.getEntry(ActionRules.getCounter(3, node), content);
                            node.slots[10] = message;
                        }
                        CardGame messageBox = (CardGame) Engine.getEntry(5, content);
                        CardGame dialog = (CardGame) node.slots[11];
                        TextBuffer message = (TextBuffer) node.slots[10];
                        CardGame messageLabel = ((CardGame[]) messageBox.slots[6])[0];
                        // The label is detached while the box is resized to the text height, which
                        // is lines times line height, and is then attached again.
                        linkChild(null, messageLabel);
                        applyLocale(new TextBuffer(message), messageLabel);
                        short textHeight = (short) (getSlotValue(2, messageLabel) * getCount(messageLabel));
                        setPosition(makePair(getCursor(messageBox), ActionDispatcher.getX(messageBox))[0], textHeight, messageBox);
                        linkChild(messageBox, messageLabel);
                        short boxLeft = makePair(getOffsetX(messageBox), Engine.getOffsetY(messageBox))[0];
                        CardGame outer = (CardGame) messageBox.slots[1];
                        short outerHeight = makePair(getCursor(outer), ActionDispatcher.getX(outer))[1];
                        int contentHeight = textHeight + makePair(getCursor(dialog), ActionDispatcher.getX(dialog))[1];
                        // The box and the dialog are centred together as a block, with a gap of 6
                        // between them.
                        ActionDispatcher.setPosition(boxLeft, (short) ((outerHeight - (contentHeight + 6)) / 2), messageBox);
                        short dialogLeft = makePair(getOffsetX(dialog), Engine.getOffsetY(dialog))[0];
                        int dialogTop = makePair(getOffsetX(messageBox), Engine.getOffsetY(messageBox))[1] + textHeight;
                        ActionDispatcher.setPosition(dialogLeft, (short) (dialogTop + 6), dialog);
                        ActionRules.applyLayout(messageBox, message, false);
                        ActionDispatcher.select((CardGame) node.slots[11], 0);
                        break;
                    }
                    case 192: {
                        CardGame grid = (CardGame) Engine.getEntry(5, (CardGame) ((CardGame) node.slots[3]).slots[1]);
                        Engine.setCounter(1, 9, node);
                        ActionRules.flushBuffer(node);
                        node.slots[10] = new CardGame[9];
                        for (int n = 0; n < ((CardGame[]) node.slots[10]).length; n++)
                            ((CardGame[]) node.slots[10])[n] = null;
                        ActionDispatcher.buildEntries(9, 6, 0, (CardGame) ((CardGame) node.slots[3]).slots[1], grid, (CardGame[]) node.slots[10], false);
                        CardGame rows = Engine.getChild(0, grid);
                        short visibleHeight = ActionDispatcher.getX(rows);
                        CardGame scrollBar = Engine.getChild(1, grid);
                        short barHeight = ActionDispatcher.getX(scrollBar);
                        // Rows are 17 high. When all rows fit, the title and grid are centred in
                        // 309 units below an offset of 18, with a gap of 12 after the title.
                        int visibleRows = visibleHeight / 17;
                        int rowCount = ActionRules.getCounter(1, node);
                        int rowsHeight;
                        if (rowCount > visibleRows) {
                            rowsHeight = 17 * visibleRows;
                            ActionDispatcher.setPosition(getOffsetX(scrollBar), (short) (ActionDispatcher.getX(grid) - barHeight), scrollBar);
                        } else {
                            CardGame title = (CardGame) Engine.getEntry(15, (CardGame) ((CardGame) node.slots[3]).slots[1]);
                            rowsHeight = 17 * rowCount;
                            short titleHeight = ActionDispatcher.getX(title);
                            short titleTop = (short) (18 + (309 - (short) (titleHeight + 12 + rowsHeight)) / 2);
                            int titleBottom = titleTop + ActionDispatcher.getX(title);
                            short gridTop = (short) (titleBottom + 12);
                            ActionDispatcher.setPosition(getOffsetX(title), titleTop, title);
                            ActionDispatcher.setPosition(getOffsetX(grid), gridTop, grid);
                            setPosition(getCursor(grid), (short) (rowsHeight + barHeight), grid);
                            ActionDispatcher.setPosition(getOffsetX(scrollBar), (short) (ActionDispatcher.getX(grid) - barHeight), scrollBar);
                        }
                        setPosition(getCursor(rows), (short) rowsHeight, rows);
                        ActionDispatcher.refreshFlags(grid);
                        ActionDispatcher.updateRange(grid);
                        break;
                    }
                    case 193:
                        ActionRules.applyLayout((CardGame) Engine.getEntry(5, (CardGame) ((CardGame) node.slots[3]).slots[1]),
                            (TextBuffer) Engine.getEntry(0 + (byte) node.index, (CardGame) ((CardGame) node.slots[10]).slots[1]),
                            false);
                        break;
                    default:
                        break;
                }
                ((short[]) node.slots[9])[0] = getOffsetX((CardGame) node.slots[7]);
                ((short[]) node.slots[9])[1] = Engine.getOffsetY((CardGame) node.slots[7]);
                CardGame frame = (CardGame) node.slots[4];
                short[] bounds = ActionDispatcher.getSizeArray((CardGame) node.slots[7]);
                ActionRules.setDimensions(bounds[0], bounds[1], bounds[2], bounds[3], frame);
                short kind = node.count;
                int style;
                // Kind 44 modes 8 to 11 use style 16. Kind 68 modes 14, 16, 18, 20 and 21
                // use style 14. Everything else uses style 15.
                if (kind != 44) {
                    if (kind != 68) {
                        style = 15;
                    } else {
                        switch ((byte) node.mode) {
                            case 13:
                            case 15:
                                style = 15;
                                break;
                            case 14:
                            case 16:
                            case 18:
                            case 20:
                            case 21:
                                style = 14;
                                break;
                            default:
                                style = 15;
                                break;
                        }
                    }
                } else {
                    switch ((byte) node.mode) {
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                            style = 16;
                            break;
                        default:
                            style = 15;
                            break;
                    }
                }
                CardGame skin = (CardGame) ((CardGame) node.slots[2]).slots[1];
                short[] palette = (short[]) Engine.getEntry(2, skin);
                ((CardGame) node.slots[4]).slots[8] = palette;
                Engine.setRange(0, style, (CardGame) node.slots[4]);
                short[] colors;
                // Flag 8 on the frame chooses colors from entry 1 of the skin instead of entry 0.
                if (ActionRules.hasFlag(8, (CardGame) node.slots[4]))
                    colors = (short[]) Engine.getEntry(1, skin);
                else
                    colors = (short[]) Engine.getEntry(0, skin);
                CardGame frameNode = (CardGame) node.slots[4];
                frameNode.slots[7] = colors;
                if (hasMode(frameNode))
                    ActionDispatcher.setLowFlag(true, getActiveState());
                // The popup is attached to the frame at 0,0 and then hidden. Slot 8 is attached to
                // the parent's slot 11.
                linkChild((CardGame) node.slots[4], (CardGame) node.slots[7]);
                ActionDispatcher.setPosition((short) 0, (short) 0, (CardGame) node.slots[7]);
                ActionDispatcher.setEnabled(false, (CardGame) node.slots[7]);
                linkChild((CardGame) ((CardGame) node.slots[1]).slots[11], (CardGame) node.slots[8]);
                return;
            }
        }
    }
}
