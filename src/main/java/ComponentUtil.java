import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Static helpers that build, lay out and refresh UI nodes. CardGame fields are read through numbered
 * slots, so each slot index is a fixed contract with the code that fills it.
 */
public final class ComponentUtil {
    /**
     * Returns the text held at entry 1 of the node's content, the same node (slot 3, then its slot
     * 1) that the pop-up cases of dispatch read their labels from.
     */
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
        // The new node takes the parent's slots 10 and 9 as its two source nodes, in that order.
        // pushEntry gets the visible flag unchanged, together with the parent it is pushed into.
        ActionDispatcher.pushEntry(new CardGame(parent, (CardGame) parent.slots[10], (CardGame) parent.slots[9], x, y, w, h), visible, parent);
    }

    /**
     * Sets the size, not the location. The screen is invalidated before and after the change, so
     * both the old and new areas are redrawn while the node is shown.
     */
    public static void setSize(short width, short height, CardGame node) {
        // hasMode is just mode != 0. Only a node that passes that test asks the active state for a
        // redraw, so resizing a hidden node costs no repaint.
        if (hasMode(node))
            ActionDispatcher.setLowFlag(true, getActiveState());
        // In this model a node's width lives in cursor and its height in step, which is what
        // getWidth and containsPoint read back. Its x and y live in index and turn.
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
        // Engine.globals is shared by the whole program, so every caller gets the same kind-191
        // instance once it has been created.
        CardGame root = Engine.globals;
        if ((CardGame) root.slots[3] == null) {
            CardGame instance = new CardGame(191);
            root.slots[3] = instance;
        }
        return (CardGame) root.slots[3];
    }

    /**
     * Runs performAction with the given mode and flag false on each child in the slot 4 array, for
     * as many children as counter 0 reports. The counter is read again on each pass, so an action
     * that changes counter 0 changes how many children run. The index is cast to byte, so
     * positions above 127 would wrap to negative numbers.
     */
    public static void refreshAll(byte mode, CardGame node) {
        for (int n = 0; n < ActionRules.getCounter(0, node); n++)
            ActionRules.performAction(mode, false, ((CardGame[]) node.slots[4])[(byte) n]);
    }

    /**
     * Shared tail of dispatch kinds 91 and 186. The row named by counter 8 is selected in slot 17
     * before buildManifestText runs, because that method picks its text from slot 17's selection
     * (count 2). Swapping the two calls would show the text of the old row.
     */
    private static void finish(CardGame node) {
        ActionRules.bindScreen(node);
        ActionDispatcher.resetList((CardGame) node.slots[16]);
        Engine.setSelected(ActionRules.getCounter(8, node), false, (CardGame) node.slots[17]);
        buildManifestText(node);
    }

    /**
     * Starts at 4 and subtracts one for each child in slot 1, up to getLastIndex, whose kind byte
     * is 0. Three children with one of kind 0 give 3. More than four kind-0 children would give a
     * negative result.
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

    /**
     * Asks the dispatcher whether action id applies to node 3 of active-state slot 12, the same
     * node unlinkSlot dispatches actions on.
     */
    public static boolean isEnabled(int id) {
        return ActionDispatcher.dispatchAction(id, (CardGame) ((CardGame) getActiveState().slots[12]).slots[3]);
    }

    /**
     * Every case returns, so nothing runs after the outer switch. Types named here bind their
     * screen and set list selection, counters and texts. Any other type is a pop-up and goes
     * through default, which restores its position, fills its content by type and mode, saves the
     * position again, fits its frame, picks a frame style and links it to its owner.
     */
    public static void dispatch(CardGame node) {
        switch (node.type) {
            case 0: {
                ActionRules.bindScreen(node);
                // Entries 20 and 21 of the data node in slot 6 are the icon styles for unmarked
                // and marked cells. Entries 26 and 27 are the two frame sources, kept in slots 17
                // and 18 so each cell can build its frame from one of them.
                CardGame plainStyle = (CardGame) Engine.getEntry(20, (CardGame) node.slots[6]);
                CardGame markedStyle = (CardGame) Engine.getEntry(21, (CardGame) node.slots[6]);
                CardGame plainBackground = (CardGame) Engine.getEntry(26, (CardGame) node.slots[6]);
                node.slots[17] = plainBackground;
                CardGame markedBackground = (CardGame) Engine.getEntry(27, (CardGame) node.slots[6]);
                node.slots[18] = markedBackground;
                // There are 16 cells, matching the getEntry ids 4 to 19 and the 16 entries of the
                // marked flags array.
                node.slots[19] = new CardGame[16];
                // Each of the 16 cells takes entry 4 + n of the data node. Its child 0 is written
                // to the cell array first and then replaced by a new type-67 frame built from the
                // marked or plain source, so the array ends up holding frames.
                for (int slot = 0; slot < 16; slot++) {
                    CardGame cell = (CardGame) Engine.getEntry(4 + slot, (CardGame) node.slots[6]);
                    ((CardGame[]) node.slots[19])[slot] = Engine.getChild(0, cell);
                    CardGame icon = Engine.getChild(2, cell);
                    ActionRules.applyCellStyle(Engine.valueFor((byte) (0 + slot)), icon);
                    // The marked flag of each cell is read from the boolean array in slot 1 of
                    // node 19 of active-state slot 12, indexed by the cell number.
                    boolean marked = ((boolean[]) ((CardGame) ((CardGame) getActiveState().slots[12]).slots[19]).slots[1])[(byte) (0 + slot)];
                    ((CardGame[]) node.slots[19])[slot] = new CardGame(marked ? (CardGame) node.slots[18] : (CardGame) node.slots[17], 67);
                    Engine.setStyle(marked ? markedStyle : plainStyle, icon);
                    // The frame is linked under the cell and then given the cell's bounds.
                    // getSizeArray returns x, y, width and height in the order setDimensions takes
                    // them.
                    linkChild(cell, ((CardGame[]) node.slots[19])[slot]);
                    CardGame frame = ((CardGame[]) node.slots[19])[slot];
                    short[] bounds = ActionDispatcher.getSizeArray(cell);
                    ActionRules.setDimensions(bounds[0], bounds[1], bounds[2], bounds[3], frame);
                    CardGame owner = (CardGame) frame.slots[1];
                    // linkChild appended the frame at the tail of its owner's chain. If it is not
                    // the only entry there (tail in slot 3 differs from head in slot 4), it is
                    // removed and pushed to the head: its slot 0 link points at the old head and
                    // it becomes slot 4.
                    if ((CardGame) owner.slots[3] != (CardGame) owner.slots[4]) {
                        ActionRules.removeNode(frame, owner);
                        frame.slots[0] = (CardGame) owner.slots[4];
                        owner.slots[4] = frame;
                    }
                    if (hasMode(frame))
                        ActionDispatcher.setLowFlag(true, getActiveState());
                }
                Engine.setCounter(9, Engine.clampIndex((CardGame) node.slots[16], 0, ActionRules.getCounter(8, node)), node);
                // tryEnqueue shows pop-up 3 (value -80) at most once, tracked in the flags node at
                // slot 21 of active-state slot 12. Nothing is pushed while the settings node's
                // phase is 0.
                tryEnqueue((byte) 3, node, -80, (CardGame) ((CardGame) getActiveState().slots[12]).slots[21]);
                return;
            }
            case 9: {
                // The game is reset and the table's phase zeroed before its eleven containers are
                // released, so a rebuild below starts from empty containers.
                ActionRules.resetGame(node);
                ((CardGame) node.slots[29]).phase = 0;
                ActionRules.closeSeat((byte) 8, (CardGame) node.slots[16]);
                CardGame game = (CardGame) node.slots[29];
                ActionDispatcher.release((CardGame) game.slots[13]);
                ActionDispatcher.release((CardGame) game.slots[17]);
                ActionDispatcher.release((CardGame) game.slots[16]);
                ActionDispatcher.release((CardGame) game.slots[8]);
                ActionDispatcher.release((CardGame) game.slots[7]);
                ActionDispatcher.release((CardGame) game.slots[9]);
                ActionDispatcher.release((CardGame) game.slots[14]);
                ActionDispatcher.release((CardGame) game.slots[15]);
                ActionDispatcher.release((CardGame) game.slots[10]);
                ActionDispatcher.release((CardGame) game.slots[11]);
                ActionDispatcher.release((CardGame) game.slots[12]);
                // A nonzero turn means the table has not been built yet. The turn is zeroed
                // first, so a repeat dispatch skips the rebuild and only refreshes the text below.
                if (node.turn != 0) {
                    node.turn = 0;
                    CardGame table = (CardGame) node.slots[29];
                    // A fresh type-28 node becomes the table's order node in slot 1, and the node
                    // being dispatched is kept in slot 5 as the owner that every setSource below
                    // binds to.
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
                    // Slot 18 holds the layer base and slot 19 that base's slot 8, the seats node
                    // that collectVisible scans for visible seats.
                    table.slots[18] = getLayerBase();
                    table.slots[19] = (CardGame) ((CardGame) table.slots[18]).slots[8];
                    Vector vector = new Vector(0, 32);
                    ActionDispatcher.collectVisible(vector, (CardGame) table.slots[19]);
                    // With fewer than two visible seats nothing is appended and resetState is not
                    // called. The vector is emptied in both cases because it is only scratch
                    // space.
                    if (vector.size() >= 2) {
                        Engine.appendAll(vector, (Vector) ((CardGame) table.slots[1]).slots[7]);
                        // indexInList steps two non-empty seats past the layer base's slot 4 seat
                        // and returns that seat's position in the vector, or -1 when it is not
                        // there.
                        int picked = indexInList(vector, (CardGame) table.slots[18]);
                        ActionDispatcher.resetState((byte[]) ((CardGame) table.slots[19]).slots[5], picked, (CardGame) table.slots[1]);
                    }
                    vector.removeAllElements();
                    // The order node joins the active state's slot 8 list, the list that isActive
                    // checks.
                    Engine.addChild((CardGame) table.slots[1], (CardGame) getActiveState().slots[8]);
                    // Counter 0 takes the seat depth and counters 1 to 5 are multiples of it. With
                    // 5 seats, counters 1, 3 and 5 become 125, counter 2 becomes 50 and counter 4
                    // becomes 10.
                    Engine.setCounter(0, ActionDispatcher.getDepth((CardGame) table.slots[19]), table);
                    Engine.setCounter(1, ActionRules.getCounter(0, table) * 25, table);
                    Engine.setCounter(3, ActionRules.getCounter(0, table) * 25, table);
                    Engine.setCounter(5, ActionRules.getCounter(0, table) * 25, table);
                    Engine.setCounter(2, ActionRules.getCounter(0, table) * 10, table);
                    Engine.setCounter(4, ActionRules.getCounter(0, table) * 2, table);
                    // Index 0 activates the slot 13 container directly. Any other index starts that
                    // mode and hides three of the owner's panels.
                    if ((byte) table.index == 0) {
                        // Slot 6 is assigned only on this branch. On the other branch it keeps
                        // whatever it holds after startMode, and applyNodeStep below reads it in
                        // both cases.
                        table.slots[6] = (CardGame) table.slots[13];
                        Engine.activate((CardGame) table.slots[6]);
                    } else {
                        Engine.startMode((byte) table.index, table);
                        CardGame owner = (CardGame) table.slots[5];
                        Engine.hide((CardGame) owner.slots[17]);
                        Engine.hide((CardGame) owner.slots[28]);
                        Engine.hide((CardGame) owner.slots[30]);
                    }
                    // Runs on both branches with the table's turn cast to a byte, applied to the
                    // node slot 6 now holds.
                    ActionDispatcher.applyNodeStep((byte) table.turn, (CardGame) table.slots[6]);
                    ((CardGame) ((CardGame) getActiveState().slots[12]).slots[6]).phase = 1;
                }
                // Runs on every dispatch of kind 9, built or not: entry 3 of the data node
                // receives the text of the seats node, and the table is connected to the node in
                // slot 28.
                Engine.copyText((TextBuffer) Engine.getEntry(3, (CardGame) node.slots[6]),
                    ActionRules.getTextOf((CardGame) ((CardGame) node.slots[29]).slots[19]));
                Engine.connect((CardGame) node.slots[29], (CardGame) node.slots[28]);
                return;
            }
            case 10: {
                CardGame names = (CardGame) ((CardGame) getActiveState().slots[12]).slots[5];
                // The MG_Impl application property is read into a buffer, trimmed of spaces, tabs,
                // CR and LF at both ends, lower-cased and compared with four names from node 5 of
                // active-state slot 12.
                TextBuffer value = new TextBuffer(Engine.getAppProperty(ActionDispatcher.encodeString("MG_Impl")));
                new TextBuffer(Engine.getAppProperty(ActionDispatcher.encodeString("MG_Impl")));
                int length = ActionDispatcher.countChars(value.chars);
                int end = length - 1;
                // trim spaces, tabs and line breaks on both ends
                int start = 0;
                while (start < length && ((value.chars[start] == 32 || value.chars[start] == 9)
                                          || (value.chars[start] == 10 || value.chars[start] == 13)))
                    start++;
                while (end > start && ((value.chars[end] == 32 || value.chars[end] == 9)
                                       || (value.chars[end] == 10 || value.chars[end] == 13)))
                    end--;
                // The copy happens only when something was trimmed. For "  ab " with length 5,
                // start is 2 and end is 3, so the slice runs from 2 with length 2.
                if (start > 0 || end < length - 1)
                    Engine.copyText(Engine.slice(start, 1 + (end - start), value), value);
                lowerCaseChars(value);
                // Name slots 0, 1, 3 and 2 give options 0, 1, 2 and 3, so slots 2 and 3 map
                // crosswise. No match falls back to option 0, the same result as slot 0.
                int option = ActionDispatcher.sameKeys((TextBuffer) names.slots[0], value) ? 0
                             : ActionDispatcher.sameKeys((TextBuffer) names.slots[1], value) ? 1
                             : ActionDispatcher.sameKeys((TextBuffer) names.slots[3], value) ? 2
                             : ActionDispatcher.sameKeys((TextBuffer) names.slots[2], value) ? 3
                             : 0;
                // checkProductList stores the option in counter 2 and sets it back to 0 when the
                // product list check finds no listed product.
                checkProductList(option, node);
                return;
            }
            case 13: {
                ActionRules.bindScreen(node);
                // Counter 8 becomes the position of the channel state value inside this node, and
                // counter 9 the clamped index derived from it.
                Engine.setCounter(8, ActionDispatcher.findIndexOf(getChannelState(), node), node);
                Engine.setCounter(9, Engine.clampIndex((CardGame) node.slots[16], 0, ActionRules.getCounter(8, node)), node);
                // A node with 15 items gets flag -77 on its slot 9 view. Any other item count gets
                // -75.
                if (ActionDispatcher.getItemCount(node) == 15)
                    ActionRules.setFlagAndApply(-77, (CardGame) node.slots[9]);
                else
                    ActionRules.setFlagAndApply(-75, (CardGame) node.slots[9]);
                CardGame list = (CardGame) node.slots[16];
                // The layout code is attribute 7 of the list row selected by count 2 of slot 16,
                // mapped through mapCode. layoutSlots then fills the labels in slots 10 and 9 from
                // that code's entry triple.
                layoutSlots(ActionDispatcher.mapCode(getSlotValue(7, getSlotAt(ActionRules.getCountAt(2, (CardGame) node.slots[16]), list))), node);
                return;
            }
            case 14:
                // Closes the node, then moves inventory entry 3 with state 1 through
                // dispatchEvent, which calls moveEntry with count 10.
                ActionDispatcher.close(node);
                dispatchEvent((byte) 3, (byte) 1, (CardGame) ((CardGame) getActiveState().slots[12]).slots[0]);
                return;
            case 15:
            case 84:
                ActionRules.bindScreen(node);
                return;
            case 25: {
                ActionRules.bindScreen(node);
                // turn 1 marks the screen as opened, and selected and cursor are copied from node
                // 8 of active-state slot 12. setCursorAndStatus writes the cursor there, so it
                // comes back here.
                node.turn = 1;
                // Selected and cursor are copied from the state through byte casts, so values above
                // 127 wrap to negative numbers.
                node.selected = (byte) ((CardGame) ((CardGame) getActiveState().slots[12]).slots[8]).mode;
                node.cursor = (byte) ((CardGame) ((CardGame) getActiveState().slots[12]).slots[8]).phase;
                // When counter 8 is 0 the list selection comes from computeIndex instead: the
                // highest level whose threshold the chip counter in slot 18 reaches.
                Engine.setSelected(
                    (ActionRules.getCounter(8, node) != 0 ? ActionRules.getCounter(8, node) : computeIndex(node)), false, (CardGame) node.slots[16]);
                Engine.refreshView(node);
                // 6 means no seat is short. Any seat from 0 to 4 that fails hasEnoughChips stops
                // the search, and the first such seat gets the marker.
                int firstFree = 6;
                for (int n = 0; n < 5; n++) {
                    if (!ActionRules.hasEnoughChips(n, (CardGame) node.slots[18])) {
                        firstFree = n;
                        break;
                    }
                }
                if (firstFree != 6) {
                    CardGame marker = (CardGame) Engine.getEntry(9, (CardGame) node.slots[6]);
                    // The marker starts firstFree * 320 units in, so seat 2 puts it at 640. Its
                    // width is whatever remains of the slot 23 node's width, and it is then shown.
                    int offset = firstFree * 320;
                    ActionDispatcher.setPosition((short) offset, Engine.getOffsetY(marker), marker);
                    setSize((short) (getWidth((CardGame) node.slots[23]) - offset), ActionDispatcher.getHeight(marker), marker);
                    ActionDispatcher.setEnabled(true, marker);
                }
                return;
            }
            case 27: {
                ActionRules.bindScreen(node);
                if ((CardGame) node.slots[14] != null) {
                    ActionDispatcher.setEnabled(false, (CardGame) ((CardGame) node.slots[14]).slots[4]);
                }
                CardGame source = (CardGame) node.slots[6];
                // Entry 10 of the data node is the item count. Item n's name, detail, caption and
                // image node are entries 12 + n, 16 + n, 20 + n and 24 + n, so those blocks sit
                // four entries apart.
                int count = (Integer) Engine.getEntry(10, source);
                node.slots[17] = new CardGame[count];
                Engine.setCounter(11, count, node);
                // One empty buffer is shared by all items for their two unused text fields.
                TextBuffer empty = new TextBuffer();
                for (int n = 0; n < count; n++) {
                    TextBuffer name = (TextBuffer) Engine.getEntry(12 + n, source);
                    TextBuffer detail = (TextBuffer) Engine.getEntry(16 + n, source);
                    TextBuffer caption = (TextBuffer) Engine.getEntry(20 + n, source);
                    CardGame image = (CardGame) ((CardGame) Engine.getEntry(24 + n, source)).slots[3];
                    ((CardGame[]) node.slots[17])[n] = new CardGame(name, empty, caption, empty, detail, image, 113);
                }
                // Only items whose name appears among the registry's known names are kept, in
                // registry order. kept has room for every item, and keptCount counts the matches.
                CardGame registry = (CardGame) ((CardGame) getActiveState().slots[12]).slots[13];
                TextBuffer[] knownNames = (TextBuffer[]) registry.slots[2];
                int known = ActionRules.getCounter(0, registry);
                CardGame[] kept = new CardGame[ActionRules.getCounter(11, node)];
                int keptCount = 0;
                for (int n = 0; n < known; n++) {
                    TextBuffer name = knownNames[n];
                    CardGame match = ActionDispatcher.findMatchingEntry((CardGame[]) node.slots[17], ActionRules.getCounter(11, node), name, node);
                    if (match != null) {
                        kept[keptCount++] = match;
                    }
                }
                // A second pass clears any original item that findMatchingEntry does not find
                // among the kept ones. The array in slot 17 is then replaced by kept, and counter
                // 11 by keptCount.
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
                // Rows beyond the kept count are removed from the end of the list: removeSlot gets
                // rows - removed - 1, so with 5 rows and 3 entries row 4 goes first and then row
                // 3.
                int rows = ActionRules.getCountAt(1, list);
                int total = rows;
                if (entryCount > rows) {
                    total = entryCount;
                }
                int removed = 0;
                for (int n = 0; n < total; n++) {
                    if (n < entryCount) {
                        CardGame row = Engine.getChild(0, getSlotAt(n, list));
                        row.slots[3] = (CardGame) entries[n].slots[0];
                        // A row that now has an image node and whose attributes 0 and 1 are both 0
                        // is sized from the image: mode as width and getCategory as height.
                        if ((CardGame) row.slots[3] != null && getSlotValue(0, row) == 0 && getSlotValue(1, row) == 0) {
                            setSize(((CardGame) row.slots[3]).mode, ActionDispatcher.getCategory((CardGame) row.slots[3]), row);
                        }
                    } else {
                        ActionDispatcher.removeSlot(list, rows - removed - 1);
                        removed++;
                    }
                }
                // The list's size is set to the kept count and counter 9 is clamped against
                // counter 10 before the counter 8 row is selected.
                Engine.setSize(entryCount, list);
                Engine.setCounter(9, Engine.clampIndex((CardGame) Engine.getEntry(4, (CardGame) node.slots[6]), 0, ActionRules.getCounter(10, node)), node);
                Engine.setSelected(ActionRules.getCounter(8, node), false, list);
                return;
            }
            case 58: {
                ActionRules.bindScreen(node);
                CardGame parent = (CardGame) node.slots[1];
                // Under a parent with 16 items, the row of type -39 is removed if present and the
                // button in slot 4 of the panel in slot 14 is hidden.
                if (parent != null && ActionDispatcher.getItemCount(parent) == 16) {
                    CardGame list = (CardGame) node.slots[16];
                    int found = ActionDispatcher.findIndexWithType(list, -39);
                    if (found >= 0)
                        ActionDispatcher.removeSlot(list, found);
                    ActionDispatcher.setEnabled(false, (CardGame) ((CardGame) node.slots[14]).slots[4]);
                }
                // The four toggles read their state from four different places. Only the last of
                // them passes a count taken from the active state rather than 0 or 1.
                CardGame settings = (CardGame) ((CardGame) getActiveState().slots[12]).slots[18];
                // The four toggles are set from the engine option, the alternate option, the
                // settings phase and value 2 of the active state.
                Engine.setSelected((Engine.isIdle() ? 1 : 0), false, (CardGame) Engine.getEntry(4, (CardGame) node.slots[6]));
                Engine.setSelected((isReady() ? 1 : 0), false, (CardGame) Engine.getEntry(5, (CardGame) node.slots[6]));
                Engine.setSelected((settings.phase != 0 ? 1 : 0), false, (CardGame) Engine.getEntry(6, (CardGame) node.slots[6]));
                Engine.setSelected(ActionRules.getCountAt(2, getActiveState()), false, (CardGame) Engine.getEntry(7, (CardGame) node.slots[6]));
                // Like cases 86, 122 and 158, this clamps with -1 as its bound, where cases 0 and
                // 13 pass counter 8.
                Engine.setCounter(9, Engine.clampIndex((CardGame) node.slots[16], 0, -1), node);
                return;
            }
            case 67:
                node.slots[6] = null;
                node.slots[7] = null;
                return;
            case 70: {
                // findByIndex builds a temporary tree for id 1474605. Entry 167 of its content is
                // kept in slot 12, and the holder is then passed to releaseTree.
                CardGame holder = findByIndex(1474605);
                CardGame content = (CardGame) holder.slots[1];
                ActionDispatcher.bindSlots(132, 84, node);
                CardGame target = (CardGame) Engine.getEntry(167, content);
                node.slots[12] = target;
                ActionDispatcher.releaseTree(holder);
                return;
            }
            case 86:
                ActionRules.bindScreen(node);
                ActionDispatcher.setEnabled(false, (CardGame) ((CardGame) node.slots[14]).slots[4]);
                Engine.setCounter(9, Engine.clampIndex((CardGame) node.slots[16], 0, -1), node);
                return;
            case 91:
                finish(node);
                return;
            case 107:
                ActionRules.bindScreen(node);
                Engine.setSelected(ActionRules.getCounter(8, node), false, (CardGame) node.slots[16]);
                return;
            case 122: {
                ActionRules.bindScreen(node);
                ActionDispatcher.setEnabled(false, (CardGame) ((CardGame) node.slots[14]).slots[4]);
                Engine.setSelected(0, false, (CardGame) node.slots[19]);
                Engine.setSelected(1, false, (CardGame) node.slots[18]);
                Engine.setSelected(0, false, (CardGame) node.slots[17]);
                Engine.setCounter(9, Engine.clampIndex((CardGame) node.slots[16], 0, -1), node);
                ActionDispatcher.layoutRows(node);
                // Like case 0, but for pop-up 4: tryEnqueue pushes a type-193 pop-up with value
                // -80 at most once.
                tryEnqueue((byte) 4, node, -80, (CardGame) ((CardGame) getActiveState().slots[12]).slots[21]);
                return;
            }
            case 137: {
                int frameX = 0;
                int frameY = -1;
                // Attribute 5 picks one of four frame sizes for bindSlots. Any other value keeps 0
                // and -1.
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
                // The node in slot 11 is shown once bindSlots has run.
                ActionDispatcher.setEnabled(true, (CardGame) node.slots[11]);
                return;
            }
            case 138:
                ActionDispatcher.close(node);
                return;
            case 151:
                ActionDispatcher.close(node);
                // Plays sound 0 on node 12 of active-state slot 12, then moves inventory entry 2
                // with state 1.
                Engine.playSound(0, false, (CardGame) ((CardGame) getActiveState().slots[12]).slots[12]);
                dispatchEvent((byte) 2, (byte) 1, (CardGame) ((CardGame) getActiveState().slots[12]).slots[0]);
                return;
            case 158: {
                ActionRules.bindScreen(node);
                // The phase of node 9 of active-state slot 12 is zeroed. The -29 row is removed
                // only when node 13 is not empty.
                CardGame active = getActiveState();
                ((CardGame) ((CardGame) active.slots[12]).slots[9]).phase = 0;
                if (!Engine.isEmpty((CardGame) ((CardGame) active.slots[12]).slots[13])) {
                    CardGame list = (CardGame) node.slots[16];
                    int found = ActionDispatcher.findIndexWithType(list, -29);
                    if (found >= 0)
                        ActionDispatcher.removeSlot(list, found);
                }
                Engine.setCounter(9, Engine.clampIndex((CardGame) node.slots[16], 0, -1), node);
                node.slots[17] = (CardGame) ((CardGame) active.slots[12]).slots[0];
                // Slot 17 now points at the inventory node (node 0 of active-state slot 12), and
                // createRange fills from it.
                ActionDispatcher.createRange((CardGame) node.slots[6], (byte) 4, 4, 3, (CardGame) node.slots[17]);
                CardGame panel = (CardGame) node.slots[14];
                if ((CardGame) panel.slots[2] != null)
                    ActionDispatcher.setEnabled(false, (CardGame) panel.slots[2]);
                ActionDispatcher.setEnabled(false, (CardGame) ((CardGame) node.slots[14]).slots[4]);
                CardGame slotPanel = (CardGame) node.slots[14];
                // When inventory entry 5 exists, the panel's slot 1 label gets text entry 0 from
                // the panel's slot 0 content, and insertAt is called for entry 5 on panel slot 2
                // at position 0.
                if (((CardGame[]) ((CardGame) ((CardGame) getActiveState().slots[12]).slots[0]).slots[0])[5] != null) {
                    applyLocale((TextBuffer) Engine.getEntry(0, (CardGame) ((CardGame) slotPanel.slots[0]).slots[1]), (CardGame) slotPanel.slots[1]);
                    CardGame inventory = (CardGame) ((CardGame) getActiveState().slots[12]).slots[0];
                    ActionDispatcher.insertAt((byte) 5, (CardGame) slotPanel.slots[2], 0, inventory);
                }
                // When inventory entry 4 exists, insertAt is called for it twice: on panel slot 4
                // at position 0 and on panel slot 3 at position 1.
                if (((CardGame[]) ((CardGame) ((CardGame) getActiveState().slots[12]).slots[0]).slots[0])[4] != null) {
                    CardGame inventory = (CardGame) ((CardGame) getActiveState().slots[12]).slots[0];
                    ActionDispatcher.insertAt((byte) 4, (CardGame) slotPanel.slots[4], 0, inventory);
                    CardGame sameInventory = (CardGame) ((CardGame) getActiveState().slots[12]).slots[0];
                    ActionDispatcher.insertAt((byte) 4, (CardGame) slotPanel.slots[3], 1, sameInventory);
                }
                return;
            }
            case 168:
                ActionRules.bindScreen(node);
                Engine.setSelected(ActionRules.getCounter(8, node), false, (CardGame) node.slots[16]);
                // Short 4 of the node in slot 17 is zeroed before the block for the selected row
                // (count 2 of slot 16) is written.
                ActionDispatcher.setShortAt(4, (short) 0, (CardGame) node.slots[17]);
                ActionDispatcher.writeBlockByType((byte) ActionRules.getCountAt(2, (CardGame) node.slots[16]), node);
                return;
            case 171:
                return;
            case 178: {
                // Builds the screen's fixed set of child nodes by type. Slot 6 is made from the
                // slot 9 node, so slot 9 has to be created before it.
                node.slots[11] = new CardGame(48);
                node.slots[9] = new CardGame(119);
                node.slots[12] = new CardGame(97);
                node.slots[18] = new CardGame(152);
                node.slots[2] = new CardGame(45);
                node.slots[19] = new CardGame(175);
                node.slots[6] = new CardGame((CardGame) node.slots[9], 47);
                node.slots[7] = new CardGame(134);
                node.slots[10] = new CardGame(144);
                // The two page nodes get names made of number 1 or 2 joined with a shared prefix.
                // Each also receives the templates createTemplates returns for the pages array,
                // and page 1 is still null when page 0 is built.
                CardGame[] pages = new CardGame[2];
                TextBuffer empty = new TextBuffer();
                TextBuffer prefix = new TextBuffer(Engine.joinText(ActionDispatcher.encodeString("a").chars, empty));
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
                // The header (slot 3) links slot 16 as its slot 1 and the footer (slot 15) as its
                // slot 0, so both must exist before these assignments.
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
                // Type 179 only resets its game.
                ActionRules.resetGame(node);
                return;
            case 180:
                // Type 180 stores option 0. For types other than 10, checkProductList only copies
                // counts.
                checkProductList(0, node);
                return;
            case 186: {
                finish(node);
                CardGame parent = (CardGame) node.slots[1];
                // Like case 58, a parent with 16 items hides the button in slot 4 of panel 14, but
                // here after finish has bound the screen.
                if (parent != null && ActionDispatcher.getItemCount(parent) == 16)
                    ActionDispatcher.setEnabled(false, (CardGame) ((CardGame) node.slots[14]).slots[4]);
                return;
            }
            case 198:
                ActionRules.bindScreen(node);
                ActionDispatcher.resetList((CardGame) node.slots[16]);
                return;
            default: {
                // Every kind not handled above is treated as a popup. Its saved position in slot 9
                // is restored before the mode-specific content is filled.
                Engine.prepare((byte) 2, node);
                // The position saved in slot 9 at the end of this path is restored only when the
                // content node exists and already has a parent in its slot 1.
                if ((CardGame) node.slots[7] != null && (CardGame) ((CardGame) node.slots[7]).slots[1] != null) {
                    ActionDispatcher.setPosition(((short[]) node.slots[9])[0], ((short[]) node.slots[9])[1], (CardGame) node.slots[7]);
                }
                switch (node.type) {
                    case 18: {
                        // Each pop-up's content node is node 1 of its slot 3. Texts specific to
                        // the pop-up are node 1 of slot 10.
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
                        // applyLayout fills the body with the description. Whether the body's
                        // child 1 is then shown decides whether the panel is fitted.
                        ActionRules.applyLayout(body, description, true);
                        // When child 1 of the body is not shown (mode 0), the panel is shrunk to
                        // end at the body's bottom: a body at y 40 with height 60 gives a panel
                        // 100 high, which is then centered between itself and the content node.
                        if (!hasMode(Engine.getChild(1, body))) {
                            CardGame panel = (CardGame) Engine.getEntry(6, content);
                            short panelHeight = (short) (Engine.getOffsetY(body) + ActionDispatcher.getHeight(body));
                            setSize(getWidth(panel), panelHeight, panel);
                            ActionDispatcher.centerBetween(panel, (CardGame) node.slots[7]);
                        }
                        // Only a nonzero index plays sound 1. A type-24 pop-up plays it every
                        // time.
                        if (node.index != 0) {
                            Engine.playSound(1, false, (CardGame) ((CardGame) getActiveState().slots[12]).slots[12]);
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
                        // The message is a copy of template entry 2. appendText receives it, the
                        // tag and counter 1 formatted as a number.
                        TextBuffer tag = new TextBuffer(ActionDispatcher.encodeString("[CASINO]"));
                        TextBuffer template = (TextBuffer) Engine.getEntry(2, (CardGame) ((CardGame) node.slots[10]).slots[1]);
                        TextBuffer amount = Engine.formatNumber(ActionRules.getCounter(1, node));
                        TextBuffer message = new TextBuffer(template);
                        Engine.appendText(message, tag, amount);
                        ActionRules.applyLayout(body, message, true);
                        if (!hasMode(Engine.getChild(1, body))) {
                            CardGame panel = (CardGame) Engine.getEntry(6, content);
                            short panelHeight = (short) (Engine.getOffsetY(body) + ActionDispatcher.getHeight(body));
                            setSize(getWidth(panel), panelHeight, panel);
                            ActionDispatcher.centerBetween(panel, (CardGame) node.slots[7]);
                        }
                        Engine.playSound(1, false, (CardGame) ((CardGame) getActiveState().slots[12]).slots[12]);
                        break;
                    }
                    case 34: {
                        CardGame content = (CardGame) ((CardGame) node.slots[3]).slots[1];
                        // getLayerBase is read once into seats. Its slot 1 node supplies the int
                        // that decides completeness, and its slot 6 holds the pairs, where a first
                        // of -1 marks an unused entry.
                        CardGame seats = getLayerBase();
                        CardGame table = (CardGame) seats.slots[1];
                        Pair[] entries = (Pair[]) ((CardGame) seats.slots[1]).slots[6];
                        // Counter 5 takes half of getTotal over the layer base, and selected, turn
                        // and index start at 0. Each branch below turns selected, turn or index on
                        // for the row it disables.
                        Engine.setCounter(5, Engine.getTotal(seats) / 2, node);
                        node.selected = 0;
                        node.turn = 0;
                        node.index = 0;
                        // Entry 0 is copied into slot 12 and entry 1 into slot 11. Entry 1's first
                        // value decides the heading and whether the amount label is shown.
                        ActionRules.copyPair(entries[0], (Pair) node.slots[12]);
                        ActionRules.copyPair(entries[1], (Pair) node.slots[11]);
                        TextBuffer heading;
                        // A first value of 2 uses heading 15 and may show the amount in label 1.
                        // Any other value uses heading 14 and hides label 1.
                        if (((Pair) node.slots[11]).first == 2) {
                            // A pair with first 2 whose second equals the table's int 2 is treated
                            // as complete. It sets turn and selected to 1 and becomes the displayed
                            // total.
                            if (ActionRules.getCounter(2, table) - ((Pair) node.slots[11]).second == 0) {
                                node.turn = 1;
                                node.selected = 1;
                                ActionRules.copyPair((Pair) node.slots[11], (Pair) node.slots[10]);
                            } else {
                                // When not complete, the gap amount is shown in label 1 of slot 18
                                // and that label is shown.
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
                        // filled counts the pairs whose first is not -1. Only counts 4 and 2 have
                        // their own paths, and 2 only when entry 1's amount differs from the
                        // table's int 2.
                        for (int n = 0; n < 4; n++) {
                            if (entries[n].first != -1)
                                filled++;
                        }
                        // With all 4 entries filled, equal seconds in entries 2 and 3 skip the
                        // outcome text. Otherwise the first-is-3 check picks text 16 or 17.
                        if (filled == 4) {
                            Pair third = entries[2];
                            // Equal amounts in entries 2 and 3 make entry 2 the total and both the
                            // slot 13 and slot 14 pairs. Counter 4 takes its amount and selected
                            // turns on.
                            if (third.second == entries[3].second) {
                                ActionRules.copyPair(third, (Pair) node.slots[10]);
                                Pair result = (Pair) node.slots[14];
                                ActionRules.copyPair(ActionRules.copyPair(third, (Pair) node.slots[13]), result);
                                Engine.setCounter(4, ((Pair) node.slots[14]).second, node);
                                node.selected = 1;
                            } else {
                                // Entry 2's first value 3 picks outcome text 16, anything else
                                // picks 17. Entry 3 becomes slots 13 and 10, and label 3 shows
                                // counter 4.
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
                            // No bet or raise is offered: the All-in row calls (slot 10, not left
                            // from an earlier turn, which would put in a stale amount).
                            ActionRules.copyPair((Pair) node.slots[11], (Pair) node.slots[10]);
                        } else {
                            node.selected = 1;
                            ActionRules.copyPair((Pair) node.slots[11], (Pair) node.slots[10]);
                        }
                        // Without a bet or raise the Bet/Raise row (slot 13, amount counter 4,
                        // ActionDispatcher.handleKey 34) calls too.
                        if (filled != 4) {
                            // For fewer than four filled entries, slot 13 and counter 4 take entry
                            // 1, the same values as slot 10.
                            ActionRules.copyPair((Pair) node.slots[11], (Pair) node.slots[13]);
                            Engine.setCounter(4, ((Pair) node.slots[11]).second, node);
                        }
                        // Label 4 shows the amount of the slot 10 pair, whichever branch set it.
                        CardGame totalLabel = ((CardGame[]) node.slots[18])[4];
                        applyLocale(new TextBuffer(((Pair) node.slots[10]).second), totalLabel);
                        // selected is still 0 only on the four-entry path with differing amounts,
                        // and only when the complete-pair branch did not run.
                        if (node.selected == 0) {
                            // The marker in slot 15 is right-aligned at x 78 against the digits of
                            // slot 13's amount. Three digits at width 7 put it at 57.
                            TextBuffer digits = new TextBuffer(((Pair) node.slots[13]).second);
                            CardGame fontHolder = findByIndex(2981979);
                            CardGame font = (CardGame) Engine.getEntry(1, (CardGame) fontHolder.slots[1]);
                            ActionDispatcher.releaseTree(fontHolder);
                            // One width is taken for character code 52 with the font from a
                            // temporary holder, and the text width is that width times the digit
                            // count.
                            int charWidth = Engine.getCharWidth((short) 52, false, false, font);
                            int textWidth = ActionDispatcher.countChars(digits.chars) * charWidth;
                            CardGame marker = (CardGame) node.slots[15];
                            ActionDispatcher.setPosition((short) (78 - textWidth), Engine.getOffsetY((CardGame) node.slots[15]), marker);
                        }
                        CardGame status = (CardGame) ((CardGame) getActiveState().slots[12]).slots[9];
                        CardGame icon = (CardGame) Engine.getEntry(26, content);
                        // The icon shows frame 0 when the status node is finished, 2 when its slot
                        // count is 2 or 3, and 1 otherwise.
                        int frame = 1;
                        if (Engine.isFinished(status)) {
                            frame = 0;
                        } else if (getSlotCount(status) == 2 || getSlotCount(status) == 3) {
                            frame = 2;
                        }
                        ActionRules.applyCellStyle(frame, icon);
                        break;
                    }
                    case 44:
                        switch ((byte) node.mode) {
                            case 8: {
                                CardGame content = (CardGame) ((CardGame) node.slots[3]).slots[1];
                                // A holder for id 1474605 is built and released within this case.
                                // The banner (entry 9 of the content) is linked under the anchor
                                // and kept in slot 12.
                                CardGame holder = findByIndex(1474605);
                                CardGame anchor = (CardGame) Engine.getEntry(8, content);
                                CardGame banner = (CardGame) Engine.getEntry(9, content);
                                node.slots[12] = banner;
                                linkChild(anchor, (CardGame) node.slots[12]);
                                Engine.setCounter(1, 1958, node);
                                ActionDispatcher.releaseTree(holder);
                                // configureFrames gets 7, 10 and 12 here and 0, 5 and 6 in mode 9.
                                // Counter 1 holds a per-mode number that ranges from 1000 to 3500
                                // across the modes.
                                Engine.configureFrames(7, 10, 12, node);
                                CardGame layout = (CardGame) ((CardGame) node.slots[3]).slots[1];
                                CardGame status = (CardGame) ((CardGame) getActiveState().slots[12]).slots[9];
                                // When the status is unfinished and is not 0 to 3, iconIndex stays
                                // -1 and is still passed to getEntry.
                                int iconIndex = -1;
                                CardGame iconHolder = (CardGame) Engine.getEntry(16, layout);
                                // A finished status picks icon 18. Slot counts 0, 2 and 3 pick 19
                                // and count 1 picks 17, and the chosen entry replaces the holder's
                                // slot 2 child.
                                if (Engine.isFinished(status)) {
                                    iconIndex = 18;
                                } else {
                                    switch (getSlotCount(status)) {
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
                                // With selected 0 the whole label text is measured. Otherwise only
                                // the first row is: start comes from the low 16 bits of packed
                                // entry 0, and end is either the low bits of entry 1 minus 1
                                // (pending set) or the high bits of entry 0. Entry 0x00090000
                                // gives start 0, end 9 and 10 characters.
                                if (label.selected == 0) {
                                    shown = fullText;
                                } else {
                                    int start = ((int[]) label.slots[6])[0] & 0xffff;
                                    int end;
                                    if (label.pending != 0) {
                                        end = (((int[]) label.slots[6])[1] & 0xffff) - 1;
                                    } else {
                                        end = ((int[]) label.slots[6])[0] >> 16;
                                    }
                                    shown = new TextBuffer(fullText, start, end - start + 1);
                                }
                                // The label is resized to the measured width and the frame to that
                                // width plus 47. The marker is placed 3 units past the label and
                                // the frame centered in 211, so a label 100 wide gives a frame 147
                                // wide at x 32.
                                setSize((short) ActionRules.readRange(shown, 0, ActionDispatcher.countChars(shown.chars), font), ActionDispatcher.getHeight(label), label);
                                CardGame frame = (CardGame) Engine.getEntry(11, layout);
                                short labelWidth = getWidth(label);
                                setSize((short) (labelWidth + 47), ActionDispatcher.getHeight(frame), frame);
                                ActionDispatcher.setPosition((short) (getWidth(label) + 3), Engine.getOffsetY(marker), marker);
                                ActionDispatcher.setPosition((short) ((211 - getWidth(frame)) / 2), Engine.getOffsetY(frame), frame);
                                ActionRules.advancePhase(ActionDispatcher.indexOf((CardGame) ((CardGame) node.slots[10]).slots[1], (CardGame) ((CardGame) node.slots[10]).slots[8]), node);
                                // Vibrates for 175 milliseconds as the pop-up is filled.
                                Engine.vibrate(175);
                                break;
                            }
                            case 9: {
                                CardGame active = getActiveState();
                                Engine.setCounter(1, 1500, node);
                                Engine.configureFrames(0, 5, 6, node);
                                // result is the index of slot 10's slot 1 node within its slot 8
                                // node.
                                byte result = ActionDispatcher.indexOf((CardGame) ((CardGame) node.slots[10]).slots[1], (CardGame) ((CardGame) node.slots[10]).slots[8]);
                                byte outcome = result;
                                // When node 9 of active-state slot 12 has a zero count, the
                                // outcome is shifted by 2. Outcomes 1 and 2 place the pop-up at y
                                // 191 and all others at 140.
                                if (ActionDispatcher.isZeroCount((CardGame) ((CardGame) active.slots[12]).slots[9])) {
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
                                // setPhase stores the outcome in turn and requests a redraw if the
                                // pop-up is shown.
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
                                // choice is the index of slot 10's inner node within its slot 8
                                // rules node, and it also picks the player whose texts are used.
                                byte choice = ActionDispatcher.indexOf(getInner((CardGame) node.slots[10]), rules);
                                TextBuffer text;
                                // If the seat for choice is available, the text comes from entry 6
                                // of that player's content inside the owner's holder array.
                                // Otherwise it is the fallback entry 14 of this pop-up's content.
                                if (Engine.isAvailable(findSlot(choice, (CardGame) target.slots[19]))) {
                                    text = (TextBuffer) Engine.getEntry(6,
                                            (CardGame) ((CardGame) ((CardGame[]) Engine.getHolder((CardGame) node.slots[1]).slots[4])[choice].slots[12]).slots[1]);
                                } else {
                                    text = (TextBuffer) Engine.getEntry(14, content);
                                }
                                applyLocale(text, (CardGame) node.slots[11]);
                                ActionRules.advancePhase(choice, node);
                                // wrapContent sizes the pop-up to the anchor after the message has
                                // been set.
                                Engine.wrapContent(anchor, node);
                                break;
                            }
                            case 11: {
                                CardGame active = getActiveState();
                                CardGame target = getInner((CardGame) ((CardGame) active.slots[12]).slots[6]);
                                // phase is the kind code of the target's slot 6 node. Kind 2
                                // belongs to type 50 in kindCode.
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
                                // Kind 2 shows text 7 when node 9 is at level 4, or else a text
                                // chosen from 1 upward with randomBetween. Every other kind shows
                                // text 5.
                                if (phase == 2) {
                                    if (Engine.getLevel((CardGame) ((CardGame) active.slots[12]).slots[9]) == 4) {
                                        textIndex = 7;
                                    } else {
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
                                // Shows the level of node 9 of active-state slot 12 as a formatted
                                // number in label 6.
                                applyLocale(Engine.formatNumber(Engine.getLevel((CardGame) ((CardGame) getActiveState().slots[12]).slots[9])), levelLabel);
                                break;
                            }
                            case 14: {
                                Engine.setCounter(1, 3500, node);
                                int eventId = 25;
                                // round is the slot 8 node of slot 10. Its counter 3 minus 1 is
                                // the last index that collectSorted and getAmount use.
                                CardGame round = (CardGame) ((CardGame) node.slots[10]).slots[8];
                                Vector vector = new Vector(0, 32);
                                // The last round index is int 3 minus 1. The code assumes the
                                // collectSorted call gives at least one element, because element 0 is
                                // read and the size is used as a divisor.
                                int last = ActionRules.getCounter(3, round) - 1;
                                ActionRules.collectSorted(vector, last, round);
                                CardGame first = (CardGame) vector.elementAt(0);
                                // grade is the low nibble of the first collected element's counter
                                // 3. It picks text 32 + grade for the grade label.
                                byte grade = (byte) (ActionRules.getCounter(3, first) & 0xf);
                                // share is the amount divided among the collected elements,
                                // rounded down: 100 among 3 is 33.
                                int share = Engine.getAmount(last, round) / vector.size();
                                CardGame content = (CardGame) ((CardGame) node.slots[3]).slots[1];
                                CardGame popup = (CardGame) Engine.getEntry(7, content);
                                node.slots[7] = popup;
                                CardGame header = (CardGame) Engine.getEntry(8, content);
                                CardGame subtitle = (CardGame) Engine.getEntry(9, content);
                                // For last above 0 the subtitle shows text 42 + last - 1 and the
                                // header stays at y 0. Otherwise the subtitle is hidden and the
                                // header moves down to y 12.
                                if (last > 0) {
                                    applyLocale((TextBuffer) Engine.getEntry(42 + (last - 1), content), subtitle);
                                    ActionDispatcher.setEnabled(true, subtitle);
                                    ActionRules.setPosition((short) 0, (short) 0, header);
                                } else {
                                    ActionDispatcher.setEnabled(false, subtitle);
                                    ActionRules.setPosition((short) 0, (short) 12, header);
                                }
                                TextBuffer text;
                                // More than one element shows text 31. A single type-103 element
                                // shows text 29, with event 14 from grade 4 upward and event 2
                                // below it. Any other single element shows its own text followed
                                // by text 30, and event 13 when the round text is special.
                                if (vector.size() > 1) {
                                    text = (TextBuffer) Engine.getEntry(31, content);
                                } else if (isMarker(first)) {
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
                                // The share label shows the per-element share computed above.
                                applyLocale(new TextBuffer(share), shareLabel);
                                CardGame gradeLabel = (CardGame) Engine.getEntry(12, content);
                                applyLocale((TextBuffer) Engine.getEntry(32 + grade, content), gradeLabel);
                                // Event 25 means no event, so refreshState is called only when a
                                // branch has changed eventId.
                                if (25 != eventId) {
                                    ActionDispatcher.toggleSeatFlag(eventId, false, (CardGame) ((CardGame) getActiveState().slots[12]).slots[12]);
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
                                // The name of node 9 of active-state slot 12 gets text entry 28
                                // appended.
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
                                // The progress text is current, " / " and total, for example 3 /
                                // 10.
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
                                // Modes 18 and 20 set seat flags 24 and 23 on node 12 of
                                // active-state slot 12. Mode 20 also shows text 26.
                                ActionDispatcher.toggleSeatFlag(24, false, (CardGame) ((CardGame) getActiveState().slots[12]).slots[12]);
                                break;
                            }
                            case 20: {
                                Engine.setCounter(1, 1500, node);
                                CardGame content = (CardGame) ((CardGame) node.slots[3]).slots[1];
                                CardGame popup = (CardGame) Engine.getEntry(13, content);
                                node.slots[7] = popup;
                                CardGame textLabel = (CardGame) Engine.getEntry(14, content);
                                applyLocale((TextBuffer) Engine.getEntry(26, content), textLabel);
                                ActionDispatcher.toggleSeatFlag(23, false, (CardGame) ((CardGame) getActiveState().slots[12]).slots[12]);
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
                        // Mode 7 shows the score panel and hides the info panel. Any other mode
                        // does the reverse.
                        boolean detailed = (byte) node.mode == 7;
                        CardGame scorePanel = (CardGame) Engine.getEntry(7, content);
                        ActionDispatcher.setEnabled(detailed, scorePanel);
                        CardGame infoPanel = (CardGame) Engine.getEntry(10, content);
                        ActionDispatcher.setEnabled(!detailed, infoPanel);
                        if (detailed) {
                            // The text view (9) may still hold a mode-1 hint's text (the archive's
                            // views are reused): the advice shows none under its score panel.
                            ActionRules.applyLayout((CardGame) Engine.getEntry(9, content), new TextBuffer(), false);
                            CardGame table = (CardGame) getLayerBase().slots[1];
                            Pair best = (Pair) table.slots[5];
                            CardGame ratingLabel = (CardGame) Engine.getEntry(5, content);
                            int ratingText = 18;
                            int score = 0;
                            // toPhaseCode maps steps 5, 7 and 9 to 0, 1 and 2. Any other step
                            // gives -1, and the score then comes from the pre-flop table for the
                            // pair class.
                            byte seat = toPhaseCode((byte) getLayerBase().step);
                            if (seat == -1) {
                                score = computeScore(ActionDispatcher.classifyPair((byte[]) table.slots[1]));
                            } else if (((int[]) table.slots[13])[seat] >= 0) {
                                if (((int[]) table.slots[12])[seat] >= 0) {
                                    score = ((int[]) table.slots[13])[seat] + (int) ((long) (256
                                            - ((int[]) table.slots[13])[seat]) * ((int[]) table.slots[12])[seat] >> 8);
                                } else {
                                    score = ((int[]) table.slots[13])[seat];
                                }
                            }
                            // score is on a 0..256 scale
                            int percent = score * 100 >> 8;
                            // percent = score * 100 / 256: 192 gives 75 and text 19, and 215 gives
                            // 83 and text 20.
                            if (percent >= 40 && percent < 80) {
                                ratingText = 19;
                            } else if (percent >= 80) {
                                ratingText = 20;
                            }
                            applyLocale((TextBuffer) Engine.getEntry(ratingText, content), ratingLabel);
                            CardGame handLabel = (CardGame) Engine.getEntry(6, content);
                            // The hand name is text 11 plus the best pair's first value.
                            TextBuffer handName = (TextBuffer) Engine.getEntry(11 + best.first, content);
                            TextBuffer line = new TextBuffer();
                            // Below 40 percent, prefix 17 is added unless the hand code (first) is 0 or 1.
                            if (percent < 40 && best.first != 0 && best.first != 1) {
                                Engine.appendChars(((TextBuffer) Engine.getEntry(17, content)).chars, line);
                            }
                            Engine.appendChars(handName.chars, line);
                            // Hand codes 2, 3 and 4 add a space and the pair's second value after
                            // the name.
                            if (best.first == 4 || best.first == 3 || best.first == 2) {
                                Engine.appendChars(ActionDispatcher.encodeString(" ").chars, line);
                                Engine.appendChars(new TextBuffer(best.second).chars, line);
                            }
                            applyLocale(line, handLabel);
                            int bottom = Engine.getOffsetY(handLabel) + ActionDispatcher.getHeight(handLabel);
                            // The score panel ends at the hand label's bottom and is centered
                            // vertically in the pop-up's slot 7 content.
                            setSize(getWidth(scorePanel), (short) bottom, scorePanel);
                            ActionDispatcher.setPosition(getOffsetX(scorePanel), (short) ((ActionDispatcher.getHeight((CardGame) node.slots[7]) - bottom) / 2), scorePanel);
                            break;
                        }
                        // Non-detailed mode fills the body with text 21. When the scroll bar is
                        // hidden, the text area, the bar, the body and the info panel are fitted
                        // to the height of the body's first line node, and the panel is centered
                        // in the content.
                        CardGame body = (CardGame) Engine.getEntry(9, content);
                        ActionRules.applyLayout(body, (TextBuffer) Engine.getEntry(21, content), false);
                        CardGame scrollBar = Engine.getChild(1, body);
                        if (!hasMode(scrollBar)) {
                            CardGame textArea = Engine.getChild(0, body);
                            short height = ActionDispatcher.getHeight(((CardGame[]) body.slots[6])[0]);
                            setSize(getWidth(textArea), height, textArea);
                            ActionDispatcher.setPosition(getOffsetX(scrollBar), (short) (ActionDispatcher.getHeight(textArea) - ActionDispatcher.getHeight(scrollBar)), scrollBar);
                            setSize(getWidth(body), height, body);
                            setSize(getWidth(body), (short) (Engine.getOffsetY(body) + ActionDispatcher.getHeight(body)), infoPanel);
                            ActionDispatcher.setPosition(getOffsetX(infoPanel), (short) ((ActionDispatcher.getHeight((CardGame) node.slots[7]) - ActionDispatcher.getHeight(infoPanel)) / 2), infoPanel);
                        }
                        break;
                    }
                    case 116:
                        ActionRules.applyLayout((CardGame) Engine.getEntry(5, (CardGame) ((CardGame) node.slots[3]).slots[1]),
                            (TextBuffer) node.slots[10], false);
                        break;
                    case 145: {
                        // Slot 10 becomes the content node moveSlot reads entries from, slot 12
                        // the first row of the list in slot 11, and counter 2 the running row
                        // count that moveSlot grows.
                        node.slots[10] = (CardGame) ((CardGame) node.slots[3]).slots[1];
                        CardGame firstRow = Engine.getChild(0, (CardGame) node.slots[11]);
                        node.slots[12] = firstRow;
                        Engine.setCounter(2, 0, node);
                        // Index nonzero keeps 13 row slots and index 0 keeps 4. That is nine extra
                        // rows (23 to 31) plus the four common rows (19 to 22), the same counts
                        // used as rowCount below.
                        if (node.index != 0)
                            trimSlotArray(13, (CardGame) node.slots[11]);
                        else
                            trimSlotArray(4, (CardGame) node.slots[11]);
                        if (node.index != 0) {
                            moveSlot(23, node);
                            TextBuffer strength = ActionDispatcher.encodeString("");
                            // The nonzero-index rows read column 2 of the lookup and bonus tables.
                            // The common rows below read column 1.
                            Engine.appendChars(new TextBuffer(ActionDispatcher.lookupValue(ActionRules.getCounter(1, node), 2)).chars, strength);
                            ActionDispatcher.assignSlot(11, strength, node);
                            moveSlot(24, node);
                            TextBuffer range = ActionDispatcher.encodeString("");
                            // The range shows half the table value, " / ", and then the full
                            // value: 300 shows as 150 / 300.
                            Engine.appendChars(new TextBuffer(ActionDispatcher.readTableValue(ActionRules.getCounter(1, node), 0, 2, false) / 2).chars, range);
                            Engine.appendChars(ActionDispatcher.encodeString(" / ").chars, range);
                            Engine.appendChars(new TextBuffer(ActionDispatcher.readTableValue(ActionRules.getCounter(1, node), 0, 2, false)).chars, range);
                            ActionDispatcher.assignSlot(12, range, node);
                            moveSlot(25, node);
                            TextBuffer unit = (TextBuffer) Engine.getEntry(32, (CardGame) node.slots[10]);
                            TextBuffer duration = ActionDispatcher.encodeString("");
                            // The nonzero-index duration row shows 5 with the unit from entry 32,
                            // and the common one shows 10.
                            Engine.appendChars(new TextBuffer(5).chars, duration);
                            Engine.appendChars(ActionDispatcher.encodeString(" ").chars, duration);
                            Engine.appendChars(unit.chars, duration);
                            ActionDispatcher.assignSlot(13, duration, node);
                            moveSlot(26, node);
                            TextBuffer bonus0 = ActionDispatcher.encodeString("");
                            Engine.appendChars(new TextBuffer(ActionDispatcher.lookupBonus(ActionRules.getCounter(1, node), 0)).chars, bonus0);
                            ActionDispatcher.assignSlot(14, bonus0, node);
                            moveSlot(27, node);
                            TextBuffer bonus1 = ActionDispatcher.encodeString("");
                            Engine.appendChars(new TextBuffer(ActionDispatcher.lookupBonus(ActionRules.getCounter(1, node), 1)).chars, bonus1);
                            ActionDispatcher.assignSlot(15, bonus1, node);
                            moveSlot(28, node);
                            TextBuffer bonus2 = ActionDispatcher.encodeString("");
                            Engine.appendChars(new TextBuffer(ActionDispatcher.lookupBonus(ActionRules.getCounter(1, node), 2)).chars, bonus2);
                            ActionDispatcher.assignSlot(16, bonus2, node);
                            moveSlot(29, node);
                            TextBuffer bonus3 = ActionDispatcher.encodeString("");
                            Engine.appendChars(new TextBuffer(ActionDispatcher.lookupBonus(ActionRules.getCounter(1, node), 3)).chars, bonus3);
                            ActionDispatcher.assignSlot(17, bonus3, node);
                            moveSlot(30, node);
                            TextBuffer bonus4 = ActionDispatcher.encodeString("");
                            Engine.appendChars(new TextBuffer(ActionDispatcher.lookupBonus(ActionRules.getCounter(1, node), 4)).chars, bonus4);
                            ActionDispatcher.assignSlot(18, bonus4, node);
                            moveSlot(31, node);
                        }
                        // The common rows start with counter 1 formatted as a number in slot 7.
                        ActionDispatcher.assignSlot(7, Engine.formatNumber(ActionRules.getCounter(1, node)), node);
                        moveSlot(19, node);
                        TextBuffer strength = ActionDispatcher.encodeString("");
                        Engine.appendChars(new TextBuffer(ActionDispatcher.lookupValue(ActionRules.getCounter(1, node), 1)).chars, strength);
                        ActionDispatcher.assignSlot(8, strength, node);
                        moveSlot(20, node);
                        TextBuffer range = ActionDispatcher.encodeString("");
                        Engine.appendChars(new TextBuffer(ActionDispatcher.readTableValue(ActionRules.getCounter(1, node), 0, 1, false) / 2).chars, range);
                        Engine.appendChars(ActionDispatcher.encodeString(" / ").chars, range);
                        Engine.appendChars(new TextBuffer(ActionDispatcher.readTableValue(ActionRules.getCounter(1, node), 0, 1, false)).chars, range);
                        ActionDispatcher.assignSlot(9, range, node);
                        moveSlot(21, node);
                        TextBuffer unit = (TextBuffer) Engine.getEntry(32, (CardGame) node.slots[10]);
                        TextBuffer duration = ActionDispatcher.encodeString("");
                        Engine.appendChars(new TextBuffer(10).chars, duration);
                        Engine.appendChars(ActionDispatcher.encodeString(" ").chars, duration);
                        Engine.appendChars(unit.chars, duration);
                        ActionDispatcher.assignSlot(10, duration, node);
                        moveSlot(22, node);
                        short visibleHeight = ActionDispatcher.getHeight((CardGame) node.slots[12]);
                        CardGame scrollBar = Engine.getChild(1, (CardGame) node.slots[11]);
                        short barHeight = ActionDispatcher.getHeight(scrollBar);
                        // Rows are 40 units tall. A list with more rows than fit keeps the visible
                        // height rounded down to whole rows, so 170 shows 4 rows (160) and the bar
                        // moves to the list bottom.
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
                            ActionDispatcher.setPosition(getOffsetX(scrollBar), (short) (ActionDispatcher.getHeight((CardGame) node.slots[11]) - barHeight), scrollBar);
                        } else {
                            // When every row fits, the list shrinks to 40 per row, the frame is
                            // resized to the list plus its offset, and the frame is centered in
                            // its outer node.
                            CardGame frame = (CardGame) ((CardGame) node.slots[11]).slots[1];
                            CardGame outer = (CardGame) frame.slots[1];
                            listHeight = 40 * rowCount;
                            ActionDispatcher.setPosition(getOffsetX(scrollBar), (short) (listHeight - barHeight), scrollBar);
                            CardGame list = (CardGame) node.slots[11];
                            setSize(getWidth((CardGame) node.slots[11]), (short) listHeight, list);
                            setSize(getWidth((CardGame) node.slots[11]), (short) (listHeight + Engine.getOffsetY((CardGame) node.slots[11])), frame);
                            ActionDispatcher.setPosition((short) ((getWidth(outer) - getWidth(frame)) / 2),
                                (short) ((ActionDispatcher.getHeight(outer) - ActionDispatcher.getHeight(frame)) / 2), frame);
                        }
                        CardGame rows = (CardGame) node.slots[12];
                        // The row node takes the same list height on both paths.
                        setSize(getWidth((CardGame) node.slots[12]), (short) listHeight, rows);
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
                        // The two option values take counters 4 and 2, cast to byte.
                        setOptionValue((short) (byte) ActionRules.getCounter(4, node), firstValue);
                        setOptionValue((short) (byte) ActionRules.getCounter(2, node), secondValue);
                        // When counter 1 is not -1 it is the first of four content entries: left
                        // text, left width, right text and right width. Both boxes take the larger
                        // width, and the dialog widens by twice the margin and is centered in slot
                        // 4. Widths 80 and 60 with margin 6 give boxes 80 wide and a dialog 92
                        // wide.
                        if (ActionRules.getCounter(1, node) != -1) {
                            CardGame layout = (CardGame) ((CardGame) node.slots[3]).slots[1];
                            CardGame leftBox = (CardGame) Engine.getEntry(7, layout);
                            CardGame rightBox = (CardGame) Engine.getEntry(8, layout);
                            TextBuffer leftText = (TextBuffer) Engine.getEntry(ActionRules.getCounter(1, node), layout);
                            int leftWidth = (Integer) Engine.getEntry(ActionRules.getCounter(1, node) + 1, layout);
                            TextBuffer rightText = (TextBuffer) Engine.getEntry(ActionRules.getCounter(1, node) + 2, layout);
                            int boxWidth = (Integer) Engine.getEntry(ActionRules.getCounter(1, node) + 3, layout);
                            if (leftWidth > boxWidth) {
                                boxWidth = leftWidth;
                            }
                            short width = (short) boxWidth;
                            CardGame leftLabel = Engine.getChild(0, leftBox);
                            CardGame rightLabel = Engine.getChild(0, rightBox);
                            short margin = getWidth(Engine.getChild(0, Engine.getChild(1, (CardGame) node.slots[11])));
                            setSize(width, ActionDispatcher.getHeight(leftLabel), leftLabel);
                            applyLocale(leftText, leftLabel);
                            setSize(width, ActionDispatcher.getHeight(leftBox), leftBox);
                            setSize(width, ActionDispatcher.getHeight(rightLabel), rightLabel);
                            applyLocale(rightText, rightLabel);
                            setSize(width, ActionDispatcher.getHeight(rightBox), rightBox);
                            CardGame dialog = (CardGame) node.slots[11];
                            setSize((short) (width + 2 * margin), ActionDispatcher.getHeight((CardGame) node.slots[11]), dialog);
                            CardGame sameDialog = (CardGame) node.slots[11];
                            ActionDispatcher.setPosition((short) ((getWidth((CardGame) node.slots[4]) - (width + 2 * margin)) / 2),
                                Engine.getOffsetY((CardGame) node.slots[11]), sameDialog);
                        }
                        // The message is looked up from counter 3 only while slot 10 is empty, so
                        // later dispatches reuse the stored text.
                        if ((TextBuffer) node.slots[10] == null) {
                            TextBuffer message = (TextBuffer) Engine.getEntry(ActionRules.getCounter(3, node), content);
                            node.slots[10] = message;
                        }
                        CardGame messageBox = (CardGame) Engine.getEntry(5, content);
                        CardGame dialog = (CardGame) node.slots[11];
                        TextBuffer message = (TextBuffer) node.slots[10];
                        CardGame messageLabel = ((CardGame[]) messageBox.slots[6])[0];
                        // The label is unlinked while its text is set and relinked after the box
                        // has been resized. The makePair calls only pick one of two values.
                        linkChild(null, messageLabel);
                        applyLocale(new TextBuffer(message), messageLabel);
                        // The text height is the label's attribute 2 times getCount, the header
                        // byte of the label's font.
                        short textHeight = (short) (getSlotValue(2, messageLabel) * getCount(messageLabel));
                        setSize(makePair(getWidth(messageBox), ActionDispatcher.getHeight(messageBox))[0], textHeight, messageBox);
                        linkChild(messageBox, messageLabel);
                        short boxLeft = makePair(getOffsetX(messageBox), Engine.getOffsetY(messageBox))[0];
                        CardGame outer = (CardGame) messageBox.slots[1];
                        short outerHeight = makePair(getWidth(outer), ActionDispatcher.getHeight(outer))[1];
                        int contentHeight = textHeight + makePair(getWidth(dialog), ActionDispatcher.getHeight(dialog))[1];
                        // The message box and the dialog are centered as one block with a 6-unit
                        // gap. Outer height 200, text 40 and dialog 60 put the box at y 47 and the
                        // dialog at 47 + 40 + 6 = 93.
                        ActionDispatcher.setPosition(boxLeft, (short) ((outerHeight - (contentHeight + 6)) / 2), messageBox);
                        short dialogLeft = makePair(getOffsetX(dialog), Engine.getOffsetY(dialog))[0];
                        int dialogTop = makePair(getOffsetX(messageBox), Engine.getOffsetY(messageBox))[1] + textHeight;
                        ActionDispatcher.setPosition(dialogLeft, (short) (dialogTop + 6), dialog);
                        ActionRules.applyLayout(messageBox, message, false);
                        Engine.setSelected(0, false, (CardGame) node.slots[11]);
                        break;
                    }
                    case 192: {
                        CardGame grid = (CardGame) Engine.getEntry(5, (CardGame) ((CardGame) node.slots[3]).slots[1]);
                        // Counter 1 is the row count, fixed at 9, and slot 10 a fresh nine-entry
                        // array that buildEntries fills after flushBuffer has run.
                        Engine.setCounter(1, 9, node);
                        ActionRules.flushBuffer(node);
                        node.slots[10] = new CardGame[9];
                        for (int n = 0; n < ((CardGame[]) node.slots[10]).length; n++)
                            ((CardGame[]) node.slots[10])[n] = null;
                        ActionDispatcher.buildEntries(9, 6, 0, (CardGame) ((CardGame) node.slots[3]).slots[1], grid, (CardGame[]) node.slots[10], false);
                        CardGame rows = Engine.getChild(0, grid);
                        short visibleHeight = ActionDispatcher.getHeight(rows);
                        CardGame scrollBar = Engine.getChild(1, grid);
                        short barHeight = ActionDispatcher.getHeight(scrollBar);
                        // Rows are 17 units tall. When all rows fit, the title and the grid are
                        // centered as one block in a 309-unit area starting at 18, with 12 units
                        // between them: a title 20 high and 9 rows (153) put the title at 18 +
                        // (309 - 185) / 2 = 80 and the grid at 112.
                        int visibleRows = visibleHeight / 17;
                        int rowCount = ActionRules.getCounter(1, node);
                        int rowsHeight;
                        if (rowCount > visibleRows) {
                            rowsHeight = 17 * visibleRows;
                            ActionDispatcher.setPosition(getOffsetX(scrollBar), (short) (ActionDispatcher.getHeight(grid) - barHeight), scrollBar);
                        } else {
                            CardGame title = (CardGame) Engine.getEntry(15, (CardGame) ((CardGame) node.slots[3]).slots[1]);
                            rowsHeight = 17 * rowCount;
                            short titleHeight = ActionDispatcher.getHeight(title);
                            short titleTop = (short) (18 + (309 - (short) (titleHeight + 12 + rowsHeight)) / 2);
                            int titleBottom = titleTop + ActionDispatcher.getHeight(title);
                            short gridTop = (short) (titleBottom + 12);
                            ActionDispatcher.setPosition(getOffsetX(title), titleTop, title);
                            ActionDispatcher.setPosition(getOffsetX(grid), gridTop, grid);
                            setSize(getWidth(grid), (short) (rowsHeight + barHeight), grid);
                            ActionDispatcher.setPosition(getOffsetX(scrollBar), (short) (ActionDispatcher.getHeight(grid) - barHeight), scrollBar);
                        }
                        setSize(getWidth(rows), (short) rowsHeight, rows);
                        // Flags and range are refreshed after the rows are sized, so they see the
                        // final height.
                        ActionDispatcher.refreshFlags(grid);
                        ActionDispatcher.updateRange(grid);
                        break;
                    }
                    case 193:
                        // Type 193 shows text entry index from the pop-up's text node in its body.
                        ActionRules.applyLayout((CardGame) Engine.getEntry(5, (CardGame) ((CardGame) node.slots[3]).slots[1]),
                            (TextBuffer) Engine.getEntry(0 + (byte) node.index, (CardGame) ((CardGame) node.slots[10]).slots[1]),
                            false);
                        break;
                    default:
                        break;
                }
                ((short[]) node.slots[9])[0] = getOffsetX((CardGame) node.slots[7]);
                ((short[]) node.slots[9])[1] = Engine.getOffsetY((CardGame) node.slots[7]);
                // With the position saved to slot 9 just before, the frame in slot 4 takes the
                // content's bounds.
                CardGame frame = (CardGame) node.slots[4];
                short[] bounds = ActionDispatcher.getSizeArray((CardGame) node.slots[7]);
                ActionRules.setDimensions(bounds[0], bounds[1], bounds[2], bounds[3], frame);
                short kind = node.type;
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
                // Skin entry 2 is the frame's palette. Entry 1 or entry 0 becomes its colors,
                // chosen by frame flag 8 after setRange has applied the style.
                CardGame skin = (CardGame) ((CardGame) node.slots[2]).slots[1];
                short[] palette = (short[]) Engine.getEntry(2, skin);
                ((CardGame) node.slots[4]).slots[8] = palette;
                Engine.setRange(0, style, (CardGame) node.slots[4]);
                short[] colors;
                if (ActionRules.hasFlag(8, (CardGame) node.slots[4]))
                    colors = (short[]) Engine.getEntry(1, skin);
                else
                    colors = (short[]) Engine.getEntry(0, skin);
                CardGame frameNode = (CardGame) node.slots[4];
                frameNode.slots[7] = colors;
                // The frame asks for a redraw only when it is shown.
                if (hasMode(frameNode))
                    ActionDispatcher.setLowFlag(true, getActiveState());
                // The content is linked under the frame at 0,0 and then hidden. The pop-up's slot
                // 8 node is linked under the owner's slot 11 node.
                linkChild((CardGame) node.slots[4], (CardGame) node.slots[7]);
                ActionDispatcher.setPosition((short) 0, (short) 0, (CardGame) node.slots[7]);
                ActionDispatcher.setEnabled(false, (CardGame) node.slots[7]);
                linkChild((CardGame) ((CardGame) node.slots[1]).slots[11], (CardGame) node.slots[8]);
                return;
            }
        }
    }


    /**
     * rotateQueue's gate: a screen pulls its next
     * pop-up once it is on show (the screen manager's stage 7, where it takes the keys) and its
     * queue holds one. Pulled earlier (the screen ticks from stage 5), the pop-up took the keys
     * and stage 7 gave them back to the screen's row under it.
     */
    public static boolean canPullPopup(CardGame screen) {
        // step 7 is the screen's shown stage. hasRemainingItems walks slot 8 links down to the
        // type-89 queue.
        return screen.step == 7 && hasRemainingItems(screen);
    }

    public static boolean hasRemainingItems(CardGame state) {
        // The call recurses through slot 8 until it reaches an object whose type is 89. Its chain
        // must end there or the recursion does not stop.
        if (state.type != 89) {
            return hasRemainingItems((CardGame) state.slots[8]);
        }
        // Counter 0 of the type-89 node is the number of queued entries, which rotateQueue
        // decrements when it pulls one.
        if (ActionRules.getCounter(0, state) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Posts the command to node 11 of active-state slot 12, the same node getChannelState reads.
     */
    public static void sendCommand(short command) {
        Engine.postCommand(command, (CardGame) ((CardGame) getActiveState()
                .slots[12]).slots[11]);
    }

    /**
     * Layout arrays store three ints per line. This writes only the first of the three, at index *
     * 3, which layoutLines uses for a line's start.
     */
    private static void setTripleValue(CardGame state, int index, int value) {
        ((int[]) state.slots[1])[(index * 3) + 0] = value;
    }

    /**
     * Runs a screen's after-hand stages, with the current stage in selected. Stages 0 and 3 to 6
     * stay put while they queue something, so they run again on the next call. Stages 1, 2 and 7
     * move on and return when they queue. A stage with nothing to do calls setStatus and falls
     * through to the next block, so one call can pass several stages.
     */
    public static void advanceState(CardGame state) {
        int result;
        CardGame next;
        int flag;
        if ((byte) state.selected == 0) {
            next = (CardGame) ((CardGame) getActiveState()
                    .slots[12]).slots[21];
            // Stage 0 tries pop-up 1 and then pop-up 2 (value 22). The first one queued is
            // recorded as cursor 0 or 1 through setCursorAndStatus, and the stage is left as it
            // is.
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
            // Stage 1 queues an event from the player's counter 4: 1 gives 5, 2 gives 4, 3 or 6
            // gives 2, and 4 gives 3 only while counter 5 is positive. Counters 4 and 7 also
            // refresh the table UI.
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
            // flag 1 means no event was queued, so the call continues into stage 2. A queued event
            // returns after the stage has moved to 2.
            if (result == 0) {
                flag = 1;
            } else {
                flag = 0;
            }
            ActionRules.setStatus((byte) 2, state);
            if (flag == 0) {
                return;
            }
        }
        if ((byte) state.selected == 2) {
            // Stage 2 clears counter 5, then queues event 6 for counter 4 values 5 to 7 and
            // returns. Otherwise it continues into stage 3.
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
            // Stage 3 commits a pending change while not every entry is present, sets counter 8 to
            // -1 and stays at stage 3. Stage 4 follows once hasAllEntries holds.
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
            // Stage 4 first applies flag 5 to the view in slot 10 and then looks for pending flags
            // in slot 2 of node 19 of active-state slot 12.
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
            if (anyPending) {
                // handle only the first pending entry and clear the ones before it
                for (int index = 0; index < 16; index++) {
                    byte slot = (byte) index;
                    boolean pending = ((boolean[]) flags.slots[2])[slot];
                    // A pending flag is copied into slot 1 as done unless the flags node is busy,
                    // and event 12 + index is queued. With flag 3 pending that is event 15.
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
        // Stage 5 checks levels 1 to 4 in order. The first level not yet marked in the player's
        // slot 1 whose threshold (lookupValue column 1) the chips in counter 0 reach is marked,
        // and event 7 + level is queued, so reaching level 2 queues event 9.
        if ((byte) state.selected == 5) {
            int index;
            result = 1;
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
            // Stage 6 queues pop-up 0 and records cursor 28, unless the player's state bits are 6
            // or the pop-up has already been shown.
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
            // Stage 7 raises event 29 when the player's counter 1 is not -1 and the chips reach
            // the column-0 value of node 9's level. Otherwise it raises event 30 when the player's
            // mode is nonzero. cancelAction withdraws these two events.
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
            // The stage moves to 8 in every case, and the call returns only when an event was
            // queued.
            ActionRules.setStatus((byte) 8, state);
            if (result == 0) {
                return;
            }
        }
        if ((byte) state.selected == 8) {
            // The last step clears counter 4 and resets the shared seats object, ready for the
            // next pass. The status text, laid out when the screen opened (at step 0, so without
            // its second line, the tournament: Engine.isExpanded), is laid out again as a move
            // lays it out.
            Engine.setCounter(4, 0, (CardGame) state.slots[18]);
            ActionDispatcher.resetState((CardGame) ((CardGame) getActiveState()
                    .slots[12]).slots[8]);
            ActionDispatcher.buildStatusText(state);
        }
    }

    private static boolean isActiveRoot(CardGame state) {
        // The call walks slot 0 while type is 26. At any other object it answers from the root's
        // phase.
        if (state.type != 26) {
            return ActionRules.getRoot().phase != 0;
        }
        return isActiveRoot((CardGame) state.slots[0]);
    }

    /**
     * Wraps the text in slot 5 with the font in slot 4. With selected 0 a single line is kept and
     * one width is stored in slot 7. Otherwise the text is broken to the width, and slot 6 gets
     * one packed int per line, slot 7 the line widths, attribute 3 the width limit and attribute 2
     * the line count, and the height becomes lines times line height.
     */
    public static void layoutLines(CardGame state) {
        if (state.selected == 0) {
            ActionDispatcher.setShortAt(2, (short) 1, state);
            TextBuffer text = (TextBuffer) state.slots[5];
            int length = ((int[]) state.slots[3])[0];
            // Without text the stored length is set to 0. With text but no font, nothing is
            // measured and slot 7 keeps its old widths.
            if ((text == null) || ((CardGame) state.slots[4] == null)) {
                if (text == null) {
                    ((int[]) state.slots[3])[0] = 0;
                    return;
                }
            } else {
                // Trimming happens only when pending is 0. With pending set, the length stored in
                // int 0 of slot 3 is measured unchanged.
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
        short limit = getWidth(state);
        CardGame table = (CardGame) state.slots[4];
        // A zero width or a missing font leaves the previous layout in place.
        if ((limit == 0) || (table == null)) {
            return;
        }
        // The scratch node keeps three ints per line in its int slot 1. Index 0 (setTripleValue)
        // is a line's start and index 2 its width.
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
        // An empty text (first char 0) records one empty line at once, and the loop does not run.
        short firstChar = text.chars[0];
        short next = firstChar;
        int nextFlags = Engine.getCharFlags(firstChar);
        if (firstChar == 0) {
            ActionRules.setIntSlot(layout, 0, 0);
            setTripleValue(layout, 1, 1);
            lineCount = 2;
        }
        while (next != 0) {
            short ch = next;
            int charFlags = nextFlags;
            // One character of look-ahead: the next character and its flags are read before ch is
            // handled, so the terminating 0 ends the loop after the last real character.
            short nextChar = text.chars[pos + 1];
            next = nextChar;
            nextFlags = Engine.getCharFlags(nextChar);
            boolean fits = true;
            // fits is false when the character would pass the limit. Exactly at the limit it fits
            // only if the next character has break flag 8. The width measured with the true flag
            // decides fitting, and the false-flag width is what accumulates.
            int widthWith = lineWidth + Engine.getCharWidth(ch, lineWidth == 0, true, table);
            if (widthWith > limit) {
                fits = false;
            } else if (widthWith == limit) {
                fits = (nextFlags & 8) != 0;
            }
            lineWidth += Engine.getCharWidth(ch, lineWidth == 0, false, table);
            boolean breakFound = false;
            // A CR followed by LF only sets afterCr. The LF then counts as the forced break and
            // skips two characters instead of one.
            if (ch == 13 && nextChar == 10) {
                afterCr = true;
            } else {
                if ((charFlags & 0x10) != 0) {
                    short count = (short) (1 + (afterCr ? 1 : 0));
                    // Break characters directly after a space break add to the skip count instead
                    // of restarting it, so a run of spaces is dropped at the line end.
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
                    // Flag 0x20 marks another break point, taken only while no space or forced
                    // break has been seen. It skips one character.
                    breakKind = 3;
                    skipCount = 1;
                    breakFound = true;
                }
                if (fits) {
                    // A fitting character may also end a word part (flag 4 followed by flag 2),
                    // which breaks without skipping anything. The text end forces a final break.
                    if (breakKind >= 2 && (charFlags & 4) != 0 && (nextFlags & 2) != 0) {
                        breakKind = 2;
                        skipCount = 0;
                        breakFound = true;
                    }
                    if (breakKind != 0 && nextChar == 0) {
                        breakKind = 0;
                        if (!breakFound) {
                            skipCount = 0;
                        }
                        breakFound = true;
                    }
                } else if (breakKind == 4) {
                    // When the first overflow comes with no break point yet, the line is cut just
                    // before the current character and that character's width is taken off.
                    breakIndex = (short) (pos - 1);
                    breakWidth = lineWidth - Engine.getCharWidth(ch, lineWidth == 0, false, table);
                }
                if (breakFound) {
                    breakIndex = pos;
                    breakWidth = lineWidth;
                }
                // On a forced break or an overflow the line ends at breakIndex, and pos rewinds
                // there so the next line starts after it.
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
                    // When the line keeps characters past the index recorded for the previous
                    // line, the last kept character's width is swapped from its false-flag width
                    // to its true-flag width.
                    if (breakIndex > ActionDispatcher.getSlotValue(layout, lineCount - 1)) {
                        int trimmed = breakWidth - Engine.getCharWidth(back, breakWidth == 0, false, table);
                        breakWidth = trimmed + Engine.getCharWidth(back, trimmed == 0, true, table);
                    }
                    // The line's width goes into int 2 of its triple, its end index through
                    // setIntSlot, and the next line's start (pos + 1) into the next triple.
                    // Look-ahead then restarts from there.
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

        // A closing triple records the end position and -1, so the last line also has an end.
        ActionRules.ensureCapacity(layout, lineCount + 1);
        setTripleValue(layout, lineCount, pos);
        ActionRules.setIntSlot(layout, lineCount, -1);

        int lines = lineCount - 1;
        int[] dataIndices = new int[lines + 1];
        // Each packed entry holds the layout's slot value in its low 16 bits and the triple's
        // second int in its high 16 bits, so 0 and 9 give 0x00090000. The pop-up code reads start
        // and end back from these halves.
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
        // The height is lines times getCount (the font's header byte) minus the label's
        // ActionDispatcher.getHeaderByte: 3 lines at 15 minus 2 give 43.
        setSize(limit, (short) ((lines * getCount(state)) - ActionDispatcher
                .getHeaderByte(state)), state);
    }

    /**
     * Picks from the slot 7 array the entry that counter 0 of the slot 8 node names. allocSlots
     * sizes that array to slot 8's depth.
     */
    public static CardGame getCurrentChild(CardGame state) {
        return ((CardGame[]) state.slots[7])[ActionRules.getCounter(0,
                (CardGame) state.slots[8])];
    }

    /**
     * Moves the turn to the seat findNextSeat returns and keeps the previous seat in slot 5. It
     * returns false, changing nothing, when the seat is the same. On steps 1, 3, 5, 7 and 9 it
     * rebuilds the new seat's four pairs in its slot 6: pair 0 gets first 0, pair 1 first 1 or 2,
     * and pairs 2 and 3 the upper options, which stay at -1 when not allowed.
     */
    public static boolean updateSelection(CardGame state) {
        CardGame found = ActionRules.findNextSeat(state);
        if ((CardGame) state.slots[1] == found) {
            return false;
        }
        state.slots[5] = (CardGame) state.slots[1];
        state.slots[1] = found;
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
            // range is the seat's counter 2, and every amount below is capped by it.
            int range = ActionRules.getCounter(2, (CardGame) state.slots[1]);

            pairs[0].first = 0;

            // With the hand's counter 0 at 0, pair 1 is (1, 0), pair 2 is (3, big blind capped at
            // range) and pair 3 is (3, range). A big blind of 20 with 500 left gives (3, 20) and
            // (3, 500).
            if (ActionRules.getCounter(0, state) == 0) {
                pairs[1].first = 1;
                pairs[1].second = 0;
                pairs[2].first = 3;
                Pair pair = pairs[2];
                int limit = Engine.getBigBlind((CardGame) state.slots[14]);
                if (limit > range) {
                    limit = range;
                }
                pair.second = limit;
                pairs[3].first = 3;
                pairs[3].second = range;
            } else {
                // Pair 1 has first 1 only on step 3, when the seat is the slot 12 seat and the
                // hand's counter 0 equals that seat's counter 1. Otherwise it is first 2 with
                // counter 0 minus the seat's counter 1, capped by range, so 100 against 40 gives
                // 60.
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
                    pairs[1].second = remaining > range ? range : remaining;
                }
                boolean flag = true;
                // No upper options when the seat's counters 2 and 1 together do not exceed the
                // hand's counter 0, or when at most one seat has kind 1.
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
                // With slot 2 set, the options stay allowed only if a walk forward from the seat
                // reaches the slot 2 seat before the current child's seat. Starting on the slot 2
                // seat, or meeting the current child first, turns them off.
                if ((flag) && ((CardGame) state.slots[2] != null)) {
                    // walk the seats onward from the current one
                    byte targetPos = ActionDispatcher
                            .indexOf((CardGame) state.slots[2], (CardGame) state.slots[8]);
                    CardGame seats = (CardGame) state.slots[8];
                    byte childPos = ActionDispatcher.indexOf(getCurrentChild(state), seats);
                    byte seatPos = ActionDispatcher
                            .indexOf((CardGame) state.slots[1], (CardGame) state.slots[8]);
                    int id = seatPos;
                    int j = ActionDispatcher
                            .getDepth((CardGame) state.slots[8]);
                    index = 0;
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
                // Pair 2 is (4, counter 3 capped at range plus the seat's counter 1) and pair 3 is
                // (4, range plus counter 1). Counter 3 at 40, range 200 and counter 1 at 10 give
                // (4, 40) and (4, 210).
                if (flag) {
                    pairs[2].first = 4;
                    int reach;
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

    /**
     * Sets phase 1, then, when at most one seat has kind 1, caps every value in int slot 2 at a
     * level and gives the excess to the leader. On steps 1, 3, 5, 7, 9 and 10 it then moves the
     * hand on. It jumps straight to 11 when exactly one seat is of a kind other than 0 and 2.
     */
    public static void adjustState(CardGame state) {
        state.phase = 1;
        CardGame seats = (CardGame) state.slots[8];
        if (Engine.countByType((byte) 1, seats) <= 1) {
            int capToSecond;
            if (Engine.countByType((byte) 1, seats) == 1) {
                // The cap is the second-highest value when there is one kind-1 seat and no kind-4
                // seat, or no kind-1 seat and exactly one kind-4 seat.
                capToSecond = Engine.countByType((byte) 4, seats) == 0 ? 1 : 0;
            } else {
                capToSecond = Engine.countByType((byte) 4, seats) == 1 ? 1 : 0;
            }

            int kindOneValue = -1;
            int kindFourMax = -1;
            int kindFourSecond = -1;
            int maxValue = -1;
            int secondValue = -1;
            // One pass tracks the highest and second-highest of all values and of kind-4 seats,
            // and the value of the last kind-1 seat. Ties count: values 50 and 50 give a maximum
            // of 50 and a second value of 50.
            for (int index = 0; index < ActionRules.getCounter(2, seats); index++) {
                byte slot = (byte) index;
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
            // Only a strict leader is trimmed. With a leader at 300 and a cap of 120, the leader
            // loses 180, every other value above 120 is cut to 120, and the total removed goes
            // through addToTimer to the last seat that held the maximum.
            if (maxValue > secondValue) {
                int cap = 0;
                if (capToSecond != 0) {
                    cap = secondValue;
                } else {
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

            // delta counts seats of kinds other than 0 and 2. When it is not 1, step 1 goes to 3
            // or 4 by phase, 3 to 4, 5 to 6, 7 to 8, 9 to 10, and 10 only saves items.
            if (delta != 1) {
                switch ((byte) state.step) {
                    case 1:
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
                        // Step 9 deals, moves to 10, builds the layer matrix with sortUnique,
                        // saves items and copies counter 3 of findCommonNode into counter 2. The
                        // deal comes before sortUnique, which reads the seats' current values.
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
                // With a single seat left the cards are dealt and the hand jumps to step 11, which
                // isQuickMode treats like the showdown.
                shuffleDeck((CardGame) state.slots[8]);
                state.step = 11;
                sortUnique((CardGame) state.slots[8]);
            }
        }
    }

    /**
     * Clears counters 5 and 1, resets every nested entry through resetState, zeroes phase and
     * mode, and queues event 1 when counter 2 is positive.
     */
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

    /**
     * Copies a value between a state node and a target for one operand. Flag false stores from the
     * target into the state, and flag true applies the state to the target. Unhandled operands of
     * the listed types go to ActionRules.applyLayout, while unlisted types and type 184 with other
     * operands do nothing.
     */
    public static void applyOperand(int operand, boolean flag, CardGame state,
                                    CardGame target) {
        // Every type listed here shares one handling. Operand 14 either stores the target's
        // bounds or restores them and moves the target by the change in position.
        switch (target.type) {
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
                            // The stored bounds are applied and the target is moved by the change
                            // from its old x and y. Old 10,20 and new 15,20 move it by 5,0.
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
                            // Ints from 4 upward hold the stored offsets, and a nonzero phase adds
                            // them to the base values in ints 0 to 3.
                            if ((byte) state.phase != 0) {
                                values[index] += ((int[]) state.slots[2])[4 + index];
                            }
                        }
                        ActionRules.applyCellStyle(values[0], target);
                    } else {
                        int[] values = new int[1];
                        // Flag false stores the target's int 0 as the offset in int 4 of the
                        // state.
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
                            // The three components are stored from the target's short slot 2 into
                            // ints 4 to 6 of the state.
                            values[4 + 0] = components[0];
                            values[4 + 1] = components[1];
                            values[4 + 2] = components[2];
                        } else {
                            int[] values = (int[]) state.slots[2];
                            short[] components = new short[3];
                            if ((byte) state.phase != 0) {
                                // Each component is the sum wrapped to a byte and read as 0 to
                                // 255: 250 + 10 becomes 4.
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
                // Only operand 101 is handled for type 184. Any other operand and any other type
                // fall through with no effect.
                if (operand == 101) {
                    if (flag) {
                        // Flag true shows getTotal as text. Flag false parses the target's text
                        // back into int 4 of the state.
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



    public static short getChannelState() {
        // Reads the value of node 11 of active-state slot 12, which sendCommand posts to and
        // findByIndex passes on.
        return Engine.readValue((CardGame) ((CardGame) getActiveState().slots[12]).slots[11]);
    }

    /**
     * dir is the event code and isSwipe its argument. Codes -125 to -128 and -122 are first
     * forwarded through notifyAction. The result is true only for -125 when its key is handled,
     * and for -121 to -119 when handled or toggled.
     */
    public static boolean handleEvent(CardGame container, int dir, int isSwipe, CardGame component) {
        boolean result = false;

        // Forward the event, except a -122 event with a zero argument
        if ((dir == -127 || dir == -126 || dir == -128 || dir == -125 || dir == -122)
                && (dir != -122 || isSwipe != 0)) {
            Engine.notifyAction(component, container, dir, isSwipe);
        }

        switch (dir) {
        case -125:
            result = false;
            if (isSwipe == 0) {
                // -125 with argument 0 sends the container's attribute 7 as the key to the
                // component.
                result = ActionDispatcher.handleKey(getSlotValue(7, container), component);
            }
            break;
        case -121:
        case -120:
        case -119: {
            // -121 uses canHandleAction and -119 tryAdvance, while -120 handles nothing itself.
            // Unhandled keys 6 and 5 set the flag channel on slot 9 or slot 10, off for -121 and
            // on for the other two codes.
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
                    result = true;
                    break;
                }
                if (isSwipe == 5) {
                    ActionRules.setFlagChannel(!forward, (CardGame) component.slots[10]);
                    result = true;
                    break;
                }
            }
            result = handled;
            break;
        }
        case -117: {
            // Argument packs two 14-bit coordinates and a 4-bit value
            short[] pair = makePair((short) ((isSwipe >> 18) & 0x3fff), (short) ((isSwipe >> 4) & 0x3fff));
            byte x = (byte) ((isSwipe >> 0) & 0xf);

            switch (component.type) {
            case 9:
                // For type 9, canHandleAction(5) runs only when applyCardGroup declines, the seat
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
                // Type 25 tries the short areas first, then in order the slot 23 area (phase 0
                // only), the list's slot 7 and slot 8 areas, and the slot 21 area while it is
                // shown.
                if (!ActionDispatcher.checkShorts(x, pair, component)) {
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
                // Type 27 applies the group with the linked node in place of the packed byte, and
                // then still runs checkShorts with it.
                Engine.applyCardGroup((byte) ActionRules.getCountAt(2, ActionRules.getLinkedNode(component)), pair, component);
                ActionDispatcher.checkShorts(x, pair, component);
                break;
            default:
                ActionDispatcher.checkShorts(x, pair, component);
                break;
            }
            break;
        }
        case -116: {
            short[] pair = makePair((short) ((isSwipe >> 18) & 0x3fff), (short) ((isSwipe >> 4) & 0x3fff));
            short first = pair[0];
            // -116 only records the unpacked position in the component's slot 13 selection.
            short[] selection = (short[]) component.slots[13];
            selection[0] = first;
            selection[1] = pair[1];
            break;
        }
        case -115: {
            short[] pair = makePair((short) ((isSwipe >> 18) & 0x3fff), (short) ((isSwipe >> 4) & 0x3fff));
            byte x = (byte) ((isSwipe >> 0) & 0xf);
            switch (component.type) {
            case 179:
            case 9:
            case 138:
            case 14:
            case 151:
                // These screen types move toward the point. Type 25 applies it to its cards and,
                // with mode set, advances with 4 when counter 3 is 0 or with 3 otherwise.
                ActionDispatcher.moveTowardTarget(x, pair, component);
                break;
            case 25:
                Engine.applyToCards(x, pair, component);
                if (component.mode != 0) {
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
        return result;
    }

    /**
     * A fresh nine-int array replaces slot 4. New Java arrays already start at 0, and the loop
     * sets the same values again.
     */
    public static void resetCounters(CardGame item) {
        item.slots[4] = null;

        item.slots[4] = new int[9];
        for (int i = 0; i < 9; ++i) {
                ((int[]) item.slots[4])[i] = 0;
        }
    }

    /**
     * Prepares and starts a media node's Player. In player state 200, with a Player present or
     * startable, it prefetches it and records it in the root's cache (players in slot 1, age
     * stamps in slot 2, next stamp in counter 0), evicting one entry when no slot is free. Then,
     * in state 300 with mode 0 and the root's phase 0, it applies the volume and starts the
     * Player.
     */
    public static void startPlayback(CardGame item) {
        CardGame player = (CardGame) item.slots[1];

        if (ActionRules.getPlayerState(player) == 200
                && ((Player) player.slots[2] != null || ActionRules.startPlayer(player))) {
            CardGame root = ActionRules.getRoot();
            boolean allowFreeSlot = true;
            boolean done = false;
            while (!done) {
                acquireLock();
                try {
                    // The loop ends once the Player reports PREFETCHED or no cache slot can be
                    // found. A thrown error turns off free-slot use for the next pass, which then
                    // evicts instead.
                    if (((Player) player.slots[2]).getState() != Player.PREFETCHED) {
                        CardGame playerCache = (CardGame) root.slots[0];
                        String type = (String) player.slots[1];
                        // Oldest cached player of any type
                        int oldestStamp = Integer.MAX_VALUE;
                        int oldestIndex = -1;
                        boolean purge = false;

                        CardGame[] players = (CardGame[]) playerCache.slots[1];
                        // Oldest cached player of the same type
                        int oldestSameTypeStamp = Integer.MAX_VALUE;
                        int oldestSameTypeIndex = -1;
                        short sameTypeCount = 0;
                        int slot = -1;
                        boolean freeSlot = false;

                        acquireLock();
                        for (int i = 0; i < Engine.maxEntries; ++i) {
                            if (players[i] == null) {
                                if (allowFreeSlot && !purge) {
                                    slot = i;
                                    freeSlot = true;
                                    break;
                                }
                            } else if (((String) players[i].slots[1]) == type) {
                                ++sameTypeCount;
                            }

                            // Limit on cached players per media type
                            if (type.equals("audio/midi")) {
                                if (sameTypeCount == 2) {
                                    purge = true;
                                }
                            } else if (type.equals("audio/x-wav")) {
                                if (sameTypeCount == 8) {
                                    purge = true;
                                }
                            } else if (type.equals("audio/amr") && sameTypeCount == 1) {
                                purge = true;
                            }

                            if (players[i] != null && ((String) players[i].slots[1]) == type
                                    && ((int[]) playerCache.slots[2])[i] < oldestSameTypeStamp) {
                                oldestSameTypeStamp = ((int[]) playerCache.slots[2])[i];
                                oldestSameTypeIndex = i;
                            }

                            // The oldest entry overall is tracked only until purge is set.
                            if (((int[]) playerCache.slots[2])[i] < oldestStamp && !purge && players[i] != null) {
                                oldestStamp = ((int[]) playerCache.slots[2])[i];
                                oldestIndex = i;
                            }
                        }

                        // With purge the oldest entry of the same type is evicted, otherwise the
                        // oldest overall. An index of -1 means nothing can be evicted, and the
                        // loop then stops.
                        if (!freeSlot) {
                            if (purge) {
                                oldestIndex = oldestSameTypeIndex;
                            }

                            if (oldestIndex != -1) {
                                // Evict the chosen player to make room
                                CardGame evicted = players[oldestIndex];
                                // If the evicted player is slot 0 of the parent of the root's
                                // first channel, it is deallocated and dropped from the cache.
                                // Otherwise stopMedia closes it.
                                boolean inUse = false;
                                for (int i = 0; i < 1; ++i) {
                                    if ((CardGame) ActionDispatcher.getParent(
                                            ((CardGame[]) ActionRules.getRoot().slots[1])[i]).slots[0] == evicted) {
                                        inUse = true;
                                        break;
                                    }
                                }
                                if (inUse) {
                                    releasePlayer(evicted);
                                } else {
                                    stopMedia(evicted);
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
                            // Each player is stamped with the cache's counter 0 before it is
                            // incremented, so newer players have higher stamps and the smallest
                            // stamp is the oldest.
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
            // Playback starts only in player state 300 with item mode 0 and the root's phase 0,
            // and step is cleared before the Player starts.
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
                // Counter 0 counts the retries, so at most 20 extra attempts are made.
                Engine.setCounter(0, ActionRules.getCounter(0, item) + 1, item);
                startPlayback(item);
            }
        }

        ActionRules.releaseLock();
    }

    public static void resetHistory(CardGame item) {
        item.slots[5] = null;

        // Same as resetCounters, for the nine-int array in slot 5.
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
        // Type 137 reads slots[14]; every other type reads slots[9].
        if (component.type != 137) {
            // selectTarget only chooses between slots 9 and 14 and does not check the result for
            // null.
            select = (CardGame) component.slots[9];
        } else {
            select = (CardGame) component.slots[14];
        }

        return select;
    }

    /**
     * Removes the player from the root's slot 0 list and deallocates its Player while holding the
     * lock. Errors are ignored, and the Player stays in slot 2.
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

    /**
     * Shows a pop-up that has been pulled from the queue. Every path calls applyState. Types 39,
     * 44 and 68 join the active state's slot 8 list only while counter 1 is positive, type 34
     * always joins it, and type 44's modes 8 to 11 set the next flag first.
     */
    public static void dispatchCommand(CardGame item) {
        switch (item.type) {
        case 39:
        case 68:
            // Types 39 and 68 transfer into active-state slot 8 only while counter 1 is positive.
            // The state is applied in every case.
            if (ActionRules.getCounter(1, item) > 0) {
                Engine.addChild(item, (CardGame) getActiveState().slots[8]);
            }
            applyState(item);
            break;
        case 96:
            applyState(item);
            if ((byte) item.mode == 1) {
                // Mode 1 shows text entry 1 of the content in the label in slot 6.
                applyLocale((TextBuffer) Engine.getEntry(1, (CardGame) ((CardGame) item.slots[3]).slots[1]),
                        (CardGame) item.slots[6]);
                // Its OK (the screen's other soft key) answers the venue screen as a hint's
                // follow-up does (22, ActionDispatcher.handleKey 25): it closes and the visit goes on.
                ActionRules.setFlagAndApply(22, (CardGame) item.slots[6]);
            }
            break;
        case 44:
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
            // The row chosen at the player's last turn (still the list's selection) loses its
            // look, as moving off it does (ActionRules.moveSelection): only the row fire applies
            // is lit.
            CardGame rows = (CardGame) item.slots[17];
            ActionDispatcher.setFlags(false, false, getSlotAt(ActionRules.getCountAt(2, rows), rows));

            // With cursor set, the highlighted row follows the first value of the layer base's
            // slot 1 pair: 1 or 2 give row 0, 3 or 4 give row 1 with the amount in counter 4 and
            // label 3, 5 gives row 2, and anything else row 3. Cursor is then cleared.
            int scoreRow = 0;
            if (item.cursor != 0) {
                Pair p = ((Pair) ((CardGame) getLayerBase().slots[1]).slots[5]);
                scoreRow = 3;
                switch (p.first) {
                case 1:
                case 2:
                    scoreRow = 0;
                    break;
                case 3:
                case 4:
                    scoreRow = 1;
                    Engine.setCounter(4, p.second, item);

                    CardGame clock = ((CardGame[]) item.slots[18])[3];
                    applyLocale(new TextBuffer(ActionRules.getCounter(4, item)), clock);
                    break;
                case 5:
                    scoreRow = 2;
                    break;
                default:
                    break;
                }

                Engine.setSelected(scoreRow, true, (CardGame) item.slots[17]);

                item.cursor = 0;
            } else {
                // Without cursor, row 2 is highlighted when turn is set, which is the row
                // applyState leaves active in that case, and row 0 otherwise.
                if (item.turn != 0) {
                    scoreRow = 2;
                }
                Engine.setSelected(scoreRow, true, (CardGame) item.slots[17]);
            }

            // The chosen row gets a -127 event with argument 1 from the owner in slot 1, and
            // counter 2 is reset before the pop-up joins the active list.
            Engine.notifyAction((CardGame) item.slots[1],
                           getSlotAt(scoreRow, (CardGame) item.slots[17]), -127, 1);
            Engine.setCounter(2, 0, item);

            Engine.addChild(item, (CardGame) getActiveState().slots[8]);

            break;
        }
        default:
            applyState(item);
            break;
        }
    }

    /**
     * Fills the text view in slot 16 from the row selected in slot 17. Rows 0 and 2 to 6 show
     * entry 5 + row, and row 1 adds entry 14. Row 7 shows entry 12, a version line and entry 13,
     * and any other row shows an empty text.
     */
    public static void buildManifestText(CardGame component) {
        CardGame textView = (CardGame) component.slots[16];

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
            // The expected version is 1, a dot, 34, a dot and 41, built from number buffers and
            // compared with the MIDlet-Version property. On a mismatch -Error is appended.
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
            // Only ASCII a to z are upper-cased, by subtracting 32.
            for (int i = 0; i < length; i++) {
                short ch = version.chars[i];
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

    /**
     * Adds one hand's increment, counter 5 of the control node, to the player's statistics.
     * Counters 7 and 13 grow by 1 and 23 by the increment, 15 keeps the highest increment, and 14
     * gets the mean 23 / 13. At step 10, counter 8 grows and channel 10 is marked when at least
     * two of seats 0 to 3 have mode set and kind 0.
     */
    public static void updateTiming(CardGame player) {
        CardGame control = ActionRules.resolveRoot(
                        (CardGame) getInner(
                                        (CardGame) ((CardGame) getActiveState().slots[12]).slots[6]).slots[19]);

        if (ActionRules.getCounter(5, control) > 0) {
            int increment = ActionRules.getCounter(5, control);
            if ((byte) getLayerBase().step == 10) {
                ActionDispatcher.addClampedValue((byte) 8, 1, player);

                if (!ActionDispatcher.isZeroCount((CardGame) ((CardGame) getActiveState().slots[12]).slots[9])) {
                    CardGame seats = (CardGame) getInner(
                                    (CardGame) ((CardGame) getActiveState().slots[12]).slots[6]).slots[19];
                    int faceUp = 0;
                    for (short j = 0; j < 4; ++j) {
                        CardGame item = findSlot((byte) j, seats);
                        if (!(item.mode == 0) &&
                                        ActionDispatcher.getKindByte(item) == 0) {
                            ++faceUp;
                        }
                    }

                    if (faceUp >= 2) {
                        ActionDispatcher.markChannelUsed((byte) 10, player);
                    }
                }
            } else if (increment >= 10000) {
                // Away from step 10, an increment of 10000 or more marks channel 12.
                ActionDispatcher.markChannelUsed((byte) 12, player);
            }

            ActionDispatcher.addClampedValue((byte) 7, 1, player);

            ActionDispatcher.addToCounter((byte) 13, 1, player);
            ActionDispatcher.addToCounter((byte) 23, increment, player);

            if (Engine.getCounterValue((byte) 15, player) < increment) {
                // Record value
                setClampedValue((byte) 15, increment, player);
            }

            if (!Engine.isFull(player)) {
                // Mean value
                setClampedValue((byte) 14, Engine.getCounterValue((byte) 23, player) /
                        Engine.getCounterValue((byte) 13, player), player);
            }

            // An increment of 5000 or more that equals the control node's counter 2 marks channel
            // 9.
            if (increment >= 5000 && increment == ActionRules.getCounter(2,
                                                                       control)) {
                ActionDispatcher.markChannelUsed((byte) 9, player);
            }
        }
    }

    /**
     * Reads the byte of the slot 1 queue at counter 0 and advances counter 0, so repeated calls
     * read the queue in order.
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

        // The three-entry int arrays in slots 11 to 13 and the flags in slot 8 start at -256 and
        // false, one per entry. Slot 9 keeps the component.
        smap.slots[13] = ActionDispatcher.newZeroedArray(3);
        smap.slots[12] = ActionDispatcher.newZeroedArray(3);
        smap.slots[11] = ActionDispatcher.newZeroedArray(3);
        smap.slots[8] = new boolean[3];
        smap.slots[9] = component;

        smap.turn = 1;

        // Eighteen counters are zeroed, every index from 6 to 24 except 13.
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

        // Slots 5 and 10 share one Pair, so a change made through either is seen through both.
        smap.slots[5] = new Pair();
        smap.slots[10] = (Pair) smap.slots[5];

        // Saved parameters are restored only when the caller did not ask for a cleared state.
        if (!cleared) {
            ActionDispatcher.restoreParams(smap);
        }
    }

    public static void removeAt(int index, ByteQueue queue) {
        // Indexes outside 0 to size - 1 are ignored. Removing index 1 from 5, 6, 7 gives 5, 7 with
        // size 2, and the old last byte stays in the array past the size.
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
     * Writes s into d in a layout chosen by s.type. Type 190 writes its parts one after another
     * and recurses into each history entry.
     */
    public static void copyState(CardGame d, CardGame s) {
        switch (s.type) {
        case 103:
        {
            // Type 103 writes its slot 14 pair as a byte and an int before its header.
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
            // Type 161 writes its counters 0, 1 and 2 as three ints.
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
            // Each of ten history entries writes its own record, or three -1 ints in its place
            // when empty.
            for (int i = 0; i < 10; ++i) {
                if (history[i] == null) {
                    Engine.writeInt(-1, d);
                    Engine.writeInt(-1, d);
                    Engine.writeInt(-1, d);
                } else {
                    copyState(d, history[i]);
                }
            }

            Engine.copyPlayers(d, s);


            // Then come counter 2 of slot 14, mode as 0 or 1, step, and the seat indexes of slots
            // 13 and 12 within slot 8, written as bytes.
            Engine.writeInt(ActionRules.getCounter(2,
                    (CardGame) s.slots[14]), d);

            appendByte((byte) ((s.mode == 1) ? 1 : 0), d);
            appendByte((byte) s.step, d);

            appendByte(ActionDispatcher.indexOf((CardGame) s.slots[13], (CardGame) s.slots[8]), d);
            appendByte(ActionDispatcher.indexOf((CardGame) s.slots[12], (CardGame) s.slots[8]), d);

            break;
        }
        default:
            // Other types write their record, counter 4, five bytes each from slots 4 and 5, and
            // phase.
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
        // list[0] is the entry count. With 5 entries, -1 becomes 4 when wrapping (list[6] set) or
        // 0 otherwise, and 5 becomes 0 or 4.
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
        // When loc is first, or indexOf returns a negative value, this wraps to the last entry,
        // at counter 2 minus 1.
        int pos = ActionDispatcher.indexOf(loc, player) - 1;
        if (pos < 0) {
            pos = ActionRules.getCounter(2, player) - 1;
        }

        return ((CardGame[]) player.slots[1])[pos];
    }

    /**
     * A screen with no current pop-up in slot 7 takes the first queued one when canPullPopup
     * allows it. The entry becomes current, the counters and texts are loaded from the first nodes
     * of slots 10 and 9, and its opcode starts it.
     */
    public static void rotateQueue(int frame, int delta, CardGame screen) {
        // A new entry is pulled only when no current entry is set and the screen is on show with
        // an entry queued.
        if (((CardGame) screen.slots[7]) == null && canPullPopup(screen)) {
            // Pull in the next entry from the queue
            CardGame list = (CardGame) screen.slots[8];
            // Entry 0 is taken, the rest shift down by one, counter 0 drops by one, and the freed
            // last place is set to null.
            CardGame entry = ((CardGame[]) list.slots[1])[0];
            for (int i = 0; i < ActionRules.getCounter(0, list) - 1; ++i) {
                ((CardGame[]) list.slots[1])[i] = ((CardGame[]) list.slots[1])[i + 1];
            }
            Engine.setCounter(0, ActionRules.getCounter(0, list) - 1, list);
            ((CardGame[]) list.slots[1])[ActionRules.getCounter(0, list)] = null;
            screen.slots[7] = entry;

            // Counters 5 and 0 take attribute 7 of the first node in slots 10 and 9, and the
            // characters of each node's record 0 are appended to text slots 4 and 3.
            Engine.setCounter(5, getSlotValue(7, (CardGame) ((CardGame)
                            screen.slots[10]).slots[0]), screen);
            Engine.setCounter(0, getSlotValue(7, (CardGame) ((CardGame)
                            screen.slots[9]).slots[0]), screen);
            TextBuffer local = (TextBuffer) screen.slots[4];
            Engine.appendChars(Engine.toChars(Engine.getRecord(0, (CardGame)
                    ((CardGame) screen.slots[10]).slots[0])), local);

            TextBuffer local2 = (TextBuffer) screen.slots[3];
            Engine.appendChars(Engine.toChars(Engine.getRecord(0, (CardGame)
                    ((CardGame) screen.slots[9]).slots[0])), local2);

            // index keeps the entry's mode byte before dispatchOpcode starts it.
            screen.index = ActionRules.getModeByte((CardGame) screen.slots[7]);

            ActionRules.dispatchOpcode((CardGame) screen.slots[7]);
        }
    }

    /**
     * Stores a value clamped to +/-2140000000 in the component's value table.
     */
    public static void setClampedValue(byte index, int value, CardGame component) {
        // Nothing is stored while isFull reports true. Values past either limit are cut, so
        // 2150000000 is stored as 2140000000.
        if (!Engine.isFull(component)) {
            ((int[]) component.slots[3])[index] = value >= 2140000000 ? 2140000000
                : value <= -2140000000 ? -2140000000 : value;
        }
    }

    /**
     * Sets status 4, shows content slot 7 (type 34 first sets its rows), updates the layout, fills
     * text view slot 5 with the trimmed target text and its penalty flag unless the pop-up is type
     * 68 mode 18, and refreshes the view.
     */
    private static void applyState(CardGame item) {
        Engine.setStatus((byte) 4, item);

        // Type 34 sets active and enabled flags per row: row 0 follows turn, row 1 follows
        // selected and row 2 follows index.
        if (item.type !=
                34) {
            ActionDispatcher.setEnabled(true, (CardGame) item.slots[7]);
        } else {
            // For type 34, rows 0 to 2 of the list in slot 17 are active while turn, selected and
            // index are 0. Labels 3 and 4 follow selected and index, and label 1 is hidden when
            // turn is set.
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

        // The text view is updated for every type except 68. For type 68 it is updated only when
        // mode is not 18.
        if (item.type !=
                68) {
            CardGame textView = (CardGame) item.slots[5];

            TextBuffer text = ActionDispatcher.trimSpaces(ActionDispatcher.getTarget(item));
            int penalty = ActionRules.getPenalty(item);
            applyLocale(text, textView);
            ActionRules.setFlagAndApply(penalty, textView);
        } else if ((byte) item.mode !=
                18)
        {
            CardGame textView = (CardGame) item.slots[5];

            TextBuffer text = ActionDispatcher.trimSpaces(ActionDispatcher.getTarget(item));
            int penalty = ActionRules.getPenalty(item);
            applyLocale(text, textView);
            ActionRules.setFlagAndApply(penalty, textView);
        }

        Engine.refreshView(item);
    }

    /**
     * Clears the current entry and starts an empty queue.
     */
    public static void initQueue(CardGame component) {
        // Slot 9 holds the queue as a Vector here, while rotateQueue and hasRemainingItems read
        // queued entries through slot 8.
        component.slots[7] = null;

        Vector queue = new Vector(0, 32);

        component.slots[9] = queue;
    }



  /**
   * Removes entry slot from the card's chain. Its panel (slot 3) stops playback and leaves the
   * active list, the entry is unlinked from its neighbours (slot 1 previous, slot 2 next), and the
   * card leaves the active list once its chain is empty. If the panel was active before, the
   * entry's counter 0 is dispatched as an action on node 3 of active-state slot 12.
   */
  public static void unlinkSlot(byte slot, CardGame card) {
    CardGame entry = ((CardGame[]) card.slots[0])[slot];
    // Activity is read before removeFromList, because removing the panel from the active list
    // changes what isActive reports.
    boolean flag = isActive((CardGame) entry.slots[3]);
    ActionRules.updatePlayback((CardGame) entry.slots[3]);
    ActionDispatcher.removeFromList((CardGame) entry.slots[3], (CardGame) getActiveState().slots[8]);
    CardGame head = (CardGame) card.slots[1];
    entry = ((CardGame[]) card.slots[0])[slot];
    if (entry != null) {
      CardGame next = (CardGame) entry.slots[2];
      CardGame prev = (CardGame) entry.slots[1];
      if (prev != null) {
        prev.slots[2] = next;
        entry.slots[1] = null;
      }

      // The head's slot 0 tracks the last entry, so removing the last entry makes its previous
      // entry the new last.
      if (next != null) {
        next.slots[1] = prev;
        entry.slots[2] = null;
      } else {
        head.slots[0] = prev;
      }
    }

    head = (CardGame) card.slots[1];
    entry = (CardGame) head.slots[0];
    if (entry == null) {
      ActionDispatcher.removeFromList(card, (CardGame) getActiveState().slots[8]);
    }

    if (flag) {
      entry = (CardGame) getActiveState().slots[12];
      CardGame target = (CardGame) entry.slots[3];
      entry = ((CardGame[]) card.slots[0])[slot];
      int index = ActionRules.getCounter(0, entry);
      ActionDispatcher.dispatchAction(index, target);
    }

  }

  // Draws a tiled source region repeatedly over the given area, clipped to the sprite's bounds.
  public static void tileRegion(CardGame node, short tileW, short tileH, short padX, short padY, short srcX, short srcY, short srcW, short srcH, short x, short y, short width, short height, int mirrorFlags, CardGame sprite) {
    boolean mirrorX = ActionRules.isSpecialState(mirrorFlags);
    boolean mirrorY = Engine.isMirrored(mirrorFlags);
    // The sprite holds the origin in cursor and selected, and the clip rectangle in step, index,
    // turn and mode as x, y, width and height.
    short originX = sprite.cursor;
    short originY = sprite.selected;
    short left = (short) (x + originX);
    short top = (short) (y + originY);
    int clipRight = sprite.step + sprite.turn;
    int right = left + width;
    int clipBottom = sprite.index + sprite.mode;
    int bottom = top + height;
    // The area is shifted by the origin and cut to the clip. An empty width or height draws
    // nothing and leaves phase unchanged.
    if (sprite.step > left) {
      left = sprite.step;
    }

    if (sprite.index > top) {
      top = sprite.index;
    }

    if (clipRight < right) {
      right = clipRight;
    }

    if (clipBottom < bottom) {
      bottom = clipBottom;
    }

    short visibleW = (short) (right - left);
    short visibleH = (short) (bottom - top);

    if (visibleW > 0) {
      if (visibleH <= 0) {
        return;
      }

      int startX = left - originX;
      int endX = startX + visibleW;
      int rowY = top - originY;
      int endY = rowY + visibleH;
      int stepY;
      for (; rowY < endY; rowY += stepY) {
        // rowOffset is where rowY falls inside its tile, and each pass draws up to the tile's end.
        // With y 0, tile height 16 and a visible start at 10, the first pass draws 6 rows and then
        // whole tiles follow.
        int rowOffset = (rowY - y) % tileH;
        int rowSpan;
        if (tileH < (rowSpan = endY - rowY + rowOffset)) {
          rowSpan = tileH;
        }

        stepY = rowSpan - rowOffset;
        int dstOffY;
        // Padding leaves blank space at the start of each tile: drawing moves down by whatever
        // padding remains, and the source row skips what is already past it.
        if ((dstOffY = padY - rowOffset) < 0) {
          dstOffY = 0;
        }

        int srcRow;
        if ((srcRow = rowOffset - padY) < 0) {
          srcRow = 0;
        }

        int srcBottom;
        // The source height caps each tile's drawn rows, and an empty overlap draws a zero-height
        // piece.
        if (srcH < (srcBottom = rowSpan - padY)) {
          srcBottom = srcH;
        }

        int rowHeight;
        if ((rowHeight = srcBottom - srcRow) < 0) {
          rowHeight = 0;
        }

        // Mirroring reads the source from the other end: srcRow becomes srcH - srcBottom, and
        // columns work the same way with srcW.
        if (mirrorY) {
          srcRow = srcH - srcBottom;
        }

        int stepX;
        for (int colX = startX; colX < endX; colX += stepX) {
          int colOffset = (colX - x) % tileW;
          int colSpan;
          if (tileW < (colSpan = endX - colX + colOffset)) {
            colSpan = tileW;
          }

          stepX = colSpan - colOffset;
          int dstOffX;
          if ((dstOffX = padX - colOffset) < 0) {
            dstOffX = 0;
          }

          int srcCol;
          if ((srcCol = colOffset - padX) < 0) {
            srcCol = 0;
          }

          int srcRight;
          if (srcW < (srcRight = colSpan - padX)) {
            srcRight = srcW;
          }

          int colWidth;
          if ((colWidth = srcRight - srcCol) < 0) {
            colWidth = 0;
          }

          if (mirrorX) {
            srcCol = srcW - srcRight;
          }

          // phase is 1 while tiles are drawn and is set back to 0 after the last one.
          sprite.phase = 1;
          ActionRules.drawSprite(node, (short) (colX + dstOffX), (short) (rowY + dstOffY), (short) (srcX + srcCol), (short) (srcY + srcRow), (short) colWidth, (short) rowHeight, mirrorFlags, sprite);
        }
      }

      sprite.phase = 0;
    }
  }

  /**
   * Byte 1 of the byte array in slot 0 of the node's slot 1. getCount uses it for a font, and
   * layoutLines multiplies line counts by it.
   */
  public static int getHeaderByte(CardGame node) {
    return ((byte[]) ((CardGame) node.slots[1]).slots[0])[1];
  }

  /**
   * Stores the option count in counter 2. For type 10 with a product check due, it also splits the
   * comma-separated MG_PRODUCTS property into slot 2 (count in counter 0) and entry 0 of the slot
   * 4 content into slot 3 (count in counter 1), each once. It clears counter 2 when no slot 3 name
   * matches a slot 2 name.
   */
  public static void checkProductList(int count, CardGame node) {
    TextBuffer text;
    CardGame list;

    // Nodes whose type is not 10 only copy count and the child's counter 0; product filtering
    // applies to kind 10 only.
    if (node.type != 10) {
      Engine.setCounter(2, count, node);
      Engine.setCounter(1, ActionRules.getCounter(0, (CardGame) node.slots[1]), node);
    } else {
      Engine.setCounter(2, count, node);
      if (Engine.needsProductCheck(node)) {
        if ((TextBuffer[]) node.slots[2] == null) {
          text = new TextBuffer(Engine.getAppProperty(ActionDispatcher.encodeString("MG_PRODUCTS")));
          count = 0;
          // A missing or empty property leaves counter 0 at 0, which skips the matching loop and
          // so clears counter 2.
          if (ActionDispatcher.isNotNullString(text, node)) {
            TextBuffer separator = new TextBuffer(ActionDispatcher.encodeString(","));
            list = new CardGame(text, separator);
            count = ActionRules.countRuns(list);
            node.slots[2] = ActionDispatcher.splitSegments(list, count, node);
          }

          Engine.setCounter(0, count, node);
        }

        if ((TextBuffer[]) node.slots[3] == null) {
          text = (TextBuffer) Engine.getEntry(0, (CardGame) ((CardGame) node.slots[4]).slots[1]);
          TextBuffer separator = new TextBuffer(ActionDispatcher.encodeString(","));
          list = new CardGame(text, separator);
          Engine.setCounter(1, ActionRules.countRuns(list), node);
          node.slots[3] = ActionDispatcher.splitSegments(list, ActionRules.getCounter(1, node), node);
        }

        int valid = 0;
        if (ActionRules.getCounter(0, node) > 0) {
          for (int i = 0; i < ActionRules.getCounter(1, node); i++) {
            text = ((TextBuffer[]) node.slots[3])[i];
            for (int j = 0; j < ActionRules.getCounter(0, node); j++) {
              if (ActionDispatcher.sameKeys(((TextBuffer[]) node.slots[2])[j], text)) {
                valid = 1;
                break;
              }
            }
            if (valid != 0) {
              break;
            }
          }
        }
        if (valid == 0)
          Engine.setCounter(2, 0, node);
      }
    }
  }

  /**
   * Sets pending byte 0 through applyByKind, then undoes steps, flushing after each, until step is
   * back at the value it had at the call, and clears mode. The loop does not run if step has not
   * changed.
   */
  public static void rewind(CardGame node) {
    byte start = (byte) node.step;
    applyByKind((byte) 0, node);
    for (; start != (byte) node.step; ActionDispatcher.flushState(node)) {
      Engine.undoStep(node);
    }

    node.mode = 0;
  }

  /**
   * Splits each seat's total (int slot 2) into layers in matrix slot 3, one layer per distinct
   * kind-4 total, and sets counter 3 to the layer count. Totals 50, 100 and 200 with kind-4 seats
   * at 50 and 100 give layers of 50, 50 and 100 for the 200 seat, and counter 3 is 3.
   */
  private static void sortUnique(CardGame node) {
    int count = Engine.countByType((byte) 4, node);
    ActionDispatcher.clearMatrix(node);
    int n;
    for (n = 0; n < ActionRules.getCounter(2, node); n++) {
      ((int[][]) node.slots[3])[0][n] = ((int[]) node.slots[2])[n];
    }

    // Without kind-4 seats there is a single layer, and row 0 keeps the full totals.
    if (count == 0) {
      Engine.setCounter(3, 1, node);
    } else {
      int[] values = new int[ActionRules.getCounter(2, node)];
      int k = 0;
      for (byte i = 0; i < ActionRules.getCounter(2, node); i++) {
        CardGame slot = findSlot(i, node);

        if (ActionDispatcher.getKindByte(slot) == 4) {
          values[k] = ((int[]) node.slots[2])[i];
          k++;
        }
      }

      // The kind-4 totals are sorted high to low and duplicates removed, so 100, 50, 50 become
      // 100, 50 with n = 2.
      ActionDispatcher.sortDescending(values, count);
      int unique = 0;
      int j;
      for (j = 0; j < count; j++) {
        if (j == 0 || values[unique - 1] != values[j]) {
          values[unique] = values[j];
          unique++;
        }
      }

      n = unique;
      ActionDispatcher.sortDescending(values, unique);
      int[] keys = new int[ActionRules.getCounter(2, node)];
      for (j = 0; j < ActionRules.getCounter(2, node); j++) {
        keys[j] = ((int[]) node.slots[2])[j];
      }

      ActionDispatcher.sortDescending(keys, ActionRules.getCounter(2, node));
      Engine.setCounter(3, n, node);
      // A total above the highest kind-4 total adds one more layer for what stays above it.
      if (keys[0] > values[0]) {
        Engine.setCounter(3, ActionRules.getCounter(3, node) + 1, node);
      }

      // Layer i has the size of the gap between neighbouring kind-4 totals, smallest first. Any
      // seat holding more than that in row i keeps the size there and carries the rest to row i +
      // 1.
      for (int i = 0; i < ActionRules.getCounter(3, node) - 1; i++) {
        int layerSize = values[n - i - 1];
        if (i != 0) {
          layerSize -= values[n - i];
        }

        for (j = 0; j < ActionRules.getCounter(2, node); j++) {
          if (((int[][]) node.slots[3])[i][j] - layerSize > 0) {
            ((int[][]) node.slots[3])[i + 1][j] = ((int[][]) node.slots[3])[i][j] - layerSize;
            ((int[][]) node.slots[3])[i][j] = layerSize;
          }
        }
      }
    }

  }

  /**
   * Marks the app as exiting, closes the active dialog, disposes the root tree and runs the
   * garbage collector. When launchUrl is set it asks the platform to open app.url before
   * notifyDestroyed, and a failing request is ignored.
   */
  public static void exitApp(texasholdemDeluxe app) {
    app.exiting = true;
    ActionDispatcher.closeDialog(Engine.activeGame);
    Engine.disposeAll(ActionRules.getRoot());
    System.gc();
    if (app.launchUrl) try {
      ((MIDlet) app).platformRequest(app.url);
    } catch (Exception e) {}

    ((MIDlet) app).notifyDestroyed();

  }

  /**
   * Draws count characters of str from offset at x, y with a font made of a glyph table (slot 1)
   * and an image sheet (slot 0). A negative count draws to the end of the text and 0 draws
   * nothing. Fonts whose header byte 0 is above 3 add a kerning step from searchSorted between
   * neighbouring glyphs.
   */
  public static void playSequence(CardGame node, TextBuffer str, short x, short y, int offset, int count, CardGame font) {
    CardGame glyphs = (CardGame) font.slots[1];
    CardGame sheet = (CardGame) font.slots[0];
    short penX = x;
    int n = count;
    if (count == 0) {
      return;
    }
    if (count < 0) {
      n = ActionDispatcher.countChars(str.chars) - offset;
    }
    int pos = offset;
    boolean first = true;
    if (((byte[]) glyphs.slots[0])[0] > 3) {
      // Kerning pairs are applied between consecutive glyphs.
      int next = offset + 1;
      // mapKeyCode is told whether a character is the last one. Code 0, or glyph 65535 from
      // indexOfShort, skips a character without moving the pen.
      short key = ActionRules.mapKeyCode(str.chars[offset], n == 1, glyphs);
      for (; n > 1; n--) {
        short prev = key;
        short code = ActionRules.mapKeyCode(str.chars[next++], n == 2, glyphs);
        key = code;
        if (prev != 0) {
          int glyph = indexOfShort(prev, glyphs);
          if (glyph != 65535) {
            penX = Engine.drawGlyph(sheet, node, glyph, penX, y, first, glyphs);
            first = false;
            int w = ActionRules.searchSorted(prev, code, glyphs);
            if (w != -1) {
              // The kerning step is column 1 of row w in the glyph table's int matrix.
              penX += ((int[][]) glyphs.slots[1])[w][1];
            }
          }
        }
      }
      if (key != 0) {
        int glyph = indexOfShort(key, glyphs);
        if (glyph != 65535) {
          Engine.drawGlyph(sheet, node, glyph, penX, y, first, glyphs);
        }
      }
    } else {
      do {
        short code = ActionRules.mapKeyCode(str.chars[pos++], n == 1, glyphs);
        if (code != 0) {
          int glyph = indexOfShort(code, glyphs);
          if (glyph != 65535) {
            penX = Engine.drawGlyph(sheet, node, glyph, penX, y, first, glyphs);
            first = false;
          }
        }
      } while (--n != 0);
    }
  }

  /**
   * phase holds the active flag, and going inactive also updates the playback of slot 1.
   */
  public static void setActive(boolean active, CardGame node) {
    node.phase = (short) (active ? 1 : 0);
    if (!active)
      ActionRules.updatePlayback((CardGame) node.slots[1]);
  }

  /**
   * Places the target's slot 0 node beside src. Pending types -1 and 2 to 6 put it at src's
   * absolute x, vertically centered, and move it to the end of its queue. Type -3 puts it just
   * left of src's centered text: src at y 100 with height 40 and a target 20 high gives y 110.
   */
  public static void alignToTarget(CardGame src, CardGame target) {
    if (src instanceof CardGame && ActionRules.isChainReachable(src.type, (short) 16)) {
      byte resType = (byte) src.pending;
      if (resType == -1 || resType == 6 || resType == 5 || resType == 3 || resType == 4 || resType == 2) {
        // getShortArray gives the absolute x from computeOffset and the y from
        // getAccumulatedOffset.
        short[] positions = ActionRules.copyShorts(getShortArray(src));
        CardGame child = (CardGame) target.slots[0];
        ActionDispatcher.setPosition(positions[0], (short) (positions[1] + ActionDispatcher.getHeight(src) / 2 - ActionDispatcher.getHeight((CardGame) target.slots[0]) / 2), child);
        updateQueue((CardGame) target.slots[0]);
        return;
      }
      if (resType == -3) {
        short[] positions = ActionRules.copyShorts(getShortArray(src));
        short width = getWidth(src);
        CardGame menu = Engine.getChild(0, src);
        CardGame panel = (CardGame) menu.slots[4];
        // The text width comes from readRange over the menu text with the panel's font, and
        // makePair is used only to pick that value.
        short textWidth = makePair((short) ActionRules.readRange(Engine.getText(menu), 0, -1, panel), (short) getHeaderByte(panel))[0];
        CardGame alsoTarget = (CardGame) target.slots[0];
        ActionDispatcher.setPosition((short) (positions[0] + (width - textWidth) / 2 - getWidth((CardGame) target.slots[0])),
            (short) (positions[1] + ActionDispatcher.getHeight(src) / 2 - ActionDispatcher.getHeight((CardGame) target.slots[0]) / 2), alsoTarget);
      }
    }
  }

  /**
   * Takes a screen apart. Its slot 11 view leaves the active list, the slot 7 content is relinked
   * and released, the first nodes of slots 10 and 9 are cleared, the slot 12 node is unlinked,
   * slot 2 is released, the slot 8 list is released and emptied, and the slot 5 holder is released
   * when slot 6 is set.
   */
  public static void releaseScreen(CardGame node) {

    if ((CardGame) node.slots[11] != null) {
      ActionDispatcher.removeFromList((CardGame) node.slots[11], (CardGame) getActiveState().slots[8]);
    }

    // updateLinks runs before the content is released, while slot 7 still holds it.
    if ((CardGame) node.slots[7] != null) {
      ActionDispatcher.updateLinks(node);
    }

    if ((CardGame) node.slots[7] != null) {
      ActionDispatcher.release((CardGame) node.slots[7]);
    }

    node.slots[7] = null;
    ((CardGame) node.slots[10]).slots[0] = null;

    ((CardGame) node.slots[9]).slots[0] = null;

    if ((CardGame) node.slots[12] != null) {
      linkChild(null, (CardGame) node.slots[12]);
      node.slots[12] = null;
    }

    if ((CardGame) node.slots[2] != null) {
      ActionDispatcher.release((CardGame) node.slots[2]);
    }

    CardGame list;
    list = (CardGame) node.slots[8];
    ActionDispatcher.release(list);
    int j = 0;

    // The seven entries of list's slot-1 array are cleared and its counter reset, so it can be
    // filled again.
    for (j = 0; j < 7; j++) {
      ((CardGame[]) list.slots[1])[j] = null;
    }

    Engine.setCounter(0, 0, list);
    if ((CardGame) node.slots[6] != null) {
      ActionDispatcher.releaseTree((CardGame) node.slots[5]);
      node.slots[5] = null;
      node.slots[6] = null;
    }

  }

  /**
   * Shows the number as text in the node's slot 14 label. The parameter is reused to hold that
   * label.
   */
  public static void showMessage(int value, CardGame node) {
    TextBuffer text = new TextBuffer();
    Engine.appendChars(new TextBuffer(value).chars, text);
    node = (CardGame) node.slots[14];
    applyLocale(text, node);
  }

  public static void updateButtons(byte placement, CardGame node) {
    // Placement 0 hides the slot 7 panel and shows the slot 11 nodes of slots 5 and 6. Placement 1
    // shows the panel and its first two children only when attribute 4 is 0, and hides those two
    // nodes. Placement 2 hides all three, and any other value changes nothing.
    switch (placement) {
    default:
      break;

    case 0:
      ActionDispatcher.setEnabled(false, (CardGame) node.slots[7]);
      ActionDispatcher.setEnabled(true, (CardGame) ((CardGame) node.slots[5]).slots[11]);
      ActionDispatcher.setEnabled(true, (CardGame) ((CardGame) node.slots[6]).slots[11]);
      break;

    case 1:
      if (getSlotValue(4, node) == 0) {
        ActionDispatcher.setEnabled(true, (CardGame) node.slots[7]);
        ActionDispatcher.setEnabled(true, Engine.getChild(0, (CardGame) node.slots[7]));
        ActionDispatcher.setEnabled(true, Engine.getChild(1, (CardGame) node.slots[7]));
      }
      ActionDispatcher.setEnabled(false, (CardGame) ((CardGame) node.slots[5]).slots[11]);
      ActionDispatcher.setEnabled(false, (CardGame) ((CardGame) node.slots[6]).slots[11]);
      break;

    case 2:
      ActionDispatcher.setEnabled(false, (CardGame) node.slots[7]);
      ActionDispatcher.setEnabled(false, (CardGame) ((CardGame) node.slots[5]).slots[11]);
      ActionDispatcher.setEnabled(false, (CardGame) ((CardGame) node.slots[6]).slots[11]);
    }

  }

  /**
   * Activates inventory entry index. Its counter 0 becomes newCount, its panel joins the active
   * list with mode 0, and the panel's nodes are broadcast to from limit (0 in state 1, otherwise
   * the entry's counter 1). The entry is then appended after the last entry the head (slot 1)
   * tracks in its slot 0, and the inventory joins the active list.
   */
  public static void moveEntry(byte index, byte state, int newCount, CardGame node) {
    CardGame entry = ((CardGame[]) node.slots[0])[index];
    CardGame panel = (CardGame) entry.slots[3];
    int limit = (state == 1) ? 0 : ActionRules.getCounter(1, entry);
    Engine.setCounter(0, newCount, entry);
    Engine.addChild(panel, (CardGame) getActiveState().slots[8]);
    panel.mode = 0;
    ActionRules.broadcastNodes(panel, limit, 1, state, node);
    CardGame head = (CardGame) node.slots[1];
    entry.slots[2] = null;
    CardGame tail = (CardGame) head.slots[0];
    if (tail != null) {
      entry.slots[1] = tail;
      tail.slots[2] = entry;
    } else {
      entry.slots[1] = null;
    }
    head.slots[0] = entry;
    Engine.addChild(node, (CardGame) getActiveState().slots[8]);
  }

  /**
   * Int 0 of slot 2, plus int 4 when phase is set: 100 and 20 give 120.
   */
  public static int getTotal(CardGame node) {
    int[] data = (int[]) node.slots[2];
    int total;

    if ((byte) node.phase != 0)
      total = data[0] + data[4];
    else
      total = data[0];
    return total;
  }

  /**
   * Binds media source src to channel dst under the lock. When src is already attached with a live
   * Player, dst is left as it is. Otherwise a player not in state 300 is stopped, dst takes src
   * and src's player node (src slot 0), starts that node's Player if missing, resets counter 0 and
   * reapplies looping from phase. A null src leaves dst without a player.
   */
  public static void attachTo(CardGame src, CardGame dst) {
    acquireLock();
    if ((CardGame) dst.slots[1] != null) {
      // A playing channel, or an idle one while the audio node's slot 2 is not set, has its
      // playback updated before anything is swapped.
      if (ActionDispatcher.isPlayerReady(dst) || (ActionDispatcher.isInactive(dst) && !ActionDispatcher.isSet((CardGame) Engine.audio.slots[2]))) {
        ActionRules.updatePlayback(dst);
      }

      if ((CardGame) dst.slots[2] == src && (Player) ((CardGame) dst.slots[1]).slots[2] != null) {
        ActionRules.releaseLock();
        return;
      }

      int st = ActionRules.getPlayerState((CardGame) dst.slots[1]);
      if (st != 300 && (Player) ((CardGame) dst.slots[1]).slots[2] != null) {
        stopMedia((CardGame) dst.slots[1]);
      }
    }

    dst.slots[2] = src;
    Engine.setCounter(0, 0, dst);
    if ((CardGame) dst.slots[2] != null) {
      dst.slots[1] = (CardGame) src.slots[0];
      CardGame node2 = (CardGame) dst.slots[1];
      if ((Player) node2.slots[2] == null)
        ActionRules.startPlayer(node2);

      setLooping(dst.phase != 0, dst);
    } else {
      dst.slots[1] = null;
    }

    ActionRules.releaseLock();
  }

  public static void placeCard(CardGame suits, CardGame redRanks, CardGame blackRanks, int i, CardGame board) {
    // Attaches suit and rank parts to board card i, as updateArea does for a view's slot 6.
    ActionDispatcher.attachParts(suits, redRanks, blackRanks, ((CardGame[]) board.slots[0])[i]);
  }

  /**
   * Seat entries of type 137 get their text rebuilt. The value label (slot 9) is cleared, the
   * label applied, and the action name from the layer base's text array in slot 11 written to slot
   * 13: name 5 when attribute 2 is set, and no name for kinds 6 and 7. Kinds 3 and 4 also show the
   * amount in slot 9.
   */
  public static void updateSprite(byte which, byte state, Pair label, CardGame base) {
    CardGame entry = ((CardGame[]) base.slots[4])[which];
    // Only entries with type 137 get their text rebuilt; others just get the label applied.
    if (entry.type != 137) {
      Engine.applyLabel(state, label, entry);
      return;
    }

    applyLocale(new TextBuffer(), (CardGame) entry.slots[9]);
    Engine.applyLabel(state, label, entry);
    TextBuffer text = new TextBuffer();
    byte kind = label.first;
    CardGame root = getLayerBase();

    if (getSlotValue(2, entry) != 0) {
      Engine.appendText(((TextBuffer[]) root.slots[11])[5], text);
    } else if (kind != 6 && kind != 7) {
      Engine.appendText(((TextBuffer[]) root.slots[11])[kind], text);
    }

    if (label.first == 4 || label.first == 3) {
      TextBuffer valueText = new TextBuffer();
      Engine.appendChars(new TextBuffer(label.second).chars, valueText);
      applyLocale(valueText, (CardGame) entry.slots[9]);
    }

    applyLocale(text, (CardGame) entry.slots[13]);
  }

  public static boolean containsNode(CardGame root, CardGame target) {
    // Walks the parent links in slot 1 upward from root and reports whether target lies on that
    // chain.
    while (root != null) {
      if (root == target)
        return true;

      root = (CardGame) root.slots[1];
    }
    return false;
  }

  /**
   * Clears phase, then drops slot 1 (recursing into a type-47 child, releasing any other) and slot
   * 2.
   */
  public static void releaseChildren(CardGame root) {
    root.phase = 0;
    if ((CardGame) root.slots[1] != null) {
      CardGame child = (CardGame) root.slots[1];
      if (child.type != 47) {
        Engine.releaseNode(child);
      } else {
        releaseChildren(child);
      }

      root.slots[1] = null;
    }

    if ((CardGame) root.slots[2] != null) {
      CardGame child;
      child = (CardGame) root.slots[2];
      // Every slot-2 child has slot 7 and its vector in slot 9 cleared; type 190 also releases
      // the node and drops its slots 8, 10, 12 and 13.
      if (child.type != 190) {
        child.slots[7] = null;
        ((Vector) child.slots[9]).removeAllElements();
      } else {
        child.slots[7] = null;
        ((Vector) child.slots[9]).removeAllElements();
        ActionDispatcher.release(child);
        child.slots[13] = null;
        child.slots[12] = null;
        if ((CardGame) child.slots[8] != null) {
          ActionRules.clearNode((CardGame) child.slots[8]);
          child.slots[8] = null;
          child.slots[8] = null;
        }
        if ((CardGame[]) child.slots[10] != null) {
          child.slots[10] = null;
        }
      }
      root.slots[2] = null;
    }
  }

  public static short decodeCard(byte data) {
    short card;
    // Bits 4 and 5 pick a block of 13 and bits 0 to 3 the offset within it: 0x25 gives 2 * 13 + 5
    // = 31. Bits 6 and 7 are ignored.
    short v = (short) (data & 0x30);
    v = (short) (v >> 4);
    v = (short) (v * 13);
    card = (short) (data & 0x0F);
    card = (short) (v + card);
    return card;
  }

  public static void copyUntilZero(short[] dst, short[] src, int dstOffset, int srcOffset, int count) {
    // Copies up to count shorts and stops right after copying a 0, so the terminator is copied
    // too.
    for (int n = 0; n < count; n++) {
      dst[dstOffset + n] = src[srcOffset + n];
      if (src[srcOffset + n] == 0)
        return;
    }
  }

  /**
   * Sets the node at entry 185 of the id 1474605 holder. selected is 1 for placements 2 and 3 and
   * pending is 1 for 1 and 2. y is 180 for 1 and 2 and 207 for 0 and 3, and placement 2 keeps 180
   * because the second test does not match it. Other placements give y 0, and each field asks for
   * a redraw only when it changes.
   */
  public static void setMode(byte placement, CardGame root) {
    CardGame holder = findByIndex(1474605);
    CardGame node = (CardGame) Engine.getEntry(185, (CardGame) holder.slots[1]);
    int y = 0;
    int selectedValue = 0;
    int pendingValue = 0;

    if (placement == 2 || placement == 3) {
      selectedValue = 1;
    }

    if (placement == 2 || placement == 1) {
      pendingValue = 1;
      y = 180;
    }

    if (placement == 0 || placement == 3) {
      y = 207;
    }

    if (node.selected != selectedValue) {
      node.selected = (short) selectedValue;
      if (hasMode(node))
        ActionDispatcher.setLowFlag(true, getActiveState());
    }

    if (node.pending != pendingValue) {
      node.pending = (short) pendingValue;
      if (hasMode(node))
        ActionDispatcher.setLowFlag(true, getActiveState());
    }

    ActionDispatcher.setPosition(getOffsetX(node), (short) y, node);
    ActionDispatcher.releaseTree(holder);
  }

  public static void initLayout(CardGame root, CardGame node) {
    CardGame card;
    // Reads a record from root into node: two type-97 values go into slots 7 and 8 and a 'D' menu
    // into slot 9. Attributes 3 and 4 come from the mode and values 0 and 1 from the size, and
    // then as many cards as value 1 are decoded into a slot 6 array sized by value 0.
    ActionDispatcher.readRecord(root, node);
    node.slots[7] = (CardGame) ActionRules.decodeValue((byte) 97, true, false, root);
    node.slots[8] = (CardGame) ActionRules.decodeValue((byte) 97, true, false, root);
    CardGame menu = (CardGame) ActionRules.decodeValue((byte) 'D', true, false, root);
    node.slots[9] = menu;
    ActionDispatcher.setShortAt(3, (short) ((ActionRules.isNonZeroMode(root) ? 1 : 0)), node);
    ActionDispatcher.setShortAt(4, (short) ((ActionRules.isNonZeroMode(root) ? 1 : 0)), node);
    Engine.setValue(1, Engine.getSize(root), node);
    Engine.setValue(0, Engine.getSize(root), node);
    CardGame[] cards = new CardGame[ActionRules.getCountAt(0, node)];
    node.slots[6] = cards;

    for (int n = 0; n < ActionRules.getCountAt(1, node); n++) {
      card = (CardGame) ActionRules.decodeValue((byte) 67, true, false, root);
      ((CardGame[]) node.slots[6])[n] = card;
    }
    ActionDispatcher.arrangeItems(node);
  }

  public static int remap(int index, CardGame node) {
    // Returns the replacement stored for index in slot 10, or index itself when that entry is 0.
    if (((short[]) node.slots[10])[index] != 0) {
      index = (int)((short[]) node.slots[10])[index];
      return index;
    }
    return index;
  }

  public static void advanceSelection(CardGame screen) {
    // After a refresh, counter 8 moves to the next selectable row (attribute 2 nonzero), which is
    // then focused and selected, and the nodes in slots 15 and 2 are shown. A list with no items
    // is left alone.
    Engine.refresh(screen);

    if (ActionRules.getCountAt(1, (CardGame) screen.slots[16]) > 0) {
      // Steps counter 8 to the next entry whose slot value 2 is non-zero, wrapping to 0 once it
      // reaches the item count. The loop only ends when such an entry exists.
      do {
        if (getSlotValue(2, getSlotAt(ActionRules.getCounter(8, screen), (CardGame) screen.slots[16])) != 0)
          break;
        Engine.setCounter(8, ActionRules.getCounter(8, screen) + 1, screen);
        if (ActionRules.getCounter(8, screen) >= ActionRules.getCountAt(1, (CardGame) screen.slots[16]))
          Engine.setCounter(8, 0, screen);
      } while (true);
      Engine.focus(getSlotAt(ActionRules.getCounter(8, screen), (CardGame) screen.slots[16]));
      Engine.setSelected(ActionRules.getCounter(8, screen), true, (CardGame) screen.slots[16]);
      CardGame node2 = (CardGame) screen.slots[15];
      if (node2 != null) {
        ActionDispatcher.setEnabled(true, node2);
      }

      CardGame node3 = (CardGame) screen.slots[2];
      if (node3 != null) {
        ActionDispatcher.setEnabled(true, node3);
      }

    }
  }

  public static boolean isLastRound(CardGame node) {
    // True when at least one seat has kind 4 and at most one selected seat is not of kind 4: 2
    // kind-4 seats out of 3 selected gives true.
    int kindFourCount = Engine.countByType((byte) 4, (CardGame) node.slots[8]);
    int selectedCount = ActionDispatcher.countSelected(node);
    return kindFourCount >= 1 && ((selectedCount - kindFourCount) <= 1);
  }

  public static void updateArea(CardGame suits, CardGame redRanks, CardGame blackRanks, CardGame area) {
    // Attaches suit and rank parts to the view's slot 6 node.
    ActionDispatcher.attachParts(suits, redRanks, blackRanks, (CardGame) area.slots[6]);
  }


    public static void closeRound(int i, CardGame screen) {
        // Runs only when attribute 3 of the list is set. The segments are rebuilt when the bet
        // position no longer matches their counter 0, slot 2 is hidden, and inventory entry 12 is
        // moved with state -1.
        if (ActionRules.getCountAt(3, (CardGame) screen.slots[16]) != 0) {
            CardGame segments = (CardGame) ((CardGame) getActiveState().slots[12]).slots[17];
            if (ActionRules.getBetPosition((CardGame) screen.slots[16]) != ActionRules.getCounter(0, segments)) {
                ActionRules.clearArrays(segments);
                ActionDispatcher.initSegments((CardGame) screen.slots[16], ActionRules.getCounter(9, screen), (byte) -1, segments);
            }
            if ((CardGame) screen.slots[2] != null) {
                ActionDispatcher.setEnabled(false, (CardGame) screen.slots[2]);
            }
            CardGame inventory = (CardGame) ((CardGame) getActiveState().slots[12]).slots[0];
            dispatchEvent((byte) 12, (byte) -1, inventory);
        }
    }

    /**
     * Nodes other than type 154 are data nodes and are written once: phase stops a second call,
     * and when step is set a CRC over the bytes after the seat count is stored and the data saved.
     * Their buffer and name are then dropped. Type 154 closes its Player under the lock.
     */
    public static void stopMedia(CardGame node) {
        if (node.type != 154) {
            if (node.phase != 0) {
                return;
            }
            node.phase = 1;
            if ((byte[]) node.slots[1] == null) {
                return;
            }
            if ((byte) node.step != 0) {
                // The CRC covers counter 2 minus getSeatCount bytes, starting at offset
                // getSeatCount.
                int crc = (int) ActionDispatcher.crc32((byte[]) node.slots[1], ActionRules.getSeatCount(), ActionRules.getCounter(2, node) - ActionRules.getSeatCount());
                Engine.setCounter(1, 0, node);
                Engine.setCount(crc, node);
                ActionRules.storeRecordData((TextBuffer) node.slots[3], (byte[]) node.slots[1], ActionRules.getCounter(2, node), true);
            }
            node.slots[1] = null;
            node.slots[3] = null;
            return;
        }
        if ((Player) node.slots[2] == null) {
            return;
        }
        acquireLock();
        ActionRules.removeSprite(node, (CardGame) ActionRules.getRoot().slots[0]);
        try {
            ((Player) node.slots[2]).close();
        } catch (Exception e) {
        }
        node.slots[2] = null;
        ActionRules.releaseLock();
    }

    public static CardGame findSlot(byte seat, CardGame list) {
        // setSlotPhase returns the array index for the seat, or -1, which gives null.
        int i = ActionDispatcher.setSlotPhase(seat, list);
        if (i == -1) {
            return null;
        }
        return ((CardGame[]) list.slots[1])[i];
    }

    /**
     * Sets a label's text and lays it out again. Types 160 and 184 forward to their inner label,
     * the first child of slot 0 or slot 1. The length goes into int 0 of slot 3 before
     * layoutLines, which can shorten it.
     */
    public static void applyLocale(TextBuffer text, CardGame label) {
        switch (label.type) {
            case 160:
                applyLocale(text, Engine.getChild(0, (CardGame) label.slots[0]));
                return;
            case 184:
                applyLocale(text, (CardGame) label.slots[1]);
                return;
            default:
                label.slots[5] = text;
                int length = ActionDispatcher.countChars(((TextBuffer) label.slots[5]).chars);
                ((int[]) label.slots[3])[0] = length;
                layoutLines(label);
                short s = 0;
                if (0 >= getSlotValue(2, label) && getSlotValue(2, label) > 0) {
                    s = (short) (getSlotValue(2, label) - 1);
                }
                ActionDispatcher.setShortAt(1, s, label);
                if (hasMode(label)) {
                    ActionDispatcher.setLowFlag(true, getActiveState());
                    return;
                }
                return;
        }
    }

    /**
     * Maps the betting steps 5, 7 and 9 to 0, 1 and 2. Every other step, including steps past 12,
     * gives -1, which case 96 takes to mean no per-seat score.
     */
    public static byte toPhaseCode(byte step) {
        byte code;
        switch (step) {
            case 0:
                code = -1;
                break;
            case 1:
                code = -1;
                break;
            case 2:
                code = -1;
                break;
            case 3:
                code = -1;
                break;
            case 4:
                code = -1;
                break;
            case 5:
                code = 0;
                break;
            case 6:
                code = -1;
                break;
            case 7:
                code = 1;
                break;
            case 8:
                code = -1;
                break;
            case 9:
                code = 2;
                break;
            case 10:
                code = -1;
                break;
            case 11:
                code = -1;
                break;
            case 12:
                code = -1;
                break;
            default:
                code = -1;
                break;
        }
        return code;
    }

    /**
     * Builds a new type-51 deck and shuffles its 52 bytes by swapping each position k with a
     * random position at or after k. It then deals two cards per seat and five into the seats
     * node's slot 5.
     */
    public static void shuffleDeck(CardGame seats) {
        CardGame deck = new CardGame(51);
        for (int k = 0; k < 52; k++) {
            int i = k + ActionDispatcher.randomBetween((short) 0, (short) ((52 - k) - 1));
            byte card = ((ByteQueue) deck.slots[1]).data[k];
            ((ByteQueue) deck.slots[1]).data[k] = ((ByteQueue) deck.slots[1]).data[i];
            ((ByteQueue) deck.slots[1]).data[i] = card;
        }
        int seatCount = ActionDispatcher.getDepth(seats);
        // Cards are dealt round by round: every seat gets its first card before any seat gets its
        // second, and all of them come from the shuffled queue deck.
        for (int m = 0; m < 2; m++) {
            for (int j = 0; j < seatCount; j++) {
                CardGame seat = ((CardGame[]) seats.slots[1])[j];
                byte card = nextByte(deck);
                ((byte[]) seat.slots[2])[m] = card;
            }
        }
        // The five cards drawn after the seat cards fill slots[5] of seats, in order 0 to 4.
        for (int n = 0; n < 5; n++) {
            byte card = nextByte(deck);
            ((byte[]) seats.slots[5])[n] = card;
        }
    }

    /**
     * Turns a locale tag into a numeric code. Tags shorter than 2 characters give 1. Otherwise the
     * tag is lower-cased, the first space, underscore and dash are each removed, and the result is
     * matched against region tags and then, cut to its first two letters, against language tags.
     * No match gives 1.
     */
    public static short detectLocale(TextBuffer tag) {
        int found;
        if (ActionDispatcher.countChars(tag.chars) < 2) {
            return (short) 1;
        }
        lowerCaseChars(tag);
        // strip the first space, underscore and dash separators
        byte[] separators = {32, 95, 45};
        // Each separator is removed at most once, at its first occurrence: en_GB becomes engb and
        // pt-BR becomes ptbr.
        for (short separator : separators) {
            int length = ActionDispatcher.countChars(tag.chars);
            int pos = 0;
            found = -1;
            while (true) {
                if (pos >= length) {
                    break;
                } else if (tag.chars[pos] == separator) {
                    found = pos;
                    break;
                } else {
                    pos++;
                }
            }
            if (found != -1) {
                shiftChars(found, 1, tag);
            }
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("menu"), tag)) {
            return (short) 2;
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("deat"), tag)) {
            return (short) 4106;
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("dede"), tag)) {
            return (short) 8202;
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("enau"), tag)) {
            return (short) 4108;
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("enca"), tag)) {
            return (short) 8204;
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("engb"), tag)) {
            return (short) 12300;
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("enus"), tag)) {
            return (short) 16396;
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("esco"), tag)) {
            return (short) 4109;
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("eses"), tag)) {
            return (short) 8205;
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("ptbr"), tag)) {
            return (short) 4126;
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("ptpt"), tag)) {
            return (short) 8222;
        }
        // fall back to the two-letter language code
        Engine.copyText(Engine.slice(0, 2, tag), tag);
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("de"), tag)) {
            return (short) 10;
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("en"), tag)) {
            return (short) 12;
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("es"), tag)) {
            return (short) 13;
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("fr"), tag)) {
            return (short) 15;
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("it"), tag)) {
            return (short) 20;
        }
        if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("pt"), tag)) {
            return (short) 30;
        }
        return (short) 1;
    }

    public static boolean isActive(CardGame node) {
        // A node counts as active while it is a child of the active state's slot 8 list, the list
        // that addChild and removeFromList change.
        return Engine.containsChild(node, (CardGame) getActiveState().slots[8]);
    }

    public static void clearPending(CardGame node) {
        // Shows panel slot 2 again. When inventory entry 4 exists it is moved with state 3, and
        // slot 11 leaves the active list unless the node is locked.
        if ((CardGame) node.slots[14] != null) {
            CardGame panel = (CardGame) node.slots[14];
            if ((CardGame) panel.slots[2] != null) {
                ActionDispatcher.setEnabled(true, (CardGame) panel.slots[2]);
            }
        }
        CardGame inventory = (CardGame) ((CardGame) getActiveState().slots[12]).slots[0];
        if (((CardGame[]) inventory.slots[0])[4] != null) {
            dispatchEvent((byte) 4, (byte) 3, inventory);
            if ((CardGame) node.slots[11] != null && !Engine.isLocked(node)) {
                ActionDispatcher.removeFromList((CardGame) node.slots[11], (CardGame) getActiveState().slots[8]);
            }
        }
    }

    public static boolean hasBetterSlot(CardGame hand) {
        boolean better = false;
        // More than one kind-1 seat gives true. Otherwise the first kind-1 seat decides: true when
        // its value is below the highest value. No kind-1 seat gives false.
        if (Engine.countByType((byte) 1, (CardGame) hand.slots[8]) <= 1) {
            int depth = ActionDispatcher.getDepth((CardGame) hand.slots[8]);
            for (short s = 0; s < depth; s++) {
                byte seat = (byte) s;
                if (ActionDispatcher.getKindByte(findSlot(seat, (CardGame) hand.slots[8])) == 1) {
                    int own = ((int[]) ((CardGame) hand.slots[8]).slots[2])[seat];
                    CardGame seats = (CardGame) hand.slots[8];
                    int max = ((int[]) seats.slots[2])[0];
                    for (byte i = 0; i < ActionRules.getCounter(2, seats); i++) {
                        if (((int[]) seats.slots[2])[i] > max) {
                            max = ((int[]) seats.slots[2])[i];
                        }
                    }
                    if (own < max) {
                        better = true;
                    }
                    return better;
                }
            }
            return better;
        }
        return true;
    }

    public static void resetState(CardGame node) {
        // Types 72, 103 and 132 clear counter 1 and set their pair to first -1, second 0. Types 72
        // and 103 also zero selected and cursor, and 103 also sets its slot 14 pair's first to -1.
        // Any other type resets each of its counter-2 children, so one call on a hand resets all
        // its seats.
        switch (node.type) {
            case 72:
                Engine.setCounter(1, 0, node);
                Pair pair = (Pair) node.slots[5];
                pair.first = -1;
                pair.second = 0;
                node.selected = 0;
                node.cursor = 0;
                return;
            case 103:
                Engine.setCounter(1, 0, node);
                Pair pair2 = (Pair) node.slots[5];
                pair2.first = -1;
                pair2.second = 0;
                node.selected = 0;
                node.cursor = 0;
                ((Pair) node.slots[14]).first = -1;
                return;
            case 132:
                Engine.setCounter(1, 0, node);
                Pair pair3 = (Pair) node.slots[5];
                pair3.first = -1;
                pair3.second = 0;
                return;
            default:
                for (int j = 0; j < ActionRules.getCounter(2, node); j++) {
                    resetState(((CardGame[]) node.slots[1])[j]);
                }
                return;
        }
    }

    public static void refreshSeat(CardGame entry, boolean atFront, CardGame list) {
        // When entry goes to the front while a pop-up is current (slot 7), that pop-up is pushed
        // back first with counter 0 cleared and its opcode handled. The slot 11 view rejoins the
        // active list when it hangs under active-state slot 6.
        if ((CardGame) list.slots[7] != null && atFront) {
            ActionDispatcher.pushEntry((CardGame) list.slots[7], atFront, (CardGame) list.slots[8]);
            Engine.setCounter(0, 0, (CardGame) list.slots[7]);
            handleOpcode((CardGame) list.slots[7]);
        }
        ActionDispatcher.pushEntry(entry, atFront, (CardGame) list.slots[8]);
        CardGame view = (CardGame) list.slots[11];
        if (containsNode((CardGame) getActiveState().slots[6], view)) {
            Engine.addChild((CardGame) list.slots[11], (CardGame) getActiveState().slots[8]);
        }
    }

    public static CardGame getSlotAt(int index, CardGame list) {
        return ((CardGame[]) list.slots[6])[index];
    }

    /**
     * Tokenizer over the text in slot 2, with the delimiter pattern in slot 1 and the position in
     * counter 0. It skips delimiters at the position, only one of them when phase is set, and
     * returns the text up to the next delimiter or the end, leaving counter 0 at that delimiter.
     * With phase 0, a,,b yields a and then b; with phase set it yields a, an empty token, and then
     * b.
     */
    public static TextBuffer findMatch(CardGame node) {
        short[] chars = ((TextBuffer) node.slots[2]).chars;
        int patternLength = ActionDispatcher.countChars(((TextBuffer) node.slots[1]).chars);
        int length = ActionDispatcher.countChars(((TextBuffer) node.slots[2]).chars);
        boolean allowMatch = true;
        int pos = ActionRules.getCounter(0, node) - 1;
        // pos starts one before the counter 0 position and is moved up before each test. Only a
        // match exactly at the current position is consumed, and at most one such match is
        // consumed when phase is not 0. Any other match ends the scan.
        while (pos < length) {
            pos++;
            if (!ActionDispatcher.matchesPattern(chars, pos, patternLength, node)) {
                continue;
            } else if (ActionRules.getCounter(0, node) != pos || !allowMatch) {
                break;
            } else {
                if (node.phase == 0) {
                    allowMatch = true;
                } else {
                    allowMatch = false;
                }
                Engine.setCounter(0, ActionRules.getCounter(0, node) + patternLength, node);
                pos += patternLength - 1;
            }
        }
        TextBuffer token = new TextBuffer((TextBuffer) node.slots[2], ActionRules.getCounter(0, node), pos - ActionRules.getCounter(0, node));
        Engine.setCounter(0, pos, node);
        return token;
    }

    public static void allocSlots(CardGame node) {
        // One entry per seat of slot 8, read back by getCurrentChild.
        node.slots[7] = new CardGame[ActionDispatcher.getDepth((CardGame) node.slots[8])];
    }

    /**
     * Reparents child under parent, or detaches it when parent is null. The first type list
     * forwards to the child's slot 11 view, pop-up types to their slot 4 frame, and wrappers 76
     * and 124 to slot 0. Any other node is stopped and removed from its old parent, then appended
     * at the new parent's tail and started.
     */
    public static void linkChild(CardGame parent, CardGame child) {
        switch (child.type) {
            case 0:
            case 9:
            case 13:
            case 14:
            case 15:
            case 25:
            case 27:
            case 58:
            case 84:
            case 86:
            case 91:
            case 107:
            case 122:
            case 138:
            case 151:
            case 158:
            case 168:
            case 179:
            case 186:
            case 198:
                if ((CardGame) child.slots[11] != null) {
                    linkChild(parent, (CardGame) child.slots[11]);
                }
                return;
            case 18:
            case 24:
            case 34:
            case 39:
            case 44:
            case 68:
            case 96:
            case 111:
            case 116:
            case 145:
            case 150:
            case 192:
            case 193:
                linkChild(parent, (CardGame) child.slots[4]);
                return;
            case 76:
                if ((CardGame) child.slots[0] != null) {
                    linkChild(parent, (CardGame) child.slots[0]);
                    return;
                }
                return;
            case 124:
                if ((CardGame) child.slots[0] != null) {
                    linkChild(parent, (CardGame) child.slots[0]);
                    return;
                }
                return;
            default:
                CardGame oldParent = (CardGame) child.slots[1];
                if (oldParent != null) {
                    Engine.setRunning(false, child);
                    ActionRules.removeNode(child, oldParent);
                }
                child.slots[1] = parent;
                if (parent != null) {
                    insertAfter(child, parent);
                    Engine.setRunning(true, child);
                    return;
                }
                return;
        }
    }

    /**
     * Copies chars one step to the left, starting at pos, until the terminating 0 has been copied.
     * The buffer must hold a 0 at or after pos + shift. With shift = 1, "ab_c" at pos = 2 becomes
     * "abc".
     */
    public static void shiftChars(int pos, int shift, TextBuffer text) {
        // The terminator is copied last, so the buffer stays terminated.
        do {
            text.chars[pos] = text.chars[pos + shift];
            pos++;
        } while (text.chars[pos - 1] != 0);
    }

    /**
     * Shows pop-up index at most once. Its flag in slot 0 of flags is set on the first call even
     * while the settings node's phase is 0, and that call pushes nothing and returns false.
     */
    private static boolean tryEnqueue(byte index, CardGame node, int value, CardGame flags) {
        boolean queued = false;
        if (!((boolean[]) flags.slots[0])[index]) {
            ((boolean[]) flags.slots[0])[index] = true;
            if (((CardGame) ((CardGame) getActiveState().slots[12]).slots[18]).phase != 0) {
                // Index 2 pushes a type 96 entry fixed at 1 and ignores value. Other indices push a
                // type 193 entry carrying both index and value.
                if (index == 2) {
                    ActionDispatcher.pushEntry(new CardGame(node, (CardGame) node.slots[10], (CardGame) node.slots[9], (byte) 1, 96), false, node);
                } else {
                    ActionDispatcher.pushEntry(new CardGame(node, (CardGame) node.slots[10], (CardGame) node.slots[9], index, value, 193), false, node);
                }
                return true;
            }
            return queued;
        }
        return queued;
    }

    public static void dispatchEvent(byte index, byte state, CardGame inventory) {
        // Moves inventory entry index with the given state, using count 10 for the entry's counter
        // 0.
        moveEntry(index, state, 10, inventory);
    }

    public static void insertSlot(CardGame list, CardGame entry, int index) {
        ActionDispatcher.setEnabled(true, entry);
        // A new entry of height 20 inserted at 1 of 3 puts it at y 20 and moves the old entries 1
        // and 2 to 40 and 60.
        int count = ActionRules.getCountAt(1, list);
        // The size grows before the shift so that index count is valid for the last moved entry.
        Engine.setSize(count + 1, list);
        short width = ActionDispatcher.getHeight(entry);
        // Shifts entries index..type-1 up by one, from the top down so none is overwritten. Each
        // moved entry is placed at pos * width of the new entry, so all entries are assumed to be
        // that wide.
        for (int pos = count; pos > index; pos--) {
            ((CardGame[]) list.slots[6])[pos] = ((CardGame[]) list.slots[6])[pos - 1];
            ActionDispatcher.setPosition((short) 0, (short) (pos * width), ((CardGame[]) list.slots[6])[pos]);
        }
        ((CardGame[]) list.slots[6])[index] = entry;
        ActionDispatcher.setPosition((short) 0, (short) (index * width), entry);
        ActionDispatcher.refreshFlags(list);
        ActionDispatcher.updateRange(list);
    }

    public static void copyPosition(Pair pair, CardGame node) {
        // Type 103 stores into its slot 14 pair and other types into slot 5. Limits are checked
        // and phase set to 1 in both cases.
        if (node.type != 103) {
            ((Pair) node.slots[5]).second = pair.second;
            ((Pair) node.slots[5]).first = pair.first;
            ActionDispatcher.checkLimits((Pair) node.slots[5], node);
            node.phase = 1;
            return;
        }
        ((Pair) node.slots[14]).second = pair.second;
        ((Pair) node.slots[14]).first = pair.first;
        ActionDispatcher.checkLimits((Pair) node.slots[14], node);
        node.phase = 1;
    }

    public static void seekTo(int i, CardGame node) {
        // Advances the owner of slot 0 to position i through advanceTo.
        advanceTo(i, ActionRules.getOwner((CardGame) node.slots[0]));
    }

    public static void setFlag(int i, boolean on, CardGame node) {
        Engine.playSound(i, on, node);
    }

    /**
     * Type 194 only stores the target in counter 1. Other streams keep the block in counter 0, the
     * position within it in counter 2 and the block size in counter 3. They reopen the block when
     * the target lies in another block or behind the current position, and then skip forward.
     */
    public static void seekStream(int target, CardGame stream) {
        if (stream.type != 194) {
            int size = measureSize(stream);
            int blockSize = ActionRules.getCounter(3, stream);
            int block;
            // A target past the end is clamped to the last block: block = (size - 1) /
            // blockSize. With size 100 and block 30 that is block 3, and the offset is 100 - 90 =
            // 10. Otherwise the target is split into block and offset, so 65 becomes block 2,
            // offset 5.
            if (target >= size) {
                block = (size - 1) / blockSize;
                target = size - (block * blockSize);
            } else {
                block = target / blockSize;
                target %= blockSize;
            }
            if (block != ActionRules.getCounter(0, stream) || target < ActionRules.getCounter(2, stream)) {
                Engine.setCounter(0, block, stream);
                ActionRules.closeStream(stream);
                ActionRules.loadResource(ActionRules.getCounter(0, stream), stream);
            } else {
                // Within the same block only the distance ahead of the current position is
                // skipped.
                target -= ActionRules.getCounter(2, stream);
            }
            int skipped = 0;
            // last starts at -1 so the loop runs at least once. It stops as soon as skip returns 0,
            // so a stream that makes no progress cannot loop forever.
            int last = -1;
            try {
                while (skipped < target && last != 0) {
                    last = (int) ((InputStream) stream.slots[3]).skip(target - skipped);
                    skipped += last;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Engine.setCounter(2, ActionRules.getCounter(2, stream) + skipped, stream);
            return;
        }
        Engine.setCounter(1, target, stream);
    }

    /**
     * Resets the active state and the parent's two views and marks the node dirty. An enabled node
     * is dispatched and discarded at once. Otherwise node 10 of active-state slot 12 is shown, the
     * holder for id 2359368 goes into slot 2, and the node joins the active list.
     */
    public static void startGame(CardGame node) {
        Engine.resetAll(getActiveState());
        CardGame parent = (CardGame) node.slots[1];
        ActionRules.setFlagAndApply(0, (CardGame) parent.slots[10]);
        ActionRules.setFlagAndApply(0, (CardGame) parent.slots[9]);
        Engine.markDirty((byte) 1, node);
        if (ActionRules.isEnabled(node)) {
            dispatch(node);
            ActionRules.discardNode(node);
            return;
        }
        ActionDispatcher.setEnabled(true, (CardGame) ((CardGame) getActiveState().slots[12]).slots[10]);
        node.slots[2] = findByIndex(2359368);
        Engine.addChild(node, (CardGame) getActiveState().slots[8]);
    }

    public static short getCount(CardGame node) {
        // Line height of the node's font in slot 4, as multiplied in layoutLines.
        return (short) getHeaderByte((CardGame) node.slots[4]);
    }

    /**
     * Splits the amount evenly, giving the first entries one extra each until the remainder is
     * used up: 100 among 3 gives 34, 33 and 33. Each winner gets its share through addToTimer and
     * counter 5 records it, and the table's counters 3 and 0 drop by one.
     */
    public static void distributeAmount(Vector vector, int pot, CardGame table) {
        int amount = Engine.getAmount(pot, table);
        int share = amount / vector.size();
        int remainder = amount - (vector.size() * share);
        for (int i = 0; i < vector.size(); i++) {
            int extra = 0;
            if (remainder > 0) {
                extra = 1;
                remainder--;
            }
            ActionDispatcher.addToTimer(share + extra, (CardGame) vector.elementAt(i));
            CardGame winner = (CardGame) vector.elementAt(i);
            Engine.setCounter(5, ActionRules.getCounter(5, winner) + share + extra, winner);
        }
        Engine.setCounter(3, ActionRules.getCounter(3, table) - 1, table);
        Engine.setCounter(0, ActionRules.getCounter(0, table) - 1, table);
    }

    /**
     * The ordering step of dispatch case 9 without its size check: collects the visible seats,
     * appends them to the order node's vector, and resets the seat bytes from the picked index.
     */
    public static void refreshPot(CardGame table) {
        CardGame orderNode = (CardGame) table.slots[1];
        Vector vector = new Vector(0, 32);
        ActionDispatcher.collectVisible(vector, (CardGame) table.slots[19]);
        Engine.appendAll(vector, (Vector) orderNode.slots[7]);
        int picked = indexInList(vector, (CardGame) table.slots[18]);
        ActionDispatcher.resetState((byte[]) ((CardGame) table.slots[19]).slots[5], picked, orderNode);
        vector.removeAllElements();
    }

    public static void updateOthers(boolean flag, byte skip, int fixedValue, CardGame holder) {
        // Sets the seat value on holder for each seat up to getLastIndex, skipping seat skip and
        // empty seats.
        CardGame inner = getInner((CardGame) ((CardGame) getActiveState().slots[12]).slots[6]);
        CardGame seats = (CardGame) inner.slots[19];
        int seatCount = ActionRules.getLastIndex(holder);
        for (int seat = 0; seat < seatCount; seat++) {
            // Skips the given seat and seats of kind 0. A negative fixedValue means each seat's own
            // counter 2 value is used instead.
            if (seat != skip) {
                CardGame seatNode = findSlot((byte) seat, seats);
                boolean empty = ActionDispatcher.getKindByte(seatNode) == (byte) 0;
                if (!empty) {
                    int value;
                    if (fixedValue >= 0) {
                        value = fixedValue;
                    } else {
                        value = ActionRules.getCounter(2, seatNode);
                    }
                    Engine.setSeat((byte) seat, flag, value, false, holder);
                }
            }
        }
    }

    public static boolean isMarker(CardGame node) {
        // Only type 103 counts as a marker, which the mode 14 pop-up uses to choose its
        // single-element text.
        if (node.type != 103) {
            return false;
        }
        return true;
    }

    public static int countActions(CardGame node) {
        // Type 6 gives 0, type 102 gives 2 or 0 by counter 1 of node 9, type 114 gives 5 at cursor
        // 10, type 130 asks its slot 6 node, and every other type gives 2.
        switch (node.type) {
            case 6:
                return 0;
            case 102:
                boolean active = false;
                if (ActionRules.getCounter(1, (CardGame) ((CardGame) getActiveState().slots[12]).slots[9]) == 2) {
                    active = true;
                }
                return active ? 2 : 0;
            case 114:
                switch ((byte) node.cursor) {
                    case 10:
                        return 5;
                    default:
                        return 2;
                }
            case 130:
                return countActions((CardGame) node.slots[6]);
            default:
                return 2;
        }
    }

    public static void advanceTo(int i, CardGame node) {
        // With an entry current in slot 7, both views are cleared and the entry's counter 0 is set
        // to i. Its opcode is handled when its step is 2 or more, otherwise afterUpdate runs.
        if ((CardGame) node.slots[7] != null) {
            ActionRules.setFlagAndApply(0, (CardGame) node.slots[10]);
            ActionRules.setFlagAndApply(0, (CardGame) node.slots[9]);
            Engine.setCounter(0, i, (CardGame) node.slots[7]);
            if ((byte) ((CardGame) node.slots[7]).step >= 2) {
                handleOpcode((CardGame) node.slots[7]);
            } else {
                ActionRules.afterUpdate(node);
            }
        }
    }

    public static void resetDealer(CardGame table) {
        // The current player is assigned channel 0 of the table's slot 1, released when the inner
        // node's mode is 0, and inventory entry 10 is moved with state 1 and count -84.
        CardGame currentPlayer = getCurrentPlayer();
        ActionRules.assignChannel((CardGame) table.slots[1], 0, currentPlayer);
        CardGame inner = getInner((CardGame) ((CardGame) getActiveState().slots[12]).slots[6]);
        if (inner.mode == 0) {
            ActionDispatcher.releaseTree(currentPlayer);
        }
        moveEntry((byte) 10, (byte) 1, -84, (CardGame) ((CardGame) getActiveState().slots[12]).slots[0]);
    }

    /**
     * Queues a platform event as one packed long in app.events, under that array's lock. While
     * stopped or paused, only type 6 gets through. Type 5 marks the app stopped, saves the root's
     * phase, sets it and updates playback, and type 6 clears the root's phase.
     */
    public static void recordEvent(short type, short code, short a, short b, texasholdemDeluxe app) {
        if (!app.stopped && !app.paused || type == 6) {
            switch (type) {
                case 5:
                    app.stopped = true;
                    app.suspended = isActiveRoot(ActionRules.getRoot());
                    setRootActive(true, ActionRules.getRoot());
                    ActionRules.updatePlayback(Engine.getSlot());
                    break;
                case 6:
                    ActionRules.getRoot();
                    setRootActive(false, ActionRules.getRoot());
                    break;
            }
            boolean accepted = true;
            synchronized (app.events) {
                // Types 1 and 9 stop at 29 queued events and other types at 30. Type 5 empties the
                // queue and falls into type 6, and both can fill up to 32.
                switch (type) {
                    case 1:
                    case 9:
                        if (app.eventCount >= 29) {
                            accepted = false;
                            break;
                        }
                        break;
                    case 5:
                        app.eventCount = 0;
                    case 6:
                        if (app.eventCount >= 32) {
                            accepted = false;
                            break;
                        }
                        break;
                    default:
                        accepted = app.eventCount < 30;
                        break;
                }
                if (accepted) {
                    // pack the four 16-bit values into one long, first value in the top bits
                    app.events[app.eventCount++] = (long) type << 48 | (long) code << 32 & 0xffff00000000L
                            | (long) a << 16 & 0xffff0000L | b & 0xffffL;
                }
            }
        }
    }

    /**
     * Sends a -125 event with argument 1 to each checked, non-null node, using its slot 7 target
     * when its value equals 0 (flag true) or 1 (flag false), and its slot 8 target otherwise.
     */
    public static boolean applyBets(boolean flag, CardGame first, CardGame second, boolean checkFirst, boolean checkSecond, int firstValue, int secondValue) {
        boolean result = false;
        if (first != null && checkFirst) {
            int matchValue = flag ? 0 : 1;
            // When second is also checked, its result replaces first's, so the return value reflects
            // only the last check made.
            result = Engine.checkFlags(firstValue == matchValue ? (CardGame) first.slots[7] : (CardGame) first.slots[8], -125, 1, first);
        }
        if (second != null && checkSecond) {
            int matchValue = flag ? 0 : 1;
            result = Engine.checkFlags(secondValue == matchValue ? (CardGame) second.slots[7] : (CardGame) second.slots[8], -125, 1, second);
        }
        return result;
    }

    // returns the 4-bit field at position index + 1 of packed
    private static byte extractNibble(short index, int packed) {
        // Builds a 4-bit mask at bit 4*(index+1), keeps that nibble of packed and shifts it down;
        // with index = 0 and packed = 0x1234 the mask is 0xF0, giving 0x30 and then 3. Because
        // index + 1 is used, the lowest nibble is never returned.
        return (byte) ((((15 << (4 * (index + 1))) & packed) >> (4 * (index + 1))));
    }

    /**
     * Shows a player's chips on its seat panel (called by ActionDispatcher.rebuildSlots): the
     * panel's number display slots[14] (184, ActionDispatcher.bindSlots).
     */
    public static void showChips(int chips, CardGame seat) {
        // The seat's number display in slot 14 shows the chips as plain digits with no formatting.
        applyLocale(new TextBuffer(chips), (CardGame) seat.slots[14]);
    }

    public static void setMode(int value, CardGame node) {
        // Counter 2 takes the value. Type 103 also copies it into counter 3 of node 2 of
        // active-state slot 12 when node 9 is not empty.
        if (node.type != 103) {
            Engine.setCounter(2, value, node);
            return;
        }
        Engine.setCounter(2, value, node);
        CardGame active = getActiveState();
        if (!Engine.isEmpty((CardGame) ((CardGame) active.slots[12]).slots[9])) {
            Engine.setCounter(3, value, (CardGame) ((CardGame) active.slots[12]).slots[2]);
        }
    }

    public static void setAll(byte seat, boolean flag, int value, CardGame holder) {
        // setWithDefault passes -1 here, which updateOthers treats as a request for each seat's
        // own counter 2.
        Engine.setSeat(seat, flag, value, false, holder);
    }

    public static void setFlagBit(boolean on, CardGame node) {
        // Attribute 6 holds the flag as 0 or 1, the same attribute clampIndex reads as its wrap
        // switch.
        ActionDispatcher.setShortAt(6, (short) (on ? 1 : 0), node);
    }

    /**
     * Attaches suits and ranks to the five board cards in slot 17, then to every leaf view under
     * slot 28.
     */
    public static void updateAll(CardGame screen) {
        int i = 0;
        CardGame board = (CardGame) screen.slots[17];
        CardGame suits = (CardGame) screen.slots[22];
        CardGame redRanks = (CardGame) screen.slots[18];
        CardGame blackRanks = (CardGame) screen.slots[20];
        while (i < 5) {
            placeCard(suits, redRanks, blackRanks, i, board);
            i++;
        }
        visitTree((CardGame) screen.slots[22], (CardGame) screen.slots[18], (CardGame) screen.slots[20], (CardGame) screen.slots[28]);
    }

    private static void moveSlot(int index, CardGame node) {
        CardGame entry = (CardGame) Engine.getEntry(index, (CardGame) node.slots[10]);
        linkChild((CardGame) node.slots[12], entry);
        // The counter grows first so the new last index, counter - 1, is in range when entry is
        // stored there.
        Engine.setCounter(2, ActionRules.getCounter(2, node) + 1, node);
        Engine.setSize(ActionRules.getCounter(2, node), (CardGame) node.slots[11]);
        ((CardGame[]) ((CardGame) node.slots[11]).slots[6])[ActionRules.getCounter(2, node) - 1] = entry;
    }

    private static short[] getShortArray(CardGame node) {
        // Absolute x and y of the node as a two-short array.
        return makePair(computeOffset(node), ActionRules.getAccumulatedOffset(node));
    }

    public static CardGame getInner(CardGame node) {
        return (CardGame) node.slots[1];
    }

    /**
     * Steps cursor around the slot 7 vector. Back at index, it builds the next table while mode is
     * below 2, or else ends the run with cursor -1 and step 2. Any other position updates the
     * display with step 1, so with 4 entries and index 0, cursor 3 goes to 0 and a new round
     * starts.
     */
    public static void advanceFrame(CardGame state) {
        state.cursor = (short)((state.cursor + 1) % ((Vector)state.slots[7]).size());
        boolean atStart = state.cursor == state.index;
        if (atStart) {
            if ((byte)state.mode < 2) {
                state.mode = (byte)((byte)state.mode + 1);
                ActionRules.buildTable(state);
            } else {
                state.cursor = -1;
                state.step = 2;
            }
        } else {
            Engine.updateDisplay(state);
            state.step = 1;
        }
    }

    /**
     * Every listed type and the default make the same call, so the result is independent of the
     * node's type.
     */
    public static void applyByKind(byte value, CardGame state) {
        // Every branch passes -1 as the second value of setPendingByte.
        switch (state.type) {
            case 156:
                ActionRules.setPendingByte(value, -1, state);
                break;
            case 114:
                ActionRules.setPendingByte(value, -1, state);
                break;
            case 165:
                ActionRules.setPendingByte(value, -1, state);
                break;
            case 6:
                ActionRules.setPendingByte(value, -1, state);
                break;
            case 123:
                ActionRules.setPendingByte(value, -1, state);
                break;
            case 201:
                ActionRules.setPendingByte(value, -1, state);
                break;
            case 199:
                ActionRules.setPendingByte(value, -1, state);
                break;
            case 64:
                ActionRules.setPendingByte(value, -1, state);
                break;
            case 50:
                ActionRules.setPendingByte(value, -1, state);
                break;
            case 102:
                ActionRules.setPendingByte(value, -1, state);
                break;
            default:
                ActionRules.setPendingByte(value, -1, state);
        }
    }

    public static ByteQueue[] createFrames(int count) {
        // Each of the count entries gets a new empty ByteQueue. fillFrames later writes to these
        // queues.
        ByteQueue[] queue = new ByteQueue[count];
        for (int i = 0; i < count; ++i) {
            queue[i] = new ByteQueue();
        }
        return queue;
    }

    // Fixed-point scale: 65536 * value / 4352, subtracted from 256
    public static int computeGap(byte value) {
        // 17 gives 256 - 256 = 0 and 0 gives 256. Negative values give results above 256.
        int out = (int)(((long)(value << 8) << 8) / 4352L);
        return 256 - out;
    }

    /**
     * Orders two packed values by their low nibble first; on a tie, compares up to a per-nibble
     * count of further nibbles fetched through extractNibble. Returns 1, -1 or 0.
     */
    public static short compareNibbles(int a, int b) {
        byte loA = (byte)(a & 15);
        byte loB = (byte)(b & 15);
        if (loA > loB) {
            return 1;
        }
        if (loA < loB) {
            return -1;
        }
        short i = 0;
        byte max = 0;
        // On a tie the low nibble sets how many more nibbles are compared: 0 and 5 compare five, 1
        // four, 2 and 3 three, 6 and 7 two, and 4, 8 and 9 one. Nibble values above 9 compare none
        // and return 0. 0x25 against 0x35 is decided by the next nibble, 2 against 3, giving -1.
        switch ((byte)(loA & 15)) {
            case 0: {
                max = 5;
                break;
            }
            case 9: {
                max = 1;
                break;
            }
            case 8: {
                max = 1;
                break;
            }
            case 7: {
                max = 2;
                break;
            }
            case 6: {
                max = 2;
                break;
            }
            case 5: {
                max = 5;
                break;
            }
            case 4: {
                max = 1;
                break;
            }
            case 3: {
                max = 3;
                break;
            }
            case 2: {
                max = 3;
                break;
            }
            case 1: {
                max = 4;
            }
        }
        while (i < max) {
            int aVal = ComponentUtil.extractNibble(i, a) & 15;
            int bVal = ComponentUtil.extractNibble(i, b) & 15;
            if (aVal > bVal) {
                return 1;
            }
            if (aVal < bVal) {
                return -1;
            }
            i = (short)(i + 1);
        }
        return 0;
    }

    public static CardGame getActiveState() {
        // The active state is slot 2 of Engine.menuRoot. Many helpers here read its slot 12 for
        // shared game nodes and its slot 8 for the active list.
        return (CardGame)Engine.menuRoot.slots[2];
    }

    public static void syncLoopState(CardGame state, CardGame behavior) {
        // Decodes value 0 into slot 1 and copies the slot offset into counter 0. phase becomes 1
        // when the state's mode is zero and 0 otherwise, and step is reset only when that changes.
        behavior.slots[1] = (CardGame)ActionRules.decodeValue((byte)0, true, false, state);
        Engine.setCounter(0, Engine.getSlotOffset(state), behavior);
        boolean loopIfDraggable = ActionRules.isNonZeroMode(state);
        boolean looping = true;
        if ((byte)behavior.phase != 0) {
            looping = false;
        }
        if (loopIfDraggable != looping) {
            behavior.phase = (short)(!loopIfDraggable ? 1 : 0);
            behavior.step = 0;
        }
    }

    public static void setOptionValue(short value, CardGame node) {
        // Attribute 7 holds the option value shown by this node.
        ActionDispatcher.setShortAt(7, value, node);
    }

    public static void forwardByte(byte value, CardGame state) {
        ActionRules.clearSlot(value, state);
    }

    public static void releaseSprites(CardGame state) {
        // Releases slots 14 and 15 (only 14 is cleared), updates the shared playback slot, then
        // takes the screen apart with releaseScreen.
        if ((CardGame)state.slots[14] != null) {
            ActionDispatcher.release((CardGame)state.slots[14]);
            state.slots[14] = null;
        }
        if ((CardGame)state.slots[15] != null) {
            ActionDispatcher.release((CardGame)state.slots[15]);
        }
        ActionRules.updatePlayback(Engine.getSlot());
        ComponentUtil.releaseScreen(state);
    }

    private static void handleOpcode(CardGame state) {
        // Finishes a pop-up by type. Type 34 leaves the active list and finishes its turn, types
        // 39 and 68 update the player state, type 44 in modes 8 to 11 is also made inactive and
        // cleared, and other types finish the turn.
        switch (state.type) {
            case '\"': {
                ActionDispatcher.removeFromList(state, (CardGame)ComponentUtil.getActiveState().slots[8]);
                ActionDispatcher.finishTurn(state);
                break;
            }
            case '\'': {
                ActionRules.updatePlayerState(state);
                break;
            }
            case ',': {
                if ((byte)state.mode == 9 || (byte)state.mode == 8 || (byte)state.mode == 11 || (byte)state.mode == 10) {
                    ComponentUtil.setActive(false, state);
                    Engine.clearState(state);
                }
                ActionRules.updatePlayerState(state);
                break;
            }
            case 'D': {
                ActionRules.updatePlayerState(state);
                break;
            }
            default: {
                ActionDispatcher.finishTurn(state);
            }
        }
    }

    public static void allocateIntBuffer(CardGame state) {
        // Twelve ints, enough for the base values in 0 to 3 and the stored offsets from 4 that
        // applyOperand uses.
        state.slots[2] = new int[12];
    }

    /**
     * Stores the flag in phase and sets the Player's loop count to -1 (loop without end) or 1
     * under the lock. A failure is ignored.
     */
    public static void setLooping(boolean on, CardGame state) {
        ComponentUtil.acquireLock();
        state.phase = (short)(on ? 1 : 0);
        if ((CardGame)state.slots[1] != null && (Player)((CardGame)state.slots[1]).slots[2] != null) {
            try {
                ((Player)((CardGame)state.slots[1]).slots[2]).setLoopCount(on ? -1 : 1);
            }
            catch (Exception exception) {
            }
        }
        ActionRules.releaseLock();
    }

    public static boolean hasMode(CardGame state) {
        // A nonzero mode is the shown flag that every redraw request in this code tests.
        return state.mode != 0;
    }

    public static void layoutSlots(int code, CardGame state) {
        // Labels come in triples from entry 4. Position p uses entries 4 + 3p and the next one, or
        // the one after that when the node has 7 items, so p 2 gives 10 and 11, or 10 and 12.
        int base = 4 + 3 * ActionDispatcher.findIndexOf(code, state);
        ComponentUtil.applyLocale((TextBuffer)Engine.getEntry(base, (CardGame)state.slots[6]), (CardGame)state.slots[10]);
        int next = base + 1;
        if (ActionDispatcher.getItemCount(state) == 7) {
            next = base + 2;
        }
        ComponentUtil.applyLocale((TextBuffer)Engine.getEntry(next, (CardGame)state.slots[6]), (CardGame)state.slots[9]);
    }

    public static boolean isSlotValid(byte channel, CardGame state) {
        // Slot 0 holds a per-channel CardGame array; an index outside it throws rather than returning
        // false.
        if (((CardGame[])state.slots[0])[channel] == null) {
            return false;
        }
        // True only while the channel's behavior node is active and its counter 2 lies strictly
        // between 0 and the channel's counter 1.
        CardGame channelState = ((CardGame[])state.slots[0])[channel];
        CardGame behavior = (CardGame)channelState.slots[3];
        int offset = ActionRules.getCounter(2, behavior);
        if (ComponentUtil.isActive(behavior) && offset > 0 && offset < ActionRules.getCounter(1, channelState)) {
            return true;
        }
        return false;
    }

    public static CardGame findByIndex(int index) {
        // Builds the node for index from the channel state and node 7 of active-state slot 12.
        // Several callers read an entry and then pass the holder to releaseTree.
        CardGame active = ComponentUtil.getActiveState();
        CardGame profile = (CardGame)active.slots[12];
        CardGame prev = (CardGame)profile.slots[7];
        return ActionRules.buildNode(index, ComponentUtil.getChannelState(), 0, prev);
    }

    public static short[] makePair(short a, short b) {
        short[] out = new short[]{a, b};
        return out;
    }

    public static byte kindCode(CardGame state) {
        // Types with no listed case map to kind 9.
        byte kind = 9;
        switch (state.type) {
            case 156: {
                kind = 1;
                break;
            }
            case 114: {
                kind = 4;
                break;
            }
            case 165: {
                kind = 6;
                break;
            }
            case 6: {
                kind = 5;
                break;
            }
            case 123: {
                kind = 7;
                break;
            }
            case 201: {
                kind = 3;
                break;
            }
            case 199: {
                kind = 10;
                break;
            }
            case 64: {
                kind = 0;
                break;
            }
            case 50: {
                kind = 2;
                break;
            }
            case 102: {
                kind = 8;
            }
        }
        return kind;
    }

    public static void setWithDefault(byte seat, boolean flag, CardGame holder) {
        // -1 makes the seat use its own counter 2 value.
        ComponentUtil.setAll(seat, flag, -1, holder);
    }

    public static void trimSlotArray(int count, CardGame state) {
        // Value 0 becomes count, and existing entries up to the smaller of count and value 1 are
        // copied into a new array of that size, so shrinking drops the tail.
        Engine.setValue(0, count, state);
        CardGame[] trimmed = new CardGame[ActionRules.getCountAt(0, state)];
        int copyLen = ActionRules.getCountAt(0, state) < ActionRules.getCountAt(1, state) ? ActionRules.getCountAt(0, state) : ActionRules.getCountAt(1, state);
        for (int j = 0; j < copyLen; ++j) {
            trimmed[j] = ((CardGame[])state.slots[6])[j];
        }
        state.slots[6] = trimmed;
    }

    public static void initList(CardGame state) {
        // Counter 1 starts at 65536 and counter 0 at 0, and slot 1 gets an empty Vector.
        Engine.setCounter(1, 65536, state);
        Engine.setCounter(0, 0, state);
        state.slots[1] = new Vector(0, 32);
    }

    public static short getOffsetX(CardGame state) {
        // A node's x is kept in index, as its width is in cursor.
        return state.index;
    }

    public static void applyAttributes(byte flags, CardGame state) {
        // Bits 4 and 5 of flags set attribute 2 and the type update, and bits 0 to 3 the cell
        // style of slot 9. Slot 8 then takes attribute 2 as its style, so 0x23 gives 2 and 3.
        ActionDispatcher.setShortAt(2, (short)((flags & 48) >> 4), state);
        ActionDispatcher.updateByType((byte)((flags & 48) >> 4), state);
        ActionRules.applyCellStyle(flags & 15, (CardGame)state.slots[9]);
        CardGame child = (CardGame)state.slots[8];
        ActionRules.applyCellStyle((int)((byte)ComponentUtil.getSlotValue(2, state)), child);
    }

    public static int getSlotCount(CardGame state) {
        return ActionRules.getCounter(1, state);
    }

    // Lower-cases ASCII and Latin-1 upper-case letters in place
    private static void lowerCaseChars(TextBuffer text) {
        int length = ActionDispatcher.countChars(text.chars);
        for (int i = 0; i < length; ++i) {
            short c = text.chars[i];
            if (c >= 65 && c <= 90) {
                text.chars[i] = (short)(c - 65 + 97);
                continue;
            }
            if (c >= 192 && c <= 214) {
                text.chars[i] = (short)(c - 192 + 224);
                continue;
            }
            // Codes 216 to 222 map to 248 to 254, and 215 falls between the two ranges and is left
            // alone.
            if (c < 216 || c > 222) continue;
            text.chars[i] = (short)(c - 216 + 248);
        }
    }

    public static short getWidth(CardGame state) {
        return state.cursor;
    }

    public static void unlinkHead(CardGame state) {
        // Removes the head (slot 2) of a list whose tail is slot 1 and whose nodes link onward
        // through their slot 1, and decrements counter 0. An empty list is left unchanged.
        CardGame head = (CardGame)state.slots[2];
        if (head != null) {
            if (head == (CardGame)state.slots[1]) {
                state.slots[2] = null;
                state.slots[1] = null;
            } else {
                state.slots[2] = (CardGame)head.slots[1];
                head.slots[1] = null;
            }
            Engine.setCounter(0, ActionRules.getCounter(0, state) - 1, state);
        }
    }

	public static void linkChild(CardGame state) {
        // Loads the holder for counter 2's id into slot 5 and its content into slot 6, then starts
        // the slot 2 entry if there is one.
        state.slots[5] = ComponentUtil.findByIndex(ActionRules.getCounter(2, state));
        state.slots[6] = (CardGame)((CardGame)state.slots[5]).slots[1];
        if ((CardGame)state.slots[2] != null) {
            ActionRules.dispatchOpcode((CardGame)state.slots[2]);
        }
    }

    public static void initState(CardGame profile, CardGame store, CardGame parent, byte mode, boolean enabled, CardGame node) {
        // Binds a pop-up to its profile, store and parent, sets mode, step 0 and counter 0, stores
        // the enabled flag in phase, and gives it a saved position of 0,0 in slot 9.
        node.slots[6] = store;
        node.slots[5] = parent;
        node.slots[1] = profile;
        node.mode = mode;
        node.step = 0;
        Engine.setCounter(0, 0, node);
        node.phase = (short)(enabled ? 1 : 0);
        node.slots[9] = ComponentUtil.makePair((short)0, (short)0);
    }

    public static void setIntAt(int index, int value, CardGame state) {
        ((int[])state.slots[4])[index] = value;
    }

    // Binary search over 8-short records; returns 65535 when not found
    public static int indexOfShort(short key, CardGame state) {
        int lo = 0;
        int hi = (((short[])state.slots[2]).length >> 3) - 1;
        int wanted = key & 65535;
        while (lo <= hi) {
            int mid = lo + hi >> 1;
            // Each record is 8 shorts and the key is field 7, compared unsigned, so the table must
            // be sorted by that field.
            int v = Engine.cell(mid, 7, (short[])state.slots[2]) & 65535;
            if (wanted == v) {
                return mid;
            }
            if (wanted < v) {
                hi = mid - 1;
                continue;
            }
            lo = mid + 1;
        }
        return 65535;
    }

    public static short readShort(CardGame state) {
        // Two bytes, high byte first: 0x12 and 0x34 give 0x1234.
        return (short)(ActionDispatcher.readByte(state) << 8 | ActionDispatcher.readByte(state) & 255);
    }

    public static void forwardOrNotify(byte seat, CardGame state) {
        // When the node in slot 2 has mode set, the seat is closed on slot 0.
        if (((CardGame)state.slots[2]).mode != 0) {
            ActionRules.closeSeat(seat, (CardGame)state.slots[0]);
        } else if (ActionDispatcher.isPending((CardGame)state.slots[0])) {
            // The table waits (run state 2) while the animation plays (ActionDispatcher.dispatchAction 10).
            Engine.applyStateCode((byte)2, (CardGame)state.slots[1]);
        }
    }

    private static void visitTree(CardGame suits, CardGame redRanks, CardGame blackRanks, CardGame view) {
        // Nodes with type 117 are containers and are only descended into; all other nodes receive
        // the update.
        if (view.type == 117) {
            for (int i = 0; i < ActionRules.getCounter(0, view); ++i) {
                ComponentUtil.visitTree(suits, redRanks, blackRanks, ((CardGame[])view.slots[4])[i]);
            }
            return;
        }
        ActionRules.forwardUpdate(suits, redRanks, blackRanks, view);
        ComponentUtil.updateArea(suits, redRanks, blackRanks, view);
    }

    public static void playIfPending(CardGame state) {
        // Moves inventory entry 12 with state 1 when attribute 3 of the list is set.
        if (ComponentUtil.getSlotValue(3, (CardGame)state.slots[16]) != 0) {
            CardGame parent = (CardGame)ComponentUtil.getActiveState().slots[12];
            ComponentUtil.dispatchEvent((byte)12, (byte)1, (CardGame)parent.slots[0]);
        }
    }

    private static int indexInList(Vector list, CardGame hand) {
        // From the hand's slot 4 seat it steps two seats forward, skipping kind-0 seats, and
        // returns that seat's index in list, or -1.
        CardGame seat = (CardGame)hand.slots[4];
        for (int i = 0; i < 2; ++i) {
            seat = ActionRules.nextChild(seat, (CardGame)hand.slots[8]);
            while (ActionDispatcher.getKindByte(seat) == 0) {
                seat = ActionRules.nextChild(seat, (CardGame)hand.slots[8]);
            }
        }
        return list.indexOf((Object)seat);
    }

    public static short getSlotValue(int index, CardGame state) {
        // Attribute index from the short array in slot 2. Attribute 2 of a label holds its line
        // count and attribute 3 its width limit.
        return ((short[])state.slots[2])[index];
    }

    public static void attachRoot(CardGame state) {
        // Slot 12 takes entry 0 of the header in slot 6, the header's counter 1 is set to 3, and
        // slot 2 is detached if set.
        CardGame header = (CardGame)state.slots[6];
        state.slots[12] = (CardGame)Engine.getEntry(0, header);
        Engine.setCounter(1, 3, header);
        if ((CardGame)state.slots[2] != null) {
            Engine.detach((CardGame)state.slots[2]);
        }
    }

    public static void setAttribute(byte value, CardGame state) {
        // Type 36 puts the value in index and type 187 in step. Other types first clear the key
        // slot of slot 2 and then use index.
        switch (state.type) {
            case '$': {
                state.index = value;
                break;
            }
            case '\u00bb': {
                state.step = value;
                break;
            }
            default: {
                ActionRules.setKeySlot(-1, (CardGame)state.slots[2]);
                state.index = value;
            }
        }
    }

	public static void applyToPart(int index, int count, CardGame state) {
        // Shows text 51 + index from the id -2143846314 holder in slot 10 when count is 13,
        // otherwise in slot 9.
        CardGame active = ComponentUtil.findByIndex(-2143846314);
        TextBuffer part = (TextBuffer)Engine.getEntry(51 + index, (CardGame)active.slots[1]);
        ActionDispatcher.releaseTree(active);
        if (count == 13) {
            ComponentUtil.applyLocale(part, (CardGame)state.slots[10]);
        } else {
            ComponentUtil.applyLocale(part, (CardGame)state.slots[9]);
        }
    }

    public static void applyPreset(int preset) {
        // Preset 0 zeroes attributes 15 to 17 and sets 13 and 14 to 5 and 6. Preset 1 zeroes 13
        // and 14, and other presets change nothing.
        CardGame active = ComponentUtil.getActiveState();
        if (preset == 0) {
            ActionDispatcher.setShortAt(17, 0, active);
            ActionDispatcher.setShortAt(15, 0, active);
            ActionDispatcher.setShortAt(16, 0, active);
            ActionDispatcher.setShortAt(13, 5, active);
            ActionDispatcher.setShortAt(14, 6, active);
        } else if (preset == 1) {
            ActionDispatcher.setShortAt(13, 0, active);
            ActionDispatcher.setShortAt(14, 0, active);
        }
    }

    public static void setCursorAndStatus(byte level, CardGame state) {
        // The phase of node 8 of active-state slot 12 takes the cursor level, and dispatch case 25
        // reads it back into cursor.
        state.cursor = level;
        ((CardGame)((CardGame)ComponentUtil.getActiveState().slots[12]).slots[8]).phase = (byte)state.cursor;
    }

    // Reads a row of 8-, 16- or 32-bit values packed into a short array after an 8-short header
    public static void decodeRows(int row, int[] buf, int off, short[] data) {
        short pitch = data[0];
        short elementSize = data[2];
        short count = data[1];
        // Data begins after the 8-short header plus pitch shorts; the element width is taken from
        // data[2] (1, 2 or 4).
        int offset = 8 + pitch;
        // The row is clamped with data[0] as the count and data[6] as the wrap switch. For 1-byte
        // elements, even positions read the high byte of a short and odd ones the low byte, both
        // sign-extended.
        int pos = ComponentUtil.clampIndex(row, data) * elementSize * count;
        if (elementSize > 1) {
            pos = (pos >> 1) + offset;
        }
        for (int i = 0; i < count; ++i) {
            int value = 0;
            if (elementSize == 4) {
                value = data[pos++] << 16 | data[pos] & 65535;
            } else if (elementSize == 2) {
                value = data[pos];
            } else {
                int index = offset + (pos >> 1);
                value = (byte)(data[index] >> ((~pos & 1) << 3));
            }
            ++pos;
            buf[i + off] = value;
        }
    }

    public static void updateQueue(CardGame state) {
        // Moves the state to the tail of its parent's queue unless it is the only entry, and asks
        // for a redraw when shown.
        CardGame queue = (CardGame)state.slots[1];
        if ((CardGame)queue.slots[3] != (CardGame)queue.slots[4]) {
            ActionRules.removeNode(state, queue);
            ComponentUtil.insertAfter(state, queue);
        }
        if (ComponentUtil.hasMode(state)) {
            ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
        }
    }

	public static void linkChildren(CardGame header, CardGame node) {
        // Binds the header, the inventory (node 0 of active-state slot 12) and the layer base into
        // slots 2, 0 and 3.
        node.slots[2] = header;
        node.slots[0] = (CardGame)((CardGame)ComponentUtil.getActiveState().slots[12]).slots[0];
        node.slots[3] = ComponentUtil.getLayerBase();
    }

    public static int measureSize(CardGame state) {
        if (state.type == 194) {
            // Type 194 adds a 4-byte header to the entry size; type 43 uses its stored counter;
            // any other node is 8 bytes plus the sizes of its children, computed recursively.
            return 4 + Engine.getEntrySize(state);
        }
        if (state.type == 43) {
            return ActionRules.getCounter(1, state);
        }
        int sum = 8;
        for (int i = 0; i < ActionRules.getCounter(0, state); ++i) {
            sum += ComponentUtil.measureSize(((CardGame[])state.slots[1])[i]);
        }
        return sum;
    }

    public static void refreshSelection(CardGame state) {
        // After advancing, opcode 0 runs on slot 2's slot 1 node when cursor is 0 or 1 and mode is
        // 0.
        Engine.advance(state);
        if (((byte)state.cursor == 1 || (byte)state.cursor == 0) && state.mode == 0) {
            ActionRules.executeOpcode(0, 0, (CardGame)((CardGame)state.slots[2]).slots[1]);
        }
    }

    public static CardGame peekLast(CardGame state) {
        // Last element of the slot 9 vector, or null when it is empty.
        return ((Vector)state.slots[9]).size() == 0 ? null : (CardGame)((Vector)state.slots[9]).elementAt(((Vector)state.slots[9]).size() - 1);
    }

    private static void insertAfter(CardGame item, CardGame queue) {
        // Appends item at the queue's tail (slot 3) through the previous tail's slot 0 link, or as
        // head (slot 4) when the queue is empty. The item's own link is cleared first.
        CardGame tail = (CardGame)queue.slots[3];
        item.slots[0] = null;
        if (tail != null) {
            tail.slots[0] = item;
        } else {
            queue.slots[4] = item;
        }
        queue.slots[3] = item;
        if (ComponentUtil.hasMode(item)) {
            ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
        }
    }

	public static void notifyNode(CardGame child, CardGame state) {
        // Links the child to state's slot 0 as parent and hands it to ActionRules.linkChild with
        // slot 1.
        Engine.setParentLink(child, (CardGame)state.slots[0]);
        ActionRules.linkChild(child, (CardGame)state.slots[1]);
    }

    public static CardGame findNextVisible(CardGame state) {
        // Walks backward from slot 1's seat with getPrevious and stops at the first kind-1 seat
        // or, after a full round, back at the start.
        CardGame next = ComponentUtil.getPrevious((CardGame)state.slots[1], (CardGame)state.slots[8]);
        while (ActionDispatcher.getKindByte(next) != 1 && (next = ComponentUtil.getPrevious(next, (CardGame)state.slots[8])) != (CardGame)state.slots[1]) {
        }
        return next;
    }

    // Lock shared between the game thread and other threads; re-entrant per side
    public static void acquireLock() {
        Thread me = Thread.currentThread();
        // Depth is kept per side: the game thread uses index 1 and all other threads index 0. A
        // side taking the lock first gives the turn to the other side in waitingSide, then waits
        // while the other side holds the lock and has not handed the turn back, as in Peterson's
        // algorithm. Nested calls only raise the depth.
        int slot = me == Engine.runtime.thread ? 1 : 0;
        if (Engine.lockDepth[slot] <= 0) {
            int other = me == Engine.runtime.thread ? 0 : 1;
            Engine.lockDepth[slot] = 1;
            Engine.waitingSide = other;
            while (Engine.lockDepth[other] > 0 && Engine.waitingSide != slot) {
                try {
                    Thread.sleep(10L);
                }
                catch (InterruptedException interruptedException) {
                }
            }
            return;
        }
        Engine.lockDepth[slot]++;
    }

	public static void handleEvent(CardGame state) {
        // Type 137 clears its two labels before finishing.
        if (state.type == 137) {
            ComponentUtil.applyLocale(new TextBuffer(), (CardGame)state.slots[13]);
            ComponentUtil.applyLocale(new TextBuffer(), (CardGame)state.slots[9]);
            Engine.finish(state);
            return;
        }
        Engine.finish(state);
    }

    public static boolean containsPoint(short x, short y, CardGame state) {
        // Bounds are inclusive: a node at x 10 with width 5 covers 10 to 14.
        short left = state.index;
        short top = state.turn;
        int right = left + state.cursor - 1;
        int bottom = top + state.step - 1;
        if (left <= x && x <= right && top <= y && y <= bottom) {
            return true;
        }
        return false;
    }

	public static void loadImage(byte[] header, byte[] payload, CardGame node) {
        // With a payload, its length minus 4 goes big-endian into header bytes 35 and 36 (33 and
        // 34 are zeroed), a 4-byte tag is written at 37 and the payload is copied from 41, so the
        // header array must be large enough for all of it. The image's width and height go into
        // mode and phase.
        Image image;
        if (payload != null) {
            int len = payload.length - 4;
            header[33] = 0;
            header[34] = 0;
            header[35] = (byte)(len >>> 8);
            header[36] = (byte)(len & 255);
            ActionDispatcher.writeString("\u504c\u5445", header, 37);
            System.arraycopy(payload, 0, header, 41, payload.length);
        }
        image = Image.createImage(header, 0, header.length);
        node.mode = (short)image.getWidth();
        node.phase = (short)image.getHeight();
        node.slots[1] = image;
    }

    public static void fillFrames(byte[] data, int length, CardGame node) {
        // Each byte goes to queue 1 + its low nibble, and bytes with low nibble 12 also go to
        // queue 0: 0x3C goes to queues 13 and 0. phase marks the frames as filled.
        for (short i = 0; i < length; ++i) {
            byte b = data[i];
            byte idx = (byte)(b & 15);
            ActionDispatcher.writeByte(b, ((ByteQueue[])node.slots[5])[idx + 1]);
            if (idx != 12) continue;
            ActionDispatcher.writeByte(b, ((ByteQueue[])node.slots[5])[0]);
        }
        node.phase = 1;
    }

    public static void setLevel(short level, CardGame node) {
        // Clamps to 0 to 255, stores the level in mode, caches step and reapplies the volume of
        // the first channel.
        if (level > 255) {
            level = 255;
        }
        if (level < 0) {
            level = 0;
        }
        node.mode = level;
        node.step = ActionRules.getCachedValue(node);
        for (int i = 0; i < 1; ++i) {
            ActionRules.applyVolume(((CardGame[])node.slots[1])[i]);
        }
    }

    public static CardGame getLayerBase() {
        return (CardGame)((CardGame)((CardGame)ComponentUtil.getActiveState().slots[12]).slots[6]).slots[2];
    }

    public static short computeOffset(CardGame state) {
        // Absolute x: the node's own x plus each parent's x minus that parent's scroll attribute
        // 0, recursively. x 5 in a parent at 20 scrolled by 3 gives 22.
        CardGame parent = (CardGame)state.slots[1];
        if (parent == null) {
            return state.index;
        }
        return (short)(state.index + ComponentUtil.computeOffset(parent) - ComponentUtil.getSlotValue(0, parent));
    }

    /**
     * Pops a screen stack (Engine.linkNode's format: the top in slots[2], the screens under it on
     * the Vector in slots[1]); the next one becomes the top, or null when the stack is empty.
     */
    public static void tickParent(CardGame stack) {
        // Only the top is replaced; the popped screen is not released here.
        Vector under = (Vector) stack.slots[1];
        stack.slots[2] = null;
        if (under != null && !under.isEmpty()) {
            stack.slots[2] = under.lastElement();
            under.removeElementAt(under.size() - 1);
        }
    }

    public static boolean hasChild(CardGame state) {
        // Other types count a child only when slot 1 is set.
        if (state.type == 181) {
            // For type 181, phases 0 and 6 mean no child, regardless of what slot 1 holds.
            if ((byte)state.phase == 6 || (byte)state.phase == 0) {
                return false;
            }
            return true;
        }
        return (CardGame)state.slots[1] != null;
    }

    public static void ensureChild(CardGame state) {
        // Creates a type-43 child from the slot 1 text only once and initialises the node.
        if ((CardGame)state.slots[2] == null) {
            state.slots[2] = new CardGame((TextBuffer)state.slots[1], 43);
            ActionRules.initNode(state);
        }
    }

    public static void setEnabledState(boolean enabled, CardGame state) {
        // Acts only on nodes with attribute 2 set whose state differs from attribute 3. It sets
        // the flag channel and passes -125 down the chain.
        if (ComponentUtil.getSlotValue(2, state) != 0 && (enabled ? 1 : 0) != ComponentUtil.getSlotValue(3, state)) {
            ActionRules.setFlagChannel(enabled, state);
            ActionRules.walkChain(state, -125, enabled ? 1 : 0, state);
        }
    }

    public static int computeIndex(CardGame state) {
        // Steps the level down until the chips in slot 18 reach that level's threshold or the
        // level is 0.
        int level = Engine.getLevel((CardGame)state.slots[19]);
        while (level > 0 && ActionRules.getCounter(0, (CardGame)state.slots[18]) < ActionDispatcher.lookupValue(level, 1)) {
            --level;
        }
        return level;
    }

    public static void applyMuted(boolean enabled) {
        // Sets the active flag on the shared playback slot.
        ActionRules.setActiveFlag(enabled, Engine.getSlot());
    }

	public static void detachAndUpdate(CardGame node) {
        // Updates the node's channel and detaches its media source.
        ActionRules.updatePlayback((CardGame)node.slots[1]);
        attachTo(null, (CardGame)node.slots[1]);
    }

    public static boolean isReady() {
        // Asks the engine whether the shared playback slot is ready, which case 58 shows as its
        // second toggle.
        return Engine.checkReady(Engine.getSlot());
    }

    public static void setRootActive(boolean on, CardGame state) {
        // Any other type sets the root's phase, and notifies the root when turning it on.
        if (state.type == 26) {
            // Type 26 nodes delegate to the node in slot 0.
            ComponentUtil.setRootActive(on, (CardGame)state.slots[0]);
            return;
        }
        CardGame header = ActionRules.getRoot();
        header.phase = (short)(on ? 1 : 0);
        if (on) {
            Engine.notifyRoot(ActionRules.getRoot());
        }
    }

    public static void appendByte(byte value, CardGame state) {
        // Writes value at the counter 1 position, sets phase only when the byte changes, and
        // advances counter 1, so phase tells whether the record differs from what was there
        // before.
        int count = ActionRules.getCounter(1, state);
        if (((byte[])state.slots[1])[count] != value) {
            ((byte[])state.slots[1])[count] = value;
            state.phase = 1;
        }
        Engine.setCounter(1, count + 1, state);
    }

    public static void refreshItem(byte index, CardGame state) {
        // Hides the slot 8 node of entry index of slot 4.
        ActionDispatcher.setEnabled(false, (CardGame)((CardGame[])state.slots[4])[index].slots[8]);
    }

    public static int readBytes(CardGame reader, int length, byte[] buf, int offset) {
        // Reads length bytes into buf from offset through the reader's slot 2 source.
        Engine.readBytes(buf, offset, length, (CardGame)reader.slots[2]);
        // Returns the position just after the slice read.
        return offset + length;
    }

    public static int computeStep(CardGame state) {
        // The step grows with counter 6: 500 below 10000, 5000 from 10000, 50000 from 100000 and
        // 500000 from 1000000. The branch for 1000 gives the same 500 as the default.
        int step = 500;
        if (ActionRules.getCounter(6, state) >= 1000000) {
            step = 500000;
        } else if (ActionRules.getCounter(6, state) >= 100000) {
            step = 50000;
        } else if (ActionRules.getCounter(6, state) >= 10000) {
            step = 5000;
        } else if (ActionRules.getCounter(6, state) >= 1000) {
            step = 500;
        }
        return step;
    }

    // Pre-flop win share of the 17 starting-hand classes of ActionDispatcher.classifyPair (class 0
    // = AA/KK down to class 16 = the rest) against one random hand, on the 0..256 (8.8) scale: 215
    // is 84 %, 97 is 38 %. The odds pop-up rates below 40 %, 40-80 % and from 80 % on.
    private static final short[] PREFLOP_ODDS = {215, 192, 182, 169, 161, 159, 154, 148, 143, 138, 133, 128, 123, 118, 113, 108, 97};

    /**
     * Negative classes and classes past 16 fall back to 97, the last table value.
     */
    public static int computeScore(int category) {
        // A class outside 0..16 counts as the weakest one.
        if (category < 0 || category >= PREFLOP_ODDS.length) {
            category = PREFLOP_ODDS.length - 1;
        }
        return PREFLOP_ODDS[category];
    }

    // The turn-machine stages (36, 80, 141, 187) get the links inherit gives every stage, and the
    // hand state in play (the layer base, type 190) in slots[3], which advanceTurn and
    // computeActions read. buildGraph builds them right after that hand state.
    public static void derive(CardGame board, CardGame stage) {
        // inherit runs first, so slot 3 is set after the common links and is not overwritten by
        // them.
        Engine.inherit(board, stage);
        stage.slots[3] = getLayerBase();
    }

    // The current player (182, activeState.slots[12].slots[20]): the screen manager's first start
    // gives it channel 10 and its timeline (ActionRules.initNode), which every chips count-up
    // reads through getCurrentPlayer (commitChange, resetDealer, setBlindTimeout). (The archive
    // index, type 157, already runs initNode in its own constructor.)
    public static CardGame getRootNode() {
        // Returns node 20 of active-state slot 12 through getCurrentPlayer.
        return getCurrentPlayer();
    }

    // The bankroll floor ensureMinimum tops a profile up to: the buy-in of the first venue, so a
    // player who lost everything can still sit down.
    public static int getMinimum(CardGame profile) {
        // The profile argument is not read, so every profile gets the same floor.
        return ActionDispatcher.lookupValue(0, 1);
    }

    // A dismissed career event 29 or 30 of the venue screen is withdrawn the way its keys 17 and 21
    // withdraw it: 29 sets the profile's counter 1 back to -1 (no level check), 30 clears the
    // profile's mode, so advanceState does not raise the event again.
    public static void cancelAction(CardGame screen) {
        // Cursors other than 29 and 30 change nothing.
        CardGame profile = (CardGame) screen.slots[18];
        if ((byte) screen.cursor == 29) {
            Engine.setCounter(1, -1, profile);
        } else if ((byte) screen.cursor == 30) {
            profile.mode = 0;
        }
    }

    // A media node (154) that reached its end is rewound to the start before it plays again.
    public static void prepareNode(CardGame media) {
        // The Player is rewound to media time 0 under the lock. Errors are ignored, and the lock
        // is released on both paths.
        acquireLock();
        try {
            if ((Player) media.slots[2] != null) {
                ((Player) media.slots[2]).setMediaTime(0L);
            }
        } catch (Throwable t) {
        }
        ActionRules.releaseLock();
    }

    // Stops a media node's Player; an error from stop is ignored, the lock is always released.
    public static void stopNode(CardGame media) {
        // A node with no Player is passed over.
        acquireLock();
        try {
            if ((Player) media.slots[2] != null) {
                ((Player) media.slots[2]).stop();
            }
        } catch (Throwable t) {
        }
        ActionRules.releaseLock();
    }

    // A hand state (190) starting a new game: bet levels and the showdown value (ints 0-3) back
    // to 0, no pending entry (slots[6]) or short raise (slots[2]), and a fresh bet history
    // (slots[7]) sized to the seats.
    public static void reset(CardGame hand) {
        // Counters 0 to 3 are zeroed before allocSlots sizes the new history from slot 8's seat
        // count.
        for (int i = 0; i < 4; i++) {
            Engine.setCounter(i, 0, hand);
        }
        hand.slots[2] = null;
        hand.slots[6] = null;
        allocSlots(hand);
    }

    // Seat position (0-4, heads-up seats shifted by 2) a table pop-up (44) points at, kept in turn;
    // phase stays the enabled flag initState set. Redrawn when shown.
    public static void setPhase(byte position, CardGame popup) {
        // Only turn changes. The redraw is requested when the pop-up is shown.
        popup.turn = position;
        if (hasMode(popup)) {
            ActionDispatcher.setLowFlag(true, getActiveState());
        }
    }

    // Makes the canvas kept in Engine.canvas the current screen of the MIDlet's display.
    public static void select(Object screen) {
        // A null screen or a missing Engine.app does nothing.
        if (screen != null && Engine.app != null) {
            javax.microedition.lcdui.Display.getDisplay(Engine.app).setCurrent((javax.microedition.lcdui.Displayable) screen);
        }
    }

    // A hand still in its betting rounds (step below 10): every seat in the hand takes a turn.
    // From the showdown (10) or a lone winner (11) on, advanceTurn counts only the seats with a
    // stake in the last side pot, the matrix sortUnique builds at that point.
    public static boolean isQuickMode(CardGame hand) {
        // Steps 10 and 11 and above are the late stages.
        return (byte) hand.step < 10;
    }

    // First seat (index in slots[8]) to act in a pass: before any board card is shown, the seat
    // after the big blind (slots[12]); afterwards -1, so advanceTurn starts after the dealer.
    public static int getStartValue(CardGame hand) {
        // The seat after the big blind is found with nextChild, so the start wraps at the end of
        // the seats.
        CardGame seats = (CardGame) hand.slots[8];
        CardGame bigBlind = (CardGame) hand.slots[12];
        if (bigBlind == null || ActionRules.getCounter(4, seats) > 0) {
            return -1;
        }
        return ActionDispatcher.indexOf(ActionRules.nextChild(bigBlind, seats), seats);
    }

    // Read side of ActionDispatcher.setEnabled: wrappers 76 and 124 answer for the view in slot 0
    // (none counts as off), every other view by its mode flag.
    public static boolean isSlotActive(CardGame view) {
        // A wrapper with nothing in slot 0 counts as off, and nested wrappers are followed down.
        switch (view.type) {
            case 76:
            case 124:
                return (CardGame) view.slots[0] != null && isSlotActive((CardGame) view.slots[0]);
            default:
                return hasMode(view);
        }
    }
}
