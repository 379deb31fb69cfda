/*
 * Parses one chip file. Type becomes fileType, and FileData, when present, becomes its content;
 * the other lists stay empty.
 */
package app.docreader.text;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One file of a chip application: its type (data group number) and content.
 */
public class Word {
    public int fileType;
    public FileData data;
    public List glyphs = new ArrayList();
    public List tags = new ArrayList();
    public List spans = new ArrayList();
    public List variants = new ArrayList();

    public static Word fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Word word = new Word();
        word.fileType = json.optInt("Type");
        // has is checked first so that an absent key leaves data null, while a key that is present
        // is always read as text.
        if (json.has("FileData")) {
            word.data = new FileData();
            word.data.value = json.optString("FileData");
        }
        return word;
    }
}
