package Asterix;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** A sprite whose reference pixel, its object's position, is the bottom centre of the frame. */
final class GameSprite extends Sprite
{
  GameSprite(Image image)
  {
    super(image);
    defineReferencePixel(image.getWidth() / 2, image.getHeight());
  }
}
