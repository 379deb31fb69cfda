/*
 * Builds one image from a grid of tiles by copying each tile's rows into a single width*height
 * pixel array, then keeps the grid and its counts alongside. The public constructor assembles
 * first and passes the result to a private constructor, because the super call must come first and
 * needs the finished pixels.
 */
package app.image.bitmap;

public class TiledBitmap extends Bitmap2 {

  private int rowCount, colCount;
  private Bitmap2 tiles[][];
  
  public TiledBitmap(int width, int height, int colCount, int rowCount, Bitmap2[][] tiles) {
    
    this(colCount, rowCount, tiles, assembleTiles(width, height, colCount, rowCount, tiles));
  }

  private TiledBitmap(int colCount, int rowCount, Bitmap2[][] tiles, Bitmap2 fast) {
    
    super(fast.getPixels(), fast.getWidth(), fast.getHeight(), fast.getDepth(), fast.getPpi(), fast.isLossy(), fast.bitRate());
    this.rowCount  = rowCount;
    this.colCount  = colCount;
    this.tiles     = tiles;
  }

  private static Bitmap2 assembleTiles(int width, int height, int colCount, int rowCount, Bitmap2[][] tiles) {

    int[] pixels    = new int[width * height];
    int   depth     = 3;
    int   ppi       = -1;
    double bitRate  = -1;
    boolean lossy   = false;
    int currentX = 0, currentY = 0;

    for (int i = 0; i < rowCount; i++) {
      int maxHeight = 0;
      currentX = 0;      
      for (int j= 0; j < colCount; j++) {
        // The tiles array is indexed [column][row]. Tiles in a row are placed left to right, and
        // each row starts below the tallest tile of the row above.
        Bitmap2 tile = tiles[j][i];
        copyTile(tile.getPixels(), tile.getWidth(), tile.getHeight(), pixels, currentX, currentY, width);
        if (tile.getHeight() > maxHeight) maxHeight = tile.getHeight();
        // Depth, bit rate and ppi end up as the last tile's values, while lossy becomes true if
        // any tile is lossy.
        depth = tile.getDepth();
        bitRate = tile.bitRate();
        ppi   = tile.getPpi();
        lossy = lossy | tile.isLossy();
        currentX += tile.getWidth();
      }
      currentY += maxHeight;
    }
    return new Bitmap2(pixels, width, height, depth, ppi, lossy, bitRate);
  }

  private static void copyTile(int[] src, int srcWidth, int srcHeight, int[] dest, int destX, int destY, int destWidth) {

    if (srcWidth > destY+destWidth) throw new IllegalArgumentException("srcWidth = "+srcWidth+", destX = "+destX+", destY = "+destY+", destWidth = "+destWidth);
    // Each source row y is copied to dest offset (y+destY)*destWidth+destX; with destWidth 100,
    // destX 20 and destY 10, row 0 starts at 1020.
    for (int y=0; y<srcHeight; y++) 
      System.arraycopy(src, y*srcWidth, dest, (y+destY)*destWidth+destX, srcWidth);
  }

  @Override
  public String toString() {
        
    String s =    "rowCount: "  + this.rowCount + ", colCount: " + this.colCount
                + ", tiles: "   + this.tiles.length + "]";

    return "TiledBitmap" + " [" + s;
  }

}
