/*
 * Runs a MIDP game on a canvas. The canvas's own thread runs a 20 ms frame loop that updates the
 * current screen and then repaints it, while key and soft-command callbacks only set bit masks
 * that the loop reads and clears. Screen states 1, 2, 3 and 5 (splash, menu, game, credits) each
 * have an enter, an input and a leave step, and a state change found in one frame is entered on
 * the next. Level, unit-type and wave data come from one resource stream, read at construction
 * into static tables and a flat int array from which each level is parsed when it loads. During
 * play, spawners and a per-wave script drive the player, queued adds and removals reach the draw
 * list once per update, and items are painted by depth layer under a scrolling camera, while a
 * ten-deep history of soft-command modes decides which commands the loop installs.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, CommandListener, PlayerListener
{
  /**
   * When true, playerUpdate restarts the player at end of media instead of stopping and
   * deallocating it.
   */
  public static boolean loopMusic = false;

  /**
   * Acts only while musicPlayer is set and only on the endOfMedia event; it restarts or releases
   * the player that sent the event. Exceptions from start, stop or deallocate are swallowed.
   */
  public final void playerUpdate(Player mediaPlayer, String name, Object event)
  {
    try
    {
      if(musicPlayer != null)
        if(name.equals("endOfMedia"))
        {
          if(loopMusic)
            mediaPlayer.start();
          else
          {
            // musicId is set to -1 before the player is released, so no track counts as playing
            // from here on.
            musicId = -1;
            mediaPlayer.stop();
            mediaPlayer.deallocate();
          }
          return;
        }
    }
    catch(Exception exception)
    {
    }
  }

  /**
   * Id of the track playing, or -1 for none.
   */
  public static int musicId = -1;

  public static Player musicPlayer;

  public static boolean musicLoop;

  public Thread gameThread;

  /**
   * Selects the screen: 1 splash, 2 menu, 3 game, 5 credits; 4 has no handlers. Starting at 1
   * makes the first frame enter the splash.
   */
  public byte screenState = 1;

  /**
   * Set to 1 by updateFrame when a state change is chosen; while it is nonzero paint draws no
   * screen, and the next updateFrame enters the new state and resets it to 0.
   */
  public byte transitionStep;

  /**
   * True until the first updateFrame has run enterScreenState, so no input handling or drawing
   * reaches a state before it has been entered.
   */
  public boolean firstFrame = true;

  /**
   * When set, paint draws the progress bar and run keeps the current soft commands instead of
   * swapping them.
   */
  public static boolean showProgress;

  /**
   * Progress counter, advanced by requestRepaint up to progressMax.
   */
  public static int progress;

  public static int progressMax;

  /**
   * Progress bar geometry, set by computeLayout.
   */
  public static int progressX;

  public static int progressY;

  public static int progressWidth;

  /**
   * Canvas size, read once in start.
   */
  public static int canvasWidth;

  public static int canvasHeight;

  /**
   * Panel rectangle; layoutPanel is given the whole canvas, so panelX and panelY come out as 0.
   */
  public static int panelX;

  public static int panelY;

  public static int panelWidth;

  public static int panelHeight;

  /**
   * Centre of the panel, used to centre the pause text and the progress bar.
   */
  public static int centerX;

  public static int centerY;

  /**
   * Half of the panel width and height.
   */
  public static int halfWidth;

  public static int halfHeight;

  public boolean paused;

  /**
   * Milliseconds since the previous frame, clamped by run to 1..150.
   */
  public static int frameDelta;

  /**
   * Milliseconds the splash has shown its current step without advancing; reaching 3000 advances
   * it.
   */
  public static int idleTime;

  /**
   * Input bits still held: keyPressed and commandAction set them, keyReleased clears the released
   * key's bits, and clearInput zeroes them.
   */
  public static int keysHeld;

  /**
   * Bits of keys released since the last clearInput.
   */
  public static int keysReleasedBits;

  /**
   * Bits pressed during the current frame; run zeroes this after each update, so any press is seen
   * by one update only.
   */
  public static int keysPressedBits;

  /**
   * Bits of every key pressed since the last clearInput.
   */
  public static int keysTyped;

  /**
   * Set when an exception escapes an update; paint then shows errorText and run waits for fire or
   * the positive command before exiting.
   */
  public static boolean hasError;

  public static String errorText;

  /**
   * While true, pauseGame and resumeGame do nothing; start clears it.
   */
  public static boolean suspended;

  public static FilaoFriedChicken midlet;

  /**
   * The single canvas. start sets it first because static helpers such as readHeaderAndData and
   * the command methods reach the canvas through it.
   */
  public static GameCanvas instance;

  /**
   * Splash step: 0 first logo, 1 second logo, 2 sound question; reaching 3 leaves for the menu.
   */
  public int splashStep;

  /**
   * In the menu and game states: 0 list or play, 1 confirm text (quit, or back to menu during a
   * game), 2 instructions text.
   */
  public byte menuMode;

  /**
   * Grey level used to clear the screen behind a menu text page.
   */
  public int backgroundGrey = 100;

  /**
   * Stack of earlier soft-command modes saved by pushScreen, at most ten deep; a push beyond that
   * drops the mode it would have saved.
   */
  public static byte[] screenHistory = new byte[10];

  public static int historyDepth;

  /**
   * Soft-command mode of the current screen, 0 for none. Each frame run installs its commands when
   * it differs from commandMode.
   */
  public static byte nextScreen;

  /**
   * Mode whose commands are currently added to the canvas.
   */
  public static byte commandMode;

  public static Command cmdBack;

  public static Command cmdExit;

  public static Command cmdSelect;

  public static Command cmdNext;

  public static Command cmdYes;

  public static Command cmdNo;

  public static Command cmdCancel;

  public static Command cmdPause;

  public static Command cmdPlay;

  public static Command cmdBlank;

  public static Command cmdBlankRight;

  /**
   * Font for menu lists, labels and text pages.
   */
  public static final Font labelFont = GameData.mediumFont;

  /**
   * Stream on the data resource, open only while readHeaderAndData runs.
   */
  protected static DataInputStream resourceStream;

  /**
   * Maps script event kinds 0..4 to input bits: fire 16, left 4, right 8, up 1, down 2, the same
   * bits keyToAction gives those game actions.
   */
  static final int[] keyMap = { 16, 4, 8, 1, 2 };

  /**
   * Per-axis lower limits; setCameraBounds adds boundsMargin to these to get clampLow.
   */
  public static final int[] lowLimits = { 0, -1000000, 0 };

  public static final int[] boundsMargin = { 0, 0, 0 };

  /**
   * Per-axis world size; axes 0 and 1 are replaced by each level's scroll limits.
   */
  public static int[] cameraBounds = { 2220000, 10000000, 100 };

  public static int[] clampLow = { 0, 0, 0 };

  /**
   * Upper camera limit per axis, cameraBounds minus boundsMargin; setCamera subtracts the view
   * extent from it.
   */
  public static int[] clampHigh = { cameraBounds[0], cameraBounds[1], cameraBounds[2] };

  public static int gridSize = 20;

  /**
   * View extent in world units per axis, the screen size in pixels times cameraScale, recomputed
   * on every map frame.
   */
  public static int[] cameraOffsetAbs = new int[3];

  /**
   * World units per pixel on each axis; readHeader overwrites axes 0 and 1 with the scale from the
   * data file.
   */
  public static int[] cameraScale = { 12656, 13846, 1 };

  public static int[] targetScale = { cameraScale[0], cameraScale[1], cameraScale[2] };

  /**
   * Camera origin in world units; targetPos holds where it is heading.
   */
  public static int[] cameraPos = { 0, 0, 0 };

  public static int[] targetPos = new int[3];

  /**
   * Grid read from the header, with each value a byte times 10000.
   */
  public static int[][] levelGrid;

  /**
   * The one player object, created on the first level load and reset on each later one.
   */
  public static Character player;

  public static Random random = new Random();

  /**
   * Highest level and difficulty reached; the menus dim entries beyond these.
   */
  public static byte unlockedLevel = 1;

  public static byte unlockedDifficulty = 0;

  public static byte difficulty;

  /**
   * Level index at which play stops advancing: levelCount, or 0 for difficulty 0.
   */
  public static byte levelLimit;

  /**
   * Set when the player goes on from the result screen; the next enterGame, or leaving the
   * credits, uses it to start the next difficulty at level 1.
   */
  public static boolean difficultyUpPending = false;

  public static byte level;

  protected static byte levelCount;

  /**
   * Units read from the data, indexed by placeTower; tag 76 gives a Tower and any other tag gives
   * null.
   */
  protected static Character[] units;

  /**
   * Per-wave tables parsed by readWave: start times, loop flags, spawners, and the event script as
   * three parallel arrays per wave.
   */
  protected static long[] waveTimes;

  protected static Ticker[][] spawners;

  protected static boolean[] waveLoop;

  protected static long[][] waveDelays;

  protected static int[][] waveKinds;

  protected static long[][] waveDurations;

  /**
   * Steps through flashColors once per frame on the result screen.
   */
  public static int flashIndex = 0;

  public static int[][] flashColors = { { 255, 255, 255 }, { 194, 255, 255 }, { 137, 255, 255 }, { 137, 233, 255 }, { 137, 214, 255 }, { 137, 192, 255 }, { 137, 170, 255 }, { 137, 148, 255 } };

  /**
   * Index into spinFrames, stepped every 125 ms on the result screen.
   */
  public static byte spinFrame;

  public static long lastTickTime;

  /**
   * Frame offsets from sprite 71 for the result animation, shown for 19 s, after which spinDefault
   * is drawn.
   */
  public static byte[] spinFrames = { 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 4, 5, 5, 6, 7, 7, 4, 5, 5, 6, 7, 7, 4, 3, 8, 9, 9, 10, 11, 11, 8 };

  public static byte spinDefault = 12;

  /**
   * Wave whose spawners tick and whose script runs.
   */
  public static int currentWave;

  /**
   * Next script event of the current wave and the time from which its delay counts.
   */
  protected static int eventIndex;

  protected static long waveStart;

  /**
   * When true, the next advanceWave restores the score and stars saved at the last wave start, and
   * removeLife does not end the level.
   */
  public static boolean waveStartPending = true;

  /**
   * Score and stars saved by advanceWave for restoring on a retried wave.
   */
  public static int carriedScore;

  public static byte savedStars = 4;

  protected static String levelLabel;

  /**
   * True once the player has left at the right; it stops the spawners and ends the level in
   * handleStateInput. Cleared on each level setup.
   */
  protected static boolean exitedRight = false;

  public static boolean exitingRight = false;

  /**
   * gameTime when the current subState was entered.
   */
  public static long stateEnterTime;

  /**
   * Play sub-state: 1 level intro, 2 playing, 3 score, 4 result screen. A nonzero nextSubState
   * replaces it at the next handleStateInput.
   */
  public static byte subState;

  public static byte nextSubState;

  /**
   * Makes handleStateInput run the entry block of subState once.
   */
  public static boolean enterPending = true;

  /**
   * Set when the player runs out of stars; play then ends on the score screen and scrolling stops.
   */
  public static boolean levelOver = true;

  public static boolean forceMenu = false;

  /**
   * Wrapped intro text of the level, shown under the sliding level label.
   */
  public static String[] messageLines = null;

  /**
   * Wrapped score and retry text at the bottom of the result screen.
   */
  public static String[] bannerLines = null;

  /**
   * False until the player first reaches phase 0 after a level starts; until then the camera
   * follows the player and nothing scrolls.
   */
  public static boolean gameStarted = false;

  /**
   * Read position in dataInts; setupLevel sets it to the level's offset and each readRawInt
   * advances it by one.
   */
  protected static int dataPos = 0;

  protected static String[] levelNames;

  /**
   * Start of each level's block in dataInts.
   */
  protected static int[] levelOffsets;

  /**
   * Flat data of all levels, one signed byte per entry.
   */
  protected static int[] dataInts;

  /**
   * Free Character objects, 50 at start; takeUnit moves one to activeUnits, and removal or a level
   * reset moves it back.
   */
  public static Vector unitPool = new Vector();

  public static Vector activeUnits = new Vector();

  /**
   * Items that are updated and collided each frame; changed only through addQueue and removeQueue
   * in updateAll, or emptied on level load.
   */
  protected static Vector drawList = new Vector();

  /**
   * Towers placed in this level, flagged out of play on the next level load.
   */
  public static Vector placedTowers = new Vector();

  /**
   * Scroll speed of the level, doubled on difficulty 2; speedFactor is a percentage applied to it.
   */
  public static int scrollSpeed;

  public static int speedFactor;

  /**
   * Level scroll limits in world units, passed to setCameraBounds.
   */
  protected static int[] scrollLimits = new int[2];

  protected static int baseScrollSpeed;

  /**
   * Sprite id drawn in columns at each spawn position on the map.
   */
  protected static int spawnIcon;

  /**
   * Spawn positions in world units.
   */
  public static int[] spawnX;

  public static int[] spawnY;

  /**
   * Paths of the spawner read last; every readSpawner replaces them.
   */
  public static int[][] pathX;

  public static int[][] pathY;

  /**
   * Lives, shown as up to five icons; addLife stops at 5.
   */
  public static byte stars;

  public static String scoreText;

  public static int score;

  /**
   * Draw lists by depth 0..2; the map paints from layer 0 upward.
   */
  public static Vector[] layerLists = new Vector[3];

  static
  {
    for(int i = 0; i < 3; i++)
      layerLists[i] = new Vector();
  }

  /**
   * Tile cell size in pixels: cellCols wide, cellRows high.
   */
  public static int cellRows;

  public static int cellCols;

  /**
   * Size of tileGrid, which is indexed [row][column].
   */
  public static int gridCols;

  public static int gridRows;

  public static int[][] tileGrid;

  /**
   * Text id of the hint shown at the bottom, or -1 for none; set by negative script events.
   */
  public static int messageIndex = -1;

  /**
   * Camera x the level has scrolled to, in world units; scrollStep is the last frame's increment.
   */
  public static int scrollX = 0;

  public static int scrollStep = 0;

  /**
   * First spawn point not yet left of the camera; spawn icons are drawn from here on.
   */
  public static int spawnIndex;

  /**
   * While true, setCamera does not clamp; each playing frame sets it from player.isAboveWire().
   */
  public static boolean cameraFollow = true;

  public static boolean cameraLocked = false;

  // True while the level script moves the player: the keys wait and a jump spends its charge at once.
  public static boolean scriptDriven = false;

  // Pixels that the search for a wire to respawn on moves on after each miss.
  public static int trackStep = 10;

  /**
   * Offset of the tiled menu background.
   */
  public static int cameraOffset = 0;

  /**
   * Map values from the header; readUnit scales spot x by mapScale / mapCols.
   */
  public static int mapScale;

  public static int mapCols;

  public static int mapRows;

  /**
   * Blue level of the result screen's rings, stepped down each ring and wrapped back to 250 below
   * 125.
   */
  int ringPhase = 250;

  int ringStep = 0;

  /**
   * When the pause began; 2 s later paint stops the music once and sets pauseFlag.
   */
  public static long pauseStart = 0L;

  public static boolean pauseFlag = true;

  /**
   * Current hint wrapped into lines, shown one line per hintTime ms.
   */
  public static String[] hintLines;

  public static boolean hintShown = false;

  public static int hintPage = 0;

  public static long hintTime = 0L;

  public static long hintStep = 0L;

  public static long hintStart = 0L;

  /**
   * Set by readLevelGrid so that updatePlay's start-of-level x shift happens once per level.
   */
  public static boolean startShiftPending = false;

  /**
   * Time the result animation began.
   */
  long spinStart;

  /**
   * Pending removals and additions, applied by updateAll so the lists are not changed while they
   * are iterated.
   */
  protected static Vector removeQueue = new Vector();

  protected static Vector addQueue = new Vector();

  /**
   * Action bits for the current frame: startAction holds an action and endAction ends one; -1
   * means none.
   */
  protected static int startAction;

  protected static int endAction;

  /**
   * Flags indexed by an action bit, set while a script event holds that action.
   */
  public static boolean[] waveFlags = new boolean[32];

  /**
   * True when scrolling has reached the level end.
   */
  public static boolean pastEnd = false;

  /**
   * Counter advanced on each frame a hint shows, reset when the hint clears.
   */
  public static int hintScroll = 0;

  /**
   * Items found in the wrong layer during one layer pass.
   */
  protected static Vector relayerList = new Vector();

  /**
   * Commands of the mode setCommandKeys chose last.
   */
  public static Command leftCommand = null;

  public static Command rightCommand = null;

  /**
   * Wall-clock time of the previous and current frame, and play time as the sum of clamped deltas.
   */
  public static long lastFrame;

  public static long frameTime;

  public static long gameTime;

  /**
   * Labels of each menu list, rebuilt by buildMenuLabels on entering the menu and after a language
   * change.
   */
  public static String[] menuMain;

  public static String[] menuDifficulties;

  public static String[] menuLevels;

  public static String[] menuScores;

  public static String[] menuOptions;

  public String[] menuOnOff;

  public String[] menuLanguages;

  /**
   * Which list is shown: 0 main, 1 difficulty, 2 level, 3 scores, 4 options, 5 sound, 7 language.
   */
  public static int menuIndex = 0;

  /**
   * Turns on compact wrapping when the selected language code starts with "zh"; each code needs at
   * least two characters.
   */
  private static void loadLocale()
  {
    char[] code = GameData.languageCodes[GameData.language].toCharArray();
    TextMenu.compactWrap = (code[0] == 'z') && (code[1] == 'h');
  }

  /**
   * Picks the first language code that is a prefix of the microedition.locale property, so a
   * locale "en-US" would select a code "en". Returns true on a match, and false when none matches
   * or the property is absent.
   */
  private static boolean detectLocale()
  {
    boolean notMatched = true;
    String locale;
    if((locale = System.getProperty("microedition.locale")) != null)
    {
      char[] localeChars = locale.toCharArray();
      for(int i = 0; i < GameData.languageCodes.length; i++)
      {
        char[] codeChars = GameData.languageCodes[i].toCharArray();
        if(localeChars.length >= codeChars.length)
        {
          int j = 0;
          while((j < codeChars.length) && (localeChars[j] == codeChars[j]))
            j++;
          if(j >= codeChars.length)
          {
            notMatched = false;
            GameData.language = (byte) i;
            loadLocale();
            break;
          }
        }
      }
    }
    if (notMatched != false)
    {
      return false;
    }
    return true;
  }

  /**
   * start runs first because initialize reads data through instance, which start sets.
   */
  public GameCanvas(FilaoFriedChicken midlet)
  {
    start(midlet);
    // Seeds the shared random from the clock.
    random.setSeed(System.currentTimeMillis());
    initialize();
  }

  /**
   * Reads all data, then fills the unit pool; no level loads until enterGame.
   */
  private static void initialize()
  {
    readHeaderAndData();
    fillUnitPool();
  }

  /**
   * Runs the entry step of the state just switched to and drops any input gathered meanwhile.
   */
  private void enterScreenState()
  {
    switch(screenState)
    {
    case 1:
      enterSplash();
      break;
    case 2:
      enterMenu();
      break;
    case 3:
      enterGame();
      break;
    case 5:
      enterCredits();
    case 4:
    }
    clearInput();
  }

  /**
   * Creates the 50 pooled units.
   */
  private static void fillUnitPool()
  {
    for(int i = 0; i < 50; i++)
      unitPool.addElement(new Character(255));
  }

  /**
   * Draws the error screen first, then the pause screen, otherwise the current state unless a
   * transition is under way, with the progress bar drawn over the state screen.
   */
  public final void paint(Graphics graphics)
  {
    graphics.setFont(GameData.defaultFont);
    if(hasError)
    {
      GameData.fillScreen(graphics, 0, 0, 0);
      Gfx.drawText(graphics, errorText, 0, 0, 255, 255, 255, 0);
    }
    else if(paused)
    {
      String text = Gfx.getText(GameData.pauseLabels);
      GameData.fillScreen(graphics, 0, 0, 0);
      Gfx.drawText(graphics, text, centerY - Gfx.fontHeight(GameData.defaultFont) / 2, 255, 255, 255, 0);
      // The music stops once, 2 s after pausing, because pauseFlag is set here.
      if ((paused && !pauseFlag && System.currentTimeMillis() - pauseStart >= 2000L))
      {
    	  Gfx.stopMusic();
    	  pauseFlag = true;
      } 
    }
    else
    {
      // Nothing is drawn on the first frame or on the frame where a new state waits to be entered.
      if(!firstFrame && transitionStep == 0)
        switch(screenState)
        {
        case 1:
          drawSplash(graphics);
          break;
        case 2:
          drawMenu(graphics);
          break;
        case 3:
          drawGame(graphics);
          break;
        case 5:
          drawCredits(graphics);
        case 4:
        }
      if(showProgress)
      {
        Gfx.setColor(graphics, 4356608);
        graphics.fillRect(progressX, progressY, progressWidth, 3);
        Gfx.setColor(graphics, 13442308);
        int barWidth;
        // The fill leaves one pixel on each side: with progressWidth 160 and progress 5 of 10 it
        // is 160*5/10-2 = 78 pixels. progressMax must be above zero while showProgress is set.
        if((barWidth = progress * progressWidth / progressMax - 2) > 0)
          graphics.fillRect(progressX + 1, progressY + 1, barWidth, 1);
      }
    }
  }

  /**
   * Steps 0 and 1 centre a logo on a filled screen; step 2 shows the sound question text.
   */
  private void drawSplash(Graphics graphics)
  {
    switch(splashStep)
    {
    case 0:
      GameData.fillScreen(graphics, 255, 255, 255);
      Gfx.drawSprite(graphics, 35, halfWidth - Gfx.imageWidth(35) / 2, halfHeight - Gfx.imageHeight(35) / 2);
      break;
    case 1:
      GameData.fillScreen(graphics, 248, 177, 100);
      Gfx.drawSprite(graphics, 8, halfWidth - Gfx.imageWidth(8) / 2, halfHeight - Gfx.imageHeight(8) / 2);
      break;
    case 2:
      GameData.fillScreen(graphics, 0, 0, 0);
      TextMenu.paintText(graphics);
    }
  }

  /**
   * Text modes draw the text page on grey; list mode tiles 47-pixel sprites across the screen and
   * draws the list with dimmed entries.
   */
  private void drawMenu(Graphics graphics)
  {
    switch(menuMode)
    {
    case 1:
    case 2:
      clearScreen(graphics, backgroundGrey, backgroundGrey, backgroundGrey);
      TextMenu.paintText(graphics);
      break;
    case 0:
    default:
      // Holds the canvas lock, the same one updateFrame holds, so the list does not change while
      // it is drawn.
      synchronized(this)
      {
        // Two more columns and rows than whole tiles fit, so the offset tiles cover the edges.
        for(int i = 0; i < canvasWidth / 47 + 2; i++)
          for(int j = 0; j < canvasHeight / 47 + 2; j++)
            Gfx.drawSprite(graphics, 18, i * 47 - cameraOffset, j * 47 - cameraOffset);
        int widest = 0;

        for(int i = 0; i < TextMenu.items.length; i++)
          if((TextMenu.items[i] != null) && (TextMenu.items[i].length() != 0) && (labelFont.stringWidth(TextMenu.items[i]) > widest))
            widest = labelFont.stringWidth(TextMenu.items[i]);
        TextMenu.paintDimmedList(graphics);
      }
    }
  }

  /**
   * Draws the game screen by sub-state: 2 the playing map, 1 the level intro, 3 the score, 4 the
   * result animation. menuMode 1 shows the back-to-menu text instead.
   */
  private void drawGame(Graphics graphics)
  {
    clearScreen(graphics, 0, 0, 0);
    switch(menuMode)
    {
    case 1:
      TextMenu.paintText(graphics);
      break;
    default:
      switch(subState)
      {
      case 2:
        drawLevelMap(graphics);
        break;
      case 1:
        long elapsed;
        // The intro label slides in from the right during the first 500 ms, holds at mid-screen
        // until 1500 ms and slides out by 2000 ms. With canvasWidth 176 and a 60-pixel label
        // (total 236), at 250 ms the offset is 250*236/2/500 = 59 and the label sits at x 117.
        if((elapsed = gameTime - stateEnterTime) < 2000L)
        {
          levelLabel = new StringBuffer().append(Gfx.getText(GameData.levelLabels)).append(level).toString();
          long totalWidth;
          long offset;
          if(elapsed < 500L)
          {
            totalWidth = canvasWidth + labelFont.stringWidth(levelLabel);
            offset = elapsed * totalWidth / 2L / 500L;
          }
          else if(elapsed < 1500L)
          {
            totalWidth = canvasWidth + labelFont.stringWidth(levelLabel);
            offset = totalWidth / 2L;
          }
          else
          {
            totalWidth = canvasWidth + labelFont.stringWidth(levelLabel);
            offset = (elapsed - 500L - 1000L) * totalWidth / 2L / 500L + totalWidth / 2L;
          }
          int labelX = canvasWidth - (int)offset;
          // The label stays hidden while the wave still waits to start.
          if(!waveStartPending)
            Gfx.drawText(graphics, levelLabel, labelX, canvasHeight / 2, 255, 255, 255, 0);
          if(messageLines != null)
          {
            for(int i = 0; i < messageLines.length; i++)
              Gfx.drawTextCentered(graphics, messageLines[i], halfWidth, canvasHeight / 2 + (i + 1) * labelFont.getHeight(), 255, 255, 255, 0);
          }
        }
        break;
      case 3:
        clearScreen(graphics, 0, 0, 0);
        Gfx.drawTextCentered(graphics, scoreText, halfWidth, halfHeight - (GameData.boldFont.getHeight() >> 1), 255, 255, 255, 0);
        break;
      case 4:
        clearScreen(graphics, 0, 0, 100);
        // Six rings, outermost first, each 20 pixels wider than the next; ringPhase lowers the
        // blue by 25 more for each ringStep, so the colours shift from frame to frame.
        for(int ring = 6; ring > 0; ring--)
        {
          graphics.setColor(0, (6 - ring) * 10, ringPhase);
          ringPhase -= 25 + ringStep * 25;
          if(ringPhase < 125)
            ringPhase = 250;
          graphics.fillArc(canvasWidth / 2 - (ring + 1) * 10 - 10, canvasHeight / 2 - (ring + 1) * 10 - 10, (ring + 1) * 20 + 20, (ring + 1) * 20 + 20, 0, 360);
        }
        graphics.setColor(255, 255, 255);
        graphics.fillArc(canvasWidth / 2 - 20, canvasHeight / 2 - 20, 40, 40, 0, 360);
        ringStep++;
        ringStep %= 5;
        int baseSprite;
        byte frame;
        // The animation plays for 19 s, then holds the default frame.
        if(System.currentTimeMillis() - spinStart < 19000L)
        {
          baseSprite = 71;
          frame = spinFrames[spinFrame];
        }
        else
        {
          baseSprite = 71;
          frame = spinDefault;
        }
        Gfx.drawSprite(graphics, baseSprite + frame, centerX - (Gfx.imageWidth(71) >> 1), centerY - (Gfx.imageHeight(71) >> 1));
        // Bottom-aligned: line i sits (lines - i) font heights above the bottom.
        for(int i = 0; i < bannerLines.length; i++)
        {
          int lineY = canvasHeight - (bannerLines.length - i) * labelFont.getHeight();
          Gfx.drawTextCentered(graphics, bannerLines[i], halfWidth, lineY, 255, 255, 255, 0);
        }
        break;
      }
    }
  }

  private static void drawCredits(Graphics graphics)
  {
    clearScreen(graphics, 0, 0, 0);
    TextMenu.paintText(graphics);
  }

  private static void clearScreen(Graphics graphics, int red, int green, int blue)
  {
    Gfx.setColor(graphics, red, green, blue);
    graphics.fillRect(0, 0, canvasWidth, canvasHeight);
  }

  /**
   * Called once per frame on the loop thread with the canvas locked. A nonzero state from the
   * input handler starts a transition: the old state's leave step runs now, and the new state's
   * enter step runs on the next call through the else branch.
   */
  private synchronized void updateFrame()
  {
    System.gc();
    if(!firstFrame && transitionStep == 0)
    {
      byte next = 0;
      switch(screenState)
      {
      case 1:
        next = handleSplashInput();
        break;
      case 2:
        next = handleMenuInput();
        break;
      case 3:
        next = handleGameInput();
        break;
      case 5:
        next = handleCreditsInput();
      case 4:
      }
      if(next != 0)
      {
        // paint draws nothing until the next call enters the new state.
        transitionStep = 1;
        leaveScreenState();
        screenState = next;
      }
    }
    else
    {
      enterScreenState();
      transitionStep = 0;
      firstFrame = false;
    }
  }

  /**
   * Runs the leave step of the current state, then clears input and memory before the next state.
   */
  private void leaveScreenState()
  {
    switch(screenState)
    {
    case 1:
      leaveSplash();
      break;
    case 2:
      leaveMenu();
      break;
    case 3:
      leaveGame();
      break;
    case 5:
      leaveCredits();
    case 4:
    }
    clearInput();
    System.gc();
  }

  /**
   * Pops the play commands and frees images. A lost game records its score in the best three;
   * otherwise only the records are saved.
   */
  private static void leaveGame()
  {
    popScreen();
    Gfx.releaseImages();
    if(levelOver)
      insertScore(score);
    else
      Gfx.saveRecords();
    if(GameData.soundOn)
      Gfx.stopMusic();
    clearInput();
  }

  /**
   * Inserts into the top three, highest first, by carrying each displaced score down. With best
   * {500,300,100} and 400, slot 1 becomes 400 carrying 300, and slot 2 becomes 300 carrying 100,
   * which is dropped. A tie displaces nothing.
   */
  private static void insertScore(int newScore)
  {
    for(int i = 0; i < 3; i++)
      if(newScore > GameData.bestScores[i])
      {
        int j = GameData.bestScores[i];
        GameData.bestScores[i] = newScore;
        newScore = j;
      }
    Gfx.saveRecords();
  }

  /**
   * Loads both splash logos.
   */
  private static void enterSplash()
  {
    idleTime = 0;
    Gfx.loadImage(35);
    Gfx.loadImage(8);
  }

  /**
   * Builds the labels, then opens the language list first when chooseLanguage is set, or else the
   * main list; menu music starts when sound is on.
   */
  private void enterMenu()
  {
    buildMenuLabels();
    TextMenu.setSelectionColor(255, 255, 255);
    menuMode = 0;
    menuLanguages = new String[GameData.languageNames.length];
    for(int i = 0; i < GameData.languageNames.length; i++)
      menuLanguages[i] = GameData.languageNames[i];
    if(GameData.chooseLanguage)
    {
      showLanguageList();
      pushScreen((byte)7);
    }
    if (!GameData.chooseLanguage)
    {
    	showMenu(menuMain, 10, -1);
        menuIndex = 0;
        pushScreen((byte)6);
    }
    if(GameData.soundOn)
    {
      Gfx.loadMusic(39);
      Gfx.playMusic(39, true);
    }
    Gfx.loadImage(18);
  }

  private void showLanguageList()
  {
    menuIndex = 7;
    showMenu(menuLanguages, 10, -1);
    TextMenu.selectItem(GameData.language);
  }

  /**
   * Main menu entries in the order handleMainMenuChoice uses: play, instructions, highscores,
   * options, credits, quit.
   */
  private static String[] mainMenuLabels()
  {
    return new String[] { Gfx.getText(GameData.playLabels), Gfx.getText(GameData.instructionsLabels), Gfx.getText(GameData.highscoresLabels), Gfx.getText(GameData.optionsLabels), Gfx.getText(GameData.creditsLabels), Gfx.getText(GameData.quitLabels) };
  }

  /**
   * Fills the menu arrays with texts in the current language and sets which difficulties and
   * levels are unlocked.
   */
  private void buildMenuLabels()
  {
    String[] mainLabels = mainMenuLabels();
    menuMain = new String[mainLabels.length];
    for(int i = 0; i < mainLabels.length; i++)
      menuMain[i] = mainLabels[i];
    menuDifficulties = new String[3];
    GameData.difficultyUnlocked = new boolean[3];
    for(int i = 0; i < 3; i++)
    {
      // Difficulty names are text ids 31 to 33.
      menuDifficulties[i] = Gfx.getText(31 + i);
      if (i<=unlockedDifficulty)
      {
    	  GameData.difficultyUnlocked[i] = true;
      }
      else
      {
    	  GameData.difficultyUnlocked[i] = false;
      } 
    }
    menuLevels = new String[levelCount];
    GameData.levelUnlocked = new boolean[levelCount];
    // The loop starts at 1, so menuLevels[0] stays null and levelUnlocked[0] false. Level 0 is
    // reached only through difficulty 0.
    for(int i = 1; i < levelCount; i++)
    {
      menuLevels[i] = new StringBuffer().append(Gfx.getText(GameData.levelLabels)).append(" ").append(i).toString();
      if(i<=unlockedLevel)
    	  GameData.levelUnlocked[i] = true;
      else 
    	  GameData.levelUnlocked[i] = false;
    }
    menuScores = new String[3];
    for(int i = 0; i < menuScores.length; i++)
      menuScores[i] = new StringBuffer().append(GameData.bestScores[i]).append(" ").append("pts").toString();
    // Options are sound at index 0 and language at index 2; index 1 holds null.
    String[] optionLabels = new String[] { Gfx.getText(GameData.soundLabels), null, Gfx.getText(GameData.languageLabels) };
    menuOptions = new String[optionLabels.length];
    for(int j = 0; j < optionLabels.length; j++)
      menuOptions[j] = optionLabels[j];
    String[] switchLabels = new String[] { Gfx.getText(GameData.onLabels), Gfx.getText(GameData.offLabels) };
    menuOnOff = new String[switchLabels.length];
    for(int k = 0; k < switchLabels.length; k++)
      menuOnOff[k] = switchLabels[k];
  }

  /**
   * Starts play at the level and difficulty chosen in the menu. After going on from the result
   * screen (difficultyUpPending) it restarts at level 1 with the difficulty raised, by up to two
   * steps while unlockedDifficulty can still grow. It then resets lives, score and actions, loads
   * the level and enters the intro sub-state.
   */
  private static void enterGame()
  {
	  Gfx.loadImage(15);
	  Gfx.loadImage(16);
	  Gfx.loadImage(17);
	  if ((difficultyUpPending))
	    	  {
	    	    level=1;
	    	    if ((unlockedDifficulty<2))
	    	    {
	    	    	unlockedDifficulty++;
	    	    	difficulty++;
	    	    }
	    	    if (difficulty < unlockedDifficulty) 
	            	difficulty++;
	    		levelLimit = levelCount;
	    	    difficultyUpPending=false;	    	    
	    	  }
	  speedFactor = 100;
	  levelOver = false;
	  forceMenu = false;
	  startAction = 0;
	  endAction = 0;
	  // Four lives at the start of each game.
	  stars = 4;
	  score = 0;
	  loadLevel(level);
	  enterPending = true;
	  subState = 1;
  }

  /**
   * Runs the game sub-states. A pending nextSubState is applied first; a sub-state being entered
   * runs its entry block once and returns 0, and later calls run its per-frame logic. Returns the
   * next screen state, or 0 to stay.
   */
  private byte handleStateInput()
  {
    if(nextSubState != 0)
    {
      subState = nextSubState;
      enterPending = true;
      nextSubState = 0;
    }
    if(enterPending)
    {
      clearInput();
      stateEnterTime = gameTime;
      switch(subState)
      {
      case 1:
        // The intro text of level n is text id 15 + n.
        messageLines = TextMenu.wrapText(Gfx.getText(15 + level), canvasWidth, labelFont);
        break;
      case 2:
        // One update applies the queued player add before play starts.
        updateAll(gameTime, frameDelta);
        gameStarted = false;
        if(messageLines != null)
          messageLines = null;
        break;
      case 3:
        scoreText = "";
        if(score > GameData.bestScores[0])
          scoreText = new StringBuffer().append(scoreText).append(Gfx.getText(GameData.highscoresLabels)).toString();
        else
          scoreText = new StringBuffer().append(scoreText).append(Gfx.getText(GameData.scoreLabels)).toString();
        scoreText = new StringBuffer().append(scoreText).append(" ").append(score).toString();
        // Replaces the play commands with mode 7.
        popScreen();
        pushScreen((byte)7);
        break;
      case 4:
        // Frees sprites 0..38 and loads the 13 frames of the result animation, ids 71 to 83.
        unloadImages();
        for(int i = 0; i < 13; i++)
          Gfx.loadImage(71 + i);
        pushScreen((byte)6);
        spinStart = System.currentTimeMillis();
        bannerLines = TextMenu.wrapText(new StringBuffer().append(Gfx.getText(GameData.scoreLabels)).append(" ").append(score).append(". ").append(Gfx.getText(GameData.retryPrompts)).toString(), canvasWidth, labelFont);
        spinFrame = 0;
        lastTickTime = gameTime;
        break;
      }
      enterPending = false;
    }
    else
    {
      nextSubState = 0;
      switch(subState)
      {
      case 1:
        // The intro lasts 2 s, then play starts with command mode 4.
        if(gameTime > stateEnterTime + 2000L)
        {
          nextSubState = 2;
          pushScreen((byte)4);
        }
        break;
      case 2:
        // Play ends when the positive command is held on level 0, when the player has exited
        // right, or when forceMenu is set.
        if (((level==0) && ((keysHeld & 0x20) != 0)) || exitedRight || forceMenu)
        {
          // When another level remains and lives are left, it loads that level and shows its
          // intro, unlocking it if it is new. Difficulty 0 has levelLimit 0, so it never takes
          // this branch.
          if((level < levelLimit - 1) && !levelOver)
          {
            level++;
            if (level>unlockedLevel)
            {
            	unlockedLevel=level;
            	GameData.levelUnlocked[level]=true;
            }  
            loadLevel(level);
            lastFrame = frameTime + 1L;
            nextScreen = 1;
            nextSubState = 1;
            break;
          }
          // Difficulty 0 always returns to the menu and unlocks difficulty 1.
          if(difficulty == 0)
          {
            if (unlockedDifficulty==0)
              unlockedDifficulty=1;
            return 2;
          }
          // Running out of lives shows the score; finishing every level shows the result screen.
          if(levelOver)
          {
            nextSubState = 3;
            break;
          }
          nextSubState = 4;
          break;
        }
        // The negative command opens the back-to-menu text with command mode 2.
        if((keysHeld & 0x40) != 0)
        {
          String[] lines = TextMenu.wrapText(new StringBuffer().append(Gfx.getText(GameData.pauseLabels)).append("=").append(Gfx.getText(GameData.backToMenuPrompts)).toString(), panelWidth, GameData.defaultFont);
          TextMenu.lineSpacing = 2;
          TextMenu.initText(lines, panelX, panelY, panelWidth, panelHeight, 7, labelFont, 255, 255, 255, 0, true);
          menuMode = 1;
          pushScreen((byte)2);
          break;
        }
        handlePlayInput();
        break;
      case 3:
        // Fire or the positive command leaves the score screen for the menu, popping both its
        // commands and the play commands.
        if(((keysPressedBits & 32) != 0) || ((keysPressedBits & 16) != 0))
        {
          clearInput();
          popScreen();
          TextMenu.clearText();
          popScreen();
          pushScreen((byte)6);
          return 2;
        }
        break;
      case 4:
        // The frame steps every 125 ms, so the 35 frames cycle in about 4.4 s.
        if(gameTime - lastTickTime > 125L)
        {
          lastTickTime = gameTime;
          spinFrame = (byte)((spinFrame + 1) % spinFrames.length);
        }
        flashIndex = ((flashIndex + 1) % flashColors.length);
        // Fire or the positive command goes on, with enterGame raising the difficulty and
        // restarting at level 1; the score is recorded on this path and on the negative one.
        if(((keysHeld & 32) != 0) || ((keysHeld & 16) != 0))
        {
        	difficultyUpPending = true;
          insertScore(score);
          return 3;
        }
        // The negative command raises the difficulty the same way and returns to the menu.
        if((keysHeld & 64) != 0)
        {
        	difficultyUpPending = false;
        	if(unlockedDifficulty<2)
        	{
            	unlockedDifficulty++;
            	difficulty++;
        	}
        	        	
            if (difficulty < unlockedDifficulty) 
            	difficulty++;
          insertScore(score);
          return 2;
        }
        break;
      }
    }
    return 0;
  }

  /**
   * Frees sprites 0 to 38.
   */
  private static void unloadImages()
  {
    for(int i = 0; i < 39; i++)
      Gfx.unloadImage(i);
  }

  /**
   * Shows the wrapped credits text with command mode 5.
   */
  private static void enterCredits()
  {
    showText(TextMenu.wrapText(Gfx.getText(GameData.creditsTexts), panelWidth, GameData.defaultFont));
    pushScreen((byte)5);
    clearInput();
  }

  /**
   * Returns 2 once the sound question is answered, otherwise 0.
   */
  private byte handleSplashInput()
  {
    boolean advance = false;
    switch(splashStep)
    {
    case 2:
      // Step 2 lets the text scroll; fire or the positive command turns sound on, the negative one
      // turns it off, and other keys leave it waiting.
      TextMenu.scrollText(keysPressedBits, frameDelta);
      boolean soundOn;
      if((keysPressedBits & 0x30) != 0)
      {
        popScreen();
        soundOn = true;
      }
      else if((keysPressedBits & 0x40) != 0)
      {
        popScreen();
        soundOn = false;
      }
      else
      {
        break;
      }
      GameData.soundOn = soundOn;
      TextMenu.clearText();
      advance = true;
      break;
    }
    // Steps 0 and 1 advance after 3000 ms or on any key; step 2 advances only on an answer.
    idleTime += frameDelta;
    if((idleTime >= 3000) || (keysPressedBits != 0))
    {
      idleTime = 0;
      if(splashStep != 2)
        advance = true;
    }
    if(advance)
    {
      splashStep += 1;
      if(splashStep == 2)
      {
        showText(TextMenu.wrapText(Gfx.getText(GameData.soundLabels), panelWidth, GameData.defaultFont));
        pushScreen((byte)2);
      }
      // Releases the first logo once past step 0.
      if(splashStep != 0)
        Gfx.unloadImage(35);
      if(splashStep >= 3)
        return 2;
    }
    return 0;
  }

  /**
   * Returns 3 to start play, 5 for credits and 0 to stay; input is cleared only on the paths that
   * stay.
   */
  private byte handleMenuInput()
  {
    boolean confirmed = false;
    // Inner breaks without this label reach the menuIndex = nextIndex assignment; breaks to this
    // label skip it.
    menuSwitch:
    switch(menuMode)
    {
    case 1:
      TextMenu.scrollText(keysPressedBits, frameDelta);
      // On the quit text, fire or the positive command exits the application and the negative one
      // returns to the main list.
      if(((keysPressedBits & 0x20) == 0) && ((keysPressedBits & 0x10) == 0))
      {
        if((keysPressedBits & 0x40) != 0)
        {
          popScreen();
          TextMenu.clearText();
          menuMode = 0;
          showMenu(menuMain, 10, -1);
        }
        break;
      }
      midlet.exitApp();
      break;
    case 2:
      TextMenu.scrollText(keysPressedBits, frameDelta);
      // On the instructions text, the negative command or fire closes it.
      if(((keysPressedBits & 0x40) == 0) && ((keysPressedBits & 0x10) == 0))
        break;
      popScreen();
      TextMenu.clearText();
      menuMode = 0;
      break;
    default:
      int previousCursor = TextMenu.selectedIndex;
      int choice = -1;
      // The scores list (3) takes no navigation.
      if(3 != menuIndex)
      {
        // Down on the last item reselects that item instead of passing the key to navigate.
        if(((keysPressedBits & 0x2) != 0) && (TextMenu.selectedIndex == TextMenu.items.length - 1))
          TextMenu.selectItem(TextMenu.items.length - 1);
        else
          choice = TextMenu.navigate(keysPressedBits, frameDelta);
      }
      // The cursor may not rest past dimThreshold, where entries are locked, nor choose them.
      if(TextMenu.selectedIndex > TextMenu.dimThreshold)
      {
        TextMenu.selectItem(previousCursor);
        choice = -1;
      }
      int nextIndex;
      switch(menuIndex)
      {
      // In the main list, the negative command moves the cursor to Quit.
      case 0:
        if((keysPressedBits & 0x40) != 0)
        {
          TextMenu.selectItem(menuMain.length - 1);
          break menuSwitch;
        }
        byte result;
        if((result = handleMainMenuChoice(choice)) >= 0)
          return result;
        break menuSwitch;
      // In the difficulty list, the negative command returns to the main list.
      case 1:
        if((keysPressedBits & 0x40) != 0)
        {
          TextMenu.clearList();
          showMenu(menuMain, 10, -1);
          TextMenu.dimThreshold = menuMain.length;
          nextIndex = 0;
          break;
        }
        if(choice != -1)
        {
          // Difficulty 0 plays level 0 only, since levelLimit 0 stops any advance.
          difficulty = (byte)choice;
          if(difficulty == 0)
          {
            level = 0;
            levelLimit = 0;
            return 3;
          }
          // Higher difficulties open the level list with levels past unlockedLevel dimmed and the
          // cursor on unlockedLevel.
          levelLimit = levelCount;
          menuIndex = 2;
          TextMenu.clearList();
          showMenu(menuLevels, 10, unlockedLevel);
          TextMenu.selectItem(unlockedLevel);
        }
        break menuSwitch;
      // In the level list, the negative command returns to the difficulty list; a choice starts
      // play at that level.
      case 2:
        if((keysPressedBits & 0x40) != 0)
        {
          TextMenu.clearList();
          showMenu(menuDifficulties, 10, unlockedDifficulty);
          TextMenu.selectItem(unlockedDifficulty);
          nextIndex = 1;
          break;
        }
        if(choice != -1)
        {
          level = (byte)choice;
          return 3;
        }
        break menuSwitch;
      // In the scores list, only the negative command acts.
      case 3:
        if((keysPressedBits & 0x40) != 0)
        {
          popScreen();
          TextMenu.clearList();
          showMenu(menuMain, 10, -1);
          nextIndex = 0;
          break;
        }
        break menuSwitch;
      // In the options list, item 0 opens the sound switch with command mode 2 and item 2 opens
      // the language list with mode 3.
      case 4:
        if((keysPressedBits & 0x40) != 0)
        {
          menuIndex = 0;
          TextMenu.clearList();
          showMenu(menuMain, 10, -1);
          break menuSwitch;
        }
        byte screen;
        switch(choice)
        {
        case 0:
          menuIndex = 5;
          TextMenu.clearList();
          showMenu(menuOnOff, 10, -1);
          TextMenu.selectItem(GameData.soundOn ? 0 : 1);
          screen = 2;
          break;
        case 2:
          showLanguageList();
          screen = 3;
          break;
        default:
          break menuSwitch;
        }
        pushScreen(screen);
        break menuSwitch;
      // In the sound switch, item 0 means on. The choice is saved, and the music is then loaded if
      // needed and played, or stopped.
      case 5:
        if((keysPressedBits & 0x40) != 0)
          confirmed = true;
        else if (choice != -1)
        {
          confirmed = true;
          GameData.soundOn = (choice == 0);
          Gfx.saveRecords();
          if(GameData.soundOn)
          {
            if(GameData.resourceData[39] == null)
              Gfx.loadMusic(39);
            Gfx.playMusic(39, true);
          }
          else
            Gfx.stopMusic();
        }
        if(confirmed)
        {
          popScreen();
          TextMenu.clearList();
          showMenu(menuOptions, 10, -1);
          nextIndex = 4;
          break;
        }
        break menuSwitch;
      // In the language list, the negative command leaves only once a language has been chosen. A
      // choice saves the language and rebuilds labels and commands. On first run it then clears
      // chooseLanguage and goes to the main list; otherwise it returns to options with the
      // language entry selected.
      case 7:
        if((!GameData.chooseLanguage) && ((keysPressedBits & 0x40) != 0))
        {
          confirmed = true;
        }
        else if(choice != -1)
        {
          confirmed = true;
          GameData.language = (byte)choice;
          Gfx.saveRecords();
          rebuildMenu();
        }
        if(confirmed)
        {
          popScreen();
          TextMenu.clearList();
          if(!GameData.chooseLanguage)
          {
            showMenu(menuOptions, 10, -1);
            TextMenu.selectItem(2);
            nextIndex = 4;
            break;
          }
          GameData.chooseLanguage = false;
          Gfx.saveRecords();
          showMenu(menuMain, 10, -1);
          menuIndex = 0;
          pushScreen((byte)6);
        }
        break menuSwitch;
      default:
        break menuSwitch;
      }
      menuIndex = nextIndex;
      break;
    }
    clearInput();
    return 0;
  }

  /**
   * Acts on a main list choice; returns 5 for credits and -1 to stay in the menu.
   */
  private byte handleMainMenuChoice(int selection)
  {
    byte screen;
    switch(selection)
    {
    case 0:
    	menuIndex = 1;
    	TextMenu.clearList();
    	showMenu(menuDifficulties, 10, unlockedDifficulty);
      	TextMenu.selectItem(unlockedDifficulty);
    	return -1;
    case 1:
      String[] instructionLines = TextMenu.wrapText(Gfx.getText(GameData.instructionsTexts), panelWidth, GameData.defaultFont);
      menuMode = 2;
      showText(instructionLines);
      screen = 5;
      break;
    case 2:
      menuIndex = 3;
      TextMenu.clearList();
      // Score labels are rebuilt from the current best scores before they are shown.
      for(int i = 0; i < menuScores.length; i++)
        menuScores[i] = new StringBuffer().append(GameData.bestScores[i]).append(" ").append("pts").toString();
      showMenu(menuScores, 10, -1);
      // No row is selected in the score list.
      TextMenu.selectedIndex = -1;
      screen = 5;
      break;
    case 3:
      menuIndex = 4;
      TextMenu.clearList();
      showMenu(menuOptions, 10, -1);
      return -1;
    case 4:
      return 5;
    case 5:
      String[] quitLines = TextMenu.wrapText(Gfx.getText(GameData.quitLabels), panelWidth, GameData.defaultFont);
      menuMode = 1;
      showText(quitLines);
      screen = 2;
      break;
    default:
      return -1;
    }
    pushScreen(screen);
    return -1;
  }

  /**
   * On the in-game back-to-menu text, fire or the positive command returns to the menu and the
   * negative one resumes play with command mode 4. Otherwise control passes to the sub-state
   * logic.
   */
  private byte handleGameInput()
  {
    if(menuMode != 1)
      return handleStateInput();
    TextMenu.scrollText(keysPressedBits, frameDelta);
    if(((keysPressedBits & 0x20) != 0) || ((keysPressedBits & 0x10) != 0))
    {
      clearInput();
      popScreen();
      TextMenu.clearText();
      popScreen();
      pushScreen((byte)6);
      return 2;
    }
    if((keysPressedBits & 0x40) != 0)
    {
      clearInput();
      popScreen();
      TextMenu.clearText();
      menuMode = 0;
      popScreen();
      pushScreen((byte)4);
    }
    return 0;
  }

  /**
   * The negative command or fire leaves the credits, to a new game when difficultyUpPending is set
   * and to the menu otherwise.
   */
  private static byte handleCreditsInput()
  {
    TextMenu.scrollText(keysPressedBits, frameDelta);
    int next = 0;
    if(((keysPressedBits & 0x40) != 0) || ((keysPressedBits & 0x10) != 0))
    {
    	next = difficultyUpPending ? 3 : 2;
    }
    return (byte)next;
  }

  /**
   * Ticks the current wave's spawners unless the player has exited right, then applies additions
   * before removals, so an item both added and removed in one frame ends up removed.
   */
  private static void updateAll(long time, long delta)
  {
    if(!exitedRight)
      for(int i = 0; i < spawners[currentWave].length; i++)
        spawners[currentWave][i].tick();
    for(int j = 0; j < addQueue.size(); j++)
    {
      Character added;
      if((added = (Character)addQueue.elementAt(j)) != null)
      {
    	  addToDrawList(added);
      }
    }
    Enumeration removed = removeQueue.elements();
    while(removed.hasMoreElements())
    {
      Character item = (Character)removed.nextElement();
      removeFromDrawList(item);
    }
    addQueue.removeAllElements();
    removeQueue.removeAllElements();
  }

  private static void addToDrawList(Character item)
  {
    drawList.addElement(item);
    addToLayerList(item);
  }

  /**
   * Only items in the draw list are removed. A unit with type -1 or subtype 255 that is still
   * active goes back to the pool.
   */
  private static void removeFromDrawList(Character item)
  {
    if(drawList.contains(item))
    {
      drawList.removeElement(item);
      removeFromLayer(item);
      if((item instanceof Character) && (activeUnits.contains(item)) && ((item.type == -1) || (item.subtype == 255)))
      {
        activeUnits.removeElement(item);
        unitPool.addElement(item);
      }
    }
  }

  /**
   * Files the item under its current depth order.
   */
  private static void addToLayerList(Character item)
  {
    layerLists[item.getDepthOrder()].addElement(item);
  }

  /**
   * Tries the item's current depth first; if its depth has changed since it was filed, it scans
   * all three layers and stops at the first hit.
   */
  private static void removeFromLayer(Character item)
  {
    if(!removeFromLayerIndex(item.getDepthOrder(), item))
      for(int index = 0; index < 3; index++)
        if(removeFromLayerIndex(index, item))
          break;
  }

  private static boolean removeFromLayerIndex(int layer, Character item)
  {
    if(layerLists[layer].contains(item))
    {
      layerLists[layer].removeElement(item);
      return true;
    }
    return false;
  }

  /**
   * Resets camera follow, empties the draw lists, parses the level and restarts play time at 0.
   */
  private static void loadLevel(int index)
  {
    cameraFollow = true;
    clearDrawList();
    setupLevel(index);
    gameTime = 0L;
  }

  private static void clearDrawList()
  {
    Enumeration items = drawList.elements();
    while(items.hasMoreElements())
    {
      Character item = (Character)items.nextElement();
      removeFromLayer(item);
    }
    drawList.removeAllElements();
  }

  /**
   * Parses the level from its offset in dataInts, starts wave 0 at time 0, returns towers and
   * units to the pool, and queues the reset player. Scrolling restarts at 0 with the level's
   * speed, doubled on difficulty 2. The reads must run in this order because they consume dataInts
   * in sequence.
   */
  private static void setupLevel(int index)
  {
    Gfx.releaseImages();
    clearFlags();
    dataPos = levelOffsets[index];
    readLevelGrid(index);
    addQueue.removeAllElements();
    removeQueue.removeAllElements();
    // If waveStartPending is set, advanceWave first replaces enterGame's score and stars with
    // carriedScore and savedStars.
    advanceWave(0, 0L);
    resetWaves();
    if(player == null)
      player = new Character(-1);
    player.reset();
    queueForAdding(player);
    scrollSpeed = baseScrollSpeed;
    if(difficulty == 2)
      scrollSpeed <<= 1;
    scrollX = 0;
    exitedRight = false;
    exitingRight = false;
    spawnIndex = 0;
  }

  private static void clearFlags()
  {
    for(int index = 0; index < 32; index++)
      waveFlags[index] = false;
  }

  /**
   * Reads the level block in this order: cell width and height, grid rows and columns, the tile
   * grid, two scroll limits, scroll speed, spawn icon, a tile frame, the spawn list, one skipped
   * value, then the waves. Tile images of the previous level are unloaded first.
   */
  private static void readLevelGrid(int index)
  {
    startShiftPending = true;
    if(tileGrid != null)
    {
      for(int i = 0; i < gridRows; i++)
        for(int j = 0; j < gridCols; j++)
          Gfx.unloadImage(tileGrid[i][j]);
      tileGrid = null;
    }
    cellCols = readInt();
    cellRows = readInt();
    gridRows = readRawInt();
    gridCols = readRawInt();
    tileGrid = new int[gridRows][gridCols];
    for(int i = 0; i < gridRows; i++)
      for(int j = 0; j < gridCols; j++)
        tileGrid[i][j] = readRawInt();
    // Scroll limits are in units of 6000; the level speed is the raw value times 100.
    scrollLimits[0] = (readInt() * 6000);
    scrollLimits[1] = (readInt() * 6000);
    setCameraBounds(scrollLimits);
    baseScrollSpeed = (readRawInt() * 100);
    spawnIcon = readRawInt();
    int tileFrame = readRawInt();
    // The tile frame becomes both entries of frame table 22.
    Character.framesTable[22][0] = tileFrame;
    Character.framesTable[22][1] = tileFrame;
    int spawnCount;
    spawnX = new int[spawnCount = readRawInt()];
    spawnY = new int[spawnCount];
    for(int i = 0; i < spawnCount; i++)
    {
      // Spawn x is in units of 10000 and spawn y in units of 6000.
      spawnX[i] = (readInt() * 10000);
      spawnY[i] = (readInt() * 6000);
    }
    readRawInt();
    int waveCount;
    waveTimes = new long[waveCount = readRawInt()];
    waveLoop = new boolean[waveCount];
    spawners = new Ticker[waveCount][];
    waveDelays = new long[waveCount][];
    waveKinds = new int[waveCount][];
    waveDurations = new long[waveCount][];
    for(int i = 0; i < waveCount; i++)
      readWave(index, i);
  }

  /**
   * Takes two raw values as hundreds and units: 12 and 34 give 1234.
   */
  private static int readInt()
  {
    return readRawInt() * 100 + readRawInt();
  }

  /**
   * Returns the next value at dataPos and moves dataPos on by one.
   */
  private static int readRawInt()
  {
    return dataInts[(dataPos++)];
  }

  /**
   * With bounds of length 2, only axes 0 and 1 change; axis 2 keeps its bounds.
   */
  private static void setCameraBounds(int[] bounds)
  {
    for(int index = 0; index < bounds.length; index++)
    {
      cameraBounds[index] = bounds[index];
      clampHigh[index] = (bounds[index] - boundsMargin[index]);
      clampLow[index] = (lowLimits[index] + boundsMargin[index]);
    }
  }

  /**
   * Wave layout: start time in seconds, a loop flag (75 means loop), the event count with delay,
   * kind and duration for each event, then the spawners.
   */
  private static void readWave(int levelIndex, int waveIndex)
  {
    waveTimes[waveIndex] = (readRawInt() * 1000L);
    waveLoop[waveIndex] = (readRawInt() == 75);
    int eventCount = readRawInt();
    waveDelays[waveIndex] = new long[eventCount];
    waveKinds[waveIndex] = new int[eventCount];
    waveDurations[waveIndex] = new long[eventCount];
    for(int index = 0; index < eventCount; index++)
    {
      // Delay and duration are the raw value times 60: raw 5 gives 300.
      waveDelays[waveIndex][index] = (readRawInt() * 100L * 60L / 100L);
      waveKinds[waveIndex][index] = readRawInt();
      waveDurations[waveIndex][index] = (readRawInt() * 100L * 60L / 100L);
    }
    int spawnerCount = readRawInt();
    spawners[waveIndex] = new Ticker[spawnerCount];
    for(int i = 0; i < spawnerCount; i++)
      readSpawner(waveIndex, i);
  }

  private static void readSpawner(int waveIndex, int spawnerIndex)
  {
    // Four values are skipped. pathX and pathY are replaced for every spawner, and the Ticker
    // receives only pathX.
    readRawInt();
    readRawInt();
    readRawInt();
    readRawInt();
    int pathCount;
    pathX = new int[pathCount = readRawInt()][];
    pathY = new int[pathCount][];
    for(int i = 0; i < pathCount; i++)
      readPaths(i);
    spawners[waveIndex][spawnerIndex] = new Ticker(pathX);
  }

  /**
   * Reads pointCount x,y pairs into path pathIndex.
   */
  private static void readPaths(int pathIndex)
  {
    int pointCount = readRawInt();
    pathX[pathIndex] = new int[pointCount];
    pathY[pathIndex] = new int[pointCount];
    for(int index = 0; index < pointCount; index++)
    {
      pathX[pathIndex][index] = readRawInt();
      pathY[pathIndex][index] = readRawInt();
    }
  }

  /**
   * Makes wave index current from time, resets its script clock and spawners, and saves score and
   * stars; returns false past the last wave. A non-looping wave sets waveStartPending, so the next
   * call restores those saved values first.
   */
  private static boolean advanceWave(int index, long time)
  {
    if(waveStartPending)
    {
      score = carriedScore;
      stars = savedStars;
      waveStartPending = false;
      // Pulls lastFrame back by 2 s, so the next frame's delta is clamped to 150.
      lastFrame -= 2000L;
    }
    if(index >= waveTimes.length)
      return false;
    messageIndex = -1;
    currentWave = index;
    waveStartPending = !waveLoop[index];
    setWaveTime(0, time);
    savedStars = stars;
    carriedScore = score;
    for(int i = 0; i < spawners[index].length; i++)
      spawners[index][i].reset();
    return true;
  }

  private static void setWaveTime(int index, long time)
  {
    eventIndex = index;
    waveStart = time;
  }

  /**
   * Flags the last level's towers out of play and returns every active unit to the pool.
   */
  private static void resetWaves()
  {
    Enumeration placed = placedTowers.elements();
    while(placed.hasMoreElements())
      ((Tower)placed.nextElement()).outOfPlay = true;
    placedTowers.removeAllElements();
    Enumeration active = activeUnits.elements();
    while(active.hasMoreElements())
      unitPool.addElement(active.nextElement());
    activeUnits.removeAllElements();
  }

  /**
   * The item joins the draw list at the next updateAll. Clearing outOfPlay lets it update and
   * collide again.
   */
  private static void queueForAdding(Character item)
  {
    if(item != null)
    {
      addQueue.addElement(item);
      item.outOfPlay = false;
    }
  }

  /**
   * Runs the script when no action is pending, then applies the result to the player. While the
   * player is in phase 0, action 2 switches track, 1 builds charge, 8 moves right and 4 moves
   * left; ending action 1 jumps and spends the charge.
   */
  private static void handlePlayInput()
  {
    // Both actions are reset to -1 at the end of every call, so the script advances every frame
    // except the first one after enterGame, which sets them to 0.
    if((startAction == -1) && (endAction == -1))
      runScript(gameTime);
    boolean idle = player.phase == 0;
    if(startAction >= 0)
    {
      if((startAction == 2) && (idle))
        player.switchTrack();
      else if((startAction == 1) && (idle))
        player.accumulate(gameTime, frameDelta);
      else if((startAction == 8) && (idle))
        player.moveRight(frameDelta);
      else if((startAction == 4) && (idle))
        player.moveLeft(frameDelta);
    }
    if(endAction >= 0)
      if(endAction == 1)
      {
        player.startJump(gameTime);
        Character.charge = 0;
      }
    startAction = -1;
    endAction = -1;
    updatePlay(gameTime, frameDelta);
  }

  /**
   * Runs the current wave's next event once its delay has passed since waveStart. A kind of 0 or
   * more holds keyMap[kind] as startAction until delay + duration, then sets endAction; a negative
   * kind shows text -kind for that time. The next event's delay counts from the end of this one.
   * With delay 300 and duration 120, an up event (kind 3) charges from 300 after waveStart and
   * jumps after 420, and the next event waits from 420.
   */
  private static void runScript(long time)
  {
    if(eventIndex < waveDurations[currentWave].length)
    {
      long delay = waveDelays[currentWave][eventIndex];
      if(time - waveStart > delay)
      {
        int kind;
        if((kind = waveKinds[currentWave][eventIndex]) >= 0)
        {
          startAction = keyMap[kind];
          scriptDriven = true;
          waveFlags[startAction] = true;
        }
        else
        {
          messageIndex = (-kind);
          // Only the first message's duration is kept until the hint clears hintTime.
          if(hintTime == 0L)
            hintTime = waveDurations[currentWave][eventIndex];
        }
        long duration = waveDurations[currentWave][eventIndex];
        if(time - waveStart > delay + duration)
        {
          if(kind >= 0)
          {
            endAction = keyMap[kind];
            scriptDriven = false;
            waveFlags[endAction] = false;
          }
          else
            messageIndex = -1;
          setWaveTime(eventIndex + 1, waveStart + delay + duration);
        }
      }
    }
  }

  /**
   * Once play has started, it scrolls the camera right each frame up to the level end, follows the
   * player vertically and skips spawn points behind the camera. Before that, it waits for the
   * player's phase 0 and keeps the camera on the player. It then applies the queues, resolves
   * collisions and updates every item still in play.
   */
  private static void updatePlay(long time, long delta)
  {
    if(gameStarted)
    {
      int maxCameraX = clampHigh[0] - cameraOffsetAbs[0] - Tower.scrollMargin * cameraScale[0];
      pastEnd = scrollX >= maxCameraX;
      if((!pastEnd) && ((player == null) || (!Character.isStunned())))
      {
        // Scroll per frame is frameDelta * scrollSpeed * speedFactor / 100. With speedFactor 100,
        // frameDelta 20 and a level raw value of 3 (scrollSpeed 300), the step is 6000, doubled on
        // difficulty 2. It is then doubled again when fast or halved when slow.
        scrollStep = (frameDelta * scrollSpeed * speedFactor / 100);
        if(player != null)
        {
          if(Character.isSpeedBoosted())
            scrollStep <<= 1;
          if(Character.isMagnetActive())
            scrollStep /= 2;
        }
        int overshoot;
        // Caps the step at the end: with maxCameraX 1000, scrollX 995 and step 10, the overshoot
        // of 5 leaves scrollX at 990 before the add, which gives 1000.
        if((overshoot = scrollX + scrollStep - maxCameraX) > 0)
          scrollX -= overshoot;
        if(!levelOver)
          scrollX += scrollStep;
        setCamera(scrollX, 0, -1, false);
      }
      if(!levelOver)
        setCamera(player.position[1] - cameraOffsetAbs[1] / 2, 1, -1, false);
      while((spawnIndex < spawnX.length) && (spawnX[spawnIndex] < cameraPos[0]))
        spawnIndex += 1;
      cameraFollow = player.isAboveWire();
    }
    else
    {
      if(player.phase == 0)
        gameStarted = true;
      if(startShiftPending)
      {
        startShiftPending = false;
        // Levels 7 and 8 start the player 130000 units further left, once per level.
        if ((level==7) || (level==8))
        {	
        	player.setX(player.getX()-130000);
        	System.err.println("Fried");
        }
      }
      setCamera(player.position[1] - cameraOffsetAbs[1] / 2, 1, -1, false);
      setCamera(scrollX, 0, -1, false);
    }
    updateAll(time, delta);
    resolveCollisions(time, delta);
    Enumeration items = drawList.elements();
    while(items.hasMoreElements())
    {
      Character item;
      if(((item = (Character)items.nextElement()) != null) && (!item.outOfPlay))
        item.update(time, delta);
    }
  }

  /**
   * Moves the camera, or with targetOnly only its target, to position on one axis; a scale of -1
   * keeps the scale. Unless following, the position is clamped between clampLow and clampHigh
   * minus the view extent, for example 0 to 800000 for a high of 1000000 and an extent of 200000.
   */
  private static void setCamera(int position, int axis, int scale, boolean targetOnly)
  {
    int limit;
    if(!cameraFollow)
    {
      if((limit = clampLow[axis]) >= position)
        position = limit;
      if((limit = clampHigh[axis] - cameraOffsetAbs[axis]) <= position)
        position = limit;
    }
    if(!targetOnly)
    {
      cameraPos[axis] = position;
      if(scale != -1)
        cameraScale[axis] = scale;
    }
    targetPos[axis] = position;
    if(scale != -1)
      targetScale[axis] = scale;
  }

  /**
   * Tests each valid, main-type item in play against every later item, so each pair meets once.
   */
  private static void resolveCollisions(long time, long delta)
  {
    Vector items;
    Enumeration outer = (items = drawList).elements();
    while(outer.hasMoreElements())
    {
      Character first;
      if(((first = (Character)outer.nextElement()).isValid()) && (first.isMainType()) && (!first.outOfPlay))
      {
        Enumeration inner = items.elements();
        // advance past the current element so each pair is checked once
        while(inner.hasMoreElements() && inner.nextElement() != first)
        {
        }
        while(inner.hasMoreElements())
        {
          Character second;
          // first.outOfPlay is checked again because an earlier collideWith in this pass may have
          // queued it for removal. The special item of a pair always handles the collision.
          if(((second = (Character)inner.nextElement()).isValid()) && (!second.outOfPlay) && (!first.outOfPlay) && (first.isValid()) && (first.overlapsWith(second)))
            if(first.isSpecial())
              first.collideWith(second);
            else
              second.collideWith(first);
        }
      }
    }
  }

  /**
   * Eases the camera a quarter of the way toward its target each frame (from 0 toward 400 gives
   * 100), then draws the tile background, the spawn icon columns, the items by layer, the status
   * bar and the hint.
   */
  private static void drawLevelMap(Graphics graphics)
  {
    for(int i = 0; i < 3; i++)
    {
      cameraPos[i] = ((cameraPos[i] * 3 + targetPos[i]) / 4);
      targetScale[i] = ((cameraScale[i] * 3 + targetScale[i]) / 4);
    }
    cameraOffsetAbs[0] = (canvasWidth * cameraScale[0]);
    cameraOffsetAbs[1] = (canvasHeight * cameraScale[1]);
    cameraOffsetAbs[2] = (gridSize * cameraScale[2]);
    if(tileGrid != null)
    {
      // Camera position in pixels; y is measured down from the top of the world, plus ten rows of
      // cells.
      int pixelX = cameraPos[0] / cameraScale[0];
      int pixelY = (clampHigh[1] - cameraPos[1] - cameraOffsetAbs[1]) / cameraScale[1] + cellRows * 10;
      // Columns wrap at gridRows, so the background repeats.
      int firstColumn = pixelX / cellCols % gridRows;
      int startX = -(pixelX % cellCols);
      for(int y = -(pixelY % cellRows); y < canvasHeight; y += cellRows)
      {
        int x = startX;
        for(int column = firstColumn; x < canvasWidth; column++)
        {
          if(column >= gridRows)
            column = 0;
          graphics.setColor(151, 195, 168);
          graphics.fillRect(x, y, 70, 70);
          x += cellCols;
        }
      }
    }
    int index = spawnIndex;
    int imageIndex = spawnIcon;
    // Sprite ids above 39 use the image slot in frameTable[id-41][0], as in loadImageFor.
    if(spawnIcon > 39)
      imageIndex = GameData.frameTable[(spawnIcon - 41)][0];
    if(GameData.images[imageIndex] == null)
      Gfx.loadImage(spawnIcon);
    if(GameData.images[imageIndex] != null)
    {
      int iconHeight = Gfx.imageHeight(spawnIcon);
      // Draws icons for the spawn points from spawnIndex up to the right edge of the view.
      for(; index < spawnX.length && spawnX[index] <= viewEnd(0); index++)
      {
        int iconX = toScreenX(spawnX[index]) - Gfx.imageWidth(spawnIcon) / 2;
        int iconY;
        // Steps the icon down by whole icon heights until it is at least partly on screen, then
        // stacks icons down to the bottom.
        for(iconY = toScreenY(spawnY[index], 0); iconY + iconHeight < 0; iconY += iconHeight);

        for(; iconY < canvasHeight; iconY += iconHeight)
          Gfx.drawSprite(graphics, spawnIcon, iconX, iconY);
      }
    }
    // An item whose depth has changed is filed under its new layer now and removed from this one
    // after the pass. It is painted here only if its new layer is not above this one; otherwise it
    // is painted when that layer is reached.
    for(int layer = 0; layer < 3; layer++)
    {
      relayerList.removeAllElements();
      Enumeration items = layerLists[layer].elements();
      while(items.hasMoreElements())
      {
        Character item;
        if(!(item = (Character)items.nextElement()).outOfPlay)
        {
          int itemLayer;
          if((itemLayer = item.getDepthOrder()) != layer)
          {
            relayerList.addElement(item);
            addToLayerList(item);
          }
          if(itemLayer <= layer)
            item.paint(graphics, frameDelta);
        }
      }
      Enumeration moved = relayerList.elements();
      while(moved.hasMoreElements())
      {
        Character item = (Character)moved.nextElement();
        removeFromLayerIndex(layer, item);
      }
    }
    // Status bar: the charge meter, lives as up to five icons, an icon when no track is below the
    // player, and a power-up icon.
    if(player != null)
    {
      graphics.setFont(GameData.mediumFont);
      loadImageFor(15);
      Gfx.drawSprite(graphics, 15, 13, 8);
      if((Character.charge > 0) && (!levelOver))
      {
	      if (Character.movingRight)
	    	  graphics.setColor(0, 100, 0);
	      else
	    	  graphics.setColor(255, 255, 0);
	      // The meter is 43 pixels tall at charge 600: charge 300 gives 21 pixels, drawn upward to
	      // y 49.
	      int meterHeight = 43 * Character.charge / 600;
	      graphics.fillRect(11, 50 - meterHeight - 1, 3, meterHeight);
      }
      loadImageFor(16);
      Gfx.drawSprite(graphics, 16, 9, 6);
      // Icons are spaced by the icon height plus one pixel.
      for(int step = Gfx.imageHeight(57) + 1, i = 0; i < 5; i++)
        if(i < stars)
          Gfx.drawSprite(graphics, 57, 21, 7 + i * step);
      graphics.setFont(labelFont);
      if(player.findTrackBelow(-1) == null)
      {
        loadImageFor(17);
        Gfx.drawSprite(graphics, 17, 14, 38);
      }
      if((Character.hasPowerUp()) && ((Character.powerUp != 4) || (Character.isShielded())))
      {
        long tick;
        if ((Character.bonusTimer <= 2000) && ((Character.bonusTimer > 2000) || (Character.lastTick <= 100L)))
        {
          tick = Character.lastTick + frameDelta;
        }
        else
        {
          Gfx.drawSprite(graphics, 61, canvasWidth - 14, canvasHeight - 15);
          tick = 0L;
        }
        Character.lastTick = tick;
      }
    }
    // Shows a hint in a strip at the bottom. On the hint's first frame the text is wrapped, and
    // its time is cut to 90% and split across the lines: 5000 ms over 2 lines gives 2250 ms each.
    if(messageIndex >= 0)
    {
        graphics.setFont(labelFont);
        drawPanel(graphics, 0, canvasHeight - labelFont.getHeight() - 1, canvasWidth, labelFont.getHeight() + 4, 16776960, 16777215);
        if(!hintShown)
        {
          hintLines = TextMenu.wrapText(Gfx.getText(messageIndex), canvasWidth, labelFont);
          hintPage = 0;
          hintStart = System.currentTimeMillis();
          hintStep = hintStart;
          if(hintPage == 0)
            hintTime = (hintTime * 90L / 100L);
          int remainder = hintTime > hintTime / 10L * 10L ? 1 : 0;
          hintTime /= (hintLines.length + remainder);
        }
        hintShown = true;
        // Past the last line nothing is drawn until the script clears messageIndex.
        if(hintPage <= hintLines.length - 1)
          Gfx.drawText(graphics, hintLines[hintPage], canvasHeight - labelFont.getHeight(), 0, 0, 0, 0);
        if(System.currentTimeMillis() - hintStep >= hintTime)
        {
          hintStep = System.currentTimeMillis();
          hintPage += 1;
        }
        graphics.setFont(labelFont);
        hintScroll += 1150000 / canvasWidth;
        return;
    }
    // With no hint, the hint state is reset so the next hint starts fresh.
    hintScroll = 0;
    if(hintShown)
    {
        for(int i = 0; i < hintLines.length; i++)
          hintLines[i] = null;
    }
    hintShown = false;
    hintPage = 0;
    hintTime = 0L;
  }

  /**
   * Gives the world coordinate of the screen's far edge on the given axis.
   */
  public static int viewEnd(int axis)
  {
    return cameraPos[axis] + canvasWidth * cameraScale[axis];
  }

  /**
   * Converts world x to screen pixels from the camera.
   */
  public static int toScreenX(int x)
  {
    return (x - cameraPos[0]) / cameraScale[0];
  }

  /**
   * Converts world y to screen y, with world y growing upward.
   */
  public static int toScreenY(int y, int z)
  {
    return canvasHeight - (2 - z - cameraPos[2]) * 0 / cameraScale[2] - (y - cameraPos[1]) / cameraScale[1];
  }

  /**
   * Clips the rectangle at the left and top edges, shrinks it when it starts past the right or
   * bottom edge, and draws nothing when it is empty; a colour of -1 skips the fill or the outline.
   */
  private static void drawPanel(Graphics graphics, int x, int y, int width, int height, int fillColor, int strokeColor)
  {
    int overhang = x;
    if(x < 0)
    {
      width += overhang;
      x = 0;
    }
    overhang = y;
    if(y < 0)
    {
      height += overhang;
      y = 0;
    }
    if((overhang = canvasWidth - 1 - x) < 0)
    {
      width += overhang;
    }
    if((overhang = canvasHeight - 1 - y) < 0)
    {
      height += overhang;
    }
    if((height > 0) && (width > 0))
    {
      if(fillColor != -1)
      {
        graphics.setColor(fillColor);
        graphics.fillRect(x, y, width, height);
      }
      if(strokeColor != -1)
      {
        graphics.setColor(strokeColor);
        graphics.drawRect(x, y, width, height);
      }
    }
  }

  /**
   * Returns a value in min..max inclusive. nextInt % range can be negative, so results below min
   * are drawn again: for 1..6 the raw remainder is -5..5, which gives -4..6, of which only 1..6
   * are kept.
   */
  public static long randomLong(long min, long max)
  {
    long value = max;
    long range = max - min + 1L;
    while(((value = random.nextInt() % range + min) > max) || (value < min));
    return value;
  }

  /**
   * Setting outOfPlay stops updates and collisions at once, before the queued removal happens.
   */
  public static void queueForRemoval(Character item)
  {
    removeQueue.addElement(item);
    item.outOfPlay = true;
  }

  /**
   * Returns false while units[index] is in play (outOfPlay false). Otherwise the tower is re-armed
   * with a pooled unit and recorded in placedTowers, which resetWaves uses to flag it outOfPlay
   * again on the next level load.
   */
  public static boolean placeTower(int index)
  {
    Character unit;
    if(!(unit = units[index]).outOfPlay)
      return false;
    Tower tower;
    if((unit != null) && ((unit instanceof Tower)))
    {
      tower = (Tower)unit;
      tower.reset();
      tower.linkedUnit = takeUnit(0, 0, 0, tower);
      placedTowers.addElement(unit);
      queueForAdding(tower);
      Tower currentTrack;
      // The player switches to this tower only when it is tier 0 and the player has no track, or
      // this tower is farther by heightAt than the current track.
      if((tower != null) && (tower.tier == 0) && ((((currentTrack = player.track) == null) || ((currentTrack != null) && (tower.heightAt(player.getX()) > currentTrack.heightAt(player.getX()))))))
      {
        player.setTrack(tower);
        player.phase = 1;
        // The player is placed 900000 above the tower's height at the player's x, and the camera
        // moves there too.
        player.setPos(tower.heightAt(player.getX()) + 900000, 1);
        setCamera(tower.heightAt(player.getX()) + 900000, 1, -1, false);
      }
    }
    return true;
  }

  /**
   * Returns null once all 50 pooled units are in use; queueForAdding ignores null.
   */
  private static Character takeUnit(int x, int y, int z, Tower tower)
  {
    if(unitPool.size() == 0)
      return null;
    Character unit = (Character)unitPool.firstElement();
    unitPool.removeElement(unit);
    activeUnits.addElement(unit);
    unit.spawn(x, y, z, tower);
    return unit;
  }

  public static void spawnUnit(int x, int y, int z, Tower tower)
  {
    queueForAdding(takeUnit(x, y, z, tower));
  }

  /**
   * Adds a life, up to 5.
   */
  public static void addLife()
  {
    if(stars < 5)
      stars += 1;
  }

  /**
   * Takes a life and clears the power-up. Reaching zero outside a pending wave start ends the
   * level; the first time this happens the charge is set to 300 and a pending release is
   * cancelled.
   */
  public static void removeLife()
  {
    stars -= 1;
    Character.powerUp = -1;
    Character.bonusTimer = -1;
    if((stars == 0) && (!waveStartPending))
    {
      if(!levelOver)
      {
        Character.charge = 300;
        player.pendingRelease = false;
      }
      levelOver = true;
    }
  }

  /**
   * Reads the data resource named by resourceFileNames[40]: four skipped bytes, the header, the
   * unit list, each level's name and offset, then all level data as signed bytes into dataInts.
   * Any exception stops the reading and leaves the later tables unset; the stream is closed either
   * way.
   */
  private static void readHeaderAndData()
  {
    try
    {
      // Get the data file
      resourceStream = new DataInputStream(instance.getClass().getResourceAsStream(GameData.resourceFileNames[40]));
      resourceStream.read();
      resourceStream.read();
      resourceStream.read();
      resourceStream.read();
      readHeader();
      units = new Character[readByte()];
      for(int i = 0; i < units.length; i++)
        units[i] = readUnit();
      levelCount = readByte();
      levelOffsets = new int[levelCount];
      levelNames = new String[levelCount];
      for(int i = 0; i < levelCount; i++)
      {
        levelNames[i] = resourceStream.readUTF();
        levelOffsets[i] = resourceStream.readShort();
      }
      dataInts = new int[resourceStream.readShort()];
      for(int i = 0; i < dataInts.length; i++)
      {
        dataInts[i] = readByte();
      }
    }
    catch(Exception exception)
    {
    }
    finally
    {
      if(resourceStream != null)
      {
        try
        {
          resourceStream.close();
        }
        catch(Exception exception)
        {
        }
      }
    }
  }

  /**
   * Reads two skipped bytes, a scale for camera axes 0 and 1, and the map grid, then for each unit
   * type its start z, speeds, weight, size, category, mode, move type, frame list and duration.
   */
  private static void readHeader() throws IOException
  {
    readByte();
    readByte();
    // The scale is stored through setCamera on axes 0 and 1, with position 0.
    int scale = readScaledShort();
    setCamera(0, 0, scale, false);
    setCamera(0, 1, scale, false);
    mapScale = readByte();
    mapCols = readByte();
    mapRows = readByte();
    levelGrid = new int[mapRows][];
    for(int row = 0; row < mapRows; row++)
    {
      levelGrid[row] = new int[mapCols];
      for(int col = 0; col < mapCols; col++)
        levelGrid[row][col] = (readByte() * 10000);
    }
    int typeCount;
    Character.startZTable = new int[typeCount = readByte()];
    Character.speedTable = new int[typeCount];
    Character.speedYTable = new int[typeCount];
    Character.weightTable = new int[typeCount];
    Character.widthTable = new int[typeCount];
    Character.heightTable = new int[typeCount];
    Character.categoryTable = new int[typeCount];
    Character.modeTable = new byte[typeCount];
    Character.moveTypeTable = new byte[typeCount];
    Character.framesTable = new int[typeCount][];
    Character.durationTable = new long[typeCount];
    for(int type = 0; type < typeCount; type++)
    {
      Character.startZTable[type] = readByte();
      Character.speedTable[type] = readScaledShort();
      Character.speedYTable[type] = readScaledShort();
      Character.weightTable[type] = readByte();
      // Sizes are bytes times 10000; the duration is a byte times 10.
      Character.widthTable[type] = (readByte() * 10000);
      Character.heightTable[type] = (readByte() * 10000);
      Character.categoryTable[type] = readByte();
      Character.modeTable[type] = readByte();
      Character.moveTypeTable[type] = readByte();
      int frameCount;
      int[] frames = new int[frameCount = readByte()];
      for(int i = 0; i < frameCount; i++)
        frames[i] = readByte();
      Character.framesTable[type] = frames;
      Character.durationTable[type] = (readByte() * 10);
    }
  }

  private static byte readByte() throws IOException
  {
    return resourceStream.readByte();
  }

  /**
   * Takes two signed bytes as hundreds and units: 126 and 56 give 12656.
   */
  private static int readScaledShort() throws IOException
  {
    return readByte() * 100 + readByte();
  }

  private static int readShort() throws IOException
  {
    return resourceStream.readShort();
  }

  /**
   * Tag 76 reads a tower: a byte and a short times 10000 for the constructor, its frame bytes,
   * then spots, each a byte, an x scaled by mapScale*10000/mapCols and a scaled short times 10000.
   * Any other tag gives null and reads nothing more.
   */
  private static Character readUnit() throws IOException
  {
    switch(readByte())
    {
    case 76:
      Tower tower = new Tower(readByte(), 10000 * readShort());
      byte levels = readByte();
      tower.setFrameCount(levels);
      for(int i = 0; i < levels; i++)
        tower.setFrame(i, readByte());
      byte spots = readByte();
      tower.setSpotCount(spots);
      for(int i = 0; i < spots; i++)
        tower.addSpot(i, readByte(), readByte() * mapScale * 10000 / mapCols, readScaledShort() * 10000);
      return tower;
    default:
      return null;
    }
  }

  /**
   * Order matters here: instance is set first, the canvas size is read before layout, records and
   * locale pick the language before the commands take their labels, and splash mode 1 is pushed so
   * run installs its commands on the first frame.
   */
  private void start(FilaoFriedChicken app)
  {
    instance = this;
    midlet = app;
    canvasWidth = getWidth();
    canvasHeight = getHeight();
    setSuspended(false);
    errorText = null;
    hasError = false;
    layoutPanel(canvasWidth, canvasHeight);
    // When neither a saved record nor a locale match is found, GameData.chooseLanguage is set,
    // which makes enterMenu open the language list first.
    if(!(Gfx.loadRecords()) && !(detectLocale()))
    {
      GameData.chooseLanguage = true;
    }
    loadLocale();
    historyDepth = 0;
    nextScreen = 0;
    commandMode = 0;
    createCommands();
    setCommandListener(this);
    pushScreen((byte)1);
    Gfx.saveRecords();
  }

  /**
   * Centres a panel of the given size; the half sizes and centre derive from it, and computeLayout
   * uses the centre.
   */
  private void layoutPanel(int width, int height)
  {
    panelWidth = width;
    panelHeight = height;
    halfWidth = (panelWidth >> 1);
    halfHeight = (panelHeight >> 1);
    // The shift applies after the subtraction: (canvasWidth - panelWidth) / 2.
    panelX = (canvasWidth - panelWidth >> 1);
    panelY = (canvasHeight - panelHeight >> 1);
    centerX = (panelX + halfWidth);
    centerY = (panelY + halfHeight);
    computeLayout();
  }

  /**
   * The bar is 16 pixels narrower than the canvas, centred, and 5 pixels above the bottom:
   * canvasWidth 176 gives width 160 at x 8.
   */
  private static void computeLayout()
  {
    progressWidth = canvasWidth - 16;
    progressX = centerX - (progressWidth >> 1);
    progressY = canvasHeight - getPadding();
  }

  public static int getPadding()
  {
    return 5;
  }

  /**
   * Saves the current mode, if there is one and room remains, then makes screen current.
   */
  private static void pushScreen(byte screen)
  {
    if(nextScreen != 0)
      if(historyDepth < 10)
        screenHistory[(historyDepth++)] = nextScreen;
    nextScreen = screen;
  }

  /**
   * Restores the last saved mode; with none saved, it clears the current one. Returns false when
   * there was nothing to pop.
   */
  private static boolean popScreen()
  {
    if(historyDepth > 0)
    {
      nextScreen = screenHistory[(--historyDepth)];
      return true;
    }
    if(nextScreen != 0)
    {
      nextScreen = 0;
      return true;
    }
    return false;
  }

  /**
   * Maps a command mode to its left (positive) and right (negative) commands; mode 0 has none.
   */
  private static void setCommandKeys(byte mode)
  {
    leftCommand = null;
    rightCommand = null;
    switch(mode)
    {
    case 1:
      leftCommand = cmdBlank;
      rightCommand = cmdBlankRight;
      break;
    case 2:
      leftCommand = cmdYes;
      rightCommand = cmdNo;
      break;
    case 3:
      leftCommand = cmdSelect;
      rightCommand = cmdNext;
      break;
    case 4:
      leftCommand = cmdBlank;
      rightCommand = cmdExit;
      break;
    case 5:
      leftCommand = cmdBlank;
      rightCommand = cmdBack;
      break;
    case 6:
      leftCommand = cmdSelect;
      rightCommand = cmdBack;
      break;
    case 7:
      leftCommand = cmdSelect;
      rightCommand = cmdBlankRight;
      break;
    case 8:
      leftCommand = cmdSelect;
      rightCommand = cmdCancel;
      break;
    case 9:
      leftCommand = cmdBlank;
      rightCommand = cmdPause;
      break;
    case 10:
      leftCommand = cmdPlay;
      rightCommand = cmdExit;
      break;
    case 11:
      leftCommand = cmdBlank;
      rightCommand = cmdNext;
    case 0:
    }
  }

  /**
   * Removes the commands of commandMode.
   */
  private static void clearCommands()
  {
    setCommandKeys(commandMode);
    if(rightCommand != null)
      instance.removeCommand(rightCommand);
    if(leftCommand != null)
      instance.removeCommand(leftCommand);
    commandMode = 0;
  }

  /**
   * Adds the commands of mode and records it.
   */
  private static void createCommandsFor(byte mode)
  {
    setCommandKeys(mode);
    if(leftCommand != null)
      instance.addCommand(leftCommand);
    if(rightCommand != null)
      instance.addCommand(rightCommand);
    commandMode = mode;
  }

  /**
   * Recreates every command with labels in the current language and keeps the installed mode. The
   * old commands are removed before the fields are replaced, since the canvas removes commands by
   * identity.
   */
  private static void createCommands()
  {
    byte prevCommandMode = commandMode;
    clearCommands();
    cmdBack = new Command(Gfx.getText(GameData.backLabels), 8, 1);
    cmdExit = new Command(Gfx.getText(GameData.quitLabels), 8, 1);
    cmdYes = new Command(Gfx.getText(GameData.yesLabels), 4, 1);
    cmdNo = new Command(Gfx.getText(GameData.noLabels), 8, 1);
    cmdSelect = new Command(Gfx.getText(GameData.okLabels), 4, 1);
    cmdNext = new Command(Gfx.getText(GameData.backLabels), 8, 1);
    cmdCancel = new Command(Gfx.getText(GameData.okLabels), 8, 1);
    cmdPause = new Command(Gfx.getText(GameData.pauseLabels), 8, 1);
    cmdPlay = new Command(Gfx.getText(GameData.playLabels), 4, 1);
    cmdBlank = new Command(" ", 4, 1);
    cmdBlankRight = new Command(" ", 8, 1);
    createCommandsFor(prevCommandMode);
  }

  /**
   * Turns soft commands into input bits: Yes, Select and Play set 0x20; No, Next, Back, Cancel,
   * Exit and Pause set 0x40; each is set as both pressed and held.
   */
  public final void commandAction(Command command, Displayable displayable)
  {
    if((command == cmdYes) || (command == cmdSelect) || (command == cmdPlay))
    {
      keysPressedBits |= 0x20;
      keysHeld |= 32;
    }
    else if((command == cmdNo) || (command == cmdNext) || (command == cmdBack) || (command == cmdCancel) || (command == cmdExit) || (command == cmdPause))
    {
      keysPressedBits |= 0x40;
      keysHeld |= 64;
    }
  }

  private static void setSuspended(boolean value)
  {
    suspended = value;
  }

  /**
   * Called from hideNotify. Drops input, shows the pause screen with command mode 7, and starts
   * the 2 s timer after which paint stops the music.
   */
  public final synchronized void pauseGame()
  {
    if((!suspended) && (!paused))
    {
      clearInput();
      paused = true;
      int savedState = musicId;
      pauseFlag = false;
      pauseStart = System.currentTimeMillis();
      musicId = savedState;
      pushScreen((byte)7);

    }
  }

  /**
   * Only clears input; the pause ends when run sees fire or the positive command.
   */
  public final synchronized void resumeGame()
  {
    if(!suspended)
      clearInput();
  }

  /**
   * Menu music restarts only when resuming in the menu state.
   */
  private void leavePause()
  {
    popScreen();
    clearInput();
    paused = false;
    if(screenState == 2)
      Gfx.playMusic(39, musicLoop);
  }

  /**
   * Starts the loop thread, which runs until stopGame.
   */
  public final void startGame()
  {
    gameThread = new Thread(this);
    gameThread.start();
  }

  /**
   * The loop ends at its next check and then exits the application.
   */
  public final void stopGame()
  {
    gameThread = null;
  }

  /**
   * Advances the bar by one and repaints only the bar strip, waiting for that paint to finish.
   */
  public static void requestRepaint()
  {
    if(progress < progressMax)
      progress += 1;
    instance.repaint(progressX, progressY, progressWidth, 3);
    instance.serviceRepaints();
  }

  /**
   * Frame loop: computes a clamped delta, updates unless in error or pause, clears the one-frame
   * presses, swaps soft commands when the mode has changed, repaints synchronously and sleeps out
   * the rest of a 20 ms frame.
   */
  public final void run()
  {
    try
    {
      while(gameThread != null)
      {
        long frameStart = frameTime = System.currentTimeMillis();
        frameDelta = (int)(frameTime - lastFrame);
        lastFrame = frameTime;
        // The lower bound keeps the delta positive; the upper one means a long stall, such as a
        // pause, advances gameTime by at most 150 in one frame.
        if(frameDelta < 1)
          frameDelta = 1;
        else if(frameDelta > 150)
          frameDelta = 150;
        gameTime += frameDelta;
        if(hasError)
        {
          if(((keysPressedBits & 0x10) != 0) || ((keysPressedBits & 0x20) != 0))
            midlet.exitApp();
        }
        else if(paused)
        {
          if(((keysPressedBits & 0x10) != 0) || ((keysPressedBits & 0x20) != 0))
            leavePause();
        }
        else
        {
          try
          {
            // Any exception from the update becomes the error screen instead of stopping the loop.
            updateFrame();
          }
          catch(Exception exception)
          {
            hasError = true;
            errorText = exception.toString();
            exception.printStackTrace();
          }
        }
        // Presses last for one update; held bits stay until release.
        keysPressedBits = 0;
        if((commandMode != nextScreen) && (!showProgress))
        {
          clearCommands();
          createCommandsFor(nextScreen);
          commandMode = nextScreen;
        }
        {
          repaint(0, 0, canvasWidth, canvasHeight);
          serviceRepaints();
        }
        long elapsed;
        // A frame that took 8 ms sleeps for 12 ms.
        if((elapsed = System.currentTimeMillis() - frameStart) < 20L)
          synchronized(this)
          {
            Thread.sleep(20L - elapsed);
          }
        Thread.yield();
      }
    }
    catch(InterruptedException interruptedexception)
    {
      hasError = true;
      errorText = interruptedexception.toString();
    }
    midlet.exitApp();
  }

  protected final void hideNotify()
  {
    pauseGame();
  }

  protected final void showNotify()
  {
    resumeGame();
  }

  protected final void keyPressed(int keyCode)
  {
    int bits;
    if((bits = keyToAction(keyCode)) != 0)
    {
      keysHeld |= bits;
      keysPressedBits |= bits;
      keysTyped |= bits;
    }
  }

  protected final void keyReleased(int keyCode)
  {
    // Every bit of the released key is cleared from keysHeld.
    keysHeld &= (keyToAction(keyCode) ^ 0xFFFFFFFF);
    int bits;
    if((bits = keyToAction(keyCode)) != 0)
      keysReleasedBits |= bits;
  }

  /**
   * Combines a bit for the star, pound and digit keys (128 for star up to 262144 for 9) with a bit
   * for the game action: up 1, down 2, left 4, right 8, fire 16. A key mapped to both gives both
   * bits.
   */
  private int keyToAction(int keyCode)
  {
    int bits = 0;
    switch(keyCode)
    {
    case 42:
      bits |= 128;
      break;
    case 35:
      bits |= 256;
      break;
    case 48:
      bits |= 512;
      break;
    case 49:
      bits |= 1024;
      break;
    case 50:
      bits |= 2048;
      break;
    case 51:
      bits |= 4096;
      break;
    case 52:
      bits |= 8192;
      break;
    case 53:
      bits |= 16384;
      break;
    case 54:
      bits |= 32768;
      break;
    case 55:
      bits |= 65536;
      break;
    case 56:
      bits |= 131072;
      break;
    case 57:
      bits |= 262144;
      break;
    }
    switch(getGameAction(keyCode))
    {
    case 8:
      bits |= 16;
      break;
    case 2:
      bits |= 4;
      break;
    case 1:
      bits |= 1;
      break;
    case 6:
      bits |= 2;
      break;
    case 5:
      bits |= 8;
    }
    return bits;
  }

  /**
   * Zeroes every input mask.
   */
  private static void clearInput()
  {
    keysTyped = keysReleasedBits = keysHeld = keysPressedBits = 0;
  }

  private static void leaveSplash()
  {
	  Gfx.releaseImages();
  }
  
  /**
   * A threshold of -1 gives a plain list with every entry selectable; otherwise the list goes to
   * initDimmedList with a grey colour and the threshold.
   */
  private static void showMenu(String[] items, int y, int threshold)
  {
    TextMenu.lineSpacing = y;
    if(threshold == -1)
    {
      TextMenu.initList(items, panelX, panelY + y, panelWidth, panelHeight, 1, labelFont, 0, 0, 0, 0, true);
      TextMenu.dimThreshold = items.length;
    }
    else
    {
      TextMenu.initDimmedList(items, panelX, panelY + y, panelWidth, panelHeight, 1, labelFont, 0, 0, 0, 100, 100, 100, 0, true, threshold);
    }
  }

  /**
   * Shows a scrolling text page in white with line spacing 10.
   */
  private static void showText(String[] list)
  {
    TextMenu.lineSpacing = 10;
    TextMenu.initText(list, panelX, panelY, panelWidth, panelHeight, 7, labelFont, 255, 255, 255, 0, true);
  }

  /**
   * Relabels menus and commands after a language change, keeping the installed mode.
   */
  private void rebuildMenu()
  {
    clearMenuLabels();
    buildMenuLabels();
    byte prevCommandMode = commandMode;
    clearCommands();
    createCommands();
    createCommandsFor(prevCommandMode);
  }

  private void clearMenuLabels()
  {
    menuMain = (menuDifficulties = menuLevels = menuScores = menuOptions = menuOnOff = null);
    System.gc();
  }

  /**
   * Pops the menu commands, drops the lists and labels, frees the background, and stops and
   * releases the menu music.
   */
  private void leaveMenu()
  {
    popScreen();
    TextMenu.clearList();
    clearMenuLabels();
    Gfx.unloadImage(18);
    menuLanguages = null;
    Gfx.stopMusic();
    Gfx.releaseMusic(39);
  }

  private void leaveCredits()
  {
    popScreen();
    TextMenu.clearText();
  }

  /**
   * Ids above 39 are cached under frameTable[id-41][0], so that slot is checked before loading.
   */
  private static void loadImageFor(int iconId)
  {
    int imageIndex = iconId;
    if(imageIndex > 39)
      imageIndex = GameData.frameTable[(imageIndex - 41)][0];
    if(GameData.images[imageIndex] == null)
      Gfx.loadImage(iconId);
  }
}
