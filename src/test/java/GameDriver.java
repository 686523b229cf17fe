import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Runs the real MIDlet under MicroEmulator's headless launcher inside the test JVM, so the tests
 * read the game's static state, press keys on GameCanvas.instance and fire its soft-key commands.
 * surefire gives each test class a JVM of its own.
 */
final class GameDriver
{
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

  interface Condition
  {
    boolean holds();
  }

  private static Thread gameThread;

  /**
   * Starts the MIDlet; once it has run, ends it and starts it again in the same emulator, whose
   * record store survives, as a phone's does.
   */
  static void start() throws Exception
  {
    final GameCanvas previous = GameCanvas.instance;
    if(previous == null)
      new Thread(() -> Headless.main(new String[] { "--appclassloader", "system", "FilaoFriedChicken" })).start();
    else
    {
      if(!ended())
        GameCanvas.midlet.exitApp();
      // After the MIDlet ends, the emulator leaves its last repaint waiting for good.
      waitFor("the last game loop to stop", () -> !gameThread.isAlive() || gameThread.getState() == Thread.State.WAITING);
      ((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
    }
    waitFor("the canvas starts", () -> GameCanvas.instance != previous && GameCanvas.instance != null && GameCanvas.instance.gameThread != null);
    gameThread = GameCanvas.instance.gameThread;
  }

  /**
   * Starts the MIDlet and answers the splash screens, the sound prompt and, if it opens, the
   * language list; tells whether it opened.
   */
  static boolean startToMenu(boolean sound) throws Exception
  {
    start();
    key(FIRE);
    key(FIRE);
    waitFor("the sound prompt", () -> GameCanvas.instance.splashStep == 2);
    soft(sound ? GameCanvas.cmdOk : GameCanvas.cmdRetry);
    waitFor("the menu", () -> GameCanvas.instance.screenState == 2 && GameCanvas.instance.transitionStep == 0);
    if(GameCanvas.menuIndex != 7)
      return false;
    key(FIRE);
    waitFor("the main menu", () -> GameCanvas.menuIndex == 0);
    return true;
  }

  static void key(int code) throws Exception
  {
    press(code);
    release(code);
  }

  static void press(int code) throws Exception
  {
    GameCanvas.instance.keyPressed(code);
    Thread.sleep(120);
  }

  static void release(int code) throws Exception
  {
    GameCanvas.instance.keyReleased(code);
    Thread.sleep(120);
  }

  static void soft(javax.microedition.lcdui.Command command) throws Exception
  {
    GameCanvas.instance.commandAction(command, GameCanvas.instance);
    Thread.sleep(240);
  }

  /** Moves the main menu's cursor to entry index and chooses it. */
  static void choose(int index) throws Exception
  {
    while(TextMenu.selectedIndex < index)
      key(DOWN);
    while(TextMenu.selectedIndex > index)
      key(UP);
    key(FIRE);
  }

  static void waitFor(String what, Condition condition) throws Exception
  {
    long end = System.currentTimeMillis() + 15000;
    while(!condition.holds())
    {
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
      Thread.sleep(20);
    }
    // Lets the frame that made the condition true end, so a key pressed next is not cleared with it.
    Thread.sleep(100);
  }

  /** True once the MIDlet has told the emulator it is destroyed. */
  static boolean ended()
  {
    return MIDletBridge.getMIDletContext(GameCanvas.midlet) == null;
  }
}
