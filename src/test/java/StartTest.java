import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Starts the MIDlet in MicroEmulator's headless host, as the README's start command does, and
 * watches the game root (type 121) take its boot stages {2, 4, 5, 6, 7, 8} in order, one tick
 * of the game loop after another.
 */
public class StartTest {

    // The boot stack (type 85) of the game root's data container; null once boot is done.
    private static CardGame stages() {
        return (CardGame) ((CardGame) Engine.activeGame.slots[12]).slots[1];
    }

    // The stage the root's next tick runs (ActionRules.executeOpcode case 121), 0 when done.
    private static int stage() {
        CardGame stages = stages();
        return stages == null ? 0 : ((int[]) stages.slots[1])[ActionRules.getCounter(0, stages)];
    }

    @Test
    public void bootRunsFrameByFrame() throws Exception {
        // Headless adds --rms memory; the system class loader shares Engine's statics with the test.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "src/main/jad/holdem.jad", "texasholdemDeluxe"});
        try {
            assertNotNull("startApp did not run", Engine.app);
            assertTrue("no game thread", Engine.runtime.cursor.isAlive());
            assertEquals(121, Engine.activeGame.count);
            assertSame(Engine.activeGame, ComponentUtil.getActiveState());

            // Stages only move forward through 2, 4, 5, 6, 7, 8 and done (0); the tick list's clock
            // grows with every frame.
            CardGame ticks = (CardGame) Engine.activeGame.slots[8];
            int clock = ActionRules.getCounter(2, ticks);
            String order = "2456780";
            String seen = String.valueOf(stage());
            for (int i = 0; i < 100 && stage() != 0; i++) {
                Thread.sleep(20);
                String s = String.valueOf(stage());
                assertTrue("stage " + s + " after " + seen, order.indexOf(s) >= order.indexOf(seen.charAt(seen.length() - 1)));
                seen += seen.endsWith(s) ? "" : s;
            }
            System.out.println("boot stages seen: " + seen);
            // Stage 2's first tick starts loading the loading screen and sets the stack's phase.
            assertTrue("the root's boot tick never ran", stage() != 2 || stages().phase != 0);
            assertTrue("the game loop is not ticking", ActionRules.getCounter(2, ticks) > clock);
        } finally {
            if (Engine.app != null) {
                Engine.app.destroyApp(true);
            }
        }
    }
}
