/*
 * Maps a requested camera role ("back", "front" or "infrared") to a camera id using the legacy
 * Camera API. It scans every camera and infers roles from facing and orientation pairs, then
 * computes the id from which roles exist rather than from the loop index: back is 0, front follows
 * back, infrared follows both. Unknown roles and absent cameras give -1.
 */
package app.flashlight;

import android.hardware.Camera;
import android.util.Log;

public abstract class CameraSelector {
    public static int getCameraId2(String type) {
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        int cameraId;
        int backCamera = 0;
        int infraredCamera = 0;
        int frontCamera = 0;

        Log.d("vlog", "numberOfCameras:" + numberOfCameras);

        for (int i = 0; i < numberOfCameras; i++) {
            Log.d("vlog", "cameraInfo.orientation：" + cameraInfo.orientation);
            Camera.getCameraInfo(i, cameraInfo);
            // The flags only record presence, so a second camera with the same facing and
            // orientation sets the same flag again and changes nothing.
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && cameraInfo.orientation == 270) {
                Log.d("vlog", "backExist:" + i);
                backCamera = 1;
            } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && cameraInfo.orientation == 90) {
                Log.d("vlog", "frontExist:" + i);
                frontCamera = 1;
            } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && cameraInfo.orientation == 90) {
                Log.d("vlog", "infraredExist:" + i);
                infraredCamera = 1;
            } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && cameraInfo.orientation == 180) {
                Log.d("vlog", "irisExist:" + i);
            }
            Log.d("vlog", "facing:" + cameraInfo.facing);
            Log.d("vlog", "orientation:" + cameraInfo.orientation);
            Log.d("CITCommonUtils", "cameraInfo.facing = " + cameraInfo.facing + " cameraInfo.orientation = " + cameraInfo.orientation);

        }

        // Comparison is on the argument, so a null type throws NullPointerException before any id
        // is chosen.
        if (type.equals("back")) {
            cameraId = backCamera != 0 ? 0 : -1;
        } else if (type.equals("front")) {
            // Front follows back in numbering: back and front both present gives 1, front only
            // gives 0, no front gives -1.
            cameraId = frontCamera != 0 ? backCamera != 0 ? 1 : 0 : -1;
        } else if (type.equals("infrared") && infraredCamera != 0) {
            if (backCamera != 0) {
                // With back and front present infrared is 2, with back only it is 1.
                cameraId = frontCamera != 0 ? 2 : 1;
            } else {
                // Without a back camera the infrared id follows the front camera, if any
                cameraId = frontCamera;
            }
        } else {
            cameraId = -1;
        }

        Log.d("CITCommonUtils", "getCameraId(), type = " + type + "  cameraId = " + cameraId);
        return cameraId;
    }
}
