/*
 * Scans a QR code with the camera and returns it to the caller. onCreate draws a dimmed overlay
 * with a clear viewfinder, starts a countdown from the "QR_TIMEOUT" extra, and feeds a
 * BarcodeDetector from a CameraSource that runs while the preview surface exists. The first
 * detection sets result 100 with the raw value in "QRScan"; the timer sets result 200 if it runs
 * out first. Both paths take scanLock, and the timer checks isFinishing, so a timeout after a scan
 * leaves the scan result in place.
 */
package com.solvenix.wrcontroller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import app.ui2.BaseActivity;

import res.Ids;
import res.Layouts;

import java.io.IOException;

public class QRCameraActivity extends BaseActivity{
    /**
     * Refers to this same activity; set in onCreate and used by the detector processor and the
     * timer to set the result and finish.
     */
    private QRCameraActivity qrActivity;
    private ScanTimeoutTimer timeoutTimer;
    /**
     * Shared by the detection handler and the timer's onFinish so the two result paths do not
     * interleave.
     */
    private final Object scanLock = new Object();
    private CameraSource scanCameraSource;

    /**
     * Builds a display-sized bitmap holding a half-transparent black layer with the viewfinder cut
     * out of it.
     */
    private void drawScanOverlay() {
        var overlayImageView = (ImageView) findViewById(Ids.qrOverlay);
        var viewfinderView = (ImageView) findViewById(Ids.qrViewfinder);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        var height = dm.heightPixels;
        var width = dm.widthPixels;

        var viewFinderLayout = (ViewGroup.MarginLayoutParams) viewfinderView.getLayoutParams();

        // The viewfinder is the display minus its layout margins; on a 1080x1920 display with 100
        // px margins all round it spans from 100,100 to 980,1820.
        var viewFinderRect = new RectF(
                viewFinderLayout.leftMargin,
                viewFinderLayout.topMargin,
                width - viewFinderLayout.rightMargin,
                height - viewFinderLayout.bottomMargin);

        var darkOverlayPaint = new Paint();
        darkOverlayPaint.setColor(Color.BLACK);
        // Alpha 127 of 255 dims the preview to about half brightness outside the viewfinder.
        darkOverlayPaint.setAlpha(127);

        var rectPaint = new Paint();
        rectPaint.setColor(Color.WHITE);
        rectPaint.setStyle(Paint.Style.STROKE);

        var clearPaint = new Paint();
        clearPaint.setColor(ContextCompat.getColor(this.getApplicationContext(), android.R.color.transparent));
        // CLEAR mode erases the pixels it covers, so the first rounded rectangle punches a
        // transparent hole in the dark layer and the white stroke then draws its border.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        var overlayBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        var canvas = new Canvas(overlayBmp);
        canvas.drawRect(0, 0, width, height, darkOverlayPaint);

        final var cornerRadius = 10;
        canvas.drawRoundRect(viewFinderRect, cornerRadius, cornerRadius, clearPaint);
        canvas.drawRoundRect(viewFinderRect, cornerRadius, cornerRadius, rectPaint);

        overlayImageView.setImageBitmap(overlayBmp);
    }

    private void setupCancelButton() {
        var thisActivity = this;

        var cancelButton = (ImageView) findViewById(Ids.qrCancelButton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                thisActivity.onCancelClicked(view);
            }
        });
    }

    /**
     * Cancels the timer and finishes without setting a result, so the caller receives the Activity
     * default RESULT_CANCELED.
     */
    private void onCancelClicked(View view) {
        timeoutTimer.cancel();
        finish();
    }

    /**
     * Same as cancel: no result is set, and the timer is stopped so onFinish never runs.
     */
    @Override
    public void onBackPressed() {
        timeoutTimer.cancel();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        settings.debug("QRCameraActivity", "onCreate started");
        super.onCreate(savedInstanceState);

        setContentView(Layouts.qrCamera);
        drawScanOverlay();
        setupCancelButton();

        var instructionsTextView = (TextView)findViewById(Ids.qrScanText);
           instructionsTextView.setText(getIntent().getStringExtra("QR_SCAN_TEXT"));

        // The extra is in seconds and defaults to 1; a value of 30 gives a 30000 ms countdown
        // ticking every 1000 ms.
        final var timeoutSecs = getIntent().getIntExtra("QR_TIMEOUT", 1);
        timeoutTimer = new ScanTimeoutTimer(1000L * timeoutSecs, 1000);
        timeoutTimer.start();

        qrActivity = this;
        SurfaceView surfaceView = findViewById(Ids.qrSurface);
        BarcodeDetector detector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(272)
                .build();
        CameraSource cameraSource = new CameraSource.Builder(this, detector)
                .setAutoFocusEnabled(true)
                .build();
        // Kept in a field so onDestroy can release it.
        scanCameraSource = cameraSource;

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // If the camera fails to start the error is only logged, and the screen waits for
                // the timeout.
                try {
                    cameraSource.start(surfaceView.getHolder());
                } catch (IOException e) {
                    settings.errorWithException("QRCameraActivity", "Unable to start camera", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stopping here frees the camera whenever the preview surface goes away; onDestroy
                // releases it completely.
                cameraSource.stop();
            }
        });

        detector.setProcessor(new Detector.Processor(){
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections detections) {
                var qrCodes = detections.getDetectedItems();

                // Only the first detected item is used when several codes appear in one frame.
                if(qrCodes.size()>0) {
                    String qrCode = ((Barcode) qrCodes.valueAt(0)).rawValue;

                    Intent output = new Intent();
                    output.putExtra("QRScan", qrCode);

                    synchronized (scanLock) {
                        // Stop the timeout timer
                        timeoutTimer.cancel();

                        // Complete the scan activity
                        qrActivity.setResult(100, output);
                        qrActivity.finish();
                    }
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        if (scanCameraSource != null) {
            // Releases the camera and the underlying detector.
            scanCameraSource.release();
            scanCameraSource = null;
        }
        super.onDestroy();
    }

    /**
     * Finishes for any menu item without cancelling the timer; a later onFinish returns early
     * because the activity is already finishing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        this.finish();
        return true;
    }

    private class ScanTimeoutTimer extends CountDownTimer {

        /**
         * startTime is the total countdown and interval the tick spacing, both in milliseconds.
         */
        ScanTimeoutTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            settings.debug("QRScanTimeoutTimer", "onFinish");

            synchronized(scanLock) {
                // A code found just before the timeout already set its result and finished.
                if (qrActivity.isFinishing()) {
                    return;
                }
                settings.debug("onFinish", "QR scan is running, cancelling QRScan");
                qrActivity.setResult(200);
                qrActivity.finish();
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division logs whole seconds, so 4500 ms remaining logs 4.
            settings.debug(
                    "QRScanTimeoutTimer",
                    "onTick remaining:" + millisUntilFinished / 1000);
        }
    }

}
