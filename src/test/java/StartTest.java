/*
 * Checks the game's start: two splash steps moved on by any key, the sound prompt that sets sound
 * on, the quit prompt on the menu, and a language list that opens first only while no save record
 * exists. Screen state 1 is the splash and 2 the menu.
 */
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest
{
  @Test
  public void splashScreensMoveOnAtAKeyToTheSoundPrompt() throws Exception
  {
    GameDriver.start();
    assertEquals(1, GameCanvas.instance.screenState);
    assertEquals(0, GameCanvas.instance.splashStep);
    GameDriver.key(GameDriver.FIRE);
    GameDriver.waitFor("the second splash", () -> GameCanvas.instance.splashStep == 1);
    // A different key than before shows that any key moves the splash on.
    GameDriver.key(GameDriver.LEFT);
    GameDriver.waitFor("the sound prompt", () -> GameCanvas.instance.splashStep == 2);
    GameDriver.pressUntil("yes", () -> GameDriver.soft(GameCanvas.cmdYes), () -> GameCanvas.instance.screenState == 2);
    assertTrue(GameData.soundOn);
  }

  @Test
  public void quitAnsweredNoReturnsToTheMenuAndYesEndsTheMidlet() throws Exception
  {
    GameDriver.startToMenu(false);
    GameDriver.choose(5);
    GameDriver.waitFor("the quit prompt", () -> GameCanvas.instance.menuMode == 1);
    GameDriver.pressUntil("no", () -> GameDriver.soft(GameCanvas.cmdNo), () -> GameCanvas.instance.menuMode == 0);
    // After no, the menu's first item is again the play label.
    assertEquals(Gfx.getText(GameData.playLabels), TextMenu.items[0]);
    assertTrue(!GameDriver.ended());
    GameDriver.choose(5);
    GameDriver.waitFor("the quit prompt", () -> GameCanvas.instance.menuMode == 1);
    GameDriver.pressUntil("yes", () -> GameDriver.soft(GameCanvas.cmdYes), GameDriver::ended);
  }

  @Test
  public void theLanguageListOpensFirstOnlyUntilALanguageIsSaved() throws Exception
  {
    GameDriver.start();
    // Deleting the save store makes the next start behave as a first run.
    RecordStore.deleteRecordStore("save");
    assertTrue(GameDriver.startToMenu(false));
    // The second start, after the first saved a language, must skip the list.
    assertFalse(GameDriver.startToMenu(false));
  }
}
