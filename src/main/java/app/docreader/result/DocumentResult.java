/*
 * Gathers one document-processing result: image frames in graphics, field groups in layout,
 * per-page check results in paragraphs, and RFID text in textData. The lookups filter these lists.
 * getText and getTextInternal go through findGroup and then findFieldOfType, and the getBitmap
 * overloads all funnel into findImage. clearAll empties the nested collections in place, so the
 * object keeps its list instances and can be refilled. Each scan catches
 * ConcurrentModificationException and keeps what it gathered so far, so a lookup that runs while
 * another thread edits a list may return a partial answer or null.
 */
package app.docreader.result;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import util.Logger2;
import app.docreader.text.Glyph;
import app.docreader.text.Paragraph;
import app.docreader.text.Symbol;
import app.docreader.text.TextBlock;
import app.docreader.text.TextLine;
import app.docreader.text.Word;
import rfid.RfidSession;

public class DocumentResult implements Cloneable {
    public app.result.DocumentResult imageData;

    public GraphicsData graphics;
    public FieldSet layout;

    public List lines;
    public List blocks;
    public List symbols;
    /**
     * The lists are raw, so casts at the use sites fix their element types: paragraphs holds
     * LineBlock entries whose items are FeatureResult objects.
     */
    public List paragraphs;
    public List words;

    public String comment;

    public DocumentMeta meta;

    public PackedValue bounds;
    public int level;
    public boolean valid;
    public int page;

    public int index;
    public int count;

    public int mode;

    public Integer sessionId;
    public int state;
    public int flags;
    public int type;
    public String name;
    public RfidSession textData;
    public PageHeader header;
    public OverallResult overallResult;

    /**
     * Lists start empty, while graphics and layout stay null until they are assigned, so findImage
     * and the text lookups return null until then.
     */
    public DocumentResult() {
        state = 0;
        graphics = null;
        layout = null;
        lines = new ArrayList();
        blocks = new ArrayList();
        symbols = new ArrayList();
        paragraphs = new ArrayList();
        words = new ArrayList();
        comment = "";
        bounds = null;
        level = 1;
        page = 1;
        index = -1;
        count = 0;
        mode = 0;

        // fromJson(null) builds a status object with every status at 2, so overallResult is
        // non-null right after construction.
        overallResult = OverallResult.fromJson(null);
    }

    /**
     * Children are cleared before their parent list, so nested collections that other references
     * still reach are emptied too, not just detached.
     */
    public void clearAll() {
        if (graphics != null && graphics.items != null)
            graphics.items.clear();

        if (layout != null && layout.fields != null)
            layout.fields.clear();

        if (lines != null)
            lines.clear();

        if (words != null)
            words.clear();

        if (symbols != null)
            symbols.clear();

        if (blocks != null)
            blocks.clear();

        // If the list changes during the walk, the remaining paragraphs keep their items, but the
        // outer list is still emptied on the line after the catch.
        if (paragraphs != null) {
            try {
                for (LineBlock par : (List<LineBlock>) paragraphs) {
                    if (par.items != null)
                        par.items.clear();
                }
            } catch (ConcurrentModificationException ignored) {

            }
            paragraphs.clear();
        }

        // textData is emptied level by level: lines with their parts, blocks with their words and
        // each word's sub-lists, then paragraphs down to the symbol and glyph point lists.
        if (textData != null) {
            if (textData.lines != null) {
                try {
                    for (TextLine line : (List<TextLine>) textData.lines) {
                        if (line.parts != null)
                            line.parts.clear();
                    }
                } catch (ConcurrentModificationException ignored) {

                }

                textData.lines.clear();
            }

            if (textData.blocks != null) {
                try {

                    for (TextBlock block : (List<TextBlock>) textData.blocks) {
                        if (block.words != null) {
                            for (Word w : (List<Word>) block.words) {
                                if (w.glyphs != null)
                                    w.glyphs.clear();
                                if (w.tags != null)
                                    w.tags.clear();
                                if (w.spans != null)
                                    w.spans.clear();
                                if (w.variants != null)
                                    w.variants.clear();
                            }
                            block.words.clear();
                        }
                    }
                } catch (ConcurrentModificationException ignored) {

                }

                textData.blocks.clear();
            }

            if (textData.paragraphs != null) {
                try {
                    for (Paragraph p : (List<Paragraph>) textData.paragraphs) {
                        if (p.lineRefs != null)
                            p.lineRefs.clear();

                        if (p.symbols != null) {
                            for (Symbol symbol : (List<Symbol>) p.symbols) {
                                if (symbol.bounds != null) {
                                    if (symbol.bounds.points != null)
                                        symbol.bounds.points.clear();
                                }

                                if (symbol.marks != null)
                                    symbol.marks.clear();

                                if (symbol.glyphs != null) {
                                    for (Glyph g : (List<Glyph>) symbol.glyphs) {
                                        if (g.parts != null)
                                            g.parts.clear();

                                        if (g.box != null) {
                                            if (g.box.points != null)
                                                g.box.points.clear();
                                        }

                                        if (g.extras != null)
                                            g.extras.clear();

                                        if (g.hull != null) {
                                            if (g.hull.points != null)
                                                g.hull.points.clear();
                                        }
                                    }

                                    symbol.glyphs.clear();
                                }

                                if (symbol.notes != null)
                                    symbol.notes.clear();
                            }
                            p.symbols.clear();
                        }
                    }
                } catch (ConcurrentModificationException ignored) {

                }

                textData.paragraphs.clear();
                textData.tags.clear();
            }
        }
    }

    /**
     * Returns the first value in the group whose status equals fieldType, or null when none
     * matches or the list changes mid-scan. Unlike FieldGroup.getBestValue, the -1 fallback never
     * considers status 102, so a group holding only a 102 value gives null here.
     */
    private FieldValue findFieldOfType(FieldGroup group, int fieldType) {
        if (fieldType == -1) {
            // try status 3, then 18, then 17
            FieldValue v = findFieldOfType(group, 3);
            if (v != null)
                return v;
            v = findFieldOfType(group, 18);
            if (v != null)
                return v;
            return findFieldOfType(group, 17);
        }

        try {
            for (FieldValue value : (List<FieldValue>) group.fieldValues) {
                if (value.status == fieldType) {
                    return value;
                }
            }
        } catch (ConcurrentModificationException ignored) {

        }

        return null;
    }

    /**
     * Collects every layout group of groupType, then picks one by subType. Example: matches with
     * subTypes [2, 0, 5] and resultType -1 return the subType 0 group, and [2, 5] return the
     * subType 5 group. With resultType 7 and no subType 7 among the matches, result stays null.
     */
    private FieldGroup findGroup(int groupType, int resultType) {
        ArrayList arr = new ArrayList();

        FieldGroup result = null;
        if (layout == null || layout.fields == null)
            return null;

        try {
            for (FieldGroup g : (List<FieldGroup>) layout.fields) {
                if (g.type == groupType)
                    arr.add(g);
            }
        } catch (ConcurrentModificationException ignored) {

        }

        if (arr.size() > 0) {
            if (resultType == -1) {
                // prefer subtype 0, otherwise the last match is returned
                Iterator i = arr.iterator();
                while (i.hasNext()) {
                    result = (FieldGroup) i.next();
                    if (result.subType == 0)
                        return result;
                }
            } else {
                //take only certain result type
                Iterator i = arr.iterator();
                while (i.hasNext()) {
                    FieldGroup g = (FieldGroup) i.next();
                    if (g.subType == resultType)
                        return g;
                }
            }
        }

        return result;
    }

    /**
     * Object.clone makes a shallow copy, so the lists, layout, graphics and textData are shared,
     * and clearAll on the copy also empties the original's collections. Because the class
     * implements Cloneable, the catch is not reached.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            Logger2.log(e);
        }

        return null;
    }

    /**
     * Filters graphics.items in three passes. First it keeps source matches with the given
     * imageType, where -1 means any. Then it keeps frames whose index equals pageIndex, where -1
     * means any. Finally it keeps frames whose count equals lightIndex, where 0 means any. It
     * returns the first survivor in list order, or null. Example: source 1, pageIndex 0, imageType
     * -1, lightIndex 0 gives the first source-1 frame with index 0.
     */
    public Id3Frame findImage(int source, int pageIndex, int imageType, int lightIndex) {
        if (graphics == null)
            return null;

        ArrayList imageList = new ArrayList();
        Id3Frame res = null;

        try {
            for (Id3Frame item : (List<Id3Frame>) graphics.items) {
                if (item.type == source) {
                    if (imageType == -1 || item.mode == imageType)
                        imageList.add(item);
                }
            }
        } catch (ConcurrentModificationException ignored) {

        }

        if (pageIndex != -1) {
            ListIterator iterator = imageList.listIterator();
            while (iterator.hasNext()) {
                Id3Frame frame = (Id3Frame) iterator.next();
                if (frame.index != pageIndex) {
                    iterator.remove();
                }
            }
        }

        if (lightIndex != 0) {
            ListIterator iterator1 = imageList.listIterator();
            while (iterator1.hasNext()) {
                Id3Frame frame = (Id3Frame) iterator1.next();
                if (frame.count != lightIndex) {
                    iterator1.remove();
                }
            }
        }

        if (imageList.size() > 0) {
            return (Id3Frame) imageList.get(0);
        }
        return res;
    }

    /**
     * Traced through the overloads, this reaches findImage(source, -1, -1, 0), so it matches on
     * source alone.
     */
    public Bitmap getBitmap(int source) {
        return getBitmapByType(source, -1);
    }

    public Bitmap getBitmapByType(int source, int imageType) {
        return getBitmapByTypeAndIndex(source, imageType, -1);
    }

    public Bitmap getBitmapByTypeAndIndex(int source, int imageType, int pageIndex) {
        return getBitmapByArea(source, imageType, pageIndex, 0);
    }

    /**
     * Returns null when no frame passes the filters; otherwise the chosen frame's own getBitmap
     * produces the bitmap.
     */
    public Bitmap getBitmapByArea(int source, int pageIndex, int imageType, int lightIndex) {
        Id3Frame frame = findImage(source, pageIndex, imageType, lightIndex);
        if (frame != null)
            return frame.getBitmap();

        return null;
    }

    /**
     * Looks only at LineBlock entries whose pageIndex equals index, and within them at feature
     * results whose type equals source. If nothing matches, or paragraphs is null, the result
     * stays 2. With a specific type, the matching feature's result is taken. With -1, results
     * other than 0 and 1 never change the answer, so [2, 1] gives 1 and [1, 0] gives 0.
     */
    public int getStatus(int source, int type, int index) {
        if (paragraphs == null)
            return 2;

        int result = 2;
        try {
            for (Object p : paragraphs) {
                // Null entries are skipped so that the cast below does not throw.
                if (p == null)
                    continue;

                LineBlock par = (LineBlock) p;
                if (par.pageIndex == index) {
                    for (Object r : par.items) {
                        FeatureResult f = (FeatureResult) r;
                        if (f.type == source) {
                            if (type == -1) {
                                // 0 wins at once, 1 is kept unless a 0 follows
                                if (f.result == 0) {
                                    result = 0;
                                    break;
                                } else if (f.result == 1)
                                    result = f.result;
                            } else if (f.featureType == type) {
                                result = f.result;
                                break;
                            }
                        }
                    }
                }

            }
        } catch (ConcurrentModificationException ignored) {

        }

        return result;

    }

    public String getText(int group) {
        return getTextInternal(group, -1, -1, false);
    }

    public FieldGroup getGroup(int group) {
        return getGroupByType(group, -1);
    }

    /**
     * A missing layout, group or field all give null instead of throwing, and raw chooses rawText
     * over text. Example: getText passes resultType -1 and fieldType -1, so it prefers a subType 0
     * group and then a status 3 value.
     */
    public String getTextInternal(int groupType, int resultType, int fieldType, boolean raw) {
        if (layout == null)
            return null;

        FieldGroup g = findGroup(groupType, resultType);
        if (g == null)
            return null;

        FieldValue v = findFieldOfType(g, fieldType);
        if (v == null)
            return null;

        return (raw ? v.rawText : v.text);
    }

    public String getTextByType(int groupType, int fieldType) {
        return getTextInternal(groupType, -1, fieldType, false);
    }

    public FieldGroup getGroupByType(int groupType, int resultType) {
        return findGroup(groupType, resultType);
    }

}
