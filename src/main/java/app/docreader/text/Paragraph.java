package app.docreader.text;

import java.util.ArrayList;
import java.util.List;

/**
 * A part of the chip-reading session tree.
 */
public class Paragraph {
    public List lineRefs = new ArrayList();
    public List symbols = new ArrayList();
}
