package app.docreader.result;

/**
 * One comparison of a field's value between two sources (container types).
 */
public class ComparisonEntry {
    public int leftType;
    public int rightType;
    public int status;
}
