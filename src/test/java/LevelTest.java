/*
 * Drives the running game through GameDriver to check level progress. Reaching the end moves on to
 * the next level and unlocks it, and finishing the last level shows the completion banner. Losing
 * the last star shows a score that enters the best-three list, and the tutorial shows its hints in
 * order before unlocking Medium. Tests read and set GameCanvas's static state directly, taking the
 * canvas lock when they move the player or change the score mid-game, so a frame never sees half
 * an update.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LevelTest
{
  @Test
  public void reachingTheEndLoadsTheNextLevelWhichTheLevelListThenOffers() throws Exception
  {
    // Starts Medium level 1 with level 1 as the highest unlocked.
    GameDriver.startLevel(1);
    toTheEnd();
    // Read under the lock so that the level, the sub-state and the standing check all come from
    // one frame.
    GameDriver.waitFor("level 2 in play", GameDriver.locked(() -> GameCanvas.level == 2 && GameCanvas.subState == 2 && GameCanvas.gameStarted && GameDriver.standing()));
    // Reaching the end raised the unlocked level from 1 to 2.
    assertEquals(2, GameCanvas.unlockedLevel);
    // Exit first asks for confirmation (menuMode 1); yes returns to the menus (screenState 2).
    GameDriver.soft(GameCanvas.cmdExit);
    GameDriver.waitFor("the prompt", () -> GameCanvas.instance.menuMode == 1);
    GameDriver.pressUntil("yes", () -> GameDriver.soft(GameCanvas.cmdYes), () -> GameCanvas.instance.screenState == 2);
    GameDriver.waitFor("the main menu", () -> GameCanvas.instance.transitionStep == 0 && GameCanvas.menuIndex == 0);
    GameDriver.choose(0);
    GameDriver.waitFor("the difficulty list", () -> GameCanvas.menuIndex == 1);
    GameDriver.choose(1);
    GameDriver.waitFor("the level list", () -> GameCanvas.menuIndex == 2);
    // The level list opens with its cursor on the highest unlocked level.
    assertEquals("cursor on level 2", 2, TextMenu.selectedIndex);
    GameDriver.choose(2);
    // Waits only for level 2's screen, not for the player to stand on a wire.
    GameDriver.waitFor("level 2", () -> GameCanvas.instance.screenState == 3 && GameCanvas.instance.transitionStep == 0 && GameCanvas.subState == 1 && GameCanvas.level == 2);
  }

  @Test
  public void losingTheLastStarShowsTheScoreWhichEntersTheBestThree() throws Exception
  {
    GameDriver.startToMenu(false);
    // Set before any loss so the ranks are known: 700 lands second, pushing 500 down and 70 out.
    GameData.bestScores = new int[] { 900, 500, 70 };
    loseWith(700);
    // 700, below the top score of 900, is shown under the score label; 1000 beats it below and is
    // shown under the highscores label.
    assertEquals(Gfx.getText(GameData.scoreLabels) + " 700", GameCanvas.scoreText);
    leaveScoreScreen();
    assertArrayEquals(new int[] { 900, 700, 500 }, GameData.bestScores);
    loseWith(1000);
    assertEquals(Gfx.getText(GameData.highscoresLabels) + " 1000", GameCanvas.scoreText);
    leaveScoreScreen();
    // 1000 takes first place and 500 drops off the three.
    assertArrayEquals(new int[] { 1000, 900, 700 }, GameData.bestScores);
  }

  @Test
  public void finishingTheLastLevelShowsTheCompletionScreen() throws Exception
  {
    GameDriver.startLevel(2);
    toTheEnd();
    GameDriver.waitFor("the completion screen", GameDriver.locked(() -> GameCanvas.subState == 4 && !GameCanvas.enterPending));
    String banner = Gfx.getText(GameData.scoreLabels) + " " + GameCanvas.score + ". " + Gfx.getText(GameData.retryPrompts);
    // The banner is the score label, the score and the retry prompt, wrapped to the canvas width
    // in the label font, so a change to any of these texts or to wrapText shows up here.
    assertArrayEquals(TextMenu.wrapText(banner, GameCanvas.canvasWidth, GameCanvas.labelFont), GameCanvas.bannerLines);
  }

  @Test
  public void theTutorialShowsItsHintsAndThenUnlocksMedium() throws Exception
  {
    GameDriver.startToMenu(false);
    // Only the tutorial is unlocked, so the unlock checked at the end comes from the tutorial
    // itself.
    GameCanvas.unlockedDifficulty = 0;
    GameDriver.play(0, 0);
    List<Integer> hints = new ArrayList<>();
    Map<Integer, String[]> shown = new HashMap<>();
    // Polls every 20 ms until the event index passes the tutorial's last wave kind, failing after
    // 40 s.
    for(long end = System.currentTimeMillis() + 40000; GameCanvas.eventIndex < GameCanvas.waveKinds[0].length; Thread.sleep(20))
    {
      assertTrue("the script did not end; hints " + hints, System.currentTimeMillis() < end);
      int hint = GameCanvas.messageIndex;
      // Negative means no hint; a hint is added only when it differs from the last one, so a hint
      // held over many polls counts once.
      if(hint >= 0 && (hints.isEmpty() || hints.get(hints.size() - 1) != hint))
        hints.add(hint);
      String[] lines = GameCanvas.hintLines;
      // Lines are copied only once the hint is shown and every line is filled, so a half-built
      // array is never recorded.
      if(hint >= 0 && GameCanvas.hintShown && lines != null && !Arrays.asList(lines).contains(null))
        shown.put(hint, lines.clone());
    }
    // Text ids 35 to 39 appear once each, in this order.
    assertEquals(Arrays.asList(35, 36, 37, 38, 39), hints);
    for(int hint : hints)
      assertArrayEquals("hint " + hint, TextMenu.wrapText(Gfx.getText(hint), GameCanvas.canvasWidth, GameCanvas.labelFont), shown.get(hint));
    // The tutorial's end leads straight back to the main menu.
    toTheEnd();
    GameDriver.waitFor("the main menu", () -> GameCanvas.instance.screenState == 2 && GameCanvas.instance.transitionStep == 0 && GameCanvas.menuIndex == 0);
    assertEquals(1, GameCanvas.unlockedDifficulty);
  }

  /**
   * Moves the view to 2 pixels before the level's end, and the player 130 pixels into it, so that
   * it runs off the right edge soon.
   */
  private static void toTheEnd()
  {
    synchronized(GameCanvas.instance)
    {
      // The last start of the view: clampHigh less the camera offset and the scroll margin in
      // world units, 40 px times the scale.
      int end = GameCanvas.clampHigh[0] - GameCanvas.cameraOffsetAbs[0] - Tower.scrollMargin * GameCanvas.cameraScale[0];
      GameCanvas.scrollX = end - 20000;
      // The offsets 20000 and 1300000 are 2 and 130 pixels at the 10000 units per pixel the test
      // assumes.
      GameCanvas.player.setX(GameCanvas.scrollX + 1300000);
    }
  }

  /** Plays level 1 of Medium from the main menu with the score given and one star, and runs into a walker. */
  private static void loseWith(int score) throws Exception
  {
    GameCanvas.unlockedDifficulty = 1;
    GameCanvas.unlockedLevel = 1;
    GameDriver.play(1, 1);
    synchronized(GameCanvas.instance)
    {
      // Set under the lock so the next frame sees the score and the single star together.
      GameCanvas.score = score;
      GameCanvas.stars = 1;
    }
    // Type 20 is the walker named above; touching it costs the last star.
    GameDriver.touch(20);
    GameDriver.waitFor("the score screen", GameDriver.locked(() -> GameCanvas.subState == 3 && !GameCanvas.enterPending));
  }

  private static void leaveScoreScreen() throws Exception
  {
    // Fire leaves the score screen for the menus.
    GameDriver.pressUntil("fire", () -> GameDriver.key(GameDriver.FIRE), () -> GameCanvas.instance.screenState == 2);
    GameDriver.waitFor("the main menu", () -> GameCanvas.instance.transitionStep == 0 && GameCanvas.menuIndex == 0);
  }
}
