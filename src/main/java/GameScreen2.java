/*
 * Runs a Java ME game screen as a state machine. update sends each state (title, menu, play,
 * credits) to its handler, and a nonzero result disposes the old state and initializes the new one
 * on the following update, while paint draws whichever state is current. Play has four substates:
 * level banner, world, falling score banner and ending. These are driven by nextSubState and
 * stateJustEntered. Level geometry, obstacle columns, scripted key input and ticker paths come
 * from an int array that the constructor reads once from a resource stream, and loadLevel walks it
 * with a cursor. Almost all state is static and shared by update, paint and the world helpers, and
 * sprites join or leave play only through addQueue and removeQueue, which updateActors drains once
 * per world step.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameScreen2 extends GameScreen {
	
	private static DataInputStream dataStream;
	/**
	 * Indexed by a non-negative script entry type, for example 0 gives 16. The value becomes
	 * scriptPressed and is also used as an index into keyState, which has 32 slots, so each mask
	 * must stay below 32.
	 */
	private static int[] keyBitMasks;
	/**
	 * Lower world corner per axis; loadLevel adds margins to it to produce limitMin.
	 */
	public static final int[] worldMin;
	private static int[] margins;
	/**
	 * Per-axis world extent. loadLevel overwrites axes 0 and 1 with the level extent, and limitMax
	 * starts as a copy.
	 */
	private static int[] bounds;
	/**
	 * Camera clamp range read by setCameraTarget. limitMax[1] also anchors the vertical tile
	 * offset in renderWorld.
	 */
	public static int[] limitMin;
	public static int[] limitMax;
	/**
	 * Multiplied by viewScale[2] to give viewSize[2], because axis 2 has no screen dimension.
	 */
	private static int zoomFactor;
	/**
	 * World units covered by the screen on each axis, recomputed by every renderWorld from screen
	 * size times viewScale.
	 */
	public static int[] viewSize;
	/**
	 * World units per screen pixel on each axis. A 176-pixel-wide screen at x scale 12656 covers
	 * 176 × 12656 = 2,227,456 world units; readHeader replaces axes 0 and 1 with the value packed
	 * in the resource.
	 */
	public static int[] viewScale;
	private static int[] viewScaleTarget;
	/**
	 * Camera origin in world units, eased a quarter of the way toward viewPosTarget on each
	 * renderWorld.
	 */
	public static int[] viewPos;
	private static int[] viewPosTarget;
	/**
	 * One array per map layer holding screenRows values, each a byte times 10000, filled by
	 * readHeader.
	 */
	public static int[][] mapData;
	public static Hero hero;
	/**
	 * Summed widths of the three sprite pieces of a menu plate, set in initLanguage; paint uses
	 * them as the base width of normal and first-item plates.
	 */
	private static int plateWidth;
	private static int firstPlateWidth;
	private static Random random;
	/**
	 * Highest level offered in the level list; updateHelp raises it when play advances past it.
	 */
	public static byte maxLevelReached;
	/**
	 * Index of the highest difficulty entry enabled in the difficulty list, 0 to 2.
	 */
	public static byte unlockedDifficulty;
	private static byte difficulty;
	/**
	 * Play moves on to the next level only while currentLevel < levelLimit - 1.
	 */
	private static byte levelLimit;
	/**
	 * Set when the ending screen is left with key 0x20 or 0x10; the next startGame then restarts
	 * from level 1 at a raised difficulty.
	 */
	private static boolean retry;
	private static byte currentLevel;
	private static byte levelCount;
	/**
	 * Sprites read from the resource and indexed by activateActor; an entry is null where its type
	 * byte was not 76.
	 */
	private static Sprite[] actors;
	private static long[] spawnTimes;
	/**
	 * Ticker objects per spawn group; updateActors ticks only the row of spawnGroup.
	 */
	private static Ticker[][] tickers;
	/**
	 * Per spawn group, true where the flag byte equals 75; group 0's flag sets paused2 in
	 * loadLevel.
	 */
	private static boolean[] levelUnlocked;
	/**
	 * These three tables share indexes [group][entry]: start delay, type and hold interval of each
	 * scripted entry, with times in milliseconds (bytes times 100).
	 */
	private static long[][] spawnDelays;
	private static int[][] spawnTypes;
	private static long[][] spawnIntervals;
	private static int colorIndex;
	private static int stripeHeight;
	/**
	 * RGB rows that the ending screen draws as stripes; their count sets the stripe height.
	 */
	private static int[][] stripeColors;
	private static byte animIndex;
	private static long animTimer;
	/**
	 * Offsets added to 100 to choose the ending screen's sprite, stepped every 125 ms.
	 */
	private static byte[] animFrames;
	private static byte idleAnim;
	/**
	 * spawnGroup, spawnIndex and spawnBaseTime form the script cursor: the current group, its next
	 * entry, and the elapsed time from which that entry's delay is counted.
	 */
	private static int spawnGroup;
	private static int spawnIndex;
	private static long spawnBaseTime;
	/**
	 * Starts true. At loadLevel a true value rolls score and ammo back to the snapshot; it also
	 * hides the level banner text and keeps loseAmmo from ending the game.
	 */
	public static boolean paused2;
	/**
	 * Score and ammo snapshot taken by loadLevel whenever the level has a spawn group.
	 */
	private static int savedScore;
	private static byte savedAmmo;
	private static String hudText;
	/**
	 * When set, tickers stop in updateActors and the world substate ends its level on the next
	 * update.
	 */
	protected static boolean skipSpawns;
	public static boolean levelDone;
	private static long stateStartTime;
	/**
	 * nextSubState is applied at the top of the next updateHelp, which then sets stateJustEntered
	 * so that substate's entry code runs exactly once.
	 */
	private static byte subState;
	private static byte nextSubState;
	private static boolean stateJustEntered;
	/**
	 * Starts true. startGame clears it and loseAmmo sets it when ammo reaches zero; it stops
	 * scrolling and chooses the score banner over the ending screen.
	 */
	public static boolean gameOver;
	public static boolean forceExit;
	/**
	 * The bounce fields animate the score banner: bounceY is in pixels and the others are 16.16
	 * fixed point, with bounceVel counting time steps.
	 */
	private static int bounceY;
	private static int bounceYFixed;
	private static int bounceVel;
	private static int bounceAccel;
	private static int bounceBase;
	private static boolean bouncing;
	private static long lastBounce;
	private static String[] introLines;
	private static String[] endLines;
	public static boolean gameStarted;
	/**
	 * Read cursor into dataBytes, moved by nextDataByte and placed at a level's start by
	 * loadLevel.
	 */
	private static int dataPos;
	private static String[] stringTable;
	private static int[] levelOffsets;
	/**
	 * Signed bytes kept as ints; readers mask with 0xFF where a value must be 0..255.
	 */
	private static int[] dataBytes;
	/**
	 * Reused Actor objects: the constructor fills bulletPool with 50, obtainBullet moves one into
	 * firedBullets, and removal or loadLevel moves them back.
	 */
	private static Vector bulletPool;
	private static Vector firedBullets;
	/**
	 * Sprites currently in play. They are updated and collision-checked each world step and
	 * changed only through the queues.
	 */
	private static Vector activeActors;
	/**
	 * Enemies activated since the last loadLevel, which marks them inactive.
	 */
	public static Vector activeEnemies;
	/**
	 * scrollDelta per frame = frameDelta × scrollSpeed × speedFactor / 100; baseScrollSpeed is a
	 * level byte times 100.
	 */
	private static int scrollSpeed;
	private static int speedFactor;
	private static int[] levelExtent;
	private static int baseScrollSpeed;
	/**
	 * Sprite id drawn as a vertical column at each obstacle position.
	 */
	private static int tileId;
	/**
	 * Obstacle world positions. updateWorld skips entries by increasing x, so the list must be in
	 * ascending x order.
	 */
	private static int[] obstacleX;
	private static int[] obstacleY;
	/**
	 * Scratch path tables, rebuilt for each ticker as loadLevel reads it.
	 */
	private static int[][] pathX;
	private static int[][] pathY;
	/**
	 * Between 0 and 5 in normal play; the HUD draws five slots and fills the first ammo of them.
	 */
	private static byte ammo;
	private static String titleText;
	private static int score;
	/**
	 * Three paint layers; a sprite sits in the list matching its getLayer value when it was added.
	 */
	private static Vector[] layerLists;
	private static int tileH;
	private static int tileW;
	private static int mapRows;
	private static int mapCols;
	/**
	 * Tile sprite ids indexed [column][row].
	 */
	private static int[][] tileMap;
	/**
	 * Label id shown in the scrolling bottom bar; -1 hides the bar.
	 */
	private static int hintLabel;
	public static int scrollX;
	public static int scrollDelta;
	/**
	 * First obstacle not yet left of the camera, where obstacle drawing starts.
	 */
	private static int obstacleIndex;
	/**
	 * When true, setCameraTarget skips clamping. loadLevel sets it, and updateWorld sets it from
	 * hero.isOutOfBounds.
	 */
	private static boolean viewInit;
	private static int bgOffset;
	public static int screenCols;
	public static int screenRows;
	private static int mapLayers;
	private static byte levelHeader;
	/**
	 * Slide animation over the selected menu plate: the offset grows 15 px per update up to
	 * slideTarget, and the frame toggles on each paint.
	 */
	private static boolean slideActive;
	private static int slideOffset;
	private static int slideFrame;
	private static int slideTarget;
	private static Vector removeQueue;
	private static Vector addQueue;
	/**
	 * Scripted key bits for the current world step, with -1 meaning none. startGame sets them to
	 * 0, so on the first step the script check is skipped and no action matches 0.
	 */
	private static int scriptPressed;
	private static int scriptReleased;
	/**
	 * Held state of scripted keys, indexed by mask value.
	 */
	private static boolean[] keyState;
	/**
	 * True once scrollX has reached the horizontal scroll stop.
	 */
	public static boolean inRange;
	private static int hudScroll;
	private static Vector tempList;
	
	static {
		GameScreen2.keyBitMasks = new int[] { 16, 4, 8, 1, 2 };
		worldMin = new int[] { 0, -1000000, 0 };
		GameScreen2.margins = new int[] { 0, 0, 0 };
		GameScreen2.bounds = new int[] { 2220000, 10000000, 100 };
		GameScreen2.limitMin = new int[] { 0, 0, 0 };
		// A copy rather than the same array, because loadLevel writes limitMax and bounds
		// separately.
		GameScreen2.limitMax = new int[] { GameScreen2.bounds[0], GameScreen2.bounds[1], GameScreen2.bounds[2] };
		GameScreen2.zoomFactor = 20;
		GameScreen2.viewSize = new int[3];
		GameScreen2.viewScale = new int[] { 12656, 13846, 1 };
		GameScreen2.viewScaleTarget = new int[] { GameScreen2.viewScale[0], GameScreen2.viewScale[1], GameScreen2.viewScale[2] };
		GameScreen2.viewPos = new int[] { 0, 0, 0 };
		GameScreen2.viewPosTarget = new int[3];
		GameScreen2.random = new Random();
		GameScreen2.maxLevelReached = 1;
		GameScreen2.unlockedDifficulty = 0;
		GameScreen2.retry = false;
		GameScreen2.colorIndex = 0;
		GameScreen2.stripeColors = new int[][] { { 255, 255, 255 }, { 194, 255, 255 }, { 137, 255, 255 }, { 137, 233, 255 }, { 137, 214, 255 },
			{ 137, 192, 255 }, { 137, 170, 255 }, { 137, 148, 255 } };
		GameScreen2.animFrames = new byte[] { 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 4, 5, 5, 6, 7, 7, 4, 5,
			5, 6, 7, 7, 4, 3, 8, 9, 9, 10, 11, 11, 8 };
		GameScreen2.idleAnim = 12;
		// Because this is true, the first loadLevel restores score 0 and ammo 4 from the snapshot
		// fields and moves lastTime back 2000 ms.
		GameScreen2.paused2 = true;
		GameScreen2.savedAmmo = 4;
		GameScreen2.skipSpawns = false;
		GameScreen2.levelDone = false;
		GameScreen2.stateJustEntered = true;
		GameScreen2.gameOver = true;
		GameScreen2.forceExit = false;
		GameScreen2.introLines = null;
		GameScreen2.endLines = null;
		GameScreen2.gameStarted = false;
		GameScreen2.dataPos = 0;
		GameScreen2.bulletPool = new Vector();
		GameScreen2.firedBullets = new Vector();
		GameScreen2.activeActors = new Vector();
		GameScreen2.activeEnemies = new Vector();
		GameScreen2.levelExtent = new int[2];
		GameScreen2.layerLists = new Vector[3];
		for (int i = 0; i < 3; ++i) {
			GameScreen2.layerLists[i] = new Vector();
		}
		GameScreen2.hintLabel = -1;
		GameScreen2.scrollX = 0;
		GameScreen2.scrollDelta = 0;
		GameScreen2.viewInit = true;
		GameScreen2.bgOffset = 0;
		GameScreen2.levelHeader = 0;
		GameScreen2.slideActive = false;
		GameScreen2.removeQueue = new Vector();
		GameScreen2.addQueue = new Vector();
		GameScreen2.keyState = new boolean[32];
		GameScreen2.inRange = false;
		GameScreen2.hudScroll = 0;
		GameScreen2.tempList = new Vector();
	}
	
	/**
	 * Seeds the shared Random from the clock, reads all level data before any loadLevel can use
	 * levelOffsets or dataBytes, then creates the 50 reusable Actor objects.
	 */
	public GameScreen2(final FilaoFriedChicken main) {
		super(main);
		GameScreen2.random.setSeed(System.currentTimeMillis());
		loadLevelData();
		for (int i = 0; i < 50; ++i) {
			GameScreen2.bulletPool.addElement(new Actor());
		}
	}
	
	public final void run() {
		super.run();
	}
	
	/**
	 * Paints an error or pause screen when those flags are set, or otherwise the body of the
	 * current state and substate. The progress bar and soft-key icons are drawn on top.
	 */
	public final void paint(final Graphics g) {
		g.setFont(GameData.menuFont);
		if (GameScreen.hasError) {
			GameData.fillScreen(g, 0, 0, 0);
			SpriteSheet.drawString(g, GameScreen.errorMessage, 0, 0, 255, 255, 255, 0);
		} else if (super.paused) {
			final String strText = SpriteSheet.getString(GameData.strPaused);
			GameData.fillScreen(g, 0, 0, 0);
			SpriteSheet.drawCenteredRow(g, strText, GameScreen.centerY - SpriteSheet.fontHeight(GameData.menuFont) / 2, 255, 255, 255, 0);
		} else {
			// The state body is skipped while an init is pending or a transition runs, so during
			// the update between disposeState and initState only the overlays are drawn.
			if (!super.initPending && super.transition == 0) {
				switch (super.state) {
					case 1: {
						switch (super.menuStep) {
							case 0: {
								GameData.fillScreen(g, 255, 255, 255);
								SpriteSheet.drawSprite(g, 125, GameScreen.halfWidth - SpriteSheet.spriteWidth(125) / 2, GameScreen.halfHeight - SpriteSheet.spriteHeight(125) / 2);
								break;
							}
							case 1: {
								GameData.fillScreen(g, 0, 0, 0);
								SpriteSheet.drawSprite(g, 42, GameScreen.halfWidth - SpriteSheet.spriteWidth(42) / 2, GameScreen.halfHeight - SpriteSheet.spriteHeight(42) / 2);
								break;
							}
							case 2: {
								GameData.fillScreen(g, 0, 0, 0);
								TextMenu.setSelectionColor(255, 255, 255);
								TextMenu.paintList(g);
								break;
							}
							case 3: {
								GameData.fillScreen(g, 0, 0, 0);
								TextMenu.paintText(g);
								break;
							}
							default: {
								fillScreen(g, 255, 255, 255);
								break;
							}
						}
						break;
					}
					case 2: {
						switch (super.submenuStep) {
							case 1:
							case 2: {
								fillScreen(g, super.textBackgroundGrey, super.textBackgroundGrey, super.textBackgroundGrey);
								TextMenu.paintText(g);
								break;
							}
							default: {
								fillScreen(g, 0, 0, 0);
								final int n = SpriteSheet.spriteWidth(97);
								final int n2 = SpriteSheet.spriteHeight(97);
								// Tiles sprite 97 over the screen with two extra columns and rows,
								// so a shift of up to one tile width minus one leaves no gap.
								for (int i = 0; i < GameScreen.screenWidth / n + 2; ++i) {
									for (int j = 0; j < GameScreen.screenHeight / n2 + 2; ++j) {
										SpriteSheet.drawSprite(g, 97, i * n - GameScreen2.bgOffset, j * n2 - GameScreen2.bgOffset);
									}
								}
								// Both axes use the same offset, and it wraps at the tile width,
								// so the pattern scrolls diagonally.
								GameScreen2.bgOffset = (GameScreen2.bgOffset + 1) % n;
								// Draws one plate per non-null item, with rows a plate height
								// apart starting from the list position plus its scroll offset.
								int n3 = TextMenu.listY + TextMenu.listScrollOffset;
								int k = 0;
								final int length = TextMenu.items.length;
								int max = 0;
								for (int l = 0; l < length; ++l) {
									if (TextMenu.items[l] != null && TextMenu.items[l].length() != 0 && GameScreen.font.stringWidth(TextMenu.items[l]) > max) {
										max = GameScreen.font.stringWidth(TextMenu.items[l]);
									}
								}
								final int n4 = SpriteSheet.spriteHeight(43);
								final int n5 = SpriteSheet.spriteHeight(57) >> 1;
								int n6 = 0;
								while (k < length) {
									if (TextMenu.items[k] != null) {
										final int n7;
										final int n8;
										final int n9;
										final int n10;
										// k equals n6 only when every item before k is null, so
										// the first non-null item gets the first-plate sprites
										// (78, 79, 80) and later ones the normal set.
										if (k == n6) {
											n7 = 78;
											n8 = 79;
											n9 = 80;
											n10 = GameScreen2.firstPlateWidth;
										} else {
											n7 = 43;
											n8 = 96;
											n9 = 44;
											n10 = GameScreen2.plateWidth;
										}
										GameScreen2.slideTarget = n10;
										// The width of the whole plate: end caps plus five middle
										// pieces. updateMenu uses it as the slide limit.
										GameScreen2.slideTarget = n10 + 4 * SpriteSheet.spriteWidth(n8);
										// The plate is centered on the screen and drawn 30% of a
										// plate height plus 2 px above the row's text baseline.
										SpriteSheet.drawSprite(g, n7, GameScreen.screenWidth / 2 - GameScreen2.slideTarget / 2, n3 - n4 * 3 / 10 - 2);
										int n12 = 0 + SpriteSheet.spriteWidth(n7);
										for (int n13 = 0; n13 < 5; ++n13) {
											SpriteSheet.drawSprite(g, n8, GameScreen.screenWidth / 2 - GameScreen2.slideTarget / 2 + n12, n3 - n4 * 3 / 10 - 2);
											n12 += SpriteSheet.spriteWidth(n8);
										}
										SpriteSheet.drawSprite(g, n9, GameScreen.screenWidth / 2 - GameScreen2.slideTarget / 2 + n12, n3 - n4 * 3 / 10 - 2);
										SpriteSheet.spriteWidth(n9);
										// The slide sprite starts at the plate's left edge plus
										// slideOffset and appears only on the selected row while a
										// slide runs.
										if (GameScreen2.slideActive && k == TextMenu.selectedIndex) {
											SpriteSheet.drawSprite(g, 57 + GameScreen2.slideFrame, GameScreen2.slideOffset + (GameScreen.screenWidth - GameScreen2.slideTarget) / 2,
												n3 - (n4 * 3 / 10 >> 1) - n5 * 3 / 10 - 2);
											GameScreen2.slideFrame = (GameScreen2.slideFrame + 1) % 2;
										}
										n3 += n4;
									} else {
										// A null item takes no row; it only advances the count
										// used by the first-plate test.
										++n6;
									}
									++k;
								}
								TextMenu.paintDimmedList(g);
								break;
							}
						}
						break;
					}
					case 3: {
						fillScreen(g, 0, 0, 0);
						switch (super.submenuStep) {
							case 1: {
								TextMenu.paintText(g);
								break;
							}
							default: {
								switch (GameScreen2.subState) {
									case 1: {
										// The banner text moves left across the screen over 2000
										// ms. For a 176 px screen and 80 px text, n15 = 256: at
										// 250 ms x = 176 - 64 = 112; from 500 to 1500 ms x holds
										// at 48, centering the text; at 2000 ms x = -80, just off
										// the left edge.
										final long n14 = GameScreen.elapsedTime - GameScreen2.stateStartTime;
										if (n14 < 2000L) {
											GameScreen2.hudText = String.valueOf(SpriteSheet.getString(GameData.strLevel)) + GameScreen2.currentLevel;
											final long n15 = GameScreen.screenWidth + GameScreen.font.stringWidth(GameScreen2.hudText);
											int n16;
											long n17;
											if (n14 < 500L) {
												n16 = GameScreen.screenWidth;
												n17 = n14 * n15 / 2L / 500L;
											} else if (n14 < 1500L) {
												n16 = GameScreen.screenWidth;
												n17 = n15 / 2L;
											} else {
												n16 = GameScreen.screenWidth;
												n17 = (n14 - 500L - 1000L) * n15 / 2L / 500L + n15 / 2L;
											}
											final int n18 = n16 - (int)n17;
											if (!GameScreen2.paused2) {
												g.setFont(GameScreen.font);
												SpriteSheet.drawString(g, GameScreen2.hudText, n18, GameScreen.screenHeight / 2, 255, 255, 255, 0);
											}
											if (GameScreen2.introLines != null) {
												for (int n19 = 0; n19 < GameScreen2.introLines.length; ++n19) {
													g.setFont(GameScreen.font);
													SpriteSheet.drawStringCentered(g, GameScreen2.introLines[n19], GameScreen.halfWidth,
														GameScreen.screenHeight / 2 + (n19 + 1) * GameScreen.font.getHeight(), 255, 255, 255, 0);
												}
											}
											break;
										}
										break;
									}
									case 2: {
										renderWorld(g);
										break;
									}
									case 3: {
										SpriteSheet.drawSprite(g, 99, GameScreen.centerX - (SpriteSheet.spriteWidth(99) >> 1),
											GameScreen.screenHeight - SpriteSheet.spriteHeight(99) - 10);
										SpriteSheet.drawSprite(g, 98, GameScreen.centerX - (SpriteSheet.spriteWidth(98) >> 1), GameScreen2.bounceY);
										SpriteSheet.drawStringCentered(g, GameScreen2.titleText, GameScreen.halfWidth,
											GameScreen.halfHeight - (GameData.bigFont.getHeight() >> 1), 255, 255, 255, 0);
										break;
									}
									case 4: {
										int n20 = 0;
										int n21 = GameScreen2.colorIndex;
										// colorIndex chooses the first stripe and each stripe
										// takes the next color. The second loop walks the colors
										// back, so the 2 × rows stripes mirror and scroll as
										// colorIndex advances.
										for (int n22 = 0; n22 < GameScreen2.stripeColors.length; ++n22) {
											final int n23 = GameScreen2.stripeColors[n21][0] << 16 | GameScreen2.stripeColors[n21][1] << 8 | GameScreen2.stripeColors[n21][2];
											drawPanel(g, 0, n20, GameScreen.screenWidth, GameScreen2.stripeHeight, n23, n23);
											n21 = (n21 + 1) % GameScreen2.stripeColors.length;
											n20 += GameScreen2.stripeHeight;
										}
										int n24 = n21;
										for (int n25 = 0; n25 < GameScreen2.stripeColors.length; ++n25) {
											if (--n24 < 0) {
												n24 = GameScreen2.stripeColors.length - 1;
											}
											final int n26 = GameScreen2.stripeColors[n24][0] << 16 | GameScreen2.stripeColors[n24][1] << 8 | GameScreen2.stripeColors[n24][2];
											drawPanel(g, 0, n20, GameScreen.screenWidth, GameScreen2.stripeHeight, n26, n26);
											n20 += GameScreen2.stripeHeight;
										}
										SpriteSheet.drawSprite(g, 0, GameScreen.centerX - (SpriteSheet.spriteWidth(0) >> 1), GameScreen.centerY - (SpriteSheet.spriteHeight(0) >> 1));
										int n27;
										// While the player's state is 200, the fixed frame
										// idleAnim replaces the animated one.
										if (GameScreen.player != null && GameScreen.player.getState() == 200) {
											n27 = 100 + GameScreen2.idleAnim;
										} else {
											n27 = 100 + GameScreen2.animFrames[GameScreen2.animIndex];
										}
										SpriteSheet.drawSprite(g, n27, GameScreen.centerX - (SpriteSheet.spriteWidth(100) >> 1), GameScreen.centerY - (SpriteSheet.spriteHeight(100) >> 1));
										// The ending lines are stacked upward so the last one ends
										// 5 px above the bottom.
										for (int n28 = 0; n28 < GameScreen2.endLines.length; ++n28) {
											final int n29 = GameScreen.screenHeight - (GameScreen2.endLines.length - n28) * GameScreen.font.getHeight() - 5;
											SpriteSheet.drawStringCentered(g, GameScreen2.endLines[n28], GameScreen.halfWidth, n29, 255, 255, 0, 0);
										}
										break;
									}
								}
								break;
							}
						}
						break;
					}
					case 5: {
						fillScreen(g, 0, 0, 0);
						TextMenu.setArrowSize(5, 5);
						TextMenu.setArrowHighlightColor(255, 255, 255);
						TextMenu.setArrowColor(100, 100, 100);
						TextMenu.paintText(g);
						break;
					}
				}
			}
			// The inner bar is animFrame / animFrameMax of barWidth, minus 2 px for the border.
			if (GameScreen.inputLocked) {
				SpriteSheet.setColor(g, 4356608);
				g.fillRect(GameScreen.barX, GameScreen.barY, GameScreen.barWidth, 3);
				SpriteSheet.setColor(g, 13442308);
				final int n30 = GameScreen.animFrame * GameScreen.barWidth / GameScreen.animFrameMax - 2;
				if (n30 > 0) {
					g.fillRect(GameScreen.barX + 1, GameScreen.barY + 1, n30, 1);
				}
			}
		}
		// Soft-key icons are drawn with a full-screen clip. Each is a 16 × 12 frame cut from
		// sprite 127, which is reloaded here if it was released.
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		if (GameScreen.leftKeyShown) {
			if (GameData.spriteCache[127] == null) {
				SpriteSheet.loadSprite(127);
			}
			SpriteSheet.drawFrame(g, 127, 3, GameScreen.barY + 3 + 2, 0, 0, 16, 12, 0);
		}
		if (GameScreen.rightKeyShown) {
			if (GameData.spriteCache[127] == null) {
				SpriteSheet.loadSprite(127);
			}
			SpriteSheet.drawFrame(g, 127, GameScreen.screenWidth - 16 - 3, GameScreen.barY + 3 + 2, 0, 12, 16, 12, 0);
		}
	}
	
	/**
	 * Sets the color through SpriteSheet.drawBackground, then covers the whole screen with it.
	 */
	private static void fillScreen(final Graphics g, final int r, final int g2, final int b) {
		SpriteSheet.drawBackground(g, r, g2, b);
		g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
	}
	
	public final synchronized void update() {
		if (!super.initPending && super.transition == 0) {
			// Each handler returns 0 to stay in its state, or the number of the state to enter.
			byte nextState = 0;
			switch (super.state) {
				case 1: {
					nextState = this.updateTitle();
					break;
				}
				case 2: {
					nextState = this.updateMenu();
					break;
				}
				case 3: {
					nextState = this.updateHelp();
					break;
				}
				case 5: {
					nextState = this.updateCredits();
					break;
				}
			}
			if (nextState != 0) {
				super.transition = 1;
				// disposeState runs while super.state still holds the old state, so it tears that
				// state down. initState runs on the next update, once transition is set, and
				// builds the new state. The new screen therefore starts one update later, and
				// paint draws no state body in between.
				this.disposeState();
				super.state = nextState;
			}
		} else {
			// Runs on the update after a transition starts, or when an init is pending, and builds
			// the state now held in super.state.
			this.initState();
			super.transition = 0;
			super.initPending = false;
		}
	}
	
	public final void initState() {
		switch (super.state) {
			case 1: {
				this.initMenu();
				break;
			}
			case 2: {
				this.initLanguage();
				break;
			}
			case 3: {
				this.startGame();
				break;
			}
			case 5: {
				this.initCredits();
				break;
			}
		}
		// Clearing keys keeps a key pressed on the previous screen from reaching the first update
		// of the new one.
		GameScreen.clearKeys();
	}
	
	public final void disposeState() {
		switch (super.state) {
			case 1: {
				GameScreen.stopSound();
				break;
			}
			case 2: {
				this.disposeLanguage();
				break;
			}
			case 3: {
				this.exitMenu();
				break;
			}
			case 5: {
				this.disposeCredits();
				break;
			}
		}
		GameScreen.clearKeys();
		System.gc();
	}
	
	/**
	 * Tears down the play state. A finished game (gameOver) puts its score into the table; the
	 * ending screen's other exits record the score themselves before leaving.
	 */
	public final void exitMenu() {
		super.exitMenu();
		SpriteSheet.releaseAll();
		if (GameScreen2.gameOver) {
			insertScore(GameScreen2.score);
		} else {
			SpriteSheet.stopAll();
		}
		if (GameData.soundOn) {
			SpriteSheet.stopMusic();
		}
		GameScreen.clearKeys();
	}
	
	/**
	 * Inserts into the descending top-three table by carrying the displaced value down. With {500,
	 * 300, 100} and 400: slot 1 takes 400 and carries 300, slot 2 takes 300 and carries 100, which
	 * drops, giving {500, 400, 300}. An equal score displaces nothing.
	 */
	private static void insertScore(int newScore) {
		for (int i = 0; i < 3; ++i) {
			if (newScore > GameData.scores[i]) {
				final int displaced = GameData.scores[i];
				GameData.scores[i] = newScore;
				newScore = displaced;
			}
		}
		SpriteSheet.stopAll();
	}
	
	/**
	 * Resets the idle timer that updateTitle uses to advance the splash screens.
	 */
	public final void initMenu() {
		GameScreen.idleTime = 0;
		SpriteSheet.loadSprite(125);
		SpriteSheet.loadSprite(42);
		SpriteSheet.loadSprite(127);
	}
	
	/**
	 * Builds the menu strings. On a first run it shows the option list in mode 7 with state 7;
	 * otherwise it shows the main list in mode 0. It then loads the plate sprites and measures the
	 * plate widths that paint needs.
	 */
	public final void initLanguage() {
		this.loadStrings();
		TextMenu.setSelectionColor(255, 255, 255);
		super.submenuStep = 0;
		super.optionLabels = new String[GameData.strOptions.length];
		for (int i = 0; i < GameData.strOptions.length; ++i) {
			super.optionLabels[i] = GameData.strOptions[i];
		}
		if (GameData.hasSavedGame) {
			this.showLanguageMenu();
			GameScreen.popState();
			GameScreen.pushState((byte) 7);
		}
		if (!GameData.hasSavedGame) {
			GameScreen.drawMenu(GameScreen.menuItems, 0, -1);
			GameScreen.menuMode = 0;
			GameScreen.pushState((byte) 6);
		}
		if (GameData.soundOn) {
			SpriteSheet.loadSound(131);
			SpriteSheet.playSound(131, true);
		}
		SpriteSheet.loadSprite(97);
		SpriteSheet.loadSprite(43);
		SpriteSheet.loadSprite(96);
		SpriteSheet.loadSprite(44);
		SpriteSheet.loadSprite(78);
		SpriteSheet.loadSprite(79);
		SpriteSheet.loadSprite(80);
		SpriteSheet.loadSprite(57);
		SpriteSheet.loadSprite(58);
		GameScreen2.plateWidth = SpriteSheet.spriteWidth(43) + SpriteSheet.spriteWidth(96) + SpriteSheet.spriteWidth(44);
		GameScreen2.firstPlateWidth = SpriteSheet.spriteWidth(78) + SpriteSheet.spriteWidth(79) + SpriteSheet.spriteWidth(80);
		SpriteSheet.loadSprite(127);
	}
	
	/**
	 * Mode 7 lists optionLabels with the current GameData.selectedLevel preselected.
	 */
	public final void showLanguageMenu() {
		GameScreen.menuMode = 7;
		GameScreen.drawMenu(super.optionLabels, 0, -1);
		TextMenu.selectItem(GameData.selectedLevel);
	}
	
	public final void loadStrings() {
		// The order here fixes the navigate indexes that updateMenu mode 0 switches on: 0 is the
		// difficulty list and 5 is the last entry.
		final String[] array = { SpriteSheet.getString(GameData.strPlay), SpriteSheet.getString(GameData.strLevels), SpriteSheet.getString(GameData.strHighScore),
			SpriteSheet.getString(GameData.strOptions2), SpriteSheet.getString(GameData.strHelp), SpriteSheet.getString(GameData.strBack) };
		GameScreen.menuItems = new String[array.length];
		for (int i = 0; i < array.length; ++i) {
			GameScreen.menuItems[i] = array[i];
		}
		GameScreen.difficultyItems = new String[3];
		GameData.difficultyUnlocked = new boolean[3];
		for (int j = 0; j < 3; ++j) {
			GameScreen.difficultyItems[j] = SpriteSheet.getLabel(j + 31);
			// Difficulty j is enabled up to and including unlockedDifficulty.
			GameData.difficultyUnlocked[j] = (j <= GameScreen2.unlockedDifficulty);
		}
		GameScreen.levelItems = new String[GameScreen2.levelCount];
		GameData.levelUnlocked = new boolean[GameScreen2.levelCount];
		// Index 0 is left null and false, so the level list has no entry for level 0, and paint
		// gives a null item no row.
		for (int k = 1; k < GameScreen2.levelCount; ++k) {
			GameScreen.levelItems[k] = String.valueOf(SpriteSheet.getString(GameData.strLevel)) + " " + k;
			GameData.levelUnlocked[k] = (k <= GameScreen2.maxLevelReached);
		}
		GameScreen.scoreItems = new String[3];
		for (int l = 0; l < GameScreen.scoreItems.length; ++l) {
			GameScreen.scoreItems[l] = String.valueOf(GameData.scores[l]) + " " + "pts";
		}
		// The null middle entry fills index 1, so mode 4's indexes 0 and 2 match sound and the
		// language list.
		final String[] array2 = { SpriteSheet.getString(GameData.strSoundOnOff), null, SpriteSheet.getString(GameData.strSettings) };
		GameScreen.optionItems = new String[array2.length];
		for (int n = 0; n < array2.length; ++n) {
			GameScreen.optionItems[n] = array2[n];
		}
		final String[] array3 = { SpriteSheet.getString(GameData.strSoundOn), SpriteSheet.getString(GameData.strSoundOff) };
		super.menuLabels = new String[array3.length];
		for (int n2 = 0; n2 < array3.length; ++n2) {
			super.menuLabels[n2] = array3[n2];
		}
	}
	
	public final void startGame() {
		SpriteSheet.loadSprite(1);
		SpriteSheet.loadSprite(76);
		SpriteSheet.loadSprite(83);
		SpriteSheet.loadSprite(84);
		SpriteSheet.loadSprite(85);
		SpriteSheet.loadSprite(86);
		SpriteSheet.loadSprite(98);
		SpriteSheet.loadSprite(99);
		// A retry restarts at level 1 and raises difficulty. Example: unlocked 1 and difficulty 1
		// both become 2. With unlocked already 2 and difficulty 0, only difficulty rises, to 1.
		if (GameScreen2.retry) {
			GameScreen2.currentLevel = 1;
			// unlockedDifficulty stops at 2, the last of the three difficulty entries.
			if (GameScreen2.unlockedDifficulty < 2) {
				++GameScreen2.unlockedDifficulty;
				++GameScreen2.difficulty;
			}
			if (GameScreen2.difficulty < GameScreen2.unlockedDifficulty) {
				++GameScreen2.difficulty;
			}
			GameScreen2.levelLimit = GameScreen2.levelCount;
			GameScreen2.retry = false;
		}
		// 100 means the scroll speed is used unscaled.
		GameScreen2.speedFactor = 100;
		GameScreen2.gameOver = false;
		GameScreen2.forceExit = false;
		GameScreen2.scriptPressed = 0;
		GameScreen2.scriptReleased = 0;
		GameScreen2.ammo = 4;
		GameScreen2.score = 0;
		loadLevel(GameScreen2.currentLevel);
		GameScreen2.stateJustEntered = true;
		// Enters the level banner with stateJustEntered set, so the first updateHelp runs its
		// entry code.
		GameScreen2.subState = 1;
		GameScreen.popState();
		GameScreen.pushState((byte) 1);
	}
	
	public final void initCredits() {
		// Wraps the credits text 60 px narrower than the panel.
		GameScreen.drawText(TextMenu.wrapText(SpriteSheet.getString(GameData.strCredits), GameScreen.panelWidth - 60, GameData.menuFont));
		GameScreen.popState();
		GameScreen.pushState((byte) 5);
		GameScreen.clearKeys();
	}
	
	/**
	 * menuStep 0 and 1 are splash screens that advance after 3000 ms idle or any key. Step 2 is a
	 * selectable list shown only on a first run, step 3 asks about sound, and step 4 returns state
	 * 2.
	 */
	public final byte updateTitle() {
		boolean advance = false;
		boolean checkIdle = true;
		switch (super.menuStep) {
			case 2: {
				// Key 0x2 on the last item keeps the selection there instead of passing the key to
				// navigate.
				if ((GameScreen.keysPressed & 0x2) != 0x0 && TextMenu.selectedIndex == TextMenu.items.length - 1) {
					TextMenu.selectItem(TextMenu.items.length - 1);
				} else {
					TextMenu.navigate(GameScreen.keysPressed, GameScreen.frameDelta);
				}
				if ((GameScreen.keysPressed & 0x20) != 0x0) {
					GameData.selectedLevel = (byte)TextMenu.selectedIndex;
					GameData.hasSavedGame = false;
					SpriteSheet.stopAll();
					advance = true;
				}
				// the language list waits for a choice and has no idle timeout
				checkIdle = false;
				break;
			}
			case 3: {
				TextMenu.scrollText(GameScreen.keysPressed, GameScreen.frameDelta);
				// Either 0x20 or 0x10 (mask 0x30) turns sound on, and 0x40 turns it off; both
				// leave the question.
				if ((GameScreen.keysPressed & 0x30) != 0x0) {
					GameScreen.popState();
					GameData.soundOn = true;
					TextMenu.clearText();
					advance = true;
				} else if ((GameScreen.keysPressed & 0x40) != 0x0) {
					GameScreen.popState();
					GameData.soundOn = false;
					TextMenu.clearText();
					advance = true;
				}
				break;
			}
		}
		// idleTime grows by frameDelta only while checkIdle holds. On step 3 the timer and keys
		// reset without advancing, because only the sound answer leaves that step.
		if (checkIdle && ((GameScreen.idleTime += GameScreen.frameDelta) >= 3000 || GameScreen.keysPressed != 0)) {
			GameScreen.idleTime = 0;
			if (super.menuStep != 3) {
				advance = true;
			}
		}
		if (advance) {
			++super.menuStep;
			// Without a first run, step 2 is skipped and the sound question comes next.
			if (super.menuStep == 2 && GameData.hasSavedGame) {
				GameScreen.drawMenu(GameData.strOptions, -15, -1);
				GameScreen.popState();
				GameScreen.pushState((byte) 7);
			} else if (super.menuStep == 2) {
				++super.menuStep;
			}
			if (super.menuStep == 3) {
				GameScreen.drawText(TextMenu.wrapText(SpriteSheet.getString(GameData.strSoundOnOff), GameScreen.panelWidth, GameData.menuFont));
				GameScreen.popState();
				GameScreen.pushState((byte) 2);
			} else if (super.menuStep >= 4) {
				return 2;
			}
		}
		return 0;
	}
	
	/**
	 * submenuStep 1 is a text with a quit choice and submenuStep 2 is a help text; both go back to
	 * the main list on 0x40. Otherwise the list mode in GameScreen.menuMode handles navigation and
	 * selection.
	 */
	public final byte updateMenu() {
		mainMenu:
		switch (super.submenuStep) {
			case 1: {
				TextMenu.scrollText(GameScreen.keysPressed, GameScreen.frameDelta);
				if ((GameScreen.keysPressed & 0x20) != 0x0 || (GameScreen.keysPressed & 0x10) != 0x0) {
					super.exitRequested = true;
					GameScreen.midlet.quit();
					break;
				}
				if ((GameScreen.keysPressed & 0x40) != 0x0) {
					GameScreen.popState();
					TextMenu.clearText();
					GameScreen.pushState((byte) 6);
					// lineSpacing is set so that each list row, text plus spacing, is 39 px high.
					TextMenu.lineSpacing = 39 - GameScreen.font.getHeight();
					GameScreen.drawMenu(GameScreen.menuItems, 0, -1);
					super.submenuStep = 0;
					break;
				}
				break;
			}
			case 2: {
				TextMenu.scrollText(GameScreen.keysPressed, GameScreen.frameDelta);
				if ((GameScreen.keysPressed & 0x40) != 0x0 || (GameScreen.keysPressed & 0x10) != 0x0) {
					GameScreen.popState();
					TextMenu.clearText();
					GameScreen.pushState((byte) 6);
					TextMenu.lineSpacing = 39 - GameScreen.font.getHeight();
					GameScreen.drawMenu(GameScreen.menuItems, 0, -1);
					super.submenuStep = 0;
					break;
				}
				break;
			}
			default: {
				final int previousIndex = TextMenu.selectedIndex;
				int navigate = -1;
				if (3 != GameScreen.menuMode) {
					if ((GameScreen.keysPressed & 0x2) != 0x0 && TextMenu.selectedIndex == TextMenu.items.length - 1) {
						TextMenu.selectItem(TextMenu.items.length - 1);
					} else {
						navigate = TextMenu.navigate(GameScreen.keysPressed, GameScreen.frameDelta);
					}
				}
				// Selections past dimThreshold are refused by restoring the previous index.
				if (TextMenu.selectedIndex > TextMenu.dimThreshold) {
					TextMenu.selectItem(previousIndex);
				}
				if (3 != GameScreen.menuMode) {
					final int keysPressed = GameScreen.keysPressed;
					if (TextMenu.selectedIndex != -1) {
						// Keys 0x1 or 0x2 restart the slide. It then advances 15 px per update
						// until it is within one slide-sprite width of slideTarget.
						if ((keysPressed & 0x1) != 0x0 || (keysPressed & 0x2) != 0x0) {
							GameScreen2.slideActive = true;
							GameScreen2.slideOffset = 0;
							GameScreen2.slideFrame = 0;
						}
						if (GameScreen2.slideActive) {
							if (GameScreen2.slideOffset < GameScreen2.slideTarget - SpriteSheet.spriteWidth(57 + GameScreen2.slideFrame)) {
								GameScreen2.slideOffset += 15;
							} else {
								GameScreen2.slideActive = false;
							}
						}
					}
				}
				switch (GameScreen.menuMode) {
					case 0: {
						// On the main list, 0x40 only moves the selection to the last entry.
						if ((GameScreen.keysPressed & 0x40) != 0x0) {
							TextMenu.selectItem(GameScreen.menuItems.length - 1);
							break mainMenu;
						}
						byte b = -1;
						switch (navigate) {
							case 0: {
								GameScreen.menuMode = 1;
								TextMenu.clearList();
								GameScreen.drawMenu(GameScreen.difficultyItems, 0, GameScreen2.unlockedDifficulty);
								TextMenu.selectItem(GameScreen2.unlockedDifficulty);
								break;
							}
							case 1: {
								final String[] text = TextMenu.wrapText(SpriteSheet.getString(GameData.strHowTo), GameScreen.panelWidth - 50, GameData.menuFont);
								super.submenuStep = 2;
								GameScreen.drawText(text);
								TextMenu.setArrowSize(5, 5);
								TextMenu.setArrowHighlightColor(255, 255, 255);
								TextMenu.setArrowColor(100, 100, 100);
								GameScreen.pushState((byte) 5);
								break;
							}
							case 2: {
								GameScreen.menuMode = 3;
								TextMenu.clearList();
								for (int i = 0; i < GameScreen.scoreItems.length; ++i) {
									GameScreen.scoreItems[i] = String.valueOf(GameData.scores[i]) + " " + "pts";
								}
								GameScreen.drawMenu(GameScreen.scoreItems, 0, -1);
								GameScreen.popState();
								GameScreen.pushState((byte) 5);
								TextMenu.selectItem(-1);
								break;
							}
							case 3: {
								GameScreen.menuMode = 4;
								TextMenu.clearList();
								GameScreen.drawMenu(GameScreen.optionItems, 0, -1);
								break;
							}
							case 4: {
								// Selecting main entry 4 returns state 5, the credits text.
								b = 5;
								break;
							}
							case 5: {
								final String[] text2 = TextMenu.wrapText(SpriteSheet.getString(GameData.strBack), GameScreen.panelWidth, GameData.menuFont);
								super.submenuStep = 1;
								GameScreen.drawText(text2);
								GameScreen.pushState((byte) 2);
								break;
							}
						}
						if (b >= 0) {
							return b;
						}
						break mainMenu;
					}
					case 1: {
						if ((GameScreen.keysPressed & 0x40) != 0x0) {
							TextMenu.clearList();
							GameScreen.drawMenu(GameScreen.menuItems, 0, -1);
							TextMenu.dimThreshold = GameScreen.menuItems.length;
							GameScreen.menuMode = 0;
							break mainMenu;
						}
						// navigate is -1 when nothing was chosen on this update.
						if (navigate != -1) {
							// Difficulty 0 starts level 0 at once with levelLimit 0. Other
							// difficulties open the level list with levelLimit levelCount.
							GameScreen2.difficulty = (byte)navigate;
							if (GameScreen2.difficulty == 0) {
								GameScreen2.currentLevel = 0;
								GameScreen2.levelLimit = 0;
								return 3;
							}
							GameScreen2.levelLimit = GameScreen2.levelCount;
							GameScreen.menuMode = 2;
							TextMenu.clearList();
							GameScreen.drawMenu(GameScreen.levelItems, 0, GameScreen2.maxLevelReached);
							TextMenu.selectItem(GameScreen2.maxLevelReached);
						}
						break mainMenu;
					}
					case 2: {
						if ((GameScreen.keysPressed & 0x40) != 0x0) {
							TextMenu.clearList();
							GameScreen.drawMenu(GameScreen.difficultyItems, 0, GameScreen2.unlockedDifficulty);
							TextMenu.selectItem(GameScreen2.unlockedDifficulty);
							GameScreen.menuMode = 1;
							break mainMenu;
						}
						if (navigate != -1) {
							// The chosen list index becomes the level number, because levelItems
							// is indexed by level.
							GameScreen2.currentLevel = (byte)navigate;
							return 3;
						}
						break mainMenu;
					}
					case 3: {
						if ((GameScreen.keysPressed & 0x40) != 0x0) {
							GameScreen.popState();
							TextMenu.clearList();
							GameScreen.drawMenu(GameScreen.menuItems, 0, -1);
							GameScreen.menuMode = 0;
							// This break and those in modes 5 and 7 leave only the inner switch,
							// so they reach the state 6 push below. Every other path exits through
							// mainMenu.
							break;
						}
						TextMenu.selectItem(-1);
						break mainMenu;
					}
					case 4: {
						if ((GameScreen.keysPressed & 0x40) != 0x0) {
							GameScreen.menuMode = 0;
							TextMenu.clearList();
							GameScreen.drawMenu(GameScreen.menuItems, 0, -1);
							break mainMenu;
						}
						byte b2;
						// Only entries 0 and 2 act. Entry 0 opens the sound list with state 2 and
						// entry 2 opens the language list with state 3.
						switch (navigate) {
							case 0: {
								GameScreen.menuMode = 5;
								TextMenu.clearList();
								GameScreen.drawMenu(super.menuLabels, 0, -1);
								TextMenu.selectItem(GameData.soundOn ? 0 : 1);
								GameScreen.popState();
								b2 = 2;
								break;
							}
							case 2: {
								this.showLanguageMenu();
								GameScreen.popState();
								b2 = 3;
								break;
							}
							default: {
								break mainMenu;
							}
						}
						GameScreen.pushState(b2);
						break mainMenu;
					}
					case 5: {
						boolean b3 = false;
						if ((GameScreen.keysPressed & 0x40) != 0x0) {
							b3 = true;
						} else if (navigate != -1) {
							b3 = true;
							final boolean soundOn3 = GameData.soundOn;
							// Entry 0 is the sound-on label. Music starts only on a change from
							// off to on, loading sound 131 first if it is not cached.
							final boolean soundOn4 = navigate == 0;
							GameData.soundOn = soundOn4;
							if (soundOn4) {
								if (!soundOn3) {
									if (GameData.soundCache[131] == null) {
										SpriteSheet.loadSound(131);
									}
									SpriteSheet.playSound(131, true);
								}
							} else {
								SpriteSheet.stopMusic();
							}
						}
						if (b3) {
							GameScreen.popState();
							TextMenu.clearList();
							GameScreen.drawMenu(GameScreen.optionItems, 0, -1);
							GameScreen.menuMode = 4;
							break;
						}
						break mainMenu;
					}
					case 7: {
						boolean b4 = false;
						// Backing out with 0x40 works only when this is not a first run. A
						// selection stores GameData.selectedLevel and applies it.
						if (!GameData.hasSavedGame && (GameScreen.keysPressed & 0x40) != 0x0) {
							b4 = true;
						} else if (navigate != -1) {
							b4 = true;
							GameData.selectedLevel = (byte)navigate;
							SpriteSheet.stopAll();
							this.applyLanguage();
						}
						if (b4) {
							GameScreen.popState();
							TextMenu.clearList();
							if (!GameData.hasSavedGame) {
								GameScreen.drawMenu(GameScreen.optionItems, 0, -1);
								TextMenu.selectItem(2);
								GameScreen.menuMode = 4;
								break;
							}
							GameData.hasSavedGame = false;
							GameScreen.drawMenu(GameScreen.menuItems, 0, -1);
							GameScreen.menuMode = 0;
							GameScreen.pushState((byte) 6);
						}
						break;
					}
					default: {
						break mainMenu;
					}
				}
				// Reached from modes 3, 5 and 7 through their plain breaks.
				GameScreen.pushState((byte) 6);
				break;
			}
		}
		GameScreen.clearKeys();
		return 0;
	}
	
	/**
	 * Runs play. submenuStep 1 is the pause text: 0x20 or 0x10 return to the menu state and 0x40
	 * resumes. Otherwise the current substate is entered or stepped.
	 */
	public final byte updateHelp() {
		if (super.submenuStep == 1) {
			TextMenu.scrollText(GameScreen.keysPressed, GameScreen.frameDelta);
			if ((GameScreen.keysPressed & 0x20) != 0x0 || (GameScreen.keysPressed & 0x10) != 0x0) {
				GameScreen.clearKeys();
				GameScreen.popState();
				TextMenu.clearText();
				return 2;
			}
			if ((GameScreen.keysPressed & 0x40) != 0x0) {
				GameScreen.clearKeys();
				GameScreen.popState();
				TextMenu.clearText();
				super.submenuStep = 0;
				GameScreen.popState();
				GameScreen.pushState((byte) 4);
			}
		} else {
			if (GameScreen2.nextSubState != 0) {
				GameScreen2.subState = GameScreen2.nextSubState;
				GameScreen2.stateJustEntered = true;
				GameScreen2.nextSubState = 0;
			}
			if (GameScreen2.stateJustEntered) {
				GameScreen.clearKeys();
				GameScreen2.stateStartTime = GameScreen.elapsedTime;
				switch (GameScreen2.subState) {
					case 1: {
						// Intro text for the level comes from label 15 + currentLevel, wrapped to
						// the screen width.
						GameScreen2.introLines = TextMenu.wrapText(SpriteSheet.getLabel(15 + GameScreen2.currentLevel), GameScreen.screenWidth, GameScreen.font);
						break;
					}
					case 2: {
						GameScreen.popState();
						GameScreen.pushState((byte) 4);
						// One queue drain here moves the hero queued by loadLevel into
						// activeActors. With gameStarted false, updateWorld snaps the camera until
						// the hero is settled.
						updateActors(GameScreen.elapsedTime);
						GameScreen2.gameStarted = false;
						if (GameScreen2.introLines != null) {
							GameScreen2.introLines = null;
							break;
						}
						break;
					}
					case 3: {
						if (GameData.soundOn) {
							SpriteSheet.loadSound(129);
							SpriteSheet.playSound(129, false);
						}
						GameScreen2.titleText = "";
						GameScreen2.titleText = ((GameScreen2.score > GameData.scores[0]) ?
							(String.valueOf(GameScreen2.titleText) + SpriteSheet.getString(GameData.strHighScore)) : (String.valueOf(GameScreen2.titleText) + SpriteSheet.getString(GameData.strScoreLabel)));
						GameScreen2.titleText = String.valueOf(GameScreen2.titleText) + " " + GameScreen2.score;
						// bounceBase gets the sprite height h, and the banner starts 2h px above
						// the screen in 16.16. For h = 20: bounceY = -40 and bounceYFixed = -40 ×
						// 65536 = -2,621,440.
						GameScreen2.bounceYFixed = (GameScreen2.bounceY = -(GameScreen2.bounceBase = SpriteSheet.spriteHeight(98)) << 1) << 16;
						GameScreen2.bouncing = true;
						GameScreen2.lastBounce = GameScreen.elapsedTime;
						GameScreen.popState();
						GameScreen.pushState((byte) 7);
						break;
					}
					case 4: {
						// Releases sprite ids 0 to 127, then loads only what the ending screen
						// draws: 0, 100 to 112, and 127.
						for (int i = 0; i < 128; ++i) {
							SpriteSheet.releaseSprite(i);
						}
						SpriteSheet.loadSprite(127);
						SpriteSheet.loadSprite(0);
						for (int j = 0; j < 13; ++j) {
							SpriteSheet.loadSprite(j + 100);
						}
						GameScreen.pushState((byte) 6);
						if (GameData.soundOn) {
							SpriteSheet.loadSound(128);
							SpriteSheet.playSound(128, false);
						}
						System.currentTimeMillis();
						GameScreen2.endLines = TextMenu.wrapText(String.valueOf(SpriteSheet.getString(GameData.strScoreLabel)) + " " + GameScreen2.score + ". " + SpriteSheet.getString(GameData.strEnd), GameScreen.screenWidth, GameScreen.font);
						// Two stripes per color fill the height. With 8 colors and a 208 px
						// screen, each stripe is 13 px.
						GameScreen2.stripeHeight = GameScreen.screenHeight / (GameScreen2.stripeColors.length << 1);
						GameScreen2.animIndex = 0;
						GameScreen2.animTimer = GameScreen.elapsedTime;
						break;
					}
				}
				GameScreen2.stateJustEntered = false;
			} else {
				GameScreen2.nextSubState = 0;
				switch (GameScreen2.subState) {
					case 1: {
						// The banner lasts 2000 ms of elapsed time before the world substate
						// starts.
						if (GameScreen.elapsedTime > GameScreen2.stateStartTime + 2000L) {
							GameScreen2.nextSubState = 2;
							break;
						}
						break;
					}
					case 2: {
						// levelLimit is levelCount in normal play and 0 for difficulty 0. With 0,
						// currentLevel < levelLimit - 1 never holds, so the level-0 run never
						// advances and returns to the menu.
						if ((GameScreen2.currentLevel == 0 && (GameScreen.keysDown & 0x20) != 0x0) || GameScreen2.skipSpawns || GameScreen2.forceExit) {
							if (GameScreen2.currentLevel < GameScreen2.levelLimit - 1 && !GameScreen2.gameOver) {
								++GameScreen2.currentLevel;
								if (GameScreen2.currentLevel > GameScreen2.maxLevelReached) {
									GameScreen2.maxLevelReached = GameScreen2.currentLevel;
									// GameData.levelUnlocked has levelCount entries. The
									// levelLimit test above keeps currentLevel at most levelCount
									// - 1 here.
									GameData.levelUnlocked[GameScreen2.currentLevel] = true;
								}
								// The next level loads and play goes back through the banner
								// substate.
								loadLevel(GameScreen2.currentLevel);
								GameScreen.lastTime = GameScreen.currentTime + 1L;
								GameScreen.pendingState = 1;
								GameScreen2.nextSubState = 1;
								break;
							}
							// A difficulty-0 run returns to the menu, enabling difficulty 1 the
							// first time.
							if (GameScreen2.difficulty == 0) {
								if (GameScreen2.unlockedDifficulty == 0) {
									GameScreen2.unlockedDifficulty = 1;
								}
								return 2;
							}
							// A lost game goes to the falling score banner; a run that passed its
							// last allowed level goes to the ending screen.
							if (GameScreen2.gameOver) {
								GameScreen2.nextSubState = 3;
								break;
							}
							GameScreen2.nextSubState = 4;
							break;
						}
						// Only keysDown exactly 64 opens the pause text; 64 combined with any
						// other bit does not.
						if (GameScreen.keysDown == 64) {
							GameScreen.drawText(TextMenu.wrapText(String.valueOf(SpriteSheet.getString(GameData.strPaused)) + "==" + SpriteSheet.getString(GameData.strUnlockHint), GameScreen.panelWidth, GameData.menuFont));
							super.submenuStep = 1;
							GameScreen.pushState((byte) 2);
							break;
						}
						// scripted input: each entry either holds a key for a while or shows a hint text
						if (GameScreen2.scriptPressed == -1 && GameScreen2.scriptReleased == -1) {
							final long elapsedTime = GameScreen.elapsedTime;
							if (GameScreen2.spawnIndex < GameScreen2.spawnIntervals[GameScreen2.spawnGroup].length) {
								// Example: delay byte 5 and interval byte 10 give n = 500 and n3 =
								// 1000. The key is held from 500 to 1500 ms after spawnBaseTime,
								// then the cursor moves to the next entry with a base 1500 ms
								// later.
								final long n = GameScreen2.spawnDelays[GameScreen2.spawnGroup][GameScreen2.spawnIndex];
								// An entry fires once its delay, counted from spawnBaseTime, has
								// passed. A key entry keeps scriptPressed set on every frame of its
								// window. A negative type shows label -type in the bottom bar
								// instead.
								if (elapsedTime - GameScreen2.spawnBaseTime > n) {
									final int n2 = GameScreen2.spawnTypes[GameScreen2.spawnGroup][GameScreen2.spawnIndex];
									if (n2 >= 0) {
										GameScreen2.scriptPressed = GameScreen2.keyBitMasks[n2];
										GameScreen2.keyState[GameScreen2.scriptPressed] = true;
									} else {
										GameScreen2.hintLabel = -n2;
									}
									final long n3 = GameScreen2.spawnIntervals[GameScreen2.spawnGroup][GameScreen2.spawnIndex];
									if (elapsedTime - GameScreen2.spawnBaseTime > n + n3) {
										if (n2 >= 0) {
											GameScreen2.scriptReleased = GameScreen2.keyBitMasks[n2];
											GameScreen2.keyState[GameScreen2.scriptReleased] = false;
										} else {
											GameScreen2.hintLabel = -1;
										}
										setSpawnCursor(GameScreen2.spawnIndex + 1, GameScreen2.spawnBaseTime + n + n3);
									}
								}
							}
						}
						// Masks 2, 1, 8 and 4 each act only while hero.airborne is 0.
						if (GameScreen2.scriptPressed >= 0) {
							if (GameScreen2.scriptPressed == 2 && GameScreen2.hero.airborne == 0) {
								GameScreen2.hero.startMove();
							} else if (GameScreen2.scriptPressed == 1 && GameScreen2.hero.airborne == 0) {
								GameScreen2.hero.press(GameScreen.elapsedTime, GameScreen.frameDelta);
							} else if (GameScreen2.scriptPressed == 8 && GameScreen2.hero.airborne == 0) {
								GameScreen2.hero.moveRight(GameScreen.frameDelta);
							} else if (GameScreen2.scriptPressed == 4 && GameScreen2.hero.airborne == 0) {
								GameScreen2.hero.moveLeft(GameScreen.frameDelta);
							}
						}
						// Releasing mask 1 ends the hero's press and clears the charge that the
						// HUD bar shows.
						if (GameScreen2.scriptReleased >= 0 && GameScreen2.scriptReleased == 1) {
							GameScreen2.hero.release(GameScreen.elapsedTime);
							Hero.chargeTime = 0;
						}
						// Both are reset on every step, so a held entry must be found again on the
						// next step to keep acting.
						GameScreen2.scriptPressed = -1;
						GameScreen2.scriptReleased = -1;
						updateWorld(GameScreen.elapsedTime, GameScreen.frameDelta);
						break;
					}
					case 3: {
						// Keys 0x20 or 0x10 leave the banner for the menu; exitMenu then records
						// the score because gameOver is set.
						if ((GameScreen.keysDown & 0x20) != 0x0 || (GameScreen.keysDown & 0x10) != 0x0) {
							return 2;
						}
						// falling banner in 16.16 fixed point, damped on each bounce
						if (GameScreen2.bouncing && GameScreen.elapsedTime - GameScreen2.lastBounce > 50L) {
							GameScreen2.lastBounce = GameScreen.elapsedTime;
							// Every 50 ms bounceVel grows by 9, and y = y0 + (g·t/2 + v0)·t in
							// 16.16, with t = bounceVel / 10, g = 9.81 and v0 = bounceAccel. First
							// step from -40 px: (589824 / 10 × 981 / 100 >> 1) = 289,306; × 9 / 10
							// = 260,375; -2,621,440 + 260,375 shifted right by 16 gives -37.
							if ((GameScreen2.bounceY = (((((GameScreen2.bounceVel += 9) << 16) / 10 * 981 / 100 >> 1) + GameScreen2.bounceAccel) * GameScreen2.bounceVel / 10 + GameScreen2.bounceYFixed >> 16)) >= 10) {
								GameScreen2.bounceY = 10;
								// On reaching y 10 the banner is pinned there. The previous step's
								// speed plus v0 is negated and scaled to 60% as the next start
								// speed, time restarts, and bouncing stops once that speed is at
								// least -10.
								GameScreen2.bounceAccel = -(((GameScreen2.bounceVel - 9) << 16) / 10 * 981 / 100 + GameScreen2.bounceAccel) * 6 / 10;
								GameScreen2.bounceYFixed = GameScreen2.bounceY << 16;
								GameScreen2.bounceVel = 0;
								if (GameScreen2.bounceAccel >= -10) {
									GameScreen2.bouncing = false;
								}
							}
						}
						break;
					}
					case 4: {
						// The sprite frame steps every 125 ms and wraps over all 35 entries of
						// animFrames.
						if (GameScreen.elapsedTime - GameScreen2.animTimer > 125L) {
							GameScreen2.animTimer = GameScreen.elapsedTime;
							GameScreen2.animIndex = (byte)((GameScreen2.animIndex + 1) % GameScreen2.animFrames.length);
						}
						GameScreen2.colorIndex = (GameScreen2.colorIndex + 1) % GameScreen2.stripeColors.length;
						// Exactly 32 or 16 records the score and replays through startGame's retry
						// branch. Exactly 64 raises the difficulty now, sets gameOver so exitMenu
						// records the score, and returns to the menu.
						if (GameScreen.keysDown != 32 && GameScreen.keysDown != 16) {
							if (GameScreen.keysDown == 64) {
								GameScreen2.retry = false;
								if (GameScreen2.unlockedDifficulty < 2) {
									++GameScreen2.unlockedDifficulty;
									++GameScreen2.difficulty;
								}
								if (GameScreen2.difficulty < GameScreen2.unlockedDifficulty) {
									++GameScreen2.difficulty;
								}
								GameScreen2.gameOver = true;
								return 2;
							}
							break;
						} else {
							GameScreen2.retry = true;
							insertScore(GameScreen2.score);
							return 3;
						}
					}
				}
			}
		}
		return 0;
	}
	
	/**
	 * Leaves on 0x40 or 0x10, going back to play when a retry is pending and to the menu
	 * otherwise.
	 */
	public final byte updateCredits() {
		TextMenu.scrollText(GameScreen.keysPressed, GameScreen.frameDelta);
		if ((GameScreen.keysPressed & 0x40) != 0x0 || (GameScreen.keysPressed & 0x10) != 0x0) {
			if (GameScreen2.retry) {
				return 3;
			}
			return 2;
		}
		return 0;
	}
	
	/**
	 * Additions are applied before removals, so a sprite queued for both in one step ends up out
	 * of play. A removed sprite found in firedBullets goes back to the pool.
	 */
	private static void updateActors(final long time) {
		if (!GameScreen2.skipSpawns) {
			for (int i = 0; i < GameScreen2.tickers[GameScreen2.spawnGroup].length; ++i) {
				GameScreen2.tickers[GameScreen2.spawnGroup][i].tick();
			}
		}
		for (int j = 0; j < GameScreen2.addQueue.size(); ++j) {
			final Sprite sprite;
			if ((sprite = (Sprite) GameScreen2.addQueue.elementAt(j)) != null) {
				GameScreen2.activeActors.addElement(sprite);
				addToLayer(sprite);
			}
		}
		final Enumeration elements = GameScreen2.removeQueue.elements();
		while (elements.hasMoreElements()) {
			final Sprite sprite3;
			if (GameScreen2.activeActors.contains(sprite3 = (Sprite) elements.nextElement())) {
				GameScreen2.activeActors.removeElement(sprite3);
				removeFromLayers(sprite3);
				if (sprite3 instanceof Actor && GameScreen2.firedBullets.contains(sprite3)) {
					GameScreen2.firedBullets.removeElement(sprite3);
					GameScreen2.bulletPool.addElement(sprite3);
				}
			}
		}
		GameScreen2.addQueue.removeAllElements();
		GameScreen2.removeQueue.removeAllElements();
	}
	
	/**
	 * Uses the sprite's current layer and does not check for duplicates.
	 */
	private static void addToLayer(final Sprite sprite) {
		GameScreen2.layerLists[sprite.getLayer()].addElement(sprite);
	}
	
	/**
	 * The layer may have changed since the sprite was added, so if its current list misses it the
	 * three lists are searched and the first match is removed.
	 */
	private static void removeFromLayers(final Sprite sprite) {
		if (!removeFromLayer(sprite.getLayer(), sprite)) {
			for (int i = 0; i < 3; ++i) {
				if (removeFromLayer(i, sprite)) {
					break;
				}
			}
		}
	}
	
	private static boolean removeFromLayer(final int n, final Sprite sprite) {
		if (GameScreen2.layerLists[n].contains(sprite)) {
			GameScreen2.layerLists[n].removeElement(sprite);
			return true;
		}
		return false;
	}
	
	/**
	 * Clears the previous level's actors and keys, moves the cursor to the level's record, and
	 * reads the record in order. Spawn state, scroll and timing are then reset, and the hero is
	 * queued again. loadLevelData must have run first.
	 */
	private static void loadLevel(final int index) {
		GameScreen2.viewInit = true;
		final Enumeration elements = GameScreen2.activeActors.elements();
		while (elements.hasMoreElements()) {
			removeFromLayers((Sprite) elements.nextElement());
		}
		GameScreen2.activeActors.removeAllElements();
		for (int i = 0; i < 32; ++i) {
			GameScreen2.keyState[i] = false;
		}
		GameScreen2.dataPos = GameScreen2.levelOffsets[index];
		// Tile sprites of the previous map are released before the new ids are loaded.
		if (GameScreen2.tileMap != null) {
			for (int j = 0; j < GameScreen2.mapCols; ++j) {
				for (int k = 0; k < GameScreen2.mapRows; ++k) {
					SpriteSheet.releaseSprite(GameScreen2.tileMap[j][k]);
				}
			}
			GameScreen2.tileMap = null;
		}
		// The record layout is tile width and height, column and row counts, then cols × rows tile
		// ids column by column, then the x and y extents.
		GameScreen2.tileW = readShortValue();
		GameScreen2.tileH = readShortValue();
		GameScreen2.mapCols = nextDataByte();
		GameScreen2.mapRows = nextDataByte();
		GameScreen2.tileMap = new int[GameScreen2.mapCols][GameScreen2.mapRows];
		for (int l = 0; l < GameScreen2.mapCols; ++l) {
			for (int n6 = 0; n6 < GameScreen2.mapRows; ++n6) {
				GameScreen2.tileMap[l][n6] = (nextDataByte() & 0xFF);
				SpriteSheet.loadSprite(GameScreen2.tileMap[l][n6]);
			}
		}
		GameScreen2.levelExtent[0] = readShortValue() * 10000;
		GameScreen2.levelExtent[1] = readShortValue() * 10000;
		final int[] levelExtent = GameScreen2.levelExtent;
		for (int n7 = 0; n7 < levelExtent.length; ++n7) {
			// Only axes 0 and 1 are set per level; axis 2 keeps its values. With zero margins
			// limitMax is the level extent, and limitMin is the value held in worldMin. An
			// extent short of 222 gives 2,220,000.
			GameScreen2.bounds[n7] = levelExtent[n7];
			GameScreen2.limitMax[n7] = levelExtent[n7] - GameScreen2.margins[n7];
			GameScreen2.limitMin[n7] = GameScreen2.worldMin[n7] + GameScreen2.margins[n7];
		}
		// A speed byte of 3 gives 300, and difficulty 2 doubles it later.
		GameScreen2.baseScrollSpeed = nextDataByte() * 100;
		GameScreen2.tileId = nextDataByte() & 0xFF;
		// One frame id fills both entries of Actor.sequences[22], so the header must define at
		// least 23 sequences.
		final int n8 = nextDataByte() & 0xFF;
		Actor.sequences[22][0] = n8;
		Actor.sequences[22][1] = n8;
		final int n9;
		GameScreen2.obstacleX = new int[n9 = nextDataByte() & 0xFF];
		GameScreen2.obstacleY = new int[n9];
		for (int n11 = 0; n11 < n9; ++n11) {
			GameScreen2.obstacleX[n11] = readShortValue() * 10000;
			GameScreen2.obstacleY[n11] = readShortValue() * 10000;
		}
		// Skips one byte of the record.
		nextDataByte();
		final int n10;
		GameScreen2.spawnTimes = new long[n10 = nextDataByte()];
		GameScreen2.levelUnlocked = new boolean[n10];
		GameScreen2.tickers = new Ticker[n10][];
		GameScreen2.spawnDelays = new long[n10][];
		GameScreen2.spawnTypes = new int[n10][];
		GameScreen2.spawnIntervals = new long[n10][];
		for (int n12 = 0; n12 < n10; ++n12) {
			// Each group holds its start byte × 1000 ms, a flag byte, entries of delay, type and
			// interval, and a list of tickers. Each ticker skips four bytes and then reads its
			// path lists.
			GameScreen2.spawnTimes[n12] = nextDataByte() * 1000L;
			GameScreen2.levelUnlocked[n12] = (nextDataByte() == 75);
			final int n13 = nextDataByte();
			GameScreen2.spawnDelays[n12] = new long[n13];
			GameScreen2.spawnTypes[n12] = new int[n13];
			GameScreen2.spawnIntervals[n12] = new long[n13];
			for (int n14 = 0; n14 < n13; ++n14) {
				GameScreen2.spawnDelays[n12][n14] = nextDataByte() * 100L;
				GameScreen2.spawnTypes[n12][n14] = nextDataByte();
				GameScreen2.spawnIntervals[n12][n14] = nextDataByte() * 100L;
			}
			final int n15 = nextDataByte();
			GameScreen2.tickers[n12] = new Ticker[n15];
			for (int n16 = 0; n16 < n15; ++n16) {
				nextDataByte();
				nextDataByte();
				nextDataByte();
				nextDataByte();
				final int n17;
				GameScreen2.pathX = new int[n17 = nextDataByte()][];
				GameScreen2.pathY = new int[n17][];
				for (int n19 = 0; n19 < n17; ++n19) {
					final int n18 = nextDataByte();
					GameScreen2.pathX[n19] = new int[n18];
					GameScreen2.pathY[n19] = new int[n18];
					for (int n20 = 0; n20 < n18; ++n20) {
						GameScreen2.pathX[n19][n20] = nextDataByte();
						GameScreen2.pathY[n19][n20] = nextDataByte();
					}
				}
				GameScreen2.tickers[n12][n16] = new Ticker(GameScreen2.pathX);
			}
		}
		GameScreen2.addQueue.removeAllElements();
		GameScreen2.removeQueue.removeAllElements();
		// When paused2 is still set from the previous load, score and ammo roll back to that
		// snapshot and lastTime moves back 2000 ms.
		if (GameScreen2.paused2) {
			GameScreen2.score = GameScreen2.savedScore;
			GameScreen2.ammo = GameScreen2.savedAmmo;
			GameScreen2.paused2 = false;
			GameScreen.lastTime -= 2000L;
		}
		// Only a level with a spawn group resets the hint, the script cursor and group 0's
		// tickers, and takes a new score and ammo snapshot.
		if (0 < GameScreen2.spawnTimes.length) {
			GameScreen2.hintLabel = -1;
			GameScreen2.spawnGroup = 0;
			GameScreen2.paused2 = !GameScreen2.levelUnlocked[0];
			setSpawnCursor(0, 0L);
			GameScreen2.savedAmmo = GameScreen2.ammo;
			GameScreen2.savedScore = GameScreen2.score;
			for (int n21 = 0; n21 < GameScreen2.tickers[0].length; ++n21) {
				GameScreen2.tickers[0][n21].reset();
			}
		}
		// Enemies activated in the previous level are marked inactive. They stop updating and
		// painting and can be activated again.
		final Enumeration elements2 = GameScreen2.activeEnemies.elements();
		while (elements2.hasMoreElements()) {
			((Enemy) elements2.nextElement()).inactive = true;
		}
		GameScreen2.activeEnemies.removeAllElements();
		// Bullets still in flight go back to the pool.
		final Enumeration elements3 = GameScreen2.firedBullets.elements();
		while (elements3.hasMoreElements()) {
			GameScreen2.bulletPool.addElement(elements3.nextElement());
		}
		GameScreen2.firedBullets.removeAllElements();
		// The hero is created once and reset on each load; it joins activeActors at the next queue
		// drain.
		if (GameScreen2.hero == null) {
			GameScreen2.hero = new Hero();
		}
		GameScreen2.hero.reset();
		addActor(GameScreen2.hero);
		GameScreen2.scrollSpeed = GameScreen2.baseScrollSpeed;
		// Difficulty 2 doubles the scroll speed.
		if (GameScreen2.difficulty == 2) {
			GameScreen2.scrollSpeed <<= 1;
		}
		GameScreen2.scrollX = 0;
		GameScreen2.skipSpawns = false;
		GameScreen2.levelDone = false;
		GameScreen2.obstacleIndex = 0;
		// Setting elapsedTime to zero makes banner and script timings count from the level start.
		GameScreen.elapsedTime = 0L;
	}
	
	/**
	 * Combines two signed data bytes as high × 100 + low: bytes 2, 20 give 220 and bytes -1, 50
	 * give -50.
	 */
	private static int readShortValue() {
		return nextDataByte() * 100 + nextDataByte();
	}
	
	/**
	 * There is no bounds check, so reading past the array throws ArrayIndexOutOfBoundsException.
	 */
	private static int nextDataByte() {
		return GameScreen2.dataBytes[GameScreen2.dataPos++];
	}
	
	private static void setSpawnCursor(final int spawnIndex, final long spawnBaseTime) {
		GameScreen2.spawnIndex = spawnIndex;
		GameScreen2.spawnBaseTime = spawnBaseTime;
	}
	
	/**
	 * A null argument is ignored, so fireBullet does nothing when the pool is empty. The sprite is
	 * flagged active at once, so activateActor treats it as in play before it reaches
	 * activeActors.
	 */
	private static void addActor(final Sprite element) {
		if (element != null) {
			GameScreen2.addQueue.addElement(element);
			element.inactive = false;
		}
	}
	
	private static void updateWorld(final long time, final long delta) {
		if (GameScreen2.gameStarted) {
			// scrollStop is the right limit minus the visible width minus Enemy.scrollMargin
			// pixels in world units. For example, 10,000,000 - 2,227,456 - 10 × 12656 = 7,645,984.
			final int scrollStop = GameScreen2.limitMax[0] - GameScreen2.viewSize[0] - Enemy.scrollMargin * GameScreen2.viewScale[0];
			// Scrolling happens only below the stop and only while the hero is absent or not on
			// the ground.
			if (!(GameScreen2.inRange = (GameScreen2.scrollX >= scrollStop)) && (GameScreen2.hero == null || !Hero.isOnGround())) {
				// With frameDelta 50, scrollSpeed 300 and speedFactor 100, scrollDelta is 15,000
				// units. isFast doubles it to 30,000 and isSlow halves it, so both together leave
				// it unchanged.
				GameScreen2.scrollDelta = GameScreen.frameDelta * GameScreen2.scrollSpeed * GameScreen2.speedFactor / 100;
				if (GameScreen2.hero != null) {
					if (Hero.isFast()) {
						GameScreen2.scrollDelta <<= 1;
					}
					if (Hero.isSlow()) {
						GameScreen2.scrollDelta /= 2;
					}
				}
				final int overshoot;
				// Pulling scrollX back by the overshoot makes the add below land exactly on
				// scrollStop.
				if ((overshoot = GameScreen2.scrollX + GameScreen2.scrollDelta - scrollStop) > 0) {
					GameScreen2.scrollX -= overshoot;
				}
				if (!GameScreen2.gameOver) {
					GameScreen2.scrollX += GameScreen2.scrollDelta;
				}
				// The horizontal camera snaps to scrollX; the vertical one below eases toward
				// keeping the hero centered.
				setCameraTarget(GameScreen2.scrollX, 0, -1, false);
			}
			if (!GameScreen2.gameOver) {
				setCameraTarget(GameScreen2.hero.position[1] - GameScreen2.viewSize[1] / 2, 1, -1, true);
			}
			// Obstacles whose x is already left of the camera are skipped, relying on obstacleX
			// being ascending.
			while (GameScreen2.obstacleIndex < GameScreen2.obstacleX.length && GameScreen2.obstacleX[GameScreen2.obstacleIndex] < GameScreen2.viewPos[0]) {
				++GameScreen2.obstacleIndex;
			}
			GameScreen2.viewInit = GameScreen2.hero.isOutOfBounds();
		} else {
			if (GameScreen2.hero.airborne == 0) {
				GameScreen2.gameStarted = true;
			}
			// Before play starts, the camera snaps on both axes. Play starts once hero.airborne
			// is 0.
			setCameraTarget(GameScreen2.hero.position[1] - GameScreen2.viewSize[1] / 2, 1, -1, false);
			setCameraTarget(GameScreen2.scrollX, 0, -1, false);
		}
		// Queued additions and removals are applied before collisions, so new sprites take part on
		// this step.
		updateActors(time);
		final Vector activeActors;
		final Enumeration elements = (activeActors = GameScreen2.activeActors).elements();
		while (elements.hasMoreElements()) {
			final Sprite sprite;
			// Only valid, active pickups start a check. Each is tested only against
			// sprites after it in the list, so each pair is visited once.
			if ((sprite = (Sprite) elements.nextElement()).isValid() && sprite.isPickup() && !sprite.inactive) {
				final Enumeration elements2 = activeActors.elements();
				while (elements2.hasMoreElements()) {
					if (elements2.nextElement() == sprite) {
						break;
					}
				}
				while (elements2.hasMoreElements()) {
					final Sprite sprite2;
					// inactive and isValid are rechecked for every pair. A sprite flagged
					// earlier in this pass, for example through scheduleRemoval, then takes no
					// further hits.
					if ((sprite2 = (Sprite) elements2.nextElement()).isValid() && !sprite2.inactive && !sprite.inactive && sprite.isValid() && sprite.collidesWith(sprite2)) {
						Sprite sprite3;
						Sprite sprite4;
						// The solid sprite of the pair receives onHit with the other one; if the
						// pickup itself is solid, it is the receiver.
						if (sprite.isSolid()) {
							sprite3 = sprite;
							sprite4 = sprite2;
						} else {
							sprite3 = sprite2;
							sprite4 = sprite;
						}
						sprite3.onHit(sprite4);
					}
				}
			}
		}
		// Only non-null, active sprites update, so ones scheduled for removal this step are
		// skipped.
		final Enumeration elements4 = GameScreen2.activeActors.elements();
		while (elements4.hasMoreElements()) {
			final Sprite sprite5;
			if ((sprite5 = (Sprite) elements4.nextElement()) != null && !sprite5.inactive) {
				sprite5.update(time, delta);
			}
		}
	}
	
	/**
	 * Unless viewInit is set, pos is clamped to limitMin..limitMax - viewSize. If that range is
	 * inverted, the upper clamp wins. ease = false also moves viewPos at once. scale = -1 keeps the
	 * current scale.
	 */
	private static void setCameraTarget(int pos, final int axis, final int scale, final boolean ease) {
		if (!GameScreen2.viewInit) {
			final int min;
			if ((min = GameScreen2.limitMin[axis]) >= pos) {
				pos = min;
			}
			final int max;
			// Example: limitMax 10,000,000 and viewSize 2,227,456 give an upper clamp of
			// 7,772,544.
			if ((max = GameScreen2.limitMax[axis] - GameScreen2.viewSize[axis]) <= pos) {
				pos = max;
			}
		}
		if (!ease) {
			GameScreen2.viewPos[axis] = pos;
			if (scale != -1) {
				GameScreen2.viewScale[axis] = scale;
			}
		}
		GameScreen2.viewPosTarget[axis] = pos;
		if (scale != -1) {
			GameScreen2.viewScaleTarget[axis] = scale;
		}
	}
	
	private static void renderWorld(final Graphics g) {
		for (int i = 0; i < 3; ++i) {
			// Each frame viewPos covers a quarter of the remaining distance: from 0 toward 1000 it
			// goes 250, 437, 577. Integer division can leave it up to 3 units short.
			GameScreen2.viewPos[i] = (GameScreen2.viewPos[i] * 3 + GameScreen2.viewPosTarget[i]) / 4;
			GameScreen2.viewScaleTarget[i] = (GameScreen2.viewScale[i] * 3 + GameScreen2.viewScaleTarget[i]) / 4;
		}
		GameScreen2.viewSize[0] = GameScreen.screenWidth * GameScreen2.viewScale[0];
		GameScreen2.viewSize[1] = GameScreen.screenHeight * GameScreen2.viewScale[1];
		GameScreen2.viewSize[2] = GameScreen2.zoomFactor * GameScreen2.viewScale[2];
		if (GameScreen2.tileMap != null) {
			// n3 is the camera x in pixels. n4 is the distance from the view's bottom to
			// limitMax[1] in pixels, plus ten tile heights. The ten extra tiles keep n4 from going
			// negative, where Java's truncating / and % would misplace rows; they are subtracted
			// again as rows in k.
			final int n3 = GameScreen2.viewPos[0] / GameScreen2.viewScale[0];
			final int n4 = (GameScreen2.limitMax[1] - GameScreen2.viewPos[1] - GameScreen2.viewSize[1]) / GameScreen2.viewScale[1] + GameScreen2.tileH * 10;
			// n5 is the first tile column, wrapped by mapCols, and n7 shifts it left by the pixels
			// already scrolled into that tile.
			final int n5 = n3 / GameScreen2.tileW % GameScreen2.mapCols;
			final int n7 = -(n3 % GameScreen2.tileW);
			int k = n4 / GameScreen2.tileH - 10;
			for (int n8 = -(n4 % GameScreen2.tileH); n8 < GameScreen.screenHeight; n8 += GameScreen2.tileH) {
				// Rows past either end of the map repeat the first or last row.
				if (k >= GameScreen2.mapRows) {
					k = GameScreen2.mapRows - 1;
				}
				// tile columns wrap around horizontally
				for (int n9 = n5, l = n7; l < GameScreen.screenWidth; l += GameScreen2.tileW) {
					SpriteSheet.drawSprite(g, GameScreen2.tileMap[n9][(k < 0) ? 0 : k], l, n8);
					if (++n9 >= GameScreen2.mapCols) {
						n9 = 0;
					}
				}
				++k;
			}
		}
		int obstacleIndex = GameScreen2.obstacleIndex;
		int n10;
		final int n11 = n10 = GameScreen2.tileId;
		// Ids above 128 are shifted down by 133 for the cache check and load only; drawing still
		// uses tileId.
		if (n10 > 128) {
			n10 -= 133;
		}
		if (GameData.spriteCache[n10] == null && n10 > 0 && n10 < 128) {
			SpriteSheet.loadSprite(n10);
		}
		if (GameData.spriteCache[n11] != null) {
			final int spriteHeight = SpriteSheet.spriteHeight(GameScreen2.tileId);
			// Draws each obstacle from obstacleIndex up to the right edge as a column of repeated
			// sprites, centered on its x and running from its y to the bottom of the screen.
			for (; obstacleIndex < GameScreen2.obstacleX.length && GameScreen2.obstacleX[obstacleIndex] <= viewRight(0); ++obstacleIndex) {
				final int n14 = worldToScreenX(GameScreen2.obstacleX[obstacleIndex]) - SpriteSheet.spriteWidth(GameScreen2.tileId) / 2;
				int n12 = worldToScreenY(GameScreen2.obstacleY[obstacleIndex], 0);
				// Whole sprite heights above the top are skipped so drawing starts at the first
				// visible copy.
				while (n12 + spriteHeight < 0) {
					n12 += spriteHeight;
				}
				for (; n12 < GameScreen.screenHeight; n12 += spriteHeight) {
					SpriteSheet.drawSprite(g, GameScreen2.tileId, n14, n12);
				}
			}
		}
		for (int n17 = 0; n17 < 3; ++n17) {
			g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			GameScreen2.tempList.removeAllElements();
			final Enumeration elements = GameScreen2.layerLists[n17].elements();
			while (elements.hasMoreElements()) {
				Sprite sprite;
				if (!(sprite = (Sprite) elements.nextElement()).inactive) {
					int layer;
					// A sprite whose layer changed is added to its new list and removed from this
					// one after the loop. It is painted now only if its new layer is at or below
					// this pass; otherwise it is painted when its new layer's list is drawn.
					if ((layer = sprite.getLayer()) != n17) {
						GameScreen2.tempList.addElement(sprite);
						addToLayer(sprite);
					}
					if (layer <= n17) {
						sprite.paint(g, GameScreen.frameDelta);
					}
				}
			}
			final Enumeration elements2 = GameScreen2.tempList.elements();
			while (elements2.hasMoreElements()) {
				removeFromLayer(n17, (Sprite) elements2.nextElement());
			}
		}
		if (GameScreen2.hero != null) {
			g.setFont(GameData.hudFont);
			SpriteSheet.drawSprite(g, 84, 13, 8);
			if (Hero.chargeTime > 0 && !GameScreen2.gameOver) {
				if (Hero.isFlashing()) {
					g.setColor(168, 252, 0);
				} else {
					g.setColor(255, 255, 0);
				}
				// The charge bar is 89 px tall at chargeTime 600 and grows upward from y 97; 300
				// gives 44 px.
				final int n18 = 89 * Hero.chargeTime / 600;
				g.fillRect(13, 97 - n18, 5, n18);
			}
			SpriteSheet.drawSprite(g, 85, 9, 6);
			final int n19 = SpriteSheet.spriteHeight(1);
			for (int n20 = 0; n20 < 5; ++n20) {
				// Five ammo slots are drawn 1 px apart, filled for the first ammo slots.
				SpriteSheet.drawSprite(g, (n20 < GameScreen2.ammo) ? 1 : 83, 26, 7 + n20 * (n19 + 1));
			}
			g.setFont(GameScreen.font);
			if (GameScreen2.hero.findParentBelow(-1) == null) {
				SpriteSheet.drawSprite(g, 86, 21, 76);
			}
			if (Hero.isShowing() && (Hero.animState != 4 || Hero.isIdle())) {
				// The sprite shows when timerA is over 2000. Otherwise it appears only once timer
				// has gathered more than 100 ms, and drawing it resets timer, which makes it
				// flicker.
				if (Hero.timerA > 2000 || (Hero.timerA <= 2000 && Hero.timer > 100L)) {
					SpriteSheet.drawSprite(g, 76, GameScreen.screenWidth - SpriteSheet.spriteWidth(76), GameScreen.screenHeight - SpriteSheet.spriteHeight(76) - SpriteSheet.spriteHeight(127) / 2);
					Hero.timer = 0L;
				} else {
					Hero.timer += GameScreen.frameDelta;
				}
			}
		}
		if (GameScreen2.hintLabel >= 0) {
			g.setFont(GameScreen.font);
			drawPanel(g, 0, GameScreen.screenHeight - GameScreen.font.getHeight() - 1, GameScreen.screenWidth, GameScreen.font.getHeight() + 4, 16776960, 16777215);
			// The hint moves left as hudScroll grows, and trailing spaces pad the text. On a 176
			// px screen it starts at x = 70,400 / 1000 - 20 = 50 and moves by 350,000 / 176 = 1988
			// per frame, about 2 px.
			SpriteSheet.drawString(g, String.valueOf(SpriteSheet.getLabel(GameScreen2.hintLabel)) + "                   ", (GameScreen.halfWidth * 800 - GameScreen2.hudScroll) / 1000 - 20, GameScreen.screenHeight - GameScreen.font.getHeight(), 0, 0, 0, 0);
			g.setFont(GameScreen.font);
			int n21 = 350000;
			switch (GameData.selectedLevel) {
				case 1:
				case 2: {
					n21 = 403000;
					break;
				}
				case 4: {
					n21 = 360000;
					break;
				}
			}
			GameScreen2.hudScroll += n21 / GameScreen.screenWidth;
		} else {
			// Hiding the bar rewinds the scroll so the next hint starts from its first position.
			GameScreen2.hudScroll = 0;
		}
	}
	
	/**
	 * Returns the world x of the screen's right edge on axis 0.
	 */
	public static int viewRight(final int axis) {
		return GameScreen2.viewPos[0] + GameScreen.screenWidth * GameScreen2.viewScale[0];
	}
	
	/**
	 * Example: x 1,265,600 with viewPos 0 and scale 12656 maps to pixel 100.
	 */
	public static int worldToScreenX(final int x) {
		return (x - GameScreen2.viewPos[0]) / GameScreen2.viewScale[0];
	}
	
	/**
	 * World y grows upward while screen y grows downward. With a 208 px screen, y - viewPos[1] =
	 * 1,384,600 and scale 13846, the result is 208 - 100 = 108.
	 */
	public static int worldToScreenY(final int y, final int layer) {
		final int depth = 2 - layer - GameScreen2.viewPos[2];
		return GameScreen.screenHeight - 0 / GameScreen2.viewScale[2] - (y - GameScreen2.viewPos[1]) / GameScreen2.viewScale[1];
	}
	
	/**
	 * Fills and outlines a band starting at screen x 0, trimmed to the screen top. A color of -1
	 * skips that part. Example: y -5 and height 20 become y 0 and height 15.
	 */
	private static void drawPanel(final Graphics graphics, final int x, int y, int width, int height, final int fillColor, final int strokeColor) {
		final int right = GameScreen.screenWidth - 1;
		final int bottom = GameScreen.screenHeight - 1;
		if (y < 0) {
			height += y;
			y = 0;
		}
		if (right < 0) {
			width += right;
		}
		final int overflow;
		if ((overflow = bottom - y) < 0) {
			height += overflow;
		}
		if (height > 0 && width > 0) {
			if (fillColor != -1) {
				graphics.setColor(fillColor);
				graphics.fillRect(0, y, width, height);
			}
			if (strokeColor != -1) {
				graphics.setColor(strokeColor);
				graphics.drawRect(0, y, width, height);
			}
		}
	}
	
	public static long randomLong(final long min, final long max) {
		final long n3 = max + 1L;
		long n4 = 1L;
		long result;
		// The first pass adds 1 to max, so it always fails and at least one random draw happens.
		// Later draws are nextInt() % (max + 1); negative remainders are drawn again. The result is
		// in 0..max. For max = 9 the draws fall in -9..9, and only 0..9 are kept.
		for (long candidate = max; (result = candidate + n4) > max || result < 0L; candidate = GameScreen2.random.nextInt() % n3, n4 = 0L) {}
		return result;
	}
	
	/**
	 * The sprite is flagged inactive at once, so collision checks and updates skip it for the rest
	 * of this step; the next updateActors takes it out of play.
	 */
	public static void scheduleRemoval(final Sprite element) {
		GameScreen2.removeQueue.addElement(element);
		element.inactive = true;
	}
	
	/**
	 * Returns false when the slot's sprite is in play. Otherwise it returns true, including for
	 * null and non-Enemy slots, which start nothing.
	 */
	public static boolean activateActor(final int index) {
		Sprite sprite;
		// A slot whose sprite is active is already in play and is not started again.
		// inactive is true for actors never added or marked after loadLevel.
		if ((sprite = GameScreen2.actors[index]) != null && !sprite.inactive) {
			return false;
		}
		if (sprite != null && sprite instanceof Enemy) {
			final Enemy enemy;
			(enemy = (Enemy)sprite).reset();
			// The enemy gets a pooled bullet, or null when the pool is empty.
			enemy.bullet = obtainBullet(0, 0, 0, enemy);
			// Recorded so the next loadLevel can mark it inactive again and make it reusable.
			GameScreen2.activeEnemies.addElement(sprite);
			addActor(enemy);
			Enemy parent;
			// The hero rides a newly activated phase-0 enemy when it has no parent, or when this
			// enemy is higher at the hero's x. It is then placed 1,500,000 units above that height
			// with the camera snapped to it.
			if (enemy != null && enemy.phase == 0 && ((parent = GameScreen2.hero.parent) == null || (parent != null && enemy.heightAt(GameScreen2.hero.getX()) > parent.heightAt(GameScreen2.hero.getX())))) {
				GameScreen2.hero.attachTo(enemy);
				GameScreen2.hero.airborne = 1;
				GameScreen2.hero.setPosition(enemy.heightAt(GameScreen2.hero.getX()) + 1500000, 1);
				setCameraTarget(enemy.heightAt(GameScreen2.hero.getX()) + 1500000, 1, -1, false);
			}
		}
		return true;
	}
	
	/**
	 * Moves the first pooled Actor into firedBullets and sets it up; returns null with an empty
	 * pool.
	 */
	private static Actor obtainBullet(final int type, final int x, final int reach, final Enemy enemy) {
		if (GameScreen2.bulletPool.size() == 0) {
			return null;
		}
		final Actor actor = (Actor) GameScreen2.bulletPool.firstElement();
		GameScreen2.bulletPool.removeElement(actor);
		GameScreen2.firedBullets.addElement(actor);
		actor.setup(type, x, reach, enemy);
		return actor;
	}
	
	public static void fireBullet(final int type, final int x, final int reach, final Enemy enemy) {
		addActor(obtainBullet(type, x, reach, enemy));
	}
	
	/**
	 * The cap of 5 matches the five HUD slots.
	 */
	public static void increaseAmmo() {
		if (GameScreen2.ammo < 5) {
			++GameScreen2.ammo;
		}
	}
	
	/**
	 * The score never drops below zero.
	 */
	public static void addScore(final int points) {
		if ((GameScreen2.score += points) < 0) {
			GameScreen2.score = 0;
		}
	}
	
	/**
	 * Reaching exactly zero ammo ends the game unless paused2 is set. On the first such end it
	 * starts a 300 charge and frees the hero.
	 */
	public static void loseAmmo() {
		--GameScreen2.ammo;
		Hero.animState = -1;
		Hero.timerA = -1;
		if (GameScreen2.ammo == 0 && !GameScreen2.paused2) {
			if (!GameScreen2.gameOver) {
				Hero.chargeTime = 300;
				GameScreen2.hero.stopped = false;
			}
			GameScreen2.gameOver = true;
		}
	}
	
	/**
	 * The resource holds four leading bytes, the header, an actor count and actors, a level count
	 * with a UTF string and a short offset per level, and finally a byte count with the level
	 * bytes. An exception stops reading at that point, and the stream is closed in every case.
	 */
	private static void loadLevelData() {
		try {
			GameScreen2.dataStream = new DataInputStream(GameScreen.instance.getClass().getResourceAsStream(GameData.resourcePaths[132]));
			System.out.println("*******1st paramerter: " + GameScreen2.dataStream.read());
			System.out.println("*******2nd paramerter: " + GameScreen2.dataStream.read());
			System.out.println("*******3rd paramerter: " + GameScreen2.dataStream.read());
			System.out.println("*******4th paramerter: " + GameScreen2.dataStream.read());
			readHeader();
			final byte actorCount = GameScreen2.dataStream.readByte();
			GameScreen2.actors = new Sprite[actorCount];
			for (int i = 0; i < actorCount; ++i) {
				GameScreen2.actors[i] = readActor();
			}
			GameScreen2.levelCount = GameScreen2.dataStream.readByte();
			GameScreen2.levelOffsets = new int[GameScreen2.levelCount];
			GameScreen2.stringTable = new String[GameScreen2.levelCount];
			for (int j = 0; j < GameScreen2.levelCount; ++j) {
				GameScreen2.stringTable[j] = GameScreen2.dataStream.readUTF();
				GameScreen2.levelOffsets[j] = GameScreen2.dataStream.readShort();
			}
			final short byteCount = GameScreen2.dataStream.readShort();
			GameScreen2.dataBytes = new int[byteCount];
			for (int k = 0; k < byteCount; ++k) {
				// Values are signed; loadLevel masks the ones it needs as 0..255.
				GameScreen2.dataBytes[k] = GameScreen2.dataStream.readByte();
			}
		} catch (Exception ex) {}
		finally {
			if (GameScreen2.dataStream != null) {
				try {
					GameScreen2.dataStream.close();
				} catch (Exception ex2) {}
			}
		}
	}
	
	/**
	 * Skips two bytes, then applies the packed view scale to axes 0 and 1 with ease false so
	 * viewPos and viewScale change at once. It then reads the screen grid, per-layer map values
	 * and the per-type Actor tables.
	 */
	private static void readHeader() throws IOException {
		GameScreen2.dataStream.readByte();
		GameScreen2.dataStream.readByte();
		final int packedValue = readPackedValue();
		setCameraTarget(0, 0, packedValue, false);
		setCameraTarget(0, 1, packedValue, false);
		GameScreen2.screenCols = GameScreen2.dataStream.readByte();
		GameScreen2.screenRows = GameScreen2.dataStream.readByte();
		GameScreen2.mapData = new int[GameScreen2.mapLayers = GameScreen2.dataStream.readByte()][];
		for (int i = 0; i < GameScreen2.mapLayers; ++i) {
			GameScreen2.mapData[i] = new int[GameScreen2.screenRows];
			for (int j = 0; j < GameScreen2.screenRows; ++j) {
				GameScreen2.mapData[i][j] = GameScreen2.dataStream.readByte() * 10000;
			}
		}
		final byte count = GameScreen2.dataStream.readByte();
		Actor.startLayers = new int[count];
		Actor.stepSpeed = new int[count];
		Actor.speedsY = new int[count];
		Actor.fallSpeed = new int[count];
		Actor.widths = new int[count];
		Actor.heights = new int[count];
		Actor.kinds = new int[count];
		Actor.modes = new byte[count];
		Actor.moveTypes = new byte[count];
		Actor.sequences = new int[count][];
		Actor.frameDelays = new long[count];
		for (int k = 0; k < count; ++k) {
			Actor.startLayers[k] = GameScreen2.dataStream.readByte();
			Actor.stepSpeed[k] = readPackedValue();
			Actor.speedsY[k] = readPackedValue();
			Actor.fallSpeed[k] = GameScreen2.dataStream.readByte();
			Actor.widths[k] = GameScreen2.dataStream.readByte() * 10000;
			Actor.heights[k] = GameScreen2.dataStream.readByte() * 10000;
			Actor.kinds[k] = GameScreen2.dataStream.readByte();
			Actor.modes[k] = GameScreen2.dataStream.readByte();
			Actor.moveTypes[k] = GameScreen2.dataStream.readByte();
			final int[] array = new int[GameScreen2.dataStream.readByte()];
			for (int l = 0; l < array.length; ++l) {
				array[l] = (GameScreen2.dataStream.readByte() & 0xFF);
			}
			Actor.sequences[k] = array;
			// Frame delays are stored as a byte times 10 ms.
			Actor.frameDelays[k] = GameScreen2.dataStream.readByte() * 10;
		}
	}
	
	/**
	 * High × 100 + low of two signed stream bytes: bytes 3, 20 give 320.
	 */
	private static int readPackedValue() throws IOException {
		return GameScreen2.dataStream.readByte() * 100 + GameScreen2.dataStream.readByte();
	}
	
	private static Sprite readActor() throws IOException {
		// Type byte 76 reads an Enemy. Any other byte yields null and reads nothing more for that
		// entry.
		switch (GameScreen2.dataStream.readByte()) {
			case 76: {
				final Enemy enemy = new Enemy(GameScreen2.dataStream.readByte(), 10000 * GameScreen2.dataStream.readShort());
				final byte byte1 = GameScreen2.dataStream.readByte();
				enemy.allocFrames(byte1);
				for (int i = 0; i < byte1; ++i) {
					enemy.setFrame(i, GameScreen2.dataStream.readByte());
				}
				final byte byte2 = GameScreen2.dataStream.readByte();
				enemy.allocPath(byte2);
				for (int j = 0; j < byte2; ++j) {
					// Each path point is a byte, then a byte scaled by screenCols × 10000 /
					// screenRows, then a packed value times 10000. With 11 columns and 13 rows, a
					// byte of 5 gives 42,307.
					enemy.setPathPoint(j, GameScreen2.dataStream.readByte(), GameScreen2.dataStream.readByte() * GameScreen2.screenCols * 10000 / GameScreen2.screenRows, readPackedValue() * 10000);
				}
				return enemy;
			}
			default: {
				return null;
			}
		}
	}
}
