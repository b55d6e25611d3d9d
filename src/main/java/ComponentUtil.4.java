import java.util.Vector;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class ComponentUtil {

  public static void unlinkSlot(byte slot, CardGame card) {
    // isActive is read before updatePlayback changes the panel's state, so the later dispatch
    // depends on the state from before the unlink.
    CardGame entry = ((CardGame[]) card.slots[0])[slot];
    boolean flag = isActive((CardGame) entry.slots[3]);
    ActionRules.updatePlayback((CardGame) entry.slots[3]);
    ActionDispatcher.removeFromList((CardGame) entry.slots[3], (CardGame) getActiveState().slots[8]);
    CardGame head = (CardGame) card.slots[1];
    // entry is fetched again after the calls above, and a null slot then skips the unlinking.
    entry = ((CardGame[]) card.slots[0])[slot];
    if (entry != null) {
      CardGame next = (CardGame) entry.slots[2];
      CardGame prev = (CardGame) entry.slots[1];
      // Doubly linked list: slot 1 points to the previous entry, slot 2 to the next. head.slots[0]
      // holds the last entry, so removing the tail moves head back to prev.
      if (prev != null) {
        prev.slots[2] = next;
        entry.slots[1] = null;
      }

      if (next != null) {
        next.slots[1] = prev;
        entry.slots[2] = null;
      } else {
        head.slots[0] = prev;
      }
    }

    head = (CardGame) card.slots[1];
    entry = (CardGame) head.slots[0];
    // Once the list is empty the whole card is taken out of the active list.
    if (entry == null) {
      ActionDispatcher.removeFromList(card, (CardGame) getActiveState().slots[8]);
    }

    if (flag) {
      entry = (CardGame) getActiveState().slots[12];
      CardGame target = (CardGame) entry.slots[3];
      entry = ((CardGame[]) card.slots[0])[slot];
      // Only when the panel was active is the slot's counter 0 sent to the target in slot 3 of
      // active-state slot 12.
      int index = ActionRules.getCounter(0, entry);
      ActionDispatcher.dispatchAction(index, target);
    }

  }

  // Draws a tiled source region repeatedly over the given area, clipped to the sprite's bounds.
  public static void tileRegion(CardGame node, short tileW, short tileH, short padX, short padY, short srcX, short srcY, short srcW, short srcH, short x, short y, short width, short height, int mirrorFlags, CardGame sprite) {
    boolean mirrorX = ActionRules.isSpecialState(mirrorFlags);
    boolean mirrorY = Engine.isMirrored(mirrorFlags);
    short originX = sprite.cursor;
    short originY = sprite.selected;
    short left = (short) (x + originX);
    short top = (short) (y + originY);
    int clipRight = sprite.step + sprite.turn;
    int right = left + width;
    int clipBottom = sprite.index + sprite.mode;
    int bottom = top + height;
    // Clip the target rectangle to the sprite's bounds (step, index)-(step+turn, index+mode), in
    // the sprite-offset space.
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

    // Nothing is drawn unless the clipped area has positive width and height.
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
        // Tiles repeat every tileW by tileH from (x, y); rowOffset is how far into the current
        // tile this row starts, so later rows begin at a tile boundary and step a whole tile.
        int rowOffset = (rowY - y) % tileH;
        int rowSpan;
        // The span is counted from the tile's own top and capped at one tile, so stepY = rowSpan -
        // rowOffset never overshoots the clip. Example: tileH 16, rowOffset 5, 40 rows left gives
        // rowSpan 16 and stepY 11.
        if (tileH < (rowSpan = endY - rowY + rowOffset)) {
          rowSpan = tileH;
        }

        stepY = rowSpan - rowOffset;
        int dstOffY;
        // padY is an empty margin at the top of each tile; when the row starts inside it the
        // source image is drawn lower by the rest of the margin.
        if ((dstOffY = padY - rowOffset) < 0) {
          dstOffY = 0;
        }

        int srcRow;
        // Source row inside the srcH-tall image: a row starting past the margin begins that many
        // rows into the image, otherwise at its top.
        if ((srcRow = rowOffset - padY) < 0) {
          srcRow = 0;
        }

        int srcBottom;
        // The image part ends at rowSpan - padY in tile space, capped at srcH, so rows beyond the
        // image are left undrawn.
        if (srcH < (srcBottom = rowSpan - padY)) {
          srcBottom = srcH;
        }

        int rowHeight;
        // A row that falls entirely in the padding yields a negative height; it is clamped to 0
        // and drawSprite receives an empty rectangle.
        if ((rowHeight = srcBottom - srcRow) < 0) {
          rowHeight = 0;
        }

        // When flipped vertically, the same visible slice is taken from the mirrored end of the
        // image, so srcRow counts up from the bottom.
        if (mirrorY) {
          srcRow = srcH - srcBottom;
        }

        int stepX;
        for (int colX = startX; colX < endX; colX += stepX) {
          // Same tiling rule as the rows, applied across: colOffset is the position inside the
          // current tile column.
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

          // Horizontal mirror takes the slice from the opposite end of srcW, matching the flipped
          // drawing.
          if (mirrorX) {
            srcCol = srcW - srcRight;
          }

          // phase stays 1 while each tile piece is drawn and is set back to 0 once the whole area
          // is done.
          sprite.phase = 1;
          ActionRules.drawSprite(node, (short) (colX + dstOffX), (short) (rowY + dstOffY), (short) (srcX + srcCol), (short) (srcY + srcRow), (short) colWidth, (short) rowHeight, mirrorFlags, sprite);
        }
      }

      sprite.phase = 0;
    }
  }

  public static int getHeaderByte(CardGame node) {
    return ((byte[]) ((CardGame) node.slots[1]).slots[0])[1];
  }

  public static void checkProductList(int count, CardGame node) {
    TextBuffer str;
    CardGame list;

    // Nodes whose count is not 10 only copy count and the child's counter 0; product filtering
    // applies to kind 10 only.
    if (node.count != 10) {
      Engine.setCounter(2, count, node);
      Engine.setCounter(1, ActionRules.getCounter(0, (CardGame) node.slots[1]), node);
    } else {
      Engine.setCounter(2, count, node);
      if (Engine.needsProductCheck(node)) {
        // The comma-separated MG_PRODUCTS property is split once and cached in slot 2; counter 0
        // holds how many items it has, 0 when the property is empty or absent.
        if ((TextBuffer[]) node.slots[2] == null) {
          str = new TextBuffer(Engine.getAppProperty(ActionDispatcher.encodeString("MG_PRODUCTS")));
          count = 0;
          if (ActionDispatcher.isNotNullString(str, node)) {
            TextBuffer str2 = new TextBuffer(ActionDispatcher.encodeString(","));
            list = new CardGame(str, str2);
            count = ActionRules.countRuns(list);
            TextBuffer[] strArr2 = ActionDispatcher.splitSegments(list, count, node);
            node.slots[2] = strArr2;
          }

          Engine.setCounter(0, count, node);
        }

        // This node's own comma list is split once and cached in slot 3, with its length in
        // counter 1.
        if ((TextBuffer[]) node.slots[3] == null) {
          str = (TextBuffer) Engine.getEntry(0, (CardGame) ((CardGame) node.slots[4]).slots[1]);
          TextBuffer str2 = new TextBuffer(ActionDispatcher.encodeString(","));
          list = new CardGame(str, str2);
          Engine.setCounter(1, ActionRules.countRuns(list), node);
          TextBuffer[] strArr2 = ActionDispatcher.splitSegments(list, ActionRules.getCounter(1, node), node);
          node.slots[3] = strArr2;
        }

        // If no entry of the node's list matches any product, or the product list is empty,
        // counter 2 is reset to 0.
        int valid = 0;
        if (ActionRules.getCounter(0, node) > 0) {
          for (int i = 0; i < ActionRules.getCounter(1, node); i++) {
            str = ((TextBuffer[]) node.slots[3])[i];
            for (int j = 0; j < ActionRules.getCounter(0, node); j++) {
              if (ActionDispatcher.sameKeys(((TextBuffer[]) node.slots[2])[j], str)) {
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

  public static void rewind(CardGame node) {
    byte start = (byte) node.step;
    applyByKind((byte) 0, node);
    // Undo steps are applied until step returns to its value from before applyByKind, with
    // flushState after each one. The byte casts compare only the low 8 bits.
    for (; start != (byte) node.step; ActionDispatcher.flushState(node)) {
      Engine.undoStep(node);
    }

    node.mode = 0;
  }

  private static void sortUnique(CardGame node) {
    int count = Engine.countByType((byte) 4, node);
    ActionDispatcher.clearMatrix(node);
    int i2;
    for (i2 = 0; i2 < ActionRules.getCounter(2, node); i2++) {
      ((int[][]) node.slots[3])[0][i2] = ((int[]) node.slots[2])[i2];
    }

    // With no kind-4 entries there is one level; otherwise kind-4 values are sorted descending and
    // deduplicated to build layers.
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

      ActionDispatcher.sortDescending(values, count);
      int unique = 0;
      int j;
      for (j = 0; j < count; j++) {
        // Deduplication works on the sorted array: a value is kept only when it differs from the
        // last one kept, e.g. 50,50,20 gives 50,20.
        if (j == 0 || values[unique - 1] != values[j]) {
          values[unique] = values[j];
          unique++;
        }
      }

      i2 = unique;
      ActionDispatcher.sortDescending(values, unique);
      int[] keys = new int[ActionRules.getCounter(2, node)];
      for (j = 0; j < ActionRules.getCounter(2, node); j++) {
        keys[j] = ((int[]) node.slots[2])[j];
      }

      ActionDispatcher.sortDescending(keys, ActionRules.getCounter(2, node));
      Engine.setCounter(3, i2, node);
      // When some entry is larger than every kind-4 value, one more layer is added above the
      // others.
      if (keys[0] > values[0]) {
        Engine.setCounter(3, ActionRules.getCounter(3, node) + 1, node);
      }

      // Each layer splits off the difference between successive kind-4 values, working from the
      // smallest up. Whatever an entry has beyond that difference carries into the next row.
      for (int i = 0; i < ActionRules.getCounter(3, node) - 1; i++) {
        int k2 = values[i2 - i - 1];
        if (i != 0) {
          k2 -= values[i2 - i];
        }

        int i3 = i;
        for (j = 0; j < ActionRules.getCounter(2, node); j++) {
          if (((int[][]) node.slots[3])[i3][j] - k2 > 0) {
            ((int[][]) node.slots[3])[i3 + 1][j] = ((int[][]) node.slots[3])[i3][j] - k2;
            ((int[][]) node.slots[3])[i3][j] = k2;
          }
        }
      }
    }

  }

  public static void exitApp(texasholdemDeluxe app) {
    app.exiting = true;
    ActionDispatcher.closeDialog(Engine.activeGame);
    Engine.disposeAll(ActionRules.getRoot());
    System.gc();
    // Any exception from the platform request is ignored so that notifyDestroyed is still reached.
    if (app.launchUrl) try {
      ((MIDlet) app).platformRequest(app.url);
    } catch (Exception e) {}

    ((MIDlet) app).notifyDestroyed();

  }

  public static void playSequence(CardGame node, TextBuffer str, short x, short y, int offset, int count, CardGame font) {
    CardGame cg2 = (CardGame) font.slots[1];
    CardGame tp = (CardGame) font.slots[0];
    short penX = x;
    int n = count;
    // count 0 draws nothing; a negative count means drawing to the end of the shorts in str.chars.
    if (count == 0) {
      return;
    }
    if (count < 0) {
      n = ActionDispatcher.countChars(str.chars) - offset;
    }
    int pos = offset;
    boolean first = true;
    // A font header byte above 3 means the font has kerning pairs. Each glyph is drawn only after
    // the next code is known, so the pair offset can be added to the pen position.
    if (((byte[]) cg2.slots[0])[0] > 3) {
      // Kerning pairs are applied between consecutive glyphs.
      int n2 = offset + 1;
      short key = ActionRules.mapKeyCode(str.chars[offset], n == 1, cg2);
      for (; n > 1; n--) {
        short prev = key;
        short code = ActionRules.mapKeyCode(str.chars[n2++], n == 2, cg2);
        key = code;
        if (prev != 0) {
          int glyph = indexOfShort(prev, cg2);
          // 65535 marks a code the font has no glyph for; it is skipped and the pen stays where it
          // is.
          if (glyph != 65535) {
            penX = Engine.drawGlyph(tp, node, glyph, penX, y, first, cg2);
            first = false;
            int w = ActionRules.searchSorted(prev, code, cg2);
            if (w != -1) {
              penX += ((int[][]) cg2.slots[1])[w][1];
            }
          }
        }
      }
      // The last glyph has no following pair, so it is drawn on its own after the loop.
      if (key != 0) {
        int glyph = indexOfShort(key, cg2);
        if (glyph != 65535) {
          Engine.drawGlyph(tp, node, glyph, penX, y, first, cg2);
        }
      }
    } else {
      // do-while: with n ≥ 1 at least one character is always handled.
      do {
        short code = ActionRules.mapKeyCode(str.chars[pos++], n == 1, cg2);
        if (code != 0) {
          int glyph = indexOfShort(code, cg2);
          if (glyph != 65535) {
            penX = Engine.drawGlyph(tp, node, glyph, penX, y, first, cg2);
            first = false;
          }
        }
      } while (--n != 0);
    }
  }

  public static void setActive(boolean active, CardGame node) {
    node.phase = (short) (active ? 1 : 0);
    if (!active)
      ActionRules.updatePlayback((CardGame) node.slots[1]);
  }

  public static void alignToTarget(CardGame src, CardGame target) {
    // Vertical centring on src: target's top is set so both midpoints line up. Resource type -3
    // also centres horizontally on the first child's text width.
    if (src instanceof CardGame && ActionRules.isChainReachable(src.count, (short) 16)) {
      byte resType = (byte) src.pending;
      if (resType == -1 || resType == 6 || resType == 5 || resType == 3 || resType == 4 || resType == 2) {
        short[] positions = ActionRules.copyShorts(getShortArray(src));
        CardGame info1 = (CardGame) target.slots[0];
        ActionDispatcher.setPosition(positions[0], (short) (positions[1] + ActionDispatcher.getX(src) / 2 - ActionDispatcher.getX((CardGame) target.slots[0]) / 2), info1);
        updateQueue((CardGame) target.slots[0]);
        return;
      }
      if (resType == -3) {
        short[] positions = ActionRules.copyShorts(getShortArray(src));
        short width = getCursor(src);
        CardGame menu = Engine.getChild(0, src);
        CardGame panel = (CardGame) menu.slots[4];
        short textWidth = makePair((short) ActionRules.readRange(Engine.getText(menu), 0, -1, panel), (short) getHeaderByte(panel))[0];
        CardGame alsoTarget = (CardGame) target.slots[0];
        ActionDispatcher.setPosition((short) (positions[0] + (width - textWidth) / 2 - getCursor((CardGame) target.slots[0])),
            (short) (positions[1] + ActionDispatcher.getX(src) / 2 - ActionDispatcher.getX((CardGame) target.slots[0]) / 2), alsoTarget);
      }
    }
  }

  public static void resetState3(CardGame node) {

    if ((CardGame) node.slots[11] != null) {
      ActionDispatcher.removeFromList((CardGame) node.slots[11], (CardGame) getActiveState().slots[8]);
    }

    // updateLinks must run while slot 7 is still set, before it is released and cleared.
    if ((CardGame) node.slots[7] != null) {
      ActionDispatcher.updateLinks(node);
    }

    if ((CardGame) node.slots[7] != null) {
      ActionDispatcher.release((CardGame) node.slots[7]);
    }

    node.slots[7] = null;
    CardGame node2;
    CardGame node3;
    node2 = (CardGame) node.slots[10];
    node2.slots[0] = null;

    node3 = (CardGame) node.slots[9];
    node3.slots[0] = null;

    if ((CardGame) node.slots[12] != null) {
      linkChild(null, (CardGame) node.slots[12]);
      node.slots[12] = null;
    }

    if ((CardGame) node.slots[2] != null) {
      ActionDispatcher.release((CardGame) node.slots[2]);
    }

    CardGame node5;
    node5 = (CardGame) node.slots[8];
    ActionDispatcher.release(node5);
    int j = 0;

    // The seven entries of node5's slot-1 array are cleared and its counter reset, so it can be
    // filled again.
    for (j = 0; j < 7; j++) {
      ((CardGame[]) node5.slots[1])[j] = null;
    }

    Engine.setCounter(0, 0, node5);
    // Slot 6 guards the tree held in slot 5; both are cleared together.
    if ((CardGame) node.slots[6] != null) {
      ActionDispatcher.releaseTree((CardGame) node.slots[5]);
      node.slots[5] = null;
      node.slots[6] = null;
    }

  }

  public static void showMessage(int i, CardGame n) {
    TextBuffer text = new TextBuffer();
    Engine.appendChars(new TextBuffer(i).chars, text);
    n = (CardGame) n.slots[14];
    applyLocale(text, n);
  }

  public static void updateButtons(byte placement, CardGame node) {
    CardGame node2;
    CardGame node3;
    CardGame node4;
    CardGame node5;
    CardGame node6;
    CardGame node7;
    switch (placement) {
    default:
      break;

    case 0:
      node2 = (CardGame) node.slots[7];
      ActionDispatcher.setEnabled(false, node2);
      node3 = (CardGame) node.slots[5];
      node4 = (CardGame) node3.slots[11];
      ActionDispatcher.setEnabled(true, node4);
      node5 = (CardGame) node.slots[6];
      node6 = (CardGame) node5.slots[11];
      ActionDispatcher.setEnabled(true, node6);
      break;

    case 1:
      if (getSlotValue(4, node) == 0) {
        CardGame node8 = (CardGame) node.slots[7];
        ActionDispatcher.setEnabled(true, node8);
        CardGame node9 = Engine.getChild(0, (CardGame) node.slots[7]);
        ActionDispatcher.setEnabled(true, node9);
        CardGame node10 = Engine.getChild(1, (CardGame) node.slots[7]);
        ActionDispatcher.setEnabled(true, node10);
      }
      node2 = (CardGame) node.slots[5];
      node3 = (CardGame) node2.slots[11];
      ActionDispatcher.setEnabled(false, node3);
      node4 = (CardGame) node.slots[6];
      node5 = (CardGame) node4.slots[11];
      ActionDispatcher.setEnabled(false, node5);
      break;

    case 2:
      node6 = (CardGame) node.slots[7];
      ActionDispatcher.setEnabled(false, node6);
      node7 = (CardGame) node.slots[5];
      node2 = (CardGame) node7.slots[11];
      ActionDispatcher.setEnabled(false, node2);
      node3 = (CardGame) node.slots[6];
      node4 = (CardGame) node3.slots[11];
      ActionDispatcher.setEnabled(false, node4);
    }

  }

  public static void moveEntry(byte seatIdx, byte state, int newCount, CardGame node) {
    CardGame entry = ((CardGame[]) node.slots[0])[seatIdx];
    CardGame panel = (CardGame) entry.slots[3];
    // State 1 starts broadcasting from 0; any other state starts from the entry's counter 1.
    int limit = (state == 1) ? 0 : ActionRules.getCounter(1, entry);
    Engine.setCounter(0, newCount, entry);
    Engine.addChild(panel, (CardGame) getActiveState().slots[8]);
    panel.mode = 0;
    ActionRules.broadcastNodes(panel, limit, 1, state, node);
    // The entry is appended as the new tail: its next link is cleared, it links back to the old
    // tail, and head.slots[0] now points to it.
    CardGame head = (CardGame) node.slots[1];
    entry.slots[2] = null;
    CardGame tmp = (CardGame) head.slots[0];
    if (tmp != null) {
      entry.slots[1] = tmp;
      tmp.slots[2] = entry;
    } else {
      entry.slots[1] = null;
    }
    head.slots[0] = entry;
    Engine.addChild(node, (CardGame) getActiveState().slots[8]);
  }

  public static int getTotal(CardGame node) {
    int[] data = (int[]) node.slots[2];
    int total;

    // A non-zero phase adds data[4] to data[0].
    if ((byte) node.phase != 0)
      total = data[0] + data[4];
    else
      total = data[0];
    return total;
  }

  public static void attachTo(CardGame src, CardGame dst) {
    acquireLock();
    if ((CardGame) dst.slots[1] != null) {
      if (ActionDispatcher.isPlayerReady(dst) || (ActionDispatcher.isInactive(dst) && !ActionDispatcher.isSet((CardGame) Engine.audio.slots[2]))) {
        ActionRules.updatePlayback(dst);
      }

      // When the same source is already attached with a live Player, nothing changes and the lock
      // is released early.
      if ((CardGame) dst.slots[2] == src && (Player) ((CardGame) dst.slots[1]).slots[2] != null) {
        ActionRules.releaseLock();
        return;
      }

      int st = ActionRules.getPlayerState((CardGame) dst.slots[1]);
      // 300 is the state in which stopMedia is not called.
      if (st != 300 && (Player) ((CardGame) dst.slots[1]).slots[2] != null) {
        stopMedia((CardGame) dst.slots[1]);
      }
    }

    dst.slots[2] = src;
    Engine.setCounter(0, 0, dst);
    if ((CardGame) dst.slots[2] != null) {
      // The source's slot 0 becomes the attached media node; its Player is created only if it has
      // none.
      dst.slots[1] = (CardGame) src.slots[0];
      CardGame node2 = (CardGame) dst.slots[1];
      if ((Player) node2.slots[2] == null)
        ActionRules.startPlayer(node2);

      setLooping(dst.phase != 0, dst);
    } else {
      dst.slots[1] = null;
    }

    // Every path releases the lock acquired at the start, including the early return.
    ActionRules.releaseLock();
  }

  public static void placeCard(CardGame node, CardGame node2, CardGame arg, int i, CardGame node3) {
    CardGame node4 = ((CardGame[]) node3.slots[0])[i];
    ActionDispatcher.attachParts(node, node2, arg, node4);
  }

  public static void updateSprite(byte which, byte state, Pair lbl, CardGame base) {
    CardGame entry = ((CardGame[]) base.slots[4])[which];
    // Only entries with count 137 get their text rebuilt; others just get the label applied.
    if (entry.count != 137) {
      Engine.applyLabel(state, lbl, entry);
      return;
    }

    applyLocale(new TextBuffer(), (CardGame) entry.slots[9]);
    Engine.applyLabel(state, lbl, entry);
    TextBuffer str = new TextBuffer();
    byte comp = lbl.first;
    CardGame root = getLayerBase();

    if (getSlotValue(2, entry) != 0) {
      Engine.appendText(((TextBuffer[]) root.slots[11])[5], str);
    } else if (comp != 6 && comp != 7) {
      Engine.appendText(((TextBuffer[]) root.slots[11])[comp], str);
    }

    // Kinds 3 and 4 carry a numeric value that is shown as text in slot 9.
    if (lbl.first == 4 || lbl.first == 3) {
      TextBuffer str2 = new TextBuffer();
      Engine.appendChars(new TextBuffer(lbl.second).chars, str2);
      applyLocale(str2, (CardGame) entry.slots[9]);
    }

    applyLocale(str, (CardGame) entry.slots[13]);
  }

  public static boolean containsNode(CardGame root, CardGame target) {
    // Follows the chain of slot-1 links; a cycle in that chain would never end.
    while (root != null) {
      if (root == target)
        return true;

      root = (CardGame) root.slots[1];
    }
    return false;
  }

  public static void releaseChildren(CardGame root) {
    root.phase = 0;
    if ((CardGame) root.slots[1] != null) {
      CardGame tmp = (CardGame) root.slots[1];
      // Nodes of kind 47 are nested containers and are released recursively; any other child is
      // released directly.
      if (tmp.count != 47) {
        Engine.releaseNode(tmp);
      } else {
        releaseChildren(tmp);
      }

      root.slots[1] = null;
    }

    if ((CardGame) root.slots[2] != null) {
      CardGame tmp;
      tmp = (CardGame) root.slots[2];
      // Every slot-2 child has slot 7 and its vector in slot 9 cleared; count 190 also releases
      // the node and drops its slots 8, 10, 12 and 13.
      if (tmp.count != 190) {
        tmp.slots[7] = null;
        ((Vector) tmp.slots[9]).removeAllElements();
      } else {
        tmp.slots[7] = null;
        ((Vector) tmp.slots[9]).removeAllElements();
        ActionDispatcher.release(tmp);
        tmp.slots[13] = null;
        tmp.slots[12] = null;
        if ((CardGame) tmp.slots[8] != null) {
          ActionRules.clearNode((CardGame) tmp.slots[8]);
          tmp.slots[8] = null;
          tmp.slots[8] = null;
        }
        if ((CardGame[]) tmp.slots[10] != null) {
          tmp.slots[10] = null;
        }
      }
      root.slots[2] = null;
    }
  }

  /**
   * Bits 4-5 pick the suit and bits 0-3 the rank: card = suit*13 + rank. Example: 0x23 gives 2*13
   * + 3 = 29.
   */
  public static short decodeCard(byte data) {
    short card;
    short v = (short) (data & 0x30);
    v = (short) (v >> 4);
    v = (short) (v * 13);
    card = (short) (data & 0x0F);
    card = (short) (v + card);
    return card;
  }

  /**
   * Copies at most count shorts and stops after copying a 0, so the 0 terminator is included.
   */
  public static void copyUntilZero(short[] dst, short[] src, int di, int si, int count) {
    for (int n = 0; n < count; n++) {
      dst[di + n] = src[si + n];
      if (src[si + n] == 0)
        return;
    }
  }

  public static void setMode(byte placement, CardGame root) {
    CardGame holder = findByIndex(1474605);
    CardGame node = (CardGame) Engine.getEntry(185, (CardGame) holder.slots[1]);
    int y = 0;
    int selectedValue = 0;
    int pendingValue = 0;

    // Placements 2 and 3 set selected, 1 and 2 set pending. y is 180 for 1 and 2 and 207 for 0 and
    // 3.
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

    // A redraw is flagged only on a real change while the node is showing.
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

  public static void initLayout(CardGame root, CardGame obj) {
    CardGame cg2, cg3, card;
    ActionDispatcher.readRecord(root, obj);
    cg2 = (CardGame) ActionRules.decodeValue((byte) 97, true, false, root);
    obj.slots[7] = cg2;
    cg3 = (CardGame) ActionRules.decodeValue((byte) 97, true, false, root);
    obj.slots[8] = cg3;
    CardGame menu = (CardGame) ActionRules.decodeValue((byte) 'D', true, false, root);
    obj.slots[9] = menu;
    ActionDispatcher.setShortAt(3, (short) ((ActionRules.isNonZeroMode(root) ? 1 : 0)), obj);
    ActionDispatcher.setShortAt(4, (short) ((ActionRules.isNonZeroMode(root) ? 1 : 0)), obj);
    Engine.setValue(1, Engine.getSize(root), obj);
    Engine.setValue(0, Engine.getSize(root), obj);
    CardGame[] cards = new CardGame[ActionRules.getCountAt(0, obj)];
    obj.slots[6] = cards;

    // One card is decoded from root per item, in the same order as the count read above.
    for (int n = 0; n < ActionRules.getCountAt(1, obj); n++) {
      card = (CardGame) ActionRules.decodeValue((byte) 67, true, false, root);
      ((CardGame[]) obj.slots[6])[n] = card;
    }
    ActionDispatcher.arrangeItems(obj);
  }

  public static int remap(int i, CardGame n) {
    // Slot 10 maps indices; a 0 entry means the index stays as it is.
    if (((short[]) n.slots[10])[i] != 0) {
      i = (int)((short[]) n.slots[10])[i];
      return i;
    }
    return i;
  }

  public static void advanceSelection(CardGame obj) {
    Engine.refresh(obj);

    if (ActionRules.getCountAt(1, (CardGame) obj.slots[16]) > 0) {
      // Steps counter 8 to the next entry whose slot value 2 is non-zero, wrapping to 0 once it
      // passes the item count. The loop only ends when such an entry exists.
      do {
        if (getSlotValue(2, getSlotAt(ActionRules.getCounter(8, obj), (CardGame) obj.slots[16])) != 0)
          break;
        Engine.setCounter(8, ActionRules.getCounter(8, obj) + 1, obj);
        if (ActionRules.getCounter(8, obj) > ActionRules.getCountAt(1, (CardGame) obj.slots[16]))
          Engine.setCounter(8, 0, obj);
      } while (true);
      Engine.focus(getSlotAt(ActionRules.getCounter(8, obj), (CardGame) obj.slots[16]));
      Engine.setSelected(ActionRules.getCounter(8, obj), true, (CardGame) obj.slots[16]);
      CardGame node2 = (CardGame) obj.slots[15];
      if (node2 != null) {
        ActionDispatcher.setEnabled(true, node2);
      }

      CardGame node3 = (CardGame) obj.slots[2];
      if (node3 != null) {
        ActionDispatcher.setEnabled(true, node3);
      }

    }
  }

  public static boolean isLastRound(CardGame node) {
    int count1 = Engine.countByType((byte) 4, (CardGame) node.slots[8]);
    int count2 = ActionDispatcher.countSelected(node);
    // True when at least one entry is kind 4 and at most one selected entry is outside that group.
    return count1 >= 1 && ((count2 - count1) <= 1);
  }

  public static void updateArea(CardGame node, CardGame node2, CardGame player, CardGame area) {
    ActionDispatcher.attachParts(node, node2, player, (CardGame) area.slots[6]);
  }
}
