package app.docreader.text;

import java.util.ArrayList;
import java.util.List;

/**
 * Corner points of a part of the chip-reading session tree.
 */
public class Outline {
    public List points = new ArrayList();
}
