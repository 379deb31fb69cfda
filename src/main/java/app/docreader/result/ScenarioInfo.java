/*
 * Describes one processing scenario as immutable values: display strings, four frameKWH doubles,
 * an orientation int and several feature flags. fromJsonString parses a JSON string and passes the
 * values to the constructor. It returns null instead of throwing when parsing fails.
 */
package app.docreader.result;

import org.json.JSONObject;

import util.Logger2;

public class ScenarioInfo {

    public final String name;
    public final String caption;
    public final String description;
    public final boolean multiPageOff;
    public final double frameKWHLandscape;
    public final double frameKWHPortrait;
    public final double frameKWHDoublePageSpreadPortrait;
    public final double frameKWHDoublePageSpreadLandscape;
    public final int frameOrientation;
    public final boolean uvTorch;
    public final boolean faceExt;
    public final boolean seriesProcessMode;
    public final boolean manualCrop;

    /**
     * multiPageOff arrives as an int and becomes true only when it is exactly 1, so 2 or -1 count
     * as false; the other flags already arrive as booleans.
     */
    public ScenarioInfo(String name,
                        String caption,
                        String description,
                        int multiPageOff,
                        double frameKWHLandscape,
                        double frameKWHPortrait,
                        double frameKWHDoublePageSpreadPortrait,
                        double frameKWHDoublePageSpreadLandscape,
                        int frameOrientation,
                        boolean uvTorch,
                        boolean faceExt,
                        boolean seriesProcessMode,
                        boolean manualCrop) {
        this.name = name;
        this.caption = caption;
        this.description = description;
        this.multiPageOff = multiPageOff == 1;
        this.frameKWHLandscape = frameKWHLandscape;
        this.frameKWHPortrait = frameKWHPortrait;
        this.frameKWHDoublePageSpreadPortrait = frameKWHDoublePageSpreadPortrait;
        this.frameKWHDoublePageSpreadLandscape = frameKWHDoublePageSpreadLandscape;
        this.frameOrientation = frameOrientation;
        this.uvTorch = uvTorch;
        this.faceExt = faceExt;
        this.seriesProcessMode = seriesProcessMode;
        this.manualCrop = manualCrop;
    }

    /**
     * A malformed string makes the JSONObject constructor throw. That exception, or any other, is
     * logged and turned into null, so callers must check the result.
     */
    public static ScenarioInfo fromJsonString(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String description = jsonObject.optString("desc");
            int multiPageOff = jsonObject.optInt("multiPageOff");
            String name = jsonObject.optString("name");
            String caption = jsonObject.optString("caption");
            // A missing frameKWH key becomes NaN through optDouble, so consumers cannot assume
            // these values are finite.
            double frameKWHLandscape = jsonObject.optDouble("frameKWHLandscape");
            double frameKWHPortrait = jsonObject.optDouble("frameKWHPortrait");
            double frameKWHDoublePageSpreadPortrait = jsonObject.optDouble("frameKWHDoublePageSpreadPortrait");
            double frameKWHDoublePageSpreadLandscape = jsonObject.optDouble("frameKWHDoublePageSpreadLandscape");
            int frameOrientation = jsonObject.optInt("frameOrientation");
            // UVTorch, seriesProcessMode and manualCrop use optBoolean, which also accepts the
            // strings true and false. faceExt is read as an int and counts only when it equals 1,
            // so a JSON boolean true under faceExt reads as 0 and gives false.
            boolean uvTorch = jsonObject.optBoolean("UVTorch");
            boolean faceExt = jsonObject.optInt("faceExt", 0) == 1;
            boolean seriesProcessMode = jsonObject.optBoolean("seriesProcessMode");
            boolean manualCrop = jsonObject.optBoolean("manualCrop");

            return new ScenarioInfo(name, caption, description, multiPageOff, frameKWHLandscape, frameKWHPortrait,
                    frameKWHDoublePageSpreadPortrait, frameKWHDoublePageSpreadLandscape, frameOrientation, uvTorch,
                    faceExt, seriesProcessMode, manualCrop);
        } catch (Exception e) {
            Logger2.log(e);
        }

        return null;
    }

}
