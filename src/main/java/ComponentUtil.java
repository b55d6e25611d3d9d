import java.util.Vector;

/**
 * Static helpers that build, lay out and refresh UI nodes. Node fields are read through numbered
 * slots, so each slot index is a fixed contract with the code that fills it.
 */
public final class ComponentUtil {
    public static Text getLabel(Node node) {
        // Reads slot 3, then its slot 1, then entry 1 of that. A null at either slot level throws,
        // and so does a non-Text entry.
        return (Text) Engine.fetch(1, (Node) ((Node) node.slots[3]).slots[1]);
    }

    /**
     * The argument order is x, y, w, visible, h, parent, which differs from the Node constructor
     * order of x, y, w, h. Callers must pass the height last, just before the parent.
     */
    public static void addWidget(int x, int y, int w, boolean visible, int h, Node parent) {
        Ui.addChild(new Node(parent, (Node) parent.slots[10], (Node) parent.slots[9], x, y, w, h), visible, parent);
    }

    /**
     * Despite the name, this sets the size and not the location. The screen is invalidated before
     * and after the change, so both the old and new areas are redrawn while the node is shown.
     */
    public static void setPosition(short width, short height, Node node) {
        // The area the node covers at its old size is invalidated here, before the size changes.
        if (isShown(node))
            Ui.invalidate(true, getActiveState());
        node.width = width;
        node.height = height;
        // The relayout must follow both assignments, or children would be laid out against a
        // half-updated size.
        Helpers.relayout(node);
        // Shown status is checked again after the relayout, so a node that became hidden skips the
        // second redraw.
        if (isShown(node))
            Ui.invalidate(true, getActiveState());
    }

    /**
     * Lazily creates the kind-191 node in slot 3 of the engine root and reuses it on every later
     * call.
     */
    public static Node getInstance() {
        Node root = Engine.root;
        if ((Node) root.slots[3] == null) {
            Node instance = new Node(191);
            root.slots[3] = instance;
        }
        return (Node) root.slots[3];
    }

    /**
     * Child n is read through a byte cast, so more than 127 children would wrap to a negative
     * index and throw.
     */
    public static void refreshAll(byte mode, Node node) {
        for (int n = 0; n < Helpers.getInt(0, node); n++)
            Engine.update(mode, false, ((Node[]) node.slots[4])[(byte) n]);
    }

    /**
     * The shared reset used by kinds 91 and 186. It restores the selection saved in int 8 after
     * the list is cleared.
     */
    private static void finish(Node node) {
        Helpers.resetState(node);
        Ui.resetList((Node) node.slots[16]);
        // The select must come after resetList, or the clear would wipe the restored selection.
        Ui.select((Node) node.slots[17], Helpers.getInt(8, node));
        finishLayout(node);
    }

    /**
     * Starts from 4 and subtracts one for every child whose count is zero. With 4 children and one
     * of them empty, the result is 3. With more than 4 empty children, the result goes negative.
     */
    public static int countActive(Node node) {
        int active = 4;
        int count = Helpers.childCount(node);
        for (int n = 0; n < count; n++) {
            if (Ui.countOf(((Node[]) node.slots[1])[n]) == 0)
                active--;
        }
        return active;
    }

    public static boolean isEnabled(int id) {
        return Ui.contains(id, (Node) ((Node) getActiveState().slots[12]).slots[3]);
    }

    /**
     * Sets up a node by kind. Fully handled kinds return early, and every other kind falls to the
     * default branch, which lays out a popup and then styles its frame.
     */
    public static void dispatch(Node node) {
        switch (node.kind) {
            case 0: {
                Helpers.resetState(node);
                Node plainStyle = (Node) Engine.fetch(20, (Node) node.slots[6]);
                Node markedStyle = (Node) Engine.fetch(21, (Node) node.slots[6]);
                Node plainBackground = (Node) Engine.fetch(26, (Node) node.slots[6]);
                // Both backgrounds are kept in slots 17 and 18, because each of the 16 cells below
                // picks one of them.
                node.slots[17] = plainBackground;
                Node markedBackground = (Node) Engine.fetch(27, (Node) node.slots[6]);
                node.slots[18] = markedBackground;
                // There are 16 cells, matching the fetch ids 4 to 19 and the 16 entries of the
                // marked flags array.
                node.slots[19] = new Node[16];
                for (int slot = 0; slot < 16; slot++) {
                    Node cell = (Node) Engine.fetch(4 + slot, (Node) node.slots[6]);
                    ((Node[]) node.slots[19])[slot] = Engine.nthChild(0, cell);
                    Node icon = Engine.nthChild(2, cell);
                    Helpers.setImageIndex((int) Engine.valueFor((byte) (0 + slot)), icon);
                    // The marked flag is read from the active state and decides both the frame
                    // background and the icon style for this cell.
                    boolean marked = ((boolean[]) ((Node) ((Node) getActiveState().slots[12]).slots[19]).slots[1])[(byte) (0 + slot)];
                    ((Node[]) node.slots[19])[slot] = new Node(marked ? (Node) node.slots[18] : (Node) node.slots[17], 67);
                    Engine.setStyle(marked ? markedStyle : plainStyle, icon);
                    attach(cell, ((Node[]) node.slots[19])[slot]);
                    Node frame = ((Node[]) node.slots[19])[slot];
                    short[] bounds = Ui.getBounds(cell);
                    // The frame takes the cell's bounds so that it sits exactly over the cell.
                    Helpers.setBounds(bounds[0], bounds[1], bounds[2], bounds[3], frame);
                    Node owner = (Node) frame.slots[1];
                    // When the frame's owner holds a separate node in slot 4 from the one in slot
                    // 3, the frame is unlinked and pushed to the front of the slot-4 chain. The
                    // previous head becomes its slot 0.
                    if ((Node) owner.slots[3] != (Node) owner.slots[4]) {
                        Helpers.unlink(frame, owner);
                        frame.slots[0] = (Node) owner.slots[4];
                        owner.slots[4] = frame;
                    }
                    if (isShown(frame))
                        Ui.invalidate(true, getActiveState());
                }
                // Int 9 takes the list index, clamped from 0 against the saved selection in int 8.
                Engine.setInt(9, Engine.clampIndex((Node) node.slots[16], 0, Helpers.getInt(8, node)), node);
                openChild((byte) 3, node, -80, (Node) ((Node) getActiveState().slots[12]).slots[21]);
                return;
            }
            case 9: {
                Helpers.resetGame(node);
                ((Node) node.slots[29]).state = 0;
                Helpers.setMode((byte) 8, (Node) node.slots[16]);
                Node game = (Node) node.slots[29];
                Helpers.clear((Node) game.slots[13]);
                Helpers.clear((Node) game.slots[17]);
                Helpers.clear((Node) game.slots[16]);
                Helpers.clear((Node) game.slots[8]);
                Helpers.clear((Node) game.slots[7]);
                Helpers.clear((Node) game.slots[9]);
                Helpers.clear((Node) game.slots[14]);
                Helpers.clear((Node) game.slots[15]);
                Helpers.clear((Node) game.slots[10]);
                Helpers.clear((Node) game.slots[11]);
                Helpers.clear((Node) game.slots[12]);
                // A nonzero index means the table has not been built yet. The index is zeroed
                // first, so a repeat dispatch skips the rebuild and only refreshes the text below.
                if (node.index != 0) {
                    node.index = 0;
                    Node table = (Node) node.slots[29];
                    table.slots[1] = new Node(28);
                    table.slots[5] = node;
                    // Every container cleared above, plus slots 2 to 4, is bound back to this
                    // node. The node is stored in slot 5 and read from there for every bind.
                    Engine.bind((Node) table.slots[5], (Node) table.slots[13]);
                    Engine.bind((Node) table.slots[5], (Node) table.slots[17]);
                    Engine.bind((Node) table.slots[5], (Node) table.slots[16]);
                    Engine.bind((Node) table.slots[5], (Node) table.slots[8]);
                    Engine.bind((Node) table.slots[5], (Node) table.slots[7]);
                    Engine.bind((Node) table.slots[5], (Node) table.slots[9]);
                    Engine.bind((Node) table.slots[5], (Node) table.slots[14]);
                    Engine.bind((Node) table.slots[5], (Node) table.slots[15]);
                    Engine.bind((Node) table.slots[5], (Node) table.slots[10]);
                    Engine.bind((Node) table.slots[5], (Node) table.slots[11]);
                    Engine.bind((Node) table.slots[5], (Node) table.slots[12]);
                    Engine.bind((Node) table.slots[5], (Node) table.slots[2]);
                    Engine.bind((Node) table.slots[5], (Node) table.slots[3]);
                    Engine.bind((Node) table.slots[5], (Node) table.slots[4]);
                    table.slots[18] = getSeatPair();
                    table.slots[19] = (Node) ((Node) table.slots[18]).slots[8];
                    Vector vector = new Vector(0, 32);
                    Ui.collect(vector, (Node) table.slots[19]);
                    // An order is picked only when at least two entries were collected. With zero
                    // or one entry, the default order of the new node is kept.
                    if (vector.size() >= 2) {
                        Engine.copyInto(vector, (Vector) ((Node) table.slots[1]).slots[7]);
                        int picked = pickFromList(vector, (Node) table.slots[18]);
                        Ui.applyOrder((byte[]) ((Node) table.slots[19]).slots[5], picked, (Node) table.slots[1]);
                    }
                    // The vector is emptied on both paths, so it holds no references after this
                    // point.
                    vector.removeAllElements();
                    Engine.link((Node) table.slots[1], (Node) getActiveState().slots[8]);
                    Engine.setInt(0, Ui.getSize((Node) table.slots[18]), table);
                    // Ints 1, 3 and 5 are 25 times the size, int 2 is 10 times and int 4 is 2
                    // times. For a size of 4, this gives 100, 100, 100, 40 and 8.
                    Engine.setInt(1, Helpers.getInt(0, table) * 25, table);
                    Engine.setInt(3, Helpers.getInt(0, table) * 25, table);
                    Engine.setInt(5, Helpers.getInt(0, table) * 25, table);
                    Engine.setInt(2, Helpers.getInt(0, table) * 10, table);
                    Engine.setInt(4, Helpers.getInt(0, table) * 2, table);
                    // Mode 0 activates the slot 13 container directly. Any other mode starts that
                    // mode and hides three of the owner's panels.
                    if ((byte) table.mode == 0) {
                        table.slots[6] = (Node) table.slots[13];
                        Engine.activate((Node) table.slots[6]);
                    } else {
                        Engine.startMode((byte) table.mode, table);
                        Node owner = (Node) table.slots[5];
                        Engine.hide((Node) owner.slots[17]);
                        Engine.hide((Node) owner.slots[28]);
                        Engine.hide((Node) owner.slots[30]);
                    }
                    Ui.start((byte) table.index, (Node) table.slots[6]);
                    ((Node) ((Node) getActiveState().slots[12]).slots[6]).state = 1;
                }
                Engine.copyText((Text) Engine.fetch(3, (Node) node.slots[6]),
                    Helpers.getTextOf((Node) ((Node) node.slots[29]).slots[19]));
                Ui.connect((Node) node.slots[29], (Node) node.slots[28]);
                return;
            }
            case 10: {
                Node names = (Node) ((Node) getActiveState().slots[12]).slots[5];
                // The property is read twice, but only the first read is kept.
                Text value = new Text(Engine.readProperty(Ui.text("MG_Impl")));
                new Text(Engine.readProperty(Ui.text("MG_Impl")));
                int length = Ui.length(value.chars);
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
                // start is 2 and end is 3, so the substring runs from 2 with length 2.
                if (start > 0 || end < length - 1)
                    Engine.copyText(Engine.substring(start, 1 + (end - start), value), value);
                canonicalize(value);
                // The checks compare against names in the order 0, 1, 3, 2, which maps them to
                // options 0, 1, 2, 3. When nothing matches, option 0 is used.
                int option = Ui.textEquals((Text) names.slots[0], value) ? 0
                             : Ui.textEquals((Text) names.slots[1], value) ? 1
                             : Ui.textEquals((Text) names.slots[3], value) ? 2
                             : Ui.textEquals((Text) names.slots[2], value) ? 3
                             : 0;
                selectOption(option, node);
                return;
            }
            case 13: {
                Helpers.resetState(node);
                Engine.setInt(8, Ui.indexOf(getCurrentItem(), node), node);
                Engine.setInt(9, Engine.clampIndex((Node) node.slots[16], 0, Helpers.getInt(8, node)), node);
                // A list of kind 15 gets icon -77, and every other kind gets -75.
                if (Ui.getKind(node) == 15)
                    Helpers.setIcon(-77, (Node) node.slots[9]);
                else
                    Helpers.setIcon(-75, (Node) node.slots[9]);
                Node list = (Node) node.slots[16];
                // The value comes from attribute 7 of the list row at the list's current value 2.
                applyValue(Ui.convert(getAttr(7, childAt(Helpers.getValue(2, (Node) node.slots[16]), list))), node);
                return;
            }
            case 14:
                Ui.close(node);
                // The node is closed before the child is spawned from the state's slot 0.
                spawnChild((byte) 3, (byte) 1, (Node) ((Node) getActiveState().slots[12]).slots[0]);
                return;
            case 15:
            case 84:
                Helpers.resetState(node);
                return;
            case 25: {
                Helpers.resetState(node);
                node.index = 1;
                // The flag and width are copied from the state through byte casts, so values above
                // 127 wrap to negative numbers.
                node.flag = (byte) ((Node) ((Node) getActiveState().slots[12]).slots[8]).subKind;
                node.width = (byte) ((Node) ((Node) getActiveState().slots[12]).slots[8]).state;
                Ui.select((Node) node.slots[16],
                    (Helpers.getInt(8, node) != 0 ? Helpers.getInt(8, node) : defaultSelection(node)));
                Ui.refreshView(node);
                // The value 6 means no free slot was found. Only indices 0 to 4 are checked, so a
                // free slot is always below 5.
                int firstFree = 6;
                for (int n = 0; n < 5; n++) {
                    if (!Helpers.hasItem(n, (Node) node.slots[18])) {
                        firstFree = n;
                        break;
                    }
                }
                if (firstFree != 6) {
                    Node marker = (Node) Engine.fetch(9, (Node) node.slots[6]);
                    // Each slot is 320 units wide. For slot 2, the marker moves to x 640 and its
                    // width becomes the width of slot 23 minus 640.
                    int offset = firstFree * 320;
                    Ui.moveTo((short) offset, Engine.getY(marker), marker);
                    setPosition((short) (getWidth((Node) node.slots[23]) - offset), Ui.getHeight(marker), marker);
                    Ui.setVisible(true, marker);
                }
                return;
            }
            case 27: {
                Helpers.resetState(node);
                if ((Node) node.slots[14] != null) {
                    Ui.setVisible(false, (Node) ((Node) node.slots[14]).slots[4]);
                }
                Node source = (Node) node.slots[6];
                // Names, details, captions and images are read from 12, 16, 20 and 24 plus n.
                // These blocks are 4 apart, so a count above 4 would read across into the next
                // block.
                int count = (Integer) Engine.fetch(10, source);
                node.slots[17] = new Node[count];
                Engine.setInt(11, count, node);
                Text empty = new Text();
                for (int n = 0; n < count; n++) {
                    Text name = (Text) Engine.fetch(12 + n, source);
                    Text detail = (Text) Engine.fetch(16 + n, source);
                    Text caption = (Text) Engine.fetch(20 + n, source);
                    Node image = (Node) ((Node) Engine.fetch(24 + n, source)).slots[3];
                    ((Node[]) node.slots[17])[n] = new Node(name, empty, caption, empty, detail, image, 113);
                }
                Node registry = (Node) ((Node) getActiveState().slots[12]).slots[13];
                Text[] knownNames = (Text[]) registry.slots[2];
                int known = Helpers.getInt(0, registry);
                Node[] kept = new Node[Helpers.getInt(11, node)];
                int keptCount = 0;
                // Matches are kept in the registry's order of known names, not in source order,
                // and names that are not known are dropped.
                for (int n = 0; n < known; n++) {
                    Text name = knownNames[n];
                    Node match = Ui.findByName((Node[]) node.slots[17], Helpers.getInt(11, node), name, node);
                    if (match != null) {
                        kept[keptCount++] = match;
                    }
                }
                // Entries that are not in the kept list are nulled. The whole array is then
                // replaced by the kept array two lines below.
                for (int n = 0; n < Helpers.getInt(11, node); n++) {
                    if (Ui.findByName(kept, Helpers.getInt(11, node), (Text) ((Node[]) node.slots[17])[n].slots[1], node) == null) {
                        ((Node[]) node.slots[17])[n] = null;
                    }
                }
                node.slots[17] = null;
                node.slots[17] = kept;
                Engine.setInt(11, keptCount, node);
                Node list = (Node) node.slots[16];
                Node[] entries = (Node[]) node.slots[17];
                int entryCount = Helpers.getInt(11, node);
                int rows = Helpers.getValue(1, list);
                // The loop covers the larger of the entry count and the existing row count. Rows
                // past the entries are removed from the end, counting down from rows minus 1.
                int total = rows;
                if (entryCount > rows) {
                    total = entryCount;
                }
                int removed = 0;
                for (int n = 0; n < total; n++) {
                    if (n < entryCount) {
                        Node row = Engine.nthChild(0, childAt(n, list));
                        row.slots[3] = (Node) entries[n].slots[0];
                        // Only rows with no size yet, where attributes 0 and 1 are both zero, take
                        // the natural size of the entry node.
                        if ((Node) row.slots[3] != null && getAttr(0, row) == 0 && getAttr(1, row) == 0) {
                            setPosition(((Node) row.slots[3]).subKind, Ui.getNaturalHeight((Node) row.slots[3]), row);
                        }
                    } else {
                        Ui.removeAt(list, rows - removed - 1);
                        removed++;
                    }
                }
                Engine.setCount(entryCount, list);
                Engine.setInt(9, Engine.clampIndex((Node) Engine.fetch(4, (Node) node.slots[6]), 0, Helpers.getInt(10, node)), node);
                Ui.select(list, Helpers.getInt(8, node));
                return;
            }
            case 58: {
                Helpers.resetState(node);
                Node parent = (Node) node.slots[1];
                // Under a kind-16 parent, item -39 is dropped from the list if it is present, and
                // the slot-4 panel of slot 14 is hidden.
                if (parent != null && Ui.getKind(parent) == 16) {
                    Node list = (Node) node.slots[16];
                    int found = Ui.findItem(list, -39);
                    if (found >= 0)
                        Ui.removeAt(list, found);
                    Ui.setVisible(false, (Node) ((Node) node.slots[14]).slots[4]);
                }
                Node settings = (Node) ((Node) getActiveState().slots[12]).slots[18];
                // The four toggles are set from the engine option, the alternate option, the
                // settings state and value 2 of the active state.
                Ui.select((Node) Engine.fetch(4, (Node) node.slots[6]), (Engine.isOptionEnabled() ? 1 : 0));
                Ui.select((Node) Engine.fetch(5, (Node) node.slots[6]), (hasAlternateOption() ? 1 : 0));
                Ui.select((Node) Engine.fetch(6, (Node) node.slots[6]), (settings.state != 0 ? 1 : 0));
                Ui.select((Node) Engine.fetch(7, (Node) node.slots[6]), Helpers.getValue(2, getActiveState()));
                // A clamp bound of -1 is passed here, unlike other kinds, which pass the saved
                // selection.
                Engine.setInt(9, Engine.clampIndex((Node) node.slots[16], 0, -1), node);
                return;
            }
            case 67:
                node.slots[6] = null;
                node.slots[7] = null;
                return;
            case 70: {
                // The holder is looked up by a fixed index and released after entry 167 of its
                // content is read.
                Node holder = findByIndex(1474605);
                Node content = (Node) holder.slots[1];
                Ui.setFrame(132, 84, node);
                Node target = (Node) Engine.fetch(167, content);
                node.slots[12] = target;
                Ui.release(holder);
                return;
            }
            case 86:
                Helpers.resetState(node);
                Ui.setVisible(false, (Node) ((Node) node.slots[14]).slots[4]);
                Engine.setInt(9, Engine.clampIndex((Node) node.slots[16], 0, -1), node);
                return;
            case 91:
                finish(node);
                return;
            case 107:
                Helpers.resetState(node);
                Ui.select((Node) node.slots[16], Helpers.getInt(8, node));
                return;
            case 122: {
                Helpers.resetState(node);
                Ui.setVisible(false, (Node) ((Node) node.slots[14]).slots[4]);
                // The defaults selected are 0 for slot 19, 1 for slot 18 and 0 for slot 17.
                Ui.select((Node) node.slots[19], 0);
                Ui.select((Node) node.slots[18], 1);
                Ui.select((Node) node.slots[17], 0);
                Engine.setInt(9, Engine.clampIndex((Node) node.slots[16], 0, -1), node);
                Ui.refreshSettings(node);
                openChild((byte) 4, node, -80, (Node) ((Node) getActiveState().slots[12]).slots[21]);
                return;
            }
            case 137: {
                int frameX = 0;
                int frameY = -1;
                // Attribute 5 chooses one of four frame origins. Any other value keeps x 0 and y
                // -1.
                switch ((byte) getAttr(5, node)) {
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
                Ui.setFrame(frameX, frameY, node);
                Ui.setVisible(true, (Node) node.slots[11]);
                return;
            }
            case 138:
                Ui.close(node);
                return;
            case 151:
                Ui.close(node);
                // Event flag 0 is cleared before the replacement child is spawned.
                Engine.setEventFlag(0, false, (Node) ((Node) getActiveState().slots[12]).slots[12]);
                spawnChild((byte) 2, (byte) 1, (Node) ((Node) getActiveState().slots[12]).slots[0]);
                return;
            case 158: {
                Helpers.resetState(node);
                Node active = getActiveState();
                ((Node) ((Node) active.slots[12]).slots[9]).state = 0;
                // Item -29 is removed only when the state's slot 13 is not empty.
                if (!Engine.isEmpty((Node) ((Node) active.slots[12]).slots[13])) {
                    Node list = (Node) node.slots[16];
                    int found = Ui.findItem(list, -29);
                    if (found >= 0)
                        Ui.removeAt(list, found);
                }
                Engine.setInt(9, Engine.clampIndex((Node) node.slots[16], 0, -1), node);
                node.slots[17] = (Node) ((Node) active.slots[12]).slots[0];
                Ui.fillSlots((Node) node.slots[6], (byte) 4, 4, 3, (Node) node.slots[17]);
                Node panel = (Node) node.slots[14];
                if ((Node) panel.slots[2] != null)
                    Ui.setVisible(false, (Node) panel.slots[2]);
                Ui.setVisible(false, (Node) ((Node) node.slots[14]).slots[4]);
                Node slotPanel = (Node) node.slots[14];
                // Inventory entry 5 fills one panel, and entry 4 fills two panels with indices 0
                // and 1. Empty entries leave their panels untouched.
                if (((Node[]) ((Node) ((Node) getActiveState().slots[12]).slots[0]).slots[0])[5] != null) {
                    setText((Text) Engine.fetch(0, (Node) ((Node) slotPanel.slots[0]).slots[1]), (Node) slotPanel.slots[1]);
                    Node inventory = (Node) ((Node) getActiveState().slots[12]).slots[0];
                    Ui.showItem((byte) 5, (Node) slotPanel.slots[2], 0, inventory);
                }
                if (((Node[]) ((Node) ((Node) getActiveState().slots[12]).slots[0]).slots[0])[4] != null) {
                    Node inventory = (Node) ((Node) getActiveState().slots[12]).slots[0];
                    Ui.showItem((byte) 4, (Node) slotPanel.slots[4], 0, inventory);
                    Node sameInventory = (Node) ((Node) getActiveState().slots[12]).slots[0];
                    Ui.showItem((byte) 4, (Node) slotPanel.slots[3], 1, sameInventory);
                }
                return;
            }
            case 168:
                Helpers.resetState(node);
                Ui.select((Node) node.slots[16], Helpers.getInt(8, node));
                Ui.setShort(4, (short) 0, (Node) node.slots[17]);
                Ui.selectIndex((byte) Helpers.getValue(2, (Node) node.slots[16]), node);
                return;
            case 171:
                return;
            case 178: {
                // Creates the fixed set of child nodes this kind needs. The header is then linked
                // to slot 16 as its slot 1 and to slot 15 as its slot 0.
                node.slots[11] = new Node(48);
                node.slots[9] = new Node(119);
                node.slots[12] = new Node(97);
                node.slots[18] = new Node(152);
                node.slots[2] = new Node(45);
                node.slots[19] = new Node(175);
                node.slots[6] = new Node((Node) node.slots[9], 47);
                node.slots[7] = new Node(134);
                node.slots[10] = new Node(144);
                Node[] pages = new Node[2];
                Text empty = new Text();
                Text prefix = new Text(Engine.concat(Ui.text("a").chars, empty));
                // The two page nodes are labelled 1 and 2, each joined with the same prefix.
                pages[0] = new Node(Engine.concat(new Text(1).chars, prefix), Ui.ownerOf(pages), 8, 73);
                pages[1] = new Node(Engine.concat(new Text(2).chars, prefix), Ui.ownerOf(pages), 8, 73);
                node.slots[4] = pages;
                node.slots[1] = new Node(85);
                node.slots[16] = new Node(57);
                node.slots[15] = new Node(60);
                node.slots[14] = new Node(89);
                node.slots[3] = new Node(143);
                node.slots[20] = new Node(182);
                node.slots[17] = new Node(71);
                node.slots[21] = new Node(92);
                node.slots[8] = new Node(115);
                Node header = (Node) node.slots[3];
                Node footer = (Node) node.slots[15];
                header.slots[1] = (Node) node.slots[16];
                header.slots[0] = footer;
                node.slots[0] = new Node(29);
                node.slots[5] = new Node(188);
                node.slots[13] = new Node(10);
                return;
            }
            case 179:
                Helpers.resetGame(node);
                return;
            case 180:
                selectOption(0, node);
                return;
            case 186: {
                finish(node);
                Node parent = (Node) node.slots[1];
                if (parent != null && Ui.getKind(parent) == 16)
                    Ui.setVisible(false, (Node) ((Node) node.slots[14]).slots[4]);
                return;
            }
            case 198:
                Helpers.resetState(node);
                Ui.resetList((Node) node.slots[16]);
                return;
            default: {
                // Every kind not handled above is treated as a popup. Its saved position in slot 9
                // is restored before the subkind-specific content is filled.
                Engine.prepare((byte) 2, node);
                if ((Node) node.slots[7] != null && (Node) ((Node) node.slots[7]).slots[1] != null) {
                    Ui.moveTo(((short[]) node.slots[9])[0], ((short[]) node.slots[9])[1], (Node) node.slots[7]);
                }
                switch (node.kind) {
                    case 18: {
                        Node content = (Node) ((Node) node.slots[3]).slots[1];
                        Node titleLabel = (Node) Engine.fetch(7, content);
                        Node nameLabel = (Node) Engine.fetch(8, content);
                        Node body = (Node) Engine.fetch(9, content);
                        Node texts = (Node) ((Node) node.slots[10]).slots[1];
                        // A nonzero mode shifts the title to entry 1.
                        int titleOffset = node.mode != 0 ? 1 : 0;
                        Text title = (Text) Engine.fetch(0 + titleOffset, texts);
                        // The locked state is used only in mode 0, when the marked flag for this
                        // index is off. Locked descriptions come from 34 plus index and unlocked
                        // ones from 18 plus index.
                        boolean locked = node.mode == 0
                            && !((boolean[]) ((Node) ((Node) getActiveState().slots[12]).slots[19]).slots[1])[(byte) node.index];
                        Text name = (Text) Engine.fetch(2 + (byte) node.index, texts);
                        Text description = (Text) Engine.fetch((locked ? 34 : 18) + (byte) node.index, texts);
                        setText(title, titleLabel);
                        setText(name, nameLabel);
                        Helpers.setWrappedText(body, description, true);
                        // The panel is shrunk to fit the body only when no scroll bar is shown,
                        // that is when the text fits.
                        if (!isShown(Engine.nthChild(1, body))) {
                            Node panel = (Node) Engine.fetch(6, content);
                            short panelHeight = (short) (Engine.getY(body) + Ui.getHeight(body));
                            setPosition(getWidth(panel), panelHeight, panel);
                            Ui.fitInto(panel, (Node) node.slots[7]);
                        }
                        if (node.mode != 0) {
                            Engine.setEventFlag(1, false, (Node) ((Node) getActiveState().slots[12]).slots[12]);
                        }
                        break;
                    }
                    case 24: {
                        Node content = (Node) ((Node) node.slots[3]).slots[1];
                        Node titleLabel = (Node) Engine.fetch(7, content);
                        Node nameLabel = (Node) Engine.fetch(8, content);
                        Node body = (Node) Engine.fetch(9, content);
                        Node texts = (Node) ((Node) node.slots[10]).slots[1];
                        Text title = (Text) Engine.fetch(0, texts);
                        Text name = (Text) Engine.fetch(1, texts);
                        setText(title, titleLabel);
                        setText(name, nameLabel);
                        Text tag = new Text(Ui.text("[CASINO]"));
                        Text template = (Text) Engine.fetch(2, (Node) ((Node) node.slots[10]).slots[1]);
                        Text amount = Engine.formatNumber(Helpers.getInt(1, node));
                        Text message = new Text(template);
                        // The literal tag in the template is replaced with the formatted amount
                        // from int 1.
                        Engine.replaceTag(message, tag, amount);
                        Helpers.setWrappedText(body, message, true);
                        if (!isShown(Engine.nthChild(1, body))) {
                            Node panel = (Node) Engine.fetch(6, content);
                            short panelHeight = (short) (Engine.getY(body) + Ui.getHeight(body));
                            setPosition(getWidth(panel), panelHeight, panel);
                            Ui.fitInto(panel, (Node) node.slots[7]);
                        }
                        Engine.setEventFlag(1, false, (Node) ((Node) getActiveState().slots[12]).slots[12]);
                        break;
                    }
                    case 34: {
                        Node content = (Node) ((Node) node.slots[3]).slots[1];
                        Node seats = getSeatPair();
                        Node table = (Node) seats.slots[1];
                        Entry[] entries = (Entry[]) ((Node) seats.slots[1]).slots[6];
                        // Int 5 is half the seat total, rounded toward zero.
                        Engine.setInt(5, Engine.getTotal(seats) / 2, node);
                        node.flag = 0;
                        node.index = 0;
                        node.mode = 0;
                        Helpers.copyEntry(entries[0], (Entry) node.slots[12]);
                        Helpers.copyEntry(entries[1], (Entry) node.slots[11]);
                        Text heading;
                        if (((Entry) node.slots[11]).kind == 2) {
                            // An entry of kind 2 whose amount equals the table's int 2 is treated
                            // as complete. It sets index and flag to 1 and becomes the displayed
                            // total.
                            if (Helpers.getInt(2, table) - ((Entry) node.slots[11]).amount == 0) {
                                node.index = 1;
                                node.flag = 1;
                                Helpers.copyEntry((Entry) node.slots[11], (Entry) node.slots[10]);
                            } else {
                                setText(new Text(((Entry) node.slots[11]).amount), ((Node[]) node.slots[18])[1]);
                                Ui.setVisible(true, ((Node[]) node.slots[18])[1]);
                            }
                            heading = (Text) Engine.fetch(15, content);
                        } else {
                            heading = (Text) Engine.fetch(14, content);
                            Ui.setVisible(false, ((Node[]) node.slots[18])[1]);
                        }
                        setText(heading, ((Node[]) node.slots[18])[0]);
                        int filled = 0;
                        for (int n = 0; n < 4; n++) {
                            if (entries[n].kind != -1)
                                filled++;
                        }
                        // With all 4 entries filled, equal amounts in entries 2 and 3 skip the
                        // outcome text. Otherwise the kind-3 check picks text 16 or 17.
                        if (filled == 4) {
                            Entry third = entries[2];
                            if (third.amount == entries[3].amount) {
                                Helpers.copyEntry(third, (Entry) node.slots[10]);
                                Entry result = (Entry) node.slots[14];
                                Helpers.copyEntry(Helpers.copyEntry(third, (Entry) node.slots[13]), result);
                                Engine.setInt(4, ((Entry) node.slots[14]).amount, node);
                                node.flag = 1;
                            } else {
                                Text outcome;
                                if (third.kind == 3)
                                    outcome = (Text) Engine.fetch(16, content);
                                else
                                    outcome = (Text) Engine.fetch(17, content);
                                Helpers.copyEntry(third, (Entry) node.slots[14]);
                                Helpers.copyEntry(entries[3], (Entry) node.slots[13]);
                                Helpers.copyEntry((Entry) node.slots[13], (Entry) node.slots[10]);
                                Engine.setInt(4, ((Entry) node.slots[14]).amount, node);
                                setText(outcome, ((Node[]) node.slots[18])[2]);
                                Node valueLabel = ((Node[]) node.slots[18])[3];
                                setText(new Text(Helpers.getInt(4, node)), valueLabel);
                            }
                        } else if (filled == 2 && Helpers.getInt(2, table) - ((Entry) node.slots[11]).amount != 0) {
                            node.mode = 1;
                            node.flag = 1;
                        } else {
                            node.flag = 1;
                            Helpers.copyEntry((Entry) node.slots[11], (Entry) node.slots[10]);
                        }
                        Node totalLabel = ((Node[]) node.slots[18])[4];
                        setText(new Text(((Entry) node.slots[10]).amount), totalLabel);
                        if (node.flag == 0) {
                            Text digits = new Text(((Entry) node.slots[13]).amount);
                            Node fontHolder = findByIndex(2981979);
                            Node font = (Node) Engine.fetch(1, (Node) fontHolder.slots[1]);
                            Ui.release(fontHolder);
                            // Every digit is measured as the width of character 52, so the label
                            // is right-aligned at x 78. For three digits at width 7, the x is 57.
                            int charWidth = Engine.measureChar((short) 52, false, false, font);
                            int textWidth = Ui.length(digits.chars) * charWidth;
                            Node marker = (Node) node.slots[15];
                            Ui.moveTo((short) (78 - textWidth), Engine.getY((Node) node.slots[15]), marker);
                        }
                        Node status = (Node) ((Node) getActiveState().slots[12]).slots[9];
                        Node icon = (Node) Engine.fetch(26, content);
                        // A finished status uses frame 0, status 2 or 3 uses frame 2, and
                        // everything else uses frame 1.
                        int frame = 1;
                        if (Engine.isFinished(status)) {
                            frame = 0;
                        } else if (getStatus(status) == 2 || getStatus(status) == 3) {
                            frame = 2;
                        }
                        Helpers.setImageIndex(frame, icon);
                        break;
                    }
                    case 44:
                        switch ((byte) node.subKind) {
                            case 8: {
                                Node content = (Node) ((Node) node.slots[3]).slots[1];
                                Node holder = findByIndex(1474605);
                                Node anchor = (Node) Engine.fetch(8, content);
                                Node banner = (Node) Engine.fetch(9, content);
                                node.slots[12] = banner;
                                attach(anchor, (Node) node.slots[12]);
                                Engine.setInt(1, 1958, node);
                                Ui.release(holder);
                                Engine.configureFrames(7, 10, 12, node);
                                Node layout = (Node) ((Node) node.slots[3]).slots[1];
                                Node status = (Node) ((Node) getActiveState().slots[12]).slots[9];
                                // When the status is unfinished and is not 0 to 3, iconIndex stays
                                // -1 and is still passed to fetch.
                                int iconIndex = -1;
                                Node iconHolder = (Node) Engine.fetch(16, layout);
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
                                Node iconSource = (Node) Engine.fetch(iconIndex, layout);
                                Engine.replace((Node) iconHolder.slots[2], iconSource, iconHolder);
                                Node marker = (Node) Engine.fetch(15, layout);
                                Node label = (Node) Engine.fetch(12, layout);
                                Node font = (Node) label.slots[4];
                                Text fullText = (Text) label.slots[5];
                                Text shown;
                                if (label.flag == 0) {
                                    shown = fullText;
                                } else {
                                    // The range is packed into an int. The low 16 bits hold the
                                    // start, and the end comes either from the next entry's low
                                    // bits minus 1 or from the high bits of the same entry.
                                    int start = ((int[]) label.slots[6])[0] & 0xffff;
                                    int end;
                                    if (label.multiRange != 0) {
                                        end = (((int[]) label.slots[6])[1] & 0xffff) - 1;
                                    } else {
                                        end = ((int[]) label.slots[6])[0] >> 16;
                                    }
                                    shown = new Text(fullText, start, end - start + 1);
                                }
                                setPosition((short) Helpers.textWidth(shown, 0, Ui.length(shown.chars), font), Ui.getHeight(label), label);
                                Node frame = (Node) Engine.fetch(11, layout);
                                short labelWidth = getWidth(label);
                                // The frame is 47 wider than the label and is centred in a width
                                // of 211.
                                setPosition((short) (labelWidth + 47), Ui.getHeight(frame), frame);
                                Ui.moveTo((short) (getWidth(label) + 3), Engine.getY(marker), marker);
                                Ui.moveTo((short) ((211 - getWidth(frame)) / 2), Engine.getY(frame), frame);
                                Helpers.setChoice(Ui.evaluate((Node) ((Node) node.slots[10]).slots[1], (Node) ((Node) node.slots[10]).slots[8]), node);
                                Engine.trigger(175);
                                break;
                            }
                            case 9: {
                                Node active = getActiveState();
                                Engine.setInt(1, 1500, node);
                                Engine.configureFrames(0, 5, 6, node);
                                byte result = Ui.evaluate((Node) ((Node) node.slots[10]).slots[1], (Node) ((Node) node.slots[10]).slots[8]);
                                byte outcome = result;
                                if (Ui.hasBonus((Node) ((Node) active.slots[12]).slots[9])) {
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
                                Node popup = (Node) node.slots[7];
                                Ui.moveTo(getX((Node) node.slots[7]), (short) top, popup);
                                applyOutcome(outcome, node);
                                break;
                            }
                            case 10: {
                                Node target = resolveTarget((Node) ((Node) getActiveState().slots[12]).slots[6]);
                                Engine.setInt(1, 1500, node);
                                Node content = (Node) ((Node) node.slots[3]).slots[1];
                                Node popup = (Node) Engine.fetch(7, content);
                                node.slots[7] = popup;
                                Node anchor = (Node) Engine.fetch(8, content);
                                Node message = (Node) Engine.fetch(13, content);
                                node.slots[11] = message;
                                attach(anchor, (Node) node.slots[11]);
                                Node rules = (Node) ((Node) node.slots[10]).slots[8];
                                byte choice = Ui.evaluate(getContent((Node) node.slots[10]), rules);
                                Text text;
                                if (Engine.isAvailable(entryAt(choice, (Node) target.slots[19]))) {
                                    text = (Text) Engine.fetch(6,
                                            (Node) ((Node) ((Node[]) Engine.getRegistry((Node) node.slots[1]).slots[4])[choice].slots[12]).slots[1]);
                                } else {
                                    text = (Text) Engine.fetch(14, content);
                                }
                                setText(text, (Node) node.slots[11]);
                                Helpers.setChoice(choice, node);
                                Engine.wrapContent(anchor, node);
                                break;
                            }
                            case 11: {
                                Node active = getActiveState();
                                Node target = resolveTarget((Node) ((Node) active.slots[12]).slots[6]);
                                byte phase = getPhase((Node) target.slots[6]);
                                Engine.setInt(1, 2500, node);
                                Node content = (Node) ((Node) node.slots[3]).slots[1];
                                byte choice = (byte) ((Node) target.slots[19]).state;
                                Node texts = (Node) ((Node) ((Node[]) Engine.getRegistry((Node) node.slots[1]).slots[4])[choice].slots[12]).slots[1];
                                Node popup = (Node) Engine.fetch(7, content);
                                node.slots[7] = popup;
                                Node anchor = (Node) Engine.fetch(8, content);
                                Node message = (Node) Engine.fetch(13, content);
                                node.slots[11] = message;
                                attach(anchor, (Node) node.slots[11]);
                                int textIndex;
                                if (phase == 2) {
                                    if (Engine.getLevel((Node) ((Node) active.slots[12]).slots[9]) == 4) {
                                        textIndex = 7;
                                    } else {
                                        // The random pick gives text 1 plus a value between 0 and
                                        // 3. What the bounds are inclusive of depends on
                                        // randomBetween.
                                        textIndex = 1 + Ui.randomBetween((short) 0, (short) 3);
                                    }
                                } else {
                                    textIndex = 5;
                                }
                                setText((Text) Engine.fetch(textIndex, texts), (Node) node.slots[11]);
                                Helpers.setChoice(choice, node);
                                Engine.wrapContent(anchor, node);
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    case 68:
                        switch ((byte) node.subKind) {
                            case 13: {
                                Engine.setInt(1, 2500, node);
                                Node content = (Node) ((Node) node.slots[3]).slots[1];
                                Node popup = (Node) Engine.fetch(5, content);
                                node.slots[7] = popup;
                                Node levelLabel = (Node) Engine.fetch(6, content);
                                setText(Engine.formatNumber(Engine.getLevel((Node) ((Node) getActiveState().slots[12]).slots[9])), levelLabel);
                                break;
                            }
                            case 14: {
                                Engine.setInt(1, 3500, node);
                                int eventId = 25;
                                Node round = (Node) ((Node) node.slots[10]).slots[8];
                                Vector vector = new Vector(0, 32);
                                // The last round index is int 3 minus 1. The code assumes the
                                // collect call gives at least one element, because element 0 is
                                // read and the size is used as a divisor.
                                int last = Helpers.getInt(3, round) - 1;
                                Helpers.collectRound(vector, last, round);
                                Node first = (Node) vector.elementAt(0);
                                // Only the low 4 bits are kept, so the grade is 0 to 15 and
                                // selects text 32 plus grade.
                                byte grade = (byte) (Helpers.getInt(3, first) & 0xf);
                                // The round sum is split evenly across the collected entries,
                                // using integer division.
                                int share = Engine.sumAt(last, round) / vector.size();
                                Node content = (Node) ((Node) node.slots[3]).slots[1];
                                Node popup = (Node) Engine.fetch(7, content);
                                node.slots[7] = popup;
                                Node header = (Node) Engine.fetch(8, content);
                                Node subtitle = (Node) Engine.fetch(9, content);
                                if (last > 0) {
                                    // Round 0 hides the subtitle and moves the header down 12.
                                    // Later rounds show text 42 plus the round minus 1.
                                    setText((Text) Engine.fetch(42 + (last - 1), content), subtitle);
                                    Ui.setVisible(true, subtitle);
                                    Helpers.setOffset((short) 0, (short) 0, header);
                                } else {
                                    Ui.setVisible(false, subtitle);
                                    Helpers.setOffset((short) 0, (short) 12, header);
                                }
                                Text text;
                                if (vector.size() > 1) {
                                    text = (Text) Engine.fetch(31, content);
                                } else if (isSingle(first)) {
                                    text = (Text) Engine.fetch(29, content);
                                    if (grade >= 4) {
                                        eventId = 14;
                                    } else {
                                        eventId = 2;
                                    }
                                } else {
                                    Text prefix = (Text) Engine.fetch(30, content);
                                    Text combined = new Text((Text) first.slots[4]);
                                    text = combined;
                                    Engine.append(prefix.chars, combined);
                                    if (Helpers.isSpecial(Helpers.getTextOf(round))) {
                                        eventId = 13;
                                    }
                                }
                                setText(text, (Node) Engine.fetch(10, content));
                                Node shareLabel = (Node) Engine.fetch(11, content);
                                setText(new Text(share), shareLabel);
                                Node gradeLabel = (Node) Engine.fetch(12, content);
                                setText((Text) Engine.fetch(32 + grade, content), gradeLabel);
                                // Event 25 means no event, so markEvent is called only when a
                                // branch has changed eventId.
                                if (25 != eventId) {
                                    Ui.markEvent(eventId, false, (Node) ((Node) getActiveState().slots[12]).slots[12]);
                                }
                                vector.removeAllElements();
                                break;
                            }
                            case 15: {
                                Engine.setInt(1, 1500, node);
                                Node content = (Node) ((Node) node.slots[3]).slots[1];
                                Node popup = (Node) Engine.fetch(18, content);
                                node.slots[7] = popup;
                                Node nameLabel = (Node) Engine.fetch(19, content);
                                Text prefix = (Text) Engine.fetch(28, content);
                                Text name = new Text(Engine.getName((Node) ((Node) getActiveState().slots[12]).slots[9]));
                                Engine.append(prefix.chars, name);
                                setText(name, nameLabel);
                                break;
                            }
                            case 16: {
                                int current = Engine.getCurrent((Node) node.slots[10]);
                                int total = Engine.getTotal((Node) node.slots[10]);
                                Engine.setInt(1, 1500, node);
                                Node content = (Node) ((Node) node.slots[3]).slots[1];
                                Node popup = (Node) Engine.fetch(15, content);
                                node.slots[7] = popup;
                                Node titleLabel = (Node) Engine.fetch(16, content);
                                setText((Text) Engine.fetch(24, content), titleLabel);
                                Node progressLabel = (Node) Engine.fetch(17, content);
                                Text progress = Ui.text("");
                                Engine.append(new Text(current).chars, progress);
                                Engine.append(Ui.text(" / ").chars, progress);
                                Engine.append(new Text(total).chars, progress);
                                setText(progress, progressLabel);
                                break;
                            }
                            case 18: {
                                Engine.setInt(1, 3000, node);
                                Node popup = (Node) Engine.fetch(21, (Node) ((Node) node.slots[3]).slots[1]);
                                node.slots[7] = popup;
                                Ui.markEvent(24, false, (Node) ((Node) getActiveState().slots[12]).slots[12]);
                                break;
                            }
                            case 20: {
                                Engine.setInt(1, 1500, node);
                                Node content = (Node) ((Node) node.slots[3]).slots[1];
                                Node popup = (Node) Engine.fetch(13, content);
                                node.slots[7] = popup;
                                Node textLabel = (Node) Engine.fetch(14, content);
                                setText((Text) Engine.fetch(26, content), textLabel);
                                Ui.markEvent(23, false, (Node) ((Node) getActiveState().slots[12]).slots[12]);
                                break;
                            }
                            case 21: {
                                Engine.setInt(1, 1000, node);
                                Node popup = (Node) Engine.fetch(20, (Node) ((Node) node.slots[3]).slots[1]);
                                node.slots[7] = popup;
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    case 96: {
                        Node content = (Node) ((Node) node.slots[3]).slots[1];
                        boolean detailed = (byte) node.subKind == 7;
                        Node scorePanel = (Node) Engine.fetch(7, content);
                        Ui.setVisible(detailed, scorePanel);
                        Node infoPanel = (Node) Engine.fetch(10, content);
                        Ui.setVisible(!detailed, infoPanel);
                        if (detailed) {
                            Node table = (Node) getSeatPair().slots[1];
                            Entry best = (Entry) table.slots[5];
                            Node ratingLabel = (Node) Engine.fetch(5, content);
                            int ratingText = 18;
                            int score = 0;
                            byte seat = slotOf((byte) getSeatPair().height);
                            if (seat == -1) {
                                score = computeScore(Ui.digest((byte[]) table.slots[1]));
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
                            setText((Text) Engine.fetch(ratingText, content), ratingLabel);
                            Node handLabel = (Node) Engine.fetch(6, content);
                            Text handName = (Text) Engine.fetch(11 + best.kind, content);
                            Text line = new Text();
                            // Below 40 percent, prefix 17 is added unless the hand kind is 0 or 1.
                            if (percent < 40 && best.kind != 0 && best.kind != 1) {
                                Engine.append(((Text) Engine.fetch(17, content)).chars, line);
                            }
                            Engine.append(handName.chars, line);
                            if (best.kind == 4 || best.kind == 3 || best.kind == 2) {
                                Engine.append(Ui.text(" ").chars, line);
                                Engine.append(new Text(best.amount).chars, line);
                            }
                            setText(line, handLabel);
                            int bottom = Engine.getY(handLabel) + Ui.getHeight(handLabel);
                            setPosition(getWidth(scorePanel), (short) bottom, scorePanel);
                            Ui.moveTo(getX(scorePanel), (short) ((Ui.getHeight((Node) node.slots[7]) - bottom) / 2), scorePanel);
                            break;
                        }
                        Node body = (Node) Engine.fetch(9, content);
                        Helpers.setWrappedText(body, (Text) Engine.fetch(21, content), false);
                        Node scrollBar = Engine.nthChild(1, body);
                        if (!isShown(scrollBar)) {
                            Node textArea = Engine.nthChild(0, body);
                            short height = Ui.getHeight(((Node[]) body.slots[6])[0]);
                            setPosition(getWidth(textArea), height, textArea);
                            Ui.moveTo(getX(scrollBar), (short) (Ui.getHeight(textArea) - Ui.getHeight(scrollBar)), scrollBar);
                            setPosition(getWidth(body), height, body);
                            setPosition(getWidth(body), (short) (Engine.getY(body) + Ui.getHeight(body)), infoPanel);
                            Ui.moveTo(getX(infoPanel), (short) ((Ui.getHeight((Node) node.slots[7]) - Ui.getHeight(infoPanel)) / 2), infoPanel);
                        }
                        break;
                    }
                    case 116:
                        Helpers.setWrappedText((Node) Engine.fetch(5, (Node) ((Node) node.slots[3]).slots[1]),
                            (Text) node.slots[10], false);
                        break;
                    case 145: {
                        node.slots[10] = (Node) ((Node) node.slots[3]).slots[1];
                        Node firstRow = Engine.nthChild(0, (Node) node.slots[11]);
                        node.slots[12] = firstRow;
                        Engine.setInt(2, 0, node);
                        if (node.mode != 0)
                            setRowCount(13, (Node) node.slots[11]);
                        else
                            setRowCount(4, (Node) node.slots[11]);
                        if (node.mode != 0) {
                            addStatRow(23, node);
                            Text strength = Ui.text("");
                            Engine.append(new Text(Ui.statFor(Helpers.getInt(1, node), 2)).chars, strength);
                            Ui.setRowText(11, strength, node);
                            addStatRow(24, node);
                            Text range = Ui.text("");
                            Engine.append(new Text(Ui.statRange(Helpers.getInt(1, node), 0, 2, false) / 2).chars, range);
                            Engine.append(Ui.text(" / ").chars, range);
                            Engine.append(new Text(Ui.statRange(Helpers.getInt(1, node), 0, 2, false)).chars, range);
                            Ui.setRowText(12, range, node);
                            addStatRow(25, node);
                            Text unit = (Text) Engine.fetch(32, (Node) node.slots[10]);
                            Text duration = Ui.text("");
                            Engine.append(new Text(5).chars, duration);
                            Engine.append(Ui.text(" ").chars, duration);
                            Engine.append(unit.chars, duration);
                            Ui.setRowText(13, duration, node);
                            addStatRow(26, node);
                            Text bonus0 = Ui.text("");
                            Engine.append(new Text(Ui.bonusFor(Helpers.getInt(1, node), 0)).chars, bonus0);
                            Ui.setRowText(14, bonus0, node);
                            addStatRow(27, node);
                            Text bonus1 = Ui.text("");
                            Engine.append(new Text(Ui.bonusFor(Helpers.getInt(1, node), 1)).chars, bonus1);
                            Ui.setRowText(15, bonus1, node);
                            addStatRow(28, node);
                            Text bonus2 = Ui.text("");
                            Engine.append(new Text(Ui.bonusFor(Helpers.getInt(1, node), 2)).chars, bonus2);
                            Ui.setRowText(16, bonus2, node);
                            addStatRow(29, node);
                            Text bonus3 = Ui.text("");
                            Engine.append(new Text(Ui.bonusFor(Helpers.getInt(1, node), 3)).chars, bonus3);
                            Ui.setRowText(17, bonus3, node);
                            addStatRow(30, node);
                            Text bonus4 = Ui.text("");
                            Engine.append(new Text(Ui.bonusFor(Helpers.getInt(1, node), 4)).chars, bonus4);
                            Ui.setRowText(18, bonus4, node);
                            addStatRow(31, node);
                        }
                        Ui.setRowText(7, Engine.formatNumber(Helpers.getInt(1, node)), node);
                        addStatRow(19, node);
                        Text strength = Ui.text("");
                        Engine.append(new Text(Ui.statFor(Helpers.getInt(1, node), 1)).chars, strength);
                        Ui.setRowText(8, strength, node);
                        addStatRow(20, node);
                        Text range = Ui.text("");
                        Engine.append(new Text(Ui.statRange(Helpers.getInt(1, node), 0, 1, false) / 2).chars, range);
                        Engine.append(Ui.text(" / ").chars, range);
                        Engine.append(new Text(Ui.statRange(Helpers.getInt(1, node), 0, 1, false)).chars, range);
                        Ui.setRowText(9, range, node);
                        addStatRow(21, node);
                        Text unit = (Text) Engine.fetch(32, (Node) node.slots[10]);
                        Text duration = Ui.text("");
                        Engine.append(new Text(10).chars, duration);
                        Engine.append(Ui.text(" ").chars, duration);
                        Engine.append(unit.chars, duration);
                        Ui.setRowText(10, duration, node);
                        addStatRow(22, node);
                        short visibleHeight = Ui.getHeight((Node) node.slots[12]);
                        Node scrollBar = Engine.nthChild(1, (Node) node.slots[11]);
                        short barHeight = Ui.getHeight(scrollBar);
                        // Each row is 40 high. When all rows fit, the list shrinks to rows times
                        // 40 and is centred in the outer frame. Otherwise it is capped at the
                        // visible rows and the scroll bar stays.
                        int visibleRows = visibleHeight / 40;
                        int rowCount;
                        if (node.mode != 0) {
                            rowCount = 13;
                        } else {
                            rowCount = 4;
                        }
                        int listHeight;
                        if (rowCount > visibleRows) {
                            listHeight = 40 * visibleRows;
                            Ui.moveTo(getX(scrollBar), (short) (Ui.getHeight((Node) node.slots[11]) - barHeight), scrollBar);
                        } else {
                            Node frame = (Node) ((Node) node.slots[11]).slots[1];
                            Node outer = (Node) frame.slots[1];
                            listHeight = 40 * rowCount;
                            Ui.moveTo(getX(scrollBar), (short) (listHeight - barHeight), scrollBar);
                            Node list = (Node) node.slots[11];
                            setPosition(getWidth((Node) node.slots[11]), (short) listHeight, list);
                            setPosition(getWidth((Node) node.slots[11]), (short) (listHeight + Engine.getY((Node) node.slots[11])), frame);
                            Ui.moveTo((short) ((getWidth(outer) - getWidth(frame)) / 2),
                                (short) ((Ui.getHeight(outer) - Ui.getHeight(frame)) / 2), frame);
                        }
                        Node rows = (Node) node.slots[12];
                        setPosition(getWidth((Node) node.slots[12]), (short) listHeight, rows);
                        Node list = (Node) node.slots[11];
                        int offsetRows;
                        if (node.mode != 0) {
                            offsetRows = 0;
                        } else {
                            // Mode 0 scrolls past the first 9 rows, which is 360 units, along
                            // whichever axis attribute 3 selects.
                            offsetRows = 9;
                        }
                        short offset = (short) (40 * offsetRows);
                        short offsetX = 0;
                        short offsetY = 0;
                        if (getAttr(3, list) != 0) {
                            offsetY = offset;
                        } else {
                            offsetX = offset;
                        }
                        Helpers.setOffset(offsetX, offsetY, (Node) list.slots[9]);
                        break;
                    }
                    case 150: {
                        Node content = (Node) ((Node) node.slots[3]).slots[1];
                        Node firstValue = (Node) Engine.fetch(7, content);
                        Node secondValue = (Node) Engine.fetch(8, content);
                        setNumber((short) (byte) Helpers.getInt(4, node), firstValue);
                        setNumber((short) (byte) Helpers.getInt(2, node), secondValue);
                        if (Helpers.getInt(1, node) != -1) {
                            Node layout = (Node) ((Node) node.slots[3]).slots[1];
                            Node leftBox = (Node) Engine.fetch(7, layout);
                            Node rightBox = (Node) Engine.fetch(8, layout);
                            Text leftText = (Text) Engine.fetch(Helpers.getInt(1, node), layout);
                            int leftWidth = (Integer) Engine.fetch(Helpers.getInt(1, node) + 1, layout);
                            Text rightText = (Text) Engine.fetch(Helpers.getInt(1, node) + 2, layout);
                            int boxWidth = (Integer) Engine.fetch(Helpers.getInt(1, node) + 3, layout);
                            // Both boxes use the wider of the two fetched widths. The dialog is
                            // that width plus a margin on each side and is centred in slot 4.
                            if (leftWidth > boxWidth) {
                                boxWidth = leftWidth;
                            }
                            short width = (short) boxWidth;
                            Node leftLabel = Engine.nthChild(0, leftBox);
                            Node rightLabel = Engine.nthChild(0, rightBox);
                            short margin = getWidth(Engine.nthChild(0, Engine.nthChild(1, (Node) node.slots[11])));
                            setPosition(width, Ui.getHeight(leftLabel), leftLabel);
                            setText(leftText, leftLabel);
                            setPosition(width, Ui.getHeight(leftBox), leftBox);
                            setPosition(width, Ui.getHeight(rightLabel), rightLabel);
                            setText(rightText, rightLabel);
                            setPosition(width, Ui.getHeight(rightBox), rightBox);
                            Node dialog = (Node) node.slots[11];
                            setPosition((short) (width + 2 * margin), Ui.getHeight((Node) node.slots[11]), dialog);
                            Node sameDialog = (Node) node.slots[11];
                            Ui.moveTo((short) ((getWidth((Node) node.slots[4]) - (width + 2 * margin)) / 2),
                                Engine.getY((Node) node.slots[11]), sameDialog);
                        }
                        if ((Text) node.slots[10] == null) {
                            Text message = (Text) Engine.fetch(Helpers.getInt(3, node), content);
                            node.slots[10] = message;
                        }
                        Node messageBox = (Node) Engine.fetch(5, content);
                        Node dialog = (Node) node.slots[11];
                        Text message = (Text) node.slots[10];
                        Node messageLabel = ((Node[]) messageBox.slots[6])[0];
                        // The label is detached while the box is resized to the text height, which
                        // is lines times line height, and is then attached again.
                        attach(null, messageLabel);
                        setText(new Text(message), messageLabel);
                        short textHeight = (short) (getAttr(2, messageLabel) * getLineHeight(messageLabel));
                        setPosition(toPoint(getWidth(messageBox), Ui.getHeight(messageBox))[0], textHeight, messageBox);
                        attach(messageBox, messageLabel);
                        short boxLeft = toPoint(getX(messageBox), Engine.getY(messageBox))[0];
                        Node outer = (Node) messageBox.slots[1];
                        short outerHeight = toPoint(getWidth(outer), Ui.getHeight(outer))[1];
                        int contentHeight = textHeight + toPoint(getWidth(dialog), Ui.getHeight(dialog))[1];
                        // The box and the dialog are centred together as a block, with a gap of 6
                        // between them.
                        Ui.moveTo(boxLeft, (short) ((outerHeight - (contentHeight + 6)) / 2), messageBox);
                        short dialogLeft = toPoint(getX(dialog), Engine.getY(dialog))[0];
                        int dialogTop = toPoint(getX(messageBox), Engine.getY(messageBox))[1] + textHeight;
                        Ui.moveTo(dialogLeft, (short) (dialogTop + 6), dialog);
                        Helpers.setWrappedText(messageBox, message, false);
                        Ui.select((Node) node.slots[11], 0);
                        break;
                    }
                    case 192: {
                        Node grid = (Node) Engine.fetch(5, (Node) ((Node) node.slots[3]).slots[1]);
                        Engine.setInt(1, 9, node);
                        Helpers.clearRows(node);
                        node.slots[10] = new Node[9];
                        for (int n = 0; n < ((Node[]) node.slots[10]).length; n++)
                            ((Node[]) node.slots[10])[n] = null;
                        Ui.buildGrid(9, 6, 0, (Node) ((Node) node.slots[3]).slots[1], grid, (Node[]) node.slots[10], false);
                        Node rows = Engine.nthChild(0, grid);
                        short visibleHeight = Ui.getHeight(rows);
                        Node scrollBar = Engine.nthChild(1, grid);
                        short barHeight = Ui.getHeight(scrollBar);
                        // Rows are 17 high. When all rows fit, the title and grid are centred in
                        // 309 units below an offset of 18, with a gap of 12 after the title.
                        int visibleRows = visibleHeight / 17;
                        int rowCount = Helpers.getInt(1, node);
                        int rowsHeight;
                        if (rowCount > visibleRows) {
                            rowsHeight = 17 * visibleRows;
                            Ui.moveTo(getX(scrollBar), (short) (Ui.getHeight(grid) - barHeight), scrollBar);
                        } else {
                            Node title = (Node) Engine.fetch(15, (Node) ((Node) node.slots[3]).slots[1]);
                            rowsHeight = 17 * rowCount;
                            short titleHeight = Ui.getHeight(title);
                            short titleTop = (short) (18 + (309 - (short) (titleHeight + 12 + rowsHeight)) / 2);
                            int titleBottom = titleTop + Ui.getHeight(title);
                            short gridTop = (short) (titleBottom + 12);
                            Ui.moveTo(getX(title), titleTop, title);
                            Ui.moveTo(getX(grid), gridTop, grid);
                            setPosition(getWidth(grid), (short) (rowsHeight + barHeight), grid);
                            Ui.moveTo(getX(scrollBar), (short) (Ui.getHeight(grid) - barHeight), scrollBar);
                        }
                        setPosition(getWidth(rows), (short) rowsHeight, rows);
                        Ui.updateScroll(grid);
                        Ui.layoutChildren(grid);
                        break;
                    }
                    case 193:
                        Helpers.setWrappedText((Node) Engine.fetch(5, (Node) ((Node) node.slots[3]).slots[1]),
                            (Text) Engine.fetch(0 + (byte) node.mode, (Node) ((Node) node.slots[10]).slots[1]),
                            false);
                        break;
                    default:
                        break;
                }
                ((short[]) node.slots[9])[0] = getX((Node) node.slots[7]);
                ((short[]) node.slots[9])[1] = Engine.getY((Node) node.slots[7]);
                Node frame = (Node) node.slots[4];
                short[] bounds = Ui.getBounds((Node) node.slots[7]);
                Helpers.setBounds(bounds[0], bounds[1], bounds[2], bounds[3], frame);
                short kind = node.kind;
                int style;
                // Kind 44 subkinds 8 to 11 use style 16. Kind 68 subkinds 14, 16, 18, 20 and 21
                // use style 14. Everything else uses style 15.
                if (kind != 44) {
                    if (kind != 68) {
                        style = 15;
                    } else {
                        switch ((byte) node.subKind) {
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
                    switch ((byte) node.subKind) {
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
                Node skin = (Node) ((Node) node.slots[2]).slots[1];
                short[] palette = (short[]) Engine.fetch(2, skin);
                ((Node) node.slots[4]).slots[8] = palette;
                Engine.setRange(0, style, (Node) node.slots[4]);
                short[] colors;
                // Flag 8 on the frame chooses colors from entry 1 of the skin instead of entry 0.
                if (Helpers.hasFlag(8, (Node) node.slots[4]))
                    colors = (short[]) Engine.fetch(1, skin);
                else
                    colors = (short[]) Engine.fetch(0, skin);
                Node frameNode = (Node) node.slots[4];
                frameNode.slots[7] = colors;
                if (isShown(frameNode))
                    Ui.invalidate(true, getActiveState());
                // The popup is attached to the frame at 0,0 and then hidden. Slot 8 is attached to
                // the parent's slot 11.
                attach((Node) node.slots[4], (Node) node.slots[7]);
                Ui.moveTo((short) 0, (short) 0, (Node) node.slots[7]);
                Ui.setVisible(false, (Node) node.slots[7]);
                attach((Node) ((Node) node.slots[1]).slots[11], (Node) node.slots[8]);
                return;
            }
        }
    }
}
