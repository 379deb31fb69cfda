/*
 * A mutable width and height pair held as public int fields.
 */
package app.docreader.result;

public class Dimension2 {
    public int width;
    public int height;
}
