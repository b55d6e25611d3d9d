import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class ActionRules
{

	public final static boolean isEnabled(CardGame paramCardGame1)
	{
		switch (paramCardGame1.count)
		{
			case 9:
				if ((ActionDispatcher.isPairReady(paramCardGame1))&&((CardGame) paramCardGame1.slots[26]!=null)&&(isEnabled((CardGame) paramCardGame1.slots[26])))
					return ActionDispatcher.allChildrenReady((CardGame) paramCardGame1.slots[28]);
				break;
			case 10:
                                if ((CardGame) paramCardGame1.slots[4]==null)
                                    return false;
                                if (isEnabled((CardGame) paramCardGame1.slots[4])) {
                                    return true;
                                }
				break;
			case 14:
			case 138:
			case 151:
			case 179:
				return ActionDispatcher.isPairReady(paramCardGame1);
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
				if (((CardGame) paramCardGame1.slots[2]!=null) && (isEnabled((CardGame) paramCardGame1.slots[2])) && ((CardGame) paramCardGame1.slots[3]!=null) && (isEnabled((CardGame) paramCardGame1.slots[3]))) { return true; }
				break;
			case 35:
				if (((CardGame) paramCardGame1.slots[1]!=null)&&(isEnabled((CardGame) paramCardGame1.slots[1]))) {
					return true;
				}
				break;
			case 76:
				if (((CardGame) paramCardGame1.slots[1]!=null)&&(isEnabled((CardGame) paramCardGame1.slots[1])))
					return true;
				break;
			case 124:
				if (((CardGame) paramCardGame1.slots[1]!=null)&&(isEnabled((CardGame) paramCardGame1.slots[1])))
					return true;
				break;
			case 144:
				if (((CardGame) paramCardGame1.slots[0]!=null)&&(isEnabled((CardGame) paramCardGame1.slots[0])))
					return true;
				break;
			case 181:
				// The (byte) cast compares only the low 8 bits of phase.
				if ((byte) paramCardGame1.phase == 6)
					return true;
				break;
			default:
				{
					boolean temp_state;
                                        if ((CardGame) paramCardGame1.slots[15]==null)
                                            temp_state=true;
                                        else
                                            temp_state=isEnabled((CardGame) paramCardGame1.slots[15]);
					if(ActionDispatcher.isPairReady(paramCardGame1) && temp_state)
						return true;
				}
				break;
		}
		return false;
	}

	public final static void clearSlot(byte paramByte, CardGame paramCardGame1)
	{
		// Unlinking reads the entry at paramByte, so it must run before the entry is nulled. An
		// empty slot makes this a no-op, so repeat calls are harmless.
		if (((CardGame[])paramCardGame1.slots[0])[paramByte]==null) return;
		ComponentUtil.unlinkSlot(paramByte, paramCardGame1);
		((CardGame[])paramCardGame1.slots[0])[paramByte] = null;
	}

	public final static void drawSprite(CardGame paramCardGame1, short paramShort1, short paramShort2, short paramShort3, short paramShort4, short paramShort5, short paramShort6, int paramInt, CardGame paramCardGame2)
	{
		short s1 = (short)(paramShort1+paramCardGame2.cursor);
		short s2 = (short)(paramShort2+paramCardGame2.selected);
		int i = (paramInt & 0x70000);
		// transforms 4 to 7 swap width and height
		boolean bool = (i == 327680) || (i == 393216) || (i == 458752) || (i == 262144);
		short s3;
		short s4;
		short s5;
		short s6;
		if (bool)
		{
			s3 = s1;
			s4 = s2;
			s5 = paramShort6;
			s6 = paramShort5;
		} else
		{
			s3 = s1;
			s4 = s2;
			s5 = paramShort5;
			s6 = paramShort6;
		}
		// clip the area to the target's visible rectangle
		if (paramCardGame2.phase == 0)
		{
			short j = paramCardGame2.step;
			short k = paramCardGame2.index;
			int i1 = j+paramCardGame2.turn;
			int i2 = s3 + s5;
			int i3 = k + paramCardGame2.mode;
			int i4 = s4 + s6;
			if (j>s3) s3=j;
			if (k>s4) s4=k;
			if (i1<i2) i2=i1;
			if (i3<i4) i4=i3;
			s5 = (short)(i2- s3);
			s6 = (short)(i4 - s4);
		}
		// Nothing is drawn when clipping leaves no area or a negative one. drawRegion needs a
		// positive width and height.
		if ((s5<=0)||(s6<=0)) return;
		boolean flag1 = isSpecialState(paramInt);
		boolean flag2 = Engine.isMirrored(paramInt);
		int i4;
		int i5;
		if (bool)
		{
			// When the source is flipped, the trimmed part comes off the far end. The offset is
			// then the width cut from the right, not from the left.
			if (flag1) {
				i4 = paramShort3 + (s2 + paramShort5 - (s4 + s6));
			} else {
				i4 = paramShort3 + (s4 - s2);
			}
			if (flag2) {
				i5 = paramShort4 + (s1 + paramShort6 - (s3 + s5));
			} else {
				i5 = paramShort4 + (s3 - s1);
			}
		}
		else
		{
			if (flag1) {
				i4 = paramShort3 + (s1 + paramShort5 - (s3 + s5));
			} else {
				// Unflipped case, using the example above: the 5 pixels clipped on the left
				// advance the source x by 5.
				i4 = paramShort3 + (s3 - s1);
			}
			if (flag2) {
				i5 = paramShort4 + (s2 + paramShort6 - (s4 + s6));
			} else {
				i5 = paramShort4 + (s4 - s2);
			}
		}
		ActionDispatcher.setClipRect(s3,s4,s5,s6, paramCardGame2);
		Graphics g=(Graphics)paramCardGame2.slots[2];
		// Anchor 20 is Graphics.TOP | Graphics.LEFT, so (s3, s4) is the top-left corner of the
		// clipped area on screen. Bits 16 to 18 of paramInt, shifted down, give the transform 0 to
		// 7 that drawRegion expects.
		g.drawRegion((Image)paramCardGame1.slots[1], i4, i5, s5, s6, (paramInt & 0x70000) >>> 16, s3, s4, 20);
	}

	public final static void setSelection(byte paramByte, CardGame paramCardGame1)
	{
		// Writes and flags the active state only on a real change. Setting the same value again
		// costs nothing.
		if ((byte)ComponentUtil.getSlotValue(0, paramCardGame1) != paramByte)
		{
			ActionDispatcher.setShortAt(0, paramByte, paramCardGame1);
			if (ComponentUtil.hasMode(paramCardGame1))
				ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState());
		}
	}

	public final static void refresh(CardGame paramCardGame1)
	{
            switch (paramCardGame1.count) {
                case 9:
				if (((CardGame) paramCardGame1.slots[7] == null) || !(ActionDispatcher.isChildActive((CardGame) paramCardGame1.slots[7])))
				{
					Engine.clearNodeState(paramCardGame1);
					Engine.addChild((CardGame) paramCardGame1.slots[11], ((CardGame)ComponentUtil.getActiveState().slots[8]));
					if (!Engine.hasPendingRemoval(paramCardGame1))
                                                if  (!ActionDispatcher.isNodeEmpty((CardGame) paramCardGame1.slots[16]))
                                                    Engine.applyStateCode((byte)1, paramCardGame1);
				}
			break;
                case 14:
                case 84:
                case 138:
                case 151:
                case 179:
					Engine.clearNodeState(paramCardGame1);
                    break;
                case 25:
				Engine.addChild((CardGame) paramCardGame1.slots[11], ((CardGame)ComponentUtil.getActiveState().slots[8]));
                                  // The layout is updated only when turn is nonzero. Counter 8 is
                                  // used when it is nonzero; when it is 0, a computed index takes
                                  // its place.
                                  if (paramCardGame1.turn != 0)
				{
					int i;
					if (getCounter(8,paramCardGame1)==0) i=ComponentUtil.computeIndex(paramCardGame1);
					else i=getCounter(8,paramCardGame1);
					Engine.setSelected(i,false,(CardGame)paramCardGame1.slots[16]);
                                        updateLayout(true,paramCardGame1);
				}
				Engine.getTemplate().phase=1;
                                Engine.releaseNode((CardGame)paramCardGame1.slots[11]);
				break;
                case 27:
						ComponentUtil.advanceSelection(paramCardGame1);
						 // Refreshes everything only once the child's count at index 1 reaches 0.
						 boolean bool = getCountAt(1, (CardGame)(Engine.getEntry(4, (CardGame)paramCardGame1.slots[6])))==0;
						 if (bool)
                                                     ActionDispatcher.refreshAll(false,paramCardGame1);
                                    break;
                case 91:
                case 186:
					Engine.clearNodeState(paramCardGame1);
                                        Engine.releaseNode((CardGame)paramCardGame1.slots[16]);
                                        Engine.releaseNode((CardGame)paramCardGame1.slots[17]);
                                        break;
                case 198:
					Engine.clearNodeState(paramCardGame1);
                                        Engine.releaseNode((CardGame)paramCardGame1.slots[16]);
                    break;
                default:
						ComponentUtil.advanceSelection(paramCardGame1);
                             break;
            }
	}

	public static void initNodes(CardGame template)
	{
            // slots[11] is built only once. Type 9 gets a 169 node. All other types get a 108 node
            // with phase 0. Either way the node points back to the template through its slots[5].
            if (template.slots[11]==null)
            {
                    CardGame temp=ComponentUtil.getActiveState();
		if (template.count!=9) {
		template.slots[11]=new CardGame(108);
		((CardGame)template.slots[11]).phase=0;
		} else
		template.slots[11]=new CardGame(169);
		((CardGame)template.slots[11]).slots[5]=template;
					setDimensions(
							ComponentUtil.getOffsetX(temp), Engine.getOffsetY(temp),
							ComponentUtil.getCursor(temp),
							ActionDispatcher.getX(temp),  ((CardGame)template.slots[11]));
                                                Engine.initFrames(template);
            }
            if (template.slots[12]!=null) {
                ((CardGame)template.slots[10]).slots[0]=(CardGame)Engine.getEntry(1, (CardGame)template.slots[6]);
                ((CardGame)template.slots[9]).slots[0]=(CardGame)Engine.getEntry(2, (CardGame)template.slots[6]);

                ComponentUtil.linkChild((CardGame)template.slots[11], (CardGame)template.slots[12]);
                }
                // The node in slots[2] is linked under slots[11] and then disabled.
                if (template.slots[2]!=null) {
                ComponentUtil.linkChild((CardGame)template.slots[11], (CardGame)template.slots[2]);
                ActionDispatcher.setEnabled(false, (CardGame)template.slots[2]);
		}
	}

        public final static void closeAll(CardGame paramCardGame1)
        {
            // The bound is re-read on every pass, so a change to counter 0 while closing alters
            // how many children get closed.
            for (int i = 0; i < getCounter(0,paramCardGame1); i++)
		closeChild(false, ((CardGame[])paramCardGame1.slots[1])[i]);
        }

	// writes the decimal digits right-aligned before index 15 and returns the first index
	public static int formatNumber(short[] paramArrayOfShort, int paramInt)
	{
		boolean negative = false;
		if (paramInt < 0)
		{
			negative = true;
			paramInt = -paramInt;
		}
		int pos = 15;
		paramArrayOfShort[15] = 0;
		// do-while, so 0 still writes one digit '0' at index 14.
		do
		{
			pos--;
			paramArrayOfShort[pos] = (short)(48 + paramInt % 10);
			paramInt /= 10;
		} while (paramInt != 0);
		if (negative)
		{
			pos--;
			paramArrayOfShort[pos] = 45;
		}
		return pos;
	}

	public static void bindActiveNodes(CardGame paramCardGame1, CardGame paramCardGame2)
	{
		for (CardGame node = (CardGame)paramCardGame2.slots[4]; node != null; node = (CardGame)node.slots[0])
		{
			if (ComponentUtil.hasMode(node))
				bindNode(paramCardGame1, node);
		}
	}

	public static void resetNode(CardGame paramCardGame1)
	{
		short type = paramCardGame1.count;
		if (type != 195)
		{
			if (type != 101)
			{
				if (type != 139)
				{
					Engine.setCounter(2, 0, paramCardGame1);
					paramCardGame1.mode = 1;
					return;
				}
				resetNode((CardGame)paramCardGame1.slots[0]);
				return;
			}
			Engine.resetSlot(0, paramCardGame1);
			return;
		}
		CardGame holder = (CardGame)paramCardGame1.slots[1];
		if (holder != null)
		{
			// Nothing to rewind when no Player is attached.
			if ((Player)holder.slots[2] == null)
				return;
			ComponentUtil.acquireLock();
			if (Engine.testPlayerFlag((byte)0, holder))
			{
				if (!ActionDispatcher.isPlayerReady(paramCardGame1) && !ActionDispatcher.isPending(paramCardGame1))
				{
					releaseLock();
					return;
				}
				if (Engine.testPlayerFlag((byte)1, holder))
				{
					ComponentUtil.acquireLock();
					paramCardGame1.step = 0;
					CardGame media = (CardGame)paramCardGame1.slots[1];
					ComponentUtil.acquireLock();
					ComponentUtil.prepareNode(media);
					playNode(media);
					releaseLock();
					resumeNode(paramCardGame1);
					ComponentUtil.setLooping(paramCardGame1.phase != 0, paramCardGame1);
					releaseLock();
				}
				else
				{
					ComponentUtil.stopNode(holder);
					paramCardGame1.step = 0;
				}
			}
			else
			{
				ComponentUtil.acquireLock();
				// Player.stop can throw. Swallowing it lets the rewind below still run. step 1
				// records that playback was interrupted.
				try {
					if (ActionDispatcher.isPlayerReady(paramCardGame1))
					{
						((Player)((CardGame)paramCardGame1.slots[1]).slots[2]).stop();
						paramCardGame1.step = 1;
					}
				} catch (Throwable localThrowable) {}
				releaseLock();
				try {
					// step is cleared before setMediaTime, so it stays 0 even if the seek throws.
					paramCardGame1.step = 0;
					((Player)holder.slots[2]).setMediaTime(0L);
				} catch (Throwable localThrowable) {}
			}
			releaseLock();
		}
	}

	public static void addItem(TextBuffer paramTextBuffer, int paramInt, boolean paramBoolean, CardGame paramCardGame1)
	{
		ActionDispatcher.pushEntry(new CardGame(paramCardGame1, (CardGame)paramCardGame1.slots[10], (CardGame)paramCardGame1.slots[9], paramTextBuffer, paramInt), paramBoolean, paramCardGame1);
	}

	public static CardGame getTarget(CardGame paramCardGame1)
	{
		switch (paramCardGame1.count)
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
				if (ComponentUtil.getSlotValue(3, (CardGame)paramCardGame1.slots[16]) != 0)
					return (CardGame)paramCardGame1.slots[16];
				return null;
			case 18:
			case 24:
			case 96:
				return (CardGame)Engine.getEntry(9, (CardGame)((CardGame)paramCardGame1.slots[3]).slots[1]);
			case 27:
				return (CardGame)Engine.getEntry(4, (CardGame)paramCardGame1.slots[6]);
			case 34:
				return (CardGame)paramCardGame1.slots[17];
			case 116:
			case 150:
			case 192:
			case 193:
				return (CardGame)Engine.getEntry(5, (CardGame)((CardGame)paramCardGame1.slots[3]).slots[1]);
			case 145:
				return (CardGame)paramCardGame1.slots[11];
			default:
				return null;
		}
	}

	public final static boolean isStateActive(CardGame paramCardGame1)
	{
		int i = getCounter(2, paramCardGame1);
		// Only counter values 2 and 3 count as active.
		return (i == 2) || (i == 3);
	}

	public final static void dispatchSlot(int paramInt, CardGame[] paramArrayOfCardGame)
	{
		CardGame localCardGame1 = paramArrayOfCardGame[0];
		CardGame localCardGame2 = ComponentUtil.getActiveState();
		switch (paramInt)
		{
			case 0:
                                CardGame temp=(CardGame)((CardGame)localCardGame2.slots[12]).slots[18];
                                Engine.linkNodes(Engine.getNodeAt(0, localCardGame1), temp);
				break;
			case 1:
                                temp=(CardGame)((CardGame)localCardGame2.slots[12]).slots[19];
			        Engine.linkNodes(Engine.getNodeAt(1, localCardGame1), temp);
				break;
			case 4:
                                temp=(CardGame)((CardGame)localCardGame2.slots[12]).slots[9];
			        Engine.linkNodes(Engine.getNodeAt(4, localCardGame1), temp);
				break;
			case 5:
                                temp=(CardGame)((CardGame)localCardGame2.slots[12]).slots[2];
			        Engine.linkNodes(Engine.getNodeAt(5, localCardGame1), temp);
				break;
			case 6:
                                temp=(CardGame)((CardGame)localCardGame2.slots[12]).slots[21];
			        Engine.linkNodes(Engine.getNodeAt(6, localCardGame1), temp);
				break;
			case 7:
                                temp=(CardGame)((CardGame)localCardGame2.slots[12]).slots[8];
			        Engine.linkNodes(Engine.getNodeAt(7, localCardGame1), temp);
				break;
			// Indices 2 and 3 and any unlisted index link nothing.
			case 2:
			case 3:
			default:
				break;
		}
	}

	public static void init(CardGame paramCardGame1)
	{
		// pending -1, null slots[9] and fresh shorts are set before the node is registered under
		// menuRoot.
		ActionDispatcher.markDirty(paramCardGame1);
		paramCardGame1.pending = -1;
		paramCardGame1.slots[9] = null;
		// 33 shorts of per-node values, read and written through setShortAt.
		paramCardGame1.slots[10] = new short[33];
		ActionDispatcher.setShortAt(4, (short)1, paramCardGame1);
                ActionDispatcher.setShortAt(2, (short)1, paramCardGame1);

		Engine.setValue(1, 0, paramCardGame1);
		ActionDispatcher.setShortAt(5, (short)1, paramCardGame1);
		ActionDispatcher.setShortAt(7, (short)0, paramCardGame1);

		CardGame temp=new CardGame(197);
		paramCardGame1.slots[8] = temp;
		Engine.menuRoot.slots[2] = paramCardGame1;
		paramCardGame1.slots[6] = paramCardGame1;
		short[] tempshort=(short[])Engine.spriteListRoot.slots[1];
		setDimensions(tempshort[0],tempshort[1], tempshort[2], tempshort[3], paramCardGame1);
                Engine.menuRoot.slots[1] = paramCardGame1;
		CardGame tempChildrenNode=Engine.menuRoot;
		// The shared children node under menuRoot is created once and then reused by later init
		// calls.
		if (tempChildrenNode.slots[4] == null) {
			tempChildrenNode.slots[4] = new CardGame(128);
		}
		// Entry 0 holds the creation time in milliseconds. Entry 1 starts at 0.
		paramCardGame1.slots[9] = new long[2];
		((long[])paramCardGame1.slots[9])[0] = System.currentTimeMillis();
		((long[])paramCardGame1.slots[9])[1] = 0L;
	}

	public final static void refreshSlots(byte paramByte, CardGame paramCardGame1)
	{
		switch (paramByte)
		{
			case 0:
					for (int i = 0; i < 5; i++) {
						ActionDispatcher.setEnabled(false, (CardGame)((CardGame[])paramCardGame1.slots[0])[i].slots[11]);
					}
					break;
                        case 2:
					for (int i=0;i<=2;i++) {
						ActionDispatcher.setEnabled(true, (CardGame)((CardGame[])paramCardGame1.slots[0])[i].slots[11]);
	                }
					ActionDispatcher.setEnabled(false, (CardGame)((CardGame[])paramCardGame1.slots[0])[3].slots[11]);
					ActionDispatcher.setEnabled(false, (CardGame)((CardGame[])paramCardGame1.slots[0])[4].slots[11]);
                    break;
                        case 3:
    					ActionDispatcher.setEnabled(true, (CardGame)((CardGame[])paramCardGame1.slots[0])[3].slots[11]);
    					ActionDispatcher.setEnabled(false, (CardGame)((CardGame[])paramCardGame1.slots[0])[4].slots[11]);
                        break;
                        case 4:
                				ActionDispatcher.setEnabled(true, (CardGame)((CardGame[])paramCardGame1.slots[0])[4].slots[11]);
					break;
                        default:
					break;
                    }
            }

	public final static int getFlags2(CardGame paramCardGame1)
	{
		// The shift by 0 has no effect; the result is just counter 1.
		return getCounter(1, paramCardGame1) << 0;
	}

	public static void notifySlot(byte paramByte, CardGame paramCardGame1)
	{
		performAction((byte)2, false, ((CardGame[])paramCardGame1.slots[4])[paramByte]);
	}

	public final static void performAction(byte paramByte, boolean paramBoolean, CardGame paramCardGame1)
	{
		switch (paramByte)
		{
			case 1:
                            ComponentUtil.updateButtons((byte)1, paramCardGame1);
				break;
			case 0:
				{
					CardGame temp = (CardGame)ComponentUtil.getLayerBase().slots[8];
					CardGame temp2 = ComponentUtil.findSlot((byte)ComponentUtil.getSlotValue(5, paramCardGame1), temp);
					temp2.mode=1;
                                    ComponentUtil.updateButtons((byte)0, paramCardGame1);
					if (!paramBoolean) {
						temp = (CardGame)ComponentUtil.getActiveState().slots[12];
                                                temp = (CardGame)temp.slots[12];
						ActionDispatcher.toggleSeatFlag(7,false,temp);
					}
					break;
				}
				case 4:
                    ComponentUtil.updateButtons((byte)2, paramCardGame1);
                    break;
			case 3:
				if (paramCardGame1.count== 137) {
								ComponentUtil.applyLocale(new TextBuffer(), (CardGame)paramCardGame1.slots[13]);
								ComponentUtil.applyLocale(new TextBuffer(), (CardGame)paramCardGame1.slots[9]);
						ActionDispatcher.setEnabled(false, (CardGame)paramCardGame1.slots[7]);
						ActionDispatcher.setShortAt(4, (short)1, paramCardGame1);
				} else {
					ActionDispatcher.setEnabled(false, (CardGame)paramCardGame1.slots[7]);
					ActionDispatcher.setShortAt(4, (short)1, paramCardGame1);
				}
				break;
			case 5:
							ComponentUtil.handleEvent(paramCardGame1);
					break;
		}
	}

	public final static int getPlayerState(CardGame paramCardGame1){
		// Returns 0 when no Player is attached. The state is read while the lock is held.
		int i;
		ComponentUtil.acquireLock();
		i=0;
		if (paramCardGame1.slots[2]!=null) {
			i=((Player)paramCardGame1.slots[2]).getState();
		}
		releaseLock();
		return i;
	}

	public static void computeOffset(short[] paramArrayOfShort, CardGame paramCardGame1, boolean paramBoolean, CardGame paramCardGame2)
	{
		int i = 0;
		int j = 0;
		int k = 0;
		int m = 0;
		CardGame localCardGame=(CardGame)paramCardGame1.slots[1];
		while ((localCardGame!=null)&&(localCardGame!=paramCardGame2)) {
			k+=ComponentUtil.getOffsetX(localCardGame)-ComponentUtil.getSlotValue(0, localCardGame);
			m+=(Engine.getOffsetY(localCardGame)-ComponentUtil.getSlotValue(1, localCardGame));
			localCardGame=(CardGame) localCardGame.slots[1];
		}
		if (localCardGame==null) {
			paramArrayOfShort[0]=0;
			paramArrayOfShort[1]=0;
			return;
		}
		k+=(ComponentUtil.getOffsetX(paramCardGame1)-ComponentUtil.getSlotValue(0, paramCardGame2));
		m+=(Engine.getOffsetY(paramCardGame1)-ComponentUtil.getSlotValue(1, paramCardGame2));
		i = k + ComponentUtil.getCursor(paramCardGame1) - paramCardGame2.cursor;
		j = m + ActionDispatcher.getX(paramCardGame1) - paramCardGame2.step;
		boolean bool1 = ComponentUtil.getCursor(paramCardGame1) > paramCardGame2.cursor;
		boolean bool2 = ActionDispatcher.getX(paramCardGame1) > paramCardGame2.step;
		int n = 0;
		int i1 = 0;
		// When the element is larger than the container on an axis, paramBoolean chooses which
		// edge to align to. Otherwise the offset is set only if the element sticks out past the
		// start (negative) or the end (positive), and the end wins.
		if (bool1)
		{
			n = paramBoolean ? i : k;
		}
		else
		{
			if (k < 0)
			{
				n = k;
			}
			if (i > 0)
			{
				n = i;
			}
		}
		if (bool2)
		{
			i1 = paramBoolean ? j : m;
		}
		else
		{
			if (m < 0)
			{
				i1 = m;
			}
			if (j > 0)
			{
				i1 = j;
			}
		}
		paramArrayOfShort[0] = ((short)n);
		paramArrayOfShort[1] = ((short)i1);
	}

	public final static void updateMode(CardGame paramCardGame1)
	{
		Engine.setCounter(2, getCounter(2, paramCardGame1) + 1,paramCardGame1);
		CardGame localCardGame1 = (CardGame)paramCardGame1.slots[1];
		int targetMoves = 0;
		switch (ComponentUtil.getSlotCount(localCardGame1)) {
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
		switch (ComponentUtil.getSlotCount(localCardGame1)) {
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
		if ((getCounter(2, paramCardGame1) % targetMoves == 0) && (getCounter(1, paramCardGame1) < targetCap)) {
			boolean capped = false;
			// When the owner's counter 1 is 2, the owner's counter 7 sets a lower ceiling: 1 gives
			// 3, 2 gives 5, 3 gives 6.
			if (getCounter(1, (CardGame)paramCardGame1.slots[1]) == 2) {
				int level = getCounter(1, paramCardGame1);
				CardGame owner = (CardGame)paramCardGame1.slots[1];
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
				Engine.setCounter(1, getCounter(1, paramCardGame1)+1, paramCardGame1);
				// phase 1 marks a call that raised the level. Every other path leaves phase 0. The
				// new level is also copied into slot 0 of slots[1].
				paramCardGame1.phase=1;
                		Engine.setCounter(0, getCounter(1, paramCardGame1), localCardGame1);
				return;
			}
		}
		paramCardGame1.phase=0;
	}

	public static void collectSorted(Vector paramVector, int paramInt, CardGame paramCardGame1)
	{
		paramVector.removeAllElements();
		Vector localVector1 = new Vector(0, 32);
		ActionDispatcher.collectMatches(localVector1, paramInt, paramCardGame1);
		// collectMatches must yield at least one element, because elementAt(0) throws on an empty
		// Vector.
		int j = (getCounter(3, (CardGame)localVector1.elementAt(0)));
		paramVector.insertElementAt((CardGame)localVector1.elementAt(0), 0);
		int k = 1;
		for (int m = 1; m < localVector1.size(); m++)
		{
			int n = ComponentUtil.compareNibbles(j, getCounter(3, (CardGame)localVector1.elementAt(m)));
			if (n == 0)
			{
				paramVector.insertElementAt((CardGame)localVector1.elementAt(m), k);
				k++;
			}
			else if (n < 0)
			{
				paramVector.removeAllElements();
				paramVector.insertElementAt((CardGame)localVector1.elementAt(m), 0);
				k = 1;
				j = getCounter(3, (CardGame)localVector1.elementAt(m));
			}
		}
		localVector1.removeAllElements();
		return;
	}

	public final static void closeStream(CardGame paramCardGame1)
	{
		try {
			((InputStream)paramCardGame1.slots[3]).close();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		// The slot is cleared even when close throws. Later calls then see null.
		paramCardGame1.slots[3] = null;
	}

    public final static void setPosition(short paramShort1, short paramShort2, CardGame paramCardGame1)
    {
            ActionDispatcher.setShortAt(0, paramShort1, paramCardGame1);
            // Flags the active state only for nodes that are themselves active.
            ActionDispatcher.setShortAt(1, paramShort2, paramCardGame1);
            if (ComponentUtil.hasMode(paramCardGame1)) { ActionDispatcher.setLowFlag(true, ComponentUtil.getActiveState()); }
    }

    public final static void setupAnim(CardGame paramCardGame1)
    {
        CardGame localCardGame = (CardGame)((CardGame)paramCardGame1.slots[2]).slots[1];
        paramCardGame1.slots[7] = (CardGame)Engine.getEntry(0, (CardGame)((CardGame)paramCardGame1.slots[3]).slots[1]);
        paramCardGame1.slots[4] = new CardGame((CardGame)Engine.getEntry(17, localCardGame), 67);
        CardGame temp = (CardGame)paramCardGame1.slots[4];
        short[] tempshort=ActionDispatcher.getSizeArray((CardGame)paramCardGame1.slots[7]);
        setDimensions(tempshort[0],tempshort[1], tempshort[2], tempshort[3], temp);
        paramCardGame1.slots[8] = (CardGame)Engine.getEntry(3, localCardGame);
    }

    public final static int getPenalty(CardGame paramCardGame)
    {
        switch (paramCardGame.count)
	{
            case 96:
                int localObject1=0;
		if ((byte)paramCardGame.mode==7)
                    localObject1 = -20;
                return localObject1;
            case 145:
		CardGame localCardGame = (CardGame)((CardGame)ComponentUtil.getActiveState().slots[12]).slots[2];
                // Type 145 applies the value only when hasEnoughChips allows it, and gives 0
                // otherwise.
                return hasEnoughChips(getCounter(1, paramCardGame), localCardGame)?
                (Integer)Engine.getEntry(4, (CardGame)((CardGame)paramCardGame.slots[3]).slots[1]) : 0;
            default:
                return (Integer)Engine.getEntry(4, (CardGame)((CardGame)paramCardGame.slots[3]).slots[1]);
            }
     }

    public final static void forwardUpdate(CardGame paramCardGame1, CardGame paramCardGame2, CardGame paramCardGame3, CardGame paramCardGame4) {
        ActionDispatcher.attachParts(paramCardGame1,paramCardGame2,paramCardGame3,(CardGame)paramCardGame4.slots[5]);
    }

}
