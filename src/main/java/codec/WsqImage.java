package codec;

/**
 * A decoded WSQ image: one grey byte per pixel, row by row. Only the pixels and the size are
 * kept; the sampling, resolution and scale are read from the file but nothing uses them.
 */
public class WsqImage
{
  private final byte[] pixels;
  private final int width;
  private final int height;

  public WsqImage(byte[] pixels, int width, int height, int samplePerPix, int ppi, int horizontalScale)
  {
    this.pixels = pixels;
    this.width = width;
    this.height = height;
  }

  public byte[] getPixels() { return pixels; }

  public int getWidth() { return width; }

  public int getHeight() { return height; }
}
