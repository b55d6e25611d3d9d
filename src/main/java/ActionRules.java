import java.util.Vector;

public final class ActionRules {
    public static void advanceSlot(CardGame state) {
        // Copies slot 5's byte at the counter-4 position into slot 4, then moves the counter on.
        // There is no bounds check.
        short slot= ((short)getCounter(4, state));
        ((byte[])state.slots[4])[slot]= ((byte[])state.slots[5])[slot];
        Engine.setCounter(4, getCounter(4, state) + 1, state);
    }

    public static void dispatchStep(CardGame state) {
        switch (state.count) {
            case 9: {
                if (getKind(state) == 7) {
                    ActionDispatcher.handleKey(-20, state);
                }
                break;
            }
            case 121: {
                ActionDispatcher.dispatchAction(-79, ((CardGame)((CardGame)state.slots[12]).slots[3]));
                break;
            }
        }

    }

    public static void spawnChild(byte code, CardGame state, int value, CardGame parent) {
        CardGame node= new CardGame(code, 33);
        Engine.linkNode(state, node);
        Engine.setCounter(1, value, node);
        ((CardGame[])parent.slots[0])[code]= node;
    }

    public static void toggleFlags(boolean flag, CardGame state) {
        // phase becomes 0 only when the mode is unchanged and phase was already 0. Any change of
        // mode sets it to 1.
        state.phase= ((short)((state.mode == (flag? 1 : 0) && state.phase == 0)? 0 : 1));
        state.mode= ((short)(flag? 1 : 0));
    }

    public static byte[] allocBytes(int size, CardGame state) {
        byte[] buf= new byte[size];
        Engine.readBytes(buf, 0, size, ((CardGame)state.slots[2]));
        return buf;
    }

    public static void storeSnapshots(TextBuffer first, TextBuffer second, boolean flag, CardGame state) {
        state.slots[2]= new TextBuffer(first);
        state.slots[1]= new TextBuffer(second);
        state.phase= ((short)(flag? 1 : 0));
    }

    public static void startTimerIfIdle(texasholdemDeluxe deluxe) {
        long now= System.currentTimeMillis();
        // A start time of -1 means not started yet. It is set only once.
        if (deluxe.startTime == ((long)-1)) {
            deluxe.startTime= now;
        }
        if (!deluxe.paused && !deluxe.stopped && !deluxe.suspended && !deluxe.busy) {
            ComponentUtil.recordEvent(((short)5), ((short)0), ((short)0), ((short)0), deluxe);
        }
    }

    public static void removeChild(byte code, CardGame state) {
        Engine.detachChild(((CardGame)((CardGame[])state.slots[0])[code].slots[3]), state);
    }

    public static void executeOpcode(int frame, int delta, CardGame state) {
        switch (state.count) {
            case 0:
            case 13:
            case 15:
            case 27:
            case 58:
            case 84:
            case 86:
            case 91:
            case 107:
            case 122:
            case 168:
            case 179:
            case 186:
            case 198: {
                ComponentUtil.rotateQueue(frame, delta, state);
                break;
            }
            case 6:
            case 200: {
                handleOpcode(state);
                break;
            }
            case 9: {
                if ((((byte)state.cursor)) == ((byte)0)) {
                    break;
                }
                if (((CardGame)state.slots[29]).phase != 0) {
                    break;
                }
                ComponentUtil.rotateQueue(frame, delta, state);
                if (ActionDispatcher.isFinal(((CardGame)state.slots[29]))) {
                    break;
                }
                if (((CardGame)state.slots[29]).mode != 0) {
                    finishNode(state);
                    break;
                }
                if ((((byte)state.cursor)) == ((byte)1)) {
                    executeOpcode(frame, delta, ((CardGame)state.slots[29]));
                }
                break;
            }
            case 14:
            case 138:
            case 151: {
                Engine.setCounter(9, getCounter(9, state) + delta, state);
                if (getCounter(9, state) > getCounter(8, state)) {
                    ActionDispatcher.removeFromList(((CardGame)state.slots[11]), ((CardGame)ComponentUtil.getActiveState().slots[8]));
                    ActionDispatcher.handleKey(-102, state);
                }
                break;
            }
            case 16: {
                Engine.setValue(0, getCountAt(0, state) + delta, state);
                if (getCountAt(0, state) > 150) {
                    walkChain(state, -125, 2, state);
                    Engine.setValue(0, 0, state);
                }
                break;
            }
            case 18:
            case 24:
            case 96:
            case 111:
            case 116:
            case 145:
            case 150:
            case 192:
            case 193: {
                Engine.resetNode(state);
                break;
            }
            case 25: {
                ComponentUtil.rotateQueue(frame, delta, state);
                if ((((CardGame)state.slots[7]) != null) && isEnabled(((CardGame)state.slots[7])) && ActionDispatcher.getKindByte(((CardGame)state.slots[7])) == 4 && !ActionDispatcher.isChildActive(((CardGame)state.slots[7]))) {
                    Engine.markDone(((CardGame)state.slots[7]));
                }
                break;
            }
            case 28: {
                int startMillis= ((int)System.currentTimeMillis());
                switch ((((byte)state.step))) {
                    case 0: {
                        // Fill the pair table, resuming from state.turn when the time budget runs out
                        byte[] pair= new byte[2];
                        for (int first= state.turn; first < ((ByteQueue)state.slots[3]).size; first++) {
                            byte card1= ((ByteQueue)state.slots[3]).data[first];
                            pair[0]= card1;
                            for (int second= first + 1; second < ((ByteQueue)state.slots[3]).size; second++) {
                                byte card2= ((ByteQueue)state.slots[3]).data[second];
                                pair[1]= card2;
                                int result= ActionDispatcher.decodeHeader(pair, ((CardGame)state.slots[5]));
                                short index1= ComponentUtil.decodeCard(card1);
                                short index2= ComponentUtil.decodeCard(card2);
                                ((int[][])state.slots[6])[index1][index2]= result;
                                ((int[][])state.slots[6])[index2][index1]= result;
                                // In mode 2 the highest low nibble seen across all pairs is kept
                                // in phase.
                                if ((((byte)state.mode)) == ((byte)2)) {
                                    byte low= ((byte)(result & 15));
                                    if (low > (((byte)state.phase))) {
                                        state.phase= low;
                                    }
                                }
                            }
                            // The time budget is only checked after a whole outer row, so a long
                            // row can overrun it. A budget of 0 in counter 1 means no limit, and
                            // the whole table is filled in one call.
                            if ((int)System.currentTimeMillis() - startMillis > getCounter(1, state) && getCounter(1, state) != 0) {
                                // Resume from the next outer index on the following call. Rows
                                // already filled stay in state.slots[6], so no pair is computed
                                // twice.
                                state.turn= ((short)(first + 1));
                                return;
                            }
                        }
                        Engine.completeRound(state);
                        state.step= ((short)1);
                        break;
                    }
                    case 1: {
                        // A seat whose turn is 0 is skipped. Only the frame advances, and no share
                        // or weight is written for it.
                        if (((CardGame)((Vector)state.slots[7]).elementAt(state.cursor)).turn == 0) {
                            ComponentUtil.advanceFrame(state);
                            return;
                        }
                        for (int first= state.turn; first < ((ByteQueue)state.slots[4]).size; first++) {
                            byte card1= ((ByteQueue)state.slots[4]).data[first];
                            for (int second= first + 1; second < ((ByteQueue)state.slots[4]).size; second++) {
                                byte card2= ((ByteQueue)state.slots[4]).data[second];
                                short index1= ComponentUtil.decodeCard(card1);
                                short index2= ComponentUtil.decodeCard(card2);
                                int pairResult= ((int[][])state.slots[6])[index1][index2];
                                // cmp > 0 counts as a win (counter 2), cmp < 0 as a loss (counter
                                // 3), and 0 as a tie (counter 4). These three counters feed the
                                // share below.
                                short cmp= ComponentUtil.compareNibbles(getCounter(5, state), pairResult);
                                if (cmp > 0) {
                                    Engine.setCounter(2, getCounter(2, state) + 1, state);
                                } else  if (cmp < 0) {
                                    Engine.setCounter(3, getCounter(3, state) + 1, state);
                                } else  {
                                    Engine.setCounter(4, getCounter(4, state) + 1, state);
                                }
                            }
                            // Same resumable budget as the fill step. Counters 2–4 keep
                            // accumulating across calls until every pair is visited.
                            if ((int)System.currentTimeMillis() - startMillis > getCounter(1, state) && getCounter(1, state) != 0) {
                                state.turn= ((short)(first + 1));
                                return;
                            }
                        }
                        CardGame seat= ((CardGame)((Vector)state.slots[7]).elementAt(state.cursor));
                        // Equity share in 8-bit fixed point: (wins + ties) * 256 / (wins + losses
                        // + ties), with every counter pre-shifted by 8 so ties count as full wins.
                        // Example: 30 wins, 10 losses, 0 ties gives 30*256/40 = 192. If all three
                        // counters are zero the divisor is zero and this throws.
                        int share= ((int)(((long)((getCounter(2, state) << 8) + (getCounter(4, state) << 8)) << 8) / ((getCounter(2, state) << 8) + (getCounter(3, state) << 8) + (getCounter(4, state) << 8))));
                        ((int[])seat.slots[13])[(((byte)state.mode))]= share;
                        // Draw weights are only computed for modes 0 and 1. From mode 2 onward the
                        // seat gets the fixed -256.
                        if ((((byte)state.mode)) < ((byte)2)) {
                            // Weigh the seat's draws: overcards, straight draws and flush draws
                            CardGame seatNode= ((CardGame)((Vector)state.slots[7]).elementAt(state.cursor));
                            byte[] holeCards= ((byte[])seatNode.slots[2]);
                            byte hole1= holeCards[0];
                            byte hole2= holeCards[1];
                            byte[] boardCards= ((byte[])state.slots[2]);
                            int boardCount= getCounter(0, state);
                            byte[] handCards= new byte[7];
                            copyBytes(boardCards, handCards, boardCount);
                            handCards[boardCount]= hole1;
                            int next1= boardCount + 1;
                            handCards[next1]= hole2;
                            int next2= next1 + 1;
                            int handRank= evaluateHand(handCards, next2, new CardGame(104));
                            int overcards= 0;
                            int straightDraw= 0;
                            int straightOuts= 0;
                            int flushDraw= 0;
                            int bothHoleCards= 0;
                            int hole1Flush= 0;
                            int hole2Flush= 0;
                            int checkOvercards= 1;
                            int checkStraight= 1;
                            int checkFlush= 1;
                            // A made-hand rank of 5 or more in the low nibble turns off every draw
                            // check. Rank 4 keeps only the flush check.
                            if ((((byte)(handRank & 15))) >= 5) {
                                checkOvercards= 0;
                                checkStraight= 0;
                                checkFlush= 0;
                            } else  if ((((byte)(handRank & 15))) == 4) {
                                checkOvercards= 0;
                                checkStraight= 0;
                            }
                            if (checkOvercards != 0) {
                                int lowA= 1;
                                int lowB= 1;
                                for (int k= 0; k < boardCount; k++) {
                                    byte boardCard= boardCards[k];
                                    // A hole card counts as an overcard only if it is strictly
                                    // higher than every board card. One equal or lower board rank
                                    // clears that flag.
                                    if ((hole1 & 15) <= (boardCard & 15)) {
                                        lowA= 0;
                                    }
                                    if ((hole2 & 15) <= (boardCard & 15)) {
                                        lowB= 0;
                                    }
                                }
                                if (lowA != 0 && lowB != 0) {
                                    overcards= 2;
                                } else  if (lowA != 0 || lowB != 0) {
                                    overcards= 1;
                                }
                            }
                            // ranks[0] is a low-ace slot and ranks[r + 1] holds rank r. That lets
                            // rank 12 also appear below rank 0, so a wheel counts as five in a
                            // row.
                            ByteQueue[] ranks= ComponentUtil.createFrames(14);
                            ByteQueue[] suits= ComponentUtil.createFrames(4);
                            if (checkStraight != 0 || checkFlush != 0) {
                                for (int k= 0; k < next2; k++) {
                                    byte handCard= handCards[k];
                                    int rank= handCard & 15;
                                    ActionDispatcher.writeByte(handCard, ranks[rank + 1]);
                                    // Rank 12 is also filed at index 0 so the low straight is
                                    // seen.
                                    if (rank == 12) {
                                        ActionDispatcher.writeByte(handCard, ranks[0]);
                                    }
                                    // Bits 4–5 of a card hold the suit index 0–3, used to pick the
                                    // suit queue.
                                    ActionDispatcher.writeByte(handCard, suits[(handCard & 48) >> 4]);
                                }
                            }
                            if (checkStraight != 0) {
                                ByteQueue scratchQueue= new ByteQueue();
                                for (int k= 0; k < 13; k++) {
                                    // Try a virtual card of this rank and look for five ranks in a row
                                    byte handCard= (byte)(((byte)k) & 15 | 32);
                                    ActionDispatcher.writeByte(handCard, ranks[k + 1]);
                                    if (k == 12) {
                                        ActionDispatcher.writeByte(handCard, ranks[0]);
                                    }
                                    int run= 1;
                                    int prevRank= -2;
                                    // The scan stops as soon as a run of 5 is found. The scratch
                                    // queue then holds the real cards of that run only, because it
                                    // is cleared whenever the run breaks.
                                    for (int r= 0; r < 14 && run < 5; r++) {
                                        if (ranks[r].size > 0) {
                                            if (r == prevRank + 1) {
                                                run++;
                                            } else {
                                                run= 1;
                                                scratchQueue.size= 0;
                                            }
                                            prevRank= r;
                                            for (int m= 0; m < ranks[r].size; m++) {
                                                byte other= ranks[r].data[m];
                                                if (other != handCard) {
                                                    ActionDispatcher.writeByte(other, scratchQueue);
                                                }
                                            }
                                        }
                                    }
                                    // The virtual card is removed again so each rank test starts
                                    // from the real hand only.
                                    ByteQueue rankQueue= ranks[k + 1];
                                    int rankIdx= Engine.findInQueue(handCard, rankQueue);
                                    if (rankIdx >= 0) {
                                        ComponentUtil.removeAt(rankIdx, rankQueue);
                                    }
                                    if (k == 12) {
                                        ByteQueue aceQueue= ranks[0];
                                        int aceIdx= Engine.findInQueue(handCard, aceQueue);
                                        if (aceIdx >= 0) {
                                            ComponentUtil.removeAt(aceIdx, aceQueue);
                                        }
                                    }
                                    if (run == 5) {
                                        if (straightOuts == 0) {
                                            bothHoleCards= 0;
                                        }
                                        // Only the first two straight-completing ranks are
                                        // examined, so straightOuts never exceeds 2.
                                        if (straightOuts == 0 || straightOuts == 1) {
                                            int has1= Engine.findInQueue(hole1, scratchQueue) != -1? 1 : 0;
                                            int has2= Engine.findInQueue(hole2, scratchQueue) != -1? 1 : 0;
                                            int advanced= 0;
                                            if (straightOuts == 1 && bothHoleCards != 0 && has1 != 0 && has2 != 0 || has1 != 0 && has2 != 0) {
                                                straightOuts++;
                                                bothHoleCards= 1;
                                                advanced= 1;
                                            } else  if (has1 != 0 || has2 != 0) {
                                                straightOuts++;
                                                bothHoleCards= 0;
                                                advanced= 1;
                                            }
                                            if (advanced != 0) {
                                                int rank1= hole1 & 15;
                                                int rank2= hole2 & 15;
                                                if (bothHoleCards != 0) {
                                                    // A completing run that the board alone already
                                                    // fills does not count as an out. This is why a
                                                    // count is taken back when hole ranks are duplicated
                                                    // on the board.
                                                    if (rank1 == rank2 && ranks[rank1 + 1].size > 2) {
                                                        straightOuts--;
                                                    } else  if (rank1 == rank2) {
                                                        bothHoleCards= 0;
                                                    } else  if (ranks[rank1 + 1].size > 1 && ranks[rank2 + 1].size > 1) {
                                                        straightOuts--;
                                                    } else  if (ranks[rank1 + 1].size > 1 || ranks[rank2 + 1].size > 1) {
                                                        bothHoleCards= 0;
                                                    }
                                                } else  if (has1 != 0) {
                                                    if (ranks[rank1 + 1].size > 1) {
                                                        straightOuts--;
                                                    }
                                                } else  if (has2 != 0 && ranks[rank2 + 1].size > 1) {
                                                    straightOuts--;
                                                }
                                            }
                                        }
                                        scratchQueue.size= 0;
                                    }
                                }
                                if (straightOuts >= 1) {
                                    straightDraw= 1;
                                }
                            }
                            if (checkFlush != 0) {
                                for (int k= 0; k < 4; k++) {
                                    if (suits[k].size == 4) {
                                        flushDraw= 1;
                                        for (int m= 0; m < 4; m++) {
                                            byte suitCard= suits[k].data[m];
                                            if (hole1 == suitCard) {
                                                hole1Flush= 1;
                                            }
                                            if (hole2 == suitCard) {
                                                hole2Flush= 1;
                                            }
                                        }
                                    }
                                }
                                // A four-card suit counts as a flush draw only when at least one
                                // hole card belongs to it.
                                if (hole1Flush == 0 && hole2Flush == 0) {
                                    flushDraw= 0;
                                }
                            }
                            // Bucket ordering: 8–11 are straight+flush draws, 4–7 straight only,
                            // 2–3 flush only, and 0–1 overcards only. Within each group, fewer
                            // outs or fewer overcards gives a higher number. -1 means no draw.
                            int bucket;
                            if (straightDraw != 0) {
                                if (flushDraw != 0) {
                                    if (straightOuts == 2) {
                                        if (overcards == 2) {
                                            bucket= 8;
                                        } else {
                                            bucket= 9;
                                        }
                                    } else {
                                        if (overcards == 2) {
                                            bucket= 10;
                                        } else {
                                            bucket= 11;
                                        }
                                    }
                                } else {
                                    if (straightOuts == 2) {
                                        if (overcards == 2) {
                                            bucket= 4;
                                        } else {
                                            bucket= 5;
                                        }
                                    } else {
                                        if (overcards == 2) {
                                            bucket= 6;
                                        } else {
                                            bucket= 7;
                                        }
                                    }
                                }
                            } else {
                                if (flushDraw != 0) {
                                    if (overcards == 2) {
                                        bucket= 2;
                                    } else {
                                        bucket= 3;
                                    }
                                } else {
                                    if (overcards == 2) {
                                        bucket= 0;
                                    } else  if (overcards == 1) {
                                        bucket= 1;
                                    } else {
                                        bucket= -1;
                                    }
                                }
                            }
                            // Weights are on a ×256 scale before the /100 below. Mode 0 gets
                            // higher values than mode 1.
                            int weight= 0;
                            switch (bucket)
                            { case 0: {
                                if ((((byte)state.mode)) == ((byte)0)) {
                                    weight= 4864;
                                }
                                else {
                                    weight= 2560;
                                }
                                break;
                            }
                            case 1: {
                                if ((((byte)state.mode)) == ((byte)0)) {
                                    weight= 3584;
                                }
                                else {
                                    weight= 1280;
                                }
                                break;
                            }
                            case 2: {
                                if ((((byte)state.mode)) == ((byte)0)) {
                                    weight= 12288;
                                }
                                else {
                                    weight= 7680;
                                }
                                // hasDuplicate on the board lowers the flush-draw weight by 1280,
                                // i.e. 5 after the ×256 scale.
                                if (ActionDispatcher.hasDuplicate(((byte[])state.slots[2]), getCounter(0, state))) {
                                    weight-= 1280;
                                }
                                break;
                            }
                            case 3: {
                                if ((((byte)state.mode)) == ((byte)0)) {
                                    weight= 11264;
                                }
                                else {
                                    weight= 6400;
                                }
                                if (ActionDispatcher.hasDuplicate(((byte[])state.slots[2]), getCounter(0, state))) {
                                    weight-= 1280;
                                }
                                break;
                            }
                            case 4: {
                                int groupCount= ActionDispatcher.maxBitGroupCount(((byte[])state.slots[2]), getCounter(0, state));
                                if ((((byte)state.mode)) == ((byte)0)) {
                                    weight= 11520;
                                    if (groupCount == 3) {
                                        weight= 8960;
                                    }
                                }
                                else {
                                    weight= 6400;
                                    if (groupCount == 4) {
                                        weight= 3840;
                                    }
                                    else  if (groupCount == 3) {
                                        weight= 5120;
                                    }
                                }
                                break;
                            }
                            case 5: {
                                int groupCount= ActionDispatcher.maxBitGroupCount(((byte[])state.slots[2]), getCounter(0, state));
                                if ((((byte)state.mode)) == ((byte)0)) {
                                    weight= 9728;
                                    if (groupCount == 3) {
                                        weight= 7680;
                                    }
                                }
                                else {
                                    weight= 5632;
                                    if (groupCount >= 3) {
                                        weight= 4352;
                                    }
                                }
                                break;
                            }
                            case 6: {
                                if ((((byte)state.mode)) == ((byte)0)) {
                                    weight= 8192;
                                }
                                else {
                                    weight= 5120;
                                }
                                if (ActionDispatcher.maxBitGroupCount(((byte[])state.slots[2]), getCounter(0, state)) >= 3) {
                                    weight-= 1280;
                                }
                                break;
                            }
                            case 7: {
                                if ((((byte)state.mode)) == ((byte)0)) {
                                    weight= 6656;
                                }
                                else {
                                    weight= 3840;
                                }
                                if (ActionDispatcher.maxBitGroupCount(((byte[])state.slots[2]), getCounter(0, state)) >= 3) {
                                    weight-= 1280;
                                }
                                break;
                            }
                            case 8: {
                                if ((((byte)state.mode)) == ((byte)0)) {
                                    weight= 16640;
                                }
                                else {
                                    weight= 10752;
                                }
                                if (ActionDispatcher.hasDuplicate(((byte[])state.slots[2]), getCounter(0, state))) {
                                    weight-= 1280;
                                }
                                break;
                            }
                            case 9: {
                                if ((((byte)state.mode)) == ((byte)0)) {
                                    weight= 14848;
                                }
                                else {
                                    weight= 9216;
                                }
                                break;
                            }
                            case 10: {
                                if ((((byte)state.mode)) == ((byte)0)) {
                                    weight= 14336;
                                }
                                else {
                                    weight= 9216;
                                }
                                break;
                            }
                            case 11: {
                                if ((((byte)state.mode)) == ((byte)0)) {
                                    weight= 12800;
                                }
                                else {
                                    weight= 7936;
                                }
                                break;
                            }
                            }
                            // Every flush or straight bucket loses a further 1280.
                            if (bucket >= 2) {
                                weight-= 1280;
                            }
                            if (bucket != -1) {
                                // Example: bucket 0 in mode 0 gives 4864/100 = 48. Bucket -1 keeps
                                // weight 0.
                                weight/= 100;
                            }
                            ((int[])seatNode.slots[12])[(((byte)state.mode))]= weight;
                        }
                        else {
                            ((int[])seat.slots[12])[(((byte)state.mode))]= -256;
                        }
                        ((boolean[])seat.slots[8])[(((byte)state.mode))]= true;
                        ComponentUtil.advanceFrame(state);
                        break;
                    }
                }
                break;
            }
            case 29: {
                CardGame node;
                // The next seat is read before the body runs, so unlinking the current seat does
                // not break the walk.
                for (CardGame seat= ((CardGame)((CardGame)state.slots[1]).slots[0]); seat != null; seat= node) {
                    node= ((CardGame)seat.slots[1]);
                    byte seatIndex= getSeatIndex(seat);
                    if (!ActionDispatcher.isFlagSet(seat)) {
                        CardGame seatState= ((CardGame[])state.slots[0])[seatIndex];
                        CardGame seatInfo= ((CardGame)seatState.slots[3]);
                        int limit= getCounter(2, seatInfo);
                        // A limit of zero or less means no limit. Otherwise the seat is unlinked
                        // once its counter 1 is at or below the limit.
                        if (ComponentUtil.isActive(seatInfo) && !ActionDispatcher.isFlagSet(seatState) && (limit <= 0 || limit >= getCounter(1, seatState))) {
                            ComponentUtil.unlinkSlot(seatIndex, state);
                        }
                    }
                }
                break;
            }
            case 34: {
                if (getCounter(2, state) < 0) {
                    Engine.resetNode(state);
                }
                else  if (getCounter(2, state) > 0) {
                    // The timer counts down and clamps at 0 instead of going negative.
                    int remain= getCounter(2, state) - delta;
                    int newValue= 0;
                    if (remain > 0) {
                        newValue= remain;
                    }
                    Engine.setCounter(2, newValue, state);
                }
                else  if (getCounter(1, state) != 0) {
                    Engine.clearFlags(state);
                }
                break;
            }
            case 39:
            case 44:
            case 68: {
                // Counter 1 runs out first and fires handleKey(-80), then removes the node. Only
                // after that does counter 2 count down.
                if (getCounter(1, state) > 0) {
                    Engine.setCounter(1, getCounter(1, state) - delta, state);
                    if (getCounter(1, state) <= 0) {
                        ActionDispatcher.handleKey(-80, ((CardGame)state.slots[1]));
                        ActionDispatcher.removeFromList(state, ((CardGame)ComponentUtil.getActiveState().slots[8]));
                    }
                }
                else  if (getCounter(2, state) > 0) {
                    Engine.setCounter(2, getCounter(2, state) - delta, state);
                    if (getCounter(2, state) <= 0) {
                        dispatchOpcode(state);
                    }
                }
                else {
                    Engine.resetNode(state);
                }
                break;
            }
            case 50: {
                if (state.mode != 0) {
                    if (state.count != 64) {
                        drainQueue(state);
                    } else {
                        ComponentUtil.rewind(state);
                    }
                }
                Engine.advanceNode(state);
                handleOpcode(state);
                break;
            }
            case 53:
            case 197: {
                int offset= delta;
                if (!ActionDispatcher.isInactive(state)) {
                    // At a rate of exactly 1.0 the delta is used unscaled and the carried fraction
                    // is left alone.
                    int unitFlag= getCounter(1, state) == 65536? 1 : 0;
                    if (unitFlag == 0) {
                        // 16.16 fixed-point scaling; the fraction is kept in counter 0
                        int scaled= ((int)((((long)(delta << 16))*getCounter(1, state))>>16)) + getCounter(0, state);
                        offset= scaled >> 16;
                        Engine.setCounter(0, scaled - (offset << 16), state);
                    }
                    Engine.setCounter(2, getCounter(2, state) + offset, state);
                    int total= getCounter(2, state);
                    if (state.count != 53) {
                        ActionDispatcher.updateAll(total, offset, state);
                    } else  if (((short[])state.slots[2]).length == 0) {
                        ActionDispatcher.updateAll(total, offset, state);
                    } else {
                        for (int slotIdx= 0; slotIdx < ((Vector)state.slots[1]).size(); slotIdx++) {
                            CardGame node= ((CardGame)((Vector)state.slots[1]).elementAt(slotIdx));
                            if (node != null) {
                                short low= ((short[])state.slots[2])[slotIdx * 2];
                                short span= ((short[])state.slots[2])[slotIdx * 2 + 1];
                                int high;
                                // A span of 32767 marks an open-ended range with no upper limit.
                                if (span != 32767) {
                                    high= low + span;
                                } else {
                                    high= 32767;
                                }
                                short highLimit= ((short)high);
                                int startPos= total - offset;
                                int endPos= total;
                                // The child is run only when the interval moved this tick, from
                                // total - offset to total, overlaps the child's range. Both start
                                // and end are clipped to that range.
                                if ((total >= low && (startPos <= highLimit || highLimit == 32767))
                                        || (startPos >= low && (total <= highLimit || highLimit == 32767))) {
                                    if (low > startPos) {
                                        startPos= low;
                                    }
                                    if (highLimit != 32767 && highLimit < total) {
                                        endPos= highLimit;
                                    }
                                    // The first argument is the position inside the child's range,
                                    // and the second is the clipped part of this tick's advance.
                                    executeOpcode(endPos - low, endPos - startPos, node);
                                }
                            }
                        }
                    }
                }
                // Compaction runs only when phase marks pending removals, and phase is cleared
                // afterwards.
                if (state.count != 53 && state.phase != 0) {
                    // Compact the list by moving the last element into each null slot
                    Vector pending= ((Vector)state.slots[1]);
                    int nullIndex;
                    // Each null is filled by the last element, so the order of the list is not
                    // kept. A trailing null simply swaps with itself and is then removed.
                    while ((nullIndex= pending.indexOf(null)) != -1) {
                        pending.setElementAt(((CardGame)pending.elementAt(pending.size() - 1)), nullIndex);
                        pending.removeElementAt(pending.size() - 1);
                    }

                    state.phase= ((short)0);
                }
                break;
            }
            case 57: {
                CardGame root= ComponentUtil.getActiveState();
                CardGame roundState= ((CardGame)((CardGame)root.slots[12]).slots[10]);
                if ((((CardGame)state.slots[3]) != null)) {
                    CardGame active= ((CardGame)state.slots[3]);
                    CardGame last= active;
                    if (getKind(active) == 7) {
                        int owner;
                        if ((((CardGame)state.slots[1]) == null)) {
                            owner= 0;
                        } else {
                            owner= ActionDispatcher.getItemCount(((CardGame)state.slots[1]));
                        }
                        short kind= active.count;
                        // These kinds skip the owner update; the same set is tested at each stage
                        // below.
                        if (kind != 179 && kind != 84 && kind != 9 && kind != 138 && kind != 198 && kind != 14 && kind != 151
                                && kind != 91 && kind != 186) {
                            if (kind != 158) {
                                ComponentUtil.setOwner(owner, active);
                            } else {
                                setTypeCode((byte)5, active);
                                applyAllChildren(((CardGame)active.slots[17]));
                                ComponentUtil.setOwner(owner, active);
                            }
                        }
                        Engine.setStage(8, active);
                    }
                    // The labelled block lets stage 8 jump past the stage-2 check once it has
                    // moved the node to stage 2.
                    stageCheck: {
                        if (getKind(active) == 8) {
                            short kind= active.count;
                            int allowed;
                            if (kind != 179 && kind != 84 && kind != 9 && kind != 138 && kind != 198 && kind != 14 && kind != 151
                                    && kind != 91 && kind != 186) {
                                if (!ComponentUtil.isSlotValid((byte)12, ((CardGame)((CardGame)ComponentUtil.getActiveState().slots[12]).slots[0]))) {
                                    allowed= 1;
                                } else {
                                    allowed= 0;
                                }
                            } else {
                                allowed= 1;
                            }
                            if (allowed != 0) {
                                ActionDispatcher.setEnabled(true, roundState);
                                Engine.setStage(2, active);
                                break stageCheck;
                            }
                        }
                        if (getKind(active) == 2 && checkAction(1, active)) {
                            Engine.setStage(3, active);
                        }
                    }
                    // Stage 3 releases the active node. If a queued node exists in slot 2, it is
                    // then promoted to slot 1.
                    if (getKind(active) == 3) {
                        CardGame detached= ((CardGame)state.slots[3]);
                        ComponentUtil.linkChild(null, detached);
                        ActionDispatcher.release(detached);
                        Engine.setStage(0, detached);
                        detached.slots[11]= null;
                        state.slots[3]= null;
                        last= null;
                    }
                    if (last == null && (((CardGame)state.slots[2]) != null)) {
                        state.slots[1]= ((CardGame)state.slots[2]);
                        state.slots[2]= null;
                    }
                }
                if (ComponentUtil.hasChild(state)) {
                    int hasActive;
                    if ((((CardGame)state.slots[3]) != null)) {
                        hasActive= 1;
                    } else {
                        hasActive= 0;
                    }
                    if (hasActive == 0) {
                        CardGame head= ((CardGame)state.slots[1]);
                        if (getKind(head) == 0) {
                            CardGame headState= ((CardGame)((CardGame)root.slots[12]).slots[7]);
                            // phase is forced to 1 during setup and restored afterwards.
                            short savedPhase= headState.phase;
                            headState.phase= ((short)1);
                            int changed= 0;
                            short channel= ComponentUtil.getChannelState();
                            if (getCounter(0, ((CardGame)state.slots[5])) != channel) {
                                changed= 1;
                                Engine.setCounter(0, channel, ((CardGame)state.slots[5]));
                            }
                            if (changed > 0) {
                                resetPlayers(((CardGame)state.slots[5]));
                                CardGame stateTarget= ((CardGame)state.slots[5]);
                                CardGame stateNode= ((CardGame)(((CardGame)ComponentUtil.getActiveState().slots[12]).slots[12]));
                                ComponentUtil.detachAndUpdate(stateNode);
                                rebuildLinks(stateNode);
                                attachTail(null, stateNode);
                                ActionDispatcher.releaseAll(((CardGame[])stateTarget.slots[1]), 8, stateTarget);
                            }
                            CardGame[] lanes= ((CardGame[])((CardGame)state.slots[5]).slots[1]);
                            if (lanes[0] == null) {
                                lanes[0]= ComponentUtil.findByIndex(1114146);
                                CardGame laneTwo= ComponentUtil.findByIndex(163845);
                                attachTail(laneTwo, ((CardGame)(((CardGame)ComponentUtil.getActiveState().slots[12]).slots[12])));
                                lanes[1]= laneTwo;
                                initNode(ComponentUtil.getRootNode());
                                initNode(((CardGame)(((CardGame)ComponentUtil.getActiveState().slots[12]).slots[17])));
                            }
                            if (hasStateBit(4, head)) {
                                resetPlayers(((CardGame)state.slots[5]));
                            } else {
                                CardGame[] altLanes= ((CardGame[])((CardGame)state.slots[5]).slots[2]);
                                if (altLanes[0] == null) {
                                    altLanes[0]= ComponentUtil.findByIndex(98307);
                                    altLanes[1]= ComponentUtil.findByIndex(-2144042923);
                                    altLanes[2]= ComponentUtil.findByIndex(32769);
                                    CardGame laneThree= ComponentUtil.findByIndex(131076);
                                    ActionDispatcher.attachLane(laneThree, ((CardGame)(((CardGame)ComponentUtil.getActiveState().slots[12]).slots[12])));
                                    altLanes[3]= laneThree;
                                }
                            }
                            Engine.setStage(0, head);
                            dispatchOpcode(head);
                            Engine.setStage(1, head);
                            headState.phase= savedPhase;
                        }
                        if (getKind(head) == 1 && isEnabled(head)) {
                            Engine.setStage(2, head);
                        }
                        if (getKind(head) == 2 && checkAction(0, head)) {
                            Engine.setStage(4, head);
                        }  else if (getKind(head) == 4) {
                            ComponentUtil.dispatch(head);
                            Engine.setStage(5, head);
                        }
                        if (getKind(head) == 5) {
                            ComponentUtil.linkChild(ComponentUtil.getActiveState(), head);
                            if (head.count == 9) {
                                CardGame headNode= ((CardGame)(((CardGame)ComponentUtil.getActiveState().slots[12]).slots[10]));
                                Object unusedRef= null;
                                ActionDispatcher.setPosition((short)105, (short)185, headNode);
                                if ((((byte)head.index)) != ((byte)-1)) {
                                    ActionDispatcher.ensureChild((((byte)head.index)), head);
                                } else  if (ActionDispatcher.isFinal(((CardGame)head.slots[29]))) {
                                    ActionDispatcher.ensureChild(((byte)12), head);
                                }
                            }
                            ActionDispatcher.setEnabled(false, roundState);
                            Engine.setStage(6, head);
                            if ((((CardGame)state.slots[2]) == null)) {
                                short kind= head.count;
                                if (kind != 179 && kind != 84 && kind != 9 && kind != 138 && kind != 198 && kind != 14
                                        && kind != 151 && kind != 91 && kind != 186 && ComponentUtil.getSlotValue(3, ((CardGame)head.slots[16])) != 0) {
                                    CardGame sideNode= ((CardGame)(((CardGame)ComponentUtil.getActiveState().slots[12]).slots[17]));
                                    ActionDispatcher.initSegments(((CardGame)head.slots[16]), getCounter(9, head), ((byte)1), sideNode);
                                }
                                int owner= ((CardGame)state.slots[3]) == null? 0 : ActionDispatcher.getItemCount(((CardGame)state.slots[3]));
                                short headKind= head.count;
                                if (headKind != 179 && headKind != 84 && headKind != 9 && headKind != 138 && headKind != 198 && headKind != 14
                                        && headKind != 151 && headKind != 91 && headKind != 186) {
                                    if (headKind != 158) {
                                        ComponentUtil.computeStep(head);
                                    } else {
                                        Engine.addChild(((CardGame)head.slots[11]), ((CardGame)ComponentUtil.getActiveState().slots[8]));
                                        Engine.setCounter(10, owner, head);
                                        setTypeCode((byte)0, head);
                                    }
                                }
                            }
                        }
                        else  if (getKind(head) == 6) {
                            short kind= head.count;
                            int canAct;
                            if (kind != 179 && kind != 84 && kind != 9 && kind != 138 && kind != 198 && kind != 14 && kind != 151
                                    && kind != 91 && kind != 186) {
                                if (kind != 158) {
                                    if (!ComponentUtil.isSlotValid((byte)12, ((CardGame)((CardGame)ComponentUtil.getActiveState().slots[12]).slots[0]))) {
                                        canAct= 1;
                                    } else {
                                        canAct= 0;
                                    }
                                } else {
                                    canAct= 0;
                                    if ((((byte)head.turn)) == ((byte)3) || (((byte)head.turn)) == ((byte)4) || (((byte)head.turn)) == ((byte)5)) {
                                        canAct= 1;
                                    }
                                }
                            } else {
                                canAct= 1;
                            }
                            if (canAct != 0) {
                                Engine.setValue(1, 0, root);
                                state.slots[0]= head;
                                state.slots[1]= null;
                                Engine.setStage(7, head);
                                if ((((CardGame)state.slots[2]) != null)) {
                                    Engine.moveChild(((CardGame)state.slots[2]), head, state);
                                    state.slots[2]= null;
                                } else {
                                    refresh(head);
                                }
                            }
                        }
                    }
                }
                if (!Engine.hasPendingAction(state)) {
                    ActionDispatcher.removeFromList(((CardGame)state.slots[4]), ((CardGame)ComponentUtil.getActiveState().slots[8]));
                }
                break;
            }
            case 64: {
                if (state.mode != 0) {
                    if (state.count != 64) {
                        drainQueue(state);
                    } else {
                        ComponentUtil.rewind(state);
                    }
                }
                Engine.advanceNode(state);
                handleOpcode(state);
                break;
            }
            case 75: {
                if ((((CardGame)state.slots[1]) == null)) {
                    return;
                }
                short[] steps= ((short[])state.slots[3]);
                int[] outputs= ((int[])state.slots[2]);
                int frameIdx= frame;
                short channels= steps[1];
                int period= steps[6] << steps[4];
                int[] scratch= Engine.scratch;
                if (period != 0) {
                    // Java % keeps the sign of the dividend, so negative frames are shifted into
                    // 0..period-1.
                    int wrapped= frame % period;
                    if (wrapped < 0) {
                        wrapped+= period;
                    }
                    frameIdx= wrapped;
                }
                int baseIdx= Engine.interpolateIndex(frameIdx, steps);
                ComponentUtil.decodeRows(baseIdx, scratch, 0, steps);
                blend:
                {
                    if (steps[5] == 1) {
                        ComponentUtil.decodeRows(baseIdx + 1, scratch, 4, steps);
                        if (steps[2] > 2) {
                            int weight= Engine.interpolateWeight(frameIdx, baseIdx, baseIdx + 1, steps);
                            for (int ch= 0; ch < channels; ch++) {
                                // Linear blend in 16.16: weight 65536 selects the second row
                                // entirely. Example: weight 16384 gives 0.75 of row A plus 0.25 of
                                // row B.
                                outputs[ch]= ((int)(scratch[ch] * (65536L - weight) + (long)scratch[4 + ch] * weight >> 16));
                            }
                            break blend;
                        }
                        else {
                            int ia= ComponentUtil.clampIndex(baseIdx, steps);
                            int ib= ComponentUtil.clampIndex(baseIdx + 1, steps);
                            int ta= steps[8 + ia] << steps[4];
                            int tb= steps[8 + ib] << steps[4];
                            // When the key index wraps around, the end time and frame are moved
                            // one period forward so the span stays positive.
                            if (ia > ib) {
                                if (frameIdx < tb) {
                                    frameIdx+= period;
                                }
                                tb+= period;
                            }
                            int span= tb - ta;
                            if (span != 0) {
                                int half= span >> 1;
                                int absHalf= half;
                                if (half < 0) {
                                    absHalf= -half;
                                }
                                int rounding= absHalf;
                                for (int ch= 0; ch < channels; ch++) {
                                    int mix= (tb - frameIdx) * scratch[ch] + (frameIdx - ta) * scratch[4 + ch];
                                    int adjust;
                                    if (mix < 0) {
                                        // Rounding to nearest: half the span is added before
                                        // integer division, with the sign flipped for negative
                                        // mixes because Java division truncates toward zero.
                                        adjust= -rounding + 1;
                                    } else {
                                        adjust= rounding;
                                    }
                                    // This path writes into scratch, not outputs, and then falls
                                    // through to the copy loop below.
                                    scratch[ch]= (mix + adjust) / span;
                                }
                            }
                        }
                    }
                    else  if (steps[5] == 5) {
                        ComponentUtil.decodeRows(baseIdx + 1, scratch, 4, steps);
                        int weight= Engine.interpolateWeight(frameIdx, baseIdx, baseIdx + 1, steps);
                        for (int ch= 0; ch < channels; ch++) {
                            // Eased blend using the squared weight.
                            outputs[ch]= ((int)(scratch[ch] * (65536 - (long)weight * weight) + scratch[4 + ch] * ((long)weight * weight)>>16));
                        }
                        break blend;
                    }
                    else  if (steps[5] == 6) {
                        ComponentUtil.decodeRows(baseIdx + 1, scratch, 4, steps);
                        int weight= Engine.interpolateWeight(frameIdx, baseIdx, baseIdx + 1, steps);
                        for (int ch= 0; ch < channels; ch++) {
                            long low= scratch[ch];
                            long inv= 65536 - (long)weight * weight;
                            outputs[ch]= ((int)(low * inv + scratch[4 + ch] * (65536 - inv)>>16));
                        }
                        break blend;
                    }
                    for (int ch= 0; ch < channels; ch++) {
                        outputs[ch]= scratch[ch];
                    }
                }
                if ((((CardGame)state.slots[1]) == null)) {
                    return;
                }
                // The operand is applied once without commit on the first run. Later runs commit
                // only when the values in slots 0–3 differ from the cached copy in 8–11.
                if ((((byte)state.step)) == ((byte)0)) {
                    CardGame target= ((CardGame)state.slots[1]);
                    ComponentUtil.applyOperand(getCounter(0, state), false, state, target);
                    state.step= ((short)1);
                }
                int changedFlag;
                if ((((byte)state.mode)) != ((byte)0)) {
                    changedFlag= 0;
                    for (int idx= 0; idx < 4; idx++) {
                        if (((int[])state.slots[2])[8 + idx] != ((int[])state.slots[2])[idx]) {
                            changedFlag= 1;
                            break;
                        }
                    }
                }
                else {
                    // Mode 0 always commits, then sets mode to 1 so later ticks can compare
                    // against the cache.
                    changedFlag= 1;
                }
                if (changedFlag != 0) {
                    CardGame target= ((CardGame)state.slots[1]);
                    ComponentUtil.applyOperand(getCounter(0, state), true, state, target);
                    for (int idx= 0; idx < 4; idx++) {
                        ((int[])state.slots[2])[8 + idx]= ((int[])state.slots[2])[0 + idx];
                    }
                    state.mode= ((short)1);
                }
                break;
            }
            case 102: {
                Engine.advanceNode(state);
                handleOpcode(state);
                break;
            }
            case 106: {
                switch ((((byte)state.mode)))  {
                case 0: {
                    CardGame owner= ((CardGame)state.slots[3]);
                    int occupied= 0;
                    int total= ActionDispatcher.getDepth(((CardGame)owner.slots[8]));
                    boolean atMostOne= true;
                    for (short s= 0; s < total; s++) {
                        boolean empty= ActionDispatcher.getKindByte(ComponentUtil.findSlot((byte)s, ((CardGame)owner.slots[8]))) == 0;
                        // Stops counting at the second occupied slot; it only needs to know
                        // whether more than one is occupied.
                        if (!empty && ++occupied > 1) {
                            atMostOne= false;
                            break;
                        }
                    }
                    if (!atMostOne && isFinalStage(resolveRoot(((CardGame)((CardGame)state.slots[3]).slots[8])))) {
                        ActionDispatcher.setState(((byte)1), state);
                    }  else {
                        ActionDispatcher.setState(((byte)10), state);
                    }
                    break;
                }
                }
                handleOpcode(state);
                break;
            }
            case 108:
            case 169:
            case 170: {
                executeOpcode(frame, delta, ((CardGame)state.slots[5]));
                break;
            }
            case 114: {
                Engine.advanceNode(state);
                handleOpcode(state);
                break;
            }
            case 121: {
                CardGame sub= ((CardGame)((CardGame)state.slots[12]).slots[1]);
                CardGame root= ComponentUtil.getActiveState();
                int subKind= ((int[])sub.slots[1])[getCounter(0, sub)];
                int stage= subKind;
                if (subKind == 2) {
                    CardGame wait= ((CardGame)(((CardGame)root.slots[12]).slots[10]));
                    if (sub.phase == 0) {
                        dispatchOpcode(wait);
                        sub.phase= ((short)1);
                    }
                    if (isEnabled(wait)) {
                        ActionDispatcher.setEnabled(true, wait);
                        popLast(sub);
                    }
                } else if (subKind == 4) {
                    CardGame[] lanes= ((CardGame[])((CardGame)root.slots[12]).slots[4]);
                    ActionDispatcher.finishLane(0, lanes[0]);
                    ActionDispatcher.finishLane(0, lanes[1]);
                    CardGame laneA= lanes[0];
                    CardGame laneB= lanes[1];
                    // The lane with the larger counter 1 is kept in lanes[0], and the other lane's
                    // text is copied into it.
                    if (getCounter(1, laneB) > getCounter(1, laneA)) {
                        Engine.copyText(((TextBuffer)laneA.slots[2]), ((TextBuffer)laneB.slots[2]));
                        lanes[0]= laneB;
                        lanes[1]= null;
                    } else {
                        Engine.copyText(((TextBuffer)laneB.slots[2]), ((TextBuffer)laneA.slots[2]));
                        lanes[1]= null;
                    }
                    dispatchSlot(0, lanes);
                    dispatchSlot(1, lanes);
                    dispatchSlot(4, lanes);
                    dispatchSlot(5, lanes);
                    dispatchSlot(6, lanes);
                    dispatchSlot(7, lanes);
                    stage= popLast(sub);
                }
                // Stages run in order in one call while each popLast moves on. Waiting stages
                // stop the chain until their node becomes enabled.
                if (stage == 5) {
                    short localeCode= ((CardGame)((CardGame)root.slots[12]).slots[11]).mode;
                    // Locale code 2 means detect automatically. Codes 1 and 2, and the current
                    // channel, send no command.
                    if (localeCode == 2) {
                        localeCode= getLocaleId();
                    }
                    if (localeCode != 2 && localeCode != 1 && localeCode != ComponentUtil.getChannelState()) {
                        ComponentUtil.sendCommand(localeCode);
                    }
                    stage= popLast(sub);
                }
                if (stage == 6) {
                    CardGame waitNode= ((CardGame)(((CardGame)root.slots[12]).slots[13]));
                    if (sub.phase == 0) {
                        dispatchOpcode(waitNode);
                        sub.phase= ((short)1);
                    }
                    if (isEnabled(waitNode)) {
                        ComponentUtil.dispatch(waitNode);
                        stage= popLast(sub);
                    }
                }
                if (stage == 7) {
                    ActionDispatcher.dispatchAction(-101, ((CardGame)(((CardGame)root.slots[12]).slots[3])));
                    stage= popLast(sub);
                }
                if (stage == 8) {
                    ActionDispatcher.removeFromList(state, ((CardGame)ComponentUtil.getActiveState().slots[8]));
                    ((CardGame)state.slots[12]).slots[1]= null;
                }
                break;
            }
            case 123: {
                Engine.advanceNode(state);
                handleOpcode(state);
                break;
            }
            case 130: {
                if (getCounter(6, state) > 0) {
                    Engine.setCounter(6, getCounter(6, state) - delta, state);
                }
                else {
                    executeOpcode(frame, delta, ((CardGame)state.slots[6]));
                }
                break;
            }
            case 156: {
                Engine.advanceNode(state);
                handleOpcode(state);
                break;
            }
            case 158: {
                ComponentUtil.rotateQueue(frame, delta, state);
                int inactive;
                if (ComponentUtil.isSlotValid((byte)6, ((CardGame)state.slots[17])) || ComponentUtil.isSlotValid((byte)10, ((CardGame)state.slots[17])) || ComponentUtil.isSlotValid((byte)12, ((CardGame)state.slots[17])) || ComponentUtil.isSlotValid((byte)4, ((CardGame)state.slots[17])) || ComponentUtil.isSlotValid((byte)5, ((CardGame)state.slots[17]))) {
                    inactive= 1;
                } else {
                    inactive= 0;
                }
                // Each tick advances one step of the turn sequence 0–5, and only while none of the
                // listed selection slots is valid.
                if (inactive == 0 && !Engine.isHandled(state)) {
                    switch ((((byte)state.turn)))   {
                    case 0: {
                        ComponentUtil.dispatchEvent((byte)6, (byte)1, ((CardGame)state.slots[17]));
                        setTypeCode((byte)1, state);
                        break;
                    }
                    case 1: {
                        ComponentUtil.computeStep(state);
                        setTypeCode((byte)2, state);
                        break;
                    }
                    case 2: {
                        ComponentUtil.dispatchEvent((byte)4, (byte)1, ((CardGame)state.slots[17]));
                        setTypeCode((byte)3, state);
                        break;
                    }
                    case 3: {
                        ComponentUtil.dispatchEvent((byte)5, (byte)1, ((CardGame)state.slots[17]));
                        setTypeCode((byte)4, state);
                        break;
                    }
                    case 4: {
                        CardGame first= ((CardGame)state.slots[14]);
                        if ((((CardGame)first.slots[2]) != null)) {
                            ActionDispatcher.setEnabled(true, ((CardGame)first.slots[2]));
                        }
                        CardGame second= ((CardGame)state.slots[14]);
                        CardGame secondInfo= ((CardGame)second.slots[1]);
                        ComponentUtil.applyLocale(new TextBuffer(0), secondInfo);
                        ActionDispatcher.commitChange(true, second);
                        setTypeCode((byte)5, state);
                        break;
                    }
                    case 5: {
                        ComponentUtil.clearPending(state);
                        break;
                    }
                    }
                }
                break;
            }
            case 165: {
                Engine.advanceNode(state);
                handleOpcode(state);
                break;
            }
            case 199: {
                Engine.advanceNode(state);
                handleOpcode(state);
                break;
            }
            case 201: {
                Engine.advanceNode(state);
                handleOpcode(state);
                break;
            }
        }
    }
}
