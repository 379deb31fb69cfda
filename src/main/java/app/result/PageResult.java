/*
 * Parses one page of check results, choosing the element subclass for every entry of "List" from
 * the page's "Type" code, and folds the elements' result values into one status with
 * StatusCombiner. typeText gives a localized name for the type code. DocumentResult builds these
 * and supplies "page_idx" when a page lacks it.
 */
package app.result;

import android.content.Context;

import com.ralnevio.documentreader.api.StringResIds;

import core.result.StatusCombiner;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageResult {
    /**
     * Read from "page_idx", so it is 0 when neither the page nor its parent document supplied one.
     */
    public int pageIndex;
    public int type;
    /**
     * Read from "Result" but not used by combinedResult, which recomputes a status from the
     * elements.
     */
    public int result;
    public List<ElementBase> elements = new ArrayList<>();

    public PageResult(){

    }

    public static PageResult fromJson(JSONObject obj) {
        if (obj != null) {
            PageResult page = new PageResult();
            page.result = obj.optInt("Result");
            page.type = obj.optInt("Type");
            page.pageIndex = obj.optInt("page_idx");
            JSONArray list = obj.optJSONArray("List");
            // A page without a "List" array is returned with an empty element list.
            if (list == null) return page;

            for (int i = 0; i < list.length(); i++) {
                ElementBase element = null;
                // The page's check type decides which element class the entries are parsed into
                switch (page.type) {
                    // Types are matched against the whole value, each case being a single bit; a
                    // combined value such as 0x3, or a type with no case such as 0 or 0x100,
                    // leaves element null and drops every entry.
                    case 0x00000001:
                    case 0x00000002:
                        element = RectElement.parseRectElement(list.optJSONObject(i));
                        break;
                    case 0x00000004:
                    case 0x00000020:
                    case 0x00000400:
                    case 0x00008000:
                    case 0x00020000:
                    case 0x00080000:
                    case 0x00200000:
                        element = ImageMatchElement.parseImageElement(list.optJSONObject(i));
                        break;
                    case 0x00000008:
                    case 0x00000200:
                    case 0x00001000:
                    case 0x00002000:
                    case 0x00010000:
                    case 0x00400000:
                    case 0x00800000:
                    // 0x80000000 is the int -2147483648, the same code typeText lists last.
                    case 0x80000000:
                        element = RectElement.parseRectElement(list.optJSONObject(i));
                        break;
                    case 0x00000010:
                        element = RectArrayElement.parseRectArrayElement(list.optJSONObject(i));
                        break;
                    case 0x00000040:
                        element = FieldElement.parseFieldElement(list.optJSONObject(i));
                        break;
                    case 0x00000080:
                        element = ResultImageElement.parseResultImageElement(list.optJSONObject(i));
                        break;
                }

                // The parse methods return null for a null entry, so non-object entries of "List"
                // are skipped.
                if (element != null)
                    page.elements.add(element);
            }

            return page;
        } else {
            return null;
        }
    }

    public int combinedResult() {
        // With no elements the result is 2; each non-null element's result is combined in list
        // order.
        int status = 2;
        if (elements != null) {
            // If the list is changed during iteration, the exception is swallowed and the status
            // combined so far is returned.
            try {
                // Stops as soon as the combined status reaches 0
                for (ElementBase element : elements) {
                    if (element != null)
                        status = StatusCombiner.combineStatus(status, element.result);
                    if (status == 0) break;
                }
            } catch (ConcurrentModificationException ignored) {
            }
        }
        return status;
    }

    /**
     * Case labels are the bit values from fromJson written in decimal; 131072 (0x20000) has a
     * parser case but no text case, so it gives the stringReso4 text followed by " 131072".
     */
    public String typeText(Context context) {
        if(context==null) return String.valueOf(type);
        switch (type) {
            // Type 0 has a name here even though fromJson parses no elements for it.
            case 0:
                return context.getString(StringResIds.stringResi1);
            case 1:
                return context.getString(StringResIds.stringResuh);
            case 2:
                return context.getString(StringResIds.stringReskc);
            case 4:
                return context.getString(StringResIds.stringResrc);
            case 8:
                return context.getString(StringResIds.stringRest4);
            case 16:
                return context.getString(StringResIds.stringResth);
            case 32:
                return context.getString(StringResIds.stringReslc);
            case 64:
                return context.getString(StringResIds.stringResDg);
            case 128:
                return context.getString(StringResIds.stringResjc);
            case 512:
                return context.getString(StringResIds.stringReskf);
            case 1024:
                return context.getString(StringResIds.stringResje);
            case 4096:
                return context.getString(StringResIds.stringResic);
            case 8192:
                return context.getString(StringResIds.stringResgf);
            case 32768:
                return context.getString(StringResIds.stringReszf);
            case 65536:
                return context.getString(StringResIds.stringResz4);
            case 524288:
                return context.getString(StringResIds.stringReshc);
            case 2097152:
                return context.getString(StringResIds.stringResVc);
            case 4194304:
                return context.getString(StringResIds.stringReshb);
            case 8388608:
                return context.getString(StringResIds.stringResgb);
            case -2147483648:
                return context.getString(StringResIds.stringResSg);
            // Unlisted codes, including ones with several bits set, give the stringReso4 text, a
            // space and the number, formatted with the default locale.
            default:
                return String.format("%s %d", context.getString(StringResIds.stringReso4), type);
        }
    }
}
