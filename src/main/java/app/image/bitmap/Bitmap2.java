/*
 * Holds an image as a flat int pixel array, together with its width, height, depth, ppi, bit rate
 * and lossy flag. All of these are set once in the constructor and read back through getters. The
 * class is Serializable, so it can be written with Java serialization.
 */
package app.image.bitmap;

import java.io.Serializable;

public class Bitmap2 implements Serializable {

  private boolean lossy;
  private int width, height, depth, ppi;
  private double bitRate;
  private int[] pixels;
  
  public Bitmap2(int[] pixels, int width, int height, int depth, int ppi, boolean lossy, double bitRate) {
    
    // The array reference is kept exactly as passed, and getPixels returns that same array, so
    // changes made by either side show through.
    this.pixels = pixels;

    this.width = width;
    this.height = height;
    this.ppi = ppi;
    this.depth = depth;
    this.bitRate = bitRate;

    this.lossy = lossy;
  }
  
  public double bitRate() {
    return this.bitRate;
  }
  
  public int getDepth() {
    return this.depth;
  }
  
  public int getHeight() {
    return this.height;
  }
  
  public int getPpi() {
    return this.ppi;
  }
  
  public int[] getPixels() {
    return this.pixels;
  }
  
  public int getWidth() {
    return this.width;
  }
  
  public boolean isLossy() {
    return this.lossy;
  }
  
  @Override
  public String toString() {
    return "Bitmap [" + this.width + " x " + this.height 
        + " x " + this.depth
        + ", ppi: " + this.ppi
        + ", bitRate: " + this.bitRate
        + ", lossy: " + this.lossy
        + "]";
  }
  
}
