/*
 * Holds a level's objects in a circular doubly linked list behind a sentinel node, loads them from
 * resource streams and drives each frame. loadImages must run before loadLevel, which builds the
 * tile layer, reads the object records, resolves links between objects and places the camera.
 * update runs per-type logic for objects that are on screen or carry flag 0x4, moves their
 * sprites, then advances the camera and clamps it to the map. render then paints the background
 * and the visible sprites. Object and camera positions are 16.16 fixed point and become pixels by
 * shifting right 16.
 */
package Asterix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameWorld
{
  /**
   * Sentinel node: its next is the first object and its prev the last, so an empty list points to
   * itself, and every loop stops when it comes back to it.
   */
  private GameObject head = new GameObject(-1);
 
  private ScrollingTileLayer background;

  private Image tileSheet;
  private Image strip;
  private int stripIndex;
  private int fillColor;

  protected byte[] terrain;

  public Camera camera;
  /**
   * Top-left map pixel shown in the view; update recomputes and clamps it after the camera moves.
   */
  public int cameraX;
  public int cameraY;
  public int viewWidth;
  public int viewHeight;
  public int viewY;
  public int viewX;
  public int halfViewWidth;
  /**
   * Row, relative to viewY, at which the camera point is drawn: 20 pixels above the bottom of the
   * view.
   */
  public int anchorY;

 
  public GameWorld()
  {
    this.head.prev = this.head.next = this.head;
    this.camera = new Camera();
  }

  final int getMapHeight() { return this.background.getPixelHeight(); }

  public final void release()
  {
    for (GameObject node = this.head.next; node != this.head; node = node.next)
      node.release();

    // Points the sentinel at itself to empty the list once each object has been released.
    this.head.prev = this.head.next = this.head;
    Game.player = null;

    this.terrain = null;

    this.background = null;
    this.tileSheet = null;
    this.strip = null;

    Resource.releaseAll();
  }

  /**
   * ids holds the tile sheet, the strip image drawn along the bottom, the strip index (unused) and
   * the fill colour. This must run before loadLevel, which passes these on to the background layer.
   */
  public final void loadImages(int[] ids)
  {
    this.tileSheet = Resource.loadImage(ids[0]);
    this.strip = Resource.loadImage(ids[1]);
    this.stripIndex = ids[2];
    this.fillColor = ids[3];
  }

  public final void loadLevel(int[] ids)
  {
    try {
      this.background = new ScrollingTileLayer(ids[0],
          this.strip,
          this.stripIndex,
          this.fillColor,
          this.tileSheet,
          16,
          16);

      this.viewWidth  = Game.screenWidth;
      this.viewX      = 0;
      this.viewHeight = Game.screenHeight;
      this.viewY      = 0;
      this.halfViewWidth = (this.viewWidth / 2);

      this.anchorY = (this.viewHeight - 20);

      this.terrain = Resource.loadBytes(ids[1]);

      // Each record is an int type, shorts x and y, bytes subtype and flags, a short link index,
      // then a short length followed by that many data bytes; a length of zero leaves data null.
      Resource stream = new Resource(ids[2]);
      short count = stream.readShort();

      for (int i = 0; i < count; i++) {
        int type = stream.readInt();
        short x = stream.readShort();
        short y = stream.readShort();
        byte subtype = stream.readByte();
        byte flags = stream.readByte();
        short linkIndex = stream.readShort();
        short dataLength = stream.readShort();
        byte[] data = null;
        if (dataLength != 0) {
          data = new byte[dataLength];
          stream.readFully(data);
        }
        GameObject obj = new GameObject(type);
        // The type 0 object becomes the player; if several records have type 0, the last one read
        // wins.
        if (type == 0)
          Game.player = obj;
        obj.setPosition(x, y);
        obj.flags = flags;
        obj.data = data;
        obj.subtype = subtype;
        obj.linkIndex = linkIndex;
        // Appending keeps file order, and the link indices below count against that order.
        linkNode(obj);
      }

      // turn each link index into a reference to that object in the list
      for (GameObject node = this.head.next; node != this.head; node = node.next) {
        if (node.linkIndex != -1) {
          // The index counts from the first object, so 2 reaches the third; the post-decrement
          // leaves linkIndex at -1, which is why it is reset to 0 afterwards.
          GameObject target = this.head.next;
          while (node.linkIndex-- != 0)
            target = target.next;
          node.linked = target;
        }
        node.linkIndex = 0;
      }

      // States are set only after every link is resolved, so setState can use linked.
      for (GameObject node = this.head.next; node != this.head; node = node.next)
        node.setState(0);

      // Starts the camera at x pixel 256 and 64 pixels above the player. If no record had type 0
      // and Game.player is null, these lines throw, and the catch turns that into a
      // RuntimeException.
      this.camera.x = 256 << 16;
      this.camera.y = (Game.player.y - (64 << 16));
      this.camera.follow(Game.player);

      // Flag 0x4 makes update run the player even while its sprite is off screen.
      Game.player.flags |= 0x4;
    }
    catch (Exception ex) {
      throw new RuntimeException("Unable to load: " + ex);
    }
  }

  public final void resetCounters()
  {
    Game.score = 0;
    Game.lives = 3;
    Game.timer = 0;

    LevelStats.itemsCollected = 0;
    LevelStats.enemiesTotal = 0;
    LevelStats.specialItemsCollected = 0;
    LevelStats.specialItemsTotal = 0;
    LevelStats.enemiesDefeated = 0;
    LevelStats.itemsTotal = 0;

    // Totals come from the loaded objects: for type 4, subtype 0 adds one item, subtype 4 adds ten
    // and subtype 2 adds one special item, while other subtypes add nothing; each type 2 object
    // adds one enemy.
    for (GameObject node = this.head.next; node != this.head; node = node.next)
      if (node.type == 4)
        switch (node.subtype)
        {
        case 0:
          LevelStats.itemsTotal++;
          break;
        case 2:
          LevelStats.specialItemsTotal += 1;
          break;
        case 4:
          LevelStats.itemsTotal += 10;
          break;
        }
      else if (node.type == 2)
        LevelStats.enemiesTotal += 1;
  }

  // terrain holds two bits per tile, four tiles to a byte
  final byte getTerrain(int px, int py)
  {
    // Points outside the map read as terrain 0.
    if (px < 0 || py < 0 || px >= this.background.getPixelWidth() || py >= this.background.getPixelHeight())
      return 0;

    int i = px / 16;
    int j = py / 16;
    // k is the tile's row-major index; for example, tile k = 6 sits in byte 1 at bits 4 and 5.
    int k = j * (this.background.getPixelWidth() / 16) + i;

    byte packed = this.terrain[(k / 4)];
    int shift = k % 4 * 2;
    return (byte)(packed >> shift & 0x3);
  }

  public final void linkNode(GameObject node)
  {
    node.prev = this.head.prev;
    node.next = this.head;

    node.prev.next = node; node.next.prev = node;
  }

  public final void update()
  {
    GameObject node = this.head.next;
    while (node != this.head) {
      // An object without flag 0x4 updates only while its sprite, still at last frame's position,
      // overlaps the view; one without a sprite is skipped.
      if ((node.flags & 0x4) == 0) {
        GameSprite sprite;
        if ((sprite = node.sprite) == null) {
          node = node.next;
          continue;
        }

        int left = sprite.getX();
        int top = sprite.getY();
        int right = left + sprite.getWidth() - 1;
        int bottom = top + sprite.getHeight() - 1;
        if ((right < this.viewX) || (left > this.viewX + this.viewWidth - 1) || (bottom < this.viewY) || (top > this.viewY + this.viewHeight - 1)) {
          node = node.next;
          continue;
        }
      }

      switch (node.type) {
      case 0:
        node.updateType0(); break;
      case 1:
        node.updateType1(); break;
      case 2:
        node.updateType2(); break;
      case 3:
        node.updateType3(); break;
      case 4:
        node.updateType4(); break;
      case 5:
        node.updateType5(); break;
      case 6:
        node.updateType6(); break;
      case 7:
        node.updateType7(); break;
      case 8:
        node.updateType8(); break;
      case 9:
        node.updateType9();
      }

      if (node.sprite != null) {
        // Flag 0x1 mirrors the sprite horizontally.
        node.sprite.setTransform((node.flags & 0x1) != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);

        // Uses last frame's camera offset, because the camera moves only after this loop; render
        // places the sprites again with the new offset.
        node.sprite.setRefPixelPosition((node.x >> 16) - this.cameraX + this.viewX, (node.y >> 16) - this.cameraY + this.viewY);
      }

      node = node.next;
    }

    this.camera.update();

    // Centres the camera point horizontally and puts it at anchorY; for example, camera x pixel
    // 300 with a 240-wide view gives cameraX 180.
    this.cameraX = ((this.camera.x >> 16) - this.halfViewWidth);
    this.cameraY = ((this.camera.y >> 16) - this.anchorY);

    // Keeps the view inside the map: a 640-pixel-wide map with a 240-pixel view allows cameraX
    // from 0 to 400.
    int maxX = this.background.getPixelWidth() - this.viewWidth;
    int maxY = this.background.getPixelHeight() - this.viewHeight;

    if (this.cameraX < 0) this.cameraX = 0;
    if (this.cameraX > maxX) this.cameraX = maxX;

    if (this.cameraY < 0) this.cameraY = 0;
    if (this.cameraY > maxY) this.cameraY = maxY;
  }

  public final void render(Graphics g)
  {
    this.background.setScroll(this.cameraX, this.cameraY);
    this.background.paint(g);

    // Walks from the last object back to the first, so objects loaded earlier are painted later
    // and appear on top.
    GameObject node = this.head.prev;
    while (node != this.head) {
      GameSprite sprite;
      if ((sprite = node.sprite) != null) {
        sprite.setRefPixelPosition((node.x >> 16) - this.cameraX + this.viewX, (node.y >> 16) - this.cameraY + this.viewY);

        int left = sprite.getX();
        int top = sprite.getY();
        int right = left + sprite.getWidth() - 1;
        int bottom = top + sprite.getHeight() - 1;

        if (right < this.viewX || left > this.viewX + this.viewWidth - 1 || bottom < this.viewY || top > this.viewY + this.viewHeight - 1)
        {
          node = node.prev;
          continue;
        }

        sprite.paint(g);
      }

      node = node.prev;
    }
  }
}
