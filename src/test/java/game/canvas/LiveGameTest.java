/*
 * Checks the running game through its static state: boot, device identification, key groups, pause
 * and resume, music and scene loading. Each test holds Engine.update back so that key flags stay
 * readable, then lets it run again. Private members are reached through Boot's reflection helpers.
 */
package game.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** What the game does while its loop goes on. */
public class LiveGameTest
{
    /**
     * Read when JUnit builds the instance for each test, after boot has set CGame.canvas.
     */
    private final GameCanvas2 canvas = CGame.canvas;

    @BeforeClass
    public static void boot()
    {
        Boot.game();
    }

    /** Stops Engine.update, so that key flags stay until read; the loop itself goes on. */
    @Before
    public void holdInput()
    {
        GameCanvas2.needsUpdate = false;
        GameCanvas2.clearFlags(false);
    }

    @After
    public void releaseInput()
    {
        GameCanvas2.clearFlags(false);
        GameCanvas2.needsUpdate = true;
    }

    /** The groups whose press flag a press of the code sets, as a string of group numbers. */
    private static String groupsOf(int code)
    {
        // Clears first, so the result shows only the groups of this one press; groups 30 and 31
        // are left out of the scan.
        GameCanvas2.clearFlags(false);
        CGame.canvas.onGameKeyPressed(code);
        String groups = "";

        for (int group = 0; group < 30; ++group)
        {
            if (GameCanvas2.flagsA[group] != 0)
            {
                // Groups are appended as digits: -4, only in group 1, gives "1", and a code in no
                // group gives an empty string.
                groups += group;
            }
        }

        return groups;
    }

    @Test
    public void introHandsOverToTheGameCanvasAfterItsPasses() throws Exception
    {
        assertEquals(2048L, Boot.field(GameCanvas2.class, "loopCounter"));
        assertSame(canvas, CGame.display.getCurrent());
        assertTrue(CGame.running);
        assertTrue(Screen.background.loaded);
        assertEquals(176, GameCanvas2.gameScreen.width);
        assertEquals(220, Engine.screenHeight);
        assertTrue(GameCanvas2.currentTimeMs() > 0);
    }

    @Test
    public void integrityChecksPassOnTheGenuineData()
    {
        assertFalse(GameCanvas2.checkSeedU());
        assertFalse(GameCanvas2.checkSeedP());
    }

    @Test
    public void deviceIsIdentifiedAndAnUnknownOneFallsBackToTheFirstRecord() throws Exception
    {
        // keyCodes is private, so it is read by reflection; its index is the key group, and group
        // 6 holds -7.
        int[] keyCodes = (int[]) Boot.field(GameCanvas2.class, "keyCodes");
        assertEquals(0, canvas.renderMode);
        assertEquals(-7, keyCodes[6]);
        Class[] types = { boolean.class };

        // Rotation swaps the size to 220 x 176, which no record has.
        canvas.renderMode = 1;
        try
        {
            // At the rotated size checkIdent(false) finds no record, returns FALSE and keeps the
            // mode; checkIdent(true) then takes the first record.
            assertEquals(Boolean.FALSE, Boot.call(canvas, "checkIdent", types, new Object[] { Boolean.FALSE }));
            assertEquals(1, canvas.renderMode);
            Boot.call(canvas, "checkIdent", types, new Object[] { Boolean.TRUE });
        }
        finally
        {
            canvas.offscreenImage = null;
        }

        // The first record's profile applies, with the platform's own arrow and FIRE codes.
        assertEquals(0, canvas.renderMode);
        // The fallback fills the arrow and FIRE groups from the platform's getKeyCode, while group
        // 5 keeps -6.
        assertEquals(canvas.getKeyCode(Canvas.LEFT), keyCodes[0]);
        assertEquals(canvas.getKeyCode(Canvas.FIRE), keyCodes[4]);
        assertEquals(-6, keyCodes[5]);
    }

    @Test
    public void keyMapZeroTakesDeviceCodesAndLiterals()
    {
        // Device codes and digit literals reach the same group, e.g. -3 and '4' both give group 0;
        // '0' is in no group.
        assertEquals("0", groupsOf(-3));
        assertEquals("0", groupsOf('4'));
        assertEquals("1", groupsOf(-4));
        assertEquals("1", groupsOf('6'));
        assertEquals("2", groupsOf(-1));
        assertEquals("3", groupsOf('8'));
        assertEquals("4", groupsOf(-5));
        assertEquals("4", groupsOf('5'));
        assertEquals("5", groupsOf(-6));
        assertEquals("6", groupsOf(-7));
        assertEquals("", groupsOf('0'));
    }

    @Test
    public void keysSetFlagsByGroupUnlessInputIsHeldBack()
    {
        // A press sets the held and pressed flags of its group and of group 30 and records the
        // group; the release clears the held flag and sets the released flags.
        canvas.onGameKeyPressed(-4);
        assertEquals(1, GameCanvas2.flags[1]);
        assertEquals(1, GameCanvas2.flags[30]);
        assertEquals(1, GameCanvas2.flagsA[30]);
        assertEquals(1, GameCanvas2.lastKeyIndex);
        canvas.onGameKeyReleased(-4);
        assertEquals(0, GameCanvas2.flags[1]);
        assertEquals(1, GameCanvas2.flagsB[1]);
        assertEquals(1, GameCanvas2.flagsB[30]);

        // Moving startTime a minute ahead holds input back: the press sets no pressed flag, and
        // the release flag of group 1 set above is gone too.
        GameCanvas2.startTime = GameCanvas2.currentTimeMs() + 60000;
        try
        {
            canvas.onGameKeyPressed(-3);
            assertEquals(0, GameCanvas2.flagsA[0]);
            assertEquals(0, GameCanvas2.flagsB[1]);
        }
        finally
        {
            // Reset in finally so that later tests' keys count even if an assertion fails.
            GameCanvas2.startTime = 0;
        }
    }

    @Test
    public void canvasRemapsSoftKeysActionsAndTouches()
    {
        canvas.keyPressed(-30);
        assertEquals(1, GameCanvas2.flagsA[5]);
        canvas.keyReleased(-31);
        assertEquals(1, GameCanvas2.flagsB[6]);

        // Without gameActionMappingEnabled a digit gives no game action; with it, digits and
        // device codes map to actions.
        assertEquals(0, canvas.getGameAction('2'));
        canvas.gameActionMappingEnabled = true;
        try
        {
            assertEquals(Canvas.UP, canvas.getGameAction('2'));
            assertEquals(Canvas.GAME_D, canvas.getGameAction('9'));
            assertEquals(Canvas.FIRE, canvas.getGameAction(-5));
        }
        finally
        {
            canvas.gameActionMappingEnabled = false;
        }

        // Middle '5' (FIRE), left '4', right '6', top '2', bottom '8'.
        canvas.pointerPressed(120, 150);
        canvas.pointerPressed(10, 150);
        canvas.pointerPressed(170, 150);
        canvas.pointerPressed(120, 20);
        canvas.pointerReleased(120, 218);
        // The five flags are concatenated, so each must be exactly 1; the last is the release flag
        // of the bottom touch.
        assertEquals("11111", "" + GameCanvas2.flagsA[4] + GameCanvas2.flagsA[0] + GameCanvas2.flagsA[1]
            + GameCanvas2.flagsA[2] + GameCanvas2.flagsB[3]);
    }

    @Test
    public void pauseForcesSoundOffAndResumeRestoresIt() throws Exception
    {
        Player player = CGame.audio.player;
        assertTrue(CGame.soundEnabled);

        // During the intro there is no game canvas, and the host's pause leaves the flags alone.
        CGame.canvas = null;
        // With no game canvas, as during the intro, pauseApp must leave group 31 alone.
        CGame.instance.pauseApp();
        CGame.canvas = canvas;
        assertEquals(0, GameCanvas2.flagsA[31]);

        // For a second after a FIRE press a hide is ignored.
        canvas.onGameKeyPressed(-5);
        canvas.hideNotify();
        assertTrue(CGame.soundEnabled);
        // Waits past the one second during which a hide after a FIRE press is ignored.
        Thread.sleep(1100);

        canvas.hideNotify();
        assertEquals(1, GameCanvas2.flagsA[31]);
        assertEquals(1, GameCanvas2.flagsA[30]);
        assertFalse(CGame.soundEnabled);
        assertEquals(Player.PREFETCHED, player.getState());
        // A second pause keeps the saved setting.
        GameCanvas2.pause();

        canvas.showNotify();
        assertEquals(1, GameCanvas2.flagsA[31]);
        assertEquals(1, GameCanvas2.flagsB[31]);
        assertTrue(CGame.soundEnabled);
        assertEquals(Player.STARTED, player.getState());
        // The hide of the intro canvas was the one that only counted.
        assertEquals(2, Boot.field(GameCanvas2.class, "appState"));
    }

    @Test
    public void musicFollowsTheSoundSettingThroughALostDevice()
    {
        Player player = CGame.audio.player;
        assertEquals(Player.STARTED, player.getState());

        // The test expects the lost device to set both the pause and the resume flag of group 31
        // while sound and music stay on.
        canvas.playerUpdate(player, PlayerListener.DEVICE_UNAVAILABLE, null);
        assertEquals(1, GameCanvas2.flagsA[31]);
        assertEquals(1, GameCanvas2.flagsB[31]);
        assertTrue(CGame.soundEnabled);
        assertEquals(Player.STARTED, player.getState());

        // Audio.update starts or stops the player by soundEnabled, so toggling the setting moves
        // it between PREFETCHED and STARTED.
        CGame.soundEnabled = false;
        CGame.audio.update();
        assertEquals(Player.PREFETCHED, player.getState());
        CGame.soundEnabled = true;
        CGame.audio.update();
        assertEquals(Player.STARTED, player.getState());
    }

    @Test
    public void fireKeyOrMiddleTouchLoadsTheNextScene()
    {
        // While a load runs no other starts, but a FIRE pressed meanwhile loads its scene next.
        Engine.loading = true;
        // Groups 4 and 30 are pressed, so Engine.update moves stateCode from 0 to 1, but with
        // loading set it starts no load and currentState stays 0.
        canvas.keyPressed(-5);
        Engine.update();
        assertEquals(1, GameCanvas2.stateCode);
        assertEquals(0, Engine.currentState);
        Engine.loading = false;
        // Clearing loading and letting the loop's Engine.update run again starts the load of scene
        // 1.
        GameCanvas2.needsUpdate = true;
        waitForScene(1);
        // With two scenes, each FIRE, whether '5' or a middle touch, flips between 0 and 1.
        canvas.keyPressed('5');
        waitForScene(0);
        canvas.pointerPressed(120, 150);
        waitForScene(1);
        canvas.pointerPressed(120, 150);
        waitForScene(0);
    }

    private static void waitForScene(final int scene)
    {
        Boot.waitFor(new Boot.Condition()
        {
            public boolean holds()
            {
                // The load thread sets currentState before clearing loading, and a matching
                // stateCode means no further load is due.
                return Engine.currentState == scene && GameCanvas2.stateCode == scene && !Engine.loading;
            }
        });
    }
}
