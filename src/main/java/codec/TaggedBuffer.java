/*
 * Wraps a WsqImage with an insertion-ordered tag map and a label list. The given map's entries are
 * copied, and each non-null string becomes a label; a null map or null array leaves them empty.
 */
package codec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TaggedBuffer extends WsqImage
{
  private Map tags;
  private List labels;

  public TaggedBuffer(byte[] pixels, int width, int height, int samplePerPix, int ppi, int horizontalScale, Map map, String...values)
  {
    super(pixels, width, height, samplePerPix, ppi, horizontalScale);

    this.tags = new LinkedHashMap();
    this.labels = new ArrayList();

    if (map != null) {
      this.tags.putAll(map);
    }
    if (values != null)
      for (String s : values)
        if (s != null)
          labels.add(s);
  }
}
