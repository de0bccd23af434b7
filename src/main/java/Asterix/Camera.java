package Asterix;

/** Follows an object, in 16.16 fixed point. */
final class Camera
{
  int x;
  int y;
  private GameObject target;

  void follow(GameObject target)
  {
    this.target = target;
  }

  /** Moves a quarter of the way toward the followed object. */
  void update()
  {
    this.x += (this.target.x - this.x) / 4;
    this.y += (this.target.y - this.y) / 4;
  }
}
