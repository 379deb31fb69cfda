package app.docreader.text;

import java.util.ArrayList;
import java.util.List;

/**
 * A part of the chip-reading session tree.
 */
public class Glyph {
    public List parts = new ArrayList();
    public List extras = new ArrayList();
    public Outline box;
    public Outline hull;
}
