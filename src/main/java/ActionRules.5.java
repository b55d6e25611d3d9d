import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class ActionRules {

    /**
     * Follows slot 2 until a node of count 5 is reached and attaches the first argument there; the
     * chain must contain such a node or this ends with a null reference.
     */
    private static void attachTail(CardGame cardgame, CardGame cardgame1)
    {
        if(cardgame1.count != 5)
        {
            attachTail(cardgame, (CardGame)cardgame1.slots[2]);
        } else
        {
            cardgame1.slots[0] = cardgame;
        }
    }


    public static CardGame buildNode(int i, short word0, int j, CardGame cardgame)
    {
        int ai[] = new int[12];
        CardGame cardgame4;
        CardGame cardgame2;
        int k;
        CardGame cardgame3;
        int l;
        int i1 = ActionDispatcher.fillSequenceTable(i, ai, cardgame);
        boolean flag1 = false;
        cardgame2 = Engine.findEntry(i, cardgame);
        if(cardgame2 != null && isActive(cardgame2))
            k = 1;
        else
            k = 0;
        if(k != 0)
        {
            cardgame3 = (CardGame)cardgame2.slots[1];
        } else
        {
            CardGame cardgame1 = (CardGame)cardgame.slots[0];
            // Bits 15 to 29 of i give the base value for mode; when the top bit is set an offset
            // looked up from word0 is added.
            int j1 = ActionDispatcher.extractBits(i, 0x3fff8000, 15);
            if((i & 0x80000000) != 0)
                l = Engine.lookupOffset(word0, (CardGame)((CardGame)ComponentUtil.getActiveState().slots[12]).slots[11]);
            else
                l = 0;
            cardgame4 = new CardGame(181);
            cardgame4.slots[1] = cardgame1;
            cardgame4.mode = (short)(j1 + l);
            Engine.setCounter(5, i1, cardgame4);
            // The child array length is whatever counter 5 holds after it was set to the sequence
            // count i1, so each child built below has a slot.
            CardGame acardgame[] = new CardGame[getCounter(5, cardgame4)];
            cardgame4.slots[3] = acardgame;
            cardgame3 = cardgame4;
        }
        // Children are built recursively before this node is queued, and any child left with a
        // non-zero phase marks this node's result with phase 1 as well.
        for(int k1 = 0; k1 < i1; k1++)
        {
            CardGame cardgame5 = buildNode(ai[k1], word0, j, cardgame);
            // Child links are stored only for a newly built node; a reused active entry already
            // has its children.
            if(k == 0)
                ((CardGame[])cardgame3.slots[3])[k1] = (CardGame)cardgame5.slots[1];
            if(cardgame5.phase != 0)
                flag1 = true;
        }

        // A node is queued at most once: only when it is not final, has no child, and the caller's
        // phase decides whether it goes to the registry list or the engine queue.
        if(!isFinalStage(cardgame3) && !ComponentUtil.hasChild(cardgame3))
        {
            boolean flag2;
            if(cardgame.phase == 0)
                flag2 = true;
            else
                flag2 = false;
            CardGame cardgame6 = cardgame3;
            boolean flag3 = flag2;
            // A garbage collection runs first on low-memory devices, before queuing can grow a
            // list.
            if(Engine.lowMemory)
                Runtime.getRuntime().gc();
            if(flag3)
            {
                Vector vector = (Vector)Engine.registry.slots[8];
                // Phase is set to 1 on both paths, which also stops it being queued again.
                cardgame6.phase = 1;
                vector.addElement(cardgame6);
            } else
            {
                cardgame6.phase = 1;
                Engine.enqueue(cardgame6);
            }
        }
        if(k == 0)
        {
            CardGame cardgame7 = cardgame3;
            // The low 15 bits of i index the entry table; an existing entry is reused, otherwise a
            // new one is created in that slot.
            int l1 = ActionDispatcher.extractBits(i, 32767, 0);
            CardGame cardgame8;
            if(((CardGame[])cardgame.slots[1])[l1] == null)
            {
                cardgame8 = new CardGame(35);
                ((CardGame[])cardgame.slots[1])[l1] = cardgame8;
            } else
            {
                cardgame8 = ((CardGame[])cardgame.slots[1])[l1];
            }
            cardgame8.slots[1] = cardgame7;
            Engine.setCounter(0, i, cardgame8);
            Engine.assignKey(word0, cardgame8);
            // A set top bit in i marks the entry with phase 1, the same bit that added the offset
            // to mode above.
            if((i & 0x80000000) != 0)
                cardgame8.phase = 1;
            cardgame4 = cardgame8;
        } else
        {
            cardgame4 = cardgame2;
        }
        // Counter 1 is incremented on every call, new or reused, so it counts how many times the
        // entry has been referenced.
        Engine.setCounter(1, getCounter(1, cardgame4) + 1, cardgame4);
        if(flag1)
            cardgame4.phase = 1;
        return cardgame4;
    }



    public static void discardNode(CardGame cardgame)
    {
        if(cardgame.count != 145)
        {
            ActionDispatcher.releaseNode(cardgame);
        } else
        {
            // For count 145 the node itself is released first, then the node held in slot 11 is
            // detached and freed.
            ActionDispatcher.releaseNode(cardgame);
            CardGame cardgame1 = (CardGame)cardgame.slots[11];
            ActionDispatcher.detachNode(cardgame1);
            ActionDispatcher.freeNode(cardgame1);
        }
    }



    public static void clearNode(CardGame cardgame)
    {
        switch(cardgame.count)
        {
        default:
            // Children are cleared depth-first before their slots are nulled, so a subtree is
            // emptied before the parent drops it.
            for(int i = 0; i < getCounter(2, cardgame); i++)
            {
                if(((CardGame[])cardgame.slots[1])[i] != null)
                {
                    clearNode(((CardGame[])cardgame.slots[1])[i]);
                    ((CardGame[])cardgame.slots[1])[i] = null;
                    ((CardGame[])cardgame.slots[1])[i] = null;
                }
                if(((int[][])cardgame.slots[3])[i] != null)
                    ((int[][])cardgame.slots[3])[i] = null;
            }

            cardgame.slots[1] = null;
            cardgame.slots[3] = (int[][])null;
            cardgame.slots[2] = null;
            break;

        case 137: // '\211'
            if((CardGame)cardgame.slots[13] != null)
                cardgame.slots[13] = null;
            if((CardGame)cardgame.slots[12] != null)
                ActionDispatcher.releaseTree((CardGame)cardgame.slots[12]);
            if((CardGame)cardgame.slots[14] != null)
                cardgame.slots[14] = null;
            if((CardGame)cardgame.slots[15] != null)
                cardgame.slots[15] = null;
            cardgame.slots[9] = null;
            cardgame.slots[5] = null;
            cardgame.slots[6] = null;
            break;

        case 126: // '~'
            if((CardGame)cardgame.slots[0] != null)
                cardgame.slots[0] = null;
            if((CardGame)cardgame.slots[2] != null)
                cardgame.slots[2] = null;
            if((CardGame)cardgame.slots[1] != null)
                cardgame.slots[1] = null;
            break;

        case 28: // '\034'
            ((Vector)cardgame.slots[7]).removeAllElements();
            // Count 28 nodes leave the update list of the active state after their list is emptied.
            ActionDispatcher.removeFromList(cardgame, (CardGame)ComponentUtil.getActiveState().slots[8]);
            break;

        case 72: // 'H'
            cardgame.slots[10] = null;
            cardgame.slots[5] = null;
            break;

        case 132: // '\204'
            cardgame.slots[5] = null;
            break;

        case 103: // 'g'
            cardgame.slots[14] = null;
            cardgame.slots[10] = null;
            cardgame.slots[5] = null;
            break;

        case 117: // 'u'
            for(int j = 0; j < getCounter(0, cardgame); j++)
                if(((CardGame[])cardgame.slots[4])[j] != null)
                {
                    clearNode(((CardGame[])cardgame.slots[4])[j]);
                    ((CardGame[])cardgame.slots[4])[j] = null;
                }

            cardgame.slots[4] = null;
            break;

        case 70: // 'F'
            cardgame.slots[9] = null;
            cardgame.slots[5] = null;
            cardgame.slots[6] = null;
            break;

        case 171: // '\253'
            cardgame.slots[9] = null;
            cardgame.slots[5] = null;
            cardgame.slots[6] = null;
            break;
        }
    }

    /**
     * Walks the slot 2 chain down to the node of count 130 and stores i in its counter 6.
     */
    public static void setKeySlot(int i, CardGame cardgame)
    {
        if(cardgame.count != 130)
        {
            setKeySlot(i, (CardGame)cardgame.slots[2]);
        } else
        {
            Engine.setCounter(6, i, cardgame);
        }
    }



    public static boolean handleKeyEvent(CardGame cardgame, int i, int j, CardGame cardgame1)
    {
        // Key code -107 cancels and reports the event as handled.
        if(i == -107)
        {
            ActionDispatcher.onCancel(cardgame1);
            return true;
        }
        if(i == -128)
        {
            if((CardGame)cardgame1.slots[7] != null)
            {
                boolean flag3;
                if(j != 0)
                    flag3 = true;
                else
                    flag3 = false;
                ActionDispatcher.setFlags(flag3, false, (CardGame)cardgame1.slots[7]);
                ActionDispatcher.setFlags(flag3, false, (CardGame)cardgame1.slots[8]);
            }
            // Code -128 only updates the highlight of slots 7 and 8 from j and always reports the
            // event as unhandled.
            return false;
        }
        if(i == -125)
        {
            boolean flag = (CardGame)cardgame1.slots[7] != null && ComponentUtil.containsNode(cardgame, (CardGame)cardgame1.slots[7]);
            boolean flag1 = (CardGame)cardgame1.slots[8] != null && ComponentUtil.containsNode(cardgame, (CardGame)cardgame1.slots[8]);
            // For -125, directions 0 and 3 on either arrow fire event -104; directions 1 and 2
            // move the selection by +1 or -1 only when slot value 2 is zero.
            if(j == 0 || 3 == j)
            {
                if(flag || flag1)
                    walkChain(cardgame1, -104, 1, cardgame1);
            } else
            if((1 == j || 2 == j) && ComponentUtil.getSlotValue(2, cardgame1) == 0)
            {
                if(flag)
                    moveSelection(1, cardgame1);
                else
                if(flag1)
                    moveSelection(-1, cardgame1);
            }
        } else
        if(i == -121 || i == -120 || i == -119)
        {
            byte byte0 = 0;
            // When slot value 3 is set, directions 1 and 2 step the selection; otherwise
            // directions 3 and 4 do. byte0 is -1, 0 or +1.
            if(ComponentUtil.getSlotValue(3, cardgame1) != 0)
            {
                if(j == 1)
                    byte0 = -1;
                else
                if(j == 2)
                    byte0 = (byte)1;
            } else
            if(j == 3)
                byte0 = -1;
            else
            if(j == 4)
                byte0 = (byte)1;
            if(byte0 != 0)
            {
                // With no items the step is swallowed as handled without moving.
                if(getCountAt(1, cardgame1) <= 0)
                    return true;
                if((CardGame)cardgame1.slots[7] != null)
                {
                    CardGame cardgame4;
                    if(byte0 == 1)
                        cardgame4 = (CardGame)cardgame1.slots[7];
                    else
                        cardgame4 = (CardGame)cardgame1.slots[8];
                    // Code -121 clears the enabled state and -120 and -119 set it; only -119 also
                    // moves the selection.
                    boolean flag4 = -121 != i;
                    ActionDispatcher.setShortAt(2, (short)(flag4 ? 1 : 0), cardgame1);
                    ComponentUtil.setEnabledState(flag4, cardgame4);
                } else
                if(-121 == i)
                    walkChain(cardgame1, -104, 1, cardgame1);
                if(i == -119)
                    moveSelection(byte0, cardgame1);
                return true;
            } else
            {
                boolean flag2 = false;
                if(cardgame1.count != 94)
                {
                    boolean flag5 = Engine.isLocked(cardgame1);
                    int l = 0;
                    // Searches the items for the first one whose key byte in slot value 6 equals
                    // j; when the node is locked only items with non-zero slot value 2 are
                    // considered.
                    do
                    {
                        if(l >= getCountAt(1, cardgame1))
                            break;
                        CardGame cardgame5 = ((CardGame[])cardgame1.slots[6])[l];
                        if(ComponentUtil.getSlotValue(2, cardgame5) != 0 || !flag5)
                        {
label0:
                            {
                                if(j == (byte)ComponentUtil.getSlotValue(6, cardgame5))
                                {
                                    Engine.select(l, true, true, true, cardgame1);
                                    boolean flag6 = -121 != i;
                                    ComponentUtil.setEnabledState(flag6, cardgame5);
                                    flag2 = true;
                                    break;
                                }
                                break label0;
                            }
                        }
                        l++;
                    } while(true);
                }
                if(flag2)
                    return true;
            }
        }
        return false;
    }


    private static CardGame hitTest(short word0, short word1, CardGame cardgame)
    {
        boolean flag;
        if(cardgame.phase != 0)
            flag = true;
        else
            flag = false;
        // Nodes with a non-zero phase or not active never match, even when the point lies within
        // range.
        if(flag || !ComponentUtil.hasMode(cardgame) || !ActionDispatcher.checkRange(word0, word1, cardgame))
            return null;
        else
            return cardgame;
    }


    public static void updateChildren(byte byte0, byte byte1, CardGame cardgame)
    {
        ComponentUtil.applyAttributes(byte0, (CardGame)cardgame.slots[5]);
        ComponentUtil.applyAttributes(byte1, (CardGame)cardgame.slots[6]);
    }

    public static void loadFromStore(TextBuffer textbuffer, byte byte0, int i, boolean flag, CardGame cardgame)
    {
        cardgame.slots[2] = new byte[4];
        cardgame.step = byte0;
        // Counter 3 starts at -1 so step 0 knows it still has to look up the record size.
        Engine.setCounter(3, -1, cardgame);
        TextBuffer textbuffer1 = new TextBuffer(textbuffer);
        cardgame.slots[3] = textbuffer1;
        switch((byte)cardgame.step)
        {
        case 0: // '\0'
            if(getCounter(3, cardgame) < 0)
            {
                // size of the newest record in the store, if there is one
                TextBuffer textbuffer2 = (TextBuffer)cardgame.slots[3];
                int j = 0;
                RecordStore recordstore = null;
                try
                {
                    recordstore = RecordStore.openRecordStore(Engine.readString(textbuffer2, 0, ActionDispatcher.countChars(textbuffer2.chars)), true);
                    // The newest record is taken to be the one just before getNextRecordID(); if
                    // that record was deleted or the store is empty, the exception is swallowed
                    // and the size stays 0.
                    j = recordstore.getRecordSize(recordstore.getNextRecordID() - 1);
                }
                catch(Exception _ex) { }
                // The store is closed in its own try so a failure while reading the size still
                // releases it.
                try
                {
                    if(recordstore != null)
                        recordstore.closeRecordStore();
                }
                catch(Exception _ex) { }
                // Counter 3 keeps -1 unless a positive record size was found, so an empty or
                // unreadable store leaves counter 0 non-positive and no buffer is allocated.
                if(j > 0)
                    Engine.setCounter(3, j, cardgame);
            }
            Engine.setCounter(0, getCounter(3, cardgame), cardgame);
            if(getCounter(0, cardgame) > 0)
                cardgame.slots[1] = new byte[getCounter(0, cardgame)];
            if((byte[])cardgame.slots[1] != null)
            {
                // The preallocated buffer only acts as a flag here; it is replaced by whatever
                // storeRecordData returns, and a null result sets k to -1.
                cardgame.slots[1] = storeRecordData((TextBuffer)cardgame.slots[3], null, 0, false);
                int k;
                if((byte[])cardgame.slots[1] == null)
                {
                    k = -1;
                } else
                {
                    Engine.setCounter(0, ((byte[])cardgame.slots[1]).length, cardgame);
                    Engine.setCounter(3, getCounter(0, cardgame), cardgame);
                    k = getCounter(0, cardgame);
                    Engine.setCounter(2, k, cardgame);
                    Engine.setCounter(1, getSeatCount(), cardgame);
                }
                if(k != -1)
                {
                    // the data is valid when the checksum over the payload matches the stored one
                    boolean flag1;
                    if(getCounter(3, cardgame) > getSeatCount())
                    {
                        int l = (int)ActionDispatcher.crc32((byte[])cardgame.slots[1], getSeatCount(), getCounter(2, cardgame) - getSeatCount());
                        // The read position is moved to 0 only to read the stored checksum, then
                        // restored to the header size so later reads start at the payload.
                        Engine.setCounter(1, 0, cardgame);
                        int i1 = Engine.readInt(cardgame);
                        Engine.setCounter(1, getSeatCount(), cardgame);
                        flag1 = l == i1;
                    } else
                    {
                        flag1 = false;
                    }
                    cardgame.mode = (short)(flag1 ? 1 : 0);
                    return;
                }
            }
            // Reached when nothing could be read; mode 0 marks the loaded data as not valid.
            cardgame.mode = 0;
            return;

        case 1: // '\001'
        case 2: // '\002'
            // For steps 1 and 2 the buffer is sized as payload i plus the header, and all
            // positions start just past the header, where writing begins.
            int j1 = getSeatCount();
            Engine.setCounter(0, i + j1, cardgame);
            cardgame.slots[1] = new byte[getCounter(0, cardgame)];
            Engine.setCounter(3, j1, cardgame);
            Engine.setCounter(1, j1, cardgame);
            Engine.setCounter(2, j1, cardgame);
            cardgame.mode = 1;
            break;
        }
    }


    /**
     * The listed counts are tested on their own bounds; every other count searches its children.
     */
    public static CardGame findTarget(short word0, short word1, CardGame cardgame)
    {
        switch(cardgame.count)
        {
        case 37: // '%'
        case 121: // 'y'
        default:
            return findNodeAt(word0, word1, cardgame);

        case 4: // '\004'
        case 118: // 'v'
        case 140: // '\214'
        case 174: // '\256'
        case 177: // '\261'
            return hitTest(word0, word1, cardgame);
        }
    }



    public static void finishNode(CardGame cardgame)
    {
        switch(cardgame.count)
        {
        case 9: // '\t'
            finishNode((CardGame)cardgame.slots[29]);
            return;

        case 114: // 'r'
            if((byte)cardgame.cursor != 4)
                Engine.flush(cardgame);
            // When the root is ready, the node is advanced from step 1 and drained of pending
            // work; otherwise it is advanced until cursor reaches 11 before the turn is finalized.
            if(isReady(resolveRoot((CardGame)((CardGame)cardgame.slots[2]).slots[19])))
            {
                if((byte)cardgame.cursor == 1)
                    Engine.advance(cardgame);
                while(ActionDispatcher.hasPending(cardgame)) 
                    ComponentUtil.refreshSelection(cardgame);
                if((byte)cardgame.cursor == 11)
                    Engine.finalizeTurn(cardgame);
            } else
            {
                while((byte)cardgame.cursor != 11) 
                    ComponentUtil.refreshSelection(cardgame);
                Engine.finalizeTurn(cardgame);
            }
            ActionDispatcher.completeNode(cardgame);
            return;

        case 50: // '2'
            Engine.flush(cardgame);
            Engine.advance(cardgame);
            if(((CardGame)cardgame.slots[2]).phase != 0)
                cardgame.mode = 1;
            ActionDispatcher.completeNode(cardgame);
            return;

        case 64: // '@'
            Engine.flush(cardgame);
            Engine.advance(cardgame);
            if(((CardGame)cardgame.slots[2]).phase != 0)
                cardgame.mode = 1;
            ActionDispatcher.completeNode(cardgame);
            return;

        case 102: // 'f'
            ActionDispatcher.releaseResource(Engine.getResource((CardGame)cardgame.slots[1]));
            Engine.flush(cardgame);
            // Advances until mode is 0 or 5; a mode that never reaches either would loop here.
            while((byte)cardgame.mode != 0 && (byte)cardgame.mode != 5) 
                Engine.advance(cardgame);
            ActionDispatcher.completeNode(cardgame);
            return;

        case 106: // 'j'
            Engine.flush((CardGame)cardgame.slots[1]);
            ActionDispatcher.completeNode(cardgame);
            return;

        case 165: // '\245'
            while((byte)cardgame.step != 1) 
                Engine.advance(cardgame);
            ActionDispatcher.completeNode(cardgame);
            return;

        case 130: // '\202'
            finishNode((CardGame)cardgame.slots[6]);
            return;

        case 123: // '{'
            Engine.flush(cardgame);
            // A cursor index of 5 is advanced once first, since the loop below stops on 5.
            if((byte)cardgame.index == 5)
                Engine.advance(cardgame);
            while((byte)cardgame.index != 7 && (byte)cardgame.index != 5 && (byte)cardgame.index != 4) 
                Engine.advance(cardgame);
            ActionDispatcher.completeNode(cardgame);
            return;

        case 199: // '\307'
            Engine.flush(cardgame);
            ActionDispatcher.completeNode(cardgame);
            return;
        }
        ActionDispatcher.completeNode(cardgame);
    }

    public static void setGraphicsColor(int i, int j, int k, CardGame cardgame)
    {
        ((Graphics)cardgame.slots[2]).setColor(i, j, k);
    }



    public static void initNode(CardGame cardgame)
    {
        switch(cardgame.count)
        {
        case 71: // 'G'
            cardgame.slots[1] = (CardGame)((CardGame)ComponentUtil.getActiveState().slots[12]).slots[0];
            if(((CardGame[])((CardGame)cardgame.slots[1]).slots[0])[12] != null)
                ComponentUtil.forwardByte((byte)12, (CardGame)cardgame.slots[1]);
            cardgame.slots[3] = null;
            cardgame.slots[3] = new CardGame(15, 53);
            spawnChild((byte)12, (CardGame)cardgame.slots[3], 1, (CardGame)cardgame.slots[1]);
            return;

        case 157: // '\235'
            CardGame cardgame2 = new CardGame(181);
            cardgame2.slots[2] = (CardGame)cardgame.slots[2];
            // The first int read is discarded; counter 0 is then set from the second int.
            Engine.readInt(cardgame2);
            Engine.setCounter(0, 0, cardgame);
            Engine.setCounter(0, Engine.readInt(cardgame2), cardgame);
            short word0 = ComponentUtil.readShort(cardgame2);
            // The array has one slot more than the word0 ints read, so its last element stays 0.
            cardgame.slots[3] = new int[word0 + 1];
            for(int i = 0; i < word0; i++)
            {
                int j = Engine.readInt(cardgame2);
                ((int[])cardgame.slots[3])[i] = j;
            }

            return;
        }
        cardgame.slots[1] = (CardGame)((CardGame)ComponentUtil.getActiveState().slots[12]).slots[0];
        ActionDispatcher.prepareNode(cardgame);
        cardgame.slots[2] = new CardGame(6, 53);
        spawnChild((byte)10, (CardGame)cardgame.slots[2], 1, (CardGame)cardgame.slots[1]);
    }

    /**
     * An exact match wins at once; otherwise the last entry whose low 12 bits match is returned,
     * and 1 when none match.
     */
    private static short findKnownId(short word0)
    {
        short word1 = 1;
        for(int i = 0; i < 6; i++)
        {
            if(word0 == Engine.knownIds[i])
                return Engine.knownIds[i];
            if((word0 & 0xfff) == (Engine.knownIds[i] & 0xfff))
                word1 = Engine.knownIds[i];
        }

        return word1;
    }



    public static CardGame nextChild(CardGame cardgame, CardGame cardgame1)
    {
        // Returns the child after cardgame, wrapping to index 0 past the last one.
        int i = ActionDispatcher.indexOf2(cardgame, cardgame1) + 1;
        if(i >= getCounter(2, cardgame1))
            i = 0;
        return ((CardGame[])cardgame1.slots[1])[i];
    }


    public static void afterUpdate(CardGame cardgame)
    {
        switch(cardgame.count)
        {
        default:
            Engine.refresh(cardgame);
            return;

        case 9: // '\t'
            // The index is read before refresh so the follow-up action uses the value that was
            // current before the update.
            byte byte0 = (byte)cardgame.index;
            Engine.refresh(cardgame);
            switch(byte0)
            {
            default:
                break;

            case 7: // '\007'
                ((CardGame)cardgame.slots[27]).cursor = 1;
                break;

            case 8: // '\b'
            case 9: // '\t'
                Engine.reload((CardGame)cardgame.slots[29]);
                break;

            case 12: // '\f'
                ActionDispatcher.resetNode((CardGame)cardgame.slots[29]);
                break;

            case 14: // '\016'
                notifyChild((byte)8, (CardGame)cardgame.slots[16]);
                break;

            case 21: // '\025'
                CardGame cardgame1 = (CardGame)((CardGame)cardgame.slots[31]).slots[8];
                CardGame cardgame2 = (CardGame)((CardGame)cardgame.slots[31]).slots[4];
                CardGame cardgame3 = (CardGame)((CardGame)cardgame.slots[31]).slots[13];
                CardGame cardgame4 = (CardGame)((CardGame)cardgame.slots[31]).slots[12];
                CardGame cardgame5 = (CardGame)cardgame.slots[28];
                ComponentUtil.markIndex(ActionDispatcher.indexOf2(cardgame2, cardgame1), cardgame5);
                cardgame5 = (CardGame)cardgame.slots[28];
                ComponentUtil.markIndex(ActionDispatcher.indexOf2(cardgame3, cardgame1), cardgame5);
                cardgame5 = (CardGame)cardgame.slots[28];
                ComponentUtil.markIndex(ActionDispatcher.indexOf2(cardgame4, cardgame1), cardgame5);
                break;
            }
            if(!Engine.isFinished(cardgame) && !ActionDispatcher.isBusy((CardGame)cardgame.slots[16]))
                Engine.queueEvent((byte)1, cardgame);
            return;

        case 25: // '\031'
            break;
        }
        // Cursor 29 and 30 cancel the pending action before the selection is cleared to -1.
        if((byte)cardgame.cursor == 30 || (byte)cardgame.cursor == 29)
            ComponentUtil.cancelAction(cardgame);
        ComponentUtil.setCursorAndStatus((byte)-1, cardgame);
        ActionDispatcher.setEnabled(true, (CardGame)cardgame.slots[21]);
        Engine.refresh(cardgame);
    }


    public static void addEntry(int i, int j, TextBuffer textbuffer, boolean flag, int k, CardGame cardgame)
    {
        CardGame cardgame1 = new CardGame(cardgame, (CardGame)cardgame.slots[10], (CardGame)cardgame.slots[9], i, j, textbuffer, k);
        ActionDispatcher.pushEntry(cardgame1, flag, cardgame);
    }



    public static void applyLayout(int i, boolean flag, CardGame cardgame, CardGame cardgame1)
    {
        if(!flag)
        {
            switch(i)
            {
            default:
                break;

            case 1: // '\001'
                ActionDispatcher.setOffsets(cardgame1.index, cardgame1.turn, cardgame);
                break;

            case 2: // '\002'
            case 3: // '\003'
                ActionDispatcher.setOffsets(cardgame1.cursor, cardgame1.step, cardgame);
                break;

            case 4: // '\004'
                storeQuad(cardgame1.index, cardgame1.turn, cardgame1.cursor, cardgame1.step, cardgame);
                break;

            case 5: // '\005'
                boolean flag1 = ComponentUtil.hasMode(cardgame1);
                ((int[])cardgame.slots[2])[4] = flag1 ? 1 : 0;
                break;
            }
            return;
        }
        short word0 = 0;
        short word1 = 0;
        if(i == 1 || i == 2 || i == 3)
        {
            int ai[] = (int[])cardgame.slots[2];
            int ai1[] = (int[])cardgame.slots[2];
            // With a non-zero phase the extra values at offsets 4 and 5 are added to the x and y
            // values.
            if((byte)cardgame.phase != 0)
            {
                short word2 = (short)(ai[0] + ai[4]);
                word0 = word2;
            } else
            {
                word0 = (short)ai[0];
            }
            if((byte)cardgame.phase != 0)
            {
                short word3 = (short)(ai1[1] + ai1[5]);
                word1 = word3;
            } else
            {
                word1 = (short)ai1[1];
            }
        }
        switch(i)
        {
        default:
            break;

        case 1: // '\001'
            ActionDispatcher.setPosition(word0, word1, cardgame1);
            break;

        case 2: // '\002'
            ComponentUtil.setPosition(word0, word1, cardgame1);
            break;

        case 3: // '\003'
            // centre the area inside cardgame1
            short word4 = (short)(ComponentUtil.getOffsetX(cardgame1) + (ComponentUtil.getCursor(cardgame1) >> 1) - (word0 >> 1));
            short word5 = (short)(Engine.getOffsetY(cardgame1) + (ActionDispatcher.getX(cardgame1) >> 1) - (word1 >> 1));
            setDimensions(word4, word5, word0, word1, cardgame1);
            break;

        case 4: // '\004'
            short aword0[] = ActionDispatcher.getSizeArray(cardgame);
            setDimensions(aword0[0], aword0[1], aword0[2], aword0[3], cardgame1);
            break;

        case 5: // '\005'
            boolean flag2;
            // The low bit of the total decides visibility, so odd totals show the node and even
            // ones hide it.
            if((ComponentUtil.getTotal(cardgame) & 1) != 0)
                flag2 = true;
            else
                flag2 = false;
            ActionDispatcher.setEnabled(flag2, cardgame1);
            break;
        }
    }

    public static byte getState2(CardGame cardgame)
    {
        // Both branches return mode as a byte.
        return cardgame.count != 33 ? (byte)cardgame.mode : (byte)cardgame.mode;
    }

}
