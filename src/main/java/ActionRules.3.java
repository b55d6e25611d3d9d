// Hand ranking and turn-state steps. The class's remaining members are defined in its other parts.

public final class ActionRules {

  /**
   * Ranks the hand held in sv as an int whose type (0 high card .. 9) is passed to
   * Engine.encodeCard as its last argument, and writes the five chosen cards into slots[1];
   * returns 0 from each tier that does not match so the next lower tier is tried.
   */
  public static int rankHand(CardGame sv) {
    // slots[2] lists group indices into slots[5]; the run walk starts from its first entry and
    // counter 0 holds how many entries it has.
    short pivot = (short) ((byte[]) sv.slots[2])[0];
    short run = 1;
    short topHandCards = (short) getCounter(0, sv);
    int straight;
    // straight (type 4): five consecutive entries in slots[2]
    if (topHandCards >= 5) {
      for (short i = 1; i < topHandCards; i++) {
        // An entry continues the run only when it is exactly one below the previous entry, so
        // slots[2] is walked in descending order.
        if (((byte[]) sv.slots[2])[i] == pivot - 1) {
          run++;
          // Every position that reaches a run of at least five is recorded in slots[3] with
          // counter 1 incremented, so a run of six records two entries.
          if (run >= 5) {
            ((byte[]) sv.slots[3])[getCounter(1, sv)] = ((byte[]) sv.slots[2])[i];
            Engine.setCounter(1, getCounter(1, sv) + 1, sv);
          }
        } else {
          run = 1;
        }
        // not enough entries left to complete a run of five
        if (5 - run > topHandCards - i - 1) {
          break;
        }
        pivot = (short) ((byte[]) sv.slots[2])[i];
      }
      if (getCounter(1, sv) > 0) {
        for (int i = 0; i < 5; i++) {
          ((byte[]) sv.slots[1])[i] = ((ByteQueue[]) sv.slots[5])[((byte[]) sv.slots[3])[0] + i].data[0];
        }
        straight = Engine.encodeCard(((ByteQueue[]) sv.slots[5])[((byte[]) sv.slots[3])[0] + 4].data[0], 0, 4);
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
      // A straight flush is only searched when findReadyTable returns nonzero; otherwise rank
      // drops to 0 even though a straight was found, and the straight is returned later through
      // the straight != 0 branch.
      if (ActionDispatcher.findReadyTable(sv) != 0) {
        short entry = 0;
        while (true) {
          if (entry >= getCounter(1, sv)) {
            straightFlush = 0;
            break;
          }
          short start = (short) ((byte[]) sv.slots[3])[entry];
          boolean suited = true;
          for (short k = 0; k < 5 && suited; k++) {
            ByteQueue group = ((ByteQueue[]) sv.slots[5])[start + k];
            for (short j = 0; j < group.size; j++) {
              // Bits 4 and 5 of a card hold its suit, compared against sv.mode; the inner loop
              // stops at the first card in a group that matches.
              suited = (group.data[j] & 0x30) >> 4 == (byte) sv.mode;
              if (suited) {
                break;
              }
            }
          }
          if (suited) {
            int handType;
            // Face value 12 in the low four bits of the top card of the run selects type 9 instead
            // of 8.
            if ((((ByteQueue[]) sv.slots[5])[start + 4].data[0] & 0xf) == 12) {
              handType = 9;
            } else {
              handType = 8;
            }
            straightFlush = Engine.encodeCard(((ByteQueue[]) sv.slots[5])[start + 4].data[0], 0, handType);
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
      // slots[6][n] lists the groups holding n+1 cards of one face, so slots[6][3] lists the
      // four-card groups.
      if (((ByteQueue[]) sv.slots[6])[3].size != 0) {
        short group = (short) ((ByteQueue[]) sv.slots[6])[3].data[0];
        byte first = ((ByteQueue[]) sv.slots[5])[group].data[0];
        int face = first & 0xf;
        ((byte[]) sv.slots[1])[0] = first;
        for (short k = 1; k < ((ByteQueue[]) sv.slots[5])[group].size; k++) {
          ((byte[]) sv.slots[1])[k] = ((ByteQueue[]) sv.slots[5])[group].data[k];
        }
        int value = Engine.encodeCard(first, 0, 7);
        // The kicker is the first card in slots[2] order whose face differs from the quad, placed
        // as card five.
        for (short k = 0; k < getCounter(0, sv); k++) {
          byte card = ((ByteQueue[]) sv.slots[5])[((byte[]) sv.slots[2])[k]].data[0];
          if ((card & 0xf) != face) {
            value = Engine.encodeCard(card, 1, value);
            ((byte[]) sv.slots[1])[4] = card;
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
        // A full house needs a three-card group plus a pair, or two three-card groups where the
        // second supplies the pair.
        if (((ByteQueue[]) sv.slots[6])[2].size > 0 && ((ByteQueue[]) sv.slots[6])[1].size > 0
            || ((ByteQueue[]) sv.slots[6])[2].size == 2) {
          short tripleGroup = (short) ((ByteQueue[]) sv.slots[6])[2].data[0];
          int value = Engine.encodeCard(((ByteQueue[]) sv.slots[5])[tripleGroup].data[0], 0, 6);
          for (int k = 0; k < 3; k++) {
            ((byte[]) sv.slots[1])[k] = ((ByteQueue[]) sv.slots[5])[tripleGroup].data[k];
          }
          short pairGroup;
          if (((ByteQueue[]) sv.slots[6])[2].size == 2) {
            pairGroup = (short) ((ByteQueue[]) sv.slots[6])[2].data[1];
          } else {
            pairGroup = (short) ((ByteQueue[]) sv.slots[6])[1].data[0];
          }
          // Only the first two cards of the pair group are used, so a second three-card group
          // contributes just two cards.
          int withPair = Engine.encodeCard(((ByteQueue[]) sv.slots[5])[pairGroup].data[0], 1, value);
          ((byte[]) sv.slots[1])[3] = ((ByteQueue[]) sv.slots[5])[pairGroup].data[0];
          ((byte[]) sv.slots[1])[4] = ((ByteQueue[]) sv.slots[5])[pairGroup].data[1];
          fullHouse = withPair;
        } else {
          fullHouse = 0;
        }
        rank = fullHouse;
        // Before any lower tier, rank is replaced by findReadyTable's result; when that is nonzero
        // it is returned as the rank.
        if (fullHouse == 0 && (rank = ActionDispatcher.findReadyTable(sv)) == 0) {
          // With a straight already found, the lower tiers are skipped and the straight's value is
          // returned.
          if (straight == 0) {
            // three of a kind (type 3)
            int threeKind;
            if (((ByteQueue[]) sv.slots[6])[2].size != 0) {
              short group = (short) ((ByteQueue[]) sv.slots[6])[2].data[0];
              byte first = ((ByteQueue[]) sv.slots[5])[group].data[0];
              for (int k = 0; k < 3; k++) {
                ((byte[]) sv.slots[1])[k] = ((ByteQueue[]) sv.slots[5])[group].data[k];
              }
              int value = Engine.encodeCard(first, 0, 3);
              short kickers = 0;
              // Up to two kickers are taken, in slots[2] order, from groups whose face differs
              // from the triple, at positions 3 and 4.
              for (short k = 0; k < getCounter(0, sv); k++) {
                byte card = ((ByteQueue[]) sv.slots[5])[((byte[]) sv.slots[2])[k]].data[0];
                if ((card & 0xf) != (first & 0xf)) {
                  ((byte[]) sv.slots[1])[3 + kickers] = card;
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
              // With two or more pairs only the first two listed are used, the first as the high
              // pair.
              if (((ByteQueue[]) sv.slots[6])[1].size >= 2) {
                short highGroup = (short) ((ByteQueue[]) sv.slots[6])[1].data[0];
                byte highCard = ((ByteQueue[]) sv.slots[5])[highGroup].data[0];
                ((byte[]) sv.slots[1])[0] = ((ByteQueue[]) sv.slots[5])[highGroup].data[0];
                ((byte[]) sv.slots[1])[1] = ((ByteQueue[]) sv.slots[5])[highGroup].data[1];
                short lowGroup = (short) ((ByteQueue[]) sv.slots[6])[1].data[1];
                byte lowCard = ((ByteQueue[]) sv.slots[5])[lowGroup].data[0];
                ((byte[]) sv.slots[1])[2] = ((ByteQueue[]) sv.slots[5])[lowGroup].data[0];
                ((byte[]) sv.slots[1])[3] = ((ByteQueue[]) sv.slots[5])[lowGroup].data[1];
                int highFace = highCard & 0xf;
                int lowFace = lowCard & 0xf;
                int value = Engine.encodeCard(lowCard, 1, Engine.encodeCard(highCard, 0, 2));
                for (short k = 0; k < getCounter(0, sv); k++) {
                  byte card = ((ByteQueue[]) sv.slots[5])[((byte[]) sv.slots[2])[k]].data[0];
                  if ((card & 0xf) != highFace && (card & 0xf) != lowFace) {
                    ((byte[]) sv.slots[1])[4] = card;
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
                // One pair is scored only when exactly one pair exists; three single groups from
                // slots[6][0] become its kickers.
                if (((ByteQueue[]) sv.slots[6])[1].size != 1) {
                  onePair = 0;
                } else {
                  int value = Engine.encodeCard(((ByteQueue[]) sv.slots[5])[((ByteQueue[]) sv.slots[6])[1].data[0]].data[0], 0, 1);
                  for (int k = 0; k < 3; k++) {
                    ((byte[]) sv.slots[1])[k] = ((ByteQueue[]) sv.slots[5])[((ByteQueue[]) sv.slots[6])[0].data[k]].data[0];
                    value = Engine.encodeCard(((ByteQueue[]) sv.slots[5])[((ByteQueue[]) sv.slots[6])[0].data[k]].data[0], k + 1, value);
                  }
                  ((byte[]) sv.slots[1])[3] = ((ByteQueue[]) sv.slots[5])[((ByteQueue[]) sv.slots[6])[1].data[0]].data[0];
                  ((byte[]) sv.slots[1])[4] = ((ByteQueue[]) sv.slots[5])[((ByteQueue[]) sv.slots[6])[1].data[0]].data[1];
                  onePair = value;
                }
                rank = onePair;
                if (onePair == 0) {
                  // high card (type 0)
                  int highCard = 0;
                  // High card needs slots[6][0] to hold at least five single groups.
                  for (int k = 0; k < 5; k++) {
                    highCard = Engine.encodeCard(((ByteQueue[]) sv.slots[5])[((ByteQueue[]) sv.slots[6])[0].data[k]].data[0], k, highCard);
                    ((byte[]) sv.slots[1])[k] = ((ByteQueue[]) sv.slots[5])[((ByteQueue[]) sv.slots[6])[0].data[k]].data[0];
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
   * finished; count 36 and 187 select separate sequences, and the general branch recurses once
   * through case 5.
   */
  public static boolean advanceTurn(CardGame game) {
    short type = game.count;
    if (type != 36) {
      if (type != 187) {
        // When slots[2].mode is nonzero, the per-seat steps are skipped in favour of
        // computeActions, or resetNext when count is 187.
        if (((CardGame) game.slots[2]).mode != 0) {
          if (game.count != 187) {
            computeActions(game);
          } else {
            ActionDispatcher.resetNext(game);
          }
        } else {
          switch ((byte) game.index) {
            // Index -1 counts the seats that may act into counter 2 and moves to index 0.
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
                  ComponentUtil.setIntAt(0, ActionDispatcher.indexOf2(resolveSeat((CardGame) ((CardGame) game.slots[3]).slots[4], seats), seats), game);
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
                } else if (ActionDispatcher.isSeated((byte) ActionDispatcher.getIntAt(0, game), seats) && canAct(seat)) {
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
                markSeat((byte) ActionDispatcher.getIntAt(0, game), holder);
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
      CardGame hvs = Engine.getHolder((CardGame) game.slots[1]);
      byte tableIdx = (byte) ((CardGame) ((CardGame) game.slots[2]).slots[19]).phase;
      CardGame cg = ComponentUtil.findSlot(tableIdx, (CardGame) ((CardGame) game.slots[2]).slots[19]);
      // The step cases run only for a valid table index whose slot exists and whose kind byte is
      // nonzero.
      if (((CardGame) game.slots[2]).mode == 0 && tableIdx != -1 && cg != null && ActionDispatcher.getKindByte(cg) != 0) {
        switch ((byte) game.step) {
          case -1:
            ComponentUtil.setAttribute((byte) 0, game);
            break;
          case 0:
            if (!ActionDispatcher.isActive(((CardGame[]) hvs.slots[4])[tableIdx])) {
              ComponentUtil.setAll(tableIdx, true, getCounter(2, cg), hvs);
            }
            ComponentUtil.setAttribute((byte) 1, game);
            break;
          case 1:
            ActionDispatcher.ensureChild((byte) 11, (CardGame) game.slots[1]);
            ComponentUtil.setAttribute((byte) 2, game);
            break;
          case 2:
            ComponentUtil.setWithDefault(tableIdx, false, hvs);
            ComponentUtil.setAttribute((byte) 3, game);
            break;
          case 3:
            // Step 3 sets phase, which the check below turns into completion and resets to 0.
            game.phase = 1;
            break;
          default:
            break;
        }
      } else if (game.count != 187) {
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
    boolean rc = false;
    CardGame handler = Engine.getHolder((CardGame) game.slots[1]);
    CardGame hvs = (CardGame) ((CardGame) game.slots[3]).slots[8];
    switch ((byte) game.index) {
      case -1:
        if (game.step != 0) {
          ComponentUtil.setAttribute((byte) 0, game);
          game.step = 0;
          break;
        }
        rc = true;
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
        CardGame root = resolveRoot(hvs);
        CardGame ca = ComponentUtil.getCurrentPlayer();
        // The blind timeout uses counter 2 of the root resolved from hvs.
        setBlindTimeout(getCounter(2, root), ca);
        for (int i = 0; i < seatCount; i++) {
          // Only seats whose slot value 4 is 0 get bound.
          if (ComponentUtil.getSlotValue(4, ((CardGame[]) handler.slots[4])[(byte) i]) == 0) {
            Engine.bindSeat(ComponentUtil.findSlot((byte) i, hvs), ((CardGame[]) handler.slots[4])[(byte) i]);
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
          int seatCount = getLastIndex(hvs);
          int found = 0;
          // candidates is sized to the seat count and only its first found entries are filled, so
          // randomBetween draws within 0..found-1 inclusive.
          byte[] candidates = new byte[seatCount];
          for (int i = 0; i < seatCount; i++) {
            if (Engine.canBeChosen(ComponentUtil.findSlot((byte) i, hvs))) {
              candidates[found] = (byte) i;
              found++;
            }
          }
          if (found > 0) {
            chosen = candidates[ActionDispatcher.randomBetween((short) 0, (short) (found - 1))];
          }
          // hvs.phase stores the chosen seat; case 4 ends the sequence when it is -1.
          hvs.phase = chosen;
        }
        Engine.selectSeat(false, (byte) hvs.phase, handler);
        ComponentUtil.setAttribute((byte) 4, game);
        break;
      case 4:
        if ((byte) hvs.phase != -1) {
          ComponentUtil.setAttribute((byte) 5, game);
          break;
        }
        rc = true;
        break;
      case 5:
        // Case 5 repeats until the nested game's advanceTurn reports completion.
        if (advanceTurn((CardGame) ((CardGame) game.slots[2]).slots[2])) {
          rc = true;
        }
        break;
      default:
        break;
    }
    if (rc) {
      ComponentUtil.setAttribute((byte) -1, game);
    }
    return rc;
  }
}
