import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.Vector;

import java.util.zip.CRC32;

import org.junit.Test;

/**
 * Hold'em rules the game rests on, through the program's own code as the game calls it.
 * Cards are bytes: rank in bits 0-3 (0 = deuce .. 12 = ace), suit in bits 4-5 (the deck of
 * CardGame type 51).
 */
public class RulesTest {

    // "As" -> ace of suit 3; ranks 23456789TJQKA, suits cdhs.
    private static byte card(String s) {
        // The rank is the index in this string, so a deuce is 0 and an ace 12. A rank letter not
        // in the string gives -1, and -1 ORed with anything stays -1, so the card becomes 0xFF
        // whatever its suit.
        int rank = "23456789TJQKA".indexOf(s.charAt(0));
        int suit = "cdhs".indexOf(s.charAt(1));
        // Suit in bits 4-5 over the rank in bits 0-3: "As" is suit 3, rank 12, which makes 0x3C.
        return (byte) (suit << 4 | rank);
    }

    private static byte[] cards(String hand) {
        // Cards are split on single spaces only; a double space gives an empty part, and charAt(0)
        // on it throws.
        String[] parts = hand.split(" ");
        byte[] out = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            out[i] = card(parts[i]);
        }
        return out;
    }

    // The showdown (ActionDispatcher.saveItems): board (5) + hole cards (2) ranked by
    // ActionRules.evaluateHand on a fresh type-104 node; the value goes to the seat's counter 3.
    private static int showdown(String sevenCards) {
        // Each ranking gets a new type-104 node, so no state from an earlier hand reaches the
        // next.
        return ActionRules.evaluateHand(cards(sevenCards), 7, new CardGame(104));
    }

    // The winner is picked by ActionRules.collectSorted with ComponentUtil.compareNibbles.
    private static void assertBeats(String better, String worse) {
        int a = showdown(better);
        int b = showdown(worse);
        // The higher value must compare as 1 and the lower as -1. Checking both orders catches a
        // compare that gives the same answer either way round.
        assertEquals(better + " vs " + worse + " (" + Integer.toHexString(a) + " vs "
                + Integer.toHexString(b) + ")", 1, ComponentUtil.compareNibbles(a, b));
        assertEquals(-1, ComponentUtil.compareNibbles(b, a));
    }

    private static void assertType(int type, String sevenCards) {
        // The hand type sits in the low nibble of the value: 0 for high card up to 8 for a
        // straight flush.
        assertEquals(sevenCards, type, showdown(sevenCards) & 15);
    }

    @Test
    public void showdownRanksHandsByHoldemOrder() {
        String straightFlush = "9h Th Jh Qh Kh 2c 3d";
        String quads = "9h 9c 9d 9s Kh 2c 3d";
        String fullHouse = "9h 9c 9d Ks Kh 2c 3d";
        String flush = "2h 7h 9h Jh Kh 3c 4d";
        String straight = "5c 6d 7h 8s 9c Kd 2h";
        String trips = "9h 9c 9d Ks 4h 2c 7d";
        String twoPair = "9h 9c Kd Ks 4h 2c 7d";
        String pair = "9h 9c Kd Qs 4h 2c 7d";
        String highCard = "9h Tc Kd Qs 4h 2c 7d";
        String[] order = {straightFlush, quads, fullHouse, flush, straight, trips, twoPair, pair, highCard};
        // Types run parallel to the order array. Each hand is compared only with its neighbour
        // above, so the chain proves the whole order.
        int[] types = {8, 7, 6, 5, 4, 3, 2, 1, 0};
        for (int i = 0; i < order.length; i++) {
            assertType(types[i], order[i]);
            if (i > 0) {
                assertBeats(order[i - 1], order[i]);
            }
        }
        // A royal flush gets a type of its own, 9, above the other straight flushes.
        assertType(9, "Th Jh Qh Kh Ah 2c 3d");
        // the wheel A-2-3-4-5 is a straight, the lowest one
        assertType(4, "Ac 2d 3h 4s 5c 9d Kh");
        // The ace counts low in the wheel, so the 6-high straight beats the 5-high one.
        assertBeats("6c 2d 3h 4s 5c 9d Kh", "Ac 2d 3h 4s 5c 9d Kh");
        // of six cards in a row the top five count
        assertBeats("2c 3d 4h 5s 6c 7d Kh", "2c 3d 4h 5s 6c Kd Jh");
        // flush beats a straight on the same seven cards
        assertType(5, "5h 6d 7h 8s 9h Kh 2h");
        // one pair: the kicker decides; equal five best cards tie
        assertBeats("9h 9c Ad Qs 4h 2c 7d", "9h 9c Kd Qs 4h 2c 7d");
        assertBeats("9h 9c Kd Qs 8h 2c 3d", "9h 9c Kd Qs 7h 2c 3d");
        // Both hands' best five are 9 9 K Q 7. The 3 or 4 left over must not count, so the values
        // tie.
        assertEquals(0, ComponentUtil.compareNibbles(showdown("9h 9c Kd Qs 7h 3c 2d"),
                showdown("9s 9d Kc Qh 7s 4c 2h")));
        // two pair: the higher top pair wins, then the kicker
        assertBeats("Kh Kc 2d 2s 4h 6c 7d", "Qh Qc Jd Js 4h 6c 7d");
        // Same two pairs; the fifth card, 8 against 7, decides.
        assertBeats("Kh Kc Jd Js 8h 6c 7d", "Kh Kc Jd Js 4h 6c 7d");
        // a higher pair beats a lower pair with better kickers
        assertBeats("Th Tc 2d 3s 4h 6c 8d", "9h 9c Ad Ks Qh 6c 7d");
    }

    // A seat in play as the table builds it (type 103, ComponentUtil.initialize): hole cards in
    // slots[2], shares (slots[13]) and draw weights (slots[12]) per round.
    private static CardGame seat(String hole) {
        CardGame seat = new CardGame(104);
        Engine.init((short) 103, 15, 1, 7, 25, 0, 0, -1, seat);
        ComponentUtil.initialize(new CardGame(7, -1, 161), true, seat);
        seat.step = 1;
        // The two hole cards go into slots[2] of the seat, where the calculator reads them.
        ActionRules.copyBytes(cards(hole), (byte[]) seat.slots[2], 2);
        return seat;
    }

    // The equity calculator (type 28) as the table builds it: ActionDispatcher.resetState puts the
    // board on it (mode 0 = the flop, three cards) and buildTable files them in its type-104 node;
    // each tick (ActionRules.executeOpcode, step 0, 100 ms budget) ranks board + every pair of the
    // unseen cards through ActionDispatcher.decodeHeader and stores it in the 52x52 table. Then
    // (step 1) each seat of the hand (ComponentUtil.refreshPot's list) gets its win share per
    // round, starting with the seat at the start index, until all three rounds are done (step 2).
    @Test
    public void equityTableRanksEveryHolePairWithTheFlop() {
        CardGame calc = new CardGame(28);
        CardGame best = seat("5h 6h");
        CardGame trips = seat("2c 2d");
        ((Vector) calc.slots[7]).addElement(trips);
        ((Vector) calc.slots[7]).addElement(best);
        // Mode 0 takes only the flop, 2h 3h 4h. Kd and 9s stay out, which the expected types below
        // rely on: Ac Ad is only one pair.
        ActionDispatcher.resetState(cards("2h 3h 4h Kd 9s"), 0, calc);
        // The tick limit turns a calculator that never finishes into a failure rather than a hang.
        for (int ticks = 0; calc.step == 0 && ticks < 1000; ticks++) {
            ActionRules.executeOpcode(0, 0, calc);
        }
        assertEquals("table complete", 1, calc.step);
        int[][] table = (int[][]) calc.slots[6];
        // straight flush 6-high > steel wheel > flush > wheel > trips > one pair
        String[] order = {"5h 6h", "Ah 5h", "Kh 9h", "Ac 5d", "2c 2d", "Ac Ad"};
        int[] types = {8, 8, 5, 4, 3, 1};
        int previous = 0;
        for (int i = 0; i < order.length; i++) {
            byte[] hole = cards(order[i]);
            // The table is indexed by each hole card's decodeCard value, in either order.
            int a = ComponentUtil.decodeCard(hole[0]);
            int b = ComponentUtil.decodeCard(hole[1]);
            // The table must be symmetric: a hole pair ranks the same whichever card comes first.
            assertEquals(order[i], table[a][b], table[b][a]);
            assertEquals(order[i], types[i], table[a][b] & 15);
            if (i > 0) {
                // Each hand must strictly beat the next; a tie would fail.
                assertEquals(order[i - 1] + " beats " + order[i], 1, ComponentUtil.compareNibbles(previous, table[a][b]));
            }
            previous = table[a][b];
        }
        // the same wheel in other suits ties
        byte[] x = cards("Ac 5d");
        byte[] y = cards("As 5c");
        assertEquals(0, ComponentUtil.compareNibbles(table[ComponentUtil.decodeCard(x[0])][ComponentUtil.decodeCard(x[1])],
                table[ComponentUtil.decodeCard(y[0])][ComponentUtil.decodeCard(y[1])]));
        // The second phase, the shares per seat and round, runs on until step 2, again under a
        // tick limit.
        for (int ticks = 0; calc.step != 2 && ticks < 1000; ticks++) {
            ActionRules.executeOpcode(0, 0, calc);
        }
        assertEquals("every seat and round done", 2, calc.step);
        for (int round = 0; round < 3; round++) {
            // nothing beats the straight flush; trips lose to the flushes and straights
            assertEquals(256, ((int[]) best.slots[13])[round]);
            int share = ((int[]) trips.slots[13])[round];
            assertTrue("trips " + share, share > 128 && share < 256);
        }
    }

    // The save record: the writer (ComponentUtil.stopMedia) stores crc32 over the bytes after the
    // 4-byte header, and the loader (ActionRules) compares it with the stored int; both must be
    // the standard CRC-32 of that range.
    @Test
    public void saveRecordCrcIsStandardCrc32() {
        byte[] record = new byte[300];
        // The fixed seed makes the record the same on every run.
        new Random(7).nextBytes(record);
        // getSeatCount serves as the header length; the CRC covers the bytes from there to the
        // end.
        int header = ActionRules.getSeatCount();
        CRC32 reference = new CRC32();
        reference.update(record, header, record.length - header);
        assertEquals(reference.getValue(), ActionDispatcher.crc32(record, header, record.length - header));
        // The loader compares with a stored int, so the low 32 bits must match as well.
        assertEquals((int) reference.getValue(), (int) ActionDispatcher.crc32(record, header, record.length - header));
        byte[] check = "123456789".getBytes();
        // 0xCBF43926 is the standard CRC-32 check value for "123456789".
        assertEquals(0xCBF43926L, ActionDispatcher.crc32(check, 0, check.length));
        // An empty range gives 0, the CRC-32 of no bytes.
        assertEquals(0L, ActionDispatcher.crc32(record, header, 0));
    }

    // Pre-flop classes of the opponents' decisions: 0 strongest .. 16 weakest.
    @Test
    public void preflopClassesFollowHoldemStrength() {
        // Class 0 is the strongest, and both top pairs must be in it.
        assertEquals(0, ActionDispatcher.classifyPair(cards("As Ah")));
        assertEquals(0, ActionDispatcher.classifyPair(cards("Kc Kd")));
        assertEquals(16, ActionDispatcher.classifyPair(cards("7c 2d")));
        // 7-2 offsuit is the weakest class, in either card order.
        assertEquals(16, ActionDispatcher.classifyPair(cards("2d 7c")));
        for (int hi = 0; hi < 13; hi++) {
            for (int lo = 0; lo <= hi; lo++) {
                for (int s1 = 0; s1 < 4; s1++) {
                    for (int s2 = 0; s2 < 4; s2++) {
                        // Every rank pair with every suit pairing must classify the same in both
                        // card orders.
                        byte[] ab = {(byte) (s1 << 4 | hi), (byte) (s2 << 4 | lo)};
                        byte[] ba = {ab[1], ab[0]};
                        assertEquals("order of " + hi + "/" + lo, ActionDispatcher.classifyPair(ab), ActionDispatcher.classifyPair(ba));
                    }
                }
                // Both cards in suit 1 is suited; suits 1 and 2 is offsuit.
                byte suited = ActionDispatcher.classifyPair(new byte[] {(byte) (0x10 | hi), (byte) (0x10 | lo)});
                byte offsuit = ActionDispatcher.classifyPair(new byte[] {(byte) (0x10 | hi), (byte) (0x20 | lo)});
                if (hi != lo) {
                    // A lower class is stronger, so the suited hand's class must be no higher than
                    // the offsuit one.
                    assertTrue("suited " + hi + "/" + lo + " not weaker", suited <= offsuit);
                } else if (hi > 0) {
                    // a higher pair is never in a weaker class than the pair below it
                    byte lower = ActionDispatcher.classifyPair(new byte[] {(byte) (hi - 1), (byte) (0x10 | (hi - 1))});
                    // The pair one rank below is built in suits 0 and 1; the higher pair's class
                    // must be no higher than its class.
                    assertTrue("pair " + hi, offsuit <= lower);
                }
            }
        }
    }
}
