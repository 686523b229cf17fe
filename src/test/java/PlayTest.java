/*
 * Drives a running game through its shared static state to check play: the level scrolls and the
 * player rides it, jump height grows with the hold, down drops a wire, touching objects changes
 * stars, power-up and score, and the exit prompt and hiding both stop play. Positions are in units
 * of 1/10000 pixel and height grows upward, so 200000 is 20 pixels and a lower wire has a smaller
 * y. Reads that must come from one frame take the canvas lock.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlayTest
{
  @Test
  public void theLevelLoadsAndThePlayerLandsOnAWireAndRunsWithTheScroll() throws Exception
  {
    GameDriver.startLevel(1);
    int scrollX, x;
    // Scroll and x are read under one lock so both come from the same frame.
    synchronized(GameCanvas.instance)
    {
      scrollX = GameCanvas.scrollX;
      x = GameCanvas.player.getX();
    }
    for(int i = 0; i < 10; i++)
    {
      Thread.sleep(100);
      synchronized(GameCanvas.instance)
      {
        // The player must still be standing at each of ten checks 100 ms apart.
        assertTrue("the player is off the wire", GameDriver.standing());
      }
    }
    synchronized(GameCanvas.instance)
    {
      // About a second of play must scroll more than 200000 units, that is 20 pixels.
      assertTrue("no scroll", GameCanvas.scrollX > scrollX + 200000);
      // The player's x grows by exactly the scroll, so it keeps its place in the view.
      assertEquals("the player's run against the scroll", GameCanvas.scrollX - scrollX, GameCanvas.player.getX() - x);
    }
  }

  @Test
  public void upHeldLongerJumpsHigher() throws Exception
  {
    GameDriver.startLevel(1);
    int held = jump(400);
    int tap = jump(0);
    assertTrue("the tap did not jump", tap > 0);
    // A 400 ms hold must peak more than 20 pixels above a tap.
    assertTrue("held " + held + " not above tap " + tap, held > tap + 200000);
  }

  @Test
  public void downDropsToTheWireBelow() throws Exception
  {
    GameDriver.startLevel(1);
    int wireY = down();
    // Passes only once the player stands on a wire more than 30 pixels below the one it left.
    GameDriver.waitFor("the player on the wire below", GameDriver.locked(() -> GameDriver.standing() && wireHeight() < wireY - 300000));
  }

  /** Presses down until the player leaves its wire; gives the wire's height. */
  private static int down() throws Exception
  {
    GameDriver.waitFor("the player on a wire", GameDriver.locked(GameDriver::standing));
    int wireY;
    synchronized(GameCanvas.instance)
    {
      wireY = wireHeight();
    }
    // Down is pressed again until the player is off the wire, or already on one over 30 pixels
    // lower if it landed between polls.
    GameDriver.pressUntil("down", () -> GameDriver.key(GameDriver.DOWN), GameDriver.locked(() -> !GameDriver.standing() || wireHeight() < wireY - 300000));
    return wireY;
  }

  /** The height of the player's wire under it: read under the canvas lock. */
  private static int wireHeight()
  {
    // Looks up the wire's height at the player's current x.
    return GameCanvas.player.track.trackY(GameCanvas.player.getX());
  }

  @Test
  public void enemiesCostAStarBonusesGiveAPowerUpOrAStarAndScoreStarsAdd100() throws Exception
  {
    GameDriver.startLevel(2);
    GameDriver.touch(20);
    // Losing a star to the first touch leaves three.
    GameDriver.waitFor("a star lost to the walker", () -> GameCanvas.stars == 3);
    scrollTo(530);
    GameDriver.touch(4);
    GameDriver.waitFor("the shield", () -> Character.powerUp == 4);
    // The shield runs on a timer above zero and at most 10000.
    assertTrue(Character.bonusTimer > 0 && Character.bonusTimer <= 10000);
    scrollTo(1200);
    GameDriver.touch(5);
    // The later touch brings the count back to four.
    GameDriver.waitFor("a star back", () -> GameCanvas.stars == 4);
    down();
    // Below 50 pixels counts as the lowest wire here.
    GameDriver.waitFor("the lowest wire", GameDriver.locked(() -> GameDriver.standing() && wireHeight() < 500000));
    int score = GameCanvas.score;
    GameDriver.touch(24);
    GameDriver.waitFor("the score star", () -> GameCanvas.score != score);
    // The score star adds exactly 100.
    assertEquals(score + 100, GameCanvas.score);
  }

  @Test
  public void backKeyAsksWhetherToLeaveNoResumesYesGoesToTheMenu() throws Exception
  {
    GameDriver.startLevel(1);
    GameDriver.soft(GameCanvas.cmdExit);
    GameDriver.waitFor("the prompt", () -> GameCanvas.instance.menuMode == 1);
    int scrollX = GameCanvas.scrollX;
    Thread.sleep(300);
    // Under the prompt the scroll must not move for 300 ms.
    assertEquals("play went on under the prompt", scrollX, GameCanvas.scrollX);
    GameDriver.pressUntil("no", () -> GameDriver.soft(GameCanvas.cmdNo), () -> GameCanvas.instance.menuMode == 0);
    GameDriver.waitFor("play again", () -> GameCanvas.scrollX > scrollX);
    // Screen state 3 is play; after yes it is 2, the menu.
    assertEquals(3, GameCanvas.instance.screenState);
    GameDriver.soft(GameCanvas.cmdExit);
    GameDriver.waitFor("the prompt", () -> GameCanvas.instance.menuMode == 1);
    GameDriver.pressUntil("yes", () -> GameDriver.soft(GameCanvas.cmdYes), () -> GameCanvas.instance.screenState == 2);
    // The menu counts as reached only once its transition is over and its first item is selected.
    GameDriver.waitFor("the main menu", () -> GameCanvas.instance.transitionStep == 0 && GameCanvas.menuIndex == 0);
  }

  @Test
  public void hidingTheAppPausesThePlayAndFireResumesIt() throws Exception
  {
    GameDriver.startLevel(1);
    GameCanvas.instance.hideNotify();
    // Hiding sets the pause at once, before any frame runs.
    assertTrue(GameCanvas.instance.paused);
    // A frame that began before the pause may still end.
    Thread.sleep(100);
    // These values are the baseline that must not change over the next 500 ms.
    int scrollX = GameCanvas.scrollX, x = GameCanvas.player.getX();
    Thread.sleep(500);
    assertEquals(scrollX, GameCanvas.scrollX);
    assertEquals(x, GameCanvas.player.getX());
    GameDriver.pressUntil("fire", () -> GameDriver.key(GameDriver.FIRE), () -> !GameCanvas.instance.paused);
    GameDriver.waitFor("the scroll", () -> GameCanvas.scrollX > scrollX);
  }

  /**
   * Moves the view so that its left edge is at x pixels, and the player with it, 50 pixels into
   * the view; off its wire there, the player falls to the wire below. Waits until it stands.
   */
  private static void scrollTo(int x) throws Exception
  {
    synchronized(GameCanvas.instance)
    {
      GameCanvas.scrollX = x * 10000;
      GameCanvas.player.setX((x + 50) * 10000);
    }
    GameDriver.waitFor("the player on a wire", GameDriver.locked(GameDriver::standing));
  }

  /**
   * Holds up for the time given (0: a tap, let go at once) and gives the peak height of the jump
   * above the player's height before it.
   */
  private static int jump(int holdMillis) throws Exception
  {
    GameDriver.waitFor("the player on a wire", GameDriver.locked(GameDriver::standing));
    int before = GameCanvas.player.getY();
    GameCanvas.instance.keyPressed(GameDriver.UP);
    // A 0 hold still keeps up down for 40 ms, so a tap is a short press, not none.
    Thread.sleep(Math.max(holdMillis, 40));
    GameCanvas.instance.keyReleased(GameDriver.UP);
    int peak = before;
    // Samples y every 5 ms for 1.2 s and keeps the highest value, so the peak is caught without
    // waiting for the jump's end.
    for(long end = System.currentTimeMillis() + 1200; System.currentTimeMillis() < end; Thread.sleep(5))
      peak = Math.max(peak, GameCanvas.player.getY());
    return peak - before;
  }
}
