/*
 * Checks the menu screens in the running game: each main-menu entry opens its list or text and
 * back returns to the main menu, and locked difficulties and levels can neither be reached by the
 * cursor nor chosen. Expected texts are built from GameData's tables in the current language and
 * wrapped the way the game wraps them. The text screen's lines are read from TextMenu's private
 * static field by reflection.
 */
import java.lang.reflect.Field;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class MenuTest
{
  @Test
  public void mainMenuLeadsToEachEntryAndBack() throws Exception
  {
    GameDriver.startToMenu(false);
    GameDriver.choose(0);
    GameDriver.waitFor("the difficulty list", () -> GameCanvas.menuIndex == 1);
    // Entries are the tutorial, Medium and Difficult labels, in that order.
    assertArrayEquals(new String[] { Gfx.getText(GameData.tutorialLabels), Gfx.getText(GameData.mediumLabels), Gfx.getText(GameData.difficultLabels) }, TextMenu.items);
    back();
    GameDriver.choose(1);
    GameDriver.waitFor("the instructions", () -> GameCanvas.instance.menuMode == 2);
    assertArrayEquals(wrapped(GameData.instructionsTexts), shownText());
    back();
    // Set before opening the highscores, which lists each score as "<n> pts", highest first.
    GameData.bestScores[0] = 900;
    GameData.bestScores[1] = 500;
    GameData.bestScores[2] = 70;
    GameDriver.choose(2);
    GameDriver.waitFor("the highscores", () -> GameCanvas.menuIndex == 3);
    assertArrayEquals(new String[] { "900 pts", "500 pts", "70 pts" }, TextMenu.items);
    back();
    GameDriver.choose(3);
    GameDriver.waitFor("the options", () -> GameCanvas.menuIndex == 4);
    assertArrayEquals(new String[] { Gfx.getText(GameData.soundLabels), null, Gfx.getText(GameData.languageLabels) }, TextMenu.items);
    back();
    GameDriver.choose(4);
    // Credits are a screen of their own (5), not a menu mode.
    GameDriver.waitFor("the credits", () -> GameCanvas.instance.screenState == 5 && GameCanvas.instance.transitionStep == 0);
    assertArrayEquals(wrapped(GameData.creditsTexts), shownText());
    back();
  }

  @Test
  public void lockedDifficultyAndLevelAreRefused() throws Exception
  {
    GameDriver.startToMenu(false);
    // Only the tutorial is unlocked, and level 1 is the highest level.
    GameCanvas.unlockedDifficulty = 0;
    GameCanvas.unlockedLevel = 1;
    GameDriver.choose(0);
    GameDriver.waitFor("the difficulty list", () -> GameCanvas.menuIndex == 1);
    GameDriver.key(GameDriver.DOWN);
    // DOWN leaves the cursor on 0 because Medium is locked.
    assertEquals("cursor on Medium while locked", 0, TextMenu.selectedIndex);
    // DOWN and FIRE in one frame try to choose the entry under a moved cursor; the difficulty list
    // must stay open.
    downAndFireTogether();
    assertEquals("locked Medium chosen", 1, GameCanvas.menuIndex);
    // Still in the menus, so nothing started.
    assertEquals(2, GameCanvas.instance.screenState);
    back();

    GameCanvas.unlockedDifficulty = 1;
    GameDriver.choose(0);
    GameDriver.waitFor("the difficulty list", () -> GameCanvas.menuIndex == 1);
    // Fire without moving the cursor reaches the level list, so the difficulty cursor had opened
    // on Medium.
    GameDriver.pressUntil("fire", () -> GameDriver.key(GameDriver.FIRE), () -> GameCanvas.menuIndex == 2);
    // Level 2 is listed at index 2 even while locked, and the cursor starts on level 1.
    assertEquals(Gfx.getText(GameData.levelLabels) + " 2", TextMenu.items[2]);
    assertEquals(1, TextMenu.selectedIndex);
    GameDriver.key(GameDriver.DOWN);
    assertEquals("cursor on level 2 while locked", 1, TextMenu.selectedIndex);
    downAndFireTogether();
    // Still in the menus: the locked level 2 did not start.
    assertEquals("locked level 2 started", 2, GameCanvas.instance.screenState);
  }

  /** Presses back and waits for the main menu. */
  private static void back() throws Exception
  {
    int before = GameDriver.screen();
    GameDriver.pressUntil("back", () -> GameDriver.soft(GameCanvas.cmdBack), () -> GameDriver.screen() != before);
    // Also checks that the first entry is the Play label, so a list left over from the submenu is
    // not taken for the main menu.
    GameDriver.waitFor("the main menu", () -> GameCanvas.instance.screenState == 2 && GameCanvas.instance.transitionStep == 0 && GameCanvas.menuIndex == 0 && GameCanvas.instance.menuMode == 0
        && TextMenu.items != null && Gfx.getText(GameData.playLabels).equals(TextMenu.items[0]));
  }

  /** DOWN and FIRE in one frame: the frame loop reads its keys under the canvas lock. */
  private static void downAndFireTogether() throws Exception
  {
    synchronized(GameCanvas.instance)
    {
      GameCanvas.instance.keyPressed(GameDriver.DOWN);
      GameCanvas.instance.keyPressed(GameDriver.FIRE);
    }
    // Waits before releasing so that a frame reads both keys held.
    Thread.sleep(240);
    GameDriver.release(GameDriver.DOWN);
    GameDriver.release(GameDriver.FIRE);
  }

  private static String[] wrapped(String[] texts)
  {
    // Text screens wrap to panelWidth in the default font, unlike banners, which use the canvas
    // width and the label font.
    return TextMenu.wrapText(Gfx.getText(texts), GameCanvas.panelWidth, GameData.defaultFont);
  }

  private static String[] shownText() throws Exception
  {
    // lines is private, so it is read by reflection; get takes null for a static field.
    Field lines = TextMenu.class.getDeclaredField("lines");
    lines.setAccessible(true);
    return (String[])lines.get(null);
  }
}
