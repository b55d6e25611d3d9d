import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class ActionDispatcher {
    /**
     * Turns the flag on for the state held in slot 2 when its step is not zero.
     *
     * @param gameState game state
     */
    public static void applyPending(CardGame gameState) {
        if (((CardGame) gameState.slots[2]).step != 0) {
            Engine.setFlagOn(true, (CardGame) gameState.slots[2]);
        }
    }

    /**
     * Sets up an entry on the output state and stores the given value, flag and status on it.
     *
     * @param profile profile state
     * @param store store state
     * @param parent parent state
     * @param value channel value
     * @param flag toggle flag
     * @param key channel key
     * @param outState output state
     */
    public static void configureChannel(CardGame profile, CardGame store, CardGame parent, byte value, boolean flag, int key,
            CardGame outState) {
        ComponentUtil.initState(profile, store, parent, (byte) 2, false, outState);
        outState.turn = value;
        outState.index = (short) (flag ? 1 : 0);
        Engine.setCounter(1, key, outState);
    }

    /**
     * Refreshes the state and resets the active state when its slot 3 value is zero.
     *
     * @param gameState game state
     */
    public static void runFrame(CardGame gameState) {
        Engine.refreshState(gameState);
        closeDialog(gameState);
        CardGame activeState = ComponentUtil.getActiveState();
        if (ComponentUtil.getSlotValue(3, activeState) == 0) {
            CardGame pendingState = (CardGame) activeState.slots[7];
            if (pendingState != null) {
                ActionRules.setWithDefault(pendingState, -108, pendingState);
            }
            setShortAt(3, (short) 1, activeState);
        }
        ComponentUtil.select(Engine.canvas);
    }

    /**
     * Initialises the nodes and, when counter 8 is positive, transfers slot 11 to the active state.
     *
     * @param gameState game state
     */
    public static void updateStats(CardGame gameState) {
        ActionRules.initNodes(gameState);
        if (ActionRules.getCounter(8, gameState) > 0) {
            Engine.addChild((CardGame) gameState.slots[11], (CardGame) ComponentUtil.getActiveState().slots[8]);
        }
    }

    /**
     * Marks a channel as used unless it is blocked or the state is busy.
     *
     * @param channelIndex channel index
     * @param gameState game state
     */
    public static void markChannelUsed(byte channelIndex, CardGame gameState) {
        if (!((boolean[]) gameState.slots[1])[channelIndex] && !Engine.isBusy(gameState)) {
            ((boolean[]) gameState.slots[2])[channelIndex] = true;
        }
    }

    /**
     * Creates the default set of card templates.
     *
     * @param cardTemplates template list
     * @return the new templates
     */
    public static CardGame[] createTemplates(CardGame[] cardTemplates) {
        CardGame[] content = new CardGame[8];
        content[2] = new CardGame(978, 194);
        content[3] = new CardGame(978, 194);
        content[0] = new CardGame(23, 194);
        content[4] = new CardGame(19, 194);
        content[1] = new CardGame(168, 194);
        content[5] = new CardGame(35, 194);
        content[6] = new CardGame(6, 194);
        content[7] = new CardGame(2, 194);
        return content;
    }

    /**
     * Checks whether the expected values from the given offset match the start of the state's buffer.
     *
     * @param expected expected keys
     * @param offset expected start offset
     * @param length expected length
     * @param gameState game state
     * @return true if condition holds
     */
    public static boolean matchesPattern(short[] expected, int offset, int length, CardGame gameState) {
        short[] buffer = ((TextBuffer) gameState.slots[1]).chars;
        for (int n = 0; n < length; n++) {
            if (expected[n + offset] != buffer[n]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears the internal score matrix.
     *
     * @param gameState game state
     */
    public static void clearMatrix(CardGame gameState) {
        for (int column = 0; column < ActionRules.getCounter(2, gameState); column++) {
            for (int row = 0; row < ActionRules.getCounter(2, gameState); row++) {
                ((int[][]) gameState.slots[3])[row][column] = 0;
            }
        }
    }

    /**
     * Stores the entry in the holder's list at the position given by its slot 8 counter.
     *
     * @param entry entry to store
     * @param holder state whose list receives the entry
     */
    public static void storeEntry(CardGame entry, CardGame holder) {
        ((CardGame[]) holder.slots[7])[ActionRules.getCounter(0, (CardGame) holder.slots[8])] = entry;
    }

    /**
     * Prepares a betting action for the current hand state.
     *
     * @param gameState game state
     * @param player player to act
     */
    public static void selectMode(CardGame gameState, CardGame player) {
        switch ((byte) gameState.step) {
        case 3: { // '\003'
            int odds = ComponentUtil.computeScore(classifyPair((byte[]) player.slots[1]));
            Pair action = (Pair) player.slots[10];
            int limit = Engine.getBigBlind(gameState);
            short roll = randomBetween((short) 0, (short) 2000);
            int adjustedOdds;
            if (roll < 1000) {
                // A roll of 0..2000 moves the odds by at most about ±25 in 8.8 units: roll 0 gives
                // odds - 0, roll 2000 gives odds + (1000 << 8) / 10000 = odds + 25. Near 1000 the
                // change is close to zero.
                adjustedOdds = odds - (roll << 8) / 10000;
            } else {
                adjustedOdds = odds + (roll - 1000 << 8) / 10000;
            }
            // The downward shift can take small odds below zero; the floor keeps strength
            // non-negative for the comparisons below.
            if (adjustedOdds < 0) {
                adjustedOdds = 0;
            }
            // 8.8 fixed point: scale the odds by the root counter, capped at 1.0
            int strength = (int) ((long) ((ActionRules.getCounter(0, ActionRules.resolveRoot(gameState)) << 8) / 10 + 256)
                    * adjustedOdds >> 8);
            if (strength > 256) {
                strength = 256;
            }
            int minRaise = 0;
            int maxRaise = 0;
            boolean canRaise = false;
            int callAmount = 0;
            boolean canCall = false;
            boolean canCheck = false;
            boolean decided = false;
            // Option slot 0 is never read; slots 1 to 3 are scanned. The first kind-4 option sets
            // the minimum raise and any later one sets the maximum, so with a single raise option
            // maxRaise stays 0.
            for (short slot = 1; slot < 4; slot++) {
                Pair option = ((Pair[]) player.slots[6])[slot];
                byte kind = option.first;
                if (kind == 2) {
                    canCall = true;
                    callAmount = option.second;
                } else if (kind == 4) {
                    int amount = option.second;
                    if (canRaise) {
                        maxRaise = amount;
                    } else {
                        minRaise = amount;
                    }
                    canRaise = true;
                } else if (kind == 1) {
                    canCheck = true;
                }
            }
            // The low four bits of a card byte hold its rank, and rank 12 is treated as the ace in
            // both this case and the later board scan.
            boolean isPair = (((byte[]) player.slots[1])[0] & 0xf) == (((byte[]) player.slots[1])[1] & 0xf);
            boolean hasAce = (((byte[]) player.slots[1])[0] & 0xf) == 12
                    || (((byte[]) player.slots[1])[1] & 0xf) == 12;
            // With a stack of at most five limits the hand commits at once, raising or calling
            // unless it is weak. Only players in seat slots 12 or 13 may then check or call
            // cheaply; anyone else folds.
            if (ActionRules.getCounter(2, player) <= limit * 5) {
                if (classifyPair((byte[]) player.slots[1]) > 2 && !isPair && !hasAce) {
                    if ((CardGame) gameState.slots[13] != player && (CardGame) gameState.slots[12] != player) {
                        action.first = 0;
                    } else if (!ActionRules.hasOwner(gameState) && strength <= ActionRules.getCounter(24, player)) {
                        if ((CardGame) gameState.slots[13] == player) {
                            action.first = 2;
                            action.second = callAmount;
                        } else {
                            action.first = 1;
                        }
                    } else if (canRaise) {
                        action.first = 4;
                        action.second = maxRaise;
                    } else {
                        action.first = 2;
                        action.second = callAmount;
                    }
                } else if (canRaise) {
                    action.first = 4;
                    action.second = maxRaise;
                } else {
                    action.first = 2;
                    action.second = callAmount;
                }
                decided = true;
            }
            if (!decided) {
                // Counters in 0..256 are turned into a per-mille chance. For example, counter 128
                // gives 128 * 1000 >> 8 = 500, so the following 0..1000 roll passes about half the
                // time.
                int aggressionChance = ActionRules.getCounter(21, player) * 1000 >> 8;
                boolean aggressive = randomBetween((short) 0, (short) 1000) <= aggressionChance;
                int looseChance = ActionRules.getCounter(20, player) * 1000 >> 8;
                boolean loose = randomBetween((short) 0, (short) 1000) <= looseChance;
                // A non-aggressive player with a strong class, or any pocket pair or ace, may go
                // straight to a raise when rollChance passes on strength.
                if ((!aggressive && classifyPair((byte[]) player.slots[1]) <= 2 || isPair || hasAce)
                        && ActionRules.rollChance(strength, ActionRules.getCounter(19, player))) {
                    if (canRaise) {
                        action.first = 4;
                        action.second = maxRaise;
                    } else {
                        action.first = 2;
                        action.second = callAmount;
                    }
                    decided = true;
                }
                if (!decided) {
                    // Below counter 23 the hand is weak. It checks only from slot 12 with no
                    // owner; otherwise a loose player calls up to five limits and anyone else
                    // folds.
                    if (strength < ActionRules.getCounter(23, player)) {
                        if ((CardGame) gameState.slots[12] == player && !ActionRules.hasOwner(gameState)) {
                            action.first = 1;
                        } else if (loose) {
                            if (callAmount <= 5 * limit) {
                                action.first = 2;
                                action.second = callAmount;
                            } else {
                                action.first = 0;
                            }
                        } else {
                            action.first = 0;
                        }
                    } else if (strength < ActionRules.getCounter(24, player)) {
                        if (canCheck) {
                            action.first = 1;
                        } else if (!loose) {
                            if (ActionRules.hasOwner(gameState)) {
                                action.first = 0;
                            } else {
                                action.first = 2;
                                action.second = callAmount;
                            }
                        } else if (callAmount <= 5 * limit) {
                            action.first = 2;
                            action.second = callAmount;
                        } else {
                            action.first = 0;
                        }
                    } else {
                        // Above counter 24 the target bet grows with the fifth power of the
                        // excess. For example, excess 128 (half) gives 128 * (0.5)^4 = 8 in 8.8
                        // form, so most of the target comes from the counter-18 term and the
                        // one-limit floor.
                        int maxUnits = limit * 30;
                        int excess = (int) (((long) (strength - ActionRules.getCounter(24, player)) << 8)
                                / (256 - ActionRules.getCounter(24, player)));
                        int excessPower = excess;
                        for (short n = 0; n < 4; n++) {
                            excessPower = (int) ((long) excessPower * excess >> 8);
                        }
                        // The target is held in 8.8 fixed point, in limit units scaled by
                        // maxUnits, and is capped at 30 limits.
                        int target = excessPower * (maxUnits / 2)
                                + (int) ((long) ActionRules.getCounter(18, player) * excess >> 8) * maxUnits + (limit << 8);
                        if (target > maxUnits << 8) {
                            target = maxUnits << 8;
                        }
                        int callLevel;
                        if (canCheck) {
                            callLevel = limit << 8;
                        } else {
                            callLevel = callAmount << 8;
                        }
                        int raiseLevel;
                        if (canRaise) {
                            // The raise level subtracts counter 1, which is added back when the
                            // raise amount is computed below. The value -256 marks that no raise
                            // is possible.
                            raiseLevel = minRaise - ActionRules.getCounter(1, player) << 8;
                        } else {
                            raiseLevel = -256;
                        }
                        if (target < callLevel) {
                            if (target < callLevel / 2) {
                                action.first = 0;
                            } else {
                                action.first = 2;
                                action.second = callAmount;
                            }
                        } else if (target < raiseLevel) {
                            // Between the call and raise levels, the lower half checks or calls.
                            // The upper half raises the minimum unless the player is aggressive,
                            // in which case it only calls.
                            if (target < (raiseLevel - callLevel) / 2 + callLevel) {
                                if (canCheck) {
                                    action.first = 1;
                                } else {
                                    action.first = 2;
                                    action.second = callAmount;
                                }
                            } else if (aggressive) {
                                action.first = 2;
                                action.second = callAmount;
                            } else {
                                action.first = 4;
                                action.second = minRaise;
                            }
                        } else if (raiseLevel == -256) {
                            action.first = 2;
                            action.second = callAmount;
                        } else if (aggressive) {
                            if (canCheck) {
                                action.first = 1;
                            } else {
                                action.first = 2;
                                action.second = callAmount;
                            }
                        } else {
                            action.first = 4;
                            int wanted = target + (ActionRules.getCounter(1, player) << 8);
                            if (wanted > maxRaise << 8) {
                                action.second = maxRaise;
                            } else if (wanted < minRaise << 8) {
                                action.second = minRaise;
                            } else {
                                // round to a multiple of ten
                                int rounded = (wanted / 10 + 128 >> 8 << 8) * 10;
                                if (rounded > maxRaise << 8) {
                                    action.second = maxRaise;
                                } else if (rounded < minRaise << 8) {
                                    action.second = minRaise;
                                } else {
                                    action.second = rounded >> 8;
                                }
                            }
                        }
                    }
                    // A fold with a strong-class hand is turned into a call or check when either
                    // is offered.
                    if (action.first == 0 && classifyPair((byte[]) player.slots[1]) <= 2) {
                        if (canCall) {
                            action.first = 2;
                            action.second = callAmount;
                        } else if (canCheck) {
                            action.first = 1;
                        }
                    }
                }
            }
            // Every path through this case ends by finishing the turn, even when action.first was
            // never assigned.
            Engine.finishTurn(player);
            return;
        }
        case 5: // '\005'
        case 7: // '\007'
        case 9: { // '\t'
            byte phase = ComponentUtil.toPhaseCode((byte) gameState.step);
            Pair action = (Pair) player.slots[10];
            int limit = Engine.getBigBlind(gameState);
            // The cursor makes the per-phase base strength decay only once per hand, to its power
            // of the opponents in the hand. For example, base 192 (0.75) with three players in the
            // hand is squared once to 144.
            if (player.cursor == 0) {
                int base = ((int[]) player.slots[13])[phase];
                for (int n = 0; n < countSelected(gameState) - 2; n++) {
                    ((int[]) player.slots[13])[phase] = (int) ((long) ((int[]) player.slots[13])[phase] * base >> 8);
                }
                player.cursor = 1;
            }
            // A non-negative slot 12 entry pulls strength toward 256. For example, base 128 with
            // 64 gives 128 + 128 * 64 / 256 = 160. A negative entry leaves the base unchanged.
            if (((int[]) player.slots[12])[phase] >= 0) {
                ((int[]) player.slots[11])[phase] = ((int[]) player.slots[13])[phase]
                        + (int) ((long) (256 - ((int[]) player.slots[13])[phase]) * ((int[]) player.slots[12])[phase] >> 8);
            } else {
                ((int[]) player.slots[11])[phase] = ((int[]) player.slots[13])[phase];
            }
            int minRaise = 0;
            int maxRaise = 0;
            boolean canRaise = false;
            int callAmount = 0;
            for (int slot = 1; slot < 4; slot++) {
                Pair option = ((Pair[]) player.slots[6])[slot];
                byte kind = option.first;
                if (kind == 2) {
                    callAmount = option.second;
                } else if (kind == 3 || kind == 4) {
                    int amount = option.second;
                    if (canRaise) {
                        maxRaise = amount;
                    } else {
                        minRaise = amount;
                    }
                    canRaise = true;
                }
            }
            boolean shortStack = false;
            if (ActionRules.getCounter(2, player) <= limit * 5) {
                shortStack = true;
            }
            CardGame table = (CardGame) gameState.slots[8];
            boolean bluffing = false;
            boolean goAllIn = false;
            // Strength is saved because bluffing overwrites it. It is restored just before the
            // turn finishes.
            int savedStrength = ((int[]) player.slots[11])[phase];
            byte[] boardCards = (byte[]) table.slots[4];
            int boardCount = ActionRules.getCounter(4, table);
            // There are fourteen rank stacks: index 0 holds aces as the low card and indices 1 to
            // 13 hold the ranks shifted up by one. This lets the run scan treat an ace as both low
            // and high.
            ByteQueue[] stacks = ComponentUtil.createFrames(14);
            int[] suitCounts = new int[4];
            int[] groupCounts = new int[4];
            boolean hasAce = false;
            for (int n = 0; n < 4; n++) {
                suitCounts[n] = 0;
                groupCounts[n] = 0;
            }
            // sort the board cards by rank; an ace also counts as the lowest rank
            for (int n = 0; n < boardCount; n++) {
                byte card = boardCards[n];
                int rank = card & 0xf;
                writeByte(card, stacks[rank + 1]);
                if (rank == 12) {
                    hasAce = true;
                    writeByte(card, stacks[0]);
                }
            }
            // Stack 0 is skipped here so that an ace is not counted twice in the group and suit
            // tallies.
            for (int rank = 13; rank >= 0; rank--) {
                int count = stacks[rank].size;
                if (count > 0 && rank > 0) {
                    if (count == 4) {
                        groupCounts[3]++;
                    } else if (count == 3) {
                        groupCounts[2]++;
                    } else if (count == 2) {
                        groupCounts[1]++;
                    } else if (count == 1) {
                        groupCounts[0]++;
                    }
                    for (int n = 0; n < count; n++) {
                        // Bits 4 and 5 of a card byte select one of four suits.
                        suitCounts[(stacks[rank].data[n] & 0x30) >> 4]++;
                    }
                }
            }
            int longestRun = 0;
            // Each window covers six consecutive rank stacks, and starts 0 to 8 reach stack 13.
            // longestRun is the most ranks present in any such window.
            for (int start = 0; start < 9; start++) {
                int present = 0;
                for (int rank = start; rank < start + 6; rank++) {
                    if (stacks[rank].size > 0) {
                        present++;
                    }
                }
                if (present > longestRun) {
                    longestRun = present;
                }
            }
            int maxSuit = 1;
            int largestGroup = 1;
            // largestGroup ends as the highest group size seen: 1 for single cards, 2 for a pair,
            // 3 for trips, and 4 for four of a kind, which adds nothing to the potential.
            for (int n = 0; n < 4; n++) {
                if (suitCounts[n] > maxSuit) {
                    maxSuit = suitCounts[n];
                }
                if (groupCounts[n] > 0) {
                    largestGroup = n + 1;
                }
            }
            // potential is an 8.8 measure of how dangerous the board looks. For example, four
            // suited cards with a three-card run give 52 + 154 = 206.
            int potential = 26;
            if (longestRun == 4) {
                potential = 154;
            } else if (longestRun == 3) {
                potential = 52;
            }
            if (maxSuit == 4) {
                potential += 154;
            } else if (maxSuit == 3) {
                potential += 38;
            }
            if (largestGroup == 3) {
                potential += 90;
            } else if (largestGroup == 2) {
                potential += 51;
            }
            if (hasAce) {
                potential += 102;
            }
            int round = countSelected(gameState) - 1;
            boolean doBluff;
            if (round > ActionRules.getCounter(13, player)) {
                doBluff = false;
            } else if (((int[]) player.slots[11])[phase] > ActionRules.getCounter(12, player)) {
                doBluff = false;
            } else {
                // The bluff chance is counter 7 times potential, in per mille. For example,
                // counter 128 with potential 206 gives 103, then 103 * 1000 >> 8 = 402.
                int chance = (int) ((long) ActionRules.getCounter(7, player) * potential >> 8) * 1000 >> 8;
                doBluff = randomBetween((short) 0, (short) 1000) <= chance;
            }
            // A bluff happens at most once per hand, and never when short-stacked. It sets
            // strength to 204800 / 1000 = 204, about 0.8.
            if (doBluff && player.selected == 0 && !shortStack) {
                bluffing = true;
                player.selected = 1;
                ((int[]) player.slots[11])[phase] = 204800;
                ((int[]) player.slots[11])[phase] = ((int[]) player.slots[11])[phase] / 1000;
                int chance = (int) ((long) ActionRules.getCounter(11, player) * potential >> 8) * 1000 >> 8;
                goAllIn = randomBetween((short) 0, (short) 1000) <= chance;
            } else if (player.pending == 0 && player.index == 0 && Engine.getState(0, player) == 0) {
                boolean weak = ((int[]) player.slots[11])[phase] < ActionRules.getCounter(16, player);
                boolean slowPlay;
                if (!weak && phase != 2) {
                    int chance = (int) ((long) ((int[]) player.slots[11])[phase] * ActionRules.getCounter(9, player) >> 8)
                            * 1000 >> 8;
                    slowPlay = randomBetween((short) 0, (short) 1000) <= chance;
                } else {
                    slowPlay = false;
                }
                if (slowPlay) {
                    if (ActionRules.hasOwner(gameState)) {
                        ((short[]) player.slots[7])[0] = 1;
                    } else if (randomBetween((short) 0, (short) 1000) < 500) {
                        player.index = 1;
                    } else {
                        ((short[]) player.slots[7])[0] = 1;
                    }
                }
            }
            // A queued check-raise survives only while the hand stays at least counter 16 strong
            // and the phase is before 2.
            if (player.index != 0) {
                int keep;
                if (((int[]) player.slots[11])[phase] >= ActionRules.getCounter(16, player) && phase < 2) {
                    keep = 1;
                } else {
                    keep = 0;
                }
                player.index = (short) keep;
            }
            if (Engine.getState(0, player) != 0) {
                int keep;
                if (((int[]) player.slots[11])[phase] >= ActionRules.getCounter(16, player) && phase < 2) {
                    keep = 1;
                } else {
                    keep = 0;
                }
                ((short[]) player.slots[7])[0] = (short) keep;
            }
            // pot size, counting each contribution up to what this player can match
            int pot = 0;
            // Each player's contribution counts only up to this player's contribution plus stack.
            // For example, with a cap of 100, contributions of 150 and 40 add 140.
            byte seat = indexOf(player, table);
            int cap = ((int[]) table.slots[2])[seat] + ActionRules.getCounter(2, player);
            for (int n = 0; n < ActionRules.getCounter(2, table); n++) {
                if (((int[]) table.slots[2])[n] > cap) {
                    pot += cap;
                } else {
                    pot += ((int[]) table.slots[2])[n];
                }
            }
            if (ActionRules.hasOwner(gameState)) {
                if (canRaise && Engine.getState(0, player) == 0) {
                    boolean wantsRaise;
                    if (player.index != 0) {
                        wantsRaise = true;
                    } else if (((int[]) player.slots[11])[phase] < ActionRules.getCounter(17, player)) {
                        wantsRaise = false;
                    } else {
                        // The pot odds are callAmount / pot in 8.8 form. The pot includes this
                        // player's own contribution, so it is zero only when nobody has put
                        // anything in.
                        int potOdds = (callAmount << 8) / pot;
                        if (potOdds > ((int[]) player.slots[11])[phase]) {
                            wantsRaise = false;
                        } else {
                            int ratio = (int) (((long) potOdds << 8) / ((int[]) player.slots[11])[phase]) * 1000 >> 8;
                            wantsRaise = (int) ((long) (randomBetween((short) 0, (short) 1000) << 8)
                                    * ActionRules.getCounter(22, player) >> 8) >> 8 > ratio;
                        }
                    }
                    // A call or fold is taken unless the player wants to raise or is bluffing.
                    // Whenever counter 1 is non-zero, the player never raises here.
                    if (!wantsRaise && !bluffing || ActionRules.getCounter(1, player) != 0) {
                        if (Engine.canAct(callAmount, pot, phase, player) && !shortStack) {
                            action.first = 2;
                            action.second = callAmount;
                        } else {
                            action.first = 0;
                        }
                    } else {
                        // Turning a queued check-raise into a raise moves it to pending, so slow
                        // play is not chosen again this hand.
                        if (player.index != 0) {
                            player.index = 0;
                            player.pending = 1;
                        }
                        action.first = 4;
                        // The bet is sized to the pot only when the player is not all-in, not
                        // short and fails rollChance. Otherwise the player shoves the maximum
                        // raise.
                        if (!goAllIn && !shortStack
                                && !ActionRules.rollChance(((int[]) player.slots[11])[phase], ActionRules.getCounter(11, player))) {
                            // The bet is twice counter 10 times pot times strength, plus counter
                            // 1. For example, pot 100, strength 128 and counter 10 = 128 give 2 *
                            // 128 * 50 >> 8 = 50, then add counter 1.
                            int wager = ((int) ((long) (ActionRules.getCounter(10, player) * 2)
                                    * (int) ((long) (pot << 8) * ((int[]) player.slots[11])[phase] >> 8) >> 8) >> 8)
                                    + ActionRules.getCounter(1, player);
                            int clamped;
                            if (wager < minRaise) {
                                clamped = minRaise;
                            } else if (wager > maxRaise) {
                                clamped = maxRaise;
                            } else {
                                clamped = Engine.clampValue(wager, minRaise, maxRaise, Engine.getBound(gameState));
                            }
                            action.second = clamped;
                        } else {
                            action.second = maxRaise;
                        }
                    }
                    player.index = 0;
                } else if (!shortStack && Engine.canAct(callAmount, pot, phase, player)
                        || shortStack && Engine.canAct(callAmount, pot, phase, player)
                                && callAmount == ActionRules.getCounter(2, player)
                        || Engine.getState(0, player) != 0) {
                    action.first = 2;
                    action.second = callAmount;
                } else {
                    action.first = 0;
                }
            } else if (player.index != 0) {
                action.first = 1;
            } else if (Engine.getState(0, player) != 0) {
                action.first = 3;
                // The lead bet is 38/256 of the pot, for example pot 200 gives 29. It is then
                // clamped to the raise range.
                int wager = (int) ((long) (pot << 8) * 38 >> 8) >> 8;
                int clamped;
                if (wager < minRaise) {
                    clamped = minRaise;
                } else if (wager > maxRaise) {
                    clamped = maxRaise;
                } else {
                    clamped = Engine.clampValue(wager, minRaise, maxRaise, Engine.getBound(gameState));
                }
                action.second = clamped;
            } else {
                boolean bet;
                if (((int[]) player.slots[11])[phase] < ActionRules.getCounter(14, player)) {
                    bet = false;
                } else {
                    int chance = (int) ((long) ((int[]) player.slots[11])[phase] * ActionRules.getCounter(6, player) >> 8)
                            * 1000 >> 8;
                    bet = randomBetween((short) 0, (short) 1000) <= chance;
                }
                if (!bet && !bluffing) {
                    short roll = randomBetween((short) 0, (short) 1000);
                    // A player who is not betting but holds slot 3 still makes a small bet of a
                    // fifth of the pot 40% of the time.
                    if ((CardGame) gameState.slots[3] == player && roll < 400) {
                        action.second = Engine.clampValue(pot * 200 / 1000, minRaise, maxRaise, Engine.getBound(gameState));
                        action.first = 3;
                    } else {
                        action.first = 1;
                    }
                } else {
                    action.first = 3;
                    if (!goAllIn
                            && !ActionRules.rollChance(((int[]) player.slots[11])[phase], ActionRules.getCounter(11, player))
                            && !shortStack) {
                        int wager = (int) ((long) (int) ((long) (pot << 8) * ((int[]) player.slots[11])[phase] >> 8)
                                * ActionRules.getCounter(10, player) >> 8) >> 8;
                        int clamped;
                        if (wager < minRaise) {
                            clamped = minRaise;
                        } else if (wager > maxRaise) {
                            clamped = maxRaise;
                        } else {
                            clamped = Engine.clampValue(wager, minRaise, maxRaise, Engine.getBound(gameState));
                        }
                        action.second = clamped;
                    } else {
                        action.second = maxRaise;
                    }
                }
            }
            ((int[]) player.slots[11])[phase] = savedStrength;
            Engine.finishTurn(player);
            break;
        }
        default:
            break;
        }
    }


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
                                // When the child's type is not 123, the action ends without
                                // updating or removing anything, but it still counts as handled.
                                if (child.type != 123) break;
                                ComponentUtil.updateAll((CardGame) child.slots[1]);
                                ActionRules.removeChild((byte) 8, (CardGame) child.slots[0]);
                                break;
                            }
                        }
                        break;
                    }
                    case -84: {
                        ActionRules.processChildren(ComponentUtil.getCurrentPlayer());
                        // The status and state change need type 25 together with selected 3;
                        // processChildren above runs either way.
                        if (target.type != 25 || (byte) target.selected != 3) break;
                        ActionRules.setStatus((byte) 4, target);
                        ComponentUtil.advanceState(target);
                        break;
                    }
                    case -81: {
                        switch (target.type) {
                            case 9:
                                // The locale is applied only for type 9 with index 8 or 9; every
                                // branch then dispatches the command in target.slots[7].
                                if ((byte) target.index == 8 || (byte) target.index == 9) {
                                    byte level = indexOf((CardGame) ((CardGame) target.slots[31]).slots[1], (CardGame) ((CardGame) target.slots[29]).slots[19]);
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
                // A table (item count 29) runs its hand again (run state 1) only after a code from
                // this group was actually handled (10: an animation of node ended, the one that held
                // it, ComponentUtil.forwardOrNotify) and node is not locked.
                if (handled && getItemCount(target) == 29 && !Engine.isLocked(node) && !Engine.isBusy(target)) {
                    Engine.applyStateCode((byte) 1, target);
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
                    ComponentUtil.notifyNode(createByCode(-17, game), game);
                    break;
                }
                case -99: {
                    Engine.markNode(0, target);
                    ComponentUtil.notifyNode(createByCode(-18, game), game);
                    break;
                }
                case -98: {
                    Engine.markNode(0, target);
                    ComponentUtil.notifyNode(createByCode(-16, game), game);
                    break;
                }
                case -97: {
                    CardGame sub = ActionRules.getSubNode((CardGame) game.slots[0]);
                    if (sub != null) {
                        ActionRules.linkChild(sub, (CardGame) game.slots[1]);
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
                        CardGame created = createByCode(order[i], game);
                        // A code that builds no node is skipped and the loop moves on to the next
                        // one.
                        if (created == null) continue;
                        CardGame settings = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[11];
                        // A node whose item count is 7 is linked only when both the mode (or the
                        // detected locale, if the mode is 2) and the next value equal 2.
                        if (getItemCount(created) == 7) {
                            short locale;
                            if ((locale = settings.mode) == 2) {
                                locale = ActionRules.getLocaleId();
                            }
                            if (locale != 2 || ActionRules.getNextValue(settings) != 2) continue;
                        }
                        Engine.linkNode(created, (CardGame) game.slots[0]);
                    }
                    // After the loop the sub-node of game.slots[0] is linked to game.slots[1],
                    // even when no code in the order built a node.
                    ActionRules.linkChild(ActionRules.getSubNode((CardGame) game.slots[0]), (CardGame) game.slots[1]);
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
                    TextBuffer prefix = (TextBuffer) ui.slots[1];
                    TextBuffer buyKey = encodeString("MG_BUYURI_");
                    buyKey = new TextBuffer(Engine.joinText(prefix.chars, buyKey));
                    // For -37 the category key is also joined, but its result is not kept, so the
                    // text looked up below is the same for both codes.
                    if (code == -37) {
                        TextBuffer categoryPrefix = (TextBuffer) ui.slots[1];
                        TextBuffer catKey = encodeString("MG_CATURI_");
                        Engine.joinText(Engine.joinText(categoryPrefix.chars, catKey).chars, buyKey);
                    }
                    ComponentUtil.getInstance();
                    TextBuffer link = Engine.getAppProperty(buyKey);
                    boolean opened = false;
                    TextBuffer nullText = encodeString("NULL");
                    // A stored value of "NULL" or a text whose first char is 0 counts as having no
                    // link, and the browser is not tried.
                    if (sameKeys(nullText, link)) {
                        opened = false;
                    } else if (link.chars[0] == 0) {
                        opened = false;
                    } else {
                        String url = Engine.readString(link, 0, countChars(link.chars));
                        texasholdemDeluxe app = Engine.app;
                        boolean ok = false;
                        TextBuffer key = encodeString("Browser-Launch-Enabled");
                        TextBuffer val = Engine.getAppProperty(key);
                        String enabled = Engine.readString(val, 0, countChars(val.chars));
                        // The browser is tried only when the setting reads exactly "1"; the app is
                        // told to open the URL and to exit.
                        if (enabled != null && enabled.equals("1")) {
                            try {
                                app.launchUrl = true;
                                app.url = url;
                                ComponentUtil.exitApp(app);
                                ok = true;
                            } catch (Throwable e) {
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
                    CardGame created = createByCode(code, game);
                    // Any code with no case of its own is passed to createByCode; when that
                    // returns null, the code is left for the next group.
                    if (created == null) { matched = false; break; }
                    ComponentUtil.notifyNode(created, game);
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
                    CardGame output = (CardGame) child.slots[14];
                    if (output != null) flushOutput(output);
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
                    CardGame activeState = ComponentUtil.getActiveState();
                    CardGame activeSeat = (CardGame) ((CardGame) activeState.slots[12]).slots[9];
                    // With counter 1 at 2, the bet level comes from lookupBonus unless dest
                    // counter 2 is already 6; with counter 1 at 1, a stored counter 3 of 0 or more
                    // is used.
                    if (ActionRules.getCounter(1, activeSeat) == 2) {
                        if (ActionRules.getCounter(2, dest) != 6) {
                            Engine.creditResult(lookupBonus(Engine.getLevel(activeSeat), ActionRules.getCounter(2, dest)), dest);
                        }
                    } else if (ActionRules.getCounter(1, activeSeat) == 1 && ActionRules.getCounter(3, dest) > -1) {
                        Engine.creditResult(ActionRules.getCounter(3, dest), dest);
                    }
                    Engine.setCounter(4, 4, dest);
                    ActionRules.ensureMinimum(dest);
                    // Level update and slot collapse happen only when more than five cards are
                    // counted; otherwise the mode is just set to 0.
                    if (Engine.countByType((byte) 0, (CardGame) ((CardGame) activeState.slots[12]).slots[19]) > 5) {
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
                                CardGame activeState = ComponentUtil.getActiveState();
                                if (ActionRules.getCounter(1, (CardGame) ((CardGame) activeState.slots[12]).slots[9]) == 2) {
                                    Engine.setCounter(2, 6, dest);
                                    if (Engine.getPairCount((CardGame) ((CardGame) activeState.slots[12]).slots[9]) == 3) {
                                        Engine.setCounter(2, ComponentUtil.countActive((CardGame) ComponentUtil.getLayerBase().slots[8]), dest);
                                    }
                                    Engine.setCounter(3, -1, dest);
                                } else {
                                    Engine.setCounter(2, 6, dest);
                                }
                            }
                            Engine.refreshSlot(4, (CardGame[]) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[4]);
                            CardGame[] activeSeats = (CardGame[]) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[4];
                            CardGame firstChild = (CardGame) table.slots[0];
                            int firstSeatIndex = 2;
                            if (Engine.isPaired(firstChild)) firstSeatIndex = 3;
                            CardGame pick = Engine.getNodeAt(firstSeatIndex, activeSeats[0]);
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
                    CardGame[] activeSeats = (CardGame[]) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[4];
                    CardGame child = (CardGame) table.slots[0];
                    int seatIndex = 2;
                    if (Engine.isPaired(child)) seatIndex = 3;
                    CardGame pick = ActionRules.selectFromFirst(seatIndex, activeSeats);
                    CardGame firstChild = (CardGame) table.slots[0];
                    Engine.setCounter(1, readByte(pick), firstChild);
                    CardGame firstChildAgain = (CardGame) table.slots[0];
                    Engine.setCounter(7, readByte(pick), firstChildAgain);
                    ActionRules.buildGraph(table);
                    CardGame tail = (CardGame) table.slots[2];
                    // A tail whose type is 190 is reset for a new round; any other type gets new
                    // slots allocated.
                    if (tail.type != 190) ComponentUtil.allocSlots(tail);
                    else ActionRules.resetRound(tail);
                    readFrame(pick, (CardGame) table.slots[2]);
                    Engine.placeSlot(pick, (CardGame) table.slots[1]);
                    dispatchAction(-99, game);
                    break;
                }
                case -86: {
                    Engine.setCounter(3, -1, (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[2]);
                    ActionRules.buildGraph(table);
                    CardGame cardSlot = (CardGame) table.slots[2];
                    CardGame[] cards = (CardGame[]) cardSlot.slots[10];
                    CardGame cardNode = (CardGame) cardSlot.slots[8];
                    CardGame activeSeat = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[9];
                    int kind = ComponentUtil.getSlotCount(activeSeat);
                    int rank = getMappedLevel(activeSeat);
                    // A seat with zero count gets one card at index 0 only; a seat with counter 1
                    // at 3 gets one card per index up to getLastIndex.
                    if (isZeroCount(activeSeat)) {
                        int value;
                        if (Engine.isPaired(activeSeat)) {
                            value = pickIndex(rank, kind);
                        } else {
                            CardGame dest = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[2];
                            value = ActionRules.getCounter(1, dest);
                            Engine.setCounter(1, -1, dest);
                        }
                        cards[0] = new CardGame(groupIndex(value, cards), value, 161);
                        replaceSlot((byte) 2, computeReward(ComponentUtil.getLayerBase()), cards[0], false, cardNode);
                        Engine.setCounter(2, 2, cards[0]);
                        ActionRules.resetState(ComponentUtil.findSlot((byte) 2, cardNode));
                    } else if (ActionRules.getCounter(1, activeSeat) == 3) {
                        int count = ActionRules.getLastIndex(cardNode);
                        for (int k = 0; k < count; k++) {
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
                        int reserve = 1;
                        // With rank 4 and counter 1 at 2, the shuffle avoids the last three
                        // entries, so those keep their order.
                        if (4 == rank && ActionRules.getCounter(1, activeSeat) == 2) { reserve = 4; }
                        // Shuffle the candidate entries
                        for (int k = 0; k < span * 3; k++) {
                            short pos = randomBetween((short) 0, (short) (span - reserve));
                            short other = randomBetween((short) 0, (short) (span - reserve));
                            int saved = order[pos];
                            order[pos] = order[other];
                            order[other] = saved;
                        }
                        // The value from pickIndex goes right after the shuffled run and is then
                        // moved into the run: with counter 1 at 1 by a coin toss, otherwise into
                        // one of the last two places.
                        order[span] = pickIndex(rank, kind);
                        if (ActionRules.getCounter(1, activeSeat) == 1) {
                            if (randomBetween((short) 0, (short) 1) == 1) {
                                short pos = randomBetween((short) 0, (short) (span - 1));
                                int saved = order[span];
                                order[span] = order[pos];
                                order[pos] = saved;
                            }
                        } else {
                            for (int k = 0; k < reserve; k++) {
                                short pos = randomBetween((short) (span - 2), (short) (span - 1));
                                int saved = order[span];
                                order[span] = order[pos];
                                order[pos] = saved;
                            }
                        }
                        // Only the first four values are placed, in slots 2, 3, 0 and 1 in that
                        // order; later values are stored in cards but not placed.
                        byte[] slotOrder = new byte[4];
                        slotOrder[0] = 2; slotOrder[1] = 3; slotOrder[2] = 0; slotOrder[3] = 1;
                        int written = 0;
                        // The loop reads order[0] to order[9]; with span 6 the entries after index
                        // 6 are still 0, so value 0 is written for them.
                        for (int m = 0; m < 10; m++) {
                            int v = 0 + order[m];
                            cards[written] = new CardGame(groupIndex(v, cards), v, 161);
                            // slotOrder has four entries, so the written <= 3 check is what keeps slotOrder[m]
                            // inside its bounds.
                            if (written <= 3) {
                                replaceSlot(slotOrder[m], computeReward(ComponentUtil.getLayerBase()), cards[written], false, cardNode);
                                Engine.setCounter(2, slotOrder[m], cards[written]);
                            }
                            written++;
                        }
                    }
                    CardGame tail = (CardGame) table.slots[2];
                    if (tail.type != 190) ComponentUtil.allocSlots(tail);
                    else ActionRules.resetRound(tail);
                    CardGame[] activeSeats = (CardGame[]) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[4];
                    CardGame firstChild = (CardGame) table.slots[0];
                    int seatIndex = 2;
                    if (Engine.isPaired(firstChild)) seatIndex = 3;
                    ActionRules.toggleFlags(true, ActionRules.selectFromFirst(seatIndex, activeSeats));
                    dispatchAction(-99, game);
                    break;
                }
                case -78: {
                    dispatchAction(-90, game);
                    CardGame[] activeSeats = (CardGame[]) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[4];
                    Engine.refreshSlot(0, activeSeats);
                    Engine.refreshSlot(1, activeSeats);
                    Engine.refreshSlot(5, activeSeats);
                    Engine.refreshSlot(6, activeSeats);
                    Engine.refreshSlot(7, activeSeats);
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
            CardGame seat = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[9];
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
                    if (Engine.isPaired(seat)) { slotCode = -95; }
                    else {
                        int zeroFlag;
                        if (ActionRules.getCounter(3, seat) == 0) { zeroFlag = 1; } else { zeroFlag = 0; }
                        if (zeroFlag == 0) {
                            int twoFlag = 0;
                            if (ActionRules.getCounter(3, seat) == 2) { twoFlag = 1; }
                            if (twoFlag != 0 || ActionRules.getCounter(3, seat) == 3) { slotCode = 8; }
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
                    if (ActionRules.getCounter(3, seat) == 0) { slotCode = 16; }
                    else if (ActionRules.getCounter(3, seat) == 3) { slotCode = 15; }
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

/**
 * Static handlers that dispatch on node.type, the node's kind. Each kind keeps its own meaning
 * for the slot indices it uses.
 */

    /**
     * Tears down what a node of the given kind holds. Each slot is cleared after its contents are
     * unlinked or released, so a second call finds null and skips that work.
     */
    public static void release(CardGame node) {
        // Kinds not listed fall through to default and hold nothing that needs releasing here.
        switch (node.type) {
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
                Engine.applyEvent((byte) 7, 2, (CardGame) node.slots[16]);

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
                // Otherwise slots 12, 17, 30 and 14 to 28 keep their contents until releaseScreen.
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

                // releaseScreen runs last, after every child slot has been handled.
                ComponentUtil.releaseScreen(node);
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
                saveSelection(node);
                break;
            case 13:
            case 15:
            case 58:
            case 107:
                saveSelection(node);
                break;
            case 14:
                ComponentUtil.applyPreset(0);
                ComponentUtil.dispatchEvent((byte) 3, (byte) 1,
                        (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[0]);
                ComponentUtil.releaseScreen(node);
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
                saveSelection(node);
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
                saveSelection(node);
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
                ComponentUtil.releaseSprites(node);
                break;
            case 86:
                saveSelection(node);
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
                ComponentUtil.releaseSprites(node);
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
                saveSelection(node);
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
                ComponentUtil.releaseScreen(node);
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
                ComponentUtil.releaseScreen(node);
                break;
            case 158:
                ComponentUtil.clearPending(node);
                saveSelection(node);
                break;
            case 168:
                // Counter 10 tells releaseNodes how many entries of the slot 18 array to release
                // before the array is dropped.
                Engine.releaseNodes((CardGame[]) node.slots[18], ActionRules.getCounter(10, node));
                node.slots[18] = null;
                saveSelection(node);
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
        switch (node.type) {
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
                    subNode.mode = previousMode;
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
                    if (node.type != 25) {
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
                            } else if (ActionRules.getModeByte((CardGame) node.slots[7]) == 4) {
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
        int rightLength = countChars(right.chars);
        int leftLength = countChars(left.chars);

        // Checking the lengths first keeps the loop inside both arrays.
        if (leftLength != rightLength) {
            return false;
        }

        short[] leftChars = left.chars;
        for (int i = 0; i < rightLength; i++) {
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


    public static void applyNodeStep(byte step, CardGame node) {
        switch (node.type) {
            case 123:
                if (((CardGame) node.slots[2]).mode != 0) {
                    ActionRules.applyAllChildren((CardGame) node.slots[0]);
                }

                if (step == 8) {
                    CardGame table = Engine.getHolder((CardGame) node.slots[1]);
                    CardGame players = (CardGame) ((CardGame) node.slots[2]).slots[19];
                    ByteQueue states = new ByteQueue();
                    CardGame entry = (CardGame) ((Vector) node.slots[4]).elementAt(0);

                    CardGame panelNode = (CardGame) ((CardGame) node.slots[1]).slots[23];
                    CardGame playerCards = (CardGame) ((CardGame) node.slots[1]).slots[21];
                    CardGame dealerCards = (CardGame) ((CardGame) node.slots[1]).slots[19];

                    copyBuffer((ByteQueue) entry.slots[3], states);
                    if (states.size == 0) {
                        ComponentUtil.adjustState((CardGame) node.slots[3]);
                        copyBuffer((ByteQueue) entry.slots[3], states);
                    }

                    for (int i = 0; i < 5; ++i) {
                        if (states.data[i] == 0) {
                            ComponentUtil.placeCard(panelNode, dealerCards, playerCards, i, (CardGame) ((CardGame) node.slots[1]).slots[17]);
                        }
                    }

                    for (int i = 0; i < getDepth(players); ++i) {
                        CardGame player = ComponentUtil.findSlot((byte) i, players);
                        if (getKindByte(player) != 0 && getKindByte(player) != 2) {
                            boolean flag = false;
                            for (int j = 0; j < ((Vector) node.slots[4]).size(); ++j) {
                                if (player == (CardGame) ((Vector) node.slots[4]).elementAt(j)) {
                                    flag = true;
                                    break;
                                }
                            }

                            CardGame seatView = ((CardGame[]) table.slots[4])[(byte) i];
                            copyBuffer((ByteQueue) player.slots[3], states);

                            if (states.data[5] == 0 || !flag) {
                                ActionRules.forwardUpdate(panelNode, dealerCards, playerCards, seatView);
                            }

                            if (states.data[6] == 0 || !flag) {
                                ComponentUtil.updateArea(panelNode, dealerCards, playerCards, seatView);
                            }
                        }
                    }

                    for (int i = 0; i < ((Vector) node.slots[4]).size(); ++i) {
                        CardGame player = (CardGame) ((Vector) node.slots[4]).elementAt(i);
                        byte seatIndex = indexOf(player, players);

                        copyBuffer((ByteQueue) player.slots[3], states);

                        CardGame seatView = ((CardGame[]) table.slots[4])[seatIndex];
                        boolean betSide = states.data[5] != 0;
                        boolean castOff = states.data[6] != 0;

                        CardGame panelNode5 = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[0];
                        if (betSide) {
                            applyEntry((byte) 8, Engine.getChild(3, (CardGame) ((CardGame) seatView.slots[5]).slots[11]), panelNode5);
                        }

                        if (castOff) {
                            applyEntry((byte) 8, Engine.getChild(3, (CardGame) ((CardGame) seatView.slots[6]).slots[11]), panelNode5);
                        }
                    }

                    CardGame playerCardsPanelNode = (CardGame) ((CardGame) node.slots[1]).slots[17];
                    CardGame playerCardsPanelNode1 = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[0];

                    for (int i = 0; i < 5; ++i) {
                        if (states.data[i] == 1) {
                            applyEntry((byte) 8, Engine.getChild(3, (CardGame) ((CardGame[]) playerCardsPanelNode.slots[0])[i].slots[11]), playerCardsPanelNode1);
                        }
                    }

                    ComponentUtil.moveEntry((byte) 8, (byte) 1, -85, (CardGame) node.slots[0]);
                } else if (step == 10) {
                    releaseResource(Engine.getResource((CardGame) node.slots[1]));
                }

                ComponentUtil.forwardOrNotify(step, node);
                return;
            case 165:
                if (step == 10) {
                    releaseResource(Engine.getResource((CardGame) node.slots[1]));
                }

                ComponentUtil.forwardOrNotify(step, node);
                return;
            case 201:
                if (step == 9) {
                    CardGame table = Engine.getHolder((CardGame) node.slots[1]);
                    for (int i = 0; i < ActionRules.getCounter(0, table); ++i) {
                        ComponentUtil.updateButtons((byte) 1, ((CardGame[]) table.slots[4])[(byte) i]);
                    }

                    CardGame players = (CardGame) ((CardGame) node.slots[2]).slots[19];
                    int offset = 0;
                    CardGame player = (CardGame) ((CardGame) node.slots[3]).slots[4];
                    byte startIndex = indexOf(player, players);

                    int curIndex = 0;
                    for (int i = 0; i < 2; ++i) {
                        byte index;
                        do {
                            player = ActionRules.nextChild(player, players);

                            index = indexOf(player, players);

                            if (getKindByte(player) != 0) {
                                int slot = index;
                                if (isZeroCount((CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[9])) {
                                    if (index == 0) {
                                        slot += 2;
                                    } else {
                                        slot = 4;
                                    }
                                }

                                Engine.addAt(((CardGame[]) node.slots[5])[slot + offset], curIndex * 203, 350, (CardGame) node.slots[4]);
                                curIndex++;
                            }
                        } while (index != startIndex);
                        offset = 5;
                    }

                    Engine.setCounter(1, (curIndex - 1) * 203 + 350, ((CardGame[]) ((CardGame) node.slots[0]).slots[0])[9]);
                    ComponentUtil.dispatchEvent((byte) 9, (byte) 1, (CardGame) node.slots[0]);
                    toggleSeatFlag(9 + countSelected((CardGame) ((CardGame) node.slots[2]).slots[19]) - 2, false, (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[12]);
                }

                ComponentUtil.forwardOrNotify(step, node);
                return;
            default:
                ComponentUtil.forwardOrNotify(step, node);
                return;
        }
    }

    public static short[] createHeaderTable(short frameCount, byte str_highlighting, byte text_base_color, byte text_shadow_color) {
        short[] header = new short[(8 + frameCount) + ((1 + frameCount * str_highlighting * text_shadow_color) >> 1)];
        header[0] = frameCount;
        header[2] = (short) str_highlighting;
        header[3] = (short) text_base_color;
        header[4] = (short) 0;
        header[1] = (short) text_shadow_color;
        header[5] = (short) 1;
        header[6] = (short) 0;
        header[7] = (short) -1;
        return header;
    }

    public static void transformNode(CardGame node, CardGame game) {
        switch (game.type) {
            case 2:
                ComponentUtil.syncLoopState(node, game);
                return;
            case 3:
                ComponentUtil.initLayout(node, game);
                int selection = Engine.readInt(node);
                setShortAt(5, readByte(node), game);

                if (selection >= 0) {
                    Engine.setSelected(selection, false, game);
                }

                return;
            case 4:
                game.slots[3] = null;
                ActionRules.loadFlags(node, game);
                game.slots[5] = (CardGame) ActionRules.decodeValue((byte) 37, true, false, node);
                ComponentUtil.setIntAt(0, Engine.readInt(node), game);
                ActionRules.applyCellStyle(getIntAt(0, game), game);
                return;
            case 16:
                readRecord(node, game);
                CardGame spritesBuffer = (CardGame) ActionRules.decodeValue((byte) 67, true, false, node);
                game.slots[6] = spritesBuffer;
                setShortAt(2, (short) (ActionRules.isNonZeroMode(node) ? 1 : 0), game);
                setShortAt(6, readByte(node), game);
                setShortAt(7, ComponentUtil.readShort(node), game);
                setShortAt(5, (short) (ActionRules.isNonZeroMode(node) ? 1 : 0), game);
                return;
            case 53:
                copyList(node, game);
                short length = ComponentUtil.readShort(node);
                game.slots[2] = Engine.readBytes((int) length, node);
                ((Vector) game.slots[1]).setSize(length / 2);
                return;
            case 63:
                game.slots[1] = (short[]) ActionRules.decodeValue((byte) 52, false, false, node);
                CardGame slotCard = (CardGame) ActionRules.decodeValue((byte) 21, true, false, node);
                game.slots[0] = slotCard;
                return;
            case 75:
                ComponentUtil.syncLoopState(node, game);
                short[] paramTable = (short[]) ActionRules.decodeValue((byte) 89, false, false, node);
                game.slots[3] = paramTable;
                return;
            case 93:
                CardGame bottomLayout = (CardGame) ActionRules.decodeValue((byte) 112, true, false, node);
                game.slots[1] = bottomLayout;
                game.slots[0] = (CardGame) ActionRules.decodeValue((byte) 37, true, false, node);
                if (game.slots[1] instanceof CardGame && ActionRules.isChainReachable(((CardGame) game.slots[1]).type, (short) 22)) {
                    ((CardGame) game.slots[0]).slots[1] = (short[]) ((CardGame) game.slots[1]).slots[2];
                }

                return;
            case 94:
                ComponentUtil.initLayout(node, game);
                return;
            case 112:
                CardGame markerGame = (CardGame) ActionRules.decodeValue((byte) 21, true, false, node);
                game.mode = markerGame.mode;
                game.phase = markerGame.phase;
                Engine.attach(markerGame, (CardGame) ActionRules.decodeValue((byte) 33, false, false, node), game);
                game.slots[2] = markerGame;
                return;
            case 118:
                readHeader(node, game);
                return;
            case 140:
                readHeader(node, game);
                game.selected = (short) (ActionRules.isNonZeroMode(node) ? 1 : 0);
                readTriple(node, (short[]) game.slots[2]);
                return;
            case 154:
                game.slots[0] = readPayload(node, (CardGame) game.slots[0]);
                return;
            case 172:
                String mimeType;
                switch (Engine.readInt(node)) {
                    case 0:
                        mimeType = "audio/x-wav";
                        break;
                    case 1:
                        mimeType = "audio/midi";
                        break;
                    case 2:
                        mimeType = "Undefined";
                        break;
                    case 3:
                        mimeType = "";
                        break;
                    case 4:
                        mimeType = "audio/aac";
                        break;
                    case 5:
                        mimeType = "audio/x-tone-seq";
                        break;
                    case 6:
                        mimeType = "application/x-smaf";
                        break;
                    case 7:
                        mimeType = "text/x-imelody";
                        break;
                    case 8:
                        mimeType = "audio/mpeg";
                        break;
                    case 9:
                        mimeType = "Undefined";
                        break;
                    case 10:
                        mimeType = "audio/amr";
                        break;
                    case 11:
                        mimeType = "Undefined";
                        break;
                    case 12:
                        mimeType = "Undefined";
                        break;
                    default:
                        mimeType = "Undefined";
                        break;
                }
                CardGame soundNode = new CardGame(154);
                game.slots[0] = soundNode;
                ((CardGame) game.slots[0]).slots[1] = mimeType;
                transformNode(node, (CardGame) game.slots[0]);
                return;
            case 174:
                readHeader(node, game);
                game.slots[5] = null;
                game.slots[5] = (TextBuffer) ActionRules.decodeValue((byte) 35, false, false, node);
                int textLength = countChars(((TextBuffer) game.slots[5]).chars);
                ((int[]) game.slots[3])[0] = textLength;
                CardGame textStyle = (CardGame) ActionRules.decodeValue((byte) 36, false, false, node);
                game.slots[4] = textStyle;
                setShortAt(0, readByte(node), game);
                ComponentUtil.readShort(node);
                game.selected = (short) (ActionRules.isNonZeroMode(node) ? 1 : 0);
                ComponentUtil.layoutLines(game);
                return;
            case 177:
                ActionRules.loadFlags(node, game);
                return;
            case 197:
                copyList(node, game);
                return;
            case 202:
                // assembles a byte buffer from the stream and hands it to loadImage
                int totalLength = Engine.readInt(node);
                int dataLength = totalLength;
                short tableCount = ComponentUtil.readShort(node);
                short extraLength = ComponentUtil.readShort(node);
                boolean keepBytes = ActionRules.isNonZeroMode(node);
                int headerSize = 33;
                int tableSize = tableCount * 3;
                if (tableCount > 0) {
                    tableSize += 12;
                    headerSize = 33 + tableSize;
                }

                if (extraLength > 0) {
                    headerSize += extraLength + 12;
                    dataLength = totalLength - (extraLength + 4);
                }

                byte[] bytes = new byte[headerSize + (4 + dataLength - 21 + 10 + 4)];
                int offset = ComponentUtil.readBytes(node, 17, bytes, writeString("\u8950\u4e47\u0d0a\u1a0a\u0000\r\u4948\u4452", bytes, 0)) + tableSize;
                if (extraLength > 0) {
                    bytes[offset++] = 0;
                    bytes[offset++] = 0;
                    bytes[offset++] = (byte) (extraLength >>> 8);
                    bytes[offset++] = (byte) (extraLength & 0xff);
                    offset = ComponentUtil.readBytes(node, extraLength + 4, bytes, writeString("\u7452\u4e53", bytes, offset));
                }

                writeString("\u0000\u0000\u4945\u4e44\uae42", bytes, ComponentUtil.readBytes(node, dataLength - 21, bytes, writeString("\u4944\u4154", bytes, ComponentUtil.readBytes(node, 4, bytes, offset))));

                CardGame byteqNode = (CardGame) ActionRules.decodeValue((byte) 33, false, false, node);
                if (byteqNode != null) {
                    ComponentUtil.loadImage(bytes, Engine.toBytes(byteqNode), game);
                } else {
                    ComponentUtil.loadImage(bytes, null, game);
                }

                game.slots[0] = keepBytes ? bytes : null;
                return;
            default:
                readRecord(node, game);
                return;
        }
    }

    public static void attachNode(CardGame nextNode, CardGame chain) {
        switch (chain.type) {
            case 5:
                chain.slots[1] = nextNode;
                break;
            default:
                attachNode(nextNode, (CardGame) chain.slots[2]);
                break;
        }
    }

    public static void restoreParams(CardGame savedParams) {
        if (Engine.storedIndex(savedParams) == -1) {
            return;
        }
        CardGame holder = ComponentUtil.findByIndex(9 + Engine.storedIndex(savedParams));
        CardGame slots = (CardGame) holder.slots[1];

        Engine.setCounter(23, ((Integer) Engine.getEntry(0, slots)).intValue(), savedParams);
        Engine.setCounter(24, ((Integer) Engine.getEntry(1, slots)).intValue(), savedParams);
        Engine.setCounter(18, ((Integer) Engine.getEntry(2, slots)).intValue(), savedParams);
        Engine.setCounter(10, ((Integer) Engine.getEntry(3, slots)).intValue(), savedParams);
        Engine.setCounter(8, ((Integer) Engine.getEntry(4, slots)).intValue(), savedParams);
        Engine.setCounter(6, ((Integer) Engine.getEntry(5, slots)).intValue(), savedParams);
        Engine.setCounter(22, ((Integer) Engine.getEntry(6, slots)).intValue(), savedParams);
        Engine.setCounter(9, ((Integer) Engine.getEntry(7, slots)).intValue(), savedParams);
        Engine.setCounter(15, ((Integer) Engine.getEntry(8, slots)).intValue(), savedParams);
        Engine.setCounter(16, ((Integer) Engine.getEntry(9, slots)).intValue(), savedParams);
        Engine.setCounter(7, ((Integer) Engine.getEntry(10, slots)).intValue(), savedParams);
        Engine.setCounter(12, ((Integer) Engine.getEntry(11, slots)).intValue(), savedParams);
        Engine.setCounter(14, ((Integer) Engine.getEntry(12, slots)).intValue(), savedParams);
        Engine.setCounter(17, ((Integer) Engine.getEntry(13, slots)).intValue(), savedParams);
        Engine.setCounter(19, ((Integer) Engine.getEntry(14, slots)).intValue(), savedParams);
        Engine.setCounter(11, ((Integer) Engine.getEntry(15, slots)).intValue(), savedParams);
        Engine.setCounter(20, ((Integer) Engine.getEntry(16, slots)).intValue(), savedParams);
        Engine.setCounter(21, ((Integer) Engine.getEntry(17, slots)).intValue(), savedParams);
        Engine.setCounter(13, ((Integer) Engine.getEntry(18, slots)).intValue(), savedParams);
        releaseTree(holder);
    }

    public static void initSegments(CardGame source, int offset, byte mode, CardGame list) {
        short marker = (short) 1;
        int[] markerValue = new int[1];
        markerValue[0] = 1;
        int[] zeroValue = new int[1];
        zeroValue[0] = 0;
        byte enabled = (byte) 0;
        Engine.setCounter(1, offset, list);
        CardGame firstExtra = Engine.getChild(0, Engine.getChild(1, source));
        CardGame secondExtra = Engine.getChild(1, Engine.getChild(1, source));
        boolean firstActive = ComponentUtil.hasMode(firstExtra);
        boolean secondActive = ComponentUtil.hasMode(secondExtra);
        if (mode == 1) {
            setEnabled(false, firstExtra);
            setEnabled(false, secondExtra);
        } else {
            enabled = (byte) 1;
        }

        list.slots[2] = new CardGame[ActionRules.getCounter(1, list) + 2];
        list.slots[4] = new short[ActionRules.getCounter(1, list) + 1][];
        if (ActionRules.getCountAt(1, source) > ActionRules.getCounter(1, list)) {
            Engine.setCounter(0, ActionRules.getBetPosition(source) / getHeight(ComponentUtil.getSlotAt(0, source)), list);
        } else {
            Engine.setCounter(0, 0, list);
        }

        int index;
        for (index = 0; index < ActionRules.getCounter(1, list); ++index) {
            setEnabled(enabled == 1, ComponentUtil.getSlotAt(index + ActionRules.getCounter(0, list), source));
            ((short[][]) list.slots[4])[index] = createHeaderTable((short) 2, (byte) 1, (byte) 0, (byte) 1);

            ((short[][]) list.slots[4])[index][5] = (short) 1;
            Engine.setKeyframe(0, 0, zeroValue, ((short[][]) list.slots[4])[index]);
            Engine.setKeyframe(1, marker, markerValue, ((short[][]) list.slots[4])[index]);
            ((CardGame[]) list.slots[2])[index] = new CardGame(75);
            setBuffer(((short[][]) list.slots[4])[index], ((CardGame[]) list.slots[2])[index]);
            setSource((CardGame) ((CardGame[]) list.slots[2])[index].slots[1], 5, ((CardGame[]) list.slots[2])[index]);
            setSource(ComponentUtil.getSlotAt(index + ActionRules.getCounter(0, list), source), ActionRules.getCounter(0, ((CardGame[]) list.slots[2])[index]), ((CardGame[]) list.slots[2])[index]);
            Engine.addAt(((CardGame[]) list.slots[2])[index], 0, marker, (CardGame) list.slots[3]);
            marker += (short) 100;
        }

        ((short[][]) list.slots[4])[index] = createHeaderTable((short) 2, (byte) 1, (byte) 0, (byte) 1);
        ((short[][]) list.slots[4])[index][5] = (short) 1;
        Engine.setKeyframe(0, 0, zeroValue, ((short[][]) list.slots[4])[index]);
        Engine.setKeyframe(1, marker, markerValue, ((short[][]) list.slots[4])[index]);
        if (firstActive) {
            ((CardGame[]) list.slots[2])[index] = new CardGame(75);
            setBuffer(((short[][]) list.slots[4])[ActionRules.getCounter(1, list)], ((CardGame[]) list.slots[2])[index]);
            setSource((CardGame) ((CardGame[]) list.slots[2])[index].slots[1], 5, ((CardGame[]) list.slots[2])[index]);
            setSource(firstExtra, ActionRules.getCounter(0, ((CardGame[]) list.slots[2])[index]), ((CardGame[]) list.slots[2])[index]);
            Engine.addAt(((CardGame[]) list.slots[2])[index], 0, marker, (CardGame) list.slots[3]);
            ++index;
        }

        if (secondActive) {
            ((CardGame[]) list.slots[2])[index] = new CardGame(75);
            setBuffer(((short[][]) list.slots[4])[ActionRules.getCounter(1, list)], ((CardGame[]) list.slots[2])[index]);
            setSource((CardGame) ((CardGame[]) list.slots[2])[index].slots[1], 5, ((CardGame[]) list.slots[2])[index]);
            setSource(secondExtra, ActionRules.getCounter(0, ((CardGame[]) list.slots[2])[index]), ((CardGame[]) list.slots[2])[index]);
            Engine.addAt(((CardGame[]) list.slots[2])[index], 0, marker, (CardGame) list.slots[3]);
            ++index;
        }

        Engine.setCounter(2, index, list);
        Engine.setCounter(1, marker, ((CardGame[]) ((CardGame) list.slots[1]).slots[0])[12]);
    }

    public static void setClipRect(int x, int y, int width, int height, CardGame graphicsNode) {
        ((Graphics) graphicsNode.slots[2]).setClip(x, y, width, height);
    }

    public static boolean isFlagSet(CardGame node) {
        if (node.type != 33) {
            ComponentUtil.acquireLock();
            boolean flagSet = node.phase != 0;
            ActionRules.releaseLock();
            return flagSet;
        }

        return !(node.phase == 0);
    }


// Event, action, and command handler
    
    /**
     * Moves the position held in slots[13] (index 0 and index 1) toward targetArray, one axis at a
     * time. It returns true only when Engine.isTracking(node) holds, even if slots[7] is null.
     * targetX is not read here.
     */
    public static boolean moveTowardTarget(byte targetX, short[] targetArray, CardGame node) {
        // Direction codes per axis: 0 when the current value is greater than the target, 1 when it
        // is smaller, 2 when they are equal. For example, current 100 and target 140 gives 1.
        int direction = 2;
        if (((short[]) node.slots[13])[1] > targetArray[1]) direction = 0;
        if (((short[]) node.slots[13])[1] < targetArray[1]) direction = 1;
        int numberDirection = 2;
        if (((short[]) node.slots[13])[0] > targetArray[0]) numberDirection = 0;
        if (((short[]) node.slots[13])[0] < targetArray[0]) numberDirection = 1;
        // If the direction differs from the one stored in counter 4 on the last call, the axis
        // snaps straight to the target. The comparison must run before counter 4 is overwritten
        // below.
        if (direction != ActionRules.getCounter(4,node)) {
            ((short[]) node.slots[13])[1] = targetArray[1];
        }
        if (numberDirection != ActionRules.getCounter(3,node)) {
            ((short[]) node.slots[13])[0] = targetArray[0];
        }
        // The counters are stored here, so the getCounter reads below see this call's directions,
        // not the previous ones.
        Engine.setCounter(4, direction, node);
        Engine.setCounter(3, numberDirection, node);
        node.step         = 0;
        // An axis counts as a jump (step or mode set to 1) when it is not yet equal and is still
        // 30 or more away. For example, target 140 against current 100 gives a gap of 40, so step
        // becomes 1 and the axis snaps. A gap of 29 leaves step at 0.
        if ((ActionRules.getCounter(4,node) != 2) && (Math.abs(targetArray[1] - ((short[]) node.slots[13])[1]) >= 30)) {
             node.step = 1;
        }
        node.mode     = 0;
        if ((ActionRules.getCounter(3,node) != 2) && (Math.abs(targetArray[0] - ((short[]) node.slots[13])[0]) >= 30)) {
             node.mode = 1;
        }
        // phase stays 0 only when it was already 0 and neither axis jumped. Any jump, or a phase
        // that was already non-zero, leaves phase at 1.
        if ((node.phase == 0) && (node.step == 0) && (node.mode == 0)) { node.phase = 0; } else { node.phase = 1; }
        if (node.step != 0) {
             ((short[]) node.slots[13])[1] = targetArray[1];
        }
        if (node.mode != 0) {
             ((short[]) node.slots[13])[0] = targetArray[0];
        }
        boolean tracking = false;
        if (Engine.isTracking(node)) {
            if (node.slots[7] != null) {
                CardGame linked = (CardGame)node.slots[7];
                // The jump flags are copied before the calls below, so what is passed on is
                // exactly this call's result.
                short h = node.mode;
                short w = node.step;
                // Nodes with type 34 get direction events and a counter-1 reset instead of
                // applyBets. Every other type gets applyBets with both jump flags and both
                // directions.
                if (linked.type != 34) {
                    ComponentUtil.applyBets(true, Engine.getOwner(linked), ActionRules.getLinkedNode(linked), h != 0, w != 0, ActionRules.getCounter(3, node), ActionRules.getCounter(4, node));
                } else {
                    if (w != 0) {
                            // An event is posted only for a vertical jump with a real direction (1
                            // posts 2, 0 posts 1). Direction 2 posts nothing.
                            if (ActionRules.getCounter(4, node) == 1) {
                                   ActionRules.walkChain(null, -119, 2, ActionRules.getLinkedNode(linked));
                            } else if (ActionRules.getCounter(4, node) == 0) {
                                   ActionRules.walkChain(null, -119, 1, ActionRules.getLinkedNode(linked));
                            }
                    }
                    // Counter 1 values 3 and 4 pick which slot, 15 or 16, receives the -125 event.
                    // After sending, counters 3 and 1 are zeroed so the event is not sent again.
                    // Any other value leaves the counters as they are.
                    if (ActionRules.getCounter(1, linked) == 3) {
                         ActionRules.walkChain((CardGame)linked.slots[15], -125, 0, (CardGame)linked.slots[1]);
                         Engine.setCounter(3, 0, linked);
                         Engine.setCounter(1,  0, linked);
                    } else if (ActionRules.getCounter(1, linked) == 4) {
                         ActionRules.walkChain((CardGame)linked.slots[16], -125, 0, (CardGame)linked.slots[1]);
                         Engine.setCounter(3, 0, linked);
                         Engine.setCounter(1,  0, linked);
                    }
                }
            }
            tracking = true;
        }
        return tracking;
    }

    
    /**
     * Builds the caption, button placement and prompt from the bet held at index 2 of slots[16].
     * That bet is cached in counter 8, and every later step reads it back from there.
     */
    public static void buildStatusText(CardGame node) {
        int bet = ActionRules.getCountAt(2, (CardGame)node.slots[16]);
        Engine.setCounter(8, bet, node);
        Engine.setFlag(false, node);
        int betkeySlot = ActionRules.getCounter(8, node);
        // The caption starts with a copy of entry 5, so appending " : " and the value does not
        // change the stored entry.
        TextBuffer caption = new TextBuffer((TextBuffer) Engine.getEntry(5, (CardGame)node.slots[6]));
        Engine.appendChars(encodeString(" : ").chars, caption);
        int amount = lookupValue(betkeySlot,1);
        Engine.appendChars(new TextBuffer(amount).chars,caption);         
        CardGame ref = (CardGame)Engine.getEntry(4, (CardGame)node.slots[6]);
        ComponentUtil.applyLocale(caption, ref);
        
        CardGame root = ComponentUtil.findByIndex(2981979);
        CardGame parent = (CardGame)root.slots[1];
        // hasEnoughChips decides both the parent entry (4 or 2 of root.slots[1]) and the x
        // position. Only the expanded case with enough chips keeps offset 0 while still using
        // entry 4. The collapsed case centres ref inside its parent using half-width differences,
        // for example parent 200 and ref 80 gives 60.
        if (ActionRules.hasEnoughChips(betkeySlot,(CardGame)node.slots[18])) {
            parent = (CardGame)Engine.getEntry(4, parent);
            if (Engine.isExpanded(node)) {
              setPosition((ComponentUtil.getOffsetX(ref)), (short) 0, ref);
            } else {
              setPosition((ComponentUtil.getOffsetX(ref)), (short) ((getHeight((CardGame)ref.slots[1]) / 2) - (getHeight(ref) / 2)), ref);
            }
        } else {
            parent = (CardGame)Engine.getEntry(2, parent);
            setPosition((ComponentUtil.getOffsetX(ref)), (short) 0, ref);
        }
        ActionRules.setParentNode(parent, ref);
        // root is released only after parent has been read from it and attached, so nothing obtained
        // from root is used after this line.
        releaseTree(root);
        
        TextBuffer secondCaption;
        // The second caption has three forms. Without enough chips, the flag at the bet's index in
        // slots[18].slots[1] picks entry 27 or 26. With enough chips, expanded gives entry 25 plus
        // " : " and the value from column 2, and collapsed gives entry 31. The bet from counter 8
        // must be a valid index into that boolean array.
        if (!ActionRules.hasEnoughChips(ActionRules.getCounter(8, node), (CardGame)node.slots[18])) {
              secondCaption = new TextBuffer(((boolean[])((CardGame)node.slots[18]).slots[1])[ActionRules.getCounter(8, node)] 
                                        ? (TextBuffer) Engine.getEntry(27, (CardGame)node.slots[6])  
                                        : (TextBuffer) Engine.getEntry(26, (CardGame)node.slots[6]));    
        } else if (Engine.isExpanded(node)) {
                secondCaption = new TextBuffer((TextBuffer) Engine.getEntry(25, (CardGame)node.slots[6]));
                Engine.appendChars(encodeString(" : ").chars, secondCaption);
                Engine.appendChars(new TextBuffer(lookupValue(ActionRules.getCounter(8, node),2)).chars, secondCaption);
        } else {
                secondCaption = new TextBuffer((TextBuffer) Engine.getEntry(31, (CardGame)node.slots[6]));
        }
        ComponentUtil.applyLocale(secondCaption, (CardGame)Engine.getEntry(6, (CardGame)node.slots[6]));
        
        int flagValue = 0;
        TextBuffer prompt;
        // With enough chips the prompt is entry 30 and the flag value is 5; otherwise the prompt
        // is entry 31 and the flag value is 0. The same condition is checked again here because
        // the earlier branches did not keep its result.
        if (ActionRules.hasEnoughChips(ActionRules.getCounter(8, node), (CardGame)node.slots[18])) {
             prompt = (TextBuffer) Engine.getEntry(30, (CardGame)node.slots[6]);
             flagValue     = 5;
        } else { 
             prompt = (TextBuffer) Engine.getEntry(31, (CardGame)node.slots[6]);
             flagValue     = 0;
        }
        ComponentUtil.applyLocale(new TextBuffer(prompt), (CardGame)node.slots[10]);
        ActionRules.setFlagAndApply(flagValue ,(CardGame)node.slots[10]);
    }

    
    /**
     * Follows slots[2] from chain until it reaches a node whose type is 5, then puts node in that
     * node's slots[2]. The chain must contain such a node. Whatever that node held in slots[2]
     * before is replaced, not kept.
     */
    public static void linkAtChainEnd(CardGame node, CardGame chain) {
        if (chain.type!= 5) {
            linkAtChainEnd(node, (CardGame)chain.slots[2]);
            return;
        } else {
            chain.slots[2] = node;
            return;
       }
    }

   /**
    * Returns whether node consumed the action. The types in the first group mark it pending,
    * 14, 138 and 151 always refuse, and type 9 forwards to slots[29].
    */
   public static boolean canHandleAction(int action, CardGame node) {
        boolean handled;
        switch (node.type) {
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
                handled = ActionRules.tryMarkPending(action, node);
                break;
            }
            case 14: 
            case 138: 
            case 151: {
            handled = false;
                break;
            }
            case 114: {
                handled = false;
                // Only the low byte of cursor is compared. Cursor values 3 and 4 refuse the action
                // without marking anything pending.
                if ((byte) node.cursor != 4 && (byte) node.cursor != 3) {
                    handled = ActionRules.tryMarkPending(action, node);
                }
                break;
            }
          case 25: {
                handled         = (ComponentUtil.isSlotValid((byte) 11, (CardGame) node.slots[17])) 
                                ? true 
                                : false;
                break;
            }
            case 9: {
                handled           = canHandleAction(action, (CardGame) node.slots[29]) ;
                break;
            }
            case 130: {
                handled=false;
                // A non-zero mode refuses every action for type 130.
                if (node.mode != 0) {
                     break;
                }
                CardGame holder = (CardGame) node.slots[5];
                // Action 5 with an all-in seat and a current node clears the selection and is
                // consumed. In every other case it is forwarded to slots[6].
                if (action == 5) {
                    if (ActionRules.isAllInSeat(node)) {
                            if (!Engine.isPresent(Engine.getCurrentNode((CardGame) node.slots[5])) ) {
                                handled = canHandleAction(action, (CardGame) node.slots[6]);
                            } else {
                                Engine.clearSelection(node);
                                handled = true;
                            }
                    } else {
                        handled = canHandleAction(action, (CardGame) node.slots[6]);
                    }
                    break;
                }

                // Action 6 applies only to an all-in seat. Without a current node it is refused;
                // with one, key -20 goes to slots[5].
                if (action == 6 && ActionRules.isAllInSeat(node)) {
                        if (!Engine.isPresent(Engine.getCurrentNode((CardGame) node.slots[5])) ) {
                                handled = false;
                        } else {
                            handleKey(-20, (CardGame) node.slots[5]); 
                            handled = true;
                        }
                        break;
                }
                handled      = false;
                boolean live = false;
                CardGame held = (CardGame) holder.slots[7];
                CardGame btn = (CardGame) node.slots[5];
                CardGame linked;
                // Live means slots[5] has a linked node whose slots[7] is active. When it is not
                // live, the action goes on only if the seat is all-in with a current node, or
                // slots[5].slots[7] is in state 17 or 7.
                if ((((linked = (CardGame) btn.slots[27]) != null) && (linked.slots[7] != null) && ComponentUtil.hasMode((CardGame) linked.slots[7]))) {
                    live = true;
                }
                if (!live) {
                    CardGame currentNode = Engine.getCurrentNode((CardGame) node.slots[5]);
                    CardGame current = (CardGame) ((CardGame) node.slots[5]).slots[7];
                    if (!(Engine.isPresent(currentNode) && ActionRules.isAllInSeat(node)) && !(current != null && (ActionRules.getModeByte(current) == 17 || ActionRules.getModeByte(current) == 7))) {
                        break;
                    }
                }
                // Action 16 releases the current node and sets pending byte 10 with 500 when held
                // exists. Otherwise it just clears the selection. Either way it is consumed.
                if (action == 16) {
                      if (held != null) {
                           Engine.releaseCurrent((CardGame) node.slots[5]);
                           ActionRules.setPendingByte((byte)10, 500 ,(CardGame) node.slots[6]);
                      } else {
                           Engine.clearSelection(node);
                      }
                      handled   = true;
                      break;
                } else if (!(action == 15 || action == 17)) {
                     break;
                }
                // Action 17 targets state 7 and action 15 targets state 17. heldState stays -1 when
                // held is null, so the kind is always applied in that case.
                int targetState = (action == 17) ? 7 : 17;
                int heldState  = -1;
                if (held != null) {
                        heldState = ActionRules.getModeByte(held);
                        Engine.releaseCurrent((CardGame) node.slots[5]);
                } else {
                        if (Engine.isPresent(Engine.getCurrentNode((CardGame) node.slots[5])) ) {
                            Engine.clearSelection(node);
                        }
                }
                // The kind is applied only when the state differs from the target: 9 for state 17,
                // 8 for state 7.
                if (heldState != targetState) {
                       if (targetState == 17) {
                                ComponentUtil.applyByKind((byte) 9,  (CardGame) node.slots[6]);
                       } else {
                                  ComponentUtil.applyByKind((byte) 8,  (CardGame) node.slots[6]);
                       }
                }
                handled = true;
                break;
            }
            default: {
                 handled = false;
                break;
            }
        }
        return handled;
    }

    
    /**
     * The int array in slots[1] holds records of three ints, and this returns the first one. For
     * example, nth 2 reads index 6.
     */
    public static int getSlotValue(CardGame node, int nth) {
        return ((int[]) node.slots[1])[nth * 3 + 0 ];
    }

    
    /**
     * Fills buffer with the entries tied to id and returns how many were written. buffer must
     * hold at least 11 ints, the largest case. An unknown id returns 0 and leaves buffer
     * unchanged.
     */
    public static int fillSequenceTable(int id, int[] buffer, CardGame props) {
        int count = 0;
        switch (id) {
                case -2144042923: {
                        count = 1;
                        buffer[0] = -2144239532;
                        break;
                    }
                case -2143846314: {
                        count = 2;
                        buffer[0] = -2144239532;
                        buffer[1] = -2143059878;
                        break;
                    }
                case -2143453096: {
                        count = 1;
                        buffer[0] = -2144042923;
                        break;
                    }
                case -2143256487: {
                        count = 2;
                        buffer[0] = -2143649705;
                        buffer[1] = -2144042923;
                        break;
                    }
                case 98307: {
                        count = 3;
                        buffer[0] = 1114146;
                        buffer[1] = 2424906;
                        buffer[2] = 983070;
                        break;
                    }
                case 720918: {
                        count = 1;
                        buffer[0] = 557073;
                        break;
                    }
                case 753687: {
                        count = 1;
                        buffer[0] = 589842;
                        break;
                    }
                case 786456: {
                        count = 1;
                        buffer[0] = 622611;
                        break;
                    }
                case 819225: {
                        count = 1;
                        buffer[0] = 655380;
                        break;
                    }
                case 851994: {
                        count = 1;
                        buffer[0] = 688149;
                        break;
                    }
                case 884763: {
                        count = 1;
                        buffer[0] = -2143256487;
                        break;
                    }
                case 950301: {
                        count = 1;
                        buffer[0] = -2143453096;
                        break;
                    }
                case 983070: {
                        count = 3;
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
                        count = 4;
                        buffer[0] = 1114146;
                        buffer[1] = -2144239532;
                        buffer[2] = -2144042923;
                        buffer[3] = 98307;
                        break;
                    }
                case 1081377: {
                        count = 1;
                        buffer[0] = 2981979;
                        break;
                    }
                case 1114146: {
                        count = 11;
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
                        count = 5;
                        buffer[0] = 1114146;
                        buffer[1] = -2144239532;
                        buffer[2] = -2144042923;
                        buffer[3] = 98307;
                        buffer[4] = 983070;
                        break;
                    }
                case 1179684: {
                        count = 10;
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
                        count = 3;
                        buffer[0] = 2424906;
                        buffer[1] = 1114146;
                        buffer[2] = -2144042923;
                        break;
                    }
                case 1441836: {
                        count = 4;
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
                        int levelEntry = 92;
                        // This reads the active state's slots[12] and then its slots[9]. Both
                        // links must be non-null.
                        CardGame seat = ComponentUtil.getActiveState();
                        seat = (CardGame)seat.slots[12];
                        seat = (CardGame)seat.slots[9];
                        int level = Engine.getLevel(seat);
                        switch (level) {
                                case 0:
                                      levelEntry = 720918;
                                      break;
                                case 1:
                                       levelEntry = 753687;
                                      break;
                                case 2:
                                       levelEntry = 786456;
                                      break;
                                case 3:
                                       levelEntry = 819225;
                                      break;
                                case 4:
                                       levelEntry = 851994;
                                      break;
                            }
                        count = 7;
                        buffer[2] = levelEntry;
                        buffer[3] = 2555982;
                        buffer[4] = 2588751;
                        buffer[5] = 2621520;
                        buffer[6] = 2654289;
                        break;
                    }
                case 1507374: {
                    count = 6;
                    buffer[0] = 1114146;
                    buffer[1] = -2144239532;
                    buffer[2] = -2144042923;
                    buffer[3] = 98307;
                    buffer[4] = 1540143;
                    buffer[5] = -2143649705;
                    break;
                }
                case 1540143: {
                    count = 2;
                    buffer[0] = 2981979;
                    buffer[1] = -2144239532;
                    break;
                }
                case 1572912: {
                    count = 5;
                    buffer[0] = 1114146;
                    buffer[1] = -2144239532;
                    buffer[2] = -2144042923;
                    buffer[3] = 98307;
                    buffer[4] = -2143256487;
                    break;
                }
                case 1605681: {
                    count = 4;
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
                    count = 1;
                    buffer[0] = -2144436141;
                    break;
                }
                case 2359368: {
                    count = 1;
                    buffer[0] = 1114146;
                    break;
                }
                case 2392137: {
                    count = 4;
                    buffer[0] = 2359368;
                    buffer[1] = 1114146;
                    buffer[2] = -2143846314;
                    buffer[3] = -2144239532;
                    break;
                }
                case 2424906: {
                    count = 1;
                    buffer[0] = 2359368;
                    break;
                }
                case 2490444: {
                    count = 4;
                    buffer[0] = 2424906;
                    buffer[1] = 1114146;
                    buffer[2] = -2144042923;
                    buffer[3] = 950301;
                    break;
                }
                case 2523213: {
                    count = 4;
                    buffer[0] = 2424906;
                    buffer[1] = 1114146;
                    buffer[2] = -2144042923;
                    buffer[3] = 884763;
                    break;
                }
                case 2555982: {
                    count = 3;
                    buffer[0] = 2359368;
                    buffer[1] = 1114146;
                    buffer[2] = -2143846314;
                    break;
                }
                case 2588751: {
                    count = 4;
                    buffer[0] = 2359368;
                    buffer[1] = 1114146;
                    buffer[2] = -2143846314;
                    buffer[3] = -2143649705;
                    break;
                }
                case 2621520: {
                    count = 7;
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
                    count = 4;
                    buffer[0] = 2359368;
                    buffer[1] = 1114146;
                    buffer[2] = -2143846314;
                    buffer[3] = 1540143;
                    break;
                }
                case 2687058: {
                    count = 5;
                    buffer[0] = 1114146;
                    buffer[1] = -2144239532;
                    buffer[2] = -2144042923;
                    buffer[3] = 98307;
                    buffer[4] = 229383;
                    break;
                }
                case 2981979: {
                    count = 1;
                    buffer[0] = 262152;
                    break;
                }
                default:
                    break;
        }
        return count;
    }

    
    public static byte getKindByte(CardGame node) {
        return (node.type == 132 || node.type == 72 || node.type == 103)  
                    ? (byte) node.step  
                    : (byte) node.step;
    }
    
    
    /**
     * Sets the same flag on slots[2], slots[15] and slots[10], in that order.
     */
    public static void refreshAll(boolean enabled, CardGame node) {
        setEnabled(enabled, (CardGame)node.slots[2]);
        setEnabled((enabled ),  (CardGame) node.slots[15]);
        ActionRules.setActiveFlag(enabled, (CardGame)node.slots[10]);
    }

    
    /**
     * Creates two new type-174 layers in node.slots[6] and node.slots[7], replacing whatever those
     * slots held. Both are hidden, placed at (ox, oy) and linked as children of node. Text one goes
     * to the first layer and text two to the second.
     */
    private static void buildPairedLayers(TextBuffer one, TextBuffer two, short ox, short oy, boolean useCash, CardGame node) {
        CardGame root = ComponentUtil.findByIndex(2981979);
        CardGame ref = (CardGame)root.slots[1];
        CardGame big = (CardGame)Engine.getEntry(3, ref);
        CardGame small = (CardGame)Engine.getEntry(1, ref); 
        CardGame entry = ((CardGame)node.slots[5]);
        entry =   (CardGame)Engine.getEntry(0, (CardGame)entry.slots[1]);
        node.slots[6] = new CardGame(174);
        Engine.setShown(false, (CardGame)node.slots[6]); 
        // With useCash, each layer is parented to slots[4] of its own entry (0 or 1) of
        // node.slots[5].slots[1]. Without it, the layers use entries 1 and 3 of root.slots[1].
        if (useCash) {
            ActionRules.setParentNode((CardGame)entry.slots[4], (CardGame)node.slots[6]);
        }  else {
            ActionRules.setParentNode(small, (CardGame)node.slots[6]);
        }
        ComponentUtil.setSize(ox, oy, (CardGame)node.slots[6]);
        CardGame layer = (CardGame)node.slots[6];
        ActionRules.setSelection((byte) ComponentUtil.getSlotValue(0, entry), layer);
        layer = (CardGame)node.slots[6];
        ComponentUtil.applyLocale(new TextBuffer(one),(layer));
        layer = (CardGame)node.slots[6];
        ComponentUtil.linkChild(node, layer);
        // The entry is re-read here as entry 1, so the second layer's selection comes from a different
        // entry than the first.
        entry =   (CardGame)Engine.getEntry(1, (CardGame)((CardGame)node.slots[5]).slots[1]);
        node.slots[7] = new CardGame(174);
        Engine.setShown(false, (CardGame)node.slots[7]);
        if (useCash) {
            ActionRules.setParentNode((CardGame)entry.slots[4], (CardGame)node.slots[7]);
        } else { 
            ActionRules.setParentNode(big, (CardGame)node.slots[7]);
        }
        ComponentUtil.setSize(ox, oy, (CardGame)node.slots[7]);
        layer = (CardGame)node.slots[7];
        ActionRules.setSelection((byte) ComponentUtil.getSlotValue(0, entry), layer);         
        layer = (CardGame)node.slots[7];
        ComponentUtil.applyLocale(new TextBuffer(two),(layer));
        layer = (CardGame)node.slots[7];
        ComponentUtil.linkChild(node, layer);
        ComponentUtil.setSize(ox, oy, node);
        // root is released last, after both layers have been parented to nodes reached through it.
        releaseTree(root);
    }
    
    
    /**
     * Adds step to counter 2 through setMode. If the low byte of step is 4 and counter 2 is now
     * positive, step is reset to 1. For example, counter 0 plus 3 gives 3, so step 4 becomes 1.
     */
    public static void addToTimer(int step, CardGame timer) {
            ComponentUtil.setMode(ActionRules.getCounter(2, timer) + step, timer);
            if ((byte) timer.step ==  ((byte) 4)
                   && ActionRules.getCounter(2, timer) > 0) {
                   timer.step = 1;
             }
    }




    /**
     * Lays out the visible run of seats inside the bounds node in slots[9]. When slot value 4 is
     * set and the run fits, it is centred; otherwise it is aligned to the first active seat. Slot
     * value 3 chooses the vertical axis over the horizontal one.
     */
    public static void arrangeItems(CardGame node) {
        if (ActionRules.getCountAt(1, node) > 0) {
            CardGame player = ActionRules.findFirstActiveSeat(node);
            CardGame last = ActionRules.findLastActiveChild(node);
            CardGame bounds = (CardGame) node.slots[9];
            boolean overflow;

            // The extent is the far edge of the last active seat measured from the first. With the
            // accumulated offsets that is edge(last) + offset(last) - offset(first), compared
            // against the bounds size on the same axis.
            if (ComponentUtil.getSlotValue(3, node) != 0) {
                CardGame pos = ActionRules.findLastActiveChild(node);
                short extent = ActionRules.getAccumulatedOffset(pos);
                extent = (short) (getHeight(pos) + extent - ActionRules.getAccumulatedOffset(ActionRules.findFirstActiveSeat(node)));

                overflow = extent > getHeight(bounds);
            } else {
                CardGame pos = ActionRules.findLastActiveChild(node);
                short extent = ComponentUtil.computeOffset(pos);
                extent = (short) (ComponentUtil.getWidth(pos) + extent - ComponentUtil.computeOffset(ActionRules.findFirstActiveSeat(node)));

                overflow = extent > ComponentUtil.getWidth(bounds);
            }

            short x = ComponentUtil.getSlotValue(0, bounds);
            short y = ComponentUtil.getSlotValue(1, bounds);

            // Centring puts the start at minus half of (bounds size + first offset - far
            // coordinate of the last seat). Example: size 100, offset 0, last seat ending at 59
            // (index 40 + cursor 20 - 1) gives -(100 + 0 - 59) / 2 = -20.
            if (ComponentUtil.getSlotValue(4, node) != 0 && !overflow) {
                if (ComponentUtil.getSlotValue(3, node) != 0) {
                    y = (short) (-(getHeight(bounds) + Engine.getOffsetY(player) - (short) (last.turn + last.step - 1)) / 2);
                } else {
                    x = (short) (-(ComponentUtil.getWidth(bounds) + ComponentUtil.getOffsetX(player) - (short) (last.index + last.cursor - 1)) / 2);
                }
            } else {
                if (ComponentUtil.getSlotValue(3, node) != 0) {
                    y = Engine.getOffsetY(player);
                } else {
                    x = ComponentUtil.getOffsetX(player);
                }
            }

            ActionRules.setPosition(x, y, bounds);
        }

        // Runs even when nothing is counted at 1, so flags and range are always refreshed.
        refreshFlags(node);
        updateRange(node);
    }

    /** Saves (intent != 0) or loads (intent == 0) the data through the record store. */
    public static boolean syncRecordStore(int intent, CardGame candidate) {
        boolean success;
        RecordStore store;
        boolean remaining;
        int index;

        if (intent == 0) {
            store = null;
            try {
                store = RecordStore.openRecordStore(
                        Engine.readString((TextBuffer) candidate.slots[2], 0, countChars(((TextBuffer) candidate.slots[2]).chars)), false);
                success = true;
            } catch (Exception e) {
                success = false;
            }
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
                success = false;
            }
            if (success) {
                int bufferSize = ComponentUtil.measureSize(candidate);

                // Mode byte 0 reads and 1 writes; the buffer is sized from measureSize of the same
                // node.
                CardGame restored = new CardGame((TextBuffer) candidate.slots[2], (byte) 0, bufferSize);
                // Runs before the restored data is checked, so it happens even when the record
                // turns out to be invalid.
                ActionRules.closeAll(candidate);
                // The record is applied only when it starts with the same marker int that the save
                // branch writes first. The stored counter is read next, then one entry per slot.
                if (ActionRules.hasContent(restored) && Engine.readInt(restored) == -802096384) {
                    Engine.setCounter(1, Engine.readInt(restored), candidate);

                    for (int i = 0; i < ActionRules.getCounter(0, candidate); i++) {
                        Engine.readEntry(restored, ((CardGame[])candidate.slots[1])[i]);
                    }
                }

                ComponentUtil.stopMedia(restored);

            }
        } else {
            // Saving is skipped when every entry has phase 0, so a store of empty entries is never
            // written.
            remaining = false;
            for (index = 0; index < ActionRules.getCounter(0, candidate); index++) {
                if (((CardGame[])candidate.slots[1])[index].phase != 0) {
                    remaining = true;
                    break;
                }
            }
            if (remaining) {
                int bufferSize = ComponentUtil.measureSize(candidate);

                CardGame output = new CardGame((TextBuffer) candidate.slots[2], (byte) 1, bufferSize);
                Engine.writeInt(-802096384, output);
                // The save counter is incremented before it is written, so each save stores a
                // value one higher than the last one loaded or saved.
                index = ActionRules.getCounter(1, candidate) + 1;
                Engine.setCounter(1, index, candidate);
                Engine.writeInt(index, output);

                for (int i = 0; i < ActionRules.getCounter(0, candidate); i++) {
                    Engine.writeEntry(output, ((CardGame[])candidate.slots[1])[i]);
                }

                ComponentUtil.stopMedia(output);

            }
        }
        // Returns true whatever happened in the store operations.
        return true;
    }

    public static int getItemCount(CardGame node) {
        switch (node.type) {
            default:
                return ActionRules.getCounter(1, node);
            case 35:
                return ActionRules.getCounter(0, node);
        }
    }

    /**
     * Type 190 delegates to the node in slots[14]. In the two-counter mode the reward is spread
     * over three draws that add up to the limit.
     */
    public static int computeReward(CardGame query) {
        switch (query.type) {
            default: {
                if (ActionRules.getCounter(1, (CardGame)query.slots[1]) == 2) {
                    int tier = Engine.getTier((CardGame)query.slots[1]);
                    if (tier == 1) {
                        return 1000;
                    }
                    int limit = 5000;
                    int step = 1000;
                    if (tier == 3) {
                        limit = 10000;
                        step = 2000;
                    }
                    int value;
                    // The third draw (counter 3 == 2) pays what is left of the limit and resets
                    // both counters for the next round.
                    if (ActionRules.getCounter(3, query) == 2) {
                        value = limit - ActionRules.getCounter(0, query);

                        Engine.setCounter(0, 0, query);
                        Engine.setCounter(3, 0, query);
                    } else {
                        // Each draw keeps at least one step in reserve for every remaining draw,
                        // in 500 units. Example: limit 5000, step 1000, nothing paid, no draws:
                        // (5000 - 0 - 3 * 1000) / 500 = 4. The value is then 1000 + r * 500, where
                        // r is taken from randomInRange(0, 4).
                        value = step + ActionRules.randomInRange(0, (limit - ActionRules.getCounter(0, query) - (3 - ActionRules.getCounter(3, query)) * step) / 500) * 500;

                        Engine.setCounter(0, ActionRules.getCounter(0, query) + value, query);
                        Engine.setCounter(3, ActionRules.getCounter(3, query) + 1, query);
                    }

                    return value;
                }
                if (Engine.isSpecialMode((CardGame)query.slots[1])) {
                    return 1000;
                }
                if (isZeroCount((CardGame)query.slots[1])) {
                    return lookupValue(Engine.getLevel((CardGame)query.slots[1]), 0);
                }
                if (ActionRules.getCounter(1, (CardGame)query.slots[1]) == 3) {
                    return 1000;
                }
                return lookupValue(Engine.getLevel((CardGame)query.slots[1]), 1);
            }
            case 190:
                return computeReward((CardGame)query.slots[14]);
        }
    }

    public static void setShortAt(int index, int value, CardGame node) {
        Engine.setValue(1, 0, node);
        ((short[]) node.slots[10])[index] = (short) value;
    }

    /**
     * Type 145 takes label 3 from its own entry when its counter 1 is listed in the active state.
     * Otherwise it takes label 1 from a looked-up manager, which is then released.
     */
    public static TextBuffer getTarget(CardGame candidate) {
        TextBuffer labels;

        switch (candidate.type) {
            case 145:
                if (ActionRules.hasEnoughChips(ActionRules.getCounter(1, candidate),
                        (CardGame)((CardGame) ComponentUtil.getActiveState().slots[12]).slots[2])) {
                    labels = (TextBuffer) Engine.getEntry(3, (CardGame)((CardGame)candidate.slots[3]).slots[1]);
                } else {
                    CardGame manager = ComponentUtil.findByIndex(-2144239532);
                    labels = (TextBuffer) Engine.getEntry(1, (CardGame)manager.slots[1]);

                    releaseTree(manager);
                }
                return labels;
            case 96:
                int labelIndex = 3;
                // Only the low byte of mode is compared.
                if ((byte) candidate.mode == 7) {
                    labelIndex = 8;
                }
                return (TextBuffer) Engine.getEntry(labelIndex, (CardGame)((CardGame)candidate.slots[3]).slots[1]);
            default:
                return (TextBuffer) Engine.getEntry(3, (CardGame)((CardGame)candidate.slots[3]).slots[1]);
        }
    }

    public static CardGame readPayload(CardGame request, CardGame result) {
        switch (result.type) {
            default:
                result.slots[0] = ActionRules.allocBytes(Engine.readInt(request), request);
                return result;
            case 22:
                // For type 22, a list of int arrays follows the fixed 17 bytes only when the
                // first of those bytes is above 3. The number of arrays is stored in phase.
                result.slots[2] = (short[]) ActionRules.decodeValue((byte) 52, false, false, request);
                Engine.readInt(request);
                result.slots[0] = ActionRules.allocBytes(17, request);
                if (((byte[]) result.slots[0])[0] > 3) {
                    result.phase = Engine.getSize(request);

                    if (result.phase > 0) {
                        result.slots[1] = new int[result.phase][];
                    }
                    for (int i = 0; i < result.phase; i++) {
                        ((int[][])result.slots[1])[i] = (int[]) ActionRules.decodeValue((byte) 111, false, false, request);
                    }
                }
                return result;
            case 105:
                // The payload length is 3 bytes per counted item plus 4.
                result.slots[0] = ActionRules.allocBytes(Engine.getSize(request) * 3 + 4, request);
                return result;
        }
    }

    /**
     * The resulting codes are zero-terminated, so the array is one longer than the string. "ab"
     * gives {97, 98, 0}.
     */
    public static TextBuffer encodeString(String str) {
        char[] chars = str.toCharArray();
        short codes[] = new short[chars.length + 1];

        for (int i = 0; i < chars.length; i++) {
            codes[i] = (short) chars[i];
        }
        codes[(codes.length - 1)] = 0;

        return new TextBuffer(codes);
    }

    public static void initSlots(CardGame node) {
        CardGame factory = ComponentUtil.findByIndex(1474605);
        CardGame srcManager = (CardGame) factory.slots[1];
        byte activeIndex = Engine.currentSeat();
        int maxPlayers = getDepth((CardGame) ComponentUtil.getLayerBase().slots[8]);
        Engine.setCounter(0, maxPlayers, node);
        node.slots[4] = new CardGame[ActionRules.getCounter(0, node)];
        CardGame bankState = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[9];
        boolean isZero = isZeroCount(bankState);
        for (int i = 0; i < ActionRules.getCounter(0, node); i++) {
            // The local seat gets a node of kind 70. The other seats get kind 137, carrying their
            // own index, or 2 for every one of them in zero-count mode.
            if (i == activeIndex) {
                ((CardGame[])node.slots[4])[i] = new CardGame(activeIndex, 70);
            } else if (isZero) {
                ((CardGame[])node.slots[4])[i] = new CardGame((byte) 2, 137);
            } else {
                ((CardGame[])node.slots[4])[i] = new CardGame((byte) i, 137);
            }
            ComponentUtil.dispatch(((CardGame[])node.slots[4])[i]);
        }

        TextBuffer poolName = (TextBuffer) Engine.getEntry(32, srcManager);
        node.slots[3] = poolName;

        CardGame pool = (CardGame) Engine.getEntry(187, srcManager);
        node.slots[2] = pool;

        CardGame presets = (CardGame) Engine.getEntry(186, srcManager);
        node.slots[1] = presets;

        // The factory is released only after every entry has been copied out of its manager.
        releaseTree(factory);
    }

    /** Returns the sum of the first counter-2 values of slots[2]. */
    public static int sumCounts(CardGame node) {
        int total = 0;
        for (int i = 0; i < ActionRules.getCounter(2, node); i++) {
            total += ((int[])node.slots[2])[i];
        }

        return total;
    }

    /**
     * The counter is incremented before the store, so the value lands one past the old count.
     */
    public static void appendValue(int value, CardGame node) {
        int[] values = (int[]) node.slots[1];
        int idx = ActionRules.getCounter(0, node) + 1;
        Engine.setCounter(0, idx, node);
        values[idx] = value;
    }

    public static void initState(CardGame node) {
        CardGame registry = ComponentUtil.findByIndex(1474605);
        CardGame manager = (CardGame) registry.slots[1];
        CardGame holder = (CardGame) Engine.getEntry(169, manager);
        node.slots[1] = new CardGame(holder, 184);

        node.slots[0] = (CardGame) Engine.getEntry(170, manager);

        CardGame cur = (CardGame)((CardGame) ComponentUtil.getActiveState().slots[12]).slots[9];
        int type = -1;
        if (Engine.isSpecialMode(cur)) {
            type = 2;
        } else if (ActionRules.getCounter(1, cur) == 1 || isZeroCount(cur)) {
            type = 0;
        } else if (ActionRules.getCounter(1, cur) == 2 || ActionRules.getCounter(1, cur) == 3) {
            type = 1;
        }

        ActionRules.selectIndex(type, (CardGame) node.slots[0]);

        node.slots[2] = (CardGame) Engine.getEntry(168, manager);

        releaseTree(registry);
    }

    public static void layoutRows(CardGame node) {
        int rowMode = ActionRules.getCountAt(2, (CardGame) node.slots[18]);
        boolean isEnabled = rowMode != 2;

        CardGame checkbox = (CardGame) Engine.getEntry(4, (CardGame) node.slots[6]);
        Engine.setActive(isEnabled, checkbox);
        // Row mode 2 disables the checkbox and clears the selection at index 0 of the table, then
        // refreshes it.
        if (rowMode == 2) {
            Engine.setSelected(0, false, (CardGame) node.slots[17]);
            CardGame row = (CardGame) node.slots[17];
            refreshFlags(row);
            updateRange(row);
        }

        int countColumns = ActionRules.getCountAt(1, (CardGame) node.slots[17]);
        int rowCount = ActionRules.getCountAt(2, (CardGame) node.slots[19]);
        TextBuffer sep = new TextBuffer(encodeString("/"));

        for (int i = 0; i < countColumns; i++) {
            CardGame item = Engine.getChild(0, ComponentUtil.getSlotAt(i, (CardGame) node.slots[17]));
            // Each cell shows half the table value, a slash, then the full value, e.g. "20/40".
            TextBuffer cell = new TextBuffer(readTableValue(rowCount, i, rowMode, true) / 2);
            TextBuffer valueText = new TextBuffer(readTableValue(rowCount, i, rowMode, true));

            Engine.appendChars(sep.chars, cell);
            Engine.appendChars(valueText.chars, cell);

            ComponentUtil.applyLocale(cell, item);
        }
    }

    public static short[] getSizeArray(CardGame data) {
        return Engine.makeRect(data.index, data.turn, data.cursor, data.step);
    }

    public static void setEnabled(boolean state, CardGame data) {
        CardGame targetFactory;

        switch (data.type) {
            case 76:
                if ((CardGame)data.slots[0] != null) {
                    setEnabled(state, (CardGame)data.slots[0]);
                }
                return;
            case 124:
                if ((CardGame)data.slots[0] != null) {
                    setEnabled(state, (CardGame)data.slots[0]);
                }
                return;
            case 144:
                CardGame updates = (CardGame)((CardGame)data.slots[0]).slots[1];
                targetFactory = (CardGame) Engine.getEntry(0, updates);
                if (state) {
                    ComponentUtil.linkChild(ComponentUtil.getActiveState(), targetFactory);
                } else {
                    ComponentUtil.linkChild(null, targetFactory);
                }
                return;
            default:
                // Nothing happens unless the state actually changes. The active state is marked
                // before and after the change when this node is active.
                if (data.mode != (state ? 1 : 0)) {
                    if (ComponentUtil.hasMode(data)) {
                        setLowFlag(true, ComponentUtil.getActiveState());
                    }
                    data.mode = (short)(state ? 1 : 0);
                    if (data.type == 174) {
                        if (ComponentUtil.hasMode(data)) {
                            if (data.selected != 0) {
                                if (ComponentUtil.hasMode(data)) {
                                    setLowFlag(true, ComponentUtil.getActiveState());
                                }
                            }
                        }
                    }
                    if (ComponentUtil.hasMode(data)) {
                        setLowFlag(true, ComponentUtil.getActiveState());
                    }
                }
                return;
        }
    }

    /**
     * Writes each char as two bytes, high byte first, and returns the next free position. 'A'
     * becomes 0x00 0x41, and buf needs 2 * length bytes from bufPos.
     */
    public static int writeString(String name, byte[] buf, int bufPos) {
        int len = name.length();

        for (int i = 0; i < len; i++) {
            char c = name.charAt(i);

            buf[bufPos++] = (byte) (c >>> 8);
            buf[bufPos++] = (byte) (c & 0xFF);
        }

        return bufPos;
    }

    /**
     * The field order here is the serialized layout, so any reader must consume the fields in
     * exactly this sequence. That is 4 pairs from slots[6], then the single pair in slots[5].
     */
    public static void writeHeader(CardGame target, CardGame source) {
        Engine.writeInt(ActionRules.getCounter(2, source), target);
        ComponentUtil.appendByte((byte) source.step, target);
        Engine.writeInt(ActionRules.getCounter(3, source), target);
        Engine.writeInt(ActionRules.getCounter(5, source), target);
        Engine.writeInt(ActionRules.getCounter(1, source), target);
        Engine.writeInt(((byte[]) source.slots[1])[0], target);
        Engine.writeInt(((byte[]) source.slots[1])[1], target);
        Engine.writeInt(((byte[]) source.slots[2])[0], target);
        Engine.writeInt(((byte[]) source.slots[2])[1], target);
        for (int i = 0; i < 4; i++) {
            ComponentUtil.appendByte(((Pair[]) source.slots[6])[i].first, target);

            Engine.writeInt(((Pair[]) source.slots[6])[i].second, target);
        }
        ComponentUtil.appendByte(((Pair) source.slots[5]).first, target);
        Engine.writeInt(((Pair) source.slots[5]).second, target);
        ComponentUtil.appendByte((byte)(source.phase == 1 ? 1 : 0), target);
        ActionRules.writeBool(source.mode != 0, target);
    }

    /** Indices 0–17 are grouped by three, 18–21 get a group each, the others give -1. */
    private static int groupIndex(int index, CardGame[] nodes) {
        int group;
        switch (index) {
            case -1:
                group = -1;
                break;
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                group = index / 3;
                break;
            case 18:
                group = 3;
                break;
            case 19:
                group = 4;
                break;
            case 20:
                group = 6;
                break;
            case 21:
                group = 7;
                break;
            default:
                group = -1;
                break;
        }
        return group;
    }

    public static void commitChange(boolean forceMove, CardGame node) {
        // Nothing is committed once all entries are already present. The seat index comes from the
        // active state unless forceMove is set, in which case the node's own seat is used.
        if (!hasAllEntries(forceMove, node)) {
            CardGame session = ComponentUtil.getCurrentPlayer();
            int index;

            if (!forceMove) {
                index = ActionRules.getCounter(0, (CardGame)((CardGame) ComponentUtil.getActiveState().slots[12]).slots[2]);
            } else {
                index = ActionRules.getSeatIndex(node);
            }

            ActionRules.setBlindTimeout(index - Engine.convertValue(Engine.getValue((CardGame)node.slots[1])), session);

            ActionRules.assignChannel((CardGame)node.slots[1], index, session);

            if (ActionRules.getCounter(0, (CardGame)((CardGame) ComponentUtil.getActiveState().slots[12]).slots[12]) != 0) {
                applyBetLevel(session);
            }

            ComponentUtil.moveEntry((byte) 10, (byte) 1, -84, (CardGame)((CardGame) ComponentUtil.getActiveState().slots[12]).slots[0]);
        }
    }

    public static void setOffsets(short fx, short fy, CardGame node) {
        ((int[]) node.slots[2])[4] = fx;
        ((int[]) node.slots[2])[5] = fy;
    }

    public static void updateLevel(CardGame node) {
        if (ActionRules.getCounter(7, node) != 6) {
            if (ActionRules.getCounter(0, node) < lookupValue(ActionRules.getCounter(7, node), 2)) {
                Engine.setCounter(7, 6, node);
            }
        }

        // Level 6 means no level is assigned. A new one is picked only when the amount reaches the
        // level-0 threshold, and a set phase clears back to level 0 instead.
        if (ActionRules.getCounter(7, node) == 6 && ActionRules.getCounter(0, node) >= lookupValue(0, 2)) {
            if (node.phase != 0) {
                Engine.setCounter(7, 0, node);
                node.phase = 0;
            } else {
                // A roll of 1 to 100 falls into consecutive buckets. Bucket i covers [previous
                // limit, previous limit + bonus i), starting at 1. With bonuses 10 and 20, level 0
                // is 1–10 and level 1 is 11–30. The loop stops at the first hit.
                short roll = randomBetween((short) 1, (short) 100);
                int luckLimit = 1;
                for (int i = 0; i < 5 && ActionRules.getCounter(7, node) == 6; i++) {
                    int start = luckLimit;
                    int luckBonus = 0;
                    int amount = ActionRules.getCounter(0, node);
                    int tier = -1;

                    // The amount tier selects the bonus column. Below 750 there is no tier, the
                    // bonus is 0 and the bucket is empty.
                    if (amount >= 750 && amount < 5000) {
                        tier = 0;
                    } else if (amount >= 5000 && amount < 25000) {
                        tier = 1;
                    } else if (amount >= 25000 && amount < 100000) {
                        tier = 2;
                    } else if (amount >= 100000 && amount < 350000) {
                        tier = 3;
                    } else if (amount >= 350000) {
                        tier = 4;
                    }
                    if (tier != -1) {
                        CardGame playerParams = ComponentUtil.findByIndex(917532);
                        // Bonus entries are stored five per level, one for each tier, starting at
                        // 55.
                        luckBonus = ((Integer) Engine.getEntry(55 + i * 5 + tier, (CardGame)playerParams.slots[1])).intValue();

                        releaseTree(playerParams);
                    }
                    luckLimit += luckBonus;
                    if (roll >= start && roll < luckLimit) {
                        Engine.setCounter(7, i, node);
                    }
                }
            }
        }
    }

    public static void layoutChildren(CardGame node, int width) {
        CardGame frame = Engine.getChild(0, node);
        CardGame parent = Engine.getChild(1, node);
        CardGame child = ComponentUtil.getSlotAt(0, node);
        CardGame left = Engine.getChild(0, parent);
        CardGame right = Engine.getChild(1, parent);
        short pw = ComponentUtil.getWidth(node);
        short ph = (getHeight(node));
        short bw = ComponentUtil.getWidth(child);
        short bh = (getHeight(child));
        short bx = Engine.getOffsetY(child);
        short lw = ComponentUtil.getWidth(left);
        int ly = bx + (bh - getHeight(left)) / 2;
        // The frame is centred horizontally. The left child sits just left of it and the right
        // child just right of it, both centred vertically on the frame.
        int rx = (pw - bw) / 2;
        int ry = ly;

        setPosition((short) rx, (short) 0, frame);
        ComponentUtil.setSize(bw, bh, frame);

        (node.slots)[7] = right;
        (node.slots)[8] = left;
        (node.slots)[9] = frame;
        ComponentUtil.setSize(pw, ph, parent);
        setPosition((short) 0, (short) 0, parent);
        setPosition((short) ((short) rx - lw), (short) ly, left);
        setPosition((short) (rx + bw), (short) ry, right);

        int cx = 0;
        int itemsCount = ActionRules.getCountAt(1, node);

        // Items are placed in a row inside the frame, each one frame-width further along.
        for (int i = 0; i < itemsCount; i++) {
            CardGame item = ComponentUtil.getSlotAt(i, node);
            ComponentUtil.linkChild(frame, item);
            setPosition((short) cx, bx, item);
            cx += bw;

            CardGame container = Engine.getChild(0, item);
            // Inner children of the 174 kind are centred vertically within the frame height.
            if (container instanceof CardGame && ActionRules.isChainReachable(container.type, (short) 174)) {
                CardGame inner = Engine.getChild(0, item);
                short offY = (short) (((bh) - getHeight(inner)) / 2);

                setPosition(ComponentUtil.getOffsetX(inner), offY, inner);
            }
        }

        arrangeItems(node);
        Engine.setSelected(width, false, node);
    }

    public static void applyOffset(CardGame offset, int first, int second, CardGame node) {
        ActionRules.broadcastNodes(offset, first, second, (byte) 0, node);
    }

    public static void applyLevel(CardGame specs, byte increase, int level, CardGame node) {
        broadcastEntry(specs, increase, level, (byte) 0, node);
    }

    public static void saveItems(CardGame node) {
        int itemsCount = getDepth((CardGame) node.slots[8]);

        for (int i = 0; i < itemsCount; i++) {
            // Kinds 0 and 2 are skipped. Other items are scored on 7 bytes: the 5 shared bytes
            // followed by their own 2.
            if (getKindByte(ComponentUtil.findSlot((byte) i, (CardGame) node.slots[8])) != 2 && getKindByte(ComponentUtil.findSlot((byte) i, (CardGame) node.slots[8])) != 0) {
                CardGame item = ComponentUtil.findSlot((byte) i, (CardGame) node.slots[8]);
                byte[] source = (byte[]) ((CardGame) node.slots[8]).slots[4];
                byte[] buffer = new byte[7];
                ActionRules.copyBytes(source, buffer, 5);
                buffer[5] = (((byte[]) item.slots[1]))[0];
                buffer[6] = (((byte[]) item.slots[1]))[1];

                CardGame result = new CardGame(104);

                Engine.setCounter(3, ActionRules.evaluateHand(buffer, 7, result), item);
                copyBuffer((ByteQueue) result.slots[4], (ByteQueue) item.slots[3]);
            }
        }
    }

    public static void resetState(byte[] src, int size, CardGame node) {
        for (int i = 0; i < ((Vector) node.slots[7]).size(); i++) {
            CardGame entry = (CardGame) ((Vector) node.slots[7]).elementAt(i);
            // Turn becomes 1 for any nonzero kind, and all three flags are cleared.
            entry.turn = (short) (getKindByte(entry) != 0 ? 1 : 0);
            ((boolean[])entry.slots[8])[0] = false;
            ((boolean[])entry.slots[8])[1] = false;
            ((boolean[])entry.slots[8])[2] = false;
        }

        ActionRules.copyBytes(src, (byte[]) node.slots[1], 5);
        node.index = (short) size;
        // The cursor starts at the given size, and mode and phase are cleared before the table is
        // rebuilt.
        node.cursor = node.index;
        node.mode = 0;
        node.phase = 0;
        ActionRules.buildTable(node);
    }

    public static void bindSlots(int width, int value, CardGame node) {
        switch (node.type) {
            default:
                Engine.initRange(width, value, node);
                return;
            case 137:
                CardGame sourceFactory = ComponentUtil.findByIndex(1474605);
                CardGame sourceManager = (CardGame) sourceFactory.slots[1];

                (node.slots)[15] = (CardGame) Engine.getEntry(width++, sourceManager);
                (node.slots)[13] = (CardGame) Engine.getEntry(width++, sourceManager);
                (node.slots)[14] = new CardGame(Engine.getChild(3, (CardGame) (node.slots)[15]), 184);
                setPosition((short) 0, Engine.getOffsetY((CardGame) ((node.slots)[15])), (CardGame) (node.slots)[15]);
                setEnabled(false, (CardGame) ((node.slots)[15]));
                releaseTree(sourceFactory);
                Engine.initRange(width, value, node);
                return;
        }
    }

    public static boolean checkShorts(byte layer, short[] values, CardGame node) {
        Engine.fillShorts((CardGame) node.slots[16], values, node);
        return Engine.testShorts(layer, values, node);
    }

    public static void clearArrays(CardGame node) {
        node.slots[1] = null;
        node.slots[3] = (int[][]) null;
        node.slots[2] = null;
        // The capacity is 2 in zero-count mode and 5 otherwise. The link matrix is square in that
        // size.
        Engine.setCounter(3, -1, node);
        Engine.setCounter(2, -1, node);
        Engine.setCounter(1, -1, node);
        CardGame bankState = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[9];
        if (isZeroCount(bankState)) {
            Engine.setCounter(2, 2, node);
        } else {
            Engine.setCounter(2, 5, node);
        }

        node.slots[1] = new CardGame[ActionRules.getCounter(2, node)];

        for (int i = 0; i < ActionRules.getCounter(2, node); i++) {
            ((CardGame[])node.slots[1])[i] = null;
        }

        int[][] matrix = new int[ActionRules.getCounter(2, node)][ActionRules.getCounter(2, node)];
        node.slots[3] = matrix;

        node.slots[2] = new int[ActionRules.getCounter(2, node)];
    }

// Helpers that refresh flags, manage slots and seats, read bytes, and build or release game state.

    public static void refreshFlags(CardGame game) {
        if ((CardGame) game.slots[7] != null) {
            boolean enabled = false;
            if (ActionRules.getCountAt(1, game) > 0) {
                short[] offset = new short[2];
                CardGame firstLayout = (CardGame) game.slots[9];
                ActionRules.computeOffset(offset, ActionRules.findFirstActiveSeat(game), false, firstLayout);
                boolean firstStart = offset[0] == 0;
                boolean firstEnd = offset[1] == 0;
                CardGame lastLayout = (CardGame) game.slots[9];
                ActionRules.computeOffset(offset, ActionRules.findLastActiveChild(game), true, lastLayout);
                boolean lastStart = offset[0] == 0;
                boolean lastEnd = offset[1] == 0;
                // The controls stay enabled unless both the first active seat and the last seat
                // have a zero offset at both ends. Any nonzero offset enables them, and with no
                // items they stay disabled.
                enabled = (firstStart && firstEnd && lastStart && lastEnd) ? false : true;
            }
            // Slots 7 and 8 are switched together. Only slot 7 is checked for null, so both are
            // assumed to be present or absent together.
            setEnabled(enabled, (CardGame) game.slots[7]);
            setEnabled(enabled, (CardGame) game.slots[8]);
        }
    }

    public static void applyMode(int mode) {
        // Skips the update when the count already equals the requested mode, so repeated calls do
        // not reset the limit.
        if (ActionRules.getCountAt(1, Engine.activeGame) != mode) {
            Engine.setLimit(mode, false, Engine.activeGame);
        }
    }

    public static void removeSlot(CardGame game, int index) {
        setEnabled(false, ((CardGame[]) game.slots[6])[index]);
        int count = ActionRules.getCountAt(1, game);
        short size = getHeight(((CardGame[]) game.slots[6])[index]);
        // Shifts every later slot down by one and places it at row i times the removed slot's
        // height. For example, removing slot 1 of 4 with height 20 moves slots 2 and 3 to y = 20
        // and y = 40.
        for (int i = index; i < count - 1; i++) {
            ((CardGame[]) game.slots[6])[i] = ((CardGame[]) game.slots[6])[i + 1];
            setPosition((short) 0, (short) (i * size), ((CardGame[]) game.slots[6])[i]);
        }
        // The last position is now a duplicate of the entry above it, so it is cleared. Flags and
        // range are refreshed only after the list has its final length.
        Engine.clearEntry(count - 1, game);
        refreshFlags(game);
        updateRange(game);
    }

    public static void releaseTree(CardGame game) {
        CardGame registry = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[7];
        // Decrements the reference count first. The subtree is only torn down when this brings it
        // to zero; otherwise the fields are left as they are.
        Engine.setCounter(1, ActionRules.getCounter(1, game) - 1, game);
        int refCount = ActionRules.getCounter(1, game);
        int itemCount = getItemCount(game);
        if (refCount == 0) {
            CardGame child = (CardGame) game.slots[1];
            if (child != null) {
                // The child is released only if it is enabled or has children of its own. Slot 1
                // is cleared in every case, so the node never keeps a pointer to a released child.
                if (ActionRules.isEnabled(child) || ComponentUtil.hasChild(child)) {
                    release(child);
                }
                game.slots[1] = null;
            }
            Engine.setCounter(1, 0, game);
            game.mode = 12;
            game.phase = 0;
        }
        // The table has room for at most 12 related entries. Each one is released recursively,
        // which decrements its own count, so shared entries survive until their last holder lets
        // go.
        int[] sequence = new int[12];
        int length = fillSequenceTable(itemCount, sequence, registry);
        for (int i = 0; i < length; i++) {
            releaseTree(Engine.findEntry(sequence[i], registry));
        }
    }

    public static CardGame getParent(CardGame game) {
        return (CardGame) game.slots[2];
    }

    public static void initialize(int firstValue, int secondValue, CardGame game) {
        Engine.setCounter(2, secondValue, game);
        Engine.setCounter(7, 0, game);
        game.index = -1;
        Engine.setCounter(5, 0, game);
        Engine.setCounter(0, 0, game);
        CardGame shared = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[14];
        game.slots[8] = shared;
        Engine.setCounter(1, firstValue, game);
        Engine.setCounter(6, 0, game);
        Engine.setCounter(4, 2, game);
        Engine.setCounter(3, 2, game);
        short[] pair = ActionRules.copyShorts(ComponentUtil.makePair((short) 0, (short) 0));
        game.slots[13] = pair;
        TextBuffer secondText = new TextBuffer();
        game.slots[4] = secondText;
        TextBuffer firstText = new TextBuffer();
        game.slots[3] = firstText;
        CardGame secondBox = new CardGame(160);
        game.slots[10] = secondBox;
        CardGame firstBox = new CardGame(160);
        game.slots[9] = firstBox;
    }

    public static boolean checkRange(short x, short y, CardGame game) {
        if (game.type != 67) {
            return ComponentUtil.containsPoint(x, y, game);
        }
        return ComponentUtil.containsPoint(x, y, game);
    }

    public static void flushOutput(CardGame game) {
        CardGame target = (CardGame) game.slots[1];
        ComponentUtil.applyLocale(new TextBuffer(ActionRules.getSeatIndex(game)), target);
    }

    public static void writeBlockByType(byte kind, CardGame game) {
        Engine.releaseNodes((CardGame[]) game.slots[18], ActionRules.getCounter(10, game));
        game.slots[18] = null;
        // Each kind sets counter 10 to the number of entries it sets up, and the range arguments
        // are passed alongside. Any other kind value only releases the old table and leaves slot
        // 18 null.
        if (kind == 0) {
            Engine.setCounter(10, 6, game);
            Engine.configureTable(6, 7, 0, (CardGame) game.slots[6], (CardGame) game.slots[17], true, game);
        } else if (kind == 1) {
            Engine.setCounter(10, 7, game);
            Engine.configureTable(7, 13, 6, (CardGame) game.slots[6], (CardGame) game.slots[17], true, game);
        } else if (kind == 2) {
            Engine.setCounter(10, 5, game);
            Engine.configureTable(5, 20, 13, (CardGame) game.slots[6], (CardGame) game.slots[17], true, game);
        } else if (kind == 3) {
            Engine.setCounter(10, 2, game);
            Engine.configureTable(2, 25, 18, (CardGame) game.slots[6], (CardGame) game.slots[17], true, game);
        }
        arrangeItems((CardGame) game.slots[17]);
    }

    public static void setEntryValue(byte index, byte value, CardGame game) {
        ComponentUtil.applyAttributes(value, ((CardGame[]) game.slots[0])[index]);
    }

    public static int readTableValue(int row, int column, int type, boolean useOverride) {
        CardGame table = ComponentUtil.findByIndex(917532);
        int result = 0;
        // The override column is ignored for type 2, which always reads from the 80-based columns.
        if (useOverride && type != 2) {
            result = (Integer) Engine.getEntry(92 + column, (CardGame) table.slots[1]);
        } else {
            switch (type) {
                case 0:
                case 1:
                    // Types 0 and 1 read a row-major table with 4 columns starting at field 5. For
                    // example, row 2, column 3 reads field 5 + 8 + 3 = 16, and type 0 then scales
                    // that value by 5.
                    result = (Integer) Engine.getEntry(5 + row * 4 + column, (CardGame) table.slots[1]);
                    if (type == 0) {
                        result *= 5;
                    }
                    break;
                case 2:
                case 3:
                    result = (Integer) Engine.getEntry(80 + column, (CardGame) table.slots[1]);
                    break;
            }
        }
        // Releases the looked-up table before returning, to balance the reference taken by the
        // lookup.
        releaseTree(table);
        return result;
    }

    public static byte readByte(CardGame game) {
        switch (game.type) {
            case 181:
                // Case 181 forwards the read to the object in slot 2, so such wrappers can chain
                // to a real source.
                return readByte((CardGame) game.slots[2]);
            case 194: {
                byte[] data = (byte[]) game.slots[1];
                int position = ActionRules.getCounter(1, game);
                Engine.setCounter(1, position + 1, game);
                // Advances the read position only after the byte is fetched, so the returned byte
                // is the one at the old position and the next call reads the one after it.
                return data[position];
            }
            default:
                // Once the bytes read from the current stream reach the limit in counter 4, the
                // stream is closed and the next resource, numbered by counter 0 plus one, is
                // opened before reading.
                if (ActionRules.getCounter(2, game) >= ActionRules.getCounter(4, game)) {
                    ActionRules.closeStream(game);
                    Engine.setCounter(0, ActionRules.getCounter(0, game) + 1, game);
                    ActionRules.loadResource(ActionRules.getCounter(0, game), game);
                }
                byte[] buffer = (byte[]) game.slots[1];
                try {
                    // Loops until one byte arrives, so a read that returns zero bytes is retried.
                    // End of stream is raised as an exception and swallowed below, so the caller
                    // still gets whatever is left in buffer[0].
                    while (true) {
                        int read = ((InputStream) game.slots[3]).read(buffer, 0, 1);
                        if (read >= 1) {
                            break;
                        }
                        if (read < 0) {
                            throw new IOException();
                        }
                    }
                } catch (Exception e) {
                }
                // Counter 2 counts every byte taken from the stream, including one taken after a
                // failed read, and is compared with counter 4 on the next call.
                Engine.setCounter(2, ActionRules.getCounter(2, game) + 1, game);
                return buffer[0];
        }
    }

    public static boolean checkCode(byte kind, CardGame game) {
        return ActionRules.hasPositiveCount(ActionRules.getCounter(3, game) - 1, kind, game);
    }

    private static void copyList(CardGame source, CardGame target) {
        Engine.setCounter(2, Engine.getSize(source), target);
        target.mode = (short) (ActionRules.isNonZeroMode(source) ? 1 : 0);
        // Fields 2 and 1 both receive the source size. The vector is then refilled with exactly
        // that many decoded values, so the size and the contents stay in step.
        Engine.setCounter(1, Engine.getSize(source), target);
        Vector vector = (Vector) target.slots[1];
        int count = Engine.getSize(source);
        vector.removeAllElements();
        vector.ensureCapacity(count);
        for (int i = 0; i < count; i++) {
            vector.addElement((CardGame) ActionRules.decodeValue((byte) 0, true, false, source));
        }
        target.phase = 0;
    }

    public static void setFlags(boolean primary, boolean secondary, CardGame game) {
        updateFlags(primary, secondary, true, game);
    }

    public static TextBuffer[] splitSegments(CardGame game, int count, CardGame other) {
        TextBuffer[] segments = null;
        // Returns null, not an empty array, when count is zero or negative.
        if (count > 0) {
            segments = new TextBuffer[count];
            int filled = 0;
            while (true) {
                boolean mismatch = false;
                TextBuffer text = (TextBuffer) game.slots[2];
                int position = ActionRules.getCounter(0, game);
                int textLength = countChars(text.chars);
                int patternLength = countChars(((TextBuffer) game.slots[1]).chars);
                int firstPass = 1;
                // Scans forward in steps of the pattern length for as long as the pattern keeps
                // matching. A second consecutive match stops the scan unless phase is zero, which
                // allows repeated matches.
                for (; position < textLength && !mismatch; position += patternLength) {
                    if (matchesPattern(text.chars, position, patternLength, game)) {
                        if (firstPass != 0) {
                            firstPass = game.phase == 0 ? 1 : 0;
                        } else {
                            mismatch = true;
                        }
                    } else {
                        mismatch = true;
                    }
                }
                // Leaves the loop when the scan ends without a mismatch. Every segment stored
                // before that point fills the array in order, and a mismatch on every pass would
                // run past count.
                if (!mismatch) {
                    break;
                }
                TextBuffer match = new TextBuffer(ComponentUtil.findMatch(game));
                TextBuffer copy = new TextBuffer(match);
                int slot = filled;
                filled++;
                segments[slot] = copy;
            }
        }
        return segments;
    }

    private static void applyEntry(byte kind, CardGame game, CardGame other) {
        insertAt(kind, game, -1, other);
    }

    public static void replaceSlot(byte kind, int index, CardGame source, boolean flag, CardGame other) {
        // The slot index is clamped first, and any existing occupant has its lock released before
        // being replaced, so no two entries ever hold the same slot.
        int slot = clampToValid(kind, other);
        if (((CardGame[]) other.slots[1])[slot] != null) {
            ActionRules.clearNode(((CardGame[]) other.slots[1])[slot]);
            ((CardGame[]) other.slots[1])[slot] = null;
        }
        ((CardGame[]) other.slots[1])[slot] = new CardGame(source, flag);
        ComponentUtil.setMode(index, ((CardGame[]) other.slots[1])[slot]);
        if (Engine.isReady(((CardGame[]) other.slots[1])[slot])) {
            CardGame entry = ((CardGame[]) other.slots[1])[slot];
            int stage = ActionRules.findStageIndex(entry);
            boolean pick = true;
            // When counter 1 is still -1 the new stage is always taken. Otherwise it replaces the
            // current stage on a 50% coin flip.
            if (ActionRules.getCounter(1, other) != -1) {
                pick = randomBetween((short) 0, (short) 1) == 1;
            }
            if (pick) {
                Engine.setCounter(1, stage, other);
            }
        }
    }

    public static int decodeHeader(byte[] symbols, CardGame game) {
        ActionRules.emitSymbols(symbols, 2, game);
        int rank = ActionRules.rankHand(game);
        Engine.setCounter(0, 0, game);
        Engine.setCounter(1, 0, game);
        // Clears the per-table counts in slots 6 and 7 after ranking, so the rank is computed from
        // the previous contents.
        for (int i = 0; i < 4; i++) {
            ((ByteQueue[]) game.slots[6])[i].size = 0;
            ((ByteQueue[]) game.slots[7])[i].size = 0;
        }
        for (int i = 0; i < 2; i++) {
            byte symbol = symbols[i];
            // The low 4 bits select the queue. Queue 0 is skipped by this offset, so low value 12
            // also removes the symbol from queue 0 as an extra pool.
            int low = symbol & 0xf;
            ByteQueue queue = ((ByteQueue[]) game.slots[5])[low + 1];
            int found = Engine.findInQueue(symbol, queue);
            if (found >= 0) {
                ComponentUtil.removeAt(found, queue);
            }
            if (low == 12) {
                ByteQueue firstQueue = ((ByteQueue[]) game.slots[5])[0];
                int firstFound = Engine.findInQueue(symbol, firstQueue);
                if (firstFound >= 0) {
                    ComponentUtil.removeAt(firstFound, firstQueue);
                }
            }
        }
        return rank;
    }

    public static void releaseAll(CardGame[] games, int count, CardGame game) {
        for (int i = 0; i < count; i++) {
            if (games[i] != null) {
                releaseTree(games[i]);
                games[i] = null;
            }
        }
    }

    public static void insertAt(byte kind, CardGame game, int index, CardGame other) {
        CardGame list = (CardGame) ((CardGame[]) other.slots[0])[kind].slots[3];
        if (index == -1) {
            // first entry without an occupant, or 0 if all are taken
            int slot = 0;
            // Stops at the first entry whose slot 1 is empty. If every entry is occupied, or the
            // list is empty, it falls back to index 0 and overwrites that entry.
            while (true) {
                if (slot < ((Vector) list.slots[1]).size()) {
                    if ((CardGame) Engine.getSlot(slot, list).slots[1] != null) {
                        slot++;
                        continue;
                    }
                } else {
                    slot = 0;
                }
                index = slot;
                break;
            }
        }
        CardGame entry = Engine.getSlot(index, list);
        setSource(game, ActionRules.getCounter(0, entry), entry);
    }

    public static void setState(byte phase, CardGame game) {
        // Phase 10 is sticky: once it is set, later calls cannot change the phase.
        if ((byte) game.phase != 10) {
            game.phase = phase;
        }
    }

    public static void resetBuffers(CardGame game) {
        int count = ActionRules.getLastIndex((CardGame) ComponentUtil.getLayerBase().slots[8]);
        for (int i = 0; i < count; i++) {
            CardGame[] seats = (CardGame[]) game.slots[4];
            byte seat = (byte) i;
            CardGame first = seats[seat];
            ComponentUtil.applyLocale(new TextBuffer(), (CardGame) first.slots[13]);
            CardGame second = ((CardGame[]) game.slots[4])[seat];
            ComponentUtil.applyLocale(new TextBuffer(), (CardGame) second.slots[9]);
        }
    }

    public static void broadcastEntry(CardGame entry, byte kind, int index, byte target, CardGame other) {
        if ((target == 0 || target == 2) && entry != null && other.mode != 0) {
            ActionRules.walkChain(entry, kind, index, entry);
        }
        if (target == 0 || target == 1) {
            for (int i = 0; i < ((Vector) ((CardGame) other.slots[1]).slots[0]).size(); i++) {
                ActionRules.walkChain(entry, kind, index, (CardGame) ((Vector) ((CardGame) other.slots[1]).slots[0]).elementAt(i));
            }
        }
    }

    public static void markDirty(CardGame game) {
        game.mode = 1;
        game.phase = 1;
    }

    public static TextBuffer newPair(short value) {
        short[] pair = new short[2];
        pair[0] = value;
        pair[1] = 0;
        return new TextBuffer(pair);
    }

    public static int[] newZeroedArray(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = 0;
        }
        return values;
    }

    public static void createRange(CardGame source, byte start, int index, int count, CardGame other) {
        Engine.setCounter(1, index, source);
        for (int i = start; i < start + count; i++) {
            CardGame[] entries = (CardGame[]) other.slots[0];
            // Parent and value are read again from source on every pass, after field 1 has been
            // set to index.
            CardGame parent = (CardGame) Engine.getEntry(-1, source);
            int value = (Integer) Engine.getEntry(-1, source);
            CardGame entry = new CardGame((byte) i, 33);
            Engine.linkNode(parent, entry);
            Engine.setCounter(1, value, entry);
            entries[i] = entry;
        }
    }

    public static void readHeader(CardGame source, CardGame target) {
        target.index = ComponentUtil.readShort(source);
        target.turn = ComponentUtil.readShort(source);
        target.cursor = ComponentUtil.readShort(source);
        target.step = ComponentUtil.readShort(source);
        byte flags = readByte(source);
        int modeBit;
        if ((flags & 1) != 0) {
            modeBit = 1;
        } else {
            modeBit = 0;
        }
        target.mode = (short) modeBit;
        int phaseBit;
        if ((flags & 2) != 0) {
            phaseBit = 1;
        } else {
            phaseBit = 0;
        }
        target.phase = (short) phaseBit;
    }

    public static void pushEntry(CardGame entry, boolean atFront, CardGame list) {
        switch (list.type) {
            case 9:
                Engine.setPhaseValue((byte) 2, list);
                ComponentUtil.refreshSeat(entry, atFront, list);
                return;
            case 89:
                // The array holds at most 7 entries. A push onto a full list is silently dropped,
                // and pushing to the front shifts the existing entries up by one first.
                if (ActionRules.getCounter(0, list) + 1 <= 7) {
                    if (atFront) {
                        for (int k = ActionRules.getCounter(0, list); k > 0; k--) {
                            ((CardGame[]) list.slots[1])[k] = ((CardGame[]) list.slots[1])[k - 1];
                        }
                        ((CardGame[]) list.slots[1])[0] = entry;
                    } else {
                        ((CardGame[]) list.slots[1])[ActionRules.getCounter(0, list)] = entry;
                    }
                    Engine.setCounter(0, ActionRules.getCounter(0, list) + 1, list);
                    return;
                }
                return;
            default:
                ComponentUtil.refreshSeat(entry, atFront, list);
                return;
        }
    }

    public static short randomBetween(short min, short max) {
        if (max == min) {
            return min;
        }
        // The result lies in the inclusive range min to max. For example, min 0 and max 3 gives a
        // value modulo 4. This assumes nextRandom(true) is never negative.
        return (short) (min + ActionRules.nextRandom(true) % (max - min + 1));
    }

    public static CardGame resolveTarget(CardGame game) {
        switch (game.type) {
            case 3:
                if (ActionRules.getCountAt(2, game) != -1) {
                    int selected = ActionRules.getCountAt(2, game);
                    // Follows the selected child recursively until it reaches a node that is not
                    // type 3 or has no selection (-1).
                    game = resolveTarget(((CardGame[]) game.slots[6])[selected]);
                }
                break;
            case 16:
                if (ComponentUtil.getSlotValue(2, game) != 0 && (CardGame) game.slots[6] != null) {
                    game = (CardGame) game.slots[6];
                    break;
                }
                break;
        }
        return game;
    }

    private static int pickIndex(int index, int mode) {
        // Indices 0 to 3 map directly to 18 to 21. Larger indices pick one of those four at random
        // in mode 1, and otherwise use 21.
        if (index < 4) {
            return 18 + index;
        }
        if (1 == mode) {
            return 18 + randomBetween((short) 0, (short) 3);
        }
        return 21;
    }

    public static void updateLinks(CardGame game) {
        if ((CardGame) game.slots[10] != null) {
            CardGame box = (CardGame) game.slots[10];
            ActionRules.setFlagAndApply(ActionRules.getCounter(5, game), box);
            CardGame target = (CardGame) game.slots[10];
            ComponentUtil.applyLocale(new TextBuffer((TextBuffer) game.slots[4]), target);
        }
        if ((CardGame) game.slots[9] != null) {
            CardGame box = (CardGame) game.slots[9];
            ActionRules.setFlagAndApply(ActionRules.getCounter(0, game), box);
            CardGame target = (CardGame) game.slots[9];
            ComponentUtil.applyLocale(new TextBuffer((TextBuffer) game.slots[3]), target);
        }
    }

    public static void readRecord(CardGame source, CardGame target) {
        readHeader(source, target);
        setShortAt(0, ComponentUtil.readShort(source), target);
        setShortAt(1, ComponentUtil.readShort(source), target);
        target.selected = (short) (ActionRules.isNonZeroMode(source) ? 1 : 0);
        target.pending = readByte(source);
        short childCount = ComponentUtil.readShort(source);
        for (int i = 0; i < childCount; i++) {
            // The child count is a signed short, so a negative count links no children.
            ComponentUtil.linkChild(target, (CardGame) ActionRules.decodeValue((byte) 67, true, false, source));
        }
    }

    public static void setHighFlag(boolean value, CardGame game) {
        setShortAt(4, (short) (value ? 1 : 0), game);
    }

    public static void setLowFlag(boolean value, CardGame game) {
        setShortAt(2, (short) (value ? 1 : 0), game);
    }

    public static void removeFromList(CardGame entry, CardGame list) {
        if (list.type != 53) {
            // Vacated positions are set to null rather than removed, so the indices of other
            // entries do not change. Type 53 nulls every occurrence and does not set phase; other
            // types null only the first occurrence.
            int position = ((Vector) list.slots[1]).indexOf(entry);
            if (position >= 0) {
                ((Vector) list.slots[1]).setElementAt(null, position);
                list.phase = 1;
                return;
            }
            return;
        }
        Vector vector = (Vector) list.slots[1];
        for (int i = 0; i < vector.size(); i++) {
            if ((CardGame) vector.elementAt(i) == entry) {
                vector.setElementAt(null, i);
            }
        }
    }

    public static void setBuffer(short[] values, CardGame game) {
        game.slots[3] = values;
    }

    public static void setPosition(short index, short turn, CardGame game) {
        if (game.type != 144) {
            // The active state's low flag is set both before and after the move, so a redraw
            // covers both the old and the new position.
            if (ComponentUtil.hasMode(game)) {
                setLowFlag(true, ComponentUtil.getActiveState());
            }
            game.index = index;
            game.turn = turn;
            ActionRules.refreshOnTick(game);
            if (ComponentUtil.hasMode(game)) {
                setLowFlag(true, ComponentUtil.getActiveState());
                return;
            }
            return;
        }
        // Type 144 is only a proxy and forwards the move to its first contained element.
        setPosition(index, turn, (CardGame) Engine.getEntry(0, (CardGame) ((CardGame) game.slots[0]).slots[1]));
    }

    private static void saveSelection(CardGame game) {
        ActionRules.clearArrays((CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[17]);
        if ((CardGame) game.slots[16] != null) {
            Engine.setCounter(8, ActionRules.getCountAt(2, (CardGame) game.slots[16]), game);
            // A missing selection (-1) is stored as 0, so counter 8 is always a valid index.
            if (ActionRules.getCounter(8, game) == -1) {
                Engine.setCounter(8, 0, game);
            }
            game.slots[16] = null;
        }
        ComponentUtil.releaseSprites(game);
    }

    public static int extractBits(int value, int mask, int shift) {
        return (value & mask) >>> shift;
    }

    public static void writeOffset(CardGame game) {
        CardGame source = Engine.getHolder((CardGame) game.slots[1]);
        CardGame status = (CardGame) ((CardGame) game.slots[2]).slots[19];
        CardGame seat = ((CardGame[]) source.slots[4])[Engine.currentSeat()];
        int amount = ActionRules.getCounter(2, ActionRules.resolveRoot(status));
        CardGame label = (CardGame) seat.slots[9];
        ComponentUtil.applyLocale(new TextBuffer(amount), label);
    }

    public static void centerBetween(CardGame item, CardGame container) {
        // Half of the width difference between the container and the item. For example, 100 and 40
        // give 30. The result is passed as the second coordinate while the item's current X offset
        // is kept.
        short offset = (short) ((getHeight(container) - getHeight(item)) / 2);
        setPosition(ComponentUtil.getOffsetX(item), offset, item);
    }

    public static void checkLimits(Pair pair, CardGame game) {
        // Adds the delta in counter 4 to counter 0 and clamps the result at zero.
        Engine.setCounter(0, ActionRules.getCounter(0, game) + ActionRules.getCounter(4, game), game);
        if (ActionRules.getCounter(0, game) < 0) {
            Engine.setCounter(0, 0, game);
        }
        if (pair.first == 3 || pair.first == 4) {
            if (pair.second == ActionRules.getCounter(2, game)) {
                Engine.setCounter(4, 6, game);
                return;
            } else if (pair.second > 30 * Engine.getBigBlind(ComponentUtil.getLayerBase())) {
                Engine.setCounter(4, 4, game);
                return;
            }
        } else {
            Engine.setCounter(4, -2, game);
        }
    }

    private static CardGame createByCode(int code, CardGame game) {
        CardGame node = null;
        switch (code) {
            case -28:
                node = new CardGame(13, 1572912, 0);
                break;
            case -27:
                node = new CardGame(10, 1507374, 168);
                break;
            case -26:
                node = new CardGame(17, 1409067, 122);
                break;
            case -22:
                node = new CardGame(12, 1212453, 186);
                break;
            case -21:
                node = new CardGame(14, 1245222, 58);
                break;
            case -20:
                node = new CardGame(16, 1277991, 86);
                break;
            case -18:
                node = new CardGame(29, 1474605, 9);
                break;
            case -17:
                node = new CardGame(11, 1179684, 25);
                break;
            case -16:
                node = new CardGame(9, 1146915, 158);
                break;
            case -15:
                node = new CardGame(4, 1015839, 4200, 14);
                break;
            case -14:
                node = new CardGame(6, 1310760, 107);
                break;
            case -7:
                node = new CardGame(15, 1081377, 13);
                break;
            case -6:
                node = new CardGame(7, 1081377, 13);
                break;
            case -3:
                node = new CardGame(2, 1048608, 3000, 151);
                break;
        }
        // Codes without a case here fall back to the engine's generic factory.
        if (node == null) {
            node = Engine.createNode(code, game);
        }
        return node;
    }

    public static boolean isActive(CardGame game) {
        return ComponentUtil.getSlotValue(6, game) != 0;
    }

    public static int mapCode(int code) {
        switch (code) {
            case -145:
                return 13;
            case -140:
                return 4126;
            case -130:
                return 20;
            case -124:
                return 10;
            case -123:
                return 15;
            case -121:
                return 12;
            // Any unlisted code maps to 1.
            default:
                return 1;
        }
    }

    public static void readTriple(CardGame game, short[] values) {
        // Masks each byte so values come out as 0 to 255 instead of negative.
        values[0] = (short)(readByte(game) & 0xFF);
        values[1] = (short)(readByte(game) & 0xFF);
        values[2] = (short)(readByte(game) & 0xFF);
    }

    public static int findReadyTable(CardGame game) {
        for (short s = 0; s < 4; s++) {
            // Takes the first of the 4 tables holding at least 5 entries, records its index in
            // mode, and copies its first 5 values into slot 1. Returns 0 when no table qualifies,
            // and a checksum seeded with 5 otherwise.
            if (((ByteQueue[]) game.slots[7])[s].size >= 5) {
                game.mode = (byte) s;
                int checksum = 5;
                for (int i = 0; i < 5; i++) {
                    checksum = Engine.encodeCard(((ByteQueue[]) game.slots[7])[s].data[i], i, checksum);
                    ((byte[]) game.slots[1])[i] = ((ByteQueue[]) game.slots[7])[s].data[i];
                }
                return checksum;
            }
        }
        return 0;
    }

    private static void setMode(byte mode, CardGame game) {
        game.mode = mode;
    }

    public static void resetNext(CardGame game) {
        CardGame source = Engine.getHolder((CardGame) game.slots[1]);
        byte seat = (byte) ((CardGame) ((CardGame) game.slots[2]).slots[19]).phase;
        // Seat -1 means there is no current seat. Phase is set to 1 whether or not anything was
        // reset.
        if (seat != -1 && isActive(((CardGame[]) source.slots[4])[seat])) {
            ComponentUtil.setWithDefault(seat, false, source);
        }
        game.phase = 1;
    }

    public static boolean isSet(CardGame game) {
        return ComponentUtil.getSlotValue(6, game) != 0;
    }


    public static void clipRect(short x, short y, short width, short height, CardGame node) {
        // Right and bottom edges of the current clip (x + width, y + height) and of the requested
        // rectangle, so the two can be intersected.
        int clipRight = node.step + node.turn;
        int right = x + width;
        int clipBottom = node.index + node.mode;
        int bottom = y + height;
        if (node.step > x) {
            x = node.step;
        }
        if (node.index > y) {
            y = node.index;
        }
        if (clipRight < right) {
            right = clipRight;
        }
        if (clipBottom < bottom) {
            bottom = clipBottom;
        }
        // Width and height of the intersection. If the rectangles do not overlap these come out
        // zero or negative, and they are passed on unchanged.
        short clipWidth = (short)(right - x);
        short clipHeight = (short)(bottom - y);
        // The clip is set before the engine rectangle; both receive the same intersected bounds.
        setClipRect(x, y, clipWidth, clipHeight, node);
        Engine.setRect(x, y, clipWidth, clipHeight, node);
    }

    public static int writeByte(byte value, ByteQueue queue) {
        int index = queue.size;
        // Capacity must cover size + 1 before the store below. The returned value is the index the
        // byte was written at, which is the old size.
        Engine.ensureCapacity(index + 1, queue);
        queue.data[index] = value;
        queue.size = index + 1;
        return index;
    }

    public static void toggleSeatFlag(int index, boolean flag, CardGame node) {
        if (ComponentUtil.getInner((CardGame)((CardGame)ComponentUtil.getActiveState().slots[12]).slots[6]).mode == 0) {
            Engine.playSound(index, flag, node);
        }
    }

    public static boolean isChildActive(CardGame node) {
        if ((node.type == 37) || (node.type == 121)) {
            return (ComponentUtil.getSlotValue(4, node) != 0);
        }
        boolean flag = false;
        if (node.slots[4] != null) {
            CardGame child = (CardGame)node.slots[4];
            if (ComponentUtil.containsNode((CardGame)ComponentUtil.getActiveState().slots[6], child)) {
                flag = true;
            }
        }
        return flag;
    }

    public static boolean isFirstActive(CardGame nodes[]) {
        return syncRecordStore(1, nodes[0]);
    }

    // Variable-length value: bit 0 of each byte flags that another byte follows.
    public static short readShortVar(CardGame source) {
        int b = readByte(source);
        // Arithmetic shift; a byte value with its top bit set gives a negative result here if
        // readByte returns a signed value.
        short value = (short)(b >> 1);
        if ((b & 1) != 0) {
            b = readByte(source);
            // The second byte supplies bits 6 and up; the & 0x7f keeps only the 7 bits already
            // read (6 payload bits plus the carried flag bit). Example: bytes 0x03, 0x04 give 1,
            // then 1 | 4<<6 = 0x101.
            value = (short)(value & 0x7f | b << 6 & 0xffffff80);
            if ((b & 1) != 0) {
                b = readByte(source);
                // Third byte fills bits 13 and up, keeping the low 14 bits. The cast to short
                // drops anything past bit 15, so at most three bytes are read and the value can
                // come out negative.
                value = (short)(value & 0x3fff | b << 13 & 0xffffc000);
            }
        }
        return value;
    }

    public static boolean isActiveSeat(CardGame node) {
        return ActionRules.canAct(node);
    }

    public static void addClampedValue(byte index, int delta, CardGame node) {
        // Which int array receives the value depends on the mode: slot 4 when the mode is
        // non-zero, otherwise slot 5. index must be a valid index into that array.
        if (Engine.isNonZeroMode(node)) {
            int values[] = (int[])node.slots[4];
            int sum = ((int[])node.slots[4])[index] + delta;
            // The sum saturates at ±2,140,000,000 rather than wrapping. Because the limit sits
            // below Integer.MAX_VALUE, an existing in-range value plus a small delta cannot
            // overflow before the check. A delta near the int limit can still wrap before
            // clamping.
            if (sum >= 2140000000) {
                sum = 2140000000;
            } else if (sum <= -2140000000) {
                sum = -2140000000;
            }
            values[index] = sum;
        } else {
            int values[] = (int[])node.slots[5];
            int sum = ((int[])node.slots[5])[index] + delta;
            if (sum >= 2140000000) {
                sum = 2140000000;
            } else if (sum <= -2140000000) {
                sum = -2140000000;
            }
            values[index] = sum;
        }
    }

    public static short getCode(CardGame node) {
        return node.cursor;
    }

    public static void handleEnd(CardGame node) {
        if ((byte)node.step == 1) {
            setEnabled(false, (CardGame)((CardGame)ComponentUtil.getActiveState().slots[12]).slots[10]);
            release(node);
        } else if ((byte)node.step != 0) {
            Engine.closeSeat((byte)6, node);
            setEnabled(false, (CardGame)node.slots[4]);
        }
        ActionRules.refresh((CardGame)node.slots[1]);
    }

    public static short getCategory(CardGame node) {
        return node.phase;
    }

    public static boolean hasAllEntries(boolean forceMove, CardGame node) {
        int index = forceMove ? ActionRules.getSeatIndex(node) : ActionRules.getCounter(0, (CardGame)((CardGame)ComponentUtil.getActiveState().slots[12]).slots[2]);
        return index - Engine.countOf(Engine.getSlotCount((CardGame)node.slots[1])) == 0;
    }

    public static short getHeight(CardGame node) {
        return node.step;
    }

    public static void updateFlags(boolean primary, boolean secondary, boolean tertiary, CardGame node) {
        if (ComponentUtil.getSlotValue(2, node) != 0) {
            if ((primary ? (byte)1 : 0) != ComponentUtil.getSlotValue(4, node)) {
                setShortAt(4, (short)(primary ? (byte)1 : 0), node);
                ActionRules.walkChain(node, -127, primary ? 1 : 0, node);
            }
            if (primary && secondary) {
                ActionRules.walkChain(node, -124, tertiary ? 1 : 0, node);
            }
        }
    }

    public static boolean isInactive(CardGame node) {
        if (node.type == 195) {
            ComponentUtil.acquireLock();
            // step is read under the lock so the value is consistent with other holders of it.
            short step = node.step;
            ActionRules.releaseLock();
            return step != 0;
        } else {
            return (node.mode != 0 || ActionRules.getCounter(1, node) == 0);
        }
    }

    public static void refreshChild(byte index, CardGame node) {
        CardGame entry = ((CardGame[])node.slots[4])[index];
        setShortAt(3, (short)1, entry);
        ActionRules.applyCellStyle(0, (CardGame)entry.slots[8]);
        setEnabled(true, (CardGame)entry.slots[8]);
    }

    static TextBuffer trimSpaces(TextBuffer text) {
        TextBuffer trimmed = new TextBuffer(text);
        do {
            // Strips leading spaces (code 32) one character at a time, then trailing spaces. The
            // work is done on a copy, so the caller's buffer is left unchanged. An all-space input
            // ends empty.
            if (countChars(trimmed.chars) <= 0 || trimmed.chars[0] != 32) {
                // The end is recomputed after every removal because shiftChars shortens the text.
                for (int i = countChars(trimmed.chars) - 1; i >= 0 && trimmed.chars[i] == 32; i = countChars(trimmed.chars) - 1) {
                    ComponentUtil.shiftChars(i, 1, trimmed);
                }
                return trimmed;
            }
            ComponentUtil.shiftChars(0, 1, trimmed);
        } while (true);
    }

    public static void attachParts(CardGame source, CardGame first, CardGame second, CardGame node) {
        node.slots[6] = first;
        node.slots[7] = second;
        if ((byte)ComponentUtil.getSlotValue(2, node) != 5) {
            updateByType((byte)ComponentUtil.getSlotValue(2, node), node);
        }
        node.slots[5] = source;
        Engine.setSource((CardGame)node.slots[5], (CardGame)node.slots[8]);
    }

    public static void setShortAt(int index, short value, CardGame node) {
        ((short[])node.slots[2])[index] = value;
    }

    public static ByteQueue copyBuffer(ByteQueue source, ByteQueue target) {
        // The destination is reset and reallocated to the source's full capacity, not just its
        // size. If the source has no data but a non-zero size, the copy loop hits a null array.
        target.size = 0;
        target.tag = source.tag;
        target.data = null;
        int capacity = source.data == null ? 0 : source.data.length;
        if (capacity > 0) {
            int length = source.data == null ? 0 : source.data.length;
            target.data = new byte[length];
        }
        for (int i = 0; i < source.size; i++) {
            target.data[i] = source.data[i];
            target.size++;
        }
        return target;
    }

    public static boolean isZeroCount(CardGame node) {
        if (ActionRules.getCounter(1, node) == 0) {
           return true;
        }
        return false;
    }

    public static void updateAll(int opcode, int value, CardGame node) {
        // size is captured before the loop. If the vector grows while it runs, elements past the
        // original size get 0 instead of value.
        int size = ((Vector)node.slots[1]).size();
        for (int index = 0; index < ((Vector)node.slots[1]).size(); index++) {
            CardGame entry = (CardGame)((Vector)node.slots[1]).elementAt(index);
            if (entry != null) {
                ActionRules.executeOpcode(opcode, index < size ? value : 0, entry);
            }
        }
    }

    public static void drawSprite(CardGame node, short srcX, short srcY, short srcW, short srcH, short x, short y, short width, short height, CardGame sprite) {
        ComponentUtil.tileRegion(node, srcW, srcH, (short)0, (short)0, srcX, srcY, srcW, srcH, x, y, width, height, 255, sprite);
    }

    public static int countChars(short chars[]) {
        int i;
        // Length of a zero-terminated char array. If no 0 is present, this throws
        // ArrayIndexOutOfBoundsException.
        for (i = 0; chars[i] != 0; i++);
        return i;
    }

    public static boolean allChildrenReady(CardGame node) {
        int count = ActionRules.getLastIndex(node);
        for (int j = 0; j < count; j++) {
            boolean ready = ComponentUtil.getSlotValue(7, ((CardGame[])node.slots[4])[j]) == 0 || ((CardGame)((CardGame[])node.slots[4])[j].slots[12] != null && ActionRules.isEnabled((CardGame)((CardGame[])node.slots[4])[j].slots[12]));
            if (!ready) {
                return false;
            }
        }

        return true;
    }

    public static int getIntAt(int index, CardGame node) {
        return ((int[])node.slots[4])[index];
    }

    public static void closeDialog(CardGame node) {
        if (node.type == 121) {
            dispatchAction(-78, (CardGame)((CardGame)node.slots[12]).slots[3]);
            isFirstActive((CardGame[])((CardGame)ComponentUtil.getActiveState().slots[12]).slots[4]);
        }
    }

    public static void collectMatches(Vector vector, int i, CardGame node) {
        vector.removeAllElements();
        for (int j = 0; j < ActionRules.getCounter(2, node); j++) {
            if (ActionRules.hasPositiveCount(i, (byte)j, node) && getKindByte(((CardGame[])node.slots[1])[(byte)j]) != 2) {
                vector.addElement(((CardGame[])node.slots[1])[(byte)j]);
            }
        }
    }

    public static TextBuffer buildChipsLabel(int index, CardGame node) {
        TextBuffer placeholder = new TextBuffer(encodeString("[CHIPS]"));
        TextBuffer label = new TextBuffer((TextBuffer)Engine.getEntry(index, (CardGame)node.slots[6]));
        TextBuffer chips = new TextBuffer(ActionRules.getCounter(5, (CardGame)node.slots[18]));
        Engine.appendText(label, placeholder, chips);
        return label;
    }

    public static void flushPending(CardGame node) {
        int count = ActionRules.getLastIndex(node);
        for (int j = 0; j < count; j++) {
           if (isFinalSeat(((CardGame[])node.slots[4])[(byte)j])) {
               Engine.setSeat((byte)j, false, -1, false, node);
           }
        }
    }

    /**
     * Walks up through slot 6 until it reaches a node whose type is 114. A chain without such a
     * node ends in an exception.
     */
    public static void tickParent(CardGame node) {
        if (node.type != 114) {
            tickParent((CardGame)node.slots[6]);
            return;
        }
        if (Engine.getRoot((CardGame)((CardGame)node.slots[3]).slots[1]).pending != -1) {
            ComponentUtil.forwardOrNotify((byte)5, node);
        }
    }

    public static int countSelected(CardGame node) {
        if ((node.type != 125) && (node.type != 159)) {
            return countSelected((CardGame)node.slots[8]);
        }
        int count = 0;
        for (int j = 0; j < ActionRules.getCounter(2, node); j++) {
            if (Engine.isActive(((CardGame[])node.slots[1])[j])) {
                count++;
            }
        }

        return count;
    }

    public static void applyBetLevel(CardGame node) {
        // Maps a counter of 500, 1000 or 2000 to 5, 4 or 3. Any other value keeps the default of
        // 25.
        int level = 25;
        switch (ActionRules.getCounter(0, node)) {
        default:
            break;

        case 500:
            level = 5;
            break;

        case 1000:
            level = 4;
            break;

        case 2000:
            level = 3;
            break;
        }
        ComponentUtil.setFlag(level, false, (CardGame)((CardGame)ComponentUtil.getActiveState().slots[12]).slots[12]);
    }

    public static int lookupValue(int row, int column) {
        int value = 0;
        if (column != 3) {
            CardGame table = ComponentUtil.findByIndex(917532);
            int offset = 0;
            if (column == 2) {
                offset = 25;
            }
            // The table instance is released right after the single read, so none of it is kept
            // between calls.
            int entry = (Integer)Engine.getEntry(offset + row, (CardGame)table.slots[1]);
            releaseTree(table);
            // column == 3 yields 0. column == 2 reads the table at offset 25. column == 0 multiplies the entry by
            // 5.
            value = column != 0 ? entry : 5 * entry;
        }
        return value;
    }

    public static void setBounds(short x, short y, short width, short height, CardGame node) {
        // Width and height are stored as given; only the position is offset by the code and flags
        // values.
        short left = (short)(x + getCode(node));
        short top = (short)(y + ActionRules.getFlags(node));
        node.step = left;
        node.index = top;
        node.turn = width;
        node.mode = height;
    }

    public static void setHeight(short height, CardGame node) {
        if (node.type != 152) {
            node.mode = height;
        } else {
            setHeight(height, (CardGame)((CardGame)ComponentUtil.getActiveState().slots[12]).slots[11]);
        }
    }

    public static int getMappedLevel(CardGame node) {
        if (node.type != 122) {
            return ActionRules.getCounter(2, node);
        }
        int level = 6;
        switch (ActionRules.getCountAt(2, (CardGame)node.slots[19])) {
        default:
            break;

        case 0:
            level = 0;
            break;

        case 1:
            level = 2;
            break;

        case 2:
            level = 4;
            break;
        }
        return level;
    }

    public static void collectVisible(Vector vector, CardGame node) {
        vector.removeAllElements();
        for (int i = 0; i < ActionRules.getCounter(2, node); i++) {
            if (getKindByte(((CardGame[])node.slots[1])[(byte)i]) != 0) {
                vector.addElement(((CardGame[])node.slots[1])[(byte)i]);
            }
        }
    }

    public static void refreshLayout(CardGame node) {
        ComponentUtil.linkChild((CardGame)node.slots[8], (CardGame)node.slots[4]);
        ComponentUtil.updateQueue((CardGame)node.slots[4]);
        setEnabled(true, (CardGame)node.slots[4]);
        Engine.closeSeat((byte)3, node);
        handleKey(-81, (CardGame)node.slots[1]);
    }

    public static byte getHeaderByte(CardGame node) {
        switch (node.type) {
        case 22:
            return ((byte[])node.slots[0])[2];

        case 93:
            return getHeaderByte((CardGame)node.slots[1]);
        }
        return getHeaderByte((CardGame)node.slots[4]);
    }

    /**
     * Table-driven CRC-32 with the reflected polynomial 0xEDB88320, over data[offset .. offset+length-1]. The
     * 256-entry table is rebuilt on every call, so callers hashing many buffers pay that cost each
     * time. The result fits in the low 32 bits of the long.
     */
    public static long crc32(byte data[], int offset, int length) {
        long table[] = new long[256];
        for (int k = 0; k < 256; k++) {
            long c = k;
            for (int bit = 0; bit < 8; bit++) {
                if ((c & 1L) != 0L) {
                    c = (c >> 1) ^ 0xedb88320L;
                } else {
                    c >>= 1;
                }
            }

            table[k] = c;
        }

        // Register starts at all ones and is inverted on return, the standard CRC-32 pre- and
        // post-conditioning. The shift below is arithmetic, but the register never has bits above
        // 31 set, so it acts as an unsigned shift.
        long crc = 0xffffffffL;
        for (int pos = offset; pos < offset + length; pos++) {
            // Sign extension of a negative byte only sets bits above 7, which the & 255 mask
            // removes, so the table index is always 0..255.
            crc = table[(int)((crc ^ (long)data[pos]) & 255L)] ^ crc >> 8;
        }
        return crc ^ 0xffffffffL;
    }

    public static boolean isValidKey(int key, boolean flag) {
        if (flag) {
            return ((byte)key == 1) || ((byte)key == 2) || ((byte)key == 3) || ((byte)key == 4) || ((byte)key == 5) || ((byte)key == 17) || ((byte)key == 19);
        }
        return ((byte)key == 1) || ((byte)key == 2) || ((byte)key == 3) || ((byte)key == 4) || ((byte)key == 5) || ((byte)key == 6) || ((byte)key == 7) || ((byte)key == 8);
    }

    public static int findIndexOf(int code, CardGame node) {
        for (int j = 0; j < 6; j++) {
            if (code == mapCode(ComponentUtil.getSlotValue(7, ComponentUtil.getSlotAt(j, (CardGame)node.slots[16])))) {
                return j;
            }
        }

        // 0 is returned both when the match is at index 0 and when nothing matches, so callers
        // cannot tell the two apart.
        return 0;
    }

    public static boolean isPlayerReady(CardGame node) {
        CardGame channel = (CardGame)node.slots[1];
        if ((channel == null) || ((Player)channel.slots[2] == null)) {
            return false;
        }
        ComponentUtil.acquireLock();
        // The lock is held only around the player-state query; 400 is the state compared against.
        boolean ready = (channel != null) && (ActionRules.getPlayerState(channel) == 400);
        ActionRules.releaseLock();
        return ready;
    }

    public static int lookupBonus(int row, int column) {
        CardGame table = ComponentUtil.findByIndex(917532);
        // Entries are laid out in rows of 5 starting at index 30. For example, row = 2, column = 1 reads
        // entry 41.
        int value = (Integer)Engine.getEntry(30 + row * 5 + column, (CardGame)table.slots[1]);
        releaseTree(table);
        return value;
    }

    public static int clampToValid(byte index, CardGame node) {
        byte slot = index;
        // A byte of -1, or one equal to the engine's current code, passes through unchanged; any
        // other value becomes 0 only when the referenced counter is zero.
        if (((index != -1) && isZeroCount((CardGame)((CardGame)ComponentUtil.getActiveState().slots[12]).slots[9])) && (index != Engine.currentSeat())) {
            slot = 0;
        }
        return slot;
    }

    public static void advanceState(boolean flag, CardGame node) {
        if (ComponentUtil.getSlotValue(3, node) == 0) {
            ActionRules.applyCellStyle(flag ? 1 : 2, (CardGame)node.slots[8]);
            setEnabled(true, (CardGame)node.slots[8]);
        }
    }

    public static int findIndexWithType(CardGame node, int type) {
        int count = ActionRules.getCountAt(1, node);
        for (int k = 0; k < count; k++) {
            if (ComponentUtil.getSlotValue(7, ComponentUtil.getSlotAt(k, node)) == type) {
                return k;
            }
        }

        // -1 means no child has the requested type.
        return -1;
    }

    public static void markRange(byte first, byte last, CardGame node) {
        if (!Engine.isNonZeroMode(node)) {
            for (int i = first; i <= last; i++) {
                if (!((boolean[])node.slots[1])[(byte)i]) {
                    ((boolean[])node.slots[2])[i] = true;
                }
            }

        }
    }

    public static boolean isPairReady(CardGame node) {
        return (node.slots[5] != null) && (ActionRules.isEnabled((CardGame)node.slots[5])) && ((node.slots[2] == null) || (ActionRules.isEnabled((CardGame)node.slots[2])));
    }

    public static void updateByType(byte type, CardGame node) {
        if ((type != 3) && (type != 1)) {
            Engine.setSource((CardGame)node.slots[7], (CardGame)node.slots[9]);
            return;
        } else {
            Engine.setSource((CardGame)node.slots[6], (CardGame)node.slots[9]);
            return;
        }
    }

    public static void finishTurn(CardGame node) {
        if ((byte)node.step != 6) {
            setEnabled(false, (CardGame)node.slots[7]);
            Engine.resetAll(ComponentUtil.getActiveState());
        }
        Engine.closeSeat((byte)5, node);
        handleKey(-82, (CardGame)node.slots[1]);
    }

    public static boolean isFinal(CardGame node) {
        if (node.type == 114) {
            return (byte)node.cursor == 4;
        } else {
            return (node.type == 130) && isFinal((CardGame)node.slots[6]);
        }
    }

    private static void applyLinked(CardGame game) {
        CardGame first = (CardGame)game.slots[0];
        ComponentUtil.tickParent(first);
        CardGame sub = ActionRules.getSubNode(first);
        if (sub != null) {
            ActionRules.linkChild(sub, (CardGame)game.slots[1]);
        }
    }

    public static int maxBitGroupCount(byte cards[], int length) {
        // Counts each value of bits 4–5 across the first length bytes and returns the largest count.
        // Java already zeroes new arrays, so the explicit clearing loop has no effect on the
        // result.
        int counts[] = new int[4];
        for (int i = 0; i < 4; i++) {
            counts[i] = 0;
        }
        for (int i = 0; i < length; i++) {
            // The mask keeps only bits 4 and 5, so the index is always 0..3 even for negative
            // bytes.
            counts[(cards[i] & 0x30) >> 4]++;
        }

        int max = 0;
        for (int i = 0; i < 4; i++) {
            if (counts[i] > max) {
                max = counts[i];
            }
        }
        return max;
    }

    public static void disposeSlots(CardGame node) {
        ActionRules.clearCache(node);
        if ((CardGame)node.slots[14] != null) {
            release((CardGame)node.slots[14]);
        }
        if ((CardGame)node.slots[15] != null) {
            release((CardGame)node.slots[15]);
        }
    }

    public static boolean isNotNullString(TextBuffer text, CardGame node) {
        if (node.type != 10) {
            // The text counts as present when it is non-empty and not equal to the literal "NULL".
            return (countChars(text.chars) > 0) && (!sameKeys(encodeString("NULL"), text));
        } else {
            return isNotNullString(text, ComponentUtil.getActiveState());
        }
    }

    public static void addToCounter(byte index, int delta, CardGame node) {
        if (!Engine.isNonZeroMode(node)) {
            int values[] = (int[])node.slots[3];
            int sum = ((int[])node.slots[3])[index] + delta;
            // Same saturation as addClampedValue, but only slot 3 is touched, and only when the
            // mode is zero; in a non-zero mode the call does nothing.
            if (sum >= 2140000000) {
                sum = 2140000000;
            } else if (sum <= -2140000000) {
                sum = -2140000000;
            }
            values[index] = sum;
        }
    }



    /**
     * Classifies a pair of cards (rank in the low nibble, suit in bits 4-5)
     * into one of 17 categories, 0 to 16.
     */
    public static byte classifyPair(byte[] cards) {
        // Order the two cards so the higher rank comes first
        byte hi = cards[0];
        // Equal ranks are not swapped, so for a pair the first card stays in hi; only the rank
        // nibble decides the order.
        byte lo = cards[1];
        if ((hi & 0xF) < (lo & 0xF)) {
            byte swap = hi;
            hi = lo;
            lo = swap;
        }

        int highRank = hi & 0xF;  // higher card value
        int lowRank = lo & 0xF;  // lower card value
        // Only bits 4-5 are compared, so the upper two bits of each byte never affect the suit
        // test.
        boolean sameSuit = (hi & 0x30) >> 4 == (lo & 0x30) >> 4;

        // The tests run from the strongest category down and the first match wins, so the order of
        // these lines is part of the rules. A combination may appear in several lines: 12/11
        // suited returns 1 here even though 12/11 without the suit test would give 3.
        if (highRank == 12 && lowRank == 12 || highRank == 11 && lowRank == 11) return 0;
        if (highRank == 10 && lowRank == 10 || highRank == 9 && lowRank == 9 || highRank == 12 && lowRank == 11 && sameSuit) return 1;
        if (highRank == 8 && lowRank == 8 || highRank == 12 && lowRank == 10 && sameSuit) return 2;
        if (highRank == 12 && lowRank == 9 && sameSuit || highRank == 11 && lowRank == 10 && sameSuit || highRank == 12 && lowRank == 11) return 3;
        if (highRank == 7 && lowRank == 7 || highRank == 9 && lowRank == 8 && sameSuit || highRank == 10 && lowRank == 9 && sameSuit) return 4;
        if (highRank == 11 && lowRank == 9 && sameSuit || highRank == 12 && lowRank == 8 && sameSuit || highRank == 12 && lowRank == 10) return 5;
        if (highRank == 8 && lowRank == 7 && sameSuit || highRank == 11 && lowRank == 10 || highRank == 6 && lowRank == 6 || highRank == 10 && lowRank == 8 && sameSuit) return 6;
        if (highRank == 7 && lowRank == 6 && sameSuit || highRank == 9 && lowRank == 7 && sameSuit || highRank == 12 && lowRank == 9 || highRank == 11 && lowRank == 8 && sameSuit) return 7;
        if (highRank == 5 && lowRank == 5 || highRank == 6 && lowRank == 5 && sameSuit || highRank == 10 && lowRank == 7 && sameSuit || highRank == 8 && lowRank == 6 && sameSuit || highRank == 11 && lowRank == 9) return 8;
        // highRank == 12 && sameSuit catches every suited hand with a top rank of 12 that no earlier
        // line matched, whatever the lower rank is.
        if (highRank == 10 && lowRank == 9 || highRank == 9 && lowRank == 8 || highRank == 5 && lowRank == 4 && sameSuit || highRank == 7 && lowRank == 5 && sameSuit || highRank == 12 && sameSuit || highRank == 4 && lowRank == 3 && sameSuit) return 9;
        if (highRank == 4 && lowRank == 4 || highRank == 12 && lowRank == 8 || highRank == 3 && lowRank == 3 || highRank == 6 && lowRank == 4 && sameSuit || highRank == 11 && lowRank == 8) return 10;
        if (highRank == 10 && lowRank == 8 || highRank == 3 && lowRank == 2 && sameSuit || highRank == 11 && lowRank == 7 && sameSuit || highRank == 9 && lowRank == 6 && sameSuit || highRank == 5 && lowRank == 3 && sameSuit) return 11;
        if (highRank == 2 && lowRank == 2 || highRank == 9 && lowRank == 7 || highRank == 4 && lowRank == 2 && sameSuit || highRank == 8 && lowRank == 7 || highRank == 3 && lowRank == 1 && sameSuit || highRank == 1 && lowRank == 1) return 12;
        if (highRank == 7 && lowRank == 6 || highRank == 2 && lowRank == 1 && sameSuit || highRank == 0 && lowRank == 0 || highRank == 11 && sameSuit || highRank == 8 && lowRank == 5 && sameSuit || highRank == 10 && lowRank == 6 && sameSuit) return 13;
        if (highRank == 6 && lowRank == 5 || highRank == 12 && lowRank == 7 || highRank == 10 && lowRank == 7 || highRank == 5 && lowRank == 4 || highRank == 2 && lowRank == 0 && sameSuit || highRank == 1 && lowRank == 0 && sameSuit || highRank == 7 && lowRank == 4 && sameSuit) return 14;
        if (highRank == 6 && lowRank == 3 && sameSuit || highRank == 9 && lowRank == 6 || highRank == 9 && lowRank == 5 && sameSuit || highRank == 4 && lowRank == 3 || highRank == 3 && lowRank == 2 || highRank == 5 && lowRank == 2 && sameSuit || highRank == 11 && lowRank == 7 || highRank == 8 && lowRank == 6) return 15;
        // Anything that no earlier line matched lands in the weakest category.
        return 16;
    }

    /**
     * Returns counter 2 of the node; nodes of type 130 defer to their slot-19 node.
     */
    public static int getDepth(CardGame node) {
        // Type 130 nodes hold no depth of their own. The chain through slot 19 must reach a node
        // of another type, or the recursion never ends.
        if (node.type != 130) {
            return ActionRules.getCounter(2, node);
        }
        return getDepth((CardGame) node.slots[19]);
    }

    /**
     * Resets a node to its initial state according to its type.
     */
    public static void resetState(CardGame node) {
        switch (node.type) {
            case 121: {
                // The slot-12 node is reset through this same switch before its entry table is
                // read on the next lines.
                resetState((CardGame) node.slots[12]);
                Engine.resetEntry(4, (CardGame[]) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[4]);
                CardGame[] entries = (CardGame[]) ((CardGame) node.slots[12]).slots[4];
                Engine.resetEntry(0, entries);
                Engine.resetEntry(1, entries);
                Engine.resetEntry(5, entries);
                Engine.resetEntry(6, entries);
                Engine.resetEntry(7, entries);
                return;
            }

            case 92:
                node.slots[0] = null;
                // A new five-flag array replaces the old one, so any other holder of the previous
                // array keeps its old values.
                node.slots[0] = new boolean[5];
                for (int i = 0; i < 5; i++) {
                    ((boolean[]) node.slots[0])[i] = false;
                }
                return;

            case 115:
                node.mode = 0;
                // The phase is left at -1, not 0, after this reset.
                node.phase = -1;
                return;

            // Full reset: close the first child, reset slots 9 and 8, recreate slots 2, 19 and 21
            case 178: {
                // The first child is closed before slots 9 and 8 are reset and slots 2, 19 and 21
                // are replaced.
                ActionRules.closeAll(((CardGame[]) node.slots[4])[0]);

                resetState((CardGame) node.slots[9]);
                resetState((CardGame) node.slots[8]);

                node.slots[2] = null;
                CardGame selector = new CardGame(45);
                node.slots[2] = selector;

                node.slots[19] = null;
                CardGame replayCtx = new CardGame(175);
                node.slots[19] = replayCtx;

                node.slots[21] = null;
                CardGame timer = new CardGame(92);
                // Slot 21 gets a type-92 node, the same type that case 92 resets to five false
                // flags.
                node.slots[21] = timer;
                return;
            }

            case 119:
                // Values 1 and 3 start at 5 and value 5 at 4; values 0, 2, 4, 6 and 7 start at 0.
                Engine.setCounter(1, 5, node);
                Engine.setCounter(3, 5, node);
                node.phase = 0;
                Engine.setCounter(5, 4, node);
                Engine.setCounter(4, 0, node);
                Engine.setCounter(6, 0, node);
                Engine.setCounter(2, 0, node);
                Engine.setCounter(0, 0, node);
                Engine.setCounter(7, 0, node);
                return;

            case 175: {
                if (Engine.isSeated(node)) {
                    ComponentUtil.resetCounters(node);
                } else {
                    ComponentUtil.resetHistory(node);
                }
                return;
            }

            default:
                // The phase is forced to 0 only long enough to apply phase 0, then it ends at 1. A
                // node already in phase 0 is left untouched.
                if (node.phase != 0) {
                    node.phase = 0;
                    ActionRules.refreshSlots((byte) 0, node);
                    node.phase = 1;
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
    public static void ensureChild(byte mode, CardGame node) {
        // A node of another type only forwards the request while its slot-2 node has mode 0.
        // Otherwise the request is dropped.
        if (node.type != 9) {
            if (((CardGame) node.slots[2]).mode == 0) {
                ensureChild(mode, (CardGame) node.slots[1]);
            }
            return;
        }

        switch (mode) {
            case 7:
                if ((CardGame) node.slots[15] == null) {
                    CardGame view = new CardGame(node,
                            (CardGame) node.slots[10], (CardGame) node.slots[9], (byte) 7, 96);
                    node.slots[15] = view;
                }
                pushEntry((CardGame) node.slots[15], true, node);
                return;

            case 8:
            case 9:
            case 10:
            case 11:
                // The row node is created once with the first mode it is asked for. Later requests
                // only change its mode.
                if ((CardGame) node.slots[14] == null) {
                    CardGame posRow = new CardGame(node,
                            (CardGame) node.slots[10], (CardGame) node.slots[9], mode, 44);
                    node.slots[14] = posRow;
                } else {
                    setMode(mode, (CardGame) node.slots[14]);
                }
                pushEntry((CardGame) node.slots[14], true, node);
                return;

            case 12:
                if ((CardGame) node.slots[27] == null) {
                    CardGame arrow = new CardGame(node,
                            (CardGame) node.slots[10], (CardGame) node.slots[9], 34);
                    node.slots[27] = arrow;
                }
                pushEntry((CardGame) node.slots[27], true, node);
                return;

            case 13:
                if ((CardGame) node.slots[24] == null) {
                    CardGame reviewCtx = new CardGame(node,
                            (CardGame) node.slots[10], (CardGame) node.slots[9], mode, 68);
                    node.slots[24] = reviewCtx;
                } else {
                    setMode(mode, (CardGame) node.slots[24]);
                }
                pushEntry((CardGame) node.slots[24], true, node);
                return;

            case 14:
                if ((CardGame) node.slots[24] == null) {
                    CardGame passCtx = new CardGame(node,
                            (CardGame) node.slots[10], (CardGame) node.slots[9], mode, 68);
                    node.slots[24] = passCtx;
                } else {
                    setMode(mode, (CardGame) node.slots[24]);
                }
                pushEntry((CardGame) node.slots[24], true, node);
                // Value 2 of the shared slot-24 node is set to 3000 only for mode 14, and only
                // after the entry has been pushed.
                Engine.setCounter(2, 3000, (CardGame) node.slots[24]);
                return;

            case 15:
                if ((CardGame) node.slots[24] == null) {
                    CardGame exitCtx = new CardGame(node,
                            (CardGame) node.slots[10], (CardGame) node.slots[9], mode, 68);
                    node.slots[24] = exitCtx;
                } else {
                    setMode(mode, (CardGame) node.slots[24]);
                }
                pushEntry((CardGame) node.slots[24], true, node);
                return;

            case 16:
            case 18:
            case 20:
            case 21:
                // Modes 13 to 16, 18, 20 and 21 all share the one slot-24 node. Each request
                // switches its mode instead of creating another node.
                if ((CardGame) node.slots[24] == null) {
                    CardGame slideCtx = new CardGame(node,
                            (CardGame) node.slots[10], (CardGame) node.slots[9], mode, 68);
                    node.slots[24] = slideCtx;
                } else {
                    setMode(mode, (CardGame) node.slots[24]);
                }
                pushEntry((CardGame) node.slots[24], true, node);
                return;

            case 17:
                if ((CardGame) node.slots[25] == null) {
                    CardGame dialogCtx = new CardGame(node,
                            (CardGame) node.slots[10], (CardGame) node.slots[9], 192);
                    node.slots[25] = dialogCtx;
                }
                pushEntry((CardGame) node.slots[25], true, node);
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
                    int swap = arr[j];
                    arr[j] = arr[j + 1];
                    arr[j + 1] = swap;
                }
            }
        }
    }

    /**
     * Reads the state of child from the stream node source, according to
     * the child's type.
     */
    public static void readFrame(CardGame source, CardGame child) {
        // Each case must read the same number of bytes, in the same order, that the stream holds
        // for that type. Any change shifts every later read.
        switch (child.type) {
            case 190:
                // Read the slot-8 node first, then up to 10 sub-scenes linked into it
                readFrame(source, (CardGame) child.slots[8]);
                CardGame[] modScenes = (CardGame[]) child.slots[10];
                CardGame mainScene = (CardGame) child.slots[8];
                for (int i = 0; i < 10; i++) {
                    modScenes[i] = new CardGame(source, 161);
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
                        CardGame subScene = ComponentUtil.findSlot(hintVal, mainScene);
                        CardGame state = modScenes[i];
                        subScene.slots[9] = null;
                        subScene.slots[9] = state;
                        restoreParams(subScene);
                    }
                }

                // The table, score, mode, step and the two node references are read only after all
                // ten sub-scenes have been created.
                readTable(source, child);
                CardGame scoreScene = (CardGame) child.slots[14];
                ComponentUtil.checkProductList(Engine.readInt(source), scoreScene);
                // Any non-zero byte counts as mode 1.
                child.mode = (short) (readByte(source) != 0 ? 1 : 0);
                child.step = readByte(source);
                CardGame uiScene = (CardGame) child.slots[8];
                CardGame uiNode = ComponentUtil.findSlot(readByte(source), uiScene);
                child.slots[13] = uiNode;

                CardGame viewScene = (CardGame) child.slots[8];
                CardGame viewNode = ComponentUtil.findSlot(readByte(source), viewScene);
                child.slots[12] = viewNode;
                break;

            case 132:
                Engine.applyNode(source, child);
                break;

            case 125:
                ActionRules.loadTableState(source, child);
                break;

            case 72:
                Engine.applyNode(source, child);
                restoreParams(child);
                break;

            case 103:
                Pair pair = (Pair) child.slots[14];
                pair.first = readByte(source);
                pair.second = Engine.readInt(source);
                Engine.applyNode(source, child);
                restoreParams(child);
                break;

            case 82:
                readTable(source, child);
                break;

            default:
                ActionRules.loadTableState(source, child);
                Engine.setCounter(4, readByte(source), child);
                // Exactly five bytes each are read into slots 4 and 5, so both arrays need at
                // least five entries.
                for (int i = 0; i < 5; i++) {
                    ((byte[]) child.slots[4])[i] = readByte(source);
                }
                for (int i = 0; i < 5; i++) {
                    ((byte[]) child.slots[5])[i] = readByte(source);
                }
                child.phase = readByte(source);
                break;
        }
    }

    /**
     * When target has step 4 and its slot-4 node matches the pattern, switches the
     * flag channel of scene on and off again and returns true.
     */
    public static boolean matchPattern(CardGame scene, short[] pattern, CardGame target) {
        boolean matched = false;
        // The pattern is tested only when step 4 holds in the low byte.
        if ((byte) target.step == 4 && Engine.containsCard((CardGame) target.slots[4], pattern)) {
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
    public static void updateRange(CardGame node) {
        if (node.type == 94) {
            CardGame secondarySlot = (CardGame) node.slots[7];
            if (secondarySlot == null) return;
            // With no entries there is nothing to scroll, so the flags keep their old state.
            if (ActionRules.getCountAt(1, node) <= 0) return;

            short[] offset = new short[2];
            CardGame bounds = (CardGame) node.slots[9];
            ActionRules.computeOffset(offset, ActionRules.findFirstActiveSeat(node), false, bounds);
            // Slot 8 is flagged when the first active seat would need a negative offset, and slot
            // 7 when the span's offset is positive.
            setEnabled(offset[1] < 0, (CardGame) node.slots[8]);

            bounds = (CardGame) node.slots[9];
            ActionRules.computeOffset(offset, ActionRules.findLastActiveChild(node), true, bounds);
            setEnabled(offset[1] > 0, (CardGame) node.slots[7]);
            return;
        }

        if ((CardGame) node.slots[7] == null) return;

        if (Engine.isAllFolded(node)) {
            setEnabled(true, (CardGame) node.slots[7]);
            setEnabled(true, (CardGame) node.slots[8]);
        } else {
            // Find the first and last entries whose slot value 2 is set
            int min = ActionRules.getCountAt(2, node);
            int max = ActionRules.getCountAt(1, node) - 1;
            int first = -1, last = -1;
            // The scan runs from both ends at once: first counts up from 0 and last counts down
            // from max.
            for (int i = 0; i < ActionRules.getCountAt(1, node); i++) {
                if (first == -1 && ComponentUtil.getSlotValue(2, ((CardGame[]) node.slots[6])[i]) != 0) {
                    first = i;
                }
                if (last == -1 && ComponentUtil.getSlotValue(2, ((CardGame[]) node.slots[6])[max - i]) != 0) {
                    last = max - i;
                }
                // An OR with -1 is always -1, so this exits only once both first and last have
                // been found.
                if ((first | last) != -1) break;
            }
            // If no entry has value 2 set, first and last stay -1. The comparisons then run
            // against -1.
            setEnabled(min < last, (CardGame) node.slots[7]);
            setEnabled(min > first, (CardGame) node.slots[8]);
        }
    }

    /**
     * Finds the index of needle in haystack.slots[1] by identity.
     * Returns -1 if not found.
     */
    public static byte indexOf(CardGame needle, CardGame haystack) {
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
     * them to list and to buttons.
     */
    public static void buildEntries(int choices, int startIdx, int filter, CardGame texts, CardGame list, CardGame[] buttons, boolean centered) {
        CardGame langData = (CardGame) ((CardGame) ComponentUtil.getActiveState()
                .slots[12]).slots[19];
        ComponentUtil.trimSlotArray(choices, list);
        Engine.setSize(choices, list);

        for (int i = 0; i < choices; i++) {
            TextBuffer msgText = (TextBuffer) Engine.getEntry(startIdx + i, texts);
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
                buildPairedLayers(msgText, labelText, (short) 221, (short) 0x11, true, newButton);
            } else {
                buildPairedLayers(msgText, labelText, (short) 0xB1, (short) 0x11, false, newButton);
            }

            // Each entry is offset by its own getHeight value times its index. For example, at index 2
            // a button whose getHeight is 40 is placed at 80.
            setPosition((short) 0, (short) (getHeight(newButton) * i), newButton);
            buttons[i] = newButton;
            // The same button goes into buttons, the first child of list and list's slot-6 array
            // at the same index i. The slot-6 array must hold at least choices entries.
            ComponentUtil.linkChild(Engine.getChild(0, list), newButton);
            ((CardGame[]) list.slots[6])[i] = newButton;
        }
    }

    /**
     * Sets key slot 0, applies the slot-0 node to its children and hides the
     * slot-2 node.
     */
    public static void flushState(CardGame node) {
        ActionRules.setKeySlot(0, node);
        ActionRules.applyAllChildren((CardGame) node.slots[0]);
        setEnabled(false, (CardGame) node.slots[2]);
    }

    /**
     * Reads the table layout of target from the stream node source; node
     * references are resolved against target's slot-8 node.
     */
    private static void readTable(CardGame source, CardGame target) {
        // Only a byte of exactly 1 gives phase 1; every other value gives 0.
        target.phase = (short) (readByte(source) == 1 ? 1 : 0);
        Engine.setCounter(0, Engine.readInt(source), target);

        // The references are read in the stream order 1, 5, 3, 2, 4, not in slot order.
        target.slots[1] = ComponentUtil.findSlot(readByte(source),
                (CardGame) target.slots[8]);
        target.slots[5] = ComponentUtil.findSlot(readByte(source),
                (CardGame) target.slots[8]);
        target.slots[3] = ComponentUtil.findSlot(readByte(source),
                (CardGame) target.slots[8]);
        target.slots[2] = ComponentUtil.findSlot(readByte(source),
                (CardGame) target.slots[8]);
        target.slots[4] = ComponentUtil.findSlot(readByte(source),
                (CardGame) target.slots[8]);

        Engine.setCounter(1, Engine.readInt(source), target);
        Engine.setCounter(2, Engine.readInt(source), target);
        Engine.setCounter(3, Engine.readInt(source), target);

        int groupCount = readByte(source);

        ((Vector) target.slots[9]).removeAllElements();
        for (int i = 0; i < groupCount; i++) {
            ((Vector) target.slots[9]).addElement(ComponentUtil.findSlot(
                    readByte(source), (CardGame) target.slots[8]));
        }

        // Skip the stream bytes up to the node's depth
        int maxSlots = getDepth((CardGame) target.slots[8]);

        // Bytes from groupCount up to the depth are padding and are read and discarded. If
        // groupCount is at least the depth, none are skipped.
        for (int i = groupCount; i < maxSlots; i++) {
            readByte(source);
        }

        // slots[7] must have room for as many entries as the depth of the slot-8 node.
        for (int i = 0; i < maxSlots; i++) {
            ((CardGame[]) target.slots[7])[i] = ComponentUtil.findSlot(
                    readByte(source), (CardGame) target.slots[8]);
        }

        target.slots[6] = ComponentUtil.findSlot(
                readByte(source), (CardGame) target.slots[8]);
    }

    /**
     * Sets the source and value 0 of node and clears its step and mode.
     */
    public static void setSource(CardGame source, int value, CardGame node) {
        node.slots[1] = source;
        Engine.setCounter(0, value, node);
        node.step = 0;
        node.mode = 0;
    }

    /**
     * Disables the slot-16 node's arrows, refreshes the slot-11 node when it
     * lies on the active chain, resets the slot-17 source, marks the node
     * running and, if a turn is pending, advances the state unless the cursor
     * holds a playable card.
     */
    public static void applyAndReset(CardGame node) {
        ComponentUtil.setEnabledState(false, (CardGame) ((CardGame) node.slots[16]).slots[7]);
        ComponentUtil.setEnabledState(false, (CardGame) ((CardGame) node.slots[16]).slots[8]);

        // Event -0x80 is sent with argument 1, the same slot-16 node serving as both source and
        // target.
        ActionRules.walkChain((CardGame) node.slots[16], -0x80, 1, (CardGame) node.slots[16]);

        // Walk up the parent chain looking for the active state
        CardGame ancestor = (CardGame) node.slots[11];
        boolean onActive;
        // The loop ends at the first node with no parent, so slot 11 must not be null.
        while (true) {
            if (ancestor == ComponentUtil.getActiveState()) {
                onActive = true;
                break;
            }
            if ((ancestor = (CardGame) ancestor.slots[1]) == null) {
                onActive = false;
                break;
            }
        }
        if (onActive) {
            Engine.refreshNode((CardGame) node.slots[11]);
        }

        CardGame sourceCtx = (CardGame) node.slots[17];
        CardGame sourcePlayer = ((CardGame[]) sourceCtx.slots[0])[11];
        CardGame sourceNote = (CardGame) sourcePlayer.slots[3];

        // A negative flags value counts as able to spin. The source then takes counter 1 of the
        // player; otherwise it takes 0.
        boolean canSpin = ActionRules.getFlags2(sourceNote) < 0;
        // setSource is the type-75 track's setter (target slots[1], operand counter 0, step and
        // mode cleared); the channel table (29: no ints, slots[1] its head) cannot take it. The
        // venue screen's track is slots[22], its target the strip slots[23], operand 1 = position.
        setSource((CardGame) node.slots[23], canSpin ? ActionRules.getCounter(1, sourcePlayer) : 1, (CardGame) node.slots[22]);

        Engine.setRunning(true, node);

        // The turn is cleared before the cursor is checked, so a pending turn is handled only
        // once.
        if (node.turn != 0) {
            node.turn = 0;
            boolean needsAdvance = true;
            // A cursor of -1 in the low byte means no card is selected, and the state always
            // advances.
            if ((byte) node.cursor != -1
                    && Engine.isPlayableCard((byte) node.cursor, node)) {
                needsAdvance = false;
            }
            if (needsAdvance) {
                ComponentUtil.advanceState(node);
            }
        }
    }

    /**
     * For every flagged seat of seatPanel, refreshes its name and status display
     * from the player it refers to, then clears seatPanel's phase.
     */
    public static void rebuildSlots(CardGame game, CardGame seatPanel) {
        int count = ActionRules.getLastIndex(seatPanel);

        for (int i = 0; i < count; i++) {
            CardGame seat = ((CardGame[]) seatPanel.slots[4])[i];
            // Seats whose value 7 is 0 are skipped and are not refreshed.
            if (ComponentUtil.getSlotValue(7, seat) == 0) continue;

            // Both roots are looked up again for every seat and released at the end of that same
            // iteration.
            CardGame announcerRoot = ComponentUtil.findByIndex(-2144436141);
            CardGame announcer = (CardGame) announcerRoot.slots[1];

            CardGame gameNodes = (CardGame) game.slots[19];
            TextBuffer label = (TextBuffer) Engine.getEntry(28 + ActionRules.findStageIndex(
                    ComponentUtil.findSlot((byte) ComponentUtil.getSlotValue(5, seat), gameNodes)), announcer);

            Engine.copyText(label,
                    ComponentUtil.findSlot((byte) ComponentUtil.getSlotValue(5, seat),
                            (CardGame) game.slots[19]));
            CardGame nameNode = Engine.getChild(2, (CardGame) seat.slots[15]);
            ComponentUtil.applyLocale(new TextBuffer(label), nameNode);

            CardGame player = ComponentUtil.findSlot((byte) ComponentUtil.getSlotValue(5, seat),
                    (CardGame) game.slots[19]);
            ComponentUtil.showChips(ActionRules.getCounter(2, player), seat);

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
        seatPanel.phase = 0;
    }

    /**
     * Applies text to the entry at index of node's slot-10 node.
     */
    public static void assignSlot(int index, TextBuffer text, CardGame node) {
        ComponentUtil.applyLocale(text, (CardGame) Engine.getEntry(index, (CardGame) node.slots[10]));
    }

    /**
     * Returns false when the cursor is 3, 4 or 11, else true.
     */
    public static boolean isAllowed(CardGame node) {
        // Only the low byte of the cursor is compared.
        if ((byte) node.cursor != 11 && (byte) node.cursor != 4 && (byte) node.cursor != 3) {
            return true;
        }
        return false;
    }

    // Members the other classes call on ActionDispatcher.

    // A splash (14, 138, 151) takes no keys: both soft-key boxes are cleared, as startGame does
    // before a node is dispatched.
    public static void close(CardGame splash) {
        ActionRules.bindScreen(splash);
        ActionRules.setFlagAndApply(0, (CardGame) splash.slots[10]);
        ActionRules.setFlagAndApply(0, (CardGame) splash.slots[9]);
    }

    // A seat view (short 5 = its seat) whose player is out of the game (flushPending hides its
    // panel; a folded player keeps it, greyed by rebuildSlots); the players are the seat list of
    // the layer base, the list rebuildSlots reads through the table's slots[19].
    public static boolean isFinalSeat(CardGame view) {
        CardGame players = (CardGame) ComponentUtil.getLayerBase().slots[8];
        CardGame player = ComponentUtil.findSlot((byte) ComponentUtil.getSlotValue(5, view), players);
        return player == null || getKindByte(player) == 0;
    }

    /**
     * A sound channel (195) is pending while its step is set: it was playing when stopped, so it
     * resumes (step read under the lock, as isInactive does). An entry holder (29) is pending while
     * an entry runs: moveEntry puts it in the update list and unlinkSlot takes it out.
     */
    public static boolean isPending(CardGame node) {
        if (node.type == 195) {
            ComponentUtil.acquireLock();
            short step = node.step;
            ActionRules.releaseLock();
            return step != 0;
        }
        return ComponentUtil.isActive(node);
    }

    // Cancel on a list (3, 94): both scroll arrows drop their highlight, as -128 does with 0.
    public static void onCancel(CardGame list) {
        if ((CardGame) list.slots[7] != null) {
            setFlags(false, false, (CardGame) list.slots[7]);
            setFlags(false, false, (CardGame) list.slots[8]);
        }
    }

    // Entry 10 of the holder (slots[1]) is closed and the old queue dropped before initNode
    // spawns a fresh one there, as it does for entry 12 of type 71.
    public static void prepareNode(CardGame node) {
        CardGame holder = (CardGame) node.slots[1];
        if (((CardGame[]) holder.slots[0])[10] != null) {
            ComponentUtil.forwardByte((byte) 10, holder);
        }
        node.slots[2] = null;
    }

    // A list shown again starts from its first row, with its arrows brought up to date (the
    // reset layoutRows does on the table in slot 17).
    public static void resetList(CardGame list) {
        Engine.setSelected(0, false, list);
        refreshFlags(list);
        updateRange(list);
    }

    // Slot of entry index in a node array (slots[1]): the slot replaceSlot writes that entry to
    // (clampToValid: in a heads-up game every seat but the player's is slot 0), or -1 for none
    // (-1, or past the array).
    public static int setSlotPhase(byte index, CardGame list) {
        int slot = clampToValid(index, list);
        if (slot < 0 || slot >= ((CardGame[]) list.slots[1]).length) {
            return -1;
        }
        return slot;
    }

    // A node that stops leaves the update list of the active state, so it is no longer ticked.
    public static void stop(CardGame node) {
        removeFromList(node, (CardGame) ComponentUtil.getActiveState().slots[8]);
    }

    /**
     * A stage that ends the hand brings up the table screen's overlay: the type-124 holder that
     * initNodes links under the screen and hides (setEnabled forwards to its view in slots[0]).
     */
    public static void releaseResource(CardGame holder) {
        if (holder != null) {
            setEnabled(true, holder);
        }
    }

    // The start seat as a byte while seats holds a seat at seat, else -1 (start after the dealer).
    public static byte getCounterByte(int seat, CardGame seats) {
        return (byte) (seat >= 0 && seat < getDepth(seats) ? seat : -1);
    }
}
