/*
 * Drives a Texas hold'em game built from generic CardGame nodes whose meaning is set by their type
 * code: the same fields (mode, phase, step, turn, cursor, index, selected, pending) and the Object
 * slots array hold different things for each type. executeOpcode is the per-tick entry point that
 * switches on type, dispatchOpcode fills a node's slots when it is first built, and handleOpcode
 * with finishNode moves the board's stage nodes on. advanceTurn and stepState run seats and bets,
 * and emitSymbols, rankHand and evaluateHand score hands for the equity pass in executeOpcode case
 * 28. paint, drawSprite and applyShifts render onto the Graphics held by a target node, and the
 * RecordStore and Player helpers save data and play sound. Shared state lives in Engine statics
 * and in the active state from ComponentUtil.getActiveState, whose update list is slots[8]; each
 * ComponentUtil.acquireLock here is paired with releaseLock, which lowers a per-thread depth
 * count.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * All members are static. getCounter reads the int[] in slots[0] and getCountAt the int[] in
 * slots[5]; Engine.setCounter and Engine.setValue are used with them as read-modify-write pairs,
 * so what a given counter holds depends on the node's type.
 */
public final class ActionRules {
    /**
     * Copies one byte from the array in slots[5] to the same index of the array in slots[4], the
     * index being counter 4, then moves counter 4 on by one; repeated calls copy the arrays front
     * to back one element per call, and counter 4 must stay below both array lengths.
     */
    public static void advanceSlot(CardGame state) {
        short slot= ((short)getCounter(4, state));
        ((byte[])state.slots[4])[slot]= ((byte[])state.slots[5])[slot];
        Engine.setCounter(4, getCounter(4, state) + 1, state);
    }

    /**
     * Per-step hook: a type 9 table whose stage (step) is 7 gets key code -20, and a type 121 node
     * sends action -79 to the node at slots[12].slots[3]; other types do nothing.
     */
    public static void dispatchStep(CardGame state) {
        switch (state.type) {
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

    /**
     * Creates a child of type 33 carrying code, links it into state, stores value in its counter 1
     * and files it at parent.slots[0][code], replacing any entry already there. initNode and
     * dispatchOpcode use it with code 9 and value 350, code 10 or code 12 with value 1.
     */
    public static void spawnChild(byte code, CardGame state, int value, CardGame parent) {
        CardGame node= new CardGame(code, 33);
        Engine.linkNode(state, node);
        Engine.setCounter(1, value, node);
        ((CardGame[])parent.slots[0])[code]= node;
    }

    /**
     * phase becomes 0 only when the new flag equals the current mode and phase was already 0; any
     * change, or an earlier change still flagged, leaves phase at 1. Example: mode 0, phase 0 and
     * flag true give phase 1 and mode 1; a second call with true keeps phase 1 because phase is no
     * longer 0.
     */
    public static void toggleFlags(boolean flag, CardGame state) {
        state.phase= ((short)((state.mode == (flag? 1 : 0) && state.phase == 0)? 0 : 1));
        state.mode= ((short)(flag? 1 : 0));
    }

    /**
     * Allocates a buffer of size bytes and has Engine.readBytes fill it from offset 0, using the
     * node in slots[2] as the source.
     */
    public static byte[] allocBytes(int size, CardGame state) {
        byte[] buf= new byte[size];
        Engine.readBytes(buf, 0, size, ((CardGame)state.slots[2]));
        return buf;
    }

    /**
     * Stores new TextBuffer objects built from first and second in slots[2] and slots[1]
     * respectively (note the reversed order), and records flag as phase 1 or 0.
     */
    public static void storeSnapshots(TextBuffer first, TextBuffer second, boolean flag, CardGame state) {
        state.slots[2]= new TextBuffer(first);
        state.slots[1]= new TextBuffer(second);
        state.phase= ((short)(flag? 1 : 0));
    }

    /**
     * startTime -1 marks an unset start, so only the first call records the clock. Event 5 is
     * recorded on every call made while none of paused, stopped, suspended or busy is set.
     */
    public static void startTimerIfIdle(texasholdemDeluxe deluxe) {
        long now= System.currentTimeMillis();
        if (deluxe.startTime == ((long)-1)) {
            deluxe.startTime= now;
        }
        if (!deluxe.paused && !deluxe.stopped && !deluxe.suspended && !deluxe.busy) {
            ComponentUtil.recordEvent(((short)5), ((short)0), ((short)0), ((short)0), deluxe);
        }
    }

    /**
     * Looks up the child filed under code in state.slots[0] and detaches that child's slots[3]
     * node from state; the entry at code must be non-null.
     */
    public static void removeChild(byte code, CardGame state) {
        Engine.detachChild(((CardGame)((CardGame[])state.slots[0])[code].slots[3]), state);
    }

    /**
     * Per-tick step for one node, chosen by its type. frame is a position in time (the local
     * position handed down by the type 53 range loop, and the key time sampled by type 75) and
     * delta the time advanced since the previous tick; timers subtract delta, list types pass both
     * on to their children, and stage types move on through Engine.advanceNode and handleOpcode.
     */
    public static void executeOpcode(int frame, int delta, CardGame state) {
        switch (state.type) {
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
                // These types only rotate their queue each tick; ComponentUtil.rotateQueue gets
                // frame and delta unchanged.
                ComponentUtil.rotateQueue(frame, delta, state);
                break;
            }
            case 6:
            case 200: {
                // Types 6 and 200 skip Engine.advanceNode here because handleOpcode runs their
                // step itself.
                handleOpcode(state);
                break;
            }
            case 9: {
                // Table screen (9): cursor 0 means no tick work, and the sub-state in slots[29] is
                // only driven while its phase is 0.
                if ((((byte)state.cursor)) == ((byte)0)) {
                    break;
                }
                if (((CardGame)state.slots[29]).phase != 0) {
                    break;
                }
                ComponentUtil.rotateQueue(frame, delta, state);
                // After the queue rotates, a sub-state already in a final stage needs nothing
                // more; a sub-state with mode set is fast-forwarded through finishNode, and only
                // cursor 1 ticks it normally by recursing with the same frame and delta.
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
                // Counter 9 accumulates elapsed time against the limit in counter 8. Example:
                // limit 3000 and delta 50 trip on the 61st tick (3050 > 3000), at which point the
                // node in slots[11] leaves the active update list and key -102 is sent.
                Engine.setCounter(9, getCounter(9, state) + delta, state);
                if (getCounter(9, state) > getCounter(8, state)) {
                    ActionDispatcher.removeFromList(((CardGame)state.slots[11]), ((CardGame)ComponentUtil.getActiveState().slots[8]));
                    ActionDispatcher.handleKey(-102, state);
                }
                break;
            }
            case 16: {
                // Value 0 (read with getCountAt) accumulates delta; once it passes 150 the chain
                // is walked with code -125 and argument 2 and the sum restarts at 0, dropping any
                // excess. Example: delta 40 per tick fires on the fourth tick, at 160.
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
                // These types reset through Engine.resetNode on every tick.
                Engine.resetNode(state);
                break;
            }
            case 25: {
                ComponentUtil.rotateQueue(frame, delta, state);
                // The node in slots[7] is marked done only when it exists, isEnabled passes, its
                // kind byte is 4 and it has no active child; the null test comes first because the
                // other tests dereference the node.
                if ((((CardGame)state.slots[7]) != null) && isEnabled(((CardGame)state.slots[7])) && ActionDispatcher.getKindByte(((CardGame)state.slots[7])) == 4 && !ActionDispatcher.isChildActive(((CardGame)state.slots[7]))) {
                    Engine.markDone(((CardGame)state.slots[7]));
                }
                break;
            }
            case 28: {
                // Equity pass spread over ticks: counter 1 is the time budget in milliseconds (0
                // means no limit), and when it runs out turn records the next outer index so the
                // following tick resumes there. Only the low 32 bits of the clock are kept;
                // subtracting two such reads still gives the elapsed time while it stays under
                // 2^31.
                int startMillis= ((int)System.currentTimeMillis());
                switch ((((byte)state.step))) {
                    case 0: {
                        // Fill the pair table, resuming from state.turn when the time budget runs out
                        byte[] pair= new byte[2];
                        // Each unordered pair of cards in the slots[3] queue is scored once by
                        // decodeHeader against the node in slots[5], and the result goes into both
                        // [i][j] and [j][i] of the int[][] in slots[6], indexed by decodeCard, so
                        // later lookups can use either order.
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
                                // In mode 2, phase keeps the highest hand type (low four bits of a
                                // result) seen across all pairs so far.
                                if ((((byte)state.mode)) == ((byte)2)) {
                                    byte low= ((byte)(result & 15));
                                    if (low > (((byte)state.phase))) {
                                        state.phase= low;
                                    }
                                }
                            }
                            // The budget is checked only after a whole inner loop, so one outer
                            // index always finishes; resuming at first + 1 neither repeats nor
                            // skips a pair.
                            if ((int)System.currentTimeMillis() - startMillis > getCounter(1, state) && getCounter(1, state) != 0) {
                                state.turn= ((short)(first + 1));
                                return;
                            }
                        }
                        // All pairs scored: completeRound runs and step becomes 1, then the switch
                        // ends, so step 1 begins on a later call.
                        Engine.completeRound(state);
                        state.step= ((short)1);
                        break;
                    }
                    case 1: {
                        // A seat whose turn is 0 is skipped: the frame moves to the next seat
                        // without counting anything.
                        if (((CardGame)((Vector)state.slots[7]).elementAt(state.cursor)).turn == 0) {
                            ComponentUtil.advanceFrame(state);
                            return;
                        }
                        // Each pair of cards in the slots[4] queue is looked up in the pair table
                        // and compared with this seat's hand value in counter 5: a positive
                        // compareNibbles result counts in counter 2, a negative one in counter 3,
                        // equality in counter 4. Like step 0, the loop resumes from turn when the
                        // time budget runs out.
                        for (int first= state.turn; first < ((ByteQueue)state.slots[4]).size; first++) {
                            byte card1= ((ByteQueue)state.slots[4]).data[first];
                            for (int second= first + 1; second < ((ByteQueue)state.slots[4]).size; second++) {
                                byte card2= ((ByteQueue)state.slots[4]).data[second];
                                short index1= ComponentUtil.decodeCard(card1);
                                short index2= ComponentUtil.decodeCard(card2);
                                int pairResult= ((int[][])state.slots[6])[index1][index2];
                                short cmp= ComponentUtil.compareNibbles(getCounter(5, state), pairResult);
                                if (cmp > 0) {
                                    Engine.setCounter(2, getCounter(2, state) + 1, state);
                                } else  if (cmp < 0) {
                                    Engine.setCounter(3, getCounter(3, state) + 1, state);
                                } else  {
                                    Engine.setCounter(4, getCounter(4, state) + 1, state);
                                }
                            }
                            if ((int)System.currentTimeMillis() - startMillis > getCounter(1, state) && getCounter(1, state) != 0) {
                                state.turn= ((short)(first + 1));
                                return;
                            }
                        }
                        CardGame seat= ((CardGame)((Vector)state.slots[7]).elementAt(state.cursor));
                        // share = (counter 2 + counter 4) * 256 / (counter 2 + counter 3 + counter
                        // 4); the <<8 steps cancel except for one factor of 256. Example: 600, 400
                        // and 0 give 600 * 65536 / 256000 = 153. At least one pair must have been
                        // counted, or the divisor is 0.
                        int share= ((int)(((long)((getCounter(2, state) << 8) + (getCounter(4, state) << 8)) << 8) / ((getCounter(2, state) << 8) + (getCounter(3, state) << 8) + (getCounter(4, state) << 8))));
                        ((int[])seat.slots[13])[(((byte)state.mode))]= share;
                        // Draw weights are computed only for modes 0 and 1; any other mode stores
                        // -256 in the seat's slots[12] entry for that mode.
                        if ((((byte)state.mode)) < ((byte)2)) {
                            // Weigh the seat's draws: overcards, straight draws and flush draws
                            CardGame seatNode= ((CardGame)((Vector)state.slots[7]).elementAt(state.cursor));
                            byte[] holeCards= ((byte[])seatNode.slots[2]);
                            byte hole1= holeCards[0];
                            byte hole2= holeCards[1];
                            byte[] boardCards= ((byte[])state.slots[2]);
                            // The hand is the board (counter 0 cards of slots[2]) followed by the
                            // two hole cards, so handCards holds boardCount + 2 cards in positions
                            // 0 to next2 - 1 of a seven-card array.
                            int boardCount= getCounter(0, state);
                            byte[] handCards= new byte[7];
                            copyBytes(boardCards, handCards, boardCount);
                            handCards[boardCount]= hole1;
                            int next1= boardCount + 1;
                            handCards[next1]= hole2;
                            int next2= next1 + 1;
                            // evaluateHand ranks the hand on a fresh type 104 evaluator; the low
                            // four bits of the result are the hand type from rankHand. Type 5 or
                            // better turns every draw check off, and type 4 turns off the overcard
                            // and straight checks, leaving only the flush check.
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
                            if ((((byte)(handRank & 15))) >= 5) {
                                checkOvercards= 0;
                                checkStraight= 0;
                                checkFlush= 0;
                            } else  if ((((byte)(handRank & 15))) == 4) {
                                checkOvercards= 0;
                                checkStraight= 0;
                            }
                            // A hole card is an overcard when its rank (low four bits) is above
                            // every board card's rank; overcards becomes 2 when both are, 1 when
                            // one is. With an empty board the loop does not run and both count,
                            // giving 2.
                            if (checkOvercards != 0) {
                                int lowA= 1;
                                int lowB= 1;
                                for (int k= 0; k < boardCount; k++) {
                                    byte boardCard= boardCards[k];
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
                            // Cards are bucketed by rank at index rank + 1, with rank 12 also
                            // copied into bucket 0 so it can sit below rank 0 in a run; suits use
                            // bits 4 and 5, so (card & 48) >> 4 picks one of the four suit queues.
                            ByteQueue[] ranks= ComponentUtil.createFrames(14);
                            ByteQueue[] suits= ComponentUtil.createFrames(4);
                            if (checkStraight != 0 || checkFlush != 0) {
                                for (int k= 0; k < next2; k++) {
                                    byte handCard= handCards[k];
                                    int rank= handCard & 15;
                                    ActionDispatcher.writeByte(handCard, ranks[rank + 1]);
                                    if (rank == 12) {
                                        ActionDispatcher.writeByte(handCard, ranks[0]);
                                    }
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
                                    // Scans buckets low to high for five consecutive non-empty
                                    // ones, restarting the run and the collected cards in
                                    // scratchQueue at each gap; the scan stops once run reaches 5,
                                    // so scratchQueue then holds the real cards of that first
                                    // five-bucket run.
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
                                    // A completed run means a card of rank k would make a
                                    // straight. straightOuts counts such ranks that use a hole
                                    // card, up to 2, and bothHoleCards records whether the last
                                    // counted rank needed both. A hole card whose rank already
                                    // appears twice in the hand takes its count back, as do paired
                                    // hole cards with three or more of that rank.
                                    if (run == 5) {
                                        if (straightOuts == 0) {
                                            bothHoleCards= 0;
                                        }
                                        // Only the first two completing ranks are examined; a
                                        // third leaves straightOuts unchanged.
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
                                // straightOuts ends between 0 and 2; 1 or 2 marks a straight draw,
                                // and 2 picks the stronger buckets below.
                                if (straightOuts >= 1) {
                                    straightDraw= 1;
                                }
                            }
                            // A flush draw needs a suit with exactly four cards in the hand and at
                            // least one hole card among them; four suited board cards without a
                            // hole card in that suit do not count.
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
                                if (hole1Flush == 0 && hole2Flush == 0) {
                                    flushDraw= 0;
                                }
                            }
                            // bucket combines the draws: 8 to 11 straight and flush draws, 4 to 7
                            // straight only, 2 and 3 flush only, 0 and 1 overcards only, -1
                            // nothing. Within each group, two completing straight ranks and two
                            // overcards select the lower numbers.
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
                            // Each bucket has one weight for mode 0 and a smaller one for mode 1;
                            // some buckets lose another 1280 when the board has a duplicate
                            // (hasDuplicate) or a group count of three or more (maxBitGroupCount).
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
                            // Buckets 2 and up lose another 1280, then every bucket except -1 is
                            // divided by 100 with truncation. Example: bucket 2 in mode 0 on a
                            // board with a duplicate gives 12288 - 1280 - 1280 = 9728, stored as
                            // 97; bucket -1 stores 0.
                            if (bucket >= 2) {
                                weight-= 1280;
                            }
                            if (bucket != -1) {
                                weight/= 100;
                            }
                            ((int[])seatNode.slots[12])[(((byte)state.mode))]= weight;
                        }
                        else {
                            ((int[])seat.slots[12])[(((byte)state.mode))]= -256;
                        }
                        ((boolean[])seat.slots[8])[(((byte)state.mode))]= true;
                        // The seat's slots[8] flag for this mode is now set, marking the result as
                        // ready; advanceFrame moves the pass on to the next seat.
                        ComponentUtil.advanceFrame(state);
                        break;
                    }
                }
                break;
            }
            case 29: {
                CardGame node;
                // Walks the list from slots[1].slots[0] along slots[1]; the next link is read
                // before unlinkSlot, so removing the current entry does not end the walk.
                for (CardGame seat= ((CardGame)((CardGame)state.slots[1]).slots[0]); seat != null; seat= node) {
                    node= ((CardGame)seat.slots[1]);
                    byte seatIndex= getModeByte(seat);
                    if (!ActionDispatcher.isFlagSet(seat)) {
                        CardGame seatState= ((CardGame[])state.slots[0])[seatIndex];
                        CardGame seatInfo= ((CardGame)seatState.slots[3]);
                        int limit= getCounter(2, seatInfo);
                        // An entry is unlinked when neither it nor its seat state is flagged, its
                        // info node is active, and the info node's counter 2 is 0 or less or has
                        // reached the seat state's counter 1.
                        if (ComponentUtil.isActive(seatInfo) && !ActionDispatcher.isFlagSet(seatState) && (limit <= 0 || limit >= getCounter(1, seatState))) {
                            ComponentUtil.unlinkSlot(seatIndex, state);
                        }
                    }
                }
                break;
            }
            case 34: {
                // Counter 2 is a countdown: negative resets the node, positive is lowered by delta
                // but never below 0 (30 with delta 50 gives 0), and once it is 0 a nonzero counter
                // 1 clears the flags.
                if (getCounter(2, state) < 0) {
                    Engine.resetNode(state);
                }
                else  if (getCounter(2, state) > 0) {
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
                // Two countdowns in sequence: counter 1 runs first and, on reaching 0 or less,
                // sends key -80 to slots[1] and leaves the update list; with counter 1 spent,
                // counter 2 runs and fires dispatchOpcode at its end; with both spent the node
                // resets.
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
                // In case 50 the type test always passes, so a set mode drains the queue; in case
                // 64 below only the rewind path applies. Either way the node then advances a step
                // and handleOpcode runs.
                if (state.mode != 0) {
                    if (state.type != 64) {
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
                // Nothing moves while the list is paused. Counter 1 is the play speed in 16.16
                // fixed point, where 65536 means normal speed and skips the scaling.
                if (!ActionDispatcher.isInactive(state)) {
                    int unitFlag= getCounter(1, state) == 65536? 1 : 0;
                    if (unitFlag == 0) {
                        // 16.16 fixed-point scaling; the fraction is kept in counter 0
                        int scaled= ((int)((((long)(delta << 16))*getCounter(1, state))>>16)) + getCounter(0, state);
                        offset= scaled >> 16;
                        Engine.setCounter(0, scaled - (offset << 16), state);
                    }
                    // Counter 2 is the list position; total is the new position and total - offset
                    // the old one.
                    Engine.setCounter(2, getCounter(2, state) + offset, state);
                    int total= getCounter(2, state);
                    // Type 197, and type 53 without a range table in slots[2], hand the move to
                    // updateAll for every child.
                    if (state.type != 53) {
                        ActionDispatcher.updateAll(total, offset, state);
                    } else  if (((short[])state.slots[2]).length == 0) {
                        ActionDispatcher.updateAll(total, offset, state);
                    } else {
                        // Each child has a range pair in slots[2], start low and length span,
                        // 32767 meaning open-ended. A child runs only if the move from startPos to
                        // total overlaps its range, and then gets its local time endPos - low and
                        // the overlapped length as delta. Example: range 100 to 150 and a move
                        // from 90 to 120 clip startPos to 100, so the child runs with frame 20 and
                        // delta 20.
                        for (int slotIdx= 0; slotIdx < ((Vector)state.slots[1]).size(); slotIdx++) {
                            CardGame node= ((CardGame)((Vector)state.slots[1]).elementAt(slotIdx));
                            if (node != null) {
                                short low= ((short[])state.slots[2])[slotIdx * 2];
                                short span= ((short[])state.slots[2])[slotIdx * 2 + 1];
                                int high;
                                if (span != 32767) {
                                    high= low + span;
                                } else {
                                    high= 32767;
                                }
                                short highLimit= ((short)high);
                                int startPos= total - offset;
                                int endPos= total;
                                if ((total >= low && (startPos <= highLimit || highLimit == 32767))
                                        || (startPos >= low && (total <= highLimit || highLimit == 32767))) {
                                    if (low > startPos) {
                                        startPos= low;
                                    }
                                    if (highLimit != 32767 && highLimit < total) {
                                        endPos= highLimit;
                                    }
                                    executeOpcode(endPos - low, endPos - startPos, node);
                                }
                            }
                        }
                    }
                }
                // Only type 197 compacts here: its phase nonzero asks for compaction, and phase is
                // cleared afterwards.
                if (state.type != 53 && state.phase != 0) {
                    // Compact the list by moving the last element into each null slot
                    Vector pending= ((Vector)state.slots[1]);
                    int nullIndex;
                    // Moving the last element into the gap changes the order of the remaining
                    // entries; the loop repeats until indexOf finds no null, including a null that
                    // was itself moved into a gap.
                    while ((nullIndex= pending.indexOf(null)) != -1) {
                        pending.setElementAt(((CardGame)pending.elementAt(pending.size() - 1)), nullIndex);
                        pending.removeElementAt(pending.size() - 1);
                    }

                    state.phase= ((short)0);
                }
                break;
            }
            case 57: {
                // Screen manager tick. The closing screen in slots[3] is taken down first: current
                // (7) goes to leaving (8), leaving goes to ready (2) once allowed, ready goes to
                // released (3) when checkAction(1) passes, and released is unlinked. The head in
                // slots[1] is only brought up while no screen is closing.
                CardGame root= ComponentUtil.getActiveState();
                CardGame roundState= ((CardGame)((CardGame)root.slots[12]).slots[10]);
                if ((((CardGame)state.slots[3]) != null)) {
                    CardGame active= ((CardGame)state.slots[3]);
                    CardGame last= active;
                    // The nine listed types close without closeRound; every other type closes its
                    // round with the head's item count (0 when there is no head), and type 158
                    // first sets its turn code to 5 and closes all seats of its slots[17].
                    if (getKind(active) == 7) {
                        int owner;
                        if ((((CardGame)state.slots[1]) == null)) {
                            owner= 0;
                        } else {
                            owner= ActionDispatcher.getItemCount(((CardGame)state.slots[1]));
                        }
                        short kind= active.type;
                        if (kind != 179 && kind != 84 && kind != 9 && kind != 138 && kind != 198 && kind != 14 && kind != 151
                                && kind != 91 && kind != 186) {
                            if (kind != 158) {
                                ComponentUtil.closeRound(owner, active);
                            } else {
                                setTypeCode((byte)5, active);
                                applyAllChildren(((CardGame)active.slots[17]));
                                ComponentUtil.closeRound(owner, active);
                            }
                        }
                        Engine.setStage(8, active);
                    }
                    stageCheck: {
                        // A leaving screen becomes ready, and the round node is enabled, as soon
                        // as it is one of the nine listed types or channel 12 of the layer's
                        // channel table (slots[12].slots[0] of the active state) is no longer
                        // valid; otherwise it waits in stage 8 for a later tick.
                        if (getKind(active) == 8) {
                            short kind= active.type;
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
                    // Released: the screen is linked to no parent, released, set back to stage 0,
                    // its view node in slots[11] dropped and slots[3] cleared, which lets a screen
                    // waiting in slots[2] become the head.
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
                    // Bringing up the head: stage 0 is loaded with the layer's slots[7] phase
                    // forced to 1 for the duration and then restored, and in the same call it is
                    // dispatched and reaches stage 1.
                    if (hasActive == 0) {
                        CardGame head= ((CardGame)state.slots[1]);
                        if (getKind(head) == 0) {
                            CardGame headState= ((CardGame)((CardGame)root.slots[12]).slots[7]);
                            short savedPhase= headState.phase;
                            headState.phase= ((short)1);
                            int changed= 0;
                            // When the channel state differs from what counter 0 of slots[5] last
                            // saw, the new value is stored, the layer's panel (slots[12]) is
                            // detached and relinked, and the lane arrays of slots[5] are released
                            // before the lanes are checked below.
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
                            // The lane array slots[1] of slots[5] is filled on first use with
                            // resources fetched by code; later calls find lanes[0] set and skip
                            // this.
                            if (lanes[0] == null) {
                                lanes[0]= ComponentUtil.findByIndex(1114146);
                                CardGame laneTwo= ComponentUtil.findByIndex(163845);
                                attachTail(laneTwo, ((CardGame)(((CardGame)ComponentUtil.getActiveState().slots[12]).slots[12])));
                                lanes[1]= laneTwo;
                                initNode(ComponentUtil.getRootNode());
                                initNode(((CardGame)(((CardGame)ComponentUtil.getActiveState().slots[12]).slots[17])));
                            }
                            // State bit 4 of the head chooses between resetting the players and
                            // filling the second lane array (slots[2] of slots[5]) once.
                            if (hasStateBit(4, head)) {
                                resetPlayers(((CardGame)state.slots[5]));
                            } else {
                                CardGame[] altLanes= ((CardGame[])((CardGame)state.slots[5]).slots[2]);
                                if (altLanes[0] == null) {
                                    altLanes[0]= ComponentUtil.findByIndex(98307);
                                    altLanes[1]= ComponentUtil.findByIndex(-2144042923);
                                    altLanes[2]= ComponentUtil.findByIndex(32769);
                                    CardGame laneThree= ComponentUtil.findByIndex(131076);
                                    ActionDispatcher.linkAtChainEnd(laneThree, ((CardGame)(((CardGame)ComponentUtil.getActiveState().slots[12]).slots[12])));
                                    altLanes[3]= laneThree;
                                }
                            }
                            Engine.setStage(0, head);
                            dispatchOpcode(head);
                            Engine.setStage(1, head);
                            headState.phase= savedPhase;
                        }
                        // The stage checks run in order within one call, so a head can move 0 to 1
                        // to 2 to 4 in a single tick; a head that has just reached 4 is dispatched
                        // to 5 only on a later call because of the else.
                        if (getKind(head) == 1 && isEnabled(head)) {
                            Engine.setStage(2, head);
                        }
                        if (getKind(head) == 2 && checkAction(0, head)) {
                            Engine.setStage(4, head);
                        }  else if (getKind(head) == 4) {
                            ComponentUtil.dispatch(head);
                            Engine.setStage(5, head);
                        }
                        // Attached (5): the head is linked to the active state, positioned if it
                        // is the table, the round node is disabled and the head goes to waiting
                        // (6). With no further screen queued in slots[2], its segments and sound
                        // start here.
                        if (getKind(head) == 5) {
                            ComponentUtil.linkChild(ComponentUtil.getActiveState(), head);
                            if (head.type == 9) {
                                CardGame headNode= ((CardGame)(((CardGame)ComponentUtil.getActiveState().slots[12]).slots[10]));
                                ActionDispatcher.setPosition((short)105, (short)185, headNode);
                                // The table reopens the popup stored in its index, or popup 12
                                // when its sub-state has reached a final stage; index -1 with a
                                // sub-state not final opens nothing.
                                if ((((byte)head.index)) != ((byte)-1)) {
                                    ActionDispatcher.ensureChild((((byte)head.index)), head);
                                } else  if (ActionDispatcher.isFinal(((CardGame)head.slots[29]))) {
                                    ActionDispatcher.ensureChild(((byte)12), head);
                                }
                            }
                            ActionDispatcher.setEnabled(false, roundState);
                            Engine.setStage(6, head);
                            if ((((CardGame)state.slots[2]) == null)) {
                                short kind= head.type;
                                if (kind != 179 && kind != 84 && kind != 9 && kind != 138 && kind != 198 && kind != 14
                                        && kind != 151 && kind != 91 && kind != 186 && ComponentUtil.getSlotValue(3, ((CardGame)head.slots[16])) != 0) {
                                    CardGame sideNode= ((CardGame)(((CardGame)ComponentUtil.getActiveState().slots[12]).slots[17]));
                                    ActionDispatcher.initSegments(((CardGame)head.slots[16]), getCounter(9, head), ((byte)1), sideNode);
                                }
                                int owner= ((CardGame)state.slots[3]) == null? 0 : ActionDispatcher.getItemCount(((CardGame)state.slots[3]));
                                short headKind= head.type;
                                if (headKind != 179 && headKind != 84 && headKind != 9 && headKind != 138 && headKind != 198 && headKind != 14
                                        && headKind != 151 && headKind != 91 && headKind != 186) {
                                    if (headKind != 158) {
                                        ComponentUtil.playIfPending(head);
                                    } else {
                                        Engine.addChild(((CardGame)head.slots[11]), ((CardGame)ComponentUtil.getActiveState().slots[8]));
                                        Engine.setCounter(10, owner, head);
                                        setTypeCode((byte)0, head);
                                    }
                                }
                            }
                        }
                        else  if (getKind(head) == 6) {
                            // Waiting (6) becomes current (7) when allowed: the nine listed types
                            // at once, type 158 when its turn code is 3, 4 or 5, and other types
                            // once channel 12 of the layer's channel table is no longer valid. The
                            // head then moves to slots[0]; a screen queued meanwhile in slots[2]
                            // is moved in, otherwise the head is refreshed.
                            short kind= head.type;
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
                // The manager's tick node in slots[4] leaves the update list once nothing is
                // pending; linkChild adds it back when a new screen arrives.
                if (!Engine.hasPendingAction(state)) {
                    ActionDispatcher.removeFromList(((CardGame)state.slots[4]), ((CardGame)ComponentUtil.getActiveState().slots[8]));
                }
                break;
            }
            case 64: {
                if (state.mode != 0) {
                    if (state.type != 64) {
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
                // Keyframe track. The short[] in slots[3] describes it: [1] the channel count, [4]
                // a time shift, [6] the loop period before shifting, [5] the blend kind and [8 +
                // i] key times; results go to the int[] in slots[2], whose entries 8 to 11 keep
                // the last values applied. Example: steps[6] 125 and steps[4] 3 give a period of
                // 1000, so frame -50 wraps to 950.
                short[] steps= ((short[])state.slots[3]);
                int[] outputs= ((int[])state.slots[2]);
                int frameIdx= frame;
                short channels= steps[1];
                int period= steps[6] << steps[4];
                int[] scratch= Engine.scratch;
                if (period != 0) {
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
                    // Kind 1 is linear: decodeRows puts the values at baseIdx in scratch[0..3] and
                    // the next key's in scratch[4..7], so channels must not exceed 4. When
                    // steps[2] exceeds 2 interpolateWeight gives a 16.16 weight; otherwise the
                    // blend uses the two key times directly.
                    if (steps[5] == 1) {
                        ComponentUtil.decodeRows(baseIdx + 1, scratch, 4, steps);
                        if (steps[2] > 2) {
                            int weight= Engine.interpolateWeight(frameIdx, baseIdx, baseIdx + 1, steps);
                            for (int ch= 0; ch < channels; ch++) {
                                outputs[ch]= ((int)(scratch[ch] * (65536L - weight) + (long)scratch[4 + ch] * weight >> 16));
                            }
                            break blend;
                        }
                        else {
                            int ia= ComponentUtil.clampIndex(baseIdx, steps);
                            int ib= ComponentUtil.clampIndex(baseIdx + 1, steps);
                            int ta= steps[8 + ia] << steps[4];
                            int tb= steps[8 + ib] << steps[4];
                            // When the second key index wraps below the first on a looping track,
                            // the later key time and, if needed, the frame are moved up one period
                            // so ta <= frame <= tb holds. Example: period 1000, ta 900, tb 100 and
                            // frame 50 give tb 1100 and frame 1050.
                            if (ia > ib) {
                                if (frameIdx < tb) {
                                    frameIdx+= period;
                                }
                                tb+= period;
                            }
                            int span= tb - ta;
                            if (span != 0) {
                                // Rounded division: half the span is added (one less for negative
                                // sums) before dividing. Example: ta 0, tb 10, frame 3 and values
                                // 0 and 15 give mix 45, plus 5 is 50, divided by 10 is 5. These
                                // results stay in scratch and reach outputs through the copy loop
                                // after the blend block.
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
                                        adjust= -rounding + 1;
                                    } else {
                                        adjust= rounding;
                                    }
                                    scratch[ch]= (mix + adjust) / span;
                                }
                            }
                        }
                    }
                    else  if (steps[5] == 5) {
                        // Kinds 5 and 6 blend with weight * weight as their factor, kind 6 with
                        // the complement of kind 5's.
                        ComponentUtil.decodeRows(baseIdx + 1, scratch, 4, steps);
                        int weight= Engine.interpolateWeight(frameIdx, baseIdx, baseIdx + 1, steps);
                        for (int ch= 0; ch < channels; ch++) {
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
                    // Any other blend kind, and kind 1 with two or fewer keys, ends here: scratch
                    // holds the values to output and is copied unchanged.
                    for (int ch= 0; ch < channels; ch++) {
                        outputs[ch]= scratch[ch];
                    }
                }
                if ((((CardGame)state.slots[1]) == null)) {
                    return;
                }
                // On the first run (step 0) the operand is applied once with false before the
                // normal apply; step then stays 1.
                if ((((byte)state.step)) == ((byte)0)) {
                    CardGame target= ((CardGame)state.slots[1]);
                    ComponentUtil.applyOperand(getCounter(0, state), false, state, target);
                    state.step= ((short)1);
                }
                int changedFlag;
                // With mode set, the outputs are applied only when one of the first four differs
                // from the copy in entries 8 to 11; mode 0 always applies. After applying, the
                // copy is refreshed and mode becomes 1.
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
                // Mode 0 counts occupied seats (kind byte not 0) in the seat list, stopping at the
                // second. More than one occupied, with the human seat (resolveRoot) in a final
                // stage, gives state 1; otherwise state 10, and handleOpcode starts mode 10 on the
                // board in place of nextStage when this node's mode is 10.
                switch ((((byte)state.mode)))  {
                case 0: {
                    CardGame owner= ((CardGame)state.slots[3]);
                    int occupied= 0;
                    int total= ActionDispatcher.getDepth(((CardGame)owner.slots[8]));
                    boolean atMostOne= true;
                    for (short s= 0; s < total; s++) {
                        boolean empty= ActionDispatcher.getKindByte(ComponentUtil.findSlot((byte)s, ((CardGame)owner.slots[8]))) == 0;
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
                // View nodes (108, 169, 170) forward their tick to the screen in slots[5], which
                // initNodes sets for 108 and 169.
                executeOpcode(frame, delta, ((CardGame)state.slots[5]));
                break;
            }
            case 114: {
                Engine.advanceNode(state);
                handleOpcode(state);
                break;
            }
            case 121: {
                // Start-up sequence: sub.slots[1] is a stack of stage codes with counter 0
                // indexing the current one, and popLast steps down one entry and returns the next
                // code. sub.phase remembers that a waiting stage's node was already dispatched, so
                // each waiting node is dispatched once.
                CardGame sub= ((CardGame)((CardGame)state.slots[12]).slots[1]);
                CardGame root= ComponentUtil.getActiveState();
                int subKind= ((int[])sub.slots[1])[getCounter(0, sub)];
                int stage= subKind;
                // Stage 2 waits for the node at slots[12].slots[10]; when it pops, stage keeps the
                // value 2, so the stages below run no earlier than the next call.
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
                    // Stage 4 reconciles the two lanes: both are synced from the record store, the
                    // one with the larger counter 1 stays in lanes[0] (laneA on a tie),
                    // Engine.copyText gets the dropped lane's text first, lanes[1] is cleared, and
                    // nodes 0, 1 and 4 to 7 of lane 0 are linked into the layer.
                    CardGame[] lanes= ((CardGame[])((CardGame)root.slots[12]).slots[4]);
                    ActionDispatcher.syncRecordStore(0, lanes[0]);
                    ActionDispatcher.syncRecordStore(0, lanes[1]);
                    CardGame laneA= lanes[0];
                    CardGame laneB= lanes[1];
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
                    // Stage 5: a locale code of 2 is replaced by getLocaleId, and a command goes
                    // out only for a code other than 1 and 2 that differs from the current channel
                    // state.
                    short localeCode= ((CardGame)((CardGame)root.slots[12]).slots[11]).mode;
                    if (localeCode == 2) {
                        localeCode= getLocaleId();
                    }
                    if (localeCode != 2 && localeCode != 1 && localeCode != ComponentUtil.getChannelState()) {
                        ComponentUtil.sendCommand(localeCode);
                    }
                    stage= popLast(sub);
                }
                // Stage 6 waits on the node at slots[13] like stage 2, but pops into stage, so
                // stage 7 can follow in the same call.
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
                // Stage 8 ends the sequence: the node leaves the update list and the stack
                // reference is cleared.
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
                // Counter 6 is a start delay: while above 0 it is lowered by delta (it may end
                // below 0), and only after that is the node in slots[6] ticked.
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
                // Any of channels 6, 10, 12, 4 or 5 of slots[17] still running (isSlotValid) makes
                // the sequence wait.
                if (ComponentUtil.isSlotValid((byte)6, ((CardGame)state.slots[17])) || ComponentUtil.isSlotValid((byte)10, ((CardGame)state.slots[17])) || ComponentUtil.isSlotValid((byte)12, ((CardGame)state.slots[17])) || ComponentUtil.isSlotValid((byte)4, ((CardGame)state.slots[17])) || ComponentUtil.isSlotValid((byte)5, ((CardGame)state.slots[17]))) {
                    inactive= 1;
                } else {
                    inactive= 0;
                }
                if (inactive == 0 && !Engine.isHandled(state)) {
                    // turn is the step of a six-step sequence, one step per tick: play channel 6,
                    // start pending sound, play channel 4, play channel 5, enable and update the
                    // title then commit, and finally clear the pending state (step 5 does not move
                    // turn). Each step therefore starts only after the previous channel has
                    // finished.
                    switch ((((byte)state.turn)))   {
                    case 0: {
                        ComponentUtil.dispatchEvent((byte)6, (byte)1, ((CardGame)state.slots[17]));
                        setTypeCode((byte)1, state);
                        break;
                    }
                    case 1: {
                        ComponentUtil.playIfPending(state);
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


  /**
   * Clears the first entry of proxy.slots[1] that is the same object as component, looking at the
   * first Engine.maxEntries entries under the lock; later duplicates stay.
   */
  public static void removeSprite(CardGame component, CardGame proxy) {
    ComponentUtil.acquireLock();

    for (int i = 0; i < Engine.maxEntries; i++) {
      if (((CardGame[]) proxy.slots[1])[i] == component) {
        ((CardGame[]) proxy.slots[1])[i] = null;
        break;
      }
    }

    releaseLock();
  }

  /**
   * Draws proxy onto the target scrollBar. The target's cursor and selected are the translation
   * added to x and y, step and index the clip left and top, turn and mode the clip width and
   * height, and phase nonzero says the drawing lies inside the clip, so drawSprite does not clip.
   */
  public static void paint(CardGame scrollBar, CardGame proxy) {
    switch (proxy.type) {
      case 140:
        // Type 140 fills its rectangle with the three colour values in slots[2], passing selected
        // as the boolean argument.
        Engine.fillRect(proxy.index, proxy.turn, proxy.cursor, proxy.step,
            proxy.selected != 0,
            ((short[]) proxy.slots[2])[0],
            ((short[]) proxy.slots[2])[1],
            ((short[]) proxy.slots[2])[2],
            scrollBar);
        return;

      case 4: {
        if ((CardGame) proxy.slots[5] == null) {
          return;
        }

        CardGame list = (CardGame) proxy.slots[5];
        // Type 4 draws cell int 0 of its skin in slots[5] at its rectangle; selected and pending
        // flip it, and slot values 0 and 1 request tiling in x and y, as applyShifts handles.
        applyShifts(ActionDispatcher.getIntAt(0, proxy), scrollBar, proxy.index, proxy.turn, proxy.cursor,
            proxy.step, proxy.selected != 0, proxy.pending != 0,
            ComponentUtil.getSlotValue(0, proxy) != 0,
            ComponentUtil.getSlotValue(1, proxy) != 0, list);
        break;
      }

      case 174: {
        TextBuffer buffer = (TextBuffer) proxy.slots[5];
        CardGame component = (CardGame) proxy.slots[4];

        int empty;

        // An empty text (first char 0) draws nothing; component (slots[4]) supplies the line
        // height and is passed to playSequence.
        if (buffer.chars[0] == 0) {
          empty = 1;
        } else {
          empty = 0;
        }

        if (empty == 0) {
          if (component == null) {
            return;
          }

          // Multi-line text: draw only the lines that fall inside the clip area.
          if (proxy.selected != 0 && ComponentUtil.getSlotValue(2, proxy) > 1) {
            // lineRanges packs each line as end << 16 | start, lineWidths holds each line's pixel
            // width for alignment, slot value 1 is the first line shown and slot value 2 the line
            // count.
            int[] lineRanges = (int[]) proxy.slots[6];
            short maxLines = ComponentUtil.getSlotValue(2, proxy);
            short tx = proxy.index;
            short ty = proxy.turn;
            short w = proxy.cursor;
            short h = proxy.step;
            short firstLine = ComponentUtil.getSlotValue(1, proxy);
            byte align = (byte) ComponentUtil.getSlotValue(0, proxy);
            short[] lineWidths = (short[]) proxy.slots[7];

            if (component == null) {
              return;
            }

            int lineHeight = ComponentUtil.getHeaderByte(component);
            int firstLineHeight = lineHeight - ActionDispatcher.getHeaderByte(component);
            short ax = (short) (tx + scrollBar.cursor);
            short originY = scrollBar.selected;
            short ay = (short) (ty + originY);
            int visibility;

            // visibility says whether the text fits the clip horizontally; vertical fit is decided
            // per line in the loop below.
            if (ax >= scrollBar.step
                && (short) (ax + w - 1) <= (short) (scrollBar.step + scrollBar.turn - 1)) {
              visibility = 1;
            } else {
              visibility = 0;
            }

            short top = scrollBar.index;
            short bottom = (short) (scrollBar.index + scrollBar.mode - 1);
            short limit = (short) (ay + h - 1);
            int hidden = top - ay;
            int line = firstLine;
            int y = ay;

            if (hidden > 0) {
              y = ay + hidden;

              if (hidden > firstLineHeight) {
                line = firstLine + 1 + (hidden - firstLineHeight) / lineHeight;
                firstLineHeight = lineHeight;
              }
            }

            if (line > maxLines - 1) {
              return;
            }

            if (limit > bottom) {
              limit = bottom;
            }

            // textY and lineTop restart at the first drawn line; minY and maxY are the clip bounds
            // in the item's own coordinates (originY removed), and the loop draws lines until the
            // count runs out or a line starts below maxY.
            int skipped = (line - firstLine) * lineHeight;
            short textY = (short) (ay - originY + skipped);
            int minY = y - originY;
            int maxY = limit - originY;
            int lineTop = ty + skipped;
            int lineBottom = lineTop + firstLineHeight;

            do {
              int vis;

              // A line counts as fully visible only if the item fits the clip horizontally and the
              // line lies wholly between the clipped top and bottom; phase carries this to
              // playSequence for each line.
              if (visibility != 0 && lineTop >= minY && lineBottom - 1 <= maxY) {
                vis = 1;
              } else {
                vis = 0;
              }

              scrollBar.phase = (short) vis;
              // Example: an entry 0x000A0003 draws characters 3 to 10, a length of 8, shifted by
              // scaleDelta for the alignment.
              int rangeEnd = lineRanges[line] >> 16;
              int rangeStart = lineRanges[line] & 0xFFFF;
              ComponentUtil.playSequence(scrollBar, buffer, (short) (tx + scaleDelta(align, w, lineWidths[line])),
                  textY, rangeStart, rangeEnd - rangeStart + 1, component);
              textY += lineHeight;
              line++;
              lineTop = lineBottom;
              lineBottom += lineHeight;
            } while (line < maxLines && lineTop <= maxY);

            // phase is reset so later drawings on this target clip again.
            scrollBar.phase = 0;
            return;
          }

          short tx = proxy.index;
          short ty = proxy.turn;
          short w = proxy.cursor;
          short h = proxy.step;
          byte align = (byte) ComponentUtil.getSlotValue(0, proxy);
          int length = ((int[]) proxy.slots[3])[0];
          short lineWidth = ((short[]) proxy.slots[7])[0];

          if (buffer.chars[0] == 0) {
            return;
          }

          short ax = (short) (tx + scrollBar.cursor);
          short ay = (short) (ty + scrollBar.selected);
          short clipLeft = scrollBar.step;
          short clipTop = scrollBar.index;
          short clipWidth = scrollBar.turn;
          short clipHeight = scrollBar.mode;

          if (ax >= clipLeft && ay >= clipTop
              && (short) (ax + w - 1) <= (short) (clipLeft + clipWidth - 1)
              && (short) (ay + h - 1) <= (short) (clipTop + clipHeight - 1)) {
            scrollBar.phase = 1;
          } else {
            int visibility;

            if (ax + w > clipLeft && ay + h > clipTop
                && clipLeft + clipWidth > ax && clipTop + clipHeight > ay) {
              visibility = 1;
            } else {
              visibility = 0;
            }

            if (visibility == 0) {
              return;
            }
          }

          ComponentUtil.playSequence(scrollBar, buffer, (short) (tx + scaleDelta(align, w, lineWidth)), ty, 0,
              length, component);
          scrollBar.phase = 0;
        }

        break;
      }

      case 67: {
        // Nine-slice frame taken from the skin's segment table (eight values per segment).
        short[] bounds = ActionDispatcher.getSizeArray(proxy);
        short x1 = bounds[0];
        short y1 = bounds[1];
        short width = bounds[2];
        short height = bounds[3];

        // The skin table holds eight shorts per segment, so a length of 64 gives 8 segments.
        // Segments 3 to 7 (sides and bottom row) are read only when more than 3 exist, and the
        // fill and overlays (segments 8 to 11) need all 12.
        int segmentCount = ((short[]) ((CardGame) proxy.slots[6]).slots[1]).length >> 3;
        CardGame skin = (CardGame) proxy.slots[6];
        CardGame hostScreen = (CardGame) skin.slots[0];

        short topHeight = Engine.cell(0, 3, (short[]) skin.slots[1]);
        short topEdgeHeight = Engine.cell(1, 3, (short[]) skin.slots[1]);
        short leftWidth = Engine.cell(0, 2, (short[]) skin.slots[1]);
        short rightWidth = Engine.cell(2, 2, (short[]) skin.slots[1]);
        int rightInset = Engine.cell(2, 6, (short[]) skin.slots[1])
            - Engine.cell(2, 4, (short[]) skin.slots[1])
            - rightWidth;
        short middleLeftWidth = 0;
        short middleRightWidth = 0;
        short bottomLeftWidth = 0;
        short bottomRightWidth = 0;
        int fitTop = topHeight;
        int fitTopEdge = topEdgeHeight;
        short bottomHeight = 0;
        int cornerBottomInset = 0;
        short bottomEdgeHeight = 0;
        int cornerRightInset = 0;
        int bottomInset = 0;
        int middleRightInset = 0;

        if (segmentCount > 3) {
          bottomHeight = Engine.cell(5, 3, (short[]) skin.slots[1]);
          bottomEdgeHeight = Engine.cell(6, 3, (short[]) skin.slots[1]);
          middleLeftWidth = Engine.cell(3, 2, (short[]) skin.slots[1]);
          middleRightWidth = Engine.cell(4, 2, (short[]) skin.slots[1]);
          bottomLeftWidth = Engine.cell(5, 2, (short[]) skin.slots[1]);
          bottomRightWidth = Engine.cell(7, 2, (short[]) skin.slots[1]);
          middleRightInset = rightInset;
          cornerRightInset = rightInset;
          bottomInset = Engine.cell(5, 7, (short[]) skin.slots[1])
              - Engine.cell(5, 5, (short[]) skin.slots[1])
              - bottomHeight;
          cornerBottomInset = bottomInset;
        }

        int fitBottom = bottomHeight;
        int fitBottomEdge = bottomEdgeHeight;

        if (segmentCount > 3 && height < topHeight + bottomHeight) {
          int half = height / 2;

          if (topHeight < half) {
            fitBottom = height - topHeight;
          } else if (bottomHeight < half) {
            fitTop = height - bottomHeight;
          } else {
            fitTop = half;
            fitBottom = height - half;
          }

          if (fitTop < topEdgeHeight) {
            fitTopEdge = fitTop;
          }

          if (fitBottom < fitBottomEdge) {
            fitBottomEdge = fitBottom;
          }
        }

        int fitLeft = leftWidth;
        int fitRight = rightWidth;
        int fitMiddleLeft = middleLeftWidth;
        int fitBottomLeft = bottomLeftWidth;
        int fitMiddleRight = middleRightWidth;
        int fitBottomRight = bottomRightWidth;

        if (width < leftWidth + rightWidth) {
          int half = width / 2;

          if (leftWidth < half) {
            fitRight = width - leftWidth;
          } else if (rightWidth < half) {
            fitLeft = width - rightWidth;
          } else {
            fitLeft = half;
            fitRight = width - half;
          }

          if (fitLeft < fitMiddleLeft) {
            fitMiddleLeft = fitLeft;
          }

          if (fitRight < fitMiddleRight) {
            fitMiddleRight = fitRight;
          }

          fitBottomLeft = fitLeft;
          fitBottomRight = fitRight;
        }

        int centerX = x1 + fitLeft;
        int centerWidth = width - fitLeft - fitRight;
        int middleHeight = height - fitTop - fitBottom;
        int middleWidth = width - fitMiddleLeft - fitMiddleRight;
        int bottomEdgeWidth = width - fitBottomLeft - fitBottomRight;
        int middleY = y1 + fitTop;
        int middleX = x1 + fitMiddleLeft;

        if (segmentCount >= 12) {
          int fillHeight = middleHeight;

          if (17 < middleHeight) {
            fillHeight = 17;
          }

          Engine.fillRect((short) middleX, (short) middleY, (short) middleWidth, (short) middleHeight, true,
              ((short[]) proxy.slots[7])[0],
              ((short[]) proxy.slots[7])[1],
              ((short[]) proxy.slots[7])[2],
              scrollBar);

          int overlayWidth;

          if (middleWidth < (overlayWidth = Engine.cell(11, 2, (short[]) skin.slots[1]))) {
            overlayWidth = middleWidth;
          }

          int overlayRoom = middleHeight - fillHeight;
          int overlayHeight;

          if (overlayRoom < (overlayHeight = Engine.cell(11, 3, (short[]) skin.slots[1]))) {
            overlayHeight = overlayRoom;
          }

          int overlayY = middleY + fillHeight;

          if (hasFlag(2, proxy)) {
            Engine.drawRegion(hostScreen, (short) middleX, (short) overlayY,
                Engine.cell(11, 0, (short[]) skin.slots[1]),
                Engine.cell(11, 1, (short[]) skin.slots[1]),
                (short) overlayWidth, (short) overlayHeight, false, false, scrollBar);
          }

          if (hasFlag(4, proxy)) {
            Engine.fillRect((short) middleX, (short) middleY, (short) middleWidth, (short) fillHeight, true,
                ((short[]) proxy.slots[8])[0],
                ((short[]) proxy.slots[8])[1],
                ((short[]) proxy.slots[8])[2],
                scrollBar);
          }

          int markWidth;

          if (middleWidth < (markWidth = Engine.cell(8, 2, (short[]) skin.slots[1]))) {
            markWidth = middleWidth;
          }

          short markHeight = Engine.cell(8, 3, (short[]) skin.slots[1]);

          if (hasFlag(1, proxy)) {
            short markX = (short) (x1 + fitMiddleLeft + middleWidth - middleRightInset - markWidth);
            short markY = (short) middleY;
            short markSrcX = Engine.cell(8, 0, (short[]) skin.slots[1]);
            int cropX;

            if ((cropX = Engine.cell(8, 2, (short[]) skin.slots[1]) - middleWidth) < 0) {
              cropX = 0;
            }

            Engine.drawRegion(hostScreen, markX, markY, (short) (markSrcX + cropX),
                Engine.cell(8, 1, (short[]) skin.slots[1]),
                (short) markWidth, markHeight, false, false, scrollBar);
          }

          if (hasFlag(32, proxy) || hasFlag(64, proxy)) {
            int row;

            if (hasFlag(32, proxy)) {
              row = 9;
            } else {
              row = 10;
            }

            Engine.drawRegion(hostScreen, (short) (x1 + bottomLeftWidth),
                (short) (middleY + middleHeight - bottomInset - markHeight),
                Engine.cell(row, 0, (short[]) skin.slots[1]),
                Engine.cell(row, 1, (short[]) skin.slots[1]),
                (short) markWidth, markHeight, false, false, scrollBar);
          }
        }

        Engine.drawRegion(hostScreen,
            (short) (x1 + Engine.cell(0, 4, (short[]) skin.slots[1])),
            (short) (y1 + Engine.cell(0, 5, (short[]) skin.slots[1])),
            Engine.cell(0, 0, (short[]) skin.slots[1]),
            Engine.cell(0, 1, (short[]) skin.slots[1]),
            (short) fitLeft, (short) fitTop, false, false, scrollBar);

        ActionDispatcher.drawSprite(hostScreen,
            Engine.cell(1, 0, (short[]) skin.slots[1]),
            Engine.cell(1, 1, (short[]) skin.slots[1]),
            Engine.cell(1, 2, (short[]) skin.slots[1]),
            topEdgeHeight,
            (short) centerX,
            (short) (y1 + Engine.cell(1, 5, (short[]) skin.slots[1])),
            (short) centerWidth, (short) fitTopEdge, scrollBar);

        Engine.drawRegion(hostScreen,
            (short) (centerX + centerWidth - rightInset),
            (short) (y1 + Engine.cell(2, 5, (short[]) skin.slots[1])),
            (short) (Engine.cell(2, 0, (short[]) skin.slots[1]) + rightWidth - fitRight),
            Engine.cell(2, 1, (short[]) skin.slots[1]),
            (short) fitRight, (short) fitTop, false, false, scrollBar);

        if (segmentCount > 3) {
          ActionDispatcher.drawSprite(hostScreen,
              Engine.cell(3, 0, (short[]) skin.slots[1]),
              Engine.cell(3, 1, (short[]) skin.slots[1]),
              middleLeftWidth,
              Engine.cell(3, 3, (short[]) skin.slots[1]),
              (short) (x1 + Engine.cell(3, 4, (short[]) skin.slots[1])),
              (short) middleY, (short) fitMiddleLeft, (short) middleHeight, scrollBar);

          ActionDispatcher.drawSprite(hostScreen,
              (short) (Engine.cell(4, 0, (short[]) skin.slots[1]) + middleRightWidth - fitMiddleRight),
              Engine.cell(4, 1, (short[]) skin.slots[1]),
              middleRightWidth,
              Engine.cell(4, 3, (short[]) skin.slots[1]),
              (short) (x1 + fitMiddleLeft + middleWidth - middleRightInset),
              (short) middleY, (short) fitMiddleRight, (short) middleHeight, scrollBar);

          Engine.drawRegion(hostScreen,
              (short) (x1 + Engine.cell(5, 4, (short[]) skin.slots[1])),
              (short) (middleY + middleHeight - bottomInset),
              Engine.cell(5, 0, (short[]) skin.slots[1]),
              (short) (Engine.cell(5, 1, (short[]) skin.slots[1]) + bottomHeight - fitBottom),
              (short) fitBottomLeft, (short) fitBottom, false, false, scrollBar);

          ActionDispatcher.drawSprite(hostScreen,
              Engine.cell(6, 0, (short[]) skin.slots[1]),
              (short) (Engine.cell(6, 1, (short[]) skin.slots[1]) + bottomEdgeHeight - fitBottomEdge),
              Engine.cell(6, 2, (short[]) skin.slots[1]),
              bottomEdgeHeight,
              (short) (x1 + bottomLeftWidth),
              (short) (middleY + (height - fitTop - fitBottomEdge) - bottomInset),
              (short) bottomEdgeWidth, (short) fitBottomEdge, scrollBar);

          Engine.drawRegion(hostScreen,
              (short) (x1 + fitBottomLeft + bottomEdgeWidth - cornerRightInset),
              (short) (middleY + middleHeight - cornerBottomInset),
              (short) (Engine.cell(7, 0, (short[]) skin.slots[1]) + bottomRightWidth - fitBottomRight),
              (short) (Engine.cell(7, 1, (short[]) skin.slots[1])
                  + Engine.cell(7, 3, (short[]) skin.slots[1]) - fitBottom),
              (short) fitBottomRight, (short) fitBottom, false, false, scrollBar);
        }

        Engine.paintDefault(scrollBar, proxy);
        break;
      }

      case 177: {
        CardGame image = (CardGame) proxy.slots[3];

        if (image == null) {
          return;
        }

        short selected = proxy.selected;
        short pending = proxy.pending;
        int flags;

        if (selected == 0) {
          if (pending != 0) {
            flags = 65536;
          } else {
            flags = 0;
          }
        } else if (pending != 0) {
          flags = 196608;
        } else {
          flags = 131072;
        }

        int transform = adjustMask(0xff | flags, ComponentUtil.getSlotValue(0, proxy) != 0,
            ComponentUtil.getSlotValue(1, proxy) != 0);

        if (ComponentUtil.getSlotValue(0, proxy) == 0 && ComponentUtil.getSlotValue(1, proxy) == 0) {
          drawSprite(image, ComponentUtil.getOffsetX(proxy), Engine.getOffsetY(proxy), (short) 0, (short) 0,
              ComponentUtil.getWidth(proxy), ActionDispatcher.getHeight(proxy), transform, scrollBar);
          return;
        }

        short imageWidth = image.mode;
        short imageHeight = ActionDispatcher.getCategory(image);
        ComponentUtil.tileRegion(image, image.mode, ActionDispatcher.getCategory(image), (short) 0, (short) 0,
            (short) 0, (short) 0, imageWidth, imageHeight, proxy.index, proxy.turn, proxy.cursor, proxy.step,
            transform, scrollBar);
        return;
      }

      default:
        Engine.paintDefault(scrollBar, proxy);
        return;
    }
  }

  public static boolean hasContent(CardGame proxy) {
    if (proxy.type != 35) {
      return proxy.mode != 0;
    }

    if ((CardGame) proxy.slots[1] != null) {
      return true;
    }

    return false;
  }


// Hand ranking and turn-state steps. The class's remaining members are defined in its other parts.

  /**
   * Ranks the hand held in evaluator as an int whose type (0 high card .. 9) is passed to
   * Engine.encodeCard as its last argument, and writes the five chosen cards into slots[1];
   * returns 0 from each tier that does not match so the next lower tier is tried.
   */
  public static int rankHand(CardGame evaluator) {
    short pivot = (short) ((byte[]) evaluator.slots[2])[0];
    short run = 1;
    short topHandCards = (short) getCounter(0, evaluator);
    int straight;
    // straight (type 4): five consecutive entries in slots[2]
    if (topHandCards >= 5) {
      for (short i = 1; i < topHandCards; i++) {
        if (((byte[]) evaluator.slots[2])[i] == pivot - 1) {
          run++;
          if (run >= 5) {
            ((byte[]) evaluator.slots[3])[getCounter(1, evaluator)] = ((byte[]) evaluator.slots[2])[i];
            Engine.setCounter(1, getCounter(1, evaluator) + 1, evaluator);
          }
        } else {
          run = 1;
        }
        // not enough entries left to complete a run of five
        if (5 - run > topHandCards - i - 1) {
          break;
        }
        pivot = (short) ((byte[]) evaluator.slots[2])[i];
      }
      if (getCounter(1, evaluator) > 0) {
        for (int i = 0; i < 5; i++) {
          ((byte[]) evaluator.slots[1])[i] = ((ByteQueue[]) evaluator.slots[5])[((byte[]) evaluator.slots[3])[0] + i].data[0];
        }
        straight = Engine.encodeCard(((ByteQueue[]) evaluator.slots[5])[((byte[]) evaluator.slots[3])[0] + 4].data[0], 0, 4);
      } else {
        straight = 0;
      }
    } else {
      straight = 0;
    }
    int rank = straight;
    if (straight != 0) {
      // straight flush (type 8, or 9 when the last card's rank is 12)
      int straightFlush;
      if (ActionDispatcher.findReadyTable(evaluator) != 0) {
        short entry = 0;
        while (true) {
          if (entry >= getCounter(1, evaluator)) {
            straightFlush = 0;
            break;
          }
          short start = (short) ((byte[]) evaluator.slots[3])[entry];
          boolean suited = true;
          for (short k = 0; k < 5 && suited; k++) {
            ByteQueue group = ((ByteQueue[]) evaluator.slots[5])[start + k];
            for (short j = 0; j < group.size; j++) {
              // Bits 4 and 5 of a card hold its suit, compared against evaluator.mode; the inner loop
              // stops at the first card in a group that matches.
              suited = (group.data[j] & 0x30) >> 4 == (byte) evaluator.mode;
              if (suited) {
                break;
              }
            }
          }
          if (suited) {
            int handType;
            if ((((ByteQueue[]) evaluator.slots[5])[start + 4].data[0] & 0xf) == 12) {
              handType = 9;
            } else {
              handType = 8;
            }
            straightFlush = Engine.encodeCard(((ByteQueue[]) evaluator.slots[5])[start + 4].data[0], 0, handType);
            break;
          }
          entry++;
        }
      } else {
        straightFlush = 0;
      }
      rank = straightFlush;
    }
    if (rank == 0) {
      // four of a kind (type 7)
      int fourKind;
      if (((ByteQueue[]) evaluator.slots[6])[3].size != 0) {
        short group = (short) ((ByteQueue[]) evaluator.slots[6])[3].data[0];
        byte first = ((ByteQueue[]) evaluator.slots[5])[group].data[0];
        int face = first & 0xf;
        ((byte[]) evaluator.slots[1])[0] = first;
        for (short k = 1; k < ((ByteQueue[]) evaluator.slots[5])[group].size; k++) {
          ((byte[]) evaluator.slots[1])[k] = ((ByteQueue[]) evaluator.slots[5])[group].data[k];
        }
        int value = Engine.encodeCard(first, 0, 7);
        for (short k = 0; k < getCounter(0, evaluator); k++) {
          byte card = ((ByteQueue[]) evaluator.slots[5])[((byte[]) evaluator.slots[2])[k]].data[0];
          if ((card & 0xf) != face) {
            value = Engine.encodeCard(card, 1, value);
            ((byte[]) evaluator.slots[1])[4] = card;
            break;
          }
        }
        fourKind = value;
      } else {
        fourKind = 0;
      }
      rank = fourKind;
      if (fourKind == 0) {
        // full house (type 6)
        int fullHouse;
        if (((ByteQueue[]) evaluator.slots[6])[2].size > 0 && ((ByteQueue[]) evaluator.slots[6])[1].size > 0
            || ((ByteQueue[]) evaluator.slots[6])[2].size == 2) {
          short tripleGroup = (short) ((ByteQueue[]) evaluator.slots[6])[2].data[0];
          int value = Engine.encodeCard(((ByteQueue[]) evaluator.slots[5])[tripleGroup].data[0], 0, 6);
          for (int k = 0; k < 3; k++) {
            ((byte[]) evaluator.slots[1])[k] = ((ByteQueue[]) evaluator.slots[5])[tripleGroup].data[k];
          }
          short pairGroup;
          if (((ByteQueue[]) evaluator.slots[6])[2].size == 2) {
            pairGroup = (short) ((ByteQueue[]) evaluator.slots[6])[2].data[1];
          } else {
            pairGroup = (short) ((ByteQueue[]) evaluator.slots[6])[1].data[0];
          }
          int withPair = Engine.encodeCard(((ByteQueue[]) evaluator.slots[5])[pairGroup].data[0], 1, value);
          ((byte[]) evaluator.slots[1])[3] = ((ByteQueue[]) evaluator.slots[5])[pairGroup].data[0];
          ((byte[]) evaluator.slots[1])[4] = ((ByteQueue[]) evaluator.slots[5])[pairGroup].data[1];
          fullHouse = withPair;
        } else {
          fullHouse = 0;
        }
        rank = fullHouse;
        if (fullHouse == 0 && (rank = ActionDispatcher.findReadyTable(evaluator)) == 0) {
          if (straight == 0) {
            // three of a kind (type 3)
            int threeKind;
            if (((ByteQueue[]) evaluator.slots[6])[2].size != 0) {
              short group = (short) ((ByteQueue[]) evaluator.slots[6])[2].data[0];
              byte first = ((ByteQueue[]) evaluator.slots[5])[group].data[0];
              for (int k = 0; k < 3; k++) {
                ((byte[]) evaluator.slots[1])[k] = ((ByteQueue[]) evaluator.slots[5])[group].data[k];
              }
              int value = Engine.encodeCard(first, 0, 3);
              short kickers = 0;
              for (short k = 0; k < getCounter(0, evaluator); k++) {
                byte card = ((ByteQueue[]) evaluator.slots[5])[((byte[]) evaluator.slots[2])[k]].data[0];
                if ((card & 0xf) != (first & 0xf)) {
                  ((byte[]) evaluator.slots[1])[3 + kickers] = card;
                  value = Engine.encodeCard(card, kickers + 1, value);
                  kickers++;
                  if (kickers == 2) {
                    break;
                  }
                }
              }
              threeKind = value;
            } else {
              threeKind = 0;
            }
            rank = threeKind;
            if (threeKind == 0) {
              // two pair (type 2)
              int twoPair;
              if (((ByteQueue[]) evaluator.slots[6])[1].size >= 2) {
                short highGroup = (short) ((ByteQueue[]) evaluator.slots[6])[1].data[0];
                byte highCard = ((ByteQueue[]) evaluator.slots[5])[highGroup].data[0];
                ((byte[]) evaluator.slots[1])[0] = ((ByteQueue[]) evaluator.slots[5])[highGroup].data[0];
                ((byte[]) evaluator.slots[1])[1] = ((ByteQueue[]) evaluator.slots[5])[highGroup].data[1];
                short lowGroup = (short) ((ByteQueue[]) evaluator.slots[6])[1].data[1];
                byte lowCard = ((ByteQueue[]) evaluator.slots[5])[lowGroup].data[0];
                ((byte[]) evaluator.slots[1])[2] = ((ByteQueue[]) evaluator.slots[5])[lowGroup].data[0];
                ((byte[]) evaluator.slots[1])[3] = ((ByteQueue[]) evaluator.slots[5])[lowGroup].data[1];
                int highFace = highCard & 0xf;
                int lowFace = lowCard & 0xf;
                int value = Engine.encodeCard(lowCard, 1, Engine.encodeCard(highCard, 0, 2));
                for (short k = 0; k < getCounter(0, evaluator); k++) {
                  byte card = ((ByteQueue[]) evaluator.slots[5])[((byte[]) evaluator.slots[2])[k]].data[0];
                  if ((card & 0xf) != highFace && (card & 0xf) != lowFace) {
                    ((byte[]) evaluator.slots[1])[4] = card;
                    value = Engine.encodeCard(card, 2, value);
                    break;
                  }
                }
                twoPair = value;
              } else {
                twoPair = 0;
              }
              rank = twoPair;
              if (twoPair == 0) {
                // one pair (type 1)
                int onePair;
                if (((ByteQueue[]) evaluator.slots[6])[1].size != 1) {
                  onePair = 0;
                } else {
                  int value = Engine.encodeCard(((ByteQueue[]) evaluator.slots[5])[((ByteQueue[]) evaluator.slots[6])[1].data[0]].data[0], 0, 1);
                  for (int k = 0; k < 3; k++) {
                    ((byte[]) evaluator.slots[1])[k] = ((ByteQueue[]) evaluator.slots[5])[((ByteQueue[]) evaluator.slots[6])[0].data[k]].data[0];
                    value = Engine.encodeCard(((ByteQueue[]) evaluator.slots[5])[((ByteQueue[]) evaluator.slots[6])[0].data[k]].data[0], k + 1, value);
                  }
                  ((byte[]) evaluator.slots[1])[3] = ((ByteQueue[]) evaluator.slots[5])[((ByteQueue[]) evaluator.slots[6])[1].data[0]].data[0];
                  ((byte[]) evaluator.slots[1])[4] = ((ByteQueue[]) evaluator.slots[5])[((ByteQueue[]) evaluator.slots[6])[1].data[0]].data[1];
                  onePair = value;
                }
                rank = onePair;
                if (onePair == 0) {
                  // high card (type 0)
                  int highCard = 0;
                  for (int k = 0; k < 5; k++) {
                    highCard = Engine.encodeCard(((ByteQueue[]) evaluator.slots[5])[((ByteQueue[]) evaluator.slots[6])[0].data[k]].data[0], k, highCard);
                    ((byte[]) evaluator.slots[1])[k] = ((ByteQueue[]) evaluator.slots[5])[((ByteQueue[]) evaluator.slots[6])[0].data[k]].data[0];
                  }
                  rank = highCard;
                }
              }
            }
          } else {
            rank = straight;
          }
        }
      }
    }
    return rank;
  }

  /**
   * Steps the turn state machine of game once and returns true when the current sequence has
   * finished; type 36 and 187 select separate sequences, and the general branch recurses once
   * through case 5.
   */
  public static boolean advanceTurn(CardGame game) {
    short type = game.type;
    if (type != 36) {
      if (type != 187) {
        // When slots[2].mode is nonzero, the per-seat steps are skipped in favour of
        // computeActions, or resetNext when type is 187.
        if (((CardGame) game.slots[2]).mode != 0) {
          if (game.type != 187) {
            computeActions(game);
          } else {
            ActionDispatcher.resetNext(game);
          }
        } else {
          switch ((byte) game.index) {
            case -1: {
              CardGame table = (CardGame) ((CardGame) game.slots[3]).slots[8];
              if (ComponentUtil.isQuickMode((CardGame) game.slots[3])) {
                ComponentUtil.setIntAt(2, ComponentUtil.countActive(table), game);
              } else {
                int last = getCounter(3, table) - 1;
                int ready = 0;
                for (int k = 0; k < getCounter(2, table); k++) {
                  byte seatIndex = (byte) k;
                  if (hasPositiveCount(last, seatIndex, table)
                      && ActionDispatcher.getKindByte(((CardGame[]) table.slots[1])[seatIndex]) != 2) {
                    ready++;
                  }
                }
                ComponentUtil.setIntAt(2, ready, game);
              }
              ComponentUtil.setAttribute((byte) 0, game);
              break;
            }
            case 0: {
              CardGame holder = Engine.getHolder((CardGame) game.slots[1]);
              CardGame seats = (CardGame) ((CardGame) game.slots[2]).slots[19];
              byte startSeat = ActionDispatcher.getCounterByte(ComponentUtil.getStartValue((CardGame) game.slots[3]), seats);
              byte lastSeat = Engine.getLastSeatIndex();
              // A nonzero step means a fresh pass: counter 0 is set to the start seat, falling
              // back to the resolved seat when that is -1, then stepped back by one so the loop
              // below lands on it first.
              if (game.step != 0) {
                ComponentUtil.setIntAt(0, startSeat, game);
                if (ActionDispatcher.getIntAt(0, game) == -1) {
                  ComponentUtil.setIntAt(0, ActionDispatcher.indexOf(nextChild((CardGame) ((CardGame) game.slots[3]).slots[4], seats), seats), game);
                }
                ComponentUtil.setIntAt(0, ActionDispatcher.getIntAt(0, game) - 1, game);
                game.step = 0;
              }
              boolean quick = ComponentUtil.isQuickMode((CardGame) game.slots[3]);
              CardGame seat;
              boolean ready;
              // advance to the next seat that may act, wrapping after the last one
              do {
                ComponentUtil.setIntAt(0, ActionDispatcher.getIntAt(0, game) + 1, game);
                if (ActionDispatcher.getIntAt(0, game) > lastSeat) {
                  ComponentUtil.setIntAt(0, 0, game);
                }
                seat = ComponentUtil.findSlot((byte) ActionDispatcher.getIntAt(0, game), seats);
                if (quick) {
                  ready = canAct(seat);
                } else if (ActionDispatcher.checkCode((byte) ActionDispatcher.getIntAt(0, game), seats) && canAct(seat)) {
                  ready = true;
                } else {
                  ready = false;
                }
              } while (!ready);
              byte kind = ActionDispatcher.getKindByte(seat);
              if (!ActionDispatcher.isInactive(seat) && seat.mode == 0
                  && (startSeat == (byte) ActionDispatcher.getIntAt(0, game) || kind != 3)) {
                if (((CardGame) game.slots[2]).mode == 0) {
                  ComponentUtil.setIntAt(1, ActionDispatcher.getIntAt(1, game) + 1, game);
                  CardGame view = Engine.getHolder((CardGame) game.slots[1]);
                  byte current = (byte) ActionDispatcher.getIntAt(0, game);
                  Engine.setSeatFlag((byte) 0, false, ((CardGame[]) view.slots[4])[current]);
                  Engine.notifyChanged(game);
                }
                break;
              }
              if (!ActionDispatcher.isInactive(seat) && seat.mode == 0) {
                ActionDispatcher.refreshChild((byte) ActionDispatcher.getIntAt(0, game), holder);
              }
              ComponentUtil.setIntAt(1, ActionDispatcher.getIntAt(1, game) + 1, game);
              Engine.notifyChanged(game);
              break;
            }
            default:
              break;
          }
        }
        boolean done;
        // A nonzero phase ends the pass and restores the starting values: step 1, seat counter
        // -1, index -1, counters 1 and 2 cleared.
        if (game.phase != 0) {
          game.step = 1;
          ComponentUtil.setIntAt(0, -1, game);
          ComponentUtil.setIntAt(1, 0, game);
          game.index = -1;
          ComponentUtil.setIntAt(2, 0, game);
          game.phase = 0;
          done = true;
        } else {
          done = false;
        }
        return done;
      }
      CardGame handler = Engine.getHolder((CardGame) game.slots[1]);
      byte tableIdx = (byte) ((CardGame) ((CardGame) game.slots[2]).slots[19]).phase;
      CardGame slot = ComponentUtil.findSlot(tableIdx, (CardGame) ((CardGame) game.slots[2]).slots[19]);
      // The step cases run only for a valid table index whose slot exists and whose kind byte is
      // nonzero.
      if (((CardGame) game.slots[2]).mode == 0 && tableIdx != -1 && slot != null && ActionDispatcher.getKindByte(slot) != 0) {
        switch ((byte) game.step) {
          case -1:
            ComponentUtil.setAttribute((byte) 0, game);
            break;
          case 0:
            if (!ActionDispatcher.isActive(((CardGame[]) handler.slots[4])[tableIdx])) {
              ComponentUtil.setAll(tableIdx, true, getCounter(2, slot), handler);
            }
            ComponentUtil.setAttribute((byte) 1, game);
            break;
          case 1:
            ActionDispatcher.ensureChild((byte) 11, (CardGame) game.slots[1]);
            ComponentUtil.setAttribute((byte) 2, game);
            break;
          case 2:
            ComponentUtil.setWithDefault(tableIdx, false, handler);
            ComponentUtil.setAttribute((byte) 3, game);
            break;
          case 3:
            // Step 3 sets phase, which the check below turns into completion and resets to 0.
            game.phase = 1;
            break;
          default:
            break;
        }
      } else if (game.type != 187) {
        computeActions(game);
      } else {
        ActionDispatcher.resetNext(game);
      }
      boolean done;
      if (game.phase != 0) {
        game.phase = 0;
        ComponentUtil.setAttribute((byte) -1, game);
        done = true;
      } else {
        done = false;
      }
      return done;
    }
    boolean finished = false;
    CardGame handler = Engine.getHolder((CardGame) game.slots[1]);
    CardGame seats = (CardGame) ((CardGame) game.slots[3]).slots[8];
    switch ((byte) game.index) {
      case -1:
        if (game.step != 0) {
          ComponentUtil.setAttribute((byte) 0, game);
          game.step = 0;
          break;
        }
        finished = true;
        break;
      case 0:
        ComponentUtil.updateOthers(true, (byte) -1, 0, handler);
        ComponentUtil.setAttribute((byte) 1, game);
        break;
      case 1:
        ComponentUtil.setAttribute((byte) 2, game);
        break;
      case 2: {
        int seatCount = getLastIndex((CardGame) game.slots[2]);
        CardGame root = resolveRoot(seats);
        CardGame player = ComponentUtil.getCurrentPlayer();
        // The blind timeout uses counter 2 of the root resolved from seats.
        setBlindTimeout(getCounter(2, root), player);
        for (int i = 0; i < seatCount; i++) {
          if (ComponentUtil.getSlotValue(4, ((CardGame[]) handler.slots[4])[(byte) i]) == 0) {
            Engine.bindSeat(ComponentUtil.findSlot((byte) i, seats), ((CardGame[]) handler.slots[4])[(byte) i]);
          }
        }
        ComponentUtil.moveEntry((byte) 10, (byte) 1, -84, (CardGame) game.slots[0]);
        ComponentUtil.setAttribute((byte) 3, game);
        if (game.mode == 0) {
          setKeySlot(2500, (CardGame) game.slots[2]);
        }
        break;
      }
      case 3:
        if (game.mode == 0) {
          // pick a random eligible seat, or -1 when there is none
          byte chosen = -1;
          int seatCount = getLastIndex(seats);
          int found = 0;
          byte[] candidates = new byte[seatCount];
          for (int i = 0; i < seatCount; i++) {
            if (Engine.canBeChosen(ComponentUtil.findSlot((byte) i, seats))) {
              candidates[found] = (byte) i;
              found++;
            }
          }
          if (found > 0) {
            chosen = candidates[ActionDispatcher.randomBetween((short) 0, (short) (found - 1))];
          }
          // seats.phase stores the chosen seat; case 4 ends the sequence when it is -1.
          seats.phase = chosen;
        }
        Engine.selectSeat(false, (byte) seats.phase, handler);
        ComponentUtil.setAttribute((byte) 4, game);
        break;
      case 4:
        if ((byte) seats.phase != -1) {
          ComponentUtil.setAttribute((byte) 5, game);
          break;
        }
        finished = true;
        break;
      case 5:
        if (advanceTurn((CardGame) ((CardGame) game.slots[2]).slots[2])) {
          finished = true;
        }
        break;
      default:
        break;
    }
    if (finished) {
      ComponentUtil.setAttribute((byte) -1, game);
    }
    return finished;
  }


    /**
     * Dispatches on type to fill the state's slots; most cases fill slot 3 only when it is still
     * empty, so repeated calls keep the first value.
     */
    public static void dispatchOpcode(final CardGame currentState) {
        switch (currentState.type) {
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
                if (getCounter(2, currentState) > 0) {
                    Engine.addChild(currentState, (CardGame) ComponentUtil.getActiveState().slots[8]);
                    return;
                }
                ComponentUtil.startGame(currentState);
                if (currentState.slots[3] != null) {
                    return;
                }
                if (currentState.type == 44) {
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
                final CardGame first = (CardGame) currentState.slots[28];
                if (first.type == 126) {
                    ActionDispatcher.initState(first);
                } else {
                    ActionDispatcher.initSlots(first);
                }

                dispatchOpcode((CardGame) currentState.slots[17]);

                final CardGame second = (CardGame) currentState.slots[30];
                if (second.type == 126) {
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

            // Other types link the child and create a type 1 sub-state in slot 14, except 27 and
            // 107, then dispatch slots 14 and 15 recursively.
            default:
                ComponentUtil.linkChild(currentState);
                switch (currentState.type) {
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
        values[index * 3 + 1] = value;
        return;
    }

    public static void stepState(final CardGame currentState) {
        final byte action = Engine.getTurn((CardGame) currentState.slots[1]).first;
        boolean covered = false;
        int soundId = 25;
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
                    if (getCounter(0, currentState) >= Engine.getTurn((CardGame) currentState.slots[1]).second) {
                        covered = true;
                        break;
                    }
                    final CardGame nextVisible = ComponentUtil.findNextVisible(currentState);
                    currentState.slots[3] = nextVisible;
                    final int doubled = 2 * Engine.getTurn((CardGame) currentState.slots[1]).second - getCounter(0, currentState);
                    final int halfGap = (getCounter(3, currentState) + 1 - getCounter(1, currentState)) / 2;
                    final int raise = Engine.getTurn((CardGame) currentState.slots[1]).second - getCounter(1, currentState);
                    Engine.setCounter(0, Engine.getTurn((CardGame) currentState.slots[1]).second, currentState);

                    if (currentState.slots[6] != null) {
                        ActionDispatcher.storeEntry((CardGame) currentState.slots[6], currentState);
                        currentState.slots[6] = null;
                        final CardGame pot = (CardGame) currentState.slots[8];
                        Engine.setCounter(0, getCounter(0, pot) + 1, pot);
                    }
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
            if (Engine.getTurn((CardGame) currentState.slots[1]).first != 2 && !covered) {
                delta = amount - getCounter(1, (CardGame) currentState.slots[1]);
            }
            final CardGame pot = (CardGame) currentState.slots[8];
            final byte seat = ActionDispatcher.indexOf((CardGame) currentState.slots[1], (CardGame) currentState.slots[8]);
            ((int[]) pot.slots[2])[seat] += delta;
            final CardGame player = (CardGame) currentState.slots[1];
            Engine.setCounter(1, getCounter(1, player) + delta, player);
            ComponentUtil.setMode(getCounter(2, player) - delta, player);
            if (getCounter(2, player) == 0) {
                player.step = 4;
            }
            if (ActionDispatcher.getKindByte((CardGame) currentState.slots[1]) == 4) {
                final CardGame currentChild = ComponentUtil.getCurrentChild(currentState);
                currentState.slots[6] = currentChild;
                if (action == 2 || covered || action == 7 || action == 6) {
                    final CardGame sharedPot = (CardGame) currentState.slots[8];
                    Engine.setCounter(0, getCounter(0, sharedPot) + 1, sharedPot);
                    ActionDispatcher.storeEntry((CardGame) currentState.slots[6], currentState);
                    currentState.slots[6] = null;
                }
            }
            if (action == 7) {
                Engine.setCounter(0, Engine.getBigBlind((CardGame) currentState.slots[14]), currentState);
                Engine.setCounter(1, getCounter(0, currentState), currentState);
                Engine.setCounter(3, getCounter(0, currentState) * 2, currentState);
            }
        }
        if (25 != soundId) {
            final CardGame layer = (CardGame) ComponentUtil.getActiveState().slots[12];
            ActionDispatcher.toggleSeatFlag(soundId, false, (CardGame) layer.slots[12]);
        }
        if (!ComponentUtil.isMarker((CardGame) currentState.slots[1])
                && (ActionDispatcher.getKindByte((CardGame) currentState.slots[1]) == 2
                || ActionDispatcher.getKindByte((CardGame) currentState.slots[1]) == 4)) {
            ((CardGame) currentState.slots[1]).turn = 0;
        }
        if (currentState.slots[1] == currentState.slots[3]
                && (action == 2 || covered || action == 1 || action == 0)) {
            ComponentUtil.adjustState(currentState);
        }
        if (currentState.phase == 0 && !ComponentUtil.updateSelection(currentState)) {
            ComponentUtil.adjustState(currentState);
        }
        if (action != 6 && currentState.phase == 0 && !ComponentUtil.hasBetterSlot(currentState)) {
            ComponentUtil.adjustState(currentState);
        }
        return;
    }

    /**
     * Follows slot 8 upward through nodes of type 190 until another node is reached, then takes
     * its slot for the current seat.
     */
    public static CardGame resolveRoot(final CardGame node) {
        if (node.type != 190) {
            return ComponentUtil.findSlot(Engine.currentSeat(), node);
        }
        final CardGame parent = (CardGame) node.slots[8];
        return resolveRoot(parent);
    }

    /**
     * Type 47 nodes are rebuilt with a fresh board; all others close the round and record its
     * stats.
     */
    public static void buildGraph(final CardGame node) {
        if (node.type != 47) {
            if (node.type != 25) {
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
        if (node.type != 47) {
            Engine.openRound(node);
        } else {
            ComponentUtil.releaseChildren(node);
        }
        node.slots[1] = new CardGame(130);
        node.slots[2] = new CardGame(190);
        ComponentUtil.dispatch((CardGame) ((CardGame) node.slots[2]).slots[14]);
        final CardGame root = (CardGame) node.slots[2];
        final byte seat = Engine.currentSeat();
        int seatValue = getCounter(3, (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[2]);
        final CardGame seats = (CardGame) root.slots[8];
        if (seatValue <= -1) {
            seatValue = ActionDispatcher.computeReward((CardGame) root.slots[14]);
        }
        if (((CardGame[]) seats.slots[1])[seat] != null) {
            clearNode(((CardGame[]) seats.slots[1])[seat]);
            ((CardGame[]) seats.slots[1])[seat] = null;
        }
        ((CardGame[]) seats.slots[1])[seat] = new CardGame(103);
        ComponentUtil.setMode(seatValue, ((CardGame[]) seats.slots[1])[seat]);
        final CardGame board = (CardGame) node.slots[1];
        board.slots[13] = new CardGame(board, 64);
        board.slots[17] = new CardGame(board, 156);
        board.slots[16] = new CardGame(board, 50);
        board.slots[8] = new CardGame(board, 201);
        board.slots[7] = new CardGame(board, 114);
        board.slots[9] = new CardGame(board, 6);
        board.slots[14] = new CardGame(board, 165);
        board.slots[15] = new CardGame(board, 123);
        board.slots[10] = new CardGame(board, 102);
        board.slots[11] = new CardGame(board, 106);
        board.slots[12] = new CardGame(board, 199);
        board.slots[6] = board.slots[13];
        board.slots[2] = new CardGame(board, 187);
        board.slots[3] = new CardGame(board, 36);
        board.slots[4] = new CardGame(board, 141);
    }

    public static void flushBuffer(final CardGame currentState) {
        if ((CardGame[]) currentState.slots[10] != null) {
            Engine.releaseNodes((CardGame[]) currentState.slots[10], getCounter(1, currentState));
            currentState.slots[10] = null;
        }
    }

    private static void updateLayout(final boolean reversed, final CardGame currentState) {
        int steps;
        if (currentState.turn != 0) {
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
            ActionDispatcher.setPosition(
                    (short) (ComponentUtil.getOffsetX((CardGame) currentState.slots[23]) - (steps + getCountAt(2, (CardGame) currentState.slots[16])) * 320),
                    Engine.getOffsetY((CardGame) currentState.slots[23]),
                    marker);
        }
        if (stepCount <= 0 ? true : currentState.turn == 0 && getCounter(8, currentState) == getCountAt(2, (CardGame) currentState.slots[16])) {
            ActionDispatcher.buildStatusText(currentState);
            ActionDispatcher.applyAndReset(currentState);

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
        int row = 0;
        while (row < 6) {
            points[row] = null;
            row++;
        }
        resetTween((CardGame) currentState.slots[22]);

        Engine.startTween((CardGame) currentState.slots[20], 0, 1050, (CardGame) currentState.slots[22]);

        ComponentUtil.moveEntry((byte) 11, (byte) 1, 13, (CardGame) currentState.slots[17]);

        ActionDispatcher.buildStatusText(currentState);
        return;
    }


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


    public static Object decodeValue(byte kind, final boolean passForceKind, final boolean secondFlag, final CardGame source) {
        final short header = ComponentUtil.readShort(source);
        Object value;
        if (header == 0) {
            if (passForceKind) {
                kind = ActionDispatcher.readByte(source);
            }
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
            for (int index = 0; index < tableCount; index++) {
                final CardGame nested = ((CardGame[]) source.slots[3])[index];
                if (nested != null) {
                    if (reference < getCounter(3, nested)) {
                        return ((Object[]) nested.slots[4])[reference];
                    }
                    reference -= getCounter(3, nested);
                }
            }
            if (reference < getCounter(4, source)) {
                value = ((Object[]) source.slots[5])[reference];
            } else {
                value = null;
            }
        }
        return value;
    }



    /**
     * Follows slot 2 until a node of type 5 is reached and attaches the first argument there; the
     * chain must contain such a node or this ends with a null reference.
     */
    private static void attachTail(CardGame tail, CardGame chain)
    {
        if(chain.type != 5)
        {
            attachTail(tail, (CardGame)chain.slots[2]);
        } else
        {
            chain.slots[0] = tail;
        }
    }


    public static CardGame buildNode(int id, short variant, int j, CardGame table)
    {
        int sequence[] = new int[12];
        CardGame result;
        CardGame existing;
        int reused;
        CardGame node;
        int offset;
        int childCount = ActionDispatcher.fillSequenceTable(id, sequence, table);
        boolean childMarked = false;
        existing = Engine.findEntry(id, table);
        // An entry built for another language (Engine.assignKey) is built again for this one.
        if(existing != null && hasContent(existing) && existing.mode == variant)
            reused = 1;
        else
            reused = 0;
        if(reused != 0)
        {
            node = (CardGame)existing.slots[1];
        } else
        {
            CardGame owner = (CardGame)table.slots[0];
            // Bits 15 to 29 of id give the base value for mode; when the top bit is set an offset
            // looked up from variant is added.
            int baseMode = ActionDispatcher.extractBits(id, 0x3fff8000, 15);
            if((id & 0x80000000) != 0)
                offset = Engine.lookupOffset(variant, (CardGame)((CardGame)ComponentUtil.getActiveState().slots[12]).slots[11]);
            else
                offset = 0;
            result = new CardGame(181);
            result.slots[1] = owner;
            result.mode = (short)(baseMode + offset);
            Engine.setCounter(5, childCount, result);
            // The child array length is whatever counter 5 holds after it was set to the sequence
            // count childCount, so each child built below has a slot.
            CardGame children[] = new CardGame[getCounter(5, result)];
            result.slots[3] = children;
            node = result;
        }
        for(int i = 0; i < childCount; i++)
        {
            CardGame child = buildNode(sequence[i], variant, j, table);
            if(reused == 0)
                ((CardGame[])node.slots[3])[i] = (CardGame)child.slots[1];
            if(child.phase != 0)
                childMarked = true;
        }

        if(!isFinalStage(node) && !ComponentUtil.hasChild(node))
        {
            boolean toRegistry;
            if(table.phase == 0)
                toRegistry = true;
            else
                toRegistry = false;
            if(Engine.lowMemory)
                Runtime.getRuntime().gc();
            if(toRegistry)
            {
                Vector vector = (Vector)Engine.registry.slots[8];
                node.phase = 1;
                vector.addElement(node);
            } else
            {
                node.phase = 1;
                Engine.enqueue(node);
            }
        }
        if(reused == 0)
        {
            // The low 15 bits of id index the entry table; an existing entry is reused, otherwise a
            // new one is created in that slot.
            int index = ActionDispatcher.extractBits(id, 32767, 0);
            CardGame entry;
            if(((CardGame[])table.slots[1])[index] == null)
            {
                entry = new CardGame(35);
                ((CardGame[])table.slots[1])[index] = entry;
            } else
            {
                entry = ((CardGame[])table.slots[1])[index];
            }
            entry.slots[1] = node;
            Engine.setCounter(0, id, entry);
            Engine.assignKey(variant, entry);
            // A set top bit in id marks the entry with phase 1, the same bit that added the offset
            // to mode above.
            if((id & 0x80000000) != 0)
                entry.phase = 1;
            result = entry;
        } else
        {
            result = existing;
        }
        Engine.setCounter(1, getCounter(1, result) + 1, result);
        if(childMarked)
            result.phase = 1;
        return result;
    }



    public static void discardNode(CardGame node)
    {
        if(node.type != 145)
        {
            Engine.releaseNode(node);
        } else
        {
            // For type 145 the node itself is released first, then the rows list held in slot 11,
            // refilled and scrolled by ComponentUtil.dispatch, has its arrows set again.
            Engine.releaseNode(node);
            CardGame rows = (CardGame)node.slots[11];
            ActionDispatcher.refreshFlags(rows);
            ActionDispatcher.updateRange(rows);
        }
    }



    public static void clearNode(CardGame node)
    {
        switch(node.type)
        {
        default:
            for(int i = 0; i < getCounter(2, node); i++)
            {
                if(((CardGame[])node.slots[1])[i] != null)
                {
                    clearNode(((CardGame[])node.slots[1])[i]);
                    ((CardGame[])node.slots[1])[i] = null;
                    ((CardGame[])node.slots[1])[i] = null;
                }
                if(((int[][])node.slots[3])[i] != null)
                    ((int[][])node.slots[3])[i] = null;
            }

            node.slots[1] = null;
            node.slots[3] = (int[][])null;
            node.slots[2] = null;
            break;

        case 137: // '\211'
            if((CardGame)node.slots[13] != null)
                node.slots[13] = null;
            if((CardGame)node.slots[12] != null)
                ActionDispatcher.releaseTree((CardGame)node.slots[12]);
            if((CardGame)node.slots[14] != null)
                node.slots[14] = null;
            if((CardGame)node.slots[15] != null)
                node.slots[15] = null;
            node.slots[9] = null;
            node.slots[5] = null;
            node.slots[6] = null;
            break;

        case 126: // '~'
            if((CardGame)node.slots[0] != null)
                node.slots[0] = null;
            if((CardGame)node.slots[2] != null)
                node.slots[2] = null;
            if((CardGame)node.slots[1] != null)
                node.slots[1] = null;
            break;

        case 28: // '\034'
            ((Vector)node.slots[7]).removeAllElements();
            // Type 28 nodes leave the update list of the active state after their list is emptied.
            ActionDispatcher.removeFromList(node, (CardGame)ComponentUtil.getActiveState().slots[8]);
            break;

        case 72: // 'H'
            node.slots[10] = null;
            node.slots[5] = null;
            break;

        case 132: // '\204'
            node.slots[5] = null;
            break;

        case 103: // 'g'
            node.slots[14] = null;
            node.slots[10] = null;
            node.slots[5] = null;
            break;

        case 117: // 'u'
            for(int j = 0; j < getCounter(0, node); j++)
                if(((CardGame[])node.slots[4])[j] != null)
                {
                    clearNode(((CardGame[])node.slots[4])[j]);
                    ((CardGame[])node.slots[4])[j] = null;
                }

            node.slots[4] = null;
            break;

        case 70: // 'F'
            node.slots[9] = null;
            node.slots[5] = null;
            node.slots[6] = null;
            break;

        case 171: // '\253'
            node.slots[9] = null;
            node.slots[5] = null;
            node.slots[6] = null;
            break;
        }
    }

    /**
     * Walks the slot 2 chain down to the node of type 130 and stores key in its counter 6.
     */
    public static void setKeySlot(int key, CardGame node)
    {
        if(node.type != 130)
        {
            setKeySlot(key, (CardGame)node.slots[2]);
        } else
        {
            Engine.setCounter(6, key, node);
        }
    }



    public static boolean handleKeyEvent(CardGame source, int code, int arg, CardGame list)
    {
        if(code == -107)
        {
            ActionDispatcher.onCancel(list);
            return true;
        }
        if(code == -128)
        {
            if((CardGame)list.slots[7] != null)
            {
                boolean highlight;
                if(arg != 0)
                    highlight = true;
                else
                    highlight = false;
                ActionDispatcher.setFlags(highlight, false, (CardGame)list.slots[7]);
                ActionDispatcher.setFlags(highlight, false, (CardGame)list.slots[8]);
            }
            // Code -128 only updates the highlight of slots 7 and 8 from arg and always reports the
            // event as unhandled.
            return false;
        }
        if(code == -125)
        {
            boolean onForwardArrow = (CardGame)list.slots[7] != null && ComponentUtil.containsNode(source, (CardGame)list.slots[7]);
            boolean onBackArrow = (CardGame)list.slots[8] != null && ComponentUtil.containsNode(source, (CardGame)list.slots[8]);
            if(arg == 0 || 3 == arg)
            {
                if(onForwardArrow || onBackArrow)
                    walkChain(list, -104, 1, list);
            } else
            if((1 == arg || 2 == arg) && ComponentUtil.getSlotValue(2, list) == 0)
            {
                if(onForwardArrow)
                    moveSelection(1, list);
                else
                if(onBackArrow)
                    moveSelection(-1, list);
            }
        } else
        if(code == -121 || code == -120 || code == -119)
        {
            byte step = 0;
            // When slot value 3 is set, directions 1 and 2 step the selection; otherwise
            // directions 3 and 4 do. step is -1, 0 or +1.
            if(ComponentUtil.getSlotValue(3, list) != 0)
            {
                if(arg == 1)
                    step = -1;
                else
                if(arg == 2)
                    step = (byte)1;
            } else
            if(arg == 3)
                step = -1;
            else
            if(arg == 4)
                step = (byte)1;
            if(step != 0)
            {
                if(getCountAt(1, list) <= 0)
                    return true;
                if((CardGame)list.slots[7] != null)
                {
                    CardGame arrow;
                    if(step == 1)
                        arrow = (CardGame)list.slots[7];
                    else
                        arrow = (CardGame)list.slots[8];
                    boolean enable = -121 != code;
                    ActionDispatcher.setShortAt(2, (short)(enable ? 1 : 0), list);
                    ComponentUtil.setEnabledState(enable, arrow);
                } else
                if(-121 == code)
                    walkChain(list, -104, 1, list);
                if(code == -119)
                    moveSelection(step, list);
                return true;
            } else
            {
                boolean found = false;
                if(list.type != 94)
                {
                    boolean locked = Engine.isLocked(list);
                    int index = 0;
                    // Searches the items for the first one whose key byte in slot value 6 equals
                    // arg; when the node is locked only items with non-zero slot value 2 are
                    // considered.
                    do
                    {
                        if(index >= getCountAt(1, list))
                            break;
                        CardGame item = ((CardGame[])list.slots[6])[index];
                        if(ComponentUtil.getSlotValue(2, item) != 0 || !locked)
                        {
label0:
                            {
                                if(arg == (byte)ComponentUtil.getSlotValue(6, item))
                                {
                                    Engine.select(index, true, true, true, list);
                                    boolean enable = -121 != code;
                                    ComponentUtil.setEnabledState(enable, item);
                                    found = true;
                                    break;
                                }
                                break label0;
                            }
                        }
                        index++;
                    } while(true);
                }
                if(found)
                    return true;
            }
        }
        return false;
    }


    private static CardGame hitTest(short x, short y, CardGame node)
    {
        boolean hasPhase;
        if(node.phase != 0)
            hasPhase = true;
        else
            hasPhase = false;
        if(hasPhase || !ComponentUtil.hasMode(node) || !ActionDispatcher.checkRange(x, y, node))
            return null;
        else
            return node;
    }


    public static void updateChildren(byte first, byte second, CardGame node)
    {
        ComponentUtil.applyAttributes(first, (CardGame)node.slots[5]);
        ComponentUtil.applyAttributes(second, (CardGame)node.slots[6]);
    }

    public static void loadFromStore(TextBuffer name, byte step, int size, boolean flag, CardGame buffer)
    {
        buffer.slots[2] = new byte[4];
        buffer.step = step;
        Engine.setCounter(3, -1, buffer);
        buffer.slots[3] = new TextBuffer(name);
        switch((byte)buffer.step)
        {
        case 0: // '\0'
            if(getCounter(3, buffer) < 0)
            {
                // size of the newest record in the store, if there is one
                TextBuffer storeName = (TextBuffer)buffer.slots[3];
                int recordSize = 0;
                RecordStore store = null;
                try
                {
                    store = RecordStore.openRecordStore(Engine.readString(storeName, 0, ActionDispatcher.countChars(storeName.chars)), true);
                    recordSize = store.getRecordSize(store.getNextRecordID() - 1);
                }
                catch(Exception ignored) { }
                try
                {
                    if(store != null)
                        store.closeRecordStore();
                }
                catch(Exception ignored) { }
                if(recordSize > 0)
                    Engine.setCounter(3, recordSize, buffer);
            }
            Engine.setCounter(0, getCounter(3, buffer), buffer);
            if(getCounter(0, buffer) > 0)
                buffer.slots[1] = new byte[getCounter(0, buffer)];
            if((byte[])buffer.slots[1] != null)
            {
                // The preallocated buffer only acts as a flag here; it is replaced by whatever
                // storeRecordData returns, and a null result sets length to -1.
                buffer.slots[1] = storeRecordData((TextBuffer)buffer.slots[3], null, 0, false);
                int length;
                if((byte[])buffer.slots[1] == null)
                {
                    length = -1;
                } else
                {
                    Engine.setCounter(0, ((byte[])buffer.slots[1]).length, buffer);
                    Engine.setCounter(3, getCounter(0, buffer), buffer);
                    length = getCounter(0, buffer);
                    Engine.setCounter(2, length, buffer);
                    Engine.setCounter(1, getSeatCount(), buffer);
                }
                if(length != -1)
                {
                    // the data is valid when the checksum over the payload matches the stored one
                    boolean valid;
                    if(getCounter(3, buffer) > getSeatCount())
                    {
                        int checksum = (int)ActionDispatcher.crc32((byte[])buffer.slots[1], getSeatCount(), getCounter(2, buffer) - getSeatCount());
                        Engine.setCounter(1, 0, buffer);
                        int storedChecksum = Engine.readInt(buffer);
                        Engine.setCounter(1, getSeatCount(), buffer);
                        valid = checksum == storedChecksum;
                    } else
                    {
                        valid = false;
                    }
                    buffer.mode = (short)(valid ? 1 : 0);
                    return;
                }
            }
            buffer.mode = 0;
            return;

        case 1: // '\001'
        case 2: // '\002'
            // For steps 1 and 2 the buffer is sized as payload size plus the header, and all
            // positions start just past the header, where writing begins.
            int header = getSeatCount();
            Engine.setCounter(0, size + header, buffer);
            buffer.slots[1] = new byte[getCounter(0, buffer)];
            Engine.setCounter(3, header, buffer);
            Engine.setCounter(1, header, buffer);
            Engine.setCounter(2, header, buffer);
            buffer.mode = 1;
            break;
        }
    }


    /**
     * The listed types are tested on their own bounds; every other type searches its children.
     */
    public static CardGame findTarget(short x, short y, CardGame node)
    {
        switch(node.type)
        {
        case 37: // '%'
        case 121: // 'y'
        default:
            return findNodeAt(x, y, node);

        case 4: // '\004'
        case 118: // 'v'
        case 140: // '\214'
        case 174: // '\256'
        case 177: // '\261'
            return hitTest(x, y, node);
        }
    }



    public static void finishNode(CardGame node)
    {
        switch(node.type)
        {
        case 9: // '\t'
            finishNode((CardGame)node.slots[29]);
            return;

        case 114: // 'r'
            if((byte)node.cursor != 4)
                Engine.flush(node);
            if(isFinalStage(resolveRoot((CardGame)((CardGame)node.slots[2]).slots[19])))
            {
                if((byte)node.cursor == 1)
                    Engine.advance(node);
                while(ActionDispatcher.isAllowed(node)) 
                    ComponentUtil.refreshSelection(node);
                if((byte)node.cursor == 11)
                    Engine.finalizeTurn(node);
            } else
            {
                while((byte)node.cursor != 11) 
                    ComponentUtil.refreshSelection(node);
                Engine.finalizeTurn(node);
            }
            handleOpcode(node);
            return;

        case 50: // '2'
            Engine.flush(node);
            Engine.advance(node);
            if(((CardGame)node.slots[2]).phase != 0)
                node.mode = 1;
            handleOpcode(node);
            return;

        case 64: // '@'
            Engine.flush(node);
            Engine.advance(node);
            if(((CardGame)node.slots[2]).phase != 0)
                node.mode = 1;
            handleOpcode(node);
            return;

        case 102: // 'f'
            ActionDispatcher.releaseResource(Engine.getResource((CardGame)node.slots[1]));
            Engine.flush(node);
            while((byte)node.mode != 0 && (byte)node.mode != 5) 
                Engine.advance(node);
            handleOpcode(node);
            return;

        case 106: // 'j'
            Engine.flush((CardGame)node.slots[1]);
            handleOpcode(node);
            return;

        case 165: // '\245'
            while((byte)node.step != 1) 
                Engine.advance(node);
            handleOpcode(node);
            return;

        case 130: // '\202'
            finishNode((CardGame)node.slots[6]);
            return;

        case 123: // '{'
            Engine.flush(node);
            if((byte)node.index == 5)
                Engine.advance(node);
            while((byte)node.index != 7 && (byte)node.index != 5 && (byte)node.index != 4) 
                Engine.advance(node);
            handleOpcode(node);
            return;

        case 199: // '\307'
            Engine.flush(node);
            handleOpcode(node);
            return;
        }
        handleOpcode(node);
    }

    public static void setGraphicsColor(int red, int green, int blue, CardGame target)
    {
        ((Graphics)target.slots[2]).setColor(red, green, blue);
    }



    public static void initNode(CardGame node)
    {
        switch(node.type)
        {
        case 71: // 'G'
            node.slots[1] = (CardGame)((CardGame)ComponentUtil.getActiveState().slots[12]).slots[0];
            if(((CardGame[])((CardGame)node.slots[1]).slots[0])[12] != null)
                ComponentUtil.forwardByte((byte)12, (CardGame)node.slots[1]);
            node.slots[3] = null;
            node.slots[3] = new CardGame(15, 53);
            spawnChild((byte)12, (CardGame)node.slots[3], 1, (CardGame)node.slots[1]);
            return;

        case 157: // '\235'
            CardGame reader = new CardGame(181);
            reader.slots[2] = (CardGame)node.slots[2]; ComponentUtil.seekStream(0, (CardGame)node.slots[2]);
            Engine.readInt(reader);
            Engine.setCounter(0, 0, node);
            Engine.setCounter(0, Engine.readInt(reader), node);
            short count = ComponentUtil.readShort(reader);
            // The array has one slot more than the count ints read, so its last element stays 0.
            node.slots[3] = new int[count + 1];
            for(int i = 0; i < count; i++)
            {
                int value = Engine.readInt(reader);
                ((int[])node.slots[3])[i] = value;
            }

            return;
        }
        node.slots[1] = (CardGame)((CardGame)ComponentUtil.getActiveState().slots[12]).slots[0];
        ActionDispatcher.prepareNode(node);
        node.slots[2] = new CardGame(6, 53);
        spawnChild((byte)10, (CardGame)node.slots[2], 1, (CardGame)node.slots[1]);
    }

    private static short findKnownId(short id)
    {
        short match = 1;
        for(int i = 0; i < 6; i++)
        {
            if(id == Engine.knownIds[i])
                return Engine.knownIds[i];
            if((id & 0xfff) == (Engine.knownIds[i] & 0xfff))
                match = Engine.knownIds[i];
        }

        return match;
    }



    public static CardGame nextChild(CardGame child, CardGame parent)
    {
        // Returns the child of parent after child, wrapping to index 0 past the last one.
        int index = ActionDispatcher.indexOf(child, parent) + 1;
        if(index >= getCounter(2, parent))
            index = 0;
        return ((CardGame[])parent.slots[1])[index];
    }


    public static void afterUpdate(CardGame node)
    {
        switch(node.type)
        {
        default:
            Engine.refresh(node);
            return;

        case 9: // '\t'
            byte index = (byte)node.index;
            Engine.refresh(node);
            switch(index)
            {
            default:
                break;

            case 7: // '\007'
                ((CardGame)node.slots[27]).cursor = 1;
                break;

            case 8: // '\b'
            case 9: // '\t'
                Engine.reload((CardGame)node.slots[29]);
                break;

            case 12: // '\f'
                resetNode((CardGame)node.slots[29]);
                break;

            case 14: // '\016'
                notifyChild((byte)8, (CardGame)node.slots[16]);
                break;

            case 21: // '\025'
                CardGame list = (CardGame)((CardGame)node.slots[31]).slots[8];
                CardGame first = (CardGame)((CardGame)node.slots[31]).slots[4];
                CardGame second = (CardGame)((CardGame)node.slots[31]).slots[13];
                CardGame third = (CardGame)((CardGame)node.slots[31]).slots[12];
                CardGame target = (CardGame)node.slots[28];
                ActionDispatcher.refreshChild(ActionDispatcher.indexOf(first, list), target);
                target = (CardGame)node.slots[28];
                ActionDispatcher.refreshChild(ActionDispatcher.indexOf(second, list), target);
                target = (CardGame)node.slots[28];
                ActionDispatcher.refreshChild(ActionDispatcher.indexOf(third, list), target);
                break;
            }
            if(!Engine.isFinished(node) && !Engine.isBusy((CardGame)node.slots[16]))
                Engine.applyStateCode((byte)1, node);
            return;

        case 25: // '\031'
            break;
        }
        if((byte)node.cursor == 30 || (byte)node.cursor == 29)
            ComponentUtil.cancelAction(node);
        ComponentUtil.setCursorAndStatus((byte)-1, node);
        ActionDispatcher.setEnabled(true, (CardGame)node.slots[21]);
        Engine.refresh(node);
    }


    public static void addEntry(int offset, int span, TextBuffer label, boolean atFront, int amount, CardGame owner)
    {
        ActionDispatcher.pushEntry(new CardGame(owner, (CardGame)owner.slots[10], (CardGame)owner.slots[9], offset, span, label, amount), atFront, owner);
    }



    public static void applyLayout(int kind, boolean apply, CardGame layout, CardGame target)
    {
        if(!apply)
        {
            switch(kind)
            {
            default:
                break;

            case 1: // '\001'
                ActionDispatcher.setOffsets(target.index, target.turn, layout);
                break;

            case 2: // '\002'
            case 3: // '\003'
                ActionDispatcher.setOffsets(target.cursor, target.step, layout);
                break;

            case 4: // '\004'
                storeQuad(target.index, target.turn, target.cursor, target.step, layout);
                break;

            case 5: // '\005'
                boolean active = ComponentUtil.hasMode(target);
                ((int[])layout.slots[2])[4] = active ? 1 : 0;
                break;
            }
            return;
        }
        short horizontal = 0;
        short vertical = 0;
        if(kind == 1 || kind == 2 || kind == 3)
        {
            int xValues[] = (int[])layout.slots[2];
            int yValues[] = (int[])layout.slots[2];
            if((byte)layout.phase != 0)
            {
                horizontal = (short)(xValues[0] + xValues[4]);
            } else
            {
                horizontal = (short)xValues[0];
            }
            if((byte)layout.phase != 0)
            {
                vertical = (short)(yValues[1] + yValues[5]);
            } else
            {
                vertical = (short)yValues[1];
            }
        }
        switch(kind)
        {
        default:
            break;

        case 1: // '\001'
            ActionDispatcher.setPosition(horizontal, vertical, target);
            break;

        case 2: // '\002'
            ComponentUtil.setSize(horizontal, vertical, target);
            break;

        case 3: // '\003'
            // centre the area inside target
            short left = (short)(ComponentUtil.getOffsetX(target) + (ComponentUtil.getWidth(target) >> 1) - (horizontal >> 1));
            short top = (short)(Engine.getOffsetY(target) + (ActionDispatcher.getHeight(target) >> 1) - (vertical >> 1));
            setDimensions(left, top, horizontal, vertical, target);
            break;

        case 4: // '\004'
            short bounds[] = ActionDispatcher.getSizeArray(layout);
            setDimensions(bounds[0], bounds[1], bounds[2], bounds[3], target);
            break;

        case 5: // '\005'
            boolean visible;
            if((ComponentUtil.getTotal(layout) & 1) != 0)
                visible = true;
            else
                visible = false;
            ActionDispatcher.setEnabled(visible, target);
            break;
        }
    }

    public static byte getModeByte(CardGame node)
    {
        return node.type != 33 ? (byte)node.mode : (byte)node.mode;
    }



	public final static boolean isEnabled(CardGame node)
	{
		switch (node.type)
		{
			case 9:
				if ((ActionDispatcher.isPairReady(node))&&((CardGame) node.slots[26]!=null)&&(isEnabled((CardGame) node.slots[26])))
					return ActionDispatcher.allChildrenReady((CardGame) node.slots[28]);
				break;
			case 10:
                                if ((CardGame) node.slots[4]==null)
                                    return false;
                                if (isEnabled((CardGame) node.slots[4])) {
                                    return true;
                                }
				break;
			case 14:
			case 138:
			case 151:
			case 179:
				return ActionDispatcher.isPairReady(node);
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
				if (((CardGame) node.slots[2]!=null) && (isEnabled((CardGame) node.slots[2])) && ((CardGame) node.slots[3]!=null) && (isEnabled((CardGame) node.slots[3]))) { return true; }
				break;
			case 35:
				if (((CardGame) node.slots[1]!=null)&&(isEnabled((CardGame) node.slots[1]))) {
					return true;
				}
				break;
			case 76:
				if (((CardGame) node.slots[1]!=null)&&(isEnabled((CardGame) node.slots[1])))
					return true;
				break;
			case 124:
				if (((CardGame) node.slots[1]!=null)&&(isEnabled((CardGame) node.slots[1])))
					return true;
				break;
			case 144:
				if (((CardGame) node.slots[0]!=null)&&(isEnabled((CardGame) node.slots[0])))
					return true;
				break;
			case 181:
				if ((byte) node.phase == 6)
					return true;
				break;
			default:
				{
					boolean childEnabled;
                                        if ((CardGame) node.slots[15]==null)
                                            childEnabled=true;
                                        else
                                            childEnabled=isEnabled((CardGame) node.slots[15]);
					if(ActionDispatcher.isPairReady(node) && childEnabled)
						return true;
				}
				break;
		}
		return false;
	}

	public final static void clearSlot(byte index, CardGame holder)
	{
		// Unlinking reads the entry at index, so it must run before the entry is nulled. An
		// empty slot makes this a no-op, so repeat calls are harmless.
		if (((CardGame[])holder.slots[0])[index]==null) return;
		ComponentUtil.unlinkSlot(index, holder);
		((CardGame[])holder.slots[0])[index] = null;
	}

	public final static void drawSprite(CardGame image, short x, short y, short sourceX, short sourceY, short width, short height, int flags, CardGame target)
	{
		short screenX = (short)(x+target.cursor);
		short screenY = (short)(y+target.selected);
		int transform = (flags & 0x70000);
		// transforms 4 to 7 swap width and height
		boolean swapAxes = (transform == 327680) || (transform == 393216) || (transform == 458752) || (transform == 262144);
		short areaX;
		short areaY;
		short areaWidth;
		short areaHeight;
		if (swapAxes)
		{
			areaX = screenX;
			areaY = screenY;
			areaWidth = height;
			areaHeight = width;
		} else
		{
			areaX = screenX;
			areaY = screenY;
			areaWidth = width;
			areaHeight = height;
		}
		// clip the area to the target's visible rectangle
		if (target.phase == 0)
		{
			short clipLeft = target.step;
			short clipTop = target.index;
			int clipRight = clipLeft+target.turn;
			int areaRight = areaX + areaWidth;
			int clipBottom = clipTop + target.mode;
			int areaBottom = areaY + areaHeight;
			if (clipLeft>areaX) areaX=clipLeft;
			if (clipTop>areaY) areaY=clipTop;
			if (clipRight<areaRight) areaRight=clipRight;
			if (clipBottom<areaBottom) areaBottom=clipBottom;
			areaWidth = (short)(areaRight- areaX);
			areaHeight = (short)(areaBottom - areaY);
		}
		if ((areaWidth<=0)||(areaHeight<=0)) return;
		boolean flipX = isSpecialState(flags);
		boolean flipY = Engine.isMirrored(flags);
		int regionX;
		int regionY;
		if (swapAxes)
		{
			if (flipX) {
				regionX = sourceX + (screenY + width - (areaY + areaHeight));
			} else {
				regionX = sourceX + (areaY - screenY);
			}
			if (flipY) {
				regionY = sourceY + (screenX + height - (areaX + areaWidth));
			} else {
				regionY = sourceY + (areaX - screenX);
			}
		}
		else
		{
			if (flipX) {
				regionX = sourceX + (screenX + width - (areaX + areaWidth));
			} else {
				regionX = sourceX + (areaX - screenX);
			}
			if (flipY) {
				regionY = sourceY + (screenY + height - (areaY + areaHeight));
			} else {
				regionY = sourceY + (areaY - screenY);
			}
		}
		ActionDispatcher.setClipRect(areaX,areaY,areaWidth,areaHeight, target);
		Graphics g=(Graphics)target.slots[2];
		// Anchor 20 is Graphics.TOP | Graphics.LEFT, so (areaX, areaY) is the top-left corner of the
		// clipped area on screen. Bits 16 to 18 of flags, shifted down, give the transform 0 to
		// 7 that drawRegion expects; its width and height are the source region's, so transforms
		// 4 to 7 take the clipped area's height as the width.
		g.drawRegion((Image)image.slots[1], regionX, regionY, swapAxes ? areaHeight : areaWidth, swapAxes ? areaWidth : areaHeight, (flags & 0x70000) >>> 16, areaX, areaY, 20);
	}

	public final static void setSelection(byte selection, CardGame node)
	{
		if ((byte)ComponentUtil.getSlotValue(0, node) != selection)
		{
			ActionDispatcher.setShortAt(0, selection, node);
			if (ComponentUtil.hasMode(node))
				ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
		}
	}

	public final static void refresh(CardGame screen)
	{
            switch (screen.type) {
                case 9:
				if (((CardGame) screen.slots[7] == null) || !(ActionDispatcher.isChildActive((CardGame) screen.slots[7])))
				{
					Engine.clearNodeState(screen);
					Engine.addChild((CardGame) screen.slots[11], ((CardGame)ComponentUtil.getActiveState().slots[8]));
					if (!Engine.hasPendingRemoval(screen))
                                                if  (!Engine.isBusy((CardGame) screen.slots[16]))
                                                    Engine.applyStateCode((byte)1, screen);
				}
			break;
                case 14:
                case 84:
                case 138:
                case 151:
                case 179:
					Engine.clearNodeState(screen);
                    break;
                case 25:
				Engine.addChild((CardGame) screen.slots[11], ((CardGame)ComponentUtil.getActiveState().slots[8]));
                                  if (screen.turn != 0)
				{
					int index;
					if (getCounter(8,screen)==0) index=ComponentUtil.computeIndex(screen);
					else index=getCounter(8,screen);
					Engine.setSelected(index,false,(CardGame)screen.slots[16]);
                                        updateLayout(true,screen);
				}
				Engine.getTemplate().phase=1;
                                Engine.releaseNode((CardGame)screen.slots[11]);
				break;
                case 27:
						ComponentUtil.advanceSelection(screen);
						 boolean emptied = getCountAt(1, (CardGame)(Engine.getEntry(4, (CardGame)screen.slots[6])))==0;
						 if (emptied)
                                                     ActionDispatcher.refreshAll(false,screen);
                                    break;
                case 91:
                case 186:
					Engine.clearNodeState(screen);
                                        Engine.releaseNode((CardGame)screen.slots[16]);
                                        Engine.releaseNode((CardGame)screen.slots[17]);
                                        break;
                case 198:
					Engine.clearNodeState(screen);
                                        Engine.releaseNode((CardGame)screen.slots[16]);
                    break;
                default:
						ComponentUtil.advanceSelection(screen);
                             break;
            }
	}

	public static void initNodes(CardGame screen)
	{
            // slots[11] is built only once. Type 9 gets a 169 node. All other types get a 108 node
            // with phase 0. Either way the node points back to the screen through its slots[5].
            if (screen.slots[11]==null)
            {
                    CardGame activeState=ComponentUtil.getActiveState();
		if (screen.type!=9) {
		screen.slots[11]=new CardGame(108);
		((CardGame)screen.slots[11]).phase=0;
		} else
		screen.slots[11]=new CardGame(169);
		((CardGame)screen.slots[11]).slots[5]=screen;
					setDimensions(
							ComponentUtil.getOffsetX(activeState), Engine.getOffsetY(activeState),
							ComponentUtil.getWidth(activeState),
							ActionDispatcher.getHeight(activeState),  ((CardGame)screen.slots[11]));
                                                Engine.initFrames(screen);
            }
            if (screen.slots[12]!=null) {
                ((CardGame)screen.slots[10]).slots[0]=(CardGame)Engine.getEntry(1, (CardGame)screen.slots[6]);
                ((CardGame)screen.slots[9]).slots[0]=(CardGame)Engine.getEntry(2, (CardGame)screen.slots[6]);

                ComponentUtil.linkChild((CardGame)screen.slots[11], (CardGame)screen.slots[12]);
                }
                if (screen.slots[2]!=null) {
                ComponentUtil.linkChild((CardGame)screen.slots[11], (CardGame)screen.slots[2]);
                ActionDispatcher.setEnabled(false, (CardGame)screen.slots[2]);
		}
	}

        /**
         * Binds a screen to its loaded layout (slots[6], the table ComponentUtil.linkChild read) when
         * it is built: position 0 is the root view (slots[12]), position 3 the list of the list
         * screens (slots[16]), positions 1..4 of the title bar's table (slots[14], type 1) its parts;
         * initNodes then takes the soft-key contents (positions 1, 2) and hangs the root under the
         * screen's view node (slots[11]). The teardown is ComponentUtil.releaseScreen.
         */
        public static void bindScreen(CardGame screen)
        {
            CardGame table=(CardGame)screen.slots[6];
            // A help screen (91, 186): 3 its text view, 4 the topic selector (slots[17]).
            if (screen.type==91 || screen.type==186) {
                screen.slots[16]=(CardGame)Engine.getEntry(3, table);
                screen.slots[17]=(CardGame)Engine.getEntry(4, table);
            }
            screen.slots[12]=(CardGame)Engine.getEntry(0, table);
            if (screen.type==13 || screen.type==27 || screen.type==107 || screen.type==122 || screen.type==158 || screen.type==168 || screen.type==0 || screen.type==25 || screen.type==86)
                screen.slots[16]=(CardGame)Engine.getEntry(3, table);
            // The quick game's rows 0..2 each end with their own list: difficulty (slots[19]),
            // game type (18) and blinds (17).
            if (screen.type==122)
                for (int i=0; i<3; i++)
                    screen.slots[19-i]=Engine.getChild(0, ComponentUtil.getSlotAt(i, (CardGame)screen.slots[16]));
            // The statistics screen's rows go into a second list (position 4).
            if (screen.type==168)
                screen.slots[17]=(CardGame)Engine.getEntry(4, table);
            if (screen.type==25) {
                // The venue strip (8), the info button (20) and the slide: a timeline (28, with its
                // Integer at 29) on channel 11 of the channel table, its track moving the strip
                // through the track's keys (updateLayout writes them; the teardown clears 20-24).
                screen.slots[23]=(CardGame)Engine.getEntry(8, table);
                screen.slots[21]=(CardGame)Engine.getEntry(20, table);
                ActionDispatcher.createRange(table, (byte) 11, 28, 1, (CardGame)screen.slots[17]);
                screen.slots[20]=(CardGame)Engine.getEntry(28, table);
                CardGame track=Engine.getSlot(0, (CardGame)screen.slots[20]);
                track.slots[1]=screen.slots[23];
                screen.slots[22]=track;
                screen.slots[24]=(short[])track.slots[3];
            }
            // The splashes (14, 138, 151: 14 slots) have no title bar.
            CardGame bar=screen.slots.length>14 ? (CardGame)screen.slots[14] : null;
            if (bar!=null) {
                CardGame barTable=(CardGame)((CardGame)bar.slots[0]).slots[1];
                for (int i=1; i<=4; i++)
                    bar.slots[i]=Engine.getEntry(i, barTable);
                // Part 1 is the bar's number display (184) around its label: the title text goes
                // through it (applyLocale), and the main menu counts the chips up in it
                // (ActionDispatcher.commitChange -> assignChannel reads its label, keys, track).
                bar.slots[1]=new CardGame((CardGame)bar.slots[1], 184);
            }
            // Options (58): 4..7 are its setting selectors (ComponentUtil.dispatch), which sit in
            // the list's frame (3) and rows (8..11), so the list itself comes last (12).
            if (screen.type==58)
                screen.slots[16]=(CardGame)Engine.getEntry(12, table);
            initNodes(screen);
        }

        public final static void closeAll(CardGame parent)
        {
            for (int i = 0; i < getCounter(0,parent); i++)
		closeChild(false, ((CardGame[])parent.slots[1])[i]);
        }

	// writes the decimal digits right-aligned before index 15 and returns the first index
	public static int formatNumber(short[] digits, int value)
	{
		boolean negative = false;
		if (value < 0)
		{
			negative = true;
			value = -value;
		}
		int pos = 15;
		digits[15] = 0;
		do
		{
			pos--;
			digits[pos] = (short)(48 + value % 10);
			value /= 10;
		} while (value != 0);
		if (negative)
		{
			pos--;
			digits[pos] = 45;
		}
		return pos;
	}

	public static void bindActiveNodes(CardGame list, CardGame parent)
	{
		for (CardGame node = (CardGame)parent.slots[4]; node != null; node = (CardGame)node.slots[0])
		{
			if (ComponentUtil.hasMode(node))
				bindNode(list, node);
		}
	}

	public static void resetNode(CardGame node)
	{
		short type = node.type;
		if (type != 195)
		{
			if (type != 101)
			{
				if (type != 139)
				{
					Engine.setCounter(2, 0, node);
					node.mode = 1;
					return;
				}
				resetNode((CardGame)node.slots[0]);
				return;
			}
			Engine.resetSlot(0, node);
			return;
		}
		CardGame holder = (CardGame)node.slots[1];
		if (holder != null)
		{
			if ((Player)holder.slots[2] == null)
				return;
			ComponentUtil.acquireLock();
			if (Engine.testPlayerFlag((byte)0, holder))
			{
				if (!ActionDispatcher.isPlayerReady(node) && !ActionDispatcher.isPending(node))
				{
					releaseLock();
					return;
				}
				if (Engine.testPlayerFlag((byte)1, holder))
				{
					ComponentUtil.acquireLock();
					node.step = 0;
					CardGame media = (CardGame)node.slots[1];
					ComponentUtil.acquireLock();
					ComponentUtil.prepareNode(media);
					playNode(media);
					releaseLock();
					resumeNode(node);
					ComponentUtil.setLooping(node.phase != 0, node);
					releaseLock();
				}
				else
				{
					ComponentUtil.stopNode(holder);
					node.step = 0;
				}
			}
			else
			{
				ComponentUtil.acquireLock();
				try {
					if (ActionDispatcher.isPlayerReady(node))
					{
						((Player)((CardGame)node.slots[1]).slots[2]).stop();
						node.step = 1;
					}
				} catch (Throwable ignored) {}
				releaseLock();
				try {
					node.step = 0;
					((Player)holder.slots[2]).setMediaTime(0L);
				} catch (Throwable ignored) {}
			}
			releaseLock();
		}
	}

	public static void addItem(TextBuffer label, int amount, boolean atFront, CardGame owner)
	{
		ActionDispatcher.pushEntry(new CardGame(owner, (CardGame)owner.slots[10], (CardGame)owner.slots[9], label, amount), atFront, owner);
	}

	public static CardGame getTarget(CardGame node)
	{
		switch (node.type)
		{
			case 0:
			case 13:
			case 15:
			case 25:
			case 58:
			case 86:
			case 107:
			case 122:
			case 158:
			case 168:
			case 91:
			case 186:
			case 198:
				if (ComponentUtil.getSlotValue(3, (CardGame)node.slots[16]) != 0)
					return (CardGame)node.slots[16];
				return null;
			case 18:
			case 24:
			case 96:
				return (CardGame)Engine.getEntry(9, (CardGame)((CardGame)node.slots[3]).slots[1]);
			case 27:
				return (CardGame)Engine.getEntry(4, (CardGame)node.slots[6]);
			case 34:
				return (CardGame)node.slots[17];
			case 116:
			case 150:
			case 192:
			case 193:
				return (CardGame)Engine.getEntry(5, (CardGame)((CardGame)node.slots[3]).slots[1]);
			case 145:
				return (CardGame)node.slots[11];
			default:
				return null;
		}
	}

	public final static boolean isStateActive(CardGame node)
	{
		int state = getCounter(2, node);
		return (state == 2) || (state == 3);
	}

	public final static void dispatchSlot(int index, CardGame[] lanes)
	{
		CardGame lane = lanes[0];
		CardGame activeState = ComponentUtil.getActiveState();
		switch (index)
		{
			case 0:
                                CardGame part=(CardGame)((CardGame)activeState.slots[12]).slots[18];
                                Engine.linkNodes(Engine.getNodeAt(0, lane), part);
				break;
			case 1:
                                part=(CardGame)((CardGame)activeState.slots[12]).slots[19];
			        Engine.linkNodes(Engine.getNodeAt(1, lane), part);
				break;
			case 4:
                                part=(CardGame)((CardGame)activeState.slots[12]).slots[9];
			        Engine.linkNodes(Engine.getNodeAt(4, lane), part);
				break;
			case 5:
                                part=(CardGame)((CardGame)activeState.slots[12]).slots[2];
			        Engine.linkNodes(Engine.getNodeAt(5, lane), part);
				break;
			case 6:
                                part=(CardGame)((CardGame)activeState.slots[12]).slots[21];
			        Engine.linkNodes(Engine.getNodeAt(6, lane), part);
				break;
			case 7:
                                part=(CardGame)((CardGame)activeState.slots[12]).slots[8];
			        Engine.linkNodes(Engine.getNodeAt(7, lane), part);
				break;
			case 2:
			case 3:
			default:
				break;
		}
	}

	public static void init(CardGame rootView)
	{
		ActionDispatcher.markDirty(rootView);
		rootView.pending = -1;
		rootView.slots[9] = null;
		rootView.slots[10] = new short[33];
		ActionDispatcher.setShortAt(4, (short)1, rootView);
                ActionDispatcher.setShortAt(2, (short)1, rootView);

		Engine.setValue(1, 0, rootView);
		ActionDispatcher.setShortAt(5, (short)1, rootView);
		ActionDispatcher.setShortAt(7, (short)0, rootView);

		rootView.slots[8] = new CardGame(197);
		Engine.menuRoot.slots[2] = rootView;
		rootView.slots[6] = rootView;
		short[] bounds=(short[])Engine.screenBounds.slots[1];
		setDimensions(bounds[0],bounds[1], bounds[2], bounds[3], rootView);
                Engine.menuRoot.slots[1] = rootView;
		CardGame menuRoot=Engine.menuRoot;
		if (menuRoot.slots[4] == null) {
			menuRoot.slots[4] = new CardGame(128);
		}
		rootView.slots[9] = new long[2];
		((long[])rootView.slots[9])[0] = System.currentTimeMillis();
		((long[])rootView.slots[9])[1] = 0L;
	}

	public final static void refreshSlots(byte round, CardGame board)
	{
		switch (round)
		{
			case 0:
					for (int i = 0; i < 5; i++) {
						ActionDispatcher.setEnabled(false, (CardGame)((CardGame[])board.slots[0])[i].slots[11]);
					}
					break;
                        case 2:
					for (int i=0;i<=2;i++) {
						ActionDispatcher.setEnabled(true, (CardGame)((CardGame[])board.slots[0])[i].slots[11]);
	                }
					ActionDispatcher.setEnabled(false, (CardGame)((CardGame[])board.slots[0])[3].slots[11]);
					ActionDispatcher.setEnabled(false, (CardGame)((CardGame[])board.slots[0])[4].slots[11]);
                    break;
                        case 3:
    					ActionDispatcher.setEnabled(true, (CardGame)((CardGame[])board.slots[0])[3].slots[11]);
    					ActionDispatcher.setEnabled(false, (CardGame)((CardGame[])board.slots[0])[4].slots[11]);
                        break;
                        case 4:
                				ActionDispatcher.setEnabled(true, (CardGame)((CardGame[])board.slots[0])[4].slots[11]);
					break;
                        default:
					break;
                    }
            }

	public final static int getFlags2(CardGame node)
	{
		return getCounter(1, node) << 0;
	}

	public static void notifySlot(byte index, CardGame holder)
	{
		performAction((byte)2, false, ((CardGame[])holder.slots[4])[index]);
	}

	public final static void performAction(byte action, boolean keepSeatFlag, CardGame view)
	{
		switch (action)
		{
			case 1:
                            ComponentUtil.updateButtons((byte)1, view);
				break;
			case 0:
				{
					CardGame node = (CardGame)ComponentUtil.getLayerBase().slots[8];
					ComponentUtil.findSlot((byte)ComponentUtil.getSlotValue(5, view), node).mode=1;
                                    ComponentUtil.updateButtons((byte)0, view);
					if (!keepSeatFlag) {
						node = (CardGame)ComponentUtil.getActiveState().slots[12];
                                                node = (CardGame)node.slots[12];
						ActionDispatcher.toggleSeatFlag(7,false,node);
					}
					break;
				}
				case 4:
                    ComponentUtil.updateButtons((byte)2, view);
                    break;
			case 3:
				if (view.type== 137) {
								ComponentUtil.applyLocale(new TextBuffer(), (CardGame)view.slots[13]);
								ComponentUtil.applyLocale(new TextBuffer(), (CardGame)view.slots[9]);
						ActionDispatcher.setEnabled(false, (CardGame)view.slots[7]);
						ActionDispatcher.setShortAt(4, (short)1, view);
				} else {
					ActionDispatcher.setEnabled(false, (CardGame)view.slots[7]);
					ActionDispatcher.setShortAt(4, (short)1, view);
				}
				break;
			case 5:
							ComponentUtil.handleEvent(view);
					break;
		}
	}

	public final static int getPlayerState(CardGame channel){
		int state;
		ComponentUtil.acquireLock();
		state=0;
		if (channel.slots[2]!=null) {
			state=((Player)channel.slots[2]).getState();
		}
		releaseLock();
		return state;
	}

	public static void computeOffset(short[] offset, CardGame element, boolean alignEnd, CardGame container)
	{
		int endX = 0;
		int endY = 0;
		int startX = 0;
		int startY = 0;
		CardGame ancestor=(CardGame)element.slots[1];
		while ((ancestor!=null)&&(ancestor!=container)) {
			startX+=ComponentUtil.getOffsetX(ancestor)-ComponentUtil.getSlotValue(0, ancestor);
			startY+=(Engine.getOffsetY(ancestor)-ComponentUtil.getSlotValue(1, ancestor));
			ancestor=(CardGame) ancestor.slots[1];
		}
		if (ancestor==null) {
			offset[0]=0;
			offset[1]=0;
			return;
		}
		startX+=(ComponentUtil.getOffsetX(element)-ComponentUtil.getSlotValue(0, container));
		startY+=(Engine.getOffsetY(element)-ComponentUtil.getSlotValue(1, container));
		endX = startX + ComponentUtil.getWidth(element) - container.cursor;
		endY = startY + ActionDispatcher.getHeight(element) - container.step;
		boolean tooWide = ComponentUtil.getWidth(element) > container.cursor;
		boolean tooTall = ActionDispatcher.getHeight(element) > container.step;
		int offsetX = 0;
		int offsetY = 0;
		// When the element is larger than the container on an axis, alignEnd chooses which
		// edge to align to. Otherwise the offset is set only if the element sticks out past the
		// start (negative) or the end (positive), and the end wins.
		if (tooWide)
		{
			offsetX = alignEnd ? endX : startX;
		}
		else
		{
			if (startX < 0)
			{
				offsetX = startX;
			}
			if (endX > 0)
			{
				offsetX = endX;
			}
		}
		if (tooTall)
		{
			offsetY = alignEnd ? endY : startY;
		}
		else
		{
			if (startY < 0)
			{
				offsetY = startY;
			}
			if (endY > 0)
			{
				offsetY = endY;
			}
		}
		offset[0] = ((short)offsetX);
		offset[1] = ((short)offsetY);
	}

	public final static void updateMode(CardGame blinds)
	{
		Engine.setCounter(2, getCounter(2, blinds) + 1,blinds);
		CardGame profile = (CardGame)blinds.slots[1];
		int targetMoves = 0;
		switch (ComponentUtil.getSlotCount(profile)) {
			case 0:
				targetMoves = 5;
				break;
			case 1:
				targetMoves = 10;
				break;
			case 2:
				targetMoves = 5;
				break;
			case 3:
				targetMoves = 5;
				break;
			default:
				break;
		}
		int targetCap = 0;
		switch (ComponentUtil.getSlotCount(profile)) {
			case 0:
			case 1:
				targetCap = 3;
				break;
			case 2:
			case 3:
				targetCap = 6;
				break;
			default:
				break;
		}
		if ((getCounter(2, blinds) % targetMoves == 0) && (getCounter(1, blinds) < targetCap)) {
			boolean capped = false;
			if (getCounter(1, (CardGame)blinds.slots[1]) == 2) {
				int level = getCounter(1, blinds);
				CardGame owner = (CardGame)blinds.slots[1];
				int limit = 3;
				switch (getCounter(7, owner)) {
					case 1:
						limit = 3;
						break;
					case 2:
						limit = 5;
						break;
					case 3:
						limit = 6;
						break;
					default:
						break;
				}
				capped = level >= limit;
			}
			if (!capped) {
				Engine.setCounter(1, getCounter(1, blinds)+1, blinds);
				blinds.phase=1;
                		Engine.setCounter(0, getCounter(1, blinds), profile);
				return;
			}
		}
		blinds.phase=0;
	}

	public static void collectSorted(Vector winners, int layer, CardGame seats)
	{
		winners.removeAllElements();
		Vector matches = new Vector(0, 32);
		ActionDispatcher.collectMatches(matches, layer, seats);
		// collectMatches must yield at least one element, because elementAt(0) throws on an empty
		// Vector.
		int best = (getCounter(3, (CardGame)matches.elementAt(0)));
		winners.insertElementAt((CardGame)matches.elementAt(0), 0);
		int count = 1;
		for (int i = 1; i < matches.size(); i++)
		{
			int order = ComponentUtil.compareNibbles(best, getCounter(3, (CardGame)matches.elementAt(i)));
			if (order == 0)
			{
				winners.insertElementAt((CardGame)matches.elementAt(i), count);
				count++;
			}
			else if (order < 0)
			{
				winners.removeAllElements();
				winners.insertElementAt((CardGame)matches.elementAt(i), 0);
				count = 1;
				best = getCounter(3, (CardGame)matches.elementAt(i));
			}
		}
		matches.removeAllElements();
		return;
	}

	public final static void closeStream(CardGame source)
	{
		try {
			((InputStream)source.slots[3]).close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		source.slots[3] = null;
	}

    public final static void setPosition(short x, short y, CardGame node)
    {
            ActionDispatcher.setShortAt(0, x, node);
            ActionDispatcher.setShortAt(1, y, node);
            if (ComponentUtil.hasMode(node)) { ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState()); }
    }

    public final static void setupAnim(CardGame node)
    {
        CardGame table = (CardGame)((CardGame)node.slots[2]).slots[1];
        node.slots[7] = (CardGame)Engine.getEntry(0, (CardGame)((CardGame)node.slots[3]).slots[1]);
        node.slots[4] = new CardGame((CardGame)Engine.getEntry(17, table), 67);
        CardGame frame = (CardGame)node.slots[4];
        short[] bounds=ActionDispatcher.getSizeArray((CardGame)node.slots[7]);
        setDimensions(bounds[0],bounds[1], bounds[2], bounds[3], frame);
        node.slots[8] = (CardGame)Engine.getEntry(3, table);
    }

    public final static int getPenalty(CardGame node)
    {
        switch (node.type)
	{
            case 96:
                int penalty=0;
		if ((byte)node.mode==7)
                    penalty = -20;
                return penalty;
            case 145:
		CardGame holder = (CardGame)((CardGame)ComponentUtil.getActiveState().slots[12]).slots[2];
                return hasEnoughChips(getCounter(1, node), holder)?
                (Integer)Engine.getEntry(4, (CardGame)((CardGame)node.slots[3]).slots[1]) : 0;
            default:
                return (Integer)Engine.getEntry(4, (CardGame)((CardGame)node.slots[3]).slots[1]);
            }
     }

    public final static void forwardUpdate(CardGame source, CardGame first, CardGame second, CardGame node) {
        ActionDispatcher.attachParts(source,first,second,(CardGame)node.slots[5]);
    }



    public static void setPendingByte(byte value, int index, CardGame game) {
        switch (game.type) {
            case 6:
                game.mode = value;
                setKeySlot(index, game);
                break;
            case 50:
                game.step = value;
                setKeySlot(index, game);
                break;
            case 64:
                game.step = value;
                setKeySlot(index, game);
                break;
            case 102:
                game.mode = value;
                setKeySlot(index, game);
                break;
            case 114:
                game.cursor = value;
                setKeySlot(index, game);
                break;
            case 123:
                game.index = value;
                setKeySlot(index, game);
                break;
            case 156:
                game.mode = value;
                setKeySlot(index, game);
                break;
            case 165:
                game.step = value;
                setKeySlot(index, game);
                break;
            case 199:
                game.step = value;
                setKeySlot(index, game);
                break;
            case 201:
                game.mode = value;
                setKeySlot(index, game);
                break;
            default:
                game.mode = value;
                setKeySlot(index, game);
                break;
        }
    }

    public static void applyLayout(CardGame game, TextBuffer text, boolean persist) {
        CardGame slider = Engine.getChild(0, game);
        CardGame goal = Engine.getChild(1, game);
        CardGame start = Engine.getChild(0, goal);
        CardGame end = Engine.getChild(1, goal);

        short minimum = ComponentUtil.getWidth(game);
        short available = ActionDispatcher.getHeight(game);
        int height = available;
        short maximum = ActionDispatcher.getHeight(goal);

        game.slots[7] = end;
        game.slots[8] = start;
        game.slots[9] = slider;

        CardGame display = ((CardGame[]) game.slots[6])[0];
        ComponentUtil.linkChild(slider, display);
        ComponentUtil.setSize(minimum, available, display);
        ComponentUtil.applyLocale(text, display);

        short slots = ComponentUtil.getCount(display);
        short preferred = ComponentUtil.getSlotValue(2, display);

        if (preferred > (available / slots)) {
            height = slots * ((available - maximum) / slots);
            ActionDispatcher.setPosition(ComponentUtil.getOffsetX(goal), (short) (available - maximum), goal);
            ActionDispatcher.setEnabled(true, goal);
        } else {
            if (persist) {
                height = slots * preferred;
                ActionDispatcher.setPosition(ComponentUtil.getOffsetX(goal), (short) (height - maximum), goal);
                ComponentUtil.setSize(ComponentUtil.getWidth(game), (short) height, game);
            }
            ActionDispatcher.setEnabled(false, goal);
        }
        ComponentUtil.setSize(minimum, (short) height, slider);
        ActionDispatcher.updateRange(game);
    }

    public static void setFlagAndApply(int value, CardGame game) {
        setActiveFlag(value != 0, game);
        ComponentUtil.setOptionValue((short) (byte) value, (CardGame) game.slots[0]);
    }

    public static void buildTable(CardGame game) {
        CardGame cards = new CardGame(51);
        ActionDispatcher.copyBuffer((ByteQueue) cards.slots[1], (ByteQueue) game.slots[3]);
        fillBytes((byte[]) game.slots[2], 5);
        Engine.setCounter(0, 0, game);

        for (int i = 0; i < (byte) game.mode + 3; i++) {
            byte card = ((byte[]) game.slots[1])[i];
            int index = Engine.findInQueue(card, (ByteQueue) game.slots[3]);
            if (index >= 0) {
                ComponentUtil.removeAt(index, (ByteQueue) game.slots[3]);
            }
            ((byte[]) game.slots[2])[getCounter(0, game)] = card;
            Engine.setCounter(0, getCounter(0, game) + 1, game);
        }

        game.turn = 0;
        clearCache((CardGame) game.slots[5]);

        CardGame display = (CardGame) game.slots[5];
        ComponentUtil.fillFrames((byte[]) game.slots[2], getCounter(0, game), display);
        game.step = 0;
    }

    public static void storeQuad(short value, short score, short banner, short total, CardGame game) {
        ((int[]) game.slots[2])[4] = value;
        ((int[]) game.slots[2])[5] = score;
        ((int[]) game.slots[2])[6] = banner;
        ((int[]) game.slots[2])[7] = total;
    }

    public static void emitSymbols(byte[] symbols, int count, CardGame game) {
        for (byte i = 0; i < (byte) count; i++) {
            byte value = symbols[i];
            int number = value & 0xF;

            ActionDispatcher.writeByte(value, ((ByteQueue[]) game.slots[5])[1 + number]);
            if (number == 12) {
                ActionDispatcher.writeByte(value, ((ByteQueue[]) game.slots[5])[0]);
            }
        }

        for (byte rank = 13; rank >= 0; rank--) {
            byte pairs = (byte) ((ByteQueue[]) game.slots[5])[rank].size;
            if (pairs <= 0) {
                continue;
            }

            ((byte[]) game.slots[2])[getCounter(0, game)] = rank;
            Engine.setCounter(0, getCounter(0, game) + 1, game);

            if (rank > 0) {
                ActionDispatcher.writeByte(rank, ((ByteQueue[]) game.slots[6])[pairs - 1]);
                for (short step = 0; step < pairs; step++) {
                    byte value = ((ByteQueue[]) game.slots[5])[rank].data[step];
                    int group = (value & 48) >> 4;
                    ActionDispatcher.writeByte(value, ((ByteQueue[]) game.slots[7])[group]);
                }
            }
        }
    }

    private static int adjustMask(int base, boolean horizontal, boolean vertical) {
        int extra = 0;
        if (horizontal) {
            extra |= 524288;
        }
        if (vertical) {
            extra |= 1048576;
        }
        return (base & ~0x180000) | extra;
    }

    public static void processChildren(CardGame game) {
        switch (game.type) {
            default:
                Vector children = (Vector) game.slots[1];
                for (int i = 0; i < children.size(); i++) {
                    if ((CardGame) children.elementAt(i) == null) {
                        continue;
                    }
                    ActionDispatcher.removeFromList((CardGame) children.elementAt(i), game);
                }
                break;
            case 182:
                processChildren((CardGame) game.slots[2]);
                Engine.setCounter(0, -1, game);

                if ((CardGame) game.slots[1] != null
                        && ((CardGame[]) ((CardGame) game.slots[1]).slots[0])[10] != null) {
                    Engine.setCounter(1, 1, ((CardGame[]) ((CardGame) game.slots[1]).slots[0])[10]);
                }
                break;
        }
    }

    private static void computeActions(CardGame game) {
        CardGame root = Engine.getHolder((CardGame) game.slots[1]);
        CardGame grid = (CardGame) ((CardGame) game.slots[3]).slots[8];

        int total = getLastIndex(grid);
        boolean locked = ComponentUtil.isLastRound((CardGame) game.slots[3]);

        for (int i = 0; i < total; i++) {
            if (!locked && !ActionDispatcher.checkCode((byte) i, grid)) {
                continue;
            }

            CardGame node = ComponentUtil.findSlot((byte) i, grid);
            if (!isFinalStage(node)) {
                continue;
            }

            if (ActionDispatcher.getKindByte(node) == 3 && node.mode == 0) {
                notifySlot((byte) i, root);
            } else {
                CardGame target = ((CardGame[]) root.slots[4])[(byte) i];
                performAction((byte) 0, false, target);
            }
        }

        game.phase = 1;
    }

    public static CardGame getSubNode(CardGame game) {
        return (CardGame) game.slots[2];
    }

    /**
     * Hands a screen to the screen manager (type 57, ticked in executeOpcode case 57). The screen
     * on show (slots[0]) goes to slots[3] to be closed and the new one waits in slots[2] until
     * that is released; with none on show it comes in at once as the head (slots[1]). The
     * manager's tick node (slots[4]) joins the tick list until nothing is pending.
     */
    public static void linkChild(CardGame screen, CardGame manager) {
        if ((CardGame) manager.slots[0] != null) {
            manager.slots[3] = manager.slots[0];
            manager.slots[0] = null;
            manager.slots[2] = screen;
        } else {
            manager.slots[1] = screen;
        }
        Engine.addChild((CardGame) manager.slots[4], (CardGame) ComponentUtil.getActiveState().slots[8]);
    }

    public static void applyShifts(int index, CardGame source, short x, short y, short width, short height, boolean invertX, boolean invertY, boolean mirror, boolean frame, CardGame repeat) {
        int base = invertX ? (invertY ? 196608 : 131072) : (invertY ? 65536 : 0);
        int mask = adjustMask(base | 255, mirror, frame);

        short output = x;
        short baseline = y;
        if (invertX) {
            output = (short) (output + Engine.cell(index, 6, (short[]) repeat.slots[1])
                    - Engine.cell(index, 4, (short[]) repeat.slots[1])
                    - Engine.cell(index, 2, (short[]) repeat.slots[1]));
        } else {
            output = (short) (output + Engine.cell(index, 4, (short[]) repeat.slots[1]));
        }

        if (invertY) {
            baseline = (short) (baseline + Engine.cell(index, 7, (short[]) repeat.slots[1])
                    - Engine.cell(index, 5, (short[]) repeat.slots[1])
                    - Engine.cell(index, 3, (short[]) repeat.slots[1]));
        } else {
            baseline = (short) (baseline + Engine.cell(index, 5, (short[]) repeat.slots[1]));
        }

        if (mirror || frame) {
            CardGame image = (CardGame) repeat.slots[0];
            ComponentUtil.tileRegion(image,
                    Engine.cell(index, 6, (short[]) repeat.slots[1]),
                    Engine.cell(index, 7, (short[]) repeat.slots[1]),
                    (short) (output - x),
                    (short) (baseline - y),
                    Engine.cell(index, 0, (short[]) repeat.slots[1]),
                    Engine.cell(index, 1, (short[]) repeat.slots[1]),
                    Engine.cell(index, 2, (short[]) repeat.slots[1]),
                    Engine.cell(index, 3, (short[]) repeat.slots[1]),
                    x,
                    y,
                    width,
                    height,
                    mask,
                    source);
        } else {
            CardGame image = (CardGame) repeat.slots[0];
            drawSprite(image,
                    output,
                    baseline,
                    Engine.cell(index, 0, (short[]) repeat.slots[1]),
                    Engine.cell(index, 1, (short[]) repeat.slots[1]),
                    Engine.cell(index, 2, (short[]) repeat.slots[1]),
                    Engine.cell(index, 3, (short[]) repeat.slots[1]),
                    mask,
                    source);
        }
    }

    private static void setLevel(int value, CardGame game) {
        switch (game.type) {
            default:
                Engine.setSelected(value, true, game);
                break;
            case 94:
                Engine.setSelected(value, true, game);
                break;
        }
    }

    public static CardGame findCommonNode(CardGame game) {
        CardGame current = ComponentUtil.getCurrentChild(game);
        if (current == null) {
            current = nextChild((CardGame) game.slots[4], (CardGame) game.slots[8]);
        }

        Vector values = new Vector(0, 32);
        ActionDispatcher.collectMatches(values, getCounter(3, (CardGame) game.slots[8]) - 1, (CardGame) game.slots[8]);
        boolean found = false;

        int count = ActionDispatcher.getDepth((CardGame) game.slots[8]);
        // Walks at most getDepth steps with nextChild, so the search ends even on a cycle. It
        // returns the first node in the collected set whose state is neither 3 nor 5, or null if
        // there is none.
        for (int step = 0; step < count; step++) {
            if (values.indexOf(current) >= 0
                    && ActionDispatcher.getKindByte(current) != 3
                    && ActionDispatcher.getKindByte(current) != 5) {
                found = true;
                break;
            }
            current = nextChild(current, (CardGame) game.slots[8]);
        }

        if (!found) {
            current = null;
        }

        values.removeAllElements();
        return current;
    }

    public static boolean tryAdvance(int value, CardGame game) {
        boolean consumed = false;
        switch (game.type) {
            case 25:
                switch (value) {
                    case 3:
                    case 4:
                        // Values 3 and 4 are consumed only when selected is 8, turn is 0, the slide
                        // (channel 11) is not playing, and the engine is idle. Otherwise this
                        // returns false.
                        if ((byte) game.selected == 8 && game.turn == 0
                                && !ComponentUtil.isSlotValid((byte) 11, (CardGame) game.slots[17])
                                && !Engine.isBusy(game)) {
                            walkChain((CardGame) game.slots[16], -119, value, (CardGame) game.slots[16]);
                            Engine.refresh((CardGame) game.slots[11]);
                            updateLayout(getCounter(8, game) > getCountAt(2, (CardGame) game.slots[16]), game);
                            consumed = true;
                        }
                        break;
                }
                break;
        }
        return consumed;
    }

    public static void writeShort(short value, CardGame game) {
        ComponentUtil.appendByte((byte) (value >> 8), game);
        ComponentUtil.appendByte((byte) (value & 255), game);
    }

    public static void resetSprite(CardGame game, byte value, CardGame group) {
        int codes = 1638450;
        switch (getTableVariant(game)) {
            case 1:
                codes = 1671219;
                break;
            case 2:
                codes = 1703988;
                break;
            case 3:
                codes = 1736757;
                break;
            case 4:
                codes = 1769526;
                break;
            case 5:
                codes = 1802295;
                break;
            case 6:
                codes = 1835064;
                break;
            case 7:
                codes = 1867833;
                break;
            case 8:
                codes = 1900602;
                break;
            case 9:
                codes = 1933371;
                break;
            case 10:
                codes = 1966140;
                break;
            case 11:
                codes = 1998909;
                break;
            case 12:
                codes = 2031678;
                break;
            case 13:
                codes = 2064447;
                break;
            case 14:
                codes = 2097216;
                break;
            case 15:
                codes = 2129985;
                break;
            case 16:
                codes = 2162754;
                break;
            case 17:
                codes = 2195523;
                break;
            case 18:
                codes = 2228292;
                break;
            case 19:
                codes = 2261061;
                break;
            case 20:
                codes = 2293830;
                break;
            case 21:
                codes = 2326599;
                break;
            case 0:
            default:
                codes = 1638450;
                break;
        }

        CardGame entry = ((CardGame[]) group.slots[4])[value];
        if (ComponentUtil.getSlotValue(7, entry) != 0) {
            CardGame sprite = (CardGame) entry.slots[12];
            if (sprite != null && (CardGame) entry.slots[12] != null) {
                ActionDispatcher.releaseTree((CardGame) entry.slots[12]);
            }
            entry.slots[12] = ComponentUtil.findByIndex(codes);
        }
    }

    public static void releaseLock() {
        // One depth counter for the runtime's own thread (index 1), one for all others (index 0).
        Engine.lockDepth[Thread.currentThread() == Engine.runtime.thread ? 1 : 0]--;
    }

    public static void setWithDefault(CardGame game, int value, CardGame state) {
        walkChain(game, value, -1, state);
    }

    public static void advancePhase(byte phase, CardGame state) {
        CardGame display = ComponentUtil.getActiveState();
        if (ActionDispatcher.isZeroCount((CardGame) ((CardGame) display.slots[12]).slots[9])) {
            phase += 2;
        }

        int target = 1 != phase && 2 != phase ? 122 : 191;
        CardGame group = (CardGame) state.slots[7];
        ActionDispatcher.setPosition(ComponentUtil.getOffsetX((CardGame) state.slots[7]), (short) target, group);
        ComponentUtil.setPhase(phase, state);
    }

    public static void resetRound(CardGame game) {
        ComponentUtil.reset(game);
        CardGame grid = (CardGame) game.slots[8];
        for (int i = 0; i < getCounter(2, grid); i++) {
            if (((CardGame[]) grid.slots[1])[i] == null) {
                ActionDispatcher.replaceSlot((byte) i, 0, new CardGame(-1, -1, 161), true, grid);
                Engine.initSlot((byte) 0, ((CardGame[]) grid.slots[1])[i]);
            }
        }

        game.mode = 0;
        game.step = 0;
        ComponentUtil.shuffleDeck((CardGame) game.slots[8]);
        game.slots[4] = ComponentUtil.findSlot((byte) ActionDispatcher.randomBetween(
                (short) 0,
                (short) (ActionDispatcher.getDepth((CardGame) game.slots[8]) - 1)
        ), (CardGame) game.slots[8]);
        refreshGrid((CardGame) game.slots[8]);
    }

    public static boolean hasPositiveCount(int value, byte slot, CardGame game) {
        return ((int[][]) game.slots[3])[value][slot] > 0;
    }

    public static void setHighBit(boolean value, CardGame game) {
        walkChain(game, -128, value ? 1 : 0, game);
    }

    public static void setFlagChannel(boolean value, CardGame game) {
        switch (game.type) {
            case 16:
                ActionDispatcher.setShortAt(3, (short) (value ? 1 : 0), game);
                if (ComponentUtil.getSlotValue(5, game) != 0) {
                    if (value) {
                        Engine.setOffset(0, -350, game);
                        Engine.addChild(game, (CardGame) ComponentUtil.getActiveState().slots[8]);
                    } else {
                        ActionDispatcher.removeFromList(game, (CardGame) ComponentUtil.getActiveState().slots[8]);
                    }
                }
                break;
            default:
                if ((CardGame) game.slots[0] != null && ComponentUtil.getSlotValue(2, (CardGame) game.slots[0]) != 0) {
                    ComponentUtil.setEnabledState(value, (CardGame) game.slots[0]);
                }
                break;
        }
    }

    public static Pair copyPair(Pair source, Pair target) {
        target.first = source.first;
        target.second = source.second;
        return target;
    }

    public static void updateHud(CardGame state) {
        CardGame view = (CardGame) state.slots[19];
        int value = getCounter(8, state);
        if (getCounter(3, view) == 3) {
            value = 4;
        }
        if (Engine.isExpanded(view)) {
            Engine.setCounter(6, value, view);
        } else {
            Engine.setCounter(4, value, view);
        }
        Engine.setCounter(2, value, view);
        Engine.setCounter(7, getCounter(3, view) == 2 ? 1 : 0, view);
        Engine.setCounter(0, 0, view);
    }

    private static boolean checkAction(int value, CardGame state) {
        switch (state.type) {
            case 9:
                return true;
            case 58:
                if (value == 1) {
                    return ActionDispatcher.isFirstActive((CardGame[]) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[4]);
                }
                return true;
            case 158:
                if (value == 0) {
                    return ActionDispatcher.isFirstActive((CardGame[]) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[4]);
                }
                return true;
            default:
                return true;
        }
    }

    public static void writeBool(boolean value, CardGame game) {
        if (value) {
            ComponentUtil.appendByte((byte) 1, game);
        } else {
            ComponentUtil.appendByte((byte) 0, game);
        }
    }

    public static void broadcastNodes(CardGame root, int value, int index, byte context, CardGame state) {
        if (root == null || !(root instanceof CardGame)
                || !isChainReachable(root.type, (short) 197)) {
            return;
        }
        if (context != 0) {
            Engine.setCounter(1, context << 16 >> 0, root);
        }
        Engine.setCounter(2, value, root);
        setKeyRange(value, index, root);
        for (int i = 0; i < ((Vector) root.slots[1]).size(); i++) {
            ActionDispatcher.applyOffset(Engine.getSlot(i, root), value, (int) context, state);
        }
    }

    public static void clearArrays(CardGame state) {
        if ((short[][]) state.slots[4] == null || (CardGame[]) state.slots[2] == null) {
            return;
        }

        if ((CardGame) state.slots[3] != null) {
            processChildren((CardGame) state.slots[3]);
        }

        int pairs = getCounter(1, state);
        int nodes = getCounter(2, state);
        for (int i = 0; i < pairs; i++) {
            ((short[][]) state.slots[4])[i] = null;
            ((CardGame[]) state.slots[2])[i] = null;
        }
        for (int i = pairs; i < nodes; i++) {
            ((CardGame[]) state.slots[2])[i] = null;
        }

        ((short[][]) state.slots[4])[getCounter(1, state)] = null;
        state.slots[4] = null;
        state.slots[2] = null;
    }

    public static short[] copyShorts(short[] source) {
        short[] output = new short[2];
        output[0] = source[0];
        output[1] = source[1];
        return output;
    }

    public static int randomInRange(int start, int end) {
        if (end == start) {
            return start;
        }
        return start + nextRandom(false) % (end - start + 1);
    }

    public static int countRuns(CardGame state) {
        int count = 0;
        boolean active = false;

        int span = ActionDispatcher.countChars(((TextBuffer) state.slots[2]).chars);
        int height = ActionDispatcher.countChars(((TextBuffer) state.slots[1]).chars);
        TextBuffer text = (TextBuffer) state.slots[2];
        for (int i = 1; i < span + 1; i++) {
            int index = getCounter(0, state) + i;
            if (text.chars[index] == 0 && !active) {
                count++;
                break;
            }

            if (ActionDispatcher.matchesPattern(text.chars, getCounter(0, state) + i, height, state)) {
                if (!active || state.phase != 0) {
                    count++;
                }
                active = true;
                i += height - 1;
            } else {
                active = false;
            }
        }

        return count;
    }

    public static int readRange(TextBuffer source, int start, int end, CardGame state) {
        return Engine.measureText(source, start, end, true, state);
    }

    public static void applyCellStyle(int index, CardGame state) {
        CardGame style = (CardGame) state.slots[5];
        if (style != null) {
            index %= ((short[]) style.slots[1]).length >> 3;
            ComponentUtil.setIntAt(0, index, state);
            short x = Engine.cell(index, 6, (short[]) style.slots[1]);
            short y = Engine.cell(index, 7, (short[]) style.slots[1]);
            if (ComponentUtil.getSlotValue(0, state) != 0) {
                x = ComponentUtil.getWidth(state);
            }
            if (ComponentUtil.getSlotValue(1, state) != 0) {
                y = ActionDispatcher.getHeight(state);
            }
            ComponentUtil.setSize(x, y, state);
        }
    }

    private static void drainQueue(CardGame queue) {
        byte start = (byte) queue.step;
        ComponentUtil.setAttribute((byte) 0, queue);

        while (start != (byte) queue.step) {
            Engine.stepQueue(queue);
            Engine.advance(queue);
        }

        if ((byte) queue.step == 0) {
            CardGame pending = (CardGame) ((CardGame) queue.slots[2]).slots[3];
            byte view = (byte) pending.index;
            ComponentUtil.setAttribute((byte) -1, pending);
            pending.mode = 1;
            pending.step = 1;
            while (view != (byte) pending.index) {
                advanceTurn(pending);
                applyAllChildren((CardGame) pending.slots[0]);
            }
            pending.mode = 0;
        }

        queue.mode = 0;
    }

    public static void loadResource(int index, CardGame game) {
        int count = getCounter(3, game);
        if (count > 0) {
            int total = getCounter(1, game);
            Engine.setCounter(4, (index < (total /= count)) ? count : (getCounter(1, game) - (total *= count)), game);
        }
        Engine.setCounter(2, 0, game);

        TextBuffer base = (TextBuffer) game.slots[2];
        TextBuffer buffer = Engine.joinText(new TextBuffer(index).chars, base);

        String path = Engine.readString(buffer, 0, ActionDispatcher.countChars(buffer.chars));
        InputStream input = System.out.getClass().getResourceAsStream(path);
        if (input == null) {
            game.slots[3] = null;
        } else {
            game.slots[3] = input;
        }
    }

    public static boolean handleCloseEvent(CardGame context, int index, int phase, CardGame state) {
        if (index == -128 && context == (CardGame) state.slots[11] && phase == 0) {
            Engine.setCounter(8, getCountAt(2, (CardGame) state.slots[16]), state);
            CardGame grid = (CardGame) state.slots[16];
            ActionDispatcher.setFlags(false, false, ComponentUtil.getSlotAt(getCounter(8, state), grid));

            CardGame scroller = (CardGame) state.slots[15];
            if (scroller != null) {
                ActionDispatcher.setEnabled(false, scroller);
            }

            CardGame viewport = (CardGame) state.slots[2];
            if (viewport != null) {
                ActionDispatcher.setEnabled(false, viewport);
            }
        }
        return ComponentUtil.handleEvent(context, index, phase, state);
    }

    private static short scaleDelta(byte type, short start, short end) {
        return (short) (0 == type ? 0 : (1 == type ? ((short) (start - end)) >> 1 : start - end));
    }

    public static CardGame selectFromFirst(int index, CardGame[] states) {
        return Engine.getNodeAt(index, states[0]);
    }

    public static void assignChannel(CardGame source, int channel, CardGame target) {
        int offset = getCounter(0, target);
        int[] values = { Engine.parseValue(new TextBuffer(Engine.getText((CardGame) source.slots[1]))) };

        Engine.setKeyframe(0, 0, values, (short[]) source.slots[2]);
        Engine.setKeyframe(1, (short) offset, new int[] { channel }, (short[]) source.slots[2]);
        Engine.copyRange((CardGame) source.slots[0], 0, getCounter(0, target), (CardGame) target.slots[2]);
    }

    public static boolean startPlayer(CardGame state) {
        ComponentUtil.acquireLock();
        try {
            state.slots[2] = Manager.createPlayer(
                    new ByteArrayInputStream(Engine.toBytes((CardGame) state.slots[0])),
                    (String) state.slots[1]
            );
            ((Player) state.slots[2]).addPlayerListener((CardGame) getRoot().slots[0]);
            ((Player) state.slots[2]).realize();
        } catch (Throwable ignored) {
            if ((Player) state.slots[2] != null) {
                ((Player) state.slots[2]).close();
            }
            state.slots[2] = null;
        }
        releaseLock();
        return (Player) state.slots[2] != null;
    }

    public static void resetDelay(CardGame state) {
        ActionDispatcher.stop(state);
        state.pending = -1;
    }

    public static void ensureMinimum(CardGame state) {
        if (getCounter(0, state) < ComponentUtil.getMinimum(state)) {
            Engine.setCounter(0, ComponentUtil.getMinimum(state), state);
            Engine.setCounter(5, getCounter(0, state), state);
            if (getCounter(4, state) == 3) {
                Engine.setCounter(4, 6, state);
            } else if (getCounter(4, state) == 4) {
                Engine.setCounter(4, 7, state);
            } else {
                Engine.setCounter(4, 5, state);
            }
        }
    }


    public static void createSlotVector(int capacity, int brainSize, CardGame holder) {
        holder.slots[0] = new Vector(capacity, brainSize);
    }

    public static void closeSeat(byte seat, CardGame holder) {
        if (isSeatLocked(seat, holder)) {
            CardGame seatNode = ((CardGame[]) holder.slots[0])[seat];
            CardGame stakeNode = (CardGame) seatNode.slots[3];
            int negative;
            if (getFlags2(stakeNode) < 0) {
                negative = 1;
            } else {
                negative = 0;
            }
            int amount;
            if (negative == 0) {
                amount = getCounter(1, seatNode);
            } else {
                amount = 0;
            }
            ActionDispatcher.applyOffset(stakeNode, amount, 0, holder);
            ComponentUtil.unlinkSlot(seat, holder);
        }
    }

    public static void clearSlotVector(CardGame holder) {
        holder.slots[0] = null;
    }

    public static int getSeatCount() {
        return 4;
    }

    private static void resetPlayers(CardGame holder) {
        CardGame activeState = ComponentUtil.getActiveState();
        CardGame table = (CardGame) activeState.slots[12];
        CardGame zoomPanel = (CardGame) table.slots[12];
        ComponentUtil.detachAndUpdate(zoomPanel);
        rebuildLinks(zoomPanel);
        ActionDispatcher.linkAtChainEnd(null, zoomPanel);
        Engine.applyStyle((byte) 1, 3, (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[0]);
        ActionDispatcher.releaseAll((CardGame[]) holder.slots[2], 4, holder);
    }

    public static void applyVolume(CardGame holder) {
        ComponentUtil.acquireLock();
        try {
            if ((CardGame) holder.slots[1] != null) {
                VolumeControl ctrl = (VolumeControl) ((Player) ((CardGame) holder.slots[1]).slots[2]).getControl("VolumeControl");
                if (ctrl != null) {
                    getRoot();
                    ctrl.setLevel(100 * holder.index * ((CardGame) Engine.globals.slots[6]).step >> 16);
                }
            }
        } catch (Exception ignored) {
        }
        releaseLock();
    }

    public static void copyBytes(byte[] source, byte[] target, int size) {
        for (int i = 0; i < size; i++) {
            target[i] = source[i];
        }
    }

    public static void refreshBetView(CardGame betView, int currentBet, boolean active, boolean pressed) {
        CardGame bets = ComponentUtil.findByIndex(2981979);
        CardGame betsLayer = (CardGame) bets.slots[1];
        CardGame betChild = Engine.getChild(currentBet, betView);
        int entryIndex = 4;
        if (pressed) {
            entryIndex = 1;
        }
        CardGame entry;
        if (ComponentUtil.getSlotValue(2, betView) != 0) {
            if (active) {
                entry = (CardGame) Engine.getEntry(3, betsLayer);
            } else {
                entry = (CardGame) Engine.getEntry(entryIndex, betsLayer);
            }
        } else {
            entry = (CardGame) Engine.getEntry(2, betsLayer);
        }
        setParentNode(entry, betChild);
        ActionDispatcher.releaseTree(bets);
    }

    public static boolean isChainReachable(short descendant, short root) {
        short[] parents = Engine.parents;
        short currentNode = descendant;
        while (currentNode != root) {
            if (currentNode == -1) {
                return false;
            }
            currentNode = parents[currentNode];
        }
        return true;
    }

    public static void loadTableState(CardGame stream, CardGame out) {
        for (int j = 0; j < getCounter(2, out); j++) {
            ActionDispatcher.readFrame(stream, ((CardGame[]) out.slots[1])[j]);
        }
        for (int j = 0; j < getCounter(2, out); j++) {
            for (int i = 0; i < getCounter(2, out); i++) {
                ((int[][]) out.slots[3])[i][j] = Engine.readInt(stream);
            }
            ((int[]) out.slots[2])[j] = Engine.readInt(stream);
        }
        Engine.setCounter(3, Engine.readInt(stream), out);
        Engine.setCounter(0, Engine.readInt(stream), out);
        Engine.setCounter(1, ActionDispatcher.readByte(stream), out);
    }

    public static CardGame findLastActiveChild(CardGame parent) {
        CardGame[] children = (CardGame[]) parent.slots[6];
        for (int i = getCountAt(1, parent) - 1; i >= 0; i--) {
            CardGame child = children[i];
            if (ComponentUtil.hasMode(child) && ComponentUtil.containsNode((CardGame) child.slots[1], (CardGame) parent.slots[9])) {
                return child;
            }
        }
        CardGame[] entries = (CardGame[]) parent.slots[6];
        int startIndex = getCountAt(1, parent) > 0 ? getCountAt(1, parent) - 1 : 0;
        return entries[startIndex];
    }

    public static boolean hasFlag(int mask, CardGame holder) {
        return (getCountAt(0, holder) & mask) != 0;
    }

    public static void finishHand(CardGame holder) {
        initNodes(holder);
        if ((CardGame) holder.slots[14] != null) {
            CardGame trailerCursor = (CardGame) holder.slots[14];
            CardGame trailer = (CardGame) trailerCursor.slots[4];
            ComponentUtil.linkChild((CardGame) holder.slots[12], trailer);
            ActionDispatcher.flushOutput(trailerCursor);
        }
        if ((CardGame) holder.slots[15] != null) {
            ComponentUtil.linkChild((CardGame) holder.slots[12], (CardGame) holder.slots[15]);
            ActionDispatcher.setEnabled(false, (CardGame) holder.slots[15]);
        }
    }

    public static boolean hasEnoughChips(int requiredChips, CardGame holder) {
        return getCounter(0, holder) >= ActionDispatcher.lookupValue(requiredChips, 1);
    }

    public static void loadFlags(CardGame stream, CardGame out) {
        ActionDispatcher.readHeader(stream, out);
        out.slots[3] = (CardGame) decodeValue((byte) 21, true, false, stream);
        byte flags = ActionDispatcher.readByte(stream);
        short sameHand = (short) ((flags & 1) != 0 ? 1 : 0);
        ActionDispatcher.setShortAt(0, sameHand, out);
        ActionDispatcher.setShortAt(1, (short) ((flags & 2) != 0 ? 1 : 0), out);
        out.selected = (short) ((flags & 4) != 0 ? 1 : 0);
        out.pending = (short) ((flags & 8) != 0 ? 1 : 0);
    }

    public static boolean hasStateBit(int mask, CardGame holder) {
        return (getCounter(7, holder) & mask) != 0;
    }

    public static void ensureCapacity(CardGame holder, int amount) {
        int size = Engine.getCapacity(holder);
        int wanted = 3 * amount;
        if (size <= wanted) {
            size = wanted;
        }
        int target = size;
        int length = size;
        int current = Engine.getCapacity(holder);
        if (current < size) {
            // grow by at least the configured step
            if (size - current < getCounter(0, holder)) {
                length = current + getCounter(0, holder);
            }
            int[] grown = new int[length];
            for (int i = 0; i < getCounter(1, holder); i++) {
                grown[i] = ((int[]) holder.slots[1])[i];
            }
            holder.slots[1] = grown;
        }
        Engine.setCounter(1, target, holder);
    }

    public static int evaluateHand(byte[] cards, int cardCount, CardGame evaluator) {
        emitSymbols(cards, cardCount, evaluator);
        evaluator.phase = (short) 1;
        int handType = rankHand(evaluator);
        if (cardCount == 7) {
            for (int i = 0; i < 5; i++) {
                byte picked = ((byte[]) evaluator.slots[1])[i];
                for (int j = 0; j < 7; j++) {
                    if (cards[j] == picked) {
                        ((ByteQueue) evaluator.slots[4]).data[j] = 1;
                        break;
                    }
                }
            }
        }
        clearCache(evaluator);
        return handType;
    }

    private static void setTypeCode(byte typeCode, CardGame holder) {
        holder.turn = typeCode;
    }

    public static void storeCardsIfChanged(short[] weights, CardGame holder) {
        boolean same;
        short[] stored = (short[]) holder.slots[2];
        if (stored[0] == weights[0] && stored[1] == weights[1] && stored[2] == weights[2]) {
            same = true;
        } else {
            same = false;
        }
        if (!same) {
            ((short[]) holder.slots[2])[0] = weights[0];
            ((short[]) holder.slots[2])[1] = weights[1];
            ((short[]) holder.slots[2])[2] = weights[2];
            if (ComponentUtil.hasMode(holder)) {
                ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
            }
        }
    }

    public static boolean isSpecialState(int stateCode) {
        int masked = stateCode & 0x70000;
        return masked == 196608 || masked == 131072;
    }

    public static void clearCache(CardGame holder) {
        if (holder.phase == 0) {
            return;
        }
        for (short i = 0; i < 14; i++) {
            if (i < 4) {
                ((ByteQueue[]) holder.slots[7])[i].size = 0;
                ((ByteQueue[]) holder.slots[6])[i].size = 0;
            }
            ((ByteQueue[]) holder.slots[5])[i].size = 0;
        }
        Engine.setCounter(0, 0, holder);
        Engine.setCounter(1, 0, holder);
        holder.phase = 0;
    }

    public static int packKey(short phase, short stateId, byte rnd) {
        return phase << 18 | stateId << 4 | rnd << 0;
    }

    public static void setActiveFlag(boolean isActive, CardGame state) {
        short type = state.type;
        if (type != 160) {
            if (type != 101) {
                setActiveFlag(isActive, (CardGame) state.slots[0]);
                return;
            }
            if (state.phase != (isActive ? 1 : 0)) {
                state.phase = (short) (isActive ? 1 : 0);
                if (!isActive) {
                    updatePlayback(state);
                }
            }
            return;
        }
        ComponentUtil.setActive(isActive, (CardGame) state.slots[0]);
        ActionDispatcher.setEnabled(isActive, (CardGame) state.slots[0]);
    }

    public static void resetState(CardGame state) {
        if (state.type == 132) {
            ComponentUtil.resetState(state);
        } else if (state.type == 125) {
            clearRound(state);
        } else if (state.type == 159) {
            clearRound(state);
            fillBytes((byte[]) state.slots[4], 5);
            Engine.setCounter(4, 0, state);
        } else {
            ComponentUtil.resetState(state);
            state.selected = 0;
            state.cursor = 0;
            state.index = 0;
            state.pending = 0;
            ((short[]) state.slots[7])[0] = 0;
        }
    }

    public static int getStateBits(CardGame state) {
        return getCounter(7, state);
    }

    private static CardGame findNodeAt(short x, short y, CardGame node) {
        if (!ComponentUtil.hasMode(node) || !ActionDispatcher.checkRange(x, y, node)) {
            return null;
        }
        short innerX = (short) ((x - ComponentUtil.getOffsetX(node)) + ComponentUtil.getSlotValue(0, node));
        short innerY = (short) ((y - Engine.getOffsetY(node)) + ComponentUtil.getSlotValue(1, node));
        CardGame child = (CardGame) node.slots[3];
        while (child != null) {
            CardGame result = findTarget(innerX, innerY, child);
            if (result != null) {
                return result;
            }
            child = Engine.nextSibling(child, node);
        }
        return hitTest(x, y, node);
    }

    private static int getLimit(CardGame holder) {
        return getCounter(6, holder);
    }

    public static boolean isNonZeroMode(CardGame holder) {
        return ActionDispatcher.readByte(holder) != 0;
    }

    public static void attachNode(CardGame node, CardGame parent) {
        if (parent.phase == 0) {
            if (Engine.isDeferred(parent)) {
                if ((CardGame) parent.slots[2] != null) {
                    parent.slots[2] = node;
                } else {
                    parent.slots[2] = node;
                }
            } else {
                Engine.insertChild(node, (CardGame) parent.slots[0], parent);
            }
        }
    }

    public static short getFlags(CardGame holder) {
        return holder.selected;
    }

    public static short mapKeyCode(short keyCode, boolean isClear, CardGame container) {
        int code = keyCode & 0xffff;
        if (code != 10 && code != 13 && code != 31 && code != 29 && code != 255) {
            if (code != 160 && code != 30) {
                if (code == 173) {
                    if (isClear) {
                        keyCode = 45;
                    } else {
                        keyCode = 0;
                    }
                }
            } else {
                keyCode = 32;
            }
        } else {
            keyCode = 0;
        }
        return keyCode;
    }

    public static void fillBytes(byte[] testHand, int count) {
        for (int i = 0; i < count; i++) {
            testHand[i] = (byte) -1;
        }
    }

    public static int computeSeatScore(CardGame node, short key, boolean ctrlKey, boolean shiftKey, boolean processed, CardGame container) {
        int score;
        short[] cells = (short[]) node.slots[1];
        int index = ComponentUtil.indexOfShort(mapKeyCode(key, shiftKey, container), container);
        if (index == 65535) {
            return 0;
        }
        score = (shiftKey && processed) ? Engine.cell(index, 2, cells) : Engine.cell(index, 6, cells);
        if (!ctrlKey) {
            score += Engine.cell(index, 4, cells);
        }
        return score;
    }

    private static void clearRound(CardGame holder) {
        int i;
        Engine.setCounter(0, 0, holder);
        ActionDispatcher.clearMatrix(holder);
        for (i = 0; i < getCounter(2, holder); i++) {
            ((int[]) holder.slots[2])[i] = 0;
        }
        for (i = 0; i < getCounter(2, holder); i++) {
            resetState(((CardGame[]) holder.slots[1])[i]);
        }
    }

    public static boolean hasOwner(CardGame node) {
        return ComponentUtil.getLayerBase() != null;
    }

    public static short getLocaleId() {
        if (Engine.localeId != 0) {
            return Engine.localeId;
        }
        TextBuffer forced = new TextBuffer(Engine.getAppProperty(ActionDispatcher.encodeString("Force-Locale")));
        Engine.localeId = ComponentUtil.detectLocale(forced);
        if (Engine.localeId == 2) {
            return Engine.localeId;
        }
        if (Engine.localeId == 1) {
            String locale = "NULL";
            try {
                locale = System.getProperty("microedition.locale");
            } catch (Exception e) {
            }
            if (locale == null) {
                locale = "NULL";
            }
            Engine.localeId = ComponentUtil.detectLocale(ActionDispatcher.encodeString(locale));
        }
        Engine.localeId = findKnownId(Engine.localeId);
        if (Engine.localeId == 1) {
            TextBuffer prefix = Engine.slice(0, 5, forced);
            if (ActionDispatcher.sameKeys(ActionDispatcher.encodeString("auto-"), prefix)) {
                Engine.localeId = findKnownId(ComponentUtil.detectLocale(Engine.slice(5, -1, forced)));
            }
        }
        if (Engine.localeId == 1) {
            Engine.localeId = 2;
        }
        return Engine.localeId;
    }

    public static boolean isFinalStage(CardGame node) {
        byte kind = ActionDispatcher.getKindByte(node);
        return kind == 4 || kind == 1 || kind == 5 || kind == 3;
    }

    public static void initPositionArray(int[] initialRegs, CardGame stack) {
        int[] newReg = new int[3];
        newReg[0] = initialRegs[0];
        newReg[1] = initialRegs[1];
        newReg[2] = initialRegs[2];
        short[] shorts = Engine.makeRect((short) 0, (short) 0, (short) initialRegs[0], (short) initialRegs[1]);
        stack.slots[1] = shorts;
    }

    public static CardGame findFirstActiveSeat(CardGame parent) {
        CardGame[] children = (CardGame[]) parent.slots[6];
        for (int i = 0; i < getCountAt(1, parent); i++) {
            CardGame child = children[i];
            if (ComponentUtil.hasMode(child) && ComponentUtil.containsNode((CardGame) child.slots[1], (CardGame) parent.slots[9])) {
                return child;
            }
        }
        return children[0];
    }

    public static void setBlindTimeout(int bigBlind, CardGame holder) {
        int newBlindTimeout;
        if (bigBlind < 10000) {
            newBlindTimeout = 500;
        } else if (bigBlind < 200000) {
            newBlindTimeout = 1000;
        } else {
            newBlindTimeout = 2000;
        }
        Engine.setCounter(0, newBlindTimeout, holder);
        Engine.setCounter(1, newBlindTimeout, ((CardGame[]) ((CardGame) holder.slots[1]).slots[0])[10]);
    }

    public static int getCounter(int index, CardGame holder) {
        return ((int[]) holder.slots[0])[index];
    }

    public static void resetBlindTimers(CardGame m) {
        CardGame bank = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[9];
        if (!Engine.isRunning(bank)) {
            Engine.setCounter(3, 5, bank);
            Engine.setCounter(1, 5, bank);
        }
    }

    public static int getCountAt(int index, CardGame holder) {
        return ((int[]) holder.slots[5])[index];
    }

    public static int getSeatIndex(CardGame node) {
        CardGame dealer = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[2];
        int result = getCounter(8, dealer);
        if (result == -1) {
            result = getCounter(0, dealer);
        }
        return result;
    }

    public static void setParentNode(CardGame parent, CardGame node) {
        if (node.type == 184) {
            setParentNode(parent, (CardGame) node.slots[1]);
        } else if ((CardGame) node.slots[4] != parent) {
            node.slots[4] = parent;
            if (parent == null) {
                return;
            }
            ComponentUtil.layoutLines(node);
            if (ComponentUtil.hasMode(node)) {
                ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
            }
        }
    }

    public static void removeNode(CardGame node, CardGame parent) {
        CardGame prev = (CardGame) node.slots[0];
        CardGame next = Engine.nextSibling(node, parent);
        if (prev == null) {
            parent.slots[3] = next;
        }
        if (next != null) {
            next.slots[0] = prev;
        } else {
            parent.slots[4] = prev;
        }
        node.slots[0] = null;
        if (ComponentUtil.hasMode(node)) {
            ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
        }
    }

    public static void setStatus(byte status, CardGame holder) {
        holder.selected = status;
        CardGame activeState = ComponentUtil.getActiveState();
        CardGame table = (CardGame) activeState.slots[12];
        ((CardGame) table.slots[8]).mode = (byte) holder.selected;
    }

    public static void updatePlayerState(CardGame item) {
        if (((byte) item.step) == 3 || ((byte) item.step) == 4 || ((byte) item.step) == 6) {
            Engine.setCounter(1, 0, item);
            ActionDispatcher.removeFromList(item, (CardGame) ComponentUtil.getActiveState().slots[8]);
        }
        Engine.setCounter(2, 0, item);
        ActionDispatcher.finishTurn(item);
    }

    public static boolean rollChance(int winChance, int attempts) {
        return ActionDispatcher.randomBetween((short) 0, (short) 1000) <= (int) ((long) winChance * attempts >> 8) * 1000 >> 8;
    }

    public static short getBetPosition(CardGame holder) {
        if (ComponentUtil.getSlotValue(3, holder) != 0) {
            return ComponentUtil.getSlotValue(1, (CardGame) holder.slots[9]);
        }
        return ComponentUtil.getSlotValue(0, (CardGame) holder.slots[9]);
    }

    public static void applyAllChildren(CardGame parent) {
        CardGame node = (CardGame) ((CardGame) parent.slots[1]).slots[0];
        while (node != null) {
            CardGame next = (CardGame) node.slots[1];
            closeSeat(getModeByte(node), parent);
            node = next;
        }
    }

    public static void refreshTableUi(CardGame holder) {
        Engine.refresh((CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[19]);
        resetBlindTimers((CardGame) holder.slots[18]);
    }

    public static CardGame findNextSeat(CardGame holder) {
        CardGame seat = nextChild((CardGame) holder.slots[1], (CardGame) holder.slots[8]);
        while (ActionDispatcher.getKindByte(seat) != 1) {
            seat = nextChild(seat, (CardGame) holder.slots[8]);
            if (seat == (CardGame) holder.slots[1]) {
                break;
            }
        }
        return seat;
    }

    public static void setDimensions(short left, short top, short width, short height, CardGame target) {
        if (ComponentUtil.hasMode(target)) {
            ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
        }
        target.index = left;
        target.turn = top;
        target.cursor = width;
        target.step = height;
        refreshOnTick(target);
        if (ComponentUtil.hasMode(target)) {
            ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
        }
    }

    public static short getNextValue(CardGame holder) {
        if (holder.type != 152) {
            return holder.mode;
        }
        return getNextValue((CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[11]);
    }

    // linear congruential generator, seed kept in counter 0 of the globals node
    public static int nextRandom(boolean useMacLo) {
        int saved = getCounter(0, Engine.globals);
        int retval;
        if (!useMacLo) {
            long saved_32bit = saved * 214013L + 2531011L;
            retval = (int) (saved_32bit >> 32) & 0x7fffffff;
            Engine.setCounter(0, (int) saved_32bit, Engine.globals);
        } else {
            int saved2 = saved * 214013 + 2531011;
            retval = saved2 >> 16 & 0x7fff;
            Engine.setCounter(0, saved2, Engine.globals);
        }
        return retval;
    }

    public static boolean isAllInSeat(CardGame node) {
        if (node.type != 114) {
            boolean z;
            if (ComponentUtil.kindCode((CardGame) node.slots[6]) == 4) {
                z = isAllInSeat((CardGame) node.slots[6]);
            } else {
                z = false;
            }
            return z;
        } else if (((byte) node.cursor) == 3) {
            return true;
        } else {
            return false;
        }
    }

    private static void flushPendingStatus(CardGame holder) {
        if (((byte) holder.phase) != -1) {
            Engine.setStatus((byte) holder.phase, (CardGame) holder.slots[2]);
            holder.phase = (short) -1;
        }
    }

    public static boolean isAllowedAction(int buttonId, CardGame parent) {
        boolean wasPressed = false;
        if (buttonId == -1) {
            wasPressed = ActionDispatcher.handleKey(ComponentUtil.getSlotValue(7, (CardGame) ComponentUtil.getActiveState().slots[6]), parent);
        }
        if (!wasPressed && !ComponentUtil.isEnabled(buttonId)) {
            return false;
        }
        return true;
    }

    public static byte[] storeRecordData(TextBuffer containerName, byte[] data, int lengths, boolean saveOn) {
        String storeName = Engine.readString(containerName, 0, ActionDispatcher.countChars(containerName.chars));
        RecordStore recordStore = null;
        if (saveOn) {
            try {
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception e) {
            }
        }
        try {
            recordStore = RecordStore.openRecordStore(storeName, saveOn);
            if (saveOn) {
                if (lengths == -1) {
                    lengths = data.length;
                }
                recordStore.addRecord(data, 0, lengths);
            } else {
                data = recordStore.getRecord(recordStore.getNextRecordID() - 1);
            }
        } catch (Exception e2) {
            if (saveOn) {
                data = null;
            }
        }
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception e3) {
        }
        return data;
    }

    public static int getPhaseCode(CardGame parent) {
        short type = parent.type;
        if (type != 114) {
            if (type != 130) {
                return 3;
            }
            return getPhaseCode((CardGame) parent.slots[6]);
        }
        return 3;
    }

    public static int searchSorted(short a, short b, CardGame holder) {
        int key = b & 0xffff | a << 16 & ~0xffff;
        int lo = 0;
        int hi = holder.phase - 1;
        while (lo <= hi) {
            int idx = (lo + hi) >> 1;
            int ret = ((int[][]) holder.slots[1])[idx][0];
            if (key == ret) {
                return idx;
            }
            if (key < ret) {
                hi = idx - 1;
            } else {
                lo = idx + 1;
            }
        }
        return -1;
    }

    public static short getAccumulatedOffset(CardGame holder) {
        CardGame parent = (CardGame) holder.slots[1];
        if (parent == null) {
            return holder.turn;
        }
        return (short) ((holder.turn + getAccumulatedOffset(parent)) - ComponentUtil.getSlotValue(1, parent));
    }

    public static boolean isSeatLocked(byte index, CardGame container) {
        if (((CardGame[]) container.slots[0])[index] == null) {
            return false;
        }
        return ComponentUtil.isActive((CardGame) ((CardGame[]) container.slots[0])[index].slots[3]);
    }

    public static int getLastIndex(CardGame holder) {
        short type = holder.type;
        if (type != 117) {
            if (type != 130) {
                return getCounter(2, holder) - 1;
            }
            return getLastIndex((CardGame) holder.slots[19]);
        }
        return getCounter(0, holder) - 1;
    }

    public static boolean tryMarkPending(int action, CardGame holder) {
        boolean result = false;
        if (((CardGame) holder.slots[2]).mode == 0) {
            Engine.markPending(true, (CardGame) holder.slots[2]);
            result = true;
        }
        return result;
    }

    public static short getCachedValue(CardGame holder) {
        return holder.mode;
    }

    public static int findStageIndex(CardGame holder) {
        if (holder.type == 161) {
            return getCounter(1, holder);
        }
        return ((CardGame) holder.slots[9] == null ? -1 : findStageIndex((CardGame) holder.slots[9]));
    }

    private static int popLast(CardGame stack) {
        stack.phase = 0;
        Engine.setCounter(0, getCounter(0, stack) - 1, stack);
        return ((int[]) stack.slots[1])[getCounter(0, stack)];
    }

    public static void resetSlotsByMode(byte mode, CardGame holder) {
        for (int i = 0; i < 1; i++) {
            ActionDispatcher.broadcastEntry(((CardGame[]) holder.slots[0])[i], (byte) -113, packKey((short) -1, (short) -1, (byte) i), mode, holder);
            if (mode == 0 || mode == 2) {
                ((CardGame[]) holder.slots[0])[i] = null;
            }
        }
    }

    public static void rebuildLinks(CardGame holder) {
        updatePlayback((CardGame) holder.slots[1]);
        ComponentUtil.attachTo(null, (CardGame) holder.slots[1]);
    }

    public static void refreshOnTick(CardGame holder) {
        if (holder.type != 174) {
            return;
        }
        if (holder.selected != 0 && ComponentUtil.getSlotValue(3, holder) != ComponentUtil.getWidth(holder)) {
            ComponentUtil.layoutLines(holder);
        }
    }

    public static CardGame getRoot() {
        if ((CardGame) Engine.globals.slots[6] == null) {
            CardGame globals = Engine.globals;
            globals.slots[6] = new CardGame(26);
        }
        return (CardGame) Engine.globals.slots[6];
    }

    // The screen on top of the screen stack (type 60, top in slots[2]): the screen whose shown
    // pop-up ComponentUtil.seekTo hands its code to.
    public static CardGame getOwner(CardGame stack) {
        return (CardGame) stack.slots[2];
    }

    // Stage of a screen in the screen manager's sequence (0 load, 1 loaded, 2 ready, 4 build,
    // 5 attached, 6 waiting, 7 current, 8 leaving, 3 released); Engine.setStage writes it.
    public static byte getKind(CardGame screen) {
        return (byte) screen.step;
    }

    /**
     * Per-tick work of a stage node after executeOpcode's own part. Types 6, 106 and 200 are not
     * stepped by Engine.advanceNode before this call, so their current step runs here and they
     * move on; the other stage types have already run their step and moved on in advanceNode.
     * A stage at its end (the betting round also when finishNode has closed it) hands the board
     * on to the stage the hand needs next; the game-over stage (199) stays.
     */
    public static void handleOpcode(CardGame stage) {
        switch (stage.type) {
            case 6:
            case 106:
            case 200:
                Engine.advanceNode(stage);
                break;
            default:
                break;
        }
        CardGame board = (CardGame) stage.slots[2];
        if (stage.type != 199 && board.slots[6] == stage && (Engine.isFinished(stage) || stage.type == 114 && (byte) stage.cursor == -1 && ((ComponentUtil.getLayerBase().step & 1) == 0 || ComponentUtil.getLayerBase().step > 9))) {
            if (stage.type == 106 && (byte) stage.mode == 10) {
                Engine.startMode((byte) 10, board);
            } else {
                Engine.nextStage(board);
            }
        }
    }

    // A seat may take a turn when it is occupied (kind 0 is empty) and has not folded (kind 2),
    // the same test advanceTurn uses when it counts the seats that may act.
    public static boolean canAct(CardGame seat) {
        byte kind = ActionDispatcher.getKindByte(seat);
        return kind != 0 && kind != 2;
    }

    // Save buffer of a page: rewound to its start; the dirty phase is set or cleared as asked.
    public static void closeChild(boolean dirty, CardGame buffer) {
        Engine.setCounter(1, 0, buffer);
        buffer.phase = (short) (dirty ? 1 : 0);
    }

    // Visible children are registered in the update list given.
    public static void bindNode(CardGame list, CardGame node) {
        Engine.addChild(node, list);
    }

    /**
     * Time played at the table: the root view keeps its start time in entry 0 of its long[2]
     * (ActionRules.init) and the time gone by in entry 1; now is Engine.getCurrent().
     */
    public static void getCurrentTime(Object now) {
        long[] times = (long[]) ComponentUtil.getActiveState().slots[9];
        if (times != null && now instanceof Long) {
            long t = ((Long) now).longValue();
            times[1] += t - times[0];
            times[0] = t;
        }
    }

    // The list a screen scrolls (slots[16]); its arrows are slots[7] and slots[8].
    public static CardGame getLinkedNode(CardGame screen) {
        return (CardGame) screen.slots[16];
    }

    // Portrait of a seat panel: int 0 of the type-161 node the panel was built from (slots[9]).
    public static int getTableVariant(CardGame seat) {
        if (seat.type == 161) {
            return getCounter(0, seat);
        }
        return (CardGame) seat.slots[9] == null ? 0 : getTableVariant((CardGame) seat.slots[9]);
    }

    // Name text (slots[4]) of the human player's seat in a seat list.
    public static TextBuffer getTextOf(CardGame seats) {
        return (TextBuffer) resolveRoot(seats).slots[4];
    }

    // A name counts once the player has given one: the text is not empty.
    public static boolean isSpecial(TextBuffer name) {
        return name != null && name.chars[0] != 0;
    }

    // Screen views 108 and 169 start shown and dirty, with no pending line end, like 167 and 170.
    public static void initSprite(CardGame view) {
        ActionDispatcher.markDirty(view);
        view.pending = -1;
    }

    // Moves the selected row of a list (int 2) by delta, kept within the item count (int 1).
    public static void moveSelection(int delta, CardGame list) {
        int count = getCountAt(1, list);
        if (count <= 0) {
            return;
        }
        // A scroll view (94, e.g. a long text as its one row) moves its content three lines at a
        // time (rows of other views, the venue info's, one row), no further than its rows reach
        // past the view that way; the arrows follow.
        if (list.type == 94) {
            CardGame content = (CardGame) list.slots[9];
            short[] offset = new short[2];
            computeOffset(offset, delta > 0 ? findLastActiveChild(list) : findFirstActiveSeat(list), delta > 0, content);
            CardGame first = ((CardGame[]) list.slots[6])[0];
            int step = delta * (first.type == 174 ? 3 * ComponentUtil.getCount(first) : ActionDispatcher.getHeight(first));
            if (delta > 0 ? offset[1] > 0 : offset[1] < 0) {
                if (delta > 0 ? step > offset[1] : step < offset[1]) {
                    step = offset[1];
                }
                setPosition(ComponentUtil.getSlotValue(0, content), (short) (ComponentUtil.getSlotValue(1, content) + step), content);
                ActionDispatcher.updateRange(list);
            }
            return;
        }
        int row = getCountAt(2, list) + delta;
        if (row < 0) {
            row = 0;
        } else if (row >= count) {
            row = count - 1;
        }
        if (row != getCountAt(2, list)) {
            // The focus moves with it unless the screen's view node holds the keys (the venue
            // screen steps its list itself and keeps them).
            CardGame old = ComponentUtil.getSlotAt(getCountAt(2, list), list);
            CardGame keys = (CardGame) ComponentUtil.getActiveState().slots[6];
            boolean focused = keys == null || keys.type != 108;
            ActionDispatcher.setFlags(false, false, old);
            Engine.setSelected(row, true, list);
            ActionDispatcher.updateRange(list);
            if (focused) {
                Engine.focus(ComponentUtil.getSlotAt(row, list));
            }
        }
    }

    // Entry code of the button panel restarts its animation from the beginning, if it is set.
    public static void notifyChild(byte code, CardGame panel) {
        if (((CardGame[]) panel.slots[0])[code] != null) {
            ComponentUtil.dispatchEvent(code, (byte) 1, panel);
        }
    }

    // Starts the Player of a media node (slots[2]); a failing start leaves it as it was.
    public static void playNode(CardGame media) {
        ComponentUtil.acquireLock();
        try {
            if ((Player) media.slots[2] != null) {
                ((Player) media.slots[2]).start();
            }
        } catch (Throwable ignored) {
        }
        releaseLock();
    }

    // A channel whose media was restarted is marked as playing again (step 1).
    public static void resumeNode(CardGame channel) {
        ComponentUtil.acquireLock();
        channel.step = 1;
        releaseLock();
    }

    /**
     * Stops what a node plays: a sound channel (195) stops its Player and drops its play request
     * (step), 139 and 160 pass it on to slots[0], and a timeline list (53, 197) is paused
     * (mode 1, as isInactive reads it). A silent channel (101) has nothing to stop.
     */
    public static void updatePlayback(CardGame node) {
        if (node == null) {
            return;
        }
        switch (node.type) {
            case 195:
                ComponentUtil.acquireLock();
                if (ActionDispatcher.isPlayerReady(node)) {
                    try {
                        ((Player) ((CardGame) node.slots[1]).slots[2]).stop();
                    } catch (Throwable ignored) {
                    }
                }
                node.step = 0;
                releaseLock();
                return;
            case 139:
            case 160:
                updatePlayback((CardGame) node.slots[0]);
                return;
            case 53:
            case 197:
                node.mode = 1;
                return;
            default:
                return;
        }
    }

    // A tween is stopped and, for a timeline list, wound back to position 0 before it restarts.
    public static void resetTween(CardGame node) {
        updatePlayback(node);
        if (node.type == 53 || node.type == 197) {
            Engine.setCounter(0, 0, node);
            Engine.setCounter(2, 0, node);
        }
    }

    // Seat panels (72, 103) of a round's seat list start the new round cleared.
    public static void refreshGrid(CardGame seats) {
        for (int i = 0; i < getCounter(2, seats); i++) {
            CardGame seat = ((CardGame[]) seats.slots[1])[i];
            if (seat != null && (seat.type == 72 || seat.type == 103)) {
                resetState(seat);
            }
        }
    }

    // A table or splash screen that is built again starts its timers and its popup index anew,
    // as ActionDispatcher.initialize leaves them.
    public static void resetGame(CardGame screen) {
        // The table (9) and the plain screen (179) are bound to their layout here (at the head of
        // ComponentUtil.dispatch 9/179, where the other screens call bindScreen themselves).
        bindScreen(screen);
        // The table's seats, board and labels are read by position (up to 231); its scene box
        // after them holds them all and goes under the root (position 0 cannot refer ahead).
        if (screen.type == 9) {
            ComponentUtil.linkChild((CardGame) screen.slots[12], (CardGame) Engine.getEntry(232, (CardGame) screen.slots[6]));
            // The card sprites (positions 33..48: red and black ranks, suits, then the same greyed
            // for the cards out of a winning hand) go to the board and seat card views.
            for (int i = 0; i < 6; i++)
                screen.slots[18 + (i % 3) * 2 + i / 3] = Engine.getEntry(33 + i * 3, (CardGame) screen.slots[6]);
            ComponentUtil.updateAll(screen);
        }
        Engine.clearNodeState(screen);
        screen.index = -1;
    }

    // Shows frame index (0 ring game, 1 tournament, 2 special) of the game-type icon; -1 hides it.
    public static void selectIndex(int index, CardGame icon) {
        if (index < 0) {
            ActionDispatcher.setEnabled(false, icon);
            return;
        }
        applyCellStyle(index, icon);
        ActionDispatcher.setEnabled(true, icon);
    }

    /**
     * A timeline list moved to position value is run once there with the advance given: its
     * children (within their ranges) show that position, and the clock moves off it in the play
     * direction. A start (CU.moveEntry, advance 1) thus never sits at an end, which the channel
     * holder (case 29) and ComponentUtil.isSlotValid read as finished; a seek (closeSeat,
     * advance 0) stays at the end it was given.
     */
    public static void setKeyRange(int value, int index, CardGame list) {
        executeOpcode(value, index, list);
    }
}
