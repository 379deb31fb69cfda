/*
 * Shows a crop screen for a captured bitmap and runs recognition on the area the user marks.
 * onCreate sets up the layout, a tinted progress bar and the CropFragment that holds the bitmap
 * and corner points. Crop copies the corners into the shared settings' docPosition and sends a
 * copy of the bitmap to DocumentReader.recognizeBitmap; when the listener fires, it clears
 * docPosition and finishes with the result. Back and close both end with code 3.
 */
package com.ralnevio.documentreader.api;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.camera.BaseActivity;
import app.docparams.ImageParams;
import app.docparams.OneShotParams;
import app.docreader.result.DocumentResult;
import app.docreader.result.Point2;
import app.docreader.result.ScanMetrics;

import ble.error.DeviceErrorException;

import callbacks.ActionListener;

import java.util.Map;

public class CropImageActivity extends BaseActivity {

    private View loadingView;
    private CropFragment cropFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.cropLayout);


        loadingView = findViewById(ViewIds.cropLoadingView);

        ProgressBar progressBar = findViewById(ViewIds.cropProgressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(
                ViewSettings.getTintColor(CropImageActivity.this),
                PorterDuff.Mode.SRC_ATOP
        );

        int paddingPx = ViewSettings.getPaddingPx(this);
        // When a padding size is set, the progress bar becomes a square of that many pixels; zero
        // or less keeps the layout's size.
        if (paddingPx > 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
            layoutParams.width = paddingPx;
            layoutParams.height = paddingPx;
            progressBar.setLayoutParams(layoutParams);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Reusing the fragment found by tag keeps a recreated activity from adding a second
        // CropFragment over the first.
        cropFragment = (CropFragment) fragmentManager.findFragmentByTag("cropFragmentTag");
        if (cropFragment == null) {
            cropFragment = new CropFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(ViewIds.cropFragmentContainer, cropFragment, "cropFragmentTag");
            transaction.commit();
        }

    }

    @Override
    public void onBackPressed() {
        // super runs first, so the activity is already finishing when the error is reported.
        super.onBackPressed();
        DocumentReader.getInstance().completeWithError(3, null);
    }

    public void onCloseButtonClicked(View view) {
        DocumentReader.getInstance().failAndFinish(this, 3, null);
    }

    public void onCropButtonClicked(View view) {

        Map cornerPoints = cropFragment.getCropPoints();
        // Without corner points or a bitmap the tap is ignored, and no loading view is shown.
        if (cornerPoints == null || cropFragment.getBitmap() == null)
            return;

        loadingView.setVisibility(View.VISIBLE);

        ImageParams imageParams = createDefaultCropParams();

        // prepareCrop is called before docPosition is set, and both happen before recognition
        // starts.
        DocumentReader.getInstance().prepareCrop();
        applyCornerPoints(cornerPoints);

        // Recognition gets a copy with the same config and mutability, so the fragment's bitmap
        // stays a separate object.
        Bitmap bitmap = cropFragment.getBitmap().copy(cropFragment.getBitmap().getConfig(), cropFragment.getBitmap().isMutable());

        DocumentReader.getInstance().recognizeBitmap(
                bitmap,
                new OneShotParams(imageParams, DocumentReader.getInstance().getSettings()),
                new ActionListener() {
                    @Override
                    public void onAction(int actionCode, DocumentResult documentResult, DeviceErrorException e) {
                        loadingView.setVisibility(View.GONE);
                        // Clearing docPosition stops these corners from applying to later
                        // recognitions that share the settings.
                        DocumentReader.getInstance().getSettings().docPosition = null;
                        DocumentReader.getInstance().finishWithResult(CropImageActivity.this, actionCode, documentResult, e);
                    }
                }
        );

    }

    private ImageParams createDefaultCropParams() {
        Bitmap bitmap = cropFragment.getBitmap();
        // Size comes from the bitmap; for example, a 1200x800 bitmap gives ImageParams(1200, 800,
        // 254) with rotation 0.
        ImageParams imageParams = new ImageParams(
                bitmap.getWidth(),
                bitmap.getHeight(),
                254
        );
        imageParams.rotation = 0;
        return imageParams;
    }

    private void applyCornerPoints(Map cornerPoints) {
        ScanMetrics scanMetrics = new ScanMetrics();
        scanMetrics.leftTop = new Point2();
        scanMetrics.leftBottom = new Point2();
        scanMetrics.rightTop = new Point2();
        scanMetrics.rightBottom = new Point2();

        // Keys 0 to 3 map in order to left-top, right-top, left-bottom and right-bottom. Casting
        // truncates toward zero, so an x of 12.7 becomes 12. A missing key gives null and throws
        // NullPointerException.
        scanMetrics.leftTop.x = (int)((PointF) cornerPoints.get(0)).x;
        scanMetrics.leftTop.y = (int)((PointF) cornerPoints.get(0)).y;

        scanMetrics.rightTop.x = (int)((PointF) cornerPoints.get(1)).x;
        scanMetrics.rightTop.y = (int)((PointF) cornerPoints.get(1)).y;

        scanMetrics.leftBottom.x = (int)((PointF) cornerPoints.get(2)).x;
        scanMetrics.leftBottom.y = (int)((PointF) cornerPoints.get(2)).y;

        scanMetrics.rightBottom.x = (int)((PointF) cornerPoints.get(3)).x;
        scanMetrics.rightBottom.y = (int)((PointF) cornerPoints.get(3)).y;

        DocumentReader.getInstance().getSettings().docPosition = scanMetrics;
    }

}
