/*
 * Boots the shared MIDlet, presses the key mapped to group 6 and waits until the emulator no
 * longer runs this game; the loop must then be stopped, group 31's pause flag set and sound off.
 */
package game.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Ends the game; the tests after it draw with the loop stopped. */
public class GameEndTest
{
    @BeforeClass
    public static void boot()
    {
        Boot.game();
    }

    @Test
    public void rightSoftKeyEndsTheLoopIntoPauseAndQuit()
    {
        // Starts from no earlier key flags.
        GameCanvas2.clearFlags(false);
        CGame.canvas.keyPressed(-7);
        Boot.waitFor(new Boot.Condition()
        {
            public boolean holds()
            {
                return MIDletBridge.getCurrentMIDlet() != CGame.instance;
            }
        });
        assertFalse(CGame.running);
        assertEquals(1, GameCanvas2.flagsA[31]);
        assertFalse(CGame.soundEnabled);
    }
}
