package codec;

import java.io.IOException;
import java.io.InputStream;

import org.jnbis.api.Jnbis;
import org.jnbis.api.model.Bitmap;

/**
 * Decodes a WSQ fingerprint image (FBI WSQ specification) to grey pixels, through JNBIS.
 */
public final class WsqDecoder
{
  private WsqDecoder() {
  }

  public static WsqImage decode(InputStream stream) throws IOException
  {
    Bitmap bitmap = Jnbis.wsq().decode(stream).asBitmap();
    return new WsqImage(bitmap.getPixels(), bitmap.getWidth(), bitmap.getHeight(), bitmap.getDepth() / 8, bitmap.getPpi(), 1);
  }
}
