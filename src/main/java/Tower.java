import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A power line: a wire through points given in world units, which characters stand on. Each point
 * may carry a unit type, put on the wire when the point comes near the view.
 */
public class Tower extends Character
{
  // Right scroll margin in pixels: room for the player to run off the right edge at the end.
  public static int scrollMargin = 40;

  // trackY's answer where the wire does not reach; far below the removal line of Character.
  static final int NO_WIRE = -10000000;

  public byte tier;

  public Character linkedUnit;

  int[] frameIds;

  int[] spotX;

  int[] spotY;

  byte[] spotType;

  boolean[] spawned;

  Vector riders = new Vector();

  public Tower(byte tier, int x)
  {
    super();
    this.tier = tier;
    setX(x);
  }

  public void setFrameCount(int n)
  {
    frameIds = new int[n];
  }

  public void setFrame(int i, int frameId)
  {
    frameIds[i] = frameId;
  }

  public void setSpotCount(int n)
  {
    spotX = new int[n];
    spotY = new int[n];
    spotType = new byte[n];
    spawned = new boolean[n];
  }

  // x is relative to the tower's x; unitType is the unit type put at the point, -1 for none.
  public void addSpot(int i, byte unitType, int y, int x)
  {
    spotType[i] = unitType;
    spotY[i] = y;
    spotX[i] = getX() + x;
  }

  public void reset()
  {
    super.reset();
    riders.removeAllElements();
    for(int i = 0; i < spawned.length; i++)
      spawned[i] = false;
  }

  // Index of the segment that holds x, or -1 off the wire. A unit on a point belongs to the
  // segment on its right.
  int spanAt(int x)
  {
    int last = spotX.length - 1;
    for(int i = 0; i < last; i++)
      if((x >= spotX[i]) && ((x < spotX[i + 1]) || ((x == spotX[i + 1]) && (i + 1 == last))))
        return i;
    return -1;
  }

  public int trackY(int x)
  {
    int i = spanAt(x);
    if(i < 0)
      return NO_WIRE;
    return spotY[i] + (int)((long)(spotY[i + 1] - spotY[i]) * (x - spotX[i]) / (spotX[i + 1] - spotX[i]));
  }

  public int heightAt(int x)
  {
    return trackY(x);
  }

  // End of the segment around x.
  public int spanEndX(int x)
  {
    int i = spanAt(x);
    return i < 0 ? NO_WIRE : spotX[i + 1];
  }

  // Start of the segment around x.
  public int spanStartX(int x)
  {
    int i = spanAt(x);
    return i < 0 ? NO_WIRE : spotX[i];
  }

  // True when the player stands on this wire in c's segment.
  public boolean holds(Character player, Character c)
  {
    int i = spanAt(c.getX());
    return riders.contains(player) && (i >= 0) && (spanAt(player.getX()) == i);
  }

  // Called when c lands on the wire.
  public void addRider(Character c)
  {
    if(!riders.contains(c))
      riders.addElement(c);
  }

  // Called when c leaves the wire.
  public void removeRider(Character c)
  {
    riders.removeElement(c);
  }

  // Puts each point's unit on the wire once, when the point comes within 20 px of the view.
  // Overrides Character.update so that the tower is never removed as off-screen.
  public void update(long time, long delta)
  {
    int right = GameCanvas.viewEnd(0) + 200000;
    for(int i = 0; i < spotX.length; i++)
      if(!spawned[i] && (spotX[i] <= right))
      {
        spawned[i] = true;
        if((spotType[i] >= 0) && (spotX[i] >= GameCanvas.cameraPos[0] - 200000))
          GameCanvas.spawnUnit(spotType[i], spotX[i], GameCanvas.levelGrid[0][spotType[i]], this);
      }
  }

  // Draws the wire and, centred on each point, its frame (ids below 41 draw nothing).
  public void paint(Graphics g, long delta)
  {
    g.setColor(0x202020);
    for(int i = 1; i < spotX.length; i++)
    {
      int x1 = GameCanvas.toScreenX(spotX[i - 1]);
      int x2 = GameCanvas.toScreenX(spotX[i]);
      if((x2 < 0) || (x1 > GameCanvas.canvasWidth))
        continue;
      int y1 = GameCanvas.toScreenY(spotY[i - 1], 0);
      int y2 = GameCanvas.toScreenY(spotY[i], 0);
      g.drawLine(x1, y1, x2, y2);
      g.drawLine(x1, y1 + 1, x2, y2 + 1);
    }
    for(int i = 0; (i < frameIds.length) && (i < spotX.length); i++)
    {
      int id = frameIds[i];
      int x = GameCanvas.toScreenX(spotX[i]);
      if((id < 41) || (x < -20) || (x > GameCanvas.canvasWidth + 20))
        continue;
      Gfx.loadImage(id);
      Gfx.drawSprite(g, id, x - Gfx.imageWidth(id) / 2, GameCanvas.toScreenY(spotY[i], 0) - Gfx.imageHeight(id) / 2);
    }
  }
}
