// Event, action, and command handler
public final class ActionDispatcher {
    
    /**
     * Moves the position held in slots[13] (index 0 and index 1) toward targetArray, one axis at a
     * time. It returns true only when Engine.isTracking(v) holds, even if slots[7] is null.
     * targetX is not read here.
     */
    public static boolean moveTowardTarget(byte targetX, short[] targetArray, CardGame v) {
        // Direction codes per axis: 0 when the current value is greater than the target, 1 when it
        // is smaller, 2 when they are equal. For example, current 100 and target 140 gives 1.
        int direction = 2;
        if (((short[]) v.slots[13])[1] > targetArray[1]) direction = 0;
        if (((short[]) v.slots[13])[1] < targetArray[1]) direction = 1;
        int numberDirection = 2;
        if (((short[]) v.slots[13])[0] > targetArray[0]) numberDirection = 0;
        if (((short[]) v.slots[13])[0] < targetArray[0]) numberDirection = 1;
        // If the direction differs from the one stored in counter 4 on the last call, the axis
        // snaps straight to the target. The comparison must run before counter 4 is overwritten on
        // line 18.
        if (direction != ActionRules.getCounter(4,v)) {
            ((short[]) v.slots[13])[1] = targetArray[1];
        }
        if (numberDirection != ActionRules.getCounter(3,v)) {
            ((short[]) v.slots[13])[0] = targetArray[0];
        }
        // The counters are stored here, so the getCounter reads below see this call's directions,
        // not the previous ones.
        Engine.setCounter(4, direction, v);
        Engine.setCounter(3, numberDirection, v);
        v.step         = 0;
        // An axis counts as a jump (step or mode set to 1) when it is not yet equal and is still
        // 30 or more away. For example, target 140 against current 100 gives a gap of 40, so step
        // becomes 1 and the axis snaps. A gap of 29 leaves step at 0.
        if ((ActionRules.getCounter(4,v) != 2) && (Math.abs(targetArray[1] - ((short[]) v.slots[13])[1]) >= 30)) {
             v.step = 1;
        }
        v.mode     = 0;
        if ((ActionRules.getCounter(3,v) != 2) && (Math.abs(targetArray[0] - ((short[]) v.slots[13])[0]) >= 30)) {
             v.mode = 1;
        }
        // phase stays 0 only when it was already 0 and neither axis jumped. Any jump, or a phase
        // that was already non-zero, leaves phase at 1.
        if ((v.phase == 0) && (v.step == 0) && (v.mode == 0)) { v.phase = 0; } else { v.phase = 1; }
        if (v.step != 0) {
             ((short[]) v.slots[13])[1] = targetArray[1];
        }
        if (v.mode != 0) {
             ((short[]) v.slots[13])[0] = targetArray[0];
        }
        boolean doneloop = false;
        if (Engine.isTracking(v)) {
            if (v.slots[7] != null) {
                CardGame myref = (CardGame)v.slots[7];
                // The jump flags are copied before the calls below, so what is passed on is
                // exactly this call's result.
                short h = v.mode;
                short w = v.step;
                // Nodes with count 34 get direction events and a counter-1 reset instead of
                // applyBets. Every other count gets applyBets with both jump flags and both
                // directions.
                if (myref.count != 34) {
                    ComponentUtil.applyBets(true, Engine.getOwner(myref), ActionRules.getLinkedNode(myref), h != 0, w != 0, ActionRules.getCounter(3, v), ActionRules.getCounter(4, v));
                } else {
                    if (w != 0) {
                            // An event is posted only for a vertical jump with a real direction (1
                            // posts 2, 0 posts 1). Direction 2 posts nothing.
                            if (ActionRules.getCounter(4, v) == 1) {
                                   Engine.sendEvent(null, -119, 2, ActionRules.getLinkedNode(myref));
                            } else if (ActionRules.getCounter(4, v) == 0) {
                                   Engine.sendEvent(null, -119, 1, ActionRules.getLinkedNode(myref));
                            }
                    }
                    // Counter 1 values 3 and 4 pick which slot, 15 or 16, receives the -125 event.
                    // After sending, counters 3 and 1 are zeroed so the event is not sent again.
                    // Any other value leaves the counters as they are.
                    if (ActionRules.getCounter(1, myref) == 3) {
                         Engine.sendEvent((CardGame)myref.slots[15], -125, 0, (CardGame)myref.slots[1]);
                         Engine.setCounter(3, 0, myref);
                         Engine.setCounter(1,  0, myref);
                    } else if (ActionRules.getCounter(1, myref) == 4) {
                         Engine.sendEvent((CardGame)myref.slots[16], -125, 0, (CardGame)myref.slots[1]);
                         Engine.setCounter(3, 0, myref);
                         Engine.setCounter(1,  0, myref);
                    }
                }
            }
            doneloop = true;
        }
        return doneloop;
    }

    
    /**
     * Builds the caption, button placement and prompt from the bet held at index 2 of slots[16].
     * That bet is cached in counter 8, and every later step reads it back from there.
     */
    public static void buildStatusText(CardGame v) {
        int bet = ActionRules.getCountAt(2, (CardGame)v.slots[16]);
        Engine.setCounter(8, bet, v);
        Engine.setFlag(false, v);
        int betkeySlot = ActionRules.getCounter(8, v);
        // The caption starts with a copy of entry 5, so appending " : " and the value does not
        // change the stored entry.
        TextBuffer txt = new TextBuffer((TextBuffer) Engine.getEntry(5, (CardGame)v.slots[6]));
        Engine.appendChars(encodeString(" : ").chars, txt);
        int code = lookupValue(betkeySlot,1);
        Engine.appendChars(new TextBuffer(code).chars,txt);         
        CardGame ref = (CardGame)Engine.getEntry(4, (CardGame)v.slots[6]);
        ComponentUtil.applyLocale(txt, ref);
        
        CardGame root = ComponentUtil.findByIndex(2981979);
        CardGame ref2 = (CardGame)root.slots[1];
        // hasEnoughChips decides both the parent entry (4 or 2 of root.slots[1]) and the x
        // position. Only the expanded case with enough chips keeps offset 0 while still using
        // entry 4. The collapsed case centres ref inside its parent using half-width differences,
        // for example parent 200 and ref 80 gives 60.
        if (ActionRules.hasEnoughChips(betkeySlot,(CardGame)v.slots[18])) {
            ref2 = (CardGame)Engine.getEntry(4, ref2);
            if (Engine.isExpanded(v)) {
              setPosition((ComponentUtil.getOffsetX(ref)), (short) 0, ref);
            } else {
              setPosition((ComponentUtil.getOffsetX(ref)), (short) ((getX((CardGame)ref.slots[1]) / 2) - (getX(ref) / 2)), ref);
            }
        } else {
            ref2 = (CardGame)Engine.getEntry(2, ref2);
            setPosition((ComponentUtil.getOffsetX(ref)), (short) 0, ref);
        }
        ActionRules.setParentNode(ref2, ref);
        // root is released only after ref2 has been read from it and attached, so nothing obtained
        // from root is used after this line.
        releaseTree(root);
        
        TextBuffer capt2;
        // The second caption has three forms. Without enough chips, the flag at the bet's index in
        // slots[18].slots[1] picks entry 27 or 26. With enough chips, expanded gives entry 25 plus
        // " : " and the value from column 2, and collapsed gives entry 31. The bet from counter 8
        // must be a valid index into that boolean array.
        if (!ActionRules.hasEnoughChips(ActionRules.getCounter(8, v), (CardGame)v.slots[18])) {
              capt2 = new TextBuffer(((boolean[])((CardGame)v.slots[18]).slots[1])[ActionRules.getCounter(8, v)] 
                                        ? (TextBuffer) Engine.getEntry(27, (CardGame)v.slots[6])  
                                        : (TextBuffer) Engine.getEntry(26, (CardGame)v.slots[6]));    
        } else if (Engine.isExpanded(v)) {
                capt2 = new TextBuffer((TextBuffer) Engine.getEntry(25, (CardGame)v.slots[6]));
                Engine.appendChars(encodeString(" : ").chars, capt2);
                Engine.appendChars(new TextBuffer(lookupValue(ActionRules.getCounter(8, v),2)).chars, capt2);
        } else {
                capt2 = new TextBuffer((TextBuffer) Engine.getEntry(31, (CardGame)v.slots[6]));
        }
        ComponentUtil.applyLocale(capt2, (CardGame)Engine.getEntry(6, (CardGame)v.slots[6]));
        
        int ix = 0;
        TextBuffer prompt2;
        // With enough chips the prompt is entry 30 and the flag value is 5; otherwise the prompt
        // is entry 31 and the flag value is 0. The same condition is checked again here because
        // the earlier branches did not keep its result.
        if (ActionRules.hasEnoughChips(ActionRules.getCounter(8, v), (CardGame)v.slots[18])) {
             prompt2 = (TextBuffer) Engine.getEntry(30, (CardGame)v.slots[6]);
             ix     = 5;
        } else { 
             prompt2 = (TextBuffer) Engine.getEntry(31, (CardGame)v.slots[6]);
             ix     = 0;
        }
        ComponentUtil.applyLocale(new TextBuffer(prompt2), (CardGame)v.slots[10]);
        ActionRules.setFlagAndApply(ix ,(CardGame)v.slots[10]);
    }

    
    /**
     * Follows slots[2] from mn until it reaches a node whose count is 5, then puts kh in that
     * node's slots[2]. The chain must contain such a node. Whatever that node held in slots[2]
     * before is replaced, not kept.
     */
    public static void linkAtChainEnd(CardGame kh, CardGame mn) {
        if (mn.count!= 5) {
            linkAtChainEnd(kh, (CardGame)mn.slots[2]);
            return;
        } else {
            mn.slots[2] = kh;
            return;
       }
    }

   /**
    * Returns whether node x consumed the action. The counts in the first group mark it pending,
    * 14, 138 and 151 always refuse, and count 9 forwards to slots[29].
    */
   public static boolean canHandleAction(int action, CardGame x) {
        boolean sw;
        switch (x.count) {
            case 6:
            case 106: 
            case 199: 
            case 200: 
            case 201: 
            case 50:         
            case 156: 
            case 165: 
            case 102: 
            case 123: 
            case 64: { 
                sw = ActionRules.tryMarkPending(action, x);
                break;
            }
            case 14: 
            case 138: 
            case 151: {
            sw = false;
                break;
            }
            case 114: {
                sw = false;
                // Only the low byte of cursor is compared. Cursor values 3 and 4 refuse the action
                // without marking anything pending.
                if ((byte) x.cursor != 4 && (byte) x.cursor != 3) {
                    sw = ActionRules.tryMarkPending(action, x);
                }
                break;
            }
          case 25: {
                sw         = (ComponentUtil.isSlotValid((byte) 11, (CardGame) x.slots[17])) 
                                ? true 
                                : false;
                break;
            }
            case 9: {
                sw           = canHandleAction(action, (CardGame) x.slots[29]) ;
                break;
            }
            case 130: {
                sw=false;
                // A non-zero mode refuses every action for count 130.
                if (x.mode != 0) {
                     break;
                }
                CardGame myC = (CardGame) x.slots[5];
                // Action 5 with an all-in seat and a current node clears the selection and is
                // consumed. In every other case it is forwarded to slots[6].
                if (action == 5) {
                    if (ActionRules.isAllInSeat(x)) {
                            if (!Engine.isPresent(Engine.getCurrentNode((CardGame) x.slots[5])) ) {
                                sw = canHandleAction(action, (CardGame) x.slots[6]);
                            } else {
                                Engine.clearSelection(x);
                                sw = true;
                            }
                    } else {
                        sw = canHandleAction(action, (CardGame) x.slots[6]);
                    }
                    break;
                }

                // Action 6 applies only to an all-in seat. Without a current node it is refused;
                // with one, key -20 goes to slots[5].
                if (action == 6 && ActionRules.isAllInSeat(x)) {
                        if (!Engine.isPresent(Engine.getCurrentNode((CardGame) x.slots[5])) ) {
                                sw = false;
                        } else {
                            handleKey(-20, (CardGame) x.slots[5]); 
                            sw = true;
                        }
                        break;
                }
                sw      = false;
                boolean live = false;
                CardGame mineA = (CardGame) myC.slots[7];
                CardGame btn = (CardGame) x.slots[5];
                CardGame linked;
                // Live means slots[5] has a linked node whose slots[7] is active. When it is not
                // live, the action goes on only if the seat is all-in with a current node, or
                // slots[5].slots[7] is in state 17 or 7.
                if ((((linked = (CardGame) btn.slots[27]) != null) && (linked.slots[7] != null) && ComponentUtil.hasMode((CardGame) linked.slots[7]))) {
                    live = true;
                }
                if (!live) {
                    CardGame myB = Engine.getCurrentNode((CardGame) x.slots[5]);
                    CardGame current = (CardGame) ((CardGame) x.slots[5]).slots[7];
                    if (!(Engine.isPresent(myB) && ActionRules.isAllInSeat(x)) && !(current != null && (ActionRules.getState2(current) == 17 || ActionRules.getState2(current) == 7))) {
                        break;
                    }
                }
                // Action 16 releases the current node and sets pending byte 10 with 500 when mineA
                // exists. Otherwise it just clears the selection. Either way it is consumed.
                if (action == 16) {
                      if (mineA != null) {
                           Engine.releaseCurrent((CardGame) x.slots[5]);
                           ActionRules.setPendingByte((byte)10, 500 ,(CardGame) x.slots[6]);
                      } else {
                           Engine.clearSelection(x);
                      }
                      sw   = true;
                      break;
                } else if (!(action == 15 || action == 17)) {
                     break;
                }
                // Action 17 targets state 7 and action 15 targets state 17. mine stays -1 when
                // mineA is null, so the kind is always applied in that case.
                int available = (action == 17) ? 7 : 17;
                int mine  = -1;
                if (mineA != null) {
                        mine = ActionRules.getState2(mineA);
                        Engine.releaseCurrent((CardGame) x.slots[5]);
                } else {
                        if (Engine.isPresent(Engine.getCurrentNode((CardGame) x.slots[5])) ) {
                            Engine.clearSelection(x);
                        }
                }
                // The kind is applied only when the state differs from the target: 9 for state 17,
                // 8 for state 7.
                if (mine != available) {
                       if (available == 17) {
                                ComponentUtil.applyByKind((byte) 9,  (CardGame) x.slots[6]);
                       } else {
                                  ComponentUtil.applyByKind((byte) 8,  (CardGame) x.slots[6]);
                       }
                }
                sw = true;
                break;
            }
            default: {
                 sw = false;
                break;
            }
        }
        return sw;
    }

    
    /**
     * The int array in slots[1] holds records of three ints, and this returns the first one. For
     * example, nth 2 reads index 6.
     */
    public static int getSlotValue(CardGame x, int nth) {
        return ((int[]) x.slots[1])[nth * 3 + 0 ];
    }

    
    /**
     * Fills buffer with the entries tied to example and returns how many were written. buffer must
     * hold at least 11 ints, the largest case. An unknown example returns 0 and leaves buffer
     * unchanged.
     */
    public static int fillSequenceTable(int example, int[] buffer, CardGame props) {
        int index = 0;
        switch (example) {
                case -2144042923: {
                        index = 1;
                        buffer[0] = -2144239532;
                        break;
                    }
                case -2143846314: {
                        index = 2;
                        buffer[0] = -2144239532;
                        buffer[1] = -2143059878;
                        break;
                    }
                case -2143453096: {
                        index = 1;
                        buffer[0] = -2144042923;
                        break;
                    }
                case -2143256487: {
                        index = 2;
                        buffer[0] = -2143649705;
                        buffer[1] = -2144042923;
                        break;
                    }
                case 98307: {
                        index = 3;
                        buffer[0] = 1114146;
                        buffer[1] = 2424906;
                        buffer[2] = 983070;
                        break;
                    }
                case 720918: {
                        index = 1;
                        buffer[0] = 557073;
                        break;
                    }
                case 753687: {
                        index = 1;
                        buffer[0] = 589842;
                        break;
                    }
                case 786456: {
                        index = 1;
                        buffer[0] = 622611;
                        break;
                    }
                case 819225: {
                        index = 1;
                        buffer[0] = 655380;
                        break;
                    }
                case 851994: {
                        index = 1;
                        buffer[0] = 688149;
                        break;
                    }
                case 884763: {
                        index = 1;
                        buffer[0] = -2143256487;
                        break;
                    }
                case 950301: {
                        index = 1;
                        buffer[0] = -2143453096;
                        break;
                    }
                case 983070: {
                        index = 3;
                        buffer[0] = 2981979;
                        buffer[1] = -2144042923;
                        buffer[2] = -2144239532;
                        break;
                    }
                case 1015839:
                case 1048608:
                case 1212453:
                case 1245222:
                case 1277991:
                case 1310760:
                case 1409067: {
                        index = 4;
                        buffer[0] = 1114146;
                        buffer[1] = -2144239532;
                        buffer[2] = -2144042923;
                        buffer[3] = 98307;
                        break;
                    }
                case 1081377: {
                        index = 1;
                        buffer[0] = 2981979;
                        break;
                    }
                case 1114146: {
                        index = 11;
                        buffer[0]  =  2981979;
                        buffer[1]  =  -2144239532;
                        buffer[2]  =  294921;
                        buffer[3]  =  327690;
                        buffer[4]  =  360459;
                        buffer[5]  =  393228;
                        buffer[6]  =  425997;
                        buffer[7]  =  458766;
                        buffer[8]  =  491535;
                        buffer[9]  =  524304;
                        buffer[10] =  917532;
                        break;
                    }
                case 1146915: {
                        index = 5;
                        buffer[0] = 1114146;
                        buffer[1] = -2144239532;
                        buffer[2] = -2144042923;
                        buffer[3] = 98307;
                        buffer[4] = 983070;
                        break;
                    }
                case 1179684: {
                        index = 10;
                        buffer[0] = 1114146;
                        buffer[1] = -2144239532;
                        buffer[2] = -2144042923;
                        buffer[3] = 98307;
                        buffer[4] = 557073;
                        buffer[5] = 589842;
                        buffer[6] = 622611;
                        buffer[7] = 655380;
                        buffer[8] = 688149;
                        buffer[9] = -2144436141;
                        break;
                    }
                case 1376298:
                case 2457675: {
                        index = 3;
                        buffer[0] = 2424906;
                        buffer[1] = 1114146;
                        buffer[2] = -2144042923;
                        break;
                    }
                case 1441836: {
                        index = 4;
                        buffer[0] = 2424906;
                        buffer[1] = 1114146;
                        buffer[2] = -2144042923;
                        buffer[3] = -2144239532;
                        break;
                    }
                case 1474605: {
                        // For this case, buffer[0] and buffer[1] are filled before the level
                        // lookup. A level outside 0 to 4 leaves 92 in buffer[2].
                        buffer[0] = 1114146;
                        buffer[1] = -2143846314;
                        int index1 = 92;
                        // This reads the active state's slots[12] and then its slots[9]. Both
                        // links must be non-null.
                        CardGame thatSlot = ComponentUtil.getActiveState();
                        thatSlot = (CardGame)thatSlot.slots[12];
                        thatSlot = (CardGame)thatSlot.slots[9];
                        int myIndex = Engine.getLevel(thatSlot);
                        switch (myIndex) {
                                case 0:
                                      index1 = 720918;
                                      break;
                                case 1:
                                       index1 = 753687;
                                      break;
                                case 2:
                                       index1 = 786456;
                                      break;
                                case 3:
                                       index1 = 819225;
                                      break;
                                case 4:
                                       index1 = 851994;
                                      break;
                            }
                        index = 7;
                        buffer[2] = index1;
                        buffer[3] = 2555982;
                        buffer[4] = 2588751;
                        buffer[5] = 2621520;
                        buffer[6] = 2654289;
                        break;
                    }
                case 1507374: {
                    index = 6;
                    buffer[0] = 1114146;
                    buffer[1] = -2144239532;
                    buffer[2] = -2144042923;
                    buffer[3] = 98307;
                    buffer[4] = 1540143;
                    buffer[5] = -2143649705;
                    break;
                }
                case 1540143: {
                    index = 2;
                    buffer[0] = 2981979;
                    buffer[1] = -2144239532;
                    break;
                }
                case 1572912: {
                    index = 5;
                    buffer[0] = 1114146;
                    buffer[1] = -2144239532;
                    buffer[2] = -2144042923;
                    buffer[3] = 98307;
                    buffer[4] = -2143256487;
                    break;
                }
                case 1605681: {
                    index = 4;
                    buffer[0] = 2424906;
                    buffer[1] = 1114146;
                    buffer[2] = -2144042923;
                    buffer[3] = -2143059878;
                    break;
                }
                case 1638450:
                case 1671219:
                case 1703988:
                case 1736757:
                case 1769526:
                case 1802295:
                case 1835064:
                case 1867833:
                case 1900602:
                case 1933371:
                case 1966140:
                case 1998909:
                case 2031678:
                case 2064447:
                case 2097216:
                case 2129985:
                case 2162754:
                case 2195523:
                case 2228292:
                case 2261061:
                case 2293830:
                case 2326599: {
                    index = 1;
                    buffer[0] = -2144436141;
                    break;
                }
                case 2359368: {
                    index = 1;
                    buffer[0] = 1114146;
                    break;
                }
                case 2392137: {
                    index = 4;
                    buffer[0] = 2359368;
                    buffer[1] = 1114146;
                    buffer[2] = -2143846314;
                    buffer[3] = -2144239532;
                    break;
                }
                case 2424906: {
                    index = 1;
                    buffer[0] = 2359368;
                    break;
                }
                case 2490444: {
                    index = 4;
                    buffer[0] = 2424906;
                    buffer[1] = 1114146;
                    buffer[2] = -2144042923;
                    buffer[3] = 950301;
                    break;
                }
                case 2523213: {
                    index = 4;
                    buffer[0] = 2424906;
                    buffer[1] = 1114146;
                    buffer[2] = -2144042923;
                    buffer[3] = 884763;
                    break;
                }
                case 2555982: {
                    index = 3;
                    buffer[0] = 2359368;
                    buffer[1] = 1114146;
                    buffer[2] = -2143846314;
                    break;
                }
                case 2588751: {
                    index = 4;
                    buffer[0] = 2359368;
                    buffer[1] = 1114146;
                    buffer[2] = -2143846314;
                    buffer[3] = -2143649705;
                    break;
                }
                case 2621520: {
                    index = 7;
                    buffer[0] = 2359368;
                    buffer[1] = 1114146;
                    buffer[2] = -2143846314;
                    buffer[3] = 2228292;
                    buffer[4] = 2261061;
                    buffer[5] = 2293830;
                    buffer[6] = 2326599;
                    break;
                }
                case 2654289: {
                    index = 4;
                    buffer[0] = 2359368;
                    buffer[1] = 1114146;
                    buffer[2] = -2143846314;
                    buffer[3] = 1540143;
                    break;
                }
                case 2687058: {
                    index = 5;
                    buffer[0] = 1114146;
                    buffer[1] = -2144239532;
                    buffer[2] = -2144042923;
                    buffer[3] = 98307;
                    buffer[4] = 229383;
                    break;
                }
                case 2981979: {
                    index = 1;
                    buffer[0] = 262152;
                    break;
                }
                default:
                    break;
        }
        return index;
    }

    
    public static byte getKindByte(CardGame x) {
        return (x.count == 132 || x.count == 72 || x.count == 103)  
                    ? (byte) x.step  
                    : (byte) x.step;
    }
    
    
    /**
     * Sets the same flag on slots[2], slots[15] and slots[10], in that order.
     */
    public static void refreshAll(boolean b, CardGame x) {
        setEnabled(b, (CardGame)x.slots[2]);
        setEnabled((b ),  (CardGame) x.slots[15]);
        ActionRules.setActiveFlag(b, (CardGame)x.slots[10]);
    }

    
    /**
     * Creates two new count-174 layers in v.slots[6] and v.slots[7], replacing whatever those
     * slots held. Both are hidden, placed at (ox, oy) and linked as children of v. Text one goes
     * to the first layer and text two to the second.
     */
    private static void buildPairedLayers(TextBuffer one, TextBuffer two, short ox, short oy, boolean bUseCash, CardGame v) {
        CardGame root = ComponentUtil.findByIndex(2981979);
        CardGame ref = (CardGame)root.slots[1];
        CardGame big = (CardGame)Engine.getEntry(3, ref);
        CardGame small = (CardGame)Engine.getEntry(1, ref); 
        CardGame myRef = ((CardGame)v.slots[5]);
        myRef =   (CardGame)Engine.getEntry(0, (CardGame)myRef.slots[1]);
        v.slots[6] = new CardGame(174);
        setEnabled(false, (CardGame)v.slots[6]); 
        // With bUseCash, each layer is parented to slots[4] of its own entry (0 or 1) of
        // v.slots[5].slots[1]. Without it, the layers use entries 1 and 3 of root.slots[1].
        if (bUseCash) {
            ActionRules.setParentNode((CardGame)myRef.slots[4], (CardGame)v.slots[6]);
        }  else {
            ActionRules.setParentNode(small, (CardGame)v.slots[6]);
        }
        ComponentUtil.setPosition(ox, oy, (CardGame)v.slots[6]);
        CardGame myX = (CardGame)v.slots[6];
        ActionRules.setSelection((byte) ComponentUtil.getSlotValue(0, myRef), myX);
        myX = (CardGame)v.slots[6];
        ComponentUtil.applyLocale(new TextBuffer(one),(myX));
        myX = (CardGame)v.slots[6];
        ComponentUtil.linkChild(v, myX);
        // myRef is re-read here as entry 1, so the second layer's selection comes from a different
        // entry than the first.
        myRef =   (CardGame)Engine.getEntry(1, (CardGame)((CardGame)v.slots[5]).slots[1]);
        v.slots[7] = new CardGame(174);
        setEnabled(false, (CardGame)v.slots[7]);
        if (bUseCash) {
            ActionRules.setParentNode((CardGame)myRef.slots[4], (CardGame)v.slots[7]);
        } else { 
            ActionRules.setParentNode(big, (CardGame)v.slots[7]);
        }
        ComponentUtil.setPosition(ox, oy, (CardGame)v.slots[7]);
        myX = (CardGame)v.slots[7];
        ActionRules.setSelection((byte) ComponentUtil.getSlotValue(0, myRef), myX);         
        myX = (CardGame)v.slots[7];
        ComponentUtil.applyLocale(new TextBuffer(two),(myX));
        myX = (CardGame)v.slots[7];
        ComponentUtil.linkChild(v, myX);
        ComponentUtil.setPosition(ox, oy, v);
        // root is released last, after both layers have been parented to nodes reached through it.
        releaseTree(root);
    }
    
    
    /**
     * Adds step to counter 2 through setMode. If the low byte of step is 4 and counter 2 is now
     * positive, step is reset to 1. For example, counter 0 plus 3 gives 3, so step 4 becomes 1.
     */
    public static void addToTimer(int step, CardGame tmr) {
            ComponentUtil.setMode(ActionRules.getCounter(2, tmr) + step, tmr);
            if ((byte) tmr.step ==  ((byte) 4)
                   && ActionRules.getCounter(2, tmr) > 0) {
                   tmr.step = 1;
             }
    }


}
