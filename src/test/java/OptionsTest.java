/*
 * Checks the options in the running game. Turning sound on plays a track, and turning it off stops
 * it and keeps it off across a pause. A new language changes the menu items and soft-key labels,
 * and progress and language survive a restart through the record store. A frame id also draws
 * exactly its region of the sheet image. Tests steer the menus through GameDriver and compare
 * against GameData's tables, GameCanvas's music fields and pixels read back from an offscreen
 * image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class OptionsTest
{
  @Test
  public void soundOnStartsTheMusicAndOffStopsIt() throws Exception
  {
    GameDriver.startToMenu(false);
    GameDriver.choose(3);
    GameDriver.waitFor("the options", () -> GameCanvas.menuIndex == 4);
    setSound(0);
    // On starts a track at once; musicId holds the id playMusic was given.
    assertNotNull(GameCanvas.musicPlayer);
    assertEquals(39, GameCanvas.musicId);
    setSound(1);
    // Off goes through stopMusic, which nulls the player and sets the id to -1.
    assertNull(GameCanvas.musicPlayer);
    assertEquals(-1, GameCanvas.musicId);
    // Pausing and resuming in the main menu keeps the music off.
    GameDriver.pressUntil("back", () -> GameDriver.soft(GameCanvas.cmdBack), () -> GameCanvas.menuIndex == 0);
    // hideNotify and showNotify stand in for a phone's interruption; fire then unpauses the game.
    GameCanvas.instance.hideNotify();
    GameCanvas.instance.showNotify();
    GameDriver.pressUntil("fire", () -> GameDriver.key(GameDriver.FIRE), () -> !GameCanvas.instance.paused);
    // Resuming must not replay the track while sound is off.
    assertNull(GameCanvas.musicPlayer);
  }

  @Test
  public void languageChangesTheMenuTextsAndSoftKeys() throws Exception
  {
    GameDriver.startToMenu(false);
    // Picks a language other than the current one so the change is visible.
    int language = GameData.language == 4 ? 0 : 4;
    chooseLanguage(language);
    assertArrayEquals(new String[] { GameData.soundLabels[language], null, GameData.languageLabels[language] }, TextMenu.items);
    // Soft keys are read only once commandMode has caught up with nextScreen.
    GameDriver.waitFor("the soft keys", () -> GameCanvas.commandMode == GameCanvas.nextScreen);
    assertEquals(GameData.okLabels[language], GameCanvas.leftCommand.getLabel());
    assertEquals(GameData.backLabels[language], GameCanvas.rightCommand.getLabel());
    GameDriver.pressUntil("back", () -> GameDriver.soft(GameCanvas.cmdBack), () -> GameCanvas.menuIndex == 0);
    // The main menu's Play entry is rebuilt in the new language too.
    assertEquals(GameData.playLabels[language], TextMenu.items[0]);
  }

  @Test
  public void savedProgressAndLanguageAreReadBackOnRestart() throws Exception
  {
    GameDriver.startToMenu(false);
    // Set directly; the test expects them back from the record store after a restart.
    GameCanvas.unlockedDifficulty = 2;
    GameCanvas.unlockedLevel = 3;
    GameData.bestScores = new int[] { 800, 300, 50 };
    int language = GameData.language == 2 ? 3 : 2;
    chooseLanguage(language);
    GameCanvas.midlet.exitApp();
    GameDriver.waitFor("the MIDlet to end", GameDriver::ended);
    // The statics are wiped after the MIDlet has ended, so values seen after start can only come
    // from the saved record.
    GameCanvas.unlockedDifficulty = 0;
    GameCanvas.unlockedLevel = 1;
    GameData.bestScores = new int[3];
    GameData.language = 0;
    // Starts a second MIDlet in the same emulator, whose record store was kept.
    GameDriver.start();
    assertEquals(2, GameCanvas.unlockedDifficulty);
    assertEquals(3, GameCanvas.unlockedLevel);
    assertArrayEquals(new int[] { 800, 300, 50 }, GameData.bestScores);
    assertEquals(language, GameData.language);
  }

  @Test
  public void frameIdDrawsItsRegionOfTheImage() throws Exception
  {
    GameDriver.start();
    // Any id above 40 takes the drawRegion path.
    int id = 57;
    short[] tile = GameData.frameTable[id - 41];
    // Width and height are read straight from the tile, so this frame must not use -1 for either.
    int w = tile[3], h = tile[4];
    int[] region = new int[w * h];
    Image.createImage("/" + GameData.resourceFileNames[tile[0]]).getRGB(region, 0, w, tile[1], tile[2], w, h);
    // The inverse of the region's first pixel, so at least that pixel differs from the background.
    int background = ~region[0] & 0xffffff;
    Image target = Image.createImage(40, 40);
    Graphics g = target.getGraphics();
    g.setColor(background);
    g.fillRect(0, 0, 40, 40);
    // Holds the canvas lock so the drawing does not run alongside a game frame.
    synchronized(GameCanvas.instance)
    {
      Gfx.drawSprite(g, id, 10, 12);
    }
    int[] drawn = new int[40 * 40];
    target.getRGB(drawn, 0, 40, 0, 0, 40, 40);
    for(int y = 0; y < 40; y++)
      for(int x = 0; x < 40; x++)
      {
        // The region's top-left lands at 10, 12, and every pixel outside it must keep the
        // background, so an offset or size error shows up.
        boolean inside = x >= 10 && x < 10 + w && y >= 12 && y < 12 + h;
        int expected = inside ? region[(y - 12) * w + x - 10] : background;
        // Compared as RGB only, since alpha can differ between the sheet and the mutable target.
        assertEquals("pixel " + x + "," + y, expected & 0xffffff, drawn[y * 40 + x] & 0xffffff);
      }
  }

  /** In the options list, opens Sound and chooses On (0) or Off (1). */
  private static void setSound(int choice) throws Exception
  {
    // Sound is entry 0 of the options; its list has On at 0 and Off at 1.
    GameDriver.choose(0);
    GameDriver.waitFor("the sound list", () -> GameCanvas.menuIndex == 5);
    GameDriver.choose(choice);
    GameDriver.waitFor("the options", () -> GameCanvas.menuIndex == 4);
  }

  /** From the main menu, chooses the language in Options. */
  private static void chooseLanguage(int language) throws Exception
  {
    GameDriver.choose(3);
    GameDriver.waitFor("the options", () -> GameCanvas.menuIndex == 4);
    GameDriver.choose(2);
    GameDriver.waitFor("the language list", () -> GameCanvas.menuIndex == 7);
    GameDriver.choose(language);
    // Also waits for GameData.language, since returning to the options alone does not show that
    // the choice was applied.
    GameDriver.waitFor("the options", () -> GameCanvas.menuIndex == 4 && GameData.language == language);
  }
}
