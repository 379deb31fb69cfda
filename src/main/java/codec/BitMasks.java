/*
 * Provides a mask table where entry n has its lowest n bits set, for n from 0 to 8.
 */
package codec;

public abstract interface BitMasks
{
  public static final int[] MASKS = { 0, 1, 3, 7, 15, 31, 63, 127, 255 };
}
