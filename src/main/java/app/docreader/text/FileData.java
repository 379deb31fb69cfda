package app.docreader.text;

/**
 * The content of one file read from the chip, as text (Base64 of the file's bytes).
 */
public class FileData {
    public String value;
}
