/*
 * Refreshes the game screen through CGame.instance about every 100 ms while GameState.running
 * holds, and exits once stopRequested is set.
 */
package game.canvas;

final class FrameThread extends Thread
{
    /**
     * Volatile so that a request made from another thread is seen on the next pass of the loop.
     */
    volatile boolean stopRequested = false;

    public final void run()
    {
        while (GameState.running)
        {
            if (this.stopRequested)
            {
                return;
            }

            try
            {
                CGame.instance.refreshScreen();
                long deadline = GameCanvas2.currentTimeMs() + 100L;

                // Sleeps in 50 ms steps until the deadline has passed, so each pause lasts a
                // little over 100 ms; exceptions are swallowed and the loop goes on.
                while (GameCanvas2.currentTimeMs() <= deadline)
                {
                    Thread.yield();
                    Thread.sleep(50L);
                }
            }
            catch (Exception e)
            {
            }
        }
    }
}
