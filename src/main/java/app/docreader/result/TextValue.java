/*
 * Holds one text string together with an int type and a confidence.
 */
package app.docreader.result;

public class TextValue {
    public int type;
    public int confidence;
    public String text;
}
