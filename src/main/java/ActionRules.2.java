public final class ActionRules {

  public static void removeSprite(CardGame component, CardGame proxy) {
    // The slot array is changed while the lock is held. Only the first slot holding this component
    // is cleared.
    ComponentUtil.acquireLock();

    for (int i = 0; i < Engine.maxEntries; i++) {
      if (((CardGame[]) proxy.slots[1])[i] == component) {
        ((CardGame[]) proxy.slots[1])[i] = null;
        break;
      }
    }

    releaseLock();
  }

  public static void paint(CardGame scrollBar, CardGame proxy) {
    switch (proxy.count) {
      case 140:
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
        applyShifts(ActionDispatcher.getIntAt(0, proxy), scrollBar, proxy.index, proxy.turn, proxy.cursor,
            proxy.step, proxy.selected != 0, proxy.pending != 0,
            ComponentUtil.getSlotValue(0, proxy) != 0,
            ComponentUtil.getSlotValue(1, proxy) != 0, list);
        break;
      }

      case 174: {
        TextBuffer buffer = (TextBuffer) proxy.slots[5];
        CardGame component = (CardGame) proxy.slots[4];

        int v1;

        if (buffer.chars[0] == 0) {
          v1 = 1;
        } else {
          v1 = 0;
        }

        if (v1 == 0) {
          if (component == null) {
            return;
          }

          // Multi-line text: draw only the lines that fall inside the clip area.
          if (proxy.selected != 0 && ComponentUtil.getSlotValue(2, proxy) > 1) {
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
            int firstLineHeight = lineHeight - ActionDispatcher.getLineGap(component);
            short ax = (short) (tx + scrollBar.cursor);
            short originY = scrollBar.selected;
            short ay = (short) (ty + originY);
            int visibility;

            if (ax >= scrollBar.step
                && (short) (ax + w - 1) <= (short) (scrollBar.step + scrollBar.turn - 1)) {
              visibility = 1;
            } else {
              visibility = 0;
            }

            short top = scrollBar.index;
            short bottom = (short) (scrollBar.index + scrollBar.mode - 1);
            // Bottom edge of the item in absolute coordinates; later clamped to the clip bottom so
            // iteration stops at the visible area.
            short limit = (short) (ay + h - 1);
            int hidden = top - ay;
            int line = firstLine;
            int y = ay;

            if (hidden > 0) {
              y = ay + hidden;

              // Pixels scrolled off above the clip are skipped: the first line is shorter by the
              // line gap, then whole lines follow. Example: lineHeight 12, gap 2, hidden 25 gives
              // firstLineHeight 10, so line = firstLine + 1 + (25 - 10) / 12 = firstLine + 2.
              if (hidden > firstLineHeight) {
                line = firstLine + 1 + (hidden - firstLineHeight) / lineHeight;
                // Once the first line is skipped, every remaining line uses the full line height.
                firstLineHeight = lineHeight;
              }
            }

            // Nothing to draw when the scroll puts the first visible line past the last line.
            if (line > maxLines - 1) {
              return;
            }

            if (limit > bottom) {
              limit = bottom;
            }

            // The text origin moves down by the skipped lines so the lines drawn keep their
            // unscrolled positions.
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
              // Each line range packs the inclusive end index in the high 16 bits and the start
              // index in the low 16 bits. Example: 0x00050002 draws characters 2..5, which is 4
              // characters.
              int rangeEnd = lineRanges[line] >> 16;
              int rangeStart = lineRanges[line] & 0xFFFF;
              ComponentUtil.playSequence(scrollBar, buffer, (short) (tx + scaleDelta(align, w, lineWidths[line])),
                  textY, rangeStart, rangeEnd - rangeStart + 1, component);
              textY += lineHeight;
              line++;
              lineTop = lineBottom;
              lineBottom += lineHeight;
            } while (line < maxLines && lineTop <= maxY);

            // Reset so later draws through this scrollBar do not inherit the last line's
            // visibility.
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

          // Phase 1 means the whole text box lies inside the clip. A partly overlapping box is
          // still drawn with phase 0, and a box outside the clip is skipped.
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
          // Reset after drawing so phase does not leak into other components.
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
        // fill and overlays need all 8.
        int segmentCount = ((short[]) ((CardGame) proxy.slots[6]).slots[1]).length >> 3;
        CardGame skin = (CardGame) proxy.slots[6];
        CardGame hostScreen = (CardGame) skin.slots[0];

        short topHeight = Engine.cell(0, 3, (short[]) skin.slots[1]);
        short topEdgeHeight = Engine.cell(1, 3, (short[]) skin.slots[1]);
        short leftWidth = Engine.cell(0, 2, (short[]) skin.slots[1]);
        short rightWidth = Engine.cell(2, 2, (short[]) skin.slots[1]);
        // Used to place the right piece flush with the frame's right edge; it is derived from the
        // segment 2 cell values.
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

        // When the box is shorter than the top and bottom pieces together, the pieces are shrunk
        // to fit. A piece smaller than half the height keeps its size and the other piece takes
        // the rest; otherwise both get half. Example: height 9, top 6, bottom 6 gives 4 and 5.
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

          // Edge pieces may not be taller than their fitted corners.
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

        // The same fitting is done horizontally for the left and right widths. The bottom corners
        // then take the fitted side widths.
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

        if (segmentCount >= 8) {
          int fillHeight = middleHeight;

          // The top colour band of the fill is at most 17 pixels high; the optional overlay sits
          // right below it.
          if (17 < middleHeight) {
            fillHeight = 17;
          }

          Engine.fillRect((short) middleX, (short) middleY, (short) middleWidth, (short) middleHeight, true,
              ((short[]) proxy.slots[7])[0],
              ((short[]) proxy.slots[7])[1],
              ((short[]) proxy.slots[7])[2],
              scrollBar);

          int overlayWidth;

          // Overlay and mark sizes are clipped to the middle area so they never spill past the
          // frame.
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

            // When the mark is narrower than its source, the source x moves right by the
            // difference so the right-hand part of the image shows.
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

        // The source x moves by however much the right piece was shrunk, so its outer right edge
        // stays visible.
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

          // The bottom edge is drawn from its lower source rows when shrunk, keeping the outer
          // border.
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

        // After the frame, the default painting runs for the same proxy.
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

        // Selected maps to bit 17 and pending to bit 16; both are ORed with 0xff before the
        // transform is built.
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

        // With neither flip property set, the image is drawn directly at the proxy's draw bounds.
        // Otherwise it is scaled from the full image size into the proxy rectangle.
        if (ComponentUtil.getSlotValue(0, proxy) == 0 && ComponentUtil.getSlotValue(1, proxy) == 0) {
          drawSprite(image, ComponentUtil.getOffsetX(proxy), Engine.getOffsetY(proxy), (short) 0, (short) 0,
              ComponentUtil.getCursor(proxy), ActionDispatcher.getX(proxy), transform, scrollBar);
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
    // For type 35, content depends only on whether slot 1 is set. Every other type uses a non-zero
    // mode.
    if (proxy.count != 35) {
      return proxy.mode != 0;
    }

    if ((CardGame) proxy.slots[1] != null) {
      return true;
    }

    return false;
  }

}
