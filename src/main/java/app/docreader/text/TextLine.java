package app.docreader.text;

import java.util.ArrayList;
import java.util.List;

/**
 * A part of the chip-reading session tree.
 */
public class TextLine {
    public List parts = new ArrayList();
}
