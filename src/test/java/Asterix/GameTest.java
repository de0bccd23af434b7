/*
 * Tests the game on the emulator's headless device. startMidlet launches GameMIDlet and waits
 * until its own loop has ticked a few times. It then stops that loop and draws every later tick
 * into an off-screen image. Before each test the world is released and a new game loaded with no
 * keys held. play and playAt call Game.tick directly, and pixel reads back the drawn colours.
 */
package Asterix;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet on the emulator's headless device, then steps its Game by hand. */
public class GameTest
{
  static Game game;
  static int ticksRun;
  static Image screen;
  static Graphics g;

  @BeforeClass
  public static void startMidlet() throws Exception
  {
    Headless.main(new String[] { "--appclassloader", "system", "Asterix.GameMIDlet" });
    // Waits up to 100 times 50 ms, about five seconds, for three ticks of the MIDlet's own loop;
    // ticksRun keeps how far it got.
    for (int i = 0; i < 100 && Game.timer < 3; i++)
      Thread.sleep(50);
    ticksRun = Game.timer;
    game = (Game)Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    // Once the loop thread is stopped, ticks happen only through play.
    game.stop();
    screen = Image.createImage(Game.screenWidth, Game.screenHeight);
    g = screen.getGraphics();
  }

  @Before
  public void freshLevel()
  {
    // Release then newGame is the same restart tick does when lives run out. Keys are cleared
    // because the static field keeps the last test's value.
    Game.world.release();
    game.newGame();
    Game.keys = 0;
  }

  // record i of the level: the player is record 0 and the sentinel closes the list
  static GameObject record(int i)
  {
    GameObject o = Game.player;
    // Walks i next links; the tests expect record 9 to be the sentinel, of type -1.
    while (i-- > 0)
      o = o.next;
    return o;
  }

  // puts the player at (px, py) with the camera on it, then plays ticks
  static void playAt(int px, int py, int ticks)
  {
    // Setting the camera too skips its quarter-step easing, so the view is on the player from the
    // first tick.
    Game.player.x = Game.world.camera.x = px << 16;
    Game.player.y = Game.world.camera.y = py << 16;
    play(ticks);
  }

  static void play(int ticks)
  {
    while (ticks-- > 0)
      game.tick(g);
  }

  static int pixel(int x, int y)
  {
    int[] rgb = new int[1];
    screen.getRGB(rgb, 0, 1, x, y, 1, 1);
    // getRGB gives ARGB; the mask drops alpha so results compare to plain 0xRRGGBB colours.
    return rgb[0] & 0xFFFFFF;
  }

  @Test
  public void midletShowsGameAndTicks()
  {
    assertTrue(ticksRun >= 3);
    assertNotNull(game);
  }

  @Test
  public void loadLevelGivesRecordsPlayerAndLinks()
  {
    assertEquals(-1, record(9).type);
    assertEquals(0, Game.player.type);
    assertEquals(40 << 16, Game.player.x);
    assertEquals(0x4, Game.player.flags & 0x4);
    assertSame(record(6), record(1).linked);
    assertEquals(2, record(1).data.length);
    assertNull(record(2).linked);
    assertEquals(400 << 16, record(6).x);
    assertEquals(1, record(6).flags);
    assertEquals(4, record(4).subtype);
    assertEquals(13, LevelStats.itemsTotal);
    assertEquals(1, LevelStats.specialItemsTotal);
    assertEquals(2, LevelStats.enemiesTotal);
  }

  @Test
  public void expandRleRepeatsValueOrMarker()
  {
    byte[] rle = { 7, -1, 3, 5, -1, 2 };
    // The expected output keeps 7 as it is and turns -1 3 5 into three 5s.
    byte[] out = new ScrollingTileLayer(-1, null, 0, 0, null, 16, 16).expandRle(rle, 0, 6, (byte)-1);
    assertArrayEquals(new byte[] { 7, 5, 5, 5, -1, -1 }, out);
  }

  @Test
  public void getTerrainReadsTwoBitsATile()
  {
    // on the 48-column level, (40, 20) is tile k = 50: byte 12, bits 4-5
    Game.world.terrain = new byte[144];
    // 0x20 sets bit 5 only, so the two-bit field at bits 4-5 reads 2.
    Game.world.terrain[12] = 0x20;
    assertEquals(2, Game.world.getTerrain(40, 20));
    assertEquals(0, Game.world.getTerrain(24, 20));
    assertEquals(0, Game.world.getTerrain(-1, 20));
  }

  @Test
  public void cameraClampsAtMapEdges()
  {
    GameObject spot = new GameObject(-1);
    Game.world.camera.follow(spot);
    // Camera and target are set equal so easing leaves them there. At -100 the view would leave
    // the top-left, so it clamps to 0.
    spot.x = spot.y = Game.world.camera.x = Game.world.camera.y = -100 << 16;
    Game.world.update();
    assertEquals(0, Game.world.cameraX);
    assertEquals(0, Game.world.cameraY);
    spot.x = spot.y = Game.world.camera.x = Game.world.camera.y = 5000 << 16;
    Game.world.update();
    // 768 is 48 columns of 16 pixels and 192 is 12 rows, so the view clamps to map size minus
    // screen size.
    assertEquals(768 - Game.screenWidth, Game.world.cameraX);
    assertEquals(192 - Game.screenHeight, Game.world.cameraY);
  }

  @Test
  public void renderDrawsColourStripTilesAndSprites()
  {
    // With camera (250, 16), screen (150, 138) is map (400, 154), inside the enemy sprite whose
    // foot is at 160.
    Game.world.cameraX = 250;
    Game.world.cameraY = 16;
    Game.world.render(g);
    assertEquals(0x6898F8, pixel(80, 150)); // over the pit
    assertEquals(0x1E3C8C, pixel(80, 170)); // the strip, seen in the pit
    assertEquals(0x965A28, pixel(10, 150)); // ground
    assertEquals(0x8228A0, pixel(150, 138)); // the enemy at (400, 160)
  }

  @Test
  public void playerWalksFacesJumpsAndStopsAtWalls()
  {
    // At 2 pixels a tick, five ticks take the player from 40 to 50. Thirty ticks left would reach
    // -20, so stopping at 24 shows the wall check.
    Game.keys = GameCanvas.RIGHT_PRESSED;
    play(5);
    assertEquals(50 << 16, Game.player.x);
    assertEquals(0, Game.player.flags & 0x1);
    Game.keys = GameCanvas.LEFT_PRESSED;
    play(30);
    assertEquals(1, Game.player.flags & 0x1);
    assertEquals(24 << 16, Game.player.x);
    Game.keys = GameCanvas.UP_PRESSED;
    // UP starts a jump only on landing. Ending at y 128, 32 pixels above the take-off, shows it
    // landed on something higher.
    playAt(136, 160, 1);
    Game.keys = 0;
    play(40);
    assertEquals(128 << 16, Game.player.y);
  }

  @Test
  public void itemsCountBySubtype()
  {
    // Subtype 0 gives 1 item and 10 points, subtype 4 gives 10 items and 100, and the special item
    // 10 points: 120 in all.
    playAt(152, 120, 2);
    assertEquals(1, LevelStats.itemsCollected);
    assertNull(record(2).sprite);
    playAt(456, 152, 2);
    assertEquals(11, LevelStats.itemsCollected);
    playAt(520, 120, 2);
    assertEquals(1, LevelStats.specialItemsCollected);
    assertEquals(120, Game.score);
  }

  @Test
  public void stompDefeatsEnemyTouchCostsLife()
  {
    // Falling from 140 onto the enemy at 400 counts as a stomp. At 630 the touch costs a life and
    // returns the player to x 40.
    playAt(400, 140, 8);
    assertEquals(1, LevelStats.enemiesDefeated);
    assertEquals(100, Game.score);
    assertNull(record(6).sprite);
    assertEquals(3, Game.lives);
    playAt(630, 160, 2);
    assertEquals(2, Game.lives);
    assertEquals(40 << 16, Game.player.x);
  }

  @Test
  public void fallIntoPitCostsLife()
  {
    // Dropped into the pit at 336, the player falls below the map and is put back at its start,
    // (40, 160).
    playAt(336, 160, 20);
    assertEquals(2, Game.lives);
    assertEquals(40 << 16, Game.player.x);
    assertEquals(160 << 16, Game.player.y);
  }

  @Test
  public void lastLifeLostStartsAfresh()
  {
    // Collecting an item first lets the test see the restart clear counters and score and give the
    // item its sprite back.
    playAt(152, 120, 2);
    GameObject old = Game.player;
    Game.lives = 1;
    playAt(336, 160, 20);
    assertNotSame(old, Game.player);
    assertEquals(3, Game.lives);
    assertEquals(0, LevelStats.itemsCollected);
    assertEquals(0, Game.score);
    assertNotNull(record(2).sprite);
  }

  @Test
  public void objectOutOfViewIsLeftAlone()
  {
    // a new sprite stands at (0, 0), in view, until the first tick places it
    play(1);
    // Record 7 lies far from the camera, so ten ticks move only the player.
    int x = record(7).x;
    Game.keys = GameCanvas.RIGHT_PRESSED;
    play(10);
    assertEquals(60 << 16, Game.player.x);
    assertEquals(x, record(7).x);
  }
}
