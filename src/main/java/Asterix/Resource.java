/*
 * Loads numbered jar resources. loadBytes reads resource n whole into a byte array. loadImage
 * builds an image from "/n" once and keeps it in a shared table, so later calls for n return that
 * same Image until releaseAll empties the table.
 */
package Asterix;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import javax.microedition.lcdui.Image;

/**
 * Resource n is the jar file "/n", read big-endian. Images are kept once made, until releaseAll.
 */
final class Resource extends DataInputStream
{
  private static Hashtable images = new Hashtable();

  Resource(int n)
  {
    super(Resource.class.getResourceAsStream("/" + n));
  }

  static byte[] loadBytes(int n) throws IOException
  {
    Resource in = new Resource(n);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int b; (b = in.read()) != -1; )
      out.write(b);
    in.close();
    return out.toByteArray();
  }

  static Image loadImage(int n)
  {
    Integer key = new Integer(n);
    Image image = (Image)images.get(key);
    if (image == null) {
      try {
        image = Image.createImage("/" + n);
      }
      catch (Exception ex) {
        // Any load failure becomes an unchecked exception, so callers of loadImage need no throws
        // clause.
        throw new RuntimeException("Unable to load: " + ex);
      }
      images.put(key, image);
    }
    return image;
  }

  static void releaseAll()
  {
    images.clear();
  }
}
