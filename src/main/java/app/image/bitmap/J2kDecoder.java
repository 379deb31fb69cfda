/*
 * Builds JJ2000's decoding chain over a stream and then reads the image out one tile at a time.
 * decode wraps decodeTiles and turns only a plain Error into an IOException. decodeTiles first
 * reads the file format and the main header. It then stacks the decoding stages and packs each
 * tile's samples into ARGB ints. Finally it assembles the tiles into a TiledBitmap.
 */
package app.image.bitmap;

import java.io.IOException;
import java.io.InputStream;

import jj2000.j2k.codestream.HeaderInfo;
import jj2000.j2k.codestream.reader.BitstreamReaderAgent;
import jj2000.j2k.codestream.reader.HeaderDecoder;
import jj2000.j2k.decoder.Decoder;
import jj2000.j2k.decoder.DecoderSpecs;
import jj2000.j2k.fileformat.reader.FileFormatReader;
import jj2000.j2k.image.BlkImgDataSrc;
import jj2000.j2k.image.Coord;
import jj2000.j2k.image.DataBlkInt;
import jj2000.j2k.image.ImgDataConverter;
import jj2000.j2k.image.invcomptransf.InvCompTransf;
import jj2000.j2k.io.RandomAccessIO;
import jj2000.j2k.util.ISRandomAccessIO;
import jj2000.j2k.util.ParameterList;
import jj2000.j2k.wavelet.synthesis.InverseWT;

/**
 * Decodes a JPEG 2000 image (JP2 file or bare code stream) with JJ2000, tile by tile, into ARGB
 * pixels. Grey images have one component, colour images three. JJ2000 reports data that is not
 * JPEG 2000 with a plain Error; it is passed on as an IOException.
 */
public abstract class J2kDecoder {

  public static Bitmap2 decode(InputStream stream) throws IOException {
    try {
      return decodeTiles(stream);
    } catch (Error e) {
      // The class is compared exactly, so subclasses such as OutOfMemoryError or
      // StackOverflowError are rethrown as they are.
      if (e.getClass() != Error.class) {
        throw e;
      }
      throw new IOException(e.getMessage(), e);
    }
  }

  private static Bitmap2 decodeTiles(InputStream stream) throws IOException {
    ParameterList defaults = new ParameterList();
    // Copies every decoder option that has a default (element 3 of each option row, keyed by
    // element 0). This lets the list built from them answer every lookup the stages make without
    // any option being set.
    for (String[] parameter : Decoder.getAllParameters()) {
      if (parameter[3] != null) {
        defaults.put(parameter[0], parameter[3]);
      }
    }
    ParameterList parameters = new ParameterList(defaults);
    // The stages below seek, so the forward-only stream is wrapped in a random-access reader.
    RandomAccessIO in = new ISRandomAccessIO(stream);
    FileFormatReader fileFormat = new FileFormatReader(in);
    fileFormat.readFileFormat();
    // The header decoder must start at the first code stream the file-format reader located.
    in.seek(fileFormat.getFirstCodeStreamPos());
    HeaderInfo headerInfo = new HeaderInfo();
    HeaderDecoder header = new HeaderDecoder(in, parameters, headerInfo);
    DecoderSpecs specs = header.getDecoderSpecs();
    // Original bit depth per component, which the dequantizer and the inverse component transform
    // both take.
    int[] depth = new int[header.getNumComps()];
    for (int c = 0; c < depth.length; c++) {
      depth[c] = header.getOriginalBitDepth(c);
    }
    BitstreamReaderAgent reader = BitstreamReaderAgent.createInstance(in, header, parameters, specs, false, headerInfo);
    // The stages nest innermost first: entropy decoding over the bitstream, then ROI descaling,
    // dequantization and finally the inverse wavelet transform.
    InverseWT wavelet = InverseWT.createInstance(header.createDequantizer(
        header.createROIDeScaler(header.createEntropyDecoder(reader, parameters), parameters, specs), depth, specs), specs);
    wavelet.setImgResLevel(reader.getImgRes());
    BlkImgDataSrc image = new InvCompTransf(new ImgDataConverter(wavelet, 0), specs, depth, parameters);

    Coord tileCount = image.getNumTiles(null);
    Bitmap2[][] tiles = new Bitmap2[tileCount.x][tileCount.y];
    // With three or more components only the first three are read, as red, green and blue. With
    // fewer, only component 0 is read and copied to all three channels, so a two-component image
    // comes out grey.
    boolean colour = image.getNumComps() >= 3;
    for (int y = 0; y < tileCount.y; y++) {
      for (int x = 0; x < tileCount.x; x++) {
        image.setTile(x, y);
        int width = image.getTileWidth();
        int height = image.getTileHeight();
        DataBlkInt[] components = new DataBlkInt[colour ? 3 : 1];
        for (int c = 0; c < components.length; c++) {
          // Each request covers the whole tile from its origin. The block returned may point into
          // a larger internal buffer, which is why reads use its offset and scanw.
          components[c] = (DataBlkInt) image.getInternCompData(new DataBlkInt(0, 0, width, height), c);
        }
        int[] pixels = new int[width * height];
        for (int row = 0; row < height; row++) {
          for (int column = 0; column < width; column++) {
            int[] value = new int[components.length];
            for (int c = 0; c < components.length; c++) {
              // The sample at (row, column) is at offset + row * scanw + column. For example,
              // offset 0, scanw 256, row 2 and column 3 give index 515.
              value[c] = components[c].getDataInt()[components[c].offset + row * components[c].scanw + column];
            }
            // Every channel is packed with the nominal range bit count of component 0.
            pixels[row * width + column] = colour
                ? ArgbPacker.packArgb(value[0], value[1], value[2], image.getNomRangeBits(0))
                : ArgbPacker.packArgb(value[0], value[0], value[0], image.getNomRangeBits(0));
          }
        }
        tiles[x][y] = new Bitmap2(pixels, width, height, depth.length, -1, true, -1);
      }
    }
    // TiledBitmap places the tiles from the full image size and the tile grid. Tiles on the right
    // and bottom edges can be smaller than the others.
    return new TiledBitmap(image.getImgWidth(), image.getImgHeight(), tileCount.x, tileCount.y, tiles);
  }
}
