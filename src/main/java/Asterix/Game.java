package Asterix;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/** The game canvas and its loop, 20 ticks a second. */
public final class Game extends GameCanvas implements Runnable
{
  static GameObject player;
  static GameWorld world;
  static int screenWidth;
  static int screenHeight;
  static int score;
  static int lives;
  static int timer;

  /** This tick's key states, as getKeyStates gives them. */
  static int keys;

  private static final int TICKS_PER_SECOND = 20;

  // tile sheet, strip, strip index (unused), fill colour; then tile map, terrain, object records
  private static final int[] IMAGES = { 0, 1, 0, 0x6898F8 };
  private static final int[] LEVEL = { 2, 3, 4 };

  private static final Font STATUS_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  private volatile boolean running;
  private Thread thread;

  Game()
  {
    super(false);
    screenWidth = getWidth();
    screenHeight = getHeight();
    world = new GameWorld();
    newGame();
  }

  void newGame()
  {
    world.loadImages(IMAGES);
    world.loadLevel(LEVEL);
    world.resetCounters();
  }

  void start()
  {
    this.running = true;
    this.thread = new Thread(this);
    this.thread.start();
  }

  void stop()
  {
    this.running = false;
    try {
      this.thread.join();
    }
    catch (InterruptedException ex) {
    }
  }

  public void run()
  {
    Graphics g = getGraphics();
    while (this.running) {
      long next = System.currentTimeMillis() + 1000 / TICKS_PER_SECOND;
      keys = getKeyStates();
      tick(g);
      flushGraphics();
      long rest = next - System.currentTimeMillis();
      try {
        if (rest > 0)
          Thread.sleep(rest);
      }
      catch (InterruptedException ex) {
      }
    }
  }

  /** Updates the level, starts afresh when no lives are left, then draws it with the status line. */
  void tick(Graphics g)
  {
    world.update();
    timer++;
    if (lives <= 0) {
      world.release();
      newGame();
    }
    world.render(g);

    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(0xFFFFFF);
    g.setFont(STATUS_FONT);
    g.drawString(score + " L" + lives + " T" + timer / TICKS_PER_SECOND
        + " I" + LevelStats.itemsCollected + "/" + LevelStats.itemsTotal
        + " S" + LevelStats.specialItemsCollected + "/" + LevelStats.specialItemsTotal
        + " E" + LevelStats.enemiesDefeated + "/" + LevelStats.enemiesTotal,
        1, 1, Graphics.TOP | Graphics.LEFT);
  }
}
