package game.canvas;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

/**
 * All tests share one booted MIDlet, in this order: first those that need its game loop running,
 * then the one that ends the game, then those that draw and read with the loop stopped.
 */
@RunWith(Suite.class)
@SuiteClasses({ LiveGameTest.class, GameEndTest.class, ScreenTest.class, SpriteTest.class, TextRendererTest.class })
public class GameSuite
{
}
