/*
 * Gathers the game's text, drawing, image, music and save helpers as static methods over
 * GameData's shared tables and GameCanvas's music fields. Images load lazily: drawSprite calls
 * loadImage, which fills a slot of GameData.images once. Ids above 40 map through frameTable to a
 * region of a sheet image. Music is read whole into GameData.resourceData by loadMusic, which
 * playMusic needs first; playMusic replaces any playing track through stopMusic and records the
 * player, loop flags and id on GameCanvas. Saves go to record 1 of the "save" record store, with
 * GameData choosing the byte layout.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class Gfx
{
  public static String getText(String[] labels)
  {
    // Picks the entry for the current language, so each labels array needs one string per language
    // index.
    return labels[GameData.language];
  }

  public static String getText(int id)
  {
    // textTable maps a text id to its per-language array: getText(35) reads
    // textTable[35][GameData.language].
    return getText(GameData.textTable[id]);
  }

  public static void drawText(Graphics g, String s, int x, int y, int r, int gr, int b, int anchor)
  {
    g.setColor(r, gr, b);
    // An anchor of 0 is turned into TOP | LEFT here; any other value is passed through unchanged.
    g.drawString(s, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
  }

  public static void drawText(Graphics g, String s, int y, int r, int gr, int b, int anchor)
  {
    drawTextCentered(g, s, GameCanvas.canvasWidth / 2, y, r, gr, b, anchor);
  }

  public static void drawTextCentered(Graphics g, String s, int centreX, int y, int r, int gr, int b, int anchor)
  {
    // Shifts x left by half the string's width in the current font so its middle sits on centreX:
    // a 40 px string at centreX 88 starts at x 68.
    drawText(g, s, centreX - g.getFont().stringWidth(s) / 2, y, r, gr, b, anchor);
  }

  // The callers' name for the font's height.
  public static int fontHeight(Font font)
  {
    return font.getHeight();
  }

  public static int stringWidth(Font font, String s)
  {
    return font.stringWidth(s);
  }

  public static void setColor(Graphics g, int rgb)
  {
    g.setColor(rgb);
  }

  public static void setColor(Graphics g, int r, int gr, int b)
  {
    g.setColor(r, gr, b);
  }

  // Ids from 41 are frames: row id - 41 of frameTable, cut from the image in its column 0.
  private static int imageOf(int id)
  {
    return id > 40 ? GameData.frameTable[id - 41][0] : id;
  }

  public static void loadImage(int id)
  {
    int i = imageOf(id);
    // Loads only into an empty slot, so repeated calls each frame cost a null check; a failed load
    // leaves the slot null and is tried again on the next call.
    if(GameData.images[i] == null)
      try
      {
        // Resource names are looked up at the JAR root.
        GameData.images[i] = Image.createImage("/" + GameData.resourceFileNames[i]);
      }
      catch(IOException exception)
      {
      }
  }

  public static void unloadImage(int id)
  {
    // Unloading a frame id clears its whole sheet image, which every frame cut from that sheet
    // shares.
    GameData.images[imageOf(id)] = null;
  }

  // A frame's -1 width or height runs to the image's edge.
  public static int imageWidth(int id)
  {
    // Plain image ids read the loaded Image, so that image must already be loaded.
    if(id < 41)
      return GameData.images[id].getWidth();
    short[] tile = GameData.frameTable[id - 41];
    // Example: a tile starting at x 16 with width -1 on a 64 px wide sheet is 48 px wide.
    return tile[3] == -1 ? GameData.images[tile[0]].getWidth() - tile[1] : tile[3];
  }

  public static int imageHeight(int id)
  {
    if(id < 41)
      return GameData.images[id].getHeight();
    short[] tile = GameData.frameTable[id - 41];
    return tile[4] == -1 ? GameData.images[tile[0]].getHeight() - tile[2] : tile[4];
  }

  public static void drawSprite(Graphics g, int id, int x, int y)
  {
    // Loading here lets callers draw without preloading; if the image cannot be loaded the call
    // draws nothing.
    loadImage(id);
    Image image = GameData.images[imageOf(id)];
    if(image == null)
      return;
    if(id < 41)
      g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    else
    {
      short[] tile = GameData.frameTable[id - 41];
      // Column 5 is passed to drawRegion as its transform; the region's top-left goes at x, y.
      g.drawRegion(image, tile[1], tile[2], imageWidth(id), imageHeight(id), tile[5], x, y, Graphics.TOP | Graphics.LEFT);
    }
  }

  public static void releaseImages()
  {
    // Drops every image reference, so the next draw of any id reloads it from the JAR.
    for(int i = 0; i < GameData.images.length; i++)
      GameData.images[i] = null;
  }

  public static void loadMusic(int id)
  {
    try
    {
      // The whole file is kept in memory so that each playMusic can build a fresh player from a
      // byte stream.
      InputStream in = Gfx.class.getResourceAsStream("/" + GameData.resourceFileNames[id]);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      // Copies in 1 KB chunks until read returns -1 at the end of the stream.
      for(int n; (n = in.read(buffer)) != -1; )
        out.write(buffer, 0, n);
      in.close();
      // Stored only after a full read; on any exception the slot keeps its earlier value.
      GameData.resourceData[id] = out.toByteArray();
    }
    catch(Exception exception)
    {
    }
  }

  public static void playMusic(int id, boolean loop)
  {
    // Sound off (GameData.soundOn false) plays nothing.
    if(GameData.resourceData[id] == null || !GameData.soundOn)
      return;
    // Any current track is stopped and closed first, so the new player replaces it in
    // GameCanvas.musicPlayer.
    stopMusic();
    try
    {
      Player player = Manager.createPlayer(new ByteArrayInputStream(GameData.resourceData[id]), "audio/midi");
      GameCanvas.musicPlayer = player;
      // The canvas receives this player's events.
      player.addPlayerListener(GameCanvas.instance);
      GameCanvas.loopMusic = loop;
      // leavePause replays the track with musicLoop.
      GameCanvas.musicLoop = loop;
      // Realized and prefetched before start; musicId is set only once start has returned.
      player.realize();
      player.prefetch();
      player.start();
      GameCanvas.musicId = id;
    }
    catch(Exception exception)
    {
    }
  }

  public static void stopMusic()
  {
    try
    {
      if(GameCanvas.musicPlayer != null)
      {
        GameCanvas.musicPlayer.stop();
        GameCanvas.musicPlayer.close();
      }
    }
    catch(Exception exception)
    {
    }
    // Cleared even when stop or close threw; -1 marks no track, as OptionsTest expects after sound
    // is turned off.
    GameCanvas.musicPlayer = null;
    GameCanvas.musicId = -1;
  }

  public static void releaseMusic(int id)
  {
    stopMusic();
    // Stops whatever track is playing, not only id's, then drops id's bytes, so playMusic(id) does
    // nothing until loadMusic runs again.
    GameData.resourceData[id] = null;
  }

  // Loads the saved record; false when there is none.
  public static boolean loadRecords()
  {
    try
    {
      // Opening with true creates the store if it is absent, so a first run finds zero records and
      // returns false.
      RecordStore store = RecordStore.openRecordStore("save", true);
      boolean found = store.getNumRecords() > 0;
      // Only record 1 is read, the one saveRecords writes.
      if(found)
        GameData.loadState(store.getRecord(1));
      store.closeRecordStore();
      return found;
    }
    catch(Exception exception)
    {
      // Any store or parse failure counts as no save.
      return false;
    }
  }

  public static void saveRecords()
  {
    // GameData sizes the buffer before saveState fills it.
    byte[] bytes = new byte[GameData.getSaveSize()];
    GameData.saveState(bytes);
    try
    {
      RecordStore store = RecordStore.openRecordStore("save", true);
      // The first save adds the record, which gets id 1 in a fresh store; later saves overwrite
      // record 1.
      if(store.getNumRecords() == 0)
        store.addRecord(bytes, 0, bytes.length);
      else
        store.setRecord(1, bytes, 0, bytes.length);
      store.closeRecordStore();
    }
    catch(Exception exception)
    {
    }
  }
}
