import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Generic game object; the type code given to each constructor selects its slot layout and setup.
 */
public final class CardGame implements PlayerListener {
    public Object[] slots;
    public short id;
    public short current;
    public short direction;
    public short focus;
    public short target;
    public short value;
    public short count;
    public short flag;
    public short index;

    public CardGame(int x, int y, int type) {
        switch (type) {
            case 0:
                Kernel.init((short) 0, 20, 0, -1, 11, 0, 0, -1, this);
                Support.setPosition(x, y, this);
                Kernel.setInt(7, 2, this);
                slots[19] = null;
                return;
            case 9:
                Kernel.init((short) 9, 33, 0, -1, 8, 0, 0, -1, this);
                Support.setPosition(x, y, this);
                current = 0;
                direction = 1;
                // This needs Game.state() to already hold in slot 12 a CardGame whose own slots
                // are filled; otherwise the cast or the index fails.
                slots[16] = (CardGame) ((CardGame) Game.state().slots[12]).slots[0];
                Kernel.setInt(7, 4, this);
                slots[2] = new CardGame(124);
                return;
            case 13:
                Kernel.init((short) 13, 17, 0, -1, 10, 0, 0, -1, this);
                Support.setPosition(x, y, this);
                Kernel.setInt(7, 2, this);
                slots[2] = new CardGame(124);
                return;
            case 15:
                Kernel.init((short) 15, 17, 0, -1, 10, 0, 0, -1, this);
                Support.setPosition(x, y, this);
                Kernel.setInt(7, 2, this);
                return;
            case 25:
                Kernel.init((short) 25, 25, 0, -1, 10, 0, 0, -1, this);
                Support.setPosition(x, y, this);
                Kernel.setInt(7, 2, this);
                // Slots 17, 18 and 19 copy references from entries 0, 2 and 9 of the state's
                // slot-12 object, so they share those objects rather than owning copies.
                slots[17] = (CardGame) ((CardGame) Game.state().slots[12]).slots[0];
                direction = 1;
                slots[18] = (CardGame) ((CardGame) Game.state().slots[12]).slots[2];
                slots[19] = (CardGame) ((CardGame) Game.state().slots[12]).slots[9];
                target = -1;
                current = -1;
                return;
            case 27:
                Kernel.init((short) 27, 18, 0, -1, 12, 0, 0, -1, this);
                Support.setPosition(x, y, this);
                Kernel.setInt(7, 2, this);
                slots[17] = null;
                slots[2] = new CardGame(124);
                slots[15] = new CardGame(76);
                return;
            case 30:
                Kernel.init((short) 30, 1, 0, -1, 0, -1, 0, -1, this);
                Tools.initBuffer(x, y, this);
                return;
            case 58:
                Kernel.init((short) 58, 17, 0, -1, 10, 0, 0, -1, this);
                Support.setPosition(x, y, this);
                Kernel.setInt(7, 2, this);
                slots[2] = new CardGame(124);
                slots[15] = new CardGame(76);
                return;
            case 84:
                Kernel.init((short) 84, 16, 0, -1, 8, 0, 0, -1, this);
                Support.setPosition(x, y, this);
                Kernel.setInt(7, 2, this);
                return;
            case 86:
                Kernel.init((short) 86, 17, 0, -1, 10, 0, 0, -1, this);
                Support.setPosition(x, y, this);
                Kernel.setInt(7, 2, this);
                // Bit 0x20 is added on top of the value 2 written just before, giving 0x22 when
                // getInt returns what was set.
                Kernel.setInt(7, Tools.getInt(7, this) | 0x20, this);
                slots[2] = new CardGame(124);
                slots[15] = new CardGame(76);
                return;
            case 91:
                Kernel.init((short) 91, 18, 0, -1, 9, 0, 0, -1, this);
                Support.setPosition(x, y, this);
                Kernel.setInt(7, 2, this);
                return;
            case 107:
                Kernel.init((short) 107, 17, 0, -1, 10, 0, 0, -1, this);
                Support.setPosition(x, y, this);
                Kernel.setInt(7, 2, this);
                slots[15] = new CardGame(76);
                return;
            case 122:
                Kernel.init((short) 122, 20, 0, -1, 10, 0, 0, -1, this);
                Support.setPosition(x, y, this);
                Kernel.setInt(7, 2, this);
                slots[2] = new CardGame(124);
                slots[15] = new CardGame(76);
                return;
            case 155:
                Kernel.init((short) 155, 2, 0, -1, 2, 0, 0, -1, this);
                slots[1] = null;
                Kernel.setInt(0, y, this);
                // When x is 0, slot 1 stays null rather than holding an empty array.
                if (x != 0) {
                    slots[1] = new int[x];
                }
                return;
            case 158:
                Kernel.init((short) 158, 18, 0, -1, 11, 0, 0, -1, this);
                Support.setPosition(x, y, this);
                Kernel.setInt(7, 2, this);
                direction = -1;
                Kernel.setInt(10, 0, this);
                slots[2] = new CardGame(124);
                slots[15] = new CardGame(76);
                return;
            case 161:
                Kernel.init((short) 161, 1, 0, -1, 3, 0, 0, -1, this);
                Kernel.setInt(0, x, this);
                Kernel.setInt(1, y, this);
                Kernel.setInt(2, -1, this);
                return;
            case 168:
                Kernel.init((short) 168, 19, 0, -1, 11, 0, 0, -1, this);
                Support.setPosition(x, y, this);
                Kernel.setInt(7, 2, this);
                slots[18] = null;
                return;
            case 186:
                Kernel.init((short) 186, 18, 0, -1, 9, 0, 0, -1, this);
                Support.setPosition(x, y, this);
                Kernel.setInt(7, 2, this);
                return;
            case 198:
                Kernel.init((short) 198, 17, 0, -1, 8, 0, 0, -1, this);
                Support.setPosition(x, y, this);
                Kernel.setInt(7, 2, this);
                return;
            default:
                // Any unlisted type is built as type 179 and, unlike the other positioned types,
                // gets no value written to int 7.
                Kernel.init((short) 179, 14, 0, -1, 8, 0, 0, -1, this);
                Support.setPosition(x, y, this);
                return;
        }
    }

    public CardGame(int type) {
        switch (type) {
            case 0:
            case 9:
            case 13:
            case 14:
            case 15:
            case 25:
            case 27:
            case 58:
            case 84:
            case 86:
            case 91:
            case 107:
            case 122:
            case 138:
            case 148:
            case 151:
            case 158:
            case 168:
            case 179:
            case 186:
            case 198:
                // All of these types share the same empty layout under id 148.
                Kernel.init((short) 148, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 1:
                Kernel.init((short) 1, 5, 0, -1, 0, -1, 0, -1, this);
                return;
            case 2:
                Kernel.init((short) 2, 3, 0, -1, 1, 0, 0, -1, this);
                Game.initList(this);
                return;
            case 3:
                Kernel.init((short) 3, 10, 6, 2, 4, 5, 0, -1, this);
                Support.initView(this);
                focus = -1;
                Support.setShortValue(3, (short) 1, this);
                Kernel.setValue(2, -1, this);
                Kernel.setValue(3, -1, this);
                Support.setShortValue(5, (short) 1, this);
                Support.setShortValue(3, (short) 0, this);
                return;
            case 4:
                Kernel.init((short) 4, 7, 2, 2, 1, 4, 0, -1, this);
                Support.initView(this);
                slots[6] = new int[1];
                return;
            case 5:
                Kernel.init((short) 5, 3, 0, -1, 0, -1, 0, -1, this);
                return;
            case 7:
                Kernel.init((short) 7, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 8:
                Kernel.init((short) 8, 10, 0, -1, 1, 0, 0, -1, this);
                slots[8] = new Vector(0, 32);
                return;
            case 10:
                Kernel.init((short) 10, 5, 0, -1, 3, 0, 0, -1, this);
                slots[2] = null;
                slots[3] = null;
                Kernel.setInt(2, 0, this);
                slots[1] = new Text();
                return;
            case 11:
                Kernel.init((short) 11, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 12:
                Kernel.init((short) 12, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 16:
                Kernel.init((short) 16, 7, 8, 2, 1, 5, 0, -1, this);
                Support.initView(this);
                focus = -1;
                Support.setShortValue(6, (short) -1, this);
                count = 0;
                return;
            case 17:
                Kernel.init((short) 17, 3, 0, -1, 1, 0, 0, -1, this);
                slots[1] = null;
                slots[2] = null;
                slots[1] = new CardGame[8];
                slots[2] = new CardGame[4];
                return;
            case 18:
            case 24:
            case 34:
            case 39:
            case 44:
            case 68:
            case 96:
            case 99:
            case 111:
            case 116:
            case 145:
            case 150:
            case 184:
            case 192:
            case 193:
                // These types all collapse to the same empty layout under id 99.
                Kernel.init((short) 99, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 21:
                Kernel.init((short) 21, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 22:
                Kernel.init((short) 22, 3, 0, -1, 0, -1, 0, -1, this);
                slots[0] = null;
                slots[1] = null;
                return;
            case 23:
            case 43:
            case 52:
                // Types 23, 43 and 52 all get the same empty layout under id 52 through this
                // constructor.
                Kernel.init((short) 52, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 26: {
                Kernel.init((short) 26, 2, 0, -1, 0, -1, 0, -1, this);
                slots[1] = null;
                value = 255;
                slots[0] = new CardGame(147);
                // The id is allocated and the object is published in the global slot 6 before its
                // channel array is attached.
                index = Tools.allocateId(this);
                Kernel.globals.slots[6] = this;
                CardGame[] channels = new CardGame[1];
                // Exactly one channel of type 195 is created.
                for (int n = 0; n < 1; n++) {
                    channels[n] = new CardGame(195);
                }
                slots[1] = channels;
                return;
            }
            case 28:
                Kernel.init((short) 28, 8, 0, -1, 6, 0, 0, -1, this);
                // This is a 52 by 52 int table, one row and one column per card of a full deck.
                slots[6] = new int[52][52];
                slots[1] = null;
                slots[2] = null;
                Kernel.setInt(1, 100, this);
                current = -1;
                flag = -1;
                index = 2;
                value = -1;
                count = 0;
                slots[7] = new Vector(0, 32);
                slots[3] = new ByteList();
                slots[4] = new ByteList();
                slots[5] = new CardGame(104);
                slots[2] = new byte[5];
                slots[1] = new byte[5];
                // Both five-byte arrays are reset only after they have been allocated.
                Tools.reset((byte[]) slots[2], 5);
                Tools.reset((byte[]) slots[1], 5);
                return;
            case 29:
                Kernel.init((short) 29, 2, 0, -1, 0, -1, 0, -1, this);
                slots[0] = new CardGame[13];
                for (int n = 0; n < ((CardGame[]) slots[0]).length; n++) {
                    ((CardGame[]) slots[0])[n] = null;
                }
                slots[1] = new CardGame(120);
                return;
            case 30:
                Kernel.init((short) 30, 1, 0, -1, 0, -1, 0, -1, this);
                Tools.initBuffer(0, 32, this);
                return;
            case 35:
                Kernel.init((short) 35, 2, 0, -1, 2, 0, 0, -1, this);
                Kernel.setInt(0, 92, this);
                value = 12;
                return;
            case 37:
                Kernel.init((short) 37, 11, 8, 2, 2, 5, 0, -1, this);
                Tools.initDeck(this);
                return;
            case 38:
                Kernel.init((short) 38, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 40:
                Kernel.init((short) 40, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 41:
                Kernel.init((short) 41, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 45:
                Kernel.init((short) 45, 2, 0, -1, 10, 0, 0, -1, this);
                slots[1] = null;
                // Int 0 and int 6 both start at 500, and int 2 and int 7 both start at 6.
                Kernel.setInt(0, 500, this);
                Kernel.setInt(6, 500, this);
                Kernel.setInt(8, -1, this);
                Kernel.setInt(3, -1, this);
                Kernel.setInt(2, 6, this);
                Kernel.setInt(7, 6, this);
                Kernel.setInt(4, 0, this);
                Kernel.setInt(1, -1, this);
                Kernel.setInt(9, 25, this);
                slots[1] = new boolean[5];
                // only the first entry starts enabled
                for (int n = 0; n < 5; n++) {
                    ((boolean[]) slots[1])[n] = n == 0;
                }
                return;
            case 46:
                Kernel.init((short) 46, 1, 0, -1, 0, -1, 0, -1, this);
                return;
            case 48: {
                Kernel.init((short) 48, 1, 0, -1, 0, -1, 0, -1, this);
                slots[0] = null;
                count = 12;
                value = 2;
                short[] variants = new short[6];
                variants[0] = 10;
                variants[1] = 12;
                variants[2] = 13;
                variants[3] = 15;
                variants[4] = 20;
                variants[5] = 4126;
                slots[0] = new short[6];
                for (int n = 0; n < 6; n++) {
                    ((short[]) slots[0])[n] = variants[n];
                }
                return;
            }
            case 49:
                Kernel.init((short) 49, 3, 0, -1, 0, -1, 0, -1, this);
                value = 1;
                slots[1] = new CardGame(30);
                slots[2] = new short[2];
                slots[0] = new CardGame[1];
                for (int n = 0; n < 1; n++) {
                    ((CardGame[]) slots[0])[n] = null;
                }
                return;
            case 51: {
                Kernel.init((short) 51, 2, 0, -1, 1, 0, 0, -1, this);
                slots[1] = new ByteList();
                Kernel.setInt(0, 0, this);
                ((ByteList) slots[1]).size = 0;
                ByteList deck = (ByteList) slots[1];
                // Capacity is reserved before size is set to 52, so the 52 writes below stay
                // inside data.
                Kernel.ensureCapacity(52, deck);
                deck.size = 52;
                // each card byte packs the suit in bits 4-5 and the rank in the low bits
                for (int rank = 0; rank < 13; rank++) {
                    for (int suit = 0; suit < 4; suit++) {
                        ((ByteList) slots[1]).data[rank * 4 + suit] = (byte) ((byte) (0 | (byte) suit << 4) & 0x30 | (byte) rank);
                    }
                }
                return;
            }
            case 53:
                Kernel.init((short) 53, 3, 0, -1, 3, 0, 0, -1, this);
                Game.initTable(this);
                slots[2] = null;
                return;
            case 54:
                Kernel.init((short) 54, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 55:
                Kernel.init((short) 55, 1, 0, -1, 0, -1, 0, -1, this);
                slots[0] = new Text();
                return;
            case 57:
                Kernel.init((short) 57, 6, 0, -1, 0, -1, 0, -1, this);
                slots[4] = new CardGame(170);
                slots[5] = new CardGame(17);
                ((CardGame) slots[4]).slots[5] = this;
                return;
            case 59:
                Kernel.init((short) 59, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 60:
                Kernel.init((short) 60, 3, 0, -1, 1, 0, 0, -1, this);
                return;
            case 62:
                Kernel.init((short) 62, 1, 0, -1, 0, -1, 0, -1, this);
                slots[0] = new Text();
                return;
            case 63:
                Kernel.init((short) 63, 2, 0, -1, 0, -1, 0, -1, this);
                return;
            case 65:
                Kernel.init((short) 65, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 67:
            case 70:
            case 87:
            case 137:
            case 164:
            case 171:
                // These six types share one view layout under id 164.
                Kernel.init((short) 164, 5, 2, 2, 0, -1, 0, -1, this);
                Support.initView(this);
                focus = -1;
                return;
            case 71:
                Kernel.init((short) 71, 5, 0, -1, 3, 0, 0, -1, this);
                slots[2] = null;
                slots[4] = null;
                return;
            case 72:
            case 132:
                // Types 72 and 132 both get layout id 132 here.
                Kernel.init((short) 132, 7, 0, -1, 6, 0, 0, -1, this);
                Kernel.initLayout(this);
                return;
            case 75:
                Kernel.init((short) 75, 4, 0, -1, 1, 0, 0, -1, this);
                Game.initList(this);
                return;
            case 76:
                Kernel.init((short) 76, 2, 0, -1, 0, -1, 0, -1, this);
                return;
            case 77:
                Kernel.init((short) 77, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 78:
                Kernel.init((short) 78, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 81:
                Kernel.init((short) 81, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 82:
                Kernel.init((short) 82, 10, 0, -1, 4, 0, 0, -1, this);
                Game.initScreen(this);
                return;
            case 83:
                Kernel.init((short) 83, 2, 0, -1, 0, -1, 0, -1, this);
                slots[0] = null;
                slots[0] = new CardGame[5];
                for (int n = 0; n < 5; n++) {
                    ((CardGame[]) slots[0])[n] = null;
                }
                return;
            case 85:
                Kernel.init((short) 85, 2, 0, -1, 1, 0, 0, -1, this);
                slots[1] = null;
                Kernel.setInt(0, -1, this);
                slots[1] = new int[9];
                Support.markSlot(8, this);
                Support.markSlot(7, this);
                Support.markSlot(6, this);
                Support.markSlot(5, this);
                Support.markSlot(4, this);
                Support.markSlot(2, this);
                return;
            case 88:
                Kernel.init((short) 88, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 89:
                Kernel.init((short) 89, 2, 0, -1, 1, 0, 0, -1, this);
                slots[1] = null;
                slots[1] = new CardGame[7];
                for (int n = 0; n < 7; n++) {
                    ((CardGame[]) slots[1])[n] = null;
                }
                return;
            case 90:
                Kernel.init((short) 90, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 92:
                Kernel.init((short) 92, 1, 0, -1, 0, -1, 0, -1, this);
                slots[0] = null;
                Support.reset(this);
                return;
            case 93:
                Kernel.init((short) 93, 2, 0, -1, 0, -1, 0, -1, this);
                return;
            case 94:
                Kernel.init((short) 94, 10, 5, 2, 2, 5, 0, -1, this);
                Support.initView(this);
                focus = -1;
                Support.setShortValue(3, (short) 1, this);
                return;
            case 97:
                Kernel.init((short) 97, 3, 0, -1, 1, 0, 0, -1, this);
                Kernel.setInt(0, 25, this);
                slots[2] = new CardGame(5);
                slots[1] = ((CardGame[]) Tools.sounds().slots[1])[0];
                count = 1;
                Tools.setEnabled(true, Kernel.context());
                return;
            case 98:
                Kernel.init((short) 98, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 100:
                Kernel.init((short) 100, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 101:
                Kernel.init((short) 101, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 103: {
                Kernel.init((short) 103, 15, 1, 7, 25, 0, 0, -1, this);
                CardGame[] screens = (CardGame[]) Game.session().slots[10];
                // The shared screen 10 is created once and reused by later panels. This needs the
                // session's slot 10 to hold an array of at least 11 entries, as type 190 creates.
                if (screens[10] == null) {
                    screens[10] = new CardGame(7, -1, 161);
                }
                Game.initPanel(screens[10], false, this);
                slots[14] = new Box();
                return;
            }
            case 104:
                Kernel.init((short) 104, 8, 0, -1, 2, 0, 0, -1, this);
                slots[5] = Game.newByteLists(14);
                slots[2] = null;
                slots[7] = Game.newByteLists(4);
                slots[6] = Game.newByteLists(4);
                slots[3] = null;
                slots[1] = new byte[5];
                slots[4] = new ByteList();
                ((ByteList) slots[4]).size = 0;
                // The list starts with seven zero bytes, appended one at a time from size 0.
                for (int n = 0; n < 7; n++) {
                    Support.append((byte) 0, (ByteList) slots[4]);
                }
                slots[2] = new byte[13];
                slots[3] = new byte[13];
                // All five entries start at -1.
                for (int n = 0; n < 5; n++) {
                    ((byte[]) slots[1])[n] = -1;
                }
                return;
            case 105:
                Kernel.init((short) 105, 1, 0, -1, 0, -1, 0, -1, this);
                slots[0] = null;
                return;
            case 108:
                Kernel.init((short) 108, 6, 2, 2, 0, -1, 0, -1, this);
                Tools.initSprite(this);
                return;
            case 110:
                Kernel.init((short) 110, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 112:
                Kernel.init((short) 112, 3, 0, -1, 0, -1, 0, -1, this);
                Tools.initDefault(this);
                return;
            case 115:
                Kernel.init((short) 115, 0, 0, -1, 0, -1, 0, -1, this);
                Support.reset(this);
                return;
            case 117:
                Kernel.init((short) 117, 5, 0, -1, 1, 0, 0, -1, this);
                slots[4] = null;
                Kernel.setInt(0, -1, this);
                return;
            case 118:
                Kernel.init((short) 118, 2, 0, -1, 0, -1, 0, -1, this);
                Support.initView(this);
                return;
            case 119:
                Kernel.init((short) 119, 1, 0, -1, 8, 0, 0, -1, this);
                Support.reset(this);
                return;
            case 120:
                Kernel.init((short) 120, 1, 0, -1, 0, -1, 0, -1, this);
                return;
            case 121:
                Kernel.init((short) 121, 13, 8, 2, 3, 5, 0, -1, this);
                Tools.initDeck(this);
                // The 0 written here is immediately replaced by a random value from 0 to 11
                // inclusive.
                Kernel.setValue(2, 0, this);
                Kernel.setValue(2, new Random().nextInt(12), this);
                System.out.println(new StringBuffer().append("card_deck_val=").append(Tools.getValue(2, this)).toString());
                // Casting currentTimeMillis to int keeps only its low 32 bits, so the stored value
                // can be negative.
                Kernel.setInt(0, (int) System.currentTimeMillis(), Kernel.globals);
                // Slot 12 must be pushed before setScreen and link run, because link reads
                // Game.state().slots[8].
                slots[12] = new CardGame(178);
                Game.push((CardGame) slots[12]);
                Game.setScreen(0);
                Kernel.link(this, (CardGame) Game.state().slots[8]);
                return;
            case 124:
                Kernel.init((short) 124, 2, 0, -1, 0, -1, 0, -1, this);
                return;
            case 125:
                Kernel.init((short) 125, 4, 0, -1, 4, 0, 0, -1, this);
                Support.initBoard(this);
                return;
            case 126:
                Kernel.init((short) 126, 3, 0, -1, 0, -1, 0, -1, this);
                return;
            case 128:
                Kernel.init((short) 128, 0, 0, -1, 0, -1, 0, -1, this);
                Support.setMode(7, 5, Game.state());
                Support.setMode(13, 5, Game.state());
                Support.setMode(9, 6, Game.state());
                Support.setMode(10, 6, Game.state());
                Support.setMode(14, 6, Game.state());
                return;
            case 129:
                Kernel.init((short) 129, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 130:
                Kernel.init((short) 130, 20, 0, -1, 7, 0, 0, -1, this);
                Kernel.setInt(0, -1, this);
                Kernel.setInt(1, -1, this);
                Kernel.setInt(3, -1, this);
                Kernel.setInt(5, -1, this);
                Kernel.setInt(2, -1, this);
                Kernel.setInt(4, -1, this);
                flag = 0;
                direction = -1;
                return;
            case 131:
                Kernel.init((short) 131, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 134: {
                Kernel.init((short) 134, 2, 0, -1, 0, -1, 0, -1, this);
                slots[1] = null;
                Text empty = new Text();
                slots[0] = new CardGame(Kernel.concat(Support.text("gamelib").chars, empty), 157);
                slots[1] = new CardGame[92];
                short variant = Game.variant();
                CardGame state = Game.state();
                CardGame table;
                // Each listed variant yields a fresh type 12 object. These are the same six values
                // that type 48 stores in its variant table. Any other variant leaves the state's
                // slot 11 null.
                if (12 == variant) {
                    table = new CardGame(12);
                } else if (15 == variant) {
                    table = new CardGame(12);
                } else if (10 == variant) {
                    table = new CardGame(12);
                } else if (20 == variant) {
                    table = new CardGame(12);
                } else if (4126 == variant) {
                    table = new CardGame(12);
                } else if (13 == variant) {
                    table = new CardGame(12);
                } else {
                    table = null;
                }
                // Whatever slot 11 held before is replaced on every construction of this type.
                state.slots[11] = null;
                state.slots[11] = table;
                return;
            }
            case 139:
                Kernel.init((short) 139, 1, 0, -1, 0, -1, 0, -1, this);
                slots[0] = new CardGame(101);
                return;
            case 140:
                Kernel.init((short) 140, 3, 0, -1, 0, -1, 0, -1, this);
                Support.initView(this);
                slots[2] = new short[3];
                return;
            case 142:
                Kernel.init((short) 142, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 143:
                Kernel.init((short) 143, 2, 0, -1, 0, -1, 0, -1, this);
                return;
            case 144:
                Kernel.init((short) 144, 1, 0, -1, 0, -1, 0, -1, this);
                return;
            case 147:
                Kernel.init((short) 147, 3, 0, -1, 1, 0, 0, -1, this);
                // Both arrays have one entry per channel, so they stay parallel by index.
                slots[1] = new CardGame[Kernel.channelCount];
                slots[2] = new int[Kernel.channelCount];
                return;
            case 149:
                Kernel.init((short) 149, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 152:
                Kernel.init((short) 152, 0, 0, -1, 0, -1, 0, -1, this);
                count = 1;
                return;
            case 153:
                Kernel.init((short) 153, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 154:
                Kernel.init((short) 154, 3, 0, -1, 0, -1, 0, -1, this);
                slots[1] = new String();
                slots[0] = new CardGame(46);
                return;
            case 155:
                Kernel.init((short) 155, 2, 0, -1, 2, 0, 0, -1, this);
                slots[1] = null;
                Kernel.setInt(0, 32, this);
                return;
            case 159:
                Kernel.init((short) 159, 6, 0, -1, 5, 0, 0, -1, this);
                Support.initBoard(this);
                slots[4] = null;
                slots[5] = null;
                count = -1;
                slots[4] = new byte[5];
                slots[5] = new byte[5];
                Tools.reset((byte[]) slots[4], 5);
                Tools.reset((byte[]) slots[5], 5);
                return;
            case 160:
                Kernel.init((short) 160, 1, 0, -1, 0, -1, 0, -1, this);
                return;
            case 162:
                Kernel.init((short) 162, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 167:
                Kernel.init((short) 167, 6, 2, 2, 0, -1, 0, -1, this);
                Support.initView(this);
                focus = -1;
                return;
            case 169:
                Kernel.init((short) 169, 6, 2, 2, 0, -1, 0, -1, this);
                Tools.initSprite(this);
                return;
            case 170:
                Kernel.init((short) 170, 6, 2, 2, 0, -1, 0, -1, this);
                Support.initView(this);
                focus = -1;
                return;
            case 172:
                Kernel.init((short) 172, 1, 0, -1, 0, -1, 0, -1, this);
                slots[0] = new CardGame(154);
                return;
            case 174:
                Kernel.init((short) 174, 8, 4, 2, 1, 3, 0, -1, this);
                Support.initView(this);
                slots[6] = null;
                slots[7] = null;
                Support.setShortValue(0, (short) 0, this);
                slots[5] = new Text();
                Support.setShortValue(2, (short) 1, this);
                return;
            case 175:
                Kernel.init((short) 175, 6, 0, -1, 1, 0, 0, -1, this);
                slots[1] = null;
                slots[2] = null;
                slots[3] = null;
                slots[5] = null;
                slots[4] = null;
                slots[1] = null;
                slots[1] = new boolean[16];
                for (int n = 0; n < 16; n++) {
                    ((boolean[]) slots[1])[n] = false;
                }
                slots[2] = null;
                slots[2] = new boolean[16];
                for (int n = 0; n < 16; n++) {
                    ((boolean[]) slots[2])[n] = false;
                }
                slots[3] = null;
                slots[3] = new int[24];
                for (int n = 0; n < 24; n++) {
                    ((int[]) slots[3])[n] = 0;
                }
                Game.initScores(this);
                Game.initRules(this);
                return;
            case 176:
                Kernel.init((short) 176, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 177:
                Kernel.init((short) 177, 4, 2, 2, 0, -1, 0, -1, this);
                Support.initView(this);
                return;
            case 178:
                Kernel.init((short) 178, 22, 0, -1, 0, -1, 0, -1, this);
                return;
            case 180:
                Kernel.init((short) 180, 2, 0, -1, 4, 0, 0, -1, this);
                Kernel.setInt(1, 0, this);
                slots[1] = (CardGame) ((CardGame) Game.state().slots[12]).slots[9];
                return;
            case 181:
                Kernel.init((short) 181, 6, 0, -1, 6, 0, 0, -1, this);
                count = 0;
                return;
            case 182:
                Kernel.init((short) 182, 3, 0, -1, 1, 0, 0, -1, this);
                Kernel.setInt(0, -1, this);
                return;
            case 183:
                Kernel.init((short) 183, 1, 0, -1, 0, -1, 0, -1, this);
                Tools.initDefault(this);
                return;
            case 185:
                Kernel.init((short) 185, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 188:
                Kernel.init((short) 188, 4, 0, -1, 0, -1, 0, -1, this);
                slots[1] = new Text(Support.text("static"));
                slots[3] = new Text(Support.text("wap"));
                slots[2] = new Text(Support.text("wapstatic"));
                new Text(Support.text(""));
                slots[0] = new Text(Support.text("NULL"));
                return;
            case 189:
                Kernel.init((short) 189, 8, 2, 2, 0, -1, 0, -1, this);
                Support.initView(this);
                focus = -1;
                return;
            case 190: {
                Kernel.init((short) 190, 15, 0, -1, 4, 0, 0, -1, this);
                Game.initScreen(this);
                slots[11] = null;
                slots[14] = new CardGame(180);
                index = 0;
                slots[8] = new CardGame(159);
                CardGame[] screens = new CardGame[11];
                for (int n = 0; n < 11; n++) {
                    screens[n] = null;
                }
                slots[10] = screens;
                return;
            }
            case 191:
                Kernel.init((short) 191, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 195:
                Kernel.init((short) 195, 3, 0, -1, 1, 0, 0, -1, this);
                flag = 255;
                return;
            case 196:
                Kernel.init((short) 196, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 197:
                Kernel.init((short) 197, 2, 0, -1, 3, 0, 0, -1, this);
                Game.initTable(this);
                return;
            default:
                Kernel.init((short) 202, 2, 0, -1, 0, -1, 0, -1, this);
                Tools.initDefault(this);
                return;
        }
    }

    public CardGame(int size, int type) {
        if (type != 53) {
            Kernel.init((short) 194, 2, 0, -1, 2, 0, 0, -1, this);
            slots[1] = null;
            Kernel.setInt(0, size, this);
            // A negative size throws NegativeArraySizeException here, after slot 0 has already
            // been set to it.
            slots[1] = new byte[size];
            return;
        }
        Kernel.init((short) 53, 3, 0, -1, 3, 0, 0, -1, this);
        Game.initTable(this);
        slots[2] = null;
        // Two shorts are reserved per entry, so size 10 gives 20 shorts.
        slots[2] = new short[size * 2];
        ((Vector) slots[1]).setSize(size);
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        CardGame[] channels = (CardGame[]) slots[1];
        // Events are compared by reference, so only events delivered as these exact constant
        // strings take the release path; any other event goes straight to the lock and unlock at
        // the end.
        if (event == PlayerListener.END_OF_MEDIA || event == PlayerListener.STOPPED) {
            // Two groups are searched: group 0 holds a single entry taken from the shared sound
            // list, and group 1 holds the Kernel.channelCount entries of this object's own channel
            // array.
            int[] groupSizes = new int[2];
            groupSizes[0] = 1;
            groupSizes[1] = Kernel.channelCount;
            int groupCount = groupSizes.length;
            // Every path out of this block calls Tools.unlock after this lock, including the early
            // return once a match is found.
            Game.lock();
            // Only a player that has fallen back to PREFETCHED is matched against a channel.
            // Otherwise nothing is released, though the lock is still taken and freed.
            if (player.getState() == Player.PREFETCHED) {
                // find the channel that owns this player and release it
                for (int group = 0; group < groupCount; group++) {
                    for (int n = 0; n < groupSizes[group]; n++) {
                        CardGame channel;
                        if (group == 0) {
                            // Group 0 reaches its channel through the first entry of the sound
                            // list, resolved first, and reads its slot 0.
                            channel = (CardGame) Support.resolve(((CardGame[]) Tools.sounds().slots[1])[n]).slots[0];
                        } else {
                            channel = channels[n];
                        }
                        // Matching is by identity against the Player kept in the channel's slot 2.
                        // A null channel is skipped.
                        if (channel != null && (Player) channel.slots[2] == player) {
                            Game.stop(channel);
                            // The same index n addresses the sound list in both groups, so that
                            // list needs at least Kernel.channelCount entries once group 1 is
                            // searched.
                            if (Support.isActive(((CardGame[]) Tools.sounds().slots[1])[n])) {
                                Game.resume(((CardGame[]) Tools.sounds().slots[1])[n]);
                            }
                            Tools.unlock();
                            // Only the first matching channel is stopped. The rest of the search
                            // is abandoned.
                            return;
                        }
                    }
                }
            }
            Tools.unlock();
        }
        // This lock and unlock pair runs for every event, including after the release block above
        // has already unlocked.
        Game.lock();
        Tools.unlock();
    }

    public CardGame(int[] values, int type) {
        // Every type except 166 is built under id 31. Both forms fill the object from the same int
        // values.
        if (type != 166) {
            Kernel.init((short) 31, 2, 0, -1, 1, 0, 0, -1, this);
            Tools.initFromInts(values, this);
            return;
        }
        Kernel.init((short) 166, 3, 0, -1, 1, 0, 0, -1, this);
        Tools.initFromInts(values, this);
    }

    public CardGame(int x, int y, int extra, int type) {
        // Types 151 and 138 build the same positioned layout under their own ids. Type 161 stores
        // x, y and extra as three ints. Anything else becomes type 14.
        if (type != 151) {
            if (type != 138) {
                if (type != 161) {
                    Kernel.init((short) 14, 14, 0, -1, 10, 0, 0, -1, this);
                    Support.setPosition(x, y, this);
                    Kernel.setInt(8, extra, this);
                    Kernel.setInt(7, 1, this);
                    return;
                }
                Kernel.init((short) 161, 1, 0, -1, 3, 0, 0, -1, this);
                Kernel.setInt(0, x, this);
                Kernel.setInt(1, y, this);
                Kernel.setInt(2, extra, this);
                return;
            }
            Kernel.init((short) 138, 14, 0, -1, 10, 0, 0, -1, this);
            Support.setPosition(x, y, this);
            Kernel.setInt(8, extra, this);
            Kernel.setInt(7, 1, this);
            return;
        }
        Kernel.init((short) 151, 14, 0, -1, 10, 0, 0, -1, this);
        Support.setPosition(x, y, this);
        Kernel.setInt(8, extra, this);
        Kernel.setInt(7, 1, this);
    }

    public CardGame(byte level, int type) {
        // Only type 33 keeps level in value. The view types store it as short value 5.
        if (type != 33) {
            if (type != 171) {
                if (type != 137) {
                    Kernel.init((short) 70, 13, 6, 2, 0, -1, 0, -1, this);
                    Support.initView(this);
                    focus = -1;
                    Support.setShortValue(5, level, this);
                    return;
                }
                Kernel.init((short) 137, 16, 8, 2, 0, -1, 0, -1, this);
                Support.initView(this);
                focus = -1;
                Support.setShortValue(5, level, this);
                Support.setShortValue(7, (short) 1, this);
                return;
            }
            Kernel.init((short) 171, 12, 6, 2, 0, -1, 0, -1, this);
            Support.initView(this);
            focus = -1;
            Support.setShortValue(5, level, this);
            return;
        }
        Kernel.init((short) 33, 4, 0, -1, 2, 0, 0, -1, this);
        value = level;
        Kernel.setInt(0, 10, this);
    }

    public CardGame(Text source, int type) {
        // Every type except 157 is treated as a stream loader under id 43.
        if (type != 157) {
            Kernel.init((short) 43, 4, 0, -1, 5, 0, 0, -1, this);
            slots[1] = new byte[4];
            slots[2] = new Text();
            Text path = (Text) slots[2];
            Text separator = Support.charText((short) 47);
            Text prefix = Kernel.concat(source.chars, separator);
            // The stream path is built as char 46, then source, then char 47, and assigned into
            // slot 2's Text.
            Kernel.assign(Kernel.concat(Support.charText((short) 46).chars, prefix), path);
            Tools.openStream(0, this);
            // If the stream could not be opened, slot 3 stays null and the object is left with
            // only its path set; no header is read and no chunk is loaded.
            if ((InputStream) slots[3] != null) {
                Kernel.setInt(1, 4096, this);
                Kernel.setInt(4, Tools.getInt(1, this), this);
                int first = Kernel.readInt(this);
                int second = Kernel.readInt(this);
                // Slot 2 is advanced by 8 to account for the two header values just read.
                Kernel.setInt(2, Tools.getInt(2, this) + 8, this);
                // If the first header value is 0, or the second is smaller than the first, the
                // second value is used for both. For example, first = 0 and second = 300 give 300,
                // and first = 500 and second = 200 give 200. Otherwise the first is kept, as in
                // first = 100 and second = 300.
                if (first == 0 || second < first) {
                    first = second;
                }
                // Slots 4 and 3 both start at the chosen first value, and slot 1 holds the second,
                // before chunk 0 is loaded.
                Kernel.setInt(4, first, this);
                Kernel.setInt(1, second, this);
                Kernel.setInt(3, first, this);
                Game.loadChunk(0, this);
            }
            return;
        }
        Kernel.init((short) 157, 4, 0, -1, 1, 0, 0, -1, this);
        slots[3] = null;
        // A type 157 object keeps its own copy of the name before Game.open runs.
        slots[1] = new Text(source);
        Game.open(this);
    }

    public CardGame(Text name, byte mode, int size) {
        Kernel.init((short) 23, 4, 0, -1, 4, 0, 0, -1, this);
        Tools.load(name, mode, size, true, this);
    }

    public CardGame(Text name, Text extra) {
        Kernel.init((short) 135, 3, 0, -1, 1, 0, 0, -1, this);
        Tools.loadPair(name, extra, false, this);
    }

    public CardGame(CardGame owner, CardGame parent, CardGame anchor, byte style, int type) {
        if (type != 39) {
            if (type != 44) {
                if (type != 68) {
                    if (type != 96) {
                        Kernel.init((short) 111, 10, 0, -1, 1, 0, 0, -1, this);
                        Game.initItem(owner, parent, anchor, style, false, this);
                        return;
                    }
                    Kernel.init((short) 96, 10, 0, -1, 1, 0, 0, -1, this);
                    // Only style 7 makes a type 96 item enabled. Every other style builds it
                    // disabled.
                    boolean enabled = style == 7;
                    Game.initItem(owner, parent, anchor, style, enabled, this);
                    return;
                }
                Kernel.init((short) 68, 11, 0, -1, 3, 0, 0, -1, this);
                Kernel.initControl(owner, parent, anchor, style, this);
                return;
            }
            Kernel.init((short) 44, 13, 0, -1, 3, 0, 0, -1, this);
            Kernel.initControl(owner, parent, anchor, style, this);
            return;
        }
        Kernel.init((short) 39, 11, 0, -1, 3, 0, 0, -1, this);
        Kernel.initControl(owner, parent, anchor, style, this);
    }

    public CardGame(CardGame owner, CardGame parent, CardGame anchor, byte style, boolean enabled, int type) {
        // Only type 18 becomes a button with offset -80. Every other type becomes a disabled or
        // enabled item under id 111, following the enabled argument.
        if (type != 18) {
            Kernel.init((short) 111, 10, 0, -1, 1, 0, 0, -1, this);
            Game.initItem(owner, parent, anchor, style, enabled, this);
            return;
        }
        Kernel.init((short) 18, 11, 0, -1, 2, 0, 0, -1, this);
        Support.initButton(owner, parent, anchor, style, enabled, -80, this);
    }

    public CardGame(CardGame owner, CardGame parent, CardGame anchor, int type) {
        if (type != 34) {
            // Every type except 34 builds item style 17 under id 192 and clears slot 10.
            Kernel.init((short) 192, 11, 0, -1, 2, 0, 0, -1, this);
            Game.initItem(owner, parent, anchor, (byte) 17, true, this);
            slots[10] = null;
            return;
        }
        Kernel.init((short) 34, 19, 0, -1, 6, 0, 0, -1, this);
        Game.initItem(owner, parent, anchor, (byte) 12, true, this);
        slots[18] = null;
        Kernel.setInt(2, -1, this);
        Kernel.setInt(1, 0, this);
        slots[14] = new Box();
        slots[13] = new Box();
        slots[11] = new Box();
        slots[12] = new Box();
        slots[10] = new Box();
    }

    public CardGame(CardGame owner, CardGame parent, CardGame anchor, int amount, boolean enabled) {
        Kernel.init((short) 145, 13, 0, -1, 3, 0, 0, -1, this);
        Game.initItem(owner, parent, anchor, (byte) 4, false, this);
        Kernel.setInt(1, amount, this);
        // The boolean is stored as 1 or 0 in flag.
        flag = (short) (enabled ? 1 : 0);
    }

    public CardGame(CardGame source, int type) {
        switch (type) {
            case 6:
                Kernel.init((short) 6, 4, 0, -1, 0, -1, 0, -1, this);
                Kernel.inherit(source, this);
                value = -1;
                return;
            case 36:
                Kernel.init((short) 36, 4, 0, -1, 0, -1, 0, -1, this);
                Game.derive(source, this);
                flag = -1;
                return;
            case 47:
                Kernel.init((short) 47, 3, 0, -1, 0, -1, 0, -1, this);
                slots[0] = source;
                return;
            case 50:
                Kernel.init((short) 50, 4, 0, -1, 0, -1, 0, -1, this);
                Kernel.inherit(source, this);
                index = -1;
                return;
            case 64:
                Kernel.init((short) 64, 4, 0, -1, 0, -1, 0, -1, this);
                Kernel.inherit(source, this);
                index = -1;
                return;
            case 67:
                Kernel.init((short) 67, 9, 2, 2, 1, 5, 0, -1, this);
                Support.initView(this);
                focus = -1;
                Kernel.setValue(0, 0, this);
                Game.push(this);
                Kernel.attach(source, this);
                return;
            case 80:
                Kernel.init((short) 80, 4, 0, -1, 0, -1, 0, -1, this);
                Game.derive(source, this);
                return;
            case 102:
                Kernel.init((short) 102, 4, 0, -1, 0, -1, 0, -1, this);
                Kernel.inherit(source, this);
                value = -1;
                return;
            case 106:
                Kernel.init((short) 106, 4, 0, -1, 0, -1, 0, -1, this);
                Kernel.inherit(source, this);
                value = -1;
                return;
            case 114:
                Kernel.init((short) 114, 5, 0, -1, 0, -1, 0, -1, this);
                Kernel.inherit(source, this);
                current = -1;
                return;
            case 123:
                Kernel.init((short) 123, 5, 0, -1, 0, -1, 0, -1, this);
                Kernel.inherit(source, this);
                flag = -1;
                slots[4] = new Vector(0, 32);
                return;
            case 141:
                Kernel.init((short) 141, 5, 0, -1, 3, 4, 0, -1, this);
                Game.derive(source, this);
                flag = -1;
                index = 1;
                Game.setCell(0, -1, this);
                return;
            case 156:
                Kernel.init((short) 156, 4, 0, -1, 0, -1, 0, -1, this);
                Kernel.inherit(source, this);
                value = -1;
                return;
            case 161:
                Kernel.init((short) 161, 1, 0, -1, 3, 0, 0, -1, this);
                // The three ints are read from source in order, so source's read position advances
                // by three values.
                Kernel.setInt(0, Kernel.readInt(source), this);
                Kernel.setInt(1, Kernel.readInt(source), this);
                Kernel.setInt(2, Kernel.readInt(source), this);
                return;
            case 165:
                Kernel.init((short) 165, 5, 0, -1, 0, -1, 0, -1, this);
                Kernel.inherit(source, this);
                index = -1;
                return;
            case 184: {
                Kernel.init((short) 184, 3, 0, -1, 0, -1, 0, -1, this);
                slots[1] = source;
                // Entry 5 of the created style is forced to 1 before the style is applied to the
                // list.
                slots[2] = Support.createStyle((short) 2, (byte) 4, (byte) 0, (byte) 1);
                ((short[]) slots[2])[5] = 1;
                slots[0] = new CardGame(75);
                CardGame list = (CardGame) slots[0];
                Support.setChild((CardGame) list.slots[1], 101, list);
                Support.applyStyle((short[]) slots[2], (CardGame) slots[0]);
                CardGame menu = (CardGame) slots[0];
                // The menu's child is set using the menu's own int 0 as its index.
                Support.setChild(this, Tools.getInt(0, menu), menu);
                return;
            }
            case 187:
                Kernel.init((short) 187, 4, 0, -1, 0, -1, 0, -1, this);
                Game.derive(source, this);
                index = -1;
                return;
            case 199:
                Kernel.init((short) 199, 4, 0, -1, 0, -1, 0, -1, this);
                Kernel.inherit(source, this);
                index = -1;
                return;
            case 200:
                Kernel.init((short) 200, 4, 0, -1, 0, -1, 0, -1, this);
                Kernel.inherit(source, this);
                return;
            case 201:
                Kernel.init((short) 201, 6, 0, -1, 0, -1, 0, -1, this);
                Kernel.inherit(source, this);
                slots[5] = null;
                value = -1;
                return;
            default:
                // Any unlisted type becomes a panel under id 72 built from source, with enabled
                // false.
                Kernel.init((short) 72, 14, 1, 7, 25, 0, 0, -1, this);
                Game.initPanel(source, false, this);
                return;
        }
    }

    public CardGame(Text title, Text subtitle, Text body, Text footer, Text caption, CardGame owner, int type) {
        Kernel.init((short) 113, 4, 0, -1, 0, -1, 0, -1, this);
        slots[1] = new Text(title);
        new Text(subtitle);
        slots[2] = new Text(caption);
        new Text(footer);
        slots[3] = new Text(body);
        slots[0] = owner;
    }

    public CardGame(CardGame owner, CardGame parent, CardGame anchor, byte style, boolean enabled, int offset, int type) {
        Kernel.init((short) 18, 11, 0, -1, 2, 0, 0, -1, this);
        Support.initButton(owner, parent, anchor, style, enabled, offset, this);
    }

    public CardGame(CardGame owner, CardGame parent, CardGame anchor, int offset, int span, int limit, int amount) {
        Kernel.init((short) 150, 12, 0, -1, 5, 0, 0, -1, this);
        Game.initItem(owner, parent, anchor, (byte) 3, false, this);
        Kernel.setInt(4, offset, this);
        Kernel.setInt(2, span, this);
        Kernel.setInt(3, limit, this);
        Kernel.setInt(1, amount, this);
    }

    public CardGame(Text name, CardGame[] items, int size, int type) {
        Kernel.init((short) 73, 3, 0, -1, 2, 0, 0, -1, this);
        slots[1] = null;
        slots[2] = new Text(name);
        Kernel.setInt(0, size, this);
        slots[1] = items;
    }

    public CardGame(CardGame source, boolean enabled) {
        Kernel.init((short) 72, 14, 1, 7, 25, 0, 0, -1, this);
        Game.initPanel(source, enabled, this);
    }

    public CardGame(CardGame owner, CardGame parent, CardGame anchor, int amount, int type) {
        Kernel.init((short) 24, 11, 0, -1, 2, 0, 0, -1, this);
        Game.initItem(owner, parent, anchor, (byte) 5, false, this);
        Kernel.setInt(1, amount, this);
    }

    public CardGame(CardGame owner, CardGame parent, CardGame anchor, Text label, int amount) {
        Kernel.init((short) 116, 11, 0, -1, 2, 0, 0, -1, this);
        Game.initItem(owner, parent, anchor, (byte) 0, false, this);
        slots[10] = label;
        Kernel.setInt(1, amount, this);
    }

    public CardGame(CardGame owner, CardGame parent, CardGame anchor, int offset, int span, Text label, int amount) {
        Kernel.init((short) 150, 12, 0, -1, 5, 0, 0, -1, this);
        Game.initItem(owner, parent, anchor, (byte) 3, false, this);
        Kernel.setInt(4, offset, this);
        Kernel.setInt(2, span, this);
        slots[10] = label;
        // This form fixes the limit at -1, whereas the other type 150 constructor takes it as an
        // argument.
        Kernel.setInt(3, -1, this);
        Kernel.setInt(1, amount, this);
    }

    public CardGame(CardGame owner, CardGame parent, CardGame anchor, byte mode, int amount, int type) {
        Kernel.init((short) 193, 11, 0, -1, 2, 0, 0, -1, this);
        Game.initItem(owner, parent, anchor, (byte) 19, false, this);
        // The mode byte is widened into flag, so negative modes stay negative.
        flag = mode;
        Kernel.setInt(1, amount, this);
    }

    public CardGame(CardGame source, int start, int type) {
        Kernel.init((short) 87, 12, 3, 2, 0, -1, 0, -1, this);
        Support.initView(this);
        focus = -1;
        Support.setShortValue(2, (short) 5, this);
        // takes four consecutive elements of the source, stored in reverse slot order
        int next = start + 1;
        slots[11] = (CardGame) Kernel.elementAt(start, source);
        int last = next + 1;
        slots[10] = (CardGame) Kernel.elementAt(next, source);
        slots[9] = (CardGame) Kernel.elementAt(last, source);
        slots[8] = (CardGame) Kernel.elementAt(last + 1, source);
    }
}
