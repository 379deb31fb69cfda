/*
 * Builds a tree of check results from JSON: a document holds pages, and each page holds typed
 * elements parsed by PageResult.fromJson. combinedResult folds the page statuses into one value
 * through StatusCombiner.
 */
package app.result;

import util.Logger2;

import core.result.StatusCombiner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentResult {
    public List<PageResult> pages = new ArrayList<>();

    public DocumentResult(){

    }

    /**
     * Returns null only for a null argument; a missing or non-array "List" still gives a document,
     * just with no pages.
     */
    public static DocumentResult fromJson(JSONObject obj) {
        if (obj != null) {
            DocumentResult root = new DocumentResult();
            JSONArray list = obj.optJSONArray("List");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {

                    JSONObject pageObj = list.optJSONObject(i);
                    if (pageObj == null) {
                        continue;
                    }
                    // Pages without their own index inherit the parent's one
                    if (!pageObj.has("page_idx")) {
                        try {
                            // Writes into the caller's JSON object, so the input is changed; a
                            // parent without "page_idx" passes down 0.
                            pageObj.put("page_idx", obj.optInt("page_idx"));
                        } catch (JSONException e) {
                            Logger2.log(e);
                        }
                    }
                    PageResult page = PageResult.fromJson(pageObj);
                    // PageResult.fromJson returns null only for null input, which the check above
                    // already excludes.
                    if (page != null)
                        root.pages.add(page);
                }
            }
            return root;
        } else {
            return null;
        }
    }

    public int combinedResult() {
        // Starting at 2 means an empty document returns 2; null pages are skipped and the loop
        // stops once the status reaches 0.
        int status = 2;
        for (PageResult page : pages) {
            if (page != null)
                status = StatusCombiner.combineStatus(status, page.combinedResult());
            if (status == 0) break;
        }
        return status;
    }
}
