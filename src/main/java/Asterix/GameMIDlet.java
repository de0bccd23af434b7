package Asterix;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** What the phone starts: shows the game canvas and runs its loop. */
public final class GameMIDlet extends MIDlet
{
  private Game game;

  protected void startApp()
  {
    if (this.game == null)
      this.game = new Game();
    Display.getDisplay(this).setCurrent(this.game);
    this.game.start();
  }

  protected void pauseApp()
  {
    this.game.stop();
  }

  protected void destroyApp(boolean unconditional)
  {
    this.game.stop();
    Game.world.release();
  }
}
