/*
 * Converts the Text object of a TEXT container into a FieldSet of FieldGroups. parseText reads
 * availableSourceList twice: once into TextValue entries on fieldsByType, and once into a map from
 * source name to containerType. That map is passed through parseField to the comparison and
 * validity parsers, which look up their source names in it to get container types. Each field also
 * collects its values, and each value its original symbols and rects through RectParser.
 */
package core.result;

import app.docreader.result.ComparisonEntry;
import app.docreader.result.Dimension2;
import app.docreader.result.ElementBounds;
import app.docreader.result.FieldGroup;
import app.docreader.result.FieldSet;
import app.docreader.result.FieldValue;
import app.docreader.result.Region;
import app.docreader.result.TextValue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

abstract class TextFieldParser {

    static FieldSet parseText(JSONObject container) {

        if (container == null || !container.has("Text")) {
            return null;
        }

        JSONObject text = container.optJSONObject("Text");
        if (text == null) {
            return null;
        }

        FieldSet fieldSet = new FieldSet();
        // The three statuses default to 2 when absent and go into sortOrder, startIndex and
        // endIndex.
        fieldSet.sortOrder = text.optInt("status", 2);
        fieldSet.startIndex = text.optInt("comparisonStatus", 2);
        fieldSet.endIndex = text.optInt("validityStatus", 2);

        addAvailableSources(fieldSet, text.optJSONArray("availableSourceList"));

        Map<String, Integer> sourceMap = parseAvailableSources(text.optJSONArray("availableSourceList"));

        addFields(fieldSet, text.optJSONArray("fieldList"), sourceMap);
        return fieldSet;
    }

    /**
     * Expects every entry to be an object. With duplicate source names, the last containerType
     * wins.
     */
    static Map<String, Integer> parseAvailableSources(JSONArray jsonArray) {
        Map<String, Integer> map = new HashMap<>();

        if (jsonArray == null) {
            return map;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            map.put(json.optString("source"), json.optInt("containerType"));
        }
        return map;
    }

    /**
     * Looks up sourceLeft and sourceRight in sourceMap; a name not in the map leaves that side's
     * type at its default. Example: with the map {"A": 3}, sourceLeft "A" and an unknown
     * sourceRight set only leftType, to 3.
     */
    static ComparisonEntry parseComparison(JSONObject json, Map<String, Integer> sourceMap) {
        if (sourceMap == null || json == null) {
            return null;
        }
        ComparisonEntry comparison = new ComparisonEntry();
        String sourceRight = json.optString("sourceRight");
        String sourceLeft = json.optString("sourceLeft");

        comparison.status = json.optInt("status");

        Integer sourceRightContainerType = sourceMap.get(sourceRight);
        Integer sourceLeftContainerType = sourceMap.get(sourceLeft);
        if (sourceRightContainerType != null) {
            comparison.rightType = sourceRightContainerType;
        }
        if (sourceLeftContainerType != null) {
            comparison.leftType = sourceLeftContainerType;
        }

        return comparison;
    }

    /**
     * Appends one ComparisonEntry per object in comparisonList to extraValues; with a null
     * sourceMap every entry is dropped.
     */
    static void addComparisons(FieldGroup group, JSONArray jsonArray, Map<String, Integer> sourceMap) {

        if (jsonArray == null) {
            return;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            if (json == null) {
                continue;
            }

            ComparisonEntry comparison = parseComparison(json, sourceMap);
            if (comparison == null) {
                continue;
            }
            group.extraValues.add(comparison);
        }
    }

    /**
     * code goes into index and probability into kind; a missing rect object leaves rect null.
     */
    static ElementBounds parseSymbol(JSONObject symbolJson) {
        if (symbolJson == null) {
            return null;
        }

        ElementBounds symbol = new ElementBounds();
        symbol.index = symbolJson.optInt("code");
        symbol.kind = symbolJson.optInt("probability");
        symbol.rect = RectParser.parseRect(symbolJson.optJSONObject("rect"));

        return symbol;
    }

    /**
     * @param groupJson json obj
     * @param sourceMap map of all sources for validity and comparison
     */
    static FieldGroup parseField(JSONObject groupJson, Map<String, Integer> sourceMap) {
        // Null input yields null, which addFields then skips.
        if (groupJson == null) {
            return null;
        }

        FieldGroup group = new FieldGroup();

        // fieldType, lcid and value fill type, subType and name; status defaults to 0, while
        // comparisonStatus and validityStatus default to 2.
        group.type = groupJson.optInt("fieldType");
        group.subType = groupJson.optInt("lcid", 0);

        group.flags = groupJson.optInt("status", 0);
        group.page = groupJson.optInt("comparisonStatus", 2);
        group.typeCode = groupJson.optInt("validityStatus", 2);

        group.name = groupJson.optString("value");

        // Only the comparison and validity lists use sourceMap; values need no source lookup.
        addComparisons(group, groupJson.optJSONArray("comparisonList"), sourceMap);
        addValidityList(group, groupJson.optJSONArray("validityList"), sourceMap);
        addValues(group, groupJson.optJSONArray("valueList"));

        return group;
    }

    /**
     * Fields keep their fieldList order; non-object entries give null from parseField and are
     * skipped.
     */
    static void addFields(FieldSet fieldSet, JSONArray jsonArray, Map<String, Integer> sourceMap) {
        if (jsonArray == null) {
            return;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject fieldJson = jsonArray.optJSONObject(i);
            FieldGroup field = parseField(fieldJson, sourceMap);
            if (field == null) {
                continue;
            }
            fieldSet.fields.add(field);
        }
    }

    /**
     * containerType, source and validityStatus fill type, text and confidence.
     */
    static TextValue parseContainer(JSONObject containerJson) {
        if (containerJson == null) {
            return null;
        }

        TextValue container = new TextValue();
        container.type = containerJson.optInt("containerType");
        container.text = containerJson.optString("source");
        container.confidence = containerJson.optInt("validityStatus");

        return container;
    }

    static void addAvailableSources(FieldSet fieldSet, JSONArray availableSourceList) {
        if (availableSourceList == null) {
            return;
        }

        for (int i = 0; i < availableSourceList.length(); i++) {
            JSONObject sourceJson = availableSourceList.optJSONObject(i);
            if (sourceJson == null) {
                continue;
            }

            TextValue container = parseContainer(sourceJson);
            if (container == null) {
                continue;
            }

            fieldSet.fieldsByType.add(container);
        }
    }

    static void addValidityList(FieldGroup fieldGroup, JSONArray validityList, Map<String, Integer> sourceMap) {
        if (validityList == null) {
            return;
        }

        for (int i = 0; i < validityList.length(); i++) {
            JSONObject jsonObject = validityList.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }

            Dimension2 validity = parseValidity(jsonObject, sourceMap);
            if (validity == null) {
                continue;
            }
            fieldGroup.children.add(validity);

        }
    }

    /**
     * status becomes height, and the container type found for source becomes width; an unknown
     * source leaves width unchanged.
     */
    static Dimension2 parseValidity(JSONObject json, Map<String, Integer> sourceMap) {
        if (sourceMap == null || json == null) {
            return null;
        }
        Dimension2 validity = new Dimension2();


        String source = json.optString("source");
        validity.height = json.optInt("status");

        Integer container = sourceMap.get(source);

        if (container != null) {
            validity.width = container;
        }

        return validity;
    }

    /**
     * Each value keeps a reference back to its group. Caret marks in value become newlines, so
     * "A^B" becomes "A" and "B" on two lines, while originalValue goes into rawText unchanged.
     */
    static FieldValue parseFieldValue(JSONObject valueJson, FieldGroup field) {
        if (valueJson == null) {
            return null;
        }

        FieldValue value = new FieldValue();
        value.group = field;
        value.rawText = valueJson.optString("originalValue");
        // Several keys land in differently named fields, such as containerType into status,
        // originalValidity into pageIndex and pageIndex into format.
        value.status = valueJson.optInt("containerType");
        value.pageIndex = valueJson.optInt("originalValidity");
        value.text = valueJson.optString("value").replace("^", "\n");
        value.format = valueJson.optInt("pageIndex");
        value.flagCount = valueJson.optInt("probability");
        value.region = parseRfidOrigin(valueJson.optJSONObject("rfidOrigin"));
        value.bounds = RectParser.parseRect(valueJson.optJSONObject("fieldRect"));

        // Without originalSymbols the value is returned with no symbols added.
        JSONArray originalSymbols = valueJson.optJSONArray("originalSymbols");
        if (originalSymbols == null) {
            return value;
        }

        for (int i = 0; i < originalSymbols.length(); i++) {
            JSONObject json = originalSymbols.optJSONObject(i);
            if (json == null) {
                continue;
            }

            ElementBounds symbol = parseSymbol(json);

            if (symbol == null) {
                continue;
            }

            value.extraList.add(symbol);
        }

        return value;
    }

    static void addValues(FieldGroup group, JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject valueJson = jsonArray.optJSONObject(i);
            if (valueJson == null) {
                continue;
            }

            FieldValue value = parseFieldValue(valueJson, group);
            if (value == null) {
                continue;
            }

            group.fieldValues.add(value);
        }
    }

    /**
     * Maps dg, dgTag, entryView and tagEntry onto left, top, right and bottom of a Region; missing
     * keys give 0.
     */
    static Region parseRfidOrigin(JSONObject json) {
        if (json == null) {
            return null;
        }

        Region rect = new Region();
        rect.left = json.optInt("dg");
        rect.top = json.optInt("dgTag");
        rect.right = json.optInt("entryView");
        rect.bottom = json.optInt("tagEntry");
        return rect;
    }
}
