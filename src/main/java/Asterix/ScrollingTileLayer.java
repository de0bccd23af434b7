/*
 * Draws a tile map scrolled by a pixel offset over a solid fill colour, with a strip image
 * repeated along the bottom of the view. The constructor loads the map and run-length expands it,
 * setScroll stores the offset, and paint draws the visible 16-pixel tiles from a sheet eight tiles
 * wide. Each paint reads the view rectangle from Game.world.
 */
package Asterix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class ScrollingTileLayer {
	private int color, scrollX, scrollY;
	private byte[] map;
	private Image tiles;
	private int mapRows;
	private int mapCols;
	private final Image strip;
	/**
	 * Scale factors are 16.16 fixed point; at 1.0, setScroll stores the pixel offset shifted left
	 * 16, and paint shifts it back.
	 */
	private int scaleX = 1 << 16, scaleY = 1 << 16;

	// Run-length decoding: a marker byte is followed by a count; counts above 2
	// carry the repeated value, smaller counts repeat the marker itself.
	final byte[] expandRle(byte[] src,
			int start,
			int size,
			byte marker)
	{
		int srcIndex;
		int destIndex;
		byte[] out;

		out = new byte[size];
		srcIndex = start;
		destIndex = 0;

		while (srcIndex < src.length) {
			byte value;
			int count;

			if ((value = src[srcIndex++]) != marker) {
				out[destIndex++] = value;
				continue;
			}

			// With marker -1, the bytes FF 05 07 give five 7s, while FF 01 gives one 0xFF byte; a
			// count of 0 writes nothing. Decoding runs to the end of src, not to size.
			count = src[srcIndex++] & 0xff;
			if (count > 2)
				value = src[srcIndex++];
			else
				value = marker;

			for (int k = 0; k < count; k++)
				out[destIndex++] = value;
		}

		return out;
	}


	ScrollingTileLayer(int resMap,
			Image strip,
			int stripIndex,
			int color,
			Image tiles,
			int tw,
			int th)
	{
		try {
			byte[] map = null;

			if (resMap == -1) {
				mapRows = 1;
				mapCols = 1;
			} else {
				byte[] rle;

				rle     = Resource.loadBytes(resMap);
				// The header is two big-endian 16-bit values, columns then rows, and the
				// run-length data starts at byte 4.
				mapCols = ((rle[0] & 0xff) << 8) + (rle[1] & 0xff);
				mapRows = ((rle[2] & 0xff) << 8) + (rle[3] & 0xff);
				map     = expandRle(rle, 4, mapCols * mapRows, (byte)-1);
			}

			this.tiles = tiles;
			this.scrollY = 0;
			this.scrollX = 0;
			this.color = color;
			this.map = map;
			this.strip = strip;

		} catch (Exception ex) {
			throw new RuntimeException("Unable to load: " + ex);
		}
	}

	public final int getPixelWidth() { return mapCols * 16; }
	public final int getPixelHeight() { return mapRows * 16; }

	public final void setScroll(int sx, int sy) {
		scrollX = sx * scaleX;
		scrollY = sy * scaleY;
	}

	public final void paint(Graphics g) {
		int col;

		g.setClip(Game.world.viewX,
				Game.world.viewY,
				Game.world.viewWidth,
				Game.world.viewHeight);

		g.setColor(color);
		// The fill stops short by the strip's height, and the strip covers that band.
		g.fillRect(Game.world.viewX,
				Game.world.viewY,
				Game.world.viewWidth,
				Game.world.viewHeight - strip.getHeight());

		// The extra copy covers the part of the width that does not divide evenly.
		for (int k = 0; k < Game.screenWidth / strip.getWidth() + 1; k++)
			g.drawImage(strip,
					strip.getWidth() * k,
					Game.world.viewY + Game.world.viewHeight - strip.getHeight(),
					Graphics.TOP | Graphics.LEFT);

		final int sx = scrollX >> 16;
		final int sy = scrollY >> 16;
		int row = sy / 16;

		// Starts at a negative offset so that partly scrolled tiles still show: sx = 37 begins at
		// column 2, drawn at x = -5.
		for (int y = -(sy & 15); y < Game.world.viewHeight; y += 16) {
			col = sx / 16;
			for (int x = -(sx & 15); x < Game.world.viewWidth; x += 16) {
				final int i = row * mapCols + col;

				int index = map[i] & 0xff;
				// A map value of 0 leaves the fill showing; any other value picks tile value - 1,
				// so 11 gives index 10, read from (32, 16).
				if (index != 0) {
					index--;
					final int srcX = (index & 7) * 16;
					final int srcY = (index / 8) * 16;
					g.drawRegion(tiles,
							srcX,
							srcY,
							16,
							16,
							Sprite.TRANS_NONE,
							Game.world.viewX + x,
							Game.world.viewY + y,
							Graphics.LEFT | Graphics.TOP);
				}
				col++;
			}
			row++;
		}
	}
}
