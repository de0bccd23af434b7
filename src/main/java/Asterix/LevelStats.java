package Asterix;

/** The level's counters: GameWorld.resetCounters sets them, the objects count, Game shows them. */
final class LevelStats
{
  static int itemsCollected;
  static int itemsTotal;
  static int specialItemsCollected;
  static int specialItemsTotal;
  static int enemiesDefeated;
  static int enemiesTotal;
}
