/*
 * Runs the MIDlet's screen loop on its own thread. Each frame it clamps the elapsed time, runs the
 * current screen's handler unless paused or failed, applies any change of the pending soft-key
 * state, repaints, and waits so frames are at least 20 ms apart. Screens form a small state
 * machine in update: initState sets up the new screen on the frame after a switch, and
 * disposeState tears down the old one. A separate stack of byte codes, driven by pushState and
 * popState from those setups and teardowns, decides which soft-key icons show. Key events become
 * bit masks, and keysPressed lasts one frame because run clears it after each update.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class GameScreen extends GameCanvas implements Runnable, PlayerListener {
    /**
     * When set, playerUpdate restarts a track at its end instead of stopping and releasing it.
     */
    public static boolean looping;
    public static FilaoFriedChicken midlet;
    /**
     * Offset of the panel within the screen, centred by layoutPanel.
     */
    private static int offsetX, offsetY;
    public static int panelWidth, centerX, halfWidth;
    private static int panelHeight;
    public static int centerY, halfHeight;
    public static int screenWidth;
    public static int screenHeight;

    public static GameScreen instance;
    private Thread thread;
    public static boolean hasError;
    public static String errorMessage;
    public static boolean musicEnabled;
    /**
     * -1 means no track.
     */
    public static int currentTrack = -1;
    public static Player player;
    private static boolean suspended;

    /**
     * Soft-key icons for the applied pending state; run sets them.
     */
    public static boolean leftKeyShown;
    public static boolean rightKeyShown;
    /**
     * While set, run holds off applying a change of pending state; initMenu sets it while
     * resources load.
     */
    public static boolean inputLocked;
    /**
     * Loading counter that repaintBar advances, capped at animFrameMax.
     */
    public static int animFrame;
    public static int animFrameMax;
    public static int barX;
    public static int barY;
    public static int barWidth;
    /**
     * Milliseconds since the previous frame, clamped by run to between 1 and 150.
     */
    public static int frameDelta;
    /**
     * Time without input on the title steps, in ms.
     */
    public static int idleTime;
    public boolean paused;
    /**
     * keysDown holds the keys now held; keysPressed holds the keys pressed since the last frame;
     * all use keyToMask bits.
     */
    public static int keysDown;
    public static int keysPressed;
    private static int keysUp;
    private static int keysChanged;

    /**
     * Pending states saved under pendingState; it holds at most 10, and a push beyond that drops
     * the displaced value.
     */
    private static byte[] stateStack = new byte[10];
    private static int stateStackSize;
    /**
     * Screen code for update: 1 runs updateTitle, 2 updateMenu, 3 updateHelp, 4 passes straight to
     * 2, 5 updateCredits.
     */
    public byte state = 1;
    /**
     * Nonzero means the current state's setup runs on the next frame.
     */
    public byte transition;
    public boolean initPending = true;
    /**
     * Soft-key state waiting to be applied by run; 0 means none.
     */
    public static byte pendingState;
    /**
     * Pending state last applied to the soft-key flags.
     */
    private static byte lastState;
    /**
     * lastState at the moment of pausing, put back when run unpauses.
     */
    private byte savedState;
    /**
     * Step in updateTitle; reaching 3 shows the prompt, and 4 leaves the screen.
     */
    public int menuStep;
    /**
     * 0 shows the help screen without its text, 1 shows the scrolling help text.
     */
    public byte submenuStep;

    public int textBackgroundGrey = 100;
    public static final Font font;

    public static long lastTime;
    public static long currentTime;
    public static long elapsedTime;

    /**
     * When set, hideNotify does not pause.
     */
    boolean hidden = false;

    public static String[] menuItems,
                           difficultyItems,
                           levelItems,
                           scoreItems,
                           optionItems;

    public String[] menuLabels;
    public String[] optionLabels;
    /**
     * 0 while the main menu items are listed, 7 while the language list is.
     */
    public static int menuMode;

    private String[] creditLines;

    /**
     * compactWrap is set only when the language code starts with "zh"; the code needs at least two
     * characters.
     */
    private static void initLanguageFlag() {
        char[] code = GameData.localeCodes[GameData.language].toCharArray();
        TextMenu.compactWrap = code[0] == 'z' && code[1] == 'h';
    }

    // Picks the first language whose code is a prefix of the device locale.
    private static boolean detectLocale() {
        String locale;
        if ((locale = System.getProperty("microedition.locale")) != null) {
            char[] target = locale.toCharArray();
            for (int i = 0; i < GameData.localeCodes.length; i++) {
                char[] code = GameData.localeCodes[i].toCharArray();
                // A code "en" would match the locale "en-US" because its two characters equal the
                // locale's first two; list order decides when several codes match.
                if (target.length >= code.length) {
                    int j;
                    for (j = 0; j < code.length && target[j] == code[j]; j++) {}
                    if (j >= code.length) {
                        GameData.language = (byte)i;
                        initLanguageFlag();
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Acts only on endOfMedia and only while the static player exists; exceptions from the player
     * are ignored.
     */
    public void playerUpdate(final Player player, final String event, final Object eventData) {
        try {
            if (GameScreen.player != null && event.equals("endOfMedia")) {
                if (GameScreen.looping) {
                    player.start();
                    return;
                }
                // Clears currentTrack so that unpausing in run does not replay the finished track.
                GameScreen.currentTrack = -1;
                player.stop();
                player.deallocate();
            }
        }
        catch (Exception e) {}
    }

    /**
     * Sets instance, which repaintBar uses. Saved settings are tried first, then the device
     * locale; if neither gives a language, chooseLanguage makes initLanguage open the language
     * list.
     */
    public GameScreen(final FilaoFriedChicken midlet) {
        super(false);
        super.setFullScreenMode(true);
        GameScreen.instance = this;
        GameScreen.midlet = midlet;
        GameScreen.screenWidth = super.getWidth();
        GameScreen.screenHeight = super.getHeight();
        GameScreen.suspended = false;
        GameScreen.errorMessage = null;
        GameScreen.hasError = false;
        layoutPanel(GameScreen.screenWidth, GameScreen.screenHeight);
        if (!SpriteSheet.loadSettings() && !detectLocale()) {
            GameData.chooseLanguage = true;
        }
        initLanguageFlag();
        GameScreen.stateStackSize = 0;
        GameScreen.pendingState = 0;
        GameScreen.lastState = 0;
        GameScreen.leftKeyShown = false;
        GameScreen.rightKeyShown = false;
        SpriteSheet.initialize();
    }

    static {
        menuMode = 0;
        font = GameData.defaultFont;
    }
    
    /**
     * Centres the panel in the screen and places a 3-pixel bar 18 px from the bottom; for 240x320:
     * halves 120 and 160, offsets 0, centre (120,160), bar width 224, bar x 8, bar y 302.
     */
    private static void layoutPanel(final int w, final int h) {
        GameScreen.panelWidth = w;
        GameScreen.panelHeight = h;
        halfWidth = (panelWidth >> 1); halfHeight = (panelHeight >> 1); offsetX = (screenWidth - panelWidth >> 1); offsetY = (screenHeight - panelHeight >> 1); centerX = offsetX + halfWidth; centerY = offsetY + halfHeight; barWidth = screenWidth - 16; barX = centerX - (barWidth >> 1); barY = screenHeight - 18;
    }

    /**
     * The panel follows the new screen size.
     */
    protected void sizeChanged(final int w, final int h) {
        GameScreen.screenWidth = w;
        GameScreen.screenHeight = h;
        layoutPanel(w, h);
    }

    /**
     * Zero is never stored, so pops come back to the last nonzero state; pushing 6 then 7 leaves
     * stack {6} and pending 7.
     */
    public static void pushState(final byte newState) {
        if (GameScreen.pendingState != 0) {
            if (GameScreen.stateStackSize < 10) {
                GameScreen.stateStack[GameScreen.stateStackSize++] = GameScreen.pendingState;
            }
        }
        GameScreen.pendingState = newState;
    }

    /**
     * From stack {6} with pending 7, one pop gives 6 and a second gives 0; it returns false only
     * when both are already empty.
     */
    public static boolean popState() {
        if (GameScreen.stateStackSize > 0) {
            GameScreen.pendingState = GameScreen.stateStack[--GameScreen.stateStackSize];
            return true;
        }
        if (GameScreen.pendingState != 0) {
            GameScreen.pendingState = 0;
            return true;
        }
        return false;
    }

    /**
     * Runs once per pause; an already paused screen is left alone.
     */
    public final synchronized void pause() {
        if (!GameScreen.suspended && !this.paused) {
            clearKeys();
            this.paused = true;
            this.savedState = GameScreen.lastState;
            // The track number is kept across stopMusic and put back, so run can restart it on
            // unpause.
            int track = GameScreen.currentTrack;
            SpriteSheet.stopMusic();
            GameScreen.currentTrack = track;
            // State 7 shows only the left soft-key icon while paused.
            pushState((byte)7);
        }
    }

    /**
     * Only clears keys; unpausing happens in run on a key press.
     */
    public final synchronized void resume() {
        if (!GameScreen.suspended) {
            clearKeys();
        }
    }

    public final void start() {
        (this.thread = new Thread(this)).start();
    }

    /**
     * Nulling thread ends the loop in run after the current frame, and run then calls exitGame.
     */
    public final void stop() {
        this.thread = null;
        SpriteSheet.stopMusic();
    }

    /**
     * Repaints only the bar area and waits for the paint through serviceRepaints, so the bar
     * updates even while loading holds up the loop.
     */
    public static void repaintBar() {
        if (GameScreen.animFrame < GameScreen.animFrameMax) {
            ++GameScreen.animFrame;
        }
        instance.repaint(barX, barY, barWidth, 3);
        instance.serviceRepaints();
    }

    public void run() {
        while (thread != null) {
            // A 400 ms stall counts as 150, and two frames in the same millisecond count as 1.
            frameDelta = (int)((currentTime = System.currentTimeMillis()) - lastTime);
            lastTime = currentTime;
            if (frameDelta < 1) {
                frameDelta = 1;
            } else if (frameDelta > 150) {
                frameDelta = 150;
            }
            elapsedTime += frameDelta;
            // After an error, only fire or the left soft key (0x10, 0x20) act: they exit.
            if (hasError) {
                if ((keysPressed & 0x10) != 0 || (keysPressed & 0x20) != 0) {
                    midlet.exitGame();
                }
            } else if (paused) {
                if ((keysPressed & 0x10) != 0 || (keysPressed & 0x20) != 0) {
                    // Pops the 7 pushed by pause, then sets back the state saved when the pause
                    // began.
                    popState();
                    pendingState = savedState;
                    clearKeys();
                    paused = false;
                    if (currentTrack != -1) {
                        SpriteSheet.playMusic(currentTrack, musicEnabled);
                    }
                }
            } else {
                // Any exception from a screen handler stops further updates and keeps its text in
                // errorMessage.
                try {
                    update();
                } catch (final Exception e) {
                    hasError = true;
                    errorMessage = e.toString();
                }
            }
            keysPressed = 0;
            // State changes wait while inputLocked is set. Each state sets which soft-key icons show:
            // 2/3/6/8 both, 4/5/11 right only, 7 left only, any other neither.
            if (GameScreen.lastState != GameScreen.pendingState && !GameScreen.inputLocked) {
                GameScreen.leftKeyShown = false;
                GameScreen.rightKeyShown = false;
                GameScreen.lastState = 0;
                switch (GameScreen.lastState = GameScreen.pendingState) {
                    case 2:
                    case 3:
                    case 6:
                    case 8: {
                        GameScreen.leftKeyShown = true;
                        GameScreen.rightKeyShown = true;
                        break;
                    }
                    case 4:
                    case 5:
                    case 11: {
                        GameScreen.leftKeyShown = false;
                        GameScreen.rightKeyShown = true;
                        break;
                    }
                    case 7: {
                        GameScreen.leftKeyShown = true;
                        GameScreen.rightKeyShown = false;
                        break;
                    }
                }
                GameScreen.lastState = GameScreen.pendingState;
            }
            // The whole screen is repainted every frame.
            repaint(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            serviceRepaints();
            // Yields until 20 ms have passed since the frame began, so there are at most about 50
            // frames per second.
            do {
                Thread.yield();
            } while (System.currentTimeMillis() - currentTime < 20L);
        }
        midlet.exitGame();
    }

    /**
     * Losing visibility pauses, unless hidden is set.
     */
    protected synchronized void hideNotify() {
        if (!hidden) {
            pause();
        }
    }

    protected synchronized void showNotify() {
        resume();
    }

    /**
     * Unmapped keys change nothing; a press stays in keysPressed until run clears it, even if the
     * key is released first.
     */
    protected void keyPressed(final int keyCode) {
        int mask;
        if ((mask = this.keyToMask(keyCode)) != 0) {
            GameScreen.keysDown |= mask;
            GameScreen.keysPressed |= mask;
            GameScreen.keysChanged |= mask;
        }
    }

    /**
     * Releasing clears only keysDown.
     */
    protected void keyReleased(final int keyCode) {
        final int mask = this.keyToMask(keyCode);
        GameScreen.keysDown &= ~mask;
        if (mask != 0) {
            GameScreen.keysUp |= mask;
        }
    }

    /**
     * Number keys, star and hash set one bit each from 0x80 to 0x40000; soft keys -6 and -7 set
     * 0x20 and 0x40; the game actions UP, DOWN, LEFT, RIGHT and FIRE set 0x1, 0x2, 0x4, 0x8 and
     * 0x10. A number key that the device also maps to an action gets both bits, e.g. a 2 mapped to
     * UP gives 0x801.
     */
    private int keyToMask(final int keyCode) {
        int mask = 0;
        // soft keys are not mapped to game actions
        boolean softKey = false;
        switch (keyCode) {
        case 35: {
            mask |= 0x100;
            break;
        }
        case 42: {
            mask |= 0x80;
            break;
        }
        case 48: {
            mask |= 0x200;
            break;
        }
        case 49: {
            mask |= 0x400;
            break;
        }
        case 50: {
            mask |= 0x800;
            break;
        }
        case 51: {
            mask |= 0x1000;
            break;
        }
        case 52: {
            mask |= 0x2000;
            break;
        }
        case 53: {
            mask |= 0x4000;
            break;
        }
        case 54: {
            mask |= 0x8000;
            break;
        }
        case 55: {
            mask |= 0x10000;
            break;
        }
        case 56: {
            mask |= 0x20000;
            break;
        }
        case 57: {
            mask |= 0x40000;
            break;
        }
        case -6: {
            softKey = true;
            mask |= 0x20;
            break;
        }
        case -7: {
            softKey = true;
            mask |= 0x40;
            break;
        }
        }
        // Soft keys never get game-action bits.
        if (!softKey) {
            switch (this.getGameAction(keyCode)) {
            case 6: {
                mask |= 0x2;
                break;
            }
            case 1: {
                mask |= 0x1;
                break;
            }
            case 2: {
                mask |= 0x4;
                break;
            }
            case 5: {
                mask |= 0x8;
                break;
            }
            case 8: {
                mask |= 0x10;
                break;
            }
            }
        }
        return mask;
    }

    /**
     * Drops all key state so that a press from before does not act afterwards.
     */
    public static void clearKeys() {
        GameScreen.keysChanged = 0;
        GameScreen.keysUp = 0;
        GameScreen.keysDown = 0;
        GameScreen.keysPressed = 0;
    }

    /**
     * The first frame after a change runs the setup in initState instead of the handler. A nonzero
     * handler result runs the teardown in disposeState for the old state, then switches; the setup
     * follows on the next frame.
     */
    public void update() {
        byte nextState = 0;
        if (initPending || transition != 0) {
            initState();
            transition = 0;
            initPending = false;
        } else {
            switch (state) {
            case 1: {
                nextState = updateTitle();
                break;
            }
            case 2: {
                nextState = updateMenu();
                break;
            }
            case 3: {
                nextState = updateHelp();
                break;
            }
            // State 4 has no setup or teardown and passes straight to 2, so after help returns 4
            // the state reaches 2 two frames later.
            case 4: {
                nextState = 2;
                break;
            }
            case 5: {
                nextState = updateCredits();
                break;
            }
            }
            if (nextState != 0) {
                transition = 1;
                disposeState();
                state = nextState;
            }
        }
    }

    /**
     * A state with no case, such as 4, only gets the key clear, which stops a key that ended the
     * last screen from acting on the new one.
     */
    public void initState() {
        switch (state) {
        case 1: {
            initMenu();
            break;
        }
        case 5: {
            initCredits();
            break;
        }
        case 2: {
            initLanguage();
            break;
        }
        case 3: {
            initHelp();
            break;
        }
        }
        clearKeys();
    }

    /**
     * Each teardown undoes its setup; state 4 has none.
     */
    public void disposeState() {
        switch (state) {
        case 1: {
            SpriteSheet.releaseAll();
            break;
        }
        case 5: {
            disposeCredits();
            break;
        }
        case 2: {
            disposeLanguage();
            break;
        }
        case 3: {
            exitMenu();
            break;
        }
        }
        System.gc();
    }

    /**
     * inputLocked keeps run from applying soft-key changes while the two resources load;
     * animFrameMax 6 caps the counter that repaintBar advances.
     */
    public void initMenu() {
        // Paints the screen before the blocking loads begin.
        repaint(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        serviceRepaints();
        GameScreen.inputLocked = true;
        GameScreen.animFrame = 0;
        GameScreen.animFrameMax = 6;
        SpriteSheet.loadResource(127);
        SpriteSheet.loadResource(125);
        GameScreen.inputLocked = false;
        GameScreen.idleTime = 0;
        SpriteSheet.setFillColor(100, 100, 100);
        TextMenu.setArrowSize(5, 5);
        TextMenu.setArrowHighlightColor(255, 255, 255);
        TextMenu.setArrowColor(100, 100, 100);
        TextMenu.setSelectionColor(255, 0, 0);
        TextMenu.focusR = 255;
        TextMenu.focusG = 255;
        TextMenu.focusB = 0;
    }

    public static void stopSound() {
        SpriteSheet.releaseAll();
    }

    public byte updateTitle() {
        boolean advance = false;
        switch (this.menuStep) {
        case 3: {
            TextMenu.scrollText(GameScreen.keysPressed, GameScreen.frameDelta);
            // 0x30 (fire or left soft key) accepts and 0x40 (right soft key) declines; both pop
            // the 2 pushed at step 3.
            if ((GameScreen.keysPressed & 0x30) != 0) {
                popState();
                GameData.optionAccepted = true;
                TextMenu.clearText();
                advance = true;
            } else if ((GameScreen.keysPressed & 0x40) != 0) {
                popState();
                GameData.optionAccepted = false;
                TextMenu.clearText();
                advance = true;
            }
            break;
        }
        default: {
            // Steps 0 to 2 each advance after 3000 ms idle or on any key.
            if ((GameScreen.idleTime += GameScreen.frameDelta) >= 3000 || GameScreen.keysPressed != 0) {
                GameScreen.idleTime = 0;
                advance = true;
                break;
            }
            break;
        }
        }
        if (advance) {
            ++this.menuStep;
            // Step 3 shows the prompt text with both soft keys, and step 4 leaves for state 2;
            // with no keys pressed, the prompt appears after about 9 s.
            if (this.menuStep == 3) {
                GameScreen.drawText(TextMenu.wrapText(SpriteSheet.getText(GameData.promptText), GameScreen.panelWidth, GameScreen.font));
				pushState((byte)2);
            }
            if (this.menuStep >= 4) {
                return 2;
            }
        }
        return 0;
    }

    public static void drawMenu(final String[] array, final int extraSpacing, final int dimThreshold) {
        // Top gap is 43 minus the font height. With a 15 px font: gap 28, spacing extraSpacing + 24.
        // A final argument of -1 leaves every item undimmed.
        final int top = 39 - GameScreen.font.getHeight() + 4;
        TextMenu.lineSpacing = extraSpacing + top - 4;
        if (dimThreshold == -1) {
            TextMenu.initList(array, offsetX, offsetY + top, GameScreen.panelWidth, GameScreen.panelHeight, 1, GameScreen.font, 255, 204, 0, 0, true);
            // With no dimming, the threshold is set past the last item.
            TextMenu.dimThreshold = array.length;
        } else {
            TextMenu.initDimmedList(array, offsetX, offsetY + top, GameScreen.panelWidth, GameScreen.panelHeight, 1, GameScreen.font, 255, 204, 0, 200, 200, 200, 0, true, dimThreshold);
        }
    }

    /**
     * Full-panel white text with no extra line spacing.
     */
    public static void drawText(final String[] array) {
        TextMenu.lineSpacing = 0;
        TextMenu.initText(array, offsetX, offsetY, GameScreen.panelWidth, GameScreen.panelHeight, 7, GameScreen.font, 255, 255, 255, 0x0, true);
    }

    /**
     * Drops the current strings before building them again.
     */
    public final void loadAll() {
        unloadStrings();
        loadStrings();
    }

    public void loadStrings() {
        // menuItems gets a fresh array holding these six texts in this order.
        final String[] array = { SpriteSheet.getText(GameData.firstMenuText), SpriteSheet.getText(GameData.secondMenuText), SpriteSheet.getText(GameData.thirdMenuText), SpriteSheet.getText(GameData.fourthMenuText), SpriteSheet.getText(GameData.fifthMenuText),  SpriteSheet.getText(GameData.helpText)};
        GameScreen.menuItems = new String[array.length];
        for (int i = 0; i < array.length; ++i) {
            GameScreen.menuItems[i] = array[i];
        }
        String[] menuItemsA = {SpriteSheet.getText(GameData.promptText), null,null,null};
        String[] menuItemsB1 = {SpriteSheet.getText(GameData.headerText),SpriteSheet.getText(GameData.promptText),SpriteSheet.getText(GameData.promptText)};
    }

    /**
     * Clears the string arrays and asks the runtime for a garbage collection.
     */
    private void unloadStrings() {
        GameScreen.menuItems = null;
        GameScreen.difficultyItems = null;
        GameScreen.levelItems = null;
        GameScreen.scoreItems = null;
        this.menuLabels = null;
        System.gc();
    }

    /**
     * Both the selection and the focus start at the current language index.
     */
    public void showLanguageMenu() {
        GameScreen.menuMode = 7;
        GameScreen.drawMenu(this.optionLabels, 5, -1);
        TextMenu.selectItem(GameData.language);
        TextMenu.focusIndex = (GameData.language);
    }

    /**
     * Only one branch runs: the language list with state 7 when chooseLanguage is set, otherwise
     * the menu items with state 6. Music 44 starts in both cases.
     */
    public void initLanguage() {
        loadStrings();
        this.submenuStep = 0;
        final String[] array = new String[GameData.languageNames.length];
        for (int i = 0; i < GameData.languageNames.length; ++i) {
            array[i] = GameData.languageNames[i];
        }
        this.optionLabels = array;
        if (GameData.chooseLanguage) {
            showLanguageMenu();
            pushState((byte)7);
        }
        if (!GameData.chooseLanguage) {
            GameScreen.drawMenu(GameScreen.menuItems, 0, -1);
            GameScreen.menuMode = 0;
            pushState((byte)6);
        }
        SpriteSheet.loadMusic(44);
        SpriteSheet.playMusic(44, true);
    }

    /**
     * Pops the 6 or 7 pushed by initLanguage.
     */
    public final void disposeLanguage() {
        popState();
        TextMenu.clearList();
        unloadStrings();
        this.optionLabels = null;
        SpriteSheet.stopMusic();
        SpriteSheet.preload(131);
    }

    public byte updateMenu() {
        return 0;
    }

    public byte updateHelp()
	{
		if(this.submenuStep == 1)
		{
			TextMenu.scrollText(GameScreen.keysPressed, GameScreen.frameDelta);
			// Fire or the left soft key closes help and returns 4; the right soft key closes the
			// text and goes back to step 0.
			if ((keysPressed & 0x20) != 0||(keysPressed & 0x10) != 0)
			{               
				popState();
				TextMenu.clearText();
				return 4;
			} 
			if ((GameScreen.keysPressed & 0x40) != 0) 
			{
				popState();
				TextMenu.clearText();
				this.submenuStep = 0;
			}                  
		}
		else
		{
			// The right soft key opens the wrapped help text and pushes 2 so that both soft keys
			// show.
			if ((GameScreen.keysPressed & 0x40) != 0) {
				final String[] wrapText = TextMenu.wrapText(SpriteSheet.getText(GameData.helpText), GameScreen.panelWidth, GameScreen.font);
				this.submenuStep = 1;
				drawText(wrapText);
				pushState((byte)2);
			}
		}
		return 0;		
	}
    /**
     * State 4 shows only the right soft key; exitMenu pops it when help is left.
     */
    public void initHelp() {
		this.submenuStep = 0;
		pushState((byte)4);
    }

    public void exitMenu()
	{
		popState();
	}

    /**
     * compactWrap is off only while the fixed credits text is wrapped, then restored, so the
     * language setting does not change how the credits wrap.
     */
    public void initCredits() {
        final boolean compactWrap = TextMenu.compactWrap;
        TextMenu.compactWrap = false;
        this.creditLines = TextMenu.wrapText("GameTest=v01.03.02==Developed by Example Games",
           GameScreen.panelWidth, GameScreen.font);
        TextMenu.compactWrap = compactWrap;
        drawText(this.creditLines);
        pushState((byte)7);
    }

    /**
     * Pops the 7 pushed by initCredits.
     */
    public final void disposeCredits() {
        popState();
        this.creditLines = null;
        TextMenu.clearText();
    }

    /**
     * Fire or the left soft key returns to state 2; other keys only scroll the text.
     */
    public byte updateCredits() {
        TextMenu.scrollText(GameScreen.keysPressed, GameScreen.frameDelta);
        if ((GameScreen.keysPressed & 0x20) != 0 || (GameScreen.keysPressed & 0x10) != 0) {
            return 2;
        }
        return 0;
    }

    public void paint(final Graphics graphics) {

    }
}
