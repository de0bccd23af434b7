package Asterix;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * An object of the level and a node of GameWorld's list. Positions and speeds are 16.16 fixed
 * point; the position is the bottom centre of the sprite. Flag 0x1 faces left.
 */
final class GameObject
{
  private static final int WALK = 2 << 16;
  private static final int CRAWL = 1 << 15;
  private static final int GRAVITY = 1 << 15;
  private static final int MAX_FALL = 8 << 16;
  private static final int JUMP = 13 << 15;
  private static final int BOUNCE = 4 << 16;

  int type;
  int subtype;
  int flags;
  byte[] data;
  int linkIndex;
  GameObject linked;
  int x;
  int y;
  GameSprite sprite;
  GameObject prev;
  GameObject next;

  private int homeX;
  private int homeY;
  private int vy;

  GameObject(int type)
  {
    this.type = type;
  }

  /** Takes the record's pixels; that place is where state 0 puts the object back. */
  void setPosition(int px, int py)
  {
    this.x = this.homeX = px << 16;
    this.y = this.homeY = py << 16;
  }

  /** State 0 is the starting state at the level's place, with the sprite of its type; others drop it. */
  void setState(int state)
  {
    this.sprite = null;
    if (state == 0) {
      this.x = this.homeX;
      this.y = this.homeY;
      this.vy = 0;
      this.sprite = new GameSprite(Resource.loadImage(5 + this.type));
    }
  }

  void release()
  {
    this.sprite = null;
    this.data = null;
    this.linked = null;
  }

  private boolean solid(int dx, int dy)
  {
    return Game.world.getTerrain((this.x >> 16) + dx, (this.y >> 16) + dy) != 0;
  }

  private boolean touches(GameObject o)
  {
    return Math.abs((this.x >> 16) - (o.x >> 16)) * 2 < this.sprite.getWidth() + o.sprite.getWidth()
        && (this.y >> 16) - this.sprite.getHeight() < (o.y >> 16)
        && (o.y >> 16) - o.sprite.getHeight() < (this.y >> 16);
  }

  private void loseLife()
  {
    Game.lives--;
    setState(0);
  }

  // the player: walks, jumps from the ground, falls, and loses a life below the map
  void updateType0()
  {
    int dir = 0;
    if ((Game.keys & GameCanvas.LEFT_PRESSED) != 0) {
      dir = -1;
      this.flags |= 0x1;
    }
    else if ((Game.keys & GameCanvas.RIGHT_PRESSED) != 0) {
      dir = 1;
      this.flags &= ~0x1;
    }
    int front = dir * (this.sprite.getWidth() / 2 + 2);
    if (dir != 0 && !solid(front, -1) && !solid(front, -this.sprite.getHeight()))
      this.x += dir * WALK;

    this.vy = Math.min(this.vy + GRAVITY, MAX_FALL);
    this.y += this.vy;
    if (this.vy > 0 && solid(0, 0)) {
      // landed: stand on top of the tile
      this.y = (this.y >> 16 & ~15) << 16;
      this.vy = 0;
      if ((Game.keys & (GameCanvas.UP_PRESSED | GameCanvas.FIRE_PRESSED)) != 0)
        this.vy = -JUMP;
    }
    if ((this.y >> 16) >= Game.world.getMapHeight())
      loseLife();
  }

  void updateType1() {}

  // an enemy: crawls the way it faces, turns at a wall or a ledge; stomped on, it is defeated
  void updateType2()
  {
    int dir = (this.flags & 0x1) != 0 ? -1 : 1;
    int front = dir * (this.sprite.getWidth() / 2 + 1);
    if (solid(front, -1) || !solid(front, 0))
      this.flags ^= 0x1;
    else
      this.x += dir * CRAWL;

    GameObject p = Game.player;
    if (!touches(p))
      return;
    if (p.vy > 0 && (p.y - p.vy) >> 16 <= (this.y >> 16) - this.sprite.getHeight()) {
      LevelStats.enemiesDefeated++;
      Game.score += 100;
      setState(1);
      p.vy = -BOUNCE;
    }
    else
      p.loseLife();
  }

  void updateType3() {}

  // an item: the player collects it; subtype 0 counts 1 item, 4 counts 10, 2 one special item
  void updateType4()
  {
    if (!touches(Game.player))
      return;
    switch (this.subtype) {
    case 0:
      LevelStats.itemsCollected += 1;
      Game.score += 10;
      break;
    case 2:
      LevelStats.specialItemsCollected += 1;
      Game.score += 10;
      break;
    case 4:
      LevelStats.itemsCollected += 10;
      Game.score += 100;
      break;
    }
    setState(1);
  }

  void updateType5() {}

  void updateType6() {}

  void updateType7() {}

  void updateType8() {}

  void updateType9() {}
}
