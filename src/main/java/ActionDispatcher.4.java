import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ActionDispatcher {

    public static void applyNodeStep(byte step, CardGame node) {
        switch (node.count) {
            case 123:
                if (((CardGame) node.slots[2]).mode != 0) {
                    ActionRules.applyAllChildren((CardGame) node.slots[0]);
                }

                if (step == 8) {
                    CardGame table = Engine.getHolder((CardGame) node.slots[1]);
                    CardGame node1 = (CardGame) ((CardGame) node.slots[2]).slots[19];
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

                    for (int i = 0; i < getDepth(node1); ++i) {
                        CardGame panelNode1 = ComponentUtil.findSlot((byte) i, node1);
                        if (getKindByte(panelNode1) != 0 && getKindByte(panelNode1) != 2) {
                            boolean flag = false;
                            for (int j = 0; j < ((Vector) node.slots[4]).size(); ++j) {
                                if (panelNode1 == (CardGame) ((Vector) node.slots[4]).elementAt(j)) {
                                    flag = true;
                                    break;
                                }
                            }

                            CardGame panelNode2 = ((CardGame[]) table.slots[4])[(byte) i];
                            copyBuffer((ByteQueue) panelNode1.slots[3], states);

                            if (states.data[5] == 0 || !flag) {
                                ActionRules.forwardUpdate(panelNode, dealerCards, playerCards, panelNode2);
                            }

                            if (states.data[6] == 0 || !flag) {
                                ComponentUtil.updateArea(panelNode, dealerCards, playerCards, panelNode2);
                            }
                        }
                    }

                    for (int i = 0; i < ((Vector) node.slots[4]).size(); ++i) {
                        CardGame panelNode3 = (CardGame) ((Vector) node.slots[4]).elementAt(i);
                        byte panelNodeLabel = indexOf2(panelNode3, node1);

                        copyBuffer((ByteQueue) panelNode3.slots[3], states);

                        CardGame panelNode4 = ((CardGame[]) table.slots[4])[panelNodeLabel];
                        boolean betSide = states.data[5] != 0;
                        boolean castOff = states.data[6] != 0;

                        CardGame panelNode5 = (CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[0];
                        if (betSide) {
                            applyEntry((byte) 8, Engine.getChild(3, (CardGame) ((CardGame) panelNode4.slots[5]).slots[11]), panelNode5);
                        }

                        if (castOff) {
                            applyEntry((byte) 8, Engine.getChild(3, (CardGame) ((CardGame) panelNode4.slots[6]).slots[11]), panelNode5);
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
                    ComponentUtil.useResource(Engine.getResource((CardGame) node.slots[1]));
                }

                ComponentUtil.forwardOrNotify(step, node);
                return;
            case 165:
                if (step == 10) {
                    ComponentUtil.useResource(Engine.getResource((CardGame) node.slots[1]));
                }

                ComponentUtil.forwardOrNotify(step, node);
                return;
            case 201:
                if (step == 9) {
                    CardGame panelNode = Engine.getHolder((CardGame) node.slots[1]);
                    for (int i = 0; i < ActionRules.getCounter(0, panelNode); ++i) {
                        ComponentUtil.updateButtons((byte) 1, ((CardGame[]) panelNode.slots[4])[(byte) i]);
                    }

                    CardGame panelNode1 = (CardGame) ((CardGame) node.slots[2]).slots[19];
                    int num = 0;
                    CardGame html = (CardGame) ((CardGame) node.slots[3]).slots[4];
                    byte htmlLabel = indexOf2(html, panelNode1);

                    int curIndex = 0;
                    for (int i = 0; i < 2; ++i) {
                        byte htmlLabel1;
                        do {
                            html = ActionRules.nextChild(html, panelNode1);

                            htmlLabel1 = indexOf2(html, panelNode1);

                            if (getKindByte(html) != 0) {
                                int dealerNode = htmlLabel1;
                                if (isZeroCount((CardGame) ((CardGame) ComponentUtil.getActiveState().slots[12]).slots[9])) {
                                    if (htmlLabel1 == 0) {
                                        dealerNode += 2;
                                    } else {
                                        dealerNode = 4;
                                    }
                                }

                                Engine.addAt(((CardGame[]) node.slots[5])[dealerNode + num], curIndex * 203, 350, (CardGame) node.slots[4]);
                                curIndex++;
                            }
                        } while (htmlLabel1 != htmlLabel);
                        num = 5;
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

    public static short[] createHeaderTable(short helper, byte str_highlighting, byte text_base_color, byte text_shadow_color) {
        short[] header = new short[(8 + helper) + ((1 + helper * str_highlighting * text_shadow_color) >> 1)];
        header[0] = helper;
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
        switch (game.count) {
            case 2:
                ComponentUtil.syncLoopState(node, game);
                return;
            case 3:
                ComponentUtil.initLayout(node, game);
                int backClipP = Engine.readInt(node);
                setShortAt(5, readByte(node), game);

                if (backClipP >= 0) {
                    Engine.setSelected(backClipP, false, game);
                }

                return;
            case 4:
                game.slots[3] = null;
                ActionRules.loadFlags(node, game);
                CardGame source = (CardGame) ActionRules.decodeValue((byte) 37, true, false, node);
                game.slots[5] = source;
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
                short helper = ComponentUtil.readShort(node);
                short[] qt = Engine.readBytes((int) helper, node);
                game.slots[2] = qt;
                ((Vector) game.slots[1]).setSize(helper / 2);
                return;
            case 63:
                short[] pid = (short[]) ActionRules.decodeValue((byte) 52, false, false, node);
                game.slots[1] = pid;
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
                CardGame myNode = (CardGame) ActionRules.decodeValue((byte) 37, true, false, node);
                game.slots[0] = myNode;
                if (game.slots[1] instanceof CardGame && ActionRules.isChainReachable(((CardGame) game.slots[1]).count, (short) 22)) {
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
                CardGame sndGame = readPayload(node, (CardGame) game.slots[0]);
                game.slots[0] = sndGame;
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
                TextBuffer textBuffer = (TextBuffer) ActionRules.decodeValue((byte) 35, false, false, node);
                game.slots[5] = textBuffer;
                int bufMode = countChars(((TextBuffer) game.slots[5]).chars);
                ((int[]) game.slots[3])[0] = bufMode;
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
                int offset = ComponentUtil.writeBytes(node, 17, bytes, writeString("", bytes, 0)) + tableSize;
                if (extraLength > 0) {
                    bytes[offset++] = 0;
                    bytes[offset++] = 0;
                    bytes[offset++] = (byte) (extraLength >>> 8);
                    bytes[offset++] = (byte) (extraLength & 0xff);
                    offset = ComponentUtil.writeBytes(node, extraLength + 4, bytes, writeString("", bytes, offset));
                }

                writeString("", bytes, ComponentUtil.writeBytes(node, dataLength - 21, bytes, writeString("", bytes, ComponentUtil.writeBytes(node, 4, bytes, offset))));

                CardGame byteqNode = (CardGame) ActionRules.decodeValue((byte) 33, false, false, node);
                if (byteqNode != null) {
                    ComponentUtil.loadImage(bytes, Engine.toBytes(byteqNode), game);
                } else {
                    ComponentUtil.loadImage(bytes, null, game);
                }

                Object stored = keepBytes ? bytes : null;
                game.slots[0] = stored;
                return;
            default:
                readRecord(node, game);
                return;
        }
    }

    public static void attachNode(CardGame nextNode, CardGame chain) {
        switch (chain.count) {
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
            Engine.setCounter(0, ActionRules.getBetPosition(source) / getX(ComponentUtil.getSlotAt(0, source)), list);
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
        if (node.count != 33) {
            ComponentUtil.acquireLock();
            boolean flagSet = node.phase != 0;
            ActionRules.releaseLock();
            return flagSet;
        }

        return !(node.phase == 0);
    }

}
