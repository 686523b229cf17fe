import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the game canvas and runs its loop; GameCanvas calls exitApp to end the program.
 */
public final class FilaoFriedChicken extends MIDlet
{
  private GameCanvas canvas;

  protected void startApp()
  {
    if(canvas == null)
    {
      canvas = new GameCanvas(this);
      Display.getDisplay(this).setCurrent(canvas);
      canvas.startGame();
    }
  }

  protected void pauseApp()
  {
    canvas.pauseGame();
  }

  protected void destroyApp(boolean unconditional)
  {
    canvas.stopGame();
  }

  public void exitApp()
  {
    destroyApp(true);
    notifyDestroyed();
  }
}
