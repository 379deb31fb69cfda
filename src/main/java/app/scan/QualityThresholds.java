package app.scan;

import app.text.CheckNames;

import com.ralnevio.documentreader.api.internal.utils.d_2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Optional image-quality thresholds; toJson writes each field under its own name.
 */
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
     * Codes that CheckNames.nameOf maps to null are dropped, so the result can be shorter than the
     * input. Null input gives an empty array, never null.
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
        d_2.h(jsonObject, "dpiThreshold", this.dpiThreshold);
        d_2.h(jsonObject, "angleThreshold", this.angleThreshold);
        d_2.h(jsonObject, "focusCheck", this.focusCheck);
        d_2.h(jsonObject, "glaresCheck", this.glaresCheck);
        d_2.h(jsonObject, "colornessCheck", this.colornessCheck);
        d_2.h(jsonObject, "moireCheck", this.moireCheck);
        d_2.h(jsonObject, "documentPositionIndent", this.documentPositionIndent);
        // expectedPass is written as check names, not numeric codes.
        d_2.g(jsonObject, "expectedPass", toCheckNames(this.expectedPass));
        return jsonObject;
    }
}
