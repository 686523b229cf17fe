import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
      // After the MIDlet ends, the emulator leaves its last repaint waiting until the next
      // MIDlet paints. The loop would then go on into the new canvas, and its end would call
      // exitApp on GameCanvas.midlet, the new MIDlet: once it has waited half a second, it is
      // woken (serviceRepaints returns on an interrupt) and let end first.
      long end = System.currentTimeMillis() + 15000;
      for(int waiting = 0; gameThread.isAlive() && waiting < 500; Thread.sleep(20))
      {
        assertTrue("the last game loop did not stop", System.currentTimeMillis() < end);
        waiting = gameThread.getState() == Thread.State.WAITING ? waiting + 20 : 0;
      }
      gameThread.interrupt();
      gameThread.join(15000);
      assertTrue("the last game loop did not end", !gameThread.isAlive());
      ((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
    }
    // The emulator's showNotify, which clears the keys, comes once the canvas is shown.
    waitFor("the canvas starts", () -> GameCanvas.instance != previous && GameCanvas.instance != null && GameCanvas.instance.gameThread != null && GameCanvas.instance.isShown());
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
    pressUntil("the sound prompt's answer", () -> soft(sound ? GameCanvas.cmdYes : GameCanvas.cmdNo), () -> GameCanvas.instance.splashStep != 2);
    waitFor("the menu", () -> GameCanvas.instance.screenState == 2 && GameCanvas.instance.transitionStep == 0);
    if(GameCanvas.menuIndex != 7)
      return false;
    pressUntil("the language list's fire", () -> key(FIRE), () -> GameCanvas.menuIndex != 7);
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

  /** From a fresh menu, unlocks Medium up to the level given and plays it. */
  static void startLevel(int level) throws Exception
  {
    startToMenu(false);
    GameCanvas.unlockedDifficulty = 1;
    GameCanvas.unlockedLevel = (byte)level;
    play(1, level);
  }

  /** Moves the main menu's cursor to entry index and chooses it. */
  static void choose(int index) throws Exception
  {
    while(TextMenu.selectedIndex < index)
      key(DOWN);
    while(TextMenu.selectedIndex > index)
      key(UP);
    // Fire is pressed again while the screen stays as it was: a key cleared unread at a frame's end.
    int before = screen();
    pressUntil("fire", () -> key(FIRE), () -> screen() != before);
  }

  static int screen()
  {
    return GameCanvas.menuIndex * 10000 + GameCanvas.instance.menuMode * 100 + GameCanvas.instance.screenState;
  }

  interface Press
  {
    void run() throws Exception;
  }

  /**
   * Presses until the press takes effect: a key that comes as a frame ends is cleared unread, as
   * on a phone.
   */
  static void pressUntil(String what, Press press, Condition taken) throws Exception
  {
    for(int tries = 0; !taken.holds(); tries++)
    {
      assertTrue(what + " takes no effect" + state(), tries < 10);
      press.run();
      for(long end = System.currentTimeMillis() + 1000; !taken.holds() && System.currentTimeMillis() < end; )
        Thread.sleep(20);
    }
  }

  static void waitFor(String what, Condition condition) throws Exception
  {
    long end = System.currentTimeMillis() + 15000;
    while(!condition.holds())
    {
      if(System.currentTimeMillis() >= end)
        fail("timed out waiting for " + what + state());
      Thread.sleep(20);
    }
    // Lets the frame that made the condition true end, so a key pressed next is not cleared with it.
    Thread.sleep(100);
  }

  /** The condition read under the canvas lock, so that it sees one frame's state whole. */
  static Condition locked(Condition condition)
  {
    return () -> {
      synchronized(GameCanvas.instance)
      {
        return condition.holds();
      }
    };
  }

  /**
   * From the main menu, opens Play and chooses the difficulty and, past the tutorial (0), the
   * level; waits until the level is in play and the player stands on a wire. The entries must be
   * unlocked.
   */
  static void play(int difficulty, int level) throws Exception
  {
    choose(0);
    waitFor("the difficulty list", () -> GameCanvas.menuIndex == 1);
    choose(difficulty);
    if(difficulty > 0)
    {
      waitFor("the level list", () -> GameCanvas.menuIndex == 2);
      choose(level);
    }
    waitFor("the player on a wire in level " + level, locked(() -> GameCanvas.instance.screenState == 3 && GameCanvas.instance.transitionStep == 0 && GameCanvas.level == level
        && GameCanvas.subState == 2 && GameCanvas.gameStarted && standing()));
  }

  /** What a timed-out wait shows of the game. */
  private static String state()
  {
    GameCanvas canvas = GameCanvas.instance;
    Character player = GameCanvas.player;
    Tower wire = player == null ? null : player.track;
    return canvas == null ? "" : " (screen " + canvas.screenState + ", menu " + GameCanvas.menuIndex + "/" + canvas.menuMode + ", cursor " + TextMenu.selectedIndex + ", paused " + canvas.paused
        + ", level " + GameCanvas.level + ", subState " + GameCanvas.subState + (player == null ? "" : ", player phase " + player.phase + " at " + player.getX() + "," + player.getY()
        + (wire == null ? "" : " over a wire at " + wire.trackY(player.getX()))) + ")";
  }

  /** True while the player stands on a wire: read under the canvas lock. */
  static boolean standing()
  {
    Character player = GameCanvas.player;
    return player.phase == 0 && player.track != null && player.getY() == player.track.trackY(player.getX()) + player.jumpOffset;
  }

  /**
   * Waits for a unit of the type on the player's wire and puts the player 8 pixels left of it, so
   * that they touch at the next frame.
   */
  static void touch(int type) throws Exception
  {
    long end = System.currentTimeMillis() + 15000;
    while(true)
    {
      synchronized(GameCanvas.instance)
      {
        Character player = GameCanvas.player;
        for(int i = 0; i < GameCanvas.activeUnits.size(); i++)
        {
          Character unit = (Character)GameCanvas.activeUnits.elementAt(i);
          if(unit.type == type && !unit.outOfPlay && !unit.finished && !unit.dying && player.phase == 0 && unit.track == player.track)
          {
            player.setX(unit.getX() - 80000);
            return;
          }
        }
      }
      assertTrue("timed out waiting for a unit of type " + type + " on the player's wire", System.currentTimeMillis() < end);
      Thread.sleep(20);
    }
  }

  /** True once the MIDlet has told the emulator it is destroyed. */
  static boolean ended()
  {
    return MIDletBridge.getMIDletContext(GameCanvas.midlet) == null;
  }
}
