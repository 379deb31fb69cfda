/*
 * Parses one chip application. Type becomes text, and each object in Files becomes a Word through
 * Word.fromJson, in order. Null input gives null.
 */
package app.docreader.text;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One application of the chip with the files read from it.
 */
public class TextBlock {
    public String text;
    public List<Word> words = new ArrayList<>();

    public static TextBlock fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        TextBlock block = new TextBlock();
        // Unlike the text fields in Id3TagInfo, which fall back to null, an absent Type gives an
        // empty text here.
        block.text = json.optString("Type");
        JSONArray files = json.optJSONArray("Files");
        if (files != null) {
            for (int i = 0; i < files.length(); i++) {
                Word word = Word.fromJson(files.optJSONObject(i));
                if (word != null) {
                    block.words.add(word);
                }
            }
        }
        return block;
    }
}
