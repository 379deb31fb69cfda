/*
 * Holds optional image-quality thresholds and check flags and writes them to a JSONObject with one
 * key per field; expectedPass holds numeric check codes that go out as names.
 */
package app.scan;

import app.text.CheckNames;

import com.ralnevio.documentreader.api.internal.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QualityThresholds {

    public Integer dpiThreshold;
    public Integer angleThreshold;
    public Boolean focusCheck;
    public Boolean glaresCheck;
    public Boolean colornessCheck;
    public Boolean moireCheck;
    public Integer documentPositionIndent;
    public int[] expectedPass;

    /**
     * Maps each code through CheckNames and drops codes without a name; a null array gives an
     * empty one, so putStringArray never receives null.
     */
    private static String[] toCheckNames(int[] integers) {
        if (integers != null) {
            List<String> names = new ArrayList<>();
            for (int i : integers) {
                String name = CheckNames.nameOf(i);
                if (name != null) names.add(name);
            }

            return names.toArray(new String[0]);
        } else {
            return new String[0];
        }
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        JsonHelper.putSafely(jsonObject, "dpiThreshold", this.dpiThreshold);
        JsonHelper.putSafely(jsonObject, "angleThreshold", this.angleThreshold);
        JsonHelper.putSafely(jsonObject, "focusCheck", this.focusCheck);
        JsonHelper.putSafely(jsonObject, "glaresCheck", this.glaresCheck);
        JsonHelper.putSafely(jsonObject, "colornessCheck", this.colornessCheck);
        JsonHelper.putSafely(jsonObject, "moireCheck", this.moireCheck);
        JsonHelper.putSafely(jsonObject, "documentPositionIndent", this.documentPositionIndent);
        JsonHelper.putStringArray(jsonObject, "expectedPass", toCheckNames(this.expectedPass));
        return jsonObject;
    }
}
