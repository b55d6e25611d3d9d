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
     * @param gameState game state
     * @param gameState2 related state
     * @param gameState3 owner state
     * @param v channel value
     * @param flag toggle flag
     * @param k channel key
     * @param outState output state
     */
    public static void configureChannel(CardGame gameState, CardGame gameState2, CardGame gameState3, byte v, boolean flag, int k,
            CardGame outState) {
        ComponentUtil.initState(gameState, gameState2, gameState3, (byte) 2, false, outState);
        outState.turn = v;
        outState.index = (short) (flag ? 1 : 0);
        Engine.setCounter(1, k, outState);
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
        ComponentUtil.select(Engine.defaultCard);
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
     * Stores an entry in the second state's list at the position given by its slot 8 counter.
     *
     * @param gameState game state
     * @param gameState2 secondary state
     */
    public static void storeEntry(CardGame gameState, CardGame gameState2) {
        ((CardGame[]) gameState2.slots[7])[ActionRules.getCounter(0, (CardGame) gameState2.slots[8])] = gameState;
    }

    /**
     * Prepares a betting action for the current hand state.
     *
     * @param gameState game state
     * @param gameState2 secondary state
     */
    public static void selectMode(CardGame gameState, CardGame gameState2) {
        switch ((byte) gameState.step) {
        case 3: { // '\003'
            int odds = ComponentUtil.computeScore(classifyPair((byte[]) gameState2.slots[1]));
            Pair action = (Pair) gameState2.slots[10];
            int limit = Engine.getLimit(gameState);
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
                Pair option = ((Pair[]) gameState2.slots[6])[slot];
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
            boolean isPair = (((byte[]) gameState2.slots[1])[0] & 0xf) == (((byte[]) gameState2.slots[1])[1] & 0xf);
            boolean hasAce = (((byte[]) gameState2.slots[1])[0] & 0xf) == 12
                    || (((byte[]) gameState2.slots[1])[1] & 0xf) == 12;
            // With a stack of at most five limits the hand commits at once, raising or calling
            // unless it is weak. Only players in seat slots 12 or 13 may then check or call
            // cheaply; anyone else folds.
            if (ActionRules.getCounter(2, gameState2) <= limit * 5) {
                if (classifyPair((byte[]) gameState2.slots[1]) > 2 && !isPair && !hasAce) {
                    if ((CardGame) gameState.slots[13] != gameState2 && (CardGame) gameState.slots[12] != gameState2) {
                        action.first = 0;
                    } else if (!ActionRules.hasOwner(gameState) && strength <= ActionRules.getCounter(24, gameState2)) {
                        if ((CardGame) gameState.slots[13] == gameState2) {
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
                int aggressionChance = ActionRules.getCounter(21, gameState2) * 1000 >> 8;
                boolean aggressive = randomBetween((short) 0, (short) 1000) <= aggressionChance;
                int looseChance = ActionRules.getCounter(20, gameState2) * 1000 >> 8;
                boolean loose = randomBetween((short) 0, (short) 1000) <= looseChance;
                // A non-aggressive player with a strong class, or any pocket pair or ace, may go
                // straight to a raise when rollChance passes on strength.
                if ((!aggressive && classifyPair((byte[]) gameState2.slots[1]) <= 2 || isPair || hasAce)
                        && ActionRules.rollChance(strength, ActionRules.getCounter(19, gameState2))) {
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
                    if (strength < ActionRules.getCounter(23, gameState2)) {
                        if ((CardGame) gameState.slots[12] == gameState2 && !ActionRules.hasOwner(gameState)) {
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
                    } else if (strength < ActionRules.getCounter(24, gameState2)) {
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
                        int excess = (int) (((long) (strength - ActionRules.getCounter(24, gameState2)) << 8)
                                / (256 - ActionRules.getCounter(24, gameState2)));
                        int excessPower = excess;
                        for (short n = 0; n < 4; n++) {
                            excessPower = (int) ((long) excessPower * excess >> 8);
                        }
                        // The target is held in 8.8 fixed point, in limit units scaled by
                        // maxUnits, and is capped at 30 limits.
                        int target = excessPower * (maxUnits / 2)
                                + (int) ((long) ActionRules.getCounter(18, gameState2) * excess >> 8) * maxUnits + (limit << 8);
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
                            raiseLevel = minRaise - ActionRules.getCounter(1, gameState2) << 8;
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
                            int wanted = target + (ActionRules.getCounter(1, gameState2) << 8);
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
                    if (action.first == 0 && classifyPair((byte[]) gameState2.slots[1]) <= 2) {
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
            Engine.finishTurn(gameState2);
            return;
        }
        case 5: // '\005'
        case 7: // '\007'
        case 9: { // '\t'
            byte phase = ComponentUtil.toPhaseCode((byte) gameState.step);
            Pair action = (Pair) gameState2.slots[10];
            int limit = Engine.getLimit(gameState);
            // The cursor makes the per-phase base strength decay only once per hand. For example,
            // base 192 (0.75) with four rounds is squared once to 144.
            if (gameState2.cursor == 0) {
                int base = ((int[]) gameState2.slots[13])[phase];
                for (int n = 0; n < getRoundCount(gameState) - 2; n++) {
                    ((int[]) gameState2.slots[13])[phase] = (int) ((long) ((int[]) gameState2.slots[13])[phase] * base >> 8);
                }
                gameState2.cursor = 1;
            }
            // A non-negative slot 12 entry pulls strength toward 256. For example, base 128 with
            // 64 gives 128 + 128 * 64 / 256 = 160. A negative entry leaves the base unchanged.
            if (((int[]) gameState2.slots[12])[phase] >= 0) {
                ((int[]) gameState2.slots[11])[phase] = ((int[]) gameState2.slots[13])[phase]
                        + (int) ((long) (256 - ((int[]) gameState2.slots[13])[phase]) * ((int[]) gameState2.slots[12])[phase] >> 8);
            } else {
                ((int[]) gameState2.slots[11])[phase] = ((int[]) gameState2.slots[13])[phase];
            }
            int minRaise = 0;
            int maxRaise = 0;
            boolean canRaise = false;
            int callAmount = 0;
            for (int slot = 1; slot < 4; slot++) {
                Pair option = ((Pair[]) gameState2.slots[6])[slot];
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
            if (ActionRules.getCounter(2, gameState2) <= limit * 5) {
                shortStack = true;
            }
            CardGame table = (CardGame) gameState.slots[8];
            boolean bluffing = false;
            boolean goAllIn = false;
            // Strength is saved because bluffing overwrites it. It is restored just before the
            // turn finishes.
            int savedStrength = ((int[]) gameState2.slots[11])[phase];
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
            int round = getRoundCount(gameState) - 1;
            boolean doBluff;
            if (round > ActionRules.getCounter(13, gameState2)) {
                doBluff = false;
            } else if (((int[]) gameState2.slots[11])[phase] > ActionRules.getCounter(12, gameState2)) {
                doBluff = false;
            } else {
                // The bluff chance is counter 7 times potential, in per mille. For example,
                // counter 128 with potential 206 gives 103, then 103 * 1000 >> 8 = 402.
                int chance = (int) ((long) ActionRules.getCounter(7, gameState2) * potential >> 8) * 1000 >> 8;
                doBluff = randomBetween((short) 0, (short) 1000) <= chance;
            }
            // A bluff happens at most once per hand, and never when short-stacked. It sets
            // strength to 204800 / 1000 = 204, about 0.8.
            if (doBluff && gameState2.selected == 0 && !shortStack) {
                bluffing = true;
                gameState2.selected = 1;
                ((int[]) gameState2.slots[11])[phase] = 204800;
                ((int[]) gameState2.slots[11])[phase] = ((int[]) gameState2.slots[11])[phase] / 1000;
                int chance = (int) ((long) ActionRules.getCounter(11, gameState2) * potential >> 8) * 1000 >> 8;
                goAllIn = randomBetween((short) 0, (short) 1000) <= chance;
            } else if (gameState2.pending == 0 && gameState2.index == 0 && Engine.getState(0, gameState2) == 0) {
                boolean weak = ((int[]) gameState2.slots[11])[phase] < ActionRules.getCounter(16, gameState2);
                boolean slowPlay;
                if (!weak && phase != 2) {
                    int chance = (int) ((long) ((int[]) gameState2.slots[11])[phase] * ActionRules.getCounter(9, gameState2) >> 8)
                            * 1000 >> 8;
                    slowPlay = randomBetween((short) 0, (short) 1000) <= chance;
                } else {
                    slowPlay = false;
                }
                if (slowPlay) {
                    if (ActionRules.hasOwner(gameState)) {
                        ((short[]) gameState2.slots[7])[0] = 1;
                    } else if (randomBetween((short) 0, (short) 1000) < 500) {
                        gameState2.index = 1;
                    } else {
                        ((short[]) gameState2.slots[7])[0] = 1;
                    }
                }
            }
            // A queued check-raise survives only while the hand stays at least counter 16 strong
            // and the phase is before 2.
            if (gameState2.index != 0) {
                int keep;
                if (((int[]) gameState2.slots[11])[phase] >= ActionRules.getCounter(16, gameState2) && phase < 2) {
                    keep = 1;
                } else {
                    keep = 0;
                }
                gameState2.index = (short) keep;
            }
            if (Engine.getState(0, gameState2) != 0) {
                int keep;
                if (((int[]) gameState2.slots[11])[phase] >= ActionRules.getCounter(16, gameState2) && phase < 2) {
                    keep = 1;
                } else {
                    keep = 0;
                }
                ((short[]) gameState2.slots[7])[0] = (short) keep;
            }
            // pot size, counting each contribution up to what this player can match
            int pot = 0;
            // Each player's contribution counts only up to this player's contribution plus stack.
            // For example, with a cap of 100, contributions of 150 and 40 add 140.
            byte seat = indexOf2(gameState2, table);
            int cap = ((int[]) table.slots[2])[seat] + ActionRules.getCounter(2, gameState2);
            for (int n = 0; n < ActionRules.getCounter(2, table); n++) {
                if (((int[]) table.slots[2])[n] > cap) {
                    pot += cap;
                } else {
                    pot += ((int[]) table.slots[2])[n];
                }
            }
            if (ActionRules.hasOwner(gameState)) {
                if (canRaise && Engine.getState(0, gameState2) == 0) {
                    boolean wantsRaise;
                    if (gameState2.index != 0) {
                        wantsRaise = true;
                    } else if (((int[]) gameState2.slots[11])[phase] < ActionRules.getCounter(17, gameState2)) {
                        wantsRaise = false;
                    } else {
                        // The pot odds are callAmount / pot in 8.8 form. The pot includes this
                        // player's own contribution, so it is zero only when nobody has put
                        // anything in.
                        int potOdds = (callAmount << 8) / pot;
                        if (potOdds > ((int[]) gameState2.slots[11])[phase]) {
                            wantsRaise = false;
                        } else {
                            int ratio = (int) (((long) potOdds << 8) / ((int[]) gameState2.slots[11])[phase]) * 1000 >> 8;
                            wantsRaise = (int) ((long) (randomBetween((short) 0, (short) 1000) << 8)
                                    * ActionRules.getCounter(22, gameState2) >> 8) >> 8 > ratio;
                        }
                    }
                    // A call or fold is taken unless the player wants to raise or is bluffing.
                    // Whenever counter 1 is non-zero, the player never raises here.
                    if (!wantsRaise && !bluffing || ActionRules.getCounter(1, gameState2) != 0) {
                        if (Engine.canAct(callAmount, pot, phase, gameState2) && !shortStack) {
                            action.first = 2;
                            action.second = callAmount;
                        } else {
                            action.first = 0;
                        }
                    } else {
                        // Turning a queued check-raise into a raise moves it to pending, so slow
                        // play is not chosen again this hand.
                        if (gameState2.index != 0) {
                            gameState2.index = 0;
                            gameState2.pending = 1;
                        }
                        action.first = 4;
                        // The bet is sized to the pot only when the player is not all-in, not
                        // short and fails rollChance. Otherwise the player shoves the maximum
                        // raise.
                        if (!goAllIn && !shortStack
                                && !ActionRules.rollChance(((int[]) gameState2.slots[11])[phase], ActionRules.getCounter(11, gameState2))) {
                            // The bet is twice counter 10 times pot times strength, plus counter
                            // 1. For example, pot 100, strength 128 and counter 10 = 128 give 2 *
                            // 128 * 50 >> 8 = 50, then add counter 1.
                            int wager = ((int) ((long) (ActionRules.getCounter(10, gameState2) * 2)
                                    * (int) ((long) (pot << 8) * ((int[]) gameState2.slots[11])[phase] >> 8) >> 8) >> 8)
                                    + ActionRules.getCounter(1, gameState2);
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
                    gameState2.index = 0;
                } else if (!shortStack && Engine.canAct(callAmount, pot, phase, gameState2)
                        || shortStack && Engine.canAct(callAmount, pot, phase, gameState2)
                                && callAmount == ActionRules.getCounter(2, gameState2)
                        || Engine.getState(0, gameState2) != 0) {
                    action.first = 2;
                    action.second = callAmount;
                } else {
                    action.first = 0;
                }
            } else if (gameState2.index != 0) {
                action.first = 1;
            } else if (Engine.getState(0, gameState2) != 0) {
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
                if (((int[]) gameState2.slots[11])[phase] < ActionRules.getCounter(14, gameState2)) {
                    bet = false;
                } else {
                    int chance = (int) ((long) ((int[]) gameState2.slots[11])[phase] * ActionRules.getCounter(6, gameState2) >> 8)
                            * 1000 >> 8;
                    bet = randomBetween((short) 0, (short) 1000) <= chance;
                }
                if (!bet && !bluffing) {
                    short roll = randomBetween((short) 0, (short) 1000);
                    // A player who is not betting but holds slot 3 still makes a small bet of a
                    // fifth of the pot 40% of the time.
                    if ((CardGame) gameState.slots[3] == gameState2 && roll < 400) {
                        action.second = Engine.clampValue(pot * 200 / 1000, minRaise, maxRaise, Engine.getBound(gameState));
                        action.first = 3;
                    } else {
                        action.first = 1;
                    }
                } else {
                    action.first = 3;
                    if (!goAllIn
                            && !ActionRules.rollChance(((int[]) gameState2.slots[11])[phase], ActionRules.getCounter(11, gameState2))
                            && !shortStack) {
                        int wager = (int) ((long) (int) ((long) (pot << 8) * ((int[]) gameState2.slots[11])[phase] >> 8)
                                * ActionRules.getCounter(10, gameState2) >> 8) >> 8;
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
            ((int[]) gameState2.slots[11])[phase] = savedStrength;
            Engine.finishTurn(gameState2);
            break;
        }
        default:
            break;
        }
    }
}
