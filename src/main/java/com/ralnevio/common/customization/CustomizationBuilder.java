package com.ralnevio.common.customization;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds the overlay's own texts from the customization JSON: "first" and "second" hold lists of
 * items, each with a "text" and, for one the user can tap, a numeric "tag" handed to the click
 * listener through the view's tag.
 */
public abstract class CustomizationBuilder {

    public static void addCustomViews(ViewGroup first, ViewGroup second, JSONObject customization, View.OnClickListener listener) {
        addViews(first, customization.optJSONArray("first"), listener);
        addViews(second, customization.optJSONArray("second"), listener);
    }

    private static void addViews(ViewGroup parent, JSONArray items, View.OnClickListener listener) {
        if (items == null) {
            return;
        }
        LinearLayout column = new LinearLayout(parent.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            TextView view = new TextView(parent.getContext());
            view.setText(item.optString("text"));
            if (item.has("tag")) {
                view.setTag(item.optInt("tag"));
                view.setOnClickListener(listener);
            }
            column.addView(view);
        }
        parent.addView(column);
    }
}
