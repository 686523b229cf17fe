/*
 * Keeps the game's shared state and fixed tables in static members: saved progress, resource
 * slots, fonts, per-language text, a frame table and a sine table. saveState and loadState move
 * GameCanvas's two unlock bytes, the three bestScores (as big-endian ints through writeInt and
 * readInt), the chooseLanguage flag and the language byte to and from one 16-byte record whose
 * size getSaveSize reports, while the caller owns the buffer and its storage. Each text array has
 * five entries in languageCodes order, and textTable gathers them so a text index and the language
 * byte together pick one string. images, frameCounts and resourceData are indexed by a file's
 * position in resourceFileNames. sineTable covers one full period in 200 entries scaled to 32767,
 * so entry 50 is the peak and entry 25 is 23170, about 0.7071 of it.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameData {
    /**
     * Writes value as four bytes, most significant first, into array[offset] through array[offset
     * + 3], and readInt reverses it. For 1000 (0x000003E8) the bytes are 0, 0, 3 and 0xE8, which
     * Java holds as -24. The array must have room for all four bytes, or an
     * ArrayIndexOutOfBoundsException is thrown, possibly after the earlier bytes were already
     * written.
     */
    private static void writeInt(int value, byte[] array, int offset) {
        // For a negative value the arithmetic shift leaves sign bits above bit 7, but the byte
        // cast keeps only the low eight bits: -1 gives 0xFF in all four places, which readInt
        // turns back into -1.
        array[offset]     = (byte)((value & 0xFF000000) >> 24);
        array[offset + 1] = (byte)((value & 0x00FF0000) >> 16);
        array[offset + 2] = (byte)((value & 0x0000FF00) >>  8);
        array[offset + 3] = (byte)((value & 0x000000FF)      );
    }
    /**
     * Rebuilds a big-endian int from the four bytes at offset. Each byte is masked with 0xFF
     * before shifting because Java bytes are signed: without the mask, byte 0xE8 would widen to
     * 0xFFFFFFE8 and its sign bits would cover the higher bytes, so 0, 0, 3, 0xE8 would read as
     * -24 instead of 1000.
     */
    public static int readInt(byte[] array, int offset) {
        return ((array[offset + 3]& 0xFF)       ) |
               ((array[offset + 2]& 0xFF) <<  8) |
               ((array[offset + 1]& 0xFF) << 16) |
               ((array[offset    ]& 0xFF) << 24);
    }
    /**
     * Length of the record that saveState writes and loadState reads: 2 unlock bytes at offsets 0
     * and 1, 12 bytes for three 4-byte scores at 2 to 13, then the chooseLanguage and language
     * bytes at 14 and 15, giving 16. A change to the layout must change this sum and both methods
     * together.
     */
    public static int getSaveSize() {
        return /* unlocks 2 bytes + */2 + 3 * 4 + /* chooseLanguage + language 2 bytes  */ 2;
    }
    /**
     * Inverse of saveState and bound to the same offsets: 0 difficulty, 1 level, 2..13 the three
     * scores, 14 chooseLanguage, 15 language. The array must hold
     * at least getSaveSize() bytes. Nothing is range-checked, so the stored values are taken as
     * they are.
     */
    public static void loadState(byte[] bytes) {
        GameCanvas.unlockedDifficulty = bytes[0] ;
        GameCanvas.unlockedLevel      = bytes[1] ;
        // Score i sits at 2 + 4 * i, so the three scores start at offsets 2, 6 and 10, and the
        // last one ends at 13, just before the flag byte.
        for (int i = 0; i < 3; i++) {
            bestScores[i] = readInt(bytes, 2 + 4 * i);
        }
        // Only exactly 1 sets the flag; 0 or any other byte clears it.
        chooseLanguage = (bytes[14] == 1) ;
        // Any byte value is accepted here; 5 or more, or a negative byte, lies outside the five
        // entries of languageCodes and of every text array.
        language       = bytes[15] ;
    }
    /**
     * Fills the first 16 bytes of the caller's array in the layout loadState reads; bytes past
     * offset 15 are left alone and nothing is written to storage here, so the caller must keep the
     * array itself. soundOn is not part of the record. The array must hold at least getSaveSize()
     * bytes.
     */
    public static void saveState(byte[] bytes) {
        // The two unlock fields and language are bytes, so they are stored as they are.
        bytes[0] = GameCanvas.unlockedDifficulty;
        bytes[1] = GameCanvas.unlockedLevel;
        // Each score goes through writeInt at offset 2 + 4 * i; a best score of 1000 in slot 1
        // becomes the bytes 0, 0, 3, 0xE8 at offsets 6 to 9.
        for (int i = 0; i < 3; i++) {
            writeInt(bestScores[i], bytes, 2 + 4 * i);
        }
        // Writes only 0 or 1, which loadState turns back into false or true; Java has no cast from
        // boolean to byte, so the conditional picks the number.
        bytes[14] = (byte)(chooseLanguage ? 1 : 0) ;
        bytes[15] = language ;
    }

    /**
     * Zeroes the three scores in memory only; a record saved earlier keeps the old scores until
     * saveState fills an array again and the caller stores it.
     */
    public static void resetBestScores() {
        for (int i = 0; i < 3; i++) {
            bestScores[i] = 0;
        }
    }
    // resources
    public static Image[]  images      = new Image[39];
    /**
     * Same 39-slot length as images, so one index can address both; every count starts at 0 and
     * every image at null until assigned.
     */
    public static int[]    frameCounts = new int[39];
    /**
     * One slot per entry of resourceFileNames (41), so unlike images it also has room for the
     * sound file at 39 and the data file at 40; every inner array starts null.
     */
    public static byte[][] resourceData   = new byte[41][];
    /**
     * Passes the three colour components to Gfx.setColor, then fills the rectangle from the origin
     * to the canvas size. The size is read from GameCanvas on each call, so the fill follows
     * whatever those fields hold at that moment; if either is zero or less, fillRect draws
     * nothing.
     */
    public static void fillScreen(Graphics g, int red, int green, int blue) {
        Gfx.setColor(g, red, green, blue);

        // fill the whole canvas with the current colour
        g.fillRect(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
    }
    /**
     * Plain, medium-sized system font created during class initialization; the field is not final,
     * so it can be replaced, but defaultFont keeps whichever object this held at that time.
     */
    public static Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                                                                   Font.SIZE_MEDIUM);
    /**
     * Requests the same face and size as mediumFont with bold style, so switching between the two
     * changes only the weight asked for.
     */
    public static Font boldFont   = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                                                                   Font.SIZE_MEDIUM);
    /**
     * Copies the reference in mediumFont at class initialization, relying on mediumFont being
     * declared above, since static fields initialize in textual order; assigning a new font to
     * mediumFont later does not change this final field.
     */
    public static final Font defaultFont = mediumFont;

    // the results of these calls are not kept
    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        new Random(System.currentTimeMillis());
    }

    /**
     * levelUnlocked and difficultyUnlocked are not allocated in this class; they stay null until
     * something assigns them.
     */
    public static boolean[] levelUnlocked;

    public static boolean[] difficultyUnlocked;

    /**
     * Three slots, matching the loop bound 3 in loadState, saveState and resetBestScores and the 3
     * * 4 bytes in getSaveSize; changing the count means changing all of them and moving the flag
     * and language offsets.
     */
    public static int[] bestScores = new int[3];

    /**
     * Neither written by saveState nor read by loadState, so it is not part of the saved record
     * and starts false when the class loads.
     */
    public static boolean soundOn;
    /**
     * Index into the five per-language entries, in languageCodes order; it is saved at offset 15
     * and starts at 0, the "en" slot.
     */
    public static byte language;

    /**
     * The position of each code is its language index: 0 en, 1 fr, 2 de, 3 it, 4 es. Every text
     * array follows this same order with five entries, so adding a language means adding an entry
     * to each of them and to languageNames.
     */
    public static final String[] languageCodes = {
        "en",
        "fr",
        "de",
        "it",
        "es",
    };

    /**
     * Aligned with languageCodes by index; each name is written in its own language, so this list
     * reads the same whatever language is selected.
     */
    public static final String[] languageNames = {
        "English",
        "Français",
        "Deutsch",
        "Italiano",
        "Español",
    };

    /**
     * True before any record is loaded; loadState replaces it with the value stored at byte 14,
     * and saveState writes it back there as 1 or 0.
     */
    public static boolean chooseLanguage = true;

    /**
     * 53 rows of six shorts. The last column is 0 in every row, and -1 appears only in the fourth
     * and fifth columns, never in both within one row. Rows with the same first value are
     * contiguous; within the six rows starting with 29, each third-column value equals the
     * previous row's third plus fifth values: 0, 17, 33, 50, 67, 77.
     */
    public static final short frameTable[][] = {
        {19,    0,   0, 15, 15,  0},
        {19,   15,   0, 14, -1,  0},
        {20,   19,   0, 16, -1,  0},
        {20,    0,   0, 19, 20,  0},
        {27,    0,   0, 16, -1,  0},
        {27,   16,   0, 14, -1,  0},
        {28,   42,   0, 13, 16,  0},
        {28,    0,   0, 15, 16,  0},
        {28,   15,   0, 13, -1,  0},
        {28,   28,   0, 13, -1,  0},
        {30,    0,   0, 18, 24,  0},
        {30,    0,  24, -1, 21,  0},
        {31,    0,  24, -1, 23,  0},
        {31,    0,   0, -1, 24,  0},
        {32,   18,   0, 13, 17,  0},
        {32,    0,   0, 18, -1,  0},
        {38,    8,  26,  5,  4,  0},
        {38,    0,  11,  8,  9,  0},
        {38,   12,   0,  2, 26,  0},
        {38,    0,   0, 12, 11,  0},
        {38,    0,  20,  8,  9,  0},
        {22,    0,   0, 16, -1,  0},
        {22,   16,   0, 13, -1,  0},
        {22,   29,   0, 13, 20,  0},
        {23,    0,   0, 14, -1,  0},
        {23,   14,   0, 15, 15,  0},
        {24,    0,   0, -1, 22,  0},
        {24,    0,  22, 12, 16,  0},
        {25,   16,   0, 16, -1,  0},
        {25,    0,   0, 16, -1,  0},
        {33,    0,  13, 13, 14,  0},
        {33,   13,  15, 13, 13,  0},
        {33,   14,   0, 12, 15,  0},
        {33,    0,   0, 14, 13,  0},
        {34,   23,  17, 11, 13,  0},
        {34,    0,  16, 11, 14,  0},
        {34,   11,  17, 11, 13,  0},
        {34,   43,   0, 10, 15,  0},
        {34,   35,  16, 10, 14,  0},
        {34,   16,   0, 13, 15,  0},
        {34,   45,  16, 11, 14,  0},
        {34,   29,   0, 12, 15,  0},
        {34,    0,   0, 16, 16,  0},
        {29,    0,   0, -1, 17,  0},
        {29,    0,  17, -1, 16,  0},
        {29,    0,  33, -1, 17,  0},
        {29,    0,  50, -1, 17,  0},
        {29,    0,  67, -1, 10,  0},
        {29,    0,  77, -1, 11,  0},
        {26,   19,   0, 15, -1,  0},
        {26,    0,   0, 19, -1,  0},
        {21,   17,   0, 12, 13,  0},
        {21,    0,   0, 17, -1,  0},
    };

    /////////////////////////////////////////////////////////////////////////////
    /// Text
    /////////////////////////////////////////////////////////////////////////////

    public final static String[] quitLabels = {
        "Quit",
        "Quitter",
        "Beenden",
        "Esci",
        "Abandonar"
    };

    /**
     * Row 1 of textTable, right after quitLabels at row 0; like every text array it holds one
     * string per language in languageCodes order.
     */
    public final static String[] playLabels = {
        "Play",
        "Jouer",
        "Spielen",
        "Gioca",
        "Jugar"
    };

    public final static String[] pauseLabels = {
        "Pause",
        "Pause",
        "Pause",
        "Pausa",
        "Pausa"
    };

    public final static String[] stopLabels = {
        "Stop",
        "Stop",
        "Stopp",
        "Stop",
        "Parar"
    };

    public final static String[] menuLabels = {
        "Menu",
        "Menu",
        "Menü",
        "Menu",
        "Menú"
    };

    public final static String[] networkPrompts = {
        "",  // ENGLISH
        "Utilisation Réseau",
        "",  // GERMAN
        "",  // ITALIAN
        ""   // SPANISH
    };

    public final static String[] updateLevelsPrompts = {
        "",  // ENGLISH
        "Voulez-vous mettre a jour les niveaux ?",
        "",  // GERMAN
        "",  // ITALIAN
        ""   // SPANISH
    };

    public final static String[] refillPrompts = {
        "",  // ENGLISH
        "Vous devez vous remplumer pour continuer à jouer.",
        "",  // GERMAN
        "",  // ITALIAN
        ""   // SPANISH
    };

    public final static String[] subscriptionTitles = {
        "",  // ENGLISH
        "Abonnement",
        "",  // GERMAN
        "",  // ITALIAN
        ""   // SPANISH
    };

    public final static String[] subscriptionMessages = {
        "",  // ENGLISH
        "Afin d'utiliser Electrikkk Paaanix, vous devez être abonné au site Sample Studio.",
        "",  // GERMAN
        "",  // ITALIAN
        ""   // SPANISH
    };

    /**
     * Row 10 of textTable; all five entries hold the same string.
     */
    public final static String[] gameOverLabels = {
        "Game Over",   // ENGLISH
        "Game Over",   // FRENCH
        "Game Over",   // GERMAN
        "Game Over",   // ITALIAN
        "Game Over"    // SPANISH
    };

    public final static String[] bestScoreLabels = {
        "best score:",  // ENGLISH
        "meilleur score : ",  // FRENCH
        "beste punktestand:",  // GERMAN
        "migliore punteggio:",  // ITALIAN
        "mejor puntuación:"  // SPANISH
    };

    public final static String[] scoreLabels = {
        "score:",  // ENGLISH
        "score :",  // FRENCH
        "punktestand:",  // GERMAN
        "punteggio:",  // ITALIAN
        "puntuación:"  // SPANISH
    };

    /**
     * Row 13 of textTable; each entry ends with a space, so text appended to it is set off by one
     * space, e.g. textTable[13][1] followed by 3 reads "Niveau 3".
     */
    public final static String[] levelLabels = {
        "Level ",  // ENGLISH
        "Niveau ",  // FRENCH
        "Level ",  // GERMAN
        "Livello ",  // ITALIAN
        "Nivel "  // SPANISH
    };

    public final static String[] continueLabels = {
        "Cont.",   // ENGLISH
        "Cont.",   // FRENCH
        "Weiter",  // GERMAN
        "Cont.",   // ITALIAN
        "Cont."    // SPANISH
    };

    /**
     * Rows 15 through 30 of textTable run from aperitifLabels to chaserTexts, sixteen consecutive
     * rows in this declaration order.
     */
    public final static String[] aperitifLabels = {
        "Aperitif",   // ENGLISH
        "Apéritif",   // FRENCH
        "Aperitif",   // GERMAN
        "Aperitivo",  // ITALIAN
        "Aperitivo"   // SPANISH
    };

    public final static String[] deadSparrowPattyTexts = {
        "Dead sparrow patty",
        "Bouchées de piaf à la Mort",
        "Spatzenpastete",
        "Pasticcio di passero morto\u00a0",
        "Paté de gorrión muerto"
    };

    public final static String[] poultryVolAuVentTexts = {
        "Poultry vol-au-vent",
        " Vol-au-vent volaillers",
        "Vol-au-Vent mit Geflügelfüllung",
        "Vol-au-vent di pollame",
        "Volován de ave"
    };

    public final static String[] sparrowOwlStuffingTexts = {
        "Sparrow and owl stuffing",
        "Farci de piaf et hiboux",
        "Spatzen- und Eulenfüllung",
        "Ripieno di passero e gufo",
        "Relleno de gorrión y búho"
    };

    public final static String[] crabSparrowWingsTexts = {
        "Crab-style sparrow wings",
        "Ailes de piaf en crabe",
        "Sperlingsflügel auf Krebs",
        "Ali di passero al gambero",
        "Alas de gorrión al estilo cangrejo"
    };

    public final static String[] flambeedDrumsticksTexts = {
        "Flambéed drumsticks with peppers",
        "Pilons flambés au piment",
        "Flambierte Trommelstöcke mit Paprika",
        "Cosce flambé con peperoni",
        "Muslos flameados con pimientos"
    };

    public final static String[] wormSparrowPureeTexts = {
        "Worm and sparrow purée",
        "Purée de ver au piaf",
        "Wurm- und Sperlingspüree",
        "Purè di passero e vermi",
        "Puré de gorrión y gusanos"
    };

    public final static String[] sprinkledBonesTexts = {
        "Sprinkled bones with dog",
        "Os en pluie avec chien",
        "Bestreute Knochen mit Hund",
        "Spezzatino di ossa con cane",
        "Huesos espolvoreados con perro"
    };

    public final static String[] surpriseDessertTexts = {
        "Surprise dessert",
        "Entremet venu d'ailleurs",
        "Überraschungsdessert",
        "Dessert a sorpresa",
        "Postre sorpresa"
    };

    public final static String[] sparrowSlicesTexts = {
        "Fine-chopped sparrow slices",
        "Emincé de piaf haché menu",
        "Feingehackte Spatzenscheiben",
        "Fettine di polpettone di passero",
        "Rebanadas finas de gorrión"
    };

    public final static String[] sparrowFlowerPotTexts = {
        "Sparrow simmered in flower pot",
        "Mitonné de piaf en pot de fleur",
        "Gedünsteter Sperling im Blumentopf",
        "Stufato di passero in argilla",
        "Gorrión hervido en olla de flores"
    };

    public final static String[] cheeseOrDessertTexts = {
        "Cheese or dessert?",
        "Fromage ou dessert ?",
        "Käse oder Dessert?",
        "Formaggio o dolce?",
        "¿Queso o postre?"
    };

    public final static String[] featheryMilleFeuilleTexts = {
        "Feathery mille-feuille pastry",
        "Mille-feuille emplumés",
        "Gefiederte Cremeschnitte",
        "Millefoglie alle piume",
        "Milhojas con plumas"
    };

    public final static String[] stewedSparrowTexts = {
        "Stewed sparrow",
        "Compote de piaf",
        "Spatzeneintopf",
        "Passero stufato",
        "Estofado de gorrión"
    };

    public final static String[] gourmetTrioTexts = {
        "Gourmet trio",
        "Trio gourmand",
        "Gourmet-Trio",
        "Tris goloso",
        "Trío gourmet"
    };

    public final static String[] chaserTexts = {
        "Chaser",
        "Digestif",
        "Digestif",
        "Amaro",
        "Digestivo"
    };
    /**
     * Row 31 of textTable.
     */
    public final static String[] tutorialLabels = {
        "Tutorial",
        "Tutorial",
        "Anleitung",
        "Tutorial",
        "Tutorial"
    };
    /**
     * Rows 32, 33 and 34 of textTable hold mediumLabels, difficultLabels and easyLabels in that
     * order, not easiest first.
     */
    public final static String[] mediumLabels = {
        "Medium",   // ENGLISH
        "Moyen",   // FRENCH
        "Mittel",  // GERMAN
        "Medio",   // ITALIAN
        "Medio"    // SPANISH
    };

    public final static String[] difficultLabels = {
        "Difficult",  // ENGLISH
        "Difficile",  // FRENCH
        "Schwer",     // GERMAN
        "Difficile",  // ITALIAN
        "Difícil"     // SPANISH
    };

    public final static String[] easyLabels = {
        "Easy",       // ENGLISH
        "Facile",     // FRENCH
        "Einfach",    // GERMAN
        "Facile",     // ITALIAN
        "Fácil"       // SPANISH
    };

    /**
     * Rows 35 to 39 of textTable hold the five help lines in the order declared here, from
     * arrowMoveHelpTexts to descendHelpTexts.
     */
    public final static String[] arrowMoveHelpTexts = {
        "Use the <- and -> arrows to move along the wire.",
        "Utilisez les flèches <- et -> pour vous déplacer sur le fil.",
        "Zum Bewegen auf dem Draht die <- und -> Pfeiltasten benutzen.",
        "Usa le frecce <- e -> per muoverti lungo il filo.",
        "Utilice las flechas <- y -> para desplazarse por el cable."
    };

    public final static String[] jumpHelpTexts = {
        "To jump, use the up arrow.",
        "Pour sauter, utilisez la touche du haut.",
        "Zum Springen die Aufwärts-Pfeiltaste benutzen.",
        "Per saltare, freccia in su.",
        "Para saltar, utilice la flecha ascendente."
    };

    public final static String[] longerJumpHelpTexts = {
        "The longer you press the up arrow key, the higher the jump!",
        "Plus vous appuyez longtemps sur la touche du haut, plus le saut sera haut !",
        "Je länger du die Aufwärts-Pfeiltaste drückst, desto höher der Sprung!",
        "Più tieni premuta la freccia in su, più in alto salti!",
        "Cuanto más tiempo apriete la tecla de flecha ascendente, ¡mayor será el salto!"
    };

    public final static String[] climbHelpTexts = {
        "If you jump high enough, you can climb onto the next line up.",
        "Si vous sautez suffisamment haut, vous pouvez grimper sur la ligne  du dessus.",
        "Wenn du hoch genug springst, erreichst du die nächst höhere Leitung.",
        "Se salti abbastanza alto puoi risalire alla linea superiore.",
        "Si salta lo suficiente, podrá subir hasta el siguiente cable."
    };

    public final static String[] descendHelpTexts = {
        "Then use the down arrow to come back down.",
        "Utilisez ensuite la flèche du bas pour redescendre.",
        "Mit der Abwärts-Pfeiltaste gelangst du wieder nach unten.",
        "Puoi usare la freccia in giù per ridiscendere.",
        "Utilice después la flecha descendente para volver a bajar."
    };

    /**
     * Rows 40 to 46 of textTable run from highscoresLabels to languageLabels.
     */
    public final static String[] highscoresLabels = {
        "Highscores",   // ENGLISH
        "Highscores",   // FRENCH
        "Highscores",   // GERMAN
        "Highscores",   // ITALIAN
        "Highscores"    // SPANISH
    };

    public final static String[] optionsLabels = {
        "Options",   // ENGLISH
        "Options",   // FRENCH
        "Optionen",  // GERMAN
        "Opzioni",   // ITALIAN
        "Opciones"   // SPANISH
    };

    public final static String[] helpLabels = {
        "Help",    // ENGLISH
        "Aide",    // FRENCH
        "Hilfe",   // GERMAN
        "Aiuto",   // ITALIAN
        "Ayuda"    // SPANISH
    };

    public final static String[] creditsLabels = {
        "Credits",      // ENGLISH
        "Crédits",      // FRENCH
        "Credits",      // GERMAN
        "Crediti",      // ITALIAN
        "Créditos"      // SPANISH
    };

    public final static String[] soundLabels = {
        "Sound",   // ENGLISH
        "Son",     // FRENCH
        "Sound",   // GERMAN
        "Audio",   // ITALIAN
        "Sonido"   // SPANISH
    };

    public final static String[] vibratorLabels = {
        "Vibrator",  // ENGLISH
        "Vibreur",   // FRENCH
        "Vibration", // GERMAN
        "Vibratore", // ITALIAN
        "Vibrador"   // SPANISH
    };

    public final static String[] languageLabels = {
        "Language",         // ENGLISH
        "Langue",           // FRENCH
        "Sprache",          // GERMAN
        "Lingua",           // ITALIAN
        "Idioma"            // SPANISH
    };

    /**
     * onLabels and offLabels sit next to each other as rows 47 and 48 of textTable.
     */
    public final static String[] onLabels = {
        "On",       // ENGLISH
        "Activé",   // FRENCH
        "Ein",      // GERMAN
        "Attivato", // ITALIAN
        "Activado"  // SPANISH
    };

    public final static String[] offLabels = {
        "Off",          // ENGLISH
        "Désactivé",    // FRENCH
        "Aus",          // GERMAN
        "Disattivato",  // ITALIAN
        "Desactivado"   // SPANISH
    };

    /**
     * Rows 49 to 52 of textTable are yesLabels, noLabels, okLabels and backLabels, in that order.
     */
    public final static String[] yesLabels = {
        "Yes",  // ENGLISH
        "Oui",  // FRENCH
        "Ja",   // GERMAN
        "Sì",   // ITALIAN
        "Sí"    // SPANISH
    };



    public final static String[] noLabels = {
        "No",  // ENGLISH
        "Non", // FRENCH
        "Nein",// GERMAN
        "No", // ITALIAN
        "No"  // SPANISH
    };

    public final static String[] okLabels = {
        "OK",    // ENGLISH
        "OK",    // FRENCH
        "OK",    // GERMAN
        "OK",    // ITALIAN
        "Aceptar"// SPANISH
    };

    public final static String[] backLabels = {
        "Back",     // ENGLISH
        "Retour",   // FRENCH
        "Zurück",   // GERMAN
        "Indietro", // ITALIAN
        "Atrás"     // SPANISH
    };

    public final static String[] sendTexts = {
        "",
        "Envoyer",
        "",
        "",
        ""
    };
    /**
     * Row 54 of textTable, right after sendTexts at 53.
     */
    public final static String[] skipLabels = {
        "Skip",      // ENGLISH
        "Passer",    // FRENCH
        "Überspringen", // GERMAN
        "Passa",     // ITALIAN
        "Saltar"     // SPANISH
    };
    /**
     * Row 55 of textTable. Each language packs its whole text into one string, with a single '='
     * closing each piece and '==' closing each group; the entries differ in length, and the French
     * one has more groups than the others.
     */
    public final static String[] creditsTexts = {
        "Technical support and contacts:=" +
        "©Acme=" +
        "www.acme.example==" +
        "The team of Acme Crew==" +
        "Producer :=" +
        "Alex Martin==" +
        "Graphic designers :=" +
        "Bruno Petit=" +
        "Claire Durand==" +
        "Game Design & Scenario:=" +
        "David Moreau==" +
        "Music :=" +
        "Eric Mercier==" +
        "Programmers:=" +
        "Franck Simon=" +
        "Georges Michel=" +
        "Henri Lefebvre==" +
        "Testers :=" +
        "Ivan Garnier=" +
        "Jules Roux==" +
        "Marketing:=" +
        "Karine Fournier=" +
        "Lucie Bonnet=",
        /////////////
        "Support technique et contacts :=" +
        "©Acme=" +
        "www.acme.example==" +
        "L'équipe de Acme Crew==" +
        "Producteur :=" +
        "Alex Martin==" +
        "Graphistes :=" +
        "Bruno Petit=" +
        "Claire Durand==" +
        "Game Design & Scenario :=" +
        "David Moreau==" +
        "Musique :=" +
        "Eric Mercier==" +
        "Programmeurs :=" +
        "Franck Simon=" +
        "Georges Michel=" +
        "Henri Lefebvre==" +
        "Testeurs :=" +
        "Ivan Garnier=" +
        "Jules Roux==" +
        "Marketing :=" +
        "Karine Fournier=" +
        "Lucie Bonnet=" +
        "Nina Blanc==" +
        "Mascotte :=" +
        "Tom Simon==" +
        "Idée originale :=" +
        "Sample Studio / Rene Vidal==" +
        "Aucun volatile n'a été maltraité durant la réalisation de ce jeu.",
        /////////////
        "Technical Support und Kontakte:=" +
        "©Acme=" +
        "www.acme.example==" +
        "Das Team von Acme Crew==" +
        "Produzent:=" +
        "Alex Martin==" +
        "Graphikdesigner:=" +
        "Bruno Petit=" +
        "Claire Durand==" +
        "Spieldesign & Szenario:=" +
        "David Moreau==" +
        "Musik:=" +
        "Eric Mercier==" +
        "Programmierer:=" +
        "Franck Simon=" +
        "Georges Michel=" +
        "Henri Lefebvre==" +
        "Tester:=" +
        "Ivan Garnier=" +
        "Jules Roux==" +
        "Marketing:=" +
        "Karine Fournier=" +
        "Lucie Bonnet=",
        /////////////
        "Technical support and contacts:=" +
        "©Acme=" +
        "www.acme.example==" +
        "The team of Acme Crew==" +
        "Producer :=" +
        "Alex Martin==" +
        "Graphic designers :=" +
        "Bruno Petit=" +
        "Claire Durand==" +
        "Game Design & Scenario:=" +
        "David Moreau==" +
        "Music :=" +
        "Eric Mercier==" +
        "Programmers:=" +
        "Franck Simon=" +
        "Georges Michel=" +
        "Henri Lefebvre==" +
        "Testers :=" +
        "Ivan Garnier=" +
        "Jules Roux==" +
        "Marketing:=" +
        "Karine Fournier=" +
        "Lucie Bonnet=",
        /////////////
        "Asistencia técnica y contactos:=" +
        "©Acme=" +
        "www.acme.example==" +
        "El equipo de Acme Crew==" +
        "Productor :=" +
        "Alex Martin==" +
        "Diseñadores gráficos :=" +
        "Bruno Petit=" +
        "Claire Durand==" +
        "Diseño del juego y guión:=" +
        "David Moreau==" +
        "Música :=" +
        "Eric Mercier==" +
        "Programadores:=" +
        "Franck Simon=" +
        "Georges Michel=" +
        "Henri Lefebvre==" +
        "Encargados de pruebas :=" +
        "Ivan Garnier=" +
        "Jules Roux==" +
        "Marketing:=" +
        "Karine Fournier=" +
        "Lucie Bonnet=",
    };

    /**
     * Row 56 of textTable.
     */
    public final static String[] instructionsLabels = {
        "Instructions",   // ENGLISH
        "Instructions",   // FRENCH
        "Anweisungen",    // GERMAN
        "Istruzione",     // ITALIAN
        "Instrucciones"   // SPANISH
    };

    public final static String[] sendScoresPrompts = {
        "Envoyer scores et recevoir classement ?",    //ENGLISH
        "Envoyer scores et recevoir classement ?",    //FRENCH
        "Envoyer scores et recevoir classement ?",    //GERMAN
        "Envoyer scores et recevoir classement ?",    //ITALIAN
        "Envoyer scores et recevoir classement ?"     //SPANISH
    };

    public final static String[] receivingRankingTexts = {
        "",
        "Réception du classement,",
        "",
        "",
        ""
    };

    /**
     * Row 59 of textTable.
     */
    public final static String[] backToMenuPrompts = {
        "Do you want to go back to the menu?",// ENGLISH
        "Voulez-vous revenir au menu ?",      // FRENCH
        "Möchten Sie zum Menü zurückkehren?", // GERMAN
        "Vuoi tornare al menu?",              // ITALIAN
        "¿Quiere regresar al menú?"           // SPANISH
    };

    public final static String[] emptyTexts = {
        "",
        "",
        "",
        "",
        ""
    };

    /**
     * Row 61 of textTable; it uses the same '=' and '==' packing as creditsTexts.
     */
    public final static String[] instructionsTexts = {
        "Leo the sparrow decided to visit the big city.  But to survive on these tangled power lines, while avoiding the many obstacles, Leo will have to play the game of his life!==" +
        "Left / 4: move left=" +
        "Right / 6: move right=" +
        "Down / 8: move down one line. Press down to make Leo fall off the wire, the blue arrow lights up when there is a wire underneath him: if he falls, he will land on it.=" +
        "Up / 2: jump. Keep pressing the button to jump higher.==" +
        "Collect the bonuses in the bubbles to help Leo, and as many stars as possible to record the best score.",
        /////////////
        "Léo le piaf a décidé de monter à la capitale. Mais pour survivre sur ces fils électriques bien emmêlés tout en évitant les nombreux obstacles, Léo va devoir sortir le grand jeu !==" +
        "Gauche / 4: aller à gauche=" +
        "Droite / 6: aller à droite=" +
        "Bas / 8: descendre d'une ligne. Appuyer sur bas fera tomber Léo de sa ligne, la flèche bleue s'allume quand il y a une ligne en-dessous de lui: s'il tombe, il atterrira dessus. =" +
        "Haut / 2: sauter. Laissez appuyé sur le bouton saut pour sauter plus haut. ==" +
        "Ramassez les bonus dans les bulles pour aider Léo, et un maximum d'étoiles pour faire le meilleur score.",
        /////////////
        "Leo der Spatz will in die Großstadt. Um im Gewirr der Hochspannungsleitungen zu überleben und den zahlreichen Hindernissen auszuweichen, muss Leo jedoch das Spiel seines Lebens spielen!==" +
        "Links / 4: nach links bewegen=" +
        "Rechts / 6: nach rechts bewegen=" +
        "Abwärts / 8: eine Leitung tiefer. Abwärts drücken, damit Leo vom Draht fällt - wenn sich unter ihm eine Leitung befindet, leuchtet der blaue Pfeil auf und er landet auf der Leitung.=" +
        "Aufwärts / 2: Springen. Um höher zu springen, die Taste gedrückt halten.==" +
        "Sammle die Bonuspunkte in den Blasen, um Leo zu helfen, und möglichst viele Sterne, um die beste Wertung zu erzielen.",
        /////////////
        "Leo il passero ha deciso di visitare la grande città. Ma per sopravvivere fra questo groviglio di fili elettrici, evitando parecchi ostacoli, Leo dovrà mettercela tutta!== Sinistra / 4: vai a sinistra=" +
        "Destra / 6: vai a destra=" +
        "Giù / 8: giù di una linea. premi giù per far cadere Leo dal filo, la freccia blu si accende quando c'è un filo sotto di lui: se cade, atterrerà sul filo.=" +
        "Su / 2: salta. Tieni premuto per saltare più in alto.==" +
        "Raccogli i bonus nelle bolle per aiutare Leo, e il massimo di stelle per il massimo punteggio.",
        /////////////
        "Leo, el gorrión, decidió visitar la ciudad. Pero para sobrevivir sobre estos enredados cables de alta tensión y evitar los diferentes obstáculos, ¡Leo tendrá que completar el juego de su vida!==" +
        "Flecha izquierda / 4: desplazamiento a la izquierda=" +
        "Flecha derecha / 6: desplazamiento a la derecha=" +
        "Flecha abajo / 8: desplazamiento de una línea hacia abajo. Mantenla pulsada para hacer que Leo caiga del cable; la flecha azul se iluminará cuando haya un cable bajo él: si se cae, aterrizará sobre ese cable.=" +
        "Flecha arriba / 2: salto. Mantenga pulsado el botón para saltar más alto.==" +
        "Para ayudar a Leo, recoge los 'bonus' en forma de pompas y el mayor número posible de estrellas y obtendrás la mejor puntuación.",

    };
    /**
     * Row 62 of textTable; the trailing comma after the last entry is allowed in a Java array
     * initializer and adds no sixth element.
     */
    public final static String[] retryPrompts = {
        "Another try?", //ENGLISH
        "On remet ça ?", //FRENCH
        "Noch ein Versuch?", //GERMAN
        "Vuoi riprovare?", //ITALIAN
        "¿Otro intento?", //SPANISH
    };

    public final static String[] moreGamesTexts = {
        "",
        "+ de jeux",
        "",
        "",
        ""
    };

    public final static String[] wrongMessageTexts = {
        "It is a wrong message!",  // ENGLISH
        "It is a wrong message!",  // FRENCH
        "It is a wrong message!",  // GERMAN
        "It is a wrong message!",  // ITALIAN
        "It is a wrong message!"   // SPANISH
    };

    /**
     * Row k is the k-th array listed, counting from 0: 65 rows from quitLabels at 0 to
     * wrongMessageTexts at 64, so inserting a row shifts every later index. The rows are
     * references to the arrays above, not copies, so an element changed through one name is seen
     * through the other; for example, textTable[49][2] is "Ja".
     */
    public final static String[][] textTable = {
        quitLabels,
        playLabels,
        pauseLabels,
        stopLabels,
        menuLabels,
        networkPrompts,
        updateLevelsPrompts,
        refillPrompts,
        subscriptionTitles,
        subscriptionMessages,
        gameOverLabels,
        bestScoreLabels,
        scoreLabels,
        levelLabels,
        continueLabels,
        aperitifLabels,
        deadSparrowPattyTexts,
        poultryVolAuVentTexts,
        sparrowOwlStuffingTexts,
        crabSparrowWingsTexts,
        flambeedDrumsticksTexts,
        wormSparrowPureeTexts,
        sprinkledBonesTexts,
        surpriseDessertTexts,
        sparrowSlicesTexts,
        sparrowFlowerPotTexts,
        cheeseOrDessertTexts,
        featheryMilleFeuilleTexts,
        stewedSparrowTexts,
        gourmetTrioTexts,
        chaserTexts,
        tutorialLabels,
        mediumLabels,
        difficultLabels,
        easyLabels,
        arrowMoveHelpTexts,
        jumpHelpTexts,
        longerJumpHelpTexts,
        climbHelpTexts,
        descendHelpTexts,
        highscoresLabels,
        optionsLabels,
        helpLabels,
        creditsLabels,
        soundLabels,
        vibratorLabels,
        languageLabels,
        onLabels,
        offLabels,
        yesLabels,
        noLabels,
        okLabels,
        backLabels,
        sendTexts,
        skipLabels,
        creditsTexts,
        instructionsLabels,
        sendScoresPrompts,
        receivingRankingTexts,
        backToMenuPrompts,
        emptyTexts,
        instructionsTexts,
        retryPrompts,
        moreGamesTexts,
        wrongMessageTexts,
    };

    /**
     * 41 names: indexes 0..38 are the .png files matching the 39 image slots, 39 is theme.snd and
     * 40 is game.dat. Indexes into images and resourceData follow this order, so reordering the
     * names changes which file each index loads.
     */
    public static final String resourceFileNames[] = {
        "a016.png",
        "a018.png",
        "a020.png",
        "a021.png",
        "a022.png",
        "a026.png",
        "a027.png",
        "a028.png",
        "a042.png",
        "a045.png",
        "a051.png",
        "a053.png",
        "a056.png",
        "a064.png",
        "a083.png",
        "a084.png",
        "a085.png",
        "a086.png",
        "a097.png",
        "actor2.png",
        "actor3.png",
        "actor4.png",
        "actor5.png",
        "actor6.png",
        "actor7.png",
        "actor8.png",
        "actor9.png",
        "bird.png",
        "bird1.png",
        "bird3.png",
        "bird4.png",
        "bird5.png",
        "bird6.png",
        "bird7.png",
        "bird8.png",
        "filao.png",
        "link.png",
        "skeys.png",
        "things.png",
        "theme.snd",
        "game.dat",
    };

    /////////////////////////////////////////////////////////////////////////////
    /// sine table
    /////////////////////////////////////////////////////////////////////////////
    public static final short sineTable[] = {
                                0,
                                +1029,
                                +2057,
                                +3083,
                                +4106,
                                +5126,
                                +6140,
                                +7148,
                                +8149,
                                +9141,
                                +10125,
                                +11099,
                                +12062,
                                +13013,
                                +13951,
                                +14876,
                                +15786,
                                +16680,
                                +17557,
                                +18418,
                                +19260,
                                +20083,
                                +20887,
                                +21669,
                                +22431,
                                +23170,
                                +23886,
                                +24579,
                                +25248,
                                +25891,
                                +26509,
                                +27101,
                                +27666,
                                +28204,
                                +28714,
                                +29196,
                                +29649,
                                +30072,
                                +30466,
                                +30830,
                                +31164,
                                +31466,
                                +31738,
                                +31978,
                                +32187,
                                +32364,
                                +32509,
                                +32622,
                                +32703,
                                +32751,
                                +32767,
                                +32751,
                                +32703,
                                +32622,
                                +32509,
                                +32364,
                                +32187,
                                +31978,
                                +31738,
                                +31466,
                                +31164,
                                +30830,
                                +30466,
                                +30072,
                                +29649,
                                +29196,
                                +28714,
                                +28204,
                                +27666,
                                +27101,
                                +26509,
                                +25891,
                                +25248,
                                +24579,
                                +23886,
                                +23170,
                                +22431,
                                +21669,
                                +20887,
                                +20083,
                                +19260,
                                +18418,
                                +17557,
                                +16680,
                                +15786,
                                +14876,
                                +13951,
                                +13013,
                                +12062,
                                +11099,
                                +10125,
                                +9141,
                                +8149,
                                +7148,
                                +6140,
                                +5126,
                                +4106,
                                +3083,
                                +2057,
                                +1029,
                                0,
                                -1029,
                                -2057,
                                -3083,
                                -4106,
                                -5126,
                                -6140,
                                -7148,
                                -8149,
                                -9141,
                                -10125,
                                -11099,
                                -12062,
                                -13013,
                                -13951,
                                -14876,
                                -15786,
                                -16680,
                                -17557,
                                -18418,
                                -19260,
                                -20083,
                                -20887,
                                -21669,
                                -22431,
                                -23170,
                                -23886,
                                -24579,
                                -25248,
                                -25891,
                                -26509,
                                -27101,
                                -27666,
                                -28204,
                                -28714,
                                -29196,
                                -29649,
                                -30072,
                                -30466,
                                -30830,
                                -31164,
                                -31466,
                                -31738,
                                -31978,
                                -32187,
                                -32364,
                                -32509,
                                -32622,
                                -32703,
                                -32751,
                                -32767,
                                -32751,
                                -32703,
                                -32622,
                                -32509,
                                -32364,
                                -32187,
                                -31978,
                                -31738,
                                -31466,
                                -31164,
                                -30830,
                                -30466,
                                -30072,
                                -29649,
                                -29196,
                                -28714,
                                -28204,
                                -27666,
                                -27101,
                                -26509,
                                -25891,
                                -25248,
                                -24579,
                                -23886,
                                -23170,
                                -22431,
                                -21669,
                                -20887,
                                -20083,
                                -19260,
                                -18418,
                                -17557,
                                -16680,
                                -15786,
                                -14876,
                                -13951,
                                -13013,
                                -12062,
                                -11099,
                                -10125,
                                -9141,
                                -8149,
                                -7148,
                                -6140,
                                -5126,
                                -4106,
                                -3083,
                                -2057,
                                -1029};
}
