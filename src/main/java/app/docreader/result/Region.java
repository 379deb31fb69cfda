package app.docreader.result;

/**
 * Plain holder. Nothing enforces left <= right or top <= bottom.
 */
public class Region {

    public int left;
    public int top;
    public int right;
    public int bottom;
}
