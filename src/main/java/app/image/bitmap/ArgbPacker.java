package app.image.bitmap;

abstract class ArgbPacker {

  public static int grayArgb(int rgb) {
    
    // Inputs outside -127..127 clamp to opaque black or white; 0 maps to 0xFF7F7F7F.
    if      (rgb < -127) return 0xFF << 24;
    else if (rgb >  127) return 0xFFFFFFFF;    
    
    int v = (rgb + 127) & 0xFF;
    return v | (v << 16 | 0xFF << 24 | v << 8); 
  }
  
  // Clamps signed channel values to bitsPerChannel bits, shifts them to unsigned and packs them with an opaque alpha.
  public static int packArgb (final int r, final int g, final int b, final int bitsPerChannel) {

    // With 8 bits, halfRange is 128, so -128 packs as 0 and 127 as 255.
    int halfRange = 1 << bitsPerChannel - 1;
    int r2 = r < -halfRange ? 0 : r > halfRange - 1 ? (1 << bitsPerChannel) - 1 : r + halfRange;
    int g2 = g < -halfRange ? 0 : g > halfRange - 1 ? (1 << bitsPerChannel) - 1 : g + halfRange;
    int b2 = b < -halfRange ? 0 : b > halfRange - 1 ? (1 << bitsPerChannel) - 1 : b + halfRange;

    return (r2 & 0xFF) << bitsPerChannel * 2 | 0xFF << 24 | (g2 & 0xFF) << bitsPerChannel | b2 & 0xFF;
  }


}
