/*
 * fromJson fills only blocks, with one TextBlock per object of the JSON's Applications array, in
 * array order; lines, paragraphs, tags and rawData stay empty lists.
 */
package rfid;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.docreader.text.Paragraph;
import app.docreader.text.TextBlock;
import app.docreader.text.TextLine;

/**
 * A chip-reading session: the applications with their files, and the raw data items.
 */
public class RfidSession {
    public List<TextLine> lines = new ArrayList<>();
    public List<TextBlock> blocks = new ArrayList<>();
    public List<Paragraph> paragraphs = new ArrayList<>();
    public List tags = new ArrayList();
    public List rawData = new ArrayList();

    public static RfidSession fromJson(JSONObject json) {
        // A null JSON gives a null session rather than an empty one.
        if (json == null) {
            return null;
        }
        RfidSession session = new RfidSession();
        JSONArray applications = json.optJSONArray("Applications");
        if (applications != null) {
            for (int i = 0; i < applications.length(); i++) {
                TextBlock block = TextBlock.fromJson(applications.optJSONObject(i));
                // A missing array leaves blocks empty, and any entry for which TextBlock.fromJson
                // returns null is skipped.
                if (block != null) {
                    session.blocks.add(block);
                }
            }
        }
        return session;
    }
}
