package game.canvas;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's music, a looping MIDI tune that follows the sound setting.
 */
final class Audio
{
    Player player;

    Audio()
    {
        try
        {
            this.player = Manager.createPlayer(GameState.openResource("/m.mid"), "audio/midi");
            this.player.setLoopCount(-1);
            this.player.addPlayerListener(CGame.canvas);
            this.player.realize();
            this.player.prefetch();
        }
        catch (Exception e)
        {
            // Without the tune or a player the game stays silent.
            this.player = null;
        }
    }

    final void update()
    {
        try
        {
            if (this.player == null)
            {
                return;
            }

            if (CGame.soundEnabled)
            {
                this.player.start();
            }
            else
            {
                this.player.stop();
            }
        }
        catch (Exception e)
        {
        }
    }
}
