package com.ralnevio.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import util.PermissionChecks;

/**
 * Asks for the camera permission, then opens the scan screen named by the "camActivityType" extra
 * with the "cameraID" it was given. Without the permission it closes and opens nothing.
 */
public class CameraPermissionsActivity extends Activity {
    private static final int CAMERA_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PermissionChecks.hasPermission(this, Manifest.permission.CAMERA)) {
            startCamera();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            finish();
        }
    }

    private void startCamera() {
        Class<?> activity = (Class<?>) getIntent().getSerializableExtra("camActivityType");
        Intent intent = new Intent(this, activity);
        intent.putExtra("cameraID", getIntent().getIntExtra("cameraID", -1));
        startActivity(intent);
        finish();
    }
}
