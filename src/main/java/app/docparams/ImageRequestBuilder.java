/*
 * Assembles the JSON request for image processing from the image parameters, the list of images,
 * the process parameters, any face metadata, the session tag and optional portraits. buildParams
 * and buildSingleImageParams both lead into buildParamsInternal. That method reads the
 * ProcessParams from the ParamsSource, changes it briefly, serializes it, and then puts
 * doFlipYAxis back. The two static portraits are shared state: once set, every later request
 * carries them and has useFaceApi forced on until they are cleared.
 */
package app.docparams;

import android.graphics.Bitmap;
import android.util.Base64;

import app.scan.ConfigSource;
import app.scan.ScanConfig;
import util.Logger2;
import com.ralnevio.documentreader.api.DocumentReader;
import com.ralnevio.documentreader.api.internal.utils.BitmapBase64;
import com.ralnevio.documentreader.api.internal.utils.JsonHelper;
import com.ralnevio.documentreader.api.params.ImageInputData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ImageRequestBuilder {


    /**
     * Static portrait bitmaps shared by all builds; when either is non-null, it is Base64-encoded
     * into the request and face matching is forced on for that serialization.
     */
    public static Bitmap livePortrait;
    public static Bitmap extPortrait;

    /**
     * Builds a request from Base64 image strings and passes no ImageInputData, so if photos is
     * null or empty the request has no "List" key.
     */
    public static String buildParams(
            ParamsSource paramsSource,
            ScanConfig scanConfig,
            ConfigSource configSource,
            String[] photos
    ) {

        return buildParamsInternal(paramsSource, scanConfig, configSource, photos, null);
    }

    /**
     * photos wins over inputData, which is read only when photos is null or empty; when both are
     * empty, no "List" key is written.
     */
    private static String buildParamsInternal(
            ParamsSource paramsSource,
            ScanConfig scanConfig,
            ConfigSource configSource,
            String[] photos,
            ImageInputData[] inputData
    ) {
        JSONObject outgoingJson = new JSONObject();

        // The value is saved so the autoFocus override below can be undone before returning.
        // Without the restore at the end, doFlipYAxis would keep the image parameters' autoFocus
        // value after this call.
        boolean verticalFrame = paramsSource.getProcessParams().doFlipYAxis;
        if (paramsSource.getImageParams() != null) {
            JsonHelper.putObject(outgoingJson, "imageInputParam", paramsSource.getImageParamsJson());
            // cameraType comes from ImageParams.cameraSide, which is not part of the
            // imageInputParam JSON.
            JsonHelper.putObject(outgoingJson, "cameraType", paramsSource.getImageParams().cameraSide);

            // These two assignments overwrite process parameters with image parameter values.
            // uvTorchPresent stays changed after the call, while doFlipYAxis is set back at the
            // end.
            paramsSource.getProcessParams().uvTorchPresent = paramsSource.getImageParams().disableFrameShift;
            paramsSource.getProcessParams().doFlipYAxis = paramsSource.getImageParams().autoFocus;
        }

        if (photos != null && photos.length > 0) {
            JSONArray imagesArray = new JSONArray();
            // Each photo becomes {"ImageData": {"image": photo}}, with no size, page or light
            // fields.
            for (String photo : photos) {
                JSONObject imgDataKeyValue = new JSONObject();
                JSONObject imgData = new JSONObject();
                JsonHelper.putObject(imgData, "image", photo);
                JsonHelper.putSafely(imgDataKeyValue, "ImageData", imgData);

                imagesArray.put(imgDataKeyValue);
            }
            JsonHelper.putSafely(outgoingJson, "List", imagesArray);
        } else if (inputData != null && inputData.length > 0) {
            JSONArray imagesArray = new JSONArray();
            for (ImageInputData data : inputData) {
                // Null entries are skipped, and an entry that throws while being encoded is logged
                // and dropped, so the list can be shorter than inputData.
                if (data == null) continue;
                try {
                    JSONObject imgDataKeyValue = new JSONObject();
                    JSONObject imgData = new JSONObject();

                    // A bitmap takes priority over raw bytes. With neither, the entry is still
                    // added, holding only page_idx, light and type and no image.
                    if (data.getBitmap() != null) {
                        JsonHelper.putObject(imgData, "image", BitmapBase64.toBase64(data.getBitmap(), configSource));
                        imgData.put("height", data.getBitmap().getHeight());
                        imgData.put("width", data.getBitmap().getWidth());
                    } else if (data.getImgBytes() != null) {

                        // Raw bytes are Base64-encoded without line breaks, and the size comes
                        // from the ImageInputData fields rather than from decoding the bytes.
                        JsonHelper.putObject(imgData, "image", Base64.encodeToString(data.getImgBytes(), Base64.NO_WRAP));
                        imgData.put("height", data.getHeight());
                        imgData.put("width", data.getWidth());
                    }

                    imgData.put("page_idx", data.getPageIndex());
                    imgData.put("light", data.getLight());
                    imgData.put("type", data.getType());

                    JsonHelper.putSafely(imgDataKeyValue, "ImageData", imgData);

                    imagesArray.put(imgDataKeyValue);
                } catch (Exception e) {
                    Logger2.logException(e);
                }
            }
            JsonHelper.putSafely(outgoingJson, "List", imagesArray);
        }

        // dbAutoUpdate is sent as the string "true", not as a JSON boolean, and only while
        // recognizing.
        if (scanConfig.isRecognizing()) {
            JsonHelper.putObject(outgoingJson, "dbAutoUpdate", String.valueOf(true));
        }

        boolean hasPortraits = livePortrait != null || extPortrait != null;
        // Face matching is switched on only for this serialization, and only when a portrait
        // exists and useFaceApi is null or false. Example: with livePortrait set and useFaceApi
        // false, the process JSON carries true, and afterwards the field is set to null, not back
        // to false.
        boolean enableFaceApi = hasPortraits && (paramsSource.getProcessParams().useFaceApi == null || !paramsSource.getProcessParams().useFaceApi);
        if (enableFaceApi) {
            paramsSource.getProcessParams().useFaceApi = true;
        }
        JsonHelper.putObject(outgoingJson, "processParam", paramsSource.getProcessParamsJson());
        if (enableFaceApi) {
            paramsSource.getProcessParams().useFaceApi = null;
        }

        // Face metadata comes from ProcessParams.documentTypeRules, and each entry is converted
        // with its toJson; the key is left out when that array is null or empty.
        if (paramsSource.getProcessParams().documentTypeRules != null && paramsSource.getProcessParams().documentTypeRules.length > 0) {
            JSONArray faceMetadata = new JSONArray();
            for (FaceMetadata data : paramsSource.getProcessParams().documentTypeRules) {
                faceMetadata.put(data.toJson());
            }

            try {
                outgoingJson.put("faceMetadata", faceMetadata);
            } catch (JSONException e) {
                Logger2.logError(e);
            }
        }
        // The session tag is read from the DocumentReader singleton each time a request is built.
        JsonHelper.putSafely(outgoingJson, "tag", DocumentReader.getInstance().sessionTag);

        // Portraits are Base64-encoded again on every build; a missing portrait is passed on as
        // null.
        String livePortraitStr = livePortrait == null ? null : BitmapBase64.toBase64(livePortrait);
        String extPortraitStr = extPortrait == null ? null : BitmapBase64.toBase64(extPortrait);
        JsonHelper.putSafely(outgoingJson, "livePortrait", livePortraitStr);
        JsonHelper.putSafely(outgoingJson, "extPortrait", extPortraitStr);

        // Undoes the autoFocus override above, so the caller's ProcessParams keeps its own
        // doFlipYAxis.
        paramsSource.getProcessParams().doFlipYAxis = verticalFrame;

        return outgoingJson.toString();
    }


    /**
     * Wraps a single scenario string as the only entry of the photos array, and a null scenario
     * gives a request with no image list. No ConfigSource is passed.
     */
    public static String buildSingleImageParams(ParamsSource paramsSource, ScanConfig scanConfig, String scenario) {
        return buildParams(
                paramsSource,
                scanConfig,
                null,
                scenario == null ? null : new String[]{scenario}
        );
    }

}
