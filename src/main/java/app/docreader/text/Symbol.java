package app.docreader.text;

import java.util.ArrayList;
import java.util.List;

/**
 * A part of the chip-reading session tree.
 */
public class Symbol {
    public Outline bounds;
    public List marks = new ArrayList();
    public List<Glyph> glyphs = new ArrayList<>();
    public List notes = new ArrayList();
}
